/*
 * Abstract, empty d_2 subtype named as argument class for action ids 256 and 512.
 */
package app.compat.accessibility;

import A0.d_2;

public abstract class NavigationMovementAction extends d_2 {
}

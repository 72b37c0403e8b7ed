/*
 * Abstract, empty d_2 subtype named as argument class of the move-window action.
 */
package app.compat.accessibility;

import A0.d_2;

public abstract class MoveWindowAction extends d_2 {
}

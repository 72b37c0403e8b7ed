/*
 * Abstract, empty d_2 subtype named as argument class for action id 131072.
 */
package app.compat.accessibility;

import A0.d_2;

public abstract class SetSelectionAction extends d_2 {
}

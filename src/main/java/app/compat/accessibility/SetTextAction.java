/*
 * Abstract, empty d_2 subtype named as argument class for action id 2097152.
 */
package app.compat.accessibility;

import A0.d_2;

public abstract class SetTextAction extends d_2 {
}

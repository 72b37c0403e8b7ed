/*
 * Abstract, empty d_2 subtype named as argument class of ACTION_SET_PROGRESS.
 */
package app.compat.accessibility;

import A0.d_2;

public abstract class SetProgressAction extends d_2 {
}

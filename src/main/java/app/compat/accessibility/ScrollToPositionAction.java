/*
 * Abstract, empty d_2 subtype named as argument class of the scroll-to-position action.
 */
package app.compat.accessibility;

import A0.d_2;

public abstract class ScrollToPositionAction extends d_2 {
}

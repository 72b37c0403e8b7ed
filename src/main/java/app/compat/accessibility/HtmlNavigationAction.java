/*
 * Abstract, empty d_2 subtype named as argument class for action ids 1024 and 2048.
 */
package app.compat.accessibility;

import A0.d_2;

public abstract class HtmlNavigationAction extends d_2 {
}

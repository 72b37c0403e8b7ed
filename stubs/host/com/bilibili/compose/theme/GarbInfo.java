// Stand-in for the video app's compose skin (GarbInfo), for the module's lookups.
package com.bilibili.compose.theme;

import java.util.Arrays;

public final class GarbInfo {
    public final String name;
    /** Fifteen packed colours: twelve palette slots (slot 8 the bar), then label, divider and selected label. */
    public final long[] colors = new long[15];

    /** A plain skin: every palette slot is the bar colour. */
    public GarbInfo(String name, int bar, int label, int divider, int selected) {
        this.name = name;
        Arrays.fill(colors, (long) bar << 32);
        colors[12] = (long) label << 32;
        colors[13] = (long) divider << 32;
        colors[14] = (long) selected << 32;
    }
}

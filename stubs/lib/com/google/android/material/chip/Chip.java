// Stand-in for Material's Chip: a CheckBox whose background `e` is a pill-shaped ChipBackground.
package com.google.android.material.chip;

import android.content.Context;
import android.widget.CheckBox;

import chip.ChipBackground;

public class Chip extends CheckBox {
    public ChipBackground e;

    public Chip(Context context) {
        super(context);
        e = new ChipBackground();
        setBackground(e);
    }
}

// Stand-in for Material's MaterialSwitch (was u0.a_2): the platform Switch.
package com.google.android.material.materialswitch;

import android.content.Context;
import android.widget.Switch;

public class MaterialSwitch extends Switch {
    public MaterialSwitch(Context context) {
        super(context);
    }
}

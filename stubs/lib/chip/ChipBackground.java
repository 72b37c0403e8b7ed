// Stand-in for Material's chip drawable: a GradientDrawable whose corners stay at half its height (a pill), which is also its outline.
package chip;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

public class ChipBackground extends GradientDrawable {
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        setCornerRadius(bounds.height() / 2.0f);
    }
}

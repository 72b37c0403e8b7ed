// Stand-in for Compose's AndroidComposeView (draws its composition through the compose Canvas and its modifier's node), for the module's lookups.
package androidx.compose.ui.platform;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.LinearLayout;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.AndroidCanvas;
import androidx.compose.ui.graphics.Paint;
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope;
import androidx.compose.ui.node.DelegatableNode;

import java.lang.reflect.Method;

import standin.framework.Hooks;

public class AndroidComposeView extends LinearLayout implements Composer {
    private static final Method DISPATCH_DRAW = Hooks.method(AndroidComposeView.class, "dispatchDraw", Canvas.class);

    /** The composition's root modifier; its node draws around the content. */
    public Modifier modifier = Modifier.Companion;
    /** Packed colour of the 1dp divider along the top. */
    public long dividerColor;

    public AndroidComposeView(Context context) {
        super(context);
    }

    /** The modifier's node draws first; its content is the divider, then the composed children. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        Hooks.call(this, DISPATCH_DRAW, new Object[]{canvas}, (t, a) -> {
            Canvas target = (Canvas) a[0];
            AndroidCanvas composeCanvas = new AndroidCanvas(target);
            CanvasDrawScope scope = new CanvasDrawScope(composeCanvas, getWidth(), getHeight(), () -> {
                Paint paint = new Paint();
                paint.setColor(dividerColor);
                composeCanvas.drawRect(0f, 0f, getWidth(), getResources().getDisplayMetrics().density, paint);
                super.dispatchDraw(target);
            });
            // Only the root modifier's single node draws, unlike Compose, which draws the whole
            // tree of layout nodes.
            DelegatableNode node = modifier.create();
            if (node != null) node.draw(scope);
            else scope.drawContent();
            return null;
        });
    }
}

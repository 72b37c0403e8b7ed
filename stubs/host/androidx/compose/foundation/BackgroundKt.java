// Stand-in for Compose's BackgroundKt (Modifier.background and its drawing node), for the module's lookups.
package androidx.compose.foundation;

import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.node.DelegatableNode;

import java.lang.reflect.Method;

import standin.framework.Hooks;

public final class BackgroundKt {
    /** A background in a packed colour; the stand-in's chains hold this one element, drawn as a rectangle. */
    public static Modifier background(Modifier modifier, long color, Shape shape) {
        // Returns only the new element, dropping the receiver chain and the shape, unlike Compose,
        // which chains it onto the receiver with then and follows the shape's outline.
        return new BackgroundElement(color);
    }

    static final class BackgroundElement implements Modifier {
        final long color;

        BackgroundElement(long color) {
            this.color = color;
        }

        @Override
        public DelegatableNode create() {
            return new BackgroundNode(color);
        }
    }

    static final class BackgroundNode implements DelegatableNode {
        private static final Method DRAW = Hooks.method(BackgroundNode.class, "draw", ContentDrawScope.class);

        final long color;

        BackgroundNode(long color) {
            this.color = color;
        }

        /** Fills the area with the colour, then draws the content over it. */
        @Override
        public void draw(ContentDrawScope scope) {
            Hooks.call(this, DRAW, new Object[]{scope}, (t, a) -> {
                ((ContentDrawScope) a[0]).drawRect(color);
                ((ContentDrawScope) a[0]).drawContent();
                return null;
            });
        }
    }
}

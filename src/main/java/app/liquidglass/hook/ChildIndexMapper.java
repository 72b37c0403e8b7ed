package app.liquidglass.hook;

import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.functions.Function1;

/** Describes the child at a given index of a view group, one level deeper. */
public final class ChildIndexMapper implements Function1 {
    public final GlassHelper module;
    public final View view;
    public final int depth;

    public ChildIndexMapper(GlassHelper module, View view, int depth) {
        this.module = module;
        this.view = view;
        this.depth = depth;
    }
    @Override
	public final Object invoke(Object obj) {
     // view must be a ViewGroup and obj an Integer index. Each nesting level adds one to depth.
     return module.describeView(((ViewGroup) view).getChildAt((Integer) obj), depth + 1);
	}
}

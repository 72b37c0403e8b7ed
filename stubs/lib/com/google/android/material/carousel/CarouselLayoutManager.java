// Stand-in for Material's CarouselLayoutManager: lays out its RecyclerView; refreshKeylineState asks it for a new layout pass.
package com.google.android.material.carousel;

import androidx.recyclerview.widget.RecyclerView;

public class CarouselLayoutManager {
    public final RecyclerView recyclerView;

    public CarouselLayoutManager(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void refreshKeylineState() {
        recyclerView.requestLayout();
    }
}

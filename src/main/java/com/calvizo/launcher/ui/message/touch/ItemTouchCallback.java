package com.calvizo.launcher.ui.message.touch;

import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Forwards drags and swipes to an ItemTouchAdapter. It fades a row as it is swiped and notifies
 * ItemTouchViewHolder rows.
 */
public class ItemTouchCallback extends android.support.v7.widget.a.a.a_2 {
    private final ItemTouchAdapter adapter;

    public ItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public int a(RecyclerView recyclerView, RecyclerView.v viewHolder) {
        int dragFlags = 0, swipeFlags = 0;
        // Flag sums: 3 is 1|2, 48 is 16|32, and 15 is 1|2|4|8.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // drag up and down, swipe to start and end
            dragFlags = 3;
            swipeFlags = 48;
        } else {
            // drag in all four directions, no swipe
            dragFlags = 15;
        }
        return b(dragFlags, swipeFlags);
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.v source, RecyclerView.v target) {
        // A move between holders whose i() values differ is refused, and the adapter is not told
        // about it.
        if (source.i() != target.i()) {
            return false;
        }
        adapter.onItemMove(source.f(), target.f());
        return true;
    }

    @Override
    public void a(RecyclerView.v viewHolder, int i) {
        adapter.onItemDismiss(viewHolder.f());
    }

    @Override
    public void a(Canvas canvas, RecyclerView recyclerView, RecyclerView.v viewHolder,
            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // 1 is the swipe action state
        if (actionState == 1) {
            // Opacity falls linearly with the swipe distance. On a 400 px row, dX = -100 gives
            // 0.75, and a full-width swipe gives 0.
            float alpha = 1 - Math.abs(dX) / viewHolder.a_4.getWidth();
            viewHolder.a_4.setAlpha(alpha);
            viewHolder.a_4.setTranslationX(dX);
        } else {
            super.a(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void b(RecyclerView.v viewHolder, int actionState) {
        // 0 is the idle action state
        if (actionState != 0) {
            // Called on every non-idle state change, before the base handling runs.
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.b(viewHolder, actionState);
    }

    @Override
    public void c(RecyclerView recyclerView, RecyclerView.v viewHolder) {
        super.c(recyclerView, viewHolder);
        // Undoes the fade from the swipe, so a reused row view doesn't stay translucent.
        viewHolder.a_4.setAlpha(1.0f);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}

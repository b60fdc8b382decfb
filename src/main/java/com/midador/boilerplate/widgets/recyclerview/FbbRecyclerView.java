/*
 * A RecyclerView that keeps the layout manager it is given in a field typed to its kind, so
 * subclasses can call grid, staggered-grid or linear methods without casting.
 */
package com.midador.boilerplate.widgets.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class FbbRecyclerView extends RecyclerView {

    protected GridLayoutManager gridLayoutManager;
    protected StaggeredGridLayoutManager staggeredGridLayoutManager;
    protected LinearLayoutManager linearLayoutManager;

    public FbbRecyclerView(Context context) {
        super(context);
    }

    public FbbRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FbbRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        super.setLayoutManager(layoutManager);

        // GridLayoutManager is a subclass of LinearLayoutManager, so it must be tested first or a
        // grid would land in linearLayoutManager. Fields for other kinds are not cleared, so after
        // a grid is replaced by a linear manager, gridLayoutManager still holds the grid.
        if (layoutManager instanceof GridLayoutManager) {
            gridLayoutManager = (GridLayoutManager) layoutManager;
        } else if(layoutManager instanceof StaggeredGridLayoutManager) {
            staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
        } else if(layoutManager instanceof LinearLayoutManager) {
            linearLayoutManager = (LinearLayoutManager) layoutManager;
        }
    }
}

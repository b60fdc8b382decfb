/*
 * Checks that FbbRecyclerView.setLayoutManager keeps each manager in the field for its own type.
 * Each call fills only that field and leaves any field set earlier as it was.
 */
package com.midador.boilerplate.widgets.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class FbbRecyclerViewTest {

    @Test
    public void eachKindOfLayoutManagerLandsInItsField() {
        Context context = RuntimeEnvironment.getApplication();
        FbbRecyclerView recyclerView = new FbbRecyclerView(context);

        GridLayoutManager grid = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(grid);
        assertSame(grid, recyclerView.gridLayoutManager);
        // GridLayoutManager is a subclass of LinearLayoutManager, yet only the grid field is set,
        // so the type check tells the subclass apart from its parent.
        assertNull(recyclerView.linearLayoutManager);

        StaggeredGridLayoutManager staggered = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggered);
        assertSame(staggered, recyclerView.staggeredGridLayoutManager);

        LinearLayoutManager linear = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linear);
        assertSame(linear, recyclerView.linearLayoutManager);
        // Setting a linear manager leaves the earlier grid manager in its field.
        assertSame(grid, recyclerView.gridLayoutManager);
    }
}

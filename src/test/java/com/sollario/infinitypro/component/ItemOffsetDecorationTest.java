package com.sollario.infinitypro.component;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The gaps that the decoration leaves between a grid's items and at its edges. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItemOffsetDecorationTest {

    @Test
    public void withFullEdgesNeighboursAreOneGapApartAndTheEdgesAFullGap() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        GridLayoutManager grid = new GridLayoutManager(list.getContext(), 2);
        list.setLayoutManager(grid);
        list.addItemDecoration(new ItemOffsetDecoration(10, 20, true));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(cell) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            @Override public int getItemCount() { return 4; }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 400);

        StringBuilder offsets = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            offsets.append(grid.getLeftDecorationWidth(cell)).append(',').append(grid.getTopDecorationHeight(cell))
                    .append(',').append(grid.getRightDecorationWidth(cell)).append(',')
                    .append(grid.getBottomDecorationHeight(cell)).append(' ');
        }
        assertEquals("10,20,5,10 5,20,10,10 10,10,5,20 5,10,10,20 ", offsets.toString());
    }
}

package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for android.support.v7.widget.LinearLayoutManager: only the members this app calls,
 * for the vertical column of the stand-in RecyclerView.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    /** @param context the context (unused) */
    public LinearLayoutManager(Context context) {
    }

    /**
     * Finds the first item wholly inside the visible scroll window.
     *
     * @return its position, or -1 when there is none
     */
    public int findFirstCompletelyVisibleItemPosition() {
        RecyclerView rv = recyclerView;
        if (null == rv) {
            return -1;
        }
        ViewGroup column = rv.getColumn();
        int windowTop = rv.getScrollY() + rv.getPaddingTop();
        int windowBottom = rv.getScrollY() + rv.getHeight() - rv.getPaddingBottom();
        for (int i = 0; i < column.getChildCount(); i++) {
            View child = column.getChildAt(i);
            int top = column.getTop() + child.getTop();
            int bottom = column.getTop() + child.getBottom();
            if (top >= windowTop && bottom <= windowBottom) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scrolls so that an item is at the top; posted, so it also works before layout.
     *
     * @param position the item position; out-of-range positions are ignored
     */
    public void scrollToPosition(final int position) {
        final RecyclerView rv = recyclerView;
        if (null == rv) {
            return;
        }
        rv.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup column = rv.getColumn();
                if (position < 0 || position >= column.getChildCount()) {
                    return;
                }
                View child = column.getChildAt(position);
                rv.scrollTo(0, column.getTop() + child.getTop() - rv.getPaddingTop());
            }
        });
    }
}

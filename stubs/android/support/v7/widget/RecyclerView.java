package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Stand-in for android.support.v7.widget.RecyclerView: only the members this app calls. Shows
 * every item view of the adapter in a scrolling vertical column, rebuilt on each data change.
 */
public class RecyclerView extends ScrollView {

    /** The column holding the item views. */
    private final LinearLayout column;

    /** The adapter, or null. */
    private Adapter adapter;

    /** @param context the context */
    public RecyclerView(Context context) {
        this(context, null);
    }

    /** @param context the context @param attrs the XML attributes */
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** @return the adapter, or null */
    public Adapter getAdapter() {
        return adapter;
    }

    /** @param adapter the adapter to show; this view follows its data changes */
    public void setAdapter(Adapter adapter) {
        if (null != this.adapter && this.adapter.observer == this) {
            this.adapter.observer = null;
        }
        this.adapter = adapter;
        if (null != adapter) {
            adapter.observer = this;
        }
        rebuild();
    }

    /** @param hasFixedSize ignored; the column always lays out its items */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** @param layout the layout manager, which gets a reference to this view */
    public void setLayoutManager(LayoutManager layout) {
        if (null != layout) {
            layout.recyclerView = this;
        }
    }

    /** @return the column holding the item views, in adapter order */
    ViewGroup getColumn() {
        return column;
    }

    /** Replaces the column's item views with freshly bound ones. */
    @SuppressWarnings("unchecked")
    void rebuild() {
        column.removeAllViews();
        if (null == adapter) {
            return;
        }
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            ViewHolder vh = adapter.onCreateViewHolder(column, adapter.getItemViewType(i));
            adapter.onBindViewHolder(vh, i);
            column.addView(vh.itemView);
        }
    }

    /**
     * Supplies the item views.
     *
     * @param <VH> the view holder type
     */
    public static abstract class Adapter<VH extends ViewHolder> {

        /** The RecyclerView showing this adapter, or null. */
        RecyclerView observer;

        /** @return the number of items */
        public abstract int getItemCount();

        /** @param parent the column @param viewType the item type @return a new holder */
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        /** @param holder the holder to fill @param position the item index */
        public abstract void onBindViewHolder(VH holder, int position);

        /** @param position the item index @return the item type; always 0 */
        public int getItemViewType(int position) {
            return 0;
        }

        /** Makes the attached RecyclerView rebuild its item views. */
        public final void notifyDataSetChanged() {
            if (null != observer) {
                observer.rebuild();
            }
        }
    }

    /**
     * Holds one item view.
     */
    public static abstract class ViewHolder {

        /** The item view. */
        public final View itemView;

        /** @param itemView the item view */
        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Positions the item views; subclasses reach the view through {@link #recyclerView}.
     */
    public static abstract class LayoutManager {

        /** The RecyclerView this manager belongs to, or null. */
        RecyclerView recyclerView;
    }
}

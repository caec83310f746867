/*
 * Adds one selected position to a list adapter. Subclasses compare each row with selectedPosition
 * in convert, and setSelectedPosition redraws only the old row and the new row when the selection
 * moves. The field starts at 0 unless a subclass sets it.
 */
package com.renmevik.golden.sentence.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseCheckPositionAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    protected int selectedPosition;

    public BaseCheckPositionAdapter(int layoutResId) {
        super(layoutResId);
    }

    public BaseCheckPositionAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public T getSelectedItem() {
        // Returns null when the position is negative or past the last item, for example position 3
        // when there are three items.
        if (selectedPosition < 0 || this.selectedPosition >= getData().size()) {
            return null;
        }
        return getItem(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean setSelectedPosition(int selectedPosition) {
        // Returns false without redrawing when the position is unchanged or past the last item.
        // With 4 items, 4 is refused and 3 is accepted.
        if (this.selectedPosition == selectedPosition) {
            return false;
        }
        if (selectedPosition > getItemCount() - 1) {
            return false;
        }
        int oldSelectedPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        // Both rows are refreshed, so the old row loses its selected look and the new row gains
        // it.
        notifyItemChanged(oldSelectedPosition);
        notifyItemChanged(this.selectedPosition);
        return true;
    }
}

/*
 * Base for list adapters that keep the index of one selected row, which starts at 0. When the
 * selection moves, only the two affected rows are redrawn.
 */
package com.torvotec.voice.helper.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public abstract class SingleSelectAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    protected int selectedPosition;

    public SingleSelectAdapter(int layoutResId) {
        super(layoutResId);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns false with no redraw when the position is unchanged or past the last item. Otherwise
     * both rows are redrawn: moving from 0 to 3, for example, refreshes rows 0 and 3.
     */
    public boolean setSelectedPosition(int position) {
        if (selectedPosition == position) {
            return false;
        }

        // Positions past the last item are ignored
        if (position > getItemCount() - 1) {
            return false;
        }

        int previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
        return true;
    }
}

package lib.media.picker.kit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;

import java.util.ArrayList;

import lib.media.picker.kit.PickerIds;
import lib.ui.common.util.DensityUtils;

/**
 * Base of the picker's media list: holds the parameter, the listener, the picked items (in pick
 * order) and the index of the item being previewed. Subclasses bind the selection views in
 * convert(); this class lays a cell out as a row (one column) or a square tile (a grid) and
 * fills in the file name.
 */
public abstract class BaseMediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    private final MediaPickerParameter parameter;
    private final OnMediaSelectListener listener;
    /**
     * getSelectedList returns this list itself, so callers that change it change the adapter's
     * selection.
     */
    private final ArrayList<MediaModel> selectedList = new ArrayList<MediaModel>();
    private int currentPreviewIndex = -1;

    public BaseMediaAdapter(MediaPickerParameter parameter, OnMediaSelectListener listener, int layoutResId) {
        super(layoutResId);
        this.parameter = parameter;
        this.listener = listener;
    }

    public MediaPickerParameter getParameter() {
        return parameter;
    }

    public OnMediaSelectListener getListener() {
        return listener;
    }

    // The picked items, in the order they were picked
    public ArrayList<MediaModel> getSelectedList() {
        return selectedList;
    }

    // Adapter position of the item being previewed, -1 for none
    public int getCurrentPreviewIndex() {
        return currentPreviewIndex;
    }

    // Moves the preview mark and redraws the cell that lost it and the one that got it.
    public void setCurrentPreviewIndex(int index) {
        int old = currentPreviewIndex;
        currentPreviewIndex = index;
        // The old cell is redrawn only while its position is still inside the list.
        if (old >= 0 && old < getItemCount()) {
            notifyItemChanged(old);
        }
        // index != old stops the same cell from being notified twice. -1 only clears the mark.
        if (index >= 0 && index != old && index < getItemCount()) {
            notifyItemChanged(index);
        }
    }

    @Override
    protected void onItemViewHolderCreated(BaseViewHolder viewHolder, int viewType) {
        super.onItemViewHolderCreated(viewHolder, viewType);
        View itemView = viewHolder.itemView;
        final View imageView = viewHolder.getView(PickerIds.iv_image);
        // A span count above 1 means a grid. Otherwise each cell is a full-width row.
        if (parameter.getSpanCount() > 1) {
            layoutAsTile(viewHolder);
        } else {
            // A tap anywhere on the row acts as a tap on the icon, which is what the
            // subclass listens to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageView.performClick();
                }
            });
        }
    }

    // Grid cell: a square image filling the column, the duration over its bottom corner and the
    // selection views over its top corner; no file name.
    private void layoutAsTile(BaseViewHolder holder) {
        Context context = holder.itemView.getContext();
        int columns = parameter.getSpanCount();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int margin = DensityUtils.dp2px(context, 2);
        // For example, a width of 1080 with 4 columns and a margin of 6 px gives 270 - 12 = 258
        // px. Columns times (side + 2 margins) fills the screen width. Math.max keeps the side at
        // least 1 px.
        int side = Math.max(1, width / columns - 2 * margin);

        ViewGroup.LayoutParams itemParams = holder.itemView.getLayoutParams();
        // Margins apply only when the item's params support them. Otherwise the tiles touch.
        if (itemParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) itemParams).setMargins(margin, margin, margin, margin);
        }
        holder.itemView.setPadding(0, 0, 0, 0);

        View image = holder.getView(PickerIds.iv_image);
        // This cast, and the two below, throw unless these views sit directly in a RelativeLayout.
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
        imageParams.width = side;
        imageParams.height = side;
        image.setLayoutParams(imageParams);

        holder.getView(PickerIds.picker_tv_name).setVisibility(View.GONE);

        TextView duration = holder.getView(PickerIds.tv_duration);
        RelativeLayout.LayoutParams durationParams = (RelativeLayout.LayoutParams) duration.getLayoutParams();
        // The row layout places the duration below and after the name. Those rules are dropped so
        // it sits on the image instead.
        durationParams.removeRule(RelativeLayout.BELOW);
        durationParams.removeRule(RelativeLayout.END_OF);
        durationParams.addRule(RelativeLayout.ALIGN_BOTTOM, PickerIds.iv_image);
        durationParams.addRule(RelativeLayout.ALIGN_END, PickerIds.iv_image);
        int pad = DensityUtils.dp2px(context, 4);
        // Start and end margins are reset too. Once set, they take precedence over left and right.
        durationParams.setMargins(0, 0, 0, 0);
        durationParams.setMarginStart(0);
        durationParams.setMarginEnd(0);
        duration.setPadding(pad, pad, pad, pad);
        duration.setTextColor(Color.WHITE);
        // The shadow keeps white text readable over light images.
        duration.setShadowLayer(2f, 0f, 0f, Color.BLACK);
        duration.setLayoutParams(durationParams);

        View end = holder.getView(PickerIds.picker_layout_end);
        RelativeLayout.LayoutParams endParams = (RelativeLayout.LayoutParams) end.getLayoutParams();
        // Vertical centring would override ALIGN_TOP, so it is removed first.
        endParams.removeRule(RelativeLayout.CENTER_VERTICAL);
        endParams.addRule(RelativeLayout.ALIGN_TOP, PickerIds.iv_image);
        endParams.addRule(RelativeLayout.ALIGN_END, PickerIds.iv_image);
        end.setLayoutParams(endParams);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        bindName(holder, position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, java.util.List<Object> payloads) {
        // The name is set in both overloads because RecyclerView may call either. Setting it twice
        // is harmless.
        super.onBindViewHolder(holder, position, payloads);
        bindName(holder, position);
    }

    private void bindName(BaseViewHolder holder, int position) {
        TextView name = holder.getViewOrNull(PickerIds.picker_tv_name);
        // Grid cells hide the name, and layouts without the view are skipped.
        if (name == null || parameter.getSpanCount() > 1) {
            return;
        }
        // Adapter positions count header rows. Positions outside the data, such as footers, are
        // skipped.
        int index = position - getHeaderLayoutCount();
        if (index >= 0 && index < getData().size()) {
            name.setText(getData().get(index).getName());
        }
    }
}

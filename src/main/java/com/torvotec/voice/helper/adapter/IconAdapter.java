/*
 * Shows a list of drawable resource ids, one image per row. Each Integer is bound as the image of
 * iv_item in the login_item_mine layout.
 */
package com.torvotec.voice.helper.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torvotec.voice.helper.R;

import java.util.List;

public class IconAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public IconAdapter(List<Integer> list) {
        super(R.layout.login_item_mine, list);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Integer num) {
        baseViewHolder.setImageResource(R.id.iv_item, num.intValue());
    }
}

/*
 * A custom dislike dialog for SDK express ads. It flattens the ad's nested filter words into one
 * list and shows each one as a centered text row in the layout's TTDislikeListView. Tapping a row
 * dismisses the dialog and passes the chosen FilterWord to the listener. The SDK base class gets
 * the layout and list ids from getLayoutId and getTTDislikeListViewIds.
 */
package com.torvotec.voice.helper.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.torvotec.voice.helper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告不感兴趣原因选择弹窗。
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

    final DislikeInfo dislikeInfo;
    final List<FilterWord> filterWords;
    final PersonalizationPrompt personalizationPrompt;

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
        // Flattened once at construction, so later changes to dislikeInfo are not reflected in the
        // list.
        this.filterWords = flattenFilterWords(dislikeInfo.getFilterWords());
        this.personalizationPrompt = dislikeInfo.getPersonalizationPrompt();
    }

    /**
     * Words that have second options are replaced by their leaves, recursively. Example: [A, B{B1,
     * B2}, C] becomes [A, B1, B2, C]. A null source gives an empty list.
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> src) {
        List<FilterWord> words = new ArrayList<>();
        if (src != null) {
            for (FilterWord word : src) {
                if (word.hasSecondOptions()) {
                    words.addAll(flattenFilterWords(word.getOptions()));
                } else {
                    words.add(word);
                }
            }
        }
        return words;
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_dialog_dislike;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        // Must match the list view id in the layout and the id looked up in onCreate.
        return new int[]{R.id.lv_dislike_custom};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView listView = (TTDislikeListView) findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new FilterAdapter());
        listView.setOnItemClickListener((parent, view, position, id) -> onFilterItemClicked(parent, view, position, id));

    }

    class FilterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // flattenFilterWords always returns a list, so the count is the size of the flattened
            // list.
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterWord dislikeWord = (FilterWord) getItem(position);
            // A new TextView is built on every call, with 40 px padding on all sides; convertView
            // is not reused.
            TextView textView = new TextView(getContext());
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(dislikeWord.getName());
            return textView;
        }
    }

    private void onFilterItemClicked(AdapterView parent, View view, int position, long id) {
        // 点击 item 后关闭弹窗，并把选中的过滤词回调出去
        DislikeDialog.this.dismiss();
        if (callback != null) {
            FilterWord word = null;
            try {
                // Any error while reading the item leaves word null, and the listener is still
                // called with that null.
                word = (FilterWord) parent.getAdapter().getItem(position);
            } catch (Throwable ignored) {
            }
            callback.onFilterSelected(word);
        }

    }

    /**
     * 设置选中过滤词的监听器
     */
    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.callback = listener;
    }

    /**
     * Holds a single listener; each setOnFilterSelectedListener call replaces the previous one.
     */
    private OnFilterSelectedListener callback;

    public interface OnFilterSelectedListener {
        void onFilterSelected(FilterWord filterWord);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }
}

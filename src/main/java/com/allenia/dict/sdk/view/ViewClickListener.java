/*
 * Routes each click in the style-C popup, by the clicked view's String tag, to one activity
 * action. The actions are downloading, closing, searching the typed text, clearing the input,
 * playing audio, adding to the word book, and showing a download tip or a download hint.
 */
package com.allenia.dict.sdk.view;

import android.view.View;

class ViewClickListener implements View.OnClickListener {
    private final AlleniaSdkCActivity activity;

    ViewClickListener(AlleniaSdkCActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        // While the wait view shows, a request is running, and every click is ignored until it
        // hides.
        if (activity.requestWaitView.getVisibility() == View.VISIBLE) {
            return;
        }

        String tag = (String) v.getTag();

        if ("allenia_pop_downlaod_btn".equals(tag)) {
            activity.downloadApk();
        } else if ("allenia_pop_cancel_btn".equals(tag)) {
            activity.close();
        } else if ("allenia_pop_result_input_view_search_btn".equals(tag)) {
            // Searches whatever has been typed, an empty string included; relatedKeys is cleared,
            // as it is for related-word clicks.
            String key = activity.inputEditText.getText().toString();
            activity.relatedKeys = "";
            activity.search(key, true);
        } else if ("allenia_pop_result_input_view_delete_btn".equals(tag)) {
            // Clearing the text also hides the delete button through the text watcher, and the
            // keyboard is shown again for new input.
            activity.inputEditText.setText(null);
            activity.showSoftInput(activity.inputEditText);
        } else if ("allenia_pop_result_item_sound".equals(tag)) {
            activity.playAudio((AlleniaImageView) v);
        } else if ("allenia_pop_result_item_scb".equals(tag)) {
            activity.addWord((AlleniaImageView) v);
        } else if ("allenia_pop_result_item_def".equals(tag)) {
            AlleniaTextView hts = (AlleniaTextView) v;

            // Definition and image rows carry their result in searchItem; without one, the click
            // does nothing.
            if (hts == null || hts.searchItem == null) {
                return;
            }
            activity.showDownloadTip(hts.searchItem);
        } else if ("allenia_pop_result_item_image_def_view".equals(tag)) {
            AlleniaRelativeLayout hrl = (AlleniaRelativeLayout) v;

            if (hrl == null || hrl.searchItem == null) {
                return;
            }
            activity.showDownloadTip(hrl.searchItem);
        } else if ("allenia_pop_result_bottom_content".equals(tag)
                || "allenia_pop_result_item_recommend".equals(tag)
                || "allenia_pop_result_recommend".equals(tag)) {
            activity.showDownloadHint();
        }
    }
}

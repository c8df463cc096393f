/*
 * Routes each click on the popup dictionary screen to a method of the owning activity. It picks
 * the action from the String tag set on the clicked view. It keeps no state of its own, so one
 * instance can serve every button and result row; it reads and writes the activity's fields
 * directly.
 */
package com.allenia.dict.sdk.view;

import android.view.View;

class AlleniaPopClickListener implements View.OnClickListener {
    private final AlleniaPopActivity activity;

    AlleniaPopClickListener(AlleniaPopActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        // While the request wait view is showing, every click is ignored, so no second action can
        // be started through this listener.
        if (activity.requestWaitView.getVisibility() == View.VISIBLE) {
            return;
        }

        // The tag must be a String for this cast to succeed. A view with no tag yields null, which
        // matches no branch, so nothing happens.
        String tag = (String) v.getTag();

        if ("allenia_pop_downlaod_btn".equals(tag)) {
            activity.downloadDictionary();
        } else if ("allenia_pop_cancel_btn".equals(tag)) {
            activity.dismissPopup();
        } else if ("allenia_pop_result_bottom_content".equals(tag)) {
            activity.startInitDictThread();
        } else if ("allenia_pop_result_input_view_search_btn".equals(tag)) {
            String key = activity.inputEdit.getText().toString();
            // relatedKeys is emptied before the typed text is searched. The flag passed here is
            // true, whereas the handler's message 3 reruns the search with false.
            activity.relatedKeys = "";
            activity.search(key, true);
        } else if ("allenia_pop_result_input_view_delete_btn".equals(tag)) {
            activity.inputEdit.setText(null);
            // After the field is cleared, the soft keyboard is reopened on it so a new word can be
            // typed at once.
            activity.showSoftInput(activity.inputEdit);
        } else if ("allenia_pop_result_item_sound".equals(tag)) {
            AlleniaImageView hiv = (AlleniaImageView) v;

            activity.playSound(hiv);
        } else if ("allenia_pop_result_item_scb".equals(tag)) {
            AlleniaImageView hiv = (AlleniaImageView) v;

            activity.addWordToNotebook(hiv);
        } else if ("allenia_pop_result_item_def".equals(tag)) {
            AlleniaTextView hts = (AlleniaTextView) v;

            // Definition rows carry their SearchResult in searchItem; a row without one is ignored
            // instead of being passed to startWordSync.
            if (hts == null || hts.searchItem == null) {
                return;
            }
            activity.startWordSync(hts.searchItem);
        } else if ("allenia_pop_result_item_image_def_view".equals(tag)) {
            AlleniaRelativeLayout hrl = (AlleniaRelativeLayout) v;

            if (hrl == null || hrl.searchItem == null) {
                return;
            }
            activity.startWordSync(hrl.searchItem);
        } else if ("allenia_pop_result_item_recommend".equals(tag)) {
            // Recommendation rows and the recommendation area start the same dictionary-init
            // thread as the bottom content does.
            activity.startInitDictThread();
        } else if ("allenia_pop_result_recommend".equals(tag)) {
            activity.startInitDictThread();
        }
    }
}

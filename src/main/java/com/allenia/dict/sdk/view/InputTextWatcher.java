/*
 * Keeps the style-C popup's delete button visible only while the input box holds text; the other
 * two callbacks do nothing.
 */
package com.allenia.dict.sdk.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class InputTextWatcher implements TextWatcher {

    private final AlleniaSdkCActivity activity;

    InputTextWatcher(AlleniaSdkCActivity a) {
        this.activity = a;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 文本改变回调, 如果文本为空,则不显示删除按钮
        if (s == null || s.length() == 0) {
            activity.inputDeleteButton.setVisibility(View.GONE);
        } else {
            activity.inputDeleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

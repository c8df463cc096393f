/*
 * Sends clicks on the SdkG screen's download dialog and search result views to the owning
 * activity, using the same view tags as the SdkF screen but different activity methods. For a
 * dictionary (isCiku), the second download button installs a finished file or enables a background
 * download and closes. For other apps it installs the finished package or starts a background
 * download, then closes in both cases.
 */
package com.allenia.dict.sdk.view;

import android.view.View;

import com.allenia.dict.sdk.tool.PackageUtil;

class AlleniaSdkGClickListener implements View.OnClickListener {

    AlleniaSdkGClickListener(AlleniaSdkGActivity a) {
        this.activity = a;
    }
    private final AlleniaSdkGActivity activity;

    @Override
    public void onClick(View v) {
        // Clicks are ignored while requestWaitView is showing.
        if (activity.requestWaitView.getVisibility() == View.VISIBLE) {
            return;
        }

        // A view without a tag gives null, which matches no branch.
        String tag = (String) v.getTag();

        if ("allenia_sdke_download_btn1".equals(tag)) {
            activity.closeActivity();
        } else if ("allenia_sdke_download_btn2".equals(tag)) {
            if (activity.downloadOkBtn.isCiku) {
                // A non-null downloadFilePath counts as a completed download ready to install.
                if (activity.downloadOkBtn.downloadFilePath != null) {
                    // 有下载成功的文件
                    activity.startDictInstall();
                } else {
                    // 发送下载的请求
                    activity.enableBackgroundDownload();
                    // 关闭页面
                    activity.closeActivity();
                }
            } else {
                // 普通的软件应用下载
                if (activity.downloadOkBtn.downloadFilePath != null) {
                    // 有下载成功的安装包，则开始安装
                    PackageUtil.installApk(activity.getApplicationContext(), activity.downloadOkBtn.downloadFilePath);
                } else {
                    // For a non-dictionary app with no file yet, this calls
                    // startBackgroundDownload, the same name SdkF uses for its dictionary path.
                    activity.startBackgroundDownload();
                }
                // 关闭页面
                activity.closeActivity();
            }
        } else if ("allenia_sdkb_search_result_title_icon".equals(tag)
                || "allenia_sdkb_search_result_title_text".equals(tag)
                || "allenia_sdkb_search_result_title_num".equals(tag)) {
            // The title's icon, text and count, and the recommendation rows, all call
            // startBackgroundInstall.
            activity.startBackgroundInstall();
        } else if ("allenia_sdkb_search_result_content_item".equals(tag)) {
            AlleniaRelativeLayout hrl = (AlleniaRelativeLayout) v;

            if (hrl == null || hrl.searchItem == null) {
                // Content rows without an attached searchItem are ignored.
                return;
            }
            activity.onResultItemClick(hrl.searchItem);
        } else if ("allenia_sdkb_search_result_recommend_item".equals(tag)) {
            activity.startBackgroundInstall();
        } else if ("allenia_sdkb_search_result_content_sound".equals(tag)) {
            // Sound buttons here are AlleniaLinearLayout views; the scb button is an
            // AlleniaImageView.
            AlleniaLinearLayout hll = (AlleniaLinearLayout) v;

            activity.playSound(hll);
        } else if ("allenia_sdkb_search_result_content_scb".equals(tag)) {
            AlleniaImageView hiv = (AlleniaImageView) v;

            activity.addWord(hiv);
        }
    }
}

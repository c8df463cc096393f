/*
 * Runs one download on a background thread and wraps the owner's blocking downloadFile call with
 * updates to the owner's shared state fields.
 */
package com.allenia.dict.sdk.tool;

class FileDownloadThread extends Thread
{
    final Downloader owner;
    private final boolean isPackage;
    private final String fileUrl;
    private final String targetDir;
    private final String tempName;
    private final String saveName;
    
    FileDownloadThread(Downloader owner, boolean isPackage, String fileUrl, String targetDir, String tempName, String saveName)
    {
        super();
        
        //各成员变量赋值
        this.owner = owner;
        this.isPackage = isPackage;
        this.fileUrl = fileUrl;
        this.targetDir = targetDir;
        this.tempName = tempName;
        this.saveName = saveName;
    }
    
    @Override
    public void run()
    {
        // The owner's flags and progress are reset before status 5 is sent, so reporting starts
        // from zero. downloading and ciku are cleared only if downloadFile returns normally.
        owner.downloading = true;
        owner.cancelled = false;
        owner.ciku = this.isPackage;
        owner.progress = 0;
        LogUtil.info("AlleniaDownloader", "开始下载, fileURL: " + this.fileUrl);
        
        // isPackage only chooses the display name for this download.
        if (owner.ciku)
            owner.appName = "词库包";
        else
            owner.appName = "雅言辞书";
            
        owner.sendStatus(5, "", 0, "");
        owner.downloadFile(this.fileUrl, this.targetDir, this.tempName, this.saveName);
        
        LogUtil.info("AlleniaDownloader", "下载结束, fileURL: " + this.fileUrl);
        
        owner.downloading = false;
        owner.ciku = false;
    }
}

/*
 * Shows simulated progress while the real progress is below 50%. Every 800 ms it adds 2 points to
 * a local counter that starts at owner.progress and reports it with a size string. It stops once
 * the counter or the real progress reaches 50, or the download is cancelled.
 */
package com.allenia.dict.sdk.tool;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class ProgressThread extends Thread
{
    final Downloader owner;
    private final String totalSize;
    
    ProgressThread(Downloader owner, String totalSize)
    {
        super();
        
        //各成员变量赋值
        this.owner = owner;
        this.totalSize = totalSize;
    }
    
    @Override
    public void run()
    {
        String downloadedSize = null;
        int phonyProgress = owner.progress;
        double progressSize = 0;
        DecimalFormat decimalFormat = new DecimalFormat("####.#", new DecimalFormatSymbols(Locale.US));
        
        //真实进度未到50%前, 每800ms模拟推进2%
        while (!owner.cancelled && phonyProgress < 50 && owner.progress < 50)
        {
            phonyProgress += 2;
            LogUtil.info("AlleniaDownloader", "下载中,phony = " + phonyProgress + "%");
            progressSize = (double)phonyProgress / 100 * (double)owner.totalSizeMb;
            // One decimal in the US locale gives a dot that Double.valueOf can parse, and the
            // round trip writes whole numbers as 0.0. Example: 10% of 12.3 MB is 1.23, which is
            // sent as 1.2M/12.3M.
            downloadedSize = String.valueOf(Double.valueOf((decimalFormat.format(progressSize))));
            if (!owner.cancelled)
            {
                owner.sendStatus(1, downloadedSize + "M/" + totalSize + "M", phonyProgress, "");
                try
                {
                    Thread.sleep(800);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}

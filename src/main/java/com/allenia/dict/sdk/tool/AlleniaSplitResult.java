/*
 * A mutable word-lookup result: the key, its start and exclusive end offsets, weight,
 * newline-separated related keys, a split flag and click coordinates.
 */
package com.allenia.dict.sdk.tool;

public class AlleniaSplitResult
{
    public String key = null;
    
    public int weight = 0;
    
    public int start = 0;
    
    public int end = 0;
    
    public String relatedKeys = null;
    
    public boolean split = true;
    
    public int click_x = 0;
    
    public int click_y = 0;
    
    public int click_up_y = 0;
    
    public int click_down_y = 0;
}

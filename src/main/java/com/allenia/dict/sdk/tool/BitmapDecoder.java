/*
 * Turns a Base64 string into a Bitmap, and returns null when the text cannot be decoded or
 * BitmapFactory cannot read the bytes as an image.
 */
package com.allenia.dict.sdk.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class BitmapDecoder {
    public static Bitmap decodeBase64Bitmap(String base64BitMap) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(base64BitMap, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            LogUtil.logException("createBitMap", e);
        }

        return bitmap;
    }
}

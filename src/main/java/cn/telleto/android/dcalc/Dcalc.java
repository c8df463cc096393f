/*
 * Declares three native methods backed by the allenia_sdk library, which the static block loads
 * once when the class initializes.
 */
package cn.telleto.android.dcalc;

import com.allenia.dict.sdk.tool.LogUtil;

public class Dcalc
{
    private static final String TAG = "DCALC";
    
    static
    {
        try
        {
            System.loadLibrary("allenia_sdk");
        }
        catch (Error e)
        {
            // A load failure is only logged, so the class still initializes, but any later native
            // call throws UnsatisfiedLinkError.
            LogUtil.warn(TAG, e.toString());
        }
    }
    
    public static native byte[] dcalc1(byte[] content, int offset, String language, int option0, int option1, int option2, int option3);
    public static native byte[] dcalc2(byte[] key, int option0, String dictPath, int[] dictVersion);
    public static native String dcalc3(String uaHash, String cACert, String cAPath, String nonce, String answerHash);
}

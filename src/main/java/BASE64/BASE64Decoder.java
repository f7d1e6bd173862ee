/*
 * Decodes Base64 text to bytes through Android's Base64 class with default flags.
 */
package BASE64;

import android.util.Base64;

public class BASE64Decoder {
    /**
     * Base64解码，忽略换行
     */
    public byte[] decodeBuffer(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}

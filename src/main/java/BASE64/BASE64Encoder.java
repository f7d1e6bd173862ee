/*
 * Encodes bytes as Base64 text through Android's Base64 class with default flags.
 */
package BASE64;

import android.util.Base64;

public class BASE64Encoder {
    /**
     * Base64编码，每76字符换行
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}

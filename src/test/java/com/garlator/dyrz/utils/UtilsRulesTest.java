/*
 * Checks helpers the SDK relies on with plain inputs and outputs: ID number validation, parsing of
 * an Alipay result string, byte and hex conversions, Base64 of image files, RSA encryption and
 * signing against the stub's keys, and the mapping of verification and server error codes.
 */
package com.garlator.dyrz.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.cyletra.eid.sdk.util.ByteUtils;
import com.garlator.dyrz.config.Constants;
import com.x.util.Base64ImgUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.garlator.dyrz.SdkTestRunner;

@RunWith(SdkTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void identityCardRules() {
        assertTrue(ValidateUtils.validateIdentityCard("110105199003071239"));
        assertTrue(ValidateUtils.validateIdentityCard("11010519900307101X"));
        // A 15-digit number is accepted alongside the 18-digit forms.
        assertTrue(ValidateUtils.validateIdentityCard("110105900307123"));
        // Rejected in turn: a wrong last character, 30 February, a birth year of 2099, 17 and 19
        // digits, a lowercase x, a letter in the body, a 15-digit number with 30 February, and the
        // empty string.
        for (String bad : new String[] {"110105199003071238", "110105199002301231", "110105209901011234",
                "11010519900307123", "1101051990030712390", "11010519900307101x", "1101051990A3071239",
                "110105900230123", ""}) {
            assertFalse(bad, ValidateUtils.validateIdentityCard(bad));
        }
    }

    @Test
    public void alipayResultIsParsed() {
        // The input has key={value} parts; the fields of the result part, joined by &, give the
        // result code and the auth code.
        AuthResult ok = new AuthResult(
                "resultStatus={9000};memo={};result={success=true&result_code=200&app_id=1&auth_code=u.ab12}", true);
        assertEquals("9000", ok.getResultStatus());
        assertEquals("200", ok.getResultCode());
        assertEquals("u.ab12", ok.getAuthCode());
        AuthResult refused = new AuthResult("resultStatus={4000};memo={参数错误};result={}", true);
        assertEquals("4000", refused.getResultStatus());
        // An empty result part leaves both fields null.
        assertNull(refused.getResultCode());
        assertNull(refused.getAuthCode());
    }

    @Test
    public void byteConversions() {
        assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, ByteUtils.hexToBytes("0aFf"));
        // An odd trailing digit is dropped, and a non-hex character gives an empty array.
        assertArrayEquals(new byte[] {(byte) 0xAB}, ByteUtils.hexToBytes("ABC"));
        assertEquals(0, ByteUtils.hexToBytes("0G12").length);
        assertEquals(0, ByteUtils.hexToBytes("").length);
        // Only the first 2 bytes are written, in uppercase hex.
        assertEquals("0AFF", ByteUtils.bytesToHex(new byte[] {0x0A, (byte) 0xFF, 1}, 2));
        assertEquals(Arrays.asList((byte) 0, (byte) 15), ByteUtils.intToByteList(15, 2));
        // Big-endian 16 bits unsigned: 1*256 + 255 = 511 and 0xFFFF gives 65535, while
        // bytesToShortBE reads the same bytes as signed -1.
        assertEquals(511, ByteUtils.bytesToInt16BE(new byte[] {1, (byte) 0xFF}));
        assertEquals(65535, ByteUtils.bytesToInt16BE(new byte[] {(byte) 0xFF, (byte) 0xFF}));
        assertEquals(-1, ByteUtils.bytesToShortBE(new byte[] {(byte) 0xFF, (byte) 0xFF}));
        assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12}, ByteUtils.intToBytesLE(0x12345678));
        // Little-endian from fewer than four bytes: 0x78, 0x56 give 0x5678.
        assertEquals(0x5678, ByteUtils.bytesToIntLE(new byte[] {0x78, 0x56}));
        assertEquals(-2, ByteUtils.bytesToIntLE(ByteUtils.intToBytesLE(-2)));
        assertArrayEquals(new byte[] {2, 1}, ByteUtils.byteListToArray(ByteUtils.reverseToByteList(new byte[] {1, 2, 3}, 9)));
        assertTrue(ByteUtils.equalsPrefix(new byte[] {1, 2, 3}, new byte[] {1, 2, 4}, 2));
        assertFalse(ByteUtils.equalsPrefix(new byte[] {1, 2, 3}, new byte[] {1, 2, 4}, 5));
    }

    @Test
    public void imageFileBase64RoundTrip() throws Exception {
        byte[] img = new byte[300];
        for (int i = 0; i < img.length; i++) {
            img[i] = (byte) (i * 7);
        }
        File file = File.createTempFile("img", ".jpg");
        file.deleteOnExit();
        Files.write(file.toPath(), img);
        String b64 = Base64ImgUtil.GetImageStr(file.getPath());
        // Reading the file and encoding the same bytes directly must give the same string.
        assertEquals(Base64ImgUtil.GetImageStr(img), b64);
        assertArrayEquals(img, Base64ImgUtil.GenerateImageByte(b64));
        // A missing file, an empty path and an empty file all give null.
        assertNull(Base64ImgUtil.GetImageStr(file.getPath() + ".missing"));
        assertNull(Base64ImgUtil.GetImageStr(""));
        Files.write(file.toPath(), new byte[0]);
        assertNull(Base64ImgUtil.GetImageStr(file.getPath()));
    }

    @Test
    public void rsaEncryptionAndSignatures() throws Exception {
        JSONObject data;
        try (InputStream in = getClass().getResourceAsStream("/dyrz-stub-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        String platformKey = data.getJSONObject("platform").getJSONObject("test").getString("private_key");
        byte[] plain = new byte[600]; // three 2048-bit blocks
        Arrays.fill(plain, (byte) 'z');
        plain[599] = 'a';
        byte[] enc = SSLUtils.publicKeyEnc(Constants.server_cert_t, plain);
        // Each block encrypts to 256 bytes, so three blocks give 768.
        assertEquals(768, enc.length);
        assertArrayEquals(plain, SSLUtils.privateKeyDec(enc, platformKey));
        // Decrypting with a string that is not a usable key gives null rather than throwing.
        assertNull(SSLUtils.privateKeyDec(enc, "bm90IGEga2V5"));

        byte[] sig = SSLUtils.sign(plain, platformKey);
        assertTrue(SSLUtils.verifySign(Constants.server_cert_t, sig, plain));
        plain[0]++;
        // Changing one byte of the data breaks the signature, and it does not verify against
        // server_cert either.
        assertFalse(SSLUtils.verifySign(Constants.server_cert_t, sig, plain));
        assertFalse(SSLUtils.verifySign(Constants.server_cert, sig, plain));

        String appKey = SSLUtils.des3decode("com.garlator.dyrz", Constants.RSA_PRIVATE2);
        PublicKey alipay = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                Base64.decode(data.getJSONObject("alipay").getString("public_key"), Base64.DEFAULT)));
        // The rsa2 flag picks SHA256withRSA when true and SHA1withRSA when false, and the matching
        // public key must accept each.
        for (boolean rsa2 : new boolean[] {true, false}) {
            Signature v = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            v.initVerify(alipay);
            v.update("app_id=1&pid=2".getBytes(StandardCharsets.UTF_8));
            assertTrue(v.verify(Base64.decode(SSLUtils.sign("app_id=1&pid=2", appKey, rsa2), Base64.DEFAULT)));
        }
    }

    @Test
    public void errorCodeTables() {
        assertEquals("0", Utils.getVerifyErrCode(1));
        // Verification code 9 maps to 5007 with its message; an unlisted code such as 99 falls
        // back to 5009, with the number in the message.
        assertEquals("5007", Utils.getVerifyErrCode(9));
        assertEquals("人脸识别比对不一致", Utils.getVerifyErrInfo(9));
        assertEquals("5009", Utils.getVerifyErrCode(99));
        assertEquals("其它错误:99", Utils.getVerifyErrInfo(99));
        assertEquals("7007", Utils.getServerErrCode("SHOP.verify_sign_app_public_key_error"));
        assertEquals("6001", Utils.getServerErrCode("SHECA.invalid_transaction_id"));
        // An unknown SHOP. code falls back to 7024.
        assertEquals("7024", Utils.getServerErrCode("SHOP.other"));
    }
}

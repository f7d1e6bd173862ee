/*
 * Static RSA and 3DES helpers: RSA public keys come from a Base64 X.509 certificate, and private
 * keys come from a Base64 PKCS#12 store or a Base64 PKCS#8 blob. Those keys feed chunked
 * RSA/ECB/PKCS1 encryption and decryption, signing and verification, and there is a 3DES-CBC
 * decryption keyed by an MD5 hex string. The overloads that take strings decode the key material
 * and then delegate to the PublicKey or PrivateKey overloads, so each cipher or signature routine
 * is written once. Failure handling differs by method: some throw SecurityException or
 * CertificateException, others print the trace or stay silent and return null. Only constants are
 * shared.
 */
package com.garlator.dyrz.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 *  RSA 加密验证RSA
 */
public class SSLUtils {
    private static final String ALGORITHM = "RSA";

    /**
     * Charset used by des3decode to turn the decrypted bytes back into text.
     */
    private static final String encoding = "utf-8";

    /**
     * 3DES CBC 初始向量
     */
    private static final String iv = "01234567";

    /**
     * Chosen by getAlgorithms when rsa2 is false.
     */
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * Converts text to bytes before signing in signToHex and sign(String, String, boolean), so
     * both sign the same bytes for the same text.
     */
    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Chosen by getAlgorithms when rsa2 is true.
     */
    private static final String SIGN_SHA256RSA_ALGORITHMS = "SHA256WithRSA";

    /**
     * 获取公钥
     *
     * @param strUserCert
     * @throws Exception
     */
    public static PublicKey getPublicKeyFormCert(String strUserCert)
            throws Exception {
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        // The Base64 text is decoded to the raw certificate bytes that the X.509 factory parses;
        // only the certificate's public key is returned.
        InputStream inStream = new ByteArrayInputStream(Base64.decode(strUserCert, Base64.DEFAULT));
        X509Certificate cert = (X509Certificate) certFactory.generateCertificate(inStream);
        inStream.close();
        return cert.getPublicKey();
    }

    /**
     * 公钥加密
     *
     * @param pubkey
     * @param data
     * @return
     * @throws SecurityException
     */
    public static byte[] publicKeyEnc(PublicKey pubkey, byte[] data) throws SecurityException {
        // RSA can encrypt only one padded block per doFinal call, so the loop below splits the
        // input into blocks.
        String algtype = "RSA/ECB/PKCS1Padding";
        try {
            Cipher cp = Cipher.getInstance(algtype);
            cp.init(Cipher.ENCRYPT_MODE, pubkey);

            // The cast requires an RSA key; any other key type fails here and is reported as
            // SecurityException by the catch below.
            int keylength = ((RSAPublicKey) pubkey).getModulus().bitLength();
            // PKCS#1 v1.5 padding takes 11 bytes of each block, so a 2048-bit key allows 256 - 11
            // = 245 plaintext bytes per block.
            int MAX_ENCRYPT_BLOCK = (keylength / 8) - 11;
            int inputLen = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // offSet is recomputed as i * block size; with 500 input bytes and 245-byte blocks the
            // chunks are 245, 245 and 10, giving 3 × 256 = 768 output bytes. Empty input skips the
            // loop and returns an empty array.
            for (int i = 0, offSet = 0; inputLen - offSet > 0; i++, offSet = i
                    * MAX_ENCRYPT_BLOCK) {
                byte[] cache;
                if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cp.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cp.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
            }
            byte[] r = out.toByteArray();
            out.close();
            return r;
        } catch (Exception e) {
            // Every failure is rethrown as SecurityException carrying only the original message,
            // not the cause.
            throw new SecurityException(e.getMessage());
        }
    }

    /**
     * Certificate text is parsed into a key first, so malformed certificates throw from
     * getPublicKeyFormCert before any encryption.
     */
    public static byte[] publicKeyEnc(String strUserCert, byte[] data) throws Exception {
        PublicKey publicKey = getPublicKeyFormCert(strUserCert);
        return publicKeyEnc(publicKey, data);
    }

    /**
     * 从PKCS12 中取出私钥
     *
     * @param pkcs12Cert 经过Base64编码的形式
     * @return
     * @throws Exception
     */
    public static PrivateKey getPrivateKeyFromStore(String pkcs12Cert, String pinCode)
            throws Exception {
        try {
            byte pksc12[] = Base64.decode(pkcs12Cert, Base64.DEFAULT);
            ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(pksc12);
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // The same pin both opens the store and unlocks the key below.
            keyStore.load(tInputStringStream, pinCode.toCharArray());
            String keyalias = "";
            Enumeration<String> enu = keyStore.aliases();
            // Only the first alias is used; for an empty store the alias stays empty, getKey finds
            // no entry and the method returns null.
            if (enu.hasMoreElements())
                keyalias = enu.nextElement();

            return (PrivateKey) keyStore.getKey(keyalias, pinCode.toCharArray());
        } catch (IOException ioe) {
            // KeyStore.load reports a wrong pin or malformed store data as IOException, which
            // passes through unchanged; everything else becomes CertificateException with the
            // cause kept.
            throw ioe;
        } catch (Exception e) {
            throw new CertificateException(e.getMessage(), e);
        }
    }

    /**
     * 私钥解密
     *
     * @param prikey
     * @param data
     * @return
     * @throws SecurityException
     */
    public static byte[] privateKeyDec(PrivateKey prikey, byte[] data) throws SecurityException {
        String algtype = "RSA/ECB/PKCS1Padding";
        try {
            Cipher cp = Cipher.getInstance(algtype);
            cp.init(Cipher.DECRYPT_MODE, prikey);
            int keylength = ((RSAPrivateKey) prikey).getModulus().bitLength();

            // Each ciphertext block is exactly the modulus length, so a 2048-bit key reads
            // 256-byte blocks and a 768-byte input decrypts as three blocks.
            int MAX_DECRYPT_BLOCK = keylength / 8;
            int inputLen = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0, offSet = 0; inputLen - offSet > 0; i++, offSet = i
                    * MAX_DECRYPT_BLOCK) {
                byte[] cache;
                if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                    cache = cp.doFinal(data, offSet, MAX_DECRYPT_BLOCK);
                } else {
                    cache = cp.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
            }
            byte[] r = out.toByteArray();
            out.close();
            return r;
        } catch (Exception e) {
            throw new SecurityException(e.getMessage());
        }
    }

    /**
     * Data comes first here, unlike the (PrivateKey, data) overload; the key comes out of the
     * PKCS#12 store.
     */
    public static byte[] privateKeyDec(byte[] data, String pkcs12Cert, String pinCode)
            throws Exception {
        PrivateKey privateKey = getPrivateKeyFromStore(pkcs12Cert, pinCode);
        return privateKeyDec(privateKey, data);
    }

    /**
     * 解密
     *
     * @param data
     * @param priKey 私钥
     * @return
     */
    public static byte[] privateKeyDec(byte[] data, String priKey) {
        // Stays null when Base64 decoding, key parsing or decryption fails, after the trace is
        // printed.
        byte[] btResult = null;
        try {
            // 解密Base64 得到key的二进制值
            byte[] keyBytes = Base64.decode(priKey, Base64.DEFAULT);
            // The key text must be Base64 of a PKCS#8 DER private key.
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
            btResult = privateKeyDec(privateKey, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return btResult;
    }

    public static String privateKeyDecToString(byte[] inData, String privateKey) {
        byte[] btDecData = privateKeyDec(inData, privateKey);
        String strData = null;
        // Null covers both a failed decryption and an empty result; the bytes are read with the
        // platform default charset.
        if (btDecData != null && btDecData.length > 0)
            strData = new String(btDecData);
        return strData;
    }

    /**
     * RSA 私钥签名
     */
    public static String signToHex(String inData, String privateKey, String algorithm) {
        // The algorithm name goes straight to Signature.getInstance; any failure, including an
        // unknown name, leaves this null.
        String signData = null;
        try {
            byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);

            byte[] bSign = sign(inData.getBytes(DEFAULT_CHARSET), priKey, algorithm);
            // sign returns null on failure, so the hex step runs only for a real signature.
            if (bSign != null && bSign.length > 0) {
                String sSign = Utils.byte2Hex(bSign);
                // Yields two uppercase hex characters per byte, so a 256-byte signature becomes
                // 512 characters.
                signData = sSign.toUpperCase();
            }
        } catch (Exception ex) {

        }
        return signData;
    }

    /**
     * 数据签名
     *
     * @param bData
     * @param privateKey
     * @param sAlg
     * @return
     */
    public static byte[] sign(byte[] bData, PrivateKey privateKey, String sAlg) {
        // Null is returned when the algorithm is unknown, the key is unsuitable or signing fails.
        byte[] btResult = null;
        try {
            // 获得签名类型
            Signature oSig = Signature.getInstance(sAlg);
            // 初始化签名
            oSig.initSign(privateKey);
            // 加入数据
            oSig.update(bData);
            // 产生签名数据
            btResult = oSig.sign();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return btResult;
    }

    /**
     * 签名
     *
     * @param data
     * @param pkcs12Cert
     * @param pinCode
     * @return
     * @throws Exception
     */
    public static byte[] sign(byte[] data, String pkcs12Cert, String pinCode) throws Exception {
        PrivateKey privateKey = getPrivateKeyFromStore(pkcs12Cert, pinCode);
        // This PKCS#12 path always signs with SHA256withRSA.
        return sign(data, privateKey, "SHA256withRSA");
    }

    /**
     * Declares Exception but catches all failures itself, printing them and returning null.
     */
    public static byte[] sign(byte[] data, String priKey) throws Exception {
        byte[] btResult = null;
        try {
            // 解密Base64 得到key的二进制值
            byte[] keyBytes = Base64.decode(priKey, Base64.DEFAULT);
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
            btResult = sign(data, privateKey, "SHA256withRSA");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return btResult;
    }

    /**
     * 公钥验签
     *
     * @param algtype     加密类型
     * @param pubkey      公钥
     * @param signdata    签名后数据
     * @param indata      加签前数据
     * @return
     * @throws SecurityException
     */
    public static boolean verifySign(String algtype, PublicKey pubkey, byte[] signdata, byte[] indata)
            throws SecurityException {
        try {
            Signature signature = Signature.getInstance(algtype);
            signature.initVerify(pubkey);
            signature.update(indata);
            // A signature that does not match returns false; only setup or format errors reach the
            // catch and become SecurityException.
            return signature.verify(signdata);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SecurityException(e.getMessage());
        }
    }

    /**
     * 验签
     *
     * @param strUserCert
     * @param signdata
     * @param indata
     * @return
     * @throws Exception
     */
    public static boolean verifySign(String strUserCert, byte[] signdata, byte[] indata)
            throws Exception {
        PublicKey publicKey = getPublicKeyFormCert(strUserCert);
        // Verification here is fixed to SHA256withRSA, matching the PKCS#12 and PKCS#8 sign
        // overloads.
        return verifySign("SHA256withRSA", publicKey, signdata, indata);
    }

    private static String getAlgorithms(boolean rsa2) {
        return rsa2 ? SIGN_SHA256RSA_ALGORITHMS : SIGN_ALGORITHMS;
    }

    /**
     * rsa2 chooses SHA256WithRSA or SHA1WithRSA; the signature comes back as Base64 text, or null
     * on failure.
     */
    public static String sign(String content, String privateKey, boolean rsa2) {
        String signData = null;
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);

            Signature signature = Signature
                    .getInstance(getAlgorithms(rsa2));

            signature.initSign(priKey);
            signature.update(content.getBytes(DEFAULT_CHARSET));
            byte[] signed = signature.sign();
            // Base64.DEFAULT wraps lines and adds a trailing newline, so callers get multi-line
            // text, not a single token.
            signData = Base64.encodeToString(signed, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return signData;
    }
    //-------------------------------------------３ＤＥＳ解密---------------------------------------------

    public static String des3decode(String strKey, String encryptText) throws Exception {
        // The key material is the ASCII hex text of strKey's MD5, not the raw digest;
        // DESedeKeySpec reads its first 24 bytes.
        String key = getMD5(strKey);
        DESedeKeySpec spec = new DESedeKeySpec(key.getBytes());
        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
        Key deskey = keyfactory.generateSecret(spec);
        Cipher cipher = Cipher.getInstance("desede" + "/CBC/PKCS5Padding");
        // The 8-byte IV matches the DES block size that CBC mode requires.
        IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
        // The ciphertext arrives as Base64; PKCS5 padding is stripped by doFinal, and a wrong key
        // usually fails here with a padding exception.
        byte[] decryptData = cipher.doFinal(Base64.decode(encryptText, Base64.DEFAULT));
        return new String(decryptData, encoding);
    }

    public static String getMD5(String val) {
        String reVal = null;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5"); //生成一个MD5加密计算摘要
            // The input is encoded with the platform default charset before hashing.
            md5.update(val.getBytes());
            // 摘要转为十六进制字符串（不补前导零）
            reVal = new BigInteger(1, md5.digest()).toString(16);

        } catch (NoSuchAlgorithmException e) {

        }
        // Null only when MD5 is unavailable.
        return reVal;
    }

}

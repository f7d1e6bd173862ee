// Stand-in for the eID card SDK: an eID card read over NFC; it signs with its private key once the
// PIN is right.
package com.eidlink.sdk;

import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class EidCard {

    /** Signature algorithm: SHA256withRSA. */
    private static final int ALG_SHA256_RSA = 20;

    private final JSONObject mCard;

    EidCard(JSONObject card) {
        mCard = card;
    }

    /** A card is activated once it holds its key pair. */
    public boolean isActivated() throws EidCardException {
        return mCard.optString("private_key").length() > 0;
    }

    /** {"eid_issuer","eid_sn","eid_issuer_sn"} */
    public String getEidCertId() throws EidCardException {
        try {
            JSONObject certId = new JSONObject();
            certId.put("eid_issuer", mCard.getString("eid_issuer"));
            certId.put("eid_sn", mCard.getString("eid_sn"));
            certId.put("eid_issuer_sn", mCard.getString("eid_issuer_sn"));
            return certId.toString();
        } catch (Exception e) {
            throw new EidCardException("读取证书标识失败", e);
        }
    }

    public byte[] sign(String pin, byte[] data, int alg) throws EidCardException {
        if (pin == null || !pin.equals(mCard.optString("pin"))) {
            throw new EidCardException("PIN码错误");
        }
        if (alg != ALG_SHA256_RSA) {
            throw new EidCardException("不支持的签名算法: " + alg);
        }
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(mCard.getString("private_key"), Base64.DEFAULT))));
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            throw new EidCardException("签名失败", e);
        }
    }
}

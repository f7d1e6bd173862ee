// Stand-in for the eID card SDK: finds the card on an NFC tag by the tag id among the "eid" cards of
// the people in /dyrz-stub-data.json.
package com.eidlink.sdk;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.garlator.dyrz.stub.StubData;

import org.json.JSONArray;
import org.json.JSONObject;


public class EidCardFactory {

    /** The card on the tag, or null for a null IsoDep or a tag that holds no known card. */
    public static EidCard getEidCardInstanceForNfc(IsoDep isoDep) throws EidCardException {
        Tag tag = isoDep == null ? null : isoDep.getTag();
        if (tag == null || tag.getId() == null) {
            return null;
        }
        StringBuilder tagId = new StringBuilder();
        for (byte b : tag.getId()) {
            tagId.append(String.format("%02X", b & 0xff));
        }
        try {
            JSONArray people = StubData.read().getJSONArray("people");
            for (int i = 0; i < people.length(); i++) {
                JSONObject card = people.getJSONObject(i).optJSONObject("eid");
                if (card != null && tagId.toString().equalsIgnoreCase(card.optString("tag_id"))) {
                    return new EidCard(card);
                }
            }
            return null;
        } catch (Exception e) {
            throw new EidCardException("读卡失败", e);
        }
    }
}

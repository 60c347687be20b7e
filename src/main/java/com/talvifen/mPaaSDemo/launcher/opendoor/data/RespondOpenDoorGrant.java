/*
 * Parses a grant response. The base class reads the result code and message, and on success each
 * element of the content array becomes a sipGrant holding sip and ladrname strings. These are
 * collected in the list that getOpenDoorNum returns.
 */
package com.talvifen.mPaaSDemo.launcher.opendoor.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RespondOpenDoorGrant extends Response implements Serializable {

    public static final String TAG_SIP = "sip";
    public static final String TAG_LADRNAME = "ladrname";

    private List<sipGrant> openDoorNumberInfo = new ArrayList<sipGrant>();

    /**
     * The list field is initialised before this constructor body runs, so the overridden parser
     * can already add to it.
     */
    public RespondOpenDoorGrant(JSONObject jsonData) {
        parser(jsonData);
    }

    private void addOpenDoorGrant(JSONObject jsonData) {
        sipGrant mOpendoor = new sipGrant();
        mOpendoor.sip = parseString(jsonData, TAG_SIP, null);
        mOpendoor.ladrname = parseString(jsonData, TAG_LADRNAME, null);
        openDoorNumberInfo.add(mOpendoor);
    }

    public List<sipGrant> getOpenDoorNum() {
        return this.openDoorNumberInfo;
    }

    @Override
    protected void parser(JSONObject jsonData) {
        super.parser(jsonData);
        if (super.isSuccessful()) {
            try {
                // A content key that is missing or not an array throws; the catch prints the error
                // and the list stays empty.
                JSONArray jsonArray = jsonData.getJSONArray("content");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object element gives null here. parseString then falls back to null,
                    // so an entry is still added with both fields null.
                    addOpenDoorGrant(jsonArray.optJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static class sipGrant implements Serializable {
        public String sip;
        public String ladrname;

    }

}

/*
 * Parses a JSON stream into SettingBlackList objects, one for each element of the top-level
 * "dynamic_settings" array. Each element's "state" object becomes name-to-int conditions, and its
 * "urls" object becomes setting-number-to-int-list entries. A null stream or a missing array gives
 * an empty list, but a read error or malformed JSON gives null, so callers must handle both
 * results.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import com.torterex.common.GPStreamUtil;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.setting.model.SettingBlackList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LegacyBlackListParser {

    public static final String TAG = LegacyBlackListParser.class.getSimpleName();
    private static final String KEY_SECTION_BLACK_LIST = "dynamic_settings";
    private static final String KEY_CONDITIONS = "state";
    private static final String KEY_URLS = "urls";

    /**
     * Lines are joined without separators, which JSON parsing tolerates. For example,
     * {"dynamic_settings":[{"state":{"2":1},"urls":{"3":[4,5]}}]} yields one blacklist with
     * condition "2" = 1 and affected "3" mapped to [4, 5].
     */
    public ArrayList<SettingBlackList> parseBlackList(InputStream inStream) {
        ArrayList<SettingBlackList> blackLists = new ArrayList<>();

        if (inStream == null) {
            return blackLists;
        }

        BufferedReader br = new BufferedReader(new InputStreamReader(inStream));
        StringBuilder resultStringBuilder = new StringBuilder();
        String line = null;
        String jsonStr;
        try {
            while ((line = br.readLine()) != null) {
                resultStringBuilder.append(line);
            }

            // The stream is closed here when every read succeeds; a read error closes it before
            // returning.
            inStream.close();

            jsonStr = resultStringBuilder.toString();
        } catch (IOException e) {
            Log.w(TAG, "Error reading json data from stream");
            GPStreamUtil.closeQuietly(br);
            return null;
        }

        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObj.optJSONArray(KEY_SECTION_BLACK_LIST);
            if (jsonArray == null) {
                return blackLists;
            }

            // An element that is not an object still adds an empty SettingBlackList, so the result
            // has one entry for each array element.
            for(int i = 0; i < jsonArray.length(); i++) {
                SettingBlackList blackList = parseBlackList(jsonArray.optJSONObject(i));
                blackLists.add(blackList);
            }
        } catch (JSONException e) {
            Log.w(TAG, "Error loading JsonArray from String");
            return null;
        }

        return blackLists;
    }

    /**
     * Missing parts give a partly filled blacklist, never null. Conditions are kept even when
     * "urls" is absent or empty.
     */
    private SettingBlackList parseBlackList(JSONObject blackListJson) {
        SettingBlackList blackList = new SettingBlackList();

        if (blackListJson == null) {
            return blackList;
        }

        JSONObject jsonConditions = blackListJson.optJSONObject(KEY_CONDITIONS);
        if (jsonConditions == null) {
            return blackList;
        }

        // names() is null for an empty object
        JSONArray jsonConditionsNames = jsonConditions.names();
        if (jsonConditionsNames != null) {
            for (int i = 0; i < jsonConditionsNames.length(); i++) {
                String conditionName = jsonConditionsNames.optString(i);
                // A condition value that is not an integer is stored as -1.
                int conditionValue = jsonConditions.optInt(conditionName,-1);
                blackList.addCondition(conditionName, conditionValue);
            }
        }

        JSONObject jsonAffectedSettings = blackListJson.optJSONObject(KEY_URLS);
        if (jsonAffectedSettings == null) {
            return blackList;
        }

        JSONArray jsonAffectedsNames = jsonAffectedSettings.names();
        if (jsonAffectedsNames == null) {
            return blackList;
        }
        for (int i = 0; i < jsonAffectedsNames.length(); i++) {
            String affectedSettingNumber = jsonAffectedsNames.optString(i);
            // A key whose value is not an array gets an empty value list instead of being dropped.
            JSONArray jsonBlacklistValues = jsonAffectedSettings.optJSONArray(affectedSettingNumber);
            ArrayList<Integer> blackListValues = parseBlackListValues(jsonBlacklistValues);
            blackList.addAffected(affectedSettingNumber, blackListValues);
        }

        return blackList;
    }

    private ArrayList<Integer> parseBlackListValues(JSONArray jsonBlacklistValues) {
        ArrayList<Integer> blackListValues = new ArrayList<>();

        if (jsonBlacklistValues == null) {
            return blackListValues;
        }

        for (int i = 0; i < jsonBlacklistValues.length(); i++){
            // Elements that are not integers become -1 rather than being skipped, so list
            // positions match the JSON array.
            int value = jsonBlacklistValues.optInt(i, -1);
            blackListValues.add(value);
        }

        return blackListValues;
    }
}

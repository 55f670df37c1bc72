package com.zalvavel.smarthome.speech;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the text out of a dictation (听写) result. The result looks like
 * {"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"w":"今天","sc":0}]}]}:
 * each "ws" item is one word, and its first "cw" candidate is the best guess.
 */
public class JsonParser {

    /**
     * Joins the first candidate of every word. Text that cannot be parsed gives what was read up
     * to that point, usually "".
     */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONObject joResult = new JSONObject(json);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 只取第一个候选词
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}

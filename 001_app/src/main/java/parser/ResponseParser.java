/*
 * Unwraps the server's JSON envelope and returns its "info" payload as text when the call
 * succeeded. Otherwise it returns null and, if an activity is given, toasts the server's message.
 * parseCreateLive builds on this to turn the payload into a JSONObject.
 */
package parser;

import android.app.Activity;

import cn.dooone.douke.app.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the server's envelope {"ret":200,"data":{"code":0,"msg":"","info":...}}. */
public class ResponseParser {
    public static String parse(String response) {
        return parse(response, null);
    }

    /** info as a string on ret 200 and code 0, else null, with a toast of msg when there is an activity. */
    public static String parse(String response, Activity activity) {
        try {
            // Malformed JSON, or a missing "data", "ret" or "code", throws here and ends in the
            // catch, which returns null.
            JSONObject json = new JSONObject(response);
            JSONObject data = json.getJSONObject("data");
            if (json.getInt("ret") == 200 && data.getInt("code") == 0) {
                // Any info type is turned into text, so {"ret":200,"data":{"code":0,"info":[1]}}
                // yields "[1]".
                return data.get("info").toString();
            }
            // For example ret 200 with code 1001 reaches this point, toasts msg (empty when
            // absent) and returns null.
            if (activity != null) {
                AppContext.showToast(activity, data.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when parse fails. An info that is not a JSON object, such as an array, throws
     * JSONException to the caller.
     */
    public static JSONObject parseCreateLive(String response, Activity activity) throws JSONException {
        String info = parse(response, activity);
        return info == null ? null : new JSONObject(info);
    }
}

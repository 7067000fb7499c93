/*
 * Logs in by POSTing username, password and device id to Login from the constructor, and publishes
 * the results in static fields. The call blocks, so it must run off the main thread. It first
 * resets token and error to empty and vistor to "true". A "true" Status stores the token, the
 * profile fields and Token.apiKey; otherwise it stores the server Error. Any exception sets a
 * generic message.
 */
package com.selrenix.car;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class UserInfo {
    private static String email = "";
    private static String phone = "";
    private static String name = "";

    public static String verify = "";
    public static String token = "";
    public static String error = "";
    public static String company = "";
    /**
     * Reset to "true" on every login and never changed in this class.
     */
    public static String vistor = "true";
    public static String displayName = "";

    public UserInfo(String username, String password, String udid) {
        token = "";
        vistor = "true";
        error = "";
        String url = Address.address + "/Account/Login";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Password", password);
        params.put("Username", username);
        params.put("Udid", udid);
        params.put("v", 2);
        try {
            String result = HttpClient.net(url, params, "POST");
            JSONObject js = new JSONObject(result);
            if (js.getString("Status").equals("true")) {
                token = js.getString("Token");
                JSONObject userInfo =js.getJSONObject("UserInfo");
                company=userInfo.getString("Company");
                displayName=userInfo.getString("DisplayName");
                email=userInfo.getString("Email");
                phone=userInfo.getString("Phone");
                name=userInfo.getString("Name");
                verify=userInfo.getString("Verify");
                // The cast throws if ApiKey is not a string; the catch then sets the generic error
                // after token and profile are already stored.
                Token.apiKey=(String) userInfo.get("ApiKey");
            } else {
                error = js.getString("Error");
            }
        } catch (Exception e) {
            error = "未知错误";
            e.printStackTrace();
        }
    }
}

/*
 * Checks a login token against VerifyToken and publishes the outcome through static fields shared
 * across the app. The instance holds nothing; constructing it performs the check. The
 * three-argument constructor runs on a new thread, sends the stored device id and reports to an
 * optional callback. The one-argument constructor blocks, sends an empty Udid and must run off the
 * main thread. When Status is "true", both copy UserInfo into the statics and record the token;
 * otherwise they store the server Error.
 */
package com.selrenix.car;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Token {
    /**
     * Cleared at the start of every check, so it stays empty after a successful one.
     */
    public static String error = "";
    public static String verifiedToken = "";
    public static String verify = "";
    /**
     * Also written by the login in UserInfo, so it holds whichever request finished last.
     */
    public static String apiKey;
    public static String Status = "";
    public static String displayName = "";
    public static String company  = "";
    private static String email   = "";
    private static String phone   = "";
    private static String name    = "";
    public static int level       = 0;

    public interface OnVerifyToken {
        void OnVerify(boolean VerifyResult, String Message);
    }

    public Token(String mtoken, final Context context, final OnVerifyToken verifyTokenListener) { //自动判断token是否有效
        final String token = mtoken;

        new Thread(new Runnable() {
            @Override
            public void run() {
                error = "";
                String url = Address.address + "/Account/VerifyToken";
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("Token", token);
                params.put("Udid", Udid.getUdid(context));

                try {
                    String result = HttpClient.net(url, params, "GET");
                    JSONObject js = new JSONObject(result);
                    Log.d("JSH", "run: " + "result received");
                    Status = js.getString("Status");
                    boolean verified = js.getString("Status").equals("true");
                    if (verified) {
                        // The token is recorded only on success, so a failed check leaves the
                        // previous verifiedToken in place.
                        Token.verifiedToken = token;
                        JSONObject userInfo = js.getJSONObject("UserInfo");
                        company = userInfo.getString("Company");
                        displayName = userInfo.getString("DisplayName");
                        email = userInfo.getString("Email");
                        phone = userInfo.getString("Phone");
                        name = userInfo.getString("Name");
                        verify=userInfo.getString("Verify");
                        // getInt throws if Level is missing or not numeric; the catch then reports
                        // false even though Status already holds "true".
                        level= userInfo.getInt("Level");
                        apiKey=userInfo.getString("ApiKey");
                    } else {
                        error = js.getString("Error");
                    }
                    if (verifyTokenListener != null) {
                        // The callback gets the token on success and the server Error on failure;
                        // it runs on this worker thread, not the UI thread.
                        verifyTokenListener.OnVerify(verified, verified ? token : js.getString("Error"));
                    }
                } catch (Exception e) {
                    if (verifyTokenListener != null) {
                        // On an exception only the callback hears of it; Status and error keep
                        // whatever this run had already set.
                        verifyTokenListener.OnVerify(false, e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same check done inline; the caller's thread waits for the reply.
     */
    public Token(String mtoken) { //耗时操作，禁止在主线程调用
        error = "";
        String url = Address.address + "/Account/VerifyToken";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Token", mtoken);
        // This variant sends an empty Udid instead of the stored one.
        params.put("Udid", "");
        try {
            String result = HttpClient.net(url, params, "GET");
            JSONObject js = new JSONObject(result);
            Status = js.getString("Status");
            if (js.getString("Status").equals("true")) {
                verifiedToken = mtoken;
                JSONObject userInfo = js.getJSONObject("UserInfo");
                company = userInfo.getString("Company");
                displayName = userInfo.getString("DisplayName");
                email = userInfo.getString("Email");
                phone = userInfo.getString("Phone");
                name = userInfo.getString("Name");
                verify=userInfo.getString("Verify");
                level= userInfo.getInt("Level");
                apiKey=userInfo.getString("ApiKey");
            } else {
                error = js.getString("Error");
            }
        } catch (Exception e) {
            // Any exception forces Status to "false" with a generic message, so callers can read
            // the outcome from the statics alone.
            Status = "false";
            error = "未知错误";
            e.printStackTrace();
        }
    }
}

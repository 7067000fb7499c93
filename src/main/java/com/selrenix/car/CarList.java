/*
 * Loads the models under one id from the GetModels service into a static name-to-Id map and an
 * ordered name list, in the same way BrandList loads brands. The constructor clears both first. A
 * failed request therefore leaves them empty, or, if parsing stops part-way through the array,
 * holding only the models read so far.
 */
package com.selrenix.car;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class CarList {
    public static final Map<String, String> carMap = new HashMap<String, String>();
    public static final List<String> carList = new ArrayList<String>();
    public static String Status = "";
    public static String Error = "";

    public CarList(String token, String id) {
        carList.clear();
        carMap.clear();
        String url = Address.address + "/Services/GetModels";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("id", id);
        try {
            String result = HttpClient.net(url, params, "GET");
            JSONObject resultObj = new JSONObject(result);
            Status = resultObj.getString("Status");
            if (resultObj.getString("Status").equals("true")) {
                JSONArray Models = resultObj.getJSONArray("Models");
                for (int i = 0; i < Models.length(); i++) {
                    JSONObject carJson = Models.getJSONObject(i);
                    // Duplicate model names collapse to their last Id in carMap, while carList
                    // keeps every occurrence.
                    carMap.put(carJson.getString("Name"), carJson.getString("Id"));
                    carList.add(carJson.getString("Name"));
                }
            } else {
                Error = resultObj.getString("Error");
            }
        } catch (Exception e) {
            Status = "false";
            Error = "未知错误";
            e.printStackTrace();
        }
    }

}

/*
 * Loads the brand catalogue from the GetBrands service into three static collections that callers
 * read after constructing it. The constructor empties them and sends the token. For a Status of
 * "true" it walks the Brands array, filling the name-to-Id map, the name list and the icon list;
 * otherwise it keeps the service's Error.
 */
package com.selrenix.car;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class BrandList {
    public static final Map<String, String> brandMap = new HashMap<String, String>();
    public static final List<String> brandList = new ArrayList<String>();
    /**
     * Kept parallel to brandList by index: entry i is the icon for brandList entry i.
     */
    public static final List<String> brandImageList = new ArrayList<String>();
    public static String Status = "";
    public static String Error = "";

    public BrandList(String token) {
        brandList.clear();
        brandMap.clear();
        brandImageList.clear();
        String url = Address.address + "/Services/GetBrands";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        try {
            Log.d("net", "BrandList: "+url);

            String result = HttpClient.net(url, params, "GET");
            JSONObject resultObj = new JSONObject(result);
            Status = resultObj.getString("Status");
            if (resultObj.getString("Status").equals("true")) {
                JSONArray brands = resultObj.getJSONArray("Brands");
                for (int i = 0; i < brands.length(); i++) {
                    JSONObject brandJson = brands.getJSONObject(i);
                    // A duplicate name keeps only the last Id in the map but appears twice in the
                    // list.
                    brandMap.put(brandJson.getString("Name"), brandJson.getString("Id"));
                    brandList.add(brandJson.getString("Name"));
                    brandImageList.add(brandJson.getString("Icon"));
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

/*
 * Requests the HD image URL for a path from GetVeicleHdImage and stores it in the static HDurl.
 * HDurl is the empty string whenever the Status is not "true" or the request fails.
 */
package com.selrenix.car;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class ImageDetailHD {
    public static String HDurl;
    public ImageDetailHD(String path, String token) {
        // Reset on every call, so a failed request cannot leave the previous URL in place.
        HDurl="";
        String urlPath = Address.address+"/Services/GetVeicleHdImage";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("path",path);
        try {
            String result = HttpClient.net(urlPath, params, "GET");
            JSONObject json=new JSONObject(result);
            if(json.getString("Status").equals("true")){
                HDurl=json.getString("Url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

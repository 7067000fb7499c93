/*
 * Requests the image names and URLs for a brand id from GetVeicleImageInfos synchronously and
 * stores them in the static imageMap. permission becomes "true" only when the server Status is
 * "true" and the entries parse without error. It becomes "false" on a server error or any failure.
 */
package com.selrenix.car;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class ImageDetail {
    public static final Map<String,String> imageMap=new HashMap<String, String>();
    public static String Status="";
    public static String Error="";
    public static String permission="";


    public ImageDetail(String brandId, String token) {
        // The map is emptied first, so it holds only this request's images.
        imageMap.clear();
        String urlPath = Address.address+"/Services/GetVeicleImageInfos";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("id",brandId);

        try {
            String result = HttpClient.net(urlPath, params, "GET");
            JSONObject json=new JSONObject(result);
            Status=json.getString("Status");
            if(json.getString("Status").equals("true")){
                JSONArray array=json.getJSONArray("ImageInfos");
                permission="true";
                for(int i=0;i<array.length();i++){
                    JSONObject object=array.getJSONObject(i);
                    // If two images share a Name, the later Url overwrites the earlier one.
                    imageMap.put(object.getString("Name"),object.getString("Url"));
                }
            }
            else {
                Error=json.getString("Error");
                permission="false";
            }

        } catch (Exception e) {
            // A parsing failure after permission was set to "true" still ends with "false" here.
            Status="false";
            Error="未知错误";
            permission="false";
            e.printStackTrace();
        }
    }

}

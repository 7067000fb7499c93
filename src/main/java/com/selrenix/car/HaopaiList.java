/*
 * Requests the standards for one plate id from GetPalteStandard synchronously in the constructor.
 * Each returned item becomes a Palte with Id, Name and ImageUrl, stored in the static paltes list
 * for the caller to read. Status and Error hold the outcome of the last request.
 */
package com.selrenix.car;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class HaopaiList {
    public static List<Palte> paltes;
    public static String Status="";
    public static String Error="";

    public HaopaiList(String token, String id) {

        // Each construction assigns a new list, so earlier results are discarded rather than
        // appended to.
        paltes=new ArrayList<Palte>();

        String urlPath = Address.address+"/Services/GetPalteStandard";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("id",id);
        try {
            String result = HttpClient.net(urlPath, params, "GET");
            Log.d("dddd", "HaopaiList: "+result);
            JSONObject json=new JSONObject(result);
            Status=json.getString("Status");
            if(json.getString("Status").equals("true")){
                JSONArray array=json.getJSONArray("Standard");
                for(int i=0;i<array.length();i++){
                    JSONObject object=array.getJSONObject(i);
                    Palte p =new Palte();
                    p.Id=object.getString("Id");
                    p.Name=object.getString("Name");
                    // The server's ImageUrl field is stored in Url.
                    p.Url=object.getString("ImageUrl");
                    paltes.add(p);
                }
            }
            else{
                Error=json.getString("Error");
            }

        } catch (Exception e) {
            Status="false";
            Error="未知错误";
            e.printStackTrace();
        }
    }


}

/*
 * Requests the plate list from GetPaltes synchronously in the constructor and fills the static
 * lists and maps that other screens read after construction. The server returns groups, each with
 * a Short and a Province, and each group holds cities. Every city becomes one entry, keyed by its
 * Palte and city joined with "-". Status and Error hold the outcome of the last construction.
 */
package com.selrenix.car;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Haopai {
    /**
     * Maps each entry key to its Id.
     */
    public static final Map<String,String> haopaiMap=new HashMap<String, String>();
    /**
     * Maps each entry key to the group label, formed as Short, "-" and Province.
     */
    public static final Map<String,String> haopaiSortMap=new HashMap<String, String>();
    /**
     * Maps each entry key to its group's Short.
     */
    public static final Map<String,String> haopaiShortMap=new HashMap<String, String>();
    /**
     * Entry keys in server order, so entries of one group are contiguous.
     */
    public  static final List<String> haopaiList=new ArrayList<String>();
    public static final List<String> shortList=new ArrayList<String>();
    public static final List<String> provinceList=new ArrayList<String>();
    public static String Status="";
    public static String Error="";

    public Haopai(String token) {

        // All collections are emptied first, so constructing again replaces the data instead of
        // appending to it.
        shortList.clear();
        provinceList.clear();
        haopaiList.clear();
        haopaiMap.clear();
        haopaiSortMap.clear();
        haopaiShortMap.clear();

        String urlPath = Address.address+"/Services/GetPaltes";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        try {
            String result = HttpClient.net(urlPath, params, "GET");
            JSONObject json=new JSONObject(result);
            Status=json.getString("Status");
            if(json.getString("Status").equals("true")){
                JSONArray array=json.getJSONArray("Paltes");
                for(int i=0;i<array.length();i++){
                    JSONObject object=array.getJSONObject(i);
                    shortList.add(object.getString("Short"));
                    provinceList.add(object.getString("Province"));
                    JSONArray citys=object.getJSONArray("Citys");
                    for(int j=0;j<citys.length();j++){
                        JSONObject o=citys.getJSONObject(j);
                        haopaiMap.put(o.getString("Palte")+"-"+o.getString("city"),o.getString("Id"));
                        haopaiShortMap.put(o.getString("Palte")+"-"+o.getString("city"),
                                object.getString("Short"));
                        haopaiSortMap.put(o.getString("Palte")+"-"+o.getString("city"),
                                object.getString("Short")+"-"+object.getString("Province"));
                        haopaiList.add(o.getString("Palte")+"-"+o.getString("city"));
                    }
                }
            }
            else{
                // Any Status other than "true" keeps the server's text in Status and copies its
                // Error.
                Error=json.getString("Error");
            }

        } catch (Exception e) {
            Status="false";
            Error="未知错误";
            e.printStackTrace();
        }
    }


}

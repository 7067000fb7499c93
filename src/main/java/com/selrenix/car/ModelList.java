package com.selrenix.car;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads vehicles either by id through GetVehicles (flag false) or by VIN through
 * GetVehicleInfoByVin (flag true). The list, Status and Error are static and shared, and each
 * construction clears the list first.
 */
class ModelList {
    public static final List<CarGen> modelList = new ArrayList<>();

    public static String Status = "";
    public static String Error = "";

    public ModelList(String priInfo,String token,boolean flag){
        modelList.clear();
        String url;
        Map<String, Object> params = new HashMap<String, Object>();
        if (!flag){
            url = Address.address + "/Services/GetVehicles";
            params.put("token", token);
            params.put("id", priInfo);
        }else{
            // Only the VIN is trimmed; an id is sent as given.
            priInfo = priInfo.trim();
            url = Address.address + "/Services/GetVehicleInfoByVin";
            params.put("token", token);
            params.put("vin", priInfo);
        }
        try {
            Log.d("TAG", "ModelList: Url :"+url);
            String result = HttpClient.net(url, params, "GET");
            JSONObject jSONObject = new JSONObject(result);
            // Error is set only when Status is not "true", so after a success it still holds the
            // previous error. If the request or JSON parsing throws, the list stays empty.
            ModelList.Status = jSONObject.getString("Status");
            if (jSONObject.getString("Status").equals("true")){
                JSONArray jSONArray = jSONObject.getJSONArray("Vehicles");
                for(int i = 0;i<jSONArray.length();i++){
                    JSONObject temp = jSONArray.getJSONObject(i);
                    CarGen carGen = new CarGen(temp.getString("Id"),temp.getString("Name"),temp.getString("CountryMark"),temp.getString("Manufacturer"),temp.getString("Type"));
                    this.modelList.add(carGen);
                }
            }else{
                ModelList.Error = jSONObject.getString("Error");
            }
        } catch (Exception e) {
            ModelList.Status = "false";
            ModelList.Error = "未知错误";
            e.printStackTrace();
        }
    }


    public class CarGen {
        private final String id;
        private final String name;
        private final String countryMark;
        private final String manufactuer;
        private final String type;
        public CarGen(String id,String name,String countryMark,String manufactuer,String type) {
           this.id = id;
           this.name = name;
           this.countryMark = countryMark;
           this.manufactuer = manufactuer;
           this.type = type;
        }
        public String getid() {
            return id;
        }

        public String getname() {
            return name;
        }

        public String getcountryMark() {
            return countryMark;
        }

        public String getmanufactuer() {
            return manufactuer;
        }

        public String gettype() {
            return type;
        }
    }
}

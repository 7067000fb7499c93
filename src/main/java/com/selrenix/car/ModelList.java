/*
 * Turns one blocking GET request into CarGen records. The constructor picks the endpoint from the
 * byVin flag, sends the token with the id or VIN, and parses the JSON reply. Callers then read the
 * static list, Status and Error it left behind.
 */
package com.selrenix.car;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads vehicles either by id through GetVehicles (byVin false) or by VIN through
 * GetVehicleInfoByVin (byVin true). The list, Status and Error are static and shared, and each
 * construction clears the list first.
 */
class ModelList {
    public static final List<CarGen> modelList = new ArrayList<>();

    /**
     * Status holds the reply's Status text, or "false" after any exception; Error is written only
     * on failure, so after a success it can still hold an earlier call's text.
     */
    public static String Status = "";
    public static String Error = "";

    public ModelList(String idOrVin,String token,boolean byVin){
        modelList.clear();
        String url;
        Map<String, Object> params = new HashMap<String, Object>();
        if (!byVin){
            url = Address.address + "/Services/GetVehicles";
            params.put("token", token);
            params.put("id", idOrVin);
        }else{
            // Only a VIN is trimmed, so spaces around it never reach the query.
            idOrVin = idOrVin.trim();
            url = Address.address + "/Services/GetVehicleInfoByVin";
            params.put("token", token);
            params.put("vin", idOrVin);
        }
        try {
            Log.d("TAG", "ModelList: Url :"+url);
            // The constructor waits for the reply text, so callers build it off the UI thread, as
            // ModelListActivity does.
            String result = HttpClient.net(url, params, "GET");
            JSONObject resultObj = new JSONObject(result);
            ModelList.Status = resultObj.getString("Status");
            // Only the exact text "true" counts as success. Each vehicle must carry all five
            // string fields, or getString throws and the catch reports an unknown error while
            // entries already added stay in the list.
            if (resultObj.getString("Status").equals("true")){
                JSONArray vehicles = resultObj.getJSONArray("Vehicles");
                for(int i = 0;i<vehicles.length();i++){
                    JSONObject vehicleJson = vehicles.getJSONObject(i);
                    CarGen carGen = new CarGen(vehicleJson.getString("Id"),vehicleJson.getString("Name"),vehicleJson.getString("CountryMark"),vehicleJson.getString("Manufacturer"),vehicleJson.getString("Type"));
                    this.modelList.add(carGen);
                }
            }else{
                ModelList.Error = resultObj.getString("Error");
            }
        } catch (Exception e) {
            ModelList.Status = "false";
            ModelList.Error = "未知错误";
            e.printStackTrace();
        }
    }


    /**
     * Immutable holder of one vehicle's five text fields, filled only by the constructor above.
     */
    public class CarGen {
        private final String id;
        private final String name;
        private final String countryMark;
        private final String manufacturer;
        private final String type;
        public CarGen(String id,String name,String countryMark,String manufacturer,String type) {
           this.id = id;
           this.name = name;
           this.countryMark = countryMark;
           this.manufacturer = manufacturer;
           this.type = type;
        }
        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCountryMark() {
            return countryMark;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public String getType() {
            return type;
        }
    }
}

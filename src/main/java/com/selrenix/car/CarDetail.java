/*
 * Fetches one vehicle's details from the GetVehicleDetails service and publishes them through
 * static fields. The constructor does the whole job synchronously: it sends token and id and
 * stores Status. It then either copies each Details entry into its field or stores the service's
 * Error. Callers such as CarDetailActivity build an instance only for this side effect and read
 * the statics afterwards, so each request's results replace the previous one's.
 */
package com.selrenix.car;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class CarDetail {
    public static String Manufacturer = "";
    public static String Brand = "";
    private static String Name;
    public static String Model = "";
     public static String Type = "";
    public static String countryMark = "";
    public static String salesStatus = "";
    public static String productionStatus;
    public static String productionTime = "";
    public static String enginePower = "";
    public static String number = "";
 public static String Level;
    private static String StopProductionTime = "";

    public static String EngineModel = "";
    public static String Status = "";
    public static String Error = "";


    /**
     * Fields are not cleared first, so after a failed request they still hold the previous
     * vehicle's values.
     */
    public CarDetail(String id, String token) {
        String url = Address.address + "/Services/GetVehicleDetails";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("id", id);
        try {
            String result = HttpClient.net(url, params, "GET");
            JSONObject resultObj = new JSONObject(result);
            Status = resultObj.getString("Status");
            if (resultObj.getString("Status").equals("true")) {
                JSONObject details = resultObj.getJSONObject("Details");
                // The copies run in sequence, so a key missing part-way through leaves the earlier
                // fields updated before the catch sets Status to false.
                productionTime = details.getString("ProductionTime");
                countryMark = details.getString("CountryMark");
                productionStatus = details.getString("ProductionStatus");
                salesStatus = details.getString("SalesStatus");
                enginePower = details.getString("EnginePower");
                number = details.getString("Number");
                EngineModel = details.getString("EngineModel");
                Level = details.getString("Level");
                StopProductionTime = details.getString("StopProductionTime");
                Type = details.getString("Type");
                Model = details.getString("Model");
                Manufacturer = details.getString("Manufacturer");
                Brand = details.getString("Brand");
                Name = details.getString("Name");
            } else {
                Error = resultObj.getString("Error");
            }
        } catch (Exception e) {
            // Any failure, whether network, an unparsable response or a missing key, is reported
            // as Status "false" with a fixed message, which the detail screen treats as a re-login
            // case.
            Status = "false";
            Error = "未知错误";
            e.printStackTrace();
        }
    }

}

/*
 * A thread that asks VerifyPermission whether the current token grants a permission id and reports
 * to a handler. run sends the id and the token from TokenManager. It parses the reply with
 * fastjson into PermissionResult. If Status is true it calls Verify with Permission; otherwise it
 * calls Error with the server message. Any exception yields Error with a generic message. Both
 * callbacks run on this worker thread, so UI work inside them must be posted to the main thread.
 */
package com.selrenix.car;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selrenix.car.Manager.TokenManager;
import com.selrenix.car.model.Navigation.PermissionResult;

import java.util.HashMap;
import java.util.Map;

public class VerifyPermissionThread extends Thread{
    private static String TAG = "IVerifyPermissionHandler";

    private IVerifyPermissionHandler iVerifyPermissionHandler;
    private String permissionId;
    private String udid;

    public VerifyPermissionThread(IVerifyPermissionHandler iVerifyPermissionHandler, String permissionId, String udid){
        this.iVerifyPermissionHandler = iVerifyPermissionHandler;
        this.permissionId = permissionId;
        this.udid = udid;
    }

    @Override
    public void run() {
            String url = Address.address + "/Services/VerifyPermission";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("id", this.permissionId);
            // The token comes from TokenManager when the thread runs, not when it is constructed.
            params.put("token", TokenManager.getManager().getToken());
            Log.d("Jsh", "run: "+"verifying permission "+ this.permissionId);
            try {
                String result = HttpClient.net(url, params, "GET");
                Log.d("jsh", "run: "+result);

                PermissionResult permissionResult = JSON.parseObject(result,PermissionResult.class);
                if (iVerifyPermissionHandler != null) {
                    if (permissionResult.Status) this.iVerifyPermissionHandler.Verify(permissionResult.Permission);
                    else this.iVerifyPermissionHandler.Error(permissionResult.Error);
                }
            } catch (Exception e) {
                // Network failures, unparsable replies and exceptions thrown inside the handler
                // all end up here as the same generic message.
                if (iVerifyPermissionHandler != null) this.iVerifyPermissionHandler.Error("未知错误");
                e.printStackTrace();
                Log.d("Jsh", "run: "+e.getMessage());
            }
    }
}

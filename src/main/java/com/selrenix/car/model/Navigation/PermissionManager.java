/*
 * Holds one shared permission map, keyed by permission Id and created on first use, and fills it
 * from the remote Permissions service on a background thread. The first getManager call that takes
 * a callback creates the instance and starts the fetch, and the callback later gets the map or an
 * error. Later calls reply at once with the map already held, which may still be empty if the
 * fetch has not finished. The getManager that takes a map replaces the map outright, and close
 * drops the instance so that the next call fetches again.
 */
package com.selrenix.car.model.Navigation;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selrenix.car.Address;
import com.selrenix.car.HttpClient;
import com.selrenix.car.Manager.TokenManager;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class PermissionManager {
    private static PermissionManager manager;
    /**
     * A TreeMap keeps the entries sorted by their Id strings, so "10" comes before "2".
     */
    private Map<String,Permission> permissions = new TreeMap<>();
    public static PermissionManager getManager(IOnPermissions callback) {
        Log.d("PermissionManager", "getManager: is nll :"+(manager==null));
        if (manager == null) {
            manager = new PermissionManager();
            manager.onPermission=callback;
            manager.init();
            return manager;
        } else {
            // Callbacks passed after the first call run at once on the caller's thread and are
            // never stored.
            if (callback != null) {
                callback.OnPermissions(manager.permissions);
            }
            return manager;
        }
    }

    private IOnPermissions onPermission;

    public static PermissionManager getManager(Map<String,Permission> permissions){
        if (manager == null) {
            manager = new PermissionManager();
        }
        manager.permissions=permissions;
        return manager;
    }

    private void init() {
        Thread thread = new Thread(() -> {
            String url = Address.address + "/Services/Permissions";
            Log.d("Permissions", "init: "+url);
            HashMap<String, Object> params = new HashMap<>();
            params.put("token", TokenManager.getManager().getToken());
            try {
                String str = HttpClient.net(url, params, "GET");
                Log.d("Jsh", "run: Str :" + str);
                Log.d("jsh", "run:===================== net get Permissions=============================");
                PermissionsResult result = JSON.parseObject(str, PermissionsResult.class);
                // When Status is false the map stays unchanged, but the callback still fires with
                // it.
                if (result.Status) {
                    for (Permission permission : result.Permissions) {
                        permissions.put(permission.Id + "", permission);
                    }
                }
                if (onPermission!=null){
                    onPermission.OnPermissions(permissions);
                }
            } catch (Exception e) {
                Log.d("Jsh", "run: e :  " + e.getMessage());
                // Network or parse failures, including a null result that throws here, go to
                // OnError on the background thread.
                if (onPermission!=null){
                    onPermission.OnError(e.getMessage());
                }
                e.printStackTrace();
            }
        });
        thread.start();

    }

    public interface IOnPermissions {
        void OnPermissions(Map<String,Permission> permissions);
        void OnError(String error);
    }
    public void close(){
        manager=null;
    }
}

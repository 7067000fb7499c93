/*
 * Shows each permission from PermissionManager as one list row giving its name and whether it is
 * granted, or shows a toast with the error instead. Both callbacks switch to the UI thread through
 * runOnUiThread before touching views, so they work whichever thread the manager calls them on.
 */
package com.selrenix.car;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.selrenix.car.model.Navigation.Permission;
import com.selrenix.car.model.Navigation.PermissionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PermissionActivity extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DnaApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_permission);
        // No adapter is set until OnPermissions runs, so the list stays empty while the manager is
        // working.
        PermissionManager.getManager(new PermissionManager.IOnPermissions() {
            @Override
            public void OnPermissions(final Map<String, Permission> permissions) {
                runOnUiThread(() -> {
                    List<String> rows = new ArrayList<String>();
                    for (Permission permission : permissions.values()) {
                        // A row reads as name：已授权 when Status is true and name：未授权 otherwise; rows
                        // follow the iteration order of the map the manager passes.
                        rows.add(permission.Name + "：" + (permission.Status ? "已授权" : "未授权"));
                    }
                    setListAdapter(new ArrayAdapter<String>(PermissionActivity.this, android.R.layout.simple_list_item_1, rows));
                });
            }

            @Override
            public void OnError(final String error) {
                // Appending "" turns a null error into the text "null" rather than handing null to
                // makeText.
                runOnUiThread(() -> Toast.makeText(PermissionActivity.this, error + "", Toast.LENGTH_LONG).show());
            }
        });
    }
}

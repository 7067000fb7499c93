/*
 * Parsed by PermissionManager; when Status is true, its Permissions fill the map.
 */
package com.selrenix.car.model.Navigation;

import java.util.List;

public class PermissionsResult {
    public boolean Status;
    public String Error;
    public List<Permission> Permissions;
}

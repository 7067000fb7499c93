/*
 * Reply carrying one Permission together with a status flag and an error text.
 */
package com.selrenix.car.model.Navigation;

public class PermissionResult {
    public boolean Status;
    public Permission Permission;
    public String Error;
}

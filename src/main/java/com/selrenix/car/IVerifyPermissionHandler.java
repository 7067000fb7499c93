/*
 * Callback with two outcomes: Verify receives a Permission, and Error receives a message string.
 */
package com.selrenix.car;

import com.selrenix.car.model.Navigation.Permission;

public interface IVerifyPermissionHandler {
    void Verify(Permission permission);
    void Error(String s);
}

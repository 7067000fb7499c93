/*
 * Reply with a status, a Code that stays -1 until set, a token, a user, a vip flag and Permission
 * roles.
 */
package com.selrenix.car.model;

import com.selrenix.car.model.Navigation.Permission;

import java.util.List;

public class VipModel {
    public boolean Status;
    public int Code=-1;
    public String Token;
    public UserInfo User;
    public boolean Vip;
    public List<Permission> Roles;
}

/*
 * Token-check reply with a status flag, a UserInfo and an error text.
 */
package com.selrenix.car.model;

public class TokenModel {
    public boolean Status;
    public UserInfo UserInfo;
    public String Error;
}

/*
 * Login reply with a status flag, a token string, a UserInfo and an error text.
 */
package com.selrenix.car.model;

public class LoginModel {
    public boolean status;
    public String token;
    public UserInfo userInfo;
    public String error;
}

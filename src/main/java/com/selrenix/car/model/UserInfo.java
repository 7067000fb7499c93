/*
 * User profile with contact details, company, display name, numeric Level and Verify, and an
 * ApiKey.
 */
package com.selrenix.car.model;

public class UserInfo {
    public String Email;
    public String Name;
    public String Phone;
    public String Company;
    public String DisplayName;
    public int Level;
    public int Verify;
    public String ApiKey;
}

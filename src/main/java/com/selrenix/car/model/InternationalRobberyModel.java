/*
 * Reply holding RobberyLink entries, a Url, a status, a numeric code and a vip flag.
 */
package com.selrenix.car.model;

import java.util.List;

public class InternationalRobberyModel {
    public List<RobberyLink> Links;
    public String Url;
    public boolean status;
    public int code;
    public boolean vip;
}

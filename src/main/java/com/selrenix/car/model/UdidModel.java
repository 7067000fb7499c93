/*
 * Reply with a status flag, an error text and a UDID string.
 */
package com.selrenix.car.model;

public class UdidModel {
    public String Error;
    public String UDID;
    public boolean Status;
}

/*
 * Reply with a status flag, an error text and a message text.
 */
package com.selrenix.car.model;

public class UpObdDataModel {
    public boolean Status;
    public String Error;
    public String Message;
}

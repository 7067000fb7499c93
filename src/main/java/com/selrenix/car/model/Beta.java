/*
 * Reply holder with an error text, a success flag and a message.
 */
package com.selrenix.car.model;

public class Beta {
    public String Error;
    public boolean Status;
    public String Message;
}

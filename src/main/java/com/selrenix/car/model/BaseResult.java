/*
 * Generic reply holder with a success flag, an error text and a message.
 */
package com.selrenix.car.model;

public class BaseResult {
    public boolean Status;
    public String Error;
    public String Message;
}

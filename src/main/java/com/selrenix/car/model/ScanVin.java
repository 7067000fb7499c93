/*
 * Reply with a status flag, an error text and a Code string.
 */
package com.selrenix.car.model;

public class ScanVin {
    public String Error;
    public String Code;
    public boolean Status;
}

/*
 * Reply holding a status flag and a single Url string.
 */
package com.selrenix.car.model.Navigation;

public class InvoiceDetail {
    public boolean Status;
    public String Url;
}

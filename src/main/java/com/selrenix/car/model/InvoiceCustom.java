/*
 * Status reply with an error text and a list of inner Custom entries, each an Id and a Name.
 */
package com.selrenix.car.model;

import java.util.List;

public class InvoiceCustom {
    public boolean Status;
    public List<Custom> Customs;
    public String Error;

    public class Custom {
        public int Id;
        public String Name;
    }
}

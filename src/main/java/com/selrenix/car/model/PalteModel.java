/*
 * Reply with a status flag, an error text and a list of Standard entries.
 */
package com.selrenix.car.model;

import java.util.List;

public class PalteModel {
    public boolean Status;
    public List<Standard> Standard;
    public String Error;
}

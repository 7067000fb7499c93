/*
 * Holds one notice record. The public field names must match the server's JSON keys for the parser
 * to fill them, and Serializable lets a record travel as an Intent extra.
 */
package com.selrenix.car.Adapter;

import java.io.Serializable;

/**
 * One notice of GetNotice's Results, filled by fastjson.
 */
public class NoticeInfo implements Serializable {
    public String SId;
    public int Batch;
    public String Date;
    public String Nature;
    public String Model;
    public String Brand;
    public String Product;
    public String FuelType;
    public String Manufacturers;
    public String Quality;
    public String Load;
    public String AxleCount;
    public String Size;
    public String ContainerSizes;
    public String Eco;
}

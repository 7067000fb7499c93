/*
 * Boot response with a list of BootImage entries, two flags and a tag.
 */
package com.selrenix.car.model;

import java.util.List;

public class BootModel {
    public List<BootImage> images;
    public boolean status;
    public String tag;
    public boolean boot;
}

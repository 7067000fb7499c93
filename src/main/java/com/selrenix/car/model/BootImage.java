/*
 * One boot image entry, made of an identifier and its url.
 */
package com.selrenix.car.model;

public class BootImage {
    public String id;
    public String url;
}

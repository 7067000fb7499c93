/*
 * One media item with an Id, a title, a url and a numeric mediaType.
 */
package com.selrenix.car.model;

public class SecurityMedia {
    public int Id;
    public String title;
    public String url;
    public int mediaType;
}

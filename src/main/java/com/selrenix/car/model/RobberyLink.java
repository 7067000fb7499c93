/*
 * One link entry with an id, title, type, position, url and country data.
 */
package com.selrenix.car.model;

public class RobberyLink {
    public int id;
    public String title;
    public int type;
    public int position;
    public String url;
    public int countryId;
    public String country;
}

/*
 * Update-check reply with status, error, Version, Url, message and two update flags.
 */
package com.selrenix.car.model;

public class CheckUpdateModel {
    public boolean Status;
    public String Error;
    public String Version;
    public String Url;
    public String message;
    public boolean stopCurrentVersion;
    public boolean update;
}

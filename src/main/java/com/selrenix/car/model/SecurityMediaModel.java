/*
 * Reply holding SecurityMedia items under obj, with a status and a message.
 */
package com.selrenix.car.model;

import java.util.List;

public class SecurityMediaModel {
    public List<SecurityMedia> obj;
    public boolean status;
    public String message;
}

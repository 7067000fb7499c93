/*
 * Permission entry with id, name, icon and flags, whose comparator orders two entries by their Id
 * strings; a null Id on either side throws.
 */
package com.selrenix.car.model.Navigation;

import java.util.Comparator;

public class Permission implements Comparator<Permission> {
    public String Id;
    public String Name;
    public String Icon;
    public boolean Show;
    public boolean Status;

    @Override
    public int compare(Permission o1, Permission o2) {

        return o1.Id.compareTo(o2.Id);
    }
}

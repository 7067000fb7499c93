/*
 * Button results DialogHandler sends back; arg1 carries the ordinal, so constant order matters.
 */
package com.selrenix.car.utils;

public enum DialogResultType {
    Yes,
    No,
    Ok,
    Cancel
}

/*
 * Selects which buttons DialogHandler shows; Toast shows a short toast instead.
 */
package com.selrenix.car.utils;

public enum DialogButtonType
{
    YesNo,
    Yes,
    Ok,
    OkCancel,
    Toast
}

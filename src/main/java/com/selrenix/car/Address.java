/*
 * Holds the base service address that the request classes put in front of their service paths.
 */
package com.selrenix.car;

public class Address{

    public static String address="https://vin.example";

}

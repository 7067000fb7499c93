package com.selrenix.car;

/**
 * The VIN query as started from the OBD/printer terminal entry; the "apiKey" extra is not read.
 */
public class OBDActivity extends VinActivity {
}

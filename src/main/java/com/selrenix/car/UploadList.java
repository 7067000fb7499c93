/*
 * Static upload state: file names in list order, plus a {brand, model, path} array for each name.
 */
package com.selrenix.car;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UploadList {
    public static List<String> uploadList = new ArrayList<String>();
    public static Map<String, String[]> uploadDetail = new HashMap<String, String[]>();
}

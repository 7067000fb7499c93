package com.selrenix.car;

/**
 * 号牌标准，由 HaopaiList 填充。
 */
public class Palte {
    public String Id;
    public String Name;
    public String Url;
}

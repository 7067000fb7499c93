/*
 * Reply holding a list of NoticeInfo results with a status and an error.
 */
package com.selrenix.car.model;

import com.selrenix.car.Adapter.NoticeInfo;

import java.util.List;

public class NoticeModel {
    public List<NoticeInfo> Results;
    public boolean Status;
    public String Error;
}

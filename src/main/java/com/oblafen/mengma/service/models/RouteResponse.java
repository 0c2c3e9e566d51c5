package com.oblafen.mengma.service.models;

/**
 * Both values are strings: use_time in minutes, path_length in kilometres.
 */
public class RouteResponse extends GeneralResponse {
    public RouteItem data;

    public static class RouteItem {
        public String use_time;      // int(11) 否 预计路线时(分钟) 传入 计算传入/终点
        public String path_length;   // int(11) 否 预计路线(公⾥里) 传入 计算传入/终点
    }
}

package com.oblafen.mengma.service.models;

import java.util.List;

/**
 * A list of IM groups; group_id stays a string even though the server column is an int.
 */
public class ImGroupResponse extends GeneralResponse {
    public List<ImGroup> data;

    public static class ImGroup {
        public String group_id;   // int(11) 是 ⾃自增id
        public String group_name; // varchar(100) 否 融融云组名
        public String group_date; // varchar(100) 否 varchar(100)
        public String group_location; // varchar(100) 否 varchar(100)
    }

}

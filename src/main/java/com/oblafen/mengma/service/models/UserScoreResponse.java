/*
 * Response that holds a list of UserScore entries, each with a type, a reason, a points value and
 * a time.
 */
package com.oblafen.mengma.service.models;

import java.util.ArrayList;
import java.util.List;

public class UserScoreResponse extends GeneralResponse {
    /**
     * Starts as an empty list, so a newly built response never has a null data.
     */
    public List<UserScore> data = new ArrayList<>();

    public static class UserScore{
        public String type;   // 0 为签收给的积分
        public String reason;
        public String jf;
        public String time;
    }
}

/*
 * Reply listing the users of an IM group: data holds one entry per user with id, name and avatar,
 * all kept as text.
 */
package com.oblafen.mengma.service.models;

import java.util.List;

public class ImGroupUserResponse extends GeneralResponse {
    /**
     * Stays null unless the reply fills it; Tool.isEffective(Collection) treats null and empty
     * alike.
     */
    public List<DataEntity> data;

    public ImGroupUserResponse() {
        super();
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        public String userId;
        public String userName;
        public String userAvatar;

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserAvatar() {
            return userAvatar;
        }
    }
}

/*
 * Registration reply: connect_id as text and the new user, whose only field here is its id.
 */
package com.oblafen.mengma.service.models;

public class RegisterResponse extends GeneralResponse {
    public String connect_id;
    public User user;

    public RegisterResponse() {
        super();
    }

    public User getUser() {
        return user;
    }

    public static class User {
        public String id;

        public String getId() {
            return id;
        }
    }
}

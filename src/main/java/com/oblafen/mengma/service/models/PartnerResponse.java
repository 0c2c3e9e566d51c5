/*
 * Reply carrying userPartner, a list of id and name pairs, beside the shared code and msg.
 */
package com.oblafen.mengma.service.models;

import java.util.List;

public class PartnerResponse extends GeneralResponse {
    /**
     * Stays null unless filled; Tool.isEffective(Collection) covers both null and empty.
     */
    public List<UserPartnerEntity> userPartner;

    public PartnerResponse() {
        super();
    }

    public List<UserPartnerEntity> getUserPartner() {
        return userPartner;
    }

    public static class UserPartnerEntity {
        public String id;
        public String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}

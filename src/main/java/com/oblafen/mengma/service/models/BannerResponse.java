/*
 * Reply model with a data block holding a has_new_msg int and a list of banner entries, each
 * pairing a rotation_image with a rotation_url. The getters return the public fields unchanged,
 * with the list itself rather than a copy.
 */
package com.oblafen.mengma.service.models;

import java.util.List;

public class BannerResponse extends GeneralResponse {
    public DataEntity data;

    public BannerResponse() {
        super();
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        public int has_new_msg;
        public List<BannerEntity> banner;

        public int getHas_new_msg() {
            return has_new_msg;
        }

        public List<BannerEntity> getBanner() {
            return banner;
        }

        public static class BannerEntity {
            public String rotation_url;
            public String rotation_image;

            public String getRotation_url() {
                return rotation_url;
            }

            public String getRotation_image() {
                return rotation_image;
            }
        }
    }
}

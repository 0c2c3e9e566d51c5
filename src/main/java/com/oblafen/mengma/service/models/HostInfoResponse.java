/*
 * Models the shipper-info reply: host holds the profile as a flat set of text fields, and each
 * getter returns its public field unchanged, with no parsing, trimming or defaults applied.
 */
package com.oblafen.mengma.service.models;

/**
 * Reply of user.shipperInfo: the shipper's profile under "host". getName() is the company name.
 */
public class HostInfoResponse extends GeneralResponse {
    /**
     * Left null by the constructor, so it stays null until a reply fills it; check it before
     * calling any Host getter.
     */
    public Host host;

    public HostInfoResponse() {
        super();
    }

    public Host getHost() {
        return host;
    }

    /**
     * Every value, including point and verify, is kept as text; Tool.parseInt or Tool.parseDouble
     * turn such text into numbers and give 0 for null or malformed values. Pictures are likewise
     * plain strings, passed on exactly as received.
     */
    public static class Host {
        public String account;
        public String mobile;
        public String user_name;
        public String company_name;
        public String certificate;
        public String city;
        public String city_name;
        public String district;
        public String district_name;
        public String address;
        public String certificate_pic;
        public String company_licence_pic;
        public String head_pic;
        public String point;
        public String verify;
        public String verify_reason;

        public String getAccount() {
            return account;
        }

        public String getMobile() {
            return mobile;
        }

        public String getUserName() {
            return user_name;
        }

        public String getName() {
            return company_name;
        }

        public String getCertificate() {
            return certificate;
        }

        public String getCity() {
            return city;
        }

        public String getCityName() {
            return city_name;
        }

        public String getDistrict() {
            return district;
        }

        public String getDistrictName() {
            return district_name;
        }

        public String getAddress() {
            return address;
        }

        public String getCertificatePic() {
            return certificate_pic;
        }

        public String getCompanyLicencePic() {
            return company_licence_pic;
        }

        public String getHeadPic() {
            return head_pic;
        }

        public String getPoint() {
            return point;
        }

        /**
         * verify and verify_reason are returned as raw text; no status values are interpreted
         * anywhere in this class.
         */
        public String getVerify() {
            return verify;
        }

        public String getVerifyReason() {
            return verify_reason;
        }
    }
}

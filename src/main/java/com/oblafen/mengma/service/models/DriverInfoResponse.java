/*
 * Maps the driver profile reply field by field into Driver. DriverInfoTabFragment keeps the whole
 * Driver, resends its name, certificate, car and goods fields with updateDriverInfo, and builds
 * the bank page from the card fields. Every scalar is a String, including point and verify.
 */
package com.oblafen.mengma.service.models;

import java.util.List;

/**
 * Reply of user.driverInfo: the driver's profile under "driver".
 */
public class DriverInfoResponse extends GeneralResponse {
    public Driver driver;

    public DriverInfoResponse() {
        super();
    }

    public Driver getDriver() {
        return driver;
    }

    public static class Driver {
        public String mobile;
        public String account;
        public String name;
        public String certificate;
        public String car_id;
        public String car_type;
        /**
         * saveBank resends car_type, car_length and car_load; the matching _value fields are not
         * used there.
         */
        public String car_type_value;
        public String car_length;
        public String car_length_value;
        public String car_load;
        public String car_load_value;
        /**
         * These five card fields become the BankInfo the bank page starts from, passed in the
         * order id, bank, open bank, number, owner.
         */
        public String card_bank_id;
        public String card_bank;
        public String card_open_bank;
        public String card_number;
        public String card_owner;
        public String driver_pic;
        public String car_head_pic;
        public String head_pic;
        public String point;
        public String verify;
        public String verify_reason;
        /**
         * saveBank sends only the key of each entry, joined by commas.
         */
        public List<SimpleKeyValue> van_goods;

        public String getMobile() {
            return mobile;
        }

        public String getAccount() {
            return account;
        }

        public String getName() {
            return name;
        }

        public String getCertificate() {
            return certificate;
        }

        public String getCarId() {
            return car_id;
        }

        public String getCarType() {
            return car_type;
        }

        public String getCarTypeValue() {
            return car_type_value;
        }

        public String getCarLength() {
            return car_length;
        }

        public String getCarLengthValue() {
            return car_length_value;
        }

        public String getCarLoad() {
            return car_load;
        }

        public String getCarLoadValue() {
            return car_load_value;
        }

        public String getCardBankId() {
            return card_bank_id;
        }

        public String getCardBank() {
            return card_bank;
        }

        public String getCardOpenBank() {
            return card_open_bank;
        }

        public String getCardNumber() {
            return card_number;
        }

        public String getCardOwner() {
            return card_owner;
        }

        public String getDriverPic() {
            return driver_pic;
        }

        public String getCarHeadPic() {
            return car_head_pic;
        }

        public String getHeadPic() {
            return head_pic;
        }

        public String getPoint() {
            return point;
        }

        public String getVerify() {
            return verify;
        }

        public String getVerifyReason() {
            return verify_reason;
        }

        /**
         * Returns the list itself, not a copy, so changes made through it show in this Driver.
         */
        public List<SimpleKeyValue> getVanGoods() {
            return van_goods;
        }
    }
}

/*
 * Holds one goods or batch entry as read from and written to JSON: almost every value is text in a
 * public field named after its key, with getters and a few setters over them. Numbers such as
 * goods_price, goods_weight and path_length arrive as strings, so callers convert them, for
 * example with Tool.parseDouble, which yields 0 for null or bad text. The entry nests a list of
 * OrderInfo, each with an optional DriverLocation; all three types are Serializable, so a whole
 * entry, orders included, can go through Java serialization.
 */
package com.oblafen.mengma.service.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * A goods/batch row; base of BatchItem and OrderItem. BatchItem redeclares load_fee_desc,
 * driver_report, loss_remark and loss_threshold as its own public fields, so those four are kept
 * here in private fields bound to their JSON keys through the accessors, which Jackson prefers
 * over the subclass fields.
 */
public class TransportItem implements Serializable {
    /**
     * id and batch_id are kept apart and neither is derived from the other in this class.
     */
    public String id;
    public String batch_id;
    public String start_date;
    public String expired_date;
    /**
     * Start-side location fields; from_province and from_city have setters so callers can
     * overwrite them after parsing, while the name and address fields are read-only here.
     */
    public String from_province;
    public String from_city;
    public String from_city_name;
    public String from_district_name;
    public String from_address;
    /**
     * Destination-side counterpart of the from_ group, with the same setters on province and city
     * only.
     */
    public String to_province;
    public String to_city;
    public String to_city_name;
    public String to_district_name;
    public String to_address;
    public String from_user_id;
    public String to_user_id;
    public String goods_type_name;
    /**
     * Price, weight and count fields are text: Tool.parseDouble turns "12.5" into 12.5 and an
     * empty value into 0, so check with Tool.isEffective first when a missing value must differ
     * from zero.
     */
    public String goods_price;
    public String goods_single_price;
    public String goods_unit_name;
    public String goods_weight;
    public String surplus_weight;
    public String batch_order_count;
    public String path_length;
    public String use_time;
    public String prepayment_type_name;
    public String car_type_value;
    public String car_length_value;
    public String car_load_value;
    public String vehicle_condition_value;
    public String company_name;
    public String mobile;
    public String remark;
    /**
     * has_group is a string, not a boolean; group_id and group_name are passed on as given.
     */
    public String has_group;
    public String group_id;
    public String group_name;
    /**
     * Left null unless the JSON supplies it; Tool.isEffective(Collection) treats null and an empty
     * list alike.
     */
    public List<OrderInfo> order_info;
    /**
     * Backing fields for the four properties whose JSON keys are set on the accessors below;
     * renaming these fields does not change the keys.
     */
    private String lossThreshold;
    private String lossRemark;
    private String loadFeeDesc;
    private String driverReport;

    /**
     * No-argument constructor lets the JSON reader create an instance and then fill its fields.
     */
    public TransportItem() {
    }

    public String getId() {
        return id;
    }

    public String getBatchId() {
        return batch_id;
    }

    public String getStartDate() {
        return start_date;
    }

    /**
     * One of the few setters: start_date can be replaced after the entry is built, with no format
     * check.
     */
    public void setStartDate(String startDate) {
        this.start_date = startDate;
    }

    public String getExpiredDate() {
        return expired_date;
    }

    public String getFromProvince() {
        return from_province;
    }

    public void setFromProvince(String fromProvince) {
        this.from_province = fromProvince;
    }

    public String getFromCity() {
        return from_city;
    }

    public void setFromCity(String fromCity) {
        this.from_city = fromCity;
    }

    public String getFromCityName() {
        return from_city_name;
    }

    public String getFromDistrictName() {
        return from_district_name;
    }

    public String getFromAddress() {
        return from_address;
    }

    public String getToProvince() {
        return to_province;
    }

    public void setToProvince(String toProvince) {
        this.to_province = toProvince;
    }

    public String getToCity() {
        return to_city;
    }

    public void setToCity(String toCity) {
        this.to_city = toCity;
    }

    public String getToCityName() {
        return to_city_name;
    }

    public String getToDistrictName() {
        return to_district_name;
    }

    public String getToAddress() {
        return to_address;
    }

    public String getFromUserId() {
        return from_user_id;
    }

    public String getToUserId() {
        return to_user_id;
    }

    public String getGoodsTypeName() {
        return goods_type_name;
    }

    public String getGoodsPrice() {
        return goods_price;
    }

    /**
     * Overwrites goods_price with the text as given; it is neither parsed nor validated here.
     */
    public void setGoodsPrice(String goodsPrice) {
        this.goods_price = goodsPrice;
    }

    public String getGoodsSinglePrice() {
        return goods_single_price;
    }

    public String getGoodsUnitName() {
        return goods_unit_name;
    }

    public String getGoodsWeight() {
        return goods_weight;
    }

    public String getSurplusWeight() {
        return surplus_weight;
    }

    public String getBatchOrderCount() {
        return batch_order_count;
    }

    public String getPathLength() {
        return path_length;
    }

    public String getUseTime() {
        return use_time;
    }

    public String getPrepaymentTypeName() {
        return prepayment_type_name;
    }

    public String getCarTypeValue() {
        return car_type_value;
    }

    public String getCarLengthValue() {
        return car_length_value;
    }

    public String getCarLoadValue() {
        return car_load_value;
    }

    public String getVehicleConditionValue() {
        return vehicle_condition_value;
    }

    public String getCompanyName() {
        return company_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRemark() {
        return remark;
    }

    public String getHasGroup() {
        return has_group;
    }

    public String getGroupId() {
        return group_id;
    }

    public String getGroupName() {
        return group_name;
    }

    public List<OrderInfo> getOrderInfo() {
        return order_info;
    }

    /**
     * Getter and setter both name loss_threshold, so reading and writing JSON use the same key.
     */
    @JsonProperty("loss_threshold")
    public String getLossThreshold() {
        return lossThreshold;
    }

    @JsonProperty("loss_threshold")
    public void setLossThreshold(String lossThreshold) {
        this.lossThreshold = lossThreshold;
    }

    /**
     * Same pairing for loss_remark: both accessors carry the key.
     */
    @JsonProperty("loss_remark")
    public String getLossRemark() {
        return lossRemark;
    }

    @JsonProperty("loss_remark")
    public void setLossRemark(String lossRemark) {
        this.lossRemark = lossRemark;
    }

    /**
     * Same pairing for load_fee_desc: both accessors carry the key.
     */
    @JsonProperty("load_fee_desc")
    public String getLoadFeeDesc() {
        return loadFeeDesc;
    }

    @JsonProperty("load_fee_desc")
    public void setLoadFeeDesc(String loadFeeDesc) {
        this.loadFeeDesc = loadFeeDesc;
    }

    /**
     * Same pairing for driver_report: both accessors carry the key.
     */
    @JsonProperty("driver_report")
    public String getDriverReport() {
        return driverReport;
    }

    @JsonProperty("driver_report")
    public void setDriverReport(String driverReport) {
        this.driverReport = driverReport;
    }

    /**
     * One order under the entry; it must be Serializable because it sits in order_info, otherwise
     * serializing an entry that has orders would throw NotSerializableException.
     */
    public static class OrderInfo implements Serializable {
        public String order_name;
        public String order_status;
        public String order_weight;
        public String goods_unit_name;
        public String driver_name;
        public String driver_mobile;
        public String driver_avatar;
        public String plate_no;
        /**
         * Goods counts and picture fields are text; the two can_report values are strings, not
         * booleans.
         */
        public String load_goods_num;
        public String unload_goods_num;
        public String load_goods_pic;
        public String unload_goods_pic;
        public String can_report_load_data;
        public String can_report_unload_data;
        /**
         * Left null unless supplied, so check the result of getDriverLocation before reading
         * coordinates.
         */
        public DriverLocation driver_location;

        public String getOrderName() {
            return order_name;
        }

        public String getOrderStatus() {
            return order_status;
        }

        public String getOrderWeight() {
            return order_weight;
        }

        public String getGoodsUnitName() {
            return goods_unit_name;
        }

        public String getDriverName() {
            return driver_name;
        }

        public String getDriverMobile() {
            return driver_mobile;
        }

        public String getDriverAvatar() {
            return driver_avatar;
        }

        public String getPlateNo() {
            return plate_no;
        }

        public String getLoadGoodsNum() {
            return load_goods_num;
        }

        public String getUnloadGoodsNum() {
            return unload_goods_num;
        }

        public String getLoadGoodsPic() {
            return load_goods_pic;
        }

        public String getUnloadGoodsPic() {
            return unload_goods_pic;
        }

        public String getCanReportLoadData() {
            return can_report_load_data;
        }

        public String getCanReportUnloadData() {
            return can_report_unload_data;
        }

        public DriverLocation getDriverLocation() {
            return driver_location;
        }
    }

    /**
     * Coordinates and time are text; Tool.parseDouble gives 0 for an empty or malformed latitude
     * or longitude, so check them with Tool.isEffective to tell a missing position from zero.
     */
    public static class DriverLocation implements Serializable {
        public String latitude;
        public String longitude;
        public String time;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getTime() {
            return time;
        }
    }
}

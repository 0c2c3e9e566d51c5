/*
 * Holds the goods fields of a shipment, either left empty or filled from a BatchItem. The
 * constructor copies the item's weight, price, unit name and id, then turns each of the item's
 * batches into a Batch. Each Batch pairs its own weight with the item's total weight as its limit.
 * It also carries start and expiry times, which setInitDate sets to 07:00 on the following day and
 * stores as "yyyy-MM-dd HH:mm" strings.
 */
package com.oblafen.mengma.host.models;

import com.oblafen.mengma.service.models.BatchItem;
import com.oblafen.mengma.utils.Tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class GoodsInfo {
    public String goods_pic ;// 货物照片ID
    public String from_city_name ;
    public String from_address; // 详细地址
    public String to_district_name ;
    public String goods_type ;
    public String car_length;
    public String car_type ; // 车型
    public String car_load ; // 车容量
    public double goods_weight; // 物品重量
    public String goods_unit;// 重量单位ID
    public String goods_unit_name ;
    public String goodsId ; // 物品ID
    public String goods_single_price;// 物品单价
    public String driver_report; // 驾驶证据要求
    public String prepayment_type; // 预付款
    public String vehicle_condition ; // 行车状况
    public String load_contact; // 装货联系人 电话
    public String remark; // 货物备注
    public String unload_contact; // 卸货联系人 电话
    public int from_user_id; // 发单代理加盟商UID
    public int to_user_id ; // 接单代理加盟商UID
    public String partner_id; // 指定运输代理ID
    public String use_time ;  // 装货时间
    public String loss_remark ;  // 货损说明
    public String loss_threshold ;  // 预定义的货损区间ID
    public String goods_price ;
    /**
     * Starts as an empty list, so the BatchItem constructor can append without a null check.
     */
    public List<Batch> batchList = new ArrayList<Batch>();
    public String goods_type_name ;
    public int to_city ;
    public int from_province;
    public int to_district ;
    public int to_province ;
    public int from_city;
    public int from_district ;
    public String from_district_name ;
    public String to_city_name;
    public String to_address ;
    public String path_length;// 预计行车路线
    public String load_fee_desc ;// 装货费预估说明

    public GoodsInfo(){

    }

    public GoodsInfo(BatchItem item) {
        // Set before the loop because each batch receives this total as its goods_weight_limit.
        this.goods_weight = Tool.parseDouble(item.getGoodsWeight(), 0);
        this.goods_price  = item.getGoodsPrice() ;
        this.goods_unit_name  = item.getGoodsUnitName() ;
        this.goodsId  = item.getId() ;
        // An item with no batch entries leaves batchList empty; a null batch list makes the loop
        // throw NullPointerException.
        for (BatchItem.BatchInfo it: item.batch) {
            Batch batch = new Batch(this.goods_weight, item.getGoodsUnitName());
            batch.goods_weight= Tool.parseDouble(it.goods_weight, 0) ;
            // The date strings are copied as received; the startDate and expiredDate Calendars
            // keep the time of construction and are not updated from them.
            batch.start_date = it.start_date ;
            batch.expired_date = it.expired_date ;
            batch.batch_id = it.batch_id ;
            this.batchList.add(batch) ;
        }
    }

    public static class Batch {
        /**
         * Starts at the current time, in the default time zone with the China locale; the date
         * strings stay null until setInitDate or a caller sets them.
         */
        public Calendar startDate = GregorianCalendar.getInstance(Locale.CHINA) ;
        public double goods_weight_limit ;
        public String units ;
        public Calendar expiredDate = GregorianCalendar.getInstance(Locale.CHINA) ;
        public String start_date ;
        public String expired_date;
        public String batch_id;
        public double goods_weight;

        public Batch(double goods_weight_limit, String units) {
            this.goods_weight_limit = goods_weight_limit ;
            this.units = units ;
        }

        public Batch(double goods_weight_limit, String units, String batchId) {
            this.goods_weight_limit = goods_weight_limit ;
            this.units = units ;
            this.batch_id = batchId ;
        }

        /**
         * Works relative to the current calendar values, so a second call moves both times another
         * day ahead. Example: created at 22:15, both become 07:00 on the next day. Milliseconds
         * are not cleared, but the string format hides them.
         */
        public void setInitDate() {
            this.startDate.add(Calendar.DAY_OF_MONTH, 1);
            this.startDate.set(Calendar.HOUR_OF_DAY, 7);
            this.startDate.set(Calendar.MINUTE, 0);
            this.startDate.set(Calendar.SECOND,0);
            this.expiredDate.add(Calendar.DAY_OF_MONTH, 1);
            this.expiredDate.set(Calendar.HOUR_OF_DAY, 7);
            this.expiredDate.set(Calendar.MINUTE, 0);
            this.expiredDate.set(Calendar.SECOND, 0);
            this.start_date = this.getStartDateStr();
            this.expired_date= getExpiredDateStr();
        }

        /**
         * Copies the given instant into both calendars and leaves cal unchanged, so repeated calls
         * with the same cal give the same result. Calendar.add rolls month and year over, so the
         * last day of a month leads to the first of the next.
         */
        public void setInitDate(Calendar cal) {
            this.startDate.setTime(cal.getTime());
            this.startDate.add(Calendar.DAY_OF_MONTH, 1);
            this.expiredDate.setTime(cal.getTime());
            this.expiredDate.add(Calendar.DAY_OF_MONTH, 1);
            this.startDate.set(Calendar.HOUR_OF_DAY, 7);
            this.startDate.set(Calendar.MINUTE, 0);
            this.startDate.set(Calendar.SECOND, 0);
            this.expiredDate.set(Calendar.HOUR_OF_DAY, 7);
            this.expiredDate.set(Calendar.MINUTE, 0);
            this.expiredDate.set(Calendar.SECOND, 0);
            this.start_date = this.getStartDateStr();
            this.expired_date = getExpiredDateStr();
        }

        /**
         * 出货日期
         */
        public String getStartDateStr() {
            // A new formatter on each call means no formatter state is shared between calls; HH is
            // the 24-hour clock, so the default reads 07:00.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                    Locale.CHINA);
            return sdf.format(this.startDate.getTime());
        }

        /**
         * 截止日期
         */
        public String getExpiredDateStr() {
            // Same format as the start time, so both strings compare in the same layout.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                    Locale.CHINA);
            return sdf.format(this.expiredDate.getTime());
        }
    }
}

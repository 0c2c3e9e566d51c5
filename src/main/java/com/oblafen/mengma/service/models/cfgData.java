/*
 * Holds the app's configuration lists (vehicle types, lengths, goods, loads, vehicle conditions,
 * prepayment types, banks) and the regions, each list made of SimpleKeyValue or RegionSite
 * entries. A cfgTimeStamp records one update stamp for each category. ConfigService sends these
 * stamps to ask for newer data, and it decides from the stamps that come back whether to save the
 * result. The two clone methods fill one instance from another: regions in one method, every other
 * list in the second.
 */
package com.oblafen.mengma.service.models;

import java.util.ArrayList;
import java.util.List;

public class cfgData {
    public List<SimpleKeyValue> van_type;      // 车型
    public List<SimpleKeyValue> van_length;    // 货车长度
    public List<SimpleKeyValue> van_good;      // 货物型号
    public List<SimpleKeyValue> van_load;      // 车身型号
    public List<SimpleKeyValue> vehicle_condition;
    public List<SimpleKeyValue> prepayment_type;
    public List<SimpleKeyValue> bank_list;
    public List<RegionSite> regions;   //  是 地址对应地址区域 (映射) 0 为没有上一集  json
    public cfgTimeStamp config_updated;    // 配置更新最后时刻
    public cfgData() {
    }

    /**
     * Copies the regions into a new list whose RegionSite elements are shared with item, and takes
     * item's config_updated by reference rather than as a copy. If item.regions is null, the
     * ArrayList constructor throws a NullPointerException.
     */
    public void cloneRegins(cfgData item) {
        this.regions = new ArrayList<>(item.regions);
        this.config_updated = item.config_updated;
    }

    /**
     * Builds a new list for each of the seven non-region categories, with elements shared with
     * item, and leaves regions untouched. If any of those source lists is null, it throws a
     * NullPointerException. Like cloneRegins, it also takes item's config_updated, so after both
     * calls the stamps come from whichever method ran last.
     */
    public void cloneOthers(cfgData item) {
        this.van_type = new ArrayList<>(item.van_type);
        this.van_length = new ArrayList<>(item.van_length);
        this.van_good = new ArrayList<>(item.van_good);
        this.van_load = new ArrayList<>(item.van_load);
        this.vehicle_condition = new ArrayList<>(item.vehicle_condition);
        this.prepayment_type = new ArrayList<>(item.prepayment_type);
        this.bank_list = new ArrayList<>(item.bank_list);
        this.config_updated = item.config_updated;
    }

    /**
     * One int per category; 0 is the default when no stamp has been set.
     */
    public static class cfgTimeStamp {
        public int van_type = 0;      // 车型
        public int van_length = 0;    // 货车长度
        public int van_good = 0;      // 货物型号
        public int van_load = 0;
        public int vehicle_condition = 0;
        public int prepayment_type = 0;
        public int regions = 0;
        public int bank_list = 0;
        /**
         * Aggregate stamp. fetchAllConfig fills it from the eight per-category stamps and sends it
         * back as updated_at on the next refresh.
         */
        public int all_list = 0;

        public cfgTimeStamp() {
        }

        /**
         * Package-private copy constructor that copies all nine stamps field by field.
         */
        cfgTimeStamp(cfgTimeStamp info) {
            this.van_type = info.van_type; //车型
            this.van_length = info.van_length;
            this.van_good = info.van_good;
            this.van_load = info.van_load;
            this.vehicle_condition = info.vehicle_condition;
            this.prepayment_type = info.prepayment_type;
            this.bank_list = info.bank_list;
            this.regions = info.regions;
            this.all_list = info.all_list;
        }
    }
}

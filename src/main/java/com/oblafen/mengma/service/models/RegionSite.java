/*
 * Models one node of a region tree: region_id and region_name identify it and son_region nests
 * children of the same type. It extends PinyinSortInfo so regions can be sorted and searched by
 * the pinyin of their name, while the pinyin helper properties stay out of JSON.
 */
package com.oblafen.mengma.service.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.oblafen.mengma.common.view.PinyinSortInfo;

import java.util.List;

/**
 * One region of the config tree (city, with its districts in son_region).
 */
@JsonIgnoreProperties({"namePinyinUnits", "sortKey", "matchKeywords", "indexName"})
public class RegionSite extends PinyinSortInfo {
    public int region_id;
    public String region_name;
    // Stays null unless set, so check it before walking a region's children.
    public List<RegionSite> son_region;

    public RegionSite() {
        super();
    }

    // Builds a region with no children; son_region remains null.
    public RegionSite(int regionId, String regionName) {
        super();
        this.region_id = regionId;
        this.region_name = regionName;
    }

    public int getRegion_id() {
        return region_id;
    }

    public String getRegion_name() {
        return region_name;
    }

    public List<RegionSite> getSon_region() {
        return son_region;
    }

    // Makes the region name the text that PinyinSortInfo works from.
    @Override
    public String getIndexName() {
        return region_name;
    }
}

/*
 * Holds a selected city, district and free-text street address.
 */
package com.oblafen.mengma.host.models;

import com.oblafen.mengma.service.models.RegionSite;

public class AddressInfo {

    public RegionSite city = new RegionSite() ;
    public RegionSite district = new RegionSite() ;
    public String Address ;
}

/*
 * Key/value pair of strings plus a selection flag; cfgData keeps one list of these for each
 * configuration category.
 */
package com.oblafen.mengma.service.models;

public class SimpleKeyValue {

    public String key;
    public String value;
    public boolean isSelected=false;

    public SimpleKeyValue() {}

    /**
     * Copies the partner's id into key and its name into value, and leaves isSelected false.
     */
    public SimpleKeyValue(PartnerResponse.UserPartnerEntity it) {
        this.key = it.getId();
        this.value = it.getName();
    }

    public SimpleKeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}

/*
 * Pairs an int image value with a text label, both set in the constructor.
 */
package com.oblafen.mengma.driver.models;

public class ToolsItem {

    public ToolsItem(int img, String text) {
        this.img = img;
        this.text = text;
    }

    public int img;
    public String text;
}

/*
 * Holds one text-and-pinyin pair that cannot change after construction; the no-argument
 * constructor leaves both fields null.
 */
package com.oblafen.mengma.common.view;

/**
 * One reading of a PinyinUnit: the original text and its lower-case pinyin (the text itself for
 * non-Chinese runs).
 */
public class PinyinBaseUnit {

    private String mOriginalString;
    private String mPinyin;

    public PinyinBaseUnit() {
    }

    public PinyinBaseUnit(String originalString, String pinyin) {
        mOriginalString = originalString;
        mPinyin = pinyin;
    }

    public String getOriginalString() {
        return mOriginalString;
    }

    public String getPinyin() {
        return mPinyin;
    }
}

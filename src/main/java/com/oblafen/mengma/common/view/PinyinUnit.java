/*
 * Holds whether the piece is a Chinese character, its index in the name and a list of readings.
 * The list has no setter or add method, so callers fill it through the list returned by
 * getPinyinBaseUnitIndex.
 */
package com.oblafen.mengma.common.view;

import java.util.ArrayList;
import java.util.List;

/**
 * One piece of a name: a Chinese character with all its readings, or a run of other characters.
 * The start position is the piece's index in the name.
 */
public class PinyinUnit {

    private boolean mPinyin;
    private int mStartPosition;
    /**
     * Returned as is, not copied; a character with several readings has one entry for each.
     */
    private List<PinyinBaseUnit> mPinyinBaseUnitIndex = new ArrayList<PinyinBaseUnit>();

    public PinyinUnit() {
    }

    public PinyinUnit(boolean pinyin, int startPosition) {
        mPinyin = pinyin;
        mStartPosition = startPosition;
    }

    public boolean isPinyin() {
        return mPinyin;
    }

    public int getStartPosition() {
        return mStartPosition;
    }

    public List<PinyinBaseUnit> getPinyinBaseUnitIndex() {
        return mPinyinBaseUnitIndex;
    }
}

/*
 * Base class for items that the pinyin list can sort and search. Subclasses supply the display
 * name, and the view fills in the pinyin units, sort key and match keywords held here. Sorting
 * uses mAscComparator, which orders the sort keys with a Chinese-locale Collator.
 */
package com.oblafen.mengma.common.view;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class PinyinSortInfo {

    public static Comparator<PinyinSortInfo> mAscComparator;
    // 汉字的比较器
    private static Comparator<Object> mChineseComparator;

    private List<PinyinUnit> mNamePinyinUnits;
    // 排序信息，从拼音信息中获得
    private String mSortKey;
    private StringBuffer mMatchKeywords;

    static {
        mChineseComparator = Collator.getInstance(Locale.CHINA);
        // Compares only the sort keys, so setSortKey must be called on every item before sorting.
        mAscComparator = new Comparator<PinyinSortInfo>() {

            @Override
            public int compare(PinyinSortInfo lhs, PinyinSortInfo rhs) {
                return mChineseComparator.compare(lhs.mSortKey, rhs.mSortKey);
            }
        };
    };

    public PinyinSortInfo() {
        mNamePinyinUnits = new ArrayList<PinyinUnit>();
        mMatchKeywords = new StringBuffer();
        mMatchKeywords.delete(0, mMatchKeywords.length());
    }

    public abstract String getIndexName();

    /**
     * Keys starting with an ASCII letter are kept, and all others get "#" put in front. Example:
     * "LI" stays "LI", "3D" becomes "#3D", and null or "" gives null.
     */
    public static String parseSortKey(String sortKey) {
        if ((null != sortKey) && (sortKey.length() > 0)) {
            if (((sortKey.charAt(0) >= 'a') && (sortKey.charAt(0) <= 'z'))
                    || ((sortKey.charAt(0) >= 'A') && (sortKey.charAt(0) <= 'Z'))) {

            } else {
                sortKey = String.valueOf("#") + sortKey;
            }
        } else {
            sortKey = null;
        }

        return sortKey;
    }

    public List<PinyinUnit> getNamePinyinUnits() {
        return mNamePinyinUnits;
    }

    public String getSortKey() {
        return mSortKey;
    }

    public void setSortKey(String sortKey) {
        mSortKey = sortKey;
    }

    public StringBuffer getMatchKeywords() {
        return mMatchKeywords;
    }

    /**
     * Replaces the buffer's contents, so the buffer object returned by getMatchKeywords stays the
     * same.
     */
    public void setMatchKeywords(String matchKeywords) {
        mMatchKeywords.delete(0, mMatchKeywords.length());
        mMatchKeywords.append(matchKeywords);
    }

    public void clearMatchKeywords() {
        mMatchKeywords.delete(0, mMatchKeywords.length());
    }

}

/*
 * Turns a name into a list of PinyinUnit for search and sorting: chineseStringToPinyinUnit fills
 * the caller's list, getSortKey joins the first reading of each unit, and QwertyMatchPinyinUnits
 * matches typed text against the same list. All conversion goes through one shared pinyin4j
 * format.
 */
package com.oblafen.mengma.utils;

import com.oblafen.mengma.common.view.PinyinBaseUnit;
import com.oblafen.mengma.common.view.PinyinUnit;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.List;

/**
 * Splits a name into PinyinUnits: one per Chinese character (every reading, lower case, no tone)
 * and one per run of other characters.
 */
public class PinyinUtil {

    /**
     * Shared and configured once in the static block; the methods here only read it.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static void chineseStringToPinyinUnit(String chinese, List<PinyinUnit> pinyinUnits) {
        // The list is cleared first, so reusing one list for a new name drops the old units.
        pinyinUnits.clear();
        // Index where the current run of characters without a reading began, or -1 while no run is
        // open.
        int runStart = -1;
        for (int i = 0; i < chinese.length(); i++) {
            String[] readings = toPinyin(chinese.charAt(i));
            if (readings == null) {
                if (runStart < 0) {
                    runStart = i;
                }
                continue;
            }
            // A Chinese character closes any open run, so "A1北" gives the unit "A1" at 0 before
            // the unit for 北 at 2.
            if (runStart >= 0) {
                pinyinUnits.add(nonPinyinUnit(chinese.substring(runStart, i), runStart));
                runStart = -1;
            }
            PinyinUnit unit = new PinyinUnit(true, i);
            String original = String.valueOf(chinese.charAt(i));
            for (String reading : readings) {
                // Readings that differ only in tone become equal once tones are dropped; this
                // check keeps each spelling once per unit.
                boolean known = false;
                for (PinyinBaseUnit baseUnit : unit.getPinyinBaseUnitIndex()) {
                    if (baseUnit.getPinyin().equals(reading)) {
                        known = true;
                    }
                }
                if (!known) {
                    unit.getPinyinBaseUnitIndex().add(new PinyinBaseUnit(original, reading));
                }
            }
            pinyinUnits.add(unit);
        }
        // A run reaching the end of the name is flushed here, so "北京A1" gives units bei at 0, jing
        // at 1 and "a1" at 2.
        if (runStart >= 0) {
            pinyinUnits.add(nonPinyinUnit(chinese.substring(runStart), runStart));
        }
    }

    /**
     * The first reading of every unit, separated by spaces, e.g. "bei jing".
     */
    public static String getSortKey(List<PinyinUnit> pinyinUnits) {
        // Relies on every unit holding at least one reading, which units built by
        // chineseStringToPinyinUnit always do; an empty list gives an empty key.
        StringBuilder sortKey = new StringBuilder();
        for (PinyinUnit unit : pinyinUnits) {
            if (sortKey.length() > 0) {
                sortKey.append(' ');
            }
            sortKey.append(unit.getPinyinBaseUnitIndex().get(0).getPinyin());
        }
        return sortKey.toString();
    }

    private static PinyinUnit nonPinyinUnit(String text, int startPosition) {
        PinyinUnit unit = new PinyinUnit(false, startPosition);
        // The text is kept as written and its lowercase form serves as the pinyin, so lowercase
        // search text matches runs regardless of case.
        unit.getPinyinBaseUnitIndex().add(new PinyinBaseUnit(text, text.toLowerCase()));
        return unit;
    }

    private static String[] toPinyin(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            // No reading, an empty result or a format error all return null, and the caller then
            // treats the character as part of a non-Chinese run.
            return readings == null || readings.length == 0 ? null : readings;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}

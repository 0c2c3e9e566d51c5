/*
 * Decides whether search text hits a name already split by PinyinUtil and reports which part of
 * the name was hit. matchPinyinUnits tries a plain substring first, then tries each unit as a
 * start for matchFrom, which walks the units left to right and backtracks over how many letters of
 * each reading the text uses.
 */
package com.oblafen.mengma.utils;

import com.oblafen.mengma.common.view.PinyinBaseUnit;
import com.oblafen.mengma.common.view.PinyinUnit;

import java.util.List;

/**
 * Matches typed text against a name split into PinyinUnits, ignoring case. A match is the text
 * itself inside the name, or a run of neighbouring units where each unit is typed as its full
 * pinyin or a beginning of it (so "bj", "beij" and "bjing" all match 北京).
 */
public class QwertyMatchPinyinUnits {

    /**
     * On a match the matched part of baseData is written to chineseKeyWord. Empty text matches
     * every name, so a cleared search field lists everything again.
     */
    public static boolean matchPinyinUnits(List<PinyinUnit> pinyinUnits, String baseData, String search,
            StringBuffer chineseKeyWord) {
        // Cleared before any check, so after a false result the buffer is empty rather than
        // holding an older match.
        chineseKeyWord.delete(0, chineseKeyWord.length());
        if (search == null) {
            return false;
        }
        String searchLower = search.toLowerCase();
        // Case-insensitive substring test on the raw name: "jing" against "北京Jing" hits at index 2
        // and writes "Jing" as the name spells it.
        int index = baseData.toLowerCase().indexOf(searchLower);
        if (index >= 0) {
            chineseKeyWord.append(baseData.substring(index, index + search.length()));
            return true;
        }
        // Units are tried as start points from left to right, so the earliest possible start wins.
        for (int i = 0; i < pinyinUnits.size(); i++) {
            int end = matchFrom(pinyinUnits, i, searchLower, 0);
            if (end >= 0) {
                // The hit spans from the start unit's position to the end matchFrom returns, e.g.
                // 0 to 2 for "bjing" on 北京, giving 北京.
                chineseKeyWord.append(baseData.substring(pinyinUnits.get(i).getStartPosition(), end));
                return true;
            }
        }
        return false;
    }

    /**
     * Matches search from searchIndex on against the units from unitIndex on. Returns the end (in
     * the name) of the last unit used, or -1.
     */
    private static int matchFrom(List<PinyinUnit> pinyinUnits, int unitIndex, String search, int searchIndex) {
        // Running out of units with text left means the text is longer than this part of the name,
        // so this path fails.
        if (unitIndex >= pinyinUnits.size()) {
            return -1;
        }
        PinyinUnit unit = pinyinUnits.get(unitIndex);
        String rest = search.substring(searchIndex);
        for (PinyinBaseUnit baseUnit : unit.getPinyinBaseUnitIndex()) {
            String pinyin = baseUnit.getPinyin();
            // A non-Chinese run must match letter for letter: either the text ends inside it, e.g.
            // "a" against "a1" ending one past its start, or the whole run is used and matching
            // moves on.
            if (!unit.isPinyin()) {
                if (pinyin.startsWith(rest)) {
                    return unit.getStartPosition() + rest.length();
                }
                if (rest.startsWith(pinyin)) {
                    int end = matchFrom(pinyinUnits, unitIndex + 1, search, searchIndex + pinyin.length());
                    if (end >= 0) {
                        return end;
                    }
                }
                continue;
            }
            // End of this character in the name, returned when the text stops within its reading.
            int unitEnd = unit.getStartPosition() + baseUnit.getOriginalString().length();
            // Tries the longest usable prefix of the reading first and shrinks it on failure;
            // every unit uses at least one letter, so no unit in the middle can be skipped. For
            // "bjing" on 北京, bei fails at three and two letters, then "b" hands "jing" to 京, which
            // takes all four letters and returns 2.
            for (int length = Math.min(pinyin.length(), rest.length()); length > 0; length--) {
                if (!rest.regionMatches(0, pinyin, 0, length)) {
                    continue;
                }
                // All the remaining text fits in this reading, so the match ends at this unit.
                if (length == rest.length()) {
                    return unitEnd;
                }
                int end = matchFrom(pinyinUnits, unitIndex + 1, search, searchIndex + length);
                if (end >= 0) {
                    return end;
                }
            }
        }
        return -1;
    }
}

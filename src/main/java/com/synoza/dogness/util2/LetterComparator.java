/*
 * Sorts LettersDTO entries by their sort letter, with "@" first, "#" last, and every other letter
 * in plain String order in between.
 */
package com.synoza.dogness.util2;

import com.synoza.dogness.dto.LettersDTO;

import java.util.Comparator;

/**
 * 联系人字典排序工具<br>
 */
public class LetterComparator implements Comparator {
    @Override
    public int compare(Object o, Object t1) {
        // The raw Comparator casts both arguments, so a list holding anything other than
        // LettersDTO throws ClassCastException while sorting.
        return compareLetters((LettersDTO) o, (LettersDTO) t1);
    }

    /**
     * 按照姓名首字母进行排序
     */
    public int compareLetters(LettersDTO o, LettersDTO t1) {
        // A null on either side counts as equal, so nulls keep their place relative to their
        // neighbours.
        if (o == null || t1 == null) {
            return 0;
        }
        // "@" sorts before everything and "#" after everything. Other letters use String order.
        if (o.getSortLetters().equals(t1.getSortLetters())) {
            return 0;
        }
        if (o.getSortLetters().equals("@")
                || t1.getSortLetters().equals("#")) {
            return -1;
        } else if (o.getSortLetters().equals("#")
                || t1.getSortLetters().equals("@")) {
            return 1;
        } else {
            // For example "A" against "C" gives a negative value, so "A" comes first.
            return o.getSortLetters().compareTo(t1.getSortLetters());
        }

    }
}

package com.synoza.dogness.tim.utils;

import com.synoza.dogness.tim.model.FriendInfo;
import com.synoza.dogness.util2.DateUtil;

import java.util.List;

/**
 * Index letters for the friend lists.
 */
public class FriendUtils {

    /** Sets each friend's sort letter: the first letter of his name, A to Z, else "#". */
    public static void fillSortLetters(List<FriendInfo> friends) {
        for (FriendInfo info : friends) {
            String letter = DateUtil.getFirstLetter(info.getName());
            if (letter.length() == 1 && letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z') {
                info.setSortLetters(letter);
            } else {
                info.setSortLetters("#");
            }
        }
    }
}

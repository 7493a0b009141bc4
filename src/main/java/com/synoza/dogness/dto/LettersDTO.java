package com.synoza.dogness.dto;

/**
 * Base of the items that LetterComparator sorts by their first letter.
 */
public class LettersDTO {
    private String sortLetters;

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}

/*
 * A list item with a long id, a name and a picture URL, plus the sortLetters field it inherits
 * from LettersDTO for sorting by letter.
 */
package com.synoza.dogness.dto;

import java.io.Serializable;

public class SortModelDTO extends LettersDTO implements Serializable {
    private long id;
    private String name;
    private String picUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}

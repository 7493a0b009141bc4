/*
 * One country entry: id, name, code and two telephone code strings, plus the sortLetters field
 * inherited from LettersDTO so a list of countries can be sorted by letter.
 */
package com.synoza.dogness.dto;

import java.io.Serializable;

public class CountryDTO extends LettersDTO implements Serializable {
    private int id;
    private String name;
    private String code;
    /**
     * tel_code and tel_showCode are kept as separate strings; neither is derived from the other
     * here.
     */
    private String tel_code;
    private String tel_showCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTel_code() {
        return tel_code;
    }

    public void setTel_code(String tel_code) {
        this.tel_code = tel_code;
    }

    public String getTel_showCode() {
        return tel_showCode;
    }

    public void setTel_showCode(String tel_showCode) {
        this.tel_showCode = tel_showCode;
    }
}

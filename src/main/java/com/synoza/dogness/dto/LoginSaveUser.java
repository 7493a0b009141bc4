/*
 * Holds a name and a password string exactly as set, with no checks or transformation.
 */
package com.synoza.dogness.dto;

public class LoginSaveUser {
    private String name;
    private String pwd;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}

/*
 * Mutable, Serializable holder of one user's profile, from id and username through contact, locale
 * and flag fields, each with a plain getter and setter.
 */
package com.synoza.dogness.dto;

import java.io.Serializable;

/**
 * The signed-in user, as the server sends it; one row in the local store (key id).
 */
public class UserDTO implements Serializable {
    /**
     * id is a long and defaults to 0 when the object is built without it.
     */
    private long id;
    private String username;
    private String email;
    private String mobile;
    /**
     * nick_name keeps snake_case, and getNick_name and setNick_name follow it, as do the accessors
     * of created_on.
     */
    private String nick_name;
    /**
     * avator keeps that spelling in the field and in getAvator and setAvator.
     */
    private String avator;
    /**
     * gender is a free string; no set of allowed values is enforced here.
     */
    private String gender;
    private String address;
    private String country;
    private String signature;
    /**
     * sig and signature are two separate strings; neither is derived from or checked against the
     * other.
     */
    private String sig;
    private String alias;
    private String area;
    /**
     * token_ ends in an underscore, carried into getToken_ and setToken_.
     */
    private String token_;
    /**
     * created_on is a long, 0 until set; nothing here fixes its unit.
     */
    private long created_on;
    /**
     * timezone and lan are strings stored as given, with no parsing or validation.
     */
    private String timezone;
    private String lan;
    /**
     * nearby is false by default and is read through isNearby.
     */
    private boolean nearby;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getToken_() {
        return token_;
    }

    public void setToken_(String token_) {
        this.token_ = token_;
    }

    public long getCreated_on() {
        return created_on;
    }

    public void setCreated_on(long created_on) {
        this.created_on = created_on;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getLan() {
        return lan;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public boolean isNearby() {
        return nearby;
    }

    public void setNearby(boolean nearby) {
        this.nearby = nearby;
    }
}

/*
 * Plain holder for three strings, bucket, area and sign, each read and written through its own
 * getter and setter with no checks.
 */
package com.synoza.dogness.dto;

public class CosInforDTO {
    private String bucket;
    private String area;
    private String sign;

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}

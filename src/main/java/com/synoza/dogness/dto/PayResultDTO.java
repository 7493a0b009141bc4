/*
 * Holds a payment result: order number, creation time, integer status, payment type, total as a
 * string and a list of PayResultDetailDTO lines.
 */
package com.synoza.dogness.dto;

import java.util.List;

public class PayResultDTO {
    private String order_number;
    /**
     * creat_time keeps that spelling, with getCreat_time and setCreat_time following it; it is 0
     * until set.
     */
    private long creat_time;
    private int status;
    private String pay_type;
    /**
     * total_money is a string, so amounts pass through without parsing or rounding.
     */
    private String total_money;
    private List<PayResultDetailDTO> detail;

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public long getCreat_time() {
        return creat_time;
    }

    public void setCreat_time(long creat_time) {
        this.creat_time = creat_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getTotal_money() {
        return total_money;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public List<PayResultDetailDTO> getDetail() {
        return detail;
    }

    public void setDetail(List<PayResultDetailDTO> detail) {
        this.detail = detail;
    }
}

/*
 * Holds an order number, an orderInfo string and a nested WeiXinInfoDTO object; order_number keeps
 * its snake_case form in getOrder_number and setOrder_number as well.
 */
package com.synoza.dogness.dto;

public class PayOrderNumDTO {
    private String order_number;
    private String orderInfo;
    private WeiXinInfoDTO weixinInfo;

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public WeiXinInfoDTO getWeixinInfo() {
        return weixinInfo;
    }

    public void setWeixinInfo(WeiXinInfoDTO weixinInfo) {
        this.weixinInfo = weixinInfo;
    }
}

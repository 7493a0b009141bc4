/*
 * Calls the order and payment endpoints with HTTP POST and reports to a ResultCallback. Each
 * method calls callBack.onStart before the handler's own onStart, then passes the parsed result to
 * onSuccess or the raw status to onError. getTerminalData and getOrderNumber supply the
 * TerminalDataDTO and the order number that PaymentManager needs to start a card payment. The
 * single instance is created eagerly when the class loads, so getInstance needs no null check.
 */
package com.synoza.dogness.api;

import static com.synoza.dogness.api2.ApiConfig.STATUS_SUCCESS;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.PayOrderNumDTO;
import com.synoza.dogness.dto.PayPackageDTO;
import com.synoza.dogness.dto.PayResultDTO;
import com.synoza.dogness.dto.TerminalDataDTO;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.api2.HttpManager;
import com.synoza.dogness.api2.HttpMethod;
import com.synoza.dogness.util2.DateUtil;

import java.util.List;

/**
 * 关于订单支付的管理
 */
public class OrderManager {
    private static OrderManager instance = new OrderManager();

    private OrderManager() {
    }

    ;

    public static OrderManager getInstance() {
        return instance;
    }

    /**
     * 获取支付套餐列表,
     *
     * @param context
     * @param callBack
     */
    public void getPayPackages(final Context context,
                               final ResultCallback callBack) throws Exception {

        // The anonymous TypeToken subclass keeps List<PayPackageDTO> as the target type, which a
        // plain class literal cannot express because of erasure; the language code from DateUtil
        // is sent as "lan".
        HttpManager.getInstance(new ApiJsonHandler(context, new TypeToken<List<PayPackageDTO>>() {
        }.getType(), false) {

            @Override
            public void onStart() {

                callBack.onStart();
                super.onStart();
            }

            @Override
            public void onResult(int status, Object result) {
                switch (status) {
                    case STATUS_SUCCESS:
                        callBack.onSuccess(result);
                        break;
                    default:
                        callBack.onError(status);
                        break;
                }

            }
        }).setParams("lan", DateUtil.getLanguage(context)).request(HttpMethod.POST,
                "/order/get_packages");
    }

    /**
     * 购买套餐时,首先需要先获取订单号
     *
     * @param context
     * @param pay_type
     * @param total_money
     * @param detail
     * @param title
     * @param callBack
     */
    public void getOrderNumber(final Context context, String pay_type,
                               String total_money, String detail, String title, final ResultCallback callBack) throws Exception {
        // pay_type, total_money, detail and title are forwarded unchanged as string parameters,
        // and the response is parsed into PayOrderNumDTO.
        HttpManager.getInstance(new ApiJsonHandler(context,
                PayOrderNumDTO.class, false) {

            @Override
            public void onStart() {
                callBack.onStart();
                super.onStart();
            }

            @Override
            public void onResult(int status, Object result) {
                switch (status) {
                    case STATUS_SUCCESS:
                        callBack.onSuccess(result);
                        break;
                    default:
                        callBack.onError(status);
                        break;
                }
            }
        }).setParams("pay_type", pay_type, "total_money", total_money,
                "detail", detail, "title", title).request(HttpMethod.POST,
                "/order/get_order_number");
    }

    /**
     * 获取订单列表
     *
     * @param context
     * @param callBack
     */
    public void getOrderList(final Context context, final ResultCallback callBack) throws Exception {
        // Like getPayPackages, sends "lan" and parses a list, here of PayResultDTO.
        HttpManager.getInstance(new ApiJsonHandler(context, new TypeToken<List<PayResultDTO>>() {
        }.getType(), false) {
            @Override
            public void onStart() {
                callBack.onStart();
                super.onStart();
            }

            @Override
            public void onResult(int status, Object result) {
                switch (status) {
                    case STATUS_SUCCESS:
                        callBack.onSuccess(result);
                        break;
                    default:
                        callBack.onError(status);
                        break;
                }
            }
        }).setParams("lan", DateUtil.getLanguage(context)).request(HttpMethod.POST, "/order/get_order_list");
    }

    /**
     * @param context  订单支付,先获取终端数据
     * @param callBack
     * @throws Exception
     */
    public void getTerminalData(final Context context, final ResultCallback callBack) throws Exception {
        // setParams gets no key/value pairs, so no request-specific parameters are added. The
        // result is a TerminalDataDTO whose account, terminal, code, test-mode flag and callback
        // URL PaymentManager reads.
        HttpManager.getInstance(new ApiJsonHandler(context, TerminalDataDTO.class, false) {

            @Override
            public void onStart() {
                callBack.onStart();
                super.onStart();
            }

            @Override
            public void onResult(int status, Object result) {
                switch (status) {
                    case STATUS_SUCCESS:
                        callBack.onSuccess(result);
                        break;
                    default:
                        callBack.onError(status);
                        break;
                }
            }
        }).setParams().request(HttpMethod.POST, "/order/get_terminal_data");
    }


}

/*
 * Holds the pay-type keys and the broadcast action used by the payment code. It also turns
 * currency codes and pay types into strings read from app resources through the application
 * context. Each lookup matches case-insensitively and returns its input unchanged when nothing
 * matches, so unknown values pass through as-is.
 */
package com.synoza.dogness.payment;

import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;

public class PayUtils
{

    public static final String PAY_TYPE_KEY = "paytype";

    public static final String PAY_TYPE_WEIXIN = "weixin";
    public static final String PAY_TYPE_ALIPAY = "alipay";
    public static final String PAY_TYPE_QIANHAI = "qianhai";

    /**
     * Action that AlipayHelper broadcasts locally when a payment attempt finishes.
     */
    public static final String ACTION_PAY_RESULT = "com.synoza.dogness.payresult";

    /**
     * Only USD, CNY and EUR are mapped; for example "usd" yields the currency_name_USD string, and
     * a null currency throws NullPointerException.
     */
    public static String getCurrencyName(String currency)
    {
        if (currency.equalsIgnoreCase("USD"))
        {
            currency = SysApplication.getAppContext().getString(R.string.currency_name_USD);
        }
        else if (currency.equalsIgnoreCase("CNY"))
        {
            currency = SysApplication.getAppContext().getString(R.string.currency_name_CNY);
        }
        else if (currency.equalsIgnoreCase("EUR"))
        {
            currency = SysApplication.getAppContext().getString(R.string.currency_name_EUR);
        }

        return currency;
    }

    /**
     * Uses the same matching as getCurrencyName but reads the currency_code resources, so "eur"
     * comes back in its currency_code_EUR form.
     */
    public static String getCurrencyCode(String currency)
    {
        if (currency.equalsIgnoreCase("USD"))
        {
            currency = SysApplication.getAppContext().getString(R.string.currency_code_USD);
        }
        else if (currency.equalsIgnoreCase("CNY"))
        {
            currency = SysApplication.getAppContext().getString(R.string.currency_code_CNY);
        }
        else if (currency.equalsIgnoreCase("EUR"))
        {
            currency = SysApplication.getAppContext().getString(R.string.currency_code_EUR);
        }

        return currency;
    }

    public static String getPayMethodName(String payType)
    {
        String payMethodName;

        // A null pay type gives an empty name instead of throwing, unlike the currency lookups.
        if (payType == null)
        {
            payMethodName = "";
        }
        else if (payType.equalsIgnoreCase(PAY_TYPE_WEIXIN))
        {
            // All labels are read through the application context returned by
            // SysApplication.getAppContext().
            payMethodName = SysApplication.getAppContext().getString(R.string.wxpay);
        }
        else if (payType.equalsIgnoreCase(PAY_TYPE_ALIPAY))
        {
            payMethodName = SysApplication.getAppContext().getString(R.string.alipay);
        }
        else if (payType.equalsIgnoreCase(PAY_TYPE_QIANHAI))
        {
			payMethodName = SysApplication.getAppContext().getString(R.string.qianhaipay);
        }
        else
        {
            // Any unrecognised type, for example "paypal", is returned as its own label.
            payMethodName = payType;
        }

        return payMethodName;
    }

}

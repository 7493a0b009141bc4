/*
 * Holds account, terminal, code and callbackUrl strings plus a testMode flag, each with its own
 * getter and setter.
 */
package com.synoza.dogness.dto;

public class TerminalDataDTO {
    private String account;
    private String terminal;
    private String code;
    /**
     * callbackUrl is stored as given; nothing here checks that it is a valid URL.
     */
    private String callbackUrl;
    /**
     * testMode defaults to false, and its getter is isTestMode as is usual for a boolean.
     */
    private boolean testMode;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }
}

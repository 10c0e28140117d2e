/*
 * Immutable holder of the four strings that getParams hands back: the param text, the information
 * text, the qq value and the email, each set once in the constructor and never changed.
 */
package com.vellalia.sdk.abroad.gameData.bean;

public class LeyoParams {
    private final String param;
    private final String information;
    private final String qq;
    private final String email;

    public LeyoParams(String param, String information, String qq, String email) {
        this.param = param;
        this.information = information;
        this.qq = qq;
        this.email = email;
    }

    public String getParam() {
        return param;
    }

    public String getInformation() {
        return information;
    }

    public String getQq() {
        return qq;
    }

    public String getEmail() {
        return email;
    }
}

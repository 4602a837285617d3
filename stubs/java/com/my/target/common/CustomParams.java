/* Stand-in for the myTarget SDK's custom request parameters (an ad network SDK, not rebuilt here). */
package com.my.target.common;

public class CustomParams {
    private String lang;

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }
}

package com.jalmezo.callscreen.callflash.bean;

/** Calling code of the user's country, e.g. "91". */
public class CountryCodeBean {
    private String country_code;

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }
}

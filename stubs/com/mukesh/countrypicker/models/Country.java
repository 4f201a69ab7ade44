// Stand-in for the country-picker library's Country: a country's name, ISO code and international dial code.
// The stand-in ships no flag images, so flag is 0.
package com.mukesh.countrypicker.models;

public class Country {

    private final String code;
    private final String name;
    private final String dialCode;
    private final int flag;

    public Country(String code, String name, String dialCode, int flag) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
        this.flag = flag;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }

    public int getFlag() {
        return flag;
    }
}

package com.lenovo.tv.model.deviceapi.bean.pic;

/**
 * A place of the smart album ("album_map" cmd "list_province"), parsed with Gson: the JSON keys
 * are the field names. count is the number of pictures taken there (-1 marks the "more" tile of a
 * row) and cover the path of one of them.
 */
public class SmartLocation {
    private String country;
    private String province;
    private String city;
    private int count;
    private String cover;

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCover() {
        return cover;
    }
}

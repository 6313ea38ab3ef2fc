package com.jalmezo.callscreen.callflash.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A caller: number and what is known about it. */
public class CallLogBean implements Parcelable {
    private String name;
    private String search_name;
    private String number;
    private String format_tel_number;
    private String operator;
    private String belong_area;
    private String country;
    private String type_label;
    private String report_count;
    private String avatar;

    public CallLogBean() {
    }

    protected CallLogBean(Parcel in) {
        name = in.readString();
        search_name = in.readString();
        number = in.readString();
        format_tel_number = in.readString();
        operator = in.readString();
        belong_area = in.readString();
        country = in.readString();
        type_label = in.readString();
        report_count = in.readString();
        avatar = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(search_name);
        dest.writeString(number);
        dest.writeString(format_tel_number);
        dest.writeString(operator);
        dest.writeString(belong_area);
        dest.writeString(country);
        dest.writeString(type_label);
        dest.writeString(report_count);
        dest.writeString(avatar);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CallLogBean> CREATOR = new Creator<CallLogBean>() {
        @Override
        public CallLogBean createFromParcel(Parcel in) {
            return new CallLogBean(in);
        }

        @Override
        public CallLogBean[] newArray(int size) {
            return new CallLogBean[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSearch_name() {
        return search_name;
    }

    public void setSearch_name(String search_name) {
        this.search_name = search_name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFormat_tel_number() {
        return format_tel_number;
    }

    public void setFormat_tel_number(String format_tel_number) {
        this.format_tel_number = format_tel_number;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getBelong_area() {
        return belong_area;
    }

    public void setBelong_area(String belong_area) {
        this.belong_area = belong_area;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getType_label() {
        return type_label;
    }

    public void setType_label(String type_label) {
        this.type_label = type_label;
    }

    public String getReport_count() {
        return report_count;
    }

    public void setReport_count(String report_count) {
        this.report_count = report_count;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}

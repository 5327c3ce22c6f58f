/*
 * Data holder with a getter and setter for each field, except isSelect, which only has a setter.
 * It has no checks and no logic of its own.
 */
package com.example.hikvision.beans;

import java.io.Serializable;

/**
 * A shipping address. Every field is text and starts as null, except isEdit, which starts as "0"
 * (the address list reads it as a number on every row it draws). Passed between screens as the
 * "address" extra, so it is Serializable.
 */
public class AddressBean implements Serializable {

    /**
     * The id is kept as text like every other field, so callers compare it as a string.
     */
    private String id;
    private String name;
    private String mobile;
    private String phone;
    private String address;
    private String zipcode;
    /**
     * Each region is held twice, as a display name and as an id. The setters do not keep the two
     * in step, so a caller that changes one must set the other as well.
     */
    private String province;
    private String provinceId;
    private String city;
    private String cityId;
    private String district;
    private String districtId;
    /**
     * isDefault, isOther and isSelect are text flags with no default and stay null until they are
     * set.
     */
    private String isDefault;
    /**
     * setIsEdit replaces this default with whatever it is given, null included.
     */
    private String isEdit = "0";
    private String isOther;
    /**
     * With no getter, isSelect can be written but not read through this class.
     */
    private String isSelect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(String isEdit) {
        this.isEdit = isEdit;
    }

    public String getIsOther() {
        return isOther;
    }

    public void setIsOther(String isOther) {
        this.isOther = isOther;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }
}

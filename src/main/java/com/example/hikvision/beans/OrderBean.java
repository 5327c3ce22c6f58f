/*
 * Holds one order's header data as Serializable plain fields: a list of action names and 27 String
 * fields, each with a getter and a setter. The class does no computation; getters return the
 * stored values as they are, so every amount, flag and status here stays text.
 */
package com.example.hikvision.beans;

import java.io.Serializable;
import java.util.List;

public class OrderBean implements Serializable {
	/**
	 * This is declared as List, so serialization succeeds only if the runtime list class is itself
	 * Serializable, as ArrayList is. Otherwise writing the bean throws NotSerializableException.
	 */
	private List<String> actions;
	private String addressId;

	private String createDateStr;
	/**
	 * Both id and sid are kept, and nothing here links them, so each must be set on its own.
	 */
	private String id;
	private String isShop;
	/**
	 * Fields such as orderActualReceipt and orderDiscount hold text. Any arithmetic needs parsing
	 * first, and an unset field is null.
	 */
	private String orderActualReceipt;
	private String orderBend;
	private String orderDiscount;
	/**
	 * orderIsDiscount and isShop are Strings rather than booleans, so checks must compare text,
	 * not truth values.
	 */
	private String orderIsDiscount;
	private String orderPreference;
	private String orderReceipt;
	private String orderSapType;
	private String orderStatus;
	private String orderType;
	private String orderTypeName;
	private String payType;
	private String payTypeName;
	private String sid;
	private String split;
	private String statusName;
	private String userId;
	private String userSid;

	private String orderRemark;

	private String splitId;
	private String swapId;
	private String orderReferId;

	public String getUserSid() {
		return userSid;
	}

	public String getUserId() {
		return userId;
	}

	public String getStatusName() {
		return statusName;
	}

	public String getSplit() {
		return split;
	}

	public String getSid() {
		return sid;
	}

	public String getPayTypeName() {
		return payTypeName;
	}

	public String getPayType() {
		return payType;
	}

	public String getOrderTypeName() {
		return orderTypeName;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getOrderSapType() {
		return orderSapType;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getOrderReceipt() {
		return orderReceipt;
	}

	public String getOrderPreference() {
		return orderPreference;
	}

	public String getOrderIsDiscount() {
		return orderIsDiscount;
	}

	public String getOrderDiscount() {
		return orderDiscount;
	}

	public String getOrderBend() {
		return orderBend;
	}

	public String getOrderActualReceipt() {
		return orderActualReceipt;
	}

	public String getIsShop() {
		return isShop;
	}

	public String getId() {
		return id;
	}

	public String getCreateDateStr() {
		return createDateStr;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setOrderDiscount(String orderDiscount) {
		this.orderDiscount = orderDiscount;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public void setCreateDateStr(String createDateStr) {
		this.createDateStr = createDateStr;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsShop(String isShop) {
		this.isShop = isShop;
	}

	public void setOrderActualReceipt(String orderActualReceipt) {
		this.orderActualReceipt = orderActualReceipt;
	}

	public void setOrderBend(String orderBend) {
		this.orderBend = orderBend;
	}

	public void setOrderIsDiscount(String orderIsDiscount) {
		this.orderIsDiscount = orderIsDiscount;
	}

	public void setOrderPreference(String orderPreference) {
		this.orderPreference = orderPreference;
	}

	public void setOrderReceipt(String orderReceipt) {
		this.orderReceipt = orderReceipt;
	}

	public void setOrderSapType(String orderSapType) {
		this.orderSapType = orderSapType;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public void setOrderTypeName(String orderTypeName) {
		this.orderTypeName = orderTypeName;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setSplit(String split) {
		this.split = split;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserSid(String userSid) {
		this.userSid = userSid;
	}

	/**
	 * Returns the stored list itself, so changes made through it alter this bean.
	 */
	public List<String> getActions() {
		return actions;
	}

	/**
	 * Keeps the caller's list by reference, so later changes to that list show up here; null is
	 * stored as is.
	 */
	public void setActions(List<String> actions) {
		this.actions = actions;
	}
	public String getOrderRemark() {
		return orderRemark;
	}

	public void setOrderRemark(String orderRemark) {
		this.orderRemark = orderRemark;
	}

	public String getSplitId() {
		return splitId;
	}

	public void setSplitId(String splitId) {
		this.splitId = splitId;
	}

	public String getSwapId() {
		return swapId;
	}

	public void setSwapId(String swapId) {
		this.swapId = swapId;
	}

	public String getOrderReferId() {
		return orderReferId;
	}

	public void setOrderReferId(String orderReferId) {
		this.orderReferId = orderReferId;
	}

	/**
	 * This field is declared at the bottom but is still serialized like the others. With no
	 * serialVersionUID, adding or removing fields like this changes the default serial form.
	 */
	private String subDealerName;
	public String getSubDealerName() {
		return subDealerName;
	}

	public void setSubDealerName(String subDealerName) {
		this.subDealerName = subDealerName;
	}
	private String shopOsid;
	public String getShopOsid() {
		return shopOsid;
	}

	public void setShopOsid(String shopOsid) {
		this.shopOsid = shopOsid;
	}
}

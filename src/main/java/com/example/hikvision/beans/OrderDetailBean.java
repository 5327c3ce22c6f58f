package com.example.hikvision.beans;

import java.io.Serializable;

/**
 * Holds one order line item as Serializable string fields with getters and setters, plus a boolean
 * selection flag. The comment below shows the JSON shape the item fields follow. buyNum,
 * deliveryNum, num, skuid, swapstate and orderId do not appear in that sample.
 */
public class OrderDetailBean implements Serializable {

	/*{
		  "itemDiscount": "0.00",
	      "iid": 200,
	      "itemPreference": "0.00",
	      "itemId": "APP-ACC00000-TL-#050101",
	      "itemReceipt": "970.00",
	      "itemActualRecipt": "970.00",
	      "itemPrice": "970.00",
	      "itemBen": "484.04",
	      "itemQuantity": "1",
	      "itemSid": "ORD-I180601014100001-3",
	      "itemName": "JT-581U-Z",
	      "itemStatus": "A"
	    }*/

	private String ModifyQuantity;

	/**
	 * ModifyQuantity starts with a capital letter, unlike its accessors getModifyQuantity and
	 * setModifyQuantity. A mapper that matches by field name needs that exact key.
	 */
	private String buyNum;

	private String deliveryNum;

	/**
	 * Defaults to false and does not appear in the sample JSON; read it through ischeck() and set
	 * it with setIscheck.
	 */
	private boolean ischeck;

	private String itemSid;

	private String itemId;

	/**
	 * iid is a String although the sample shows a bare number, so callers must parse it before any
	 * numeric use.
	 */
	private String iid;

	/**
	 * This is spelled itemActualRecipt, exactly as the sample key. Renaming the field alone would
	 * stop a name-based mapper from filling it.
	 */
	private String itemActualRecipt;

	private String itemDiscount;

	private String itemBen;

	private String itemName;

	/**
	 * Prices arrive as two-decimal text, as in the sample, and are stored unparsed; an unset one
	 * is null.
	 */
	private String itemPrice;

	private String itemPreference;

	/**
	 * Quantity is also text, for example "1", so counting or summing needs parsing first.
	 */
	private String itemQuantity;

	private String itemReceipt;

	private String itemStatus;

	/**
	 * itemPicUrl, num and skuid have no sample values, and nothing here checks their form.
	 */
	private String itemPicUrl;
	private String num;
	private String skuid;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getDeliveryNum() {
		return deliveryNum;
	}

	public void setDeliveryNum(String deliveryNum) {
		this.deliveryNum = deliveryNum;
	}

	public String getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(String buyNum) {
		this.buyNum = buyNum;
	}

	public String getSkuid() {
		return skuid;
	}

	public void setSkuid(String skuid) {
		this.skuid = skuid;
	}

	public String getSwapstate() {
		return swapstate;
	}

	public void setSwapstate(String swapstate) {
		this.swapstate = swapstate;
	}

	/**
	 * swapstate, orderId and id are declared after methods that use them, which Java allows; they
	 * are ordinary instance fields like the rest.
	 */
	private String swapstate;

	private String orderId;

	private String id;

	public String getModifyQuantity() {
		return ModifyQuantity;
	}

	public void setModifyQuantity(String modifyQuantity) {
		ModifyQuantity = modifyQuantity;
	}

	public boolean ischeck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	public String getItemPicUrl() {
		return itemPicUrl;
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemDiscount() {
		return itemDiscount;
	}

	public String getItemBen() {
		return itemBen;
	}

	public String getIid() {
		return iid;
	}

	public String getId() {
		return id;
	}

	public String getItemActualRecipt() {
		return itemActualRecipt;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItemPreference() {
		return itemPreference;
	}

	public String getItemPrice() {
		return itemPrice;
	}

	public String getItemReceipt() {
		return itemReceipt;
	}

	public String getItemQuantity() {
		return itemQuantity;
	}

	public String getItemSid() {
		return itemSid;
	}

	public String getItemStatus() {
		return itemStatus;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIid(String iid) {
		this.iid = iid;
	}

	public void setItemActualRecipt(String itemActualRecipt) {
		this.itemActualRecipt = itemActualRecipt;
	}

	public void setItemDiscount(String itemDiscount) {
		this.itemDiscount = itemDiscount;
	}

	public void setItemBen(String itemBen) {
		this.itemBen = itemBen;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setItemPrice(String itemPrice) {
		this.itemPrice = itemPrice;
	}

	public void setItemPreference(String itemPreference) {
		this.itemPreference = itemPreference;
	}

	public void setItemQuantity(String itemQuantity) {
		this.itemQuantity = itemQuantity;
	}

	public void setItemReceipt(String itemReceipt) {
		this.itemReceipt = itemReceipt;
	}

	public void setItemSid(String itemSid) {
		this.itemSid = itemSid;
	}

	public void setItemStatus(String itemStatus) {
		this.itemStatus = itemStatus;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setItemPicUrl(String itemPicUrl) {
		this.itemPicUrl = itemPicUrl;
	}

}

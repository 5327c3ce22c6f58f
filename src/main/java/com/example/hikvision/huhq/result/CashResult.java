/*
 * Result model that extends BaseResult and holds a list of CashJson pages, exposed through a plain
 * getter and setter.
 */
package com.example.hikvision.huhq.result;

import com.example.hikvision.huhq.json.CashJson;

import java.util.ArrayList;

public class CashResult extends BaseResult{

	private ArrayList<CashJson> pageData;

	public ArrayList<CashJson> getPageData() {
		return pageData;
	}

	public void setPageData(ArrayList<CashJson> pageData) {
		this.pageData = pageData;
	}
	
}

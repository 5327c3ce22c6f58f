/*
 * Paged JSON model that extends PageJson and carries a list of CashInfo entries through its data
 * getter and setter.
 */
package com.example.hikvision.huhq.json;

import com.example.hikvision.huhq.result.PageJson;

import java.util.ArrayList;

public class CashJson extends PageJson{


	private ArrayList<CashInfo> data;

	public ArrayList<CashInfo> getData() {
		return data;
	}

	public void setData(ArrayList<CashInfo> data) {
		this.data = data;
	}
	

	
}

/*
 * Serializable model holding two string fields, getWay and getTime, with no accessors.
 */
package com.example.hikvision.huhq.json;

import java.io.Serializable;

public class CashGiftModel implements Serializable{
	private String getWay;
	private String getTime;
}

/*
 * Describes one module entry read from an android Bundle, with string constants for the type
 * values that getType can be compared against.
 */
package com.example.hikvision.beans;

import android.os.Bundle;

public class ModelBean {
	//模块信息JBean

		public static final String MODEL_MYSHOP_FRAGMENT = "MYSHOPFRAGMENT";
		public static final String MODEL_TYPE_ACTIVITY = "ACTIVITY";
		public static final String MODEL_TYPE_URL = "URL";
		public static final String MODEL_TYPE_OTHER = "OTHER";
		
		private String modelname;
		private String modeltype;
		private String modeltodo;
		private String modelicon;
		
		public String getType(){return this.modeltype;}
		public String getTodo(){return this.modeltodo;}
		public String getName(){return this.modelname;}
		public void setName(String name){this.modelname=name;}
		public String getIcon(){return this.modelicon;}
		public void setIcon(String icon){this.modelicon=icon;}
		
		public ModelBean(Bundle bundle){
			// Bundle.getString returns null for a missing key, so any absent entry leaves its
			// field null. A null bundle throws NullPointerException here.
			this.modelname =bundle.getString("modelname");
			this.modeltype = bundle.getString("modeltype");
			this.modeltodo = bundle.getString("modeltodo");
			this.modelicon = bundle.getString("modelicon");
		}
}

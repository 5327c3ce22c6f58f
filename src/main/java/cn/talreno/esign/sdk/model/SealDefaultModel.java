/*
 * Model with no behavior of its own beyond BaseModel.
 */
package cn.talreno.esign.sdk.model;

import cn.talreno.esign.sdk.model.Interface.IBaseModel;

public class SealDefaultModel extends BaseModel{

	public SealDefaultModel(IBaseModel iModel) {
		super(iModel);
	}
	
}

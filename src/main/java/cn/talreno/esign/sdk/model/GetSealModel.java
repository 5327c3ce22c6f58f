/*
 * Model with no behavior of its own beyond BaseModel.
 */
package cn.talreno.esign.sdk.model;

import cn.talreno.esign.sdk.model.Interface.IBaseModel;

public class GetSealModel extends BaseModel {

	public GetSealModel(IBaseModel iModel) {
		super(iModel);
		
	}
	
}

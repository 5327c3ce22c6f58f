/*
 * Adds no callbacks of its own, so GetSealPresenter receives only the base set.
 */
package cn.talreno.esign.sdk.model.Interface;

public interface IGetSealModel extends IBaseModel {
}

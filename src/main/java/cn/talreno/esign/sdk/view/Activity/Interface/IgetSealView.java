/*
 * Empty interface that, unlike the other view types here, does not extend IBaseView.
 */
package cn.talreno.esign.sdk.view.Activity.Interface;

public interface IgetSealView {
}

/*
 * View type that adds nothing to the IBaseView login and message callbacks.
 */
package cn.talreno.esign.sdk.view.Activity.Interface;

public interface ISealHistoryView extends IBaseView {
}

/*
 * Declares the login and message callbacks that most view interfaces here extend.
 */
package cn.talreno.esign.sdk.view.Activity.Interface;

public interface IBaseView {

    void onLogin();

    void onShowMessage(String message);

}

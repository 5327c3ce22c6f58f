/*
 * Fragment version of IBaseView: messages are ignored, and onLogin creates a Login from TESeal's
 * process data and then finishes the host activity.
 */
package cn.talreno.esign.sdk.view.Activity;

import android.app.Fragment;

import cn.talreno.esign.sdk.TESeal;
import cn.talreno.esign.sdk.action.Login;
import cn.talreno.esign.sdk.bean.ProcessData;
import cn.talreno.esign.sdk.view.Activity.Interface.IBaseView;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment implements IBaseView {

    @Override
    public void onShowMessage(String msg) {

    }


    @Override
    public void onLogin(){
        ProcessData data= TESeal.getInstance().getmProcessData();
        new Login(
                data.getSignId(),data.getAuthType(),data.getSealType(),
                data.getSigner(),data.getName(),data.getContext());
        // Needs the fragment to be attached, because getActivity() returns null otherwise.
        getActivity().finish();
    }


}

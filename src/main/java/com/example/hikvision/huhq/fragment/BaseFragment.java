/*
 * Base for fragments that build their own content: subclasses supply initView and initTitle, and
 * onCreateView creates a DialogDiy2 for the host activity.
 */
package com.example.hikvision.huhq.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.utils.DialogDiy2;

public abstract class BaseFragment extends Fragment {
    public TitleManager titleManager;
    public DialogDiy2 dialogDiy2;
    public BaseFragment(){}
    public abstract void initView(View view);
    public abstract void initTitle();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        dialogDiy2 = new DialogDiy2(getActivity());
        // Fragment's own onCreateView returns null, so subclasses must inflate and return their
        // layout themselves.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}

/*
 * Shows the signed-in user's default seal image and, when the host calls confirm, reports that
 * seal's id back. The host activity must implement OnGetDefaultListener, which onAttach enforces.
 * onStart does a one-time view lookup and loads the image from the application's cached user info.
 * confirm later reads that same user to pass the seal id to the host.
 */
package cn.talreno.esign.sdk.view.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.talreno.esign.sdk.R;
import cn.talreno.esign.sdk.SDKApplication;
import cn.talreno.esign.sdk.bean.UserBean;
import cn.talreno.esign.sdk.presenter.SealDefaultPresenter;
import cn.talreno.esign.sdk.view.Activity.Interface.ISealDefaultView;

/**
 * 显示默认印章
 */
public class SealDefaultFragment extends BaseFragment implements ISealDefaultView {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;

    /**
     * Guards onStart so that the views are looked up and the image is loaded only the first time
     * the fragment starts.
     */
    private boolean mInitBaseItem=false;

    private OnGetDefaultListener mListener;

    ImageView mIvSeal;

    SealDefaultPresenter mPresenter;
    private ProgressBar mProgressBar;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SealDefaultFragment.
     */
    public static SealDefaultFragment newInstance(String param1, String param2) {
        SealDefaultFragment fragment = new SealDefaultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SealDefaultFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        mPresenter=new SealDefaultPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_seal_default, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getView() is available here because onCreateView has already returned the inflated
        // layout.
        if (!mInitBaseItem){
            mInitBaseItem=true;
            initAllItem();
            setAllItemClickListener();
            mProgressBar.setVisibility(View.VISIBLE);
            InitShowData();
        }
    }

    private void initAllItem() {
        mIvSeal= (ImageView) getView().findViewById(R.id.ivSeal);
        mProgressBar= (ProgressBar) getView().findViewById(R.id.progressBar);
    }

    UserBean userInfo;

    /**
     * Reads the user from the application and loads the seal image only when a default seal
     * exists. The user is kept in userInfo for confirm.
     */
    public void InitShowData() {
         userInfo = SDKApplication.getInstance().getUserinfo();
        if(userInfo.getDefaultSeals() !=null){
            SDKApplication.getInstance().loadImg(userInfo.getDefaultSeals().getSealurl(), mIvSeal, getActivity());
        }


        mProgressBar.setVisibility(View.GONE);
    }

    private void setAllItemClickListener() {

    }

    /**
     * Does nothing if the fragment is detached, if onStart has not yet loaded the user, or if the
     * user has no default seal.
     */
    public void confirm(){
        if (mListener != null && userInfo != null && userInfo.getDefaultSeals() != null) {

            mListener.onGetDefaultSeal(userInfo.getDefaultSeals().getId());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here, with a message naming the
            // activity, rather than later in confirm.
            mListener = (OnGetDefaultListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnGetDefaultListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a confirm after detaching makes no call to the old activity.
        mListener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnGetDefaultListener {
        public void onGetDefaultSeal(int defaultSealID);
    }

}

/*
 * Lets the user build an organisation seal from an oval or star template plus two text fields,
 * previewing each choice and saving on confirm. Views are bound on the first onStart. Tapping a
 * template highlights it through setSelector and asks SealTempOrgPresenter to create a seal with 0
 * as the third argument, while confirm sends the current template with 1. The presenter answers
 * through onCreateTempSealSuccess or onCreateTempSealError, and both hide the progress bar that
 * was shown when the request went out. A success with isSave 1 hands the new seal id to the host
 * activity, which must implement OnSealTempOrgListener; any other value loads the returned osskey
 * image into the preview.
 */
package cn.talreno.esign.sdk.view.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.talreno.esign.sdk.R;
import cn.talreno.esign.sdk.SDKApplication;
import cn.talreno.esign.sdk.presenter.SealTempOrgPresenter;
import cn.talreno.esign.sdk.view.Activity.Interface.ISealTempOrgView;

import java.util.ArrayList;
import java.util.List;

public class SealTempOrgFragment extends BaseFragment implements ISealTempOrgView {

    /**
     * Template names sent to the presenter as the second argument of createTempSeal.
     */
    private static final String STAR = "star";
    private static final String OVAL = "oval";
    SealTempOrgPresenter mPresenter;
    private OnSealTempOrgListener mListener;

    //region 控件声明
    private EditText mEtTypeName;
    private EditText mEtRune;
    private ProgressBar mProgressBar;

    private ImageView mIvOval;
    private ImageView mIvStar;
    private ImageView mCreatedSeal;
    //endregion

    //region 逻辑处理等变量
    private boolean mInitBaseItem=false;
    /**
     * Index order matters: setSelector(i) highlights entry i, with oval at 0, star at 1 and the
     * preview image at 2.
     */
    private List<ImageView> mListIv=new ArrayList<>();
    /**
     * This starts empty and is set to oval when the views are first bound.
     */
    private String mTemplateName="";
    //endregion
    /**
     * Use this factory method to create a new instance of
     * this fragment. The parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SealTempOrgFragment.
     */
    public static SealTempOrgFragment newInstance(String param1, String param2) {
        SealTempOrgFragment fragment = new SealTempOrgFragment();

        return fragment;
    }

    public SealTempOrgFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter=new SealTempOrgPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_seal_temp_org, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mInitBaseItem) {
            mInitBaseItem = true;
            //初始化所有控件对象
            initAllItem();
            //绑定其它事件
            setAllItemClickListener();
        }
    }

    private void initAllItem() {
        mEtTypeName=(EditText)getView().findViewById(R.id.et_type_name);
        mEtRune=(EditText)getView().findViewById(R.id.et_rune);
        mIvOval=(ImageView)getView().findViewById(R.id.iv_oval);
        mIvStar=(ImageView)getView().findViewById(R.id.iv_star);
        mCreatedSeal=(ImageView)getView().findViewById(R.id.created_seal);
        mProgressBar=(ProgressBar)getView().findViewById(R.id.progressBar);

        mListIv.add(mIvOval);
        mListIv.add(mIvStar);
        // Because the preview is in the list, each setSelector call in this class (0 or 1) also
        // resets the preview's background to translucent.
        mListIv.add(mCreatedSeal);
    }

    /**
     * 设置所有控件的点击事件
     */
    private void setAllItemClickListener() {

            mIvOval.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelector(0);
                    mTemplateName=OVAL;
                    // Preview request with the trimmed type name and rune text. The third argument
                    // is 0 here and 1 in confirm.
                    mPresenter.createTempSeal("",mTemplateName,0,mEtTypeName.getText().toString().trim(),mEtRune.getText().toString().trim(),1);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            });

        mIvStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelector(1);
                mTemplateName=STAR;
                mPresenter.createTempSeal("",mTemplateName,0,mEtTypeName.getText().toString().trim(),mEtRune.getText().toString().trim(),1);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });

        // Oval is highlighted and chosen as the default template.
        setSelector(0);
        mTemplateName=OVAL;
    }

    /**
     * 获取要显示的数据
     */
    public void InitShowData() {

    }



    /**
     * 点击相应的控件，使控件处于选中状态
     * @param index
     */
    public void setSelector(int index){
        // Example: setSelector(1) turns the star gray and the oval and preview translucent; an
        // index outside 0–2 leaves all three translucent.
        for (int i=0;i<mListIv.size();i++){
            if (index==i){
                mListIv.get(i).setBackgroundColor(getResources().getColor(R.color.tv_background_gray));
            }else{
                mListIv.get(i).setBackgroundColor(getResources().getColor(R.color.tv_translucent));
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnSealTempOrgListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSealTempOrgListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * 确定按钮的具体逻辑
     */
    public void confirm(){
        // Reads the text fields bound in onStart, so it must not run before the first start. The
        // progress bar stays visible until a success or error callback arrives.
        mPresenter.createTempSeal("",mTemplateName,1,mEtTypeName.getText().toString().trim(),mEtRune.getText().toString().trim(),1);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateTempSealSuccess(String osskey, int isSave,int sealId) {
        mProgressBar.setVisibility(View.GONE);
        // isSave 1 ends the flow by reporting the id to the host, and the result is dropped if
        // onDetach cleared the listener. Any other value puts the osskey image in mCreatedSeal as
        // a preview.
        if (isSave==1){
            if (mListener!=null)
                mListener.onCreateOrgSealSuccess(sealId);
        }else{
            SDKApplication.getInstance().loadImg(osskey,mCreatedSeal,getActivity());
        }
    }

    @Override
    public void onCreateTempSealError() {
        // Only hides the progress bar; the selection and preview stay as they were, so the user
        // can tap or confirm again.
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnSealTempOrgListener {
        public void onCreateOrgSealSuccess(int sealId);
    }

}

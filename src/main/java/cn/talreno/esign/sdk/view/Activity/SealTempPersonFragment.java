/*
 * Lets the user pick one of five personal seal templates, preview it and save it, without any text
 * input. The first onStart binds the views and click listeners. Each template tap highlights its
 * image through setSelector, records the template name and asks SealTempPersonPresenter for a
 * seal, passing 0 as the third argument and empty strings for both text arguments. confirm repeats
 * the request for the recorded template with 1. The presenter's success callback either reports
 * the seal id to the host activity, which must implement OnSealTempPersonListener, or loads the
 * returned image into the preview.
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
import cn.talreno.esign.sdk.presenter.SealTempPersonPresenter;
import cn.talreno.esign.sdk.view.Activity.Interface.ISealTempPersonView;

import java.util.ArrayList;
import java.util.List;

public class SealTempPersonFragment extends BaseFragment implements ISealTempPersonView {
    /**
     * Template names passed to the presenter; each is tied to one image view in
     * setAllItemClickListener.
     */
    private static final String FZKC = "fzkc";
    private static final String HYLSF = "hylsf";
    private static final String RECTANGLE = "rectangle";
    private static final String SQUARE = "square";
    private static final String YYGXSF = "yygxsf";

    SealTempPersonPresenter mPresenter;
    private OnSealTempPersonListener mListener;

    //region 控件声明

    private ProgressBar mProgressBar;

    private ImageView mIvFzkc;
    private ImageView mIvHylsf;
    private ImageView mIvRectangle;
    private ImageView mIvSquare;
    private ImageView mIvYygxsf;
    private ImageView mCreatedSeal;
    //endregion

    //region 逻辑处理等变量
    private boolean mInitBaseItem = false;
    private List<ImageView> mListIv = new ArrayList<>();
    /**
     * Null until a template is tapped, since no default is selected at binding; confirm sends
     * whatever value it holds.
     */
    private String mTemplateName;
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new SealTempPersonPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_seal_temp_person, container, false);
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
        mIvFzkc = (ImageView) getView().findViewById(R.id.iv_fzkc);
        mIvHylsf = (ImageView) getView().findViewById(R.id.iv_hylsf);
        mIvRectangle = (ImageView) getView().findViewById(R.id.iv_rectangle);
        mIvSquare = (ImageView) getView().findViewById(R.id.iv_square);
        mIvYygxsf = (ImageView) getView().findViewById(R.id.iv_yygxsf);
        mCreatedSeal = (ImageView) getView().findViewById(R.id.created_seal);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.progressBar);

        // This order sets setSelector's indices 0 to 4. The preview image is left out, so
        // highlighting never touches it.
        mListIv.add(mIvFzkc);
        mListIv.add(mIvHylsf);
        mListIv.add(mIvRectangle);
        mListIv.add(mIvSquare);
        mListIv.add(mIvYygxsf);
    }

    /**
     * 设置所有控件的点击事件
     */
    private void setAllItemClickListener() {
        mIvFzkc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener pairs a setSelector index with its template name. A new template
                // needs a view, a list entry in initAllItem at the matching index, and a listener
                // like this one.
                setSelector(0);
                mTemplateName = FZKC;
                // Both text arguments are empty because this screen has no text input; 0 is the
                // preview value, against 1 in confirm.
                mPresenter.createTempSeal("", mTemplateName, 0, "", "", 1);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });

        mIvHylsf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelector(1);
                mTemplateName = HYLSF;
                mPresenter.createTempSeal("", mTemplateName, 0, "", "", 1);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });

        mIvRectangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelector(2);
                mTemplateName = RECTANGLE;
                mPresenter.createTempSeal("", mTemplateName, 0, "", "", 1);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });

        mIvSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelector(3);
                mTemplateName = SQUARE;
                mPresenter.createTempSeal("", mTemplateName, 0, "", "", 1);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });

        mIvYygxsf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelector(4);
                mTemplateName = YYGXSF;
                mPresenter.createTempSeal("", mTemplateName, 0, "", "", 1);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 确定按钮的具体逻辑
     */
    public void confirm() {
        // Requires a prior tap to set mTemplateName. Either callback hides the progress bar again.
        mPresenter.createTempSeal("", mTemplateName, 1, "", "", 1);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 获取要显示的数据
     */
    public void InitShowData() {

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement OnSealTempPersonListener makes attaching
            // throw a ClassCastException naming it.
            mListener = (OnSealTempPersonListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSealTempPersonListener");
        }
    }

    /**
     * 点击相应的控件，使控件处于选中状态
     *
     * @param index
     */
    public void setSelector(int index) {
        // Example: setSelector(2) turns the rectangle gray and the other four translucent; an
        // out-of-range index clears all highlights.
        for (int i = 0; i < mListIv.size(); i++) {
            if (index == i) {
                mListIv.get(i).setBackgroundColor(getResources().getColor(R.color.tv_background_gray));
            } else {
                mListIv.get(i).setBackgroundColor(getResources().getColor(R.color.tv_translucent));
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a late success callback with isSave 1 is dropped instead of reaching a
        // detached activity.
        mListener = null;
    }

    @Override
    public void onCreateTempSealSuccess(String osskey, int isSave, int sealId) {
        mProgressBar.setVisibility(View.GONE);
        // isSave 1 ends the flow by reporting the id; any other value shows the osskey image in
        // mCreatedSeal.
        if (isSave == 1) {
            if (mListener != null)
                mListener.onCreatePersonSealSuccess(sealId);
        } else {
            SDKApplication.getInstance().loadImg(osskey, mCreatedSeal, getActivity());
        }
    }

    @Override
    public void onCreateTempSealError() {
        // Only hides the progress bar; the highlighted template and mTemplateName stay, so confirm
        // can be tried again.
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnSealTempPersonListener {
        public void onCreatePersonSealSuccess(int sealId);
    }

}

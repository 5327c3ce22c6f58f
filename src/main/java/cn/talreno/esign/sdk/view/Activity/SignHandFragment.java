/*
 * Captures a hand-drawn signature and turns it into a seal on the server. On first start the
 * fragment binds the pad, three colour swatches and a clear button, and drawing or clearing on the
 * pad toggles mSigned, which confirm() checks before saving the pad bitmap as a JPG and passing it
 * to doUploadFile. The presenter uploads that file to OSS, then the view callbacks chain
 * compressSeal with the returned key and addSeal with the compressed image key, each posted to the
 * UI thread. A successful chain ends by reporting the seal id to the host activity through
 * OnSignHandListener, which onAttach requires the activity to implement.
 */
package cn.talreno.esign.sdk.view.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;
import cn.talreno.esign.sdk.R;
import cn.talreno.esign.sdk.SDKApplication;
import cn.talreno.esign.sdk.bean.SealBean;
import cn.talreno.esign.sdk.presenter.SignHandPresenter;
import cn.talreno.esign.sdk.util.TgPictureUtil;
import cn.talreno.esign.sdk.util.signpad.SignaturePad;
import cn.talreno.esign.sdk.view.Activity.Interface.ISignHandView;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 手绘签名
 * 
 */
public class SignHandFragment extends BaseFragment implements ISignHandView {
    protected final String TAG = getClass().getSimpleName();
    private ProgressBar mProgressBar;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Colour code sent with compressSeal: 3 for black (the default), 1 for red, 2 for blue, kept
     * in step with the enlarged swatch.
     */
    private int mPenColor = 3;
    /**
     * Set by the pad's onSigned and reset by its onClear; confirm stops with a toast while this is
     * false.
     */
    private boolean mSigned = false;
    /**
     * Swatch edge lengths read from string resources in initAllItem; the selected swatch gets
     * mCheckedSize and the other two mUncheckSize.
     */
    private int mUncheckSize;;
    private int mCheckedSize;

    /**
     * Guards onStart so views are bound and listeners attached once, although onStart runs each
     * time the fragment becomes visible again.
     */
    private boolean mInitBaseItem = false;// 初始化资源

    private OnSignHandListener mListener;

    private SignaturePad mSignaturePad;
    private ImageView ivblack;
    private ImageView ivred;
    private ImageView ivblue;
    private TextView mClearButton;

    private SignHandPresenter mPresenter;

    /**
     * Stores both strings in the arguments Bundle so they survive re-creation of the fragment;
     * onCreate reads them back.
     */
    public static SignHandFragment newInstance(String param1, String param2) {
        SignHandFragment fragment = new SignHandFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SignHandFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists; the presenter reports back through the ISignHandView
        // methods further down.
        mPresenter = new SignHandPresenter(this);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_hand, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mInitBaseItem) {
            mInitBaseItem = true;
            // Must run after onCreateView, because every lookup goes through getView().
            initAllItem();
            setAllItemClickListener();
            InitShowData();
        }
    }

    /**
     * 初始化所有控件
     */
    private void initAllItem() {
        mSignaturePad = (SignaturePad) getView().findViewById(R.id.signature_pad);
        mClearButton = (TextView) getView().findViewById(R.id.clear_button);
        ivblack = (ImageView) getView().findViewById(R.id.ivblack);
        ivred = (ImageView) getView().findViewById(R.id.ivred);
        ivblue = (ImageView) getView().findViewById(R.id.ivblue);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.progressBar);

        // Both resources must hold plain integer text, otherwise parseInt throws
        // NumberFormatException during onStart.
        mUncheckSize = Integer.parseInt(getString(R.string.uncheck_size).toString());
        mCheckedSize = Integer.parseInt(getString(R.string.checked_size).toString());

        // Black is the default pen (mPenColor 3), so its swatch starts enlarged while red and blue
        // keep their layout size.
        setViewSize(ivblack, mCheckedSize, mCheckedSize);
    }

    /**
     * 设置所有控件的监听
     */
    private void setAllItemClickListener() {
        ivblack.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each swatch click sets the code, the pad colour and resizes all three swatches
                // so exactly one appears selected.
                mPenColor = 3;
                mSignaturePad.setPenColor(Color.BLACK);
                setViewSize(ivblack, mCheckedSize, mCheckedSize);
                setViewSize(ivred, mUncheckSize, mUncheckSize);
                setViewSize(ivblue, mUncheckSize, mUncheckSize);
            }
        });
        ivred.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPenColor = 1;
                mSignaturePad.setPenColor(Color.RED);
                setViewSize(ivred, mCheckedSize, mCheckedSize);
                setViewSize(ivblack, mUncheckSize, mUncheckSize);
                setViewSize(ivblue, mUncheckSize, mUncheckSize);
            }
        });
        ivblue.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPenColor = 2;
                mSignaturePad.setPenColor(Color.BLUE);
                setViewSize(ivblue, mCheckedSize, mCheckedSize);
                setViewSize(ivred, mUncheckSize, mUncheckSize);
                setViewSize(ivblack, mUncheckSize, mUncheckSize);
            }
        });
        // 签署监听
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigned() {
            }

            @Override
            public void onSigned() {
                // Clear is enabled only while the pad holds a stroke; onClear disables it again.
                mClearButton.setEnabled(true);
                mSigned = true;
            }

            @Override
            public void onClear() {
                mClearButton.setEnabled(false);
                mSigned = false;
            }
        });
        // 清空
        mClearButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the pad fires its onClear listener, which resets mSigned and disables
                // this button.
                mSignaturePad.clear();
            }
        });

    }

    /**
     * Runs save, then upload; nothing is saved or uploaded until the user has drawn something.
     */
    public void confirm() {
        if (mSigned == false) {
            SDKApplication.getInstance().midToast("按钮提示“您还未创建签名，请先创建签名");
            return;
        }
        try {
            Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
            File photoDir = TgPictureUtil.getAlbumStorageDir("SignaturePad");
            // The name is Signature_ followed by the millisecond clock, so repeated confirms write
            // separate files.
            String photoName = String.format("Signature_%d.jpg", System.currentTimeMillis());
            File photo = new File(photoDir, photoName);
            // Only a successful save starts the upload; a failed save returns silently with no
            // message.
            if (addSignatureToGallery(signatureBitmap, photo.getPath())) {
                Intent returnIntent = new Intent();
                SealBean sb = new SealBean();
                sb.filePath = photo.getPath();
                sb.fileName = photoName;
                sb.penColor = mPenColor;
                doUploadFile(sb.fileName, sb.filePath, sb.penColor);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 上传签名图片到阿里云
     *
     * @param photoName
     * @param photoPath
     * @param mPenColor
     */
    public void doUploadFile(final String photoName, final String photoPath, final int mPenColor) {
        // Hidden again by onFailure below or by the compress and add-seal callbacks.
        mProgressBar.setVisibility(View.VISIBLE);
        // SaveCallback methods may arrive off the main thread, hence runOnUiThread; a null
        // activity means the fragment is detached and the result is dropped.
        mPresenter.SendSignPicToOSS(photoName, photoPath, new SaveCallback() {
            @Override
            public void onSuccess(final String key) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The OSS key of the uploaded file and the chosen pen colour feed the compression
                // request, whose reply arrives in onCompressSeal or onCompressSealError.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 发送压缩印章接口请求
                        mPresenter.compressSeal(key, mPenColor, 0);
                    }
                });
                Log.i(TAG, "doUploadFileonSuccess");
            }

            @Override
            public void onProgress(String key, int arg1, int arg2) {

            }

            @Override
            public void onFailure(String key, OSSException ossException) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Upload failure ends the chain here: a toast and a hidden spinner, with
                        // no retry.
                        SDKApplication.getInstance().midToast("印章创建失败");
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * 保存图片
     *
     * @param signature
     *            待保存的图片
     * @param jpgpath
     *            保存路径
     * @return
     */
    private boolean addSignatureToGallery(Bitmap signature, String jpgpath) {
        // Returns true only when saveBitmapToJPG finishes without IOException; any other exception
        // propagates to the catch in confirm.
        boolean result = false;
        File photo;
        try {
            photo = new File(jpgpath);
            TgPictureUtil.saveBitmapToJPG(signature, photo);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 设置控件的大小
     *
     * @param view
     * @param width
     * @param height
     */
    private void setViewSize(View view, int width, int height) {
        // The cast assumes each swatch sits in a RelativeLayout; any other parent raises
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                .getLayoutParams();

        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    private void InitShowData() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time with a
            // ClassCastException naming the activity.
            mListener = (OnSignHandListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSignHandListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a late onAddSeal does not call into a detached activity; onAddSeal checks for
        // null.
        mListener = null;
    }

    @Override
    public void onCompressSeal(JSONObject jo_inf) {
        // The compressed image key comes from "img1" and falls back to an empty string, which is
        // still passed on to addSeal.
        final String key = JSONUtils.getString(jo_inf, "img1", "");
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Final request of the chain; its reply arrives in onAddSeal or onAddSealError.
                mPresenter.addSeal(key, 0, 3, 3);
            }
        });
    }

    @Override
    public void onCompressSealError(JSONObject errJo) {
        // Error callbacks only hide the spinner without a message; the drawn signature stays, so
        // confirm can be pressed again.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAddSealError(JSONObject jo_inf) {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAddSeal(SealBean sb) {
        mProgressBar.setVisibility(View.GONE);
        if (null != mListener) {
            // Only the new seal's id leaves the fragment.
            mListener.onSignHandSuccess(sb.getId());
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated to
     * the activity.
     */
    public interface OnSignHandListener {
        /**
         * Called once the presenter reports the seal as added.
         */
        public void onSignHandSuccess(int sealId);
    }

}

/*
 * Lets the user obtain a seal through up to four tabs: hand-drawn, default, template and history,
 * each shown in its own panel. The intent's sealType string chooses which tabs are visible, and
 * setSelector switches the panel and records currentIndex. The title-bar "签署" button sends confirm
 * to the fragment for the current tab and saves that tab as the preferred one. Each fragment
 * returns a seal id through its listener callback, and response reports success to SDKApplication
 * and closes the screen. Pressing back reports a cancel with status 2.
 */
package cn.talreno.esign.sdk.view.Activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.StringUtils;
import cn.talreno.esign.sdk.R;
import cn.talreno.esign.sdk.SDKApplication;
import cn.talreno.esign.sdk.bean.UserBean;
import cn.talreno.esign.sdk.presenter.GetSealPresenter;
import cn.talreno.esign.sdk.view.Activity.Interface.IgetSealView;

import java.util.ArrayList;
import java.util.List;

public class GetSealActivity extends BaseActivity implements IgetSealView, SignHandFragment.OnSignHandListener,
        SealDefaultFragment.OnGetDefaultListener, SealHistoryFragment.OnSealHistoryListener,
        SealTempPersonFragment.OnSealTempPersonListener, SealTempOrgFragment.OnSealTempOrgListener {

    SealDefaultFragment mFgDefault;
    SignHandFragment mFgHand;
    Fragment mFgTemplate;
    SealHistoryFragment mFgHistory;
    TextView mTvDefault;
    TextView mTvHand;
    TextView mTvHistory;
    TextView mTvTemplate;
    RelativeLayout mRlDefault;
    RelativeLayout mRlHand;
    RelativeLayout mRlHistory;
    RelativeLayout mRlTemplate;
    /**
     * Both lists follow the order hand, default, template, history, so index 0 to 3 means the same
     * tab everywhere. Template is index 2 and history is 3, which differs from the field order
     * above.
     */
    List<TextView> mListNav = new ArrayList<>();
    List<RelativeLayout> mListRight = new ArrayList<>();

    GetSealPresenter mPresenter;
    private String mSignId;
    private String mCode = "";
    private String mSealType;
    private String mSigner;
    /**
     * Changed only by setSelector; the confirm button uses it to choose which fragment handles the
     * action.
     */
    private int currentIndex;
    private UserBean mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set here, because BaseActivity.onStart looks up views after onCreate.
        setContentView(R.layout.activity_get_seal);
        mPresenter = new GetSealPresenter(this);
        // The extras are read before onStart, so InitShowData can already use mSealType.
        mCode = getIntent().getStringExtra("code");
        mSealType = getIntent().getStringExtra("sealType");
        mSigner = getIntent().getStringExtra("signer");
        mSignId = getIntent().getStringExtra("signId");
    }

    @Override
    protected void initAllItem() {
        mTvHand = (TextView) findViewById(R.id.tv_hand);
        mTvDefault = (TextView) findViewById(R.id.tv_default);
        mTvHistory = (TextView) findViewById(R.id.tv_history);
        mTvTemplate = (TextView) findViewById(R.id.tv_template);
        mRlHand = (RelativeLayout) findViewById(R.id.rl_hand);
        mRlDefault = (RelativeLayout) findViewById(R.id.rl_default);
        mRlHistory = (RelativeLayout) findViewById(R.id.rl_history);
        mRlTemplate = (RelativeLayout) findViewById(R.id.rl_template);

        // The template fragment is not looked up from the layout; InitShowData creates it and
        // places it in rl_template.
        mFgHand = (SignHandFragment) getFragmentManager().findFragmentById(R.id.fg_hand);
        mFgDefault = (SealDefaultFragment) getFragmentManager().findFragmentById(R.id.fg_default);
        mFgHistory = (SealHistoryFragment) getFragmentManager().findFragmentById(R.id.fg_history);

        mListNav.add(mTvHand);
        mListNav.add(mTvDefault);
        mListNav.add(mTvTemplate);
        mListNav.add(mTvHistory);
        mListRight.add(mRlHand);
        mListRight.add(mRlDefault);
        mListRight.add(mRlTemplate);
        mListRight.add(mRlHistory);

        // Must run after the lists are filled, because setSelector walks them.
        InitShowData();

    }

    @Override
    protected void setAllItemClickListener() {
        // The title views were assigned by initBaseView, which BaseActivity calls before this
        // method.
        mTitleText.setText("");
        mTitleNext.setText("签署");

        mTvHand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelector(0);
            }
        });

        mTvDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelector(1);
            }
        });

        mTvHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelector(3);
            }
        });

        mTvTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelector(2);
            }
        });

        mTitleNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFastClick()) {
                    if (currentIndex == 0) {
                        mFgHand.confirm();
                    } else if (currentIndex == 1) {
                        mFgDefault.confirm();
                    } else if (currentIndex == 3) {
                        mFgHistory.confirm();
                    }else if(currentIndex == 2){
                        // Uses the same userType test as InitShowData, so the cast matches the
                        // class that was actually created there.
                        if(StringUtils.isEquals(mUserInfo.getUserType(),"1")){
                            ((SealTempPersonFragment)mFgTemplate).confirm();
                        }
                        else{
                            ((SealTempOrgFragment)mFgTemplate).confirm();
                        }
                    }

                    // The saved index is what SelectorDefault reads the next time this screen
                    // opens.
                    SDKApplication.getInstance().getCustomeInfo().setSealType(currentIndex);
                    SDKApplication.getInstance().getCustomeInfo().save2Preferences();
                }
            }
        });
    }

    /**
     * 初始化页面：
     * sealType 为 "1" 且用户没有默认印章时，直接显示模板生成页
     */
    private void InitShowData() {

        mUserInfo = SDKApplication.getInstance().getUserinfo();

        // With sealType "1" and no default seals, only the template tab is made visible and
        // selected. The other tabs keep the visibility set in the layout, and the saved preference
        // is not applied.
        if (StringUtils.isEquals(mSealType, "1") && SDKApplication.getInstance().getUserinfo().getDefaultSeals() == null) {
            mTvTemplate.setVisibility(View.VISIBLE);
            if (StringUtils.isEquals(mUserInfo.getUserType(),"1")){
                mFgTemplate = new SealTempPersonFragment();
            }
            else
            {
                mFgTemplate = new SealTempOrgFragment();
            }
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.rl_template,   mFgTemplate);
            ft.commit();
            setSelector(2);
        } else {
            // Here mSealType is treated as a set of digits. For example, "013" shows hand, default
            // and history and hides template. Each visible tab calls setSelector, so the highest
            // digit present is selected until SelectorDefault runs.
            if (mSealType.contains("0")) {
                mTvHand.setVisibility(View.VISIBLE);
                setSelector(0);
            } else {
                mTvHand.setVisibility(View.GONE);
            }
            if (mSealType.contains("1")) {
                mTvDefault.setVisibility(View.VISIBLE);
                setSelector(1);
            } else {
                mTvDefault.setVisibility(View.GONE);
            }
            if (mSealType.contains("2")) {
                mTvTemplate.setVisibility(View.VISIBLE);

                if (StringUtils.isEquals(mUserInfo.getUserType(),"1")){
                    mFgTemplate = new SealTempPersonFragment();
                }
                else
                {
                    mFgTemplate = new SealTempOrgFragment();
                }

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.rl_template,   mFgTemplate);
                ft.commit();
                setSelector(2);
            } else {
                mTvTemplate.setVisibility(View.GONE);
            }
            if (mSealType.contains("3")) {
                mTvHistory.setVisibility(View.VISIBLE);
                setSelector(3);
            } else {
                mTvHistory.setVisibility(View.GONE);
            }
            SelectorDefault();
        }
    }







    private void SelectorDefault(){
        int default_select_type=0;
        try{
            // If reading the saved tab throws any exception, tab 0 is used.
            default_select_type=SDKApplication.getInstance().getCustomeInfo().getSealType();
        }
        catch (Exception ex){
            default_select_type=0;
        }
        // The saved tab is applied only if its digit is in mSealType. For example, with a saved 3
        // and sealType "01", tab 1 stays selected.
        if(mSealType.contains(String.valueOf(default_select_type)))
            setSelector(default_select_type);
    }


    @Override
    public void onShowMessage(String msg) {

    }


    public void setSelector(int index) {
        // An index outside 0 to 3 hides every panel and leaves currentIndex unchanged.
        for (int i = 0; i < mListNav.size(); i++) {
            if (index == i) {
                mListNav.get(i).setTextColor(Color.WHITE);
                mListNav.get(i).setBackgroundColor(getResources().getColor(R.color.text_status));
                mListRight.get(i).setVisibility(View.VISIBLE);
                currentIndex = index;
            } else {
                mListNav.get(i).setTextColor(getResources().getColor(R.color.button_login_normal_small));
                mListNav.get(i).setBackgroundResource(R.drawable.shape_choose);
                mListRight.get(i).setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onSignHandSuccess(int seal_id) {
        // All five fragment callbacks lead to response with the seal id they received.
        response(seal_id);
    }

    @Override
    public void onGetDefaultSeal(int seal_id) {
        response(seal_id);
    }

    @Override
    public void onSelected(int seal_id) {
        response(seal_id);
    }

    @Override
    public void onCreatePersonSealSuccess(int seal_id) {
        response(seal_id);
    }

    @Override
    public void onCreateOrgSealSuccess(int seal_id) {
        response(seal_id);
    }

    private void response(int seal_id) {
        // Status 0 with an empty message marks success. finish() is used instead of onBackPressed,
        // so no cancel is reported afterwards.
        SDKApplication.getInstance().response(mCode, seal_id, mSignId, mSigner, 0, "");
        finish();
    }

    @Override
    public void onBackPressed() {
        // Reports a cancel with an empty code, seal id 0, status 2 and a message meaning that the
        // user cancelled, before the normal back handling closes the screen.
        SDKApplication.getInstance().response("", 0, mSignId, mSigner, 2, "用户取消操作");
        super.onBackPressed();
    }


}

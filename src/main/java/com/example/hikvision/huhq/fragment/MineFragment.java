/*
 * Shows the personal-centre screen, whose sections depend on the stored user grade. onCreateView
 * inflates the layout and then runs initTitle and initView. initView reads "userGrade", shows the
 * grade 1 or grade 2 sections and wires the click targets; for any other grade it shows a relogin
 * dialog and stops early. Each onResume reloads user details into the name, coin, rank, avatar and
 * pay-amount views and refreshes the title's message number, and for grade 2 it also fetches the
 * score shown as the HaiMian amount. onClick sends each tapped view to its screen, and
 * reloginDialogShown keeps the first resume after initView from showing a second dialog.
 */
package com.example.hikvision.huhq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ExchangeProListActivity;
import com.example.hikvision.activitys.InvoiceActivity;
import com.example.hikvision.activitys.MyPrizeActivity;
import com.example.hikvision.activitys.OrderActivity;
import com.example.hikvision.activitys.PersonalDataActivity;
import com.example.hikvision.activitys.PersonalSettingActivity;
import com.example.hikvision.activitys.RebateActivity;
import com.example.hikvision.aftersale.utils.Redirect;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.huhq.order.OrderForThridActivity;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.ui.RoundImageView;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.SomeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener,TitleManager.SettingEvent {
	private RoundImageView iv_tou;
	/**
	 * This fragment's own title manager, assigned in initTitle; onResume checks this field, not
	 * the one inherited from BaseFragment.
	 */
	private TitleManager titleManager;
	private View view;
	private TextView mHikCoinAmount;
	private TextView mHaiMianCoinAmount;
	private String grade;
	/**
	 * Set when initView has just shown the relogin dialog, so the next onResume skips showing it
	 * again and clears the flag.
	 */
	private boolean reloginDialogShown;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Called so that the base class creates its dialog; the view it returns is discarded.
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_mine_centre, container,false);
        // initTitle runs after inflation because TitleManager is given the inflated view.
        initTitle();
        initView(view);
		return view;
	}

	@Override
	public void initView(View view){
		ImageView mPersonSetting =(ImageView) view.findViewById(R.id.personal_setting);
		mPersonSetting.setOnClickListener(this);
		mHaiMianCoinAmount=(TextView) view.findViewById(R.id.hik_hmjf_amount);
		mHikCoinAmount =(TextView) view.findViewById(R.id.hik_coin_amount);
		RelativeLayout mHikCoin=(RelativeLayout) view.findViewById(R.id.wdhkb);
		RelativeLayout mHaimian=(RelativeLayout) view.findViewById(R.id.wdhmjf);
		mHikCoin.setOnClickListener(this);
		mHaimian.setOnClickListener(this);
		LinearLayout mOneGrade = (LinearLayout)view.findViewById(R.id.order_grade1);
		LinearLayout mTwoGrade = (LinearLayout)view.findViewById(R.id.order_grade2);
		RelativeLayout mHikOrder = (RelativeLayout)view.findViewById(R.id.hik_order);
		RelativeLayout mElseOrder = (RelativeLayout)view.findViewById(R.id.else_order);
		LinearLayout mRank_hikcoin = (LinearLayout)view.findViewById(R.id.ar1_ar2);
		LinearLayout mExtraInfo = (LinearLayout)view.findViewById(R.id.my_extra_info);
		RelativeLayout myfp = (RelativeLayout) view.findViewById(R.id.wdfp);
		RelativeLayout myfl = (RelativeLayout) view.findViewById(R.id.wdfl);
		RelativeLayout myjp = (RelativeLayout) view.findViewById(R.id.wdjp);
		RelativeLayout mydjq = (RelativeLayout) view.findViewById(R.id.mine_cash_gift);
		RelativeLayout myhkb =  (RelativeLayout) view.findViewById(R.id.wdhkb);
		new DButil();
		// The grade decides which sections appear and, in onClick and onResume, which order screen
		// opens and which extra request runs.
		grade = DButil.getValue(getActivity(), "userGrade");
        // Comparing against the literal first means a null grade falls to the relogin branch
        // instead of throwing.
        if ("1".equals(grade)){
            mHikCoin.setVisibility(View.VISIBLE);
            mHaimian.setVisibility(View.GONE);
            mOneGrade.setVisibility(View.VISIBLE);
            mTwoGrade.setVisibility(View.GONE);
            mydjq.setVisibility(View.GONE);
        } else if ("2".equals(grade)){
            mHikCoin.setVisibility(View.GONE);
            mHaimian.setVisibility(View.VISIBLE);
            mydjq.setVisibility(View.VISIBLE);
            mOneGrade.setVisibility(View.GONE);
            mTwoGrade.setVisibility(View.VISIBLE);
            // Grade 2 also hides the rank and coin strip and the extra info block, which grade 1
            // leaves as laid out.
            mRank_hikcoin.setVisibility(View.GONE);
            mExtraInfo.setVisibility(View.GONE);
        } else {
            DialogDiy dd=new DialogDiy();
            dd.showNormalDialog(getActivity(),"账号信息异常,请重新登录",null,null,null, new DialogDiy.MyDialogOnClickListener() {
                @Override
                public void onClick(View v) {
                    new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
                }
            });
            // Returning here leaves all the remaining click targets without listeners.
            reloginDialogShown = true;
            return;
        }
		// These listeners are wired only for a valid grade; every click goes to onClick, which
		// dispatches on the view id.
		mHikOrder.setOnClickListener(this);
		mElseOrder.setOnClickListener(this);
		ImageButton btndqz=(ImageButton)view.findViewById(R.id.signature);
		ImageButton btndtj=(ImageButton)view.findViewById(R.id.submit);
		ImageButton btndfh=(ImageButton)view.findViewById(R.id.audit);
		ImageButton btnyjh=(ImageButton)view.findViewById(R.id.deliver);
		ImageButton btntk=(ImageButton)view.findViewById(R.id.more);
		LinearLayout mydd = (LinearLayout)view.findViewById(R.id.wddd);
		btndqz.setOnClickListener(this);
		btndtj.setOnClickListener(this);
		btndfh.setOnClickListener(this);
		btnyjh.setOnClickListener(this);
		btntk.setOnClickListener(this);
		myfp.setOnClickListener(this);
		myfl.setOnClickListener(this);
		myjp.setOnClickListener(this);
		mydd.setOnClickListener(this);
		mydjq.setOnClickListener(this);
		myhkb.setOnClickListener(this);
		view.findViewById(R.id.my_information).setOnClickListener(this);
		iv_tou=(RoundImageView)view.findViewById(R.id.id_img11);
	}

	@Override
	public void initTitle() {
		titleManager = new TitleManager(getActivity(),TitleManager.NavType.personalCenter,null,view);
		titleManager.setText("我的海康");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// A click from a view id with no case here does nothing.
			case R.id.my_information:
				Intent intent =new Intent(getActivity(), PersonalDataActivity.class);
				startActivity(intent);
				break;
			case R.id.wddd:
				Intent intent1=new Intent();
				// Grade 2 users get the third-party order screen; grade 1 and any other value open
				// the regular order list.
				if ("2".equals(grade)) {
					intent1.setClass(getActivity(), OrderForThridActivity.class);
				} else{
					intent1.setClass(getActivity(), OrderActivity.class);
				}
				startActivity(intent1);
				break;
			// The status buttons open OrderActivity with a btnName extra carrying the tab label,
			// such as 待签章; the more button passes no extra.
			case R.id.signature:
				Intent intent2=new Intent();
				intent2.putExtra("btnName", "待签章");
				intent2.setClass(getActivity(), OrderActivity.class);
				startActivity(intent2);
				break;
			case R.id.submit:
				Intent intent3=new Intent();
				intent3.putExtra("btnName", "待提交");
				intent3.setClass(getActivity(), OrderActivity.class);
				startActivity(intent3);
				break;
			case R.id.audit:
				Intent intent4=new Intent();
				intent4.putExtra("btnName", "待发货");
				intent4.setClass(getActivity(), OrderActivity.class);
				startActivity(intent4);
				break;
			case R.id.deliver:
				Intent intent5=new Intent(getActivity(), OrderActivity.class);
				intent5.putExtra("btnName", "已发货");
				startActivity(intent5);
				break;
			case R.id.more:
				Intent intent6=new Intent(getActivity(), OrderActivity.class);
				startActivity(intent6);
				break;
			case R.id.wdfp:
				Intent intent7=new Intent(getActivity(), InvoiceActivity.class);
				startActivity(intent7);
				break;
			case R.id.wdfl:
				Intent intent8=new Intent(getActivity(), RebateActivity.class);
				startActivity(intent8);
				break;
			case R.id.wdjp:
				Intent intent9=new Intent(getActivity(), MyPrizeActivity.class);
				startActivity(intent9);
				break;
			case R.id.personal_setting:
                Redirect.startPersonSetting(getActivity());
				break;
			case R.id.hik_order:
				// The two order entries open the same screen and differ only in the index passed:
				// 0 for hik_order and 1 for else_order.
				OrderForThridActivity.actionStart(getActivity(), 0);
				break;
			case R.id.else_order:
                OrderForThridActivity.actionStart(getActivity(), 1);
				break;
            case R.id.mine_cash_gift:
                Redirect.startCashGift(getActivity());
                break;
            // The coin entry shown to grade 1 and the score entry shown to grade 2 both open the
            // exchange product list.
            case R.id.wdhkb:
                Intent intent11=new Intent(getActivity(),ExchangeProListActivity.class);
                startActivity(intent11);
                break;
            case R.id.wdhmjf:
                Intent intent12=new Intent(getActivity(),ExchangeProListActivity.class);
                startActivity(intent12);
                break;
        }
	}

	@Override
	public void onResume(){
		super.onResume();
		// Data reloads on every resume, not only at creation, so the values are fetched again each
		// time the user returns to this screen.
		loadData();
		// Refreshes the title's message number on each resume.
		if(titleManager!=null){
			titleManager.getMessageNum(TitleManager.NavType.personalCenter);
		}
		// Grade "1" needs no extra request, since its coin amount comes from loadData. Grade "2"
		// also fetches its own score. Other grades get the relogin dialog again on each later resume.
		if("1".equals(grade)){
		} else if ("2".equals(grade)){
		    getHaiMianCoin();
        } else if (reloginDialogShown){
            reloginDialogShown = false;
        } else{
            DialogDiy dd=new DialogDiy();
            dd.showNormalDialog(getActivity(),"账号信息异常,请重新登录",null,null,null, new DialogDiy.MyDialogOnClickListener() {
                @Override
                public void onClick(View v) {
                    new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
                }
            });
        }
	}

	/**
	 * Fetches the grade 2 score from the HaiMian info.json endpoint through the shared request
	 * queue; this request shows no progress indicator and does nothing on error or login redirect.
	 */
	private void getHaiMianCoin() {
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_haimian_coin) + "info.json";
        UrlRequestBean urlBean = new UrlRequestBean(getActivity(), url, new UrlRequestBean.Options() {

            @Override
            public void onGetData(JSONObject response) {
                try {
                    // Only errcode "0" updates the amount, and a reply without score shows 0.0;
                    // any other errcode or a parse failure leaves the previous text.
                    String errcode = response.getString("errcode");
                    if ("0".equals(errcode)) {
						mHaiMianCoinAmount.setText(response.has("score")? response.getString("score"):"0.0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeRequest() {
            }

            @Override
            public void beforeGOlogin() {

            }

            @Override
            public void onError() {

            }

        });
        requestManager.addRequest(urlBean);
        requestManager.begin();
    }

	@Override
	public void toSetting() {
		  Intent intent =new Intent(getActivity(), PersonalSettingActivity.class);
          startActivity(intent);
	}

	/**
	 * Requests the user's info.json and fills the header views when the reply arrives; the
	 * progress bar shows in beforeRequest and is hidden on data, on error and on login redirect
	 * alike.
	 */
	protected void loadData() {
		final TextView userName = (TextView) view.findViewById(R.id.user_name);
		// This local is named view and hides the field, so the lookups below reach the inflated
		// layout through this.view.
		final TextView view = (TextView) this.view.findViewById(R.id.hkb_num);
		final TextView userRank = (TextView) this.view.findViewById(R.id.pm_num);
		final LinearLayout payamountll=(LinearLayout) this.view.findViewById(R.id.pay_amount_ll);
		final ProgressBar tishi_bar = (ProgressBar) this.view.findViewById(R.id.tishi_bar);
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_user)+ "info.json";
		UrlRequestBean urlBean = new UrlRequestBean(getActivity(), url,new UrlRequestBean.Options() {
			@Override
			public void onGetData(JSONObject response) {
				tishi_bar.setVisibility(View.GONE);
				try {
					// name is read with getString, so a reply without it throws JSONException and
					// skips score, rank, avatar and pay amount, leaving their previous text.
					userName.setText(response.getString("name"));
					// A missing score or rank sets the text to an empty string rather than keeping
					// the old value.
					mHikCoinAmount.setText(response.has("score")?String.valueOf(response.getString("score")):"");
					userRank.setText(response.has("rank")?response.getString("rank"):"");
					//设置头像
					if(response.has("avatarUrl")){
						// avatarUrl is appended to the image base URL before the image loads into
						// the round avatar view.
						SomeUtils.setImageLoader3(iv_tou,SomeUtils.getUrl(R.string.json_img_url)+ response.getString("avatarUrl"));
					}
					// The pay-amount row is shown or hidden on every reply, so it follows the
					// latest response.
					if(response.has("amountPay")){
						payamountll.setVisibility(View.VISIBLE);
						final TextView tv=(TextView) MineFragment.this.view.findViewById(R.id.pay_amount);
						tv.setText(response.has("amountPay")?response.getString("amountPay"):"");
					}else{
						payamountll.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}

			}

			@Override
			public void beforeRequest() {
				tishi_bar.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeGOlogin() {
				tishi_bar.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				tishi_bar.setVisibility(View.GONE);
			}

		});
		// Adding the request and then calling begin starts it; both fetches in this fragment use
		// the shared UrlRequestManager.Instance.
		requestManager.addRequest(urlBean);
		requestManager.begin();
	}

}

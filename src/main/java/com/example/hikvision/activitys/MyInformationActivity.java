/*
 * Shows and edits the signed-in user's account details. Each time the screen resumes it fetches
 * account JSON and fills read-only text views, the editable contact fields and an SMS on/off
 * toggle. The toggle's state is kept in the image view's tag as "0" or "1". Saving checks the
 * mobile and phone numbers with regexes before it queues an update request; if either is invalid,
 * a toast is shown and nothing is sent. Both requests go through the shared UrlRequestManager
 * singleton and share one progress bar and one error layout, and tapping that error layout reloads
 * the account data.
 */
package com.example.hikvision.activitys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.aftersale.utils.Redirect;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.SomeUtils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 *
 */
public class MyInformationActivity extends ActivityBase implements View.OnClickListener
{
	private RelativeLayout mChangeBindPhone; // 更换绑定手机
	private TextView tv_sid;
	private TextView tv_grade;
	private TextView tv_companyname;
	private TextView tv_email;
	private TextView tv_legalman;
	private TextView tv_address;
	private TextView tv_login;
	private EditText et_linkman;
	private TextView et_mobile;
	private EditText et_phone;

	/**
	 * Its tag ("0" off, "1" on) is the SMS preference. init, LoadData and onClick always set the
	 * image and the tag together, and save reads only the tag.
	 */
	private ImageView iv_sms;

	@Override
	protected void myOnCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.data_details);
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.data_details, null);
		new TitleManager(this, TitleManager.NavType.productDetail, null, null).setText("个人信息");
		init();// 初始化
	}

	/**
	 * Reloading on every resume refreshes the fields whenever the screen comes back to the
	 * foreground, including after returning from the bind-mobile screen.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		LoadData();
	}

	private void init()
	{
		tv_sid = (TextView) findViewById(R.id.user_sid);
		tv_grade = (TextView) findViewById(R.id.user_grade);
		tv_companyname = (TextView) findViewById(R.id.company_name);
		tv_email = (TextView) findViewById(R.id.email);
		tv_legalman = (TextView) findViewById(R.id.legalman);
		tv_address = (TextView) findViewById(R.id.address);
		tv_login = (TextView) findViewById(R.id.user_login);
		et_linkman = (EditText) findViewById(R.id.linkman);
		et_mobile = (TextView) findViewById(R.id.mobile);
		et_phone = (EditText) findViewById(R.id.phone);
		iv_sms = (ImageView) findViewById(R.id.is_receive_sms);
		mChangeBindPhone = (RelativeLayout) findViewById(R.id.change_bind_phone);
		// Default before any data arrives: off, with tag "0", so save has a valid tag to read even
		// if loading fails.
		iv_sms.setImageResource(R.drawable.set_close);
		iv_sms.setTag("0");
		iv_sms.setOnClickListener(this);
		mChangeBindPhone.setOnClickListener(this);
		// The mobile number is not typed here; tapping it opens the bind-mobile screen, the same
		// as the change-bind row.
		et_mobile.setOnClickListener(this);

		findViewById(R.id.save).setOnClickListener(this);
	}

	// 执行保存操作
	private void save()
	{
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_msg);
		final UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_user)
				+ "update_account.json";
		// Retry after a failed save calls LoadData, not save, so it re-fetches the account rather
		// than resending. A successful fetch then writes server values over the edited fields.
		errMsg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LoadData();
			}
		});
		// beforeRequest swaps the error view for the spinner, and onError swaps them back, so only
		// one of the two is visible at a time.
		UrlRequestBean urlbean = new UrlRequestBean(
				MyInformationActivity.this, url, new UrlRequestBean.Options()
				{
					@Override
					public void beforeRequest()
					{
						errMsg.setVisibility(View.GONE);
						tishiBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onError()
					{
						tishiBar.setVisibility(View.GONE);
						errMsg.setVisibility(View.VISIBLE);
					}

					@Override
					public void onGetData(JSONObject s)
					{
						tishiBar.setVisibility(View.GONE);
						DialogDiy dd=new DialogDiy();
						try
						{
							// Success is the string "true" in "success". Confirming the dialog
							// then closes the screen. If a key is missing, the spinner is hidden
							// and the error view is shown.
							if (s.getString("success").equals("true"))
							{
								dd.showNormalDialog(MyInformationActivity.this, "更新成功", null, null, null,new DialogDiy.MyDialogOnClickListener() {
									
									@Override
									public void onClick(View v) {
										MyInformationActivity.this.finish();
										
									}
								});
							} else
							{
								// On failure the server's errmsg is shown with no click handler,
								// so the screen stays open for another try.
								dd.showNormalDialog(MyInformationActivity.this, s.getString("errmsg"), null, null, null,null);
							}

						} catch (JSONException e)
						{
							errMsg.setVisibility(View.VISIBLE);
						}
					}
				});
		// linkman is sent without any check and may be empty. It is added before validation, but
		// if a check below fails the bean is never queued.
		urlbean.addKeyValuePair("linkman", et_linkman.getText().toString()
				.trim());
		// Requires "1" followed by exactly ten digits after trimming. For example, "12345678901"
		// passes, while "2345678901" (ten digits) and "1234567890a" fail.
		if (Pattern.matches("^1[0-9]{10}$", et_mobile.getText().toString().trim()))
		{
			urlbean.addKeyValuePair("mobile", et_mobile.getText().toString()
					.trim());
		} else
		{
			Toast.makeText(MyInformationActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// Accepts an optional area code of 3–4 digits, either in parentheses or followed by "-",
		// then 7–8 digits, then an optional "-" extension of 1–4 digits. For example,
		// "010-12345678" and "(0571)1234567-12" pass, while "12345" and an empty field fail, so a
		// phone number is required.
		if (Pattern.matches("^(\\(\\d{3,4}\\)|\\d{3,4}-)?\\d{7,8}(-\\d{1,4})?$", et_phone.getText().toString()
				.trim()))
		{
			urlbean.addKeyValuePair("phone", et_phone.getText().toString()
					.trim());
		} else
		{
			Toast.makeText(MyInformationActivity.this, "请输入正确的联系号码,如:XXXX-XXXXXXX", Toast.LENGTH_SHORT).show();
			return;
		}
		// Any tag other than "0" is sent as "1".
		if (iv_sms.getTag().equals("0"))
		{
			urlbean.addKeyValuePair("isReceiveSms", "0");
		} else
		{
			urlbean.addKeyValuePair("isReceiveSms", "1");
		}
		// Reached only when both the mobile and phone checks pass.
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	// 加载数据
	public void LoadData()
	{
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_msg);
		final UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_user)
				+ "get_account.json";
		errMsg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LoadData();
			}
		});
		UrlRequestBean urlbean = new UrlRequestBean(
				MyInformationActivity.this, url, new UrlRequestBean.Options()
				{
					@Override
					public void beforeRequest()
					{
						errMsg.setVisibility(View.GONE);
						tishiBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onError()
					{
						tishiBar.setVisibility(View.GONE);
						errMsg.setVisibility(View.VISIBLE);
					}

					@Override
					public void onGetData(JSONObject s)
					{
						tishiBar.setVisibility(View.GONE);
						try
						{
							// Fields are filled only when errcode is "0". Any other code hides the
							// spinner and shows no error. A missing key throws partway through, so
							// fields set before it keep their new values.
							if (s.getString("errcode").equals("0"))
							{
								tv_sid.setText(s.getString("userSid"));
								tv_grade.setText(s.getString("userGrade"));
								tv_companyname.setText(s
										.getString("companyName"));
								tv_email.setText(s.getString("email"));
								tv_legalman.setText(s.getString("legalman"));
								tv_address.setText(s.getString("address"));
								tv_login.setText(s.getString("userLogin"));
								et_linkman.setText(s.getString("linkman"));
								et_mobile.setText(s.getString("mobile"));
								et_phone.setText(s.getString("phone"));
								// Any value other than "0" is shown as on.
								if (s.getString("isReceiveSms").equals("0"))
								{
									iv_sms.setImageResource(R.drawable.set_close);
									iv_sms.setTag("0");
								} else
								{
									iv_sms.setImageResource(R.drawable.set_open);
									iv_sms.setTag("1");
								}
							}
						} catch (JSONException e)
						{
							errMsg.setVisibility(View.VISIBLE);
						}
					}
				});
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Toggling changes only the image and tag. The server learns the new value on the next
		// save.
		case R.id.is_receive_sms:
			if (iv_sms.getTag().equals("0"))
			{
				iv_sms.setImageResource(R.drawable.set_open);
				iv_sms.setTag("1");
			} else
			{
				iv_sms.setImageResource(R.drawable.set_close);
				iv_sms.setTag("0");
			}
			break;
		case R.id.save:
			save();
			break;
		// Both views fall through to the same redirect, which passes "myinfo".
		case R.id.change_bind_phone:
		case R.id.mobile:
			Redirect.startBindMobile(this, "myinfo");
			break;
		}
	}
}

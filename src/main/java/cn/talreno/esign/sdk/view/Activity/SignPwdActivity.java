/*
 * Collects the signing password for one seal placement and hands it, with the placement data, to
 * SignDocument. onCreate reads the document id, signer email, seal id, page and seal coordinates
 * from the launching Intent. The sign button rejects an empty password with a toast, otherwise
 * builds SignDocument and closes the screen.
 */
package cn.talreno.esign.sdk.view.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;
import cn.talreno.esign.sdk.R;
import cn.talreno.esign.sdk.action.SignDocument;

/**
 * 签署密码
 *
 */
public class SignPwdActivity extends BaseActivity {
	int mDocId;
	String mEmail;
	String mSealId;
	int mPageNum;
	float mSealX;
	float mSealY;
	EditText etPassword;
	Button btSign;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_pwd);
		Intent intent = getIntent();
		// Missing extras fall back to -1 for the document id, page 0 and coordinates 0.
		mDocId = intent.getIntExtra("doc_id", -1);
		mEmail = intent.getStringExtra("sign_email");
		mSealId =  intent.getStringExtra("seal_img_id");
		mPageNum = intent.getIntExtra("page_number", 0);
		mSealX = intent.getFloatExtra("seal_img_x", 0f);
		mSealY = intent.getFloatExtra("seal_img_y", 0f);
	}

	@Override
	protected void initAllItem() {
		etPassword = (EditText) findViewById(R.id.etPassword);
		btSign = (Button) findViewById(R.id.btSign);
	}

	@Override
	protected void setAllItemClickListener() {
		btSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = etPassword.getText().toString();
				if (StringUtils.isEmpty(password)) {
					Toast.makeText(SignPwdActivity.this,"请输入签署密码", Toast.LENGTH_LONG).show();
					return;
				}
				// Constructing SignDocument is the only call made; the activity finishes right
				// after without waiting for any outcome.
				new SignDocument(mDocId,mEmail,password,mSealId,mPageNum,mSealX,mSealY);
				finish();
			}
		});
	}

	@Override
	public void onShowMessage(String msg) {

	}
}

/*
 * Shows the stored user and company names and opens one of three editing screens from the tapped
 * entry. Both names are read once from DButil in myOnCreate, so edits made elsewhere show only
 * when this screen is created again.
 */
package com.example.hikvision.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.TitleManager;

/**
 * 个人资料: the signed-in account (user name, company) and the entries to edit it: account
 * information, shipping addresses (the address book in its "PersonalDataActivity" mode, where
 * tapping an address offers to make it the default) and the password.
 */
public class PersonalDataActivity extends ActivityBase implements View.OnClickListener {

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screens_personal_data);
        titleManager = new TitleManager(this, TitleManager.NavType.normal, null, null);
        titleManager.setText("个人资料");
        TextView userName = (TextView) findViewById(R.id.personal_data_user_name);
        TextView companyName = (TextView) findViewById(R.id.personal_data_company);
        // DButil values as stored at creation; a null value leaves the text empty.
        userName.setText(DButil.getValue(this, "user_name"));
        companyName.setText(DButil.getValue(this, "companyName"));
        findViewById(R.id.personal_data_information).setOnClickListener(this);
        findViewById(R.id.personal_data_address).setOnClickListener(this);
        findViewById(R.id.personal_data_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One intent is filled by the switch and started once after it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.personal_data_information:
                intent.setClass(this, MyInformationActivity.class);
                break;
            case R.id.personal_data_address:
                intent.setClass(this, PersonalAddressActivity.class);
                // The from extra switches the address book into its mode for this screen.
                intent.putExtra("from", "PersonalDataActivity");
                break;
            case R.id.personal_data_password:
                intent.setClass(this, ModifyPasswordActivity.class);
                break;
            // Other views get no screen, so nothing starts.
            default:
                return;
        }
        startActivity(intent);
    }
}

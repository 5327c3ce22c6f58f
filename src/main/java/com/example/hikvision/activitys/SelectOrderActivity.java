/*
 * Shows an order filter form and hands the chosen criteria back to the activity that opened it as
 * intent extras. init binds the views, fills a default date range, marks every toggle unselected
 * through its view tag and requests the sub-dealer list that fills the spinner. onClick runs three
 * single-choice groups, using tag 1 for selected and 0 for unselected. select and selectstatus
 * clear a whole group before highlighting one view. The confirm button turns the selected tags
 * into code strings and finishes with RESULT_OK; clear puts the form back to its starting state.
 * Sub-dealer ids are kept in a list that lines up with the spinner entries, shifted by one for the
 * leading placeholder entry.
 */
package com.example.hikvision.activitys;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.SomeUtils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method serves every toggle plus the clear and confirm buttons; only the two date
 * labels and the spinner have listeners of their own.
 */
public class SelectOrderActivity extends ActivityBase implements View.OnClickListener {

	/**
	 * Free-text criteria; each is trimmed and sent as its own extra when the form is confirmed.
	 */
	private EditText et_sapid, et_sid, et_deliveryid, et_productkey,
			et_receivekey, et_addresskey;
	/**
	 * Date labels hold text in the form year-month-day without zero padding, and that text is sent
	 * unchanged as starttime and endtime.
	 */
	private TextView tv_start, tv_end;
	/**
	 * Together with the b1 to b4 views on the next line these form one group of eight order-type
	 * toggles, of which at most one has tag 1; tv_saptype echoes the selected view's label or is
	 * empty.
	 */
	private TextView tv_normal, tv_promotion, tv_free, tv_returned;
	private TextView tv_b1, tv_b2, tv_b3, tv_b4;
	private TextView tv_saptype;
	/**
	 * Thirteen status toggles, at most one tagged 1 at a time; tv_status echoes the selected one's
	 * label.
	 */
	private TextView tv_a1, tv_a2, tv_a3, tv_a4, tv_a5, tv_a6, tv_a7, tv_a8,
			tv_a9, tv_a10, tv_a11, tv_a12, tv_a13;
	private TextView tv_status;
	/**
	 * Three distribution toggles drawn as images: filtrate5 marks the selected one, filtrate4 the
	 * others.
	 */
	private ImageView iv_all, iv_distribute, iv_nodistribute;
	/**
	 * These are assigned only in the confirm branch and only when a toggle in their group is
	 * selected, so with no selection they are still null when put into the intent.
	 */
	private String pType, orderSapType, orderStatus;
	/**
	 * Read once in init; the default range and the starting date of both pickers come from it, so
	 * a picker opens at that day, not at the date already shown on the label.
	 */
	private Calendar calendar;
	private Spinner spinner;
	/**
	 * Id of the chosen sub-dealer, set only by the spinner listener: empty for the first entry,
	 * null until that listener has run.
	 */
	private String subsid;
	/**
	 * usersid.get(i) belongs to spinner position i + 1, because position 0 holds a placeholder
	 * entry that has no id.
	 */
	private List<String> usersid = new LinkedList<>();

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		// The layout must be set before init, because every findViewById there looks up views in
		// it.
		setContentView(R.layout.order_filtrate);
		new TitleManager(this, TitleManager.NavType.normal, null, null).setText("订单筛选");
		init();
	}

	/**
	 * Order matters here: the date labels and calendar must exist before showDefaultDates runs.
	 * Every toggle must get its Integer tag before a click can arrive, because onClick calls
	 * getTag().equals and a view with no tag would throw a NullPointerException. The network
	 * request starts last, once the spinner is bound.
	 */
	private void init() {
		tv_start = (TextView) findViewById(R.id.start_time);
		tv_end = (TextView) findViewById(R.id.end_time);
		calendar = Calendar.getInstance();
		showDefaultDates();
		findViewById(R.id.clear).setOnClickListener(this);
		findViewById(R.id.fil_sure).setOnClickListener(this);
		et_sid = (EditText) findViewById(R.id.sid);
		et_sapid = (EditText) findViewById(R.id.sap_id);
		et_deliveryid = (EditText) findViewById(R.id.delivery_id);
		iv_all = (ImageView) findViewById(R.id.all);
		iv_distribute = (ImageView) findViewById(R.id.distribute);
		iv_nodistribute = (ImageView) findViewById(R.id.no_distribute);
		et_productkey = (EditText) findViewById(R.id.product_key);
		et_receivekey = (EditText) findViewById(R.id.receive_key);
		et_addresskey = (EditText) findViewById(R.id.address_key);

		tv_normal = (TextView) findViewById(R.id.normal);
		tv_promotion = (TextView) findViewById(R.id.promotion);
		tv_free = (TextView) findViewById(R.id.free);
		tv_returned = (TextView) findViewById(R.id.returned);
		tv_b1 = (TextView) findViewById(R.id.b1);
		tv_b2 = (TextView) findViewById(R.id.b2);
		tv_b3 = (TextView) findViewById(R.id.b3);
		tv_b4 = (TextView) findViewById(R.id.b4);
		tv_saptype = (TextView) findViewById(R.id.order_saptype);

		tv_a1 = (TextView) findViewById(R.id.a1);
		tv_a2 = (TextView) findViewById(R.id.a2);
		tv_a3 = (TextView) findViewById(R.id.a3);
		tv_a4 = (TextView) findViewById(R.id.a4);
		tv_a5 = (TextView) findViewById(R.id.a5);
		tv_a6 = (TextView) findViewById(R.id.a6);
		tv_a7 = (TextView) findViewById(R.id.a7);
		tv_a8 = (TextView) findViewById(R.id.a8);
		tv_a9 = (TextView) findViewById(R.id.a9);
		tv_a10 = (TextView) findViewById(R.id.a10);
		tv_a11 = (TextView) findViewById(R.id.a11);
		tv_a12 = (TextView) findViewById(R.id.a12);
		tv_a13 = (TextView) findViewById(R.id.a13);
		tv_status = (TextView) findViewById(R.id.order_status);
		tv_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker starts from calendar, which keeps the day that init read, whatever
				// the label currently shows.
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						SelectOrderActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								Log.d("test", year + "-" + monthOfYear + "-"
										+ dayOfMonth);
								// DatePicker months are zero-based, so 1 is added for display:
								// month index 0 is shown as 1 and index 11 as 12.
								tv_start.setText(year + "-" + (monthOfYear + 1)
										+ "-" + dayOfMonth);
							}
						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE));
				datePickerDialog.show();
			}
		});
		tv_end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						SelectOrderActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Same formatting as the start label; the code does not check that
								// the end date comes after the start date.
								tv_end.setText(year + "-" + (monthOfYear + 1)
										+ "-" + dayOfMonth);
							}
						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE));
				datePickerDialog.show();
			}
		});
		spinner = (Spinner) findViewById(R.id.spinner);

		// A tag of Integer 0 means unselected and 1 means selected. The tags must stay Integer
		// values, because equals(1) compares them against a boxed Integer and would never match a
		// Long or a String.
		tv_a1.setTag(0);
		tv_a2.setTag(0);
		tv_a3.setTag(0);
		tv_a4.setTag(0);
		tv_a5.setTag(0);
		tv_a6.setTag(0);
		tv_a7.setTag(0);
		tv_a8.setTag(0);
		tv_a9.setTag(0);
		tv_a10.setTag(0);
		tv_a11.setTag(0);
		tv_a12.setTag(0);
		tv_a13.setTag(0);

		tv_normal.setTag(0);
		tv_promotion.setTag(0);
		tv_free.setTag(0);
		tv_returned.setTag(0);
		tv_b1.setTag(0);
		tv_b2.setTag(0);
		tv_b3.setTag(0);
		tv_b4.setTag(0);

		iv_all.setTag(0);
		iv_distribute.setTag(0);
		iv_nodistribute.setTag(0);

		// The three image toggles, the eight order-type views and the thirteen status views all
		// route to onClick below.
		iv_all.setOnClickListener(this);
		iv_distribute.setOnClickListener(this);
		iv_nodistribute.setOnClickListener(this);
		tv_normal.setOnClickListener(this);
		tv_promotion.setOnClickListener(this);
		tv_free.setOnClickListener(this);
		tv_returned.setOnClickListener(this);
		tv_b1.setOnClickListener(this);
		tv_b2.setOnClickListener(this);
		tv_b3.setOnClickListener(this);
		tv_b4.setOnClickListener(this);
		tv_a1.setOnClickListener(this);
		tv_a2.setOnClickListener(this);
		tv_a3.setOnClickListener(this);
		tv_a4.setOnClickListener(this);
		tv_a5.setOnClickListener(this);
		tv_a6.setOnClickListener(this);
		tv_a7.setOnClickListener(this);
		tv_a8.setOnClickListener(this);
		tv_a9.setOnClickListener(this);
		tv_a10.setOnClickListener(this);
		tv_a11.setOnClickListener(this);
		tv_a12.setOnClickListener(this);
		tv_a13.setOnClickListener(this);
		getSubDealer();
	}

	@Override
	public void onClick(View v) {
		// Every text toggle case follows one pattern: tag 1 deselects that view and empties the
		// group's echo label; tag 0 calls select or selectstatus, which unselects the rest of the
		// group first, and then copies the label text. Tapping the selected option again therefore
		// leaves the group with no selection.
		switch (v.getId()) {
		case R.id.normal:
			if (tv_normal.getTag().equals(1)) {
				tv_normal.setTag(0);
				tv_normal.setBackgroundResource(R.drawable.filtrate1);
				tv_normal.setTextColor(Color.parseColor("#5b5b5b"));
				tv_saptype.setText("");
			} else if (tv_normal.getTag().equals(0)) {
				select(R.id.normal);
				tv_saptype.setText(tv_normal.getText().toString().trim());
			}
			break;
		// The image group is handled inline without a helper. Selecting one image resets the other
		// two to tag 0 and filtrate4, so at most one is selected; deselecting touches only the
		// tapped image.
		case R.id.all:
			if (iv_all.getTag().equals(1)) {
				iv_all.setTag(0);
				iv_all.setImageResource(R.drawable.filtrate4);

			} else if (iv_all.getTag().equals(0)) {
				iv_all.setTag(1);
				iv_distribute.setTag(0);
				iv_nodistribute.setTag(0);
				iv_all.setImageResource(R.drawable.filtrate5);
				iv_distribute.setImageResource(R.drawable.filtrate4);
				iv_nodistribute.setImageResource(R.drawable.filtrate4);
			}
			break;
		// Status toggles call selectstatus instead of select, so a status tap never changes the
		// order-type group.
		case R.id.a1:
			if (tv_a1.getTag().equals(1)) {
				tv_a1.setTag(0);
				tv_a1.setBackgroundResource(R.drawable.filtrate1);
				tv_a1.setTextColor(Color.parseColor("#5b5b5b"));
				tv_status.setText("");
			} else if (tv_a1.getTag().equals(0)) {
				selectstatus(R.id.a1);
				tv_status.setText(tv_a1.getText().toString().trim());
			}
			break;
		case R.id.a2:
			if (tv_a2.getTag().equals(1)) {
				tv_a2.setTag(0);
				tv_a2.setBackgroundResource(R.drawable.filtrate1);
				tv_a2.setTextColor(Color.parseColor("#5b5b5b"));
				tv_status.setText("");
			} else if (tv_a2.getTag().equals(0)) {
				selectstatus(R.id.a2);
				tv_status.setText(tv_a2.getText().toString().trim());
			}
			break;
		case R.id.a5:
			if (tv_a5.getTag().equals(1)) {
				tv_a5.setTag(0);
				tv_a5.setBackgroundResource(R.drawable.filtrate1);
				tv_a5.setTextColor(Color.parseColor("#5b5b5b"));
				tv_status.setText("");
			} else if (tv_a5.getTag().equals(0)) {
				selectstatus(R.id.a5);
				tv_status.setText(tv_a5.getText().toString().trim());
			}
			break;
		case R.id.a3:
			if (tv_a3.getTag().equals(1)) {
				tv_a3.setTag(0);
				tv_a3.setBackgroundResource(R.drawable.filtrate1);
				tv_a3.setTextColor(Color.parseColor("#5b5b5b"));
				tv_status.setText("");
			} else if (tv_a3.getTag().equals(0)) {
				selectstatus(R.id.a3);
				tv_status.setText(tv_a3.getText().toString().trim());
			}
			break;
		case R.id.a4:
			if (tv_a4.getTag().equals(1)) {
				tv_a4.setTag(0);
				tv_a4.setBackgroundResource(R.drawable.filtrate1);
				tv_a4.setTextColor(Color.parseColor("#5b5b5b"));
				tv_status.setText("");
			} else if (tv_a4.getTag().equals(0)) {
				selectstatus(R.id.a4);
				tv_status.setText(tv_a4.getText().toString().trim());
			}
			break;
		case R.id.a6:
			if (tv_a6.getTag().equals(1)) {
				tv_a6.setTag(0);
				tv_a6.setBackgroundResource(R.drawable.filtrate1);
				tv_a6.setTextColor(Color.parseColor("#5b5b5b"));
				tv_status.setText("");
			} else if (tv_a6.getTag().equals(0)) {
				selectstatus(R.id.a6);
				tv_status.setText(tv_a6.getText().toString().trim());
			}
			break;
		case R.id.b2:
			if (tv_b2.getTag().equals(1)) {
				tv_b2.setTag(0);
				tv_b2.setBackgroundResource(R.drawable.filtrate1);
				tv_b2.setTextColor(Color.parseColor("#5b5b5b"));
				tv_saptype.setText("");
			} else if (tv_b2.getTag().equals(0)) {
				select(R.id.b2);
				tv_saptype.setText(tv_b2.getText().toString().trim());
			}
			break;
		case R.id.b1:
			if (tv_b1.getTag().equals(1)) {
				tv_b1.setTag(0);
				tv_b1.setBackgroundResource(R.drawable.filtrate1);
				tv_b1.setTextColor(Color.parseColor("#5b5b5b"));
				tv_saptype.setText("");
			} else if (tv_b1.getTag().equals(0)) {
				select(R.id.b1);
				tv_saptype.setText(tv_b1.getText().toString().trim());
			}
			break;
		case R.id.distribute:
			if (iv_distribute.getTag().equals(1)) {
				iv_distribute.setTag(0);
				iv_distribute.setImageResource(R.drawable.filtrate4);

			} else if (iv_distribute.getTag().equals(0)) {
				iv_distribute.setTag(1);
				iv_all.setTag(0);
				iv_nodistribute.setTag(0);
				iv_distribute.setImageResource(R.drawable.filtrate5);
				iv_all.setImageResource(R.drawable.filtrate4);
				iv_nodistribute.setImageResource(R.drawable.filtrate4);
			}
			break;
		case R.id.no_distribute:
			if (iv_nodistribute.getTag().equals(1)) {
				iv_nodistribute.setTag(0);
				iv_nodistribute.setImageResource(R.drawable.filtrate4);

			} else if (iv_nodistribute.getTag().equals(0)) {
				iv_nodistribute.setTag(1);
				iv_all.setTag(0);
				iv_distribute.setTag(0);
				iv_nodistribute.setImageResource(R.drawable.filtrate5);
				iv_all.setImageResource(R.drawable.filtrate4);
				iv_distribute.setImageResource(R.drawable.filtrate4);
			}
			break;
		case R.id.promotion:
			if (tv_promotion.getTag().equals(1)) {
				tv_promotion.setTag(0);
				tv_promotion.setBackgroundResource(R.drawable.filtrate1);
				tv_promotion.setTextColor(Color.parseColor("#5b5b5b"));
				tv_saptype.setText("");
			} else if (tv_promotion.getTag().equals(0)) {
				select(R.id.promotion);
				tv_saptype.setText(tv_promotion.getText().toString().trim());
			}
			break;
		case R.id.free:
			if (tv_free.getTag().equals(1)) {
				tv_free.setTag(0);
				tv_free.setBackgroundResource(R.drawable.filtrate1);
				tv_free.setTextColor(Color.parseColor("#5b5b5b"));
				tv_saptype.setText("");
			} else if (tv_free.getTag().equals(0)) {
				select(R.id.free);
				tv_saptype.setText(tv_free.getText().toString().trim());
			}
			break;
		case R.id.returned:
			if (tv_returned.getTag().equals(1)) {
				tv_returned.setTag(0);
				tv_returned.setBackgroundResource(R.drawable.filtrate1);
				tv_returned.setTextColor(Color.parseColor("#5b5b5b"));
				tv_saptype.setText("");
			} else if (tv_returned.getTag().equals(0)) {
				select(R.id.returned);
				tv_saptype.setText(tv_returned.getText().toString().trim());
			}
			break;

		case R.id.b3:
			if (tv_b3.getTag().equals(1)) {
				tv_b3.setTag(0);
				tv_b3.setBackgroundResource(R.drawable.filtrate1);
				tv_b3.setTextColor(Color.parseColor("#5b5b5b"));
				tv_saptype.setText("");
			} else if (tv_b3.getTag().equals(0)) {
				select(R.id.b3);
				tv_saptype.setText(tv_b3.getText().toString().trim());
			}
			break;
		case R.id.b4:
			if (tv_b4.getTag().equals(1)) {
				tv_b4.setTag(0);
				tv_b4.setBackgroundResource(R.drawable.filtrate1);
				tv_b4.setTextColor(Color.parseColor("#5b5b5b"));
				tv_saptype.setText("");
			} else if (tv_b4.getTag().equals(0)) {
				select(R.id.b4);
				tv_saptype.setText(tv_b4.getText().toString().trim());
			}
			break;
		case R.id.a7:
			if (tv_a7.getTag().equals(1)) {
				tv_a7.setTag(0);
				tv_a7.setBackgroundResource(R.drawable.filtrate1);
				tv_a7.setTextColor(Color.parseColor("#5b5b5b"));
				tv_status.setText("");
			} else if (tv_a7.getTag().equals(0)) {
				selectstatus(R.id.a7);
				tv_status.setText(tv_a7.getText().toString().trim());
			}
			break;
		case R.id.a8:
			if (tv_a8.getTag().equals(1)) {
				tv_a8.setTag(0);
				tv_a8.setBackgroundResource(R.drawable.filtrate1);
				tv_a8.setTextColor(Color.parseColor("#5b5b5b"));
				tv_status.setText("");
			} else if (tv_a8.getTag().equals(0)) {
				selectstatus(R.id.a8);
				tv_status.setText(tv_a8.getText().toString().trim());
			}
			break;
		case R.id.a9:
			if (tv_a9.getTag().equals(1)) {
				tv_a9.setTag(0);
				tv_a9.setBackgroundResource(R.drawable.filtrate1);
				tv_a9.setTextColor(Color.parseColor("#5b5b5b"));
				tv_status.setText("");
			} else if (tv_a9.getTag().equals(0)) {
				selectstatus(R.id.a9);
				tv_status.setText(tv_a9.getText().toString().trim());
			}
			break;
		case R.id.a10:
			if (tv_a10.getTag().equals(1)) {
				tv_a10.setTag(0);
				tv_a10.setBackgroundResource(R.drawable.filtrate1);
				tv_a10.setTextColor(Color.parseColor("#5b5b5b"));
				tv_status.setText("");
			} else if (tv_a10.getTag().equals(0)) {
				selectstatus(R.id.a10);
				tv_status.setText(tv_a10.getText().toString().trim());
			}
			break;
		case R.id.a11:
			if (tv_a11.getTag().equals(1)) {
				tv_a11.setTag(0);
				tv_a11.setBackgroundResource(R.drawable.filtrate1);
				tv_a11.setTextColor(Color.parseColor("#5b5b5b"));
				tv_status.setText("");
			} else if (tv_a11.getTag().equals(0)) {
				selectstatus(R.id.a11);
				tv_status.setText(tv_a11.getText().toString().trim());
			}
			break;
		case R.id.a12:
			if (tv_a12.getTag().equals(1)) {
				tv_a12.setTag(0);
				tv_a12.setBackgroundResource(R.drawable.filtrate1);
				tv_a12.setTextColor(Color.parseColor("#5b5b5b"));
				tv_status.setText("");
			} else if (tv_a12.getTag().equals(0)) {
				selectstatus(R.id.a12);
				tv_status.setText(tv_a12.getText().toString().trim());
			}
			break;
		case R.id.a13:
			if (tv_a13.getTag().equals(1)) {
				tv_a13.setTag(0);
				tv_a13.setBackgroundResource(R.drawable.filtrate1);
				tv_a13.setTextColor(Color.parseColor("#5b5b5b"));
				tv_status.setText("");
			} else if (tv_a13.getTag().equals(0)) {
				selectstatus(R.id.a13);
				tv_status.setText(tv_a13.getText().toString().trim());
			}
			break;
		// Collects every criterion into a result intent. Empty text fields are sent as empty
		// strings rather than left out.
		case R.id.fil_sure:
			Intent intent = new Intent();
			intent.putExtra("deliveryid", et_deliveryid.getText().toString()
					.trim());
			intent.putExtra("sapid", et_sapid.getText().toString().trim());
			intent.putExtra("sid", et_sid.getText().toString().trim());
			intent.putExtra("starttime", tv_start.getText().toString().trim());
			intent.putExtra("endtime", tv_end.getText().toString().trim());
			intent.putExtra("keyword", et_productkey.getText().toString().trim());
			intent.putExtra("linkman", et_receivekey.getText().toString().trim());
			intent.putExtra("addr", et_addresskey.getText().toString().trim());
			// The toggle logic leaves at most one image tagged 1, so the first match is the
			// selection: all gives "0", distribute "1", no_distribute "2".
			if (iv_all.getTag().equals(1)) {
				pType = "0";
			} else if (iv_distribute.getTag().equals(1)) {
				pType = "1";
			} else if (iv_nodistribute.getTag().equals(1)) {
				pType = "2";
			}
			intent.putExtra("pType", pType);
			// Each of the eight order-type views maps to a fixed code string, which is sent
			// exactly as written, spaces included.
			if (tv_normal.getTag().equals(1)) {
				orderSapType = "ZOR ";
			} else if (tv_promotion.getTag().equals(1)) {
				orderSapType = "ZK3 ";
			} else if (tv_free.getTag().equals(1)) {
				orderSapType = "ZFD ";
			} else if (tv_returned.getTag().equals(1)) {
				orderSapType = "ZRE ";
			} else if (tv_b1.getTag().equals(1)) {
				orderSapType = "ZRO  ";
			} else if (tv_b2.getTag().equals(1)) {
				orderSapType = "ZCF  ";
			} else if (tv_b3.getTag().equals(1)) {
				orderSapType = "ZCI  ";
			} else if (tv_b4.getTag().equals(1)) {
				orderSapType = "ZCP  ";
			}
			intent.putExtra("orderSapType", orderSapType);
			// Status views map to fixed codes in view order: a1 sends "-1", a2 "0", up to a9 "7",
			// then a10 "9", a11 "10", a12 "20" and a13 "200".
			if (tv_a1.getTag().equals(1)) {
				orderStatus = "-1";
			} else if (tv_a2.getTag().equals(1)) {
				orderStatus = "0";
			} else if (tv_a3.getTag().equals(1)) {
				orderStatus = "1";
			} else if (tv_a4.getTag().equals(1)) {
				orderStatus = "2";
			} else if (tv_a5.getTag().equals(1)) {
				orderStatus = "3";
			} else if (tv_a6.getTag().equals(1)) {
				orderStatus = "4";
			} else if (tv_a7.getTag().equals(1)) {
				orderStatus = "5";
			} else if (tv_a8.getTag().equals(1)) {
				orderStatus = "6";
			} else if (tv_a9.getTag().equals(1)) {
				orderStatus = "7";
			} else if (tv_a10.getTag().equals(1)) {
				orderStatus = "9";
			} else if (tv_a11.getTag().equals(1)) {
				orderStatus = "10";
			} else if (tv_a12.getTag().equals(1)) {
				orderStatus = "20";
			} else if (tv_a13.getTag().equals(1)) {
				orderStatus = "200";
			}
			intent.putExtra("orderStatus", orderStatus);
			// subsid is taken from the last spinner selection; it is null if the spinner listener
			// has not run yet.
			intent.putExtra("subsid", subsid);
			// The caller reads the result through the extra keys used above; finish closes the
			// form, so each instance returns at most one result.
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.clear:
			clear();
			break;

		default:
			break;
		}

	}

	/** The end date is today (the calendar read in init()) and the start date one month before it. */
	private void showDefaultDates() {
		tv_end.setText(calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DATE));
		// The start date defaults to one month before today.
		Calendar start = (Calendar) calendar.clone();
		// Calendar.add clamps the day when the earlier month is shorter, so a day 31 becomes day
		// 30, or the last day of February.
		start.add(Calendar.MONTH, -1);
		tv_start.setText(start.get(Calendar.YEAR) + "-"
				+ (start.get(Calendar.MONTH) + 1) + "-"
				+ start.get(Calendar.DATE));
	}

	/**
	 * Resets the text fields, the date labels and all three toggle groups to unselected. The
	 * spinner selection and subsid are not changed.
	 */
	private void clear() {
		et_sid.setText("");
		et_sapid.setText("");
		et_deliveryid.setText("");
		// Both date labels go back to the defaults worked out from the calendar read in init().
		showDefaultDates();
		// Every image goes back to filtrate4 and tag 0, which leaves no distribution choice
		// selected.
		iv_all.setTag(0);
		iv_all.setImageResource(R.drawable.filtrate4);

		iv_distribute.setTag(0);
		iv_distribute.setImageResource(R.drawable.filtrate4);

		iv_nodistribute.setTag(0);
		iv_nodistribute.setImageResource(R.drawable.filtrate4);

		et_addresskey.setText("");
		et_receivekey.setText("");
		et_productkey.setText("");
		tv_saptype.setText("");
		tv_status.setText("");

		// The same three calls per view as in select and selectstatus, applied here to both text
		// groups together.
		tv_normal.setBackgroundResource(R.drawable.filtrate1);
		tv_normal.setTag(0);
		tv_normal.setTextColor(Color.parseColor("#5b5b5b"));

		tv_promotion.setBackgroundResource(R.drawable.filtrate1);
		tv_promotion.setTag(0);
		tv_promotion.setTextColor(Color.parseColor("#5b5b5b"));

		tv_free.setBackgroundResource(R.drawable.filtrate1);
		tv_free.setTag(0);
		tv_free.setTextColor(Color.parseColor("#5b5b5b"));

		tv_returned.setBackgroundResource(R.drawable.filtrate1);
		tv_returned.setTag(0);
		tv_returned.setTextColor(Color.parseColor("#5b5b5b"));

		tv_b1.setBackgroundResource(R.drawable.filtrate1);
		tv_b1.setTag(0);
		tv_b1.setTextColor(Color.parseColor("#5b5b5b"));

		tv_b2.setBackgroundResource(R.drawable.filtrate1);
		tv_b2.setTag(0);
		tv_b2.setTextColor(Color.parseColor("#5b5b5b"));

		tv_b3.setBackgroundResource(R.drawable.filtrate1);
		tv_b3.setTag(0);
		tv_b3.setTextColor(Color.parseColor("#5b5b5b"));

		tv_b4.setBackgroundResource(R.drawable.filtrate1);
		tv_b4.setTag(0);
		tv_b4.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a1.setBackgroundResource(R.drawable.filtrate1);
		tv_a1.setTag(0);
		tv_a1.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a2.setBackgroundResource(R.drawable.filtrate1);
		tv_a2.setTag(0);
		tv_a2.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a3.setBackgroundResource(R.drawable.filtrate1);
		tv_a3.setTag(0);
		tv_a3.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a4.setBackgroundResource(R.drawable.filtrate1);
		tv_a4.setTag(0);
		tv_a4.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a5.setBackgroundResource(R.drawable.filtrate1);
		tv_a5.setTag(0);
		tv_a5.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a6.setBackgroundResource(R.drawable.filtrate1);
		tv_a6.setTag(0);
		tv_a6.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a7.setBackgroundResource(R.drawable.filtrate1);
		tv_a7.setTag(0);
		tv_a7.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a8.setBackgroundResource(R.drawable.filtrate1);
		tv_a8.setTag(0);
		tv_a8.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a9.setBackgroundResource(R.drawable.filtrate1);
		tv_a9.setTag(0);
		tv_a9.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a10.setBackgroundResource(R.drawable.filtrate1);
		tv_a10.setTag(0);
		tv_a10.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a11.setBackgroundResource(R.drawable.filtrate1);
		tv_a11.setTag(0);
		tv_a11.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a12.setBackgroundResource(R.drawable.filtrate1);
		tv_a12.setTag(0);
		tv_a12.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a13.setBackgroundResource(R.drawable.filtrate1);
		tv_a13.setTag(0);
		tv_a13.setTextColor(Color.parseColor("#5b5b5b"));

	}

	/**
	 * Makes R_id the only selected order-type view. All eight are reset first, so that a previous
	 * selection never stays tagged 1 next to the new one. R_id must be the id of a TextView in
	 * this layout, or the lookup below fails.
	 */
	public void select(int R_id) {
		tv_normal.setBackgroundResource(R.drawable.filtrate1);
		tv_normal.setTag(0);
		tv_normal.setTextColor(Color.parseColor("#5b5b5b"));

		tv_promotion.setBackgroundResource(R.drawable.filtrate1);
		tv_promotion.setTag(0);
		tv_promotion.setTextColor(Color.parseColor("#5b5b5b"));

		tv_free.setBackgroundResource(R.drawable.filtrate1);
		tv_free.setTag(0);
		tv_free.setTextColor(Color.parseColor("#5b5b5b"));

		tv_returned.setBackgroundResource(R.drawable.filtrate1);
		tv_returned.setTag(0);
		tv_returned.setTextColor(Color.parseColor("#5b5b5b"));

		tv_b1.setBackgroundResource(R.drawable.filtrate1);
		tv_b1.setTag(0);
		tv_b1.setTextColor(Color.parseColor("#5b5b5b"));

		tv_b2.setBackgroundResource(R.drawable.filtrate1);
		tv_b2.setTag(0);
		tv_b2.setTextColor(Color.parseColor("#5b5b5b"));

		tv_b3.setBackgroundResource(R.drawable.filtrate1);
		tv_b3.setTag(0);
		tv_b3.setTextColor(Color.parseColor("#5b5b5b"));

		tv_b4.setBackgroundResource(R.drawable.filtrate1);
		tv_b4.setTag(0);
		tv_b4.setTextColor(Color.parseColor("#5b5b5b"));

		// The view is looked up by id here rather than passed in, so the id that onClick switched
		// on is all this method needs.
		TextView tv_select = (TextView) findViewById(R_id);
		tv_select.setBackgroundResource(R.drawable.filtrate2);
		tv_select.setTag(1);
		tv_select.setTextColor(Color.WHITE);
	}

	// 状态
	public void selectstatus(int R_id) {
		tv_a1.setBackgroundResource(R.drawable.filtrate1);
		tv_a1.setTag(0);
		tv_a1.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a2.setBackgroundResource(R.drawable.filtrate1);
		tv_a2.setTag(0);
		tv_a2.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a3.setBackgroundResource(R.drawable.filtrate1);
		tv_a3.setTag(0);
		tv_a3.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a4.setBackgroundResource(R.drawable.filtrate1);
		tv_a4.setTag(0);
		tv_a4.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a5.setBackgroundResource(R.drawable.filtrate1);
		tv_a5.setTag(0);
		tv_a5.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a6.setBackgroundResource(R.drawable.filtrate1);
		tv_a6.setTag(0);
		tv_a6.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a7.setBackgroundResource(R.drawable.filtrate1);
		tv_a7.setTag(0);
		tv_a7.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a8.setBackgroundResource(R.drawable.filtrate1);
		tv_a8.setTag(0);
		tv_a8.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a9.setBackgroundResource(R.drawable.filtrate1);
		tv_a9.setTag(0);
		tv_a9.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a10.setBackgroundResource(R.drawable.filtrate1);
		tv_a10.setTag(0);
		tv_a10.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a11.setBackgroundResource(R.drawable.filtrate1);
		tv_a11.setTag(0);
		tv_a11.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a12.setBackgroundResource(R.drawable.filtrate1);
		tv_a12.setTag(0);
		tv_a12.setTextColor(Color.parseColor("#5b5b5b"));

		tv_a13.setBackgroundResource(R.drawable.filtrate1);
		tv_a13.setTag(0);
		tv_a13.setTextColor(Color.parseColor("#5b5b5b"));

		TextView tvstatus_select = (TextView) findViewById(R_id);
		tvstatus_select.setBackgroundResource(R.drawable.filtrate2);
		tvstatus_select.setTag(1);
		tvstatus_select.setTextColor(Color.WHITE);
	}

	/**
	 * Fetches the sub-dealers over the network and fills the spinner when the response arrives.
	 * The spinner has no entries until then.
	 */
	private void getSubDealer() {
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		// 获取url user路径
		String url = SomeUtils.getUrl(R.string.json_user);
		// 获取url 绝对路径
		url = url + "get_sub_dealer.json";
		// The bean ties the request to this activity, the URL and the callbacks below; onGetData
		// receives the parsed JSON object.
		UrlRequestBean urlbean = new UrlRequestBean(SelectOrderActivity.this,
				url, new UrlRequestBean.Options() {

					@Override
					public void onGetData(JSONObject response) {
						final List<String> subdealerlist = new LinkedList<>();
						// 解析数据，并显示在界面中
						try {
							// With a data array, the first placeholder entry goes first and then
							// one entry for each company. Without data, the list holds only the
							// other placeholder and usersid gets nothing, so position 0 is the
							// only possible choice and subsid becomes empty.
							if (response.has("data")) {
								JSONArray ja = response.getJSONArray("data");
								subdealerlist.add("-不限-");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo = (JSONObject) ja.get(i);
									subdealerlist.add(jo
											.getString("companyName"));
									// Names and ids are added in the same loop pass, which keeps
									// usersid aligned with spinner positions shifted by one.
									usersid.add(jo.getString("userSid"));
								}
							}else{
								subdealerlist.add("-无-");
							}
						} catch (JSONException e) {
							// If parsing fails, the entries added so far stay in the list and the
							// adapter below is still set from it.
							e.printStackTrace();
						}
						// check_view is the layout used for each spinner row.
						ArrayAdapter<String> adapter = new ArrayAdapter<>(
								SelectOrderActivity.this,
								R.layout.check_view, subdealerlist);
						spinner.setAdapter(adapter);
						// Selects the placeholder entry at position 0.
						spinner.setSelection(0, true);
						spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int pos, long id) {
								// Position 0 is the placeholder and maps to an empty id; for
								// example, position 2 reads usersid.get(1), the second company's
								// userSid.
								if (pos > 0) {
									subsid = usersid.get(pos - 1);
								}else{
									subsid = "";
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								subsid = "";
							}
						});
					}

					@Override
					public void onError() {

					}

					@Override
					public void beforeRequest() {
					}

					@Override
					public void beforeGOlogin() {

					}
				});
		// Queues the request on the shared manager instance; begin starts processing the queue.
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}
}

/*
 * Builds an order filter screen whose choices go back to the calling activity as a result Intent,
 * rather than querying anything itself. myOnCreate inflates the layout and then calls init, which
 * finds the views, fills in default dates, tags every toggle 0, wires clicks to onClick and starts
 * the sub-dealer request. onClick switches toggles inside two exclusive text groups through select
 * and selectstatus, and inside the three image toggles inline, keeping selection state only in
 * each view's tag. The confirm button turns the tags into codes, packs them with the typed fields
 * and the spinner's subsid into extras, sets RESULT_OK and finishes. The clear button resets every
 * field and tag without leaving the screen.
 */
package com.example.hikvision.huhq.order;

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
import com.example.hikvision.activitys.ActivityBase;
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

public class SelectOrderSecondActivity extends ActivityBase implements View.OnClickListener {
	/**
	 * Text typed here is read only on confirm, trimmed, and sent under the extras "sid",
	 * "deliveryid" and "sapid".
	 */
	private EditText et_sid, et_deliveryid, et_sapid;
	/**
	 * tv_status and tv_saptype are summary labels that echo the text of the toggle last selected
	 * in the tv_a group and in the normal/promotion/free/returned/tv_b group; the other views are
	 * toggles whose tag (0 or 1) is the only record of selection.
	 */
	private TextView	tv_status,	tv_start, tv_end, tv_normal, tv_promotion, tv_free, tv_returned, tv_b1, tv_b2, tv_b3,
			tv_b4, tv_a1, tv_a2, tv_a3, tv_a4, tv_a5, tv_a6, tv_a7, tv_a8, tv_a9,  tv_a10, tv_a11,tv_a12,tv_a13,tv_saptype;
	/**
	 * Read once in init and never advanced, so both date pickers always open at that moment's
	 * date, whatever the start and end labels currently show.
	 */
	private Calendar calendar;

	private EditText et_addresskey, et_receivekey, et_productkey;

	private ImageView iv_all, iv_distribute, iv_nodistribute;

	private String pType;// 全部：0 已配送：1 未配送：2

	/**
	 * Set only on confirm from the first tagged view of the normal/promotion/free/returned/tv_b
	 * group; it stays null if none is tagged and nothing set it earlier.
	 */
	private String orderSapType;

	/**
	 * Set only on confirm from the first tagged view of the tv_a group; it stays null if none is
	 * tagged and nothing set it earlier.
	 */
	private String orderStatus;

	private Spinner spinner;

	/**
	 * Filled by the sub-dealer response in the order the names are listed, so spinner position p
	 * maps to index p-1.
	 */
	private List<String> usersid = new LinkedList<String>();

	/**
	 * Empty string for the spinner's first entry, a userSid otherwise, and null until the spinner
	 * listener has run.
	 */
	private String subsid;

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		// The layout must be inflated before init, because every findViewById in init returns null
		// without it.
		setContentView(R.layout.order_filtrate_second);
		new TitleManager(this, TitleManager.NavType.normal, null, null).setText("订单筛选");
		init();
	}

	/**
	 * Order matters here: tv_start, tv_end and calendar must be assigned before showDefaultDates,
	 * tags must be set before any click can reach onClick, and spinner must be found before
	 * getSubDealer starts a request whose callback uses it.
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
		tv_status =(TextView) findViewById(R.id.order_status);
		// The picker is seeded from calendar, so reopening it does not show the date the user
		// picked last time.
		tv_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog datePickerDialog = new DatePickerDialog(SelectOrderSecondActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								// monthOfYear is zero-based, so this log line shows one less than
								// the month written to the label below.
								Log.d("test", year + "-" + monthOfYear + "-" + dayOfMonth);
								// Adding 1 turns the zero-based month into the calendar month, and
								// no field is zero-padded, so month 3 is written as "3" and not
								// "03".
								tv_start.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
							}
						}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});
		tv_end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog datePickerDialog = new DatePickerDialog(SelectOrderSecondActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								tv_end.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
							}
						}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});
		// Assigned before getSubDealer is called, because the response callback sets this
		// spinner's adapter and listener.
		spinner = (Spinner) findViewById(R.id.spinner);
		// 初始化tv_状态tag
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
		// Runs last, so the request starts only after all views are found and all listeners are
		// wired.
		getSubDealer();
	}

	@Override
	public void onClick(View v) {
		// Every toggle case follows the same pattern: a view tagged 1 is switched back to tag 0
		// with plain style and its summary label emptied, otherwise its group's selector clears
		// the whole group and marks this view.
		switch (v.getId()) {
			case R.id.normal: {
				if (tv_normal.getTag().equals(1)) {
					tv_normal.setTag(0);
					tv_normal.setBackgroundResource(R.drawable.filtrate1);
					tv_normal.setTextColor(Color.parseColor("#5b5b5b"));
					tv_saptype.setText("");
				}
				else {
					// Tags only ever hold 0 or 1, so this check always passes once the tag is not
					// 1.
					if (tv_normal.getTag().equals(0)) {
						select(R.id.normal);
						// The label is set after select, because select only repaints toggles and
						// never touches tv_saptype.
						tv_saptype.setText(tv_normal.getText().toString().trim());
					}
				}
				break;
			}
			case R.id.all: {
				// Selecting one of these three image toggles repaints its siblings and clears the
				// siblings' tags, so at most one stays tagged 1.
				if (iv_all.getTag().equals(1)) {
					// Deselecting the only tagged image leaves all three at 0, so confirm then
					// assigns no pType.
					iv_all.setTag(0);
					iv_all.setImageResource(R.drawable.filtrate4);
				}
				else {
					if (iv_all.getTag().equals(0)) {
						iv_all.setTag(1);
						iv_distribute.setTag(0);
						iv_nodistribute.setTag(0);
						iv_all.setImageResource(R.drawable.filtrate5);
						iv_distribute.setImageResource(R.drawable.filtrate4);
						iv_nodistribute.setImageResource(R.drawable.filtrate4);
					}
				}
				break;
			}
			// The tv_a cases share tv_status, so selecting any tv_a view replaces the label text
			// left by another one.
			case R.id.a1: {
				if (tv_a1.getTag().equals(1)) {
					tv_a1.setTag(0);
					tv_a1.setBackgroundResource(R.drawable.filtrate1);
					tv_a1.setTextColor(Color.parseColor("#5b5b5b"));
					tv_status.setText("");

				}
				else {
					if (tv_a1.getTag().equals(0)) {
						selectstatus(R.id.a1);
						tv_status.setText(tv_a1.getText().toString().trim());
					}
				}
				break;
			}
			case R.id.a2: {
				if (tv_a2.getTag().equals(1)) {
					tv_a2.setTag(0);
					tv_a2.setBackgroundResource(R.drawable.filtrate1);
					tv_a2.setTextColor(Color.parseColor("#5b5b5b"));
					tv_status.setText("");
				}
				else {
					if (tv_a2.getTag().equals(0)) {
						selectstatus(R.id.a2);
						tv_status.setText(tv_a2.getText().toString().trim());
					}
				}
				break;
			}
			// Case order in this switch has no effect; each id matches exactly one case.
			case R.id.a5: {
				if (tv_a5.getTag().equals(1)) {
					tv_a5.setTag(0);
					tv_a5.setBackgroundResource(R.drawable.filtrate1);
					tv_a5.setTextColor(Color.parseColor("#5b5b5b"));
					tv_status.setText("");
				}
				else {
					if (tv_a5.getTag().equals(0)) {
						selectstatus(R.id.a5);
						tv_status.setText(tv_a5.getText().toString().trim());
					}
				}
				break;
			}
			case R.id.a3: {
				if (tv_a3.getTag().equals(1)) {
					tv_a3.setTag(0);
					tv_a3.setBackgroundResource(R.drawable.filtrate1);
					tv_a3.setTextColor(Color.parseColor("#5b5b5b"));
					tv_status.setText("");
				}
				else {
					if (tv_a3.getTag().equals(0)) {
						selectstatus(R.id.a3);
						tv_status.setText(tv_a3.getText().toString().trim());
					}
				}
				break;
			}
			case R.id.a4: {
				if (tv_a4.getTag().equals(1)) {
					tv_a4.setTag(0);
					tv_a4.setBackgroundResource(R.drawable.filtrate1);
					tv_a4.setTextColor(Color.parseColor("#5b5b5b"));
					tv_status.setText("");
				}
				else {
					if (tv_a4.getTag().equals(0)) {
						selectstatus(R.id.a4);
						tv_status.setText(tv_a4.getText().toString().trim());
					}
				}
				break;
			}
			case R.id.a6: {
				if (tv_a6.getTag().equals(1)) {
					tv_a6.setTag(0);
					tv_a6.setBackgroundResource(R.drawable.filtrate1);
					tv_a6.setTextColor(Color.parseColor("#5b5b5b"));
					tv_status.setText("");

				}
				else {
					if (tv_a6.getTag().equals(0)) {
						selectstatus(R.id.a6);
						tv_status.setText(tv_a6.getText().toString().trim());
					}
				}
				break;
			}
			// tv_b1 to tv_b4 belong to the same exclusive group as normal, promotion, free and
			// returned, because all eight are cleared by select.
			case R.id.b2: {
				if (tv_b2.getTag().equals(1)) {
					tv_b2.setTag(0);
					tv_b2.setBackgroundResource(R.drawable.filtrate1);
					tv_b2.setTextColor(Color.parseColor("#5b5b5b"));
					tv_saptype.setText("");
				}
				else {
					if (tv_b2.getTag().equals(0)) {
						select(R.id.b2);
						tv_saptype.setText(tv_b2.getText().toString().trim());
					}
				}
				break;
			}
			case R.id.b1: {
				if (tv_b1.getTag().equals(1)) {
					tv_b1.setTag(0);
					tv_b1.setBackgroundResource(R.drawable.filtrate1);
					tv_b1.setTextColor(Color.parseColor("#5b5b5b"));
					tv_saptype.setText("");
				}
				else {
					if (tv_b1.getTag().equals(0)) {
						select(R.id.b1);
						tv_saptype.setText(tv_b1.getText().toString().trim());
					}
				}
				break;
			}
			// Same three-way exclusion as the all case, with distribute as the view that gets tag
			// 1.
			case R.id.distribute: {
				if (iv_distribute.getTag().equals(1)) {
					iv_distribute.setTag(0);
					iv_distribute.setImageResource(R.drawable.filtrate4);
				}
				else {
					if (iv_distribute.getTag().equals(0)) {
						iv_distribute.setTag(1);
						iv_all.setTag(0);
						iv_nodistribute.setTag(0);
						iv_distribute.setImageResource(R.drawable.filtrate5);
						iv_all.setImageResource(R.drawable.filtrate4);
						iv_nodistribute.setImageResource(R.drawable.filtrate4);
					}
				}
				break;
			}
			case R.id.no_distribute: {
				if (iv_nodistribute.getTag().equals(1)) {
					iv_nodistribute.setTag(0);
					iv_nodistribute.setImageResource(R.drawable.filtrate4);
				}
				else {
					if (iv_nodistribute.getTag().equals(0)) {
						iv_nodistribute.setTag(1);
						iv_all.setTag(0);
						iv_distribute.setTag(0);
						iv_nodistribute.setImageResource(R.drawable.filtrate5);
						iv_all.setImageResource(R.drawable.filtrate4);
						iv_distribute.setImageResource(R.drawable.filtrate4);
					}
				}
				break;
			}
			case R.id.promotion: {
				if (tv_promotion.getTag().equals(1)) {
					tv_promotion.setTag(0);
					tv_promotion.setBackgroundResource(R.drawable.filtrate1);
					tv_promotion.setTextColor(Color.parseColor("#5b5b5b"));
					tv_saptype.setText("");
				}
				else {
					if (tv_promotion.getTag().equals(0)) {
						select(R.id.promotion);
						tv_saptype.setText(tv_promotion.getText().toString().trim());
					}
				}
				break;
			}
			case R.id.free: {
				if (tv_free.getTag().equals(1)) {
					tv_free.setTag(0);
					tv_free.setBackgroundResource(R.drawable.filtrate1);
					tv_free.setTextColor(Color.parseColor("#5b5b5b"));
					tv_saptype.setText("");
				}
				else {
					if (tv_free.getTag().equals(0)) {
						select(R.id.free);
						tv_saptype.setText(tv_free.getText().toString().trim());
					}
				}
				break;
			}
			case R.id.returned: {
				if (tv_returned.getTag().equals(1)) {
					tv_returned.setTag(0);
					tv_returned.setBackgroundResource(R.drawable.filtrate1);
					tv_returned.setTextColor(Color.parseColor("#5b5b5b"));
					tv_saptype.setText("");
				}
				else {
					if (tv_returned.getTag().equals(0)) {
						select(R.id.returned);
						tv_saptype.setText(tv_returned.getText().toString().trim());
					}
				}
				break;
			}
			case R.id.b3: {
				if (tv_b3.getTag().equals(1)) {
					tv_b3.setTag(0);
					tv_b3.setBackgroundResource(R.drawable.filtrate1);
					tv_b3.setTextColor(Color.parseColor("#5b5b5b"));
					tv_saptype.setText("");
				}
				else {
					if (tv_b3.getTag().equals(0)) {
						select(R.id.b3);
						tv_saptype.setText(tv_b3.getText().toString().trim());
						
					}
				}
				break;
			}
			case R.id.b4: {
				if (tv_b4.getTag().equals(1)) {
					tv_b4.setTag(0);
					tv_b4.setBackgroundResource(R.drawable.filtrate1);
					tv_b4.setTextColor(Color.parseColor("#5b5b5b"));
					tv_saptype.setText("");
				}
				else {
					if (tv_b4.getTag().equals(0)) {
						select(R.id.b4);
						tv_saptype.setText(tv_b4.getText().toString().trim());
					}
				}
				break;
			}
			case R.id.a7: {
				if (tv_a7.getTag().equals(1)) {
					tv_a7.setTag(0);
					tv_a7.setBackgroundResource(R.drawable.filtrate1);
					tv_a7.setTextColor(Color.parseColor("#5b5b5b"));
					tv_status.setText("");
				}
				else {
					if (tv_a7.getTag().equals(0)) {
						selectstatus(R.id.a7);
						tv_status.setText(tv_a7.getText().toString().trim());
					}
				}
				break;
			}
			case R.id.a8: {
				if (tv_a8.getTag().equals(1)) {
					tv_a8.setTag(0);
					tv_a8.setBackgroundResource(R.drawable.filtrate1);
					tv_a8.setTextColor(Color.parseColor("#5b5b5b"));
					tv_status.setText("");
				}
				else {
					if (tv_a8.getTag().equals(0)) {
						selectstatus(R.id.a8);
						tv_status.setText(tv_a8.getText().toString().trim());
					}
				}
				break;
			}
			case R.id.a9: {
				if (tv_a9.getTag().equals(1)) {
					tv_a9.setTag(0);
					tv_a9.setBackgroundResource(R.drawable.filtrate1);
					tv_a9.setTextColor(Color.parseColor("#5b5b5b"));
					tv_status.setText("");
				}
				else {
					if (tv_a9.getTag().equals(0)) {
						selectstatus(R.id.a9);
						tv_status.setText(tv_a9.getText().toString().trim());
					}
				}
				break;

			}
			case R.id.a10: {
				if (tv_a10.getTag().equals(1)) {
					tv_a10.setTag(0);
					tv_a10.setBackgroundResource(R.drawable.filtrate1);
					tv_a10.setTextColor(Color.parseColor("#5b5b5b"));
					tv_status.setText("");
				}
				else {
					if (tv_a10.getTag().equals(0)) {
						selectstatus(R.id.a10);
						tv_status.setText(tv_a10.getText().toString().trim());
					}
				}
				break;
			}
			case R.id.a11: {
				if (tv_a11.getTag().equals(1)) {
					tv_a11.setTag(0);
					tv_a11.setBackgroundResource(R.drawable.filtrate1);
					tv_a11.setTextColor(Color.parseColor("#5b5b5b"));
					tv_status.setText("");
				}
				else {
					if (tv_a11.getTag().equals(0)) {
						selectstatus(R.id.a11);
						tv_status.setText(tv_a11.getText().toString().trim());
					}
				}
				break;
			}
			case R.id.a12: {
				if (tv_a12.getTag().equals(1)) {
					tv_a12.setTag(0);
					tv_a12.setBackgroundResource(R.drawable.filtrate1);
					tv_a12.setTextColor(Color.parseColor("#5b5b5b"));
					tv_status.setText("");
				}
				else {
					if (tv_a12.getTag().equals(0)) {
						selectstatus(R.id.a12);
						tv_status.setText(tv_a12.getText().toString().trim());
					}
				}
				break;
			}
			case R.id.a13: {
				if (tv_a13.getTag().equals(1)) {
					tv_a13.setTag(0);
					tv_a13.setBackgroundResource(R.drawable.filtrate1);
					tv_a13.setTextColor(Color.parseColor("#5b5b5b"));
					tv_status.setText("");
				}
				else {
					if (tv_a13.getTag().equals(0)) {
						selectstatus(R.id.a13);
						tv_status.setText(tv_a13.getText().toString().trim());
					}
				}
				break;
			}
			// Builds the result from the current view state; the caller reads these extras under
			// the exact key strings used here.
			case R.id.fil_sure: {
				Intent intent = new Intent();
				intent.putExtra("deliveryid", et_deliveryid.getText().toString().trim());
				intent.putExtra("sapid", et_sapid.getText().toString().trim());
				intent.putExtra("sid", et_sid.getText().toString().trim());
				// The dates go out as the label text in year-month-day form with no zero padding,
				// not as parsed dates.
				intent.putExtra("starttime", tv_start.getText().toString().trim());
				intent.putExtra("endtime", tv_end.getText().toString().trim());
				intent.putExtra("keyword", et_productkey.getText().toString().trim());
				intent.putExtra("linkman", et_receivekey.getText().toString().trim());
				intent.putExtra("addr", et_addresskey.getText().toString().trim());
				// At most one of the three images can be tagged 1, so this chain picks either that
				// image's code or none.
				if (iv_all.getTag().equals(1)) {
					pType = "0";
				}
				else
					if (iv_distribute.getTag().equals(1)) {
						pType = "1";
					}
					else
						if (iv_nodistribute.getTag().equals(1)) {
							pType = "2";
						}
				intent.putExtra("pType", pType);

				// Only the first tagged view in this order sets a code, but select keeps at most
				// one of the eight tagged, so in practice the order never decides between two.
				if (tv_normal.getTag().equals(1)) {
					orderSapType = "ZOR ";
				}
				else
					if (tv_promotion.getTag().equals(1)) {
						orderSapType = "ZK3 ";
					}
					else
						if (tv_free.getTag().equals(1)) {
							orderSapType = "ZFD ";
						}
						else
							if (tv_returned.getTag().equals(1)) {
								orderSapType = "ZRE ";
							}
							else
								if (tv_b1.getTag().equals(1)) {
									orderSapType = "ZRO  ";
								}
								else
									if (tv_b2.getTag().equals(1)) {
										orderSapType = "ZCF  ";
									}
									else
										if (tv_b3.getTag().equals(1)) {
											orderSapType = "ZCI  ";
										}
										else
											if (tv_b4.getTag().equals(1)) {
												orderSapType = "ZCP  ";
											}

				intent.putExtra("orderSapType", orderSapType);

				// Worked case: tapping tv_a3 runs selectstatus, which leaves only tv_a3 tagged 1,
				// so this chain falls through to tv_a3 and sends orderStatus "1"; tapping tv_a3
				// again sets its tag to 0 and no branch matches.
				if (tv_a1.getTag().equals(1)) {
					orderStatus = "-1";
				}
				else
					if (tv_a2.getTag().equals(1)) {
						orderStatus = "0";
					}
					else
						if (tv_a3.getTag().equals(1)) {
							orderStatus = "1";
						}
						else
							if (tv_a4.getTag().equals(1)) {
								orderStatus = "2";
							}
							else
								if (tv_a5.getTag().equals(1)) {
									orderStatus = "3";
								}
								else
									if (tv_a6.getTag().equals(1)) {
										orderStatus = "4";
									}
									else
										if (tv_a7.getTag().equals(1)) {
											orderStatus = "5";
										}
										else
											if (tv_a8.getTag().equals(1)) {
												orderStatus = "6";
											}
											else
												if (tv_a9.getTag().equals(1)) {
													orderStatus = "7";
												}
												else
													if(tv_a10.getTag().equals(1)){
														orderStatus="9";
													}
													else
														if(tv_a11.getTag().equals(1)){
															orderStatus="10";
														}
														else
															if(tv_a12.getTag().equals(1)){
																orderStatus="20";
															}
															else
																if(tv_a13.getTag().equals(1)){
																	orderStatus="200";
																}


				intent.putExtra("orderStatus", orderStatus);

				// Sends whatever the spinner listener last stored, which is null if the sub-dealer
				// request never delivered a list.
				intent.putExtra("subsid", subsid);
				// The result must be set before finish, so it is delivered to the activity that
				// started this one for a result.
				setResult(RESULT_OK, intent);
				finish();
				break;
			}

			case R.id.clear: {
				// With no break here, control continues into default, whose only action is to
				// break.
				clear();
			}
			default:
				break;
		}
	}

	/** The end date is today (the calendar read in init) and the start date one month before it. */
	private void showDefaultDates() {
		// The month is zero-based in Calendar, hence the +1 before it is shown.
		tv_end.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH));
		// The start date defaults to one month before today.
		Calendar start = (Calendar) calendar.clone();
		// Calendar.add clamps the day when the earlier month is shorter, so day 31 in a month
		// after a 30-day month becomes day 30; working on a clone keeps calendar itself at today
		// for the pickers.
		start.add(Calendar.MONTH, -1);
		tv_start.setText(start.get(Calendar.YEAR) + "-" + (start.get(Calendar.MONTH) + 1) + "-"
				+ start.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Resets the text fields, the three image toggles and both text groups to tag 0 and the plain
	 * style, and empties both summary labels. The end date is reset to today and the start date to
	 * one month before it, as in init.
	 */
	private void clear() {
		// Unlike a confirm, this keeps the screen open and leaves subsid and the spinner's
		// selection unchanged.
		et_sid.setText("");
		et_sapid.setText("");
		et_deliveryid.setText("");
		// The dates are rebuilt from calendar, so after clear they are those of the moment init
		// ran, not of the moment clear runs.
		showDefaultDates();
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
	 * Gives exclusive selection among normal, promotion, free, returned and tv_b1 to tv_b4: all
	 * eight are reset to tag 0 and plain style, then the view with the given id gets tag 1, the
	 * filtrate2 background and white text.
	 */
	public void select(int ids) {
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
		// The id must belong to a TextView in this layout; an id from the other group would mark
		// that view without clearing its own group.
		TextView tv = (TextView) findViewById(ids);
		tv.setBackgroundResource(R.drawable.filtrate2);
		tv.setTag(1);
		tv.setTextColor(Color.WHITE);
	}

	

	/**
	 * Does for tv_a1 to tv_a13 what select does for the other group: it resets all thirteen to tag
	 * 0 and plain style, then marks the view with the given id with tag 1 and the selected style.
	 */
	public void selectstatus(int ids) {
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
		TextView tv = (TextView) findViewById(ids);
		tv.setBackgroundResource(R.drawable.filtrate2);
		tv.setTag(1);
		tv.setTextColor(Color.WHITE);
	}

	/**
	 * Loads the sub-dealer list for the spinner asynchronously; the spinner stays without an
	 * adapter until onGetData runs.
	 */
	private void getSubDealer() {
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		// The base URL is built by SomeUtils.getUrl from the json_user string resource, with the
		// endpoint file name appended.
		String url = SomeUtils.getUrl(R.string.json_user) + "get_sub_dealer.json";
		UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

			@Override
			public void onGetData(JSONObject s) {
				List<String> subdealerlist = new LinkedList<String>();
				try {
					// Only a response holding a "data" array adds real entries; any other shape
					// gives a one-entry list with nothing in usersid.
					if (s.has("data")) {
						JSONArray ja = s.getJSONArray("data");
						// This placeholder takes position 0, which the listener maps to an empty
						// subsid.
						subdealerlist.add("-不限-");
						// Spinner position p shows data element p-1, and its userSid sits at
						// usersid index p-1 because position 0 holds the placeholder added above.
						for (int i = 0; i < ja.length(); i++) {

							// Each element must be an object holding both "companyName" and
							// "userSid"; a missing key throws JSONException and ends the loop
							// early.
							JSONObject jo = (JSONObject) ja.get(i);
							subdealerlist.add(jo.getString("companyName"));
							usersid.add(jo.getString("userSid"));
						}
					}
					else {
						// With this single entry only position 0 can be chosen, so subsid stays
						// empty.
						subdealerlist.add("-无-");
					}
				}
				catch (JSONException e) {
					// After an exception the names parsed so far are still shown, because the
					// adapter is built below whatever happened.
					e.printStackTrace();
				}
				// Each entry is drawn with R.layout.check_view.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(SelectOrderSecondActivity.this,
						R.layout.check_view, subdealerlist);
				spinner.setAdapter(adapter);
				// Position 0, the placeholder, is selected from the start.
				spinner.setSelection(0, true);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Position 0 is the placeholder, not a dealer, so it maps to an empty
						// subsid instead of reading usersid.
						if (position > 0) {
							// Position 3, for example, reads usersid index 2, which is the userSid
							// of data element 2. This offset holds only while each listed name has
							// its userSid appended in the same order.
							subsid = usersid.get(position - 1);
						}
						else {
							subsid = "";
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// Clearing subsid here keeps a stale userSid from being sent once nothing
						// is selected.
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
		// The request is queued first and begin is called after it, so the queued bean is included
		// when processing starts.
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

}

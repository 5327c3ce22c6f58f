/*
 * Lets the user pick one option in each of five filters for the tab the video center had open. The
 * option lists and that tab's page index come in the intent. Each list becomes a HikRadioGroup of
 * buttons laid out three per row, with ids offset from a per-group base. The groups are
 * preselected from the stored filter ids on that tab's fragment in VideoCenterActivity.fragments.
 * Confirm writes the checked options' ids back there and finishes with RESULT_OK, while reset
 * clears every group.
 */
package com.example.hikvision.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.example.hikvision.R;
import com.example.hikvision.beans.VideoTypeBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.ui.HikRadioGroup;

import java.util.ArrayList;
import java.util.List;

public class VideoSelectActivity extends ActivityBase {

	private HikRadioGroup xsRadioGroup, sjRadioGroup, ddRadioGroup,
			jtRadioGroup, jxlbRadioGroup;
	
	/**
	 * Page index of the tab being filtered, or -1 when the caller gave none; every read and write
	 * of the shared fragment is skipped in that case.
	 */
	private int m_gfindex;
	
	/**
	 * Replaced in myOnCreate by the lists received in the intent.
	 */
	private List<VideoTypeBean> m_par_xsts = new ArrayList<VideoTypeBean>();
	private List<VideoTypeBean> m_par_times = new ArrayList<VideoTypeBean>();
	private List<VideoTypeBean> m_par_ddts = new ArrayList<VideoTypeBean>();
	private List<VideoTypeBean> m_par_jtts = new ArrayList<VideoTypeBean>();
	private List<VideoTypeBean> m_par_jxts = new ArrayList<VideoTypeBean>();

	/**
	 * Id bases for the five groups: option i of a group gets base + i, so ids stay distinct as
	 * long as each group has at most 100 options.
	 */
	private int m_radio_xs = 100;
	private int m_radio_sj = 200;
	private int m_radio_dd = 300;
	private int m_radio_jt = 400;
	private int m_radio_jxlb = 500;

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {

		setContentView(R.layout.video_select_layout);
		new TitleManager(this, TitleManager.NavType.normal, null, null).setText("视频筛选");

		m_gfindex = getIntent().getIntExtra("fgindex", -1);
		
		m_par_xsts = (List) getIntent().getSerializableExtra("xsts");
		m_par_times = (List) getIntent().getSerializableExtra("times");
		m_par_ddts = (List) getIntent().getSerializableExtra("ddts");
		m_par_jtts = (List) getIntent().getSerializableExtra("jtts");
		m_par_jxts = (List) getIntent().getSerializableExtra("jxts");

		// 确定键
		findViewById(R.id.buttonYes).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Without a page index nothing is written, but the result is still
						// RESULT_OK.
						if(m_gfindex>=0){
							// Each checked id is turned back into a list index by subtracting its
							// group's base. Anything below the base, -1 for a cleared group,
							// stores 0, the value VideoCenterActivity uses for an unset filter.
							VideoCenterActivity.fragments.get(m_gfindex).m_par_xst= xsRadioGroup.getCheckedRadioButtonId()>=m_radio_xs?m_par_xsts.get(xsRadioGroup.getCheckedRadioButtonId()-m_radio_xs).get_id():0;
							VideoCenterActivity.fragments.get(m_gfindex).m_par_time= sjRadioGroup.getCheckedRadioButtonId()>=m_radio_sj?m_par_times.get(sjRadioGroup.getCheckedRadioButtonId()-m_radio_sj).get_id():0;
							VideoCenterActivity.fragments.get(m_gfindex).m_par_ddt= ddRadioGroup.getCheckedRadioButtonId()>=m_radio_dd?m_par_ddts.get(ddRadioGroup.getCheckedRadioButtonId()-m_radio_dd).get_id():0;
							VideoCenterActivity.fragments.get(m_gfindex).m_par_jtt= jtRadioGroup.getCheckedRadioButtonId()>=m_radio_jt?m_par_jtts.get(jtRadioGroup.getCheckedRadioButtonId()-m_radio_jt).get_id():0;
							VideoCenterActivity.fragments.get(m_gfindex).m_par_jxt= jxlbRadioGroup.getCheckedRadioButtonId()>=m_radio_jxlb?m_par_jxts.get(jxlbRadioGroup.getCheckedRadioButtonId()-m_radio_jxlb).get_id():0;
						}
						// The intent carries no extras; the caller reads the new filters from the
						// fragment fields written above.
						Intent intent = new Intent(VideoSelectActivity.this,
								VideoCenterActivity.class);

						setResult(RESULT_OK, intent);
						finish();

					}
				});

		// 重置键
		findViewById(R.id.buttonReset).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// After a reset no group has a checked option, so confirming then stores 0
						// for all five filters under the rule above.
						xsRadioGroup.clearCheck();
						sjRadioGroup.clearCheck();
						ddRadioGroup.clearCheck();
						jtRadioGroup.clearCheck();
						jxlbRadioGroup.clearCheck();

					}
				});

		// Groups are built after the button listeners are set. The listeners only read these
		// fields when clicked, which happens after myOnCreate has finished.
		xsRadioGroup = new HikRadioGroup(this);
		xsRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		xsRadioGroup.setOrientation(LinearLayout.VERTICAL);
		LinearLayout xslayout = (LinearLayout) findViewById(R.id.xs_radio_layout);
		AddRadio2Layout(xslayout, xsRadioGroup, m_par_xsts, m_radio_xs);

		sjRadioGroup = new HikRadioGroup(this);
		sjRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		sjRadioGroup.setOrientation(LinearLayout.VERTICAL);
		LinearLayout sjlayout = (LinearLayout) findViewById(R.id.sj_radio_layout);
		AddRadio2Layout(sjlayout, sjRadioGroup, m_par_times, m_radio_sj);

		ddRadioGroup = new HikRadioGroup(this);
		ddRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ddRadioGroup.setOrientation(LinearLayout.VERTICAL);
		LinearLayout ddlayout = (LinearLayout) findViewById(R.id.dd_radio_layout);
		AddRadio2Layout(ddlayout, ddRadioGroup, m_par_ddts, m_radio_dd);

		jtRadioGroup = new HikRadioGroup(this);
		jtRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		jtRadioGroup.setOrientation(LinearLayout.VERTICAL);
		LinearLayout jtlayout = (LinearLayout) findViewById(R.id.jt_radio_layout);
		AddRadio2Layout(jtlayout, jtRadioGroup, m_par_jtts, m_radio_jt);

		jxlbRadioGroup = new HikRadioGroup(this);
		jxlbRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		jxlbRadioGroup.setOrientation(LinearLayout.VERTICAL);
		LinearLayout jxlblayout = (LinearLayout) findViewById(R.id.jxlb_radio_layout);
		AddRadio2Layout(jxlblayout, jxlbRadioGroup, m_par_jxts, m_radio_jxlb);
		
		// Preselects each group from the fragment's stored id, using getBeanIndex to find its
		// position, e.g. a stored xst found at index 2 checks id 102. An id not in the list, such
		// as 0 when no option has that id, yields base - 1, e.g. 99, which no button in the group
		// has.
		if(m_gfindex>=0){
			xsRadioGroup.check(m_radio_xs + getBeanIndex(VideoCenterActivity.fragments.get(m_gfindex).m_par_xst,m_par_xsts));
			sjRadioGroup.check(m_radio_sj + getBeanIndex(VideoCenterActivity.fragments.get(m_gfindex).m_par_time,m_par_times));
			ddRadioGroup.check(m_radio_dd + getBeanIndex(VideoCenterActivity.fragments.get(m_gfindex).m_par_ddt,m_par_ddts));
			jtRadioGroup.check(m_radio_jt + getBeanIndex(VideoCenterActivity.fragments.get(m_gfindex).m_par_jtt,m_par_jtts));
			jxlbRadioGroup.check(m_radio_jxlb + getBeanIndex(VideoCenterActivity.fragments.get(m_gfindex).m_par_jxt,m_par_jxts));
		}
	}
	
	/**
	 * Linear search for the position of the first bean whose id equals vid. It returns -1 when
	 * none matches, including for an empty list.
	 */
	private int getBeanIndex(int vid,List<VideoTypeBean> vlist){
		
		for(int i=0;i<vlist.size();i++){
			
			if(vid==vlist.get(i).get_id()){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adds one RadioButton per bean, with ids starting at startid, in horizontal rows of three
	 * nested inside rd, then adds rd to the given layout.
	 */
	private void AddRadio2Layout(LinearLayout layout, HikRadioGroup rd,
			List<VideoTypeBean> beans, int startid) {

		LinearLayout layoutcolum = new LinearLayout(this);
		layoutcolum.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutcolum.setLayoutParams(lp);

		for (int i = 0; i < beans.size(); i++) {
			VideoTypeBean bean = beans.get(i);
			RadioButton radio = new RadioButton(this);
			radio.setBackgroundResource(R.drawable.radiobtn_video_selector); // 设置RadioButton的背景图片,onCreate动态布局方式,必须把单选按钮样式去除,否则,会出现一个单选按钮
			radio.setButtonDrawable(android.R.color.transparent);
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			l.gravity = Gravity.CENTER;
			l.setMargins(0, 0, 50, 0);
			radio.setLayoutParams(l);

			radio.setGravity(Gravity.CENTER); // 设置RadioButton内文本居中
			radio.setPadding(10, 10, 10, 10);// 设置文字距离RadioButton四边的距离
			radio.setId(startid + i); // 必须为每个RadioButton设置不同的ID，否则默认会把所有的RadioButton视为一个组
			radio.setText("" + bean.getName()); // 设置RadioButton的文字

			radio.setTextSize(18);// 设置文字大小
			radio.setTextColor(getResources().getColorStateList(
					R.drawable.radiobtn_video_selector));// 设置文字颜色
			radio.setTag(bean);// 设置一些数据
			layoutcolum.addView(radio);

			// 每三个按钮换一行
			if ((i + 1) % 3 == 0) {

				// A full row is added to the group and a fresh one started. For example, 7 beans
				// give rows at i = 2 and i = 5, and the branch below adds the single-button third
				// row at i = 6.
				rd.addView(layoutcolum, -1, l);
				layoutcolum = new LinearLayout(this);
				layoutcolum.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutcolum.setLayoutParams(lp1);

			} else {
				// A partial last row is added here. When the count is a multiple of three, the
				// fresh empty row from the branch above is never added, and with no beans the
				// group stays empty.
				if ((i + 1) == beans.size()) {
					rd.addView(layoutcolum, -1, l);
				}
			}
		}
		layout.addView(rd);
	}

}

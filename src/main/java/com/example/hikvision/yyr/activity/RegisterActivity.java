/*
 * Runs an enterprise-account application form. The user fills in contact and company fields, picks
 * a province, a city and an optional district from cascading drop-down lists loaded over the
 * network, attaches three photos, and submits everything as key/value pairs. Region lists are
 * fetched on a background thread by cityTask and passed to the main thread through mHandler, which
 * fills the name lists and name-to-id maps that the pop-ups and submitTask read. Picked photos are
 * kept as bitmaps in mResults, with the add-picture tile last, and as encoded strings in list.
 * When the screen is started with extras it becomes a resubmission, and the fields are refilled
 * from preferences saved under the phone number after an earlier successful submit.
 */
package com.example.hikvision.yyr.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.hikvision.R;
import com.example.hikvision.activitys.ActivityBase;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.DialogDiy2;
import com.example.hikvision.utils.SSLSocketFactoryEx;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.yyr.adapters.GridAdapter;
import com.example.hikvision.yyr.beans.BackResult;
import com.example.hikvision.yyr.beans.ImageItem;
import com.example.hikvision.yyr.beans.Region;
import com.example.hikvision.yyr.defineview.MyLayout;
import com.example.hikvision.yyr.defineview.SpinerPopWindow;
import com.example.hikvision.yyr.interfaces.IOnItemSelectListener;
import com.example.hikvision.yyr.utils.Bimp;
import com.example.hikvision.yyr.utils.BitmapUtils;
import com.example.hikvision.yyr.utils.EditTextClearTools;
import com.example.hikvision.yyr.utils.VerificationUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Serves as the click listener for the three drop-down arrows and as the item listener of every
 * SpinerPopWindow, so a single onItemClick handles all three region levels and TYPE tells which
 * level is open.
 */
public class RegisterActivity extends ActivityBase implements View.OnClickListener, IOnItemSelectListener {
    /**
     * Request code sent with the photo picker intent; onActivityResult only handles results that
     * carry it.
     */
    private static final int PICK_PHOTO = 1;
    private GridAdapter adapter;
    private ImageView clear_content_1;
    private ImageView clear_content_2;
    private ImageView clear_content_3;
    private ImageView clear_content_4;
    private ImageView clear_content_5;
    private ImageView clear_content_6;
    private ImageView press_down1;
    private ImageView press_down2;
    private ImageView press_down3;
    private GridView noScrollgridview;
    private TitleManager titleManager;
    private EditText editText_recommend;
    private EditText editText_person_name;
    private EditText editText_phone;
    private EditText editText_company_name;
    private EditText editText_company_address;
    private EditText editText_company_email;
    private EditText province_select;
    private EditText city_select;
    private EditText area_select;
    /**
     * Encoded strings of the picked photos, in the same order as the photo tiles in mResults;
     * submitTask sends indexes 0, 1 and 2, so submitting needs at least three.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * Bitmaps shown by the grid adapter: picked photos first, then the add-picture tile at the
     * end, so photo i sits at index i here and in list.
     */
    private List<Bitmap> mResults = new ArrayList<>();
    private SpinerPopWindow mSpinerPopWindow1;
    private SpinerPopWindow mSpinerPopWindow2;
    private SpinerPopWindow mSpinerPopWindow3;
    /**
     * Each map goes from a region's display name to its id as a string, and is filled together
     * with the list of names below it; submitTask and SaveSubmitStatus turn the chosen text back
     * into ids through these maps.
     */
    private Map<String, String> provinceMap = new HashMap<>();
    private Map<String, String> cityMap = new HashMap<>();
    private Map<String, String> areaMap = new HashMap<>();
    /**
     * Name lists in the order the server returned them; each drop-down shows one of these lists.
     */
    private List<String> cityList = new ArrayList<>();
    private List<String> provinceList = new ArrayList<>();
    private List<String> areaList = new ArrayList<>();
    /**
     * Which drop-down was opened last: 1 province, 2 city, 3 district. onItemClick reads it, and
     * cityTask captures it to decide which level a response fills.
     */
    private int TYPE;
    /**
     * Stays 0 until the first successful region response; while it is 0, requests send regionFlag
     * "p" instead of "o".
     */
    private int num;//判断是否是第一次加载省的数据
    private TextView error_msg;
    /**
     * Add-picture tile, decoded in myOnCreate and placed as the first and only entry of mResults.
     */
    public static Bitmap bimap;
    /**
     * Progress overlay shown from beforeRequest until the submit request errors or returns data.
     */
    private MyLayout show_submit_info_progress;
    /**
     * Built on the main thread, so region results from cityTask's worker thread are applied here,
     * away from the network thread. what 10 removes the photo at arg1; 4, 5 and 6 carry the raw
     * region JSON for provinces, cities and districts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // onDestroy sets mHandler to null and nulls the lists, so a message already queued at
            // that point is dropped here instead of touching them.
            if (mHandler == null) {
                return;
            }
            switch (msg.what) {
                case 10:
                    // Removing the same index from both lists keeps photo i paired with its
                    // encoded string i, and the tile stays last in mResults.
                    mResults.remove(msg.arg1);
                    list.remove(msg.arg1);
                    break;
                case 4:
                    String str1 = (String) msg.obj;
                    initProvinceData(str1);
                    break;
                case 5:
                    String str2 = (String) msg.obj;
                    initCityData(str2);
                    break;
                case 6:
                    String str3 = (String) msg.obj;
                    initAreaData(str3);
                    break;
            }
        }
    };

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        // The steps run in order: views must be found before judgeLogin writes into them and
        // before initListener attaches to them. The tile is added before any photo so mResults
        // starts as [tile], and cityTask("") runs with TYPE 0 and num 0 so its response fills the
        // province list.
        setContentView(R.layout.activity_register);
        bimap = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.icon_addpic_focused);
        mResults.add(bimap);
        initView();
        judgeLogin();
        initListener();
        cityTask("");
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // Pairs each text field with the clear icon found in initView.
        EditTextClearTools.addclerListener(editText_recommend, clear_content_1);
        EditTextClearTools.addclerListener(editText_person_name, clear_content_2);
        EditTextClearTools.addclerListener(editText_phone, clear_content_3);
        EditTextClearTools.addclerListener(editText_company_name, clear_content_4);
        EditTextClearTools.addclerListener(editText_company_address, clear_content_5);
        EditTextClearTools.addclerListener(editText_company_email, clear_content_6);
        press_down1.setOnClickListener(this);
        press_down2.setOnClickListener(this);
        press_down3.setOnClickListener(this);
    }

    private void initView() {
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        // A transparent selector hides the default highlight when a grid cell is pressed.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter gets mHandler, the handler whose what 10 removes photos.
        adapter = new GridAdapter(this,mHandler);
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int i, long id) {
                // Only the add-picture tile opens the picker. With two photos picked, mResults
                // holds [a, b, tile], and tapping index 2 starts the picker with max_num 1 and
                // total_num 2.
                if (i == mResults.size() - 1 || i == Bimp.tempSelectBitmap.size()) {
                    Intent intent = new Intent(RegisterActivity.this, PhotoPickerActivity.class);
                    intent.putExtra("is_show_camera", true);
                    intent.putExtra("select_mode", 1);
                    // Caps the picker at three photos in total: with none selected it allows 3,
                    // with three selected it allows 0.
                    intent.putExtra("max_num", 3 - Bimp.tempSelectBitmap.size());
                    intent.putExtra("total_num", Bimp.tempSelectBitmap.size());
                    startActivityForResult(intent, PICK_PHOTO);
                }
            }
        });

        clear_content_1 = (ImageView) findViewById(R.id.clear_content_1);
        clear_content_2 = (ImageView) findViewById(R.id.clear_content_2);
        clear_content_3 = (ImageView) findViewById(R.id.clear_content_3);
        clear_content_4 = (ImageView) findViewById(R.id.clear_content_4);
        clear_content_5 = (ImageView) findViewById(R.id.clear_content_5);
        clear_content_6 = (ImageView) findViewById(R.id.clear_content_6);

        editText_recommend = (EditText) findViewById(R.id.editText_recommend);
        editText_person_name = (EditText) findViewById(R.id.editText_person_name);
        editText_phone = (EditText) findViewById(R.id.editText_phone);
        editText_company_name = (EditText) findViewById(R.id.editText_company_name);
        editText_company_address = (EditText) findViewById(R.id.editText_company_address);
        editText_company_email = (EditText) findViewById(R.id.editText_company_email);

        province_select = (EditText) findViewById(R.id.province_select);
        city_select = (EditText) findViewById(R.id.city_select);
        area_select = (EditText) findViewById(R.id.area_select);

        press_down1 = (ImageView) findViewById(R.id.press_down1);
        press_down2 = (ImageView) findViewById(R.id.press_down2);
        press_down3 = (ImageView) findViewById(R.id.press_down3);

        error_msg = (TextView) findViewById(R.id.error_msg);
        show_submit_info_progress=(MyLayout)findViewById(R.id.show_submit_info_progress);
    }

    /**
     * 初始化titleBar
     *
     * @param rightText 右标题文本
     */
    private void initTitleManager(String rightText) {

        // The right text button of this title bar is the submit button; its label is "提交申请" for a
        // first application and "重新提交" for a resubmission.
        titleManager = new TitleManager(this,
                TitleManager.NavType.cartItemList, null, null);
        titleManager.titleText.setText("企业账号申请");
        titleManager.RightTextBtn.setText(rightText);
        titleManager.RightTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: name, phone present, phone format, company name,
                // address, email present, email format, province, city, then photo count. The
                // first failure stops the chain. When a format check returns false nothing is
                // shown here; the field and the activity are passed to VerificationUtil. The
                // district is never required.
                if (!TextUtils.isEmpty(editText_person_name.getText())) {
                    if (!TextUtils.isEmpty(editText_phone.getText())) {
                        if (VerificationUtil.isValidTelNumber("" + editText_phone.getText(),
                                editText_phone, RegisterActivity.this)) {
                            // Company name and address are trimmed before the empty check, so
                            // whitespace alone fails there, while name, phone and email are
                            // checked on their raw text.
                            if (!TextUtils.isEmpty(editText_company_name.getText().toString().trim())) {
                                if (!TextUtils.isEmpty(editText_company_address.getText().toString().trim())) {
                                    if (!TextUtils.isEmpty(editText_company_email.getText())) {
                                        if (VerificationUtil.isValidEmailAddress(""
                                                        + editText_company_email.getText(),
                                                editText_company_email, RegisterActivity.this)) {
                                            if (!TextUtils.isEmpty(province_select.getText().toString().trim())) {
                                                if (!TextUtils.isEmpty(city_select.getText().toString().trim())) {

                                                    // Three encoded photos are required because
                                                    // submitTask reads list indexes 0, 1 and 2 directly.
                                                    if (list.size() < 3) {
                                                        Toast.makeText(RegisterActivity.this, "请选择三张照片", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        submitTask();
                                                    }
                                                } else {
                                                    Toast.makeText(RegisterActivity.this, "请选择市", Toast.LENGTH_SHORT).show();
                                                }

                                            } else {
                                                Toast.makeText(RegisterActivity.this, "请选择省", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } else {
                                        Toast.makeText(RegisterActivity.this, "请输入邮箱", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(RegisterActivity.this, "请输入公司地址", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(RegisterActivity.this, "请输入公司名称", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result code other than RESULT_OK and leaves the photos
        // unchanged.
        if (requestCode == PICK_PHOTO) {
            if (resultCode == RESULT_OK) {
                // Paths of the photos chosen in the picker, handed to showResult.
                ArrayList<String> result = data.getStringArrayListExtra("picker_result");
                showResult(result);
            }
        }
    }

    private void showResult(ArrayList<String> resultPhotos) {
        if (mResults == null) {
            mResults = new ArrayList<Bitmap>();
        }
        // Each path is decoded with sampling bounded by 1000 by 1000, added to mResults, wrapped
        // in an ImageItem for Bimp.tempSelectBitmap (whose size drives the picker limits in
        // initView), and encoded into list. The tile was last before the loop, so after n
        // additions it sits at size - n - 1. Starting from [tile] and picking two gives [tile, a,
        // b]; index 3 - 2 - 1 = 0 is the tile, which ends up as [a, b, tile].
        for(int i=0;i<resultPhotos.size();i++){
            Bitmap bitmap= BitmapUtils.decodeSampledBitmapFromFd(resultPhotos.get(i),1000,1000);
            mResults.add(bitmap);
            ImageItem takePhoto = new ImageItem();
            takePhoto.setBitmap(bitmap);
            Bimp.tempSelectBitmap.add(takePhoto);
            list.add(BitmapUtils.bitmapToString(resultPhotos.get(i)));
        }

        // The add-picture tile is moved after the picked photos. The adapter gets the whole
        // list each time.
        mResults.add(mResults.remove(mResults.size() - resultPhotos.size() - 1));
        adapter.setmResults(mResults);
    }

    private void submitTask() {
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        // The base address comes from the json_register string resource; the region lookup in
        // cityTask uses the same base with "region.json".
        String url = SomeUtils.getUrl(R.string.json_register) + "regSub.json";

        // The overlay is shown before the request and hidden on both the error and data callbacks,
        // so it does not stay up after a failure.
        UrlRequestBean urlBean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

            @Override
            public void beforeRequest() {
                show_submit_info_progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                show_submit_info_progress.setVisibility(View.GONE);
            }

            @Override
            public void onGetData(JSONObject json) {
                show_submit_info_progress.setVisibility(View.GONE);
                // The response is mapped onto BackResult; an errcode of "0" means the application
                // was accepted.
                BackResult br = JSON.parseObject(json.toString(), BackResult.class);
                if (br.getErrcode().equals("0")) {
                    // The form is saved before the dialog so a later resubmission can refill it.
                    // Tapping the dialog then closes this screen.
                    SaveSubmitStatus();
                    dialogDiy2.showNormalDialog("提交成功,登录密码将发送您邮箱,请注意查收!", null, null, null, new DialogDiy2.MyDialogOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                } else {
                    // For any other errcode the server's errmsg is shown, and the dialog's click
                    // does nothing, so the user stays on the form to correct it and submit again.
                    dialogDiy2.showNormalDialog(br.getErrmsg(), null, null, null, new DialogDiy2.MyDialogOnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }
        });
        urlBean.addKeyValuePair("phone", editText_phone.getText().toString().trim());//登录名
        urlBean.addKeyValuePair("dealerSid", editText_recommend.getText().toString().trim());//推荐号
        urlBean.addKeyValuePair("userEmail", editText_company_email.getText().toString().trim());//电子邮件
        urlBean.addKeyValuePair("linkman", editText_person_name.getText().toString().trim());//联系人
        urlBean.addKeyValuePair("companyName", editText_company_name.getText().toString().trim());//公司名称
        urlBean.addKeyValuePair("companyAddr", editText_company_address.getText().toString().trim());//公司地址
        // Region ids are looked up by the exact trimmed text in each field; a name missing from
        // the map sends null.
        urlBean.addKeyValuePair("province", provinceMap.get(province_select.getText().toString().trim()));//省
        urlBean.addKeyValuePair("city", cityMap.get(city_select.getText().toString().trim()));//市
        // The district is optional in validation; its id is looked up the same way as the province
        // and city ids.
        if (area_select.getText() != null) {
            urlBean.addKeyValuePair("district", areaMap.get(area_select.getText().toString().trim()));//区/县
        }
        // These are the photos counted by the three-photo check, sent in the order they were
        // picked.
        urlBean.addKeyValuePair("szo", list.get(0));//第一张照片
        urlBean.addKeyValuePair("szt", list.get(1));//第二张照片
        urlBean.addKeyValuePair("szr", list.get(2));//第三张照片

        requestManager.doRequestNonToken(urlBean);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing mHandler tells a still-running cityTask thread and already queued messages to
        // drop their results. The lists are nulled after this, so they are never filled after
        // destruction.
        mHandler = null;
        provinceMap.clear();
        provinceMap = null;
        provinceList.clear();
        provinceList = null;
        areaList.clear();
        areaList = null;
        list.clear();
        list = null;
        cityMap.clear();
        cityMap = null;
        areaMap.clear();
        areaMap = null;
        // Bimp.tempSelectBitmap is held on the class rather than on this activity, so it is
        // cleared here; the next form then starts with no selected photos and the full three-photo
        // picker limit.
        Bimp.tempSelectBitmap.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.press_down1:
                // A new pop-up is built from the current provinceList on every tap. Choosing to
                // show it clears all three fields, because a new province makes the old city and
                // district meaningless; TYPE is set only when the list is shown.
                initPopUpWindow1();
                if (provinceList.size() > 0) {
                    showSpinWindow1();
                    province_select.setText("");
                    city_select.setText("");
                    area_select.setText("");
                    TYPE = 1;
                } else {
                    // provinceList is still empty when the first region request failed or has not
                    // returned yet.
                    Toast.makeText(this, "获取数据失败,查看网络状态", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.press_down2:
                initPopUpWindow2();
                // TYPE is set before the check here, and cityList is filled only by the response
                // to a province pick.
                TYPE = 2;
                if (provinceList.size() > 0 && cityList.size() > 0) {
                    showSpinWindow2();
                    city_select.setText("");
                    area_select.setText("");


                } else {
                    Toast.makeText(this, "请先选择省或重新选择", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.press_down3:
                initPopUpWindow3();
                TYPE = 3;
                // Cities present but no districts means the chosen city has none, so the district
                // field may stay empty; with no cities, a province must be picked first.
                if (cityList.size() > 0 && areaList.size() > 0) {
                    showSpinWindow3();
                    area_select.setText("");
                } else if (cityList.size() > 0 && areaList.size() == 0) {
                    Toast.makeText(this, "没有数据,可不选", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "请先选择省,市或重新选择", Toast.LENGTH_SHORT).show();

                }
                break;

            default:
                break;

        }
    }

    /**
     * 初始化省份popuwindow
     */
    private void initPopUpWindow1() {
        // Each init method builds a fresh pop-up around the list as it stands, so later network
        // results appear the next time it opens.
        mSpinerPopWindow1 = new SpinerPopWindow(this);
        mSpinerPopWindow1.refreshData(provinceList);
        mSpinerPopWindow1.setItemListener(this);
    }

    /**
     * 初始化城市popuwindow
     */
    private void initPopUpWindow2() {
        mSpinerPopWindow2 = new SpinerPopWindow(this);
        mSpinerPopWindow2.refreshData(cityList);
        mSpinerPopWindow2.setItemListener(this);
    }

    /**
     * 初始化区/县popuwindow
     */
    private void initPopUpWindow3() {
        mSpinerPopWindow3 = new SpinerPopWindow(this);
        mSpinerPopWindow3.refreshData(areaList);
        mSpinerPopWindow3.setItemListener(this);
    }

    /**
     * 请求省/市/区网络数据
     *
     * @param id 上级地区id
     */
    private void cityTask(String id) {
        // TYPE is copied at call time so a drop-down opened while the request runs does not change
        // which level this response fills.
        final int type = TYPE;

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponse httpResponse;
                HttpClient httpClient = null;
                try {
                    httpClient = SSLSocketFactoryEx.getNewHttpClient();
                    String url = SomeUtils.getUrl(R.string.json_register) + "region.json";
                    HttpPost httpPost = new HttpPost(url);
                    MultipartEntity mpEntity = new MultipartEntity();

                    // The first request asks for top-level regions with flag "p"; later requests
                    // use "o" with the parent id as regionPid. Callers always pass a non-null id,
                    // with "" for the first load.
                    if (num == 0) {
                        mpEntity.addPart("regionFlag", new StringBody("p"));
                    } else {
                        mpEntity.addPart("regionFlag", new StringBody("o"));
                    }
                    if (id != null) {
                        mpEntity.addPart("regionPid", new StringBody(id));
                    }

                    httpPost.setEntity(mpEntity);
                    httpResponse = httpClient.execute(httpPost);

                    if (httpResponse != null) {
                        int resStatus = httpResponse.getStatusLine().getStatusCode();
                        // mHandler is read once into a local, because onDestroy can null the field
                        // on the main thread while this worker is running.
                        Handler handler = mHandler;
                        if (handler == null) {
                            return;
                        }
                        Message msg = handler.obtainMessage();
                        // A non-200 status or an IOException sends no message, so the lists stay
                        // as they were and the drop-downs report no data.
                        if (resStatus == 200) {
                            HttpEntity entity = httpResponse.getEntity();
                            String result = EntityUtils.toString(entity);
                            // The response is routed by num and by TYPE as it was when the request
                            // was made. The first response always becomes province data. After
                            // that, TYPE 1 (a province was just picked) makes it city data, and
                            // TYPE 2 (a city was picked) makes it area data. The id sent is not
                            // checked.
                            if (num == 0) {
                                msg.what = 4;
                                msg.obj = result;
                                handler.sendMessage(msg);
                                // Incrementing num here makes only the first successful response
                                // count as province data, and later requests switch to flag "o".
                                num++;
                            }
                            if (type == 1) {
                                msg.what = 5;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                            if (type == 2) {
                                msg.what = 6;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }

                        }

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The connection manager is shut down whether the request succeeded, returned
                    // an error status or threw, releasing its connections.
                    if (httpClient != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
        }).start();
    }

    //初始化省份数据
    public void initProvinceData(String result) {

        // Each entry's dataValue is added to the list and mapped to its id. Two entries with the
        // same name both appear in the list, but the map keeps only the later id, so either one
        // submits that id.
        Region province = JSON.parseObject(result, Region.class);

        for (int i = 0; i < province.getData().size(); i++) {
            provinceList.add(province.getData().get(i).getDataValue());
            provinceMap.put(province.getData().get(i).getDataValue(), province.getData().get(i).getId() + "");
        }

    }

    //初始化市的数据
    public void initCityData(String result) {


        // Cities are appended, not replaced; setText1 clears cityList before the response arrives,
        // so only the new province's cities remain.
        Region city = JSON.parseObject(result, Region.class);

        for (int i = 0; i < city.getData().size(); i++) {
            cityList.add(city.getData().get(i).getDataValue());
            cityMap.put(city.getData().get(i).getDataValue(), city.getData().get(i).getId() + "");


        }
    }

    //初始化区/县数据
    public void initAreaData(String result) {

        // Districts are appended in the same way, with setText1 and setText2 clearing areaList
        // before each new request.
        Region area = JSON.parseObject(result, Region.class);

        for (int i = 0; i < area.getData().size(); i++) {
            areaList.add(area.getData().get(i).getDataValue());
            areaMap.put(area.getData().get(i).getDataValue(), area.getData().get(i).getId() + "");

        }

    }


    @Override
    public void onItemClick(int pos) {

        // One listener serves all three pop-ups, so TYPE, set when a drop-down was opened, decides
        // which field takes the picked position.
        switch (TYPE) {
            case 1:
                setText1(pos);
                break;
            case 2:
                setText2(pos);
                break;
            case 3:
                setText3(pos);
                break;

        }
    }

    private void setText1(int pos) {

        // Shows the picked province and requests its cities with its id; with no id in the map, no
        // request is made and the city list stays empty.
        if (pos >= 0 && pos <= provinceList.size()) {
            String value = provinceList.get(pos);
            String key = provinceMap.get(value);
            province_select.setText(value);
            if (key != null) {
                cityTask(key);
            }
            // The cities of the new province arrive as a handler message on the main thread. That
            // message cannot run before this method returns, so the old cities and districts are
            // cleared first and the new ones are not wiped.
            cityList.clear();
            areaList.clear();
        }
    }

    private void setText2(int pos) {

        // Shows the picked city and requests its districts, clearing any districts of the previous
        // city.
        if (pos >= 0 && pos <= cityList.size()) {
            String value = cityList.get(pos);
            String key = cityMap.get(value);
            city_select.setText(value);
            if (key != null) {
                cityTask(key);
            }
            areaList.clear();
        }
    }

    private void setText3(int pos) {

        // Only the text is set; the district id is looked up from areaMap when the form is
        // submitted or saved.
        if (pos >= 0 && pos <= areaList.size()) {
            String value = areaList.get(pos);
            String key = areaMap.get(value);
            area_select.setText(value);
        }
    }

    private void showSpinWindow1() {
        // The pop-up is given the anchor field's width and opens just below it; the same pattern
        // serves the city and district pop-ups.
        mSpinerPopWindow1.setWidth(province_select.getWidth());
        mSpinerPopWindow1.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mSpinerPopWindow1.showAsDropDown(province_select);
    }

    private void showSpinWindow2() {
        mSpinerPopWindow2.setWidth(city_select.getWidth());
        mSpinerPopWindow2.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mSpinerPopWindow2.showAsDropDown(city_select);
    }

    private void showSpinWindow3() {
        mSpinerPopWindow3.setWidth(area_select.getWidth());
        mSpinerPopWindow3.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mSpinerPopWindow3.showAsDropDown(area_select);
    }

    private void SaveSubmitStatus(){
        // The preferences file is named after the trimmed phone number, the same name a
        // resubmission passes as userName to initSp. Both display names and ids are stored, and
        // commit writes them before the screen is finished.
        SharedPreferences sp = getSharedPreferences(editText_phone.getText().toString().trim(),
                MODE_PRIVATE);
        SharedPreferences.Editor editer = sp.edit();
        editer.putString("phone", editText_phone.getText().toString().trim());
        editer.putString("dealerSid", editText_recommend.getText().toString().trim());
        editer.putString("userEmail", editText_company_email.getText().toString().trim());
        editer.putString("linkman", editText_person_name.getText().toString().trim());
        editer.putString("companyName", editText_company_name.getText().toString().trim());
        editer.putString("companyAddr", editText_company_address.getText().toString().trim());
        editer.putString("province", province_select.getText().toString().trim());
        editer.putString("province_code",provinceMap.get(province_select.getText().toString().trim()));
        editer.putString("city", city_select.getText().toString().trim());
        editer.putString("city_code",cityMap.get(city_select.getText().toString().trim()));
        editer.putString("area", area_select.getText().toString().trim());
        editer.putString("area_code",areaMap.get(area_select.getText().toString().trim()));
        editer.commit();
    }
    /**
     * Refills every field and seeds each map with the saved name-to-id pair, so a resubmission can
     * send region ids without picking the regions again. The local names shadow the fields, which
     * is why the views are reached through this.
     */
    private void initSp(String spName){
        SharedPreferences sp = getSharedPreferences(spName, MODE_PRIVATE);
        String userName=sp.getString("phone",null);
        String dealerSid=sp.getString("dealerSid", null);
        String userEmail=sp.getString("userEmail",null);
        String linkman=sp.getString("linkman",null);
        String companyName=sp.getString("companyName",null);
        String companyAddr=sp.getString("companyAddr",null);
        String province_select=sp.getString("province",null);
        String city_select=sp.getString("city",null);
        String area_select=sp.getString("area",null);
        editText_phone.setText(userName);
        editText_recommend.setText(dealerSid);
        editText_company_email.setText(userEmail);
        editText_company_address.setText(companyAddr);
        editText_company_name.setText(companyName);
        editText_person_name.setText(linkman);
        this.province_select.setText(province_select);
        this.city_select.setText(city_select);
        this.area_select.setText(area_select);
        // If a key was never saved, the map gets a null name mapped to a null id; HashMap accepts
        // both.
        provinceMap.put(province_select,sp.getString("province_code", null));
        cityMap.put(city_select,sp.getString("city_code",null));
        areaMap.put(area_select,sp.getString("area_code",null));
    }
    private void judgeLogin() {
        // Extras mean this screen was opened to resubmit: the reason text is shown unless it is
        // exactly "", the title button reads as a resubmission, and the form is restored from the
        // preferences named by userName. Without extras it is a first application.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String error = bundle.getString("reason");
            String userName=bundle.getString("userName");
            if (!"".equals(error)) {
                error_msg.setVisibility(View.VISIBLE);
                error_msg.setText(error);
            }
            initTitleManager("重新提交");
            initSp(userName);
        } else {
            initTitleManager("提交申请");
        }

    }
}

/*
 * Hosts the app's main screen: a bottom radio bar swaps four tab fragments, a floating sale button
 * pops up four animated shortcut buttons, and a lottery wheel popup can appear after launch.
 * Startup runs myOnCreate, which inflates the layout and then calls init and initFooter;
 * initFooter ends by checking the home button, which fires onCheckedChanged and switchContent to
 * show the first fragment. The stored "userGrade" value steers nearly every branch: "1" shows the
 * sale menu and the scan button, "2" hides them and fetches the lottery, and any other value opens
 * a re-login dialog. The lottery is a chain of two requests, a popup, a rotation animation, a
 * timer and a Handler message that finally shows the server's message on the main thread.
 */
package com.example.hikvision.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.huhq.ProductFragment;
import com.example.hikvision.huhq.fragment.MainPageFragment;
import com.example.hikvision.huhq.fragment.MineFragment;
import com.example.hikvision.huhq.fragment.ShoppingFragement;
import com.example.hikvision.huhq.widget.DrawerPopupWindow;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.UpdateManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.DialogDiy2;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.WindowUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the sale button and the popup shortcuts, and as the
 * checked-change listener of the bottom RadioGroup, so onClick and onCheckedChanged both dispatch
 * on view ids.
 */
public class MainActivity extends ActivityBase implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    // 二维码 requestCode
    private static final int SCANNIN_GREQUEST_CODE = 1;

    // 底部导航对应的fragment标签
    private static final String MAIN_HOME = "1";
    /**
     * The tab tags are both FragmentManager tags and switchContent keys, so each tab fragment is
     * created once and found again later by the same string; these two tags are public and
     * reachable from other classes.
     */
    public static final String MAIN_PRO = "2";
    public static final String MAIN_SHOPPING = "3";
    private static final String MAIN_MINE = "4";
    // 底部菜单,bar
    private RadioGroup mFooter;

    // 底部导航button
    private RadioButton mImageHome;
    private RadioButton mImageItem;
    private RadioButton mImageShoppingCart;
    private RadioButton mImagePersonalCenter;

    // 当前显示的fragment
    private String mFragmentTag;

    // 大转盘转动次数
    private int drawerTime = 0;
    /**
     * Static, so one flag is shared by every instance; startanim's end listener sets it to false
     * once the shortcuts have fanned out, and stopanim's end listener sets it back to true after
     * they collapse.
     */
    public static boolean isCloseSaleView = true;

    // 弹框布局
    private PopupWindow popwindow;

    // 双击返回退出时间
    private long exitTime = 0;

    // 检查更新标识
    private boolean isCheckUpdate = true;

    //弹出菜单的控件
    private ImageButton promotionButton;
    private ImageButton saleButton;
    private ImageButton lotteryButton;
    private ImageButton shakeButton;
    private FrameLayout frame;
    /**
     * Holds the most recent fan-out or collapse animation; stopanim ends it first so a collapse
     * never runs on top of an open that is still moving.
     */
    private AnimatorSet set;
    /**
     * Natural width of the sale button, measured in init; startanim and stopanim add or subtract
     * 1.3 times this value so the outer shortcuts stop short of the screen edges.
     */
    private float mMenuWidth;
    private View mView;

    private DrawerPopupWindow popupWindow;
    //大转盘错误码
    private String errMsg;
    //大转盘返回的toDegree度数
    private int toDegree;
    //大转盘id
    private int lotteryId;
    //大转盘弹框
    private DrawerPopupWindow drawPopupWindow;


    /**
     * Image address from the lottery list reply, kept across the second request so the wheel popup
     * can be given it once the draw reply arrives.
     */
    private String diskPath;

    /**
     * Starts a fresh task with this activity as its only entry; FLAG_ACTIVITY_CLEAR_TASK only
     * takes effect together with FLAG_ACTIVITY_NEW_TASK, which also lets a non-activity Context
     * start it.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Brings an existing instance forward instead of stacking a new one: CLEAR_TOP finishes the
     * activities above it and SINGLE_TOP hands the intent to the running instance rather than
     * recreating it.
     */
    public static void actionStartTiny(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * setContentView must run before init and initFooter because both look up views; the lottery
     * chain is started only when userGrade is "2".
     */
    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.main_activity);
        init();
        initFooter();
        if ("2".equals(DButil.getValue(this, "userGrade"))) {
            getDrawList();
        }
    }

    private void getDrawList() {
        UrlRequestManager urm = UrlRequestManager.Instance;
        // The list endpoint and drawCoupon.json share one base URL; the list reply has to come
        // first because it supplies the id that the draw request sends.
        String url = SomeUtils.getUrl(R.string.json_draw_lottery) + "list.json";
        UrlRequestBean urb = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

            @Override
            public void onGetData(JSONObject json) {

                try {
                    // Only errcode "0" continues the chain; any other code, a missing key
                    // (JSONException) or a failed request (empty onError) leaves the wheel unshown
                    // without telling the user.
                    if ("0".equals(json.getString("errcode"))) {
                        lotteryId = json.getInt("id");
                        diskPath = json.getString("dateDiskPicUrl");
                        // getDrawInfo takes the id as a string, which it posts as the id parameter
                        // of the draw request.
                        getDrawInfo(lotteryId + "");
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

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
        // The request is queued on the shared manager and begin starts processing; the callbacks
        // above handle the reply.
        urm.addRequest(urb);
        urm.begin();


    }

    public void arrowRoateAnimation(View v, int toDegree) {
        // Spins the view seven full turns plus toDegree around its own centre over six seconds,
        // slowing towards the end. Example: toDegree 45 gives 45 + 2520 = 2565 degrees, which
        // comes to rest at 45 because 2565 mod 360 is 45.
        int toDegreeTotal = toDegree + (360 * 7);
        RotateAnimation ra = new RotateAnimation(0, toDegreeTotal, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        DecelerateInterpolator iterpeolator = new DecelerateInterpolator();
        ra.setDuration(6000);
        // Keeps the final angle after the animation ends; without it the disk would snap back to 0
        // and the drawn result would vanish from the wheel.
        ra.setFillAfter(true);
        ra.setInterpolator(iterpeolator);
        ra.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The result dialog is delayed 300 ms after the spin stops by a one-shot Timer,
                // and the task cancels its own Timer so that timer thread ends.
                final java.util.Timer t = new java.util.Timer();
                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        t.cancel();
                        // The timer thread must not touch views, so showing the dialog is
                        // requested through mHander, which handles the message on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = SHOW_DIALOG;
                                mHander.sendMessage(msg);
                            }
                        }).start();
                    }
                };
                t.schedule(tt, 300);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(ra);
    }

    /**
     * Message code used only between the spin-end timer and mHander.
     */
    private static final int SHOW_DIALOG = 1;
    /**
     * Created as a field, so it binds to the Looper of the thread that constructs the activity,
     * the main thread; that is why handleMessage may update the UI.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case SHOW_DIALOG:

                    // Shows errMsg, the text returned by the draw request, and its button closes
                    // the wheel popup if it is still open, which ends the lottery flow.
                    dialogDiy2.showNormalDialog(errMsg, null, null, null, new DialogDiy2.MyDialogOnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (drawPopupWindow != null && drawPopupWindow.isShowing()) {
                                drawPopupWindow.dismiss();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置屏幕透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // bgAlpha is written to the attributes of the whole activity window and applied with
        // setAttributes, with FLAG_DIM_BEHIND added at the same time.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * 获取大转盘抽奖结果并显示转盘
     */
    private void getDrawInfo(String id) {

        UrlRequestManager urm = UrlRequestManager.Instance;
        // Asks for the draw outcome of the given lottery id; the reply carries the angle the wheel
        // must stop at and the message shown after it stops, so the popup appears only once the
        // result is already known.
        String url = SomeUtils.getUrl(R.string.json_draw_lottery) + "drawCoupon.json";
        UrlRequestBean urb = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

            @Override
            public void onGetData(JSONObject json) {

                try {
                    if ("0".equals(json.getString("errcode"))) {
                        errMsg = json.getString("errmsg");
                        // The angle waits in toDegree until the user taps the wheel;
                        // MyPopuWindowItemClick then passes it to arrowRoateAnimation.
                        toDegree = json.getInt("angle");

                        // The popup gets a click listener belonging to this activity, so closing
                        // it and spinning the wheel are handled here, using the fields set above.
                        drawPopupWindow = new DrawerPopupWindow(MainActivity.this, new MyPopuWindowItemClick());
                        drawPopupWindow.setDiskPath(diskPath);
                        // Anchored to the root view R.id.main and centred on screen.
                        drawPopupWindow.showAtLocation((View) MainActivity.this.findViewById(R.id.main), Gravity.CENTER, 0, 0);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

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
        // Sent as a request parameter named id, carrying the value received from list.json.
        urb.addKeyValuePair("id", id);
        urm.addRequest(urb);
        urm.begin();


    }



    /**
     * 初始化页面底部选项栏
     */
    private void initFooter() {
        // Binds the four tab buttons, labels the product tab by userGrade, and only afterwards
        // registers the listener and selects the home tab.
        mFooter = (RadioGroup) findViewById(R.id.home_bottom);
        mImageHome = (RadioButton) findViewById(R.id.menu_home);
        mImageItem = (RadioButton) findViewById(R.id.menu_item);
        mImageShoppingCart = (RadioButton) findViewById(R.id.menu_shopping_cart);
        mImagePersonalCenter = (RadioButton) findViewById(R.id.menu_personal_center);

        DButil db = new DButil();
        // Grades "2" and "1" get different product-tab labels; any other grade shows the re-login
        // dialog instead.
        if ("2".equals(DButil.getValue(this, "userGrade"))) {

            mImageItem.setText("一级商城");
        } else {
            DButil db1 = new DButil();
            if (!"1".equals(DButil.getValue(this, "userGrade"))) {
                DialogDiy dd = new DialogDiy();
                dd.showNormalDialog(this, "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // MyApplication.getTopActivity is passed rather than this activity, so the
                        // login screen is started from whichever activity is on top when the
                        // button is pressed.
                        new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
                    }
                });

                // Returning here skips the listener and switchToHome, so with an unknown grade no
                // tab fragment is shown.
                return;
            }
            mImageItem.setText("云边商城");
        }


        // Registered before switchToHome so that checking the home button fires onCheckedChanged
        // and loads MAIN_HOME.
        mFooter.setOnCheckedChangeListener(this);
        switchToHome();
    }

    /**
     * 切换到首页
     */
    public void switchToHome() {
        ((RadioButton) mFooter.findViewById(R.id.menu_home)).setChecked(true);
    }

    /**
     * 切换到购物车
     */
    private void switchToCart() {
        ((RadioButton) mFooter.findViewById(R.id.menu_shopping_cart)).setChecked(true);
    }

    private void loadBanner() {

    }

    private void Animate() {

    }

    /**
     * 选项栏更改监听
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each bottom button id to its fragment tag; switchContent ignores a tag that is
        // already showing.
        switch (checkedId) {
            case R.id.menu_home:
                switchContent(MAIN_HOME);
                break;
            case R.id.menu_item:
                switchContent(MAIN_PRO);
                break;
            case R.id.menu_shopping_cart:
                switchContent(MAIN_SHOPPING);
                break;
            case R.id.menu_personal_center:
                switchContent(MAIN_MINE);
                break;
            default:
                break;
        }
    }

    /**
     * 底部活动菜单 初始化
     */
    private void init() {
        // 判断用户类型，隐藏或显示sale界面
        LinearLayout mImageSale = (LinearLayout) findViewById(R.id.menu_sale);
        // Only grade "1" sees the floating sale button and grade "2" has it hidden; other grades
        // get the re-login dialog and skip the measuring and lookups below.
        if (DButil.getValue(this, "userGrade").equals("1")) {
            mImageSale.setVisibility(View.VISIBLE);
        } else if (DButil.getValue(this, "userGrade").equals("2")) {
            mImageSale.setVisibility(View.GONE);
        } else {
            DialogDiy dd = new DialogDiy();
            dd.showNormalDialog(this, "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {

                @Override
                public void onClick(View v) {

                    new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
                }
            });

            return;
        }
        // UNSPECIFIED specs let the button report its natural size without a layout pass, so
        // mMenuWidth is known before anything is drawn, even when the view is GONE.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mImageSale.measure(w, h);
        mMenuWidth = mImageSale.getMeasuredWidth();
        // These lookups use the activity layout; popupActivities later points the same fields at
        // the popup's own buttons, which are the ones that get animated.
        promotionButton = (ImageButton) findViewById(R.id.a1);
        saleButton = (ImageButton) findViewById(R.id.a2);
        lotteryButton = (ImageButton) findViewById(R.id.a3);
        shakeButton = (ImageButton) findViewById(R.id.a4);
        // A tap on this button reaches onClick and opens the shortcut popup.
        findViewById(R.id.menu_sale).setOnClickListener(this);

    }

    /**
     * Back closes an open shortcut popup with the collapse animation and otherwise goes to doExit;
     * returning true for back keeps the default handling from finishing the activity, while other
     * keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // popwindow stays null until the sale button is first tapped, so it is checked for
            // null before isShowing is called.
            if (popwindow == null) {
                doExit();
            } else {
                if (popwindow.isShowing()) {
                    stopanim();
                    popwindow.dismiss();
                } else {
                    doExit();
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void doExit() {
        // Two back presses within 2000 ms exit. Example: a first press at t = 10000 shows the
        // toast and stores 10000; a second at 11500 gives 1500, which is not above 2000, so
        // ExitActivity starts. Because exitTime starts at 0, the very first press always shows the
        // toast.
        if ((System.currentTimeMillis() - exitTime) > 2000)  //如果两次按键时间间隔大于2秒，则不退出
        {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            //将系统当前的时间赋值给exitTime
            exitTime = System.currentTimeMillis();
        } else {
            // Leaving is delegated to ExitActivity instead of finishing this activity directly.
            ExitActivity.actionStart(this);
        }
    }

    /**
     * 扫码返回后显示签到成功对话框
     */
    @Override
    @SuppressLint("InflateParams")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scan request with RESULT_OK is handled; other request codes and cancelled scans
        // do nothing.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:   //扫描二维码

                if (resultCode == RESULT_OK) {
                    final Timer timer1 = new Timer();
                    // The scanned id is read from the result extras and later passed to
                    // TestSensorActivity by the timer task.
                    final String id = data.getExtras().getString("id");
                    // 签到成功弹出窗口
                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    final View layout = inflater.inflate(R.layout.dialog_style, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    // Not cancelable, so the dialog is left either through its button or through
                    // the 5-second timer.
                    builder.setCancelable(false);
                    builder.setTitle("签到成功").setMessage("签到成功");
                    builder.create();
                    builder.setPositiveButton("立即进行摇奖", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 跳转到摇奖页面
                            Intent intent = new Intent(MainActivity.this, ShakeListActivity.class);
                            startActivity(intent);
                            // 销毁对话框
                            dialog.dismiss();
                            // Cancelling the timer here stops the automatic jump from also firing
                            // after the user has chosen the button.
                            timer1.cancel();
                        }
                    });
                    final AlertDialog dialog = builder.show();
                    dialog.show();
                    // 设定时间，跳转到摇一摇界面
                    TimerTask task = new TimerTask() {

                        @Override
                        public void run() {
                            TestSensorActivity.actionStart(MainActivity.this, id);
                            dialog.dismiss();
                            timer1.cancel();
                        }
                    };
                    // If the user does nothing for 5000 ms, the task opens the sensor screen with
                    // the scanned id and closes the dialog; whichever path runs first cancels this
                    // Timer.
                    timer1.schedule(task, 5000);
                }
                break;

        }
    }

    /**
     * 底部活动菜单点击处理
     */
    @Override
    public void onClick(View v) {
        // Each shortcut case runs stopanim before dismissing popwindow so the buttons end
        // collapsed and unclickable; init registers only menu_sale, so a1 to a4 reach this
        // listener through the buttons popupActivities wires up after creating popwindow.
        switch (v.getId()) {
            case R.id.a1: // 爆料界面
                stopanim();
                popwindow.dismiss();
                //点弹窗爆料跳转
                Intent intent1 = new Intent(MainActivity.this, PromotionActivity.class);
                startActivity(intent1);
                break;
            case R.id.a2: // 动销界面
                stopanim();
                popwindow.dismiss();
                SaleActivity.actionStart(this);
                break;
            case R.id.a3: // 抽奖界面
                stopanim();
                popwindow.dismiss();
                DialogDiy dd = new DialogDiy();
                // The lottery shortcut only shows a notice dialog, and that dialog's click handler
                // is empty.
                dd.showNormalDialog(this, "请在pc端进行抽奖操作!", "", "确定", null, new DialogDiy.MyDialogOnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
                break;
            case R.id.a4: // 摇一摇界面
                stopanim();
                popwindow.dismiss();
                Intent intent = new Intent(MainActivity.this, ShakeListActivity.class);
                startActivity(intent);
                break;
            // Every tap on the sale button inflates and shows a new popup.
            case R.id.menu_sale:
                SomeUtils.pttest(this, 1, 10);
                popupActivities();
                break;
        }
    }

    private void popupActivities() {
        // 获取布局
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // A fresh screen-filling PopupWindow is built on every call, and the button fields are
        // rebound to its views so startanim and stopanim act on the visible buttons.
        View view = mLayoutInflater.inflate(R.layout.popup_home_bottom, null);
        popwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 初始化控件
        promotionButton = (ImageButton) view.findViewById(R.id.a1);
        saleButton = (ImageButton) view.findViewById(R.id.a2);
        lotteryButton = (ImageButton) view.findViewById(R.id.a3);
        shakeButton = (ImageButton) view.findViewById(R.id.a4);
        frame = (FrameLayout) view.findViewById(R.id.frame);
        ImageButton promotion = (ImageButton) view.findViewById(R.id.menu_sale);
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        promotionButton.measure(w, h);
        // 设置菜单的宽和高

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) promotionButton.getLayoutParams();
        // All four shortcuts share one LayoutParams object sized from the window width: a sixth
        // for width and two eighteenths, a ninth, for height. Example: a 1080-pixel-wide window
        // gives 180 by 120 with integer division.
        layoutParams.width = WindowUtils.getWindowWidth(this) / 6;
        layoutParams.height = WindowUtils.getWindowWidth(this) * 2 / 18;
        promotionButton.setLayoutParams(layoutParams);
        saleButton.setLayoutParams(layoutParams);
        lotteryButton.setLayoutParams(layoutParams);
        shakeButton.setLayoutParams(layoutParams);
        // 设置监听
        promotionButton.setOnClickListener(this);
        saleButton.setOnClickListener(this);
        lotteryButton.setOnClickListener(this);
        shakeButton.setOnClickListener(this);
        // Tapping the surrounding frame dismisses the popup without running stopanim.
        frame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popwindow.isShowing()) {
                    popwindow.dismiss();
                }

            }
        });
        // 点击底部按钮收起弹窗
        promotion.setOnClickListener(new View.OnClickListener() {

            // The popup's own copy of the sale button closes it with the collapse animation, as
            // the back key does.
            @Override
            public void onClick(View v) {
                if (popwindow.isShowing()) {
                    stopanim();
                    popwindow.dismiss();
                }

            }
        });
        // 显示PopupWindow
        popwindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
        // 启动动画

        startanim();

    }

    public void startanim() {
        // Each shortcut moves up a quarter of the window height and sideways to one of four spots
        // spread around the centre, growing from zero to 1.2 times its width and 2 times its
        // height over 400 ms.
        float translateHeight = WindowUtils.getWindowHeight(this) / 4;
        float translateWidth = WindowUtils.getWindowWidth(this) / 4;

        PropertyValuesHolder phPY = PropertyValuesHolder.ofFloat("TranslationY", 0.0f, -translateHeight);
        // The X targets are symmetric: with a 1080-wide window (quarter 270) and mMenuWidth 100
        // (1.3 times is 130) they are -540 + 130 = -410, -270 + 130 = -140, 270 - 130 = 140 and
        // 540 - 130 = 410.
        PropertyValuesHolder ph11X = PropertyValuesHolder.ofFloat("TranslationX", 0.0f, (-1 * translateWidth)
                * 2 + mMenuWidth * 1.3f);
        PropertyValuesHolder ph22X = PropertyValuesHolder.ofFloat("TranslationX", 0.0f, (-1 * translateWidth)
                + mMenuWidth * 1.3f);
        PropertyValuesHolder ph33X = PropertyValuesHolder.ofFloat("TranslationX", 0.0f, translateWidth
                - mMenuWidth * 1.3f);
        PropertyValuesHolder ph44X = PropertyValuesHolder.ofFloat("TranslationX", 0.0f, 2 * translateWidth
                - mMenuWidth * 1.3f);

        PropertyValuesHolder phSX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.2f);
        PropertyValuesHolder phSY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 2.0f);

        // The Y and scale holders are shared by all four animators; only the X holder differs per
        // button.
        ObjectAnimator firstmenu = ObjectAnimator.ofPropertyValuesHolder(promotionButton, phPY, ph11X, phSX, phSY);
        ObjectAnimator secendmenu = ObjectAnimator.ofPropertyValuesHolder(saleButton, phPY, ph22X, phSX, phSY);
        ObjectAnimator thirdMenu = ObjectAnimator.ofPropertyValuesHolder(lotteryButton, phPY, ph33X, phSX, phSY);
        ObjectAnimator fouthMenu = ObjectAnimator.ofPropertyValuesHolder(shakeButton, phPY, ph44X, phSX, phSY);

        set = new AnimatorSet();

        set.playTogether(firstmenu, secendmenu, thirdMenu, fouthMenu);
        set.setDuration(400);
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Marks the menu as open and makes the four buttons clickable once they have
                // reached their targets.
                isCloseSaleView = false;
                promotionButton.setClickable(true);
                saleButton.setClickable(true);
                lotteryButton.setClickable(true);
                shakeButton.setClickable(true);
            }

        });
        set.start();

    }

    public void stopanim() {
        // Ends a still-running fan-out first; end() jumps it to its final values and fires its end
        // listener, so the collapse below starts from the open positions.
        if (set != null && set.isStarted()) set.end();

        float translateHeight = WindowUtils.getWindowHeight(this) / 4;
        float translateWidth = WindowUtils.getWindowWidth(this) / 4;

        // Uses the same targets as startanim, reversed and over 300 ms, so each button returns to
        // its starting spot and shrinks to zero.
        PropertyValuesHolder phPY = PropertyValuesHolder.ofFloat("TranslationY", -translateHeight, 0.0f);
        PropertyValuesHolder ph11X = PropertyValuesHolder.ofFloat("TranslationX", (-1 * translateWidth)
                * 2 + mMenuWidth * 1.3f, 0.0f);
        PropertyValuesHolder ph22X = PropertyValuesHolder.ofFloat("TranslationX", (-1 * translateWidth)
                + mMenuWidth * 1.3f, 0.0f);
        PropertyValuesHolder ph33X = PropertyValuesHolder.ofFloat("TranslationX", translateWidth
                - mMenuWidth * 1.3f, 0.0f);
        PropertyValuesHolder ph44X = PropertyValuesHolder.ofFloat("TranslationX", 2 * translateWidth
                - mMenuWidth * 1.3f, 0.0f);

        PropertyValuesHolder phSX = PropertyValuesHolder.ofFloat("scaleX", 1.2f, 0.0f);
        PropertyValuesHolder phSY = PropertyValuesHolder.ofFloat("scaleY", 2.0f, 0.0f);

        ObjectAnimator firstmenu = ObjectAnimator.ofPropertyValuesHolder(promotionButton, phPY, ph11X, phSX, phSY);
        ObjectAnimator secendmenu = ObjectAnimator.ofPropertyValuesHolder(saleButton, phPY, ph22X, phSX, phSY);
        ObjectAnimator thirdMenu = ObjectAnimator.ofPropertyValuesHolder(lotteryButton, phPY, ph33X, phSX, phSY);
        ObjectAnimator fouthMenu = ObjectAnimator.ofPropertyValuesHolder(shakeButton, phPY, ph44X, phSX, phSY);

        set = new AnimatorSet();
        set.playTogether(firstmenu, secendmenu, thirdMenu, fouthMenu);
        set.setDuration(300);
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Log.d("test", "onStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.d("test", "onEnd");
                // Marks the menu closed and turns off clicking on the zero-scaled buttons.
                isCloseSaleView = true;
                promotionButton.setClickable(false);
                saleButton.setClickable(false);
                lotteryButton.setClickable(false);
                shakeButton.setClickable(false);
            }

        });
        set.start();

    }

    /**
     * ********************************************************** Fragment界面切换
     * ***********************************************************
     */
    private void switchContent(String fragmentTag) {
        // Nothing happens when the requested tab is already shown. Otherwise fragments are only
        // hidden, never removed, so each tab keeps its state: an existing fragment is found by tag
        // and shown, and a missing one is created and added under that tag.
        if (!fragmentTag.equals(mFragmentTag)) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // 如果当前管理器已存在需要显示的fragment，则显示
            Fragment f = fm.findFragmentByTag(fragmentTag);
            if (f == null) {
                f = createFragment(fragmentTag);
                ft.add(R.id.main_content, f, fragmentTag);
            }
            // 隐藏当前显示的fragment
            Fragment cf = fm.findFragmentByTag(mFragmentTag);
            // cf can be null, as on the first switch when no tab has been shown yet, and then
            // nothing is hidden.
            if (cf != null) {
                ft.hide(cf);
            }
            ft.show(f);
            ft.commit();
            // Updated after commit so the next call compares against, and hides, the tab now
            // shown.
            mFragmentTag = fragmentTag;
        }
    }

    /**
     * 创建fragment
     *
     * @param tag
     * @return
     */
    private Fragment createFragment(String tag) {
        // Passes gtype 0 for grade "1" and 1 for grade "2" to the home, product and shopping tabs;
        // MAIN_MINE gets no arguments and an unknown tag yields null.
        Fragment f = null;
        if (TextUtils.equals(tag, MAIN_HOME)) {
            f = new MainPageFragment();
            Bundle bn = new Bundle();
            if (DButil.getValue(this, "userGrade").equals("1")) {
                bn.putInt("gtype", 0);
            } else if (DButil.getValue(this, "userGrade").equals("2")) {
                bn.putInt("gtype", 1);
            } else {
                // For any other grade the re-login dialog is shown, yet the fragment is still
                // created and given an empty Bundle.
                DialogDiy dd = new DialogDiy();
                dd.showNormalDialog(this, "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {

                    @Override
                    public void onClick(View v) {

                        new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
                    }
                });
            }
            f.setArguments(bn);
        } else if (TextUtils.equals(tag, MAIN_PRO)) {
            f = new ProductFragment();
            Bundle bn = new Bundle();
            if (DButil.getValue(this, "userGrade").equals("1")) {
                bn.putInt("gtype", 0);
            } else if (DButil.getValue(this, "userGrade").equals("2")) {
                bn.putInt("gtype", 1);
            } else {
                DialogDiy dd = new DialogDiy();
                dd.showNormalDialog(this, "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {

                    @Override
                    public void onClick(View v) {

                        new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
                    }
                });
            }
            f.setArguments(bn);
        } else if (TextUtils.equals(tag, MAIN_SHOPPING)) {
            Bundle bn = new Bundle();
            f = new ShoppingFragement();
            if (DButil.getValue(this, "userGrade").equals("1")) {
                bn.putInt("gtype", 0);
            } else if (DButil.getValue(this, "userGrade").equals("2")) {
                bn.putInt("gtype", 1);
            } else {
                DialogDiy dd = new DialogDiy();
                dd.showNormalDialog(this, "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
                    }
                });
            }
            f.setArguments(bn);
        } else if (TextUtils.equals(tag, MAIN_MINE)) {
            f = new MineFragment();
        }
        return f;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The update check runs on the first resume and again after each onRestart, but not on a
        // resume that follows only a pause.
        if (isCheckUpdate) {
            checkUpdate();
            isCheckUpdate = false;
        }


        //首页的扫一扫修改
        Fragment cf = getSupportFragmentManager().findFragmentByTag(MAIN_HOME);
        // The scan button is configured only if the home fragment has already been added: grade
        // "1" shows it and opens the scanner, grade "2" hides it, and other grades get the
        // re-login dialog.
        if (cf != null) {
            if ("1".equals(DButil.getValue(this, "userGrade"))) {
                ((MainPageFragment) cf).titleManager.scanBtn.setVisibility(View.VISIBLE);
                ((MainPageFragment) cf).titleManager.addScanListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, MipcaActivityCaptureActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // SCANNIN_GREQUEST_CODE ties the scan result back to onActivityResult.
                        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                    }
                });
            } else if ("2".equals(DButil.getValue(this, "userGrade"))) {
                ((MainPageFragment) cf).titleManager.scanBtn.setVisibility((View.GONE));
            } else {
                DialogDiy dd = new DialogDiy();
                dd.showNormalDialog(this, "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
                    }
                });
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {

        super.onRestart();
        // Setting the flag here makes the onResume that follows this restart check for updates
        // again.
        isCheckUpdate = true;
    }

    private void checkUpdate() {
        UpdateManager manager = new UpdateManager(this);

        ImageView shezhinew = (ImageView) findViewById(R.id.id_img2_new);
        manager.checkUpdate(null, shezhinew, true);
    }

    /**
     * 为弹出窗口实现监听类
     */
    public class MyPopuWindowItemClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Handles the two clickable parts of the lottery popup: its close control and the
            // wheel.
            switch (v.getId()) {
                case R.id.drawer_close:
                    if (drawPopupWindow != null && drawPopupWindow.isShowing()) {
                        drawPopupWindow.dismiss();
                    }
                    break;
                case R.id.draw_circle:
                    // If getDisk returns null, tapping the wheel does nothing.
                    View pan = drawPopupWindow.getDisk();
                    if (pan != null) {

                        // drawerTime allows one spin per activity instance; it is only ever
                        // incremented, so later taps are ignored and the result dialog is shown
                        // once.
                        if (drawerTime == 0) {
                            drawerTime++;
                            arrowRoateAnimation(pan, toDegree);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }


}

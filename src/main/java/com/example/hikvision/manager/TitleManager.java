package com.example.hikvision.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.activitys.NoticMessageActivity;
import com.example.hikvision.db.DButil;
import com.example.hikvision.huhq.cn.sharesdk.BaseShareContent;
import com.example.hikvision.huhq.widget.SharePopupWindow;

import org.androidpn.client.NotificationService;
import org.androidpn.client.XmppManager;
import org.androidpn.client.api.ApiUtils;
import org.androidpn.client.api.DESEncrypt;
import org.androidpn.client.api.HttpRequest;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Sets up the title bar (layout title_bar, included in the screen's layout) for one kind of
 * screen: the back button (finishes the activity unless replaced), the centre title and the
 * right-hand controls of the NavType. Views are looked up in the given root view (a fragment's
 * page) or, when root is null, in the activity. On a fragment page the back button starts hidden.
 * The NavDelegate, if any, is called last so the screen can change the bar.
 *
 * Right-hand controls by type:
 * - cartItemList: the right text button (top_right_text);
 * - promote: refresh (top_right_ibtn1), cart: refresh (top_right_ibtn2), both calling
 *   RefreshBtnEvent.refreshData();
 * - orderList: filter (top_right_ibtn1), personalCenter: settings (top_right_ibtn1), both calling
 *   SettingEvent.toSetting();
 * - personalCenter and index: messages button with the unread count (getMessageNum), which
 *   opens the message centre; index also has the scan button, hidden until the screen shows it;
 * - contactUs, contactUs1, afterService: share, which opens SharePopupWindow with the content
 *   given to setBaseShareContent.
 * The event is handled by the activity if it implements the interface, else by the fragment
 * whose page is the root view.
 */
public class TitleManager {

    public enum NavType {
        normal, productDetail, newsList, cartItemList, promote, personalCenter, orderList, index, cart,
        productList, contactUs, contactUs1, afterService
    }

    /**
     * Called once the bar is set up, to change it for one screen.
     */
    public interface NavDelegate {
        void diy();
    }

    /**
     * Called from the title bar's refresh button.
     */
    public interface RefreshBtnEvent {
        void refreshData();
    }

    /**
     * Called from the title bar's settings (or filter) button.
     */
    public interface SettingEvent {
        void toSetting();
    }

    public View backBtn;
    public View scanBtn;
    public TextView titleText;
    public TextView RightTextBtn;

    private ImageButton rightBtn1;
    private ImageButton rightBtn2;
    private View shareBtn;
    private View messageBtn;
    private TextView messageNum;

    private Activity activity;
    private View root;
    private NavType type;
    private BaseShareContent baseShareContent;

    public TitleManager(Activity activity, NavType type, NavDelegate delegate, View root) {
        this.activity = activity;
        this.type = type;
        this.root = root;

        backBtn = find(R.id.top_left_ibtn2);
        titleText = (TextView) find(R.id.top_middle_text);
        RightTextBtn = (TextView) find(R.id.top_right_text);
        rightBtn1 = (ImageButton) find(R.id.top_right_ibtn1);
        rightBtn2 = (ImageButton) find(R.id.top_right_ibtn2);
        scanBtn = find(R.id.top_scan_ibtn);
        shareBtn = find(R.id.top_share_ibtn);
        messageBtn = find(R.id.top_message_ibtn);
        messageNum = (TextView) find(R.id.top_message_num);

        backBtn.setVisibility(root == null ? View.VISIBLE : View.GONE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleManager.this.activity.finish();
            }
        });

        RightTextBtn.setVisibility(View.GONE);
        rightBtn1.setVisibility(View.GONE);
        rightBtn2.setVisibility(View.GONE);
        scanBtn.setVisibility(View.GONE);
        shareBtn.setVisibility(View.GONE);
        messageBtn.setVisibility(View.GONE);
        messageNum.setVisibility(View.GONE);

        switch (type) {
            case cartItemList:
                RightTextBtn.setVisibility(View.VISIBLE);
                break;
            case promote:
                showRefresh(rightBtn1);
                break;
            case cart:
                showRefresh(rightBtn2);
                break;
            case orderList:
                showSetting(rightBtn1, R.drawable.tb_filter);
                break;
            case personalCenter:
                showSetting(rightBtn1, R.drawable.tb_setting);
                showMessages();
                break;
            case index:
                showMessages();
                break;
            case contactUs:
            case contactUs1:
            case afterService:
                shareBtn.setVisibility(View.VISIBLE);
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing to share until the screen has given its content.
                        if (baseShareContent != null) {
                            SharePopupWindow popupWindow = new SharePopupWindow(TitleManager.this.activity, v);
                            popupWindow.setBaseShareContent(baseShareContent);
                            popupWindow.show();
                        }
                    }
                });
                break;
            default:
                break;
        }

        if (delegate != null) {
            delegate.diy();
        }
    }

    public void setText(String text) {
        titleText.setText(text);
    }

    public void setLeftBackListner(View.OnClickListener listener) {
        backBtn.setOnClickListener(listener);
    }

    public void addScanListener(View.OnClickListener listener) {
        scanBtn.setOnClickListener(listener);
    }

    public void setBaseShareContent(BaseShareContent baseShareContent) {
        this.baseShareContent = baseShareContent;
    }

    /**
     * Refreshes the unread-message count of the messages button (index and personalCenter): the
     * sum of "num" over the message types that the push server's msggeneral.api reports for the
     * user. Needs the push service; without it the count stays hidden.
     */
    public void getMessageNum(NavType type) {
        if (type != NavType.index && type != NavType.personalCenter) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final String userSid = DButil.getValue(activity, "user_sid");
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationService service = NotificationService.getNotificationService();
                XmppManager xmppManager = service != null ? service.getXmppManager() : null;
                if (xmppManager == null) {
                    return;
                }
                int total = 0;
                try {
                    DESEncrypt des = new DESEncrypt();
                    Map<String, String> parameters = ApiUtils.getMap(null);
                    parameters.put("content", des.encrypt("{\"appid\":\"1\",\"loginName\":\"" + userSid + "\"}"));
                    String result = HttpRequest.sendPost("http://" + xmppManager.getXmppHost() + ":"
                            + xmppManager.getWebPort() + "/msggeneral.api", parameters);
                    if (result == null) {
                        return;
                    }
                    JSONObject jo = new JSONObject(des.decrypt(result));
                    JSONArray data = jo.optJSONArray("data");
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            String num = data.getJSONObject(i).optString("num", "0");
                            try {
                                total += Integer.parseInt(num);
                            } catch (NumberFormatException e) {
                                // "null" or empty: no unread messages of this type
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                final int count = total;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (count > 0) {
                            messageNum.setText(count > 99 ? "99+" : String.valueOf(count));
                            messageNum.setVisibility(View.VISIBLE);
                        } else {
                            messageNum.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    private View find(int id) {
        return root != null ? root.findViewById(id) : activity.findViewById(id);
    }

    private void showRefresh(ImageButton button) {
        button.setImageResource(R.drawable.tb_refresh);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object handler = findHandler(RefreshBtnEvent.class);
                if (handler != null) {
                    ((RefreshBtnEvent) handler).refreshData();
                }
            }
        });
    }

    private void showSetting(ImageButton button, int icon) {
        button.setImageResource(icon);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object handler = findHandler(SettingEvent.class);
                if (handler != null) {
                    ((SettingEvent) handler).toSetting();
                }
            }
        });
    }

    private void showMessages() {
        messageBtn.setVisibility(View.VISIBLE);
        messageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticMessageActivity.actionStart(activity);
            }
        });
    }

    /**
     * The activity if it implements the event interface, else the fragment (at any depth) whose
     * page is this bar's root view.
     */
    private Object findHandler(Class<?> event) {
        if (event.isInstance(activity)) {
            return activity;
        }
        if (root != null && activity instanceof FragmentActivity) {
            return findFragment(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), event);
        }
        return null;
    }

    private Object findFragment(List<Fragment> fragments, Class<?> event) {
        if (fragments == null) {
            return null;
        }
        for (Fragment fragment : fragments) {
            if (fragment == null) {
                continue;
            }
            if (fragment.getView() == root && event.isInstance(fragment)) {
                return fragment;
            }
            Object child = findFragment(fragment.getChildFragmentManager().getFragments(), event);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}

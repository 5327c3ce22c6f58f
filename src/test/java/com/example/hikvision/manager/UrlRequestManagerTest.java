/*
 * Checks the shared UrlRequestManager.Instance against a fresh server installed as the JVM's
 * proxy, so requests to the example host reach it. Each bean's callbacks append "name:event" to
 * calls, and tests wait until calls reaches the expected size. sent() then looks up what the
 * server recorded for a path. The before-hook stores token t-1 in DButil, and the assertions show
 * the manager adding it to requests sent by begin().
 */
package com.example.hikvision.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import start.AppStart;

/** The rules every screen's request rests on: token fields, GET, cancelled beans, replies that are not JSON, reply order. */
@RunWith(RobolectricTestRunner.class)
public class UrlRequestManagerTest {
    /**
     * Requests to this host reach the server through the proxy that useAsProxy installs.
     */
    private static final String BASE = "http://app.dealer.example/json/";

    private StandInServer server;
    private Activity activity;
    /**
     * One entry per callback, in the order the callbacks ran; the tests compare both its size and
     * its contents.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void startStandIn() throws Exception {
        server = StandInServer.start(0);
        server.useAsProxy();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The token the manager attaches to requests; the server never issued it, so a
        // token-bearing request gets the relogin callback.
        new DButil().updateValue(activity, "access_token", "t-1");
    }

    @After
    public void stopStandIn() {
        // Stopped after each test so the next test starts with an empty request list.
        server.stop();
    }

    private UrlRequestBean bean(String url, final String name) {
        return new UrlRequestBean(activity, url, new UrlRequestBean.Options() {
            @Override
            public void onGetData(JSONObject json) {
                calls.add(name + ":data");
            }

            @Override
            public void onError() {
                calls.add(name + ":error");
            }

            @Override
            public void beforeGOlogin() {
                calls.add(name + ":relogin");
            }
        });
    }

    /**
     * First recorded request whose path ends with the action; throws NoSuchElementException if
     * none was sent.
     */
    private StandInServer.Request sent(String action) {
        return server.requests.stream().filter(r -> r.path.endsWith(action)).findFirst().get();
    }

    @Test
    public void tokenGoesWithBeginOnlyAndGetSendsAQuery() throws Exception {
        UrlRequestManager m = UrlRequestManager.Instance;
        UrlRequestBean login = bean(BASE + "login/login.json", "login");
        m.addRequest(login);
        login.addKeyValuePair("user_name", "dealer1");
        // The login bean is queued and also sent at once without a token; the request count of 2
        // below shows begin() did not send it again.
        m.doRequestNonToken(login);
        UrlRequestBean get = bean(BASE + "user/bind_mobile.json", "get");
        // isGet makes the manager send a GET, with the pairs still readable as request parameters
        // and the token added.
        get.isGet = true;
        get.addKeyValuePair("mobile", "13900000002");
        m.addRequest(get);
        m.begin();
        // Two callbacks are expected: the login reply and the relogin from the GET.
        AppStart.waitFor(() -> calls.size() == 2);

        StandInServer.Request first = sent("login.json");
        StandInServer.Request second = sent("bind_mobile.json");
        assertNull(first.param("access_token"));
        assertEquals("dealer1", first.param("user_name"));
        assertEquals(2, server.requests.size()); // begin() did not send the login bean again
        assertEquals("GET", second.method);
        assertEquals("t-1", second.param("access_token"));
        assertEquals("13900000002", second.param("mobile"));
        assertTrue(calls.contains("get:relogin")); // a token the server never handed out: errcode 42001
    }

    @Test
    public void aCancelledBeanHearsNothingAndANonJsonReplyIsAnError() throws Exception {
        UrlRequestManager m = UrlRequestManager.Instance;
        UrlRequestBean cancelled = bean(BASE + "no/such.json", "cancelled");
        UrlRequestBean missing = bean(BASE + "no/such.json", "missing");
        m.addRequest(cancelled);
        m.addRequest(missing);
        // Cancelled after queueing but before begin: the server still sees both requests, yet this
        // bean's callbacks stay silent.
        cancelled.isCanel = true;
        m.begin();
        AppStart.waitFor(() -> server.requests.size() == 2 && calls.size() == 1);
        // Gives a late callback from the cancelled bean time to appear before the exact list is
        // compared.
        AppStart.settle();
        assertEquals("[missing:error]", calls.toString());
    }

    @Test
    public void repliesComeInTheOrderTheRequestsWereSent() throws Exception {
        // the first request's reply is the slower one (a list's load, then its refresh)
        server.add(r -> {
            // first.json is held back 500 ms so its reply arrives after second.json's; /ordered/
            // paths get an empty JSON object, and other paths get null.
            if (r.path.endsWith("/first.json")) {
                Thread.sleep(500);
            }
            return r.path.startsWith("/ordered/") ? StandInServer.Response.json(new JSONObject()) : null;
        });
        UrlRequestManager m = UrlRequestManager.Instance;
        m.addRequest(bean("http://app.dealer.example/ordered/first.json", "first"));
        m.begin();
        // The second begin() runs while the first request is still waiting; the assertion shows
        // the replies are delivered in the order the requests were sent.
        m.addRequest(bean("http://app.dealer.example/ordered/second.json", "second"));
        m.begin();
        AppStart.waitFor(() -> calls.size() == 2);
        assertEquals("[first:data, second:data]", calls.toString());
    }
}

/*
 * Builds three base addresses once, when the class is first used, and returns them as strings: a
 * plain HTTP address with the app path, an HTTP address on the static port, and an HTTPS address
 * with the app path.
 */
package com.example.hikvision.aftersale.utils;

public class BaseURLs {
    private final static String HTTP = "http://";

    private final static String HTTPS = "https://";

    private static String DEBUG_HOST = "service.example";

    private static int DEBUG_PORT = 8080;

    private static int DEBUG_STATIC_PORT = 8081;

    private static String HOST = "service.example";

    private static int PORT = 8080;

    private static int STATIC_PORT = 8081;

    private static int HTTPS_PORT = 443;

    private static String APP_NAME = "hikappservice";

    private static final StringBuffer BASE_HTTP_URL;

    private static final StringBuffer BASE_HTTP_STATIC_URL;

    private static final StringBuffer BASE_HTTPS_URL;

    //静态代码块
    static {
        // This runs after the static fields above are set, because static initializers run in
        // textual order. Their values are read only here, so later changes to HOST or the ports
        // would not reach the built addresses.
        BASE_HTTP_URL = new StringBuffer();

        BASE_HTTP_URL.append(HTTP);
        BASE_HTTP_URL.append(HOST);
        BASE_HTTP_URL.append(":");
        BASE_HTTP_URL.append(PORT);
        BASE_HTTP_URL.append("/");
        BASE_HTTP_URL.append(APP_NAME);


        // Unlike the other two addresses, this one stops after the port and has no APP_NAME
        // segment.
        BASE_HTTP_STATIC_URL = new StringBuffer();

        BASE_HTTP_STATIC_URL.append(HTTP);
        BASE_HTTP_STATIC_URL.append(HOST);
        BASE_HTTP_STATIC_URL.append(":");
        BASE_HTTP_STATIC_URL.append(STATIC_PORT);


        BASE_HTTPS_URL = new StringBuffer();

        BASE_HTTPS_URL.append(HTTPS);
        BASE_HTTPS_URL.append(HOST);
        BASE_HTTPS_URL.append(":");
        BASE_HTTPS_URL.append(HTTPS_PORT);
        BASE_HTTPS_URL.append("/");
        BASE_HTTPS_URL.append(APP_NAME);
    }

    public static String getBaseUrl() {
        return BASE_HTTP_URL.toString();
    }

    public static String getBaseStaticUrl() {
        return BASE_HTTP_STATIC_URL.toString();
    }

    public static String getHttps(){return BASE_HTTPS_URL.toString();}

}

/*
 * Holds the default activation server URL, which ActivateUtil completes with a MAC address and
 * product ID. It also holds the string return codes compared with the server's returnCode text,
 * and the product line IDs passed to ActivateUtil.
 */
package com.android.activateutil;

public class Const {
    public static final String CONNECT_URL = "http://203.0.113.36:8081/Activate/ActivateServlet?MAC_ADDR=";

    public static final String ACTIVATE_SUCCESS = "1000";
    public static final String SUCCESS_CURRENT = "1001";
    public static final String ACTIVATE_FAIL = "1002";
    public static final String REQUEST_ERROR = "1003";
    public static final String REQUEST_NETWORK_ERROR = "1004";

    public static final int WISHTV_PRODUCTID = 1;
    public static final int PHONE_CONTROL_PRODUCTID = 2;
    public static final int DLNA_PRODUCTID = 3;
    
}

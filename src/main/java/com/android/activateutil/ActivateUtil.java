/*
 * Checks on start-up whether this device is activated for a product line, and asks an HTTP server
 * only when the local check fails. The local check compares an MD5-based value stored in the app's
 * private activate.txt with the Wi-Fi MAC address. The constructor records the context, builds the
 * file path and posts message 1, whose handling calls activate. When the local check fails,
 * curActivate posts the MAC and product ID and parses the returnCode element from the XML reply.
 * On success it writes the encrypted MAC; on failure it shows a toast and posts message 0, which
 * exits the process a second later, while any other reply changes nothing.
 */
package com.android.activateutil;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @usage
 * 仅需以下两步即可实现激活
 * @step
 * 1.new ActivateUtil(context,PRODUCTID),Context传当前activity
 *   激活成功 ：写入本地
 *   本地已激活 ：不查询服务器，不写本地
 *   激活失败 ：提示并退出
 * 2.检查权限 <uses-permission android:name="android.permission.INTERNET"/>
 **/
public class ActivateUtil {

    private static final String TAG = "ActivateUtil";
    /**
     * Set in the constructor to /data/data/<package>/activate.txt and empty before that, so
     * readData and writeData depend on the constructor having run.
     */
    private String FILE_PATH = "";

    private Context mContext = null;
    private int mProductId = 0;

    private HandlerThread mHandlerThread = new HandlerThread("mHandlerThread");
    private Handler mHandler;

    /**
     * @param context   Context 传 当前activity
     * @param productid 产品线ID
     */
    public ActivateUtil(Context context, int productid) {
        mHandlerThread.start();
        // new Handler() binds to the looper of the thread running the constructor, so activate
        // runs on that thread when its looper reaches message 1, after the constructor has
        // returned; message 0 ends the whole process.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        System.exit(0);
                        break;
                    case 1:
                        activate(mProductId);
                        break;

                    default:
                        break;
                }
            }
        };

        mContext = context;
        // getPackName reads mContext, so this has to come after the assignment above.
        FILE_PATH = "/data/data/" + getPackName() + "/" + "activate.txt";
        mProductId = productid;
        // Sent only after every field is set, because handling message 1 reads mProductId.
        mHandler.sendEmptyMessage(1);
    }

    private static final int BUFFER_SIZE = 1024;

    /**
     * Returns the trimmed text of the server's returnCode element, null when the response has no
     * entity, or REQUEST_NETWORK_ERROR when building, sending or parsing throws; connecting may
     * take up to 4 s and waiting for data up to 5 s.
     */
    private String getResturnCode(String macAddress, int productId) {
        String returnCode;
        HttpClient httpClient = new DefaultHttpClient();

        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        int timeoutConnection = 4000;
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 5000;
        HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
        InputStream Err = null;

        try {
            // The server's address is the setting "activate_url", Const.CONNECT_URL by default.
            String url = PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getString("activate_url", Const.CONNECT_URL) + macAddress + "&&PRODUCT_ID=" + productId;
            // The MAC and product ID are appended to the base URL, which therefore has to end with
            // the MAC parameter's "="; MAC 00:11:22:33:44:55 and product 3 give base +
            // "00:11:22:33:44:55&&PRODUCT_ID=3".
            HttpPost httpRequest = new HttpPost(url);

            //Response
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity == null) {
                return null;
            }
            InputStream is = httpEntity.getContent();
            // Kept outside the try so the finally block can close the stream even when parsing
            // throws; parseReturnCode also closes it on its own path.
            Err = is;
            returnCode = parseReturnCode(is);

        } catch (Exception e) {
            Log.e(TAG, "getResturnCode Exception--" + e);
            returnCode = Const.REQUEST_NETWORK_ERROR;
        } finally {
            try {
                if (Err != null) {
                    Err.close();
                }
            } catch (IOException e) {
                Log.e(TAG, " getResturnCode", e);
            }
        }
        return returnCode;

    }

    /*
     * Pull Xml
     * */
    private String parseReturnCode(InputStream stream) {
        // Walks the pull-parser events up to the first returnCode start tag and returns its
        // trimmed text; a null stream, a parser that can't be created or fed, a reply without that
        // tag, or a parse error all give REQUEST_NETWORK_ERROR.
        String success;
        if (stream == null) {
            Log.e(TAG, "parseReturnCode InputStream null");
        } else {
            XmlPullParser parser = null;

            try {
                parser = XMLManager.getInstance();
                parser.setInput(stream, null);
            } catch (XmlPullParserException e) {
                Log.e(TAG, "parseReturnCode XmlPullParserException==" + e);
            }

            if (parser != null) {
                try {
                    while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            // check what it is
                            if ("returnCode".equals(parser.getName())) {
                                success = parser.nextText().trim();
                                return success;
                            }
                        }
                        // Only reached for events that aren't the wanted tag, since nextText()
                        // above returns straight away when the tag is found.
                        parser.next();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "parseReturnCode --Exception==" + e);
                    return Const.REQUEST_NETWORK_ERROR;
                } finally {
                    try {
                        if (stream != null) {
                            stream.close();
                            stream = null;
                        }
                    } catch (IOException e) {
                        Log.e(TAG, " getBasicDataIOException", e);
                    }

                }
            }
        }
        return Const.REQUEST_NETWORK_ERROR;
    }

    /*
     *get local MAC address
     */
    private String getLocalMacAddress(Context context) {
        // Returns null when the Wi-Fi service or connection info is missing or the lookup throws;
        // activate then does nothing at all.
        String macAddress = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = (wifiManager == null) ? null : wifiManager.getConnectionInfo();
            macAddress = (wifiInfo != null) ? wifiInfo.getMacAddress() : null;
        } catch (Exception ex) {
            Log.e(TAG, "getLocalMacAddress " + ex);
            return null;
        }
        return macAddress;

    }


    /**
     * Read and Write File
     * */
    private void writeData(String str) {
        // Creates the file if needed, then overwrites it with the string's bytes in the platform
        // default charset; failures are only logged, so the device stays locally unactivated and
        // the server is asked again on the next start.
        File file = new File(FILE_PATH);
        if (!file.exists()) {
            Log.e(TAG, "file not exists create file");
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (file.exists()) {
            try {
                FileOutputStream fis = new FileOutputStream(file);

                fis.write(str.getBytes());

                fis.flush();
                fis.close();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "writeData FileNotFoundException" + e);
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "writeData IOException" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the file doesn't exist or can't be opened or read.
     */
    private String readData() {
        String data = null;
        File file = new File(FILE_PATH);
        if (file.exists()) {
            FileInputStream in;
            try {
                in = new FileInputStream(FILE_PATH);
                byte[] buffer = new byte[BUFFER_SIZE];
                in.read(buffer);
                // Only one read into the 1024-byte buffer is made, so at most 1024 bytes are
                // taken; the unused zero bytes decode to U+0000 characters, which trim() removes
                // along with whitespace.
                data = EncodingUtils.getString(buffer, "UTF-8").trim().toString();
                in.close();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "readData FileNotFoundException" + e);
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "readData IOException" + e);
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Activate method
     */

    public void activate(int productId) {
        // Does nothing when no MAC is available. A missing or empty file, a stored value that
        // MD5Util.validPassword rejects for this MAC, or an exception during that check leads to
        // curActivate; only a match skips the server.
        String macAddress = getLocalMacAddress(mContext);
        Log.i(TAG, "macAddress==" + macAddress);
        if (macAddress != null) {
            boolean flag = false;
            String getData = readData();
            Log.d(TAG, "getData==" + getData);
            if (getData == null || getData.length() <= 0) {
                curActivate(macAddress, productId);
            } else {
                try {
                    flag = MD5Util.validPassword(macAddress, getData);
                    Log.d(TAG, "flag===" + flag);
                } catch (NoSuchAlgorithmException e) {
                    Log.e(TAG, "NoSuchAlgorithmException===" + e);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "----------Exception==" + e);
                }
                if (!flag) {
                    curActivate(macAddress, productId);
                } else {
                    Log.e(TAG, "===永久激活=");
                }
            }
        }

    }

    private void curActivate(String macAddress, int productId) {
        // Only ACTIVATE_FAIL and ACTIVATE_SUCCESS act; null, REQUEST_NETWORK_ERROR,
        // SUCCESS_CURRENT or any other code leaves both the file and the process as they are.
        String returnCode = getResturnCode(macAddress, productId);
        Log.d(TAG, "returnCode==" + returnCode);
        if (Const.ACTIVATE_FAIL.equals(returnCode)) {
            Log.e(TAG, "===finish==");
            try {
                Toast.makeText(mContext, "activate fail !!", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "===mContext==" + mContext);
            } catch (Exception e) {
                Log.e(TAG, "curActivate Exception--" + e);
            }
            // The 1000 ms delay lets the toast be posted before message 0 calls System.exit(0) and
            // ends the process.
            mHandler.sendEmptyMessageDelayed(0, 1000);
        } else if (Const.ACTIVATE_SUCCESS.equals(returnCode)) {
          /* write encrypted mac address */
            String str = null;
            try {
                // Stores the encrypted form of the MAC, which activate later checks with
                // MD5Util.validPassword against the MAC read at that time.
                str = MD5Util.getEncryptedPwd(macAddress);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            writeData(str);
        }
    }

    /**
     * Returns null if the package lookup throws, in which case FILE_PATH holds the text "null" as
     * its package part.
     */
    private String getPackName() {
        String packageName = null;
        try {
            packageName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
                    0).packageName;

            Log.i(TAG, "packageNames==" + packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

}

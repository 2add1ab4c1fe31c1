/*
 * Uploads one local file as a multipart/form-data POST on a background thread and reports the
 * outcome through IHttpResponseListener. UploadFile copies its arguments into instance fields and
 * starts mThread. The thread's run method reads those fields and loads the whole file into memory.
 * It builds the full request body in a ByteArrayOutputStream, then opens the connection and writes
 * the body in one go. Every callback, whether it carries a status code or -1, passes the same user
 * data string back, and it runs on the worker thread, not the caller's thread.
 */
package com.teldalia.zeround2.Utility;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IHttpClientFileUpload {
    private static final String TAG = IHttpClientFileUpload.class.getSimpleName();

    /**
     * UploadFile writes the fields below before it starts the thread, and Thread.start guarantees
     * that the worker sees those writes.
     */
    private IHttpResponseListener mCallback = null;
    private String mStrUrl = "";
    private int mnTimeout = 1500;
    private String mToken = null;
    private Map<String, String> mMapHeaders = null;
    private Map<String, String> mMapTextField = null;

    private String mStrFromFilePath = null;
    private String mStrUsrData = null;
    private String mStrFileType = null;
    private String mStrFileName = null;
    private String mStrFileContentType = null;

    /**
     * Each instance has one Thread, and a thread can be started only once, so UploadFile may be
     * called only once per object; a second call throws IllegalThreadStateException.
     */
    private Thread mThread = new Thread(new Runnable() {

        @Override
        public void run() {
            HttpURLConnection con = null;
            try {
                URL connectURL = null;

                final String LINE_END = "\r\n";
                final String TWO_HYPHENS = "--";
                // The same boundary goes into the Content-Type header. Each part begins with "--"
                // + boundary + CRLF, and the body ends with "--infibinfibi--" + CRLF.
                final String BOUNDARY = "infibinfibi";

                Log.d(TAG, "source file : " + mStrFromFilePath);

                // A missing or unreadable file yields no buffer: nothing is sent and the callback
                // gets the local failure code -1.
                byte[] buf = ReadFile(mStrFromFilePath);
                if (buf == null) {
                    if (mCallback != null) {
                        mCallback.onResponse(-1, null, "", mStrUsrData);
                    }
                    return;
                }

                // For key "uid" and value "42" this gives the Content-Disposition line with
                // name="uid", CRLF, a blank line, then 42 and CRLF; the blank line separates the
                // part headers from the value.
                String dataFormat = "Content-Disposition: form-data; name=\"%s\"" + LINE_END //
                        + LINE_END + "%s" + LINE_END;

                String fileFormat = "Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"" + LINE_END //
                        + "Content-Type: %s" + LINE_END + LINE_END;

                // 写入参数
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // The whole body is held in memory, so memory use grows with the file size. Text
                // fields come first, in the map's iteration order, and a null map sends only the
                // file part.
                if (mMapTextField != null) {
                    for (String key : mMapTextField.keySet()) {
                        baos.write((TWO_HYPHENS).getBytes());
                        baos.write(BOUNDARY.getBytes());
                        baos.write(LINE_END.getBytes());

                        final String dataForm = String.format(dataFormat, key, mMapTextField.get(key));
                        baos.write(dataForm.getBytes());
                    }
                }

                // 写入文件
                baos.write(TWO_HYPHENS.getBytes());
                baos.write(BOUNDARY.getBytes());
                baos.write(LINE_END.getBytes());

                // mStrFileType fills the form field name, and mStrFileName is sent as the filename
                // parameter.
                final String fileForm = String.format(fileFormat, mStrFileType, mStrFileName, mStrFileContentType);
                baos.write(fileForm.getBytes());
                // The raw file bytes follow the blank line after the part header, and the CRLF
                // after them ends the part before the closing boundary.
                baos.write(buf);
                baos.write(LINE_END.getBytes());

                // 写入结束边界
                baos.write(TWO_HYPHENS.getBytes());
                baos.write(BOUNDARY.getBytes());
                baos.write(TWO_HYPHENS.getBytes());
                baos.write(LINE_END.getBytes());

                connectURL = new URL(mStrUrl);
                con = (HttpURLConnection) connectURL.openConnection();
                // Only the connect timeout is set here; reading the response is not given a
                // timeout in this code.
                if (mnTimeout > 0) { // 参数小于等于0表示使用默认的timeout.
                    con.setConnectTimeout(mnTimeout);
                }
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false);
                con.setRequestMethod("POST");

                if (mToken != null) {
                    con.setRequestProperty("Authorization", mToken);
                }

                // Custom headers are applied after the token, so an Authorization entry in
                // mapHeaders replaces mToken. Content-Type is set last, so it always wins over a
                // map entry.
                if (mMapHeaders != null) {
                    for (String key : mMapHeaders.keySet()) {
                        con.setRequestProperty(key, mMapHeaders.get(key));
                    }
                }

                // Produces "multipart/form-data;boundary=infibinfibi", which matches the delimiter
                // written into the body.
                con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);

                // 开始提交数据，一次直接写入流
                DataOutputStream ds = new DataOutputStream(con.getOutputStream());
                try {
                    ds.write(baos.toByteArray());
                    ds.flush();
                } finally {
                    ds.close();
                }

                Map<String, String> mapReturn = null;
                StringBuilder strBuf = new StringBuilder();

                // getResponseCode blocks until the status line arrives; an I/O failure here lands
                // in the IOException handler below.
                int nResultCode = con.getResponseCode();
                Log.d(TAG, "Result Code = " + nResultCode);
                // Only status 200 reads the body and headers. Any other status reaches the
                // callback with a null header map and an empty body.
                if (nResultCode == HttpURLConnection.HTTP_OK) {
                    InputStreamReader streamReader = new InputStreamReader(con.getInputStream());
                    BufferedReader reader = new BufferedReader(streamReader);
                    try {
                    String strLine = null;

                    // readLine drops line terminators, so a multi-line body is joined without
                    // newlines.
                    while ((strLine = reader.readLine()) != null) {
                        strBuf.append(strLine);
                    }

                    mapReturn = new HashMap<String, String>();

                    // Each header list becomes its List.toString form, for example Content-Type
                    // becomes "[text/html]". HttpURLConnection reports the status line under a
                    // null key, which HashMap accepts.
                    Map<String, List<String>> mapReturnTemp = con.getHeaderFields();
                    for (Map.Entry<String, List<String>> entry : mapReturnTemp.entrySet()) {
                        mapReturn.put(entry.getKey(), entry.getValue().toString());
                    }

                    } finally {
                        streamReader.close();
                    }
                }

                con.disconnect();
                // Clearing con stops the finally block from disconnecting a second time.
                con = null;

                if (mCallback != null) {
                    mCallback.onResponse(nResultCode, mapReturn, strBuf.toString(), mStrUsrData);
                }

            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed connection or transfer also reaches the callback, as local failure -1.
                if (mCallback != null) {
                    mCallback.onResponse(-1, null, "", mStrUsrData);
                }
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }
    });

    /**
     * Sizes the buffer from file.length(). A missing or unreadable file gives null.
     */
    private byte[] ReadFile(String pSrcFile) {
        File file = null;
        FileInputStream fin = null;
        // 以file的length为长度建立byte缓冲区
        byte[] buf = null;
        try {
            // For a missing path, file.length() returns 0 and the FileInputStream constructor
            // throws FileNotFoundException, which sets buf back to null.
            file = new File(pSrcFile);
            buf = new byte[(int) file.length()];
            Log.d(TAG, "## File Size = " + file.length());

            // 打开源文件的输入流
            fin = new FileInputStream(file);
            // 把源文件读入buf缓冲区
            fin.read(buf);

            fin.close();
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            buf = null;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        return buf;
    }

    /**
     * 以multipart/form-data方式在后台线程上传文件，结果通过回调返回
     *
     * @param url                请求地址
     * @param nTimeout           连接超时，小于等于0时使用默认值
     * @param strToken           HTTP Header 中的Authorization参数，没有要求的情况下可以输入null
     * @param mapHeaders         附加的请求头
     * @param mapTextField       附加的文本表单字段
     * @param strFileType        文件字段名
     * @param strFileName        文件名
     * @param strFileContentType 文件的Content-Type
     * @param strFilePath        本地文件路径
     * @param strUsrData         透传到回调函数中的用户数据
     * @param pCallback          响应回调
     */
    public void UploadFile(String url, int nTimeout, String strToken, Map<String, String> mapHeaders,
            Map<String, String> mapTextField, String strFileType, String strFileName, String strFileContentType,
            String strFilePath, String strUsrData, IHttpResponseListener pCallback) {

        // Maps are stored by reference, so changes the caller makes before the worker reads them
        // are what gets sent.
        mStrUrl = url;
        mnTimeout = nTimeout;
        mMapHeaders = mapHeaders;
        mMapTextField = mapTextField;
        mStrFileType = strFileType;
        mStrFileName = strFileName;
        mStrFileContentType = strFileContentType;

        mStrFromFilePath = strFilePath;
        mStrUsrData = strUsrData;
        mCallback = pCallback;

        if (strToken == null) {
            mToken = null;
        } else {
            mToken = new String(strToken);
        }

        // Returns at once; the outcome arrives later through the callback on the worker thread.
        mThread.start();
    }
}

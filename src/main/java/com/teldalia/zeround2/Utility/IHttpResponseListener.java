package com.teldalia.zeround2.Utility;

import java.util.Map;

/**
 * Called on the upload's worker thread. mapReturn is null unless the status is 200.
 */
public interface IHttpResponseListener {
    /**
     * HTTP 请求服务器端返回时，最终回调的函数原型
     *
     * @param nResultCode 服务器端返回响应码
     * @param mapReturn   服务器端返回的响应信息
     * @param strBuf      服务器端返回响应中的BODY数据
     * @param strUsrData  需要透传到回调函数中的用户数据
     */
    void onResponse(int nResultCode, final Map<String, String> mapReturn, final String strBuf, final String strUsrData);
}

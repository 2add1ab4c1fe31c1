package com.raldavel.service;

import com.raldavel.http.HttpSession;

import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Makes HTTP(S) sessions that work on the async service and report on the UI service.
 */
public class HttpsService implements IHttpsService
{
    private SSLSocketFactory sslFactory;
    private IUITaskService uiTask;
    private IAsyncTaskService asyncTask;

    /**
     * @param sslFactory socket factory for https sessions; null takes the system default.
     */
    public HttpsService(SSLSocketFactory sslFactory, IUITaskService uiTask, IAsyncTaskService asyncTask)
    {
        this.sslFactory = sslFactory;
        this.uiTask = uiTask;
        this.asyncTask = asyncTask;
    }

    @Override
    public void start()
    {
        // nothing to prepare: each session opens its own connection
    }

    @Override
    public HttpSession post(String uri, Header[] headers, HttpEntity entity)
    {
        return new HttpSession(uri, headers, entity, sslFactory, uiTask, asyncTask);
    }
}

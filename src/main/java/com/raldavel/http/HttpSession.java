package com.raldavel.http;

import com.raldavel.event.Event;
import com.raldavel.service.IAsyncTaskService;
import com.raldavel.service.IUITaskService;
import com.raldavel.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * One HTTP POST. start() runs it on the async service and raises the state events on the UI
 * service; start(true) runs it on the calling thread and raises them there. The session ends
 * with STATE_FINISHED, whether or not the request succeeded: getStatusCode() is 0 when no
 * response arrived.
 */
public class HttpSession
{
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_SENDING = 3;
    public static final int STATE_SENT = 4;
    public static final int STATE_RECEIVING = 5;
    public static final int STATE_FINISHED = 6;

    private final String uri;
    private final Header[] headers;
    private final HttpEntity entity;
    private final SSLSocketFactory sslFactory;
    private final IUITaskService uiTask;
    private final IAsyncTaskService asyncTask;
    private final Event<StateChangedEventArgs> stateChangedEvent = new Event<StateChangedEventArgs>();

    private volatile boolean sync = false;
    private volatile boolean stopped = false;
    private volatile HttpURLConnection connection = null;
    private volatile int statusCode = 0;
    private volatile int percent = 0;
    private volatile byte[] result = null;

    public HttpSession(String uri, Header[] headers, HttpEntity entity, SSLSocketFactory sslFactory,
                       IUITaskService uiTask, IAsyncTaskService asyncTask)
    {
        this.uri = uri;
        this.headers = headers;
        this.entity = entity;
        this.sslFactory = sslFactory;
        this.uiTask = uiTask;
        this.asyncTask = asyncTask;
    }

    public Event<StateChangedEventArgs> getStateChangedEvent()
    {
        return stateChangedEvent;
    }

    public void start()
    {
        start(false);
    }

    public void start(boolean sync)
    {
        this.sync = sync;
        if(sync)
            execute();
        else
            asyncTask.run(new Runnable() {
                @Override
                public void run() {
                    execute();
                }
            });
    }

    /**
     * Breaks the connection. No more state events are raised.
     */
    public void stop()
    {
        stopped = true;
        HttpURLConnection conn = connection;
        if(conn != null)
            conn.disconnect();
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    /**
     * Share of the response body received so far, 0 to 100.
     */
    public int getPercent()
    {
        return percent;
    }

    /**
     * The response body, null until the session has finished.
     */
    public byte[] getResult()
    {
        return result;
    }

    private void execute()
    {
        try
        {
            setState(STATE_CONNECTING);
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            connection = conn;
            if(sslFactory != null && conn instanceof HttpsURLConnection)
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslFactory);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if(headers != null)
                for(Header h : headers)
                    conn.setRequestProperty(h.getName(), h.getValue());
            if(entity.getContentLength() >= 0)
                conn.setFixedLengthStreamingMode(entity.getContentLength());
            conn.connect();
            setState(STATE_CONNECTED);

            setState(STATE_SENDING);
            OutputStream os = conn.getOutputStream();
            entity.writeTo(os);
            os.close();
            setState(STATE_SENT);

            statusCode = conn.getResponseCode();
            InputStream is = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if(is != null)
            {
                long total = conn.getContentLengthLong();
                byte[] buf = new byte[4096];
                int n;
                while((n = is.read(buf)) > 0)
                {
                    body.write(buf, 0, n);
                    if(total > 0)
                    {
                        int p = (int) (body.size() * 100L / total);
                        if(p != percent)
                        {
                            percent = p;
                            setState(STATE_RECEIVING);
                        }
                    }
                }
                is.close();
            }
            result = body.toByteArray();
            percent = 100;
        }
        catch(IOException e)
        {
            if(!stopped)
                Logger.error(e);
        }
        finally
        {
            if(connection != null)
                connection.disconnect();
        }
        setState(STATE_FINISHED);
    }

    private void setState(int state)
    {
        if(stopped)
            return;
        final StateChangedEventArgs args = new StateChangedEventArgs(this, state);
        if(sync)
            stateChangedEvent.raise(this, args);
        else
            uiTask.run(new Runnable() {
                @Override
                public void run() {
                    stateChangedEvent.raise(HttpSession.this, args);
                }
            });
    }

    public static class StateChangedEventArgs
    {
        private final HttpSession session;
        private final int state;

        public StateChangedEventArgs(HttpSession session, int state)
        {
            this.session = session;
            this.state = state;
        }

        public HttpSession getSession()
        {
            return session;
        }

        public int getState()
        {
            return state;
        }
    }
}

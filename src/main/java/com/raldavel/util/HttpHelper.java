package com.raldavel.util;

import com.valvivia.gota.ICallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper
{
    /**
     * Blocking GET of uri into dst. Progress goes to cb.onDownloading. A failed or cut-short
     * download is reported as cb.onError(2).
     *
     * @return the bytes written, or -1 when nothing could be read
     */
    public static long download(String uri, File dst, ICallBack cb)
    {
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            int code = conn.getResponseCode();
            if(code != HttpURLConnection.HTTP_OK)
            {
                Logger.error("download status code : " + code);
                cb.onError(2);
                return -1;
            }
            long total = conn.getContentLengthLong();
            long size = 0;
            int percent = -1;
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(dst);
            try
            {
                byte[] buf = new byte[8192];
                int n;
                while((n = is.read(buf)) > 0)
                {
                    os.write(buf, 0, n);
                    size += n;
                    if(total > 0 && (int) (size * 100 / total) != percent)
                    {
                        percent = (int) (size * 100 / total);
                        cb.onDownloading(percent);
                    }
                }
            }
            finally
            {
                os.close();
                is.close();
            }
            if(total >= 0 && size != total)
            {
                Logger.error("download cut short : " + size + "/" + total);
                cb.onError(2);
            }
            return size;
        }
        catch(IOException e)
        {
            Logger.error(e);
            cb.onError(2);
            return -1;
        }
        finally
        {
            if(conn != null)
                conn.disconnect();
        }
    }
}

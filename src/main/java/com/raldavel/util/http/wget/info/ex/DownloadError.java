package com.raldavel.util.http.wget.info.ex;

public class DownloadError extends RuntimeException
{
    public DownloadError(String msg)
    {
        super(msg);
    }
}

package com.raldavel.service;

import com.raldavel.http.HttpSession;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public interface IHttpsService
{
    void start();

    /**
     * Returns the session unstarted.
     */
    HttpSession post(String uri, Header[] headers, HttpEntity entity);
}

/*
 * Holds a java.net.Proxy together with an optional Authenticator for downloads. It is built either
 * from an existing Proxy or from a host and port, which become an HTTP proxy. The
 * login-and-password constructors wrap the credentials in an anonymous Authenticator that returns
 * them on each request. set() installs the authenticator as the JVM-wide default, which affects
 * every later connection in the process, and throws DownloadError when no authenticator was given.
 */
package com.raldavel.util.http.wget.info;

import com.raldavel.util.http.wget.info.ex.DownloadError;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;

public class ProxyInfo
{
    public Proxy proxy;
    public Authenticator auth;

    public ProxyInfo(Proxy p)
    {
        proxy = p;
    }

    public ProxyInfo(Proxy p, Authenticator auth)
    {
        proxy = p;
        this.auth = auth;
    }

    public ProxyInfo(Proxy p, final String login, final String password)
    {
        proxy = p;
        Authenticator auth = new Authenticator() {
            @Override
            public PasswordAuthentication getPasswordAuthentication()
            {
                return new PasswordAuthentication(login, password.toCharArray());
            }
        };
        this.auth = auth;
    }

    public ProxyInfo(String addr, int port)
    {
        // InetSocketAddress tries to resolve the host name at construction, not at connect time.
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(addr, port));
    }

    public ProxyInfo(String addr, int port, final String login, final String password)
    {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(addr, port));
        Authenticator auth = new Authenticator() {
            @Override
            public PasswordAuthentication getPasswordAuthentication()
            {
                return new PasswordAuthentication(login, password.toCharArray());
            }
        };
        this.proxy = proxy;
        this.auth = auth;
    }

    public void set()
    {
        if(auth == null)
            throw new DownloadError("proxy requires auth");
        Authenticator.setDefault(auth);
    }
}

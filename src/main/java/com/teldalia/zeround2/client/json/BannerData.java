package com.teldalia.zeround2.client.json;

/**
 * One dashboard banner: image url and the link it opens. Read and stored with Gson.
 */
public class BannerData {
    public String url;
    public String link;
}

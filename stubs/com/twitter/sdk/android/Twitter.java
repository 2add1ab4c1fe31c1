// Stand-in for Twitter Kit (not served, a sign-in service): the umbrella kit.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

public class Twitter extends TwitterCore {
    public Twitter(TwitterAuthConfig authConfig) {
        super(authConfig);
    }
}

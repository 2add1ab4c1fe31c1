// Stand-in for Twitter Kit's TweetUi (not served): a plain kit.
package com.twitter.sdk.android.tweetui;

import io.fabric.sdk.android.Kit;

public class TweetUi extends Kit {
}

// Stand-in for Twitter Kit's TweetComposer (not served): a plain kit.
package com.twitter.sdk.android.tweetcomposer;

import io.fabric.sdk.android.Kit;

public class TweetComposer extends Kit {
}

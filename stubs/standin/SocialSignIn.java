// Stand-in for the Google, Facebook and Twitter sign-in SDKs: it hands back the access token it was given for a provider.
package standin;

import java.util.HashMap;
import java.util.Map;

public class SocialSignIn {
    public static final String GOOGLE = "google";
    public static final String FACEBOOK = "facebook";
    public static final String TWITTER = "twitter";

    public interface Callback {
        void onSuccess(String accessToken);

        void onCancel();
    }

    private static final Map<String, String> sAccessTokens = new HashMap<>();

    /** The access token the provider's sign-in answers with; null makes it answer "cancelled". */
    public static synchronized void setAccessToken(String provider, String accessToken) {
        sAccessTokens.put(provider, accessToken);
    }

    public static void signIn(String provider, Callback callback) {
        String accessToken;
        synchronized (SocialSignIn.class) {
            accessToken = sAccessTokens.get(provider);
        }
        if (accessToken == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(accessToken);
        }
    }
}

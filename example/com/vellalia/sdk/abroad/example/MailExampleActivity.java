package com.vellalia.sdk.abroad.example;

import android.app.Activity;
import android.os.Bundle;

import com.vellalia.sdk.abroad.core.SdkManager;
import com.vellalia.sdk.abroad.email.EmailManager;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailInfoCallback;
import com.vellalia.sdk.abroad.login.LoginManager;
import com.vellalia.sdk.abroad.network.SignUtil;

/**
 * A game's Activity: it inits the SDK, hands it the app's secret, hands over the player its own sign-in gave, and fetches
 * the player's mail.
 */
public class MailExampleActivity extends Activity {

    /** The app that stubs/standin/seed.json gives the stand-in server. */
    private static final String APP_ID = "demo_app";
    private static final String APP_KEY = "ZGVtby1hcHAtc2VjcmV0";
    private static final String SECRET_KEY = "demo-sign-secret-2026";

    /** What came back, once it has. */
    public String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkManager.getInstance().init(this, APP_ID, APP_KEY);
        SignUtil.setSecretKey(SECRET_KEY);
        LoginManager.getInstance().setUser("uid-1001", "player-1001");
        EmailManager.getInstance().getEmailList(new LeyoEmailInfoCallback() {
            @Override
            public void onSuccess(String emailList) {
                result = "mail list: " + emailList;
            }

            @Override
            public void onFailed(String msg) {
                result = "mail failed: " + msg;
            }
        });
    }
}

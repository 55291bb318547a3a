/*
 * Start screen: it registers the device with the server, then after a two-second delay sends the
 * user to login, gesture setup or gesture check. The register reply, success or error, lands in
 * handler, which then calls initActivity, so the routing always waits for that reply. Each route
 * starts the next screen and closes this one.
 */
package com.daldatix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cimen.daldatix.R;
import com.daldatix.UIApplication;
import com.daldatix.http.HttpEngine;
import com.daldatix.utils.Utils;

public class MainActivity extends BaseActivity {
    private UIApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = (UIApplication) getApplication();
        sendGettokenRequest();
    }

    private void sendGettokenRequest() {
        String client_code = Utils.getAndroidId(this);
        String methodUrl = app.getSettingsModel().service_Url + "/appapi/authorize/register?app_code=YOUR_APP_CODE";
        // The Android ID is sent as the client code, and the reply goes to handler.
        app.getRequestBuilder().sendRegisterRequest(0, handler, methodUrl, client_code);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                app.getParseResponce().RegisterResponce(msg.getData().getByteArray("resp"));
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                Toast.makeText(MainActivity.this, getString(R.string.msg_communication_failed), Toast.LENGTH_SHORT).show();
            }

            // Called after both outcomes, so a failed register still moves the user on.
            initActivity();
        }
    };

    private void initActivity() {
        // The 2000 ms delay keeps this screen up before the login status in the user model is
        // read.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!app.getUserModel().isLoginStatus()) {
                    Intent inent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(inent);
                    finish();
                } else {
                    // An empty result from checkGesture for the saved mobile opens
                    // GestureEditActivity; any other value opens GestureVerifyActivity.
                    if (Utils.checkGesture(MainActivity.this, app.getUserModel().mobile).equals("")) {
                        Intent inent = new Intent(MainActivity.this, GestureEditActivity.class);
                        startActivity(inent);
                        finish();
                    } else {
                        Intent inent = new Intent(MainActivity.this, GestureVerifyActivity.class);
                        startActivity(inent);
                        finish();
                    }
                }
            }
        }, 2000);
    }
}

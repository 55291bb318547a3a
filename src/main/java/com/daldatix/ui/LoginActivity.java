/*
 * Logs a clerk in with a phone number and an SMS code. Both the get-code and login buttons check
 * the number with Utils.isValidPhone before sending a request. Each reply passes through a Handler
 * made by replyTo, which sets sendonType, so the shared handler parses it either as a code reply
 * or as a login reply. A sent code starts a 60-second TimeCount that keeps the code button from
 * being tapped again, and an expired-token reply sends a register request instead. A successful
 * login saves the phone number and login status, then moves to gesture setup or gesture check.
 */
package com.daldatix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.cimen.daldatix.R;
import com.daldatix.UIApplication;
import com.daldatix.http.HttpEngine;
import com.daldatix.http.HttpMsg;
import com.daldatix.utils.Resources;
import com.daldatix.utils.Utils;

public class LoginActivity extends BaseActivity {
    private UIApplication app;
    private EditText usermobile, password;
    private TextView get_code;
    /**
     * Created in initActivity and cancelled in onDestroy so its callbacks stop touching views
     * after the screen is gone.
     */
    private TimeCount time;
    /**
     * sendonType is "mobile" for the code request and "" for login. replyTo sets it as each reply
     * arrives, so a reply is parsed by the kind of request that asked for it.
     */
    private String code, mobile, sendonType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        app = (UIApplication) getApplication();
        initActivity();
    }

    private void initActivity() {
        // A total of 60000 ms in steps of 1000 ms lets the button count down from 59 to 0 seconds
        // before onFinish runs.
        time = new TimeCount(60000, 1000);
        get_code = (TextView) findViewById(R.id.get_code_btn);
        final LinearLayout securitycode_layout = (LinearLayout) findViewById(R.id.securitycode_layout);
        usermobile = (EditText) findViewById(R.id.usermobile_txt);
        final LinearLayout pwd_layout = (LinearLayout) findViewById(R.id.code_layout);
        password = (EditText) findViewById(R.id.coode_txt);

        // Both focus listeners switch the frame around a field to pink while it has focus and back
        // to gray when focus leaves.
        usermobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {// 获得焦点
                    securitycode_layout
                            .setBackgroundResource(R.drawable.circle_pink_white_color);

                } else {// 失去焦点
                    securitycode_layout
                            .setBackgroundResource(R.drawable.circle_gray_white_color);
                }
            }

        });

        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {// 获得焦点
                    pwd_layout
                            .setBackgroundResource(R.drawable.circle_pink_white_color);

                } else {// 失去焦点
                    pwd_layout
                            .setBackgroundResource(R.drawable.circle_gray_white_color);
                }
            }

        });
        // The saved mobile is filled in only when a loginId is saved; the code checks loginId but
        // fills the field from mobile.
        if (app.getUserModel().loginId != null && !app.getUserModel().loginId.equals("")) {
            usermobile.setText(app.getUserModel().mobile);
        }
    }

    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.get_code_btn:
                mobile = usermobile.getText().toString();
                // break leaves the switch, so an empty or invalid number sends no request.
                if (mobile == null || mobile.equals("") || !Utils.isValidPhone(mobile)) {
                    Toast.makeText(this, R.string.txt_write_check_number, Toast.LENGTH_SHORT).show();
                    break;
                }
                sendonCodeRequest(mobile);
                break;

            case R.id.login_btn:
                mobile = usermobile.getText().toString().trim();
                code = password.getText().toString();
                // The phone number is checked before the code, so only the first problem is
                // reported.
                if (mobile == null || mobile.equals("") || !Utils.isValidPhone(mobile)) {
                    Toast.makeText(this, R.string.txt_write_check_number, Toast.LENGTH_SHORT).show();
                    break;
                } else if (code == null || code.equals("")) {
                    Toast.makeText(this, R.string.import_note_code, Toast.LENGTH_SHORT).show();
                    break;
                }
                sendLoginRequest(mobile, code);
                break;
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendonCodeRequest(String phonnum) {
        String url = app.getSettingsModel().service_Url + "/smartMall/appapi/merchantApp/merchant/clerk/sendSmsCaptcha";
        // The reply comes back through replyTo("mobile"), which tags it as a code reply.
        app.getRequestBuilder().sendMobilecodeRequest(0, replyTo("mobile"), url, phonnum, app);
    }

    // 发送登陆请求
    private void sendLoginRequest(String name, String captcha) {
        String methodUrl = app.getSettingsModel().service_Url + "/smartMall/appapi/merchantApp/merchant/clerk/login";
        // The empty type marks this reply as a login reply in handler.
        app.getRequestBuilder().sendLoginRequest(0, replyTo(""), methodUrl, name, captcha, app);
    }

    /**
     * Passes a reply on to handler with sendonType set to the kind of request it answers.
     */
    private Handler replyTo(final String type) {
        // Each request gets its own Handler, so its type is fixed at send time and written into
        // sendonType just before the reply is handled.
        return new Handler() {
            public void handleMessage(android.os.Message msg) {
                sendonType = type;
                // handleMessage is called directly rather than posted, so the reply is handled at
                // once on the same thread with the newly set sendonType.
                handler.handleMessage(msg);
            }
        };
    }

    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {// 请求成功
                // replyTo sets sendonType before passing a reply on, so it is not null here.
                if (sendonType.equals("mobile")) {
                    // For a code request the boolean from parseLoginResponce decides success; only
                    // then does the countdown start and the button turn gray and stop responding.
                    boolean resultCode = app.getParseResponce().parseLoginResponce(msg.getData().getByteArray("resp"));
                    if (resultCode) { // 验证码发送成功
                        time.start();
                        get_code.setBackgroundResource(R.drawable.circle_gray_color);
                        get_code.setClickable(false);
                    } else { // 验证码失败
                        // The exact server message marks an expired token; a register request is
                        // sent and the code is not requested again, so the button stays usable for
                        // another tap.
                        if (HttpMsg.result_msg
                                .equals("token不存在或已失效")) { // token 失效后重新获取
                            sendGettokenRequest();
                        } else {
                            productMsgs(HttpMsg.result_msg);
                        }
                    }
                } else {
                    // loginResponce fills HttpMsg, and its result field decides between
                    // loginSuccess and an error dialog with the server message.
                    app.getParseResponce().loginResponce(msg.getData().getByteArray("resp"));
                    if (HttpMsg.result) {
                        loginSuccess();
                    } else {
                        productMsgs(HttpMsg.result_msg);
                    }
                }
            }
            // 请求有错误
            else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                Toast.makeText(LoginActivity.this,
                        R.string.msg_communication_failed, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    // 定义一个倒计时的内部类
    class TimeCount extends CountDownTimer {
        /**
         * Both values are in milliseconds and go straight to CountDownTimer.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Makes the button green again, restores its label and lets it be tapped for a new
            // code.
            get_code.setBackgroundResource(R.drawable.circle_green_color);
            get_code.setText("获取验证码");
            get_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Whole seconds by integer division: with 42700 ms left the label reads "(42s)".
            get_code.setText("(" + millisUntilFinished / 1000 + "s)");
        }
    }

    // 登录成功
    private void loginSuccess() {
        // The mobile and login status are saved before the next screen starts, so MainActivity
        // finds the user logged in on the next launch.
        app.getUserModel().mobile = mobile;
        app.getUserModel().loginStatus = true;
        app.getUserService().saveUser();
        app.getSettingsService().saveSettings();
        // The result is set before finish(), which fixes the result it passes back.
        setResult(Activity.RESULT_OK);

        // 统计用户账号
        MANService manService = MANServiceProvider.getService();
        // The phone number is reported to MAN analytics as the user account, with "usernick" as
        // the nick.
        manService.getMANAnalytics().updateUserAccount("usernick", mobile);

        // An empty result from checkGesture for this mobile opens GestureEditActivity; any other
        // value opens GestureVerifyActivity.
        if (Utils.checkGesture(LoginActivity.this, app.getUserModel().mobile).equals("")) {
            Intent inent = new Intent(LoginActivity.this, GestureEditActivity.class);
            startActivity(inent);
            finish();
        } else {
            Intent inent = new Intent(LoginActivity.this, GestureVerifyActivity.class);
            startActivity(inent);
            finish();
        }

        finish();
    }

    private void productMsgs(String msg) {
        // Unlike the home screen's dialog, OK here only closes the dialog and leaves the user on
        // the login form.
        new AlertDialog.Builder(LoginActivity.this).setTitle(getString(R.string.simpledialog_title)).setMessage(msg)
                .setCancelable(false).setPositiveButton(getString(R.string.btn_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer keeps onTick and onFinish from running after the screen is
        // destroyed.
        time.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the screen started with this request code returns RESULT_OK, this screen passes
        // RESULT_OK on and closes.
        if (requestCode == Resources.PERFECT_INFORMATION_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    private void sendGettokenRequest() {
        String client_code = Utils.getAndroidId(this);
        String methodUrl = app.getSettingsModel().service_Url + "/appapi/authorize/register?app_code=YOUR_APP_CODE";
        // The register reply goes to mhandler, which only parses it or shows a network error.
        app.getRequestBuilder().sendRegisterRequest(0, mhandler, methodUrl, client_code);
    }

    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                app.getParseResponce().RegisterResponce(msg.getData().getByteArray("resp"));
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                Toast.makeText(LoginActivity.this, getString(R.string.msg_communication_failed), Toast.LENGTH_SHORT).show();
            }
        }
    };
}

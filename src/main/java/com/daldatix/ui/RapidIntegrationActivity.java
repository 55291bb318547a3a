/*
 * Self-service points screen. The user enters a receipt code and an amount; btnClick checks that
 * neither is empty, and sendCalculateIntegralRequest posts them with handler as the reply target.
 * The handler parses the reply into a RapidIntegrationInfoModel and, when one is produced, opens
 * RapidIntegrationInfoActivity with the model as an extra. Otherwise the static HttpMsg status
 * decides between sending the user to login for code "999" and showing the server message in a
 * dialog. A communication failure shows a toast instead.
 */
package com.daldatix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cimen.daldatix.R;
import com.daldatix.UIApplication;
import com.daldatix.http.HttpEngine;
import com.daldatix.http.HttpMsg;
import com.daldatix.model.RapidIntegrationInfoModel;

/**
 * 快速积分
 */
public class RapidIntegrationActivity extends BaseActivity {


    /**
     * app is assigned in onCreate and supplies the settings, the request builder and the response
     * parser. The handler reads it as well, so replies rely on onCreate having run first.
     */
    private UIApplication app;
    private EditText ticket_no_txt, et_amount;
    /**
     * HTTP_RECEIVE_OBJECT carries the raw response bytes under "resp". HTTP_RECEIVE_ERROR means the
     * request could not communicate with the server.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                // The raw reply bytes are read under the key "resp". When parsing yields null, the
                // else branch reads HttpMsg.result_code and HttpMsg.result_msg, which the code
                // treats as the status of this reply.
                RapidIntegrationInfoModel result = app.getParseResponce().calculateIntegralResponce(msg.getData().getByteArray("resp"));
                if (result != null && !result.equals("")) {
                    Intent inent = new Intent(RapidIntegrationActivity.this, RapidIntegrationInfoActivity.class);
                    inent.putExtra("RapidIntegration", result);
                    startActivity(inent);
                } else {
                    // Code "999" opens LoginActivity, and finish removes this screen so that Back
                    // does not return to it.
                    if (HttpMsg.result_code.equals("999")) {
                        Intent inent = new Intent(RapidIntegrationActivity.this, LoginActivity.class);
                        startActivity(inent);
                        finish();
                    } else {
                        // Any other failure code shows the server's result_msg in a modal dialog
                        // and keeps the entered values.
                        productMsgs(HttpMsg.result_msg);
                    }

                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                Toast.makeText(RapidIntegrationActivity.this, R.string.msg_communication_failed,
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rapid_integration);
        app = (UIApplication) getApplication();
        initActivity();

    }

    /**
     * 初始化View
     */
    private void initActivity() {
        TextView textView = (TextView) this.findViewById(R.id.title_name);
        textView.setText("自助积分");
        RelativeLayout sureBtn = (RelativeLayout) findViewById(R.id.title_right_bt);
        // Both title-bar buttons are hidden on this screen, so it offers no back action of its
        // own.
        sureBtn.setVisibility(View.INVISIBLE);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.title_left_bt);
        back.setVisibility(View.INVISIBLE);
        ticket_no_txt = (EditText) findViewById(R.id.ticket_no_txt);
        et_amount = (EditText) findViewById(R.id.et_amount);

    }

    /**
     * 按钮点击事件
     */
    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                String ticket_no = ticket_no_txt.getText().toString();
                String amout = et_amount.getText().toString();
                // The receipt code is checked first, so when both fields are empty only the
                // receipt-code toast appears. The amount is sent as typed text, with no numeric
                // check here.
                if (ticket_no == null || ticket_no.equals("")) {
                    Toast.makeText(RapidIntegrationActivity.this, "小票编码不能为空", Toast.LENGTH_SHORT).show();
                } else if (amout == null || amout.equals("")) {
                    Toast.makeText(RapidIntegrationActivity.this, "金额不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    sendCalculateIntegralRequest(ticket_no, amout);
                }

                break;
            default:
                break;
        }

    }

    /**
     * 积分
     */
    private void sendCalculateIntegralRequest(String ticketNo, String amount) {
        // The endpoint is the configured service_Url followed by a fixed path. The reply comes
        // back to handler as a Message.
        String methodUrl = app.getSettingsModel().service_Url + "/smartMall/appapi/merchantApp/account/calculateIntegral";
        app.getRequestBuilder().sendCalculateIntegralRequest(0, handler, methodUrl, ticketNo, amount, app);
    }

    //提示
    private void productMsgs(String msg) {
        // setCancelable(false) means the dialog closes only through its confirm button. The
        // button's listener does nothing more than the default dismissal.
        new AlertDialog.Builder(this).setTitle(getString(R.string.simpledialog_title))
                .setMessage(msg).setCancelable(false)
                .setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                }).show();
    }
}

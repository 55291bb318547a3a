/*
 * Lets a merchant refund part of a scanned order and shows how many points go back. onCreate sends
 * a scan request for the ticket in the intent, and its reply handler parses the order into result,
 * fills the screen and starts watching the amount field. As the user types, the watcher turns the
 * amount into points through ratio and warns when the amount exceeds the paid amount. The button
 * checks the amount again and sends the refund request, whose handler shows the outcome in a
 * dialog.
 */
package com.daldatix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cimen.daldatix.R;
import com.daldatix.UIApplication;
import com.daldatix.http.HttpEngine;
import com.daldatix.http.HttpMsg;
import com.daldatix.model.BackIntegrtionInfoModel;
import com.daldatix.utils.Utils;

import java.math.BigDecimal;

public class BackIntegrationActivity extends BaseActivity {
    private UIApplication app;
    //输入的退款金额
    private String refund_amount;
    //积分与金额的比例
    private double ratio;
    private TextView tv_back_value; //退回积分
    private EditText et_amount;      //退款金额输入框
    /**
     * Null until a scan reply parses into an order; btnClick reads it only once refund_amount is
     * non-empty, which needs the watcher that initActivity attaches after this is set.
     */
    private BackIntegrtionInfoModel result;
    //----扫描订单请求结果----
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both a non-null result and the static HttpMsg.result flag must hold before the
            // screen is filled; otherwise the failure branch reads HttpMsg.result_code.
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                result = app.getParseResponce().scanOrderResponce(msg.getData().getByteArray("resp"));
                if (result != null && HttpMsg.result) {
                    initActivity();
                } else {
                    // Result code "999" opens LoginActivity without finishing this screen; any
                    // other failure only shows the server message.
                    if (HttpMsg.result_code.equals("999")) {
                        Intent inent = new Intent(BackIntegrationActivity.this,
                                LoginActivity.class);
                        startActivity(inent);
                    } else {
                        productMsgs(HttpMsg.result_msg);
                    }
                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                Toast.makeText(BackIntegrationActivity.this,
                        R.string.msg_communication_failed,
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Read from the field rather than from s, and kept in refund_amount only while it
            // parses; btnClick relies on that.
            refund_amount = et_amount.getText().toString();
            if (Utils.notBlank(refund_amount)) {
                try {
                    float value = Float.parseFloat(refund_amount);
                    // Points are the amount times ratio, rounded half up to a whole number. For
                    // example, ratio 2.0 and amount 12.25 give 24.5, which rounds to 25 and shows
                    // as "25.0分", since a float prints with ".0".
                    float points = new BigDecimal(value * ratio).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                    tv_back_value.setText(points + "分");
                } catch (NumberFormatException e) {
                    // Not a number yet, such as a lone ".": no amount to submit and no points.
                    refund_amount = "";
                    tv_back_value.setText("");
                }
            } else {
                tv_back_value.setText("");
            }
            System.out.println("-1-onTextChanged-->" + et_amount.getText().toString() + "<--");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            System.out.println("-2-beforeTextChanged-->" + et_amount.getText().toString() + "<--");
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only warns: the text stays in the field and refund_amount still holds it, so
            // btnClick repeats the limit check.
            if (s != null && !s.equals("") && result.getPaid_amount() != -1 && result.getPaid_amount() != -1) {
                float markVal = 0;
                try {
                    markVal = Float.parseFloat(s.toString());
                } catch (NumberFormatException e) {
                    //ignore
                }
                if (markVal > result.getPaid_amount()) {
                    Toast.makeText(getBaseContext(), "已经超过可退款金额", Toast.LENGTH_SHORT).show();
                }
            } else {
                System.out.println("-3-afterTextChanged-->" + et_amount.getText().toString() + "<--");
            }
        }
    };



    //----退款----
    public Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                // The refund reply is judged by parseLoginResponce's boolean; on false, the dialog
                // shows HttpMsg.result_msg.
                boolean refunded = app.getParseResponce().parseLoginResponce(msg.getData().getByteArray("resp"));
                if (refunded) {
                    // This text must match the one productMsgs checks, since only this message
                    // closes the screen.
                    productMsgs("退回积分成功");
                } else {
                    productMsgs(HttpMsg.result_msg);
                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                Toast.makeText(BackIntegrationActivity.this,
                        R.string.msg_communication_failed,
                        Toast.LENGTH_LONG).show();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backintegration);
        app = (UIApplication) this.getApplication();
        initView();
    }

    private void initView() {
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("自助积分");
        RelativeLayout sureBtn = (RelativeLayout) findViewById(R.id.title_right_bt);
        sureBtn.setVisibility(View.INVISIBLE);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.title_left_bt);
        back.setVisibility(View.INVISIBLE);
        String ticketNo = getIntent().getStringExtra("resultString");
        //----调用扫描后获取订单的方法----
        scanOrderRequest(ticketNo);
    }

    //----调用扫描后获取订单的方法----
    private void scanOrderRequest(String ticketNo) {
        // The endpoint is the shared SettingsModel's service_Url plus a fixed path, and the reply
        // goes to handler.
        String methodUrl = app.getSettingsModel().service_Url
                + "/smartMall/appapi/merchantApp/account/scanOrder";
        app.getRequestBuilder().scanOrderRequest(0, handler, methodUrl, ticketNo, app);
    }

    private void initActivity() {
        TextView tv_back_create_time = (TextView) findViewById(R.id.tv_back_create_time);
        tv_back_create_time.setText("创建时间   " + Utils.timeStamp2Date("" + result.getCreate_time()));

        TextView tv_baxk_merchant_order = (TextView) findViewById(R.id.tv_baxk_merchant_order);
        tv_baxk_merchant_order.setText("小票编码   " + result.getMerchant_order());

        TextView tv_back_original_amount = (TextView) findViewById(R.id.tv_back_original_amount);
        // Shows paid_amount, the same limit that the watcher and btnClick compare against.
        tv_back_original_amount.setText("可退款金额  "+Utils.DecimalFormat2(result.getPaid_amount()));


        // value is shown as received, then parsed below into ratio = value / paid_amount; for
        // example, value "100" with a paid amount of 40 gives 2.5 points per unit refunded.
        TextView back_value_tv = (TextView) findViewById(R.id.back_value_tv);
        back_value_tv.setText("获取积分   " + result.getValue());
        // Nothing is left to refund on a fully refunded order, so no points go back.
        ratio = result.getPaid_amount() == 0 ? 0 : Float.parseFloat(result.getValue()) / result.getPaid_amount();

        //----计算积分-----
        tv_back_value = (TextView) findViewById(R.id.tv_back_value);
        et_amount = (EditText) findViewById(R.id.txt_amount);
        // Attached only here, once result holds an order, so typing before the scan reply arrives
        // computes no points.
        et_amount.addTextChangedListener(textWatcher);
    }

    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.back_integration_btn:
                //判断输入的金额是否为空或者超过可退款金额
                if (refund_amount == null || refund_amount.equals("")) {
                    Toast.makeText(this, "请输入正确的退款金额", Toast.LENGTH_LONG).show();
                } else {
                    // Any non-empty refund_amount has already parsed in the watcher. For example,
                    // with a paid amount of 50, "50" is sent and "50.01" is refused.
                    if (Float.parseFloat(refund_amount) <= result.getPaid_amount()) {
                        //发起退款请求
                        backIntegralRequest(refund_amount, "" + result.getOrder_id());
                    } else {
                        Toast.makeText(this, "请输入正确的退款金额", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    //退款请求
    private void backIntegralRequest(String amount, String orderid) {

        // The amount goes as the typed string and the order id as text; the reply goes to
        // myhandler.
        String methodUrl = app.getSettingsModel().service_Url
                + "/smartMall/appapi/merchantApp/account/backIntegral";
        app.getRequestBuilder().backIntegralRequest(0, myhandler, methodUrl, amount, orderid, app);
    }

    private void productMsgs(String msg) {
        // The dialog cannot be cancelled, and its button finishes the activity only after a
        // successful refund, so a failure leaves the screen open for another try.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.simpledialog_title))
                .setMessage(msg).setCancelable(false)
                .setPositiveButton(getString(R.string.btn_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (msg.equals("退回积分成功"))
                                    finish();
                            }
                        }).show();

    }
}

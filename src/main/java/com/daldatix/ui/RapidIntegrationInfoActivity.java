/*
 * Shows the result of a self-service points calculation. It reads the RapidIntegrationInfoModel
 * passed under the extra "RapidIntegration", fills in the amount, store, receipt code and points,
 * and draws the model's code string as a QR bitmap. The title-bar back button closes the screen.
 */
package com.daldatix.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cimen.daldatix.R;
import com.daldatix.model.RapidIntegrationInfoModel;
import com.daldatix.zxing.BitmapUtil;
import com.google.zxing.WriterException;

/**
 * 快速积分--信息二维码
 */
public class RapidIntegrationInfoActivity extends BaseActivity {



    private ImageView iv_qr_image;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rapid_integration_info);
        // The model is used without a null check, so this screen expects to be started with the
        // extra that RapidIntegrationActivity supplies.
        RapidIntegrationInfoModel model = (RapidIntegrationInfoModel) getIntent().getSerializableExtra("RapidIntegration");
        initActivity(model);
    }

    /**
     * 初始化View
     */
    private void initActivity(RapidIntegrationInfoModel model) {
        TextView textView = (TextView) this.findViewById(R.id.title_name);
        textView.setText("自助积分");
        RelativeLayout sureBtn = (RelativeLayout) findViewById(R.id.title_right_bt);
        sureBtn.setVisibility(View.INVISIBLE);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.title_left_bt);
        // Unlike the entry screen, this one shows its back button, and btnClick handles it.
        back.setVisibility(View.VISIBLE);
        iv_qr_image = (ImageView) findViewById(R.id.iv_qr_image);
        TextView tv_amount = (TextView) findViewById(R.id.tv_amount);//金额
        tv_amount.setText("¥" + model.getAmount());
        TextView tv_store_name = (TextView) findViewById(R.id.tv_store_name);//门店
        tv_store_name.setText("商户：" + model.getStoreName());
        TextView tv_ticket_no = (TextView) findViewById(R.id.tv_ticket_no);//小票编码
        tv_ticket_no.setText("小票编码：" + model.getTicketNo());
        TextView tv_integral = (TextView) findViewById(R.id.tv_integral);//积分
        tv_integral.setText(model.getIntegral());
        // create2QR draws into iv_qr_image, which is assigned above, so this call has to come
        // after that lookup.
        create2QR(model.getQcode());

    }

    //显示二维码方法
    public void create2QR(String code) {
        //QR二维码
        Bitmap bitmap1;
        try {
            // If encoding throws WriterException, the stack trace is printed and the image stays
            // empty. A null bitmap leaves the image empty too.
            bitmap1 = BitmapUtil.createQRCode(code);

            if (bitmap1 != null) {
                iv_qr_image.setImageBitmap(bitmap1);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    /**
     * 按钮点击事件
     */
    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_bt:
                // RapidIntegrationActivity starts this screen without finishing itself, so finish
                // returns the user to the entry form.
                finish();
                break;
            default:
                break;
        }

    }


}

/*
 * Filter form that returns a start date, an end date and a mobile number to its caller. Tapping
 * either date field opens a DatePickerDialog set to today, and the chosen date is written into
 * that field. Confirm puts the three shown texts into the result intent with RESULT_OK and closes
 * the screen. The title-bar right button closes it with RESULT_CANCELED.
 */
package com.daldatix.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.cimen.daldatix.R;

import java.util.Calendar;

/**
 * 筛选
 */
public class ScreenActivity extends BaseActivity {
    private TextView start_time, end_time;
    private EditText mobile_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before setContentView, as the window feature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sccreen);
        start_time = (TextView) findViewById(R.id.start_time);//开始时间
        end_time = (TextView) findViewById(R.id.end_time);//结束时间
        mobile_txt = (EditText) findViewById(R.id.mobile_txt);//手机号
    }

    public void btnClick(View v) {
        switch (v.getId()) {
            // The confirm id comes from the com.xym.softupdate.R class, while the other cases use
            // this app's R.
            case com.xym.softupdate.R.id.screen:
                // The texts are sent exactly as displayed, without parsing. An untouched mobile
                // field sends an empty string.
                String st = start_time.getText().toString();
                String e = end_time.getText().toString();
                String m = mobile_txt.getText().toString();
                Intent intent = new Intent();
                // These keys match the ones RecordIntegrationActivity reads in onActivityResult.
                intent.putExtra("start_time", st);
                intent.putExtra("end_time", e);
                intent.putExtra("mobile", m);
                this.setResult(RESULT_OK, intent);
                this.finish();
                break;
            case R.id.title_right_btn:
                // The caller's onActivityResult acts only on RESULT_OK, so cancelling leaves its
                // current filter in place.
                this.setResult(RESULT_CANCELED);
                this.finish();
                break;
            case R.id.start_time:
                // A new Calendar is made on every tap, so the picker always opens on the current
                // date, not on the last date chosen.
                Calendar s = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker's monthOfYear is zero-based, like Calendar's month, so it is
                        // passed through as is. Picking March, for example, gives 2.
                        s.set(year, monthOfYear, dayOfMonth);
                        start_time.setText(DateFormat.format("yyy-MM-dd", s));
                    }
                }, s.get(Calendar.YEAR), s.get(Calendar.MONTH), s.get(Calendar.DAY_OF_MONTH));
                dialog.show();

                break;
            case R.id.end_time:
                // The end picker works like the start picker; neither one reads the other's value.
                Calendar ed = Calendar.getInstance();
                DatePickerDialog edialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        ed.set(year, monthOfYear, dayOfMonth);
                        end_time.setText(DateFormat.format("yyy-MM-dd", ed));
                    }
                }, ed.get(Calendar.YEAR), ed.get(Calendar.MONTH), ed.get(Calendar.DAY_OF_MONTH));
                edialog.show();
                break;
            default:
                break;
        }
    }
}

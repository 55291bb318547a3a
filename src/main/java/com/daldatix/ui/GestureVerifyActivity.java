/*
 * Checks a drawn gesture against the one Utils stored for the current user's mobile. A match opens
 * MainTabActivity and closes this page; any other drawing is marked wrong and can be retried
 * without limit.
 */
package com.daldatix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cimen.daldatix.R;
import com.daldatix.UIApplication;
import com.daldatix.utils.Resources;
import com.daldatix.utils.Utils;
import com.daldatix.view.GestureLockView;

/**
 * 验证手势密码：与保存的一致则进入主页面
 */
public class GestureVerifyActivity extends BaseActivity {
    private UIApplication app;
    private TextView tv_gesture_tip;
    private GestureLockView gesture_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture);
        app = (UIApplication) getApplication();
        tv_gesture_tip = (TextView) findViewById(R.id.tv_gesture_tip);
        tv_gesture_tip.setText("请绘制手势密码");
        gesture_view = (GestureLockView) findViewById(R.id.gesture_view);
        gesture_view.setOnGestureListener(new GestureLockView.OnGestureListener() {
            @Override
            public void onGestureDrawn(String gesture) {
                // With no stored gesture, checkGesture returns "", which never matches because
                // GestureLockView only reports drawings with at least one point.
                if (gesture.equals(Utils.checkGesture(GestureVerifyActivity.this, app.getUserModel().mobile))) {
                    startActivity(new Intent(GestureVerifyActivity.this, MainTabActivity.class));
                    finish();
                } else {
                    // The wrong points stay red until the next touch, whose ACTION_DOWN clears the
                    // grid.
                    gesture_view.showSelectedPoints(Resources.POINT_STATE_WRONG);
                    tv_gesture_tip.setText("手势密码错误，请重新绘制");
                }
            }
        });
    }
}

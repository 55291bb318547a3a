/*
 * Asks the user to draw a gesture twice. The first drawing is remembered in firstGesture, and a
 * matching second one is stored under the current user's mobile before MainTabActivity opens and
 * this page closes. A mismatch discards the first drawing, so the user starts again with two fresh
 * drawings.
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
 * 设置手势密码：绘制两次一致后保存，进入主页面
 */
public class GestureEditActivity extends BaseActivity {
    private UIApplication app;
    private TextView tv_gesture_tip;
    private GestureLockView gesture_view;
    private String firstGesture;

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
                if (firstGesture == null) {
                    firstGesture = gesture;
                    // Empties the grid so the second drawing starts with no points selected.
                    gesture_view.clear();
                    tv_gesture_tip.setText("请再次绘制手势密码");
                } else if (firstGesture.equals(gesture)) {
                    Utils.saveGesture(GestureEditActivity.this, app.getUserModel().mobile, gesture);
                    startActivity(new Intent(GestureEditActivity.this, MainTabActivity.class));
                    finish();
                } else {
                    // Resetting to null makes the next drawing count as a new first one; the view
                    // keeps the wrong points red until the next touch clears it.
                    firstGesture = null;
                    gesture_view.showSelectedPoints(Resources.POINT_STATE_WRONG);
                    tv_gesture_tip.setText("与上次绘制不一致，请重新绘制");
                }
            }
        });
    }
}

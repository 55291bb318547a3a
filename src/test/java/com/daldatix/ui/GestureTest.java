/*
 * Tests the gesture password flow by drawing patterns on the gesture view with synthetic touches
 * and then reading back the tip text, the pixel colour of the first grid point and the pattern
 * that Utils.checkGesture reports as stored. The @Before method marks a clerk as logged in, so the
 * edit and verify activities run as they would for a signed-in user.
 */
package com.daldatix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cimen.daldatix.R;
import com.daldatix.AppTestBase;
import com.daldatix.utils.Utils;
import com.daldatix.view.GestureLockView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes view.draw produce real pixels, which firstPointColor needs in order
 * to read a colour from the bitmap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureTest extends AppTestBase {

    @Before
    public void loggedIn() {
        app.getUserModel().mobile = ONE_STORE_CLERK;
        app.getUserModel().loginStatus = true;
    }

    /** Draws a pattern of grid points (0-8, row by row) with the finger. */
    private void draw(Activity activity, int... points) {
        GestureLockView view = (GestureLockView) activity.findViewById(R.id.gesture_view);
        // The grid is sized on the shorter side, so each cell is a square and the 3x3 grid starts
        // at the top-left corner.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // Column and row come from the point index. For point 5, x = cell * 2.5 and y = cell *
            // 1.5, which is the centre of the right-hand cell in the middle row.
            float x = cell * (points[i] % 3 + 0.5f);
            float y = cell * (points[i] / 3 + 0.5f);
            // The first point is a down event and each later point is a move, so the points form
            // one continuous stroke.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up event ends the stroke. Its coordinates are not used to place a grid point here.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The colour drawn at the centre of the first grid point. */
    private int firstPointColor(Activity activity) {
        GestureLockView view = (GestureLockView) activity.findViewById(R.id.gesture_view);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        // Point 0's centre is at (cell/2, cell/2). The pixel there shows the colour the view drew
        // that point in.
        return bitmap.getPixel((int) (cell / 2), (int) (cell / 2));
    }

    private String tip(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_gesture_tip)).getText().toString();
    }

    @Test
    public void setupRefusesMismatchThenStoresPatternThatCheckAccepts() {
        GestureEditActivity edit = Robolectric.buildActivity(GestureEditActivity.class).setup().get();
        draw(edit, 0, 1, 2, 5);
        draw(edit, 0, 3, 6, 7);
        assertEquals("与上次绘制不一致，请重新绘制", tip(edit));
        assertEquals(Color.RED, firstPointColor(edit));
        // An empty result means the mismatched second drawing stored nothing.
        assertEquals("", Utils.checkGesture(app, ONE_STORE_CLERK));

        draw(edit, 0, 1, 2, 5);
        draw(edit, 0, 1, 2, 5);
        // The stored value is the drawn point indices joined in order, so 0,1,2,5 gives "0125".
        assertEquals("0125", Utils.checkGesture(app, ONE_STORE_CLERK));
        assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());

        GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class).setup().get();
        draw(verify, 0, 3, 6, 7);
        assertEquals("手势密码错误，请重新绘制", tip(verify));
        assertEquals(Color.RED, firstPointColor(verify));
        // A wrong pattern on the verify screen starts no activity.
        assertNull(nextStarted());
        draw(verify, 0, 1, 2, 5);
        assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}

/*
 * Each dot joins the string at most once per drawing, because only dots still in the normal state
 * can be taken. A touch down clears the last drawing. After the lift, the string and the dot
 * states stay as they are until clear, showSelectedPoints or the next touch, which lets a page
 * mark a finished drawing wrong in red.
 */
package com.daldatix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cimen.daldatix.R;
import com.daldatix.utils.Resources;

/**
 * 3x3 手势密码九宫格。手指划过的点依次连成密码（点的序号 0-8 组成的字符串），抬起时回调。
 */
public class GestureLockView extends View {

    public interface OnGestureListener {
        void onGestureDrawn(String gesture);
    }

    /**
     * One state per dot, indexed row by row: index i sits in column i % 3 and row i / 3.
     */
    private final int[] pointStates = new int[9];
    private final StringBuilder gesture = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnGestureListener listener;

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
    }

    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    /**
     * 已连的点显示为选中或错误状态
     */
    public void showSelectedPoints(int state) {
        for (int i = 0; i < gesture.length(); i++) {
            pointStates[gesture.charAt(i) - '0'] = state;
        }
        invalidate();
    }

    public void clear() {
        gesture.setLength(0);
        java.util.Arrays.fill(pointStates, Resources.POINT_STATE_NORMAL);
        invalidate();
    }

    private float cellSize() {
        // Cells use the shorter side, measured from the top-left corner. A 300 by 500 view gets
        // cells of 100, and dot 5, in column 2 and row 1, is centered at (250, 150).
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        return cellSize() * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        return cellSize() * (index / 3 + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clear();
                // 按下也算划过该点
            case MotionEvent.ACTION_MOVE:
                float radius = cellSize() / 3;
                for (int i = 0; i < 9; i++) {
                    // A dot is taken when the touch comes within a third of a cell of its center,
                    // about 33 pixels when cells are 100.
                    if (pointStates[i] == Resources.POINT_STATE_NORMAL
                            && Math.hypot(event.getX() - centerX(i), event.getY() - centerY(i)) < radius) {
                        pointStates[i] = Resources.POINT_STATE_SELECTED;
                        gesture.append(i);
                        invalidate();
                    }
                }
                // Returning true for the down event keeps the following moves and the lift coming
                // to this view.
                return true;
            case MotionEvent.ACTION_UP:
                if (gesture.length() > 0 && listener != null) {
                    listener.onGestureDrawn(gesture.toString());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 1; i < gesture.length(); i++) {
            int from = gesture.charAt(i - 1) - '0';
            int to = gesture.charAt(i) - '0';
            // A segment takes the color of the dot it leads to; lines are drawn before the dots,
            // so the dots cover their ends.
            paint.setColor(colorOf(pointStates[to]));
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
        }
        for (int i = 0; i < 9; i++) {
            paint.setColor(colorOf(pointStates[i]));
            canvas.drawCircle(centerX(i), centerY(i), cellSize() / 6, paint);
        }
    }

    private int colorOf(int state) {
        switch (state) {
            case Resources.POINT_STATE_SELECTED:
                return getResources().getColor(R.color.pink);
            case Resources.POINT_STATE_WRONG:
                return Color.RED;
            default:
                return Color.LTGRAY;
        }
    }
}

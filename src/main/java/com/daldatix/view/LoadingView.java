/*
 * Shows one shared loading dialog whose look depends on a type code from Resources. startLoading
 * builds the dialog on first use and shows it, setMessage changes its text, and stopLoading or a
 * user cancel dismisses it and clears the shared reference so the next startLoading builds a fresh
 * one. The dialog, context and current type live in static fields, so all callers share one
 * instance.
 */
package com.daldatix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cimen.daldatix.R;
import com.daldatix.utils.Resources;

/**
 * 加载进度条处理
 *
 */
public class LoadingView extends Dialog {
    private static Context mContext;
    private static LoadingView mLoadingView = null;
    /**
     * Set at creation and read later by the cancel listener and the focus callback.
     */
    private static int mCurLoadingType;

    public LoadingView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * @param context     ：上下文
     * @param theme       ：主题
     */
    public LoadingView(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * @param context     ：上下文
     * @param loadingType ：进度条类型
     * @return 对话框
     */
    private static LoadingView createLoadingView(Context context, int loadingType) {
        mCurLoadingType = loadingType;
        // 根据传入的参数加载不同的进度条
        switch (mCurLoadingType) {
            case Resources.LOADING4:
                mLoadingView = new LoadingView(context, R.style.Loading1Style);
                mLoadingView.setContentView(R.layout.loading);
                break;
        }

        // The context must be an Activity, or this cast throws ClassCastException.
        mLoadingView.setOwnerActivity((Activity) context);
        // The back key cancels the dialog, but touches outside it do not.
        mLoadingView.setCancelable(true);
        mLoadingView.setCanceledOnTouchOutside(false);
        mLoadingView.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // 根据传入的参数加载不同的进度条
                switch (mCurLoadingType) {
                    // Every type takes this path: dismiss if still showing, then drop the shared
                    // reference.
                    default:
                        if (mLoadingView.isShowing()) {
                            mLoadingView.dismiss();
                        }
                        mLoadingView = null;
                        break;
                }
            }

        });
        return mLoadingView;
    }

    /**
     * The frame animation starts here, once the window has focus, rather than at creation; it
     * needs the ImageView's background to be an AnimationDrawable.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 根据传入的参数加载不同的进度条
        switch (mCurLoadingType) {
            case Resources.LOADING4:
                if (mLoadingView != null) {
                    // 获取ImageView上的动画背景
                    ImageView loadingImage = (ImageView) mLoadingView.findViewById(R.id.iv_loading4_gif);
                    AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
                    // 开始动画
                    loadingAnimation.start();
                }

                break;
        }
    }

    /**
     * @param strMessage ：指定进度条上显示的文字
     * @return 对话框
     */
    public static LoadingView setMessage(String strMessage) {
        // Needs startLoading to have run first; if the layout has no such text view, the call does
        // nothing.
        TextView tvMsg = (TextView) mLoadingView.findViewById(R.id.tv_loading_msg);
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
        return mLoadingView;
    }

    /**
     * @param context     ：上下文
     * @param loadingType ：进度条类型
     */
    public static void startLoading(Context context, int loadingType) {

        // A live dialog is reused, so a different loadingType or context is ignored until
        // stopLoading runs.
        if (mLoadingView == null) {
            mLoadingView = createLoadingView(context, loadingType);
        }
        mLoadingView.show();
    }

    /**
     * 停止进度条显示
     */
    public static void stopLoading() {
        if (mLoadingView != null) {
            if (mLoadingView.isShowing()) {
                mLoadingView.dismiss();
            }
            mLoadingView = null;
        }
    }

}

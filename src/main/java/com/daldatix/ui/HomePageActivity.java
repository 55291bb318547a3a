/*
 * Runs the merchant home screen: it checks for a newer app version, loads the stores the logged-in
 * clerk is linked to, and shows the chosen store's image and name. onCreate hides both title-bar
 * buttons and sends the version request to myHandler. Whatever that reply is, myHandler then sends
 * the store-list request to handler, so the two requests run one after the other. handler keeps
 * the list in storeList and either takes the only store, reuses the store saved in the user model,
 * or opens the picker, where initActivity records the choice. The buttons broadcast a "beelade"
 * intent naming a target screen or go back to login, and a newly delivered intent sends a register
 * request handled by myhandler.
 */
package com.daldatix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cimen.daldatix.R;
import com.daldatix.UIApplication;
import com.daldatix.adapter.HomeDialogAdapter;
import com.daldatix.http.HttpEngine;
import com.daldatix.http.HttpMsg;
import com.daldatix.model.ClerkRelatedStoreListModel;
import com.daldatix.utils.Utils;
import com.xym.softupdate.SoftUpdateManager;
import com.xym.softupdate.model.SoftUpdateItem;

import java.util.List;

public class HomePageActivity extends BaseActivity {

    private UIApplication app;
    private Intent intent;
    private ImageView img_home;
    private TextView tv_shop_name;
    /**
     * Stays null until the first store-list reply is parsed, and each later reply replaces it; the
     * switch button opens the picker only while it holds at least one store.
     */
    private List<ClerkRelatedStoreListModel> storeList;
    /**
     * Index of the store last picked in the dialog, handed to HomeDialogAdapter together with
     * storeList; it is 0 until a pick is made.
     */
    private int storePosition;

    /**
     * 覆写创建活动时调用的方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        app = (UIApplication) getApplication();
        TextView title = (TextView) findViewById(R.id.title_name);
        title.setText("商户中心");

        RelativeLayout SureBtn = (RelativeLayout) findViewById(R.id.title_right_bt);
        // INVISIBLE hides both title buttons but keeps their space, so the title text stays where
        // the layout puts it.
        SureBtn.setVisibility(View.INVISIBLE);
        RelativeLayout Back = (RelativeLayout) findViewById(R.id.title_left_bt);
        Back.setVisibility(View.INVISIBLE);
        img_home = (ImageView) findViewById(R.id.img_home);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        // Only the version check is started here; the store list is requested from myHandler once
        // this reply arrives.
        appAndroidUpdate();
    }

    // app版本更新
    private void appAndroidUpdate() {
        String methodUrl = app.getSettingsModel().service_Url
                + "/smartMall/appapi/version/loadUpToDateVersion";
        // Sends the installed version read by Utils.getVersion, and the reply comes back on
        // myHandler.
        app.getRequestBuilder().sendAndroidUpdateRequest(0, myHandler,
                methodUrl, Utils.getVersion(HomePageActivity.this), app);
    }

    private void sendClerkRelatedStoreListRequest() {
        String methodUrl = app.getSettingsModel().service_Url
                + "/smartMall/appapi/merchantApp/merchant/store/clerkRelatedStoreList";
        // The reply goes to handler, which decides whether to show one store, reuse the saved one
        // or ask the user to pick.
        app.getRequestBuilder().sendClerkRelatedStoreListRequest(0, handler,
                methodUrl, app);
    }


    private void showdailog() {
        // Inflated with a null parent so the view is not attached to anything; the dialog takes it
        // through setView below.
        View view = LayoutInflater.from(this).inflate(
                R.layout.home_dialog_layout, null);// 获取布局文件
        ListView listview = (ListView) view.findViewById(R.id.list_v);
        // Alpha 250 of 255 gives an almost opaque light background behind the rows.
        listview.setBackgroundColor(Color.argb(250, 250, 250, 250)); // listview背景色
        HomeDialogAdapter adapter = new HomeDialogAdapter(HomePageActivity.this,
                R.layout.home_dialog, storePosition, storeList);
        listview.setAdapter(adapter);

        // Declared final so the item click listener below can dismiss this same dialog.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        TextView tv = new TextView(this);
        tv.setText("请选择要切换的店铺");
        tv.setTextSize(22);
        tv.setGravity(Gravity.CENTER);
        tv.setHeight(200);
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setBackgroundResource(R.color.pink);
        dialog.setCustomTitle(tv);

        // Back closes the picker, but setCanceledOnTouchOutside(false) keeps a tap outside from
        // closing it.
        dialog.setCancelable(true);
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);

        // 点击事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ClerkRelatedStoreListModel obj = (ClerkRelatedStoreListModel) parent
                        .getItemAtPosition(position);
                // Saved before initActivity so that the next time the picker opens, the adapter
                // receives this index.
                storePosition = position;
                initActivity(obj);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the store image, falling back to bg_pic_logo if loading fails, then copies the image
     * URL, name and id into the user model and saves both the user and the settings, so handler
     * can reuse this store on a later load without asking. The numeric store id becomes a string
     * by joining it with "".
     */
    private void initActivity(ClerkRelatedStoreListModel obj) {
        Glide.with(HomePageActivity.this).load(obj.getImg_url()).error(R.drawable.bg_pic_logo).into(img_home);
        tv_shop_name.setText(obj.getStore_name());
        app.getUserModel().shop_img = obj.getImg_url();
        app.getUserModel().shop_name = obj.getStore_name();
        app.getUserModel().shop_id = obj.getStore_id() + "";
        app.getUserService().saveUser();
        app.getSettingsService().saveSettings();

    }

    // 按钮点击事件
    public void btnClick(View v) {
        // Each case matches the id of the tapped view; an id not listed here does nothing.
        switch (v.getId()) {
            case R.id.tv_switchover: // 切换商户中心
                // Before a non-empty store list has arrived, a tap on the switch button does
                // nothing.
                if (storeList != null && storeList.size() > 0) {
                    showdailog();
                }
                break;
            case R.id.rapid_integration: // 快速积分
                // The three integration buttons send the same "beelade" action and differ only in
                // the "goto" extra, which names the target screen.
                intent = new Intent("beelade");
                intent.putExtra("goto", "RapidIntegrationActivity");
                sendBroadcast(intent);
                break;
            case R.id.back_integration: // 积分退回
                intent = new Intent("beelade");
                intent.putExtra("goto", "BackIntegrationActivity");
                sendBroadcast(intent);
                break;
            case R.id.record_integration: // 个人积分流水
                intent = new Intent("beelade");
                intent.putExtra("goto", "RecordIntegrationActivity");
                sendBroadcast(intent);
                break;
            case R.id.logout:// 退出
                // Logout starts LoginActivity and closes this screen; the saved user and store
                // data are left as they are.
                Intent inent = new Intent(HomePageActivity.this,
                        LoginActivity.class);
                startActivity(inent);
                finish();
                break;
        }
    }

    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The store-list request after this block runs for every reply, success or error, so
            // stores are still loaded when the version check fails.
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                // A non-blank parse result is used as the download file URL for SoftUpdateManager;
                // a blank one skips the update.
                String version = app.getParseResponce()
                        .parseappAndroidUpdateResponce(
                                msg.getData().getByteArray("resp"));
                if (Utils.notBlank(version)) {
                    SoftUpdateItem suitem = new SoftUpdateItem();
                    suitem.setFileURL(version);
                    suitem.setForce("1");
                    SoftUpdateManager suManager = new SoftUpdateManager(
                            HomePageActivity.this, suitem, "",
                            receiveMsgHandler);
                    // The outcome of the update check is reported to receiveMsgHandler.
                    suManager.checkUpdate();
                } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {// 网络不给力
                }
            }
            // 查询所有商铺
            sendClerkRelatedStoreListRequest();
        }
    };

    // 版本更新结果处理
    private Handler receiveMsgHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Whatever result code SoftUpdateManager reports, the finish() below closes this
            // screen.
            if (msg.what == -1) {
            } else if (msg.what == -2) {
            }
            finish();
        }
    };


    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {// 请求成功
                // The parser fills HttpMsg as well, so in the empty-list branch HttpMsg.result and
                // result_code describe this same reply.
                storeList = app.getParseResponce()
                        .clerkRelatedStoreListModelResponce2(
                                msg.getData().getByteArray("resp"));
                if (storeList != null && storeList.size() > 0) {
                    // With exactly one store there is nothing to choose: it is shown and saved at
                    // once.
                    if (storeList.size() == 1) {
                        initActivity(storeList.get(0));
                    } else {
                        // With several stores and no saved shop_id the user must pick one;
                        // otherwise the image and name saved by an earlier initActivity are shown.
                        if (app.getUserModel().shop_id == null || app.getUserModel().shop_id.equals("")) {
                            showdailog();
                        } else {
                            Glide.with(HomePageActivity.this).load(app.getUserModel().shop_img).error(R.drawable.bg_pic_logo).into(img_home);
                            tv_shop_name.setText(app.getUserModel().shop_name);
                        }
                    }
                } else {
                    // For a null or empty list, a failed result with code "999" sends the user
                    // back to login; any other case shows a dialog whose OK button closes this
                    // screen.
                    if (!HttpMsg.result && HttpMsg.result_code.equals("999")) {
                        Intent inent = new Intent(HomePageActivity.this,
                                LoginActivity.class);
                        startActivity(inent);
                        finish();
                    } else {
                        productMsgs("您未关联店铺");
                    }
                }
            }
            // 请求有错误
            else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                // On a network error storeList keeps its previous value, so an earlier list still
                // drives the switch button.
                Toast.makeText(HomePageActivity.this,
                        R.string.msg_communication_failed, Toast.LENGTH_LONG)
                        .show();
            }
        }
    };


    /**
     * The dialog cannot be cancelled, so the screen closes only when the user confirms it.
     */
    private void productMsgs(String msg) {
        new AlertDialog.Builder(HomePageActivity.this)
                .setTitle(getString(R.string.simpledialog_title))
                .setMessage(msg).setCancelable(false)
                .setPositiveButton(getString(R.string.btn_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        }).show();
    }


    /**
     * 获取服务密钥
     */
    private Handler myhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {// 请求成功
                // The register reply is parsed for its side effects; only a failed result with
                // code "999" leads anywhere, back to the login screen.
                app.getParseResponce().RegisterResponce(
                        msg.getData().getByteArray("resp"));
                if (!HttpMsg.result && HttpMsg.result_code.equals("999")) {
                    Intent inent = new Intent(HomePageActivity.this,
                            LoginActivity.class);
                    startActivity(inent);
                    finish();
                }
            }
            // 请求有错误
            else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                Toast.makeText(HomePageActivity.this,
                        getString(R.string.msg_communication_failed),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each intent delivered to this already-running screen sends a new register request,
        // answered on myhandler.
        sendGettokenRequest();
    }

    private void sendGettokenRequest() {
        // The device's Android ID is sent as the client code.
        String client_code = Utils.getAndroidId(this);
        String methodUrl = app.getSettingsModel().service_Url
                + "/appapi/authorize/register?app_code=YOUR_APP_CODE";
        app.getRequestBuilder().sendRegisterRequest(0, myhandler, methodUrl,
                client_code);
    }

}

/*
 * Paged list of points records with pull-to-refresh, load-more, three category buttons and a
 * filter screen. onCreate first sends a token registration request, and that handler, on reply or
 * error, asks for the first page. myHandler appends each page to recordList, advances offset, and
 * sets downloadMoreFlag from HttpMsg.totalPage. refreshFlag picks the follow-up: when it is set,
 * refreshActivity ends the pull and clears the flag; when it is clear, initActivity updates the
 * empty view and installs the listeners. The filter fields are reused by every later request until
 * a button or a filter result replaces them.
 */
package com.daldatix.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cimen.daldatix.R;
import com.daldatix.UIApplication;
import com.daldatix.adapter.RecordIntegralAdapter;
import com.daldatix.http.HttpEngine;
import com.daldatix.http.HttpMsg;
import com.daldatix.model.BackIntegrtionListModel;
import com.daldatix.utils.Resources;
import com.daldatix.utils.Utils;
import com.daldatix.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分记录
 */
public class RecordIntegrationActivity extends BaseActivity {
    private LinearLayout no;
    private UIApplication app;
    private PullToRefreshListView lv_presentation;
    private List<BackIntegrtionListModel> recordList;
    private RecordIntegralAdapter adapter;
    /**
     * offset is the 1-based number of the next page to request. It is reset to 1 for each fresh
     * query and incremented only after a non-empty page arrives.
     */
    private int offset = 1;
    /**
     * Page size sent with every list request.
     */
    private int maxResults = 10;
    /**
     * downloadMoreFlag is true only while the server reports more pages than have been loaded, and
     * the load-more listener checks it.
     */
    private boolean downloadMoreFlag = false;
    /**
     * refreshFlag is set by refresh, load-more and the category buttons, and cleared by
     * refreshActivity once their reply has been handled.
     */
    private boolean refreshFlag = false;
    private String mapping_type = "";//全部
    private String startTime = "";//开始时间
    private String endTime = "";//结束时间
    private String mobile = "";//手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recor_integration);
        app = (UIApplication) getApplication();
        TextView textView = (TextView) this.findViewById(R.id.title_name);
        textView.setText("积分记录");
        RelativeLayout sureBtn = (RelativeLayout) findViewById(R.id.title_right_bt);
        sureBtn.setVisibility(View.INVISIBLE);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.title_left_bt);
        back.setVisibility(View.INVISIBLE);

        no = (LinearLayout) findViewById(R.id.no_data);
        no.setVisibility(View.GONE);
        lv_presentation = (PullToRefreshListView) findViewById(R.id.activity_list);
        recordList = new ArrayList<BackIntegrtionListModel>();
        adapter = new RecordIntegralAdapter(RecordIntegrationActivity.this, R.layout.item_myintegral_listview, recordList);
        // Attached from the start, so rows that a refresh brings after an empty first page show.
        lv_presentation.getRefreshableView().setAdapter(adapter);
        // The list request is not sent here; it waits until the token request has answered.
        sendGettokenRequest();
    }

    /**
     * 获取token
     */
    private void sendGettokenRequest() {
        String client_code = Utils.getAndroidId(this);
        String methodUrl = app.getSettingsModel().service_Url + "/appapi/authorize/register?app_code=YOUR_APP_CODE";
        app.getRequestBuilder().sendRegisterRequest(0, handler, methodUrl, client_code);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                // The parsed result is not checked. Success and communication failure both fall
                // through to the list request below.
                app.getParseResponce().RegisterResponce(msg.getData().getByteArray("resp"));
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                Toast.makeText(RecordIntegrationActivity.this, getString(R.string.msg_communication_failed), Toast.LENGTH_SHORT).show();
            }
            // On the first load this asks for page 1 with 10 rows and empty filters.
            sendPromotionListRequest(offset, maxResults, mapping_type, startTime, endTime, mobile);//获取积分记录列表
        }
    };

    // 积分记录列表接口
    private void sendPromotionListRequest(int pageno, int pagtsize, String mapping_type, String startTime, String endTime, String mobile) {
        // A loading indicator starts for each request, and myHandler stops it on every reply.
        LoadingView.startLoading(this, Resources.LOADING4);
        String methodUrl = app.getSettingsModel().service_Url + "/smartMall/appapi/merchantApp/account/integralList";
        app.getRequestBuilder().sendIntegralListRequest(0, myHandler, methodUrl,
                pageno, pagtsize, mapping_type, startTime, endTime, mobile, app);
    }

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The indicator is stopped before any branching, so it clears on success, failure and
            // error alike.
            LoadingView.stopLoading();
            List<BackIntegrtionListModel> pageList;
            if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
                pageList = app.getParseResponce().PromotionListResponce(msg.getData().getByteArray("resp"));
                if (HttpMsg.result) {
                    if (pageList != null && pageList.size() > 0) {
                        //判断是否已经显示完所有的
                        if (offset >= HttpMsg.totalPage) {
                            downloadMoreFlag = false;
                        } else {
                            downloadMoreFlag = true;
                        }
                        recordList.addAll(pageList);
                        offset++;
                    } else {
                        // An empty page during a refresh empties the list and resets offset to 1.
                        // Outside a refresh, an empty page leaves the list, offset and
                        // downloadMoreFlag unchanged.
                        if (refreshFlag) {
                            recordList.clear();
                            offset = 1;
                        }
                    }

                } else {
                    // When HttpMsg.result is false, only code "999" has an effect: it opens
                    // LoginActivity and closes this screen. Other codes show nothing.
                    if (HttpMsg.result_code.equals("999")) {
                        Intent inent = new Intent(RecordIntegrationActivity.this, LoginActivity.class);
                        startActivity(inent);
                        finish();
                    }
                }
            } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
                Toast.makeText(RecordIntegrationActivity.this, R.string.msg_communication_failed,
                        Toast.LENGTH_LONG).show();
            }
            // The adapter hears of every reply. When true, refreshActivity ends a pull. When false,
            // initActivity runs, which attaches the adapter and installs the listeners again.
            adapter.notifyDataSetChanged();
            if (refreshFlag) {
                refreshActivity();
            } else {
                initActivity();
            }

        }
    };

    /**
     * 初始化View
     */
    private void initActivity() {
        // The adapter wraps recordList itself, so later addAll or clear calls show once
        // notifyDataSetChanged runs.
        if (recordList != null && recordList.size() > 0) {
            // Rows exist, so the no-data view is hidden and the list view is registered for a
            // context menu.
            no.setVisibility(View.GONE);
            ListView actualListView = lv_presentation.getRefreshableView();
            // Register the context menu for actual list view
            registerForContextMenu(actualListView);
            actualListView.setAdapter(adapter);

        } else {
            // With no rows the no-data view is shown, but the listeners below are still installed
            // so that a pull can fetch data later.
            no.setVisibility(View.VISIBLE);
        }
       /* 上拉滑动*/
        lv_presentation.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Load-more sets refreshFlag so the reply goes through refreshActivity, which
                // appends via the adapter instead of rebuilding. While refreshFlag is still set, a
                // request is pending and the same page is not asked for again.
                if (downloadMoreFlag && !refreshFlag) {
                    // The current offset is the page after the last one loaded, so this request
                    // fetches the next page and adds it to the end of the list.
                    refreshFlag = true;
                    sendPromotionListRequest(offset, maxResults, mapping_type, startTime, endTime, mobile);
                }
            }
        });
        /*刷新初始化*/
        lv_presentation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                new GetDataTask().execute();
                // The list is emptied and offset reset before the request, so the reply refills it
                // from page 1. refreshFlag routes that reply to refreshActivity, which ends the
                // pull.
                recordList.clear();
                refreshFlag = true;
                offset = 1;
                sendPromotionListRequest(offset, maxResults, mapping_type, startTime, endTime, mobile);
            }
        });

        lv_presentation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

    }

    /**
     * 刷新
     */
    private void refreshActivity() {
        // onRefreshComplete ends the pull-to-refresh state. This method also runs after load-more
        // and category replies, when no pull is active.
        lv_presentation.onRefreshComplete();
        if (recordList != null && recordList.size() > 0) {
            no.setVisibility(View.GONE);
        } else {
            no.setVisibility(View.VISIBLE);
        }
        // Clearing the flag lets the load-more listener send its next request.
        refreshFlag = false;
    }

    /**
     * 按钮点击事件
     */
    public void btnClick(View v) {
        switch (v.getId()) {
            // The three tab buttons clear the stored dates and mobile, so this request and later
            // pull-to-refresh and load-more requests all go without the last filter.
            case R.id.btn_in_progress://全部
                offset = 1;
                mapping_type = "";
                startTime = endTime = mobile = "";
                recordList.clear();
                refreshFlag = true;
                sendPromotionListRequest(offset, maxResults, mapping_type, "", "", "");
                break;
            // The mapping_type strings are sent to the server unchanged.
            case R.id.btn_not_at_the://未到账
                offset = 1;
                mapping_type = "1001,1201";
                startTime = endTime = mobile = "";
                recordList.clear();
                refreshFlag = true;
                sendPromotionListRequest(offset, maxResults, mapping_type, "", "", "");
                break;
            case R.id.btn_has_ended://已结束
                offset = 1;
                mapping_type = "2101";
                startTime = endTime = mobile = "";
                recordList.clear();
                refreshFlag = true;
                sendPromotionListRequest(offset, maxResults, mapping_type, "", "", "");
                break;
            case R.id.btn_screen://筛选
                Intent intent = new Intent(this, ScreenActivity.class);
                // onActivityResult checks this request code to recognise the filter result.
                startActivityForResult(intent, Resources.SCREEN_ACTIVITY);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Resources.SCREEN_ACTIVITY && resultCode == RESULT_OK) { // 筛选页面返回，通过resultCode == RESULT_OK 判断结果是否正确。
            // ScreenActivity returns RESULT_OK only with an intent holding the three strings, so
            // data and its extras are present here. On cancel it returns RESULT_CANCELED and this
            // block is skipped.
            Bundle bundle = data.getExtras(); // data为Intent对象
            startTime = bundle.getString("start_time");
            endTime = bundle.getString("end_time");
            mobile = bundle.getString("mobile");
            offset = 1;
            // A filter result always resets the category to all.
            mapping_type = "";
            recordList.clear();
            // With refreshFlag false, the reply goes through initActivity, which updates the
            // no-data view and installs the listeners again.
            refreshFlag = false;
            sendPromotionListRequest(offset, maxResults, mapping_type, startTime, endTime, mobile);
        }
    }

    private Handler thandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * doInBackground sleeps for two seconds and returns null. The class defines no onPostExecute,
     * so the task changes no state; refreshActivity is what ends the pull.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

    }
}

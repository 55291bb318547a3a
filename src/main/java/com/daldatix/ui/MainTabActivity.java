/*
 * Hosts four child screens as tabs of a TabHost and switches between them from a row of four radio
 * buttons or from broadcasts. onCreate loads the layout, initView finds the buttons, initTab
 * builds one intent per screen and adds the tabs, and then the first tab is selected and click
 * listeners are attached. setCurrentTab is the single switching point: it changes the TabHost and
 * keeps the radio buttons in step. A receiver registered in onCreate and unregistered in onDestroy
 * maps page names from a "goto" extra onto tabs two to four.
 */
package com.daldatix.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.cimen.daldatix.R;

/**
 * TabHost的使用
 * Tab形式用来显示
 * Tab形式显示导航区域
 * Tab形式显示导航区域
 */
public class MainTabActivity extends TabActivity {
    /**
     * Each tag names a tab in the TabHost and is also its indicator label.
     */
    private static final String TAG_TAB01 = "first";
    private static final String TAG_TAB02 = "second";
    private static final String TAG_TAB03 = "third";
    private static final String TAG_TAB04 = "four";
    /**
     * These radio buttons act as the tab bar. They are not wired to the TabHost directly;
     * setCurrentTab sets their checked state each time the tab changes.
     */
    private RadioButton main_tab_one, main_tab_two, main_tab_three, main_tab_four;
    private Intent oneIntent, twoIntent,threeIntent, fourIntent;
    private TabHost tabHost;
    private TabSwitchReceiver tabSwitchReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because the framework refuses
        // window features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_maintab);

        // initView runs before the receiver is registered, so tabHost and the buttons are already
        // assigned when a broadcast reaches setCurrentTab.
        initView();
        // Any broadcast with action "beelade" and a "goto" extra switches the visible tab while
        // this activity is alive. onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter("beelade");
        tabSwitchReceiver = new TabSwitchReceiver();
        this.registerReceiver(tabSwitchReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // This call pairs with the registerReceiver in onCreate; without it the receiver would
        // outlive the activity.
        unregisterReceiver(tabSwitchReceiver);
        super.onDestroy();
    }


    private void initView() {
        main_tab_one = (RadioButton) findViewById(R.id.main_tab_one);
        main_tab_two = (RadioButton) findViewById(R.id.main_tab_two);
        main_tab_three = (RadioButton) findViewById(R.id.main_tab_three);
        main_tab_four = (RadioButton) findViewById(R.id.main_tab_four);
        // initTab must come before setCurrentTab, because setCurrentTabByTag looks the tag up
        // among tabs that have already been added.
        initTab();
        /**
         *设置当前的Activity
         */
        setCurrentTab(TAG_TAB01);

        // Each listener goes through setCurrentTab rather than the TabHost alone, so the other
        // three buttons are unchecked as well.
        main_tab_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setCurrentTab(TAG_TAB01);
            }
        });
        main_tab_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setCurrentTab(TAG_TAB02);
            }
        });
        main_tab_three.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setCurrentTab(TAG_TAB03);
            }
        });
        main_tab_four.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setCurrentTab(TAG_TAB04);
            }
        });

    }


    /**
     * 初始化tab，设置各个Activity参数
     */
    private void initTab() {
        oneIntent = new Intent(this, HomePageActivity.class);
        oneIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        twoIntent = new Intent(this, RapidIntegrationActivity.class);
        twoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        threeIntent = new Intent(this, CaptureActivity.class);
        threeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fourIntent = new Intent(this,RecordIntegrationActivity.class);
        fourIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // getTabHost returns the TabHost that TabActivity finds in the content view set in
        // onCreate.
        tabHost =getTabHost();
        // An exception while adding tabs is logged and not rethrown. Tabs added before the failure
        // stay in place.
        try {
            tabHost.addTab(tabHost.newTabSpec(TAG_TAB01)
                    .setIndicator(TAG_TAB01)
                    .setContent(oneIntent));
            tabHost.addTab(tabHost.newTabSpec(TAG_TAB02)
                    .setIndicator(TAG_TAB02)
                    .setContent(twoIntent));
            tabHost.addTab(tabHost.newTabSpec(TAG_TAB03)
                    .setIndicator(TAG_TAB03)
                    .setContent(threeIntent));
            tabHost.addTab(tabHost.newTabSpec(TAG_TAB04)
                    .setIndicator(TAG_TAB04)
                    .setContent(fourIntent));
        } catch (Exception e) {
            Log.e("ERROR", "[MainTabActivity]initTab failed.e:\n" + e);
        }
    }

    /**
     * 设置当前activity
     */
    private void setCurrentTab(String tag) {
        // The tag also selects the checked button through equals. For example,
        // setCurrentTab(TAG_TAB03) checks only main_tab_three. A tag that matches none of the four
        // leaves every button unchecked.
        tabHost.setCurrentTabByTag(tag);
        main_tab_one.setChecked(tag.equals(TAG_TAB01));
        main_tab_two.setChecked(tag.equals(TAG_TAB02));
        main_tab_three.setChecked(tag.equals(TAG_TAB03));
        main_tab_four.setChecked(tag.equals(TAG_TAB04));
    }


    /**
     * This is an inner class, so onReceive can call the enclosing activity's setCurrentTab. A
     * receiver registered without a Handler runs on the main thread, which is what the view
     * updates require.
     */
    class TabSwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getExtras is null when the broadcast carries no extras, so the bundle is checked
            // before it is read.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String pageStr = bundle.getString("goto");
                if (pageStr != null && !pageStr.equals("")) {
                    // Three page names are recognised: "RapidIntegrationActivity" selects the
                    // second tab, "BackIntegrationActivity" the third, and
                    // "RecordIntegrationActivity" the fourth. No name selects the first tab. An
                    // unknown name, an empty string or a missing extra leaves the current tab
                    // unchanged.
                    if (pageStr.equals("RapidIntegrationActivity")) {
                        setCurrentTab(TAG_TAB02);
                    } else if (pageStr.equals("BackIntegrationActivity")) {
                        setCurrentTab(TAG_TAB03);
                    } else if (pageStr.equals("RecordIntegrationActivity")) {
                        setCurrentTab(TAG_TAB04);
                    }
                }
            }

        }

    }

}

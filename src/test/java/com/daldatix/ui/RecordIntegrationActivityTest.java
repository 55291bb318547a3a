/*
 * Tests the points record list. Records load a page at a time into a pull-to-refresh list, and the
 * tests drive it by scrolling to the end, dragging down, pressing type buttons and returning
 * results from the filter screen. The helpers unwrap the list adapter, build row views to read
 * their text and colours, and treat a showing LoadingView dialog as a request in flight. waitRows
 * waits until the row count matches and loading has ended, which is the point where a reply is
 * settled.
 */
package com.daldatix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cimen.daldatix.R;
import com.daldatix.AppTestBase;
import com.daldatix.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

public class RecordIntegrationActivityTest extends AppTestBase {
    private RecordIntegrationActivity activity;

    private void open() {
        activity = Robolectric.buildActivity(RecordIntegrationActivity.class).setup().get();
    }

    private PullToRefreshListView list() {
        return activity.findViewById(R.id.activity_list);
    }

    private ListAdapter rows() {
        ListAdapter a = list().getRefreshableView().getAdapter();
        // The pull-to-refresh list wraps the row adapter when header or footer views are added, so
        // the rows are read from the wrapped adapter.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private boolean loading() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a LoadingView that is still showing counts as loading, because the latest dialog
        // may be a different one or may already be dismissed.
        return d instanceof LoadingView && d.isShowing();
    }

    private void waitRows(int n) {
        waitFor(() -> rows() != null && rows().getCount() == n && !loading());
    }

    private TextView cell(int row, int id) {
        // Passing null as the recycled view makes the adapter build a new row, so the values come
        // straight from the row data.
        return rows().getView(row, null, list().getRefreshableView()).findViewById(id);
    }

    private String text(int row, int id) {
        return cell(row, id).getText().toString();
    }

    private void scrollToEnd() {
        ListView lv = list().getRefreshableView();
        // Reports the first item at position 0 with every item visible, so the last item is in
        // view. The idle scroll state that follows is what triggers a load at the end of the list.
        list().onScroll(lv, 0, lv.getCount(), lv.getCount());
        list().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Drags the list down from its top as a finger would, past the header, and lets go. */
    private void pullDown() {
        // Each pair is an action and a y position. The small moves from 10 to 45 start a drag, the
        // move to 1000 pulls well past the header, and the up event at 1000 releases it.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 45},
                {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}};
        for (int[] m : moves) {
            long t = SystemClock.uptimeMillis();
            list().dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 10, m[1], 0));
        }
    }

    @Test
    public void registersThenPagesThroughRecordsAndPullReloadsPageOne() {
        loginWithStore();
        open();
        waitRows(10);
        // The first load showed a LoadingView dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingView);
        assertEquals(View.GONE, activity.findViewById(R.id.no_data).getVisibility());
        assertEquals("66", text(0, R.id.tv_balance));
        // Row 0's summary is pink and row 3's is green2, so the summary colour depends on the
        // record's state.
        assertEquals(activity.getColor(R.color.pink), cell(0, R.id.tv_summary).getCurrentTextColor());
        assertEquals("-30", text(3, R.id.tv_balance));
        assertEquals("消费会员：李强", text(3, R.id.tv_real_name));
        assertEquals("小票编码：R20261118001", text(3, R.id.tv_mapping_type));
        assertEquals("已退回", text(3, R.id.tv_summary));
        assertEquals(activity.getColor(R.color.green2), cell(3, R.id.tv_summary).getCurrentTextColor());
        // The time is formatted in the default time zone from the record's epoch milliseconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1796208300000L)),
                text(3, R.id.tv_order_time));

        scrollToEnd();
        // The next-page request has started, but its reply is handled only when the looper runs,
        // so loading shows straight away.
        assertTrue(loading()); // the reply can only land once the looper runs
        // Page two adds two rows to the ten, for twelve in all.
        waitRows(12);
        assertEquals("128", text(11, R.id.tv_balance));
        scrollToEnd(); // the last page is in: nothing more is asked for
        // No loading dialog appears, so reaching the end after the last page sends no request.
        assertFalse(loading());

        pullDown();
        waitRows(10);
        // A pull replaces the list with page one and does not append to it.
        assertEquals("66", text(0, R.id.tv_balance));
    }

    @Test
    public void typeButtonsReloadPageOneOfThatType() {
        loginWithStore();
        open();
        waitRows(10);
        activity.findViewById(R.id.btn_has_ended).performClick();
        // A type button starts loading at once.
        assertTrue(loading());
        // Only two records are of this type, and both have negative balances.
        waitRows(2);
        assertEquals("-30", text(0, R.id.tv_balance));
        assertEquals("-100", text(1, R.id.tv_balance));
        activity.findViewById(R.id.btn_not_at_the).performClick();
        waitRows(10);
        for (int i = 0; i < 10; i++) {
            // The other type holds only records whose balance does not start with "-".
            assertFalse(text(i, R.id.tv_balance).startsWith("-"));
        }
    }

    private ScreenActivity openScreen() {
        activity.findViewById(R.id.btn_screen).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The filter screen is started for a result with request code 5, which the list uses to
        // match the reply.
        assertEquals(5, started.requestCode);
        assertEquals(ScreenActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(ScreenActivity.class, started.intent).setup().get();
    }

    private void pick(ScreenActivity screen, int id, int month, int day) {
        screen.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker's month is zero-based, so months 10 and 11 show as 11 and 12 in the
        // fields checked below.
        dialog.getDatePicker().updateDate(2026, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the picker's confirm button posts, so the chosen date is in the field
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filterScreenReloadsWithDatesAndMobileAndCancelChangesNothing() {
        loginWithStore();
        open();
        waitRows(10);
        ScreenActivity screen = openScreen();
        pick(screen, R.id.start_time, 10, 18);
        pick(screen, R.id.end_time, 11, 2);
        assertEquals("2026-11-18", screen.<TextView>findViewById(R.id.start_time).getText().toString());
        assertEquals("2026-12-02", screen.<TextView>findViewById(R.id.end_time).getText().toString());
        screen.<EditText>findViewById(R.id.mobile_txt).setText("13900000022");
        screen.findViewById(R.id.screen).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The test hands the filter screen's result to the list, because the test does not route
        // results between activities by itself.
        shadowOf(activity).receiveResult(screen.getIntent(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitRows(3);
        String[] balances = {"-30", "75", "88"};
        for (int i = 0; i < 3; i++) {
            assertEquals(balances[i], text(i, R.id.tv_balance));
            assertEquals("消费会员：李强", text(i, R.id.tv_real_name));
        }

        screen = openScreen();
        screen.findViewById(R.id.title_right_btn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        shadowOf(activity).receiveResult(screen.getIntent(), Activity.RESULT_CANCELED, shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled filter starts no request and leaves the three filtered rows in place.
        assertFalse(loading());
        assertEquals(3, rows().getCount());

        activity.findViewById(R.id.btn_in_progress).performClick(); // a type button drops the filter
        waitRows(10);
        scrollToEnd();
        // Paging still reaches twelve rows after the filter has been dropped.
        waitRows(12);
    }

    @Test
    public void storeWithoutRecordsShowsNoDataAndPullEnds() {
        loginAs(TWO_STORE_CLERK);
        // Store 102 has no records, so the first load shows the no-data view.
        app.getUserModel().shop_id = "102";
        open();
        waitFor(() -> activity.findViewById(R.id.no_data).getVisibility() == View.VISIBLE && !loading());
        pullDown();
        // The pull is still refreshing right after the release, before its reply is handled.
        assertTrue(list().isRefreshing());
        waitFor(() -> !list().isRefreshing() && !loading());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());

        // award adds the store's first record, and the next pull loads it.
        award("T20270301001", "30");
        pullDown(); // the first record of the store now shows
        waitRows(1);
        assertEquals(View.GONE, activity.findViewById(R.id.no_data).getVisibility());
    }

    /**
     * Taps the middle of the list. A device's first touch leaves keyboard mode, and the list lays
     * out its rows again then, without measuring first.
     */
    private void tapList() {
        ListView lv = list().getRefreshableView();
        // Puts the list into touch mode as a device's first touch would, which makes the list lay
        // out its rows again.
        lv.onTouchModeChanged(true);
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, lv.getHeight() / 2, 0));
        // Holds the finger down for 300 ms of looper time before lifting it, so the list handles
        // the press as it would on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, lv.getHeight() / 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listEmptiedAfterRowsLaysOutAndTakesATap() {
        loginWithStore();
        open();
        waitRows(10);
        ScreenActivity screen = openScreen();
        screen.<EditText>findViewById(R.id.mobile_txt).setText("13900000099");
        screen.findViewById(R.id.screen).performClick();
        shadowOf(activity).receiveResult(screen.getIntent(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // A phone number with no records empties the list after it has held rows.
        waitRows(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());
        // The tap must go through with an empty list that once had rows.
        tapList();

        activity.findViewById(R.id.btn_in_progress).performClick();
        waitRows(10);
        // Makes later requests fail by pointing the service at a port with nothing listening.
        app.getSettingsModel().service_Url = "https://localhost:1";
        pullDown(); // the pull clears the list, and its request fails
        waitFor(() -> !list().isRefreshing() && !loading());
        assertEquals(0, rows().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());
        // After a failed pull the list is empty again and the no-data view shows, and it still
        // takes a tap.
        tapList();
    }

    @Test
    public void loggedOutSessionOpensLogin() {
        // No login was done, so the record screen finishes and opens login.
        open();
        waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}

/*
 * Tests the home page and the tab host that holds it, against the test server set up in
 * AppTestBase. The tests cover applying a clerk's only store or picking one from several, a forced
 * update that downloads a file and passes it to the package installer, the no-store and logged-out
 * exits, and the way the home page shortcuts select tabs in MainTabActivity. Dialogs are read and
 * clicked through ShadowAlertDialog, and started activities are read through nextStarted.
 */
package com.daldatix.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.cimen.daldatix.R;
import com.daldatix.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

public class HomePageActivityTest extends AppTestBase {

    private HomePageActivity open() {
        return Robolectric.buildActivity(HomePageActivity.class).setup().get();
    }

    private String shopName(HomePageActivity home) {
        return ((TextView) home.findViewById(R.id.tv_shop_name)).getText().toString();
    }

    private void confirmDialog() {
        // Clicks the positive button of the most recent alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition already holds, so any effect of this call comes from waitFor itself and
        // not from waiting.
        waitFor(() -> true);
    }

    @Test
    public void oneStoreIsAppliedAndOneOfSeveralIsPicked() {
        loginAs(ONE_STORE_CLERK);
        HomePageActivity home = open();
        waitFor(() -> shopName(home).equals("欢乐城一号店"));
        // The chosen store id is also written to the "usermodel" shared preferences, not only to
        // the in-memory model.
        assertEquals("101", app.getSharedPreferences("usermodel", Context.MODE_PRIVATE).getString("shop_id", ""));

        // Clears the first clerk's store so the second clerk starts with no store chosen.
        app.getUserModel().shop_id = "";
        loginAs(TWO_STORE_CLERK);
        HomePageActivity picking = open();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ListView stores = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_v);
        assertEquals(2, stores.getAdapter().getCount());
        // Clicking index 1 picks the second of the two listed stores.
        shadowOf(stores).performItemClick(1);
        assertEquals("欢乐城二号店", shopName(picking));
        assertEquals("102", app.getUserModel().shop_id);
        assertTrue(app.getUserModel().shop_img.endsWith("/static/store/102.jpg"));
    }

    @Test
    public void forcedUpdateDownloadsTheFileAndHandsItToTheInstaller() throws Exception {
        loginAs(ONE_STORE_CLERK);
        File apk = File.createTempFile("app", ".apk");
        // Four known bytes let the test prove later that the file handed to the installer holds
        // exactly what the server served.
        Files.write(apk.toPath(), new byte[]{1, 2, 3, 4});
        // Setting the server's latest version to "2.0" is what makes the app offer the update.
        server.latestVersion = "2.0";
        server.appFile = apk;
        HomePageActivity home = open();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The update dialog cannot be cancelled, so the user must confirm it.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        confirmDialog();
        waitFor(home::isFinishing);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri file = install.getData();
        // The intent's data URI points to a local file. Reading that file back checks that the
        // download wrote the served bytes.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(file.getPath()).toPath()));
    }

    @Test
    public void clerkWithoutStoreGetsMessageAndPageCloses() {
        loginAs(NO_STORE_CLERK);
        HomePageActivity home = open();
        waitFor(() -> latestDialogMessage() != null);
        assertEquals("您未关联店铺", latestDialogMessage());
        confirmDialog();
        assertTrue(home.isFinishing());
    }

    @Test
    public void loggedOutClerkAndLogoutGoBackToLogin() {
        // register() is called without a login, so the clerk is logged out and the home page sends
        // the user to the login screen.
        register();
        HomePageActivity home = open();
        waitFor(home::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        loginAs(ONE_STORE_CLERK);
        HomePageActivity again = open();
        again.findViewById(R.id.logout).performClick();
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void tabsHoldTheScreensAndShortcutsSelectThem() {
        loginWithStore();
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity tabs = controller.get();
        TabHost tabHost = tabs.getTabHost();
        // tags, screens and radios are parallel arrays: index i gives a tab's tag, the activity
        // its content intent starts, and its radio button.
        String[] tags = {"first", "second", "third", "four"};
        Class<?>[] screens = {HomePageActivity.class, RapidIntegrationActivity.class, CaptureActivity.class,
                RecordIntegrationActivity.class};
        int[] radios = {R.id.main_tab_one, R.id.main_tab_two, R.id.main_tab_three, R.id.main_tab_four};
        for (int i = 0; i < tags.length; i++) {
            TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(tags[i]);
            assertNotNull(spec);
            assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
        }
        // Tab one is checked when the tab host first opens.
        assertTrue(((RadioButton) tabs.findViewById(R.id.main_tab_one)).isChecked());

        HomePageActivity home = open();
        int[] shortcuts = {R.id.rapid_integration, R.id.back_integration, R.id.record_integration};
        for (int i = 0; i < shortcuts.length; i++) {
            home.findViewById(shortcuts[i]).performClick();
            // Lets the shortcut's effect on the separate tab activity be seen before the radio
            // buttons are checked.
            waitFor(() -> true);
            for (int r = 0; r < radios.length; r++) {
                // Shortcut i checks only radio i + 1, because the first radio belongs to the home
                // tab itself. For example, i = 2 (record_integration) leaves only main_tab_four
                // checked.
                assertEquals(r == i + 1, ((RadioButton) tabs.findViewById(radios[r])).isChecked());
            }
        }
        tabs.findViewById(R.id.main_tab_one).performClick();
        assertTrue(((RadioButton) tabs.findViewById(R.id.main_tab_one)).isChecked());
        assertFalse(((RadioButton) tabs.findViewById(R.id.main_tab_four)).isChecked());

        controller.pause().stop().destroy();
        // After the tab activity is destroyed, no receiver for the "beelade" action is left
        // registered on the application.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("beelade")).isEmpty());
    }
}

package com.velranex.trackd.jobs;

import static com.velranex.trackd.jobs.Background.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velranex.trackd.Activities.ChangePin;
import com.velranex.trackd.Activities.MultiSiteDashboard;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Activities.PinEmailLogin;
import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.Activities.SiteList;
import com.velranex.trackd.Activities.settingsScreen;
import com.velranex.trackd.Issues.DashboardIssuer;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;
import com.velranex.trackd.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** After sign-in: settings, choosing a site, changing the PIN, logging out and a refused session. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends JobTest {

    static final String SITE1 = "65c200000000000000000001";
    static final String SITE2 = "65c200000000000000000002";

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static String apiKey() {
        return prefs("LoginPrefs").getString("apikey", "no");
    }

    static View row(ListView list, String text) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.allText(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static void tapRow(ListView list, String text) {
        View row = row(list, text);
        assertNotNull("no row " + text, row);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void settingsFromTheServerAreStoredAtLogin() {
        TestSupport.login("9000000001", "1111");
        SharedPreferences login = prefs("LoginPrefs");
        assertEquals(1700000000000L, login.getLong("settingsUpdatedOn", 0));
        assertEquals(SITE1, login.getString("Site", "nil"));
        assertEquals("Harbour View Hotel", login.getString("sitename", ""));
        assertEquals("Harbour Group", login.getString("clientName", ""));
        assertTrue(login.getString("allReportTypes", "").contains("Room Inspection"));
        assertTrue(login.getBoolean("allowNotification", false));
        assertTrue(Global.blobPref.getString("azureConnectionString", "").startsWith("BlobEndpoint="));
        assertEquals("1", Global.modulePrefs.getString("communication", ""));
        assertEquals(1, Global.trakdDB.getSites().size());
        assertEquals("Harbour View Hotel", Global.trakdDB.getSitebyId(SITE1).get("name"));
        assertNotNull(Global.trakdDB.getscheduleDetailsInfo("65c900000000000000000001"));
    }

    @Test
    public void aFieldUserWithSeveralSitesChoosesOneAndASettingsRefreshKeepsIt() {
        Activity chooser = TestSupport.login("9000000005", "5555");
        assertEquals(MultiSiteDashboard.class, chooser.getClass());
        tapRow(chooser.findViewById(R.id.lvsites), "City Centre Mall");
        Activity dashboard = TestSupport.next(chooser);
        assertEquals(NewDashboard.class, dashboard.getClass());
        assertEquals(SITE2, prefs("LoginPrefs").getString("Site", "nil"));
        assertEquals("City Centre Mall", prefs("LoginPrefs").getString("sitename", ""));

        // The server has nothing new for this session (status "2"): the site and tables stay.
        SupportMethods.callSettingsApi(dashboard, true, false);
        Activity refresh = TestSupport.next(dashboard);
        assertEquals(settingsScreen.class, refresh.getClass());
        assertEquals(NewDashboard.class, TestSupport.next(refresh).getClass());
        assertEquals(SITE2, prefs("LoginPrefs").getString("Site", "nil"));
        assertNotNull(Global.trakdDB.getscheduleDetailsInfo("65c900000000000000000003"));
    }

    @Test
    public void refusedSettingsOfferARetry() {
        TestSupport.grantPermissions();
        Activity login = TestSupport.open(new android.content.Intent(RuntimeEnvironment.getApplication(), PinPhoneLogin.class));
        TestSupport.type(login, R.id.etMob, "9000000007");
        TestSupport.type(login, R.id.etpin, "7777");
        TestSupport.click(login, R.id.btnSubmit);
        Activity settings = TestSupport.next(login);
        View bar = settings.findViewById(R.id.bottomlay);
        TestSupport.waitFor("the retry bar", () -> bar.getVisibility() == View.VISIBLE);
        assertTrue(LoginTest.dialogText().contains(settings.getString(R.string.settingsFailed)));
        assertEquals(settings.getString(R.string.errorinloading), TestSupport.allText(settings.findViewById(R.id.status)));
        assertFalse(prefs("LoginPrefs").getBoolean("allowNotification", true));

        int shown = ShadowDialog.getShownDialogs().size();
        TestSupport.click(settings, R.id.btnretry);
        TestSupport.waitFor("the refusal again", () -> ShadowDialog.getShownDialogs().size() > shown
                && LoginTest.dialogText().contains(settings.getString(R.string.settingsFailed)));
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Cancelled, the next login still asks the server for the settings.
        TestSupport.click(settings, R.id.btncancel);
        TestSupport.click(login, R.id.btnSubmit);
        View again = TestSupport.next(login).findViewById(R.id.bottomlay);
        TestSupport.waitFor("the retry bar after a new login", () -> again.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anIssuerChoosesASiteFromTheListWithItsIssueCounts() throws Exception {
        Activity list = TestSupport.login("9000000002", "2222");
        assertEquals(SiteList.class, list.getClass());
        ListView sites = list.findViewById(R.id.lvsites);
        TestSupport.waitFor("the sites", () -> sites.getAdapter() != null && sites.getAdapter().getCount() == 2);

        JSONArray counts = post("multiSiteIssueData", new JSONObject().put("apiKey", apiKey())).getJSONArray("sites");
        for (int i = 0; i < counts.length(); i++) {
            JSONObject site = counts.getJSONObject(i);
            View shown = row(sites, site.getString("name"));
            assertEquals(site.getString("openIssues"), ((TextView) shown.findViewById(R.id.tvopenisscount)).getText().toString());
            assertEquals(site.getString("closedIssues"), ((TextView) shown.findViewById(R.id.tvclosedisscount)).getText().toString());
        }

        tapRow(sites, "City Centre Mall");
        Activity dashboard = TestSupport.next(list);
        assertEquals(DashboardIssuer.class, dashboard.getClass());
        assertEquals(SITE2, prefs("LoginPrefs").getString("Site", "nil"));
    }

    static String toastAfter(Activity a, int button) {
        TestSupport.click(a, button);
        return TestSupport.latestToast();
    }

    @Test
    public void theMenuChangesThePin() throws Exception {
        Activity dashboard = TestSupport.login("9000000001", "1111");
        TestSupport.click(dashboard, R.id.laypin);
        Activity change = TestSupport.next(dashboard);
        assertEquals(ChangePin.class, change.getClass());
        try {
            TestSupport.click(change, R.id.btnSubmit);
            assertTrue("empty PIN marked", LoginTest.marked(change.findViewById(R.id.etpin)));

            TestSupport.type(change, R.id.etpin, "123");
            TestSupport.type(change, R.id.etconfpin, "123");
            assertEquals("Enter 4 digit pin", toastAfter(change, R.id.btnSubmit));

            TestSupport.type(change, R.id.etpin, "4321");
            TestSupport.type(change, R.id.etconfpin, "4312");
            assertEquals("Confirm PIN and PIN not same", toastAfter(change, R.id.btnSubmit));

            TestSupport.type(change, R.id.etconfpin, "4321");
            TestSupport.click(change, R.id.btnSubmit);
            assertEquals(NewDashboard.class, TestSupport.next(change).getClass());
            assertEquals("Pin has been changed Successfully", TestSupport.latestToast());
            JSONObject withNewPin = post("LoginLink", new JSONObject().put("username", "9000000001").put("pin", "4321"));
            assertEquals("1", withNewPin.getString("status"));
        } finally {
            post("ChangePinLink", new JSONObject().put("apiKey", apiKey()).put("changePin", "1111"));
        }
    }

    @Test
    public void loggingOutWithUnsyncedRowsAsksFirst() {
        Activity dashboard = TestSupport.login("9000000001", "1111");
        HashMap<String, String> point = new HashMap<>();
        point.put("uid", "track-1");
        point.put("lat", "18.92");
        point.put("long", "72.82");
        Global.trakdDB.insertUserTrackData(point);
        String key = apiKey();

        TestSupport.click(dashboard, R.id.logoutbtn);
        LoginTest.waitForDialog("Your offline data is not yet synced");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.latestDialog();
        assertEquals(key, apiKey());

        TestSupport.click(dashboard, R.id.logoutbtn);
        LoginTest.waitForDialog("Your offline data is not yet synced");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PinPhoneLogin.class, TestSupport.next(dashboard).getClass());
        assertEquals("no", apiKey());
        assertEquals("nil", prefs("LoginPrefs").getString("Site", "nil"));
    }

    @Test
    public void loggingOutWithAnOfflineCheckInAsksFirst() {
        Activity dashboard = TestSupport.login("9000000001", "1111");
        HashMap<String, String> checkIn = new HashMap<>();
        checkIn.put("uid", "beat-1");
        checkIn.put("locationcode", "HVH002");
        checkIn.put("siteId", SITE1);
        checkIn.put("userId", BackgroundSyncTest.RAVI);
        checkIn.put("timeinms", "" + System.currentTimeMillis());
        Global.trakdDB.insertreportData(checkIn);
        String key = apiKey();

        TestSupport.click(dashboard, R.id.logoutbtn);
        LoginTest.waitForDialog("Your offline data is not yet synced");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(key, apiKey());
    }

    @Test
    public void loggingOutWithEverythingSyncedOpensTheLogin() {
        Activity dashboard = TestSupport.login("9000000001", "1111");
        String key = apiKey();
        TestSupport.click(dashboard, R.id.logoutbtn);
        assertEquals(PinPhoneLogin.class, TestSupport.next(dashboard).getClass());
        assertEquals("no", apiKey());
        TestSupport.waitFor("the server to drop the key", () -> Background.as(key, "globalizationSettings").has("error"));
    }

    @Test
    public void anEmailUserWhoseKeyIsRefusedGetsTheEmailLogin() throws Exception {
        Activity phone = LoginTest.phoneLogin();
        TestSupport.click(phone, R.id.loginemail);
        Activity email = TestSupport.next(phone);
        TestSupport.type(email, R.id.etemail, "ravi.kumar@harbour.example");
        TestSupport.type(email, R.id.etpin, "1111");
        TestSupport.click(email, R.id.btnSubmit);
        Activity dashboard = TestSupport.next(TestSupport.next(email));
        assertEquals(NewDashboard.class, dashboard.getClass());
        // The key is revoked on the server; the refresh is refused with 401.
        post("logout", new JSONObject().put("apiKey", apiKey()));

        TestSupport.click(dashboard, R.id.layrefresh);
        assertEquals(PinEmailLogin.class, TestSupport.next(dashboard).getClass());
        assertEquals("no", apiKey());
    }

    @Test
    public void aRefusedKeyWipesTheSession() throws Exception {
        Activity list = TestSupport.login("9000000002", "2222");
        ListView sites = list.findViewById(R.id.lvsites);
        TestSupport.waitFor("the sites", () -> sites.getAdapter() != null && sites.getAdapter().getCount() == 2);
        // The key is revoked on the server (signed out elsewhere); the next call is refused with 401.
        post("logout", new JSONObject().put("apiKey", apiKey()));

        TestSupport.click(list, R.id.refreshNew);
        assertEquals(PinPhoneLogin.class, TestSupport.next(list).getClass());
        assertEquals("no", apiKey());
        assertEquals(0, Global.trakdDB.getcurrentuserSiteIds().length());
        assertEquals(0, Global.trakdDB.getSites().size());
    }
}

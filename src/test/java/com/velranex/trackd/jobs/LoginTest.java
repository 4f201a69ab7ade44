package com.velranex.trackd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.velranex.trackd.Activities.ForgotPin;
import com.velranex.trackd.Activities.LicenceLogin;
import com.velranex.trackd.Activities.LoginSSOActivity;
import com.velranex.trackd.Activities.MultiSiteDashboard;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.Activities.PinEmailLogin;
import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.Activities.SiteList;
import com.velranex.trackd.Activities.settingsScreen;
import com.velranex.trackd.Login.LoginActivity;
import com.velranex.trackd.R;
import com.velranex.trackd.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Signing in: phone, email, Microsoft account, SSO page, the MVVM screen, licence links and Forgot PIN. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends JobTest {

    static Activity phoneLogin() {
        TestSupport.grantPermissions();
        return TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), PinPhoneLogin.class));
    }

    /** The text of the dialog on top, or "" when none shows. */
    static String dialogText() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return TestSupport.allText(shown.get(i).getWindow().getDecorView());
            }
        }
        return "";
    }

    static void waitForDialog(String text) {
        TestSupport.waitFor("a dialog saying " + text, () -> dialogText().contains(text));
    }

    static boolean marked(EditText field) {
        return shadowOf(field.getBackground()).getCreatedFromResId() == R.drawable.errbg;
    }

    @Test
    public void phoneAndPinOpenTheFieldUsersDashboard() {
        Activity landed = TestSupport.login("9000000001", "1111");
        assertEquals(NewDashboard.class, landed.getClass());
    }

    @Test
    public void anIssuerWithSeveralSitesLandsOnTheSiteList() {
        assertEquals(SiteList.class, TestSupport.login("9000000002", "2222").getClass());
    }

    @Test
    public void aViewerLandsOnTheSiteChooser() {
        assertEquals(MultiSiteDashboard.class, TestSupport.login("9000000003", "3333").getClass());
    }

    @Test
    public void anEmptyFieldOrAWrongPinKeepsTheUserOnTheLoginScreen() {
        Activity login = phoneLogin();
        TestSupport.type(login, R.id.etpin, "1111");
        TestSupport.click(login, R.id.btnSubmit);
        EditText mobile = login.findViewById(R.id.etMob);
        assertTrue("empty number marked", marked(mobile));
        assertTrue(mobile.hasFocus());

        TestSupport.type(login, R.id.etMob, "9000000001");
        TestSupport.type(login, R.id.etpin, "9999");
        TestSupport.click(login, R.id.btnSubmit);
        waitForDialog(login.getString(R.string.invalidpin));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("no", SessionTest.apiKey());
    }

    @Test
    public void emailAndPinOpenTheDashboard() {
        Activity phone = phoneLogin();
        TestSupport.click(phone, R.id.loginemail);
        Activity email = TestSupport.next(phone);
        assertEquals(PinEmailLogin.class, email.getClass());

        TestSupport.type(email, R.id.etemail, "ravi.kumar@harbour");
        TestSupport.type(email, R.id.etpin, "1111");
        TestSupport.click(email, R.id.btnSubmit);
        assertEquals(email.getString(R.string.enteremailaddress), TestSupport.latestToast());

        TestSupport.type(email, R.id.etemail, "ravi.kumar@harbour.example");
        TestSupport.click(email, R.id.btnSubmit);
        Activity settings = TestSupport.next(email);
        assertEquals(settingsScreen.class, settings.getClass());
        assertEquals(NewDashboard.class, TestSupport.next(settings).getClass());

        // Relaunched: the dashboard while logged in, the e-mail form once logged out.
        Activity splash = LaunchTest.splash(new Intent(Intent.ACTION_MAIN));
        assertEquals(NewDashboard.class, TestSupport.next(TestSupport.next(splash)).getClass());
        SessionTest.prefs("LoginPrefs").edit().putString("apikey", "no").commit();
        assertEquals(PinEmailLogin.class, TestSupport.next(LaunchTest.splash(new Intent(Intent.ACTION_MAIN))).getClass());
    }

    static Activity microsoftSignIn() {
        Activity login = phoneLogin();
        // The sign-in app is made in the background; its dialog asks for the account.
        TestSupport.waitFor("the Microsoft sign-in", () -> {
            TestSupport.click(login, R.id.btnSignWithMicrosoft);
            return dialogText().contains("Sign in");
        });
        AlertDialog signIn = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText account = (EditText) shadowOf(signIn).getView();
        account.setText("ravi.kumar@harbour.example");
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return login;
    }

    @Test
    public void aMicrosoftAccountSignsIn() {
        Activity settings = TestSupport.next(microsoftSignIn());
        assertEquals(settingsScreen.class, settings.getClass());
        assertEquals(NewDashboard.class, TestSupport.next(settings).getClass());

        // Signed out, the same account again with the settings unchanged: the stored ones are used.
        SessionTest.prefs("LoginPrefs").edit().putString("apikey", "no").commit();
        Activity again = TestSupport.next(microsoftSignIn());
        assertEquals(settingsScreen.class, again.getClass());
        assertEquals(NewDashboard.class, TestSupport.next(again).getClass());
    }

    static void finishSso(Activity sso, String token) {
        WebView page = sso.findViewById(R.id.webView);
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://sso.example/sso/success?accesstoken=" + token);
    }

    @Test
    public void theSsoPageSignsIn() {
        TestSupport.grantPermissions();
        Activity refused = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), LoginSSOActivity.class));
        finishSso(refused, "not-a-token");
        TestSupport.waitFor("the refusal", () -> "Invalid User Access".equals(TestSupport.latestToast()));

        Activity sso = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), LoginSSOActivity.class));
        finishSso(sso, "sso-ravi-1111");
        assertEquals(NewDashboard.class, TestSupport.next(sso).getClass());
    }

    @Test
    public void theMvvmLoginScreenSignsIn() {
        TestSupport.grantPermissions();
        Activity login = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        TestSupport.type(login, R.id.etMob, "9000000001");
        TestSupport.type(login, R.id.etpin, "1111");
        TestSupport.click(login, R.id.btnphoneSubmit);
        assertEquals(NewDashboard.class, TestSupport.next(login).getClass());
    }

    static Activity licenceLink(String licence) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.login.example/?l=" + licence + "&n=Asha%20Iyer&p=9000000099"));
        assertEquals(PinPhoneLogin.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Activity login = TestSupport.open(link.setClass(RuntimeEnvironment.getApplication(), PinPhoneLogin.class));
        Activity licenceScreen = TestSupport.next(login);
        assertEquals(LicenceLogin.class, licenceScreen.getClass());
        return licenceScreen;
    }

    @Test
    public void aLicenceLinkSendsTheKeyAndTheRefusalIsShown() throws Exception {
        TestSupport.grantPermissions();
        Activity licence = licenceLink("HG-FIELD-2025");
        EditText name = licence.findViewById(R.id.et_licencelogin_name);
        assertEquals("Asha Iyer", name.getText().toString());
        assertEquals("9000000099", ((EditText) licence.findViewById(R.id.et_licencelogin_phone)).getText().toString());
        TestSupport.type(licence, R.id.et_licencelogin_name, "");
        TestSupport.click(licence, R.id.btn_licencelogin_login);
        assertEquals(R.drawable.errbg, shadowOf(name.getBackground()).getCreatedFromResId());

        TestSupport.type(licence, R.id.et_licencelogin_name, "Asha Iyer");
        TestSupport.click(licence, R.id.btn_licencelogin_login);
        waitForDialog("Invalid licence key");
        JSONObject attempt = Background.post("LoginLink", new JSONObject().put("username", "9000000099").put("pin", "x"));
        assertEquals("User not found", attempt.getString("message"));
    }

    @Test
    public void forgotPinReturnsToTheLoginWithTheNumberOrEmailFilled() {
        Activity login = phoneLogin();
        TestSupport.click(login, R.id.forgotpin);
        Activity forgot = TestSupport.next(login);
        assertEquals(ForgotPin.class, forgot.getClass());
        TestSupport.type(forgot, R.id.et_forgotpin_mobileemail, "9000000042");
        TestSupport.click(forgot, R.id.btn_forgotpin_send);
        waitForDialog("User not found");

        TestSupport.type(forgot, R.id.et_forgotpin_mobileemail, "9000000001");
        TestSupport.click(forgot, R.id.btn_forgotpin_send);
        Activity back = TestSupport.next(forgot);
        assertEquals(PinPhoneLogin.class, back.getClass());
        assertEquals("9000000001", ((EditText) back.findViewById(R.id.etMob)).getText().toString());

        Activity byMail = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ForgotPin.class));
        TestSupport.type(byMail, R.id.et_forgotpin_mobileemail, "ravi.kumar@harbour.example");
        TestSupport.click(byMail, R.id.btn_forgotpin_send);
        Activity emailLogin = TestSupport.next(byMail);
        assertEquals(PinEmailLogin.class, emailLogin.getClass());
        assertEquals("ravi.kumar@harbour.example", ((EditText) emailLogin.findViewById(R.id.etemail)).getText().toString());
    }
}

/*
 * Tests LoginActivity as MainActivity opens it from the drawer's My area entry when nobody is
 * logged in. Each test starts the app, posts the drawer event, and builds the started intent into
 * an ActivityController, which is paused, stopped and destroyed afterwards. Tests fill the e-mail
 * and password fields, tap login, then poll until the activity finishes or a dialog shows the
 * expected title. Server availability is toggled to reach the network-failure path.
 */
package com.dravonor.android.login;

import android.content.*;
import android.os.Looper;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import androidx.fragment.app.*;
import com.afollestad.materialdialogs.*;
import com.dravonor.android.*;
import com.dravonor.android.R;
import com.dravonor.android.myarea.*;
import com.dravonor.android.preferences.*;
import com.dravonor.android.views.dialog.*;
import com.dravonor.server.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ScreenTestBase {
    /**
     * Created in openLogin and torn down in closeLogin, so each test gets a fresh login screen.
     */
    private ActivityController<LoginActivity> mLogin;

    /** My area from the drawer, logged out, opens LoginActivity over MainActivity. */
    @Before
    public void openLogin() {
        startApp(null);
        post(new MainActivity.EventTransactToMyAreaFromDrawer());
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        mLogin = Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    @After
    public void closeLogin() {
        mLogin.pause().stop().destroy();
    }

    private EditText field(int id) {
        return mLogin.get().findViewById(id);
    }

    private void submit(String email, String password) {
        field(R.id.user_email).setText(email);
        field(R.id.user_password).setText(password);
        mLogin.get().findViewById(R.id.button_login).performClick();
    }

    private boolean dialogShows(int titleRes) {
        // Both checks read the latest dialog, and the title is compared through the
        // custom_dialog_title view.
        return ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.custom_dialog_title).equals(mApp.getString(titleRes));
    }

    @Test
    public void aOneFairUserLogsInAndLandsInMyArea() {
        submit("anna@example.com", "anna123");
        // Finishing marks success. The user is then stored with source "local" and the entered
        // password.
        waitFor(mLogin.get()::isFinishing);
        assertEquals("local", UserDataManager.getUserSource(mApp));
        assertEquals("anna123", UserDataManager.getUser(mApp).getPassword());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        idle();
        assertTrue(shown() instanceof MyAreaMainFragment);
    }

    @Test
    public void aTwoFairUserChoosesTheFair() {
        submit("bruno@example.com", "bruno123");
        // A user with two fairs gets a MaterialDialog list to choose from instead of finishing at
        // once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ViewGroup fairs = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The recycler is laid out so its rows exist, and row 1 picks the second fair, stored as
        // SIG2.
        layOut(fairs, 1000);
        fairs.getChildAt(1).performClick();
        waitFor(mLogin.get()::isFinishing);
        assertEquals("SIG2", UserDataManager.getUserSigla(mApp));
        idle();
        assertEquals(mApp.getString(R.string.current_fair_placeholder, "Tech Fair"), text(shown().getView(), R.id.text_fair_name));
    }

    @Test
    public void emptyFieldsAreRefusedAndEachErrorCodeHasItsDialog() {
        // Empty fields get an error on each field, and no dialog opens.
        submit("", "");
        assertNotNull(field(R.id.user_email).getError());
        assertNotNull(field(R.id.user_password).getError());
        assertNull(ShadowDialog.getLatestDialog());

        submit("anna@example.com", "wrong");
        waitFor(() -> dialogShows(R.string.login_failed));
        StandInServer.stop();
        // With the server stopped, valid credentials end in the network-failure dialog, and nobody
        // is logged in.
        submit("anna@example.com", "anna123");
        waitFor(() -> dialogShows(R.string.login_failed_network));
        assertFalse(UserDataManager.isLogged(mApp));
    }

    @Test
    public void theFacebookButtonStartsTheFacebookSignIn() {
        mLogin.get().findViewById(R.id.button_facebook_login).performClick();
        idle();
        assertEquals("com.facebook.FacebookActivity", shadowOf(mLogin.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerOpensItsPageAndRecoverySendsTheMail() throws Exception {
        mLogin.get().findViewById(R.id.button_register).performClick();
        idle();
        // Register shows a WebView fragment in login_container loading the register link. It is
        // popped again before the recovery steps.
        Fragment page = mLogin.get().getSupportFragmentManager().findFragmentById(R.id.login_container);
        assertEquals(mApp.getString(R.string.register_link), shadowOf((WebView) page.getView()).getLastLoadedUrl());
        mLogin.get().getSupportFragmentManager().popBackStackImmediate();

        mLogin.get().findViewById(R.id.button_password_recovery).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getInputEditText().setText("anna@example.com");
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // Waits for a MaterialDialog other than the input one, which is the result dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(mApp.getString(R.string.password_recovery_success_title),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        mLogin.get().findViewById(R.id.button_password_recovery).performClick(); // left while it runs
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        again.getInputEditText().setText("anna@example.com");
        again.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper main = shadowOf(Looper.getMainLooper()); // one task at a time, up to the reset's loading dialog
        // Runs main-looper tasks one at a time, sleeping when idle, until the loading dialog
        // shows, and fails after five seconds. This stops before the recovery request completes.
        for (long end = System.currentTimeMillis() + 5000; !(ShadowDialog.getLatestDialog() instanceof CustomDialog && dialogShows(R.string.password_recovery_loading_title)); ) {
            assertTrue(System.currentTimeMillis() < end);
            if (main.isIdle()) Thread.sleep(5); else main.runOneTask();
        }
        FragmentManager fm = mLogin.get().getSupportFragmentManager();
        // Removing the login fragment while the request runs must still leave the loading dialog
        // dismissed.
        fm.beginTransaction().remove(fm.findFragmentById(R.id.login_container)).commitNow();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}

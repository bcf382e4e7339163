/*
 * Drives the account screens under Robolectric against one BackendServer, started once for the
 * class and stopped after it. Before each test the "server_url" preference is pointed at that
 * server, so UserData calls made by the test and requests made by the screens reach the same
 * backend. Each test types into views, clicks, and then checks the result: the toast that follows,
 * the activity that was started, App.self.user, or the saved preferences. await polls a condition
 * while idling the main looper, so results the screens post there get delivered. signedIn
 * registers and logs in through UserData directly and writes the same preferences a login leaves,
 * so later screens open already logged in.
 */
package com.elriren.client.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import backend.BackendServer;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.elriren.client.App;
import com.elriren.client.R;
import com.elriren.client.bean.User;
import com.elriren.client.data.UserData;
import com.elriren.client.ui.MainActivity;
import com.elriren.client.ui.MainLoginActivity;
import com.elriren.client.utils.SharePreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens against the backend stand-in, started and clicked as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, so records from earlier tests stay on the server; tests
        // avoid clashes by building account names from System.nanoTime().
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        // Set before every test rather than once, because Robolectric gives each test fresh
        // preferences and the app would otherwise have no server address.
        SharePreferenceUtil.setValue(App.self, "server_url", server.getBaseUrl());
    }

    /**
     * Polls done for up to 10 seconds of wall time. Each pass first asserts the deadline has not
     * passed, then runs queued main-looper tasks and sleeps 5 ms, so a condition that never comes
     * true fails with "timed out" instead of hanging. For example, if done turns true on the third
     * check, it returns after about 10 ms of sleep.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Without this idle, a condition that only a main-thread callback sets would never
            // become true, and the loop would run until the deadline.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Clicks the view and returns the toast that follows. */
    private static String toast(Activity a, int id) throws InterruptedException {
        // The count is read before the click, so a toast left over from an earlier step is not
        // mistaken for the one this click produces.
        int before = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        await(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> cls) {
        // setup() moves the activity through create, start and resume and makes it visible, so its
        // click listeners are wired when this returns.
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Asserts which screen the activity started last and opens it with that intent. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes the oldest pending started intent from the shadow's queue; if nothing was started
        // this is null and the next line throws.
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), it.getComponent().getClassName());
        // Built from the captured intent, so any extras the previous screen attached reach the new
        // one.
        return Robolectric.buildActivity(cls, it).setup().get();
    }

    /** A registered account, left logged in as LoginActivity leaves it. */
    private static User signedIn() {
        // nanoTime gives each call a fresh account, since the class-wide server still holds every
        // account registered by earlier tests.
        String account = "angler" + System.nanoTime() + "@example.com";
        // Asking for a code first gives the server a captcha for this account, which lastCaptcha
        // then returns for register.
        UserData.getCode(account);
        assertTrue(UserData.register(account, "secret1", server.lastCaptcha(account)).isOk());
        App.self.user = UserData.login(account, "secret1").data;
        // saveUser writes the user to disk, so App.self.onCreate can restore it later in the test.
        App.self.saveUser();
        // These three preferences are the ones LoginActivity reads: the logged-in flag plus the
        // saved account and password that let it log in without typing.
        SharePreferenceUtil.setValue(App.self, "china_isLogin", true);
        SharePreferenceUtil.setValue(App.self, LoginActivity.ACCOUNT, account);
        SharePreferenceUtil.setValue(App.self, LoginActivity.PWD, "secret1");
        return App.self.user;
    }

    // ---- jobs ----

    @Test
    public void gateSendsLoggedOutUserToEntryScreen() {
        MainActivity main = open(MainActivity.class);
        // There is no user at this point, so the fish-circle menu leads to the entry screen
        // instead of the community.
        main.findViewById(R.id.menu_fish_circle_rl).performClick();
        MainLoginActivity entry = next(main, MainLoginActivity.class);
        entry.findViewById(R.id.action_regist).performClick();
        assertEquals(RegistActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        entry.findViewById(R.id.action_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        // A local broadcast is delivered through the main looper, so the idle on the next line is
        // needed before isFinishing can turn true.
        LocalBroadcastManager.getInstance(entry).sendBroadcast(new Intent(LoginActivity.ACTION_LOGIN_SUCCEED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void registerThenLogin() throws Exception {
        RegistActivity reg = open(RegistActivity.class);
        // The account must be new because register is called on the shared server.
        String account = "reg" + System.nanoTime() + "@example.com";
        type(reg, R.id.account_edite_view, account);
        assertEquals("Code sent", toast(reg, R.id.get_code_rv));
        type(reg, R.id.code_edite_view, server.lastCaptcha(account));
        type(reg, R.id.pwd_edite_view, "secret1");
        assertEquals("Registered", toast(reg, R.id.submit));
        assertTrue(reg.isFinishing());

        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.account_edite_view, account);
        type(login, R.id.pwd_edite_view, "secret1");
        login.findViewById(R.id.login).performClick();
        // Login finishes asynchronously, so the test waits on App.self.user instead of checking
        // straight after the click.
        await(() -> App.self.user != null);
        assertEquals(account, App.self.user.email);
        assertEquals(account, SharePreferenceUtil.getString(App.self, LoginActivity.ACCOUNT));
        assertEquals("secret1", SharePreferenceUtil.getString(App.self, LoginActivity.PWD));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        // The next start restores the user from the "_user_info" file.
        String id = App.self.user.id;
        // Clearing the in-memory user makes the next assertion prove that onCreate read the user
        // back from disk.
        App.self.user = null;
        App.self.onCreate();
        assertEquals(id, App.self.user.id);
    }

    @Test
    public void wrongPasswordIsRefusedWithServerMessage() throws Exception {
        User u = signedIn();
        App.self.user = null;
        // Blanking the saved password keeps LoginActivity from logging in by itself, so the click
        // below uses the typed wrong password. The account field is still filled from the saved
        // ACCOUNT.
        SharePreferenceUtil.setValue(App.self, LoginActivity.PWD, "");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.pwd_edite_view, "not-it");
        assertEquals(u.loginAccount, text(login, R.id.account_edite_view));
        assertEquals("Wrong account or password.", toast(login, R.id.login));
        assertNull(App.self.user);
        // A null result shows the screen started nothing, so no move to MainActivity happened.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void savedAccountLogsInByItself() throws Exception {
        signedIn();
        // Only the in-memory user is dropped; the saved account, password and flag remain, and
        // LoginActivity uses them to log in with no input.
        App.self.user = null;
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.show_mode).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        await(() -> App.self.user != null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void thirdPartyLogin() throws Exception {
        // The controller is kept so the test can pause and resume the screen later.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        // No ShareSDK user is set yet, so QQ authorization reports cancel and no user is created.
        assertEquals("auth_cancel", toast(login, R.id.login_qq));
        assertNull(App.self.user);
        // Back from the platform's sign-in page without signing in: the progress shown on return closes.
        int before = ShadowToast.shownToastCount();
        login.findViewById(R.id.login_wechat).performClick();
        // Pausing and resuming mimics leaving for the platform page and coming back without
        // signing in.
        screen.pause().resume();
        await(() -> ShadowToast.shownToastCount() > before);
        assertEquals("auth_cancel", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With a user set for Wechat, the next click signs in. The finally block clears it, so
        // other tests again see a cancelled authorization.
        ShareSDK.setUser(Wechat.NAME, "wx" + System.nanoTime(), "Walleye", "f", null);
        try {
            login.findViewById(R.id.login_wechat).performClick();
            await(() -> App.self.user != null);
        } finally {
            ShareSDK.setUser(Wechat.NAME, null, null, null, null);
        }
        assertTrue(App.self.user.isThired);
        assertEquals("Walleye", App.self.user.nickname);
        // Sex is stored as a boolean; the "f" given to setUser comes out as false.
        assertFalse(App.self.user.sex);
        assertTrue(SharePreferenceUtil.getBoolean(App.self, "china_isLogin"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void meTabOpensLoginOnceAndOutlivesItsScreen() throws Exception {
        UserMainActivity tabs = open(UserMainActivity.class);
        tabs.findViewById(R.id.tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        // A second poll returns null, so a single tab click started LoginActivity only once.
        assertNull(shadowOf(tabs).getNextStartedActivity());

        // Left before the profile counts arrive.
        signedIn();
        ActivityController<UserMainActivity> screen = Robolectric.buildActivity(UserMainActivity.class).setup();
        screen.get().findViewById(R.id.tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is destroyed right after the click, before the profile counts can arrive.
        screen.pause().stop().destroy();
        // Drains the looper for about one second, so late answers are delivered to the destroyed
        // screen; the test passes as long as none of them throws.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void findPasswordByPhone() throws Exception {
        // Builds an 11-character number from the last eight decimal digits of nanoTime,
        // zero-padded. For example, 123456789012 % 100000000 gives 56789012, which yields
        // "13956789012".
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        UserData.getCode(phone);
        assertTrue(UserData.register(phone, "secret1", server.lastCaptcha(phone)).isOk());

        FindPwdActivity find = open(FindPwdActivity.class);
        type(find, R.id.account_edite_view, phone);
        assertEquals("Code sent", toast(find, R.id.get_code_rv));
        type(find, R.id.code_edite_view, server.lastCaptcha(phone));
        type(find, R.id.pwd_edite_view, "newpass");
        type(find, R.id.pwd2_edite_view, "newpass");
        assertEquals("Password reset", toast(find, R.id.submit));
        // Logging in with the new password proves the reset reached the server, not just the
        // screen.
        assertTrue(UserData.login(phone, "newpass").isOk());
    }

    @Test
    public void editedProfileSurvivesRestart() throws Exception {
        signedIn();
        UserInfoActivity info = open(UserInfoActivity.class);
        // Before any edit, the nickname row shows the login account.
        assertEquals(App.self.user.loginAccount, text(info, R.id.user_nike));
        info.findViewById(R.id.user_nike_rl).performClick();
        UserInfoEditActivity edit = next(info, UserInfoEditActivity.class);
        type(edit, R.id.edite_view, "Pike King");
        assertEquals("Saved", toast(edit, R.id.comm_txt_btn_right));
        assertTrue(edit.isFinishing());
        info.findViewById(R.id.user_sex_rl).performClick();
        EditSexActivity sex = next(info, EditSexActivity.class);
        sex.findViewById(R.id.girl_check).performClick();
        assertEquals("Saved", toast(sex, R.id.submit));

        App.self.user = null;
        // Simulates an app restart from the saved user file; the profile screen and the server
        // copy are then both checked.
        App.self.onCreate();
        info = open(UserInfoActivity.class);
        assertEquals("Pike King", text(info, R.id.user_nike));
        assertEquals("Female", text(info, R.id.user_sex));
        User kept = UserData.getUserInfo(App.self.user.id).data;
        assertEquals("Pike King", kept.nickname);
        // The girl option is stored as sex false, the same value the screen shows as "Female".
        assertFalse(kept.sex);
    }

    /** The phone's gallery: the picture it lists is the file the test wrote. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can set it before Robolectric creates the provider instance.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    @Config(shadows = {FrescoNatives.Memory.class, FrescoNatives.Decode.class, FrescoNatives.Copy.class})
    public void avatarFromAlbumIsUploaded() throws Exception {
        signedIn();
        // Not above the 42dp avatar size, so Fresco needs no native JPEG resizing.
        Gallery.path = new File(App.self.getCacheDir(), "pick.jpg").getPath();
        try (FileOutputStream f = new FileOutputStream(Gallery.path)) {
            // Writes a 40×40 JPEG at quality 90 to the path the provider will report.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        Robolectric.setupContentProvider(Gallery.class, "media");
        UserInfoActivity info = open(UserInfoActivity.class);
        // The window is shown, as on the phone, so the avatar view loads what it is given.
        info.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Calling onChoose directly with the album id performs the menu choice, which starts an
        // ACTION_PICK intent.
        info.onChoose(R.id.choose_album);
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands the pick result back as if the user chose a picture. The screen then resolves the
        // URI through Gallery to the file and uploads it.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        await(() -> App.self.user.photo != null);
        // The stored photo path must be under the server's /files/ address, and the server's
        // profile must carry the same path.
        assertTrue(App.self.user.photo.relativePath.startsWith(server.getBaseUrl() + "/files/"));
        assertEquals(App.self.user.photo.relativePath, UserData.getUserInfo(App.self.user.id).data.photo.relativePath);
    }

    @Test
    public void changePasswordThenLoginWithIt() throws Exception {
        User u = signedIn();
        UserInfoActivity info = open(UserInfoActivity.class);
        info.findViewById(R.id.set_pwd_rl).performClick();
        ChangePwdActivity change = next(info, ChangePwdActivity.class);
        type(change, R.id.pwd_edite_view, "better1");
        type(change, R.id.pwd2_edite_view, "better1");
        assertEquals("Saved", toast(change, R.id.submit));
        // A successful change also replaces the saved password, which the automatic login below
        // depends on.
        assertEquals("better1", SharePreferenceUtil.getString(App.self, LoginActivity.PWD));

        App.self.user = null;
        // Nothing is typed: LoginActivity logs in from the saved account and the new saved
        // password.
        open(LoginActivity.class);
        await(() -> App.self.user != null);
        assertEquals(u.id, App.self.user.id);
        // The old password is refused after the change.
        assertFalse(UserData.login(u.loginAccount, "secret1").isOk());
    }

    @Test
    public void feedbackSentOnlyWithText() throws Exception {
        signedIn();
        FeedBackActivity fb = open(FeedBackActivity.class);
        // Input of only spaces is treated as empty and is not sent.
        type(fb, R.id.edite_view, "   ");
        assertEquals("Please write your feedback", toast(fb, R.id.submit));
        type(fb, R.id.edite_view, "More fish please");
        assertEquals("Thanks for your feedback", toast(fb, R.id.submit));
        assertTrue(fb.isFinishing());
    }

    @Test
    public void ratingSentOnlyWithStars() throws Exception {
        signedIn();
        RattingActivity rate = open(RattingActivity.class);
        assertEquals("Please choose a rating", toast(rate, R.id.submit));
        // Sets four stars directly through the listener method; no view is passed.
        rate.onRatingChange(null, 4);
        assertEquals("Thanks for rating", toast(rate, R.id.submit));
        assertTrue(rate.isFinishing());
    }

    @Test
    public void logoutClearsUser() throws Exception {
        signedIn();
        UserInfoActivity info = open(UserInfoActivity.class);
        info.findViewById(R.id.logout).performClick();
        assertNull(App.self.user);
        // Logout blanks the saved password and clears the in-memory user.
        assertEquals("", SharePreferenceUtil.getString(App.self, LoginActivity.PWD));
        assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        // After a restart there is still no user, so logout also removed the saved user.
        App.self.onCreate();
        assertNull(App.self.user);
    }

    // ---- rules ----

    @Test
    public void registerRefusesEmptyFieldsAndWrongCaptchaAndCountsDown() throws Exception {
        RegistActivity reg = open(RegistActivity.class);
        // Each submit reports the first missing field, in this order: account, then code, then
        // password.
        assertEquals("Please enter your phone number or e-mail", toast(reg, R.id.submit));
        // A value that is neither a phone number nor an e-mail address is refused before any code
        // is requested.
        type(reg, R.id.account_edite_view, "no account");
        assertEquals("Please enter your phone number or e-mail", toast(reg, R.id.get_code_rv));
        type(reg, R.id.account_edite_view, "cd" + System.nanoTime() + "@example.com");
        assertEquals("Please enter the code", toast(reg, R.id.submit));
        type(reg, R.id.code_edite_view, "1234567");
        assertEquals("Please enter the password", toast(reg, R.id.submit));
        type(reg, R.id.pwd_edite_view, "secret1");
        // All fields pass the local checks, so this message is the server's answer to a code that
        // was never sent.
        assertEquals("The verification code is wrong.", toast(reg, R.id.submit));

        TextView btn = (TextView) reg.findViewById(R.id.get_code_rv);
        // Requesting a code disables the button and starts a 60-second countdown on its label.
        assertEquals("Code sent", toast(reg, R.id.get_code_rv));
        assertEquals("Again in 60 s", btn.getText().toString());
        assertFalse(btn.isEnabled());
        // idleFor advances the looper clock, so the countdown ticks without real waiting: 60 − 30
        // leaves 30, and after 31 more seconds (61 in total) the button is reset and enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("Again in 30 s", btn.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("Get code", btn.getText().toString());
        assertTrue(btn.isEnabled());
    }

    @Test
    public void newPasswordsMustMatch() throws Exception {
        signedIn();
        ChangePwdActivity change = open(ChangePwdActivity.class);
        type(change, R.id.pwd_edite_view, "better1");
        type(change, R.id.pwd2_edite_view, "better2");
        assertEquals("The passwords do not match", toast(change, R.id.submit));
        // The two passwords match but have five characters, so the length rule rejects them.
        type(change, R.id.pwd_edite_view, "short");
        type(change, R.id.pwd2_edite_view, "short");
        assertEquals("The password needs at least 6 characters", toast(change, R.id.submit));

        // The mismatch message comes back even with a code that was never requested, so this check
        // runs before the code is used.
        FindPwdActivity find = open(FindPwdActivity.class);
        type(find, R.id.account_edite_view, App.self.user.loginAccount);
        type(find, R.id.code_edite_view, "123456");
        type(find, R.id.pwd_edite_view, "newpass");
        type(find, R.id.pwd2_edite_view, "newpasz");
        assertEquals("The passwords do not match", toast(find, R.id.submit));
    }
}

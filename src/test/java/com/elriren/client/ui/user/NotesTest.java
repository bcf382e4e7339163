/*
 * Drives the fishing journal's activities through Robolectric and checks the results both on
 * screen and through the data-layer calls. One server runs for the whole class, and before each
 * test a newly registered account is signed in, with a fixed location. The app's requests finish
 * on other threads, so the helpers repeatedly run the main looper and poll a condition rather than
 * asserting at once. Calling newUser partway through a test switches App.self.user to a stranger,
 * which is how the privacy checks look at notes from outside. The calendar helpers find the
 * library's day cells by class name and read each cell's date reflectively.
 */
package com.elriren.client.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;

import com.elriren.client.App;
import com.elriren.client.R;
import com.elriren.client.bean.FishCircle;
import com.elriren.client.bean.GpsLoction;
import com.elriren.client.bean.Note;
import com.elriren.client.bean.User;
import com.elriren.client.data.FishCircleData;
import com.elriren.client.data.NotesData;
import com.elriren.client.data.UserData;
import com.elriren.client.ui.photo.ViewPagerActivity;
import com.elriren.client.utils.SharePreferenceUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

/** The fishing journal's screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * Shared by every test; it starts once in startServer and stops once in stopServer.
     */
    private static BackendServer server;
    /**
     * The first 11 characters of this pattern, "yyyy-MM-dd ", are the date part that
     * calendarDayRules compares.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * JUnit builds a new instance for each test, so this is the time that test began; the journal
     * queries pass it to pick the day.
     */
    private final String today = TIME.format(Calendar.getInstance().getTime());
    /**
     * Set by signIn and left unchanged by later newUser calls, so it keeps naming the first
     * account even after the app switches users.
     */
    private User me;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() {
        // This is set before newUser so that the registration and login calls go to this test
        // server.
        SharePreferenceUtil.setValue(App.self, "server_url", server.getBaseUrl());
        me = newUser();
        // The city is what AddNoteActivity sends as the "city" extra when it opens the place
        // picker.
        App.self.location = new GpsLoction(30.25, 120.16);
        App.self.location.city = "Hangzhou";
    }

    private static User newUser() {
        // nanoTime makes the account unique on every call, so registering again in the same run
        // does not collide with an earlier account.
        String account = "angler" + System.nanoTime() + "@example.com";
        assertTrue(UserData.getCode(account).isOk());
        // The server returns the code it issued to this account through getCode, which lets
        // registration go ahead.
        assertTrue(UserData.register(account, "secret1", server.lastCaptcha(account)).isOk());
        // This signs the new account into the app as well as returning it.
        return App.self.user = UserData.login(account, "secret1").data;
    }

    @Test
    public void addNoteWithPhotoAppearsOnItsDayAndMonth() throws Exception {
        MyNoteListActivity list = Robolectric.buildActivity(MyNoteListActivity.class).setup().get();
        list.findViewById(R.id.comm_txt_btn_right).performClick();
        // The add screen is built from the intent that the list's right-hand button started.
        AddNoteActivity add = Robolectric.buildActivity(AddNoteActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((TextView) add.findViewById(R.id.loc_title_edittext)).setText("Dawn");
        ((TextView) add.findViewById(R.id.get_edite_view)).setText("two carp");
        add.findViewById(R.id.loc_edite_view).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals("Hangzhou", pick.getStringExtra("city"));
        // This hands back the place as if the picker had returned "West Lake" in its "result"
        // extra.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", "West Lake"));
        add.findViewById(R.id.is_select_txt).performClick();
        popup().getContentView().findViewById(R.id.take_pic).performClick(); // "Private"

        ViewGroup photos = (ViewGroup) add.findViewById(R.id.photos);
        // Here the first tile in the strip opens the photo menu.
        photos.getChildAt(0).performClick();
        popup().getContentView().findViewById(R.id.choose_album).performClick();
        Intent album = shadowOf(add).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://gallery/images/7");
        String path = photoFile();
        // Every column lookup gives index 0 and every getString gives the temp file's path, so the
        // picked Uri resolves to that file.
        shadowOf(add.getContentResolver()).setCursor(picked, new BaseCursor() { // the gallery's row
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return path; }
        });
        shadowOf(add).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        // The strip grows by one tile for the picked photo.
        assertEquals(2, photos.getChildCount());
        add.findViewById(R.id.comm_txt_btn_right).performClick();
        // The post runs off the main thread, so this keeps pumping the looper until the screen
        // closes itself.
        waitFor(add::isFinishing);
        assertEquals("Posted", ShadowToast.getTextOfLatestToast());

        // Opening the day only works once today shows as marked, which needs the saved note.
        NoteListActivity day = openDayFromCalendar(CalendarDay.today());
        waitForText(day, "two carp");
        // The user is new, so the first entry on page 1 for today is the note just posted.
        Note note = NotesData.getMyJournal(me.id, 1, today).data.get(0);
        assertEquals("West Lake", note.address);
        assertEquals(1, note.photos.length);
        newUser();
        // The app is now signed in as someone else, and the first account's private note no longer
        // comes back.
        assertTrue("private", NotesData.getMyJournal(me.id, 1, today).data.isEmpty());
    }

    @Test
    public void openNoteShowsItsPhotos() throws Exception {
        // Two uploaded photo ids are joined with ";" into one string.
        createNote("a pike", upload() + ";" + upload());
        MyNoteListActivity list = Robolectric.buildActivity(MyNoteListActivity.class).setup().get();
        // Tapping today loads that day's notes into the list on the same screen.
        tapDay((MaterialCalendarView) list.findViewById(R.id.calendarView), CalendarDay.today());
        ((View) waitForText(list, "a pike").getParent()).performClick();

        NoteInfoActivity info = Robolectric.buildActivity(NoteInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // "Lake" is the address that createNote gives the note.
        waitForText(info, "Lake");
        ViewGroup tiles = (ViewGroup) info.findViewById(R.id.photos);
        assertEquals(2, tiles.getChildCount());
        tiles.getChildAt(0).performClick();
        ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals(0, ((ViewPager) pager.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void editKeepsPhotosAndPrivacyChoice() throws Exception {
        String id = createNote("a pike", upload());
        // The note just created, fetched as a circle entry, is what the edit screen is opened
        // with.
        FishCircle f = FishCircleData.getMyCircleJournal(1).data.get(0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UpDateNoteActivity.toUpDateNoteActivity(host, f);
        UpDateNoteActivity edit = Robolectric.buildActivity(UpDateNoteActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // "Dawn" is the title that createNote sets.
        assertEquals("Dawn", ((TextView) edit.findViewById(R.id.loc_title_edittext)).getText().toString());
        ((TextView) edit.findViewById(R.id.get_edite_view)).setText("two pike");
        // The privacy menu closed without a choice leaves the photo menu picking photos.
        edit.findViewById(R.id.is_select_txt).performClick();
        // Closing the menu without choosing anything is the case under test.
        popup().dismiss();
        ViewGroup photos = (ViewGroup) edit.findViewById(R.id.photos);
        // On this screen the photo menu is opened from the last tile.
        photos.getChildAt(photos.getChildCount() - 1).performClick();
        popup().getContentView().findViewById(R.id.choose_album).performClick();
        // No result is delivered for this pick, so the note keeps only the photo it was loaded
        // with.
        assertEquals(Intent.ACTION_PICK, shadowOf(edit).getNextStartedActivityForResult().intent.getAction());
        edit.findViewById(R.id.is_select_txt).performClick();
        popup().getContentView().findViewById(R.id.take_pic).performClick(); // "Private"
        edit.findViewById(R.id.comm_txt_btn_right).performClick();
        waitFor(edit::isFinishing);

        Note note = NotesData.getJournal(id).data;
        assertEquals("two pike", note.myGain);
        // The saved note keeps the same photo id it had before editing.
        assertEquals(f.photos[0].id, note.photos[0].id);
        newUser();
        // Once the app is signed in as another user, fetching the private note by id fails.
        assertFalse("private", NotesData.getJournal(id).isOk());
    }

    @Test
    public void longPressDeletesOwnNote() throws Exception {
        // An empty photo string creates a note with no photos.
        createNote("a pike", "");
        NoteListActivity day = openDayFromCalendar(CalendarDay.today());
        // performLongClick returns true only if a listener took the press, so this proves the row
        // has one.
        assertTrue(((View) waitForText(day, "a pike").getParent()).performLongClick());
        find(popup().getContentView(), text("Delete")).performClick();
        waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
        // The row is gone from the screen as well as from the server.
        assertNull(find(day.getWindow().getDecorView(), text("a pike")));
        assertTrue(NotesData.getMyJournal(me.id, 1, today).data.isEmpty());
    }

    @Test
    public void othersNotesShowWithoutAddOrDelete() throws Exception {
        // The note below is created under this other account, and then the first account signs
        // back in.
        User other = newUser();
        createNote("a perch", "");
        App.self.user = UserData.login(me.loginAccount, "secret1").data;
        MyNoteListActivity list = Robolectric.buildActivity(MyNoteListActivity.class,
                new Intent(App.self, MyNoteListActivity.class).putExtra("uid", other.id)).setup().get();
        // The add button is hidden when the list shows another user's notes.
        assertEquals(View.GONE, list.findViewById(R.id.comm_txt_btn_right).getVisibility());
        MaterialCalendarView cv = (MaterialCalendarView) list.findViewById(R.id.calendarView);
        // Today turning selected shows that the other user's marks have loaded.
        waitFor(() -> cv.getSelectedDates().contains(CalendarDay.today()));
        tapDay(cv, CalendarDay.today());
        // Returning false means the row has no long-press handler, so there is no delete menu.
        assertFalse(((View) waitForText(list, "a perch").getParent()).performLongClick());
    }

    /** NoteCalenderActivity: another month loads its marks, an empty past day adds a note dated that day, a future day does nothing. */
    @Test
    public void calendarDayRules() throws Exception {
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // The 15th exists in every month, so setting it never rolls over into the next month.
        last.set(Calendar.DATE, 15);
        assertTrue(NotesData.createJournal("Old", "1", "Pond", "a roach", "", "", TIME.format(last.getTime())).isOk());
        NoteCalenderActivity cal = Robolectric.buildActivity(NoteCalenderActivity.class).setup().get();
        MaterialCalendarView cv = (MaterialCalendarView) cal.findViewById(R.id.calendarView);
        cv.goToPrevious();
        // Days that have notes are shown as selected dates, so this waits for the previous month's
        // marks to load.
        waitFor(() -> cv.getSelectedDates().contains(CalendarDay.from(last)));

        // The 14th of the same month has no note and lies in the past, so tapping it should open
        // the add screen.
        last.set(Calendar.DATE, 14);
        tapDay(cv, CalendarDay.from(last));
        Intent next = shadowOf(cal).getNextStartedActivity();
        assertEquals(AddNoteActivity.class.getName(), next.getComponent().getClassName());
        AddNoteActivity add = Robolectric.buildActivity(AddNoteActivity.class, next).setup().get();
        // Only the "yyyy-MM-dd " prefix is compared, because the time of day in add.date can
        // differ.
        assertTrue(add.date.startsWith(TIME.format(last.getTime()).substring(0, 11)));

        cv.goToNext();
        // Two steps forward from the previous month land on the month after the current one.
        cv.goToNext();
        Calendar future = Calendar.getInstance();
        future.add(Calendar.MONTH, 1);
        // The 1st of next month is always in the future.
        future.set(Calendar.DATE, 1);
        tapDay(cv, CalendarDay.from(future));
        // Null means the tap started no activity.
        assertNull(shadowOf(cal).getNextStartedActivity());
    }

    // ---- helpers ----

    private String createNote(String gain, String photoIds) {
        // The note is created for whoever App.self.user is at the time, dated today, with the
        // title "Dawn" and the address "Lake".
        assertTrue(NotesData.createJournal("Dawn", "1", "Lake", gain, "cast", photoIds, today).isOk());
        // Each account is new and this is its first note, so the first entry for today is this
        // note.
        return NotesData.getMyJournal(App.self.user.id, 1, today).data.get(0).id;
    }

    private static String photoFile() throws Exception {
        // The file holds the five bytes of "photo"; callers use only its path.
        File f = File.createTempFile("pic", ".jpg");
        FileOutputStream out = new FileOutputStream(f);
        out.write("photo".getBytes());
        out.close();
        return f.getAbsolutePath();
    }

    private static String upload() throws Exception {
        // This uploads the temp file and returns the id the server gives it.
        return UserData.upload(photoFile(), "").data.id;
    }

    /** Taps the day, shown as marked, on NoteCalenderActivity and opens the list it starts. */
    private static NoteListActivity openDayFromCalendar(CalendarDay day) throws Exception {
        NoteCalenderActivity cal = Robolectric.buildActivity(NoteCalenderActivity.class).setup().get();
        MaterialCalendarView cv = (MaterialCalendarView) cal.findViewById(R.id.calendarView);
        // The day must show as marked before it is tapped; otherwise the tap would follow the rule
        // for an empty day.
        waitFor(() -> cv.getSelectedDates().contains(day));
        tapDay(cv, day);
        Intent next = shadowOf(cal).getNextStartedActivity();
        // A marked day opens NoteListActivity; this fails if the tap started something else.
        assertEquals(NoteListActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NoteListActivity.class, next).setup().get();
    }

    /** Clicks the shown day cell (the library's package-private DayView) as a finger would. */
    private static void tapDay(MaterialCalendarView cv, CalendarDay day) {
        // Running the looper first lets pending layout and posts create the day cells before the
        // search.
        idle();
        // DayView is package-private, so it is matched by its simple name; the visibility check
        // skips hidden cells, which can carry dates from neighbouring months.
        find(cv, v -> v.getClass().getSimpleName().equals("DayView") && v.getVisibility() == View.VISIBLE
                && day.equals(dateOf(v))).performClick();
        idle();
    }

    private static Object dateOf(View dayView) {
        try {
            Method m = dayView.getClass().getMethod("getDate");
            // setAccessible is needed because getDate is declared on a class that is not public,
            // and invoking it without this would throw IllegalAccessException.
            m.setAccessible(true);
            return m.invoke(dayView);
        } catch (Exception e) {
            // Any reflection failure is turned into a test failure.
            throw new AssertionError(e);
        }
    }

    private static Predicate<View> text(String s) {
        // This matches only when the whole text is equal; a view whose text merely contains s does
        // not match.
        return v -> v instanceof TextView && s.equals(((TextView) v).getText().toString());
    }

    /**
     * This is a depth-first search that checks the view before its children and returns the first
     * match, or null if there is none.
     */
    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) return found;
        }
        return null;
    }

    private static View waitForText(Activity act, String s) throws Exception {
        // The one-element array lets the lambda hand the found view back out.
        View[] found = new View[1];
        waitFor(() -> (found[0] = find(act.getWindow().getDecorView(), text(s))) != null);
        return found[0];
    }

    private static PopupWindow popup() {
        // This is the popup most recently shown anywhere in the app, whichever screen opened it.
        return shadowOf(App.self).getLatestPopupWindow();
    }

    private static void idle() {
        // This runs the main-thread tasks due within the next 10 ms of the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Runs the main looper until the condition holds (the app's requests run on their own threads). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each of the 300 tries idles the looper and sleeps 20 ms, so the wait gives up after at
        // least 6 seconds of real time.
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}

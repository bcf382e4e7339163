/*
 * Drives the community screens under Robolectric: circle posts, hot points, notices, follows,
 * favourites and photos. Each test gets its own BackendServer and a fixed App.self.location. Data
 * is seeded through the app's data classes (signIn, spot, post, upload), then screens are opened
 * and the test waits on list counts, view text or toasts. The helpers follow a click to the
 * activity it started, find the shown fragment even inside a page's child manager, reach the
 * RecyclerView inside a list container, and force a layout when a row is not bound yet. Two
 * shadows replace AMap's screenshot and GeocodeSearch's reverse lookup; the second can hold
 * answers back, so late results can be tested.
 */
package com.elriren.client.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cn.flynn.async.Result;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.amap.api.maps.AMap;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.elriren.client.App;
import com.elriren.client.R;
import com.elriren.client.bean.City;
import com.elriren.client.bean.FishCircle;
import com.elriren.client.bean.GpsLoction;
import com.elriren.client.bean.Reply;
import com.elriren.client.bean.UploadResult;
import com.elriren.client.bean.User;
import com.elriren.client.data.BaseEntry;
import com.elriren.client.data.FindData;
import com.elriren.client.data.FishCircleData;
import com.elriren.client.data.NotesData;
import com.elriren.client.data.UserData;
import com.elriren.client.ui.CityListActivity;
import com.elriren.client.ui.CommonListFragment;
import com.elriren.client.ui.MainActivity;
import com.elriren.client.ui.map.navi.GPSNaviActivity;
import com.elriren.client.ui.photo.ViewPagerActivity;
import com.elriren.client.utils.MD5Util;
import com.elriren.client.utils.SharePreferenceUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The community screens against the backend stand-in, run as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /**
     * A per-instance field, because each test starts and stops its own server, so no data carries
     * from one test to the next.
     */
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        SharePreferenceUtil.setValue(App.self, "server_url", server.getBaseUrl());
        // The same coordinates spot uses, so every seeded hot point sits at the user's own
        // position.
        App.self.location = new GpsLoction(30.5, 114.3);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Unlike a screen login, this only sets App.self.user and saves no preferences. Tests switch
     * the acting user by assigning App.self.user directly.
     */
    private User signIn() {
        String account = "angler" + System.nanoTime() + "@example.com";
        UserData.getCode(account);
        UserData.register(account, "secret1", server.lastCaptcha(account));
        Result<User> r = UserData.login(account, "secret1");
        // The server's message is used as the failure text if login is refused.
        assertTrue(r.message, r.isOk());
        return App.self.user = r.data;
    }

    /** A reservoir (type 3) hot point at the user's position. */
    private static String spot(String subject, String privilege, String photoIds) {
        // Privilege is passed through as given; the privacy test passes "0" and reads that hot
        // point as hidden from other users.
        assertTrue(FindData.saveOrUpdateHotspot(30.5, 114.3, subject, "2024-05-06", "rod", "carp", "3", "two carp",
                privilege, photoIds, "Wuhan").isOk());
        // Returns the id at the top of page 1 of the user's hot points.
        return FindData.getMyHotspotList(1).data.get(0).id;
    }

    private static void post(String subject) {
        assertTrue(NotesData.createJournal(subject, "1", "Pier", "a bass", "evening", "", "2024-06-01 19:00:00").isOk());
    }

    private static UploadResult upload() throws Exception {
        // An 8×8 PNG written to a temporary file, uploaded, and returned as its result (an id and
        // a relativePath).
        File f = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        return UserData.upload(f.getPath(), "").data;
    }

    /**
     * Up to 1000 passes: each one idles the main looper, checks the condition and sleeps 10 ms, so
     * the wait is about 10 seconds before it fails with the given label.
     */
    private static void waitFor(String what, Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (c.call()) return;
            Thread.sleep(10);
        }
        fail(what);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent i) {
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Opens the activity the last click on {@code from} started. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return open(cls, i);
    }

    private static <T extends Fragment> T frag(FragmentActivity a, Class<T> cls) {
        // Idling first lets pending fragment transactions commit before the manager is searched.
        ShadowLooper.idleMainLooper();
        return frag(a.getSupportFragmentManager(), cls);
    }

    /** The first shown one, looked for in the pages' own managers too (the notice tabs sit in one). */
    private static <T extends Fragment> T frag(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            // A hidden fragment is skipped together with its children, which is why a hidden tab
            // comes back as null.
            if (f.isHidden()) continue;
            if (cls.isInstance(f)) return cls.cast(f);
            // Searches depth-first through child managers and returns the first shown match.
            T in = frag(f.getChildFragmentManager(), cls);
            if (in != null) return in;
        }
        return null;
    }

    private static View find(Object in, int id) {
        // Accepts only an Activity or a View; anything else fails the cast.
        return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
    }

    private static String text(Object in, int id) {
        return ((TextView) find(in, id)).getText().toString();
    }

    private static void click(Object in, int id) {
        find(in, id).performClick();
    }

    private static RecyclerView list(Object in) {
        // For a fragment, the search starts from its root view.
        Object root = in instanceof Fragment ? ((Fragment) in).getView() : in;
        ViewGroup l = (ViewGroup) find(root, R.id.listview);
        if (l == null) l = (ViewGroup) find(root, R.id.list); // the photo grid
        // Returns the first RecyclerView that is a direct child of the container, or null if there
        // is none.
        for (int i = 0; i < l.getChildCount(); i++)
            if (l.getChildAt(i) instanceof RecyclerView) return (RecyclerView) l.getChildAt(i);
        return null;
    }

    private static int count(Object in) {
        return list(in).getAdapter().getItemCount();
    }

    private static View row(RecyclerView rv, int i) {
        ShadowLooper.idleMainLooper();
        // A holder exists only for positions that have been laid out. Measuring and laying out at
        // exactly 1080×2000 binds the rows that fit, so positions beyond that area still come back
        // null.
        if (rv.findViewHolderForAdapterPosition(i) == null) { // not laid out yet
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 2000);
        }
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Row i once the list holds n rows. */
    private static View rowOf(Object in, int i, int n) throws Exception {
        // Waits for exactly n rows, not at least n, so extra or duplicate loads time out.
        waitFor("rows", () -> count(in) == n);
        return row(list(in), i);
    }

    /** Presses the right button (Delete) of the confirm popup. */
    private static void confirm() {
        // Reaches the button by position in the popup's view tree (the first child of the content,
        // then that child's last child, then its third child), so a change to the popup's layout
        // breaks this.
        ViewGroup card = (ViewGroup) ((ViewGroup) shadowOf(App.self).getLatestPopupWindow().getContentView()).getChildAt(0);
        ((ViewGroup) card.getChildAt(card.getChildCount() - 1)).getChildAt(2).performClick();
    }

    private static void toast(Context c, int res) throws Exception {
        // Compares the latest toast with the resource string, which keeps this independent of the
        // language in use.
        waitFor(c.getString(res), () -> c.getString(res).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void broadcast(Context c, Intent i) {
        LocalBroadcastManager.getInstance(c).sendBroadcast(i);
        // The idle delivers the local broadcast before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    /** The "me" tab's view. */
    private static View me(UserMainActivity main) {
        // Clicking the tab first makes MyFragment exist and shown, which frag needs in order to
        // return it.
        click(main, R.id.tab_my);
        return frag(main, MyFragment.class).getView();
    }

    @Test
    public void homeAndMapTabButtonsOpenTheirTab() throws Exception {
        signIn();
        spot("Bend", "1", "");
        post("Pier bass");
        server.addNotice("1", "Opening hours", "<p>9 to 5</p>");

        MainActivity home = open(MainActivity.class, null);
        click(home, R.id.menu_fish_circle_rl);
        UserMainActivity main = next(home, UserMainActivity.class);
        // Advances the clock by 500 ms, so delayed work started as the tabs load gets to run.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("Pier bass", text(rowOf(frag(main, FishCircleFragment.class), 0, 1), R.id.content));
        // the map screens' tab buttons send the index
        tab(main, 1);
        assertEquals("Bend", text(rowOf(frag(main, FindFragment.class), 0, 1), R.id.title));
        tab(main, 2);
        assertEquals("Opening hours", text(rowOf(frag(main, NoticeDataFragment.class), 0, 1), R.id.notice_title));
        tab(main, 3);
        View my = frag(main, MyFragment.class).getView();
        // The "(0)" fans label appears only once the profile counts have loaded.
        waitFor("counts", () -> text(my, R.id.txt_my_fans).equals(main.getString(R.string.txt_fans) + "(0)"));
        // Null because the circle tab is now hidden and frag skips hidden fragments.
        assertEquals(null, frag(main, FishCircleFragment.class)); // hidden
    }

    private static void tab(UserMainActivity main, int index) {
        // Sends the same scroll broadcast that the map screens send to switch to a tab by index.
        broadcast(main, new Intent(TabsFragment.ACTION_SCROLL).putExtra(TabsFragment.ACTION_SCROLL_TAG, index));
    }

    @Test
    public void findFollowsTheHotTypeAndTheCityChosen() throws Exception {
        signIn();
        spot("Bend", "1", "");
        UserMainActivity main = open(UserMainActivity.class, null);
        click(main, R.id.tab_find);
        FindFragment find = frag(main, FindFragment.class);
        rowOf(find, 0, 1);
        click(find.getView(), R.id.hot_choose);
        assertEquals("find_hot_type", next(main, HotTypeActivity.class).getIntent().getStringExtra("type"));
        // The seeded hot point has type 3. A type list of "7;8" leaves it out and "2;3" includes
        // it, so the count goes to 0 and back to 1.
        broadcast(main, new Intent("com.fish.hot_type.change").putExtra("data", "7;8"));
        waitFor("boat hire only", () -> count(find) == 0);
        broadcast(main, new Intent("com.fish.hot_type.change").putExtra("data", "2;3"));
        waitFor("reservoirs", () -> count(find) == 1);

        click(find.getView(), R.id.city_choose);
        assertEquals(CityListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        City far = new City();
        far.g = "120.15,30.28|120.2,30.3";
        // The chosen city's g value replaces the search area, and nothing seeded lies near it.
        broadcast(main, new Intent(CityListActivity.ACTION_CITY_CHANGE).putExtra("data", far));
        waitFor("nothing near the other city", () -> count(find) == 0);
    }

    @Test
    public void hotPointDetailLikesFavouritesShowsPhotosAndNavigates() throws Exception {
        signIn();
        // The two uploaded photo ids are joined with ";" in the photo field.
        String id = spot("Bend", "1", upload().id + ";" + upload().id);
        UserMainActivity main = open(UserMainActivity.class, null);
        click(main, R.id.tab_find);
        rowOf(frag(main, FindFragment.class), 0, 1).performClick();
        FindInfoActivity info = next(main, FindInfoActivity.class);
        String likes = info.getString(R.string.tab_like);
        // The like label is the like string followed by the count, so "0" means the detail has
        // loaded.
        waitFor("detail", () -> text(info, R.id.like_tv).equals(likes + 0));

        click(info, R.id.find_like);
        waitFor("liked", () -> text(info, R.id.like_tv).equals(likes + 1));
        assertTrue(find(info, R.id.like_ico).isSelected());
        click(info, R.id.find_fav);
        waitFor("favourite", () -> find(info, R.id.fav_ico).isSelected());
        assertEquals(1, FindData.getHotspotInfo(id).data.thumbCount);
        View my = me(main);
        // The favourite count on the "me" tab shows the server-side change.
        waitFor("count", () -> text(my, R.id.txt_my_collect).equals(main.getString(R.string.tab_fav) + "(1)"));

        ((ViewGroup) find(info, R.id.point_photo)).getChildAt(0).performClick();
        // Tapping the first photo opens the pager at index 0.
        assertEquals(0, ((ViewPager) find(next(info, ViewPagerActivity.class), R.id.view_pager)).getCurrentItem());
        click(info, R.id.point_addr_navigation);
        // The distance is "0m" because the hot point is at the user's own location.
        assertEquals(info.getString(R.string.distance_str, "0m"), text(next(info, GPSNaviActivity.class), R.id.navi_distance));

        click(my, R.id.my_fav_ll);
        MyFavFragment favs = frag(next(main, MyFavActivity.class), MyFavFragment.class);
        // A long press brings up the confirm popup; confirming removes the favourite on the server
        // too.
        rowOf(favs, 0, 1).performLongClick();
        confirm();
        waitFor("unfavourited", () -> count(favs) == 0);
        assertTrue(FindData.getMyHotspotEnshrineList(1).data.isEmpty());
    }

    /** The map engine draws nothing on the test JVM; its screenshot is a plain bitmap. */
    @Implements(value = AMap.class, isInAndroidSdk = false)
    public static class MapShot {
        @Implementation
        protected void getMapScreenShot(AMap.OnMapScreenShotListener l) {
            // Answers at once with a blank 320×200 bitmap, so sharing has an image without a map
            // engine.
            l.onMapScreenShot(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888));
        }
    }

    @Test
    @Config(shadows = MapShot.class)
    public void hotPointIsSharedToTheCircleAndToAPlatform() throws Exception {
        signIn();
        String id = spot("Bend", "1", "");
        FindInfoActivity info = open(FindInfoActivity.class, new Intent().putExtra("find", FindData.getHotspotInfo(id).data));
        click(info, R.id.find_share);
        // The first item shares to the circle, which creates a post carrying the hot point's
        // subject and one photo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the fishing circle
        toast(info, R.string.action_ok);
        FishCircle post = FishCircleData.getMyCircleJournal(1).data.get(0);
        assertEquals("Bend", post.process);
        assertEquals(1, post.photos.length);

        // A one-element array, so the anonymous receiver can write a result the test reads.
        final String[] outcome = new String[1];
        LocalBroadcastManager.getInstance(info).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records the hot point id and the "ZT" status; the wait below expects "success".
                outcome[0] = intent.getStringExtra("id") + " " + intent.getStringExtra("ZT");
            }
        }, new IntentFilter("com.fish.share"));
        // Gives the Wechat platform a signed-in user; the finally block clears it so later tests
        // are not affected.
        ShareSDK.setUser(Wechat.NAME, "wx1", "Angler", "m", null);
        try {
            click(info, R.id.find_share);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            waitFor("shared", () -> (id + " success").equals(outcome[0]));
        } finally {
            ShareSDK.setUser(Wechat.NAME, null, null, null, null);
        }
    }

    @Test
    public void commentNeedsStarsAndPagesByTotal() throws Exception {
        signIn();
        String id = spot("Bend", "1", "");
        // PAGE_SIZE + 1 replies, so the list needs exactly two pages.
        for (int i = 0; i <= BaseEntry.PAGE_SIZE; i++) FindData.createHotspotReply(id, "c" + i, "4");
        FindInfoActivity info = open(FindInfoActivity.class, new Intent().putExtra("find", FindData.getHotspotInfo(id).data));
        click(info, R.id.find_comment);
        FindCommentActivity c = next(info, FindCommentActivity.class);
        RecyclerView rv = list(c);
        rowOf(c, 0, BaseEntry.PAGE_SIZE);
        c.onRefresh(); // pulled down, then scrolled to the end before the list is back
        rv.scrollBy(0, 100000);
        // The loading dialog being null means the refresh has finished.
        waitFor("reloaded", () -> c.mAsyncDialog == null);
        // Scrolling up and then back to the end asks for the next page once the refresh is done.
        rv.scrollBy(0, -100000);
        rv.scrollBy(0, 100000);
        waitFor("second page, as total counts two", () -> count(c) == BaseEntry.PAGE_SIZE + 1);
        // Waits again and recounts, so a second load of the same page would show up as extra rows.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("each page once", BaseEntry.PAGE_SIZE + 1, count(c));

        ((TextView) find(c, R.id.edite_view)).setText("Good bank");
        click(c, R.id.action_send);
        // Sending without stars is refused with the star_null message.
        toast(c, R.string.star_null);
        View bar = find(c, R.id.rating);
        // A touch release at 70% of the bar's width sets the stars.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() * 0.7f, 1, 0));
        click(c, R.id.action_send);
        waitFor("sent", () -> "Good bank".equals(text(row(rv, 0), R.id.content)));
        // After sending, the list is reloaded to a single page with the new comment on top, so the
        // count is back to PAGE_SIZE.
        assertEquals(BaseEntry.PAGE_SIZE, count(c));
        assertEquals(4, FindData.getHotspotInfo(id).data.suggestLevel);
    }

    @Test
    public void followFromACirclePostCountsAFanAndUnfollows() throws Exception {
        User angler = signIn();
        post("Pier bass");
        UserMainActivity main = open(UserMainActivity.class, null);
        // The user's own post cannot be followed.
        click(rowOf(frag(main, FishCircleFragment.class), 0, 1), R.id.attention);
        toast(main, R.string.dont_attention);

        // The second signIn makes a new user the acting one.
        User fan = signIn();
        main = open(UserMainActivity.class, null);
        click(rowOf(frag(main, FishCircleFragment.class), 0, 1), R.id.head);
        UserInfoOtherActivity other = next(main, UserInfoOtherActivity.class);
        waitFor("profile", () -> text(other, R.id.user_nike).equals(angler.nickname));
        click(other, R.id.attention);
        waitFor("followed", () -> text(other, R.id.attention).equals(other.getString(R.string.has_attention)));
        click(me(main), R.id.my_attention_ll);
        assertEquals(angler.nickname, text(rowOf(frag(next(main, MyAttentionActivity.class), AttentionFragment.class), 0, 1), R.id.user_name));

        // Switching back only in memory, since signIn saved nothing.
        App.self.user = angler;
        UserMainActivity mine = open(UserMainActivity.class, null);
        View my = me(mine);
        waitFor("fans", () -> text(my, R.id.txt_my_fans).equals(mine.getString(R.string.txt_fans) + "(1)"));
        click(my, R.id.my_funs_ll);
        assertEquals(fan.nickname, text(rowOf(frag(next(mine, MyFunsActivity.class), FunsFragment.class), 0, 1), R.id.user_name));

        App.self.user = fan;
        // Unfollows from the profile screen that is still open, acting again as the fan.
        click(other, R.id.attention);
        waitFor("unfollowed", () -> text(other, R.id.attention).equals(other.getString(R.string.attention)));
        assertTrue(UserData.getMyAttentionList(1).data.isEmpty());
    }

    @Test
    public void circlePostIsLikedReportedAndHidden() throws Exception {
        signIn();
        post("Pier bass");
        post("Dawn pike");
        // A different user views the posts, so report and hide apply to someone else's posts.
        signIn();
        UserMainActivity main = open(UserMainActivity.class, null);
        FishCircleFragment circle = frag(main, FishCircleFragment.class);
        View top = rowOf(circle, 0, 2);
        // The newer post is listed first.
        assertEquals("Dawn pike", text(top, R.id.content));
        click(top, R.id.like_ll);
        // The row is looked up again because rebinding can replace the view that was clicked.
        waitFor("liked", () -> text(row(list(circle), 0), R.id.like_count).equals("1"));
        click(row(list(circle), 0), R.id.up_service);
        toast(main, R.string.ask_service_success);
        click(row(list(circle), 0), R.id.no_see);
        waitFor("hidden", () -> count(circle) == 1);
        ((CommonListFragment) circle).onRefresh();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Pier bass", text(rowOf(circle, 0, 1), R.id.content));
    }

    @Test
    public void ownPostFromMyCircleTakesRepliesShowsLikesAndIsDeleted() throws Exception {
        User angler = signIn();
        post("Pier bass");
        String id = FishCircleData.getMyCircleJournal(1).data.get(0).id;
        User fan = signIn();
        // The fan likes the post through the data class before the owner opens it.
        FishCircleData.createCircleJournalThumbUp(id);
        App.self.user = angler;
        UserMainActivity main = open(UserMainActivity.class, null);
        click(me(main), R.id.my_circle);
        MycircleActivity mine = next(main, MycircleActivity.class);
        click(rowOf(frag(mine, FishCircleMyFragment.class), 0, 1), R.id.goto_detail);
        FishCircleActivity post = next(mine, FishCircleActivity.class);

        ((TextView) find(post, R.id.edite_view)).setText("Nice one");
        click(post, R.id.action_send);
        ListView replies = (ListView) find(post, R.id.reply_list);
        waitFor("reply", () -> replies.getAdapter().getCount() == 2); // the post header and the reply
        assertEquals("Nice one", ((Reply) replies.getAdapter().getItem(1)).content);
        // The comment count shows the reply just sent.
        assertEquals("1", text(post, R.id.comment_count));
        click(post, R.id.tab_like);
        assertEquals(fan.nickname, text(rowOf(frag(post, FishCircleLikeFragment.class), 0, 1), R.id.uname));

        // the community entered again shows everyone's circle, with report and hide
        View again = rowOf(frag(open(UserMainActivity.class, null), FishCircleFragment.class), 0, 1);
        assertEquals(View.VISIBLE, find(again, R.id.no_see).getVisibility());

        click(post, R.id.comm_txt_btn_right);
        assertEquals(UpDateNoteActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        click(post, R.id.circle_delete);
        confirm();
        toast(post, R.string.delete_ok);
        assertTrue(FishCircleData.getMyCircleJournal(1).data.isEmpty());
    }

    @Test
    public void noticeTabOpensANoticeWithItsImage() throws Exception {
        signIn();
        String url = upload().relativePath;
        // The notice body holds an input element whose src is an uploaded file, which the detail
        // screen renders as an image.
        server.addNotice("2", "Match day", "<p>Cast at 8</p><input src=\"" + url + "\">");
        UserMainActivity main = open(UserMainActivity.class, null);
        click(main, R.id.tab_notice);
        ShadowLooper.idleMainLooper();
        click(main, R.id.notice_tab_match_rl);
        rowOf(frag(main, NoticeDataFragment.class), 0, 1).performClick();
        NoticeDetailActivity detail = next(main, NoticeDetailActivity.class);
        TextView content = (TextView) find(detail, R.id.detail_notice_content);
        assertTrue(content.getText().toString().startsWith("Cast at 8"));
        // The image span's source is the raw URL taken from the HTML.
        assertEquals(url, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class)[0].getSource());
        File cached = new File(detail.getCacheDir(), MD5Util.getMD5String(url)); // the getter's download
        waitFor("image", cached::exists);
    }

    @Test
    public void myPrivateHotPointIsNotFoundByOthersAndItsDeleteIsAnnounced() throws Exception {
        User owner = signIn();
        spot("Secret", "0", "");
        signIn();
        UserMainActivity main = open(UserMainActivity.class, null);
        click(main, R.id.tab_find);
        CommonListFragment find = frag(main, FindFragment.class);
        // resultData being set means the load has finished, so a count of 0 is the answer and not
        // a list still loading.
        waitFor("loaded", () -> find.resultData != null);
        assertEquals(0, count(find));

        App.self.user = owner;
        main = open(UserMainActivity.class, null);
        click(me(main), R.id.my_hots_ll);
        MyHotsActivity hots = next(main, MyHotsActivity.class);
        // A one-element array, so the receiver can flag that the delete was announced.
        boolean[] told = {false};
        LocalBroadcastManager.getInstance(hots).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter("com.fish.hots.del_succeed"));
        View row = rowOf(frag(hots, MyHotsFragment.class), 0, 1);
        assertEquals("Secret", text(row, R.id.title));
        row.performLongClick();
        confirm();
        waitFor("announced", () -> told[0]);
        assertTrue(FindData.getMyHotspotList(1).data.isEmpty());
    }

    /** Reverse geocoding answers with the latitude; answers for 31.0 wait until released. */
    @Implements(value = GeocodeSearch.class, isInAndroidSdk = false)
    public static class Geocoder {
        /**
         * Static, so the shadow instances share it; each test that uses it sets a new latch before
         * any lookup.
         */
        static CountDownLatch held;
        static final AtomicInteger waiting = new AtomicInteger();

        @Implementation
        protected RegeocodeAddress getFromLocation(RegeocodeQuery q) throws Exception {
            double lat = q.getPoint().getLatitude();
            // Exact comparison, so only a point at latitude 31.0 waits; all others answer at once.
            if (lat == 31.0) {
                // The counter shows how many lookups are still held, which lets the test wait
                // until every late answer is out.
                waiting.incrementAndGet();
                held.await();
                waiting.decrementAndGet();
            }
            RegeocodeAddress a = new RegeocodeAddress();
            // The address text is "Lat " followed by the latitude, so each row's answer can be
            // told apart.
            a.setFormatAddress("Lat " + lat);
            return a;
        }
    }

    @Test
    @Config(shadows = Geocoder.class)
    public void myHotPointsKeepTheirOwnAddressWhenOneIsDeleted() throws Exception {
        Geocoder.held = new CountDownLatch(1);
        signIn();
        spot("Bend", "1", "");
        // A second hot point at latitude 31.0, whose address lookup stays blocked until the latch
        // is released.
        assertTrue(FindData.saveOrUpdateHotspot(31.0, 114.3, "Reef", "2024-05-06", "rod", "carp", "3", "", "1", "", "Wuhan").isOk());
        MyHotsActivity hots = open(MyHotsActivity.class, null);
        MyHotsFragment mine = frag(hots, MyHotsFragment.class);
        assertEquals("Reef", text(rowOf(mine, 0, 2), R.id.title));
        waitFor("address", () -> text(row(list(mine), 1), R.id.hot_loc).equals("Lat 30.5"));
        // Deletes the Reef row while its lookup is still blocked, so that answer arrives after the
        // rows have shifted.
        row(list(mine), 0).performLongClick(); // the reef's address is still on its way
        confirm();
        waitFor("deleted", () -> count(mine) == 1);
        waitFor("address", () -> text(row(list(mine), 0), R.id.hot_loc).equals("Lat 30.5"));
        // Releases the held lookups, waits until none remain, then allows 300 ms for their results
        // to be handled. The remaining row must still show its own address and not the late one.
        Geocoder.held.countDown();
        waitFor("late answers", () -> Geocoder.waiting.get() == 0);
        Thread.sleep(300);
        assertEquals("Lat 30.5", text(row(list(mine), 0), R.id.hot_loc));
    }

    @Test
    public void circleTabsAndNoticesAreShownOnceAfterTheScreenTurns() throws Exception {
        signIn();
        ActivityController<UserMainActivity> tabs = Robolectric.buildActivity(UserMainActivity.class).setup();
        click(tabs.get(), R.id.tab_notice);
        ShadowLooper.idleMainLooper();
        // Recreating mimics a screen rotation; the counts below show that the fragments were
        // restored and not added a second time.
        tabs.recreate();
        UserMainActivity main = tabs.get();
        ShadowLooper.idleMainLooper();
        assertEquals(3, main.getSupportFragmentManager().getFragments().size()); // tab host, circle and notices
        click(main, R.id.tab_notice);
        NoticeFragment notices = frag(main, NoticeFragment.class);
        // The notice screen holds exactly one child fragment after the recreation.
        assertEquals(1, notices.getChildFragmentManager().getFragments().size());

        ActivityController<MycircleActivity> mine = Robolectric.buildActivity(MycircleActivity.class,
                new Intent().putExtra("ismy", "yes")).setup();
        mine.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(1, mine.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void myPhotosAreShownAndDeleted() throws Exception {
        signIn();
        String first = upload().id;
        upload();
        MyPhotosActivity photos = open(MyPhotosActivity.class, null);
        RecyclerView grid = list(photos);
        // Tapping the second grid cell opens the pager at index 1.
        rowOf(photos, 1, 2).performClick();
        assertEquals(1, ((ViewPager) find(next(photos, ViewPagerActivity.class), R.id.view_pager)).getCurrentItem());
        row(grid, 0).performLongClick();
        confirm();
        waitFor("deleted", () -> count(photos) == 1);
        // Deleting grid row 0 leaves the first upload, so the grid lists the newer photo first.
        assertEquals(first, NotesData.getPhotoList(1).data.get(0).id);
    }
}

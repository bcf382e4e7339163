package com.elriren.client.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import cn.flynn.async.Result;

import com.elriren.client.App;
import com.elriren.client.bean.Find;
import com.elriren.client.bean.FishCircle;
import com.elriren.client.bean.History;
import com.elriren.client.bean.Note;
import com.elriren.client.bean.Notice;
import com.elriren.client.bean.User;
import com.elriren.client.utils.SharePreferenceUtil;

import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        SharePreferenceUtil.setValue(App.self, "server_url", server.getBaseUrl());
    }

    /** Registers a new account with the captcha the server sent and signs it in. */
    private static User signIn() {
        String account = "angler" + System.nanoTime() + "@example.com";
        assertTrue(UserData.getCode(account).isOk());
        Result<Integer> reg = UserData.register(account, "secret1", server.lastCaptcha(account));
        assertTrue(reg.message, reg.isOk());
        Result<User> r = UserData.login(account, "secret1");
        assertTrue(r.message, r.isOk());
        App.self.user = r.data;
        return r.data;
    }

    // ---- accounts ----

    @Test
    public void registerThenLogin() {
        User u = signIn();
        assertFalse(u.accessToken.isEmpty());
        assertEquals(u.loginAccount, u.email);
    }

    @Test
    public void wrongPasswordIsRefused() {
        Result<User> r = UserData.login(signIn().loginAccount, "not-it");
        assertEquals("401", r.code);
        assertEquals("Wrong account or password.", r.message);
    }

    @Test
    public void callWithoutTokenIsRefused() {
        App.self.user = new User();
        assertEquals("401", FindData.getMyHotspotList(1).code);
    }

    // ---- data families ----

    @Test
    public void findsNearbyAndLikes() {
        signIn();
        assertTrue(FindData.saveOrUpdateHotspot(30.5, 114.3, "Bend", "2024-05-06", "rod", "carp", "3", "two carp",
                "1", "", "Wuhan").isOk());
        List<Find> near = FindData.getCircleHotspotList("2;3", 1, 30.51, 114.3, 20).data;
        assertEquals("Bend", near.get(0).subject);
        assertEquals(1112, near.get(0).distance, 2);
        assertEquals("Reservoir", near.get(0).sysDictionary.en);
        assertTrue(FindData.getCircleHotspotList("8", 1, 30.51, 114.3, 20).data.isEmpty());

        String id = near.get(0).id;
        assertTrue(FindData.createHotspotThumbUp(id).isOk());
        assertTrue(FindData.createHotspotEnshrine(id).isOk());
        Find f = FindData.getHotspotInfo(id).data;
        assertTrue(f.isThumbUp && f.isEnshrine);
        assertEquals(1, f.thumbCount);
    }

    @Test
    public void notesByDayAndMonth() {
        User me = signIn();
        assertTrue(NotesData.createJournal("Dawn", "0", "Lake", "a pike", "cast", "", "2024-05-06 07:08:09").isOk());
        List<Note> day = NotesData.getMyJournal(me.id, 1, "2024-05-06 00:00:00").data;
        assertEquals("a pike", day.get(0).myGain);
        assertEquals(Collections.singletonList("2024-05-06"), NotesData.getHasJournalByMonth("2024-05-01 00:00:00", "").data);
    }

    @Test
    public void fishingCircleLike() {
        signIn();
        assertTrue(NotesData.createJournal("Pier", "a bass", "evening", "", "2024-06-01 19:00:00").isOk());
        String post = FishCircleData.getMyCircleJournal(1).data.get(0).id;

        User fan = signIn();
        assertTrue(FishCircleData.createCircleJournalThumbUp(post).isOk());
        assertEquals(fan.id, FishCircleData.getCircleJournalThumbUpList(post, 1).data.get(0).member.id);
        for (FishCircle f : FishCircleData.getCircleJournal(1).data) {
            if (f.id.equals(post)) {
                assertTrue(f.isThumbUp);
                assertEquals(1, f.thumbUpCount);
                return;
            }
        }
        throw new AssertionError("post not in the circle");
    }

    @Test
    public void privateTrackStaysWithItsOwner() {
        User owner = signIn();
        assertTrue(HistoryData.saveOrUpdateHistory("", "2024-05-06 07:00", 30.1, 114.2, 30.2, 114.3, "0",
                server.getBaseUrl() + "/files/1.zip", 1500).isOk());
        List<History> mine = HistoryData.getMyHistory(owner.id, owner.accessToken, 1).data;
        assertEquals(1500, mine.get(0).clientDistance);

        signIn();
        assertTrue(HistoryData.getOtherHistory(owner.id, 1).data.isEmpty());
    }

    @Test
    public void noticesNewestFirst() {
        signIn();
        server.addNotice("2", "Spring match", "<p>Old</p>");
        server.addNotice("2", "Summer match", "<p>New</p>");
        List<Notice> l = NoticeData.getBbsList("2", 1).data;
        assertEquals("Summer match", l.get(0).subject);
        assertEquals("Spring match", l.get(1).subject);
    }

    @Test
    public void pagingCountsPages() {
        signIn();
        for (int i = 0; i < BaseEntry.PAGE_SIZE + 2; i++) {
            server.addNotice("1", "Notice " + i, "");
        }
        Result<List<Notice>> second = NoticeData.getBbsList("1", 2);
        assertEquals(2, second.totalPage);
        assertEquals("Notice 0", second.data.get(1).subject);
    }
}

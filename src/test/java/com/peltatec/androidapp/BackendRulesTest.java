/*
 * Checks the backend's own rules by calling it through the app's RetrofitNetworkManager, with no
 * screen involved. Each test sends requests the way the app's callers build them, blocks on the
 * answer with await, and compares the JSON fields or parsed objects it gets back. The per-instance
 * run suffix keeps device ids, nicknames and comment text unique, so repeated runs against the
 * same backend data don't collide. setUp must start the backend before the client is built.
 */
package com.peltatec.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.free.cast.listen.one.object.CastObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.object.CastObjects;
import com.peltatec.androidapp.object.CouponObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import io.reactivex.Flowable;

/**
 * The stand-in backend's own rules that the jobs rest on, asked through the app's client (RetrofitNetworkManager) with
 * the parameters the app's callers send: cast-list filters and paging, comment ownership, per-device state.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendRulesTest {
    /**
     * Built from the app's own api_app_base resource, so requests go to the address the app itself
     * would call.
     */
    private RetrofitNetworkManager net;
    /**
     * JUnit 4 creates a new instance for each test method, so every test gets its own
     * eight-character suffix.
     */
    private final String run = UUID.randomUUID().toString().substring(0, 8);

    @Before
    public void setUp() throws Exception {
        // Must come before the client is built, so the first request has a live server to reach.
        Backend.ensureRunning();
        net = RetrofitNetworkManager.getInstance(RuntimeEnvironment.getApplication().getString(R.string.api_app_base));
    }

    /** The Flowable's answer, delivered on the main looper as the app receives it. */
    private static <T> T await(Flowable<T> flowable) {
        // One reference holds either the emitted value or the error, so the wait below stops on
        // whichever arrives first.
        AtomicReference<Object> out = new AtomicReference<>();
        flowable.subscribe(out::set, out::set);
        // The wait is bounded by the 10000 passed to Host.idleUntil; if nothing arrived by then,
        // out stays empty and null is returned.
        Host.idleUntil(() -> out.get() != null, 10000);
        // An error delivered through onError becomes an AssertionError, so the test fails with the
        // server or parsing cause attached.
        if (out.get() instanceof Throwable) {
            throw new AssertionError((Throwable) out.get());
        }
        @SuppressWarnings("unchecked") T value = (T) out.get();
        return value;
    }

    /**
     * Always queries program 11 and keeps the ids in the order served, so list equality checks the
     * ordering as well as the filter.
     */
    private List<String> casts(String page, String ordering, String word, String weekno, String sdate, String edate) {
        CastObjects list = await(net.requestGetCastList("11", page, ordering, word, weekno, sdate, edate));
        List<String> ids = new ArrayList<>();
        for (CastObject c : list.getArrayList()) {
            ids.add(c.getCastId());
        }
        return ids;
    }

    /** Filters the page's own job doesn't combine: all three with the title word at once, both range ends inclusive; paging. */
    @Test
    public void castListFiltersAndPaging() {
        // program 11: 1101 Mon 2024-05-06 ... 1105 Fri 2024-05-10; weekno is Calendar.DAY_OF_WEEK (Sun = 1)
        assertEquals(List.of("1102", "1103", "1104"), casts("1", "ASC", "", "", "20240507", "20240509"));
        // Trace: the date range 0508–0509 leaves 1103 (Wed) and 1104 (Thu); weekno 3,5,6 means
        // Tue, Thu and Fri, which drops 1103; the title word must then still match 1104.
        assertEquals(List.of("1104"), casts("1", "ASC", "회", "3,5,6", "20240508", "20240509"));

        // All five casts fit on one page, so the totals read 1 page and 5 items.
        CastObjects first = await(net.requestGetCastList("11", "1", "DESC", "", "", "", ""));
        assertEquals("1", first.getTotalPage());
        assertEquals("5", first.getTotalCount());
        // Asking past the last page is not an error: the page number is echoed back with an empty
        // list.
        CastObjects beyond = await(net.requestGetCastList("11", "2", "DESC", "", "", "", ""));
        assertEquals("2", beyond.getCurrentPage());
        assertTrue(beyond.getArrayList().isEmpty());
    }

    /**
     * An empty member_idx means the app holds no member yet; the answer carries RESULT and
     * MEMBER_IDX.
     */
    private JsonObject nick(String device, String name, String memberIdx) {
        Map<String, String> p = new HashMap<>();
        p.put("DEVICD_ID", device);
        p.put("Nick_name", name);
        p.put("member_idx", memberIdx);
        return await(net.requestPostNickName(p));
    }

    /**
     * Comment page 1 of program 12 as seen by this member; the OWNER flag in each row is relative
     * to that member.
     */
    private JsonObject comments(String member) {
        Map<String, Object> p = new HashMap<>();
        p.put("p_idx", "12");
        p.put("page", 1);
        p.put("member_idx", member);
        return await(net.requestPostCommentList(p));
    }

    /**
     * Null when the id is absent, which is how a deletion is confirmed.
     */
    private JsonObject find(JsonObject list, String comIdx) {
        for (JsonElement e : list.getAsJsonArray("COMMENTLIST")) {
            if (e.getAsJsonObject().get("COM_IDX").getAsString().equals(comIdx)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String delete(String comIdx, String member) {
        Map<String, Object> p = new HashMap<>();
        p.put("p_idx", "12");
        p.put("com_idx", comIdx);
        p.put("member_idx", member);
        return await(net.requestPostCommentDel(p)).get("RESULT").getAsString();
    }

    /** OWNER marks only the member's own comments, a secret text is hidden from others, only its writer deletes. */
    @Test
    public void commentOwnership() {
        // Two distinct devices and nicknames give two separate new members.
        String writer = nick("dev-w-" + run, "w" + run, "").get("MEMBER_IDX").getAsString();
        String other = nick("dev-o-" + run, "o" + run, "").get("MEMBER_IDX").getAsString();
        Map<String, String> p = new HashMap<>();
        p.put("p_idx", "12");
        p.put("COMMENT", "비밀 " + run);
        p.put("member_idx", writer);
        p.put("secret_mode", "Y");
        assertEquals("Y", await(net.requestPostCommentRegister(p)).get("RESULT").getAsString());

        JsonObject own = null;
        // Keeps the last row with OWNER Y; because the writer is brand new, the comment just
        // registered is the only such row.
        for (JsonElement e : comments(writer).getAsJsonArray("COMMENTLIST")) { // the new member's only comment
            own = "Y".equals(e.getAsJsonObject().get("OWNER").getAsString()) ? e.getAsJsonObject() : own;
        }
        String comIdx = own.get("COM_IDX").getAsString();
        assertEquals("비밀 " + run, own.get("COMMENT").getAsString());
        // The other member sees the same row, but with OWNER N, the fixed masking text in place of
        // the body, and the writer's nickname still shown.
        JsonObject seen = find(comments(other), comIdx);
        assertEquals("N", seen.get("OWNER").getAsString());
        assertEquals("비밀 댓글입니다.", seen.get("COMMENT").getAsString());
        assertEquals("w" + run, seen.get("NICK_NAME").getAsString());

        // Rejected attempts come first so they still target an existing row; only the writer's
        // call removes it.
        assertEquals("N", delete(comIdx, other));
        assertEquals("N", delete(comIdx, ""));
        assertEquals("Y", delete(comIdx, writer));
        assertEquals(null, find(comments(writer), comIdx));
    }

    /**
     * RESULT is Y or N: whether this device has subscribed to the program.
     */
    private String episodeCheck(String programId, String device) {
        Map<String, Object> p = new HashMap<>();
        p.put("p_idx", programId);
        p.put("device_id", device);
        return await(net.requestPostEpisodeCheck(p)).get("RESULT").getAsString();
    }

    /**
     * Returns the coupon's issue index for that list, where 0 means not issued to that device. It
     * throws if the coupon isn't listed at all, so a missing coupon fails with its own message.
     */
    private static int issueOf(List<CouponObject> list, int couponIdx) {
        for (CouponObject c : list) {
            if (c.getIdx() == couponIdx) {
                return c.getIssueIdx();
            }
        }
        throw new AssertionError("coupon " + couponIdx + " not listed");
    }

    /** What one device (adid) did stays its own: subscriptions, coupon numbers, its member across a reinstall. */
    @Test
    public void perDeviceState() throws Exception {
        String a = "adid-a-" + run;
        String b = "adid-b-" + run;
        // This request returns a Retrofit Call that is run synchronously; "I" subscribes device a
        // to program 12.
        assertTrue(net.requestGetEpisodeInsDel("12", a, "I").execute().isSuccessful());
        assertEquals("Y", episodeCheck("12", a));
        assertEquals("N", episodeCheck("12", b));

        // Issue index 0 asks for a new issue of coupon 1 to device a; the number it gets is then
        // listed only for a.
        CouponObject issued = await(net.requestGetCouponDetail(a, 1, 0));
        assertEquals("Y", issued.getResult());
        assertEquals(issued.getIssueIdx(), issueOf(await(net.requestGetCouponList(a)).getCouponObjectArrayList(), 1));
        assertEquals(0, issueOf(await(net.requestGetCouponList(b)).getCouponObjectArrayList(), 1));
        CouponObject other = await(net.requestGetCouponDetail(b, 1, 0));
        // Device b is issued its own, different number for the same coupon.
        assertNotEquals(issued.getCouponNum(), other.getCouponNum());
        // Passing a's issue index returns a's existing number instead of issuing another one.
        assertEquals(issued.getCouponNum(), await(net.requestGetCouponDetail(a, 1, issued.getIssueIdx())).getCouponNum());

        // Sent twice with no member_idx, as after a reinstall; the device's existing member must
        // come back.
        String member = nick(a, "n" + run, "").get("MEMBER_IDX").getAsString();
        JsonObject reinstall = nick(a, "n" + run, ""); // no member_idx kept: the device's member again
        assertEquals("Y", reinstall.get("RESULT").getAsString());
        assertEquals(member, reinstall.get("MEMBER_IDX").getAsString());
        // The same nickname from another device is refused, with an empty MEMBER_IDX.
        JsonObject taken = nick(b, "n" + run, "");
        assertEquals("N", taken.get("RESULT").getAsString());
        assertEquals("", taken.get("MEMBER_IDX").getAsString());
    }
}

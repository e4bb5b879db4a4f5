/*
 * Robolectric tests that drive the app's screens end to end: playing a cast from a card,
 * bookmarking its paused position, listing bookmarks and last-listened casts in the MyCast tabs,
 * resuming or restarting from them, and deleting rows one at a time or all at once. Each test
 * starts the main activity through the statically imported HostSession helpers, checks the stored
 * rows through bookmarkDb() and lastDb(), and lets the looper run with pass and Host.idleUntil.
 * The row, titles and title helpers read titles off the views a RecyclerView or window has laid
 * out, so only rows on screen can be found, which is why the tall screen qualifier is set. A list
 * is read only after a pass has let it bind.
 */
package com.peltatec.androidapp;

import static com.peltatec.androidapp.HostSession.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.activity.ExoBroadCastActivity;
import com.peltatec.androidapp.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Jobs 24-25: bookmarks and the last-listened list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp", // a tall screen: the lists show all their rows
        shadows = {HostSession.class, HostSession.Session.class, HostSession.Controller.class, HostSession.Speaker.class})
public class PlayedListsJobsTest {

    // The tests rely on the state freshInstall leaves. For example, the paging test expects
    // exactly the 61 bookmarks it inserts, so the bookmark table must start empty.
    @Before
    public void setUp() {
        freshInstall();
    }

    // Runs after every test, including failed ones, so state the statically imported helpers check
    // is handled before the next test starts.
    @After
    public void tearDown() {
        noTimerLeft();
    }

    @Test
    public void job24_bookmarks() {
        MainActivity main = start();
        ExoBroadCastActivity player = playCard(main, 0, "5103");
        // Waits until playback has advanced, so the bookmark stores a non-zero position. The 5000
        // limit makes the assertion fail instead of hanging if playback never starts.
        assertTrue(Host.idleUntil(() -> position() >= 800, 5000));
        tap(player.findViewById(R.id.broadcast_play_imagebutton)); // pause there
        // The position is read after the pause, so it no longer moves. That is what lets the next
        // check compare the stored seek time with exact equality.
        long at = position();
        tap(player.findViewById(R.id.broadcast_bookmark_imagebutton));
        assertTrue(toast().startsWith("해당 재생정보가 저장되었으며"));
        assertEquals(at, bookmarkDb().sBookmarkCastT("5103").getSeekToTime());

        // MyCast's bookmark tab lists it; a tap offers the bookmark's position
        RecyclerView list = myCastTab(main, R.id.mycast_bookmark_button, R.id.recyclerview_bookmark);
        row(list, "3회 노인과 바다").performClick();
        answer("북마크한 위치부터 재생하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
        // waitFor returns null if no player screen starts within 5000, which fails here before
        // untilPlaying is reached.
        assertNotNull(Host.waitFor(main, ExoBroadCastActivity.class, 5000));
        assertTrue(untilPlaying("5103"));
        // A position at or past the paused one shows that playback went on from the bookmark and
        // did not restart at zero.
        assertTrue(position() >= at);

        // delete mode: the checked row goes
        tap(main.findViewById(R.id.text_delete));
        row(list, "3회 노인과 바다").findViewById(R.id.row_cast_checkbox_imageivew).performClick();
        tap(main.findViewById(R.id.text_delete));
        answer("선택한 캐스트를 삭제하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
        // The row is removed from the database after the dialog's answer, so the test waits for it
        // before it looks at the list.
        assertTrue(Host.idleUntil(() -> bookmarkDb().sBookmarkCastT("5103") == null, 3000));
        // Gives the RecyclerView time to rebind after the deletion. Otherwise titles could still
        // return the removed row.
        pass(300);
        assertTrue(titles(list).isEmpty());
    }

    @Test
    public void job25_lastListened() {
        MainActivity main = start();
        ExoBroadCastActivity player = playCard(main, 0, "5103");
        assertTrue(Host.idleUntil(() -> position() >= 800, 5000));
        tap(player.findViewById(R.id.broadcast_play_imagebutton)); // pause: the position is kept
        // The position is taken from the stored last-listened row rather than from position(),
        // which checks that pausing wrote the row.
        long at = lastDb().sLastCastT("5103").getSeekToTime();
        assertTrue(at >= 800);
        // Playing a second cast makes 2205 the newest entry. The list order asserted further down
        // depends on this.
        playCard(main, 1, "2205");
        assertNotNull(lastDb().sLastCastT("2205"));

        // played titles are coloured in the program's episode list
        tap(main.findViewById(R.id.view_bar_player).findViewById(R.id.img_cast));
        CastActivity program = Host.next(main, CastActivity.class);
        pass(1000);
        // 5회 절세 상담 (2205) has just been played, so it gets the played colour. 4회 보험 다이어트 was never
        // played in this test and keeps the plain colour.
        assertEquals(Color.parseColor("#6a7dcb"), title(program, "5회 절세 상담").getCurrentTextColor());
        assertEquals(Color.parseColor("#111111"), title(program, "4회 보험 다이어트").getCurrentTextColor());

        // MyCast's last tab: newest first; the older one resumes where it was
        tap(main.findViewById(R.id.view_bar_player).findViewById(R.id.imgbtn_last_my_move));
        pass(1000);
        RecyclerView list = main.findViewById(R.id.recyclerview_last);
        // 2205 was played after 5103, so newest first puts it on top.
        assertEquals(List.of("5회 절세 상담", "3회 노인과 바다"), titles(list));
        row(list, "3회 노인과 바다").performClick();
        answer("이어듣기 하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
        ExoBroadCastActivity resumed = Host.waitFor(main, ExoBroadCastActivity.class, 5000);
        assertNotNull(resumed);
        assertTrue(untilPlaying("5103"));
        assertTrue(position() >= at);
        // pause: the player writes 5103's row now (as on stop and at the cast's end), not after the deletes below
        tap(resumed.findViewById(R.id.broadcast_play_imagebutton));
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        pass(300);

        // delete the selected row
        main.findViewById(R.id.mycast_last_button).performClick();
        pass(500);
        tap(main.findViewById(R.id.text_delete));
        row(list, "5회 절세 상담").findViewById(R.id.row_cast_checkbox_imageivew).performClick();
        tap(main.findViewById(R.id.text_delete));
        answer("선택한 캐스트를 삭제하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
        // Waits on the database, not on the view, because the row is removed after the dialog
        // returns.
        assertTrue(Host.idleUntil(() -> lastDb().sLastCastT("2205") == null, 3000));
        pass(300);
        assertEquals(List.of("3회 노인과 바다"), titles(list));
        // select all: none left
        tap(main.findViewById(R.id.text_delete));
        // Checks every row at once, so the next confirmation deletes the whole list.
        main.findViewById(R.id.checkbox_all_delete).performClick();
        tap(main.findViewById(R.id.text_delete));
        answer("선택한 캐스트를 삭제하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.idleUntil(() -> lastDb().sLastCastT("5103") == null, 3000));
        // The long pass, followed by assertNull, checks that 5103's row stays deleted and is not
        // written back by the paused player later on.
        pass(3000);
        assertTrue(titles(list).isEmpty());
        assertNull(lastDb().sLastCastT("5103"));
    }

    @Test
    public void bookmarkListPagesAndPlaysFromTheStart() throws Exception {
        // Inserts 60 filler bookmarks with ids 9000 to 9059, each at position 500. That is more
        // than one page of 50.
        for (int i = 0; i < 60; i++) {
            bookmarkDb().iBookmarkCastT("I", cast(String.valueOf(9000 + i), "책갈피 " + i, 500));
        }
        // Puts 1103's insert at a later clock time than the 60 before it. The test later finds
        // 1103 among the rows laid out at the top after scrolling back to 0.
        Thread.sleep(5);
        bookmarkDb().iBookmarkCastT("I", cast("1103", "3회 봄철 황사 대비", 1500));
        MainActivity main = start();
        RecyclerView list = myCastTab(main, R.id.mycast_bookmark_button, R.id.recyclerview_bookmark);
        // Only the first 50 of the 61 stored rows are bound at first.
        assertEquals(50, list.getAdapter().getItemCount()); // a page
        list.scrollToPosition(49);
        pass(1000);
        // Reaching row 49, the last of the first page, loads the other 11: 50 + 11 = 61.
        assertEquals(61, list.getAdapter().getItemCount()); // the next page at the end
        list.scrollToPosition(0);
        pass(300);
        row(list, "3회 봄철 황사 대비").performClick();
        // The negative answer plays from the beginning, even though the bookmark is at 1500.
        answer("북마크한 위치부터 재생하시겠습니까?", DialogInterface.BUTTON_NEGATIVE); // 처음부터 듣기
        ExoBroadCastActivity player = Host.waitFor(main, ExoBroadCastActivity.class, 5000);
        assertTrue(untilPlaying("1103"));
        // A value under 1000 is below the stored 1500, so playback did not seek to the bookmark.
        assertTrue(position() < 1000);
    }

    @Test
    public void lastListContinuesTheCurrentCastOrStartsOver() {
        MainActivity main = start();
        ExoBroadCastActivity player = playCard(main, 0, "5103");
        assertTrue(Host.idleUntil(() -> position() >= 800, 5000));
        tap(player.findViewById(R.id.broadcast_play_imagebutton));
        playCard(main, 1, "2205");
        RecyclerView list = myCastTab(main, R.id.mycast_last_button, R.id.recyclerview_last);
        // the cast that plays, at the top: its player screen continues it
        row(list, "5회 절세 상담").performClick();
        // getNextStartedActivity returns the intent the shadow recorded for the last startActivity
        // call of main.
        Intent screen = shadowOf(main).getNextStartedActivity();
        assertTrue(screen.getBooleanExtra(ExoBroadCastActivity.INTENT_EXTRA_KEY_CONTINUE, false));
        assertTrue(untilPlaying("2205")); // played again if it had ended
        // another, with a position: 처음부터 듣기 starts it over
        row(list, "3회 노인과 바다").performClick();
        // The negative answer restarts 5103. The test then expects a position below the 800 or
        // more reached before the pause.
        answer("이어듣기 하시겠습니까?", DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(Host.waitFor(main, ExoBroadCastActivity.class, 5000));
        assertTrue(untilPlaying("5103"));
        assertTrue(position() < 800);
    }

    // Builds a bookmark row for direct insertion. All rows share the same program fields, and
    // seekTo becomes the stored bookmark position.
    private static CastObject cast(String id, String title, int seekTo) {
        CastObject cast = new CastObject();
        cast.setCastId(id);
        cast.setTitle(title);
        cast.setProgramTitle("아침 뉴스 브리핑");
        cast.setProgramId("11");
        cast.setContentType("A");
        cast.setAirDate("20240508");
        cast.setMp3Url("http://127.0.0.1:18080/media/" + id + ".wav");
        cast.setSeekToTime(seekTo);
        return cast;
    }

    /** MyCast (the drawer's last-listened item), then the tab's button: its list. */
    static RecyclerView myCastTab(MainActivity main, int tab, int list) {
        // Each tap is followed by a pass, so the drawer item and then the tab can load before the
        // next view is looked up.
        tap(main.findViewById(R.id.layout_nvi_recent_move));
        pass(500);
        tap(main.findViewById(tab));
        pass(1000);
        return main.findViewById(list);
    }

    // Scans the laid-out children in order and returns the first row whose title matches exactly.
    // A row that is not on screen is not found; the AssertionError then lists the titles that are.
    static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.row_cast_title_textview)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    // Returns titles in child order. Only rows that are laid out are included, so an empty result
    // means no row is on screen.
    static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.row_cast_title_textview)).getText().toString());
        }
        return out;
    }

    /** An episode row's title in the program's list. */
    static TextView title(CastActivity program, String text) {
        List<View> found = new ArrayList<>();
        // findViewsWithText takes an ArrayList. The double cast passes found through unchanged,
        // which works because found is an ArrayList. FIND_VIEWS_WITH_TEXT matches views whose text
        // contains the given text, ignoring case.
        program.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // Keeps only the episode-row title id, so other views that show the same text are
            // skipped.
            if (v.getId() == R.id.row_program_cast_title_textview) {
                return (TextView) v;
            }
        }
        throw new AssertionError("no row " + text);
    }
}

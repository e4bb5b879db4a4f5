/*
 * Robolectric tests that drive the app from launch to a program's page and to MyCast's favourites
 * list, checking the toast, the on-screen label, the rows shown and the local favourites database
 * after each step. Helpers seed favourites straight into AppFavoritesDB, search the fragment tree
 * for the live favourites fragment, and open it through the home screen's "My" icon. That path
 * waits until the refresh has either filled the list or shown the empty-list text. JobSteps and
 * Host supply the taps, the waits, the toast text and GET calls to the backend.
 */
package com.peltatec.androidapp;

import static com.peltatec.androidapp.JobSteps.tap;
import static com.peltatec.androidapp.JobSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.db.AppFavoritesDB;
import com.peltatec.androidapp.fragment.MyCastFavoritesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 15: favourites ("구독") added on a program's page and kept on MyCast. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteJobsTest {

    /**
     * Passes the app's current scoped-storage mode to getInstance, so the test reads the same
     * database the app writes to.
     */
    private static AppFavoritesDB db(Context context) {
        return AppFavoritesDB.getInstance(context, AppApplication.isScopedStorageMode(), false);
    }

    /**
     * Keeps the order sFavoritesProgramT returns; after one subscribe to program 11 this gives
     * List.of("11").
     */
    private static List<String> ids(Context context) {
        List<String> out = new ArrayList<>();
        for (ProgramObject p : db(context).sFavoritesProgramT()) {
            out.add(p.getProgramId());
        }
        return out;
    }

    /** A favourite kept from earlier (the program's page saved it then). */
    private static void kept(Context context, String pid, String name, String favouriteDate) {
        // Inserts with mode "I" without going through the UI, so only id, name, genre and
        // favourite date are set; the date string orders the favourites.
        ProgramObject p = new ProgramObject();
        p.setProgramId(pid);
        p.setProgramName(name);
        p.setGenreName("음악");
        p.setFavoritesDate(favouriteDate);
        db(context).iFavoritesProgramT("I", p);
    }

    /**
     * Depth-first search through each fragment and then its child fragments. An instance whose
     * view is not yet created is skipped, and null means none was found.
     */
    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
            Fragment inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Home's "My" icon → MyCast's favourites, refreshed from the backend. */
    private static View openFavourites(MainActivity main) {
        tap(main.findViewById(R.id.img_my_move));
        JobSteps.idle(500);
        Fragment f = find(main.getSupportFragmentManager(), MyCastFavoritesFragment.class);
        View page = f.getView();
        // Either outcome ends the wait, because the backend refresh runs in the background and a
        // favourite list can come back empty.
        Host.idleUntil(() -> ((RecyclerView) page.findViewById(R.id.recyclerview_favorites)).getAdapter().getItemCount() > 0
                || page.findViewById(R.id.mycast_none_list_textview).getVisibility() == View.VISIBLE, 5000);
        JobSteps.idle(300);
        return page;
    }

    private static String name(RecyclerView list, int position) {
        // Host.row scrolls to and lays out the row first, since RecyclerView only binds rows that
        // are laid out.
        return ((TextView) Host.row(list, position).findViewById(R.id.row_program_title_textview)).getText().toString();
    }

    /** Job 15: subscribe and unsubscribe on the page, then MyCast lists the favourites in both orders and opens one. */
    @Test
    public void favourites() {
        MainActivity main = JobSteps.startToMain();
        CastActivity cast = JobSteps.openProgram(main, "11");
        View button = cast.findViewById(R.id.program_cast_bookmark_button);
        TextView label = cast.findViewById(R.id.text_bookmark);

        tap(button);
        assertEquals("구독목록에 저장되었습니다.", toast());
        assertEquals("구독중", label.getText().toString());
        assertEquals(List.of("11"), ids(main));
        tap(button);
        assertEquals("구독이 취소되었습니다.", toast());
        assertEquals("구독", label.getText().toString());
        assertTrue(ids(main).isEmpty());
        // Subscribes to 11 again so it is still a favourite when the list is checked later.
        tap(button);

        // the page reused for a program that isn't subscribed (a link while it is open) shows it so
        new android.app.Instrumentation().callActivityOnNewIntent(cast,
                new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("peltacast://episode?pid=33")));
        // The new intent reloads the page with program 33. Waiting for its title makes sure the
        // label is read after the reload, not while 11's state is still showing.
        Host.idleUntil(() -> "추억의 가요".equals(((TextView) cast.findViewById(R.id.program_cast_title_textview)).getText().toString()), 5000);
        assertEquals("구독", label.getText().toString());
        cast.finish();

        // Waits over a second before subscribing to 33, so its favourite time is later than 11's;
        // the newest-first check relies on this.
        JobSteps.idle(1100); // a later favourite
        CastActivity other = JobSteps.openProgram(main, "33");
        tap(other.findViewById(R.id.program_cast_bookmark_button));
        other.finish();
        assertEquals(2, ids(main).size());

        View page = openFavourites(main);
        RecyclerView list = page.findViewById(R.id.recyclerview_favorites);
        assertEquals(2, list.getAdapter().getItemCount());
        // 구독순: newest favourite first
        assertTrue(page.findViewById(R.id.text_favoritesdate_order).isSelected());
        assertEquals("추억의 가요", name(list, 0));
        assertEquals("아침 뉴스 브리핑", name(list, 1));
        // the backend's latest episode dates were written back
        String latest = Host.backend("api/PostFavoritesRecent?p_idx=11").optJSONArray("FAVORITES").optJSONObject(0)
                .optJSONObject("11").optString("airdate");
        // Only program 11 is compared, against the airdate of the first FAVORITES entry the
        // backend gives for p_idx=11.
        for (ProgramObject p : db(main).sFavoritesProgramT()) {
            if (p.getProgramId().equals("11")) {
                assertEquals(latest, p.getProgramUpdateDate());
            }
        }
        // 업데이트순: the program with the newest episode first (11: 05-10, 33: 05-05)
        tap(page.findViewById(R.id.text_update_order));
        // The order flips because 11's latest episode is newer than 33's, although 33 was
        // subscribed later.
        assertEquals("아침 뉴스 브리핑", name(list, 0));
        assertEquals("추억의 가요", name(list, 1));

        // In update order, position 1 is program 33, so the started CastActivity must carry pid
        // 33.
        Host.row(list, 1).performClick();
        CastActivity opened = JobSteps.started(main, CastActivity.class);
        assertNotNull(opened);
        assertEquals("33", opened.getProgramObject().getProgramId());
    }

    /** An ended program is marked by the refresh; tapping it offers deletion, which removes it. */
    @Test
    public void endedProgramOffersDeletion() {
        MainActivity main = JobSteps.startToMain();
        // Program 31 gets the later date, so newest-first puts 43 at position 1.
        kept(main, "43", "중국어 뉴스 듣기", "20240101000000");
        kept(main, "31", "클래식 산책", "20240102000000");
        View page = openFavourites(main);
        RecyclerView list = page.findViewById(R.id.recyclerview_favorites);
        assertEquals("중국어 뉴스 듣기", name(list, 1));

        // Tapping an ended program shows a dialog instead of opening its page. The positive button
        // deletes it locally, and the adapter must drop the row too.
        Host.row(list, 1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("해당 방송은 서비스가 종료되었습니다."));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JobSteps.idle(300);
        assertEquals(List.of("31"), ids(main));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("클래식 산책", name(list, 0));
    }

    /** Delete mode: nothing checked is refused; select-all deletes every favourite locally and at the backend. */
    @Test
    public void deleteModeWithSelectAll() throws Exception {
        MainActivity main = JobSteps.startToMain();
        // The backend keeps subscriptions per advertising id, so the test waits until the app has
        // one before registering program 21 there.
        Host.idleUntil(() -> AppApplication.googleAID != null && !AppApplication.googleAID.isEmpty(), 3000);
        String adid = AppApplication.googleAID;
        Host.backend("api/GetEpisodeInsDel?type=I&adid=" + adid + "&programId=21");
        kept(main, "21", "경제 뉴스 읽기", "20240101000000");
        kept(main, "22", "재테크 상담소", "20240102000000");
        View page = openFavourites(main);
        RecyclerView list = page.findViewById(R.id.recyclerview_favorites);

        // The first tap enters delete mode and shows select-all. The second tap, confirmed with
        // nothing checked, must produce the "select a list" message and no deletion.
        tap(page.findViewById(R.id.text_delete));
        assertEquals(View.VISIBLE, page.findViewById(R.id.checkbox_all_delete).getVisibility());
        tap(page.findViewById(R.id.text_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JobSteps.idle(200);
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("삭제할 목록을 선택해 주세요."));
        ShadowDialog.getLatestDialog().dismiss();
        // Both favourites remain after the refused delete.
        assertEquals(2, ids(main).size());

        ((CheckBox) page.findViewById(R.id.checkbox_all_delete)).setChecked(true);
        // With select-all checked, confirming removes both rows; the wait covers the database, the
        // adapter and the backend call.
        tap(page.findViewById(R.id.text_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> ids(main).isEmpty() && list.getAdapter().getItemCount() == 0, 5000);
        assertTrue(ids(main).isEmpty());
        assertEquals(Host.texts(list), 0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.mycast_none_list_textview).getVisibility());
        // Program 21, registered at the backend earlier, must be gone from this adid's
        // subscriptions.
        assertFalse(Host.backend("debug/state").getJSONObject("subscriptions").optJSONArray(adid).toString().contains("\"21\""));
    }

    /** The 101st favourite drops the oldest one (after telling the backend). */
    @Test
    public void hundredAndFirstDropsOldest() {
        MainActivity main = JobSteps.startToMain();
        // Fills the database up to FAVORITESPROGRAM_MAX_SIZE with ids 9000 upward.
        for (int i = 0; i < AppFavoritesDB.FAVORITESPROGRAM_MAX_SIZE; i++) {
            // For i = 0 the format gives "20230000000000" and for i = 1 it gives "20230000000001",
            // so 9000 is the oldest favourite.
            kept(main, String.valueOf(9000 + i), "예전 방송 " + i, String.format("2023%010d", i));
        }
        CastActivity cast = JobSteps.openProgram(main, "31");
        tap(cast.findViewById(R.id.program_cast_bookmark_button));
        // The drop happens after a backend call, so the test polls instead of checking right after
        // the tap.
        Host.idleUntil(() -> !ids(main).contains("9000"), 5000);
        List<String> now = ids(main);
        // The count stays at the maximum. The oldest, 9000, is gone, the next oldest, 9001, is
        // kept, and 31 is added.
        assertEquals(AppFavoritesDB.FAVORITESPROGRAM_MAX_SIZE, now.size());
        assertFalse(now.contains("9000"));
        assertTrue(now.contains("9001"));
        assertTrue(now.contains("31"));
    }
}

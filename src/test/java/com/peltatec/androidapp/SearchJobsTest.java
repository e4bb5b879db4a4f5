/*
 * Exercises the search page reached from the home screen: typed suggestions, best and last
 * keywords, the program and episode result tabs with their counts, and paging. It also follows a
 * result on to CastActivity, the player and the download service. Each test starts the app with
 * JobSteps.startToMain and opens the search fragment with openSearch; helpers type into the field
 * and read views by id. The backend serves the results, and its debug/state and debug/paging
 * endpoints are read or switched through Host.backend. The saved words are read straight from
 * AppSearchWordDB to check what a search stores.
 */
package com.peltatec.androidapp;

import static com.peltatec.androidapp.JobSteps.tap;
import static com.peltatec.androidapp.JobSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.CastObject;
import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.activity.ExoBroadCastActivity;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.db.AppSearchWordDB;
import com.peltatec.androidapp.object.SearchWordObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Job 11: search with autocomplete, best and last keywords, program and episode results. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /** Home → the search icon → the search page. */
    private static View openSearch(MainActivity main) {
        // The 500 ms idle gives the search fragment time to attach, so its view is there to
        // return.
        tap(main.findViewById(R.id.img_search_move));
        JobSteps.idle(500);
        return main.getSearchFragment().getView();
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Typing shows suggestions (the field has focus as when the user touched it). */
    private static ListView type(View page, String text) {
        EditText box = page.findViewById(R.id.search_keywork_edittext);
        box.requestFocus();
        box.setText(text);
        View dropdown = page.findViewById(R.id.search_activity_auto_keyword_layout);
        // This waits up to 5 s for the dropdown but does not assert it; callers check the list's
        // adapter instead.
        Host.idleUntil(() -> dropdown.getVisibility() == View.VISIBLE, 5000);
        return page.findViewById(R.id.search_activity_auto_keyword_listview);
    }

    private static ArrayList<String> savedWords(MainActivity main) {
        ArrayList<String> out = new ArrayList<>();
        // The words keep the order sSearchWordT returns them in, which the tests expect to be
        // newest first.
        for (SearchWordObject o : AppSearchWordDB.getInstance(main, AppApplication.isScopedStorageMode()).sSearchWordT()) {
            out.add(o.getSearchWord());
        }
        return out;
    }

    /** Job 11: type, pick a suggestion, see both result lists with counts, open a program, play an episode. */
    @Test
    public void search() throws Exception {
        MainActivity main = JobSteps.startToMain();
        View page = openSearch(main);
        // The backend's count for this word is sampled first, so the later check is relative and
        // still holds if other runs searched the same word.
        int searched = Host.backend("debug/state").getJSONObject("searches").optInt("뉴스");

        ListView suggestions = type(page, "뉴스");
        assertTrue(suggestions.getAdapter().getCount() > 1);
        int pick = -1;
        // The scan stops before the adapter's last item, and if the word appears more than once,
        // the last match is the one picked.
        for (int i = 0; i < suggestions.getAdapter().getCount() - 1; i++) {
            if ("2회 뉴스 단어".equals(suggestions.getAdapter().getItem(i))) {
                pick = i;
            }
        }
        assertTrue(pick >= 0);
        // The click passes a null view and uses pick as both position and id; choosing a
        // suggestion runs a search for it.
        suggestions.performItemClick(null, pick, pick);
        JobSteps.idle(200);
        TextView programs = page.findViewById(R.id.search_activity_program_tab_count_textview);
        // The suggestion matches 1 episode and 0 programs, so the program tab shows "방송별(0)" and
        // its no-data view.
        Host.idleUntil(() -> text(page, R.id.search_activity_cast_tab_count_textview).equals("에피소드별(1)"), 5000);
        assertEquals("방송별(0)", programs.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.text_program_no_data).getVisibility());

        // a new word from the box (a second later): programs and episodes containing it
        JobSteps.idle(1100);
        EditText box = page.findViewById(R.id.search_keywork_edittext);
        box.setText("뉴스");
        tap(page.findViewById(R.id.search_imagebutton));
        // The typed word matches 4 programs and 1 episode. Both searches are saved, newest first,
        // and the backend's count for the word goes up.
        Host.idleUntil(() -> programs.getText().toString().equals("방송별(4)"), 5000);
        assertEquals("방송별(4)", programs.getText().toString());
        assertEquals("에피소드별(1)", text(page, R.id.search_activity_cast_tab_count_textview));
        assertEquals(java.util.Arrays.asList("뉴스", "2회 뉴스 단어"), savedWords(main));
        assertTrue(Host.backend("debug/state").getJSONObject("searches").optInt("뉴스") > searched);

        RecyclerView programList = page.findViewById(R.id.recyclerview_program);
        assertEquals(4, programList.getAdapter().getItemCount());
        // The first program row opens CastActivity, and its ProgramObject extra names a program
        // that contains the word.
        Host.row(programList, 0).performClick();
        CastActivity cast = JobSteps.started(main, CastActivity.class);
        assertNotNull(cast);
        assertTrue(((ProgramObject) cast.getIntent().getSerializableExtra(CastActivity.INTENT_EXTRA_KEY_PROGRAM_OBJECT))
                .getProgramName().contains("뉴스"));

        tap(page.findViewById(R.id.search_activity_cast_tab_count_textview));
        // Tapping the episode tab's count label switches to layout_cast; its first row opens the
        // player on cast 4302.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_cast).getVisibility());
        RecyclerView castList = page.findViewById(R.id.recyclerview_cast);
        Host.row(castList, 0).performClick();
        ExoBroadCastActivity player = JobSteps.started(main, ExoBroadCastActivity.class);
        assertNotNull(player);
        assertEquals("4302", ((CastObject) player.getIntent().getSerializableExtra("INTENT_EXTRA_KEY_CAST_OBJECT")).getCastId());

        // the row's download button hands the episode to the download service (the phone has 1 GB free)
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        // With ShadowStatFs's 4096-byte blocks, 262144 free blocks are 1 GiB, so the free-space
        // check lets the download start.
        Host.row(castList, 0).findViewById(R.id.row_program_cast_download_imageview).performClick();
        Host.idleUntil(() -> downloading("4302"), 5000);
        assertTrue(downloading("4302"));
    }

    private static boolean downloading(String castId) {
        // A linear scan of DownloadService's list, called with false, that returns true on the
        // first cast with this id.
        for (CastObject c : com.peltatec.androidapp.service.DownloadService.getAllDownloadCastArrayList(false)) {
            if (castId.equals(c.getCastId())) {
                return true;
            }
        }
        return false;
    }

    /** Short words are refused with their toasts; best keywords come from the backend and search on a tap. */
    @Test
    public void shortWordsAndBestKeywords() {
        // The request is made before the app starts, so the best-keyword list fetched later
        // already counts it.
        Host.backend("api/GetSearchProgramList?keyword=%ED%81%B4%EB%9E%98%EC%8B%9D&type=Cast&page=1"); // someone searched 클래식
        MainActivity main = JobSteps.startToMain();
        View page = openSearch(main);
        EditText box = page.findViewById(R.id.search_keywork_edittext);

        // " 뉴 " trims to one character and gets the first toast; "  " is blank and gets the
        // second. Neither search is saved, and the best-keyword layout stays up.
        box.setText(" 뉴 ");
        tap(page.findViewById(R.id.search_imagebutton));
        assertEquals("한 글자로는 검색이 불가합니다.\n두 글자 이상 입력해주세요.", toast());
        box.setText("  ");
        tap(page.findViewById(R.id.search_imagebutton));
        assertEquals("검색어를 올바르게 입력하세요.", toast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_activity_best_keyword_layout).getVisibility());
        assertTrue(savedWords(main).isEmpty());

        RecyclerView best = page.findViewById(R.id.search_activity_best_keyword_recyclerview);
        // The best keywords load asynchronously; every row is scanned, and the last row whose text
        // contains the word wins.
        Host.idleUntil(() -> best.getAdapter() != null && best.getAdapter().getItemCount() > 0, 5000);
        int row = -1;
        for (int i = 0; i < best.getAdapter().getItemCount(); i++) {
            if (Host.texts(Host.row(best, i)).contains("클래식")) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // Tapping a best keyword searches for it and saves it as the only word.
        Host.row(best, row).performClick();
        TextView programs = page.findViewById(R.id.search_activity_program_tab_count_textview);
        Host.idleUntil(() -> programs.getText().toString().equals("방송별(1)"), 5000);
        assertEquals("방송별(1)", programs.getText().toString());
        assertEquals(java.util.Arrays.asList("클래식"), savedWords(main));
    }

    /** Last keywords: newest first in the dropdown's second tab, a tap searches again, "delete all" empties AppSearchWordDB. */
    @Test
    public void lastKeywords() {
        MainActivity main = JobSteps.startToMain();
        View page = openSearch(main);
        EditText box = page.findViewById(R.id.search_keywork_edittext);
        // The two searches are spaced 1.1 s apart, the same gap used in search(), so the
        // newest-first order below is stable.
        for (String word : new String[]{"영어", "가요"}) {
            box.setText(word);
            tap(page.findViewById(R.id.search_imagebutton));
            JobSteps.idle(1100);
        }
        TextView programs = page.findViewById(R.id.search_activity_program_tab_count_textview);
        // "가요", the last word searched, returns 1 program.
        Host.idleUntil(() -> programs.getText().toString().equals("방송별(1)"), 5000);

        type(page, "영");
        // Typing opens the dropdown; text_last_word switches it to the last-keyword tab.
        tap(page.findViewById(R.id.text_last_word));
        RecyclerView last = page.findViewById(R.id.search_activity_last_keyword_recyclerview);
        assertEquals(3, last.getAdapter().getItemCount()); // two words + the footer
        // The newest word comes first: "가요" in row 0, then "영어".
        assertTrue(Host.texts(Host.row(last, 0)).startsWith("가요"));
        assertTrue(Host.texts(Host.row(last, 1)).startsWith("영어"));

        // Tapping a saved word fills the box and searches again. It moves to the front without
        // adding a duplicate, so two words remain.
        Host.row(last, 1).performClick();
        Host.idleUntil(() -> text(page, R.id.search_activity_cast_tab_count_textview).equals("에피소드별(0)"), 5000);
        assertEquals("영어", box.getText().toString());
        assertEquals("방송별(1)", programs.getText().toString());
        assertEquals(java.util.Arrays.asList("영어", "가요"), savedWords(main));

        type(page, "영");
        tap(page.findViewById(R.id.text_last_word));
        // Row 2 is the footer, which holds the delete-all control.
        tap(Host.row(last, 2).findViewById(R.id.text_all_search_word_delete));
        assertTrue(savedWords(main).isEmpty());
        assertEquals(2, last.getAdapter().getItemCount()); // the no-data row + the footer
    }

    /** Results page on scroll: with 2 rows a page, scrolling to the end of each list asks for the next page. */
    @Test
    public void paging() {
        MainActivity main = JobSteps.startToMain();
        View page = openSearch(main);
        // The backend is switched to 2 rows a page. The finally block restores the default even
        // when an assertion fails, so other tests are not left paging.
        Host.backend("debug/paging?rows=2");
        try {
            EditText box = page.findViewById(R.id.search_keywork_edittext);
            box.setText("뉴스");
            tap(page.findViewById(R.id.search_imagebutton));
            RecyclerView programList = page.findViewById(R.id.recyclerview_program);
            // The first page holds 2 of the 4 programs, and the count label still shows the full
            // total of 4.
            Host.idleUntil(() -> programList.getAdapter().getItemCount() == 2, 5000);
            assertEquals("방송별(4)", text(page, R.id.search_activity_program_tab_count_textview));
            Host.row(programList, 1);
            // Row 1, the last loaded row, is reached before the scroll; scrolling past the end
            // must fetch the next page and raise the count to 4.
            programList.scrollBy(0, 50);
            Host.idleUntil(() -> programList.getAdapter().getItemCount() == 4, 5000);
            assertEquals(4, programList.getAdapter().getItemCount());
        } finally {
            Host.backend("debug/paging");
        }
    }
}

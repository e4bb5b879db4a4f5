/*
 * Robolectric tests that drive a program page's review tab through its views and check each result
 * both on screen and in the backend's debug/state JSON. The helpers open the tab and read rows
 * from its list: position 0 is the header and comments start at 1. They also read the per-program
 * comment count and the reply preferences, and register members and comments straight through
 * backend endpoints. Each test saves a nickname through the header first. It then writes, replies,
 * sorts or pages, waiting with idleUntil on toasts or item counts, since network work finishes
 * later.
 */
package com.peltatec.androidapp;

import static com.peltatec.androidapp.JobSteps.tap;
import static com.peltatec.androidapp.JobSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.fragment.ReplyFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Job 13: comments on a program's review tab (list, sort, paging, nickname, write, reply, delete). */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

    /**
     * Up to five digits taken from nanoTime and appended to nicknames and comment texts. This
     * keeps each run's names apart from earlier ones, so a nickname check doesn't fail on a name
     * an earlier run already took.
     */
    private static final String RUN = String.valueOf(System.nanoTime() % 100000);

    /** The program's page on its review tab, the list loaded. */
    private static RecyclerView openReviews(CastActivity cast) {
        // Tapping the review count label switches the program page to its review tab. The list is
        // the one for tab index 1, and the 500 ms idle gives its first page time to arrive.
        tap(cast.findViewById(R.id.cast_cativity_reply_count_textview));
        RecyclerView list = JobSteps.tabList(cast, 1);
        JobSteps.idle(500);
        return list;
    }

    private static View header(RecyclerView list) {
        // The header row holds the nickname box, the write box, the secret checkbox and the sort
        // buttons, so every header lookup goes through position 0.
        return Host.row(list, 0);
    }

    private static String rowText(RecyclerView list, int position) {
        return ((TextView) Host.row(list, position).findViewById(R.id.row_reply_textview)).getText().toString();
    }

    private static int comments(String pid) {
        // optInt yields 0 when the program id has no entry, so a program without comments counts
        // as 0 rather than failing.
        return Host.backend("debug/state").optJSONObject("comments").optInt(pid);
    }

    private static SharedPreferences prefs(Context context) {
        // Reads the same preference file ReplyFragment writes, so the test sees the nickname and
        // member index the app stored.
        return context.getSharedPreferences(ReplyFragment.PREFERENCE_NAME_REPLY, Context.MODE_PRIVATE);
    }

    private static String q(String s) {
        // Korean nicknames, spaces and newlines must be percent-encoded to sit in a query string;
        // a space becomes "+".
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Another listener (another device) registers a nickname and writes comments through the backend. */
    private static String otherMember(String nick) {
        // The device id "other-" plus the nickname gives each such member its own device, and the
        // empty member_idx asks for a new member. optString yields "" if MEMBER_IDX is absent.
        return Host.backend("api/PostNickName?DEVICD_ID=other-" + q(nick) + "&member_idx=&Nick_name=" + q(nick)).optString("MEMBER_IDX");
    }

    private static void otherComment(String pid, String member, String text) {
        JSONObject r = Host.backend("api/PostCommentRegister?secret_mode=N&p_idx=" + pid + "&member_idx=" + member + "&COMMENT=" + q(text));
        // secret_mode=N posts a public comment; a RESULT other than "Y" fails the test at once.
        assertEquals("Y", r.optString("RESULT"));
    }

    private static void saveNickname(RecyclerView list, String nick) {
        ((EditText) header(list).findViewById(R.id.reply_tab_nickname_input_edittext)).setText(nick);
        header(list).findViewById(R.id.reply_tab_reply_nickname_save_imagebutton).performClick();
        // Waits up to 5000 ms for either of the two toasts a save can end with; callers then
        // assert the exact text. Because an earlier toast can already match, a repeated save needs
        // ShadowToast.reset first.
        Host.idleUntil(() -> toast() != null && (toast().contains("닉네임") || toast().contains("네트워크")), 5000);
    }

    /** Job 13: register a nickname, write a comment, see it listed and counted, delete it after confirming. */
    @Test
    public void writeAndDeleteComment() {
        CastActivity cast = JobSteps.openProgram(JobSteps.startToMain(), "12");
        // Read before the list opens, so every later count is relative to comments the program
        // already had.
        int before = comments("12");
        RecyclerView list = openReviews(cast);

        String nick = "청취자" + RUN;
        saveNickname(list, nick);
        assertEquals("닉네임이 등록되었습니다.", toast());
        // The nickname and member index must agree between local preferences and the backend's
        // members map.
        assertEquals(nick, prefs(cast).getString(ReplyFragment.PREFERENCE_NAME_NICK_NAME, null));
        String member = prefs(cast).getString(ReplyFragment.PREFERENCE_NAME_MEMBER_IDX, null);
        assertEquals(nick, Host.backend("debug/state").optJSONObject("members").optString(member));

        tap(header(list).findViewById(R.id.reply_tab_write_layout_on_off_imagebutton));
        ((EditText) header(list).findViewById(R.id.reply_tab_reply_input_edittext)).setText("좋은 방송 감사합니다\n매주 들어요");
        header(list).findViewById(R.id.reply_tab_reply_save_imagebutton).performClick();
        Host.idleUntil(() -> "댓글이 등록되었습니다.".equals(toast()), 5000);
        // The header plus before + 1 comments: with before = 3 the list waits for 5 items.
        Host.idleUntil(() -> list.getAdapter().getItemCount() == before + 2, 5000);

        assertEquals(before + 1, comments("12"));
        // The program page's count label must show the new total in parentheses, not only the
        // backend.
        assertEquals("리뷰(" + (before + 1) + ")", ((TextView) cast.findViewById(R.id.cast_cativity_reply_count_textview)).getText().toString());
        // A successful save collapses the write layout again.
        assertEquals(View.GONE, header(list).findViewById(R.id.reply_tab_reply_write_layout).getVisibility());
        View row = Host.row(list, 1); // newest first
        assertEquals(nick, ((TextView) row.findViewById(R.id.row_reply_nick_name_textview)).getText().toString());
        assertEquals("좋은 방송 감사합니다\n매주 들어요", rowText(list, 1));
        // The delete icon shows on this row, the one written by this device's member.
        assertEquals(View.VISIBLE, row.findViewById(R.id.row_reply_delete_imageview).getVisibility());

        row.findViewById(R.id.row_reply_delete_imageview).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains("댓글을 삭제하시겠습니까?"));
        // Confirming through the positive button is what sends the delete; the dialog alone
        // changes nothing.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> list.getAdapter().getItemCount() == before + 1, 5000);
        assertEquals(before, comments("12"));
        assertEquals(before + 1, list.getAdapter().getItemCount());
        // Rows 1 to before must all be older comments; none may still carry the deleted text.
        for (int i = 1; i <= before; i++) {
            assertFalse(rowText(list, i).contains("감사합니다\n매주"));
        }
    }

    /** Nickname rules: too short, too many bytes, unchanged, taken by another member (the backend says no). */
    @Test
    public void nicknameRules() {
        CastActivity cast = JobSteps.openProgram(JobSteps.startToMain(), "61");
        RecyclerView list = openReviews(cast);
        String taken = "먼저온사람" + RUN;
        // The name is registered from another device before the app tries it, so the refusal has
        // to come from the backend.
        otherMember(taken);

        // A one-syllable nickname is refused before any network call matters.
        saveNickname(list, "가");
        assertEquals("닉네임을 올바르게 입력하세요.", toast());

        EditText box = header(list).findViewById(R.id.reply_tab_nickname_input_edittext);
        box.setText("가나다라마바사아자차카타파하거"); // 15 syllables = 30 bytes
        // Hangul counts 2 bytes a syllable, so 15 syllables are 30 bytes. One more would be 32,
        // and the input refuses it, leaving the text unchanged.
        box.append("너");
        assertEquals("가나다라마바사아자차카타파하거", box.getText().toString());

        saveNickname(list, taken);
        assertEquals("이미 사용 중인 닉네임입니다.", toast());
        // A refused nickname stores no member index.
        assertNull(prefs(cast).getString(ReplyFragment.PREFERENCE_NAME_MEMBER_IDX, null));

        // writing needs a nickname first
        tap(header(list).findViewById(R.id.reply_tab_write_layout_on_off_imagebutton));
        ((EditText) header(list).findViewById(R.id.reply_tab_reply_input_edittext)).setText("안녕하세요");
        tap(header(list).findViewById(R.id.reply_tab_reply_save_imagebutton));
        // With no saved nickname, saving a comment gives the nickname toast instead of posting.
        assertEquals("닉네임을 올바르게 입력하세요.", toast());

        String mine = "나의별명" + RUN;
        saveNickname(list, mine);
        assertEquals("닉네임이 등록되었습니다.", toast());
        String member = prefs(cast).getString(ReplyFragment.PREFERENCE_NAME_MEMBER_IDX, null);
        // The previous toast also contains the nickname word, so without this reset the next
        // saveNickname's wait would pass on the old toast.
        org.robolectric.shadows.ShadowToast.reset();
        saveNickname(list, mine);
        assertEquals("현재 사용 중인 닉네임 입니다.", toast());

        // a new nickname renames the same member
        saveNickname(list, "새별명" + RUN);
        assertEquals("닉네임이 등록되었습니다.", toast());
        // Renaming keeps the member index; only the backend's name for that member changes.
        assertEquals(member, prefs(cast).getString(ReplyFragment.PREFERENCE_NAME_MEMBER_IDX, null));
        assertEquals("새별명" + RUN, Host.backend("debug/state").optJSONObject("members").optString(member));
    }

    /** Writing rules: empty text, byte and line limits, secret comments, a reply to another's comment. */
    @Test
    public void writingRules() {
        String other = "다른청취자" + RUN;
        // The other listener's comment exists before the app opens program 23, so its row is there
        // to reply to.
        otherComment("23", otherMember(other), "첫 댓글");
        CastActivity cast = JobSteps.openProgram(JobSteps.startToMain(), "23");
        RecyclerView list = openReviews(cast);
        saveNickname(list, "작성자" + RUN);

        tap(header(list).findViewById(R.id.reply_tab_write_layout_on_off_imagebutton));
        EditText text = header(list).findViewById(R.id.reply_tab_reply_input_edittext);
        // Text of spaces only counts as empty.
        text.setText("   ");
        tap(header(list).findViewById(R.id.reply_tab_reply_save_imagebutton));
        assertEquals("후기를 입력해 주세요.", toast());

        // 250 syllables × 2 = 500 bytes, the limit. One ASCII byte more would be 501, so the
        // append is dropped and the counter stays at 500.
        text.setText("가".repeat(250)); // 500 bytes: kept
        text.append("a");                // 501: refused
        assertEquals(250, text.getText().length());
        assertEquals("500", ((TextView) header(list).findViewById(R.id.text_reply_limit_byte)).getText().toString());
        // Ten lines are allowed; an eleventh line is refused.
        text.setText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10");
        text.append("\n11");
        assertEquals("1\n2\n3\n4\n5\n6\n7\n8\n9\n10", text.getText().toString());

        // a secret comment: the lock icon on its row
        text.setText("비밀 이야기");
        ((CheckBox) header(list).findViewById(R.id.checkbox_reply)).setChecked(true);
        header(list).findViewById(R.id.reply_tab_reply_save_imagebutton).performClick();
        Host.idleUntil(() -> rowText(list, 1).equals("비밀 이야기"), 5000);
        assertEquals("비밀 이야기", rowText(list, 1));
        assertEquals(R.drawable.ico_secret, org.robolectric.Shadows.shadowOf(
                ((android.widget.ImageView) Host.row(list, 1).findViewById(R.id.img_writing_type)).getDrawable()).getCreatedFromResId());

        // a reply: tap the other listener's nickname, write, the backend shows it addressed to them
        int otherRow = -1;
        // Scans every comment row for the other listener's nickname; the last match wins, and it
        // must lie past the header.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            if (other.equals(((TextView) Host.row(list, i).findViewById(R.id.row_reply_nick_name_textview)).getText().toString())) {
                otherRow = i;
            }
        }
        assertTrue(otherRow > 0);
        tap(Host.row(list, otherRow).findViewById(R.id.row_reply_nick_name_textview));
        // Tapping a nickname puts it into the header as the reply's addressee.
        assertEquals(other, ((TextView) header(list).findViewById(R.id.text_reply_input_nickname)).getText().toString());
        ((EditText) header(list).findViewById(R.id.reply_tab_reply_input_edittext)).setText("동감합니다");
        header(list).findViewById(R.id.reply_tab_reply_save_imagebutton).performClick();
        Host.idleUntil(() -> rowText(list, 1).contains("동감합니다"), 5000);
        // The stored reply reads "@", the addressee, a space, then the text, and its row uses the
        // reply icon.
        assertEquals("@" + other + " 동감합니다", rowText(list, 1));
        assertEquals(R.drawable.btn_review2, org.robolectric.Shadows.shadowOf(
                ((android.widget.ImageView) Host.row(list, 1).findViewById(R.id.img_writing_type)).getDrawable()).getCreatedFromResId());
    }

    /** The list: newest or oldest first, 20 a page, the next page on scrolling to the end. */
    @Test
    public void sortAndPaging() {
        String member = otherMember("많이쓰는사람" + RUN);
        int had = comments("51");
        // 21 comments, one more than a page of 20, so the newest-first list needs a second page.
        for (int i = 1; i <= 21; i++) {
            otherComment("51", member, RUN + " 댓글 " + i);
        }
        CastActivity cast = JobSteps.openProgram(JobSteps.startToMain(), "51");
        RecyclerView list = openReviews(cast);
        assertEquals(RUN + " 댓글 21", rowText(list, 1));

        tap(header(list).findViewById(R.id.order_before_textview));
        Host.idleUntil(() -> !rowText(list, 1).equals(RUN + " 댓글 21"), 5000);
        // Oldest-first shows comment 1 at the top only when the program had no older comments.
        if (had == 0) {
            assertEquals(RUN + " 댓글 1", rowText(list, 1));
        }
        tap(header(list).findViewById(R.id.order_new_textview));
        Host.idleUntil(() -> rowText(list, 1).equals(RUN + " 댓글 21"), 5000);
        // After switching back to newest first, the list holds the header plus page 1's 20
        // comments, so getItemCount is 21.
        assertEquals(21, list.getAdapter().getItemCount()); // the header + page 1

        // The row at position 20 is the last one loaded; scrolling past it asks for the next page.
        Host.row(list, 20);
        list.scrollBy(0, 100);
        Host.idleUntil(() -> list.getAdapter().getItemCount() > 21, 5000);
        // All comments loaded, capped at two pages, plus the header. With had = 0 that is 21 + 1 =
        // 22; with had = 30 it is 40 + 1 = 41.
        assertEquals(Math.min(had + 21, 40) + 1, list.getAdapter().getItemCount());
        // Newest first, positions 1–20 hold comments 21 down to 2, so comment 1 opens page 2
        // whatever older comments exist.
        assertEquals(RUN + " 댓글 1", rowText(list, 21));
    }
}

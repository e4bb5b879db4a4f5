/*
 * Robolectric tests of a program's page against a local backend: episode list, ordering, title and
 * date search, paging, deep links, likes, new-episode subscriptions and sharing. JobSteps starts
 * the app and opens pages or links, and Host reads rows, texts and counters. Host.backend calls
 * debug paths to change the backend's paging or to read its state as JSON, which likes and
 * subscribed turn into values to assert. In each episode list, adapter position 0 is the header
 * with the search and calendar controls, so episodes start at position 1.
 */
package com.peltatec.androidapp;

import static com.peltatec.androidapp.JobSteps.tap;
import static com.peltatec.androidapp.JobSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.activity.ExoBroadCastActivity;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.db.AppRecommendProgramDB;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 12 (a program's page), 14 (like), 16 (new-episode alarm) and 17 (Kakao share). */
@RunWith(RobolectricTestRunner.class)
public class ProgramJobsTest {

    /**
     * Host.row fetches the row at an adapter position. Position 1 is the first episode, because
     * position 0 is the header.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) Host.row(list, position).findViewById(R.id.row_program_cast_title_textview)).getText().toString();
    }

    private static String count(CastActivity cast) {
        return ((TextView) cast.findViewById(R.id.cast_activity_cast_tab_count_textview)).getText().toString();
    }

    /** Job 12: Home card → the page with its episodes, both orders, title search, info dialog, a row plays. */
    @Test
    public void programPage() {
        MainActivity main = JobSteps.startToMain();
        // The counter is read before the page opens, so the check further down can expect exactly
        // one more click.
        int clicks = Host.counter("program_click.11");
        CastActivity cast = JobSteps.openProgram(main, "11");

        assertEquals("아침 뉴스 브리핑", ((TextView) cast.findViewById(R.id.program_cast_title_textview)).getText().toString());
        assertEquals("에피소드(5)", count(cast));
        assertEquals(clicks + 1, Host.counter("program_click.11"));
        RecyclerView list = JobSteps.tabList(cast, 0);
        assertEquals(6, list.getAdapter().getItemCount()); // the header row + 5 episodes
        assertEquals("5회 주말 날씨 전망", title(list, 1));
        // The month in GregorianCalendar starts at 0, so 4 is May. The weekday suffix is formatted
        // with the default locale, matching what the row shows.
        assertEquals("2024-05-10-" + new java.text.SimpleDateFormat("E").format(new java.util.GregorianCalendar(2024, 4, 10).getTime()),
                ((TextView) Host.row(list, 1).findViewById(R.id.row_program_cast_date_textview)).getText().toString());

        View header = Host.row(list, 0);
        // Switches to oldest first. The idleUntil result is not asserted; the assertEquals after
        // it fails if the order never changes.
        tap(header.findViewById(R.id.order_before_textview));
        Host.idleUntil(() -> title(list, 1).startsWith("1회"), 5000);
        assertEquals("1회 금리 동결 소식", title(list, 1));

        ((ToggleButton) Host.row(list, 0).findViewById(R.id.cast_tab_search_button)).setChecked(true);
        ((EditText) Host.row(list, 0).findViewById(R.id.edit_search)).setText("황사");
        tap(Host.row(list, 0).findViewById(R.id.btn_search));
        // The search results replace the list, and the tab count drops to 1.
        Host.idleUntil(() -> count(cast).equals("에피소드(1)"), 5000);
        assertEquals("3회 봄철 황사 대비", title(list, 1));

        tap(cast.findViewById(R.id.layout_program_cast_info));
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(info.getWindow().getDecorView()).contains("주요 뉴스를 정리합니다.\n월요일부터"));
        info.dismiss();

        // After the search, row 1 is the single match, 1103. Clicking it starts the player with
        // that cast.
        Host.row(list, 1).performClick();
        ExoBroadCastActivity player = JobSteps.started(cast, ExoBroadCastActivity.class);
        assertNotNull(player);
        assertEquals("1103", ((CastObject) player.getIntent().getSerializableExtra("INTENT_EXTRA_KEY_CAST_OBJECT")).getCastId());
    }

    /** Job 12's calendar panel: weekdays and dates reach the backend's filter; the refused combinations ask nothing. */
    @Test
    public void calendarFilterAndRefusals() {
        CastActivity cast = JobSteps.openProgram(JobSteps.startToMain(), "11");
        RecyclerView list = JobSteps.tabList(cast, 0);
        View header = Host.row(list, 0);
        ((ToggleButton) header.findViewById(R.id.cast_tab_calendar_button)).setChecked(true);
        EditText start = header.findViewById(R.id.edit_calendar_start);
        EditText end = header.findViewById(R.id.edit_calendar_end);

        // An end date with no start is refused with a toast.
        end.setText("20240508");
        tap(header.findViewById(R.id.btn_calendar_search));
        assertEquals("시작일이 선택되지 않았습니다.\n시작일을 선택해주세요.", toast());
        // A start date after the end date (05-09 after 05-08) is refused too.
        start.setText("20240509");
        tap(header.findViewById(R.id.btn_calendar_search));
        assertEquals("시작일이 잘못 선택되었습니다.\n종료일보다 앞선 날짜로 선택해주세요.", toast());
        // Neither refusal sent a search, so the count stays at 5.
        assertEquals("에피소드(5)", count(cast));

        // 2024-05-06..10 are Monday..Friday: Mon+Wed within 05-06..05-09 leaves 1회 and 3회
        start.setText("20240506");
        end.setText("20240509");
        ((CheckBox) header.findViewById(R.id.checkbox_mon)).setChecked(true);
        ((CheckBox) header.findViewById(R.id.checkbox_wed)).setChecked(true);
        tap(header.findViewById(R.id.btn_calendar_search));
        Host.idleUntil(() -> count(cast).equals("에피소드(2)"), 5000);
        assertEquals("에피소드(2)", count(cast));

        // a start alone searches up to today, shown in the end field
        View header2 = Host.row(list, 0);
        // The reset button restores all 5 episodes before the next search.
        tap(header2.findViewById(R.id.btn_calendar_init));
        Host.idleUntil(() -> count(cast).equals("에피소드(5)"), 5000);
        ((EditText) header2.findViewById(R.id.edit_calendar_start)).setText("20240509");
        tap(header2.findViewById(R.id.btn_calendar_search));
        Host.idleUntil(() -> count(cast).equals("에피소드(2)"), 5000);
        assertEquals("에피소드(2)", count(cast));
        // The end field is filled with today's date in the same yyyyMMdd form.
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()),
                ((EditText) header2.findViewById(R.id.edit_calendar_end)).getText().toString());

        // one letter in the title search is refused
        ((EditText) header2.findViewById(R.id.edit_search)).setText("황");
        tap(header2.findViewById(R.id.btn_search));
        assertEquals("한 글자로는 검색이 불가합니다.\n두 글자 이상 입력해주세요.", toast());
    }

    /** Job 12's paging: with 2 episodes a page, reaching the list's end loads the next page, to the last one. */
    @Test
    public void episodePaging() {
        MainActivity main = JobSteps.startToMain();
        // The backend serves 2 episodes a page. The finally block resets its paging, so other
        // tests see full pages.
        Host.backend("debug/paging?rows=2");
        try {
            CastActivity cast = JobSteps.openProgram(main, "31");
            RecyclerView list = JobSteps.tabList(cast, 0);
            assertEquals("에피소드(5)", count(cast));
            // The list starts with 3 items (header + 2). The pass with rows 3 waits for more than
            // 3, which gives 5. The pass with rows 5 waits for more than 5, which gives 6. rows 7
            // ends the loop.
            for (int rows = 3; rows <= 6; rows += 2) {
                final int shown = rows;
                // Host.row is called on the last item, and scrollBy then moves past it, so the
                // list reaches its end and asks for the next page.
                Host.row(list, list.getAdapter().getItemCount() - 1);
                list.scrollBy(0, 50);
                Host.idleUntil(() -> list.getAdapter().getItemCount() > shown, 5000);
            }
            assertEquals(6, list.getAdapter().getItemCount()); // the header + 5 episodes, newest first
            // Newest first puts 1회 last, at position 5.
            assertEquals("1회 모차르트 소나타", title(list, 5));
        } finally {
            Host.backend("debug/paging");
        }
    }

    /** Job 12 from links: a push link with statId logs the click; an ended program gets the closing dialog. */
    @Test
    public void deepLinksAndEndedProgram() {
        JobSteps.startToMain();
        int before = Host.counter("fcm_click.77");
        // The statId in the link is counted by the backend under fcm_click.77.
        CastActivity cast = JobSteps.openLink("peltacast://episode?pid=21&statId=77");
        assertNotNull(cast);
        assertEquals("경제 뉴스 읽기", ((TextView) cast.findViewById(R.id.program_cast_title_textview)).getText().toString());
        assertEquals("에피소드(5)", count(cast));
        Host.idleUntil(() -> Host.counter("fcm_click.77") > before, 3000);
        assertEquals(before + 1, Host.counter("fcm_click.77"));

        // Program 43 opens a page that then shows the closing dialog. The test waits for it, since
        // it appears after the page's data arrives.
        CastActivity ended = JobSteps.openLink("peltacast://episode?pid=43");
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("본 방송사의 사정으로 제공이 종료된 방송입니다."));
        // The positive button finishes the page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JobSteps.idle(200);
        assertTrue(ended.isFinishing());
    }

    /** Job 14: the heart toggles, the local DB holds it, the label and the backend's count move. */
    @Test
    public void like() {
        CastActivity cast = JobSteps.openProgram(JobSteps.startToMain(), "31");
        TextView hearts = cast.findViewById(R.id.text_heart);
        // The label must start equal to the backend's count, so the later checks can compare both
        // with shown ± 1.
        int shown = Integer.parseInt(hearts.getText().toString());
        int counted = likes("31");
        assertEquals(counted, shown);

        // The label and the local DB change at once. The backend's count changes later, so that
        // one is waited for.
        tap(cast.findViewById(R.id.img_heart));
        assertEquals(String.valueOf(shown + 1), hearts.getText().toString());
        assertTrue(AppRecommendProgramDB.getInstance(cast, AppApplication.isScopedStorageMode(), false).isRecommendProgramT("31"));
        Host.idleUntil(() -> likes("31") == counted + 1, 3000);
        assertEquals(counted + 1, likes("31"));

        tap(cast.findViewById(R.id.img_heart));
        assertEquals(String.valueOf(shown), hearts.getText().toString());
        assertFalse(AppRecommendProgramDB.getInstance(cast, AppApplication.isScopedStorageMode(), false).isRecommendProgramT("31"));
        Host.idleUntil(() -> likes("31") == counted, 3000);
        assertEquals(counted, likes("31"));
    }

    /**
     * Checked JSON and IO exceptions are rethrown unchecked, so the lambdas passed to idleUntil
     * can call this.
     */
    private static int likes(String pid) {
        try {
            return Host.backend("debug/state").getJSONObject("likes").getInt(pid);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean subscribed(String pid) {
        try {
            JSONObject subs = Host.backend("debug/state").getJSONObject("subscriptions");
            String device = AppApplication.googleAID;
            // Matches the quoted pid in the device's array, so "33" does not match an id such as
            // "331". A device with no entry means not subscribed.
            return subs.has(device) && subs.getJSONArray(device).toString().contains("\"" + pid + "\"");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Job 16: alarm on subscribes the device at the backend (and adds the favourite), off removes it, a new page checks it. */
    @Test
    public void newEpisodeAlarm() {
        MainActivity main = JobSteps.startToMain();
        CastActivity cast = JobSteps.openProgram(main, "33");
        View alarm = cast.findViewById(R.id.btn_alarm);
        // subscribed looks up by googleAID, so the test waits until it is set before the first
        // check.
        Host.idleUntil(() -> AppApplication.googleAID != null && !AppApplication.googleAID.isEmpty(), 3000);
        assertFalse(subscribed("33"));
        assertFalse(alarm.isSelected());

        alarm.performClick();
        assertTrue(Host.idleUntil(() -> JobSteps.toasted("구독목록에 저장되었습니다.  업데이트 시, 알림이 전송됩니다."), 5000));
        assertTrue(alarm.isSelected());
        assertTrue(subscribed("33"));
        // Turning the alarm on also selects the page's bookmark button, which is the favourite.
        assertTrue(cast.findViewById(R.id.program_cast_bookmark_button).isSelected());

        // a fresh page asks the backend and shows the alarm on
        CastActivity again = JobSteps.openLink("kakaoapp://kakaolink?pid=33");
        View alarm2 = again.findViewById(R.id.btn_alarm);
        Host.idleUntil(alarm2::isSelected, 3000);
        assertTrue(alarm2.isSelected());

        alarm2.performClick();
        assertTrue(Host.idleUntil(() -> JobSteps.toasted("알림 전송이 취소되었습니다."), 5000));
        assertFalse(alarm2.isSelected());
        assertFalse(subscribed("33"));
    }

    /** Job 17: the Kakao button hands the share message with pid= to KakaoTalk; that link opens the program. */
    @Test
    public void kakaoShare() {
        CastActivity cast = JobSteps.openProgram(JobSteps.startToMain(), "41");
        // KakaoTalk installed: an activity of com.kakao.talk that takes shared text
        ComponentName talk = new ComponentName("com.kakao.talk", "com.kakao.talk.activity.TalkActivity");
        // The package manager gets an activity with a filter for ACTION_SEND of text/plain, so the
        // share intent resolves to that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(talk);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(talk, filter);

        tap(cast.findViewById(R.id.program_cast_katok_imagebutton));
        // The share is read from the intent that the shadow recorded on the page.
        Intent sent = shadowOf(cast).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals("com.kakao.talk", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("매일 영어 회화"));
        // The regex pulls the first pid link out of the message. That link is then opened as a
        // deep link.
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("kakaoapp://kakaolink\\?pid=\\d+").matcher(text);
        assertTrue(text, link.find());
        assertEquals("kakaoapp://kakaolink?pid=41", link.group());

        CastActivity opened = JobSteps.openLink(link.group());
        assertNotNull(opened);
        assertEquals("매일 영어 회화", ((TextView) opened.findViewById(R.id.program_cast_title_textview)).getText().toString());
        assertEquals("41", opened.getProgramObject().getProgramId());
    }
}

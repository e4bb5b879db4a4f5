/*
 * Drives the real MainActivity under Robolectric, from the launch into the main tabs, Home, the
 * banners and the lists, and checks each screen against what the local backend serves. Each test
 * resets the backend, grants the permissions, registers free storage and opens the main screen
 * through Host.startToMain; tearDown resets the backend again. Expected content is read straight
 * from the backend endpoints with Host.backend and compared with the rendered rows. Backend click
 * counters confirm that taps were logged, and the Intents drained through BrowseHost confirm where
 * a tap navigated. Every tap is followed by idling the main looper, so async loads and UI updates
 * land before the asserts.
 */
package com.peltatec.androidapp;

import static com.peltatec.androidapp.Host.backend;
import static com.peltatec.androidapp.Host.counter;
import static com.peltatec.androidapp.BrowseHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.CastObject;
import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.activity.ExoBroadCastActivity;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.activity.NoticeActivity;
import com.peltatec.androidapp.adapter.MainBannerFragmentAdapter;
import com.peltatec.androidapp.fragment.MainImageFragment;
import com.peltatec.androidapp.object.BannerObject;
import com.peltatec.androidapp.service.DownloadService;
import com.peltatec.androidapp.view.HomeCastView;
import com.peltatec.androidapp.view.SwipeViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

/** Jobs 4-10: the main shell, Home, banners, HOT100, recommended, NEW and genres, from the launcher tap on. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
    private Application app;
    private MainActivity main;
    /**
     * The main tab pager; its current item is compared with the MainActivity.MENU_* indices.
     */
    private SwipeViewPager pager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Backend.ensureRunning();
        // Clears the counters and paging settings a previous test may have changed, so counts and
        // page sizes start from the defaults.
        backend("debug/reset");
        // the storage permission was granted at an earlier start (Android grants READ with WRITE)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1 << 20, 1 << 20, 1 << 20); // 4 GB free
        // Every test starts from an already opened main screen with Home showing.
        main = Host.startToMain();
        pager = main.findViewById(R.id.viewpager);
    }

    @After
    public void tearDown() {
        backend("debug/reset");
    }

    /**
     * The 300 ms idle lets posted work and network replies from the click handler finish before
     * the caller asserts.
     */
    private static void tap(View v) {
        v.performClick();
        idle(300);
    }

    /**
     * Polls up to 3000 ms for the counter to pass above, then returns its value either way. A
     * timeout therefore shows the real count in the caller's assertEquals; for example, with above
     * 4 the caller expects 5.
     */
    private static int waitCounter(String key, int above) {
        Host.idleUntil(() -> counter(key) > above, 3000);
        return counter(key);
    }

    /**
     * Requires the fragment's view to exist, i.e. its tab has been created.
     */
    private static RecyclerView list(Fragment f, int id) {
        RecyclerView rv = f.getView().findViewById(id);
        return rv;
    }

    /**
     * Waits for an exact count, then asserts it, so a timeout reports expected and actual rows.
     */
    private static void waitRows(RecyclerView rv, int n) {
        Host.idleUntil(() -> rv.getAdapter().getItemCount() == n, 5000);
        assertEquals(n, rv.getAdapter().getItemCount());
    }

    private static ProgramObject program(Intent i) {
        return (ProgramObject) i.getSerializableExtra("INTENT_EXTRA_KEY_PROGRAM_OBJECT");
    }

    private static CastObject cast(Intent i) {
        return (CastObject) i.getSerializableExtra("INTENT_EXTRA_KEY_CAST_OBJECT");
    }

    /**
     * True only if the pager is on MyCast and that sub-tab button is selected; a missing button
     * counts as not selected.
     */
    private boolean selected(int myCastButton) {
        View b = main.findViewById(myCastButton);
        return pager.getCurrentItem() == MainActivity.MENU_MYCAST_INDEX && b != null && b.isSelected();
    }

    /** The banner pager brought to the page of the banner with this id (as a swipe would), and that page's image. */
    private View bannerPage(androidx.viewpager.widget.ViewPager bannerPager, List<BannerObject> banners, String bannerId) {
        // The index of the banner with this id in the served list.
        int index = 0;
        while (!banners.get(index).getBannerId().equals(bannerId)) {
            index++;
        }
        int current = bannerPager.getCurrentItem();
        // Banner positions repeat the served list, so the target is placed in the current cycle.
        // Example: 4 banners, current 10, index 1 gives 10 − 2 + 1 = 9. false jumps there without
        // smooth scrolling.
        bannerPager.setCurrentItem(current - current % banners.size() + index, false);
        idle(50);
        // Several pages of the repeating pager can be alive at once, so the page is found by the
        // banner carried in its INTENT_BANNEROBJECT argument. Only fragments that have a view
        // count; null means the page wasn't created.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainImageFragment && f.getView() != null) {
                BannerObject b = f.getArguments().getParcelable("INTENT_BANNEROBJECT");
                if (bannerId.equals(b.getBannerId())) {
                    return f.getView().findViewById(R.id.img_banner);
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- job 4

    @Test
    public void mainShellTabsSwipeRulesAndTopBanner() throws Exception {
        View topBanner = main.findViewById(R.id.viewpager_banner);
        // Home is the start tab, and the top banner stays hidden there.
        assertEquals(MainActivity.MENU_HOME_INDEX, pager.getCurrentItem());
        assertEquals(View.GONE, topBanner.getVisibility());

        // Tabs 2–5 map to pager indices 1–4, hence i + 1 below.
        int[] tabs = {R.id.txt_tab_menu2, R.id.txt_tab_menu3, R.id.txt_tab_menu4, R.id.txt_tab_menu5};
        for (int i = 0; i < tabs.length; i++) {
            tap(main.findViewById(tabs[i]));
            assertEquals(i + 1, pager.getCurrentItem());
            assertTrue(main.findViewById(tabs[i]).isSelected());
            assertEquals(View.VISIBLE, topBanner.getVisibility()); // the swipe banners on every tab but Home
        }
        JSONArray served = backend("api/GetMain").getJSONArray("SWIPE_BANNER_URL");
        // The adapter's real count, not its item count, is what must equal the served swipe
        // banners.
        assertEquals(served.length(), ((MainBannerFragmentAdapter) ((androidx.viewpager.widget.ViewPager) topBanner).getAdapter()).getRealCount());

        // on Genre, a drag towards the next page is refused; back towards HOT100 is allowed
        assertFalse(drag(300, 100));
        // Even after the refused forward drag, the backward direction stays enabled on Genre.
        assertTrue(pager.isLeftswipeEnabled());
        tap(main.findViewById(R.id.img_search_move));
        assertEquals(MainActivity.MENU_SEARCH_INDEX, pager.getCurrentItem());
        // Search allows neither swipe direction.
        assertFalse(pager.isLeftswipeEnabled() || pager.isRightswipeEnabled());
        tap(main.findViewById(R.id.img_my_move));
        assertTrue(selected(R.id.mycast_favorites_button));
        assertFalse(pager.isLeftswipeEnabled() || pager.isRightswipeEnabled());

        // Setting the item directly stands in for a swipe landing: the page listener must still
        // select the matching tab and re-enable both directions.
        pager.setCurrentItem(MainActivity.MENU_HOT_RECOMMEND_INDEX); // a swipe lands on 추천
        assertTrue(main.findViewById(R.id.txt_tab_menu3).isSelected());
        assertTrue(pager.isLeftswipeEnabled() && pager.isRightswipeEnabled());
        // The title image returns to Home and hides the top banner again.
        tap(main.findViewById(R.id.img_title));
        assertEquals(MainActivity.MENU_HOME_INDEX, pager.getCurrentItem());
        assertEquals(View.GONE, topBanner.getVisibility());
    }

    /**
     * Builds a DOWN and then, 50 ms later, a MOVE at y 200. The result is what the pager's
     * onTouchEvent returns for the move, i.e. whether it took the drag.
     */
    private boolean drag(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        return pager.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 200, 0));
    }

    @Test
    public void drawerItems() throws Exception {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        tap(main.findViewById(R.id.img_quick));
        // frame() is called in each poll so the drawer's open animation keeps advancing.
        assertTrue(Host.idleUntil(() -> frame(drawer) && drawer.isDrawerOpen(GravityCompat.START), 2000));
        // the notice dot follows the served count of new notices
        assertEquals(backend("api/GetMain").getInt("NEW_NOTICE_COUNT") > 0 ? View.VISIBLE : View.GONE,
                main.findViewById(R.id.img_nvi_new_notice).getVisibility());

        // The subscription entry both switches to MyCast favorites and closes the drawer.
        tap(main.findViewById(R.id.layout_nvi_subscription_move));
        assertTrue(selected(R.id.mycast_favorites_button));
        assertTrue(Host.idleUntil(() -> frame(drawer) && !drawer.isDrawerVisible(GravityCompat.START), 2000));
        // Each further entry selects its own MyCast sub-tab.
        tap(main.findViewById(R.id.layout_nvi_recent_move));
        assertTrue(selected(R.id.mycast_last_button));
        tap(main.findViewById(R.id.layout_nvi_down_move));
        assertTrue(selected(R.id.mycast_download_button));
        tap(main.findViewById(R.id.txt_nvi_setup));
        assertTrue(selected(R.id.mycast_setup_button));

        tap(main.findViewById(R.id.layout_nvi_notice));
        // The notice entry leaves the main screen for NoticeActivity.
        assertNotNull(BrowseHost.started(main, NoticeActivity.class));
    }

    /** Android draws a frame: the drawer's slide moves on (Robolectric draws none). */
    private static boolean frame(DrawerLayout drawer) {
        // Advances the drawer's drag-helper animation by one step. It returns true so it can be
        // chained with && in an idleUntil condition.
        drawer.computeScroll();
        return true;
    }

    @Test
    public void backKeyRules() {
        tap(main.findViewById(R.id.txt_tab_menu2));
        // Back from any tab other than Home goes to Home.
        main.onBackPressed();
        assertEquals(MainActivity.MENU_HOME_INDEX, pager.getCurrentItem());

        // genre detail -> genre list -> Home
        tap(main.findViewById(R.id.txt_nvi_category_music));
        // The music shortcut in the drawer opens the genre detail directly, skipping the genre
        // list.
        View detail = main.getGenreFragment().getView().findViewById(R.id.layout_genre_detail);
        assertEquals(View.VISIBLE, detail.getVisibility());
        // The first back closes only the detail and stays on the Genre tab; the second one returns
        // to Home.
        main.onBackPressed();
        assertEquals(View.GONE, detail.getVisibility());
        assertEquals(MainActivity.MENU_GENRE_INDEX, pager.getCurrentItem());
        main.onBackPressed();
        assertEquals(MainActivity.MENU_HOME_INDEX, pager.getCurrentItem());

        // on Home with nothing playing: the quit prompt's first step
        main.onBackPressed();
        // On Home, the first back only shows the quit toast; the activity keeps running.
        assertEquals("Back 키를 한번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void offlineTabTapAsksToRetry() {
        // Offline, a tab tap doesn't switch pages; it shows a retry dialog instead.
        BrowseHost.network(false);
        tap(main.findViewById(R.id.txt_tab_menu2));
        assertEquals(MainActivity.MENU_HOME_INDEX, pager.getCurrentItem());
        // A null argument accepts any dialog that is showing.
        android.app.Dialog retry = BrowseHost.dialogOtherThan(null, 1000);
        assertEquals("네트워크가 연결되지 않았습니다.\n연결 상태를 확인해 주세요.",
                ((TextView) retry.findViewById(android.R.id.message)).getText().toString());

        BrowseHost.press(retry, DialogInterface.BUTTON_POSITIVE); // still offline: asked again
        // A new dialog, distinct from the first, shows that retrying while offline prompts again.
        android.app.Dialog again = BrowseHost.dialogOtherThan(retry, 1000);
        assertNotNull(again);
        assertEquals(MainActivity.MENU_HOME_INDEX, pager.getCurrentItem());

        // With the network back, the same retry button finishes the tap that was refused, landing
        // on HOT100.
        BrowseHost.network(true);
        BrowseHost.press(again, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.MENU_HOT100_INDEX, pager.getCurrentItem());
    }

    // ---------------------------------------------------------------- job 5

    @Test
    public void homeShowsTheServedSectionsAndBanners() throws Exception {
        JSONObject served = backend("api/GetMain");
        View home = main.getHomeFragment().getView();
        // Each entry holds the section view, the served array, the expected title and the JSON
        // field that a card must show.
        Object[][] sections = {{R.id.view_episode, "NEWEPISODEARRAY", "NEW에피소드100", "title"}, {R.id.view_hot100, "HOT100ARRAY", "HOT100", "p_name"},
                {R.id.view_hot_recommend, "HOTCHUCHUNARRAY", "추천", "p_name"}, {R.id.view_new, "NEWAIR", "신규방송", "p_name"}};
        for (Object[] s : sections) {
            HomeCastView view = home.findViewById((Integer) s[0]);
            JSONArray rows = served.getJSONArray((String) s[1]);
            assertEquals(s[2], ((TextView) view.findViewById(R.id.txt_title)).getText().toString());
            ViewGroup cards = view.findViewById(R.id.layout_cast_list);
            assertEquals(rows.length(), cards.getChildCount());
            for (int i = 0; i < rows.length(); i++) {
                // Card i must show row i's field, so the served order is checked as well as the
                // content.
                assertTrue(Host.texts(cards.getChildAt(i)).contains(rows.getJSONObject(i).getString((String) s[3])));
            }
        }
        // banners: the main pager (MAIN_BANNER) and the ones below the sections (BANNER_URL)
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_viewpager_banner).getVisibility());
        androidx.viewpager.widget.ViewPager mainBanner = home.findViewById(R.id.viewpager_banner_home);
        // The real count is compared, because the pager repeats its pages.
        assertEquals(served.getJSONArray("MAIN_BANNER").length(), ((MainBannerFragmentAdapter) mainBanner.getAdapter()).getRealCount());
        JSONArray below = served.getJSONArray("BANNER_URL");
        // The two banners below the sections carry BannerObject tags in the served BANNER_URL
        // order.
        assertEquals(below.getJSONObject(0).getString("banner_id"), ((BannerObject) home.findViewById(R.id.img_banner1).getTag()).getBannerId());
        assertEquals(below.getJSONObject(1).getString("banner_id"), ((BannerObject) home.findViewById(R.id.img_banner2).getTag()).getBannerId());
    }

    @Test
    public void homeCardsOpenTheProgramOrPlayAndMoreOpensTheTab() throws Exception {
        JSONObject served = backend("api/GetMain");
        View home = main.getHomeFragment().getView();

        JSONObject top = served.getJSONArray("HOT100ARRAY").getJSONObject(0);
        // The counter is read before the tap, so exactly one logged view is expected whatever
        // earlier tests did.
        int views = counter("program_click." + top.getString("p_idx"));
        tap(((ViewGroup) home.findViewById(R.id.view_hot100).findViewById(R.id.layout_cast_list)).getChildAt(0));
        // A program card opens CastActivity with that program.
        assertEquals(top.getString("p_idx"), program(BrowseHost.started(main, CastActivity.class)).getProgramId());
        assertEquals(views + 1, waitCounter("program_click." + top.getString("p_idx"), views));

        JSONObject episode = served.getJSONArray("NEWEPISODEARRAY").getJSONObject(0);
        int plays = counter("cast_click." + episode.getString("c_idx"));
        tap(((ViewGroup) home.findViewById(R.id.view_episode).findViewById(R.id.layout_cast_list)).getChildAt(0));
        // An episode card plays directly: it opens the player with the episode's id and mp3 URL.
        CastObject played = cast(BrowseHost.started(main, ExoBroadCastActivity.class));
        assertEquals(episode.getString("c_idx"), played.getCastId());
        assertEquals(episode.getString("mp3Url"), played.getMp3Url());
        assertEquals(plays + 1, waitCounter("cast_click." + episode.getString("c_idx"), plays));

        // Both the episode and the new-programs sections lead to the NEW tab; they differ in which
        // sub-button is selected there.
        int[][] more = {{R.id.view_hot100, MainActivity.MENU_HOT100_INDEX}, {R.id.view_hot_recommend, MainActivity.MENU_HOT_RECOMMEND_INDEX},
                {R.id.view_episode, MainActivity.MENU_NEW_INDEX}, {R.id.view_new, MainActivity.MENU_NEW_INDEX}};
        for (int[] m : more) {
            // Each More tap leaves Home, so Home is tapped again before the next section.
            tap(main.findViewById(R.id.txt_tab_menu1));
            tap(home.findViewById(m[0]).findViewById(R.id.txt_more));
            assertEquals(m[1], pager.getCurrentItem());
            if (m[0] == R.id.view_episode) {
                assertTrue(main.getNewFragment().getView().findViewById(R.id.btn_episode).isSelected());
            } else if (m[0] == R.id.view_new) {
                assertTrue(main.getNewFragment().getView().findViewById(R.id.btn_new).isSelected());
            }
        }
    }

    // ---------------------------------------------------------------- job 6

    @Test
    public void bannerClicksFromEachPlace() throws Exception {
        View home = main.getHomeFragment().getView();

        // below the sections: a web page -> the browser
        int c1 = counter("banner_click.1");
        tap(home.findViewById(R.id.img_banner1));
        assertEquals(c1 + 1, waitCounter("banner_click.1", c1));
        // A web-page banner logs its click and hands its URL to the browser.
        assertEquals("http://127.0.0.1:18080/privacy.html", BrowseHost.browser(BrowseHost.drain(main)).getDataString());

        // a store link: the store page while the app is missing, the app once installed
        String store = backend("api/GetMain").getJSONArray("BANNER_URL").getJSONObject(1).getString("banner_url");
        tap(home.findViewById(R.id.img_banner2));
        // Without the partner app installed, the store link opens in the browser.
        assertEquals(store, BrowseHost.browser(BrowseHost.drain(main)).getDataString());
        ComponentName partner = new ComponentName("com.peltatec.partner", "com.peltatec.partner.Main");
        // Registering a launcher activity for the package makes the app resolvable as installed.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(partner);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(partner, launcher);
        tap(home.findViewById(R.id.img_banner2));
        List<Intent> started = BrowseHost.drain(main);
        // Once the app is installed, exactly one intent is started, for the partner app, with no
        // browser intent.
        assertEquals(1, started.size());
        assertEquals("com.peltatec.partner", started.get(0).getComponent().getPackageName());

        // Home's rolling pager
        int c7 = counter("banner_click.7");
        // A rolling-pager banner is tapped on its own page, as after a swipe.
        tap(bannerPage(home.findViewById(R.id.viewpager_banner_home), AppApplication.getMainApiObject().getMainBanner(), "7"));
        assertEquals(c7 + 1, waitCounter("banner_click.7", c7));
        assertNotNull(BrowseHost.browser(BrowseHost.drain(main)));

        // the app-scheme page opens MyCast's coupon tab
        tap(bannerPage(home.findViewById(R.id.viewpager_banner_home), AppApplication.getMainApiObject().getMainBanner(), "12"));
        // An app-scheme banner navigates inside the app to MyCast's coupon tab instead of starting
        // any activity.
        assertTrue(selected(R.id.mycast_coupon_button));

        // the top swipe banner and the list's head banner on HOT100
        tap(main.findViewById(R.id.txt_tab_menu2));
        int c5 = counter("banner_click.5");
        // The top swipe banner, only shown on tabs other than Home, logs its own click.
        tap(bannerPage(main.findViewById(R.id.viewpager_banner), AppApplication.getMainApiObject().getSwipeBanners(), "5"));
        assertEquals(c5 + 1, waitCounter("banner_click.5", c5));
        RecyclerView hot = list(main.getHot100Fragment(), R.id.recyclerview_hot100);
        // Row 0 of the HOT100 list is a head banner, so the list holds one more row than the
        // served ranking.
        waitRows(hot, 1 + backend("api/GetHotCastList").getJSONArray("LISTARRAY").length());
        int c9 = counter("banner_click.9");
        tap(Host.row(hot, 0).findViewById(R.id.img_banner));
        assertEquals(c9 + 1, waitCounter("banner_click.9", c9));
        assertNotNull(BrowseHost.browser(BrowseHost.drain(main)));

        // a program page's detail banner
        CastActivity cast = JobSteps.openProgram(main, "11");
        int c11 = counter("banner_click.11");
        tap(cast.findViewById(R.id.img_detail_banner));
        assertEquals(c11 + 1, waitCounter("banner_click.11", c11));
        assertNotNull(BrowseHost.browser(BrowseHost.drain(cast)));

        // offline: the click is logged, the link is not opened
        BrowseHost.network(false);
        // Offline, the click is still counted (so the wait is for a value above c9 + 1), but only
        // a toast appears and no intent is started.
        tap(Host.row(hot, 0).findViewById(R.id.img_banner));
        assertEquals(c9 + 2, waitCounter("banner_click.9", c9 + 1));
        assertEquals(app.getString(R.string.network_unknown), ShadowToast.getTextOfLatestToast());
        assertTrue(BrowseHost.drain(main).isEmpty());
    }

    // ---------------------------------------------------------------- jobs 7, 8

    @Test
    public void hot100TabListsTheRankingAndOpensAProgram() throws Exception {
        JSONArray served = backend("api/GetHotCastList").getJSONArray("LISTARRAY");
        tap(main.findViewById(R.id.txt_tab_menu2));
        RecyclerView rv = list(main.getHot100Fragment(), R.id.recyclerview_hot100);
        waitRows(rv, 1 + served.length());
        // The step n − 1 visits just the first and last ranked rows; for 10 rows, i is 0 and then
        // 9. Row 1 + i skips the head banner.
        for (int i = 0; i < served.length(); i += served.length() - 1) {
            String texts = Host.texts(Host.row(rv, 1 + i));
            assertTrue(texts, texts.contains(served.getJSONObject(i).getString("ranking") + " | ")
                    && texts.contains(served.getJSONObject(i).getString("p_name")));
        }

        // The second served program sits at row 2, after the banner.
        String id = served.getJSONObject(1).getString("p_idx");
        int views = counter("program_click." + id);
        tap(Host.row(rv, 2));
        assertEquals(id, program(BrowseHost.started(main, CastActivity.class)).getProgramId());
        assertEquals(views + 1, waitCounter("program_click." + id, views));
    }

    @Test
    public void recommendedTabListsTheServedProgramsAndOpensOne() throws Exception {
        JSONArray served = backend("api/GetHotCastList").getJSONArray("HOTARRAY");
        tap(main.findViewById(R.id.txt_tab_menu3));
        RecyclerView rv = list(main.getHotRecommendFragment(), R.id.recyclerview_recommend);
        // The recommended list also has a head row, so served program i is at row i + 1.
        waitRows(rv, 1 + served.length());
        for (int i = 0; i < served.length(); i++) {
            assertTrue(Host.texts(Host.row(rv, 1 + i)).contains(served.getJSONObject(i).getString("p_name")));
        }
        tap(Host.row(rv, 1));
        assertEquals(served.getJSONObject(0).getString("p_idx"), program(BrowseHost.started(main, CastActivity.class)).getProgramId());
    }

    // ---------------------------------------------------------------- job 9

    @Test
    public void newTabEpisodesPlayAndDownloadAndNewProgramsOpen() throws Exception {
        JSONArray episodes = backend("api/GetHotCastList").getJSONArray("NEWEPISODEARRAY");
        tap(main.findViewById(R.id.txt_tab_menu4));
        Fragment fragment = main.getNewFragment();
        RecyclerView rv = list(fragment, R.id.recyclerview_episode100);
        // The episode list also has a head row, so the first served episode is at row 1.
        waitRows(rv, 1 + episodes.length());
        JSONObject first = episodes.getJSONObject(0);
        assertTrue(Host.texts(Host.row(rv, 1)).contains(first.getString("p_name")));

        tap(Host.row(rv, 1));
        assertEquals(first.getString("c_idx"), cast(BrowseHost.started(main, ExoBroadCastActivity.class)).getCastId());

        JSONObject second = episodes.getJSONObject(1);
        int downloads = counter("download_click." + second.getString("c_idx"));
        // The download icon is tapped rather than the row, so nothing plays; the tap logs a
        // download click and queues the episode.
        tap(Host.row(rv, 2).findViewById(R.id.img_cast_download));
        assertEquals(downloads + 1, waitCounter("download_click." + second.getString("c_idx"), downloads));
        boolean listed = false;
        for (CastObject c : DownloadService.getAllDownloadCastArrayList(false)) {
            listed |= c.getCastId().equals(second.getString("c_idx"));
        }
        assertTrue(listed);
        // The icon's tag must have moved off the ready state, whether the download is still
        // running or already finished.
        assertFalse("DOWNLOAD_STATUS_READY".equals(Host.row(rv, 2).findViewById(R.id.img_cast_download).getTag())); // running or done

        JSONArray programs = backend("api/GetNewProgramList").getJSONArray("LISTARRAY");
        // The new-programs button swaps the list: the episode list is hidden and the program list
        // is loaded.
        tap(fragment.getView().findViewById(R.id.btn_new));
        RecyclerView news = list(fragment, R.id.recyclerview_new);
        waitRows(news, 1 + programs.length());
        assertEquals(View.GONE, rv.getVisibility());
        assertTrue(Host.texts(Host.row(news, 1)).contains(programs.getJSONObject(0).getString("p_name")));
        tap(Host.row(news, 1));
        assertEquals(programs.getJSONObject(0).getString("p_idx"), program(BrowseHost.started(main, CastActivity.class)).getProgramId());
    }

    // ---------------------------------------------------------------- job 10

    @Test
    public void genresListOrdersPagingAndDrawerShortcuts() throws Exception {
        JSONArray genres = backend("api/GetGenre").getJSONArray("GENRE");
        tap(main.findViewById(R.id.txt_tab_menu5));
        Fragment fragment = main.getGenreFragment();
        RecyclerView rv = list(fragment, R.id.recyclerview_genre);
        // The genre list has a head row, so genres[1] is shown at row 2.
        waitRows(rv, 1 + genres.length());
        JSONObject genre = genres.getJSONObject(1);
        assertTrue(Host.texts(Host.row(rv, 2)).contains(genre.getString("GENRE_NAME")));

        // a genre's programs, NEW then BEST order
        RecyclerView detail = list(fragment, R.id.recyclerview_genre_detail);
        // A genre row opens its detail, titled with the genre name and ordered NEW first.
        tap(Host.row(rv, 2));
        assertEquals(genre.getString("GENRE_NAME"), ((TextView) fragment.getView().findViewById(R.id.genre_program_selected_genre_name_textview)).getText().toString());
        assertRows(detail, backend("api/GetGenreProgramList?genreId=" + genre.getString("G_IDX") + "&orderBy=NEW&page=1").getJSONArray("LISTARRAY"));
        // The BEST button reloads the same genre in the other order.
        tap(fragment.getView().findViewById(R.id.genre_program_order_best_textview));
        assertRows(detail, backend("api/GetGenreProgramList?genreId=" + genre.getString("G_IDX") + "&orderBy=BEST&page=1").getJSONArray("LISTARRAY"));

        // a row opens the program
        String id = backend("api/GetGenreProgramList?genreId=" + genre.getString("G_IDX") + "&orderBy=BEST&page=1")
                .getJSONArray("LISTARRAY").getJSONObject(0).getString("p_idx");
        int views = counter("program_click." + id);
        // Detail rows have no head row, so the first served program is at row 0.
        tap(Host.row(detail, 0));
        assertEquals(id, program(BrowseHost.started(main, CastActivity.class)).getProgramId());
        assertEquals(views + 1, waitCounter("program_click." + id, views));

        // the drawer's "전체" with 5 rows a page: the next pages come on scrolling to the end, up to the last
        backend("debug/paging?rows=5");
        // Fetched after paging is set to 5 rows, so page1 reports the same total the app will see.
        JSONObject page1 = backend("api/GetGenreProgramList?genreId=0&orderBy=NEW&page=1");
        tap(main.findViewById(R.id.txt_nvi_category_all));
        assertEquals("전체", ((TextView) fragment.getView().findViewById(R.id.genre_program_selected_genre_name_textview)).getText().toString());
        // The first page of 5 rows must load before scrolling starts.
        Host.idleUntil(() -> detail.getAdapter().getItemCount() >= 5, 3000);
        int all = page1.getInt("total_count");
        // Each pass asks for the last row, as scrolling to the end would, so the next page is
        // fetched. Example: 12 in total gives 5, 10, 12 rows. The loop stops once the count
        // reaches the total, and it is capped at that many passes.
        for (int i = 0; i < all && detail.getAdapter().getItemCount() < all; i++) {
            Host.row(detail, detail.getAdapter().getItemCount() - 1);
            idle(200);
        }
        idle(500);
        assertEquals(all, detail.getAdapter().getItemCount());
        JSONArray page2 = backend("api/GetGenreProgramList?genreId=0&orderBy=NEW&page=2").getJSONArray("LISTARRAY");
        // Row 5 is the first row of page 2, so the pages are appended in order.
        assertTrue(Host.texts(Host.row(detail, 5)).contains(page2.getJSONObject(0).getString("p_name")));

        // the drawer's shortcut to one genre, and "더보기" back to the list
        tap(main.findViewById(R.id.txt_nvi_category_economic));
        // This shortcut opens genre 40 directly under its fixed name.
        assertEquals("경제/금융", ((TextView) fragment.getView().findViewById(R.id.genre_program_selected_genre_name_textview)).getText().toString());
        assertRows(detail, backend("api/GetGenreProgramList?genreId=40&orderBy=NEW&page=1").getJSONArray("LISTARRAY"));
        // More returns to the genre list: the list is shown and the detail hidden.
        tap(main.findViewById(R.id.txt_nvi_category_more));
        assertEquals(MainActivity.MENU_GENRE_INDEX, pager.getCurrentItem());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.layout_genre).getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.layout_genre_detail).getVisibility());
    }

    private static void assertRows(RecyclerView rv, JSONArray served) throws Exception {
        // Switching order can keep the same row count, so the wait also requires row 0 to show the
        // first served name. Otherwise the old order could pass the check.
        Host.idleUntil(() -> rv.getAdapter().getItemCount() == served.length()
                && Host.texts(Host.row(rv, 0)).contains(served.optJSONObject(0).optString("p_name")), 5000);
        assertEquals(served.length(), rv.getAdapter().getItemCount());
        // Each row must match its served row in order.
        for (int i = 0; i < served.length(); i++) {
            assertTrue(Host.texts(Host.row(rv, i)).contains(served.getJSONObject(i).getString("p_name")));
        }
    }
}

/*
 * Helpers that drive the app's screens as a user would in the job tests, built on Host's looper
 * idling and activity waiting. Each wait runs the main looper for a fixed span or until a
 * condition holds, so views filled by replies appear before the next step. startToMain comes first
 * in a test. Opening a program, by its card or by a link, ends in waitEpisodes, after which
 * tabList reads a tab's list.
 */
package com.peltatec.androidapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.view.CastInfoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The user's steps shared by the job tests (search, program page, comments, favourites). */
final class JobSteps {
    private JobSteps() {
    }

    /** The launcher tap to Home on a fresh install. */
    static MainActivity startToMain() {
        // a test is a fresh install: drop the app's database singletons kept from the previous test
        for (Class<?> db : new Class<?>[]{com.peltatec.androidapp.db.AppFavoritesDB.class, com.peltatec.androidapp.db.AppSearchWordDB.class,
                com.peltatec.androidapp.db.AppRecommendProgramDB.class}) {
            // Static fields survive between tests in the same run, so each listed class's instance
            // field is nulled before the app starts.
            org.robolectric.util.ReflectionHelpers.setStaticField(db, "instance", null);
        }
        return Host.startToMain();
    }

    static void idle(long ms) {
        // The condition never holds, so this always runs the full ms of looper time.
        Host.idleUntil(() -> false, ms);
    }

    static void tap(View view) {
        view.performClick();
        // 300 ms pass so that work the click posts, such as starting a screen, runs before the
        // caller checks.
        idle(300);
    }

    static String toast() {
        // Null when no toast has been shown yet.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    /** Whether the toast was shown at any point. */
    static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    /** The first view of type under root that is shown. */
    static <T extends View> T find(View root, Class<T> type) {
        // An invisible or gone view hides its whole subtree; the search is depth first, checking
        // the root before its children.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Unlike find, visibility is not checked; a card is matched by the ProgramObject in its tag.
     */
    private static CastInfoView card(View root, String programId) {
        if (root instanceof CastInfoView && root.getTag() instanceof ProgramObject
                && programId.equals(((ProgramObject) root.getTag()).getProgramId())) {
            return (CastInfoView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                CastInfoView found = card(((ViewGroup) root).getChildAt(i), programId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the program's card on Home and opens its page once the episodes have arrived. */
    static CastActivity openProgram(MainActivity main, String programId) {
        // The hot100 section is searched first, then the whole window; the program must have a
        // card in one of them.
        View card = card(main.findViewById(R.id.view_hot100), programId);
        if (card == null) {
            card = card(main.getWindow().getDecorView(), programId);
        }
        card.performClick();
        CastActivity cast = Host.waitFor(main, CastActivity.class, 5000);
        waitEpisodes(cast);
        return cast;
    }

    /** Opens CastActivity as Android does for a link (the manifest must declare it). */
    static CastActivity openLink(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri));
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // Null when no activity in the manifest handles this link.
        if (info == null) {
            return null;
        }
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        CastActivity cast = org.robolectric.Robolectric.buildActivity(CastActivity.class, intent).setup().get();
        waitEpisodes(cast);
        return cast;
    }

    static void waitEpisodes(CastActivity cast) {
        TextView count = cast.findViewById(R.id.cast_activity_cast_tab_count_textview);
        TextView title = cast.findViewById(R.id.program_cast_title_textview);
        // Waits up to 8 s for the tab count to end in a bracketed number and the title to be
        // filled; count text ending in (12) matches, one ending in () does not.
        Host.idleUntil(() -> count.getText().toString().matches(".*\\(\\d+\\)") && title.length() > 0, 8000);
        // A further 200 ms of looper time passes once the condition holds or the wait ends.
        idle(200);
    }

    /** The list of the program page's tab (0 episodes, 1 reviews). */
    static RecyclerView tabList(CastActivity cast, int tab) {
        View page = null;
        for (androidx.fragment.app.Fragment f : cast.getSupportFragmentManager().getFragments()) {
            // When several fragments of the wanted kind have a view, the last one in the manager's
            // list wins.
            boolean wanted = tab == 0 ? f instanceof com.peltatec.androidapp.fragment.CastFragment
                    : f instanceof com.peltatec.androidapp.fragment.ReplyFragment;
            if (wanted && f.getView() != null) {
                page = f.getView();
            }
        }
        return page == null ? null : page.findViewById(R.id.recycler_view);
    }

    static <T extends Activity> T started(Activity from, Class<T> type) {
        // Waits up to 5 s for an activity of the given type started from the given activity.
        return Host.waitFor(from, type, 5000);
    }
}

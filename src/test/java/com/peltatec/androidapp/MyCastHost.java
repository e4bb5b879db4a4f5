package com.peltatec.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.db.AppDownloadDB;
import com.peltatec.androidapp.fragment.MyCastFragment;
import com.peltatec.androidapp.service.DownloadService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.function.Predicate;

/** Shared steps of the download, MyCast and settings job tests: a fresh device per test, MyCast's tabs, rows, dialogs. */
final class MyCastHost {
    private MyCastHost() {
    }

    /**
     * A fresh device: the app's singletons that keep a Context or a cached list from an earlier test (Robolectric keeps
     * static fields between tests) are dropped, and the storage volume reports room to spare (1 GB free).
     */
    static void freshDevice() {
        for (String[] f : new String[][] {{"com.peltatec.androidapp.db.AppDownloadDB", "instance"},
                {"com.peltatec.androidapp.db.AppFavoritesDB", "instance"}, {"com.peltatec.androidapp.db.AppBookmarkDB", "instance"},
                {"com.peltatec.androidapp.db.AppLastDB", "instance"}, {"com.peltatec.androidapp.storage.ScopedStorageUtil", "instance"},
                {"com.peltatec.androidapp.service.DownloadService", "allDownloadCastArrayList"},
                {"com.peltatec.androidapp.service.DownloadService", "fileDownCastArrayList"}}) {
            setStatic(f[0], f[1], null);
        }
        freeSpaceMb(1024);
        try {
            backend.Backend.ensureRunning();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // the app's connection to this run's DownloadService (not a former test's) is delivered
        Host.idleUntil(() -> AppApplication.getDownloadService() == HostApplication.downloadService, 2000);
        // Android grants READ_EXTERNAL_STORAGE along with WRITE_EXTERNAL_STORAGE (the intro asks for WRITE); the host's
        // permission prompt grants only what was asked, so the implied permission is granted here as the system would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static void freeSpaceMb(long mb) {
        int blocks = (int) (mb * 1024 * 1024 / 4096);
        ShadowStatFs.registerStats("/", blocks, blocks, blocks);
    }

    static void setStatic(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            // the class has no such cache
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The rows of the download database as the app reads them. */
    static ArrayList<CastObject> downloadRows() {
        return AppDownloadDB.getInstance(app(), AppApplication.isScopedStorageMode(), false).sAllDownCastT();
    }

    static CastObject downloadRow(String castId) {
        for (CastObject c : downloadRows()) {
            if (c.getCastId().equals(castId)) {
                return c;
            }
        }
        return null;
    }

    /** The file a downloaded cast has in the MediaStore (audio under Music/RadioPod_Music). */
    static File mediaFile(CastObject cast) {
        String folder = "V".equalsIgnoreCase(cast.getContentType()) ? "Movies/RadioPod_Movie/" : "Music/RadioPod_Music/";
        return new File(Environment.getExternalStorageDirectory(), folder + DownloadService.getCastFileName(cast));
    }

    /** What the stand-in backend serves at url. */
    static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A cast of the stand-in backend's catalogue, as the app's lists hand it to the downloader. */
    static CastObject cast(String id, String title, String airDate, String programId, String programTitle) {
        CastObject c = new CastObject();
        c.setCastId(id);
        c.setTitle(title);
        c.setAirDate(airDate);
        c.setMp3Url("http://127.0.0.1:18080/media/" + id + ".wav");
        c.setContentType("A");
        c.setProgramId(programId);
        c.setProgramTitle(programTitle);
        c.setClickDownload(true);
        return c;
    }

    /** Queues casts with the app's DownloadService (as a row's download button does) and waits until all are stored. */
    static void downloaded(CastObject... casts) {
        for (CastObject c : casts) {
            if (c != casts[0]) {
                sleep(1100); // a download's save time counts in seconds: the next one is saved later
            }
            AppApplication.getDownloadService().addDownloadList(app(), c);
            Host.idleUntil(() -> downloadRow(c.getCastId()) != null && downloadRow(c.getCastId()).isDownloaCompleted(), 10000);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The first bound row of list whose holder is of type (the lists may open with a banner row). */
    @SuppressWarnings("unchecked")
    static <T extends RecyclerView.ViewHolder> T row(RecyclerView list, Class<T> type, Predicate<T> which) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (type.isInstance(h) && which.test((T) h)) {
                return (T) h;
            }
        }
        return null;
    }

    /** A row's view (some holders hide RecyclerView's itemView behind a field of their own). */
    static View view(RecyclerView.ViewHolder holder) {
        return holder.itemView;
    }

    /** From the app's start to MyCast through the top bar's My icon, then the given tab button. */
    static MyCastFragment openMyCast(MainActivity main, int tabButtonId) {
        main.findViewById(R.id.img_my_move).performClick();
        Host.idleUntil(() -> main.getMyCastFragment() != null && main.getMyCastFragment().isResumed(), 3000);
        MyCastFragment my = main.getMyCastFragment();
        closeBackupGuide(main);
        if (tabButtonId != 0) {
            my.getView().findViewById(tabButtonId).performClick();
            Host.idleUntil(() -> false, 300);
        }
        return my;
    }

    /** Closes the backup guide popup that MyCast shows on a first visit (its own job has its own test). */
    static void closeBackupGuide(MainActivity main) {
        Host.idleUntil(() -> false, 100);
        androidx.fragment.app.Fragment guide = main.getSupportFragmentManager().findFragmentByTag("BackupGuide01FragmentDialog");
        if (guide != null && guide.getView() != null) {
            guide.getView().findViewById(R.id.btn_close).performClick();
            Host.idleUntil(() -> false, 100);
        }
    }

    /** The message of the latest dialog that is showing (AlertDialog or plain dialog), or "". */
    static String latestDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return "";
        }
        return Host.texts(d.getWindow().getDecorView());
    }

    static void press(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(which).performClick();
        Host.idleUntil(() -> false, 100);
    }

    static void idle(long ms) {
        Host.idleUntil(() -> false, ms);
    }
}

/*
 * Lets the user pick which playback speeds appear as quick choices. On creation it builds a full
 * list of sixteen speeds from 2.0X down to 0.5X. It marks each entry whose value matches the
 * stored quick list, or a built-in default of six when nothing is stored, and shows the list in a
 * vertical RecyclerView. The setup button gathers the checked entries from the adapter's list,
 * stores them under the quick-speeds preference key, tells the registered listener and closes the
 * dialog. Cancel only closes it.
 */
package com.peltatec.androidapp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltatec.androidapp.R;
import com.peltatec.androidapp.adapter.recyclerview.PlaybackSpeedListRecyclerViewAdapter;
import com.peltatec.androidapp.object.PlaybackSpeedData;
import com.elrotec.android.util.LogUtil;
import com.elrotec.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

public class PlaybackSpeedQuickSetupDialog extends Dialog implements View.OnClickListener {
    public static final String TAG = PlaybackSpeedQuickSetupDialog.class.getSimpleName();

    public interface OnDialogPlaybackSpeedQuickSetupOkListener {
        void OnDialogPlaybackSpeedQuickSetupOk();
    }
    /**
     * Optional single listener, set through setOnListener; a null listener is skipped when setup
     * is confirmed.
     */
    private OnDialogPlaybackSpeedQuickSetupOkListener listener;

    public void setOnListener(OnDialogPlaybackSpeedQuickSetupOkListener listener) {
        this.listener = listener;
    }

    private Context context;
    private PlaybackSpeedListRecyclerViewAdapter adapter;
    private NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
        @Override
        public String format(int i) {
            return String.format(Locale.getDefault(), "%02d", i);
        }
    };

    public PlaybackSpeedQuickSetupDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView. The transparent window background leaves only the
        // layout's own background visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // dialog title 없앰
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onCreate(savedInstanceState);

        ArrayList<PlaybackSpeedData> allPlaySpeedData = getAllPlaybackSpeedData();
        ArrayList<PlaybackSpeedData> quickListArray = getQuickPlaybackSpeedData();
        // Marks each full-list entry whose value matches any quick entry, comparing value strings
        // case-insensitively. A duplicate quick entry sets the same flag again, and a quick value
        // missing from the full list marks nothing.
        for (int i = 0; i < allPlaySpeedData.size(); i++) {
            for (int j = 0; j < quickListArray.size(); j++) {
                if (allPlaySpeedData.get(i).getPlaybackSpeedValue().equalsIgnoreCase(quickListArray.get(j).getPlaybackSpeedValue())) {
                    allPlaySpeedData.get(i).setCheck(true);
                }
            }
        }

        setContentView(R.layout.dialog_play_speed_quick_setup);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The adapter gets the list with the check flags already set, so the stored quick choices
        // reach it pre-marked.
        adapter = new PlaybackSpeedListRecyclerViewAdapter(context, allPlaySpeedData);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);
        // Scrolls to the middle index; with sixteen entries that is index 8, the 1.2X row.
        mLayoutManager.scrollToPosition(allPlaySpeedData.size()/2);

        findViewById(R.id.btn_setup).setOnClickListener(this);
        findViewById(R.id.btn_cancle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_setup) {
                // Checked items are collected only from a non-empty list. If none are checked,
                // setQuickPlaybackSpeedData writes nothing, yet the listener is still called.
                if (adapter.getDataArrayList().size() > 0) {
                    ArrayList<PlaybackSpeedData> checkItem = new ArrayList<>();
                    for (PlaybackSpeedData item : adapter.getDataArrayList()) {
                        if (item.getCheck()) {
                            checkItem.add(item);
                        }
                    }
                    setQuickPlaybackSpeedData(checkItem);
                    if (listener != null) {
                        listener.OnDialogPlaybackSpeedQuickSetupOk();
                    }
                }
                // Dismiss comes after storing and notifying, so an exception thrown earlier is
                // caught and logged below and leaves the dialog open.
                PlaybackSpeedQuickSetupDialog.this.dismiss();
                
            } else if (v.getId() == R.id.btn_cancle) {
                PlaybackSpeedQuickSetupDialog.this.dismiss();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Returns the stored quick speeds, keeping only PlaybackSpeedData instances and dropping any
     * other stored objects. When nothing is stored or the stored list is empty, it returns six
     * unchecked defaults in ascending order: 0.5, 0.8, 1.0, 1.2, 1.5 and 2.0.
     */
    private ArrayList<PlaybackSpeedData> getQuickPlaybackSpeedData() {
        ArrayList<PlaybackSpeedData> playbackSpeedDatas = new ArrayList<>();
        ArrayList<Object> temp = StringUtils.getArrayListPreferences(context, "SharedPreferences_key_MediaPlayer_Quick_Playback_speeds");
        if (temp != null && temp.size() > 0) {
            for (int i = 0; i < temp.size(); i++) {
                PlaybackSpeedData object = null;
                if (temp.get(i) instanceof PlaybackSpeedData) {
                    object = (PlaybackSpeedData) temp.get(i);
                }
                if (object != null) {
                    playbackSpeedDatas.add(object);
                }
            }
        } else {
            playbackSpeedDatas.add(new PlaybackSpeedData(false, "0.5X", "0.5"));
            playbackSpeedDatas.add(new PlaybackSpeedData(false, "0.8X", "0.8"));
            playbackSpeedDatas.add(new PlaybackSpeedData(false, "1.0X", "1.0"));
            playbackSpeedDatas.add(new PlaybackSpeedData(false, "1.2X", "1.2"));
            playbackSpeedDatas.add(new PlaybackSpeedData(false, "1.5X", "1.5"));
            playbackSpeedDatas.add(new PlaybackSpeedData(false, "2.0X", "2.0"));
        }

        return playbackSpeedDatas;
    }


    /**
     * Saves the given speeds as the quick list, copied into an Object list because the preference
     * helper takes that type. Null or empty input writes nothing, so the previous list stays.
     */
    private void setQuickPlaybackSpeedData(ArrayList<PlaybackSpeedData> playbackSpeedDatas) {
        if (playbackSpeedDatas != null && playbackSpeedDatas.size() > 0) {
            ArrayList<Object> tempQuickPlaySpeed = new ArrayList<>();
            for (PlaybackSpeedData data : playbackSpeedDatas) {
                tempQuickPlaySpeed.add(data);
            }
            StringUtils.setArrayListPreferences(context, "SharedPreferences_key_MediaPlayer_Quick_Playback_speeds", tempQuickPlaySpeed);
        }
    }

    /**
     * Builds the fixed full list from 2.0 down to 0.5 in 0.1 steps, sixteen entries, in descending
     * order so the fastest speed is first. Each entry has a label such as 1.5X and a value such as
     * 1.5; matching and storage use the value.
     */
    private ArrayList<PlaybackSpeedData> getAllPlaybackSpeedData() {
        ArrayList<PlaybackSpeedData> allPlaySpeedData = new ArrayList<>();
        allPlaySpeedData.add(new PlaybackSpeedData(false, "2.0X", "2.0"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "1.9X", "1.9"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "1.8X", "1.8"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "1.7X", "1.7"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "1.6X", "1.6"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "1.5X", "1.5"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "1.4X", "1.4"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "1.3X", "1.3"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "1.2X", "1.2"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "1.1X", "1.1"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "1.0X", "1.0"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "0.9X", "0.9"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "0.8X", "0.8"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "0.7X", "0.7"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "0.6X", "0.6"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "0.5X", "0.5"));

        return allPlaySpeedData;
    }
}

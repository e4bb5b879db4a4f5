/*
 * Shows one playback-speed option as a checkbox and a label, and keeps the number of checked
 * options across the whole list between one and six. onTouch marks a user touch for 500 ms, so
 * onCheckedChanged acts only on changes that follow a touch and not on setChecked calls made while
 * binding. A user change that would go above the maximum or below the minimum is reverted with a
 * toast; otherwise the new state is stored in the bound item. Counting reads allItem, so the
 * two-argument onBindView has to have been called.
 */
package com.peltatec.androidapp.adapter.recyclerview.viewholder;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.object.PlaybackSpeedData;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

/**
 * 재생 속도 뷰를 보여주는 View Holder
 */
public class PlaybackSpeedViewHolder extends BaseViewHolder<PlaybackSpeedData> implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Bounds on how many options may be checked at once across allItem.
     */
    private static final int MIN_QUICK_PLAYBACKSPEED = 1;
    private static final int MAX_QUICK_PLAYBACKSPEED = 6;

    private View itemView;
    private CheckBox checkboxPlaybackSpeed;
    private TextView textPlaybackSpeed;
    private PlaybackSpeedData item;
    /**
     * True for 500 ms after a touch on the checkbox; only then are check changes treated as the
     * user's.
     */
    private boolean isTouch = false;
    private ArrayList<PlaybackSpeedData> allItem;

    public static PlaybackSpeedViewHolder newInstance(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_playback_speed_list, parent, false);

        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        return new PlaybackSpeedViewHolder(itemView);
    }

    @SuppressLint("ClickableViewAccessibility")
    public PlaybackSpeedViewHolder(View v) {
        super(v);
        this.itemView = v;

        checkboxPlaybackSpeed = (CheckBox) itemView.findViewById(R.id.checkbox_playback_speed);
        checkboxPlaybackSpeed.setOnCheckedChangeListener(this);
        checkboxPlaybackSpeed.setOnTouchListener(this);
        textPlaybackSpeed = (TextView) itemView.findViewById(R.id.text_playback_speed);
    }

    @Override
    public void onBindView(PlaybackSpeedData item) {
        this.item = item;

        try {
            checkboxPlaybackSpeed.setChecked(item.getCheck());
            textPlaybackSpeed.setText(item.getPlaybackSpeedText());
        } catch (Exception e) {
            if (BuildConfig.LOGING) LogUtil.e(e);
        }
    }

    /**
     * allItem is the shared list of all options that getCheckCnt counts over.
     */
    public void onBindView(PlaybackSpeedData item, ArrayList<PlaybackSpeedData> allItem) {
        this.item = item;
        this.allItem = allItem;

        try {
            checkboxPlaybackSpeed.setChecked(item.getCheck());
            textPlaybackSpeed.setText(item.getPlaybackSpeedText());
        } catch (Exception e) {
            if (BuildConfig.LOGING) LogUtil.e(e);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch to the checkbox, so it still toggles. A fresh Handler
        // posts the reset on the current thread's looper.
        isTouch = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isTouch = false;
            }
        }, 500);

        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isTouch) {
            if (isChecked) {
                // The count uses stored flags, and this item is still unchecked there because
                // setCheck runs below. E.g. with six already checked, a seventh is reverted.
                if (getCheckCnt() == MAX_QUICK_PLAYBACKSPEED) {
                    Toast.makeText(itemView.getContext(), itemView.getContext().getString(R.string.message_play_speed_setup_quick_max), Toast.LENGTH_SHORT).show();
                    // Reverting re-enters this listener with isChecked false. The count is then 6,
                    // not 1, so it just stores false, which the item already holds.
                    buttonView.setChecked(false);
                    return;
                }
            } else {
                // When the only checked option is the one being unchecked, the count is 1 and the
                // checkbox is turned back on.
                if (getCheckCnt() == MIN_QUICK_PLAYBACKSPEED) {
                    Toast.makeText(itemView.getContext(), itemView.getContext().getString(R.string.message_play_speed_setup_quick_min), Toast.LENGTH_SHORT).show();
                    buttonView.setChecked(true);
                    return;
                }
            }

            item.setCheck(isChecked);
        }
    }

    /**
     * Counts the stored check flags, not checkbox states, so it reflects only changes already
     * written by setCheck.
     */
    private int getCheckCnt() {
        int numOfChecked = 0;
        for(PlaybackSpeedData item : allItem) {
            if (item.getCheck()) {
                numOfChecked++;
            }
        }

        return numOfChecked;
    }
}

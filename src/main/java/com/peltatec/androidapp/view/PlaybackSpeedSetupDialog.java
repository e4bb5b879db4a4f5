/*
 * Shows the current playback speed on a vertical seek bar and on a row of quick-choice check boxes
 * that act like radio buttons, then saves the chosen speed. Seek bar progress is an index into a
 * fixed list of sixteen speeds from 0.5X to 2.0X. The boxes come from the stored quick list, and
 * onCheckedChanged and onProgressChanged keep them and the bar in step in both directions. OK
 * stores the value at the current progress and notifies the listener. The setup button opens
 * PlaybackSpeedQuickSetupDialog with this dialog as its listener, and that dialog's confirmation
 * rebuilds the boxes.
 */
package com.peltatec.androidapp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peltatec.androidapp.R;
import com.peltatec.androidapp.object.PlaybackSpeedData;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.LogUtil;
import com.elrotec.android.util.StringUtils;

import java.util.ArrayList;

public class PlaybackSpeedSetupDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, PlaybackSpeedQuickSetupDialog.OnDialogPlaybackSpeedQuickSetupOkListener {
    public static final String TAG = PlaybackSpeedSetupDialog.class.getSimpleName();

    public interface OnDialogPlaybackSpeedSetupOkListener {
        void OnDialogPlaybackSpeedSetupOk();
    }
    private OnDialogPlaybackSpeedSetupOkListener listener;

    public void setOnListener(OnDialogPlaybackSpeedSetupOkListener listener) {
        this.listener = listener;
    }

    private Context context;
    /**
     * Full speed list in ascending order. Seek bar progress is used directly as its index, so
     * progress 5 means 1.0.
     */
    private ArrayList<PlaybackSpeedData> allPlaySpeedData;
    /**
     * One box per quick entry, at the same index as in quickListArray and as the tag on each box;
     * rebuilt by initQuickRadio.
     */
    private CheckBox[] checkBoxes;
    private TextView textPlaybackSpeedValue;
    private LinearLayout layoutQuickPlaybackSpeed;
    private ArrayList<PlaybackSpeedData> quickListArray;
    private VerticalSeekBar seekBar;
    /**
     * Set on touch-down to whether the touched box was already checked. This lets onCheckedChanged
     * undo a tap that would otherwise uncheck it and leave no box selected.
     */
    private boolean isCheckTouch = false;

    public PlaybackSpeedSetupDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title request has to come before content is set, hence its place ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // dialog title 없앰
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onCreate(savedInstanceState);

        allPlaySpeedData = getAllPlaybackSpeedData();

        setContentView(R.layout.dialog_play_speed_setup);

        textPlaybackSpeedValue = (TextView) findViewById(R.id.text_playback_speed_value);
        seekBar = (VerticalSeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);

        layoutQuickPlaybackSpeed = (LinearLayout) findViewById(R.id.layout_quick_playback_speed);

        // initQuickRadio uses seekBar, layoutQuickPlaybackSpeed and textPlaybackSpeedValue, so it
        // runs only after they are looked up. It also moves the bar to the stored speed.
        initQuickRadio();
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_setup).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_ok) {
                if (allPlaySpeedData != null) {
                    // Progress picks the entry directly, so progress 10 reads 1.5. An index
                    // outside the list throws; that is logged below and dismiss is skipped, so the
                    // dialog stays open.
                    PlaybackSpeedData data = allPlaySpeedData.get(seekBar.getProgress());
                    if (data != null) {
                        StringUtils.setAppPreferences(context, "SharedPreferences_key_MediaPlayer_Playback_speed", data.getPlaybackSpeedValue());
                        if (listener != null) {
                            listener.OnDialogPlaybackSpeedSetupOk();
                        }
                    }
                }

                PlaybackSpeedSetupDialog.this.dismiss();
            } else if (v.getId() == R.id.btn_setup) {
                PlaybackSpeedQuickSetupDialog dialog = new PlaybackSpeedQuickSetupDialog(context);
                dialog.setOnListener(this);
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                // Narrows the quick setup window to the screen width minus 190 dp in pixels, with
                // height following content; the attributes are applied before show.
                params.width = AndroidUtil.getScreenWidth(context) - AndroidUtil.getDpToPix(context, 190.0);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(params);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A tap on a box that was already checked arrives here as unchecked with the flag set. The
        // box is re-checked and the flag cleared. That re-check comes back into this method as
        // checked and moves the seek bar like a normal selection.
        if (isCheckTouch) {
            if (!isChecked) {
                isCheckTouch = false;
                buttonView.setChecked(true);
                return;
            }
        }
        LogUtil.d("onCheckedChanged buttonView.isChecked() = "+buttonView.isChecked() +", isChecked = "+isChecked );
        if (isChecked) {
            if (allPlaySpeedData != null && quickListArray != null) {
                // The tag holds the box's index in quickListArray. Its value is looked up in the
                // full list and the bar is moved to that index; a box for 1.2, for example, moves
                // it to 7.
                int positionCheckBox = (int)buttonView.getTag();
                for (int i = 0; i < allPlaySpeedData.size(); i++) {
                    if (allPlaySpeedData.get(i).getPlaybackSpeedValue().equalsIgnoreCase(quickListArray.get(positionCheckBox).getPlaybackSpeedValue())) {
                        seekBar.setProgressAndThumb(i);
                        break;
                    }
                }
                // Unchecks every other box so at most one stays checked; those callbacks arrive
                // unchecked with the flag clear and do nothing. When this runs from
                // initQuickRadio, the slots after the current box are still null, and the try lets
                // the loop log that and go on.
                for (int i = 0; i < checkBoxes.length; i++) {
                    if (i != positionCheckBox) {
                        try {
                            checkBoxes[i].setChecked(false);
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        LogUtil.d("onProgressChanged progress= ");
        // A touch that did not end in a click leaves the flag set, so it is cleared here.
        isCheckTouch = false;
        if (allPlaySpeedData != null && quickListArray != null) {
            try {
                // Checks each box whose value equals the speed at the new progress and unchecks
                // the rest. A speed outside the quick list, such as 0.7, therefore leaves every
                // box unchecked. The label then shows that entry's text underlined.
                for (int i = 0; i < quickListArray.size(); i++) {
                    if (allPlaySpeedData.get(progress).getPlaybackSpeedValue().equalsIgnoreCase(quickListArray.get(i).getPlaybackSpeedValue())) {
                        checkBoxes[i].setChecked(true);
                    } else {
                        checkBoxes[i].setChecked(false);
                    }
                }
                textPlaybackSpeedValue.setText(Html.fromHtml("<u>" + allPlaySpeedData.get(progress).getPlaybackSpeedText() + "</u>"));
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public void OnDialogPlaybackSpeedQuickSetupOk() {
        initQuickRadio();
    }

    /**
     * Reads the stored speed, using 1.0 when it is empty, then replaces all boxes with one per
     * quick entry, each given equal layout weight. A box matching the stored speed is checked, and
     * through onCheckedChanged that moves the bar. Otherwise the bar is set directly from the full
     * list. A value found in neither list leaves the bar where it was.
     */
    private void initQuickRadio() {
        StringUtils.getAppPreferences(context, "SharedPreferences_key_MediaPlayer_Playback_speed");
        String playbackSpeedSelectedValue = StringUtils.getAppPreferences(context, "SharedPreferences_key_MediaPlayer_Playback_speed");
        boolean isQuickSpeedValue = false;
        if (TextUtils.isEmpty(playbackSpeedSelectedValue)) {
            playbackSpeedSelectedValue = "1.0";
        }
        quickListArray = getQuickPlaybackSpeedData();
        if (quickListArray != null) {
            checkBoxes = new CheckBox[quickListArray.size()];
        } else {
            return;
        }

        // Clears the old boxes, so a rebuild after quick setup replaces them rather than adding to
        // them.
        layoutQuickPlaybackSpeed.removeAllViews();
        for (int i = 0; i < quickListArray.size(); i++) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setButtonDrawable(R.drawable.selector_calendar_check_box);
            checkBox.setTextColor(Color.parseColor("#666666"));
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            checkBox.setText("\t\t" + quickListArray.get(i).getPlaybackSpeedText());
            checkBox.setTag(i);
            checkBox.setOnCheckedChangeListener(this);
            // Records the box's state on touch-down and returns false, so the box still handles
            // the touch and toggles as usual.
            checkBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        CheckBox mCheckBox = ((CheckBox)v);
                        LogUtil.d("onTouch ((CheckBox)v).isChecked() = "+mCheckBox.isChecked() );
                        isCheckTouch = mCheckBox.isChecked();
                    }
                    return false;
                }
            });
            // A new box starts unchecked, so this causes no state change and no callback.
            checkBox.setChecked(false);
            if (playbackSpeedSelectedValue.equalsIgnoreCase(quickListArray.get(i).getPlaybackSpeedValue())) {
                isQuickSpeedValue = true;
                checkBox.setChecked(true);
                textPlaybackSpeedValue.setText(Html.fromHtml("<u>" + quickListArray.get(i).getPlaybackSpeedText() + "</u>"));
            }

            checkBoxes[i] = checkBox;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            layoutQuickPlaybackSpeed.addView(checkBox, params);
        }

        // 지정된 값(playbackSpeedSelectedValue)이 퀵셋업 값들과 일치 하지 않을 경우
        if (!isQuickSpeedValue) {
            for (int i = 0; i < allPlaySpeedData.size(); i++) {
                if (allPlaySpeedData.get(i).getPlaybackSpeedValue().equalsIgnoreCase(playbackSpeedSelectedValue)) {
                    seekBar.setProgress(i);
                    break;
                }
            }
        }

    }

    /**
     * Reads the stored quick list the same way as the quick setup dialog does. Its six defaults
     * run from 2.0 down to 0.5, which sets the box order when nothing is stored.
     */
    private ArrayList<PlaybackSpeedData> getQuickPlaybackSpeedData() {
        ArrayList<PlaybackSpeedData> playbackSpeedData = new ArrayList<>();
        ArrayList<Object> temp = StringUtils.getArrayListPreferences(context, "SharedPreferences_key_MediaPlayer_Quick_Playback_speeds");
        if (temp != null && temp.size() > 0) {
            for (int i = 0; i < temp.size(); i++) {
                PlaybackSpeedData object = null;
                if (temp.get(i) instanceof PlaybackSpeedData) {
                    object = (PlaybackSpeedData) temp.get(i);
                }
                if (object != null) {
                    playbackSpeedData.add(object);
                }
            }
        } else {
            playbackSpeedData.add(new PlaybackSpeedData(false, "2.0X", "2.0"));
            playbackSpeedData.add(new PlaybackSpeedData(false, "1.5X", "1.5"));
            playbackSpeedData.add(new PlaybackSpeedData(false, "1.2X", "1.2"));
            playbackSpeedData.add(new PlaybackSpeedData(false, "1.0X", "1.0"));
            playbackSpeedData.add(new PlaybackSpeedData(false, "0.8X", "0.8"));
            playbackSpeedData.add(new PlaybackSpeedData(false, "0.5X", "0.5"));
        }

        return playbackSpeedData;
    }

    /**
     * Sixteen entries from 0.5 to 2.0 in 0.1 steps, so index i holds 0.5 plus i tenths; index 15,
     * for example, is 2.0. This is the reverse of the quick setup dialog's order.
     */
    private ArrayList<PlaybackSpeedData> getAllPlaybackSpeedData() {
        ArrayList<PlaybackSpeedData> allPlaySpeedData = new ArrayList<>();
        allPlaySpeedData.add(new PlaybackSpeedData(false, "0.5X", "0.5"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "0.6X", "0.6"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "0.7X", "0.7"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "0.8X", "0.8"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "0.9X", "0.9"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "1.0X", "1.0"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "1.1X", "1.1"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "1.2X", "1.2"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "1.3X", "1.3"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "1.4X", "1.4"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "1.5X", "1.5"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "1.6X", "1.6"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "1.7X", "1.7"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "1.8X", "1.8"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "1.9X", "1.9"));
        allPlaySpeedData.add(new PlaybackSpeedData(false, "2.0X", "2.0"));

        return allPlaySpeedData;
    }
}

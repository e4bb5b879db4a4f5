/*
 * Dialog for choosing when playback should stop automatically: off, after 10 or 30 minutes, after
 * 1 or 2 hours, at a clock time the user picks, or at the end of the current cast. Radio changes
 * update reservationSelectTime and the toast message. The setup button passes the choice to the
 * registered listener, except for the user-time option, which first opens a TimePickerDialog. Its
 * callback stores the remaining milliseconds on the ExoPlayerService instance and then notifies
 * the listener. Callers push state in through updateUIBtn, which checks the matching radio button,
 * and setTimeTextView, which shows a remaining time; both touch views found in onCreate, so they
 * need it to have run.
 */
package com.peltatec.androidapp.view;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.peltatec.androidapp.R;
import com.peltatec.androidapp.service.ExoPlayerService;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

public class MediaPlayerService2ReservationTerminateDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public static final String TAG = MediaPlayerService2ReservationTerminateDialog.class.getSimpleName();

    private Context context;

    private RadioGroup radiogroupTime;
    private RadioButton radioNotUse;
    private RadioButton radio10Min;
    private RadioButton radio30Min;
    private RadioButton radio1Hour;
    private RadioButton radio2Hour;
    private RadioButton radioUserTime;
    private RadioButton radioNowCast;
    private LinearLayout layoutReservationTerminateTime;
    private TextView timeTextView;

    /**
     * Holds the selected option as 0 or one of the ExoPlayerService reservation constants, not a
     * duration computed here.
     */
    private int reservationSelectTime; //예약 종료시간
    private int terminateReservationUserTime = 0; //사용자 지정시간

    /**
     * Without a listener the setup button does nothing, and a picked time is discarded.
     */
    private OnDialogReservationTerminateListener listener;
    /**
     * Toast text for the current choice; it starts as the not-used message and is replaced in
     * onCheckedChanged.
     */
    private String selectSetupMessage;
    /**
     * Picked clock time in milliseconds since midnight; reset to 0 once it has been applied.
     */
    private int userSelectTimeMillis = 0;

    public MediaPlayerService2ReservationTerminateDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setOnListener(OnDialogReservationTerminateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀탈 제거
        // Replaces the default window background with a transparent one, so only the layout's own
        // background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_mediaplayerservice2_reservation_terminate);

        selectSetupMessage = context.getString(R.string.text_reservation_terminate_pop_select_setup_not_use); //안사용
        layoutReservationTerminateTime = (LinearLayout)findViewById(R.id.layout_reservation_terminate_time);
        timeTextView = (TextView)findViewById(R.id.reservation_terminate_time_textview);
        // Shown until setTimeTextView or updateUIBtn supplies a value.
        timeTextView.setText("00:00:00"); //초기화

        radiogroupTime = (RadioGroup) findViewById(R.id.radiogroup_time);
        radiogroupTime.setOnCheckedChangeListener(this);
        radioNotUse = (RadioButton) findViewById(R.id.radio_not_use);
        radio10Min = (RadioButton) findViewById(R.id.radio_10_min);
        radio30Min = (RadioButton) findViewById(R.id.radio_30_min);
        radio1Hour = (RadioButton) findViewById(R.id.radio_1_hour);
        radio2Hour = (RadioButton) findViewById(R.id.radio_2_hour);
        radioUserTime = (RadioButton) findViewById(R.id.radio_user_time);
        radioNowCast = (RadioButton) findViewById(R.id.radio_now_cast);

        // 설정 및 취소 버튼 리스너
        findViewById(R.id.btn_setup).setOnClickListener(this);
        findViewById(R.id.btn_cancle).setOnClickListener(this);

        // 다이얼로그의 사이즈 조절을 위해
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Fixed 260x415 dp window, converted to pixels for the screen density.
        lp.width = AndroidUtil.getDpToPix(getContext(), 260);
        lp.height = AndroidUtil.getDpToPix(getContext(), 415);
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_setup) {
                if(listener != null) {
                    // User time needs a clock time first: the picker opens with the current time,
                    // hours taken from the first two characters of DateUtil.getTime and minutes
                    // from the rest, in 12-hour mode. The dialog stays open, and the listener is
                    // called later from timePickerListener.
                    if(reservationSelectTime == ExoPlayerService.TERMINATE_RESERVATION_USER){
                        //사용자지정시간
                        TimePickerDialog timePickerDialog = new TimePickerDialog(
                                context, timePickerListener,
                                Integer.valueOf(DateUtil.getTime().substring(0, 2)),
                                Integer.valueOf(DateUtil.getTime().substring(2)), false);
                        timePickerDialog.show();
                    }else {
                        // The listener gets the option constant, and the toast shows the message
                        // chosen when the radio was checked.
                        listener.onClickReservationTerminateSetupTime(reservationSelectTime);
                        Toast.makeText(context, selectSetupMessage, Toast.LENGTH_SHORT).show();
                        dismiss(); //dissmiss
                    }
                }
            } else if (v.getId() == R.id.btn_cancle) {
                dismiss();
            }
        } catch (Exception e) {
            // Any exception, for example a time string that does not parse as a number, is only
            // logged, and the dialog stays open.
            LogUtil.e(e);
        }
    }

    /**
     * Turns the picked clock time into a countdown from now and applies it.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // E.g. 23:30 gives 23*3,600,000 + 30*60,000 = 84,600,000 ms.
            userSelectTimeMillis = hourOfDay*60*60*1000 + minute*60*1000;

            String hh = DateUtil.getTimeHH();
            String mm = DateUtil.getTimemm();
            String ss = DateUtil.getTimess();
            // Current time of day in the same millisecond units, to the second.
            int time = Integer.valueOf(hh)*60*60*1000 + Integer.valueOf(mm)*60*1000 + Integer.valueOf(ss)*1000; //현재시간 ms
            int millis = userSelectTimeMillis - time; //유저 지정시간 ms - 현재시간 ms

            // A picked time earlier than now wraps to the next day: at 23:00:00, picking 01:00
            // gives 3,600,000 - 82,800,000 = -79,200,000, plus 86,400,000 = 7,200,000 ms, which is
            // two hours.
            if(millis < 0){
                millis = 86400000 + millis; // 지난 시간이면 다음날 시간으로 보정
            }

            if(listener != null) {

                LogUtil.d("millis = " + String.valueOf(millis) + ", userSelectTimeMillis = " + userSelectTimeMillis + ", (hh + mm + ss) = " + time);

                // Stored on the service before the listener is told, so a listener that reads it
                // gets the new value.
                ExoPlayerService.getInstance().setTerminateReservationUserTime(millis); //서비스에 설정한 시간 저장

                listener.onClickReservationTerminateSetupTime(reservationSelectTime);

                //시분초 계산
                long second = millis / 1000;
                // Splits the countdown for the toast, so 7,200,000 ms becomes 2 hours, 0 minutes
                // and 0 seconds.
                long totalMinutes =  second / 60;
                int seconds = (int)(second % 60);
                int minutes = (int)(totalMinutes % 60);
                int hours = (int)(totalMinutes / 60);

                //토스트
                Toast.makeText(context, String.format(context.getString(R.string.text_reservation_terminate_pop_select_setup_user_time), hours, minutes, seconds), Toast.LENGTH_SHORT).show();
                userSelectTimeMillis = 0;
                dismiss();
            }
        }
    };

    /**
     * Shows the remaining-time row for every choice except the current-cast one, which makes it
     * invisible but keeps its space. The user-time case leaves selectSetupMessage as it was, since
     * that toast is built from the picked time.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId){
        layoutReservationTerminateTime.setVisibility(View.VISIBLE);
        switch (checkedId){
            case R.id.radio_not_use:
                // 0 means no reservation; updateUIBtn treats any value of 0 or less the same way.
                reservationSelectTime = 0;
                selectSetupMessage = context.getString(R.string.text_reservation_terminate_pop_select_setup_not_use);
                break;
            case R.id.radio_10_min:
                reservationSelectTime = ExoPlayerService.TERMINATE_RESERVATION_10_MINUTE;
                selectSetupMessage = context.getString(R.string.text_reservation_terminate_pop_select_setup_10_min);
                break;
            case R.id.radio_30_min:
                reservationSelectTime = ExoPlayerService.TERMINATE_RESERVATION_30_MINUTE;
                selectSetupMessage = context.getString(R.string.text_reservation_terminate_pop_select_setup_30_min);
                break;
            case R.id.radio_1_hour:
                reservationSelectTime = ExoPlayerService.TERMINATE_RESERVATION_1_HOUR;
                selectSetupMessage = context.getString(R.string.text_reservation_terminate_pop_select_setup_1_hour);
                break;
            case R.id.radio_2_hour:
                reservationSelectTime = ExoPlayerService.TERMINATE_RESERVATION_2_HOUR;
                selectSetupMessage = context.getString(R.string.text_reservation_terminate_pop_select_setup_2_hour);
                break;
            case R.id.radio_user_time:
                reservationSelectTime = ExoPlayerService.TERMINATE_RESERVATION_USER;
                break;
            case R.id.radio_now_cast:
                reservationSelectTime = ExoPlayerService.TERMINATE_RESERVATION_CURRENT;
                layoutReservationTerminateTime.setVisibility(View.INVISIBLE);
                selectSetupMessage = context.getString(R.string.text_reservation_terminate_pop_select_setup_now_cast);
                break;
        }
    }

    /**
     * 남은 종료예약 시간을 표시하는 함수
     */
    public void setTimeTextView(int time) {
        // post runs the update on the view's UI thread, so callers on another thread can use this;
        // time is in milliseconds.
        timeTextView.post(new Runnable() {
            @Override
            public void run() {
                timeTextView.setText(getTimeFormatString(time));
            }
        });

    }

    /**
     * 종료예약 시간에 맞춰 라디오 버튼을 갱신하는 함수
     */
    public void updateUIBtn(int reservationSelectTime) {
        // Stored first; checking a radio below fires onCheckedChanged whenever the checked button
        // changes, which sets the value again and refreshes the toast message.
        this.reservationSelectTime = reservationSelectTime;

        if (reservationSelectTime == ExoPlayerService.TERMINATE_RESERVATION_USER) {
            radioUserTime.setChecked(true);
        } else if (reservationSelectTime == ExoPlayerService.TERMINATE_RESERVATION_CURRENT) {
            radioNowCast.setChecked(true);
        } else {
            switch (reservationSelectTime) {
                case ExoPlayerService.TERMINATE_RESERVATION_10_MINUTE:
                    radio10Min.setChecked(true);
                    break;
                case ExoPlayerService.TERMINATE_RESERVATION_30_MINUTE:
                    radio30Min.setChecked(true);
                    break;
                case ExoPlayerService.TERMINATE_RESERVATION_1_HOUR:
                    radio1Hour.setChecked(true);
                    break;
                case ExoPlayerService.TERMINATE_RESERVATION_2_HOUR:
                    radio2Hour.setChecked(true);
                    break;
                // Covers 0 and any value not matched above.
                default : //0 예약안함.
                    radioNotUse.setChecked(true);

            }
        }
        // Zero or negative values reset the countdown to 00:00:00; positive ones leave the display
        // to setTimeTextView.
        if (reservationSelectTime <=0){ //00:00:00으로 초기화
            timeTextView.setText(getTimeFormatString(0));
        }
    }

    public int getReservationSelectTime() {
        return reservationSelectTime;
    }

    public void setReservationSelectTime(int reservationSelectTime) {
        this.reservationSelectTime = reservationSelectTime;
    }

    /**
     * Formats milliseconds as HH:MM:SS, e.g. 3,725,000 ms is 3725 s, which gives 01:02:05; hours
     * above 99 print more than two digits.
     */
    private String getTimeFormatString(long time) {
        long second = time / 1000;
        long totalMinutes =  second / 60;
        int seconds = (int)(second % 60);
        int minutes = (int)(totalMinutes % 60);
        int hours = (int)(totalMinutes / 60);

        StringBuilder builder = new StringBuilder();
        if(hours == 0) builder.append("00:");
        else builder.append(String.format("%02d:", hours));
        builder.append(String.format("%02d:", minutes));
        builder.append(String.format("%02d", seconds));

        return builder.toString();
    }

    /**
     * Called with the selected option constant once a choice is confirmed.
     */
    public interface OnDialogReservationTerminateListener {
        void onClickReservationTerminateSetupTime(int reservationSelectTime);
    }
}

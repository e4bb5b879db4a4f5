/*
 * Shows a non-cancelable backup-guide dialog whose window fades in and is sized to 70% of the
 * screen width. Tapping either the close or the backup button stores the current time in app
 * preferences under the guide view-time key and dismisses the dialog. The backup button also calls
 * the registered listener first. Tapping the checkbox row toggles the "no view" checkbox, and its
 * change handler recolors the label and stores "Y" or "N".
 */
package com.peltatec.androidapp.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.peltatec.androidapp.R;
import com.elrotec.android.util.StringUtils;

public class BackupGuide01FragmentDialog extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = BackupGuide01FragmentDialog.class.getSimpleName();
    /**
     * Optional callback set through setOnBackGuidListener; only the backup button uses it, and a
     * null listener just skips the call.
     */
    private OnBackGuidListener listener;
    private CheckBox checkboxNoView;
    private TextView txtCheckboxNoView;

    public void setOnBackGuidListener(OnBackGuidListener listener) {
        this.listener = listener;
    }

    /**
     * Returns a new dialog with no arguments on each call, so the listener has to be set on the
     * returned object.
     */
    public static BackupGuide01FragmentDialog getInstance() {
        BackupGuide01FragmentDialog mInstance = new BackupGuide01FragmentDialog();
        return mInstance;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        // The animation is applied in onStart because the dialog window exists by then;
        // getDialog() is null when the fragment is not shown as a dialog, hence the early return.
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.dialog_fragment_backup_guide01, container);
        itemView.findViewById(R.id.layout_checkbox).setOnClickListener(this);
        checkboxNoView = itemView.findViewById(R.id.checkbox_no_view);
        checkboxNoView.setOnCheckedChangeListener(this);
        txtCheckboxNoView = itemView.findViewById(R.id.txt_checkbox_no_view);
        itemView.findViewById(R.id.btn_close).setOnClickListener(this);
        itemView.findViewById(R.id.btn_backup).setOnClickListener(this);
        // Together with the empty onBackPressed below, this means the close and backup buttons are
        // the only ways to leave the dialog.
        setCancelable(false);
        // requestFeature only takes effect before the window's content is set, and the view
        // returned here is attached to the window later.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        return itemView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The anonymous Dialog overrides onBackPressed with an empty body, so the back key does
        // nothing while the guide is shown.
        final Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
            }
        };
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager wm = getDialog().getWindow().getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        final double widthRatio = 0.7d;
        // Width is 70% of the display width with height wrapping the content; for example, a 1080
        // px wide display gives (int)(1080 * 0.7) = 756 px.
        getDialog().getWindow().setLayout((int) (size.x * widthRatio), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_backup) {
            // The time is stored as the string form of epoch milliseconds.
            StringUtils.setAppPreferences(getActivity(), "SP_KEY_BACKUP_GUIDE_VIEW_TIME", String.valueOf(System.currentTimeMillis()));

            if (listener != null) {
                listener.onMoveMySetup();
            }
            dismiss();
        } else if (v.getId() == R.id.btn_close) {
            StringUtils.setAppPreferences(getActivity(), "SP_KEY_BACKUP_GUIDE_VIEW_TIME", String.valueOf(System.currentTimeMillis()));
            dismiss();
        } else if (v.getId() == R.id.layout_checkbox) {
            // Toggling the checkbox here fires onCheckedChanged, and that handler writes the
            // preference, so a tap on the row and a tap on the box give the same result.
            if (checkboxNoView.isChecked()) {
                checkboxNoView.setChecked(false);
            } else {
                checkboxNoView.setChecked(true);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The label is drawn darker when checked and the flag becomes "Y"; unchecking writes "N"
        // again, so the last state is what persists.
        if (isChecked) {
            txtCheckboxNoView.setTextColor(Color.parseColor("#cc000000"));
            StringUtils.setAppPreferences(getActivity(), "SP_KEY_BACKUP_NO_VIEW_YN", "Y");
        } else {
            txtCheckboxNoView.setTextColor(Color.parseColor("#99000000"));
            StringUtils.setAppPreferences(getActivity(), "SP_KEY_BACKUP_NO_VIEW_YN", "N");
        }
    }

    public interface OnBackGuidListener {
        public void onMoveMySetup();
    }
}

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.peltatec.androidapp.R;

/**
 * Second backup guide page, opened from the settings' backup guide link. It explains the backup
 * location, backup, restore and delete steps, and closes only through its close button.
 */
public class BackupGuide02FragmentDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = BackupGuide02FragmentDialog.class.getSimpleName();

    public static BackupGuide02FragmentDialog getInstance() {
        return new BackupGuide02FragmentDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.dialog_fragment_backup_guide02, container);
        itemView.findViewById(R.id.btn_close).setOnClickListener(this);
        setCancelable(false);
        // The no-title feature must be requested before DialogFragment sets the window content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        return itemView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager wm = getDialog().getWindow().getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        // 70% of the display width, as the first guide page.
        getDialog().getWindow().setLayout((int) (size.x * 0.7d), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            dismiss();
        }
    }
}

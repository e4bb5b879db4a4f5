/*
 * Builds and shows a one-button alert dialog whose title is a custom TextView with a fixed
 * background colour, white 20 sp text and density-scaled padding, instead of the theme's own title
 * bar.
 */
package com.elrotec.android.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.R;
import androidx.appcompat.app.AlertDialog;

/**
 * 다이얼로그 유틸.
 */
public class DialogUtils {

    /**
     * 버튼 하나짜리 알림 다이얼로그. It cannot be cancelled, so the button is the only way out and
     * its listener always runs.
     */
    public static void showDialog(Context context, String title, String message, String button, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_MinWidth);
        // 24 dp and 16 dp are converted to pixels for the current screen density; on a density of
        // 2.0 they give 48 and 32 pixels.
        int paddingNormal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
        int paddingSmall = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        TextView textView = new TextView(context);
        textView.setBackgroundColor(Color.parseColor("#7D7BC9"));
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The larger value pads left and right, the smaller top and bottom.
        textView.setPadding(paddingNormal, paddingSmall, paddingNormal, paddingSmall);
        textView.setText(title);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // setCustomTitle replaces the standard title view, so the title's look comes only from
        // this TextView.
        builder.setCustomTitle(textView);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(button, listener);
        // show creates the dialog and displays it at once; nothing is returned, so callers cannot
        // dismiss it themselves.
        builder.show();
    }
}

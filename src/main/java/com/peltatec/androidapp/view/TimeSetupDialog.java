/*
 * Dialog with one hour picker, 0 to 23 shown with two digits, that reports the chosen hour as
 * either a start or an end time depending on its type. The picker is created in onCreate, so
 * setData and the buttons work only once the dialog has been created, usually by show(). The
 * confirm button calls the matching listener method and dismisses the dialog; cancel only
 * dismisses it.
 */
package com.peltatec.androidapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import com.peltatec.androidapp.R;
import com.elrotec.android.util.LogUtil;

import java.util.Locale;

public class TimeSetupDialog extends Dialog implements View.OnClickListener, NumberPicker.OnValueChangeListener
{
    public static final String TAG = "TimeSetupDialog";

    public static final String TYPE_START_HOUR = "TYPE_START_HOUR";
    public static final String TYPE_END_HOUR = "TYPE_END_HOUR";


    /**
     * Decides which callback confirm uses. It is compared ignoring case, and any value other than
     * TYPE_START_HOUR means the end time.
     */
    private String type = TYPE_START_HOUR;
    private OnDialogTimeSetupListener listener;

    private Context context;

    private NumberPicker numberStartNumberPicker;
    
    /**
     * Pads hours below ten, so 7 is shown as "07".
     */
    private NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.getDefault(), "%02d", value);
        }
    };
    
    public static interface OnDialogTimeSetupListener
    {

        public void onClickStartTimeSetup(int hour);
        public void onClickEndTimeSetup(int hour);
    }
    
    public void setOnListener(OnDialogTimeSetupListener listener) {
        this.listener = listener;
    }

    public TimeSetupDialog(Context context)
    {
        super(context);
        this.context = context;
    }
    
    public TimeSetupDialog(Context context, String type)
    {
        super(context);
        this.context = context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_time_setup);

        numberStartNumberPicker = (NumberPicker) findViewById(R.id.number_hour);
        numberStartNumberPicker.setOnValueChangedListener(this);
        numberStartNumberPicker.setFormatter(formatter);
        numberStartNumberPicker.setMinValue(0);
        numberStartNumberPicker.setMaxValue(23);
        // Colours the picker's divider lines by writing its private drawable field.
        setDividerColor(numberStartNumberPicker, ContextCompat.getColor(getContext(), R.color.color_common_j));

        findViewById(R.id.btn_setup).setOnClickListener(this);
        findViewById(R.id.btn_cancle).setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        try {
            // The hour is reported only when a listener is set, but the dialog closes either way.
            if( v.getId() == R.id.btn_setup ){
                if( listener != null ){
                    if( type.equalsIgnoreCase(TYPE_START_HOUR) ){
                        listener.onClickStartTimeSetup(numberStartNumberPicker.getValue());
                    }
                    else {
                        listener.onClickEndTimeSetup(numberStartNumberPicker.getValue());
                    }
                }

                dismiss();
            }
            else if( v.getId() == R.id.btn_cancle ){
                dismiss();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {}    
    
    /**
     * numberStartNumberPicker is assigned only in onCreate, so calling this earlier throws a
     * NullPointerException, which is not caught here.
     */
    public void setData(String _type, int value){
        type = _type;
        numberStartNumberPicker.setValue(value);
    }


    
    /**
     * Looks up NumberPicker's private mSelectionDivider field by name and replaces it with a solid
     * colour drawable. If no field has that name, the loop ends and the picker is unchanged.
     * Reflection failures are printed and ignored.
     */
    private void setDividerColor(NumberPicker picker, int color) {
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(color));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }    
}

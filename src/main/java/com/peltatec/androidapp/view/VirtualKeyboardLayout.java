/*
 * Layout that tells a listener when the soft keyboard appears or disappears by comparing the
 * height it is measured with against its first full height. onSizeChanged records that base height
 * once, and onMeasure reports each crossing of it, firing only when the state changes.
 */
package com.peltatec.androidapp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class VirtualKeyboardLayout extends LinearLayout
{
    private static final String TAG = "[VirtualKeyboardLayout]";

    private boolean isVirtualKeyboardShow;

    private int baseHeight;

    private VirtualKeyboardListener listener;
            
    public static interface VirtualKeyboardListener
    {

        public void onVirtualKeyboardEvent(boolean isShow);
    }
    
    public VirtualKeyboardLayout(Context context, int resource) throws Exception {
        super(context);
        init(context, resource);
    }
    
    /**
     * The listener is the context itself, and only if it implements VirtualKeyboardListener;
     * otherwise no events fire.
     */
    private void init(Context context, int resource) throws Exception {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(resource, this);
        
        if( context instanceof VirtualKeyboardListener ){
            listener = (VirtualKeyboardListener) context;
        }
    }

    /**
     * 키보드 올라 오는 것을 체크 함.
     */
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // oldh is 0 only on the first sizing, so the base height is taken once and never updated.
        if( baseHeight == 0 && oldh == 0 ){
            baseHeight = h;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // For example, with a base of 1800, a measure of 1000 reports shown and a later measure of
        // 1800 reports hidden. Repeats of the same state are not reported.
        if( listener != null && baseHeight != 0 ){
            int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            
            if( baseHeight <= measuredHeight && isVirtualKeyboardShow ){
                listener.onVirtualKeyboardEvent(false);
                isVirtualKeyboardShow = false;
            }
            else if( baseHeight > measuredHeight && !isVirtualKeyboardShow ){
                listener.onVirtualKeyboardEvent(true);
                isVirtualKeyboardShow = true;
            }                        
        }
                
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

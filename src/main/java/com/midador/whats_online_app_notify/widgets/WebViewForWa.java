/*
 * Wraps WebView with constructors that pass straight through to it, and adds forceCallOnMeasure to
 * start a measure pass on demand.
 */
package com.midador.whats_online_app_notify.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.midador.boilerplate.utils.FbbUtils;

public class WebViewForWa extends WebView {

    public WebViewForWa(Context context) {
        super(context);
    }

    public WebViewForWa(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewForWa(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WebViewForWa(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WebViewForWa(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    public void forceCallOnMeasure(){
        // The raw ints are taken as MeasureSpecs; their mode bits are zero, so they are read as
        // UNSPECIFIED with sizes 1000 and 900.
        measure(1000, 900);
    }

    /**
     * Log lines are tagged with the fully qualified class name.
     */
    private void log(String data){
        FbbUtils.log(WebViewForWa.class.getName(), data);
    }
}

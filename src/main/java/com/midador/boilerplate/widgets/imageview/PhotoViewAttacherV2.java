/*
 * Extends the PhotoView touch handling with a switch that, when on, stops the view three levels up
 * from intercepting the gesture and reports every touch as handled. With the switch off, touches
 * go to the parent behaviour unchanged and its result is returned.
 */
package com.midador.boilerplate.widgets.imageview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.midador.boilerplate.utils.FbbUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewAttacherV2 extends PhotoViewAttacher {

    protected boolean disableOnTouchPopUp = false;

    public PhotoViewAttacherV2(ImageView imageView) {
        super(imageView);
    }

    public PhotoViewAttacherV2(ImageView imageView, boolean zoomable) {
        super(imageView, zoomable);
    }

    public void setDisableOnTouchPopUp(boolean disableOnTouchPopUp) {
        this.disableOnTouchPopUp = disableOnTouchPopUp;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        boolean handled = true;

        if (disableOnTouchPopUp) {
            // Walks three parents up from the touched view, so the view hierarchy must be at least
            // that deep.
            ViewParent parent = v.getParent().getParent().getParent();
            FbbUtils.log("PhotoVIew onTouch " + parent);

            parent.requestDisallowInterceptTouchEvent(true);
            // The parent's result is ignored here, so handled stays true.
            super.onTouch(v, ev);
        } else {
            handled = super.onTouch(v, ev);
        }

        return handled;
    }
}

/*
 * A vertical, centered overlay that starts hidden, swallows clicks and fills itself from an
 * inflated layout whose second child is the TextView holding the message. The constructor reads
 * the starting text from XML, inflates the layout, then applies the text. show and hide only
 * switch between VISIBLE and GONE, and show(String) sets the text first.
 */
package com.midador.boilerplate.widgets.googleloadingoverlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midador.boilerplate.utils.FbbUtils;
import com.midador.whats_online_app_notify.R;

public class GoogleLoadingOverlay extends LinearLayout {

    public GoogleLoadingOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(attrs);
    }

    public void initialize(AttributeSet attrs) {
        // Reads android:text of the MaterialButton styleable as the starting text, which stays
        // empty when the attribute is absent.
        TypedArray xmlAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.MaterialButton, 0, 0);

        String text = "";
        if (xmlAttributes.hasValue(R.styleable.MaterialButton_android_text)) {
            text = xmlAttributes.getString(R.styleable.MaterialButton_android_text);
        }

        xmlAttributes.recycle();

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Starts GONE, so the overlay takes no space in its parent until show() is called.
        setVisibility(View.GONE);

        int padding = FbbUtils.convertDpToPixels(getContext(), 5);
        setPadding(padding, padding, padding, padding);

        // Make it clickable so that it eats the click event
        // and doesn't pass down down to views beneath it
        setClickable(true);

        // Inflate the given layout
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this makes the inflated views direct children, so the TextView must land at
        // index 1 for setText and getText; this has to run before the setText call below.
        inflater.inflate(R.layout.view_google_loading_overlay, this, true);

        setText(text);


    }

    public void setText(CharSequence text) {
        // Relies on the TextView being child 1 of the layout inflated in initialize.
        TextView txtText = (TextView) getChildAt(1);
        txtText.setText(text);
    }

    public CharSequence getText() {
        TextView txtText = (TextView) getChildAt(1);
        return txtText.getText();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void show(String text) {
        setText(text);
        show();
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}

/*
 * A horizontal, centered, clickable button built from an inflated layout whose children are, in
 * order, an icon ImageView, a spacer view and a title TextView. The constructor reads an optional
 * title and icon from XML and applies them through setIcon and setText. Each of these two setters
 * adjusts the spacer's visibility along with its own child. Every accessor finds the children by
 * these fixed indexes.
 */
package com.midador.boilerplate.widgets.materialbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midador.boilerplate.utils.FbbUtils;
import com.midador.whats_online_app_notify.R;

public class MaterialButton extends LinearLayout {

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Any failure while reading attributes or inflating is printed and swallowed, leaving the
        // button partly set up instead of breaking layout inflation.
        try {
            initialize(attrs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initialize(AttributeSet attrs) {
        TypedArray xmlAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.MaterialButton, 0, 0);

        String text = "";
        // Missing attributes leave an empty title and a null icon, which setIcon and setText below
        // turn into hidden views.
        if (xmlAttributes.hasValue(R.styleable.MaterialButton_title)) {
            text = xmlAttributes.getString(R.styleable.MaterialButton_title);
        }

        Drawable icon = null;
        if (xmlAttributes.hasValue(R.styleable.MaterialButton_icon)) {
            icon = xmlAttributes.getDrawable(R.styleable.MaterialButton_icon);
        }

        xmlAttributes.recycle();

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.bg_material_button);

        int padding = FbbUtils.convertDpToPixels(getContext(), 5);
        setPadding(padding, padding, padding, padding);

        // Make it clickable so that it eats the click event
        // and doesn't pass down down to views beneath it
        setClickable(true);

        // Inflate the given layout
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_material_button, this, true);

        // The icon goes first so setText decides the spacer last: with no icon and the title "Go",
        // setIcon hides the spacer, then setText shows it again.
        setIcon(icon);
        setText(text);
    }

    /**
     * Unlike setIcon(Drawable), this shows the icon without changing the spacer.
     */
    public void setIcon(int resourceId) {
        ImageView imgIcon = (ImageView) getChildAt(0);
        imgIcon.setVisibility(View.VISIBLE);
        imgIcon.setImageResource(resourceId);
    }

    public void setIcon(Drawable drawable) {
        ImageView imgIcon = (ImageView) getChildAt(0);

        // Null hides both the icon and the spacer. A non-null drawable shows the icon, and the
        // spacer again whenever the text is shown.
        if (drawable == null) {
            imgIcon.setVisibility(View.GONE);

            View space = getChildAt(1);
            space.setVisibility(View.GONE);
        } else {
            imgIcon.setImageDrawable(drawable);
            imgIcon.setVisibility(View.VISIBLE);
            // The spacer copies the title's visibility, so it shows beside the icon only while the
            // title is visible.
            getChildAt(1).setVisibility(getChildAt(2).getVisibility());
        }
    }

    public Drawable getIcon() {
        ImageView imgIcon = (ImageView) getChildAt(0);
        return imgIcon.getDrawable();
    }

    public void setText(String text) {
        TextView txtText = (TextView) getChildAt(2);

        // Null and empty titles both hide the title and the spacer; the text is still set below.
        if (text != null && !text.isEmpty()) {
            View space = getChildAt(1);
            space.setVisibility(View.VISIBLE);

            txtText.setVisibility(View.VISIBLE);
        } else {
            View space = getChildAt(1);
            space.setVisibility(View.GONE);

            txtText.setVisibility(View.GONE);
        }

        txtText.setText(text);
    }

    public CharSequence getText() {
        TextView txtText = (TextView) getChildAt(2);
        return txtText.getText();
    }
}

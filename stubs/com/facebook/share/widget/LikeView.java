// Stand-in for the Facebook SDK 4 (com.facebook.share.widget.LikeView): a plain "Gefällt mir" label drawn like a
// button; it likes nothing anywhere.
package com.facebook.share.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Only a styled label: the setters ignore their arguments and a tap likes nothing, unlike the SDK
 * view.
 */
public class LikeView extends TextView {

    public enum Style { BOX_COUNT }

    public enum AuxiliaryViewPosition { INLINE }

    public enum ObjectType { PAGE }

    public LikeView(Context context) {
        this(context, null);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(0x3B, 0x59, 0x98));
        background.setCornerRadius(3 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int padding = (int) (6 * density);
        setPadding(2 * padding, padding, 2 * padding, padding);
        setText("Gefällt mir");
    }

    public void setLikeViewStyle(Style style) {
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition auxiliaryViewPosition) {
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
    }
}

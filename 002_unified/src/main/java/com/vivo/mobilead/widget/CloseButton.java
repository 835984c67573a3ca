package com.vivo.mobilead.widget;

import android.content.Context;
import android.widget.Button;

/**
 * The close control of an ad view; its image is set as the background.
 */
public class CloseButton extends Button {
    public CloseButton(Context context) {
        super(context);
        setPadding(0, 0, 0, 0);
        setContentDescription("close");
    }
}

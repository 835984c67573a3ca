package com.vivo.mobilead.unified.base.callback;

import android.view.View;

import com.vivo.mobilead.model.AdClickEvent;

/**
 * Told when an ad widget (a card, its action) is clicked.
 */
public interface AdWidgetClickListener {
    void onClick(View view, AdClickEvent event);
}

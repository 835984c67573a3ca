/*
 * Builds the ad's info card as a white RelativeLayout with 12dp padding and reports each click to
 * one AdWidgetClickListener as an AdClickEvent with only its area set. The constructor makes the
 * card clickable; bindData then adds the texts and action inside one LinearLayout box that fills
 * the card.
 */
package com.vivo.mobilead.unified.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdData;
import com.vivo.mobilead.model.AdClickEvent;
import com.vivo.mobilead.unified.base.callback.AdWidgetClickListener;
import com.vivo.mobilead.util.DensityUtils;

/**
 * The ad's info card: its title, description and action. A click on the card is area 1, on the
 * action area 2.
 */
public class AdInfoCardView extends RelativeLayout {
    private AdWidgetClickListener listener;

    public AdInfoCardView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        int padding = DensityUtils.dip2px(context, 12);
        setPadding(padding, padding, padding, padding);
        // A tap anywhere on the card outside the action reaches here, including on the texts,
        // which take no clicks themselves.
        setOnClickListener(clickOf(1));
    }

    /**
     * Vertical stacks title, description and action centred (a narrow card); otherwise the texts
     * sit left of the action.
     */
    public void bindData(AdData adData, boolean vertical) {
        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = text(adData.getTitle(), 16, Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        texts.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        texts.addView(text(adData.getDescription(), 13, Color.GRAY), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The action takes its own clicks, so a tap on it reports area 2 and not the card's area
        // 1.
        TextView action = text("查看详情", 14, Color.WHITE);
        action.setBackgroundColor(0xFF456FFF);
        int padding = DensityUtils.dip2px(getContext(), 8);
        // Horizontal padding is twice the vertical: 16dp left and right, 8dp top and bottom.
        action.setPadding(2 * padding, padding, 2 * padding, padding);
        action.setOnClickListener(clickOf(2));

        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER);
        texts.setGravity(vertical ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        // Side by side, width 0 with weight 1 gives the texts all the room the action leaves;
        // stacked, they wrap their content and the box centres them.
        box.addView(texts, new LinearLayout.LayoutParams(vertical ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, vertical ? 0 : 1));
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        actionParams.topMargin = vertical ? padding : 0;
        box.addView(action, actionParams);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnADWidgetClickListener(AdWidgetClickListener listener) {
        this.listener = listener;
    }

    private TextView text(String text, int sp, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        return view;
    }

    /**
     * The listener is read when a click happens, so one set after construction still gets clicks
     * from the card; with none set, clicks are dropped.
     */
    private OnClickListener clickOf(final int area) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, new AdClickEvent(area));
                }
            }
        };
    }
}

package com.vivo.mobilead.model.report;

import com.vivo.mobilead.model.event.AdEvent;

/**
 * Event types a widget's click event carries.
 */
public class ReportEvent {
    public static final int CLICK = AdEvent.CLICK;
}

package com.vivo.mobilead.model;

/**
 * One click on an ad widget: where it was clicked and how it is reported.
 */
public class AdClickEvent {
    public final int clickArea;
    public int source;
    public boolean clicked;
    public int eventType;

    public AdClickEvent(int clickArea) {
        this.clickArea = clickArea;
    }

    public AdClickEvent setSource(int source) {
        this.source = source;
        return this;
    }

    public AdClickEvent setClicked(boolean clicked) {
        this.clicked = clicked;
        return this;
    }

    public AdClickEvent setEventType(int eventType) {
        this.eventType = eventType;
        return this;
    }
}

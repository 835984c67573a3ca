package com.vivo.mobilead.model.event;

/**
 * Ad events reported for an ad's material.
 */
public class AdEvent {
    public static final int SHOW = 1;
    public static final int CLICK = 2;
}

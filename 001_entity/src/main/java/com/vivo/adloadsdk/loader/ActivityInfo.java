package com.vivo.adloadsdk.loader;

/**
 * An activity that a plug-in declares.
 */
public class ActivityInfo {
}

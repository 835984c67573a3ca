package com.vivo.adloadsdk.loader;

/**
 * A broadcast receiver that a plug-in declares.
 */
public class ReceiverInfo {
}

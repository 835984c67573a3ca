package com.vivo.mobilead.unified.base;

import android.app.Activity;

/**
 * Base of the SDK's own activities, which the library's manifest declares.
 */
public class BasePluginActivity extends Activity {
}

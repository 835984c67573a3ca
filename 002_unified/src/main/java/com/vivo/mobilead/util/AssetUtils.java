package com.vivo.mobilead.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * The SDK's assets, shipped in its jar under assets/ and read from the class path.
 */
public class AssetUtils {

    /**
     * Null when there is no such asset.
     */
    public static InputStream openStream(Context context, String name) {
        return AssetUtils.class.getClassLoader().getResourceAsStream("assets/" + name);
    }

    public static Drawable loadDrawable(Context context, String name) {
        try (InputStream in = openStream(context, name)) {
            return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
        } catch (IOException | RuntimeException e) {
            VADLog.print(e);
            return null;
        }
    }
}

/* Stand-in for the Lottie renderer's LottieCompositionFactory: parses an animation JSON into a LottieComposition. */
package com.vivo.mobilead.lottie;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class LottieCompositionFactory {
    private LottieCompositionFactory() {
    }

    /**
     * Reads and closes the stream and parses it synchronously. cacheKey only names the animation in
     * error messages (nothing is cached). A null stream, unreadable data, bad JSON or a missing or
     * invalid "w", "h", "fr", "ip" or "op" give a task with no result.
     */
    public static LottieTask<LottieComposition> fromJsonInputStream(InputStream stream, String cacheKey) {
        if (stream == null) {
            return new LottieTask<>(null);
        }
        try (InputStream in = stream) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            int w = json.getInt("w");
            int h = json.getInt("h");
            float fr = (float) json.getDouble("fr");
            float ip = (float) json.getDouble("ip");
            float op = (float) json.getDouble("op");
            if (w <= 0 || h <= 0 || fr <= 0 || op < ip) {
                throw new IllegalArgumentException("invalid composition header in " + cacheKey);
            }
            return new LottieTask<>(new LottieComposition());
        } catch (IOException | RuntimeException | org.json.JSONException e) {
            return new LottieTask<>(null);
        }
    }
}

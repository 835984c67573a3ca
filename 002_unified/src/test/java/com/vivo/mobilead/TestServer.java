package com.vivo.mobilead;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.vivo.ad.entity.AdSourceConfig;
import com.vivo.mobilead.manager.ConfigManager;
import com.vivo.mobilead.manager.PositionManager;
import com.vivo.mobilead.manager.SettingManager;
import com.vivo.mobilead.stub.server.AdServerStub;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * Starts the ad server stand-in with the shipped inventory and the SDK against it, as an app
 * would: the server_url setting, then ConfigManager.init.
 */
public final class TestServer {

    public static AdServerStub start() {
        return start(new File("../stubs/inventory.json"));
    }

    /**
     * Starts with the shipped inventory, one value of a position's first ad changed.
     */
    public static AdServerStub start(String position, String key, Object value) throws Exception {
        JSONObject inventory = new JSONObject(Files.readString(Paths.get("../stubs/inventory.json")));
        inventory.getJSONObject("positions").getJSONObject(position).getJSONArray("ads").getJSONObject(0).put(key, value);
        File file = File.createTempFile("inventory", ".json");
        Files.writeString(file.toPath(), inventory.toString());
        return start(file);
    }

    private static AdServerStub start(File inventory) {
        AdServerStub server = AdServerStub.start(0, inventory);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(SettingManager.PREFS_NAME, 0).edit()
                .putString(SettingManager.SERVER_URL, "http://127.0.0.1:" + server.getPort()).commit();
        HashMap<Integer, AdSourceConfig> loaded = PositionManager.getInstance().getPosition("banner_vivo");
        ConfigManager.getInstance().init(app);
        waitFor(() -> PositionManager.getInstance().getPosition("banner_vivo") != loaded);
        return server;
    }

    /**
     * Whether one report the server received holds every part.
     */
    public static boolean reported(AdServerStub server, String... parts) {
        return server.getReports().stream().anyMatch(r -> java.util.Arrays.stream(parts).allMatch(r::contains));
    }

    /**
     * Runs the main looper's due tasks until the condition holds, for at most 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

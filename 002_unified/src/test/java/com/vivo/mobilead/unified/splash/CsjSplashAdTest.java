/*
 * Drives CsjSplashAd's failure paths and checks that each one reaches the round callback as a
 * SplashReportBuilder with the expected code and message. Two failures come from loading: one
 * while the CSJ SDK has a null config, and one with a bid token "unissued". Three more come from
 * invoking the SDK listener held in the private csjLoadListener field: load fail, render fail, and
 * render success with a null ad.
 */
package com.vivo.mobilead.unified.splash;

import static com.vivo.mobilead.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.vivo.ad.model.AdData;
import com.vivo.mobilead.TestServer;
import com.vivo.mobilead.stub.server.AdServerStub;
import com.vivo.mobilead.util.SplashReportBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CsjSplashAdTest {

    @Test
    public void csjFailuresReachTheRoundWithTheirCodes() throws Exception {
        AdServerStub server = TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // A thread-safe list, because results may be added from threads other than the test's.
        List<SplashReportBuilder> results = new CopyOnWriteArrayList<>();
        CsjSplashAd ad = new CsjSplashAd(app, SplashRecorder.params("csj_splash_mix", 1));
        ad.setCallback(results::add);

        // load runs while the CSJ SDK was initialised with a null config, which gives the first
        // failure.
        TTAdSdk.init(app, null);
        ad.load();
        // After a proper init, loadAd with sourceType 2 and the bid token "unissued" gives the
        // second failure, "bid token invalid".
        TTAdSdk.init(app, new TTAdConfig.Builder().appId("x").build());
        ad.loadAd(new AdData(new JSONObject("{\"sourceType\":2,\"bidInfo\":{\"bidToken\":\"unissued\"}}"), "r"), 0);
        waitFor(() -> results.size() == 2);

        // The private listener is read by reflection so the SDK callbacks can be invoked directly.
        Field field = CsjSplashAd.class.getDeclaredField("csjLoadListener");
        field.setAccessible(true);
        TTAdNative.CSJSplashAdListener sdk = (TTAdNative.CSJSplashAdListener) field.get(ad);
        // CSJAdError's (int, String) constructor is not reachable from here, so it is made
        // accessible by reflection.
        Constructor<CSJAdError> error = CSJAdError.class.getDeclaredConstructor(int.class, String.class);
        error.setAccessible(true);
        sdk.onSplashLoadFail(error.newInstance(23, "timeout"));
        sdk.onSplashRenderFail(null, error.newInstance(40006, "render failed"));
        sdk.onSplashRenderSuccess(null);

        // Trace: the init failure gives 402114, the bid token gives 402114, load fail 23 maps to
        // 402117, render fail 40006 gives 402114 with its own message passed through, and render
        // success with a null ad still gives 402114.
        assertEquals(Arrays.asList(402114, 402114, 402117, 402114, 402114),
                results.stream().map(SplashReportBuilder::getErrorCode).collect(Collectors.toList()));
        assertEquals(Arrays.asList("暂无广告，请重试", "bid token invalid", "广告请求超时，请检查网络", "render failed",
                "暂无广告，请重试"), results.stream().map(SplashReportBuilder::getErrorMsg).collect(Collectors.toList()));
        // No result is a success and every result has source type 2.
        assertEquals(0, results.stream().filter(r -> r.isSuccess() || r.getSourceType() != 2).count());
        server.stop();
    }
}

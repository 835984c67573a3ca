/*
 * Shows new-style interstitial cards in a dialog through NewStyleBaseInterstitial.show() and
 * checks what each card displays. The test also checks the layout in portrait and landscape and
 * the order of show, click and close events. show() builds an AdData with the given style number,
 * with an image served by the stub server. It then finds the card of the expected class in the
 * dialog and waits for show. Here style 1 gives BigCardInterstitial and style 2 gives
 * HorizontalCardInterstitial. clickAndClose() checks that the exact event sequence was show,
 * click, close.
 */
package com.vivo.mobilead.unified.interstitial.newstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.ad.model.AdData;
import com.vivo.mobilead.TestServer;
import com.vivo.mobilead.stub.server.AdServerStub;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.view.AdInfoCardView;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.util.DensityUtils;
import com.vivo.mobilead.widget.CloseButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewStyleInterstitialTest {
    private AdServerStub server;
    /**
     * Shared by all cards in a test and cleared at the start of each show(), so every round
     * asserts only its own events.
     */
    private final List<String> events = new ArrayList<>();
    private final UnifiedVivoInterstitialAdListener listener = new UnifiedVivoInterstitialAdListener() {
        public void onAdReady() { events.add("ready"); }
        public void onAdFailed(VivoAdError error) { events.add("failed"); }
        public void onAdClick() { events.add("click"); }
        public void onAdShow() { events.add("show"); }
        public void onAdClose() { events.add("close"); }
    };

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T extends NewStyleBaseInterstitial> T show(int style, Class<T> type) throws Exception {
        events.clear();
        AdData adData = new AdData(new JSONObject().put("adId", "a1").put("style", style).put("title", "Card title")
                .put("description", "Card text").put("imageUrl", "http://127.0.0.1:" + server.getPort() + "/media/i.png"), "req");
        // A new activity is built on each call, so it picks up any qualifiers set just before.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = NewStyleBaseInterstitial.show(activity, adData, "interstitial_image", new AdParams.Builder("interstitial_image").build(), listener);
        // find() returns null when the card class is absent, so a wrong style fails at the next
        // use of the card.
        T card = find(dialog.getWindow().getDecorView(), type);
        TestServer.waitFor(() -> events.contains("show"));
        List<String> texts = new ArrayList<>();
        collectTexts(find(card, AdInfoCardView.class), texts);
        // The info card must show both the title and the description. The list of texts is the
        // failure message.
        assertTrue(texts.toString(), texts.containsAll(List.of("Card title", "Card text")));
        return card;
    }

    private void clickAndClose(NewStyleBaseInterstitial card) {
        find(card, AdInfoCardView.class).performClick();
        find(card, CloseButton.class).performClick();
        TestServer.waitFor(() -> events.contains("close"));
        // Exact list equality, so an extra or repeated event also fails the test.
        assertEquals(List.of("show", "click", "close"), events);
        // Closing hides the dialog content that holds the card.
        assertFalse(((View) card.getParent()).isShown());
    }

    @Test
    public void bigCardShowsClicksAndCloses() throws Exception {
        BigCardInterstitial card = show(1, BigCardInterstitial.class);
        View info = find(card, AdInfoCardView.class);
        // portrait: full width at the top of the content layer
        assertEquals(card.contentLayout.getWidth(), info.getWidth());
        assertEquals(0, info.getTop());
        assertEquals(DensityUtils.dip2px(card.getContext(), 103.3f), info.getHeight());
        clickAndClose(card);

        // Switches to landscape before the next show() builds its activity.
        RuntimeEnvironment.setQualifiers("land");
        card = show(1, BigCardInterstitial.class);
        info = find(card, AdInfoCardView.class);
        // landscape: 267x115dp at the bottom right
        assertEquals(DensityUtils.dip2px(card.getContext(), 267), info.getWidth());
        assertEquals(DensityUtils.dip2px(card.getContext(), 115), info.getHeight());
        // The right and bottom edges meet those of the content layout, which puts the card in the
        // bottom-right corner.
        assertEquals(card.contentLayout.getWidth(), info.getRight());
        assertEquals(card.contentLayout.getHeight(), info.getBottom());
        clickAndClose(card);
    }

    @Test
    public void horizontalCardShowsSideBySideReportsClickAndCloses() throws Exception {
        RuntimeEnvironment.setQualifiers("land");
        HorizontalCardInterstitial card = show(2, HorizontalCardInterstitial.class);
        // The root takes 70% of the screen width in landscape, with the int cast truncating: a
        // 1000 px screen gives 700 px.
        assertEquals((int) (DensityUtils.getScreenWidth(card.getContext()) * 0.7f), card.rootLayout.getWidth());
        // The image and the content sit side by side with their tops aligned.
        assertEquals(card.imageLayout.getRight(), card.contentLayout.getLeft());
        assertEquals(card.imageLayout.getTop(), card.contentLayout.getTop());
        // the close control sits on the info card
        assertTrue(find(card, CloseButton.class).getParent() instanceof AdInfoCardView);
        clickAndClose(card);
        // The click is reported to the server with area 1.
        TestServer.waitFor(() -> TestServer.reported(server, "\"ad_event\"", "\"area\":\"1\""));

        RuntimeEnvironment.setQualifiers("port");
        card = show(2, HorizontalCardInterstitial.class);
        // In portrait the root width is 85% of the screen width, and the image stays to the left
        // of the content.
        assertEquals((int) (DensityUtils.getScreenWidth(card.getContext()) * 0.85f), card.rootLayout.getWidth());
        assertEquals(card.imageLayout.getRight(), card.contentLayout.getLeft());
    }

    /**
     * Collects TextView texts in depth-first order. Other leaf views add nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Depth-first search that returns the first view of the given type, or null when there is
     * none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

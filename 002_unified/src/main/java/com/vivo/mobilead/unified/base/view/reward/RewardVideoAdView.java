/*
 * Two flags order its lifecycle: shown turns true at the first attach, which starts the video and
 * reports onAdShow once, and closed turns true at the first close, after which resume no longer
 * restarts playback and further closes do nothing. Listeners are read when each event fires, so
 * they can be set after construction, but the listener must be set before attach for the show to
 * be reported.
 */
package com.vivo.mobilead.unified.base.view.reward;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.vivo.ad.model.AdData;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;
import com.vivo.mobilead.util.DensityUtils;
import com.vivo.mobilead.videocache.VideoCacheManager;

import java.io.File;

/**
 * Plays an ad's video full screen (the file the preload cached, else the url) with a close
 * control. It raises show when it is attached, click on a tap of the video, reward when the video
 * plays to its end, and close from the close control or Back; closing finishes the activity it is
 * the content of, or else leaves its parent.
 */
public class RewardVideoAdView extends FrameLayout {
    private final VideoView videoView;
    private final TextView closeView;
    private UnifiedVivoRewardVideoAdListener listener;
    private MediaListener mediaListener;
    private boolean shown;
    private boolean closed;

    public RewardVideoAdView(Context context, AdData adData, boolean muted) {
        super(context);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        // Looks up the cache file for the video URL; the cached copy plays when it exists,
        // otherwise the video streams from the URL itself.
        File cached = VideoCacheManager.getInstance().getCacheFile(adData.getVideo().getVideoUrl());
        videoView.setVideoPath(cached.exists() ? cached.getPath() : adData.getVideo().getVideoUrl());
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Muting waits until the player is prepared, then sets both channels to zero
                // volume.
                if (muted) {
                    mp.setVolume(0f, 0f);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onRewardVerify();
                }
            }
        });
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        });
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        closeView = new TextView(context);
        closeView.setText("关闭");
        closeView.setTextColor(Color.WHITE);
        closeView.setBackgroundColor(Color.DKGRAY);
        int padding = DensityUtils.dip2px(context, 8);
        closeView.setPadding(padding, padding, padding, padding);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setRewardVideoAdListener(UnifiedVivoRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Guards the first attach: detaching and reattaching the view neither restarts playback
        // from here nor reports onAdShow again.
        if (!shown) {
            shown = true;
            videoView.start();
            if (listener != null) {
                listener.onAdShow();
            }
        }
    }

    public void resume() {
        // No restart before the first attach or after close, since close has already stopped
        // playback.
        if (shown && !closed) {
            videoView.start();
        }
    }

    public void pause() {
        videoView.pause();
    }

    public void destroy() {
        videoView.stopPlayback();
    }

    public void handleBackPressed() {
        close();
    }

    private void close() {
        // Close can come from both the control and Back; this flag keeps onAdClose to a single
        // report.
        if (closed) {
            return;
        }
        closed = true;
        videoView.stopPlayback();
        if (listener != null) {
            listener.onAdClose();
        }
        // Inside another ViewGroup the view just removes itself; when its parent is the activity's
        // content frame, or it has no ViewGroup parent, the hosting activity is finished instead,
        // if the context is an Activity.
        if (getParent() instanceof ViewGroup && ((View) getParent()).getId() != android.R.id.content) {
            ((ViewGroup) getParent()).removeView(this);
        } else if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }
}

/*
 * Drives a MediaPlayer that renders into this view's SurfaceTexture. setVideoURI replaces any
 * existing player and prepares the new one asynchronously. The SurfaceTexture callbacks attach or
 * detach a Surface whenever the texture appears or goes, whichever comes first. Until onPrepared
 * fires, start() and seekTo() only record a request; onPrepared then seeks, calls the caller's
 * listener and starts playback. Errors are logged and reset the prepared flag, so later start()
 * calls are queued instead of reaching the player.
 */
package com.belribex.magical.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one video into a TextureView with android.media.MediaPlayer. start() and seekTo() called
 * before the player is prepared are kept and carried out once it is.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "TextureVideoView";

    private MediaPlayer player;
    private Surface surface;
    private boolean prepared;
    /**
     * startPending and pendingSeek hold requests made before preparation; a pendingSeek of 0
     * counts as none.
     */
    private boolean startPending;
    private int pendingSeek;
    private boolean loop;

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnInfoListener onInfoListener;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoURI(Uri uri) {
        release();
        player = new MediaPlayer();
        // Applied when the player is created, so a loop flag set before setVideoURI still takes
        // effect.
        player.setLooping(loop);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Seek first, then the caller's listener, then start: if the listener starts
                // playback itself, isPlaying reports it and the player is not started twice.
                if (pendingSeek > 0) {
                    mp.seekTo(pendingSeek);
                    pendingSeek = 0;
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                if (startPending && !mp.isPlaying()) {
                    mp.start();
                }
                startPending = false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Reports the info as unhandled (false) when no listener is set.
                return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "playback error " + what + "/" + extra);
                prepared = false;
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface later.
        if (surface != null) {
            player.setSurface(surface);
        }
        try {
            player.setDataSource(getContext(), uri);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot open " + uri, e);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setIsLoop(boolean loop) {
        this.loop = loop;
        if (player != null) {
            player.setLooping(loop);
        }
    }

    public void start() {
        if (prepared) {
            // player is non-null here, because prepared becomes true only in onPrepared and
            // release clears both.
            player.start();
        } else {
            startPending = true;
        }
    }

    public void pause() {
        // Clears a queued start, so a pause before preparation keeps playback from beginning once
        // the player is prepared.
        startPending = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(msec);
        } else {
            pendingSeek = msec;
        }
    }

    public int getCurrentPosition() {
        // Before preparation this reports the queued seek, or 0 if there is none.
        return prepared ? player.getCurrentPosition() : pendingSeek;
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // pendingSeek is left as it is, so a seek queued before release is applied to the next
        // video once it is prepared.
        prepared = false;
        startPending = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            // The player is detached before the Surface is released, so it no longer holds the
            // freed surface.
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the view release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}

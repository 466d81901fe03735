/*
 * Builds the pages of an introduction pager from NavigationPagerBean entries, each playing a
 * looping video over a cover image that is hidden once the first video frame renders. Every page
 * except the last gets its own IjkMediaPlayer rendering into the page's TextureView. Each player
 * is added to the public players list so outside code can start it, and onPlayersReadyListener is
 * told once all of them have prepared. The last page instead uses a TextureVideoView, shows a
 * logo, and has a button that opens MainActivity and finishes the hosting Activity, so the context
 * must be an Activity.
 */
package com.belribex.magical;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.entity.NavigationPagerBean;
import com.belribex.magical.widget.TextureVideoView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public final class IntroPagerAdapter extends PagerAdapter {
    private int currentIndex = 0;
    Context context;
    private List<NavigationPagerBean> pages;
    /**
     * Holds one player per non-last page each time such a page is instantiated, in creation order.
     * Within this class, players are only ever added.
     */
    public List<IjkMediaPlayer> players;
    public OnPlayersReadyListener onPlayersReadyListener;
    /**
     * A set, so repeated prepare callbacks from the same player are counted once toward the ready
     * check.
     */
    private final Set<IMediaPlayer> preparedPlayers = new HashSet<>();

    public IntroPagerAdapter(Context context, List<NavigationPagerBean> items) {
        this.context = context;
        this.pages = items;
        this.players = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view;

        // The last page uses a different layout and plays its video through TextureVideoView
        // instead of an IjkMediaPlayer of its own.
        if (position == pages.size() - 1) {
            view = LayoutInflater.from(context).inflate(R.layout.d7, container, false);
            final ImageView logo = (ImageView) view.findViewById(R.id.gk);
            final TextureVideoView textureVideoView = (TextureVideoView) view.findViewById(R.id.gb);
            final ImageView cover = (ImageView) view.findViewById(R.id.gf);
            TextView desc = (TextView) view.findViewById(R.id.e_);
            Button skip = (Button) view.findViewById(R.id.ch);

            // Gives the skip button a rounded-corner background in a fixed color.
            DrawableBuilder.create()
                    .color("#ffffc44c")
                    .cornerRadius(context,3)
                    .into(skip);

            // The bean's cover and logo values are drawable resource ids.
            cover.setImageDrawable(context.getResources().getDrawable(pages.get(position).getImgCover()));
            logo.setImageDrawable(context.getResources().getDrawable(pages.get(position).getLogo()));
            desc.setText(pages.get(position).getDesc());

            // For this page, getImg() is a raw resource id and is turned into a resource URI
            // below.
            final int res = pages.get(position).getImg();

            if (textureVideoView != null) {
                String videoUrl = "android.resource://" + MagicalApplication.instance.getPackageName() + "/" + res;

                // If setting the video fails, the exception is only printed, and the page still
                // shows its cover image.
                try {
                    textureVideoView.setVideoURI(Uri.parse(videoUrl));
                    textureVideoView.setIsLoop(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                textureVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // The cover stays visible until the first video frame renders, so the page
                        // never shows an empty video surface.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            cover.setVisibility(View.INVISIBLE);
                        }
                        return true;
                    }
                });
                textureVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                    }
                });
                textureVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                    }
                });
            }

            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Relies on the adapter's context being an Activity; the intro screen is
                    // closed after MainActivity is launched.
                    MainActivity.launch((Activity) IntroPagerAdapter.this.context);
                    ((Activity) IntroPagerAdapter.this.context).finish();
                }
            });

        } else {
            view = LayoutInflater.from(context).inflate(R.layout.d8, container, false);

            TextView title = (TextView) view.findViewById(R.id.oz);
            TextView desc = (TextView) view.findViewById(R.id.e_);
            final TextureView textureView = (TextureView) view.findViewById(R.id.gb);
            final ImageView cover = (ImageView) view.findViewById(R.id.gf);

            cover.setImageDrawable(context.getResources().getDrawable(pages.get(position).getImgCover()));
            title.setText(pages.get(position).getTitle());
            desc.setText(pages.get(position).getDesc());

            // Same resource URI scheme as the last page; it is reused by the error handler to
            // reload the source.
            final String videoUrl = "android.resource://" + MagicalApplication.instance.getPackageName() + "/" + pages.get(position).getImg();
            final IjkMediaPlayer player = new IjkMediaPlayer();

            players.add(player);

            // With start-on-prepared set to 0, a prepared player waits for an explicit start().
            // The mediacodec option set to 1 turns on hardware decoding, and looping replays the
            // clip without reloading.
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
            player.setLooping(true);

            // The surface can become available before or after preparation finishes. Whenever the
            // TextureView reports it, the player is given a Surface wrapping it.
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    Log.e("player", "Player onSurfaceTextureAvailable");
                    player.setSurface(new Surface(surface));
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true lets the TextureView release the SurfaceTexture itself once
                    // it is destroyed.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });

            player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    Log.e("player", "Player onPrepared");

                    // Fires once, when the number of distinct prepared players first reaches the
                    // number of non-last pages.
                    if (preparedPlayers.add(iMediaPlayer) && onPlayersReadyListener != null
                            && preparedPlayers.size() == pages.size() - 1) {
                        onPlayersReadyListener.onPlayersReady();
                    }
                }
            });
            player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    Log.e("player", "Player onCompletion");
                }
            });
            player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int i1) {
                    switch (what) {
                        // Hides the cover when real frames start drawing, matching the last page's
                        // behavior.
                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            cover.setVisibility(View.INVISIBLE);
                            Log.e("player", "MEDIA_INFO_VIDEO_RENDERING_START");
                            break;
                        case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                            Log.e("player", "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                            break;
                    }
                    return true;
                }
            });
            player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int what, int i1) {
                    // Known error codes are only logged; returning true marks every error as
                    // handled.
                    switch (what) {
                        case IMediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                            Log.e("player", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                            break;
                        case IMediaPlayer.MEDIA_ERROR_SERVER_DIED:
                            Log.e("player", "MEDIA_ERROR_SERVER_DIED");
                            break;
                        case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
                            Log.e("player", "MEDIA_ERROR_UNKNOWN");
                            break;
                        case IMediaPlayer.MEDIA_ERROR_IO:
                            Log.e("player", "MEDIA_ERROR_IO");
                            break;
                        case IMediaPlayer.MEDIA_ERROR_MALFORMED:
                            Log.e("player", "MEDIA_ERROR_MALFORMED");
                            break;
                        case IMediaPlayer.MEDIA_ERROR_TIMED_OUT:
                            Log.e("player", "MEDIA_ERROR_TIMED_OUT");
                            break;
                        case IMediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                            Log.e("player", "MEDIA_ERROR_UNSUPPORTED");
                            break;
                        default:
                            //发生错误，重新播放
                            player.stop();
                            // reset() returns the player to its idle state, so the data source has
                            // to be set again before the player is prepared.
                            player.reset();
                            player.setDataSource(AssetMediaDataSource.open(context, Uri.parse(videoUrl)));

                            // onSurfaceTextureAvailable does not fire again for a TextureView that
                            // already has a surface, so its current SurfaceTexture is attached
                            // here directly.
                            if (textureView.isAvailable()) {
                                Log.e("player", " call onSurfaceTextureAvailable() manually.");
                                SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                                player.setSurface(new Surface(surfaceTexture));
                            }
                            // Re-preparing triggers onPrepared again, but this player is already
                            // in preparedPlayers, so the ready listener is not notified a second
                            // time.
                            player.prepareAsync();
                    }
                    return true;
                }
            });

            Log.e("player", "setDataSource: " + videoUrl);
            // Preparation runs asynchronously; progress arrives through the listeners set above.
            player.setDataSource(AssetMediaDataSource.open(context, Uri.parse(videoUrl)));
            player.prepareAsync();
        }

        container.addView(view);
        return view;
    }


    /**
     * Called once all non-last pages' players have prepared. Since playback does not start on
     * preparation, this is the point at which they can be started.
     */
    public interface OnPlayersReadyListener {
        void onPlayersReady();
    }
}

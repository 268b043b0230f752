/*
 * Plays the music of one Resource at a time through a BatchMediaPlayer that is created lazily.
 * playMusic and stopMusic set and clear the current resource. The player's finish callback resets
 * that state, restores the play button's ready image and shows a network toast on error. A
 * registered PlayProgressListener is told of each start and of the final stop.
 */
package miui.resourcebrowser.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.miui.voicerecognizer.xunfei.R;

import java.util.List;

import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.model.ResourceResolver;
import miui.resourcebrowser.widget.BatchMediaPlayer;

public class ResourceMusicPlayer {
    private BatchMediaPlayer mBatchPlayer;
    private PlayProgressListener mProgressListener;
    private ResourceContext mResContext;
    private Resource mCurrentPlayingResource;
    protected ImageView mCurrentPlayingButton;
    private boolean mUserPlaying;
    private boolean mShowPlayButton;
    private Activity mActivity;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Re-posts itself every 50 ms only while a listener is set and the player is playing;
            // once either stops holding, the loop ends.
            if (msg.what == 0 && mBatchPlayer != null && mProgressListener != null && mBatchPlayer.isPlaying()) {
                mHandler.sendEmptyMessageDelayed(0, 50);
            }
        }
    };

    public interface PlayProgressListener {
        public void onStartPlaying();

        public void onStopPlaying();
    }

    public ResourceMusicPlayer(Activity activity, ResourceContext resContext, boolean showPlayButton) {
        mActivity = activity;
        mResContext = resContext;
        mShowPlayButton = showPlayButton;
    }

    public void regeistePlayProgressListener(PlayProgressListener l) {
        mProgressListener = l;
    }

    public boolean canPlay(Resource r) {
        // Returns false for the resource already playing, or when its meta path is the empty
        // string.
        return r != mCurrentPlayingResource && !"".equals(new ResourceResolver(r, mResContext).getMetaPath());
    }

    public void playMusic(Resource r) {
        mCurrentPlayingResource = r;
        if (mBatchPlayer == null) {
            initPlayer();
        }

        mBatchPlayer.setPlayList(getMusicPlayList(r));
        mBatchPlayer.start();
        mUserPlaying = true;
    }

    public void stopMusic() {
        if (mBatchPlayer != null) {
            mBatchPlayer.stop();
        }
        mCurrentPlayingResource = null;
        mUserPlaying = false;
    }

    /**
     * Reports what the user asked for, which can differ from the player's own state.
     */
    public boolean isPlaying() {
        return mUserPlaying;
    }

    public boolean realPlaying() {
        // mUserPlaying becomes true only after playMusic has created the player, so the second
        // call always has a player.
        return isPlaying() && mBatchPlayer.isPlaying();
    }

    protected List<String> getMusicPlayList(Resource resourceItem) {
        return ResourceHelper.getDefaultMusicPlayList(mActivity, resourceItem, mResContext);
    }

    private void initPlayer() {
        mBatchPlayer = new BatchMediaPlayer(mActivity);
        mBatchPlayer.setListener(new BatchMediaPlayer.BatchPlayerListener() {
            @Override
            public void play(String ringtonePath, int current, int total) {
                if (mProgressListener != null) {
                    mProgressListener.onStartPlaying();
                }
            }

            @Override
            public void finish(boolean hasError) {
                // Clearing the current resource here lets canPlay accept the same resource again.
                mUserPlaying = false;
                mCurrentPlayingResource = null;
                if (mCurrentPlayingButton != null) {
                    mCurrentPlayingButton.setImageResource(R.drawable.ringtone_ready);
                }
                mCurrentPlayingButton = null;

                if (mProgressListener != null) {
                    mProgressListener.onStopPlaying();
                }

                if (hasError) {
                    Toast.makeText(mActivity, R.string.online_no_network, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

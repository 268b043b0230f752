/*
 * Walks the play list with one MediaPlayer at a time: playCurrent plays the file at mCurrent, and
 * each completion releases that player, advances mCurrent and calls playCurrent again until the
 * list runs out. release() is the one place a player is freed and mPlayer cleared, which isPlaying
 * and stop rely on.
 */
package miui.resourcebrowser.widget;

import android.app.Activity;
import android.media.MediaPlayer;

import java.util.List;

/**
 * Plays the files of a play list one after another on the activity's volume stream. The
 * listener hears of each file before it plays and of the end: the last file done, an error, or
 * stop().
 */
public class BatchMediaPlayer {
    public interface BatchPlayerListener {
        public void play(String path, int current, int total);

        public void finish(boolean hasError);
    }

    private Activity mActivity;
    private BatchPlayerListener mListener;
    private List<String> mPlayList;
    private int mCurrent;
    private MediaPlayer mPlayer;

    public BatchMediaPlayer(Activity activity) {
        mActivity = activity;
    }

    public void setListener(BatchPlayerListener listener) {
        mListener = listener;
    }

    public void setPlayList(List<String> playList) {
        mPlayList = playList;
    }

    public void start() {
        // A player left from an earlier run is freed without a finish callback.
        release();
        mCurrent = 0;
        playCurrent();
    }

    public void stop() {
        if (mPlayer != null) {
            release();
            // Reports finish only when a player existed, so stopping an idle player is silent.
            finish(false);
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    private void playCurrent() {
        // A null list, or the end of the list, ends the run without error; a list of 3 gets
        // play(path, 1, 3) through play(path, 3, 3), then finish(false).
        if (mPlayList == null || mCurrent >= mPlayList.size()) {
            finish(false);
            return;
        }
        String path = mPlayList.get(mCurrent);
        if (mListener != null) {
            mListener.play(path, mCurrent + 1, mPlayList.size());
        }
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(mActivity.getVolumeControlStream());
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release();
                mCurrent++;
                playCurrent();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                finish(true);
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener, which would move on to the next file.
                return true;
            }
        });
        try {
            mPlayer.setDataSource(path);
            // prepare() is synchronous, so a bad path or source throws here and ends the run with
            // an error.
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            release();
            finish(true);
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void finish(boolean hasError) {
        if (mListener != null) {
            mListener.finish(hasError);
        }
    }
}

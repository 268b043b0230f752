/*
 * Adds audio behaviour to batch handling of a resource list. In display type 4 outside edit mode,
 * tapping a row plays a preview through a music player, marks the row as applied or picked, and
 * redraws the whole list. The inner UI class keeps the tapped resource id and draws each row's
 * state flag, play progress and download button from it. A static field holds the last tapped
 * resource for the picker's confirm button. In picker mode the action bar gets cancel and confirm
 * buttons that return a local path and ringtone URI to the caller and finish the activity.
 * Entering or leaving edit mode, pausing and cleaning all stop playback.
 */
package miui.resourcebrowser.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.voicerecognizer.xunfei.R;

import java.io.File;

import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.ResourceDownloadManager;
import miui.resourcebrowser.activity.ResourceAdapter;
import miui.resourcebrowser.activity.ResourceListFragment;
import miui.resourcebrowser.model.Resource;

public class AudioBatchResourceHandler extends BatchResourceHandler {
    /**
     * Static, so it is shared by every instance. clickMusicUI sets it, reset clears it, and the
     * picker confirm button reads it.
     */
    private static Resource sPickedResource;

    protected ResourceMusicPlayer mMusicPlayer;
    protected ResourceMusicUI mMusicUI;

    private AudioManager mAudioManager;

    public AudioBatchResourceHandler(ResourceListFragment fragment, ResourceAdapter adapter, ResourceContext resContext) {
        super(fragment, adapter, resContext);

        mMusicPlayer = new ResourceMusicPlayer(mActivity, resContext, false);
        mMusicUI = new ResourceMusicUI();
        // Registering the listener makes every start or stop of playback refresh all rows through
        // the adapter.
        mMusicPlayer.regeistePlayProgressListener(mMusicUI.getMusicPlayListener());

        mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);

        setupPickerTitle();
    }

    private void setupPickerTitle() {
        if (mResContext.isPicker()) {
            View actionBarCustomView = mActivity.getActionBar().getCustomView();
            // The "picker" tag marks an action bar that is already set up, so a second handler on
            // the same activity does not replace the view or re-wire its buttons.
            if (actionBarCustomView != null && "picker".equals(actionBarCustomView.getTag())) {
                return;
            }

            mActivity.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
            // picker title layout
            mActivity.getActionBar().setCustomView(100859949);
            actionBarCustomView = mActivity.getActionBar().getCustomView();
            actionBarCustomView.setTag("picker");
            ((TextView) actionBarCustomView.findViewById(android.R.id.title)).setText(R.string.resource_title_select_ringtone);
            actionBarCustomView.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel passes null, which finishes with RESULT_CANCELED and no data.
                    handlePickEvent(null);
                }
            });
            actionBarCustomView.findViewById(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm refuses, with a toast, when nothing has been tapped since the last
                    // reset or the tapped resource is not selectable.
                    if (sPickedResource == null || !selectableResource(sPickedResource)) {
                        Toast.makeText(mActivity, R.string.resource_tip_select_ringtone,
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    handlePickEvent(sPickedResource);
                }
            });
        }
    }

    @Override
    public void initViewState(View v, Pair<Integer, Integer> position) {
        super.initViewState(v, position);

        mMusicUI.updateMusicUI(v);
    }

    @Override
    protected boolean allowEditMode() {
        // Edit mode is allowed only outside picker mode and only on the local resource page.
        return !mResContext.isPicker() && mInLocalResourcePage;
    }

    @Override
    protected void enterEditMode(View v, Pair<Integer, Integer> position) {
        super.enterEditMode(v, position);

        mMusicPlayer.stopMusic();
        mMusicUI.reset();
    }

    @Override
    public void quitEditMode() {
        super.quitEditMode();

        mMusicPlayer.stopMusic();
        mMusicUI.reset();
    }

    @Override
    protected void onClickEventPerformed(View v) {
        // Only display type 4 outside edit mode routes taps to the music UI; every other case
        // takes the base handling.
        if (!isEditMode() && mResContext.getDisplayType() == 4) {
            mMusicUI.clickMusicUI(v);
        } else {
            super.onClickEventPerformed(v);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        mMusicPlayer.stopMusic();
    }

    @Override
    public void clean() {
        super.clean();

        mMusicPlayer.stopMusic();
        mMusicUI.reset();
    }

    /**
     * Fills missing local fields on the resource itself, and the order matters. The content path
     * comes first, from the download path. The meta path then copies it, and a missing local id
     * becomes its file name without extension. Later steps read the content path the earlier step
     * may have set.
     */
    private void initResourceLocalProperties(Resource r) {
        if (r.getContentPath() == null) {
            r.setContentPath(ResourceDownloadManager.generateDownloadPath(r, mResContext));
        }
        if (r.getMetaPath() == null) {
            r.setMetaPath(r.getContentPath());
        }
        if (r.getLocalId() == null) {
            r.setLocalId(ResourceHelper.getFileNameWithoutExtension(r.getContentPath()));
        }
    }

    private String getLocalPath(Resource r) {
        initResourceLocalProperties(r);
        return r.getContentPath();
    }

    protected boolean selectableResource(Resource r) {
        // These two local ids count as selectable without any file check.
        if (("ringtone_silent_local_id".equals(r.getLocalId()) || "ringtone_default_local_id".equals(r.getLocalId()))) {
            return true;
        }
        // Any other resource is selectable only if a file exists at its local path. Resolving that
        // path also fills its missing local fields.
        return (new File(getLocalPath(r))).exists();
    }

    protected void handlePlayMusicEvent(View view) {
        Pair<Integer, Integer> position = (Pair<Integer, Integer>) view.getTag();
        Resource r = getResource(position);
        // canPlay is read before stopMusic. If it is false, the tap only stops whatever is playing
        // and nothing new starts.
        boolean hasMusicStopped = mMusicPlayer.canPlay(r);
        mMusicPlayer.stopMusic();
        if (!hasMusicStopped) {
            return;
        }

        // the ringtone volume may be 0

        if (mAudioManager.getStreamVolume(mActivity.getVolumeControlStream()) == 0) {
            Toast.makeText(mActivity, R.string.resource_ringtone_volume_mute, Toast.LENGTH_SHORT).show();
        } else {
            mMusicPlayer.playMusic(r);
        }
    }

    protected void handleApplyEvent(Resource r) {
        // Applying only records the local path as the context's current using path.
        mResContext.setCurrentUsingPath(getLocalPath(r));
    }

    /**
     * A null resource finishes with RESULT_CANCELED and a null intent. Otherwise the result
     * carries the local path and its ringtone URI, and the path is also stored as the current
     * using path. The activity finishes either way.
     */
    protected void handlePickEvent(Resource r) {
        Intent localIntent = null;
        int resultCode = Activity.RESULT_CANCELED;
        if (r != null) {
            localIntent = new Intent();
            String localPath = getLocalPath(r);
            localIntent.putExtra("RESPONSE_PICKED_RESOURCE", localPath);
            localIntent.putExtra(
                    RingtoneManager.EXTRA_RINGTONE_PICKED_URI,
                    Utils.getUriByPath(localPath));
            resultCode = Activity.RESULT_OK;

            mResContext.setCurrentUsingPath(localPath);
        }

        mActivity.setResult(resultCode, localIntent);
        mActivity.finish();
    }

    protected void handleDownloadEvent(Resource r) {
        doDownloadResource(r);
    }

    public class ResourceMusicUI {

        /**
         * The id of the row last tapped. Null means no tap since reset, so picker rows fall back
         * to comparing against the current using path.
         */
        private String mSelectResourceId;

        public ResourceMusicPlayer.PlayProgressListener getMusicPlayListener() {
            ResourceMusicPlayer.PlayProgressListener listener = new ResourceMusicPlayer.PlayProgressListener() {
                @Override
                public void onStartPlaying() {
                    updateAllMusicUI();
                }

                @Override
                public void onStopPlaying() {
                    updateAllMusicUI();
                }
            };
            return listener;
        }

        /**
         * Clears the static picked resource too, so after a reset the confirm button shows its
         * toast until a new tap.
         */
        public void reset() {
            mSelectResourceId = null;
            sPickedResource = null;
        }

        private void updateAllMusicUI() {
            // A full adapter refresh, which redraws every row through initViewState.
            mAdapter.notifyDataSetChanged();
        }

        public void updateMusicUI(View v) {
            Pair<Integer, Integer> position = (Pair<Integer, Integer>) v.getTag();
            Resource r = getResource(position);

            initResourceLocalProperties(r);

            // The using flag needs a selectable resource. Outside picker mode it marks the row
            // whose local path equals the current using path. In picker mode it does the same
            // until the first tap; after that it marks only the tapped row by id.
            boolean showUsingFlag = false;
            if (selectableResource(r)) {
                if (!mResContext.isPicker()) {
                    showUsingFlag = TextUtils.equals(getLocalPath(r), mResContext.getCurrentUsingPath());
                } else if (mSelectResourceId == null) {
                    showUsingFlag = TextUtils.equals(getLocalPath(r), mResContext.getCurrentUsingPath());
                } else {
                    showUsingFlag = TextUtils.equals(getResourceId(r), mSelectResourceId);
                }
            }

            boolean canShowPlayingFlag = false;
            // The playing indicator is only ever considered for the tapped row.
            if (TextUtils.equals(getResourceId(r), mSelectResourceId)) {
                canShowPlayingFlag = true;
            }

            initIndicatingViewState(v, r, showUsingFlag, canShowPlayingFlag);
            initOperatingButtonState(v, r);
        }

        protected void initIndicatingViewState(View v, Resource r, boolean showUsingFlag, boolean canShowPlayingFlag) {
            ImageView indicatingView = (ImageView) v.findViewById(R.id.stateFlag);
            ProgressBar playProgressView = (ProgressBar) v.findViewById(R.id.playProgress);
            // Both views start hidden on every call so no state from an earlier draw is left
            // behind. In edit mode, or for a null resource, they stay hidden.
            indicatingView.setVisibility(View.GONE);
            playProgressView.setVisibility(View.GONE);

            if (isEditMode() || r == null) {
                return;
            }

            // The using flag takes precedence over playback state. When realPlaying is true the
            // playing icon shows; when only isPlaying is true the progress bar shows instead.
            if (showUsingFlag) {
                indicatingView.setImageResource(mResContext.isPicker() ? R.drawable.resource_list_select_icon : R.drawable.resource_list_using_icon);
                indicatingView.setVisibility(View.VISIBLE);
            } else if (canShowPlayingFlag) {
                if (mMusicPlayer.realPlaying()) {
                    indicatingView.setImageResource(R.drawable.resource_indicator_playing);
                    indicatingView.setVisibility(View.VISIBLE);
                } else if (mMusicPlayer.isPlaying()) {
                    playProgressView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * The button shows only for rows that are not selectable. While a download runs it shows a
         * non-clickable downloading icon; otherwise it shows a download icon that starts the
         * download.
         */
        private void initOperatingButtonState(View v, Resource r) {
            final ImageButton btn = (ImageButton) v.findViewById(R.id.operatorBtn);
            btn.setVisibility(View.GONE);

            if (r == null || selectableResource(r)) {
                return;
            }

            if (isDownloading(r)) {
                btn.setImageResource(R.drawable.resource_list_downloading_icon);
                btn.setClickable(false);
            } else {
                btn.setImageResource(R.drawable.resource_list_download_icon);
                // Copies the row's position tag onto the button, so the click handler can resolve
                // the resource from the button's own tag.
                btn.setTag(v.getTag());
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Pair<Integer, Integer> position = (Pair<Integer, Integer>) v.getTag();
                        Resource r = getResource(position);
                        handleDownloadEvent(r);
                        updateAllMusicUI();
                    }
                });
            }
            btn.setVisibility(View.VISIBLE);
        }

        public void clickMusicUI(View v) {
            // Playback is handled first. The row is then applied only if selectable and outside
            // picker mode.
            handlePlayMusicEvent(v);

            Pair<Integer, Integer> position = (Pair<Integer, Integer>) v.getTag();
            Resource r = getResource(position);
            if (selectableResource(r)) {
                if (!mResContext.isPicker()) {
                    handleApplyEvent(r);
                }
            }

            // Recorded even when the resource is not selectable; the confirm button checks
            // selectability again before returning it.
            sPickedResource = r;
            mSelectResourceId = getResourceId(r);
            updateAllMusicUI();
        }
    }
}

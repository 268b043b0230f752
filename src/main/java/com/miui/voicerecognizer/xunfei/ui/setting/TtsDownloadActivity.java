/*
 * Hosts the TTS voice list screen. onCreate takes a ResourceContext from the launching intent, or
 * builds one, and registers it in the shared AppInnerContext together with the application context
 * and a TtsResourceController. Only after that does it call super.onCreate and inflate the layout.
 * The action bar's home button closes the activity.
 */
package com.miui.voicerecognizer.xunfei.ui.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import com.miui.voicerecognizer.xunfei.R;

import java.util.Arrays;

import miui.app.ObservableActivity;
import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.controller.ResourceController;
import miui.resourcebrowser.util.ResourceHelper;

public class TtsDownloadActivity extends ObservableActivity {
    static {
        // Runs once when the class loads, so AsyncTasks started with the default executor use the
        // thread pool and can run in parallel instead of one after another.
        AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected ResourceContext mResContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mResContext = (ResourceContext) getIntent().getSerializableExtra(
                "REQUEST_RES_CONTEXT");
        if (mResContext == null) {
            // This fallback is used when the activity is started without a REQUEST_RES_CONTEXT
            // extra.
            mResContext = buildResourceContext(new ResourceContext());
        }

        AppInnerContext appContext = AppInnerContext.getInstance();
        appContext.setApplicationContext(getApplicationContext());
        appContext.setResourceContext(mResContext);
        appContext.setResourceController(getResourceController(mResContext));

        // super.onCreate comes after AppInnerContext is filled, because fragments restored during
        // it may already need the context and controller.
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.tts_voice_effect);
        setContentView(R.layout.tts_download_activity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        // After finish() on home, the event still passes to the base implementation.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected ResourceContext buildResourceContext(ResourceContext resContext) {
        resContext.setResourceCode("tts");
        resContext.setResourceStamp("tts");
        resContext.setResourceFormat(3);
        resContext.setResourceTitle(getString(R.string.voice_effect));
        resContext.setDisplayType(4);
        resContext.setVersionSupported(true);
        resContext.setSelfDescribing(false);
        // Local voices are looked up in mPath, the same folder that handleApplyEvent and the
        // download handler copy into.
        resContext.setSourceFolders(Arrays.asList(new String[]{TtsResources.mPath}));
        // The helper applies intent-based values on top of the fixed settings above;
        // setPicker(false) comes after it, so this screen ends up as a non-picker whatever the
        // helper set.
        ResourceHelper.buildResourceContext(resContext, getIntent(), this);
        resContext.setPicker(false);
        return resContext;
    }

    protected ResourceController getResourceController(
            ResourceContext resContext) {
        return new TtsResourceController(resContext);
    }
}

/*
 * Detail screen for a resource stored on the device. setResourceInfo extends the base screen: it
 * sets the title, adds an update-log header for old imported resources, fills in the description,
 * author and version/size, and shows the jump-to-online and delete controls when they apply.
 * Deletion runs in a background task behind a progress dialog that cannot be cancelled. The task
 * then removes the entry from the group data set and finishes the activity. onUpdateStatus
 * disables delete while a download or import is running.
 */
package miui.resourcebrowser.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miui.voicerecognizer.xunfei.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import miui.resourcebrowser.controller.online.OnlineService;
import miui.resourcebrowser.model.Page;
import miui.resourcebrowser.model.PageGroup;
import miui.resourcebrowser.model.ResourceInfo;
import miui.resourcebrowser.util.ResourceHelper;
import miui.resourcebrowser.util.Utils;
import miui.resourcebrowser.view.ExpandableTextViewWithTitle;

public class LocalResourceDetailFragment extends ResourceDetailFragment {
    protected View mInfoView = null;

    /**
     * True only when the resource format is 1 or 4 and a non-null operation handler reports an old
     * resource; a null handler gives false.
     */
    protected boolean showInfoHeaderView() {
        boolean isImportedOldResource = (mResContext.getResourceFormat() == 1 || mResContext
                .getResourceFormat() == 4)
                && (mOperationHandler != null && mOperationHandler.isOldResource());
        return isImportedOldResource;
    }
    
    @Override
    protected void setResourceInfo() {
        super.setResourceInfo();

        ResourceInfo resInfo = getResourceInfo();
        getActionBar().setTitle(resInfo.getTitle());
        
        // The null check builds the header only once across repeated setResourceInfo calls. When
        // createInfoView returns null because there are no logs, it is tried again on the next
        // call.
        if (showInfoHeaderView() && mInfoView == null) {
            List<UpdateLog> updateLogs = UpdateLog.createFromResource(mResource);
            mInfoView = createInfoView(updateLogs);
            mPreviewAssistant.setPreviewHeaderView(mInfoView);
        }

        ExpandableTextViewWithTitle descView = (ExpandableTextViewWithTitle)findViewById(R.id.resource_description);
        descView.setTitle(R.string.description_summary);
        descView.setContent(resInfo.getDescription());
        // The description view is hidden when the text is null or empty.
        descView.setVisibility(TextUtils.isEmpty(resInfo.getDescription()) ? View.GONE : View.VISIBLE);
        
        // Both jump buttons sit inside jumpBtnArea, which is made visible only when the resource
        // has a non-empty online id; otherwise its visibility stays as the layout defines it.
        if (canJumpToOnline()) {
            findViewById(R.id.jumpBtnArea).setVisibility(View.VISIBLE);
            findViewById(R.id.jumpToOnlineBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onJumpToOnlineEvent();
                }
            });

            findViewById(R.id.jumpToSameAuthorBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the resource info at click time. It builds one page group with a
                    // single page for the designer's resources and sends it to the tab activity as
                    // a serializable list under REQUEST_PAGE_GROUPS, with request code 1.
                    ResourceInfo resourceInfo = getResourceInfo();
                    String designer = resourceInfo.getDesigner();
                    PageGroup pageGroup = new PageGroup();
                    pageGroup.setTitle(getString(R.string.resource_detail_recommend_desiner_themes,
                            designer));

                    Page page = new Page();
                    page.setListUrl(OnlineService.getDesignerResourcesUrl(designer,
                            -1, mResContext.getResourceStamp()));
                    // For example, designer "studio" gives the key "samedesign_studio".
                    page.setKey(String.format("samedesign_%s", designer));
                    pageGroup.addPage(page);

                    Intent intent = new Intent();
                    intent.setClassName(mResContext.getTabActivityPackage(),
                            mResContext.getTabActivityClass());
                    List<PageGroup> pageGroupList = new ArrayList<PageGroup>();
                    pageGroupList.add(pageGroup);
                    intent.putExtra("REQUEST_PAGE_GROUPS",
                            (Serializable)pageGroupList);
                    startActivityForResult(intent, 1);
                }
            });
        }
        
        // Only the confirm button calls onDeleteEventPerformed; cancel has a null listener and
        // just closes the dialog.
        if (mOperationHandler.isDeletable()) {
            View deleteBtn = findViewById(R.id.delete);
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(mDetailActivity).setTitle(R.string.resource_delete)
                            .setIconAttribute(android.R.attr.alertDialogIcon)
                            .setMessage(R.string.resource_delete_confirm)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface d, int w) {
                                    onDeleteEventPerformed();
                                }
                            }).show();
                }
            });
        }

        TextView authorTv = (TextView)findViewById(R.id.author);
        // Trimming means a designer made only of spaces hides the author view, just like null or
        // empty.
        String designer = resInfo.getDesigner() != null ? resInfo.getDesigner().trim() : null;
        if (TextUtils.isEmpty(designer)) {
            authorTv.setVisibility(View.GONE);
        } else {
            authorTv.setText(designer);
        }
        
        // A null version becomes an empty string, so the formatted text never shows "null".
        String version = resInfo.getVersion() != null ? resInfo.getVersion() : "";
        String size = ResourceHelper.formatFileSize(resInfo.getSize());
        TextView versionSize = (TextView)findViewById(R.id.versionSize);
        versionSize.setText(getString(R.string.description_version_szie, version, size));
    }

    /**
     * Returns null for null or empty logs. Otherwise it builds a vertical panel with a centred
     * title above a ScrollView listing each log's title and items. The top and bottom padding is
     * 1.5 times the horizontal padding, truncated, so 10 px gives 15. The horizontal padding is
     * also reused as the gap between entries.
     */
    private View createInfoView(List<UpdateLog> logs) {
        View root = null;
        if (logs == null || logs.isEmpty()) {
            return root;
        }
        Resources resources = getResources();
        int padding = resources.getDimensionPixelSize(R.dimen.detail_local_update_log_horizontal_padding);
        int topAndBottomPadding = (int) (padding * 1.5);
        int titleBottomPadding = padding;
        int indicatorTopPadding = resources.getDimensionPixelSize(R.dimen.detail_local_update_log_indicator_top_padding);

        LinearLayout rootView = new LinearLayout(mDetailActivity);
        rootView.setBackgroundResource(R.drawable.resource_info_bg);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setPadding(padding, topAndBottomPadding, padding, topAndBottomPadding);
        
        TextView titleView = new TextView(mDetailActivity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(getResources().getColor(R.color.resource_detail_category_title_color));
        titleView.setPadding(0, 0, 0, titleBottomPadding);
        titleView.setText(R.string.resource_detail_update_log_title);
        rootView.addView(titleView);
        
        ScrollView scrollView = new ScrollView(mDetailActivity);
        scrollView.setVerticalScrollBarEnabled(false);
        rootView.addView(scrollView);
        
        LinearLayout contentView = new LinearLayout(mDetailActivity);
        contentView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentView);
        
        int textColor = resources.getColor(R.color.resource_detail_category_content_color);
        for (int i = 0; i < logs.size(); i++) {
            UpdateLog log = logs.get(i);

            TextView textView = new TextView(mDetailActivity);
            textView.setTextColor(textColor);
            // The first log title has no top padding, so it sits directly under the header title;
            // later titles get a gap above them.
            int topPadding = i == 0 ? 0 : titleBottomPadding;
            textView.setPadding(0, topPadding, 0, titleBottomPadding);
            textView.setText(log.getTitle());
            contentView.addView(textView);

            List<String> items = log.getItems();
            for (int j = 0; j < items.size(); j++) {
                String item = items.get(j);
                LinearLayout itemRootView = new LinearLayout(mDetailActivity);
                itemRootView.setOrientation(LinearLayout.HORIZONTAL);

                // Not display the indicator if only one item
                if (logs.size() > 1 || items.size() > 1) {
                    ImageView indicator = new ImageView(mDetailActivity);
                    indicator.setImageResource(R.drawable.resource_text_item_indicator);
                    indicator.setPadding(0, indicatorTopPadding, 0, 0);
                    itemRootView.addView(indicator);
                }

                textView = new TextView(mDetailActivity);
                textView.setTextColor(textColor);
                // Item text is set through Utils.setTextViewWithHighlightUrl rather than setText.
                Utils.setTextViewWithHighlightUrl(textView, item);
                itemRootView.addView(textView);
                contentView.addView(itemRootView);
            }
        }

        root = rootView;
        return root;
    }

    protected boolean canJumpToOnline() {
        // Jumping is offered only when the online id is non-empty.
        return !TextUtils.isEmpty(mResource.getOnlineId());
    }

    protected void onJumpToOnlineEvent() {
        Intent intent = getJumpToOnlineIntent();
        if (intent != null) {
            startActivityForResult(intent, 0);
        }
    }

    protected Intent getJumpToOnlineIntent() {
        String onlineId = mResource.getOnlineId();
        if (TextUtils.isEmpty(onlineId)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(mResContext.getDetailActivityPackage(),
                mResContext.getDetailActivityClass());
        intent.setData(Uri.parse("LocalJumpToOnline://local.jump.to.online.detail" + "#" + onlineId));
        return intent;
    }

    protected void onDeleteEventPerformed() {
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog mProgress;

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before removal starts; the dialog cannot be cancelled, so
                // the screen stays blocked until the task ends.
                mProgress = new ProgressDialog(mDetailActivity);
                mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgress.setMessage(mDetailActivity.getString(R.string.deleting));
                mProgress.setCancelable(false);
                mProgress.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Only the data manager call runs off the UI thread.
                mResController.getResourceDataManager().removeResource(mResource);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The dialog is dismissed before finish so its window is not left attached to a
                // finishing activity. The entry at mResourceIndex is dropped from the shared group
                // data set so the list no longer shows it.
                mProgress.dismiss();
                mGroupDataSet.remove(mResourceIndex);
                mDetailActivity.finish();
            }
        }.execute((Void) null);
    }

    @Override
    public void onUpdateStatus() {
        super.onUpdateStatus();
        View deleteBtn = findViewById(R.id.delete);
        // The button is touched only if it was made visible, which happens when the resource is
        // deletable. It stays enabled only while neither a download nor an import is running.
        if(deleteBtn.getVisibility() == View.VISIBLE){
            deleteBtn.setEnabled(!mOperationHandler.isDownloading() && !mOperationHandler.isImporting());
        }
    }
}

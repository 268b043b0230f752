/*
 * Shows one resource's comments in three fragments (all, good and bad) that share one container,
 * and switches between them by hiding and showing with a row of buttons. onCreate reads the
 * Resource from the intent, builds the UI and starts CheckBoughtTask, whose result is kept in
 * mBoughtState. tryEnterCommentEditActivity reads that state when the edit menu item is tapped. If
 * the answer is still unknown, it disables the item and starts a check, and onPostExecute calls
 * back into it when the result arrives. On finish, the resource's current comment stat is handed
 * back to the caller as the activity result.
 */
package miui.resourcebrowser.comment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.miui.voicerecognizer.xunfei.R;

import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.LoginManager;
import miui.resourcebrowser.activity.BaseActivity;
import miui.resourcebrowser.controller.online.NetworkHelper;
import miui.resourcebrowser.controller.online.OnlineService;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.view.ResourceCommentsHeaderView;

public class ResourceCommentsActivity extends BaseActivity {
    /**
     * Package-private because the adapter reads it through its activity reference to build URLs
     * and compare versions.
     */
    Resource mResource;
    private Button mShowAllCommentButton;
    private Button mShowGoodCommentButton;
    private Button mShowBadCommentButton;

    private FragmentManager mFragmentManager;
    private ResourceCommentsFragment mAllCommentFragment;
    private ResourceCommentsFragment mGoodCommentFragment;
    private ResourceCommentsFragment mBadCommentFragment;

    private MenuItem mCommentMenuItem;

    /**
     * Set to CHECKING in onPreExecute and to the task's result in onPostExecute; only
     * CHECKED_HAS_BOUGHT lets the editor open.
     */
    private BoughtState mBoughtState = BoughtState.UNCHECKED;
    /**
     * Keeps onWindowFocusChanged from stretching the layout more than once.
     */
    private boolean hasInitListViewMovableParameter = false;

    /**
     * UNCHECKED is also what the check returns when the bought query throws.
     */
    private enum BoughtState {
        UNCHECKED, NO_NETWORK, NO_ACCOUNT, NO_PRODUCT_ID, CHECKING, CHECKED_HAS_BOUGHT, CHECKED_NOT_BOUGHT
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure reading or casting the extra is swallowed; the null check below then closes
        // the activity.
        try {
            mResource = (Resource) getIntent().getSerializableExtra("REQUEST_RES_OBJECT");
        } catch (Exception e) {
        }

        if (mResource == null) {
            finish();
            return;
        }

        setupUI();
        startCheckBoughtTaskIfNeeded();
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.resource_comment_list;
    }

    protected void setupUI() {
        mShowAllCommentButton = (Button) findViewById(R.id.all_comments);
        mShowGoodCommentButton = (Button) findViewById(R.id.good_comments);
        mShowBadCommentButton = (Button) findViewById(R.id.bad_comments);

        mShowAllCommentButton.setOnClickListener(mClickListener);
        mShowGoodCommentButton.setOnClickListener(mClickListener);
        mShowBadCommentButton.setOnClickListener(mClickListener);

        // The disabled button marks the visible list, matching the all-comments fragment shown
        // below.
        mShowAllCommentButton.setEnabled(false);
        mShowGoodCommentButton.setEnabled(true);
        mShowBadCommentButton.setEnabled(true);

        mFragmentManager = getFragmentManager();
        FragmentTransaction trans = mFragmentManager.beginTransaction();
        // Fragments restored by the FragmentManager are found again by tag, so no duplicates are
        // added; types 0, 1 and 2 match the adapter's choice of all, good and bad URLs.
        mAllCommentFragment = getCommentFragment(trans, "tag_all");
        mAllCommentFragment.setCommentType(0);
        mGoodCommentFragment = getCommentFragment(trans, "tag_good");
        mGoodCommentFragment.setCommentType(1);
        mBadCommentFragment = getCommentFragment(trans, "tag_bad");
        mBadCommentFragment.setCommentType(2);
        trans.show(mAllCommentFragment);
        trans.hide(mGoodCommentFragment);
        trans.hide(mBadCommentFragment);
        trans.commitAllowingStateLoss();

        getActionBar().setTitle(getString(R.string.resource_comment_title, mResource.getTitle()));

        // Fills the header from whatever stat the resource holds now; the adapter calls this again
        // after page 0 loads.
        updateComponentTotalInfo();
    }

    /**
     * Called from setupUI and from the adapter after page 0 loads, so the header tracks the stat
     * written into mResource.
     */
    public void updateComponentTotalInfo() {
        ResourceCommentsHeaderView comments = (ResourceCommentsHeaderView) findViewById(R.id.resource_comment_header);
        ResourceCommentStat stat = ResourceCommentHelper.getCommentStat(mResource);
        comments.setCommentsScore(stat.mRatingTotalCount, stat.mAverageRating, stat.mPercentageOfRatingPoint);
    }

    private ResourceCommentsFragment getCommentFragment(FragmentTransaction trans, String tag) {
        ResourceCommentsFragment fragment = (ResourceCommentsFragment) mFragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new ResourceCommentsFragment();
            trans.add(R.id.resource_comment_fragment_container, fragment, tag);
        }
        return fragment;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // View heights are only known after layout, so this waits for window focus rather than
        // running in onCreate. The flag stops later focus changes from growing the view again.
        // Example: a 200 px header and a 1000 px floor give a floor of 1200 px and a move distance
        // of 200.
        if (hasFocus && !hasInitListViewMovableParameter) {
            View floorView = findViewById(R.id.resource_comment);
            int maxMoveDistance = findViewById(R.id.resource_comment_header).getHeight();
            ViewGroup.LayoutParams params = floorView.getLayoutParams();
            params.height = floorView.getHeight() + maxMoveDistance;
            floorView.setLayoutParams(params);

            mAllCommentFragment.initListViewMovableParameter(floorView, maxMoveDistance);
            mGoodCommentFragment.initListViewMovableParameter(floorView, maxMoveDistance);
            mBadCommentFragment.initListViewMovableParameter(floorView, maxMoveDistance);

            hasInitListViewMovableParameter = true;
        }
    }

    /**
     * Each button shows its fragment, hides the other two and disables itself, so exactly one
     * button is disabled at a time.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            FragmentTransaction trans = mFragmentManager.beginTransaction();
            switch (view.getId()) {
                case R.id.all_comments:
                    mShowAllCommentButton.setEnabled(false);
                    mShowGoodCommentButton.setEnabled(true);
                    mShowBadCommentButton.setEnabled(true);
                    trans.hide(mGoodCommentFragment);
                    trans.hide(mBadCommentFragment);
                    trans.show(mAllCommentFragment);
                    break;
                case R.id.good_comments:
                    mShowGoodCommentButton.setEnabled(false);
                    mShowAllCommentButton.setEnabled(true);
                    mShowBadCommentButton.setEnabled(true);
                    trans.hide(mAllCommentFragment);
                    trans.hide(mBadCommentFragment);
                    trans.show(mGoodCommentFragment);
                    break;
                case R.id.bad_comments:
                    mShowBadCommentButton.setEnabled(false);
                    mShowAllCommentButton.setEnabled(true);
                    mShowGoodCommentButton.setEnabled(true);
                    trans.hide(mGoodCommentFragment);
                    trans.hide(mAllCommentFragment);
                    trans.show(mBadCommentFragment);
                    break;
                default:
                    break;
            }
            trans.commitAllowingStateLoss();
        }
    };

    /**
     * clickByUser is true for a menu tap and false when called from the check's onPostExecute. The
     * item is first reset to its normal title and enabled. A user tap with no result yet either
     * starts a check (logged in) or asks for login. A callback with no result shows a toast for
     * the failure; NO_PRODUCT_ID and UNCHECKED fall through to the server-out-of-service message.
     */
    private void tryEnterCommentEditActivity(boolean clickByUser) {
        mCommentMenuItem.setTitle(R.string.resource_comment_edit_comment);
        mCommentMenuItem.setEnabled(true);

        if (mBoughtState == BoughtState.CHECKED_HAS_BOUGHT) {
            startEditCommentActivity();
        } else if (mBoughtState == BoughtState.CHECKED_NOT_BOUGHT) {
            Toast.makeText(this, R.string.resource_comment_upload_not_bought, Toast.LENGTH_LONG).show();
        } else if (clickByUser) {
            if (AppInnerContext.getInstance().getLoginManager().hasLogin()) {
                mCommentMenuItem.setTitle(R.string.resource_comment_edit_comment_waiting);
                mCommentMenuItem.setEnabled(false);
                // The disabled item is what onPostExecute looks for before calling back here.
                startCheckBoughtTaskIfNeeded();
            } else {
                showLoginDialog();
            }
        } else {
            if (mBoughtState == BoughtState.NO_NETWORK) {
                Toast.makeText(this, R.string.online_no_network, Toast.LENGTH_SHORT).show();
            } else if (mBoughtState == BoughtState.NO_ACCOUNT) {
                Toast.makeText(this, R.string.resource_comment_upload_not_logined, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.resource_server_out_of_service, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startEditCommentActivity() {
        Intent intent = new Intent(this, ResourceCommentEditActivity.class);
        // Same key that onCreate reads, so the editor receives the resource the same way.
        intent.putExtra("REQUEST_RES_OBJECT", mResource);
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, android.R.anim.fade_out);
    }

    /**
     * On success, the comment item is re-dispatched through onOptionsItemSelected, so the flow
     * restarts as a user tap now that the user is logged in.
     */
    private void showLoginDialog() {
        AppInnerContext.getInstance().getLoginManager().login(this, new LoginManager.LoginCallback() {
            @Override
            public void loginSuccess() {
                onOptionsItemSelected(mCommentMenuItem);
            }

            @Override
            public void loginFail(LoginManager.LoginError loginError) {
                if (loginError == LoginManager.LoginError.ERROR_LOGIN_UNACTIVATED) {
                    Toast.makeText(ResourceCommentsActivity.this, R.string.account_unactivated, Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(ResourceCommentsActivity.this, R.string.fail_to_add_account, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The string resource id doubles as the item id, which onOptionsItemSelected uses to
        // recognise refresh.
        MenuItem item = menu.add(0, R.string.resource_comment_edit_comment, 0, R.string.resource_comment_edit_comment);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.resource_comment_edit);
        mCommentMenuItem = item;

        menu.add(0, R.string.resource_menu_refresh, 0, R.string.resource_menu_refresh);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.string.resource_menu_refresh) {
            // All three fragments reload, not only the visible one.
            mAllCommentFragment.refreshData();
            mGoodCommentFragment.refreshData();
            mBadCommentFragment.refreshData();
        } else {
            if (item == mCommentMenuItem) {
                tryEnterCommentEditActivity(true);
            }
            // The comment item also falls through to super, whose return value becomes the result.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void finish() {
        // The stat may have been updated by the adapter writing page-0 data into mResource, so the
        // caller gets the latest counts.
        ResourceCommentStat stat = ResourceCommentHelper.getCommentStat(mResource);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("REQUEST_COMMENT_STAT", stat);
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }

    private void startCheckBoughtTaskIfNeeded() {
        // Prevents a second concurrent check; execute() runs onPreExecute on the UI thread before
        // returning, so the state reads CHECKING at once.
        if (mBoughtState != BoughtState.CHECKING) {
            new CheckBoughtTask().execute();
        }
    }

    private class CheckBoughtTask extends AsyncTask<Void, Void, BoughtState> {

        @Override
        protected void onPreExecute() {
            mBoughtState = BoughtState.CHECKING;
        }

        @Override
        protected BoughtState doInBackground(Void... params) {
            BoughtState ret = BoughtState.UNCHECKED;
            if (!NetworkHelper.isNetworkAvailable(ResourceCommentsActivity.this)) {
                ret = BoughtState.NO_NETWORK;
            } else if (!AppInnerContext.getInstance().getLoginManager().hasGetServiceToken()) {
                ret = BoughtState.NO_ACCOUNT;
            } else {
                String pId = mResource.getProductId();
                if (TextUtils.isEmpty(pId)) {
                    ret = BoughtState.NO_PRODUCT_ID;
                    Log.i("Theme",
                            "Can not comment because of empty productId: " + mResource.getTitle());
                } else {
                    try {
                        // Queries with a single-id array and reads that id's entry; a null or
                        // false value counts as not bought.
                        Boolean bought = (Boolean) OnlineService.checkResourceBoughtState(new String[] {pId}).get(pId);
                        if (bought != null && bought) {
                            ret = BoughtState.CHECKED_HAS_BOUGHT;
                        } else {
                            ret = BoughtState.CHECKED_NOT_BOUGHT;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return ret;
        }

        @Override
        protected void onPostExecute(BoughtState result) {
            mBoughtState = result;
            // Re-enters only when the item is disabled, meaning a user tap is waiting; the check
            // started from onCreate finishes silently. The null check covers a menu not yet
            // created.
            if (mCommentMenuItem != null && !mCommentMenuItem.isEnabled()) {
                tryEnterCommentEditActivity(false);
            }
        }

    }
}

package miui.resourcebrowser.comment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.miui.voicerecognizer.xunfei.R;

import miui.resourcebrowser.activity.BaseActivity;
import miui.resourcebrowser.controller.online.NetworkHelper;
import miui.resourcebrowser.controller.online.OnlineService;
import miui.resourcebrowser.controller.online.RequestUrl;
import miui.resourcebrowser.controller.online.RequestUrlHelper;
import miui.resourcebrowser.model.Resource;

/**
 * Writes a comment on a resource: a rating and a text, posted to the market's comment upload
 * address with the version commented on. Closes once the market took it.
 */
public class ResourceCommentEditActivity extends BaseActivity {
    private Resource mResource;
    private RatingBar mRatingBar;
    private EditText mContent;

    @Override
    protected int getContentViewResId() {
        return R.layout.resource_comment_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResource = (Resource) getIntent().getSerializableExtra("REQUEST_RES_OBJECT");
        if (mResource == null) {
            finish();
            return;
        }
        getActionBar().setTitle(getString(R.string.resource_comment_title, mResource.getTitle()));
        mRatingBar = (RatingBar) findViewById(R.id.ratingbar);
        mContent = (EditText) findViewById(R.id.content);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        final int rating = (int) mRatingBar.getRating();
        final String text = mContent.getText().toString().trim();
        if (rating == 0 || TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.resource_comment_edit_incomplete, Toast.LENGTH_SHORT).show();
            return;
        }
        findViewById(R.id.send).setEnabled(false);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                RequestUrl url = OnlineService.getCommentUploadUrl(mResource.getOnlineId());
                url.addParameter("pointValue", String.valueOf(rating));
                url.addParameter("commentValue", text);
                url.addParameter("versionName", mResource.getOnlineInfo().getVersion());
                try {
                    return RequestUrlHelper.getContent(NetworkHelper.getUrlInputStream(url));
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String reply) {
                if (reply == null) {
                    findViewById(R.id.send).setEnabled(true);
                    Toast.makeText(ResourceCommentEditActivity.this, R.string.resource_comment_upload_failed,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ResourceCommentEditActivity.this, R.string.resource_comment_upload_done,
                            Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }.execute();
    }
}

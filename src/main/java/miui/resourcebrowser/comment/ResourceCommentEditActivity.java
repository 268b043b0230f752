/*
 * Lets the user rate and comment on the resource handed over in the intent, and closes at once
 * when none was given. Tapping send starts an UploadCommentTask. Its onPreExecute builds the
 * request on the UI thread from the rating bar and text field. doInBackground sends the request
 * and reads the JSON answer. onPostExecute re-enables the button, shows a toast and closes the
 * screen on success. The button stays disabled from the start of a task until its result arrives,
 * so another tap cannot start a second upload meanwhile.
 */
package miui.resourcebrowser.comment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.miui.voicerecognizer.xunfei.R;

import java.io.InputStream;

import miui.resourcebrowser.activity.BaseActivity;
import miui.resourcebrowser.controller.online.NetworkHelper;
import miui.resourcebrowser.controller.online.OnlineService;
import miui.resourcebrowser.controller.online.RequestUrl;
import miui.resourcebrowser.controller.online.RequestUrlHelper;
import miui.resourcebrowser.model.Resource;

import org.json.JSONObject;

/**
 * Takes a rating and a text for the resource in REQUEST_RES_OBJECT and posts them to the market's
 * comment upload URL. The market answers {"apiCode": 0, ...} when it took the comment.
 */
public class ResourceCommentEditActivity extends BaseActivity {
	private Resource mResource;
	private RatingBar mRatingBar;
	private EditText mContent;
	private Button mSendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResource = (Resource) getIntent().getSerializableExtra("REQUEST_RES_OBJECT");
		// Without a resource there is nothing to comment on, and returning keeps the view setup
		// below from touching a null mResource.
		if (mResource == null) {
			finish();
			return;
		}
		setTitle(getString(R.string.resource_comment_title, mResource.getTitle()));
		mRatingBar = (RatingBar) findViewById(R.id.ratingbar);
		mContent = (EditText) findViewById(R.id.content);
		mSendButton = (Button) findViewById(R.id.send);
		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new UploadCommentTask().execute();
			}
		});
	}

	@Override
	protected int getContentViewResId() {
		return R.layout.resource_comment_edit;
	}

	private class UploadCommentTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Built on the UI thread in onPreExecute and only read in doInBackground; every click
		 * creates a new task, so no two uploads share one.
		 */
		private RequestUrl mUrl;

		@Override
		protected void onPreExecute() {
			// Disabled first, so the button cannot start a parallel upload while this one runs.
			mSendButton.setEnabled(false);
			mUrl = OnlineService.getCommentUploadUrl(mResource.getOnlineId());
			// The rating is cut to a whole number, so 3.5 stars is sent as "3".
			mUrl.addParameter("pointValue", String.valueOf((int) mRatingBar.getRating()));
			mUrl.addParameter("commentValue", mContent.getText().toString());
			// versionName is sent only when both the online info and its version are known.
			if (mResource.getOnlineInfo() != null && mResource.getOnlineInfo().getVersion() != null) {
				mUrl.addParameter("versionName", mResource.getOnlineInfo().getVersion());
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				InputStream in = NetworkHelper.getUrlInputStream(mUrl);
				try {
					// Only an apiCode of exactly 0 counts as success. An answer without apiCode
					// reads as -1 and fails, and a body that is not JSON throws and fails below.
					return new JSONObject(RequestUrlHelper.getContent(in)).optInt("apiCode", -1) == 0;
				} finally {
					// Closed even when reading or parsing throws.
					in.close();
				}
			} catch (Exception e) {
				// Network errors, HTTP status errors and parse errors all end here as a plain
				// failure.
				Log.e("Theme", "Fail to upload comment: " + e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Re-enabled on both outcomes, so after a failure the user can send again.
			mSendButton.setEnabled(true);
			if (result) {
				Toast.makeText(ResourceCommentEditActivity.this, R.string.resource_comment_upload_success, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(ResourceCommentEditActivity.this, R.string.resource_comment_upload_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}
}

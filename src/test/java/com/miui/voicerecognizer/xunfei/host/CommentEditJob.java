/*
 * Posts a comment against a served market folder and shows the outcome. CommentsJob.resource
 * fetches the resource, and post fills in the editor, sends it and waits for its toast.
 * CommentsJob then opens the comments on the same resource, so the printed list includes the new
 * post. The server is stopped in finally, so a failure still stops it.
 */
package com.miui.voicerecognizer.xunfei.host;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.miui.voicerecognizer.xunfei.R;

import java.io.File;

import miui.resourcebrowser.comment.ResourceCommentEditActivity;
import miui.resourcebrowser.model.Resource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.MarketServer;

/**
 * ./run comment-edit ID --market DIR RATING TEXT: serves the market folder, opens
 * ResourceCommentEditActivity for resource ID with the extra the comments screen puts, gives it the
 * rating and the text, taps send and prints what came back; then opens the comments and prints
 * the list the market serves afterwards. The comment is added to DIR/comment/ID.
 */
public class CommentEditJob {
	public static void run(String[] args) throws Exception {
		// Arguments are positional: args[1] is the --market word and is not checked, args[2] the
		// folder, args[3] the rating and args[4] the text.
		MarketServer server = MarketHost.serve(new File(args[2]));
		try {
			Resource resource = CommentsJob.resource(args[0]);
			Activity editor = post(resource, Float.parseFloat(args[3]), args[4]);
			// isFinishing tells whether the editor closed itself after sending.
			System.out.println("reply: " + ShadowToast.getTextOfLatestToast() + (editor.isFinishing() ? " (editor closed)" : ""));
			// A fresh comments screen is opened, so the list is loaded from the market after the
			// post.
			Activity comments = CommentsJob.start(resource);
			CommentsJob.show(comments, "all");
			System.out.println(CommentsJob.header(comments));
			for (String row : CommentsJob.rows(comments)) {
				System.out.println("  " + row);
			}
		} finally {
			server.stop();
		}
	}

	/** Opens the editor as the comments screen does, fills it in and taps send; waits for the answer. */
	public static Activity post(Resource resource, float rating, String text) throws Exception {
		// Storage is marked mounted before the activity is built, as in CommentsJob.start.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceCommentEditActivity.class);
		intent.putExtra("REQUEST_RES_OBJECT", resource);
		// setup runs the lifecycle through resume, so the rating bar, text field and send button
		// exist before they are filled.
		Activity editor = Robolectric.buildActivity(ResourceCommentEditActivity.class, intent).setup().get();
		((RatingBar) editor.findViewById(R.id.ratingbar)).setRating(rating);
		((EditText) editor.findViewById(R.id.content)).setText(text);
		// The reset makes the wait below stop on this send's toast, not on one left from earlier.
		ShadowToast.reset();
		editor.findViewById(R.id.send).performClick();
		// The wait ends once any toast appears; that toast's text is what run prints as the reply.
		MarketHost.settle(() -> ShadowToast.getTextOfLatestToast() != null);
		return editor;
	}
}

/*
 * Reads the comments screen for one market resource and reports it as text. resource publishes a
 * context and controller on AppInnerContext and fetches the online resource. start opens
 * ResourceCommentsActivity on it and waits for loading to end, and show picks a filter tab and
 * pages the list to its end. header, rows, tapComment and returned then read the screen; returned
 * must be last since it finishes the activity. Every wait uses loading, which checks both progress
 * bars of the fragment TabsJob reports as shown.
 */
package com.miui.voicerecognizer.xunfei.host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.miui.voicerecognizer.xunfei.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.comment.ResourceCommentStat;
import miui.resourcebrowser.comment.ResourceCommentsActivity;
import miui.resourcebrowser.controller.ResourceController;
import miui.resourcebrowser.model.Resource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.MarketServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * ./run comments ID --market DIR [--filter good|bad]: serves the market folder, takes resource ID
 * from the market's detail as the detail screen does, opens its comments (ResourceCommentsActivity)
 * with the extra the detail screen's comment entry puts, shows the list chosen, prints the header
 * figures and the rows (after the list is scrolled to its end), taps the comment action and prints
 * what it answered; writes target/comments.png.
 */
public class CommentsJob {
	public static void run(String[] args) throws Exception {
		String market = null, filter = "all";
		// Options are read in pairs after the ID in args[0]. A trailing option with no value is
		// ignored.
		for (int i = 1; i + 1 < args.length; i += 2) {
			if (args[i].equals("--market")) market = args[i + 1];
			else if (args[i].equals("--filter")) filter = args[i + 1];
		}
		MarketServer server = MarketHost.serve(new File(market));
		try {
			Activity activity = start(resource(args[0]));
			show(activity, filter);
			System.out.println(header(activity));
			for (String row : rows(activity)) {
				System.out.println("  " + row);
			}
			System.out.println("comment action: " + tapComment(activity));
			MarketHost.screenshot(activity, "comments");
			// This comes last because returned finishes the activity.
			System.out.println("back to the detail screen: " + returned(activity));
		} finally {
			server.stop();
		}
	}

	/** The resource as the detail screen holds it: its market detail, through the app's data manager. */
	public static Resource resource(String id) {
		ResourceContext resContext = MarketHost.voiceContext();
		ResourceController controller = new ResourceController(resContext);
		// The same context goes to the data manager and to AppInnerContext as well as the
		// controller, before the detail is fetched.
		controller.getResourceDataManager().setResourceContext(resContext);
		AppInnerContext.getInstance().setResourceContext(resContext);
		AppInnerContext.getInstance().setResourceController(controller);
		return controller.getResourceDataManager().getOnlineResource(id);
	}

	/** Opens the comments as the detail screen's comment entry does. */
	public static Activity start(Resource resource) throws Exception {
		// a device with its storage mounted: the screens close themselves otherwise
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceCommentsActivity.class);
		intent.putExtra("REQUEST_RES_OBJECT", resource);
		ActivityController<ResourceCommentsActivity> controller = Robolectric.buildActivity(ResourceCommentsActivity.class, intent).setup();
		controller.windowFocusChanged(true);
		// Returns once the shown tab has a view and neither of its progress bars is visible.
		MarketHost.settle(() -> !loading(controller.get()));
		return controller.get();
	}

	/** Taps the filter button and scrolls the list shown to its end until no more page loads. */
	public static void show(Activity activity, String filter) throws Exception {
		// Any filter other than good or bad, including a misspelling, shows all comments.
		int button = filter.equals("good") ? R.id.good_comments : filter.equals("bad") ? R.id.bad_comments : R.id.all_comments;
		activity.findViewById(button).performClick();
		MarketHost.settle(() -> !loading(activity));
		System.out.println("rows before scrolling: " + loaded(activity));
		// This loops until a scroll adds no rows. count starts at -1, so the first pass always
		// runs; each pass selects the last row and waits for any page it loads. For example, 20
		// rows grow to 30, and 30 differs from 20, so it goes again; when 30 stays 30 the loop
		// ends.
		for (int count = -1; count != list(activity).getCount();) {
			count = list(activity).getCount();
			list(activity).setSelection(count - 1);
			MarketHost.settle(() -> !loading(activity));
		}
	}

	public static ListView list(Activity activity) {
		// The list belongs to whichever tab's fragment is shown, so it changes with the filter.
		return (ListView) TabsJob.shown(activity).getView().findViewById(android.R.id.list);
	}

	/** The comments the shown list holds. */
	public static int loaded(Activity activity) {
		// The list's adapter wraps the data adapter with header and footer views. The wrapped
		// count is the comments alone.
		return ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter().getCount();
	}

	private static boolean loading(Activity activity) {
		View root = TabsJob.shown(activity).getView();
		// A null root counts as loading, so a wait keeps going until the fragment has a view.
		// Either the first-page or the next-page progress bar showing also counts.
		return root == null || root.findViewById(R.id.resource_comment_loadingprogressbar_list).getVisibility() == View.VISIBLE
				|| root.findViewById(R.id.resource_comment_loadingprogressbar_next_pape).getVisibility() == View.VISIBLE;
	}

	/** "4.1 | 7 ratings | 5 stars 28% bar 100 | ...". */
	public static String header(Activity activity) {
		View header = activity.findViewById(R.id.resource_comment_header);
		// Average score and total count come first, then one part per star row from 5 down to 1
		// with its title, percentage and bar progress.
		StringBuilder sb = new StringBuilder(text(header, R.id.average_score) + " | " + text(header, R.id.comment_total_count));
		for (int id : new int[] { R.id.resource_comment_5_star, R.id.resource_comment_4_star, R.id.resource_comment_3_star,
				R.id.resource_comment_2_star, R.id.resource_comment_1_star }) {
			View row = header.findViewById(id);
			sb.append(" | ").append(text(row, R.id.title)).append(' ').append(text(row, R.id.percentage))
					.append(" bar ").append(((ProgressBar) row.findViewById(R.id.progress)).getProgress());
		}
		return sb.toString();
	}

	/** "name | rating | date | version | text" for each row of the list, or the empty view's text. */
	public static List<String> rows(Activity activity) {
		List<String> rows = new ArrayList<String>();
		ListView list = list(activity);
		// This walks the whole adapter, headers and footers included. Only views with a username
		// field are comment rows; the rest are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so every position is read,
			// not just the rows on screen.
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.username) != null) {
				rows.add(text(row, R.id.username) + " | " + ((RatingBar) row.findViewById(R.id.ratingbar)).getRating() + " | "
						+ text(row, R.id.date) + " | " + text(row, R.id.version) + " | " + text(row, R.id.expandable_text));
			}
		}
		// A visible empty view adds its message as the only row, so an empty filter still prints
		// something.
		View empty = TabsJob.shown(activity).getView().findViewById(R.id.resource_comment_empty_view);
		if (empty.getVisibility() == View.VISIBLE) {
			rows.add(((TextView) empty).getText().toString());
		}
		return rows;
	}

	/** Closes the screen; answers the figures it hands back to the detail screen. */
	public static String returned(Activity activity) {
		// The result is read only after finish, so whatever the screen sets while closing is
		// included.
		activity.finish();
		Intent result = shadowOf(activity).getResultIntent();
		ResourceCommentStat stat = (ResourceCommentStat) result.getSerializableExtra("REQUEST_COMMENT_STAT");
		return "result " + shadowOf(activity).getResultCode() + ", score " + stat.mAverageRating + ", " + stat.mRatingTotalCount
				+ " ratings, " + stat.mCommentTotalCount + " comments, shares " + Arrays.toString(stat.mPercentageOfRatingPoint);
	}

	/** Taps the action bar's comment item; answers the toast it gave. */
	public static String tapComment(Activity activity) throws Exception {
		ShadowToast.reset();
		// The action bar item is looked up by its content description, searching from the decor
		// view so views outside the content area are covered too.
		View item = find(activity.getWindow().getDecorView(), activity.getString(R.string.resource_comment_edit_comment));
		item.performClick();
		MarketHost.settle(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static View find(View view, CharSequence description) {
		// A depth-first search: the first clickable view whose description matches is returned,
		// and null comes back when none does.
		if (view.isClickable() && description.equals(view.getContentDescription())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), description);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String text(View parent, int id) {
		// The id must name a TextView under parent, or this throws.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}

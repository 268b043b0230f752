/*
 * Opens the resource detail screen and reports what it shows. It opens either online, through
 * ACTION_VIEW on a detail address, or locally, through a one-item working data set on
 * AppInnerContext. Both paths first publish a resource context and controller. start builds the
 * activity and waits until it closes, shows its content, or shows the loading panel with no
 * spinner. act taps one operation button, confirms the delete dialog, waits for the bar to settle
 * and prints the outcome; print, buttons, resource and legal read the screen's state, the last two
 * by reflection.
 */
package com.miui.voicerecognizer.xunfei.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.voicerecognizer.xunfei.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.activity.ResourceDetailActivity;
import miui.resourcebrowser.controller.ResourceController;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.util.ResourceHelper;
import miui.resourcebrowser.view.ResourceDetailRecommendView;
import miui.resourcebrowser.view.ResourceScreenView;
import miui.resourcebrowser.widget.AsyncAdapter;
import miui.resourcebrowser.widget.DataGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.MarketServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * ./run detail ID --market DIR [--download | --apply | --buy | --delete | --share]... and ./run detail
 * --local FILE [--delete]: opens ResourceDetailActivity on the market's resource ID by ACTION_VIEW on its
 * market detail address, or on the local FILE as a list of one; taps the buttons asked for, in
 * turn; prints what the screen shows and each outcome; writes target/detail.png.
 */
public class DetailJob {
	public static void run(String[] args) throws Exception {
		String id = null, market = null, local = null;
		List<String> actions = new ArrayList<String>();
		// Arguments come in any order. --market and --local take the next word, any other word
		// starting with -- is an action, and a bare word is the ID; a later ID replaces an earlier
		// one.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--market")) market = args[++i];
			else if (args[i].equals("--local")) local = args[++i];
			else if (args[i].startsWith("--")) actions.add(args[i]);
			else id = args[i];
		}
		// The server is started only for a market folder, and finally stops only a server that was
		// started.
		MarketServer server = market != null ? MarketHost.serve(new File(market)) : null;
		try {
			// --local wins when both it and an ID are given.
			Activity activity = local != null ? openLocal(new File(local), MarketHost.voiceContext()) : openOnline(id);
			print(activity);
			// Actions run in the order given on the same screen, each seeing the state the
			// previous one left.
			for (String action : actions) {
				act(activity, action);
			}
			MarketHost.screenshot(activity, "detail");
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	/** Publishes the resource context and controller, as the screen that opens the detail does. */
	public static ResourceContext publish(ResourceContext resContext, Activity caller) {
		// The context is filled from an empty intent and a bare Activity before the controller is
		// built on it, so the controller sees the filled context.
		ResourceHelper.buildResourceContext(resContext, new Intent(), caller);
		AppInnerContext.getInstance().setResourceContext(resContext);
		AppInnerContext.getInstance().setResourceController(new ResourceController(resContext));
		return resContext;
	}

	public static Activity openOnline(String id) throws Exception {
		publish(MarketHost.voiceContext(), Robolectric.buildActivity(Activity.class).get());
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.example/detail/" + id));
		// setClass makes the intent explicit, so the address needs no intent filter to reach the
		// detail activity; the ID rides in its last path segment.
		intent.setClass(RuntimeEnvironment.getApplication(), ResourceDetailActivity.class);
		return start(intent);
	}

	/** The local resource the data manager finds for FILE, opened as a local list of one. */
	public static Activity openLocal(File file, ResourceContext resContext) throws Exception {
		List<String> folders = new ArrayList<String>();
		// The file's parent folder, with a trailing slash, becomes the only source folder, so the
		// data manager lists just that folder's resources.
		folders.add(file.getAbsoluteFile().getParent() + "/");
		resContext.setSourceFolders(folders);
		publish(resContext, Robolectric.buildActivity(Activity.class).get());
		DataGroup<Resource> group = new DataGroup<Resource>();
		for (Resource r : AppInnerContext.getInstance().getResourceController().getResourceDataManager().getLocalResources()) {
			// Only a resource whose content path resolves to the same absolute path is kept. If
			// none matches, the group is empty.
			if (new File(r.getContentPath()).getAbsolutePath().equals(file.getAbsolutePath())) {
				group.add(r);
			}
		}
		List<DataGroup<Resource>> dataSet = new ArrayList<DataGroup<Resource>>();
		dataSet.add(group);
		AppInnerContext.getInstance().setWorkingDataSet(dataSet);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceDetailActivity.class);
		intent.putExtra("REQUEST_SOURCE_TYPE", 1);
		// Group 0 and index 0 point at the single group just set as the working data set.
		intent.putExtra("REQUEST_RES_GROUP", 0);
		intent.putExtra("REQUEST_RES_INDEX", 0);
		return start(intent);
	}

	static Activity start(Intent intent) throws Exception {
		MarketHost.mountStorage();
		ActivityController<ResourceDetailActivity> controller = Robolectric.buildActivity(ResourceDetailActivity.class, intent).setup();
		Activity activity = controller.get();
		// A screen already finishing after setup gets no focus change.
		if (!activity.isFinishing()) {
			controller.windowFocusChanged(true);
		}
		// Stops when the screen has closed, its content root shows, or the loading panel shows
		// with its spinner gone, meaning the load ended without content.
		MarketHost.settle(() -> activity.isFinishing() || visible(activity, R.id.childroot)
				|| (visible(activity, R.id.loading_detail) && !visible(activity, R.id.loading_progress)));
		return activity;
	}

	/** Taps the button of the action and prints the outcome. */
	public static void act(Activity activity, String action) throws Exception {
		// Any action other than apply, delete or share, --buy included, taps the download button.
		int button = action.equals("--apply") ? R.id.applyBtn : action.equals("--delete") ? R.id.delete
				: action.equals("--share") ? R.id.shareBtn : R.id.downloadBtn;
		View view = activity.findViewById(button);
		// A missing, hidden or disabled button is reported and skipped, and later actions still
		// run.
		if (view == null || !view.isShown() || !view.isEnabled()) {
			System.out.println(action + ": no such button shown");
			return;
		}
		System.out.println(action + ": tap \"" + (view instanceof TextView ? ((TextView) view).getText()
				: activity.getResources().getResourceEntryName(button)) + "\"");
		view.performClick();
		if (action.equals("--delete")) {
			// Delete asks first: the latest dialog is taken as that confirmation and its positive
			// button is pressed.
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			System.out.println("  dialog: " + shadowOf(dialog).getMessage());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// Waits until the screen closes, or the bar shows with download enabled and no progress
		// bar, so a download or delete runs to its end before anything is printed.
		MarketHost.settle(() -> activity.isFinishing() || (visible(activity, R.id.controlBtns)
				&& activity.findViewById(R.id.downloadBtn).isEnabled() && !visible(activity, R.id.loadingProgressBar)));
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (action.equals("--download")) {
			Resource r = resource(activity);
			// A null download path prints as "null (none)".
			System.out.println("  file: " + r.getDownloadPath() + (r.getDownloadPath() != null && new File(r.getDownloadPath()).exists()
					? " (" + new File(r.getDownloadPath()).length() + " bytes)" : " (none)"));
		}
		if (action.equals("--share")) {
			// Share starts a chooser that wraps the send intent in EXTRA_INTENT, so the chooser is
			// the next started activity and the send intent is read from it.
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("  chooser: " + chooser.getCharSequenceExtra(Intent.EXTRA_TITLE) + " over " + send.getAction());
			System.out.println("  subject: " + send.getStringExtra(Intent.EXTRA_SUBJECT));
			System.out.println("  text: " + send.getStringExtra(Intent.EXTRA_TEXT));
			Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
			System.out.println("  stream: " + (stream != null ? stream : "none"));
		}
		if (action.equals("--apply")) {
			System.out.println("  rights check: " + (legal(activity) ? "passed" : "not passed"));
		}
		// A closed screen, for example after a delete, has no bar to print, so the content file's
		// presence is reported instead.
		if (activity.isFinishing()) {
			System.out.println("  screen closed");
			Resource r = resource(activity);
			System.out.println("  file " + r.getContentPath() + (new File(r.getContentPath()).exists() ? " still there" : " removed"));
			return;
		}
		System.out.println("  bar: " + buttons(activity));
	}

	public static void print(Activity activity) {
		if (activity.isFinishing()) {
			System.out.println("screen closed");
			return;
		}
		if (visible(activity, R.id.loading_detail)) {
			System.out.println("loading panel: " + ((TextView) activity.findViewById(R.id.loading_text)).getText());
			return;
		}
		// text adds the bracketed value only when that view is visible, so the line holds the
		// action bar title plus whichever fields exist in this layout.
		System.out.println("title: " + activity.getActionBar().getTitle() + text(activity, R.id.resourceTitle));
		System.out.println("size and designer: " + text(activity, R.id.resourceSizeAuthor) + text(activity, R.id.author)
				+ text(activity, R.id.versionSize));
		System.out.println("description: " + MarketHost.texts(activity.findViewById(R.id.resource_description)));
		View log = activity.findViewById(R.id.resource_update_log);
		if (log != null && log.getVisibility() == View.VISIBLE) {
			System.out.println("update log: " + MarketHost.texts(log));
		}
		System.out.println("bar: " + buttons(activity));
		for (int id : new int[] { R.id.resource_designer_others, R.id.resource_user_likes }) {
			View view = activity.findViewById(id);
			if (view != null && view.getVisibility() == View.VISIBLE) {
				System.out.println("recommended: " + ((TextView) view.findViewById(R.id.title)).getText() + " " + titles((ResourceDetailRecommendView) view));
			}
		}
		ResourceScreenView previews = (ResourceScreenView) activity.findViewById(R.id.screenview);
		int loaded = 0;
		// The one-element array loops over the single resource. A preview counts as loaded only if
		// its local file exists.
		for (Resource r : new Resource[] { resource(activity) }) {
			if (r.getPreviews() != null) {
				for (miui.resourcebrowser.model.PathEntry p : r.getPreviews()) {
					loaded += new File(p.getLocalPath()).exists() ? 1 : 0;
				}
			}
		}
		System.out.println("previews: " + previews.getScreenCount() + " screens, " + loaded + " images loaded");
	}

	static boolean visible(Activity activity, int id) {
		View view = activity.findViewById(id);
		// isShown needs the view and all its ancestors to be visible, unlike a plain getVisibility
		// check.
		return view != null && view.isShown();
	}

	static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		// The brackets make a visible but empty text print as [], while a hidden or missing view
		// prints nothing.
		return view instanceof TextView && view.getVisibility() == View.VISIBLE ? "[" + ((TextView) view).getText() + "]" : "";
	}

	/** The operation bar's buttons as shown. */
	public static String buttons(Activity activity) {
		StringBuilder sb = new StringBuilder();
		// Buttons print in this fixed order, each as its text or, for a view with no text, its
		// resource entry name.
		for (int id : new int[] { R.id.downloadBtn, R.id.applyBtn, R.id.shareBtn, R.id.commentBtn, R.id.delete }) {
			View view = activity.findViewById(id);
			if (view != null && view.getVisibility() == View.VISIBLE) {
				sb.append('[').append(view instanceof TextView ? ((TextView) view).getText()
						: activity.getResources().getResourceEntryName(id)).append(view.isEnabled() ? "" : " (disabled)").append("] ");
			}
		}
		if (visible(activity, R.id.loadingProgressBar)) {
			// The loading message follows the buttons only while the progress bar is shown.
			sb.append("loading: ").append(((TextView) activity.findViewById(R.id.loadingMsg)).getText());
		}
		return sb.toString().trim();
	}

	@SuppressWarnings("unchecked")
	static List<String> titles(ResourceDetailRecommendView view) {
		List<String> titles = new ArrayList<String>();
		ListView list = (ListView) view.findViewById(android.R.id.list);
		if (list.getAdapter() != null) {
			// The adapter is cast to AsyncAdapter, and titles are gathered from every group of its
			// data set in order.
			for (DataGroup<Resource> group : ((AsyncAdapter<Resource>) list.getAdapter()).getDataSet()) {
				for (Resource r : group) {
					titles.add(r.getTitle());
				}
			}
		}
		return titles;
	}

	/** The resource the screen shows. */
	public static Resource resource(Activity activity) {
		// This reads the private mResource of the fragment tagged DetailFragment.
		return (Resource) field(activity.getFragmentManager().findFragmentByTag("DetailFragment"), "mResource");
	}

	/** Whether the operation bar's handler found the rights in force. */
	public static boolean legal(Activity activity) {
		// Two reflective steps: the fragment's mOperationHandler, then that handler's mIsLegal.
		return (Boolean) field(field(activity.getFragmentManager().findFragmentByTag("DetailFragment"), "mOperationHandler"), "mIsLegal");
	}

	static Object field(Object target, String name) {
		// Walks up from the runtime class so a field declared in a superclass is found; the first
		// class declaring the name wins. A name found in none of them raises
		// IllegalArgumentException.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				// Wrapped unchecked so callers need not declare it.
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}

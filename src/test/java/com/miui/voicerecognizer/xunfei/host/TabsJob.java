/*
 * Shows the resource tab screen against a local market. run restores the saved device state,
 * serves the market folder, starts the tab screen, then either walks its tabs or performs a
 * search, printing each shown list through print. print waits with MarketHost.settle for the
 * visible fragment's list to load. It then reads rows from its adapter, page items from its header
 * and footer views, and the no-result view. The server is stopped even when a step throws.
 */
package com.miui.voicerecognizer.xunfei.host;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import com.miui.voicerecognizer.xunfei.R;

import java.io.File;
import java.util.List;

import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.activity.OnlineResourceListFragment;
import miui.resourcebrowser.activity.ResourceTabActivity;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.util.ResourceHelper;
import miui.resourcebrowser.widget.AsyncAdapter;
import miui.resourcebrowser.widget.DataGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.MarketServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * ./run tabs --market DIR [--tab N] [--search WORD]: serves the market folder, starts
 * ResourceTabActivity with a resource context like the voice screen's (on the device state the
 * voices job keeps, see RunState), selects the tab (or types the search), prints each tab's rows
 * and page items, and writes target/tabs.png.
 */
public class TabsJob {
	public static void run(String[] args) throws Exception {
		String market = null, search = null;
		int tab = -1;
		// Arguments come in name-value pairs, and unknown names are skipped. "--tab 1" prints only
		// the second tab; without it, every tab is selected and printed in order.
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--market")) market = args[i + 1];
			else if (args[i].equals("--tab")) tab = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--search")) search = args[i + 1];
		}
		// the voices the voice screen's runs placed are the "my" tab's local folder
		RunState.restore();
		// serve runs after restore, so the app has already started on the restored folders when
		// the host preferences are written.
		MarketServer server = MarketHost.serve(new File(market));
		try {
			Activity activity = start(MarketHost.tabIntent(MarketHost.voiceContext()));
			if (search != null) {
				// The search opens a new tab screen, which replaces activity for printing and for
				// the screenshot.
				activity = search(activity, search);
				print(activity);
			} else {
				ActionBar bar = activity.getActionBar();
				for (int i = 0; i < bar.getTabCount(); i++) {
					if (tab < 0 || tab == i) {
						bar.selectTab(bar.getTabAt(i));
						print(activity);
					}
				}
			}
			MarketHost.screenshot(activity, "tabs");
		} finally {
			server.stop();
		}
	}

	public static Activity start(Intent intent) throws Exception {
		MarketHost.mountStorage();
		// setup takes the activity through create, start and resume until it is visible. The focus
		// change then follows, as when the window is shown.
		ActivityController<ResourceTabActivity> controller = Robolectric.buildActivity(ResourceTabActivity.class, intent).setup();
		controller.windowFocusChanged(true);
		return controller.get();
	}

	/** Taps the action bar's search icon, types WORD and starts the tab screen it asks for. */
	public static Activity search(Activity activity, String word) throws Exception {
		activity.getActionBar().getCustomView().performClick();
		// The first EditText found depth first in the window is taken as the search field.
		EditText input = find(activity.getWindow().getDecorView(), EditText.class);
		input.setText(word);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Robolectric records the started intent instead of launching it, so start launches the
		// result screen here.
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("search \"" + word + "\" -> " + next.getComponent().getShortClassName());
		return start(next);
	}

	/** Waits for the shown tab's list, then prints its rows, page items and the no-result text. */
	public static void print(Activity activity) throws Exception {
		ActionBar bar = activity.getActionBar();
		System.out.println("tab " + bar.getSelectedNavigationIndex() + ": " + (bar.getSelectedTab() != null ? bar.getSelectedTab().getText() : activity.getTitle()));
		// Runs pending main-thread work, such as the fragment change after selectTab, before the
		// shown fragment is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment fragment = shown(activity);
		// a list's first load gives it a group of rows (maybe none); a failed one the no-result text
		MarketHost.settle(() -> fragment.getView() != null && adapter(fragment) != null && (!adapter(fragment).getDataSet().isEmpty()
				|| fragment.getView().findViewById(R.id.noResult).getVisibility() == View.VISIBLE));
		for (String line : rows(fragment)) {
			System.out.println("  " + line);
		}
		for (String line : pageItems(fragment)) {
			System.out.println("  page item: " + line);
		}
		TextView noResult = (TextView) fragment.getView().findViewById(R.id.noResult);
		if (noResult != null && noResult.getVisibility() == View.VISIBLE) {
			System.out.println("  " + noResult.getText());
		}
	}

	public static Fragment shown(Activity activity) {
		// The first fragment that is not hidden counts as the shown one. The result is null if all
		// are hidden.
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				return f;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static AsyncAdapter<Resource> adapter(Fragment fragment) {
		ListAdapter a = ((ListView) fragment.getView().findViewById(android.R.id.list)).getAdapter();
		// A list with headers or footers wraps its adapter in a HeaderViewListAdapter. The inner
		// AsyncAdapter is returned either way.
		return (AsyncAdapter<Resource>) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	/** "title | price | downloaded" for each resource shown, as an online row shows them; a local row shows the title. */
	public static List<String> rows(Fragment fragment) {
		List<String> rows = new java.util.ArrayList<String>();
		if (adapter(fragment) == null) {
			return rows;
		}
		// Price and the downloaded mark are added only for the online fragment. An online row
		// prints the title, the formatted price and, if the resource is local, "downloaded",
		// joined by " | ".
		boolean online = fragment instanceof OnlineResourceListFragment;
		for (DataGroup<Resource> group : adapter(fragment).getDataSet()) {
			for (Resource r : group) {
				rows.add(r.getTitle() + (online ? " | " + ResourceHelper.formatPrice(fragment.getActivity(), r.getProductPrice()) : "")
						+ (online && AppInnerContext.getInstance().getResourceController().getResourceDataManager().isLocalResource(r) ? " | downloaded" : ""));
			}
		}
		return rows;
	}

	/** The texts of the views above and below the list that page items made. */
	public static List<String> pageItems(Fragment fragment) {
		List<String> items = new java.util.ArrayList<String>();
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter h = (HeaderViewListAdapter) a;
			// Headers occupy the first positions of the wrapping adapter.
			for (int i = 0; i < h.getHeadersCount(); i++) {
				describe(list.getAdapter().getView(i, null, list), items);
			}
			for (int i = 0; i < h.getFootersCount(); i++) {
				// Footers occupy the last positions: with 12 items in all and 1 footer, the footer
				// is at position 11.
				describe(h.getView(h.getCount() - h.getFootersCount() + i, null, list), items);
			}
		}
		return items;
	}

	private static void describe(View container, List<String> items) {
		// A container that is invisible, or is not a group, adds nothing.
		if (container.getVisibility() != View.VISIBLE || !(container instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) container;
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			String text = MarketHost.texts(v);
			// One item per child, such as "LinearLayout of 2 [Top] [New]" for a group of two
			// holding those texts.
			items.add(v.getClass().getSimpleName() + (v instanceof ViewGroup ? " of " + ((ViewGroup) v).getChildCount() : "")
					+ (text.isEmpty() ? "" : " " + text));
		}
	}

	public static <T extends View> T find(View view, Class<T> type) {
		// Returns the view itself if it matches; otherwise returns the first match in a
		// depth-first walk of its children, or null.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

/*
 * Robolectric tests of the tab activity against a local market server. Each test serves a folder
 * as the market, launches the activity from the tab intent built for a resource context, waits for
 * list rows to appear, and checks them. The tests cover paging through the market, the local
 * "mine" tab together with search, and an empty market. The server lives in mStatic field mServer:
 * it is set by start and stopped after every test, so every test must go through start.
 */
package miui.resourcebrowser.activity;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import com.miui.voicerecognizer.xunfei.R;
import com.miui.voicerecognizer.xunfei.host.MarketHost;
import com.miui.voicerecognizer.xunfei.host.TabsJob;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import miui.resourcebrowser.ResourceContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Its own sandbox (graphics mode): the host-proxy lists and the data managers are kept in static
 * state, which the other tests set up their own way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceTabActivityTest {
	/**
	 * Set by start in every test; stopServer stops it without a null check.
	 */
	private MarketServer mServer;

	@After
	public void stopServer() {
		mServer.stop();
	}

	/**
	 * Starts the server on the folder before the intent is built and launched, so the server is
	 * already up when the activity starts.
	 */
	private Activity start(File market, ResourceContext resContext) throws Exception {
		mServer = MarketHost.serve(market);
		return TabsJob.start(MarketHost.tabIntent(resContext));
	}

	/**
	 * The first settle call has a condition that is already true, so it returns after one pass;
	 * only then is the shown fragment read. The second call waits until that fragment has at least
	 * count rows. With count 4 and three rows a page, it returns only after the second page has
	 * added the fourth row. The list may hold more than count rows; the caller's assertEquals
	 * catches any extra.
	 */
	private static List<String> rowsOf(Activity activity, int count) throws Exception {
		MarketHost.settle(() -> true);
		Fragment shown = TabsJob.shown(activity);
		MarketHost.settle(() -> TabsJob.rows(shown).size() >= count);
		return TabsJob.rows(shown);
	}

	@Test
	public void selectedTabPagesThroughTheMarketUnderItsPageItems() throws Exception {
		Activity activity = start(new File("src/test/resources/market"), MarketHost.voiceContext());
		// three rows a page: the second page loads once when the last row shows, and is the last
		assertEquals(Arrays.asList("Morning Voice | Free", "Evening Voice | Free", "Robot Voice | 2.00", "Child Voice | Free"),
				rowsOf(activity, 4));
		// The page items of the shown fragment are checked through their string form only.
		assertTrue(TabsJob.pageItems(TabsJob.shown(activity)).toString().contains("[Editor's picks]"));
	}

	@Test
	public void myTabListsTheLocalFolderAndSearchTheMarketsAnswer() throws Exception {
		// a resource code of its own: its data manager is not the voice screen's
		ResourceContext resContext = MarketHost.voiceContext();
		resContext.setResourceCode("mine");
		// A temporary folder with one one-byte file. The tab lists it by name without its
		// extension, so "xiaofeng.mp3" becomes the row "xiaofeng".
		File folder = Files.createTempDirectory("mine").toFile();
		Files.write(new File(folder, "xiaofeng.mp3").toPath(), new byte[] { 1 });
		resContext.setSourceFolders(Arrays.asList(folder.getPath()));
		Activity activity = start(new File("src/test/resources/market"), resContext);
		// Index 2 is the third tab of the action bar.
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(2));
		assertEquals(Arrays.asList("xiaofeng"), rowsOf(activity, 1));

		// The search opens its own activity titled with the query. Its only row is the paid voice
		// that the market's first page also lists.
		Activity found = TabsJob.search(activity, "robot");
		assertEquals("robot", found.getActionBar().getTitle());
		assertEquals(Arrays.asList("Robot Voice | 2.00"), rowsOf(found, 1));
	}

	@Test
	public void emptyMarketShowsTheNoResultText() throws Exception {
		// An empty temporary folder served as the market.
		File empty = Files.createTempDirectory("market").toFile();
		Activity activity = start(empty, MarketHost.voiceContext());
		MarketHost.settle(() -> TabsJob.shown(activity).getView().findViewById(R.id.noResult).getVisibility() == View.VISIBLE);
		// Repeated after settle, so the test fails if settle gave up while the view was still
		// hidden.
		assertEquals(View.VISIBLE, TabsJob.shown(activity).getView().findViewById(R.id.noResult).getVisibility());
	}
}

/*
 * Tests the resource detail screen against a MarketServer serving src/test/resources/market,
 * started before and stopped after each test. The online tests open a detail by id through
 * DetailJob and read the title, size/author line, preview count and button row. They then drive
 * download, apply, buy, share and delete through DetailJob.act and check the resulting files and
 * toasts. Two tests bypass the server: one builds the screen with no launch intent. The other
 * drives ResourcePreviewAssistant directly to see how a header set after binding changes the
 * current preview index.
 */
package miui.resourcebrowser.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.voicerecognizer.xunfei.R;
import com.miui.voicerecognizer.xunfei.host.DetailJob;
import com.miui.voicerecognizer.xunfei.host.MarketHost;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.model.PathEntry;
import miui.resourcebrowser.util.ResourcePreviewAssistant;
import miui.resourcebrowser.view.ResourceScreenView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In the tab screen's sandbox: see ResourceTabActivityTest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceDetailActivityTest {
	private MarketServer mServer;

	@Before
	public void serveMarket() throws Exception {
		// A relative path, so the tests must run from the module's root directory.
		mServer = MarketHost.serve(new File("src/test/resources/market"));
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void freeResourceIsShownDownloadedAndAppliedAfterTheRightsCheck() throws Exception {
		Activity activity = DetailJob.openOnline("11111111-1111-4111-8111-111111111111");
		assertEquals("Morning Voice", text(activity, R.id.resourceTitle));
		assertEquals("5B  |  Studio A", text(activity, R.id.resourceSizeAuthor));
		assertEquals(2, ((ResourceScreenView) activity.findViewById(R.id.screenview)).getScreenCount());
		// A free resource not yet downloaded offers Download and share; after the download the
		// first button becomes Apply.
		assertEquals("[Download] [shareBtn]", DetailJob.buttons(activity));

		DetailJob.act(activity, "--download");
		assertTrue(new File(DetailJob.resource(activity).getDownloadPath()).exists());
		assertEquals("[Apply] [shareBtn]", DetailJob.buttons(activity));
		DetailJob.act(activity, "--apply");
		// After applying, DetailJob.legal must report true.
		assertTrue(DetailJob.legal(activity));
	}

	@Test
	public void shareSendsTheTitleTheLinkAndTheFirstPreview() throws Exception {
		Activity activity = DetailJob.openOnline("11111111-1111-4111-8111-111111111111");
		activity.findViewById(R.id.shareBtn).performClick();
		// The share button starts a chooser that wraps the actual ACTION_SEND intent, so the send
		// intent is read from EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Morning Voice", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Morning Voice: http://themes.example/detail/11111111-1111-4111-8111-111111111111",
				send.getStringExtra(Intent.EXTRA_TEXT));
		// Only the end of the stream URI is fixed: the first preview's file name.
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/shot1a.png"));
	}

	@Test
	public void pricedResourceStaysUnboughtAndAnUnknownOneFailsToLoad() throws Exception {
		Activity activity = DetailJob.openOnline("33333333-3333-4333-8333-333333333333");
		// The buy fails at sign-in, so the button still shows the price and the resource stays
		// unbought.
		DetailJob.act(activity, "--buy");
		assertEquals("[Buy 2.00] [shareBtn]", DetailJob.buttons(activity));
		assertFalse(DetailJob.resource(activity).isProductBought());
		assertEquals("Could not sign in", ShadowToast.getTextOfLatestToast());

		// An id the market server does not know.
		activity = DetailJob.openOnline("99999999-9999-4999-8999-999999999999");
		assertEquals("Could not load the details", text(activity, R.id.loading_text));
		// a detail link whose path holds no id
		activity = DetailJob.openOnline("voice");
		assertEquals("Could not load the details", text(activity, R.id.loading_text));
	}

	@Test
	public void anUnknownLaunchClosesTheScreenWithoutADetail() {
		// Storage is mounted but the launch carries no extras, so the activity finishes without
		// adding the DetailFragment.
		MarketHost.mountStorage();
		Activity activity = Robolectric.buildActivity(ResourceDetailActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		assertNull(activity.getFragmentManager().findFragmentByTag("DetailFragment"));
	}

	@Test
	public void aPreviewHeaderSetLaterKeepsTheImageShownOrTakesThePlaceOfTheFirst() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Three entries with null paths, so index 2 is a valid preview.
		List<PathEntry> entries = Arrays.asList(new PathEntry(null, null), new PathEntry(null, null), new PathEntry(null, null));
		// With index 0, a header set later gives −1 as the current index; with index 2, the index
		// stays 2.
		for (int shown : new int[] { 0, 2 }) {
			ResourcePreviewAssistant previews = new ResourcePreviewAssistant(activity, false, new FrameLayout(activity),
					new ResourceScreenView(activity), new ImageView(activity));
			previews.setUserPreviewIndexTag(shown);
			previews.bindScreenImageView(entries);
			previews.setPreviewHeaderView(new TextView(activity));
			assertEquals(shown == 0 ? -1 : shown, previews.getCurrentScreenIndexTag());
		}
	}

	@Test
	public void deletingALocalResourceRemovesItAndClosesTheScreen() throws Exception {
		// A one-byte file in a fresh temporary directory, so its deletion can be checked on disk.
		File voice = new File(Files.createTempDirectory("local").toFile(), "xiaofeng.mp3");
		Files.write(voice.toPath(), new byte[] { 1 });
		ResourceContext resContext = MarketHost.voiceContext();
		// With code "local" on the voice context, the screen offers Apply and Delete for the file.
		resContext.setResourceCode("local");
		Activity activity = DetailJob.openLocal(voice, resContext);
		assertEquals("[Apply] [Delete]", DetailJob.buttons(activity));
		DetailJob.act(activity, "--delete");
		// Deleting both closes the screen and removes the file from disk.
		assertTrue(activity.isFinishing());
		assertFalse(voice.exists());
	}
}

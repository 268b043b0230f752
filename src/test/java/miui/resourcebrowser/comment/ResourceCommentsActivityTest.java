/*
 * Robolectric tests of the comments screen against a local market server. Two tests read the
 * comments under src/test/resources/comments or a copy of part of it. They check the rating
 * header, the all, bad and good filters, the comment action without an account, and the figures
 * returned to the caller. A third test posts a comment through the edit screen and then reads it
 * back. The FilledListView test needs no server, which is why stopServer checks mServer for null.
 */
package miui.resourcebrowser.comment;

import android.app.Activity;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miui.voicerecognizer.xunfei.host.CommentEditJob;
import com.miui.voicerecognizer.xunfei.host.CommentsJob;
import com.miui.voicerecognizer.xunfei.host.MarketHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import miui.resourcebrowser.view.FilledListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The comments of src/test/resources/comments: 7 on Morning Voice (3 a page), none on Quiet Voice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceCommentsActivityTest {
	/**
	 * Each id is used both as the resource handed to CommentsJob.resource and as a file name under
	 * details/, as the copy in the last test shows.
	 */
	private static final String MORNING = "aaaaaaaa-aaaa-4aaa-8aaa-aaaaaaaaaaaa", QUIET = "bbbbbbbb-bbbb-4bbb-8bbb-bbbbbbbbbbbb";
	private MarketServer mServer;

	@After
	public void stopServer() {
		// aFilledListMeasuresWithoutAdapterAndLeavesItsHeaderAlone starts no server, so mServer
		// stays null there.
		if (mServer != null) {
			mServer.stop();
		}
	}

	/** The rows without their dates, which depend on the time zone. */
	private static List<String> rows(Activity activity, String filter) throws Exception {
		CommentsJob.show(activity, filter);
		// The first " | digits/digits |" group of each row is replaced by " |", which drops the
		// date and one of its bars. For example, "a | 1/2 | b" becomes "a | b". Only the first
		// such group is removed.
		return CommentsJob.rows(activity).stream().map(r -> r.replaceFirst(" \\| \\d+/\\d+ \\|", " |")).collect(Collectors.toList());
	}

	@Test
	public void headerFiltersPagesAndTheCommentActionWithoutAccount() throws Exception {
		mServer = MarketHost.serve(new File("src/test/resources/comments"));
		Activity activity = CommentsJob.start(CommentsJob.resource(MORNING));
		// The counts are 2, 2, 1, 1, 1 for 5 down to 1 stars, which is 7 ratings. The average is
		// (10+8+3+2+1)/7 = 24/7 ≈ 3.43, shown as 3.4. The percentages are cut down, not rounded:
		// 2/7 is 28.57%, shown as 28. Each bar is relative to the largest count, so 2 gives 100
		// and 1 gives 50.
		assertEquals("3.4 | 7 ratings | 5 stars 28% bar 100 | 4 stars 28% bar 100 | 3 stars 14% bar 50 | 2 stars 14% bar 50 | 1 star 14% bar 50",
				CommentsJob.header(activity));
		// three pages of three: the third loads once the list is scrolled to its end
		assertEquals(7, rows(activity, "all").size());
		// The 7 rows split into 2 bad (ratings 2.0 and 1.0), 4 good (ratings 4.0 and 5.0), and the
		// 3-star comment, which is in neither filter.
		assertEquals(Arrays.asList("Bo | 2.0 | 1.0 | Too quiet for me.", "Di | 1.0 | 1.0 | Cuts off long words."), rows(activity, "bad"));
		assertEquals(Arrays.asList("Ann | 5.0 | Current version | Clear and warm.", "User 10002 | 4.0 | 1.0 | Good, a little slow.",
				"Cy | 5.0 | Current version | My favourite voice.", "Flo | 4.0 | Current version | Nice in the morning."), rows(activity, "good"));
		// No account exists in the test environment, so the action ends in the sign-in failure
		// text.
		assertEquals("Could not sign in", CommentsJob.tapComment(activity));
		// the figures go back to the detail screen
		assertTrue(CommentsJob.returned(activity).startsWith("result -1, score 3.4285715, 7 ratings, 7 comments"));

		// A resource with no comments shows the empty-list text as its single row.
		assertEquals(Arrays.asList("No comments yet"), rows(CommentsJob.start(CommentsJob.resource(QUIET)), "all"));
	}

	@Test
	public void aFilledListMeasuresWithoutAdapterAndLeavesItsHeaderAlone() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Measured once before any header or adapter is set, so this first measure must cope with
		// no adapter.
		FilledListView list = new FilledListView(activity);
		list.setFillMode(2);
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		TextView header = new TextView(activity);
		header.setText("Header");
		list.addHeaderView(header);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a")));
		// The second measure runs with a header view and a one-item adapter. The check below is
		// that the header's text is still what was set.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		assertEquals("Header", header.getText().toString());
	}

	@Test
	public void aPostedCommentIsInTheListServedAfterwards() throws Exception {
		// A temporary market that holds only the detail file of QUIET, so the comment list starts
		// empty and holds only what the post adds.
		File market = Files.createTempDirectory("market").toFile();
		new File(market, "details").mkdirs();
		Files.copy(new File("src/test/resources/comments/details/" + QUIET).toPath(), new File(market, "details/" + QUIET).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		mServer = MarketHost.serve(market);
		// The edit screen is finishing once the post of rating 4 has gone through.
		assertTrue(CommentEditJob.post(CommentsJob.resource(QUIET), 4, "Soft and clear.").isFinishing());
		Activity activity = CommentsJob.start(CommentsJob.resource(QUIET));
		assertEquals(Arrays.asList("User 0 | 4.0 | Current version | Soft and clear."), rows(activity, "all"));
		// With a single 4-star rating, the average is 4.0, the 4-star line is 100% with bar 100,
		// and the 5-star line is 0% with bar 0.
		assertTrue(CommentsJob.header(activity).startsWith("4.0 | 1 ratings | 5 stars 0% bar 0 | 4 stars 100% bar 100"));
	}
}

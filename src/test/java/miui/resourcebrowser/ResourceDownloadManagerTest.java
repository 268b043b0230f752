/*
 * Checks one ResourceDownloadManager download end to end. A JDK HttpServer on a free loopback port
 * serves five bytes at the resource's online path, and the manager downloads them to a path in a
 * temporary folder. The listener records path, online id, success and whether it ran on the main
 * looper. The wait loop alternates short sleeps with main-looper idles until the listener fires.
 * The test then checks the file content, that the resource is no longer downloading and that
 * ResourceDownloadService was started.
 */
package miui.resourcebrowser;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import miui.resourcebrowser.controller.local.ResourceDownloadService;
import miui.resourcebrowser.model.Resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A download from the resource's own online path, on a worker, told on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void downloadsOnlinePathToDownloadPath() throws Exception {
		// Port 0 lets the system choose a free port, read back through getAddress below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/tts/jiajia/Resource.mp3", exchange -> {
			// Content length 5 matches the five bytes of "voice" written next.
			exchange.sendResponseHeaders(200, 5);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("voice".getBytes());
			}
		});
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("pref_host", 0).edit().putLong("pref_last_get_host", System.currentTimeMillis()).commit();
		Resource r = new Resource();
		r.setOnlineId("1");
		r.setOnlinePath("http://127.0.0.1:" + server.getAddress().getPort() + "/tts/jiajia/Resource.mp3");
		// The tts/jiajia folders do not exist yet, so the download has to create them for the file
		// to appear.
		r.setDownloadPath(tmp.getRoot() + "/tts/jiajia/Resource.mp3");
		List<String> told = new ArrayList<String>();
		ResourceDownloadManager manager = AppInnerContext.getInstance().getResourceDownloadManager();
		manager.addResourceDownloadListener(new ResourceDownloadManager.ResourceDownloadListener() {
			public void handleDownloadComplete(String path, String onlineId, String name, boolean ok) {
				// Putting the looper check into the string lets one equality assertion cover both
				// the arguments and the thread.
				told.add(path + " " + onlineId + " " + ok + " " + (Looper.myLooper() == Looper.getMainLooper()));
			}

			public void handleDownloadStatusChange(String path, String onlineId, String name) {
			}
		});
		manager.downloadResource(r, new ResourceContext(), null);
		// Up to 500 rounds of a 10 ms sleep then an idle, about 5 seconds; the idle is what runs a
		// completion posted to the main thread.
		for (int i = 0; i < 500 && told.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.stop(0);
		assertEquals(List.of(r.getDownloadPath() + " 1 true true"), told);
		assertEquals("voice", new String(Files.readAllBytes(new File(r.getDownloadPath()).toPath())));
		// Once completion has been reported, the resource is no longer tracked as downloading.
		assertFalse(manager.isDownloading(r));
		// getNextStartedService returns the first recorded service start, which must be the
		// download service.
		assertEquals(ResourceDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}

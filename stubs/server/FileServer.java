package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

/**
 * Stands for the voice-file server (TtsResources.mIflytekTTSRoot): serves the files of one folder
 * over HTTP on 127.0.0.1. GET /a/b gives the file root/a/b, or 404 when it is not there.
 */
public class FileServer implements HttpHandler {
	private final File mRoot;
	private final HttpServer mServer;

	public FileServer(File root) throws IOException {
		this(root, 0);
	}

	/** Serves on the given port (0: any free one). */
	public FileServer(File root, int port) throws IOException {
		mRoot = root;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	/** The address the folder is served at, ending with "/". */
	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		File file = new File(mRoot, getPath(exchange));
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, file.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(file.toPath(), out);
			}
		}
		exchange.close();
	}

	/** The path of the file a request asks for, under the folder. */
	protected String getPath(HttpExchange exchange) throws IOException {
		return URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
	}
}

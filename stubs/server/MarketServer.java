package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the resource market server (OnlineProtocolConstants.URL_PREFIX, "/thm/") for a run,
 * served from a folder. The run reaches it through the host-proxy lists the app keeps in its
 * preferences. Files in the folder mirror the market's paths:
 * <ul>
 * <li>details/ID: one resource object (the detail reply); the resource store the lists draw on.</li>
 * <li>subject/key/NAME: a JSON array of resource ids; served page by page ("page" parameter, PAGE_SIZE
 * each) as {"isEnding": bool, "resources": [...]}. search (keywords in the name or description),
 * samedesign (designer) and alsolike (other resources, count) are drawn from details/.</li>
 * <li>comment/ID: a JSON array of comments; comment/listall|listgood|listbad/ID serves them with
 * the figures computed from all of them (good: 4-5 points, bad: 1-2), page by page; comment/add/ID
 * appends one.</li>
 * <li>a resource is bought only when it is free (productBought, and native/checkbought): nothing
 * is ever paid here; native/createOrder: an order at the resource's price.</li>
 * <li>anything else (page items, pictures, downloads) is served as the file itself; image size
 * segments (jpeg/w..q../, png/w../) and the file-proxy prefix /mfc are dropped.</li>
 * </ul>
 */
public class MarketServer extends FileServer {
	public static final int PAGE_SIZE = 3;

	private final File mRoot;

	public MarketServer(File root, int port) throws IOException {
		super(root, port);
		mRoot = root;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
			System.out.println("market: " + exchange.getRequestMethod() + " " + getPath(exchange) + " " + params);
			Object reply = answer(getPath(exchange), params, exchange.getRequestHeaders().getFirst("Cookie"));
			if (reply == null) {
				super.handle(exchange);
				return;
			}
			byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (JSONException e) {
			exchange.sendResponseHeaders(500, -1);
		}
		exchange.close();
	}

	/** The market's path: without the file proxy's /mfc, the market's /thm/ and the image size segments. */
	@Override
	protected String getPath(HttpExchange exchange) throws IOException {
		String path = super.getPath(exchange).replaceFirst("^/mfc/", "/").replaceFirst("^/thm/", "");
		return path.replaceAll("(^|/)(jpeg/w\\d+q\\d+|png/w\\d+)/", "$1");
	}

	private Object answer(String path, Map<String, String> params, String cookie) throws IOException, JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (path.startsWith("subject/")) {
			File file = new File(mRoot, path);
			if (!file.isFile()) {
				return null;
			}
			JSONArray ids = new JSONArray(read(file));
			for (int i = 0; i < ids.length(); i++) {
				JSONObject res = resource(ids.getString(i));
				if (res != null) {
					found.add(res);
				}
			}
		} else if (path.equals("search") || path.equals("samedesign") || path.equals("alsolike")) {
			String word = params.containsKey("keywords") ? params.get("keywords").toLowerCase() : null;
			for (JSONObject res : resources()) {
				String text = (res.optString("name") + " " + res.optString("description")).toLowerCase();
				if (word != null ? text.contains(word)
						: path.equals("samedesign") ? res.optString("designer").equals(params.get("designer"))
						: !res.optString("moduleId").equals(params.get("moduleId"))) {
					found.add(res);
				}
			}
			if (params.containsKey("count")) {
				found = found.subList(0, Math.min(found.size(), Integer.parseInt(params.get("count"))));
			}
		} else if (path.startsWith("details/") && path.indexOf('/', "details/".length()) < 0) {
			return resource(path.substring("details/".length()));
		} else if (path.startsWith("comment/add/")) {
			return addComment(path.substring("comment/add/".length()), params, cookie);
		} else if (path.startsWith("comment/list")) {
			return comments(path, params);
		} else if (path.equals("native/checkbought")) {
			JSONObject reply = new JSONObject();
			for (String id : params.get("productIds").split(",")) {
				reply.put(id, false);
			}
			for (JSONObject res : resources()) {
				if (reply.has(res.optString("productId"))) {
					reply.put(res.optString("productId"), res.getBoolean("productBought"));
				}
			}
			return reply;
		} else if (path.equals("native/createOrder")) {
			for (JSONObject res : resources()) {
				if (params.get("productId").equals(res.optString("productId", res.optString("assemblyId")))) {
					JSONObject data = new JSONObject().put("orderFee", res.optInt("productPrice", 0))
							.put("productId", params.get("productId")).put("orderId", Long.toString(System.nanoTime()));
					return new JSONObject().put("errcode", 200).put("data", data);
				}
			}
			return new JSONObject().put("errcode", 404);
		} else {
			return null;
		}
		return page(found, params, "resources");
	}

	private JSONObject page(List<JSONObject> all, Map<String, String> params, String key) throws JSONException {
		int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 0;
		int from = Math.min(all.size(), page * PAGE_SIZE);
		int to = Math.min(all.size(), from + PAGE_SIZE);
		return new JSONObject().put("isEnding", to >= all.size()).put(key, new JSONArray(all.subList(from, to)));
	}

	private JSONObject comments(String path, Map<String, String> params) throws IOException, JSONException {
		String kind = path.substring("comment/list".length(), path.lastIndexOf('/'));
		JSONArray all = commentFile(path.substring(path.lastIndexOf('/') + 1));
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		int[] counts = new int[5];
		double sum = 0;
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			double point = c.getDouble("pointValue");
			int star = Math.max(1, Math.min(5, (int) Math.round(point)));
			counts[star - 1]++;
			sum += point;
			if (kind.equals("all") || (kind.equals("good") && star >= 4) || (kind.equals("bad") && star <= 2)) {
				chosen.add(c);
			}
		}
		JSONObject reply = page(chosen, params, "comments");
		reply.remove("isEnding");
		reply.put("pointCount", all.length()).put("commentCount", all.length());
		for (int star = 1; star <= 5; star++) {
			reply.put("rank_count" + star, all.length() == 0 ? 0 : (double) counts[star - 1] / all.length());
		}
		return reply.put("score", all.length() == 0 ? 0 : sum / all.length());
	}

	private synchronized JSONObject addComment(String id, Map<String, String> params, String cookie)
			throws IOException, JSONException {
		JSONArray all = commentFile(id);
		JSONObject res = resource(id);
		String user = cookie != null && cookie.matches(".*userId=[^;]+.*") ? cookie.replaceFirst(".*userId=([^;]+).*", "$1") : "0";
		JSONObject c = new JSONObject().put("commentId", Integer.toString(all.length() + 1))
				.put("productId", res != null ? res.optString("productId") : id).put("userId", user)
				.put("nickname", "").put("pointValue", Double.parseDouble(params.get("pointValue")))
				.put("commentValue", params.get("commentValue")).put("versionName", params.containsKey("versionName") ? params.get("versionName") : "")
				.put("updateTime", System.currentTimeMillis());
		all.put(c);
		File file = new File(mRoot, "comment/" + id);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), all.toString(1).getBytes(StandardCharsets.UTF_8));
		JSONObject reply = new JSONObject().put("apiCode", 0).put("apiData", c);
		System.out.println("market: reply " + reply);
		return reply;
	}

	private JSONArray commentFile(String id) throws IOException, JSONException {
		File file = new File(mRoot, "comment/" + id);
		return file.isFile() ? new JSONArray(read(file)) : new JSONArray();
	}

	/** A resource as served: bought only when free. */
	private JSONObject resource(String id) throws IOException, JSONException {
		File file = new File(mRoot, "details/" + id);
		return file.isFile() ? owned(new JSONObject(read(file))) : null;
	}

	private JSONObject owned(JSONObject res) throws JSONException {
		return res.put("productBought", bought(res.optInt("productPrice", 0)));
	}

	private boolean bought(int price) {
		return price <= 0;
	}

	private List<JSONObject> resources() throws IOException, JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		File[] files = new File(mRoot, "details").listFiles();
		if (files != null) {
			java.util.Arrays.sort(files);
			for (File f : files) {
				if (f.isFile()) {
					all.add(owned(new JSONObject(read(f))));
				}
			}
		}
		return all;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}

/*
 * Stand-in for the plugin bucket server, which is not to be had here: it serves a local folder as
 * the bucket over HTTP on this machine. GET /bucket lists the files in the folder's sub-folders,
 * as "object_list" entries with "parent_dir", "object" and "size"; GET /bucket/dir/file gives a
 * file. The loader reaches it through the JDK's http.proxyHost and http.proxyPort settings.
 */
package bcs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BucketServer {

	private final HttpServer mServer;

	public BucketServer(final File folder, final String bucket) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/" + bucket, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath().substring(bucket.length() + 1);
				File file = new File(folder, path);
				byte[] body = new byte[0];
				int code = 200;
				try {
					if (path.length() == 0) {
						body = list(folder).getBytes("UTF-8");
					} else if (file.isFile()) {
						body = Files.readAllBytes(file.toPath());
					} else {
						code = 404;
					}
				} catch (JSONException e) {
					code = 500;
				}
				exchange.sendResponseHeaders(code, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private static String list(File folder) throws JSONException {
		JSONArray objects = new JSONArray();
		for (File dir : folder.listFiles()) {
			if (dir.isDirectory()) {
				for (File file : dir.listFiles()) {
					JSONObject object = new JSONObject();
					object.put("parent_dir", "/" + dir.getName());
					object.put("object", "/" + dir.getName() + "/" + file.getName());
					object.put("size", String.valueOf(file.length()));
					objects.put(object);
				}
			}
		}
		return new JSONObject().put("object_list", objects).toString();
	}
}

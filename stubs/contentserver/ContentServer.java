package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's content server (HelperUrl.RES_URL), which can't be had: a static file
 * server over a data folder. It is reached as an HTTP proxy (http.proxyHost/http.proxyPort), so
 * request URIs are absolute; the path prefix of RES_URL is stripped and the rest names a file in
 * the data folder, sent whole with its Content-Length, or 404 when there is no such file.
 */
public class ContentServer {
	private HttpServer mServer;

	private ContentServer(HttpServer server) {
		mServer = server;
	}

	public static ContentServer start(final File dataDir, final String pathPrefix) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = find(dataDir, pathPrefix, exchange.getRequestURI().getPath());
				if (file == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					byte[] body = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();
		return new ContentServer(server);
	}

	/** The file the path names inside the data folder, or null. */
	private static File find(File dataDir, String pathPrefix, String path) throws IOException {
		if (path == null || !path.startsWith(pathPrefix + "/")) {
			return null;
		}
		File base = dataDir.getCanonicalFile();
		File file = new File(base, path.substring(pathPrefix.length() + 1)).getCanonicalFile();
		if (!file.getPath().startsWith(base.getPath() + File.separator) || !file.isFile()) {
			return null;
		}
		return file;
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}
}

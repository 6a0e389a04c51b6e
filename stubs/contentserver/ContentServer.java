package contentserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's content server (HelperUrl.RES_URL), which can't be had: a static file
 * server over a data folder, over HTTPS. It is reached as an HTTPS proxy
 * (https.proxyHost/https.proxyPort): it takes the proxy's CONNECT, then speaks TLS as the server
 * of RES_URL's host, with a certificate made for that name (keytool) that
 * {@link #getSocketFactory()} trusts. The path prefix of RES_URL is stripped and the rest names a
 * file in the data folder, sent whole with its Content-Length, or 404 when there is no such file.
 */
public class ContentServer {
	private static final char[] PASSWORD = "content".toCharArray();
	private static SSLContext sContext;

	private ServerSocket mServer;

	private ContentServer(ServerSocket server) {
		mServer = server;
	}

	public static ContentServer start(final File dataDir, URL url) throws Exception {
		final SSLSocketFactory tls = context(url.getHost()).getSocketFactory();
		final String pathPrefix = url.getPath();
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					final Socket socket = server.accept();
					new Thread(() -> serve(socket, tls, dataDir, pathPrefix)).start();
				} catch (IOException e) {
					return;
				}
			}
		}, "ContentServer");
		accept.setDaemon(true);
		accept.start();
		return new ContentServer(server);
	}

	/** One tunnel: the CONNECT, then one request over TLS. */
	private static void serve(Socket socket, SSLSocketFactory tls, File dataDir, String pathPrefix) {
		try {
			readHead(socket.getInputStream());
			socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
			Socket secure = tls.createSocket(socket, null, true);
			try {
				String request = readHead(secure.getInputStream());
				File file = find(dataDir, pathPrefix, request.split(" ")[1]);
				byte[] body = file == null ? new byte[0] : Files.readAllBytes(file.toPath());
				OutputStream out = secure.getOutputStream();
				out.write(((file == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Length: "
						+ body.length + "\r\nConnection: close\r\n\r\n").getBytes());
				out.write(body);
				out.flush();
			} finally {
				secure.close();
			}
		} catch (IOException | RuntimeException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** The request line and headers, up to the blank line. */
	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			head.write(c);
			if (head.toString().endsWith("\r\n\r\n")) {
				break;
			}
		}
		return head.toString();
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

	/** A key and certificate for the host name, made once by the JDK's keytool. */
	private static synchronized SSLContext context(String host) throws Exception {
		if (sContext == null) {
			File store = File.createTempFile("content", ".p12");
			store.delete();
			store.deleteOnExit();
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-alias", "content", "-keyalg", "EC", "-dname", "CN=" + host, "-ext",
					"SAN=dns:" + host, "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
					"-storepass", new String(PASSWORD)).redirectErrorStream(true).start();
			keytool.getInputStream().readAllBytes();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
			InputStream in = new FileInputStream(store);
			try {
				keys.load(in, PASSWORD);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(keys, PASSWORD);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
			tmf.init(keys);
			sContext = SSLContext.getInstance("TLS", "SunJSSE");
			sContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		}
		return sContext;
	}

	/** Sockets for the app's side, which trust this server's certificate. */
	public static SSLSocketFactory getSocketFactory() {
		return sContext.getSocketFactory();
	}

	public int getPort() {
		return mServer.getLocalPort();
	}
}

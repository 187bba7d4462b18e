/*
 * Starts Jetty once for the whole class and deploys the webapp under "/app", then checks over HTTP
 * what it sends for the tiny_mce files found under "/app/html.editor". The tests cover content
 * types, gzip, inline images, If-Modified-Since and refused paths. Each expected body is read from
 * the classpath copy under "/html/resources/tiny_mce". The static client, server and base URL are
 * set in start before any test runs and are shared by every test.
 */
package html;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import palio.config.PalioConfig;

/** The webapp as its web.xml joins it, in an embedded Jetty, over real HTTP. */
class EditorServletTest {

	private static final HttpClient client = HttpClient.newHttpClient();

	private static Server server;

	private static String base;

	@BeforeAll
	static void start() throws Exception {
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/app");
		// Makes the classes in target/classes visible to the webapp, since the source webapp
		// directory holds no compiled classes.
		webapp.setExtraClasspath("target/classes");
		server.setHandler(webapp);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app/html.editor";
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * The headers come as alternating names and values, as in get(path, "Accept-Encoding",
	 * "gzip"). The guard keeps an empty array away from the builder, which rejects an empty or
	 * odd-length array.
	 */
	private static HttpResponse<byte[]> get(String path, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
		if (headers.length > 0) {
			request.headers(headers);
		}
		return client.send(request.build(), BodyHandlers.ofByteArray());
	}

	private static byte[] file(String path) throws Exception {
		// A missing resource gives null here, so the read fails with a NullPointerException rather
		// than returning an empty array.
		try (InputStream in = EditorServletTest.class.getResourceAsStream("/html/resources/tiny_mce" + path)) {
			return in.readAllBytes();
		}
	}

	/** The file's lines, each ended by "\n", as the servlet sends text. */
	private static String text(String path) throws Exception {
		// lines() splits on "\n", "\r" or "\r\n". For example, "a\r\nb" becomes "a\nb\n", and a
		// file without a final newline gains one.
		return new String(file(path), StandardCharsets.UTF_8).lines().map(line -> line + "\n").reduce("", String::concat);
	}

	private static String body(HttpResponse<byte[]> response) {
		return new String(response.body(), StandardCharsets.UTF_8);
	}

	@Test
	void servesTextFilesWithTheirTypeTwice() throws Exception {
		// A second round checks that a repeated request for the same file gets the same status,
		// headers and body.
		for (int i = 0; i < 2; i++) {
			HttpResponse<byte[]> response = get("/tiny_mce.js");
			assertEquals(200, response.statusCode());
			assertEquals("text/javascript; charset=" + PalioConfig.getCharset(), response.headers().firstValue("Content-Type").get());
			assertTrue(response.headers().firstValue("Last-Modified").isPresent());
			assertEquals(text("/tiny_mce.js"), body(response));
		}
		assertTrue(get("/themes/advanced/skins/default/ui.css").headers().firstValue("Content-Type").get().startsWith("text/css"));
		assertTrue(get("/themes/advanced/about.htm").headers().firstValue("Content-Type").get().startsWith("text/html"));
	}

	@Test
	void gzipsTextWhenAccepted() throws Exception {
		HttpResponse<byte[]> response = get("/tiny_mce.js", "Accept-Encoding", "gzip, deflate");
		assertEquals(200, response.statusCode());
		assertEquals("gzip", response.headers().firstValue("Content-Encoding").get());
		// The body is decompressed first and compared with the same line-normalised text a plain
		// request gets.
		byte[] plain = new GZIPInputStream(new ByteArrayInputStream(response.body())).readAllBytes();
		assertEquals(text("/tiny_mce.js"), new String(plain, StandardCharsets.UTF_8));
	}

	@Test
	void servesImagesInline() throws Exception {
		String[][] images = { { "/themes/advanced/img/colorpicker.jpg", "image/jpg", "colorpicker.jpg" },
				{ "/themes/advanced/img/icons.gif", "image/gif", "icons.gif" },
				{ "/themes/advanced/skins/o2k7/img/button_bg.png", "image/png", "button_bg.png" } };
		for (String[] image : images) {
			HttpResponse<byte[]> response = get(image[0]);
			assertEquals(200, response.statusCode());
			assertTrue(response.headers().firstValue("Content-Type").get().startsWith(image[1]));
			assertEquals("inline; filename=" + image[2], response.headers().firstValue("Content-disposition").get());
			assertArrayEquals(file(image[0]), response.body());
		}
	}

	@Test
	void answersNotModifiedOnlyForTheFilesTime() throws Exception {
		// The server's own Last-Modified value, sent back, must give 304 with no body. The 1970
		// date is older than the file, so that request must be answered in full.
		String lastModified = get("/tiny_mce.js").headers().firstValue("Last-Modified").get();
		HttpResponse<byte[]> response = get("/tiny_mce.js", "If-Modified-Since", lastModified);
		assertEquals(304, response.statusCode());
		assertEquals(0, response.body().length);
		assertEquals(200, get("/tiny_mce.js", "If-Modified-Since", "Thu, 01 Jan 1970 00:00:00 GMT").statusCode());
	}

	@Test
	void refusesNoPathParentSegmentsAndMissingFiles() throws Exception {
		// "" asks for the servlet path with nothing after it. "%5C" is an encoded backslash, so
		// the next two paths try "..\" segments, and "/missing.js" does not exist. Each must get
		// 404.
		for (String path : new String[] { "", "/..%5Ctiny_mce.js", "/themes/..%5C..%5Ctiny_mce.js", "/missing.js" }) {
			assertEquals(404, get(path).statusCode(), path);
		}
		// Jetty 9.4 refuses a NUL in the URI itself, before the servlet sees it.
		assertEquals(400, get("/tiny%00_mce.js").statusCode());
	}
}

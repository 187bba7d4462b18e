/*
 * Serves the rich-text editor's static files from the classpath, using the request's path info as
 * the file name. service first rejects unsafe paths and answers 304 when If-Modified-Since equals
 * the file's timestamp. Otherwise it takes the file from a static cache, loading and wrapping it
 * on a miss, and lets the resource write itself. Images are kept as EditorBinaryResource byte
 * arrays and every other type as EditorTextResource text decoded from UTF-8.
 */
package html;

import html.resources.EditorBinaryResource;
import html.resources.EditorResource;
import html.resources.EditorTextResource;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import palio.Logger;
import palio.config.PalioConfig;

public class editor extends HttpServlet {

	/**
	 * Entries are added only inside synchronized (cache) and never removed, so each file is read
	 * from the classpath at most once; the map is concurrent because lookups run outside the lock.
	 */
	private static final Map<String, EditorResource> cache = new ConcurrentHashMap<String, EditorResource>();

	/**
	 * This is a relative name, so getResource resolves it against this class's package: path info
	 * "/tiny_mce.js" becomes html/resources/tiny_mce/tiny_mce.js on the classpath.
	 */
	private static final String TINYMCE_RESOURCES_DIR = "resources/tiny_mce";

	protected final void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Logger.getLogger("editor").debug("request URI: " + request.getRequestURI());
		Logger.debug("request URL: " + request.getRequestURL());
		String resourceName = request.getPathInfo();
		try {
			request.setCharacterEncoding(PalioConfig.getCharset());
			// A null path, one not starting with "/", or one that climbs out with ".." gets a 404
			// before any classpath lookup.
			if (!isValidResourceName(resourceName)) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			// getDateHeader gives -1 without the header and the time is 0 for a file missing from
			// the classpath, so 304 is sent only on an exact match.
			long reqtime = request.getDateHeader("If-Modified-Since");
			URL resourceFile = editor.class.getResource(TINYMCE_RESOURCES_DIR + resourceName);
			long filetime = resourceFile == null ? 0 : getLastModified(resourceFile);
			if (filetime != reqtime) {
				response.setCharacterEncoding(PalioConfig.getCharset());
				// Last-Modified is sent from the same filetime that a later If-Modified-Since is
				// compared against.
				response.setDateHeader("Last-Modified", filetime);
				Logger.getLogger("editor").debug("resourceName: " + resourceName);
				EditorResource resource = cache.get(resourceName);
				if (resource == null) {
					synchronized (cache) {
						// The map is checked again under the lock so that two threads missing the
						// same path together read the file only once; the second finds the first
						// one's entry.
						resource = cache.get(resourceName);
						if (resource == null) {
							URL tinymceFile = editor.class.getResource(TINYMCE_RESOURCES_DIR + resourceName);
							if (tinymceFile == null) {
								// A file absent from the classpath is never cached, so each later
								// request for it looks again; returning here also releases the
								// lock.
								response.sendError(HttpServletResponse.SC_NOT_FOUND);
								return;
							}
							URLConnection tinymceFileConn = tinymceFile.openConnection();
							// The type is chosen from the name after the last "/": for example,
							// "/themes/advanced/img/icons.gif" gives "icons.gif" and then
							// "image/gif". Only names with no known extension fall back to the
							// connection's guess.
							String contentType = getContentType(resourceName.substring(resourceName.lastIndexOf('/') + 1));
							if (contentType == null) {
								contentType = tinymceFileConn.getContentType();
							}
							// Image types are kept as raw bytes; all other types are decoded to
							// text and get the configured charset appended, for example "text/css;
							// charset=" followed by the charset name.
							if (contentType.startsWith("image/")) {
								resource = new EditorBinaryResource(resourceName, contentType, getBytes(tinymceFileConn.getInputStream()));
							} else {
								resource = new EditorTextResource(resourceName, contentType + "; charset=" + PalioConfig.getCharset(), getStringBuilder(tinymceFileConn.getInputStream()));
							}
							cache.put(resourceName, resource);
							Logger.getLogger("editor").debug("cache put: " + resourceName);
						} else {
							Logger.getLogger("editor").debug("cache get: " + resourceName);
						}
					}
				} else {
					Logger.getLogger("editor").debug("cache get: " + resourceName);
				}
				// This runs outside the lock, so only loading is serialized and cached files are
				// written concurrently.
				resource.write(request, response);
			} else {
				response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			}
		} catch (IOException e) {
			Logger.getLogger("editor").error(resourceName, e);
			throw e;
		}
	}

	/**
	 * The name is split on both "/" and "\", so a ".." segment is caught with either separator:
	 * "/a/../b" and "/a\..\b" fail, while "/a..b/c" passes because no segment equals "..".
	 */
	private static boolean isValidResourceName(String name) {
		if (name == null || !name.startsWith("/") || name.indexOf('\0') != -1) {
			return false;
		}
		for (String segment : name.split("[/\\\\]")) {
			if (segment.equals("..")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Extensions are matched as substrings rather than suffixes and tested in this order, so the
	 * first listed one found anywhere in the name wins; null means the extension is unknown.
	 */
	private static String getContentType(String fileName) {
		if (fileName.indexOf(".js") != -1) {
			return "text/javascript";
		} else if (fileName.indexOf(".gif") != -1) {
			return "image/gif";
		} else if (fileName.indexOf(".css") != -1) {
			return "text/css";
		} else if (fileName.indexOf(".png") != -1) {
			return "image/png";
		} else if (fileName.indexOf(".jpg") != -1) {
			return "image/jpg";
		} else if (fileName.indexOf(".jpeg") != -1) {
			return "image/jpg";
		} else if (fileName.indexOf(".htm") != -1) {
			return "text/html";
		} else if (fileName.indexOf(".html") != -1) {
			return "text/html";
		} else if (fileName.indexOf(".txt") != -1) {
			return "text/plain";
		} else {
			return null;
		}
	}

	/**
	 * Decodes as UTF-8, the editor files' encoding, and rejoins lines with "\n", so CRLF becomes LF
	 * and a final newline is always added.
	 */
	private static StringBuilder getStringBuilder(InputStream in) throws IOException {
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			return sb;
		} finally {
			close(reader);
		}
	}

	/**
	 * A jar entry keeps its own time; a file's connection opens a stream, which is closed here.
	 */
	private static long getLastModified(URL url) throws IOException {
		URLConnection conn = url.openConnection();
		if (conn instanceof JarURLConnection) {
			return ((JarURLConnection) conn).getJarEntry().getTime();
		}
		long time = conn.getLastModified();
		close(conn.getInputStream());
		return time;
	}

	/**
	 * The stream is copied in 2048-byte chunks until read returns -1, so the result holds the
	 * whole file whatever its size.
	 */
	private static byte[] getBytes(InputStream in) throws IOException {
		BufferedInputStream bin = null;
		ByteArrayOutputStream bout = null;
		try {
			bin = new BufferedInputStream(in);
			bout = new ByteArrayOutputStream();
			byte[] buf = new byte[2048];
			int read;
			while ((read = bin.read(buf)) != -1) {
				bout.write(buf, 0, read);
			}
			bout.flush();
			return bout.toByteArray();
		} finally {
			close(bin);
			close(bout);
		}
	}

	/**
	 * Close failures are swallowed, so cleanup in a finally block never replaces the method's
	 * result or its original exception.
	 */
	private static void close(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// ignore
		}
	}
}

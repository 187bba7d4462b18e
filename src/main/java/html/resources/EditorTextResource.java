/*
 * Holds a decoded text file and writes it gzip-compressed or plain, depending on the request's
 * Accept-Encoding header. The content type, including its charset, is set first on both paths, so
 * both encode with the same charset.
 */
package html.resources;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import palio.Logger;

public class EditorTextResource extends EditorResource {

	private StringBuilder content;

	public EditorTextResource(String resourceName, String contentType, StringBuilder content) {
		super(resourceName, contentType);
		this.content = content;
	}

	@Override
	public void write(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String ae = request.getHeader("Accept-Encoding");
		boolean gzip = false;
		if (ae != null) {
			// The test is a case-insensitive substring check, so "GZIP, deflate" or "x-gzip" both
			// choose compression.
			if (ae.toLowerCase().indexOf("gzip") > -1) {
				gzip = true;
			}
		}
		response.setContentType(contentType);
		if (gzip) {
			Logger.getLogger("editor").debug("write text resource (compression:gzip)");
			GZIPOutputStream out = null;
			// The header is set before anything is written, since headers cannot change once the
			// body starts going out.
			response.setHeader("Content-Encoding", "gzip");
			try {
				out = new GZIPOutputStream(response.getOutputStream());
				// Encoded with the charset that the content type names, as the writer below does.
				out.write(content.toString().getBytes(response.getCharacterEncoding()));
				out.flush();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			Logger.getLogger("editor").debug("write text resource (compression:none)");
			PrintWriter out = null;
			try {
				out = response.getWriter();
				// The plain path relies on the writer encoding with the charset taken from the
				// content type set above.
				out.write(content.toString());
				out.flush();
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}

	}

}

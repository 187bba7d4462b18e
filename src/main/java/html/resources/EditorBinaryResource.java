/*
 * Holds an image file's bytes in memory and writes them whole to the response under the stored
 * content type.
 */
package html.resources;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import palio.Logger;

public class EditorBinaryResource extends EditorResource {

	private byte[] content;

	public EditorBinaryResource(String resourceName, String contentType, byte[] content) {
		super(resourceName, contentType);
		this.content = content;
	}

	@Override
	public void write(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Logger.getLogger("editor").debug("write binary resource");
		response.setContentType(contentType);
		// Only the last path segment is named: "/img/icons.gif" gives "inline;
		// filename=icons.gif", which asks the browser to display the file rather than save it.
		response.setHeader("Content-disposition", "inline; filename=" + resourceName.substring(resourceName.lastIndexOf('/') + 1));
		ServletOutputStream out = null;
		try {
			out = response.getOutputStream();
			out.write(content);
			out.flush();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}

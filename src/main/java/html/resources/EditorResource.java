/*
 * Base of the cached editor files: it keeps the request path and the full Content-Type value fixed
 * at construction and leaves writing the body to each subclass.
 */
package html.resources;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class EditorResource {

	protected String resourceName;

	protected String contentType;

	public EditorResource(String resourceName, String contentType) {
		this.resourceName = resourceName;
		this.contentType = contentType;
	}

	public abstract void write(HttpServletRequest request, HttpServletResponse response) throws IOException;

	public String getResourceName() {
		return resourceName;
	}

	public String getContentType() {
		return contentType;
	}

}

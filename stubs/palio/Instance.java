// Stand-in for the host platform's API (package palio): the page being rendered, current per thread.
package palio;

import java.io.PrintWriter;

public class Instance {

	private static final ThreadLocal<Instance> current = new ThreadLocal<Instance>();

	private final String queryURI;

	private final PrintWriter writer;

	public Instance(String queryURI, PrintWriter writer) {
		this.queryURI = queryURI;
		this.writer = writer;
	}

	public static Instance getCurrent() {
		return current.get();
	}

	public static void setCurrent(Instance instance) {
		current.set(instance);
	}

	public PrintWriter getWriter() {
		return writer;
	}

	public String getQueryURI() {
		return queryURI;
	}
}

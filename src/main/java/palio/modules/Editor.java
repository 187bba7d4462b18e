/*
 * Page module registered as "editor" that prints the script tags which load and configure the
 * editor. init adds a tag loading tiny_mce.js from the editor servlet's URL, then runs the module
 * body inside a printed tinyMCE.init({ ... }) call.
 */
package palio.modules;

import java.io.PrintWriter;

import palio.Instance;
import palio.ModuleManager;
import palio.PalioException;
import palio.compiler.PalioCode;
import palio.compiler.PalioCompiler;
import palio.modules.core.Module;

public class Editor extends Module {

	static {
		ModuleManager.registerModule("editor", Editor.class, 3);
	}

	public String getVersion() {
		return "2.0.0 (3.3.9.2)";
	}

	public Editor(Instance instance) {
		super(instance, null);
	}

	public final void init(PalioCode code) throws PalioException {
		PrintWriter out = Instance.getCurrent().getWriter();
		// replaceFirst takes a regular expression, so the dot matches any character;
		// "/app/html.run/page" becomes "/app/html.editor/page/tiny_mce.js".
		out.println("<script language=\"javascript\" type=\"text/javascript\" src=\"" + Instance.getCurrent().getQueryURI().replaceFirst("html.run", "html.editor") + "/tiny_mce.js\"></script>");
		out.println("<script language=\"javascript\" type=\"text/javascript\">");
		out.println("tinyMCE.init({");
		// The body runs between the printed braces, so any page output it makes lands inside the
		// init options.
		PalioCompiler.execute(code.code);
		out.println("});");
		out.println("</script>");
	}

	/**
	 * Builds the same URL that init prints, for callers that write their own tag.
	 */
	public static String getEditorScriptUrl() {
		return Instance.getCurrent().getQueryURI().replaceFirst("html.run", "html.editor") + "/tiny_mce.js";
	}

}

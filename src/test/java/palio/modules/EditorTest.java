/*
 * Sets up a page that writes into a StringWriter and makes it current, then loads Editor. It
 * builds the module the way the host does, by name and through its Instance constructor. init must
 * write a script tag loading tiny_mce.js under the page's "/app" context, then an inline
 * tinyMCE.init call holding the code block. Line separators are normalised to "\n" before
 * comparing.
 */
package palio.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

import palio.Instance;
import palio.ModuleManager;
import palio.compiler.PalioCode;

/** The module as the host joins it: loaded by name, found under "editor", called while a page renders. */
class EditorTest {

	@Test
	void writesTheEditorScriptIntoThePage() throws Exception {
		// Initialises Editor before ModuleManager is asked for "editor".
		Class.forName("palio.modules.Editor");
		StringWriter page = new StringWriter();
		Instance instance = new Instance("/app/html.run", new PrintWriter(page));
		// The code block is written to the current Instance's writer, so the page must be current
		// before init.
		Instance.setCurrent(instance);
		Editor editor = (Editor) ModuleManager.getModule("editor").getConstructor(Instance.class).newInstance(instance);
		assertEquals("2.0.0 (3.3.9.2)", editor.getVersion());

		editor.init(new PalioCode("mode : \"textareas\""));
		String script = "<script language=\"javascript\" type=\"text/javascript\"";
		assertEquals(script + " src=\"/app/html.editor/tiny_mce.js\"></script>\n" + script + ">\ntinyMCE.init({\nmode : \"textareas\"});\n</script>\n",
				page.toString().replace(System.lineSeparator(), "\n"));
		assertEquals("/app/html.editor/tiny_mce.js", Editor.getEditorScriptUrl());
	}
}

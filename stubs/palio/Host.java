// Stand-in that does the host platform's part for palio.modules.Editor: it loads the module,
// finds it under "editor", renders one page to standard output and calls the module as a page does.
// Arguments: the page's query URI and the code block (the editor's options).
package palio;

import java.io.PrintWriter;

import palio.compiler.PalioCode;
import palio.modules.Editor;

public class Host {

	public static void main(String[] args) throws Exception {
		Class.forName("palio.modules.Editor");
		PrintWriter out = new PrintWriter(System.out, true);
		Instance instance = new Instance(args[0], out);
		Instance.setCurrent(instance);
		Editor editor = (Editor) ModuleManager.getModule("editor").getConstructor(Instance.class).newInstance(instance);
		out.println(editor.getVersion());
		editor.init(new PalioCode(args[1]));
		out.println(Editor.getEditorScriptUrl());
	}
}

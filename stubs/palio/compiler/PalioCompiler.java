// Stand-in for the host platform's API (package palio): the platform's language compiler is not
// rebuilt; a code block is taken as template text and written as it is to the current page.
package palio.compiler;

import palio.Instance;
import palio.PalioException;

public class PalioCompiler {

	public static void execute(String code) throws PalioException {
		Instance.getCurrent().getWriter().print(code);
	}
}

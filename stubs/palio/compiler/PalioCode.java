// Stand-in for the host platform's API (package palio): a page's code block.
package palio.compiler;

public class PalioCode {

	public final String code;

	public PalioCode(String code) {
		this.code = code;
	}
}

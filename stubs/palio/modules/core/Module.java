// Stand-in for the host platform's API (package palio): the base class of modules.
package palio.modules.core;

import palio.Instance;

public abstract class Module {

	protected Module(Instance instance, Object parameters) {
	}
}

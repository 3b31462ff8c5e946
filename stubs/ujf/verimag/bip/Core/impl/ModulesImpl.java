// Stand-in for the implementation classes of ujf.verimag.bip.Core.Modules of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.impl;

import java.util.ArrayList;
import java.util.List;

import ujf.verimag.bip.Core.Interactions.CompoundType;
import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.Core.Modules.OpaqueElement;
import ujf.verimag.bip.Core.Modules.Root;

/**
 * Implementation classes of the Modules package.
 */
public class ModulesImpl {

	public static class ModuleImpl extends BipObject.Named implements Module {
		private final List<Object> contents = containmentList();

		/** the live list of the module's types and root, in declaration order */
		public List<Object> getContents() {
			return contents;
		}

		/** a snapshot of getContents() */
		public List<Object> eContents() {
			return new ArrayList<Object>(contents);
		}
	}

	public static class RootImpl extends BipObject.Named implements Root {
		private CompoundType type;

		public CompoundType getType() {
			return type;
		}

		public void setType(CompoundType type) {
			this.type = type;
		}
	}

	/** toString() shows "(body: <body>, isHeader: false)", the callers read the data type from it */
	public static class OpaqueElementImpl extends BipObject implements OpaqueElement {
		private String body;

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}

		@Override
		public String toString() {
			return super.toString() + " (body: " + body + ", isHeader: false)";
		}
	}
}

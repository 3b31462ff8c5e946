// Stand-in for the object base of the outside BIP2 model library (its EObject), written for this project from its callers.
package ujf.verimag.bip.Core.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ujf.verimag.bip.Core.Behaviors.BipType;
import ujf.verimag.bip.Core.Behaviors.NamedElement;
import ujf.verimag.bip.Core.Modules.Module;

/**
 * Base of every model object: knows the object that contains it.
 * equals/hashCode are not overridden, the callers rely on identity.
 */
public class BipObject {

	private Object container;

	/**
	 * @return the object this one was attached to (as child or list element), null for a fresh object
	 */
	public Object eContainer() {
		return container;
	}

	/**
	 * makes this object the container of child (when it is a model object)
	 * @return child
	 */
	protected <T> T contain(T child) {
		if (child instanceof BipObject) {
			((BipObject) child).container = this;
		}
		return child;
	}

	/**
	 * @return a live list whose added elements get this object as container
	 */
	protected <T> List<T> containmentList() {
		return new ContainmentList<T>();
	}

	@SuppressWarnings("serial")
	private class ContainmentList<T> extends ArrayList<T> {

		@Override
		public boolean add(T e) {
			return super.add(contain(e));
		}

		@Override
		public void add(int index, T e) {
			super.add(index, contain(e));
		}

		@Override
		public T set(int index, T e) {
			return super.set(index, contain(e));
		}

		@Override
		public boolean addAll(Collection<? extends T> c) {
			for (T e : c) {
				contain(e);
			}
			return super.addAll(c);
		}

		@Override
		public boolean addAll(int index, Collection<? extends T> c) {
			for (T e : c) {
				contain(e);
			}
			return super.addAll(index, c);
		}
	}

	/**
	 * Base of the named model objects.
	 */
	public static abstract class Named extends BipObject implements NamedElement {

		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return super.toString() + " (name: " + name + ")";
		}
	}

	/**
	 * Base of the types declared in a module.
	 */
	public static abstract class Type extends Named implements BipType {

		public Module getModule() {
			return eContainer() instanceof Module ? (Module) eContainer() : null;
		}
	}
}

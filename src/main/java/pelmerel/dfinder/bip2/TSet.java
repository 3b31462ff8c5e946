/*
 * Combines a transition relation with its state variables, ports, covered components and connected
 * components. merge conjoins two relations and appends the other set's lists, and both merge and
 * addConnections remove covered components from the connections. The copy constructor copies the
 * lists and sets but shares the relation.
 */
package pelmerel.dfinder.bip2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Model.DComponent;

/**
 * Groups a transition relation with its state variables, ports, the components
 * it covers and the components it is connected to.
 */


public class TSet {

	private Expr trans;

	private List<Expr> statevars;
	private List<Expr> ports;
	private List<DComponent> comp = new ArrayList<DComponent>();
	private HashSet<DComponent> connections = new HashSet<DComponent>();

	/**
	 * The lists are stored as given, so a later merge appends into the caller's lists.
	 */
	public TSet(Expr trans, List<Expr> statevars, List<Expr> ports){
		this.trans = trans;
		this.statevars = statevars;
		this.ports = ports;
	}

	public TSet(TSet orig){
		this.trans = orig.trans;
		this.statevars = new ArrayList<Expr>(orig.statevars);
		this.ports = new ArrayList<Expr>(orig.ports);
		comp.addAll(orig.comp);
		connections.addAll(orig.connections);
	}

	public Expr getTrans() {
		return trans;
	}

	public List<Expr> getStatevars() {
		return statevars;
	}

	public List<Expr> getPorts() {
		return ports;
	}

	public void addComponent(DComponent comp){
		this.comp.add(comp);
	}

	/**
	 * Returns the first component added and throws IndexOutOfBoundsException when none has been
	 * added.
	 */
	public DComponent getComponent(){
		return comp.get(0);
	}


	public void merge(TSet newset){
		this.trans = this.trans.and(newset.trans);
		this.statevars.addAll(newset.statevars);
		this.ports.addAll(newset.ports);
		this.comp.addAll(newset.comp);
		this.connections.addAll(newset.connections);
		// Drops connections that are now covered components; for example, merging A (connected to
		// B) with B leaves A and B with no connection to either.
		this.connections.removeAll(this.comp);
	}

	public void addConnections(Set<DComponent> components){
		this.connections.addAll(components);
		this.connections.removeAll(comp);
	}

	public Set<DComponent> getConnections(){
		return Collections.unmodifiableSet(connections);
	}


	@Override
	public String toString(){
		return "TS for:"+comp +" connected to "+connections;
	}

}

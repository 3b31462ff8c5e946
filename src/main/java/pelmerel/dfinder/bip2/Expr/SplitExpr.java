/*
 * Represents a symbolic transition relation, or a state set, split into partitions, one per
 * component or per group of components. The constructors build, for each TSet, a partition holding
 * the component's transitions. These are conjoined with the transitions of its connected
 * components and with the model's interaction expression, then split into moves where its own
 * ports fire and moves where they do not. A partition stays in transition mode (state null) until
 * getTarget or getStart turns it into state mode. post chains and, getTarget, unprime and synch,
 * and synch conjoins every partition with all partitions' states restricted to its own variables.
 */
package pelmerel.dfinder.bip2.Expr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.github.javabdd.BDD;

import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.Expression;

import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DModel;
import pelmerel.dfinder.bip2.TSet;

public class SplitExpr implements Expr {

	/**
	 * One partition per TSet, or per group of consecutive TSets; binary operations pair partitions
	 * by index, so both operands must share the same layout.
	 */
	List<Partition> partitions;
	
	
	/**
	 * Wraps the given list without copying it; every operation builds its result through this
	 * constructor.
	 */
	public SplitExpr(List<Partition> partitions) {
		this.partitions = partitions;
	}
	
	/**
	 * Groups the per-TSet partitions into at most partitioncount partitions of psize consecutive
	 * entries; with 10 TSets and partitioncount 3, psize is 9/3+1 = 4, giving groups of 4, 4 and
	 * 2.
	 */
	public SplitExpr(List<TSet> tlist, DModel model, int partitioncount) {
		// Asking for as many partitions as there are TSets, or more, keeps one partition per TSet.
		if(partitioncount >= tlist.size()){
			init(tlist, model);
			return;
		}
		// Ceiling of size/partitioncount, so there are never more groups than requested;
		// partitioncount must be positive for this division.
		int psize = (tlist.size()-1)/partitioncount+1;
		init(tlist, model);
		// merge consecutive groups of psize partitions into one
		List<Partition> newpartitions = new ArrayList<Partition>();
		Partition newpart = null;
		for (int index = 0; index < partitions.size(); index++) {
			if(index%psize == 0){
				// The copy constructor gives the group its own sets, because merge adds to and
				// removes from them in place and would otherwise change the per-TSet partition.
				newpart = new Partition(partitions.get(index));
				newpartitions.add(newpart);
			} else {
				// newpart is assigned at index 0, so this branch always has a group to merge into.
				newpart.merge(partitions.get(index));
			}
		}
		partitions = newpartitions;
	}
	
	public SplitExpr(List<TSet> tlist, DModel model) {
		init(tlist, model);
	}

	/**
	 * Builds one partition per TSet in list order; tmap looks up connected components by
	 * DComponent, so every connection must belong to a TSet in tlist.
	 */
	private void init(List<TSet> tlist, DModel model) {
		partitions = new ArrayList<Partition>();
		HashMap<DComponent, TSet> tmap = new HashMap<DComponent, TSet>();
		List<Expr> allports = new ArrayList<Expr>();
		for (TSet st: tlist) {
			tmap.put(st.getComponent(),st);
			allports.addAll(st.getPorts());
		}
		for (TSet st: tlist) {
			Partition p = new Partition();
			List<Expr> unused_ports = new ArrayList<Expr>(allports);
			unused_ports.removeAll(st.getPorts());
			Expr tr = st.getTrans();
			// notcurrent ends up requiring all of this component's ports to be idle, current
			// requires at least one of them to fire, and none also requires the connected
			// components' ports to be idle.
			Expr notcurrent = tr.getTrue();
			Expr current = tr.getFalse();
			Expr none = tr.getTrue();
			for (Expr port_exp: st.getPorts()) {
				current = current.or(port_exp);
				notcurrent.andWith(port_exp.not());
				none.andWith(port_exp.not());
			}
			p.addLocalPorts(st.getPorts());
			p.addLocalStates(st.getStatevars());
			for (DComponent comp: st.getConnections()) {
				// Conjoining each neighbour's transitions makes the partition's relation cover its
				// neighbours' variables as well.
				tr = tr.and(tmap.get(comp).getTrans());
				unused_ports.removeAll(tmap.get(comp).getPorts());
				p.addConnectedPorts(tmap.get(comp).getPorts());
				p.addConnectedStates(tmap.get(comp).getStatevars());
				for (Expr port_exp: tmap.get(comp).getPorts()) {
					none.andWith(port_exp.not());
				}
			}
			Expr interaction = model.getInteractionExpression();
			tr = tr.and(interaction);
			// Local moves are those where one of this component's ports fires; moves where no port
			// of this component or its neighbours fires are also counted as local.
			Expr mine = tr.and(current).or(tr.and(none));
			p.localtrans = mine;
			// Connected moves are those where all of this component's ports are idle, so a move
			// firing none of these ports appears in both parts.
			Expr partners = tr.and(notcurrent);
			p.othertrans = partners;
			partitions.add(p);
		}
	}
	
	@Override
	public Expr and(Expr c) {
		if (c instanceof BDDExpr){
			List<Partition> newpart = new ArrayList<Partition>();
			for (Partition p : partitions) {
				newpart.add(p.and((BDDExpr)c));
			}
			return new SplitExpr(newpart);
		} else if(c instanceof SplitExpr) {
			int counter = partitions.size();
			List<Partition> newpart = new ArrayList<Partition>();
			for (int index = 0; index < counter; index++) {
				newpart.add(partitions.get(index).and(
							((SplitExpr)c).partitions.get(index)));
			}
			return new SplitExpr(newpart);
		} else {
			throw new UnsupportedOperationException("conjunction of SplitExpr and " +
					c.getClass().getSimpleName() + " not supportet, try manual conversion");
		}				
	}

	@Override
	public Expr or(Expr c) {
		if (c instanceof BDDExpr){
			List<Partition> newpart = new ArrayList<Partition>();
			for (Partition p : partitions) {
				newpart.add(p.or((BDDExpr)c));
			}
			return new SplitExpr(newpart);
		} else if(c instanceof SplitExpr) {
			int counter = partitions.size();
			List<Partition> newpart = new ArrayList<Partition>();
			for (int index = 0; index < counter; index++) {
				newpart.add(partitions.get(index).or(
						((SplitExpr)c).partitions.get(index)));
			}
			return new SplitExpr(newpart);
		} else {
			throw new UnsupportedOperationException("disjunction of SplitExpr and " +
					c.getClass().getSimpleName() + " not supportet, try manual conversion");
		}				
	}

	
	@Override
	public String toString(){
		String ret = "";
		for (Partition p : partitions) {
			ret += p + "\n";
		}
		return ret;
	}

	@Override
	public Expr getStart() {
		List<Partition> newpart = new ArrayList<Partition>();
		for (Partition p : partitions) {
			newpart.add(p.getStart());
		}
		return new SplitExpr(newpart);
	}

	@Override
	public Expr getTarget() {
		List<Partition> newpart = new ArrayList<Partition>();
		for (Partition p : partitions) {
			newpart.add(p.getTarget());
		}
		return new SplitExpr(newpart);
	}

	@Override
	public Expr post(Expr sstate) {
		if (sstate instanceof BDDExpr) {
			Expr tmp = and(sstate);
			Expr tmp2 = tmp.getTarget();
			Expr tmp3 = tmp2.unprime();
			Expr tmp4 = ((SplitExpr) tmp3).synch();
			return tmp4;
		} else if(sstate instanceof SplitExpr) {
			Expr tmp = and(sstate);
			Expr tmp2 = tmp.getTarget();
			Expr tmp3 = tmp2.unprime();
			Expr tmp4 = ((SplitExpr) tmp3).synch();
			return tmp4;
		} else {
			throw new UnsupportedOperationException("not implemented yet");
		}
	}

	@Override
	public boolean isFalse() {
		for (Partition p : partitions) {
			if (p.isFalse()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Each partition's state is conjoined with every partition's state, its own included, each
	 * first reduced to that partition's variables by and(BDDExpr). Requires state mode with
	 * BDDExpr states, as produced by getTarget followed by unprime.
	 */
	private Expr synch() {
		List<Expr> states = new ArrayList<Expr>();
		for(Partition p : partitions) {
			states.add(p.state);
		}
		List<Partition> newpart = new ArrayList<Partition>();
		for(Partition p : partitions) {
			Partition buf = p;
			for(Expr s :states){
				buf = buf.and((BDDExpr) s);
			}
			newpart.add(buf);
		}
		return new SplitExpr(newpart);
	}
	
	@Override
	public Expr unprime() {
		List<Partition> newpart = new ArrayList<Partition>();
		for (Partition p : partitions) {
			newpart.add(p.unprime());
		}
		return new SplitExpr(newpart);
	}

	@Override
	public boolean equals(Object other) {
		if(other instanceof SplitExpr) {
			SplitExpr that = (SplitExpr) other;
			if(partitions.size() != that.partitions.size()) {
				return false;
			}
			for (int index = 0; index < partitions.size();index++) {
				if(!partitions.get(index).equals(that.partitions.get(index))) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * A group's share of the split expression. In transition mode state is null and
	 * localtrans/othertrans hold the moves; after getStart or getTarget, state holds the states
	 * and the transition fields are null. The sets record own and connected state variables and
	 * ports.
	 */
	private class Partition {
		private Expr state;
		private Expr localtrans, othertrans;
		private Set<Expr> localstate;
		private Set<Expr> otherstate;
		private Set<Expr> localport;
		private Set<Expr> otherport;
		
		private Partition() {
			localstate = new HashSet<Expr>();
			otherstate = new HashSet<Expr>();
			localport = new HashSet<Expr>();
			otherport = new HashSet<Expr>();
		}

		/**
		 * Unlike copy, this gives the new partition its own sets while still sharing the
		 * expressions.
		 */
		public Partition(Partition orig){
			localtrans = orig.localtrans;
			othertrans = orig.othertrans;
			state = orig.state;
			localstate = new HashSet<Expr>();
			localstate.addAll(orig.localstate);
			otherstate = new HashSet<Expr>();
			otherstate.addAll(orig.otherstate);
			localport = new HashSet<Expr>();
			localport.addAll(orig.localport);
			otherport = new HashSet<Expr>();
			otherport.addAll(orig.otherport);
		}

		/**
		 * Combines another partition into this one in place. In transition mode the merged local
		 * part keeps moves where at least one side acts locally (L1∧L2 ∨ L1∧O2 ∨ O1∧L2), and the
		 * connected part keeps only moves that are connected on both sides (O1∧O2).
		 */
		public void merge(Partition other) {
			if(state == null){
				Expr newlocal = localtrans.and(other.localtrans);
				newlocal = newlocal.or(localtrans.and(other.othertrans));
				newlocal = newlocal.or(othertrans.and(other.localtrans));
				localtrans = newlocal;
				Expr newother = othertrans.and(other.othertrans);
				othertrans = newother;
			} else {
				state = state.and(other.state);
			}
			localstate.addAll(other.localstate);
			otherstate.addAll(other.otherstate);
			// Variables now owned by the merged group leave the connected set, so no variable is
			// in both sets.
			otherstate.removeAll(localstate);
			localport.addAll(other.localport);
			otherport.addAll(other.otherport);
			otherport.removeAll(localport);
		}

		public Partition and(BDDExpr exp) {
			// The argument is passed through reduceTo with the disjunction of this partition's own
			// and connected state variables before being combined.
			exp = (BDDExpr) exp.reduceTo(usedState());
			Partition buf = copy();
			if (state != null) {
				buf.state = state.and(exp);
			} else  {
				buf.localtrans = (BDDExpr)localtrans.and(exp);				
				buf.othertrans = othertrans.and(exp);				
			}
			return buf;
		}

		/**
		 * The result is in transition mode if either side is, with the state conjoined into both
		 * transition parts; it is in state mode only when both sides are.
		 */
		public Partition and(Partition other) {
			Partition buf = copy();
			if(this.state == null){
				if(other.state == null){
					buf.localtrans = localtrans.and(other.localtrans);
					buf.othertrans = othertrans.and(other.othertrans);
				} else {
					buf.localtrans = localtrans.and(other.state);
					buf.othertrans = othertrans.and(other.state);
				}
			} else {
				if(other.state == null){
					// Clears the state copied from this, so the result is in transition mode.
					buf.state = null;
					buf.localtrans = state.and(other.localtrans);
					buf.othertrans = state.and(other.othertrans);
				} else {
					buf.state = state.and(other.state);
				}
			}
			return buf;
		}

		public Partition or(BDDExpr exp) {
			exp = (BDDExpr) exp.reduceTo(usedState());
			Partition buf = copy();
			if (state != null) {
				buf.state = state.or(exp);
			} else {
				buf.localtrans = (BDDExpr)localtrans.or(exp);				
				buf.othertrans = othertrans.or(exp);				
			}
			return buf;
		}

		private Expr usedState() {
			// Starts from the first local variable rather than a constant, so the result is null
			// when both sets are empty.
			Expr usedstates = null;
			for (Expr state: localstate) {
				if (usedstates == null) {
					usedstates = state;
				} else {
					usedstates = usedstates.or(state);
				}
			}
			for (Expr state: otherstate) {
				usedstates = usedstates.or(state);
			}
			return usedstates;
		}

		public Partition or(Partition other) {
			Partition buf = copy();
			if(this.state == null){
				if(other.state == null){
					buf.localtrans = localtrans.or(other.localtrans);
					buf.othertrans = othertrans.or(other.othertrans);
				} else {
					buf.localtrans = localtrans.or(other.state);
					buf.othertrans = othertrans.or(other.state);
				}
			} else {
				if(other.state == null){
					buf.state = null;
					buf.localtrans = state.or(other.localtrans);
					buf.othertrans = state.or(other.othertrans);
				} else {
					buf.state = state.or(other.state);
				}
			}
			return buf;
		}

		/**
		 * Shallow copy: the expressions and all four sets are shared with this partition, so
		 * callers here replace fields on the copy but do not mutate its sets.
		 */
		private Partition copy() {
			Partition p = new Partition();
			p.localtrans = localtrans;
			p.othertrans = othertrans;
			p.state = state;
			p.localstate = localstate;
			p.otherstate = otherstate;
			p.localport = localport;
			p.otherport = otherport;
			return p;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof Partition) {
				Partition that = (Partition) obj;
				if(state == null) {
					if(localtrans == that.localtrans
							&& othertrans == that.othertrans) {
						return true;
					}
					return false;
				} else {
					return state.equals(that.state);
				}
			} else {
				return false;
			}
		}

		public void addLocalStates(Collection<Expr> statevars) {
			localstate.addAll(statevars);
		}

		public void addConnectedStates(Collection<Expr> statevars) {
			otherstate.addAll(statevars);
		}

		public void addConnectedPorts(Collection<Expr> ports) {
			otherport.addAll(ports);
		}
		public void addLocalPorts(Collection<Expr> ports) {
			localport.addAll(ports);
		}
		
		@Override
		public String toString(){
			// Prints the local state variables, then one line per disjunct of each relation or of
			// the state.
			String ret = "Partition " + localstate + "\n";
			if(state==null){
				ret+="local:\n";
				for(Expr tmp: localtrans.splitDisjunction()){
					ret+=tmp.pospP() + "\n";
				}
				ret+="connected:\n";
				for(Expr tmp: othertrans.splitDisjunction()){
					ret+=tmp.pospP() + "\n";
				}
			} else {
				ret+="state:\n";
				for(Expr tmp: state.splitDisjunction()){
					ret+=tmp.pospP() + "\n";
				}
			}
			return ret;
		}

		/**
		 * Switches to state mode, with the source states of both local and connected moves as the
		 * state; throws NullPointerException if the partition is already in state mode.
		 */
		public Partition getStart() {
			if(state != null) {
				throw new NullPointerException("getTarget called on a state SplitExpr!");				
			}
			Partition buf = copy();
			Expr targets = localtrans.getStart();
			targets = targets.or(othertrans.getStart());
			buf.state = targets;
			buf.localtrans = null;
			buf.othertrans = null;
			return buf;
		}

		/**
		 * Switches to state mode, with the primed target states of both local and connected moves
		 * as the state; unprime is needed before these can be combined with unprimed states.
		 */
		public Partition getTarget() {
			if(state != null) {
				throw new NullPointerException("getTarget called on a state SplitExpr!");				
			}
			Partition buf = copy();
			Expr targets = localtrans.getTarget();
			targets = targets.or(othertrans.getTarget());
			buf.state = targets;
			buf.localtrans = null;
			buf.othertrans = null;
			return buf;
		}

		public Partition unprime() {
			Partition buf = copy();
			if(state!=null) {
				buf.state = state.unprime();
			} else {
				buf.localtrans = localtrans.unprime();
				buf.othertrans = othertrans.unprime();
			}
			return buf;
		}

		public boolean isFalse() {
			// In transition mode, both the local and the connected part must be false.
			if(state == null) {
				if(localtrans.isFalse() && othertrans.isFalse()) {
					return true;
				}
				return false;
			} else {
				return state.isFalse();
			}
		}
	}

	/**
	 * The remaining Expr operations are not available on a split expression and throw
	 * UnsupportedOperationException.
	 */
	@Override
	public void andWith(Expr other) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public void andWithPreserveParamenter(Expr other) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Action asAction() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr copy() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr dual() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr equal(Expr other) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr exist(Expr targets) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public void free() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr getFalse() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Set<Set<Expr>> getMinimalSetSolutions() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr getNonstate() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr getOneSolution(Expr supportex) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr getSolution() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public List<Expr> getSolutions(int limit) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public List<Expr> getSolutions() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr getTrue() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public VarContext getVC() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Collection<Expr> getVariables() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr gt(Expr intLiteral) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr ignoreInt() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr impl(Expr other) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public boolean isSat() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public boolean isTrue() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr load() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr not() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public String pP() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public String pospP() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr post2(Expr sstate) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr pre(Expr endstate) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr prime() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr replace(Expr what, Expr by) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr replace(Map<Expr, Expr> replacements) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public String save(String fileName) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public List<Expr> splitConjunction() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public List<Expr> splitDisjunction() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public BDD toBDD() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expression toEMF() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public String toStringrep() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public double pathCount() {
		throw new UnsupportedOperationException("path count for Split Expression is not supported yet");
	}

	@Override
	public Expr oneOf(List<Expr> support) {
		throw new UnsupportedOperationException("oneOf for Split Expression is not supported yet");
	}

	@Override
	public Expr noneOf(List<Expr> support) {
		throw new UnsupportedOperationException("noneOf for Split Expression is not supported yet");
	}


}

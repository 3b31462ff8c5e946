package pelmerel.dfinder.bip2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ujf.verimag.bip.Core.Behaviors.Port;
import ujf.verimag.bip.Core.Interactions.ActualPortParameter;
import ujf.verimag.bip.Core.Interactions.Component;
import ujf.verimag.bip.Core.Interactions.Connector;
import ujf.verimag.bip.Core.Interactions.InnerPortReference;
import ujf.verimag.bip.Core.Interactions.Part;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Model.DAtomType;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DConnector;
import pelmerel.dfinder.bip2.Model.DTransition;

/**
 * Connector that builds trap formulas, forward predicates and the sets of involved components and
 * locations.
 */
public class VerificationConnector extends DConnector {

	protected  int increment;
	private Map<String, DComponent> involvedComps;
	/**
	 * Filled by the first getForwardPredicateForInteraction call, whichever interaction it was
	 * given.
	 */
	private Expr fwpred = null;
	
	public VerificationConnector(Connector conn, VerificationModel dModel, VarContext parent) {
		super(conn, dModel,parent);
		increment = -1;
		involvedComps = null;
	}
	
	/**
	 * Computes the trap formula for the entire 
	 * connector.
	 * 
	 * @return trap formula for connector interactions. 
	 */
	public Expr getImplication(Set<Expr> negVarList){
		Config.getConfig().startTimer("conn.getImplication");
		Expr trapformula = BDDExpr.getTrue(vc());
		// Subconnectors contribute true, which is neutral in the conjunction.
		if (this.isSubConnector()){
			// The timer is stopped on this path too so that every start is paired with a stop.
			Config.getConfig().stopTimer();
			return trapformula;
		}
		Set<DInteraction> ias = getInteractions();
		
		for(DInteraction ia : ias){
			trapformula = trapformula.and(getImplicationForInteraction(ia.ports(), negVarList));
		}
		Config.getConfig().stopTimer();
		return trapformula;
	}
	
	/**
	 * Computes the trapness formula for a certain interaction.
	 * 
	 * @param interaction	interaction for which the trapness is computed.
	 * @return				trapness formula for the input interaction.
	 */
	private Expr getImplicationForInteraction(Set<InnerPortReference> interaction, Set<Expr> negVarList){
		Expr implication = BDDExpr.getTrue(vc());
		if (this.isSubConnector()){
			return implication;
		}
		// For each transition of each port, adds origin => (predicate or destination). For
		// example, a transition s1->s2 adds s1 => (P or s2).
		Expr predicate = getForwardPredicateForInteraction(interaction); // Disjonction of forward predicat of every component => sum
		for(InnerPortReference innerPortRef : interaction){
			Port            port  = innerPortRef.getTargetPort();
			DComponent      dcomp  = ((VerificationModel)model).getComponent(innerPortRef.getTargetInstance().getTargetPart());
			
			List<DTransition> transList = dcomp.atype().getTransitions(port); // get set of trans of port
			for(DTransition trans : transList){
				Expr rightSideImpl = predicate.or(dcomp.adj(trans.getDestination().asExpression()));
				implication = implication.and(dcomp.adj(trans.getOrigin().asExpression()).impl(rightSideImpl));
				// negVarList may be null. Otherwise it collects every origin location.
				if (negVarList != null)
					negVarList.add(dcomp.adj(trans.getOrigin().asExpression()));
			}
		}		
		return implication;
	}

	/**
	 * Computes the forward predicate for a certain interaction.
	 * 
	 * @param interaction	interaction for which the forward predicate is computed.
	 * @return				forward predicate for the input interaction.
	 */
	public Expr getForwardPredicateForInteraction(Set<InnerPortReference> interaction){
		// The first computed predicate is cached and returned on every later call
		if(fwpred != null)
			return fwpred;
		Expr predicate = BDDExpr.getFalse(vc());
		// Subconnectors return false without filling the cache.
		if (this.isSubConnector()){
			return predicate;
		}
		for(InnerPortReference portref : interaction){
			DComponent dcomp  = ((VerificationModel)model).getComponent(portref.getTargetInstance().getTargetPart());
			DAtomType aCompType = (DAtomType)dcomp.atype();
			// Disjunction over all ports, each component's predicate passed through adj.
			predicate = predicate.or(dcomp.adj(aCompType.getForwardPredicateForPort(portref.getTargetPort()))); 
		}
		fwpred = predicate;
		return predicate;
	}
	
	public Map<String, DComponent> getComponents() {
		// Built on the first call only. A subconnector keeps the empty map.
		if(involvedComps == null) {
			involvedComps = new HashMap<String, DComponent>();
			if (this.isSubConnector()){
				return involvedComps;
			}
			
			Set<DInteraction> ias = getInteractions();
			
			for(DInteraction ia : ias){
				for(InnerPortReference innerPortRef : ia.ports()){
					DComponent      comp  = ((VerificationModel)model).getComponent(innerPortRef.getTargetInstance().getTargetPart());
					// Keyed by component name, so several ports of one component give one entry.
					involvedComps.put(comp.getName(), comp);
				}
			}
		}
		return involvedComps;
	}
	
	protected Set<Expr> getInvolvedLocations() {
		// Origin and destination of every transition on every port; empty for subconnectors.
		HashSet<Expr> involvedLocs = new HashSet<Expr>();
		if (this.isSubConnector()){
			return involvedLocs;
		}
		
		Set<DInteraction> ias = getInteractions();
		
		for(DInteraction ia : ias){
			for(InnerPortReference innerPortRef : ia.ports()){
				DComponent      comp  = ((VerificationModel)model).getComponent(innerPortRef.getTargetInstance().getTargetPart());
				List<DTransition> transList = comp.atype().getTransitions(innerPortRef.getTargetPort());
				for(DTransition trans: transList) {
					involvedLocs.add(comp.adj(trans.getOrigin().asExpression()));
					involvedLocs.add(comp.adj(trans.getDestination().asExpression()));
				}
			}
		}
		return involvedLocs;
	}
	
	protected boolean allIsLoop(){
		List<ActualPortParameter> actlist = conn.getActualPort();
		// Foreach actual port parameter 
		for(int i=0; i<actlist.size(); i++){
			// Assumes every actual port is an InnerPortReference; any other type throws
			// ClassCastException.
			InnerPortReference portref = (InnerPortReference) actlist.get(i);
			Part             portcontainer = portref.getTargetInstance().getTargetPart() ;
			// if the port belong to another connector, ignore
			if (portcontainer instanceof Component){
				if( !isLoop(portref) )
					return false;
			}
		}
		// Also true when the connector has no atomic ports at all.
		return true;
	}


	private boolean isLoop(InnerPortReference portRef){

		// Get information about transition from port (using port reference)
		Port            port  = portRef.getTargetPort();
		DComponent      comp  = model.getComponent(portRef.getTargetInstance().getTargetPart());
		List<DTransition> transList = comp.atype().getTransitions(port);

		// Return true only if every transition from the port is a loop.
		for(DTransition trans : transList){
			// A port without transitions counts as a loop.
			if( ! isLoop(trans) ){
				return false;
			}
		}
		return true;
	}



	// A transition is a loop only if the origin and destination are the same.
	private boolean isLoop(DTransition trans){
		// Compares state names only, so equal names count as the same location.
		return trans.getDestination().getName().equals(trans.getOrigin().getName());
	}

}

/*
 * Turns a connector's interactions into Petri-net transitions and arcs for Charlie. For each
 * interaction, genPnTransitions builds every combination of one automaton transition per
 * participating port. Each combination is a map from an origin place to a destination place.
 * genTransitionDef stores these maps in pnTransitions and emits one net transition per map.
 * genInteractionDef reads the same list to emit the arcs, so it needs genTransitionDef to run
 * first on the same connector.
 */
package pelmerel.dfinder.bip2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ujf.verimag.bip.Core.Behaviors.Port;
import ujf.verimag.bip.Core.Interactions.Connector;
import ujf.verimag.bip.Core.Interactions.InnerPortReference;

import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DConnector;
import pelmerel.dfinder.bip2.Model.DTransition;

public class CharlieConnector extends VerificationConnector{

	/**
	 * Stays null until genTransitionDef runs; index i in this list is the net transition named
	 * connector name plus i.
	 */
	List<Map<String, String>> pnTransitions = null;
	public CharlieConnector(Connector conn, CharlieModel dModel, VarContext parent) {
		super(conn, dModel, parent);
	}

	
	public String genTransitionDef(){
		pnTransitions = new ArrayList<Map<String, String>>();
		for(DConnector.DInteraction inter : this.getInteractions()){
			// A copy is passed because genPnTransitions removes ports from the set it receives.
			Set<InnerPortReference> ports = new HashSet<InnerPortReference>(inter.ports());
			pnTransitions.addAll(genPnTransitions(ports));
		}
		
		String result = "";
		int i = 0;
		for(Map<String, String> trans : pnTransitions){
			result += "\\transition{" + getName() + i + "}" + "{\\name{" + getName() + i + "}}" + "\n";
			i++;
		}
		return result;
	}
	
	/**
	 * Builds the cross product recursively, taking one port off and combining its transitions with
	 * every map built from the rest. Two ports with 2 and 3 transitions give 6 maps. An empty set
	 * throws from iterator().next().
	 */
	public List<Map<String, String>> genPnTransitions(Set<InnerPortReference> interPorts){
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		
		if(interPorts.size() == 1){
			Iterator<InnerPortReference> iprIt = interPorts.iterator();
			InnerPortReference portRef = iprIt.next();
			Port port = portRef.getTargetPort();
			DComponent comp = ((CharlieModel)model).getComponent(portRef.getTargetInstance().getTargetPart());
			List<DTransition> transList = comp.atype().getTransitions(port);
			for(DTransition trans : transList){
				Map<String, String> pnTransition = new HashMap<String, String>();
				// Place names follow component_state_var, which matches the places written for the
				// components.
				String orig = comp.getName() + "_" + trans.getOrigin().getName() + "_var";
				String dest = comp.getName() + "_" + trans.getDestination().getName() + "_var";
				pnTransition.put(orig, dest);
				result.add(pnTransition);
			}
			
			return result;
		}
		
		Iterator<InnerPortReference> iprIt = interPorts.iterator();
		InnerPortReference portRef = iprIt.next();
		interPorts.remove(portRef);
		List<Map<String, String>> pnTransWithoutPort = genPnTransitions(interPorts);
		
		Port port = portRef.getTargetPort();
		DComponent comp = ((CharlieModel)model).getComponent(portRef.getTargetInstance().getTargetPart());
		List<DTransition> transList = comp.atype().getTransitions(port);
		for(Map<String, String> oldTrans:pnTransWithoutPort){
			for(DTransition trans : transList){
				// Each result copies the partial map, so the combinations share no map instances.
				Map<String, String> newTrans = new HashMap<String, String> (oldTrans);
				String orig = comp.getName() + "_" + trans.getOrigin().getName() + "_var";
				String dest = comp.getName() + "_" + trans.getDestination().getName() + "_var";
				newTrans.put(orig, dest);
				result.add(newTrans);
			}
		}
		
		return result;
	}
	
	public String genInteractionDef(){
		String def = "";
		int i = 0;
		for(Map<String, String> pnTrans : pnTransitions){
			int j = 0;
			// For each place pair, j numbers one in-arc from the origin place to the transition
			// and one out-arc from the transition to the destination place, each with weight 1.
			for(String orig : pnTrans.keySet()){
				String dest = pnTrans.get(orig);
				def += "\\arc{" + getName() + i + "_in" + j + "}"
						+ "{" + "\\from{" + orig + "}"
						+ "\\to{" + getName() + i + "} \\weight{1} \\type{ordinary}}" + "\n";
				def += "\\arc{" + getName() + i + "_out" + j + "}"
						+ "{" + "\\from{" + getName() + i + "} "
						+ "\\to{" + dest + "} \\weight{1} \\type{ordinary}}" + "\n";
				j++;
			}
		
			i++;
		}
		
		return def;
	}

}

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

/**
 * Connector that turns its interactions into Petri net transitions and into the equations used to
 * simplify the Petri net projection.
 */
public class SimplifyConnector extends VerificationConnector {

	/**
	 * Rebuilt by each genTransitionDef call that is not skipped. It stays null before the first
	 * call and keeps its old content when all ports are loops.
	 */
	List< Map< String , String> > pnTransitions = null;


	public SimplifyConnector(Connector conn, SimplifyModel dm, VarContext parent) {
		super(conn, dm, parent);
	}


	// Generate the transition definition for petri net
	public String genTransitionDef(){

		// Skip if all ports participate in loops. In this case, the connector does not change any variables
		if(allIsLoop()){
			return "";
		}

		// Compute petri net transitions
		pnTransitions = new ArrayList<Map<String,String>>();
		// Ports are copied into a fresh set because genPnTransitions removes ports from the set it
		// is given.
		for( DInteraction inter : getInteractions() ){
			Set<InnerPortReference> ports = new HashSet<InnerPortReference>(inter.ports());
			pnTransitions.addAll(genPnTransitions(ports));
		}

		// Return the petri net transitions definitions (in LaTeX syntax) 
		String result = "";
		int i = 0;
			for(Map<String,String> trans: pnTransitions){
				// Transitions are numbered in list order across all interactions. For example, a
				// connector c with three transitions yields c0, c1 and c2. The maps themselves are
				// not written here.
				result += "\\transition{"+ getName() + i + "}{\\name{"  +getName() + i +"}}\n";
				i++;
			}
		return result;
	}



	// Return a list of petri net transitions for every interaction
	public List<Map<String,String>> genPnTransitions(Set<InnerPortReference> interPorts){

		// Return value: for each transition is a map from origin to destination
		// PN transition:  < map orig dest >		
		List<Map<String,String>> result = new ArrayList<Map<String,String>>();



		///////////////////////////
		// BASIS ALGORITHM STEP
		//////////////////////////
		if(interPorts.size() == 1){

			// Get an InnerPortReference
			Iterator<InnerPortReference> iprIt = interPorts.iterator();
			// The set must not be empty, since next() on an empty iterator throws
			// NoSuchElementException. A single port gives one map per transition of that port.
			InnerPortReference portRef = iprIt.next();

			// Get information about transition from port (using port reference)
			Port            port  = portRef.getTargetPort();
			DComponent      comp  = ((SimplifyModel)model).getComponent( portRef.getTargetInstance().getTargetPart() );
			List<DTransition> transList = comp.atype().getTransitions(port);

			// For every transition from port, add it to petri net transitions
			for(DTransition trans : transList){

				// Create a temp pn transition (from "trans" only)
				Map<String, String> pnTransition = new HashMap<String, String>();
				// Places are named component_state_var. For example, component B moving from s1 to
				// s2 gives the entry B_s1_var -> B_s2_var.
				String orig = comp.getName() + "_" + trans.getOrigin().getName() + "_var";
				String dest = comp.getName() + "_" + trans.getDestination().getName() + "_var";
				pnTransition.put(orig,dest);

				// Add the temp pn transition to the set of pn transitions
				result.add(pnTransition);
			}

			return result;
		}


		///////////////////////////////////////
		// Compute transitions recursively
		//////////////////////////////////////

		// Probleme: choisir la transition à dévellopper en premier

		// Get an InnerPortReference
		Iterator<InnerPortReference> iprIt = interPorts.iterator();
		// The port is removed from the caller's set before recursing, so the caller's set shrinks.
		// The result is the product of all ports' transitions. Ports with 2 and 3 transitions give
		// 2*3 = 6 maps, and a port with no transitions gives none.
		InnerPortReference portRef = iprIt.next();

		// Receive all petri nets transitions that does not involve the removed InnerPortRef 
		interPorts.remove(portRef);
		List<Map<String,String>> pnTransWithoutPort = genPnTransitions(interPorts);

		// Get information about transition from port (using port reference)
		Port            port  = portRef.getTargetPort();
		DComponent      comp  = ((SimplifyModel)model).getComponent(portRef.getTargetInstance().getTargetPart());
		List<DTransition> transList = comp.atype().getTransitions(port);

		// Compute all combinaisons of pn transition for portRef
		// For each pn transition (withoutPort)
		for(Map<String,String> oldTrans: pnTransWithoutPort){

			// For each transition from the portRef
			for(DTransition trans : transList){

				// Copy old transition into new transition
				Map<String,String> newTrans = new HashMap<String,String>(oldTrans);

				// Extend the new transitions with behaviour involving the portRef
				String orig = comp.getName() + "_" + trans.getOrigin().getName() + "_var";
				String dest = comp.getName() + "_" + trans.getDestination().getName() + "_var";
				// If two ports share a component and origin state, put replaces the earlier
				// destination.
				newTrans.put(orig,dest);

				// Append the new pn transition to the set of all pn transitions to return
				result.add(newTrans);

			}

		}

		return result;
	}








	// Generate the constraints in order to perform simplification on pn projection 
	public String genInteractionsConstraints() {

		// For each interaction search for combination of transitions and generate constraint to explain that equations has to be set to zero
		// Generate equation constraint

		String result = "";
		// Constraints of all interactions are concatenated in the set's iteration order.
		for( DInteraction inter : getInteractions() ){
			result += genConstraintsToSimplifyForInteraction(inter);
		}
		return result;
	}


	// Generate the constraint for one interaction
	private String  genConstraintsToSimplifyForInteraction(DInteraction inter){

		// Do nothing if all ports are loops
		if(allIsLoop()){
			// allIsLoop looks at the whole connector, so when it holds every interaction yields an
			// empty string.
			return "";
		}

		// Get all petri net transition for this interaction and build an equation constraint
		String result = "";
		// A copy again, because genPnTransitions empties the set it receives.
		Set<InnerPortReference>  ports  = new HashSet<InnerPortReference>(inter.ports());
		for(Map<String,String> pnTransition: genPnTransitions(ports)){
			result+= "[";
			// Each map becomes one equation. For example, {B_s1_var=B_s2_var} gives "[ - B_s1_var
			// + B_s2_var = 0]". Term order follows HashMap iteration.
			for (String origin : pnTransition.keySet()) {
				result+=" - "+ origin;
				result+=" + " + pnTransition.get(origin);
			}
			result+=" = 0]\n";
		}
		return result;
	}

}

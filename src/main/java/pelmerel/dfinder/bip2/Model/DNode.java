package pelmerel.dfinder.bip2.Model;

import java.util.List;
import java.util.Map;

/**
	a DNode is a basic building block of bip applications.
	it can either be a DComponentType or a DState
*/
public abstract class DNode {
  /**
   * Shared with subclasses. DState also keeps its own private copy of the same reference.
   */
  protected ModelStructure model;
  
  public DNode(ModelStructure m){
    model = m;
  }
  
  /**
   * May list the same node more than once when several edges lead to it.
   */
  public abstract List<DNode> children();
  
  // return the map from child to names of corresponding ports
  public abstract Map<DNode, List<String>> childrenPath();
  
  public abstract String getNodeName();
  
  public abstract String getName();
  
  public abstract String getDescription();
}

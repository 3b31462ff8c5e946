package pelmerel.dfinder.gui;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphConnection;
import org.eclipse.zest.core.widgets.GraphNode;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DConnector;
import pelmerel.dfinder.bip2.Model.DNode;
import pelmerel.dfinder.bip2.Model.DState;
import pelmerel.dfinder.bip2.VerificationModel;

public class GUITools {

	public static VerificationModel model ;
	public static Text mainConsole ;
	static Text refinementConsole ;
	public static Text memoryLimit ;
	public static Text deadlockLimit ;
	
	/**
	 * Created when the class is first loaded. SWT binds a Display to the thread that creates it,
	 * so GUITools must first be touched from the UI thread.
	 */
	public static Display display = new Display() ;
	Graph graph ;
	public static Combo BDDCombo ;
	public static Text deadlockSelectionText ;
	public static String BIPPartition;
	public static List<DNode> nodeList;
	public static List<Map<String,String>> deadlocks = new ArrayList<Map<String,String>>();
	public static int deadlockSelection;
	public static DNode selectedNode;
	public static Shell shell = new Shell(display) ;
	public static int buttonHeight = 50;
	public static int buttonWidth = 230;

	
	/**Displays the input message to the console of the main window.
	 * @param message
	 */
	public static void output(String message){
		mainConsole.insert(message);
	} 

	
	/**
	 * Displays the input message to the console of the refinement window.
	 * @param message
	 */
	public static void outputRefinement(String message){
		refinementConsole.insert(message);
	} 
	
	
	/**Displays the input message to the console of the main window with the "WARNING: " prefix attached.
	 * @param message
	 */
	public static void warning(String message){
		mainConsole.insert("WARNING: " + message);
	} 
	
	
	/**Finds the number of the node with the input name in the list of GraphNodes ("nodes").
	 * @param nodes
	 * @param name
	 * @return the index of the node, or -1 if there is none
	 */
	public static int nodeNumber(List<GraphNode> nodes, String name){
		int i = 0;
		for(GraphNode g : nodes){
			if(g.getText().equals(name))
				return i;
			i++;
		}
		return -1;
	}
	
	
	/**Returns the DNode in the list with the input name.
	 * @param list
	 * @param name
	 * @return
	 */
	public static DNode getNode(List<DNode> list, String name){
		for(DNode node : list){
			if(node.getNodeName().equals(name))
				return node;
		}
		return null;
	}
	
	
	/**Checks whether the list contains a GraphNode with the input name.
	 * @param nodes
	 * @param name
	 * @return boolean
	 */
	public static boolean contains(List<GraphNode> nodes, String name){
		for(GraphNode n : nodes){
			if(n.getText().equals(name))
				return true;
		}
		return false;
	}
	
	
	/**Recursively creates a graph out of the DTree.
	 * @param node
	 * @param dNodeFather
	 * @param father
	 * @param rootName
	 * @param g
	 * @param graphType
	 */
	public static void makeGraph(DNode node, DNode dNodeFather, GraphNode father, String rootName, Graph g, String graphType){
		if(!(graphType.equals("main graph") || graphType.equals("partition graph") || graphType.equals("sub-graph")))
			warning("ERROR: Unknown type of graph called for node " + node.getNodeName() + "!\n");
		
		if(rootName == null)
			rootName = node.getNodeName();
		// The root itself is not drawn. Its children are drawn with no father, so no edges lead to
		// the root.
		if(rootName.equals(node.getNodeName())){
			List <DNode> list = node.children();
			for(DNode comp : list)
				makeGraph(comp, null, null, rootName, g, graphType);
			return;
		}

		GraphNode newNode;
		// A node is drawn once per name. A node reached again gets only a new edge and is not
		// expanded again, which keeps shared subtrees from repeating.
		if(!contains(g.getNodes(), node.getNodeName())){
			newNode = new GraphNode(g, SWT.NONE, node.getNodeName());
			// nodeList must be non-null here and is filled only while building the main graph.
			if(graphType.equals("main graph"))
				nodeList.add(node);
				
			if(node instanceof DComponent)
				newNode.setBackgroundColor(display.getSystemColor(SWT.COLOR_RED));
			else if(node instanceof DConnector)
				newNode.setBackgroundColor(display.getSystemColor(SWT.COLOR_CYAN));
			if(!(graphType.equals("main graph") || graphType.equals("partition graph"))){
				// Preconditions are that selectedNode is set and that deadlockSelection
				// indexes a deadlock. The node is painted red when its name equals that
				// deadlock's state.
				if(!deadlocks.isEmpty()){
					Map<String, String> deadlock = deadlocks.get(deadlockSelection);
					String deadlockState = deadlock.get(selectedNode.getName());
					output("deadlockState = " + deadlockState + "\n");
					if(deadlockState.equals(node.getNodeName())){
						newNode.setBackgroundColor(display.getSystemColor(SWT.COLOR_RED));
					}
				}
			}
			List <DNode> list = node.children();
			for(DNode comp : list){
				if(graphType.equals("main graph") || graphType.equals("partition graph")){
					// States are left out of the main and partition graphs. Any other graph type,
					// including an unknown one, takes the sub-graph branch.
					if(!(comp instanceof DState)){
						makeGraph(comp, node, newNode, rootName, g, graphType);
					}
				} else {
					makeGraph(comp, node, newNode, rootName, g, graphType);
				}
			}
		} else {
			// The node's presence was checked above, so nodeNumber cannot return -1 here.
			newNode = (GraphNode) g.getNodes().get(nodeNumber(g.getNodes(),node.getNodeName()));
		}
		if(father != null){
			Map<DNode,List<String>> children = dNodeFather.childrenPath();
			int i = 0;
			// One edge is drawn per path label. In a sub-graph, parallel edges curve by 30, 60, 90
			// and so on, so they do not overlap.
			for(String arcLabel : children.get(node)){
				GraphConnection c = new GraphConnection(g, SWT.NONE, father, newNode);
				if(graphType.equals("sub-graph")){
					i+=30;
					c.setCurveDepth(i);
				}
				if(arcLabel != null)
					c.setText(arcLabel);
			}
		}
	}
	
	
	/**Sets the input partition as the value of the "incr_file" parameter in the configuration
	 *  and remembers it as the partition selected for analysis.
	 * @param partition
	 */
	public static void setPartition(String partition){
		Config.getConfig().setString("incr_file", partition);
		GUITools.BIPPartition = partition;
	}
	
	
	/**
	 * writes the default config values into a file called "default settings"
	 */
	public static void restoreOriginalDefaultSettings(){
		File ftmp;
		try {
			ftmp = new File("default settings");
			// The file is deleted first because RandomAccessFile in "rw" mode does not truncate,
			// so a shorter write would leave the old tail behind.
			ftmp.delete();
			RandomAccessFile rfile = new RandomAccessFile("default settings", "rw");
			try {
	
				// invariant_assumption is skipped when unset. The other keys are written even when
				// unset, with the literal value "null".
				if (Config.getConfig().getDefaults().getProperty("invariant_assumption",null)!=null)
					rfile.writeBytes("invariant_assumption="+Config.getConfig().getDefaults().getProperty("invariant_assumption",null)+"\n");
			
				rfile.writeBytes("property="+Config.getConfig().getDefaults().getProperty("property",null)+"\n");
				rfile.writeBytes("bddpackage="+Config.getConfig().getDefaults().getProperty("bddpackage","j")+"\n");
				rfile.writeBytes("limit="+Config.getConfig().getDefaults().getProperty("limit","5")+"\n");
				rfile.writeBytes("mem="+Config.getConfig().getDefaults().getProperty("mem",null)+"\n");
			
				// Parameter-list keys are written after the fixed ones, so a key from both groups
				// appears twice in the file.
				Set<?> keys = Config.getParameterList().keySet();
				for (Iterator<?> i = keys.iterator();i.hasNext();) {
					String key = i.next().toString();
					rfile.writeBytes(key+"="+Config.getConfig().getDefaults().getProperty(key,null)+"\n");
					outputRefinement(key+"="+Config.getConfig().getDefaults().getProperty(key,null)+"\n");
				}
			} finally {
				rfile.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

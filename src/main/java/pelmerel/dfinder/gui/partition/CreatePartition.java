/*
 * Opens a window that draws the loaded model as a graph, lets the user group connector nodes into
 * sections, and writes those sections to a file the user picks. Double-clicking a node toggles it
 * in the pending group held in tempList and tempGraphList, and only connectors not already in a
 * section may join. The button copies the pending group into partition and clears it. Once every
 * connector in GUITools.nodeList belongs to some section, createNewPartition writes one line per
 * section listing the names of its connectors' children. The three lists are fields shared by the
 * listeners of the window this handler opens.
 */
package pelmerel.dfinder.gui.partition;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphNode;
import org.eclipse.zest.layouts.LayoutStyles;
import org.eclipse.zest.layouts.algorithms.SpringLayoutAlgorithm;

import pelmerel.dfinder.bip2.Model.DConnector;
import pelmerel.dfinder.bip2.Model.DNode;
import pelmerel.dfinder.bip2.VerificationComponent;
import pelmerel.dfinder.gui.GUITools;

public class CreatePartition implements SelectionListener{
	/**
	 * Model nodes of the pending group, added and removed together with their drawn nodes in
	 * tempGraphList, whose borders mark the group.
	 */
	List<DNode> tempList = new ArrayList<>() ;
	List<GraphNode> tempGraphList = new ArrayList<>() ;
	/**
	 * Finished sections; a connector found in any of them counts as assigned and can't be picked
	 * again.
	 */
	List<List<DNode>> partition = new ArrayList<>() ;
	public CreatePartition(Shell shell){
		
	}
	@Override
	public void widgetSelected(SelectionEvent event) {
		// Clearing here makes each press start a new partition, so sections built in an earlier
		// window are dropped.
		tempList.clear();
		tempGraphList.clear();
		partition.clear();		
		if(GUITools.model==null){
			// A shell of zero height shows just its title bar, which carries the error text.
			Shell errorShell = new Shell(GUITools.display);
			errorShell.setText("ERROR: No BIP model loaded!");
			errorShell.setSize(310, 0);
			errorShell.open();
			errorShell.setLocation(400, 150);
			errorShell.setVisible(true);
		}
		else{
			Shell partitionShell = new Shell(GUITools.display);
			partitionShell.setText("CREATE NEW PARTITION");
			partitionShell.setLayout(new RowLayout(SWT.VERTICAL));
			final Graph partitionGraph = new Graph(partitionShell, SWT.NONE); 
			partitionGraph.setLayoutData(new RowData(900, 850));
			partitionGraph.setLayoutAlgorithm(new SpringLayoutAlgorithm(LayoutStyles.NO_LAYOUT_NODE_RESIZING), true);
			partitionGraph.applyLayout();
			VerificationComponent root = (VerificationComponent) GUITools.model.getRoot();
			GUITools.makeGraph(root,null,null,null,partitionGraph,"partition graph");
			// The layout runs again once makeGraph has added the model's nodes, so the spring
			// algorithm places them.
			partitionGraph.setLayoutAlgorithm(new SpringLayoutAlgorithm(LayoutStyles.NO_LAYOUT_NODE_RESIZING), true);
			partitionGraph.applyLayout(); 
			Composite buttons = new Composite(partitionShell,SWT.NONE);
			// Sized for five buttons of standard height plus 20 pixels of margin.
			buttons.setLayoutData(new RowData(GUITools.buttonWidth+10,GUITools.buttonHeight*5+20));
			buttons.setLayout(new RowLayout(SWT.VERTICAL));
			final Button makeGroupButton = new Button(buttons,SWT.PUSH);
			makeGroupButton.setText("Make Sub-Graph From Nodes");
			makeGroupButton.setLayoutData(new RowData(GUITools.buttonWidth,GUITools.buttonHeight));
			// double-click toggles a connector node in or out of the current group
			partitionGraph.addListener (SWT.MouseDoubleClick, new Listener() {
				public void handleEvent(Event event) {
					try{
						// Takes the first selected node; with nothing selected, get(0) throws, the
						// catch below prints it, and the group stays unchanged.
						GraphNode selected = (GraphNode) partitionGraph.getSelection().get(0);						
						// Maps the drawn node back to its model node through the node's label
						// text.
						DNode node = GUITools.getNode( GUITools.nodeList, selected.getText() );
						// A node already pending is removed again and its border reset to thin
						// gray.
						if ( tempList.contains(node) ){
							tempList.remove(node);
							tempGraphList.remove(selected);
							selected.setBorderWidth(1);
							selected.setBorderColor(GUITools.display.getSystemColor( SWT.COLOR_GRAY ));
						}
						else if (node instanceof DConnector && ! isNodeAssigned(node)){
							selected.setBorderColor(GUITools.display.getSystemColor( SWT.COLOR_BLACK ));
							selected.setBorderWidth(4);
							tempList.add(node);
							tempGraphList.add(selected);
						}
					
					}catch(Exception e){
						System.out.println("Exception: "+e.toString());
						e.printStackTrace();
					}
				}
			});
			makeGroupButton.addSelectionListener(new SelectionListener(){
				@Override
				public void widgetSelected(SelectionEvent event) {
					if(!tempList.isEmpty()){
						// Copies the pending nodes so the section keeps them after tempList is
						// cleared below.
						List<DNode> newList = new ArrayList<>();
						for (DNode n:tempList){
							newList.add(n);
						}
						partition.add(newList);
						for (GraphNode node: tempGraphList){
							// Gray borders of width 3 mark grouped nodes, set apart from pending
							// ones (black, 4) and deselected ones (gray, 1).
							node.setBorderColor(GUITools.display.getSystemColor( SWT.COLOR_GRAY ));
							node.setBorderWidth(3);
						}
						tempList.clear();
						tempGraphList.clear();
					}
					boolean allNodesAssigned = true;
					// The file is written once every connector is in a group; after a cancelled
					// save, a press with nothing selected asks again.
					for ( DNode n: GUITools.nodeList ){
						// Nodes that are not connectors are ignored, so a model without connectors
						// counts as complete at the first press.
						if (  n instanceof DConnector && ! isNodeAssigned(n) ){
							allNodesAssigned = false;
						}
					}
					if ( allNodesAssigned ){
						createNewPartition();
					}
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {	
				}
				
			});		
			partitionShell.setSize(1150, 860);
			partitionShell.open();
			partitionShell.setVisible(true);
		}
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
	}
	//auxiliary functions
	Boolean isNodeAssigned(DNode node){
		// Scans every section and returns false while partition is empty.
		boolean nodeAssigned = false;
		for (List<DNode> list: partition){
			if (list.contains(node)){
				nodeAssigned = true;
			}
		}
		return nodeAssigned;
			
	}
	/**
	 * Asks for a target path and writes partition as text, one line per section; cancelling the
	 * dialog writes nothing.
	 */
	void createNewPartition(){
		// An unopened shell of its own parents the dialog and any error box, and the finally block
		// disposes it.
		Shell shell = new Shell();
		try{
			FileDialog fd = new FileDialog(shell, SWT.SAVE);
			fd.setText("Save");
			fd.setFilterPath("C:/");
			String[] filterExt = { "*.*" };
			fd.setFilterExtensions(filterExt);
			String file = fd.open();
			if (file != null) {
				File ftmp = new File(file);
				// RandomAccessFile in rw mode writes over an existing file without truncating it,
				// so deleting first keeps old bytes from trailing shorter content.
				ftmp.delete();
				RandomAccessFile rfile = new RandomAccessFile(file, "rw");
				try{
					for (List<DNode> section: partition){
						// The set merges children shared by several connectors of one section, so
						// each name appears once per line, in no fixed order.
						Set<DNode> sectionComponents = new HashSet<>();
						for (DNode node: section){
							for (DNode nprime: node.children()){
								sectionComponents.add(nprime);
							}
						}
						for (DNode nprime: sectionComponents){
							// Each name is followed by one space, so a section whose connectors
							// reach A and B gives "A B " or "B A " before the newline.
							rfile.writeBytes(nprime.getName() + " ");
						}
						rfile.writeBytes("\n");
					}
				}finally{
					// Closing in finally releases the file even when writing stops midway, leaving
					// a partly written file behind.
					rfile.close();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			// Failures, such as an unwritable path, are shown in a box as well as printed to the
			// console.
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setText("ERROR");
			box.setMessage("The partition could not be saved: " + e.getMessage());
			box.open();
		}finally{
			shell.dispose();
		}
	}
	
}

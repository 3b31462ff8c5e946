/*
 * Builds and runs the DFinder desktop window with SWT and Zest. It has a Controls tab with
 * analysis buttons and a console, a Graph View tab that draws the loaded BIP model, and a Settings
 * tab whose widgets feed Config. Opening a model, directly or through an example config file,
 * stores its path in mInFile, builds a VerificationModel into GUITools.model and redraws the
 * graph. Each analysis button writes the method, the gui flag and the model path into Config, runs
 * a fresh DFinder, and passes the deadlock expressions to displayDeadlocks, which parses them into
 * per-component state maps in GUITools.deadlocks. Most widgets and shared state sit in static
 * fields of GUITools, and as the registered OutputListener this class also prints output into the
 * consoles and drives a small progress window.
 */
package pelmerel.dfinder.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphConnection;
import org.eclipse.zest.core.widgets.GraphNode;
import org.eclipse.zest.layouts.LayoutStyles;
import org.eclipse.zest.layouts.algorithms.SpringLayoutAlgorithm;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.DFinder;
import pelmerel.dfinder.OutputListener;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DConnector;
import pelmerel.dfinder.bip2.Model.DNode;
import pelmerel.dfinder.bip2.VerificationComponent;
import pelmerel.dfinder.bip2.VerificationModel;
import pelmerel.dfinder.gui.deadlocks.SelectNextDeadlock;
import pelmerel.dfinder.gui.deadlocks.SelectPreviousDeadlock;
import pelmerel.dfinder.gui.partition.CreatePartition;
import pelmerel.dfinder.gui.partition.SelectPartition;
import pelmerel.dfinder.gui.partition.UndoPartition;
import pelmerel.dfinder.gui.settings.ApplyDeadlockLimit;
import pelmerel.dfinder.gui.settings.ApplyMemoryLimit;
import pelmerel.dfinder.gui.settings.LoadSettings;
import pelmerel.dfinder.gui.settings.OpenAdvancedOptions;
import pelmerel.dfinder.gui.settings.OpenInvariantAssumption;
import pelmerel.dfinder.gui.settings.OpenSafetyProperty;
import pelmerel.dfinder.gui.settings.ResetSettings;
import pelmerel.dfinder.gui.settings.RestoreOriginalDefaultSettings;
import pelmerel.dfinder.gui.settings.SaveSettings;
import pelmerel.dfinder.gui.settings.SelectBDDPackage;
import pelmerel.dfinder.gui.settings.SetDefaultSettings;

/**
 * Registered with Config as an OutputListener in init, so analysis messages and progress reach the
 * consoles and the progress window built below.
 */
public class GUI implements OutputListener {

	/**
	 * Replaced with a new DFinder on every analysis run; each instance is used only inside the
	 * listener that created it.
	 */
	DFinder dfinder;
	
	/**
	 * Main Zest graph in the Graph View tab: Open and OpenExample clear and redraw it, and the
	 * double-click listener reads its selection.
	 */
	Graph graph;

	/**
	 * Model path written to Config as "modelfile" by each analysis listener; it stays null until a
	 * file is opened through one of the File menu items.
	 */
	String mInFile;
	
	/**
	 * Progress window state shared by launchProgressBar, updateProgressBar and
	 * launchSecondaryProgressBar; it stays null until launchProgressBar runs, and each launch
	 * replaces all of it.
	 */
	ProgressBar progressBar;
	ProgressBar secondaryProgressBar;
	Shell progressShell;
	Label label;
	
	GUITools tools;

	/**
	 * The Graph View and Settings composites are sized from these, and the Zest graph takes 10
	 * pixels less each way, so it is 990 by 820.
	 */
	final int graphWidth = 1000;
	final int graphHeight = 830;
	/**
	 * Size of both the Controls console and the Settings console.
	 */
	final int mainConsoleWidth = 800;
	final int mainConsoleHeight = 800;
	
	/**
	 * init does not return until the main shell is disposed, because it runs the SWT event loop
	 * itself.
	 */
	public static void main(String args[]) {

		GUI gui = new GUI();
		gui.init();
	}

	/**
	 * Builds every widget, loads the default settings, wires the listeners, then runs the event
	 * loop. Listener callbacks can only fire once that loop starts, so the order in which widgets
	 * are created here does not affect them.
	 */
	public void init() {

		// Create the shell.
		GUITools.shell = new Shell(GUITools.display);
		// Registers this object to receive analysis output; output and warning write to
		// GUITools.mainConsole, which is assigned further down in this method.
		Config.getConfig().addOutputListener(this);

		// Fresh list of model nodes; clearGraph empties it, and the double-click listener looks
		// nodes up in it by label.
		GUITools.nodeList = new ArrayList<DNode>();

		GUITools.shell.setLayout(new FillLayout());

		// Create TabFolder to contain Controls, Diagram and Refinement. Set
		// the text (hover-over) for the shell.
		GUITools.shell.setText("DFinder");
		// The tab folder sits in a scrolled composite, so the fixed-size tabs can be scrolled when
		// the window is smaller than they are.
		ScrolledComposite scrolledComposite = new ScrolledComposite(
				GUITools.shell, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayout(new FillLayout());
		final TabFolder tabFolder = new TabFolder(scrolledComposite,
				SWT.BORDER);
		scrolledComposite.setContent(tabFolder);

		// Create the TabItems for each tab we want to add to the TabFolder.
		final TabItem controls = new TabItem(tabFolder, SWT.NULL);
		controls.setText("Controls");
		final TabItem graphView = new TabItem(tabFolder, SWT.NULL);
		graphView.setText("Graph View");
		final TabItem refinement = new TabItem(tabFolder, SWT.NULL);
		refinement.setText("Settings");

		// Build the layouts for the Control and Diagram tabs, mainly using
		// RowLayout.
		RowLayout lineLayout = new RowLayout();
		// lineLayout (horizontal) and columnLayout (vertical) are each shared by several
		// composites below, so changing a field here changes every one of them.
		lineLayout.wrap = true;
		lineLayout.pack = true;
		lineLayout.justify = false;
		lineLayout.type = SWT.HORIZONTAL;
		lineLayout.marginLeft = 5;
		lineLayout.marginTop = 5;
		lineLayout.marginRight = 5;
		lineLayout.marginBottom = 5;
		lineLayout.spacing = 10;

		RowLayout columnLayout = new RowLayout();
		columnLayout.wrap = true;
		columnLayout.pack = true;
		columnLayout.justify = false;
		columnLayout.type = SWT.VERTICAL;
		columnLayout.marginLeft = 5;
		columnLayout.marginTop = 5;
		columnLayout.marginRight = 5;
		columnLayout.marginBottom = 5;
		columnLayout.spacing = 5;

		/**
		 * Controls tab
		 */
		
		final Composite composite = new Composite(tabFolder, SWT.NULL);
		composite.setLayout(lineLayout);
		controls.setControl(composite);

		/**
		 * Buttons layout
		 */
		final Composite buttons = new Composite(composite, SWT.NULL);
		// The height leaves room for six button rows plus 20 pixels of margin and spacing; this
		// column gets the three analysis buttons here and the clear-console button later.
		buttons.setLayoutData(new RowData(GUITools.buttonWidth + 10, GUITools.buttonHeight * 6 + 20));
		buttons.setLayout(columnLayout);

		/**
		 * MenuBar
		 */
		
		final Menu menu = new Menu(GUITools.shell, SWT.BAR);

		MenuItem file = new MenuItem(menu, SWT.CASCADE);
		file.setText("&File");

		Menu filemenu = new Menu(GUITools.shell, SWT.DROP_DOWN);
		file.setMenu(filemenu);

		// Each Ctrl+letter accelerator fires the same selection listener that is attached to its
		// item below.
		MenuItem openItem = new MenuItem(filemenu, SWT.PUSH);
		openItem.setText("&Open BIP file\tCTRL+O");
		openItem.setAccelerator(SWT.CTRL+'O');

		MenuItem openExample = new MenuItem(filemenu, SWT.PUSH);
		openExample.setText("&Open example\tCTRL+E");
		openExample.setAccelerator(SWT.CTRL+'E');

		MenuItem selectPartition = new MenuItem(filemenu, SWT.PUSH);
		selectPartition.setText("&Set Partition\tCTRL+S");
		selectPartition.setAccelerator(SWT.CTRL+'S');
		
		MenuItem undoPartition = new MenuItem(filemenu, SWT.PUSH);
		undoPartition.setText("&Undo Partition\tCTRL+U");
		undoPartition.setAccelerator(SWT.CTRL+'U');

		MenuItem createPartition = new MenuItem(filemenu, SWT.PUSH);
		createPartition.setText("&Create New Partition\tCTRL+C");
		createPartition.setAccelerator(SWT.CTRL+'C');

		new MenuItem(filemenu, SWT.SEPARATOR);

		MenuItem item6 = new MenuItem(filemenu, SWT.PUSH);
		item6.setText("E&xit\tCTRL+Q");
		item6.setAccelerator(SWT.CTRL+'Q');

		MenuItem help = new MenuItem(menu, SWT.CASCADE);
		help.setText("&Help");

		Menu helpMenu = new Menu(GUITools.shell, SWT.DROP_DOWN);
		help.setMenu(helpMenu);

		MenuItem helpItem = new MenuItem(helpMenu, SWT.PUSH);
		helpItem.setText("&How do I use this?\tCTRL+H");
		helpItem.setAccelerator(SWT.CTRL+'H');

		// Add listeners to the menu.
		openItem.addSelectionListener(new Open(GUITools.shell));
		openExample.addSelectionListener(new OpenExample(GUITools.shell));
		selectPartition.addSelectionListener(new SelectPartition(GUITools.shell));
		undoPartition.addSelectionListener(new UndoPartition(GUITools.shell));
		createPartition.addSelectionListener(new CreatePartition(GUITools.shell));
		helpItem.addSelectionListener(new Help());
		// Exit asks for confirmation and ends the JVM with System.exit only on Yes; any other
		// answer leaves the window open.
		item6.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MessageBox messageBox = new MessageBox(GUITools.shell,
						SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				messageBox.setMessage("Do you really want to exit?");
				messageBox.setText("Exiting Application");
				int response = messageBox.open();
				if (response == SWT.YES)
					System.exit(0);
			}
		});

		// Set the menu bar of the shell.
		GUITools.shell.setMenuBar(menu);

		/**
		 * Control buttons
		 */
		final Button button1 = new Button(buttons, SWT.PUSH);
		button1.setText("Global Positive Mapping");
		button1.setLayoutData(new RowData(GUITools.buttonWidth, GUITools.buttonHeight));
		
		final Button button2 = new Button(buttons, SWT.PUSH);
		button2.setText("Global Fixed Point");
		button2.setLayoutData(new RowData(GUITools.buttonWidth, GUITools.buttonHeight));
		
		final Button button3 = new Button(buttons, SWT.PUSH);
		button3.setText("Global Linear Analysis");
		button3.setLayoutData(new RowData(GUITools.buttonWidth, GUITools.buttonHeight));

		/**
		 * Controls console
		 */
		GUITools.mainConsole = new Text(composite, SWT.READ_ONLY | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		// mainConsole is where output and warning write, so text reported during an analysis
		// appears here.
		GUITools.mainConsole.setLayoutData(new RowData(mainConsoleWidth, mainConsoleHeight));

		/**
		 * Graph View tab
		 */
		
		final Composite diagram = new Composite(tabFolder, SWT.NULL);
		graphView.setControl(diagram);
		diagram.setLayoutData(new RowData(graphWidth, graphHeight));
		diagram.setLayout(lineLayout);

		graph = new Graph(diagram, SWT.NULL);
		graph.setLayoutData(new RowData(graphWidth - 10, graphHeight - 10));
		// The spring layout is set with node resizing disabled and applied at once, although the
		// graph stays empty until a model is opened.
		graph.setLayoutAlgorithm(new SpringLayoutAlgorithm(
				LayoutStyles.NO_LAYOUT_NODE_RESIZING), true);
		graph.applyLayout();

		/**
		 * Next/Previous deadlock buttons
		 */
		final Composite deadlockCycleComp = new Composite(diagram, SWT.NULL);
		deadlockCycleComp.setLayoutData(new RowData(GUITools.buttonWidth + 50, GUITools.buttonHeight * 3 + 100));
		deadlockCycleComp.setLayout(columnLayout);

		final Button nextDeadlockButton = new Button(deadlockCycleComp, SWT.PUSH);
		nextDeadlockButton.setText("Next Deadlock");
		nextDeadlockButton.setLayoutData(new RowData(GUITools.buttonWidth, GUITools.buttonHeight));

		final Button previousDeadlockButton = new Button(deadlockCycleComp,
				SWT.PUSH);
		previousDeadlockButton.setText("Previous Deadlock");
		previousDeadlockButton.setLayoutData(new RowData(GUITools.buttonWidth, GUITools.buttonHeight));
		
		final Group deadlockSelectionGroup = new Group(deadlockCycleComp,
				SWT.NULL);
		deadlockSelectionGroup.setText("Selected Deadlock");
		deadlockSelectionGroup.setLayout(lineLayout);
		
		GUITools.deadlockSelectionText = new Text(deadlockSelectionGroup, SWT.V_SCROLL | SWT.BORDER);
		// Shows the 1-based number of the selected deadlock; displayDeadlocks writes it after each
		// analysis.
		GUITools.deadlockSelectionText.setLayoutData(new RowData(GUITools.buttonWidth - 100, GUITools.buttonHeight));

		/**
		 * Add listener to graph view - selects node's content and create pop-up
		 * window displaying its edges in case of a component
		 */
		graph.addListener(SWT.MouseDoubleClick, new Listener() {
			public void handleEvent(Event event) {
				try {
					// Reads the first selected node. With no selection, get(0) throws, and the
					// catch below prints the exception so the event loop keeps running.
					GraphNode selected = (GraphNode) graph.getSelection().get(0);
					GUITools.output(selected.getText() + "\n");

					// Getting node's types and states and outputing them
					DNode node = GUITools.getNode(GUITools.nodeList, selected.getText());
					// nodeType stays null for a DNode that is neither a component nor a connector,
					// and it then prints as "null".
					String nodeType = null;
					if (node instanceof DComponent) nodeType = "Component";
					if (node instanceof DConnector) nodeType = "Connector";

					GUITools.output("Selection: " + node.getNodeName()
							+ " is a " + nodeType + "; "
							+ node.getDescription());
					
					// For components, also create a pop-up window displaying its inner architecture
					if (node instanceof DComponent) {
						// Each double-click on a component opens a separate 500 by 400 shell, and
						// earlier pop-ups stay open.
						final Shell automataShell = new Shell(GUITools.display);
						automataShell.setText(node.getNodeName());
						automataShell.setLayout(new FillLayout());

						// The sub-graph gets its own Zest Graph inside the pop-up, so it is laid
						// out apart from the main graph.
						Graph automataGraph = new Graph(automataShell, SWT.NULL);
						automataGraph.setLayoutData(new RowData(490, 390));
						// Directed connections
						automataGraph.setConnectionStyle(2);
						
						GUITools.selectedNode = node;
						GUITools.makeGraph(node, null, null, null, automataGraph, "sub-graph");

						automataGraph.setLayoutAlgorithm(new SpringLayoutAlgorithm(
								LayoutStyles.NO_LAYOUT_NODE_RESIZING), true);
						automataGraph.applyLayout();
						
						// Make only the new shell visible
						automataShell.setSize(500, 400);
						// setLocation runs after open, so the window first appears at its default
						// place and then moves to (300, 300).
						automataShell.open();
						automataShell.setLocation(300, 300);
						automataShell.setVisible(true);
					}

				} catch (Exception e) {
					System.out.println("Exception: " + e.toString());
					e.printStackTrace();
				}
			}
		});

		/**
		 * Refinement tab
		 */
		final Composite refineComp = new Composite(tabFolder, SWT.NULL);
		refinement.setControl(refineComp);
		refineComp.setLayoutData(new RowData(graphWidth, graphHeight));
		refineComp.setLayout(lineLayout);
		
		/**
		 * Refine layout
		 */
		final Composite refineButtons = new Composite(refineComp, SWT.NULL);
		refineButtons.setLayoutData(new RowData(GUITools.buttonWidth + 50, GUITools.buttonWidth * 6));
		refineButtons.setLayout(columnLayout);
		
		// Select invariants
		final Button assumptionButton = new Button(refineButtons, SWT.PUSH);
		assumptionButton.setText("load invariant assumption");
		assumptionButton.setLayoutData(new RowData(GUITools.buttonWidth, GUITools.buttonHeight));
		
		// Select property
		final Button propertyButton = new Button(refineButtons, SWT.PUSH);
		propertyButton.setText("load safety property");
		propertyButton.setLayoutData(new RowData(GUITools.buttonWidth, GUITools.buttonHeight));
		
		// Select BDD package
		final Group BDDGroup = new Group(refineButtons, SWT.NULL);
		BDDGroup.setText("select BDD package");
		BDDGroup.setLayout(columnLayout);
		
		// The combo is editable (SWT.DROP_DOWN without READ_ONLY), so its initial text is only a
		// prompt; SelectBDDPackage, attached below, handles picks among the three listed packages.
		GUITools.BDDCombo = new Combo(BDDGroup, SWT.DROP_DOWN);
		GUITools.BDDCombo.setLayoutData(new RowData(GUITools.buttonWidth, GUITools.buttonHeight));
		GUITools.BDDCombo.setText("Select BDD package");
		GUITools.BDDCombo.setLayoutData(new RowData(GUITools.buttonWidth, GUITools.buttonHeight));
		GUITools.BDDCombo.add("JavaBDD");
		GUITools.BDDCombo.add("Cudd");
		GUITools.BDDCombo.add("Buddy");
		// Set maximum deadlocks
		final Group deadlockGroup = new Group(refineButtons, SWT.NULL);
		deadlockGroup.setText("set maximum deadlocks");
		deadlockGroup.setLayout(lineLayout);
		
		// Only digits can be typed here, because of the Verify listener at the end of init; the
		// apply button next to it runs ApplyDeadlockLimit.
		GUITools.deadlockLimit = new Text(deadlockGroup, SWT.V_SCROLL | SWT.BORDER);
		GUITools.deadlockLimit.setLayoutData(new RowData(GUITools.buttonWidth-100, GUITools.buttonHeight));
		
		final Button deadlockLimitButton = new Button(deadlockGroup, SWT.PUSH);
		deadlockLimitButton.setText("apply");
		deadlockLimitButton.setLayoutData(new RowData(50, GUITools.buttonHeight));
		
		// Set memory allocation
		final Group memoryGroup = new Group(refineButtons, SWT.NULL);
		memoryGroup.setText("set memory allocation (in MB)");
		memoryGroup.setLayout(lineLayout);
		
		// Digit-only in the same way as the deadlock limit; its apply button runs
		// ApplyMemoryLimit.
		GUITools.memoryLimit = new Text(memoryGroup, SWT.V_SCROLL | SWT.BORDER);
		GUITools.memoryLimit.setLayoutData(new RowData(GUITools.buttonWidth-100, GUITools.buttonHeight));
		
		final Button memoryLimitButton = new Button(memoryGroup, SWT.PUSH);
		memoryLimitButton.setText("apply");
		memoryLimitButton.setLayoutData(new RowData(50, GUITools.buttonHeight));
		
		// Settings buttons
		final Button saveSettingsButton = new Button(refineButtons, SWT.PUSH);
		saveSettingsButton.setText("save settings");
		saveSettingsButton.setLayoutData(new RowData(GUITools.buttonWidth, GUITools.buttonHeight));

		final Button loadSettingsButton = new Button(refineButtons, SWT.PUSH);
		loadSettingsButton.setText("load settings");
		loadSettingsButton.setLayoutData(new RowData(GUITools.buttonWidth, GUITools.buttonHeight));

		final Button advancedButton = new Button(refineButtons, SWT.PUSH);
		advancedButton.setText("advanced options");
		advancedButton.setLayoutData(new RowData(GUITools.buttonWidth, GUITools.buttonHeight));

		final Button setDefaultButton = new Button(refineButtons, SWT.PUSH);
		setDefaultButton.setText("make current settings default");
		setDefaultButton.setLayoutData(new RowData(GUITools.buttonWidth, GUITools.buttonHeight));

		final Button resetButton = new Button(refineButtons, SWT.PUSH);
		resetButton.setText("reset setting to default");
		resetButton.setLayoutData(new RowData(GUITools.buttonWidth, GUITools.buttonHeight));

		final Button restoreDefaultButton = new Button(refineButtons, SWT.PUSH);
		restoreDefaultButton.setText("restore default settings to original");
		restoreDefaultButton.setLayoutData(new RowData(GUITools.buttonWidth, GUITools.buttonHeight));
		
		/**
		 * Settings console
		 */
		GUITools.refinementConsole = new Text(refineComp, SWT.READ_ONLY | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		GUITools.refinementConsole.setLayoutData(new RowData(mainConsoleWidth, mainConsoleHeight));

		// Settings load from a file named "default settings" in the working directory. When that
		// file is absent, GUITools.restoreOriginalDefaultSettings is called first, and only then
		// is the file loaded.
		File defaultSettings = new File("default settings");
		if (! defaultSettings.exists()) {
			GUITools.restoreOriginalDefaultSettings();
		}
		Config.getConfig().loadSettings("default settings");

		// Clear console buttons
		final Button mainClearButton = new Button(buttons, SWT.PUSH);
		// Both clear buttons are created after the other controls, so RowLayout places each one at
		// the end of its column.
		mainClearButton.setText("Clear console");
		mainClearButton.setLayoutData(new RowData(GUITools.buttonWidth, GUITools.buttonHeight));

		final Button refineClearButton = new Button(refineButtons, SWT.PUSH);
		refineClearButton.setText("Clear console");
		refineClearButton.setLayoutData(new RowData(GUITools.buttonWidth, GUITools.buttonHeight));
		
		/**
		 * Pack tab folder.
		 */
		tabFolder.pack();

		/**
		 * Button listeners
		 */
		button1.addSelectionListener(new GlobalPositiveMapping());
		button2.addSelectionListener(new GlobalFixedPoint());
		button3.addSelectionListener(new GlobalLinearAnalysis());
		
		mainClearButton.addSelectionListener(new ClearMainConsole());
		refineClearButton.addSelectionListener(new ClearRefinementConsole());

		assumptionButton.addSelectionListener(new OpenInvariantAssumption(GUITools.shell));
		propertyButton.addSelectionListener(new OpenSafetyProperty(GUITools.shell));
		GUITools.BDDCombo.addSelectionListener(new SelectBDDPackage());
		saveSettingsButton.addSelectionListener(new SaveSettings(GUITools.shell));
		loadSettingsButton.addSelectionListener(new LoadSettings(GUITools.shell));
		advancedButton.addSelectionListener(new OpenAdvancedOptions(GUITools.shell));
		memoryLimitButton.addSelectionListener(new ApplyMemoryLimit(GUITools.shell));
		setDefaultButton.addSelectionListener(new SetDefaultSettings(GUITools.shell));
		resetButton.addSelectionListener(new ResetSettings(GUITools.shell));
		restoreDefaultButton.addSelectionListener(new RestoreOriginalDefaultSettings(GUITools.shell));
		deadlockLimitButton.addSelectionListener(new ApplyDeadlockLimit(GUITools.shell));
		nextDeadlockButton.addSelectionListener(new SelectNextDeadlock(GUITools.shell));
		previousDeadlockButton.addSelectionListener(new SelectPreviousDeadlock(GUITools.shell));
		
		// Only allow deadlock limit and memory to be written in as numbers.
		GUITools.memoryLimit.addListener(SWT.Verify, new Listener() {
			// e.text is the text about to be inserted, and any non-digit rejects the whole
			// insertion, so pasting "12a" inserts nothing. A deletion carries empty text and
			// passes, because the loop never runs.
			public void handleEvent(Event e) {
				String string = e.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				e.doit = true;
				for (int i = 0; i < chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						e.doit = false;
						return;
					}
				}
			}
		});

		GUITools.deadlockLimit.addListener(SWT.Verify, new Listener() {
			// Same digit-only check as the memory field: for "250" every char lies in '0'..'9', so
			// doit stays true.
			public void handleEvent(Event e) {
				String string = e.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				e.doit = true;
				for (int i = 0; i < chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						e.doit = false;
						return;
					}
				}
			}
		});
		
		/**
		 * Open Program
		 */
		GUITools.shell.pack();
		// Packing first sizes the shell to the tab folder before the shell is shown.
		GUITools.shell.open();

		// Standard SWT loop: readAndDispatch handles one pending event and returns false when none
		// is waiting, and sleep then blocks until the next one. The loop ends when the main shell
		// is disposed, and then the display is released.
		while (!GUITools.shell.isDisposed()) {
			if (!GUITools.display.readAndDispatch()) {
				GUITools.display.sleep();
			}
		}
		GUITools.display.dispose();
	}

	/**
	 * The three analysis listeners differ only in the "method" value they write: "pm" here,
	 * "linear" and "fp" below.
	 */
	class GlobalPositiveMapping implements SelectionListener {
		public void widgetSelected(SelectionEvent event) {
			try {
				Config.getConfig().setString("method",
						"pm");
				Config.getConfig().setString("gui", "true");
				// mInFile is set by the Open menu item and, from the example's modelfile, by the
				// Open example menu item.
				Config.getConfig().setString("modelfile", mInFile);
				// A new DFinder is built per click, and this listener does not return until
				// startAnalysis does.
				dfinder = new DFinder();
				List<Expr> deadlocksExpr = dfinder.startAnalysis();
				displayDeadlocks(deadlocksExpr);
			} catch (Exception e) {
				// If the run throws, the exception is printed and displayDeadlocks is not reached,
				// so the previous deadlock list and selection stay as they were.
				e.printStackTrace();
			}
		}

		public void widgetDefaultSelected(SelectionEvent event) {

		}
	}

	class GlobalLinearAnalysis implements SelectionListener {
		public void widgetSelected(SelectionEvent event) {
			try {
				Config.getConfig().setString("method",
						"linear");
				Config.getConfig().setString("gui", "true");
				Config.getConfig().setString("modelfile", mInFile);
				dfinder = new DFinder();
				List<Expr> deadlocksExpr = dfinder.startAnalysis();
				displayDeadlocks(deadlocksExpr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void widgetDefaultSelected(SelectionEvent event) {

		}
	}

	class GlobalFixedPoint implements SelectionListener {
		public void widgetSelected(SelectionEvent event) {
			try {
				Config.getConfig().setString("method",
						"fp");
				Config.getConfig().setString("gui", "true");
				Config.getConfig().setString("modelfile", mInFile);
				dfinder = new DFinder();
				List<Expr> deadlocksExpr = dfinder.startAnalysis();
				displayDeadlocks(deadlocksExpr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void widgetDefaultSelected(SelectionEvent event) {

		}
	}
	
	/**
	 * Convert deadlock Expressions to String map
	 */
	void displayDeadlocks(List<Expr> deadlocksExpr) {
		// Replaces the shared deadlock list on each call; a null result leaves the list empty and
		// the selection box blank.
		GUITools.deadlocks = new ArrayList<Map<String, String>>();
		GUITools.deadlocks.clear();
		if (deadlocksExpr != null) {
			for (Expr dl : deadlocksExpr) {
				// Map of deadlock states for each component
				Map<String, String> nodeStates = new HashMap<String, String>();
				
				// The pospP() string is parsed by text shape alone. Terms are joined by " & ", and
				// a term may wrap several states in chevrons. For example "<C1_s0 C2_idle> &
				// C_s_var = 1" yields {C1=s0, C2=idle}, because the "_var" term is dropped.
				String dlStr = dl.pospP();
				
				// Split expression at conjunctions '&'
				String[] deadlockStates = dlStr.split(" & ");
				for (String deadlock : deadlockStates) {
					// Ignore non-active variables and data terms such as "K_x = 3"
					if (! deadlock.contains("_var") && ! deadlock.contains("=")) {

						// Clean up deadlock by trimming chevrons
						deadlock = deadlock.replaceAll("<", "");
						deadlock = deadlock.replaceAll(">", "");
						deadlock = deadlock.trim();
						
						// Split deadlock states into singles for each component
						String[] states = deadlock.split(" ");
						// Each space-separated token is split at its first underscore only: the
						// text before it is the component name, the rest is the state. For example
						// "C1_s0" maps C1 to s0, and "a_b_c" maps a to b_c. If a component name
						// repeats within one deadlock, the later state overwrites the earlier one.
						for (String state : states) {
							// Store state in correct component
							String[] parts = state.split("_", 2);
							nodeStates.put(parts[0], parts[1]);
						}
					}
				}
				// And finally add deadlock to variable in GUITools
				GUITools.deadlocks.add(nodeStates);
			}
		}
		
		// Set deadlock selection to 0 and update text display
		GUITools.deadlockSelection = 0;
		// The selection is stored 0-based but shown 1-based, so the first deadlock reads "1".
		if (! GUITools.deadlocks.isEmpty())
			GUITools.deadlockSelectionText.setText(Integer.toString(GUITools.deadlockSelection + 1));
		else
			GUITools.deadlockSelectionText.setText("");
	}
	
	/**
	 * Selection listener to clear the main console
	 */
	class ClearMainConsole implements SelectionListener {
		public void widgetSelected(SelectionEvent event) {
			try {
				// Only the visible console text is cleared; GUITools.deadlocks and the graph are
				// left untouched.
				GUITools.mainConsole.setText("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void widgetDefaultSelected(SelectionEvent event) {

		}
	}

	/**
	 * Selection listener to clear the refinement console
	 */
	class ClearRefinementConsole implements SelectionListener {
		public void widgetSelected(SelectionEvent event) {
			try {
				GUITools.refinementConsole.setText("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void widgetDefaultSelected(SelectionEvent event) {

		}
	}
	
	@Override
	public void output(String string) {
		// Text.insert puts the string at the caret and replaces any selected text. No newline is
		// added here, so callers supply their own.
		GUITools.mainConsole.insert(string);
	}

	public void outputRefinement(String string) {
		// Same insertion behaviour as output, aimed at the Settings tab console.
		GUITools.refinementConsole.insert(string);
	}

	@Override
	public void warning(String string) {
		// Warnings get a "WARNING: " prefix and otherwise go through the same insertion as output.
		GUITools.mainConsole.insert("WARNING: " + string);
	}

	/**
	 * Opens a BIP model file directly; OpenExample below instead reads a configuration file that
	 * names the model.
	 */
	class Open implements SelectionListener {

		Shell shell;

		public Open(Shell shell) {
			this.shell = shell;
		}

		public void widgetSelected(SelectionEvent event) {

			FileDialog fd = new FileDialog(shell, SWT.OPEN);

			fd.setText("Open");
			// The dialog starts in C:/ and shows all files, with no filter by extension.
			fd.setFilterPath("C:/");
			String[] filterExt = { "*.*" };
			fd.setFilterExtensions(filterExt);

			// open returns null when the dialog is cancelled, and then nothing changes.
			String selected = fd.open();

			if (selected != null) {
				// The chosen path is echoed to the Controls console without a trailing newline.
				output(selected);

				mInFile = selected;
				
				// GUITools.model is replaced before drawing, and the cast requires the model root
				// to be a VerificationComponent.
				GUITools.model = new VerificationModel(mInFile);
				VerificationComponent root = (VerificationComponent) GUITools.model.getRoot();
				
				// The old graph and GUITools.nodeList are cleared first, so nodes from an earlier
				// model do not stay behind.
				clearGraph();
				GUITools.makeGraph(root, null, null, null, graph, "main graph");
				
				// The layout is set again and applied so the newly added nodes get positions.
				graph.setLayoutAlgorithm(new SpringLayoutAlgorithm(
						LayoutStyles.NO_LAYOUT_NODE_RESIZING), true);
				graph.applyLayout();
			}
		}

		public void widgetDefaultSelected(SelectionEvent event) {

		}
	}

	/**
	 * Builds a new help window with fixed, read-only text on each click.
	 */
	class Help implements SelectionListener {
		public void widgetSelected(SelectionEvent event) {

			final Shell helpShell = new Shell(GUITools.display);
			helpShell.setText("Help");
			helpShell.setLayout(new RowLayout(SWT.VERTICAL));

			Text text = new Text(helpShell, SWT.MULTI | SWT.WRAP
					| SWT.READ_ONLY | SWT.V_SCROLL | SWT.BORDER);
			text.setLayoutData(new RowData(650, 650));

			String helpText = "HOW TO USE DFINDER:\n" + "\n";
			helpText = helpText
					.concat("* To search for deadlocks in a BIP model, load it by clicking on 'File' and selecting 'Open BIP Model'.\n");
			helpText = helpText
					.concat("Once the model has been loaded, you may run a deadlock search on it by clicking the 'Global Positive Mapping' or the 'Global Fixed Point' button.\n");
			helpText = helpText
					.concat("If deadlocks are found, one of them will be selected at all time. You may cycle through deadlock selection in the 'Graph View' tab using the 'Next Deadlock' and 'Previous Deadlock' buttons.\n\n");
			helpText = helpText
					.concat("* To select a partition for the loaded BIP model, click on 'File' and select that option. You may also undo partitions from there.\n\n");
			helpText = helpText
					.concat("* If you want to create a new partition for a loaded BIP model, click on 'file' and select that option. This will open a new window with a visual representation of the graph, from which you will then need to create each section of the new partition.\n");
			helpText = helpText
					.concat("To create a new section for the partition, double-click the blue connector nodes you want this section to have (double-clicking a node again un-selects it). Once you have selected all the connector nodes you want this section to have, click on the 'Make sub-graph from nodes' button.\n");
			helpText = helpText
					.concat("Keep creating the sections of the partition. Once every connector node in the graph has been assigned to a section, you will be prompted to save the new partition to an .incr file. That file may be subsequently loaded as described earlier.\n\n");
			helpText = helpText
					.concat("* To modify the settings of the deadlock search, select the 'settings' tab. The controls there can be modified manually; if you can't find the parameter you're looking for, click on 'advanced options'.\n");
			helpText = helpText
					.concat("Rather than change settings manually, you can load them from a file (or save them to one such file) from the same tab. You may also revert the settings back to their start-up value by clicking on 'reset settings to default'.\n");
			helpText = helpText
					.concat("If you have modified the settings (or loaded them from a file), clicking on 'make current settings default' will make DFinder use your current settings on start-up from now on. This can be cancelled by clicking on 'restore default settings to original'."
							+ "\n\n");
			helpText = helpText
					.concat("* If you have loaded a BIP model, you may find its visual representation in the 'Graph View' tab. Red nodes represent components, blue nodes represent connectors.\n");
			helpText = helpText
					.concat("Double-clicking on a node will cause its data to be displayed in the console in the 'Controls' tab. In the case of a component node, it will also display a graph representation of the component's inner architecture in a pop-up window.\n");
			helpText = helpText
					.concat("If a deadlock is currently selected, each component node will have a corresponding deadlocked state. If you double-click on a component node to display the graph representation of its states, the node corresponding to the deadlocked state will be in red.");
			text.setText(helpText);

			// The 690 by 660 window wraps the 650 by 650 text area plus the RowLayout margins.
			helpShell.setSize(690, 660);
			helpShell.open();
			helpShell.setLocation(400, 150);
			helpShell.setVisible(true);
		}

		public void widgetDefaultSelected(SelectionEvent event) {

		}
	}
	
	/**
	 * Loads an example's configuration file into Config, then opens the model named by its
	 * "modelfile" entry.
	 */
	class OpenExample implements SelectionListener {

		Shell shell;

		public OpenExample(Shell shell) {
			this.shell = shell;
		}

		public void widgetSelected(SelectionEvent event) {

			FileDialog fd = new FileDialog(shell, SWT.OPEN);

			fd.setText("Open");
			fd.setFilterPath("C:/");
			String[] filterExt = { "*.*" };
			fd.setFilterExtensions(filterExt);

			String selected = fd.open();

			if (selected != null) {
				output(selected);

				// addFromFile runs before the reads below, because both mInFile and the model path
				// are then taken from the "modelfile" key in Config.
				Config.getConfig().addFromFile(selected);
				mInFile = Config.getConfig().getString("modelfile");

				GUITools.model = new VerificationModel(Config.getConfig().getString("modelfile"));
				VerificationComponent root = (VerificationComponent) GUITools.model.getRoot();

				clearGraph();
				GUITools.makeGraph(root, null, null, null, graph, "main graph");

				graph.setLayoutAlgorithm(new SpringLayoutAlgorithm(
						LayoutStyles.NO_LAYOUT_NODE_RESIZING), true);
				graph.applyLayout();
			}
		}

		public void widgetDefaultSelected(SelectionEvent event) {

		}
	}
	
	public void createPartControl(Composite parent) {}

	public void setFocus() {}

	/**
	 * Both collections are copied to arrays before disposing, so the loops do not walk the graph's
	 * live lists while items are disposed. Connections are disposed before nodes.
	 */
	public void clearGraph() {
		Object[] objects = graph.getConnections().toArray();
		for (int x = 0; x < objects.length; x++) {
			((GraphConnection) objects[x]).dispose();
		}

		objects = graph.getNodes().toArray();
		for (int x = 0; x < objects.length; x++) {
			((GraphNode) objects[x]).dispose();
		}
		
		// nodeList is emptied along with the graph, so double-click lookups see only the model
		// drawn next.
		GUITools.nodeList.clear();
	}

	/**
	 * Each launch disposes any previous progress window, so this object keeps at most one open.
	 * The title is written as "name: 0%", and updateProgressBar rebuilds it from the text up to
	 * the first colon.
	 */
	@Override
	public void launchProgressBar(String name) {
		if (progressShell != null)
			progressShell.dispose();
		progressShell = new Shell(GUITools.display);
		progressShell.setText(name + ": 0%");
		progressBar = new ProgressBar(progressShell, SWT.NULL);
		// The secondary bar is created hidden, and nothing in this class shows it.
		secondaryProgressBar = new ProgressBar(progressShell, SWT.NULL);
		secondaryProgressBar.setVisible(false);
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		// The bar runs from 0 to 100, matching the percentages updateProgressBar receives, and
		// sits at x 100 in the 350 by 100 window.
		progressBar.setBounds(100, 10, 200, 20);
		
		progressBar.setSelection(0);
		// The label gets no bounds here, and launchSecondaryProgressBar is the only method that
		// writes its text.
		label = new Label(progressShell, SWT.NULL);
		progressShell.setSize(350, 100);
		progressShell.open();
		progressShell.setLocation(400, 400);
		progressShell.setVisible(true);
	}

	@Override
	public void updateProgressBar(int number) {
		// Reaching 100 only hides the window; the next launchProgressBar disposes it and
		// builds a new shell. launchProgressBar must run first, or progressShell and progressBar
		// are null here.
		if (number >= 100)
			progressShell.setVisible(false);
		else {
			progressBar.setSelection(number);
			String name = progressShell.getText();
			// Keeps the title up to and including the first colon and appends the new percentage:
			// "Analysis: 0%" with number 42 becomes "Analysis: 42%". A title with no colon gives
			// indexOf -1, so the prefix is empty and the title becomes " 42%".
			name = name.substring(0, name.indexOf(":") + 1);
			progressShell.setText(name + " " + number + "%");
		}
	}

	/**
	 * Only writes "default" into the progress window's label, so launchProgressBar must have
	 * created that label first.
	 */
	@Override
	public void launchSecondaryProgressBar() {
		label.setText("default");
	}
	
	/**
	 * Does nothing; updates aimed at the secondary bar are ignored.
	 */
	@Override
	public void updateSecondaryProgressBar(int number) {
	}
}

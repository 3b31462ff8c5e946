package pelmerel.dfinder.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphNode;
import org.junit.Test;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.tests.bip2generators.PhilosopherGenerator;

/**
 * File > Open BIP file and Open example, the Graph View, the three analysis buttons, and the
 * deadlocks shown in a component's pop-up.
 */
public class GUIAnalysisTest extends GUITestBase {

	/** opens the gas station with File > Open BIP file, unless it is the model shown */
	static void openModel() {
		if (model.equals(call(() -> gui.mInFile)) && texts(gui.graph).contains("Atomic Component custom2"))
			return;
		click(menu("&Open BIP file"));
		chooseFile(model, true, () -> model.equals(gui.mInFile));
	}

	/** clears the console, presses the analysis button and returns what the console shows */
	static String analyse(String button) {
		click(button("Clear console"));
		click(button(button));
		return call(() -> GUITools.mainConsole.getText());
	}

	static List<String> texts(Graph graph) {
		return call(() -> graph.getNodes().stream().map(GraphNode::getText).collect(Collectors.toList()));
	}

	@Test
	public void openDrawsComponentsAndConnectors() {
		openModel();
		List<String> nodes = texts(gui.graph);
		assertEquals(nodes.toString(), 12, nodes.size());
		assertTrue(nodes.toString(), nodes.containsAll(List.of("Atomic Component op", "Atomic Component custom1",
				"Atomic Component pump1", "Atomic Component custom2", "Connector prepayCustom1", "Connector changeCustom2")));
		assertEquals(call(() -> GUITools.display.getSystemColor(SWT.COLOR_RED)),
				call(() -> node(gui.graph, "Atomic Component op").getBackgroundColor()));
		assertEquals(call(() -> GUITools.display.getSystemColor(SWT.COLOR_CYAN)),
				call(() -> node(gui.graph, "Connector startCustom1").getBackgroundColor()));
		// one edge per port: each customer's connectors join 3 + 2 + 3 + 2 ports
		assertEquals(20, (int) call(() -> gui.graph.getConnections().size()));
	}

	@Test
	public void theThreeAnalysesShowTheirDeadlocks() {
		openModel();
		// each button's method names a step of its own in the console
		String[][] runs = { { "Global Positive Mapping", "positive mapping" }, { "Global Fixed Point", "fixed point" },
				{ "Global Linear Analysis", "linear invariants" } };
		for (String[] run : runs) {
			click(button("Next Deadlock"));
			String console = analyse(run[0]);
			assertTrue(run[0] + ":\n" + console, console.contains(run[1]) && console.contains("custom1_S2")
					&& console.matches("(?s).*Found [1-9][0-9]* deadlocks.*"));
			// The list Next and Previous Deadlock step through starts again at the first.
			assertEquals(0, (int) call(() -> GUITools.deadlockSelection));
		}
	}

	/** the state painted red in the pop-up of the component, which then is closed */
	static String markedState(String component) {
		doubleClick(gui.graph, "Atomic Component " + component);
		Shell popup = shell("Atomic Component " + component);
		return call(() -> {
			Graph states = (Graph) popup.getChildren()[0];
			String marked = null;
			for (GraphNode n : states.getNodes())
				if (n.getBackgroundColor().equals(GUITools.display.getSystemColor(SWT.COLOR_RED)))
					marked = n.getText();
			popup.dispose();
			return marked;
		});
	}

	@Test
	public void nextAndPreviousDeadlockMarkTheComponentsStates() {
		openModel();
		analyse("Global Positive Mapping");
		List<Map<String, String>> deadlocks = call(() -> GUITools.deadlocks);
		assertEquals(3, deadlocks.size());
		assertEquals(deadlocks.get(0).get("custom2"), markedState("custom2"));
		// the description and the states of the double-clicked component
		String console = call(() -> GUITools.mainConsole.getText());
		assertTrue(console, console.contains("Selection: Atomic Component custom2 is a Component; DAtom Type Customers"));
		doubleClick(gui.graph, "Atomic Component custom1");
		Shell popup = shell("Atomic Component custom1");
		assertEquals(List.of("S0", "S1", "S2", "S3"), texts((Graph) call(() -> popup.getChildren()[0])));
		run(popup::dispose);

		click(button("Next Deadlock"));
		assertEquals("2", call(() -> GUITools.deadlockSelectionText.getText()));
		assertEquals(deadlocks.get(1).get("custom2"), markedState("custom2"));
		click(button("Previous Deadlock"));
		click(button("Previous Deadlock"));
		assertEquals("3", call(() -> GUITools.deadlockSelectionText.getText()));
		assertEquals(deadlocks.get(2).get("custom2"), markedState("custom2"));

		// a connector shows its description only
		doubleClick(gui.graph, "Connector startCustom1");
		console = call(() -> GUITools.mainConsole.getText());
		assertTrue(console, console.contains("Selection: Connector startCustom1 is a Connector; "));
	}

	/** the first start wrote every default setting, the parameter keys too */
	@Test
	public void firstStartWritesTheDefaultSettings() throws Exception {
		String defaults = call(() -> read("default settings"));
		for (String key : Config.getParameterList().keySet())
			assertTrue(defaults, defaults.contains("\n" + key + "="));
	}

	/** of a deadlock with data, the place of the component is marked and its data left out */
	@Test
	public void deadlocksWithDataMarkThePlace() {
		String step = new File("src/test/resources/models/step.bip").getAbsolutePath();
		click(menu("&Open BIP file"));
		chooseFile(step, true, () -> step.equals(gui.mInFile));
		String console = analyse("Global Positive Mapping");
		assertTrue(console, console.contains("t_B & t_x = 1"));
		assertEquals(List.of(Map.of("t", "B")), call(() -> GUITools.deadlocks));
		assertEquals("B", markedState("t"));
	}

	@Test
	public void openExampleAnalysesTheExamplesModel() throws Exception {
		openModel();
		// an example is a settings file naming its model
		String philo = new File(new PhilosopherGenerator().genPhiloForGlobal(3, DIR, true)).getAbsolutePath();
		String example = new File(DIR + "philo.example").getAbsolutePath();
		Files.write(new File(example).toPath(), ("modelfile=" + philo + "\n").getBytes());
		click(menu("&Open example"));
		chooseFile(example, true, () -> philo.equals(Config.getConfig().getString("modelfile")));
		assertTrue(texts(gui.graph).contains("Atomic Component P1"));
		String console = analyse("Global Positive Mapping");
		assertTrue(console, console.contains("Found 1 deadlocks"));
	}
}

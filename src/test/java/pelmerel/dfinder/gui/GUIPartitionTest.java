package pelmerel.dfinder.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.zest.core.widgets.Graph;
import org.junit.Test;

import pelmerel.dfinder.Config;

/**
 * File > Create New Partition, Set Partition and Undo Partition.
 */
public class GUIPartitionTest extends GUITestBase {

	static Set<String> words(String line) {
		return new HashSet<String>(Arrays.asList(line.trim().split(" ")));
	}

	@Test
	public void createSetAndUndoAPartition() throws Exception {
		click(menu("&Open BIP file"));
		chooseFile(model, true, () -> model.equals(gui.mInFile));
		click(menu("&Create New Partition"));
		Shell window = shell("CREATE NEW PARTITION");
		Graph graph = call(() -> (Graph) window.getChildren()[0]);
		Button make = button(window, "Make Sub-Graph From Nodes");

		// double-clicks pick connectors (border 4) and drop them again (border 1); components
		// are not taken
		for (String c : List.of("prepayCustom1", "startCustom1", "finishCustom1", "changeCustom1", "changeCustom2"))
			doubleClick(graph, "Connector " + c);
		doubleClick(graph, "Connector changeCustom2");
		doubleClick(graph, "Atomic Component op");
		assertEquals(4, (int) call(() -> node(graph, "Connector changeCustom1").getBorderWidth()));
		assertEquals(1, (int) call(() -> node(graph, "Connector changeCustom2").getBorderWidth()));
		assertEquals(1, (int) call(() -> node(graph, "Atomic Component op").getBorderWidth()));
		click(make);
		assertEquals(3, (int) call(() -> node(graph, "Connector startCustom1").getBorderWidth()));

		// the section that takes the last connectors asks where to save the partition
		String partition = new File(DIR + "gas.incr").getAbsolutePath();
		new File(partition).delete();
		for (String c : List.of("prepayCustom2", "startCustom2", "finishCustom2", "changeCustom2"))
			doubleClick(graph, "Connector " + c);
		click(make);
		// a cancelled save is asked for again by a press with nothing selected
		cancelFile();
		assertFalse(new File(partition).exists());
		click(make);
		chooseFile(partition, false, () -> new File(partition).length() > 0);
		// one line per section, naming the components its connectors join
		String[] lines = read(partition).split("\n");
		assertEquals(2, lines.length);
		assertEquals(Set.of("custom1", "op", "pump1"), words(lines[0]));
		assertEquals(Set.of("custom2", "op", "pump1"), words(lines[1]));

		click(menu("&Set Partition"));
		chooseFile(partition, true, () -> partition.equals(Config.getConfig().getString("incr_file")));
		assertTrue(call(() -> GUITools.mainConsole.getText()).contains(partition));
		click(menu("&Undo Partition"));
		assertEquals("", call(() -> Config.getConfig().getString("incr_file") + GUITools.BIPPartition));
	}
}

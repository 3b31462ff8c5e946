/*
 * Clears the partition setting by storing an empty string under incr_file in Config and in
 * GUITools.BIPPartition, then passes that value to GUITools.output.
 */
package pelmerel.dfinder.gui.partition;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.gui.GUITools;

public class UndoPartition implements SelectionListener{
	Shell shell;
	public UndoPartition(Shell aShell){
		shell=aShell;	
	}
	@Override
	public void widgetSelected(SelectionEvent event) {
		setPartition("");
		GUITools.output(GUITools.BIPPartition);
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {	
	}
	/**
	 * Sets the config entry and the GUI copy from the same argument, so the two stay equal.
	 */
	public void setPartition(String partition) {
		Config.getConfig().setString("incr_file", partition);
		GUITools.BIPPartition = partition;
	}	
}

package pelmerel.dfinder.gui.partition;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import pelmerel.dfinder.gui.GUITools;

/**
 * Lets the user choose a partition file (one line per section, as written by CreatePartition)
 * and makes it the partition selected for analysis.
 */
public class SelectPartition implements SelectionListener{
	Shell shell;
	public SelectPartition(Shell aShell){
		shell=aShell;	
	}
	@Override
	public void widgetSelected(SelectionEvent event) {
		try{
			FileDialog fd = new FileDialog(shell, SWT.OPEN);
			fd.setText("Open");
			String[] filterExt = { "*.incr", "*.*" };
			fd.setFilterExtensions(filterExt);
			String selected = fd.open();
			// A cancelled dialog returns null, so the current partition is kept. No model needs
			// to be loaded, since only the "incr_file" setting changes.
			if ( selected!=null ){
				GUITools.setPartition(selected);
				GUITools.output(GUITools.BIPPartition+"\n");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {	
	}
}

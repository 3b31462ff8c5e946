package pelmerel.dfinder.gui.settings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.gui.GUITools;

/**
 * Lets the user choose an invariant assumption file (in Yices syntax) and stores its path under
 * "invariant_assumption", where the deadlock analysis reads it.
 */
public class OpenInvariantAssumption implements SelectionListener{
	Shell shell;
	public OpenInvariantAssumption(Shell aShell){
		shell=aShell;	
	}
	@Override
	public void widgetSelected(SelectionEvent event) {
		try{
			FileDialog fd = new FileDialog(shell, SWT.OPEN);
			fd.setText("Open");
			String[] filterExt = { "*.*" };
			fd.setFilterExtensions(filterExt);
			String selected = fd.open();
			// A cancelled dialog returns null, so the current invariant assumption is kept.
			if ( selected!=null ){
				GUITools.outputRefinement("New invariant assumption is now "+selected+"\n");
				Config.getConfig().setString("invariant_assumption", selected);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {	
	}
}

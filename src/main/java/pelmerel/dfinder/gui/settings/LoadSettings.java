/*
 * Lets the user pick a file, loads Config settings from it and echoes the path to the refinement
 * output; cancelling the dialog loads nothing.
 */
package pelmerel.dfinder.gui.settings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.gui.GUITools;

public class LoadSettings implements SelectionListener{
	Shell shell;
	public LoadSettings(Shell aShell){
		shell=aShell;	
	}
	@Override
	public void widgetSelected(SelectionEvent event) {
		try{
			FileDialog fd = new FileDialog(shell, SWT.OPEN);
			fd.setText("Open");
			fd.setFilterPath("C:/");
			String[] filterExt = { "*.*" };
			fd.setFilterExtensions(filterExt);
			String selected = fd.open();
			if ( selected!=null ){
				Config.getConfig().loadSettings(selected);
				GUITools.outputRefinement(selected+"\n");
			}
			// A nested event loop then dispatches display events until the shell given to the
			// constructor is disposed, so this handler returns only after that shell closes.
			while (!shell.isDisposed()) {
				if (!GUITools.display.readAndDispatch()) {
					GUITools.display.sleep();
				}
			}
		}catch (Exception e) {
			// An exception from the dialog or from loading skips the loop and is only printed.
			e.printStackTrace();
		}
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {		
	}
}

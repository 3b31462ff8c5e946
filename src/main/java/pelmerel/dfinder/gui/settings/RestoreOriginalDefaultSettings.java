/*
 * Calls GUITools.restoreOriginalDefaultSettings and reports it on the refinement output, then
 * keeps dispatching display events until the constructor's shell is disposed.
 */
package pelmerel.dfinder.gui.settings;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

import pelmerel.dfinder.gui.GUITools;

public class RestoreOriginalDefaultSettings implements SelectionListener{
	Shell shell;
	public RestoreOriginalDefaultSettings(Shell aShell){
		shell=aShell;	
	}
	@Override
	public void widgetSelected(SelectionEvent event) {
		try{
			GUITools.restoreOriginalDefaultSettings();
			GUITools.outputRefinement("default start-up settings restored to original version\n");
			// The handler returns only after that shell closes; an exception from either call
			// skips the loop and is printed.
			while (!shell.isDisposed()) {
				if (!GUITools.display.readAndDispatch()) {
					GUITools.display.sleep();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {		
	}
	
}

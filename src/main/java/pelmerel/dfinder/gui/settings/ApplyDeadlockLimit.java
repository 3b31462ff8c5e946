/*
 * Copies the text of the deadlock-limit field into the limit entry of Config, echoing the new
 * value to the refinement output first.
 */
package pelmerel.dfinder.gui.settings;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.gui.GUITools;

public class ApplyDeadlockLimit implements SelectionListener{
	Shell shell;
	public ApplyDeadlockLimit(Shell aShell){
		shell=aShell;	
	}
	@Override
	public void widgetSelected(SelectionEvent event) {
		try{	
			// The text is stored unchecked, so any content, an empty field included, becomes the
			// value.
			String selected=GUITools.deadlockLimit.getText();
			GUITools.outputRefinement("New deadlock limit is now "+selected+"\n");
			Config.getConfig().setString("limit", selected);
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {	
	}

}

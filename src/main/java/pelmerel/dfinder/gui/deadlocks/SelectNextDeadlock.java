/*
 * Advances the shared deadlock index held in GUITools by one, wrapping back to the first entry
 * past the end, and shows the new position, counted from one, in the selection text field.
 */
package pelmerel.dfinder.gui.deadlocks;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

import pelmerel.dfinder.gui.GUITools;

public class SelectNextDeadlock implements SelectionListener{
	Shell shell;
	public SelectNextDeadlock(Shell aShell){
		shell=aShell;	
	}
	@Override
	public void widgetSelected(SelectionEvent event) {
		try{	
			GUITools.deadlockSelection++;
			// With three deadlocks, index 2 becomes 3 and wraps to 0, displayed as 1.
			if ( GUITools.deadlockSelection>=GUITools.deadlocks.size() ){
				GUITools.deadlockSelection=0;
			}
			GUITools.deadlockSelectionText.setText(Integer.toString(GUITools.deadlockSelection+1));
				
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {	
	}

}

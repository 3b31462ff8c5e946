/*
 * Steps the shared deadlock index held in GUITools back by one, wrapping from the first entry to
 * the last, and shows the new position, counted from one, in the selection text field.
 */
package pelmerel.dfinder.gui.deadlocks;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

import pelmerel.dfinder.gui.GUITools;

public class SelectPreviousDeadlock implements SelectionListener{
	Shell shell;
	public SelectPreviousDeadlock(Shell aShell){
		shell=aShell;	
	}
	@Override
	public void widgetSelected(SelectionEvent event) {
		try{	
			GUITools.deadlockSelection--;
			// With three deadlocks, index 0 becomes -1 and wraps to 2, displayed as 3.
			if ( GUITools.deadlockSelection<0 ){
				GUITools.deadlockSelection=GUITools.deadlocks.size()-1;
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

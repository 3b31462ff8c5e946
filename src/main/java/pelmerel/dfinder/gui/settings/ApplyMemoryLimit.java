/*
 * Copies the text of the memory-limit field into the mem entry of Config, echoing the new value
 * with an MB suffix to the refinement output.
 */
package pelmerel.dfinder.gui.settings;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.gui.GUITools;

public class ApplyMemoryLimit implements SelectionListener{
	Shell shell;
	public ApplyMemoryLimit(Shell aShell){
		shell=aShell;	
	}
	@Override
	public void widgetSelected(SelectionEvent event) {
		try{	
			// The text is stored unchecked, so any content, an empty field included, becomes the
			// value.
			String selected=GUITools.memoryLimit.getText();
			GUITools.outputRefinement("New memory limit is now "+selected+"MB\n");
			Config.getConfig().setString("mem", selected);
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {	
	}

}

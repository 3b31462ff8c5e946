package pelmerel.dfinder.gui.settings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.gui.GUITools;

/**
 * Lets the user choose a safety property file and stores its path under "property". The
 * path is saved and loaded with the settings.
 */
public class OpenSafetyProperty implements SelectionListener{
	Shell shell;
	public OpenSafetyProperty(Shell aShell){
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
			// A cancelled dialog returns null, so the current safety property is kept.
			if ( selected!=null ){
				GUITools.outputRefinement("New safety property is now "+selected+"\n");
				Config.getConfig().setString("property", selected);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {	
	}
}

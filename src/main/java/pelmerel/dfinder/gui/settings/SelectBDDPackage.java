/*
 * Maps the combo box choice to the short name stored under bddpackage in Config, and reports the
 * stored name.
 */
package pelmerel.dfinder.gui.settings;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.gui.GUITools;

public class SelectBDDPackage implements SelectionListener{
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Three labels are translated, for example Cudd becomes cudd; any other text is stored as
		// shown.
		String selected = GUITools.BDDCombo.getText();
        if(selected.equals("JavaBDD")){
        	selected="j";
        }
        if(selected.equals("Cudd")){
        	selected="cudd";
        }
        if(selected.equals("Buddy")){
        	selected="buddy";
        }
        GUITools.outputRefinement("New BDD package is now "+selected+"\n");
        Config.getConfig().setString("bddpackage", selected);
	}

}

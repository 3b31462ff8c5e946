/*
 * Opens a two-column window with one row per Config parameter, showing its name and an editable
 * value, and writes edited values back to Config when the apply button is pressed. Rows follow the
 * order of the parameter map's key set. The name and value arrays share indices, so applySettings
 * can pair them.
 */
package pelmerel.dfinder.gui.settings;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.gui.GUITools;

public class OpenAdvancedOptions implements SelectionListener{
	Shell shell;
	public OpenAdvancedOptions(Shell aShell){
		shell=aShell;	
	}
	/**
	 * Stores one edited value under the name shown beside it and reports it; an emptied field is
	 * skipped, so Config keeps its old value.
	 */
	public void applySettings(Label nameLabel, Text valueConsole){
		String value=valueConsole.getText();
		String name=nameLabel.getText();
		if (value.length()>0){
			GUITools.outputRefinement("New "+name+" is now "+value+"\n");
			Config.getConfig().setString(name, value);
		}
	}
	/**
	 * Pairs label i with field i; both arrays are sized from the same parameter count.
	 */
	public void applySettings(Label[] nameLabel, Text[] valueConsole){
		for (int i=0; i<nameLabel.length; i++){
			applySettings(nameLabel[i],valueConsole[i]);
		}
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		try{
			Shell optionsShell = new Shell(GUITools.display);
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 2;
			optionsShell.setLayout(gridLayout);
			optionsShell.setText("options");
			Label[] nameLabels = new Label[Config.getParameterList().size()];
			Text[] valueConsoles = new Text[Config.getParameterList().size()];
			// The header labels fill the first grid row, one per column.
			Label label1=new Label(optionsShell, SWT.NONE);
			label1.setText("VARIABLES");
			Label label2=new Label(optionsShell, SWT.NONE);
			label2.setText("VALUES");
			// Each key's toString becomes the label text, which is then used to read the value
			// back, so each field starts with that parameter's current value.
			Set keys = Config.getParameterList().keySet();
			Iterator iterator=keys.iterator();
			int i=0;
			while(iterator.hasNext()){
				// Each label and text pair fills one row of the two-column grid, with the name on
				// the left.
				nameLabels[i] = new Label(optionsShell, SWT.BORDER | SWT.V_SCROLL);
				nameLabels[i].setLayoutData(new GridData(200,30));
				nameLabels[i].setText(iterator.next().toString());
				valueConsoles[i]=new Text(optionsShell, SWT.BORDER | SWT.V_SCROLL);
				valueConsoles[i].setLayoutData(new GridData(200,30));
				valueConsoles[i].setText(Config.getParameterList().get(nameLabels[i].getText()));
				i++;
			}
			final Button applyButton = new Button(optionsShell, SWT.PUSH);
			applyButton.setText("apply settings");
			applyButton.setLayoutData(new GridData(200,50));
			applyButton.addSelectionListener(new SelectionListener(){
				@Override
				public void widgetSelected(SelectionEvent event) {
					// The fields are read at press time, so edits made since the window opened are
					// applied; the arrays are captured as effectively final locals.
					applySettings(nameLabels,valueConsoles);
				}		
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {			
				}
			});			
			optionsShell.setSize(470, 600);
			optionsShell.open();
			optionsShell.setLocation(400, 400);
			optionsShell.setVisible(true);
		}catch (Exception e) {
			 e.printStackTrace();
		}
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {	
	}

}

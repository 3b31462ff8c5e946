/*
 * Prints a textual dump of a loaded model's root: its name and, when the root's type is compound,
 * each subcomponent with its atom type data, then each connector's name.
 */
package pelmerel.dfinder.bip2;

import java.io.IOException;

import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Model.DAtomType;

public class DataTransferModel extends VerificationModel
{

	public DataTransferModel(String filename)
	{
		super(filename);
	}
	
	public void transform() throws IOException
	{
		VerificationComponent root = (VerificationComponent)getRoot();
		// verif is called on the root first, with null and "pm", before any component is visited.
		root.verif(null, "pm");
		System.out.println("Root = " + root.getName());
		
		if(root.type() instanceof VerificationCompoundType)
		{
			System.out.println("Number of components = " + ((VerificationCompoundType)root.type()).getComponents().size());
			VerificationCompoundType ct = (VerificationCompoundType)root.type();
			
			for(Object o : ct.getComponents())
			{
				VerificationComponent comp = (VerificationComponent) o;
				System.out.println(comp.getName());
				// computeCI is called on every subcomponent, including non-atomic ones, before an
				// atom type's getCI result is printed.
				comp.computeCI();
				if(comp.type() instanceof DAtomType)
				{
					DAtomType atype = (DAtomType) comp.type();
					System.out.println("Atom Type = " + atype.getName());
					System.out.println(atype.getCI());
					for(Object v : atype.variables())
					{
						Expr var = (Expr) v;
						System.out.println(var.toStringrep());
					}
				}
			}
			
			for(Object o : ct.getConnectors())
			{
				VerificationConnector conn = (VerificationConnector) o;
				System.out.println(conn.getName());
			}
		}
		else
			return;
	}
}

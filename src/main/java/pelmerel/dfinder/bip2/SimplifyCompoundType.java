/*
 * Extends the compound invariant with linear invariants from an external Simplify run, and builds
 * transition relations one interaction at a time. computeII writes the connectors' interaction
 * constraints to a file, runs the tool, translates its output together with the components'
 * initial state names into solver assertions, and conjoins the resulting YicesExpr with the
 * inherited invariant. Intermediate files sit under the configured output directory and are
 * deleted before each rewrite. getNextStates builds one relation per interaction on first use and
 * reuses them for every later post-image.
 */
package pelmerel.dfinder.bip2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ujf.verimag.bip.Core.Behaviors.ComponentType;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.EMFExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.YicesExpr;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DConnector;
import pelmerel.dfinder.bip2.Model.ModelStructure;
import pelmerel.dfinder.parsers.Simplify2YicesParser;

public class SimplifyCompoundType extends VerificationCompoundType{
	
	/**
	 * Both stay null until the first getNextStates call fills them; interactions being null is the
	 * signal to build.
	 */
	private List<DConnector.DInteraction> interactions = null;
    private List<Expr> translist = null;
    
	public SimplifyCompoundType(ComponentType type,  ModelStructure dModel) {
        super(type, dModel);
        
    }
	
	@Override
	protected Expr computeII(String method) throws IOException {

            Expr ii = super.computeII(method);
            String fileName = Config.getConfig().getString("output") + "simplify.ys";
            Config.getConfig().startTimer("Start computing linear invariants", true);
            genLinearInv(fileName);
            Config.getConfig().stopTimer();
            YicesExpr linearInv = new YicesExpr(fileName, vc());
            
            // An invariant that is already a YicesExpr is conjoined directly; any other is first
            // converted by BDDtoSatnew so both operands are the same kind.
            if(ii instanceof YicesExpr){
        		 ii = ii.and(linearInv);
        		 return ii;
        	 }
            Expr concrete_ii = BDDtoSatnew(ii);
            concrete_ii = concrete_ii.and(linearInv);
            return concrete_ii;
    }
	
	/**
	 * RandomAccessFile in rw mode does not truncate an existing file, which is why genLinearInv
	 * deletes each target before these writers run.
	 */
	protected void genSimplifyInput(String fileName) throws IOException{
		RandomAccessFile outputF = new RandomAccessFile(fileName, "rw");
		outputF.writeBytes(genInteractionsConstraints()+"\n");	
		outputF.close();
	}
	protected void genInitialStates(String fileName) throws IOException{
		RandomAccessFile outputF = new RandomAccessFile(fileName, "rw");
		try {
			outputF.writeBytes(genInitialStates());
		} finally {
			outputF.close();
		}
	}
	
	/**
	 * The steps run in a fixed order: interaction constraints, the tool run, initial state names,
	 * definitions and constraints into output, translation into a temporary file, then appending
	 * that file to output as assertions. Output is deleted first because genVarDef writes from
	 * offset zero and would otherwise leave old bytes past its end.
	 */
	public void genLinearInv(String output) throws IOException{
		String input = Config.getConfig().getString("output")+"simplify_input.simp";
		delFile(input);
		genSimplifyInput(input);
		String simplifyOutput = Config.getConfig().getString("output")+"simplify_output.simp";
		delFile(simplifyOutput);
		callSimplify(input, simplifyOutput);
		String initialStates =  Config.getConfig().getString("output")+"initial_states.txt";
		delFile(initialStates);
		genInitialStates(initialStates);
		
		delFile(output);
		genVarDef(output);
		
		String tmp_output = Config.getConfig().getString("output")+"tmp_output.ys";
		
		simplifyToYices(initialStates,simplifyOutput,tmp_output);
		
		
		BufferedReader dis = null;
		try {
			RandomAccessFile outputFile = new  RandomAccessFile(output, "rw"); 
			// Seeks to the end so the assertions follow the definitions genVarDef just wrote.
			outputFile.seek(outputFile.length());
			dis = new BufferedReader(new FileReader(tmp_output));
			String str;
			while((str = dis.readLine())!=null){
				// Lines of three characters or fewer are skipped; longer ones get _var renamed to
				// _var- to match the names defined in the solver file, e.g. x_var becomes x_var-.
				if(str.length()>3){
					str = str.replaceAll("_var", "_var-");
					outputFile.writeBytes("(assert "+str+")\n");
				}
			}   
			outputFile.close();
			dis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public void callSimplify(String input, String output){
		// The command is split at whitespace, so the tool path and the file names must not
		// contain spaces.
		String command = Config.getConfig().getString("Simplify")+" "+input+" "+output;
		Process p = null;
        try {
            // The tool writes to our own output streams, so no full pipe can block it.
            p = new ProcessBuilder(command.split("\\s+")).inheritIO().start();
            // Blocks until the tool exits; a nonzero code becomes an IllegalStateException, so
            // computeII fails before any later step reads the tool's output.
            int exitCode = p.waitFor();
            if (exitCode != 0) {
                throw new IllegalStateException("simplify exited with code " + exitCode);
            }
            System.out.println("# finished calling simplify. Output to "+output);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // The interrupt flag is restored before rethrowing so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
	}
	private void simplifyToYices(String initialStates, String input, String parsedOutput ) {
		File fIstates = null;
        File fsimplify = null;
        fIstates = new File(initialStates);
        fsimplify = new File(input);
        File fYices = new File(parsedOutput);
        
        translateToYices(fIstates, fsimplify, fYices);
	}
	
	/**
	 * Opens the two inputs before the output, so on FileNotFoundException the first null stream
	 * tells which input was missing; if both inputs opened, the failure came from the output file.
	 */
	private void translateToYices(File fIstates, File fsimplify, File fYices) {
		BufferedInputStream simplifyIn = null;
        BufferedInputStream istatesIn = null;
        BufferedOutputStream yicesOut = null;
        try {
            simplifyIn = new BufferedInputStream(new FileInputStream(fsimplify));
            istatesIn = new BufferedInputStream(new FileInputStream(fIstates));
            yicesOut = new BufferedOutputStream(new FileOutputStream(fYices, false));
            
            Simplify2YicesParser.translation(istatesIn, simplifyIn, yicesOut);
           
            System.out.println("TestSimplify2Yices: \"" + fsimplify.getAbsolutePath()
                    + "\" written");
            simplifyIn.close();
            istatesIn.close();
            yicesOut.close();
        } catch (FileNotFoundException e) {
            if (simplifyIn == null) {
                System.err.println("Error: " + fsimplify.getName()
                        + " does not exist");
            } else if (istatesIn == null) {
                System.err.println("Error: " + fIstates.getName()
                        + " does not exist");
            } else {
                System.err.println("Error: unexpected I/O Error");
            }
            throw new IllegalStateException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
	}
	
	private String getLocs(){
		String def =  "";
		for (DComponent comp : getComponents()) {
			def += ((SimplifyComponent)comp).getLocs();
		}	
		return def;
	}
	
	/**
	 * All definitions are written before any constraint, so every name is defined before an assert
	 * refers to it; an IOException is only printed.
	 */
	private void genVarDef(String fileName){
		try {
			RandomAccessFile file = new  RandomAccessFile(fileName, "rw");
			for(DComponent comp:getComponents()){         
                file.writeBytes(((SimplifyComponent) comp).genVarDef());
            }
			for(DComponent comp:getComponents()){         
                file.writeBytes(((SimplifyComponent) comp).genVarContraints()+"\n");
            }
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private String genTransitionDef(){
		String def =  "";
		for (DConnector conn : getConnectors()) {
			def += ((SimplifyConnector)conn).genTransitionDef();
		}
		return def;
	}
	private String genInteractionsConstraints(){
		String def =  "";
		for (DConnector conn : getConnectors()) {
			def += ((SimplifyConnector)conn).genInteractionsConstraints();
		}
		return def;
	}
	
	/**
	 * One line per component in component order; a component with no initial state contributes an
	 * empty line.
	 */
	private String genInitialStates(){
		String str = "";
		
		for(DComponent comp:getComponents()){
			str += ((SimplifyComponent) comp).getInitial()+"\n";
		}
		return str;
	}
	
	private void delFile(String filename){
		File file = new File(filename);
		if(file.exists()){
			file.delete();
		}
	}
	
	@Override
    public Expr getTransitionRelation() {
        return super.getTransitionRelation();
    }
	
	 /**
	  * Next states are kept in a set, so identical post-images from different interactions appear
	  * once, and empty images are dropped.
	  */
	 public Set<Expr> getNextStates(Expr current) {

	        Set<Expr> nexts = new HashSet<Expr>();

	        if (interactions == null) {
	            Config.getConfig().startTimer("computing transition relation", true);
	            interactions = getInteractions();
	            translist = new ArrayList<Expr>();

	            for (DConnector.DInteraction interaction : interactions) {
	               
	                Expr trans = getTransitionRelation(interaction);
	                translist.add(trans);
	            }

	            Config.getConfig().stopTimer();
	        }

	        for (Expr trans : translist) {
	            Expr next = trans.post(current);
	            if (!next.isFalse()) nexts.add(next);
	        }
	        return nexts;
	    }
	 /**
	  * Starts from true of the expression kind matching the model, EMF with integer variables and
	  * BDD otherwise, adds the interaction's port and guard constraint, then conjoins each
	  * component's own relation in place.
	  */
	 protected Expr getTransitionRelation(DConnector.DInteraction interaction) {
	        Expr transrel;
	        if(model.hasIntVariables())
	        	transrel = EMFExpr.getTrue(vc());
	        else
	        	transrel = BDDExpr.getTrue(vc());
	      
	        transrel = transrel.and(getInteractionExpression(interaction));
	        
	        for (DComponent comp : getComponents()) {
	        	
	            transrel.andWith(((SimplifyComponent)comp).getTransitionRelation());
	            cf.progressStep();
	        }
	        return transrel;
	 }
	 /**
	  * allportexpr forces every component port off; conjoining the port predicate with that
	  * expression quantified by the predicate frees the ports the predicate mentions while the
	  * remaining ports stay off. A guard other than true is conjoined as well.
	  */
	 public Expr getInteractionExpression(DConnector.DInteraction interaction) {
	        // the set of the interaction ports
		 	Expr intrexprs;
		 	if(model.hasIntVariables())
		 		intrexprs = EMFExpr.getFalse(vc());
		 	else
		 		intrexprs = BDDExpr.getFalse(vc());
	        List<Expr> allports = new ArrayList<Expr>();
	        Expr allportexpr = BDDExpr.getTrue(vc());

	        for (DComponent comp : getComponents()) {
	            // TODO: for each interaction can be excluded, to improve efficiency
	            List<Expr> cports = comp.getPorts();
	            allports.addAll(cports);

	            for (Expr exp : cports)
	                allportexpr.andWith(exp.not());
	        }

	        Expr portpred = interaction.getPortPredicate();;
	        portpred.andWith(((BDDExpr)allportexpr).exist(portpred));

	        if(!interaction.getGuard().isTrue()) {
	        	intrexprs = intrexprs.or(interaction.getGuard().and(portpred));
	        }else{
	        	intrexprs = intrexprs.or(portpred);
	        }
	        return intrexprs;
	    }
}

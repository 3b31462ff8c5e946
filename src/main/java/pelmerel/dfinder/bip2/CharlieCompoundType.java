/*
 * Builds an interaction invariant strengthened with linear place invariants from the external
 * Charlie tool. genLinearInv writes the components as a Petri net, runs Charlie on it and writes
 * the initial states. It then writes the Yices variable definitions and appends Charlie's
 * invariants, translated into Yices asserts. computeII loads that Yices file and conjoins it with
 * the characterization from the super class. The net writer calls genTransitionDef before
 * genInteractionDef, because the first call fills the connector state that the second reads.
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

import ujf.verimag.bip.Core.Behaviors.ComponentType;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.EMFExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.YicesExpr;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DConnector;
import pelmerel.dfinder.bip2.Model.ModelStructure;
import pelmerel.dfinder.parsers.Charlie2YicesParser;

public class CharlieCompoundType  extends VerificationCompoundType {

	public CharlieCompoundType(ComponentType type, ModelStructure dModel) {
		super(type, dModel);
	}

	/**
	 * compute II, using the characterization from the super class and the Charlie computed linear invariant.
	 */
	@Override
	protected Expr computeII(String method) throws IOException {
		// The base invariant may come back as a Yices or a BDD expression, so the branch below
		// picks how to conjoin it.
		Expr ii = super.computeII(method);
		
		String fileName = Config.getConfig().getString("examples") + "charlie/charlie.ys";
		Config.getConfig().startTimer("Start computing linear invariants", true);
		genLinearInv(fileName);
		Config.getConfig().stopTimer();
		// Reads back the file that genLinearInv has just finished writing, using this type's
		// variable context.
		YicesExpr linearInv = new YicesExpr(fileName, vc());
		
		if(ii instanceof YicesExpr){
			ii = ii.and(linearInv);
			return ii;
		}
		else{
			// A non-Yices invariant is first passed through the inherited BDDtoSatnew so it can be
			// conjoined with the Yices linear invariant.
			Expr concrete_ii = BDDtoSatnew(ii);
			concrete_ii = concrete_ii.and(linearInv);
			return concrete_ii;
		}
	}
	
	@Override
	public Expr getCI(){
		Config.getConfig().launchProgressBar("Computing CI");
		Expr invar;
		// The result is the true expression of whichever kind matches the model: EMF when integer
		// variables exist, otherwise BDD.
		if(model.hasIntVariables())
			invar = EMFExpr.getTrue(vc());
		else
			invar = BDDExpr.getTrue(vc());
		int max = ct().getSubcomponent().size();
		int counter = 0;
		int lastprinted = 0;
		int step = 2;
		for(DComponent comp : this.getComponents()){
			// A new percentage is reported only once it has grown by at least step points: with
			// max = 50, counter = 1 gives 2, which reaches 0 + 2.
			if((counter*100 / max) >= (lastprinted + step)){
				lastprinted = (counter*100 / max);
				Config.getConfig().progressMsg(lastprinted + "%  ");
				Config.getConfig().updateProgressBar(lastprinted);
			}
			counter++;
		}
		Config.getConfig().updateProgressBar(100);
		return invar;
	}
	
	

	private void genCharlieInput(String fileName) throws IOException{
		// Opening with "rw" writes from the start but does not shorten an existing file, so
		// genLinearInv deletes each target first.
		RandomAccessFile outputF = new RandomAccessFile(fileName, "rw");
		outputF.writeBytes("\\beginnet{server}\n\n");
		outputF.writeBytes(getLocs() + "\n");
		outputF.writeBytes(genTransitionDef()+"\n");
		outputF.writeBytes(genInteractionDef()+"\n");	
		outputF.writeBytes("\\endnet");
		outputF.close();
	}
	
	private void genInitialStates(String fileName) throws IOException{
		RandomAccessFile outputF = new RandomAccessFile(fileName, "rw");
		outputF.writeBytes(genInitialStates());
		outputF.close();
	}
	
	public void genLinearInv(String output) throws IOException{
		String input = Config.getConfig().getString("examples") + "charlie/charlie_input.apnn";
		// Every intermediate file is deleted before it is regenerated, so no tail from an earlier,
		// longer run survives.
		delFile(input);
		genCharlieInput(input);
		
		String charlieOutput = Config.getConfig().getString("examples") + "charlie/charlie_output.txt";
		delFile(charlieOutput);
		callCharlie(input, charlieOutput);
		
		String initialStates = Config.getConfig().getString("examples") + "charlie/initial_states.txt";
		delFile(initialStates);
		genInitialStates(initialStates);
		
		delFile(output);
		// Variable definitions go first so that the asserts appended below refer to names already
		// declared.
		genVarDef(output);
		
		String tmp_output = Config.getConfig().getString("examples") + "charlie/tmp_output.ys";
		charlieToYices(initialStates, charlieOutput, tmp_output);
		
		BufferedReader dis = null;
		try {
			RandomAccessFile outputFile = new RandomAccessFile(output, "rw");
			// Seeking to the end appends the asserts after the definitions instead of overwriting
			// them.
			outputFile.seek(outputFile.length());
			
			dis = new BufferedReader(new FileReader(tmp_output));
			String line;
			while((line = dis.readLine()) != null){
				// Lines of three characters or fewer are dropped; every other line becomes one
				// assert, with each "_var" rewritten to "_var-", so "a_idle_var" becomes
				// "a_idle_var-".
				if(line.length() > 3){
					line = line.replaceAll("_var", "_var-");
					outputFile.writeBytes("(assert " + line + ")\n");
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
	
	
	/**
	 * Blocks until the Charlie process exits; a failed start, a non-zero exit status or an
	 * interrupt is thrown, so the caller never reads a missing output file.
	 */
	public void callCharlie(String input, String output){
		// The command is later split on whitespace into arguments, so the input and output paths
		// must not contain spaces.
		String command = "/bin/sh /Users/someuser/projects/tools/charlie/tCharlie.sh --netfile="
				+ input + " --analyze=pinv --exportFile=" + output;
		    
		Process p = null;
		try {
			// Charlie writes to our own output streams, so no full pipe can block it.
			p = new ProcessBuilder(command.split("\\s+")).inheritIO().start();
			int exitCode = p.waitFor();
			if (exitCode != 0) {
				throw new IllegalStateException("Charlie exited with code " + exitCode);
			}
			System.out.println("finished calling Charlie. Output to " + output);
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
		
	
	}
	
	private void charlieToYices(String initialStates, String input, String parsedOutput){
	    File fIstates = new File(initialStates);
	    File fCharlie = new File(input);
	    File fYices = new File(parsedOutput);
	    translateToYices(fIstates, fCharlie, fYices);
	}
	
	/**
	 * On FileNotFoundException the missing file is told apart by which stream is still null, since
	 * they are opened in order. Any failure is thrown on after its message.
	 */
	private void translateToYices(File fIstates, File fCharlie, File fYices){
		BufferedInputStream charlieIn = null;
		BufferedInputStream istatesIn = null;
		BufferedOutputStream yicesOut = null;

		try {
			charlieIn = new BufferedInputStream(new FileInputStream(fCharlie));
			istatesIn = new BufferedInputStream(new FileInputStream(fIstates));
			yicesOut = new BufferedOutputStream(new FileOutputStream(fYices, false));
			Charlie2YicesParser.translation(istatesIn, charlieIn, yicesOut);
			System.out.println("TestCharcie2Yices: \"" + fCharlie.getAbsolutePath() + "\" written");
			charlieIn.close();
			istatesIn.close();
			yicesOut.close();
		} catch (FileNotFoundException e) {
			if (charlieIn == null) {
				System.err.println("Error: " + fCharlie.getName() + " does not exist");
			} else if (istatesIn == null) {
				System.err.println("Error: " + fIstates.getName() + " does not exist");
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
		String def = "";
		for(DComponent comp : getComponents()){
			// Every component must be a CharlieComponent; the place definitions are concatenated
			// in component order.
			def += ((CharlieComponent) comp).getLocs();
		}
		return def;
	}
	
	private void genVarDef(String fileName){
		try {
			RandomAccessFile file = new RandomAccessFile(fileName, "rw");
			for(DComponent comp : getComponents()){
				// All definitions are written before any constraint, so each constraint line
				// follows every declaration.
				file.writeBytes(((CharlieComponent)comp).genVarDef());
			}
			for(DComponent comp : getComponents()){
				file.writeBytes(((CharlieComponent)comp).genVarContraints() + "\n");
			}
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private String genTransitionDef(){
		String def = "";
		for(DConnector conn:getConnectors())
			def += ((CharlieConnector)conn).genTransitionDef();
		return def;
	}
	
	private String genInteractionDef(){
		String def = "";
		for(DConnector conn:getConnectors())
			def += ((CharlieConnector)conn).genInteractionDef();
		return def;
	}
	
	private String genInitialStates(){
		String states = "";
		for(DComponent comp : getComponents()){
			// Writes one line per component holding its initial value, in the same component order
			// as the places.
			states += ((CharlieComponent)comp).getInitial() + "\n";
		}
		return states;
	}
	
	private void delFile(String filename){
	    File file = new File(filename);
	    // The result of delete is ignored; a file that cannot be removed is simply overwritten in
	    // place.
	    if(file.exists())
	    	file.delete();
	}
}

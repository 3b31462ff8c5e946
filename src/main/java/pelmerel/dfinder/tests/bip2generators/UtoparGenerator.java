/*
 * Writes two text files for a system of cars, a central station and a grid of calling units: a
 * .bip model and a .incr file that splits the component instance names into increments. The test
 * method sets the sizes and the output directory, then runs the model generator and then the
 * increment generator. The model generator opens one RandomAccessFile and passes it to helper
 * methods, which each append an atomic type definition. It then writes the compound type with its
 * instances and connectors. Both generators delete any existing file of the same name first,
 * because "rw" mode does not truncate, so leftover bytes from a longer earlier file would
 * otherwise remain.
 */
package pelmerel.dfinder.tests.bip2generators;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.Test;

import pelmerel.dfinder.Config;

public class UtoparGenerator {
	@Test
	public final void genUtopar() throws IOException{
		// Both generators receive the same sizes, so the names in the increment file match the
		// instances declared in the model file.
		int carNum = 10, cUrow = 2, cUcol = 2;		
		// The file names are concatenated straight onto this path, so the configured "examples"
		// value must end with a separator.
		String path = Config.getConfig().getString("examples") + "bip2/utopar/";
		
		// global model of the whole system
		genUtoparExampleForGlobal(carNum, cUrow, cUcol, path);
		// With 10 cars and 5 increments, carPerIncr is 2, so the lines list cars 1-2, 3-4, 5-6,
		// 7-8 and 9-10.
		int incrNum = 5;

		// incremental models
		genIncrementFile(path, incrNum, carNum, cUrow, cUcol);
	}

	/**
	 * Writes one line per increment. Every line repeats cs and all calling units, followed by its
	 * own slice of cars, so only the car instances are divided up. Returns the file name.
	 */
	public String genIncrementFile(String path, int incrNum, int carNum, int cUrow, int cUcol) throws IOException{
		// => incremental models
		// generate incrNum increments starting from the full model
		String incrFileName = path + "utopar" + carNum + "x" + cUrow + "x" + cUcol + ".incr";
		RandomAccessFile incrFile = createFile(incrFileName);
		
		// Integer division, and the last increment absorbs the remainder. For example, 10 cars in
		// 3 increments gives 1-3, 4-6 and 7-10. If incrNum exceeds carNum, carPerIncr is 0, so the
		// earlier lines get from 1 to 0 and list no cars. incrNum 0 throws ArithmeticException.
		int carPerIncr = carNum/incrNum;
		int from = 0, to = 0;
		for (int incrIndex = 0; incrIndex < incrNum; incrIndex++){
			// generate for incr(incrIndex) from a car to a car
			// incr0 from car1 to car(carPerIncr)...
			from = incrIndex*carPerIncr + 1;
			if (incrIndex < incrNum-1) 
				to = (incrIndex+1)*carPerIncr;
			else to = carNum;
		
			String incrSet = "";
			incrSet += "cs ";
			String iStr = "", jStr = "";
			for (int i = 1; i<=cUrow; i++){
				// Pads to two digits to match the uRRCC names in the model. Values of 10 or more
				// are not padded, so row 12, column 3 gives u1203.
				if (i<10) iStr = "0" + i;
				else iStr = Integer.toString(i);
				for (int j = 1; j<=cUcol; j++){
					if (j<10) jStr = "0" + j;
					else jStr = Integer.toString(j);
					incrSet += "u" + iStr + jStr+ " ";
				}
			}
			// Car names are not padded, matching the c<i> instances in the model.
			for (int i = from; i<=to; i++){
				incrSet += "c" + i + " ";
			}
			// writeBytes keeps only the low byte of each char, which is enough for these ASCII
			// names.
			incrFile.writeBytes(incrSet + "\n");
		}
		incrFile.close();
		System.out.println("Generated " + incrFileName);
		return incrFileName;
		
	}
	
	/**
	 * Builds the whole model text. Returns the file name, or null if any exception occurs.
	 */
	public String genUtoparExampleForGlobal(int carNum, int cUrow, int cUcol, String path) {
		String bipfilename = path + "utopar" + carNum + "x" + cUrow + "x"  +  cUcol + ".bip";
		
		try{
			File f = new File (bipfilename);
			// Deleting first makes the "rw" open start from an empty file instead of overwriting
			// in place.
			f.delete();
			RandomAccessFile bFile = new RandomAccessFile(bipfilename, "rw");
			String str =  "model Utopar_System\n";
			bFile.writeBytes(str);
			// The atomic types are written before the compound type that instantiates them.
			genUCar(bFile);
			genCentralStation(bFile);
			genCallingUnit(bFile);

			str = "";
			str += "connector type single (Port p)\n" +
			"	define [ p ]\n" +
			"end\n\n" ;
			
			str += "connector type twoPorts (Port p1, Port p2)\n" +
			"	define [p1 p2]\n" +
			"end\n\n";

			str = str + "\ncompound type System\n\n";
			// defining components
			str = str + "	component CentralStation cs("+cUrow+ "," +cUcol +")\n";
			String iStr = "", jStr = "", kStr = "";
			for (int i=1; i<=cUrow; i++){
				if (i<10) iStr = "0" + i;
				else iStr = Integer.toString(i);
				for (int j=1; j<=cUcol; j++){
				  if (j<10) jStr = "0" + j;
				  else jStr = Integer.toString(j);
				  // Each calling unit gets its row and column as parameters. For example, i=1, j=2
				  // gives u0102(1,2).
				  str = str + "	component CallingUnit u" + iStr + jStr +
					            "(" + i + "," + j + ")\n";
				}
				// The buffer is flushed after each grid row, so str never holds more than one row
				// of declarations.
				bFile.writeBytes(str);
				str = "";
			}
			for (int i=1; i<=carNum; i++){
			  // Every car is created with parameters 1 and 1, plus its own index.
			  str = str + "	component Car c"+i+"(1,1,"+i+")\n";
			}
			bFile.writeBytes(str);
		
			str = "";
			// Ports that take part in no two-party connector get single connectors: think on the
			// station and exit on each car.
			str = str + "\n	// singleton for central station\n\n" +
			"	connector single cs_think (cs.think)\n";
			
			str += "\n	// singleton for cars\n\n";
			for (int i=1; i<=carNum; i++){
			  str += "	connector single c"+i+"_exit (c"+i+
			  ".exit)\n";
			}
			bFile.writeBytes(str);
			str = "";
			str = str + "\n	//Connectors Calling Units x Cars x enter\n";
			// There is one enter connector for each pair of car and calling unit, giving
			// carNum*cUrow*cUcol connectors. The defaults give 10*2*2 = 40.
			for (int i=1; i<=carNum; i++){
				str += "\n";
				for (int j=1; j<=cUrow; j++) {
					if (j<10) jStr = "0" + j;
					else jStr = Integer.toString(j);
					for (int k=1; k<=cUcol; k++) {
						if (k<10) kStr = "0" + k;
						else kStr = Integer.toString(k);
						str += "	connector twoPorts c" + i + "_u" + jStr + kStr + 
						"_enter (c"+i+".enter, u"+jStr+kStr+".enter)\n";
					}
				// The buffer is flushed once per grid row within each car.
				bFile.writeBytes(str);
				str = "";
				}
			}
			str = str + "\n	//Connectors Cars x Central Station\n";
			// Each car gets nine two-port connectors, each joining a car port to the
			// central-station port of the same name.
			for (int i=1; i<=carNum; i++){
				str = str + "\n";
				str += "	connector twoPorts c"+i+"_s_awake (c"+i+
				".awake, cs.awake)\n"+
				"	connector twoPorts c"+i+"_s_open (c"+i+
				".open, cs.open)\n"+ 
				"	connector twoPorts c"+i+"_s_close (c"+i+
				".close, cs.close)\n"+ 
				"	connector twoPorts c"+i+"_s_xposChanged (c"+i+
				".xposChanged, cs.xposChanged)\n"+
				"	connector twoPorts c"+i+"_s_yposChanged (c"+i+
				".yposChanged, cs.yposChanged)\n"+
				"	connector twoPorts c"+i+"_s_departure (c"+i+
				".departure, cs.departure)\n"+
				"	connector twoPorts c"+i+"_s_arrival1 (c"+i+
				".arrival1, cs.arrival1)\n"+
				"	connector twoPorts c"+i+"_s_arrival2 (c"+i+
				".arrival2, cs.arrival2)\n"+
				"	connector twoPorts c"+i+"_s_destination (c"+i+
				".destination, cs.destination)\n";
				bFile.writeBytes(str);
				str = "";
			}
			str = str + "\n	//Connectors Calling Units x Central Station x request\n\n";
			
			// One request connector links each calling unit to the station's request port.
			for (int i=1; i<=cUrow; i++){
				if (i<10) iStr = "0" + i;
				else iStr = Integer.toString(i);
				for (int j=1; j<=cUcol; j++){
					if (j<10) jStr = "0" + j;
					else jStr = Integer.toString(j);
					str = str + "	connector twoPorts u" + iStr + jStr + "_s_request (u" +  iStr + jStr +
						".request, cs.request)\n";
				}
				bFile.writeBytes(str);
				str = "";
			}
			// Closes the compound type and declares the single top-level instance utopar_sys.
			str = str + "end\n\n" +
					"component System utopar_sys\n"+							
					"end";			
			
			bFile.writeBytes(str);
			bFile.close();
			System.out.println("Generated " +bipfilename);
		} catch (Exception e) {
			// On failure it prints the message and stack trace. Any text already written stays in
			// the file.
			System.out.println(e.toString());
		e.printStackTrace();
		return null;
		}	
		
		return bipfilename;
	}
		
	/**
	 * Appends the CallingUnit type: request moves it from EMPTY to OCCUPIED, and enter returns it
	 * to EMPTY. Its port names must match the connectors built in genUtoparExampleForGlobal.
	 */
	private void genCallingUnit(RandomAccessFile bFile) {
		String bStr =  "";
		bStr = bStr +
		"atomic type CallingUnit(int px, int py)\n\n"+
		"	export port Port request // issue car requests to the central station\n"+
		"	export port Port enter // enter into the car when available at the calling unit\n\n"+
		"	place EMPTY\n" +
		"	place OCCUPIED\n\n" +
		"	initial to EMPTY //do x = px; y = py;\n"+
		"	on request from EMPTY to OCCUPIED\n"+
		"	on enter from OCCUPIED to EMPTY\n"+
		"end\n\n";
		
		try {
			bFile.writeBytes(bStr);
		} catch (Exception e) {
			// Write errors are printed and not rethrown, so the caller keeps writing the remaining
			// sections.
			e.printStackTrace();
		}
	}

	/**
	 * Appends the Car type, whose seven places S1-S7 form the ride cycle. Every exported port here
	 * is referenced by a connector in genUtoparExampleForGlobal, so renaming one requires changing
	 * both.
	 */
	private void genUCar(RandomAccessFile bFile) {
		String bStr =  "";
		bStr = bStr + "atomic type Car(int px, int py, int pid)\n\n"+
		"	export port Port awake // arrival of the car into the system\n"+
		"	export port Port enter // get some passenger into the car\n"+
		"	export port Port exit // get the passenger out of the car\n"+
		"	export port Port open // open the car to the (awaiting) passenger\n"+ 
		"	export port Port close // close the car (the passenger is out)\n"+
		"	export port Port departure // departure command\n"+
		"	export port Port arrival1 // arrival notification\n"+
		"	export port Port arrival2 // arrival notification\n"+
		"	export port Port destination // destination notification \n"+ 
		"	export port Port xposChanged // car position changed notification\n"+
		"	export port Port yposChanged // car position changed notification\n\n"+
		"	//data bool e // car empty or not\n\n"+
		"	place S1\n"+
		"	place S2\n"+
		"	place S3\n"+
		"	place S4\n"+
		"	place S5\n"+
		"	place S6\n"+
		"	place S7\n\n"+
		"	initial to S1 //do x = px; y = py; id = pid; e = true; dx = 0; dy = 0; sx = 0; sy = 0;\n"+
		"	on awake from S1 to S1\n"+
		"	on departure from S1 to S2\n"+		
		"	on open from S1 to S3\n"+
		"	on xposChanged from S2 to S2\n"+
		"	on yposChanged from S2 to S2\n"+
		"	on arrival1 from S2 to S1\n"+
		"	on enter from S3 to S4\n"+
		"	on destination from S4 to S5\n"+
		"	on exit from S4 to S7 //do e = true;\n"+
		"	on departure from S5 to S6\n"+
		"	on xposChanged from S6 to S6\n"+
		"	on yposChanged from S6 to S6\n"+
		"	on arrival2 from S6 to S4\n"+
		"	on close from S7 to S1\n"+
		"end\n\n";
		
		try {
			bFile.writeBytes(bStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the CentralStation type. Think moves it from S1 to S2, and open or departure return
	 * it to S1. Destination leads to S3, which only departure leaves. The port names must match
	 * the station-side connector names.
	 */
	private void genCentralStation(RandomAccessFile bFile) {
		String bStr =  "";
		bStr = bStr + "atomic type CentralStation(int pn, int pm)\n\n"+
		"	export port Port awake // get cars into the system\n"+
		"	export port Port open // issue opening commands to available cars\n"+
		"	export port Port departure // issue departure commands to ready cars\n"+ 
		"	export port Port xposChanged // get notification about position of moving cars\n"+
		"	export port Port yposChanged // get notification about position of moving cars\n"+
		"	export port Port arrival1 // get notification about cars reaching their destination\n"+
		"	export port Port arrival2 // get notification about cars reaching their destination\n"+
		"	export port Port destination // get destination requests from passengers inside cars\n" +
		"	export port Port close // get notification about passengers leaving the cars\n"+
		"	export port Port request // get car requests from calling units\n"+
		"	export port Port think // internal, select the car to open or to move\n\n"+
		"	data int N // the number of cars (less than Z)\n"+
		"	data int M // the number of calling units (less than Z)\n" +
		"	//data bool e // empty car flag \n"+
		"	//data int nu // number of active requests\n"+
		"	//data int na // number of available cars\n\n"+
		"	place S1\n"+
		"	place S2\n"+
		"	place S3\n\n"+

		"	initial to S1 //do N = pn; M = pm; nu = 0; na = 0; x = 0; y = 0; dx = 0; dy = 0; id = -1;\n"+
		"	on awake from S1 to S1\n"+
		"	on request from S1 to S1 //do {nu = nu + 1;}\n"+
		"	on close from S1 to S1 //do {na = na + 1;}\n"+		
		"	on xposChanged from S1 to S1\n"+
		"	on yposChanged from S1 to S1\n"+
		"	on arrival1 from S1 to S1 //do {na = na + 1;}\n"+
		"	on arrival2 from S1 to S1\n"+
		"	on destination from S1 to S3\n"+
		"	on think from S1 to S2 //provided (nu > 0) && (na > 0) do {}\n"+
		"	on open from S2 to S1 //provided (nu > 0) && (na > 0) do { nu = nu - 1; na = na -1;}\n"+
		"	on departure from S2 to S1 //do { na = na - 1;}\n"+		
		"	on departure from S3 to S1\n"+	

		"end\n\n";
		
		try {
			bFile.writeBytes(bStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes any existing file and then opens it for writing. Returns null if the open fails, and
	 * the exception is only printed.
	 */
	private RandomAccessFile createFile(String fileName) {
		if (fileExists(fileName))
			delFile(fileName);
		RandomAccessFile newFile = null;
		try {
			newFile = new RandomAccessFile(fileName, "rw");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newFile;
	}
	
	private boolean fileExists(String fileName){
		File f = new File(fileName);
		return f.exists();
	}
	
	private void delFile(String fileName) {
		File f = new File(fileName);
		f.delete();
	}
}

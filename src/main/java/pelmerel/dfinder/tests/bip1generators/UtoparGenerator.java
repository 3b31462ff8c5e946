/*
 * Writes BIP model source text for a car-dispatch example whose size is set by a number of cars
 * and a grid of calling units. The output is either one global file or a series of increment files
 * whose names are listed in a system.incr index. Each public generator first appends the three
 * component types through the private helpers, always in the order Car, CentralStation,
 * CallingUnit. It then appends a System compound with its contains lines and connector groups, and
 * closes it with "end". Text is built in a local String and pushed with
 * RandomAccessFile.writeBytes in chunks; the larger loops flush after each grid row or car. The
 * WithGuard variants attach coordinate guards to some connectors.
 */
package pelmerel.dfinder.tests.bip1generators;

import java.io.File;
import java.io.RandomAccessFile;

public class UtoparGenerator {
	/**
	 * Produces incrNum files, numbered from 1, that together describe one system. The station and
	 * the calling units keep the names cs and u.. in every file, while cars get the increment as a
	 * prefix: increment 2 with carNum 2 adds cars i2c1 and i2c2. Connectors that join only the
	 * station and units (cs_think and the request connectors) are written into the first increment
	 * only, so each later file adds only connectors that involve its own cars. With incrNum 0 or
	 * less, the loop never runs and only an empty index file is created.
	 */
	public void genUtoparExampleForIncrement(int incrNum, int carNum, int cUrow, int cUcol, String path) {
		try {
			// index file listing the generated increment files
			File fsys = new File(path + "/system.incr");
			// The old index is deleted first because opening in "rw" mode does not truncate an
			// existing file. Without this, a shorter new listing would leave stale bytes from the
			// previous run after it.
			fsys.delete();
			RandomAccessFile incrSysFile = new RandomAccessFile(path + "/system.incr", "rw");
			
			int incrIndex = 0;
			while (incrIndex < incrNum) {
				incrIndex++;
				
				// Example: with path "out", 3 cars and a 2x4 grid, increment 1 gives
				// out/utopar3x2x4_1.bip. The name is written to the index as a newline-terminated
				// line before the file itself is produced.
				String fileName = path + "/utopar" + carNum+"x"+cUrow+"x"+cUcol+"_"+incrIndex+".bip";
				incrSysFile.writeBytes(fileName+"\n");
				
				File fincr = new File(fileName);
				// Deleted for the same reason as the index: the rw open below writes from offset 0
				// without cutting off older, longer content.
				fincr.delete();
				
				RandomAccessFile bFile = new RandomAccessFile(fileName, "rw");
				
				// Every increment file repeats all three component type definitions ahead of its
				// own System compound.
				genUCar(bFile);
				genCentralStation(bFile);
				genCallingUnit(bFile);
				
				String str = "\ncomponent System\n\n";
				str += "\tcontains CentralStation cs(" + cUrow + "," + cUcol + ")\n";
				String iStr = "";
				String jStr = "";
				String kStr = "";
				// Row and column numbers below 10 are zero-padded to two digits, so row 3, column
				// 12 becomes u0312, and its constructor arguments stay unpadded as (3,12).
				for (int i = 1; i <= cUrow; i++) {
					if (i < 10) iStr = "0" + i; else iStr = Integer.toString(i); 
					for (int j = 1; j <= cUcol; j++) {
						if (j < 10) jStr = "0" + j; else jStr = Integer.toString(j);
						str += "\tcontains CallingUnit u" + iStr + jStr + "(" + i + "," + j + ")\n";
					}
				}
				// Every car starts at (1,1) and takes its loop index as id, e.g. i2c3(1,1,3). The
				// increment prefix keeps car names distinct across the files of one run.
				for (int i = 1; i <= carNum; i++)
					str += "\tcontains Car i" + incrIndex + "c" + i + "(1,1," + i + ")\n";
				
				bFile.writeBytes(str);
				str ="";
				
				// cs has the same instance name in every file, and its think singleton connector
				// is emitted only in the first increment.
				if (incrIndex == 1) {
					str += "\n\t// singleton for central station\n\n";
					str += "\tconnector cs_think = cs.think\n\t\tbehavior end\n";
				}
				
				// Each car's exit port gets its own singleton connector, named after the prefixed
				// car, e.g. i1c2_exit.
				str += "\n\t// singleton for cars\n\n";
				
				for (int i = 1; i <= carNum; i++) {
					str += "\tconnector i" + incrIndex + "c" + i + "_exit = i" + incrIndex + "c" + i + ".exit\n\t\tbehavior end\n";
				}
				bFile.writeBytes(str);
				str ="";
				
				// One enter connector is written per car and unit pair, so the count is
				// carNum*cUrow*cUcol; for example, 2 cars on a 3x3 grid give 18. The buffer is
				// flushed after each grid row so the string never holds more than one row of
				// connectors.
				str += "\n\t//Connectors Calling Units x Cars x enter\n";
				for (int i = 1; i <= carNum; i++){
					str += "\n";
					for (int j = 1; j <= cUrow; j++) {
						if (j < 10) jStr = "0" + j; else jStr = Integer.toString(j);
						for (int k = 1; k <= cUcol; k++) {
							if (k < 10) kStr = "0" + k; else kStr = Integer.toString(k);
							str += "\tconnector i" + incrIndex + "c" + i + "_u" + jStr + kStr + "_enter = i" + incrIndex +"c" + i + ".enter, " + "u" + jStr + kStr+".enter\n";
							str += "\t\tbehavior end\n";
						}
						bFile.writeBytes(str);
						str = "";
					}
				}
				
				// Eight connectors are written per car. Each binds one car port to the station
				// port of the same name and carries an empty behavior.
				str += "\n\t//Connectors Cars x Central Station\n";
				for (int i = 1; i <= carNum; i++) {
					str += "\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_open = i" + incrIndex + "c" + i + ".open, cs.open\n\t\tbehavior end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_close = i" + incrIndex + "c" + i + ".close, cs.close\n\t\tbehavior end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_xposChanged = i" + incrIndex + "c" + i + ".xposChanged, cs.xposChanged\n\t\tbehavior end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_yposChanged = i" + incrIndex + "c" + i + ".yposChanged, cs.yposChanged\n\t\tbehavior end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_departure = i" + incrIndex + "c" + i + ".departure, cs.departure\n\t\tbehavior end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_arrival1 = i" + incrIndex + "c" + i + ".arrival1, cs.arrival1\n\t\tbehavior end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_arrival2 = i" + incrIndex + "c" + i + ".arrival2, cs.arrival2\n\t\tbehavior end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_destination = i" + incrIndex + "c" + i + ".destination, cs.destination\n\t\tbehavior end\n";
					bFile.writeBytes(str);
					str = "";
				}
				
				// Request connectors join only units and the station, whose names are shared
				// across increments, so they are written once, in the first file.
				if (incrIndex == 1) {
					str += "\n\t//Connectors Calling Units x Central Station x request\n\n";
					for (int i = 1; i <= cUrow; i++) {
						if (i < 10) iStr = "0" + i; else iStr = Integer.toString(i);
						for (int j = 1; j <= cUcol; j++) {						
							if (j < 10) jStr = "0" + j; else jStr = Integer.toString(j);
							str += "\tconnector u" + iStr + jStr + "_cs_request = " + "u" + iStr + jStr + ".request, cs.request\n\t\tbehavior end\n";
						}
						bFile.writeBytes(str);
						str = "";
					}
				}
					
				// "end" closes the System compound. Each increment file is closed before the next
				// one is opened, while the index stays open across the whole loop.
				str += "end";
				bFile.writeBytes(str);
				bFile.close();
			}
			
			incrSysFile.close();
			
		} catch (Exception e) {
			// Any exception ends the remaining increments. The message goes to standard output and
			// the stack trace to standard error, and nothing is rethrown to the caller.
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Follows the same per-increment scheme as genUtoparExampleForIncrement, with three
	 * differences. CallingUnit instances are listed before the station. Each car gets an awake
	 * connector to the station. The enter, open and departure connectors carry guards that test
	 * for equal coordinates. The sharing rules for cs_think and the request connectors are
	 * unchanged: they appear only in increment 1.
	 */
	public void genUtoparExampleForIncrementWithGuard(int incrNum, int carNum, int cUrow, int cUcol, String path) {
		try {
			File fsys = new File(path + "/system.incr");
			fsys.delete();
			RandomAccessFile incrSysFile = new RandomAccessFile(path + "/system.incr", "rw");
			
			int incrIndex = 0;
			while (incrIndex < incrNum) {
				incrIndex++;
				
				String fileName = path + "/utopar" + carNum+"x"+cUrow+"x"+cUcol+"_"+incrIndex+".bip";
				incrSysFile.writeBytes(fileName+"\n");
				
				File fincr = new File(fileName);
				fincr.delete();
				
				RandomAccessFile bFile = new RandomAccessFile(fileName, "rw");
				
				genUCar(bFile);
				genCentralStation(bFile);
				genCallingUnit(bFile);
				
				String str = "\ncomponent System\n\n";
				String iStr = "";
				String jStr = "";
				String kStr = "";
				for (int i = 1; i <= cUrow; i++) {
					if (i < 10) iStr = "0" + i; else iStr = Integer.toString(i); 
					for (int j = 1; j <= cUcol; j++) {
						if (j < 10) jStr = "0" + j; else jStr = Integer.toString(j);
						str += "\tcontains CallingUnit u" + iStr + jStr + "(" + i + "," + j + ")\n";
					}
				}
				// Here the station is declared after the grid of units. The constructor arguments
				// are still (cUrow, cUcol).
				str += "\tcontains CentralStation cs(" + cUrow + "," + cUcol + ")\n";
				for (int i = 1; i <= carNum; i++)
					str += "\tcontains Car i" + incrIndex + "c" + i + "(1,1," + i + ")\n";
				
				bFile.writeBytes(str);
				str ="";
				
				if (incrIndex == 1) {
					str += "\n\t// singleton for central station\n\n";
					str += "\tconnector cs_think = cs.think\n\t\tbehavior end\n";
				}
				
				str += "\n\t// singleton for cars\n\n";
				
				for (int i = 1; i <= carNum; i++) {
					str += "\tconnector i" + incrIndex + "c" + i + "_exit = i" + incrIndex + "c" + i + ".exit\n\t\tbehavior end\n";
				}
				bFile.writeBytes(str);
				str ="";
				
				str += "\n\t//Connectors Calling Units x Cars x enter\n";
				for (int i = 1; i <= carNum; i++){
					str += "\n";
					for (int j = 1; j <= cUrow; j++) {
						if (j < 10) jStr = "0" + j; else jStr = Integer.toString(j);
						for (int k = 1; k <= cUcol; k++) {
							if (k < 10) kStr = "0" + k; else kStr = Integer.toString(k);
							str += "\tconnector i" + incrIndex + "c" + i + "_u" + jStr + kStr + "_enter = i" + incrIndex + "c" + i + ".enter, " + "u" + jStr + kStr+".enter\n";
							// The guard compares the car's exported x and y with the unit's. For
							// car i1c2 and unit u0103 the emitted line reads behavior provided
							// (i1c2.x == u0103.x) && (i1c2.y == u0103.y) do end.
							str += "\t\tbehavior provided " + "(i" + incrIndex + "c" + i + ".x == u" + jStr + kStr + ".x)" + " && " + "(i" + incrIndex + "c" + i + ".y == u" + jStr + kStr + ".y)" + " do end\n";
							
						}
						bFile.writeBytes(str);
						str = "";
					}
				}
				
				str += "\n\t//Connectors Cars x Central Station\n";
				for (int i = 1; i <= carNum; i++) {
					str += "\n";
					// This variant writes nine connectors per car, starting with awake.
					str += "\tconnector i" + incrIndex + "c" + i + "_s_awake = i" + incrIndex + "c" + i + ".awake, cs.awake\n\t\tbehavior end\n";
					// Open and departure are enabled only when the car's coordinates equal the
					// station's x and y; the other car-station connectors carry no guard.
					str += "\tconnector i" + incrIndex + "c" + i + "_s_open = i" + incrIndex + "c" + i + ".open, cs.open\n\t\tbehavior provided " + "(i" + incrIndex + "c" + i + ".x == cs.x)" + " && " + "(i" + incrIndex + "c" + i + ".y == cs.y)" + " do end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_close = i" + incrIndex + "c" + i + ".close, cs.close\n\t\tbehavior end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_xposChanged = i" + incrIndex + "c" + i + ".xposChanged, cs.xposChanged\n\t\tbehavior end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_yposChanged = i" + incrIndex + "c" + i + ".yposChanged, cs.yposChanged\n\t\tbehavior end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_departure = i" + incrIndex + "c" + i + ".departure, cs.departure\n\t\tbehavior provided " + "(i" + incrIndex + "c" + i + ".x == cs.x)" + " && " + "(i" + incrIndex + "c" + i + ".y == cs.y)" + " do end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_arrival1 = i" + incrIndex + "c" + i + ".arrival1, cs.arrival1\n\t\tbehavior end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_arrival2 = i" + incrIndex + "c" + i + ".arrival2, cs.arrival2\n\t\tbehavior end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_destination = i" + incrIndex + "c" + i + ".destination, cs.destination\n\t\tbehavior end\n";
					bFile.writeBytes(str);
					str = "";
				}
				
				if (incrIndex == 1) {
					str += "\n\t//Connectors Calling Units x Central Station x request\n\n";
					for (int i = 1; i <= cUrow; i++) {
						if (i < 10) iStr = "0" + i; else iStr = Integer.toString(i);
						for (int j = 1; j <= cUcol; j++) {						
							if (j < 10) jStr = "0" + j; else jStr = Integer.toString(j);
							str += "\tconnector u" + iStr + jStr + "_cs_request = " + "u" + iStr + jStr + ".request, cs.request\n\t\tbehavior end\n";
						}
						bFile.writeBytes(str);
						str = "";
					}
				}
					
				str += "end";
				bFile.writeBytes(str);
				bFile.close();
			}
			
			incrSysFile.close();
			
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Makes each increment self-contained. Calling units also carry the increment prefix (i1u0101
	 * in the first file). cs_think and the request connectors are written into every file, bound
	 * to that increment's own units. Car-station connectors include awake, and no connector is
	 * guarded.
	 */
	public void genUtoparExampleForIncrement2(int incrNum, int carNum, int cUrow, int cUcol, String path) {
		try {
			File fsys = new File(path + "/system.incr");
			fsys.delete();
			RandomAccessFile incrSysFile = new RandomAccessFile(path + "/system.incr", "rw");
			
			int incrIndex = 0;
			while (incrIndex < incrNum) {
				incrIndex++;
				
				// Unlike the other generators, no "/" is inserted before the file name, so path
				// must end with a separator for the increment files to land inside it. The index
				// is still opened as path + "/system.incr".
				String fileName = path + "utopar" + carNum + "x" + cUrow + "x" + cUcol + "_" + incrIndex + ".bip";
				incrSysFile.writeBytes(fileName+"\n");
				
				File fincr = new File(fileName);
				fincr.delete();
				
				RandomAccessFile bFile = new RandomAccessFile(fileName, "rw");
				
				genUCar(bFile);
				genCentralStation(bFile);
				genCallingUnit(bFile);
				
				String str = "\ncomponent System\n\n";
				str += "\tcontains CentralStation cs(" + cUrow + "," + cUcol + ")\n";
				String iStr = "";
				String jStr = "";
				String kStr = "";
				for (int i = 1; i <= cUrow; i++) {
					if (i < 10) iStr = "0" + i; else iStr = Integer.toString(i); 
					for (int j = 1; j <= cUcol; j++) {
						if (j < 10) jStr = "0" + j; else jStr = Integer.toString(j);
						// Unit names here carry the increment, e.g. i2u0304 for row 3, column 4 of
						// increment 2. The enter and request connectors below refer to these
						// prefixed names.
						str += "\tcontains CallingUnit i" + incrIndex + "u" + iStr + jStr + "(" + i + "," + j + ")\n";
					}
				}
				for (int i = 1; i <= carNum; i++)
					str += "\tcontains Car i" + incrIndex + "c" + i + "(1,1," + i + ")\n";
				
				bFile.writeBytes(str);
				str ="";
				
				// Because every file has its own units, the think singleton is written in each
				// increment, not only the first.
				str += "\n\t// singleton for central station\n\n";
				str += "\tconnector cs_think = cs.think\n\t\tbehavior end\n";
				
				str += "\n\t// singleton for cars\n\n";
				
				for (int i = 1; i <= carNum; i++) {
					str += "\tconnector i" + incrIndex + "c" + i + "_exit = i" + incrIndex + "c" + i + ".exit\n\t\tbehavior end\n";
				}
				bFile.writeBytes(str);
				str ="";
				
				str += "\n\t//Connectors Calling Units x Cars x enter\n";
				for (int i = 1; i <= carNum; i++){
					str += "\n";
					for (int j = 1; j <= cUrow; j++) {
						if (j < 10) jStr = "0" + j; else jStr = Integer.toString(j);
						for (int k = 1; k <= cUcol; k++) {
							if (k < 10) kStr = "0" + k; else kStr = Integer.toString(k);
							// The unit side of each enter connector uses the prefixed name, e.g.
							// i1c2_u0101_enter = i1c2.enter, i1u0101.enter.
							str += "\tconnector i" + incrIndex + "c" + i + "_u" + jStr + kStr + "_enter = i" + incrIndex + "c" + i + ".enter, " + "i" + incrIndex + "u" + jStr + kStr+".enter\n";
							str += "\t\tbehavior end\n";
						}
						bFile.writeBytes(str);
						str = "";
					}
				}
				
				str += "\n\t//Connectors Cars x Central Station\n";
				for (int i = 1; i <= carNum; i++) {
					str += "\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_awake = i" + incrIndex + "c" + i + ".awake, cs.awake\n\t\tbehavior end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_open = i" + incrIndex + "c" + i + ".open, cs.open\n\t\tbehavior end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_close = i" + incrIndex + "c" + i + ".close, cs.close\n\t\tbehavior end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_xposChanged = i" + incrIndex + "c" + i + ".xposChanged, cs.xposChanged\n\t\tbehavior end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_yposChanged = i" + incrIndex + "c" + i + ".yposChanged, cs.yposChanged\n\t\tbehavior end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_departure = i" + incrIndex + "c" + i + ".departure, cs.departure\n\t\tbehavior end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_arrival1 = i" + incrIndex + "c" + i + ".arrival1, cs.arrival1\n\t\tbehavior end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_arrival2 = i" + incrIndex + "c" + i + ".arrival2, cs.arrival2\n\t\tbehavior end\n";
					str += "\tconnector i" + incrIndex + "c" + i + "_s_destination = i" + incrIndex + "c" + i + ".destination, cs.destination\n\t\tbehavior end\n";
					bFile.writeBytes(str);
					str = "";
				}
				
				str += "\n\t//Connectors Calling Units x Central Station x request\n\n";
				for (int i = 1; i <= cUrow; i++) {
					if (i < 10) iStr = "0" + i; else iStr = Integer.toString(i);
					for (int j = 1; j <= cUcol; j++) {						
						if (j < 10) jStr = "0" + j; else jStr = Integer.toString(j);
						// Request connector names carry the prefix too, such as
						// i1u0101_cs_request.
						str += "\tconnector i" + incrIndex + "u" + iStr + jStr + "_cs_request = " + "i" + incrIndex + "u" + iStr + jStr + ".request, cs.request\n\t\tbehavior end\n";
					}
					bFile.writeBytes(str);
					str = "";
				}
				
				str += "end";
				bFile.writeBytes(str);
				bFile.close();
			}
			
			incrSysFile.close();
			
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the whole system into a single file named utopar{carNum}x{cUrow}x{cUcol}.bip under
	 * path. Cars are named c1..cN with no increment prefix, all connector groups are included, and
	 * none are guarded. No index file is read or written.
	 */
	public void genUtoparExampleForGlobal(int carNum, int cUrow, int cUcol, String path) {
		try {
			File f = new File(path + "/utopar" + carNum + "x" +  cUrow + "x" + cUcol + ".bip");
			// The existing file is removed first because the rw open below does not truncate an
			// existing, possibly longer file.
			f.delete();
			
			RandomAccessFile bFile = new RandomAccessFile(path + "/utopar" + carNum + "x" + cUrow + "x" + cUcol + ".bip", "rw");
			
			genUCar(bFile);
			genCentralStation(bFile);
			genCallingUnit(bFile);
			
			String str = "\ncomponent System\n\n";
			str += "\tcontains CentralStation cs(" + cUrow + "," + cUcol + ")\n";
			String iStr = "";
			String jStr = "";
			String kStr = "";
			for (int i = 1; i <= cUrow; i++) {
				if (i < 10) iStr = "0" + i; else iStr = Integer.toString(i); 
				for (int j = 1; j <= cUcol; j++) {
					if (j < 10) jStr = "0" + j; else jStr = Integer.toString(j);
					str += "\tcontains CallingUnit u" + iStr + jStr + "(" + i + "," + j + ")\n";
				}
				// In this generator the unit contains lines are flushed after each grid row,
				// rather than once after the whole grid.
				bFile.writeBytes(str);
				str ="";
			}
			// Cars c1..cN all start at (1,1) and use their index as id.
			for (int i = 1; i <= carNum; i++)
				str += "\tcontains Car c" + i + "(1,1," + i + ")\n";
			
			bFile.writeBytes(str);
			str ="";
			
			str += "\n\t// singleton for central station\n\n";
			str += "\tconnector cs_think = cs.think\n\t\tbehavior end\n";
			
			str += "\n\t// singleton for cars\n\n";
			
			for (int i = 1; i <= carNum; i++) {
				str += "\tconnector c" + i + "_exit = c" + i + ".exit\n\t\tbehavior end\n";
			}
			bFile.writeBytes(str);
			str ="";
			
			// carNum*cUrow*cUcol enter connectors are written, named c{car}_u{row}{col}_enter,
			// e.g. c2_u0103_enter joining c2.enter with u0103.enter.
			str += "\n\t//Connectors Calling Units x Cars x enter\n";
			for (int i = 1; i <= carNum; i++){
				str += "\n";
				for (int j = 1; j <= cUrow; j++) {
					if (j < 10) jStr = "0" + j; else jStr = Integer.toString(j);
					for (int k = 1; k <= cUcol; k++) {
						if (k < 10) kStr = "0" + k; else kStr = Integer.toString(k);
						str += "\tconnector c" + i + "_u" + jStr + kStr + "_enter = c" + i + ".enter, " + "u" + jStr + kStr+".enter\n";
						str += "\t\tbehavior end\n";
					}
					bFile.writeBytes(str);
					str = "";
				}
			}
				
			// This variant writes nine connectors per car, awake included, and all of them have an
			// empty behavior.
			str += "\n\t//Connectors Cars x Central Station\n";
			for (int i = 1; i <= carNum; i++) {
				str += "\n";
				str += "\tconnector c" + i + "_s_awake = c" + i + ".awake, cs.awake\n\t\tbehavior end\n";
				str += "\tconnector c" + i + "_s_open = c" + i + ".open, cs.open\n\t\tbehavior end\n";
				str += "\tconnector c" + i + "_s_close = c" + i + ".close, cs.close\n\t\tbehavior end\n";
				str += "\tconnector c" + i + "_s_xposChanged = c" + i + ".xposChanged, cs.xposChanged\n\t\tbehavior end\n";
				str += "\tconnector c" + i + "_s_yposChanged = c" + i + ".yposChanged, cs.yposChanged\n\t\tbehavior end\n";
				str += "\tconnector c" + i + "_s_departure = c" + i +".departure, cs.departure\n\t\tbehavior end\n";
				str += "\tconnector c" + i + "_s_arrival1 = c" + i + ".arrival1, cs.arrival1\n\t\tbehavior end\n";
				str += "\tconnector c" + i + "_s_arrival2 = c" + i + ".arrival2, cs.arrival2\n\t\tbehavior end\n";
				str += "\tconnector c" + i + "_s_destination = c" + i + ".destination, cs.destination\n\t\tbehavior end\n";
				bFile.writeBytes(str);
				str = "";
			}
			
			// Request connectors here use an _s_ infix (u0101_s_request), unlike the _cs_ infix
			// used by the increment generators.
			str += "\n\t//Connectors Calling Units x Central Station x request\n\n";
			for (int i = 1; i <= cUrow; i++) {
				if (i < 10) iStr = "0" + i; else iStr = Integer.toString(i);
				for (int j = 1; j <= cUcol; j++) {						
					if (j < 10) jStr = "0" + j; else jStr = Integer.toString(j);
					str += "\tconnector u" + iStr + jStr + "_s_request = " + "u" + iStr + jStr + ".request, cs.request\n\t\tbehavior end\n";
				}
				bFile.writeBytes(str);
				str = "";
			}
				
			str += "end";
			bFile.writeBytes(str);
			bFile.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Produces the same single file as genUtoparExampleForGlobal, except for guards. Enter
	 * connectors require car and unit coordinates to match. Open and departure require the car's x
	 * and y to equal the station's.
	 */
	public void genUtoparExampleForGlobalWithGuard(int carNum, int cUrow, int cUcol, String path) {
		try {
			File f = new File(path + "/utopar" + carNum + "x" +  cUrow + "x" + cUcol + ".bip");
			f.delete();
			
			RandomAccessFile bFile = new RandomAccessFile(path + "/utopar" + carNum + "x" + cUrow + "x" + cUcol + ".bip", "rw");
			
			genUCar(bFile);
			genCentralStation(bFile);
			genCallingUnit(bFile);
			
			String str = "\ncomponent System\n\n";
			str += "\tcontains CentralStation cs(" + cUrow + "," + cUcol + ")\n";
			String iStr = "";
			String jStr = "";
			String kStr = "";
			for (int i = 1; i <= cUrow; i++) {
				if (i < 10) iStr = "0" + i; else iStr = Integer.toString(i); 
				for (int j = 1; j <= cUcol; j++) {
					if (j < 10) jStr = "0" + j; else jStr = Integer.toString(j);
					str += "\tcontains CallingUnit u" + iStr + jStr + "(" + i + "," + j + ")\n";
				}
				bFile.writeBytes(str);
				str ="";
			}
			for (int i = 1; i <= carNum; i++)
				str += "\tcontains Car c" + i + "(1,1," + i + ")\n";
			
			bFile.writeBytes(str);
			str ="";
			
			str += "\n\t// singleton for central station\n\n";
			str += "\tconnector cs_think = cs.think\n\t\tbehavior end\n";
			
			str += "\n\t// singleton for cars\n\n";
			
			for (int i = 1; i <= carNum; i++) {
				str += "\tconnector c" + i + "_exit = c" + i + ".exit\n\t\tbehavior end\n";
			}
			bFile.writeBytes(str);
			str ="";
			
			str += "\n\t//Connectors Calling Units x Cars x enter\n";
			for (int i = 1; i <= carNum; i++){
				str += "\n";
				for (int j = 1; j <= cUrow; j++) {
					if (j < 10) jStr = "0" + j; else jStr = Integer.toString(j);
					for (int k = 1; k <= cUcol; k++) {
						if (k < 10) kStr = "0" + k; else kStr = Integer.toString(k);
						str += "\tconnector c" + i + "_u" + jStr + kStr + "_enter = c" + i + ".enter, " + "u" + jStr + kStr+".enter\n";
						// For car c1 and unit u0202 the emitted guard reads provided (c1.x ==
						// u0202.x) && (c1.y == u0202.y) do end.
						str += "\t\tbehavior provided " + "(c" + i + ".x == u" + jStr + kStr + ".x)" + " && " + "(c" + i + ".y == u" + jStr + kStr + ".y)" + " do end\n";
					}
					bFile.writeBytes(str);
					str = "";
				}
			}
			
			str += "\n\t//Connectors Cars x Central Station\n";
			for (int i = 1; i <= carNum; i++) {
				str += "\n";
				str += "\tconnector c" + i + "_s_awake = c" + i + ".awake, cs.awake\n\t\tbehavior end\n";
				// The station's coordinates are written first here; the test is the same equality
				// on x and y.
				str += "\tconnector c" + i + "_s_open = c" + i + ".open, cs.open\n\t\tbehavior provided " + "(cs.x == c" + i + ".x)" + " && " + "(cs.y == c" + i + ".y)" + " do end\n";
				str += "\tconnector c" + i + "_s_close = c" + i + ".close, cs.close\n\t\tbehavior end\n";
				str += "\tconnector c" + i + "_s_xposChanged = c" + i + ".xposChanged, cs.xposChanged\n\t\tbehavior end\n";
				str += "\tconnector c" + i + "_s_yposChanged = c" + i + ".yposChanged, cs.yposChanged\n\t\tbehavior end\n";
				// The departure guard makes the same test as open's, wrapped in one extra pair of
				// parentheses.
				str += "\tconnector c" + i + "_s_departure = c" + i +".departure, cs.departure\n\t\tbehavior provided " + "((cs.x == c" + i + ".x)" + " && " + "(cs.y == c" + i + ".y)" + ")" + " do end\n";
				str += "\tconnector c" + i + "_s_arrival1 = c" + i + ".arrival1, cs.arrival1\n\t\tbehavior end\n";
				str += "\tconnector c" + i + "_s_arrival2 = c" + i + ".arrival2, cs.arrival2\n\t\tbehavior end\n";
				str += "\tconnector c" + i + "_s_destination = c" + i + ".destination, cs.destination\n\t\tbehavior end\n";
				bFile.writeBytes(str);
				str = "";
			}
			
			str += "\n\t//Connectors Calling Units x Central Station x request\n\n";
			for (int i = 1; i <= cUrow; i++) {
				if (i < 10) iStr = "0" + i; else iStr = Integer.toString(i);
				for (int j = 1; j <= cUcol; j++) {						
					if (j < 10) jStr = "0" + j; else jStr = Integer.toString(j);
					str += "\tconnector u" + iStr + jStr + "_s_request = " + "u" + iStr + jStr + ".request, cs.request\n\t\tbehavior end\n";
				}
				bFile.writeBytes(str);
				str = "";
			}
				
			str += "end";
			bFile.writeBytes(str);
			bFile.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends the CallingUnit type, a two-state machine that alternates between EMPTY and OCCUPIED
	 * on request and then enter. It resets x and y from its constructor arguments on every step. A
	 * write error is printed and not rethrown, so the calling generator keeps writing the rest of
	 * the file.
	 */
	private void genCallingUnit(RandomAccessFile bFile) {
		String bStr = "";
		bStr += "component CallingUnit(int px, int py)\n";
		bStr += "port request // issue car requests to the central station\n";
		bStr += "port enter // enter into the car when available at the calling unit\n";
		bStr += "data unsigned x // x coordinate of the calling unit\n";
		bStr += "data unsigned y // y coordinate of the calling unit\n";
		bStr += "behavior\n";
		// The System compound builds units as (row, column), so x holds the row and y the column;
		// e.g. u0312 gets x = 3, y = 12.
		bStr += "\tinitial do x = px; y = py; to EMPTY\n";
		bStr += "\tstate EMPTY on request do x = px; y = py;\n to OCCUPIED\n";
		bStr += "\tstate OCCUPIED on enter do x = px; y = py;\n to EMPTY\n";
		bStr += "\tend\n";
		bStr += "end\n";
		try {
			bFile.writeBytes(bStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends the Car type. A car waits in S1: departure leads to the move loop S2, and open leads
	 * to S3. In S3, enter clears e, sets the destination to (1,1) and moves to S4. From S4,
	 * destination, then departure, lead to the move loop S6, and arrival2 returns to S4. Exit then
	 * close take the car back to S1. Write errors are printed and swallowed, as in the other
	 * helpers.
	 */
	private void genUCar(RandomAccessFile bFile) {
		String bStr = "";
		bStr += "component Car(int px, int py, int pid)\n";
		bStr += "port awake // arrival of the car into the system\n";
		bStr += "port enter // get some passenger into the car\n";
		bStr += "port complete exit // get the passenger out of the car\n";
		bStr += "port open // open the car to the (awaiting) passenger\n";
		bStr += "port close // close the car (the passenger is out)\n";
		bStr += "port departure // departure command\n";
		bStr += "port arrival1, arrival2 // arrival notification\n";
		bStr += "port destination // destination notification \n";
		bStr += "port xposChanged // car position changed notification\n";
		bStr += "port yposChanged // car position changed notification \n";
		bStr += "data unsigned x // x coordinate of the car\n";
		bStr += "data unsigned y // y coordinate of the car\n";
		bStr += "data int dx // x coordinate of the current destination, if any\n";
		bStr += "data int dy // y coordinate of the current destination, if any\n";
		bStr += "data int sx // x step coordinate\n";
		bStr += "data int sy // y step coordinate\n";
		bStr += "data unsigned id // car id, assume unique\n";
		bStr += "data bool e // car empty or not\n";
		bStr += "data unsigned z\n";
		bStr += "behavior \n";
		
		// Because System constructs every car with (1,1,id), each car starts at x = 1, y = 1, with
		// destination and step both zero and e true.
		bStr += "\tinitial do x = px; y = py; id = pid; e = true; dx = 0; dy = 0; sx = 0; sy = 0; to S1\n";
		
		bStr += "\tstate S1\n";
		bStr += "\t\ton awake\n";
		bStr += "\t\t\tto S1\n";
		// The step computation after // is a line comment in the emitted model, so the target is
		// put on the next output line, where the comment cannot reach it.
		bStr += "\t\ton departure do //sx = delta(x,dx); sy = delta(y,dy);\n";
		bStr += "\t\t\tto S2\n";
		bStr += "\t\ton open to S3\n";
		bStr += "\tstate S2\n";
		// While the car is in S2, each position-change interaction moves it by one step of sx or
		// sy, as long as that coordinate still differs from the destination. arrival1 is enabled
		// only once both coordinates match.
		bStr += "\t\ton xposChanged provided x != dx do x = x + sx;\n";
		bStr += "\t\t\tto S2\n";
		bStr += "\t\ton yposChanged provided y != dy do y = y + sy;\n";
		bStr += "\t\t\tto S2\n";
		bStr += "\t\ton arrival1 provided (x == dx) && (y == dy)\n";
		bStr += "\t\t\tto S1\n";
		bStr += "\tstate S3\n";
		bStr += "\t\ton enter \n";
		// Entering marks the car occupied and fixes the destination at (1,1) before S4 waits for a
		// destination or an exit.
		bStr += "\t\t\tdo e = false;dx = 1; dy = 1; to  S4\n";
		bStr += "\tstate S4\n";
		bStr += "\t\ton destination to S5\n";
		bStr += "\t\ton exit do e = true; to S7\n";
		bStr += "\tstate S5\n";
		// As in S1, the step update after // belongs to the emitted comment, and to S6 follows on
		// its own line.
		bStr += "\t\ton departure //do sx = delta(x,dx); sy = delta(y,dy);\n";
		bStr += "\t\t\tto S6\n";
		bStr += "\tstate S6\n";
		bStr += "\t\ton xposChanged provided x != dx\n";
		bStr += "\t\t\tdo x = x + sx; \n";
		bStr += "\t\t\tto S6\n";
		bStr += "\t\ton yposChanged provided y != dy\n";
		bStr += "\t\t\tdo y = y + sy;\n";
		bStr += "\t\t\tto S6\n";
		// On reaching the passenger's destination, the target is reset to (1,1) and the car
		// returns to S4. From there it can take another destination or let the passenger exit.
		bStr += "\t\ton arrival2 provided (x == dx) && (y == dy)\n";
		bStr += "\t\t\tdo dx = 1; dy = 1; \n";
		bStr += "\t\t\tto S4\n";
		bStr += "\tstate S7\n";
		bStr += "\t\ton close to S1\n";
		bStr += "\tend\n";
		bStr += "end\n";
		try {
			bFile.writeBytes(bStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends the CentralStation type. System builds it as cs(cUrow, cUcol), so for a 3x4 grid N
	 * becomes 3 and M becomes 4. S1 accepts every notification port and stays in S1; destination
	 * leads to S3, which waits for a departure. think, guarded by pending requests nu and
	 * available cars na, leads to S2, where open consumes one of each and departure consumes one
	 * available car.
	 */
	private void genCentralStation(RandomAccessFile bFile) {
		String bStr = "";
		bStr += "component CentralStation(int pn, int pm)\n";
		bStr += "port awake // get cars into the system\n";
		bStr += "port open // issue opening commands to available cars\n";
		bStr += "port departure // issue departure commands to ready cars\n";
		bStr += "port xposChanged // get notification about position of moving cars\n";
		bStr += "port yposChanged // get notification about position of moving cars\n";
		bStr += "port arrival1, arrival2 // get notification about cars reaching their destination\n";
		bStr += "port destination // get destination requests from passengers inside cars\n";
		bStr += "port close // get notification about passengers leaving the cars\n";
		bStr += "port request // get car requests from calling units\n";
		bStr += "port complete think // internal, select the car to open or to move\n";
		bStr += "data int N // the number of cars (less than Z)\n";
		bStr += "data int M // the number of calling units (less than Z)\n";
		bStr += "data unsigned x // x working coordinate\n";
		bStr += "data unsigned y // y working coordinate\n";
		bStr += "data bool e // empty car flag \n";
		bStr += "data int sx // x step, on posChanged\n";
		bStr += "data int sy // y step, on posChanged\n";
		bStr += "data int dx // x destination coordinate\n";
		bStr += "data int dy // y destination coordinate\n";
		bStr += "data matrix u // request status\n";
		bStr += "data matrix a // available car status\n";
		bStr += "data matrix b // busy car status\n";
		bStr += "data matrix m // moving car status\n";
		bStr += "data unsigned nu // number of active requests\n";
		bStr += "data unsigned na // number of available cars\n";
		bStr += "data unsigned id // car id\n";
		bStr += "behavior\n";
		// id starts at -1, and the working and destination coordinates start at 0. nu and na also
		// start at 0, and in the emitted text only the S2 transitions assign them.
		bStr += "\tinitial do N = pn; M = pm; nu = 0; na = 0; x = 0; y = 0; dx = 0; dy = 0; id = -1; to S1\n";
		bStr += "\tstate S1\n";
		bStr += "\t\ton awake\n";
		bStr += "\t\t\tto S1\n";
		bStr += "\t\ton request\n";
		// The counter updates in these S1 transitions follow //, so they are comments in the
		// output; the newline before to S1 keeps each target out of the comment.
		bStr += "\t\t\t//do nu = nu + 1;\n";
		bStr += "\t\t\tto S1\n";
		bStr += "\t\ton close\n";
		bStr += "\t\t\t//do na = na + 1;\n to S1\n";
		bStr += "\t\ton xposChanged \n";
		bStr += "\t\t\tto S1\n";
		bStr += "\t\ton yposChanged\n";
		bStr += "\t\t\tto S1\n";
		bStr += "\t\ton arrival1\n";
		bStr += "\t\t\t//do na = na + 1;\n to S1\n";
		bStr += "\t\t\ton arrival2 to S1\n";
		bStr += "\t\ton destination to S3\n";
		bStr += "\t\ton think provided (nu > 0) && (na > 0)\n";
		bStr += "\t\t\tto S2\n";
		bStr += "\tstate S2\n";
		// The guard repeats think's condition, and the text after // is part of the emitted
		// comment, not of the guard.
		bStr += "\t\ton open provided (nu > 0) && (na > 0) //provided (x != 0) && (y != 0) && (dx == 0) && (dy == 0)\n";
		bStr += "\t\t\tdo nu = nu - 1; na = na - 1;\n";
		bStr += "\t\t\tto S1\n";
		bStr += "\t\ton departure //provided  (x != 0) && (y != 0) && (dx != 0) && (dy != 0)\n";
		bStr += "\t\t\tdo na = na - 1; \n";
		bStr += "\t\t\tto S1\n";
		bStr += "\tstate S3\n";
		bStr += "\t\ton departure to S1\n";
		bStr += "\tend\n";
		bStr += "end\n";
		// As in the other helpers, a failed write is only printed, and the caller goes on
		// appending to the same file.
		try {
			bFile.writeBytes(bStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

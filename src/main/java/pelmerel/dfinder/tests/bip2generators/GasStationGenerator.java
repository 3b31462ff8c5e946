/*
 * Generates BIP model text for a gas-station benchmark, where customers prepay an operator, use a
 * pump, finish and collect change, and writes it to files under a configured examples folder. Two
 * generators emit a syntax of atomic, connector and compound types; one of them lets the operator
 * reach an Error place. A third generator builds a shared core in a component/contains syntax and
 * appends three connector variants to it. An increment file groups the operator, pumps and their
 * customers into lines of names. Each file body is built in a String buffer that is written and
 * reset in batches through RandomAccessFile.writeBytes, which keeps only the low byte of each
 * char.
 */
package pelmerel.dfinder.tests.bip2generators;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.Test;

import pelmerel.dfinder.Config;

public class GasStationGenerator {
	/**
	 * Only the increment file is produced here: with 500 pumps and 500 / 20 = 25 increments, each
	 * line covers 20 pumps. The path ends with a slash because genIncrementFile appends the file
	 * name directly.
	 */
	@Test
	public final void genGasStation() throws IOException {
		String path = Config.getConfig().getString("examples") + "bip2/gas-station/";

		int pumpNum = 500;
		int mIncrNum = pumpNum / 20;
		String incrFile = genIncrementFile(path, mIncrNum, pumpNum);
		System.out.println("Generated " + incrFile);
	}
	
    /**
     * Writes a model with compNum customers, pumpNum pumps and one operator that has a separate
     * prepay port per pump, and returns the file name. Any exception is printed and the name is
     * still returned; this includes the ArithmeticException that pumpNum 0 raises once the
     * compound section is reached, which leaves a partly written file.
     */
    public String genGasStationExample(int compNum, int pumpNum, String path){
        String fileName = path + "/gas_station" + compNum + ".bip";
        try{
			File f = new File(fileName);
			// The old file is removed first because opening in rw mode does not truncate, so a
			// shorter new model would otherwise keep stale bytes at its end.
			f.delete();
            RandomAccessFile philo = new RandomAccessFile(fileName, "rw");
            
            
            String text = "";
            text = text + "model GASSTATIONSYSTEM\n\n";
            text = text + "atomic type Customers\n" +
                 "\texport port Port prepay\n" +
                 "\texport port Port start\n" +
                 "\texport port Port finish\n" +
                 "\texport port Port change\n" +
                 "\tplace S0, S1, S2, S3\n" +
                 "\tinitial to S0\n" +
                 "\t\ton prepay from S0 to S1\n" +
                 "\t\ton start from S1 to S2\n" +
                 "\t\ton finish from S2 to S3\n" +
                 "\t\ton change from S3 to S0\n" +
                 "end\n\n" +
            	 "atomic type Pumps\n" +
                 "\texport port Port activate\n" +
                 "\texport port Port start\n" +
                 "\texport port Port finish\n" +
                 "\n" +
                 "\tplace S0, S1, S2\n" +
                 "\tinitial to S0\n" +
                 "\t\ton activate from S0 to S1\n" +
                 "\t\ton start from S1 to S2\n" +
                 "\t\ton finish from S2 to S0\n" +
                 "end\n\n"+
                 "atomic type Operator\n" +
                 "\texport port Port finish\n" +
                 "\texport port Port change\n";
            philo.writeBytes(text);
            text = "";
            // Operator ports are numbered prepay1..prepayN from 1 so they match the pump names and
            // the connectors built below.
            for (int i=0; i<pumpNum; i++) {
            	text = text + "\texport port Port prepay"+(i+1)+"\n";
            	philo.writeBytes(text);
            	text = "";
            }
            text = text + "\tplace S0, S1\n" +
                          "\tinitial to S0\n";
            // Each prepayK is a self-loop on S0, so the operator accepts any number of prepays
            // before one finish moves it to S1 and change returns it to S0.
            for (int i=0; i<pumpNum; i++) {
            	text = text + "\t\ton prepay"+(i+1)+" from S0 to S0\n";
            	philo.writeBytes(text);
            	text = "";
            }
            text = text + "\t\ton finish from S0 to S1\n" +
                          "\t\ton change from S1 to S0\n" +
                          "end\n\n";            
            text = text+"connector type rendezvous2(Port p1, Port p2)\n\tdefine [ p1 p2 ]\nend\n\n";
            text = text+"connector type rendezvous3(Port p1, Port p2, Port p3)\n\tdefine [ p1 p2 p3 ]\nend\n\n";
            text = text+"connector type single(Port p1)\n\tdefine [ p1 ]\nend\n\n";
            
            text = text + "compound type GasStation_Type\n";
            philo.writeBytes(text);
            text = "";
            
            int pumpIndex = 1;
            // Pumps are declared inside the customer loop at odd multiples of pumpPos, so each
            // sits in the middle of its block of customers. Example: compNum 100 and pumpNum 10
            // give blocks of 10 and pumpPos 5, so pump1 follows custom5, pump2 follows custom15,
            // and so on. Pumps still missing after the loop, e.g. when compNum < 2 * pumpNum and
            // pumpPos is 0, are declared after the last customer.
            int customPerPump = compNum / pumpNum;
            int pumpPos = customPerPump / 2; 
            int index = 1;
            for (int j = 1; j <= compNum; j++) {
           		text = text + "component Customers custom"+(j)+"\n";
           		// The operator is declared right after the customer at the halfway index, for
           		// example after custom50 of 100.
           		if (j==compNum/2) {
           			text = text + "component Operator op\n";	
           		}
           		// The break skips this iteration's flush, so the last customer goes out with any
           		// leftover pumps in the first connector batch. The break also keeps a pump from
           		// being placed after the final customer.
           		if (j == compNum) {
           			text = text + "\n";
           			break;
           		}
	            if (j==index*pumpPos) {
		            // Even multiples of pumpPos are block boundaries and are skipped. Once every
		            // pump is placed, later matches only advance index.
		            if ((index%2==0) || pumpIndex > pumpNum) {
		            	index++;
		            } else {
		                text = text + "\ncomponent Pumps ";
		                text = text + "pump"+(pumpIndex)+"\n";
		                pumpIndex++;
		            	index++;
		            }
	             }
	            philo.writeBytes(text);
	            text = "";            
            }
            
            while (pumpIndex <= pumpNum) {
            	text = text + "component Pumps pump" + pumpIndex + "\n";
            	pumpIndex++;
            }
            // Customers are assigned in contiguous blocks. With compNum 105 and pumpNum 10,
            // custom_pump is 10, so pump1 serves custom1..10 and pump10 serves custom91..105,
            // because the last block takes the remainder. If compNum < pumpNum, custom_pump is 0,
            // every earlier range is empty and all customers go to the last pump.
            int custom_pump = compNum / pumpNum;
            for (int i = 0; i < pumpNum; i++) {
            	int from = (custom_pump) * i + 1;
            	int to = (i + 1) * custom_pump;
            	if (i == pumpNum - 1) to = compNum;
            	for (int j = from; j <= to; j++) {
            		// Each customer gets four connectors: prepay joins it with its pump's own
            		// operator port and that pump's activate; start joins it with the pump; finish
            		// joins it with the pump and the operator; change joins it with the operator
            		// alone.
            		text = text + "\nconnector rendezvous3 prepayCustom"+(j)+" (custom"+(j)+".prepay, op.prepay"+(i+1)+", pump"+(i+1)+".activate)\n"+
                			      "connector rendezvous2 startCustom"+(j)+" (custom"+(j)+".start, pump"+(i+1)+".start)\n"+
                			      "connector rendezvous3 finishCustom"+(j)+" (custom"+(j)+".finish, pump"+(i+1)+".finish, op.finish)\n"+
                			      "connector rendezvous2 changeCustom"+(j)+" (custom"+(j)+".change, op.change)\n";
        		}
            	philo.writeBytes(text);
	            text = "";      
            }
           
            text = text + "end\n\n";
            text = text + "component GasStation_Type gas_station\n\n";
            text = text + "end";
            philo.writeBytes(text);
            text = "";
            philo.close();
        }catch(Exception e){
            System.out.println(e.toString());
            e.printStackTrace();
        }
        return fileName;
    }
	
    /**
     * Uses the same layout and customer-to-pump blocks as genGasStationExample, with three
     * differences: the operator has one shared prepay port, it counts outstanding prepays in its
     * places, and it is declared before the customers rather than in the middle.
     */
    public String genGasStationExampleWithDeadlock(int compNum, int pumpNum, String path){
        String fileName = path + "/gas_station" + compNum + ".bip";
        try{
            delFile(fileName);
            RandomAccessFile philo = new RandomAccessFile(fileName, "rw");
            
            
            String text = "";
            text = text + "model GASSTATIONSYSTEM\n\n";
            text = text + "atomic type Customers\n" +
                 "\texport port Port prepay\n" +
                 "\texport port Port start\n" +
                 "\texport port Port finish\n" +
                 "\texport port Port change\n" +
                 "\tplace S0, S1, S2, S3\n" +
                 "\tinitial to S0\n" +
                 "\t\ton prepay from S0 to S1\n" +
                 "\t\ton start from S1 to S2\n" +
                 "\t\ton finish from S2 to S3\n" +
                 "\t\ton change from S3 to S0\n" +
                 "end\n\n" +
            	 "atomic type Pumps\n" +
                 "\texport port Port activate\n" +
                 "\texport port Port start\n" +
                 "\texport port Port finish\n" +
                 "\n" +
                 "\tplace S0, S1, S2\n" +
                 "\tinitial to S0\n" +
                 "\t\ton activate from S0 to S1\n" +
                 "\t\ton start from S1 to S2\n" +
                 "\t\ton finish from S2 to S0\n" +
                 "end\n\n"+
                 "atomic type Operator\n" +
                 "\texport port Port finish\n" +
                 "\texport port Port change\n";
            philo.writeBytes(text);
            text = "";
            text = text + "\texport port Port prepay\n";
            philo.writeBytes(text);
            text = "";
            // The places are S0..S(pumpNum-1), S1Finish..S(pumpNum)Finish and Error. For pumpNum 3
            // the list is S0, S1Finish, S1, S2Finish, S2, S3Finish, Error.
            text = text + "\tplace ";
            for (int i = 0; i<pumpNum; i++)
            {
            	text+= " S"+i+", ";
            	text+= " S"+(i+1)+"Finish, ";
            }
            text+= " Error\n";
            text+= "\tinitial to S0\n";
            // Each prepay moves the operator up one level. From S(k+1), finish goes to
            // S(k+1)Finish and change drops it back to S(k). For pumpNum 3: S0 -prepay-> S1
            // -finish-> S1Finish -change-> S0, and S1 -prepay-> S2.
            for (int i = 0; i<pumpNum-1; i++)
            {
            	text+= "\t\ton prepay from S"+i+" to S"+(i+1)+"\n";
            	text+= "\t\ton finish from S"+(i+1)+" to S"+(i+1)+"Finish\n";
            	text+= "\t\ton change from S"+(i+1)+"Finish to S"+i+"\n";
            	philo.writeBytes(text);
            	text = "";
            }
            // A prepay while pumpNum-1 prepays are outstanding enters Error, where only prepay can
            // fire, so finish and change are never enabled again. With pumpNum 1 the loop above is
            // skipped and the first prepay goes straight from S0 to Error.
            text+= "\t\ton prepay from S"+(pumpNum-1)+" to Error\n";
            text+= "\t\ton prepay from Error to Error\n";
            text+= "end\n\n";
            text = text+"connector type rendezvous2(Port p1, Port p2)\n\tdefine [ p1 p2 ]\nend\n\n";
            text = text+"connector type rendezvous3(Port p1, Port p2, Port p3)\n\tdefine [ p1 p2 p3 ]\nend\n\n";
            text = text+"connector type single(Port p1)\n\tdefine [ p1 ]\nend\n\n";
            
            text = text + "compound type GasStation_Type\n";
            
            text = text + "\ncomponent Operator op\n";
            philo.writeBytes(text);
            text = "";
            
            int pumpIndex = 1;
            int customPerPump = compNum / pumpNum;
            int pumpPos = customPerPump / 2; 
            int index = 1;
            for (int j = 1; j <= compNum; j++) {
           		text = text + "component Customers custom"+(j)+"\n";
           		if (j == compNum) {
           			text = text + "\n";
           			break;
           		}
	            if (j==index*pumpPos) {
		            if ((index%2==0) || pumpIndex > pumpNum) {
		            	index++;
		            } else {
		                text = text + "\ncomponent Pumps ";
		                text = text + "pump"+(pumpIndex)+"\n";
		                pumpIndex++;
		            	index++;
		            }
	             }
	            philo.writeBytes(text);
	            text = "";            
            }
            
            while (pumpIndex <= pumpNum) {
            	text = text + "component Pumps pump" + pumpIndex + "\n";
            	pumpIndex++;
            }
            int custom_pump = compNum / pumpNum;
            for (int i = 0; i < pumpNum; i++) {
            	int from = (custom_pump) * i + 1;
            	int to = (i + 1) * custom_pump;
            	if (i == pumpNum - 1) to = compNum;
            	for (int j = from; j <= to; j++) {
            		// Every customer synchronizes on the single op.prepay port instead of a
            		// per-pump port, which is what drives the operator's counting places.
            		text = text + "\nconnector rendezvous3 prepayCustom"+(j)+" (custom"+(j)+".prepay, op.prepay, pump"+(i+1)+".activate)\n"+
                			      "connector rendezvous2 startCustom"+(j)+" (custom"+(j)+".start, pump"+(i+1)+".start)\n"+
                			      "connector rendezvous3 finishCustom"+(j)+" (custom"+(j)+".finish, pump"+(i+1)+".finish, op.finish)\n"+
                			      "connector rendezvous2 changeCustom"+(j)+" (custom"+(j)+".change, op.change)\n";
        		}
            	philo.writeBytes(text);
	            text = "";      
            }
           
            text = text + "end\n\n";
            text = text + "component GasStation_Type gas_station\n\n";
            text = text + "end";
            philo.writeBytes(text);
            text = "";
            philo.close();
        }catch(Exception e){
            System.out.println(e.toString());
            e.printStackTrace();
        }
        return fileName;
    }
	/**
	 * Writes one line per increment listing op and a group of pumps, each pump followed by its
	 * customers, and returns the file name. The path is joined to the name without a separator.
	 * Pump i is always given customers (i-1)*10+1..i*10, which matches genGasStationExample's
	 * blocks when compNum is 10 * pumpNum.
	 */
	public String genIncrementFile(String path, int mIncrNum, int mPumpNum) throws IOException {
		String incrFileName = path + "gas-station" + mPumpNum + ".incr";

		// Create increment file.
		RandomAccessFile incrFile = createFile(incrFileName);
		int compPerIncr = mPumpNum / mIncrNum;
		int from = 0;
		int to = 0;
		for (int incrIndex = 0; incrIndex < mIncrNum; incrIndex++) {
			from = incrIndex * compPerIncr + 1;
			if (incrIndex < mIncrNum -1) {
				to = (incrIndex + 1) * compPerIncr;
			} else {
				to = mPumpNum;
			}
			
			String incrSet = "";
			incrSet += "op ";
			for (int i = from; i <= to; i++) { 
				incrSet += "pump"+i+" ";
				for (int j = (i-1)*10+1; j<=i*10; j++) {
					incrSet += "custom"+j+" ";
				}
				
			}
			// Every line begins with op, so the operator appears in each increment.
			incrFile.writeBytes(incrSet + "\n");
		}
		incrFile.close();
		return incrFileName;	
	}

	/**
	 * Any existing file is deleted first, since rw mode keeps old content beyond what is written.
	 * If opening fails, the stack trace is printed and null is returned.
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

	private boolean fileExists(String fileName) {
		File f = new File(fileName);
		return f.exists();
	}

	private void delFile(String fileName) {
		File f = new File(fileName);
		f.delete();
	}
	
	/**
	 * Writes three models that share the genGasStationCore text to
	 * gas_station<pumpNum>_<cNum>.bip, ..._1.bip and ..._2.bip. They differ only in which ports
	 * are joined and which are left as singleton connectors. Indices are zero-based, so pump_i
	 * serves custom i_0..i_(cNum-1) and uses op.prepay_i.
	 */
	public void genGasStationExampleForFixpoint(int pumpNum, int cNum, String path){
		String text = "";
		String tmp = "";
		tmp = genGasStationCore(pumpNum, cNum);		
		
		// Variant 1: pump start, customer start and customer change are singleton connectors
		for (int i=0; i<pumpNum; i++)
		{
			for (int j=0; j<cNum; j++)
			{
				text = text + 
	                    "connector prepayCustom"+i+"_"+j+" = custom"+i+"_"+j+".prepay, op.prepay_"+i+", pump_"+i+".activate\n" +
	                    "\tbehavior end\n" +
	            	    "connector finishCustom"+i+"_"+j+" = custom"+i+"_"+j+".finish, pump_"+i+".finish, op.finish\n" + 
	                    "\tbehavior end\n";
			}	
		}
		text = text + "connector operatorchange = op.change\n"+
					  "\tbehavior end\n";

		for (int i=0; i<pumpNum; i++)
		{
			text = text + "connector startpump"+i+" = pump_"+i+".start\n"+
						  "\tbehavior end\n";
			for (int j=0; j<cNum; j++)
			{
			   text = text +   "connector startCustom"+i+"_"+j+" = custom"+i+"_"+j+".start\n" +
					  		   "\tbehavior end\n" +
			                   "connector changeCustom"+i+"_"+j+" = custom"+i+"_"+j+".change\n"+
			                   "\tbehavior end\n";
			}
		}
		
		// This end closes the component System that the core text leaves open for these
		// connectors.
		text = text + "end";
		
		text = tmp + text;
    	// Each variant has its own try block, so a failed write is printed and the next variant is
    	// still generated.
    	try{
    		RandomAccessFile philo = new RandomAccessFile(path + "/gas_station" + pumpNum + "_" + cNum +".bip", "rw");
    		philo.writeBytes(text);
    		philo.close();
        }catch(Exception e){
        	System.out.println(e.toString());
            e.printStackTrace();
       }		
		
       // Variant 2: customer and pump start synchronize; changes stay singleton
		text = "";
		for (int i=0; i<pumpNum; i++)
		{
			for (int j=0; j<cNum; j++)
			{
				text = text + 
	                    "connector prepayCustom"+i+"_"+j+" = custom"+i+"_"+j+".prepay, op.prepay_"+i+", pump_"+i+".activate\n" +
	                    "\tbehavior end\n" +
	                    "connector startCustom"+i+"_"+j+" = custom"+i+"_"+j+".start, pump_"+i+".start\n" +
	                    "\tbehavior end\n" +	            	    "connector finishCustom"+i+"_"+j+" = custom"+i+"_"+j+".finish, pump_"+i+".finish, op.finish\n" + 
	                    "\tbehavior end\n";
			}	
		}
		// op.change still fires alone here, and customer changes also stay singleton, while start
		// now joins customer and pump.
		text = text + "connector operatorchange = op.change\n"+
							  		   "\tbehavior end\n";
		for (int i=0; i<pumpNum; i++)
		{
			for (int j=0; j<cNum; j++)
			{
			   text = text + "connector changeCustom"+i+"_"+j+" = custom"+i+"_"+j+".change\n"+
			                  	"\tbehavior end\n";
				}
		}
		
		text = text + "end";
		
		text = tmp + text;
    	try{
    		RandomAccessFile philo1 = new RandomAccessFile(path + "/gas_station" + pumpNum + "_" + cNum + "_1" +".bip", "rw");
    		philo1.writeBytes(text);
    		philo1.close();
        }catch(Exception e){
        	System.out.println(e.toString());
            e.printStackTrace();
       }		
       
       // Variant 3: customer change also synchronizes with the operator
		text = "";
		for (int i=0; i<pumpNum; i++)
		{
			for (int j=0; j<cNum; j++)
			{
				text = text + 
	                      "connector prepayCustom"+i+"_"+j+" = custom"+i+"_"+j+".prepay, op.prepay_"+i+", pump_"+i+".activate\n" +
	                      "\tbehavior end\n" +
	                      "connector startCustom"+i+"_"+j+" = custom"+i+"_"+j+".start, pump_"+i+".start\n" +
	                      "\tbehavior end\n" +
			              "connector finishCustom"+i+"_"+j+" = custom"+i+"_"+j+".finish, pump_"+i+".finish, op.finish\n" + 
	                      "\tbehavior end\n" +
			              "connector changeCustom"+i+"_"+j+" = custom"+i+"_"+j+".change, op.change\n"+
			              "\tbehavior end\n";
			
			}	
		}
		text = text + "end";
		
		text = tmp + text;
    	try{
    		RandomAccessFile philo2 = new RandomAccessFile(path + "/gas_station" + pumpNum + "_" + cNum + "_2" +".bip", "rw");
    		philo2.writeBytes(text);
    		philo2.close();
        }catch(Exception e){
        	System.out.println(e.toString());
            e.printStackTrace();
       }		
	}    

	/**
	 * Returns the Customers, Pumps and Operator definitions and the opening of component System
	 * with its contains declarations, without a closing end. It writes nothing itself;
	 * genGasStationExampleForFixpoint appends the connectors and the end.
	 */
	public String genGasStationCore(int pumpNum, int cNum){
		String text = "";
		
		text = text + "component Customers\n" + "port prepay, start, finish, change\n"+
		 	          "behavior\n\tinitial to S0\n\tstate S0\n\t\ton prepay to S1\n\tstate S1\n\t\t"	+
		 	          "on start to S2\n\tstate S2\n\t\ton finish to S3\n\tstate S3\n\t\ton change to S0\n\tend\nend\n"+
		 	          "component Pumps\n"+
		 	          "port activate, start, finish\n"+
		 	          "behavior\n\tinitial to S0\n\tstate S0\n\t\t"+
		 	          "on activate to S1\n\tstate S1\n"+
                      "\t\ton start to S2\n"+
     	              "\tstate S2\n"+
     	              "\t\ton finish to S0\n"+
     	              "\tend\n"+
     	              "end\n"+
     	              "component Operator\n"+
     	              "port finish, change\n"+
     	              "port ";
		
		// The port list prepay_0..prepay_(pumpNum-1) is comma separated, with a newline only after
		// the last entry; for example, pumpNum 3 gives prepay_0, prepay_1, prepay_2.
		for(int i=0; i<pumpNum; i++)
		{
			text += "prepay_"+i;
			if (i < pumpNum -1) 
			{
				text += ", ";
			}else
			{
				text += "\n";
			}
		}
		
		text += "behavior\n\tinitial to S0\n\tstate S0\n";
		// As in the other syntax, each prepay_i is a self-loop on S0, and only finish leaves that
		// state.
		for (int i=0; i< pumpNum; i++)
		{
			text += "\t\ton prepay_"+i+" to S0\n";
		}

		text += "\t\ton finish to S1\n"+
	            "\tstate S1\n"+
	            "\t\ton change to S0\n"+
	            "\tend\n"+
	            "end\n";
        text += "component System\n";
        
        text += "\ncontains Operator op\n";
        
        // For each pump, one contains line declares pump_i and another lists all its cNum
        // customers; for example, i 1 and cNum 2 give custom1_0, custom1_1.
        for(int i=0; i<pumpNum;i++)
        {
        	text += "\ncontains Pumps pump_"+i+"\n";
	        text += "contains Customers ";
			for(int j=0; j<cNum; j++)
			{
				if (j == cNum -1)
				{
		    	    text += "custom"+i+"_"+j +"\n";
				}else
				{
					text += "custom"+i+"_"+j +", ";
				}
			}        
		}
        
		return text;
	}
}

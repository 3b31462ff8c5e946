/*
 * Builds textual BIP models of a two-client mutual exclusion protocol, writes each one to a .bip
 * file and builds a matching string of SMT-LIB assertions over the model's places and variables.
 * The test method gets an output directory from the configuration and calls genPeterson.
 * genPeterson and genBakery each build the whole model as one string and open the target through
 * createFile, which first deletes any existing file. They write the string with writeBytes and
 * then call their constraint builder, which prints its assertions and returns them. Each generator
 * returns the written file name, or null when anything on the write path throws.
 */
package pelmerel.dfinder.tests.bip2generators;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.Test;

import pelmerel.dfinder.Config;

public class MutualExclusionGenerator {

	@Test
	public final void genMutex() throws IOException {
		// The configured "examples" value is joined directly to "bip2/mutex", so it needs a
		// trailing separator. For example, "ex/" gives "ex/bip2/mutex", and genPeterson then
		// writes "ex/bip2/mutex/peterson.bip".
		String path = Config.getConfig().getString("examples")+"bip2/mutex";
		MutualExclusionGenerator mutex = new MutualExclusionGenerator();
		String inFile = mutex.genPeterson(path);
		System.out.println("Generated "+inFile);

	}

	public String genPeterson(String path) {
		try {
			String fileName = path + "/peterson.bip";
			// If the file cannot be opened, createFile returns null and writeBytes below throws.
			// The catch then handles it and the method returns null.
			RandomAccessFile f = createFile(fileName);
			String toWrite = "";

			toWrite += "model PetersonModel\n\n";

			// Client cycles IDLE, WAITING, CRITICAL with a boolean ticket that is raised on
			// getTicket and cleared on exit. getStatus is a self-loop on every place, so a client
			// can always take part in an interaction as the observer of the other client.
			toWrite += "atomic type Client\n";
			toWrite += "\texport port Port getTicket\n";
			toWrite += "\texport port Port enter\n";
			toWrite += "\texport port Port exit\n";
			toWrite += "\texport port Port getStatus\n";
			toWrite += "\tdata bool ticket\n";
			toWrite += "\tplace IDLE, WAITING, CRITICAL\n";
			toWrite += "\t\tinitial to IDLE do { ticket = false; }\n";

			toWrite += "\t\ton getTicket\n";
			toWrite += "\t\t\tfrom IDLE to WAITING do { ticket = true; }\n";

			toWrite += "\t\ton enter\n";
			toWrite += "\t\t\tfrom WAITING to CRITICAL\n";

			toWrite += "\t\ton exit\n";
			toWrite += "\t\t\tfrom CRITICAL to IDLE do { ticket = false; }\n";

			toWrite += "\t\ton getStatus\n";
			toWrite += "\t\t\tfrom IDLE to IDLE\n";

			toWrite += "\t\ton getStatus\n";
			toWrite += "\t\t\tfrom WAITING to WAITING\n";

			toWrite += "\t\ton getStatus\n";
			toWrite += "\t\t\tfrom CRITICAL to CRITICAL\n";

			toWrite += "end\n\n";

			// Resource tracks turns through S1, S2, S3, with s set to 1 at start. The moving
			// transitions are getTicket1 S1 to S3, getTicket2 S1 to S2, exit1 S2 to S1 and exit2
			// S3 to S1; every other transition is a self-loop. enter1 is enabled only in S1 or S2,
			// and enter2 only in S1 or S3.
			toWrite += "atomic type Resource\n";
			toWrite += "\texport port Port getTicket1\n";
			toWrite += "\texport port Port getTicket2\n";
			toWrite += "\texport port Port enter1\n";
			toWrite += "\texport port Port enter2\n";
			toWrite += "\texport port Port exit1\n";
			toWrite += "\texport port Port exit2\n";
			toWrite += "\tdata int s\n";
			toWrite += "\tplace S1, S2, S3\n";
			toWrite += "\t\tinitial to S1 do { s = 1; }\n";

			toWrite += "\t\ton getTicket1\n";
			toWrite += "\t\t\tfrom S1 to S1\n";

			toWrite += "\t\ton getTicket1\n";
			toWrite += "\t\t\tfrom S3 to S3\n";

			toWrite += "\t\ton getTicket1\n";
			toWrite += "\t\t\tfrom S1 to S3\n";

			toWrite += "\t\ton getTicket2\n";
			toWrite += "\t\t\tfrom S1 to S1\n";

			toWrite += "\t\ton getTicket2\n";
			toWrite += "\t\t\tfrom S2 to S2\n";

			toWrite += "\t\ton getTicket2\n";
			toWrite += "\t\t\tfrom S1 to S2\n";

			toWrite += "\t\ton enter1\n";
			toWrite += "\t\t\tfrom S1 to S1\n";

			toWrite += "\t\ton enter1\n";
			toWrite += "\t\t\tfrom S2 to S2\n";

			toWrite += "\t\ton enter2";
			toWrite += "\t\t\tfrom S1 to S1\n";

			toWrite += "\t\ton enter2\n";
			toWrite += "\t\t\tfrom S3 to S3\n";

			toWrite += "\t\ton exit1\n";
			toWrite += "\t\t\tfrom S2 to S1\n";

			toWrite += "\t\ton exit1\n";
			toWrite += "\t\t\tfrom S1 to S1\n";

			toWrite += "\t\ton exit1\n";
			toWrite += "\t\t\tfrom S3 to S3\n";

			toWrite += "\t\ton exit2\n";
			toWrite += "\t\t\tfrom S3 to S1\n";

			toWrite += "\t\ton exit2\n";
			toWrite += "\t\t\tfrom S1 to S1\n";

			toWrite += "\t\ton exit2\n";
			toWrite += "\t\t\tfrom S2 to S2\n";

			toWrite += "end\n\n";

			// define [ ... ] lists ports that must all be ready so that they fire together as one
			// interaction.
			toWrite += "connector type rendezvous2(Port p1, Port p2)\n";
			toWrite += "\tdefine [ p1 p2 ]\n";
			toWrite += "end\n\n";

			toWrite += "connector type rendezvous3(Port p1, Port p2, Port p3)\n";
			toWrite += "\tdefine [ p1 p2 p3 ]\n";
			toWrite += "end\n\n";

			toWrite += "connector type single(Port p1)\n";
			toWrite += "\tdefine [ p1 ]\n";
			toWrite += "end\n\n";

			// core compound type
			toWrite += "compound type PetersonType\n";

			// components
			toWrite += "\tcomponent Client client1\n";
			toWrite += "\tcomponent Client client2\n";
			toWrite += "\tcomponent Resource rsc\n";

			// connectors
			toWrite += "\tconnector rendezvous2 C1_getTicket(client1.getTicket, rsc.getTicket1)\n";
			// Client1 enters only together with client2.getStatus and rsc.enter1. Since getStatus
			// is enabled in every Client place, the real gate is the resource: for example, after
			// client2's getTicket moves rsc to S2, only client1 can enter.
			toWrite += "\tconnector rendezvous3 C1_enter(client1.enter, client2.getStatus, rsc.enter1)\n";
			toWrite += "\tconnector rendezvous2 C1_exit(client1.exit, rsc.exit1)\n\n";

			toWrite += "\tconnector rendezvous2 C2_getTicket(client2.getTicket, rsc.getTicket2)\n";
			toWrite += "\tconnector rendezvous3 C2_enter(client2.enter, client1.getStatus, rsc.enter2)\n";
			toWrite += "\tconnector rendezvous2 C2_exit(client2.exit, rsc.exit2)\n\n";

			toWrite += "end\n\n";

			toWrite += "component PetersonType peterson\n\n";

			toWrite += "end";

			// writeBytes writes only the low byte of each char, which is enough for this ASCII
			// text.
			f.writeBytes(toWrite);
			f.close();
			
			// Runs after the file is closed; its assertions are printed, not written to the file.
			genPetersonConstraints();
			
			return fileName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception was caught and printed.
		return null;
	}

	/**
	 * Gives one implication per resource place, linking it to the clients' tickets and s. The last
	 * assertion requires both clients to be in CRITICAL at once, the state that mutual exclusion
	 * rules out.
	 */
	public String genPetersonConstraints() {
		String toWrite = "";

		// In S1, a raised client2 ticket forces s to 2 and a raised client1 ticket forces s to 1,
		// so with both tickets raised S1 cannot hold for any s.
		toWrite += "(assert (=> rsc_S1- (and (or (not client2_ticket-) (= rsc_s- 2)) (or (not client1_ticket-) (= rsc_s- 1)))))\n";
		toWrite += "(assert (=> rsc_S2- (or client1_ticket- (= rsc_s- 2))))\n";
		toWrite += "(assert (=> rsc_S3- (or client2_ticket- (= rsc_s- 1))))\n";

		toWrite += "(assert (and client1_CRITICAL- client2_CRITICAL-))\n";

		System.out.println(toWrite);
		return toWrite;
	}

	/**
	 * Same model shape and connectors as genPeterson, written to bakery.bip. Here ticket is an int
	 * that is reset to 0 at start and on exit, and the resource has no data.
	 */
	public String genBakery(String path) {
		try {
			String fileName = path + "/bakery.bip";
			RandomAccessFile f = createFile(fileName);
			String toWrite = "";

			toWrite += "model BakeryModel\n\n";

			toWrite += "atomic type Client\n";
			toWrite += "\texport port Port getTicket\n";
			toWrite += "\texport port Port enter\n";
			toWrite += "\texport port Port exit\n";
			toWrite += "\texport port Port getStatus\n";
			toWrite += "\tdata int ticket\n";
			toWrite += "\tplace IDLE, WAITING, CRITICAL\n";
			toWrite += "\t\tinitial to IDLE do { ticket = 0; }\n";

			toWrite += "\t\ton getTicket\n";
			toWrite += "\t\t\tfrom IDLE to WAITING\n";

			toWrite += "\t\ton enter\n";
			toWrite += "\t\t\tfrom WAITING to CRITICAL\n";

			toWrite += "\t\ton exit\n";
			toWrite += "\t\t\tfrom CRITICAL to IDLE do { ticket = 0; }\n";

			toWrite += "\t\ton getStatus\n";
			toWrite += "\t\t\tfrom IDLE to IDLE\n";

			toWrite += "\t\ton getStatus\n";
			toWrite += "\t\t\tfrom WAITING to WAITING\n";

			toWrite += "\t\ton getStatus\n";
			toWrite += "\t\t\tfrom CRITICAL to CRITICAL\n";

			toWrite += "end\n\n";

			// Unlike the Peterson resource, getTicket1 and getTicket2 fire only from S1, exit1 has
			// no self-loop on S3 and exit2 has none on S2. enter1 is still limited to S1 or S2,
			// and enter2 to S1 or S3.
			toWrite += "atomic type Resource\n";
			toWrite += "\texport port Port getTicket1\n";
			toWrite += "\texport port Port getTicket2\n";
			toWrite += "\texport port Port enter1\n";
			toWrite += "\texport port Port enter2\n";
			toWrite += "\texport port Port exit1\n";
			toWrite += "\texport port Port exit2\n";
			toWrite += "\tplace S1, S2, S3\n";
			toWrite += "\t\tinitial to S1\n";

			toWrite += "\t\ton getTicket1\n";
			toWrite += "\t\t\tfrom S1 to S1\n";

			toWrite += "\t\ton getTicket2\n";
			toWrite += "\t\t\tfrom S1 to S2\n";

			toWrite += "\t\ton getTicket2\n";
			toWrite += "\t\t\tfrom S1 to S1\n";

			toWrite += "\t\ton getTicket1\n";
			toWrite += "\t\t\tfrom S1 to S3\n";


			toWrite += "\t\ton enter1\n";
			toWrite += "\t\t\tfrom S1 to S1\n";

			toWrite += "\t\ton enter2\n";
			toWrite += "\t\t\tfrom S3 to S3\n";

			toWrite += "\t\ton enter2";
			toWrite += "\t\t\tfrom S1 to S1\n";

			toWrite += "\t\ton enter1\n";
			toWrite += "\t\t\tfrom S2 to S2\n";


			toWrite += "\t\ton exit1\n";
			toWrite += "\t\t\tfrom S2 to S1\n";

			toWrite += "\t\ton exit1\n";
			toWrite += "\t\t\tfrom S1 to S1\n";


			toWrite += "\t\ton exit2\n";
			toWrite += "\t\t\tfrom S3 to S1\n";

			toWrite += "\t\ton exit2\n";
			toWrite += "\t\t\tfrom S1 to S1\n";


			toWrite += "end\n\n";

			toWrite += "connector type rendezvous2(Port p1, Port p2)\n";
			toWrite += "\tdefine [ p1 p2 ]\n";
			toWrite += "end\n\n";

			toWrite += "connector type rendezvous3(Port p1, Port p2, Port p3)\n";
			toWrite += "\tdefine [ p1 p2 p3 ]\n";
			toWrite += "end\n\n";

			toWrite += "connector type single(Port p1)\n";
			toWrite += "\tdefine [ p1 ]\n";
			toWrite += "end\n\n";

			// core compound type
			toWrite += "compound type BakeryType\n";

			// components
			toWrite += "\tcomponent Client client1\n";
			toWrite += "\tcomponent Client client2\n";
			toWrite += "\tcomponent Resource rsc\n";

			// connectors
			toWrite += "\tconnector rendezvous2 C1_getTicket(client1.getTicket, rsc.getTicket1)\n";
			toWrite += "\tconnector rendezvous3 C1_enter(client1.enter, client2.getStatus, rsc.enter1)\n";
			toWrite += "\tconnector rendezvous2 C1_exit(client1.exit, rsc.exit1)\n\n";

			toWrite += "\tconnector rendezvous2 C2_getTicket(client2.getTicket, rsc.getTicket2)\n";
			toWrite += "\tconnector rendezvous3 C2_enter(client2.enter, client1.getStatus, rsc.enter2)\n";
			toWrite += "\tconnector rendezvous2 C2_exit(client2.exit, rsc.exit2)\n\n";

			toWrite += "end\n\n";

			toWrite += "component BakeryType bakery\n\n";

			toWrite += "end";

			f.writeBytes(toWrite);
			f.close();
			
			genBakeryConstraints();
			return fileName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String genBakeryConstraints() {
		String toWrite = "";

		// In S1 at least one ticket is 0. In S2 client1 holds a positive ticket smaller than
		// client2's, for example 1 and 2, and S3 mirrors this for client2.
		toWrite += "(assert (=> rsc_S1- (or (= client1_ticket- 0) (= client2_ticket- 0))))\n";
		toWrite += "(assert (=> rsc_S2- (and (> client1_ticket- 0) (< client1_ticket- client2_ticket-))))\n";
		toWrite +=  "(assert (=> rsc_S3- (and (> client2_ticket- 0) (< client2_ticket- client1_ticket-))))\n";

		toWrite += "(assert (and client1_CRITICAL- client2_CRITICAL-))\n";

		System.out.println(toWrite);
		return toWrite;
	}

	/**
	 * The old file is deleted first because mode "rw" does not truncate, so a shorter write would
	 * leave stale bytes at the end. Returns null if the file cannot be opened.
	 */
	private RandomAccessFile createFile(String fileName) {
		if (fileExists(fileName)) {
			delFile(fileName);
		}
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

	/**
	 * The result of delete is ignored; if it fails, the file is still reopened below.
	 */
	private void delFile(String fileName) {
		File f = new File(fileName);
		f.delete();
	}

}

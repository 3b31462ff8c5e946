/*
 * Produces BIP test-case models by name and writes them to temporary files. getTCFile asks the
 * configuration for a new temporary file name and writes the text from getTCString into it. It
 * closes the file in a finally block and returns the name, or null after an I/O error. getTCString
 * maps a case name to a builder. Only "expl1forsplit" is recognised; any other name yields an
 * empty string, which still produces an empty file.
 */
package pelmerel.dfinder.tests.bip2generators;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import pelmerel.dfinder.Config;

public class TestModelGenerator {
	public String getTCFile(String tcname) {
		String filename = Config.getConfig().newTmpFile("expl", "bip");
		try {
			RandomAccessFile f = new RandomAccessFile(filename, "rw");
			// The inner try closes the file even when the write fails. The exception then reaches
			// the outer catches and null is returned.
			try {
				f.writeBytes(getTCString(tcname));
			} finally {
				f.close();
			}
			return filename;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getTCString(String tcname) {
		// The match is exact and case-sensitive, and a null name throws here.
		if (tcname.equals("expl1forsplit"))
			return expl1ForSplit();
		return "";
	}

	/**
	 * Transitions here use the one-line form "on p from X to Y".
	 */
	private String expl1ForSplit() {
		String toWrite = "";

		toWrite += "model ExampleForSplitting\n\n";

		// cA and cB share ports a to e with mirrored transitions, but d leaves A4 in cA and B5 in
		// cB. Each also has one extra port, f in cA and g in cB.
		toWrite += "atomic type cA\n";
		toWrite += "  export port Port a\n";
		toWrite += "  export port Port b\n";
		toWrite += "  export port Port c\n";
		toWrite += "  export port Port d\n";
		toWrite += "  export port Port e\n";
		toWrite += "  export port Port f\n";
		toWrite += "  place A1, A2, A3, A4, A5, A6\n";
		toWrite += "  initial to A1\n";
		toWrite += "\t on a from A1 to A2\n";
		toWrite += "\t on b from A1 to A3\n";
		toWrite += "\t on c from A2 to A4\n";
		toWrite += "\t on c from A3 to A5\n";
		toWrite += "\t on d from A4 to A6\n";
		toWrite += "\t on e from A4 to A1\n";
		toWrite += "\t on e from A5 to A1\n";
		toWrite += "\t on f from A3 to A2\n";
		toWrite += "end\n\n";

		toWrite += "atomic type cB\n";
		toWrite += "  export port Port a\n";
		toWrite += "  export port Port b\n";
		toWrite += "  export port Port c\n";
		toWrite += "  export port Port d\n";
		toWrite += "  export port Port e\n";
		toWrite += "  export port Port g\n";
		toWrite += "  place B1, B2, B3, B4, B5, B6\n";
		toWrite += "  initial to B1\n";
		toWrite += "\t on a from B1 to B2\n";
		toWrite += "\t on b from B1 to B3\n";
		toWrite += "\t on c from B2 to B4\n";
		toWrite += "\t on c from B3 to B5\n";
		toWrite += "\t on d from B5 to B6\n";
		toWrite += "\t on e from B4 to B1\n";
		toWrite += "\t on e from B5 to B1\n";
		toWrite += "\t on g from B2 to B2\n";
		toWrite += "end\n\n";

		// C reaches C2 only through g, then C3 through r, and then loops on f.
		toWrite += "atomic type cC\n";
		toWrite += "  export port Port f\n";
		toWrite += "  export port Port g\n";
		toWrite += "  export port Port r\n";
		toWrite += "  place C1, C2, C3\n";
		toWrite += "  initial to C1\n";
		toWrite += "\t on g from C1 to C2\n";
		toWrite += "\t on r from C2 to C3\n";
		toWrite += "\t on f from C3 to C3\n";
		toWrite += "end\n\n";

		// D has a single transition, so after r fires once, D2 has no way out.
		toWrite += "atomic type cD\n";
		toWrite += "  export port Port r\n";
		toWrite += "  place D1, D2\n";
		toWrite += "  initial to D1\n";
		toWrite += "\t on r from D1 to D2\n";
		toWrite += "end\n\n";

		toWrite += "connector type rendezvous2(Port p1, Port p2)\n";
		toWrite += "  define [ p1 p2 ]\n";
		toWrite += "end\n\n";

		toWrite += "connector type rendezvous3(Port p1, Port p2, Port p3)\n";
		toWrite += "  define [ p1 p2 p3 ]\n";
		toWrite += "end\n\n";

		toWrite += "connector type rendezvous4(Port p1, Port p2, Port p3, Port p4)\n";
		toWrite += "  define [ p1 p2 p3 p4 ]\n";
		toWrite += "end\n\n";

		toWrite += "compound type expl1\n";
		toWrite += "  component cA A\n";
		toWrite += "  component cB B\n";
		toWrite += "  component cC C\n";
		toWrite += "  component cD D\n\n";

		// Each connector pairs ports of the same name. Trace from the start: a moves A1 to A2 and
		// B1 to B2; g then keeps B in B2 and moves C to C2; r moves C to C3 and D to D2.
		toWrite += "  connector rendezvous2 a(A.a, B.a)\n";
		toWrite += "  connector rendezvous2 b(A.b, B.b)\n";
		toWrite += "  connector rendezvous2 c(A.c, B.c)\n";
		toWrite += "  connector rendezvous2 d(A.d, B.d)\n";
		toWrite += "  connector rendezvous2 e(A.e, B.e)\n";
		toWrite += "  connector rendezvous2 f(A.f, C.f)\n";
		toWrite += "  connector rendezvous2 g(B.g, C.g)\n";
		toWrite += "  connector rendezvous2 r(C.r, D.r)\n";
		toWrite += "end\n";

		toWrite += "component expl1 Expl\n";

		toWrite += "end\n";
		return toWrite;
	}
}

/*
 * Translates a JavaBDD decision diagram into Yices-style boolean definitions for a solver check,
 * optionally also drawing the diagram as a Graphviz dot graph. The static bddToSat numbers each
 * inner node in a depth-first walk and groups the nodes by variable level. It then writes one
 * if-then-else definition per node, deepest level first, and asserts the root. AbstConcrMapping
 * appends more definitions to the same text file, while bddToSat2 is a separate instance walk that
 * only draws the graph, with 0 and 1 for the terminals and 2 for the root.
 */
package pelmerel.dfinder.bip2.Expr;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.github.javabdd.BDD;

import org.junit.Test;

public class BDDToSAT extends BDDExprHandler {
	
	BDDExprHandler bddh = new BDDExprHandler();
	EMFExprHandler emfh = new EMFExprHandler();
	
	/**
	 * Used only by bddToSat2; held as fields so its recursive helper can write to the same stream.
	 */
	FileWriter dotfout2;
	BufferedWriter dotbuff2;
	
	@Test
	public final void testBDDToSat()
	throws IOException {
		VarContext vc = new VarContext("vc", bddh, emfh, null);
		vc.createBoolVar("b1");
		vc.createBoolVar("b2");
		vc.createBoolVar("b3");
		vc.createBoolVar("b4");
		vc.createBoolVar("b5");
		vc.createBoolVar("b6");
		{
			EMFExpr exprEMF = (EMFExpr) EMFExpr.fromString("[bool b1, bool b2, bool b3, bool b4]  ((b4=b3) || ((b3=false) && ((b1 = true) && (b2 = true))))", vc);
			BDD exprBDD = exprEMF.toBDD();
			
			String fdotname2 = "/Users/user/projects/svn/bip2/test/test2.dot";
			
			String fsatname = "/Users/user/projects/svn/bip2/test/test.txt";
			
			bddToSat(exprBDD, vc, fsatname, fdotname2);
		}
	}
	
	
public static void AbstConcrMapping(Map<Expr, Expr> map, String vardefinition, String satFile)
	throws IOException {
	// Opening in rw mode and seeking to the end makes every write an append, so repeated calls
	// build up one file.
	RandomAccessFile satfout = new RandomAccessFile (satFile, "rw"); satfout.seek(satfout.length());
	
	satfout.writeBytes(vardefinition);
	vardefinition = null;

	// Each key is defined as a bool equal to the Yices form of its mapped expression, and both
	// expressions are freed once written.
	for (Object k : map.keySet()) {
		Expr exp1 = (Expr) k;
		Expr exp2 = map.get(exp1);
		satfout.writeBytes("(define "+exp1.pP()+"::bool "+ YicesWrapper.exprString(exp2) +")\n");
		exp1.free();
		exp2.free();
	}
	
	satfout.close();
}	
	
public static void bddToSat(BDD bdd, VarContext vc, String satFile, String dotFile)
	throws IOException {
	RandomAccessFile satfout = new RandomAccessFile (satFile, "rw"); satfout.seek(satfout.length());
	if (bdd.isOne()) { // bdd is true; no need for yices check.
		satfout.close(); return;
	}
	
	RandomAccessFile dotfout = null;
	if (dotFile != null) {
		// Unlike the text file, the dot file is deleted and rewritten from scratch on each call.
		File f = new File(dotFile); f.delete();
		dotfout = new RandomAccessFile (dotFile, "rw");
		dotfout.writeBytes("digraph G {\n");
		dotfout.writeBytes("F [shape=box, label=\"F\", style=filled, shape=box, height=0.3, width=0.3];\n");
		dotfout.writeBytes("T [shape=box, label=\"T\", style=filled, shape=box, height=0.3, width=0.3];\n");
	}
	
	HashMap<Integer, Set<BDD>> map = new HashMap<Integer, Set<BDD>>();
	
	// visited gives each inner node its number, starting at 1, and map groups the same nodes by
	// level.
	HashMap<BDD, Integer> visited = new HashMap<BDD, Integer>();
	bddToSat(bdd, 1, map, visited);

	int currIndex = 0;

	Integer[] indices = new Integer[map.keySet().size()];
	int i=0; for (Object o: map.keySet()) { indices[i++]=(Integer) o;}
	// deepest levels first, so the root node is defined last
	Arrays.sort(indices, Collections.reverseOrder());
	for (int j=0; j<indices.length; j++) {
		int level = indices[j];
		
		Set<BDD> s = map.get(level);
		if (s != null) {
			Iterator<BDD> it = s.iterator();
			while (it.hasNext()) {
				BDD b = it.next();
				
				// Every node in a level set was numbered by the walk, so curr is not null;
				// terminal children need no number because they print as true or false.
				Integer curr = visited.get(b);
				currIndex = curr.intValue();
				
				BDD l = b.low();
				BDD h = b.high();
				
				Integer li = visited.get(l);
				Integer hi = visited.get(h);
				
				
				String highStr = (h.isOne() ? "true" : h.isZero() ? "false" : "var_"+hi.intValue());
				String lowStr = (l.isOne() ? "true" : l.isZero() ? "false" : "var_"+li.intValue());
				// Each node becomes var_n = if its variable then high else low, and its children
				// sit on deeper levels, so they are already defined. Example: root 1 testing b1,
				// with a true high child and low child 2, gives (define var_1::bool (if b1- true
				// var_2)).
				satfout.writeBytes("(define var_"+currIndex+"::bool (if "+ vc.getName(b.var())+"- "+ highStr +" "+ lowStr +"))"+"\n");
				
				if (dotFile != null) {
					String toL = (l.isOne() ? "T" : l.isZero() ? "F" : "var_"+li.intValue()+"__"+vc.getName(l.var()));
					String toH = (h.isOne() ? "T" : h.isZero() ? "F" : "var_"+hi.intValue()+"__"+vc.getName(h.var()));
					
					dotfout.writeBytes("var_"+currIndex+"__"+vc.getName(b.var()) + " -> " + toL + " [style=dotted];\n");
					
					dotfout.writeBytes("var_"+currIndex+"__"+vc.getName(b.var()) + " -> " + toH + " [style=filled];\n");
				}
				
				// b is the copy stored by the walk, so this releases that reference once the node
				// is written.
				l.free(); h.free(); b.free();
				
			}
		}
	}
	// currIndex is the last node written, which is the root, since only the root sits on the
	// shallowest level.
	satfout.writeBytes("(assert (= var_"+currIndex+" true))"+"\n\n\n");
	
	if (dotFile != null) {
		dotfout.writeBytes("}\n");
		dotfout.close();
	}
	satfout.close();
}	
	
/**
 * Pre-order numbering: the node takes current, then its low subtree, then its high subtree, and
 * the next unused number is returned. A shared node already in visited keeps its first number and
 * is not walked again. Example: root 1, its low child 2, that child's inner low child 3, the
 * root's high child 4, returning 5.
 */
protected static int bddToSat (BDD bdd, int current, HashMap<Integer, Set<BDD>> map, HashMap<BDD, Integer> visited)
throws IOException {
		Integer curr = visited.get(bdd);
		if (curr == null) {
			visited.put(bdd.id(), curr = new Integer(current++));
			Set<BDD> ri = map.get(bdd.level());
			if (ri == null) {
				ri = new HashSet<BDD>();
			}
			
			// Terminals are numbered but never grouped, so no definition is written for them.
			if (!bdd.isOne() && !bdd.isZero()) {
				ri.add(bdd.id());
				map.put(new Integer(bdd.level()), ri);
			}
			BDD l = bdd.low(), h = bdd.high();
			if (!l.isZero() && !l.isOne()) { 
				current = bddToSat(l, current, map, visited);
			}
			l.free();
			if (!h.isZero() && !h.isOne()) { 
				current = bddToSat(h, current, map, visited);
			}
			h.free();
			
		}
		
		return current;
	}
	

	
	
	public void bddToSat2(BDD bdd, VarContext vc, String dotFile)
	throws IOException {
		File f = new File(dotFile); f.delete();
		dotfout2 =  new FileWriter(dotFile);
		dotbuff2 = new BufferedWriter(dotfout2);
		try {
			dotbuff2.write("digraph G {\n");
			dotbuff2.write("0 [shape=box, label=\"0\", style=filled, shape=box, height=0.3, width=0.3];\n");
			dotbuff2.write("1 [shape=box, label=\"1\", style=filled, shape=box, height=0.3, width=0.3];\n");
			// Indices 0 and 1 are the terminals; marking them visited stops the recursion at the
			// leaves.
			boolean [] visited = new boolean[nodeCount()+2];
			visited[0] = true;
			visited[1] = true;
			HashMap<BDD, Integer> map = new HashMap<BDD, Integer>();
			map.put(bdd.getFactory().zero(), new Integer(0));
			map.put(bdd.getFactory().one(), new Integer(1));
			// A constant root already maps to 0 or 1, so the walk returns at once.
			if (!map.containsKey(bdd)) {
				map.put(bdd.id(), new Integer(2));
			}
			bddToSat2(bdd, 2, visited, map, vc);
		
			// Each key, the terminals included, is a reference this method took, so all are freed
			// here.
			Iterator<BDD> i =map.keySet().iterator();
			while (i.hasNext()) {
				BDD b = i.next();
				b.free();
			}
		
			dotbuff2.write("}\n");
		} finally {
			dotbuff2.close();
		}
	}
	
	protected int bddToSat2 (BDD bdd, int current, boolean [] visited, HashMap<BDD, Integer> map, VarContext vc)
	throws IOException {
			// Callers always map bdd before recursing, so nodeIndex is not null.
			Integer nodeIndex = map.get(bdd);
			int index = nodeIndex.intValue();
			if (visited[index])
				return current;
			visited[index] = true;
			
			// The label goes to standard output, not the dot file, so the graph shows numeric ids
			// only.
			System.out.println("Level = "+bdd.level());
			System.out.println(index+" [label=\""+vc.getName(bdd.var())+"\"];");
			
			BDD l = bdd.low(), h = bdd.high();
			
			Integer li = map.get(l);
			if (li == null) {
				// The counter is pre-incremented, so with the root at index 2 the first new node
				// gets index 3, after the terminals and the root.
				map.put(l.id(), li= new Integer(++current));
			}
			int low =li.intValue();
			Integer hi = map.get(h);
			if (hi == null) {
				map.put(h.id(), hi= new Integer(++current));
			}
			int high = hi.intValue();
			// Edges are written before recursing, so children are numbered in the order a parent
			// first sees them, not in visit order.
			dotbuff2.write(index + " -> " + low + " [style=dotted];\n");
			dotbuff2.write(index + " -> " + high + " [style=filled];\n");
			
			current = bddToSat2 (l, current, visited, map, vc);
			l.free();
			current = bddToSat2 (h, current, visited, map, vc);
			h.free();
			
			return current;
		}
	
	
}

package pelmerel.dfinder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.github.javabdd.BDD;

import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.VarContext;

/**
 * The text of a BDD state (pospP) as DFinder and the GUI read it: the true variables of a cube
 * joined by " & ", each named component_state; "<>" when none is true (the predicate
 * abstraction skips such ports).
 */
public class DeadlockTextTest {

	@Test
	public void trueVariablesOfACube() {
		Config.initFromFile("dfinder.config");
		VarContext root = new VarContext("", null);
		VarContext c1 = new VarContext("C1", root);
		VarContext c2 = new VarContext("C2", root);
		c1.createBoolStateVar("s0");
		c1.createBoolStateVar("s1");
		c2.createBoolStateVar("idle");
		BDD s0 = c1.getBDD("s0"), s1 = c1.getBDD("s1"), idle = c2.getBDD("idle");

		BDD state = s0.and(s1.not()).and(idle);
		assertEquals("C1_s0 & C2_idle", new BDDExpr(state, root).pospP());

		BDD none = s0.not().and(idle.not());
		assertEquals("<>", new BDDExpr(none, root).pospP());
	}
}

/*
 * Searches backward over BDD state sets for paths from the model's initial states to a given set
 * of destination states, and returns each path found as a list of transitions. getReachWitness
 * first prepares the invariant and the transition relation, which is either one monolithic
 * relation or, under "incrtrans", a few grouped partitions with per-group quantification cubes.
 * isReachPrePostExact then builds onion rings of predecessor layers through computePreShortest
 * until it meets an initial state, reaches a fixpoint or exceeds the node limit. A hit is turned
 * into concrete traces by extractCEX, which walks forward with createDLFAN and back with
 * createBWTrace. When the node limit is exceeded, single bad states are explored instead, and
 * those proven unreachable shrink the invariant and the relations. The invariant must be set
 * before getTransrels runs, because collapseTransset reads it.
 */
package pelmerel.dfinder.bip2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.EMFExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Model.DModel;

public class RMFPAnalysisWithSomeSplitting extends Analysis {

    /**
     * Set of states the search is confined to; mkInvarInductive and the refinement in
     * isReachPrePostExact only ever conjoin more constraints onto it.
     */
    private Expr invariant = null;
    /**
     * Conjunction of every state variable, built lazily, and passed to getOneSolution so that each
     * picked solution fixes all state variables and so denotes a single state.
     */
    private Expr statevars = null;
    private Expr initial = null;
    private Expr transrel = null;

    /**
     * Node count of a predecessor ring above which computePreShortest gives up; the refinement
     * loop raises it by 20000 when even a single state cannot be handled.
     */
    private int sizelimit = 400000;

    /**
     * transset, transsupport, transsupportprime and transports are parallel lists indexed by
     * partition; after collapseTransset each entry describes one group of partitions.
     */
    private List<Expr> transset;


    private List<Expr> transsupport;
    private List<Expr> transsupportprime;
    private List<Expr> transports;
    /**
     * Per-group cube of port variables that pre quantifies away right after that group's relation
     * is applied; it is filled only by computePortusage.
     */
    private List<Expr> transunusedports;

    private Config cf = Config.getConfig();

    /**
     * Maps a ring index to the initial states met there, filled by computePreShortest; extractCEX
     * removes each entry it handles, so the map is empty again afterwards.
     */
    Map<Integer, Expr> foundinit = new HashMap<Integer, Expr>();

    public RMFPAnalysisWithSomeSplitting(DModel model) {
        super(model);

        // Models with integer variables get predicate abstractions before the usual abstractions.
        if (model.hasIntVariables()) {
            Config.getConfig().warn("model contains integer variables - predicate abstraction neccessary");
            model.makePAbstractions();
            model.makeAbstractions();
        } else {
            model.makeAbstractions();
        }

        initial = model.getInitial();
        try {
            // Without a "sizelimit" setting the limit falls back to a fiftieth of the initial BDD
            // node count, capped at 300000; 10,000,000 nodes gives 200000, while 20,000,000 would
            // give 400000 and is capped.
            sizelimit = Config.getConfig().getInt("sizelimit");
        } catch (Exception e) {
            sizelimit = Config.getConfig().getInt("bdd.initialnodenum") / 50;
            if (sizelimit > 300000) {
                sizelimit = 300000;
            }
        }

    }

    /**
     * For each group i, collects the port variables of groups 0..i that do not occur in the
     * constraint formed by the used non-state parts and the negated port conjunctions of the
     * groups so far and of the later ones, and stores their conjunction as the cube pre may drop
     * after group i.
     */
    private void computePortusage() {
        Expr usedports = transset.get(0).getTrue();
        Expr thisports = transset.get(0).getTrue();
        for (int i = 0; i < transset.size(); i++) {
            thisports = thisports.and(transports.get(i));
            usedports = usedports.and(transset.get(i).getNonstate());

            Expr otherports = transset.get(0).getTrue();
            for (int j = i + 1; j < transports.size(); j++) {
                otherports = otherports.and(transports.get(j));
            }

            // The negations turn the port conjunctions of the groups so far and of the later
            // groups into "some port active" conditions before they are intersected with the used
            // non-state parts.
            Expr intergroup = usedports.and(otherports.not()).and(thisports.not());
            ((BDDExpr) intergroup).posMapping();
            if (cf.getBool("debug")) System.out.println(intergroup.getVariables());
            // Ports that remain in intergroup are removed from the candidate set, so only the
            // ports it no longer mentions are quantified.
            Collection<Expr> toremove = thisports.getVariables();
            toremove.removeAll(intergroup.getVariables());
            if (cf.getBool("debug")) System.out.println("remove the following ports:" + toremove);
            Expr removeports = transset.get(0).getTrue();
            for (Expr exp : toremove) {
                removeports = removeports.and(exp);
            }
            transunusedports.add(removeports);
        }
    }

    /**
     * Merges consecutive partitions into groups of at most size/2 + 1 entries; with 5 partitions,
     * newsetcount is 2, giving groups {0,1,2} and {3,4}, and with 1 partition a single group.
     */
    private void collapseTransset() {
        List<Expr> tsetnew = new ArrayList<Expr>();
        List<Expr> tsuppnew = new ArrayList<Expr>();
        List<Expr> tsuppprimnew = new ArrayList<Expr>();
        List<Expr> tportsnew = new ArrayList<Expr>();

        int newsetcount = transset.size() / 2;
        Expr trans = transset.get(0).getTrue();
        Expr supp = transset.get(0).getTrue();
        Expr ports = transset.get(0).getTrue();
        int count = 0;
        for (int i = 0; i < transset.size(); i++) {
            trans = trans.and(transset.get(i));
            supp = supp.and(transsupport.get(i));
            ports = ports.and(transports.get(i));
            // A group closes once count reaches newsetcount or at the last partition; count starts
            // from zero again after each close.
            if (((count >= newsetcount) | (i == transset.size() - 1))) {

                // The reduced invariant is taken from the raw conjunction, before the port and
                // stutter changes alter the relation.
                Expr tinvar = ((BDDExpr) invariant).reduceTo(trans);
                System.err.println(((BDDExpr) trans).nodeCount());
                // ports is the conjunction of negated ports, so this keeps only the steps in which
                // some port is active.
                trans = trans.and(ports.not());
                System.err.println(((BDDExpr) trans).nodeCount());
                Expr konst = ports;
                for (Expr state : supp.getVariables()) {
                    konst = konst.and(state.equal(state.prime()));
                }
                // Adds a stutter step in which no port of the group is active and every support
                // variable keeps its value.
                trans = trans.or(konst);
                System.err.println(((BDDExpr) trans).nodeCount());
                if (cf.getBool("restrict_transrel")) {
                    System.err.println("transsize pre" + ((BDDExpr) trans).nodeCount());
                    trans = trans.and(tinvar).and(tinvar.prime());
                    System.err.println("transsize " + ((BDDExpr) trans).nodeCount());
                }

                tsetnew.add(trans);
                tsuppnew.add(supp);
                tsuppprimnew.add(supp.prime());
                tportsnew.add(ports);
                trans = transset.get(0).getTrue();
                supp = transset.get(0).getTrue();
                ports = transset.get(0).getTrue();
                count = 0;
            } else {
                count++;
            }
        }


        transset = tsetnew;
        transsupport = tsuppnew;
        transsupportprime = tsuppprimnew;
        transports = tportsnew;
    }

    /**
     * Without "incrtrans" only the monolithic relation is loaded and transset stays null; with it
     * the per-partition lists are built, grouped and given their port cubes.
     */
    private void getTransrels() {
        transrel = model.getTransrel();
        if (cf.getBool("incrtrans")) {
            Config.getConfig().setString("transset_with_interactions", "true");
            List<TSet> tr = model.getTransset();
            Collections.reverse(tr);
            transset = new ArrayList<Expr>();
            transsupport = new ArrayList<Expr>();
            transsupportprime = new ArrayList<Expr>();
            transports = new ArrayList<Expr>();
            transunusedports = new ArrayList<Expr>();
            // For each partition the support becomes the conjunction of its state variables, and
            // ports becomes the conjunction of its negated ports.
            for (TSet tset : tr) {
                transset.add(tset.getTrans());

                Expr ts = tset.getTrans().getTrue();
                Expr ps = tset.getTrans().getTrue();
                List<Expr> tl = tset.getStatevars();
                for (Expr ti : tl) {
                    ts = ts.and(ti);
                }
                transsupport.add(ts);
                transsupportprime.add(ts.prime());
                List<Expr> pl = tset.getPorts();
                for (Expr li : pl) {
                    ps = ps.and(li.not());
                }
                transports.add(ps);
            }
            collapseTransset();
            computePortusage();
        }
    }


    @Override
    public List<List<Expr>> getReachWitness(Expr destination, int limit) {
        if (destination instanceof EMFExpr) destination = new BDDExpr(destination);
        // The invariant is loaded before getTransrels, because collapseTransset reads it.
        if (invariant == null) {
            invariant = model.getInvariant();
        }
        if (transrel == null) {
            getTransrels();
        }

        if (cf.getBool("mk_inductive_invariant")) {
            mkInvarInductive();
        }

        // Restriction conjoins both the current-state and the primed invariant, so only steps that
        // start and end inside the invariant remain.
        if (cf.getBool("restrict_transrel")) {
            System.err.println("transrelsize pre" + ((BDDExpr) transrel).nodeCount());

            transrel = transrel.and(invariant).and(invariant.prime());
            System.err.println("transrelsize " + ((BDDExpr) transrel).nodeCount());
        }
        if (cf.getBool("simplify_transrel")) {
            System.err.println("transrelsize pre" + ((BDDExpr) transrel).nodeCount());
            ((BDDExpr) transrel).simplify(invariant.or(invariant.prime()));
            System.err.println("transrelsize " + ((BDDExpr) transrel).nodeCount());
        }

        if (!cf.getBool("showcex") && !cf.getBool("incrtrans"))
            ((BDDExpr) transrel).onlyTrans();

        System.err.println(((BDDExpr) transrel).pPs());


        // Built once and reused on later calls.
        if (statevars == null) {
            List<Expr> statelist = model.stateVars();
            statevars = BDDExpr.getTrue(model.getVC());
            for (Expr exp : statelist) {
                statevars = statevars.and(exp);
            }
        }

        // The enumeration only serves the progress message and walks every suspect state one at a
        // time.
        Expr reachsuspects = destination.and(invariant);
        cf.progressMsg(enumerateStates(reachsuspects).size() + " suspects for deadlocks found");
        List<List<Expr>> cex = isReachPrePostExact(reachsuspects);
        // Under predicate abstraction each trace is checked against the model and the infeasible
        // ones are dropped; otherwise the traces are returned unchanged.
        if (model.isPredAbstr()) {
            Iterator<List<Expr>> cexit = cex.iterator();
            while (cexit.hasNext()) {
                if (!model.checkFeasibility(cexit.next())) {
                    cexit.remove();
                }
            }
            return cex;
        } else {
            return cex;
        }
    }

    /**
     * Each step prints its source state, its non-state (port) part and its target state with the
     * primes removed.
     */
    public void prettyPrintWitness(List<List<Expr>> cex) {
        int count = 1;
        for (List<Expr> path : cex) {
            Config.getConfig().outputnl("------------------------- Counterexample #" + count + " --------------------------------");
            for (Expr trans : path) {
                Config.getConfig().outputnl("from: " + trans.getStart().pospP());
                Config.getConfig().outputnl("with: " + trans.getNonstate().pospP());
                Config.getConfig().outputnl("  to: " + trans.getTarget().unprime().pospP());
            }
            Config.getConfig().outputnl("----------------------------------------------------------------------------\n");
            count++;
        }
    }

    private void computePre(List<Expr> orings, Map<Integer, Expr> reachedinit) {
        computePreShortest(orings, reachedinit);
    }

    /**
     * Extends orings with predecessor layers of its last ring until a layer is empty (fixpoint),
     * meets the initial states (recorded in reachedinit) or exceeds sizelimit; the caller tells
     * these three outcomes apart by reachedinit and by whether the last ring is false.
     */
    private void computePreShortest(List<Expr> orings, Map<Integer, Expr> reachedinit) {
        Expr target = orings.get(orings.size() - 1);
        Expr next = target;
        Expr tmp;

        // count is always the index of next in orings.
        int count = orings.size() - 1;

        while (!next.load().isFalse()) {
            if (((BDDExpr) next).nodeCount() > sizelimit) {
                System.err.println("node has " + ((BDDExpr) next).nodeCount() + " nodes - stop");
                return;
            }
            // The key is one less than the ring that met the initial states; if the starting bad
            // set is itself initial and is the only ring, the key is -1, and extractCEX then
            // yields an empty trace.
            if (!(tmp = next.and(initial)).isFalse()) {
                System.out.print("*");
                reachedinit.put(count - 1, tmp);
                return;
            }
            System.out.print(".");
            // In this mode each new layer removes every ring stored so far; otherwise it removes
            // the running union held in target.
            if (cf.getBool("nomonotarget")) {
                if (cf.getBool("incrtrans"))
                    next = pre(next);
                else {
                    next = transrel.pre(next);
                }
                for (Expr ex : orings) {
                    next = next.and(ex.load().not());
                    ((BDDExpr) ex).save();
                }
            } else {
                if (cf.getBool("incrtrans")) {
                    if (cf.getBool("debug")) System.out.println(((BDDExpr) next).nodeCount());
                    next = pre(next);
                    if (cf.getBool("debug")) System.out.println(((BDDExpr) next).nodeCount());
                    // The layer is confined to states not seen before and to the invariant, so the
                    // rings stay disjoint and each state lands at its shortest distance from the
                    // bad set.
                    next.andWithPreserveParamenter(target.not());
                    if (cf.getBool("debug")) System.out.println(((BDDExpr) next).nodeCount());
                    next.andWithPreserveParamenter(invariant);
                    if (cf.getBool("debug"))
                        System.out.println(((BDDExpr) next).nodeCount() + "\n");
                } else {
                    if (cf.getBool("debug")) System.out.println(((BDDExpr) next).nodeCount());
                    Expr buf = next;
                    next = ((BDDExpr) transrel).pre(next);
                    // The previous ring is saved only after it has served as the argument of pre.
                    buf.save("onionring");
                    if (cf.getBool("debug")) System.out.println(((BDDExpr) next).nodeCount());
                    next.andWithPreserveParamenter(invariant);
                    next.andWith(target.load().not());
                    if (cf.getBool("debug")) System.out.println(((BDDExpr) next).nodeCount());
                }

                // target accumulates every ring from this call, so later layers can exclude all of
                // them.
                target = target.or(next);
            }
            if (cf.getBool("smallor")) {
                ((BDDExpr) next).simplify(invariant);
                orings.add(next);
            } else {
                orings.add(next);
            }

            count++;
        }
    }

    /**
     * Computes predecessors with the partitioned relation: the destination is primed, then each
     * group's relation is conjoined in turn, and that group's primed support and unused ports are
     * quantified out right away to keep the intermediate BDD small.
     */
    private Expr pre(Expr dest) {
        dest = dest.prime();
        for (int i = 0; i < transset.size(); i++) {
            dest = transset.get(i).and(dest);
            if (cf.getBool("smallor")) {
                ((BDDExpr) dest).simplify(invariant);
            }
            System.err.println(((BDDExpr) dest).pPs());
            System.err.println("transrel part " + i + "\n" + ((BDDExpr) transset.get(i)).pPs());
            ((BDDExpr) dest).existWith(transsupportprime.get(i).and(transunusedports.get(i)));
            System.out.print(",");
        }
        return dest;
    }

    /**
     * Loops until a fixpoint proves that no further bad state is reachable, or until the first
     * traces are found when "oneshot" is set; each hit removes the reached bad states and restarts
     * from the reduced bad set.
     */
    private List<List<Expr>> isReachPrePostExact(Expr bad) {
        List<List<Expr>> result = new ArrayList<List<Expr>>();
        List<Expr> onionrings = new ArrayList<Expr>();
        onionrings.add(bad);
        while (true) {
            cf.startTimer("backward analysis", true);
            computePre(onionrings, foundinit);
            cf.stopTimer();

            if (!foundinit.isEmpty()) {
                List<List<Expr>> cexlist = extractCEX(onionrings, foundinit);
                for (List<Expr> cex : cexlist) {
                    // The last target is the bad state reached; removing it makes the restart look
                    // for other bad states.
                    // An empty trace means the bad state is itself initial.
                    if (cex.isEmpty()) {
                        bad = bad.and(initial.not());
                    } else {
                        bad = bad.and(cex.get(cex.size() - 1).getTarget().unprime().not());
                    }
                }
                result.addAll(cexlist);
                onionrings.clear();
                onionrings.add(bad);
                if (cf.getBool("oneshot"))
                    return result;
            } else if (onionrings.get(onionrings.size() - 1).load().isFalse()) {
                System.err.println("NO INIT AND BACKWARD MAIN LOOP FIXEDPOINT REACHED!");
                return result;
            } else {
                // Reaching this branch means the node limit stopped the search, so up to 20 single
                // bad states are examined on their own.
                Expr invarupdate = invariant.getFalse();
                System.err.println("FIXEDPOINT COULD NOT BE REACHED! - refine by single step computation");

                for (int i = 0; i < 20; i++) {
                    Expr onebad = bad.load().getOneSolution(statevars);
                    if (onebad.isFalse()) break;
                    List<Expr> secondtrace = new ArrayList<Expr>();
                    secondtrace.add(onebad);
                    computePre(secondtrace, foundinit);
                    if (foundinit.isEmpty()) {
                        // An empty last ring here means the closure of onebad met no initial
                        // state; onebad leaves the bad set and every state of that closure joins
                        // invarupdate.
                        if (secondtrace.get(secondtrace.size() - 1).isFalse()) {
                            bad = bad.and(onebad.not());
                            cf.progressMsg("found a false positive generate invarupdate");
                            for (int j = 0; j < secondtrace.size(); j++) {
                                secondtrace.get(j).load();
                                invarupdate = invarupdate.or(secondtrace.get(j));
                            }
                        } else {
                            System.err.println("E\nR\nR\nO\nR\ncannot even compute the pre for single state...");
                            // The single-state search also hit the node limit, so the limit is
                            // raised and the next pick retries with it.
                            sizelimit += 20000;
                            System.err.println("increase allowed number of nodes to " + sizelimit);
                        }
                    } else {
                        cf.progressMsg("found initial state - generate CEX and restart");
                        result.addAll(extractCEX(secondtrace, foundinit));
                        if (cf.getBool("oneshot"))
                            return result;
                        onionrings.clear();
                        bad = bad.and(onebad.not());
                        onionrings.add(bad);
                        break;
                    }
                }

                int precount = 0;
                int postcount = 0;

                // After negation, invarupdate excludes every state collected above; with nothing
                // collected it is true, and nothing changes.
                invarupdate = invarupdate.not();

                for (int j = 0; j < onionrings.size(); j++) {
                    onionrings.get(j).load();
                    precount += ((BDDExpr) onionrings.get(j)).nodeCount();
                    // The existing rings are pruned and saved again, so the next computePre call
                    // resumes from the smaller last ring.
                    onionrings.set(j, onionrings.get(j).and(invarupdate));
                    postcount += ((BDDExpr) onionrings.get(j)).nodeCount();
                    onionrings.get(j).save("onionring");
                }

                int savednodes = precount - postcount;

                // The invariant, the monolithic relation and every group relation are all narrowed
                // to the strengthened invariant.
                invariant = invariant.and(invarupdate);

                transrel = transrel.and(invariant).and(invariant.prime());

                if (transset != null) {
                    for (int idx = 0; idx < transset.size(); idx++) {
                        Expr trans = transset.get(idx);
                        Expr tinvar = ((BDDExpr) invariant).reduceTo(trans);
                        transset.set(idx, trans.and(tinvar).and(tinvar.prime()));
                    }
                }
                System.err.println("simplification from spurious cex saved " + savednodes + " bddnodes");
            }
        }
    }

    /**
     * For each recorded hit, builds the forward fan from the initial states back through the
     * rings, then makes one trace per bad state reached, so a hit can yield several traces.
     */
    private List<List<Expr>> extractCEX(List<Expr> orings, Map<Integer, Expr> reachedinit) {
        List<List<Expr>> result = new ArrayList<List<Expr>>();

        for (Integer i : reachedinit.keySet()) {
            cf.debug("create CEX");
            Expr init = reachedinit.remove(i);
            List<Expr> fan = createDLFAN(orings, init.load(), i);
            Collections.reverse(fan);
            // After the reversal the first fan element is the set of bad states reachable from the
            // hit, and the remaining elements run from the layer next to bad up to the initial
            // states.
            Expr reachedbad = fan.remove(0);
            Expr onebad;
            // Bad states are taken one at a time, each removed once its trace is built.
            while (!(onebad = reachedbad.getOneSolution(statevars)).isFalse()) {
                List<Expr> ctrace = createBWTrace(fan, onebad, fan.size() - 1);
                Collections.reverse(ctrace);
                result.add(ctrace);
                reachedbad = reachedbad.and(onebad.not());
            }
            System.out.print("*");
        }
        return result;
    }

    /**
     * Walks backward from one state through the given sets, choosing at each step one transition
     * into next whose start lies in the current set; the steps come out ordered from the target
     * toward the start.
     */
    private List<Expr> createBWTrace(List<Expr> onionrings, Expr startstate, int endring) {
        cf.startTimer("createCEX", true);
        List<Expr> cex = new ArrayList<Expr>();
        Expr next = startstate;
        for (int i = 0; i <= endring; i++) {
            Expr step = onionrings.get(i);
            step.load();
            Expr trans = transrel.and(next.prime()).and(step).getSolution();
            cex.add(trans);
            // The next step's target is one complete start state of the chosen transition.
            next = trans.getStart().getOneSolution(statevars);
        }
        cf.stopTimer();
        return cex;
    }


    /**
     * Computes forward images from the given states, confined at each step to the ring with index
     * i (for i from startring down to 0), and returns the start set followed by each image.
     */
    private List<Expr> createDLFAN(List<Expr> onionrings, Expr initial, int startring) {
        cf.startTimer("createFAN", true);
        List<Expr> cex = new ArrayList<Expr>();
        Expr next = initial;
        cex.add(next);
        for (int i = startring; i >= 0; i--) {
            Expr step = onionrings.get(i);
            step.load();
            next = transrel.and(next).and(step.prime()).getTarget().unprime();
            cex.add(next);
        }
        cf.stopTimer();
        return cex;
    }

    /**
     * Repeatedly removes the invariant states that have a transition leaving the invariant, until
     * nothing changes; if s has such a transition it goes in one round, and a state whose only
     * exit leads to s goes in the next.
     */
    private void mkInvarInductive() {
        cf.startTimer("making invariant inductive", true);
        // Starting from false makes the loop run at least once, unless the invariant is itself
        // false.
        Expr oldinvar = invariant.getFalse();

        while (!oldinvar.equals(invariant)) {

            oldinvar = invariant;

            Expr indviolators = transrel.and(invariant).and(invariant.not().prime());
            indviolators = indviolators.getStart();
            invariant = invariant.and(indviolators.not());
            if (cf.getBool("debug"))
                System.out.println("invar is still the same? " + invariant.equals(oldinvar));
        }
        cf.stopTimer();
    }

    /**
     * Lists every complete state of exp by taking one solution over statevars and removing it, so
     * n states take n+1 solution calls.
     */
    private List<Expr> enumerateStates(Expr exp) {
        List<Expr> retlist = new ArrayList<Expr>();

        Expr onesolution;
        while (!(onesolution = exp.getOneSolution(statevars)).isFalse()) {
            retlist.add(onesolution);
            exp = exp.and(onesolution.not());
        }
        return retlist;
    }
}

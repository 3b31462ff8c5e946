/*
 * Writes text models of an ATM system to disk. Four methods each append one component type (bank
 * validation, bank veto, user, ATM) as a state machine with ports, guards and counter updates. Two
 * driver methods create the output files, call those four in a fixed order, then append a compound
 * ATMSYSTEM that instantiates and wires them. genATMForGlobal puts compNum user/ATM pairs in one
 * file; genATMForIncremental writes incrNum such files plus an index file of their paths. The
 * writers share only the RandomAccessFile passed in, and text lands at its file pointer, so call
 * order fixes definition order in the file.
 */
package pelmerel.dfinder.tests.bip1generators;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * There are no fields, so one instance can run any number of generations; all state lives in a
 * call's locals and files.
 */
public class ATMGenerator {

    /**
     * bFile must already be open for writing. Each generator builds its text in one string and
     * writes it with a single writeBytes call, which keeps only the low byte of each char, so the
     * text must stay ASCII.
     */
    public void genBankValidationComp(RandomAccessFile bFile) {
        try {
            String str = "";
            str += "component BankValidation\n";
            str += "	port validate, authorized, nonauthorized\n";
            str += "	port complete tick\n";
            str += "	data int x\n";
            str += "	behavior\n";
            str += "		initial to l1\n";
            str += "		state l1\n";
            str += "			on validate do\n";
            str += "				x=0; to l2\n";
            str += "		state l2\n";
            // Ticks raise x only while it is below 2, and either answer needs x of at least 1:
            // after validate x goes 0, then 1 (answers enabled), then 2, after which no tick is
            // enabled and only an answer leaves l2.
            str += "			on tick provided (x<2) do\n";
            str += "				x=x+1; to l2\n";
            str += "			on nonauthorized provided (x>=1) to l1\n";
            str += "			on authorized provided (x>=1) to l1\n";
            str += "	end\n";
            str += "end\n";
            bFile.writeBytes(str);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as the validation component, keyed on transaction and counter y: ticks run y from
     * 0 up to 4, and veto or fiat needs y of at least 2.
     */
    public void genBankVetoComp(RandomAccessFile bFile) {
        try {
            String str = "";
            str += "component BankVeto\n";
            str += "	port veto, fiat, transaction\n";
            str += "	port complete tick\n";
            str += "	data int y\n";
            str += "	behavior\n";
            str += "		initial to l1\n";
            str += "		state l1\n";
            str += "			on transaction do\n";
            str += "				y=0; to l2\n";
            str += "		state l2\n";
            str += "			on tick provided (y<4) do\n";
            str += "				y=y+1; to l2\n";
            str += "			on veto provided (y>=2) to l1\n";
            str += "			on fiat provided (y>=2) to l1\n";
            str += "	end\n";
            str += "end\n";
            bFile.writeBytes(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The User type has no data or ticks; every failure branch (invalid, cancel, fail), as well as
     * withdraw, leads to l6, whose eject returns to l1.
     */
    public void genUserComp(RandomAccessFile bFile) {
        try {
            String str = "";
            str += "component User\n";
            str += "	port insert, enter, invalid, validated, amount, cancel\n";
            str += "	port accept, success, fail, eject, withdraw\n";
            str += "	behavior\n";
            str += "		initial	to l1\n";
            str += "		state l1\n";
            str += "			on insert to l2\n";
            str += "		state l2\n";
            str += "			on enter to l3\n";
            str += "		state l3\n";
            str += "			on validated to l4\n";
            str += "			on invalid to l6\n";
            str += "		state l4\n";
            str += "			on amount to l5\n";
            str += "		state l5\n";
            str += "			on cancel to l6\n";
            str += "			on accept to l7\n";
            str += "		state l6\n";
            str += "			on eject to l1\n";
            str += "		state l7\n";
            str += "			on fail to l6\n";
            str += "			on success to l8\n";
            str += "		state l8\n";
            str += "			on withdraw to l6\n";
            str += "	end\n";
            str += "end\n";
            bFile.writeBytes(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ATM states follow the User steps and insert the bank exchanges between them. Port names
     * match those of User, BankValidation and BankVeto, which the ATMSYSTEM connectors rely on to
     * pair them.
     */
    public void genAtmComp(RandomAccessFile bFile) {
        try {
            String str = "";
            str += "component ATM\n";
            str += "	port insert, enter, validate, authorized, nonauthorized, invalid, eject\n";
            str += "	port validated, amount, cancel, accept, transaction, veto, fiat, fail, success, withdraw\n";
            str += "	port complete tick\n";
            str += "	data int t1\n";
            str += "	data int t2\n";
            str += "	behavior \n";
            str += "		initial to l1\n";
            str += "		state l1 \n";
            str += "			on insert to l2\n";
            str += "		state l2\n";
            str += "			on enter do\n";
            str += "				t1=0; to l3\n";
            str += "		state l3\n";
            // t1 counts ticks since enter, capped at 5; validate needs t1 above 1, so it is first
            // enabled after two ticks (t1 = 0, 1, 2).
            str += "			on tick provided (t1<5) do\n";
            str += "				t1=t1+1; to l3\n";
            str += "			on validate provided (t1>1) to l4\n";
            str += "		state l4\n";
            str += "			on authorized to l7\n";
            // nonauthorized goes through l5, so invalid is offered before eject.
            str += "			on nonauthorized to l5\n";
            str += "		state l5\n";
            str += "			on invalid to l6\n";
            str += "		state l6\n";
            str += "			on eject to l1\n";
            str += "		state l7\n";
            str += "			on validated to l8\n";
            str += "		state l8\n";
            str += "			on amount do\n";
            str += "				t2 = 0; to l9 \n";
            str += "		state l9\n";
            // t2 counts ticks since amount, capped at 6; accept and cancel both need t2 of at
            // least 3.
            str += "			on tick provided (t2<6) do \n";
            str += "				t2 = t2+1; to l9\n";
            str += "			on accept provided (t2>=3) to l10\n";
            str += "			on cancel provided (t2>=3) to l6\n";
            str += "		state l10\n";
            str += "				on transaction to l11\n";
            str += "		state l11\n";
            str += "			on veto to l12\n";
            str += "			on fiat to l13\n";
            str += "		state l12\n";
            str += "			on fail to l6\n";
            str += "		state l13 \n";
            str += "			on success to l14\n";
            str += "		state l14\n";
            str += "			on withdraw to l6\n";
            str += "	end\n";
            str += "end\n";
            bFile.writeBytes(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For compNum 3 and incrNum 2 this writes atm3x2_0.bip and atm3x2_1.bip into path, and
     * system.incr lists both paths, one per line, in that order.
     */
    public void genATMForIncremental(int compNum, int incrNum, String path) {
        try {
            File fIn = new File(path + "/system.incr");
            // Deleting first matters because opening with "rw" does not truncate: an older, longer
            // file would keep its tail after the new text. The same step precedes each model file.
            fIn.delete();
            RandomAccessFile incr = new RandomAccessFile(path + "/system.incr", "rw");
            String str = "";

            for (int incrIndex = 0; incrIndex < incrNum; ++incrIndex) {
                File f = new File(path + "/atm" + compNum + "x" + incrNum + "_" + incrIndex + ".bip");
                f.delete();
                RandomAccessFile bFile = new RandomAccessFile(path + "/atm" + compNum + "x" + incrNum + "_" + incrIndex + ".bip", "rw");
                // The path is recorded before the model is written, so a file whose generation
                // throws is still listed.
                incr.writeBytes(path + "/atm" + compNum + "x" + incrNum + "_" + incrIndex + ".bip\n");
                // The four type definitions precede ATMSYSTEM, which refers to them by name, and
                // are repeated in every file.
                genBankValidationComp(bFile);
                genBankVetoComp(bFile);
                genUserComp(bFile);
                genAtmComp(bFile);

                str = "";
                str += "component ATMSYSTEM\n";
                str += "	contains BankVeto veto\n";
                str += "	contains BankValidation valid\n";

                // Instance names carry both indices, e.g. u_1_0 for incrIndex 1, j 0, so names
                // differ between files. The header in str goes out with the first pair; with
                // compNum zero it stays in str and is written with the closing lines.
                for (int j = 0; j < compNum; ++j) {
                    str += "	contains User u_" + incrIndex + "_" + j + "\n";
                    str += "	contains ATM atm_" + incrIndex + "_" + j + "\n";
                    bFile.writeBytes(str);
                    str = "";
                }
                // This blank line becomes the start of the first connector block, or of the
                // closing text when compNum is zero.
                str += "\n";

                // Each pair gets 18 connectors: 11 joining same-named ports of the user and its
                // ATM, 3 with valid, 3 with veto and a singleton on the ATM's tick, e.g.
                // u1_0_atm1_0_insert for incrIndex 1, j 0.
                for (int j = 0; j < compNum; ++j) {
                    str += "	connector u" + incrIndex + "_" + j + "_atm" + incrIndex + "_" + j + "_insert = u_" + incrIndex + "_" + j + ".insert, atm_" + incrIndex + "_" + j + ".insert\n";
                    str += "	behavior end\n";
                    str += "	connector u" + incrIndex + "_" + j + "_atm" + incrIndex + "_" + j + "_enter = u_" + incrIndex + "_" + j + ".enter, atm_" + incrIndex + "_" + j + ".enter\n";
                    str += "	behavior end\n";
                    str += "	connector u" + incrIndex + "_" + j + "_atm" + incrIndex + "_" + j + "_invalid = u_" + incrIndex + "_" + j + ".invalid, atm_" + incrIndex + "_" + j + ".invalid\n";
                    str += "	behavior end\n";
                    str += "	connector u" + incrIndex + "_" + j + "_atm" + incrIndex + "_" + j + "_validated = u_" + incrIndex + "_" + j + ".validated, atm_" + incrIndex + "_" + j + ".validated\n";
                    str += "	behavior end\n";
                    str += "	connector u" + incrIndex + "_" + j + "_atm" + incrIndex + "_" + j + "_amount = u_" + incrIndex + "_" + j + ".amount, atm_" + incrIndex + "_" + j + ".amount\n";
                    str += "	behavior end\n";
                    str += "	connector u" + incrIndex + "_" + j + "_atm" + incrIndex + "_" + j + "_accept = u_" + incrIndex + "_" + j + ".accept, atm_" + incrIndex + "_" + j + ".accept\n";
                    str += "	behavior end\n";
                    str += "	connector u" + incrIndex + "_" + j + "_atm" + incrIndex + "_" + j + "_cancel = u_" + incrIndex + "_" + j + ".cancel, atm_" + incrIndex + "_" + j + ".cancel\n";
                    str += "	behavior end\n";
                    str += "	connector u" + incrIndex + "_" + j + "_atm" + incrIndex + "_" + j + "_eject = u_" + incrIndex + "_" + j + ".eject, atm_" + incrIndex + "_" + j + ".eject\n";
                    str += "	behavior end\n";
                    str += "	connector u" + incrIndex + "_" + j + "_atm" + incrIndex + "_" + j + "_fail = u_" + incrIndex + "_" + j + ".fail, atm_" + incrIndex + "_" + j + ".fail\n";
                    str += "	behavior end\n";
                    str += "	connector u" + incrIndex + "_" + j + "_atm" + incrIndex + "_" + j + "_success = u_" + incrIndex + "_" + j + ".success, atm_" + incrIndex + "_" + j + ".success\n";
                    str += "	behavior end\n";
                    str += "	connector u" + incrIndex + "_" + j + "_atm" + incrIndex + "_" + j + "_withdraw = u_" + incrIndex + "_" + j + ".withdraw, atm_" + incrIndex + "_" + j + ".withdraw\n";
                    str += "	behavior end\n";
                    // Every ATM in the file connects to the same valid and veto instances, so each
                    // of their ports appears in compNum connectors.
                    str += "	connector bank_atm" + incrIndex + "_" + j + "_validate = valid.validate, atm_" + incrIndex + "_" + j + ".validate\n";
                    str += "	behavior end\n";
                    str += "	connector bank_atm" + incrIndex + "_" + j + "_authorized = valid.authorized, atm_" + incrIndex + "_" + j + ".authorized\n";
                    str += "	behavior end\n";
                    str += "	connector bank_atm" + incrIndex + "_" + j + "_nonauthorized = valid.nonauthorized, atm_" + incrIndex + "_" + j + ".nonauthorized\n";
                    str += "	behavior end\n";
                    str += "	connector veto_atm" + incrIndex + "_" + j + "_transaction = veto.transaction, atm_" + incrIndex + "_" + j + ".transaction\n";
                    str += "	behavior end\n";
                    str += "	connector veto_atm" + incrIndex + "_" + j + "_veto = veto.veto, atm_" + incrIndex + "_" + j + ".veto\n";
                    str += "	behavior end\n";
                    str += "	connector veto_atm" + incrIndex + "_" + j + "_fiat = veto.fiat, atm_" + incrIndex + "_" + j + ".fiat\n";
                    str += "	behavior end\n";
                    str += "	connector atm" + incrIndex + "_" + j + "_tick = atm_" + incrIndex + "_" + j + ".tick\n";
                    str += "	behavior end\n";
                    // Writing and clearing str per pair keeps the string at one pair's connectors
                    // instead of growing with compNum.
                    bFile.writeBytes(str);
                    str = "";
                }
                // Only the first file gets connectors for the tick ports of veto and valid; later
                // files declare those instances without them.
                if (incrIndex == 0) {
                    str += "	connector veto_tick = veto.tick\n";
                    str += "	behavior end\n";
                    str += "	connector verif_tick = valid.tick\n";
                    str += "	behavior end\n";
                }
                // No newline follows, so the file ends at this keyword.
                str += "end";
                bFile.writeBytes(str);
                str = "";

                // Each model file is closed before the next is opened; system.incr stays open
                // across the loop.
                bFile.close();
            }
            incr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a single file such as atm4.bip for compNum 4, holding the four types and an ATMSYSTEM
     * with pairs u_j and atm_j sharing one valid and one veto, with no increment index in any
     * name.
     */
    public void genATMForGlobal(int compNum, String path) {
        try {
            String str = "";
            File f = new File(path + "/atm" + compNum + ".bip");
            f.delete();
            RandomAccessFile bFile = new RandomAccessFile(path + "/atm" + compNum + ".bip", "rw");
            genBankValidationComp(bFile);
            genBankVetoComp(bFile);
            genUserComp(bFile);
            genAtmComp(bFile);

            str = "";
            str += "component ATMSYSTEM\n";
            str += "	contains BankVeto veto\n";
            str += "	contains BankValidation valid\n";

            for (int j = 0; j < compNum; ++j) {
                str += "	contains User u_" + j + "\n";
                str += "	contains ATM atm_" + j + "\n";
                bFile.writeBytes(str);
                str = "";
            }
            str += "\n";

            // The same 18 connectors per pair as the incremental form, e.g. bank_atm2_validate
            // joins valid.validate with atm_2.validate; each block ends with a blank line.
            for (int j = 0; j < compNum; ++j) {
                str += "	connector u_" + j + "_atm" + j + "_insert = u_" + j + ".insert, atm_" + j + ".insert\n";
                str += "	behavior end\n";
                str += "	connector u" + j + "_atm" + j + "_enter = u_" + j + ".enter, atm_" + j + ".enter\n";
                str += "	behavior end\n";
                str += "	connector u" + j + "_atm" + j + "_invalid = u_" + j + ".invalid, atm_" + j + ".invalid\n";
                str += "	behavior end\n";
                str += "	connector u" + j + "_atm" + j + "_validated = u_" + j + ".validated, atm_" + j + ".validated\n";
                str += "	behavior end\n";
                str += "	connector u" + j + "_atm" + j + "_amount = u_" + j + ".amount, atm_" + j + ".amount\n";
                str += "	behavior end\n";
                str += "	connector u" + j + "_atm" + j + "_accept = u_" + j + ".accept, atm_" + j + ".accept\n";
                str += "	behavior end\n";
                str += "	connector u" + j + "_atm" + j + "_cancel = u_" + j + ".cancel, atm_" + j + ".cancel\n";
                str += "	behavior end\n";
                str += "	connector u" + j + "_atm" + j + "_eject = u_" + j + ".eject, atm_" + j + ".eject\n";
                str += "	behavior end\n";
                str += "	connector u" + j + "_atm" + j + "_fail = u_" + j + ".fail, atm_" + j + ".fail\n";
                str += "	behavior end\n";
                str += "	connector u" + j + "_atm" + j + "_success = u_" + j + ".success, atm_" + j + ".success\n";
                str += "	behavior end\n";
                str += "	connector u" + j + "_atm" + j + "_withdraw = u_" + j + ".withdraw, atm_" + j + ".withdraw\n";
                str += "	behavior end\n";
                str += "	connector bank_atm" + j + "_validate = valid.validate, atm_" + j + ".validate\n";
                str += "	behavior end\n";
                str += "	connector bank_atm" + j + "_authorized = valid.authorized, atm_" + j + ".authorized\n";
                str += "	behavior end\n";
                str += "	connector bank_atm" + j + "_nonauthorized = valid.nonauthorized, atm_" + j + ".nonauthorized\n";
                str += "	behavior end\n";
                str += "	connector veto_atm" + j + "_transaction = veto.transaction, atm_" + j + ".transaction\n";
                str += "	behavior end\n";
                str += "	connector veto_atm" + j + "_veto = veto.veto, atm_" + j + ".veto\n";
                str += "	behavior end\n";
                str += "	connector veto_atm" + j + "_fiat = veto.fiat, atm_" + j + ".fiat\n";
                str += "	behavior end\n";
                str += "	connector atm" + j + "_tick = atm_" + j + ".tick\n";
                str += "	behavior end\n\n";
                bFile.writeBytes(str);
                str = "";
            }

            // Here the tick connectors of veto and valid are always added, since the single file
            // holds the whole system.
            str += "	connector veto_tick = veto.tick\n";
            str += "	behavior end\n";
            str += "	connector verif_tick = valid.tick\n";
            str += "	behavior end\n";

            str += "end";
            bFile.writeBytes(str);
            str = "";

            bFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

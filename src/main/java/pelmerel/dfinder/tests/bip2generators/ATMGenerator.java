/*
 * Writes BIP model text files that describe a banking system with ATMs, plus a companion file that
 * splits the system into increments. genATMForGlobal writes everything through one
 * RandomAccessFile in a fixed order: the model header, the atomic types, the connector types, and
 * then one compound type. The compound type holds a single shared BankVeto and BankValidation and
 * compNum User/ATM pairs. When hasDeadlock is set, untimed component variants are written, atm_0
 * becomes a WrongATM and the tick connectors are left out. genIncrementFile lists, one increment
 * per line, the shared bank components followed by a slice of the ATM/user pairs. The JUnit test
 * writes a two-pair timed model into the configured examples directory.
 */
package pelmerel.dfinder.tests.bip2generators;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.Test;

import pelmerel.dfinder.Config;

public class ATMGenerator {

	@Test
	public final void genATM() throws IOException {
		// RandomAccessFile does not create parent directories, so the bip2/atm folder under the
		// configured examples path must already exist; otherwise the open fails inside
		// genATMForGlobal and the failure is only printed.
		String path = Config.getConfig().getString("examples") + "bip2/atm/";
		// With 2 the output is atm2.bip, holding user_0/atm_0 and user_1/atm_1.
		int mCompNum = 2;
		String mInFile = genATMForGlobal(mCompNum, path, false);
		// The message prints whether or not writing succeeded, because genATMForGlobal catches its
		// exceptions and returns the path either way.
		System.out.println("Generated " + mInFile);
	}

	/**
	 * write the BankValidation atomic type definition in bFile
	 * @param bFile file the definition is appended to
	 */
	public void genBankValidationComp(RandomAccessFile bFile){
		// Each tick increments x, and tick is allowed only while x<2, so x stays between 0 and 2
		// after validate resets it. Both answers need x>=1, which forces at least one tick between
		// validate and the reply. Any write failure is printed and swallowed, so the caller goes
		// on appending the next type.
		try {
			String str = "";
			str += "atomic type BankValidation\n";
			str += "	export port Port validate\n";
			str += "	export port Port authorized\n";
			str += "	export port Port nonauthorized\n";
			str += "	export port Port tick\n";
			str += "	data int x\n";
			str += "	place l0, l1\n";
			str += "	initial to l0 do x = 0;\n";
			str += "		on validate from l0 to l1 do x=0;\n";
			str += "		on tick from l1 to l1 provided (x<2) do x=x+1;\n";
			str += "		on nonauthorized from l1 to l0 provided (x>=1)\n";
			str += "		on authorized from l1 to l0 provided (x>=1)\n";
			str += "end\n\n";
			bFile.writeBytes(str);
		} catch (Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * Untimed twin of BankValidation: it has the same name, places and three transitions but no
	 * tick port and no clock. Because the type name is identical, the compound section needs no
	 * change whichever variant is written.
	 */
	public void genBankValidationCompNoTime(RandomAccessFile bFile){
		try {
			String str = "";
			str += "atomic type BankValidation\n";
			str += "	export port Port validate\n";
			str += "	export port Port authorized\n";
			str += "	export port Port nonauthorized\n";
			str += "	place l0, l1\n";
			str += "	initial to l0\n";
			str += "		on validate from l0 to l1\n";
			str += "		on nonauthorized from l1 to l0\n";
			str += "		on authorized from l1 to l0\n";
			str += "end\n\n";
			bFile.writeBytes(str);
		} catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * The y counter runs from 0 to 4 after transaction, and veto or fiat require y>=2. The bank's
	 * reply therefore needs at least two ticks, where BankValidation needs only one.
	 */
	public void genBankVetoComp(RandomAccessFile bFile){
		try {
			String str = "";
			str += "atomic type BankVeto\n";
			str += "	export port Port veto\n";
			str += "	export port Port fiat\n";
			str += "	export port Port transaction\n";
			str += "	export port Port tick\n";
			str += "	data int y\n";
			str += "	place l0, l1\n";
			str += "	initial to l0 do y = 0;\n";
			str += "		on transaction from l0 to l1 do y=0;\n";
			str += "		on tick from l1 to l1 provided (y<4) do y=y+1;\n";
			str += "		on veto from l1 to l0 provided (y>=2)\n";
			str += "		on fiat from l1 to l0 provided (y>=2)\n";
			str += "end\n\n";
			bFile.writeBytes(str);
		} catch (Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * Untimed BankVeto without tick and y; it keeps the BankVeto name so that the veto_*
	 * connectors still resolve.
	 */
	public void genBankVetoCompNoTick(RandomAccessFile bFile){
		try {
			String str = "";
			str += "atomic type BankVeto\n";
			str += "	export port Port veto\n";
			str += "	export port Port fiat\n";
			str += "	export port Port transaction\n";
			str += "	place l0, l1\n";
			str += "	initial to l0\n";
			str += "		on transaction from l0 to l1\n";
			str += "		on veto from l1 to l0\n";
			str += "		on fiat from l1 to l0\n";
			str += "end\n\n";
			bFile.writeBytes(str);
		} catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Every non-happy ending (invalid from l2, cancel from l4, fail from l6) and the happy ending
	 * (withdraw from l7) lands in l5, and only eject leads back to l0. User has no tick, and each
	 * of its eleven ports is matched by one rendezvous connector to the ATM.
	 */
	public void genUserComp(RandomAccessFile bFile){
		try {
			String str = "";
			str += "atomic type User\n";
			str += "	export port Port insert\n";
			str += "	export port Port enter\n";
			str += "	export port Port invalid\n";
			str += "	export port Port validated\n";
			str += "	export port Port amount\n";
			str += "	export port Port cancel\n";
			str += "	export port Port accept\n";
			str += "	export port Port success\n";
			str += "	export port Port fail\n";
			str += "	export port Port eject\n";
			str += "	export port Port withdraw\n";
			str += "	place l0, l1, l2, l3, l4, l5, l6, l7\n";
			str += "	initial to l0\n";
			str += "		on insert from l0 to l1\n";
			str += "		on enter from l1 to l2\n";
			str += "		on validated from l2 to l3\n";
			str += "		on invalid from l2 to l5\n";
			str += "		on amount from l3 to l4\n";
			str += "		on cancel from l4 to l5\n";
			str += "		on accept from l4 to l6\n";
			str += "		on eject from l5 to l0\n";
			str += "		on fail from l6 to l5\n";
			str += "		on success from l6 to l7\n";
			str += "		on withdraw from l7 to l5\n";
			str += "end\n\n";
			bFile.writeBytes(str);
		} catch (Exception e){
			e.printStackTrace();
		}

	}


	/**
	 * Two clocks bound the ATM's waits. t1 resets on enter and ticks while below 5, and validate
	 * needs t1>1, so at least two ticks pass before the bank is asked. t2 resets on amount and
	 * ticks while below 6, and accept or cancel need t2>=3. A refused card goes nonauthorized to
	 * l5, then invalid to l6, then eject to l0. An authorized card goes on to validated and the
	 * withdrawal branch.
	 */
	public void genAtmComp(RandomAccessFile bFile){
		try {
			String str = "";
			str += "atomic type ATM\n";
			str += "	export port Port insert\n";
			str += "	export port Port enter\n";
			str += "	export port Port validate\n";
			str += "	export port Port authorized\n";
			str += "	export port Port nonauthorized\n";
			str += "	export port Port invalid\n";
			str += "	export port Port validated\n";
			str += "	export port Port amount\n";
			str += "	export port Port cancel\n";
			str += "	export port Port accept\n";
			str += "	export port Port transaction\n";
			str += "	export port Port veto\n";
			str += "	export port Port fiat\n";
			str += "	export port Port fail\n";
			str += "	export port Port eject\n";
			str += "	export port Port success\n";
			str += "	export port Port withdraw\n";
			str += "	export port Port tick\n";
			str += "	place l0, l1, l2, l3, l4, l5, l6, l7, l8, l9, l10, l11, l12, l13, l14\n";
			str += "	data int t1\n";
			str += "	data int t2\n";
			str += "	initial to l0\n";
			str += "		on insert from l0 to l1\n";
			str += "		on enter from l1 to l2 do t1=0;\n";
			str += "		on tick from l2 to l2 provided (t1<5) do t1=t1+1;\n";
			str += "		on validate from l2 to l3 provided (t1>1)\n";
			str += "		on authorized from l3 to l4\n";
			str += "		on nonauthorized from l3 to l5\n";
			str += "		on invalid from l5 to l6\n";
			str += "		on eject from l6 to l0\n";
			str += "		on validated from l4 to l7\n";
			str += "		on amount from l7 to l8 do t2 = 0;\n";
			str += "		on tick from l8 to l8 provided (t2<6) do t2 = t2+1;\n";
			str += "		on accept from l8 to l9 provided (t2>=3)\n";
			str += "		on cancel from l8 to l6 provided (t2>=3)\n";
			str += "		on transaction from l9 to l10\n";
			str += "		on veto from l10 to l13\n";
			str += "		on fiat from l10 to l11\n";
			str += "		on fail from l13 to l6\n";
			str += "		on success from l11 to l12\n";
			str += "		on withdraw from l12 to l6\n";
			str += "end\n\n";
			bFile.writeBytes(str);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same places and transitions as the timed ATM, minus tick, t1, t2 and every guard. It is used
	 * when hasDeadlock is true, because the untimed bank types offer no tick to synchronise with.
	 */
	public void genAtmCompNoTime(RandomAccessFile bFile){
		try {
			String str = "";
			str += "atomic type ATM\n";
			str += "	export port Port insert\n";
			str += "	export port Port enter\n";
			str += "	export port Port validate\n";
			str += "	export port Port authorized\n";
			str += "	export port Port nonauthorized\n";
			str += "	export port Port invalid\n";
			str += "	export port Port validated\n";
			str += "	export port Port amount\n";
			str += "	export port Port cancel\n";
			str += "	export port Port accept\n";
			str += "	export port Port transaction\n";
			str += "	export port Port veto\n";
			str += "	export port Port fiat\n";
			str += "	export port Port fail\n";
			str += "	export port Port eject\n";
			str += "	export port Port success\n";
			str += "	export port Port withdraw\n";
			str += "	place l0, l1, l2, l3, l4, l5, l6, l7, l8, l9, l10, l11, l12, l13, l14\n";
			str += "	initial to l0\n";
			str += "		on insert from l0 to l1\n";
			str += "		on enter from l1 to l2 \n";
			str += "		on validate from l2 to l3 \n";
			str += "		on authorized from l3 to l4\n";
			str += "		on nonauthorized from l3 to l5\n";
			str += "		on invalid from l5 to l6\n";
			str += "		on eject from l6 to l0\n";
			str += "		on validated from l4 to l7\n";
			str += "		on amount from l7 to l8 \n";
			str += "		on accept from l8 to l9 \n";
			str += "		on cancel from l8 to l6 \n";
			str += "		on transaction from l9 to l10\n";
			str += "		on veto from l10 to l13\n";
			str += "		on fiat from l10 to l11\n";
			str += "		on fail from l13 to l6\n";
			str += "		on success from l11 to l12\n";
			str += "		on withdraw from l12 to l6\n";
			str += "end\n\n";
			bFile.writeBytes(str);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Differs from the untimed ATM in two transitions: validate may also go from l2 to l6, and
	 * invalid leads to l13 instead of l6. In the first case the bank moves to l1 while the user is
	 * still at l2 and offers only validated or invalid, and the ATM at l6 offers only eject. No
	 * rendezvous for that pair is then enabled. In the second case the ATM at l13 offers fail
	 * while the user at l5 offers only eject.
	 */
	public void genConfusedAtmComp(RandomAccessFile bFile){
		try {
			String str = "";
			str += "atomic type WrongATM\n";
			str += "	export port Port insert\n";
			str += "	export port Port enter\n";
			str += "	export port Port validate\n";
			str += "	export port Port authorized\n";
			str += "	export port Port nonauthorized\n";
			str += "	export port Port invalid\n";
			str += "	export port Port validated\n";
			str += "	export port Port amount\n";
			str += "	export port Port cancel\n";
			str += "	export port Port accept\n";
			str += "	export port Port transaction\n";
			str += "	export port Port veto\n";
			str += "	export port Port fiat\n";
			str += "	export port Port fail\n";
			str += "	export port Port eject\n";
			str += "	export port Port success\n";
			str += "	export port Port withdraw\n";
			str += "	place l0, l1, l2, l3, l4, l5, l6, l7, l8, l9, l10, l11, l12, l13, l14\n";
			str += "	initial to l0\n";
			str += "		on insert from l0 to l1\n";
			str += "		on enter from l1 to l2\n";
			str += "		on validate from l2 to l3\n";
			str += "		on validate from l2 to l6\n";
			str += "		on authorized from l3 to l4\n";
			str += "		on nonauthorized from l3 to l5\n";
			str += "		on invalid from l5 to l13\n";
			str += "		on eject from l6 to l0\n";
			str += "		on validated from l4 to l7\n";
			str += "		on amount from l7 to l8\n";
			str += "		on accept from l8 to l9\n";
			str += "		on cancel from l8 to l6\n";
			str += "		on transaction from l9 to l10\n";
			str += "		on veto from l10 to l13\n";
			str += "		on fiat from l10 to l11\n";
			str += "		on fail from l13 to l6\n";
			str += "		on success from l11 to l12\n";
			str += "		on withdraw from l12 to l6\n";
			str += "end\n\n";
			bFile.writeBytes(str);
		} catch (Exception e){
			e.printStackTrace();
		}

	}


	/**
	 * Создаёт файл .bip с моделью, объединяющей несколько ATM систем
	 *
	 * @param compNum Число ATM систем, объединяемых в результирующей файл .bip
	 * @param path Путь к папке, куда будет сохранён .bip
	 * @param hasDeadlock Есть дедлок или нет.
	 * @return путь к созданному файлу
	 */
	public String genATMForGlobal(int compNum, String path, boolean hasDeadlock){
		// The name depends only on compNum, so timed and deadlocking models with the same count
		// overwrite each other.
		String file = path + "atm" + compNum + ".bip";
		try {
			String str = "";
			File f = new File(file);
			// Deletion is needed because opening in "rw" mode does not truncate, and a longer
			// earlier file would keep trailing bytes after "end".
			f.delete();
			RandomAccessFile bFile = new RandomAccessFile(file, "rw");
			//header
			str = "";
			str += "model ATMSYSTEM\n";
			bFile.writeBytes(str);
			str = "";

			// Timed variants are chosen when no deadlock is wanted. Both branches emit the same
			// type names, so the compound definition below stays valid for either choice.
			if(!hasDeadlock) genBankValidationComp(bFile); else genBankValidationCompNoTime(bFile);
			if(!hasDeadlock) genBankVetoComp(bFile); else genBankVetoCompNoTick(bFile);
			genUserComp(bFile);
			if(!hasDeadlock) genAtmComp(bFile); else genAtmCompNoTime(bFile);
			// WrongATM is written only when it will be instantiated, since only atm_0 uses it in
			// that mode.
			if(hasDeadlock) genConfusedAtmComp(bFile);

			//system
			str += 	"connector type rendezvous2(Port p1, Port p2)\n" +
					"	define [ p1 p2 ]\n" +
					"end\n\n" +
					"connector type single(Port p1)\n" +
					"	define [ p1 ]\n" +
					"end\n\n" +
					"compound type AtmSystemType\n\n";
			//components
			{
				str += "\n";
				str += "	component BankVeto veto\n";
				str += "	component BankValidation valid\n\n";
				// All component declarations are written before any connector. str is flushed to
				// the file and cleared on every pass, so the buffer never holds more than one
				// pair's text.
				int j = 0;
				while (j < compNum) {
					str += "	component User user_" + j + "\n";
					// With hasDeadlock and compNum 2 the result is atm_0 as a WrongATM and atm_1
					// as a plain ATM, so only the first pair can deadlock.
					if(hasDeadlock && (j==0))
						str += "	component WrongATM atm_" + j + "\n";
					else
						str += "	component ATM atm_" + j + "\n";
					bFile.writeBytes(str);
					str = "";
					j++;
				}
				str += "\n";
				j = 0;
				while (j < compNum) {
					// These eleven connectors pair each User port with the same-named ATM port of
					// index j. The index in each connector name keeps the names unique across
					// pairs.
					str += "	connector rendezvous2 u_"+j+"_atm"+j+"_insert (user_"+j+".insert, atm_"+j+".insert)\n";
					str += "	connector rendezvous2 u"+j+"_atm"+j+"_enter (user_"+j+".enter, atm_"+j+".enter)\n";
					str += "	connector rendezvous2 u"+j+"_atm"+j+"_invalid (user_"+j+".invalid, atm_"+j+".invalid)\n";
					str += "	connector rendezvous2 u"+j+"_atm"+j+"_validated (user_"+j+".validated, atm_"+j+".validated)\n";
					str += "	connector rendezvous2 u"+j+"_atm"+j+"_amount (user_"+j+".amount, atm_"+j+".amount)\n";
					str += "	connector rendezvous2 u"+j+"_atm"+j+"_accept (user_"+j+".accept, atm_"+j+".accept)\n";
					str += "	connector rendezvous2 u"+j+"_atm"+j+"_cancel (user_"+j+".cancel, atm_"+j+".cancel)\n";
					str += "	connector rendezvous2 u"+j+"_atm"+j+"_eject (user_"+j+".eject, atm_"+j+".eject)\n";
					str += "	connector rendezvous2 u"+j+"_atm"+j+"_fail (user_"+j+".fail, atm_"+j+".fail)\n";
					str += "	connector rendezvous2 u"+j+"_atm"+j+"_success (user_"+j+".success, atm_"+j+".success)\n";
					str += "	connector rendezvous2 u"+j+"_atm"+j+"_withdraw (user_"+j+".withdraw, atm_"+j+".withdraw)\n";

					// Every ATM's bank connectors point at the single valid instance. Because
					// valid has one l0/l1 cycle, it serves one ATM at a time.
					str += "	connector rendezvous2 bank_atm"+j+"_validate (valid.validate, atm_"+j+".validate)\n";
					str += "	connector rendezvous2 bank_atm"+j+"_authorized (valid.authorized, atm_"+j+".authorized)\n";
					str += "	connector rendezvous2 bank_atm"+j+"_nonauthorized (valid.nonauthorized, atm_"+j+".nonauthorized)\n";

					// The same sharing applies to the single veto instance for the transaction,
					// veto and fiat exchanges.
					str += "	connector rendezvous2 veto_atm"+j+"_transaction (veto.transaction, atm_"+j+".transaction)\n";
					str += "	connector rendezvous2 veto_atm"+j+"_veto (veto.veto, atm_"+j+".veto)\n";
					str += "	connector rendezvous2 veto_atm"+j+"_fiat (veto.fiat, atm_"+j+".fiat)\n";

					// A single connector lets the ATM tick on its own. The connector is left out
					// in the deadlock mode, where the untimed types have no tick port to
					// reference.
					if(!hasDeadlock) str += "	connector single atm"+j+"_tick (atm_"+j+".tick)\n";

					bFile.writeBytes(str);
					str = "";

					j++;
				}

				// The shared bank components get one tick connector each, added once after the
				// loop rather than once per ATM.
				if(!hasDeadlock) str += "	connector single veto_tick (veto.tick)\n";
				if(!hasDeadlock) str += "	connector single verif_tick (valid.tick)\n";
			}
			// Closes the compound type, instantiates it as atm and closes the model begun by the
			// header.
			str += "end\n\n";
			str += "component AtmSystemType atm\n\n";
			str += "end";

			bFile.writeBytes(str);
			str = "";
			bFile.close();

		} catch (Exception e){
			e.printStackTrace();
		}
		// The path is returned even when an exception above was caught and printed.
		return file;
	}

	/**
	 * Creates file with information about incrementally verifiable subsystem.
	 *
	 * @param path path to folder where files are
	 * @param mIncrNum number of increments we need
	 * @param mAtmNum number of ATM in system
	 * @return path to created file
	 * @throws IOException if writing to the file fails
	 */
	public String genIncrementFile(String path, int mIncrNum, int mAtmNum) throws IOException {
		// The name depends on mAtmNum only, matching the atm<N>.bip naming of the model file.
		String incrFileName = path + "atm" + mAtmNum + ".incr";
		RandomAccessFile incrFile = createFile(incrFileName);
		// Integer division, with the last increment taking the remainder. With 5 ATMs and 2
		// increments, compPerIncr is 2: line one holds pairs 0–1 and line two holds pairs 2–4.
		// With 2 ATMs and 3 increments, compPerIncr is 0, so the first two lines list only "veto
		// valid" and the last holds both pairs. An mIncrNum of 0 throws ArithmeticException here.
		int compPerIncr = mAtmNum / mIncrNum;
		int from = 0, to = 0;
		try {
			for (int incrIndex = 0; incrIndex < mIncrNum; incrIndex++) {
				from = incrIndex* compPerIncr;
				if(incrIndex < mIncrNum-1)
					to = (incrIndex+1) * compPerIncr;
				else
					to = mAtmNum;
				String incrSet = "";
				// add the shared bank components
				incrSet += "veto valid ";
				// for every ATM/user pair in this increment
				for (int i = from; i < to; i++) {
					incrSet += "atm_"+i+" "+"user_"+i+" ";
				}

				incrFile.writeBytes(incrSet+"\n");
			}
		} finally {
			// Closing in finally releases the file even when a write throws, and that IOException
			// still reaches the caller.
			incrFile.close();
		}

		return incrFileName;
	}

	/**
	 * Removes any existing file first so that "rw" mode starts from an empty file. If opening
	 * fails, the exception is printed and null is returned.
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

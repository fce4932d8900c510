/*
 * Keeps the RF working state of one framework session and runs the MOCA commands that identify,
 * split, move and adjust inventory for it. Screens record scanned cases with processCase and boxes
 * with processBox into subArr. processIdentify, processAdjIdentify or processRcvWoOrd then sets a
 * savepoint and calls its private builder, which issues create-inventory commands for the whole
 * load or for each recorded case or box, then commits or rolls back. Many processing methods reset
 * the session's global exception to code 0 on entry and store any failure there before rethrowing
 * it, so the screen can read the last error. clearWorkArea and clearWorkInvArea reset the scan
 * state between transactions, while toIdMap and multiToIdMap keep list-to-to-id pairings across
 * them. The static helpers take an IDisplay, build one command from its variables or an argument
 * map, and return a result set, a string or a boolean derived from whether the command threw.
 */
package com.belberen.wmd.mtfutil;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.session.IFrameworkSession;
import com.belberen.wmd.WMDErrors;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Each instance is bound to the session passed to its constructor and keeps scanned cases, boxes
 * and to-id maps in memory between screen calls; nothing reaches the database until an identify,
 * split or move method builds commands from that state.
 */
public class CWmdMtfUtil 
{
	/**
	 * True while a scan sequence has unsaved work: processCase, processBox, removeLastCase,
	 * removeLastBox and processSerTrnCase set it, and clearWorkArea clears it; getWorkInProgress
	 * exposes it as "1" or "0".
	 */
	private boolean workInProgress;

	/**
	 * Detail number kept for the screens; clearWorkArea sets it back to the empty string rather
	 * than null.
	 */
	private String dtlNum;

	/**
	 * Count target held for callers; the string setter stores 0 when the text cannot be parsed as
	 * an int.
	 */
	private int targetCount;

	/**
	 * Load, case and detail position counters; each has an int setter and a string setter that
	 * stores 0 for null or non-numeric text, and clearWorkArea zeroes all three.
	 */
	private int curLod;

	private int curSub;

	private int curDtl;

	/**
	 * These holders are handed out by reference through their getters; clearWorkArea replaces them
	 * with new instances, so a reference obtained before that call keeps pointing at the old
	 * object.
	 */
	private CWrkQue wrkQue;

	private CInvLod invLod;

	private CInvSub invSub;

	private CInvDtl invDtl;

	private CDekit deKit;

	/**
	 * Built with the session and, unlike the other holders, not replaced or cleared by either
	 * clear method.
	 */
	private CUdia udia;

	/**
	 * Cases recorded in scan order for the current identify, each CSubRec carrying its own list of
	 * CDtlRec boxes. Order matters: the identify builders create the first case as or into the
	 * load and add later cases with dstlod, and removeLastCase and removeLastBox work on the final
	 * element.
	 */
	private ArrayList<CSubRec> subArr;
	
	/**
	 * Case numbers pushed by processSerTrnCase and used as a stack: getSerTrnCase reads the top
	 * entry without removing it and resetSerTrnUsed pops it.
	 */
	private ArrayList<String> serSubArr;
	
	/**
	 * Stored and returned unchanged; it is null until setIsRequestNextListId runs because the
	 * constructor does not set it.
	 */
	private String isRequestNextListId;
	
    /**
     * List id to the most recent to id accepted by setToIdMap; a value can be null when a list id
     * was first seen without a to id.
     */
    private Map<String, String> toIdMap;
    
    /**
     * List id to every distinct to id accepted for it, in insertion order and possibly holding a
     * null entry; getNumberOfToIds, listContainsToId and containsOverlappingToIds read this map,
     * not toIdMap.
     */
    private Map<String, List<String>> multiToIdMap;
	
	/**
	 * Result sets parked here by screens through the setters below and handed back unchanged; no
	 * method of this class reads them.
	 */
	private MocaResults rackQuizRS;
	private MocaResults summRs;
	/**
	 * Receive codes keyed by inventory id; being a TreeMap with natural ordering, a null key makes
	 * put, get or remove throw NullPointerException.
	 */
	private Map<String, String> rcvRescodMap;
	
	/**
	 * Session every instance command runs through; the static helpers take theirs from the
	 * IDisplay instead.
	 */
	private IFrameworkSession session = null;
	
    /**
     * Error code thrown when a required argument is null or empty or, for splitInventory, not a
     * positive integer.
     */
    private static final int eMOCA_MISSING_ARG = 802;

	/**
	 * IDENTIFY_ERROR and TRANSFER_ERROR share the value -1, so a caller cannot tell them apart by
	 * code alone.
	 */
	private static final int IDENTIFY_ERROR = -1; 

	private static final int TRANSFER_ERROR = -1; 

    private static final Logger log = Logger.getLogger(CWmdMtfUtil.class);
    
    /**
     * Renders a Date as the fourteen-digit yyyyMMddHHmmss text that the Date overload of
     * getDateInCustomFormat passes to the command-based formatter; it belongs to the instance, not
     * the class.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    
	// public methods start here
	public CWmdMtfUtil(final IFrameworkSession _session) {
		// constructor that initializes all members of the class
		session = _session;
		// Fields start in the same state clearWorkArea leaves them in; the to-id maps, the receive
		// code map and udia are only created here, so clearing the work area does not reset them.
		workInProgress = false;
		dtlNum = "";
		targetCount = 0;

		curLod = 0;
		curSub = 0;
		curDtl = 0;
		wrkQue = new CWrkQue();
		invLod = new CInvLod();
		invSub = new CInvSub();
		invDtl = new CInvDtl();
		subArr = new ArrayList<CSubRec>();
		serSubArr = new ArrayList<String>();
		deKit = new CDekit();
		udia = new CUdia(_session);
		rcvRescodMap = new TreeMap<String, String>();
	    toIdMap = new HashMap<String, String>();
	    multiToIdMap = new HashMap<String, List<String>>();

	}

	/**
	 * Linear scan of subArr in scan order returning the first case whose number equals _subNum
	 * exactly, or null; processCase uses it to reject a case already recorded and processBox to
	 * require one.
	 */
	public CSubRec findSub(final String _subNum) {
		// returns null if not found else returns the sub
		Iterator<CSubRec> i = subArr.iterator();
		while (i.hasNext()) {
			// This local hides the int field curSub inside the loop.
			CSubRec curSub = i.next();
			if (curSub.getSubNum().equals(_subNum))
				return curSub;
		}
		return null;
	}

	/**
	 * Same linear search over one case's boxes; _subRec must not be null, and the boxes of other
	 * recorded cases are not searched.
	 */
	public CDtlRec findDtl(final CSubRec _subRec, final String _dtlNum) {

		Iterator<CDtlRec> i = _subRec.getDtlArr().iterator();
		while (i.hasNext()) {
			CDtlRec curDtl = i.next();
			if (curDtl.getDtlNum().equals(_dtlNum))
				return curDtl;
		}
		return null;
	}

	public boolean getWorkInProgressBool() {
		return this.workInProgress;
	}

	/**
	 * The string form pairs with setWorkInProgress(String), which turns exactly "1" back into
	 * true.
	 */
	public String getWorkInProgress() {
		if (workInProgress)
			return "1";
		else
			return "0";
	}

	public String getDtlNum() {
		return dtlNum;
	}

	public int getTargetCountInt() {
		return targetCount;
	}

	/**
	 * String views of the counters for entry fields, e.g. a targetCount of 12 gives "12".
	 */
	public String getTargetCount() {

		return Integer.toString(targetCount);
	}

	public int getCurLodInt() {
		return curLod;
	}

	public String getCurLod() {

		return Integer.toString(curLod);
	}

	public int getCurSubInt() {
		return curSub;
	}

	public String getCurSub() {
		return Integer.toString(curSub);
	}

	public int getCurDtlInt() {
		return curDtl;
	}

	public String getCurDtl() {
		return Integer.toString(curDtl);
	}

	/**
	 * The getters below return the held objects themselves, so changes a caller makes through them
	 * are seen by the rest of this class.
	 */
	public CWrkQue getWrkQue() {
		return wrkQue;
	}

	public CInvLod getInvLod() {
		return invLod;
	}

	public CInvSub getInvSub() {
		return invSub;
	}

	public CInvDtl getInvDtl() {
		return invDtl;
	}

	/**
	 * Live list: cases a caller adds or removes here change what the identify builders create and
	 * what removeSerialNumbers deletes.
	 */
	public ArrayList<CSubRec> getSubArr() {
		return subArr;
	}

	public CDekit getDekit() {
		return deKit;
	}

	public CUdia getUdia() {
		return udia;
	}
	
	public String getIsRequestNextListId() {
		return isRequestNextListId;
	}
	
	/**
	 * Checks whether the RF device context holds loads that have
	 * no inventory movement.
	 * @return 0 if such loads exist, -1403 otherwise
	 * @throws MocaException
	 */
	public int checkUnallocatedLoads() throws MocaException {
		// Warehouse and device come from session globals, not parameters, so the check covers the
		// device context of the current terminal.
		String whId = session.getGlobalVar("WH_ID");
		String devCod = session.getGlobalVar("DEVCOD");
		// The select serves as an existence test: a normal return means at least one lodnum in the
		// device context has no invmov row and the method returns 0; the no-rows error returns its
		// own code instead.
		try {
			// Look for loads in the RF device context
			// that have no inventory movement
			session.executeCommand("[select 'x'"
					+ "    from device_context" + "   where devcod = '"
					+ devCod + "'" + "    and wh_id = '" + whId + "'"
					+ "    and dev_varnam = 'lodnum' "
					+ "    and value not in" + "        (select lodnum "
					+ "           from invmov "
					+ "          where wh_id = '" + whId + "')]");
		} catch (MocaException ex) {
			// Only the no-rows code becomes a return value; any other error code is rethrown to
			// the caller.
			if (ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) {
				throw ex;
			} else {
				// No such loads were found, return the -1403 status
				return ex.getErrorCode();
			}

		}
		return 0;
	}	

	
	
	public void setWorkInProgress(final boolean workInProgress) {
		this.workInProgress = workInProgress;
	}

	public void setWorkInProgress(final String workInProgress) {
		// Only the exact text "1" means true, so "true", " 1" or "0" all give false, and a null
		// argument throws NullPointerException.
		this.workInProgress = workInProgress.equals("1");
	}

	public void setDtlNum(final String dtlNum) {
		this.dtlNum = dtlNum;
	}

	public void setTargetCount(final int targetCount) {
		this.targetCount = targetCount;
	}

	public void setTargetCount(final String targetCount) {
		// Zero is stored before parsing so null or non-numeric text leaves 0 after the warning,
		// e.g. "15" gives 15 and "1a" gives 0; the curLod, curSub and curDtl string setters follow
		// the same pattern.
		this.targetCount = 0;
		try {
			this.targetCount = Integer.parseInt(targetCount);
		} catch (NumberFormatException e) {
            log.warn("Possible numeric conversion error.");
		} catch (NullPointerException e) {
            log.warn("Possible numeric conversion error.");
        }
	}

	public void setCurLod(final int curLod) {
		this.curLod = curLod;
	}

	public void setCurLod(final String curLod) {
		this.curLod = 0;
		try {
			this.curLod = Integer.parseInt(curLod);
		} catch (NumberFormatException e) {
            log.warn("Possible numeric conversion error.");
		} catch (NullPointerException e) {
            log.warn("Possible numeric conversion error.");
        }
	}

	public void setCurSub(final int curSub) {
		this.curSub = curSub;
	}

	public void setCurSub(final String curSub) {
		this.curSub = 0;
		try {
			this.curSub = Integer.parseInt(curSub);
		} catch (NumberFormatException e) {
            log.warn("Possible numeric conversion error.");
		} catch (NullPointerException e) {
            log.warn("Possible numeric conversion error.");
        }
	}

	public void setCurDtl(final int curDtl) {
		this.curDtl = curDtl;
	}

	public void setCurDtl(final String curDtl) {
		this.curDtl = 0;
		try {
			this.curDtl = Integer.parseInt(curDtl);
		} catch (NumberFormatException e) {
            log.warn("Possible numeric conversion error.");
		} catch (NullPointerException e) {
            log.warn("Possible numeric conversion error.");
        }
	}

	public void setIsRequestNextListId(final String isRequestNextListId) {
		this.isRequestNextListId = isRequestNextListId;
	}

	/**
	 * Returns the live stack shared by processSerTrnCase, getSerTrnCase and resetSerTrnUsed.
	 */
	public ArrayList<String> getSerSubArr() {
		return serSubArr;
	}	
	
	
	public void setRcvRescodMap(String invtid, String rcvRescod ) {
		// put replaces any code already stored for the same inventory id.
		this.rcvRescodMap.put(invtid, rcvRescod );
	}

	public String getRcvRescodMap(String invtid) {
		// Returns null when no code was stored for the id.
		return rcvRescodMap.get(invtid);
	}

	public void removeRcvRescodMap(String invtid) {
		rcvRescodMap.remove(invtid);
	}
	
	
	/**
	 * Method for splitting inventory into smaller quantity for non-cartonization
	 * Method creates a new sub for each recorded case and does an inventory
	 * move of the split quantity into it
	 * @param _invId
	 * @param _numSub
	 * @param _whId
	 * @throws MocaException
	 */
	public void splitInventory(final String _invId,
			final String _numSub, final String _whId)
			throws MocaException {
		log.trace("<METHOD - EXECUTING> splitInventory()");
		try {
			// Resets the session's global exception to code 0 so a screen sees success unless the
			// outer catch stores the failure there.
			session.setGlobalMocaException(new MocaException(0));
			MocaResults rs = null;
			int retStatus = 0;
			String cmdStr = "";
			// User and device are written as lst_usr_id and lstcod on each new case row built
			// below.
			String usrId = session.getGlobalVar("USR_ID");
			String devCod = session.getGlobalVar("DEVCOD");
			// Check if invid is present
			if (_invId == null || _invId.isEmpty()) {
				// Each argument check throws the missing-argument code before any command runs, so
				// a rejected call changes no data.
				throw new MocaException(eMOCA_MISSING_ARG);
			}

			int numSub = 0;
			try {
				// Accepts only a positive integer: "3" gives 3, "0" or "-2" throw the
				// missing-argument code, and "x" fails in parseInt, is logged and becomes the same
				// code in the catch below.
				if ((_numSub == null) || (_numSub.isEmpty()) || Integer.parseInt(_numSub) <= 0) {
					throw new MocaException(eMOCA_MISSING_ARG);
				} 

				else {
					numSub = Integer.parseInt(_numSub);
				}
			}catch (NumberFormatException e) {
				log.warn("Possible numeric conversion error.");
				throw new MocaException(eMOCA_MISSING_ARG);
			}

			// Check if warehouse_id is present
			if (_whId == null || _whId.isEmpty()) {
				throw new MocaException(eMOCA_MISSING_ARG);
			}

			// attempt to validate source inventory

			try {
				retStatus = 0;
				// The validate command must return the source row; its untqty, flag, lodnum,
				// prtnum, prt_client_id and stoloc columns feed every command built below.
				rs = session.executeCommand("validate rf inventory split source " 
				        + " where invtid = '" + _invId + "' "
				        + "   and wh_id = '" + _whId + "'");
			} catch (MocaException e) {

				throw e;
			}
			// A null result is reported as an exception with code 2 instead of being read.
			if (rs == null) {
				//set global exception with unknown error
				//as we should get a record always
				throw new MocaException(2);
			}
			//get the record that was found
			rs.next();

			// Only the first returned row drives the split, and rs.next() is called without
			// checking its result.
			int untQty = 0;
			untQty = rs.getInt("untqty");
			// Per-case quantity uses integer division: untqty 10 and numSub 3 give 3 units per new
			// case, so with three recorded cases 9 units move and 1 stays on the source.
			untQty = untQty / numSub;
			
			// One insert-and-move pair is built per case in subArr; numSub only sizes the
			// quantity, so the number of new cases follows the recorded scans.
			Iterator<CSubRec> it = subArr.iterator();
			while (it.hasNext()) {
				CSubRec subRec = it.next();
				// The flags come from the same source row on every pass, so all new cases share
				// them; the booleans become 1 or 0 for the insert.
				int prmflg = rs.getBoolean("prmflg") ? 1 : 0;
				int phyflg = rs.getBoolean("phyflg") ? 1 : 0;
				int mvsflg = rs.getBoolean("mvsflg") ? 1 : 0;
				int idmflg = rs.getBoolean("idmflg") ? 1 : 0;

				// Pairs are joined with ";" so one command string runs them in sequence; inside a
				// pair "|" pipes the new case row into process inventory move, which fills it from
				// the source sub with newdst = 1. With cases A and B the text reads [insert A] |
				// move into A ; [insert B] | move into B.
				cmdStr = cmdStr
						+ (cmdStr.length() == 0 ? "" : ";")
						+ "[insert into invsub "
						+ "    (subnum, lodnum, prmflg, "
						+ "     phyflg, mvsflg, idmflg, "
						+ "     adddte, lstcod, lst_usr_id) "
						+ "values ( '" + subRec.getSubNum() + "'," + "         '"
						+ rs.getString("lodnum") + "'," + "          " + prmflg
						+ "," + "          " + phyflg + ","
						+ "          " + mvsflg + "," + "          " + idmflg
						+ ","
						+ "          sysdate," 
						+ "          '" + devCod + "'," + "          '" + usrId + "')] "
						+ "|"
						+ "process inventory move "
						+ "  where srcsub = '" + _invId
						+ "' "
						+ "    and prtnum = '" + rs.getString("prtnum") + "' "
						+ "    and prt_client_id = '" + rs.getString("prt_client_id") + "' "
						+ "    and srcqty = " + untQty
						+ "    and src_catch_qty = " + subRec.getCatchQty() 
						+ "    and dstloc = '" + rs.getString("stoloc") + "' "
						+ "    and dstlod = '" + rs.getString("lodnum") + "' "
						+ "    and dstsub = '" + subRec.getSubNum() + "' "
						+ "    and newdst = 1 "
						+ "    and actcod = '" + "CSSPLT" + "' "
						+ "    and wh_id = '" + _whId + "' "; 
			}

			// add inventory to all the subs
			try {
				retStatus = 0;
				// The whole batch goes to the server in a single executeCommand call; a failure is
				// rethrown to the outer catch.
				session.executeCommand(cmdStr);
			} catch (MocaException e) {
				throw e;
			}
			
			if (retStatus != 0) {
				throw new MocaException(retStatus);
			}
		} catch (MocaException e) {
			// Stores the failure on the session for the screen before rethrowing it.
			session.setGlobalMocaException(e);
			throw e; // Just tells it to continue up the stack
		}
	}
	
	
	/**
	 * Method for move inventory out of staging lane
	 */

	public void moveInventoryFromStagingLane(final String invId, final String srcLoc, 
			final String dstLoc, final String whId, final String actcod) throws MocaException {
		log.trace("<METHOD - EXECUTING> moveInventoryFromStagingLane()");
		// Clears the global exception, but this method has no catch, so a failure propagates
		// without being stored on the session.
		session.setGlobalMocaException(new MocaException(0));

		// The load, both locations and the warehouse are required; actcod is not checked and is
		// passed through as given.
		if (invId == null || invId.isEmpty()) {
			throw new MocaException(eMOCA_MISSING_ARG);
		}
		if (srcLoc == null || srcLoc.isEmpty()) {
			throw new MocaException(eMOCA_MISSING_ARG);
		}
		if (dstLoc == null || dstLoc.isEmpty()) {
			throw new MocaException(eMOCA_MISSING_ARG);
		}
		if (whId == null || whId.isEmpty()) {
			throw new MocaException(eMOCA_MISSING_ARG);
		}
		// change the qvl for the load on the trailer
		session.executeCommand(
			   "change qvl for load trailer " +
			   "   where lodnum  = '" + invId + "'" +
			   "      and stoloc  = '" + srcLoc + "'" +
			   "      and wh_id   = '" + whId + "'" +
                           "      and inc_flg = 1 " );
		// User and device are read after the qvl change; if that change throws, the move is never
		// attempted and the load stays at srcLoc. The move then takes the load from srcLoc to
		// dstLoc with load_trlr_flg = 1 and the caller's activity code.
		final String usrId = session.getGlobalVar("USR_ID");
		final String devCod = session.getGlobalVar("DEVCOD");
			
		//move inventory from the source to the destination location
		session.executeCommand(
			"move inventory " +
			"   where lodnum        = '" + invId + "'" +
			"      and srcloc        = '" + srcLoc + "'" +
			"      and dstloc        = '" + dstLoc + "'" +
			"      and usr_id        = '" + usrId + "'" +
			"      and devcod        = '" + devCod + "'" +
			"      and wh_id         = '" + whId + "'" +
			"      and load_trlr_flg = 1 " +
			"      and actcod         = '" + actcod + "'" );
	}
	
	public void processSerTrnCase(final String _subNum) throws MocaException {
		log.trace("<METHOD - EXECUTING> processSerTrnCase()");

		// A null number is rejected; otherwise the trimmed number is pushed with no duplicate
		// check, so the same case can sit on the stack twice.
		if (_subNum == null)
			throw new MocaException(eMOCA_MISSING_ARG);

		final String subNum = _subNum.trim();


		log.trace("Adding subnum " + subNum + " to rdt array");
		serSubArr.add(subNum);	

		log.trace("Total of " + subArr.size() + " in array");
		// Marks unsaved work; clearWorkArea is what sets it back to false.
		workInProgress = true;

	}	
	
	/**
	 * returns last case that was scanned
	 * @param _subNum
	 * @throws MocaException
	 */
	public void getSerTrnCase(final IEntryField _subNum) throws MocaException {
		log.trace("<METHOD - EXECUTING> getSerTrnCase()");

		try {
			session.setGlobalMocaException(new MocaException(0));

			// An empty stack is reported as IDENTIFY_ERROR (-1), which the catch below stores on
			// the session.
			if (serSubArr.isEmpty()) {
				throw new MocaException(IDENTIFY_ERROR);
			}
			
			// Shows the most recently pushed case without removing it; resetSerTrnUsed removes it
			// once used.
			_subNum.setText( serSubArr.get(serSubArr.size() -1));
			
			log.trace("Returning subnum: " + _subNum.getText());

			log.trace("Total of " + subArr.size() + " in array");

		} catch (MocaException e) {
			session.setGlobalMocaException(e);
			throw e; // Just tells it to continue up the stack
		}
	}	

	public void resetSerTrnUsed() {
		log.trace("<METHOD - EXECUTING> resetSerTrnUsed()");
		// Precondition: at least one entry on serSubArr, since remove(size - 1) on an empty
		// ArrayList throws IndexOutOfBoundsException; no command runs here.
		session.setGlobalMocaException(new MocaException(0));

		//remove last serial number that was used
		serSubArr.remove(serSubArr.size() -1);

		log.trace("Total of " + serSubArr.size() + " in array");

	}		
	
	/**
	 * Processes identification of inventory within a savepoint. On failure
	 * the work is rolled back and captured serial numbers are removed.
	 * 
	 * @param _lodLvl	String
	 * @param _lodNum	String
	 * @param _prtNum	String
	 * @param _prtClientId	String
	 * @param _clientId	String
	 * @param _lotNum	String
	 * @param _orgCod	String
	 * @param _revLvl	String
	 * @param _untPal	String
	 * @param _untCas	String
	 * @param _untPak	String
	 * @param _uomQty	String
	 * @param _rcvUom	String
	 * @param _lblUom	String
	 * @param _trkNum	String
	 * @param _rcvKey	String
	 * @param _ftpCod	String
	 * @param _invSts	String
	 * @param _supNum	String
	 * @param _invNum	String
	 * @param _oprCod	String
	 * @param _oprTyp	String
	 * @param _agePflnam	String
	 * @param _catchCod	String
	 * @param _manDte	String
	 * @param _expireDte	String
	 * @param _whId	String
	 * @param _assetTyp	String
	 * @param _phyFlg	String
	 * @throws MocaException
	 */
	public void processIdentify(
			final String _lodLvl, final String _lodNum, 
			final String _prtNum, final String _prtClientId,
			final String _clientId, final String _lotNum,
			final String _sup_lotNum, final String _orgCod, 
			final String _revLvl, 
			final String _untPal, final String _untCas, 
			final String _untPak, final String _uomQty, 
			final String _rcvUom, final String _lblUom, 
			final String _trkNum, final String _rcvKey, 
			final String _ftpCod,
			final String _invSts, final String _supNum, 
			final String _invNum, final String _oprCod, 
			final String _oprTyp, final String _agePflnam, 
			final String _catchCod, final String _catchQty,
			final String _manDte, final String _expireDte, 
			final String _whId, final String _assetTyp,
			final String _phyFlg, 
            final String udia_clause,
			String _cstms_cnsgnmnt_id, String _cstms_bond_flg,String _dty_stmp_flg,
			String _load_attr1_flg, String _load_attr2_flg,
			String _load_attr3_flg,String _load_attr4_flg,String _load_attr5_flg) throws MocaException {
		
		log.trace("<METHOD - EXECUTING> processIdentify()");

		try {
			// Starts from code 0 so that a successful identify leaves no stale error on the
			// session.
			session.setGlobalMocaException(new MocaException(0));

			// Set a save point before processing identify so that
			// the work can be rolled back in the event an error occurs.
			try {
				// Auto-commit is switched off so the savepoint, commit and rollback-to-savepoint
				// act on one transaction; the finally block switches it back on even when the
				// identify fails.
				session.setAutoCommit(false);
				// processAdjIdentify and processRcvWoOrd set a savepoint of the same name; each
				// sets its own before delegating, so a rollback undoes only the work done since
				// this call.
				session.executeCommand("set savepoint where savepoint = 'b4identify'");

				// All inventory creation happens in internalProcessIdentify, which reads subArr at
				// case and box level; commit runs only when it returns normally.
				try {
					// Now, we call the internal method of identify to handle the processing
					internalProcessIdentify(_lodLvl,
							                _lodNum,
							                _prtNum,
							                _prtClientId,
							                _clientId,
							                _lotNum,
							                _sup_lotNum,
							                _orgCod,
							                _revLvl,
							                _untPal,
							                _untCas,
							                _untPak,
							                _uomQty,
							                _rcvUom,
							                _trkNum,
							                _rcvKey,
							                _ftpCod,
							                _invSts,
							                _supNum,
							                _invNum,
							                _oprCod,
							                _oprTyp,
							                _agePflnam,
							                _catchCod,
							                _catchQty,
							                _manDte,
							                _expireDte,
							                _whId,
							                _assetTyp,
							                _phyFlg,
                                            udia_clause,
							                _cstms_cnsgnmnt_id,
        								    _cstms_bond_flg,
        								    _dty_stmp_flg,
        								    _load_attr1_flg,
        								    _load_attr2_flg,
        								    _load_attr3_flg,
        								    _load_attr4_flg,
        								    _load_attr5_flg);
					
					//if here, no exceptions occur and commit
					session.executeCommand("commit");
				}
				catch(MocaException e) {
					// Command failed
					if (e.getErrorCode() != 0) {
						// If an exception was caught (not success), roll back
						// to the save point and remove any serial number
						// inventory that was inserted during this process.
						try {
							// An exception carrying code 0 never reaches this block: it is neither
							// rolled back nor rethrown, and the commit above is skipped. For other
							// codes the work since the savepoint is undone first.
							session.executeCommand("rollback to savepoint where savepoint = 'b4identify'");
							// rs starts as the session's global results, so if the serial check
							// below throws, cleanup still runs as long as those results are not
							// null.
							MocaResults rs = session.getGlobalMocaResults();
							int retStatus = 0;
					    	try {
					    		// Asks whether the part needs inbound serial capture; only whether
					    		// a result came back is used, not its content.
					    		rs = session.executeDSQL(
					    				"check serial number capture required " +
					    				"   where prtnum = '"
					    				+ _prtNum + ""
					    				+ "'     and prt_client_id = '"
					    				+ _prtClientId + ""
					    				+ "'     and wh_id = '"
					    				+ _whId + ""
					    				+ "'     and cur_frm_typ = '"
					    				+ "INBOUND" + "'");
					    	} catch (MocaException exp) {
					    		// ignored
					    	}
					    	if (rs != null && retStatus == 0) {
					    		try {
					    		  // Deletes serial rows keyed on the load number, with
					    		  // catch(-1403) so a load without serials is not an error, then
					    		  // removeSerialNumbers clears the rows of every recorded case and
					    		  // box; failures in this cleanup are ignored.
					    		  session.executeCommand(
					    				"[delete from inv_ser_num " +
					    				"  where invtid = '"
					    				+ _lodNum + "'] "
					    				+ "catch (-1403) ");
					    		  removeSerialNumbers();
					            } catch (MocaException exp) {
					            	// ignored
					            }
					        }
					    } catch (MocaException ex) {
					    	// Still throws the initial exception on exit
					    }

					    // The original failure is rethrown, not any cleanup error, so the outer
					    // catch stores the identify error on the session.
					    throw e;
					} 
				} //end initial exception handler
			} finally {
				// set auto commit back to true
				session.setAutoCommit(true);
			}

		} catch (MocaException e) {
			// Also catches failures of set savepoint itself, which happen before any inventory
			// work.
			session.setGlobalMocaException(e);
			throw e; // Just tells it to continue up the stack
		}
	}

	
	
	/**
	 * Method for identifying inventory for invAdj or cntAud
	 * 
	 * @param _lodLvl
	 * @param _lodNum
	 * @param _prtNum
	 * @param _prtClientId
	 * @param _lotNum
	 * @param _sup_lotNum
	 * @param _orgCod
	 * @param _revLvl
	 * @param _supNum
	 * @param _untPal
	 * @param _untCas
	 * @param _untPak
	 * @param _uomQty
	 * @param _rcvUom
	 * @param _lblUom
	 * @param _dstLoc
	 * @param _ftpCod
	 * @param _invCts
	 * @param _oprCod
	 * @param _movRef
	 * @param _agePflNam
	 * @param _catchCod
	 * @param _catchQty
	 * @param _devCod
	 * @param _cntBat
	 * @param _adjRef1
	 * @param _adjRef2
	 * @param _reaCod
	 * @param _manDte
	 * @param _expireDte
	 * @param _whId
	 * @param _assetTyp
	 * @throws MocaException
	 */
	public void processAdjIdentify(final String _lodLvl, final String _lodNum,
			final String _prtNum, final String _prtClientId,
			final String _lotNum, final String _sup_lotNum,
			final String _orgCod, final String _revLvl, final String _supNum,
			final String _untPal, final String _untCas, final String _untPak,
			final String _uomQty, final String _rcvUom, final String _lblUom,
			final String _dstLoc, final String _ftpCod, final String _invCts,
			final String _oprCod, final String _movRef, final String _agePflNam,
			final String _catchCod, final String _catchQty, 
			final String _devCod, final String _cntBat,
			final String _adjRef1, final String _adjRef2, 
			final String _reaCod, final String _manDte,
			final String _expireDte, final String _whId, 
			final String _assetTyp,
			final String udia_clause, 
			String _cstms_cnsgnmnt_id, String _cstms_bond_flg,
			String _dty_stmp_flg,
			String _load_attr1_flg, String _load_attr2_flg,
			String _load_attr3_flg,String _load_attr4_flg,String _load_attr5_flg) throws MocaException {
		log.trace("<METHOD - EXECUTING> processAdjIdentify()");

		try {
			session.setGlobalMocaException(new MocaException(0));

			// Set a save point before processing identify so that
			// the work can be rolled back in the event an error occurs.
			try {
				// Same savepoint pattern as processIdentify, but a failure only rolls back; serial
				// rows and subArr are left as they are.
				session.setAutoCommit(false);
				session.executeCommand("set savepoint where savepoint = 'b4identify'");

				// The create commands take the device code from the DEVCOD session global, not
				// from _devCod.
				try {
					// Now, we need to go into an internal process here...
					internalProcessAdjIdentify(_lodLvl,
							                   _lodNum,
							                   _prtNum,
							                   _prtClientId,
							                   _lotNum,
							                   _sup_lotNum,
							                   _orgCod,
							                   _revLvl,
							                   _supNum,
							                   _untPal,
							                   _untCas,
							                   _untPak,
							                   _uomQty,
							                   _rcvUom,
							                   _dstLoc,
							                   _ftpCod,
							                   _invCts,
							                   _oprCod,
							                   _movRef,
							                   _agePflNam,
							                   _catchCod,
							                   _catchQty,
							                   _cntBat,
							                   _adjRef1,
							                   _adjRef2,
							                   _reaCod,
							                   _manDte,
							                   _expireDte,
							                   _whId,
							                   _assetTyp,
							                   udia_clause,
							                   _cstms_cnsgnmnt_id,
               								   _cstms_bond_flg,
               					    		   _dty_stmp_flg,
               					    		   _load_attr1_flg,
            								   _load_attr2_flg,
            								   _load_attr3_flg,
            								   _load_attr4_flg,
            								   _load_attr5_flg);

					session.executeCommand("commit");
				} catch (MocaException e) {
					// Command failed
					if (e.getErrorCode() != 0) {
						// If an exception was caught (not success), roll back
						// to the save point.
						try {
							// A failed rollback is swallowed so that the identify error, not the
							// rollback error, reaches the caller.
							session.executeCommand("rollback to savepoint where savepoint = 'b4identify'");
						} catch (MocaException ex) {
							// Still throws the initial exception on exit
						}
						
						throw e;
					} 
				} //end initial exception handler
			
			} finally {
				// set auto commit back
				session.setAutoCommit(true);
			}
		} catch (MocaException e) {
			session.setGlobalMocaException(e);
			throw e; // Just tells it to continue up the stack
		}
	}
	
	
	
	/**
	 * Method for identifying inventory without work order
	 * 
	 * @param _lodLvl
	 * @param _lodNum
	 * @param _prtNum
	 * @param _prtClientId
	 * @param _lotNum
	 * @param _sup_lotNum
	 * @param _orgCod
	 * @param _revLvl
	 * @param _supNum
	 * @param _untPal
	 * @param _untCas
	 * @param _untPak
	 * @param _uomQty
	 * @param _rcvUom
	 * @param _lblUom
	 * @param _dstLoc
	 * @param _ftpCod
	 * @param _invCts
	 * @param _oprCod
	 * @param _movRef
	 * @param _agePflNam
	 * @param _catchCod
	 * @param _catchQty
	 * @param _devCod
	 * @param _cntBat
	 * @param _adjRef1
	 * @param _adjRef2
	 * @param _reaCod
	 * @param _manDte
	 * @param _expireDte
	 * @param _whId
	 * @param _assetTyp
	 * @throws MocaException
	 * 
	 */
	public void processRcvWoOrd(final String _lodLvl, final String _lodNum,
			final String _prtNum, final String _prtClientId,
			final String _lotNum, final String _sup_lotNum,
			final String _orgCod, final String _revLvl, final String _supNum,
			final String _untPal, final String _untCas, final String _untPak,
			final String _uomQty, final String _rcvUom, final String _lblUom,
			final String _dstLoc, final String _ftpCod, final String _invCts,
			final String _oprCod, final String _movRef, final String _agePflNam,
			final String _catchCod, final String _catchQty, 
			final String _devCod, 
            final String _cntBat, final String _adjRef1, 
            final String _adjRef2, final String _reaCod, 
            final String _manDte, final String _expireDte, 
            final String _whId, final String _assetTyp,
			final String udia_clause, 
			String _cstms_cnsgnmnt_id, String _cstms_bond_flg,
			String _dty_stmp_flg, String actcod,
			String _load_attr1_flg, String _load_attr2_flg,
			String _load_attr3_flg,String _load_attr4_flg,String _load_attr5_flg) throws MocaException {
		// Receive-without-order entry: same savepoint, commit and rollback handling as
		// processAdjIdentify, delegating to internalProcessRcvWoOrd together with the caller's
		// activity code.
		log.trace("<METHOD - EXECUTING> processAdjIdentify()");

		try {
			session.setGlobalMocaException(new MocaException(0));

			// Set a save point before processing identify so that
			// the work can be rolled back in the event an error occurs.
			try {
				session.setAutoCommit(false);
				session.executeCommand("set savepoint where savepoint = 'b4identify'");

				try {
					// Now, we need to go into an internal process here...
					internalProcessRcvWoOrd(_lodLvl,
							                _lodNum,
							                _prtNum,
							                _prtClientId,
							                _lotNum,
							                _sup_lotNum,
							                _orgCod,
							                _revLvl,
							                _supNum,
							                _untPal,
							                _untCas,
							                _untPak,
							                _uomQty,
							                _rcvUom,
							                _dstLoc,
							                _ftpCod,
							                _invCts,
							                _oprCod,
							                _movRef,
							                _agePflNam,
							                _catchCod,
							                _catchQty,
							                _adjRef1,
							                _adjRef2,
							                _reaCod,
							                _manDte,
							                _expireDte,
							                _whId,
							                _assetTyp,
							                udia_clause, _cstms_cnsgnmnt_id,
							                _cstms_bond_flg, _dty_stmp_flg, actcod,
							                _load_attr1_flg,_load_attr2_flg,_load_attr3_flg,_load_attr4_flg,_load_attr5_flg);

					session.executeCommand("commit");
				} catch (MocaException e) {
					// Command failed
					if (e.getErrorCode() != 0) {
						// If an exception was caught (not success), roll back
						// to the save point.
						try {
							session.executeCommand("rollback to savepoint where savepoint = 'b4identify'");
						} catch (MocaException ex) {
							// Still throws the initial exception on exit
						}
						
						throw e;
					} 
				} //end initial exception handler
			
			} finally {
				// set auto commit back
				session.setAutoCommit(true);
			}
		} catch (MocaException e) {
			session.setGlobalMocaException(e);
			throw e; // Just tells it to continue up the stack
		}
	}	

	/**
	 * Remove serial numbers of the recorded subs and details
	 */
	public void removeSerialNumbers() throws MocaException {

		log.trace("<METHOD - EXECUTING> removeSerialNumbers()");
		try {
			session.setGlobalMocaException(new MocaException(0));
			// For each recorded case the serial rows of its boxes are deleted first and then those
			// of the case itself; a case S1 holding boxes D1 and D2 gives deletes for D1, D2, then
			// S1.
			Iterator<CSubRec> i = subArr.iterator();
			while (i.hasNext()) {
				CSubRec curSub = i.next();
				{
					// delete at detail level if present
					Iterator<CDtlRec> di = curSub.getDtlArr().iterator();
					while (di.hasNext()) {
						CDtlRec curDtl = di.next();
						try {
							// catch(-1403) inside the command makes a box without serial rows a
							// no-op; any other error stops the loop, leaving later cases
							// untouched, and is stored on the session.
							session.executeCommand("[delete from inv_ser_num "
									+ "  where invtid = '"
									+ curDtl.getDtlNum() + "'] "
									+ "catch (-1403) ");
						} catch (MocaException e) {
							throw e;
						} // end initial exception handler
					}
				}

				// delete at sub level
				try {
					// The case-level delete runs whether or not the case had boxes.
					session.executeCommand("[delete from inv_ser_num "
							+ "  where invtid = '"
							+ curSub.getSubNum() + "'] "
							+ "catch (-1403) ");
				} catch (MocaException e) {
					throw e;
				} // end initial exception handler

			}

		} catch (MocaException e) {
			session.setGlobalMocaException(e);
			throw e;
		}
	}

	public void removeLastCase(final String _lodLvl, final IEntryField _casCnt, 
			final String _untCas,
			final IEntryField _curQty, final IEntryField _lastCase) {
		log.trace("<METHOD - EXECUTING> removeLastCase()");
		session.setGlobalMocaException(new MocaException(0));
		// With no recorded case there is nothing to undo, so the method returns without touching
		// the entry fields or workInProgress.
		if (subArr.isEmpty())
			return;

		CSubRec lastSub = subArr.get(subArr.size() - 1);
		if (_lodLvl != null && _lodLvl.equals("S")) {
			// At case level the removed case's boxes are cleared too, so a caller still holding
			// that CSubRec sees it empty.
			lastSub.getDtlArr().clear();
		}

		if (_lastCase != null) {
			// Shows the removed case number so the screen can report which scan was undone.
			_lastCase.setText(lastSub.getSubNum());
		}

		// remove(Object) drops the first element of subArr equal to lastSub.
		subArr.remove(lastSub);
		
		int casCnt = 0;
		try {
			// A blank, non-numeric or null count field is logged and read as 0.
			casCnt = Integer.parseInt(_casCnt.getText());
		} catch (NumberFormatException e) {
            log.warn("Possible numeric conversion error.");
		} catch (NullPointerException e) {
            log.warn("Possible numeric conversion error.");
        }

		int untCas = 0;
		try {
			untCas = Integer.parseInt(_untCas);
		} catch (NumberFormatException e) {
            log.warn("Possible numeric conversion error.");
		} catch (NullPointerException e) {
            log.warn("Possible numeric conversion error.");
        }
		// Only at case level is the quantity recomputed, as one case fewer than the displayed
		// count times units per case: count 4 and untCas 12 give 36.
		if (_lodLvl != null && _lodLvl.equals("S")) {
			casCnt--;
			_curQty.setText(Integer.toString(casCnt*untCas));
		}
		// Stays true even when the last case was removed, so subArr can be empty while work is in
		// progress.
		workInProgress = true;
	}

	/**
	 * 
	 * @param _boxCnt
	 * @param _curQty
	 * @param _lastBox
	 */
	public void removeLastBox(final IEntryField _boxCnt, final IEntryField _curQty,
			final IEntryField _lastBox) {
		log.trace("<METHOD - EXECUTING> removeLastBox()");
		session.setGlobalMocaException(new MocaException(0));
		// Works on the last box of the last case only; with no case, or a last case without boxes,
		// it returns without changes.
		if (subArr.isEmpty())
			return;

		CSubRec lastSub = subArr.get(subArr.size() - 1);
		
		// Nothing to delete
		if (lastSub.getDtlArr().isEmpty()) {
			return;
		}
		
		// Delete the last box in the list
		CDtlRec lastDtl = lastSub.getDtlArr().get(lastSub.getDtlArr().size() - 1);
		
		if (_lastBox != null) {
			// Reports the removed box number before the box is dropped.
			_lastBox.setText(lastDtl.getDtlNum());
		}

		lastSub.getDtlArr().remove(lastDtl);
		
		int boxCnt = 0;
		try {
			// A null field makes getText throw NullPointerException inside the try, which is
			// caught and read as 0; the null checks further down then skip writing that field.
			boxCnt = Integer.parseInt(_boxCnt.getText());
		} catch (NumberFormatException e) {
            log.warn("Possible numeric conversion error.");
		} catch (NullPointerException e) {
            log.warn("Possible numeric conversion error.");
        }

		int curQty = 0;
		try {
			curQty = Integer.parseInt(_curQty.getText());
		} catch (NumberFormatException e) {
            log.warn("Possible numeric conversion error.");
		} catch (NullPointerException e) {
            log.warn("Possible numeric conversion error.");
        }
		
		// Both displayed values drop by one, e.g. box count "5" and quantity "5" become "4" and
		// "4", mirroring processBox, which raises the quantity by one per box.
		if (_boxCnt != null) {
			boxCnt--;
			_boxCnt.setText(Integer.toString(boxCnt));
		}
		if (_curQty != null) {
			curQty--;
			_curQty.setText(Integer.toString(curQty));
		}
		workInProgress = true;
	}
	/**
	 * Computes the number of cases needed to hold the unit quantity
	 * 
	 * @param _lodLvl
	 * @param _untCas
	 * @param _untQty
	 * @param _numCas
	 */
	public void checkUntQty(final String _lodLvl, final String _untCas,
			final String _untQty, final IEntryField _numCas) {
		log.trace("<METHOD - EXECUTING> checkUntQty()");
		session.setGlobalMocaException(new MocaException(0));

		// Unparseable or null inputs become 0 after a warning.
		int untQty = 0;
		try {
			untQty = Integer.parseInt(_untQty);
		} catch (NumberFormatException e) {
            log.warn("Possible numeric conversion error.");
		} catch (NullPointerException e) {
            log.warn("Possible numeric conversion error.");
        }


		int untCase = 0;
		try {
			untCase = Integer.parseInt(_untCas);
		} catch (NumberFormatException e) {
            log.warn("Possible numeric conversion error.");
		} catch (NullPointerException e) {
            log.warn("Possible numeric conversion error.");
        }
		
		int numCasLoc = 0;
		int numCas = 0;
		
		// A zero case size skips every division, so the result is 0 instead of an
		// ArithmeticException.
		if (untCase!=0) {
			numCas = untQty % untCase;
		}
		
		// Rounds up: with untQty 25 and untCase 12 the remainder is 1, 25 + 11 = 36 and 36 / 12
		// gives 3 cases; an exact 24 takes the else branch and gives 2.
		if (numCas != 0) {
			numCasLoc = untQty + (untCase - numCas);
			numCasLoc = numCasLoc / untCase;
		} else {
		   if (untCase!=0) {
			   numCasLoc = untQty / untCase;
		   }
		}
		
		// With a null field the count is computed and discarded.
		if (_numCas != null) {
			_numCas.setText( Integer.toString(numCasLoc));
		}
	}


	public void clearWorkArea() {

		log.trace("<METHOD - EXECUTING> clearWorkArea()");

		session.setGlobalMocaException(new MocaException(0));
		// Resets counters and replaces the holders with new instances, then clearWorkInvArea
		// clears subArr, serSubArr and those new holders; toIdMap, multiToIdMap, rcvRescodMap and
		// udia survive.
		workInProgress = false;
		curLod = 0;
		curSub = 0;
		curDtl = 0;

		dtlNum = "";

		targetCount = 0;

		// New objects break the link to references callers obtained earlier from the getters.
		wrkQue = new CWrkQue();
		invLod = new CInvLod();
		invSub = new CInvSub();
		invDtl = new CInvDtl();

		deKit = new CDekit();
		clearWorkInvArea();
		
	}

	public void clearWorkInvArea() {

		log.trace("<METHOD - EXECUTING> clearWorkInvArea()");

		session.setGlobalMocaException(new MocaException(0));
		// Clears in place rather than replacing, so a list or holder a caller already holds sees
		// the cleared state; counters, wrkQue and workInProgress keep their values.
		clearSubloadInfo();
		//clear out reset serial numbers array
		serSubArr.clear();
		invLod.clear();
		invSub.clear();
		invDtl.clear();
		deKit.clear();
		
	}
	
	public void clearSubloadInfo() {
		// Drops every recorded case and, with them, their boxes.
		subArr.clear();
	}

	
   /**
    * Process case that is scanned by user
	* @param _lodLvl
	* @param _casCnt
	* @param _untCas
	* @param _curQty
	* @param _catchQty
	* @param _caseFlg
	* @param _subAssetTyp
	* @throws MocaException
	* 
	*/	
	public void processCase(final String _subNum, final String _lodLvl, final IEntryField _casCnt,
			final String _untCas,
			final IEntryField _curQty, final String _catchQty,
			final String _caseFlg, final String _subAssetTyp, 
			final String _stoLoc)
			throws MocaException {
		log.trace("<METHOD - EXECUTING> processCase()");
		try {
			session.setGlobalMocaException(new MocaException(0));
			int retStatus = 0;
			int untCas = 0;
			// Parsing failures fall back to 0 for the case size, the count and the catch quantity
			// after a warning.
			try {
				untCas = Integer.parseInt(_untCas);
			} catch (NumberFormatException e) {
	            log.warn("Possible numeric conversion error.");
			} catch (NullPointerException e) {
	            log.warn("Possible numeric conversion error.");
	        }

			int casCnt = 0;
			try {
				casCnt  = Integer.parseInt(_casCnt.getText());
			} catch (NumberFormatException e) {
	            log.warn("Possible numeric conversion error.");
			} catch (NullPointerException e) {
	            log.warn("Possible numeric conversion error.");
	        }
			
			double catchQty  = 0.0;
			try {
				catchQty  = Double.parseDouble(_catchQty);
			} catch (NumberFormatException e) {
	            log.warn("Possible numeric conversion error.");
			} catch (NullPointerException e) {
	            log.warn("Possible numeric conversion error.");
	        }
			
			boolean caseFlg = false;
			// Only "1" after trimming sets the case flag.
			if (_caseFlg != null && _caseFlg.trim().equals("1")) {
				caseFlg=true;
			}
			
			// _lodLvl, _subNum and later _subAssetTyp are trimmed, so a null one throws
			// NullPointerException, which the MocaException catch below does not store on the
			// session.
			final String lodlvl = _lodLvl.trim();
			final String subnum = _subNum.trim();
			

			// - Here we search for the current sub number
			if (findSub(_subNum) != null) {
				// A number already recorded in this scan sequence is rejected with TRANSFER_ERROR
				// before any query runs and is not added again.
				throw new MocaException(TRANSFER_ERROR);
			}
			
			final String subAssetTyp = _subAssetTyp.trim();
			
			String stoLoc="";
			
			MocaResults rs = null;
		    //check if subnum exists
			try {
				// Looks the case number up in inventory together with its load's location. A
				// normal return means the case already exists; a thrown error such as no rows is
				// kept in retStatus and means a new case.
				rs = session.executeCommand("[ select distinct invlod.stoloc " 
				+ "    from invlod, "
				+ "         invsub "
				+ "   where invlod.lodnum = invsub.lodnum "
				+ "     and subnum        = '" + subnum + "']");

				// stoLoc stays empty when the query returns without a row.
				if (rs.hasNext()) {
					rs.next();
					stoLoc = rs.getString("stoloc");
				}
			} 
			catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
				
				
			//if the sub already exists, return an error
		    if (retStatus == 0) {
				// For an existing case the error codes differ: with the case flag it is added and
				// TRANSFER_ERROR is thrown; otherwise one stored at another location is rejected
				// with the invalid-number code and not added, and one at _stoLoc is added with the
				// exists code. Added cases stay in subArr although the call ends in an exception,
				// and the count and quantity fields are not updated.
				if (caseFlg) {
					subArr.add(new CSubRec(subnum, catchQty, subAssetTyp));
					throw new MocaException(TRANSFER_ERROR);
				} else {
					// An empty stoLoc, from a case whose load has no location row, skips the
					// location check.
					if (stoLoc.isEmpty() == false && _stoLoc.equals(stoLoc) == false) {
						throw new MocaException(WMDErrors.eINT_INVALID_SUB_NUMBER);
					}
					subArr.add(new CSubRec(subnum, catchQty, subAssetTyp));
					throw new MocaException(WMDErrors.eINT_EXISTS_SUB_NUMBER);
				}
		    }
		    
			// A new case is appended after all earlier scans.
			subArr.add(new CSubRec(subnum, catchQty, subAssetTyp));

			// The count is the list size rather than the field plus one, so the display matches
			// subArr after each new case: three recorded cases of 12 units at case level show
			// count 3 and quantity 36.
			casCnt = subArr.size();

			if (_casCnt != null){
				_casCnt.setText( Integer.toString(casCnt));
			}
			// Quantity is shown only at case level, where each case holds untCas units; at other
			// levels the field is left alone.
			if (lodlvl.equals("S") && _curQty != null) { 
				_curQty.setText( Integer.toString(casCnt*untCas));	
			}
			workInProgress = true;
		} catch (MocaException e) {
			session.setGlobalMocaException(e);
			throw e; // Just tells it to continue up the stack
		}
	}

	
	/**
	 * Method for processing box case and adding detail level box to case
	 * @param _subNum
	 * @param _dtlNum
	 * @param _boxCnt
	 * @param _curQty
	 * @param _catchQty
	 * @throws MocaException
	 */
	public void processBox(final String _subNum, final String _dtlNum, final IEntryField _boxCnt,
			final IEntryField _curQty, final String _catchQty)
			throws MocaException {
		log.trace("<METHOD - EXECUTING> processBox()");
		try {
			session.setGlobalMocaException(new MocaException(0));
			int retStatus = 0;
			CSubRec curSub = null;
			
			int curQty = 0;
			try {
				// The displayed quantity is read first so it can be raised by one once the box is
				// accepted.
				curQty = Integer.parseInt(_curQty.getText());
			} catch (NumberFormatException e) {
	            log.warn("Possible numeric conversion error.");
			} catch (NullPointerException e) {
	            log.warn("Possible numeric conversion error.");
	        }
			
			// check if sub exists first - if not return error
			curSub = findSub(_subNum);
			// A box can only be added to a case already recorded through processCase; otherwise
			// TRANSFER_ERROR.
			if (curSub == null) {
				throw new MocaException(TRANSFER_ERROR);
			} 
			
			// check if dtl exists on sub first...
			// if so return error
			if (findDtl(curSub, _dtlNum) != null) { 
				// Rejects a box number already on this case; other recorded cases are not
				// searched.
				throw new MocaException(TRANSFER_ERROR);
			}
			
			// check if dtl exists in invdtl
			// if so return error
			try {
				retStatus = 0;
				// A box number already in invdtl is rejected; a thrown error such as no rows means
				// the number is free.
				session.executeCommand("[select dtlnum "
				                    + "from invdtl "
					    		    + " where dtlnum= '"
						            + _dtlNum + "']");	
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (retStatus == 0 ) {
				throw new MocaException(TRANSFER_ERROR);
			}
		
			// after validation - add dtl to subcase
			double catchQty  = 0.0;
			try {
				catchQty  = Double.parseDouble(_catchQty);
			} catch (NumberFormatException e) {
	            log.warn("Possible numeric conversion error.");
			} catch (NullPointerException e) {
	            log.warn("Possible numeric conversion error.");
	        }
			// Appended at the end of the case's box list, the order in which the identify builders
			// create boxes and removeLastBox undoes them.
			curSub.getDtlArr().add(new CDtlRec(_dtlNum,catchQty));

			// update display  
	        if (_boxCnt != null) {
			   // Box count shows this case's list size, while the quantity goes up by one per box,
			   // e.g. "7" becomes "8".
			   _boxCnt.setText(Integer.toString(curSub.getDtlArr().size()));
	        }
	        if (_curQty != null) {
	        	_curQty.setText(Integer.toString(curQty+1) );
	        }
			workInProgress = true;
		} catch (MocaException e) {
			session.setGlobalMocaException(e);
			throw e; // Just tells it to continue up the stack
		}
	}	

	public void getWork() throws MocaException {
		log.trace("<METHOD - EXECUTING> getWork()");
		try {
			session.setGlobalMocaException(new MocaException(0));
			// rs starts as the session's global results, so when the command throws with code 0
			// those earlier results are read below instead.
			MocaResults rs = session.getGlobalMocaResults();
			final String devCod = session.getGlobalVar("DEVCOD");
			final String whId = session.getGlobalVar("WH_ID");
			try {
				// Directed work is requested for the current device and warehouse taken from
				// session globals.
				rs = session.executeCommand("get directed work" + " where devcod='"
						+ devCod + "' " + "  and wh_id ='" + whId + "'");
			} catch (MocaException e) {
				if (e.getErrorCode() != 0) {
					throw e;
				}
			}
            // Only the first row is used; each column is copied only when present and not null, so
            // missing columns keep whatever wrkQue already held, since wrkQue is not reset here.
            if (rs != null && rs.next()) {
            	    if (rs.containsColumn("reqnum") && !rs.isNull("reqnum"))
            		   wrkQue.setReqNum(rs.getInt("reqnum"));
            	    if (rs.containsColumn("oprcod") && !rs.isNull("oprcod"))
            	       wrkQue.setOprCod(rs.getString("oprcod"));
                    if (rs.containsColumn("srcloc") && !rs.isNull("srcloc"))
            	       wrkQue.setSrcLoc(rs.getString("srcloc"));
                    if (rs.containsColumn("dstloc") && !rs.isNull("dstloc"))
                	   wrkQue.setDstLoc(rs.getString("dstloc"));
                    if (rs.containsColumn("lodlvl") && !rs.isNull("lodlvl"))
            	       wrkQue.setLodLvl(rs.getString("lodlvl"));
            	    if (rs.containsColumn("lodnum") && !rs.isNull("lodnum"))
            	       wrkQue.setLodNum(rs.getString("lodnum"));
            	    if (rs.containsColumn("wrkref") && !rs.isNull("wrkref"))
                	   wrkQue.setWrkRef(rs.getString("wrkref"));
                    if (rs.containsColumn("refloc") && !rs.isNull("refloc"))
            	       wrkQue.setRefLoc(rs.getString("refloc"));
            	    if (rs.containsColumn("client_id") && !rs.isNull("client_id"))
            	       wrkQue.setClientId(rs.getString("client_id"));
            	    
                    // Closes the result set once copied; success returns here.
                    rs.close();
                    return;
            }

            // No row means no work, reported as IDENTIFY_ERROR and stored on the session.
            throw new MocaException(IDENTIFY_ERROR);
			
		} catch (MocaException e) {
			session.setGlobalMocaException(e);
			throw e; // Just tells it to continue up the stack
		}
	}	


	public void setWork(final String reqnum) throws MocaException {
		
		log.trace("<METHOD - EXECUTING> setWork()");
		// Loads one wrkque row by request number into wrkQue with the same column copying as
		// getWork; unlike getWork it does not reset the global exception first and it expects the
		// query to return a row.
		MocaResults rs = session.getGlobalMocaResults();
		// load the wrkque record into the work area
		
		try {
			rs = session.executeDSQL( " [ select * "
					                + "     from wrkque "
					                + "     where reqnum = '"
					                + reqnum + "' ]");	
			
            rs.next();
            	    if (rs.containsColumn("reqnum") && !rs.isNull("reqnum"))
            		   wrkQue.setReqNum(rs.getInt("reqnum"));
            	    if (rs.containsColumn("oprcod") && !rs.isNull("oprcod"))
            	       wrkQue.setOprCod(rs.getString("oprcod"));
                    if (rs.containsColumn("srcloc") && !rs.isNull("srcloc"))
            	       wrkQue.setSrcLoc(rs.getString("srcloc"));
                    if (rs.containsColumn("dstloc") && !rs.isNull("dstloc"))
                	   wrkQue.setDstLoc(rs.getString("dstloc"));
                    if (rs.containsColumn("lodlvl") && !rs.isNull("lodlvl"))
            	       wrkQue.setLodLvl(rs.getString("lodlvl"));
            	    if (rs.containsColumn("lodnum") && !rs.isNull("lodnum"))
            	       wrkQue.setLodNum(rs.getString("lodnum"));
            	    if (rs.containsColumn("wrkref") && !rs.isNull("wrkref"))
                	   wrkQue.setWrkRef(rs.getString("wrkref"));
                    if (rs.containsColumn("refloc") && !rs.isNull("refloc"))
            	       wrkQue.setRefLoc(rs.getString("refloc"));
            	    if (rs.containsColumn("client_id") && !rs.isNull("client_id"))
            	       wrkQue.setClientId(rs.getString("client_id"));
		} catch (MocaException e) {
			session.setGlobalMocaException(e);
			throw e; // Just tells it to continue up the stack
		}		
	}	
	
	
	/**
	 * Internal identification procedure
	 * @param _lodLvl
	 * @param _lodNum
	 * @param _prtNum
	 * @param _prtClientId
	 * @param _clientId
	 * @param _lotNum
	 * @param _orgCod
	 * @param _revLvl
	 * @param _untPal
	 * @param _untCas
	 * @param _untPak
	 * @param _uomQty
	 * @param _rcvUom
	 * @param _trkNum
	 * @param _rcvKey
	 * @param _ftpCod
	 * @param _invSts
	 * @param _supNum
	 * @param _invNum
	 * @param _oprCod
	 * @param _oprTyp
	 * @param _agePflnam
	 * @param _catchCod
	 * @param _catchQty
	 * @param _manDte
	 * @param _expireDte
	 * @param _whId
	 * @param _assetTyp
	 * @param _phyFlg
	 * @throws MocaException
	 */
	private void internalProcessIdentify(
			final String _lodLvl, final String _lodNum, 
			final String _prtNum, final String _prtClientId,
			final String _clientId, final String _lotNum,
			final String _sup_lotNum, final String _orgCod, 
			final String _revLvl, 
			final String _untPal, final String _untCas, 
			final String _untPak, final String _uomQty, 
			final String _rcvUom, final String _trkNum, 
			final String _rcvKey, final String _ftpCod,
			final String _invSts, String _supNum, 
			final String _invNum, final String _oprCod, 
			final String _oprTyp, final String _agePflnam, 
			final String _catchCod, final String _catchQty,
			final String _manDte, final String _expireDte, 
			final String _whId, final String _assetTyp,
			final String _phyFlg,
            final String udia_clause,
            String _cstms_cnsgnmnt_id, String _cstms_bond_flg,
			String _dty_stmp_flg,
			String _load_attr1_flg, String _load_attr2_flg,
			String _load_attr3_flg,String _load_attr4_flg,String _load_attr5_flg) throws MocaException {
		
		log.trace("<METHOD - EXECUTING> internalProcessIdentify()");
		// Runs one identify: reads footprint, status, work order, policy and receiving data, then
		// joins startString, middleString and endString into one create-inventory command for the
		// load or for each case or box, and finally logs an LMS event. Exceptions carrying code 0
		// are ignored throughout; other errors from the create steps propagate to processIdentify,
		// which rolls back.
		MocaResults rs = session.getGlobalMocaResults();
		int retStatus = 0;
		// default values
		boolean wkoFlg = false;
		boolean nocompFlg = false;
		int totQty = 0;
		int useQty = 0;
		int untQty = 0;
		String wrkInvSts = "";
		// Set by existence lookups below: loadExists when the load number is in invlod,
		// truckExists when the truck number is a receiving truck, fourWallInv when the truck
		// number is a location in an area with fwiflg = 1.
		boolean loadExists = false;
		boolean truckExists = false;
		boolean fourWallInv = false;
		String wkoNum = "";
		String wkoRev = "";
		String wkoDst = "";
		String sesNum = "";
        String wrkOprCod = "";
        String wrkOprTyp = "";
		String wrkCatchCod = "";
		String palUom = "";
		String serLvl = "";
    	String strCmd = "";
    	String tmpString = "";
    	String dsqlString = "";
    	String publishString = "";
    	String consumeString = "";
    	String startString = "";
    	String middleString = "";
    	String endString = "";
        String catchQtyString = "";
        String cmpKeyString = "";
        boolean subAdded = false;
        String subAssetStr = "";
		boolean disassFlg = false;
		boolean cmpTrkFlg = false;
		boolean allowOverCns = false;
        String loadAttrBuffer = "";
        String idLbl = "";
        int untCas = 0;
        int cstmsBndFlg = 0;
        int DtyStmpFlg = 0;
        String bondedStr ="";
        String newLodnum = "";
    	
        // set bond flags values to 1 if true.
        if(_cstms_bond_flg.equalsIgnoreCase("true")){
        	// Both customs arguments must be non-null; "true" in any case gives a bond flag of 1
        	// and "Y" in any case a duty-stamp flag of 1, anything else 0, and the resulting
        	// bondedStr is appended to every create command built here.
        	cstmsBndFlg = 1;
        }
        if(_dty_stmp_flg.equalsIgnoreCase("Y")){
        	DtyStmpFlg = 1;
        }
        
        //Construct bonded string
        bondedStr = " and cstms_cnsgnmnt_id = '" + _cstms_cnsgnmnt_id + "'" + 
        		    " and cstms_bond_flg = '" + cstmsBndFlg + "'" + 
        		    " and dty_stmp_flg = '" + DtyStmpFlg + "'";
        
        // Non-numeric or null sizes become 0 after a warning; untCas, untPal and uomQty feed the
        // quantity rules below.
        try {
			untCas = Integer.parseInt(_untCas);
		} catch (NumberFormatException e) {
            log.warn("Possible numeric conversion error.");
		} catch (NullPointerException e) {
            log.warn("Possible numeric conversion error.");
        }

		int untPal = 0;
		try {
			untPal = Integer.parseInt(_untPal);
		} catch (NumberFormatException e) {
            log.warn("Possible numeric conversion error.");
		} catch (NullPointerException e) {
            log.warn("Possible numeric conversion error.");
        }
		int uomQty = 0;
		try {
			uomQty = Integer.parseInt(_uomQty);
		} catch (NumberFormatException e) {
            log.warn("Possible numeric conversion error.");
		} catch (NullPointerException e) {
            log.warn("Possible numeric conversion error.");
        }

        // Set operation code and type first
        wrkOprCod = _oprCod;
        wrkOprTyp = _oprTyp;
        
	    //construct the load_attr_flg string
		if(_load_attr1_flg != null && !_load_attr1_flg.isEmpty()){
			// Each non-empty load attribute flag adds an unquoted clause; the buffer is used only
			// by the create inventory command of the non-work-order path.
			loadAttrBuffer = loadAttrBuffer + " and load_attr1_flg = " + _load_attr1_flg;
		}
		
		if(_load_attr2_flg != null && !_load_attr2_flg.isEmpty()){
			loadAttrBuffer = loadAttrBuffer + " and load_attr2_flg = " + _load_attr2_flg;
		}
		
		if(_load_attr3_flg != null && !_load_attr3_flg.isEmpty()){
			loadAttrBuffer = loadAttrBuffer + " and load_attr3_flg = " + _load_attr3_flg;
		}
		
		if(_load_attr4_flg != null && !_load_attr4_flg.isEmpty()){
			loadAttrBuffer = loadAttrBuffer + " and load_attr4_flg = " + _load_attr4_flg;
		}
		
		if(_load_attr5_flg != null && !_load_attr5_flg.isEmpty()){
			loadAttrBuffer = loadAttrBuffer + " and load_attr5_flg = " + _load_attr5_flg;
		}
        
		// get palUom
		try {
			retStatus = 0;
			// palUom is the footprint unit flagged as the pallet level; when none is found it
			// stays empty, so a non-empty receive unit is then not treated as a pallet.
			rs = session.executeCommand("[ select uomcod paluom " 
					                  + "  from prtftp_dtl "
					                  + " where prtnum = '"	+ _prtNum + "' "
					                  + "   and prt_client_id = '" + _prtClientId + "' "
					                  + "   and pal_flg = 1 " 
					                  + "   and ftpcod = '" + _ftpCod + "' " 
					                  + "   and wh_id  = '" + _whId + "' ]");
		} catch (MocaException e) {
			retStatus = e.getErrorCode();
		}
		if (retStatus == 0) {
			rs.next();
			palUom = rs.getString("paluom");
			
		}
		// get unit quantity for the receive uom
		try {
			retStatus = 0;
			// untQty is the number of units in one receive unit; it stays 0 when the footprint has
			// no such unit.
			rs = session.executeCommand("[ select untqty "
					                  + "  from prtftp_dtl "
					                  + " where prtnum = '"
					                  + _prtNum + "' "
					                  + "   and prt_client_id = '"
					                  + _prtClientId + "' "
					                  + "   and uomcod = '"
					                  + _rcvUom + "' "
					                  + "   and ftpcod = '"
					                  + _ftpCod + "' " 
					                  + "   and wh_id  = '"
					                  + _whId + "' ]");
		} catch (MocaException e) {
			retStatus = e.getErrorCode();
		}
		if (retStatus == 0) {
			rs.next();
			untQty = rs.getInt("untqty");
		}

        // validate invsts
        if (!_invSts.isEmpty()) { 
        	// _invSts must be non-null; a status not found in codmst is dropped, leaving wrkInvSts
        	// empty so the receiving status or the default below is used instead.
        	try {
        		retStatus = 0;
        		rs = session.executeCommand("[ select codval "
        				+ "from codmst "
        				+ "   where colnam = 'invsts' "
        				+ "     and codval = '" + _invSts
        				+ "' ] ");
        	} catch (MocaException e) {
        		retStatus = e.getErrorCode();
        	}
        	if (retStatus == 0) {
        		rs.next();
        		wrkInvSts = _invSts;
        	}
        }
		
		 // check work order
		try {
			retStatus = 0;
			// The work order is looked up with the truck number as wkonum and the invoice number
			// as wkorev.
			rs = session.executeCommand("[select nocomp_flg, prdlin "
						              + "   from wkohdr "
				                      + "  where wkonum= '" + _trkNum + "' "
				                      + "    and client_id = '" + _clientId + "' "
				                      + "    and wkorev = '" + _invNum + "' "
				                      + "    and wh_id = '" + _whId + "']");

		} catch (MocaException e) {

			retStatus = e.getErrorCode();
		}
		// On a hit the supplier becomes PROD, nocomp_flg is kept, and the production line is later
		// passed as prdlin to the create-from-components or disassembly command.
		if (retStatus == 0) {
            wkoFlg = true;
            wkoNum = _trkNum;
            wkoRev = _invNum;
            _supNum = "PROD";
            rs.next();
            nocompFlg = rs.getBoolean("nocomp_flg");
			wkoDst = rs.getString("prdlin");
			 //check for supplier number override
			 //get from get cached policy
			try {
				retStatus = 0;
				// A cached policy may override that supplier: when rtnum1 is 1 and rtstr1 is not
				// null, rtstr1 replaces PROD.
				rs = session.executeCommand("get cached policy " +
					 	     " where polcod = 'WORK-ORDER-PROCESSING' " +
						     "  and polvar = 'MISCELLANEOUS' " +
						     "  and polval = 'CREATE-INV-DEFAULTS' " +
						     "  and wh_id = '" + _whId + "'");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
					  		   	 
			} 
			if (retStatus == 0) {
		 		   if (rs.next()) {
		 			   if ( rs.getInt("rtnum1") == 1 && !rs.isNull("rtstr1")) {
					       _supNum = rs.getString("rtstr1");
		 			   }
		 		   }
			}
			 
		} else {
			wkoFlg = false;
		}

        // check if label after identify enabled
        try {
			// Defaults to N and becomes Y only when the policy row has rtNum1 = 1; lookup errors
			// leave N. Only the work-order path uses it, to push a lodnum_changed device context
			// value when the created load number differs from the scanned one.
			idLbl = "N";
			rs = null;
		    rs = session.executeDSQL("get cached policy " +
						 	         " where polcod = 'RDTALLOPR' " +
					                 "   and polvar = 'MISCELLANEOUS' " +
						             "   and wh_id  = '" + _whId + "' " +
					                 "   and polval = '" + "LABELS-AFTER-IDENTIFY" +"'");
		    if (rs!= null && rs.next()) {
	          if (rs.getInt("rtNum1")==1) {
	             idLbl = "Y";	  
	          } 
		    }
        } catch (MocaException e) {	
			//ignore since this is a policy	  		   	 
		}
        
        // check if serial number capture is enabled
		if (_lodLvl.equals("S")) {
			// At case level the serial level decides the path below: D sends cases down the
			// box-by-box branch, anything else creates cases whole.
			try {
				retStatus = 0;
				rs = session.executeCommand("check serial number capture required " +  					  
 					  "    where prtnum= '" + _prtNum + "' " +
 					  "      and prt_client_id= '" + _prtClientId + "' " +
 					  "      and cur_frm_typ = '" + "INBOUND" + "' " +
 					  "      and wh_id = '" + _whId + "' ");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (rs != null && rs.next()) {
				if (!rs.isNull("ser_lvl")) {
					serLvl = rs.getString("ser_lvl");
				}
			}
		}
		
		
		// With a receive key the receiving line is found by key alone; otherwise by truck,
		// warehouse, part and clients plus each non-empty optional attribute, limited to lines
		// expecting more than already received. An empty lot number, for example, adds no lotnum
		// filter, and _supNum may already be PROD or the policy value here.
		if (!_rcvKey.isEmpty()) {
			strCmd =  "[select rcvsts "
					+ "from rcvlin " 
					+ " where rcvKey= '"
					+ _rcvKey + "' ]";
		} else {
			strCmd = "[select rcvsts "
							+ "from rcvlin " 
							+ " where trknum= '"
							+ _trkNum + "' "
							+ "   and wh_id = '"
							+ _whId + "' "
							+ "   and prtnum= '"
							+ _prtNum + "' "
							+ "   and client_id= '"
							+ _clientId + "' "
							+ "   and prt_client_id= '"
							+ _prtClientId + "' "
							+ (_supNum.isEmpty() ? "" : "and supnum = '"
							+ _supNum + "' ")
							+ (_invNum.isEmpty() ? "" : "and invnum = '"
							+ _invNum + "' ")
							+ (_lotNum.isEmpty() ? "" : "and lotnum = '"
							+ _lotNum + "' ")
				            + (_sup_lotNum.isEmpty() ? "" : "and sup_lotnum = '"
							+ _sup_lotNum + "' ")
							+ (_orgCod.isEmpty() ? "" : "and orgcod = '"
							+ _orgCod + "' ")
							+ (_revLvl.isEmpty() ? "" : "and revlvl = '"
							+ _revLvl + "' ")
							+ "   and expqty > rcvqty ] ";
		} 

		
		//get receiving status based on trknum
		try {
			retStatus = 0;
			rs = session.executeCommand(strCmd);
		} catch (MocaException e) {
			retStatus = e.getErrorCode();
		}
		
		//if not found get from mastered data
		if (retStatus != 0) {
			// With no receiving line the part master's receive status is used; an error other than
			// code 0 here aborts the identify.
			try {
				retStatus = 0;
				rs = session.executeCommand("[select rcvsts "
						+ "from prtmst_view " 
						+ " where prtnum= '"
						+ _prtNum + "' "
						+ "   and prt_client_id = '"
						+ _prtClientId + "' "
						+ "   and wh_id = '"
						+ _whId + "']");

			} catch (MocaException e) {
				if (e.getErrorCode() != 0) {
					throw e;
				}
			}
			
		}
		
		// The looked-up status is used only when no valid status was passed, and A is the last
		// fallback.
		if (retStatus == 0 && (rs != null) && rs.next()) {
            if (!rs.isNull("rcvsts") && wrkInvSts.trim().isEmpty()) {
            	wrkInvSts = rs.getString("rcvsts");
            }
		}

		// default rcvsts code to active
		if (wrkInvSts.trim().isEmpty()) 
			wrkInvSts = "A";

		// A blank or null catch code leaves wrkCatchCod empty, so no catch quantity is sent.
		wrkCatchCod = "";
		if (_catchCod != null && !_catchCod.trim().isEmpty()) {
				wrkCatchCod = _catchCod;
		}
		
		// check if load lodnum here...
		try {
			retStatus = 0;
            session.executeCommand("[select lodnum from invlod " +
            		" where lodnum= '" + _lodNum + "']");
		} catch (MocaException e) {
			retStatus = e.getErrorCode();
		}
		if (retStatus == 0) {
			loadExists = true;
		}
					
    	//validate truck trknum
		try {
			retStatus = 0;
			session.executeCommand("[select 1 "
					+ "from rcvtrk " + 
					 " where trknum= '" + _trkNum + "' "
					+ "   and wh_id = '" + _whId + "']");
		} catch (MocaException e) {
			retStatus = e.getErrorCode();
		}
		if (retStatus == 0) {
			truckExists = true;
		}
		
		try {
			retStatus = 0;
			// Four-wall inventory: only when the truck number names a location in an area with
			// fwiflg = 1 is a session number generated.
			session.executeCommand("[select 1 from locmst, "
						+ "               aremst "
						+ "         where locmst.arecod = aremst.arecod " 
						+ "           and locmst.wh_id = aremst.wh_id "
						+ "           and aremst.fwiflg = 1 "
						+ "           and aremst.wh_id  = '"
						+ _whId + "'"
						+ "           and locmst.stoloc = '"
						+ _trkNum + "']");
		} catch (MocaException e) {
			retStatus = e.getErrorCode();
		}
		if (retStatus == 0) {
			fourWallInv = true;
		// Allocate a session number
		try {
			rs = null;
			retStatus = 0;
			strCmd = "";
			// The generated nxtnum replaces the truck number as movref for four-wall identifies;
			// if generation fails, sesNum stays empty.
			rs = session.executeDSQL("generate next number " +
            		"    where numcod = 'sesnum'");
    	} catch (MocaException e) {
			retStatus = e.getErrorCode();
			strCmd = e.getLocalizedMessage();
		}
    	if (rs != null && retStatus == 0) {
    		rs.next();
    		sesNum = rs.getString("nxtnum");
		}
    	
    	}
		
    	
    	// Without a work order the create command ends a pipeline: it looks for billing periods of
    	// the client with no last billing date, computes a bill-through date from sysdate when one
    	// exists or publishes an empty nxt_blng_dat otherwise, and passes @nxt_blng_dat into
    	// create inventory; catch(-1403) keeps the no-row case from failing the pipeline.
    	if (!wkoFlg) {
			// Look for Blng_prd
	    	tmpString = 
				" [select distinct last_blng_dat last_bill_dat, "
				+ "         blng_cyc_typ, "
				+ "         day_of_week,recur_cnt, "
				+ "         first_blng_day, "
				+ "         scnd_blng_day, " 
				+ "         opt_prd_num_days " 
	    		+ "    from blng_prd "  
				+ "   where client_id = '"	+ _clientId	+ "'"
				+ "     and last_blng_dat is null" 
				+ "]catch(-1403)"
	    		+ " | "
	    		+ " if (@? = 0) "
	    		+ " { "
	    		+ "    get cbs bill through date where rcvdte = sysdate "
	    		+ " } else { "
	    		+ " publish data where nxt_blng_dat = ''"
	    		+ " } "
			    + " | "
				+ " create inventory "
				+ " where invnum = '"	+ _invNum + "' "
				+ "   and supnum = '" 	+ _supNum + "' "
				+ "   and wh_id = '" 	+ _whId	+ "' "
				+ "   and asset_typ = '" 	+ _assetTyp	+ "' "
				+ "   and bill_through_dte = @nxt_blng_dat "
                + loadAttrBuffer;   
		} else {
			// construct the strings used below...
			
			publishString =
			" publish data " 
		    + " where tlp_prtnum = "
			+"'" + _prtNum	+ "' "
	        + " and tlp_prt_client_id = "
			+"'" + _prtClientId	+ "' "
	        + " and tlp_invsts = "
			+"'" + _invSts	+ "' "
	        + " and tlp_lotnum = "
			+"'" + _lotNum	+ "' "
	        + " and tlp_sup_lotnum = "
			+"'" + _sup_lotNum	+ "' "
	        + " and tlp_revlvl = "
			+"'" + _revLvl	+ "' "
	        + " and tlp_orgcod = "
			+"'" + _orgCod	+ "' "
	        + " and tlp_supnum = "
			+"'" + _supNum	+ "' " ;
						
			// publishString above carries the identified attributes under tlp_ names for the
			// consumption commands. This query reads the disassembly and component tracking flags
			// of the work order type; with tracking off, over-consumption is allowed, and if the
			// query throws both flags and allowOverCns stay false.
			try {
						rs = session.executeDSQL("[select disass_flg, " +
						                "cmp_trk_flg " +
					                	"   from wko_typ, wkohdr " +
					                    "  where wko_typ.wko_typ = wkohdr.wko_typ " +
					                	"    and wko_typ.wh_id = wkohdr.wh_id " +
					                	"    and wkohdr.wkonum = '" + wkoNum + "' " +
					                	"    and wkohdr.client_id = '" + _clientId + "' " +
					                	"    and wkohdr.wkorev = '" + wkoRev + "' " +
					                	"    and wkohdr.wh_id = '" + _whId + "']");
			
			    rs.next();
			    disassFlg = rs.getBoolean("disass_flg");
				cmpTrkFlg = rs.getBoolean("cmp_trk_flg");
				if (cmpTrkFlg == false) {
				   allowOverCns = true;
				}
		    } catch (MocaException e) {
			   //Ignore since not found		   
		    }
			
			// Assembly: each creation is preceded by get component details piped into consume
			// inventory for assembly, and inventory is created from components in the work order's
			// processing area on its production line.
			if (!disassFlg) {
			   consumeString = 
			       " get component details for work order " +
			       " where wkonum = '" + wkoNum + "' " +
			       "   and client_id = '" + _clientId + "' " +
			       "   and wkorev = '" + wkoRev + "' " +
			       "   and wh_id = '" + _whId + "' " +
			       "   and allow_over_cns = " + (allowOverCns ? "1" : "0") +
			       " | " +
			       " consume inventory for assembly " ;

			    tmpString = 
				"[select wkonum, wkorev, client_id, wh_id, prcare " +
				" from wkohdr " +
				" where wkonum = '" + wkoNum + "' " +
				"   and wkorev = '" + wkoRev + "' " +
				"   and client_id = '" + _clientId + "' " +
				"   and wh_id = '" + _whId + "' ] " +
				" | " +
				" create inventory from components " +
				" where arecod = @prcare " +
				"   and wh_id = @wh_id " +
				"   and prdlin = '" + wkoDst + "' " +
				"   and asset_typ = '"	+ _assetTyp	+ "' " ;
			} else {
					// Disassembly: the consume step is a placeholder select, because consume
					// inventory for disassembly runs after all creation at the end of this method.
					consumeString = 
				      "[select 'x' from dual]";
				   
					tmpString = 
					"[select wkonum, wkorev, client_id, wh_id, prcare " +
					" from wkohdr " +
					" where wkonum = '" + wkoNum + "' " +
					"   and wkorev = '" + wkoRev + "' " +
					"   and client_id = '" + _clientId + "' " +
					"   and wh_id = '" + _whId + "' ] " +
				    " | " +
				    " create inventory from disassembly " +
				    " where arecod = @prcare " +
			        "   and wh_id = @wh_id " +
			        "   and wkonum = @wkonum " +
			        "   and wkorev = @wkorev " +
			        "   and client_id = @client_id " +
					"   and prdlin = '" + wkoDst + "' " +
					"   and asset_typ = '"	+ _assetTyp	+ "' " ;
			}
		}
        
        // startString is the create command with its where clause still open; every later piece
        // starts with and, so the pieces can be appended after it. usr_id and devcod come from
        // session globals.
        startString = " " + tmpString 
		+ " "
		+ " and prtnum='" + _prtNum	+ "' "
        + " and prt_client_id='" + _prtClientId	+ "' "
        + " and orgcod='" + _orgCod	 + "' and revlvl='" + _revLvl	+ "' "
        + " and lotnum='" + _lotNum	+"' and supnum='" + _supNum	+ "' "
        + " and invsts='" + wrkInvSts	+ "' "
        + " and lotnum='" + _lotNum	+ "' "
        + " and sup_lotnum='" + _sup_lotNum	+ "' and invsts='" + wrkInvSts	+ "' "
        + " and untcas=" + _untCas	 + " and untpak=" + _untPak	+" "
        + " and usr_id='" + session.getGlobalVar("USR_ID")	+ "' "
        + " and devcod='" + session.getGlobalVar("DEVCOD")	+ "' "
        + " and ftpcod='" + _ftpCod	 + "' and rcvkey='" + _rcvKey	+ "' "
        + " and client_id='" + _clientId + "' "
		+ " and oprcod = '" + wrkOprCod 	+ "' and uomcod = '" + _rcvUom + "' ";
        
        // Optional attributes are added only when non-blank, so blank dates or aging profile are
        // left out rather than sent empty.
        if (!_agePflnam.trim().isEmpty()) {
       	  startString = startString + " and age_pflnam='" + _agePflnam	+ "' ";
        }

        if (!_manDte.trim().isEmpty()) {
           startString = startString + " and mandte = '" + _manDte	+ "' ";
        }
        if (!_expireDte.trim().isEmpty()) {
           startString = startString + " and expire_dte = '" + _expireDte + "' ";
        }

        //physical pallet flg
        if (_phyFlg.equals("1")) {
  	       // phyflg is sent only when it is "1".
  	       startString = startString + " and phyflg = '" + _phyFlg + "' ";
        }
         
 		if (truckExists) {
		   startString = startString + " and trknum = '" + _trkNum + "' ";
		}
		// movref is the session number for four-wall identifies and the truck number otherwise.
		if (fourWallInv) {
		    startString = startString + " and movref = '" + sesNum + "' ";
		} else {
		    startString = startString + " and movref = '" + _trkNum + "' ";
		}
		// The destination clause is chosen in priority order: an existing load takes the stock by
		// dstlod; a new load at load level comes from PERM-CRE-LOC into the location named by the
		// truck number, with reason DEKIT-ADJIN for DEKIT; a work order uses its number as dstloc;
		// a known truck uses PERM-EXP-LOC; otherwise PERM-ADJ-LOC. A new case-level load on a
		// known truck without a work order therefore lands at PERM-EXP-LOC.
		if (loadExists) {
		   middleString=" and dstlod='" + _lodNum	+ "' ";
		} else if (_lodLvl.equals("L")) {
            middleString = " and srcloc='PERM-CRE-LOC'  and dstloc='" + _trkNum	+ "' " +
                           " and lodnum='" + _lodNum + "' ";
    		if (wrkOprTyp.equals("DEKIT")) {
    			middleString = middleString + " and reacod='DEKIT-ADJIN' ";
    		}
		} else if (wkoFlg) {
			middleString=" and dstloc='" + wkoNum	+ "' " +
			        " and lodnum='" + _lodNum + "' ";
		} else if (truckExists) {
			middleString = " and dstloc='PERM-EXP-LOC'  and lodnum='" + _lodNum	+ "' "; 	
		} else {
			middleString = " and dstloc='PERM-ADJ-LOC'  and lodnum='" + _lodNum	+ "' "; 
		}
		// Load level: one create command for the whole quantity.
		if (_lodLvl.equals("L")) {
			catchQtyString = "";
	        cmpKeyString = "";
			// Catch code R, compared without case here, sends the entered catch quantity.
			if (wrkCatchCod.equalsIgnoreCase("R")) {
					catchQtyString = " and catch_qty = '" + _catchQty + "' ";
			}
		    // Receiving in the pallet unit sends untPal; otherwise units per receive unit times
		    // the entered count, e.g. untqty 12 and uomQty 5 give 60.
		    if (_rcvUom.equals(palUom)) {
			    useQty = untPal;
			} else {
			    useQty = untQty * uomQty;
			}
		    // For assembly work orders without nocomp_flg, components are consumed first and the
		    // returned cmpkey, trimmed, ties the new inventory to that consumption.
		    if (wkoFlg && !disassFlg && !nocompFlg) {
			    try {
			    	retStatus = 0;
			    	// The load-level consumption publishes the whole load quantity as both
			    	// tlp_untqty and topqty.
			    	rs = session.executeCommand(
	                    " " + publishString + " " +
						" and tlp_untqty = " + useQty + " " +
						" and topqty = " + useQty + " " +
						" | " +
						" " + consumeString + " " 
						);
		    	} catch (MocaException e) {
			    	if (e.getErrorCode() != 0) {
						throw e;
					}
		    	}
			    cmpKeyString = "";
			    if (rs != null && rs.next()) {
			       if (!rs.isNull("cmpkey")) { 
					   cmpKeyString = " and cmpkey = '" +
					   rs.getString("cmpkey").trim() + "' ";
			       }
	            }
		    }
			endString = " and untqty = " + useQty + (cmpKeyString.isEmpty() ? "" : cmpKeyString) + 
			             catchQtyString ;
			try {
				retStatus = 0;
				// One create for the load, with the udia clause and the customs clauses appended
				// last.
				rs = session.executeCommand(
						startString + middleString + endString + udia_clause + bondedStr);
				if (wkoFlg && idLbl.equals("Y") && 
					rs != null && rs.next()) {
       					newLodnum = rs.getString("lodnum");
       					if (!_lodNum.equals(newLodnum)) {
       						rs = null;
       					    retStatus = 0;
                			rs = session.executeCommand(
    					        "push device context value " +
    					        "  where devcod = '" + session.getGlobalVar("DEVCOD") + "' " + 
    					        "    and wh_id = '" +  _whId + "' " +
    					        "    and dev_varnam = 'lodnum_changed' "  +
    					        "    and value = '" + newLodnum + "' ");
       					} 
       					
			     }

			} catch (MocaException e) {
				// An exception with code 0 is treated as success; any other code ends the
				// identify.
				if (e.getErrorCode() != 0) {
					throw e;
				}
			}
        } else {
        	// When a receive unit holds fewer units than a case, totQty is the pool shared out
        	// over the cases; otherwise each case receives a full untCas.
        	if (untQty < untCas) {
        		totQty = untQty * uomQty;
        	}
			Iterator<CSubRec> i = subArr.iterator();
			while (i.hasNext()) {
				CSubRec subRec = i.next();
				// Cases are created whole only at case level when the serial level is not D; box
				// level, or case level with box-level serial capture, goes to the box branch.
				if (_lodLvl.equals("S") && (serLvl.trim().isEmpty() || !serLvl.equals("D"))) {
					catchQtyString = "";
					if (wrkCatchCod.equals("R")) {
						catchQtyString = " and catch_qty = " + subRec.getCatchQty() + " ";
					}
					
			        cmpKeyString = "";
		
					// Worked example with untCas 12, untQty 1 and uomQty 30: totQty 30 gives the
					// first case 12 (18 left), the second 12 (6 left) and the third 6 (0 left).
					if (untQty >= untCas) {
				       useQty = untCas;
				    } else {
				       if (totQty < untCas) {
				           useQty = totQty;
				       } else {
				          useQty = untCas;
				       }
				       totQty = totQty - useQty;
				    }
		
				    // A physical pallet replaces the per-case share with the whole pallet or
				    // received quantity for the case.
				    if (_phyFlg.equals("1")) {
					   if (_rcvUom.equals(palUom)) {
					      useQty = untPal;
					   } else {
					      useQty = untQty * uomQty;
					   }
				    }
				    
				    if (wkoFlg && !disassFlg && !nocompFlg) {
				       try {
				    	   retStatus = 0;
				    	   // Per-case consumption passes the case number, untCas as tlp_untqty and
				    	   // the case's share as topqty.
				    	   rs = session.executeCommand(
		                      publishString +
		                      " and tlp_subnum = '" + subRec.getSubNum() + "' " +
		                      " and tlp_untqty = " + _untCas + " " +
		                      " and topqty = " + useQty + " " +
		                      " | " +
		                      consumeString);
				       } catch (MocaException e) {
					        if (e.getErrorCode() != 0) {
						        throw e;
					        }
				       }
			    	   cmpKeyString = "";
				       if (rs != null && rs.next()) {
				           if (!rs.isNull("cmpkey")) { 
					           cmpKeyString = " and cmpkey = '" +
					                          rs.getString("cmpkey").trim() + "' ";
				           }
			           }
				    } 
				    subAssetStr = "";
				    
				    // The case's own asset type is sent only when set.
				    if (subRec.getAssetType()!= null && subRec.getAssetType().length()>0) {
				    	subAssetStr = " and sub_asset_typ = '" + subRec.getAssetType() + "' ";
				    }
				    // The case command names the case by subnum with its share as untqty, then
				    // adds cmpkey, catch quantity and sub asset type when present.
				    endString = " and subnum='" + subRec.getSubNum() + "' " +
					            " and untqty=" + useQty + " " +
					            (cmpKeyString.isEmpty() ? " " : cmpKeyString) + 
					            catchQtyString + 
					            (subAssetStr.isEmpty() ? " " : subAssetStr);
				    try {
					    retStatus = 0;
					    // One create per case; the first uses the destination chosen above and
					    // later ones add to the same load.
					    rs = session.executeCommand(
					         startString + middleString + endString + udia_clause + bondedStr);
						if (wkoFlg && idLbl.equals("Y") && 
							rs != null && rs.next()) {
               				newLodnum = rs.getString("lodnum");
               					if (!_lodNum.equals(newLodnum)) {
               						rs = null;
               					    retStatus = 0;
                        			rs = session.executeCommand(
            					        "push device context value " +
            					        "  where devcod = '" + session.getGlobalVar("DEVCOD") + "' " + 
            					        "    and wh_id = '" +  _whId + "' " +
            					        "    and dev_varnam = 'lodnum_changed' "  +
            					        "    and value = '" + newLodnum + "' ");
               					} 
               					
					     }

				    } catch (MocaException e) {
					    if (e.getErrorCode() != 0) {
					       throw e;
					    }
				    }
				} else {
					// Box branch: the first box of a case is created with subnum, which makes the
					// case, and later boxes go into it with dstsub; each box is one unit.
					subAdded = false;
					Iterator<CDtlRec> di = subRec.getDtlArr().iterator();
					while (di.hasNext()) {
						CDtlRec dtlRec = di.next();
				        cmpKeyString = "";
						if (wkoFlg && !disassFlg && !nocompFlg) {
							try {
								retStatus = 0;
								// Each box consumes one component unit, identified by its case and
								// box numbers.
								rs = session.executeCommand(
								      " " + publishString + " " +
								      " and tlp_subnum = '" +
								      subRec.getSubNum() + "' " +
								      " and tlp_dtlnum = '" +
								      dtlRec.getDtlNum() + "' " +
								      " and tlp_untqty = 1 " +
								      " and topqty = 1 " +
								      " | " +
								      " " + consumeString + " "
								        );
						    } catch (MocaException e) {
								if (e.getErrorCode() != 0) {
									throw e;
								}
							}
			    	        cmpKeyString = "";
							if (rs != null && rs.next()) {
			                    if (!rs.isNull("cmpkey")) { 
					              cmpKeyString = " and cmpkey = '" +
					                             rs.getString("cmpkey").trim() + "' ";
			                    }
		                    }
						}
						catchQtyString = "";
						if (wrkCatchCod.equals("R")) {
							catchQtyString = " and catch_qty = '"
									+ dtlRec.getCatchQty() + "' ";
						}
						
				        subAssetStr = "";
					    if (subRec.getAssetType() != null && subRec.getAssetType().length()>0) {
					        subAssetStr = " and sub_asset_typ = '" + subRec.getAssetType() + "' ";
					    }
						// After the first box of a case the command targets dstsub, and the load
						// clause was already switched to dstlod when that first box was built.
						if (subAdded) {
  						    endString = " and dstsub='" +
						                 subRec.getSubNum()
									+ "' "
									+ " and dtlnum='" + dtlRec.getDtlNum()
									+ "' " + " and untqty=1 " + 
									(subAssetStr.isEmpty() ? " " : subAssetStr) +
									(cmpKeyString.isEmpty() ? " " : cmpKeyString) + 
									catchQtyString;
							dsqlString = startString + middleString + endString;
						} else {
							endString = " and subnum='" + subRec.getSubNum()
								    + "' "+" and dtlnum='" + dtlRec.getDtlNum()+ "' " +
								    (subAssetStr.isEmpty() ?" ": subAssetStr) +
								    " and untqty=1 "+
							        (cmpKeyString.isEmpty() ? " " : cmpKeyString) + 
									catchQtyString;
							dsqlString=startString + middleString	+ endString;
							// Once the first box has created or joined the load, later boxes and
							// cases add to it with dstlod.
							middleString = " and dstlod='" + _lodNum+ "' ";
						}
						try {
							retStatus = 0;
							// Each box command carries the udia and customs clauses, like the load
							// and case commands.
							rs = session.executeCommand(dsqlString + udia_clause + bondedStr);
							if (wkoFlg && idLbl.equals("Y") && 
								rs != null && rs.next()) {
                   				newLodnum = rs.getString("lodnum");
                   					if (!_lodNum.equals(newLodnum)) {
                   						rs = null;
                   					    retStatus = 0;
                            			rs = session.executeCommand(
                					        "push device context value " +
                					        "  where devcod = '" + session.getGlobalVar("DEVCOD") + "' " + 
                					        "    and wh_id = '" +  _whId + "' " +
                					        "    and dev_varnam = 'lodnum_changed' "  +
                					        "    and value = '" + newLodnum + "' ");
                   					} 
                   					
    					       }
						} catch (MocaException e) {
							if (e.getErrorCode() != 0) {
								throw e;
							}
						}
						
						// After each box, a box-level serial row whose invdtl still has phdflg 0
						// sets phdflg to 1; errors are ignored.
						try {
							rs = session.executeCommand(
								"[select 'X' " +
								"   from inv_ser_num ser, " +
								"        invdtl dtl " +
								" where dtl.dtlnum = ser.invtid " +
								"    and ser.ser_lvl = 'D' " +
								"    and dtl.phdflg = 0 " +
								"    and ser.invtid = '"+dtlRec.getDtlNum()+"']" +
								" | " +
								"if(@? = 0){" + 
								"[update invdtl " +
								"    set phdflg = 1 " +
								"  where dtlnum = '"+dtlRec.getDtlNum()+"']" +
								"}");
						}

				        catch (MocaException e) {
				        	// ignored
				        }
						
						subAdded = true;
					}
				}
				// From the second case on, creates add to the load used by the first, so cases A,
				// B and C for a new load L1 create L1 with A and then place B and C in it.
				middleString = " and dstlod='" + _lodNum + "' ";
			}

		    // Without a work order, a case or box identify ends with a move when the load's
		    // location or warehouse differs from the truck number and warehouse: from PERM-EXP-LOC
		    // for a known truck, else PERM-ADJ-LOC, into the truck number location with activity
		    // IDNTFY.
		    if (!wkoFlg) {
		    	tmpString = "";
    		    // DEKIT operation types carry the DEKIT-ADJIN reason on that move as well.
    		    if (wrkOprTyp.equals("DEKIT")) {
                   tmpString = " and reacod='DEKIT-ADJIN' ";
                }
	            try {
	              retStatus = 0;
	              rs = session.executeCommand(
	                "  list inventory locations " +
	                " where lodnum = '" + _lodNum + "' " +
	                "   and wh_id = '" + _whId + "' " 
	                );
	            }
		        catch (MocaException e) {
			        if (e.getErrorCode() != 0) {
				        throw e;
			        }
		        }
		        // Only the first location row returned for the load is compared.
		        if (rs != null && rs.next() &&
		        	(!rs.getString("stoloc").equals(_trkNum) ||
		        		!rs.getString("wh_id").equals(_whId))) {
		        	try {
			           retStatus = 0;
			           rs = session.executeCommand(" move inventory where lodnum= '" + _lodNum + "' " +
				                   "  and srcloc = '" + (truckExists ? "PERM-EXP-LOC" : "PERM-ADJ-LOC")   + "' " +
				                   "  and dstloc = '" + _trkNum   + "' " +
				                   "  and actcod = '" + "IDNTFY" + "' " +
				                   "  and wh_id = '" + _whId + "' " + tmpString);
		            } catch (MocaException e) {
				        if (e.getErrorCode() != 0) {
					        throw e;
				        }
                    }
		        }   
	        }
        }

		// Each identify that gets this far records an LMS identification event for the load and
		// operation code, whichever path created the stock.
		try {
			retStatus = 0;
			rs = session.executeCommand(
				        "process lms identification event" +
						"   where lodnum = '" + _lodNum + "' " +
				        "    and oprcod = '" + wrkOprCod + "' " +
				        "    and wh_id = '" + _whId + "'");
		} catch (MocaException e) {
			if (e.getErrorCode() != 0) {
				throw e;
			}
		}
		
		/* disassemble process 2 */
		if (wkoFlg && disassFlg) {
			    // Disassembly work orders consume the work order's inventory only after all new
			    // inventory exists.
			    try {
				    retStatus = 0;
				    rs = session.executeCommand(
				    		"consume inventory for disassembly " +
				    		"  where wkonum = '" + wkoNum + "' " +
				    		"    and wkorev = '" + wkoRev + "' " +
				    		"    and client_id = '" + _clientId + "' " +
				    		"    and wh_id = '" + _whId + "'" );
		       } catch (MocaException e) {
				if (e.getErrorCode() != 0) {
					throw e;
				}
		      }
        }
        if (retStatus != 0) {
        	throw new MocaException(retStatus);
	    }
	}
	
	/**
	 * Internal identification procedure
	 * @param _lodLvl	_lodLvl
	 * @param _lodNum
	 * @param _prtNum
	 * @param _prtClientId
	 * @param _lotNum
	 * @param _sup_lotNum
	 * @param _orgCod
	 * @param _revLvl
	 * @param _supNum
	 * @param _untPal
	 * @param _untCas
	 * @param _untPak
	 * @param _uomQty
	 * @param _rcvUom
	 * @param _dstLoc
	 * @param _ftpCod
	 * @param _invSts
	 * @param _oprCod
	 * @param _movRef
	 * @param _agePflNam
	 * @param _catchCod
	 * @param _catchQty
	 * @param _cntBat
	 * @param _adjRef1
	 * @param _adjRef2
	 * @param _reaCod
	 * @param _manDte
	 * @param _expireDte
	 * @param _whId
	 * @param _assetTyp
	 * @throws MocaException
	 */
	private void internalProcessAdjIdentify(final String _lodLvl, final String _lodNum,
			final String _prtNum, final String _prtClientId,
			final String _lotNum, final String _sup_lotNum,
			final String _orgCod, final String _revLvl, final String _supNum,
			final String _untPal, final String _untCas, final String _untPak,
			final String _uomQty, final String _rcvUom, final String _dstLoc,
			final String _ftpCod, final String _invSts, final String _oprCod,
			final String _movRef, final String _agePflNam,
			final String _catchCod, final String _catchQty, 
            final String _cntBat, final String _adjRef1,
			final String _adjRef2, final String _reaCod, final String _manDte,
			final String _expireDte, final String _whId,
			final String _assetTyp,
            final String udia_clause,
            String _cstms_cnsgnmnt_id, String _cstms_bond_flg,
			String _dty_stmp_flg, 
			String _load_attr1_flg, String _load_attr2_flg,
			String _load_attr3_flg,String _load_attr4_flg,String _load_attr5_flg) throws MocaException {
		
        // Set up variables		
		log.trace("<METHOD - EXECUTING> internalProcessAdjIdentify()");
		// Adjustment and count variant of identify: same footprint, status, serial and load
		// lookups, but no work orders, receiving lines or billing, a fixed IDNTFY_AJ activity, and
		// for CNTAUD, UAUD and INVADJ a follow-up adjust command after each create.
		MocaResults rs = session.getGlobalMocaResults();
		int retStatus = 0;
		int untQty = 0;
		String wrkInvSts = "";
		boolean loadExists = false;
		
		String palUom = "";
        String rttnId = "";

        int untCas = 0;
        int cstmsBndFlg = 0;
        int DtyStmpFlg = 0;
        String bondedStr ="";
        
        // set bond flags values to 1 if true.
        if(_cstms_bond_flg.equalsIgnoreCase("true")){
        	// Customs flags map to 1 or 0 as in internalProcessIdentify; here bondedStr reaches
        	// only the load-level create and the adjust commands.
        	cstmsBndFlg = 1;
        }
        if(_dty_stmp_flg.equalsIgnoreCase("Y")){
        	DtyStmpFlg = 1;
        }
        
        //Construct bonded string
        
        bondedStr = " and cstms_cnsgnmnt_id = '" + _cstms_cnsgnmnt_id + "'" + 
        		    " and cstms_bond_flg = '" + cstmsBndFlg + "'" + 
        		    " and dty_stmp_flg = '" + DtyStmpFlg + "'";
        
                
        try {
			untCas = Integer.parseInt(_untCas);
		} catch (NumberFormatException e) {
            log.warn("Possible numeric conversion error.");
		} catch (NullPointerException e) {
            log.warn("Possible numeric conversion error.");
        }

		int untPal = 0;
		try {
			untPal = Integer.parseInt(_untPal);
		} catch (NumberFormatException e) {
            log.warn("Possible numeric conversion error.");
		} catch (NullPointerException e) {
            log.warn("Possible numeric conversion error.");
        }
		int uomQty = 0;
		try {
			uomQty = Integer.parseInt(_uomQty);
		} catch (NumberFormatException e) {
            log.warn("Possible numeric conversion error.");
		} catch (NullPointerException e) {
            log.warn("Possible numeric conversion error.");
        }


		
		// -1 marks useQty and remQty as not yet computed; remQty is seeded on the first case.
		int useQty = -1;
        int remQty = -1;

		// get pal_uom
		try {
			retStatus = 0;
			rs = session.executeCommand("[ select uomcod paluom " 
					                + "  from prtftp_dtl "
					                + " where prtnum = '"
					                + _prtNum + "' "
					                + "   and prt_client_id = '"
					                + _prtClientId + "' "
					                + "   and pal_flg = 1 "
					                + "   and ftpcod = '"
					                + _ftpCod + "' "
					                + "   and wh_id  = '"
					                + _whId + "' ]");
		} catch (MocaException e) {
			retStatus = e.getErrorCode();
		}
		if (retStatus == 0) {
			rs.next();
			palUom = rs.getString("paluom");
		}

		// get unit quantity for the receive uom
		try {
			retStatus = 0;
			rs = session.executeCommand("[ select untqty "
					                + "  from prtftp_dtl "
					                + " where prtnum = '"
					                + _prtNum + "' "
					                + "   and prt_client_id = '"
					                + _prtClientId + "' "
					                + "   and uomcod = '"
					                + _rcvUom + "' "
					                + "   and ftpcod = '"
					                + _ftpCod + "' "
					                + "   and wh_id  = '"
					                + _whId + "' ]");
		} catch (MocaException e) {
			retStatus = e.getErrorCode();
		}
		if (retStatus == 0) {
			rs.next();
			untQty = rs.getInt("untqty");
		}

        // validate the invsts
		if (!_invSts.isEmpty()) {
			// An invalid status leaves wrkInvSts empty; unlike internalProcessIdentify there is no
			// fallback to a receiving or default status.
			try {
				retStatus = 0;
				rs = session.executeCommand("[ select codval " + "from codmst where colnam = 'invsts' " + "  and codval = '" + _invSts
							+ "' ] ");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (retStatus == 0) {
				rs.next();
				wrkInvSts = _invSts;
			}
        }
		
		

		    String wrkCatchCod = "";
			
			// _catchCod must be non-null; the trimmed code is compared with R case-sensitively.
			if (!_catchCod.trim().isEmpty()) {
				wrkCatchCod = _catchCod.trim();
			}
			
			String serLvl = "";
			// Serial level D sends case-level identifies down the box branch, as in
			// internalProcessIdentify; the ser_lvl column must be non-null when a row returns.
			if (_lodLvl.equals("S")) {
				try {
					retStatus = 0;
					rs = session.executeCommand("check serial number capture required " +  					  
	 					  "    where prtnum= '" + _prtNum + "' " +
	 					  "      and prt_client_id= '" + _prtClientId + "' " +
	 					  "      and cur_frm_typ = '" + "INBOUND" + "' " +
	 					  "      and wh_id = '" + _whId + "' ");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
                if (retStatus == 0) {
                    rs.next();
                   	serLvl = rs.getString("ser_lvl").trim();
                }
			}
            	// check if load lodnum here...
			try {
				retStatus = 0;
				rs = session.executeCommand("[ select lodnum "
                                          + "from invlod "
						                  + "where lodnum= '"
						                  + _lodNum + "' ] ");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (retStatus == 0) {
				loadExists = true;
			}
			
			//construct the start of creating the create inventory

			String startString = " create inventory "
					+ " where prtnum='" + _prtNum + "' "
					+ "   and prt_client_id='" + _prtClientId + "' "
					+ "   and orgcod='" + _orgCod + "' "
					+ "   and revlvl='" + _revLvl + "' "
					+ "   and lotnum='" + _lotNum + "' "
					+ "   and supnum='" + _supNum + "' "
					+ "   and sup_lotnum='" + _sup_lotNum + "' "
					+ "   and actcod = '" + "IDNTFY_AJ" + "' " 
					+ "   and invsts='" + wrkInvSts + "' "
					+ "   and untcas=" + _untCas 
					+ "   and untpak=" + _untPak 
					+ "   and usr_id='" + session.getGlobalVar("USR_ID") + "' "
					+ "   and devcod='" + session.getGlobalVar("DEVCOD") + "' "
					+ "   and ftpcod='" + _ftpCod + "' "
					+ "   and movref='" + _movRef + "' " 
					+ "   and client_id='" + _prtClientId + "' "
					+ "   and oprcod = '" + _oprCod 	+ "' "
					+ "   and adj_ref1 = '" + _adjRef1 	+ "' "
					+ "   and adj_ref2 = '" + _adjRef2 	+ "' "
					+ "   and reacod = '" + _reaCod 	+ "' "
				    + "   and wh_id = '" + _whId + "' "
			        + "   and asset_typ = '" + _assetTyp + "' "	
			        + "   and uomcod = '" + _rcvUom + "' ";
					
			// add optional params
			if (!_agePflNam.trim().isEmpty()) {
				// startString above fixes actcod IDNTFY_AJ and sends the part's client as
				// client_id; aging profile, dates and load attribute flags are added, trimmed,
				// only when present.
				startString = startString + " and age_pflnam = '" 	+ _agePflNam.trim() + "' ";
			}

			if (!_manDte.trim().isEmpty()) {
				startString = startString + " and mandte = '" + _manDte.trim() + "' "; 
			}

			if (!_expireDte.trim().isEmpty()) {
				startString = startString + " and expire_dte = '" + _expireDte.trim() 	+ "' ";
			}
	        //construct the load_attr_flg string
			if(_load_attr1_flg != null && !_load_attr1_flg.isEmpty()){
				startString = startString + " and load_attr1_flg = " + _load_attr1_flg + " ";
			}
			
			if(_load_attr2_flg != null && !_load_attr2_flg.isEmpty()){
				startString = startString + " and load_attr2_flg = " + _load_attr2_flg + " ";
			}
			
			if(_load_attr3_flg != null && !_load_attr3_flg.isEmpty()){
				startString = startString + " and load_attr3_flg = " + _load_attr3_flg + " ";
			}
			
			if(_load_attr4_flg != null && !_load_attr4_flg.isEmpty()){
				startString = startString + " and load_attr4_flg = " + _load_attr4_flg + " ";
			}
			
			if(_load_attr5_flg != null && !_load_attr5_flg.isEmpty()){
				startString = startString + " and load_attr5_flg = " + _load_attr5_flg + " ";
			}
            
			

			String middleString;
			final String srcLoc;

			// Counts (CNTAUD, UAUD) take stock from PERM-CNT-LOC and other adjustments from
			// PERM-ADJ-LOC.
			if (_oprCod.equals("CNTAUD") || _oprCod.equals("UAUD")) {
				srcLoc = "PERM-CNT-LOC";
			} else {
				srcLoc = "PERM-ADJ-LOC";
			}

            // udia_clause must be non-null; when non-empty it becomes part of startString, so it
            // reaches every create built here.
            if (udia_clause.length() > 0 )
                startString = startString + udia_clause;

			// An existing load receives by dstlod; a new load is named by lodnum and given the
			// entered asset type.
			if (loadExists) {
				middleString = " and srcloc = '" + srcLoc + "' "
						 + " and dstloc='" + _dstLoc + "'   "
						 + " and dstlod='" + _lodNum + "'  ";
			} else {
				middleString = " and srcloc = '" + srcLoc + "' "
			             + " and dstloc='" + _dstLoc + "'   "
					     + " and lodnum='" + _lodNum	+ "'  " 
					     + " and asset_typ='" + _assetTyp + "'  ";
			}

			if (_lodLvl.equals("L")) {
				String catchQtyString = "";
				if (wrkCatchCod.equals("R")) {
					catchQtyString = " and catch_qty = '" + _catchQty + "' ";
				}				
				// Same quantity rule as the identify path: the pallet unit gives untPal, otherwise
				// untQty times uomQty.
				if (_rcvUom.equals(palUom)) {
					useQty = untPal;
				} else {
					useQty = untQty * uomQty;
				}
				String endString = " and untqty=" + useQty + catchQtyString;

				try {
					retStatus = 0;
					// For bonded stock the retention id of the load's detail for this part is read
					// after creation and passed to the adjust command as rttn_id.
					rs = session.executeCommand(startString + middleString + endString + bondedStr);
					if (retStatus == 0 && cstmsBndFlg == 1) {
						rs = session.executeCommand(
                                "[ select rttn_id " +
                                "  from invdtl, " +
                                "       invsub, " +
                                "       invlod " +
                                "  where invlod.lodnum = invsub.lodnum " +
                                "   and invsub.subnum = invdtl.subnum " +
                                "   and invlod.lodnum = '" + _lodNum + "'" +
                                "   and prtnum = '" + _prtNum + "' " +
                                "   and prt_client_id = '" + _prtClientId + "' " +
                                "   and invlod.wh_id  = '" + _whId + "' ]");
						if (retStatus == 0) {
							rs.next();
						    rttnId = rs.getString("rttn_id");										
						}
							
					}
				} catch (MocaException e) {
					if (e.getErrorCode() != 0) {
						throw e;
					}
				}
				
		    	// Count and adjustment codes follow each create with process rf inventory adjust
		    	// create inventory, reporting the created quantity as both untqty and scanned_qty.
		    	if (_oprCod.equals("CNTAUD") || _oprCod.equals("UAUD") || _oprCod.equals("INVADJ")) {		
		    		try {
				    	retStatus = 0;
				    	rs = session.executeCommand(
				    			"process rf inventory adjust create inventory "+
		    	   		     "where lodlvl = 'L' " +
		    	   		     "   and devcod = '" + session.getGlobalVar("DEVCOD") + "'  " +
		    				 "  and stoloc = '" + _dstLoc + "'  " +
		    				 "  and oprcod = '" + _oprCod + "'  " +
				    	   		 "  and lodnum = '" + _lodNum	+ "'  " +
				    	   		 "  and prtnum = '" + _prtNum + "'  " +
				    	   		 "  and prt_client_id = '" + _prtClientId + "'  " +
				    	   		 "  and invsts = '" + wrkInvSts + "'  " +
				    	   		 "  and lotnum = '" + _lotNum + "'  " +
				    	   		 "  and sup_lotnum = '" + _sup_lotNum + "'  " +
				    	   		 "  and orgcod = '" + _orgCod + "'  " +
				    	   		 "  and revlvl = '" + _revLvl + "'  " +
				    	   		 "  and supnum = '" + _supNum + "'  " +
				    	   		 "  and mandte = '" + _manDte + "'  " +
				    	   		 "  and expire_dte = '" + _expireDte + "'  " +
				    	   		"  and untcas = " + _untCas + "   "		+
		                        "  and untpak = " + _untPak + "   " + 
					            "  and untqty = " + useQty + "   "		+
				    			"  and scanned_qty = " + useQty + " " +
				    			"  and catch_qty = " + _catchQty + " " + 
				    			"  and scanned_ctch_qty = " + _catchQty + " " + 
				    	    	"  and cntbat = '" + _cntBat + "'   " + 
				    	    	"  and adj_ref1 = '" + _adjRef1 	+ "' " +
				    	    	"  and adj_ref2 = '" + _adjRef2 	+ "' " +
				    	    	"  and reacod = '" + _reaCod 	+ "' " +
				    	    	"  and wh_id = '" + _whId + "' " +
				    	   		 "  and asset_typ = '" + _assetTyp + "' " +
				    	   		 "  and rttn_id = '" + rttnId + "' " +
 				    	   		udia_clause + 
				    	   		bondedStr);
				    } catch (MocaException e) {
			    	   // A failure of the adjust command is not rethrown; retStatus is reset
			    	   // before the LMS step, so it does not end the method.
			    	   retStatus = e.getErrorCode();
		    	    }
				    if (retStatus == 0) {
		    			rs = null;
		        	    // On success the session's global results are cleared.
		        	    session.setGlobalMocaResults(null);
		    	    }
			 	}
			} else {
				Iterator<CSubRec> i = subArr.iterator();
				while (i.hasNext()) {
			       	CSubRec subRec = i.next();
			        if (_lodLvl.equals("S") && (serLvl.trim().isEmpty() || !serLvl.equals("D"))) {
				       String catchQtyString = "";
				       if (wrkCatchCod.equals("R")) {
					       catchQtyString = " and catch_qty = '" + subRec.getCatchQty() + "' ";
			           }
					   // remQty is seeded once, on the first case: a full case when a receive unit
					   // holds at least a case, otherwise untQty times uomQty. Each case then
					   // takes untCas while more than a case remains, else the remainder: untCas
					   // 12, untQty 1 and uomQty 30 give 12, 12 and 6 for three cases, and untQty
					   // 24 gives 12 for every case.
					   if (remQty < 0) {
						   if (untQty >= untCas) {
              			       remQty = untCas;
	    	    		   } else {
	    		    		   remQty = untQty * uomQty;
		    			   }
				       }
					   if (remQty > untCas) {
						   remQty = remQty - untCas;
    					   useQty = untCas;
					   } else {
   					       useQty = remQty;
					   }
					   String endString = " and subnum='" + subRec.getSubNum() + "' "
						            + " and untqty=" + useQty 
						            + " and sub_asset_typ = '" + subRec.getAssetType() + "' "
						            + catchQtyString;
				       try {
					       retStatus = 0;
					       rs = session.executeCommand(startString + middleString + endString);
				       } catch (MocaException e) {
					       if (e.getErrorCode() != 0) {
						       throw e;
					       }
				       }
						
				    	// Case-level adjust with lodlvl S, one per case; rttn_id is empty here
				    	// because it is only read on the load path.
				    	if (_oprCod.equals("CNTAUD") || _oprCod.equals("UAUD") || _oprCod.equals("INVADJ")) {		
				    		try {
						    	retStatus = 0;
						    	rs = session.executeCommand(
						    			"process rf inventory adjust create inventory "+
				    	   		     "where lodlvl = 'S' " +
				    	   		     "  and devcod = '" + session.getGlobalVar("DEVCOD") + "' " +
				    				 "  and stoloc = '" + _dstLoc + "' " +
				    				 "  and oprcod = '" + _oprCod + "' " +
						    	   		 "  and lodnum = '" + _lodNum	+ "' " +
						    	   		 "  and subnum = '" + subRec.getSubNum() + "' " +
						    	   		 "  and prtnum = '" + _prtNum + "' " +
						    	   		 "  and prt_client_id = '" + _prtClientId + "' " +
						    	   		 "  and invsts = '" + wrkInvSts + "' " +
						    	   		 "  and lotnum = '" + _lotNum + "' " +
						    	   		 "  and sup_lotnum = '" + _sup_lotNum + "' " +
						    	   		 "  and orgcod = '" + _orgCod + "' " +
						    	   		 "  and revlvl = '" + _revLvl + "' " +
						    	   		 "  and supnum = '" + _supNum + "' " +
						    	   		 "  and mandte = '" + _manDte + "'  " +
						    	   		 "  and expire_dte = '" + _expireDte + "'  " +
						    	   		"  and untcas = " + _untCas + "  "		+
				                        "  and untpak = " + _untPak + "  " + 
							            "  and untqty = " + useQty + "  "		+
						    			"  and scanned_qty = " + useQty + " " +
						    			"  and catch_qty = " + subRec.getCatchQty() + " " + 
						    			"  and scanned_ctch_qty = " + subRec.getCatchQty() + " " + 
						    	    	"  and cntbat = '" + _cntBat + "'   " + 
						    	    	"  and adj_ref1 = '" + _adjRef1 	+ "' " +
						    	    	"  and adj_ref2 = '" + _adjRef2 	+ "' " +
						    	    	"  and reacod = '" + _reaCod 	+ "' " +
						    	    	"  and wh_id = '" + _whId + "' " +
						    	   		 "  and asset_typ = '" + _assetTyp + "' " +
						    	   		 "  and sub_asset_typ = '" + subRec.getAssetType() + "'" +
						    	   		 "  and rttn_id = '" + rttnId + "' " +
				    	   		         udia_clause + 
						    	   		 bondedStr);
						    } catch (MocaException e) {
					    	   retStatus = e.getErrorCode();
				    	    }
						    if (retStatus == 0) {
				    			rs = null;
				        	    session.setGlobalMocaResults(null);
				    	    }
					 	}
	    			} else {
					   // Box branch: the first box of each case creates the case by subnum; later
					   // boxes add to it by dstsub with quantity 1.
					   boolean firstDtl = true;
					   Iterator<CDtlRec> di = subRec.getDtlArr().iterator();
					   while (di.hasNext()) {
						  CDtlRec dtlRec = di.next();
						  String catchQtyString = "";
						  if (wrkCatchCod.equals("R")) {
							 catchQtyString = " and catch_qty = '" + dtlRec.getCatchQty() + "' ";
						  }
						  String dsqlString;
						  if (!firstDtl) {
                             String endString = " and dstsub='" + subRec.getSubNum() + "' "
							      + " and dtlnum='" + dtlRec.getDtlNum() + "' "
							      + " and untqty=1 " 
					     	      + " and sub_asset_typ = '" + subRec.getAssetType() + "' "
							      + catchQtyString;    		
							  dsqlString = startString + middleString	+ endString;

     					   } else {
						      firstDtl = false;
						      String endString = " and subnum='" + subRec.getSubNum() + "' "
							      + " and dtlnum='" + dtlRec.getDtlNum() + "' "
							      + " and untqty=1 "
					     	      + " and sub_asset_typ = '" + subRec.getAssetType() + "' "
							      + catchQtyString;    		
							dsqlString = startString + middleString	+ endString;
							// After the first box the destination becomes the load by dstlod, with
							// PERM-CNT-LOC kept as source for counts.
							middleString = " and dstlod='" + _lodNum+ "' ";
							if (_oprCod.equals("CNTAUD") || _oprCod.equals("UAUD")) {
								middleString = middleString + " and srcloc ='PERM-CNT-LOC' ";
							}
						  }
						  try {
							 retStatus = 0;
							 rs = session.executeCommand(dsqlString);
						  } catch (MocaException e) {
							 if (e.getErrorCode() != 0) {
								throw e;
							 }
						  }
						  
						  // Each box gets its own adjust command at lodlvl D with a quantity of 1.
						  if (_oprCod.equals("CNTAUD") || _oprCod.equals("UAUD") || _oprCod.equals("INVADJ")) {		    		
						    	
							  dsqlString = "process rf inventory adjust create inventory "+
		    	   		     "where lodlvl = 'D' " +
		    	   		     "  and devcod = '" + session.getGlobalVar("DEVCOD") + "' " +
		    				 "  and stoloc = '" + _dstLoc + "' " +
		    				 "  and oprcod = '" + _oprCod + "' " +
				    	   		 "  and lodnum = '" + _lodNum	+ "' " +
				    	   		 "  and subnum = '" + subRec.getSubNum() + "' " +
				    	   		 "  and dtlnum = '" + dtlRec.getDtlNum() + "' " +
				    	   		 "  and prtnum = '" + _prtNum + "'  " +
				    	   		 "  and prt_client_id = '" + _prtClientId + "'  " +
				    	   		 "  and invsts = '" + wrkInvSts + "'  " +
				    	   		 "  and lotnum = '" + _lotNum + "'  " +
				    	   		 "  and sup_lotnum = '" + _sup_lotNum + "'  " +
				    	   		 "  and orgcod = '" + _orgCod + "'  " +
				    	   		 "  and revlvl = '" + _revLvl + "'  " +
				    	   		 "  and supnum = '" + _supNum + "'  " +
				    	   		 "  and mandte = '" + _manDte + "'  " +
				    	   		 "  and expire_dte = '" + _expireDte + "'  " +
							     "  and untcas = " + _untCas + "   "		+
		                         "  and untpak = " + _untPak + "   " + 
							     "  and untqty = 1     " +
							     "  and scanned_qty = 1 " +
							     "  and catch_qty = " + dtlRec.getCatchQty() + " " + 
							     "  and scanned_ctch_qty = " + dtlRec.getCatchQty() + " " + 
							     "  and cntbat = '" + _cntBat + "'   " +
							     "  and adj_ref1 = '" + _adjRef1 	+ "' " +
							     "  and adj_ref2 = '" + _adjRef2 	+ "' " +
							     "  and reacod = '" + _reaCod 	+ "' " +
							     "  and wh_id = '" + _whId + "' " +
							     "  and asset_typ = '" + _assetTyp + "' " +
							     "  and sub_asset_typ = '" + subRec.getAssetType() + "' " +
							     "  and rttn_id = '" + rttnId + "' " +
			    	   		        udia_clause + 
							     bondedStr;
 	  
						    try {
						    	retStatus = 0;
						    	rs = session.executeCommand(dsqlString);
						    } catch (MocaException e) {
					    	   retStatus = e.getErrorCode();
				    	    }
						    if (retStatus == 0) {
				    			rs = null;
				        	    session.setGlobalMocaResults(null);
				    	    }
			    		 }
		    	   	  }
	    		   }
	    		   // Later cases add to the load used by the first case.
	    		   middleString = " and dstlod='" + _lodNum + "' ";
				   if (_oprCod.equals("CNTAUD") || _oprCod.equals("UAUD")) {
				       middleString = middleString + " and srcloc ='PERM-CNT-LOC' ";	
				   }
				}
			}
			
			// LMS identification event for the load, as in internalProcessIdentify.
			final String dsqlString = "process lms identification event where lodnum = '" + _lodNum + "' " + "  and oprcod = '" + _oprCod + "'" + "  and wh_id = '" + _whId + "'";
			try {
				retStatus = 0;
				rs = session.executeCommand(dsqlString);
			} catch (MocaException e) {
				if (e.getErrorCode() != 0) {
					throw e;
				}
			}
			if (retStatus != 0) {
				throw new MocaException(retStatus);
			}
	}
	
	/**
	 * Internal identification procedure for Receive With No Order
	 * @param _lodLvl	_lodLvl
	 * @param _lodNum
	 * @param _prtNum
	 * @param _prtClientId
	 * @param _lotNum
	 * @param _sup_lotNum
	 * @param _orgCod
	 * @param _revLvl
	 * @param _supNum
	 * @param _untPal
	 * @param _untCas
	 * @param _untPak
	 * @param _uomQty
	 * @param _rcvUom
	 * @param _dstLoc
	 * @param _ftpCod
	 * @param _invSts
	 * @param _oprCod
	 * @param _movRef
	 * @param _agePflNam
	 * @param _catchCod
	 * @param _catchQty
	 * @param _adjRef1
	 * @param _adjRef2
	 * @param _reaCod
	 * @param _manDte
	 * @param _expireDte
	 * @param _whId
	 * @param _assetTyp
	 * @throws MocaException
	 */
	private void internalProcessRcvWoOrd(final String _lodLvl, final String _lodNum,
			final String _prtNum, final String _prtClientId,
			final String _lotNum, final String _sup_lotNum,
			final String _orgCod, final String _revLvl, final String _supNum,
			final String _untPal, final String _untCas, final String _untPak,
			final String _uomQty, final String _rcvUom, final String _dstLoc,
			final String _ftpCod, final String _invSts, final String _oprCod,
			final String _movRef, final String _agePflNam,
			final String _catchCod, final String _catchQty, 
            final String _adjRef1, 
			final String _adjRef2, final String _reaCod, final String _manDte,
			final String _expireDte, final String _whId,
			final String _assetTyp, 
            final String udia_clause, 
            String _cstms_cnsgnmnt_id, String _cstms_bond_flg,
			String _dty_stmp_flg, String actcod, String _load_attr1_flg, 
			String _load_attr2_flg,String _load_attr3_flg,String _load_attr4_flg,String _load_attr5_flg) throws MocaException 
			{
		
        // Set up variables		
		log.trace("<METHOD - EXECUTING> internalProcessAdjIdentify()");
		// Receive-without-order variant of the adjust builder: same lookups and quantity rules,
		// but non-count creates start at PERM-CRE-LOC, the caller's activity code is used, a new
		// load gets no asset type clause, and no adjust command follows the creates.
		MocaResults rs = session.getGlobalMocaResults();
		int retStatus = 0;
		int untQty = 0;
		String wrkInvSts = "";
		boolean loadExists = false;
		
		String palUom = "";

        int untCas = 0;
        int cstmsBndFlg = 0;
        int DtyStmpFlg = 0;
        String bondedStr ="";
        
        // set bond flags values to 1 if true.
        if(_cstms_bond_flg.equalsIgnoreCase("true")){
        	// Customs flags map as in internalProcessIdentify; bondedStr is appended only to the
        	// load-level create.
        	cstmsBndFlg = 1;
        }
        if(_dty_stmp_flg.equalsIgnoreCase("Y")){
        	DtyStmpFlg = 1;
        }
        
        //Construct bonded string
        
        bondedStr = " and cstms_cnsgnmnt_id = '" + _cstms_cnsgnmnt_id + "'" + 
        		    " and cstms_bond_flg = '" + cstmsBndFlg + "'" + 
        		    " and dty_stmp_flg = '" + DtyStmpFlg + "'";
        
                
        try {
			untCas = Integer.parseInt(_untCas);
		} catch (NumberFormatException e) {
            log.warn("Possible numeric conversion error.");
		} catch (NullPointerException e) {
            log.warn("Possible numeric conversion error.");
        }

		int untPal = 0;
		try {
			untPal = Integer.parseInt(_untPal);
		} catch (NumberFormatException e) {
            log.warn("Possible numeric conversion error.");
		} catch (NullPointerException e) {
            log.warn("Possible numeric conversion error.");
        }
		int uomQty = 0;
		try {
			uomQty = Integer.parseInt(_uomQty);
		} catch (NumberFormatException e) {
            log.warn("Possible numeric conversion error.");
		} catch (NullPointerException e) {
            log.warn("Possible numeric conversion error.");
        }


		
		int useQty = -1;
        int remQty = -1;

		// get pal_uom
		try {
			retStatus = 0;
			rs = session.executeCommand("[ select uomcod paluom " 
					                + "  from prtftp_dtl "
					                + " where prtnum = '"
					                + _prtNum + "' "
					                + "   and prt_client_id = '"
					                + _prtClientId + "' "
					                + "   and pal_flg = 1 "
					                + "   and ftpcod = '"
					                + _ftpCod + "' "
					                + "   and wh_id  = '"
					                + _whId + "' ]");
		} catch (MocaException e) {
			retStatus = e.getErrorCode();
		}
		if (retStatus == 0) {
			rs.next();
			palUom = rs.getString("paluom");
		}

		// get unit quantity for the receive uom
		try {
			retStatus = 0;
			rs = session.executeCommand("[ select untqty "
					                + "  from prtftp_dtl "
					                + " where prtnum = '"
					                + _prtNum + "' "
					                + "   and prt_client_id = '"
					                + _prtClientId + "' "
					                + "   and uomcod = '"
					                + _rcvUom + "' "
					                + "   and ftpcod = '"
					                + _ftpCod + "' "
					                + "   and wh_id  = '"
					                + _whId + "' ]");
		} catch (MocaException e) {
			retStatus = e.getErrorCode();
		}
		if (retStatus == 0) {
			rs.next();
			untQty = rs.getInt("untqty");
		}

        // validate the invsts
		if (!_invSts.isEmpty()) {
			try {
				retStatus = 0;
				rs = session.executeCommand("[ select codval " + "from codmst " + "   where colnam = 'invsts' " + "     and codval = '" + _invSts
							+ "' ] ");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (retStatus == 0) {
				rs.next();
				wrkInvSts = _invSts;
			}
        }
		
		

		    String wrkCatchCod = "";
			
			if (!_catchCod.trim().isEmpty()) {
				wrkCatchCod = _catchCod.trim();
			}
			
			String serLvl = "";
			if (_lodLvl.equals("S")) {
				try {
					retStatus = 0;
					// As in the adjust builder, serial level D routes case-level identifies to the
					// box branch.
					rs = session.executeCommand(" check serial number capture required " +  					  
	 					  "     where prtnum= '" + _prtNum + "' " +
	 					  "       and prt_client_id= '" + _prtClientId + "' " +
	 					  "       and cur_frm_typ = '" + "INBOUND" + "' " +
	 					  "       and wh_id = '" + _whId + "' ");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
                if (retStatus == 0) {
                    rs.next();
                   	serLvl = rs.getString("ser_lvl").trim();
                }
			}
            	// check if load lodnum here...
			try {
				retStatus = 0;
				rs = session.executeCommand("[ select lodnum "
						                  + "    from invlod "
						                  + "   where lodnum= '"
						                  + _lodNum + "' ] ");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (retStatus == 0) {
				loadExists = true;
			}
			
			//construct the start of creating the create inventory

			String startString = " create inventory "
					+ " where prtnum='" + _prtNum + "' "
					+ "   and prt_client_id='" + _prtClientId + "' "
					+ "   and orgcod='" + _orgCod + "' "
					+ "   and revlvl='" + _revLvl + "' "
					+ "   and lotnum='" + _lotNum + "' "
					+ "   and supnum='" + _supNum + "' "
					+ "   and sup_lotnum='" + _sup_lotNum + "' "
					+ "   and invsts='" + wrkInvSts + "' "
					+ "   and untcas=" + _untCas 
					+ "   and untpak=" + _untPak 
					+ "   and usr_id='" + session.getGlobalVar("USR_ID") + "' "
					+ "   and devcod='" + session.getGlobalVar("DEVCOD") + "' "
					+ "   and ftpcod='" + _ftpCod + "' "
					+ "   and movref='" + _movRef + "' " 
					+ "   and client_id='" + _prtClientId + "' "
					+ "   and oprcod = '" + _oprCod 	+ "' "
					+ "   and adj_ref1 = '" + _adjRef1 	+ "' "
					+ "   and adj_ref2 = '" + _adjRef2 	+ "' "
					+ "   and reacod = '" + _reaCod 	+ "' "
					+ "   and wh_id = '" + _whId + "' "
					+ "   and asset_typ = '" + _assetTyp + "' "	
					+ "   and actcod = '" + actcod	+ "' "
			        + "   and uomcod = '" + _rcvUom + "' ";
					
			// add optional params
			if (!_agePflNam.trim().isEmpty()) {
				startString = startString + " and age_pflnam = '" 	+ _agePflNam.trim() + "' ";
			}

			if (!_manDte.trim().isEmpty()) {
				startString = startString + " and mandte = '" + _manDte.trim() + "' "; 
			}

			if (!_expireDte.trim().isEmpty()) {
				startString = startString + " and expire_dte = '" + _expireDte.trim() 	+ "' ";
			}
			
		    //construct the load_attr_flg string
			if(_load_attr1_flg != null && !_load_attr1_flg.isEmpty()){
				startString = startString + " and load_attr1_flg = " + _load_attr1_flg + " ";
			}
			
			if(_load_attr2_flg != null && !_load_attr2_flg.isEmpty()){
				startString = startString + " and load_attr2_flg = " + _load_attr2_flg + " ";
			}
			
			if(_load_attr3_flg != null && !_load_attr3_flg.isEmpty()){
				startString = startString + " and load_attr3_flg = " + _load_attr3_flg + " ";
			}
			
			if(_load_attr4_flg != null && !_load_attr4_flg.isEmpty()){
				startString = startString + " and load_attr4_flg = " + _load_attr4_flg + " ";
			}
			
			if(_load_attr5_flg != null && !_load_attr5_flg.isEmpty()){
				startString = startString + " and load_attr5_flg = " + _load_attr5_flg + " ";
			}

			String middleString;
			final String srcLoc;

			// Counts take stock from PERM-CNT-LOC; everything else comes from PERM-CRE-LOC.
			if (_oprCod.equals("CNTAUD") || _oprCod.equals("UAUD")) {
				srcLoc = "PERM-CNT-LOC";
			} else {
				srcLoc = "PERM-CRE-LOC";
			}

            if (udia_clause.length() > 0 )
                startString = startString + udia_clause;

			if (loadExists) {
				middleString = " and srcloc = '" + srcLoc + "' "
						 + " and dstloc='" + _dstLoc + "'   "
						 + " and dstlod='" + _lodNum + "'  ";
			} else {
				middleString = " and srcloc = '" + srcLoc + "' "
			             + " and dstloc='" + _dstLoc + "'   "
					     + " and lodnum='" + _lodNum	+ "'  ";
			}

			if (_lodLvl.equals("L")) {
				String catchQtyString = "";
				if (wrkCatchCod.equals("R")) {
					catchQtyString = " and catch_qty = '" + _catchQty + "' ";
				}				
				if (_rcvUom.equals(palUom)) {
					useQty = untPal;
				} else {
					useQty = untQty * uomQty;
				}
				// Load-level quantity follows the pallet or units-times-count rule.
				String endString = " and untqty=" + useQty + catchQtyString;

				try {
					retStatus = 0;
					rs = session.executeCommand(startString + middleString + endString + bondedStr);
					if (retStatus == 0 && cstmsBndFlg == 1) {
						rs = session.executeCommand(
                                "[ select rttn_id " +
                                "  from invdtl, " +
                                "       invsub, " +
                                "       invlod " +
                                "  where invlod.lodnum = invsub.lodnum " +
                                "   and invsub.subnum = invdtl.subnum " +
                                "   and invlod.lodnum = '" + _lodNum + "'" +
                                "   and prtnum = '" + _prtNum + "' " +
                                "   and prt_client_id = '" + _prtClientId + "' " +
                                "   and invlod.wh_id  = '" + _whId + "' ]");
						if (retStatus == 0) {
							rs.next();
						}
							
					}
				} catch (MocaException e) {
					if (e.getErrorCode() != 0) {
						throw e;
					}
				}				
			} else {
				Iterator<CSubRec> i = subArr.iterator();
				while (i.hasNext()) {
			       	CSubRec subRec = i.next();
			        if (_lodLvl.equals("S") && (serLvl.trim().isEmpty() || !serLvl.equals("D"))) {
				       String catchQtyString = "";
				       if (wrkCatchCod.equals("R")) {
					       catchQtyString = " and catch_qty = '" + subRec.getCatchQty() + "' ";
			           }
					   // Case quantities follow the same remQty rule as
					   // internalProcessAdjIdentify.
					   if (remQty < 0) {
						   if (untQty >= untCas) {
              			       remQty = untCas;
	    	    		   } else {
	    		    		   remQty = untQty * uomQty;
		    			   }
				       }
					   if (remQty > untCas) {
						   remQty = remQty - untCas;
    					   useQty = untCas;
					   } else {
   					       useQty = remQty;
					   }
					   String endString = " and subnum='" + subRec.getSubNum() + "' "
						            + " and untqty=" + useQty
						            + " and sub_asset_typ = '" + subRec.getAssetType() + "' " 
						            + catchQtyString;
				       try {
					       retStatus = 0;
					       // Case creates here carry neither the customs clauses nor an adjust
					       // follow-up.
					       rs = session.executeCommand(startString + middleString + endString);
				       } catch (MocaException e) {
					       if (e.getErrorCode() != 0) {
						       throw e;
					       }
				       }						
	    			} else {
					   boolean firstDtl = true;
					   Iterator<CDtlRec> di = subRec.getDtlArr().iterator();
					   while (di.hasNext()) {
						  CDtlRec dtlRec = di.next();
						  String catchQtyString = "";
						  if (wrkCatchCod.equals("R")) {
							 catchQtyString = " and catch_qty = '" + dtlRec.getCatchQty() + "' ";
						  }
						  final String dsqlString;
						  if (!firstDtl) {
                             String endString = " and dstsub='" + subRec.getSubNum() + "' "
							      + " and dtlnum='" + dtlRec.getDtlNum() + "' "
							      + " and untqty=1 "	
							      + " and sub_asset_typ = '" + subRec.getAssetType() + "' "
							      + catchQtyString;    		
							  dsqlString = startString + middleString	+ endString;

     					   } else {
						      // The first box creates the case and switches later boxes and cases
						      // to the load by dstlod.
						      firstDtl = false;
						      String endString = " and subnum='" + subRec.getSubNum() + "' "
							      + " and dtlnum='" + dtlRec.getDtlNum() + "' "
							      + " and untqty=1 "
							      + " and sub_asset_typ = '" + subRec.getAssetType() + "' "
							      + catchQtyString;    		
							dsqlString = startString + middleString	+ endString;
							middleString = " and dstlod='" + _lodNum+ "' ";
							if (_oprCod.equals("CNTAUD") || _oprCod.equals("UAUD")) {
								middleString = middleString + " and srcloc ='PERM-CNT-LOC' ";
							}
						  }
						  try {
							 retStatus = 0;
							 // Each box is created with quantity 1 from the same startString.
							 rs = session.executeCommand(dsqlString);
						  } catch (MocaException e) {
							 if (e.getErrorCode() != 0) {
								throw e;
							 }
						  }
						  
	    		    	}
		    	   	  }
	    		   middleString = " and dstlod='" + _lodNum + "' ";
				}
			}
			
			final String dsqlString = "process lms identification event where lodnum = '" + _lodNum + "' " + "  and oprcod = '" + _oprCod + "'" + "  and wh_id = '" + _whId + "'";
			try {
				retStatus = 0;
				rs = session.executeCommand(dsqlString);
			} catch (MocaException e) {
				if (e.getErrorCode() != 0) {
					throw e;
				}
			}
			if (retStatus != 0) {
				throw new MocaException(retStatus);
			}
	}
	

	
	
	/**
	 * These getter and setter pairs only park result sets for screens; getSummDspRS and
	 * setSummaryDspRS share summRs.
	 */
	public MocaResults getRackQuizRS() {
		return rackQuizRS;
	}


	public MocaResults getSummDspRS() {
		return summRs;
	}


	public void setRackQuizRS(MocaResults rackQuizRS) {
		this.rackQuizRS = rackQuizRS;
	}


	public void setSummaryDspRS(MocaResults summRS) {
		this.summRs = summRS;
	}
	
    /**
     * Method returns date in custom format
     * 
     * @param var_nam
     * @param inp_dte
     * @param frmId
     * @return
     * @throws MocaException
     */
    public String getDateInCustomFormat(String var_nam, Date inp_dte, String frmId) throws MocaException {
    	// A null date gives an empty string; otherwise the date is rendered with sdf as
    	// yyyyMMddHHmmss and handed to the string overload.
    	if (inp_dte == null)
    		return "";
    	
    	final String inp_dte_str = sdf.format(inp_dte);
    	return getDateInCustomFormat(var_nam, inp_dte_str, frmId);
    }
    
    /**
     * Method returns date in custom format
     * 
     * @param var_nam
     * @param inp_dte
     * @param frmId
     * @return
     * @throws MocaException
     */
    public String getDateInCustomFormat(String var_nam, String inp_dte, String frmId) throws MocaException {
    	 String fmt_dte = "";
    	 if (inp_dte == null) {
    		 return fmt_dte;
    	 }
    	 // Null or blank input returns an empty string without running a command.
    	 inp_dte = inp_dte.trim();
    	 if (inp_dte.isEmpty()) {
    		 return fmt_dte;  
    	 }
    	 // Positional arguments: %1$s is var_nam, %2$s the trimmed date and %3$s frmId. The
    	 // pipeline lists the date formats for the variable and form, formats the date with
    	 // fmt_str, and on failure sets return status 2961 with the date and variable name;
    	 // otherwise it publishes fmt_dte.
    	 final String cmd = String.format("list rf date formats " +
    		 "   where var_nam = '%1$s' " + 
    		 "     and frm_id = '%3$s' " +  
    	 "| format date " + /* fails if the current format cannot format the date requested */
    	 "   where date = '%2$s' " +   
    	 "     and fmt_str = @fmt_str " +   
    	 "catch(@?) " +    
    	 "| if (@? != 0) { " +
    	 "   set return status " +  
    	 "       where status = 2961 " + 
 		 "         and dteval='%2$s' " + 
 		 "         and dtenam='%1$s'} else { " + 
   		 "    publish data " + 
   		 "       where fmt_dte = @fmt_dte }"
	     ,var_nam,inp_dte,frmId );
    	 // The first row's fmt_dte is returned; no row leaves the empty string.
    	 MocaResults rs = session.executeCommand(cmd);
    	 if (rs.next()) {
    		 fmt_dte = rs.getString("fmt_dte");
    	 }
    	 return fmt_dte;
    }

    /**
     * Method returns date in standard format
     * 
     * @param var_nam
     * @param fmt_dte
     * @param frmId
     * @return
     * @throws MocaException
     */
    public String getDateInStandardFormat(String var_nam, String fmt_dte, String frmId) throws MocaException {
    	 String std_dte = "";
    	 if (fmt_dte == null) {
    		 return std_dte;
    	 }
    	 // Null or blank input returns an empty string without a command.
    	 fmt_dte = fmt_dte.trim();
    	 if (fmt_dte.isEmpty()) {
    		 return std_dte;
    	 }
    	 // The two %s take the date and var_nam in order and %3$s takes frmId; the first row's
    	 // xlt_date is returned.
    	 final String cmd = String.format("get rf translated date " +
	     "   where date = '%s' "+    
	     "     and var_nam = '%s' "+    
	     "     and frm_id  = '%3$s'",fmt_dte,var_nam,frmId);    
    	 MocaResults rs = session.executeDSQL(cmd);
    	 if (rs.next()) {
    		 std_dte = rs.getString("xlt_date");
    	 }
    	 return std_dte;
    }
    
    /**
     * List the template to use for generating the barcodes on an rf screen.  The
     * template to use may vary depending on the display values.
     * 
     * @param display Instance of the display.
     * 
     * @return MOCA command to execute to list the template to use.
     */
    public static String getBarCodeTemplateCmd(IDisplay display) {
    	// Starts from the warehouse filter and adds one clause per display variable that is
    	// non-null and non-blank after trimming, doubling single quotes: a PICKUP_A.movlod of L'1
    	// adds and lodnum = 'L''1'.
    	String cmd =  "list bar code templates inline " + 
    	   "   where wh_id = '" + display.getVariable("global.wh_id") + "'";
    	// Each pair maps a display variable to the command argument it fills;
    	// getValidatePickAttributesCmd uses the same eight pairs.
    	final String[][] fields_list =
    		{{"PICKUP_A.dsploc","stoloc"},{"PICKUP_A.movlod","lodnum"},{"PICKUP_A.movsub","subnum"},{"PICKUP_A.movdtl","dtlnum"}
  		    ,{"PICKUP_A.movprt","prtnum"},{"PICKUP_A.movprtcli","prt_client_id"},{"PICKUP_A.dspsts","invsts"},{"PICKUP_A.invsts_prg","invsts_prg"} };
        for (String fields[] : fields_list)   {
    	  String value = display.getVariable(fields[0]);
    	  if (value != null)   {
    		  value = value.trim();
    		  if (!value.isEmpty()) {
    			  cmd = cmd + " and " + fields[1] + " = '" + value.replace("'", "''") + "'" ;
  		      }
    	  }
    	}
    	return cmd;
    }
    
    /**
     * Validate the item, lot number, client code, and pick detail attributes passed from the
     * client.  
     * 
     * @param display Instance of the display.
     * 
     * @return MOCA command to execute to validate the pick attributes.
     */
    public static String getValidatePickAttributesCmd(IDisplay display) {
    	// Same construction as getBarCodeTemplateCmd over the same variables, ending in validate
    	// pick attributes.
    	String cmd =  "validate pick attributes " + 
    	   "   where wh_id = '" + display.getVariable("global.wh_id") + "'";
    	final String[][] fields_list =
    		{{"PICKUP_A.dsploc","stoloc"},{"PICKUP_A.movlod","lodnum"},{"PICKUP_A.movsub","subnum"},{"PICKUP_A.movdtl","dtlnum"}
    		,{"PICKUP_A.movprt","prtnum"},{"PICKUP_A.movprtcli","prt_client_id"},{"PICKUP_A.dspsts","invsts"},{"PICKUP_A.invsts_prg","invsts_prg"} };
    	for (String fields[] : fields_list)   {
    		String value = display.getVariable(fields[0]);
    		if (value != null)   {
    			value = value.trim();
    			if (!value.isEmpty()) {
    				cmd = cmd + " and " + fields[1] + " = '" + value.replace("'", "''") + "'" ;
    			}
    		}
    	}
    	return cmd;
    }
    
    /**
     * Rollback the serial number that was captured to the load prior to and orig_subnum
     * that was broke down into individual serials.
     * 
     * @param _display      Instance of the display.
     * @param _srcloc       Source location being processed.
     * @param _origLodnum   lodnum of the original load being matched
     * @param _origSubnum   subnum of the original load being matched
     * @param _newLodnum    lodnum of the new load that had cases created from it
     * @param _lodflg       flag indicating if the load should be a loose pack or not (0/1 - 0 is loose pack)
     * @param _fndPos       The position (0 based) from where the search had to transpire.
     * @param _prtNum       Primary item number for the serial number capture.
     * @param _prtClientId  Primary client id (owner id) for the serial number capture.
     * @param _invsts       Inventory status for the serial number capture.
     * @param _lotNum       Lot number for the serial number capture.
     * @param _orgCod       Origin code for the serial number capture.
     * @param _revLvl       Revision level for the serial number capture. 
     * @param _supNum       Supplier number for the serial number capture.
     * @param _untCas       Case quantity for the item.
     * @param _untPak       Pack quantity for the item.
     * 
     * @throws Exception
     */
    public static void rollbackOubSerialCapture(IDisplay    _display,
    		                                    String      _srcloc,
    		                                    String      _origLodnum,
    		                                    String      _origSubnum,
    		                                    String      _newLodnum,
    		                                    String      _lodflg,
    		                                    String      _fndPos,
    		                                    String      _prtNum,
    		                                    String      _prtClientId,
    		                                    String      _invsts,
    		                                    String      _lotNum,
    		                                    String      _orgCod,
    		                                    String      _revLvl,
    		                                    String      _supNum,
    		                                    String      _untCas,
    		                                    String      _untPak) throws Exception {
    	// Static: runs on the session of the given display and reads the warehouse from its
    	// globals.
    	int retStatus = 0;
    	    IFrameworkSession session = _display.getSession();
		    MocaResults rs = null;
			String whId = session.getGlobalVar("WH_ID");
			String serLvl = null;
			String serTyp = null;
			String lodlvl = null;
			String buffer = null;
			                                	
			/*
			 * Only proceed when the original load was found at position 0.
			 */
			if (_fndPos.equals("0")) {
				// Runs only when _fndPos is "0"; other positions return without any command.
				try {
					// Reads serial type, serial level and load level for a part that has both
					// serial fields set and a prt_ser_typ row; any error leaves them null.
					rs = session.executeCommand(
							" [select ser_typ, " +
							"         ser_lvl, " +
							"         lodlvl " +
							"    from prtmst_view " +
							"   where prtnum        = '" + _prtNum + "'" +
							"     and prt_client_id = '" + _prtClientId + "'" +
							"     and wh_id         = '" + whId + "'" +
							
                           "     and ser_typ is not null " +
							"     and ser_lvl is not null " +
							"     and exists (select 1 " +
							"                   from prt_ser_typ " +
							"                  where prtnum        = '" + _prtNum + "'" +
							"                    and prt_client_id = '" + _prtClientId + "')]");
                } catch (MocaException ex) {
					retStatus = ex.getErrorCode();
                }
				if ((rs != null) && (retStatus == 0)) {
					rs.next();
					serTyp  = rs.getString("ser_typ");
					serLvl  = rs.getString("ser_lvl");
					lodlvl  = rs.getString("lodlvl");
                }

				// Only parts of serial type OUTCAP_ONLY get the reverse explode, which receives
				// the original and new load numbers and the item attributes.
				if (serTyp != null && serTyp.equals("OUTCAP_ONLY") ) {
					/*
					 *  Call MOCA to process the reverse action of removing inventory from the load for outbound
					 *  serial number line that is being processed.
					 */	
					buffer = "    process reverse explode for outbound serial number capture " +
							"      where lodlvl = '" + lodlvl + "' " +
							"      and ser_lvl = '" + serLvl + "' " +
							"      and srcloc = '" + _srcloc+ "' " +
							"      and orig_lodnum = '" + _origLodnum + "' " +
							"      and orig_subnum = '" + _origSubnum + "' " +
							"      and new_lodnum = '" + _newLodnum + "' " +
							"      and prtnum = '" + _prtNum + "' " +
							"      and prt_client_id ='" + _prtClientId + "' " +
							"      and invsts = '" + _invsts + "' " +
							"      and lotnum = '" + _lotNum + "' " +
							"      and orgcod = '" + _orgCod + "' " +
							"      and revlvl = '" + _revLvl + "' " +
							"      and supnum = '" + _supNum + "' " +
							"      and untcas = '" + _untCas + "' " +
							"      and untpak = '" + _untPak + "' " +
							"      and lodflg = '" + _lodflg + "' " +
							"      and wh_id  = '" + whId + "'";

					try {
						rs = null;
						retStatus = 0;
						// Errors are kept in the local retStatus and not thrown, so the method
						// ends normally even when the reverse explode fails.
						rs = session.executeDSQL(buffer);
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
				}
			}
    }

	/**
	 * Method stores the map
	 * List_id, TO_id
	 * @param listId
	 * @param toId
	 */
	public void setToIdMap(String listId, String toId) {
	    // For cluster pick list id first and then to id
	    // An entry without a to_id is only inserted the first time a
	    // list id is seen, so the to_id entered by the user
	    // the first time is kept
	    if(toId != null || !toIdMap.containsKey(listId)) {
	      // Writes happen when toId is not null or the list id is new. Trace: (L1, null) stores L1
	      // -> null with history [null]; a second (L1, null) changes nothing; (L1, T1) stores T1
	      // with history [null, T1]; (L1, T2) stores T2 with history [null, T1, T2].
	      toIdMap.put(listId, toId);
	      List<String> theList = multiToIdMap.get(listId);
	      if(theList == null) {
	        List<String> newList = new ArrayList<String>();
	        newList.add(toId);
	        multiToIdMap.put(listId, newList);
	      } else if(!theList.contains(toId)) {
	        // A to id already in the history is not added twice, though toIdMap still moves to it.
	        theList.add(toId);
	      }
	    }
	    log.trace("LIST ID IN HASH MAP: " + listId + " TO ID " + toId);
	}

	/**
	 * Method returns to_id of the hash map
	 * @param listId
	 * @return
	 */
	public String getToIdMap(String listId) {
	    // Null when the list id is absent or was stored with a null to id.
	    return toIdMap.get(listId);
	}
    
	/**
	 * Method for removing list_id, to_id from hash map
	 * @param listId
	 */
	public void removeToIdMap(String listId) {
	    // Removes the list id from both maps so the latest value and the history stay in step.
	    toIdMap.remove(listId);
	    multiToIdMap.remove(listId);
	    log.trace("LIST ID Removed IN HASH MAP: " + listId);
	}

	/**
	 * Method for clearing Map
	 * 
	 */
	public void clearToIdMap() {
	    toIdMap.clear();
	    multiToIdMap.clear();
	}

	public int getNumberOfToIds(String listId) {
	  int numberOfToIds = 0;
	  // Counts the history entries, a null entry included; an unknown list id gives 0.
	  List<String> theList = multiToIdMap.get(listId);
	  if(theList != null)
	    numberOfToIds = theList.size();
	  return numberOfToIds;
	}

	public boolean listContainsToId(String listId, String toId) {
	  boolean containsToId = false;
	  List<String> theList = multiToIdMap.get(listId);
	  if(theList != null && theList.contains(toId))
	    containsToId = true;
	  return containsToId;
	}

	public boolean searchToIdMap(String toId) {
	  // Searches only the latest to id of each list, not the history in multiToIdMap.
	  return (toIdMap.containsValue(toId));
	}

	public List<String> getCollectiveListIds() {
	  List<String> theList = new ArrayList<String>();
	  // Copies the list ids into a new list, in HashMap iteration order, which is unspecified.
	  Iterator<String> mapIter = multiToIdMap.keySet().iterator();
	  while (mapIter.hasNext()) {
	    theList.add(mapIter.next());
	  }
	  return theList;
	}

	public boolean containsOverlappingToIds(String listId1, String listId2) {
	  boolean hasOverlaps = false;
	  List<String> toIdsList1 = multiToIdMap.get(listId1);
	  List<String> toIdsList2 = multiToIdMap.get(listId2);
	  // Both list ids must have history entries; a missing one gives a null list and a
	  // NullPointerException. The first shared to id ends the scan.
	  Iterator<String> iter = toIdsList1.iterator();
	  while(iter.hasNext()) {
	    if(toIdsList2.contains(iter.next()))
	    {
	      hasOverlaps = true;
	      break;
	    }
	  }
	  return hasOverlaps;
	}
	
	/**
	 * Method returns string with all list_ids and to_ids
	 * are comma separated and delimited by :
	 * @return
	 */
    public String getAllToIdMap ( ) {
        String list_id_str = null;
        String to_id_str = null;
        String result = null;

        
	    // Builds "list ids:to ids", each part comma-joined in HashMap iteration order, e.g.
	    // {L1=T1, L2=T2} gives L1,L2:T1,T2; after the first entry a null to id adds nothing to the
	    // second part, and an empty map returns null.
	    for (Map.Entry<String, String> entry : toIdMap.entrySet()) {
	    	if (list_id_str == null && to_id_str == null) {
	    		list_id_str = entry.getKey();
	    		if (entry.getValue() != null) {
	    		  to_id_str = entry.getValue();
	    		} 
	    		
	    	} else {
	    		list_id_str = list_id_str + "," + entry.getKey();
	    		if (entry.getValue() != null) {
	    		   to_id_str = to_id_str + "," + entry.getValue();
	    		}
	    	}
	    }
	    
	    if (list_id_str != null) {
	    	result = list_id_str + ":" + to_id_str;
	    }
	    
	    log.trace("result is " + result);
	    return result;     
    }
    
    
	/**
	 * Method for checking in toIdMap for list id exists
	 * @param listId
	 * @return
	 */
	public boolean existToIdMap(String listId) {
	    // For cluster pick list id first and then to id
	    String to_id = toIdMap.get(listId);
	    // The literal text "null" counts as absent, as does a missing or null value.
	    return ((to_id != null) && !(to_id.equals("null")));
	}
	

	/**
	 * Checks whether LMS transactions must be sent for the user
	 * of the display.
     */
    public boolean checkLMSTransRequired (IDisplay display) {
	    MocaResults flgrs = null;
	    MocaResults lmsrs = null;
	    
	    // When unmeasured_flg is anything but 1 the answer is true; otherwise the LMS
	    // configuration decides, true only when snd_data_for_unmeasured_usr is 1. Any MOCA error
	    // gives false.
	    try {
	    	flgrs = session.executeCommand("get unmeasured flag " +
	    			"  where usr_id = '" + display.getVariable("global.usr_id") + "'");
	    	
	    	flgrs.next(); 
	    	
	    	if (flgrs.getInt("unmeasured_flg") != 1) {
	    		return true;
	    	}
	    	
	    	lmsrs = session.executeCommand("get lms configuration " +
	    			" where usr_id = '" + display.getVariable("global.usr_id") + "'" +
	    			"  and wh_id = '" + display.getVariable("global.wh_id") + "' ");
	    	lmsrs.next();
	    	
	      	if (lmsrs.getInt("snd_data_for_unmeasured_usr") != 1) {
	      		return false;
	    	}
	    	
	    	return true;
	    } catch (MocaException e) {
	    	return false;
	    } 
    }
    

    /**
     * Log the LM procedure for picking of a carton.
     * A single kit event is written for the kit cartons of the device
     * whose appqty = 0.
     * 
     * @param display    IDisplay
     * @param singleCarton Is this for a single carton or not.
     * 
     * @throws MocaException
     */
    public void logLmProcedureForCartonPick(IDisplay display, boolean singleCarton) throws MocaException {
    	MocaResults rs = null;
    	String strSrcAre = "";
    	String strDstAre = "";
    	String strListId = "";
    	String strActcod = "";
    	int intKitCtn = 0;
    	
    	// Does nothing unless the INIT_POLICIES.lmsinstalled variable is Y and
    	// checkLMSTransRequired agrees; that variable must be non-null.
    	try {
	    	/*
	    	 * If LM is installed and LMS transactions are required
	    	 * for the user, proceed forward.
	    	 */
	    	if (display.getVariable("INIT_POLICIES.lmsinstalled").equals("Y") && checkLMSTransRequired(display)) {
		    	// Get LM event details.
		    	rs = null;
		    	// The device code doubles as a location: its area becomes both the source and
		    	// destination area of the event.
		    	rs = session.executeCommand("[select arecod " +
					    		                    "    from locmst " +
					    		                    "   where stoloc = '" + display.getVariable("global.devcod") + "'" +
					    		                    "     and wh_id  = '" + display.getVariable("global.wh_id") + "']");
		    	if (rs != null && rs.next()) {
		    		strSrcAre = rs.getString("arecod");
		    		strDstAre = rs.getString("arecod");
		    	}
	
		    	/*
	    		 * Find out if we are working to kit or just a regular pick.
	    		 */
	    		rs = null;
		        // count(*) returns one row even with no matches, so the count of this device's kit
		        // work headers with appqty 0 is read; a single carton forces 1.
		        rs = session.executeCommand("[select count(*) totctn, " +
		            	                    "        max(list_id) lst_id " +
		                                    "    from pckwrk_hdr " +
				                            "   where ackdevcod = '" + display.getVariable("global.devcod") + "'" +
				                            "     and wrktyp    = '" + "K" + "'" +
				                            "     and appqty    = '0'" +
				                            "     and wh_id     = '" + display.getVariable("global.wh_id") + "']");
		    	if (rs != null && rs.next()) {
		    		if (singleCarton) {
					  intKitCtn = 1;
		    		} else {
			 		   intKitCtn = rs.getInt("totctn");
		    		}
	   				strListId = rs.getString("lst_id");
		    	}
	
		        // max(list_id) is null when none of those headers belongs to a list, giving
		        // KITPCK, otherwise LSTPCK.
		        if (strListId == null) {
					strActcod = "KITPCK";
				} else {
					strActcod = "LSTPCK";
				}
	
		        // The event is written only for a non-zero carton count, e.g. three open kit
		        // cartons with singleCarton false give casqty 3.
		        if (intKitCtn != 0) {
			    	/*
			    	 * Send the kit event.
			    	 */
			    	rs = null;
			    	rs = session.executeCommand("write lms actuals event " +
			    			                    " where actcod = '" + strActcod + "'" +
				                                "   and lmscod = '" + "D" + "'" +
				                                "   and lmstyp = '" + "A" + "'" +
				                                "   and casqty = '" + intKitCtn + "'" +
				                                "   and srcare = '" + strSrcAre + "' " +
				                                "   and srcloc = '" + display.getVariable("global.devcod") + "'" +
				                                "   and dstare = '" + strDstAre + "' " +
				                                "   and dstloc = '" + display.getVariable("global.devcod") + "'" +
				                                "   and usr_id = '" + display.getVariable("global.usr_id") + "'" +
				                                "   and devcod = '" + display.getVariable("global.devcod") + "'" +
				                                "   and wh_id = '" + display.getVariable("global.wh_id") + "'" +
				                                "   and disc_proc_id = '" + strActcod + "'");
		        } 
	    	}
    	} catch (MocaException e) {
    		throw e;
    	}
    }
    
    /**
     * Utility method used to delete the serial dev_context entry for an
     * RF device. 
     * @param _display			instance of display
     */
    public static void deleteDevConOfSerial(IDisplay _display) 
    {
    	IFrameworkSession session = _display.getSession();
        String whId = session.getGlobalVar("WH_ID");
        String devCod = session.getGlobalVar("DEVCOD");
    	// dev_varnam is compared with the whole pipe-separated text as a single value; errors are
    	// ignored.
    	try 
		{
    		session.executeDSQL("[delete " +
    				            "   from device_context " +
		                        "  where devcod = '" + devCod +"'"  +
		                        "   and wh_id    = '" + whId + "'" +
		                        "   and dev_varnam = '" + "|ex_org_lodnum|stoloc|prtnum|new_lodnum|prt_client_id|lodflg|orig_subnum| " + "']");
		}
    	catch (MocaException E) 
		{
			//Do Nothing
    	}
    }
    
    /**
     * Method listPickInventoryMove 
     * 
     * @param theDisplay
     * @param argMap
     * @return
     * @throws MocaException
     */
	public static MocaResults listPickInventoryMove( IDisplay theDisplay
			                                       , Map<String, Object> argMap)
		throws MocaException                              
	{
		IFrameworkSession session = theDisplay.getSession();
		
		// Three-step pipeline: reset the asset type for the pick, add catch_qty to pck_catch_qty
		// only where it still equals app_catch_qty (catch(-1403) keeps no match from failing),
		// then process inventory move. Values come from argMap through %s, so a missing key prints
		// null; srcqty uses %d, so a non-integral value such as a String makes String.format throw
		// IllegalFormatConversionException.
		return session.executeDSQL(String.format
				( 
          "reset asset type for pick                               " +
          "where wrkref = '%s'                                   " +
          "and lodnum = '%s'                                   " +
          "and wh_id  = '%s'                             " +  
          "|                                                   " +
          "[update pckwrk_hdr                                      " +
          "set pck_catch_qty = pck_catch_qty + '%s'          " +
          "where wrkref        = '%s'                            " +
          "and pck_catch_qty = app_catch_qty] catch(-1403) " +
          "|                                                   " +
          "process inventory move                                  " +
          "where srcloc         = '%s'                           " +
          "and srclod         = '%s'                           " +
          "and srcsub         = '%s'                           " +
          "and srcdtl         = '%s'                           " +
          "and prtnum         = '%s'                           " +
          "and prt_client_id  = '%s'                           " +
          "and srcqty         = %d                             " +
          "and src_catch_qty  = '%s'                           " +
          "and dstloc         = '%s'                           " +
          "and dstlod         = '%s'                           " +
          "and dstsub         = '%s'                           " +
          "and newdst         = '%s'                           " +
          "and untcas         = '%s'                           " +
          "and untpak         = '%s'                           " +
          "and srcref         = '%s'                           " +
          "and usr_id         = '%s'                           " +
          "and devcod         = '%s'                           " +
          "and actcod         = '%s'                           " +
          "and oprcod         = '%s'                           " +          
          "and sernum_outcap  = '%s'                           " +
          "and sernum_sublmov = '%s'                           " +
		  "and wh_id          = '%s'                           " +
		  "and asset_typ      = '%s'                           " +
		  "and ign_restrict   = '%s'                           " +
  	 	  "and lotnum         = '%s'                           " + 
  	 	  "and uomcod         = '%s'                           " +
  	 	  "and ftpcod         = '%s'",
  	 	  argMap.get("wrkref"        ),
		  argMap.get("lodnum"        ),
		  argMap.get("wh_id"         ),
		  argMap.get("catch_qty"     ),
		  argMap.get("wrkref"        ),
		  argMap.get("srcloc"        ),
		  argMap.get("srclod"        ),
		  argMap.get("srcsub"        ),
		  argMap.get("srcdtl"        ),
		  argMap.get("prtnum"        ),
		  argMap.get("prt_client_id" ),
		  argMap.get("srcqty"        ),
		  argMap.get("src_catch_qty" ),
		  argMap.get("dstloc"        ),
		  argMap.get("dstlod"        ),
		  argMap.get("dstsub"        ),
		  argMap.get("newdst"        ),
		  argMap.get("untcas"        ),
		  argMap.get("untpak"        ),
		  argMap.get("srcref"        ),
		  argMap.get("usr_id"        ),
		  argMap.get("devcod"        ),
		  argMap.get("actcod"        ),
		  argMap.get("oprcod"        ),
		  argMap.get("sernum_outcap" ),
		  argMap.get("sernum_sublmov"),
		  argMap.get("wh_id"         ),
		  argMap.get("asset_typ"     ),
		  argMap.get("ign_restrict"  ),
		  argMap.get("lotnum"        ),
		  argMap.get("uomcod"        ),
		  argMap.get("ftpcod"        )
				        ));   
	}

    
    /**
     * Returns the staging flag of the display location's area as
     * ign_restrict value, "0" in directed mode.
     * 
     * @param theDisplay
     * @param warehouseId
     * @param displayLocation
     * @return
     * @throws MocaException
     */
    public static String getIgnRestrictValue( IDisplay theDisplay 
    		                                , String warehouseId
    		                                , String displayLocation) 
    		                                         throws MocaException
              
    {
    	// Directed mode returns "0" without a query; otherwise the staging flag of the location's
    	// area is returned, and "0" remains when catch(-1403) yields no row.
    	String ignRestrict = "0";
    	if ( !"Y".equals((theDisplay.getVariable("global.directed_mode"))))
    	{
    		IFrameworkSession session = theDisplay.getSession();
    		MocaResults ignRes = 
    			session.executeDSQL(String.format("[select aremst.stgflg                        " +
    					                          "from aremst                               " +
    					                          "join locmst                                 " +
    					                          "on locmst.arecod = aremst.arecod         " +
    					                          "and locmst.wh_id  = aremst.wh_id        " +
    					                          "where locmst.stoloc = '%s'                  " +
    					                          "and locmst.wh_id  = '%s'] catch(-1403)",
    					                          displayLocation,warehouseId));
    		if (ignRes.next())
    		{
    			ignRestrict = ignRes.getString("stgflg");	
    		}
    		ignRes.close();
    	}
 	    return ignRestrict;
    }
   
    /**
     * Get rf list details for the list group, location and item
     * 
     * @param theDisplay
     * @param warehouseId
     * @param listGroupId
     * @param displayLocation
     * @param displayPart
     * @return
     * @throws MocaException
     */
    public static MocaResults getRfListDetails( IDisplay theDisplay 
    		                                  , String warehouseId
    		                                  , String listGroupId
    		                                  , String displayLocation
    		                                  , String displayPart) 
    		                                         throws MocaException             
    {
    	IFrameworkSession session = theDisplay.getSession();
		return session.executeDSQL(String.format(
			   "get rf list details              " +
		       "where list_grp_id = '%s'       " +
			   "and wh_id       = '%s'       " +
			   "and srcloc      = '%s'       " +
			   "and prtnum      = '%s'",
			   listGroupId                            ,
			   warehouseId                            ,
			   displayLocation                        ,
			   displayPart ));
	 			   		 		
    }
    
    /**
     * Checks whether pick work remains to be performed for the list group
     * 
     * @param theDisplay
     * @param warehouseId
     * @param listGroupId
     * @return
     */
    public static boolean isMorePickWorkToPerform( IDisplay theDisplay 
    		                                     , String warehouseId
    		                                     , String listGroupId)              
    {
    	// Answers by outcome: true when the union returns a row, false when the query throws, as
    	// it does for no rows. The first half finds unfinished picks of the group outside types K
    	// and S; the second finds unfinished P or B picks in cartons belonging to the group's
    	// kits.
    	boolean retVal = true;
        IFrameworkSession session = theDisplay.getSession();
    	try {		
    			session.executeDSQL(String.format(
    				  "[select 'x'                                " +
    				  "from pckwrk_view pick                  " +
    				  "where list_grp_id  = '%s'                 " +
    				  "and wrktyp not in ('%s', '%s')          " +
    				  "and pick.pckqty  > pick.appqty          " +
    				  "and wh_id        = '%s'               " +
    				  "union                                  " +
    			      "select 'x'                                " +
    			      "from pckwrk_view kit                    " +
    			      "join pckwrk_view pick                     " +
    			      "on pick.ctnnum      = kit.subnum       " +
    			      "and pick.wrktyp     in ('%s', '%s')     " +
    			      "and pick.pckqty      > pick.appqty      " +
    			      "and kit.list_grp_id  = '%s']",
    				  listGroupId, "K", "S", 
  			          warehouseId, "P", "B", listGroupId));
  		}
    	catch (MocaException pickWorkEx)
    	{
    		retVal = false;
    	}    
    	return retVal;
    }

    /**
     * Verify if the Catch Qty is Enabled for the Item 
     * 
     * 
     * @param theDisplay
     * @param itemNumber
     * @param itemClientId
     * @return
     */
    public static boolean isItemCatchQtyEnabled(IDisplay theDisplay
    		                                  , String itemNumber
    		                                  , String itemClientId)  
    {
    	// True when a part master row with catch_cod S exists for the part and client; any error,
    	// such as no rows, gives false.
    	boolean isEnabled = true;
    	IFrameworkSession session = theDisplay.getSession();
    	try {
    		session.executeDSQL(String.format(
    			 "[select 'x'                     " +
    			 "from prtmst                 " +
    			 "where prtnum        = '%s'     " +
    			 "and prt_client_id = '%s'     " +
    			 "and catch_cod     = '%s']",
                 itemNumber, itemClientId, "S"));
    	}	
        catch (MocaException catchQtyEx)
        {
        	isEnabled = false;		
        }
        return isEnabled;
    }
    
    /**
     * Method getPositionID
     * 
     * @param theDisplay
     * @param warehouseId
     * @param workReference
     * @return
     */
    public static String getPositionID( IDisplay theDisplay
    		                          , String warehouseId
    		                          , String workReference)
    {
    	// Returns the first pos_id of the work reference; any error gives an empty string instead
    	// of null.
    	String posId = null;
    	IFrameworkSession session = theDisplay.getSession();
        try
        {
        	MocaResults posRes = 
        		session.executeDSQL(String.format("[select distinct pos_id    " +
        				                          "from pckwrk_hdr        " +
        				                          "where wrkref = '%s'       " +
        				                          "and wh_id  = '%s']",
        				                          workReference, warehouseId));
        	posRes.next();
        	posId = posRes.getString("pos_id");
        }
        catch (MocaException posEx)
        {
        	posId = "";
        }
        return posId; 	
    }
    
    /**
     * Method getQuantityForPickingUom
     * 
     * 
     * @param theDisplay
     * @param warehouseId
     * @param itemNumber
     * @param itemClientId
     * @param sourceLocation
     * @param unitQuantity
     * @return
     * @throws MocaException
     */
    public static MocaResults getQuantityForPickingUom( IDisplay theDisplay
    		                                          , String warehouseId
    		                                          , String itemNumber
    		                                          , String itemClientId
    		                                          , String sourceLocation
    		                                          , int unitQuantity)  
    		                                               throws MocaException
    {
    	IFrameworkSession session = theDisplay.getSession();
    	// unitQuantity is inserted with %d as a bare number; the other values are quoted.
    	return session.executeDSQL(String.format(
    		   "get quantity for picking uom     " +
    		   "where prtnum        = '%s'      " +
    		   "and prt_client_id = '%s'      " +
    		   "and stoloc        = '%s'      " +
    		   "and untqty        = %d        " +
    		   "and wh_id         = '%s'",
    	       itemNumber,itemClientId,sourceLocation,unitQuantity,warehouseId));
    }

    /**
     * This method processing carton pick
     * 
     * @param theDisplay
     * @param argMap
     * @return
     * @throws MocaException
     */
    public static MocaResults processCartonPick( IDisplay theDisplay
    		                      ,Map<String, Object> argMap)
    		                                   throws MocaException
    {
    	IFrameworkSession session = theDisplay.getSession();    	
    	// Arguments differ from the key names: devcod fills stoloc, dstloc and devcod; ctnnum
    	// becomes kitnum; movlod, movsub and movdtl are the source ids; pckqty is srcqty;
    	// catch_qty is src_catch_qty; dsp_to_id is dstsub; active_actcod is actcod; dst_asset_typ
    	// is asset_typ. crelod and pckqty use %d and must be integral numbers.
    	return session.executeDSQL(String.format(
    		"process carton pick             " +
    		"where crelod         = %d       " +
    		"and crekit         = '%s'     " +
   	        "and actcod         = '%s'     " +
   	        "and oprcod         = '%s'     " +
   	        "and stoloc         = '%s'     " +
   	        "and lodnum         = '%s'     " +
            "and kitnum         = '%s'     " +
   	        "and srcloc         = '%s'     " +
   	        "and lotnum         = '%s'     " +
   	        "and srclod         = '%s'     " +
   	        "and srcsub         = '%s'     " +
   	        "and srcdtl         = '%s'     " +
   	        "and prtnum         = '%s'     " +
   	        "and prt_client_id  = '%s'     " +
   	        "and srcqty         = %d       " +
   	        "and src_catch_qty  = '%s'     " +
   	        "and dstloc         = '%s'     " +
   	        "and dstsub         = '%s'     " +
   	        "and untcas         = '%s'     " +
   	        "and wrkref         = '%s'     " +
   	        "and usr_id         = '%s'     " +
   	        "and devcod         = '%s'     " +
   	        "and sernum_outcap  = '%s'     " +
   	        "and sernum_sublmov = '%s'     " +
   	        "and wh_id          = '%s'     " +
            "and asset_typ      = '%s'     " +
   	        "and load_attr1_flg = '%s'     " +
   	        "and load_attr2_flg = '%s'     " +
   	        "and load_attr3_flg = '%s'     " +
   	        "and load_attr4_flg = '%s'     " +
   	        "and load_attr5_flg = '%s'",   	    	
   	    	argMap.get("crelod"             ), 
            argMap.get("crekit"             ),
            argMap.get("active_actcod"      ),
            argMap.get("oprcod"             ),
            argMap.get("devcod"             ),
            argMap.get("lodnum"             ),
            argMap.get("ctnnum"             ),
            argMap.get("srcloc"             ),
            argMap.get("lotnum"             ),
            argMap.get("movlod"             ),
            argMap.get("movsub"             ),
            argMap.get("movdtl"             ),
            argMap.get("prtnum"             ),
            argMap.get("prt_client_id"      ),
            argMap.get("pckqty"             ),
            argMap.get("catch_qty"          ),
            argMap.get("devcod"             ),
            argMap.get("dsp_to_id"          ),
            argMap.get("untcas"             ),
            argMap.get("wrkref"             ),
            argMap.get("usr_id"             ),	
            argMap.get("devcod"             ), 
            argMap.get("sernum_outcap"      ), 
            argMap.get("sernum_sublmov"     ),
            argMap.get("wh_id"              ),
            argMap.get("dst_asset_typ"      ),
            argMap.get("load_attr1_flg"     ),
            argMap.get("load_attr2_flg"     ),
            argMap.get("load_attr3_flg"     ),
            argMap.get("load_attr4_flg"     ),
            argMap.get("load_attr5_flg"     )));
    }
      	
	
    /**
     * Method getCountNearZeroOperationCode
     * 
     * 
     * @param theDisplay
     * @return
     * @throws MocaException
     */
    public static MocaResults getCountNearZeroOperationCode( IDisplay theDisplay
    		) 
    		                                         throws MocaException             
    {
    	IFrameworkSession session = theDisplay.getSession();
    	// Reads the operation code of count type Z.
    	return session.executeDSQL(String.format(
    		   "[select oprcod           " +
    		   "from cnttyp          " +
    		   "where cnttyp = '%s']" ,
    		   "Z")) ;
    }
   
    /**
     * Method isUserValidForOpCode
     * 
     * 
     * @param theDisplay
     * @param warehouseId
     * @param deviceCode
     * @param userId
     * @param operationCode
     * @return
     */
    public static boolean isUserValidForOpCode( IDisplay theDisplay
    		                                  , String warehouseId
    		                                  , String deviceCode
    		                                  , String userId
    		                                  , String operationCode)      
    {
    	/*
    	 * User validation for near zero count.
    	 * We currently do this by calling the validate user for operation code command,
    	 * and trying to catch the success or failure of he command.
    	 */
      boolean isValid = true;
      IFrameworkSession session = theDisplay.getSession();
      // Valid when the validate command returns normally; any MOCA error counts as not valid.
      try {
    	session.executeDSQL(String.format(	 
    			  "validate user for operation code    " +                                 			  
    			  "where wh_id  = '%s'                " +
                  "and devcod = '%s'                " +
                  "and usr_id = '%s'                " +
                  "and oprcod = '%s'",
  		          warehouseId, deviceCode, userId, operationCode) );  	
    	} 
        catch (MocaException validEx)
        {
        	isValid = false;	
        }
        return isValid;
    }
    
    /**
     * Method isPerformCountRequired
     * 
     * 
     * @param theDisplay
     * @param warehouseId
     * @param itemNumber
     * @param itemClientId
     * @param loadNumber
     * @param storageLocation
     * @return
     */
    public static boolean isPerformCountRequired( IDisplay theDisplay
    		                                    , String warehouseId
    		                                    , String itemNumber
    		                                    , String itemClientId
    		                                    , String loadNumber
    		                                    , String storageLocation)     
    { 
    	boolean isRequired = true;
    	IFrameworkSession session = theDisplay.getSession();
        try 
        {
            // Required only when prf_cnt_flg reads exactly "true"; another value, a null, or any
            // MOCA error gives false.
            MocaResults countRes = 
            	session.executeDSQL(String.format(
      		      "get count near zero status         " +
      		      "where stoloc        = '%s'       " +
      		      "and prtnum        = '%s'       " +
      		      "and prt_client_id = '%s'       " +
      		      "and lodnum        = '%s'       " +
      		      "and wh_id         = '%s'",
      		      storageLocation,itemNumber,itemClientId,loadNumber,warehouseId)) ;
            countRes.next();
            String prfCntFlag = countRes.getString("prf_cnt_flg");
            if (!"true".equals(prfCntFlag))
            {
            	isRequired = false;
            }
        }
        catch (MocaException countEx)
        {
        	isRequired = false;	
        }
        return isRequired;
    }
    
    /**
     * Method checkSerialNumberCaptureRequired
     * 
     * 
     * @param theDisplay
     * @param warehouseId
     * @param itemNumber
     * @param itemClientId
     * @param currentFormType
     * @return
     * @throws MocaException
     */
    public static MocaResults checkSerialNumberCaptureRequired( IDisplay theDisplay
    		                                              , String warehouseId
    		                                              , String itemNumber
    		                                              , String itemClientId
    		                                              , String currentFormType) 
    		                                                     throws MocaException
    {
    	IFrameworkSession session = theDisplay.getSession();
    	return session.executeDSQL(String.format(
    	       "check serial number capture required     " +
    	       "where prtnum        = '%s'             " +
    	       "and prt_client_id = '%s'             " +
    	       "and wh_id         = '%s'             " +
    	       "and cur_frm_typ   = '%s'",
    	       itemNumber,itemClientId,warehouseId,currentFormType));
    }
    
    /**
     * Method isLoadExist
     * 
     * 
     * @param theDisplay
     * @param loadNumber
     * @return
     */
    public static boolean isLoadExist( IDisplay theDisplay
    		                         , String loadNumber)      
    {
    	boolean itExists = true;
    	IFrameworkSession session = theDisplay.getSession();
    	// Any MOCA error, not only no rows, is reported as a missing load.
    	try 
    	{
    		session.executeDSQL(String.format(
    			"[select 'x'              " +
    			"from invlod          " +
    			"where lodnum = '%s']",
    			loadNumber));  
    	}
        catch (MocaException existEx)
        {
        	itExists = false;	
        } 	
    	return itExists;
    }

    /**
     * Method updatePickToIdForAssets
     * 
     * 
     * @param theDisplay
     * @param listId
     * @param toId
     * @param workReference
     * @return
     */
    public static boolean updatePickToIdForAssets( IDisplay theDisplay
    		                                     , String listId
                                                 , String toId
                                                 , String workReference)      
    {
    	boolean successful = true;
    	IFrameworkSession session = theDisplay.getSession();
    	try 
    	{
    		// Only when the list has an asset type is the load holding sub toId written as
    		// pck_to_id of the work reference; catch(-1403) lets the if test the status, so a list
    		// without asset type updates nothing and still returns true.
    		session.executeDSQL(String.format(
      	          "[select 'x'                                    " +
      	  		  "from pcklst                                " +
      	  		  "where list_id    = '%s'                       " +
      	  		  "and asset_typ is not null] catch(-1403) " +
                  "|                                           " +
                  "if (@? = 0)                                 " +
                  "{                                               " +
                  "[select distinct lodnum                        " +
                  "from invsub                                " +
                  "where subnum = '%s']                      " +
                  "|                                           " +
                  "[update pckwrk_hdr                              " +
                  "set pck_to_id = @lodnum                   " +
                  "where wrkref    = '%s']               " +
                  "}",                 
                  listId, toId, workReference));  
    	}
        catch (MocaException updateEx)
        	{
        	successful = false;	
        	} 	
    	return successful;
    }
	 
    /**
     * Update to_id for list id and particular work reference
     * @param theDisplay
     * @param listId
     * @param toId
     * @param workReference
     * @return
     */
    public static boolean updatePickToIdForAssetsOnSpecificList( IDisplay theDisplay
    		                                                   , String listId
                                                               , String toId
                                                               , String workReference)      
    {
    	boolean successful = true;
    	IFrameworkSession session = theDisplay.getSession();
    	try 
    	{
    		// Same asset-type gate, but toId itself is written as pck_to_id, limited to this list
    		// and work reference.
    		session.executeDSQL(String.format(
      	          "[select 'x'                                    " +
      	          "from pcklst                                " + 
      	          "where list_id    = '%s'                       " +
      	  		  "and asset_typ is not null] catch(-1403) " +
                  "|                                           " +
                  "if (@? = 0)                                 " +
                  "{                                               " +
                  "[update pckwrk_hdr                              " +
                  "set pck_to_id = '%s'                      " +
                  "where list_id   = '%s'                        " +
                  "and wrkref    = '%s']               " +
                  "}",
                  listId, toId, listId, workReference));  
    	}
        catch (MocaException updateEx)
        	{
        	successful = false;	
        	} 	
    	return successful;
    }

    /**
     * Method processAssetForPick
     * 
     * 
     * @param theDisplay
     * @param assetId
     * @param displayToId
     * @param warehouseId
     * @return
     */
    public static boolean processAssetForPick( IDisplay theDisplay
    		                                 , String assetId
                                             , String displayToId
                                             , String warehouseId)      
    {
    	boolean successful = true;
    	IFrameworkSession session = theDisplay.getSession();
    	try 
    	{
    		// Success is the absence of a MOCA error; the display to id is passed as newlod.
    		session.executeDSQL(String.format(
        		  "process asset for pick    " +
        		  "where asset_id = '%s'     " +
        		  "and newlod   = '%s'    " +            
        		  "and  wh_id   = '%s'",
        		  assetId, displayToId, warehouseId));    
    	}
        catch (MocaException assetEx)
        	{
        	successful = false;
        	} 
    	return successful;
    }
    
    /**
     * Method validateRfProcessingAreaForLocation
     * 
     * 
     * @param theDisplay
     * @param warehouseId
     * @param storageLocation
     * @return
     */
    public static boolean validateRfProcessingAreaForLocation( IDisplay theDisplay
    		                                                 , String warehouseId
    		                                                 , String storageLocation)      
    {
    	boolean isValidated = true;
    	IFrameworkSession session = theDisplay.getSession();
    	try 
    	{
    		// True when the command returns normally, false on any MOCA error.
    		session.executeDSQL(String.format( 
            	  "validate rf processing area for location    " +
            	  "where stoloc = '%s'                        " +
            	  "and wh_id  = '%s'",
            	  storageLocation, warehouseId));
    	}
	    catch (MocaException validateEx)
	    {
	    	isValidated = false;	
	    } 
    	return isValidated;
    }
    
    /**
     * Method getAvailableInventoryForPickInLocation
     * 
     * 
     * @param theDisplay
     * @param warehouseId
     * @param workReference
     * @return
     * @throws MocaException
     */
    public static MocaResults getAvailableInventoryForPickInLocation( IDisplay theDisplay
    		                                                        , String warehouseId
    		                                                        , String workReference) 
                                                                               throws MocaException
    {
    	IFrameworkSession session = theDisplay.getSession();
        return session.executeDSQL(String.format(
          "list available inventory for pick in location     " +
          "where wrkref = '%s'                             " +
          "and wh_id  = '%s'",
          workReference, warehouseId));
    }
    
    /**
     * Method resetPositionId
     * 
     * 
     * @param theDisplay
     * @param workReference
     * @return
     */
    public static boolean resetPositionId( IDisplay theDisplay
    		                             , String workReference)      
    {
    	boolean successful = true;
    	IFrameworkSession session = theDisplay.getSession();
    	try 
    	{
    		// Blanks pos_id of the work reference; false on any MOCA error.
    		session.executeDSQL(String.format(
    			"[update pckwrk_hdr        " +
                "set pos_id = ''     " +     
                "where wrkref = '%s']",
                workReference));
    	}
        catch (MocaException updateEx)
        {
        	successful = false;	
        } 
    	return successful;
    }
    
    /**
     * Method getItemFootprintUnitQuantity
     * 
     * 
     * @param theDisplay
     * @param warehouseId
     * @param itemNumber
     * @param itemClientId
     * @param footprintCode
     * @param displayUom
     * @return
     * @throws MocaException
     */
    public static int getItemFootprintUnitQuantity(IDisplay theDisplay 
    		                             , String warehouseId
    		                             , String itemNumber
    		                             , String itemClientId
    		                             , String footprintCode
    		                             , String displayUom) throws MocaException
    {
    	IFrameworkSession session = theDisplay.getSession();
    	MocaResults untQtyRes = 
    		session.executeDSQL(String.format(
    			"[select untqty                  " +
    			"from prtftp_dtl             " +
    			"where prtnum        = '%s'     " +
    			"and prt_client_id = '%s'     " +
    			"and ftpcod        = '%s'     " +
    			"and uomcod        = '%s'     " +
    			"and wh_id         = '%s']",
                itemNumber, itemClientId, footprintCode, displayUom, warehouseId)); 

    	 // Reads untqty from the first row; a failing query throws to the caller.
    	 untQtyRes.next();
    	 return untQtyRes.getInt("untqty");
    }

    /**
     * For starter pallet item - Hash map of unique list_ids and lodnum for creation of pallet
     * @param list_id
     * @param wrkref
     * @param lodnum
     * @throws MocaException
     */
    public void pushLodInHashmapForStarterPallet(String list_id, String wrkref, String lodnum) throws MocaException {
        MocaResults rs = null;
        // Without a work reference nothing happens.
        if (wrkref != null) {
          try {
            // The list id of a starter-pallet pick replaces the list_id argument; a no-rows result
            // is ignored and other errors propagate.
            rs = session.executeDSQL("[select list_id "
                + "   from pckwrk_view "
                + "  where wrkref = '" + wrkref + "'"
                + "    and start_pal_flg = 1 "
                + "    and list_id is not null "
                + "   and wh_id = '" + session.getGlobalVar("WH_ID") + "']");
          } catch (MocaException e) {
            if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) {
              throw e;
            }
          }
          if (rs != null && rs.next()) {
            list_id = rs.getString("list_id");
            log.trace("List_id:" + list_id + "Lodnum:" + lodnum);
            // The load is recorded as the list's to id only when the list has none yet or an empty
            // one, so the first load seen for a starter-pallet list is kept.
            if (getToIdMap(list_id) == null 
                || getToIdMap(list_id).length() == 0) {
              log.trace("For list_id: " + list_id + " set lodnum: " + lodnum
                  + " as to_id");
              this.setToIdMap(list_id, lodnum);
            }
          }
        }
    }

    /**
     * Get lodnum for starter pallet item for a particular list. This is done to
     * avoid mixing items from different picklist into this particular starter pallet
     * @param prtnum
     * @param prt_client_id
     * @param wrkref
     * @param list_id
     * @param list_grp_id
     * @return
     * @throws MocaException
     */
    public String getLodnumForStarterPalletList(String prtnum, String prt_client_id, String wrkref,
                                                 String list_id, String list_grp_id)
                                                     throws MocaException {
        MocaResults lodnumRs = null;
        try {
          // If the work reference is a starter-pallet pick on a list, finds a load already holding
          // detail for the same part, work reference, ship line, list and list group; otherwise
          // the if block is skipped. The first lodnum is returned, and no row or the no-rows error
          // gives an empty string.
          lodnumRs = session.executeDSQL("[select 'x' "
              + "   from pckwrk_view "
              + "  where wrkref = '" + wrkref + "'" 
              + "    and start_pal_flg = 1 "
              + "    and list_id is not null "
              + "   and wh_id = '" + session.getGlobalVar("WH_ID") + "']"
              + "catch(-1403)" 
              + " |"
              + "if (@? = 0) " 
              + " { "
              + "  [select invlod.lodnum " 
              + "     from invlod," 
              + "          invsub,"
              + "          invdtl,"
              + "          pckwrk_view " 
              + "    where invlod.lodnum = invsub.lodnum "
              + "      and invsub.subnum = invdtl.subnum "
              + "      and invdtl.prtnum = pckwrk_view.prtnum "
              + "      and invdtl.wrkref = pckwrk_view.wrkref "
              + "      and invdtl.ship_line_id " 
              + "          = pckwrk_view.ship_line_id "
              + "      and pckwrk_view.start_pal_flg = 1 "
              + "      and pckwrk_view.prtnum = '" + prtnum + "'" 
              + "      and pckwrk_view.prt_client_id = '"
              + prt_client_id + "'" 
              + "      and pckwrk_view.wrkref = '" + wrkref+ "'"
              + "      and pckwrk_view.list_id = '" + list_id + "'"
              + "      and pckwrk_view.list_grp_id = '" + list_grp_id+ "']"
              + " }");

          if (lodnumRs.next()) {
              return lodnumRs.getString("lodnum");
          } 
        } catch (MocaException e) {
          if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) {
            throw e;
          }
        }
        return "";
    }

    /**
     * Sets the last activity code of the load, errors are ignored
     * @param lodnum
     * @param lstcod
     * @param whId
     */
    public void setLodnumLstcod(String lodnum, String lstcod, String whId) {
        try {
          // Any MOCA error from the update is ignored.
          session.executeDSQL("[update invlod "
              + "    set lstcod = '" + lstcod + "'"
              + " where lodnum = '" + lodnum + "'"
              + "   and wh_id = '" + whId + "']");
        } catch (MocaException e) {
          // ignored
        }
    }

    /**
     * Returns the last activity code of the load, empty if not found
     * @param lodnum
     * @param lstcod optional activity code to match
     * @param whId
     * @return
     */
    public String getLodnumLstcod(String lodnum, String lstcod, String whId) {
        MocaResults rs = null;
        String lstcodStr = "";
        // lstcod must be non-null; a non-empty value narrows the match to that code.
        if (lstcod.length() > 0) {
          lstcodStr = " and il.lstcod = '" + lstcod + "'";
        }
        try {
          // The join with actcod returns the code only when it exists there; any error, such as no
          // rows, gives an empty string.
          rs = session.executeDSQL("[select lstcod "
              + "   from invlod il, "
              + "        actcod act "
              + " where lodnum = '" + lodnum + "'"
              + "   and il.lstcod = act.actcod " + lstcodStr
              + "    and il.wh_id = '" + whId + "']");
          rs.next();
          return rs.getString("lstcod");
        } catch (MocaException e) {
          return "";
        }
    }
    

    /**
     * Marks the load as MOVE COMPLETE at staging location 
     * 
     * @param theDisplay
     * @param lodnum
     * @throws Exception
     */
    public static void enterDevConForMovCmplt(IDisplay theDisplay, String lodnum) throws Exception
    {	
    	try
    	{	
	    	IFrameworkSession session = theDisplay.getSession();
	        // Pushes the load number as the move_cmplt device context value for the display's
	        // device and warehouse; MOCA errors are ignored.
	        session.executeDSQL (" push device context value  where" +
	        		" devcod = '" + theDisplay.getVariable("global.devcod") +
	        		"'    and wh_id = '" + theDisplay.getVariable("global.wh_id") +
	        		"'    and dev_varnam = 'move_cmplt' " +
	                 "    and value    = '"+lodnum+"'");
    	}
    	catch(MocaException e)
    	{
    		// Ignore exception
    	}	
    }
    
    /**
     * Utility method used to delete the move complete dev_context entry
     * for an RF device. 
     * @param theDisplay		instance of display
     */
    public static void deleteDevConForMovCmplt(IDisplay theDisplay) 
    {
    	IFrameworkSession session = theDisplay.getSession();
        String whId = session.getGlobalVar("WH_ID");
        String devCod = session.getGlobalVar("DEVCOD");
    	try 
		{
    		// Removes move_cmplt rows for the device and warehouse read from session globals,
    		// while enterDevConForMovCmplt takes them from display variables; errors are ignored.
    		session.executeDSQL("[delete " +
    				            "   from device_context " +
		                        "  where devcod = '" + devCod +"'"  +
		                        "   and wh_id    = '" + whId + "'" +
		                        "   and dev_varnam = 'move_cmplt']");
		}
    	catch (MocaException E) 
		{
			//Do Nothing
    	}
    }
}

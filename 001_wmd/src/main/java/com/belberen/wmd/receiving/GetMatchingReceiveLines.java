package com.belberen.wmd.receiving;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.components.base.CoreService;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.exceptions.MissingArgumentException;
import com.belberen.moca.util.MocaUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The intention of this class is to perform actions:
 * 
 *      1. Determine which receive lines are eligible for inventory
 *         specific to the current transaction. 
 *      2. Sort the results high scoring receive lines first 
 *         based on the match between the inventory and rcvlin 
 *         attributes.  
 *      3. Calculate the available quantity (based on expected qty) 
 *         for each RCVLIN found
 *      4. Create a receiving line from a similar line (or a blind line)
 *         if one does not already exist
 *      5. Trace all lines found
 *      
 *      <p>
 * 		Note: Please refer to Class "ScoringSystem" for scoring details.
 *      
 * @see ScoringSystem
 */
public class GetMatchingReceiveLines
{
	
	
	/**
	 * Item attributes used to build the attribute matching clauses.
	 */
	private final static Set<String> ITEM_KEY_FIELDS;
	private final static Set<String> RCVLIN_KEY_FIELDS;
	
	// define constants for each field
	static{
		ITEM_KEY_FIELDS = initItemKeyFields();
		
		// rcvlin attributes that identify a receive line; used to detect
		// duplicate lines
		RCVLIN_KEY_FIELDS = initRcvLinKeyFields();
	}
	/**
	 * State for one call, set by execGetMatchingReceiveLines and the mode methods, so an instance
	 * serves one call at a time.
	 */
	private final MocaContext _moca;
	private boolean _allowUnexpectedItem;
	private boolean _checkOvrRcvAtIdentify;
	private boolean _checkRimLinForOvrRcv;
	private boolean _checkRcvLinForOvrRcv;
	private boolean _checkOvrRcvAtReceive;
	private boolean _allowUnexpectedStatus;	
	private boolean _skipSimilarLineCreation;
	private Map<String, Object> _ctxRcvInv = new HashMap<String, Object>();
	
	private Map<String, Object> _ctxInv;
	private String _timing;
	private boolean _allowLineCreation;
	private String _filterLinesMode;
	private String _execMode;
	private boolean _skipBlindLineCreation;
	
	
	// These are the modes under which lines are filtered. 
	/** Signifies that no filter is to be done!*/
	final static String FILTER_MODE_NONE  = "NONE";
	/** Signifies that lines without remaining quantity are filtered out.*/
	final static String FILTER_MODE_REMQTY     = "REMQTY";
	/** Signifies that over-receiving quantities are included in the available quantity.*/
	final static String FILTER_MODE_OVRQTY     = "OVRQTY";

	
	final static String QUERY_ATTR_MODE_DEFAULT  = "DEFAULT";
	final static String QUERY_ATTR_MODE_EXACT    = "EXACT";
	final static String QUERY_ATTR_MODE_WILDCARD = "WILDCARD";
	
	
	final static String TIMING_IDENTIFY        = "IDFY";
	final static String TIMING_RECEIVE         = "RCV"; 
	final static String EXEC_MODE_REMQTY       = "REMQTY";
	final static String EXEC_MODE_OVRQTY       = "OVRQTY";
	final static String EXEC_MODE_OVERRIDE     = "OVERRIDE";
	final static String EXEC_MODE_EXACT        = "EXACT";    
	
	/**
	 * Constructor for the class
	 */
	public GetMatchingReceiveLines(MocaContext moca){
		_moca       = moca;
	}

	/**
	 * Validates the arguments, loads the policies and both contexts, finds lines for the mode and
	 * returns them highest score first. clientId, supnum, invnum, invlin, invsln and needQty may
	 * be null. Throws NotFoundException when no line results.
	 */
	public MocaResults execGetMatchingReceiveLines(
	                                                String whId,
			                                        String clientId,
			                                        String dtlnum,
			                                        String trknum,
			                                        String supnum,
			                                        String invnum,
			                                        String invlin,
			                                        String invsln,
			                                        Boolean allowCreateLine,
			                                        String execMode,
			                                        String timing,
			                                        Integer needQty
			                                        ) throws MocaException {

		MocaResults results = null;
		
		if(whId == null || whId.isEmpty()){
			throw new MissingArgumentException("whId");
		}
		
		if(dtlnum == null || dtlnum.isEmpty()){
			throw new MissingArgumentException("dtlnum");
		}
		if(trknum == null || trknum.isEmpty()){
			throw new MissingArgumentException("trknum");
		}
		
		if(execMode == null || execMode.isEmpty()){
			throw new MissingArgumentException("execMode");
		}
		// Upper-cased, so mode and timing are accepted in any case.
		_execMode = execMode.toUpperCase();
		
		if(!(_execMode.equals(EXEC_MODE_REMQTY)) && 
			!(_execMode.equals(EXEC_MODE_OVRQTY)) &&
			!(_execMode.equals(EXEC_MODE_OVERRIDE)) && 
			!(_execMode.equals(EXEC_MODE_EXACT))) {
			// We have a flag that is not correct - abort!
			throw new InvalidArgumentException("exec_mode");
		}
		
		if(timing == null || timing.isEmpty()){
			throw new MissingArgumentException("timing");
		}
		_timing = timing.toUpperCase();
		
		if(!(_timing.equals(TIMING_IDENTIFY)) && 
		  !(_timing.equals(TIMING_RECEIVE))) {
			// Unknown timing - abort!
			throw new InvalidArgumentException("timing");
		}
		
		if(allowCreateLine == null){
			// When not given, line creation is allowed.
			allowCreateLine = true;
		}
		
		_allowLineCreation = allowCreateLine;
		
		// A missing invoice number is only warned about
		if (invnum == null || invnum.isEmpty()) {
			_moca.trace("Warning!  Invoice Number (invnum) was not passed in...");
		}
		
		// The policy flags must be loaded before any mode runs, because the quantity calculations
		// read them.
		loadCache(whId);
    	
		//Get inventory attributes
		_ctxInv = getInvContext(dtlnum);
				
		_ctxRcvInv = getRcvInvContext(whId, clientId, trknum, supnum,  invnum, invlin, invsln, _ctxInv, needQty);
		
		
		// Find the lines according to the execution mode
		
		if(_execMode.equals(EXEC_MODE_REMQTY)){
			results = execRemQtyMode();
		}
		else if(_execMode.equals(EXEC_MODE_OVRQTY)){
			results = execOvrQtyMode();
		}
		else if(_execMode.equals(EXEC_MODE_OVERRIDE)){
			results = execOverrideMode();
		}
		else if(_execMode.equals(EXEC_MODE_EXACT)){
			results = execExactMode();
		}
		else{
			// Default to exact mode
			_moca.trace("Unknown execution mode: " + _execMode + ". Defaulting to 'EXACT'");
			results = execExactMode();
		}
		
		// Make sure that we have a record set.
		if (results == null || results.getRowCount() == 0) {
			throw new NotFoundException();
		}
		else {
			// Sort records by score in order to determine the line with the highest score!
			results = ScoringSystem.sortRcvLinByHighScore(results);
		}
		
		traceRcvLinesInfo(results);
		return results;
	}
	
	private MocaResults execExactMode() throws MocaException{
		_filterLinesMode = FILTER_MODE_NONE;
		return getExactMatchingLines(true);
	}
	
	/**
	 * Exact lines win. Otherwise one new sequence is created from the best similar line, and in
	 * this mode it has unlimited quantity.
	 */
	private MocaResults execOverrideMode() throws MocaException{
		_filterLinesMode = FILTER_MODE_NONE;
		MocaResults exactLines = getExactMatchingLines(true);
		
		if(exactLines != null && exactLines.getRowCount() > 0){
			// We have found an exact line to return.
			return exactLines;
		}
		
		// Get an existing similar line to create from
		MocaResults similarLines = getSimilarMatchingLines(null);
		
		if(similarLines == null || !_allowLineCreation){
			throw new NotFoundException();
		}
		
		// Get one similar line for which we can base the sequence from
		similarLines.next();
		MocaResults newSimilarLine = createSeqFromRcvLin(similarLines);
			
		return newSimilarLine;
	}
	
	/**
	 * Available quantity here includes the over-receiving allowance.
	 */
	private MocaResults execOvrQtyMode() throws MocaException{
		_filterLinesMode = FILTER_MODE_OVRQTY;
		return getMatchingLines(true);
	}
	
	private MocaResults execRemQtyMode() throws MocaException{
		_filterLinesMode = FILTER_MODE_REMQTY;
		// These flags are instance state that filterLinesByMode and getMatchingLines change, so
		// they are cleared before each run.
		_skipBlindLineCreation = false;
		_skipSimilarLineCreation = false;
		
		// Exact lines for the inventory status, combined with
		// any newly created similar lines
		MocaResults allLines = getMatchingLines(true);
		
		// We want to do one more check on the quantities just to see if we can
		// WARNING if there was no space left on SPECIFIC records but space
		// available on other similar records
		MocaResults anyStatusLines = getMatchingLines(false);
		
		// Returning null makes the caller throw NotFoundException.
		if ((allLines == null || allLines.getRowCount() == 0) && 
				(anyStatusLines != null && anyStatusLines.getRowCount() > 0) &&
				!_allowUnexpectedStatus) {
			// Lines exist only for another status, which is not allowed.
			// There is no match - return nothing.
			return null;
		}
		
		// A blind line is created only if nothing matched and no line was dropped for lack of
		// remaining quantity.
		if((allLines == null || allLines.getRowCount() == 0) && 
				_allowLineCreation && !_skipBlindLineCreation) {
			
			// Only allow creating a line if unexpected items are allowed
			// or this is a return invoice
			if (_allowUnexpectedItem || isReturnInvoice()) {
				allLines = createBlindLine();
			}
		}
		
		return allLines;
	}
	

	/**
	 * Exact lines, topped up with new sequences of similar lines until untqty is covered. Lines
	 * are created at most once per run.
	 */
	private MocaResults getMatchingLines(boolean includeInvsts) throws MocaException {
		// First create a combined records set
		EditableResults exactLines = getExactMatchingLines(includeInvsts);
		// Example: untqty 10 with exact lines showing avaqty 4 and 3 leaves 3 to place on new
		// sequences of similar lines. An exact line with Integer.MAX_VALUE available makes this
		// negative, so nothing is created.
		int neededQty = ((Integer) _ctxRcvInv.get("untqty")).intValue() - getTotalAvailableQuantityForLines(exactLines);
		
		// The exact lines already cover the needed quantity.
		if(neededQty <= 0){
			return exactLines;
		}
		
		if(!_allowLineCreation){
			_moca.trace("Warning! Can't try creating a rcvlin... [allow_create_line = 0 (false)]");
			return exactLines;
		}
		
		if (_skipSimilarLineCreation) {
			// We already tried to combine them - no need to do it a second time
			return exactLines;
		}
		
		EditableResults additionalLines = createSimilarLines(neededQty,  exactLines);
		_skipSimilarLineCreation = true;
		
		MocaResults allLines = exactLines;
		
		if(additionalLines != null){
			// We have similar lines found for which additional quantities can be applied.
			allLines = addLines(exactLines, additionalLines);
		}
		
		return allLines;
	}
	
	private void traceRcvLinesInfo(MocaResults lines) {
		_moca.trace("Number of matching receive line records = " + (lines != null?lines.getRowCount():"0"));
		CoreService cs = new CoreService();
		cs.dumpResults(_moca, lines);
	}
	
	private EditableResults getExactMatchingLines(boolean includeInsts) throws MocaException {
		EditableResults rcvLines = _moca.newResults(); 
		RcvLineQuery qExactMatchRcvLines = new RcvLineQuery(
				false, 
				false, 
				false, 
				includeInsts,
				false);
		
		try{
			rcvLines = qExactMatchRcvLines.execute(_ctxRcvInv);
			_moca.trace("Found exact matching line(s)...");
			
			setAvailableQuantities(rcvLines);
			filterLinesByMode(rcvLines);
			
			// We want to make sure that the rcvLines 
			// all have the same score!  And since we did a query
			// with the explicit values, we want to just make them
			// unique by assigning the theoretical max to them!
			rcvLines.reset();
			while(rcvLines.next()){
				rcvLines.setDoubleValue("score", Double.MAX_VALUE);
			}
		}
		catch(NotFoundException e){
			_moca.trace("WARNING! - EXACT MATCHING RECEIVING LINES DON'T EXIST FOR INVENTORY (dtlnum="
					+ _ctxRcvInv.get("dtlnum") +  "; trknum=" + _ctxRcvInv.get("trknum") + ")");
		}
		
		return rcvLines;
	}
	
	/**
	 * Any matching row means a return invoice; an empty result throws NotFoundException, which is
	 * read as false. The query runs again on every call.
	 */
	private boolean isReturnInvoice() throws MocaException {
		try {
			// Return invoice types force blind receiving
			_moca.executeCommand(
					"[select 1 " +
					  "   from rcvinv, " +
					  "        invtypmst " +
					    "  where rcvinv.invnum = @invnum " +
					    "    and rcvinv.wh_id = @wh_id " +
					    "    and rcvinv.trknum = @trknum " +
					    "    and invtypmst.invtyp = rcvinv.invtyp " + 
					    "    and invtypmst.retflg = 1]",
					  _ctxRcvInv);
			_moca.trace("  Return Invoice Type = (Forces Blind Receiving)");
			return true;
		}
		catch(NotFoundException e){
			return false;
		}
	}
	
	private MocaResults createBlindLine() throws MocaException {
		MocaResults newLine = null;
		_moca.trace("Trying to create a line for blind receiving");
		try{
			MocaResults rcvinv = _moca.executeCommand(
					" [select * " +
					"   from rcvinv " +
					"  where trknum = @trknum " +
					"    and (invnum = @invnum or po_num = @invnum) " +
		            "    and wh_id = @wh_id " +
					"    and @+client_id " +
					"    and @+supnum] ", _ctxRcvInv);
			
			// Takes the first matching invoice, which may also match by po_num. The new line's
			// client_id and supnum come from that invoice row, not from the context.
			rcvinv.next();
			
			// Create a new line for blind receiving!
			newLine = _moca.executeCommand(
			" create blind receive invoice line " +
			"  where trknum = @trknum " +
            "    and invnum = @invnum " +
            "    and wh_id = @wh_id " +
		    "    and dtlnum = @dtlnum " +
            "    and client_id = @client_id " +
            "    and prt_client_id = @prt_client_id " +
            "    and supnum = @supnum ", new MocaArgument[]{
            		new MocaArgument("trknum", _ctxRcvInv.get("trknum")), 
            		new MocaArgument("invnum", rcvinv.getString("invnum")), 
            		new MocaArgument("wh_id", _ctxRcvInv.get("wh_id")), 
            		new MocaArgument("dtlnum", _ctxRcvInv.get("dtlnum")), 
            		new MocaArgument("client_id", rcvinv.getString("client_id")), 
            		new MocaArgument("prt_client_id", _ctxRcvInv.get("prt_client_id")), 
            		new MocaArgument("supnum", rcvinv.getString("supnum"))});
					
			newLine.next();
			
			// We don't want to disturb the normal processing so just create 
			// a dummy set to mimic what "normal" processing would contain.
			EditableResults blindLin = _moca.newResults();
			blindLin.addColumn("score", MocaType.DOUBLE);
			blindLin.addColumn("avaqty", MocaType.INTEGER);
			blindLin.addColumn("ava_catch_qty", MocaType.DOUBLE);
			blindLin.addRow();
			// Score 0 keeps the blind line below any scored line.
			blindLin.setDoubleValue("score", 0.0);
			// Blind Line does not have a restricted size!
			blindLin.setIntValue("avaqty", Integer.MAX_VALUE);
			blindLin.setDoubleValue("ava_catch_qty", Double.MAX_VALUE);
			blindLin.next();
			
			// Now return a cursor that will point to the newly 
			// created blind line
			return getRcvLinForResults(newLine.getString("rcvkey"), blindLin);
		}
		catch(NotFoundException e){
			_moca.trace("Error: Invoice was not found, dont know what to create blind line against.");
			throw e;
		}
	}
	
	private MocaResults addLines(EditableResults dest, MocaResults source){
		if(dest == null){
			return source;
		}
		
		if(dest.getColumnCount() == 0){
			return source;
		}
		
		// We want to make sure that there are not entries which are just duplicates.
		dest.reset();
		source.reset();
		
		while(source.next()){
			if(!isRcvLineDuplicate(source, dest)){
				// We want to copy the row from source to dest.
				dest.addRow();
				// Copies by column position, not by name, so dest and source must share one column
				// layout. Every set built here is rcvlin.* followed by the score, avaqty and
				// ava_catch_qty columns that addColumnsToReceiveLines appends.
				for(int i = 0; i < dest.getColumnCount(); i++){
					dest.setValue(i, source.getValue(i));
				}
			}
		}
		
		return dest;
	}
	
	private EditableResults getSimilarMatchingLines(MocaResults exactLines) throws MocaException {
		_moca.trace("Looking for similar lines... ");
		
		// Try to find values for other transactional values.
		RcvLineQuery qSimilarRcvLines = new RcvLineQuery(
		    true, 
			_allowUnexpectedStatus,
			true, 
			true, 
			true);
		
		
		// Not inside the try, so when no similar line exists at all the NotFoundException leaves
		// this method. createSimilarLines turns it into null; override mode passes it on.
		EditableResults similarRcvLines = qSimilarRcvLines.execute(_ctxRcvInv);
		
		try{
			if (_ctxRcvInv != null) {
				// Also look at the other invoice lines, then restore the invoice line keys
				String invlin=_ctxRcvInv.get("invlin").toString();
				String invsln=_ctxRcvInv.get("invsln").toString();
				_ctxRcvInv.remove("invlin");
				_ctxRcvInv.remove("invsln");
			
				MocaResults similarRcvLines2 = qSimilarRcvLines.execute(_ctxRcvInv);
			
			
				similarRcvLines = (EditableResults)addLines(similarRcvLines, similarRcvLines2);
			
				_ctxRcvInv.put("invlin", invlin);
				_ctxRcvInv.put("invsln", invsln);				
			}
			
		}
		catch(Exception e) {
			// Keep the lines found with the invoice line keys
			_moca.trace("There is no corresponding inventory to receive.");
		}
		
		
		
		setAvailableQuantities(similarRcvLines);
		filterDuplicateRcvLines(similarRcvLines, exactLines);
		filterLinesByMode(similarRcvLines);
		
		
		similarRcvLines = ScoringSystem.scoreByInvAttrMatches(similarRcvLines, _ctxInv);
		similarRcvLines = ScoringSystem.sortRcvLinByHighScore(similarRcvLines);
		
		return similarRcvLines;
	}
	
	/**
	 * Returns null when no similar line exists. The created rows take their columns from the
	 * similar lines.
	 */
	private EditableResults createSimilarLines(int qtyNeeded, MocaResults exactLines) throws MocaException{
		try{
			EditableResults similarRcvLines = getSimilarMatchingLines(exactLines);
			similarRcvLines.reset();
			
			EditableResults createdLines = _moca.newResults();
			MocaUtils.copyColumns(createdLines, similarRcvLines);
			
			_moca.trace("Need to apply a total quantity of " + qtyNeeded);
			
			similarRcvLines.reset();
			// Stops as soon as the need is covered and skips lines with nothing left. Example: a
			// need of 7 against lines with avaqty 5, 0 and 4 creates a sequence from the first (2
			// still needed), skips the second, creates one from the third and stops at -2.
			while(qtyNeeded > 0 && similarRcvLines.next()){
				int avaQty = similarRcvLines.getInt("avaqty");
				if(avaQty <= 0){
					// Skip, not allowed to post against this record
					continue;
				}
				
				// Adjust the qty after accounting for this line!
				qtyNeeded -= avaQty;
				
				_moca.trace("Creating new sequence...");
				MocaResults newSeqLine = createSeqFromRcvLin(similarRcvLines);
				newSeqLine.next();
				// Small detail that we are adding to avoid have
				// to do queries on this record again.
				MocaUtils.copyCurrentRow(createdLines, newSeqLine);
			}
			
			return createdLines;
		}
		catch(NotFoundException e){
			// No lines could be created
			_moca.trace("Unable to create new RCVLIN records from similar lines.");
		}
		
		return null;
	}
	
	private MocaResults createSeqFromRcvLin(MocaResults curRcvLin) throws MocaException{
		// Create the next sequence of the given line, using the inventory
		// attributes and the invoice keys of the given line.
		MocaResults rs = _moca.getDb().executeSQL(
				" select max(seqnum) + 1 seqnum " +
				"  from rcvlin " + 
				"  where trknum = :trknum " +
				"    and wh_id = :wh_id " +
				"    and client_id = :client_id " +
				"    and invnum = :invnum " +
				"    and invlin = :invlin " +
				"    and invsln = :invsln " +
				"    and supnum = :supnum", new MocaArgument[]{
				new MocaArgument("trknum", curRcvLin.getString("trknum")), 
				new MocaArgument("wh_id", curRcvLin.getString("wh_id")), 
				new MocaArgument("client_id", curRcvLin.getString("client_id")), 
				new MocaArgument("invnum", curRcvLin.getString("invnum")), 
				new MocaArgument("invlin", curRcvLin.getString("invlin")), 
				new MocaArgument("invsln", curRcvLin.getString("invsln")), 
				new MocaArgument("supnum", curRcvLin.getString("supnum"))
		});
		rs.next();
		
		Integer seqnum = rs.getInt("seqnum");
		
		// A copy, so the template's invoice keys do not leak into the shared context. Everything
		// except the invoice keys, supplier and consignment flag comes from the inventory being
		// received, and rcvsts takes the inventory's invsts.
		Map<String, Object> map = new HashMap<String, Object>(_ctxRcvInv);
		map.put("seqnum", seqnum);
		map.put("supnum", curRcvLin.getString("supnum"));
		map.put("invnum", curRcvLin.getString("invnum"));
		map.put("invlin", curRcvLin.getString("invlin"));
		map.put("invsln", curRcvLin.getString("invsln"));
		map.put("cnsg_flg", curRcvLin.getString("cnsg_flg"));
		
		if (isReturnInvoice()) {
			// Set only for return invoices; otherwise the @+retcod term drops out of the command.
			map.put("retcod", 1);
		}
		
		MocaResults newLine = _moca.executeCommand(
				" create receive invoice line " +
				" where trknum = @trknum " +
                "    and wh_id = @wh_id " +
				"    and prtnum = @prtnum " +
		        "    and prt_client_id = @prt_client_id " +
		        "    and rcvsts = @invsts " +
		        "    and client_id = @client_id " +
		        "    and supnum = @supnum " +
		        "    and invnum = @invnum " +
		        "    and invlin = @invlin " +
		        "    and invsln = @invsln " +
		        "    and seqnum = @seqnum " +
		        "    and orgcod = @orgcod " +
		        "    and revlvl = @revlvl " + 
			    "    and lotnum = @lotnum " +
		        "    and cnsg_flg = @cnsg_flg " +
		        "    and sup_lotnum = @sup_lotnum " +
		        "    and mandte = @mandte " +
		        "    and expire_dte = @expire_dte " +
		        "    and expqty = 0 " + // Zero - nothing was expected on this line
		        "    and exp_catch_qty = 0 " + 
		        
		        "    and inv_attr_str1 = @inv_attr_str1 " +
		        "    and inv_attr_str2 = @inv_attr_str2 " +
		        "    and inv_attr_str3 = @inv_attr_str3 " +
		        "    and inv_attr_str4 = @inv_attr_str4 " +
		        "    and inv_attr_str5 = @inv_attr_str5 " +
		        "    and inv_attr_str6 = @inv_attr_str6 " +
		        "    and inv_attr_str7 = @inv_attr_str7 " +
		        "    and inv_attr_str8 = @inv_attr_str8 " +
		        "    and inv_attr_str9 = @inv_attr_str9 " +
		        "    and inv_attr_str10 = @inv_attr_str10 " +
		        "    and inv_attr_str11 = @inv_attr_str11 " +
		        "    and inv_attr_str12 = @inv_attr_str12 " +
		        "    and inv_attr_str13 = @inv_attr_str13 " +
		        "    and inv_attr_str14 = @inv_attr_str14 " +
		        "    and inv_attr_str15 = @inv_attr_str15 " +
		        "    and inv_attr_str16 = @inv_attr_str16 " +
		        "    and inv_attr_str17 = @inv_attr_str17 " +
		        "    and inv_attr_str18 = @inv_attr_str18 " +
		        "    and inv_attr_int1 = @inv_attr_int1 " +
		        "    and inv_attr_int2 = @inv_attr_int2 " +
		        "    and inv_attr_int3 = @inv_attr_int3 " +
		        "    and inv_attr_int4 = @inv_attr_int4 " +
		        "    and inv_attr_int5 = @inv_attr_int5 " +
		        "    and inv_attr_flt1 = @inv_attr_flt1 " +
		        "    and inv_attr_flt2 = @inv_attr_flt2 " +
		        "    and inv_attr_flt3 = @inv_attr_flt3 " +
		        "    and inv_attr_dte1 = @inv_attr_dte1 " +
		        "    and inv_attr_dte2 = @inv_attr_dte2 " +
		        "    and @+retcod " +
		        "    and rcvkey = ''", map);
		newLine.next();
		
		
		// Now return a cursor that will point to the newly 
		// created sequence line
		return getRcvLinForResults(newLine.getString("rcvkey"), curRcvLin);
	}
	
	private MocaResults getRcvLinForResults(String rcvkey, MocaResults copyFromLine) throws MocaException{
		// Assume defaults of zero.
		double score       = 0;
		int avaqty         = 0;
		double avaCatchQty = 0;
		
		if(copyFromLine != null){
			score       = copyFromLine.getDouble("score");
			avaqty      = copyFromLine.getInt("avaqty");
			avaCatchQty = copyFromLine.getDouble("ava_catch_qty");
		}
		
		return addColumnsToReceiveLines(
				_moca.getDb().executeSQL(
						" select * " +
						"   from rcvlin " + 
						"  where rcvkey = :rcvkey ", new MocaArgument[]{
								new MocaArgument("rcvkey", rcvkey)
						}), score,  avaqty, avaCatchQty);
	}
	
	/**
	 * Removes from filterLines every row whose invoice-line key also appears in fromLines. If
	 * either set is null or empty, nothing changes.
	 */
	private void filterDuplicateRcvLines(EditableResults filterLines, MocaResults fromLines){
		
		_moca.trace("Filtering out duplicate lines...");
		if (filterLines == null || filterLines.getRowCount() == 0 ||	
			fromLines == null || fromLines.getRowCount() == 0){
			// Nothing to filter
			return;
		}
		
		filterLines.reset();
		while(filterLines.next()){
			if(isRcvLineDuplicate(filterLines, fromLines)){
				// Continue looping through values
				filterLines.removeRow();
			}
		}
	}
	
	private boolean isRcvLineDuplicate(MocaResults curLine, MocaResults inLines){
		// Resets and walks inLines, so any cursor position the caller held on inLines is lost.
		inLines.reset();
		while(inLines.next()){
			if(checkRcvLinKeyMatches(inLines, curLine)){
				_moca.trace("Exact line matches similar line...");
				return true;
			}
		}
		
		return false;
	}
	
	private boolean checkRcvLinKeyMatches(MocaResults rcvLinA, MocaResults rcvLinB){
		for(String k : RCVLIN_KEY_FIELDS){
			Object valueA = rcvLinA.getValue(k);
			Object valueB = rcvLinB.getValue(k);
			if(!valueA.equals(valueB)){
				// not a match !
				return false;
			}
		}
		
		return true;
	}
	
	
	private int getTotalAvailableQuantityForLines(MocaResults rcvLines){
		if(rcvLines == null){
			return 0;
		}
		
		long avaQty = 0;
		rcvLines.reset();
		while(rcvLines.next()){
			avaQty += rcvLines.getInt("avaQty");
		}
		
		return (int) Math.min(avaQty, Integer.MAX_VALUE);
	}
	
	private void filterLinesByMode(EditableResults lines){
		if(FILTER_MODE_REMQTY.equals(_filterLinesMode)){
			lines.reset();
			while(lines.next()){
				if(lines.getInt("avaqty") <= 0){
					lines.removeRow();
					
					// Now we want to make sure that if we end up
					// creating a similar line, that we do not
					// create a blind line as well.
					_skipBlindLineCreation = true;
				}
			}
		}
	}
	/**
	 * Traverse RCVLIN collection set and calculate the available
	 * quantity for RECEIVE/IDENTIFY.
	 * @throws MocaException 
	 */
	private void setAvailableQuantities(EditableResults rcvLines) throws MocaException{
		boolean includeOvrRcvQty = true;
		
		// The mode method must set _filterLinesMode before this runs. Only REMQTY limits a line to
		// expected minus already counted; the other modes allow over-receiving.
		if (_filterLinesMode.equals(FILTER_MODE_REMQTY)) {
			includeOvrRcvQty = false;
		}
		
		// Position result set so we can set the available qty
		rcvLines.reset();
		while(rcvLines.next()){
			// Sum the quantities over all sequences of the invoice line
			MocaResults linSumQty = _moca.getDb().executeSQL(
					" select sum(expqty) expqty, " +
		            "        sum(idnqty) idnqty, " +
		            "        sum(rcvqty) rcvqty, " +
		            "        sum(nvl(exp_catch_qty,0)) exp_catch_qty, " +
		            "        sum(nvl(idn_catch_qty,0)) idn_catch_qty, " +
                    "        sum(nvl(rcv_catch_qty,0)) rcv_catch_qty " + 
		            "   from rcvlin " +
		            "  where trknum = :trknum " +
		            "    and client_id = :client_id " +
		            "    and supnum = :supnum " +
		            "    and invnum = :invnum " +
		            "    and invlin = :invlin " +
		            "    and invsln = :invsln " +
		            "    and wh_id = :wh_id ", 
		            new MocaArgument[]{
		            		new MocaArgument("trknum", rcvLines.getString("trknum")),
		            		new MocaArgument("invnum", rcvLines.getString("invnum")),
		            		new MocaArgument("invlin", rcvLines.getString("invlin")),
		            		new MocaArgument("invsln", rcvLines.getString("invsln")),
		            		new MocaArgument("supnum", rcvLines.getString("supnum")),
		            		new MocaArgument("client_id", rcvLines.getString("client_id")),
		            		new MocaArgument("wh_id", rcvLines.getString("wh_id"))
		            		
		            });
			
			
			linSumQty.next();
			
			_moca.trace("Calculate AVAQTY & AVA_CATCH_QTY:  timing = " + _timing +  "; onlyAvaRemQty? " + (includeOvrRcvQty));
			boolean atIdentify = TIMING_IDENTIFY.equals(_timing);
			
			rcvLines.setIntValue("avaqty", 
					calculateAvailableQty(
							atIdentify, 
							includeOvrRcvQty, 
							rcvLines, 
							linSumQty));
			rcvLines.setDoubleValue("ava_catch_qty", 
					calculateAvailableCatchQty(
							atIdentify, 
							includeOvrRcvQty, 
							rcvLines, 
							linSumQty));
			
			_moca.trace("Setting available quantities on line: " + rcvLines.getInt("avaqty") + " / " + rcvLines.getDouble("ava_catch_qty"));
		}
	}
	
	private int calculateAvailableQty( 
			boolean atIdentify,
			boolean includeOvrRcvQty,
			MocaResults curLine, 
			MocaResults sumQty) throws MocaException{
		// OVERRIDE puts no quantity limit on any line.
		if (_execMode.equals(GetMatchingReceiveLines.EXEC_MODE_OVERRIDE)) {
			return Integer.MAX_VALUE;
		}
		
		
		// Identify checks against the identified quantity, receive against the received quantity.
		String useField = atIdentify?"idnqty":"rcvqty";
		
		if (!includeOvrRcvQty) {
			
			// With the RIM check on at identify, the remaining quantity comes from the invoice
			// master line instead of the rcvlin sums. If no master line exists, the rcvlin sums
			// are used.
			if (atIdentify && _checkRimLinForOvrRcv) {
				MocaResults rimSum = summarizeRimQuantities(curLine);
				if (rimSum != null) {
					rimSum.next();
					return Math.max(0, rimSum.getInt("expqty") - rimSum.getInt("idnqty"));
				}
			}
			
			// Example: expqty 10 and rcvqty 12 give 0, never a negative value. Under REMQTY such a
			// line is then removed by filterLinesByMode.
			return Math.max(0, 
					sumQty.getInt("expqty") - sumQty.getInt(useField));
		}
		
		if (atIdentify) {
			return calculateFullAvaQtyAtIdentify(curLine, sumQty);
		}
		
		return calculateFullAvaQtyAtReceive(curLine, sumQty);
	}
	
	private double calculateAvailableCatchQty( 
			boolean atIdentify,
			boolean includeOvrRcvQty,
			MocaResults curLine,
			MocaResults sumQty) throws MocaException {
		// OVERRIDE puts no limit on catch quantity either.
		if (_execMode.equals(GetMatchingReceiveLines.EXEC_MODE_OVERRIDE)) {
			return Integer.MAX_VALUE;
		}
		
		
		String useField = atIdentify?"idn_catch_qty":"rcv_catch_qty";
		
		if (!includeOvrRcvQty) {
			return Math.max(0, 
					sumQty.getDouble("exp_catch_qty") - sumQty.getDouble(useField));
		}
		
		if (atIdentify) {
			return calculateFullAvaCatchQtyAtIdentify(curLine, sumQty);
		}
		
		return calculateFullAvaCatchQtyAtReceive(curLine, sumQty);
	}
	

	/*
	 * If over-receiving is checked at identify, return the lower of the rcvlin
	 * and rim limits. Otherwise return quantity equal to maximum int.
	 */
	private int calculateFullAvaQtyAtIdentify(MocaResults curLine, MocaResults sumQty) throws MocaException{			
		// Integer.MAX_VALUE means no limit, so Math.min keeps whichever check is switched on.
		// Example: rcvlin allows 5 and the master line allows 8, giving 5. With both checks off
		// the line is unlimited.
		int avaRcvQty = Integer.MAX_VALUE;
		int avaRimQty = Integer.MAX_VALUE;
		
		if(_checkOvrRcvAtIdentify){
			if(_checkRcvLinForOvrRcv) {
				avaRcvQty =  OvrRcvUtils.calculateAvailableOverReceivingQty(
						sumQty.getInt("expqty"),
						sumQty.getInt("idnqty"), 
						curLine.getString("supnum"),
						curLine.getString("prtnum"),
						curLine.getString("prt_client_id"),
						curLine.getString("wh_id"));
			}
			
			if (_checkRimLinForOvrRcv) {
				MocaResults rimSum = summarizeRimQuantities(curLine);
				if (rimSum != null) {
					rimSum.next();
					avaRimQty = OvrRcvUtils.calculateAvailableOverReceivingQty(
							rimSum.getInt("expqty"),
							rimSum.getInt("idnqty"), 
							curLine.getString("supnum"),
							curLine.getString("prtnum"),
							curLine.getString("prt_client_id"),
							curLine.getString("wh_id"));
				}
			}
			
			
			return Math.min(avaRcvQty, avaRimQty);
		}
		
		// Means we always have enough space.
		return Integer.MAX_VALUE;
	}
	
	
	private int calculateFullAvaQtyAtReceive(MocaResults curLine, MocaResults sumQty) throws MocaException {
		if(_checkOvrRcvAtReceive && _checkRcvLinForOvrRcv){
			return OvrRcvUtils.calculateAvailableOverReceivingQty(
					sumQty.getInt("expqty"),
					sumQty.getInt("rcvqty"), 
					curLine.getString("supnum"),
					curLine.getString("prtnum"),
					curLine.getString("prt_client_id"),
					curLine.getString("wh_id"));
		}
		
		// Means we always have enough space.
		return Integer.MAX_VALUE;
	}
	
	private double calculateFullAvaCatchQtyAtIdentify(MocaResults line, MocaResults sum) throws MocaException {
		double avaRimCatchQty = Double.MAX_VALUE;
		double avaRcvCatchQty = Double.MAX_VALUE;
		
		if(_checkOvrRcvAtIdentify){
			if(_checkRcvLinForOvrRcv){
				avaRcvCatchQty = OvrRcvUtils.calculateAvailableOverReceivingCatchQty(
						sum.getDouble("exp_catch_qty"),
						sum.getDouble("idn_catch_qty"), 
						line.getString("supnum"),
						line.getString("prtnum"),
						line.getString("prt_client_id"),
						line.getString("wh_id"));
			}
			
			if (_checkRimLinForOvrRcv) {
				MocaResults rimSum = summarizeRimQuantities(line);
				if (rimSum != null) {
					rimSum.next();
					avaRimCatchQty = OvrRcvUtils.calculateAvailableOverReceivingCatchQty(
							rimSum.getDouble("exp_catch_qty"),
							rimSum.getDouble("idn_catch_qty"), 
							line.getString("supnum"),
							line.getString("prtnum"),
							line.getString("prt_client_id"),
							line.getString("wh_id"));
				}
			}
			
			return Math.min(avaRcvCatchQty, avaRimCatchQty);
		}
		
		// Means we always have enough space.
		return Double.MAX_VALUE;
	}
	
	private double calculateFullAvaCatchQtyAtReceive(MocaResults line, MocaResults sum) throws MocaException {
		if(_checkOvrRcvAtReceive && _checkRcvLinForOvrRcv){
			return OvrRcvUtils.calculateAvailableOverReceivingCatchQty(
					sum.getDouble("exp_catch_qty"),
					sum.getDouble("rcv_catch_qty"), 
					line.getString("supnum"),
					line.getString("prtnum"),
					line.getString("prt_client_id"),
					line.getString("wh_id"));
		}
		
		// Means we always have enough space.
		return Double.MAX_VALUE;
	}
	
	
	/*
	 * Lists the receive invoice master lines of the given line, or null if none exist.
	 */
	private MocaResults summarizeRimQuantities(MocaResults line) throws MocaException {
		MocaResults rs = null;
		try {
			rs = _moca.executeCommand(
					" list receive invoice master lines "
				+ "    where supnum      = @supnum "
	            + "      and trknum      = @trknum "
	            + "      and client_id   = @client_id "
	            + "      and invnum      = @invnum "
	            + "      and invlin      = @invlin "
	            + "      and invsln      = @invsln "
	            + "      and wh_id       = @wh_id ",
	            new MocaArgument[] {
						new MocaArgument("supnum",  line.getString("supnum")),
						new MocaArgument("trknum",  line.getString("trknum")),
						new MocaArgument("client_id",  line.getString("client_id")),
						new MocaArgument("invnum",  line.getString("invnum")),
						new MocaArgument("invlin",  line.getString("invlin")),
						new MocaArgument("invsln",  line.getString("invsln")),
						new MocaArgument("wh_id",  line.getString("wh_id"))
				});
		}
		catch(NotFoundException e) {
			// Maybe RIM lines do not exist
		}
		
		return rs;
	}
		
	private EditableResults addColumnsToReceiveLines(MocaResults results, double defScore, int defAvaQty, double defAvaCatchQty){
		EditableResults res = _moca.newResults();
		results.reset();
		
		MocaUtils.copyResults(res, results);
		// Appended after the rcvlin columns, which keeps the column order that addLines relies on.
		res.addColumn("score", MocaType.DOUBLE);
		res.addColumn("avaqty", MocaType.INTEGER);
		res.addColumn("ava_catch_qty", MocaType.DOUBLE);
		
		while(res.next()){
			res.setDoubleValue("score", defScore);
			res.setIntValue("avaqty", defAvaQty);
			res.setDoubleValue("ava_catch_qty", defAvaCatchQty);
		}
		// Returned positioned before the first row, ready for a next() loop.
		res.reset();
		
		return res;
	}
	
	private void loadCache(String dtl_wh_id) throws MocaException{
		_allowUnexpectedItem           = ReceivingPolicies.allowUnexpectedItem(dtl_wh_id);
		_allowUnexpectedStatus         = ReceivingPolicies.allowUnexpectedStatus(dtl_wh_id);
		_checkOvrRcvAtIdentify         = ReceivingPolicies.checkOvrRcvAtIdentify(dtl_wh_id);
		_checkOvrRcvAtReceive          = ReceivingPolicies.checkOvrRcvAtReceive(dtl_wh_id);
		_checkRcvLinForOvrRcv          = ReceivingPolicies.checkRcvLinForOvrRcv(dtl_wh_id);
		_checkRimLinForOvrRcv          = ReceivingPolicies.checkRimLinForOvrRcv(dtl_wh_id);
	}
	
	/**
	 * Obtain a map of data which has all the necessary rcvinv/rcvlin information
	 * together with the inventory attributes.
	 */
	private Map<String, Object> getRcvInvContext(String wh_id, String client_id, String trknum, 
			String supnum, String invnum, String invlin, String invsln, 
			Map<String, Object> invAttr, Integer needQty) throws MocaException{
		Map<String, Object> ctx = new HashMap<String, Object>();
		
		ctx.put("wh_id", wh_id);
		ctx.put("trknum", trknum);
		
		if(supnum != null) ctx.put("supnum", supnum);
		if(client_id != null) ctx.put("client_id", client_id);
		if(invnum != null) ctx.put("invnum", invnum);
		if(invlin != null) ctx.put("invlin", invlin);
		if(invsln != null) ctx.put("invsln", invsln);
		
		// Every invdtl column goes in after the caller's keys, so an invdtl column with the same
		// name replaces the caller's value. This is also where @prtnum, @invsts, @untqty and the
		// attribute arguments used by the queries come from.
		ctx.putAll(invAttr);
		
		// Runs after the inventory columns, so a positive needQty replaces the untqty taken from
		// invdtl. A null, zero or negative needQty leaves the inventory quantity in place. For
		// example, needQty 4 on a detail of 10 makes the search aim at 4.
		if (needQty != null && needQty > 0) {
			ctx.put("untqty", needQty);
		}
		
		//Treating "----" as null in order to execute a inexact query.  Any query
		//  having invdtl.supnum="----" will fail
		final String ctxSupnum = (String)ctx.get("supnum");        
        if (ctxSupnum == null || ctxSupnum.isEmpty() || ctxSupnum.equals("----")) {
            ctx.remove("supnum");
        }
		
		return ctx;
	}
	
	/**
	 * Obtain a map of inventory attributes used for our comparison.
	 * @throws MocaException 
	 */
	private Map<String, Object> getInvContext(String dtlnum) throws MocaException{
		// Load all columns of the inventory detail
		MocaResults inventory = _moca.executeSQL(
				"select * " +
				" from invdtl " + 
				" where dtlnum = :dtlnum", new MocaArgument[]{new MocaArgument("dtlnum", dtlnum)});
		
		inventory.next();
		Map<String, Object> invAttrs = new HashMap<String, Object>();
		for(int i = 0; i < inventory.getColumnCount(); i++){
			invAttrs.put(inventory.getColumnName(i), inventory.getValue(i));
		}
		
		return invAttrs;
	}
	
	/**
	 * Identity fields plus the inventory attribute fields supplied by ScoringSystem.
	 */
	private static Set<String> initItemKeyFields(){
		Set<String> keyFields = new HashSet<String>();
		
		keyFields.add("wh_id");
		keyFields.add("prtnum");
		keyFields.add("prt_client_id");
		keyFields.add("rcvsts");
		keyFields.addAll(ScoringSystem.initInvAttrFields());
		
		return Collections.unmodifiableSet(keyFields);
	}
	
	
	/**
	 * seqnum is not a key, so all sequences of one invoice line count as the same line. A similar
	 * line on an invoice line that already has an exact line is removed by filterDuplicateRcvLines
	 * and skipped by addLines.
	 */
	private static Set<String> initRcvLinKeyFields(){
		Set<String> keyFields = new HashSet<String>();
		
		keyFields.add("wh_id");
		keyFields.add("client_id");
		keyFields.add("trknum");
		keyFields.add("supnum");
		keyFields.add("invnum");
		keyFields.add("invlin");
		keyFields.add("invsln");
		
		return Collections.unmodifiableSet(keyFields);
	}
	
	/**
	 * Builds a rcvlin select on the fixed transport, warehouse and part keys. The optional invoice
	 * keys drop out when absent, and the sequence, status and attribute conditions depend on the
	 * flags.
	 */
	private class RcvLineQuery
	{
		private StringBuilder _sqlSelect;
		private StringBuilder _sqlFrom;
		private StringBuilder _sqlWhere; 
		
		public RcvLineQuery(
				    boolean onlyOriginalLines,
				    boolean allowUnexpectedStatus,
				    boolean allowUnknownAttributes,
				    boolean includeInvsts,
				    boolean similar) throws MocaException {
			this._sqlSelect  = new StringBuilder("");
			this._sqlFrom    = new StringBuilder("");
			this._sqlWhere   = new StringBuilder("");
			
			
			String whereInvStatus = "";
			String whereInvAttr = "";
			String whereOrgLines = "";
			
			// Only sequence 0 lines serve as templates. New sequences get max(seqnum) + 1, so they
			// are never picked as templates themselves.
			if (onlyOriginalLines) {
				whereOrgLines = "       and seqnum = 0 ";
			}
			
			if (!allowUnexpectedStatus && includeInvsts) {
				whereInvStatus      = "       and rcvsts = @invsts ";
			}
			
			// Similar queries carry no attribute condition at all. How well their attributes fit
			// is measured afterwards by ScoringSystem.scoreByInvAttrMatches.
			if (!similar) {
				if (!allowUnknownAttributes) {
					whereInvAttr = getInvAttrWhereClause();
				}
				else {
					whereInvAttr = getUnknownInvAttrWhereClause();
				}
			}
			
			this._sqlSelect.append("    select rcvlin.* ");
			this._sqlFrom.append("      from rcvlin ");
			this._sqlWhere.append("     where trknum = @trknum ")
	                      .append("       and wh_id  = @wh_id  ")
	                      .append("       and @+client_id ")
	                      .append("       and @+supnum ")
	                      .append("       and @+invnum ")
	                      .append("       and @+invlin ")
	                      .append("       and @+invsln ")
	                      .append("       and prtnum = @prtnum ")
	                      .append("       and prt_client_id = @prt_client_id  ")
		                  .append(whereOrgLines)
		                  .append(whereInvStatus)
		                  .append(whereInvAttr);
		}
		
		@Override
		public String toString(){
			String sql = this._sqlSelect + " "  + 
					this._sqlFrom + " " + 
					this._sqlWhere + " ";
			return sql;
		}
		
		public EditableResults execute(Map<String, Object> ctxArgValues) throws MocaException{
			// Rows come back with score 0, avaqty 0 and ava_catch_qty 0 until
			// setAvailableQuantities and scoring fill them in.
			return addColumnsToReceiveLines(
					_moca.executeCommand("[ " + this.toString() + " ]", ctxArgValues), 0.0, 0, 0.0);
		}
		
		private String getInvAttrWhereClause(){
			StringBuilder sqlCode = new StringBuilder("");
			// One condition per attribute: equal values, or both empty.
						
			Iterator<String> iItemFld = ITEM_KEY_FIELDS.iterator();
			while(iItemFld.hasNext()){
				String itmAttr = iItemFld.next();
				if(!isItemAttrUsedForMatching(itmAttr)){
					// We don't want to use this attribute for attribute matching!
					continue;
				}
				
				boolean isDateAttr     = isItemAttrOfDateType(itmAttr);
				boolean isIntFloatAttr = isItemAttrOfIntFloatType(itmAttr);
				
				// Example for lotnum: " and ((lotnum = @lotnum) or ((lotnum is null ) and (@lotnum
				// is null )))". Date attributes compare against @attr:date. Int and float
				// attributes also count 0 as empty on each side, so a row holding 0 matches a null
				// argument.
				sqlCode.append(
						String.format(" and ((%s = @%s%s)%n" +
						              "      or ((%s is null %s)" + 
						              "and (@%s is null %s)))%n",
						              itmAttr,
						              itmAttr, isDateAttr?":date":"",
						              itmAttr, isIntFloatAttr?"or " + itmAttr + " = 0 ":"",	              
						              itmAttr, isIntFloatAttr?"or @" + itmAttr + " = 0":""
				));
			}
			
			return sqlCode.toString();
		}
		
		
		private String getUnknownInvAttrWhereClause(){
			StringBuilder sqlCode = new StringBuilder("");
			// One condition per attribute: equal values, or either side empty.
			
			Iterator<String> iItemFld = ITEM_KEY_FIELDS.iterator();
			while(iItemFld.hasNext()){
				String itmAttr = iItemFld.next();
				if(!isItemAttrUsedForMatching(itmAttr)){
					// We don't want to use this attribute for attribute matching!
					continue;
				}
				
				boolean isDateAttr     = isItemAttrOfDateType(itmAttr);
				boolean isStringAttr = isItemAttrOfStringType(itmAttr);
				
				// Unlike the exact clause, an empty value on either side is enough to match. For
				// string attributes '----' also counts as empty.
				sqlCode.append(
						String.format(" and ((%s = @%s%s)%n" +
						              "      or (%s is null %s) %n" +
						              "      or (@%s is null %s))%n",
						              itmAttr,
						              itmAttr, isDateAttr?":date":"",
						              itmAttr, isStringAttr?"or " + itmAttr + " = '"+ "----" + "'":"",	              
						              itmAttr, isStringAttr?"or @" + itmAttr + " = '"+ "----" + "'":""
				));
			}
			
			return sqlCode.toString();
		}
		
		
		private boolean isItemAttrUsedForMatching(String attr){
			// These four are already fixed by the base where clause or the status clause, so they
			// are not repeated as attribute conditions.
			if(attr.equals("wh_id") ||
			   attr.equals("prtnum") ||
			   attr.equals("prt_client_id") || 
			   attr.equals("rcvsts") 
			   ){
				// Don't use these attributes for attribute matching
				return false;
			}
			
			return true;
		}
		
		private boolean isItemAttrOfDateType(String attr){
			if(attr.equals("mandte") || 
			   attr.equals("expire_dte") || 
			   attr.equals("inv_attr_dte1") || 
			   attr.equals("inv_attr_dte2")){
				return true;
			}
			
			return false;
		}
		
		private boolean isItemAttrOfStringType(String attr){
			if(attr.contains("inv_attr_str") || 
			   attr.equals("orgcod") || 
			   attr.equals("revlvl") ||
			   attr.equals("lotnum") || 
			   attr.equals("sup_lotnum")){
				return true;
			}
			
			return false;
		}
		
		private boolean isItemAttrOfIntFloatType(String attr){
			if(attr.contains("inv_attr_int1") || 
					   attr.equals("inv_attr_int2") || 
					   attr.equals("inv_attr_int3") || 
					   attr.equals("inv_attr_int4") || 
					   attr.equals("inv_attr_int5") ||
					   attr.equals("inv_attr_flt1") ||
					   attr.equals("inv_attr_flt2") ||
					   attr.equals("inv_attr_flt3")){
				return true;
			}
			
			return false;
		}
		
	}
}

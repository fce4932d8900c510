package com.belberen.wmd.receiving;

import com.belberen.mcs.util.MCSUtils;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.exceptions.MissingArgumentException;

/**
 * Common class that will be used by Receive Identify 
 */
public class IdentifyBase {
    protected MocaContext   _moca;
    protected EditableResults _res;
    protected String 		_dstloc;
    protected String 		_clientId;
    protected String 		_supnum;
    protected String 		_invnum;
    protected String 		_whId;
    protected String 		_trknum; 
    private boolean 		_modeIdentify;
    // Return Flag
    private boolean 		_returningInv;

    // Identify Modes 
    final static String IDENTIFY_MODE_INCREMENT = "INC";
    final static String IDENTIFY_MODE_DECREMENT = "DEC";

    public IdentifyBase(MocaContext moca)
    {
        _moca = moca;
    }
    
    /**
     * Lists the receive invoice line for the given key.
     *
     * @param  rcvkey String  representing a detailed line row 
     * @return the results, positioned on the first row
     */
    protected MocaResults getReceiveLine(String rcvkey) throws MocaException
    {
        MocaResults rs =
            _moca.executeCommand(
                " list receive invoice lines " +
                "    where rcvkey = @rcvkey ",
                 new MocaArgument("rcvkey", rcvkey));

        // Go to our first record	
        rs.next(); 
        return rs;
    }
    
    /**
     * Validates the arguments and sets up the identify context.
     * At least one of lodnum, subnum or dtlnum is required, as well as whId.
     */
    protected void setupContext (String dstloc, String clientId, String supnum, String invnum, String lodnum, String subnum, String dtlnum, String whId,
        String updmod) throws MocaException {
        
    	// At least one of the three ids is needed, and the error names dtlnum whichever ones are
    	// missing.
    	if ((lodnum == null || lodnum.isEmpty())
    		&& (subnum == null || subnum.isEmpty())
    		&& (dtlnum == null || dtlnum.isEmpty())) {
    		throw new MissingArgumentException("dtlnum");
    	}
    	
        // These parameters are required
        MCSUtils.assertArgumentExists("wh_id", whId);
        
        // Setup context
        _whId 			= whId;
        // updmod must not be null. Only "INC" selects identify mode, which adds quantities; any
        // other value subtracts.
        _modeIdentify	= updmod.equals(IDENTIFY_MODE_INCREMENT);
        _dstloc 		= dstloc;
        // Throws InvalidArgumentException when the client isn't listed for the user. The stored id
        // is the one the command returns.
        _clientId 		= setupClientId(clientId);
        _supnum 		= supnum;
        _invnum 		= invnum;
        
        // setupReturnInvoiceTruck reads _invnum, _whId and _dstloc, so those must be assigned
        // first.
        setupReturnInvoiceTruck();
        
        // Replaces _res, so rows saved before a repeated setupContext are discarded.
        initMocaResults();
    }
    
    /**
     * Reads the truck and the return flag (from invtypmst) for the given invoice.
     * If the invoice can't be read, the truck is the destination location
     * and the return flag is cleared.
     */
    private void setupReturnInvoiceTruck() {
        MocaResults rs;
        
        try {
            // Only the first row is read, ordered by invtyp. Any error, including no invoice row,
            // falls back to the destination location as the truck and clears the return flag.
            rs = _moca.getDb().executeSQL(
                  " select r.invtyp, " +
                  "        r.trknum, " +
                  "        i.retflg " +
                  "    from rcvinv r " +
                  "         left outer join invtypmst i " +
                  "      on r.invtyp = i.invtyp " +
                  "   where r.invnum = :invnum " +
                  "     and r.wh_id = :wh_id " +
                  "  order by r.invtyp ", 
                  new MocaArgument("invnum", _invnum),
                  new MocaArgument("wh_id", _whId));
            rs.next(); 
            
            _trknum 		= rs.getString("trknum");
            _returningInv 	= rs.getBoolean("retflg");
        } catch (MocaException e) {
            _trknum 		= _dstloc;
            _returningInv 	= false;
        }
        _moca.trace("TRKNUM/WH_ID is: " + this._trknum + "/" + this._whId);
        _moca.trace("Return Flag is: " + this._returningInv);
    }
    
    /**
     * Returns the inventory details for a detail, sub-load or load,
     * checked in that order.
     */
    protected MocaResults loadInventory(String lodnum, String subnum, String dtlnum) throws MocaException 
    {
        MocaArgument invIdArg = null;
        String fetchInvSql = null;
        // The most specific id wins: dtlnum, then subnum, then lodnum. The others are ignored.
        if (dtlnum != null && !dtlnum.isEmpty()) {
        	fetchInvSql = "select * " +
        				  "  from invdtl " +
        				  " where dtlnum = :dtlnum ";
            invIdArg = new MocaArgument("dtlnum", dtlnum);
        }
        else if (subnum != null && !subnum.isEmpty()) {
        	fetchInvSql = "select * " +
        				  "  from invdtl " +
        				  " where subnum = :subnum ";
            invIdArg = new MocaArgument("subnum", subnum);
        }
        else if (lodnum != null && !lodnum.isEmpty()) {
        	// Selects only invdtl columns so every branch returns the same row shape.
        	fetchInvSql = "select id.* " +
        				  "  from invdtl id, " +
        				  "       invsub ivs " +
        				  " where ivs.lodnum = :lodnum " +
        				  "   and id.subnum = ivs.subnum ";
            invIdArg = new MocaArgument("lodnum", lodnum);
        }
        else {
            throw new MissingArgumentException("dtlnum");
        }
        
        return _moca.getDb().executeSQL(fetchInvSql, invIdArg);
    }
    
    /**
     * Adds (identify mode) or subtracts the identified quantity and catch
     * quantity on the 'rcvlin' row with the given key.
     */
    protected void updateRcvLin(String rcvkey, int untQty, double untCatchQty ) throws MocaException 
    {
    	// Decrement mode subtracts the same amounts identify mode adds. A null catch quantity
    	// counts as 0.
    	String op = _modeIdentify ? "+" : "-";
        
        _moca.getDb().executeSQL(
               "update rcvlin " + 
               "   set idnqty = idnqty " + op + " :untqty, " +
               "       idn_catch_qty = nvl(idn_catch_qty, 0) " + op + " :catch_qty " +
               " where rcvkey      = :rcvkey ",
			new MocaArgument("untqty", untQty),
			new MocaArgument("catch_qty", untCatchQty),
			new MocaArgument("rcvkey", rcvkey));
    }

    /**
     * Adds (identify mode) or subtracts the identified quantity and catch
     * quantity on the matching 'rimlin' row, if there is one.
     */
    protected void updateRimLin(int untQty, double rcvCatchQty, String supnum, String clientId, String invnum, String invlin, String invsln)
        throws MocaException
    {
        String op = _modeIdentify ? "+" : "-";
		// No matching rimlin row is not an error, but other failures propagate. The warehouse
		// comes from the context, not the arguments.
		try {
			_moca.getDb().executeSQL(
		        " update rimlin " +
		        "    set idnqty  = idnqty " + op + " :untqty, " +
		        "        idn_catch_qty = nvl(idn_catch_qty, 0) " + op + " :catch_qty "+
		        "  where supnum = :supnum " +
		        "    and client_id = :client_id " +
		        "    and invnum = :invnum " +
		        "    and invlin = :invlin " +
		        "    and invsln = :invsln " +
		        "    and wh_id = :wh_id ",
				new MocaArgument("untqty", untQty),
		        new MocaArgument("catch_qty", rcvCatchQty),
				new MocaArgument("supnum", supnum),
				new MocaArgument("client_id", clientId),
				new MocaArgument("invnum", invnum),
				new MocaArgument("invlin", invlin),
				new MocaArgument("invsln", invsln),
				new MocaArgument("wh_id", _whId));
		} catch (NotFoundException e) {
			// do nothing
		}
    }

    /**
	 * Verifies if the truck is closed or not. A truck of a returning invoice
	 * is never closed. Otherwise the truck counts as closed if the trailer code
	 * is "SHIP", or the trailer status is 'C' or 'D' and the rcvtrk status
	 * is 'C'. When not identifying, a closed truck is still treated as open
	 * if the ALLOW-REVERSE-AFTER-CLOSE policy is set.
	 * 
	 * @param trknum
	 * @return true if the truck is closed, otherwise false
	 */
    protected boolean isTruckClosed (String trknum) {
        _moca.trace("Checking if the truck is closed");
        
        // If we're working with a return, the truck will always be open
        if (_returningInv) {
            return false;
        }
        
        // Only a truck with no rec_loc is checked further; otherwise it's not closed.
        try {
          // The query finds a row only when the truck exists with no rec_loc. No row, or any
          // error, means the truck is not closed.
          MocaResults rs1 = _moca.getDb().executeSQL(
             "select rec_loc " +
         	 "  from rcvtrk " +
         	 " where rcvtrk.trknum = :trknum " +
         	 "   and rcvtrk.wh_id = :wh_id " +
         	 "   and rcvtrk.rec_loc is null ", 
         	 new MocaArgument("trknum", trknum),
         	 new MocaArgument("wh_id", _whId));
         rs1.next();
        }
        catch (MocaException e) {
        	return false;
        }
    	
        try {
            // The NotFoundException handler must stay ahead of the MocaException one. A missing
            // truck or trailer row means open; any other error means closed.
            MocaResults rs = _moca.getDb().executeSQL(
            		"select trlr.trlr_stat, " +
    				"       trlr.trlr_cod, " +
    				"       rcvtrk.rcvtrk_stat " +
    				"  from rcvtrk, " +
    				"       trlr " +
    				" where rcvtrk.trlr_id = trlr.trlr_id " +
    				"   and rcvtrk.trknum = :trknum " +
    				"   and rcvtrk.wh_id = :wh_id ", 
    				 new MocaArgument("trknum", trknum),
    				 new MocaArgument("wh_id", _whId));
            rs.next();
            
            // && binds tighter than ||, so this reads: SHIP, or trailer status C or D together
            // with rcvtrk status C. For example, trlr_cod SHIP with rcvtrk_stat O still counts as
            // closed.
            if (
            	("SHIP".equals(rs.getString("trlr_cod")) ||
            	("C".equals(rs.getString("trlr_stat")) || "D".equals(rs.getString("trlr_stat"))) && 
            	 "C".equals(rs.getString("rcvtrk_stat")))) 
            {
            	if(_modeIdentify){
            	  return true;
            	}else{
            	  try {
            		 // When reversing, a nonzero rtnum1 for this policy keeps a closed truck open.
            		 // A missing policy row or any error leaves it closed.
            		 MocaResults pol = _moca.getDb().executeSQL(
                         " select rtnum1 "+
                         "   from poldat_view " +
                         "  where polcod = :polcod " +
                         "    and polvar = :polvar " +
                         "    and polval = :polval " +
                         "    and wh_id = :wh_id ", 
                         new MocaArgument("polcod", "RECEIVE-INVENTORY"),
                         new MocaArgument("polvar", "UNDO-RECEIPTS"),
                         new MocaArgument("polval", "ALLOW-REVERSE-AFTER-CLOSE"),
                         new MocaArgument("wh_id", _whId));
            		 pol.next();
            		 if(!pol.getBoolean("rtnum1"))
            			return true;
            		 else 
            		     return false;
            	   }catch(MocaException e){
            		 return true;  
            	   }
            	}            	
            }
            else {
                return false;
            }
        }
        catch (NotFoundException e) {
            // If it's not closed, or it doesn't exist.  Go on.
            return false;
        }
        catch (MocaException e) {
            // Any other error counts as closed
            return true;
        }
    }

    private String setupClientId(String clientId) throws MocaException {
        // Validate the client running.
        try{
            MocaResults rs =
                _moca.executeCommand(
                    " list clients for user " +
                    "    where client_id = @client_id ",
                     new MocaArgument("client_id", clientId));

            // we should be in the first record.	
            rs.next(); 
            clientId = rs.getString("client_id"); 
            return clientId;
        }
        catch (MocaException e)     {
            throw new InvalidArgumentException("client_id");
        }
    }
    
    /**
     * True if the destination location's area has expflg set and wip_expflg cleared.
     */
    protected boolean isDstlocAreaOkToContinue(String dstloc, String whId) throws MocaException {
        // A missing location also gives false; other errors propagate.
        try {
            _moca.executeCommand(
                  "[select 1 " +
                  "   from locmst lm, " +
                  "        aremst am " +
                  "  where lm.stoloc = @dstloc " +
                  "    and lm.wh_id = @wh_id " +
                  "    and am.arecod = lm.arecod " +
                  "    and am.wh_id = lm.wh_id " +
                  "    and am.expflg = 1 " +
                  "    and am.wip_expflg = 0]", 
                  new MocaArgument ("dstloc", dstloc),
                  new MocaArgument("wh_id", whId));
            return true;
        } catch (NotFoundException e) {            
            return false;
        }
    }
    
    /**
     * Adds a result row for the given detail and receive line.
     */
    protected void saveResult(MocaResults invdtls, MocaResults rcvlin)
    {
	   // Needs _res from initMocaResults, which setupContext calls. The trknum column holds the
	   // destination location, not _trknum, and wh_id comes from the receive line.
	   _res.addRow();
	       _res.setStringValue("dtlnum", invdtls.getString("dtlnum")); 
	       _res.setStringValue("trknum", _dstloc);
           _res.setStringValue("client_id", rcvlin.getString("client_id"));
           _res.setStringValue("supnum", rcvlin.getString("supnum"));
           _res.setStringValue("invnum", rcvlin.getString("invnum"));
           _res.setStringValue("invlin", rcvlin.getString("invlin"));
           _res.setStringValue("invsln", rcvlin.getString("invsln"));
           _res.setStringValue("wh_id", rcvlin.getString("wh_id")); 
    }
    
    /**
     * These columns match the values saveResult sets.
     */
    protected void initMocaResults()
    {
        EditableResults res = new SimpleResults();
        res.addColumn("dtlnum", MocaType.STRING);
        res.addColumn("trknum", MocaType.STRING);
        res.addColumn("client_id", MocaType.STRING);
        res.addColumn("supnum", MocaType.STRING);
        res.addColumn("invnum", MocaType.STRING);
        res.addColumn("invlin", MocaType.STRING);
        res.addColumn("invsln", MocaType.STRING);
        res.addColumn("wh_id", MocaType.STRING);
        _res = res;
    }
    
    protected MocaResults getResults()
    {
        return _res;
    }

}

/*
 * Builds a description of an update to one wrkque row without running the update: it reads the row
 * by reqnum, compares each passed argument with the stored column, and appends each differing
 * value to a comma-separated update list. When srcloc or dstloc is passed, two further lookups
 * run. The first reads the operation's use_src_flg to choose which location applies. The second
 * reads that location's work zone, work area, traversal sequences, access, building and aisle,
 * which are compared and appended the same way. The row must be read first, because every
 * comparison and the srcloc fallback read its columns, and both lookups need wh_id. The result is
 * one row that names the action, table, update list and where list.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.mcs.InvalidCodeException;
import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.util.MocaUtils;

public class ChangeWork {
    
    public ChangeWork() {
    }
    

    /**
     * Set from the context that is current when the instance is created, by the initializer block
     * below, which runs before the empty constructor body.
     */
    private final MocaContext _moca;
    
    {
         _moca = MocaUtils.currentContext();
    }
    
    // Doubles single quotes so the value can stand inside a quoted SQL literal.
    private static String escapeQuotes(String value) {
        // A null value passes through as null; for example a'b becomes a''b.
        return value == null ? null : value.replace("'", "''");
    }
    
/**
 * 
 * External entry point for 'change work'.
 * Builds the update list for the wrkque row of the given request number.
 * When srcloc or dstloc is passed, the work area, work zone, traversal
 * sequences, location access, building and aisle of the affected location
 * are added to the update list as well.
 * 
 *  Parameters: 
 *    Integer   reqnum    Request number. 
 *    String    wrksts 
 *    Integer   effpri 
 *    String    asg_usr_id 
 *    String    asg_role_id 
 *    String    srcloc 
 *    String    dstloc 
 *    String    refloc 
 *    String    wh_id 
 * 
 *  Returns:
 *    One row with acttyp, tblnam, updlst and whrlst.
 */
    public MocaResults execChangeWork
        (Integer reqnum, 
        String wrksts, 
        Integer effpri, 
        String asg_usr_id, 
        String asg_role_id, 
        String srcloc, 
        String dstloc, 
        String refloc, 
        String wh_id)
        throws MocaException
    {
        
        // Starts as an empty placeholder so the catch below has something to close when the read
        // fails before the assignment.
        MocaResults resultres = _moca.newResults();
        
        //local
            MocaResults res = _moca.newResults();
        
        //local
            EditableResults dstres = _moca.newResults();
        
        //local
        String src_bldg_id = "";
        
        //local
        String src_aisle_id = "";
        
        //local
        String srcwrkare = "";
        
        //local
        String srcwrkzon = "";
        
        //local
            String locacc = "";
        
        //local
            String loctrvseq = "";
        
        //local
        Integer zontrvseq = 0;
        
        //local
        String cTablename = "wrkque";
        
        //local
        boolean use_srcloc = false;
        
        
        // Validate arguments
        if (reqnum == null) 
            throw new MissingArgumentException("reqnum");

        String strBuffer = "";
        // reqnum is an Integer, so concatenating it into the query can only add digits.
        strBuffer = "[select *" +
                        "    from wrkque" +
                        "   where reqnum = " + reqnum + "]";
        try {
            // Any MocaException from this read is rethrown as an invalid code for tbl_wrkque
            // carrying the request number.
            resultres = _moca.executeCommand(strBuffer);
        }
        catch(MocaException e) {
            resultres.close();
            throw new InvalidCodeException("tbl_wrkque", reqnum.toString());
        }

        
        // wh_id is required only when a location is passed. With srcloc and dstloc both null, a
        // null wh_id is allowed. Passing srcloc with a null wh_id ends in the
        // MissingArgumentException below.
        if ((srcloc == null && dstloc == null) || wh_id != null) {

            // Construct the where list
            String strWherelist = "reqnum = " + reqnum;

            
            // **************
            // Start creating update list.   Put together lists.
            // **************
            String strUpdatelist = "";
            
            
            // Get the row
            if (resultres.next()) {
                
                // **************
                // If they changed any of the data, add to update clause.
                // **************
                
                
                if ((wrksts != null) && (!wrksts.equals(resultres.getString("wrksts")))) {
                    // **************
                    // Check to add comma
                    // **************
                    if (! strUpdatelist.isEmpty()) {
                        strUpdatelist = strUpdatelist + ",";
                    }
                    
                    // wrksts is the first field checked, so the list is still empty here and plain
                    // assignment starts it. A null stored value always counts as changed, since
                    // equals(null) is false.
                    strUpdatelist = " wrksts ='" + escapeQuotes(wrksts) + "'";
                }
                
                
                // effpri is unboxed and compared by value with the int from getInt, and it is
                // written unquoted as a number.
                if ((effpri != null) && (effpri != resultres.getInt("effpri"))) {
                    // **************
                    // Check to add comma
                    // **************
                    if (! strUpdatelist.equals("")) {
                        strUpdatelist = strUpdatelist + ",";
                    }
                    
                    // Worked example: wrksts changed to X and effpri changed to 5 give " wrksts
                    // ='X', effpri = 5".
                    strUpdatelist = strUpdatelist + " effpri = " + effpri;
                }
                
                
                if ((asg_usr_id != null) && (!asg_usr_id.equals(resultres.getString("asg_usr_id")))) {
                    // **************
                    // Check to add comma
                    // **************
                    if (! strUpdatelist.equals("")) {
                        strUpdatelist = strUpdatelist + ",";
                    }
                    
                    // String arguments are quoted and passed through escapeQuotes, so an embedded
                    // quote cannot end the literal early.
                    strUpdatelist = strUpdatelist + " asg_usr_id = '" + escapeQuotes(asg_usr_id) + "'";
                }
                
                
                if ((asg_role_id != null) && (!asg_role_id.equals(resultres.getString("asg_role_id")))) {
                    // **************
                    // Check to add comma
                    // **************
                    if (! strUpdatelist.equals("")) {
                        strUpdatelist = strUpdatelist + ",";
                    }
                    
                    strUpdatelist = strUpdatelist + " asg_role_id = '" + escapeQuotes(asg_role_id) + "'";
                }
                
                
                if ((srcloc != null) && (!srcloc.equals(resultres.getString("srcloc")))) {
                    // **************
                    // Check to add comma
                    // **************
                    if (! strUpdatelist.equals("")) {
                        strUpdatelist = strUpdatelist + ",";
                    }
                    
                    strUpdatelist = strUpdatelist + " srcloc = '" + escapeQuotes(srcloc) + "'";
                }
                
                
                if ((dstloc != null) && (!dstloc.equals(resultres.getString("dstloc")))) {
                    // **************
                    // Check to add comma
                    // **************
                    if (! strUpdatelist.equals("")) {
                        strUpdatelist = strUpdatelist + ",";
                    }
                    
                    strUpdatelist = strUpdatelist + " dstloc = '" + escapeQuotes(dstloc) + "'";
                }
                
                
                if ((refloc != null) && (!refloc.equals(resultres.getString("refloc")))) {
                    // **************
                    // Check to add comma
                    // **************
                    if (! strUpdatelist.equals("")) {
                        strUpdatelist = strUpdatelist + ",";
                    }
                    
                    strUpdatelist = strUpdatelist + " refloc= '" + escapeQuotes(refloc) + "'";
                }
                
                
                if ((wh_id != null) && (!wh_id.equals(resultres.getString("wh_id")))) {
                    // **************
                    // Check to add comma
                    // **************
                    if (! strUpdatelist.equals("")) {
                        strUpdatelist = strUpdatelist + ",";
                    }
                    
                    // wh_id is added to the update only when it differs from the row's stored
                    // wh_id.
                    strUpdatelist = strUpdatelist + " wh_id = '" + escapeQuotes(wh_id) + "'";
                }
                
                
                // **************
                // If any changes were made on source locations or destination locations,
                // Query the location for wrk zone, work area, and traversal sequence. 
                // **************
                String strLoc = "";
                // Because of the check at the top, wh_id is non-null whenever this block runs.
                if (srcloc != null || dstloc != null) {
                    // Reads the flag of the operation code recorded on this request, limited to
                    // the given warehouse.
                    strBuffer = " [select wrkopr_view.use_src_flg " +
                                "    from wrkopr_view, " +
                                "         wrkque " +   
                                "   where wrkopr_view.oprcod = wrkque.oprcod " + 
                                "     and wrkque.reqnum = " + reqnum + "" +
                                "     and wrkopr_view.wh_id  = @wh_id]";

                    try {
                        res = _moca.executeCommand(strBuffer,
                                new MocaArgument[] {
                                    new MocaArgument("wh_id", wh_id)
                                });
                    }
                    catch(NotFoundException e) {
                        // NotFoundException is caught before the general MocaException. With no
                        // flag row, res is empty, use_srcloc stays false and the destination is
                        // preferred.
                        res = _moca.newResults();
                    }
                    catch(MocaException e) {
                        // res is still the earlier empty result here, because the assignment
                        // failed. Both result sets are closed before the exception is rethrown.
                        res.close();
                        resultres.close();
                        _moca.trace("Error occured when trying to get use_src_flg from wrkopr!");
                        // A failed lookup ends the command with the underlying exception.
                        throw e;
                    }            

                	if (res.next()) {
                    	// Only the value 1 selects the source location; 0 or any other value keeps
                    	// the destination rule.
                    	use_srcloc = (res.getInt("use_src_flg") == 1);
                    }
                    
                    res.close();

                    // ****************
                    // Based on the operation on src record whether to use the source or destination location.
                    // ****************
                    if (use_srcloc) {
                        // If the flag is set but only dstloc was passed, strLoc becomes null here
                        // and falls back to the stored srcloc below.
                        strLoc = srcloc;
                    }
                    else {
                        // Worked example without the flag: srcloc A and dstloc B give B; srcloc A
                        // with dstloc null gives A.
                        if (dstloc == null)
                            strLoc = srcloc;
                        else
                            strLoc = dstloc;
                    }
                    
                    // **************
                    // If the srcloc passed in was blanked out or was not changed, then use the 
                    // srcloc from the db.
                    // **************
                    if (strLoc == null || strLoc.length() == 0) {
                        // resultres is still positioned on the row read earlier, so this reads the
                        // request's current srcloc.
                        strLoc = resultres.getString("srcloc");
                       
                    }     

                    // The right outer join keeps a location that has no matching zone row, in
                    // which case wrkare and zontrvseq come back null. The inner join to aremst
                    // requires an area row for the location.
                    strBuffer = "[select locmst.wrkzon, " +
                                "        zonmst.wrkare, " +
                                "        locmst.trvseq loctrvseq, " +
                                "        zonmst.trvseq zontrvseq, " +
                                "        locmst.locacc, " +
                                "        aremst.bldg_id, " +
                                "        locmst.aisle_id " +
                                "    from zonmst " +
                                "   right outer join locmst " +
                                "     on (zonmst.wh_id = locmst.wh_id) " +
                                "    and (zonmst.wrkzon = locmst.wrkzon)" +
                                "   join aremst " +
                                "     on (aremst.arecod = locmst.arecod) " +
                                "    and (aremst.wh_id =  locmst.wh_id)" +
                                "  where locmst.stoloc = @stoloc" +
                                "    and locmst.wh_id = @wh_id]";

                    try {
                        res = _moca.executeCommand(strBuffer,
                                new MocaArgument[] {
                                    new MocaArgument("stoloc", strLoc),
                                    new MocaArgument("wh_id", wh_id)
                                });
                    }
                    catch(MocaException e) {
                        res.close();
                        resultres.close();
                        _moca.trace("Error occured when trying to get wrkare/wrkzon/traverse sequences/bldg_id/aisle_id.");
                        // Closing both result sets before rethrowing keeps either from staying
                        // open when the lookup fails.
                        throw e;
                                
                    }
                    
                	// A location not found ended the command above with its not-found error.
                	if (res.next()) {
                        // res row returns - get new data
                        srcwrkare = res.getString("wrkare");
                        // If no location row comes back, every one of these values stays an empty
                        // string and zontrvseq stays 0.
                        srcwrkzon = res.getString("wrkzon");
                        locacc = res.getString("locacc");
                        loctrvseq = res.getString("loctrvseq");
                        src_bldg_id = res.getString("bldg_id");
                        src_aisle_id = res.getString("aisle_id");
                        
                        // Nulls become empty strings so the equals calls below cannot fail on
                        // null. A stored null then differs from "" and is written as ''.
                        if (srcwrkare == null)
                            srcwrkare = "";
                        if (srcwrkzon == null)
                            srcwrkzon = "";
                        if (locacc == null)
                            locacc = "";
                        if (loctrvseq == null)
                            loctrvseq = "";
                        if (src_bldg_id == null)
                            src_bldg_id = "";
                        if (src_aisle_id == null)
                            src_aisle_id = ""; 
                       
                        // Read as an int and compared numerically with the stored zontrvseq below.
                        zontrvseq = res.getInt("zontrvseq");
                   	}
                	
                   	// Closed before the comparisons, which read only the wrkque row from here on.
                   	res.close();
 
                    //  ******************
                    //  If the value changed, add comma and update list.
                    //  ******************
                    
                    if (! srcwrkare.equals(resultres.getString("srcwrkare"))) {
                        // **************
                        // Check to add comma
                        // **************
                        
                        if (! strUpdatelist.equals("")) {
                            strUpdatelist = strUpdatelist + ",";
                        }
                        
                        // Each location value is compared with the wrkque column of the same role
                        // and is appended only when it differs.
                        strUpdatelist = strUpdatelist + " srcwrkare = '" + escapeQuotes(srcwrkare) + "'";
                  
                    }
                    
                    if(! srcwrkzon.equals(resultres.getString("srcwrkzon"))) {
                        // **************
                        // Check to add comma
                        // **************
                        if (! strUpdatelist.equals("")) {
                            strUpdatelist = strUpdatelist + ",";
                        }
                        
                        strUpdatelist = strUpdatelist + " srcwrkzon = '" + escapeQuotes(srcwrkzon) + "'";

                    }
                    
                    if (!locacc.equals(resultres.getString("locacc"))){
                        // **************
                        // Check to add comma
                        // **************
                        if (! strUpdatelist.equals("")) {
                            strUpdatelist = strUpdatelist + ",";
                        }
                        
                        strUpdatelist = strUpdatelist + " locacc = '" + escapeQuotes(locacc) + "'";

                    }
                    
                    if (!loctrvseq.equals(resultres.getString("loctrvseq"))) {
                        // **************
                        // Check to add comma
                        // **************
                        if (! strUpdatelist.equals("")) {
                            strUpdatelist = strUpdatelist + ",";
                        }
                        
                        // loctrvseq is read and written as a quoted string, while zontrvseq below
                        // is written unquoted as a number.
                        strUpdatelist = strUpdatelist + " loctrvseq = '" + escapeQuotes(loctrvseq) + "'";

                   
                    }
                    
                    // Integer against int unboxes zontrvseq, so this compares values rather than
                    // references.
                    if (zontrvseq != resultres.getInt("zontrvseq")) {
                        // **************
                        // Check to add comma
                        // **************
                        if (! strUpdatelist.equals("")) {
                            strUpdatelist = strUpdatelist + ",";
                        }
                        
                        strUpdatelist = strUpdatelist + " zontrvseq = " + zontrvseq + "";

                    }
                    
                    
                    if (!(src_bldg_id.equals(resultres.getString("src_bldg_id")))) {
                        // **************
                        // Check to add comma
                        // **************
                        if (! strUpdatelist.equals("")) {
                            strUpdatelist = strUpdatelist + ",";
                        }
                        
                        // The area's building and the location's aisle are stored in the request's
                        // src_bldg_id and src_aisle_id columns.
                        strUpdatelist = strUpdatelist + " src_bldg_id = '" + escapeQuotes(src_bldg_id) + "'";

                    }
                    
                    if (!(src_aisle_id.equals(resultres.getString("src_aisle_id")))) {
                        // **************
                        // Check to add comma
                        // **************
                        if (! strUpdatelist.equals("")) {
                            strUpdatelist = strUpdatelist + ",";
                        }
                        
                        strUpdatelist = strUpdatelist + " src_aisle_id = '" + escapeQuotes(src_aisle_id) + "'";

                    }   
                }
                              
                // **************
                // Create a result record for the update.
                // **************
                
                // **************
                // Add columns to the result set
                // **************
                dstres.addColumn("acttyp", MocaType.STRING);
                // Columns and the row are added only when the wrkque row was read; otherwise
                // dstres is returned with no columns and no rows.
                dstres.addColumn("tblnam", MocaType.STRING);
                dstres.addColumn("updlst", MocaType.STRING);
                dstres.addColumn("whrlst", MocaType.STRING);
                
                // **************
                // Add a single row
                // **************
                dstres.addRow();
                
                
                // The action and table are fixed. updlst is an empty string when no passed value
                // differs from the stored row.
                dstres.setStringValue("acttyp", "U");
                dstres.setStringValue("tblnam", "wrkque");
                // Example: only effpri changed to 5 on request 7 gives updlst " effpri = 5" and
                // whrlst "reqnum = 7".
                dstres.setStringValue("updlst", strUpdatelist);
                dstres.setStringValue("whrlst", strWherelist);
                
            }
            
            // resultres is closed on the success path as well; dstres is handed to the caller
            // open.
            resultres.close();
            return dstres;
        }
        else {
            resultres.close();
            // The fetched row is closed before the missing wh_id is reported.
            throw new MissingArgumentException("wh_id");
        }
    }

    
}

/*
 * Dispatches a warehouse exit point to the background services configured for it.
 * execProcessBackgroundServices first checks that the warehouse has an enabled SERVICE-BACKGROUND
 * service for the exit point, with an extra area check for INVMOV and PRE-DEPOSIT. It then
 * validates the arguments that exit point needs and calls sProcessBackgroundServices with only
 * those values filled in. That method fetches the services and runs each one's command. After each
 * command it runs either a confirm or a failure-event command, appending one where clause for
 * every non-null value. The session variable prc_serv_act is set to 0 before the services run and
 * to 1 just before the last one, so each command can tell whether it is the final service for this
 * call.
 */
package com.belberen.wmd.serv;

import java.util.HashMap;
import java.util.Map;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.exceptions.MissingArgumentException;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

public class ProcessBackgroundServices {
    
    /**
     * Taken once when the object is built, so every MOCA call made by this instance goes through
     * the context that was current at construction.
     */
    private final MocaContext _moca = MocaUtils.currentContext();
    
    /**
     * Runs every background service defined for the exit point and then
     * confirms it (or raises the failure event), passing the non-null
     * arguments along under their column names.
     * 
     * @param exitpnt
     * @param wh_id
     * @param ship_id
     * @param srcare
     * @param dstare
     * @param lodnum
     * @param subnum
     * @param dtlnum
     * @param prtnum
     * @param client_id
     * @param untqty
     * @param crtnid
     * @param trlr_id
     * @param trknum
     * @param track_num
     * @param stop_id
     * @param wrkref
     * @param schbat
     * @param stoloc
     * @param pko_act_id
     * @param list_id
     * @param printer
     * 
     * @return 0 if executed correctly, !=0 error code if an error was
     *         returned by moca services
     * @throws MocaException if there is any error
     */   
    private long sProcessBackgroundServices(String exitpnt, String wh_id, String ship_id, 
            String srcare, String dstare, String lodnum, String subnum, String dtlnum, 
            String prtnum, String client_id, Integer untqty, String crtnid,
            String trlr_id, String trknum, String track_num, String stop_id, 
            String wrkref, String schbat, String stoloc, String pko_act_id, String list_id, 
            String printer) throws MocaException {
        
        // Placeholder only; it is replaced by the result of the service lookup before any row is
        // read.
        MocaResults results = new SimpleResults();
        String tmpBuffer = null;
        String cmd = null;
        String buffer = "";
        String serv_id = null;
        int index = 0;
        int status = 0;
        int cur_row_count = 0;
        
        // Each name is the where-clause column and @variable used for the value in the same slot
        // of the value array. The client_id argument is published as prt_client_id, and the order
        // must match the assignments below.
        final String[] column = { "ship_id", "srcare", "dstare", "lodnum", "subnum", "dtlnum", 
                "prtnum", "prt_client_id", "untqty", "crtnid", "trlr_id", "trknum", "track_num", 
                "stop_id", "wrkref", "schbat", "stoloc", "pko_act_id", "list_id", "printer" };
        
        // Slots left null produce no where clause later, so a caller blanks out a column simply by
        // passing null for it.
        final String[] value = new String[column.length];
        value[0] = ship_id;
        value[1] = srcare;
        value[2] = dstare;
        value[3] = lodnum;
        value[4] = subnum;
        value[5] = dtlnum;
        value[6] = prtnum;
        value[7] = client_id;
        // Kept as text like every other slot; the clause loop parses it back to decide how to bind
        // it, so 7 becomes "7" and returns as Integer 7.
        value[8] = (untqty == null) ? null : ("" + untqty);
        value[9] = crtnid;
        value[10] = trlr_id;
        value[11] = trknum;
        value[12] = track_num;
        value[13] = stop_id;
        value[14] = wrkref;
        value[15] = schbat;
        value[16] = stoloc;
        value[17] = pko_act_id;
        value[18] = list_id;
        value[19] = printer;
        
        // Marks that the last service has not started yet. A failure to save the variable is
        // ignored so the services still run.
        tmpBuffer = "save session variable "
            + " where name = 'prc_serv_act'"
            + "    and value = 0 ";
        try {
            _moca.executeInline(tmpBuffer);
        } catch (MocaException ex) {
            /* There is nothing to do here */
        }
        
        Map<String, Object> exitArgs = new HashMap<String, Object>();
        // exitpnt and wh_id must be non-null here, since trim would otherwise throw; the public
        // entry point validates both before calling.
        exitArgs.put("exitpnt", exitpnt.trim());
        exitArgs.put("wh_id", wh_id.trim());
        
        tmpBuffer = "  get background services for exit point " 
                + "   where exitpnt = @exitpnt"
                + "   and wh_id = @wh_id";
        
        try {
            // If no service is defined, this call raises NotFoundException, which is caught at the
            // bottom and yields status 0.
            results = _moca.executeInline(tmpBuffer, exitArgs);
            while (results.next()){
                // is the last background service?
                cur_row_count ++;
                // Detects the final row by comparing the running count with the total. With three
                // services, rows 1 and 2 leave prc_serv_act at 0 and row 3 sets it to 1. This
                // happens before the area check below, so it is set even if that last service is
                // then skipped.
                if(cur_row_count == results.getRowCount()){
                    tmpBuffer = "save session variable "
                        + " where name = 'prc_serv_act'"
                        + "    and value = 1 ";
                    try {
                        _moca.executeInline(tmpBuffer);
                    } catch (MocaException ex) {
                        /* There is nothing to do here */
                    }
                }
                cmd = results.getString("cmd");
                serv_id = results.getString("serv_id");
                
                // For these two exit points a service runs only if its area row matches the given
                // source and destination areas.
                if (exitpnt.equals("INVMOV") || exitpnt.equals("PRE-DEPOSIT")){
                    /* It needs to know if the exit point exists for that exit point
                     * type and exit point and srcare and dstare parameters
                     */            
                    try {
                        /* Using a MOCA Expression */
                        Map<String, Object> areaArgs = new HashMap<String, Object>();
                        areaArgs.put("serv_id", serv_id);
                        areaArgs.put("wh_id", wh_id);
                        areaArgs.put("exitpnt", exitpnt);
                        areaArgs.put("srcare", srcare);
                        areaArgs.put("dstare", dstare);
                        // A row stored with XXXX in srcare or dstare matches any area passed in,
                        // so XXXX/XXXX applies to every move.
                        tmpBuffer = " [select 'x' "
                        + "   from wh_serv_exitpnt_arecod "
                        + "  where serv_id = @serv_id"
                        + "    and wh_id = @wh_id"
                        + "    and exitpnt = @exitpnt"
                        + "    and exitpnt_typ = '" + "SERVICE-BACKGROUND" + "'"
                        + "    and (srcare = @srcare"
                        + "     or  srcare = '" + "XXXX" + "') "
                        + "    and (dstare = @dstare"
                        + "    or  dstare = '" + "XXXX" + "')] ";
                        
                        // When the select finds no row, the call raises an exception carrying one
                        // of the no-rows codes checked below.
                        _moca.executeCommand(tmpBuffer, areaArgs);
                    } catch (MocaException exa) {
                        /* If there is not rows for this background service, 
                         * doesn't have to generate the alert
                         */
                        if (exa.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED || exa.getErrorCode() == WMDErrors.eSRV_NO_ROWS_AFFECTED){
                            // Skips this service without running its command or any confirm or
                            // event command, and leaves the loop going to the next service.
                            status = 0;
                            continue;
                        }
                    }
                }
                
                Map<String, Object> servArgs = new HashMap<String, Object>();
                servArgs.put("serv_id", serv_id);
                
                // The leading select publishes serv_id into the pipe, so the configured command
                // can read @serv_id. For example, serv_id S1 with command "do x" becomes "[select
                // @serv_id serv_id from dual where 1 = 1] | do x".
                tmpBuffer = "[select @serv_id serv_id "
                    + "   from dual "
                    + "  where 1 = 1]" + " | " + cmd;
                
                /* The following block for a direct execution of the command */
                try {                    
                    // The command runs inline with only serv_id as an argument; the exit point
                    // values reach it only through the confirm or event command built next.
                    _moca.executeInline(tmpBuffer, servArgs); 
                    // Success picks the confirm command, which is run below together with the
                    // where clauses for the non-null values.
                    cmd = "create confirm background service "
                        + " where serv_id = @serv_id"
                        + "   and wh_id = @wh_id"
                        + "   and exitpnt = @exitpnt";
                        
                } catch (MocaException exb) {
                    // A failing service does not stop the loop. Its exception is swallowed, and
                    // the failure is reported by raising the EMS event through the same
                    // where-clause path as a confirm.
                    cmd = " raise ems event for fail background service "
                        + " where serv_id = @serv_id"
                        + "   and wh_id = @wh_id"
                        + "   and exitpnt = @exitpnt";
                }
                
                // The trimmed exitpnt and wh_id match the values used to look up the services. The
                // loop below covers every column, including list_id and printer in slots 18 and 19.
                Map<String, Object> cmdArgs = new HashMap<String, Object>();
                // A fresh map for each service, so values bound for one service never carry over
                // to the next.
                cmdArgs.put("serv_id", serv_id);
                cmdArgs.put("wh_id", wh_id.trim());
                cmdArgs.put("exitpnt", exitpnt.trim());
                
                /* For each non-null parameter among the columns, it is
                 * necessary to add it into the moca statement
                 */
                buffer = "";
                // Builds the where clauses in column order for every non-null slot. For example,
                // with ship_id SH1 and untqty 0 the result is " and ship_id = @ship_id and untqty
                // = @untqty", with untqty bound as the string "0".
                for (index=0; index<column.length; index++){
                    if (value[index] != null){
                        /* It is checked if the parameter is untqty to verify 
                         * its value, because if the untqty is greater than 0
                         * the quotation must not be used.
                         */                        
                        if (column[index].equals("untqty") && Integer.parseInt(value[index]) > 0){
                            // Only a positive quantity is bound as an Integer. Zero and negative
                            // quantities fall to the else branch and are bound as their string
                            // form; parsing cannot fail because the slot always comes from an
                            // Integer.
                            buffer += " and untqty =  @untqty";
                            cmdArgs.put("untqty", Integer.valueOf(Integer.parseInt(value[index])));
                        } else {
                            buffer += " and " + column[index] + " = @" + column[index];
                            cmdArgs.put(column[index], value[index]);
                        }
                    }
                }
                try {
                    // The clauses are appended after the command's own where clause, which ends in
                    // exitpnt, so they read as additional and-conditions.
                    _moca.executeInline(cmd + buffer, cmdArgs);
                } catch (MocaException ex) {
                    // A failing confirm or event command ends the loop, leaving any later services
                    // unprocessed, and its error code becomes the returned status.
                    status = ex.getErrorCode();
                    break;
                }
            }
        } catch (NotFoundException ex) {
            // Reached when the lookup found no services for the exit point and warehouse, which is
            // not treated as an error.
            status = 0;
        }
        // The status is 0 unless a confirm or event command failed, in which case it is that
        // command's MOCA error code.
        return status;
    }
    
    
    /**
     * Executes a set of commands depending on a exit passed and a certain values.
     * 
     * 
     * @param exitpnt  exit that is being processed  
     * @param wh_id  warehouse id
     * @param ship_id 
     * @param lodnum 
     * @param subnum 
     * @param dtlnum 
     * @param prtnum 
     * @param prt_client_id 
     * @param untqty 
     * @param srcare 
     * @param dstare 
     * @param crtnid 
     * @param trlr_id 
     * @param trknum
     * @param track_num 
     * @param stop_id 
     * @param wrkref 
     * @param schbat 
     * @param stoloc 
     * @param pko_act_id
     * @param list_id
     * @param printer
     * 
     * @return empty results, or the not-found results when no enabled
     *         background service exists for the exit point
     */    
    public MocaResults execProcessBackgroundServices(String exitpnt, String wh_id, String ship_id, String lodnum, 
            String subnum, String dtlnum, String prtnum, String prt_client_id, Integer untqty,
            String srcare, String dstare, String crtnid, String trlr_id, 
            String trknum, String track_num, String stop_id, String wrkref, 
            String schbat, String stoloc, String pko_act_id, String list_id, String printer) 
            throws MocaException {
        
        // Both are needed by every exit point, and the checks must come first because later code
        // calls equals and trim on them.
        validateRequiredArguments(exitpnt, "exitpnt");
        validateRequiredArguments(wh_id, "wh_id");
        
    	String tmpBuffer = null;// To assemble the strings
    	String client_id = null;
        
        // Slot index 7 in the lower method publishes this value under the name prt_client_id.
        client_id = prt_client_id;
        
        /* It is verified if there are some background service defined (simple case) */
        tmpBuffer = "[ select 'x' "
            + "  from wh_serv ws, "
            + "       wh_serv_exitpnt wse "
            + " where ws.serv_id = wse.serv_id "
            + "   and ws.wh_id = wse.wh_id "
            + "   and wse.exitpnt_typ = 'SERVICE-BACKGROUND'"
            + "   and ws.wh_id = @wh_id"
            + "   and wse.exitpnt = @exitpnt"
            + "   and ws.serv_enaflg = 1 ] ";
        
        Map<String, Object> checkArgs = new HashMap<String, Object>();
        checkArgs.put("wh_id", wh_id);
        checkArgs.put("exitpnt", exitpnt);
        
        try {
            _moca.executeCommand(tmpBuffer, checkArgs);
        } catch (NotFoundException ex) {
            _moca.trace("There are no background service exit for the exitpnt " + exitpnt);
            // Returns the not-found results from the exception instead of raising it, so a missing
            // configuration is not an error to the caller.
            return ex.getResults();
        }
        
        // srcare and dstare become mandatory only here, because the area table is keyed by them.
        if (exitpnt.equals("INVMOV") || exitpnt.equals("PRE-DEPOSIT")){
            validateRequiredArguments(srcare, "srcare");
            validateRequiredArguments(dstare, "dstare");
            // This query accepts an area row for either INVMOV or PRE-DEPOSIT, whichever of the
            // two is being processed, as long as an enabled background service matches the
            // warehouse and areas.
            tmpBuffer = "[ select 'x' "
                + "   from wh_serv ws, "
                + "        wh_serv_exitpnt wse, "
                + "        wh_serv_exitpnt_arecod wsea "
                + "  where ws.serv_id = wse.serv_id "
                + "    and ws.wh_id = wse.wh_id "
                + "    and wse.serv_id = wsea.serv_id "
                + "    and wse.wh_id = wsea.wh_id "
                + "    and wse.exitpnt_typ = wsea.exitpnt_typ "
                + "    and wse.exitpnt = wsea.exitpnt "
                + "    and ws.serv_enaflg = 1 "
                + "   and wsea.exitpnt_typ = 'SERVICE-BACKGROUND'"
                + "    and (wsea.exitpnt = 'INVMOV' "
                + "    or  wsea.exitpnt = 'PRE-DEPOSIT' )"
                + "     and wse.wh_id= @wh_id"
                + "    and (wsea.srcare = @srcare"
                + "     or  wsea.srcare = '" + "XXXX" + "' ) "
                + "    and (wsea.dstare = @dstare"
                + "     or  wsea.dstare = '" + "XXXX" + "' ) ]";
                // checkArgs is reused from the first check, so it also still carries exitpnt,
                // which this query does not reference.
                checkArgs.put("srcare", srcare);
                checkArgs.put("dstare", dstare);
                try {
                    _moca.executeCommand(tmpBuffer, checkArgs);
                } catch (NotFoundException ex) {
                    _moca.trace("There are no background service exit for the exitpnt " + exitpnt);
                    return ex.getResults();
                }
        }
        
        // Each branch validates the values its exit point needs and passes them positionally in
        // the lower method's order: ship_id, srcare, dstare, lodnum, subnum, dtlnum, prtnum,
        // client_id, untqty, crtnid, trlr_id, trknum, track_num, stop_id, wrkref, schbat, stoloc,
        // pko_act_id, list_id, printer. This order differs from this method's own parameter order.
        // Branches that pass 0 for untqty add "untqty = @untqty" bound to "0"; those that pass
        // null omit that clause.
        if (exitpnt.equals("ALLOCINV") || exitpnt.equals("SHIPSTG")){
            
            validateRequiredArguments(ship_id, "ship_id");
            sProcessBackgroundServices(exitpnt, wh_id, ship_id, null, null, null, null, null,
                    null, null, 0, null, null, null, null, null, null, null, null, 
                    null, null, null);
            
        } else if (exitpnt.equals("INVMOV")){
            // When no load, subload or detail identifier is given, the move is described by part,
            // client and quantity, so all three become mandatory.
            if (lodnum == null && subnum == null && dtlnum == null){
                validateRequiredArguments(prtnum, "prtnum");
                validateRequiredArguments(client_id, "client_id");
                validateRequiredArguments((untqty == null)?null:("" + untqty), "untqty");
            }
            
    		// An empty ship_id is turned into null, so no ship_id clause is added to the confirm
    		// or event command.
    		sProcessBackgroundServices(exitpnt, wh_id, ((ship_id == null) || (ship_id.length() <= 0))?null:ship_id, 
                    srcare, dstare, lodnum, subnum, dtlnum, prtnum, client_id, untqty, null, null, null,
                    null, null, null, null, null, null, null, null);
                        
        } else if (exitpnt.equals("CRTNCMPL")){
            validateRequiredArguments(subnum, "subnum");
            sProcessBackgroundServices(exitpnt, wh_id, null, null, null, null, subnum, null, 
                    null, null, 0, null, null, null, null, null, null, null, null, 
                    null, null, null);
        } else if (exitpnt.equals("INVCMPL")){
            validateRequiredArguments(lodnum, "lodnum");
            sProcessBackgroundServices(exitpnt, wh_id, null, null, null, lodnum, null, null, 
                    null, null, 0, null, null, null, null, null, null, null, null, 
                    null, null, null);
        } else if (exitpnt.equals("MANFSTCRTN")){
            validateRequiredArguments(crtnid, "crtnid");
            sProcessBackgroundServices(exitpnt, wh_id, null, null, null, null, null, null, null, 
                    null, 0, crtnid, null, null, null, null, null, null, null, 
                    null, null, null);
        } else if (exitpnt.equals("IDENTMANFSTCRTN")){
            validateRequiredArguments(ship_id, "ship_id");
            sProcessBackgroundServices(exitpnt, wh_id, ship_id, null, null, null, null, null, null, 
                    null, 0, null, null, null, null, null, null, null, null, 
                    null, null, null);
        } else if (exitpnt.equals("TRLRTODOCK")){
            validateRequiredArguments(trlr_id, "trlr_id");
            sProcessBackgroundServices(exitpnt, wh_id, null, null, null, null, null, null,
                    null, null, 0, null, trlr_id, null, null, null, null, null,
                    null, null, null, null);
        } else if (exitpnt.equals("TRLRLOADED") || exitpnt.equals("TRLRCLOSED") ||
                exitpnt.equals("TRLRDISPATCHED")){
            validateRequiredArguments(trlr_id, "trlr_id");
            sProcessBackgroundServices(exitpnt, wh_id, null, null, null, null, null, null,
                    null, null, 0, null, trlr_id, null, null, null, null, null,
                    null, null, null, null);
        } else if (exitpnt.equals("MANFSTCLSD")){
            validateRequiredArguments(track_num, "track_num");
            sProcessBackgroundServices(exitpnt,wh_id, null, null, null, null, null, null, 
                    null, null, 0, null, null, null, track_num,null, null, null, null, 
                    null, null, null);
        } else if (exitpnt.equals("LOADTRLR")){
            // When both are null, the lodnum check throws. Either identifier alone is therefore
            // enough, and the subnum check inside is never the one that fires.
            if (lodnum == null && subnum == null){
                validateRequiredArguments(lodnum, "lodnum");
                validateRequiredArguments(subnum, "subnum");
            }
            validateRequiredArguments(trlr_id, "trlr_id");
            sProcessBackgroundServices(exitpnt,wh_id, null, null, null, lodnum, subnum, null,
                    null, null, 0, null, trlr_id, null, null,null, null, null, null, 
                    null, null, null);
        } else if (exitpnt.equals("PKOINIT")){
            validateRequiredArguments(ship_id, "ship_id");
            // Packout exit points need at least one container identifier among load, subload and
            // location, and raise the packout error code when all three are missing.
            if (lodnum == null && subnum == null && stoloc == null){
                throw new MocaException(WMDErrors.eINT_PACKOUT_CONTAINER_ID_REQUIRED);
            }
            sProcessBackgroundServices(exitpnt,wh_id, ship_id, null, null, lodnum, subnum, null,
                    null, null, 0, null, null, null, null, null, null, null, 
                    stoloc, null, null, null);
        } else if (exitpnt.equals("PKOPRTSCAN")){
            validateRequiredArguments(ship_id, "ship_id");
            if (lodnum == null && subnum == null && stoloc == null){
                throw new MocaException(WMDErrors.eINT_PACKOUT_CONTAINER_ID_REQUIRED);
            }
            sProcessBackgroundServices(exitpnt,wh_id, ship_id, null, null, lodnum, subnum, 
                    dtlnum, prtnum, client_id, untqty, null, null, null, null, null, 
                    null, null, stoloc, null, null, null);
        } else if (exitpnt.equals("PKOERROR")){
            validateRequiredArguments(ship_id, "ship_id");
            if (lodnum == null && subnum == null && stoloc == null){
                throw new MocaException(WMDErrors.eINT_PACKOUT_CONTAINER_ID_REQUIRED);
            }
            // Checked only after ship_id and the container identifiers, so a call missing several
            // values reports the first failing check in that order.
            validateRequiredArguments(pko_act_id, "pko_act_id");
            sProcessBackgroundServices(exitpnt,wh_id, ship_id, null, null, lodnum, subnum, null,
                    null, null, 0, null, null, null, null, null, null, null, 
                    stoloc, pko_act_id, null, null);
        } else if (exitpnt.equals("PKOCLOSE")){
            validateRequiredArguments(ship_id, "ship_id");
            validateRequiredArguments(pko_act_id, "pko_act_id");
            // lodnum and subnum are forwarded when given but are not required for this exit point.
            sProcessBackgroundServices(exitpnt,wh_id, ship_id, null, null, lodnum, subnum, null,
                    null, null, 0, null, null, null, null, null, null, null, 
                    null, pko_act_id, null, null);
        } else if (exitpnt.equals("SHIPCREATED")){
            validateRequiredArguments(ship_id, "ship_id");
            sProcessBackgroundServices(exitpnt,wh_id, ship_id, null, null, null, null, null, null, 
                    null, 0, null, null, null, null, null, null, null, null, 
                    null, null, null);
        } else if (exitpnt.equals("STOPCMPL")){
            validateRequiredArguments(stop_id, "stop_id");
            sProcessBackgroundServices(exitpnt,wh_id, null, null, null, null, null, null, null, 
                    null, 0, null, null, null, null, stop_id, null, null, null, null, 
                    null, null);
        } else if (exitpnt.equals("SKIP-PICK")){
            validateRequiredArguments(wrkref, "wrkref");
            sProcessBackgroundServices(exitpnt,wh_id, null, null, null, null, null, null, null, 
                    null, 0, null, null, null, null, null, wrkref, null, null, null, 
                    null, null);
        } else if (exitpnt.equals("PREPFORSHP")){
            validateRequiredArguments(trlr_id, "trlr_id");
            sProcessBackgroundServices(exitpnt, wh_id, null, null, null, null, null, null, 
                    null, null, 0, null, trlr_id, null, null, null, null, null, null,
                    null, null, null);
        } else if (exitpnt.equals("POST-ALLOCATE")){
            validateRequiredArguments(schbat, "schbat");
            sProcessBackgroundServices(exitpnt, wh_id, null, null, null, null, null, null, 
                    null, null, 0, null, null, null, null, null, null, schbat, null,
                    null, null, null);
        } else if (exitpnt.equals("POST_LOAD_PLAN")){
            validateRequiredArguments(trlr_id, "trlr_id");
            validateRequiredArguments(wh_id, "wh_id");
            sProcessBackgroundServices(exitpnt, wh_id, null, null, null, null, null, null, 
                    null, null, 0, null, trlr_id, null, null, null, null, null, null,
                    null, null, null);
        } else if (exitpnt.equals("RCVTRKOPR")){
            validateRequiredArguments(wh_id, "wh_id");
            sProcessBackgroundServices(exitpnt, wh_id, null, null, null, null, null, null, 
                    null, null, 0, null, trlr_id, null, null, null, null, null, null,
                    null, null, null);
        } else if (exitpnt.equals("PRE-PACK")){
            validateRequiredArguments(crtnid, "crtnid");
            validateRequiredArguments(wh_id, "wh_id");
            validateRequiredArguments(ship_id, "ship_id");
            sProcessBackgroundServices(exitpnt, wh_id, ship_id, null, null, null, null, null, 
                    null, null, 0, crtnid, null, null, null, null, null, null, null,
                    null, null, null);
        } else if (exitpnt.equals("PRE-DEPOSIT")){
            if (lodnum == null && subnum == null && dtlnum == null){
                validateRequiredArguments(wh_id, "wh_id");
            }
            // This branch and the container and residual branches below pass null for untqty, so
            // their commands get no untqty clause.
            sProcessBackgroundServices(exitpnt, wh_id, null, srcare, dstare, lodnum, subnum,
                    dtlnum, null, null, null, null, null, null, null, null, null, null, 
                    null, null, null, null);        
        } else if (exitpnt.equals("CONTAINER-OPEN")){
            validateRequiredArguments(wh_id, "wh_id");
            validateRequiredArguments(lodnum, "lodnum");
            sProcessBackgroundServices(exitpnt, wh_id, null, null, null, lodnum, null,
                    null, null, null, null, null, null, null, null, null, null, null, 
                    null, null, null, null);        
        } else if (exitpnt.equals("UNEXP-RESID")){
            validateRequiredArguments(wh_id, "wh_id");
            validateRequiredArguments(lodnum, "lodnum");
            sProcessBackgroundServices(exitpnt, wh_id, null, null, null, lodnum, subnum,
                    dtlnum, null, null, null, null, null, null, null, null, null, null, 
                    null, null, null, null);        
        } else if (exitpnt.equals("EXP-RESID")){
            validateRequiredArguments(wh_id, "wh_id");
            validateRequiredArguments(lodnum, "lodnum");
            sProcessBackgroundServices(exitpnt, wh_id, null, null, null, lodnum, subnum,
                    dtlnum, null, null, null, null, null, null, null, null, null, null, 
                    null, null, null, null);        
        } else if (exitpnt.equals("TRLRPRELDUNLD")){
            validateRequiredArguments(trknum, "trknum");
            sProcessBackgroundServices(exitpnt, wh_id, null, null, null, null, null,
                    null, null, null, 0, null, null, trknum, null, null, null, null, 
                    null, null, null, null);        
        } else if (exitpnt.equals("MSTRCPTCHKIN")){
            validateRequiredArguments(trknum, "trknum");
            validateRequiredArguments(stoloc, "stoloc");
            sProcessBackgroundServices(exitpnt, wh_id, null, null, null, null, null,
                    null, null, null, 0, null, null, trknum, null, null, null, null, 
                    stoloc, null, null, null);        
        } else if (exitpnt.equals("MSTRCPTUNLOD")){
            validateRequiredArguments(trknum, "trknum");
            validateRequiredArguments(stoloc, "stoloc");
            sProcessBackgroundServices(exitpnt, wh_id, null, null, null, null, null,
                    null, null, null, 0, null, null, trknum, null, null, null, null, 
                    stoloc, null, null, null);        
        } else if (exitpnt.equals("LIST-START")){
            // The only branch that fills the last two slots, list_id and printer.
            validateRequiredArguments(list_id, "list_id");
            validateRequiredArguments(printer, "printer");
            sProcessBackgroundServices(exitpnt, wh_id, null, null, null, null, null,
                null, null, null, 0, null, null, null, null, null, null, null, 
                null, null, list_id, printer);        
        }
        
        // An exit point not named in any branch falls through to here, and no services run even
        // when the earlier checks found some. The status returned by sProcessBackgroundServices is
        // not carried into these results.
        return (new SimpleResults());
    }    

    
    /**
     * Verifying method.
     * 
     * @param strArgu
     * @param strArguName
     * @throws MissingArgumentException
     */
    private void validateRequiredArguments(String strArgu, String strArguName) throws MissingArgumentException {
        // A value made only of whitespace counts as missing, the same as null.
        if(strArgu == null || strArgu.trim().isEmpty()) {
            throw new MissingArgumentException(strArguName);
        }
    }

}

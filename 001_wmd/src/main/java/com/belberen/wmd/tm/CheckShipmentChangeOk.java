/*
 * Decides which shipment columns may not be changed at the shipment's current stage, and returns
 * them as rows of ship_id, colnam, colsts and deferred_cmd. execCheckShipmentChangeOK loads three
 * warehouse policy lists (in-process, loading-or-beyond and deferred). It then works out which of
 * those stages apply, from the optional flags or from the shipment's lines and status, and passes
 * each applicable list to searchPolicyResult. That helper turns the policy's column names into one
 * inline command and adds a row for every column whose stacked value is true, creating the result
 * set on first use. The policy lists live in static fields shared by all instances, so each call
 * runs under a lock on the class.
 */
package com.belberen.wmd.tm;

import com.belberen.mcs.InvalidCodeException;
import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

/**
 * Reports which shipment columns may not be changed right now, based on warehouse policies. The
 * policy results are held in static fields that every instance shares. The deferred and loading
 * policies are reloaded only when wh_id differs from _lastWh_id or when a field is still null. The
 * in-process policy depends on the shipment's orders and is loaded on every call.
 */
public class CheckShipmentChangeOk
{
    /**
     * Captured once at construction and used for every command, trace and new result set.
     */
    private final MocaContext _moca;
    /**
     * Written only after a policy query succeeds, so when no policy is found the old value stays
     * and the next call for this warehouse reloads again.
     */
    private static String _lastWh_id;
    /**
     * Deferred-change policy rows: rtstr1 names a column and rtstr2 supplies the command reported
     * as deferred_cmd.
     */
    private static MocaResults _deferPtr;
    /**
     * In-process policy rows, chosen per shipment and replaced on every call.
     */
    private static MocaResults _inprPtr;
    /**
     * Loading-or-beyond policy rows; null means the warehouse has no such policy or it has not
     * been loaded yet.
     */
    private static MocaResults _loadPtr;
    /**
     * Constructor
     */
    public CheckShipmentChangeOk() 
    { 
        _moca = MocaUtils.currentContext();
    }
    
    /**
     * Arguments:
     * <ul>
     * <li>inpflg, the 'can't change while in progress' flag. (Optional)
     * <li>defflg, the 'defered column' flag. (Optional)
     * <li>lodflg, the 'can't change while loading or beyond' flag. (Optional)
     * </ul>
     */
    synchronized public MocaResults execCheckShipmentChangeOK(
        String ship_id, 
        Integer inpflg,//= null
        Integer defflg,//= null
        Integer lodflg,//= null
        String wh_id
    ) throws MocaException {
        // The cached fields are static, so the instance lock from the synchronized modifier alone
        // would not stop two instances from rewriting them at once; the class lock serializes
        // every caller.
        synchronized (CheckShipmentChangeOk.class) {
        MocaResults result = new SimpleResults();
        // Stays null until the first non-changeable column is found; a null at the end becomes an
        // empty result.
        EditableResults ret_result = null;
        String strBuffer;
        String strBufferOrd;
        String strBufferShip;
        String strBufferFlg;
        String strShpsts;
        Boolean   bInpflg;
        Boolean   bDefflg;
        Boolean   bLodflg;

        /*------------------------------------------------------------------------------
        | Set default values
        |-----------------------------------------------------------------------------*/
        if (wh_id == null)
            throw new MissingArgumentException("wh_id");

        // Both arguments are required: ship_id selects the shipment, its lines and its orders, and
        // wh_id scopes every policy lookup.
        if (ship_id == null)
            throw new MissingArgumentException("ship_id");

        // the cached policies are reloaded when the warehouse differs from the last one
        boolean whChanged = !wh_id.equals(_lastWh_id);

        /*------------------------------------------------------------------------------
        | Extract policy data.
        |-----------------------------------------------------------------------------*/
        // The policy chosen depends on the shipment's orders, so it is loaded on every call.
        {
            // Cleared first so that a policy not found on this call leaves null rather than rows
            // chosen for an earlier shipment.
            _inprPtr = null;
            // Only whether any of the shipment's orders in this warehouse has a slot matters here,
            // not the slot values themselves.
            strBufferOrd =    
                "[select ord.slot " + 
                "   from ord, " +
                "       shipment_line " +
                "  where ord.ordnum = shipment_line.ordnum " +
                "    and ord.wh_id = shipment_line.wh_id" +
                "    and ord.client_id = shipment_line.client_id " +
                "    and ord.slot is not null" +
                "    and ord.wh_id = @wh_id" +
                "    and shipment_line.ship_id = @ship_id]";
            try
            {
                // If this query finds rows, the BTO policy is used; if it throws
                // NotFoundException, control jumps to the outer catch and the SHIPPING policy is
                // used instead.
                result = _moca.executeCommand(strBufferOrd,
                    new MocaArgument("wh_id", wh_id),
                    new MocaArgument("ship_id", ship_id));
                // If this is a bto ship then use a policy designed for them
                strBufferOrd =    
                    "  list policies " + 
                    " where polcod = 'BTO' " +
                    "  and polvar = 'MISCELLANEOUS' " +
                    "  and polval = 'CANT-MODIFY-BTO-SHIPMENT-AFTER-INPR' " + 
                    "  and wh_id  = @wh_id" +
                    "   and rtnum1 = 1";                   
                try
                {
                    // Only BTO policy rows with rtnum1 equal to 1 count; when none exist _inprPtr
                    // stays null and the SHIPPING policy is not tried in its place.
                    _inprPtr = _moca.executeCommand(strBufferOrd,
                        new MocaArgument("wh_id", wh_id));
                    _lastWh_id = wh_id;
                }
                catch(NotFoundException e)
                {
                    // A missing policy is not an error; the in-process check is simply skipped
                    // later.
                    _inprPtr = null;
                }
                catch (MocaException e)
                {
                    _inprPtr = null;
                    // Any other failure clears the field and propagates to the caller.
                    throw(e);
                }                             
            }
            catch(NotFoundException e)
            {
                // Reached only when the shipment has no orders with a slot.
                strBufferOrd =    
                    "  list policies " + 
                    " where polcod = 'SHIPPING' " +
                    "  and polvar = 'MISCELLANEOUS' " +
                    "  and polval = 'CANT-MODIFY-SHIPMENT-AFTER-INPR' " + 
                    "  and wh_id  = @wh_id";
                    try
                {
                    _inprPtr = _moca.executeCommand(strBufferOrd,
                        new MocaArgument("wh_id", wh_id));
                    _lastWh_id = wh_id;
                }
                catch(NotFoundException es)
                {
                    _inprPtr = null;
                }
                catch (MocaException es)
                {
                    _inprPtr = null;
                    throw(es);
                }                
            }
            catch (MocaException e)
            {
                throw(e); 
            }
        }

        // Reloaded only when not yet loaded or the warehouse differs. whChanged was computed
        // before any query in this call updated _lastWh_id, so the in-process lookup above cannot
        // hide a change of warehouse.
        if (_deferPtr == null || whChanged)
        {
            _deferPtr = null;
            // Reads poldat_view directly and sorts by rtstr2, so deferred rows, and the
            // deferred_cmd values they yield, come out in rtstr2 order.
            strBuffer =    
                "[select * " + 
                "   from poldat_view " +
                " where polcod = 'SHIPPING' " +
                "   and polvar = 'MISCELLANEOUS' " +
                "   and polval = 'DEFER-SHIPMENT-CHANGE-WHILE-INPROCESS' " +
                "   and wh_id  = @wh_id" +
                "  order by rtstr2]";

            try
            {
                _deferPtr = _moca.executeCommand(strBuffer,
                    new MocaArgument("wh_id", wh_id));
                _lastWh_id = wh_id;
            }
            catch(NotFoundException e)
            {
                _deferPtr = null;
            }
            catch (MocaException e)
            {
                _deferPtr = null;
                throw(e);
            }

        }

        // Same reload rule as the deferred policy above.
        if (_loadPtr == null || whChanged)
        {
            _loadPtr = null;
            strBuffer = 
                "  list policies " + 
                " where polcod = 'SHIPPING' " +
                "  and polvar = 'MISCELLANEOUS' " +
                "  and polval = 'CANT-MODIFY-SHIPMENT-AFTER-LOADING' " + 
                "  and wh_id  = @wh_id";

            try
            {
                _loadPtr = _moca.executeCommand(strBuffer,
                    new MocaArgument("wh_id", wh_id));
                _lastWh_id = wh_id;
            }
            catch(NotFoundException e)
            {
                _loadPtr = null;
            }
            catch (MocaException e)
            {
                _loadPtr = null;
                throw(e);
            }
        }

        /*------------------------------------------------------------------------------
        | Initialize ret_result
        |-----------------------------------------------------------------------------*/
        if (_inprPtr == null && _deferPtr == null && _loadPtr == null)
        {
            // With no policy of any kind there is nothing to check, so the shipment's lines and
            // status are never read.
            _moca.trace("No policy data for inprocess or deferred columns");
            return (new SimpleResults());
        }

        /*------------------------------------------------------------------------------
        | Determine if this is 'in_process'.                                             
        |-----------------------------------------------------------------------------*/
        bInpflg = false;
        // Without an explicit flag, the shipment counts as in process when at least one line has
        // linsts other than 'P'. For lines P, P and R the query returns a row and the flag is
        // true; for all-P lines, or no lines, it throws NotFoundException and the flag is false.
        if (inpflg == null)
        {
            strBufferFlg =    
                "[select 'x' " + 
                "   from dual " +
                "  where exists ( select 'y' " +
                "                   from shipment_line " +
                "                  where ship_id = @ship_id" +
                "                    and linsts != 'P')]";
            try
            {
                result = _moca.executeCommand(strBufferFlg,
                    new MocaArgument("ship_id", ship_id));
                bInpflg = true;
            }
            catch(NotFoundException e)
            {
                bInpflg = false;
            }
            catch (MocaException e)
            {
                throw(e);
            }
        }
        else
            bInpflg = (inpflg.intValue() != 0);

        /*------------------------------------------------------------------------------
        | Determine if this is 'deferred'.                                                   
        |-----------------------------------------------------------------------------*/
        bDefflg = false;
        // Any non-zero value means true, and a passed zero turns the check off whatever the
        // shipment status is.
        if (defflg != null)
            bDefflg = (defflg.intValue() != 0);

        /*------------------------------------------------------------------------------
        | Determine if this is 'loading' or 'beyond'.                                    
        |-----------------------------------------------------------------------------*/
        bLodflg = false;
        if (lodflg != null)
            bLodflg = (lodflg.intValue() != 0);

        // The status is read only when at least one of these two flags was not passed, and a
        // passed flag still overrides it. For example, with defflg null, lodflg 0 and status L,
        // both checks end up off.
        if (defflg == null || lodflg == null)
        {
            strBufferShip =    
                "[select shpsts " + 
                "   from shipment " +
                "  where ship_id = @ship_id]";
            try
            {
                result = _moca.executeCommand(strBufferShip,
                    new MocaArgument("ship_id", ship_id));
                // A query that returns no row leaves an empty status, which matches none of the
                // codes below, so both derived flags are false.
                if (result.next())
                    strShpsts = result.getString("shpsts");
                else
                    strShpsts = "";

                if (defflg != null)
                    bDefflg = (defflg.intValue() != 0);
                else if (strShpsts.equals("I") ||
                       strShpsts.equals("X"))
                    bDefflg = true;
                else
                    bDefflg = false;

                // Status D, L or C turns on the loading-or-beyond check.
                if (lodflg != null)
                    bLodflg = (lodflg.intValue() != 0);
                else if (strShpsts.equals("D") ||
                       strShpsts.equals("L") ||
                       strShpsts.equals("C"))
                    bLodflg = true;
                else
                    bLodflg = false;
            }
            catch(NotFoundException e)
            {
                // A not-found on the shipment query is reported as an invalid ship_id.
                throw new InvalidCodeException("ship_id", ship_id);
            }
            catch (MocaException e)
            {
                throw(e);
            }
        }

        /*------------------------------------------------------------------------------
        | Can't be changed while in process.
        |-----------------------------------------------------------------------------*/
        _moca.trace("Processing columns for - can't change while in process-");
        // Stages run in the order in-process, loading, deferred, and all append to the same
        // ret_result, so one column can be listed once for each stage that applies, each time with
        // its own colsts.
        if (bInpflg)
        {
            if (_inprPtr != null) 
                ret_result = searchPolicyResult(
                    _inprPtr,
                    ret_result,
                    ship_id,
                    "I"
                );
        }        

        /*------------------------------------------------------------------------------
        | Can't be changed column due to loading or beyond status.                      
        |-----------------------------------------------------------------------------*/
        _moca.trace("Processing - cant'change while loading or beyond'");
        if (bLodflg) 
        {
            if (_loadPtr != null)
                ret_result = searchPolicyResult(
                    _loadPtr,
                    ret_result,
                    ship_id,
                    "L"
                );
        }

        /*------------------------------------------------------------------------------
        | Can't be changed column due to deferred logic.                                  
        |-----------------------------------------------------------------------------*/
        _moca.trace("Processing - deferred");
        // Only this stage fills deferred_cmd.
        if (bDefflg) 
        {
            if (_deferPtr != null)
                ret_result = searchPolicyResult(
                    _deferPtr,
                    ret_result,
                    ship_id,
                    "D"
                );
        }

        // Whenever this method returns, the result is not null; an empty set means every column
        // may be changed.
        if (ret_result != null) {
            return ret_result;
        }
        else {
            return (new SimpleResults());
        }
        }
    }
    // iniatlizes EditableResults to return from pointer
    private EditableResults tmInitializeReturnPointer() {
        // These columns fix the layout of every row that srvResultsAdd appends.
        EditableResults res = _moca.newResults();
        res.addColumn("ship_id",            MocaType.STRING);
        res.addColumn("colnam",             MocaType.STRING);
        res.addColumn("colsts",             MocaType.STRING);
        res.addColumn("deferred_cmd",       MocaType.STRING);
        return res;
    }
    //Add the resulsts to editable pointer
    private EditableResults srvResultsAdd(
        EditableResults res,
        String ship_id,
        String colnam,
        String colsts,
        String deferred_cmd
    ) {
        // Appends one row and returns the same set, so the caller can assign it straight back to
        // ret_result.
        res.addRow();
        res.setStringValue("ship_id", ship_id);
        res.setStringValue("colnam", colnam);
        res.setStringValue("colsts", colsts);
        res.setStringValue("deferred_cmd", deferred_cmd);
        return res;
    }
    // search the column names from the policies; a column whose flag is set
    // on the stack can't be changed at the given status
    private EditableResults searchPolicyResult(
        MocaResults resPtr,
        EditableResults ret_result,
        String ship_id,
        String colsts
    ) throws MocaException {
        // Starts as an empty set, so when no column names are found or the inline command finds
        // nothing, the later next() is false and ret_result comes back unchanged.
        MocaResults result = new SimpleResults();
        String strBufferCmd;
        String strColnam                    = "";
        String strConnect                   = "";
        boolean policyFound               	= false;
        
        // One "name= @name#onstack" term is appended per named policy row, joined by " and ". Rows
        // naming colA and colB give "publish data where colA= @colA#onstack and  colB=
        // @colB#onstack", which publishes one row holding those stacked values.
        strBufferCmd = "publish data where";
        /*--------------------------------------------------------------------------
        | loop through the legacy pointer and check the boolean value of colnames  
        | to be used in substition by Moca
        |------------------------------------------------------------------------*/
        resPtr.reset();
        // resPtr was rewound just above because the cached policy sets keep their cursor position
        // across calls and between the two passes in this method.
        while (resPtr.next()) {
            if (! resPtr.isNull("rtstr1")) {
                strColnam = resPtr.getString("rtstr1");
            }
            // Empty names add no term and do not set policyFound.
            if (! strColnam.equals("")) {
                strBufferCmd = strBufferCmd + strConnect + " " + strColnam + 
                "= @" + strColnam + "#onstack";               
                         
                policyFound = true;
                // The separator is switched on after the first term, so only later terms get a
                // leading " and ".
                if (strConnect.equals("")) {
                    strConnect = " and ";
                }
            }
        }
        /*-----------------------------------------------------------------------
        | execute in-line
        |----------------------------------------------------------------------*/
        if (policyFound) {
            try {
                // A NotFoundException leaves result as the empty set; any other failure
                // propagates.
                result = _moca.executeInline(strBufferCmd);
            }
            catch(NotFoundException e) {
                //nothing to do here
            }
            catch (MocaException e) {
                throw(e);
            }
        }
        /*-----------------------------------------------------------------------
        | Loop though the policy results & check for any non changeable columns
        |----------------------------------------------------------------------*/
        resPtr.reset();
        // Only the first row of the inline result is read; the policy rows are walked a second
        // time to test each named column in that row.
        if(result.next())
        {
            while(resPtr.next())
            {
                if (! resPtr.isNull("rtstr1")) {
                    strColnam = resPtr.getString("rtstr1");
                }
                if (! strColnam.equals("")) {
                    // if the flag is set, then the column can't be modified
                    if ((! result.isNull(strColnam)) &&
                        (result.getBoolean(strColnam))) {
                        _moca.trace("Non changeable column " + strColnam);
                                
                        // initial ret_result
                        if (ret_result == null) {
                           // The set is created lazily, so ret_result stays null when no stage
                           // finds a blocked column.
                           ret_result = tmInitializeReturnPointer();
                        }
                        // deferred_cmd comes from rtstr2 only for colsts "D"; in-process and
                        // loading rows get null.
                        ret_result = srvResultsAdd(ret_result, ship_id,
                            strColnam, colsts,
                            (colsts.equals("D")) ? resPtr.getString("rtstr2") : null);
                    }
                }
            }
        }
        result.reset();
        return ret_result;
    }
}

/*
 * Static helpers that cap how many loads a handheld device (the vehicle) may carry during
 * receiving and putaway. The two check methods run the "check vehicle load limit" command and
 * report success as 0 or the thrown error code. The add and remove override methods maintain one
 * device_context row named by VEH_LOD_LIMIT_OVRD, while pushVehicleLoad and removeVehicleLoad
 * maintain the 'lodnum' entries that record loads on a device. performVehLodLimitPutawayFlow ties
 * these together: it optionally moves the current load onto this device, checks the limit, and
 * then runs the next form (receive, identify, deposit or putaway). Text values placed inside
 * quoted command literals go through escape first.
 */
package com.belberen.wmd.mtfutil;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.session.IFrameworkSession;
import com.belberen.wmd.WMDErrors;

import org.apache.log4j.Logger;

public class CVehLodLimit {
    
    /**
     * Used only for trace messages recording why the putaway flow stopped receiving.
     */
    private static final Logger log = Logger.getLogger(CVehLodLimit.class);
    /**
     * The dev_varnam value of the override row; it fills %4$s in the add command and %3$s in the
     * remove command.
     */
    public static final String VEH_LOD_LIMIT_OVRD = "veh_lod_limit_ovrd";
    /*
     * This function will check the vehicle load limit parameter
     * to see if we have an exception.
     */
    public static int checkVehLoadLimit(String vehLodLimit, String whID, String devCod, 
            IFrameworkSession _session)
    {
        // The command's result set is never read, so only whether the command throws decides the
        // outcome.
        int retStatus;

        try {
            retStatus = 0;
            _session.executeCommand("check vehicle load limit" + 
                    "    where devcod        = '"+ escape(devCod)+"'"+ 
                    "      and veh_lod_limit = "+ vehLodLimit +
                    "      and wh_id         = '"+escape(whID)+"'");
        }
        catch (MocaException _moca) {
            // Any failure becomes the return value, so callers treat every non-zero result as
            // "limit reached or check failed".
            retStatus = _moca.getErrorCode();
        }
        return (retStatus);
    }
    
    /**
     * This function will check the vehicle load limit parameter
     * to see if we have an exception. It is the same thing as 
     * the above. The only difference is that it contains
     * the rcv_mode == 1 condition. 
     */
    public static int checkVehLoadLimitForRcv(String vehLodLimit, String whID, String devCod,
                                              IFrameworkSession _session)
    {
        int retStatus;

        try {
            retStatus = 0;
            _session.executeCommand("check vehicle load limit" + 
                    "    where devcod        = '"+ escape(devCod)+"'"+ 
                    "      and veh_lod_limit = "+ vehLodLimit +
                    "      and rcv_mode      = 1 " +
                    "      and wh_id         = '"+escape(whID)+"'");
        }
        catch (MocaException _moca) {
            retStatus = _moca.getErrorCode();
        }
        return (retStatus);
    }
    
    public static void addVehLodLimitOverride(IFrameworkSession session,
                                              IDisplay display) throws MocaException 
    {
        String cmd = null;

        //add the override flag to device context
        cmd = String.format("[select count(1) num_rec " + 
                            "  from device_context " + 
                            " where devcod = '%1$s' " +
                            "   and wh_id = '%2$s' " + 
                            "   and dev_varnam = '%4$s']" +
                            "|if (@num_rec = 0)" + 
                            "{" + 
                            "    [insert into device_context " + 
                            "     (devcod, " +
                            "     wh_id, " + 
                            "     dev_varnam, " + 
                            "     srtseq, " + 
                            "     ins_dt, " + 
                            "     last_upd_dt, " + 
                            "     ins_user_id, " + 
                            "     last_upd_user_id) " + 
                            "    values " +
                            "    ('%1$s', " + 
                            "     '%2$s', " +
                            "     '%4$s', " +
                            "     0, " + 
                            "     sysdate, " + 
                            "     sysdate, " +
                            "     '%3$s', " + 
                            "     '%3$s')]" + 
                            "}", 
                            escape(display.getVariable("global.devcod")), 
                            escape(display.getVariable("global.wh_id")),
                            escape(display.getVariable("global.usr_id")), 
                            VEH_LOD_LIMIT_OVRD);
        // The piped command runs as one request; any MocaException propagates to the caller.
        session.executeDSQL(cmd);
    }
    
    public static void removeVehLodLimitOverride(IFrameworkSession session,
                                              IDisplay display) throws MocaException {
        String cmd = null;
        
        // check to see if there are any loads on the vehicle
        cmd = String.format("[select count(1) lod_cnt " + 
                            "   from invlod " + 
                            "  where stoloc = '%1$s' " + 
                            "   and wh_id = '%2$s']" + 
                            "|if (@lod_cnt = 0)" +
                            "{" +
                            "    [delete from device_context " + 
                            "     where devcod = '%1$s' " + 
                            "       and wh_id = '%2$s' " + 
                            "       and dev_varnam = '%3$s'] catch(-1403)" +
                            "}", 
                            escape(display.getVariable("global.devcod")), 
                            escape(display.getVariable("global.wh_id")), 
                            VEH_LOD_LIMIT_OVRD);
        session.executeDSQL(cmd);
    }


    
    /**
    * This function handles vehicle load limit check when putaway.
    * 
    * @param display    current IDisplay context
    * @param ignorePush 	indicate whether needing to push the load 
    * 					   	onto the vehicle or not
    */
    public static void performVehLodLimitPutawayFlow(IDisplay display, boolean ignorePush)
                                                               throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
        int retStatus = 0;
        AFormLogic newFrm = null;
        MocaResults rs = null;
        IFrameworkSession session = display.getSession();
        IForm frmMain = display.getCurrentFormOnStack();
        // The shared utility object is read from the session's global map under "WMDMTF"; it is
        // used only for checkUnallocatedLoads near the end.
        CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
        String lodnum = display.getVariable("IDENTIFY_LOAD.lodnum");
        
        //if it is partial receiving coming from RECEIVE_WITHOUT_ORDER, 
        //then retrieve lodnum from a different variable
        if (display.getFormOnStack("RECEIVE_WITHOUT_ORDER") != null) {
            // A RECEIVE_WITHOUT_ORDER form on the stack means the load id comes from that form's
            // invid variable instead of IDENTIFY_LOAD.lodnum.
            lodnum = display.getVariable("RECEIVE_WITHOUT_ORDER_REF.invid");
        }
        
        if ( !ignorePush){

	        //check to see if the load was pushed onto the device
	        //already and prevent pushing the load if it was
	        try
	        {
	            // Finds the device, if any, that already holds this load number in the warehouse;
	            // a lookup with no rows throws and is handled below.
	            rs = session.executeCommand(" list device context values " +
	                          "     where wh_id = '" + escape(display.getVariable("global.wh_id")) + "'" +
	                          "       and dev_varnam = 'lodnum' " +
	                          "       and value = '" + escape(lodnum) + "'");
	
	            // Only the first row is examined.
	            rs.next();
	            // When the load is already on this device and the ASN flag is "1", the user is
	            // prompted and sent to undirected identify with the load and item fields cleared.
	            if ( (rs.getString("devcod") ).equals(display.getVariable("global.devcod"))
	                 && (display.getVariable("IDENTIFY_LOAD.asnflg_tmp")).equals("1") )
	            {
	                frmMain.promptMessageAnyKey("stsScanLoad");
	                display.setVariable("UNDIR_IDENTIFY.prev_form", "IDENTIFY_LOAD");
	                display.setVariable("IDENTIFY_LOAD.lodnum", "");
	                display.setVariable("UNDIR_IDENTIFY.invtid", "");
	                newFrm = display.createFormLogic("UNDIR_IDENTIFY");
	                newFrm.run();
	            }
	            else{
	                //this load was pushed onto the device by someone else
	                //need to remove it to allow undirected identify for it
	                removeVehicleLoad(display, lodnum);
	            }
	            rs.close();
	        }
	        catch (MocaException e)
	        {
	                // The no-rows error (load on no device) is expected and falls through to the
	                // push; every other error is rethrown and skips the push.
	                if(e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED){
	                        throw e;
	                }
	        }
	        
	        // Reached after both branches above, including after UNDIR_IDENTIFY returns, so the
	        // load is always pushed when ignorePush is false and no other error occurred.
	        pushVehicleLoad(display, lodnum);
        }

        //need to skip lodnum verification when we flow from undirected identify
        if ( (display.getVariable("INIT_POLICIES.casidn_flg")).equals("1") )
        {
                display.setVariable("IDENTIFY_LOAD.prev_form", "PUTAWAY_LOAD");
                newFrm = display.createFormLogic("IDENTIFY_LOAD");
        }

        //check whether we can receive in general
        retStatus = checkVehLoadLimitForRcv(display.getVariable("INIT_POLICIES.veh_lod_limit"), 
                display.getVariable("global.wh_id"), display.getVariable("global.devcod"), session);

        // partial receiving flow - in case user does not have inventory yet
        if ( display.getFormOnStack("RECEIVE_WITHOUT_ORDER") != null && retStatus == 0 )
        {
            // Partial receiving runs first; control then continues to the receiving or deposit
            // decision below.
            newFrm = display.createFormLogic("RECEIVE_WITHOUT_ORDER");
            newFrm.run();
        }

        //receiving flow
        if ( retStatus == 0
             && !display.getVariable("global.no_more_to_receive").equals("1")
             && !display.getVariable("global.flow_to_putaway").equals("1") )
        {
            // ASN receiving goes to IDENTIFY_NEXT_LOAD or undirected identify; otherwise it goes
            // to IDENTIFY_NEXT_LOAD or IDENTIFY_LOAD, with PUTAWAY_LOAD recorded as the previous
            // form.
            if ( (display.getVariable("IDENTIFY_LOAD.asnflg_tmp")).equals("1") )
            {
                if ( (display.getVariable("IDENTIFY_LOAD.frmaftidn")).equals("IDENTIFY_NEXT_LOAD") )
                {
                    newFrm = display.createFormLogic("IDENTIFY_NEXT_LOAD");
                }
                else
                {
                    display.setVariable("UNDIR_IDENTIFY.prev_form", "IDENTIFY_LOAD");
                    display.setVariable("IDENTIFY_LOAD.lodnum", "");
                    display.setVariable("UNDIR_IDENTIFY.invtid", "");
                    newFrm = display.createFormLogic("UNDIR_IDENTIFY");
                }
                newFrm.run();
            }
            else
            {
                if ( (display.getVariable("IDENTIFY_LOAD.frmaftidn")).equals("IDENTIFY_NEXT_LOAD") )
                {
                    newFrm = display.createFormLogic("IDENTIFY_NEXT_LOAD");
                }
                else
                {
                    display.setVariable("IDENTIFY_LOAD.prev_form", "PUTAWAY_LOAD");
                    newFrm = display.createFormLogic("IDENTIFY_LOAD");
                }
                newFrm.run();
            }
        }
        else
        {
            //If the vehicle has reached its limit, this function
            //will decide to call deposit if the vehicle limit reached
            if ( retStatus != 0 ){
                log.trace("The number of loads on device has reached the Vehicle Load Limit. ");
            }
            else if ( display.getVariable("global.no_more_to_receive").equals("1") ){
                log.trace("The user has no more loads to receive for the receipt. ");
            }
            else {
                log.trace("The user is not allowed to overreceive for the receipt. ");
            }
    
            if ( (display.getVariable("INIT_POLICIES.casidntlod_flg")).equals("1") )
            {
                // Clearing the flag lets a later pass through this flow resume receiving.
                display.setVariable("global.flow_to_putaway", "0");
            }
            
            if ( (display.getVariable("IDENTIFY_LOAD.frmaftidn")).equals("IDENTIFY_NEXT_LOAD") )
            {
                display.setVariable("DEPOSIT_A.prvfrm", "IDENTIFY_NEXT_LOAD");
            }
    
            // retStatus is reused; only a result equal to eDB_NO_ROWS_AFFECTED leads to DEPOSIT_A,
            // and any other value, including 0, leads to PUTAWAY_LOAD.
            retStatus = wmdMtf.checkUnallocatedLoads();
    
            if ( retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED )//SQL_NOT_FOUND
            {
                //need to deposit here
                display.setVariable("INIT_POLICIES.prvfrm", "IDENTIFY_LOAD");
                newFrm = display.createFormLogic("DEPOSIT_A");
                newFrm.run();
            }
            else
            {
                newFrm = display.createFormLogic("PUTAWAY_LOAD");
                newFrm.run();
            }
        }
    }


   public static void pushVehicleLoad(IDisplay display, String lodnum)
                                                               throws MocaException {
        IFrameworkSession session = display.getSession();

        //push the load number onto the vehicle
        session.executeCommand(" push device context value " +
                               "     where devcod = '" + escape(display.getVariable("global.devcod")) + "'" +
                               "       and wh_id = '" + escape(display.getVariable("global.wh_id")) + "'" +
                               "       and dev_varnam = 'lodnum' " +
                               "       and value = '" + escape(lodnum) + "'");
    }


   public static void removeVehicleLoad(IDisplay display, String lodnum)
                                                               throws MocaException {
        IFrameworkSession session = display.getSession();

        try {
            // No devcod filter, so the load is removed from whichever device holds it.
            session.executeCommand(" [delete " + 
                                   "    from device_context " + 
                                   "   where dev_varnam = 'lodnum' " + 
                                   "     and wh_id = '" + escape(display.getVariable("global.wh_id")) + "'" + 
                                   "     and value = '" + escape(lodnum) + "' ]");
        } catch (MocaException _moca) {
            // A delete that touches no rows is not an error here; any other failure is rethrown.
            if (_moca.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) {
                throw _moca;
            }
        }
    }

    /**
     * Doubles each single quote so a value stays inside its '...' literal, for example A'B becomes
     * A''B. A null stays null and is written as the text null when concatenated or formatted.
     */
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}

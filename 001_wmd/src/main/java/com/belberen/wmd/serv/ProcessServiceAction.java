/*
 * Runs the actions configured for one result of a service. It lists the service's actions whose
 * type equals serv_result. For each action it builds an information command that publishes the
 * service's data and pipes it into the action: a printed report for PRNTRPT, the stored command
 * for RUNCMD, or the command stored in EMS policy data for EMSEVT. Where the information comes
 * from depends on exitpnt_typ.
 */
package com.belberen.wmd.serv;

import java.util.HashMap;
import java.util.Map;

import com.belberen.mcs.util.MCSUtils;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

public class ProcessServiceAction {
    public MocaResults execProcessServiceAction(String cnfrm_serv_id,
		    String serv_id, String serv_result, String exitpnt_typ, String wh_id) throws MocaException {    	
    	// Every argument is required because each is bound into the commands below.
    	MCSUtils.assertArgumentExists("cnfrm_serv_id", cnfrm_serv_id);
    	MCSUtils.assertArgumentExists("serv_id", serv_id);
    	MCSUtils.assertArgumentExists("serv_result", serv_result);
    	MCSUtils.assertArgumentExists("exitpnt_typ", exitpnt_typ);
    	MCSUtils.assertArgumentExists("wh_id", wh_id);

    	String infoCmd = "";
        final MocaContext _moca = MocaUtils.currentContext();
        MocaResults res = null;
        MocaResults evtCmdRes = null;
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("cnfrm_serv_id", cnfrm_serv_id);
        args.put("serv_id", serv_id);
        args.put("serv_result", serv_result);
        args.put("exitpnt_typ", exitpnt_typ);
        args.put("wh_id", wh_id);
        // serv_result acts as the action type filter, so only the actions defined for this outcome
        // are returned.
        String buffer = "list actions for service "
            + "  where serv_id = @serv_id"
            + "    and serv_action_typ = @serv_result";

        try {
            res = _moca.executeCommand(buffer, args);
        } catch (NotFoundException ex) {
            _moca.trace("There are no action for this service "
                    + serv_id);
            // A service with no actions for this result returns the not-found results instead of
            // an error.
            return ex.getResults();
        }
        while (res.next()) {
        	// args is shared across rows, so a value put for an earlier action, such as rpt_id,
        	// stays in the map for later ones.
        	args.put("serv_action_cod", res.getString("serv_action_cod"));
        	args.put("serv_action_typ", res.getString("serv_action_typ"));
        	args.put("seqnum", Integer.valueOf(res.getInt("seqnum")));
        	// Background services read directly from the confirmation row created by
        	// cnfrm_serv_id, republishing serv_result as serv_action_typ.
        	if(exitpnt_typ.equals("SERVICE-BACKGROUND")) {
        		infoCmd = "[select sa.*, "
        			+ "       cb.*, "
        			+ "       @serv_result serv_action_typ "
        			+ "   from cnfrm_bck_serv cb, "
        			+ "        serv_action sa "
        			+ "  where cb.serv_id = sa.serv_id "
        			+ "    and sa.serv_action_cod = @serv_action_cod"
        			+ "    and sa.serv_action_typ = @serv_action_typ"
        			+ "    and sa.seqnum = @seqnum "
        			+ "    and cb.cnfrm_serv_id = @cnfrm_serv_id]";
        	} else {
        		infoCmd = "get information for service action "
        			+ " where cnfrm_serv_id = @cnfrm_serv_id"
        			+ "   and serv_id = @serv_id "
        			+ "   and exitpnt_typ = @exitpnt_typ";
            
        		// Only outbound services narrow the lookup to this action's type and code; other
        		// types publish serv_result as serv_action_typ after the lookup.
        		if(exitpnt_typ.equals("SERVICE-OUTBOUND")){
        			infoCmd = infoCmd
        				+ "   and serv_action_typ = @serv_action_typ"
        				+ "   and serv_action_cod = @serv_action_cod"
        				+ " | "
        				+ " publish data "
        				+ "   where serv_action_typ = @serv_result ";
        		} else {
        			infoCmd = infoCmd + " | "
        				+ " publish data "
        				+ "   where serv_action_typ = @serv_result ";
        		}
        	}
        	// Prints the report named on the action row to a printer destination, taking its input
        	// from the information command.
        	if(res.getString("serv_action_cod").equals("PRNTRPT")){
            	args.put("rpt_id", res.getString("rpt_id"));
            	buffer = infoCmd + "|"
            		+ "print report "
            		+ " where rpt_id = @rpt_id"
            		+ "   and dest_typ = 'printer'";
            }
           	else if(res.getString("serv_action_cod").equals("RUNCMD")){
           		buffer = infoCmd + "|"
           			+ res.getString("cmd");
           	}
           	else if(res.getString("serv_action_cod").equals("EMSEVT")){
           		//call poldat to get the command
                Map<String, Object> evtArgs = new HashMap<String, Object>();
                evtArgs.put("ems_evt_nam", res.getString("ems_evt_nam"));
                evtArgs.put("wh_id", wh_id);
                buffer = "[select rtstr1 "
               		+ "   from poldat_view "
               		+ "  where polcod = 'EMS' "
               		+ "   and polvar = 'EVENTS' "
               		+ "   and rtnum1 = 1 "
               		+ "    and polval = @ems_evt_nam"
               		+ "    and wh_id  = @wh_id]";
           		// Looks up the command for the event in the EMS EVENTS policy rows with rtnum1 =
           		// 1. The first row's rtstr1 is used, and an empty result leaves no command.
           		evtCmdRes = _moca.executeCommand(buffer, evtArgs);
           		String evtCmd = evtCmdRes.next() ? evtCmdRes.getString("rtstr1") : null;
           		if(evtCmd != null && evtCmd.length() > 0) {
           			buffer = infoCmd + "|"
           				+ evtCmd;
           		} else {
           			// Without a configured event command, only the information command runs for
           			// this action.
           			buffer = infoCmd;
           		}
           	}
           	else {
           		// Action codes other than the three handled ones are skipped without running
           		// anything.
           		continue;
           	}
            try{
            	// Runs each action with the full args map. An exception from any action propagates
            	// and stops the remaining actions.
            	_moca.executeCommand(buffer, args);
            } catch(MocaException ex){
               throw ex;
            }
        }
        return (new SimpleResults());        
    }
    
}

/*
 * Runs emergency replenishment for each warehouse that list warehouses returns, then dynamic
 * slotting where that module is installed, and reports one result row per step attempted. For each
 * warehouse the method checks the EMERGENCY-REPLENISHMENTS installed policy, sets a savepoint,
 * runs the process command, and commits only when comflg_i is true. A failure in one warehouse is
 * caught, recorded with its error code and rolled back to the savepoint, and the loop then moves
 * on to the next warehouse. Every call shares the MocaContext captured when the object was
 * constructed.
 */
package com.belberen.wmd.job;

import com.belberen.mcs.shared.SharedUtils;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.components.databaseutil.DatabaseUtilService;
import com.belberen.moca.util.MocaUtils;

import java.util.Arrays;

public class JobEmergencyReplenishmentManager {

    /**
     * Execute jobs for emergency replenishment manager
     * @param wh_id_i
     * @param comflg_i
     * @return
     * @throws MocaException
     */
    public MocaResults execJobEmergencyReplenishmentManager(String wh_id_i, boolean comflg_i) throws MocaException{
        String cmd = "";    
        MocaResults res = _moca.newResults();
        MocaResults resTemp = _moca.newResults();
        EditableResults exec_res = _moca.newResults();
        
        // Each result row holds the warehouse, a status of 0 on success or the MocaException error
        // code, and the step it describes.
        exec_res.addColumn("wh_id", MocaType.STRING);
        exec_res.addColumn("status", MocaType.INTEGER);
        exec_res.addColumn("process", MocaType.STRING);

        if (!comflg_i){
            _moca.trace("WM_REPLENMGR:  Executing job with commit off.");
        }
        
        // The warehouse filter comes from the @+wh_id reference in the command text, not from
        // wh_id_i. An exception here is outside the per-warehouse try and ends the whole job.
        cmd = "list warehouses where @+wh_id";
        res = _moca.executeInline(cmd);
      
        String cur_process = "";
        String cur_wh_id = "";
        int cur_status = 0;
        
        DatabaseUtilService dbUtl = new DatabaseUtilService();
        
        while(res.next()){

          try {
        	 
        	// Process and status are reset for every warehouse, so a failure code or the slotting
        	// label from the previous warehouse does not leak into this one's rows.
        	cur_process = "emergency replenishment";
        	cur_status = 0;
            cur_wh_id = res.getString("wh_id");
            _moca.trace("WM_REPLENMGR:  Starting processing for wh_id = '" + cur_wh_id + "'");
                
            resTemp = _moca.newResults();
            // catch(-1403) turns a missing policy into an empty result, so next() is false and the
            // warehouse is traced as not installed with no row added.
            cmd = "list policies " +
                   "   where polcod = 'EMERGENCY-REPLENISHMENTS' " +
                   "    and polvar = 'INSTALLED' " +
                   "    and polval = 'INSTALLED' " +
                   "    and wh_id = '" + cur_wh_id + "' catch(-1403)";
            resTemp = _moca.executeCommand(cmd);
            // Only the first policy row is examined; it counts as installed when rtstr1 is "Y" or
            // rtnum1 is 1, since && binds tighter than ||.
            if (resTemp != null && resTemp.next() && ((resTemp.getString("rtstr1") != null && resTemp.getString("rtstr1").equals("Y") || resTemp.getInt("rtnum1") == 1))){
                   	
                // The savepoint lets a failure undo only this warehouse's uncommitted work.
                // Earlier warehouses are already committed when commit is on.
                dbUtl.setSavePoint(_moca, "jobemergreplenmanager");
                // comflg for the called command falls back to 1 when @comflg is null.
                cmd = "process emergency replenishment" +
                        "   where comflg = nvl(@comflg, 1) " +
                        "    and wh_id = '" + cur_wh_id + "' ";
                _moca.executeInline(cmd);
                if (comflg_i) {
                    _moca.commit();
                }
                _moca.trace("WM_REPLENMGR:  executed Emergency Replenishment successfully for wh_id = '" + cur_wh_id + "'");
                // This row is added before slotting starts, so a warehouse where slotting then
                // fails gets two rows: status 0 for replenishment and the error code for slotting.
                exec_res.addRow();
                exec_res.setStringValue("wh_id", cur_wh_id);
                exec_res.setIntValue("status", cur_status);
                exec_res.setStringValue("process", cur_process);
                
                // Slotting runs only after replenishment for this warehouse, under its own
                // savepoint, so a slotting failure cannot undo it.
                if(SharedUtils.getModuleInstalled("SLOTTING-SYSTEM", cur_wh_id)){
                	_moca.trace("WM_REPLENMGR:  Starting Slotting Dynamic Plan for wh_id = '" + cur_wh_id + "'");
                	// From here on, any exception reaching the outer catch is reported with the
                	// slotting label.
                	cur_process = "slotting";
	                try{
	                	dbUtl.setSavePoint(_moca, "jobemergreplenmanager");
	                	cmd = "list areas "+
		            		   "  where dyn_slot_flg = 1 "+
		            		   "    and wh_id = '" + cur_wh_id + "' ";
		                  _moca.executeInline(cmd);	
		                
		                cmd = "process dynamic slotting plan " +
		        			  "  where wh_id = '" + cur_wh_id + "' ";
		        		_moca.executeInline(cmd); 
		        		if (comflg_i) {
		        			_moca.commit();
		        		}
		        		_moca.trace("WM_REPLENMGR:  executed Emergency Replenishment successfully for wh_id = '" + cur_wh_id + "'");
	                }
	                catch(NotFoundException ex){
	                	_moca.trace("WM_REPLENMGR:  no area configure dynamic slotting in wh_id = '" + cur_wh_id + "'");
	                	cur_status = ex.getErrorCode();
	                	dbUtl.rollbackToSavePoint(_moca, "jobemergreplenmanager");
	                }
	                
	                exec_res.addRow();
	                exec_res.setStringValue("wh_id", cur_wh_id);
	                exec_res.setIntValue("status", cur_status);
	                exec_res.setStringValue("process", cur_process);
                }
            }
            else {
                _moca.trace("WM_REPLENMGR:  is not installed for wh_id = '" + cur_wh_id + "'");
            }
          } catch (MocaException ex) {
          	// Records the failure as a row and rolls back, and then the loop continues with the
          	// next warehouse instead of ending the job.
          	_moca.trace("WM_REPLENMGR:  failed execution for wh_id = '" + cur_wh_id + "'");
          	_moca.trace(Arrays.toString(ex.getStackTrace()));
          	cur_status = ex.getErrorCode();
          	exec_res.addRow();
            exec_res.setStringValue("wh_id", cur_wh_id);
            exec_res.setIntValue("status", cur_status);
            exec_res.setStringValue("process", cur_process);
  		  	dbUtl.rollbackToSavePoint(_moca, "jobemergreplenmanager");
          }
        }
        return exec_res;
    }
    
    /**
     * Bound once from the current context when the object is constructed, so each instance keeps
     * using that context.
     */
    private final MocaContext _moca = MocaUtils.currentContext();
}

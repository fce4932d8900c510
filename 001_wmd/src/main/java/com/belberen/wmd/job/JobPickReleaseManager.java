/*
 * Runs pick release for each warehouse returned by list warehouses, after validating the optional
 * processing mode. For each warehouse, the method checks the PCKRELMGR installed policy, sets a
 * savepoint, runs the process command, and commits only when comflg_i is true. Failures are caught
 * per warehouse, recorded with their error code and rolled back to the savepoint, so one
 * warehouse's error does not stop the others. Each processed warehouse yields one result row, and
 * warehouses without the policy yield none.
 */
package com.belberen.wmd.job;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.components.databaseutil.DatabaseUtilService;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

import java.util.Arrays;

public class JobPickReleaseManager {

    /**
     * Execute jobs for pick release using optional modes
     * @param wh_id_i
     * @param prcmod_i
     * @param comflg_i
     * @return
     * @throws MocaException
     */
    public MocaResults execJobPickReleaseManager(String wh_id_i, String prcmod_i, boolean comflg_i) throws MocaException{
        String cmd = "";    
        MocaResults res = _moca.newResults();
        MocaResults resTemp = _moca.newResults();
        EditableResults exec_res = _moca.newResults();
        
        exec_res.addColumn("wh_id", MocaType.STRING);
        exec_res.addColumn("status", MocaType.INTEGER);
        exec_res.addColumn("process", MocaType.STRING);

        // A null or empty prcmod passes. Any other value must be A, a, R or r, or the job fails
        // with eINT_INVALID_ARG before touching any warehouse. For example, "X" is rejected and
        // "r" is accepted.
        if (  
        		(prcmod_i != null && (!prcmod_i.isEmpty()))
        		&& ( 
        			((prcmod_i.equals("A") || prcmod_i.equals("a")
        			|| prcmod_i.equals("R") || prcmod_i.equals("r"))) == false
        		   )
        	){
        	_moca.trace("WM_PCKRELMGR:  Invalid argument value for prcmod");
            throw new MocaException(WMDErrors.eINT_INVALID_ARG);
        }
        
        if (!comflg_i){
            _moca.trace("WM_PCKRELMGR:  Executing job with commit off.");
        }
        
        // The warehouse filter comes from @+wh_id in the command, not from wh_id_i directly. An
        // exception here escapes the loop and ends the job.
        cmd = "list warehouses where @+wh_id";
        res = _moca.executeInline(cmd);
      
        String cur_wh_id = "";
        int cur_status = 0;
        
        DatabaseUtilService dbUtl = new DatabaseUtilService();
        
        while(res.next()){

          try {
        	// Reset per warehouse so an earlier failure's error code is not reported for a later
        	// success.
        	cur_status = 0;
            cur_wh_id = res.getString("wh_id");
            _moca.trace("WM_PCKRELMGR:  Starting processing for wh_id = '" + cur_wh_id + "'");
                
            resTemp = _moca.newResults();
            // catch(-1403) leaves an empty result when the policy is missing, so the warehouse
            // takes the not-installed branch.
            cmd = "list policies " +
                   "   where polcod = 'PCKRELMGR' " +
                   "    and polvar = 'INSTALLED' " +
                   "    and polval = 'INSTALLED' " +
                   "    and wh_id = '" + cur_wh_id + "' catch(-1403)";
            resTemp = _moca.executeCommand(cmd);
            // Only the first row is checked; it counts as installed when rtstr1 is "Y" or rtnum1
            // is 1.
            if (resTemp != null && resTemp.next() && ((resTemp.getString("rtstr1") != null && resTemp.getString("rtstr1").equals("Y") || resTemp.getInt("rtnum1") == 1))){
                   	
                // With commit on, each warehouse commits on its own, so the savepoint limits a
                // rollback to this warehouse's work.
                dbUtl.setSavePoint(_moca, "jobpickreleasemanager");
                // The mode reaches the command through @+prcmod rather than prcmod_i, and comflg
                // falls back to 1 when @comflg is null.
                cmd = "process pick release" +
                        "   where comflg = nvl(@comflg, 1) " +
                        "    and wh_id = '" + cur_wh_id + "' " +
                        "    and @+prcmod";
                _moca.executeInline(cmd);
                if (comflg_i) {
                    _moca.commit();
                }
                _moca.trace("WM_PCKRELMGR:  executed successfully for wh_id = '" + cur_wh_id + "'");
            }
            else {
                _moca.trace("WM_PCKRELMGR:  is not installed for wh_id = '" + cur_wh_id + "'");
                // continue skips the row-adding code below, so uninstalled warehouses do not
                // appear in the results.
                continue;
            }
          } catch (MocaException ex) {
        	_moca.trace("WM_PCKRELMGR:  failed execution for wh_id = '" + cur_wh_id + "'");
        	_moca.trace(Arrays.toString(ex.getStackTrace()));
        	// The error code becomes this warehouse's status, and the rollback undoes only work
        	// done since its savepoint.
        	cur_status = ex.getErrorCode();
        	dbUtl.rollbackToSavePoint(_moca, "jobpickreleasemanager");
          }
          // Reached after both success and a caught failure, so status is either 0 or the error
          // code.
          exec_res.addRow();
          exec_res.setStringValue("wh_id", cur_wh_id);
          exec_res.setIntValue("status", cur_status);
          exec_res.setStringValue("process", "pick release manager");         
        }
        return exec_res;
    }
    
    private final MocaContext _moca = MocaUtils.currentContext();
}

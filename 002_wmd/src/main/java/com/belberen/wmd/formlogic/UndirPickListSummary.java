/*
 * Builds a read-only summary screen for one pick list group: the constructor creates the form, its
 * fields and two hidden key-bound commands, and `run` shows it. When the framework calls the
 * form-entry handler, it copies the list group id from the display variable
 * `PICKUP_A.list_grp_id`. If the hidden refresh flag reads "1", it runs three MOCA commands to
 * fill in the list details, the summed totals, the carton codes and the time estimate. The flag
 * field is the state shared between the Sum command, which sets it to "1", and the entry handler,
 * which resets it to "0" after a refresh.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;

public class UndirPickListSummary extends AFormLogic
{
    /**
     * Adapter whose `onFormEntry` loads the data and whose `onFormExit` clears the form and goes
     * back; it takes effect once it is added to `frmMain` in the constructor.
     */
    public IWidgetActionValidator actUndirPickListSummary;
    public IFormSegment           segDef;
    public IEntryField            efListId;
    public IEntryField            efListGrpId;
    public IEntryField            efListSts;
    public IEntryField            efListTyp;
    public IEntryField            efTotalCases;
    public IEntryField            efTotalCubes;
    public IEntryField            efTotalParts;
    public IEntryField            efTotalPicks;
    public IEntryField            efTotalWeight;
    public IEntryField            efWrkzon;
    public IEntryField            efAssetType;
    public IEntryField            efCartonCodes;
    public IEntryField            efGolTim;
    /**
     * Holds "1" or "0". `onFormEntry` queries only when the text equals "1" exactly, so an empty
     * or any other value shows the fields as they stand.
     */
    public IEntryField            efNeedsRefresh;
    /**
     * The only entry field created enabled; every other field on this form is display-only.
     */
    private IEntryField    		  efAckFlg;
    
    // commands

    public ICommand cmdFkeyBack;
    
    /**
     * Bound to `WMDConstants.VK_FKEY_SUM`. It reloads the summary for the current list group id,
     * or beeps and shows an error when that id is empty.
     */
    public ICommand cmdFkeySum;

    public UndirPickListSummary(IDisplay	_display) throws Exception
    {
	super(_display);
	
        //
        // Set up form
        //
	frmMain = display.createForm("UNDIR_PICK_LIST_SUMMARY");

	//
	// Set form Action(s)
	//
	actUndirPickListSummary = new UndirPickListSummaryActions();
	
	// Without this registration neither the entry handler nor the exit handler would run, and the
	// fields would never be filled.
	frmMain.addWidgetAction(actUndirPickListSummary);

        //
	// Create Form Segments
        //
	segDef = frmMain.createSegment("segDef", false);
	// The title is given as a label key, like the field labels below, rather than as display text.
	frmMain.setTitle("ttlPickListSummary");

	//
	// Create Form Entry Fields, etc.
	//
	efListId = segDef.createEntryField("list_id", "LblListId");
	// Hidden and disabled, and also not required, so the empty field cannot block the form.
	efListId.setEnabled(false);		
	efListId.setVisible(false);	
	efListId.setEntryRequired(false);
	
	efListGrpId = segDef.createEntryField("list_grp_id", "LblListGrpId");
	efListGrpId.setEnabled(false);		
	efListGrpId.setVisible(true);	
	efListGrpId.setEntryRequired(false);
	
	efListTyp = segDef.createEntryField("list_typ", "LblListTyp");
	efListTyp.setEnabled(false);		
	efListTyp.setVisible(true);	
	efListTyp.setEntryRequired(false);
	
	efWrkzon = segDef.createEntryField("wrkzon", "LblWrkzon");
	efWrkzon.setEnabled(false);		
	efWrkzon.setVisible(true);	
	efWrkzon.setEntryRequired(false);
	
	efListSts = segDef.createEntryField("list_sts", "LblListSts");
	efListSts.setEnabled(false);		
	efListSts.setVisible(true);	
	efListSts.setEntryRequired(false);
	
	efTotalPicks = segDef.createEntryField("total_picks", "LblTotalPicks");
	efTotalPicks.setEnabled(false);		
	efTotalPicks.setVisible(true);	
	efTotalPicks.setEntryRequired(false);
	
	efTotalCases = segDef.createEntryField("total_cases", "LblTotalCases");
	efTotalCases.setEnabled(false);		
	efTotalCases.setVisible(true);	
	efTotalCases.setEntryRequired(false);
	
	efTotalParts = segDef.createEntryField("total_parts", "LblTotalParts");
	efTotalParts.setEnabled(false);		
	efTotalParts.setVisible(true);	
	efTotalParts.setEntryRequired(false);
	
	efTotalCubes = segDef.createEntryField("total_cubes", "LblTotalCubes");
	efTotalCubes.setEnabled(false);		
	efTotalCubes.setVisible(true);	
	efTotalCubes.setEntryRequired(false);
	
	efTotalWeight = segDef.createEntryField("total_weight", "LblTotalWeight");
	efTotalWeight.setEnabled(false);		
	efTotalWeight.setVisible(true);	
	efTotalWeight.setEntryRequired(false);
	
	efAssetType = segDef.createEntryField("asset_typ", "LblAssetTyp");
	efAssetType.setEnabled(false);		
	efAssetType.setVisible(true);	
	efAssetType.setEntryRequired(false);
	
	efCartonCodes = segDef.createEntryField("ctncod", "LblCtnCod");
	efCartonCodes.setEnabled(false);		
	efCartonCodes.setVisible(true);	
	efCartonCodes.setEntryRequired(false);
	
	efGolTim = segDef.createEntryField("est_time_string", "LblGolTim");
	efGolTim.setEnabled(false);		
	efGolTim.setVisible(true);	
	efGolTim.setEntryRequired(false);	
	
	//Hidden flag telling the form to reload its data on entry.
	efNeedsRefresh = segDef.createEntryField("needsRefresh");
	// Hidden so the refresh flag can travel with the form's fields without being shown to the
	// user.
	efNeedsRefresh.setVisible(false);
	efNeedsRefresh.setEnabled(false);
	
	efAckFlg = segDef.createEntryField("ackflg");
	efAckFlg.setEnabled(true);
	efAckFlg.setVisible(true);
	efAckFlg.setEntryRequired(false);
	
	
        //
	// Set Command Buttons
        //
	
	// Tools
	frmMain.unbind(frmMain.getToolsCommand());
	// Cancel  
	frmMain.unbind(frmMain.getCancelCommand());
	
	// Back button
	cmdFkeyBack = new FkeyBackCommand();
	// Both commands are invisible, but each is still bound to the form and to a function key, so
	// the key press runs its `execute`.
	cmdFkeyBack.setVisible(false);
	frmMain.bind(cmdFkeyBack);
	cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
	
	// Sum button
	cmdFkeySum = new FkeySumCommand();
	cmdFkeySum.setVisible(false);
	frmMain.bind(cmdFkeySum);
	cmdFkeySum.bind(WMDConstants.VK_FKEY_SUM);
    }

    /**
     * Doubles each single quote so the value can sit between quotes in a MOCA command string, and
     * turns null into an empty string. For example, O'Neil becomes O''Neil.
     */
    private static String escapeLiteral(String value)
    {
	return (value == null) ? "" : value.replace("'", "''");
    }

    /**
     * Hands control to the form. The fields are filled later, in `onFormEntry`, not here.
     */
    public void run() throws XInvalidState,
	    XInvalidRequest,
	    XInvalidArg,
	    XFailedRequest,
	    XFormAlreadyOnStack
    {
	frmMain.interact();
    }
    
    
    private class FkeyBackCommand extends ACommand
    {
    	private static final long serialVersionUID = 0L;
    	
        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        /**
         * Clears the fields first so they are empty if this form is entered again, then returns to
         * the previous form. `onFormExit` repeats the same two steps.
         */
        public void execute(IContainer _container) throws XFormAlreadyOnStack 
        {        	        	
        	// Clear the form
        	frmMain.clearForm();
        	
    		//Back out to the previous form.
    		frmMain.formBack();   			
        	
        }

    }
    
    private class FkeySumCommand extends ACommand
    {
    	private static final long serialVersionUID = 0L;
    	
        public FkeySumCommand()
        {
            super("cmdFkeySum", "FkeySum", "lblFkeySum", '9');
        }

        public void execute(IContainer _container) throws NullPointerException,
                ClassNotFoundException,
                XFormAlreadyOnStack, 
                XInvalidState,
                XInvalidRequest,
                XInvalidArg,
                XFailedRequest,
                MocaException
        {
    		// Stays null on the error path; it is only set when a list group id is present.
    		AFormLogic newFrm = null;
        	
        	// An empty list group id means there is nothing to summarize, so no refresh is
        	// attempted.
        	if(efListGrpId.getText().length() != 0)        		
        	{      
        		//Refresh this screen.
        		efNeedsRefresh.setText("1");
        		// The flag is set to "1" on this instance's field before a new form logic is
        		// created for the same form name and run.
        		newFrm = display.createFormLogic("UNDIR_PICK_LIST_SUMMARY");
        		
        		newFrm.run();
        	}        	
        	else
        	{ 
        		//Throw an error message to display to the user.
        		display.beep();    
        		// Beeps first, then shows the form's error message, with no data query on this
        		// path.
        		frmMain.displayErrorMessage();        		
        	}
        	
        }
    }


    
    private class UndirPickListSummaryActions extends CWidgetActionAdapter
    {
    	/**
    	 * Reads from the session's global results at first, but `rs` is replaced by each query's
    	 * results. All five sums start at 0.0 on every entry, so totals never carry over from an
    	 * earlier visit.
    	 */
    	public boolean onFormEntry(IForm _frm) throws Exception
    	{  		
    		//Grab the global MocaResults from the session.
    		MocaResults rs = session.getGlobalMocaResults();   	
    		
    		// Default the return status
    		int retStatus = 0;
    		double cube_sum   = 0.0;
    		double weight_sum = 0.0;
    		double pick_sum   = 0.0;
    		double case_sum   = 0.0;
    		double part_sum   = 0.0;
    		
    		// Runs on every entry, before the refresh check, so each query below uses the current
    		// display variable rather than a value left from an earlier visit.
    		efListGrpId.setText(
    				display.getVariable("PICKUP_A.list_grp_id"));
    		
    		//Refresh data, if necessary.
    		if(efNeedsRefresh.getText().equals("1"))
    		{   
        		//Refresh the Undir list summary data.    			
        		try
        		{
        			rs = null;
        			retStatus = 0;			
        			
        			// Fetches one or more summary rows for the group. A `MocaException` is caught
        			// and its error code kept, so a failed query skips the field updates instead
        			// of ending form entry.
        			rs = session.executeDSQL(" list rf pick list summary information " +
        					"     where list_grp_id = '" + escapeLiteral(efListGrpId.getText()) + "'");    					
        		}
        		catch(MocaException e)
        		{
        			retStatus = e.getErrorCode();
        		}
        		
        		// When this first query fails, the totals, carton codes and estimate all keep
        		// their old text, yet the flag below is still reset to "0".
        		if((rs != null) && (retStatus == 0))
        		{  
        			// The list group, type, status, asset type and work zone are taken from the
        			// first row only; later rows add just to the totals.
        			rs.next(); 
        			
        			efListGrpId.setText(rs.getString("list_grp_id"));
        			efListTyp.setText(rs.getString("list_typ"));
        			efListSts.setText(rs.getString("list_sts"));        		
        			efAssetType.setText(rs.getString("asset_typ"));        		
        			efWrkzon.setText(rs.getString("wrkzon"));

        			//Init the summation variables to the values of the first record.
        			cube_sum += rs.getDouble("total_cubes"); 
        			weight_sum += rs.getDouble("total_weight"); 
        			pick_sum += rs.getDouble("total_picks"); 
        			case_sum += rs.getDouble("total_cases"); 
        			part_sum += rs.getDouble("total_parts"); 
        			
        			//Summate the values.
        			while(rs.hasNext()) 
        			{
        				// Adds each remaining row after the first, so every returned row is
        				// counted exactly once.
        				rs.next();
        				cube_sum += rs.getDouble("total_cubes"); 
        				weight_sum += rs.getDouble("total_weight"); 
        				pick_sum += rs.getDouble("total_picks"); 
        				case_sum += rs.getDouble("total_cases"); 
        				part_sum += rs.getDouble("total_parts"); 
        			}
        			// Doubles are turned into text by string concatenation. For example, rows with
        			// `total_picks` 3 and 5 sum to 8.0 and display as "8.0".
        			efTotalPicks.setText(pick_sum + "");
        			efTotalCases.setText(case_sum + "");
        			efTotalParts.setText(part_sum + "");
        			efTotalCubes.setText(cube_sum + "");
        			efTotalWeight.setText(weight_sum + "");
        			
        			//Refresh the Undir ctn codes data.    			
        			try
        			{
        				rs = null;
        				retStatus = 0;
        				
        				// Unlike the other two queries, this one also filters by the warehouse id
        				// taken from the display variable `global.wh_id`.
        				rs = session.executeDSQL(" get carton codes for list " +
        						"     where list_grp_id = '" + escapeLiteral(efListGrpId.getText()) + "'" +
        						"       and wh_id   = '" + 
        						escapeLiteral(display.getVariable("global.wh_id"))  + "'");
        			}
        			catch(MocaException e)
        			{
        				retStatus = e.getErrorCode();
        			}
        			
        			if((rs != null) && (retStatus == 0))
        			{      			    				
        				rs.next();
        				// Only the first row's `ctncod_list` is shown, and it is left unchanged
        				// when the query fails.
        				efCartonCodes.setText(rs.getString("ctncod_list"));
        			}
        			
        			//Refresh the pick list time estimate.    			
        			try
        			{
        				rs = null;
        				retStatus = 0;
        				
        				// Runs only after the summary query succeeds. Its failure leaves the
        				// previous estimate text in place.
        				rs = session.executeDSQL(" get rf pick list estimate " +
        						"     where list_grp_id = '" +
        						escapeLiteral(efListGrpId.getText()) + "'");
        			}
        			catch(MocaException e)
        			{
        				retStatus = e.getErrorCode();
        			}
        			
        			if((rs != null) && (retStatus == 0))
        			{      			    				
        				rs.next();
        				efGolTim.setText(rs.getString("est_time_string"));
        			}
        			
        		} 
        		//We've refreshed the data.
        		efNeedsRefresh.setText("0");
    		}    				
    		
    		// Returns true whether or not any query succeeded; query errors only leave fields
    		// unchanged.
    		return true;
    	}

    	/**
    	 * Mirrors the Back command, clearing the fields and then returning to the previous form.
    	 */
    	public boolean onFormExit(IForm _frm) throws Exception
    	{    		
    		//Clear the form
    		frmMain.clearForm();
    		//Back out to the previous form.
    		frmMain.formBack();
    		return false;   	        	
    	}		

    }
}

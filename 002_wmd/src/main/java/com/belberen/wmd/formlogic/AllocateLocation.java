/*
 * Drives a handheld screen that picks a destination storage location for a load. The load number
 * and load level must already be in their fields when the form is entered. On entry, the
 * form-level actions check the load and fill the hidden and read-only fields. Leaving the
 * destination field translates the typed location, or tries cross docking when the field is blank.
 * If the load was not cross docked, it allocates the location, and in every non-error case it then
 * runs the load split display. Data passes between these steps only through the entry fields and
 * display variables, so these must be filled in the order described.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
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
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;

public class AllocateLocation extends AFormLogic
{
    /**
     * Form-level handler: its onFormEntry checks and loads the load data, and its onFormExit shows
     * a processing message.
     */
    public IWidgetActionValidator actAllocateLocation;

	public IFormSegment segDef;
	private IStaticText labLabel2;
	private IStaticText labLabel3;
	private IStaticText labLabel4;
	private IStaticText labLabel5;
	private IStaticText labLabel6;
	public IEntryField efColnam;
	public IEntryField efDsploc1;
	public IEntryField efDsploc2;
	public IEntryField efDstloc;
	public IWidgetActionValidator actDstloc;
	public IEntryField efInvmovTyp;
	public IEntryField efJunk;
	public IEntryField efLodlvl;
	public IEntryField efLodnum;
	public IEntryField efNewLocAllocFlg;
	public IEntryField efPrtClientId;
	public IEntryField efPrtnum;
	public IEntryField efPrtnumInd;
	public IEntryField efUntqty;
	public IEntryField efVerlod;
	public ICommand cmdFkeyBack;
	public ICommand cmdFkeyItmDtl;
	/**
	 * Message ids passed to promptMessageAnyKey; ERR_PROD_IN_LOC is only used when allocation
	 * fails with the product-won't-fit error code.
	 */
	public static final String MSG_ALR_ALLOCATED = "stsLocAlreadyAlloc";
	public static final String MSG_ERR_LODLVL = "stsErrGetLodlvl";
	public static final String MSG_INV_LOAD = "stsInvalidLodnum";
	public static final String MSG_INV_LODLVL = "stsInvalidLodlvl";
	public static final String MSG_INV_STOLOC = "stsInvalidLocnum";
	public static final String ERR_ALLOC_LOC = "errAllocateLoc";
	public static final String ERR_PROD_IN_LOC = "err10473";
	
	
    /**
     * Builds every widget once, in display order. The hidden fields still hold values: the
     * into-clauses and later commands fill and read them by name.
     */
    public AllocateLocation(IDisplay _display) throws Exception
    {
        super(_display);
	    frmMain = display.createForm("ALLOCATE_LOCATION");
		actAllocateLocation = new AllocateLocationActions();
        frmMain.addWidgetAction(actAllocateLocation);
        
        segDef = frmMain.createSegment("segDef", false);
        efDsploc1 = segDef.createEntryField("dsploc1");
        efDsploc1.setVisible(false);
        efVerlod = segDef.createEntryField("verlod");
        efVerlod.setVisible(false);
        efInvmovTyp = segDef.createEntryField("invmov_typ");
        efInvmovTyp.setVisible(false);
        efColnam = segDef.createEntryField("colnam");
        efColnam.setVisible(false);
        efJunk = segDef.createEntryField("junk");
        efJunk.setVisible(false);
        efLodlvl = segDef.createEntryField("lodlvl");
        efLodlvl.setVisible(false);
        efDsploc2 = segDef.createEntryField("dsploc2");
        efDsploc2.setVisible(false);
        // Stays visible but read-only: it is set to "0" on form entry and to "1" once a location
        // has been allocated or cross docked.
        efNewLocAllocFlg = segDef.createEntryField("new_loc_alloc_flg");
        efNewLocAllocFlg.setEnabled(false);
        frmMain.setTitle("ttlAllocateLocation");
	    labLabel2 = segDef.createStaticText("Label2");
	    efLodnum = segDef.createEntryField("lodnum");
	    efLodnum.setEnabled(false);
	    efLodnum.setVisible(true);
		efLodnum.setEntryRequired(false);
	    labLabel3 = segDef.createStaticText("Label3");
	    efPrtnum = segDef.createEntryField("prtnum");
	    efPrtnum.setEnabled(false);
	    efPrtnum.setVisible(true);
		efPrtnum.setEntryRequired(false);
	    labLabel4 = segDef.createStaticText("Label4");
	    efUntqty = segDef.createEntryField("untqty");
	    efUntqty.setEnabled(false);
	    efUntqty.setVisible(true);
		efUntqty.setEntryRequired(false);
        // Hidden by default; onFormEntry shows it, read-only, only when the 3PL policy variable
        // equals "Y".
        efPrtClientId = segDef.createEntryField("prt_client_id", "Client");
        efPrtClientId.setVisible(false);
	    labLabel5 = segDef.createStaticText("Label5");
	    efDstloc = segDef.createEntryField("dstloc");
	    efDstloc.setEnabled(true);
	    efDstloc.setVisible(true);
		efDstloc.setEntryRequired(false);
	    // The real work happens when the user leaves this field, not on form submit.
	    actDstloc = new DstlocActions();
	    efDstloc.addWidgetAction(actDstloc);
	    labLabel6 = segDef.createStaticText("Label6");
	    efPrtnumInd = segDef.createEntryField("PrtnumInd");
	    efPrtnumInd.setEnabled(false);
	    efPrtnumInd.setVisible(false);
	    // The indicator text is fixed here, and setPrtnumIndicator only toggles whether it is
	    // visible.
	    efPrtnumInd.setText("*");
	    cmdFkeyItmDtl = new FkeyItmDtlCommand();
	    cmdFkeyItmDtl.setVisible(false);
	    frmMain.bind(cmdFkeyItmDtl);
	    cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
	    // With the default cancel command unbound, the back function key, bound to cmdFkeyBack, is
	    // what returns to the previous form.
	    frmMain.unbind(frmMain.getCancelCommand());
	    cmdFkeyBack = new FkeyBackCommand();
	    cmdFkeyBack.setVisible(false);
	    frmMain.bind(cmdFkeyBack);
	    cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
     }


    /**
     * Shows the form and blocks in its interaction loop; onFormEntry runs as part of this, so the
     * load checks happen before any input.
     */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack
    {
       frmMain.interact();
    }
    /**
     * Returns true only if the policy query and the cross dock command both succeed and the second
     * returns at least one row. Any MocaException ends the method with false.
     */
    private boolean processCrossDock() throws Exception {
        MocaResults rs = session.getGlobalMocaResults();
        int retStatus = 0;
        try {
            // The value from getGlobalMocaResults is discarded so that the final row check can
            // only see results produced in this method.
            rs = null;
            retStatus = 0;
            // Only an exception from this policy query stops the method; the rows it returns are
            // not inspected before the next step.
            rs = session.executeDSQL(" [select rtstr1  " +
                                       "   from poldat_view " +
                                       "   where polcod in ('CROSS-DOCKING', 'PICK-STEALING')   "+
                                       "   and polvar = 'INSTALLED'  " +
                                       "   and wh_id = '" + quoteLiteral(display.getVariable("global.wh_id")) + "'" +
                                       "     and polval = '" + "INSTALLED" + "'" +
                                       "     and rtnum1 = 1] " );
        }
        catch (MocaException e)
        {
            retStatus = e.getErrorCode();
            return false;
        }
        
        if (retStatus == 0) {
            try {
            	
                // The status line shows processing while the command runs, and the finally block
                // clears it whether the command succeeds or throws.
                frmMain.displayMessage("stsProcessing");
           		rs = null; 		 
           		retStatus = 0; 		 
           		// The move type "I" and operation "RCV" are fixed; only the load, device and
           		// warehouse vary.
           		rs = session.executeDSQL(" process cross dock requirements  where lodnum = '" + quoteLiteral(efLodnum.getText()) + "'" + 
           													"    and devcod = '" + quoteLiteral(display.getVariable("global.devcod")) + "'" + 
           													"    and movtyp = '" + "I" + "' " + 
           													"    and oprcod = '" + "RCV" + "'" + 
           													"    and wh_id = '" + quoteLiteral(display.getVariable("global.wh_id")) + "'" );
           		}         
            catch (MocaException e) 
            { 
            	// cd return error 
            	retStatus = e.getErrorCode(); 
            	return false; 
            }
            finally {
                frmMain.resetMessageLine();            	
            }
        }
        
        // Success requires a non-null result with at least one row; a successful call with zero
        // rows still counts as not cross docked.
        if (rs != null && retStatus == 0 && rs.getRowCount() > 0 )
        { 		 		 
        	// cross dock successful 
        	return true; 		 
        } 		 
        else 		 
        {         

        	// cross dock unsuccessful 
        	return false;
        }             
    }
    /**
     * Back key command: returns to the previous form without any allocation.
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack","FkeyBack", "lblFkeyBack", '1');
        }

        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            frmMain.formBack();
        }
    }
    /**
     * Item detail key command. It is hidden but bound to the item detail function key.
     */
    private class FkeyItmDtlCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyItmDtlCommand()
        {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }

        public void execute(IContainer _container) throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            // The variables are set after the form logic is created but before run, so they are in
            // place when the item detail form runs.
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());
            newForm.run();
        }

    }

    /**
     * Field-exit handler for the destination location.
     */
    private class DstlocActions extends CWidgetActionAdapter
    {
        /**
         * When dstloc has text: an invalid location re-prompts; otherwise the load is allocated to
         * that location. When dstloc is blank: cross docking is tried first, and allocation
         * follows only if that fails. Either path ends by running the load split display and
         * returning true; errors return the result of CMtfUtil.reenter("").
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
         	AFormLogic newFrm = null;
    	    MocaResults rs = session.getGlobalMocaResults();
    	    int retStatus = 0;
    		boolean crossDocked = false;

        	if (!efDstloc.getText().isEmpty())
        	{
            	try
        	    {
            	    rs = null;
            	    retStatus = 0;
            	    // Translates the typed value into a storage location, binding the results into
            	    // the junk and dstloc fields.
            	    rs = session.executeDSQL("get translated storage location into :junk, :dstloc where inpval = '" + quoteLiteral(efDstloc.getText()) + "' and wh_id = '" + quoteLiteral(display.getVariable("global.wh_id"))+ "'" );
        	    
        	    }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                // Results are copied to the display only after a clean query, and the status from
                // getResults replaces retStatus, so a copy failure is also reported as an invalid
                // location.
                if (rs != null  && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey(MSG_INV_STOLOC);
                    return  CMtfUtil.reenter("");
                }
        	}
            // No location typed: first make sure a current building id exists, then try cross
            // docking.
            if (efDstloc.getText().isEmpty())
            {
                // The building is looked up only when INIT_POLICIES.cur_bldg_id is empty. A failed
                // lookup leaves it unchanged, and the flow continues to the cross dock attempt
                // regardless.
                if (CMtfUtil.length(display.getEntryField("INIT_POLICIES.cur_bldg_id")) == 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("[select am.bldg_id into :INIT_POLICIES.cur_bldg_id " +
                                           "from aremst am, locmst lm " +
                                           "where lm.arecod = am.arecod " +
                                           "and lm.wh_id = am.wh_id " +
                                           "and lm.stoloc = '" + quoteLiteral(display.getVariable("global.curloc")) + "'" +
                                           " and lm.wh_id = '"+ quoteLiteral(display.getVariable("global.wh_id")) + "']");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
        
                    if (rs != null  && retStatus == 0)
                    {   
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                }                
                crossDocked = processCrossDock();
            }
            
            // Reached either with a typed, translated location or after a failed cross dock
            // attempt, in which case stoloc is sent blank.
            if (!crossDocked) {
            	try
            	{
            	    rs = null;
            	    retStatus = 0;
            	    // efColnam holds a column name filled by the validate command on form entry
            	    // and is inserted unquoted. For example, if colnam is "lodnum", the clause
            	    // reads lodnum = '<load number>'.
            	    rs = session.executeDSQL("allocate location where " +  efColnam.getText() + " = '"+ quoteLiteral(efLodnum.getText()) + "'" + 
            									        " and stoloc = '" + quoteLiteral(efDstloc.getText()) + "'" + 
            									        " and prt_client_id = '" + quoteLiteral(efPrtClientId.getText()) + "'" + 
                                                        " and cur_bldg_id = '" + quoteLiteral(display.getVariable("INIT_POLICIES.cur_bldg_id")) + "'" +
            									        " and invmov_typ = '" + quoteLiteral(efInvmovTyp.getText()) + "'" +
            									        " and wh_id = '" + quoteLiteral(display.getVariable("global.wh_id"))+ "'" );
            	}
        	    catch(MocaException e)
    	        {
                    retStatus = e.getErrorCode();            		
        	    }
            	// The product-won't-fit code gets its own message; any other non-zero status gets
            	// the generic allocation error. In both cases the field is re-entered.
            	if (retStatus == WMDErrors.eINT_PRODUCT_WONT_FIT_IN_LOCATION)
            	{
                    display.beep();
                    frmMain.promptMessageAnyKey(ERR_PROD_IN_LOC);
                    return CMtfUtil.reenter("");            		
            	}
	            else if (retStatus != 0)
        	    {
                    display.beep();
                    frmMain.promptMessageAnyKey(ERR_ALLOC_LOC);
                    return CMtfUtil.reenter("");              	    	
        	    }
            }
    	    // Reached after a successful cross dock or allocation. The flag marks the allocation
    	    // before the split display runs, and invmov_typ is cleared after it returns.
    	    efNewLocAllocFlg.setText("1");
    	    newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
    	    newFrm.run();
    	    efInvmovTyp.clear();
    	    return true;
        }
    }
    private class AllocateLocationActions extends CWidgetActionAdapter
    {
        /**
         * Precondition: the calling form has filled lodnum and lodlvl. If either is empty, the
         * form beeps, prompts, goes back and returns false.
         */
        public boolean onFormEntry(IForm _frm) throws Exception
        {
    	    MocaResults rs = session.getGlobalMocaResults();
    	    int retStatus = 0;
        	if (CMtfUtil.length(efLodnum) == 0)
        	{
                display.beep();
                frmMain.promptMessageAnyKey(MSG_INV_LOAD);
                frmMain.formBack();
                return false;
        	}
        	if(CMtfUtil.length(efLodlvl) == 0)
        	{
                display.beep();
                frmMain.promptMessageAnyKey(MSG_INV_LODLVL);
                frmMain.formBack();
                return false;
        	}
        	// Clears values left from the previous load, so that only this load's validate results
        	// fill the fields; the movement type starts as "RCV" and the flag as "0".
        	efPrtnum.clear();
        	efPrtClientId.clear();
        	efUntqty.clear();
        	efDstloc.clear();
        	efDsploc1.clear();
        	efDsploc2.clear();
        	efVerlod.clear();
        	efColnam.clear();
        	efPrtnumInd.setVisible(false);
        	efInvmovTyp.setText("RCV");
        	efNewLocAllocFlg.setText("0");
    	    try
    	    {
        	    rs = null;
        	    retStatus = 0;
        	    // The into-list names the fields that CMtfUtil.getResults fills from the validate
        	    // results, including colnam, which the allocate command later uses as a column
        	    // name.
        	    rs = session.executeDSQL("validate rf lodnum where lodnum = '" + quoteLiteral(efLodnum.getText()) + "'" + 
        		                                         " and lodlvl = '" + quoteLiteral(efLodlvl.getText()) + "'" +
        		                                         " and devcod = '" + quoteLiteral(display.getVariable("global.devcod")) + "'" +
                                                         " and wh_id = '" + quoteLiteral(display.getVariable("global.wh_id"))  + "'" +
        		                                         " into :colnam, " +
                                                  ":prtnum, " +
                                                  ":prt_client_id, " +
                                                  ":untqty, " +
                                                  ":dsploc1, " +
                                                  ":dsploc2, " +
                                                  ":verlod, " + 
                                                  ":dstloc, " +
                                                  ":invmov_typ"); 
    	    }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            // As on field exit, a clean query is followed by getResults, and the status from
            // getResults decides success.
            if (rs != null  && retStatus == 0)
            {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }    	    
    	    if (retStatus != 0)
    	    {
                display.beep();
                frmMain.promptMessageAnyKey(MSG_INV_LOAD);
                frmMain.formBack();
                return false;
    	    }
    	    // A dsploc1 value exactly one character long is treated as an already allocated load,
    	    // and the form is left.
    	    if (CMtfUtil.length(efDsploc1) == 1)
    	    {
                display.beep();
                frmMain.promptMessageAnyKey(MSG_ALR_ALLOCATED);
                frmMain.formBack();
                return false;
    	    }
            // 3PL policy: the client id is shown read-only only when the policy variable verifies
            // against "Y".
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1) {
		        efPrtClientId.setEnabled(false);
		        efPrtClientId.setVisible(true);
		        efPrtClientId.setEntryRequired(false);
            }    	    
    	    // Runs last, after the validate command has filled prtnum, so the indicator reflects
    	    // this load's part number.
    	    setPrtnumIndicator();
    	    return true;
        }
    	 /**
    	  * Beeps and shows the processing message whenever the form is left, then returns false.
    	  */
    	 public boolean onFormExit (IForm _frm) throws Exception
    	 {
             display.beep();
             frmMain.displayMessage("stsProcessing");
    		 return false;
    	 }
    }
    /**
     * Doubles each single quote so that the value stays inside one quoted literal; for example,
     * A'B becomes A''B. String.valueOf turns a null into the text "null".
     */
    private static String quoteLiteral(Object value)
    {
        return String.valueOf(value).replace("'", "''");
    }
    /**
     * Shows the "*" indicator when the part number is longer than its field can display; for
     * example, a 20-character part number in a field 15 wide sets it visible, while 15 characters
     * or fewer hide it.
     */
    private void setPrtnumIndicator() 
    {
    	   if (efPrtnum.getText().length() > efPrtnum.getWidth()) 
           {
    		   efPrtnumInd.setVisible(true);
           }
           else
           {
        	     efPrtnumInd.setVisible(false);        	                       	   
           }
    }
}

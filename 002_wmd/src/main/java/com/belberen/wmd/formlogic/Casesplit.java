/*
 * Drives a case-split screen where each pass takes a sub-load number, plus a catch quantity when
 * the hidden catch code calls for one, for the inventory identifier shown at the top. The
 * constructor builds the form, its fields and two function-key commands, and run hands control to
 * the form's interaction loop. That loop calls CasesplitActions on form entry and exit, and
 * CatchQtyActions when the catch quantity field is left. On exit the scanned value goes to the
 * shared CWmdMtfUtil together with the efPrcsub field itself. Depending on how prcsub compares
 * with numsub, another CASESPLIT form is run, or the inventory is split and the screen backs out.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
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
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

public class Casesplit extends AFormLogic
{
	public IWidgetActionValidator actCasesplit;
    public IFormSegment segDef;
    private IStaticText labLblIdentsub;
    private IStaticText labLblOf;
    public IEntryField efCatchCod;
    public IEntryField efCatchQty;
    public IWidgetActionValidator actCatchQty;
    public IEntryField efInvtid;
    public IEntryField efNumsub;
    public IEntryField efPrcsub;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    public IEntryField efPrtnumInd;
    public IEntryField efSubnum;
    public IEntryField efTotqty;
    public IEntryField efUntqty;
    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyItmDtl;
    /**
     * Looked up under the key "WMDMTF" in the session's global object map. A field initializer
     * runs only after super(_display) returns, so the session it reads must already be set up by
     * the AFormLogic constructor.
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");

    public Casesplit(IDisplay _display) throws Exception
    {
        super(_display);
        // The form must exist before the action, segment, fields and commands below are attached
        // to it.
        this.frmMain = display.createForm("CASESPLIT");
        actCasesplit = new CasesplitActions();
        frmMain.addWidgetAction(actCasesplit);
        segDef = frmMain.createSegment("segDef", false);
        
        // totqty and catch_cod are hidden, so the operator never edits them; onFormEntry reads
        // catch_cod to decide whether catch_qty is asked for.
        efTotqty = segDef.createEntryField("totqty");
        efTotqty.setVisible(false);
        
        efCatchCod = segDef.createEntryField("catch_cod");
        efCatchCod.setVisible(false);

        frmMain.setTitle("ttlCaseSplit");
        
        efInvtid = segDef.createEntryField("invtid", "LblInvtid");
        efInvtid.setEnabled(false);
        efInvtid.setVisible(true);
        efInvtid.setEntryRequired(false);
        
        efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);
        
        efPrtClientId = segDef.createEntryField("prt_client_id", "LblPrtClientId");
        efPrtClientId.setEnabled(false);
        efPrtClientId.setVisible(true);
        efPrtClientId.setEntryRequired(false);
        
        labLblIdentsub = segDef.createStaticText("LblIdentsub");
        efPrcsub = segDef.createEntryField("prcsub");
        efPrcsub.setEnabled(false);
        efPrcsub.setVisible(true);
        efPrcsub.setEntryRequired(false);
        labLblOf = segDef.createStaticText("LblOf");
        efNumsub = segDef.createEntryField("numsub");
        efNumsub.setEnabled(false);
        efNumsub.setVisible(true);
        efNumsub.setEntryRequired(false);
        
        // subnum is the only field enabled and required from the start; catch_qty is also enabled
        // here but becomes required only in onFormEntry.
        efSubnum = segDef.createEntryField("subnum", "LblSubnum");
        efSubnum.setEnabled(true);
        efSubnum.setVisible(true);
        efSubnum.setEntryRequired(true);
        
        efUntqty = segDef.createEntryField("untqty", "LblUntqty");
        efUntqty.setEnabled(false);
        efUntqty.setVisible(true);
        efUntqty.setEntryRequired(false);
        
        efCatchQty = segDef.createEntryField("catch_qty", "LblCatchQty");
        efCatchQty.setEnabled(true);
        efCatchQty.setVisible(true);
        efCatchQty.setEntryRequired(false);
        // Hooks the tolerance check in CatchQtyActions.onFieldExit to leaving this field.
        actCatchQty = new CatchQtyActions();
        efCatchQty.addWidgetAction(actCatchQty);
        
        // Hidden indicator preset to "*"; setPrtnumIndicator makes it visible when the part number
        // is too long for its field.
        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setText("*");
        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
        // The standard cancel command is unbound and replaced by FkeyBackCommand on VK_FKEY_BACK,
        // so leaving the screen always passes through its prcsub check.
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

    }

    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
                      XFailedRequest, XFormAlreadyOnStack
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

        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            // When verify of prcsub against "1" gives 0, the form goes back only if the
            // dlgWillLoseScannedProduct prompt returns 1. When verify gives 1, it goes back
            // without asking. Any other result leaves the form in place.
            if(CMtfUtil.verify(efPrcsub.getText(), "1") == 0)
            {
                if(frmMain.promptMessageYN("dlgWillLoseScannedProduct") == 1)
                {
                    frmMain.formBack();
                }
            }
            else if(CMtfUtil.verify(efPrcsub.getText(), "1") == 1)
            {
                frmMain.formBack();
            }
        }
    }

    private class FkeyItmDtlCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyItmDtlCommand()
        {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }

        @Override
        public void execute(IContainer _container)
                         throws NullPointerException,
                                ClassNotFoundException,
                                XFormAlreadyOnStack,
                                XInvalidState,
                                XInvalidRequest,
                                XInvalidArg,
                                XFailedRequest,
                                MocaException
        {
        	// The ITEM_DETAIL form is created first, its prt_num and prt_client_id display
        	// variables are filled from this screen, and only then is it run.
        	AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
        	//Set Params
        	display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
        	display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());
        	//Run the new form
        	newForm.run();
        }
    }

    private class CatchQtyActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
        	int retStatus = 0;
        	
        	try
        	{
        		retStatus = 0;
            	// Text values are passed through escapeQuotes because they sit inside quoted
            	// literals; untqty and catch_qty are appended without quotes. A MocaException's
            	// error code becomes retStatus, so 0 means the command raised nothing.
            	session.executeDSQL("validate tolerances for part where prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "' and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' and untqty = " + efUntqty.getText() + " and catch_qty = " + efCatchQty.getText() + "");
            }
	    	catch (MocaException e)
	    	{
	    		retStatus = e.getErrorCode();
	    	}
	        // An out-of-tolerance result is soft: after a beep, only a 0 answer to the prompt
	        // sends the operator back into the field, and any other answer falls through and
	        // accepts the quantity. Any other error code always forces re-entry.
	        if(retStatus == WMDErrors.eINT_CATCH_QTY_NOT_WITHIN_TOLERANCES)
	        {
	            display.beep();
	            if(frmMain.promptMessageYN("dlgCatchQtyToleranceNotMet") == 0)
	            {
	                return CMtfUtil.reenter("");
	            }
	        }
	        else if(retStatus != 0)
	        {
	            display.beep();
	            frmMain.displayErrorMessage();
	            return CMtfUtil.reenter("");
	        }
	        // Returning true lets the cursor leave the field with the entered quantity.
	        return true;
        }
        
    }

    private class CasesplitActions extends CWidgetActionAdapter
    {

        public boolean onFormEntry(IForm _frm) throws Exception
        {
            frmMain.resetMessageLine();
            efSubnum.clear();
            efCatchQty.clear();
            setPrtnumIndicator();
            // Sets prcsub to "1" and clears the shared work inventory area when verify against "0"
            // gives 1. When verify gives 0, "1" is passed to addString instead.
            if(CMtfUtil.verify(efPrcsub.getText(), "0") == 1)
            {
                efPrcsub.setText("1");
                wmdMtf.clearWorkInvArea();
            }
            else
            if(CMtfUtil.verify(efPrcsub.getText(), "0") == 0)
                efPrcsub.addString("1");
            // With catch code "R" by verify, catch_qty is shown, enabled and required. When verify
            // gives 0, the field is only hidden.
            if(CMtfUtil.verify(efCatchCod.getText(), "R") == 1)
            {
                efCatchQty.setEnabled(true);
                efCatchQty.setVisible(true);
                efCatchQty.setEntryRequired(true);
            }
            else
            if(CMtfUtil.verify(efCatchCod.getText(), "R") == 0)
                efCatchQty.setVisible(false);
            return true;
        }

        public boolean onFormExit(IForm _frm) throws Exception
        {
        	AFormLogic newFrm = null;
        	int retStatus = 0;
        	
        	try
        	{
        		retStatus = 0;
        		// processCase receives the efPrcsub field object rather than its text, so prcsub
        		// may hold a different value after this call; the comparison with numsub below
        		// reads it afterwards.
        		wmdMtf.processCase(efSubnum.getText(), "S", efPrcsub, "0", null, efCatchQty.getText(), "0", "", "");
        	}
        	catch (MocaException e)
        	{
        		retStatus = e.getErrorCode();
        	}
            if(retStatus != 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidSubload");
                CMtfUtil.reenter(frmMain.getIdentifier());
            }
            // A verify result of 0 runs a fresh CASESPLIT form logic. A result of 1 takes the
            // split path. No other result opens a form or splits.
            if(CMtfUtil.verify(efPrcsub.getText(), efNumsub.getText()) == 0)
            {
            	newFrm = display.createFormLogic("CASESPLIT");
            	newFrm.run();
            }
            else
            if(CMtfUtil.verify(efPrcsub.getText(), efNumsub.getText()) == 1)
            {
                // When the conf_create_inv_flg policy is "Y", a 0 answer to dlgOkToCreateInventory
                // calls formBack before the split is attempted.
                if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.conf_create_inv_flg"), "Y") == 1 && frmMain.promptMessageYN("dlgOkToCreateInventory") == 0)
                {
                    frmMain.formBack();
                }
               	try
            	{
            		retStatus = 0;
            		wmdMtf.splitInventory(efInvtid.getText(), efNumsub.getText(), display.getVariable("global.wh_id"));
            	}
            	catch (MocaException e)
            	{
            		retStatus = e.getErrorCode();
            	}
                // prcsub is reset to "0" whether or not splitInventory raised an error.
                efPrcsub.setText("0");
                if(retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    frmMain.formBack();
                }
                frmMain.formBack();
            }
            // Returning false tells the framework not to accept the exit as a normal completion of
            // this form; navigation has already been handled through formBack or the nested form.
            return false;
        }

        
    }

    private static String escapeQuotes(String value)
    {
        // Doubles each single quote so the value can sit inside a quoted DSQL literal, for example
        // O'Neil becomes O''Neil; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    private void setPrtnumIndicator()
    {
        // For example, a 20-character part number in a field 15 wide shows the "*" marker, and a
        // 15-character one hides it.
        if(efPrtnum.getText().length() > efPrtnum.getWidth())
            efPrtnumInd.setVisible(true);
        else
            efPrtnumInd.setVisible(false);
    }
}

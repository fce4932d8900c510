/*
 * Lets an operator change the non-serialized asset type recorded for an inventory identifier in
 * the current warehouse. The constructor builds a form with an editable, required identifier, a
 * display-only current asset type and an editable new asset type. It also replaces the cancel
 * command with a back key that simply leaves the form. On exit the identifier is first checked
 * against loads and sub-loads stored in areas whose expflg is 1, and then the change command runs.
 * Afterwards the screen is cleared and a new instance of the same form is run for the next
 * identifier.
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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class ChangeInvNonserasset extends AFormLogic
{
	public IWidgetActionValidator actChangeInvNonserasset;
    public IFormSegment segDef;
    private IStaticText labLblcurAssetTyp;
    public IEntryField efCurAssetTyp;
    public IEntryField efInvtid;
    public IEntryField efNewAssetTyp;
    public ICommand cmdFkeyBack;

    public ChangeInvNonserasset(IDisplay _display) throws Exception
    {
        super(_display);
        // The form must exist before the action, segment, fields and back command are attached to
        // it.
        this.frmMain = display.createForm("CHANGE_INV_NONSERASSET");
        actChangeInvNonserasset = new ChangeInvNonserassetActions();
        frmMain.addWidgetAction(actChangeInvNonserasset);
        segDef = frmMain.createSegment("segDef", false);
        frmMain.setTitle("ttlChgInvNonSerAsset");
        
        efInvtid = segDef.createEntryField("invtid", "Lblinvtid");
        efInvtid.setEnabled(true);
        efInvtid.setVisible(true);
        efInvtid.setEntryRequired(true);
        labLblcurAssetTyp = segDef.createStaticText("LblcurAssetTyp");
        efCurAssetTyp = segDef.createEntryField("cur_asset_typ");
        efCurAssetTyp.setEnabled(false);
        efCurAssetTyp.setVisible(true);
        efCurAssetTyp.setEntryRequired(false);
        
        efNewAssetTyp = segDef.createEntryField("new_asset_typ", "LblnewAssetTyp");
        efNewAssetTyp.setEnabled(true);
        efNewAssetTyp.setVisible(true);
        efNewAssetTyp.setEntryRequired(false);
        // Unbinding cancel means VK_FKEY_BACK through FkeyBackCommand is the bound way off the
        // screen.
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
        	frmMain.formBack();
        }
    }

    private class ChangeInvNonserassetActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            // Clearing on every entry means no identifier or asset type carries over from the
            // previous pass.
            frmMain.clearForm();
            return true;
        }

        public boolean onFormExit(IForm _frm) throws Exception
        {
        	AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
        	int retStatus = 0;
        	
        	try
        	{
        		rs = null;
                // Matches the identifier as either a load number or a sub-load number. Because of
                // distinct 'x', at most one row comes back and only its existence matters. Any
                // MocaException, such as a query that returns no rows, is swallowed and leaves rs
                // null, which counts as not found.
                rs = session.executeDSQL(
                		"[select distinct 'x'   from  locmst, "
                		+ "        aremst, "
                		+ "        invlod, "
                		+ "        invsub   where invlod.stoloc = locmst.stoloc "
                		+ "   and invlod.wh_id  = locmst.wh_id "
                		+ "   and invlod.lodnum = invsub.lodnum "
                		+ "   and locmst.arecod = aremst.arecod "
                		+ "   and locmst.wh_id  = aremst.wh_id "
                		+ "   and (invlod.lodnum  = '"
                		+ escapeQuotes(efInvtid.getText()) + "'" + 
                		"    or  invsub.subnum  = '"
                		+ escapeQuotes(efInvtid.getText()) + "'" + ")"
                		+ "   and aremst.expflg   = 1 "
                		+ "   and aremst.wh_id     = '"
                		+ escapeQuotes(display.getVariable("global.wh_id")) + "']"
                		);
            }
        	catch (MocaException e){}
            /* check if inventory is in an expensed area */
            if(rs != null && rs.next())
            {
                // Inventory found in an expensed area is refused with errChngAstBfrPutaway before
                // any change is attempted.
                frmMain.promptMessageAnyKey("errChngAstBfrPutaway");
                CMtfUtil.reenter(frmMain.getIdentifier());
            }
        	
        	try
        	{
        		rs = null;
                retStatus = 0;
                // Identifier, new asset type and warehouse are each escaped and quoted. A
                // failure's error code lands in retStatus, so 0 means the command raised nothing.
                rs = session.executeDSQL("change inventory non serialized asset "
                		+ "                       where invtid    = '"
                		+ escapeQuotes(efInvtid.getText()) + "'"
                		+ "                         and asset_typ = '"
                		+ escapeQuotes(efNewAssetTyp.getText()) + "'"
                		+ "                       and wh_id     = '"
                		+ escapeQuotes(display.getVariable("global.wh_id")) + "'");
            }
	    	catch (MocaException e)
	    	{
	    		retStatus = e.getErrorCode();
	    	}
            // A failure beeps, shows the error raised by the command and requests re-entry; a
            // success confirms with stsItemUpdated before the form is cleared.
            if(retStatus != 0)
            {
                display.beep();
                frmMain.displayErrorMessage();
                CMtfUtil.reenter(frmMain.getIdentifier());
            } else
            if(retStatus == 0)
                frmMain.promptMessageAnyKey("stsItemUpdated");
            frmMain.clearForm();
        	// Runs a fresh CHANGE_INV_NONSERASSET form logic after clearing, so the operator goes
        	// straight to the next identifier; returning false then declines the normal exit.
        	newFrm = display.createFormLogic("CHANGE_INV_NONSERASSET");
        	newFrm.run();
            return false;
        }

    }

    private static String escapeQuotes(String value)
    {
        // Doubles each single quote so the value fits inside the quoted literals above, for
        // example A'B becomes A''B; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }
}

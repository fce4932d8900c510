/*
 * Shows a list of lot format ids chosen by a where clause that the caller passes in a hidden
 * field, then returns the user's pick in another hidden field. On entry the clause is appended to
 * a select on lot_fmt and the results go to the list. Auto-accept means a pick ends the form. On
 * exit the display string of the selected entry is copied into lot_fmt_id and control goes back to
 * the caller with formReturn. The back hotkey also uses formReturn, leaving lot_fmt_id unchanged.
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
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

/**
 * This class presents the form definition for the GET_LOT_FORMAT form.
 */
public class GetLotFormat extends AFormLogic
{
    /**
     * @cmd.frm.actions FrmGetLotFormat
     */
    public IWidgetActionValidator actGetLotFormat;
    /**
     * @cmd.frm.segments SegDef -f frmMain
     */
    public IFormSegment segDef;
    /**
     * @cmd.frm.entryfields List -f segDef
     */
    public ITextSelection efList;
    /**
     * @cmd.frm.entryfields lot_fmt_id -f segDef
     */
    public IEntryField efLotFmtId;
    /**
     * Hidden field whose text is placed verbatim after "where" in the lot format query, so it must
     * hold a complete condition.
     */
    public IEntryField efStrParms;
    /**
     * @cmd.frm.commands FkeyBack -f frmMain -l lblFkeyBack -t hotkey -k VK_FKEY_BACK
     */
    public ICommand cmdFkeyBack;
    

    /**
     * The defined constructor.
     *
     * @param _display
     * @throws Exception
     */
    public GetLotFormat(IDisplay _display) throws Exception
    {
        super(_display);

        frmMain = display.createForm("GET_LOT_FORMAT");

        actGetLotFormat = new GetLotFormatActions();

        frmMain.addWidgetAction(actGetLotFormat);

        segDef = frmMain.createSegment("segDef", false);

        // The result and parameter fields are hidden; only the list is shown to the user.
        efLotFmtId = segDef.createEntryField("lot_fmt_id");
        efLotFmtId.setVisible(false);
        efStrParms = segDef.createEntryField("strParms");
        efStrParms.setVisible(false);

        frmMain.setTitle("ttlGetLotFormat");
        
        // With auto-accept on, choosing an entry completes the form without a separate confirm
        // step.
        efList = segDef.createTextSelection("list");
        efList.setEnabled(true);
        efList.setVisible(true);
        efList.setCompact(false);
        efList.setShowSelection(false);
        efList.setAutoAccept(true);

        // With the tools and cancel commands unbound, the hidden back hotkey is the only command.
        frmMain.unbind(frmMain.getToolsCommand());

        frmMain.unbind(frmMain.getCancelCommand());

        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);

        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }

    /**
     * This method allows the form to be executed. The superclass run
     * is overridden so that the form can be interacted with.
     */
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, 
                             XFailedRequest, XFormAlreadyOnStack
    {
        frmMain.interact();
    }
    
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0;
        
        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            // Leaves with formReturn, like onFormExit, instead of the formBack used on the other
            // forms.
            frmMain.formReturn();
        }
    }

    private class GetLotFormatActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            
            try
            {
                rs = null;
                // The target in "into :list" is the same name as the text selection created in the
                // constructor.
                retStatus = 0;
                // The where clause is supplied by the caller through strParms
                rs = session.executeDSQL(
                    "[select lot_fmt_id into :list from lot_fmt where " + 
                        efStrParms.getText() + "]");
            }
            catch (MocaException e)
            {
                // A failed query leaves rs null and skips getResults. The form still opens,
                // because the method returns true either way.
                retStatus = e.getErrorCode();
            }
            if (rs != null && retStatus == 0)
            {
                // Results are only fetched after success; rs is not used again in this method.
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            return true;
        }

        public boolean onFormExit(IForm _frm) throws Exception
        {
        	// Stores the display text of the chosen entry in the hidden result field before
        	// formReturn hands control back to the caller.
        	efLotFmtId.setText(efList.getDisplayString(
                efList.getSelectedIndex()));
            frmMain.formReturn();
            return false;
        }
    }
}

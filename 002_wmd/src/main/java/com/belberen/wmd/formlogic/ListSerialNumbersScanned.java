/*
 * Lists the serial numbers scanned for the values held in a hidden invtid_list field, showing them
 * in a selection list. On entry it maps the terminal type to a one-letter code and goes back if
 * invtid_list is empty. It then runs list rf scanned serial numbers with that code, directing the
 * output into the list widget. Exiting the form, or pressing the back function key, calls
 * formBack.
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

public class ListSerialNumbersScanned extends AFormLogic
{
    public IWidgetActionValidator actListSerialNumbersScanned;

    public IFormSegment segDef;

    public IEntryField efInvtidList;

    public ITextSelection efList;

    public IEntryField efTermTypFld;

    public ICommand cmdFkeyBack;

    public ListSerialNumbersScanned(IDisplay _display) throws Exception
    {
        super(_display);
        frmMain = display.createForm("LIST_SERIAL_NUMBERS_SCANNED");
        actListSerialNumbersScanned = new ListSerialNumbersScannedActions();
        frmMain.addWidgetAction(actListSerialNumbersScanned);
        segDef = frmMain.createSegment("segDef", false);
        // Two hidden fields carry the command inputs: term_typ_fld receives the terminal code set
        // on entry, and invtid_list supplies the identifiers. Neither field is shown.
        efTermTypFld = segDef.createEntryField("term_typ_fld");
        efTermTypFld.setVisible(false);
        efInvtidList = segDef.createEntryField("invtid_list");
        efInvtidList.setVisible(false);
        frmMain.setTitle("ttlListSerialNumbersScanned");
        efList = segDef.createTextSelection("list");
        efList.setEnabled(true);
        efList.setVisible(true);
        // The list is shown non-compact, with no selection highlight and with auto-accept on.
        efList.setCompact(false);
        efList.setShowSelection(false);
        efList.setAutoAccept(true);
        frmMain.unbind(frmMain.getToolsCommand());
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }

    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack
    {
        frmMain.interact();
    }

    private class ListSerialNumbersScannedActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(final IForm _frm) throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            // The global TERMINAL_TYPE is compared ignoring case: vehicle gives W and handheld
            // gives N. Any other type leaves term_typ_fld with its current text, since this form
            // does not clear its fields on entry.
            if (session.getGlobalVar("TERMINAL_TYPE").equalsIgnoreCase(
                "vehicle"))
            {
                efTermTypFld.setText("W");
            }
            if (session.getGlobalVar("TERMINAL_TYPE").equalsIgnoreCase(
                "handheld"))
            {
                efTermTypFld.setText("N");
            }
            // An empty invtid_list gives the command nothing to list, so the form calls formBack.
            if (efInvtidList.getText().length() <= 0)
            {
                frmMain.formBack();
            }
            try
            {
                rs = null;
                retStatus = 0;
                // clang-format off
                final String cmd =
                    "list rf scanned serial numbers " 
                    + "where invtid_list = '" 
                    + efInvtidList.getText().replace("'", "''") 
                    + "' " 
                    + "and term_typ = '" 
                    + efTermTypFld.getText() 
                    + "' " 
                    + "into :list";
                rs = session.executeDSQL(cmd);
            }
            catch (final MocaException e)
            {
                // A failed command keeps its error code and calls formBack. rs stays null, so the
                // getResults step is skipped.
                retStatus = e.getErrorCode();
                frmMain.formBack();
            }
            if ((rs != null) && (retStatus == 0))
            {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            return true;
        }

        public boolean onFormExit(final IForm _frm) throws Exception
        {
            // Exiting calls formBack and returns false.
            frmMain.formBack();
            return false;
        }
    }

    /**
     * Hidden command bound in the constructor to the back function key. It only calls formBack on
     * this form.
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(final IContainer _container)
            throws XFormAlreadyOnStack
        {
            frmMain.formBack();
        }
    }
}

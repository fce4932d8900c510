/*
 * Lists the remaining picks of one carton in a text selection, under a read-only carton code and
 * description. The constructor builds the REM_PCKS_BY_PART form and replaces the cancel binding
 * with a hidden back command that opens CARTON_EXCEPTION. It also registers an action class whose
 * entry hook runs one server command, filtered by the display variables ctnnum, ctncod and
 * global.wh_id, and hands the whole result set to the selection. run only starts the form's
 * interaction.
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
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class RemPcksByPart extends AFormLogic {

    public IWidgetActionValidator actRemPcksByPart;

    public IFormSegment        segDef;

    /**
     * Created empty in the constructor; rows are added only in onFormEntry, and it stays empty
     * when the command fails.
     */
    public ITextSelection tslist;

    private IWidgetActionValidator actlist;

    public IEntryField         efCtnNum;
    public IEntryField         efCtnCod;
    public IEntryField         efCtnDsc;
    public ICommand cmdFkeyBack;

    /**
     * constructor
     * @param _display UI display
     */
    public RemPcksByPart(IDisplay _display) throws Exception {
        super(_display);

        /*
         * create the form
         */
        frmMain = display.createForm("REM_PCKS_BY_PART");

        /*
         * add optional form actions
         */
        actRemPcksByPart = new RemPcksByPartActions();
        frmMain.addWidgetAction(actRemPcksByPart);

        /*
         * set segment
         */
        segDef = frmMain.createSegment("segDef",false);

        /*
         * add items to form
         */
        frmMain.setTitle("ttlRemPcksByPart");

        /*
         * add entry fields
         */
        efCtnCod = segDef.createEntryField("ctncod", "lblCtnCod");
        // Carton code and description are both disabled here and nothing later re-enables them, so
        // neither accepts input.
        efCtnCod.setEnabled(false);
        efCtnCod.setVisible(true);
        efCtnCod.setEntryRequired(false);

        efCtnDsc = segDef.createEntryField("ctndsc", "lblCtnDescription");
        efCtnDsc.setEnabled(false);
        efCtnDsc.setVisible(true);
        efCtnDsc.setEntryRequired(false);

        /*
         *  hidden entry fields
         */
        efCtnNum = segDef.createEntryField("ctnnum");
        // Created without a label and never shown; the carton number is held on the form only.
        efCtnNum.setVisible(false);

        // The selection is configured before it has any items, and the same settings then apply to
        // the rows added at form entry.
        tslist = segDef.createTextSelection("list");
        tslist.setEnabled(true);
        tslist.setVisible(true);
        tslist.setCompact(false);
        tslist.setShowSelection(false);
        tslist.setAutoAccept(true);

        // Drops the default cancel binding; the back function key is bound instead to
        // FkeyBackCommand below.
        frmMain.unbind(frmMain.getCancelCommand());

        cmdFkeyBack     = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

    }

    /**
      * runs the form
      */
    @Override
    public void run()
        throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
        XFormAlreadyOnStack {

        // Only starts the form; the list content comes from RemPcksByPartActions, not from this
        // method.
        frmMain.interact();

        return;
    }

    /**
     * doubles single quotes so a value can sit inside a quoted command literal
     */
    private static String escapeQuotes(Object value) {
        // String.valueOf turns a null variable into the text null, and a value such as a'b becomes
        // a''b, so an embedded quote cannot close the literal early.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * widget actions for form
     */
    private class RemPcksByPartActions extends CWidgetActionAdapter {

        public boolean onFormEntry(IForm _frm)
            throws Exception {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            try
            {
            	// Resetting rs means a MocaException leaves it null, so the list is not filled.
            	rs=null;
            	retStatus = 0;
            	// Each filter value is quote-escaped before it is spliced into the command text.
            	rs = session.executeCommand("list remaining picks by part for carton " +
	   	               "   where ctnnum = '" +
		   	           escapeQuotes(display.getVariable("ctnnum")) + "'" +
		   	           "      and wh_id = '" +
		   	           escapeQuotes(display.getVariable("global.wh_id")) + "'" +
		   	           "       and ctncod = '" +
	   	           escapeQuotes(display.getVariable("ctncod")) + "'");

            }
            catch(MocaException e)
            {
            	// The error code is kept rather than rethrown, so a failing command shows no
            	// message and leaves an empty list.
            	retStatus = e.getErrorCode();
            }
            if (rs != null && retStatus==0) {
                // The whole result set goes to the selection in one call, rather than row by row
                // as in the cube form.
                tslist.addItemsMocaRs(rs);
                // Set only after items were added, so when the command fails neither call runs.
                tslist.setRetFields("list");
            }
            // Returns true on every path that does not throw.
            return true;
        }

        public boolean onFormExit(IForm _frm)
            throws Exception {
            // The exit hook does no work and returns false on every call.
            return false;
        }
    }

    private class FkeyBackCommand extends ACommand {

        /**
         * serial version UID
         */
        private static final long	serialVersionUID = 0L;


        /**
         * FkeyBackCommand
         */
        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        /**
        * causes the action to be executed
        */
        @Override
        public void execute(IContainer _container)
            throws NullPointerException,  ClassNotFoundException,
                   XFormAlreadyOnStack,  XInvalidState, XInvalidRequest,
                   XInvalidArg, XFailedRequest, com.belberen.moca.MocaException {

            AFormLogic            newFrm = null;

            // Set before createFormLogic, so the variable already holds REM_PCKS_BY_PART while the
            // new form logic is built and run.
            display.setVariable("CARTON_EXCEPTION.prvfrm", "REM_PCKS_BY_PART");
            newFrm = display.createFormLogic("CARTON_EXCEPTION");
            // Called directly inside execute, so this command returns only after newFrm.run
            // returns.
            newFrm.run();
            /* creates the new form and runs it */
        }
    }
}

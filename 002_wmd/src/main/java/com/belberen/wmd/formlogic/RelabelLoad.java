/*
 * Relabels an inventory identifier on a handheld in two scans. On exit from the original-id field,
 * OrglodActions translates the id into the column name it matched, maps lodnum, subnum or dtlnum
 * to level L, S or D, and runs a client-access check built in a hidden field. On exit from the
 * new-id field, NewlodActions sends the level, the old id and the new id to the change command,
 * reports the outcome, and on success starts a fresh RELABEL_LOAD. The level and column name set
 * by the first exit are what the second exit and the check depend on, so the original id must be
 * accepted first.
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
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class RelabelLoad extends AFormLogic
{
    public IFormSegment         segDef;

    /**
     * Hidden; receives the column name the original id matched, which picks the level and the
     * column tested in the access check.
     */
    public IEntryField          efColnam;

    /**
     * Hidden; holds the access-check command text while it is assembled piece by piece.
     */
    public IEntryField          efCommand;

    /**
     * Hidden; holds L, S or D from the original-id exit and is passed as lodlvl to the change
     * command.
     */
    public IEntryField          efLodlvl;

    public IEntryField          efNewlod;

    public IWidgetActionValidator actNewlod;

    public IEntryField          efOrglod;

    public IWidgetActionValidator actOrglod;

    public ICommand             cmdFkeyBack;

    public RelabelLoad(IDisplay _display) throws Exception
    {

        super(_display);

        //
        // initialize
        //
        frmMain = display.createForm("RELABEL_LOAD");

        // Define segments

        segDef = frmMain.createSegment("segDef", false);

        efCommand = segDef.createEntryField("command");
        efCommand.setVisible(false);

        efColnam = segDef.createEntryField("colnam");
        efColnam.setVisible(false);

        efLodlvl = segDef.createEntryField("lodlvl");
        efLodlvl.setVisible(false);

        frmMain.setTitle("ttlRelabelLoad");

        efOrglod = segDef.createEntryField("orglod", "LblOrglod");
        efOrglod.setEnabled(true);
        efOrglod.setVisible(true);
        efOrglod.setEntryRequired(true);
        actOrglod = new OrglodActions();
        efOrglod.addWidgetAction(actOrglod);

        efNewlod = segDef.createEntryField("newlod", "LblNewlod");
        efNewlod.setEnabled(true);
        efNewlod.setVisible(true);
        efNewlod.setEntryRequired(true);
        actNewlod = new NewlodActions();
        efNewlod.addWidgetAction(actNewlod);

        frmMain.unbind(frmMain.getCancelCommand());

        // Replaces the unbound default cancel with a hidden command on the back key.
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

    private static String escapeQuotes(String value)
    {
        // Doubles single quotes so that a value keeps a quoted command literal closed, e.g. A'1
        // becomes A''1. Null passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        public void execute(IContainer arg0) throws NullPointerException,
                ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
                XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;

            // When the policy form's stored previous form verifies as INIT_POLICIES, the logout
            // form runs before stepping back.
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"),
                    "INIT_POLICIES") == 1)
            {
                newFrm = display.createFormLogic("LOGOUT_FORM");
                newFrm.run();
            }

            frmMain.formBack();
        }

    }

    private class NewlodActions extends CWidgetActionAdapter
    {
        /**
         * Runs the change only when CMtfUtil.length reports 1 for the new-id field. Otherwise it
         * returns true without doing anything.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;

            MocaResults rs;

            rs = session.getGlobalMocaResults();

            int retStatus = 0;

            if (CMtfUtil.length(efNewlod) == 1)
            {
                try
                {
                    rs = null;

                    retStatus = 0;

                    // Uses the level and original id accepted earlier, and the new id just
                    // entered.
                    rs = session
                            .executeDSQL("change inventory identifier where lodlvl = '"
                                    + escapeQuotes(efLodlvl.getText())
                                    + "' and from_id = '"
                                    + escapeQuotes(efOrglod.getText())
                                    + "' and to_id = '"
                                    + escapeQuotes(efNewlod.getText())
                                    + "' and wh_id = '"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "'");

                }

                catch (MocaException e)
                {
                    // A server error code becomes the status, and rs stays null.
                    retStatus = e.getErrorCode();
                }

                if (rs != null && retStatus == 0)
                {
                    // After a successful call, the status from CMtfUtil.getResults decides the
                    // outcome.
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errRelabelingLoad");
                    efNewlod.clear();

                    // On failure the user is alerted, the new id is cleared, and the result of
                    // CMtfUtil.reenter is returned instead of true.
                    return CMtfUtil.reenter("");
                }

                if (retStatus == 0)
                {
                    frmMain.promptMessageAnyKey("stsLoadRelabeled");

                }

                // After the success message, the form is cleared and a new RELABEL_LOAD is run, so
                // the next relabel starts from empty fields.
                frmMain.clearForm();
                newFrm = display.createFormLogic("RELABEL_LOAD");
                newFrm.run();

            }

            return true;
        }
    }

    private class OrglodActions extends CWidgetActionAdapter
    {
        /**
         * Translates the original id when CMtfUtil.length reports 1, then sets the level and runs
         * the client-access check.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            MocaResults rs;

            rs = session.getGlobalMocaResults();

            int retStatus = 0;

            if (CMtfUtil.length(efOrglod) == 1)
            {
                try
                {
                    rs = null;

                    retStatus = 0;

                    // The command targets :colnam, and efColnam is read afterwards to choose the
                    // level.
                    rs = session
                            .executeDSQL("get translated inventory identifier into :colnam where id = '"
                                    + escapeQuotes(efOrglod.getText())
                                    + "' and wh_id = '"
                                    + escapeQuotes(display.getVariable("global.wh_id")) + "' ");

                }

                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidInvtid");
                    efOrglod.clear();

                    return CMtfUtil.reenter("");
                }
            }

            // Tries lodnum, then subnum, then dtlnum, giving L, S or D; a 0 result on all three
            // rejects the id. Any other verify result leaves the level as it was and continues to
            // the check.
            if (CMtfUtil.verify(efColnam.getText(), "lodnum") == 1)
            {
                efLodlvl.setText("L");
            }
            else if (CMtfUtil.verify(efColnam.getText(), "lodnum") == 0)
            {
                if (CMtfUtil.verify(efColnam.getText(), "subnum") == 1)
                {
                    efLodlvl.setText("S");
                }
                else if (CMtfUtil.verify(efColnam.getText(), "subnum") == 0)
                {
                    if (CMtfUtil.verify(efColnam.getText(), "dtlnum") == 1)
                    {
                        efLodlvl.setText("D");
                    }
                    else if (CMtfUtil.verify(efColnam.getText(), "dtlnum") == 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidInvtid");
                        efOrglod.clear();
                        return CMtfUtil.reenter("");
                    }
                }
            }

            // Builds, for example, "validate client for user for inventory where wh_id='W1' and
            // usr_id='U1' and lodnum='L9'", where the column name comes from efColnam.
            efCommand.setText("validate client for user "
                    + "for inventory where wh_id='"
                    + escapeQuotes(display.getVariable("global.wh_id")) + "' and usr_id='"
                    + escapeQuotes(display.getVariable("global.usr_id")) + "' and ");
            efCommand.setText(efCommand.getText() + efColnam.getText());
            efCommand.setText(efCommand.getText() + "='");
            efCommand.setText(efCommand.getText() + escapeQuotes(efOrglod.getText()));
            efCommand.setText(efCommand.getText() + "'");

            try
            {
                rs = null;
                retStatus = 0;

                rs = session.executeDSQL(efCommand.getText());

            }

            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            // A failed check shows the server error, clears the original id and asks for it again.
            if (retStatus != 0)
            {
                frmMain.displayErrorMessage();
                efOrglod.clear();
                return CMtfUtil.reenter("");
            }

            // True accepts the original id only after both the translation and the access check
            // have passed.
            return true;

        }

    }
}

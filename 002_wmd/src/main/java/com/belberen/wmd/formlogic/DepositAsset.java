/*
 * Runs a handheld screen for depositing an asset: on entry it asks the server for the next asset
 * this device should deposit and shows its id, tag, client and suggested location, then checks the
 * scanned asset id and target location, and on exit moves the asset there. The constructor builds
 * the DEPOSIT_ASSET form with hidden fields that carry state between the handlers: the previous
 * form name, the assembled command, an extra where clause, the putaway action code and the load
 * number. Each required field and the form itself get their own widget action. After a deposit,
 * form exit chains to any follow-on forms and then starts a new DEPOSIT_ASSET to take the next
 * asset. Two function-key commands go back to the previous form or open a location-override form.
 */
package com.belberen.wmd.formlogic;

import java.awt.event.KeyEvent;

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

public class DepositAsset extends AFormLogic
{
    /**
     * Form-level actions: onFormEntry loads the next asset and onFormExit posts the move.
     */
    public IWidgetActionValidator actDepositAsset;
    public IFormSegment segDef;
    private IStaticText labLblasttag;
    private IStaticText labLbldspastid;
    private IStaticText labLblscanastid;
    private IStaticText labLblstoloc;
    private IStaticText labLbltoStoloc;
    /**
     * Hidden; the to-location exit sets it to PUT_DRCT when a location was suggested, or to
     * PUT_UNDR when none was.
     */
    public IEntryField efActcod;
    public IEntryField efAssetId;
    public IWidgetActionValidator actAssetId;
    /**
     * Hidden load number, filled from the query's lodnum column or from a tmplod variable, and
     * used to deallocate the location if the move fails.
     */
    public IEntryField efAssetNum;
    public IEntryField efAssetTag;
    public IEntryField efClientId;
    /**
     * Hidden buffer in which onFormEntry assembles the command text before running it.
     */
    public IEntryField efCmd;
    public IEntryField efDspAssetId;
    public IEntryField efInvmovTyp;
    /**
     * Hidden name of the form to return to, set on entry from the last form and read by FkeyBack,
     * by the no-rows case on entry and by onFormExit.
     */
    public IEntryField efPrevform;
    public IEntryField efStoloc;
    public IEntryField efToStoloc;
    public IWidgetActionValidator actToStoloc;
    /**
     * Hidden extra filter, empty or beginning with " and ", which is appended to the lookup
     * command on entry.
     */
    public IEntryField efWhereclause;
    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyOverride;

    public DepositAsset(final IDisplay _display) throws Exception
    {
        super(_display);
        // The form name matters: onFormExit restarts the screen by creating form logic for this
        // same name.
        frmMain = display.createForm("DEPOSIT_ASSET");
        actDepositAsset = new DepositAssetActions();
        frmMain.addWidgetAction(actDepositAsset);
        segDef = frmMain.createSegment("segDef", false);
        efInvmovTyp = segDef.createEntryField("invmov_typ");
        efInvmovTyp.setVisible(false);
        efWhereclause = segDef.createEntryField("whereClause");
        efWhereclause.setVisible(false);
        // The hidden fields are written only from code and never typed by the user.
        efActcod = segDef.createEntryField("actcod");
        efActcod.setVisible(false);
        efAssetNum = segDef.createEntryField("asset_num");
        efAssetNum.setVisible(false);
        efCmd = segDef.createEntryField("cmd");
        efCmd.setVisible(false);
        efPrevform = segDef.createEntryField("prevForm");
        efPrevform.setVisible(false);
        frmMain.setTitle("ttlDepositAsset");
        // Display-only fields; onFormEntry fills them from the query result and disables them.
        labLbldspastid = segDef.createStaticText("Lbldspastid");
        efDspAssetId = segDef.createEntryField("dsp_asset_id");
        labLblasttag = segDef.createStaticText("Lblasttag");
        efAssetTag = segDef.createEntryField("asset_tag");
        efClientId = segDef.createEntryField("client_id", "LblclientId");
        labLblstoloc = segDef.createStaticText("Lblstoloc");
        efStoloc = segDef.createEntryField("stoloc");
        labLblscanastid = segDef.createStaticText("Lblscanastid");
        // The scanned asset id is the only asset input; AssetIdActions rejects it unless it
        // matches the displayed id.
        efAssetId = segDef.createEntryField("asset_id");
        efAssetId.setEnabled(true);
        efAssetId.setVisible(true);
        efAssetId.setEntryRequired(true);
        actAssetId = new AssetIdActions();
        efAssetId.addWidgetAction(actAssetId);
        labLbltoStoloc = segDef.createStaticText("LbltoStoloc");
        // The required target location is checked by ToStolocActions and then used as the
        // destination of the move.
        efToStoloc = segDef.createEntryField("to_stoloc");
        efToStoloc.setEnabled(true);
        efToStoloc.setVisible(true);
        efToStoloc.setEntryRequired(true);
        actToStoloc = new ToStolocActions();
        efToStoloc.addWidgetAction(actToStoloc);
        cmdFkeyOverride = new FkeyOverrideCommand();
        cmdFkeyOverride.setVisible(false);
        frmMain.bind(cmdFkeyOverride);
        cmdFkeyOverride.bind(WMDConstants.VK_FKEY_OVERRIDE);
        // The form's default cancel command is unbound, so the back key with FkeyBackCommand is
        // the bound way out.
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }

    /* (non-Javadoc)
     * @see com.belberen.mtf.foundation.presentation.AFormLogic#run()
     */
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack
    {
        // Hands control to the form's interaction; the actions registered in the constructor
        // respond to its events.
        frmMain.interact();
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal.
    private static String escapeQuotes(String value)
    {
        // Example: A'1 becomes A''1, so the value stays one literal inside '...'; null is returned
        // unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack",
                (char) KeyEvent.VK_1);
        }

        @Override
        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            // When verify returns 1 for PUTAWAY_ASSET, ASSET_IDENTIFY is run first with its fields
            // cleared; after that run returns, the previous form is still created and run.
            AFormLogic newFrm = null;
            if (CMtfUtil.verify(
                efPrevform.getText(),
                "PUTAWAY_ASSET") == 1)
            {
                // Clearing these fields starts ASSET_IDENTIFY without values left over from an
                // earlier use.
                display.clearField("ASSET_IDENTIFY.asset_typ");
                display.clearField("ASSET_IDENTIFY.client_id");
                display.clearField("ASSET_IDENTIFY.asset_stat");
                display.clearField("ASSET_IDENTIFY.src_adr_id");
                display.clearField("ASSET_IDENTIFY.idnqty");
                newFrm = display.createFormLogic("ASSET_IDENTIFY");
                newFrm.run();
            }
            // Runs whichever form name onFormEntry stored in prevForm.
            newFrm = display.createFormLogic(efPrevform.getText());
            newFrm.run();
        }

    }

    private class FkeyOverrideCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyOverrideCommand()
        {
            super("cmdFkeyOverride", "FkeyOverride", "lblFkeyOverrideLoc",
                (char) KeyEvent.VK_4);
        }

        @Override
        public void execute(final IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;
            // Opens the location-override tools form; this screen's fields are left as they are.
            newFrm = display.createFormLogic("TOOLS_OVERRIDE_LOC");
            newFrm.run();
        }

    }

    private class AssetIdActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(final IInteractiveWidget _ef)
            throws Exception
        {
            // A return of 0 from verify is treated as a mismatch between the scanned id and the
            // displayed id.
            if (CMtfUtil.verify(efAssetId.getText(),
                efDspAssetId.getText()) == 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidAssetID");
                // The value of reenter becomes the field-exit result, which keeps the user on the
                // asset id field.
                return CMtfUtil.reenter("");
            }
            return true;
        }
    }

    private class ToStolocActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(final IInteractiveWidget _ef)
            throws Exception
        {
            int retStatus = 0;
            // When CMtfUtil.length returns 1 for the suggested location, the putaway is directed
            // and the target must verify against that location; when it returns 0, any qualifying
            // location is checked against the database.
            if (CMtfUtil.length(efStoloc) == 1)
            {
                // The action code is set before validation, so it changes even if the entry is
                // rejected.
                efActcod.setText("PUT_DRCT");
                if (CMtfUtil.verify(efToStoloc.getText(),
                    efStoloc.getText()) == 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidLocnum");
                    return CMtfUtil.reenter("");
                }
            }
            else if (CMtfUtil.length(efStoloc) == 0)
            {
                efActcod.setText("PUT_UNDR");
                try
                {
                    retStatus = 0;
                    // The lookup accepts the location only if it exists in the user's warehouse
                    // and its area has expflg, shpflg and adjflg all 0; any MocaException, no rows
                    // included, yields a nonzero status and a rejection.
                    session.executeDSQL("[select 1 "+
                        "                                  from locmst, "+
                        "                                       aremst "+
                        "                                  where locmst.arecod = aremst.arecod "+
                        "                                   and locmst.wh_id = aremst.wh_id "+
                        "                                   and aremst.expflg = 0 "+
                        "                                   and aremst.shpflg = 0 "+
                        "                                   and aremst.adjflg = 0 "+
                        "                                   and locmst.wh_id  = '" +
                        display.getVariable("global.wh_id") +
                        "'"+
                        "                                   and locmst.stoloc = '" +
                        escapeQuotes(efToStoloc.getText()) + "']");
                }
                catch (MocaException e)
                {
                    // The MOCA error code becomes the status; the check below treats every nonzero
                    // code the same.
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidLocnum");
                    return CMtfUtil.reenter("");
                }
            }

            // Results of CMtfUtil.length other than 1 or 0 reach here and accept the entry without
            // a check.
            return true;
        }
    }

    private class DepositAssetActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(final IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            // All visible values and the command buffers are reset, so nothing from the previous
            // asset reaches the new lookup.
            efDspAssetId.clear();
            efStoloc.clear();
            efToStoloc.clear();
            efAssetId.clear();
            efAssetTag.clear();
            efCmd.setText("");
            efWhereclause.setText("");
            // verifyLastForm returning 0 is taken as a match on the last form; the four checks run
            // in sequence, so if more than one matches, the last one sets prevForm and the where
            // clause.
            if (CMtfUtil.verifyLastForm(display, "PUTAWAY_ASSET") ==
                0)
            {
                efPrevform.setText("PUTAWAY_ASSET");
                efDspAssetId.
                    setText(display.getVariable("PUTAWAY_ASSET.asset_id"));
                // Limits the lookup to the asset that PUTAWAY_ASSET was handling, e.g. id A1 gives
                // " and asset_id = 'A1'".
                efWhereclause.setText(" and asset_id = '" +
                    escapeQuotes(efDspAssetId.getText()) + "'");
                efDspAssetId.setEnabled(false);
                efDspAssetId.setVisible(true);
                efDspAssetId.setEntryRequired(false);
            }
            if (CMtfUtil.verifyLastForm(display, "INIT_POLICIES") ==
                0)
            {
                efPrevform.setText("INIT_POLICIES");
                // The load number from tmplod is used only when CMtfUtil.length returns 1 for that
                // field; otherwise no extra filter is added.
                if (CMtfUtil.length(
                    display.getEntryField("INIT_POLICIES.tmplod")) ==
                    1)
                {
                    efAssetNum.
                        setText(display.
                            getVariable("INIT_POLICIES.tmplod"));
                    efWhereclause.setText(" and lodnum = '" +
                        escapeQuotes(efAssetNum.getText()) + "'");
                }
            }
            if (CMtfUtil.verifyLastForm(display, "LOGOUT_FORM") ==
                0)
            {
                efPrevform.setText("LOGOUT_FORM");
                if (CMtfUtil.length(
                    display.getEntryField("LOGOUT_FORM.tmplod")) ==
                    1)
                {
                    efAssetNum.
                        setText(display.
                            getVariable("LOGOUT_FORM.tmplod"));
                    efWhereclause.setText(" and lodnum = '" +
                        escapeQuotes(efAssetNum.getText()) + "'");
                }
            }
            // ASSET_SHIPMENT only sets the return target and adds no filter.
            if (CMtfUtil.verifyLastForm(display, "ASSET_SHIPMENT") ==
                0)
            {
                efPrevform.setText("ASSET_SHIPMENT");
            }
            // Example: devcod D1, wh_id W1 and asset A1 build get rf next asset for deposit  where
            // devcod = 'D1'   and wh_id = 'W1' and asset_id = 'A1'.
            efCmd.setText("get rf next asset for deposit ");
            efCmd.setText(efCmd.getText() + " where devcod = '" +
                display.getVariable("global.devcod") + "'");
            efCmd.setText(efCmd.getText() + "   and wh_id = '" +
                display.getVariable("global.wh_id") + "'");
            efCmd.setText(efCmd.getText() + efWhereclause.getText());
            try
            {
                rs = null;
                retStatus = 0;
                // rs is cleared first so a failed call leaves it null rather than holding the
                // earlier global results.
                rs = session.executeDSQL(efCmd.getText());
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (retStatus == 0)
            {
                if (rs != null &&
                    retStatus == 0)
                {
                    // After a result set comes back, CMtfUtil.getResults is called and the global
                    // results are read again; the columns below are taken from that set.
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                efDspAssetId.setText(CMtfUtil.getValue(rs, "asset_id"));
                efAssetNum.setText(CMtfUtil.getValue(rs, "lodnum"));
                efClientId.setText(CMtfUtil.getValue(rs, "client_id"));
                efAssetTag.setText(CMtfUtil.getValue(rs, "asset_tag"));
                efStoloc.setText(CMtfUtil.getValue(rs, "stoloc"));
                // Every displayed asset field is made read-only, so the user can only type the
                // asset id and the target location.
                efDspAssetId.setEnabled(false);
                efDspAssetId.setVisible(true);
                efDspAssetId.setEntryRequired(false);
                efAssetTag.setEnabled(false);
                efAssetTag.setVisible(true);
                efAssetTag.setEntryRequired(false);
                efClientId.setEnabled(false);
                efClientId.setVisible(true);
                efClientId.setEntryRequired(false);
                efStoloc.setEnabled(false);
                efStoloc.setVisible(true);
                efStoloc.setEntryRequired(false);
            }
            else if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
            {
                newFrm =
                    display.createFormLogic(efPrevform.getText());
                newFrm.run();
            }
            else if (retStatus != 0)
            {
                frmMain.displayErrorMessage();
                // On any other error the message is shown and the reenter result is discarded;
                // onFormEntry still returns true.
                CMtfUtil.reenter(frmMain.getIdentifier());
            }
            return true;
        }

        public boolean onFormExit(final IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            int retStatus = 0;
            // The status line shows processing until resetMessageLine further down, or stays up
            // when a reenter exits early.
            frmMain.displayMessage("stsProcessing");
            try
            {
                retStatus = 0;
                // The device's current location is set to the target before the move; if this
                // fails, the form is re-entered and no move is posted.
                session.executeDSQL("change rf device "+
                    "                        where devcod = '" +
                    display.getVariable("global.devcod") + "'"+
                    "                          and curstoloc = '" +
                    escapeQuotes(efToStoloc.getText()) + "'"+
                    "                         and wh_id = '" +
                    display.getVariable("global.wh_id") + "' ");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (retStatus != 0)
            {
                frmMain.displayErrorMessage();
                return CMtfUtil.reenter(frmMain.getIdentifier());
            }
            try
            {
                retStatus = 0;
                // Moves the scanned asset to the target location; both are user values and go
                // through escapeQuotes.
                session.executeDSQL("process inventory moves " +
                    "across assets " +
                    "where srcid = '" +
                    escapeQuotes(efAssetId.getText()) + 
                    "' and dstid = '" +
                    escapeQuotes(efToStoloc.getText()) + 
                    "' and wh_id = '" +
                    display.getVariable(
                        "global.wh_id") + 
                    "'");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (retStatus != 0)
            {
                frmMain.displayErrorMessage();
                // On a failed move, a directed putaway (length returns 1) deallocates the
                // suggested location for the load and re-enters the form; otherwise execution
                // carries on below once the message has been shown.
                if (CMtfUtil.length(efStoloc) == 1)
                {
                    try
                    {
                        retStatus = 0;
                        session.executeDSQL("deallocate location "+
                            "                                    where lodnum = '" +
                            escapeQuotes(efAssetNum.getText()) + "'"+
                            "                                     and wh_id  = '" +
                            display.getVariable("global.wh_id") + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    // A failed deallocation only adds a beep and another message; the form is
                    // re-entered either way.
                    if (retStatus != 0)
                    {
                        display.beep();
                        frmMain.displayErrorMessage();
                    }
                    return CMtfUtil.reenter(frmMain.getIdentifier());
                }
            }
            frmMain.resetMessageLine();
            // Return routing for PUTAWAY_ASSET depends on its params variable: ASTIDN runs
            // ASSET_IDENTIFY with cleared fields and RCVAST runs RECEIVE_ASSET, one after the
            // other if both verify.
            if (CMtfUtil.verify(efPrevform.getText(), "PUTAWAY_ASSET") ==
                1)
            {
                if (CMtfUtil.verify(display.getVariable("PUTAWAY_ASSET.params"),
                    "ASTIDN") == 1)
                {
                    display.clearField("ASSET_IDENTIFY.asset_typ");
                    display.clearField("ASSET_IDENTIFY.client_id");
                    display.clearField("ASSET_IDENTIFY.asset_stat");
                    display.clearField("ASSET_IDENTIFY.src_adr_id");
                    display.clearField("ASSET_IDENTIFY.idnqty");
                    newFrm = display.createFormLogic("ASSET_IDENTIFY");
                    newFrm.run();
                }
                if (CMtfUtil.verify(display.getVariable("PUTAWAY_ASSET.params"),
                    "RCVAST") == 1)
                {
                    newFrm = display.createFormLogic("RECEIVE_ASSET");
                    newFrm.run();
                }
            }
            if (CMtfUtil.verify(efPrevform.getText(), "INIT_POLICIES") ==
                1)
            {
                // Clearing tmplod keeps the next DEPOSIT_ASSET entry from filtering on the load
                // just deposited.
                display.setVariable("INIT_POLICIES.tmplod", "");
            }
            if (CMtfUtil.verify(efPrevform.getText(), "LOGOUT_FORM") ==
                1)
            {
                display.setVariable("LOGOUT_FORM.tmplod", "");
            }
            // A new DEPOSIT_ASSET is started to fetch the next asset; false is returned only after
            // that nested form's run returns.
            newFrm = display.createFormLogic("DEPOSIT_ASSET");
            newFrm.run();
            return false;
        }
    }
}

package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.wmd.mtfutil.CNonInventoryWrkflw;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Form logic for an undirected case transfer. Exiting the source id field validates the source,
 * fills the screen from it, runs the hold, pallet, client and consignment checks, and splits the
 * load or sub for the next hop when needed.
 */
public class UndirCaseTransfer extends AFormLogic
{

    // Local data and member variables
    public IEntryField efAssetMove;
    public IEntryField efCatchCod;
    public IEntryField efCnsgPart;
    public IEntryField efDummy;
    public IEntryField efInvsts;
    public IEntryField efLotflg;
    public IEntryField efSup_lot_flg;
    public IEntryField efLotnum;
    public IEntryField efSup_lotnum;
    public IEntryField efNewlod;
    public IEntryField efOrgcod;
    public IEntryField efOrgflg;
    public IEntryField efPalletctlflg;
    public IEntryField efPartialflg;
    public IEntryField efPdflg;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    public IEntryField efRevflg;
    public IEntryField efRevlvl;
    public IEntryField efSrcArecod;
    public IEntryField efSrcAssetId;
    public IEntryField efSrcBldgId;
    public IEntryField efSrcCatchQty;
    public IEntryField efSrcColnam;
    public IEntryField efSrcDistroId;
    public IEntryField efSrcDtlnum;
    public IEntryField efSrcId;
    public IEntryField efSrcInvtid;
    public IEntryField efSrcLodnum;
    public IEntryField efSrcStoloc;
    public IEntryField efSrcSubnum;
    public IEntryField efSrcUntqty;
    public IEntryField efSubrows;
    public IEntryField efSupnum;
    public IEntryField efTrkCnsgCod;
    public IEntryField efUntqty;
    public IEntryField efDteCode;
    public IEntryField efManDte;
    public IEntryField efExpireDte;
    private IEntryField efUomcod;
    public ICommand cmdFkeyHold;
    /**
     * Read from the session's global object map when the form is built, so "WMDMTF" must already
     * be present at that point.
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get(
            "WMDMTF");
    /**
     * Kept in step with global.is_stage_xfr: "1" for a stage transfer, "0" for an undirected one.
     */
    private boolean isStageTransfer;

    /**
     * Source ID field exit action.
     */
    private class SrcIdActions extends CWidgetActionAdapter
    {
        private String escapeQuotes(String value)
        {
            // Doubles single quotes so the value fits inside a quoted literal in the command text;
            // for example, A'B becomes A''B. String.valueOf turns a null value into the text
            // "null" rather than throwing.
            return String.valueOf(value).replace("'", "''");
        }

        /**
         * Returns true to accept the field. Returns false, or the reenter result, to keep the
         * operator on it. The steps run in a fixed order because each one reads fields filled by
         * the ones before it.
         */
        public boolean onFieldExit(IInteractiveWidget widget) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            try
            {
                // Resetting to null means a failed call leaves rs null, and the checks below rely
                // on that.
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL("validate rf case transfer source where invtid = '"
                        + escapeQuotes(efSrcId.getText())
                        + "' and wh_id = '"
                        + escapeQuotes(display.getVariable("global.wh_id")) + "'");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            if (retStatus != 0)
            {
                display.beep();
                frmMain.displayErrorMessage();
                // A failed validation ends the exit with the error already shown, so no field is
                // filled from an id that didn't validate.
                return CMtfUtil.reenter("");
            }

            if (rs != null && retStatus == 0)
            {
                // getResults carries the result columns onto the screen, and rs is then re-read
                // from the session's global results. Later checks depend on this: efSubrows,
                // efNewlod, efTrkCnsgCod and efCnsgPart are read after "into" queries without any
                // setText in this method.
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }

            // Check the incomplete trailer workflow for this identifier.
            try
            {
                // Runs after validation but before any field is filled, so a false result leaves
                // the screen untouched.
                if (!CNonInventoryWrkflw.chkIncTrlrWrkflwViaIdChkIgBadId(
                        frmMain, display, session, efSrcId.getText(), display
                                .getVariable("global.wh_id")))
                    return false;
            }
            catch (MocaException e)
            {
                frmMain.displayErrorMessage(e);
                return false;
            }

            efSrcColnam.setText(CMtfUtil.getValue(rs, "colnam"));
            efSrcBldgId.setText(CMtfUtil.getValue(rs, "bldg_id"));
            efSrcArecod.setText(CMtfUtil.getValue(rs, "arecod"));
            efSrcStoloc.setText(CMtfUtil.getValue(rs, "stoloc"));
            efSrcLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
            efSrcSubnum.setText(CMtfUtil.getValue(rs, "subnum"));
            efSrcDtlnum.setText(CMtfUtil.getValue(rs, "dtlnum"));
            efSrcDistroId.setText(CMtfUtil.getValue(rs, "distro_id"));
            efSrcAssetId.setText(CMtfUtil.getValue(rs, "asset_id"));
            efPrtnum.setText(CMtfUtil.getValue(rs, "prtnum"));
            // Runs only after efPrtnum holds the part for this source.
            setPrtnumIndicator();

            // Retrieve the part client id and set it on the screen.
            efPrtClientId.setText(CMtfUtil.getValue(rs, "prt_client_id"));

            efInvsts.setText(CMtfUtil.getValue(rs, "invsts"));
            // Set the supplier lot number here as well
            efLotnum.setText(CMtfUtil.getValue(rs, "lotnum"));
            efSup_lotnum.setText(rs.getString("sup_lotnum"));
            efRevlvl.setText(CMtfUtil.getValue(rs, "revlvl"));
            efOrgcod.setText(CMtfUtil.getValue(rs, "orgcod"));
            efSupnum.setText(CMtfUtil.getValue(rs, "supnum"));
            efUntqty.setText(CMtfUtil.getValue(rs, "untqty"));
            efLotflg.setText(CMtfUtil.getValue(rs, "lotflg"));
            efSup_lot_flg.setText(rs.getString("sup_lot_flg"));
            efRevflg.setText(CMtfUtil.getValue(rs, "revflg"));
            efOrgflg.setText(CMtfUtil.getValue(rs, "orgflg"));
            efCatchCod.setText(CMtfUtil.getValue(rs, "catch_cod"));
            // Populating correct values for catch qty and unit quantity.
            efPartialflg.setText(CMtfUtil.getValue(rs, "partialflg"));
            efPdflg.setText(CMtfUtil.getValue(rs, "pdflg"));
            // The source quantity keeps the original value, while efUntqty may become editable in
            // the partial branch and be changed by the operator.
            efSrcUntqty.setText(CMtfUtil.getValue(rs, "untqty"));
            efSrcCatchQty.setText(CMtfUtil.getValue(rs, "catch_qty"));
            efDteCode.setText(rs.getString("dte_code"));
            // Both dates are formatted under the UNDIR_TRANSFER key before display.
            efManDte.setText(wmdMtf.getDateInCustomFormat(
                    "mandte", rs.getString("mandte"), "UNDIR_TRANSFER"));
            efExpireDte.setText(wmdMtf.getDateInCustomFormat(
                    "expire_dte", rs.getString("expire_dte"), "UNDIR_TRANSFER"));

            loadUdia(rs);

            // Look up the stock unit of measure for the part.
            try
            {
                MocaResults uomRes = null;
                // Uses the part and client filled just above. Only MocaException is swallowed, and
                // in that case efUomcod keeps its earlier text.
                uomRes = session.executeDSQL("list parts  "
                        + " where prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' "
                        + " and prt_client_id=" + "'" + escapeQuotes(efPrtClientId.getText())
                        + "' " + " and wh_id = '"
                        + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                uomRes.next();
                efUomcod.setText(uomRes.getString("stkuom"));

            }
            catch (MocaException e)
            {
                // Just eat the error message
            }

            // Support for staging transfer mode
            try
            {
                rs = null;
                // Depends on efSrcArecod being filled above. A failure here is rethrown out of
                // onFieldExit. If no row comes back, isStageTransfer and global.is_stage_xfr keep
                // whatever values they had before.
                rs = session.executeCommand("[select stgflg "
                        + "  from aremst " + " where wh_id =  '"
                        + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                        + "    and arecod ='" + escapeQuotes(efSrcArecod.getText()) + "']");
            }
            catch (MocaException e)
            {
                throw e;
            }
            if (rs != null && rs.next())
            {
                if (rs.getString("stgflg").equals("1"))
                {
                    isStageTransfer = true;
                    // set stage xfr flag to 1 to indicate stage xfr
                    display.setVariable("global.is_stage_xfr", "1");
                }
                else
                {
                    isStageTransfer = false;
                    // set stage xfr flag to 0 to indicate undirected xfr
                    display.setVariable("global.is_stage_xfr", "0");
                }
            }

            // Hold Icon Processing
            //
            // There is a hold function key that gets enabled when
            // there is a hold on inventory.
            try
            {
                // Held inventory is looked up by the most specific key available: load first, then
                // part and client, then location. Success means holds exist and shows the hold
                // key; any error code hides it.
                rs = null;
                retStatus = 0;
                if (!efSrcLodnum.getText().equals(""))
                    rs = session
                            .executeDSQL("list held inventory "
                                    + "where lodnum = '"
                                    + escapeQuotes(efSrcLodnum.getText())
                                    + "' and wh_id = '"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "'");
                else if (!efPrtnum.getText().equals(""))
                    rs = session.executeDSQL("list held inventory "
                            + "where prtnum = '" + escapeQuotes(efPrtnum.getText())
                            + "' and prt_client_id='"
                            + escapeQuotes(efPrtClientId.getText()) + "' "
                            + "and wh_id = '"
                            + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                else
                    rs = session.executeDSQL("list held inventory "
                            + "where stoloc = '" + escapeQuotes(efSrcStoloc.getText())
                            + "' and wh_id = '"
                            + escapeQuotes(display.getVariable("global.wh_id")) + "'");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            if (retStatus == 0)
            {
                cmdFkeyHold.setEnabled(true);
                cmdFkeyHold.setVisible(true);
                String sFlag = "";
                sFlag = display.getVariable("INIT_POLICIES.show_hold_dtl_flg");
                int index;
                index = CMtfUtil.verify(sFlag, "1");
                // verify is read throughout as 1 for a match and 0 for no match. The hold key is
                // shown either way; the detail form opens only when this policy flag is 1.
                if (index == 1)
                {
                    // there is inventory on hold, bring up the
                    // Hold Details form to show it
                    display
                            .setVariable("HOLD_DETAIL.invtid",
                                    efSrcId.getText());
                    newFrm = display.createFormLogic(
                            "HOLD_DETAIL",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                }
            }
            else
            {
                cmdFkeyHold.setEnabled(false);
                cmdFkeyHold.setVisible(false);
            }

            // Carrier move assignments are processed only in undirected mode ("N"). The source
            // subnum is passed as invtid. A failure stops the exit.
            if (display.getVariable("global.directed_mode").equals("N"))
            {
                // Execute a "process work for carrier move assignments"
                // command to cancel carrier move for existing labels, if any.

                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("process work for carrier move assignments "
                                    + "    where invtid = '"
                                    + escapeQuotes(efSrcSubnum.getText())
                                    + "'"
                                    + "      and wh_id = '"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "'"
                                    + "      and usr_id ='"
                                    + escapeQuotes(display.getVariable("global.usr_id"))
                                    + "'");
                }
                catch (MocaException e)
                {
                    display.beep();
                    frmMain.displayErrorMessage(e);
                    return false;
                }

            }

            // Check for the pallet being controlled and
            // do not allow moves when the pallet is being controlled.
            // start with palletctlflg false
            efPalletctlflg.setText("0");

            // efPalletctlflg was reset to "0" just above, so a system without pallet control never
            // blocks the move.
            if (CMtfUtil.verify(display
                    .getVariable("INIT_POLICIES.ispalletctlinstalled"), "1") == 1)
            {
                // get palletctlflg
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("validate identifier for palletctl                                   where invtid = '"
                                    + escapeQuotes(efSrcLodnum.getText())
                                    + "'                                    and wh_id  = '"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return CMtfUtil.reenter("");
                }
                else if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                // Reads palletctlflg from the global results set by getResults. A value of "1"
                // blocks the move.
                efPalletctlflg.setText(CMtfUtil.getValue(rs, "palletctlflg"));
                // if pallet is controlled,
                // then do not allow move
                if (CMtfUtil.verify(efPalletctlflg.getText(), "1") == 1)
                {
                    frmMain
                            .promptMessageAnyKey("errCantMovInvOutofPal");
                    return CMtfUtil.reenter("");
                }

                // end check for pallet being controlled.
            }

            //
            // Check that the user may work with the part's client
            // in this warehouse.
            //
            try
            {
                rs = null;
                retStatus = 0;
                rs = session
                        .executeDSQL("validate client for user "
                                + "where client_id='"
                                + escapeQuotes(efPrtClientId.getText()) + "' " + "and wh_id='"
                                + escapeQuotes(display.getVariable("global.wh_id"))
                                + "' and " + "usr_id = '"
                                + escapeQuotes(display.getVariable("global.usr_id")) + "'");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            if (retStatus != 0)
            {
                frmMain.displayErrorMessage();
                return CMtfUtil.reenter("");
            }

            //
            // Check flags for valid data and set the
            // enablement of entry fields accordingly.
            //
            if (CMtfUtil.length(efSrcAssetId) == 0)
            {

                // Partialflg "0" means a whole case or pallet, so every field is shown read-only.
                // Any other value takes the partial branch, where blank fields become editable.
                // setEntryRequired(false) lets the operator pass a field without entering
                // anything.
                if (CMtfUtil.verify(efPartialflg.getText(), "0") == 1)
                {
                    // Case or Pallet level.
                    efPrtnum.setEnabled(false);
                    efPrtnum.setVisible(true);
                    efPrtnum.setEntryRequired(false);

                    efPrtClientId.setEnabled(false);
                    efPrtClientId.setVisible(true);
                    efPrtClientId.setEntryRequired(false);

                    efInvsts.setEnabled(false);
                    efInvsts.setVisible(true);
                    efInvsts.setEntryRequired(false);
                    efSupnum.setEnabled(false);
                    efSupnum.setVisible(true);
                    efSupnum.setEntryRequired(false);
                    if (CMtfUtil.verify(efLotflg.getText(), "1") == 1)
                    {

                        // Lot Number is required
                        efLotnum.setEnabled(false);
                        efLotnum.setVisible(true);
                        efLotnum.setEntryRequired(false);
                    }
                    else if (CMtfUtil.verify(efLotflg.getText(), "1") == 0)
                    {
                        efLotnum.setVisible(false);
                    }

                    if (efSup_lot_flg.getText().equals("1"))
                    {

                        // Supplier Lot Number is required
                        efSup_lotnum.setEnabled(false);
                        efSup_lotnum.setVisible(true);
                        efSup_lotnum.setEntryRequired(false);
                    }
                    else if (efSup_lot_flg.getText().equals("0"))
                    {
                        efSup_lotnum.setVisible(false);
                    }

                    if (CMtfUtil.verify(efRevflg.getText(), "1") == 1)
                    {

                        // Revision Required
                        efRevlvl.setEnabled(false);
                        efRevlvl.setVisible(true);
                        efRevlvl.setEntryRequired(false);
                    }
                    else if (CMtfUtil.verify(efRevflg.getText(), "1") == 0)
                    {
                        efRevlvl.setVisible(false);
                    }
                    if (CMtfUtil.verify(efOrgflg.getText(), "1") == 1)
                    {

                        // Originator Code Required
                        efOrgcod.setEnabled(false);
                        efOrgcod.setVisible(true);
                        efOrgcod.setEntryRequired(false);
                    }
                    else if (CMtfUtil.verify(efOrgflg.getText(), "1") == 0)
                    {
                        efOrgcod.setVisible(false);
                    }
                    efUntqty.setEnabled(false);
                    efUntqty.setVisible(true);
                    efUntqty.setEntryRequired(false);

                    // Date code B shows both dates, M shows only the manufacture date, and E shows
                    // only the expiry date. An empty code hides both; any other letter leaves both
                    // fields as they were.
                    if (efDteCode.getText().length() > 0)
                    {
                        if (efDteCode.getText().equals("B")
                                || efDteCode.getText().equals("M"))
                        {
                            efManDte.setEnabled(false);
                            efManDte.setVisible(true);
                            efManDte.setEntryRequired(false);
                            if (efDteCode.getText().equals("M"))
                            {
                                efExpireDte.setVisible(false);
                            }
                        }
                        if (efDteCode.getText().equals("B")
                                || efDteCode.getText().equals("E"))
                        {
                            efExpireDte.setEnabled(false);
                            efExpireDte.setVisible(true);
                            efExpireDte.setEntryRequired(false);
                            if (efDteCode.getText().equals("E"))
                            {
                                efManDte.setVisible(false);
                            }
                        }
                    }
                    else
                    {
                        efManDte.setVisible(false);
                        efExpireDte.setVisible(false);
                    }
                }

                else if (CMtfUtil.verify(efPartialflg.getText(), "0") == 0)
                {
                    // Partial case removal

                    if (CMtfUtil.length(efPrtnum) == 1)
                    {
                        efPrtnum.setEnabled(false);
                        efPrtnum.setVisible(true);
                        efPrtnum.setEntryRequired(false);
                    }
                    else if (CMtfUtil.length(efPrtnum) == 0)
                    {
                        efPrtnum.setEnabled(true);
                        efPrtnum.setVisible(true);
                        efPrtnum.setEntryRequired(false);
                    }

                    // Client id is editable only when the 3PL policy is "Y". Otherwise this branch
                    // leaves the field as it was.
                    if(CMtfUtil.verify(display.
                            getVariable("INIT_POLICIES.is3plinstalled"),"Y") == 1)
                    {
                        // The user can enter the client_id.
                        if (CMtfUtil.length(efPrtClientId) == 1)
                        {
                            efPrtClientId.setEnabled(false);
                            efPrtClientId.setVisible(true);
                            efPrtClientId.setEntryRequired(false);
                        }
                        else if (CMtfUtil.length(efPrtClientId) == 0)
                        {
                            efPrtClientId.setEnabled(true);
                            efPrtClientId.setVisible(true);
                            // Set required to false to allow space.
                            efPrtClientId.setEntryRequired(false);
                        }
                    }

                    if (CMtfUtil.length(efInvsts) == 1)
                    {
                        efInvsts.setEnabled(false);
                        efInvsts.setVisible(true);
                        efInvsts.setEntryRequired(false);
                    }
                    else if (CMtfUtil.length(efInvsts) == 0)
                    {
                        efInvsts.setEnabled(true);
                        efInvsts.setVisible(true);
                        // Set required to false to allow space.
                        efInvsts.setEntryRequired(false);
                    }
                    if (CMtfUtil.verify(efLotflg.getText(), "1") == 1)
                    {

                        // Lot Number is required
                        if (CMtfUtil.length(efLotnum) == 1)
                        {
                            efLotnum.setEnabled(false);
                            efLotnum.setVisible(true);
                            efLotnum.setEntryRequired(false);
                        }
                        else if (CMtfUtil.length(efLotnum) == 0)
                        {
                            efLotnum.setEnabled(true);
                            efLotnum.setVisible(true);
                            // Set required to false to allow space.
                            efLotnum.setEntryRequired(false);
                        }
                    }
                    else if (CMtfUtil.verify(efLotflg.getText(), "1") == 0)
                    {
                        // The partial branch clears values that don't apply before hiding them,
                        // unlike the whole-case branch, which only hides them. This stops stale
                        // values from the previous scan from being carried along.
                        efLotnum.clear();
                        efLotnum.setVisible(false);
                    }

                    if (efSup_lot_flg.getText().equals("1"))
                    {
                        // Supplier Lot Number is required
                        if (efSup_lotnum.getText().length() > 0)
                        {
                            efSup_lotnum.setEnabled(false);
                            efSup_lotnum.setVisible(true);
                            efSup_lotnum.setEntryRequired(false);
                        }
                        else if (efSup_lotnum.getText().isEmpty())
                        {
                            efSup_lotnum.setEnabled(true);
                            efSup_lotnum.setVisible(true);
                            efSup_lotnum.setEntryRequired(false);
                        }
                    }
                    else if (efSup_lot_flg.getText().equals("0"))
                    {
                        efSup_lotnum.clear();
                        efSup_lotnum.setVisible(false);
                    }

                    if (CMtfUtil.verify(efRevflg.getText(), "1") == 1)
                    {

                        // Revision Required
                        if (CMtfUtil.length(efRevlvl) == 1)
                        {
                            efRevlvl.setEnabled(false);
                            efRevlvl.setVisible(true);
                            efRevlvl.setEntryRequired(false);
                        }
                        else if (CMtfUtil.length(efRevlvl) == 0)
                        {
                            efRevlvl.setEnabled(true);
                            efRevlvl.setVisible(true);
                            // Set required to false to allow space.
                            efRevlvl.setEntryRequired(false);
                        }
                    }
                    else if (CMtfUtil.verify(efRevflg.getText(), "1") == 0)
                    {
                        efRevlvl.clear();
                        efRevlvl.setVisible(false);
                    }
                    if (CMtfUtil.verify(efOrgflg.getText(), "1") == 1)
                    {

                        // Originator Code Required
                        if (CMtfUtil.length(efOrgcod) == 1)
                        {
                            efOrgcod.setEnabled(false);
                            efOrgcod.setVisible(true);
                            efOrgcod.setEntryRequired(false);
                        }
                        else if (CMtfUtil.length(efOrgcod) == 0)
                        {
                            efOrgcod.setEnabled(true);
                            efOrgcod.setVisible(true);
                            // Set required to false to allow space.
                            efOrgcod.setEntryRequired(false);
                        }
                    }
                    else if (CMtfUtil.verify(efOrgflg.getText(), "1") == 0)
                    {
                        efOrgcod.clear();
                        efOrgcod.setVisible(false);
                    }
                    if (CMtfUtil.length(efSupnum) == 1)
                    {
                        efSupnum.setEnabled(false);
                        efSupnum.setVisible(true);
                        efSupnum.setEntryRequired(false);
                    }
                    else if (CMtfUtil.length(efSupnum) == 0)
                    {
                        efSupnum.setEnabled(true);
                        efSupnum.setVisible(true);
                        // Set required to false to allow space.
                        efSupnum.setEntryRequired(false);
                    }

                    // Partial removals let the operator change the quantity, while efSrcUntqty
                    // keeps the original.
                    efUntqty.setEnabled(true);
                    efUntqty.setVisible(true);
                    efUntqty.setEntryRequired(false);

                    // Partial removals set the date fields here; the whole-case branch sets them
                    // inline.
                    performDateCodeActions();

                }

                // Determine consignment tracking for the supplier and part.
                try
                {
                    rs = null;
                    retStatus = 0;
                    // The left outer join keeps the supplier row when no part override exists, and
                    // in that case cnsg_part comes back empty. Both selected columns reach the
                    // screen through getResults.
                    rs = session
                            .executeDSQL("[select supmst.trk_cnsg_cod, "
                                    + "sup_prt_cnsg_ovr.prtnum into :trk_cnsg_cod, :cnsg_part "
                                    + "from supmst left outer join sup_prt_cnsg_ovr on "
                                    + "sup_prt_cnsg_ovr.supnum = supmst.supnum and "
                                    + "sup_prt_cnsg_ovr.client_id = supmst.client_id and "
                                    + "sup_prt_cnsg_ovr.prtnum = '"
                                    + escapeQuotes(efPrtnum.getText())
                                    + "' and "
                                    + "sup_prt_cnsg_ovr.prt_client_id = "
                                    + "supmst.client_id and "
                                    + "sup_prt_cnsg_ovr.wh_id = '"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "' "
                                    + "where supmst.supnum = '"
                                    + escapeQuotes(efSupnum.getText())
                                    + "' "
                                    + "and supmst.client_id = '"
                                    + escapeQuotes(efPrtClientId.getText()) + "']");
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

                if (retStatus == 0)
                {
                    // Supnum is hidden in four cases: TRKNONE always; TRKPARTS when the part has
                    // no override row; TRKPRTSEXPT when the part is on the override list; and
                    // whenever the query fails.
                    if (CMtfUtil.verify(efTrkCnsgCod.getText(), "TRKNONE") == 1)
                    {
                        // there is no tracking, ignore supnum entry
                        efSupnum.setVisible(false);
                    }
                    if (CMtfUtil
                            .verify(efTrkCnsgCod.getText(), "TRKPARTS") == 1)
                    {
                        if (CMtfUtil.length(efCnsgPart) == 0)
                        {
                            // we are tracking by part number, but don't
                            // know this part number, so ignore entry
                            // field
                            efSupnum.setVisible(false);
                        }
                    }
                    // Check for inbound part consignment exception
                    if (CMtfUtil.verify(efTrkCnsgCod.getText(), "TRKPRTSEXPT") == 1)
                    {
                        if (CMtfUtil.length(efCnsgPart) == 1)
                        {
                            efSupnum.setVisible(false);
                        }
                    }
                }
                else if (retStatus != 0)
                {
                    // not able to determine tracking status, ignore
                    // entry field
                    efSupnum.setVisible(false);
                }

                // efSrcAssetId is overwritten with the subnum only after the asset check above has
                // already picked this branch. Moving this line earlier would send case transfers
                // into the asset branch.
                efSrcAssetId.setText(efSrcSubnum.getText());
                if (CMtfUtil.verify(efSrcColnam.getText(), "stoloc") == 1)
                {
                    efSrcInvtid.setText(efSrcStoloc.getText());
                }
                if (CMtfUtil.verify(efSrcColnam.getText(), "lodnum") == 1)
                {
                    efSrcInvtid.setText(efSrcLodnum.getText());

                    // Split the load and only for the next hop.

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Split results land in LOAD_SPLIT_DISPLAY variables, and the four unused
                        // columns go to :dummy. The split form opens only when orglod and lodnum
                        // differ, meaning a new load was split off.
                        rs = session
                            .executeDSQL
                            ("process inventory move split for next hop "
                            + "where lodnum = '"+ escapeQuotes(efSrcLodnum.getText())
                            + "' "+ "and wh_id = '"
                            + escapeQuotes(display.getVariable("global.wh_id"))
                            + "' into :LOAD_SPLIT_DISPLAY.orglod, "
                            + ":LOAD_SPLIT_DISPLAY.lodnum, "
                            + ":LOAD_SPLIT_DISPLAY.srcloc, "
                            + ":LOAD_SPLIT_DISPLAY.stoloc, "
                            + ":LOAD_SPLIT_DISPLAY.prtnum, "
                            + ":dummy, :dummy, :dummy, :dummy, "
                            + ":LOAD_SPLIT_DISPLAY.totqty ");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    if (rs != null && retStatus == 0)
                    {
                        retStatus = CMtfUtil.getResults(display);

                        // If we split to move to new location, display the
                        // load split dialog and create the new load
                        if (CMtfUtil
                                .verify(display
                                        .getVariable("LOAD_SPLIT_DISPLAY.orglod"),
                                        display
                                                .getVariable("LOAD_SPLIT_DISPLAY.lodnum")) == 0)
                        {
                            display.setVariable(
                                "LOAD_SPLIT_DISPLAY.InitialRun", "1");
                            display.setVariable(
                                "LOAD_SPLIT_DISPLAY.NumRows", "0");
                            display.setVariable(
                                "LOAD_SPLIT_DISPLAY.prvfrm",
                                "UNDIR_TRANSFER");
                            newFrm = display
                                    .createFormLogic("LOAD_SPLIT_DISPLAY");
                            newFrm.run();
                        }
                    }
                    else if (retStatus == 10845) /* No lock found... */
                    {
                        // All cool, just continue
                        efDummy.clear();
                    }
                    else if (retStatus == 11159)
                    {
                        // Not found or not valid for immediate use
                        efDummy.clear();
                    }
                    else if (retStatus != 0)
                    {
                        // More significant problem, display the
                        // error message and reset the screen
                        frmMain.promptMessageAnyKey("errSplitLoadforNextHop");
                        // Starts a fresh instance of this form and runs it. When that returns,
                        // this method carries on and still reaches the refresh and the true return
                        // at the end.
                        newFrm = display
                                .createFormLogic("UNDIR_CASE_TRANSFER");
                        newFrm.run(); // self call
                    }
                }

                //  Allow the split subnum function without having to
                //  also split the lodnum from which it was derived.

                if (CMtfUtil.verify(efSrcColnam.getText(),
                        "subnum") == 1 ||
                        efSrcColnam.getText().equals("traknm"))
                {
                    efSrcInvtid.setText(efSrcSubnum.getText());
                    // Only split when the area allows split transactions.

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Sub splitting runs only when the source area has split_trn = 1. Any
                        // error from this select, including no row found, skips the whole sub
                        // split.
                        rs = session.executeDSQL("[select 'x' "
                                + "from aremst where arecod = '"
                                + escapeQuotes(efSrcArecod.getText()) +
                                "' and wh_id = '"
                                + escapeQuotes(display.getVariable("global.wh_id"))
                                + "' and split_trn = 1]");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    if (retStatus == 0)
                    {
                        // Check to see if the load is split to subs.
                        // If not split, move inventory into a new load
                        // and then split.
                        // If load has more than one sub, then display
                        // the
                        // split sub form. If the original load contains
                        // only one sub, then it's new load is called
                        // newlod.

                        try
                        {

                            rs = null;
                            retStatus = 0;
                            // Counts every sub on the load that holds this sub, by joining invsub
                            // to itself on lodnum. Through getResults the count lands in
                            // efSubrows, which nothing in this method sets directly. For example,
                            // a load with three subs gives 3, so the sub is moved to a new load
                            // below; a lone sub gives 1 and keeps its own load.
                            rs = session
                                    .executeDSQL("[select count(a.subnum) into :subrows "
                                            + "from invsub a, invsub b "
                                            + "where a.lodnum = "
                                            + "b.lodnum and b.subnum = '"
                                            + escapeQuotes(efSrcSubnum.getText()) + "']");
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
                            frmMain.displayErrorMessage();
                            // Clears the scanned id so the operator has to scan again instead of
                            // retrying the same id.
                            efSrcId.clear();

                            return CMtfUtil.reenter("");

                        }

                        if (retStatus == 0)
                        {

                            // Any count other than "1" gets a freshly numbered load. The sub is
                            // moved onto it at its current location (dstloc is the source stoloc,
                            // newdst = 1), so the split below runs on a load holding only this
                            // sub.
                            if (CMtfUtil.verify(efSubrows.getText(), "1") == 0)
                            {
                                try
                                {
                                    rs = null;
                                    retStatus = 0;
                                    rs = session
                                            .executeDSQL("generate next number   "
                                                    + "where numcod = "
                                                    + "'lodnum'");
                                }
                                catch (MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }
                                if (rs != null && retStatus == 0)
                                {
                                    rs.next();
                                    efNewlod.setText(rs.getString("nxtnum"));
                                    rs = session.getGlobalMocaResults();
                                }

                                if (retStatus != 0)
                                {
                                    frmMain.displayErrorMessage();
                                }

                                if (retStatus == 0)
                                {
                                    try
                                    {
                                        rs = null;
                                        retStatus = 0;
                                        rs = session
                                                .executeDSQL("move inventory "
                                                        + "where subnum = '"
                                                        + escapeQuotes(efSrcSubnum.getText())
                                                        + "'"
                                                        + " and dstlod = '"
                                                        + escapeQuotes(efNewlod.getText())
                                                        + "'"
                                                        + " and dstloc = '"
                                                        + escapeQuotes(efSrcStoloc.getText())
                                                        + "' and newdst = 1"
                                                        + " and wh_id = '"
                                                        + escapeQuotes(display
                                                                .getVariable("global.wh_id"))
                                                        + "'");
                                    }
                                    catch (MocaException e)
                                    {
                                        retStatus = e.getErrorCode();
                                    }

                                    if (retStatus != 0)
                                    {
                                        frmMain.displayErrorMessage();
                                        efSrcId.clear();

                                        return CMtfUtil.reenter("");
                                    }
                                }
                            }

                            else if (CMtfUtil.verify(efSubrows.getText(),
                                    "1") == 1)
                            {
                                try
                                {
                                    rs = null;
                                    retStatus = 0;
                                    // A sub that is alone on its load reuses that load. Its lodnum
                                    // reaches efNewlod through getResults.
                                    rs = session
                                            .executeDSQL("[select lodnum into "
                                                    + ":newlod "
                                                    + "from invsub where subnum"
                                                    + " = '"
                                                    + escapeQuotes(efSrcSubnum.getText())
                                                    + "']");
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
                                    frmMain.displayErrorMessage();
                                }
                            }

                            // Split the new load for the next hop.
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session
                                        .executeDSQL
                                        ("process inventory move split for next hop "
                                        + "where lodnum = '"
                                        + escapeQuotes(efNewlod.getText())
                                        + "' "
                                        + "and wh_id = '"
                                        + escapeQuotes(display.getVariable("global.wh_id"))
                                        + "' into :LOAD_SPLIT_DISPLAY.orglod, "
                                        + ":LOAD_SPLIT_DISPLAY.lodnum, "
                                        + ":LOAD_SPLIT_DISPLAY.srcloc, "
                                        + ":LOAD_SPLIT_DISPLAY.stoloc, "
                                        + ":LOAD_SPLIT_DISPLAY.prtnum, "
                                        + ":dummy, :dummy, :dummy, :dummy, "
                                        + ":LOAD_SPLIT_DISPLAY.totqty ");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }

                            if (rs != null && retStatus == 0)
                            {
                                retStatus = CMtfUtil.getResults(display);
                                // If we split to move to new location,
                                // display the
                                // load split dialog and create the new load
                                if (CMtfUtil
                                        .verify(
                                                display
                                                        .getVariable("LOAD_SPLIT_DISPLAY.orglod"),
                                                display
                                                        .getVariable("LOAD_SPLIT_DISPLAY.lodnum")) == 0)
                                {
                                    display.setVariable(
                                        "LOAD_SPLIT_DISPLAY.InitialRun", "1");
                                    display.setVariable(
                                        "LOAD_SPLIT_DISPLAY.NumRows", "0");
                                    // prvfrm here is UNDIR_CASE_TRANSFER, while the load-level
                                    // split above passes UNDIR_TRANSFER. subnum and subDspFlg tell
                                    // the split form that it is handling a sub.
                                    display.setVariable(
                                        "LOAD_SPLIT_DISPLAY.prvfrm",
                                        "UNDIR_CASE_TRANSFER");
                                    // This screen is also used to handle subs
                                    // so set the variable correctly.
                                    display.setVariable(
                                        "LOAD_SPLIT_DISPLAY.subnum",
                                        efSrcSubnum.getText());
                                    display.setVariable(
                                        "LOAD_SPLIT_DISPLAY.subDspFlg",
                                        "1");
                                    newFrm = display
                                            .createFormLogic("LOAD_SPLIT_DISPLAY");
                                    newFrm.run();
                                }
                            }
                            else if (retStatus == 10845) /* No lock found. */
                            {
                                // All cool, just continue
                                efDummy.clear();
                            }
                            else if (retStatus == 11159)
                            {
                                // Not found or not valid for immediate use
                                efDummy.clear();
                            }
                            else if (retStatus != 0)
                            {
                                // More significant problem, display the
                                // error message and reset the screen.
                                frmMain.
                                        promptMessageAnyKey(
                                                "errSplitLoadforNextHop");
                                newFrm = display
                                        .createFormLogic(
                                                "UNDIR_CASE_TRANSFER");
                                newFrm.run(); // self call
                            }

                        }
                    }
                }

                if (CMtfUtil.verify(efSrcColnam.getText(), "dtlnum") == 1)
                {
                    // efSrcInvtid follows the column the scanned id matched: stoloc, lodnum,
                    // subnum or traknm, or dtlnum.
                    efSrcInvtid.setText(efSrcDtlnum.getText());
                }


                // The UDIA values loaded from rs above are shown here. A false result keeps the
                // operator on this field.
                if (!displayUdia(widget.getIdentifier()))
                {
                    return false;
                }

            }
            else if (CMtfUtil.length(efSrcAssetId) == 1)
            {
                // Asset xfer.

                efPrtnum.setEnabled(false);
                efPrtnum.setVisible(true);
                efPrtnum.setEntryRequired(false);

                efPrtClientId.setEnabled(false);
                efPrtClientId.setVisible(true);
                efPrtClientId.setEntryRequired(false);
                efInvsts.setVisible(false);

                efSupnum.setVisible(false);
                efLotnum.setVisible(false);
                efSup_lotnum.setVisible(false);
                efRevlvl.setVisible(false);
                efOrgcod.setVisible(false);
                efSupnum.setVisible(false);
                efUntqty.setVisible(false);
                efManDte.setVisible(false);
                efExpireDte.setVisible(false);
                efUomcod.setVisible(false);
                // Marks the transfer as an asset move. This method only ever sets it to "1" and
                // never clears it for other sources.
                efAssetMove.setText("1");
            }
            // One refresh after all field changes so the screen shows the final state.
            frmMain.refresh();
            return true;
        }
    }
}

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
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.gs1.CGs1Values;

/**
 * Form logic for the PICKUP_B step. The string fields carry state between field exits: movqty is
 * set by the uomcod exit and used by the catch quantity checks, and movnewdst, rfdestflg and the
 * dest* fields hold the outcome of the last dstlod exit.
 */
public class PickupB extends AFormLogic {
    public IFormSegment segDef;
    public IEntryField efAssetId;
    private String btoLodnum = "";
    private String cmpwrk = "";
    private String destCol = "";
    private String destLoc = "";
    private String destLod = "";
    private String destSub = "";
    public IEntryField efDstAssetTyp;
    private String movnewdst = "";
    private String movqty = "";
    private String rfdestflg = "";

    /**
     * Handles entry, exit and validation for every field on this form.
     */
    private class EfActions extends CWidgetActionAdapter {
        @Override
        public boolean onFieldEntry(IInteractiveWidget ef) throws Exception {
            MocaResults rs = session.getGlobalMocaResults();

            // locals
            AFormLogic newFrm = null;
            int totQty = 0;
            boolean retValue = true;

            String tag = ef.getIdentifier();

            // get the unit quantity from prtftp_dtl and pass it to the
            // catch quantity capture form
            if (tag.equals("catch_qty")) {
                // The catch quantity capture form is opened only when PICKUP_A.clusterListPckFlg
                // is "0".
                if (display.getVariable("PICKUP_A.clusterListPckFlg").equals(
                    "0")) {
                    // get total qty for the given uom
                    try {
                        rs =
                            session
                                .executeDSQL("[select untqty  "
                                    + "from prtftp_dtl   " + "where prtnum = '"
                                    + escapeQuotes(display.getVariable("PICKUP_A.dspprt"))
                                    + "'"
                                    + "     and prt_client_id = '"
                                    + escapeQuotes(display
                                        .getVariable("PICKUP_A.dspprtcli"))
                                    + "'"
                                    + "     and ftpcod = '"
                                    + escapeQuotes(display.getVariable("PICKUP_A.dspftp"))
                                    + "'"
                                    + "     and uomcod = '"
                                    + escapeQuotes(PickupB.this.getText("uomcod"))
                                    + "'"
                                    + "     and wh_id = '"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "' ]");
                    }
                    catch (MocaException e) {
                    }
                    rs.next();
                    // Total units are the entered count times the units per uom from prtftp_dtl.
                    // For example, 3 entered at 12 per uom gives 36. Text in untqty that is not
                    // numeric after trimming throws NumberFormatException.
                    totQty =
                        Integer.parseInt(
                            PickupB.this.getText("untqty").trim()) *
                            rs.getInt("untqty");
                    // pass values to the catch quantity capture form
                    display.setVariable("CATCH_QTY_CAP.prt_client_id",
                        display.getVariable("PICKUP_A.dspprtcli"));
                    display.setVariable("CATCH_QTY_CAP.prtnum",
                        display.getVariable("PICKUP_A.dspprt"));
                    display.setVariable("CATCH_QTY_CAP.current_num", "1");
                    display.setVariable("CATCH_QTY_CAP.barcod_flg", "0");
                    display.setVariable("CATCH_QTY_CAP.untqty",
                        getText("untqty"));
                    display.setVariable("CATCH_QTY_CAP.catch_qty",
                        getText("catch_qty"));
                    display.setVariable("CATCH_QTY_CAP.totqty", Integer
                        .toString(totQty));
                    display.setVariable("CATCH_QTY_CAP.capuom",
                        getText("uomcod"));
                    // orig_frm tells CATCH_QTY_CAP which form opened it.
                    display.setVariable("CATCH_QTY_CAP.orig_frm", "PICKUP_B");
                    newFrm =
                        display.createFormLogic("CATCH_QTY_CAP",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    // After the capture form returns, focus stays on this form only if dstlod can
                    // still take input. Otherwise the interaction ends here.
                    if (display.getEntryField("PICKUP_B.dstlod").isEnabled()) {
                        return true;
                    }
                    else {
                        frmMain.setInteractionComplete(true, true);
                    }
                }
            }
            // The flag is reset before validate runs, so one setting causes exactly one
            // validation.
            if (display.getVariable("global.fromGs1ComponentInB").equals("1")) {
                display.setVariable("global.fromGs1ComponentInB", "0");
                retValue = validate(ef);
            }
            return retValue;
        }

        /**
         * A barcode-enabled field takes the GS1 path only if a template exists and the scanned
         * value parses to something. In every other case the field goes through plain validation.
         */
        public boolean onFieldExit(IInteractiveWidget ef)
                throws XInvalidState, XInvalidRequest, XInvalidArg,
                XFailedRequest, NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, MocaException, XMissingObject {

            // locals
            CGs1Values gs1;
            MocaResults rs = session.getGlobalMocaResults();
            if (display.getEntryField(ef.getIdentifier()).isGs1Enabled()) {
                // field is barcode enabled
                try {
                    // check to see if a template is associated
                    rs =
                        session
                            .executeDSQL(CWmdMtfUtil
                                .getBarCodeTemplateCmd(display));
                }
                catch (MocaException e) {
                }
                if (!rs.hasNext()) {
                    return validate(ef);
                }
                // barcode is enabled
                rs.next();

                gs1 =
                    new CGs1Values(frmMain, segDef,
                        display.getEntryField(ef.getIdentifier()).getGs1Value(),
                        rs.getString("bar_code_tmpl_id"));
                if (gs1.isNothing()) {
                    return validate(ef);
                }
                // put gs1 obj into global so it can be accessed
                // by future gs1 session
                session.setGlobalObjMap("gs1Key", gs1);
                // A false result from continueGs1 keeps the cursor on the field.
                if (gs1.continueGs1(frmMain, segDef, false) == false) {
                    return false;
                }

                // put gs1 obj back into global
                session.setGlobalObjMap("gs1Key", gs1);

                return true;
            }
            else {
                // no barcode so just validate
                return validate(ef);
            }
        }

        @Override
        /**
         * Used for custom validations
         *
         * @param ef
         *            <code>IInteractiveWidget</code> Entry field object
         * @return <code>boolean</code>
         * @throws XInvalidState
         * @throws XInvalidRequest
         * @throws XInvalidArg
         * @throws XFailedRequest
         * @throws NullPointerException
         * @throws XFormAlreadyOnStack
         * @throws ClassNotFoundException
         * @throws MocaException
         */
        public boolean validate(IInteractiveWidget ef)
                throws XInvalidState, XInvalidRequest, XInvalidArg,
                XFailedRequest, NullPointerException, XFormAlreadyOnStack,
                MocaException, ClassNotFoundException {
            // locals
            boolean result = true;

            String tag = ef.getIdentifier();

            // The catch_qty, dstlod, uomcod and untqty handlers show their own messages and return
            // directly. showValidationError below is reached only for the other tags.
            if (tag.equals("catch_qty")) {
                return PickupB.this.catchQtyOnFieldExit(ef);
            }
            else
                if (tag.equals("dstlod")) {
                    return PickupB.this.dstlodOnFieldExit(ef);
                }

                else
                    if (tag.equals("uomcod")) {
                        return PickupB.this.uomcodOnFieldExit(ef);
                    }

                    else
                        if (tag.equals("untqty")) {
                            return PickupB.this.untqtyOnFieldExit(ef);
                        }

                        else
                            if (tag.equals("orgcod") ||
                                tag.equals("revlvl")) {
                                // turn on destination field only if
                                // slot deposit is on
                                if (CMtfUtil.verify(display
                                    .getVariable("SLOT_DEPOSIT.slotdep_flg"),
                                    "1") == 1) {
                                    display.getEntryField("PICKUP_B.dstlod")
                                        .setEnabled(true);
                                    display.getEntryField("PICKUP_B.dstlod")
                                        .setVisible(true);
                                    display.getEntryField("PICKUP_B.dstlod")
                                        .setEntryRequired(true);
                                }
                                result = validateInputValue(tag);
                            }
                            else
                                if (tag.equals("sup_lotnum") ||
                                    tag.equals("mandte") ||
                                    tag.equals("expire_dte") ||
                                    tag.equals("supnum") ||
                                    tag.equals("rttn_id") ||
                                    tag.startsWith("inv_attr_")) {

                                    result = validateInputValue(tag);
                                }

            // Display an error message if the input value is not valid
            // and stop execution of the form
            if (result == false) {
                showValidationError(tag);
            }
            return result;
        }
    }

    /**
     * Rejects a catch quantity that would leave none for the remaining inventory, or that is more
     * than is still to be picked. Each query returns a row only when the entry is bad. So
     * retStatus 0 means reject, and any MocaException lets the check pass.
     */
    public boolean catchQtyOnFieldExit(IInteractiveWidget ef) {
        int retStatus = 0;

        // check if catch qty is in the range of invdtl catch qty
        if (CMtfUtil.length(display.getEntryField("PICKUP_A.wrkref")) == 1) {
            try {
                retStatus = 0;
                // A row comes back when the load holds more units than movqty, yet the entered
                // catch qty is at least the load's whole nonzero catch qty. For example, a load of
                // 10 units with catch 50, moving 6 and entering 50, is rejected.
                session
                    .executeDSQL("[select 'x' from invlod,invsub,invdtl "
                        + " where invlod.lodnum = invsub.lodnum "
                        + "   and invsub.subnum = invdtl.subnum "
                        + "   and invlod.lodnum = '"
                        + escapeQuotes(display.getVariable("PICKUP_A.movlod")) + "'"
                        + " having sum(untqty) > '" + escapeQuotes(movqty) + "'"
                        + "    and sum(catch_qty) <= '"
                        + escapeQuotes(getText("catch_qty")) + "'"
                        + "    and sum(catch_qty) > 0 ]");
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if (retStatus == 0) {
                display.beep();
                frmMain.promptMessageAnyKey("errNoCatchQtyForRemInv");
                return false;
            }

            // check over picking of catch qty
            try {
                retStatus = 0;
                // A row comes back when the catch qty still to pick is less than the entry. For
                // example, picked 100 and applied 70 leaves 30, so entering 40 is rejected. No row
                // comes back when nothing is left to pick.
                session
                    .executeDSQL("[select 'x' from pckwrk_hdr "
                        + "  where pck_catch_qty > app_catch_qty "
                        + "    and pck_catch_qty - app_catch_qty < '" +
                        escapeQuotes(getText("catch_qty")) + "'" + "   and wrkref ='" +
                        escapeQuotes(getText("wrkref")) + "']");

            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if (retStatus == 0) {
                display.beep();
                frmMain.promptMessageAnyKey("errCanNotOverPickCatchQty");
                return false;
            }

        }
        else
            if (CMtfUtil.length(display.getEntryField("PICKUP_A.wrkref")) == 0) {
                try {
                    retStatus = 0;
                    session
                        .executeDSQL("[select 'x' "
                            + "  from invlod,invsub,invdtl "
                            + " where invlod.lodnum = invsub.lodnum "
                            + "   and invsub.subnum = invdtl.subnum "
                            + "   and invlod.lodnum = '" +
                            escapeQuotes(display.getVariable("PICKUP_A.movlod")) + "'" +
                            " having sum(untqty) > '" + escapeQuotes(movqty) + "'" +
                            "    and sum(catch_qty) <= '" +
                            escapeQuotes(getText("catch_qty")) + "'" +
                            "    and sum(catch_qty) > 0 ]");
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (retStatus == 0) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errNoCatchQtyForRemInv");
                    return false;

                }
            }
        return true;
    }

    /**
     * Executes when the destination ID entry field is exitted
     */
    public boolean dstlodOnFieldExit(IInteractiveWidget ef) {

        MocaResults rs = session.getGlobalMocaResults();
        int retStatus = 0;

        // With pallet control installed and a pallet id captured on PICKUP_A, the destination must
        // be that pallet. A verify result of 0 is taken as the two values differing.
        if (CMtfUtil.verify(
            display.getVariable("INIT_POLICIES.ispalletctlinstalled"), "1") ==
            1
            && CMtfUtil.length(display.getEntryField("PICKUP_A.pallet_id")) ==
            1
            &&
            CMtfUtil.verify(display.getVariable("PICKUP_A.pallet_id"),
                getText("dstlod")) == 0) {
            frmMain.promptMessageAnyKey("errInvalidPalletId");
            return false;
        }

        // globals for RISD
        movnewdst = "0";
        rfdestflg = "1";
        destCol = "";
        destLoc = "";
        destLod = "";
        destSub = "";

        // check for destination load
        btoLodnum = "";

        // With slot deposit on, the destination must match the slot load for this work reference.
        // An empty lodnum skips the match.
        if (CMtfUtil.verify(display.getVariable("SLOT_DEPOSIT.slotdep_flg"),
            "1") == 1) {

            try {
                rs = null;
                retStatus = 0;

                rs =
                    session.executeDSQL("get slot load  " +
                        "  where wrkref = '" + escapeQuotes(getText("wrkref")) + "'" +
                        "      and devcod = '" +
                        escapeQuotes(display.getVariable("global.devcod")) + "'" +
                        " and is_pickup = 1");
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            if (retStatus == 0) {
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                btoLodnum = rs.getString("lodnum").trim();

                if (!btoLodnum.isEmpty()) {
                    // When the slot load is not flagged for deposit, SLOT_DEPOSIT.lodnum is the
                    // load the entry must match.
                    if (!rs.getString("deposit_flg").equals("1")) {
                        btoLodnum =
                            display.getVariable("SLOT_DEPOSIT.lodnum").trim();
                    }
                    if (!getText("dstlod").equals(btoLodnum)) {
                        frmMain.promptMessageAnyKey("errLoadNotMatch");
                        return false;
                    }
                }
            }
        }

        // The three carton checks run in this order, and the first one that fails ends the exit.
        boolean chk =
            checkCartonId("UNDIR_CLUSTER_PICK.subnum",
                "UNDIR_CLUSTER_PICK.carton", "UNDIR_CLUSTER_PICK.kit_wrkref");
        if (!chk)
            return false;

        chk =
            checkCartonId("CASE_CONFIRM.subnum", "PICKUP_A.dsplod",
                "CASE_CONFIRM.wrkref");
        if (!chk)
            return false;

        chk =
            checkCartonId("UNDIR_CASE_CONFIRM.subnum", "PICKUP_A.dsplod",
                "UNDIR_CASE_CONFIRM.pick_id_wrkref");
        if (!chk)
            return false;

        // Identifier translation runs only outside bulk pick and only when a destination was
        // entered.
        if (CMtfUtil.verify(
            display.getVariable("BULK_PICK_ENT.bulk_pick"),
            "1") == 0 && !getText("dstlod").isEmpty()) {
            // The destination can be either a logical location or a
            // uniquely identifiable "to" id. Load, sub-load and other IDs
            // can be passed here.
            try {
                rs = null;
                retStatus = 0;

                rs =
                    session.executeDSQL("get translated inventory identifier " +
                        "   where id = '" + escapeQuotes(getText("dstlod")) + "'" +
                        "      and wh_id = '" +
                        escapeQuotes(display.getVariable("global.wh_id")) + "'");

                rs.next();
                destCol = rs.getString("colnam");
                destLoc = rs.getString("stoloc");
                destLod = rs.getString("lodnum");
                destSub = rs.getString("subnum");
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            if (rs != null && retStatus == 0) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }

            // A nonzero status means the id did not translate. The entry is then taken as a new
            // destination load, as set at the end of this branch.
            if (retStatus != 0) {

                // This branch runs when inventory_asset_cat_enabled is anything other than "0".
                if (CMtfUtil.verify(
                    display
                        .getVariable("INIT_POLICIES.inventory_asset_cat_enabled"),
                    "0") == 0) {

                    // Asset defaulting is skipped only for an undirected cluster pick whose move
                    // level is S or D.
                    if (display.getVariable("UNDIR_CLUSTER_PICK.subnum") == null ||
                        display.getVariable("UNDIR_CLUSTER_PICK.subnum")
                            .length() == 0 ||
                        (!display.getVariable("PICKUP_A.movlvl").equals("S") && !display
                            .getVariable("PICKUP_A.movlvl")
                            .equals("D"))) {
                        // only when no destination asset type has been
                        // captured yet
                        if (CMtfUtil.length(efDstAssetTyp) == 0) {
                            // get default asset type from pckwrk_hdr.ftpcod,
                            // pckwrk_hdr.wrkref
                            try {
                                rs = null;
                                retStatus = 0;
                                rs =
                                    session
                                        .executeDSQL("[select prtftp.def_asset_typ                                                  from prtmst_view,                                                       prtftp,                                                       pckwrk_hdr                                                 where prtftp.ftpcod = pckwrk_hdr.ftpcod                                                   and prtftp.prtnum = prtmst_view.prtnum                                                   and prtftp.prt_client_id = prtmst_view.prt_client_id                                                   and prtftp.wh_id = prtmst_view.wh_id                                                   and prtmst_view.prtnum = pckwrk_hdr.prtnum                                                   and prtmst_view.prt_client_id = pckwrk_hdr.prt_client_id                                            and pckwrk_hdr.wrkref = '" +
                                            escapeQuotes(display.getVariable("PICKUP_A.wrkref")) +
                                            "'                                                   and pckwrk_hdr.wh_id  = '" +
                                            escapeQuotes(display.getVariable("global.wh_id")) +
                                            "'                                                  and prtmst_view.wh_id = '" +
                                            escapeQuotes(display.getVariable("global.wh_id")) +
                                            "']");

                            }
                            catch (MocaException e) {
                                retStatus = e.getErrorCode();
                            }
                            if (retStatus == 0) {
                                if (rs != null && retStatus == 0) {
                                    retStatus = CMtfUtil.getResults(display);
                                    rs = session.getGlobalMocaResults();
                                }
                                // The default asset type comes from the part footprint of the pick
                                // work.
                                efDstAssetTyp.setText(CMtfUtil.getValue(rs,
                                    "def_asset_typ"));
                                display.setVariable(
                                    "ASSET_IDENTIFY.asset_typ",
                                    efDstAssetTyp.getText());
                            }
                            display.setVariable("ASSET_IDENTIFY.mode", "AA");

                            // assign dest id to UNDIR_LIST_PICK.to_id
                            if (CMtfUtil.length(display
                                .getEntryField("UNDIR_LIST_PICK.wrkref")) ==
                                1 &&
                                !getText("dstlod")
                                    .equals(display
                                        .getVariable("UNDIR_LIST_PICK.to_id"))) {
                                display.setVariable(
                                    "UNDIR_LIST_PICK.to_id",
                                    getText("dstlod"));
                            }

                            // The asset type is read back from ASSET_IDENTIFY, so any value set
                            // there takes precedence over the default.
                            efDstAssetTyp.setText(display
                                .getVariable("ASSET_IDENTIFY.asset_typ"));
                            // Once a type is known, a captured asset id is moved onto this form.
                            // The ASSET_IDENTIFY fields are then cleared so the next pick starts
                            // empty.
                            if (CMtfUtil.length(efDstAssetTyp) == 1) {
                                // take over a captured asset id and clear it
                                if (CMtfUtil
                                    .length(display
                                        .getEntryField("CAPTURE_SER_ASSET_INFORMATION.asset_id")) ==
                                    1) {
                                    efAssetId
                                        .setText(display
                                            .getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_id"));
                                    display
                                        .clearField("CAPTURE_SER_ASSET_INFORMATION.asset_id");
                                }
                                display.clearField("ASSET_IDENTIFY.asset_typ");
                                display.clearField("ASSET_IDENTIFY.asset_stat");
                                display.clearField("ASSET_IDENTIFY.client_id");
                                display.clearField("ASSET_IDENTIFY.idnqty");
                            }
                        }
                    }
                }
                // if asset category is not enabled, populate to_id
                else
                    if (CMtfUtil
                        .verify(
                            display
                                .getVariable("INIT_POLICIES.inventory_asset_cat_enabled"),
                            "0") == 1 &&
                        CMtfUtil.length(display
                            .getEntryField("UNDIR_LIST_PICK.wrkref")) == 1) {
                        display.setVariable("UNDIR_LIST_PICK.to_id",
                            getText("dstlod"));
                    }
                // keep to_id in line with the entered destination
                if (CMtfUtil.length(display
                    .getEntryField("UNDIR_LIST_PICK.wrkref")) == 1
                    &&
                    CMtfUtil.verify(getText("dstlod"),
                        display.getVariable("UNDIR_LIST_PICK.to_id")) == 0) {
                    display.setVariable("UNDIR_LIST_PICK.to_id",
                        getText("dstlod"));
                }
                // The untranslated id becomes the new destination load, with no sub-load.
                rfdestflg = "1";
                movnewdst = "1";
                destLod = getText("dstlod");
                destSub = "";

            }
            else
                // id found, check what it identifies
                if (retStatus == 0) {
                // Only a location, load or sub-load id is accepted as a destination.
                if (!destCol.equals("stoloc") && !destCol.equals("lodnum") &&
                    !destCol.equals("subnum")) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidDestination");
                    return false;

                }
                else
                    if (!destLoc.equals(display.getVariable("global.devcod"))) {

                        // destination belongs to a different location
                        movnewdst = "1";
                        rfdestflg = "0";
                        destLod = "";
                        destSub = "";

                    }

                    else {

                        // destination is on the device itself
                        movnewdst = "0";
                        rfdestflg = "1";
                        // On the device itself, only the parts below the matched column are
                        // cleared. A stoloc match clears load and sub-load, a lodnum match clears
                        // sub-load, and a subnum match keeps both.
                        if (destCol.equals("stoloc")) {
                            destLod = "";
                            destSub = "";
                        }
                        if (destCol.equals("lodnum"))
                            destSub = "";

                    }

            }

        }

        // With slot deposit on and PICKUP_A.tmpdsplod set, the destination must equal tmpdsplod.
        // An empty destination is then rejected too.
        if (!getText("dstlod").isEmpty()) {
            // check various dest load values
            if (CMtfUtil.verify(display
                .getVariable("SLOT_DEPOSIT.slotdep_flg"), "1") ==
                1 && CMtfUtil
                .length(display.getEntryField("PICKUP_A.tmpdsplod")) == 1 &&
                CMtfUtil.verify(display.getVariable("PICKUP_A.tmpdsplod"),
                    getText("dstlod")) == 0) {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidLodnum");
                return false;
            }
        }
        else {
            if (CMtfUtil.verify(display
                .getVariable("SLOT_DEPOSIT.slotdep_flg"), "1") ==
                1 && CMtfUtil
                .length(display.getEntryField("PICKUP_A.tmpdsplod")) == 1) {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidLodnum");
                return false;
            }
        }

        return true;
    }

    /**
     * Executes when the uomcod entry field is exitted
     */
    public boolean uomcodOnFieldExit(IInteractiveWidget ef)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException {

        // Local variables
        MocaResults rs = session.getGlobalMocaResults();
        int retStatus = 0;
        AFormLogic newFrm = null;

        // PRCS_UOM runs twice. First it runs in mode "0", then in mode "1" with the entered
        // quantity and uom plus either the work reference or the part and client. The second run
        // leaves its result in PRCS_UOM.untqty.
        if (!getText("wrkref").isEmpty()) {
            display.setVariable("PRCS_UOM.mode", "0");
            newFrm =
                display.createFormLogic("PRCS_UOM",
                    MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();

            display.setVariable("PRCS_UOM.mode", "1");
            display.setVariable("PRCS_UOM.untqty", getText("untqty"));
            display.setVariable("PRCS_UOM.uomcod", getText("uomcod"));
            if (CMtfUtil.length(display
                .getEntryField("PICKUP_A.wrkref")) == 1) {
                display.setVariable("PRCS_UOM.wrkref", getText("wrkref"));
            }
            else
                if (CMtfUtil.length(display
                    .getEntryField("PICKUP_A.wrkref")) == 0) {
                    display.setVariable("PRCS_UOM.prtnum",
                        display.getVariable("PICKUP_A.movprt"));
                    display.setVariable("PRCS_UOM.prt_client_id",
                        display.getVariable("PICKUP_A.movprtcli"));
                }

            newFrm =
                display.createFormLogic("PRCS_UOM",
                    MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();

            // movqty is first taken from PRCS_UOM. If validate rf untqty returns a row, that row's
            // movqty replaces it.
            movqty = display.getVariable("PRCS_UOM.untqty");

            try {
                rs = null;
                retStatus = 0;

                rs =
                    session.executeDSQL("validate rf untqty " +
                        "   where dspqty = '" + escapeQuotes(getText("dspqty")) + "'" +
                        "      and dspuom = '" + escapeQuotes(getText("dspuom")) + "'" +
                        "      and untqty = '" + escapeQuotes(getText("untqty")) + "'" +
                        "      and uomcod = '" + escapeQuotes(getText("uomcod")) + "'" +
                        "      and wrkref = '" + escapeQuotes(getText("wrkref")) + "'" +
                        "      and movqty = '" + escapeQuotes(movqty) + "'" +
                        "      and dspftp = '" +
                        escapeQuotes(display.getVariable("PICKUP_A.dspftp")) + "'");

                if (rs.next()) {

                    movqty = rs.getString("movqty");
                    cmpwrk = rs.getString("cmpflg");

                }

            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            // Code 11131 is reported as a bad uom. Any other error is reported as a bad quantity.
            if (retStatus == 11131) {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidUomcod");
                return false;
            }
            else
                if (retStatus != 0) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidQty");
                    return false;

                }
            // The catch_qty setup below runs only when PICKUP_A.catchqtyBP is "0".
            if (CMtfUtil.verify(display
                .getVariable("PICKUP_A.catchqtyBP"), "0") ==
                1) {
                try {
                    rs = null;
                    retStatus = 0;
                    // A row comes back only when movqty is the whole load and the load carries
                    // catch qty.
                    rs =
                        session
                            .executeDSQL("[select sum(catch_qty) into :catch_qty from invlod,invsub,invdtl "
                                + "where invlod.lodnum = invsub.lodnum "
                                + "and invsub.subnum = invdtl.subnum "
                                + "and invlod.lodnum = '" +
                                escapeQuotes(display.getVariable("PICKUP_A.movlod")) + "' " +
                                "having sum(untqty) = '" + escapeQuotes(movqty) + "' " +
                                "and sum(catch_qty) > 0 ]");
                }
                catch (MocaException e) {

                    retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                // When the whole load moves, catch_qty is shown but locked. Otherwise it opens for
                // entry, starts at "0" and is not mandatory.
                if (retStatus == 0) {
                    setEnabled("catch_qty", false);
                    setVisible("catch_qty", true);
                    setEntryRequired("catch_qty", false);
                }

                else
                    if (retStatus != 0) {
                        setEnabled("catch_qty", true);
                        setVisible("catch_qty", true);
                        setText("catch_qty", "0");
                        setEntryRequired("catch_qty", false);
                    }
            }

        }
        // This check runs whether or not PRCS_UOM ran. Only the exact text "0" is rejected.
        if (getText("untqty").equals("0")) {
            frmMain.promptMessageAnyKey("errInvalidQty");
            return false;
        }
        // The uom is stored only after every check above has passed.
        display.setVariable("PICKUP_B.uomcod", getText("uomcod"));

        return true;
    }

    /**
     * Doubles single quotes so the value stays inside a quoted literal.
     */
    private static String escapeQuotes(String value) {
        // A null value is returned as null. For example, A'B becomes A''B.
        return value == null ? null : value.replace("'", "''");
    }

}

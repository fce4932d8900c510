/*
 * Drives a handheld pallet-build screen. The operator scans an inventory identifier, then a pallet
 * position, part and quantity when those are opened, and then a load number. Each field exit runs
 * a server command through session.executeDSQL, and any failure shows an error, clears the field
 * and returns CMtfUtil.reenter. The identifier lookup's into list names hidden context fields such
 * as actual_invtid, next_move, ordnum and client_id, and the later validations and the pallet
 * build send those fields back, so invtid must be scanned first. A valid load may trigger asset
 * capture, then runs the pallet build, and for status "1" moves the load to the device and
 * possibly runs DEPOSIT_A before a new PALBLD run. The hidden split_flag and over_flag fields, set
 * by the F-key commands, tell onFormEntry which fields to open, and are reset to "0" on every
 * entry.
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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/*+-----------------------------------------------------------------------------
 // Display: PALBLD
 // Segment: segDef
 //----------------------------------------------------------------------------*/

public class Palbld extends AFormLogic {
    //-------------------------------------------------------------
    // Fields for form level actions
    public IWidgetActionValidator actPalbld;

    //-------------------------------------------------------------
    // Fields for segment named segDef
    public IFormSegment segDef;
    /**
     * Holds the identifier as resolved by the identifier lookup, which names it in its into list.
     * The palpos, part, quantity, load and build commands send this value, not the typed invtid.
     */
    public IEntryField efActualInvtid;
    /**
     * Named in the load validation's into list next to lodnum. The pallet build, the move to the
     * device and DEPOSIT_A.lodnum all use this value rather than the typed lodnum.
     */
    public IEntryField efActualLodnum;
    /**
     * Together with efAssetId, filled from display variables after ASSET_IDENTIFY runs, and
     * cleared once a pallet build succeeds, so one load's asset data is not sent with the next
     * build.
     */
    public IEntryField efAssetId;
    public IEntryField efAssetTyp;
    /**
     * Set to "1" just before DEPOSIT_A runs, and reset to "0" on every form entry.
     */
    public IEntryField efBackToPalletBuild;
    public IEntryField efCases;
    public IEntryField efClientId;
    public IEntryField efConsorderby;
    public IEntryField efInvtid;
    public IWidgetActionValidator actInvtid;
    public IEntryField efLodlvl;
    public IEntryField efLodnum;
    public IWidgetActionValidator actLodnum;
    public IEntryField efNextMove;
    public IEntryField efOrdnum;
    /**
     * Flow flag set to "1" by FkeyOverposCommand. onFormEntry reads it to keep palpos open and
     * lock invtid, then resets it to "0".
     */
    public IEntryField efOverFlag;
    public IEntryField efPalpos;
    public IWidgetActionValidator actPalpos;
    /**
     * Read only after the move to the device succeeds; a value of "1" sends the operator to
     * DEPOSIT_A before the next pallet build starts.
     */
    public IEntryField efPendingMovesFlg;
    public IEntryField efPieces;
    public IEntryField efPrtnum;
    public IWidgetActionValidator actPrtnum;
    /**
     * Asterisk marker that setPrtnumIndicator makes visible when the part number text is longer
     * than the part field's width.
     */
    public IEntryField efPrtnumInd;
    /**
     * Together with efUntqtySend, copied from the part and quantity only after the quantity
     * validation succeeds. The pallet build sends them as prtnum and movqty, so they keep the last
     * validated pair until it is overwritten.
     */
    public IEntryField efPrtnumSend;
    public IEntryField efRemqvl;
    public IEntryField efShipId;
    /**
     * Flow flag set to "1" by FkeySplitCommand. onFormEntry reads it to open part and quantity
     * entry, then resets it to "0".
     */
    public IEntryField efSplitFlag;
    /**
     * Named in the pallet build's into list. A value of "1" makes the load handler show the
     * consolidation-rule message and move the load to the device.
     */
    public IEntryField efStatus;
    public IEntryField efUntqty;
    public IWidgetActionValidator actUntqty;
    public IEntryField efUntqtySend;
    /**
     * plt_bld_consol_by and its value list are named in the identifier lookup's into list. They
     * are sent back by the load validation, and both are sent by the pallet build.
     */
    private IEntryField efPltBldConsolBy;
    private IEntryField efPltBldConsolByValList;
    /**
     * Named in the identifier lookup's into list and passed to the load number validation as
     * actual_subnum.
     */
    private IEntryField efActualSubnum;

    //-------------------------------------------------------------
    // Fields for form level commands
    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyDone;
    public ICommand cmdFkeyOverpos;
    public ICommand cmdFkeySplit;
    public ICommand cmdFkeyItmDtl;

    //-------------------------------------------------------------
    // Fields for all form logic used in this process
    public CWmdMtfUtil wmdMtf;

    //-------------------------------------------------------------
    // Message codes
    public static final String MSG_OK_LOGOUT = "dlgOkToLogout";
    public static final String MSG_END_OF_DAY = "dlgEndOfDay";
    public static final String ERR_RF_HAS_INV = "errRFHasInventory";

    //-------------------------------------------------------------
    // Local constants
    public static final int STS_TXT_LEN = 50;

    //-------------------------------------------------------------
    
    {
        // An instance initializer runs after AFormLogic's constructor returns and before the
        // Palbld constructor body, so it relies on session already being usable there. The utility
        // read here is used only to set the work queue operation code before DEPOSIT_A runs.
        wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");

    }

    //-------------------------------------------------------------
    /**
     * Constructor:
     *
     * @param _display IDisplay
     * @throws Exception
     */
    public Palbld(IDisplay _display) throws Exception {
        // display, session and frmMain are not declared in this class and are inherited from
        // AFormLogic, so the superclass must be constructed before anything below uses them.
        super(_display);

        //-------------------------------------------------------------
        // Create form logic instances for this form
        frmMain = display.createForm("PALBLD");

        //-------------------------------------------------------------
        // Construct the actions for the form PALBLD
        actPalbld = new PalbldActions();
        // Form-level actions are attached before any field exists. onFormEntry later sets fields
        // by flag, so every field it touches must be created in this constructor.
        frmMain.addWidgetAction(actPalbld);

        //-------------------------------------------------------------
        // Construct segment segDef
        segDef = frmMain.createSegment("segDef", false);

        //-------------------------------------------------------------
        // Construct all the fields for segment segDef
        efPrtnumSend = segDef.createEntryField("prtnum_send");
        efPrtnumSend.setVisible(false);
        efOrdnum = segDef.createEntryField("ordnum");
        efOrdnum.setVisible(false);
        efLodlvl = segDef.createEntryField("lodlvl");
        efLodlvl.setVisible(false);
        efActualLodnum = segDef.createEntryField("actual_lodnum");
        efActualLodnum.setVisible(false);
        efPendingMovesFlg = segDef.createEntryField("pending_moves_flg");
        efPendingMovesFlg.setVisible(false);
        efStatus = segDef.createEntryField("status");
        efStatus.setVisible(false);
        efShipId = segDef.createEntryField("ship_id");
        efShipId.setVisible(false);
        efActualInvtid = segDef.createEntryField("actual_invtid");
        efActualInvtid.setVisible(false);
        efSplitFlag = segDef.createEntryField("split_flag");
        efSplitFlag.setVisible(false);
        efClientId = segDef.createEntryField("client_id");
        efClientId.setVisible(false);
        efBackToPalletBuild = segDef.createEntryField("back_to_pallet_build");
        efBackToPalletBuild.setVisible(false);
        efConsorderby = segDef.createEntryField("consorderby");
        efConsorderby.setVisible(false);
        efAssetTyp = segDef.createEntryField("asset_typ");
        efAssetTyp.setVisible(false);
        efUntqtySend = segDef.createEntryField("untqty_send");
        efUntqtySend.setVisible(false);
        efOverFlag = segDef.createEntryField("over_flag");
        efOverFlag.setVisible(false);
        efAssetId = segDef.createEntryField("asset_id");
        efAssetId.setVisible(false);

        frmMain.setTitle("ttlPalbld");

        // invtid, prtnum, palpos and lodnum start enabled and required, while untqty and the
        // display fields start disabled. InvtidActions and onFormEntry change this per scan.
        efInvtid = segDef.createEntryField("invtid", "InvtidLabel");
        efInvtid.setEnabled(true);
        efInvtid.setVisible(true);
        efInvtid.setEntryRequired(true);
        actInvtid = new InvtidActions();
        efInvtid.addWidgetAction(actInvtid);

        efPrtnum = segDef.createEntryField("prtnum", "PrtnumLabel");
        efPrtnum.setEnabled(true);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(true);
        actPrtnum = new PrtnumActions();
        efPrtnum.addWidgetAction(actPrtnum);

        // Quantity starts read-only; only the split key or a split entry opens it. Its exit
        // handler is the one place that fills the two _send fields.
        efUntqty = segDef.createEntryField("untqty", "UntqtyLabel");
        efUntqty.setEnabled(false);
        efUntqty.setVisible(true);
        efUntqty.setEntryRequired(false);
        actUntqty = new UntqtyActions();
        efUntqty.addWidgetAction(actUntqty);

        efPalpos = segDef.createEntryField("palpos", "PalposLabel");
        efPalpos.setEnabled(true);
        efPalpos.setVisible(true);
        efPalpos.setEntryRequired(true);
        actPalpos = new PalposActions();
        efPalpos.addWidgetAction(actPalpos);

        efLodnum = segDef.createEntryField("lodnum", "LodnumLabel");
        efLodnum.setEnabled(true);
        efLodnum.setVisible(true);
        efLodnum.setEntryRequired(true);
        actLodnum = new LodnumActions();
        efLodnum.addWidgetAction(actLodnum);

        // remqvl, next_move, pieces and cases are display-only. The identifier lookup's into list
        // names them, and LodnumActions clears remqvl, pieces and cases before DEPOSIT_A.
        efRemqvl = segDef.createEntryField("remqvl", "RemqvlLabel");
        efRemqvl.setEnabled(false);
        efRemqvl.setVisible(true);
        efRemqvl.setEntryRequired(false);

        efNextMove = segDef.createEntryField("next_move", "NxtmovLabel");
        efNextMove.setEnabled(false);
        efNextMove.setVisible(true);
        efNextMove.setEntryRequired(false);

        efPieces = segDef.createEntryField("pieces", "PiecesLabel");
        efPieces.setEnabled(false);
        efPieces.setVisible(true);
        efPieces.setEntryRequired(false);

        efCases = segDef.createEntryField("cases", "CasesLabel");
        efCases.setEnabled(false);
        efCases.setVisible(true);
        efCases.setEntryRequired(false);

        // Created hidden with "*" as its text. setPrtnumIndicator toggles only its visibility, and
        // onFormEntry writes the "*" again after clearForm.
        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setText("*");

        efPltBldConsolBy = segDef.createEntryField("plt_bld_consol_by");
        efPltBldConsolBy.setVisible(false);

        efPltBldConsolByValList =
            segDef.createEntryField("plt_bld_consol_by_val_list");
        efPltBldConsolByValList.setVisible(false);

        efActualSubnum = segDef.createEntryField("actual_subnum");
        efActualSubnum.setVisible(false);

        //-------------------------------------------------------------
        // Create all of the form level commands and bind them to form and
        // keys

        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

        cmdFkeyDone = new FkeyDoneCommand();
        cmdFkeyDone.setVisible(false);
        frmMain.bind(cmdFkeyDone);
        cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);

        cmdFkeyOverpos = new FkeyOverposCommand();
        cmdFkeyOverpos.setVisible(false);
        frmMain.bind(cmdFkeyOverpos);
        cmdFkeyOverpos.bind(WMDConstants.VK_FKEY_OVERPOS);

        // The form's default cancel command is unbound before the back command takes VK_FKEY_BACK,
        // leaving FkeyBackCommand, through formBack, as the way back.
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        cmdFkeySplit = new FkeySplitCommand();
        cmdFkeySplit.setVisible(false);
        frmMain.bind(cmdFkeySplit);
        cmdFkeySplit.bind(WMDConstants.VK_FKEY_SPLIT);

    } // end of constructor

    //-------------------------------------------------------------
    // run method
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack {
        // Shows the form built in the constructor; the widget actions and commands registered
        // there handle all input.
        frmMain.interact();

    }

    /**
     * Bound to VK_FKEY_BACK in place of the unbound cancel command.
     */
    private class FkeyBackCommand extends ACommand {
        /**
         * default serial version id
         */
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack {
            // Back to previous form
            frmMain.formBack();
        }
    }

    /**
     * Starts PALBLD_DEP, the same name LodnumActions stores as INIT_POLICIES.prvfrm before a
     * deposit.
     */
    private class FkeyDoneCommand extends ACommand {
        /**
         * default serial version id
         */
        private static final long serialVersionUID = 0L;

        public FkeyDoneCommand() {
            super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
        }

        @Override
        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, MocaException {
            //-------------------------------------------------------------
            // Variables used by this form logic
            AFormLogic newFrm = null;

            newFrm = display.createFormLogic("PALBLD_DEP");
            newFrm.run();

        }
    }

    /**
     * Over-position mode makes palpos required and editable and locks part and quantity. It then
     * sets over_flag to "1" and runs a new PALBLD form logic, so onFormEntry keeps palpos open and
     * locks invtid instead of clearing the form.
     */
    private class FkeyOverposCommand extends ACommand {
        /**
         * default serial version id
         */
        private static final long serialVersionUID = 0L;

        public FkeyOverposCommand() {
            super("cmdFkeyOverpos", "FkeyOverpos", "lblFkeyOverPos", '3');
        }

        @Override
        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, MocaException {
            //-------------------------------------------------------------
            // Variables used by this form logic
            AFormLogic newFrm = null;

            efPalpos.setEnabled(true);
            efPalpos.setVisible(true);
            efPalpos.setEntryRequired(true);

            efPrtnum.setEnabled(false);
            efPrtnum.setVisible(true);
            efPrtnum.setEntryRequired(false);

            efUntqty.setEnabled(false);
            efUntqty.setVisible(true);
            efUntqty.setEntryRequired(false);

            // The flag is set before run is called, because onFormEntry decides from over_flag and
            // then resets it to "0".
            efOverFlag.setText("1");
            newFrm = display.createFormLogic("PALBLD");
            newFrm.run();
        }
    }

    /**
     * Split mode applies only when lodlvl checks as "L" through verify returning 1. Part and
     * quantity then become required and a new PALBLD run starts; for any other result the key does
     * nothing.
     */
    private class FkeySplitCommand extends ACommand {
        /**
         * default serial version id
         */
        private static final long serialVersionUID = 0L;

        public FkeySplitCommand() {
            super("cmdFkeySplit", "FkeySplit", "lblFkeySplit", '4');
        }

        @Override
        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, MocaException {
            //-------------------------------------------------------------
            // Variables used by this form logic
            AFormLogic newFrm = null;

            if (CMtfUtil.verify(efLodlvl.getText(), "L") == 1) {
                efPrtnum.setEnabled(true);
                efPrtnum.setVisible(true);
                efPrtnum.setEntryRequired(true);

                efUntqty.setEnabled(true);
                efUntqty.setVisible(true);
                efUntqty.setEntryRequired(true);

                // split_flag must be "1" before run, so that onFormEntry empties and opens part
                // and quantity rather than clearing the whole form.
                efSplitFlag.setText("1");

                newFrm = display.createFormLogic("PALBLD");
                newFrm.run();

            }
        }
    }

    /**
     * Opens ITEM_DETAIL for the part number currently in the prtnum field.
     */
    private class FkeyItmDtlCommand extends ACommand {
        /**
         * default serial version id
         */
        private static final long serialVersionUID = 0L;

        public FkeyItmDtlCommand() {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }

        @Override
        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, MocaException {
            //-------------------------------------------------------------
            // Variables for action methods
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");

            // The part number is stored after the form logic is created but before run, so the
            // value is in ITEM_DETAIL.prt_num by the time the detail form runs.
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());

            newForm.run();

        }
    }

    /**
     * Validates the scanned identifier, then the client, and then decides which later fields need
     * entry.
     */
    private class InvtidActions extends CWidgetActionAdapter {
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception {
            //-------------------------------------------------------------
            // Variables for action methods
            MocaResults rs = session.getGlobalMocaResults();

            int retStatus = 0;

            //-------------------------------------------------------------
            // Field validation code
            try {
                // rs and retStatus are reset before each call so that a MocaException leaves rs
                // null and the result check below fails, instead of reading an earlier result.
                rs = null;
                retStatus = 0;
                // The identifier is matched at the location stored in PALBLD_ENT.stoloc_translated
                // and in the user's warehouse. The into list names the fields that the palpos,
                // part, quantity and load commands later send back.
                rs =
                    session
                        .executeDSQL("validate rf identifier for pallet build where invtid = '"
                            + quote(efInvtid.getText())
                            + "' and stoloc = '"
                            + quote(display.getVariable("PALBLD_ENT.stoloc_translated"))
                            + "' and wh_id = '"
                            + quote(display.getVariable("global.wh_id"))
                            + "' into :palpos, :invtid, :actual_invtid, :lodlvl, :remqvl, :cases, :pieces, :next_move, :consorderby, :ordnum, :client_id, :ship_id, :prtnum, :untqty, :plt_bld_consol_by, :plt_bld_consol_by_val_list, :actual_subnum");
            }
            catch (MocaException e) {
                // A failed command is turned into its error code instead of escaping the handler,
                // and that code then drives the error path below.
                retStatus = e.getErrorCode();
            }

            if (rs != null && retStatus == 0) {
                // On success the status comes from CMtfUtil.getResults, so a nonzero value from it
                // also takes the error path. The part indicator is then recomputed from efPrtnum.
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
                setPrtnumIndicator();
            }
            if (retStatus != 0) {
                // On either failure the error is shown, the scan is cleared, and the handler
                // returns CMtfUtil.reenter("") instead of true.
                frmMain.displayErrorMessage();
                efInvtid.clear();
                return CMtfUtil.reenter("");
            }
            if (retStatus == 0) {
                try {
                    rs = null;
                    retStatus = 0;
                    // The client in client_id is checked for the current user and warehouse. A
                    // rejection clears invtid, so the whole identifier scan must be repeated.
                    rs =
                        session
                            .executeDSQL("validate client for user where client_id='"
                                + quote(efClientId.getText())
                                + "' and wh_id='"
                                + quote(display.getVariable("global.wh_id"))
                                + "' and usr_id = '"
                                + quote(display.getVariable("global.usr_id")) + "'");
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0) {
                    frmMain.displayErrorMessage();
                    efInvtid.clear();
                    return CMtfUtil.reenter("");
                }
                else {
                    // Determine whether to enter palpos or not
                    if (CMtfUtil.verify(efPalpos.getText(), "") == 1) {
                        efPalpos.setEnabled(true);
                        efPalpos.setVisible(true);
                        efPalpos.setEntryRequired(true);
                    }
                    else {
                        if (CMtfUtil.verify(efPalpos.getText(), "") == 0) {
                            efPalpos.setEnabled(false);
                            efPalpos.setVisible(true);
                            efPalpos.setEntryRequired(false);
                        }
                    }
                }
            }

            // Part and quantity are locked after every successful identifier scan; only the split
            // key or a split entry opens them again.
            efPrtnum.setEnabled(false);
            efPrtnum.setVisible(true);
            efPrtnum.setEntryRequired(false);

            efUntqty.setEnabled(false);
            efUntqty.setVisible(true);
            efUntqty.setEntryRequired(false);

            frmMain.refresh();
            
            return true;
        }
    }

    /**
     * Validates the scanned load, optionally captures asset data, runs the pallet build and, for a
     * completed build, moves the load to the device. Each successful build ends with a new PALBLD
     * run.
     */
    private class LodnumActions extends CWidgetActionAdapter {
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception {
            //-------------------------------------------------------------
            // Variables for action methods
            AFormLogic newFrm = null;
            String loadAttrFlgVar;

            MocaResults rs = session.getGlobalMocaResults();

            int retStatus = 0;

            //-------------------------------------------------------------
            // Field validation code
            try {
                rs = null;
                retStatus = 0;
                // All the context from the identifier lookup is sent with the typed load number.
                // The into list also names actual_lodnum, which every later step in this handler
                // uses.
                rs =
                    session
                        .executeDSQL("validate rf load number for pallet build where lodnum = '"
                            + quote(efLodnum.getText())
                            + "' and stoloc = '"
                            + quote(display.getVariable("PALBLD_ENT.stoloc_translated"))
                            + "' and invtid = '"
                            + quote(efActualInvtid.getText())
                            + "' and next_move = '"
                            + quote(efNextMove.getText())
                            + "' and palpos = '"
                            + quote(efPalpos.getText())
                            + "' and ordnum = '"
                            + quote(efOrdnum.getText())
                            + "' and ship_id = '"
                            + quote(efShipId.getText())
                            + "' and client_id = '"
                            + quote(efClientId.getText())
                            + "' and consorderby = '"
                            + quote(efConsorderby.getText())
                            + "' and wh_id = '"
                            + quote(display.getVariable("global.wh_id"))
                            + "' and plt_bld_consol_by = '"
                            + quote(efPltBldConsolBy.getText())
                            + "' and actual_subnum = '"
                            + quote(efActualSubnum.getText())
                            + "'  into :lodnum, :actual_lodnum");
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if (rs != null && retStatus == 0) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            // A rejected load number is cleared and the error shown; no asset or build step runs.
            if (retStatus != 0) {
                efLodnum.clear();
                frmMain.displayErrorMessage();
                return CMtfUtil.reenter("");
            }
            else {
                if (retStatus == 0) {
                    // Look up Identify Asset settings from policies
                    if (CMtfUtil.verify(display
                        .getVariable("INIT_POLICIES.inventory_asset_cat_enabled"),
                        "1") == 1) {
                        // Check whether the load already exists
                        try {
                            rs = null;
                            retStatus = 0;
                            // quote doubles any single quote in the load number so it stays inside
                            // the literal; for example, A'1 becomes A''1.
                            rs =
                                session
                                    .executeDSQL("[select 1 " +
                                        "                                     " +
                                        " " + "from invlod " +
                                        "                                   " +
                                        " " + "where lodnum = '" +
                                        quote(efLodnum.getText()) + "']");
                        }
                        catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }

                        // If no existing data (-1403) -> call asset identify display
                        if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) {
                            // ASSET_IDENTIFY gets the client, mode "AA" and PALBLD as its previous
                            // form through display variables set before the form logic is created.
                            display.setVariable(
                                "ASSET_IDENTIFY.client_id",
                                efClientId.getText());
                            display.setVariable("ASSET_IDENTIFY.mode", "AA");
                            display.setVariable("ASSET_IDENTIFY.prev_form",
                                "PALBLD");

                            // Runs form ASSET_IDENTIFY and captures data
                            newFrm =
                                display.createFormLogic("ASSET_IDENTIFY",
                                    MtfConstants.EFlow.SHOW_FORM);
                            // run is given the SHOW_FORM flow. After it returns, the asset type
                            // and id are read from the display variables of ASSET_IDENTIFY and
                            // CAPTURE_SER_ASSET_INFORMATION.
                            newFrm.run();

                            // Grab data out of display variables
                            efAssetTyp.setText(display
                                .getVariable("ASSET_IDENTIFY.asset_typ"));
                            efAssetId.setText(display
                                .getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_id"));
                            // Clear out the display var now that they're in our fields
                            display.clearField("ASSET_IDENTIFY.asset_typ");
                            display
                                .clearField("CAPTURE_SER_ASSET_INFORMATION.asset_id");

                            // Convert the "Y"/"N" load attribute flags to 1/0
                            for (int i = 1; i <= 5; i++) {
                                loadAttrFlgVar = "ASSET_IDENTIFY.load_attr" + i + "_flg";
                                if (CMtfUtil
                                    .verify(display.getVariable(loadAttrFlgVar), "Y") == 1) {
                                    display.setVariable(loadAttrFlgVar, "1");
                                }
                                else {
                                    display.setVariable(loadAttrFlgVar, "0");
                                }
                            }
                        }
                    }

                    // Proceed with pallet build
                    try {
                        // The build runs whether or not the asset step ran. When it did not run,
                        // the asset and flag arguments carry whatever the asset fields and
                        // ASSET_IDENTIFY variables currently hold.
                        rs = null;
                        retStatus = 0;
                        // prtnum and movqty come from the _send fields, not the visible part and
                        // quantity, so only a pair that passed the quantity validation is sent.
                        rs =
                            session
                                .executeDSQL("process rf pallet build where invtid = '"
                                    + quote(efActualInvtid.getText())
                                    + "' and lodnum = '"
                                    + quote(efActualLodnum.getText())
                                    + "' and next_move = '"
                                    + quote(efNextMove.getText())
                                    + "' and palpos = '"
                                    + quote(efPalpos.getText())
                                    + "' and ordnum = '"
                                    + quote(efOrdnum.getText())
                                    + "' and ship_id = '"
                                    + quote(efShipId.getText())
                                    + "' and client_id = '"
                                    + quote(efClientId.getText())
                                    + "' and consorderby = '"
                                    + quote(efConsorderby.getText())
                                    + "' and lodlvl = '"
                                    + quote(efLodlvl.getText())
                                    + "' and prtnum = '"
                                    + quote(efPrtnumSend.getText())
                                    + "' and movqty = '"
                                    + quote(efUntqtySend.getText())
                                    + "' and asset_typ = '"

                                    + quote(efAssetTyp.getText())
                                    + "' and asset_id = '"
                                    + quote(efAssetId.getText())
                                    + "' and wh_id = '"
                                    + quote(display.getVariable("global.wh_id"))
                                    + "' and load_attr1_flg = '"
                                    + quote(display
                                        .getVariable("ASSET_IDENTIFY.load_attr1_flg"))
                                    + "' and load_attr2_flg = '"
                                    + quote(display
                                        .getVariable("ASSET_IDENTIFY.load_attr2_flg"))
                                    + "' and load_attr3_flg = '"
                                    + quote(display
                                        .getVariable("ASSET_IDENTIFY.load_attr3_flg"))
                                    + "' and load_attr4_flg = '"
                                    + quote(display
                                        .getVariable("ASSET_IDENTIFY.load_attr4_flg"))
                                    + "' and load_attr5_flg = '"
                                    + quote(display
                                        .getVariable("ASSET_IDENTIFY.load_attr5_flg"))
                                    + "' and plt_bld_consol_by = '"
                                    + quote(efPltBldConsolBy.getText())
                                    + "' and plt_bld_consol_by_val_list "
                                    + "= '"
                                    + quote(efPltBldConsolByValList.getText())
                                    + "' into :status, :consorderby");
                    }
                    catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    if (rs != null && retStatus == 0) {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                    // On failure the asset fields and ASSET_IDENTIFY flags are left in place, so a
                    // re-entered load number sends them again unless the asset step runs anew.
                    if (retStatus != 0) {
                        frmMain.displayErrorMessage();
                        efLodnum.clear();
                        return CMtfUtil.reenter("");
                    }
                    else {
                        // Clear the asset data used for this build
                        efAssetTyp.clear();
                        efAssetId.clear();

                        // The attribute flags are cleared along with the asset fields, so a later
                        // build without asset capture does not send this load's flags.
                        display.clearField("ASSET_IDENTIFY.load_attr1_flg");
                        display.clearField("ASSET_IDENTIFY.load_attr2_flg");
                        display.clearField("ASSET_IDENTIFY.load_attr3_flg");
                        display.clearField("ASSET_IDENTIFY.load_attr4_flg");
                        display.clearField("ASSET_IDENTIFY.load_attr5_flg");

                        // A status of "1" from the build leads to the consolidation-rule message
                        // and a move of the actual load to the device named in global.devcod.
                        if (CMtfUtil.verify(efStatus.getText(), "1") == 1) {
                            frmMain
                                .promptMessageAnyKey("stsPalBldCompleteByConsolRuleConfig");
                            try {
                                rs = null;
                                retStatus = 0;
                                rs =
                                    session
                                        .executeDSQL("move rf pallet build to rf where lodnum = '"
                                            + quote(efActualLodnum.getText())
                                            + "' and devcod = '"
                                            + quote(display.getVariable("global.devcod"))
                                            + "' and wh_id = '"
                                            + quote(display.getVariable("global.wh_id"))
                                            + "' into :pending_moves_flg");
                            }
                            catch (MocaException e) {
                                retStatus = e.getErrorCode();
                            }
                            if (rs != null && retStatus == 0) {
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }
                            // A failed move shows the error and clears the load, and no new PALBLD
                            // run happens on this path.
                            if (retStatus != 0) {
                                frmMain.displayErrorMessage();
                                efLodnum.clear();
                                return CMtfUtil.reenter("");
                            }
                            else {
                                if (CMtfUtil
                                    .verify(efPendingMovesFlg.getText(), "1") == 1) {
                                    // Before the deposit, the previous form and activity code are
                                    // stored, and the work queue operation code is set to "UPB"
                                    // through the utility fetched by the instance initializer.
                                    display.setVariable(
                                        "INIT_POLICIES.prvfrm",
                                        "PALBLD_DEP");
                                    display.setVariable(
                                        "INIT_POLICIES.active_actcod",
                                        "FL_XFR");
                                    wmdMtf.getWrkQue().setOprCod("UPB");
                                    display.setVariable(
                                        "DEPOSIT_A.lodnum",
                                        efActualLodnum.getText());
                                    // The scan fields are cleared and back_to_pallet_build is set
                                    // to "1" before DEPOSIT_A runs with the actual load number in
                                    // DEPOSIT_A.lodnum.
                                    efLodnum.clear();
                                    efPalpos.clear();
                                    efCases.clear();
                                    efPieces.clear();
                                    efRemqvl.clear();

                                    efBackToPalletBuild.setText("1");

                                    newFrm =
                                        display.createFormLogic("DEPOSIT_A");
                                    newFrm.run();
                                }
                            }
                        }

                        // Reached after every successful build, whether or not the move or deposit
                        // ran. With split_flag and over_flag at "0", onFormEntry clears the form
                        // for the next scan.
                        newFrm = display.createFormLogic("PALBLD");
                        newFrm.run();
                    }
                }
            }
            return true; 
        }
    }

    /**
     * Validates a typed pallet position against the location, the resolved identifier and
     * next_move; the into list names lodnum.
     */
    private class PalposActions extends CWidgetActionAdapter {
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception {
            //-------------------------------------------------------------
            // Variables for action methods
            MocaResults rs = session.getGlobalMocaResults();

            int retStatus = 0;

            //-------------------------------------------------------------
            // Field validation code
            try {
                rs = null;
                retStatus = 0;
                rs =
                    session
                        .executeDSQL("validate rf palpos for pallet build where wh_id = '"
                            + quote(display.getVariable("global.wh_id"))
                            + "' and stoloc = '"
                            + quote(display.getVariable("PALBLD_ENT.stoloc_translated"))
                            + "' and palpos = '"
                            + quote(efPalpos.getText())
                            + "' and invtid = '"
                            + quote(efActualInvtid.getText())
                            + "' and next_move = '"
                            + quote(efNextMove.getText())
                            + "' into :lodnum");
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if (rs != null && retStatus == 0) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            if (retStatus != 0) {
                frmMain.displayErrorMessage();
                // A rejected position is cleared, and the handler returns reenter, so the operator
                // types it again.
                efPalpos.clear();
                return CMtfUtil.reenter("");
            }

            return true;
        }
    }

    /**
     * On entry this reopens invtid as required; on exit it validates the part against the
     * location, position, resolved identifier, next_move and client.
     */
    private class PrtnumActions extends CWidgetActionAdapter {
        public boolean onFieldEntry(IInteractiveWidget _ef)
            throws Exception {
            //-------------------------------------------------------------
            // Field entry action
            efInvtid.setEnabled(true);
            efInvtid.setVisible(true);
            efInvtid.setEntryRequired(true);
            return true; 
        }

        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception 
        {
            //-------------------------------------------------------------
            // Variables for action methods
            MocaResults rs = session.getGlobalMocaResults();

            int retStatus = 0;

            //-------------------------------------------------------------
            // Field validation code
            try {
                rs = null;
                retStatus = 0;
                rs =
                    session
                        .executeDSQL("validate rf part number for pallet build where stoloc = '"
                            + quote(display.getVariable("PALBLD_ENT.stoloc_translated"))
                            + "' and palpos = '"
                            + quote(efPalpos.getText())
                            + "' and invtid = '"
                            + quote(efActualInvtid.getText())
                            + "' and next_move = '"
                            + quote(efNextMove.getText())
                            + "' and prtnum = '"
                            + quote(efPrtnum.getText())
                            + "' and client_id = '"
                            + quote(efClientId.getText()) + "'");
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if (rs != null && retStatus == 0) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            if (retStatus != 0) {
                frmMain.displayErrorMessage();
                // A rejected part number is cleared. The _send fields keep their previous values
                // until a quantity validates.
                efPrtnum.clear();
                return CMtfUtil.reenter("");
            }
            return true; 
        }
    }

    /**
     * Validates the quantity for the typed part. prtnum_send and untqty_send are written only
     * here.
     */
    private class UntqtyActions extends CWidgetActionAdapter {
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception {
            //-------------------------------------------------------------
            // Variables for action methods
            MocaResults rs = session.getGlobalMocaResults();

            int retStatus = 0;

            //-------------------------------------------------------------
            // Field validation code
            try {
                rs = null;
                retStatus = 0;
                // The into list names untqty, the same field whose text is sent as the quantity
                // being checked.
                rs =
                    session
                        .executeDSQL("validate rf quantity for pallet build where stoloc = '"
                            + quote(display.getVariable("PALBLD_ENT.stoloc_translated"))
                            + "' and palpos = '"
                            + quote(efPalpos.getText())
                            + "' and invtid = '"
                            + quote(efActualInvtid.getText())
                            + "' and next_move = '"
                            + quote(efNextMove.getText())
                            + "' and prtnum = '"
                            + quote(efPrtnum.getText())
                            + "' and untqty = '"
                            + quote(efUntqty.getText())
                            + "' and client_id = '"
                            + quote(efClientId.getText())
                            + "' into :untqty");
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if (rs != null && retStatus == 0) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            if (retStatus != 0) {
                frmMain.displayErrorMessage();
                efUntqty.clear();
                return CMtfUtil.reenter("");
            }
            else {
            	// For example, part P100 with a quantity of 12 that passes validation sets
            	// prtnum_send to P100 and untqty_send to 12, which the pallet build later sends as
            	// prtnum and movqty '12'.
            	efPrtnumSend.setText(efPrtnum.getText());
            	efUntqtySend.setText(efUntqty.getText());
            }
            
            return true;
        }
    }

    /**
     * Chooses the field setup on each form entry from split_flag and over_flag. split_flag is
     * checked first, so split mode wins when both flags are "1".
     */
    private class PalbldActions extends CWidgetActionAdapter {
        // Perform the entry actions for the form
        public boolean onFormEntry(IForm frm)
            throws Exception {
            // With neither flag set this is a fresh scan: invtid is required and every field is
            // cleared.
            if ((CMtfUtil.verify(efSplitFlag.getText(), "1") == 0)) {
                if ((CMtfUtil.verify(efOverFlag.getText(), "1") == 0)) {
                    efInvtid.setEnabled(true);
                    efInvtid.setVisible(true);
                    efInvtid.setEntryRequired(true);
                    frmMain.clearForm();

                    // The asterisk is written after clearForm, so the clear does not leave the
                    // indicator empty.
                    efPrtnumInd.setText("*");

                }
                else {
                    // With over_flag at "1", palpos is opened and invtid locked. The earlier scan
                    // stays in place because clearForm is not called.
                    if (CMtfUtil.verify(efOverFlag.getText(), "1") == 1) {
                        efPalpos.setEnabled(true);
                        efPalpos.setVisible(true);
                        efPalpos.setEntryRequired(true);

                        efInvtid.setEnabled(false);
                        efInvtid.setVisible(true);
                        efInvtid.setEntryRequired(false);
                    }
                }
            }
            else {
                // With split_flag at "1", part and quantity become required and are emptied for
                // the split entry. invtid is locked, and the earlier identifier scan stays.
                if ((CMtfUtil.verify(efSplitFlag.getText(), "1") == 1)) {
                    efPrtnum.setEnabled(true);
                    efPrtnum.setVisible(true);
                    efPrtnum.setEntryRequired(true);

                    efUntqty.setEnabled(true);
                    efUntqty.setVisible(true);
                    efUntqty.setEntryRequired(true);

                    efPrtnum.clear();
                    efUntqty.clear();

                    efInvtid.setEnabled(false);
                    efInvtid.setVisible(true);
                    efInvtid.setEntryRequired(false);
                }
            }
            // Reset the flow control flags
            efBackToPalletBuild.setText("0");
            efSplitFlag.setText("0");
            efOverFlag.setText("0");
            // Recomputes the indicator for whatever part number remains after the branch above.
            setPrtnumIndicator();
            return true;
        }

        // Perform the exit actions for the form.
        public boolean onFormExit(IForm frm)
            throws Exception {
            return false;
        }
    }

    // Double single quotes so a value stays inside its quoted literal
    private static String quote(String value) {
        // null is returned unchanged. For example, A'B becomes A''B, so the DSQL text reads the
        // value as one quoted literal.
        return value == null ? null : value.replace("'", "''");
    }

    // Show the indicator when the part number is wider than its field
    private void setPrtnumIndicator() {
        // For example, with a field width of 10, a 12-character part number makes 12 > 10 true and
        // shows the indicator, while a 10-character part hides it.
        if (efPrtnum.getText().length() > efPrtnum.getWidth()) {
            efPrtnumInd.setVisible(true);
        } else {
            efPrtnumInd.setVisible(false);
        }
    }

}

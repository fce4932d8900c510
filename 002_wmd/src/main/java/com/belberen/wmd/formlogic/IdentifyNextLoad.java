/*
 * Drives the handheld screen that identifies each further load of a multi-load receipt. The
 * constructor builds one segment with read-only receipt fields, one required load-number entry, an
 * optional catch quantity, and hidden fields that carry asset details and five load-attribute
 * flags between handlers. Form entry fills the context from IDENTIFY_LOAD display variables and
 * can pre-generate a load number; when the processed count has reached the total, it hands off to
 * the vehicle load-limit putaway flow. Leaving the load field validates the number, either through
 * processASNValidate or through lookups of existing inventory, and can run ASSET_IDENTIFY. Form
 * exit then checks required services, identifies the load or updates its ASN attributes, records
 * trailer progress, creates asset rows and runs the serial-capture and putaway flows. State passes
 * mostly through "FORM.field" display variables and through asnScenario, which processASNValidate
 * sets and onFormExit reads.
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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.ReceivingUtils;

import org.apache.log4j.Logger;

/**
 * Form logic for form IDENTIFY_NEXT_LOAD
 */
public class IdentifyNextLoad extends AFormLogic {

    public boolean formReturn;
    /**
     * Form-level listener. Its onFormEntry prepares each load and its onFormExit carries out the
     * whole identify step once the load field has been accepted.
     */
    public IWidgetActionValidator actIdentifyNextLoad;
    public IFormSegment segDef;
    public IStaticText labLblIdlod;
    public IStaticText labLblLodnumOf;
    /**
     * Like most fields declared here, this one is hidden in the constructor and works only as
     * per-load storage. LodnumActions copies values from the asset forms into several of these
     * fields, and onFormExit puts them into the identify, asset and link commands.
     */
    public IEntryField efAdrId;
    public IEntryField efAssetClientId;
    public IEntryField efAssetId;
    public IEntryField efAssetStat;
    public IEntryField efAssetTag;
    /**
     * Hidden until onFormEntry finds a load-level item whose catch code is "R". Entering it opens
     * the catch quantity capture form through CatchQtyActions.
     */
    public IEntryField efCatchQty;
    public IWidgetActionValidator actCatchQty;
    public IEntryField efCatchUnttyp;
    public IEntryField efDstAssetTyp;
    public IEntryField efIdnqty;
    public IEntryField efInvnum;
    /**
     * The only field the constructor enables and marks as required. Its exit handler runs every
     * load-number check, and onFormExit copies its text into IDENTIFY_LOAD.lodnum before anything
     * else.
     */
    public IEntryField efLodnum;
    public IWidgetActionValidator actLodnum;
    public IEntryField efManId;
    public IEntryField efModel;
    /**
     * Hidden holder for the number code. onFormEntry sets it to "lodnum" and puts it into the
     * generate-next-number command.
     */
    public IEntryField efNumcod;
    /**
     * Total number of loads. onFormEntry compares the processed-load field against it, and both
     * are blanked whenever the form leaves the load loop.
     */
    public IEntryField efNumlod;
    public IEntryField efPrclod;
    public IEntryField efPrtnum;
    /**
     * Marker field that holds "*". setPrtnumIndicator shows it only when the part number text is
     * longer than the part field's width.
     */
    public IEntryField efPrtnumInd;

    public IEntryField efPurchDte;
    public IEntryField efSerNum;
    public IEntryField efSrcAdrId;
    public IEntryField efTempinvnum;
    public IEntryField efTempsupnum;
    public IEntryField efTrknum;
    public IEntryField efUntqty;
    public IEntryField efWarrantyDte;
    public IEntryField efWhId;

    /**
     * Hold the five load-attribute flag texts that LodnumActions reads back from ASSET_IDENTIFY.
     * The ASN path of onFormExit feeds them to decode(...,'Y',1,0), and the regular path passes
     * them to processIdentify.
     */
    public IEntryField efLoadAttr1Flg;
    public IEntryField efLoadAttr2Flg;
    public IEntryField efLoadAttr3Flg;
    public IEntryField efLoadAttr4Flg;
    public IEntryField efLoadAttr5Flg;

    /**
     * Set to false on construction and at the start of every processASNValidate call, and set to
     * true only once the ASN load matches the item attributes. onFormExit reads it to choose
     * between changing the load's attributes and a full identify, and to pick the ASN quantity
     * counting.
     */
    public boolean asnScenario;

    public ICommand cmdFkeyItmDtl;
    public ICommand cmdFkeyBack;

    /**
     * Taken from the session's global object map under "WMDMTF" while the instance is built. Later
     * it supplies the dekit progress flag, the user-defined attribute clause, processIdentify and
     * setLodnumLstcod.
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");

    /**
     * Filled by LodnumActions from IDENTIFY_LOAD.tmptrknum only when the clr_asset_dtl policy is
     * not "1". While it is set and clearing is off, the asset prompt can be skipped for the same
     * trailer.
     */
    private String savedTrknum = null;
    /**
     * Reset to true on every load-number exit and set to false when the clr_asset_dtl policy is
     * not "1". A true value always lets the asset prompt run when a policy enables it.
     */
    private boolean clrAssetDtl;
    /**
     * Scratch name such as "ASSET_IDENTIFY.load_attr3_flg", rebuilt on each pass of the
     * load-attribute defaults loop.
     */
    private String loadAttrFlagVar;
    /**
     * Read from global.wh_id once, at construction. Only setLodnumLstcod uses it; every other
     * command reads global.wh_id again at the time of the call.
     */
    private String whId;

    /**
     * Builds the form and all its widgets once. Nothing appears until run calls interact, and the
     * event handlers registered here do the work.
     */
    public IdentifyNextLoad(IDisplay _display) throws Exception {
        super(_display);

        frmMain = display.createForm("IDENTIFY_NEXT_LOAD");

        // create form ActionListener
        actIdentifyNextLoad = new IdentifyNextLoadActions();
        frmMain.addWidgetAction(actIdentifyNextLoad);

        segDef = frmMain.createSegment("segDef", false);

        asnScenario = false;
        // Hidden holder fields. They are never shown; they exist so values can be kept with the
        // form and read through getText in later handlers.
        efIdnqty = segDef.createEntryField("idnqty");
        efIdnqty.setVisible(false);

        efTempinvnum = segDef.createEntryField("tempinvnum");
        efTempinvnum.setVisible(false);

        efAssetStat = segDef.createEntryField("asset_stat");
        efAssetStat.setVisible(false);

        efModel = segDef.createEntryField("model");
        efModel.setVisible(false);

        efAssetTag = segDef.createEntryField("asset_tag");
        efAssetTag.setVisible(false);

        efTempsupnum = segDef.createEntryField("tempsupnum");
        efTempsupnum.setVisible(false);

        efManId = segDef.createEntryField("man_id");
        efManId.setVisible(false);

        efNumcod = segDef.createEntryField("numcod");
        efNumcod.setVisible(false);

        efAssetClientId = segDef.createEntryField("asset_client_id");
        efAssetClientId.setVisible(false);

        efSerNum = segDef.createEntryField("ser_num");
        efSerNum.setVisible(false);

        efUntqty = segDef.createEntryField("untqty");
        efUntqty.setVisible(false);

        efWhId = segDef.createEntryField("wh_id");
        efWhId.setVisible(false);

        efPurchDte = segDef.createEntryField("purch_dte");
        efPurchDte.setVisible(false);

        efSrcAdrId = segDef.createEntryField("src_adr_id");
        efSrcAdrId.setVisible(false);

        efAdrId = segDef.createEntryField("adr_id");
        efAdrId.setVisible(false);

        efWarrantyDte = segDef.createEntryField("warranty_dte");
        efWarrantyDte.setVisible(false);

        efAssetId = segDef.createEntryField("asset_id");
        efAssetId.setVisible(false);

        efDstAssetTyp = segDef.createEntryField("dst_asset_typ");
        efDstAssetTyp.setVisible(false);

        frmMain.setTitle("ttlIdentifyProduct");
        // The receipt context (tracking number, invoice, part) is shown disabled and not required.
        // onFormEntry fills these fields from IDENTIFY_LOAD variables each time the form is
        // entered.
        efTrknum = segDef.createEntryField("trknum", "LblTrknum");
        efTrknum.setEnabled(false);
        efTrknum.setVisible(true);
        efTrknum.setEntryRequired(false);
        efInvnum = segDef.createEntryField("invnum", "LblInvnum");
        efInvnum.setEnabled(false);
        efInvnum.setVisible(true);
        efInvnum.setEntryRequired(false);
        efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);

        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setEntryRequired(false);
        // The marker text is fixed here. setPrtnumIndicator only toggles whether the marker is
        // visible.
        efPrtnumInd.setText("*");

        labLblIdlod = segDef.createStaticText("LblIdlod");
        // Processed-load and total-load counters, shown disabled around the "of" label.
        // onFormEntry compares the two to decide whether the run of loads has finished.
        efPrclod = segDef.createEntryField("prclod");
        efPrclod.setEnabled(false);
        efPrclod.setVisible(true);
        efPrclod.setEntryRequired(false);
        labLblLodnumOf = segDef.createStaticText("LblLodnumOf");
        efNumlod = segDef.createEntryField("numlod");
        efNumlod.setEnabled(false);
        efNumlod.setVisible(true);
        efNumlod.setEntryRequired(false);
        // Required and enabled so the user must key or scan a load number. The LodnumActions
        // attached just below validate it on field exit.
        efLodnum = segDef.createEntryField("lodnum", "Label7");
        efLodnum.setEnabled(true);
        efLodnum.setVisible(true);
        efLodnum.setEntryRequired(true);

        actLodnum = new LodnumActions();
        efLodnum.addWidgetAction(actLodnum);

        // Created hidden. onFormEntry decides on every entry whether catch quantity capture
        // applies, so visibility is never fixed here.
        efCatchQty = segDef.createEntryField("catch_qty", "LblCatchQty");
        efCatchQty.setVisible(false);

        actCatchQty = new CatchQtyActions();
        efCatchQty.addWidgetAction(actCatchQty);

        efCatchUnttyp = segDef.createEntryField("catch_unttyp");
        efCatchUnttyp.setVisible(false);

        efLoadAttr1Flg = segDef.createEntryField("load_attr1_flg");
        efLoadAttr1Flg.setVisible(false);

        efLoadAttr2Flg = segDef.createEntryField("load_attr2_flg");
        efLoadAttr2Flg.setVisible(false);

        efLoadAttr3Flg = segDef.createEntryField("load_attr3_flg");
        efLoadAttr3Flg.setVisible(false);

        efLoadAttr4Flg = segDef.createEntryField("load_attr4_flg");
        efLoadAttr4Flg.setVisible(false);

        efLoadAttr5Flg = segDef.createEntryField("load_attr5_flg");
        efLoadAttr5Flg.setVisible(false);

        // Item-detail command bound to the WMD function key constant. It is made invisible, but
        // the key still triggers it.
        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

        // The standard cancel command is unbound, so the back key goes through FkeyBackCommand.
        // That command asks for confirmation and resets the load loop instead of plainly
        // cancelling.
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        // wh_id
        whId = display.getVariable("global.wh_id");
    }

    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
        // Hands control to the form. All further behaviour runs through the form, field and
        // command handlers registered in the constructor.
        frmMain.interact();
    }

    /**
     * Function key '2': opens ITEM_DETAIL for the part number currently shown in this form.
     */
    private class FkeyItmDtlCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyItmDtlCommand() {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }

        @Override
        public void execute(IContainer _container) throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
            // display item details form
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            // Set before run so the detail form finds the part number when it starts; the text
            // comes from the read-only part field.
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
            newForm.run();
        }
    }

    /**
     * Fkey '1' - Return back to Identify product if 'ok' to lose remaining
     * loads
     */
    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(IContainer _container) throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
            NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, MocaException {
            // Only a result of 1 from the yes/no prompt continues. Any other answer returns
            // without changing a field, so the remaining loads stay pending.
            if (frmMain.promptMessageYN("dlgWillLoseRemainingLoads") == 1) {
                /* Reset prc and num lod before leaving this form. */
                efPrclod.setText("");
                efNumlod.setText("");
                // Same variable settings as the completion branch of onFormEntry, so a confirmed
                // back key and a finished run of loads leave the flow in the same state.
                display.setVariable("DEPOSIT_A.prvfrm", "IDENTIFY_LOAD");
                /* End the form that the user is at and go back to the
                 * main line flow; looping back to Identify Product */
                display.setVariable("IDENTIFY_LOAD.frmaftidn", "PUTAWAY_LOAD");
                // Passes true here, as the end-of-loads branch of onFormEntry does; the normal
                // per-load path at the end of onFormExit passes false.
                CVehLodLimit.performVehLodLimitPutawayFlow(display, true);
            }
        }
    }

    private class IdentifyNextLoadActions extends CWidgetActionAdapter {

        /**
         * Runs each time the form is entered, typically once per load. It checks for completion,
         * refreshes the context fields, clears the last load's entries, optionally pre-generates a
         * load number and configures catch quantity.
         */
        public boolean onFormEntry(IForm _frm) throws Exception {
            // Starts from the session's global results; every command below first sets it to null
            // and then replaces it.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Present Nxt Load >= Total Num Loads
            if (CMtfUtil.compare(efPrclod.getText(), efNumlod.getText()) != -1) {
                // End the form that the user is at and go back to the
                // main line flow; looping back to Identify Product
                efPrclod.setText("");
                efNumlod.setText("");
                display.setVariable("DEPOSIT_A.prvfrm", "IDENTIFY_LOAD");
                display.setVariable("IDENTIFY_LOAD.frmaftidn", "PUTAWAY_LOAD");
                CVehLodLimit.performVehLodLimitPutawayFlow(display, true);
            }

            // Fill in read only fields
            efPrclod.addString("1");
            // Context comes from the IDENTIFY_LOAD variables rather than from this form, so
            // changes made there show up on every entry.
            efTrknum.setText(display.getVariable("IDENTIFY_LOAD.trknum"));
            efInvnum.setText(display.getVariable("IDENTIFY_LOAD.invnum"));
            efPrtnum.setText(display.getVariable("IDENTIFY_LOAD.prtnum"));
            // Must follow the part number assignment, because the indicator is chosen from the
            // length of that text.
            setPrtnumIndicator();

            // Clear the entry fields
            efLodnum.clear();
            efCatchQty.clear();
            efCatchUnttyp.clear();

            // If the MOCA policy is set to generate the load number,
            // pre-populate the field with the next number.
            // No harm is done if they choose to overtype this field.
            if (CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.lodnumgen"), "1") == 1) {
                // The number code is written into the field first and then read back into the
                // command text. For example, the command becomes generate next number into :lodnum
                // where numcod='lodnum'.
                efNumcod.setText("lodnum");

                try {
                    // Both are reset before every command so that a result or error from an
                    // earlier call can't be mistaken for this one's.
                    rs = null;
                    retStatus = 0;

                    rs = session.executeDSQL("generate next number into :lodnum " + "where numcod='"
                        + efNumcod.getText() + "'");
                } catch (MocaException e) {
                    // A failure only records the error code. The form still opens, with the load
                    // number left for the user to enter.
                    retStatus = e.getErrorCode();
                }

                // Results are copied into the display only when the command returned rows without
                // error. That copy is how a generated number reaches the screen.
                if ((rs != null) && (retStatus == 0)) {
                    // assign all of the moca variables to their corres.
                    // globals
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
            }

            // show catch quantity fields only for load level catch items
            if (CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.lodlvl"), "L") == 0) {
                // Load level other than "L" hides both catch fields. For "L", catch code "R" shows
                // the quantity as required and the unit type as read-only; any other code hides
                // both. Outcomes of verify other than 0 or 1 leave visibility unchanged.
                efCatchQty.setVisible(false);
                efCatchUnttyp.setVisible(false);
            } else if (CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.lodlvl"), "L") == 1) {
                if (CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.catch_cod"), "R") == 0) {
                    efCatchQty.setVisible(false);
                    efCatchUnttyp.setVisible(false);
                } else if (CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.catch_cod"), "R") == 1) {
                    // Catch quantity becomes a mandatory entry, while the unit type is shown only
                    // for reference and filled from IDENTIFY_LOAD.catch_unttyp.
                    efCatchQty.setEnabled(true);
                    efCatchQty.setVisible(true);
                    efCatchQty.setEntryRequired(true);
                    efCatchUnttyp.setEnabled(false);
                    efCatchUnttyp.setVisible(true);
                    efCatchUnttyp.setEntryRequired(false);
                    efCatchUnttyp.setText(display.getVariable("IDENTIFY_LOAD.catch_unttyp"));
                }
            }

            // Beeps before returning true, so every entry that reaches this point ends with an
            // audible cue.
            display.beep();
            return true;
        }

        /**
         * Processing for the entered load, in order: pre-identify services, required-service
         * check, ASN attribute change or full identify, trailer and ASN tracking, error recovery,
         * asset creation, post-identify services, serial capture, optional restart of
         * IDENTIFY_LOAD, then the putaway flow. It always ends by returning false.
         */
        public boolean onFormExit(IForm _frm) throws Exception {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Keep "IDENTIFY_LOAD.lodnum" in sync with the entered load number
            display.setVariable("IDENTIFY_LOAD.lodnum", efLodnum.getText());

            // If no dekit is in progress, the product is not a work order
            // product, and the pre-identify exit point is enabled, then
            // probe the services here
            if ((CMtfUtil.verify(wmdMtf.getDekit().getInProg(), "1") == 0) &&
                (CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.wkoflg"), "Y") == 0) &&
                (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntpreidentify"), "1") == 1)) {
                // The pre-identify probe copies receipt keys into GET_SERVICES variables, with the
                // load number as the inventory id, before that form runs in SHOW_FORM mode.
                display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-INBOUND");
                display.setVariable("GET_SERVICES.exitpnt", "PRE-IDENTIFY");
                display.setVariable("GET_SERVICES.invtid", efLodnum.getText());
                display.setVariable("GET_SERVICES.trknum", display.getVariable("IDENTIFY_LOAD.trknum"));
                display.setVariable("GET_SERVICES.supnum", display.getVariable("IDENTIFY_LOAD.supnum"));
                display.setVariable("GET_SERVICES.invnum", display.getVariable("IDENTIFY_LOAD.invnum"));
                display.setVariable("GET_SERVICES.client_id", display.getVariable("IDENTIFY_LOAD.prt_client_id"));
                display.setVariable("GET_SERVICES.rcvkey", display.getVariable("IDENTIFY_LOAD.rcvkey"));
                display.setVariable("GET_SERVICES.rcvflg", display.getVariable("IDENTIFY_LOAD.rcvflg"));

                newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
            }

            try {
                rs = null;
                retStatus = 0;

                // Success here means the load still has a required service that is not complete.
                // An error status, such as finding no rows, lets the identify go ahead.
                rs = session.executeDSQL("list confirm inventory services " + "where invtid = '" + quoteLiteral(efLodnum.getText()) +
                    "' " + "and serv_req_flg = 1 " + "and cmpflg = 0");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            if (retStatus == 0) {
                display.beep();
                frmMain.promptMessageAnyKey("errServiceRequired");
                // Clears the pcf* receive-key variables of IDENTIFY_LOAD before that form is
                // started again; the same fields are cleared in the general failure block below.
                display.clearField("IDENTIFY_LOAD.pcfkey");
                display.clearField("IDENTIFY_LOAD.pcfcli");
                display.clearField("IDENTIFY_LOAD.pcfsup");
                display.clearField("IDENTIFY_LOAD.pcflin");
                display.clearField("IDENTIFY_LOAD.pcftyp");
                display.clearField("IDENTIFY_LOAD.pcflincnt");

                try {
                    rs = null;
                    retStatus = 0;

                    // The bracketed select finds the load-level service rows for this load, and
                    // each row is piped into the remove command. Its status is stored in
                    // retStatus, which is reset before the identify path.
                    rs = session.executeDSQL(
                        " [select * " + "    from cnfrm_inv_serv " + "   where invtid = '" + quoteLiteral(efLodnum.getText()) +
                        "' " + "and lodlvl = '" + "L" + "'] " + " | " + " remove confirm inventory service ");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }

                // After the service error, control passes back to the IDENTIFY_LOAD form.
                newFrm = display.createFormLogic("IDENTIFY_LOAD");
                newFrm.run();
            }

            display.beep();
            // Shows a processing status before the slow identify or attribute update starts.
            frmMain.displayMessage("stsProcessing");

            /* ASN loads already exist, so only their load attributes are
             * updated; otherwise the identify is processed */
            if (asnScenario) {
                try {
                    rs = null;
                    retStatus = 0;

                    // On the ASN path the load already exists, so only its asset type and flags
                    // change. Each flag is sent as decode(text,'Y',1,0): text "Y" becomes 1 and
                    // any other text becomes 0.
                    rs = session.executeDSQL("change load attributes  where lodnum = '" + quoteLiteral(efLodnum.getText()) + "' " +
                        "  and asset_typ = '" + efDstAssetTyp.getText() + "' " + "  and load_attr1_flg = decode('" +
                        efLoadAttr1Flg.getText() + "', 'Y', 1, 0) " + "  and load_attr2_flg = decode('" +
                        efLoadAttr2Flg.getText() + "', 'Y', 1, 0) " + "  and load_attr3_flg = decode('" +
                        efLoadAttr3Flg.getText() + "', 'Y', 1, 0) " + "  and load_attr4_flg = decode('" +
                        efLoadAttr4Flg.getText() + "', 'Y', 1, 0) " + "  and load_attr5_flg = decode('" +
                        efLoadAttr5Flg.getText() + "', 'Y', 1, 0) ");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
            } else {
                try {
                    rs = null;
                    retStatus = 0;

                    // Gets the user-defined attribute arguments from the display; the same helper
                    // builds the clause for the matching query in processASNValidate.
                    String udia_clause = wmdMtf.getUdia().getArgumentsList(display);

                    // Most arguments are IDENTIFY_LOAD variables. The catch quantity, destination
                    // asset type and five flags come from this form's fields, which earlier
                    // handlers filled.
                    wmdMtf.processIdentify(display.getVariable("IDENTIFY_LOAD.lodlvl"),
                        display.getVariable("IDENTIFY_LOAD.lodnum"), display.getVariable("IDENTIFY_LOAD.prtnum"),
                        display.getVariable("IDENTIFY_LOAD.prt_client_id"),
                        display.getVariable("IDENTIFY_LOAD.client_id"), display.getVariable("IDENTIFY_LOAD.lotnum"),
                        display.getVariable("IDENTIFY_LOAD.sup_lotnum"),
                        display.getVariable("IDENTIFY_LOAD_PART.orgcod"),
                        display.getVariable("IDENTIFY_LOAD_PART.revlvl"),
                        display.getVariable("IDENTIFY_LOAD.wrkuntpal"),
                        display.getVariable("IDENTIFY_LOAD.wrkuntcas"),
                        display.getVariable("IDENTIFY_LOAD.wrkuntpak"), display.getVariable("IDENTIFY_LOAD.rcvqty"),
                        display.getVariable("IDENTIFY_LOAD.rcvuom"), display.getVariable("IDENTIFY_LOAD.lbluom"),
                        display.getVariable("IDENTIFY_LOAD.trknum"), display.getVariable("IDENTIFY_LOAD.rcvkey"),
                        display.getVariable("IDENTIFY_LOAD.ftpcod"), display.getVariable("IDENTIFY_LOAD.invsts"),
                        display.getVariable("IDENTIFY_LOAD.supnum"), display.getVariable("IDENTIFY_LOAD.invnum"),
                        display.getVariable("IDENTIFY_LOAD.oprcod"), display.getVariable("IDENTIFY_LOAD.oprtyp"),
                        display.getVariable("IDENTIFY_LOAD.age_pflnam"),
                        display.getVariable("IDENTIFY_LOAD.catch_cod"), efCatchQty.getText(),
                        display.getVariable("IDENTIFY_LOAD.moca_mandte"),
                        display.getVariable("IDENTIFY_LOAD.moca_expire_dte"),
                        display.getVariable("global.wh_id"), efDstAssetTyp.getText(),
                        display.getVariable("IDENTIFY_LOAD.phyflg"), udia_clause,
                        display.getVariable("IDENTIFY_LOAD.cstms_cnsgnmnt_id"),
                        display.getVariable("IDENTIFY_LOAD.cstms_bond_flg"),
                        display.getVariable("IDENTIFY_LOAD.dty_stmp_flg"),
                        efLoadAttr1Flg.getText(),
                        efLoadAttr2Flg.getText(),
                        efLoadAttr3Flg.getText(),
                        efLoadAttr4Flg.getText(),
                        efLoadAttr5Flg.getText());

                    // Runs only if processIdentify didn't throw, because both calls share one try
                    // block. This is the single use of whId captured at construction.
                    wmdMtf.setLodnumLstcod(display.getVariable("IDENTIFY_LOAD.lodnum"),
                        display.getVariable("INIT_POLICIES.active_actcod"), whId);

                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
            }

            // On success with the THIS-TRUCK-ONLY close strategy and RF user
            // confirmation, track the identified work against the trailer
            if (retStatus == 0 && display.getVariable("INIT_POLICIES.clsStrategy").equals("THIS-TRUCK-ONLY") &&
                display.getVariable("INIT_POLICIES.clsOnRfUsrConf").equals("1")) {
                // get the Trailer Id for the given Receiving Truck and
                // Warehouse
                String trlrId = ReceivingUtils.getTrailerIdForReceivingTruck(session,
                    display.getVariable("IDENTIFY_LOAD.trknum"), display.getVariable("global.wh_id"));

                // If TrailerId is found, update the work qty; else ignore the
                // updation
                if (trlrId != null && !trlrId.isEmpty()) {
                    // Needs a trailer id. The sort sequence read here goes into the update that
                    // records work in progress, and the "complete" update further down uses -1
                    // instead.
                    int srtSeq = ReceivingUtils.getSortSequenceInTrailerDeviceContext(session,
                        display.getVariable("global.wh_id"), trlrId, display.getVariable("global.devcod"));

                    // now update the trailer device context to update
                    // work in progress qty
                    ReceivingUtils.updateTrailerDeviceContext(session, display.getVariable("global.wh_id"), trlrId,
                        display.getVariable("global.devcod"), display.getVariable("global.usr_id"),
                        display.getVariable("IDENTIFY_LOAD.lodnum"), srtSeq);
                }

                // For ASN loads the running identified quantity is kept in
                // global.asn_rf_identified_count. For example, an empty counter and a 40-unit load
                // store "40", and a following 25-unit load stores "65".
                if (asnScenario) {
                    /*
                     * For any ASN scenario, we get the actual quantity
                     * from the database
                     */
                    int asnIdnQty = ReceivingUtils.getUntQtyForLod(session, efLodnum.getText(),
                        display.getVariable("global.wh_id"));

                    if (display.getVariable("global.asn_rf_identified_count").equals("")) {
                        display.setVariable("global.asn_rf_identified_count", Integer.toString(asnIdnQty));
                    } else {
                        // Integer.parseInt throws NumberFormatException if the stored counter is
                        // not a plain integer. The branch above only guards against an empty
                        // value.
                        asnIdnQty += Integer.parseInt(display.getVariable("global.asn_rf_identified_count"));
                        display.setVariable("global.asn_rf_identified_count", Integer.toString(asnIdnQty));
                    }

                    // Trace-level log of the new cumulative quantity; it is written only when
                    // trace is enabled for this class's logger.
                    log.trace("Incrementing the rf ASN identified quantity to [AsnIdnQtyCount: " + asnIdnQty + "]");

                    // The running total, not only this load's quantity, is checked against the
                    // ASN. A true result asks whether more is to be received on the truck.
                    if (ReceivingUtils.isASNInventoryIdentified(session, display.getVariable("IDENTIFY_LOAD.trknum"),
                        display.getVariable("IDENTIFY_LOAD.client_id"), display.getVariable("IDENTIFY_LOAD.supnum"),
                        display.getVariable("IDENTIFY_LOAD.invnum"), asnIdnQty,
                        display.getVariable("global.wh_id"))) {
                        // The ASN path resets this flag to "0", while the non-ASN path below sets
                        // it to "1".
                        display.setVariable("global.is_inventory_identified", "0");

                        // A yes answer (result 1) stores "0" for no_more_to_receive; any other
                        // answer stores "1", which the next check turns into the trailer-complete
                        // update.
                        if (frmMain.promptMessageYN("dlgMoreToRcv") == 1) {
                            display.setVariable("global.no_more_to_receive", "0");
                        } else {
                            display.setVariable("global.no_more_to_receive", "1");
                        }

                        if (display.getVariable("global.no_more_to_receive").equals("1")) {
                            // Nothing more to receive: mark the trailer
                            // device context as complete
                            if (trlrId != null && !trlrId.isEmpty()) {
                                ReceivingUtils.updateTrailerDeviceContext(session, display.getVariable("global.wh_id"),
                                    trlrId, display.getVariable("global.devcod"), display.getVariable("global.usr_id"),
                                    display.getVariable("IDENTIFY_LOAD.lodnum"), -1);
                            }
                        } else if (display.getVariable("INIT_POLICIES.prdOvrRcvNone").equals("0")) {
                            // Reached when the user has more to receive but the over-receipt
                            // policy reads "0". The user is told and the flow is flagged to go to
                            // putaway.
                            frmMain.promptMessageAnyKey("errOvrRecNotAllowed");
                            // flow to putaway
                            display.setVariable("global.flow_to_putaway", "1");
                        }
                    } else {
                        // When the ASN check returns false, the code takes the error code of the
                        // session's global exception; a nonzero code sends control into the
                        // failure block below.
                        retStatus = session.getGlobalMocaException().getErrorCode();
                    }
                } else {
                    // If the check fails, take over its error code
                    if (ReceivingUtils.isInventoryIdentified(session, display.getVariable("IDENTIFY_LOAD.trknum"),
                        display.getVariable("IDENTIFY_LOAD.client_id"), display.getVariable("IDENTIFY_LOAD.supnum"),
                        display.getVariable("IDENTIFY_LOAD.invnum"), 0,
                        display.getVariable("global.wh_id"))) {
                        // Non-ASN path: the check is given a zero quantity, and a true result
                        // marks the inventory as identified.
                        display.setVariable("global.is_inventory_identified", "1");
                    } else {
                        retStatus = session.getGlobalMocaException().getErrorCode();
                    }
                }
            }

            // Any nonzero status from the identify, the attribute change or the checks lands here.
            // It resets the identified flag, shows the error, clears the receive keys and returns
            // to IDENTIFY_LOAD.
            if (retStatus != 0) {
                display.setVariable("global.is_inventory_identified", "0");
                display.beep();

                frmMain.displayErrorMessage();
                display.clearField("IDENTIFY_LOAD.pcfkey");
                display.clearField("IDENTIFY_LOAD.pcfcli");
                display.clearField("IDENTIFY_LOAD.pcfsup");
                display.clearField("IDENTIFY_LOAD.pcflin");
                display.clearField("IDENTIFY_LOAD.pcftyp");
                display.clearField("IDENTIFY_LOAD.pcflincnt");

                newFrm = display.createFormLogic("IDENTIFY_LOAD");
                newFrm.run();
            }
            // From here on the code runs only when the load is asset-tracked, which means the
            // hidden asset type field has text.
            display.beep();

            // If the asset_typ field is filled in, then we have to create an
            // "inventory asset" entry
            if (CMtfUtil.length(efDstAssetTyp) == 1) {
                // If we need to capture asset information, then we will
                // need to create a receiving_asset entry
                if (CMtfUtil.verify(display.getVariable("UNDIR_IDENTIFY.capture_asset"), "1") == 1) {
                    // Reset the temporary supplier and invoice
                    efTempsupnum.setText("");
                    // The temporary supplier and invoice are blanked first so that values from a
                    // previous load never reach the receiving asset.
                    efTempinvnum.setText("");

                    // If UNDIR_IDENTIFY has an invoice, its supplier and invoice are used as they
                    // are; otherwise both are looked up through the load's details.
                    if (CMtfUtil.length(display.getEntryField("UNDIR_IDENTIFY.invnum")) == 1) {
                        efTempsupnum.setText(display.getVariable("UNDIR_IDENTIFY.supnum"));
                        efTempinvnum.setText(display.getVariable("UNDIR_IDENTIFY.invnum"));
                    } // End if

                    // Grab the supnum and invnum from rcvlin for possible use
                    // later
                    else if (CMtfUtil.length(display.getEntryField("UNDIR_IDENTIFY.invnum")) == 0) {
                        try {
                            rs = null;
                            retStatus = 0;

                            // Joins the load, subload, detail and receive line for this part and
                            // client in the current warehouse. The condition rownum < 2 keeps the
                            // result to one row.
                            rs = session.executeDSQL("[select rcvlin.supnum, " + "                                          rcvlin.invnum " +
                                "                                     from invdtl, " +
                                "                                          invsub, " +
                                "                                          invlod, " +
                                "                                          rcvlin " +
                                "                                    where invlod.lodnum = '" + quoteLiteral(efLodnum.getText()) +
                                "' " + "                                      and invlod.wh_id  = '" +
                                display.getVariable("global.wh_id") + "' " +
                                "                                      and invdtl.prtnum = '" +
                                display.getVariable("IDENTIFY_LOAD.prtnum") + "' " +
                                "                                      and invdtl.prt_client_id = '" +
                                display.getVariable("IDENTIFY_LOAD.client_id") + "' " +
                                "                                      and invsub.lodnum = invlod.lodnum " +
                                "                                      and invdtl.subnum = invsub.subnum " +
                                "                                      and rcvlin.rcvkey = invdtl.rcvkey " +
                                " and rownum < 2]");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                        // A failed lookup shows its error, but processing still goes on to build
                        // the receiving asset.
                        if (retStatus != 0) {
                            frmMain.displayErrorMessage();
                        }

                        if ((rs != null) && (retStatus == 0)) {
                            // assign all of the moca variables to their corres.
                            // globals
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }

                        // Takes the supplier and invoice from the lookup result into the hidden
                        // temp fields, which the create receiving asset command reads next.
                        efTempsupnum.setText(CMtfUtil.getValue(rs, "supnum"));
                        efTempinvnum.setText(CMtfUtil.getValue(rs, "invnum"));
                    } // End else

                    // Create the receiving asset
                    try {
                        rs = null;
                        retStatus = 0;

                        // Capture mode: the receiving asset row is built from the warehouse, the
                        // destination asset type, the UNDIR_IDENTIFY tracking number, the temp
                        // supplier and invoice, and the captured asset details held in hidden
                        // fields.
                        rs = session.executeDSQL(
                            "create receiving asset " + "  where wh_id        = '" +
                            display.getVariable("global.wh_id") + "' " + "  and asset_typ    = '" +
                            quoteLiteral(efDstAssetTyp.getText()) + "' " + "  and trknum       = '" +
                            quoteLiteral(display.getVariable("UNDIR_IDENTIFY.trknum")) + "' " + "  and supnum       = '" +
                            quoteLiteral(efTempsupnum.getText()) + "' " + "  and invnum       = '" + quoteLiteral(efTempinvnum.getText()) + "' " +
                            "  and client_id    = '" + quoteLiteral(efAssetClientId.getText()) + "' " +
                            "  and asset_stat   = '" + quoteLiteral(efAssetStat.getText()) + "' " + "  and idnqty       = '" +
                            quoteLiteral(efIdnqty.getText()) + "' " + "  and asset_id     = '" + quoteLiteral(efAssetId.getText()) + "' " +
                            "  and asset_tag    = '" + quoteLiteral(efAssetTag.getText()) + "' " + "  and ser_num      = '" +
                            quoteLiteral(efSerNum.getText()) + "' " + "  and model        = '" + quoteLiteral(efModel.getText()) + "' " +
                            "  and man_id       = '" + quoteLiteral(efManId.getText()) + "' " + "  and purch_dte    = '" +
                            quoteLiteral(efPurchDte.getText()) + "' " + " and warranty_dte = '" + quoteLiteral(efWarrantyDte.getText()) + "'");
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0) {
                        display.beep();
                        frmMain.displayErrorMessage();
                        // A failure returns the result of CMtfUtil.reenter for this form's
                        // identifier and skips the asset link, services, serial capture and
                        // putaway steps that follow.
                        return CMtfUtil.reenter(frmMain.getIdentifier());
                    }

                    // If they entered in an asset id, then we need to create an
                    // asset link entry.
                    if (CMtfUtil.length(efAssetId) == 1) {
                        // Links the captured asset id to this load number. It runs only when an
                        // asset id was entered on CAPTURE_SER_ASSET_INFORMATION.
                        try {
                            rs = null;
                            retStatus = 0;

                            rs = session.executeDSQL("create asset link " + "  where asset_id  = '" +
                                efAssetId.getText() + "' " + "    and asset_num = '" + quoteLiteral(efLodnum.getText()) + "'");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0) {
                            frmMain.displayErrorMessage();
                            CMtfUtil.reenter(frmMain.getIdentifier());
                        }
                    } // End if
                } // End if

                // If we dont need to capture asset information, then we will
                // need to create an inventory asset entry
                else if (CMtfUtil.verify(display.getVariable("UNDIR_IDENTIFY.capture_asset"), "1") == 0) {
                    // Create the inventory asset
                    try {
                        rs = null;
                        retStatus = 0;

                        // Without capture mode, an inventory asset is created straight away, with
                        // the load number as asset_num and the client from
                        // IDENTIFY_LOAD.asset_client_id.
                        rs = session.executeDSQL(
                            "create inventory asset " + "  where client_id    = '" +
                            quoteLiteral(display.getVariable("IDENTIFY_LOAD.asset_client_id")) + "' " +
                            "  and wh_id        = '" + display.getVariable("global.wh_id") + "' " +
                            "  and asset_typ    = '" + quoteLiteral(efDstAssetTyp.getText()) + "' " + "  and asset_stat   = '" +
                            quoteLiteral(efAssetStat.getText()) + "' " + "  and asset_id     = '" + quoteLiteral(efAssetId.getText()) + "' " +
                            "  and asset_num    = '" + quoteLiteral(efLodnum.getText()) + "' " + "  and asset_tag    = '" +
                            quoteLiteral(efAssetTag.getText()) + "' " + "  and ser_num      = '" + quoteLiteral(efSerNum.getText()) + "' " +
                            "  and model        = '" + quoteLiteral(efModel.getText()) + "' " + "  and man_id       = '" +
                            quoteLiteral(efManId.getText()) + "' " + "  and purch_dte    = '" + quoteLiteral(efPurchDte.getText()) + "' " +
                            " and warranty_dte = '" + quoteLiteral(efWarrantyDte.getText()) + "'");
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0) {
                        display.beep();

                        frmMain.displayErrorMessage();
                        // As in the receiving asset branch, a failure returns through
                        // CMtfUtil.reenter before any service or putaway step runs.
                        return CMtfUtil.reenter(frmMain.getIdentifier());
                    }
                } // End if
            } // End if

            // If no dekit is in progress, the product is not a work order
            // product, and the post-identify exit point is enabled, then
            // probe the services here
            if ((CMtfUtil.verify(wmdMtf.getDekit().getInProg(), "0") == 1) &&
                (CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.wkoflg"), "N") == 1) &&
                (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntpostidentify"), "1") == 1)) {
                // The post-identify probe sets the same GET_SERVICES variables as the pre-identify
                // probe, apart from rcvflg. Its conditions check for a dekit flag of "0" and a
                // wkoflg of "N".
                display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-INBOUND");
                display.setVariable("GET_SERVICES.exitpnt", "POST-IDENTIFY");
                display.setVariable("GET_SERVICES.invtid", efLodnum.getText());
                display.setVariable("GET_SERVICES.trknum", display.getVariable("IDENTIFY_LOAD.trknum"));
                display.setVariable("GET_SERVICES.supnum", display.getVariable("IDENTIFY_LOAD.supnum"));
                display.setVariable("GET_SERVICES.invnum", display.getVariable("IDENTIFY_LOAD.invnum"));
                display.setVariable("GET_SERVICES.client_id", display.getVariable("IDENTIFY_LOAD.prt_client_id"));
                display.setVariable("GET_SERVICES.rcvkey", display.getVariable("IDENTIFY_LOAD.rcvkey"));

                newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
            }

            // This is to determine if we need to process any "Process Serial
            // Number
            // Capture" logic
            display.setVariable("PRCS_SER_NUM_CAP.lodlvl", display.getVariable("IDENTIFY_LOAD.lodlvl"));
            // Serial number capture always runs for each identified load. It gets the pack
            // quantities, the catch quantity from this form, and IDENTIFY_LOAD.untqty as the
            // receive quantity.
            display.setVariable("PRCS_SER_NUM_CAP.lodnum", efLodnum.getText());
            display.setVariable("PRCS_SER_NUM_CAP.prtnum", display.getVariable("IDENTIFY_LOAD.prtnum"));
            display.setVariable("PRCS_SER_NUM_CAP.prt_client_id", display.getVariable("IDENTIFY_LOAD.prt_client_id"));
            display.setVariable("PRCS_SER_NUM_CAP.cur_frm_typ", "INBOUND");
            display.setVariable("PRCS_SER_NUM_CAP.untpal", display.getVariable("IDENTIFY_LOAD.wrkuntpal"));
            display.setVariable("PRCS_SER_NUM_CAP.untcas", display.getVariable("IDENTIFY_LOAD.wrkuntcas"));
            display.setVariable("PRCS_SER_NUM_CAP.untpak", display.getVariable("IDENTIFY_LOAD.wrkuntpak"));
            display.setVariable("PRCS_SER_NUM_CAP.catch_qty", efCatchQty.getText());
            display.setVariable("PRCS_SER_NUM_CAP.rcvqty", display.getVariable("IDENTIFY_LOAD.untqty"));
            display.setVariable("PRCS_SER_NUM_CAP.supnum", display.getVariable("IDENTIFY_LOAD.supnum"));
            display.setVariable("PRCS_SER_NUM_CAP.client_id", display.getVariable("IDENTIFY_LOAD.client_id"));
            // SHOW_FORM mode is used here, as for GET_SERVICES.
            newFrm = display.createFormLogic("PRCS_SER_NUM_CAP", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();

            // With case-identify enabled and putaway set as the form after identify, the load
            // number is flagged to be kept and IDENTIFY_LOAD runs again.
            if ((CMtfUtil.verify(display.getVariable("INIT_POLICIES.casidntlod_flg"), "1") == 1) &&
                (CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.frmaftidn"), "PUTAWAY_LOAD") == 1)) {
                display.setVariable("IDENTIFY_LOAD.savelodnum", "1");
                newFrm = display.createFormLogic("IDENTIFY_LOAD");
                newFrm.run();
            }

            // Continues the vehicle load-limit putaway flow with false. The back key and the
            // end-of-loads branch call the same method with true.
            CVehLodLimit.performVehLodLimitPutawayFlow(display, false);

            // Returning false ends exit processing; all follow-on forms have already run by this
            // point.
            return false;
        }
    }

    /**
     * Entering the catch quantity field works out the total quantity, opens CATCH_QTY_CAP and
     * marks this form's interaction complete.
     */
    private class CatchQtyActions extends CWidgetActionAdapter {

        @Override
        public boolean onFieldEntry(IInteractiveWidget ef) throws Exception {
            AFormLogic newFrm = null;
            int retStatus = 0;

            // Check whether the receive UOM is a pallet UOM of the footprint
            try {
                retStatus = 0;

                // The dual select succeeds only when the receive UOM is one of the footprint's
                // pallet-flagged UOM codes for this part, client and warehouse; any error,
                // including no rows, counts as not a pallet.
                session.executeDSQL("[select 'X' from dual " +
                    "               where '" + display.getVariable("IDENTIFY_LOAD.rcvuom") +
                    "'     " +
                    "                  in (select uomcod from prtftp_dtl " +
                    "                                     where pal_flg = 1   " +
                    "                                        and prtnum = '" +
                    display.getVariable("IDENTIFY_LOAD.prtnum") + "' " +
                    "                                        and prt_client_id = '" +
                    display.getVariable("IDENTIFY_LOAD.prt_client_id") + "' " +
                    "                                        and wh_id = '" +
                    display.getVariable("global.wh_id") + "' " +
                    "                                        and ftpcod = '" +
                    display.getVariable("IDENTIFY_LOAD.ftpcod") + "')" +
                    "]");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            // A pallet UOM takes the working pallet quantity as the total; otherwise
            // IDENTIFY_LOAD.untqty is used. Either value becomes CATCH_QTY_CAP.totqty.
            if (retStatus == 0) {
                // Pallet UOM: use the working pallet quantity
                efUntqty.setText(display.getVariable("IDENTIFY_LOAD.wrkuntpal"));

            } else if (retStatus != 0) {
                // Otherwise use the unit quantity
                efUntqty.setText(display.getVariable("IDENTIFY_LOAD.untqty"));
            }

            // This capture form should be display regardless of UOM.

            // add moca variable linking here
            display.setVariable("CATCH_QTY_CAP.prt_client_id", display.getVariable("IDENTIFY_LOAD.prt_client_id"));
            display.setVariable("CATCH_QTY_CAP.prtnum", display.getVariable("IDENTIFY_LOAD.prtnum"));

            // Capture starts at entry 1 with barcode capture off. The quantity and UOM come from
            // the receive values, and orig_frm names this form as the one to return to.
            display.setVariable("CATCH_QTY_CAP.current_num", "1");
            display.setVariable("CATCH_QTY_CAP.barcod_flg", "0");
            display.setVariable("CATCH_QTY_CAP.untqty", display.getVariable("IDENTIFY_LOAD.rcvqty"));
            display.setVariable("CATCH_QTY_CAP.capuom", display.getVariable("IDENTIFY_LOAD.rcvuom"));
            display.setVariable("CATCH_QTY_CAP.totqty", efUntqty.getText());
            display.setVariable("CATCH_QTY_CAP.orig_frm", "IDENTIFY_NEXT_LOAD");

            // open catch qty capture form
            newFrm = display.createFormLogic("CATCH_QTY_CAP", MtfConstants.EFlow.SHOW_FORM);
            // Runs the capture form in SHOW_FORM mode; after it returns, this form's interaction
            // is marked complete.
            newFrm.run();

            // mark the interaction of this form as complete
            frmMain.setInteractionComplete(true, true);

            // Returns true after the capture form and the completion call have run.
            return true;
        }
    }

    /**
     * Validates the load number on field exit and then, when policy asks, gathers asset details
     * and default load attributes for it.
     */
    private class LodnumActions extends CWidgetActionAdapter {

        /**
         * ASN receipts are checked by processASNValidate. Otherwise the number must pass validate
         * new load number, fit the policy length limits and not exist already as a detail, subload
         * or load. Every rejection beeps, shows a message and returns CMtfUtil.reenter("").
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // If entry to this form is happening for ASN, then keys have to be
            // set correctly.
            if (display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1")) {
                // processASNValidate has already shown its message and cleared the field when it
                // returns false, so this handler only returns false.
                if (!processASNValidate()) {
                    return false;
                }
            } /*
             * Running from the regular MOCA receiving engine, and not the ASN
             * RF Logic
             */
            else {
                /* validate lodnum */
                try {
                    rs = null;
                    retStatus = 0;

                    // Checks the number against the server's own rules for new load numbers in
                    // this warehouse; an error shows its message and asks for entry again.
                    rs = session.executeDSQL("validate new load number " + "where lodnum='" + quoteLiteral(efLodnum.getText()) +
                        "' and wh_id = '" + display.getVariable("global.wh_id") + "'");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0) {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return CMtfUtil.reenter("");
                }

                // The entry is compared with the lodmax and lodmin policies. A result of 1 is
                // treated as too long and -1 as too short.
                if (CMtfUtil.compareLength(efLodnum.getText(), display.getVariable("INIT_POLICIES.lodmax")) == 1) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errLodnumTooLong");
                    return CMtfUtil.reenter("");
                }
                if (CMtfUtil.compareLength(efLodnum.getText(), display.getVariable("INIT_POLICIES.lodmin")) == -1) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errLodnumTooShort");
                    return CMtfUtil.reenter("");
                }

                try {
                    rs = null;
                    retStatus = 0;

                    // First of three existence checks, run in order: the number as a detail
                    // number, as a subload number, then as a load number. Each check that finds a
                    // row copies its warehouse into the display, which fills the wh_id field.
                    rs = session.executeDSQL("[select l.wh_id into :wh_id from invlod l, invsub s, " +
                        "invdtl d where l.lodnum = s.lodnum and s.subnum = d.subnum " + "and d.dtlnum = '" +
                        quoteLiteral(efLodnum.getText()) + "']");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (retStatus == 0) {
                    if ((rs != null) && (retStatus == 0)) {
                        // assign all of the moca variables to their
                        // corres. globals
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                    // When inventory is found, a warehouse equal to global.wh_id means the number
                    // is already in use here, and a different one means the inventory belongs to
                    // another warehouse. Either way the entry is rejected.
                    if (CMtfUtil.verify(efWhId.getText(), display.getVariable("global.wh_id")) == 1) {
                        display.beep();
                        frmMain.promptMessageAnyKey("errLodnumExists");
                        return CMtfUtil.reenter("");
                    } else if (CMtfUtil.verify(efWhId.getText(),
                        display.getVariable("global.wh_id")) == 0) {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInventoryNotInWarehouse");
                        return CMtfUtil.reenter("");
                    }
                }

                try {
                    rs = null;
                    retStatus = 0;

                    // Second check: the number as a subload number; the checks and messages match
                    // the detail-number check above.
                    rs = session.executeDSQL("[select l.wh_id into :wh_id from invlod l, invsub s " +
                        "where l.lodnum = s.lodnum and s.subnum = '" + quoteLiteral(efLodnum.getText()) + "']");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (retStatus == 0) {
                    if ((rs != null) && (retStatus == 0)) {
                        // assign all of the moca variables to their
                        // corres. globals
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                    if (CMtfUtil.verify(efWhId.getText(), display.getVariable("global.wh_id")) == 1) {
                        display.beep();
                        frmMain.promptMessageAnyKey("errLodnumExists");
                        return CMtfUtil.reenter("");
                    } else if (CMtfUtil.verify(efWhId.getText(),
                        display.getVariable("global.wh_id")) == 0) {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInventoryNotInWarehouse");
                        return CMtfUtil.reenter("");
                    }
                }

                try {
                    rs = null;
                    retStatus = 0;

                    // Third check: the number as a load number. A failure of all three lookups,
                    // such as finding no rows, means the number is new and the handler goes on.
                    rs = session.executeDSQL("[select wh_id into :wh_id from invlod where lodnum = '" +
                        quoteLiteral(efLodnum.getText()) + "']");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (retStatus == 0) {
                    if ((rs != null) && (retStatus == 0)) {
                        // assign all of the moca variables to their
                        // corres. globals
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }

                    if (CMtfUtil.verify(efWhId.getText(), display.getVariable("global.wh_id")) == 1) {
                        display.beep();
                        frmMain.promptMessageAnyKey("errLodnumExists");
                        return CMtfUtil.reenter("");
                    } else if (CMtfUtil.verify(efWhId.getText(),
                        display.getVariable("global.wh_id")) == 0) {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInventoryNotInWarehouse");
                        return CMtfUtil.reenter("");
                    }
                }
            }

            // Starts as true on every exit, so asset details are gathered again unless the
            // clear-asset-detail policy is switched off.
            clrAssetDtl = true;

            if (!display.getVariable("INIT_POLICIES.clr_asset_dtl").equals("1")) {
                savedTrknum = display.getVariable("IDENTIFY_LOAD.tmptrknum");
                clrAssetDtl = false;
            }

            // check whether an asset is needed for product... don't
            // check if they are the same trailer
            if (((savedTrknum == null) || clrAssetDtl ||
                (CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.tmptrknum"), efTrknum.getText()) == 0)) &&
                (display.getVariable("INIT_POLICIES.inventory_asset_cat_enabled").equals("1") ||
                    display.getVariable("INIT_POLICIES.load_attribute_enabled").equals("1"))) {

                // Asset details are gathered only when an asset category or load attribute policy
                // is on. With clearing disabled, they are skipped when the temp tracking number
                // matches this form's tracking number.
                rs = null;
                retStatus = 0;

                /* we need to get the default asset type to prompt
                 * for the asset details */
                if (efDstAssetTyp.getText().equals("") || efDstAssetTyp.getText() == null) {
                    if (display.getVariable("IDENTIFY_LOAD.supnum").length() > 0 &&
                        display.getVariable("IDENTIFY_LOAD.client_id").length() > 0) {
                        try {
                            rs = session.executeDSQL("get default asset details for receive identify " +
                                "   where supnum = '" + quoteLiteral(display.getVariable("IDENTIFY_LOAD.supnum")) + "'" +
                                "   and client_id = '" + quoteLiteral(display.getVariable("IDENTIFY_LOAD.client_id")) + "'" +
                                "   and prtnum = '" + quoteLiteral(display.getVariable("IDENTIFY_LOAD.prtnum")) + "'" +
                                "   and prt_client_id = '" + quoteLiteral(display.getVariable("IDENTIFY_LOAD.prt_client_id")) + "'" +
                                "   and ftpcod = '" + quoteLiteral(display.getVariable("IDENTIFY_LOAD.ftpcod")) + "'" +
                                "   and trknum = '" + quoteLiteral(display.getVariable("IDENTIFY_LOAD.trknum")) + "'" +
                                "   and lodnum = '" + quoteLiteral(efLodnum.getText()) + "'" + "   and wh_id = '" +
                                display.getVariable("global.wh_id") + "'");
                            // Reads the first row for the asset type. Finding no rows is accepted
                            // and leaves the type blank; any other error is thrown on from this
                            // handler.
                            rs.next();
                            efDstAssetTyp.setText(rs.getString("asset_typ"));
                        } catch (MocaException e) {
                            // no rows found is not an error here
                            if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) {
                                throw e;
                            }
                        }
                    } else {
                        try {
                            // Fallback to the footprint's default asset type. Any failure is
                            // reported as an invalid footprint, and entry is asked for again.
                            rs = session.executeDSQL("[select def_asset_typ " +
                                "   from prtftp " + "  where prtnum = '" + display.getVariable("IDENTIFY_LOAD.prtnum") +
                                "'" + "   and prt_client_id = '" +
                                display.getVariable("IDENTIFY_LOAD.prt_client_id") + "'" + "   and wh_id = '" +
                                display.getVariable("global.wh_id") + "'" + "   and ftpcod = '" +
                                display.getVariable("IDENTIFY_LOAD.ftpcod") + "']");
                            rs.next();
                            efDstAssetTyp.setText(rs.getString("def_asset_typ"));
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();

                            if (retStatus != 0) {
                                display.beep();

                                frmMain.promptMessageAnyKey("errInvalidFtpcod");
                                return CMtfUtil.reenter("");
                            }
                        }
                    }
                }

                // Default the load attribute flags if load attributes are
                // enabled
                if (display.getVariable("INIT_POLICIES.load_attribute_enabled").equals("1")) {
                    try {
                        // Fetches the supplier and part defaults for the five load attributes.
                        // Their columns are turned into Y/N values in the
                        // ASSET_IDENTIFY.load_attrN_flg variables for that form to show.
                        rs = session.executeDSQL("get default load attributes for receive identify " +
                            "   where supnum = '" + display.getVariable("IDENTIFY_LOAD.supnum") + "'" +
                            "   and client_id = '" + display.getVariable("IDENTIFY_LOAD.client_id") + "'" +
                            "   and prtnum = '" + efPrtnum.getText() + "'" + "   and prt_client_id = '" +
                            display.getVariable("IDENTIFY_LOAD.prt_client_id") + "'" + "   and ftpcod = '" +
                            display.getVariable("IDENTIFY_LOAD.ftpcod") + "'" + "   and wh_id = '" +
                            display.getVariable("global.wh_id") + "'");
                        rs.next();
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }

                    // i indexes the result columns from 0 to 4 while j names attributes 1 to 5. A
                    // column value of "1" becomes "Y" and anything else becomes "N".
                    if (retStatus == 0) {
                        int j = 1;
                        for (int i = 0; i < 5; i++) {
                            loadAttrFlagVar = "ASSET_IDENTIFY.load_attr" + j + "_flg";
                            if (rs.getString(i).equals("1")) {
                                display.setVariable(loadAttrFlagVar, "Y");
                            } else {
                                display.setVariable(loadAttrFlagVar, "N");
                            }
                            j++;
                        }
                    }
                }

                if (display.getVariable("INIT_POLICIES.inventory_asset_cat_enabled").equals("1")) {
                    // Records this form as the previous form only when asset categories are
                    // enabled; ASSET_IDENTIFY always gets mode "IA" and the current asset type.
                    display.setVariable("INIT_POLICIES.prvfrm", "IDENTIFY_NEXT_LOAD");
                }
                display.setVariable("ASSET_IDENTIFY.mode", "IA");
                display.setVariable("ASSET_IDENTIFY.asset_typ", efDstAssetTyp.getText());

                // open the specified form
                newFrm = display.createFormLogic("ASSET_IDENTIFY", MtfConstants.EFlow.SHOW_FORM);
                // Runs ASSET_IDENTIFY in SHOW_FORM mode. Its results are read back from
                // ASSET_IDENTIFY and CAPTURE_SER_ASSET_INFORMATION variables into this form's
                // hidden fields.
                newFrm.run();

                efDstAssetTyp.setText(display.getVariable("ASSET_IDENTIFY.asset_typ"));
                efAssetClientId.setText(display.getVariable("ASSET_IDENTIFY.client_id"));
                efAssetStat.setText(display.getVariable("ASSET_IDENTIFY.asset_stat"));
                efAdrId.setText(display.getVariable("ASSET_IDENTIFY.adr_id"));
                efSrcAdrId.setText(display.getVariable("ASSET_IDENTIFY.src_adr_id"));
                efAdrId.setText(display.getVariable("ASSET_IDENTIFY.adr_id"));
                efIdnqty.setText(display.getVariable("ASSET_IDENTIFY.idnqty"));
                efAssetId.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_id"));
                efAssetTag.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_tag"));
                efSerNum.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.ser_num"));
                efManId.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.man_id"));
                efModel.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.model"));
                efPurchDte.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.purch_dte"));
                efWarrantyDte.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.warranty_dte"));

                // The Y/N flags from ASSET_IDENTIFY are rewritten as 1/0 before the hidden flag
                // fields copy them. For example, "Y" becomes "1", while "N" or an empty value
                // becomes "0".
                for (int i = 1; i <= 5; i++) {
                    String attrFlagVar = "ASSET_IDENTIFY.load_attr" + i + "_flg";
                    if (CMtfUtil.verify(display.getVariable(attrFlagVar), "Y") == 1) {
                        display.setVariable(attrFlagVar, "1");
                    } else {
                        display.setVariable(attrFlagVar, "0");
                    }
                }

                efLoadAttr1Flg.setText(display.getVariable("ASSET_IDENTIFY.load_attr1_flg"));
                efLoadAttr2Flg.setText(display.getVariable("ASSET_IDENTIFY.load_attr2_flg"));
                efLoadAttr3Flg.setText(display.getVariable("ASSET_IDENTIFY.load_attr3_flg"));
                efLoadAttr4Flg.setText(display.getVariable("ASSET_IDENTIFY.load_attr4_flg"));
                efLoadAttr5Flg.setText(display.getVariable("ASSET_IDENTIFY.load_attr5_flg"));

                // After the copy, the asset variables are cleared so the next load's prompt starts
                // blank. The load attribute flag variables are left as they are.
                display.clearField("ASSET_IDENTIFY.asset_typ");
                display.clearField("ASSET_IDENTIFY.src_adr_id");
                display.clearField("ASSET_IDENTIFY.asset_stat");
                display.clearField("ASSET_IDENTIFY.client_id");
                display.clearField("ASSET_IDENTIFY.idnqty");
                display.clearField("CAPTURE_SER_ASSET_INFORMATION.asset_id");
                display.clearField("CAPTURE_SER_ASSET_INFORMATION.asset_tag");
                display.clearField("CAPTURE_SER_ASSET_INFORMATION.ser_num");
                display.clearField("CAPTURE_SER_ASSET_INFORMATION.model");
                display.clearField("CAPTURE_SER_ASSET_INFORMATION.man_id");
                display.clearField("CAPTURE_SER_ASSET_INFORMATION.purch_dte");
                display.clearField("CAPTURE_SER_ASSET_INFORMATION.warranty_dte");
                display.clearField("CAPTURE_SER_ASSET_INFORMATION.par_asset_id");
            }

            // Returns true after validation and any asset gathering, including when policy skipped
            // the asset step.
            return true;
        }
    }

    /**
     * Checks an ASN load in two steps: it must have detail rows flagged as ASN, and list inventory
     * must find it matching every item attribute. Each failure shows a message, clears the load
     * field and returns false; success sets asnScenario and copies the asset type.
     */
    public boolean processASNValidate() throws Exception {
        MocaResults rs = session.getGlobalMocaResults();
        int retStatus = 0;

        String udia_clause;
        udia_clause = wmdMtf.getUdia().getArgumentsList(display);

        /* Set only once the load matches the item attributes */
        asnScenario = false;

        // The first check only needs a row to exist; an error from the query or from reading the
        // row sends control to errInvalidLodnum.
        try {
            rs = session.executeDSQL(String.format("%s", "[select invdtl.dtlnum " +
                "   from invlod, " + "        invsub, " + "        invdtl " + "  where invsub.lodnum = invlod.lodnum " +
                "   and invdtl.subnum = invsub.subnum " + "   and invdtl.asnflg = 1 " + "   and invlod.lodnum =  '" +
                quoteLiteral(efLodnum.getText()) + "' ]"));
            rs.next();
        } catch (MocaException e) {
            retStatus = e.getErrorCode();
        }

        // for load without asn
        if (retStatus != 0) {
            frmMain.promptMessageAnyKey("errInvalidLodnum");
            efLodnum.clear();
            return false;
        }

        try {
            // The match uses the tracking number as the storage location and the working pallet
            // quantity as untqty. Lot, origin, revision, status, pack sizes, catch quantity,
            // dates, footprint, warehouse and the user-defined attribute clause also take part.
            rs = session.executeDSQL(String.format(
                "list inventory " + "  where prtnum = '" + quoteLiteral(display.getVariable("IDENTIFY_LOAD.prtnum")) + "' " +
                "   and prt_client_id = '" + quoteLiteral(display.getVariable("IDENTIFY_LOAD.prt_client_id")) + "' " +
                "   and lodlvl = '" + quoteLiteral(display.getVariable("IDENTIFY_LOAD.lodlvl")) + "' " + "   and lotnum = '" +
                quoteLiteral(display.getVariable("IDENTIFY_LOAD.lotnum")) + "' " + "   and sup_lotnum = '" +
                quoteLiteral(display.getVariable("IDENTIFY_LOAD.sup_lotnum")) + "' " + "   and orgcod = nvl('" +
                quoteLiteral(display.getVariable("IDENTIFY_LOAD_PART.orgcod")) + "','----') " + "   and revlvl = nvl('" +
                quoteLiteral(display.getVariable("IDENTIFY_LOAD_PART.revlvl")) + "','----') " + "   and stoloc = '" +
                quoteLiteral(display.getVariable("IDENTIFY_LOAD.trknum")) + "' " + "   and supnum = '" +
                quoteLiteral(display.getVariable("IDENTIFY_LOAD.supnum")) + "' " + "   and invsts = '" +
                quoteLiteral(display.getVariable("IDENTIFY_LOAD.invsts")) + "' " + "   and untcas = '" +
                quoteLiteral(display.getVariable("IDENTIFY_LOAD.wrkuntcas")) + "' " + "   and untpak = '" +
                quoteLiteral(display.getVariable("IDENTIFY_LOAD.wrkuntpak")) + "' " + "   and ftpcod = '" +
                quoteLiteral(display.getVariable("IDENTIFY_LOAD.ftpcod")) + "' " + "   and untqty = '" +
                quoteLiteral(display.getVariable("IDENTIFY_LOAD.wrkuntpal")) + "' " + "   and catch_qty = '" + quoteLiteral(efCatchQty.getText()) +
                "' " + "   and phyflg = '" + quoteLiteral(display.getVariable("IDENTIFY_LOAD.phyflg")) + "' " +
                "   and age_pflnam = '" + quoteLiteral(display.getVariable("IDENTIFY_LOAD.age_pflnam")) + "' " +
                "   and expire_dte = '" + quoteLiteral(display.getVariable("IDENTIFY_LOAD.moca_expire_dte")) + "' " +
                "   and mandte = '" + quoteLiteral(display.getVariable("IDENTIFY_LOAD.moca_mandte")) + "' " + "   and wh_id = '" +
                display.getVariable("global.wh_id") + "' " + udia_clause + "   and lodnum =  '" + quoteLiteral(efLodnum.getText()) +
                "'"));
            rs.next();
            /* Matched On item attributes */
            asnScenario = true;
        } catch (MocaException e) {
            retStatus = e.getErrorCode();
        }
        // load does not match the item attributes
        if (retStatus != 0) {
            frmMain.promptMessageAnyKey("errInvalidItemAttributes");
            efLodnum.clear();
            return false;
        }
        // Copies the matched row's asset type into the hidden destination field, so LodnumActions
        // won't look up a default for it.
        efDstAssetTyp.setText(CMtfUtil.getValue(rs, "asset_typ"));
        return true;
    }

    /**
     * Shows the "*" marker when the part number is longer than its field. For example, a
     * 14-character part in a 10-wide field shows the marker, and a 10-character part does not.
     */
    private void setPrtnumIndicator() {
        if (efPrtnum.getText().length() > efPrtnum.getWidth()) {
            efPrtnumInd.setVisible(true);
        } else {
            efPrtnumInd.setVisible(false);
        }
    }

    /**
     * Doubles each single quote so a value can sit inside a quoted literal in a command string;
     * for example, A'B becomes A''B. Null is returned as null.
     */
    private static String quoteLiteral(String value) {
        return (value == null) ? null : value.replace("'", "''");
    }

    /**
     * Class logger; onFormExit uses it to trace the running ASN identified quantity.
     */
    final private static Logger log = Logger.getLogger(IdentifyNextLoad.class);
}

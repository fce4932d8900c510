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
import com.belberen.wmd.mtfutil.CCarMovMaxUsers;
import com.belberen.wmd.mtfutil.CNonInventoryWrkflw;
import com.belberen.wmd.mtfutil.COrderNotesDsp;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.FormUtils;

import org.apache.log4j.Logger;

/**
 * One instance keeps the form and its state across repeated entries, so the private fields below
 * carry values from one onFormEntry/onFormExit cycle to the next; the inner handler classes read
 * and write these fields directly rather than passing values.
 */
public class FluidLoad extends AFormLogic
{
    /* Form Definition vars. */
    public boolean formReturn;

    /**
     * Form-level handler whose onFormEntry prepares the screen for the current load and whose
     * onFormExit performs the deposit and trailer load, so the order of work follows when the
     * framework fires those two events.
     */
    public IWidgetActionValidator actFluidLoad;

    /* Segment */

    public IFormSegment segDef;

    public IStaticText loadsLbl;
    /**
     * The texts of manyLoads, completeStack and partialStack are written into efInvtid by
     * enableSingleScanMode as placeholders; several handlers compare efInvtid with them to tell a
     * placeholder from a real load id.
     */
    public IStaticText manyLoads;
    public IStaticText completeStack;
    public IStaticText partialStack;
    public IStaticText mixedItemsLbl;
    public IStaticText mixedItems;

    /**
     * Editable and required; DstlocActions validates it on entry and exit, and onFormEntry clears
     * it unless it already equals the yard or staging location.
     */
    public IEntryField efDstloc;
    public IWidgetActionValidator actDstloc;

    /**
     * Named as a target of the into clause of the location translation command; no other code in
     * this class reads it.
     */
    public IEntryField efDstlocInpval;

    /**
     * Starts each entry and each destination exit as a copy of efDstloc; this value, not efDstloc,
     * is compared with the yard and trailer number, tested for a shipping dock, passed to the
     * split and palletctl commands and used to find trailers in checkRemainingLoadsForTrailer.
     */
    public IEntryField efDstlocTranslated;

    /**
     * efHeight, efLeftright, efOrientation, efPosition and efTrlrPlanId are cleared before the
     * pallet override form runs, and their text is passed unchanged into each load trailer
     * command.
     */
    public IEntryField efHeight;

    /**
     * Shows curLoad or one of the placeholder texts; it is disabled by default, enabled by
     * DstlocActions.onFieldEntry only when more than one load is on the device, and disabled again
     * on the next form entry.
     */
    public IEntryField efInvtid;
    public IWidgetActionValidator actInvtid;

    /**
     * The operator must rescan exactly curLoad here; ScanInvtidActions rejects any other text.
     */
    public IEntryField efScanInvtid;
    public IWidgetActionValidator actScanInvtid;

    public IEntryField efLeftright;

    public IEntryField efLodlvl;

    public IEntryField efNewShipId;

    public IEntryField efNewShipLineId;

    /**
     * Holds the pallet slot as it was before an override; onFormExit writes this value back onto
     * the trailer plan line that now holds curPalSlot.
     */
    public IEntryField efOldPalPos;

    public IEntryField efOrientation;

    /**
     * Hidden until a pallet-control, dock or policy check shows it; DstlocActions decides whether
     * entry is required and PalSlotActions enforces that.
     */
    public IEntryField efPalSlot;
    public IWidgetActionValidator actPalSlot;

    /**
     * Text "1" marks the slot as required for this trailer and "0" as not captured; set from the
     * operator's answer in DstlocActions and tested by PalSlotActions.
     */
    public IEntryField efPalSlotFlg;

    /**
     * When "1" at form entry, the pallet slot comes from OVERRIDE_PAL.palposidt instead of the
     * pallet position lookup; onFormExit writes "0" back on every exit.
     */
    public IEntryField efOvrrdePalFlg;

    public IEntryField efPosition;

    public IEntryField efPrtClientId;

    public IEntryField efPrtnum;

    public IEntryField efPrtnumInd;

    /**
     * Set to "1" when the trailer row already has a non-null pal_slot_flg, which stops
     * DstlocActions from asking the operator again, and "0" otherwise.
     */
    public IEntryField efPsfSetFlg;

    public IEntryField efStagingLoc;

    /**
     * Supplies the stop id to the check stop loaded command, the staging date update in
     * updateStgdte and the COMPLETE_STOP form.
     */
    public IEntryField efStopId;

    public IEntryField efTmpfld;

    public IEntryField efTmpqty;

    /**
     * The trailer's storage location; every load trailer command uses it as dstloc, and it is the
     * stoloc sent with the first-load and load-trailer exit points.
     */
    public IEntryField efTrlLoc;

    /**
     * Trailer identifier that most queries key on: trailer activity, trailer number, pallet slot
     * flag, car move lookup, load counters and the remaining-load search.
     */
    public IEntryField efTrlrId;

    public IEntryField efTrlrPlanId;

    public IEntryField efTrlrNum;

    public IEntryField efUntqty;

    public IEntryField efYardLoc;

    /**
     * Passed as pallet_pos_ovr_cod only by the load-level trailer load command; the sub-load and
     * detail branches do not send it.
     */
    public IEntryField efOvrrdcod;

    /**
     * Holds "*" while order notes exist; FkeyShowNotesCommand tests for non-empty text before
     * opening the notes display.
     */
    public IEntryField efIndicator;

    /**
     * Mirror of singleScanInProcess, written as "1" or "0" in onFormExit.
     */
    public IEntryField efSingleScanInProcess;
    
    /**
     * efLodCounterL shows the load's position and efLodCounterR the total, giving the "n of m"
     * counter filled near the end of onFormEntry.
     */
    public IEntryField efLodCounterL;
    public IEntryField efLodCounterR;

    /**
     * curTotal and curNumber persist between entries: curTotal is the largest count of matching
     * loads seen for the current trailer and curNumber the position shown; both go back to 1 when
     * the last position is reached or a count query fails.
     */
    private int curTotal = 1;
    private int curNumber = 1;
    /**
     * Trailer of the previous entry; a different trailer id forces curTotal to be taken from the
     * new count.
     */
    private String previousTrlrId = "";

    /**
     * Checked by FkeyOverrideCommand; onFormEntry sets it false on each entry and true only when
     * no special-indicator clause is set and a staging location is shown.
     */
    private boolean bAllowOvrd;
    private boolean scanForNextLoad;

    /**
     * True while several loads on the device are handled together; set by
     * checkSingleScanLoadForFluidLoad and cleared by backToPreviousForm, by Lodnum2Actions after
     * an id switch, and by onFormExit when exactly one load remains.
     */
    private boolean singleScanInProcess = false;

    public ICommand cmdFkeyBack;

    public ICommand cmdFkeyOvrdVehLodLim;

    public ICommand cmdFkeyOvrrdePalPos;

    public ICommand cmdFkeyOverride;

    public ICommand cmdFkeyBrowsePal;

    public ICommand cmdFkeyShowNotes;

    public ICommand cmdFkeyItmDtl;
    
    /**
     * Instance field initializers run after super(_display) returns, so this reads session as the
     * superclass constructor leaves it; its work queue supplies the oprcod for every move and
     * trailer load command.
     */
    public CWmdMtfUtil wmdMtf = 
            (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");

    /**
     * isStackCmpOn is true only for a pallet-controlled trailer whose carrier move has stack
     * complete on, and isPartialStack is true when the device stack has no trailer position; both
     * are recomputed on each entry and steer enableSingleScanMode.
     */
    private boolean isStackCmpOn = false;
    private boolean isPartialStack = false;
    /**
     * Identifier of the inventory being deposited, at load, sub-load or detail level per efLodlvl;
     * it may briefly hold the marker written by Lodnum2Actions, which onFormEntry detects and then
     * replaces.
     */
    private String curLoad = "";
    /**
     * Null until the first entry, then reset to empty on each entry; filled from the pallet
     * position lookup, the override variable, or at form exit from the operator's slot entry.
     */
    private String curPalSlot = null;
    /**
     * Set by the pallet override key; while true onFormExit skips the palletctl loadability check,
     * and it is set back to false at the end of onFormExit.
     */
    private boolean overridePalletSlot = false;

    /**
     * One of notesLoad and notesStoloc is always empty after enableSingleScanMode: a single load
     * fills notesLoad, several loads in single-scan mode fill notesStoloc with the device code;
     * both go to the order notes helpers.
     */
    private String notesLoad = "";
    private String notesStoloc = "";
    /**
     * Read once in the constructor from the global display variables; later code uses both these
     * copies and fresh getVariable calls.
     */
    private String _whId;
    private String _deviceCode;
    private String _usrId;
    /**
     * validLoc and splitLoc are set by DstlocActions.onFieldExit and read, then reset to false, by
     * onFormExit, so each new destination must be validated again.
     */
    private boolean validLoc = false;
    private boolean splitLoc = false;

    // constants for display messages
    public static final String DLG_DEPOSIT_LOAD = "dlgOkToDepositLoad";
    public static final String DLG_OK_COMPLETE_STOP = "dlgOkToCompleteStop";
    public static final String MSG_INV_LOC = "errInvalidLocnum";

    /**
     * Evaluates to the double-quoted list
     * "'PRE-DEPOSIT','MOVEFRMPRCARE','MVLSTFRMPRCORD','LOADTRLR','FSTLOADTRLR','DEPTOPRCARE'", the
     * same six names this form sends as GET_SERVICES.exitpnt; it is passed to the order notes
     * helpers.
     */
    public String exitpnt_lst = new StringBuffer()
        .append("\"")
        .append("'")
        .append("PRE-DEPOSIT")
        .append("',")
        .append("'")
        .append("MOVEFRMPRCARE")
        .append("',")
        .append("'")
        .append("MVLSTFRMPRCORD")
        .append("',")
        .append("'")
        .append("LOADTRLR")
        .append("',")
        .append("'")
        .append("FSTLOADTRLR")
        .append("',")
        .append("'")
        .append("DEPTOPRCARE")
        .append("'")
        .append("\"").toString();

    /**
     * True while the load, or in single-scan mode a load on the device, still owes serial numbers;
     * it clears the destination on entry, rejects a yard or trailer-number destination in
     * DstlocActions and keeps single-scan display off.
     */
    public boolean hasToCapSerNumForLod = false;

    /**
     * Either empty or the spcind condition set by setStgXfrSpclIndicator; appended to each move
     * inventory command, and while non-empty the location override key stays disabled.
     */
    private String spcindClause = "";

    /**
     * Constructor for FluidLoad
     * @param _display
     * @throws Exception
     */
    public FluidLoad(IDisplay _display) throws Exception
    {
        // Must run first; the display and session fields used from here on are not declared in
        // this class.
        super(_display);

        // Create Form.
        frmMain = display.createForm("FLUID_LOAD");

        // Add fw actions
        actFluidLoad = new FluidLoadActions();
        // Attaching the handler to the form rather than to a field is what routes form entry and
        // exit through FluidLoadActions.
        frmMain.addWidgetAction(actFluidLoad);

        // Add the segment
        segDef = frmMain.createSegment("segDef", false);

        // Add fields.
        efDstlocInpval = segDef.createEntryField("dstloc_inpval");
        // The hidden fields created from here never appear on screen; they hold working values
        // such as the translated location, flags and trailer data that the handlers and commands
        // share.
        efDstlocInpval.setVisible(false);

        efTmpqty = segDef.createEntryField("tmpqty");
        efTmpqty.setVisible(false);

        efNewShipLineId = segDef.createEntryField("new_ship_line_id");
        efNewShipLineId.setVisible(false);

        efStopId = segDef.createEntryField("stop_id");
        efStopId.setVisible(false);

        efNewShipId = segDef.createEntryField("new_ship_id");
        efNewShipId.setVisible(false);

        efPsfSetFlg = segDef.createEntryField("psf_set_flg");
        efPsfSetFlg.setVisible(false);

        efLodlvl = segDef.createEntryField("lodlvl");
        efLodlvl.setVisible(false);

        efTrlLoc = segDef.createEntryField("trl_loc");
        efTrlLoc.setVisible(false);

        efTrlrId = segDef.createEntryField("trlr_id");
        efTrlrId.setVisible(false);

        efTmpfld = segDef.createEntryField("tmpfld");
        efTmpfld.setVisible(false);

        efDstlocTranslated = segDef.createEntryField("dstloc_translated");
        efDstlocTranslated.setVisible(false);

        efPalSlotFlg = segDef.createEntryField("pal_slot_flg");
        efPalSlotFlg.setVisible(false);

        efOvrrdePalFlg = segDef.createEntryField("override_pal_flg");
        efOvrrdePalFlg.setVisible(false);

        // Apply any translation to screen titles.
        frmMain.setTitle("ttlFluidLoad");

        // The summary and placeholder texts start hidden; only their text is used, except loadsLbl
        // and the mixed-items pair, whose visibility onFormEntry and enableSingleScanMode toggle.
        loadsLbl = segDef.createStaticText("LoadsLbl");
        loadsLbl.setVisible(false);

        manyLoads = segDef.createStaticText("ManyLoads");
        manyLoads.setVisible(false);

        completeStack = segDef.createStaticText("CompleteStack");
        completeStack.setVisible(false);

        partialStack = segDef.createStaticText("PartialStack");
        partialStack.setVisible(false);

        // Display-only at first: DstlocActions.onFieldEntry enables it when more than one load is
        // on the device, and onFormEntry disables it again on the next entry.
        efInvtid = segDef.createEntryField("invtid", "InvtidLbl");
        efInvtid.setEnabled(false);
        efInvtid.setVisible(true);
        efInvtid.setEntryRequired(false);

        // Lodnum2Actions lets the operator switch to another load on the device by typing its id
        // in this field.
        actInvtid = new Lodnum2Actions();
        efInvtid.addWidgetAction(actInvtid);

        efUntqty = segDef.createEntryField("untqty", "UntqtyLbl");
        efUntqty.setEnabled(false);
        efUntqty.setVisible(true);
        efUntqty.setEntryRequired(false);

        mixedItemsLbl = segDef.createStaticText("MixedItemsLbl");
        mixedItemsLbl.setVisible(false);

        mixedItems = segDef.createStaticText("MixedItems");
        mixedItems.setVisible(false);

        efPrtnum = segDef.createEntryField("prtnum", "PrtnumLbl");
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);

        efPrtClientId = segDef.createEntryField("prt_client_id", "PrtClientIdLbl");
        efPrtClientId.setVisible(false);

        // The yard location, trailer number and staging location are shown read-only; destination
        // handling compares the operator's entry with them.
        efYardLoc = segDef.createEntryField("yard_loc", "YardLocLbl");
        efYardLoc.setEnabled(false);
        efYardLoc.setVisible(true);
        efYardLoc.setEntryRequired(false);

        efTrlrNum = segDef.createEntryField("trlr_num", "TrlrNumLbl");
        efTrlrNum.setEnabled(false);
        efTrlrNum.setVisible(true);
        efTrlrNum.setEntryRequired(false);

        efStagingLoc = segDef.createEntryField("staging_loc", "StagingLocLbl");
        efStagingLoc.setEnabled(false);
        efStagingLoc.setVisible(true);
        efStagingLoc.setEntryRequired(false);

        efDstloc = segDef.createEntryField("dstloc", "DstlocLbl");
        efDstloc.setEnabled(true);
        efDstloc.setVisible(true);
        efDstloc.setEntryRequired(true);

        // DstlocActions checks the load count when the field is entered and, on exit, validates
        // the location and decides split and pallet slot capture.
        actDstloc = new DstlocActions();
        efDstloc.addWidgetAction(actDstloc);

        // Starts hidden; DstlocActions and onFormEntry show, enable and require it depending on
        // pallet control, dock area and policy.
        efPalSlot = segDef.createEntryField("pal_slot", "PalSlotLbl");
        efPalSlot.setVisible(false);

        actPalSlot = new PalSlotActions();
        efPalSlot.addWidgetAction(actPalSlot);

        // Required rescan of curLoad; enableSingleScanMode hides it when several loads are handled
        // together, unless the trailer is pallet controlled without stack complete.
        efScanInvtid = segDef.createEntryField("scan_invtid", "ScanInvidLbl");
        efScanInvtid.setEnabled(true);
        efScanInvtid.setVisible(true);
        efScanInvtid.setEntryRequired(true);

        actScanInvtid = new ScanInvtidActions();
        efScanInvtid.addWidgetAction(actScanInvtid);
        
        // Both counters are read-only and share one label key; enableSingleScanMode hides them in
        // single-scan mode.
        efLodCounterL = segDef.createEntryField("lodcounterL", "lblOf");
        efLodCounterL.setEnabled(false);
        efLodCounterL.setVisible(true);
        efLodCounterL.setEntryRequired(false);

        efLodCounterR = segDef.createEntryField("lodcounterR", "lblOf");
        efLodCounterR.setEnabled(false);
        efLodCounterR.setVisible(true);
        efLodCounterR.setEntryRequired(false);

        efTrlrPlanId = segDef.createEntryField("trlr_plan_id");
        efTrlrPlanId.setVisible(false);

        efPosition = segDef.createEntryField("position");
        efPosition.setVisible(false);

        efHeight = segDef.createEntryField("height");
        efHeight.setVisible(false);

        efLeftright = segDef.createEntryField("leftright");
        efLeftright.setVisible(false);

        efOrientation = segDef.createEntryField("orientation");
        efOrientation.setVisible(false);

        efOldPalPos = segDef.createEntryField("oldPalPos");
        efOldPalPos.setVisible(false);

        // The override code stays hidden and disabled here, but its text still goes into the
        // load-level trailer load command.
        efOvrrdcod = segDef.createEntryField("ovrrdcod", "LblOvrrdcod");
        efOvrrdcod.setVisible(false);
        efOvrrdcod.setEnabled(false);

        efIndicator = segDef.createEntryField("indicator");
        efIndicator.setVisible(false);

        efSingleScanInProcess = segDef.createEntryField("single_scan_in_process");
        efSingleScanInProcess.setVisible(false);

        // Starts as an asterisk and hidden; setPrtnumIndicator shows it when the part number is
        // longer than the field is wide.
        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setText("*");

        // Cached once per instance; used for the trailer activity rows and the single-scan load
        // query in onFormExit.
        _whId = display.getVariable("global.wh_id");
        _deviceCode = display.getVariable("global.devcod");
        _usrId = display.getVariable("global.usr_id");

        // Add fkeys
        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        // Each function key follows the same steps: create the command, hide it, bind it to the
        // form, then bind it to its key constant; later code enables or shows them as conditions
        // allow.
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

        // The default cancel command is unbound so the back key's own command, which checks the
        // vehicle load limit first, handles leaving the form.
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        // The default refresh command is unbound before the vehicle-load-limit override key is
        // bound.
        frmMain.unbind(frmMain.getRefreshCommand());
        cmdFkeyOvrdVehLodLim = new FkeyOvrdVehLodLimCommand();
        cmdFkeyOvrdVehLodLim.setVisible(false);
        frmMain.bind(cmdFkeyOvrdVehLodLim);
        cmdFkeyOvrdVehLodLim.bind(WMDConstants.VK_FKEY_OVRD_VEH_LOD_LIM);

        cmdFkeyOvrrdePalPos = new FkeyOvrrdePalPosCommand();
        cmdFkeyOvrrdePalPos.setVisible(false);
        frmMain.bind(cmdFkeyOvrrdePalPos);
        cmdFkeyOvrrdePalPos.bind(WMDConstants.VK_FKEY_OVRRDE_PAL_POS);

        cmdFkeyOverride = new FkeyOverrideCommand();
        cmdFkeyOverride.setVisible(false);
        frmMain.bind(cmdFkeyOverride);
        cmdFkeyOverride.bind(WMDConstants.VK_FKEY_OVERRIDE);

        cmdFkeyBrowsePal = new FkeyBrowsePalCommand();
        cmdFkeyBrowsePal.setVisible(false);
        frmMain.bind(cmdFkeyBrowsePal);
        cmdFkeyBrowsePal.bind(WMDConstants.VK_FKEY_BROWSE);

        cmdFkeyShowNotes = new FkeyShowNotesCommand();
        cmdFkeyShowNotes.setVisible(false);
        // Disabled as well as hidden; setNotesAvailable turns it on only after notes are found.
        cmdFkeyShowNotes.setEnabled(false);
        frmMain.bind(cmdFkeyShowNotes);
        cmdFkeyShowNotes.bind(WMDConstants.VK_FKEY_SHOW_NOTES);

    }

    /**
     * Run the form logic.
     */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack
    {
        // Hands control to the form; from here the widget actions registered in the constructor
        // drive all work.
        frmMain.interact();
    }

    /**
     * Back key: returns to the previous form unless the device has reached its vehicle load limit.
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        /**
         * Constructor.
         */
        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        /**
         * Command callback.
         */
        public void execute(IContainer _container) throws XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, MocaException
        {
            int retStatus = 0;

            // The limit is checked only when this form was not itself recorded as the previous
            // form.
            if (!display.getVariable("INIT_POLICIES.prvfrm").equals("FLUID_LOAD"))
            {

                retStatus = CVehLodLimit.checkVehLoadLimit(
                            display.getVariable("INIT_POLICIES.veh_lod_limit"),
                            display.getVariable("global.wh_id"),
                            display.getVariable("global.devcod"), session);
                // A non-zero status means the vehicle load limit has been reached
                // and the Back is not allowed
                if (retStatus != 0)
                {
                    log.trace("The Back action on Fluid Load has been disabled " +
                              "because the number of the loads on device has reached " +
                              "the Vehicle Load Limit.");
                    // Returning without navigating keeps the operator on this form.
                    return;
                }
            }

            backToPreviousForm();
        }
    }

    /**
     * Key that records a vehicle load limit override for the device and then goes back, even when
     * recording the override failed.
     */
    private class FkeyOvrdVehLodLimCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        /**
         * Constructor.
         */
        public FkeyOvrdVehLodLimCommand()
        {
            super("cmdFkeyVehLimOverride", "FkeyOvrdVehLodLim", "lblFkeyOvrdVehLodLim", '9');
        }

        /**
         * Command callback.
         */
        public void execute(IContainer _container) throws XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, MocaException
        {
            // Same previous-form guard as the back key: the override is recorded only when the
            // previous form is not this one.
            if (!display.getVariable("INIT_POLICIES.prvfrm").equals("FLUID_LOAD"))
            {
                try
                {
                    // In order for the function to override the load limit,
                    // a device context entry needs to be installed.  To do this,
                    // a call is made to a library function.
                    CVehLodLimit.addVehLodLimitOverride(session, display);
                }
                catch (MocaException e)
                {
                    // An unexpected error occurred.
                    display.beep();
                    // A failed override is beeped, shown and traced but does not stop the
                    // navigation below.
                    frmMain.displayErrorMessage();
                    log.trace("Unable to add a veh_lod_limit_ovrd device context " +
                              "entry for devcod '" +
                              display.getVariable("global.devcod") +
                              "' and wh_id '" +
                              display.getVariable("global.wh_id") + "'.");
                }
            }

            efDstloc.clear();
            backToPreviousForm();
        }
    }

    /**
     * Pallet position override key; after two guards it opens the OVERRIDE_PAL form for curLoad.
     */
    private class FkeyOvrrdePalPosCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        /**
         * Constructor.
         */
        public FkeyOvrrdePalPosCommand()
        {
            super("cmdFkeyOvrrdePalPos", "FkeyOvrrdePalPos", "lblFkeyOvrrdePalPos", '8');
        }

        /**
         * Command callback.
         */
        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;

            // Both guards show the same message: pallet control must be installed and the slot
            // field must be visible.
            if (!display.getVariable("INIT_POLICIES.ispalletctlinstalled").equals("1"))
            {
                display.beep();
                frmMain.promptMessageAnyKey("errInventoryNotPalletControlled");
                frmMain.resetMessageLine();
                return;
            }
            if (!efPalSlot.isVisible())
            {
                display.beep();
                frmMain.promptMessageAnyKey("errInventoryNotPalletControlled");
                frmMain.resetMessageLine();
                return;
            }

            // The plan and placement fields are cleared so values from an earlier override are not
            // sent with the next load trailer command.
            efTrlrPlanId.clear();
            efPosition.clear();
            efHeight.clear();
            efLeftright.clear();
            efOrientation.clear();

            efOldPalPos.clear();

            // Remembers the slot before the override; onFormExit later writes this old value back
            // onto the plan line that holds the new slot.
            efOldPalPos.setText(curPalSlot);
            // Makes onFormExit skip the palletctl loadability check for this cycle.
            overridePalletSlot = true;
            // The OVERRIDE_PAL variables are set before the form is created and run, so the form
            // can read the load, location and the form it came from.
            display.setVariable("OVERRIDE_PAL.lodnum", curLoad);
            display.setVariable("OVERRIDE_PAL.stoloc", efDstloc.getText());
            display.setVariable("OVERRIDE_PAL.prvfrm", "FLUID_LOAD");

            newFrm = display.createFormLogic("OVERRIDE_PAL");
            newFrm.run();
        }
    }

    /**
     * Location override key; it opens TOOLS_OVERRIDE_LOC only when onFormEntry granted bAllowOvrd,
     * otherwise it only traces the refusal.
     */
    private class FkeyOverrideCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        /**
         * Constructor.
         */
        public FkeyOverrideCommand()
        {
            super("cmdFkeyOverride", "FkeyOverride", "lblFkeyOverrideLoc", '4');
        }

        /**
         * Command callback.
         */
        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;

            if (bAllowOvrd)
            {
                newFrm = display.createFormLogic("TOOLS_OVERRIDE_LOC");
                newFrm.run();
            }
            else
            {
                log.trace("The user is not authorized to perform a ship " +
                          "staging location override.");
            }
        }
    }

    private class FkeyBrowsePalCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        /**
         * Constructor.
         */
        public FkeyBrowsePalCommand()
        {
            super("cmdFkeyBrowsePal", "FkeyBrowsePal", "lblFkeyBrowse", '3');
        }

        /**
         * Command callback.
         */
        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;
            String sqlCommand = "";

            // Builds a lookup command that lists the device's loads for deposit in this warehouse
            // and keeps only the lodnum1 and attr columns.
            sqlCommand = "list rf loads for deposit " +
                            "  where devcod = '" + display.getVariable("global.devcod") + "'" +
                            "    and wh_id  = '" + display.getVariable("global.wh_id") + "'" +
                            " | choose data where columns = 'lodnum1,attr'";
            // LOOKUP_FORM reads its command from this variable, so it is set before the form is
            // created.
            display.setVariable("LOOKUP_FORM.sqlcmd", sqlCommand);
            newFrm = display.createFormLogic("LOOKUP_FORM", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
        }
    }

    /**
     * Opens order notes only while efIndicator holds text, which setNotesAvailable sets to "*"
     * when notes exist.
     */
    private class FkeyShowNotesCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        /**
         * Constructor.
         */
        public FkeyShowNotesCommand()
        {
            super("cmdFkeyShowNotes", "FkeyShowNotes", "lblFkeyShowNotes", '1');
        }

        /**
         * Command callback.
         */
        public void execute(IContainer _container) throws XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, MocaException
        {
            if ((efIndicator.getText() != null) && (efIndicator.getText().length() > 0))
            {
                // Marks the notes display as opened by hand, then shows notes for the same load or
                // device location that onFormEntry used to check for notes.
                display.setVariable("ORD_NOTES_DSP.mantriggerflg", "1");
                COrderNotesDsp.showOrderNotDsp(frmMain, display, session,
                        exitpnt_lst, notesLoad, "", notesStoloc, "", "");
            }

        }
    }

    private class FkeyItmDtlCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyItmDtlCommand()
        {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }

        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            // Passes the shown part number and client id to ITEM_DETAIL; the variables are set
            // after the form object is created but before it runs.
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());
            newForm.run();
        }
    }

    /**
     * Example: a 20-character part number in a field 12 wide shows the asterisk, while one of 12
     * or fewer hides it; the text is read on each call, so it must run after efPrtnum changes or
     * becomes visible.
     */
    private void setPrtnumIndicator()
    {
        // Raise a Indicator to specify the full prtnum is not showing
        if (efPrtnum.getText().length() > efPrtnum.getWidth())
        {
            efPrtnumInd.setVisible(true);
        }
        else
        {
            efPrtnumInd.setVisible(false);
        }
    }

    /**
     * Handler for the destination field; entry may unlock the inventory id field, and exit
     * validates the location, decides split or pallet slot capture and ends with the non-inventory
     * workflow check.
     */
    private class DstlocActions extends CWidgetActionAdapter
    {
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            // In single-scan mode with a stack placeholder in efInvtid, the load-count check is
            // skipped and efInvtid keeps its state.
            if (singleScanInProcess && (efInvtid.getText().equals(completeStack.getText()) ||
               efInvtid.getText().equals(partialStack.getText())))
            {
                return true;
            }

            // If the device holds more than one load, allow the inventory id
            // to be entered.
            MocaResults rs = null;
            try
            {
                // Only the row count matters; a failing query leaves efInvtid disabled and the
                // field is still entered.
                rs = session.executeDSQL("[" +
                                         "select invlod.lodnum " +
                                             "from invlod " +
                                             "where invlod.stoloc = '" + display.getVariable("global.devcod") + "'" +
                                             "    and invlod.wh_id  = '" + display.getVariable("global.wh_id") + "' " +
                                         "] ");
                if (rs.getRowCount() > 1)
                {
                    efInvtid.setEnabled(true);
                    frmMain.refresh();
                }
            }
            catch (MocaException e)
            {}

            return true;
        }

        /**
         * Steps run in order: copy and translate, paperwork validation or serial check, pallet
         * slot decisions, then the workflow check whose answer is the result; most failures clear
         * efDstloc and return false so the operator enters it again.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // rs starts as the session's global results and is replaced by each command below.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Copying first means efDstlocTranslated holds the raw entry when translation is
            // skipped.
            efDstlocTranslated.setText(efDstloc.getText());
            // Translation and paperwork checks run only when CMtfUtil.length reports 1 for the
            // field; any other result goes straight to the pallet control step.
            if (CMtfUtil.length(efDstloc) == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Translates the entered value for this warehouse; quoteText keeps a quote in
                    // the entry from ending the literal.
                    rs = session.executeDSQL("get translated storage location into " +
                                                   ":dstloc_inpval, :dstloc_translated " +
                                                   "where inpval = '" +
                                                     quoteText(efDstloc.getText()) + "' " +
                                                   "and wh_id = '" +
                                                     display.getVariable("global.wh_id") + "' ");
                }
                catch (MocaException e)
                {
                    // The exception's error code becomes retStatus, so one test below handles any
                    // failure.
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    // Invalid Location.
                    frmMain.promptMessageAnyKey(MSG_INV_LOC);
                    // After the invalid location prompt, the result of CMtfUtil.reenter with an
                    // empty identifier becomes the field's exit result.
                    return CMtfUtil.reenter("");
                }
                else
                if ((rs != null) && (retStatus == 0))
                {
                    // The into clause names dstloc_inpval and dstloc_translated, matching the
                    // hidden fields, and CMtfUtil.getResults is given the display after a
                    // successful command.
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                // Make sure we're at the Yard
                if (!efDstlocTranslated.getText().equals(efYardLoc.getText()) &&
                    !efDstlocTranslated.getText().equals(efTrlrNum.getText()))
                {
                    // Make sure that the paperwork is in-line with where we're
                    // at, unless service request is open
                    try
                    {
                        // Paperwork is validated only when the translated location is neither the
                        // yard location nor the trailer number; entering either of those leads to
                        // the serial-number check in the else branch instead.
                        rs = null;
                        retStatus = 0;
                        // validate rf dstloc checks the location against the staging location as
                        // dsploc, curLoad and its load level; its error code picks one of four
                        // outcomes below.
                        rs = session.executeDSQL(
                            "validate rf dstloc " +
                            "    where dsploc = '" + efStagingLoc.getText() + "'" +
                            "      and dstloc='" + quoteText(efDstlocTranslated.getText()) + "'" +
                            "      and lodnum = '" + quoteText(curLoad) + "'" +
                            "      and lodlvl = '" + efLodlvl.getText() + "'" +
                            "      and wh_id = '" + display.getVariable("global.wh_id") + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0)
                    {
                        // A valid paperwork location lets onFormExit run DEPOSIT_A with this
                        // destination.
                        validLoc = true;
                    }
                    else
                    if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                    {
                        // invalid Location
                        display.beep();
                        frmMain.promptMessageAnyKey(MSG_INV_LOC);
                        frmMain.resetMessageLine();
                        efDstloc.clear();
                        return false;
                    }
                    else
                    if (retStatus == WMDErrors.eINVALID_DOCK_DOOR)
                    {
                        // Partial load delivery may split the shipment when the
                        // split shipment policy is enabled.
                        if (!display.getVariable("INIT_POLICIES.splitshipment").equals("1"))
                        {
                            // Do not have the authority to split the shipment.
                            display.beep();
                            frmMain.promptMessageAnyKey(MSG_INV_LOC);
                            frmMain.resetMessageLine();
                            efDstloc.clear();
                            return false;
                        }

                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // A dock-door error can still pass as a shipment split, but only with
                            // the split policy on, this load valid for a split, and the trailer
                            // check below passing.
                            rs = session.executeDSQL(
                                    "validate inventory for shipment split " +
                                    "    where invtid = '" + curLoad + "' " +
                                    "      and wh_id = '" +
                                                  display.getVariable("global.wh_id") + "' ");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        if (retStatus != 0)
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey(MSG_INV_LOC);
                            frmMain.resetMessageLine();
                            efDstloc.clear();
                            return false;
                        }
                        else
                        {

                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // Third gate: validate trailer for ltl must succeed for the
                                // translated yard location in this warehouse.
                                rs = session.executeDSQL("validate trailer for ltl " +
                                        "    where yard_loc = '" +
                                                  quoteText(efDstlocTranslated.getText()) + "' " +
                                        "    and wh_id = '" +
                                                  display.getVariable("global.wh_id") + "' ");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }

                            if (retStatus != 0)
                            {
                                display.beep();
                                frmMain.promptMessageAnyKey(MSG_INV_LOC);
                                frmMain.resetMessageLine();
                                efDstloc.clear();
                                return false;
                            }

                            // Only after all three checks pass does splitLoc tell onFormExit to
                            // ask about and run the split.
                            splitLoc = true;
                        }
                    }
                    else
                    if (retStatus != 0)
                    {
                        // Any other error shows the session's last error message instead of the
                        // invalid location text.
                        frmMain.displayErrorMessage();
                        frmMain.resetMessageLine();
                        efDstloc.clear();
                        return false;
                    }

                }
                else
                {
                    // At the yard or trailer number the only check is pending serial capture,
                    // which rejects the entry.
                    if (hasToCapSerNumForLod)
                    {
                        frmMain.promptMessageAnyKey("errSerialNumNotCaptured");
                        efDstloc.clear();
                        return false;
                    }
                }
            }


            // see if we need to see if pallet or pallet slot is required
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.ispalletctlinstalled"),"1") == 0)
            {
                // see if on dock
                try
                {
                    // The pallet slot decisions run only when CMtfUtil.verify gives 0 for the
                    // pallet control policy against "1"; otherwise the slot field stays as
                    // onFormEntry left it.
                    rs = null;
                    retStatus = 0;
                    // A row means the translated location lies in a shipping dock area of this
                    // warehouse; an exception, such as no row, hides the slot field.
                    rs = session.executeDSQL("[" +
                                                   "select 'x' " +
                                                   "from locmst lm, aremst am " +
                                                   "where lm.arecod = am.arecod " +
                                                   "and lm.wh_id = am.wh_id " +
                                                   "and am.shp_dck_flg = 1 " +
                                                   "and lm.stoloc = '" +
                                                          quoteText(efDstlocTranslated.getText()) +
                                                        "' and lm.wh_id = '" +
                                                          display.getVariable("global.wh_id") +
                                              "' ]");
                }
                catch (MocaException e)
                {
                    // location is not in a shipping dock area
                    retStatus = e.getErrorCode();
                }
                if (retStatus == 0)
                {
                    // On a dock the slot becomes visible and optional until the trailer's flag
                    // decides otherwise.
                    efPalSlot.setEnabled(true);
                    efPalSlot.setVisible(true);
                    efPalSlot.setEntryRequired(false);

                    // see if we have already determined if we want to set
                    // the pallet slots
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Probes whether the trailer already has a pal_slot_flg; success writes
                        // "1" to efPsfSetFlg and any failure "0".
                        rs = session.executeDSQL("[" +
                                "select 'x' from trlr where pal_slot_flg is NOT NULL " +
                                "and trlr_id = '" + efTrlrId.getText() +"']");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    if (retStatus == 0)
                    {
                        efPsfSetFlg.setText("1");
                    }
                    else
                    if (retStatus != 0)
                    {
                        efPsfSetFlg.setText("0");
                    }

                    // see if we require the pallet slots
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Reads the flag itself into pal_slot_flg; if this fails, the visible,
                        // optional slot set above is left in place.
                        rs = session.executeDSQL(
                            "[select pal_slot_flg into :pal_slot_flg " +
                                "from trlr " +
                                "where trlr_id = '" + efTrlrId.getText() +"']");
                    }
                    catch (MocaException e)
                    {
                        // most likely don't need to capture the slots
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0)
                    {
                        if ((rs != null) && (retStatus == 0))
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }

						// only ask if we don't already have a preset value
                        if (CMtfUtil.verify(efPsfSetFlg.getText(),"1") == 0)
                        {
                            // The operator is asked only when CMtfUtil.verify gives 0 for
                            // efPsfSetFlg against "1" and the prompt policy command succeeds; a
                            // failing policy command hides the slot.
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL("validate rf prompt for pallet" +
                                    " position where wh_id = '" +
                                    display.getVariable("global.wh_id") + "'");
                            }
                            catch (MocaException e)
                            {
                                // most likely don't need to capture the slot
                                retStatus = e.getErrorCode();
                            }

                            if (retStatus == 0)
                            {
                                // A yes answer (1) stores flag 1 on the trailer and makes the slot
                                // required; any other answer stores 0 and hides the slot; a failed
                                // trailer update is ignored and the field settings still apply.
                                if (frmMain.promptMessageYN("dlgOkCaptureSlot") == 1)
                                {
                                    try
                                    {
                                        rs = null;
                                        retStatus = 0;
                        rs = session.executeDSQL(
                                        "change trailer where pal_slot_flg = 1 " +
                                        "and trlr_id = '" + efTrlrId.getText() +"'");
                        }
                        catch (MocaException e)
                        {
                                        // Update failed...move forward
                                        retStatus = e.getErrorCode();
                        }
                                    efPalSlot.setEnabled(true);
                        efPalSlot.setVisible(true);
                                    efPalSlot.setEntryRequired(true);
                                    efPalSlotFlg.setText("1");
                                }
                                else
                        {
                                    try
                                    {
                                        rs = null;
                                        retStatus = 0;
                        rs = session.executeDSQL(
                                        "change trailer where pal_slot_flg = 0 " +
                                        "and trlr_id = '" + efTrlrId.getText() +"'");
                    }
                                    catch (MocaException e)
                    {
                                        // Update failed...move forward
                                        retStatus = e.getErrorCode();
                                    }

                                    efPalSlot.setVisible(false);
                                    efPalSlotFlg.setText("0");
                                }
                }
                            else
                            if (retStatus != 0)
                                efPalSlot.setVisible(false);
                        }
                        else
                        if (CMtfUtil.verify(efPsfSetFlg.getText(),"1") == 1)
                        {
                            // With the flag already set on the trailer, efPalSlotFlg decides:
                            // compare giving 0 against "0" hides the slot, compare giving 1 makes
                            // it required.
                            if (CMtfUtil.compare(efPalSlotFlg.getText(),"0") == 0)
                            {
                                // Slots are not captured for this trailer.
                                efPalSlot.setVisible(false);
                            }
                            else if (CMtfUtil.compare(efPalSlotFlg.getText(),"0") == 1)
                            {
                                // Want the user to enter the slot.
                                efPalSlot.setEnabled(true);
                                efPalSlot.setVisible(true);
                        efPalSlot.setEntryRequired(true);
                    }
                }
            }
                }
                else
                if (retStatus != 0)
            {
                // not a dock location
                efPalSlot.setVisible(false);
            }
            }

            try
            {
                // The helper's boolean becomes the field's exit result, so it has the last word
                // even after every check above passed; a MocaException shows its message and
                // rejects the entry.
                if (CNonInventoryWrkflw.chkIncTrlrWrkflwViaIdChkIgBadId(frmMain, display, session,
                                                                  efDstlocTranslated.getText(),
                                                                  display.getVariable("global.wh_id")))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            catch (MocaException e)
            {
                frmMain.displayErrorMessage(e);

                return false;
            }


        }
    }

    private class PalSlotActions extends CWidgetActionAdapter
    {
        /**
         * Rejects an empty slot only when CMtfUtil.verify gives 1 for efPalSlotFlg against "1";
         * otherwise any value, empty included, is accepted.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // if slot is needed, make sure it has a value
            if (CMtfUtil.verify(efPalSlotFlg.getText(),"1") == 1 &&
                CMtfUtil.length(efPalSlot) == 0)
            {
                return CMtfUtil.reenter("");
            }
            return true;
        }
    }

    private class ScanInvtidActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // Accepts the scan only when it equals curLoad exactly, case and spaces included; a
            // mismatch beeps, shows errInvalidLodnum and returns false.
            if (efScanInvtid.getText().equals(curLoad))
            {
                return true;
            }
            else
            {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidLodnum");
                return false;
            }
        }
    }

    /**
     * Lets the operator switch to a different load on the device: the unchanged id or a
     * placeholder passes, any other id must be a load on the device and then starts DEPOSIT_A for
     * it.
     */
    private class Lodnum2Actions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;

            // Outside single-scan only the current load passes unchanged; in single-scan only the
            // three placeholder texts pass, so typing curLoad there still goes on to the device
            // check.
            if (!singleScanInProcess && efInvtid.getText().equals(curLoad))
            {
            return true;
        }
            else if (singleScanInProcess &&
                     (efInvtid.getText().equals(manyLoads.getText()) ||
                      efInvtid.getText().equals(completeStack.getText()) ||
                      efInvtid.getText().equals(partialStack.getText())))
            {
                return true;
            }

            // The exception, such as when no row matches, is the only failure signal; the result
            // rows are not read.
            try
            {
                // validate that the input value is a load on the device
                session.executeDSQL(
                        "[select 'x' from invlod " +
                        "  where stoloc = '" + display.getVariable("global.devcod") + "'" +
                        "    and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                        "    and lodnum = '" + quoteText(efInvtid.getText()) + "' ]");
            }
            catch (MocaException e)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidLodnum");
                return false;
            }

            // Mark curLoad so it no longer matches the scanned id; the next
            // form entry then runs in load mode for the scanned load.
            curLoad = "overridedWith"+efInvtid.getText();
            // Single-scan is turned off and the destination and scan fields cleared before
            // DEPOSIT_A runs with the typed id in DEPOSIT_A.lodnum.
            singleScanInProcess = false;
            efDstloc.clear();
            efScanInvtid.clear();
            display.setVariable("DEPOSIT_A.lodnum",efInvtid.getText());
            newFrm = display.createFormLogic("DEPOSIT_A");
            newFrm.run();

            return true;
        }
    }

    /**
     * Form-level handler holding the entry and exit logic; both methods share the enclosing class
     * fields rather than passing values.
     */
    private class FluidLoadActions extends CWidgetActionAdapter
    {
        /**
         * Prepares the screen for the next deposit; the order matters because later steps read
         * what earlier ones set: curLoad before the pallet and serial checks, the stack flags and
         * serial flag before single-scan display, and the notes targets before the notes check.
         */
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            boolean isOverriding = false;

            // Two trailer activity rows are written, one with the user and device and one as
            // SYSTEM; onFormExit calls removeTrailerActivity with the user's ids only.
            FormUtils.createTrailerActivity(session, efTrlrId.getText(),
                                            _usrId, _deviceCode, _whId, "Load");
            FormUtils.createTrailerActivity(session, efTrlrId.getText(),
                                            "SYSTEM", "SYSTEM", _whId, "Load");
            
            // if the curLoad is set to "overridedWith+lodnum" the load was
            // overridden by other inventory; force a load mode operation.
            if(curLoad.equals("overridedWith"+efInvtid.getText())) {
                isOverriding = true;
            }
            // Reset on each entry so the exit-time test for an operator-typed slot sees empty
            // unless a pallet position is found below.
            curPalSlot = "";
            loadsLbl.setVisible(false);
            mixedItemsLbl.setVisible(false);
            mixedItems.setVisible(false);
            efInvtid.setEnabled(false);
            efInvtid.setEntryRequired(false); 
            // A placeholder in efInvtid leaves curLoad as it was, so single-scan entries keep the
            // load chosen earlier.
            if (!efInvtid.getText().equals(manyLoads.getText()) &&
                !efInvtid.getText().equals(completeStack.getText()) &&
                !efInvtid.getText().equals(partialStack.getText()))
        {
                curLoad = efInvtid.getText(); 
        }
            efScanInvtid.clear();

            efDstlocTranslated.setText(efDstloc.getText());

            // Check whether the inventory is a stage transfer (RDT-STG-XFR)
            if(!efInvtid.getText().isEmpty()) {
                // Sets spcindClause for this load; the clause later disables the override key and
                // is added to each move inventory command.
                setStgXfrSpclIndicator();
            }
            
            // Java reads this as (not yard and not staging) or serial capture pending: a
            // destination equal to the staging location is kept, but it is still cleared while
            // serial numbers are owed.
            if ((!efDstloc.getText().equals(efYardLoc.getText())) &&
                (!efDstloc.getText().equals(efStagingLoc.getText())) || hasToCapSerNumForLod)
            {
                efDstloc.clear();
            }

            // In single-scan mode a destination already equal to the yard or staging location is
            // locked; every other case leaves the field editable.
            if((singleScanInProcess) &&
               (efDstloc.getText().equals(efYardLoc.getText()) ||
                efDstloc.getText().equals(efStagingLoc.getText())) &&
                !hasToCapSerNumForLod) {
                    efDstloc.setEnabled(false);
            } else {
                    efDstloc.setEnabled(true);
            }

            // Only existence matters: an exception, such as when the device holds no loads, clears
            // efInvtid so the following length test calls frmMain.formBack.
            try
            {
                // list loads for device
                rs = session.executeDSQL("[" +
                                               "select 'x'" +
                                               "   from invlod" +
                                               "   where stoloc = '" + display.getVariable("global.devcod") + "'" +
                                               "    and wh_id = '" + display.getVariable("global.wh_id") + "']");
                rs.next();
            }
            catch (MocaException e)
            {
                efInvtid.clear();
            }

            if (CMtfUtil.length(efInvtid) == 0)
            {
                // no load on the device, go back
                frmMain.formBack();
            }

            // Stack complete counts only for a pallet-controlled trailer;
            // checkTrailerForPalletControl runs its query on curLoad and checkStackCompleteRequest
            // on efTrlrId.
            if (checkTrailerForPalletControl() && checkStackCompleteRequest())
            {
                isStackCmpOn = true;
            }
            else
            {
                isStackCmpOn = false;
            }

            // validatePartialStack is true when the device's stack has no trailer position or its
            // command fails.
            if (validatePartialStack())
            {
                isPartialStack = true;
            }
            else
            {
                isPartialStack = false;
            }

            //We will not trigger the singleScanInProcess if we have an overriding
            if(!isOverriding && display.getVariable("INIT_POLICIES.issglscnlodenabled").equals("1"))
            {
                // Its return value is not used here; only its effect on singleScanInProcess
                // matters.
                checkSingleScanLoadForFluidLoad();
            }

            // Check if the serial numbers should be captured before be depositted
            checkAllSerNumCaptured();
            
            // Show the single scan mode only if no serial numbers
            // have to be captured
            if (singleScanInProcess && !hasToCapSerNumForLod)
            {
                // Single-scan view: a placeholder or the load in efInvtid, with scan field and
                // counters hidden unless the trailer is pallet controlled without stack complete.
                enableSingleScanMode(true);
            }
            else
            {
                enableSingleScanMode(false);

                // location already filled in, move focus to the inventory scan
                if(!efDstloc.getText().isEmpty()){
                    // When a destination is already present the cursor moves straight to the scan
                    // field.
                    efScanInvtid.setFocus();
                }
        }

            // Cleared before the staging location test further down decides whether to grant it
            // again.
            bAllowOvrd = false;

            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"Y") == 1)
            {
                // is 3pl installed
                efPrtClientId.setEnabled(false);
                efPrtClientId.setVisible(true);
                efPrtClientId.setEntryRequired(false);
            }

            // get the trailer number
            try
            {
                rs = null;
                retStatus = 0;
                // Fills trlr_num and trl_loc for this trailer; efTrlLoc becomes the dstloc of the
                // trailer load at exit.
                rs = session.executeDSQL("[" +
                            "select trlr_num, stoloc " +
                            "from trlr into :trlr_num, :trl_loc " +
                            "where trlr_id = '" +
                            efTrlrId.getText() + "' ] ");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if ((rs != null) && (retStatus == 0))
            {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }

            // Get the counter value
            try
            {
                rs = null;
                retStatus = 0;
                // Counts loads already stored at the trailer id, plus one, into lodcounterL; the
                // text set from curNumber below replaces what the field shows.
                rs = session.executeDSQL("[" +
                                           "select count(*)+1 " +
                                             "from invlod " +
                                             "into :lodcounterL " +
                                             "where stoloc = '" + efTrlrId.getText() + "' ] ");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if ((rs != null) && (retStatus == 0))
            {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
    }

            // See if we have performed any inventory part of a directed pick list
            if (display.getVariable("UNDIR_LIST_PICK.list_grp_id").length() > 0)
            {
                // see how many loads we have
                try
                {
                    // List pick branch: counts distinct loads on the device for this trailer
                    // within the list group, grouping by lodnum so each load counts once.
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("[select invlod.lodnum " +
                    "from invlod, " +
                    "       invsub, " +
                    "       invdtl, " +
                    "       pckwrk_view, " +
                    "       pcklst, " +
                    "       shipment_line " +
                    "       join ship_struct_view " +
                    "    on shipment_line.ship_id         = ship_struct_view.ship_id " +
                    "where invlod.lodnum = invsub.lodnum " +
                    "   and invsub.subnum = invdtl.subnum " +
                    "   and invdtl.ship_line_id         = shipment_line.ship_line_id " +
                    "   and pckwrk_view.list_id = pcklst.list_id " +
                    "   and pckwrk_view.list_grp_id = '" + 
                    display.getVariable("UNDIR_LIST_PICK.list_grp_id") + "' " +
                    "   and invlod.stoloc = '" + display.getVariable("global.devcod") + "' " +
                    "   and invlod.wh_id = '" + display.getVariable("global.wh_id") + "' " +
                    "   and trlr_id = '" + efTrlrId.getText() + "'" +
                    "  group by invlod.lodnum ] ");
                    rs.next();
                    // The row count of the grouped query is the number of loads still on the
                    // device for the trailer.
                    curNumber = rs.getRowCount();
                    // if curTotal is less the currentNumber then the load has changed
                    // then update cur total to newly added.
                    // If previous trailer id and the current trailer id is different
                    // then we know we have come from another trailer and move to new
                    // then update cur Total to newly find number.
                    if((curNumber > curTotal) || (!previousTrlrId.equals(efTrlrId.getText()))){
                        curTotal = curNumber;
                    }
                    // Example: three loads at first entry give curTotal 3 and position 3 - 3 + 1 =
                    // 1; with two left it shows 3 - 2 + 1 = 2, and with one left 3, after which
                    // both reset to 1.
                    curNumber = (curTotal - curNumber) + 1;
                    previousTrlrId = efTrlrId.getText();
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                    // A failed count shows 1 of 1.
                    curTotal = 1;
                    curNumber = 1;
                }
            }
            else
            {
                // see how many loads we have
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("[" +
                                                   "select count(*) CurTotal " +
                                                   "from invlod, " +
                                                   "       invsub, " +
                                                   "       invdtl, " +
                                                   "       shipment_line " +
                                                   "       join ship_struct_view " +
                                                   "    on shipment_line.ship_id = ship_struct_view.ship_id " +
                                                   "where invlod.lodnum = invsub.lodnum " +
                                                   "   and invsub.subnum = invdtl.subnum " +
                                                   "   and invdtl.ship_line_id = shipment_line.ship_line_id " +
                                                   "   and invlod.stoloc = '" + display.getVariable("global.devcod") + "' " +
                                                   "   and invlod.wh_id = '" + display.getVariable("global.wh_id") + "' " +
                                                   "   and trlr_id = '" + efTrlrId.getText() + "' ] ");
                    rs.next();
                    // Reads the count(*) of the joined load, sub-load, detail and shipment rows
                    // for this trailer on the device, with no list group filter.
                    curNumber = rs.getInt("CurTotal");
                    // if curTotal is less the currentNumber then the load has changed
                    // then update cur total to newly added.
                    // If previous trailer id and the current trailer id is different
                    // then we know we have come from another trailer and move to new
                    // then update cur Total to newly find number.
                    if((curNumber > curTotal) || (!previousTrlrId.equals(efTrlrId.getText()))){
                        curTotal = curNumber;
                    }
                    // Same position rule as the list pick branch: position shown equals curTotal
                    // minus the remaining count plus one.
                    curNumber = (curTotal - curNumber) + 1;
                    previousTrlrId = efTrlrId.getText();
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                    curTotal = 1;
                    curNumber = 1;
                }
            }

            efLodCounterR.setText(Integer.toString(curTotal));
            efLodCounterL.setText(Integer.toString(curNumber));
            // Reaching the last position resets both, so the next round starts from its own count.
            if(curNumber == curTotal){
                curTotal = 1;
                curNumber = 1;
            }


            // Pallet control branch: a found pallet position is shown read-only and can then be
            // changed only through the override key.
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.ispalletctlinstalled"),"1") == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("get pallet position where lodnum = '" +
                                                   curLoad + "'");
                }
                catch (MocaException e)
                {
                    // most likely is not pallet controlled
                    retStatus = e.getErrorCode();
                }

                if (retStatus == 0)
                {
                    if ((rs != null) && (retStatus == 0))
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }

                    // rs is now the global result set after getResults, and its pallet_pos becomes
                    // curPalSlot.
                    curPalSlot = rs.getString("pallet_pos");

                    // An override made on the OVERRIDE_PAL form wins: its position replaces the
                    // looked-up one and the single-scan view is switched off.
                    if(efOvrrdePalFlg.getText().equals("1")){
                        enableSingleScanMode(false);
                        curPalSlot = display.getVariable("OVERRIDE_PAL.palposidt");
                    }

                    // setValueForPalSlot may show a side, row and orientation form of the slot
                    // instead of the raw position.
                    setValueForPalSlot();
                    efPalSlot.setEnabled(false);
                    efPalSlot.setVisible(true);
                    efPalSlot.setEntryRequired(false);
                    // The slot before any override is kept for the plan-line exchange in
                    // onFormExit.
                    efOldPalPos.setText(curPalSlot);
                    cmdFkeyOvrrdePalPos.setEnabled(true);
                    frmMain.refresh();
                }
                else
                if (retStatus != 0)
                {
                    // see if the we require the user to capture the slot
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // No pallet position found: the slot is offered for optional capture only
                        // when this policy query returns a row.
                        rs = session.executeDSQL(
                        " [select 'x' " +
                        "    from poldat_view " +
                        "   where polcod = 'RDTALLOPR' " +
                        "     and polvar = 'LOADING' " +
                        "     and polval = 'PALLET-SLOTS-CAPTURED' " +
                        "     and rtnum1 = 1]");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0)
                    {
                        // allows user to capture
                        efPalSlot.setEnabled(true);
                        efPalSlot.setVisible(true);
                        efPalSlot.setEntryRequired(false);
                        cmdFkeyOvrrdePalPos.setEnabled(true);
                        frmMain.refresh();
                    }
                }
            }
            else
            {
                // pallet control is not installed
                cmdFkeyOvrrdePalPos.setEnabled(false);

                // Without pallet control the same policy query, when it returns a row, opens
                // OVERRIDE_PAL at once for curLoad instead of waiting for the key; otherwise the
                // slot is hidden and disabled.
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                        " [select 'x' " +
                        "    from poldat_view " +
                        "   where polcod = 'RDTALLOPR' " +
                        "     and polvar = 'LOADING' " +
                        "     and polval = 'PALLET-SLOTS-CAPTURED' " +
                        "     and rtnum1 = 1]");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                if (retStatus == 0)
                {
                    efPalSlot.setEnabled(true);
                    efPalSlot.setVisible(true);

                    display.setVariable("OVERRIDE_PAL.lodnum", curLoad);
                    display.setVariable("OVERRIDE_PAL.stoloc", efDstloc.getText());
                    display.setVariable("OVERRIDE_PAL.prvfrm", "FLUID_LOAD");
                    newFrm = display.createFormLogic("OVERRIDE_PAL");
                    newFrm.run();
                }
                else
                {
                    // no prompt set then ok to set as blank and disable
                    efPalSlot.setEnabled(false);
                    efPalSlot.setVisible(false);
                }
            }

            // A special-indicator clause always disables location override; otherwise override is
            // allowed exactly when a staging location is shown.
            if (!spcindClause.isEmpty())
            {
                cmdFkeyOverride.setEnabled(false);
            }
            // see if we allow overriding
            else
            if (efStagingLoc.getLength() > 0)
            {
                cmdFkeyOverride.setEnabled(true);
                bAllowOvrd = true;
            }
            else
            if (efStagingLoc.getLength() < 1 )
            {
                cmdFkeyOverride.setEnabled(false);
            }


            // Pre-deposit exit point: the GET_SERVICES form runs only with a staging location, but
            // the background services command runs for curLoad whenever the policy is on, and its
            // failure does not stop the entry.
            if (display.getVariable("INIT_POLICIES.exitpntpredeposit").equals("1"))
            {
                if (efStagingLoc.getText().length() > 0)
                {
                    // Set the header info
                    display.setVariable("GET_SERVICES.invtid",curLoad);
                    display.setVariable("GET_SERVICES.dstloc",efStagingLoc.getText());
                    display.setVariable("GET_SERVICES.stoloc",efStagingLoc.getText());
                    display.setVariable("GET_SERVICES.exitpnt_typ","SERVICE-OUTBOUND");
                    display.setVariable("GET_SERVICES.exitpnt","PRE-DEPOSIT");
                    newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                }

                // Call for Pre-Deposit
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                            " process predeposit background services " +
                            "  where invtid = '" + curLoad + "' " +
                            "     and wh_id  = '" + 
                            display.getVariable("global.wh_id") + "' ");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
            }

            // notesLoad and notesStoloc were set by enableSingleScanMode above, so the notes check
            // targets either the single load or the device location.
            if (COrderNotesDsp.checkOrderNotConfig(frmMain, display, session,
                    exitpnt_lst, notesLoad, "", notesStoloc, "", ""))
            {
                setNotesAvailable(true);
            }
            else
            {
                setNotesAvailable(false);
            }

            // Initialize the Prtnum Indicator
            setPrtnumIndicator();

            return true;
        }

        /**
         * Deposits and loads curLoad when the operator completes the form, then chooses where to
         * go next; efLodlvl selects the load, sub-load or detail branch, which differ in the id
         * column and in which service checks and exit points run.
         */
        public boolean onFormExit(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            // Sent as stack_cmpl_flg to the palletctl loadability check; becomes "0" when the
            // trailer's carrier move does not have stack complete on.
            String stack_cmpl_flg = "1";
            // Filled only when the staging location passes the processing area check; passed to
            // check stop loaded.
            String curBuildingId = null;

            display.beep();

            // Let the user know processing is under way.
            frmMain.displayMessage("stsProcessing");

            // Matches the user-side trailer activity row written in onFormEntry.
            FormUtils.removeTrailerActivity(session, efTrlrId.getText(), _usrId,
                                            _deviceCode, _whId);

            // Check to see if we are in the single-scan-mode
            try
            {
                rs = null;
                rs = session.executeDSQL("[" +
                               "select 'x' " +
                                 "from invlod " +
                                 "where stoloc = '" + display.getVariable("global.devcod") + "'" +
                                 "    and wh_id = '" + display.getVariable("global.wh_id") + "' ] ");

                // With exactly one load left single-scan is turned off, so the step below does not
                // replace curLoad.
                if (rs.getRowCount() == 1)
                {
                    singleScanInProcess = false;
                }
            }
            catch (MocaException e)
            {
            }

            // set current load information into invtid if
            // single-scan-mode is enabled
            if (singleScanInProcess && !hasToCapSerNumForLod)
            {
                // If single-scan-mode is enabled get invtid
                try
                {
                    rs = null;
                    // In single-scan the load deposited is the device's load with the lowest
                    // pallet_load_seq, whatever efInvtid shows; a failure keeps curLoad.
                    rs = session.executeCommand(
                                    "[select invlod.lodnum, " +
                                    "        pckwrk_hdr.pallet_load_seq " +
                                    "   from invlod, " +
                                    "        invsub, " +
                                    "        invdtl, " +
                                    "        pckwrk_hdr " +
                                    "  where invlod.lodnum = invsub.lodnum " +
                                    "    and invsub.subnum = invdtl.subnum " +
                                    "    and invdtl.wrkref = pckwrk_hdr.wrkref " +
                                    "    and invlod.wh_id  = pckwrk_hdr.wh_id " +
                                    "    and invlod.stoloc = '" + _deviceCode + "'" +
                                    "    and invlod.wh_id  = '" + _whId + "'" +
                                    "  order by pallet_load_seq]");

                    if ((rs != null) && rs.next())
                    {
                        curLoad = rs.getString("lodnum");
                    }
                }
                catch (MocaException e)
                {
                    // Leave lodnum unchanged.
                }
            }

            // If the user override the pallet slot, then override flag will be reset to 0
            efOvrrdePalFlg.setText("0");

            // Set the flag if single scan is enabled
            efSingleScanInProcess.setText(singleScanInProcess ? "1" : "0");

            // if we have identified the destination location post deposit to the new staging lane
            if (CMtfUtil.verify(efDstlocTranslated.getText(),efYardLoc.getText()) == 0
                    && CMtfUtil.verify(efDstlocTranslated.getText(), efTrlrNum.getText()) == 0)
            {
                // This deposit step runs when CMtfUtil.verify gives 0 for the translated
                // destination against both the yard location and the trailer number; a valid
                // paperwork location then opens DEPOSIT_A.
                if (validLoc)
            {
                    // Carry the current load over to the deposit form
                    if(hasToCapSerNumForLod) {
                        // DEPOSIT_A.lodnum is filled only while serial numbers are owed; the
                        // destination variables are set on every run.
                        display.setVariable("DEPOSIT_A.lodnum",curLoad);
                    }

                    display.setVariable("DEPOSIT_A.dstloc", efDstloc.getText());
                    display.setVariable("DEPOSIT_A.dstloc_translated", 
                                        efDstlocTranslated.getText());

                    frmMain.resetMessageLine();
                    newFrm = display.createFormLogic("DEPOSIT_A");
                    newFrm.run();
                }
                else
                if (splitLoc)
                {
                    // prompt for user if should continue with load split, if not.. reprompt for stoloc (yard).
                    if (frmMain.promptMessageYN("dlgOkToSplitShipment") == 0)
                    {
                        // They don't want to split, reset the destination location and force
                        // the user to change the information.
                efDstloc.clear();
                        // A no answer (0) clears both destination fields, turns off the
                        // single-scan view and calls CMtfUtil.reenter with the form identifier.
                        efDstlocTranslated.setText(efDstloc.getText());
                        frmMain.resetMessageLine();
                        enableSingleScanMode(false);
                        CMtfUtil.reenter(frmMain.getIdentifier());
                    }

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // The into clause names trl_loc, the hidden field whose text later serves
                        // as dstloc for the trailer load.
                        rs = session.executeDSQL("split inventory to trailer " +
                                "  where invtid = '" + curLoad + "' " +
                                "    and dckloc = '" + quoteText(efDstlocTranslated.getText()) + "' " +
                                "    and wh_id = '" +
                                display.getVariable("global.wh_id") + "' " +
                                "into :trl_loc");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0)
                    {
                        display.beep();
                        frmMain.displayErrorMessage();
                        frmMain.resetMessageLine();
                        efDstloc.clear();
                        efDstlocTranslated.setText(efDstloc.getText());
                        enableSingleScanMode(false);
                        CMtfUtil.reenter(frmMain.getIdentifier());
                    }
                    else
                    if ((rs != null) && (retStatus == 0))
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();

                        // yard location has been split, now proceed with deposit
                    }
                }
            }

            // Reset flags
            validLoc = false;
            splitLoc = false;

            // check pallet
            try
            {
                rs = null;
                retStatus = 0;
                // Pallet slot exchange: runs only when a pallet position exists for curLoad.
                rs = session.executeDSQL("get pallet position where lodnum = '" +
                                               curLoad + "'");
            }
            catch (MocaException e)
            {
                // most likely is not pallet controlled
                retStatus = e.getErrorCode();
            }

            if (retStatus == 0)
            {
                if ((rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                // Runs when CMtfUtil.verify gives 0 for the stored position against curPalSlot:
                // the plan line holding curPalSlot gets the old slot, then pick headers at the
                // stored position get curPalSlot.
                if (CMtfUtil.verify(CMtfUtil.getValue(rs, "pallet_pos"), curPalSlot) == 0)
                {
                    // if pallet slots have been changed, refresh the rows
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // The pipe feeds each selected plan id and line id into the update through
                        // @trlr_plan_id and @trlr_plan_line_id.
                        rs = session.executeDSQL("[select tpl.trlr_plan_id, tpl.trlr_plan_line_id " +
                                                 "  from trlr_plan tp, trlr_plan_line tpl " +
                                                 " where tp.trlr_id = '" + efTrlrId.getText() + "'" +
                                                 "   and tp.trlr_plan_id = tpl.trlr_plan_id" +
                                                 "   and tpl.pallet_pos_pctl = '" + quoteText(curPalSlot) + "']|" +
                                                 "[update trlr_plan_line" +
                                                 "    set pallet_pos_pctl = '" + efOldPalPos.getText() + "'" +
                                                 "  where trlr_plan_id = @trlr_plan_id" +
                                                 "    and trlr_plan_line_id = @trlr_plan_line_id]");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    if (retStatus == 0)
                    {
                        // if slots have been changed, then reset available slots
                        // here is where we pass the current and original pallet position
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // Second step, only after the plan update succeeds; @pallet_pos comes
                            // from the pallet position lookup piped into the update.
                            rs = session.executeDSQL("get pallet position where lodnum = '" +
                                                           curLoad + "'|" +
                                                           "[update pckwrk_hdr" +
                                                           "    set pallet_pos = '" + quoteText(curPalSlot) + "'" +
                                                           "  where pallet_pos = @pallet_pos]");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                    }
                }
            }

            // change the directed current staging location
            try
            {
                rs = null;
                retStatus = 0;
                // Records the staging location as the device's current location; the resulting
                // code is overwritten by later steps without being tested.
                rs = session.executeDSQL("change rf device " +
                                               "where devcod = '" + display.getVariable("global.devcod") + "' " +
                                               "and curstoloc = '" + efStagingLoc.getText() + "' " +
                                               "and wh_id = '" + display.getVariable("global.wh_id") + "' ");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            // check to see if we are ok to deposit
            if (display.getVariable("INIT_POLICIES.ispalletctlinstalled").equals("1") &&
                // directed mode
                display.getVariable("global.directed_mode").equals("Y"))
            {
                // The loadability check runs only with pallet control installed, directed mode on,
                // a visible slot and no override this cycle.
                if (efPalSlot.isVisible() && !overridePalletSlot)
                {
                    if (!checkStackCompleteRequest())
                    {
                        stack_cmpl_flg = "0";
                    }

                    // The trailer's car_move_id is piped into the palletctl check; any exception
                    // means the load is not loadable now and the operator must re-enter.
                    try
                    {
                        // Call for Check Loadable Inventory
                        session.executeDSQL(
                            "[select car_move_id " +
                            "   from car_move " +
                            "  where trlr_id = '" + efTrlrId.getText() + "'] " + "| " +
                            " check palletctl inventory for trailer load" +
                            " where invtid = '" + curLoad + "'" +
                            " and trlr_id = '" + efTrlrId.getText() + "'" +
                            " and car_move_id = @car_move_id" +
                            " and yard_loc = '" + quoteText(efDstlocTranslated.getText()) + "'" +
                            " and stack_cmpl_flg = " + stack_cmpl_flg +
                            " and wh_id = '" + display.getVariable("global.wh_id") + "' ");
                    }
                    catch (MocaException e)
                    {
                        // Display message.
                        display.beep();
                        frmMain.promptMessageAnyKey("errInventoryNotLoadable");
                        frmMain.resetMessageLine();
                        efDstloc.clear();
                        // Stay on this screen and allow them to re-enter.
                        enableSingleScanMode(false);
                        CMtfUtil.reenter(frmMain.getIdentifier());
                    }
                }
            }

            // if they changed the slot then set to new value
            if ((curPalSlot == null || curPalSlot.isEmpty())
                    && efPalSlot.isEntryRequired()
                    && efPalSlot.getText().length() > 0)
            {
                // An operator-typed slot is used only when no pallet position was found, entry was
                // required and text was given; it is trimmed first.
                curPalSlot = efPalSlot.getText().trim();
            }

            // Load-level branch, keyed on lodnum.
            if (CMtfUtil.verify(efLodlvl.getText(), "L") == 1)
            {
                // Check to see if we need to get a service
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Success here means a service is still required, so the operator is sent back
                    // to re-enter.
                    rs = session.executeDSQL("validate rf required service for load " +
                            "where invtid = '" + curLoad + "' " +
                            "and wh_id = '" +
                            display.getVariable("global.wh_id") + "' ");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                if (retStatus == 0)
                {
                    frmMain.promptMessageAnyKey("errServiceRequired");

                    efDstloc.clear();
                    enableSingleScanMode(false);
                    CMtfUtil.reenter(frmMain.getIdentifier());
                }

                try
                {
                    // no service required
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("check for first loading of order line " +
                            "where lodnum = '" + curLoad + "' " +
                            "and wh_id = '" +
                            display.getVariable("global.wh_id") + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                // The first-load exit point runs when the command reports no rows affected and the
                // policy check gives 1.
                if ((retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) &&
                    (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntfstloadtrlr"),"1") == 1))
                {
                    // Set the header info
                    display.setVariable("GET_SERVICES.invtid",curLoad);
                    display.setVariable("GET_SERVICES.stoloc", efTrlLoc.getText());
                    display.setVariable("GET_SERVICES.exitpnt_typ","SERVICE-OUTBOUND");
                    display.setVariable("GET_SERVICES.exitpnt","FSTLOADTRLR");
                    newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                }


            try
            {
                rs = null;
                retStatus = 0;
                    // Two commands joined by a semicolon: move the load from the device to the
                    // staging location, then pipe the trailer's car move into load trailer from
                    // staging to the trailer location; performPostDepositActions runs only if both
                    // complete without an exception.
                    rs = session.executeDSQL("move inventory " +
                            " where lodnum= '" + curLoad + "'" +
                            " and srcloc = '" + display.getVariable("global.devcod") + "'" +
                            " and dstloc = '" + efStagingLoc.getText() + "'" +
                            " and actcod = '" + "FLDLD" +
                            "' and oprcod = '" + wmdMtf.getWrkQue().getOprCod() +
                            "' and wh_id = '" + display.getVariable("global.wh_id") +
                            "' " + spcindClause +
                            "; " +
                            "[select car_move_id " +
                            " from car_move " +
                            " where trlr_id = '" + efTrlrId.getText() + "'] " + "| " +
                            "load trailer " +
                            " where lodnum='" + curLoad + "'" +
                            " and srcloc = '" + efStagingLoc.getText() + "'" +
                            " and dstloc = '" + efTrlLoc.getText() + "'" +
                            " and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                            " and actcod = '"+ "FLDLD" +"'" +
                            " and ignor_lm_trg_flg = 1 " +
                            "  and oprcod = '" + wmdMtf.getWrkQue().getOprCod() + 
                            "' and pal_slot = '" + quoteText(curPalSlot) + "'" +
                            " and trlr_id = '" + efTrlrId.getText() + "'" +
                            " and height = '" + efHeight.getText() + "'" +
                            " and position = '" + efPosition.getText() + "'" +
                            " and leftright = '" + efLeftright.getText() + "'" +
                            " and orientation = '" + efOrientation.getText() + "'" +            
                            " and pallet_pos_ovr_cod = '" + efOvrrdcod.getText() + "'" +
                            " and car_move_id = @car_move_id ");

                    // Perform the post deposit actions.
                    performPostDepositActions(curLoad);
                    frmMain.resetMessageLine();
            }
            catch (MocaException e)
            {
                    // Multiple loads on the device: briefly show the MOCA
                    // error message.
                    if (e.getErrorCode() == WMDErrors.eINT_INVALID_PALLETCTL_REPLAN_STATUS)
                    {
                        // Beep the terminal and display a message
                        // box with the corresponding error message.
                        display.beep();
                        // A palletctl replan status shows the error and opens DEPOSIT_A; retStatus
                        // stays 0 in that case, so the re-entry below does not run.
                        frmMain.displayErrorMessage(e);

                        // Let the user record the loads on the device.
                        newFrm = display.createFormLogic("DEPOSIT_A");
                        newFrm.run();
                    }
                    else
                    {
                retStatus = e.getErrorCode();
            }
                    
            }

            // Any other failure of the move, load or post-deposit actions shows the error, clears
            // the destination and asks for re-entry.
            if (retStatus != 0)
            {
                //reset fields
                frmMain.displayErrorMessage();
                efDstloc.clear();
                enableSingleScanMode(false);
                CMtfUtil.reenter(frmMain.getIdentifier());
            }

                try
                {
                    rs = null;
                    retStatus = 0;
                    // A successful processing area check gives the building id and enables three
                    // optional exit points, each opening its own GET_SERVICES form in turn.
                    rs = session.executeDSQL("validate rf processing area for location " +
                            "where stoloc = '" + efStagingLoc.getText() + "' " +
                            "and wh_id = '" + display.getVariable("global.wh_id") + "' ");
                }
                catch (MocaException e)
                {
                    // most likely not a processing area
                    retStatus = e.getErrorCode();
                }

                if (retStatus == 0)
                {
                    if (rs != null)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                        curBuildingId = CMtfUtil.getValue(rs, "bldg_id");
                    }

                    // Each of these exit points sends the staging location as stoloc; only the
                    // exitpnt value and its policy differ.
                    if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntdeptoprcare"), "1") == 1)
                    {
                        // Set the header info
                        display.setVariable("GET_SERVICES.invtid",curLoad);
                        display.setVariable("GET_SERVICES.stoloc", efStagingLoc.getText());
                        display.setVariable("GET_SERVICES.exitpnt_typ","SERVICE-OUTBOUND");
                        display.setVariable("GET_SERVICES.exitpnt","DEPTOPRCARE");
                        newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                    }
                    if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntmovfrmprcare"), "1") == 1)
                    {
                        // Set the header info
                        display.setVariable("GET_SERVICES.invtid",curLoad);
                        display.setVariable("GET_SERVICES.stoloc", efStagingLoc.getText());
                        display.setVariable("GET_SERVICES.exitpnt_typ","SERVICE-OUTBOUND");
                        display.setVariable("GET_SERVICES.exitpnt","MOVEFRMPRCARE");
                        newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                    }
                    if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntmvlstfrmprcord"), "1") == 1)
                    {
                        // Set the header info
                        display.setVariable("GET_SERVICES.invtid",curLoad);
                        display.setVariable("GET_SERVICES.stoloc", efStagingLoc.getText());
                        display.setVariable("GET_SERVICES.exitpnt_typ","SERVICE-OUTBOUND");
                        display.setVariable("GET_SERVICES.exitpnt","MVLSTFRMPRCORD");
                        newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                    }
                }

            // The trailer-load exit point runs whether or not the staging location is a processing
            // area, with the trailer location as stoloc.
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntloadtrlr"), "1") == 1)
            {
                // Set the header info
                display.setVariable("GET_SERVICES.invtid",curLoad);
                display.setVariable("GET_SERVICES.stoloc", efTrlLoc.getText());
                display.setVariable("GET_SERVICES.exitpnt_typ","SERVICE-OUTBOUND");
                display.setVariable("GET_SERVICES.exitpnt", "LOADTRLR");
                newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
            }

            // get the stop for the load
            try
            {
                rs = null;
                retStatus = 0;
                    // Fills stop_id for the load through its sub-loads, details, shipment lines
                    // and shipment; the stop feeds the staging date update, the stop-loaded check
                    // and the complete-stop form.
                    rs = session.executeDSQL("[select shipment.stop_id into :stop_id " +
                                             "   from invdtl, shipment_line, shipment, invsub " +
                                             "  where invdtl.subnum = invsub.subnum " +
                                             "    and invsub.lodnum = '" + curLoad + "'" +
                                             "    and shipment_line.ship_line_id = invdtl.ship_line_id " +
                                             "    and shipment.ship_id = shipment_line.ship_id ]");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (retStatus != 0)
            {
                frmMain.displayErrorMessage();
            }
            if ((rs != null) && (retStatus == 0))
            {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
        }
            else
            if (CMtfUtil.verify(efLodlvl.getText(), "L") == 0)
            {
        // Sub-load branch: same steps as the load branch but keyed on subnum, and the trailer load
        // sends no override code.
        if (CMtfUtil.verify(efLodlvl.getText(), "S") == 1)
        {
            // Check to see if we need to get a service
            try
            {
                rs = null;
                retStatus = 0;
                        rs = session.executeDSQL("validate rf required service for load " +
                                "where invtid = '" + curLoad + "' " +
                                "and wh_id = '" +
                                display.getVariable("global.wh_id") + "'");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            if (retStatus == 0)
            {
                frmMain.promptMessageAnyKey("errServiceRequired");

                efDstloc.clear();
                enableSingleScanMode(false);
                CMtfUtil.reenter(frmMain.getIdentifier());
            }

            try
            {
                // no service required
                rs = null;
                retStatus = 0;
                        rs = session.executeDSQL("check for first loading of order line " +
                                "where lodnum = '" + curLoad + "' " +
                                "and wh_id = '" +
                                display.getVariable("global.wh_id") + "'");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if ((retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) &&
                            (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntfstloadtrlr"),"1") == 1))
            {
                // Set the header info
                display.setVariable("GET_SERVICES.invtid",curLoad);
                display.setVariable("GET_SERVICES.stoloc", efTrlLoc.getText());
                display.setVariable("GET_SERVICES.exitpnt_typ","SERVICE-OUTBOUND");
                                display.setVariable("GET_SERVICES.exitpnt","FSTLOADTRLR");
                newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
            }

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Same move and trailer load pair as the load branch, keyed on subnum.
                        rs = session.executeDSQL("move inventory " +
                                " where subnum= '" + curLoad + "'" +
                                " and srcloc = '" + display.getVariable("global.devcod") + "'" +
                                " and dstloc = '" + efStagingLoc.getText() + "'" +
                                " and actcod = '" + "FLDLD" + "' " +
                                " and oprcod = '" + wmdMtf.getWrkQue().getOprCod() +
                                "' and wh_id  = '" + display.getVariable("global.wh_id") +
                                "' " + spcindClause +
                                "; " +
                                "[select car_move_id " +
                                " from car_move " +
                                " where trlr_id = '" + efTrlrId.getText() + "'] " + "| " +
                                "load trailer " +
                                " where subnum='" + curLoad + "'" +
                                " and srcloc = '" + efStagingLoc.getText() + "'" +
                                " and dstloc = '" + efTrlLoc.getText() + "'" +
                                " and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                                " and actcod = '" + "FLDLD" +"'" +
                                " and ignor_lm_trg_flg = 1 " +
                                "  and oprcod = '" + wmdMtf.getWrkQue().getOprCod() + 
                                "' and pal_slot = '" + quoteText(curPalSlot) + "'" +
                                " and trlr_id = '" + efTrlrId.getText() + "'" +
                                " and height = '" + efHeight.getText() + "'" +
                                " and position = '" + efPosition.getText() + "'" +
                                " and leftright = '" + efLeftright.getText() + "'" +
                                " and orientation = '" + efOrientation.getText() + "'");

                        // Perform the post deposit actions.
                        performPostDepositActions(curLoad);
                    }
                    catch (MocaException e)
                    {
                        // Multiple loads on the device: briefly show the MOCA
                        // error message.
                        if (e.getErrorCode() == WMDErrors.eINT_INVALID_PALLETCTL_REPLAN_STATUS)
                        {
                            // Beep the terminal and display a message
                            // box with the corresponding error message.
                            display.beep();
                            frmMain.displayErrorMessage(e);

                            // Let the user record the loads on the device.
                            newFrm = display.createFormLogic("DEPOSIT_A");
                            newFrm.run();
                        }
                        else
                    {
                            retStatus = e.getErrorCode();
                        }
                    }

            if (retStatus != 0)
            {
                frmMain.displayErrorMessage();
                efDstloc.clear();
                enableSingleScanMode(false);
                CMtfUtil.reenter(frmMain.getIdentifier());
            }

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("validate rf processing area for location " +
                                "where stoloc = '" + efStagingLoc.getText() + "' " +
                                "and wh_id = '" + display.getVariable("global.wh_id") + "'");
                    }
                    catch (MocaException e)
                    {
                        // most likely not a processing area
                        retStatus = e.getErrorCode();
                    }
            if (retStatus == 0)
            {
                if (rs != null)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                            curBuildingId = CMtfUtil.getValue(rs, "bldg_id");
                }

                if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntdeptoprcare"), "1") == 1)
                {
                    // Set the header info
                    display.setVariable("GET_SERVICES.invtid",curLoad);
                    display.setVariable("GET_SERVICES.stoloc", efStagingLoc.getText());
                    display.setVariable("GET_SERVICES.exitpnt_typ","SERVICE-OUTBOUND");
                    display.setVariable("GET_SERVICES.exitpnt","DEPTOPRCARE");
                    newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                }
                if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntmovfrmprcare"), "1") == 1)
                {
                    // Set the header info
                    display.setVariable("GET_SERVICES.invtid",curLoad);
                    display.setVariable("GET_SERVICES.stoloc", efStagingLoc.getText());
                    display.setVariable("GET_SERVICES.exitpnt_typ","SERVICE-OUTBOUND");
                    display.setVariable("GET_SERVICES.exitpnt","MOVEFRMPRCARE");
                    newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                }
                if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntmvlstfrmprcord"), "1") == 1)
                {
                    // Set the header info
                    display.setVariable("GET_SERVICES.invtid",curLoad);
                    display.setVariable("GET_SERVICES.stoloc", efStagingLoc.getText());
                    display.setVariable("GET_SERVICES.exitpnt_typ","SERVICE-OUTBOUND");
                    display.setVariable("GET_SERVICES.exitpnt","MVLSTFRMPRCORD");
                    newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                }
            }

            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntloadtrlr"), "1") == 1)
            {
                // Set the header info
                display.setVariable("GET_SERVICES.invtid",curLoad);
                display.setVariable("GET_SERVICES.stoloc", efTrlLoc.getText());
                display.setVariable("GET_SERVICES.exitpnt_typ","SERVICE-OUTBOUND");
                display.setVariable("GET_SERVICES.exitpnt", "LOADTRLR");
                newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
            }

                    // get the stop for the sub-load
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Stop lookup keyed directly on invdtl.subnum.
                        rs = session.executeDSQL("[select shipment.stop_id into :stop_id " +
                                                 "   from invdtl, shipment_line, shipment " +
                                                 "  where invdtl.subnum = '" + curLoad + "'" +
                                                 "    and shipment_line.ship_line_id = invdtl.ship_line_id " +
                                                 "    and shipment.ship_id = shipment_line.ship_id ]");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0)
                    {
                        frmMain.displayErrorMessage();
                    }
                    if ((rs != null) && (retStatus == 0))
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
        }
        else
        if (CMtfUtil.verify(efLodlvl.getText(), "S") == 0)
        {
                    // Detail branch: only the move, trailer load and stop lookup run, keyed on
                    // dtlnum, with no service or exit-point checks.
                    if (CMtfUtil.verify(efLodlvl.getText(), "D") == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                                rs = session.executeDSQL("move inventory " +
                                        " where dtlnum= '" + curLoad + "'" +
                                        " and srcloc = '" + display.getVariable("global.devcod") + "'" +
                                        " and dstloc = '" + efStagingLoc.getText() + "'" +
                                        " and actcod = '" + "FLDLD" +
                                        "' and oprcod = '" + wmdMtf.getWrkQue().getOprCod() +
                                        "' and wh_id = '" + display.getVariable("global.wh_id") +
                                        "' " + spcindClause +
                                        "; " +
                                        "[select car_move_id " +
                                        " from car_move " +
                                        " where trlr_id = '" + efTrlrId.getText() + "'] " + "| " +
                                        "load trailer " +
                                        " where dtlnum='" + curLoad + "'" +
                                        " and srcloc = '" + efStagingLoc.getText() + "'" +
                                        " and dstloc = '" + efTrlLoc.getText() + "'" +
                                        " and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                                        " and actcod = '" + "FLDLD" +"'" +
                                        " and ignor_lm_trg_flg = 1 " +
                                        "  and oprcod = '" + wmdMtf.getWrkQue().getOprCod() + 
                                        "' and pal_slot = '" + quoteText(curPalSlot) + "'" +
                                        " and trlr_id = '" + efTrlrId.getText() + "'" +
                                        " and height = '" + efHeight.getText() + "'" +
                                        " and position = '" + efPosition.getText() + "'" +
                                        " and leftright = '" + efLeftright.getText() + "'" +
                                        " and orientation = '" + efOrientation.getText() + "'");

                            // Perform the post deposit actions.
                            performPostDepositActions(curLoad);
                        }
                        catch (MocaException e)
                        {
                            // Multiple loads on the device: briefly show the MOCA
                            // error message.
                            if (e.getErrorCode() == WMDErrors.eINT_INVALID_PALLETCTL_REPLAN_STATUS)
                            {
                                // Beep the terminal and display a message
                                // box with the corresponding error message.
                                display.beep();
                                frmMain.displayErrorMessage(e);

                                // Let the user record the loads on the device.
                                newFrm = display.createFormLogic("DEPOSIT_A");
                                newFrm.run();
                            }
                        else
                    {
                                retStatus = e.getErrorCode();
                            }
                        }

                        if (retStatus != 0)
                        {
                            frmMain.displayErrorMessage();
                            efDstloc.clear();
                            enableSingleScanMode(false);
                            CMtfUtil.reenter(frmMain.getIdentifier());
                        }


                // get the stop for the detail
                try
                {
                    rs = null;
                    retStatus = 0;
                            rs = session.executeDSQL("[select shipment.stop_id into :stop_id " +
                                                     "   from invdtl, shipment_line, shipment " +
                                                     "  where invdtl.dtlnum = '" + curLoad + "'" +
                                                     "    and shipment_line.ship_line_id = invdtl.ship_line_id " +
                                                     "    and shipment.ship_id = shipment_line.ship_id ]");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    frmMain.displayErrorMessage();
                }
                if ((rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
            }
        }
    }

            // Cleared so a later DEPOSIT_A run does not pick up this load id.
            display.setVariable("DEPOSIT_A.lodnum","");
            if ((scanForNextLoad) && display.getVariable("INIT_POLICIES.issglscnlodenabled").equals("1"))
            {
                efDstloc.clear();
            }
            scanForNextLoad = false;


            // When the previous form was IDENTIFY_LOAD it becomes PUTAWAY_LOAD, which changes
            // where backToPreviousForm leads.
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"),"IDENTIFY_LOAD") == 1)
            {
                display.setVariable("INIT_POLICIES.prvfrm","PUTAWAY_LOAD");
            }

            // Runs after the deposit, so its device query sees whether any of this trailer's
            // inventory is still on the device.
            updateStgdte();

            // see if the stop has been fully loaded
            try
            {
                rs = null;
                retStatus = 0;
                // check stop loaded fails while the stop is not fully loaded; that failure sends
                // the operator to the next load.
                rs = session.executeDSQL("check stop loaded " +
                    " where stop_id = '" + efStopId.getText() + "'" +
                    "    and bldg_id = '" + curBuildingId + "'" +
                    "    and wh_id   = '" + _whId + "'");
            }
            catch (MocaException e)
            {
                // Most likely stop isn't loaded
                retStatus = e.getErrorCode();
            }
            if (retStatus != 0)
            {
                // there are remaining loads for the trailer, move to next
                checkRemainingLoadsForTrailer();
            }

            // autocompletestop: CMtfUtil.compare giving 0 asks the operator first, 1 goes straight
            // to COMPLETE_STOP, and -1 moves to the next load.
            if (CMtfUtil.compare(display.getVariable("INIT_POLICIES.autocompletestop"), "1") == 0)
            {
                // take user to complete stop screen if a complete stop is required
                if (frmMain.promptMessageYN(DLG_OK_COMPLETE_STOP) == 0)
                {
                    // move to next load
                    checkRemainingLoadsForTrailer();
                }
                else
                {
                    // move to complete stop
                    display.setVariable("COMPLETE_STOP.stop_id", efStopId.getText());
                    // The form is cleared before COMPLETE_STOP runs, and the part-number indicator
                    // text is set back to its asterisk after the clear.
                    frmMain.clearForm();
                    efPrtnumInd.setText("*");
                    newFrm = display.createFormLogic("COMPLETE_STOP");
                    newFrm.run();

                }
            }
            else
            if (CMtfUtil.compare(display.getVariable("INIT_POLICIES.autocompletestop"), "1") == 1)
            {
                // take the user to complete stop screen if a complete stop is required
                display.setVariable("COMPLETE_STOP.stop_id", efStopId.getText());
                frmMain.clearForm();
                efPrtnumInd.setText("*");
                newFrm = display.createFormLogic("COMPLETE_STOP");
                newFrm.run();
            }
            else if (CMtfUtil.compare(display.getVariable("INIT_POLICIES.autocompletestop"),"1") == -1)
            {
                // move to next load
                checkRemainingLoadsForTrailer();
            }

            // Reset overridePalletSlot for next iteration
            overridePalletSlot = false;

            return false;
        }
    }

    /**
     * This method will un-assign the user from all the current
     * car_move_max_users records. essentially deletes them where they are being
     * assigned to the carrier move in question.
     *
     * @param invtid
     * @throws Exception
     */
    private void removeCarMovUsr(String invtid) throws Exception
    {
        // need to remove car move when pallet is put down.
        if ((invtid != null) && (invtid.trim().length() > 0))
        {
            // Null or blank ids skip the call; otherwise the trimmed id, device, user and
            // warehouse are passed with three null filters, and a failure is shown rather than
            // thrown so the deposit continues.
            try
            {
                // UN-assign any carrier move users tied to the specified
                // inventory identifier.
                CCarMovMaxUsers.removeCarrierMoveAssignments(session,
                                                             display
                                                                 .getVariable("global.devcod"),
                                                             display
                                                                 .getVariable("global.usr_id"),
                                                             null, null, null,
                                                             invtid.trim(),
                                                             display
                                                                 .getVariable("global.wh_id"));
            }
            catch (MocaException e)
            {
                // An unexpected error occurred.
                display.beep();
                frmMain.displayErrorMessage(e);
            }
        }
    }

    /**
     * This method will perform several post deposit actions for the currently
     * deposited load and should be called immediately after a successful
     * deposit has been performed. The on form exit will call this method after
     * the deposit has been successfully performed for the current deposited
     * load.
     *
     * @param invtid
     * @throws Exception
     */
    private void performPostDepositActions(String invtid) throws Exception
    {
        // Car Move Max Users
        // Removes car move users for a car move
        removeCarMovUsr(invtid);

        // Remove the veh_lod_limit_ovrd device context.
        try
        {
            // A failure here is beeped, shown and traced but not thrown.
            CVehLodLimit.removeVehLodLimitOverride(session, display);
        }
        catch (MocaException e)
        {
            // An unexpected error occurred.
            display.beep();
            frmMain.displayErrorMessage();
            log.trace("Unable to remove veh_lod_limit_ovrd device context " +
                      "entries for devcod '" +
                      display.getVariable("global.devcod") + "' and wh_id '" +
                      display.getVariable("global.wh_id") + "'.");
        }

        // Attempt to remove any devcon entries for the xrf_src_stg
        // that might have been retrieved.
        try
        {
            // Clears the device context entry that setStgXfrSpclIndicator looks for; no rows
            // affected is tolerated, but any other error is rethrown and reaches onFormExit's
            // catch as a failed deposit.
            session.executeCommand(" clear device context " +
                    "   where dev_varnam = 'xrf_src_stg' " +
                    "     and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                    "     and value = '" + invtid + "'");
        }
        catch (MocaException e)
        {
            // If we failed to clear the device context because the
            // device context did not existed then ignore the error.
            if  (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED)
            {
                // Re-raise the exception.
                throw e;
            }
        }
    }

    /**
     * Method backToPreviousForm.
     *
     * @throws NullPointerException
     * @throws ClassNotFoundException
     * @throws XFormAlreadyOnStack
     * @throws XInvalidState
     * @throws XInvalidRequest
     * @throws XInvalidArg
     * @throws XFailedRequest
     * @throws MocaException
     */
    private void backToPreviousForm() throws NullPointerException,
        ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
        XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            // Clears the destination, scan, single-scan flag and DEPOSIT_A.lodnum, then runs
            // INIT_POLICIES.prvfrm, or DEPOSIT_A when CMtfUtil.length reports 0 for that field;
            // other results run neither form.
            AFormLogic newFrm = null;

            // clear unprocessed fields if we go back
            efDstloc.clear();
            efScanInvtid.clear();
            singleScanInProcess = false;
            display.clearField("DEPOSIT_A.lodnum");

            // previous form
            if (CMtfUtil.length(display.getEntryField("INIT_POLICIES.prvfrm")) == 1)
            {
                newFrm = display.createFormLogic(display.getVariable("INIT_POLICIES.prvfrm"));
                newFrm.run();
            }
            else
                if (CMtfUtil.length(display.getEntryField("INIT_POLICIES.prvfrm")) == 0)
            {
                newFrm = display.createFormLogic("DEPOSIT_A");
                newFrm.run();
            }
    }

    /**
     * Check whether single-scan loading applies to the loads on the device
     * for the current trailer.
     * @return true if the fluid load is in single-scan process mode
     */
    private boolean checkSingleScanLoadForFluidLoad()
    {
        // The command's success is the answer: it sets singleScanInProcess true, which later calls
        // return at once until another method clears it; an exception sets it false.
        String cmdStr = null;

        // The single-scan flag has already been set to true, so just return true.
        if (singleScanInProcess)
        {
            return true;
        }

        try
        {

            cmdStr = String.format(" check single scan loading for fluid load " +
                             "    where devcod = '%s' " +
                             "      and wh_id = '%s' " +
                             "      and trlr_id = '%s' ",
                             display.getVariable("global.devcod"),
                             display.getVariable("global.wh_id"),
                             efTrlrId.getText());

            session.executeCommand(cmdStr);

            singleScanInProcess = true;

            return true;
        }
        catch (MocaException e)
        {
            singleScanInProcess = false;
            return false;
        }
    }

    private void enableSingleScanMode(boolean flag) throws Exception
    {
        // flag true builds the single-scan view: the mixed-items check, then the efInvtid text
        // from load count, pallet control and stack flags; flag false only sets the notes targets;
        // both cases then set visibility and refresh.
        MocaResults rs = null;

        if (flag)
        {
            // Find out whether the loads on the device hold mixed items.
            try
            {
                // More than one distinct part and lot pair on the device shows the mixed-items
                // text instead of the part number; a failing query shows the part number.
                rs = session.executeDSQL(
                    "[select distinct invdtl.prtnum, " +
                    "        invdtl.lotnum " +
                    "   from invdtl, " +
                    "        invsub, " +
                    "        invlod " +
                    "  where invdtl.subnum = invsub.subnum " +
                    "    and invsub.lodnum = invlod.lodnum " +
                    "    and invlod.stoloc = '" + display.getVariable("global.devcod") + "'" +
                    "    and invlod.wh_id  = '" + display.getVariable("global.wh_id") + "' ] ");

                if (rs.getRowCount() > 1)
                {
                    mixedItemsLbl.setVisible(true);
                    mixedItems.setVisible(true);
                    efPrtnum.setVisible(false);
                    efPrtnumInd.setVisible(false);
                }
                else
                {
                    mixedItemsLbl.setVisible(false);
                    mixedItems.setVisible(false);
                    efPrtnum.setVisible(true);

                    // Raise a Indicator to specify the full prtnum is not showing
                    setPrtnumIndicator();
                }
            }
            catch (MocaException e)
            {
                mixedItemsLbl.setVisible(false);
                mixedItems.setVisible(false);
                efPrtnum.setVisible(true);

                // Raise a Indicator to specify the full prtnum is not showing
                setPrtnumIndicator();
            }

            // Get the loads on the device
            try
            {
                rs = session.executeDSQL(
                    "[select 'x' from invlod " +
                    "  where stoloc = '" + display.getVariable("global.devcod") + "'" +
                    "    and wh_id = '" + display.getVariable("global.wh_id") + "']");
            }
            catch (MocaException e)
            {}

            // With several loads on the device show a summary text or the
            // current load, depending on pallet control and stack complete.
            if (rs != null && rs.getRowCount() > 1)
            {                
                // Text for several loads: a pallet-controlled trailer with stack complete shows
                // the partial or complete stack text, one without stack complete shows curLoad,
                // and a trailer without pallet control shows the many-loads text.
                if (checkTrailerForPalletControl())
                {
                    // trailer is pallet controlled
                    if (isStackCmpOn)
                {
                        // stack complete
                        if (isPartialStack)
                        {
                            // set the invtid value = partial stack
                            efInvtid.setText(partialStack.getText());
                }
                        else
                        {
                            // set the invtid value = complete stack
                            efInvtid.setText(completeStack.getText());
                        }
            }
                    else
            {
                        // stack complete no
                        // just let the operator scan the inventory
                        efInvtid.setText(curLoad);
            }
                }
                else
                {
                    // trailer is not pallet controlled
                    efInvtid.setText(manyLoads.getText());
        }

                // set the notesStoloc = devcod 
                notesStoloc = display.getVariable("global.devcod");
                // set notesLoad = "" because there are several loads
                notesLoad = "";
            }
            else
            {
            // With one load, efInvtid shows curLoad and the notes follow that load.
            efInvtid.setText(curLoad);
                // set notesLoad because there is a single load
                notesLoad = curLoad;
                // set notesStoloc to ""
                notesStoloc = "";
            }
        }
        else
        {
            notesLoad = curLoad;
            // set notesStoloc to ""
            notesStoloc = "";
        }

        // In single-scan the loads label shows and quantity, scan and counters hide; with flag
        // false the reverse applies.
        loadsLbl.setVisible(flag);
        efUntqty.setVisible(!flag);
        efScanInvtid.setVisible(!flag);
        efLodCounterR.setVisible(!flag);
        efLodCounterL.setVisible(!flag);

        // If trailer is pallet controlled and stack complete is off
        // then keep the scan field and counters visible
        if (!isStackCmpOn && checkTrailerForPalletControl())
        {
            // A pallet-controlled trailer without stack complete keeps the scan and counters
            // visible in both modes and clears any scan text.
            efScanInvtid.clear();
            efScanInvtid.setVisible(true);
            efLodCounterR.setVisible(true);
            efLodCounterL.setVisible(true);
        }

        frmMain.refresh();
    }

    /**
     * This method will determine if stack complete is on for the current trailer
     * identifier.
     *
     * @return
     * @throws Exception
     */
    private boolean checkStackCompleteRequest() throws Exception
    {
        // Get the Carrier Move from the Trailer
        MocaResults rs = null;
        try
        {
            // The first bracket finds the trailer's car move and pipes its id into the second,
            // which reads the transport mode's stack_cmpl_flg; the first row decides and any
            // exception means false.
            rs = session.executeDSQL(
                    "[select car_move_id " +
                    "   from car_move " +
                    "  where trlr_id = '" + efTrlrId.getText() + "'] " + "| " +
                    "[select wh_trnsp_mode.stack_cmpl_flg, " +
                    "        car_move.car_move_id " +
                    "   from car_move " +
                    "   join wh_trnsp_mode " +
                    "     on wh_trnsp_mode.trnsp_mode = car_move.trans_mode " +
                    "    and wh_trnsp_mode.wh_id = car_move.wh_id " +
                    "  where car_move.car_move_id = @car_move_id " +
                    "    and car_move.wh_id = '" + display.getVariable("global.wh_id") + "']");

            rs.next();
            String car_move_id = rs.getString("car_move_id");
            log.trace("Stack Complete Flag is " + rs.getBoolean("stack_cmpl_flg") + " For Carrier Move " + car_move_id);
            return rs.getBoolean("stack_cmpl_flg");
        }
        catch (MocaException e)
        {
            // If an error occurs then just bail out and presume stack complete is not on.
            return false;
        }
    }

    /**
     * This method will determine if pallet control is on for the current load.
     *
     * @return
     * @throws Exception
     */
    private boolean checkTrailerForPalletControl() throws Exception
    {
        try
        {
            // Looks up carcod and srvlvl from curLoad's shipment and pipes them to validate
            // palletctl enabled; success means pallet control, any exception means none, and each
            // call reruns both commands.
            session.executeCommand(
                    String.format(
                            "   [select ship_struct_view.carcod, " +
                            "           ship_struct_view.srvlvl " +
                            "      from invlod, " +
                            "           invsub, " +
                            "           invdtl, " +
                            "           ship_struct_view, " +
                            "           shipment_line     " +
                            "     where invsub.subnum       = invdtl.subnum  " +
                            "       and invsub.lodnum       = invlod.lodnum " +
                            "       and shipment_line.ship_line_id =  invdtl.ship_line_id " +
                            "       and ship_struct_view.ship_id = shipment_line.ship_id  " +
                            "       and invlod.lodnum       = '%s'] " +
                            "   |    validate palletctl enabled " +
                            "      where carcod = @carcod  " +
                            "        and srvlvl = @srvlvl  " +
                            "        and wh_id = '%s'",
                            curLoad,
                            display.getVariable("global.wh_id")));
            // Trailer is Pallet Controlled
            return true;
        }
        catch (MocaException e)
        {
            // Trailer is not Pallet Controlled
            return false;
        }
    }

    /**
     * This method will run check palletctl stack complete on device.
     *
     * @return true if no trailer position is returned, meaning the stack is partial.
     * @throws Exception
     */
    private boolean validatePartialStack() throws Exception
    {
        // Call the check palletctl stack complete on device command.
        // If this method fails, meaning no returned value it will
        // assume that the current stack has not been completed.
        MocaResults rs = null;
        try
        {
            // The command's first row is read for trlr_position.
            rs = session.executeCommand(
                    "check palletctl stack complete on device " +
                    "    where devcod = '" + display.getVariable("global.devcod") + "'" +
                    "      and wh_id = '" + display.getVariable("global.wh_id") + "'");
            rs.next();
            // A null or blank trlr_position is turned into an exception, so that case and a failed
            // command both reach the catch and report a partial stack; a non-blank position
            // returns false.
            if (rs.isNull("trlr_position") || rs.getString("trlr_position").trim().length() == 0)
            {
                throw new MocaException(WMDErrors.eDB_NO_ROWS_AFFECTED);
            }
            return false;
        }
        catch (MocaException e)
        {
            // check palletctl stack complete on device threw a not found, assume the stack has not been completed.
            return true;
        }
    }

    /**
     * This method will set the efPalSlot to a  value
     *
     * @return void
     * @throws Exception
     */

    private void setValueForPalSlot() throws Exception
    {
        // See if we have more than one load on device
        MocaResults rs = null;
        try
        {
            // The slot text is composed only with more than one load on the device; otherwise the
            // raw curPalSlot is shown.
            rs = session.executeDSQL(
                    "[select 'x' from invlod " +
                    "  where stoloc = '" + display.getVariable("global.devcod") + "'" +
                    "    and wh_id = '" + display.getVariable("global.wh_id") + "']");
        }
        catch (MocaException e)
        {}
        //If we have more than one load then it might requires to update
        //the efPalSlot for the corresponding lpn
        if ((rs != null) && (rs.getRowCount() > 1))
        {
            try
            {
                // Composition needs the single-scan policy on, checkSingleScanLoadForFluidLoad
                // true, stack complete on and no override flag; that call can also turn
                // singleScanInProcess on.
                if (display.getVariable("INIT_POLICIES.issglscnlodenabled").equals("1"))
                {
                    if (checkSingleScanLoadForFluidLoad())
                    {
                        // Show the pallet position components only
                        // when the pallet position is not overridden.
                        if(isStackCmpOn && efOvrrdePalFlg.getText().equals("0")){
                            rs = session.executeCommand("get palletctl pallet" +
                                                        " position components" +
                                                        "   where pallet_pos = '" + quoteText(curPalSlot) + "' ");
                            rs.next();
                            // Example: components A, 12 and B display as A12-B; a failed component
                            // lookup leaves efPalSlot with its earlier text.
                            String new_pal_pos = rs.getString("trlr_side") +
                                                 rs.getString("row") + "-" +
                                                 rs.getString("orientation");
                            efPalSlot.setText(new_pal_pos);
                        } else {
                            efPalSlot.setText(curPalSlot);
                        }
            }
                    else
            {
                        efPalSlot.setText(curPalSlot);
            }
        }
                else
                {
                    efPalSlot.setText(curPalSlot);
                }
            }
            catch (MocaException e)
            {
            }
        }
        else
        {
            // With at most one load on the device, or a failed count, the raw curPalSlot is shown.
            efPalSlot.setText(curPalSlot);
        }
    }


    private void checkRemainingLoadsForTrailer() throws Exception
    {
        MocaResults rs = null;
        String command = null;

        AFormLogic newFrm = null;
        try
        {
            // First asks for the next palletctl load work on the shipping trailers at the
            // translated yard location whose status is not D; any error is ignored.
            rs = session.executeDSQL(
                    "  [select car_move.car_move_id car_move_id, " +
                    "         trlr.trlr_id trlr_id " +
                    "     from car_move, " +
                    "         trlr " +
                    "    where car_move.trlr_id = trlr.trlr_id " +
                    "      and trlr.yard_loc = '" + quoteText(efDstlocTranslated.getText()) + "'" +
                    "      and trlr.trlr_stat != '" + "D" + "' " +
                    "      and trlr.trlr_cod = '" + "SHIP" + "' " +
                    "      and trlr.yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "'" +
                    "] " +
                    "  | " +
                    "  assign palletctl next load work for trailer " +
                    "   where car_move_id = @car_move_id " +
                    "     and usr_id = '" + display.getVariable("global.usr_id") + "'" +
                    "     and wh_id = '" + display.getVariable("global.wh_id") + "'");
        }
        catch (MocaException ex)
        {}


        // If the device holds inventory for some other trailer, the search below looks for a load
        // for this trailer; every path ends by running DEPOSIT_A, with DEPOSIT_A.lodnum set only
        // when that search finds a load.
        try
        {
            // see if the device holds inventory for another trailer
            command = String.format(
                    "  [select 'x' " +
                    "     from invlod, " +
                    "          invsub, " +
                    "          invdtl, " +
                    "          ship_struct_view, " +
                    "          shipment_line    " +
                    "    where invsub.subnum       = invdtl.subnum" +
                    "      and invsub.lodnum       = invlod.lodnum" +
                    "      and shipment_line.ship_line_id =  invdtl.ship_line_id" +
                    "      and ship_struct_view.ship_id = shipment_line.ship_id" +
                    "      and invlod.stoloc       = '%s'" +
                    "      and invlod.wh_id        = '%s'" +
                    "      and ship_struct_view.trlr_id != '%s' ]",
                    display.getVariable("global.devcod"),
                    display.getVariable("global.wh_id"),
                    efTrlrId.getText());

            // throws a not found if there is no such inventory
            session.executeCommand(command);

            // This search links details to shipment lines through pckwrk_dtl rather than
            // invdtl.ship_line_id; the first row's lodnum is passed to DEPOSIT_A.
            try
            {
                // search shipping load for this trailer
                command = String.format(
                        "    [select invlod.lodnum" +
                        "       from invlod, " +
                        "            invsub, " +
                        "            invdtl, " +
                        "            pckwrk_dtl, " +
                        "            ship_struct_view, " +
                        "            shipment_line" +
                        "      where invsub.subnum       = invdtl.subnum" +
                        "        and invsub.lodnum       = invlod.lodnum" +
                        "        and pckwrk_dtl.wrkref       = invdtl.wrkref" +
                        "        and shipment_line.ship_line_id =  pckwrk_dtl.ship_line_id" +
                        "        and ship_struct_view.ship_id = shipment_line.ship_id" +
                        "        and invlod.stoloc       = '%s'" +
                        "        and invlod.wh_id        = '%s'" +
                        "        and ship_struct_view.trlr_id = '%s']",
                        display.getVariable("global.devcod"),
                        display.getVariable("global.wh_id"),
                        efTrlrId.getText());
                rs = session.executeCommand(command);
                rs.next();
                display.setVariable("DEPOSIT_A.lodnum", rs.getString("lodnum"));
                newFrm = display.createFormLogic("DEPOSIT_A");
                newFrm.run();
            }
            catch (MocaException e)
            {
                // no more load for this trailer,
                // send back to deposit screen
                newFrm = display.createFormLogic("DEPOSIT_A");
                newFrm.run();

            }
        }
        catch (MocaException e)
        {
            // no inventory for another trailer on the device
            newFrm = display.createFormLogic("DEPOSIT_A");
            newFrm.run();
        }
    }

    /**
     * Marks shipment lines staged after a deposit and, once this trailer's inventory has left the
     * device, stamps the stop's shipments with a staging date.
     */
    public void updateStgdte() throws Exception
    {
        MocaResults rs = session.getGlobalMocaResults();
        int retStatus = 0;
        String strLodnum = "";
        String strSubnum = "";
        String strDtlnum = "";

        boolean stageFlg = false;

        // choose the inventory identifier by load level
        if (efLodlvl.getText().equals("L"))
        {
            // Only the identifier matching efLodlvl is filled; the other two stay empty strings in
            // the query below.
            strLodnum = curLoad;
        }
        else
        if (!efLodlvl.getText().equals("L"))
        {
            if (efLodlvl.getText().equals("S"))
            {
                strSubnum = curLoad;
            }
            else
            if (!efLodlvl.getText().equals("S") &&
                efLodlvl.getText().equals("D"))
            {
                strDtlnum = curLoad;
            }
        }

        // Check to see if all picks have been deposited to stage based on lodnum, subnum, or dtlnum
        try
        {
            rs = null;
            retStatus = 0;
                // Selects ship lines whose applied pick quantity has reached the pick quantity for
                // the matching inventory; only the first row's ship_id is used.
                rs = session.executeDSQL("[select pckwrk_view.ship_line_id, pckwrk_view.ship_id " +
                                     "   from pckwrk_view, inventory_view " +
                                     "  where inventory_view.ship_line_id = pckwrk_view.ship_line_id " +
                                     "    and inventory_view.wh_id = pckwrk_view.wh_id " +
                                     "    and (inventory_view.lodnum = '" + strLodnum + "' " +
                                     "     or inventory_view.subnum  = '" + strSubnum + "' " +
                                     "     or inventory_view.dtlnum  = '" + strDtlnum + "' )" +
                                     "    and inventory_view.wh_id = '" +
                                     display.getVariable("global.wh_id") + "' " +
                                     "  group by pckwrk_view.ship_line_id, pckwrk_view.ship_id " +
                                     " having sum(pckwrk_view.appqty) >= sum(pckwrk_view.pckqty )" +
                                     " ]");
        }
        catch (MocaException e)
        {
            retStatus = e.getErrorCode();
        }

        if ((retStatus == 0) && (rs != null))
        {
            rs.next();

            // ensure ok, for stage
            try
            {
                // check ok to stage shipment must succeed before any line is updated.
                session.executeDSQL(
                        "check ok to stage shipment " +
                        "          where ship_id = '" +
                        rs.getString("ship_id") + "'");
            }
            catch (MocaException e)
            {
                // Do nothing
                retStatus = e.getErrorCode();
            }

            if (retStatus == 0)
            {
                // retrieve all the ship lines for the ship id
                try
                {
                        // Lines whose linsts is C, E, B or K are left out.
                        rs = session.executeDSQL(
                                "[select ship_line_id " +
                                "    from shipment_line " +
                                "  where linsts not in ('C','E','B','K') " +
                                "   and ship_id = '" +
                                rs.getString("ship_id") + "']");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
            }

            if ((retStatus == 0) && (rs != null))
            {
                // update the staged quantity for each ship line
                rs.reset();
                while (rs.next())
                {
                    try
                    {
                        // Example: inpqty 4 and stgqty 6 become stgqty 10 and inpqty 0; lines with
                        // inpqty 0 are skipped, and the first failure stops the loop and leaves
                        // stageFlg false.
                        session.executeDSQL(
                        "[update shipment_line " +
                            "   set stgqty = (inpqty + stgqty), " +
                            "       inpqty = 0 " +
                            " where ship_line_id = '" +
                            rs.getString("ship_line_id") + "'" +
                            "   and inpqty != 0]");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                        break;
                    }
                }
                if (retStatus == 0)
                {
                    stageFlg = true;
                }
            }
        }

        try
        {
            retStatus = 0;
            // An exception here, such as no rows, means none of this trailer's inventory remains
            // on the device.
            session.executeDSQL(
                    "[select 'X' " +
                    "   from invlod " +
                    "   join invsub " +
                    "     on invlod.lodnum = invsub.lodnum " +
                    "   join invdtl " +
                    "     on invsub.subnum = invdtl.subnum " +
                    "   join shipment_line " +
                    "     on invdtl.ship_line_id = shipment_line.ship_line_id " +
                    "   join ship_struct_view " +
                    "     on shipment_line.ship_id = ship_struct_view.ship_id " +
                    "  where invlod.stoloc       = '" + display.getVariable("global.devcod") + "' " +
                    "    and invlod.wh_id        = '" + display.getVariable("global.wh_id") + "' " +
                    "    and ship_struct_view.trlr_id = '" + efTrlrId.getText() + "'" +
                    " ]");
        }
        catch (MocaException e)
        {
            retStatus = e.getErrorCode();
        }

        // if there is no more load left on the device
        // the stage date should be updated.
        if (stageFlg && retStatus != 0)
        {
            try
            {
                retStatus = 0;
        // The stop's shipments get the database's current date only where stgdte is still null, so
        // a later run does not change it.
        session.executeDSQL(
        // Update the stgdte = current date on the base of the shipment
        " [update shipment " +
        "     set stgdte = sysdate " +
        "   where stop_id = '" + efStopId.getText() + "' " +
        "     and stgdte is null " +
        " ]");
            }
        catch (MocaException e)
            {
                retStatus = e.getErrorCode();
        }
    }
    }

    private void setNotesAvailable(boolean notesAvail)
    {
        // Keeps the indicator and the notes key in step: both visible with "*" when notes exist,
        // both hidden and empty otherwise; the indicator is never editable.
        efIndicator.setVisible(notesAvail);
        efIndicator.setEnabled(false);
        efIndicator.setText(((notesAvail) ? "*" : ""));

        cmdFkeyShowNotes.setVisible(notesAvail);
        cmdFkeyShowNotes.setEnabled(notesAvail);
    }

    /**
     * Check if the serial numbers of the load are captured before be seen to RDT.
     */
    private void checkAllSerNumCaptured() throws Exception
    {
        MocaResults rs = session.getGlobalMocaResults();
        StringBuilder errCaptSerLodLst = new StringBuilder();
        int retStatus = 0;

        // Single-scan checks every load on the device; otherwise only curLoad is checked.
        if (singleScanInProcess)
        {
            String separator  = "";

            try
            {
                rs = session.executeDSQL(
                    "[select lodnum from invlod " +
                    "  where stoloc = '" + display.getVariable("global.devcod") + "'" +
                    "    and wh_id = '" + display.getVariable("global.wh_id") + "']");

                while (rs.next())
                {
                    try
                    {
                        // Success means serials are still owed for that load; the first such load
                        // becomes curLoad and is shown in efInvtid.
                        session.executeDSQL(" list serial numbers for capture " +
                                                   " where lodnum = '" + rs.getString("lodnum") + "'");

                        if(errCaptSerLodLst.length() <= 0){
                           curLoad = rs.getString("lodnum");
                           efInvtid.setText(curLoad);
                        }

                        // Builds the list as " L1" then ", L2", giving " L1, L2" for two loads.
                        String curLod = String.format("%s %s", separator, rs.getString("lodnum"));
                        errCaptSerLodLst.append(curLod);
                        separator = ",";

                        // Once the flag is already set only the first owing load is needed, so the
                        // loop stops there.
                        if(hasToCapSerNumForLod)
                        {
                            break;
                        }
                    }
                    catch (MocaException e)
                    {
                        // No serial numbers required to be captured for the lod.
                        retStatus = e.getErrorCode();
                    }
                }

                if (errCaptSerLodLst.length() > 0)
                {
                    // The message, with ^LOADLIST^ replaced by the list, is shown only when the
                    // flag was not already set, so later entries do not prompt again.
                    if (!hasToCapSerNumForLod)
                    {
                       String msg =  "";
                       msg = session.getMlsCatalogEntry("errSerialNumNotCapturedForLoads");
                       msg = msg.replace("^LOADLIST^", errCaptSerLodLst.toString());
                       frmMain.promptMessageAnyKey(msg);
                       hasToCapSerNumForLod = true;
                    }

                    // Returning here keeps the flag true.
                    return;
                }

                // Reached only when no load on the device owes serials.
                hasToCapSerNumForLod = false;
            }
            catch (MocaException e) {}
        }
        else
        {
            try
            {
                rs = null;
                retStatus = 0;
                // Without single-scan, success prompts errSerialNumNotCaptured on every entry and
                // sets the flag; any exception clears it.
                rs = session.executeDSQL(" list serial numbers for capture" +
                                               " where lodnum = '" + curLoad + "'");
            }
            catch (MocaException e)
            {
                // No serial numbers required to be captured for the lod.
                retStatus = e.getErrorCode();
            }

            if(retStatus == 0)
            {
                // Raise a Message to specify Serial Numbers has to capture first
                frmMain.promptMessageAnyKey("errSerialNumNotCaptured");
                hasToCapSerNumForLod = true;
            } else {
                hasToCapSerNumForLod = false;
            }
        }

    }

    /**
     * Determine if the inventory is an stage transfer inventory and set the
     * spcindClause if it is.
     */
    private void setStgXfrSpclIndicator() throws Exception
    {
        MocaResults rs = null;

        // Reset first so a load without a matching device context entry sends no clause.
        spcindClause = "";

        try
        {
            rs = null;
            // Translates efInvtid into its dtlnum, subnum and lodnum and pipes them into a search
            // of xrf_src_stg device context entries matching any of the three.
            rs = session.executeCommand(
                 "get translated inventory identifier " +
                 "    where id = '" + quoteText(efInvtid.getText()) + "' " +
                 "      and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                 "|" +
                 "[select value " +
                 "   from device_context " +
                 "  where dev_varnam = 'xrf_src_stg'" +
                 "    and (value = @dtlnum" +
                 "     or  value = @subnum" +
                 "     or  value = @lodnum)]");

            rs.next();

            if (!rs.isNull("value") &&
                 rs.getString("value").trim().length() > 0)
            {
                // A non-blank value adds the spcind condition to later move inventory commands;
                // performPostDepositActions removes the entry after deposit.
                spcindClause = " and spcind = 'RDT-STG-XFR'";
            }
        }
        catch (MocaException e)
        {
            // No rows affected means no stage transfer; any other error propagates out of
            // onFormEntry.
            if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED)
            {
                throw e;
            }
        }
    }

    /**
     * Doubles single quotes so a value stays one quoted literal in a command.
     */
    private static String quoteText(String value)
    {
        // Example: A'B becomes A''B; null is returned as null.
        return (value == null) ? null : value.replace("'", "''");
    }

    /**
     * A logger that writes Log messages.
     */
    private static final Logger log = Logger.getLogger(FluidLoad.class);
}

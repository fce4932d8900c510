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
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.COrderNotesDsp;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.FormUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class LoadTrlrDps extends AFormLogic
{
    public boolean formReturn;

    // MTF Form
    public IWidgetActionValidator actLoadTrlrDps;
    public IFormSegment segDef;
    public IEntryField efCarMov;
    public IEntryField efTrlrNum;
    public IEntryField efSCAC;
    public IEntryField efDock;
    public IEntryField efDstLoc;
    public IEntryField efLodnum;
    public IEntryField efScanLodnum;
    public IEntryField efStopId;
    public IEntryField efWaybil;
    public IEntryField efSTG;

    public IWidgetActionValidator actDstLoc;
    public IWidgetActionValidator actLodnum;
    public IWidgetActionValidator actScanLodnum;

    // The Pallet Slot field shows the pallet position of the load
    // inside the trailer.
    public IEntryField efPalSlot;
    public IWidgetActionValidator actPalSlot;

    // These four fields are the pallet_pos fields.
    public IEntryField efHeight;
    public IEntryField efLeftright;
    public IEntryField efOrientation;
    public IEntryField efPosition;

    // This field is used to house the old pallet position
    public IEntryField efOldPalPos;

    // This field holds the pallet position override code,
    // passed through on loads.
    public IEntryField efOvrrdPalcod;

    // This field is the Order Notes Indicator.  If this
    // field is visible, then the operator is capable of
    // hitting the show notes fkey.  If not, then they
    // cannot.
    public IEntryField efIndicator;

    // Form Commands
    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyHold;
    public ICommand cmdFkeyOvrdVehLodLim;
    public ICommand cmdFkeyOvrrdePalPos;
    public ICommand cmdFkeyBrowsePal;
    // The Show Notes Fkey is used to show the Order Notes display form.
    public ICommand cmdFkeyShowNotes;

    private String curLoad = "";
    private String curPalletPos = "";
    /**
     * Empty when the deposit shows a single load. Otherwise it holds the label shown in the Load
     * field, and setUpForPalletControl() may replace it with the complete or partial stack text.
     */
    private String lblMany = "";
    // This flag identifies that Single Scan Loading is in process
    private boolean singleScanLoadingInProcess = false;
    /**
     * trailerId comes from the next deposit load and may be replaced by the trailer found at the
     * dock. trailerLocation is the stoloc used as dstloc for load trailer.
     */
    private String trailerId, trailerLocation;

    /**
     * True when slot capture is on for the trailer at the dock; PalSlotActions then refuses an
     * empty slot.
     */
    private boolean palletSlotFlag = false;
    // This is the flag which indicates whether the operator overrode the pallet position
    private boolean overridePalletSlot = false;

    

    // Class Level Variables
    private String devCod;
    private String whId;
    private String usrId;
    private boolean directedMode;
    private boolean palletControlInstalled;

    // Order Notes Fields
    private String notesLoad = "";
    /**
     * Order notes are looked up either for a load with an empty location, or for the device
     * location with an empty load when the Load field shows lblMany.
     */
    private String notesStoloc = "";

    // The following slice of Java Code contains the
    // creation and definition of the exit points to
    // use for order notes.
    private String exitpnt_lst = new StringBuffer("\"").append("'")
            .append("MOVEFRMPRCARE").append("',").append("'")
            .append("MVLSTFRMPRCORD").append("',").append("'").append(
                    "FSTLOADTRLR").append("',").append("'").append("LOADTRLR")
            .append("'").append("\"").toString();

    // Form Constructor
    public LoadTrlrDps(IDisplay _display) throws Exception
    {

        super(_display);

        // ****************************
        // MTF Form
        // ****************************
        frmMain = display.createForm("LOAD_TRLR_DEPOSIT");
        // The form-level actions look up the next load on entry and move or load it on exit.
        actLoadTrlrDps = new LoadTrlrDpsActions();
        frmMain.addWidgetAction(actLoadTrlrDps);

        // ****************************
        // MTF Form Segment
        // ****************************
        segDef = frmMain.createSegment("segDef", false);

        // ****************************
        // Form Properties
        // ****************************
        frmMain.setTitle("ttlLoadTrlrDps");

        // ****************************
        // Entry Field Properties
        // ****************************
        efCarMov = segDef.createEntryField("carmov", "LabelCarMov");
        // The header fields are display only and are filled by populateDataToLoadingDeposit().
        efCarMov.setEnabled(false);
        efCarMov.setVisible(true);
        efCarMov.setEntryRequired(false);

        efTrlrNum = segDef.createEntryField("trlr_num", "LabelTrlrNum");
        efTrlrNum.setEnabled(false);
        efTrlrNum.setVisible(true);
        efTrlrNum.setEntryRequired(false);

        efSCAC = segDef.createEntryField("scac", "LabelSCAC");
        efSCAC.setEnabled(false);
        efSCAC.setVisible(true);
        efSCAC.setEntryRequired(false);

        efWaybil = segDef.createEntryField("waybil", "LabelWayBil");
        efWaybil.setEnabled(false);
        efWaybil.setVisible(true);
        efWaybil.setEntryRequired(false);

        // Hidden, but it holds the stop used by every stop query in this form.
        efStopId = segDef.createEntryField("stop_id");
        efStopId.setVisible(false);

        // Starts disabled. DckActions enables it only when lblMany is set.
        efLodnum = segDef.createEntryField("lodnum", "LabelLodnum");
        efLodnum.setEnabled(false);
        efLodnum.setVisible(true);
        efLodnum.setEntryRequired(false);
        actLodnum = new LodnumActions();
        efLodnum.addWidgetAction(actLodnum);

        efDock = segDef.createEntryField("dock", "LabelDock");
        efDock.setEnabled(false);
        efDock.setVisible(true);
        efDock.setEntryRequired(false);

        efSTG = segDef.createEntryField("staging_loc", "LabelSTG");
        efSTG.setEnabled(false);
        efSTG.setVisible(true);
        efSTG.setEntryRequired(false);

        efDstLoc = segDef.createEntryField("dstloc", "LabelDstLoc");
        efDstLoc.setEnabled(true);
        efDstLoc.setVisible(true);
        // The destination and the load scan are the only entries required and enabled from the
        // start.
        efDstLoc.setEntryRequired(true);
        actDstLoc = new DckActions();
        efDstLoc.addWidgetAction(actDstLoc);

        efScanLodnum = segDef.createEntryField("lodnum2", "LabelScanLodnum");
        efScanLodnum.setEnabled(true);
        efScanLodnum.setVisible(true);
        efScanLodnum.setEntryRequired(true);
        actScanLodnum = new Lodnum2Actions();
        efScanLodnum.addWidgetAction(actScanLodnum);

        // Stays hidden until a pallet control check shows it.
        efPalSlot = segDef.createEntryField("pal_slot", "LabelPalSlot");
        efPalSlot.setEnabled(false);
        efPalSlot.setVisible(false);
        efPalSlot.setEntryRequired(false);
        actPalSlot = new PalSlotActions();
        efPalSlot.addWidgetAction(actPalSlot);

        // ****************************
        // Entry Fields
        // ****************************

        efPosition = segDef.createEntryField("position");
        // The hidden pallet_pos fields are cleared before an override and sent with load trailer.
        efPosition.setVisible(false);
        efHeight = segDef.createEntryField("height");
        efHeight.setVisible(false);
        efLeftright = segDef.createEntryField("leftright");
        efLeftright.setVisible(false);
        efOrientation = segDef.createEntryField("orientation");
        efOrientation.setVisible(false);
        efOvrrdPalcod = segDef.createEntryField("ovrrdcod");
        efOvrrdPalcod.setVisible(false);
        efOldPalPos = segDef.createEntryField("oldPalPos");
        efOldPalPos.setVisible(false);
        // Entry Field that drives the visibility of the show notes fkey
        efIndicator = segDef.createEntryField("indicator");
        efIndicator.setVisible(false);

        // ****************************
        // FEATURES

        // Remove the inbuilt Cancel Command
        frmMain.unbind(frmMain.getCancelCommand());

        // ****************************
        // Fkeys Setup

        // Create and Bind Back Command
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        // Create and Bind Show Notes Command
        cmdFkeyShowNotes = new FkeyShowNotesCommand();
        // Starts hidden and disabled; setNotesAvailable() turns it on together with the indicator.
        cmdFkeyShowNotes.setVisible(false);
        cmdFkeyShowNotes.setEnabled(false);
        frmMain.bind(cmdFkeyShowNotes);
        cmdFkeyShowNotes.bind(WMDConstants.VK_FKEY_SHOW_NOTES);

        // Remove the inbuilt Refresh Command
        frmMain.unbind(frmMain.getRefreshCommand());

        cmdFkeyOvrdVehLodLim = new FkeyOvrdVehLodLimCommand();
        cmdFkeyOvrdVehLodLim.setVisible(false);
        frmMain.bind(cmdFkeyOvrdVehLodLim);
        cmdFkeyOvrdVehLodLim.bind(WMDConstants.VK_FKEY_OVRD_VEH_LOD_LIM);
        
        // Create and Bind Override Pallet Position Command
        cmdFkeyOvrrdePalPos = new FkeyOvrrdePalPosCommand();
        cmdFkeyOvrrdePalPos.setVisible(false);
        frmMain.bind(cmdFkeyOvrrdePalPos);
        cmdFkeyOvrrdePalPos.bind(WMDConstants.VK_FKEY_OVRRDE_PAL_POS);

        // Create and Bind Override Browse Command
        cmdFkeyBrowsePal = new FkeyBrowsePalCommand();
        cmdFkeyBrowsePal.setVisible(false);
        frmMain.bind(cmdFkeyBrowsePal);
        cmdFkeyBrowsePal.bind(WMDConstants.VK_FKEY_BROWSE);

        // ****************************
        // Device Specific Information

        // Store the Device Code in Local Variable
        devCod = display.getVariable("global.devcod");

        // Store the Warehouse in Local Variable
        whId = display.getVariable("global.wh_id");

        // Store the User Id in Local Variable
        usrId = display.getVariable("global.usr_id");

        // Store the Directed Mode indicator
        // (Y=Directed System, N=Undirected System)
        directedMode = display.getVariable("global.directed_mode").equals("Y");

        // Check if Pallet Control is Installed
        // (1=Installed on Device, 0=Not Installed)
        palletControlInstalled = display.getVariable(
                "INIT_POLICIES.ispalletctlinstalled").equals("1");

    }

    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack
    {
        frmMain.interact();
    }

    // *****************************************
    // Form specific Custom Classes 
    // *****************************************

    // ****************************
    // Commands
    // ****************************

    // Back
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            // Clear fields
            efDstLoc.clear();
            // Both entries are cleared before going back. onFormEntry keeps a destination equal to
            // the dock or staging lane, so a stale destination would otherwise be kept.
            efScanLodnum.clear();
            // Single Scan Loading ends as FKEY for Back is pressed
            singleScanLoadingInProcess = false;
            // Return to Previous Form
            frmMain.formBack();
        }
    }

    // Show Notes Command
    private class FkeyShowNotesCommand extends ACommand
    {

        private static final long serialVersionUID = 0L;

        public FkeyShowNotesCommand()
        {
            super("cmdFkeyShowNotes", "FkeyShowNotes", "lblFkeyShowNotes", '1');
        }

        /**
         * The indicator holds "*" only when setNotesAvailable(true) ran, so an empty indicator
         * makes this key do nothing.
         */
        public void execute(IContainer _container) throws XInvalidState,
                XInvalidRequest, XInvalidArg, XFailedRequest,
                NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, MocaException
        {

            // Check if the Order Notes Indicator Variable is not "" or null.
            // If it has the value saying there are order notes,
            // then go into the standard Order Notes Dsply code.
            // If not, simply return.
            if (efIndicator.getText() != null && efIndicator.getText().length() > 0)
            {

                // Put the constant "1" into the MANTRIGGERFLG before the call is made.
                display.setVariable("ORD_NOTES_DSP.mantriggerflg", "1");

                // Show the Order Notes Display
                COrderNotesDsp.showOrderNotDsp(frmMain, display, session,
                        exitpnt_lst, notesLoad, "", notesStoloc, "", "");
            }
            
        }
        
    }
    
    // Override Vehicle Load Limits Command
    private class FkeyOvrdVehLodLimCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyOvrdVehLodLimCommand()
        {
            super("cmdFkeyVehLimOverride", "FkeyOvrdVehLodLim",
                    "lblFkeyOvrdVehLodLim", '9');
        }

        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {

            // Get the staged loads for the trailer
            try
            {
                // The staged load query for the trailer must succeed before the override is added.
                // Any error shows errOvrdVehLodLim and stays on this form.
                session
                .executeDSQL("[select il.stoloc,          il.lodnum,          tl.trlr_id     from shipment sh,          shipment_line sl,          trlr tl,          car_move cm,          stop st,          invdtl id,          invsub sb,          invlod il,          aremst ar,          locmst lm    where lm.arecod = ar.arecod      and lm.wh_id = ar.wh_id      and ar.stgflg = 1      and lm.stoloc = il.stoloc      and lm.wh_id = il.wh_id      and sl.ship_id = sh.ship_id      and sh.stop_id = st.stop_id      and st.car_move_id = cm.car_move_id      and cm.trlr_id = tl.trlr_id      and sl.ship_line_id = id.ship_line_id      and id.subnum = sb.subnum      and sb.lodnum = il.lodnum      and tl.trlr_id='"
                                        + trailerId + "' ]");
            }
            catch (MocaException e)
            {
                display.beep();

                // Display an error message
                frmMain.promptMessageAnyKey("errOvrdVehLodLim");

                return;
            }

            // Get previous form (should be same as current form if nothing has
            // happened)
            IForm frm = display.getPreviousFormOnStack();

            // If form found and its not INIT_POLICIES or LOGOUT_FORM, then
            // create the veh_lod_limit_ovrd device context for the load
            if (frm != null
                    && !frm.getIdentifier().equals("INIT_POLICIES")
                    && !frm.getIdentifier().equals(
                            "LOGOUT_FORM"))
            {
                // Add veh_lod_limit_ovrd device context
                try
                {
                    // A failure to add the override is shown and traced, but the key still clears
                    // the entries and goes back.
                    CVehLodLimit.addVehLodLimitOverride(session, display);
                }
                catch (MocaException e)
                {
                    display.beep();

                    // Display the error and log to screen
                    frmMain.displayErrorMessage();

                    // Log exception
                    log
                            .trace("Unable to add a "
                                    + "veh_lod_limit_ovrd device context entry for devcod '"
                                    + display.getVariable("global.devcod")
                                    + "' and wh_id '"
                                    + display.getVariable("global.wh_id") + "'.");
                }

            }

            // Clear fields
            efDstLoc.clear();
            efScanLodnum.clear();
            // Single Scan Loading ends as the FKEY is pressed
            singleScanLoadingInProcess = false;
            // Return to the previous form
            frmMain.formBack();
        }

    }
    
    // Override Pallet Position Fkey Command

    private class FkeyOvrrdePalPosCommand extends ACommand
    {

        private static final long serialVersionUID = 0L;

        public FkeyOvrrdePalPosCommand()
        {
            super("cmdFkeyOvrrdePalPos", "FkeyOvrrdePalPos",
                    "lblFkeyOvrrdePalPos", '8');
        }

        public void execute(IContainer _container)
                throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, MocaException
        {

            AFormLogic newFrm = null;

            // The override is only possible when Pallet Control is installed
            // and the pallet slot is shown.
            if ((!palletControlInstalled) || (!efPalSlot.isVisible()))
            {

                display.beep();

                // The inventory is not pallet controlled.
                // Display an informational message to the operator.
                frmMain.promptMessageAnyKey("errInventoryNotPalletControlled");

                // Reset the message line
                frmMain.resetMessageLine();
               
                
                // Return
                return;

            }

            // Clear the Pallet_Pos fields
            efPosition.clear();
            // The pallet_pos fields are cleared so no values from an earlier override are sent
            // with load trailer.
            efHeight.clear();
            efLeftright.clear();
            efOrientation.clear();
            efOldPalPos.clear();
            // Single Scan Loading ends as FKEY for Override Pallet Pos is pressed
            singleScanLoadingInProcess = false;
            log.trace("Single Scan Loading stops");
            // Call the Override Pallet form
            overridePalletSlot = true;
            // The override flag is set before OVERRIDE_PAL runs. onFormExit then skips the
            // loadability check and lets updatePalPosForTrlrPlan() move the plan line and the pick
            // work.
            display.setVariable("OVERRIDE_PAL.lodnum", curLoad);
            display.setVariable("OVERRIDE_PAL.prvfrm", "LOAD_TRLR_DEPOSIT");
            newFrm = display.createFormLogic("OVERRIDE_PAL");
            newFrm.run();
            // The slot text on return becomes the position sent with load trailer.
            curPalletPos = efPalSlot.getText();
            efLodnum.clear();
            // The Load field goes back to the load number, since single scan loading may have
            // shown lblMany there. Single scan loading has ended, so the scan field is shown again
            // and must be filled.
            efLodnum.setText(curLoad);
            frmMain.refresh();
            efScanLodnum.setEnabled(true);
            efScanLodnum.setVisible(true);
            efScanLodnum.clear();
            

        }

    }
    
    // Browse Entry Point to Loading
    private class FkeyBrowsePalCommand extends ACommand
    {

        private static final long serialVersionUID = 0L;

        public FkeyBrowsePalCommand()
        {
            super("cmdFkeyBrowsePal", "FkeyBrowsePal", "lblFkeyBrowse", '3');
        }

        // Lists the loads on the device for deposit
        public void execute(IContainer _container)
                throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, MocaException
        {

            AFormLogic newFrm = null;
            String sqlCommand = "";

            // The lookup lists this device's loads for deposit; only the lodnum1 and attr columns
            // reach the lookup form.
            sqlCommand = "list rf loads for deposit   where devcod = '"
                    + devCod + "'" + "    and wh_id  = '" + whId + "'"
                    + " | choose data where columns = 'lodnum1,attr'";

            display.setVariable("LOOKUP_FORM.sqlcmd", sqlCommand);

            // Call the MTF Form for the Browse entry point
            newFrm = display.createFormLogic("LOOKUP_FORM", MtfConstants.EFlow.SHOW_FORM); 

            newFrm.run();
        }
    }

    // ****************************
    // Widget Actions
    // ****************************

    private class DckActions extends CWidgetActionAdapter
    {
        /**
         * The Load field is enabled only when lblMany is set. The pallet control test runs second,
         * so in directed single scan loading the field stays disabled.
         */
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            // Enable Load Entry Numbers Field
            if (!StringUtils.isBlank(lblMany))
               efLodnum.setEnabled(true);
            
            // Pallet controlled directed single scan loading: disable the Load field
            if ((palletControlInstalled) && (directedMode) && (singleScanLoadingInProcess))
               efLodnum.setEnabled(false);
            
            frmMain.refresh();
            return true;
        }

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {

            try
            {
                // The translated location replaces the entered text only after the raw input has
                // also passed validation.
                MocaResults rs = session
                        .executeCommand("get translated storage location  where inpval = '"
                                + escapeQuotes(efDstLoc.getText())
                                + "'"
                                + " and wh_id  = '" + whId + "'");
                rs.next();

                // Check if the result is a dockdoor or staging lane
                try
                {
                    // A validation error shows the MOCA message. A translation error shows
                    // errInvalidDockDoor instead.
                    session
                            .executeDSQL("validate rf translated location     where inpval = '"
                                    + escapeQuotes(efDstLoc.getText())
                                    + "'"
                                    + "      and wh_id  = '" + whId + "'");
                }
                catch (MocaException e)
                {
                    // Display the error and return to form
                    display.beep();
                    frmMain.displayErrorMessage(e);
                    return false;
                }

                // Update the EF with the actual location for
                // further checks
                efDstLoc.setText(rs.getString("actloc"));

            }
            catch (MocaException e)
            {
                // Display message
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidDockDoor");
                return false;
            }

            // The pallet control check runs after the field holds the actual location, since that
            // check uses the stop and the dock.
            checkNeedsForPalletControl();

            return true;
        }

    }

    private class PalSlotActions extends CWidgetActionAdapter
    {

        /**
         * An empty slot blocks leaving the field only while palletSlotFlag is set; otherwise any
         * value, including an empty one, passes.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {

            // When the pallet slot is captured,
            // check if the pallet_slot input field is empty
            if (palletSlotFlag
                    && (efPalSlot.getText() == null || efPalSlot.getText()
                            .length() == 0))
            {
                return false;
            }

            return true;

        }

    } // PalSlotActions

    
    private class Lodnum2Actions extends CWidgetActionAdapter
    {
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            // Refresh the form
            frmMain.refresh();
            
            return true;
        }

        /**
         * When curLoad is empty there is no translation, and the raw scan must equal the empty
         * curLoad. Otherwise a colnam of lodnum or loducc replaces the scan with the lodnum,
         * subnum or subucc replaces it with the subnum, and other colnam values keep the raw text.
         * Only a result equal to curLoad passes.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // Check if Loadnumber is scanned
            MocaResults rs = null;
            int retStatus = 0;
            // The translation is only done if there is a current load
            if (curLoad.length() > 0)
            {
               try
               {
                   rs = null;
                   // Translate the scanned string
                   rs = session
                    .executeDSQL("get translated inventory identifier     where id    = '" + escapeQuotes(efScanLodnum.getText()) + "' " +
                    		     "      and wh_id = '" + whId + "'");
                    if ((rs != null) && (retStatus == 0))
                    {
                        rs.next();
                        // Get for the scanned LOADNUM or LODUCC
                        if ((rs.getString("colnam").equals("lodnum"))
                                || (rs.getString("colnam").equals("loducc")))   
                        {
                            efScanLodnum.setText(rs.getString("lodnum"));
                        }
                        else
                        {
                            // SUBNUM or SUBUCC
                            if ((rs.getString("colnam").equals("subnum"))
                                    || (rs.getString("colnam").equals("subucc")))
                            {
                                efScanLodnum.setText(rs.getString("subnum"));
                            }
                        }
                    }

                }
                catch (MocaException e)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidLodnum");
                    return false;
                }
            }
            // Check if the retrieved load is scanned
            if (!efScanLodnum.getText().equals(curLoad))
            {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidLodnum");
                return false;
            }
            return true;
        }      
    }
    
    private class LodnumActions extends CWidgetActionAdapter
    {
        /**
         * During single scan loading, a value equal to lblMany is accepted without checks and
         * leaves curLoad, the notes and the destination unchanged. Any other value must be a load
         * whose stoloc is this device in this warehouse.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // Check if single scan loading is in process,
            // then Loadnumber/ Many is scanned
            if ((singleScanLoadingInProcess) && (efLodnum.getText().equals(lblMany)))
            	// then exit successfully
            	return true;

            // Check if Loadnumber is valid
            try
            {
                // Check the load is on the device
                session
                        .executeDSQL("[select 'x' from invlod   where stoloc = '"
                                + display.getVariable("global.devcod")
                                + "'"
                                + "    and wh_id = '"
                                + display.getVariable("global.wh_id")
                                + "'"
                                + "    and lodnum = '"
                                + escapeQuotes(efLodnum.getText())
                                + "' ]");
            }
            catch (MocaException e)
            {
                // Display message
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidLodnum");
                return false;
            }

            // Use the scanned load as the current load
            curLoad = efLodnum.getText();
            // The following are the order notes values for the scanned load
            notesLoad = curLoad;
            notesStoloc = "";
            // If the check returns TRUE, that means there are Order Notes Configured
            // for this process.  We want this triggered to show up as the * prompt
            // to see the order notes and the FKEY for Show Notes.  Let's enable
            // both fields (efIndicator and cmdFkeyShowNotes) here.
            if (COrderNotesDsp.checkOrderNotConfig(frmMain, display, session,
                    exitpnt_lst, notesLoad, "", notesStoloc, "", ""))
            {
                setNotesAvailable(true);
            }
            else
            {
                setNotesAvailable(false);
            }

            // Clear DockDoor Field
            efDstLoc.clear();
            // Single Scan Loading ends as Loadnumber/ Many is scanned
            singleScanLoadingInProcess = false;
            // The destination was cleared above so it is entered again for the newly chosen load.
            // Single scan loading ends because a specific load was chosen.
            return true;
        }

    }

    private class LoadTrlrDpsActions extends CWidgetActionAdapter
    {
        /**
         * Load state is reset before the lookup. A failed lookup therefore leaves curLoad, lblMany
         * and curPalletPos empty and the order notes hidden.
         */
        public boolean onFormEntry(IForm frm) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = null;
            String command = null;
            boolean multipleScan = false;

            // Initialize MTF Form Fields
            efLodnum.setEnabled(false);
            efLodnum.setEntryRequired(false);
            efPalSlot.clear();

            // Initialize class variable
            curLoad = "";
            lblMany = "";
            curPalletPos = "";
            setNotesAvailable(false);

            try
            {
                // Get Next Deposit Load
                command = "get rf next deposit load for trailer where devcod = '"
                        + devCod + "'" + "  and wh_id  = '" + whId + "'";

                rs = session.executeCommand(command);
                rs.next();
                curLoad = rs.getString("lodnum");
                curPalletPos = rs.getString("pallet_pos");
                populateDataToLoadingDeposit(rs);

                // A single load and single scan loading enabled:
                // start single scan loading
                if ((rs.getRowCount() == 1) && (display.getVariable("INIT_POLICIES.issglscnlodenabled").equals("1")))
                {
                    // With exactly one row and the single scan policy "1", single scan loading
                    // starts at once. The method then returns at the check below, before lblMany
                    // is read and before pallet control setup.
                    singleScanLoadingInProcess = true;
                    efLodnum.setText(curLoad);
                    efScanLodnum.setEnabled(false);
                    efScanLodnum.setVisible(false);
                }
                // Keep the destination when it matches the dockdoor or staging lane
                if ((!efDock.getText().isEmpty()) && (efDstLoc.getText().equals(efDock.getText()))  
                    || (!efDock.getText().isEmpty()) && (efDstLoc.getText().equals(efSTG.getText())))
                {
                	// The condition above keeps the destination only when the dock is not empty
                	// and the destination equals the dock or the staging lane. A kept destination
                	// is locked during single scan loading.
                	if (singleScanLoadingInProcess)
                        efDstLoc.setEnabled(false);
                	else
                   	    efDstLoc.setEnabled(true);
                }
                else
                {
                	// Any other destination, including every destination when the dock is empty,
                	// is cleared and must be entered again.
                	efDstLoc.setEnabled(true);
                	efDstLoc.clear();
                }

                if (singleScanLoadingInProcess)
                {
                    log.trace("Single Scan Loading is in process");
                    return true;
                }

                // Label shown in the Load field in place of a single load
                lblMany = rs.getString("lblMany");

                // Setup for Pallet Control if necessary.
                multipleScan = setUpForPalletControl();

                // Activate Single Scan Loading
                activeSingleScanLoading(multipleScan);

                return true;
            }
            catch (MocaException e)
            {
                // On any lookup error the form falls back to normal scan loading, with an empty
                // destination and the scan field shown.
                singleScanLoadingInProcess = false;
                efDstLoc.setEnabled(true);
                efDstLoc.clear();
                efScanLodnum.setEnabled(true);
                efScanLodnum.setVisible(true);
                efScanLodnum.clear() ;
                // Only error -1403 from the next load lookup leads into the stop handling below.
                // Any other error returns false and leaves the operator on this form with normal
                // scan loading.
                int retStatus = e.getErrorCode();

                // Error -1403, Check if there are more stops for trailer
                if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                {
                    // Remove the device context for veh_lod_limit_ovrd
                    removeVehLodLimitOverride();
                    // No load to deposit gives no stop: the stop checks take the stop being loaded
                    if (efStopId.getText().length() == 0)
                        efStopId.setText(display.getVariable("LOAD_TRLR.stop_id"));

                    try
                    {
                        // retStatus is reset before each query, so 0 afterwards means the query
                        // succeeded.
                        retStatus = 0;
                        session
                                .executeDSQL("[ select 'x'     from stop    where stop_id = '"
                                        + efStopId.getText()
                                        + "'"
                                        + "     and stop_cmpl_flg = 1]");
                    }
                    catch (MocaException e1)
                    {
                        retStatus = e1.getErrorCode();
                    }

                    // Stop complete. Go out to another trailer
                    if (retStatus == 0)
                    {

                        // When the stop is complete, directed mode goes to ASSIGN_WORK with asgflg
                        // "N" and undirected mode goes to UNDIR_LOAD_TRAILER. The stop loaded
                        // check below still runs after that form returns.
                        if (display.getVariable("global.directed_mode")
                                .equals("Y"))
                        {
                            display.setVariable("ASSIGN_WORK.asgflg", "N");
                            newFrm = display.createFormLogic("ASSIGN_WORK");
                        }
                        else
                        {
                            newFrm = display
                                    .createFormLogic("UNDIR_LOAD_TRAILER");
                        }

                        newFrm.run();
                    }
                    else
                    {
                        // A stop query error other than -1403 returns false at once and skips the
                        // stop loaded check.
                        if (retStatus != WMDErrors.eDB_NO_ROWS_AFFECTED)
                        {
                            // Back on current Form
                            return false;
                        }
                    }

                    // Check if Stop is scanned
                    try
                    {
                        retStatus = 0;
                        session
                                .executeDSQL("check stop loaded  where stop_id = '"
                                        + efStopId.getText() + "'");
                    }
                    catch (MocaException e1)
                    {
                        retStatus = e1.getErrorCode();
                    }
                    // Error, No inventory has been added to this stop
                    if (retStatus == WMDErrors.eINT_ADD_INV_EXISTS_NOT_READY_TO_LOAD)
                    {
                        // Display Error Message
                        display.beep();
                        frmMain
                                .promptMessageAnyKey("errAddInvExistsNotReadyToLoad");

                        // If directed mode, then run ASSIGN WORK
                        if (display.getVariable("global.directed_mode").equals(
                                "Y"))
                        {
                            display.setVariable("ASSIGN_WORK.asgflg", "N");
                            newFrm = display.createFormLogic("ASSIGN_WORK");
                        }
                        else
                        {
                            // Undirected Load Trailer
                            newFrm = display
                                    .createFormLogic("UNDIR_LOAD_TRAILER");
                        }

                        newFrm.run();
                    }
                    else
                    {
                        // The autocompletestop policy is tested through compareTo with "1". "1"
                        // gives 0 and asks the operator, "2" gives 1 and completes the stop
                        // without asking, and "0" gives -1 and runs LOAD_TRLR. A value such as "3"
                        // gives 2 and matches none of the branches.
                        if (retStatus == 0)
                        {
                            // Complete loaded stop
                            if (display.getVariable(
                                    "INIT_POLICIES.autocompletestop").compareTo(
                                    "1") == 0)
                            {
                                // Parm is 1: Prompt user if it's OK to
                                // complete stop
                                if (frmMain
                                        .promptMessageYN("dlgOkToCompleteStop") == 0)
                                {
                                    // user choose no
                                    // return to last form
                                    frmMain.formBack();
                                }
                                else
                                {
                                    // user chose yes
                                    // Go out to Complete Stop
                                    display.setVariable(
                                            "COMPLETE_STOP.stop_id", efStopId
                                                    .getText());
                                    newFrm = display.createFormLogic(
                                            "COMPLETE_STOP",
                                            MtfConstants.EFlow.SHOW_FORM);
                                    newFrm.run();
                                }
                            }
                            else if (display.getVariable(
                                    "INIT_POLICIES.autocompletestop").compareTo(
                                    "1") == 1)
                            {
                                // Parm is 2: Autocomplete stop without asking
                                // user
                                // Go out to Complete Stop
                                display.setVariable("COMPLETE_STOP.stop_id",
                                        efStopId.getText());
                                newFrm = display.createFormLogic(
                                        "COMPLETE_STOP",
                                        MtfConstants.EFlow.SHOW_FORM);
                                newFrm.run();
                            }
                            else if (display.getVariable(
                                    "INIT_POLICIES.autocompletestop").compareTo(
                                    "1") == -1)
                            {
                                // Parm is 0: Do not autocomplete stop
                                // Run Load Trailer again
                                newFrm = display.createFormLogic("LOAD_TRLR");
                                newFrm.run();
                            }
                        }
                        else
                        {
                            if (retStatus == WMDErrors.eINT_STOP_NOT_FULLY_LOADED && directedMode)
                            {
                                // Get Inventory loads
                                try
                                {
                                    // Error 10037 in directed mode lists the stop's loads on this
                                    // device with stgflg 1. LOAD_TRLR runs here only when that
                                    // list fails with -1403.
                                    retStatus = 0;
                                    rs = session
                                            .executeDSQL("list inventory loads for shipments  where stop_id = '"
                                                    + efStopId.getText()
                                                    + "'"
                                                    + " and stoloc = '"
                                                    + devCod
                                                    + "'" + " and stgflg = 1");
                                }
                                catch (MocaException e1)
                                {
                                    retStatus = e1.getErrorCode();
                                }
                                // No staged loads found for the stop
                                if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                                {
                                    newFrm = display.createFormLogic("LOAD_TRLR");
                                    newFrm.run();
                                }
                            }
                        }
                    }
                    // Return to Load Trailer
                    newFrm = display.createFormLogic("LOAD_TRLR");
                    // LOAD_TRLR runs here after whichever branch ran above, and the form then
                    // stays where it is.
                    newFrm.run();

                    // Back on current Form
                    return false;
                }
                // Lookup errors other than -1403 keep the operator on this form.
                return false;
            }
        }

        /**
         * Runs when the operator completes the form. A destination other than the dock door must
         * equal the staging lane; the load is then validated and moved there. The load is checked
         * for pallet control, loaded onto the trailer, service exit points may run, and a new
         * LOAD_TRLR_DEPOSIT is started for the next load. Every failure that calls reenterForm()
         * stops the sequence at that point.
         */
        public boolean onFormExit(IForm frm) throws Exception
        {
            AFormLogic newFrm = null;
            frmMain.displayMessage("stsProcessing");
            MocaResults rs = null;
            int retStatus = 0;
            String palletSlotOverriedWhereClause="";
            
            // The destination differs from the dock door
            if (!(efDock.getText().equals(efDstLoc.getText())))
            {

                // The destination must then be the staging lane
                if (!(efDstLoc.getText().equals(efSTG.getText())))
                {
                   // An error that will prompt the operator to scan the prescribed STG lane.
                   display.beep();
                   // The parameters are pipe separated. For example, curLoad "L1" and staging lane
                   // "STG01" give "LODNUM=L1|STGLNE=STG01".
                   frmMain.promptMessageWParms("errDiscrepancyInStagingLane",
                                "LODNUM=" + curLoad + "|STGLNE=" + efSTG.getText());
                
                   // reset the MTF message line, before re-enter.
                   frmMain.resetMessageLine();
                   // reenterForm() throws, so a destination that is neither the dock nor the
                   // staging lane never reaches validation.
                   reenterForm();
                }

                // Validate the destination for the load
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("validate rf dstloc  where dsploc = '" + escapeQuotes(efSTG.getText()) + "'" +
                                                 " and dstloc = '" + escapeQuotes(efDstLoc.getText()) + "'" +
                                                 " and lodnum = '" + escapeQuotes(curLoad) + "'" +
                                                 " and wh_id = '" + whId + "' ");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                   
                // Status 0 means the destination was validated for this load and staging lane.
                if (retStatus == 0)
                {
                    // Move the load from the device to the destination
                    try
                    {
                         rs = null;
                         // The load is moved from the device location with the fixed spcind
                         // "PRA-REVERSE".
                         rs = session.executeDSQL(" move inventory   where lodnum= '" + escapeQuotes(curLoad) + "'" +
                                                  "    and srcloc = '" + devCod + "'" +
                                                  "    and dstloc = '" + escapeQuotes(efDstLoc.getText()) + "'" +
                                                  "    and wh_id = '" + whId + "'" +
                                                  "    and spcind = '" + "PRA-REVERSE" + "'");
                         rs.next();
                    }
                    catch (MocaException e)
                    {
                        display.beep();
                        // Display the error and remain on the current screen
                        frmMain.displayErrorMessage(e);
                        // reenterForm() throws, so the new form below runs only after a successful
                        // move.
                        reenterForm();
                    }
                   
                    // reset the MTF message line, before re-enter.
                    frmMain.resetMessageLine();
                    // Re-enter the form after the move has completed
                    newFrm = display.createFormLogic("LOAD_TRLR_DEPOSIT");
                    newFrm.run();
                }
                else if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                {
                    // Error -1403 from validation is reported as an invalid dock door.
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidDockDoor");
                    frmMain.resetMessageLine();
                    reenterForm();
                }
                // Fail
                else if (retStatus != 0)
                {
                    // Display error code and remain on current screen
                    display.beep();
                    frmMain.displayErrorMessage();
                    frmMain.resetMessageLine();
                    reenterForm();
                }
            }

            // With pallet control installed in directed mode, the pallet slot
            // visible and not overridden, check the loadability of the inventory.
            if (palletControlInstalled && directedMode && efPalSlot.isVisible() && (!overridePalletSlot))
            {
                  try
                  {
                     // stack_cmpl_flg is "1" or "0" from checkStackCompleteRequest(), which gives
                     // "0" on a lookup error. A load that is not loadable re-enters the form, so
                     // load trailer is not called.
                     session
                          .executeDSQL("check palletctl inventory for trailer load where invtid = '"
                                    + escapeQuotes(curLoad)
                                    + "'"
                                    + " and trlr_id = '"
                                    + escapeQuotes(trailerId)
                                    + "'"
                                    + " and car_move_id = '"
                                    + escapeQuotes(efCarMov.getText())
                                    + "'"
                                    + " and yard_loc = '"
                                    + (escapeQuotes(efDstLoc.getText()))
                                    + "'"
                                    + " and stack_cmpl_flg = "
                                    + (checkStackCompleteRequest() ? "1" : "0")
                                    + " and wh_id = '" + whId + "'");
                  }
                  catch (MocaException e)
                  {
                     // Flash the message
                     display.beep();
                     // Display a specific message for the stack
                     frmMain.promptMessageAnyKey("errInventoryNotLoadable");

                     // Reset the message line
                     frmMain.resetMessageLine();

                     reenterForm();

                  }

            }

            // If the pallet position was overridden, update the trailer plan
            // line and the pick work to the selected position.
            updatePalPosForTrlrPlan();
            
            // Set the current pallet position to the prefilled pallet pos
            if ( ( (curPalletPos == null) || (curPalletPos.isEmpty())) && efPalSlot.isEntryRequired() && efPalSlot.getText().length() > 0)
            {
                // The slot text becomes curPalletPos only when the next load gave no position and
                // the slot was required and filled. The text is trimmed, so " A1 " becomes "A1".
                curPalletPos = efPalSlot.getText().trim();
            } 
                
            // Add the pallet position details to the load parameters
            if (!StringUtils.isBlank(efPalSlot.getText()))
            {
                // Pallet position parameters are added only when the slot shows text. pal_slot
                // takes curPalletPos rather than the slot text. The other five values come from
                // the hidden pallet_pos fields and go as '' when empty. With curPalletPos "A1" the
                // clause starts " and pal_slot = 'A1' ".
                palletSlotOverriedWhereClause = String.format(" and pal_slot = '%s' "
                        + " and leftright = '%s' "
                        + " and position = '%s' "
                        + " and height = '%s' "
                        + " and orientation = '%s' "
                        + " and pallet_pos_ovr_cod = '%s' ", escapeQuotes(curPalletPos),
                            escapeQuotes(efLeftright.getText()),
                            escapeQuotes(efPosition.getText()),
                            escapeQuotes(efHeight.getText()),
                        escapeQuotes(efOrientation.getText()),
                        escapeQuotes(efOvrrdPalcod.getText()));
            }
            

            // Load the trailer and place the inventory in the dockdoor
            try
            {
                // A load trailer error re-enters the form. Services and the next load are then
                // skipped.
                session
                        .executeCommand("load trailer  where srcloc = '"
                                + devCod + "' and lodnum = '" + escapeQuotes(curLoad)
                                + "' and dstloc = '" + escapeQuotes(trailerLocation)
                                + "' and trlr_id = '" + escapeQuotes(trailerId)
                                + "' and wh_id = '" + whId
                                + "' and car_move_id = '" + escapeQuotes(efCarMov.getText())
                                + "' and stgln = '" + escapeQuotes(efSTG.getText())
                                + "' and actcod = '" + "TRLR_LOAD" + "'"
                                + palletSlotOverriedWhereClause);
            }
            catch (MocaException e)
            {
                // Display the error
                display.beep();
                frmMain.displayErrorMessage(e);
                reenterForm();
            }

            // Check if this is the first load loading for the order line.
            // If so, call Get Services when the exitpntfstloadtrlr policy is 1.
            try
            {
                // This call matters only through its error. Error -1403, or a Load field that
                // still shows lblMany, runs GET_SERVICES for FSTLOADTRLR when the
                // exitpntfstloadtrlr policy is "1". A successful call runs nothing. The lodnum
                // sent is the Load field text, which may be the lblMany label.
                session
                        .executeCommand("check for first loading of order line   where lodnum = '"
                                + escapeQuotes(efLodnum.getText())
                                + "'   and wh_id = '"
                                + display.getVariable("global.wh_id") + "'");
            }
            catch (MocaException e)
            {
                // First Load of Order Line
                // Or this was a multiple scan
                if (((e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED) ||
                    (efLodnum.getText().equals(lblMany)))
                        && (display.getVariable(
                                "INIT_POLICIES.exitpntfstloadtrlr")
                                .equals("1")))
                {

                    display.setVariable("GET_SERVICES.invtid", curLoad);
                    display.setVariable("GET_SERVICES.exitpnt_typ",
                            "SERVICE-OUTBOUND");
                    display.setVariable("GET_SERVICES.exitpnt",
                            "FSTLOADTRLR");

                    // Get Services
                    newFrm = display.createFormLogic("GET_SERVICES",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                }
            }

            // Assign the next pallet control load work for the trailer
            // at the destination.
            try
            {
                // Each matching car move on a trailer at the destination is piped into the assign
                // command. Errors are only recorded and the exit carries on.
                rs = session
                        .executeDSQL("[select car_move.car_move_id car_move_id," +
                		"        trlr.trlr_id trlr_id    from car_move," +
                		"        trlr   where car_move.trlr_id = trlr.trlr_id" +
                		"     and trlr.yard_loc = '" +
                		escapeQuotes(efDstLoc.getText()) + "'" +
                        "    and trlr.trlr_stat != '" + "D" + "' " + 
                		"    and trlr.trlr_cod = '" + "SHIP" + "' " + 
                		"    and trlr.yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "'] " + 
                		"| " + "assign palletctl next load work for trailer" +
                        "    where car_move_id = @car_move_id " +
                		"      and usr_id = '" + display.getVariable("global.usr_id") + "'" +
                		"      and wh_id = '" + display.getVariable("global.wh_id") + "'");

            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            // The LOADTRLR exit point runs after every load when its policy is "1", whatever the
            // first load check found.
            if (display.getVariable("INIT_POLICIES.exitpntloadtrlr").equals(
                    "1"))
            {

                display.setVariable("GET_SERVICES.invtid", curLoad);
                display.setVariable("GET_SERVICES.stoloc", trailerLocation);
                display.setVariable("GET_SERVICES.exitpnt_typ",
                        "SERVICE-OUTBOUND");
                display.setVariable("GET_SERVICES.exitpnt", "LOADTRLR");

                // Get Services
                newFrm = display.createFormLogic("GET_SERVICES",
                        MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
            }
            // Reset the pallet slot override flag
            overridePalletSlot = false;

            // Clear the activity from the trailer
            FormUtils.removeTrailerActivity(session, efDstLoc.getText(), usrId,
                    devCod, whId);

            // The override flag has been reset and the trailer activity removed. The next load is
            // handled by a new LOAD_TRLR_DEPOSIT instance.
            newFrm = display.createFormLogic("LOAD_TRLR_DEPOSIT");
            newFrm.run();

            // false keeps this instance from leaving on its own. The next screen comes from the
            // form run just above.
            return false;
        }
    }
    
    // *****************************************
    // Class specific methods 
    // *****************************************

    private void populateDataToLoadingDeposit (MocaResults rs) throws Exception
    {
        // Copies the next load row into the header fields. It must run before anything that uses
        // efStopId, trailerId or trailerLocation.
        efLodnum.setText(rs.getString("lodnum"));
        efCarMov.setText(rs.getString("car_move_id"));
        efSCAC.setText(rs.getString("carcod"));
        efTrlrNum.setText(rs.getString("trlr_num"));
        efDock.setText(rs.getString("yard_loc"));
        efStopId.setText(rs.getString("stop_id"));
        efSTG.setText(rs.getString("stgln"));
        trailerLocation = rs.getString("stoloc");
        trailerId = rs.getString("trlr_id");
        try
        {
            // Waybill lookup errors are ignored, which leaves the waybill field as it was.
            MocaResults lodRes = session.executeDSQL("list RF trailer load information  "
                                + "where stop_id = '" + efStopId.getText() + "'");
            lodRes.next();
            efWaybil.setText(lodRes.getString("trailer_info"));
        }
        catch (MocaException e)
        {
            
        }
    }

    /**
     * Errors are shown and traced but not rethrown, so the stop handling that follows still runs.
     */
    private void removeVehLodLimitOverride() throws Exception
    {
        // Remove the device context for veh_lod_limit_ovrd
        try
        {
            CVehLodLimit.removeVehLodLimitOverride(session, display);
        }
        catch (MocaException e)
        {
            display.beep();

            // Display the error and log to screen
            frmMain.displayErrorMessage(e);

            log.trace("Unable to remove veh_lod_limit_ovrd device context "
                    + "entries for devcod '"
                    + display.getVariable("global.devcod")
                    + "' and wh_id '"
                    + display.getVariable("global.wh_id") + "'.");
        }
    }

    /**
     * Runs after a destination is accepted. A non-empty "data" value names the pallet system, and
     * an empty one hides the slot. With no RDTALLOPR LOADING PALLET-SLOTS-CAPTURED policy row with
     * rtnum1 = 1, the method returns and leaves the slot as it was. Errors from the first
     * validation are ignored.
     */
    private void checkNeedsForPalletControl() throws Exception
    {
        MocaResults rs = null;

        // Check if Dock is pallet controlled
        try
        {
            // Validate for Pallet Control System with User
            rs = session.executeDSQL("validate rf prompt for pallet position    where stop_id = '" + efStopId.getText() + "' " +
                    		         "     and wh_id = '" + display.getVariable("global.wh_id") + "'");
            rs.next();

            String PalletSystem = rs.getString("data");

            if (PalletSystem != null && !PalletSystem.equals(""))
            {
                // See if this customer has pallet slot capture turned on.
                try
                {
                    rs = session
                            .executeDSQL(" [select 'x'     from poldat_view    where polcod = 'RDTALLOPR'"
                                    + "     and polvar = 'LOADING'"
                                    + "     and polval = 'PALLET-SLOTS-CAPTURED'"
                                    + "     and wh_id  =  '"
                                    + whId
                                    + "'"
                                    + "     and rtnum1 = 1]");
                    
                }
                catch (MocaException e)
                {
                    // Pallet slots are not captured
                    return;
                }
                
                // Pallet slot capture
                if (PalletSystem.equals("RDTALLOPR"))
                {
                    try
                    {
                        // Finds a SHIP trailer at the dock, not in status "D", with pal_slot_flg
                        // set. Its flag decides slot capture, and its trlr_id replaces trailerId
                        // for the rest of the load.
                        rs = session
                                .executeDSQL("[select pal_slot_flg,"
                                        + "         trlr_id"
                                        + "    from trlr"
                                        + "   where pal_slot_flg is NOT NULL"
                                        + "     and yard_loc = '"
                                        + efDock.getText()
                                        + "'"
                                        + "    and trlr_stat != '"
                                        + "D"
                                        + "'"
                                        + "    and trlr_cod = '"
                                        + "SHIP"
                                        + "'"
                                        + "    and yard_loc_wh_id = '"
                                        + display.getVariable("global.wh_id")
                                        + "']");
                        rs.next();
                        palletSlotFlag = rs.getString("pal_slot_flg").equals(
                                "1");
                        trailerId = rs.getString("trlr_id");
                        
                        if (palletSlotFlag)
                        {
                            // set the entry field for capturing slot info
                            efPalSlot.setEnabled(true);
                            efPalSlot.setVisible(true);
                            efPalSlot.setEntryRequired(true);
                        }
                        else
                        {
                            // dont capture the slot info
                            efPalSlot.setVisible(false);
                        }
                    }

                    catch (MocaException e)
                    {
                        // Dialog Box
                        if (frmMain.promptMessageYN("dlgOkCaptureSlot") == 1)
                        {
                            // Change the pal_slot_flg
                            try
                            {
                                // With no such trailer the operator decides. The answer is written
                                // to trailerId, which still comes from the deposit load, and
                                // errors from the change are ignored.
                                session
                                        .executeDSQL("change trailer  where pal_slot_flg = 1"
                                                + "    and trlr_id = '"
                                                + trailerId + "'");
                            }
                            catch (MocaException e1)
                            {
                            }
                            // set the entry field for capturing slot info
                            efPalSlot.setEnabled(true);
                            efPalSlot.setVisible(true);
                            efPalSlot.setEntryRequired(true);
                            palletSlotFlag = true;
                        }
                        else
                        {
                            // Change the pal_slot_flg
                            try
                            {
                                session
                                        .executeDSQL("change trailer  where pal_slot_flg = 0"
                                                + "    and trlr_id = '"
                                                + trailerId + "'");
                            }
                            catch (MocaException e1)
                            {
                            }
                            // dont capture slot information
                            efPalSlot.setEnabled(false);
                            palletSlotFlag = false;
                        }
                    }
                }
                else
                {
                    // PALLETCTL only clears the flag; the slot visibility set earlier is kept.
                    if (PalletSystem.equals("PALLETCTL"))
                    {
                        //  Pallet Control is installed
                        //  Set the flag to false
                        palletSlotFlag = false;
                        
                    }
                }
            }
            
            else
            {
                // Hide the pal_slot entry field
                efPalSlot.setVisible(false);
                palletSlotFlag = false;
            }

            

        }
        catch (MocaException e1)
        {
            // No data returned
        }

    }
    
    /**
     * Returns the stack_cmpl_flg of the transport mode of the stop's car move in this warehouse. A
     * query error gives false.
     */
    private boolean checkStackCompleteRequest()
    throws Exception
    {

        MocaResults rs = null;
        
        try
        {
            rs = session.executeDSQL("[select wh_trnsp_mode.stack_cmpl_flg" +
            		                     "   from stop," +
            		                     "        car_move," +
            		                     "        wh_trnsp_mode" +
            		                     "  where car_move.car_move_id = stop.car_move_id" +            		
            		                     "    and wh_trnsp_mode.trnsp_mode = car_move.trans_mode" +
            		                     "    and wh_trnsp_mode.wh_id = car_move.wh_id" +
            		                     "    and stop.stop_id = '" + efStopId.getText() + "'" + 
            		                     "   and wh_trnsp_mode.wh_id = '" + whId + "']");
        }
        catch (MocaException e)
        {
            return false;
        }
        
        rs.next();
           
        log.trace("Stack Complete Flag is " + rs.getBoolean("stack_cmpl_flg"));

        // Return the stack complete flag of the transport mode
        return rs.getBoolean("stack_cmpl_flg");
        
    }
    
    /**
     * Single scan loading is used when the policy is "1" and no multiple scan is needed. The Load
     * field then shows lblMany, with notes looked up for the device location, or otherwise the
     * load, with notes looked up for the load. In all other cases the scan field is hidden only
     * when the policy is exactly "0" and no multiple scan is needed; otherwise it is shown and
     * cleared.
     */
    private void activeSingleScanLoading(boolean multipleScan)    throws Exception
    {
        log.trace("Single Scan Loading stops");
        if ((display.getVariable("INIT_POLICIES.issglscnlodenabled").equals("1"))
                && (!multipleScan))
        {
            if (!StringUtils.isBlank(lblMany))
            {
            	efLodnum.setText(lblMany);
                // Notes are looked up for the device location
                notesStoloc = devCod;
                notesLoad = "";
            }
            else
            {
            	efLodnum.setText(curLoad);
            	notesLoad = curLoad;
            	notesStoloc = "";
            }
            // Set single scan process to on and hide the scan load field
            singleScanLoadingInProcess = true;
            efScanLodnum.setEnabled(false);
            efScanLodnum.setVisible(false);
            log.trace("Single Scan Loading starts");
        }
        // Normal Scan Load process is activated
        else
        {
            efLodnum.setText(curLoad);
            if ((display.getVariable("INIT_POLICIES.issglscnlodenabled").equals("0"))
                    && (!multipleScan))
            {
                efScanLodnum.setEnabled(false);
                efScanLodnum.setVisible(false);
            }
            else
            {
                efScanLodnum.setEnabled(true);
                efScanLodnum.setVisible(true);
                efScanLodnum.clear() ;
            }
            notesLoad = curLoad;
            notesStoloc = "";
            // Focus moves to the scan only when a destination is already filled and the scan field
            // is enabled.
            if (!efDstLoc.getText().isEmpty() && efScanLodnum.isEnabled())
                    efScanLodnum.setFocus();
        }
        // If there are Order Notes configured
        if (COrderNotesDsp.checkOrderNotConfig(frmMain, display, session,
                exitpnt_lst, notesLoad, "", notesStoloc, "", ""))
        {
            setNotesAvailable(true);
        }
        else
        {
            setNotesAvailable(false);
        }
    }
        
        
    /**
     * Returns the multipleScan value that activeSingleScanLoading() uses. It is true only with
     * pallet control installed, directed mode, a pallet position found for curLoad and the single
     * scan policy "1". In addition, either stack complete must not be requested, or lblMany must
     * be set and loads for another position must be on the device. Every other case, including any
     * lookup error, gives false.
     */
    private boolean setUpForPalletControl()    throws Exception
    {
        MocaResults rs = null;
        
        // If the system is NOT Pallet Control -> exit.
        if (!palletControlInstalled)
           return false;
        
        // If Pallet Control, then let's ensure that the field is not visible.
        efPalSlot.setVisible(false);
        efPalSlot.setEnabled(false);
       
        // If undirected load, then let's have the multiple
        // load scan stuff in place so things can occur like normal
        if (!directedMode)
           return false;
        
        // Populate the pallet slot information
        try
        {
            // Get the pallet position for the load
            rs = session.executeCommand("get pallet position  where lodnum = '" + escapeQuotes(curLoad) + "'");
            // A found position shows the slot read-only and also stores the position in the hidden
            // old position field. That stored value is what updatePalPosForTrlrPlan() restores on
            // the trailer plan.
            rs.next();
            efPalSlot.setEnabled(false);
            efPalSlot.setVisible(true);
            efPalSlot.setEntryRequired(false);
            efPalSlot.setText(rs.getString("pallet_pos"));
            efOldPalPos.setText(rs.getString("pallet_pos"));
            
            if (!display.getVariable("INIT_POLICIES.issglscnlodenabled").equals("1"))
            {
               // Single scan loading is not enabled
                singleScanLoadingInProcess = false;
                return false;
            }

            // Stack complete is not requested, so use a multiple scan load
            if (!checkStackCompleteRequest())
                return true;

            // Without a lblMany label there is no stack to label, so a single scan is used.
            if (StringUtils.isBlank(lblMany))
                return false;

            // The query below looks for fully picked loads on the device (pckqty equal to appqty)
            // whose pick pallet position does not start with the current position's side and row.
            // For example, side "L" and row "12" give "L12", so "L12-W" is excluded and "R03-N"
            // counts. A row found means loads for another position are on the device, so the stack
            // is not complete and multiple scans are needed. An error goes on to choose the stack
            // label.
            try
            {
              rs.reset();
              rs.next();
              // Check for loads on the device picked for another trailer position
              session
                   .executeCommand("get palletctl pallet position components     where pallet_pos = '"
                             + escapeQuotes(curPalletPos)
                             + "'"
                             + "|"
                             + "[select @trlr_side || @row as trlr_position"
                             + "   from dual]"
                             + "|"
                             + "[select 'x'"
                             + " from invlod,"
                             + "      invsub,"
                             + "      invdtl,"
                             + "      pckwrk_view "
                             + "where invlod.lodnum = invsub.lodnum "
                             + "  and invsub.subnum = invdtl.subnum "
                             + "  and invdtl.wrkref = pckwrk_view.wrkref "
                             + "  and pckwrk_view.pckqty = pckwrk_view.appqty "
                             + "  and invlod.stoloc = '"
                             + devCod
                             + "' "
                             + "  and invlod.wh_id  = '"
                             + whId
                             + "' "
                             + "  and pckwrk_view.pallet_pos not like @trlr_position || '%']");
              // Stack Is NOT Completed
              return true;
            }
            catch (MocaException e)
            {
                // A null or blank trlr_position, or a stg_lod above zero, is turned into a -1403
                // error. That error lands in the catch below, so lblMany becomes the partial stack
                // text; otherwise it becomes the complete stack text.
                try
                {
                 rs = session
                         .executeCommand("check palletctl stack complete on device     where devcod = '"
                                 + devCod
                                 + "'" + "      and wh_id = '" + whId + "'");
                 rs.next();
                 
                 // No trailer position or loads still staged: partial stack
                 if (rs.isNull("trlr_position") || (rs.getString("trlr_position").trim().length() == 0) || (rs.getInt("stg_lod") > 0) )
                 	throw new MocaException(WMDErrors.eDB_NO_ROWS_AFFECTED);
                 // Show the complete stack label
                 rs = session
                 .executeCommand("get mls text     where mls_id = 'lblCompleteStack'" + 
                 		        "    and locale_id = '" + display.getVariable("global.locale_id") + "' ");
                 rs.next();
                 lblMany = rs.getString("mls_text");
                }
                catch (MocaException ex)
                {
                    // Show the partial stack label
                    rs = session
                    .executeCommand("get mls text     where mls_id = 'lblPartialStack'" + 
               		                 "    and locale_id = '" + display.getVariable("global.locale_id") + "' ");
                    rs.next();
                    lblMany = rs.getString("mls_text");
                
                }
                
                // The slot is shown as side, row, dash and orientation of the position now in the
                // slot. For example, trlr_side "L", row "12" and orientation "W" give "L12-W".
                rs = session.executeCommand(" get palletctl pallet position components"
                        +      "      where pallet_pos = '"
                        + escapeQuotes(efPalSlot.getText()) + "'");

                rs.next();

                // Let's format the data and load it to the pallet slot field
                efPalSlot.setText(rs.getString("trlr_side")
                             + rs.getString("row") + "-"
                             + rs.getString("orientation"));
                // Stack Is Completed, so go non-scan load.
                return false;

            }
        }
        catch (MocaException e)
        {
            // No pallet position found, so no need to process
            return false;
        }
    }  
        
        
    /**
     * Order matters here. First the trailer plan line that holds the new position is given the old
     * one. Only if that succeeds is the load's pick work moved to the new position. With no
     * override, or no matching plan line, nothing is changed.
     */
    private void updatePalPosForTrlrPlan()    throws Exception
    {
         // If the pallet slot wasn't overridden, there is nothing to update
         if (!overridePalletSlot)
            return;

         // Set the trailer plan line holding the new position back to the old position
         try
         {
            session.executeDSQL("[select tpl.trlr_plan_id," +
            		             "         tpl.trlr_plan_line_id" +
            		             "    from trlr_plan tp," +
            		             "         trlr_plan_line tpl" +
            		             "   where tp.trlr_id = '" + escapeQuotes(trailerId) + "'" +
            		             "    and tp.trlr_plan_id = tpl.trlr_plan_id " +
            		             "    and tpl.pallet_pos_pctl = '" + escapeQuotes(efPalSlot.getText()) + "']" +
            		             " | " + "[update trlr_plan_line " +
            		             "    set pallet_pos_pctl = '" + escapeQuotes(efOldPalPos.getText()) + "'" +
            		             "  where trlr_plan_id = @trlr_plan_id " +
            		             "    and trlr_plan_line_id = @trlr_plan_line_id]");
         }
         catch (MocaException e)
         {
             // Not in a trailer plan
             return;
         }
            
         // Move the pick work of the load to the new pallet position
         try
         {
              // The lookup still returns the load's planned position, so pick work at that
              // position takes the slot text. A failure shows the error and re-enters the form, so
              // load trailer is not called.
              session.executeDSQL("get pallet position where lodnum = '" +
                                     curLoad + "'" + 
                                     " | " + "[update pckwrk_hdr " +
                                     "    set pallet_pos = '" + escapeQuotes(efPalSlot.getText()) + "'" +
                                     "  where pallet_pos = @pallet_pos]");
         }
         catch (MocaException e)
         {
              frmMain.displayErrorMessage(e);
              reenterForm();
         }
            
        
    }

    // Clears the entry fields and re-enters the form
    private void reenterForm() throws Exception
    {
        
        // Clear fields
        efDstLoc.clear();
        // This method never returns normally. It clears the destination and the scan, ends single
        // scan loading, and throws XFormAlreadyOnStack to re-enter this form. Any statement after
        // a reenterForm() call in a caller is therefore skipped.
        efScanLodnum.clear();
        // Single Scan Loading ends
        singleScanLoadingInProcess = false;
        // Re-enter the current form
        throw new XFormAlreadyOnStack(frmMain
                .getIdentifier(), MtfConstants.EFlow.EXECUTE_FORM);
    }
    
    // Show or hide the order notes indicator and the Show Notes fkey
    private void setNotesAvailable(boolean notesAvail)
    {
        // The indicator is never enabled. Its "*" text is what the Show Notes key tests.
        efIndicator.setVisible(notesAvail);
        efIndicator.setEnabled(false);
        efIndicator.setText(notesAvail ? "*" : "");
        cmdFkeyShowNotes.setVisible(notesAvail);
        cmdFkeyShowNotes.setEnabled(notesAvail);
    }

    // Doubles single quotes so a value stays inside its quoted literal
    private static String escapeQuotes(String value)
    {
        // Doubling each quote keeps the value inside its quoted literal; "A'1" becomes "A''1".
        // Null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

   
    
    // *****************************************
    // Form specific Log 
    // *****************************************

    private static final Logger log = Logger
    .getLogger(LoadTrlrDps.class);

}

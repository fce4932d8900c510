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
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

/**
 * This screen completes an RF login. It collects warehouse, current location, vehicle type and
 * work area, registers the device, and hands off to GET_SERVICES and the next form.
 */
public class LoginWorkInfo extends AFormLogic
{
    private IWidgetActionValidator _actLoginWorkInfo;
    private IFormSegment           _segDef;
    private IEntryField            _efStoLoc;
    private IWidgetActionValidator _actStoLoc;
    private IEntryField            _efVehTyp;
    private IWidgetActionValidator _actVehTyp;
    private IEntryField            _efWhId;
    private IWidgetActionValidator _actWhId;
    private IEntryField            _efWrkAre;
    private IWidgetActionValidator _actWrkAre;
    private String                 _stoLocTranslated;
    private String                 _whId;
    private String                 _userId;
    private String                 _deviceCode;
    private ICommand               _cmdFkeyBack;
    private CWmdMtfUtil            _wmdMtf;
    
    private static final Logger log         = Logger.getLogger(LoginWorkInfo.class);
    private final static String ERR_INVALID_VEHTYP = "errInvalidVehtyp";
    private final static String ERR_INVALID_WRKARE = "errInvalidWrkare";
    
    public LoginWorkInfo(final IDisplay _display) throws Exception
    {
        super(_display);
        
        // Initialize the WMD MTF Utility
        this._wmdMtf = (CWmdMtfUtil) this.session.getGlobalObjMap().get("WMDMTF");
 
        // create the main form for the screen from the resource file
        this.frmMain = this.display.createForm("LOGIN_WORK_INFO");
        
        // Set the primary title for the screen
        this.frmMain.setTitle("ttlLoginWorkInfo");
        
        // Attach in actions for the main form
        this._actLoginWorkInfo = new LoginWorkInfoActions();
        // These form-level actions supply the entry prefill and the exit processing.
        this.frmMain.addWidgetAction(this._actLoginWorkInfo);
        
        // Add segment holding the entry fields of the screen
        this._segDef = this.frmMain.createSegment("segDef",false);
        
        // Set up warehouse id field and actions
        this._efWhId = this._segDef.createEntryField("wh_id","lblWhId");
        this._efWhId.setEntryRequired(true);
        this._actWhId = new WhIdActions();        
        this._efWhId.addWidgetAction(this._actWhId);
        
        // Set up storage location field and actions
        this._efStoLoc = this._segDef.createEntryField("stoloc", "lblStoLoc");
        this._efStoLoc.setEntryRequired(true);
        this._actStoLoc = new StoLocActions();        
        this._efStoLoc.addWidgetAction(this._actStoLoc);
        
        // Set up vehicle type field and actions
        this._efVehTyp = this._segDef.createEntryField("vehtyp","lblVehTyp");
        this._efVehTyp.setEntryRequired(true);
        this._actVehTyp = new VehTypActions();        
        this._efVehTyp.addWidgetAction(this._actVehTyp);
        
        // Set up work area field and actions
        this._efWrkAre = this._segDef.createEntryField("wrkare","lblWrkAre");
        // Work area is the only optional field. WrkAreActions accepts it empty.
        this._efWrkAre.setEntryRequired(false);
        this._actWrkAre = new WrkAreActions();        
        this._efWrkAre.addWidgetAction(this._actWrkAre);        
        
        // Disable the cancel command
        this.frmMain.unbind(this.frmMain.getCancelCommand());
        
        // Add hidden back command bound to the back function key
        this._cmdFkeyBack = new FkeyBackCommand();        
        // The back command is hidden from the menu but stays reachable through the back function
        // key bound below. The cancel command is unbound, so this is the only way back.
        this._cmdFkeyBack.setVisible(false);
        this.frmMain.bind(this._cmdFkeyBack);
        this._cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        
        // Initialize variables
        this._stoLocTranslated = "";
        // These globals are read once, when the screen is constructed. Queries below that use
        // _whId see this value until a valid warehouse is set in the field.
        this._whId = this.display.getVariable("global.wh_id");
        this._userId = this.display.getVariable("global.usr_id");
        this._deviceCode = this.display.getVariable("global.devcod");    
        
        // Write to the log file at trace level
        LoginWorkInfo.log.trace("Succesfully instantiated ["+this.getClass().getName()+"] form class."); 
        
    } // LoginWorkInfo
    
    // Called to start the login workflow
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack
    {
        
        this.frmMain.interact();  // Activate the form set up in the constructor
        
    } // run

    // Double single quotes so values cannot break out of quoted literals
    private static String escapeQuotes(final String value)
    {
        // A null argument comes back as null. A caller that concatenates it then writes the text
        // null between the quotes.
        return value == null ? null : value.replace("'", "''");
    } // escapeQuotes

    // Determine if provided user/warehouse login combination is valid
    private boolean isUserWarehouseLoginValid(final String usrId, final String devCod, final String whId)
    {
        try
        {
            // Validity rests only on whether the command throws. No result row is read, and any
            // MocaException counts as an invalid combination.
            this.session.executeDSQL("validate rf login"
                                     + "   where usr_id = '" + escapeQuotes(usrId) + "'"
                                     + "     and devcod = '" + escapeQuotes(devCod) + "'"
                                     + "     and wh_id  = '" + escapeQuotes(whId) + "'");
            return true;
        }
        catch (MocaException e)
        {
            return false;
        }
    } // isUserWarehouseLoginValid
    
    // logic for widget-specific actions 
    private class LoginWorkInfoActions extends CWidgetActionAdapter
    {
        
        /**
         * The warehouse is filled from the execution parameters first, then from the device list.
         * Once a warehouse is present, the combination is checked, the warehouse is locked, and
         * location, vehicle type and work area are prefilled.
         */
        @Override
        public boolean onFormEntry(final IForm _frm) throws Exception
        {
            
            // create a reference for when in the later part of the method we
            // want to create a Form Logic and substitute in the current flow of logic
            AFormLogic newFrm = null;
            
            // This is a generic reference to the global results for use when executing queries
            MocaResults rs = LoginWorkInfo.this.session.getGlobalMocaResults();
            
            // Clear the form
            LoginWorkInfo.this.frmMain.clearForm();
           
            // Check to see if we need to pre-populate fields before presenting for input
            // Determine the default warehouse if not already set
            if (LoginWorkInfo.this._efWhId.getText().isEmpty())
            {
                try {
                    rs = null;
                    
                    // Generate a result set and set the warehouse id via the execution parameters
                    // If this fails it goes to the empty catch below
                    rs = LoginWorkInfo.this.session.executeDSQL("get rf execution parameters "
                                                                + "   where exec_parms = '" + escapeQuotes(LoginWorkInfo.this.display.getVariable("global.exec_parms")) + "'");
                    
                    // get the first row so we can get at the data
                    rs.next();
                    
                    // set the warehouse id in the screen object
                    LoginWorkInfo.this._efWhId.setText(rs.getString("wh_id"));
                }
                catch (MocaException e)
                {
                    // leave it empty and force the user to enter it
                }
            }
            
            // default warehouse not yet set, check if device is configured to use only one
            if (LoginWorkInfo.this._efWhId.getText().isEmpty())
            {
                try {
                    rs = null;
                    
                    // get the warehouse id for this device (if only one defined)
                    rs = LoginWorkInfo.this.session.executeDSQL("list devices "
                                                                + "   where devcod = '" + escapeQuotes(LoginWorkInfo.this._deviceCode) + "' ");
                    // Only a single device row is taken as unambiguous. Zero or several rows leave
                    // the warehouse for the user to enter.
                    if (rs != null && rs.getRowCount() == 1)
                    {    
                        rs.next();                    
                        LoginWorkInfo.this._efWhId.setText(rs.getString("wh_id"));
                    }
                }
                catch (MocaException e)
                {
                    // leave it empty and force the user to enter it                
                }
            }
            
            // Default warehouse set, load other field values
            if (!LoginWorkInfo.this._efWhId.getText().isEmpty())
            {
                // Check to see if the user is valid with the warehouse id
                if (!isUserWarehouseLoginValid(LoginWorkInfo.this._userId, LoginWorkInfo.this._deviceCode, LoginWorkInfo.this._efWhId.getText()))
                {
                    LoginWorkInfo.this.display.beep();
                    LoginWorkInfo.this.frmMain.displayErrorMessage();
                    newFrm = LoginWorkInfo.this.display.createFormLogic("LOGIN_FORM");
                    newFrm.run();
                } // valid user/warehouse combo                
                
                // Set the variable so its available on the next page
                LoginWorkInfo.this.display.setVariable("global.wh_id", LoginWorkInfo.this._efWhId.getText());
                LoginWorkInfo.this._whId = LoginWorkInfo.this._efWhId.getText();
                
                // Prevent warehouse from being change going back screen to screen
                LoginWorkInfo.this._efWhId.setEnabled(false);
                // The locked field is also made optional, so it is no longer demanded as input.
                LoginWorkInfo.this._efWhId.setEntryRequired(false);

                // Determine current location
                try {
                    
                    // Determine the default storage location (actually, the current location at login)
                    rs = null;
                    // Only policy rows whose rtstr1 starts with 'N' count, and the first row's
                    // rtstr2 is the prefill. A failed query drops to the catch, which leaves the
                    // field required.
                    rs = LoginWorkInfo.this.session.executeDSQL("[select rtstr2"
                                                             + "    from poldat_view"
                                                             + "   where polcod             = 'RDTALLOPR'"
                                                             + "    and polvar             = 'MISCELLANEOUS'"
                                                             + "    and polval             = 'CURRENT-LOCATION-AT-LOGIN'"
                                                             + "    and wh_id              = '" + escapeQuotes(LoginWorkInfo.this._whId) + "'"
                                                             + "    and substr(rtstr1,1,1) = 'N']");
                    
                    // Get the first row of data
                    rs.next();
                    // The policy value counts as already translated. It becomes both the field
                    // text and _stoLocTranslated without the lookup that StoLocActions performs.
                    final String loginLocation = rs.getString("rtstr2");
                    
                    // Enable this field and be able to have something pre-filled here
                    LoginWorkInfo.this._efStoLoc.setEnabled(true);
                    LoginWorkInfo.this._efStoLoc.setVisible(true);
                    LoginWorkInfo.this._efStoLoc.setEntryRequired(true);
                    // The translation is reset before the policy read, so a value from an earlier
                    // pass through the form never survives into the device update.
                    LoginWorkInfo.this._stoLocTranslated = "";
                    if(!loginLocation.isEmpty())
                    {
                        // found a pre-populate storage location, set the entry field and the translation
                        LoginWorkInfo.this._efStoLoc.setText(loginLocation);
                        LoginWorkInfo.this._stoLocTranslated = LoginWorkInfo.this._efStoLoc.getText();
                        
                    }
                    else 
                    {
                        // not found in policy, make the field enabled and visible
                        LoginWorkInfo.this._efStoLoc.setEnabled(true);
                        LoginWorkInfo.this._efStoLoc.setVisible(true);
                        LoginWorkInfo.this._efStoLoc.setEntryRequired(true);
                    }
                }
                catch (MocaException e)
                {
                    // leave it empty and force the user to enter it
                    LoginWorkInfo.this._efStoLoc.setEnabled(true);
                    LoginWorkInfo.this._efStoLoc.setVisible(true);
                    LoginWorkInfo.this._efStoLoc.setEntryRequired(true);
                }
           
                // if the user is signed on to a device in the warehouse, obtain the default
                // values for the vehicle type and handheld work area
                try {
                    // get the vehicle type and work area for this device
                    rs = null;
                    // Vehicle type and home work area come from the first device master row for
                    // this device and warehouse. A failed query leaves both fields as clearForm
                    // left them.
                    rs = LoginWorkInfo.this.session.executeDSQL("[select vehtyp, "
                                                                + "        hmewrkare"
                                                                + "    from rftmst "
                                                                + " where devcod    = '" + escapeQuotes(LoginWorkInfo.this._deviceCode) + "'" 
                                                                + "    and wh_id     = '" + escapeQuotes(LoginWorkInfo.this._whId) + "' ]");
                    
                    // get the first row of data
                    rs.next();
                    
                    // on the screen set the vehicle type and work area values
                    LoginWorkInfo.this._efVehTyp.setText(rs.getString("vehtyp"));
                    LoginWorkInfo.this._efWrkAre.setText(rs.getString("hmewrkare"));
                }
                catch (MocaException e)
                {
                    // leave these fields blank and allow the user to provide their value
                }
            }
            
            return true; 
            
        } // onFormEntry
        
        /**
         * The steps run in this order: clear the work area, log the device in, publish the current
         * location, update the device, run GET_SERVICES, clear again, then route on. The next form
         * runs from here, so this handler always returns false.
         */
        @Override
        public boolean onFormExit(final IForm _frm) throws Exception
        {
            
            // create a reference for when in the later part of the method we
            // want to create a Form Logic and substitute in the current RDT flow of logic
            AFormLogic newFrm = null;
            
            // Notify the user that processing is in progress
            LoginWorkInfo.this.display.beep();
            LoginWorkInfo.this.frmMain.displayMessage("stsProcessing");
            
            // Clear out work area
            LoginWorkInfo.this._wmdMtf.clearWorkArea();
            
            // Login this RF user/device to the server
            try {
               // A failed device login logs the session out of MOCA and runs LOGIN_FORM.
               LoginWorkInfo.this.session.executeDSQL("login rf device"
                                                      + "   where devcod = '" + escapeQuotes(LoginWorkInfo.this._deviceCode) + "'"
                                                      + "     and wh_id  = '" + escapeQuotes(LoginWorkInfo.this._whId) + "'"
                                                      + "     and usr_id = '" + escapeQuotes(LoginWorkInfo.this._userId) + "'");
            }
            catch (MocaException e)    // unsuccessful attempt to assign a device to a user
            {
                // Logout from MOCA
                LoginWorkInfo.this.session.doLogout();
                LoginWorkInfo.this.display.beep();
                LoginWorkInfo.this.frmMain.displayMessage("errAssignRFT");
                newFrm = LoginWorkInfo.this.display.createFormLogic("LOGIN_FORM");
                newFrm.run();
                return false;
            }
            
            // Final preparation of variables
            LoginWorkInfo.this.display.setVariable("global.curloc", LoginWorkInfo.this._efStoLoc.getText());
           
            // Get the RF working mode 
            String rftMod = "";
            // Directed mode "N" maps to rftmod "U". Every other value maps to "D".
            if (LoginWorkInfo.this.display.getVariable("global.directed_mode").equals("N"))
                rftMod = "U";
            else
                rftMod = "D";
            
            // Update RF Device with login info
            try {
                // curstoloc is sent _stoLocTranslated, not the field text. It holds the actloc
                // from the translation lookup, the policy prefill, or the raw field text when the
                // field was left empty.
                LoginWorkInfo.this.session.executeDSQL("change rf device"
                                                       + "   where devcod    = '" + escapeQuotes(LoginWorkInfo.this._deviceCode) + "'" 
                                                       + "     and wh_id     = '" + escapeQuotes(LoginWorkInfo.this._whId) + "'"
                                                       + "     and curstoloc = '" + escapeQuotes(LoginWorkInfo.this._stoLocTranslated) + "'"
                                                       + "     and vehtyp    = '" + escapeQuotes(LoginWorkInfo.this._efVehTyp.getText()) + "'"
                                                       + "     and hmewrkare = '" + escapeQuotes(LoginWorkInfo.this._efWrkAre.getText()) + "'"
                                                       + "     and rftmod    = '" + rftMod + "'");
            }
            catch (MocaException e)
            {
                LoginWorkInfo.this.display.beep();
                LoginWorkInfo.this.frmMain.displayErrorMessage();
                // A failed device update reruns this screen as a fresh LOGIN_WORK_INFO form logic.
                newFrm = LoginWorkInfo.this.display.createFormLogic("LOGIN_WORK_INFO");
                newFrm.run();
            }
            
            // Set up for the GET_SERVICES form
            LoginWorkInfo.this.display.setVariable("GET_SERVICES.non_invtid", LoginWorkInfo.this._deviceCode);
            // These four variables are read by GET_SERVICES and must be set before it runs below.
            // The device code serves as the non-inventory id, with type VHCL and exit point
            // VEHLOGON.
            LoginWorkInfo.this.display.setVariable("GET_SERVICES.non_invtyp", "VHCL");
            LoginWorkInfo.this.display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-NONINVENTORY");
            LoginWorkInfo.this.display.setVariable("GET_SERVICES.exitpnt", "VEHLOGON");           
            
            // Run the "Get Services" screen
            newFrm = LoginWorkInfo.this.display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            
            // The work area is cleared a second time once GET_SERVICES returns and before the next
            // form starts.
            LoginWorkInfo.this._wmdMtf.clearWorkArea();
            
            // Continue with either the LOOK_WORK or the INIT_POLICIES form
            if (LoginWorkInfo.this.display.getVariable("INIT_POLICIES.prvfrm").equals("CHANGE_MODE_DIR"))
            {
                // INIT_POLICIES.prvfrm equal to CHANGE_MODE_DIR leads to LOOK_WORK. Any other
                // value leads to INIT_POLICIES.
                newFrm = LoginWorkInfo.this.display.createFormLogic("LOOK_WORK");
                newFrm.run();
            }
            else
            {
                newFrm = LoginWorkInfo.this.display.createFormLogic("INIT_POLICIES");
                newFrm.run();
            }
            
            return false; 
            
        } // onFormExit()
        
    } // LoginWorkInfoActions
    
    // Go back depending on the previous form
    private class FkeyBackCommand extends ACommand
    {
        
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        // called when this command is invoked
        @Override
        public void execute(final IContainer _container) throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            // Reference for the next form logic to run
           AFormLogic newFrm = null;
          
           // Call Next Form
           if (LoginWorkInfo.this.display.getVariable("INIT_POLICIES.prvfrm").equals("INIT_POLICIES"))
           {
              newFrm = LoginWorkInfo.this.display.createFormLogic("LOGOUT_FORM");
              newFrm.run();
           }
           // CHANGE_MODE_DIR runs CHANGE_MODE_UNDIR. Every other value except INIT_POLICIES
           // reaches formBack.
           else if (LoginWorkInfo.this.display.getVariable("INIT_POLICIES.prvfrm").equals("CHANGE_MODE_DIR"))
           {
              newFrm = LoginWorkInfo.this.display.createFormLogic("CHANGE_MODE_UNDIR");
              newFrm.run();
           }
           else 
           {
              LoginWorkInfo.this.frmMain.formBack();
           }
           
       } // execute
        
    } // FkeyBackCommand

    // Verify storage location is valid
    private class StoLocActions extends CWidgetActionAdapter
    {            
        /**
         * An empty location passes with an empty translation. A non-empty one must translate, or
         * the user stays on the field after acknowledging the message.
         */
        @Override
        public boolean onFieldExit(final IInteractiveWidget _ef) throws Exception
        {
           
            // Set up default field value
            LoginWorkInfo.this._stoLocTranslated = LoginWorkInfo.this._efStoLoc.getText();
            
            // Make sure location is provided
            if (!LoginWorkInfo.this._efStoLoc.getText().isEmpty())
            {        
                // Validate the location as a real thing in the warehouse
                try {
                    MocaResults rs = null;
                    rs = LoginWorkInfo.this.session.executeDSQL("get translated storage location"
                                                             + "  where inpval = '" + escapeQuotes(LoginWorkInfo.this._efStoLoc.getText()) + "'"
                                                             + "    and wh_id  = '" + escapeQuotes(LoginWorkInfo.this._whId) + "'");
                    rs.next();
                     
                    // Storage location is valid, fetch the translation for later update
                    LoginWorkInfo.this._stoLocTranslated = rs.getString("actloc");
                    // The field is overwritten with the translated location, so field text and
                    // _stoLocTranslated match after a successful exit.
                    LoginWorkInfo.this._efStoLoc.setText(LoginWorkInfo.this._stoLocTranslated);
                }
                catch (MocaException e)
                {
                    // Invalid storage location, return false to stay on same field (back to the user for input)
                    LoginWorkInfo.this.display.beep();
                    LoginWorkInfo.this.frmMain.promptMessageAnyKey("errInvalidStoloc");
                    return false;
                }
            } // provided storage location
            
            return true;
        } // onFieldExit()
        
    } // StoLocActions
    
    // Verify vehicle type is valid 
    private class VehTypActions extends CWidgetActionAdapter
    {            
        
        /**
         * Vehicle type is checked even when empty. The outcome depends only on whether the lookup
         * throws.
         */
        @Override
        public boolean onFieldExit(final IInteractiveWidget _ef) throws Exception
        {
            
            // Check vehicle type against database
            if (validateVehicleType(LoginWorkInfo.this._efVehTyp.getText()))
            {
                return true;
            }
            
            // Not a valid vehicle type
            LoginWorkInfo.this.display.beep();
            LoginWorkInfo.this.frmMain.promptMessageAnyKey(ERR_INVALID_VEHTYP);
            return false;
            
        } // onFieldExit
        
        // Centralized check for valid vehicle types
        private boolean validateVehicleType(final String vehicleType)
        {
            try
            {
                // The selected 'X' is never read; only the absence of an exception counts as
                // valid.
                LoginWorkInfo.this.session.executeDSQL("[select 'X'"
                                                    + "    from vehacc"
                                                    + "   where vehtyp  = '" + escapeQuotes(vehicleType) + "']");
                return true;
            }
            catch (MocaException e)
            {
                return false;   // Not a valid vehicle type
            }
        } // validateVehicleType
        
    } // VehTypActions
    
    // Verify warehouse id is valid
    private class WhIdActions extends CWidgetActionAdapter
    {            
        
        /**
         * This repeats the combination check and prefill from onFormEntry, but leaves the
         * warehouse field editable. An invalid combination keeps focus on the field.
         */
        @Override
        public boolean onFieldExit(final IInteractiveWidget _ef) throws Exception
        {
            
            // Check against database for user/warehouse combination
            if (!isUserWarehouseLoginValid(LoginWorkInfo.this._userId,LoginWorkInfo.this._deviceCode,LoginWorkInfo.this._efWhId.getText()))
            {
                LoginWorkInfo.this.display.beep();
                LoginWorkInfo.this.frmMain.displayErrorMessage();
                return false;
            }
            // The global is set only after the combination passes, so an invalid entry never
            // reaches later screens.
            LoginWorkInfo.this.display.setVariable("global.wh_id", LoginWorkInfo.this._efWhId.getText());
            LoginWorkInfo.this._whId = LoginWorkInfo.this._efWhId.getText();

            // Determine current location
            try {
                
                // Determine the default storage location (actually, the current location at login)
                MocaResults rs = null;
                rs = LoginWorkInfo.this.session.executeDSQL("[select rtstr2"
                                                         + "   from poldat_view"
                                                         + "  where polcod             = 'RDTALLOPR'"
                                                         + "    and polvar             = 'MISCELLANEOUS'"
                                                         + "    and polval             = 'CURRENT-LOCATION-AT-LOGIN'"
                                                         + "    and wh_id              = '" + escapeQuotes(LoginWorkInfo.this._whId) + "'"
                                                         + "    and substr(rtstr1,1,1) = 'N']");
                         
                // Get the first row of data
                rs.next();
                final String loginLocation = rs.getString("rtstr2");
                 
                // Enable this field and be able to have something pre-filled here
                LoginWorkInfo.this._efStoLoc.setEnabled(true);
                LoginWorkInfo.this._efStoLoc.setVisible(true);
                // Entry stays optional only when the policy gives a non-empty location. The empty
                // branch and the catch below make it required again.
                LoginWorkInfo.this._efStoLoc.setEntryRequired(false);
                LoginWorkInfo.this._stoLocTranslated = "";
                if(!loginLocation.isEmpty())
                {
                    // found a pre-populate storage location, set the entry field and the translation
                    LoginWorkInfo.this._efStoLoc.setText(loginLocation);
                    LoginWorkInfo.this._stoLocTranslated = LoginWorkInfo.this._efStoLoc.getText();
                    
                }
                else 
                {
                    // not found in policy, make the field enabled and visible
                    LoginWorkInfo.this._efStoLoc.setEnabled(true);
                    LoginWorkInfo.this._efStoLoc.setVisible(true);
                    LoginWorkInfo.this._efStoLoc.setEntryRequired(true);
                }
            }
            catch (MocaException e)
            {
                // leave it empty and force the user to enter it
                LoginWorkInfo.this._efStoLoc.setEnabled(true);
                LoginWorkInfo.this._efStoLoc.setVisible(true);
                LoginWorkInfo.this._efStoLoc.setEntryRequired(true);
            }
            
            // if the user is signed on to a device in the warehouse, obtain the default
            // values for the vehicle type and handheld work area
            try {
                // get the vehicle type and work area for this device
                MocaResults rs = null;
                rs = LoginWorkInfo.this.session.executeDSQL("[select vehtyp, "
                                                         + "        hmewrkare"
                                                         + "    from rftmst "
                                                         + "  where devcod    = '" + escapeQuotes(LoginWorkInfo.this._deviceCode) + "'" 
                                                         + "    and wh_id     = '" + escapeQuotes(LoginWorkInfo.this._whId) + "' ]");
                    
                // get the first row of data
                rs.next();
                    
                // on the screen set the vehicle type and work area values
                LoginWorkInfo.this._efVehTyp.setText(rs.getString("vehtyp"));
                LoginWorkInfo.this._efWrkAre.setText(rs.getString("hmewrkare"));
            }
            catch (MocaException e)
            {
                // leave these fields blank and allow the user to provide their value
            }
            
            return true;
            
        } // onFieldExit
        
    } // WhIdActions
    
    // Verify work area is valid
    private class WrkAreActions extends CWidgetActionAdapter
    {            
        
        @Override
        public boolean onFieldExit(final IInteractiveWidget _ef) throws Exception
        {
            
            // An empty work area skips validation, matching its optional entry.
            if (!LoginWorkInfo.this._efWrkAre.getText().isEmpty())
            {
                // Check work area against database for the warehouse
                try
                {
                    // Only the absence of an exception is checked; the listed rows are not read.
                    LoginWorkInfo.this.session.executeDSQL("list work areas"
                                                        + "    where wrkare  = '" + escapeQuotes(LoginWorkInfo.this._efWrkAre.getText()) + "'"
                                                        + "      and wh_id   = '" + escapeQuotes(LoginWorkInfo.this._whId) + "'");
                }
                catch (MocaException e)
                {
                    LoginWorkInfo.this.display.beep();
                    LoginWorkInfo.this.frmMain.promptMessageAnyKey(ERR_INVALID_WRKARE);
                    return false;
                }
            }
            
            return true;
            
        } // onFieldExit
        
    } // WrkAreActions
    
} // LoginWorkInfo class

/*
 * Shows a form where the operator enters a vehicle type for the current device. On exit it applies
 * the type, caches that type's load limit and hands off to the GET_SERVICES form logic. The
 * constructor builds the required vehtyp field, a hidden Back command bound to the back function
 * key, and a timer created inactive that run enables only while the form interacts. On exit, the
 * widget action runs the change rf device command, reads veh_lod_limit from vehtyp, sets the
 * GET_SERVICES variables and runs that form before confirming. Unless another exception escapes,
 * exit handling ends by throwing XFormAlreadyOnStack.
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
import com.belberen.mtf.foundation.presentation.ATimerAction;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import org.apache.log4j.Logger;

/**
* This form logic is responsible for resetting the vehicle type
* of the current device
*/
public class ResetVehicleType extends AFormLogic {

    public boolean formReturn;

    public IWidgetActionValidator actResetVehicleType;

    public IFormSegment segDef;

    public IEntryField efVehTyp;

    public ICommand cmdFkeyBack;

    public ITimerAction timerForm;
    
    private static final Logger log = Logger.getLogger(ResetVehicleType.class);

    /**
     * MSG_VEH_CHANGED is shown after the whole change completes, and MSG_UPD_FAILED when any MOCA
     * call in it fails.
     */
    public static final String MSG_VEH_CHANGED = "stsVehChanged";

    public static final String MSG_UPD_FAILED = "errUpdateFailed";

    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public ResetVehicleType(IDisplay _display) throws Exception {
        super(_display);

        frmMain = display.createForm("RESET_VEHICLE_TYPE");

        // add the ENTRY widget action
        actResetVehicleType = new ResetVehicleTypeActions();
        frmMain.addWidgetAction(actResetVehicleType);

        segDef = frmMain.createSegment("segDef", false);

        efVehTyp = segDef.createEntryField("vehtyp", "lblVehTyp");
        efVehTyp.setEnabled(true);
        efVehTyp.setVisible(true);
        // The vehicle type must be entered, since the same text feeds both the device update and
        // the load-limit lookup.
        efVehTyp.setEntryRequired(true);

        frmMain.unbind(frmMain.getToolsCommand());
        frmMain.unbind(frmMain.getCancelCommand());

        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        // add a force exit command handler
        frmMain.bind(cmdFkeyBack);
        // bind the command to a FKEY
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        // The timer is created with its flag false; run still enables it around interact, and
        // onFormEntry resets its length from INIT_POLICIES.shorttimer.
        timerForm = new FormTimerActions(30, false);
        frmMain.addTimerAction(timerForm);
        
        log.trace("Succesfully instantiated [" + this.getClass().getName() + "] form class.");
    }

    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack {
        // activate the action
        timerForm.setEnabled(true);
        // start interaction
        frmMain.interact();
        // deactivate the action
        timerForm.setEnabled(false);
    }

    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack {
            frmMain.formBack();
        }
    }

    private class FormTimerActions extends ATimerAction {
        public FormTimerActions(int durSec, boolean actFlg) {
            super(durSec, actFlg);
        }

        public void onTimer(IForm _frm) throws Exception {
            frmMain.formBack();
        }
    }

    private class ResetVehicleTypeActions extends CWidgetActionAdapter {
        public boolean onFormEntry(IForm _frm) throws Exception {

            frmMain.clearForm();
            // Integer.parseInt throws NumberFormatException if the policy variable is null or not
            // a whole number.
            timerForm.setTimerDuration(Integer.parseInt(display.getVariable("INIT_POLICIES.shorttimer")));
            efVehTyp.clear();
            return true;
        }

        public boolean onFormExit(IForm _frm) throws Exception {
            AFormLogic newFrm = null;
            MocaResults rs = null;     
            
            // build the VehicleType
            try {
                // Example: devcod D7, vehicle type FORK and wh_id W1 give change rf device   where
                // devcod = 'D7'    and vehtyp = 'FORK'    and wh_id  = 'W1', with the
                // quote-escaped values embedded.
                session.executeDSQL(new StringBuilder()
                        .append("change rf device ")
                        .append("  where devcod = '")
                        .append(escapeQuotes(display.getVariable("global.devcod")))
                        .append("'")
                        .append("    and vehtyp = '")
                        .append(escapeQuotes(efVehTyp.getText()))
                        .append("'")
                        .append("    and wh_id  = '")
                        .append(escapeQuotes(display.getVariable("global.wh_id")))
                        .append("'")
                        .toString()
                        );
                
                 // Reads the load limit of the entered type through executeCommand, and the
                 // returned result is used directly rather than through the global session
                 // results.
                 rs = session.executeCommand(
                        "[select veh_lod_limit" +
                        "    from vehtyp " +
                        "  where vehtyp_id = '" + escapeQuotes(efVehTyp.getText()) + "']");
                
                // Moves to the first row so that getInt can read veh_lod_limit from it.
                rs.next();
                
                // The limit is stored as decimal text in a display variable for later forms; for
                // example, 1500 becomes "1500".
                display.setVariable("INIT_POLICIES.veh_lod_limit", 
                                    Integer.toString(rs.getInt("veh_lod_limit")));
                rs.close();
                
                // The device code is passed as the non-inventory id, along with type VHCL and the
                // two exit point values, all set before GET_SERVICES is created and run.
                display.setVariable("GET_SERVICES.non_invtid", display.getVariable("global.devcod"));

                display.setVariable("GET_SERVICES.non_invtyp", "VHCL");
                display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-NONINVENTORY");
                display.setVariable("GET_SERVICES.exitpnt", "VEHCHNGVEHTYP");
                
                // GET_SERVICES is created with the SHOW_FORM flow and run in place; the success
                // message below is shown only after run returns.
                newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();

                // notify about success
                frmMain.promptMessageAnyKey(MSG_VEH_CHANGED);
                frmMain.formBack();
            }
            catch (MocaException e) {
                display.beep();
                frmMain.promptMessageAnyKey(MSG_UPD_FAILED);
            }
            
            // Reached after both the success and the failure branch; the exception carries the
            // form identifier and EXECUTE_FORM, so onFormExit never returns a value.
            throw new XFormAlreadyOnStack(frmMain.getIdentifier(),
                 MtfConstants.EFlow.EXECUTE_FORM);
        }
    }
}

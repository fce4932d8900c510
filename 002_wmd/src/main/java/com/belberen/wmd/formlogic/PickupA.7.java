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
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;

public class PickupA extends AFormLogic {
    public IEntryField               efDspprt;
    public IEntryField               efDspprtcli;
    public IEntryField               efLodnum;
    public IEntryField               efMovprt;
    public IEntryField               efMovprtcli;
    public IEntryField               efMovqty;
    public IEntryField               efPrtClientId;
    public IEntryField               efPrtnum;
    public IEntryField               efUntqty;
    public IEntryField               efUomcod;
    public IEntryField               efWrkref;
    
    /**
     * Doubles single quotes so the value stays inside a quoted MOCA string.
     */
    private static String quoteText(String value) {
        // A null value stays null. An example is "AB'C" becoming "AB''C".
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Widget action adapter for the part client id field.
     */
    private class DspprtcliActions extends CWidgetActionAdapter {
        /**
         * This runs when the client id field is exited. It resolves the part, then prompts for the
         * quantity to move.
         */
        public boolean onFieldExit(IInteractiveWidget ef) throws Exception {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            
            // Get the translated part number
            if (CMtfUtil.length(efWrkref) == 1) {
                try {
                    // Clearing rs first means an exception leaves it null rather than holding the
                    // earlier global results.
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                      "get translated part number where inpval = '" + quoteText(efPrtnum.getText()) + 
                      "' and matprt = '" + quoteText(efDspprt.getText()) + "' and prt_client_id = '" + 
                      quoteText(efDspprtcli.getText()) + "' and wh_id = '" + 
                      quoteText(display.getVariable("global.wh_id")) + 
                      "' into :dummy, :prtnum, :prt_client_id ");
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                
                // Results are read only when the call returned a result set with status zero. A
                // null result with no exception leaves the status at 0, so it counts as success
                // without reading results.
                if ((rs != null) && (retStatus == 0)) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                // On any nonzero status the operator hears a beep and sees a message. The exit
                // then returns through CMtfUtil.reenter instead of true.
                if (retStatus != 0) {
                    display.beep();
                    frmMain.promptMessageAnyKey("stsInvalidPrtnum");
                    return CMtfUtil.reenter("");
                }
            }
            else if (CMtfUtil.length(efWrkref) == 0) {
                // Get the part number and client id
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                      "validate rf pickup prtnum where invtid = '" + 
                      quoteText(efLodnum.getText()) + "' and prtnum = '" + 
                      quoteText(efPrtnum.getText()) + "' and prt_client_id = '" +
                      quoteText(efDspprtcli.getText()) + "' and wh_id = '" + 
                      quoteText(display.getVariable("global.wh_id")) + 
                      "' into :dummy, :dummy, :prtnum, :prt_client_id ");
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }                
                if ((rs != null) && (retStatus == 0)) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus != 0) {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return CMtfUtil.reenter("");
                }
            }
            
            // Get the quantity to move
            efMovprt.setText(efPrtnum.getText());
            efMovprtcli.setText(efPrtClientId.getText());
            display.setVariable("PRCS_UOM.mode", "0");
            newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
            
            newFrm.run();
            // PRCS_UOM runs twice: first in mode 0, then in mode 1 with the part, client,
            // quantity, unit and work reference set. Each variable must be set before the form is
            // created and run, or the form sees the earlier values.
            display.setVariable("PRCS_UOM.mode", "1");
            display.setVariable("PRCS_UOM.prtnum", efDspprt.getText());
            display.setVariable("PRCS_UOM.prt_client_id", efDspprtcli.getText());
            setQtyAndUomcod(efUntqty.getText(), efUomcod.getText());
            display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
            newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            // The move quantity is taken from what the second PRCS_UOM run leaves in
            // PRCS_UOM.untqty.
            efMovqty.setText(display.getVariable("PRCS_UOM.untqty"));

            return true;
        }
    }
    
    /**
     * Command that shows the item detail form.
     */
    private class FkeyItmDtlCommand extends ACommand {
        private static final long serialVersionUID = 0; // For Serialization
        
        /**
         * Constructor for this class.
         */
        public FkeyItmDtlCommand() {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }
        
        /**
         * Execute method that really handles the command.
         * @param container The container that initiated the command.
         */
        @Override
        public void execute(IContainer container) throws NullPointerException,
                ClassNotFoundException, XFormAlreadyOnStack,
                XInvalidState, XInvalidRequest, XInvalidArg, 
                XFailedRequest, MocaException {
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            // The item detail variables are set before run() so the form sees this part and
            // client.
            display.setVariable("ITEM_DETAIL.prt_num", efDspprt.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());
            newForm.run();
        }
    }  
}

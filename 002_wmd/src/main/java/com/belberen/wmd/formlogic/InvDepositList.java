/*
 * Shows the inventory on the current device so the user can pick or scan a load to deposit, and
 * hands the chosen load back through the display variable DEPOSIT_A.lodnum. Entering the invtid
 * field runs the device inventory query, fills the list and may return at once, depending on the
 * row count and the single-scan policies. Leaving the field or the list checks the load against
 * firstLoad before returning it. Two hidden function-key commands handle overriding the vehicle
 * load limit and going back. The warehouse and device codes read in the constructor are shared by
 * every query.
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
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CVehLodLimit;

import org.apache.log4j.Logger;

public class InvDepositList extends AFormLogic {

    public boolean            formReturn;
    
    public IFormSegment       segDef;


    /**
     * Entry field attribute of type ident
     */
    public IEntryField        efInvtId;
    
    /**
     * Entry field attribute of type ident
     */
    public IEntryField        efStackCmplPos;
    
    

    /**
     * Custom list widget for the deposit list.
     */
    public ITextSelection     tsList;



    /**
     * Actions for field invtid.
     */
    public IWidgetActionValidator actInvtId;

    /**
     * action for the form
     */
    public IWidgetActionValidator actInvAdjustDsp;
    
    /**
     * action for the list
     */
    public IWidgetActionValidator actList;


    /**
     * Command attribute
     */
    public ICommand           cmdFkeyBack;

    /**
     * Empty means no fluid-load order is enforced. It is set in the invtid entry handler when the
     * first listed load has a pallet position, and both exit handlers reject any other load while
     * it is non-empty.
     */
    public String             firstLoad = "";
    
    /**
     * Command attribute
     */
    public ICommand           cmdFkeyOvrdVehLodLim;    

    /**
     * Read once in the constructor from the global.wh_id and global.devcod variables and placed
     * into every query in this form.
     */
    private String           _whId;
    private String           _deviceCode;
    
    private static final Logger log = Logger.getLogger(InvDepositList.class);

    /**
     * Builds the inventory deposit list form.
     * 
     * @param _display
     *            The display on which this form will operate.
     * @throws Exception
     */
    public InvDepositList(final IDisplay _display) throws Exception {
        super(_display);

        // create the main form
        frmMain = display.createForm("INV_DEPOSIT_LIST");
        
        // set form action
        actInvAdjustDsp = new InvDepositListFormActions();
        // A form exit handler that returns true never blocks the user from leaving this form.
        frmMain.addWidgetAction(actInvAdjustDsp);
        
        // create the default segment
        segDef = frmMain.createSegment("segDef", false);

        frmMain.setTitle("ttlInvDeposit");

        // Inventory Id
        efInvtId = segDef.createEntryField("invtid", "lblInvtId");
        efInvtId.setEnabled(true);
        efInvtId.setVisible(true);
        efInvtId.setEntryRequired(false);
        actInvtId = new InvtIdActions();
        efInvtId.addWidgetAction(actInvtId);
        
        // Stack Complete Position
        efStackCmplPos = segDef.createEntryField("stack_cmpl_pos");
        // Hidden, but its trimmed text, when non-blank, narrows the deposit query. It is cleared
        // when no inventory is found and before either exit handler returns a load.
        efStackCmplPos.setVisible(false);
        
        
        // set up list to add the stuff to from the deposit list
        tsList = segDef.createTextSelection("list");
        tsList.setEnabled(true);
        tsList.setVisible(true);
        tsList.setCompact(false);
        tsList.setShowSelection(false);
        // With auto accept, picking a row leaves the list, so ListActions.onFieldExit handles the
        // selection.
        tsList.setAutoAccept(true);

        actList = new ListActions();
        tsList.addWidgetAction(actList);
        
        
        
        // Override Vehicle Load Limit Warning
        frmMain.unbind(frmMain.getCancelCommand());

        // Refresh is removed and the override command is bound to its key while hidden, so it
        // works only as a hotkey.
        frmMain.unbind(frmMain.getRefreshCommand());
        cmdFkeyOvrdVehLodLim = new FkeyOvrdVehLodLimCommand();
        cmdFkeyOvrdVehLodLim.setVisible(false);
        frmMain.bind(cmdFkeyOvrdVehLodLim);
        cmdFkeyOvrdVehLodLim.bind(WMDConstants.VK_FKEY_OVRD_VEH_LOD_LIM);

        frmMain.unbind(frmMain.getCancelCommand());

        // get a hotkey bound to fkey back
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        
        // Cached here because the query strings below are built from these values each time the
        // field is entered.
        _whId = display.getVariable("global.wh_id");
        _deviceCode = display.getVariable("global.devcod");
        

    }

    /* (non-Javadoc)
     * @see com.belberen.mtf.foundation.presentation.AFormLogic#run()
     */
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack {
        // Blocks in the form's interaction loop until a handler or command calls formReturn or
        // formBack.
        frmMain.interact();

    }
    
    /**
     * Form action that always allows leaving this form.
     */ 
    private class InvDepositListFormActions extends CWidgetActionAdapter {
        public boolean onFormExit(IForm _frm) throws Exception {
            return true;
        }               
    }


    private class ListActions extends CWidgetActionAdapter {
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            // An empty or null value means nothing was picked, so the exit is allowed without
            // returning a load.
            String lodNum = display.getVariable("global.retstr");
            
            if (lodNum != null && !lodNum.isEmpty()) {
                // If firstLoad is "L1" and the user picks "L2", the sequence error is shown and
                // focus stays on the list.
                if (!firstLoad.isEmpty() && !lodNum.equals(firstLoad)) {
                    frmMain.promptMessageAnyKey("errImproperSeqToFluidLoad");
                    return false; // stay on the field
                }
                display.setVariable("DEPOSIT_A.lodnum", lodNum);
                efStackCmplPos.clear();
                frmMain.formReturn();
            }
            
            return true;
        }
    }

    /**
     * Inner class for action used on field invtid.
     */
    private class InvtIdActions extends CWidgetActionAdapter {

        @Override
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
            // These initial values are placeholders, overwritten by the query results below.
            MocaResults rs = session.getGlobalMocaResults();
            MocaResults rs_pal_pos = session.getGlobalMocaResults();
            String strCmd = "";
            tsList.setVisible(true);
            tsList.setAutoAccept(true);

            try {

                efInvtId.clear();
                tsList.clear();
                // Each list row gives back its lodnum column when selected.
                tsList.setRetFields("lodnum");

    

                rs = null;
                
                // Lists the loads on this device in this warehouse. Any single quotes in the stack
                // completion filter are doubled before it is added.
                strCmd = "list rf inventory deposit " +
                        "   where wh_id  = '" + _whId + "'" +
                        "     and devcod = '" + _deviceCode + "'";
                if ((efStackCmplPos.getText() != null) && 
                   (efStackCmplPos.getText().trim().length() != 0)) {
                   strCmd += " and stack_cmpl_pos = '" + efStackCmplPos.getText().trim().replace("'", "''") + "'";
                }
                
                rs = session.executeDSQL(strCmd);
                
                
                
                // next() moves to the first row, so every getString("lodnum") below reads the
                // first listed load.
                if (rs != null && (rs.next())) {
                    // inventory found on the device

                	if( display.getVariable("INIT_POLICIES.issglscnlodenabled").equals("1") ) {
                    	// With the single-scan policy on, the first listed load is preset as the
                    	// deposit load before any choice is made.
                    	display.setVariable("DEPOSIT_A.lodnum", rs.getString("lodnum"));
                	}
                	
                	// One row returns at once. With several rows the list stays up and
                	// deposit_list_flg is set, unless a single scan is in progress and the policy
                	// is on. For example, 3 rows, single_scan "1" and policy "0" set the flag and
                	// keep the list.
                	if (rs.getRowCount() <= 1) {
                		frmMain.formReturn();
                	}
                	else if (rs.getRowCount() > 1) {
                		if (!display.getVariable("FLUID_LOAD.single_scan_in_process").equals("1") ||
                			!display.getVariable("INIT_POLICIES.issglscnlodenabled").equals("1")) {
                			display.setVariable("DEPOSIT_A.deposit_list_flg","1");
                		}
                		else
                			frmMain.formReturn();
                	}
                	
                	// remember the first load scanned for fluid loads
                	try {
                        // A no-rows error here clears firstLoad. Any other error code leaves it
                        // unchanged and the list is still filled.
                        rs_pal_pos = null;
                        
                        strCmd = "get pallet position " +
                                 "     where lodnum = '" + rs.getString("lodnum").trim() + "' ";
                        
                        rs_pal_pos = session.executeDSQL(strCmd);
                        
                    } catch (MocaException e) {
                        if (e.getErrorCode() == WMDErrors.eSRV_NO_ROWS_AFFECTED) {
                            firstLoad = "";
                         }
                    }
                    
                    // Any pallet position row marks the first listed load as the one that must be
                    // deposited first.
                    if (rs_pal_pos != null && rs_pal_pos.next()) {
                        firstLoad = rs.getString("lodnum");
                    }
                }
  
                
                // add the results into the list
                tsList.addItemsMocaRs(rs);
                // Works out how many screen lines one entry needs from the first entry's length.
                // With width 20 and a 45-character entry: 45→25 gives 2 lines, 25→5 gives 3 lines.
                int linesNeeded = 1;
                int charsNeeded = tsList.getDisplayString(0).length();
                
                while (charsNeeded > display.getWidth()) {
                    charsNeeded -= display.getWidth();
                    linesNeeded++;
                }
                tsList.setItemLines(linesNeeded);
            } catch (MocaException e) {
                display.beep();
                // When the device holds no inventory, the user is told, the stack filter is
                // cleared and the form returns with no load set. Other errors are only displayed.
                if (e.getErrorCode() == WMDErrors.eSRV_NO_ROWS_AFFECTED) {
                    frmMain.promptMessageAnyKey("errNoInventoryAtDevice");
                    efStackCmplPos.clear();
                    frmMain.formReturn();
                } else
                    frmMain.displayErrorMessage(e);
            }

            // Redraws the form so the cleared field and the new list contents show.
            frmMain.refresh();
            return true; 

        }

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            MocaResults rs = session.getGlobalMocaResults();
            String lodNum = "";
            
            try {
                // A blank entry leaves the field without returning, so the user can choose from
                // the list.
                if (efInvtId.getText().trim().length() <= 0) {
                    return true;
                }

                // The entered text has its single quotes doubled. The load the server confirms in
                // the verlod column, not the raw text, is what gets returned.
                rs = session.executeDSQL("validate rf lodnum " + 
                        "     where lodnum = '" + efInvtId.getText().replace("'", "''") + "'" +
                        "      and devcod = '" + _deviceCode + "'" +
                        "      and wh_id = '" + _whId + "'");
                // No validation row lets the user leave without a load being set.
                if (rs.next())
                    lodNum = rs.getString("verlod");
                else
                    return true;
                
                // Same fluid-load order check as the list: only firstLoad may be taken while it is
                // set.
                if (!firstLoad.isEmpty() && !lodNum.equals(firstLoad)) {
                    frmMain.promptMessageAnyKey("errImproperSeqToFluidLoad");
                    return false; // stay on the field
                }
                
                // load validated, hand it back to the deposit form
                display.setVariable("DEPOSIT_A.lodnum", lodNum);
                efStackCmplPos.clear();
                frmMain.formReturn();

                return true;

            } catch (MocaException e) {
                display.beep();
                // Any validation error keeps the cursor in the field by falling through to return
                // false.
                frmMain.promptMessageAnyKey("errInvalidInvtid");
            }

            return false;
        }
    }    
    
    
    
    private class FkeyOvrdVehLodLimCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyOvrdVehLodLimCommand() {
            // The last argument gives the command's key character.
            super("cmdFkeyVehLimOverride", "FkeyOvrdVehLodLim", "lblFkeyOvrdVehLodLim", '9');
        }

        @Override
        public void execute(IContainer _container) throws NullPointerException,
                ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, MocaException {

            AFormLogic newFrm = null;
            int retStatus = 0;
            // Nothing happens with no previous form or when it is INIT_POLICIES or LOGOUT_FORM.
            IForm form = display.getPreviousFormOnStack();
            if (form == null || form.getIdentifier().equals("INIT_POLICIES") ||
                    form.getIdentifier().equals("LOGOUT_FORM")) {
                return;
            }
            
            // A non-zero status means the load limit check flagged this device. With status zero
            // the command does nothing.
            retStatus = CVehLodLimit.checkVehLoadLimit(display.getVariable("INIT_POLICIES.veh_lod_limit"), _whId, _deviceCode, session);
            
            if (retStatus != 0) {
                // A reply of 0 to the yes/no prompt abandons the override.
                if (frmMain.promptMessageYN("dlgOkToOvrdVehLodLim") == 0) 
                    return;
                try {
                    // If recording the override fails, the error is logged with the device code,
                    // shown to the user, and the form stays open.
                    CVehLodLimit.addVehLodLimitOverride(session, display);
                }
                catch (MocaException e) {
                    log.error("Unable to add vehicle load override for device code [" + _deviceCode +
                            "]", e);
                    display.beep();
                    frmMain.displayErrorMessage();
                    return;
                }

                // These three checks are independent and run in this order, so more than one
                // follow-on form may be run before returning.
                if (display.getVariable("DEPOSIT_A.prvfrm").equals("IDENTIFY_NEXT_LOAD")) {
                    newFrm = display.createFormLogic("IDENTIFY_NEXT_LOAD");
                    newFrm.run();
                }
                
                if (display.getEntryField("UNDIR_PUTAWAY.inprog").getText().equals("1")) {
                    newFrm = display.createFormLogic("UNDIR_PUTAWAY");
                    newFrm.run();
                }
                
                if (display.getVariable("IDENTIFY_LOAD.oprcod").equals("URC")) {
                    // The invtid is reset first so the undirected identify form starts with an
                    // empty entry.
                    display.setVariable("UNDIR_IDENTIFY.invtid", "");
                    newFrm = display.createFormLogic("UNDIR_IDENTIFY");
                    newFrm.run();
                }
                // Tells the deposit form that the limit was overridden, then returns to it.
                display.setVariable("DEPOSIT_A.override_flg", "1");
                frmMain.formReturn();
            }
        }
    }
    
    
    
    
    
    
    /**
     * Command class for management of fkeys. Attach new commands for other keys
     * as needed.
     */
    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(IContainer _container) throws NullPointerException,
                ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, MocaException {

            AFormLogic newFrm = null;
            
            // Unless the recorded previous form is DEPOSIT_A, the form it names is created and run
            // before this one steps back.
            if (!display.getVariable("INIT_POLICIES.prvfrm").equals("DEPOSIT_A")) {
                newFrm = display.createFormLogic(display.getVariable("INIT_POLICIES.prvfrm"));
                newFrm.run();
            }
            
            // Always steps back off this form, whether or not another form was run above.
            frmMain.formBack();
        }
    }    
}

/*
 * Drives the directed list pick form: on entry it loads the pick list tied to the current work
 * queue request, fills read-only summary fields and stores values in shared display variables for
 * later forms. Function keys lead elsewhere: back removes the list group and returns to mode
 * change, deposit opens the load split display, skip rejects the request and opens pickup, and
 * master list info opens a detail form. A timer, enabled only while run() interacts, opens a
 * timed-out form. The work queue comes from the shared wmdMtf object in the session's global map,
 * and state passes between forms through named display variables.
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
import com.belberen.mtf.foundation.presentation.ATimerAction;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/***************************************************************
 * Form Logic object for:  DIR_LIST_PICK
 * Description:            Directed List Pick
 ***************************************************************/ 

/**
 * DIR_LIST_PICK Form Logic object
 */
public class DirListPick extends AFormLogic {

    //---- public Widget Variable Declarations
    public IWidgetActionValidator actDirListPick;
    public IFormSegment segDef;
    private IStaticText labLabel3;
    /**
     * efAckflg is the only entry field the constructor enables; the others are disabled and only
     * show values that onFormEntry writes.
     */
    public IEntryField efAckflg;
    public IEntryField efListId;
    public IEntryField efCartonCount;
    public IEntryField efTotalCube;
    public IEntryField efTotalPicks;
    public IEntryField efListCnt;
    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyDeposit;
    public ICommand cmdFkeySkipListId;
    public ICommand cmdFkeyMasterListInfo;
    public ITimerAction timerForm;

    // members
	
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get(
            "WMDMTF");


    /**
     * FormLogic DirListPick Constructor
     * @param _display - IDisplay display
     * @exception Exception
     */
    public DirListPick(IDisplay _display)  throws Exception {
        super(_display);
        // The form is built from the "DIR_LIST_PICK" definition, and frmMain must exist before any
        // action, segment, command or timer below is attached to it.
        frmMain = display.createForm("DIR_LIST_PICK");
        
        
        //---- Form DirListPick Actions 
        actDirListPick = new DirListPickActions() ;
        // Registering the adapter makes onFormEntry and onFormExit part of this form's
        // interaction, so entry loads the data and exit moves on to work assignment.
        frmMain.addWidgetAction(actDirListPick);

        //---- Form segment DirListPick Actions
        //---- segment id, Hidable
        segDef = frmMain.createSegment("segDef", false);
        frmMain.setTitle("ttlDirListPick");

        //---- Entry field ID: DirListPick.efListId
        //---- Entry field label: Label2
        efListId = segDef.createEntryField("list_id", "Label2");
        // The list id is shown but not editable; onFormEntry fills it from the query that joins
        // the pick list to the current request.
        efListId.setEnabled(false);
        efListId.setVisible(true);
        efListId.setEntryRequired(false);

        //---- Static text label DirListPick.labLabel3
        labLabel3 = segDef.createStaticText("Label3");

        //---- Entry field ID: DirListPick.efAckflg
        efAckflg = segDef.createEntryField("ackflg");
        // Entry is not required here, so the form imposes no input rule on the acknowledge field.
        efAckflg.setEnabled(true);
        efAckflg.setVisible(true);
        efAckflg.setEntryRequired(false);

        //---- Entry field ID: DirListPick.efCartonCount
        //---- Entry field label: LblListCartonCount
        efCartonCount = segDef.createEntryField("carton_count", 
            "LblListCartonCount");
        efCartonCount.setEnabled(false);
        efCartonCount.setVisible(true);
        efCartonCount.setEntryRequired(false);

        //---- Entry field ID: DirListPick.efListCnt
        //---- Entry field label: lblListCount
        efListCnt = segDef.createEntryField("listCount", "lblListCount");
        efListCnt.setEnabled(false);
        efListCnt.setVisible(true);
        efListCnt.setEntryRequired(false);

        //---- Entry field ID: DirListPick.efTotalCube
        //---- Entry field label: LblListTotalCubes
        efTotalCube = segDef.createEntryField("total_cubes", 
            "LblListTotalCubes");
        efTotalCube.setEnabled(false);
        efTotalCube.setVisible(true);
        efTotalCube.setEntryRequired(false);

        //---- Entry field ID: DirListPick.efTotalPicks
        //---- Entry field label: LblListTotalPicks
        efTotalPicks = segDef.createEntryField("total_picks", 
            "LblListTotalPicks");
        efTotalPicks.setEnabled(false);
        efTotalPicks.setVisible(true);
        efTotalPicks.setEntryRequired(false);

        //---- Create AFormLogic Commands 
        cmdFkeyDeposit = new FkeyDepositCommand();
        // Deposit and skip are created hidden, like back below; of the four commands only master
        // list info is made visible and enabled.
        cmdFkeyDeposit.setVisible(false);
        frmMain.bind(cmdFkeyDeposit);
        // refer to key name, not key code
        cmdFkeyDeposit.bind(WMDConstants.VK_FKEY_DEPOSIT);

        cmdFkeySkipListId = new FkeySkipListIdCommand();
        cmdFkeySkipListId.setVisible(false);
        frmMain.bind(cmdFkeySkipListId);
        // refer to key name, not key code
        cmdFkeySkipListId.bind(WMDConstants.VK_FKEY_SKIP_LIST_ID);

        // The form's default cancel command is unbound before the back command is bound, so back
        // is the command this form provides for leaving.
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        // refer to key name, not key code
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        cmdFkeyMasterListInfo = new FkeyMasterListInfoCommand();
        cmdFkeyMasterListInfo.setVisible(true);
        cmdFkeyMasterListInfo.setEnabled(true);
        frmMain.bind(cmdFkeyMasterListInfo);
        // refer to key name, not key code
        cmdFkeyMasterListInfo.bind(
            WMDConstants.VK_FKEY_MASTER_LIST_INFO);

        //--- Create Timer Actions
        timerForm = new FormTimerActions(300, true);
        // The timer starts at 300, but onFormEntry replaces that duration with the
        // INIT_POLICIES.timerlength policy each time the form is entered.
        frmMain.addTimerAction(timerForm);
    }

    /***************************************************
     * Doubles single quotes so a value stays inside a quoted literal.
     * @param value  the value to place between single quotes
     * @return the value with each single quote doubled
     */
    private static String escapeLiteral(Object value) {
        // String.valueOf turns null into the text "null" rather than failing; for example O'Neil
        // becomes O''Neil, so the value cannot end the quoted string early.
        return String.valueOf(value).replace("'", "''");
    }

    /***************************************************
     * run()
     * @exception XInvalidState 
     * @exception XInvalidRequest 
     * @exception XInvalidArg 
     * @exception XFailedRequest 
     * @exception XFormAlreadyOnStack 
     */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
                             XFailedRequest, XFormAlreadyOnStack {
        
        // The timer runs only for the span of interact(), and it is turned off again once interact
        // returns, so it cannot fire after this form has finished.
        timerForm.setEnabled(true);
        frmMain.interact();
        timerForm.setEnabled(false);
    }


    /**
     * ACommand FkeyBack (FkeyBackCommand)
     */
    private class FkeyBackCommand extends ACommand {
    	
		private static final long serialVersionUID = 0L;
		
        /***************************************************
         * Constructor
         */
        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
            
        }

        /***************************************************
         * execute()
         * @param _container  IContainer
         * @exception NullPointerException 
         * @exception ClassNotFoundException 
         * @exception XFormAlreadyOnStack 
         * @exception XInvalidState 
         * @exception XInvalidRequest 
         * @exception XInvalidArg 
         * @exception XFailedRequest 
         * @exception MocaException 
         */
        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
            // Back first undoes any list grouping: if a group id is set, its lists are removed
            // from the pick list group for this warehouse.
            AFormLogic newFrm = null;

            if (!display.getVariable("UNDIR_LIST_PICK.list_grp_id").equals("")) {
                try {
                    // Both values are escaped before being placed in the quoted command; a failure
                    // here is caught and ignored, so navigation continues anyway.
                    session.executeDSQL(
                        "remove lists from pick list group " +
                        "  where list_grp_id = '" +
                        escapeLiteral(display.getVariable("UNDIR_LIST_PICK.list_grp_id")) +
                        "'" +
                        "    and wh_id = '" +
                        escapeLiteral(display.getVariable("global.wh_id")) + "'");
                } catch (MocaException mocaE1) {
                    
                }

            }
            // These four variables are cleared whether or not a group existed, so the next
            // undirected pass starts with no leftover list, work list, pick mode or group.
            display.clearField("UNDIR_LIST_PICK.list_id");
            display.clearField("UNDIR_LIST_PICK.wrklst_id");
            display.clearField("UNDIR_LIST_PICK.pckmod");
            display.clearField("UNDIR_LIST_PICK.list_grp_id");
            newFrm = display.createFormLogic("CHANGE_MODE_UNDIR");
            newFrm.run();
        }
    }

    /**
     * ACommand FkeyDeposit (FkeyDepositCommand)
     */
    private class FkeyDepositCommand extends ACommand {
    	
		private static final long serialVersionUID = 0L;
		
        /***************************************************
         * Constructor
         */
        public FkeyDepositCommand() {
            super("cmdFkeyDeposit", "FkeyDeposit", "lblFkeyDeposit", '6');
        }

        /***************************************************
         * execute()
         * @param _container  IContainer
         * @exception NullPointerException 
         * @exception ClassNotFoundException 
         * @exception XFormAlreadyOnStack 
         * @exception XInvalidState 
         * @exception XInvalidRequest 
         * @exception XInvalidArg 
         * @exception XFailedRequest 
         * @exception MocaException 
         */
        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
            AFormLogic newFrm = null;

            // The previous-form markers and InitialRun flag are set before LOAD_SPLIT_DISPLAY is
            // created, so they are already in place when that form starts.
            display.setVariable("INIT_POLICIES.prvfrm", "LOOK_WORK");
            display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");
            display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm", "LOOK_WORK");
            newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
            newFrm.run();
        }
    }

    /**
     * ACommand FkeySkipListId (FkeySkipListIdCommand)
     */
    private class FkeySkipListIdCommand extends ACommand {
    	
		private static final long serialVersionUID = 0L;
		
        /***************************************************
         * Constructor
         */
        public FkeySkipListIdCommand() {
            super("cmdFkeySkipListId", "FkeySkipListId", "lblFkeySkip", '5');
        }

        /***************************************************
         * execute()
         * @param _container  IContainer
         * @exception NullPointerException 
         * @exception ClassNotFoundException 
         * @exception XFormAlreadyOnStack 
         * @exception XInvalidState 
         * @exception XInvalidRequest 
         * @exception XInvalidArg 
         * @exception XFailedRequest 
         * @exception MocaException 
         */
        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
            AFormLogic newFrm = null;

            // Skip does nothing unless the request-next-list flag is exactly "Y"; a null flag or
            // any other value returns at once.
            if (wmdMtf.getIsRequestNextListId() == null ||
                !wmdMtf.getIsRequestNextListId().equals("Y"))
                return;
            try {
                // The current work request is rejected for this warehouse; any error is swallowed,
                // so the operator still reaches PICKUP_A.
                session.executeDSQL(
                    "process work nack  " +
                    " where reqnum = '" +
                    escapeLiteral(wmdMtf.getWrkQue().getReqNum()) +
                    "' " +
                    "    and wh_id  = '" +
                    escapeLiteral(display.getVariable("global.wh_id")) + "'");
            } catch (MocaException e1) {
                
            }

            display.setVariable("INIT_POLICIES.prvfrm", "LOOK_WORK");
            newFrm = display.createFormLogic("PICKUP_A");
            newFrm.run();
        }
    }

    /**
     * ACommand FkeyMasterListInfo (FkeyMasterListInfoCommand)
     */
    private class FkeyMasterListInfoCommand extends ACommand {
    	
		private static final long serialVersionUID = 0L;
		
        /***************************************************
         * Constructor
         */
        public FkeyMasterListInfoCommand() {
            super("cmdFkeyMasterListInfo", "FkeyMasterListInfo", 
                  "lblFkeyMasterListInfo", '4');
        }

        /***************************************************
         * execute()
         * @param _container  IContainer
         * @exception NullPointerException 
         * @exception ClassNotFoundException 
         * @exception XFormAlreadyOnStack 
         * @exception XInvalidState 
         * @exception XInvalidRequest 
         * @exception XInvalidArg 
         * @exception XFailedRequest 
         * @exception MocaException 
         */
        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
            AFormLogic newFrm = null;

            // No display variables are set before the detail form opens, so it works from whatever
            // the UNDIR_LIST_PICK variables already hold.
            newFrm = display.createFormLogic("MASTER_LIST_INFO");
            newFrm.run();
        }
    }

    //---- DirListPick Timer Actions 
    private class FormTimerActions extends ATimerAction {
        /***************************************************
         * Constructor
         */
        public FormTimerActions(int durSec, boolean actFlg) {
            // durSec and actFlg are passed straight to ATimerAction; the constructor gives 300 and
            // true.
            super(durSec, actFlg);
        }

        /***************************************************
         * onTimer()
         * @param _frm  IForm
         * @exception Exception 
         */
        public void onTimer(IForm _frm) throws Exception {
            AFormLogic newFrm = null;

            // When the timer expires, the timed-out form runs on top of this one.
            newFrm = display.createFormLogic("TIMED_OUT");
            newFrm.run();
        }
    }

    //---- Form DirListPick Actions 
    /**
     * WidgetAction DirListPickActions
     */
    private class DirListPickActions extends CWidgetActionAdapter {
        /***************************************************
         * onFormEntry()
         * @param _frm  IForm
         * @exception Exception 
         */
        public boolean onFormEntry(IForm _frm) throws Exception {
            AFormLogic newFrm = null;
            // rs starts as the session's global results, but every path that reads it first
            // replaces it with a fresh query result.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Clearing first means fields from an earlier entry do not linger, for example when
            // the summary query below fails.
            frmMain.clearForm();
            // The policy value must be a decimal integer string, or parseInt throws and entry does
            // not complete.
            timerForm.setTimerDuration(
                Integer.parseInt(display.getVariable("INIT_POLICIES.timerlength")));
            // With a group id set, the count is the number of distinct lists in that group; rows
            // for lists A, A and B give 2. Without a group the field shows "0".
            if (display.getVariable("UNDIR_LIST_PICK.list_grp_id").length() >
                0)
                try {
                    rs = session.executeDSQL(
                        "[ select count(distinct list_id) listCount " +
                        "    from pckwrk_hdr " +
                        "   where list_grp_id = '" +
                        escapeLiteral(display.getVariable("UNDIR_LIST_PICK.list_grp_id")) +
                        "']");
                    // The count query returns one row, so a single next() positions rs on it.
                    rs.next();
                    efListCnt.setText(rs.getString("listCount"));
                } catch (MocaException e2) {
                    
                    // A failed count query beeps, shows the error and returns false, so entry
                    // stops before any list data is loaded.
                    display.beep();
                    frmMain.displayErrorMessage();
                    return false;
                }
            else
                efListCnt.setText("0");
            try {
                rs = null;
                retStatus = 0;
                // The pick list comes from joining pcklst to wrkque on list_id for the current
                // request number; an error is turned into a status code instead of being thrown.
                rs = session.executeDSQL(
                    "[select pcklst.list_id, " +
                    "       pcklst.asset_typ, " +
                    "       pcklst.list_sts " +
                    "   from pcklst, " +
                    "       wrkque " +
                    " where wrkque.reqnum = '" +
                    escapeLiteral(wmdMtf.getWrkQue().getReqNum()) + "'" +
                    "   and pcklst.list_id = " +
                    "wrkque.list_id]");
            } catch (MocaException e3) {
                retStatus = e3.getErrorCode();
            }
            if (rs != null && retStatus == 0) {
                // After a successful query, CMtfUtil.getResults supplies the status, and rs is
                // re-read from the session's global results, so the fields below are read from
                // that object.
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            // Any nonzero status, from the query or from getResults, sends the operator to
            // COMPLETE_WORK and aborts entry with false.
            if (retStatus != 0) {
                newFrm = display.createFormLogic("COMPLETE_WORK");
                newFrm.run();
                return false;
            }
            efListId.setText(rs.getString("list_id"));
            display.setVariable("UNDIR_LIST_PICK.asset_typ", 
                                rs.getString("asset_typ"));
            // The one list id is stored as both the work list id and the list id list, so later
            // forms reading either variable see the same value.
            display.setVariable("UNDIR_LIST_PICK.wrklst_id", 
                                efListId.getText());
            display.setVariable("UNDIR_LIST_PICK.list_id_list", 
                                efListId.getText());
            display.setVariable("UNDIR_LIST_PICK.list_sts", 
                                rs.getString("list_sts"));

            try {
                rs = null;
                retStatus = 0;
                // The summary totals are optional: if this call fails, the three fields stay blank
                // from clearForm and entry still continues.
                rs = session.executeDSQL(
                    " list rf pick list summary information " +
                    "     where list_id = '" +
                    escapeLiteral(efListId.getText()) + "'");
            } catch (MocaException e4) {
                retStatus = e4.getErrorCode();
            }
            if (rs != null && retStatus == 0) {
                // Only the first summary row is read, giving total cubes, total picks and carton
                // count for the list.
                rs.next();
                efTotalCube.setText(rs.getString("total_cubes"));
                efTotalPicks.setText(rs.getString("total_picks"));
                efCartonCount.setText(rs.getString("tot_ctn"));
            }
            // Pick mode is "1" when the request's operation code is RLPCK and "0" for any other
            // code; the back command clears it again.
            if (wmdMtf.getWrkQue().getOprCod().equals("RLPCK"))
                display.setVariable("UNDIR_LIST_PICK.pckmod", "1");
            else
               display.setVariable("UNDIR_LIST_PICK.pckmod", "0");
            // The previous-form marker is set to this form so the forms opened next see
            // DIR_LIST_PICK as their caller.
            display.setVariable("INIT_POLICIES.prvfrm", "DIR_LIST_PICK");

            // With auto acknowledge on (verify returns 1 for "Y"), ASSIGN_WORK runs right away
            // from entry, without waiting for input; entry then returns true.
            if (CMtfUtil.verify(display.getVariable("global.auto_acknowledge"), 
                               "Y") == 1) {
                newFrm = display.createFormLogic("ASSIGN_WORK");
                newFrm.run();
            }
            return true;
        }

        /***************************************************
         * onFormExit()
         * @param _frm  IForm
         * @exception Exception 
         */
        public boolean onFormExit(IForm _frm) throws Exception {
            AFormLogic newFrm = null;

            // Leaving the form runs ASSIGN_WORK on every exit, and the return value is always
            // false.
            newFrm = display.createFormLogic("ASSIGN_WORK");
            newFrm.run();
            return false;
        }
    }
}

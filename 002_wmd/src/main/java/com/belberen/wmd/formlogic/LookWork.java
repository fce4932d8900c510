package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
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
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

/**
 * Find work and navigate to the appropriate transaction.
 * 
 * 
 */
public class LookWork extends AFormLogic 
{  
    // widgets
    private IWidgetActionValidator _actLookWork;
    private IFormSegment           _segDef;
    private IEntryField            _efLookForWork;
    private ICommand               _cmdFkeyBack;
    private ICommand               _cmdFkeyDeposit;
    private ITimerAction           _timerForm;

    // class variables
    private CWmdMtfUtil _wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().
                                                 get("WMDMTF");
    /**
     * The timer duration used after the first tick. If the looptimer policy cannot be parsed,
     * parseInteger falls back to 5.
     */
    private int         _loopTimerLength;
    /**
     * Counts timer ticks since form entry or since the last form was loaded; both onFormEntry and
     * loadNewForm reset it to 0.
     */
    private int         _lookWorkLoopCount;
    /**
     * Zero or below, including the fallback of -1, means looking for work never times out.
     */
    private int         _lookWorkLoopCountMax;
    private String      _whId;
    private String      _devCode;
    private String      _userId;

    /**
     * Set from cmpflg of the current request; while true, COMPLETE_WORK runs before the next form.
     */
    private boolean     _isWorkComplete = false;

    // Device policy
    private long isPalletControlInstalled = -1;

    private static final String ERR_GET_WRK_FRM   = "errGetWorkFormName";
    private static final String ERR_TMO_LKG_WRK   = "errTimeoutLookWork";


    /**
     * Creates the look for work form and reads the device policies.
     * 
     * @param dvc - handle to device
     * @throws Exception
     */
    public LookWork(IDisplay dvc) throws Exception
    {
        super(dvc);

        // forms
        frmMain = display.createForm("LOOK_WORK");

        // widget actions
        _actLookWork = new LookWorkActions();
        frmMain.addWidgetAction(_actLookWork);

        // title bar
        frmMain.setTitle("ttlDirectedMode");

        // segments
        _segDef = frmMain.createSegment("segDef", false);

        // entry fields
        _efLookForWork = 
            _segDef.createEntryField("look_work","lblLookWork");
        _efLookForWork.setEnabled(true);

        // remove references to CANCEL key
        frmMain.unbind(frmMain.getCancelCommand());

        // keys
        _cmdFkeyBack = new FkeyBackCommand();
        // The command is hidden, yet it is still bound to the form and to VK_FKEY_BACK below.
        _cmdFkeyBack.setVisible(false);
        frmMain.bind(_cmdFkeyBack);
        _cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        _cmdFkeyDeposit = new FkeyDepositCommand();
        // Hidden like the back command. Its enabled state is switched on each pass, depending on
        // whether a deposit load was found.
        _cmdFkeyDeposit.setVisible(false);
        frmMain.bind(_cmdFkeyDeposit);
        _cmdFkeyDeposit.bind(WMDConstants.VK_FKEY_DEPOSIT);

        // timer for form looping
        _timerForm = new FormTimerActions(0, true);
        // Created with a duration of 0 so the first look for work runs at once; onTimer then sets
        // the policy length.
        frmMain.addTimerAction(_timerForm);

        // class variables
        _loopTimerLength  = CMtfUtil.parseInteger(display.
                                              getVariable("INIT_POLICIES.looptimer"),
                                              5, null);
        // For example, worktimer 10 with looptimer 5 gives up after the 10th tick, about ten loop
        // periods.
        _lookWorkLoopCountMax  = CMtfUtil.parseInteger(display.
                          getVariable("INIT_POLICIES.worktimer"), -1, null);
        _whId = display.getVariable("global.wh_id");
        _devCode  = display.getVariable("global.devcod");
        _userId = display.getVariable("global.usr_id");

        _isWorkComplete = false;

        // Device policies
        getPalletControlPolicy(_whId);
    }

    /**
     * The timer is enabled before interact, so polling starts as soon as the form is shown.
     */
    @Override
    public void run()
        throws XInvalidState,
               XInvalidRequest,
               XInvalidArg,
               XFailedRequest,
               XFormAlreadyOnStack
    {
        // enable the look for work timer
        _timerForm.setEnabled(true);
        frmMain.interact();
    }

    /**
     * This method gets the pallet control policy.
     *
     * @param whId - warehouse id
     */
    private void getPalletControlPolicy(String whId)
    {
        try
        {
            // Only the first row is read. If there is no row or the call fails, the value stays as
            // it was: -1.
            MocaResults rs = session.executeCommand(
                       "list pallet control policies " +
                       "   where wh_id = '" + escapeQuotes(whId) + "'");

            if ((rs != null) && (rs.next()))
            {
                isPalletControlInstalled =
                    rs.getInt("palctlinstalled");
            }

        }
        catch (MocaException e)
        {
            /* Do nothing */
        }

        log.trace("IS_PALLET_CONTROL_INSTALLED: [" + 
                  isPalletControlInstalled + "]");

    }

    /**
     * Checks whether the look for work loop count has reached its limit.
     * 
     * @return boolean - true if the MOCA call count has exceeded
     */
    private boolean lookWorkCountExceeded()
    {
        // For example, a max of 0 or -1 never times out.
        if (_lookWorkLoopCountMax <= 0)
        {
            // Assume the count will never exceed
            return false;
        }
        // Uses >=, so with a max of 3 the third tick triggers the timeout.
        return (_lookWorkLoopCount >= _lookWorkLoopCountMax);
    }

    /**
     * Transfer control to another form.  Create the form specified and set
     * the exFlow value.
     * 
     * @param formId - form id
     * @param flow  the exFlow value to set
     * 
     * @throws NullPointerException
     * @throws ClassNotFoundException
     * @throws XFormAlreadyOnStack
     * @throws XInvalidRequest
     * @throws XInvalidState
     * @throws XInvalidArg
     * @throws XFailedRequest
     * @throws MocaException
     */ 
    private void loadNewForm(String formId, MtfConstants.EFlow flow)
                      throws NullPointerException, 
                             ClassNotFoundException, 
                             XFormAlreadyOnStack, 
                             XInvalidState, 
                             XInvalidRequest, 
                             XInvalidArg,
                             XFailedRequest, MocaException
    {
        // reset loop count
        _lookWorkLoopCount = 0;

        // create and run the form
        AFormLogic newFrm = display.createFormLogic(formId, flow); 
        // The count is reset before the new form runs, so when control comes back the loop count
        // starts again from 0.
        newFrm.run();
    }

    /**
     * Looks for work on the work queue, and takes appropriate action.
     */
    private void lookForWork()
                   throws Exception
    {
        // Each call is one polling pass. It only loads a form when work is found, when a filter is
        // pending or when an error occurs.
        log.trace("System is querying MOCA server to look for " +
                  "directed work for device [" + _devCode + "]" + 
                  "; user ID [" + _userId + "]");

        // clear form
        frmMain.clearForm();

        // check if there is a pending directed mode assignment filter task
        if (display.getVariable("INIT_POLICIES.assign_fltr").equals("Y") &&
            display.getVariable("DIR_WORK_ASSIGNMENT_FILTERS.form_entry_flg").equals("0"))
        {
            // The filter form runs first; when it returns, the search for work continues in the
            // same pass.
            loadNewForm("DIR_WORK_ASSIGNMENT_FILTERS", MtfConstants.EFlow.SHOW_FORM);
        }

        // reset and clear work area
        _wmdMtf.clearWorkArea();
        _wmdMtf.setWorkInProgress("0");

        // Clear prior result
        if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"),
                            "PICKUP_A") == 0)
        {
            display.setVariable("INIT_POLICIES.active_actcod", "");
        }

        MocaResults rs = null;

        // check for a load to deposit
        try
        {
            // Only a successful call enables the deposit key; any MocaException beeps, shows the
            // error and disables the key.
            session.executeCommand("get rf next deposit load " +
                                    "    where devcod = '" + escapeQuotes(_devCode) + "' " +
                                    "      and wh_id = '" + escapeQuotes(_whId) + "'");
            // this command enables the Previous Load Complete Function key
            _cmdFkeyDeposit.setEnabled(true);
        }
        catch (MocaException ex)
        {
            display.beep();
            frmMain.displayErrorMessage();
            // this command disables the Previous Load Complete Function key
            _cmdFkeyDeposit.setEnabled(false);
        }

        // If pallet control is installed check for
        // incomplete picks for the trailer.
        if (isPalletControlInstalled == 1)
        {
            // Runs only when the policy value is exactly 1; both 0 and the unread -1 skip it.
            executePalletControlProcessing();
        }

        if (_wmdMtf.getIsRequestNextListId() != null &&
            _wmdMtf.getIsRequestNextListId().equals("Y"))
        {
            // Check for any pick list work and select it
            if (_wmdMtf.getIsRequestNextListId() != null &&
                _wmdMtf.getIsRequestNextListId().equals("Y"))
            {
                try
                {
                    rs = null;
                    // Pending list picks that are either unassigned or assigned to this user,
                    // ordered by effpri and then by oprcod in descending order; only the first row
                    // is used.
                    rs = session.executeDSQL(
                        "[select reqnum, oprcod, srcloc " +
                        "  from wrkque " +
                        "  where (wrkque.oprcod in ( 'LPCK',  'LPCKRPL',  " +
                        "'LPCKORD',  'LPCKWKO') " +
                        "     or wrkque.oprcod = 'RLPCK') " +
                        "    and wrkque.wrksts = 'PEND' " +
                        "    and (wrkque.asg_usr_id is null or " +
                        "         wrkque.asg_usr_id = '" + escapeQuotes(_userId) + "') " +
                        "   and wrkque.wh_id = '" + escapeQuotes(_whId) + "' " + 
                        " order by wrkque.effpri, wrkque.oprcod desc ]");
                }
                catch (MocaException ex)
                {
                    // No work is found, just move to following logic
                }

                if ((rs != null) && (rs.next()))
                {
                    // store primary key 
                    if ((rs.containsColumn("reqnum")) && (!rs.isNull("reqnum")))
                    {
                        // Each column is copied only when it is present and not null; otherwise
                        // the WrkQue value set before is kept.
                        _wmdMtf.getWrkQue().setReqNum(rs.getInt("reqnum"));
                    }
                    // store operation code 
                    if ((rs.containsColumn("oprcod")) && (!rs.isNull("oprcod")))
                    {
                        _wmdMtf.getWrkQue().setOprCod(rs.getString("oprcod"));
                    }
                    // store source location 
                    if ((rs.containsColumn("srcloc")) && (!rs.isNull("srcloc")))
                    {
                        _wmdMtf.getWrkQue().setSrcLoc(rs.getString("srcloc"));
                    }
                }

                try
                {
                    rs = null;
                    // Marks the request held in WrkQue as WAIT and acknowledged by this device and
                    // user. Errors are ignored.
                    rs = session.executeDSQL("[update wrkque " +
                       "   set wrksts = 'WAIT' " +
                       "     , ackdevcod = '" + escapeQuotes(_devCode) + "'" +
                       "     , ack_usr_id = '" + escapeQuotes(_userId) + "' " +
                       " where reqnum = '" + escapeQuotes(_wmdMtf.getWrkQue().getReqNum()) + "' ]");

                }                            
                catch (MocaException ex)
                {
                     // Nothing to update
                }
                   
                // reset flag
                _wmdMtf.setIsRequestNextListId("0");
            } // IS REQUEST NEXT LIST ID
        }
        else
        {
            try
            {
                // A MocaException here is treated as no work; the reqnum check below decides what
                // follows.
                _wmdMtf.getWork();
            }
            catch (MocaException ex)
            {
                // No work is found, just move to following logic
            }
        }

        // A reqnum of "0" means no work was found, so this pass ends without loading a form.
        if (!_wmdMtf.getWrkQue().getReqNum().equals("0"))
        {
            // Work found, Set the the previous form flag
            display.setVariable("INIT_POLICIES.prvfrm", "LOOK_WORK");

            // Check details about work using the work reference
            try
            {
                _isWorkComplete = false;
                rs = null;
                rs = session.executeCommand("get rf work pickup information " +
                                             "    where reqnum = '" +
                                       escapeQuotes(_wmdMtf.getWrkQue().getReqNum()) + "'");

                if ((rs != null) && (rs.next()))
                {
                    // A cmpflg greater than 0 means there is nothing left to do for this request.
                    _isWorkComplete = (rs.getInt("cmpflg") > 0);
                }

                if (_isWorkComplete)
                {
                    // There is no more to do so complete the work
                    // and close the container
                    loadNewForm("COMPLETE_WORK", null);
                }
            }
            catch (MocaException ex)
            {
                // Proceed with normal processing
            }

            // Get the name of the form to display
            try
            {
                display.setVariable("INIT_POLICIES.nxtfrm", "");
                rs = null;
                // The next form is looked up by the operation code, with LOOK_WORK as the previous
                // form, in this warehouse.
                rs = session.executeCommand("get rf work form name " +
                                             " where oprcod = '" +
                                             escapeQuotes(_wmdMtf.getWrkQue().getOprCod()) + "'" +
                                             "   and prvfrmnam = 'LOOK_WORK' " +
                                             "   and wh_id = '" + escapeQuotes(_whId) + "'");

                if ((rs != null) && (rs.next()))
                {
                    display.setVariable("INIT_POLICIES.nxtfrm", rs.getString("nxtfrm"));
                }
            }
            catch (MocaException ex)
            {
                /* Cannot find the form name; go to error logout */
                display.beep();
                // When the form name is missing, the error is shown, recorded for ERROR_LOGOUT and
                // the device location context is cleared before ERROR_LOGOUT loads.
                frmMain.promptMessageAnyKey(ERR_GET_WRK_FRM);
                display.setVariable("ERROR_LOGOUT.errstr", ERR_GET_WRK_FRM);

                // cleanup device context
                cleanupDeviceContext(_whId, _devCode);

                // Reset entry flag for active logins
                display.setVariable("DIR_WORK_ASSIGNMENT_FILTERS.form_entry_flg", "0");

                // Go to ERROR_LOGOUT
                loadNewForm("ERROR_LOGOUT", null);
                return;
            }

            // Set input variables for Assign_Work Screen
            if (display.getVariable("global.auto_acknowledge").equals("Y"))
            {
                display.setVariable("ASSIGN_WORK.autflg", "N");
            }
            display.setVariable("ASSIGN_WORK.asgflg","Y");

            // create and perform next form
            if (!"".equals(display.getVariable("INIT_POLICIES.nxtfrm")))
            {
                loadNewForm(display.getVariable("INIT_POLICIES.nxtfrm"), null);
            }
        }
    }

    /**
     * This method will determine if there are any incomplete picks associated
     * with the trailer tied to the user and the pallet location, and if location
     * is empty and all picks are complete, will assign the next load work
     * for the trailer.
     */
    private void executePalletControlProcessing()
    {
        // The loop stops after the first trailer for which an assignment is attempted.
        boolean assignFlg;

        String carMoveId = "";

        // Set the assignment flag to false
        assignFlg = false;

        try
        {
            MocaResults rs = null;

            // Each distinct carrier move with pick detail that is linked to this user is a
            // candidate trailer.
            rs = session.executeCommand(
                         "[select distinct car_move_usr.car_move_id " +
                         "   from pckwrk_dtl " +
                         "   join shipment " +
                         "     on shipment.ship_id = pckwrk_dtl.ship_id " +
                         "   join stop " +
                         "     on stop.stop_id = shipment.stop_id " +
                         "   join car_move_usr " +
                         "     on car_move_usr.car_move_id = stop.car_move_id" +
                         "  where car_move_usr.usr_id = '" + 
                                 escapeQuotes(_userId)  + "']");

            // Looping through all possible trailer assignments until an assignment can 
            // be made or we run out of trailers
            while ((rs != null) && (rs.next()) && (!assignFlg))
            {
                carMoveId = rs.getString("car_move_id");

                // check for incomplete picks for the trailer, and if there are none then
                // allow the checking for work creation
                if (doIncompletePicksExist(carMoveId))
                {
                     // Check to see if the pallet location is empty
                     try
                     {
                        MocaResults lodCntRs = null;

                        lodCntRs = session.executeCommand(
                                      "[select count(lodnum) lod_cnt " +
                                      "   from invlod " +
                                      "  where stoloc = '" + escapeQuotes(_devCode) + "'" +
                                      "    and exists (" +
                                      "     select 'X'" +
                                      "       from wrkque wq," +
                                      "            pckwrk_view pw," +
                                      "            shipment sh," +
                                      "            stop stp" +
                                      "      where pw.ship_id      = sh.ship_id" +
                                      "        and sh.stop_id      = stp.stop_id" +
                                      "        and wq.lodnum       = pw.pallet_id" +
                                      "        and wq.wrksts       = '" + "LOCK" + "'" +
                                      "        and wq.oprcod       = '" + "LOD" + "'" +
                                      "        and stp.car_move_id = '" + escapeQuotes(carMoveId) + "')" +
                                      "    and wh_id = '" + escapeQuotes(_whId) + "'" +
                                      "]");

                        // A count with no GROUP BY always returns exactly one row, so the result
                        // of next() is not checked.
                        lodCntRs.next();

                        // An empty pallet location means no locked LOD task
                        // exists yet for the trailer
                        if (lodCntRs.getInt("lod_cnt") == 0)
                        {
                            // all picks are done, and the pallet location is empty for the trailer
                            // assign and break out of loop
                            assignFlg = true;
                            
                            try
                            {
                                lodCntRs = null;
                                rs = session.executeCommand(
                                             "assign palletctl next load work for trailer" +
                                             "   where car_move_id = '" + escapeQuotes(carMoveId) + "'" +
                                             "   and usr_id        = '" + escapeQuotes(_userId)   + "'" +
                                             "   and wh_id         = '" + escapeQuotes(_whId)     + "'");
                            }
                            catch(MocaException ex)
                            {
                                // nothing to do.
                            }
                        }

                    }
                    catch (MocaException ex)
                    {
                        // Nothing to do here
                    }
                }

            } // while rs is not null
        }
        catch(MocaException ex)
        {
            // work is not generated, just let normal work generation procedure happen
        }
    }


    /**
     * This method will determine if there are any incomplete picks associated
     * with the trailer.
     *
     *
     * @param carMoveId   - trailer id for given shipment
     * @return boolean    - true if there are no incomplete picks
     */
    private boolean doIncompletePicksExist(String carMoveId)
    {
        try
        {

              // Returns true only when this union finds no row (NotFoundException). A row found,
              // or any other MocaException, returns false.
              session.executeCommand("    [select 'X' " +
                                      "      from wrkque wq," +
                                      "           pckwrk_view pw," +
                                      "           shipment sh," +
                                      "           stop stp" +
                                      "     where pw.ship_id      = sh.ship_id" +
                                      "       and sh.stop_id      = stp.stop_id" +
                                      "       and wq.wrkref       = pw.wrkref" +
                                      "       and pw.pckqty      != pw.appqty " +
                                      "        and stp.car_move_id = '" + escapeQuotes(carMoveId) + "'" +
                                      "    union" +
                                      "    select 'X'" +
                                      "       from wrkque wq," +
                                      "            pckwrk_view pw," +
                                      "            shipment sh," +
                                      "            stop stp" +
                                      "      where pw.ship_id      = sh.ship_id" +
                                      "        and sh.stop_id      = stp.stop_id" +
                                      "        and wq.list_id  = pw.list_id" +
                                      "        and exists (select 1 " +
                                      "                      from pckwrk_hdr pw1 " +
                                      "                     where pw1.pckqty != pw1.appqty " +
                                      "                       and pw1.list_id = pw.list_id)" +
                                      "        and stp.car_move_id = '" + escapeQuotes(carMoveId) + "']");
        }
        catch(NotFoundException ex)
        {
            log.trace("Incomplete picks EXIST for carrier move [" +
                      carMoveId + "]");
            // No incomplete picks found for the trailer;
            // allow work generation
            return true;
        }
        catch(MocaException ex)
        {
            // System error occurred, so do not allow work generation
        }

        log.trace("Incomplete picks DO NOT EXIST for carrier move [" +
                  carMoveId + "]");
        // Incomplete picks remain for the trailer
        return false;
    }

    /**
     * This method will delete the location assignment
     * for directed work
     */
    private void cleanupDeviceContext(String whId, String devCode)
    {
        // catch(-1403) inside the command makes MOCA ignore that code; any other error is
        // swallowed by the Java catch.
        try
        {
            // clear location related dev var's
            session.executeCommand(
                        "[delete from device_context " +
                        "   where devcod = '" + escapeQuotes(devCode) + "' " +
                        "    and dev_varnam in ('bldg_id', 'wrkzon', 'aisle_id') " +
                        "    and wh_id = '" + escapeQuotes(whId) + "'] catch(-1403)");
        }
        catch (MocaException e)
        {
        }
    }

    /**
     * FkeyBackCommand
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            // Bound to function key '1' and shown with the label lblFkeyBack.
            super("cmdFkeyBack",            // string id
                  "FkeyBack",               // method name
                  "lblFkeyBack",            // label
                  '1');                     // function key
        }

        /**
         * Calls loadNewForm to create and execute
         * the Go Undirected form
         */
        @Override
        public void execute(IContainer container)
                     throws XInvalidState,
                            XInvalidRequest,
                            XInvalidArg,
                            XFailedRequest,
                            NullPointerException,
                            ClassNotFoundException,
                            XFormAlreadyOnStack,
                            MocaException
        {
            loadNewForm("CHANGE_MODE_UNDIR", null);
        }
    }

    /**
     * FkeyDepositCommand
     */
    private class FkeyDepositCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyDepositCommand()
        {
            // Bound to function key '6'. WMDConstants.VK_FKEY_DEPOSIT is bound as well in the
            // LookWork constructor.
            super("cmdFkeyDeposit",            // string id
                  "FkeyDeposit",               // method name
                  "lblFkeyDeposit",            // label
                  '6');                        // function key
        }

        /**
         * Calls loadNewForm to create and execute
         * the Deposit load.
         */
        @Override
        public void execute(IContainer container)
                     throws XInvalidState,
                            XInvalidRequest,
                            XInvalidArg,
                            XFailedRequest,
                            NullPointerException,
                            ClassNotFoundException,
                            XFormAlreadyOnStack,
                            MocaException
        {
            try
            {
                // A failure here is ignored, so the deposit flow starts either way.
                session.executeCommand("process work nack " +
                                        "where devcod = '" +
                                               escapeQuotes(display.getVariable("global.devcod")) + "'" +
                                        "and wh_id = '" +
                                               escapeQuotes(display.getVariable("global.wh_id")) + "'");
            }
            catch (MocaException e)
            {
            }

            // These variables tell LOAD_SPLIT_DISPLAY to start fresh and that it was reached from
            // LOOK_WORK.
            display.setVariable("INIT_POLICIES.prvfrm", "LOOK_WORK");
            display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");
            display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm", "LOOK_WORK");
            loadNewForm("LOAD_SPLIT_DISPLAY", null);
        }
    }

    /**
     * FormTimerActions
     */
    private class FormTimerActions extends ATimerAction
    {
        /**
         * Constructor
         * @param durSec
         * @param actFlg
         */
        public FormTimerActions(int durSec, boolean actFlg)
        {
            super(durSec, actFlg);
        }

        /**
         * The duration is reset before lookForWork, so only the first tick after entry fires at 0.
         * The count goes up before the search, and a form loaded during the search resets it to 0,
         * so the check below cannot time out on that tick.
         */
        public void onTimer(IForm frm)
                     throws Exception
        {
            // Reset timer length
            _timerForm.setTimerDuration(_loopTimerLength);
            // Increment the loop counter
            _lookWorkLoopCount++;

            // look for work
            lookForWork();

            // Check if loopCount is over limit
            if (lookWorkCountExceeded())
            {
                // disable the timer
                _timerForm.setEnabled(false);

                // The timer is already disabled here, so it cannot fire again while the timeout
                // message waits for a key.
                display.beep();
                frmMain.promptMessageAnyKey(ERR_TMO_LKG_WRK);
                loadNewForm("TIMED_OUT", null);
            }
        }
    }


    /**
     * Actions 
     */
    private class LookWorkActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(IForm frm) 
                   throws Exception 
        {
            // reset loop counter
            _lookWorkLoopCount = 0;
            // A 0 duration on every entry means that coming back to this form looks for work at
            // once instead of waiting a full loop.
            _timerForm.setTimerDuration(0L);

            return true;
        }
        
        /** This method will return false on exit since no other actions
         * are required.
         * @param frm
         * @return boolean - false
         * @throws Exception
         */
        public boolean onFormExit(IForm frm)
                     throws Exception
        {
            return false;
        }
    }

    /**
     * Doubles single quotes so the value can be placed inside a quoted literal.
     */
    private static String escapeQuotes(Object value)
    {
        // For example, O'Brien becomes O''Brien; a null value becomes the text null through
        // String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }

    private static final Logger log = Logger.getLogger(LookWork.class);
}

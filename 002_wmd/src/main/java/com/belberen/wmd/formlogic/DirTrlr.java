/*
 * Drives the directed trailer-move form: it shows the trailer's location, number and carrier from
 * the shared work queue and finds the matching trailer record. If the framework helper reports
 * trailer activity for that trailer, the work is not moved now. Instead its priority is raised, or
 * if it is already at 100, the work is suspended and an EMS event is raised; then the form
 * returns. The constructor builds the widgets, back command and timer. run() keeps the timer
 * enabled only during interaction, and both form exit and WORK_SELECTION being on the stack lead
 * to ASSIGN_WORK.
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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.FormUtils;

/**
 *
 * DirTrlr
 */
public class DirTrlr  extends AFormLogic {
    public IWidgetActionValidator       actDirTrlr;
    public IFormSegment                 segDef;
    private IStaticText                 labLabel5;
    /**
     * The only enabled entry field; the location, trailer number and carrier fields are filled
     * from the work queue and shown read-only.
     */
    public IEntryField                  efAckflg;
    public IEntryField                  efCarcod;
    public IEntryField                  efStoloc;
    public IEntryField                  efTrlrNum;
    public ICommand                     cmdFkeyBack;
    /**
     * Enabled only while run() is inside interact(); onFormEntry resets its duration from policy.
     */
    public ITimerAction                 timerForm;
    
    /*
     * Variable declarations.
     */
    public CWmdMtfUtil wmdMtf =  (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
    
    /*
     * Private Class constant declarations.
     */
    private static final int      PRIORITY_INCREASE_FACTOR  = 15;

    /**
     * Builds the form and attaches each widget, command and timer to frmMain, so frmMain must be
     * created first.
     */
    public DirTrlr( IDisplay _display ) throws Exception {
        super( _display );

        // frmMain is created before anything else, since every later step adds to it.
        frmMain         = display.createForm( "DIR_TRLR" );

        /*
         * ---------------------------------------------------------
         *   Create widget Actions and add them to the form.
         * ---------------------------------------------------------
         */
        actDirTrlr  = new DirTrlrActions();
        // The actions object supplies the entry and exit callbacks, where the trailer checks and
        // work changes happen.
        frmMain.addWidgetAction( actDirTrlr );
        
        /*
         * ---------------------------------------------------------
         *   Create the Form Segments and add Fields to these segments.
         * ---------------------------------------------------------
         */
        segDef          = frmMain.createSegment( "segDef", false );
        
        /*
         * ---------------------------------------------------------
         *   Form Specific settings
         * ---------------------------------------------------------
         */
        frmMain.setTitle( "ttlDirTrlr" );

        /*
         * ---------------------------------------------------------
         *   Defined Fields
         * ---------------------------------------------------------
         */
        efStoloc        = segDef.createEntryField( "stoloc", "Label2" );
        // Disabled but visible: the storage location is shown for reading and set on entry from
        // the work queue's source location.
        efStoloc.setEnabled( false );
        efStoloc.setVisible( true );
        efStoloc.setEntryRequired( false );

        efTrlrNum       = segDef.createEntryField( "trlr_num", "Label3" );
        efTrlrNum.setEnabled( false );
        efTrlrNum.setVisible( true );
        efTrlrNum.setEntryRequired( false );

        // Filled on entry from the work queue's work reference; when it is blank, the trailer
        // lookup matches on trailer number alone.
        efCarcod        = segDef.createEntryField( "carcod", "Label4" );
        efCarcod.setEnabled( false );
        efCarcod.setVisible( true );
        efCarcod.setEntryRequired( false );

        labLabel5       = segDef.createStaticText( "Label5" );
        
        efAckflg        = segDef.createEntryField( "ackflg" );
        efAckflg.setEnabled( true );
        efAckflg.setVisible( true );
        efAckflg.setEntryRequired( false );
        
        /*
         * ---------------------------------------------------------
         *   Create Command objects for Commands and assign them...
         * ---------------------------------------------------------
         */
        // Unbind the cancel command from the form.
        frmMain.unbind( frmMain.getCancelCommand() );

        // Replaces the cancel command unbound above; hidden from the command list but still fired
        // by the back function key.
        cmdFkeyBack     = new FkeyBackCommand();
        cmdFkeyBack.setVisible( false );
        frmMain.bind( cmdFkeyBack );
        cmdFkeyBack.bind( MtfConstants.VK_FKEY_BACK );

        /*
         * ---------------------------------------------------------
         *   Create timer actions and add them to the form.
         * ---------------------------------------------------------
         */
        timerForm       = new FormTimerActions( 300, true );
        // The 300 seconds given here last only until onFormEntry applies the
        // INIT_POLICIES.timerlength value.
        frmMain.addTimerAction( timerForm );

    }

    public void run()
    throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
        // The timer is enabled just before interact() and disabled right after it returns, so a
        // timeout can only fire during this form's interaction.
        timerForm.setEnabled( true );
        frmMain.interact();
        timerForm.setEnabled( false );
    }

    /*************************************************************************
     *     Form level interface Methods
     *************************************************************************/
    /*******************************************************************
     *                  CHANGE WORK MOCA COMMAND
     *******************************************************************
     *
     *    This command changes specific work based upon the following:
     *
     *               reqnum    effpri    wrksts
     *
     */
    private void changeWork( String reqNum, int priority, String wrkSts ) {
        // Updates the work identified by reqNum with the given effective priority and status and
        // blanks both acknowledgement fields. reqNum and priority go into the command unquoted, so
        // reqNum must be numeric text. A failure is shown to the operator and not rethrown, so the
        // caller continues either way.
        try {
            session.executeCommand(
                "change work " +
                "   where reqnum     = " + reqNum + " " +
                "     and effpri     = " + priority + " " +
                "     and wrksts     = '" + wrkSts + "' " +
                "     and ack_usr_id = '' " +
                "      and ackdevcod  = ''" );
        }
        catch( MocaException e ) {
            // The error is only beeped and displayed; the caller cannot tell that the change
            // failed.
            display.beep();
            frmMain.displayErrorMessage( e );
        }
    }

    /*******************************************************************
     *               SUSPEND TRAILER MOVE MOCA COMMAND
     *******************************************************************
     *
     *    This command suspends the work and raises an event
     */
    private void suspendTrailerMove( String reqNum ) {
        // First sets the work's status to SUSP. Any failure is shown and then swallowed.
        try {
            session.executeCommand(
                            "change work " +
                            "    where reqnum = " + reqNum + " " +
                            "     and wrksts = '" + "SUSP" + "'");
        }
        catch( MocaException e ) {
            display.beep();
            frmMain.displayErrorMessage( e );
        }

        // This second try block runs even if the status change above failed, so the event can be
        // raised for work whose status was not changed.
        try {
            // The event carries the warehouse, the request number and the SUSP status, plus the
            // work queue's destination, source, device, operation code, issue date, user and
            // acknowledgement date.
            session.executeCommand(
                "raise ems event for suspended directed work " +
                " where wh_id = '" + display.getVariable( "global.wh_id" ) + "'" +
                "   and reqnum = " + reqNum +
                "   and wrksts = '" + "SUSP" + "'" +
                "   and dstloc = '" + wmdMtf.getWrkQue().getDstLoc() + "'" +
                "   and srcloc = '" + wmdMtf.getWrkQue().getSrcLoc() + "'" +
                "   and ackdevcod = '" + wmdMtf.getWrkQue().getDevCod() + "'" +
                "   and oprcod = '" + wmdMtf.getWrkQue().getOprCod() + "'" +
                "   and issdte = '" + wmdMtf.getWrkQue().getIssDte() + "'" +
                "   and ack_usr_id = '" + wmdMtf.getWrkQue().getUsrId() + "'" +
                "   and ackdte = '" + wmdMtf.getWrkQue().getAckDte() + "'" );
        }
        catch( MocaException e ) {
            display.beep();
            frmMain.displayErrorMessage( e );
        }
    }

    /*************************************************************************
     *     Command definitions.
     *************************************************************************/
    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0;

        public FkeyBackCommand() {
            super( "cmdFkeyBack", "FkeyBack", "lblFkeyBack", (char)0x31 );
        }

        public void execute( IContainer _container )
        throws NullPointerException, ClassNotFoundException,
        XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
        XInvalidArg, XFailedRequest, MocaException {
            AFormLogic newFrm = null;

            // Runs CHANGE_MODE_UNDIR directly; unlike the directed-receive form, this command
            // leaves global.directed_mode unchanged.
            newFrm = display.createFormLogic( "CHANGE_MODE_UNDIR" );
            newFrm.run( );

        }
    }
    /*************************************************************************
     *     Timer Action(s).
     *************************************************************************/
    private class FormTimerActions extends ATimerAction {
        public FormTimerActions( int durSec, boolean actFlg ) {
            super( durSec, actFlg );
        }

        public void onTimer( IForm _frm )
        throws Exception {
            AFormLogic newFrm = null;
            // On timeout, TIMED_OUT is run as the next form.
            newFrm = display.createFormLogic( "TIMED_OUT" );
            newFrm.run( );
        }
    }

    /*************************************************************************
     *     Form level Actions
     *************************************************************************/
    private class DirTrlrActions extends CWidgetActionAdapter {
        /**
         * Clears the form, loads the trailer details from the work queue and finds the trailer's
         * id. It returns false when no trailer matches or the lookup throws, before any work is
         * changed or the previous-form variable is set. Otherwise it returns true after the
         * activity check and the optional move to ASSIGN_WORK.
         */
        public boolean onFormEntry( IForm _frm )
        throws Exception {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults( );
            String strBuffer = "";
            String trlrId    = "";
            // Clearing first means no values from an earlier visit stay on screen before the
            // fields are reloaded below.
            frmMain.clearForm();

            // Set the length of the timer I am currently in
            timerForm.setTimerDuration(Integer.parseInt(display.getVariable("INIT_POLICIES.timerlength")));

             // Initialize the Screen fields with defaults.
            efStoloc.setText( wmdMtf.getWrkQue().getSrcLoc() );
            // The work queue's reference location is used as the trailer number and its work
            // reference as the carrier code; the lookup below uses these field texts.
            efTrlrNum.setText( wmdMtf.getWrkQue().getRefLoc() );
            efCarcod.setText( wmdMtf.getWrkQue().getWrkRef() );

            try {
                // If both trailer number and carrier code have values...use both
                strBuffer =
                    "list trailers " +
                    " where stoloc_wh_id = '" + display.getVariable( "global.wh_id" ) + "'" +
                    "   and trlr_num = '" + efTrlrNum.getText() + "'";
                // The carrier filter is added only when efCarcod has non-blank text. For example,
                // a trailer number with an empty carrier becomes a query on warehouse and trailer
                // number alone.
                if( efCarcod.getText() != null && 0 < efCarcod.getText().trim().length() ) {
                    strBuffer = strBuffer + " and carcod = '"  + efCarcod.getText() + "'";
                }
                rs = session.executeCommand( strBuffer );
                // No result set or no first row means the trailer could not be found, so entry
                // stops here.
                if( rs == null || !rs.next() ) {
                    return false;
                }
                // Only the first matching trailer's id is used, even if several trailers matched.
                trlrId = rs.getString( "trlr_id" );

            }
            catch( MocaException e ) {
                display.beep();
                frmMain.displayErrorMessage( e );
                return false;
            }
            
            // When the helper reports activity for this trailer in the current warehouse, the work
            // is either raised in priority or suspended, then the form returns.
            if ( FormUtils.trailerActivityExists( session, trlrId, display.getVariable("global.wh_id") ) ) {
              // The work should have the highest priority
              String reqNum = wmdMtf.getWrkQue().getReqNum();
              try {
                rs = session.executeCommand( "list work     where wh_id = '" + display.getVariable( "global.wh_id" ) + "' " + 
                                             " and reqnum = " + reqNum );
                // If the work row is not found, nothing is changed and formReturn is not called,
                // so the flow continues as if there were no activity.
                if( rs != null && rs.next() ) {
                   int priority = rs.getInt( "effpri" );
                   // Priority is capped at 100. For example, 80 becomes 95, 90 becomes 105 and is
                   // clipped to 100, and any value already at 100 or higher goes to the suspend
                   // branch.
                   if ( priority < 100 ) {
                      priority += PRIORITY_INCREASE_FACTOR;
                      if ( priority > 100 ) {
                        priority = 100;
                      }
                      // Change the priority of the work so that the work does not get pulled
                      changeWork( reqNum, priority, "PEND" );
                   }
                   else {
                     // The work is the highest priority, so suspend the work and raise an EMS Event.
                     suspendTrailerMove( reqNum );
                   }
                   // Called after either branch, once the work row was found; this method's
                   // remaining steps still run after it.
                   frmMain.formReturn();
                 }
              }
              catch( MocaException e ) {
                display.beep();
                // A failed work lookup is only shown; the method still goes on to set prvfrm and
                // may run ASSIGN_WORK.
                frmMain.displayErrorMessage( e );
              }
            }         
            // Recorded before ASSIGN_WORK may run, so that form can see DIR_TRLR was the previous
            // form.
            display.setVariable("INIT_POLICIES.prvfrm", "DIR_TRLR" );
            // ASSIGN_WORK is run from entry only when a WORK_SELECTION form is already on the
            // display's stack.
            if( display.getFormOnStack("WORK_SELECTION") != null) {
                newFrm = display.createFormLogic( "ASSIGN_WORK" );
                newFrm.run( );
            }
            return true;
        }

        /**
         * On exit, ASSIGN_WORK is always run first, and the method then returns false.
         */
        public boolean onFormExit( IForm _frm )
        throws Exception {
            AFormLogic newFrm = null;

            newFrm = display.createFormLogic( "ASSIGN_WORK" );
            newFrm.run( );

            return false;
        }
    }

}

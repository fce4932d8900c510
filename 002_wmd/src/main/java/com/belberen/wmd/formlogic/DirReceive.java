/*
 * Drives the directed-receive form: it shows the source location and a truck number taken from the
 * shared work queue, then looks up the trailer linked to that truck. The constructor builds the
 * form, its fields, the back-key command and a timeout timer. run() keeps the timer live only
 * while the form is interacting. On form entry, initEfTrknum fills the truck number first, because
 * the trailer lookup and the open-truck check both read it. If neither lookup succeeds, the
 * operator is sent to ERROR_LOGOUT; otherwise the form can continue straight on to ASSIGN_WORK.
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
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 *
 * DirReceive
 */
public class DirReceive  extends AFormLogic {
    public IWidgetActionValidator       actDirReceive;
    public IFormSegment                 segDef;
    private IStaticText                 labLabel4;
    /**
     * Only efAckflg is left enabled, so it is the one field the operator can type into; the other
     * entry fields are display-only or hidden.
     */
    public IEntryField                  efAckflg;
    public IEntryField                  efClientId;
    public IEntryField                  efRcvdck;
    public IEntryField                  efTrknum;
    public IEntryField                  efTrlrId;
    public IEntryField                  efTrlrStat;
    public ICommand                     cmdFkeyBack;
    /**
     * Enabled only for the span of frmMain.interact() in run(); onFormEntry resets its duration
     * from policy each time the form is entered.
     */
    public ITimerAction                 timerForm;
    
    /*
     * Variable declarations.
     */
    public CWmdMtfUtil wmdMtf =  (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
    
    /*
     * Class constant declarations.
     */
    public static final String ERR_GET_RCVTRK  = "errGetReceiveTruckInfo";

    /**
     * Builds the form, its widgets, the back command and the timer in a fixed order, because each
     * widget and action is attached to frmMain, which must already exist.
     */
    public DirReceive( IDisplay _display ) throws Exception {
        super( _display );

        // frmMain must be created before anything else here, since every later step adds to it.
        frmMain         = display.createForm( "DIR_RECEIVE" );

        /*
         * ---------------------------------------------------------
         *   Create widget Actions and add them to the form.
         * ---------------------------------------------------------
         */
        actDirReceive  = new DirReceiveActions();
        // The actions object receives the form's entry and exit callbacks, which hold the
        // directed-receive logic.
        frmMain.addWidgetAction( actDirReceive );
        
        /*
         * ---------------------------------------------------------
         *   Create the Form Segments and add Fields to these segments.
         * ---------------------------------------------------------
         */
        segDef          = frmMain.createSegment( "segDef", false );
        // trlr_stat, client_id and trlr_id are created hidden, so they carry values without being
        // shown. Their names match the :trlr_stat and :trlr_id targets of the select in
        // onFormEntry and the client id set from the work queue.
        efTrlrStat      = segDef.createEntryField( "trlr_stat" );
        efTrlrStat.setVisible( false );
        efClientId      = segDef.createEntryField( "client_id" );
        efClientId.setVisible( false );
        efTrlrId        = segDef.createEntryField( "trlr_id" );
        efTrlrId.setVisible( false );
        
        /*
         * ---------------------------------------------------------
         *   Form Specific settings
         * ---------------------------------------------------------
         */
        frmMain.setTitle( "ttlDirReceive" );

        /*
         * ---------------------------------------------------------
         *   Defined Fields
         * ---------------------------------------------------------
         */
        efRcvdck        = segDef.createEntryField( "rcvdck", "Label2" );
        // Disabled but visible: the receive location is shown for reading only and is set from the
        // work queue on entry.
        efRcvdck.setEnabled( false );
        efRcvdck.setVisible( true );
        efRcvdck.setEntryRequired( false );

        efTrknum        = segDef.createEntryField( "trknum", "Label3" );
        // Disabled like rcvdck; initEfTrknum fills it either with a looked-up truck number or with
        // the work queue's reference location.
        efTrknum.setEnabled( false );
        efTrknum.setVisible( true );
        efTrknum.setEntryRequired( false );

        labLabel4       = segDef.createStaticText( "Label4" );
        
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

        // Stands in for the cancel command unbound just above. It is hidden from the command list
        // but still fires on the back function key.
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
        // The 300-second duration given here applies only until onFormEntry replaces it with the
        // INIT_POLICIES.timerlength value.
        frmMain.addTimerAction( timerForm );

    }

    public void run()
    throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
        // The timer is enabled just before interact() and disabled right after it returns, so a
        // timeout can only fire while this form is the one interacting.
        timerForm.setEnabled( true );
        frmMain.interact();
        timerForm.setEnabled( false );
    }

    /*************************************************************************
     *     Form level interface Methods
     *************************************************************************/

    /************************************************************************
     *   Function to initialize the truck number entry field
     */
    private void initEfTrknum() {
        // Fills efTrknum from the first receive truck at the work queue's reference location in
        // this warehouse that still has less received than expected; any query error leaves the
        // reference location itself in the field.
        MocaResults rs = session.getGlobalMocaResults( );
        int retStatus = 0;
        try {
            // rs is cleared before the call, so a thrown MocaException leaves it null and forces
            // the fallback branch below.
            rs = null;
            rs = session.executeDSQL(
                    "list receive trucks for receive truck operations where " +
                    "yard_loc = '" + wmdMtf.getWrkQue().getRefLoc() + "'" +
                    "   and [ttl_rcvqty < ttl_expqty] " +
                    "   and wh_id = '" + display.getVariable( "global.wh_id" ) + "'" );
        }
        catch (MocaException e) {
            // The MOCA error code is kept only to tell success from failure; it is not shown to
            // the operator.
            retStatus = e.getErrorCode();
        }
        if (rs != null && retStatus == 0) {
            // The rows are re-read from the session's global results, and next() moves to the
            // first row before trknum is read.
            rs = session.getGlobalMocaResults( );
            rs.next();
            String trknum = rs.getString( "trknum" );
            efTrknum.setText( trknum );
        }
        else {
            // Fallback when the lookup failed: the reference location text is used as the truck
            // number so the later lookups still have a key.
            efTrknum.setText( wmdMtf.getWrkQue().getRefLoc() );
        }
    }

    /*************************************************************************
     *     Form level Actions
     *************************************************************************/
    private class DirReceiveActions extends CWidgetActionAdapter {
        /**
         * Runs each time the form is entered and always returns true after it has set up the
         * fields and run the trailer checks. Integer.parseInt throws NumberFormatException if the
         * timer policy value is not a whole number, and it propagates out of this method.
         */
        public boolean onFormEntry( IForm _frm )
        throws Exception {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults( );
            int retStatus = 0;

            // Set the length of the timer I am currently in
            timerForm.setTimerDuration(Integer.parseInt(display.getVariable("INIT_POLICIES.timerlength")));

            // Initialize the Screen fields with defaults.
            efRcvdck.setText( wmdMtf.getWrkQue().getSrcLoc() );
            efClientId.setText( wmdMtf.getWrkQue().getClientId() );
            // Marks the session as directed mode; the back command sets this to N before leaving
            // for the undirected form.
            display.setVariable("global.directed_mode","Y");
            // Must run before the trailer select below, because that select keys on efTrknum's
            // text.
            initEfTrknum();

            // Directed Receive - << Start of Section  >>

            try {
                rs = null;
                retStatus = 0;
                // Looks up the status and id of the trailer attached to the truck in efTrknum,
                // joining rcvtrk to trlr on trlr_id within the current warehouse.
                rs = session.executeDSQL(
                      "[select trlr.trlr_stat, " +
                      "        trlr.trlr_id " +
                      "into :trlr_stat, " +
                      "        :trlr_id " +
                      "    from rcvtrk, " +
                      "        trlr " +
                      "   where rcvtrk.trlr_id = trlr.trlr_id " +
                      "    and rcvtrk.trknum = '" + efTrknum.getText() + "' " +
                      "    and rcvtrk.wh_id = '" +  display.getVariable( "global.wh_id" ) +  "']");
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if (rs != null && retStatus == 0) {
                // After a successful select, the return value of getResults replaces retStatus, so
                // a nonzero value from it also sends control into the fallback check below.
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults( );
       
            }
            // Reached when the trailer lookup failed. The form then only needs the truck to exist
            // with a status other than C; if that holds too, the operator stays on this form.
            if( retStatus != 0 ) {
           
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                        " [select 'x' " +
                        "    from rcvtrk " +
                        "   where rcvtrk.trknum = '" + efTrknum.getText() + "' " +
                        "     and rcvtrk.rcvtrk_stat != '" + "C" + "' " +
                        "     and rcvtrk.wh_id = '" + display.getVariable( "global.wh_id" ) +  "']");
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                // Here retStatus is nonzero only when the existence check threw, so a failed query
                // is what leads to the error-logout path.
                if( retStatus != 0 ) {
                    display.beep();
                    frmMain.promptMessageAnyKey(ERR_GET_RCVTRK);
                    // The same message id is both prompted here and passed to ERROR_LOGOUT through
                    // a display variable, so that form can show which error sent the operator
                    // there.
                    display.setVariable("ERROR_LOGOUT.errstr", ERR_GET_RCVTRK);
                    newFrm = display.createFormLogic( "ERROR_LOGOUT" );
                    newFrm.run( );
                }
           
            }
            // Recorded before any next form runs, so forms reached from here can tell that
            // DIR_RECEIVE came before them.
            display.setVariable("INIT_POLICIES.prvfrm", "DIR_RECEIVE" );
            // verify returning 1 means the global.auto_acknowledge flag matched Y; in that case
            // ASSIGN_WORK runs right away without waiting for the operator.
            if (CMtfUtil.verify(display.getVariable("global.auto_acknowledge"),"Y") == 1) {
                newFrm = display.createFormLogic( "ASSIGN_WORK" );
                newFrm.run( );
            }
            // Directed Receive <<   End  of  Section >>
            return true;
        }

        /**
         * On exit, ASSIGN_WORK is run before returning. The method then returns false.
         */
        public boolean onFormExit( IForm _frm )
        throws Exception {
            AFormLogic newFrm = null;

            newFrm = display.createFormLogic( "ASSIGN_WORK" );
            newFrm.run( );

            return false;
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

            // Function key F1 toggles form DIR_RECEIVE to CHANGE_MODE_UNDIR
            display.setVariable("global.directed_mode","N");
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
    
}

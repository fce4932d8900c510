/*
 * Runs a putaway for one load with no keyed input. On entry the form reads the load's flags, finds
 * the current building, allocates a receiving location through one of several MOCA command chains,
 * and may offer pre-receive and post-receive services before handing off to the deposit, label or
 * error forms. The constructor builds the form and its hidden fields, and run only starts the
 * interaction. All the work happens in the nested action class's onFormEntry, which reads and
 * writes display variables shared with other forms, such as INIT_POLICIES, PUTAWAY_LOAD,
 * UNDIR_UNPICK, GET_SERVICES, DEPOSIT_A, LABEL_LOAD and ERROR_LOGOUT. Every MOCA step repeats one
 * pattern: reset rs and retStatus, execute, turn a MocaException into its error code, then branch
 * on retStatus.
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
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Form logic whose seven entry fields are all invisible; they act as named holders for values
 * copied from display variables or for the "into :name" binds of the lookup queries, whose bind
 * names match the field names created in the constructor.
 */
public class PutawaySorted
    extends AFormLogic
{
    //
    // PROPERTIES
    //

    /**
     * Local reference to the WMD MTF Utility.
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)this.session
            .getGlobalObjMap().get( "WMDMTF" );

    //
    // Form actions
    //
    public IWidgetActionValidator actPutawaySorted;

    //
    // Segments
    //
    public IFormSegment segDef;

    //
    // Entry fields
    //
    public IEntryField efDevcod;
    /**
     * Picks the allocation strategy in onFormEntry: when verify against "1" returns 1 the subload
     * (invsub) chains run, and when it returns 0 the move identifier chains run with a
     * detail-level allocation.
     */
    public IEntryField efIdmflg;
    /**
     * Read after the receive truck lookup; only when verify against "1" returns 0 does that branch
     * route on to DEPOSIT_A or PUTAWAY_LOAD before labels are produced.
     */
    public IEntryField efLblflg;
    /**
     * Never filled by a query; onFormEntry sets it to "D" just before the move identifier commands
     * that pass it as lodlvl.
     */
    public IEntryField efLodlvl;
    /**
     * Holds the value copied from PUTAWAY_LOAD.lodnum; it is the lodnum in most commands and also
     * the dtlnum in the detail-level allocate location and invdtl lookups.
     */
    public IEntryField efLodnum;
    /**
     * Target of the :phyflg bind in the load flag query run at the start of onFormEntry.
     */
    public IEntryField efPhyflg;
    /**
     * Holds the value copied from PUTAWAY_LOAD.trknum; it keys the rcvtrk lookup, is the srcloc of
     * every move inventory, and is passed on to GET_SERVICES and LABEL_LOAD.
     */
    public IEntryField efTrknum;


    //
    // CONSTANT - Error Messages
    //
    public static final String ERR_GET_LOAD_INFO = "errGetLoadInfo";
    /**
     * Message key prompted, and stored as ERROR_LOGOUT.errstr, when the receive truck lookup
     * fails.
     */
    public static final String ERR_GET_RCVTRK = "errGetReceiveTruckInfo";
    /**
     * Message key prompted just after the load flag checks, before the form named in
     * INIT_POLICIES.prvfrm is run.
     */
    public static final String ERR_MIX_SER_NOT_ALLOWED = "errMixedSerialNotAllowed";
    /**
     * Message key prompted, and stored as ERROR_LOGOUT.errstr, when produce pallet label fails.
     */
    public static final String ERR_PRD_PALLBL = "errProducePalletLabel";
    /**
     * Message key shared by every allocate location chain; it is only prompted, and processing
     * continues afterward.
     */
    public static final String ERR_ALLOC_LOC = "errAllocateLoc";
    
    //
    // METHODS
    //

    /**
     * Class constructor.
     *
     * @throws Exception
     */
    public PutawaySorted( IDisplay _display )
        throws Exception
            {
        // Java runs field initializers such as wmdMtf only after this call returns, so the session
        // they read from must already be usable by then.
        super( _display );

        //
        // Form definition
        //
        frmMain = display.createForm( "PUTAWAY_SORTED" );

        //
        // Action definition
        //
        actPutawaySorted = new PutawaySortedActions();
        // The adapter's onFormEntry holds every putaway step, so this registration is what ties
        // that logic to this form.
        frmMain.addWidgetAction( actPutawaySorted );

        //
        // Segment definition
        //
        segDef = frmMain.createSegment( "segDef", false );

        //
        // Entry field definition
        //
        efLodnum = segDef.createEntryField( "lodnum" );
        // Each field is hidden right after it is created, so the user never sees or edits them;
        // they only carry values between queries, commands and other forms.
        efLodnum.setVisible( false );

        efLodlvl = segDef.createEntryField( "lodlvl" );
        efLodlvl.setVisible( false );

        efPhyflg = segDef.createEntryField( "phyflg" );
        efPhyflg.setVisible( false );

        efDevcod = segDef.createEntryField( "devcod" );
        efDevcod.setVisible( false );

        efLblflg = segDef.createEntryField( "lblflg" );
        efLblflg.setVisible( false );

        // The idmflg field is created under the same name as the :idmflg bind of the load flag
        // query.
        efIdmflg = segDef.createEntryField( "idmflg" );
        efIdmflg.setVisible( false );

        // The trknum field is hidden like the rest and is filled from PUTAWAY_LOAD.trknum on each
        // entry.
        efTrknum = segDef.createEntryField( "trknum" );
        efTrknum.setVisible( false );

        //
        // Remove the TOOLS command from the form.
        //
        frmMain.unbind( frmMain.getToolsCommand() );
    }


    /**
     * Entry point for run-time execution of this form-logic
     *
     * @throws Exception
     */
    public void run()
        throws XInvalidState,
               XInvalidRequest,
               XInvalidArg,
               XFailedRequest,
               XFormAlreadyOnStack
    {
        // Hands control to the form; the putaway steps then run from the registered onFormEntry
        // callback.
        frmMain.interact();
    }


    /**
     * Doubles single quotes so that a value can be placed inside a quoted
     * literal of a MOCA command or SQL statement.
     */
    private static String escapeQuotes( String _value )
    {
        // Example: a location O'B becomes O''B, so the generated clause reads stoloc = 'O''B'. A
        // null input returns null, which string concatenation then writes into the command as the
        // text null.
        return _value == null ? null : _value.replace( "'", "''" );
    }


    /**
     * Form actions
     *
     */
    private class PutawaySortedActions
        extends CWidgetActionAdapter
    {
        /**
         * Runs the whole sequence once per entry: defaults and previous form, load flags,
         * building, optional pre-receive services, required service check, location allocation
         * (some branches also move the load to the device), optional post-receive services,
         * deposit routing, pallet labels, and finally LABEL_LOAD. Each newFrm.run() call is made
         * inline, so once the called form returns, the steps after it still execute. The method
         * returns true on reaching the end.
         */
        public boolean onFormEntry( IForm _frm )
            throws Exception
        {
            /*
             * Dynamic format call to form logic. This is the format where the
             * form logic is known at runtime
             */
            AFormLogic newFrm = null;
            // rs starts as the session's current global results; each query step below sets it to
            // null first, so a failed call never leaves an older result set looking fresh.
            MocaResults rs = session.getGlobalMocaResults();
            // Holds the last MOCA status, with 0 meaning success; caught MocaException codes and
            // getResults statuses are copied into it.
            int retStatus = 0;

            // clear form
            frmMain.clearForm();

            // INIT_POLICIES.active_actcod
            if( display.getVariable( "INIT_POLICIES.active_actcod" ).length() == 0 )
            {
                // An empty activity code defaults to PUT_SORT; the value is later sent as actcod
                // to every move inventory command.
                display.setVariable( "INIT_POLICIES.active_actcod", "PUT_SORT" );
            }

            // efTrknum
            efTrknum.setText( display.getVariable( "PUTAWAY_LOAD.trknum" ));

            // efLodnum
            efLodnum.setText( display.getVariable( "PUTAWAY_LOAD.lodnum" ));

            // INIT_POLICIES.prvfrm
            if( CMtfUtil.verify( display.getVariable( "UNDIR_UNPICK.inprog" ), "1" ) == 1 )
            {
                // While an undirected unpick is in progress the previous form becomes
                // UNDIR_UNPICK; this name is later passed to createFormLogic to go back.
                display.setVariable( "INIT_POLICIES.prvfrm", "UNDIR_UNPICK" );
            }
            else if( CMtfUtil.verify( display.getVariable( "UNDIR_UNPICK.inprog" ), "1" ) == 0 )
            {
                if( CMtfUtil.length( display.getEntryField( "IDENTIFY_LOAD.lodnum" ) ) == 0 )
                {
                    // The IDENTIFY_LOAD form name is stored here and is also set by the next
                    // branch.
                    display.setVariable( "INIT_POLICIES.prvfrm", "IDENTIFY_LOAD" );
                }
                else if( CMtfUtil.length( display.getEntryField( "IDENTIFY_LOAD.lodnum" ) ) == 1 )
                {
                    display.setVariable( "INIT_POLICIES.prvfrm", "IDENTIFY_LOAD" );
                }
            }

            // get load flags
            try
            {
                // Both are reset before each query so this step is judged only on its own outcome.
                rs = null;
                retStatus = 0;

                // Selects the distinct phyflg and idmflg across all invsub rows of the load into
                // the binds of the same names; the load number goes through escapeQuotes like
                // every other quoted value.
                rs = session.executeDSQL( "[select distinct " +
                                                 "phyflg, " +
                                                 "idmflg " +
                                          "into " +
                                                 ":phyflg, " +
                                                 ":idmflg " +
                                          "from invsub " +
                                          "where lodnum = '" + escapeQuotes( efLodnum.getText() ) + "']" );
            }
            catch( MocaException e )
            {
                // Failures are converted to a status code instead of being rethrown, so the checks
                // that follow decide the flow.
                retStatus = e.getErrorCode();
            }

            // check results
            if( rs != null && retStatus == 0 )
            {
                // getResults is called only when a result set came back; its status replaces
                // retStatus and the global results are re-read into rs.
                retStatus = CMtfUtil.getResults( display );
                rs = session.getGlobalMocaResults();
            }

            // check results
            if( retStatus != 0 )
            {
                // A failed flag lookup beeps, waits for a key, stores the message key in
                // ERROR_LOGOUT.errstr and runs ERROR_LOGOUT.
                display.beep();
                frmMain.promptMessageAnyKey( ERR_GET_LOAD_INFO );

                // call error logout
                display.setVariable( "ERROR_LOGOUT.errstr", ERR_GET_LOAD_INFO );
                newFrm = display.createFormLogic( "ERROR_LOGOUT" );
                newFrm.run();
            }

            if( rs != null && retStatus == 0 )
            {
                retStatus = CMtfUtil.getResults( display );
                rs = session.getGlobalMocaResults();
            }

            if( retStatus == 0 )
            {
                display.beep();
                frmMain.promptMessageAnyKey( ERR_MIX_SER_NOT_ALLOWED );

                // back to previous form
                newFrm = display.createFormLogic( display.getVariable( "INIT_POLICIES.prvfrm" ) );
                newFrm.run();
            }

            // INIT_POLICIES.cur_bldg_id
            if( CMtfUtil.length( display.getEntryField( "INIT_POLICIES.cur_bldg_id" ) ) == 0 )
            {
                // get building of current location
                try
                {
                    // This lookup runs only when INIT_POLICIES.cur_bldg_id is empty, so a building
                    // already known from earlier forms is kept.
                    rs = null;
                    retStatus = 0;

                    // Joins the location in global.curloc, in the warehouse in global.wh_id, to
                    // its area and writes that area's bldg_id straight into
                    // INIT_POLICIES.cur_bldg_id, which every allocate location chain below passes
                    // as cur_bldg_id.
                    rs = session.executeDSQL( "[select am.bldg_id " +
                                                     "into :INIT_POLICIES.cur_bldg_id " +
                                              "from aremst am, locmst lm " +
                                              "where lm.arecod = am.arecod " +
                                              "and lm.wh_id = am.wh_id " +
                                              "and lm.stoloc = '" + escapeQuotes( display.getVariable( "global.curloc" ) ) + "' " +
                                              "and lm.wh_id = '" + escapeQuotes( display.getVariable( "global.wh_id" ) ) + "']" );
                }
                catch( MocaException e )
                {
                    retStatus = e.getErrorCode();
                }

                // check results
                if( rs != null && retStatus == 0 )
                {
                    // No message is shown for this step; its retStatus is reset by the next query
                    // without being checked.
                    retStatus = CMtfUtil.getResults( display );
                    rs = session.getGlobalMocaResults();
                }
            }
            
            // check for service
            if( ( CMtfUtil.verify( wmdMtf.getDekit().getInProg(), "0" ) == 1 ) &&
                    ( CMtfUtil.verify( display.getVariable( "UNDIR_UNPICK.inprog" ), "0" ) == 1 ) &&
                    ( CMtfUtil.verify( display.getVariable( "INIT_POLICIES.wko_invtyp" ), display.getVariable( "PUTAWAY_LOAD.invtyp" ) ) == 0 ) &&
                    ( CMtfUtil.verify( display.getVariable( "INIT_POLICIES.exitpntprereceive" ), "1" ) == 1 ) )
            {
            	// Pre-receive services run only when dekit inprog verifies as "0",
            	// UNDIR_UNPICK.inprog verifies as "0", verify of the work order type against
            	// PUTAWAY_LOAD.invtyp returns 0, and the pre-receive policy is "1". The
            	// concatenations give SERVICE-INBOUND and PRE-RECEIVE.
            	display.setVariable( "GET_SERVICES.exitpnt_typ", "SERVICE" + "-" + "INBOUND" );
            	display.setVariable( "GET_SERVICES.exitpnt", "PRE" + "-" + "RECEIVE" );
            	// The entered load number is the inventory id for the services form, with the
            	// truck and the PUTAWAY_LOAD supplier, invoice and client copied alongside.
            	display.setVariable( "GET_SERVICES.invtid", efLodnum.getText() );
            	display.setVariable( "GET_SERVICES.trknum", efTrknum.getText() );
            	display.setVariable( "GET_SERVICES.supnum", display.getVariable( "PUTAWAY_LOAD.supnum" ) );
            	display.setVariable( "GET_SERVICES.invnum", display.getVariable( "PUTAWAY_LOAD.invnum" ) );
            	display.setVariable( "GET_SERVICES.client_id", display.getVariable( "PUTAWAY_LOAD.client_id" ) );
            	
            	// Only the GET_SERVICES calls pass SHOW_FORM; every other form in this method is
            	// created with the one-argument call.
            	newFrm = display.createFormLogic( "GET_SERVICES", MtfConstants.EFlow.SHOW_FORM );
            	newFrm.run();
            }
            
            // list services required
            try
            {
                rs = null;
                retStatus = 0;

                // Lists services on the load that are required (serv_req_flg 1) and not complete
                // (cmpflg 0); this is a plain MOCA command, not a bracketed SQL statement.
                rs = session.executeDSQL( "list confirm inventory " +
                                          "services where invtid = '" + escapeQuotes( efLodnum.getText() ) + "' " +
                                          "and serv_req_flg = 1 and cmpflg = 0" );
            }
            catch( MocaException e )
            {
                retStatus = e.getErrorCode();
            }

            // check results
            if( retStatus == 0 )
            {
                // give error msg here - requirements not met for this service
                frmMain.promptMessageAnyKey( "errServiceRequired" );
                // After errServiceRequired the user is sent to PUTAWAY_LOAD; when that form
                // returns, this method carries on with allocation.
                newFrm = display.createFormLogic( "PUTAWAY_LOAD" );
                newFrm.run();
            }

            //
            // if( efIdmflg == 1 )
            //
            if( CMtfUtil.verify( efIdmflg.getText(), "1" ) == 1 )
            {
                // In the idm branch three cases pick the command text: dekit in progress,
                // undirected unpick in progress, or neither. Only the last also moves the
                // inventory from the truck to the device.
                if( CMtfUtil.verify( wmdMtf.getDekit().getInProg(), "1" ) == 1 )
                {
                    // call moca
                    try
                    {
                        rs = null;
                        retStatus = 0;

                        // Pipes each subload number of the load into allocate location for
                        // receiving (invmov_typ RCV) in the current building and warehouse.
                        rs = session.executeDSQL( "[select subnum " +
                                                  "   from invsub " +
                                                  "  where lodnum = '" + escapeQuotes( efLodnum.getText() ) + "'" + "] " +
                                                  "|" +
                                                  " allocate location " +
                                                  "     where cur_bldg_id = '" + escapeQuotes( display.getVariable( "INIT_POLICIES.cur_bldg_id" ) ) + "' " +
                                                  "       and invmov_typ = '" + "RCV" + "' " +
                                                  "       and wh_id = '" + escapeQuotes( display.getVariable( "global.wh_id" ) ) + "' " );
                    }
                    catch( MocaException e )
                    {
                        retStatus = e.getErrorCode();
                    }

                    // check results
                    if( retStatus != 0 )
                    {
                        // A failed allocation beeps and shows ERR_ALLOC_LOC but does not leave the
                        // method; services, deposit routing and labels still follow.
                        display.beep();
                        frmMain.promptMessageAnyKey( ERR_ALLOC_LOC );
                    }
                }
                else if( CMtfUtil.verify( wmdMtf.getDekit().getInProg(), "1" ) == 0 )
                {
                    if( CMtfUtil.verify( display.getVariable( "UNDIR_UNPICK.inprog" ), "1" ) == 1 )
                    {
                        // call moca
                        try
                        {
                            rs = null;
                            retStatus = 0;

                            // Sends the same pipe as the dekit case: every subload of the load
                            // into allocate location for RCV in the current building and
                            // warehouse.
                            rs = session.executeDSQL( "[select subnum " +
                                                      "   from invsub " +
                                                      "  where lodnum = '" + escapeQuotes( efLodnum.getText() ) + "']" + "|" +
                                                      " allocate location" +
                                                      "     where cur_bldg_id = '" + escapeQuotes( display.getVariable( "INIT_POLICIES.cur_bldg_id" ) ) + "'" +
                                                      "       and invmov_typ = '" + "RCV" + "'" +
                                                      "       and wh_id = '" + escapeQuotes( display.getVariable( "global.wh_id" ) ) + "' " );
                        }
                        catch( MocaException e )
                        {
                            retStatus = e.getErrorCode();
                        }

                        // check results
                        if( retStatus != 0 )
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey( ERR_ALLOC_LOC );
                        }
                    }
                    else if( CMtfUtil.verify( display.getVariable( "UNDIR_UNPICK.inprog" ), "1" ) == 0 )
                    {
                        // call moca
                        try
                        {
                            rs = null;
                            retStatus = 0;

                            // Allocates for each subload, then, as a separate statement after the
                            // semicolon, moves the load from the truck (srcloc efTrknum) to the
                            // device: global.devcod is both dstloc and devcod, and oprcod comes
                            // from the shared work queue object.
                            rs = session.executeDSQL( "[select subnum" +
                                                      "   from invsub " +
                                                      "  where lodnum = '" + escapeQuotes( efLodnum.getText() ) + "']" + " | " +
                                                      " allocate location " +
                                                      "     where cur_bldg_id = '" + escapeQuotes( display.getVariable( "INIT_POLICIES.cur_bldg_id" ) ) + "'" +
                                                      "       and invmov_typ = '" + "RCV" + "'" +
                                                      " ; " +
                                                      " move inventory" +
                                                      "     where srcloc = '" + escapeQuotes( efTrknum.getText() ) + "'" +
                                                      "       and lodnum = '" + escapeQuotes( efLodnum.getText() ) + "'" +
                                                      "       and dstloc = '" + escapeQuotes( display.getVariable( "global.devcod" ) ) + "'" +
                                                      "       and usr_id = '" + escapeQuotes( display.getVariable( "global.usr_id" ) ) + "'" +
                                                      "       and devcod = '" + escapeQuotes( display.getVariable( "global.devcod" ) ) + "'" +
                                                      "       and actcod = '" + escapeQuotes( display.getVariable( "INIT_POLICIES.active_actcod" ) ) + "'" +
                                                      "       and oprcod = '" + escapeQuotes( wmdMtf.getWrkQue().getOprCod() ) + "'" +
                                                      "       and wh_id = '" + escapeQuotes( display.getVariable( "global.wh_id" ) ) + "' " );
                        }
                        catch( MocaException e )
                        {
                            retStatus = e.getErrorCode();
                        }

                        // check results
                        if( retStatus != 0 )
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey( ERR_ALLOC_LOC );
                        }
                    }
                }
            }
            //
            // if( efIdmflg == 0 )
            //
            else if( CMtfUtil.verify( efIdmflg.getText(), "1" ) == 0 )
            {
                // default
                efLodlvl.setText( "D" );

                // In the detail branch every chain runs move identifier with lodlvl D, then
                // allocates by dtlnum using the load number, then selects the invlod lodnum that
                // holds that detail through invsub and invdtl.
                if( CMtfUtil.verify( wmdMtf.getDekit().getInProg(), "1" ) == 1 )
                {
                    // call moca
                    try
                    {
                        rs = null;
                        retStatus = 0;

                        // The final select leaves the parent load's lodnum in rs; the post-receive
                        // service step below may read it as GET_SERVICES.invtid.
                        rs = session.executeDSQL( " move identifier " +
                                                  "     where lodnum = '" + escapeQuotes( efLodnum.getText() ) + "'" +
                                                  "       and lodlvl = '" + escapeQuotes( efLodlvl.getText() ) + "'" +
                                                  ";" +
                                                  " allocate location" +
                                                  "     where dtlnum = '" + escapeQuotes( efLodnum.getText() ) + "'" +
                                                  "       and cur_bldg_id = '" + escapeQuotes( display.getVariable( "INIT_POLICIES.cur_bldg_id" ) ) + "'" +
                                                  "       and invmov_typ = '" + "RCV" + "'" +
                                                  "       and wh_id = '" + escapeQuotes( display.getVariable( "global.wh_id" ) ) + "'" +
                                                  ";" +
                                                  " [select invlod.lodnum " +
                                                  "    from invlod, " +
                                                  "         invsub, " +
                                                  "         invdtl " +
                                                  "   where invlod.lodnum = invsub.lodnum " +
                                                  "     and invsub.subnum = invdtl.subnum " +
                                                  "     and invdtl.dtlnum='" + escapeQuotes( efLodnum.getText() ) + "'] " );
                    }
                    catch( MocaException e )
                    {
                        retStatus = e.getErrorCode();
                    }

                    // check results
                    if( retStatus != 0 )
                    {
                        // As in the other chains, an error only prompts ERR_ALLOC_LOC, and
                        // processing continues with the post-receive check.
                        display.beep();
                        frmMain.promptMessageAnyKey( ERR_ALLOC_LOC );
                    }
                }
                else if( CMtfUtil.verify( wmdMtf.getDekit().getInProg(), "1" ) == 0 )
                {
                    if( CMtfUtil.verify( display.getVariable( "UNDIR_UNPICK.inprog" ), "1" ) == 1 )
                    {
                        // call moca
                        try
                        {
                            rs = null;
                            retStatus = 0;

                            // Same three statements as the dekit case: move identifier, allocate
                            // location by dtlnum, then the parent load lookup.
                            rs = session.executeDSQL( " move identifier" +
                                                      "     where lodnum = '" + escapeQuotes( efLodnum.getText() ) + "'" +
                                                      "       and lodlvl = '" + escapeQuotes( efLodlvl.getText() ) + "'" +
                                                      " ;" +
                                                      " allocate location" +
                                                      "     where dtlnum = '" + escapeQuotes( efLodnum.getText() ) + "'" +
                                                      "      and cur_bldg_id = '" + escapeQuotes( display.getVariable( "INIT_POLICIES.cur_bldg_id" ) ) + "'" +
                                                      "      and invmov_typ = '" + "RCV" + "'" +
                                                      "      and wh_id = '" + escapeQuotes( display.getVariable( "global.wh_id" ) ) + "'" +
                                                      " ;" +
                                                      " [select invlod.lodnum " +
                                                      "    from invlod, " +
                                                      "         invsub, " +
                                                      "         invdtl " +
                                                      "   where invlod.lodnum = invsub.lodnum " +
                                                      "     and invsub.subnum = invdtl.subnum " +
                                                      "     and invdtl.dtlnum='" + escapeQuotes( efLodnum.getText() ) + "'] " );
                        }
                        catch( MocaException e )
                        {
                            retStatus = e.getErrorCode();
                        }

                        // check results
                        if( retStatus != 0 )
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey( ERR_ALLOC_LOC );
                        }
                    }
                    else if( CMtfUtil.verify( display.getVariable( "UNDIR_UNPICK.inprog" ), "1" ) == 0 )
                    {
                        // With RECEIVE_WITHOUT_ORDER on the form stack, the load is not moved onto
                        // the device.
                        if( display.getFormOnStack( "RECEIVE_WITHOUT_ORDER" ) != null )
                        {
                            // call moca
                            try
                            {
                                rs = null;
                                retStatus = 0;

                                // The command text matches the dekit chain, so rs again ends with
                                // the parent load row.
                                rs = session.executeDSQL( " move identifier" +
                                                          "     where lodnum = '" + escapeQuotes( efLodnum.getText() ) + "'" +
                                                          "       and lodlvl = '" + escapeQuotes( efLodlvl.getText() ) + "'" +
                                                          ";" +
                                                          " allocate location" +
                                                          "     where dtlnum = '" + escapeQuotes( efLodnum.getText() ) + "'" +
                                                          "       and cur_bldg_id = '" + escapeQuotes( display.getVariable( "INIT_POLICIES.cur_bldg_id" ) ) + "'" +
                                                          "       and invmov_typ = '" + "RCV" + "'" +
                                                          "       and wh_id = '" + escapeQuotes( display.getVariable( "global.wh_id" ) ) + "'" +
                                                          " ;" +
                                                          " [select invlod.lodnum " +
                                                          "    from invlod, " +
                                                          "         invsub, " +
                                                          "         invdtl " +
                                                          "   where invlod.lodnum" +
                                                          "   = invsub.lodnum " +
                                                          "     and invsub.subnum " +
                                                          "   = invdtl.subnum " +
                                                          "     and invdtl.dtlnum='" + escapeQuotes( efLodnum.getText() ) + "'] " );
                            }
                            catch( MocaException e )
                            {
                                retStatus = e.getErrorCode();
                            }

                            // check results
                            if( retStatus != 0 )
                            {
                                display.beep();
                                frmMain.promptMessageAnyKey( ERR_ALLOC_LOC );
                            }
                        }
                        else
                        {
                            // call moca
                            try
                            {
                                rs = null;
                                retStatus = 0;

                                // Adds a pipe from the parent load select into move inventory from
                                // the truck to the device; move inventory names no lodnum of its
                                // own and receives the lodnum column piped from the select.
                                rs = session.executeDSQL( " move identifier" +
                                                          "     where lodnum = '" + escapeQuotes( efLodnum.getText() ) + "'" +
                                                          "       and lodlvl = '" + escapeQuotes( efLodlvl.getText() ) + "'" +
                                                          ";" +
                                                          " allocate location " +
                                                          "     where dtlnum = '" + escapeQuotes( efLodnum.getText() ) + "'" +
                                                          "       and cur_bldg_id = '" + escapeQuotes( display.getVariable( "INIT_POLICIES.cur_bldg_id" ) ) + "'" +
                                                          "       and invmov_typ = '" + "RCV" + "'" +
                                                          "       and wh_id = '" + escapeQuotes( display.getVariable( "global.wh_id" ) ) + "'" +
                                                          ";" +
                                                          " [select invlod.lodnum " +
                                                          "    from invlod, " +
                                                          "         invsub, " +
                                                          "         invdtl " +
                                                          "   where invlod.lodnum" +
                                                          " = invsub.lodnum " +
                                                          "     and invsub.subnum " +
                                                          " = invdtl.subnum " +
                                                          "     and invdtl.dtlnum='" + escapeQuotes( efLodnum.getText() ) + "']" +
                                                          " |" +
                                                          " move inventory" +
                                                          "     where srcloc = '" + escapeQuotes( efTrknum.getText() ) + "'" +
                                                          "       and dstloc = '" + escapeQuotes( display.getVariable( "global.devcod" ) ) + "'" +
                                                          "       and usr_id = '" + escapeQuotes( display.getVariable( "global.usr_id" ) ) + "'" +
                                                          "       and devcod = '" + escapeQuotes( display.getVariable( "global.devcod" ) ) + "'" +
                                                          "       and actcod = '" + escapeQuotes( display.getVariable( "INIT_POLICIES.active_actcod" ) ) + "'" +
                                                          "       and oprcod = '" + escapeQuotes( wmdMtf.getWrkQue().getOprCod() ) + "'" +
                                                          "       and wh_id = '" + escapeQuotes( display.getVariable( "global.wh_id" ) ) + "'" );
                            }
                            catch( MocaException e )
                            {
                                retStatus = e.getErrorCode();
                            }

                            // check results
                            if( retStatus != 0 )
                            {
                                // Any error from the combined chain is shown with the same
                                // ERR_ALLOC_LOC key, whichever statement failed.
                                display.beep();
                                frmMain.promptMessageAnyKey( ERR_ALLOC_LOC );
                            }
                        }
                    }
                }
            }

            // check for service
            if( ( CMtfUtil.verify( wmdMtf.getDekit().getInProg(), "0" ) == 1 ) &&
                    ( CMtfUtil.verify( display.getVariable( "UNDIR_UNPICK.inprog" ), "1" ) == 0 ) &&
                    ( CMtfUtil.verify( display.getVariable( "INIT_POLICIES.wko_invtyp" ), display.getVariable( "PUTAWAY_LOAD.invtyp" ) ) == 0 ) &&
                    ( CMtfUtil.verify( display.getVariable( "INIT_POLICIES.exitpntpostreceive" ), "1" ) == 1 ) )
            {
            	// Post-receive services use the pre-receive conditions except that
            	// UNDIR_UNPICK.inprog must fail to verify as "1" and the post-receive policy is
            	// read; the concatenations give SERVICE-INBOUND and POST-RECEIVE.
            	display.setVariable( "GET_SERVICES.exitpnt_typ", "SERVICE" + "-" + "INBOUND" );
            	display.setVariable( "GET_SERVICES.exitpnt", "POST" + "-" + "RECEIVE" );
            	
            	// rs still holds the result of the last allocation chain. When its first row has a
            	// non-null lodnum column, such as the parent load found for a detail number, that
            	// id is sent; otherwise the entered load number is sent. Calling next advances
            	// that result set by one row.
            	if( rs != null && rs.next() && rs.containsColumn( "lodnum" )
                        && rs.getString( "lodnum" ) != null )

            	{
            		display.setVariable( "GET_SERVICES.invtid", rs.getString( "lodnum" ));
            	}
            	else
            	{
            		display.setVariable( "GET_SERVICES.invtid", efLodnum.getText() );
            	}
            	
            	// Truck, supplier, invoice and client are copied the same way as for the
            	// pre-receive call.
            	display.setVariable( "GET_SERVICES.trknum", efTrknum.getText() );
            	display.setVariable( "GET_SERVICES.supnum", display.getVariable( "PUTAWAY_LOAD.supnum" ) );
            	display.setVariable( "GET_SERVICES.invnum", display.getVariable( "PUTAWAY_LOAD.invnum" ) );
            	display.setVariable( "GET_SERVICES.client_id", display.getVariable( "PUTAWAY_LOAD.client_id" ) );
            	
            	newFrm = display.createFormLogic( "GET_SERVICES", MtfConstants.EFlow.SHOW_FORM );
            	newFrm.run();
            }
            
            // work stack in progress
            wmdMtf.setWorkInProgress( "1" );

            //
            // dekit not in progress
            //

            if( CMtfUtil.verify( wmdMtf.getDekit().getInProg(), "1" ) == 0 )
            {
                // With neither a dekit nor an unpick in progress, the truck details are read
                // unless RECEIVE_WITHOUT_ORDER is on the form stack, and routing then depends on
                // the label flag.
                if( CMtfUtil.verify( display.getVariable( "UNDIR_UNPICK.inprog" ), "1" ) == 0 )
                {
                    if( display.getFormOnStack( "RECEIVE_WITHOUT_ORDER" ) == null )
                    {
                        // get receiving truck info
                        try
                        {
                            rs = null;
                            retStatus = 0;

                            // Fills the lblflg and devcod binds from the receive truck in the
                            // current warehouse; efDevcod is later the device for produce pallet
                            // label and LABEL_LOAD.
                            rs = session.executeDSQL( "[select lblflg, devcod " +
                                                      "into :lblflg, :devcod " +
                                                      "from rcvtrk where trknum = '" + escapeQuotes( efTrknum.getText() ) + "' " +
                                                      "and wh_id = '" + escapeQuotes( display.getVariable( "global.wh_id" ) ) + "']" );
                        }
                        catch( MocaException e )
                        {
                            retStatus = e.getErrorCode();
                        }

                        // check results
                        if( rs != null && retStatus == 0 )
                        {
                            retStatus = CMtfUtil.getResults( display );
                            rs = session.getGlobalMocaResults();
                        }

                        // check results
                        if( retStatus != 0 )
                        {
                            // A failed truck lookup ends in ERROR_LOGOUT with ERR_GET_RCVTRK as
                            // errstr, after the user acknowledges the message.
                            display.beep();
                            frmMain.promptMessageAnyKey( ERR_GET_RCVTRK );

                            // call error logout
                            display.setVariable( "ERROR_LOGOUT.errstr", ERR_GET_RCVTRK );
                            newFrm = display.createFormLogic( "ERROR_LOGOUT" );
                            newFrm.run();
                        }
                    }

                    // label flag not set
                    if( CMtfUtil.verify( efLblflg.getText(), "1" ) == 0 )
                    {
                        // Routing happens here only when the label flag does not verify as "1";
                        // with "1" control falls straight through to label production.
                        display.setVariable( "DEPOSIT_A.lodnum", efLodnum.getText() );
                        
                        // Remove load from any vehicle that it may be on
                        CVehLodLimit.removeVehicleLoad(display, efLodnum.getText());

                        // When checkUnallocatedLoads returns eDB_NO_ROWS_AFFECTED the user goes to
                        // DEPOSIT_A with PUTAWAY_LOAD.storedOption cleared; any other result
                        // returns to PUTAWAY_LOAD.
                        if( WMDErrors.eDB_NO_ROWS_AFFECTED == wmdMtf.checkUnallocatedLoads() )
                        {
                            display.setVariable( "PUTAWAY_LOAD.storedOption", "" );
                            newFrm = display.createFormLogic( "DEPOSIT_A" );
                            newFrm.run();
                        }
                        else
                        {
                            newFrm = display.createFormLogic( "PUTAWAY_LOAD" );
                            newFrm.run();
                        }
                    }
                }
                //
                // if( undir_inprog == 1 )
                //
                else if( CMtfUtil.verify( display.getVariable( "UNDIR_UNPICK.inprog" ), "1" ) == 1 )
                {
                    // During an undirected unpick the load goes straight to DEPOSIT_A, with no
                    // truck lookup and no unallocated load check.
                    display.setVariable( "DEPOSIT_A.lodnum", efLodnum.getText() );
                    newFrm = display.createFormLogic( "DEPOSIT_A" );
                    newFrm.run();
                }
            }
            //
            // dekit in progress
            //
            else if( CMtfUtil.verify( wmdMtf.getDekit().getInProg(), "1" ) == 1 )
            {
                // A dekit in progress also goes straight to DEPOSIT_A with the load number set.
                display.setVariable( "DEPOSIT_A.lodnum", efLodnum.getText() );
                newFrm = display.createFormLogic( "DEPOSIT_A" );
                newFrm.run();
            }

            // call moca
            try
            {
                // Pallet labels are requested on every path that reaches here, two copies (lblqty
                // 2) for the load on the device held in efDevcod, in the current warehouse.
                rs = null;
                retStatus = 0;

                /*
                 *
                 * produce pallet label
                 *
                 */

                rs = session.executeDSQL( "produce pallet label where " +
                                          "lodnum = '" + escapeQuotes( efLodnum.getText() ) + "' and " +
                                          "lblqty = 2 and " +
                                          "devcod = '" + escapeQuotes( efDevcod.getText() ) + "' and " +
                                          "wh_id = '" + escapeQuotes( display.getVariable( "global.wh_id" ) ) + "'" );            
            }
            catch( MocaException e )
            {
                retStatus = e.getErrorCode();
            }

            // check results
            if( retStatus != 0 )
            {
                // A failed label request beeps, waits for a key and ends in ERROR_LOGOUT with
                // ERR_PRD_PALLBL as errstr.
                display.beep();
                frmMain.promptMessageAnyKey( ERR_PRD_PALLBL );

                // call error logout
                display.setVariable( "ERROR_LOGOUT.errstr", ERR_PRD_PALLBL );
                newFrm = display.createFormLogic( "ERROR_LOGOUT" );
                newFrm.run();
            }

            /*
             * Static format call to form logic. This is the format where the
             * form logic is known at compile time.
             */

            // LABEL_LOAD
            display.setVariable( "LABEL_LOAD.trknum", efTrknum.getText() );
            // LABEL_LOAD receives the same load and device values used for the pallet label and
            // the truck used for moves.
            display.setVariable( "LABEL_LOAD.lodnum", efLodnum.getText() );
            display.setVariable( "LABEL_LOAD.devcod", efDevcod.getText() );
            
            // LABEL_LOAD is the last form run; when it returns, this method reports true.
            newFrm = display.createFormLogic( "LABEL_LOAD" );
            newFrm.run();

            // Normal return
            return true;
        }


        /**
         * Does no work when the form is left and always returns false.
         */
        public boolean onFormExit( IForm _frm )
            throws Exception
        {
            return false;
        }
    }
}

/*
 * Walks the user through each service instruction of the service named in the CONFIRM_SERV display
 * variables, records each answer, runs the instruction's service actions and writes an overall
 * PASS or FAIL into CONFIRM_SERV.serv_result. On form entry the instruction list is queried, and
 * the first row is loaded by getServIns and shown by initializeComponents. On form exit the
 * remaining rows are stepped through with a session bookmark, prompting according to instruction
 * type. getServAct and prcsServAct pass their results through hidden entry fields, which serve as
 * shared state between these steps, and a failure whose stop flag is "1" returns from the form
 * early.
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
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import org.apache.log4j.Logger;

/**
 * 
 * Display Service Instructions for a given Service, when the 
 * Service Instruction Type is 'NOCONFRM', Service Action 
 * will be processed (If exist)
 * 
 * On any Failures the service result is set to FAIL and, when the
 * instruction's stop flag is set, the form returns.
 * 
 * There can be multiple instructions for a service
 *
 */


public class ConfirmServIns extends AFormLogic
{
    /**
     * Listener registered on the form in the constructor; its entry and exit callbacks drive all
     * instruction processing, so run() itself does nothing but interact.
     */
    private IWidgetActionValidator	actConfirmServIns;

    /**
     * Single segment that owns every field; the hidden fields in it carry ids, types and results
     * between methods rather than user input.
     */
    private IFormSegment            segDef;

    private IEntryField             efAltIdn;

    private IEntryField             efCarCod;

    private IEntryField            	efInvtId;

    private IEntryField             efNonInvtId;

    private IEntryField             efSeqNum;

    private IEntryField             efServId;

    private ITextSelection             tsServIdLngDsc;

    private IEntryField             efServInsId;

    private ITextSelection             tsServInsLngDsc;

    /**
     * Running PASS/FAIL outcome for the current instruction; initializeComponents resets it to
     * PASS and getServAct then adjusts it from the action results.
     */
    private IEntryField             efServInsResult;

    /**
     * Instruction type read from the database; NOCONFRM, ACKNOWL and YESNO each select a different
     * way of handling the instruction.
     */
    private IEntryField             efServInsTyp;

    private IEntryField             efTrlrNum;

    private IEntryField             efUntQty;

    /**
     * Hidden state for the current service action: target form id, confirm-value variable name,
     * action code, action type (first the user's answer, later the stored row value) and the
     * outcome of the last prcsServAct call.
     */
    private IEntryField				efRfField, efRfFrmId, efServActionCod, efServActionTyp, efServActResult;

    /**
     * intCurrentRow counts instructions already handled and intTotalRows is the row count found on
     * form entry; onFormExit loops until the two are equal.
     */
    private int						intCurrentRow, intTotalRows;
    
    /**
     * Stop flag of the current instruction; only the value "1" makes a failed instruction end the
     * form.
     */
    private String					stopServFlg;

    private static final Logger	log	= Logger.getLogger(ConfirmServIns.class);

    /**
     * Builds the widgets only; no data is queried until the form's entry callback fires.
     */
    public ConfirmServIns(final IDisplay _display) throws Exception
    {
        
       
        super(_display);
       
        // Create form
        this.frmMain = this.display.createForm("CONFIRM_SERV_INS");
        // Registering the adapter is what connects onFormEntry and onFormExit to this form.
        this.actConfirmServIns = new ConfirmServInsActions();
        this.frmMain.addWidgetAction(this.actConfirmServIns);
        
        // Creating the main segment
        this.segDef = this.frmMain.createSegment("segDef", false);

        //Entry Fields
        this.efServInsTyp = this.segDef.createEntryField("serv_ins_typ");
        // The hidden fields created from here on are never shown; they hold values read from
        // queries and answers so later methods can use them.
        this.efServInsTyp.setVisible(false);
        
        this.efServInsId = this.segDef.createEntryField("serv_ins_id");
        this.efServInsId.setVisible(false);
        
        this.efServActionTyp = this.segDef.createEntryField("serv_action_typ");
        this.efServActionTyp.setVisible(false);
        
        this.efRfField = this.segDef.createEntryField("rf_field");
        this.efRfField.setVisible(false);
        
        this.efRfFrmId = this.segDef.createEntryField("rf_frm_id");
        this.efRfFrmId.setVisible(false);
        
        this.efServActionCod = this.segDef.createEntryField("serv_action_cod");
        this.efServActionCod.setVisible(false);
        
        // Counters and stop flag start empty here, and onFormEntry resets the row counter again
        // each time the form is entered.
        this.intCurrentRow = 0;
        
        this.intTotalRows = 0;
        
        this.stopServFlg = "";
        
        this.efServInsResult = this.segDef.createEntryField("serv_ins_result");
        this.efServInsResult.setVisible(false);
        
        this.efSeqNum = this.segDef.createEntryField("seqnum");
        this.efSeqNum.setVisible(false);
        
        this.efServId = this.segDef.createEntryField("serv_id");
        this.efServId.setVisible(false);
        
        this.efServActResult = this.segDef.createEntryField("serv_act_result");
        this.efServActResult.setVisible(false);
        
        this.frmMain.setTitle("ttlConfirmServIns");
        
        // Read-only display fields; initializeComponents later decides which of them stay visible
        // for the current service.
        this.efInvtId = this.segDef.createEntryField("invtid", "lblInvtId");
        this.efInvtId.setEnabled(false);
        this.efInvtId.setVisible(true);
        this.efInvtId.setEntryRequired(false);
        
        this.efNonInvtId = this.segDef.createEntryField("non_invtid", "lblNonInvtId");
        this.efNonInvtId.setEnabled(false);
        this.efNonInvtId.setVisible(true);
        this.efNonInvtId.setEntryRequired(false);
        
        this.efAltIdn = this.segDef.createEntryField("alt_idn", "lblAltIdn");
        this.efAltIdn.setEnabled(false);
        this.efAltIdn.setVisible(true);
        this.efAltIdn.setEntryRequired(false);
        
        this.efTrlrNum = this.segDef.createEntryField("trlr_num", "lblTrlrNum");
        this.efTrlrNum.setEnabled(false);
        this.efTrlrNum.setVisible(true);
        this.efTrlrNum.setEntryRequired(false);
        
        this.efCarCod = this.segDef.createEntryField("carcod", "lblCarCod");
        this.efCarCod.setEnabled(false);
        this.efCarCod.setVisible(true);
        this.efCarCod.setEntryRequired(false);
        
        this.efUntQty = this.segDef.createEntryField("untqty", "lblUntQty");
        this.efUntQty.setEnabled(false);
        this.efUntQty.setVisible(true);
        this.efUntQty.setEntryRequired(false);
        
        this.tsServIdLngDsc = this.segDef.createTextSelection("serv_id_lngdsc");
        this.tsServIdLngDsc.setEnabled(false);
        this.tsServIdLngDsc.setVisible(true);
        
        this.tsServInsLngDsc = this.segDef.createTextSelection("serv_ins_lngdsc");
        this.tsServInsLngDsc.setEnabled(false);
        this.tsServInsLngDsc.setVisible(true);
        
        // Hide Tools Menu Bar
        this.frmMain.unbind(this.frmMain.getToolsCommand());
        
        log.trace("CONFIRM_SERVINS Created Sucessfully");
        
    }

    /**
     * Hands control to the form; all work happens in the adapter callbacks fired during
     * interaction.
     */
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
        this.frmMain.interact();        
    }

    /**
     * Runs every service action of the current instruction and folds their outcomes into
     * efServInsResult. The first pass queries the actions and bookmarks the result set; later
     * passes take the next row from the bookmark until intCurrentActions reaches the row count.
     * Example: with two actions, pass one processes row one and sets the total to 2, pass two
     * reads row two, and the loop ends.
     */
    private void getServAct() throws Exception
    {
        // Create Result Rs
        MocaResults         rs = this.session.getGlobalMocaResults();
        // Starting the total at 1 guarantees the first pass runs; the real row count replaces it
        // after the query.
        int                 intCurrentActions = 0;
        int                 intTotalActions = 1;
        
        this.efServActionCod.clear();
        this.efRfFrmId.clear();
        this.efRfField.clear();
        
        while(intCurrentActions != intTotalActions) {
            if (intCurrentActions == 0) {
            
            // The query filters on efServActionTyp, which holds the user's PASS/FAIL answer, so
            // only actions tied to that answer are listed; the handler below treats a
            // MocaException as no action.
            try {
                // Query and Display Data onto the screen
                rs = null;
                
                //Get Service Action for Service Instruction
                rs = this.session.executeDSQL("list service actions for instruction " +
                		" where serv_ins_id = '" + quoteLiteral(this.efServInsId.getText()) + "'" + 
                		"    and serv_action_typ = '" + quoteLiteral(this.efServActionTyp.getText()) + "'");
                
                // After moving to the first row, its stored action type overwrites the answer in
                // efServActionTyp, so the checks below compare against the stored type.
                rs.next();
                
                //Set Variables
                this.efServActionTyp.setText(rs.getString("serv_action_typ"));
                this.efServActionCod.setText(rs.getString("serv_action_cod"));
                this.efRfFrmId.setText(rs.getString("rf_frm_id"));
                this.efRfField.setText(rs.getString("cnfrm_val_var_nam"));
                
                //Process Flag
                this.session.addBookMark("getservact_bm", rs);
                // Saving the bookmark before prcsServAct keeps the cursor position for the next
                // pass of the loop.
                intTotalActions = rs.getRowCount();
                intCurrentActions++;
                
                //Process Service Action
                this.prcsServAct();
                // A failed action turns a passing instruction into FAIL.
                if (this.efServActResult.getText().equals("FAIL") && this.efServInsResult.getText().equals("PASS"))
                    this.efServInsResult.setText("FAIL");
                    
                // A passing action whose stored type is FAIL also marks the instruction FAIL.
                if (this.efServActResult.getText().equals("PASS") && this.efServActionTyp.getText().equals("FAIL"))
                    this.efServInsResult.setText("FAIL");
                    
            } catch(MocaException e) {
                // If MocaException is thrown, there is no Service Action
                // Returning Serv_Ins_result same as Serv_Action_Typ
                if (this.efServActionTyp.getText().equals("PASS")) 
                    this.efServInsResult.setText("PASS");
                    
                if (this.efServActionTyp.getText().equals("FAIL")) 
                    this.efServInsResult.setText("FAIL");
                    
                // Returning is required here: intCurrentActions is still 0, so the loop would
                // otherwise repeat the same failing query.
                return;
            }
            } else {
            	// Clearing first means a missing next row leaves no values from the previous
            	// action behind.
            	this.efServActionTyp.clear();
                this.efServActionCod.clear();
                this.efRfFrmId.clear();
                this.efRfField.clear();
                
                // Continues from the cursor saved by the previous pass.
                rs = this.session.getBookMark("getservact_bm");
                if (rs != null && rs.hasNext()){
                	rs.next();
                	this.efServActionTyp.setText(rs.getString("serv_action_typ"));
                    this.efServActionCod.setText(rs.getString("serv_action_cod"));
                    this.efRfFrmId.setText(rs.getString("rf_frm_id"));
                    this.efRfField.setText(rs.getString("cnfrm_val_var_nam"));
                    this.session.addBookMark("getservact_bm", rs);
                    
                    intCurrentActions++;
                    
                    //Process Service Action
                    this.prcsServAct();
                    
                    if (this.efServActResult.getText().equals("FAIL") && this.efServInsResult.getText().equals("PASS"))
                        this.efServInsResult.setText("FAIL");
                        
                    if (this.efServActResult.getText().equals("PASS") && this.efServActionTyp.getText().equals("FAIL"))
                        this.efServInsResult.setText("FAIL");
                        
                	
                }
                else{
                	// Running out of rows before the count is reached lowers a passing instruction
                	// to FAIL.
                	if (this.efServInsResult.getText().equals("PASS")) 
                        this.efServInsResult.setText("FAIL");
                        
                    return;
                }
            }
            
        	
        }
    }
    
    /**
     * Runs one service action and sets efServActResult to PASS or FAIL. An EXCFORM action opens a
     * nested form; any other code is sent to the server command together with the exit point type
     * and confirmation id stored under GET_SERVICES.
     */
    private void prcsServAct() throws Exception
    {
        AFormLogic newFrm = null;
        int                 retStatus = 0;
        MocaResults rs = null;
        
        // PASS is the default, so the early returns below leave a pass unless they set FAIL first.
        this.efServActResult.setText("PASS");
        
        //If Execute Form
        if (this.efServActionCod.getText().equals("EXCFORM"))
        {
            //Do nothing if Form Id is Empty
            if (this.efRfFrmId.getText().isEmpty())
                return;
            
            //Only the CNFRM_SERV_VAL form is supported
            if (!this.efRfFrmId.getText().equals("CNFRM_SERV_VAL"))
            {
                // Any other form id counts as a failed action without opening anything.
                this.efServActResult.setText("FAIL");
                return;
            }
            
            // The nested form's outcome is not read back here, so the action stays PASS after it
            // runs.
            newFrm = this.display.createFormLogic("CNFRM_SERV_VAL", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
        }
        else // Process Service Action for any other action code
        { 
            
            try {
            	//Process RF Service Action
                rs = null;
                retStatus = 0;
                rs = this.session.executeDSQL("process rf service action "
                        + "   where exitpnt_typ = '"
                        + quoteLiteral(this.display.getVariable("GET_SERVICES.exitpnt_typ"))
                        + "'" + "     and cnfrm_serv_id = '"
                        + quoteLiteral(this.display.getVariable("GET_SERVICES.cnfrm_serv_id"))
                        + "'"
                        + "     and serv_ins_id = '"
                        + quoteLiteral(this.efServInsId.getText())
                        + "'"
                        + "     and serv_action_cod = '"
                        + quoteLiteral(this.efServActionCod.getText())
                        + "'"
                        + "     and serv_action_typ = '"
                        + quoteLiteral(this.efServActionTyp.getText()) + "' ");

                rs.next();  

            } catch(MocaException e) {
                
                // The error code is kept instead of rethrowing, so a failing action is reported
                // here and the loop in getServAct carries on.
                retStatus = e.getErrorCode();
                
            }
            
            // Zero means the command succeeded; any other code fails the action, shows the error
            // and beeps.
            if (retStatus != 0) {
                this.efServActResult.setText("FAIL");
                this.frmMain.displayErrorMessage();
                this.display.beep();
            }
        }
    }

    /**
     * Loads the id and stop flag of the next instruction into fields. For the first instruction it
     * reads the session's global results; afterwards it advances the cursor bookmarked by the
     * previous call.
     */
    private void getServIns() throws Exception
    {

        // Create Result Rs
        MocaResults         rs = this.session.getGlobalMocaResults();
        // An intCurrentRow of 0 means no bookmark exists yet for this form entry, so the global
        // results are read as they are.
        if (this.intCurrentRow != 0) {
            this.efServInsId.clear();
            this.stopServFlg = "";
            
            rs = this.session.getBookMark("getservins_bm");
            rs.next();
        }

        //Get Serv_Ins_Id
        this.efServInsId.setText(rs.getString("serv_ins_id"));
        
        // The stop flag is replaced for every instruction, so each one decides for itself whether
        // a failure ends the form.
        this.stopServFlg = rs.getString("stop_serv_flg");
        
        //Process Flag
        this.session.addBookMark("getservins_bm", rs);


        // The counter only advances once onFormExit has moved it to 1; the first instruction is
        // counted there. Example: with three rows, onFormExit moves 0 to 1, then two calls here
        // move it to 2 and 3.
        if (this.intCurrentRow != 0) this.intCurrentRow++;

        // Check if instruction is valid, otherwise a moca exception is thrown
        try {
            // Query and Display Data onto the screen
            rs = null;
            // efServId is filled only if this check does not throw, so when it fails
            // initializeComponents queries with whatever value the field held before.
            rs = this.session.executeDSQL("[select distinct 1 " +
                    "   from       serv_ins " +
                    "   left join  serv_ins_action " +
                    "   on         serv_ins.serv_ins_id   =  serv_ins_action.serv_ins_id " +
                    "   where      serv_ins.serv_ins_id   =  '" + quoteLiteral(this.efServInsId.getText()) + "'" +
                    "     and      nvl(gui_frm_id, 'x')  !=  'uploadmediaservopr'" +
                    "     and      serv_id                =  '" + quoteLiteral(this.display.getVariable("CONFIRM_SERV.serv_id")) + "'] ");
            this.efServId.setText(this.display.getVariable("CONFIRM_SERV.serv_id"));
            
        }
        catch(MocaException e) { }  
    }    
        
        
    /**
     * Loads descriptions and type for the current instruction, fills the read-only fields from
     * CONFIRM_SERV, resets the results, picks the inventory or non-inventory layout, runs NOCONFRM
     * instructions at once without a prompt, and finally hides fields that have nothing to show.
     */
    private void initializeComponents() throws Exception
    {
        // Create Result Rs
        MocaResults rs = this.session.getGlobalMocaResults();
        
        // On a failed lookup the cleared descriptions stay empty and are hidden by the checks at
        // the end of the method.
        try{
            this.tsServIdLngDsc.clear();
            this.tsServInsLngDsc.clear();
            this.efServInsTyp.clear();
            
            // Query and Display Data onto the screen
            rs = null;
            rs = this.session.executeDSQL("list rf service instructions for service "
                    + "   where serv_id     = '"
                    + quoteLiteral(this.efServId.getText())
                    + "'"
                    + "      and serv_ins_id = '"
                    + quoteLiteral(this.efServInsId.getText())
                    + "'"
                    + "      and locale_id   = '"
                    + quoteLiteral(this.display.getVariable("global.locale_id"))
                    + "' ");

            rs.next();
            // On a MocaException efServInsTyp is not written here, so it stays empty as cleared
            // above.
            this.efServInsTyp.setText(rs.getString("serv_ins_typ"));
            this.tsServIdLngDsc.addItem(rs.getString("serv_id_lngdsc"), rs.getString("serv_id_lngdsc"));
            this.tsServInsLngDsc.addItem(rs.getString("serv_ins_lngdsc"), rs.getString("serv_ins_lngdsc"));
            // The sequence number is held in a hidden field for the current instruction.
            this.efSeqNum.setText(rs.getString("seqnum"));
        }
        catch(MocaException e) { }
     
        this.efInvtId.setText(this.display.getVariable("CONFIRM_SERV.invtid"));
        this.efAltIdn.setText(this.display.getVariable("CONFIRM_SERV.alt_idn"));
        this.efUntQty.setText(this.display.getVariable("CONFIRM_SERV.untqty"));
        // Both start at PASS: the instruction begins as passing, and when no prompt follows, the
        // action lookup filters on PASS.
        this.efServInsResult.setText("PASS");
        this.efServActionTyp.setText("PASS");
            
        this.efNonInvtId.setText(this.display.getVariable("CONFIRM_SERV.non_invtid"));
        this.efTrlrNum.setText(this.display.getVariable("CONFIRM_SERV.trlr_num"));
        this.efCarCod.setText(this.display.getVariable("CONFIRM_SERV.carcod"));

        // Non-inventory services show trailer/carrier fields instead of inventory fields
        if (this.display.getVariable("GET_SERVICES.exitpnt_typ").equals("SERVICE-NONINVENTORY")) {
            this.efNonInvtId.setEnabled(false);
            this.efNonInvtId.setVisible(true);
            this.efNonInvtId.setEntryRequired(false);
            this.efTrlrNum.setEnabled(false);
            this.efTrlrNum.setVisible(true);
            this.efTrlrNum.setEntryRequired(false);
            this.efCarCod.setEnabled(false);
            this.efCarCod.setVisible(true);
            this.efCarCod.setEntryRequired(false);
            this.efInvtId.setVisible(false);
            this.efAltIdn.setVisible(false);
            this.efUntQty.setVisible(false);
        } else {
            this.efNonInvtId.setVisible(false);
            this.efTrlrNum.setVisible(false);
            this.efCarCod.setVisible(false);
            this.efInvtId.setEnabled(false);
            this.efInvtId.setVisible(true);
            this.efInvtId.setEntryRequired(false);
            this.efAltIdn.setEnabled(false);
            this.efAltIdn.setVisible(true);
            this.efAltIdn.setEntryRequired(false);
            this.efUntQty.setEnabled(false);
            this.efUntQty.setVisible(true);
            this.efUntQty.setEntryRequired(false);
        }
            
        // For NoConfirm Serv_Ins_Typ, do not allow user interaction
        if (this.efServInsTyp.getText().equals("NOCONFRM") )
        {
        	// NOCONFRM has no user answer, so an empty response is logged.
        	logResponse("", efServInsTyp.getText());
        	getServAct();
        	// A failure in this instruction or an earlier one keeps serv_result at FAIL; only a
        	// run with no failure so far sets PASS.
        	if (this.efServInsResult.getText().equals("FAIL") || this.display.getVariable("CONFIRM_SERV.serv_result").equals("FAIL")) {
                this.display.setVariable("CONFIRM_SERV.serv_result", "FAIL");
                if(this.stopServFlg.equals("1")){
                    // Only a stop flag of exactly "1" ends the form; other values let processing
                    // continue.
                    this.frmMain.formReturn();
                }
            }
            else
                this.display.setVariable("CONFIRM_SERV.serv_result", "PASS");
        }
         
        if (this.efInvtId.getText().isEmpty())
            this.efInvtId.setVisible(false);
        
        if (this.efAltIdn.getText().isEmpty())
            this.efAltIdn.setVisible(false);
        
        // A quantity of "0" is treated as nothing to show.
        if (this.efUntQty.getText().equals("0"))
            this.efUntQty.setVisible(false);
        
        // The descriptions are empty when the instruction lookup failed, so they are hidden then.
        if (this.tsServIdLngDsc.getText().isEmpty())
            this.tsServIdLngDsc.setVisible(false);
        
        if (this.tsServInsLngDsc.getText().isEmpty())
            this.tsServInsLngDsc.setVisible(false);
        
        if (this.efNonInvtId.getText().isEmpty())
            this.efNonInvtId.setVisible(false);
        
        if (this.efTrlrNum.getText().isEmpty())
            this.efTrlrNum.setVisible(false);
        
        if (this.efCarCod.getText().isEmpty())
            this.efCarCod.setVisible(false);

    }    
    
    /**
     * Adapter whose callbacks the form invokes: entry loads the first instruction, exit walks
     * through the rest.
     */
    private class ConfirmServInsActions extends CWidgetActionAdapter
    {
        
        public boolean onFormEntry(IForm _frm) throws Exception
        {   
            // Reset so that re-entering the form starts again from the first instruction.
            ConfirmServIns.this.intCurrentRow = 0;
            
            try{
                MocaResults         rs = null;
                rs = ConfirmServIns.this.session.executeDSQL("list service instructions for service "
                        + "   where serv_id = '"
                        + quoteLiteral(ConfirmServIns.this.display.getVariable("CONFIRM_SERV.serv_id")) + "'");
                // The total is taken only when at least one row exists; otherwise it keeps its
                // previous value.
                if (rs != null && rs.next()){
                    ConfirmServIns.this.intTotalRows = rs.getRowCount();
                }
            }catch(MocaException e){
                // A failed instruction listing counts as a pass and leaves the form at once.
                ConfirmServIns.this.display.setVariable("CONFIRM_SERV.serv_result", "PASS");
                ConfirmServIns.this.display.beep();
                ConfirmServIns.this.frmMain.formReturn();
                return true;
            }

            // getServIns relies on intCurrentRow being 0 here so that it reads the first row
            // rather than a bookmark.
            ConfirmServIns.this.getServIns();
            ConfirmServIns.this.initializeComponents();
        	
        	return true;
        }
        
        /*
         * Use this method in case if there are more instructions for a service
         */
        public boolean onFormExit(IForm _frm) throws Exception
        {
            // Each pass handles one instruction. Example: with three rows, the first pass only
            // counts the instruction loaded at entry (0 to 1), and the next two passes load and
            // count rows two and three.
            while (ConfirmServIns.this.intTotalRows != ConfirmServIns.this.intCurrentRow) {
                if (ConfirmServIns.this.intCurrentRow != 0) {
                    ConfirmServIns.this.getServIns();
                    ConfirmServIns.this.initializeComponents();
                } else {
                    // The first instruction was already loaded on form entry, so it is only
                    // counted.
                    ConfirmServIns.this.intCurrentRow += 1;
                }

                // Refresh so the loaded instruction is shown before any prompt.
                ConfirmServIns.this.frmMain.refresh();

                if (ConfirmServIns.this.efServInsTyp.getText().equals("ACKNOWL")) {
                    // ACKNOWL waits for any key, then logs the acknowledgment; the action type
                    // stays PASS from initializeComponents.
                    ConfirmServIns.this.frmMain.promptMessageAnyKey("stsServAcknowlTip");
                    
                    ConfirmServIns.this.logResponse("optAcknowledged", ConfirmServIns.this.efServInsTyp.getText());
                    ConfirmServIns.this.getServAct();
                }

                if (ConfirmServIns.this.efServInsTyp.getText().equals("YESNO")) {
                    String Response;
                    // 0 means the user answered No
                    if (ConfirmServIns.this.frmMain.promptMessageYN(
                            "dlgOkToCnfrmServIns") == 0) {
                        // The answer becomes the action type that getServAct uses to select
                        // matching actions.
                        ConfirmServIns.this.efServActionTyp.setText("FAIL");
                        Response = "optNo";
                        
                    } else {
                        ConfirmServIns.this.efServActionTyp.setText("PASS");
                        Response = "optYes";
                    }

                    ConfirmServIns.this.logResponse(Response, ConfirmServIns.this.efServInsTyp.getText());
                    // A MocaException from getServAct is ignored so the loop goes on with the
                    // result recorded so far.
                    try {
                        ConfirmServIns.this.getServAct();
                    } catch(MocaException e) {
                        // Do nothing
                    }
                }
                
                // Same rule as for NOCONFRM: any failure so far keeps serv_result at FAIL,
                // otherwise it is set to PASS.
                if (ConfirmServIns.this.efServInsResult.getText().equals("FAIL") || ConfirmServIns.this.display.getVariable("CONFIRM_SERV.serv_result").equals("FAIL")) {
                    ConfirmServIns.this.display.setVariable("CONFIRM_SERV.serv_result", "FAIL");
                    if(ConfirmServIns.this.stopServFlg.equals("1")){
                        ConfirmServIns.this.frmMain.formReturn();
                        // Returning right after formReturn skips the instructions not yet handled.
                        return false;
                    }
                }
                else
                    ConfirmServIns.this.display.setVariable("CONFIRM_SERV.serv_result", "PASS");
                
            }

            // All instructions are handled, so the form beeps and returns.
            ConfirmServIns.this.display.beep();
            ConfirmServIns.this.frmMain.formReturn();

            return false;
        }
    }
    
    /**
     * Stores the user's response for the current instruction through a server command, with ids
     * taken from display variables rather than the form's fields. seqnum goes into the command
     * without quotes, so it is first checked to hold only whitespace, an optional minus sign and
     * digits; anything else beeps and shows an error without storing. A MocaException is reported
     * the same way instead of propagating.
     */
    private void logResponse(String response, String instructionType) throws Exception {
        try {   
            String seqnum = this.display.getVariable("seqnum");
            if (seqnum != null && !seqnum.matches("\\s*-?\\d*\\s*")) {
                this.display.beep();
                this.frmMain.displayErrorMessage();
                return;
            }

            this.session.executeDSQL("create confirm service instruction "
                    + "  where cnfrm_serv_id = '"
                    + quoteLiteral(this.display.getVariable("CONFIRM_SERV.cnfrm_serv_id")) + "'"
                    + "   and serv_ins_id = '"
                    + quoteLiteral(this.display.getVariable("serv_ins_id")) + "'"
                    + "   and seqnum = "
                    + seqnum
                    + "   and serv_ins_typ = '"
                    + quoteLiteral(instructionType) + "'"
                    + "   and cnfrm_serv_ins  = '"
                    + quoteLiteral(response) + "' ");
        } catch (MocaException e) {
            this.display.beep();
            this.frmMain.displayErrorMessage();
        }
    }

    /**
     * Doubles each single quote so the value stays inside its quoted literal in the command text;
     * null is returned as null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}

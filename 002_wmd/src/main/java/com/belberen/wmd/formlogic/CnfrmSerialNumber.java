/*
 * Shows the CNFRM_SERIAL_NUMBER form, which displays the invtid field and takes a scanned serial
 * number, then checks that serial and runs the move, kit, load or work-completion commands the
 * current flow needs. The constructor builds the form, and run() hands control to
 * frmMain.interact(). From then on the inner action classes do the work: form entry fills
 * efInvtid, and leaving ser_num runs the lookup and the commands chosen by efCurFrmTyp and by
 * variables other forms left on the display. Values pass between steps through hidden entry fields
 * and named display variables. A failed step beeps, shows an error and returns the result of
 * CMtfUtil.reenter; any step that does not return that way ends by clearing the form and calling
 * formReturn.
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
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Form logic for one screen. Every widget reference is created in the constructor, and the inner
 * action and command classes read and write those references through the enclosing instance.
 */
public class CnfrmSerialNumber extends AFormLogic {
    
    /**
     * Form-level adapter whose onFormEntry fills efInvtid each time the form is entered.
     */
    public IWidgetActionValidator actCnfrmSerialNumber;
    /**
     * The single segment that holds every field on this form, hidden or shown.
     */
    public IFormSegment segDef;
    private IStaticText labLblInvtid;
    /**
     * Apart from efInvtid and efSerNum, the entry fields declared here are hidden in the
     * constructor and act as working storage: the lookups write into them and the move commands
     * read them back as where values.
     */
    public IEntryField efArecod;
    public IEntryField efCmpwrk;
    /**
     * Its text is compared with TRANSFER and OUTBOUND to choose which branches of onFormEntry and
     * onFieldExit run.
     */
    public IEntryField efCurFrmTyp;
    public IEntryField efDstdtl;
    public IEntryField efDstloc;
    public IEntryField efDstlod;
    public IEntryField efDstsub;
    public IEntryField efDtlnum;
    public IEntryField efGlomOverride;
    /**
     * Shown read-only. It is filled in onFormEntry and is later passed as invtid when a plain
     * outbound move fails.
     */
    public IEntryField efInvtid;
    /**
     * Target for the serial lookup's into positions whose values this form does not use; several
     * positions map to it, so nothing reads its content.
     */
    public IEntryField efJunk;
    public IEntryField efLodnum;
    public IEntryField efMergeondep;
    public IEntryField efNewdst;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    public IEntryField efSerLvl;
    public IEntryField efSerMsk;
    /**
     * The only enabled field on the form; its exit handler drives all validation and every move
     * command.
     */
    public IEntryField efSerNum;
    public IWidgetActionValidator actSerNum;
    public IEntryField efSrcqty;
    public IEntryField efStoloc;
    public IEntryField efSubnum;
    public IEntryField efTermTypFld;
    public IEntryField efUntpak;
    /**
     * Key for the pckwrk_hdr lookups and the srcref value of the outbound moves.
     */
    public IEntryField efWrkref;
    /**
     * Replaces the form's cancel command; see FkeyBackCommand.
     */
    public ICommand cmdFkeyBack;
    /**
     * A field initializer, so it runs after the superclass constructor returns and before the
     * constructor body; session must already be set by then. If the map holds something other than
     * a CWmdMtfUtil under WMDMTF, the cast throws ClassCastException and construction fails. The
     * onFieldExit handler uses it for the work queue's oprcod and reqnum.
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) 
        session.getGlobalObjMap().get("WMDMTF");

    /**
     * Builds the form in a fixed order: frmMain is created first because every later widget hangs
     * off it or off segDef, and the cancel command is unbound before the back command is bound.
     */
    public CnfrmSerialNumber(IDisplay _display) throws Exception {
    
        super(_display);


        this.frmMain = 
            _display.createForm("CNFRM_SERIAL_NUMBER");
        
        // Registered on the form rather than on a field, so its onFormEntry runs on each entry to
        // the form.
        this.actCnfrmSerialNumber = new CnfrmSerialNumberActions();
        this.frmMain.addWidgetAction(actCnfrmSerialNumber);
        
        this.segDef = this.frmMain.createSegment("segDef", false);
        
        // Each hidden field is made invisible right after creation. These fields only carry values
        // that the action handlers set and read; the user never sees them.
        this.efUntpak = this.segDef.createEntryField("untpak");
        this.efUntpak.setVisible(false);
        
        this.efPrtnum = this.segDef.createEntryField("prtnum");
        this.efPrtnum.setVisible(false);
        
        this.efArecod = this.segDef.createEntryField("arecod");
        this.efArecod.setVisible(false);
        
        this.efDstdtl = this.segDef.createEntryField("dstdtl");
        this.efDstdtl.setVisible(false);
        
        this.efDtlnum = this.segDef.createEntryField("dtlnum");
        this.efDtlnum.setVisible(false);
        
        this.efCmpwrk = this.segDef.createEntryField("cmpwrk");
        this.efCmpwrk.setVisible(false);
        
        this.efSrcqty = this.segDef.createEntryField("srcqty");
        this.efSrcqty.setVisible(false);
        
        this.efDstloc = this.segDef.createEntryField("dstloc");
        this.efDstloc.setVisible(false);
        
        this.efGlomOverride = this.segDef.createEntryField("glom_override");
        this.efGlomOverride.setVisible(false);
        
        this.efJunk = this.segDef.createEntryField("junk");
        this.efJunk.setVisible(false);
        
        this.efLodnum = this.segDef.createEntryField("lodnum");
        this.efLodnum.setVisible(false);
        
        this.efNewdst = this.segDef.createEntryField("newdst");
        this.efNewdst.setVisible(false);
        
        this.efCurFrmTyp = this.segDef.createEntryField("cur_frm_typ");
        this.efCurFrmTyp.setVisible(false);
        
        this.efSerLvl = this.segDef.createEntryField("ser_lvl");
        this.efSerLvl.setVisible(false);
        
        this.efMergeondep = this.segDef.createEntryField("mergeondep");
        this.efMergeondep.setVisible(false);
        
        this.efStoloc = this.segDef.createEntryField("stoloc");
        this.efStoloc.setVisible(false);
        
        this.efSubnum = this.segDef.createEntryField("subnum");
        this.efSubnum.setVisible(false);
        
        this.efDstsub = this.segDef.createEntryField("dstsub");
        this.efDstsub.setVisible(false);
        
        this.efPrtClientId = this.segDef.createEntryField("prt_client_id");
        this.efPrtClientId.setVisible(false);
        
        this.efTermTypFld = this.segDef.createEntryField("term_typ_fld");
        this.efTermTypFld.setVisible(false);
        
        this.efDstlod = this.segDef.createEntryField("dstlod");
        this.efDstlod.setVisible(false);
        
        this.efSerMsk = this.segDef.createEntryField("ser_msk");
        this.efSerMsk.setVisible(false);
        
        this.efWrkref = this.segDef.createEntryField("wrkref");
        this.efWrkref.setVisible(false);
        
        this.frmMain.setTitle("ttlcnfrmSerialNumber");
        this.labLblInvtid = this.segDef.createStaticText("LblInvtid");
        // Display-only: disabled so the user cannot edit it, and not required.
        this.efInvtid = 
            this.segDef.createEntryField("invtid");
        this.efInvtid.setEnabled(false);
        this.efInvtid.setVisible(true);
        this.efInvtid.setEntryRequired(false);
        // Enabled but not required, so the user can leave it empty. In that case onFieldExit runs
        // no command and just clears the form and returns from it.
        this.efSerNum = 
            this.segDef.createEntryField("ser_num", "LblSerNum");
        this.efSerNum.setEnabled(true);
        this.efSerNum.setVisible(true);
        this.efSerNum.setEntryRequired(false);
        
        // Attached to ser_num, so entering the field clears it and leaving it runs the validation
        // and moves.
        actSerNum = new SerNumActions();
        this.efSerNum.addWidgetAction(actSerNum);
        // The default cancel command is unbound and replaced by cmdFkeyBack, so backing out goes
        // through FkeyBackCommand.execute and sets PICKUP_A.sernum_cancel_flg.
        this.frmMain.unbind(this.frmMain.getCancelCommand());
        this.cmdFkeyBack=new FkeyBackCommand();
        // Not shown, but still bound to VK_FKEY_BACK below.
        this.cmdFkeyBack.setVisible(false);
        this.frmMain.bind(cmdFkeyBack);
        this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }

    /**
     * Hands control to frmMain.interact(). The entry, field and command callbacks attached in the
     * constructor run from within that call.
     */
    public void run() throws  XInvalidState, XInvalidRequest, 
                              XInvalidArg, XFailedRequest, 
                              XFormAlreadyOnStack{

        this.frmMain.interact();
        
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted literal in a command string.
     * For example, O'Neil becomes O''Neil. A null value stays null, and string concatenation then
     * inserts the text null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
    private class CnfrmSerialNumberActions extends CWidgetActionAdapter {
        /**
         * Runs each time the form is shown. For flows other than TRANSFER it loads the pick work's
         * srcloc into invtid. It may then overwrite invtid with PRCS_SER_NUM_CNFRM values,
         * depending on the PRCS_SER_NUM_CAP flags.
         */
        public boolean onFormEntry(IForm _frm) throws Exception {
            // rs starts as the session's global results but is reset before any read.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            
            // Clears a message left from an earlier visit before new errors can be shown.
            CnfrmSerialNumber.this.frmMain.resetMessageLine();
            
            // Only a verify result of 0 runs this lookup. A result of 1, which onFieldExit treats
            // as TRANSFER, skips it, and so does any other result.
            if(CMtfUtil.verify(efCurFrmTyp.getText(), "TRANSFER") == 0) {
                try {
                    // rs is nulled before the call, so if executeDSQL throws, the rs != null test
                    // below fails and no results are read.
                    rs = null;
                    retStatus = 0;
                    // The into clause names invtid, so the selected srcloc is directed at
                    // efInvtid. The wrkref text is placed directly between the quotes.
                    rs = session.executeDSQL(
                        "[select srcloc " +
                        "  from pckwrk_hdr " +
                        "  into :invtid " +
                        " where wrkref = '" +
                        efWrkref.getText() + "' ] ");
                } catch (MocaException ex) {
                    // The error code replaces the status, so the check below sees the failure even
                    // though rs is still null.
                    retStatus = ex.getErrorCode();
                }
                // Results are read only after a call that neither threw nor returned null.
                // getResults can itself return a non-zero status, which the next check also
                // catches.
                if (rs != null && retStatus == 0) {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                }
                // On failure the handler beeps, shows the error and calls reenter with this form's
                // identifier. Its return value is not used, so execution goes on to the invtid
                // overrides below and the method still returns true.
                if (retStatus != 0) {
                    display.beep();
                    frmMain.displayErrorMessage();
                    CMtfUtil.reenter(frmMain.getIdentifier());
                 } 
            }
            
            // When subflg verifies as 1 and the other form's subnum field reports length 1, invtid
            // shows that subnum, replacing any srcloc loaded above.
            if(CMtfUtil.verify(display.getVariable("PRCS_SER_NUM_CAP.subflg"), "1") == 1){               
                if (CMtfUtil.length(display.getEntryField("PRCS_SER_NUM_CNFRM.subnum")) == 1) {
                    efInvtid.setText(display.getVariable("PRCS_SER_NUM_CNFRM.subnum"));   
                }
            }
            else if(CMtfUtil.verify(display.getVariable("PRCS_SER_NUM_CAP.subflg"), "1") == 0){
                // Reached only when subflg verifies as 0. Then a lodflg of 1 with a lodnum of
                // length 1 puts that lodnum in invtid. Any other subflg result leaves invtid
                // unchanged.
                if(CMtfUtil.verify(display.getVariable("PRCS_SER_NUM_CAP.lodflg"), "1") == 1){
                   if (CMtfUtil.length(display.getEntryField("PRCS_SER_NUM_CNFRM.lodnum")) == 1) {
                       efInvtid.setText(display.getVariable("PRCS_SER_NUM_CNFRM.lodnum")); 
                   } 
                }
            }
                
            // Returns true on every path, including after a failed lookup.
            return true;
        } 
        
        /**
         * Returns false on every call and does no work when the form exits.
         */
        public boolean onFormExit(IForm _frm) throws Exception {
            return false;
        } 
    }
    
    /**
     * Back-key command that stands in for the form's cancel command.
     */
    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack","FkeyBack","lblFkeyBack",(char) 49);
        } 

        /**
         * Sets PICKUP_A.sernum_cancel_flg to 1, the only place in this class that writes that
         * variable. It then clears the form and returns from it without running any command, so a
         * typed serial is discarded.
         */
        public void execute(IContainer _container) throws XFormAlreadyOnStack {
            display.setVariable("PICKUP_A.sernum_cancel_flg", "1");
            frmMain.clearForm();
            frmMain.formReturn();
        }
    }
    
    /**
     * Actions for the ser_num field: clear on entry, validate and move on exit.
     */
    private class SerNumActions extends CWidgetActionAdapter {
        
        /**
         * Clears ser_num on every entry, so a value left from an earlier scan or a failed attempt
         * is never submitted again; always returns true.
         */
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
            
            efSerNum.clear();
            return true;
        } 
        /**
         * Main handler. With an empty ser_num it only clears the form and returns. Otherwise it
         * sets stoloc, prtnum and prt_client_id, validates the serial with get translated serial
         * number, runs the TRANSFER or OUTBOUND commands, sets the return flags, and then clears
         * and returns. Each failure that calls reenter returns its result at once, and every later
         * step is skipped.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            // Stays empty unless a stage transfer applies. When set, it is appended to the
            // TRANSFER move command as one more where term.
            String spcindClause = "";
            
            // All work is gated on a length report of 1. Any other report sends the method
            // straight to clearForm and formReturn.
            if (CMtfUtil.length(efSerNum) == 1) {
                
                // For flows other than TRANSFER, the source location, prtnum and prt_client_id
                // come from the pckwrk_hdr row keyed by wrkref.
                if(CMtfUtil.verify(efCurFrmTyp.getText(), "TRANSFER") == 0) {
                    try {
                        rs = null;
                        retStatus = 0;
                        // The into list names stoloc, prtnum and prt_client_id, the three fields
                        // the serial lookup below filters on.
                        rs = session.executeDSQL(
                            "[select srcloc, " +
                            "       prtnum, " +
                            "       prt_client_id " +
                            "  from pckwrk_hdr " +
                            "  into :stoloc, " +
                            "       :prtnum, " +
                            "       :prt_client_id " +
                            " where wrkref = '" +
                            efWrkref.getText() + "' ] ");
                    } catch (MocaException ex) {
                        retStatus = ex.getErrorCode();
                    }
                    if (rs != null && retStatus == 0) {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                    }
                    if (retStatus != 0) {
                        display.beep();
                        frmMain.displayErrorMessage();
                        // Returns reenter with an empty identifier, unlike onFormEntry, which
                        // passes the form identifier and ignores the result.
                        return CMtfUtil.reenter("");
                     } 
                }
                else if(CMtfUtil.verify(efCurFrmTyp.getText(), "TRANSFER") == 1) {
                    // For TRANSFER, the same three fields are copied from the previous form named
                    // by INIT_POLICIES.prvfrm. If prvfrm matches none of the four names checked,
                    // the fields keep whatever values they already held.
                    if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "UNDIR_TRANSFER") == 1) {
                        // A global.is_stage_xfr of exactly 1 adds the term and spcind =
                        // 'RDT-STG-XFR' to the later process inventory move. This check exists
                        // only for the two transfer forms, not for UNDIR_UNPICK or PICKUP_A.
                        if (display.getVariable("global.is_stage_xfr").equals("1")){
                            spcindClause = " and spcind = 'RDT-STG-XFR'";
                        }
                        efPrtnum.setText(display.getVariable("UNDIR_TRANSFER.prtnum"));
                        efPrtClientId.setText(display.getVariable("UNDIR_TRANSFER.prt_client_id"));
                        // The transfer form's src_stoloc becomes this form's stoloc.
                        efStoloc.setText(display.getVariable("UNDIR_TRANSFER.src_stoloc"));
                    }
                    if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "UNDIR_CASE_TRANSFER") == 1) {
                        if (display.getVariable("global.is_stage_xfr").equals("1")){
                            spcindClause = " and spcind = 'RDT-STG-XFR'";
                        }
                        efPrtnum.setText(display.getVariable("UNDIR_CASE_TRANSFER.prtnum"));
                        efPrtClientId.setText(display.getVariable("UNDIR_CASE_TRANSFER.prt_client_id"));
                        efStoloc.setText(display.getVariable("UNDIR_CASE_TRANSFER.src_stoloc"));
                    }
                    if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "UNDIR_UNPICK") == 1) {
                        // UNDIR_UNPICK copies stoloc directly and never sets spcindClause.
                        efPrtnum.setText(display.getVariable("UNDIR_UNPICK.prtnum"));
                        efPrtClientId.setText(display.getVariable("UNDIR_UNPICK.prt_client_id"));
                        efStoloc.setText(display.getVariable("UNDIR_UNPICK.stoloc"));
                    }
                    
                    if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "PICKUP_A") == 1) {
                        efPrtnum.setText(display.getVariable("PICKUP_A.prtnum"));
                        efPrtClientId.setText(display.getVariable("PICKUP_A.prt_client_id"));
                        // For PICKUP_A the location comes from dsploc rather than from a stoloc
                        // variable.
                        efStoloc.setText(display.getVariable("PICKUP_A.dsploc"));
                    }
                }                
                try {
                    rs = null;
                    retStatus = 0;
                    // Validates the scan. Every value passes through quoteLiteral, and the filters
                    // tie the serial to the stoloc, prtnum and prt_client_id just set, plus
                    // global.wh_id. The into list has eleven positions: the four mapped to :junk
                    // are discarded into efJunk, while arecod, stoloc, lodnum, subnum, dtlnum,
                    // prtnum and prt_client_id feed the moves below.
                    rs = session.executeDSQL(
                        "get translated serial number " +
                        "into :junk, " +
                        ":arecod, " +
                        ":stoloc, " +
                        ":lodnum, " +
                        ":junk, " +
                        ":subnum, " +
                        ":junk, " +
                        ":dtlnum, " +
                        ":prtnum, " +
                        ":prt_client_id, " +
                        ":junk " +
                        "where ser_num = '" +
                        quoteLiteral(efSerNum.getText()) + "' " +
                        "and stoloc = '"+
                        quoteLiteral(efStoloc.getText()) + "' " +
                        "and prtnum = '"+
                        quoteLiteral(efPrtnum.getText()) + "' " +
                        "and prt_client_id = '"+
                        quoteLiteral(efPrtClientId.getText()) + "' " +
                        "and wh_id = '" +
                        quoteLiteral(display.getVariable("global.wh_id")) + "' ");
                } catch (MocaException ex) {
                    // As elsewhere, a thrown error leaves rs null and puts its code in retStatus.
                    retStatus = ex.getErrorCode();
                }
                
                if (rs != null && retStatus == 0) {
                        // Results are read only on success; a non-zero status from getResults is
                        // caught by the generic check further down.
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                        // Each PICKUP_A mov value that is non-empty must equal the lodnum, subnum
                        // or dtlnum the lookup returned. For example, a movlod of L1 with a
                        // looked-up lodnum of L2 fails even if movsub and movdtl are empty. An
                        // empty mov value imposes no check.
                        if( (!"".equals(display.getVariable("PICKUP_A.movlod"))
                                && !efLodnum.getText().equals(display.getVariable("PICKUP_A.movlod")))
                            || (!"".equals(display.getVariable("PICKUP_A.movsub"))
                                && !efSubnum.getText().equals(display.getVariable("PICKUP_A.movsub")))
                            
                            || (!"".equals(display.getVariable("PICKUP_A.movdtl"))
                                && !efDtlnum.getText().equals(display.getVariable("PICKUP_A.movdtl")))){
                            
                            display.beep();
                            // A mismatch uses the same errInvalidSernum prompt as an unknown
                            // serial. It waits for any key instead of showing the generic error
                            // line.
                            frmMain.promptMessageAnyKey("errInvalidSernum");
                            return CMtfUtil.reenter("");                      
                            
                        }
                }
                
                // Tested before the generic non-zero check, so a lookup that finds no rows gets
                // the errInvalidSernum prompt rather than the raw error message.
                if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidSernum");
                    return CMtfUtil.reenter("");
                    
                }
                
                // Any other failure, including a non-zero status from getResults above, shows the
                // generic error.
                if (retStatus != 0) {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return CMtfUtil.reenter("");
                } 
             
                // TRANSFER moves. When prvfrm verifies as 0 against UNDIR_UNPICK, process
                // inventory move runs directly. When it verifies as 1, the command text the unpick
                // flow left in UNDIR_UNPICK.cmd_args1 runs instead.
                if(CMtfUtil.verify(efCurFrmTyp.getText(), "TRANSFER") == 1) {
                    if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "UNDIR_UNPICK")
                            == 0) {
                        try {
                            rs = null;
                            retStatus = 0;
                            // Moves from the looked-up source to global.devcod as dstloc. dstlod
                            // and dstsub are passed as they stand, even if empty, and spcindClause
                            // comes last so it extends the where list.
                            rs = session.executeDSQL(
                                "process inventory move " +
                                "where srcloc = '" + efStoloc.getText() + "' " + 
                                "and srclod = '" + efLodnum.getText() + "' " + 
                                "and srcsub = '" + efSubnum.getText() + "' " + 
                                "and srcdtl = '" + efDtlnum.getText() + "' " + 
                                "and prtnum = '" + efPrtnum.getText() + "' " + 
                                "and prt_client_id = '" + efPrtClientId.getText() + "' " + 
                                "and srcqty = '" + efSrcqty.getText() + "' " + 
                                "and dstloc = '" + display.getVariable("global.devcod") + "' " + 
                                "and dstlod = '" + efDstlod.getText() + "' " + 
                                "and dstsub = '" + efDstsub.getText() + "' " + 
                                "and actcod = '" + display.getVariable("INIT_POLICIES.active_actcod") + "' " + 
                                "and newdst = '" + efNewdst.getText() + "' " + 
                                "and mergeondep = '" + efMergeondep.getText() + "' " + 
                                "and glom_override = '" + efGlomOverride.getText() + "' " +
                                "and wh_id = '" + display.getVariable("global.wh_id") + "'" 
                                + spcindClause);
                        } catch (MocaException ex) {
                            retStatus = ex.getErrorCode();
                        }
                        // A failed move returns at once, before any result or variable is written.
                        if (retStatus != 0) {
                            display.beep();
                            frmMain.displayErrorMessage();
                            return CMtfUtil.reenter("");
                        }                      
                        
                        if (retStatus == 0) {
                            // When no dstlod was given, the result row supplies dstlod, dstsub,
                            // dstdtl, lodnum, subnum and dtlnum, replacing the field values.
                            // Results are read only in this case.
                            if (CMtfUtil.length(efDstlod) == 0) {
                                if (rs != null && retStatus == 0) {
                                        retStatus = CMtfUtil.getResults(display);
                                        rs = session.getGlobalMocaResults();
                                }
                                
                                efDstlod.setText(CMtfUtil.getValue(rs,"dstlod"));
                                efDstsub.setText(CMtfUtil.getValue(rs,"dstsub"));
                                efDstdtl.setText(CMtfUtil.getValue(rs,"dstdtl"));
                                efLodnum.setText(CMtfUtil.getValue(rs,"lodnum"));
                                efSubnum.setText(CMtfUtil.getValue(rs,"subnum"));
                                efDtlnum.setText(CMtfUtil.getValue(rs,"dtlnum"));
                                
                                // Passes the resulting identifiers back to the transfer form as
                                // res_ variables and sets its sernum_prtlmov to 1. The case
                                // transfer block below does the same for UNDIR_CASE_TRANSFER.
                                if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "UNDIR_TRANSFER") == 1){
                                    display.setVariable("UNDIR_TRANSFER.res_dstlod", efDstlod.getText());
                                    display.setVariable("UNDIR_TRANSFER.res_dstsub", efDstsub.getText());
                                    display.setVariable("UNDIR_TRANSFER.res_dstdtl", efDstdtl.getText());
                                    display.setVariable("UNDIR_TRANSFER.res_lodnum", efLodnum.getText());
                                    display.setVariable("UNDIR_TRANSFER.res_subnum", efSubnum.getText());
                                    display.setVariable("UNDIR_TRANSFER.res_dtlnum", efDtlnum.getText());
                                    display.setVariable("UNDIR_TRANSFER.sernum_prtlmov", "1");
                                }
                                if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "UNDIR_CASE_TRANSFER") == 1){
                                    display.setVariable("UNDIR_CASE_TRANSFER.res_dstlod", efDstlod.getText());
                                    display.setVariable("UNDIR_CASE_TRANSFER.res_dstsub", efDstsub.getText());
                                    display.setVariable("UNDIR_CASE_TRANSFER.res_dstdtl", efDstdtl.getText());
                                    display.setVariable("UNDIR_CASE_TRANSFER.res_lodnum", efLodnum.getText());
                                    display.setVariable("UNDIR_CASE_TRANSFER.res_subnum", efSubnum.getText());
                                    display.setVariable("UNDIR_CASE_TRANSFER.res_dtlnum", efDtlnum.getText());
                                    display.setVariable("UNDIR_CASE_TRANSFER.sernum_prtlmov", "1");
                                }
                                    
                                // Whichever dstsub ended up in the field is stored for
                                // PRCS_SER_NUM_CNFRM.
                                display.setVariable("PRCS_SER_NUM_CNFRM.dstsub", efDstsub.getText());
                                
                            } else if (CMtfUtil.length(efDstlod) == 1) {
                                // With a dstlod already given, no results are read. Only the
                                // sernum_prtlmov flag and dstsub are passed on.
                                if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "UNDIR_TRANSFER") == 1){
                                    display.setVariable("UNDIR_TRANSFER.sernum_prtlmov", "1");
                                }
                                if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "UNDIR_CASE_TRANSFER") == 1){
                                    display.setVariable("UNDIR_CASE_TRANSFER.sernum_prtlmov", "1");
                                }    
                                display.setVariable("PRCS_SER_NUM_CNFRM.dstsub", efDstsub.getText());
                            }
                        }
                    }
                    else if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "UNDIR_UNPICK") == 1) {
                        // The unpick command text is extended with dstlod and dstsub filters when
                        // those fields report length 1. For example, a cmd_args1 of X with dstlod
                        // L1 becomes X and dstlod = 'L1' before it runs.
                        if(CMtfUtil.length(efDstlod) == 1){
                            display.setVariable("UNDIR_UNPICK.cmd_args1", display.getVariable("UNDIR_UNPICK.cmd_args1") + " and dstlod = '" + efDstlod.getText() + "' ");
                        }
                        
                        if(CMtfUtil.length(efDstsub) == 1){
                            display.setVariable("UNDIR_UNPICK.cmd_args1", display.getVariable("UNDIR_UNPICK.cmd_args1") + " and dstsub = '" + efDstsub.getText() + "' ");
                        }
                        try {
                            rs = null;
                            retStatus = 0;
                            // Runs whatever command text the unpick flow stored, as extended
                            // above.
                            rs = session.executeDSQL(display.getVariable("UNDIR_UNPICK.cmd_args1"));
                        } catch (MocaException ex) {
                            retStatus = ex.getErrorCode();
                        }
                        // Here the status is checked before the results are read, so results are
                        // read only after a successful call.
                        if (retStatus != 0) {
                            display.beep();
                            frmMain.displayErrorMessage();
                            return CMtfUtil.reenter("");
                        }
                        if (rs != null && retStatus == 0) {
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                        }
                        
                        // dstlod, dstsub and dstdtl come from the result. lodnum, subnum and
                        // dtlnum keep the values from the serial lookup.
                        efDstlod.setText(CMtfUtil.getValue(rs,"dstlod"));
                        efDstsub.setText(CMtfUtil.getValue(rs,"dstsub"));
                        efDstdtl.setText(CMtfUtil.getValue(rs,"dstdtl"));
                        
                        // cmd_args1 is emptied after use, so the filters appended above are not
                        // appended again on a later scan. The dstlod that was used is kept in
                        // tempdstlod.
                        display.setVariable("UNDIR_UNPICK.cmd_args1", "");
                        display.setVariable("UNDIR_UNPICK.tempdstlod", efDstlod.getText());
                        display.setVariable("PRCS_SER_NUM_CNFRM.dstsub", efDstsub.getText());
                    }
                }
                
                // OUTBOUND moves go into a sub named by another form. The cluster pick, case
                // confirm and undirected case confirm blocks are separate ifs, so more than one of
                // them runs when more than one of those subnum fields reports length 1.
                if(CMtfUtil.verify(efCurFrmTyp.getText(), "OUTBOUND") == 1) {
                    
                    // Cluster pick: crekit and crelod decide whether a consolidated load and an
                    // overpacked kit are created before the move.
                    if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.subnum")) == 1) {
                        if(CMtfUtil.verify(display.getVariable("UNDIR_CLUSTER_PICK.crekit"), "Y") == 1) {
                            if(CMtfUtil.verify(display.getVariable("UNDIR_CLUSTER_PICK.crelod"), "Y") == 1) {
                                
                                try {
                                    rs = null;
                                    retStatus = 0;
                                    // publish data supplies actcod and oprcod and is piped with |
                                    // into a braced block that runs create consolidated load,
                                    // create overpacked kit and process inventory move, separated
                                    // by semicolons. The kit number and dstsub are both the
                                    // cluster pick subnum, and stoloc and dstloc are
                                    // global.devcod.
                                    rs = session.executeDSQL(
                                        "publish data" +
                                        "        where actcod        = '" + display.getVariable("INIT_POLICIES.active_actcod") + "'" +
                                        "         and oprcod        = '" + wmdMtf.getWrkQue().getOprCod() + "'" +
                                        " | " +
                                        "{create consolidated load " +
                                        "       where stoloc        = '" + display.getVariable("global.devcod") + "'" +
                                        "         and lodnum        = '" + display.getVariable("UNDIR_CLUSTER_PICK.lodnum") + "'" +
                                        "         and wh_id         = '" + display.getVariable("global.wh_id") + "'" +
                                        ";" +
                                        "create overpacked kit " +
                                        "       where lodnum        = '" + display.getVariable("UNDIR_CLUSTER_PICK.lodnum") + "'" +
                                        "         and kitnum        = '" + display.getVariable("UNDIR_CLUSTER_PICK.subnum") + "'" +
                                        ";" +
                                        "process inventory move " +
                                        "       where srcloc        = '" + efStoloc.getText() + "'" +
                                        "         and srclod        = '" + efLodnum.getText() + "'" +
                                        "         and srcsub        = '" + efSubnum.getText() + "'" +
                                        "         and srcdtl        = '" + efDtlnum.getText() + "'" +
                                        "         and prtnum        = '" + efPrtnum.getText() + "'" +
                                        "         and wh_id         = '" + display.getVariable("global.wh_id") + "'" +
                                        "         and prt_client_id = '" + efPrtClientId.getText() + "'" +
                                        "         and dstloc        = '" + display.getVariable("global.devcod") + "'" +
                                        "         and dstsub        = '" + display.getVariable("UNDIR_CLUSTER_PICK.subnum") + "'" +
                                        "         and srcref        = '" + efWrkref.getText() + "'" +
                                        "         and usr_id        = '" + display.getVariable("global.usr_id") + "'" +
                                        "         and devcod        = '" + display.getVariable("global.devcod") + "'" +
                                        "         and actcod        = '" + display.getVariable("INIT_POLICIES.active_actcod") + "'" +
                                        "         and oprcod        = '" + wmdMtf.getWrkQue().getOprCod() + "'" +
                                        "}");
                                } catch (MocaException ex) {
                                    retStatus = ex.getErrorCode();
                                }
                                
                                // One status covers all three commands in the block.
                                if (retStatus != 0) {
                                    display.beep();
                                    frmMain.displayErrorMessage();
                                    return CMtfUtil.reenter("");
                                }
                                else if (retStatus == 0) {
                                    // On success both flags drop to N, so a later scan into the
                                    // same sub takes the move-only branch below.
                                    display.setVariable("UNDIR_CLUSTER_PICK.crekit", "N");
                                    display.setVariable("UNDIR_CLUSTER_PICK.crelod", "N");
                                }
                                
                            } else if(CMtfUtil.verify(display.getVariable("UNDIR_CLUSTER_PICK.crelod"), "Y") == 0) {
                                
                                try {
                                    rs = null;
                                    retStatus = 0;
                                    // crekit Y without crelod Y: the same block without create
                                    // consolidated load. crekit and crelod are left unchanged
                                    // after this call.
                                    rs = session.executeDSQL(
                                        "publish data" +
                                        "       where actcod        = '" + display.getVariable("INIT_POLICIES.active_actcod") + "'" +
                                        "         and oprcod        = '" + wmdMtf.getWrkQue().getOprCod() + "'" +
                                        " |" +
                                        "{create overpacked kit" +
                                        "       where lodnum        = '" + display.getVariable("UNDIR_CLUSTER_PICK.lodnum") + "'" +
                                        "         and kitnum        = '" + display.getVariable("UNDIR_CLUSTER_PICK.subnum") + "'" +
                                        ";" +
                                        "process inventory move " +
                                        "       where srcloc        = '" + efStoloc.getText() + "'" +
                                        "         and srclod        = '" + efLodnum.getText() + "'" +
                                        "         and srcsub        = '" + efSubnum.getText() + "'" +
                                        "         and srcdtl        = '" + efDtlnum.getText() + "'" +
                                        "         and prtnum        = '" + efPrtnum.getText() + "'" +
                                        "         and wh_id         = '" + display.getVariable("global.wh_id") + "'" +
                                        "         and prt_client_id = '" + efPrtClientId.getText() + "'" +
                                        "         and dstloc        = '" + display.getVariable("global.devcod") + "'" +
                                        "         and dstsub        = '" + display.getVariable("UNDIR_CLUSTER_PICK.subnum") + "'" +
                                        "         and srcref        = '" + efWrkref.getText() + "'" +
                                        "         and usr_id        = '" + display.getVariable("global.usr_id") + "'" +
                                        "         and devcod        = '" + display.getVariable("global.devcod") + "'" +
                                        "         and actcod        = '" + display.getVariable("INIT_POLICIES.active_actcod") + "'" +
                                        "         and oprcod        = '" + wmdMtf.getWrkQue().getOprCod() + "'" +
                                        "}");
                                } catch (MocaException ex) {
                                    retStatus = ex.getErrorCode();
                                }
                                
                                if (retStatus != 0) {
                                    display.beep();
                                    frmMain.displayErrorMessage();
                                    return CMtfUtil.reenter("");
                                }
                            }
                        } else if(CMtfUtil.verify(display.getVariable("UNDIR_CLUSTER_PICK.crekit"), "Y") == 0) {
                            
                            try {
                                rs = null;
                                retStatus = 0;
                                // No kit to create, so only the move into the cluster pick subnum
                                // runs, with srcref set to wrkref.
                                rs = session.executeDSQL(
                                    "process inventory move " +
                                    "   where srcloc        = '" + efStoloc.getText() + "'" +
                                    "     and srclod        = '" + efLodnum.getText() + "'" +
                                    "     and srcsub        = '" + efSubnum.getText() + "'" +
                                    "     and srcdtl        = '" + efDtlnum.getText() + "'" +
                                    "     and prtnum        = '" + efPrtnum.getText() + "'" +
                                    "     and prt_client_id = '" + efPrtClientId.getText() + "'" +
                                    "     and dstloc        = '" + display.getVariable("global.devcod") + "'" +
                                    "     and dstsub        = '" + display.getVariable("UNDIR_CLUSTER_PICK.subnum") + "'" +
                                    "     and srcref        = '" + efWrkref.getText() + "'" +
                                    "     and usr_id        = '" + display.getVariable("global.usr_id") + "'" +
                                    "     and devcod        = '" + display.getVariable("global.devcod") + "'" +
                                    "     and devcod        = '" + display.getVariable("global.devcod") + "'" +
                                    "     and actcod        = '" + display.getVariable("INIT_POLICIES.active_actcod") + "'" +
                                    "     and oprcod        = '" + wmdMtf.getWrkQue().getOprCod() + "'" +
                                    "     and wh_id         = '" + display.getVariable("global.wh_id") + "'" );
                             } catch (MocaException ex) {
                                 retStatus = ex.getErrorCode();
                             }
                            if (retStatus != 0) {
                                display.beep();
                                frmMain.displayErrorMessage();
                                return CMtfUtil.reenter("");
                            }
                        }
                    }
                    
                    
                    // Case confirm follows the same pattern with its own crekit flag. There is no
                    // separate crelod check, so a kit-creating call here also creates the
                    // consolidated load.
                    if (CMtfUtil.length(display.getEntryField("CASE_CONFIRM.subnum")) == 1) {
                        if(CMtfUtil.verify(display.getVariable("CASE_CONFIRM.crekit"), "Y") == 1) {
                            
                            try {
                                rs = null;
                                retStatus = 0;
                                // The same three-command block as the cluster pick, built as one
                                // run of fragments; each fragment opens with the quote that closes
                                // the previous value.
                                rs = session.executeDSQL(
                                    "publish data where actcod = '" + display.getVariable("INIT_POLICIES.active_actcod") +
                                    "' and oprcod = '" + wmdMtf.getWrkQue().getOprCod() +
                                    "' | { create consolidated load where stoloc = '" + display.getVariable("global.devcod") + 
                                    "' and lodnum = '" + display.getVariable("CASE_CONFIRM.lodnum") + 
                                    "' and wh_id = '" + display.getVariable("global.wh_id") +
                                    "'; create overpacked kit where lodnum = '" + display.getVariable("CASE_CONFIRM.lodnum") +
                                    "' and kitnum = '" + display.getVariable("CASE_CONFIRM.subnum") +
                                    "'; process inventory move where srcloc = '" + efStoloc.getText() +
                                    "' and srclod = '" + efLodnum.getText() +
                                    "' and srcsub = '" + efSubnum.getText() +
                                    "' and srcdtl = '" + efDtlnum.getText() +
                                    "' and prtnum = '" + efPrtnum.getText() +
                                    "' and prt_client_id = '" + efPrtClientId.getText() +
                                    "' and wh_id = '" + display.getVariable("global.wh_id") +
                                    "' and dstloc = '" + display.getVariable("global.devcod") +
                                    "' and dstsub = '" + display.getVariable("CASE_CONFIRM.subnum") + 
                                    "' and srcref = '" + efWrkref.getText() +
                                    "' and usr_id= '" + display.getVariable("global.usr_id") +
                                    "' and devcod = '" + display.getVariable("global.devcod") + 
                                    "' and actcod = '" + display.getVariable("INIT_POLICIES.active_actcod") +
                                    "' and oprcod = '" + wmdMtf.getWrkQue().getOprCod() + "'}" );
                                    
                             } catch (MocaException ex) {
                                 retStatus = ex.getErrorCode();
                             }

                            if (retStatus != 0) {
                                display.beep();
                                frmMain.displayErrorMessage();
                                return CMtfUtil.reenter("");
                            }else if (retStatus == 0) {
                                // Reset to N so later scans into this sub only move.
                                display.setVariable("CASE_CONFIRM.crekit", "N");
                            }
                            
                        } else if(CMtfUtil.verify(display.getVariable("CASE_CONFIRM.crekit"), "Y") == 0) {  
                            try {
                                rs = null;
                                retStatus = 0;
                                // Move-only call for case confirm; dstsub is the case confirm
                                // subnum.
                                rs = session.executeDSQL(
                                    "process inventory move " +
                                    "  where srcloc        = '" + efStoloc.getText() + "'" +
                                    "     and srclod        = '" + efLodnum.getText() + "'" +
                                    "     and srcsub        = '" + efSubnum.getText() + "'" +
                                    "     and srcdtl        = '" + efDtlnum.getText() + "'" +
                                    "     and prtnum        = '" + efPrtnum.getText() + "'" +
                                    "     and prt_client_id = '" + efPrtClientId.getText() + "'" +
                                    "     and dstsub        = '" + display.getVariable("CASE_CONFIRM.subnum") + "'" +
                                    "     and srcref        = '" + efWrkref.getText() + "'" +
                                    "     and usr_id        = '" + display.getVariable("global.usr_id") + "'" +
                                    "     and devcod        = '" + display.getVariable("global.devcod") + "'" +
                                    "     and actcod        = '" + display.getVariable("INIT_POLICIES.active_actcod") + "'" +
                                    "     and oprcod        = '" + wmdMtf.getWrkQue().getOprCod() + "'" +
                                    "     and wh_id         = '" + display.getVariable("global.wh_id") + "'" );
                             } catch (MocaException ex) {
                                 retStatus = ex.getErrorCode();
                             }
                            if (retStatus != 0) {
                                display.beep();
                                frmMain.displayErrorMessage();
                                return CMtfUtil.reenter("");
                            }
                        } 
                    }
                    
                    // Undirected case confirm repeats the case confirm pattern, keyed on its own
                    // subnum field and crekit flag.
                    if (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.subnum")) == 1) {
                        if(CMtfUtil.verify(display.getVariable("UNDIR_CASE_CONFIRM.crekit"), "Y") == 1) {
                            try {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(
                                    "publish data" +
                                    "    where actcod        = '" + display.getVariable("INIT_POLICIES.active_actcod") + "'" +
                                    "     and oprcod        = '" + wmdMtf.getWrkQue().getOprCod() + "'" +
                                    " | " +
                                    "{create consolidated load" +
                                    "   where stoloc        = '" + display.getVariable("global.devcod") + "'" +
                                    "     and lodnum        = '" + display.getVariable("UNDIR_CASE_CONFIRM.lodnum") + "'" +
                                    "     and wh_id         = '" + display.getVariable("global.wh_id") + "'" +
                                    ";" +
                                    "create overpacked kit " +
                                    "   where lodnum        = '" + display.getVariable("UNDIR_CASE_CONFIRM.lodnum") + "'" +
                                    "     and kitnum        = '" + display.getVariable("UNDIR_CASE_CONFIRM.subnum") + "'" +
                                    ";" +
                                    "process inventory move " +
                                    "   where srcloc        = '" + efStoloc.getText() + "'" +
                                    "     and srclod        = '" + efLodnum.getText() + "'" +
                                    "     and srcsub        = '" + efSubnum.getText() + "'" +
                                    "     and srcdtl        = '" + efDtlnum.getText() + "'" +
                                    "     and prtnum        = '" + efPrtnum.getText() + "'" +
                                    "     and prt_client_id = '" + efPrtClientId.getText() + "'" +
                                    "     and wh_id         = '" + display.getVariable("global.wh_id") + "'" +
                                    "     and dstloc        = '" + display.getVariable("global.devcod") + "'" +
                                    "     and dstsub        = '" + display.getVariable("UNDIR_CASE_CONFIRM.subnum") + "'" +
                                    "     and srcref        = '" + efWrkref.getText() + "'" +
                                    "     and usr_id        = '" + display.getVariable("global.usr_id") + "'" +
                                    "     and devcod        = '" + display.getVariable("global.devcod") + "'" +
                                    "}");
                             } catch (MocaException ex) {
                                 retStatus = ex.getErrorCode();
                             }
                            if (retStatus != 0) {
                                display.beep();
                                frmMain.displayErrorMessage();
                                return CMtfUtil.reenter("");
                            }else if (retStatus == 0) {
                                // Reset to N so later scans into this sub only move.
                                display.setVariable("UNDIR_CASE_CONFIRM.crekit", "N");
                            }
                            
                        } else if(CMtfUtil.verify(display.getVariable("UNDIR_CASE_CONFIRM.crekit"), "Y") == 0) {  
                            try {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(
                                    "process inventory move " +
                                    "   where srcloc        = '" + efStoloc.getText() + "'" +
                                    "     and srclod        = '" + efLodnum.getText() + "'" +
                                    "     and srcsub        = '" + efSubnum.getText() + "'" +
                                    "     and srcdtl        = '" + efDtlnum.getText() + "'" +
                                    "     and prtnum        = '" + efPrtnum.getText() + "'" +
                                    "     and prt_client_id = '" + efPrtClientId.getText() + "'" +
                                    "     and dstsub        = '" + display.getVariable("UNDIR_CASE_CONFIRM.subnum") + "'" +
                                    "     and srcref        = '" + efWrkref.getText() + "'" +
                                    "     and usr_id        = '" + display.getVariable("global.usr_id") + "'" +
                                    "     and devcod        = '" + display.getVariable("global.devcod") + "'" +
                                    "     and actcod        = '" + display.getVariable("INIT_POLICIES.active_actcod") + "'" +
                                    "     and oprcod        = '" + wmdMtf.getWrkQue().getOprCod() + "'" +
                                    "     and wh_id         = '" + display.getVariable("global.wh_id") + "'" );
                                    
                             } catch (MocaException ex) {
                                 retStatus = ex.getErrorCode();
                             }
                            if (retStatus != 0) {
                                display.beep();
                                frmMain.displayErrorMessage();
                                return CMtfUtil.reenter("");
                            }
                        } 
                    }
                     
                    
                    
                    
                    // Only when none of the three subnum fields reports length 1 does the plain
                    // outbound move run. efCmpwrk then decides whether work is also completed.
                    if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.subnum")) == 0 &&
                        CMtfUtil.length(display.getEntryField("CASE_CONFIRM.subnum")) == 0 &&
                        CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.subnum")) == 0) {
                       
                       // When cmpwrk verifies as 1, complete work is appended to the same call. It
                       // is keyed by the work queue reqnum, inserted without quotes, with prcmod
                       // nomove, and both commands share one status.
                       if(CMtfUtil.verify(efCmpwrk.getText(), "1") == 1) {
                           try {
                               rs = null;
                               retStatus = 0;
                               rs = session.executeDSQL(
                                   " process inventory move " + 
                                   "  where srcloc = '" + efStoloc.getText() + "'" + 
                                   "    and srclod = '" + efLodnum.getText() + "'" +
                                   "    and srcsub = '" + efSubnum.getText() + "'" +
                                   "    and srcdtl = '" + efDtlnum.getText() + "'" + 
                                   "    and prtnum = '" + efPrtnum.getText() + "'" + 
                                   "    and prt_client_id = '" +     efPrtClientId.getText() + "'" +
                                   "    and dstloc = '" + display.getVariable("global.devcod") + "' " + 
                                   "    and dstlod = '" + efDstlod.getText() + "'" +
                                   "    and newdst = '" + efNewdst.getText() + "'" +
                                   "    and srcref = '" + efWrkref.getText() + "'" + 
                                   "    and usr_id = '" + display.getVariable("global.usr_id") + "'" +
                                   "    and devcod = '" + display.getVariable("global.devcod") + "'" + 
                                   "    and wh_id = '" + display.getVariable("global.wh_id") + "'" + 
                                   "; complete work " +
                                   "  where reqnum = " + wmdMtf.getWrkQue().getReqNum() + "" +    
                                   "    and prcmod = '" + "nomove" + "' " + 
                                   "    and devcod = '" + display.getVariable("global.devcod") + "'" + 
                                   "    and actcod = '" + display.getVariable("INIT_POLICIES.active_actcod") + "'" + 
                                   "    and oprcod = '" + wmdMtf.getWrkQue().getOprCod() + "'" +
                                   "    and wh_id = '" + display.getVariable("global.wh_id") + "' ");
                            } catch (MocaException ex) {
                                retStatus = ex.getErrorCode();
                            }
                           
                           // A failure here shows the error but does not return as the moves above
                           // do. Instead it runs remove rf confirm inventory service for invtid at
                           // the SERVICE-OUTBOUND PRE-PICK exit point, then goes on to the flag
                           // settings and formReturn whatever that call returns.
                           if(retStatus != 0) {
                               frmMain.displayErrorMessage();
                               try {
                                   rs = null;
                                   retStatus = 0;
                                   rs = session.executeDSQL(
                                       "remove rf confirm inventory service " +    
                                       "    where invtid      = '" + efInvtid.getText() + "'" +
                                       "      and exitpnt_typ = '" + "SERVICE-OUTBOUND" + "'" + 
                                       "      and exitpnt     = '" + "PRE-PICK" + "'" + 
                                       "      and wh_id       = '" + display.getVariable("global.wh_id") + "'"); 
                               } catch (MocaException ex) {
                                   retStatus = ex.getErrorCode();
                               }
                           }
                       }
                       
                       else if (CMtfUtil.verify(efCmpwrk.getText(), "1") == 0) {
                           // When cmpwrk verifies as 0, the move runs alone. Any other verify
                           // result runs neither command.
                           try {
                               rs = null;
                               retStatus = 0;
                               rs = session.executeDSQL(
                                   "process inventory move " +
                                   "   where srcloc        = '" + efStoloc.getText() + "'" +
                                   "     and srclod        = '" + efLodnum.getText() + "'" +
                                   "     and srcsub        = '" + efSubnum.getText() + "'" +
                                   "     and srcdtl        = '" + efDtlnum.getText() + "'" +
                                   "     and prtnum        = '" + efPrtnum.getText() + "'" +
                                   "     and prt_client_id = '" + efPrtClientId.getText() + "'" +
                                   "     and dstloc        = '" + display.getVariable("global.devcod") + "'" +
                                   "     and dstlod        = '" + efDstlod.getText() + "'" +
                                   "     and newdst        = '" + efNewdst.getText() +"'" +
                                   "     and srcref        = '" + efWrkref.getText() + "'" +
                                   "     and usr_id        = '" + display.getVariable("global.usr_id") + "'" +
                                   "     and devcod        = '" + display.getVariable("global.devcod") + "'" +
                                   "     and wh_id         = '" + display.getVariable("global.wh_id") + "'" );
                            } catch (MocaException ex) {
                                retStatus = ex.getErrorCode();
                            }
                           
                           // Same failure handling as the cmpwrk branch: show the error, remove
                           // the confirm service entry, then continue.
                           if(retStatus != 0) {
                               frmMain.displayErrorMessage();
                               try {
                                   rs = null;
                                   retStatus = 0;
                                   rs = session.executeDSQL(
                                       "remove rf confirm inventory service " +    
                                       "    where invtid      = '" + efInvtid.getText() + "'" +
                                       "      and exitpnt_typ = '" + "SERVICE-OUTBOUND" + "'" + 
                                       "      and exitpnt     = '" + "PRE-PICK" + "'" + 
                                       "      and wh_id       = '" + display.getVariable("global.wh_id") + "'"); 
                               } catch (MocaException ex) {
                                   retStatus = ex.getErrorCode();
                               }
                           }
                       }
                    }
                    
                    // Reached after the OUTBOUND blocks, including after a failed plain move
                    // handled above. The previous pickup form, A or B, gets sernum_prtlmov 1.
                    if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "PICKUP_A") == 1) {
                        display.setVariable("PICKUP_A.sernum_prtlmov", "1");
                    }
                    if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "PICKUP_B") == 1) {
                        display.setVariable("PICKUP_B.sernum_prtlmov", "1");
                    }
                }
                // Sits outside the TRANSFER and OUTBOUND checks, so a flow coming from
                // BULK_PICK_DEP gets invmovedflg 1 whenever a non-empty serial reaches this point.
                // The comparison uses String.equals rather than verify.
                if(display.getVariable("INIT_POLICIES.prvfrm").equals("BULK_PICK_DEP")) {
                    display.setVariable("BULK_PICK_DEP.invmovedflg", "1");
                } 
            }
            // Every path that did not return through reenter ends here, including an empty
            // ser_num. The form is cleared so no serial carries over, and formReturn is called.
            frmMain.clearForm();
            frmMain.formReturn();
            return true;
        } 
    } 
}

/*
 * Drives the RF screen that lists inventory discrepancies at one storage location under adjustment
 * and routes the operator from there to detail, reference, identify or location-selection screens.
 * The constructor builds the form with hidden carrier fields, read-only location, load and subload
 * fields, one list and five function-key commands. Each time the form is entered, the list is
 * loaded with "list rf adjust inventory" for the location, warehouse, device and operation code at
 * load level "D". The chosen line number travels in the display variable global.retstr, which the
 * list handler and the Next and Delete commands pass back as lincnt to re-read the same row.
 * Navigation works by creating and running form logic by name, including a fresh
 * INV_ADJUSTMENT_DSP to redisplay this screen. Display variables prefixed with a form name carry
 * values into the next form.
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
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Form logic for INV_ADJUSTMENT_DSP; the widget and command fields are assigned once in the
 * constructor and then read by the inner action and command classes, which all share the same form
 * and session.
 */
public class InvAdjustmentDsp extends AFormLogic {

    /* Form Actions */
    public IWidgetActionValidator actInvAdjustmentDsp;

    /* Segments */
    public IFormSegment segDef;

    /* Static Text */
    private IStaticText labLabel2;

    /* Entry Fields */
    public IEntryField efDtlnum;
    public IEntryField efExpiredte;
    public IEntryField efLodlvl;
    public IEntryField efLodnum;
    public IEntryField efOprcod;
    private IEntryField efSupLodnum;
    public IEntryField efMandte;
    /**
     * Receives the rowcnt column from the re-query in the list handler; that value decides whether
     * the fully keyed re-query and the detail form are reached.
     */
    public IEntryField efNumrows;
    /**
     * Copy of the selected row's lodlvl; the fully keyed re-query uses it as the lodlvl filter,
     * while every list query here passes the fixed level "D".
     */
    public IEntryField efNxtLodlvl;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    /**
     * Holds the name of the form last routed to (INV_ADJUSTMENT_DTL); cleared on every form entry
     * and by the Back command.
     */
    public IEntryField efPrvfrm;
    public IEntryField efSerLvl;
    /**
     * Set from the seradj_id column of the rowcnt re-query before the fully keyed re-query runs.
     */
    public IEntryField efSeradjId;
    /**
     * Location being adjusted; every query in this class filters on its text, and this class only
     * reads and clears it, never sets it.
     */
    public IEntryField efStoloc;
    public IEntryField efSubnum;
    /**
     * Supervisor approval flag copied from the completion command's results in FkeyDoneCommand; it
     * picks the closing message and whether the location status is reset.
     */
    public IEntryField efSupapp;

    /* Lists */
    public ITextSelection tsList;

    /* List Actions */
    public IWidgetActionValidator actList;

    /* Commands */
    public ICommand cmdFkeyAdd;
    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyDone;
    public ICommand cmdFkeyDel;
    public ICommand cmdFkeyNext;
    
    /* WMD Utils */
    private final CWmdMtfUtil wmdMtf;

    /*
     * Build input form
     */
    public InvAdjustmentDsp(IDisplay _display) throws Exception {
        // The base class supplies display, session and frmMain; frmMain must be created before any
        // segment, action or command is attached to it.
        super(_display);

        // The form name given here is the same name used with createFormLogic elsewhere in this
        // class to rerun this screen.
        frmMain = display.createForm("INV_ADJUSTMENT_DSP");
        
        // Create form actions
        actInvAdjustmentDsp = new InvAdjustmentDspActions();
        frmMain.addWidgetAction(actInvAdjustmentDsp);

        // Every widget of this screen is created in this one segment.
        segDef = frmMain.createSegment("segDef", false);

        // Hidden carrier fields: they hold row keys between the list handler's queries and are
        // never shown; resetSecondaryFields hides them again on each entry.
        efNxtLodlvl = segDef.createEntryField("nxt_lodlvl");
        efNxtLodlvl.setVisible(false);
        efDtlnum = segDef.createEntryField("dtlnum");
        efDtlnum.setVisible(false);
        efPrtClientId = segDef.createEntryField("prt_client_id");
        efPrtClientId.setVisible(false);
        efLodlvl = segDef.createEntryField("lodlvl");
        efLodlvl.setVisible(false);
        efSerLvl = segDef.createEntryField("ser_lvl");
        efSerLvl.setVisible(false);
        efNumrows = segDef.createEntryField("numrows");
        efNumrows.setVisible(false);        
        efOprcod = segDef.createEntryField("oprcod");
        efOprcod.setVisible(false);
        efPrvfrm = segDef.createEntryField("prvfrm");
        efPrvfrm.setVisible(false);
        efPrtnum = segDef.createEntryField("prtnum");
        efPrtnum.setVisible(false);
        efMandte = segDef.createEntryField("mandte");
        efMandte.setVisible(false);
        efExpiredte = segDef.createEntryField("expire_dte");
        efExpiredte.setVisible(false);
        efSeradjId = segDef.createEntryField("seradj_id");
        efSeradjId.setVisible(false);

        // Title

        frmMain.setTitle("ttlInvAdjustmentDsp");

        // Static Text

        labLabel2 = segDef.createStaticText("Label2");

        // Entry Fields  

        efStoloc = segDef.createEntryField("stoloc");
        // Location, load and subload are shown but disabled, so the operator can read them but not
        // type into them.
        efStoloc.setEnabled(false);
        efStoloc.setVisible(true);
        efStoloc.setEntryRequired(false);

        efLodnum = segDef.createEntryField("lodnum");
        efLodnum.setEnabled(false);
        efLodnum.setVisible(true);
        efLodnum.setEntryRequired(false);

        efSubnum = segDef.createEntryField("subnum");
        efSubnum.setEnabled(false);
        efSubnum.setVisible(true);
        efSubnum.setEntryRequired(false);   

        // Hidden holder for the approval flag, filled only when an adjustment completes.
        efSupapp = segDef.createEntryField("supapp");
        efSupapp.setVisible(false);

        // Lists      

        tsList = segDef.createTextSelection("list");
        // Auto-accept with no selection marker means picking a line accepts it directly, which
        // then fires ListActions.onFieldExit.
        tsList.setEnabled(true);
        tsList.setVisible(true);
        tsList.setCompact(false);
        tsList.setShowSelection(false);
        tsList.setAutoAccept(true);

        // List Actions

        actList = new ListActions();
        // Installs the list handler that validates and opens the chosen line.
        tsList.addWidgetAction(actList);

        // Commands

        cmdFkeyNext = new FkeyNextCommand();
        // Each command starts hidden, is bound to the form so it can run, then bound to its
        // function key; the same four steps repeat for Back, Done, Add and Delete.
        cmdFkeyNext.setVisible(false);
        frmMain.bind(cmdFkeyNext);
        cmdFkeyNext.bind(WMDConstants.VK_FKEY_NEXT);
        
        // Removes the framework's default cancel command from this form, so backing out goes
        // through FkeyBackCommand and its location checks.
        frmMain.unbind(frmMain.getCancelCommand());
        
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        cmdFkeyDone = new FkeyDoneCommand();
        cmdFkeyDone.setVisible(false);
        frmMain.bind(cmdFkeyDone);
        cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);
        
        cmdFkeyAdd = new FkeyAddCommand();
        cmdFkeyAdd.setVisible(false);
        frmMain.bind(cmdFkeyAdd);
        cmdFkeyAdd.bind(WMDConstants.VK_FKEY_ADD);
        
        cmdFkeyDel = new FkeyDelCommand();
        cmdFkeyDel.setVisible(false);
        frmMain.bind(cmdFkeyDel);
        cmdFkeyDel.bind(WMDConstants.VK_FKEY_DEL);
        
        // WMD utils
        
        wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");
    }

    /**
     * Hands control to the framework's interaction loop; from here on the form actions, list
     * action and commands run as the operator acts.
     */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
        frmMain.interact();
    }

    // Form Actions
    private class InvAdjustmentDspActions extends CWidgetActionAdapter {

        /**
         * Runs each time the form is shown. It clears the message line, hidden fields,
         * previous-form marker and list, blanks UDIA display variables when capture is needed,
         * then loads the list. It returns true in every case, including when the location has no
         * inventory.
         */
        public boolean onFormEntry(IForm _frm) throws Exception {
            
            MocaResults rs = session.getGlobalMocaResults();
            
            frmMain.resetMessageLine();
                  
            // resetSecondaryFields also hides the lodnum and subnum fields, which the constructor
            // made visible.
            resetSecondaryFields();
            efPrvfrm.clear();
            tsList.clear();
            
            //UDIA
            if(wmdMtf.getUdia().isUdiaCaptureNeeded())
            {
                // Blanks every UDIA_DISPLAY variable the UDIA helper names, so no value from an
                // earlier row remains on display.
                for(String var_nam : wmdMtf.getUdia().getVarnamList() ){
                    display.setVariable("UDIA_DISPLAY."+var_nam, "");
                }
            }
            
            //Initial List Call
            tsList.setRetFields("lincnt_txt");
            // Defaults the selected line to "1" before loading; the no-rows branch below replaces
            // it with "-1".
            display.setVariable("global.retstr", "1");

            try {
                // Loads one list row per discrepancy at this location for this device and
                // operation code, shown as invid, scanned_qty and prtnum; all values are spliced
                // into the command text with String.format.
                rs = session
                        .executeDSQL(String
                                .format(" list rf adjust inventory     where stoloc = '%s'"
                                        + " and wh_id = '%s'       and devcod = '%s'"
                                        + "       and oprcod = '%s' and lodlvl = '%s'",
                                        efStoloc.getText(),
                                        display.getVariable("global.wh_id"),
                                        display.getVariable("global.devcod"),
                                        display.getVariable("UNDIR_INVADJ.oprcod"),
                                        "D"));
                rs.next();
                tsList.setDspFields("invid,scanned_qty,prtnum");
                tsList.addItemsMocaRs(rs);

            } catch (MocaException e) {
                rs = null;
                // Only the no-rows error is handled: beep, errNoInventoryAtLoc, the same
                // INV_ADJUST_IDENTIFY presets that FkeyAddCommand makes (cntbat cleared), and
                // retstr "-1". Any other Moca error leaves the list empty with no message.
                if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED) {
                    display.beep();
                    frmMain.displayMessage("errNoInventoryAtLoc");
                    display.setVariable("INV_ADJUST_IDENTIFY.stoloc", efStoloc.getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.sesnum", display.getVariable("INIT_POLICIES.sesnum"));
                    display.setVariable("INV_ADJUST_IDENTIFY.oprcod", display.getVariable("UNDIR_INVADJ.oprcod"));
                    display.clearField("INV_ADJUST_IDENTIFY.cntbat");
                    display.setVariable("global.retstr", "-1");
                }
            }
            
            // The list stays empty after an error, yet entry still returns true.
            return true;

        }

        public boolean onFormExit(IForm _frm) throws Exception {
            return false;
        }
    }

    // List Actions
    private class ListActions extends CWidgetActionAdapter {

        /**
         * Runs when the list is left. With no selection it returns false so a function key pressed
         * straight away can act. Otherwise it validates the chosen line, re-reads it, checks
         * serial capture and then runs INV_ADJUSTMENT_DTL or reruns this screen.
         */
        public boolean onFieldExit(final IInteractiveWidget _ef) throws Exception {

            AFormLogic newFrm = null;

            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            // Check if tsList has a selection.
            if (CMtfUtil.length(tsList.getText()) == 0) {

                // Pass through here if they didn't make a selection, but went
                // right to a list key.
                return false;
            } else {
                try {
                    retStatus = 0;
                    // Validation pass: the chosen line is piped into "validate part client for
                    // inventory adjustment"; only the status is kept, because the next query
                    // replaces rs.
                    rs = session.executeDSQL(String.format(" list rf adjust inventory where lincnt = '%s'"
                            + "      and stoloc = '%s' and wh_id = '%s'" + "      and devcod = '%s'"
                            + "      and oprcod = '%s' and lodlvl = '%s' "
                            + " | validate part client for inventory adjustment ",
                            display.getVariable("global.retstr"), efStoloc.getText(),
                            display.getVariable("global.wh_id"), display.getVariable("global.devcod"),
                            display.getVariable("UNDIR_INVADJ.oprcod"), "D"));
                } catch (MocaException e) {
                    rs = null;
                    retStatus = e.getErrorCode();
                }

                // A failed validation shows the error and runs a fresh INV_ADJUSTMENT_DSP; no
                // return follows run(), so the checks below still execute if run() comes back.
                if (retStatus != 0) {
                    frmMain.displayErrorMessage();
                    // The user is sent back to the form logic
                    newFrm = display.createFormLogic("INV_ADJUSTMENT_DSP");
                    newFrm.run();
                }

                // Only a return string whose CMtfUtil.length is 1 reaches the detail path; any
                // other length, such as the "-1" set on an empty location, skips to return true.
                if (CMtfUtil.length(display.getVariable("global.retstr")) == 1) {
                    CMtfUtil.setReturnColumn(tsList, "lincnt_txt");
                    try {
                        retStatus = 0;
                        // Plain re-read of the chosen line without validation, to get its load
                        // keys.
                        rs = session.executeDSQL(String.format(" list rf adjust inventory where "
                                + "lincnt = '%s'      and stoloc = '%s' and wh_id = '%s'      and devcod = '%s' "
                                + "     and oprcod = '%s' and lodlvl = '%s' ", display.getVariable("global.retstr"),
                                efStoloc.getText(), display.getVariable("global.wh_id"),
                                display.getVariable("global.devcod"), display.getVariable("UNDIR_INVADJ.oprcod"), "D"));
                    } catch (MocaException e) {
                        rs = null;
                        retStatus = e.getErrorCode();
                    }

                    // After a successful call, CMtfUtil.getResults(display) gives the status and
                    // rs is re-read from session.getGlobalMocaResults(); the same pattern follows
                    // every command below.
                    if (rs != null && retStatus == 0) {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }

                    // If the re-read fails, nothing below runs, not even the closing rerun of this
                    // screen, and the handler returns true.
                    if (retStatus == 0) {

                        // Copies the chosen row's keys into the hidden fields; lodlvl fills both
                        // efNxtLodlvl and efLodlvl, while mandte and expire_dte are read with
                        // rs.getString instead of CMtfUtil.getValue.
                        efNxtLodlvl.setText(CMtfUtil.getValue(rs, "lodlvl"));
                        efLodlvl.setText(CMtfUtil.getValue(rs, "lodlvl"));
                        efLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
                        efSubnum.setText(CMtfUtil.getValue(rs, "subnum"));
                        efDtlnum.setText(CMtfUtil.getValue(rs, "dtlnum"));
                        efPrtnum.setText(CMtfUtil.getValue(rs, "prtnum"));
                        efMandte.setText(rs.getString("mandte"));
                        efExpiredte.setText(rs.getString("expire_dte"));
                        efPrtClientId.setText(CMtfUtil.getValue(rs, "prt_client_id"));

                            // Check whether the part requires serial number capture
                            try {
                                retStatus = 0;
                                // Asks whether this part and client need serial capture, with the
                                // form type fixed to INBOUND.
                                rs = session
                                        .executeDSQL(" check serial number capture required  where prtnum = '"
                                                + efPrtnum.getText() + "'   and prt_client_id = '" + efPrtClientId.getText() + "'  " + "  and cur_frm_typ = 'INBOUND' "
                                                + "  and wh_id = '"
                                                + display.getVariable("global.wh_id") + "' ");

                            } catch (MocaException e) {
                                rs = null;
                                retStatus = e.getErrorCode();
                            }

                            if (rs != null && retStatus == 0) {
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }

                            // Only a successful serial check leads to the rf_seradj lookup for the
                            // load; a failing check skips that lookup and goes on to the rowcnt
                            // re-query.
                            if (retStatus == 0) {
                                try {
                                    retStatus = 0;
                                    rs = session.executeDSQL(String.format("[select * from rf_seradj where     "
                                            + " lodnum = '%s' and wh_id = '%s']", efLodnum.getText(),
                                            display.getVariable("global.wh_id")));
                                } catch (MocaException e) {
                                    rs = null;
                                    retStatus = e.getErrorCode();
                                }

                                if (rs != null && retStatus == 0) {
                                    retStatus = CMtfUtil.getResults(display);
                                    rs = session.getGlobalMocaResults();
                                }

                                // A nonzero status from the rf_seradj lookup stops here with
                                // errUncompleteSerInv and returns false without routing anywhere.
                                if (retStatus != 0) {
                                    frmMain.displayMessage("errUncompleteSerInv");                                  
                                    return false;
                                }
                            }

                        try {
                            retStatus = 0;
                            // Re-reads the same line to get its rowcnt and seradj_id columns; the
                            // placeholder order differs from the earlier queries, with wh_id last.
                            rs = session.executeDSQL(String.format(" list rf adjust inventory where lincnt = '%s' "
                                    + "     and stoloc = '%s'      and devcod = '%s'"
                                    + " and oprcod = '%s'      and lodlvl = '%s' and wh_id = '%s' ",
                                    display.getVariable("global.retstr"), efStoloc.getText(),
                                    display.getVariable("global.devcod"), display.getVariable("UNDIR_INVADJ.oprcod"), "D",
                                    display.getVariable("global.wh_id")));
                        } catch (MocaException e) {
                            rs = null;
                            retStatus = e.getErrorCode();
                        }

                        if (rs != null && retStatus == 0) {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }

                        // rowcnt is taken from whatever rs holds after that re-query and decides
                        // the branch below.
                        efNumrows.setText(CMtfUtil.getValue(rs, "rowcnt"));

                        // Branches on CMtfUtil.verify of rowcnt against "1", the same helper used
                        // for the supapp checks in FkeyDoneCommand.
                        if (CMtfUtil.verify(efNumrows.getText(), "1") == 1) {
                            efSeradjId.setText(CMtfUtil.getValue(rs, "seradj_id"));
                            try {
                                retStatus = 0;
                                // Fully keyed re-read using every key captured above, with
                                // efNxtLodlvl as lodlvl; thirteen values fill the thirteen
                                // placeholders in order, ending with lincnt from global.retstr.
                                rs = session.executeDSQL(String.format(" list rf adjust inventory   "
                                        + "  where stoloc = '%s' and wh_id = '%s'   "
                                        + "  and lodnum = '%s' and subnum = '%s'    "
                                        + " and dtlnum = '%s' and prtnum = '%s'   "
                                        + "  and prt_client_id = '%s'     and devcod = '%s' and oprcod "
                                        + "= '%s'   "
                                        + "  and lodlvl = '%s' and mandte = '%s'   "
                                        + "  and expire_dte = '%s'    and lincnt = '%s' ", efStoloc.getText(),
                                        display.getVariable("global.wh_id"), efLodnum.getText(), efSubnum.getText(),
                                        efDtlnum.getText(), efPrtnum.getText(), efPrtClientId.getText(),
                                        display.getVariable("global.devcod"), display.getVariable("UNDIR_INVADJ.oprcod"),
                                        efNxtLodlvl.getText(), efMandte.getText(), efExpiredte.getText(),
                                        display.getVariable("global.retstr")));
                            } catch (MocaException e) {
                                rs = null;
                                retStatus = e.getErrorCode();
                            }

                            if (rs != null && retStatus == 0) {
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }

                            // Primes INV_ADJUSTMENT_DTL with the location, the operation code
                            // (used for both oprcod and oprtyp) and rownum 0 before running it;
                            // FkeyNextCommand does the same.
                            if (retStatus == 0) {              
                                
                                display.setVariable("INV_ADJUSTMENT_DTL.invadjloc",
                                        efStoloc.getText());
                                display.setVariable("INV_ADJUSTMENT_DTL.oprcod", display.getVariable("UNDIR_INVADJ.oprcod"));
                                display.setVariable("INV_ADJUSTMENT_DTL.oprtyp", display.getVariable("UNDIR_INVADJ.oprcod"));
                                display.setVariable("INV_ADJUSTMENT_DTL.invadjloc", efStoloc.getText());
                                display.setVariable("INV_ADJUSTMENT_DTL.rownum", "0");

                                efPrvfrm.setText("INV_ADJUSTMENT_DTL");
                                newFrm = display.createFormLogic("INV_ADJUSTMENT_DTL");
                                newFrm.run();
                            }
                        }
                        // Once the row has been read, a fresh INV_ADJUSTMENT_DSP runs last on
                        // every branch, so its entry handler reloads the list.
                        newFrm = display.createFormLogic("INV_ADJUSTMENT_DSP");
                        newFrm.run();
                    }
                }              
            }
            return true;
        }
    }

    // Function Key Commands
    private class FkeyNextCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyNextCommand() {
            super("cmdFkeyNext", "FkeyNext", "lblFkeyNext", '2');
        }

        /**
         * Same route as the list handler but without the serial checks: validate the chosen line,
         * re-read it, then run INV_ADJUSTMENT_DTL.
         */
        public void execute(IContainer _container) throws XFormAlreadyOnStack, NullPointerException,
                ClassNotFoundException, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {

            AFormLogic newFrm = null;

            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Check if tsList has a selection.
            if (CMtfUtil.length(tsList.getText()) == 0) {
                // Asks the framework to re-enter this form when no line is selected; the queries
                // below still follow in the code.
                CMtfUtil.reenter(frmMain.getIdentifier());
            }

            try {
                retStatus = 0;
                rs = session.executeDSQL(String.format(" list rf adjust inventory where lincnt = '%s' "
                        + "     and stoloc = '%s' and wh_id = '%s'      and devcod = '%s' "
                        + "     and oprcod = '%s' and lodlvl = '%s' "
                        + " | validate part client for inventory adjustment ",
                        display.getVariable("global.retstr"), efStoloc.getText(),
                        display.getVariable("global.wh_id"), display.getVariable("global.devcod"),
                        display.getVariable("UNDIR_INVADJ.oprcod"), "D"));
            } catch (MocaException e) {
                rs = null;
                retStatus = e.getErrorCode();
            }

            // A failed validation shows the error and re-enters this form instead of running a new
            // instance, unlike the list handler.
            if (retStatus != 0) {
                frmMain.displayErrorMessage();
                CMtfUtil.reenter(frmMain.getIdentifier());
            }

            // Points the list's return column at lincnt_txt before the line is re-read by number.
            CMtfUtil.setReturnColumn(tsList, "lincnt_txt");
            try {
                retStatus = 0;
                rs = session.executeDSQL(String.format(" list rf adjust inventory where lincnt = '%s'"
                        + "      and stoloc = '%s' and wh_id = '%s'" + "      and devcod = '%s' and oprcod = '%s'"
                        + "      and lodlvl = '%s' ", display.getVariable("global.retstr"),
                        efStoloc.getText(), display.getVariable("global.wh_id"), display.getVariable("global.devcod"),
                        display.getVariable("UNDIR_INVADJ.oprcod"), "D"));
            } catch (MocaException e) {
                rs = null;
                retStatus = e.getErrorCode();
            }

            if (rs != null && retStatus == 0) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }

            // Only a successful re-read primes INV_ADJUSTMENT_DTL and runs it; a failure leaves
            // the operator on this screen with no message.
            if (retStatus == 0) {
                display.setVariable("INV_ADJUSTMENT_DTL.invadjloc",
                        efStoloc.getText());
                display.setVariable("INV_ADJUSTMENT_DTL.oprcod", display.getVariable("UNDIR_INVADJ.oprcod"));
                display.setVariable("INV_ADJUSTMENT_DTL.oprtyp", display.getVariable("UNDIR_INVADJ.oprcod"));
                display.setVariable("INV_ADJUSTMENT_DTL.invadjloc", efStoloc.getText());
                display.setVariable("INV_ADJUSTMENT_DTL.rownum", "0");

                efPrvfrm.setText("INV_ADJUSTMENT_DTL");
                newFrm = display.createFormLogic("INV_ADJUSTMENT_DTL");
                newFrm.run();
            }
        }
    }

    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        /**
         * Warns when adjustments are unfinished, resets location marks when no approval is
         * pending, clears the visible fields and returns to UNDIR_INVADJ.
         */
        public void execute(IContainer _container) throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {

            AFormLogic newFrm = null;
            int retStatus = 0;

            try {
                retStatus = 0;
                // Succeeds only if some row for this device, operation code and warehouse, not yet
                // awaiting approval, has a unit or catch quantity unequal to its scanned value;
                // the filter is not limited to efStoloc, and it uses efOprcod where the list
                // queries use UNDIR_INVADJ.oprcod.
                String cmd = String.format("[select distinct stoloc from rf_invadj   where oprcod = '%s' "
                        + "and devcod = '%s'      and wh_id = '%s'      and (untqty != scanned_qty"
                        + "           or catch_qty != scanned_ctch_qty)      and app_req_flg <> 1]",
                        efOprcod.getText(),
                        display.getVariable("global.devcod"),
                        display.getVariable("global.wh_id"));
                session.executeDSQL(cmd);

            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            // When such rows exist and promptMessageYN returns 0, a fresh INV_ADJUSTMENT_DSP runs;
            // otherwise, or once that run returns, the location checks below continue.
            if (retStatus == 0 && frmMain.promptMessageYN("stsAdjustmentIncomplete") == 0) {
                newFrm = display.createFormLogic("INV_ADJUSTMENT_DSP");
                newFrm.run();
            }

            // Check to see if they changed the location being adjusted.
            if (CMtfUtil.verify(efStoloc.getText(), "") == 0) {

                // See if the new location being adjusted had a previous
                // adjustment
                // recorded against it. Assume that the operator completed the
                // adjustment.
                try {
                    // Looks for rows at this location already marked app_req_flg = 1.
                    retStatus = 0;
                    String cmd = String.format("[select 'x' from rf_invadj   where oprcod = '%s' "
                            + "and devcod = '%s'     and wh_id = '%s' and stoloc = '%s' "
                            + "    and app_req_flg = 1]",
                            efOprcod.getText(),
                            display.getVariable("global.devcod"),
                            display.getVariable("global.wh_id"),
                            efStoloc.getText());
                    session.executeDSQL(cmd);
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }

                // Only the no-rows error triggers the reset; a found row (approval pending) or any
                // other error leaves the location marks untouched.
                if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) // No records found
                {
                    try {
                        retStatus = 0;
                        String cmd = String.format("reset rf adjustment locations   where oprcod = '%s' "
                                + "and devcod = '%s'     and wh_id = '%s' and stoloc = '%s' ",
                                efOprcod.getText(),
                                display.getVariable("global.devcod"),
                                display.getVariable("global.wh_id"),
                                efStoloc.getText());
                        session.executeDSQL(cmd);
                    } catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                }
            }

            // Clears the list and the location and load fields before leaving, so this form's next
            // entry starts empty.
            tsList.clear();
            efStoloc.clear();
            efLodnum.clear();
            efSubnum.clear();
            efDtlnum.clear();
            efPrvfrm.clear();

            // Create an instance of the class that implements the previous
            // form
            newFrm = display.createFormLogic("UNDIR_INVADJ");
            // Back always ends by running UNDIR_INVADJ, whatever the checks above returned.
            newFrm.run();

        }
    }

    private class FkeyDoneCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyDoneCommand() {
            super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
        }

        /**
         * Once the operator confirms, completes the adjustment for the location and session,
         * reports whether supervisor approval applies, deletes this device's staging rows and,
         * when no approval is needed, resets the location status before returning to UNDIR_INVADJ.
         * A prompt result other than 1 does nothing.
         */
        public void execute(IContainer _container) throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {

            AFormLogic newFrm = null;

            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            if (frmMain.promptMessageYN("dlgOkToCompleteAdjustment") == 1) {

                // Shows a processing status while the completion command runs.
                frmMain.displayMessage("stsProcessing");

                try {
                    retStatus = 0;
                    // The session number comes from INIT_POLICIES.sesnum and the operation code
                    // from efOprcod.
                    String cmd = String.format("process rf inventory adjustment complete   where devcod = '%s' "
                            + "and stoloc = '%s'     and wh_id = '%s' and sesnum = '%s'     and oprcod = '%s' ",
                            display.getVariable("global.devcod"),
                            efStoloc.getText(),
                            display.getVariable("global.wh_id"),
                            display.getVariable("INIT_POLICIES.sesnum"),
                            efOprcod.getText());
                    rs = session.executeDSQL(cmd);
                } catch (MocaException e)
                {
                    rs = null;
                    retStatus = e.getErrorCode();
                }

                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                // The adjustment could not be completed.
                if (retStatus != 0) {
                    // On failure the operator acknowledges the error and stays on this form; no
                    // cleanup runs.
                    display.beep();
                    frmMain.promptMessageAnyKey("errCompletingAdjustment");
                }

                // The adjustment was processed; acknowledge completion.
                else if (retStatus == 0) {
                    display.beep();
                    // supapp is read from the completion results and drives both the message and
                    // the location reset below.
                    efSupapp.setText(CMtfUtil.getValue(rs, "supapp"));

                    // Tell the operator whether supervisor approval applies.
                    if (CMtfUtil.verify(efSupapp.getText(), "0") == 1) {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvAdjSupApp");
                    } else if (CMtfUtil.verify(efSupapp.getText(), "0") == 0) {
                        frmMain.promptMessageAnyKey("stsAdjustmentCompleted");
                    }

                    // Delete the rf_invadj records whose app_req_flg is not 1
                    // (those with 1 are kept for approval), and the rf_seradj
                    // records no longer backed by an rf_invadj load.
                    try {
                        retStatus = 0;
                        // The rf_invadj delete runs first, so the rf_seradj not-exists test sees
                        // only rows kept for approval; eleven values fill the placeholders, and
                        // the outer rf_seradj delete filters on device, location and warehouse
                        // only, with oprcod only in the subquery.
                        String cmd = String.format("[delete from rf_invadj   where devcod = '%s' "
                                + "and stoloc = '%s'     and wh_id = '%s' "
                                + "and oprcod = '%s'     and app_req_flg <> 1] catch (-1403); "
                                + "[delete from rf_seradj   where devcod = '%s' "
                                + "and stoloc = '%s'     and wh_id = '%s'     and not exists       "
                                + "(select lodnum from rf_invadj         where devcod = '%s' "
                                + "and stoloc = '%s'           and wh_id = '%s' and oprcod = '%s' "
                                + "          and lodnum = rf_seradj.lodnum)]  catch(-1403) ;",
                                display.getVariable("global.devcod"),
                                efStoloc.getText(),
                                display.getVariable("global.wh_id"),
                                efOprcod.getText(),
                                display.getVariable("global.devcod"),
                                efStoloc.getText(),
                                display.getVariable("global.wh_id"),
                                display.getVariable("global.devcod"),
                                efStoloc.getText(),
                                display.getVariable("global.wh_id"),
                                efOprcod.getText());
                        rs = session.executeDSQL(cmd);
                    } catch (MocaException e)
                    {
                        rs = null;
                        retStatus = e.getErrorCode();
                    }

                    // If no supervisor approval is required, reset the location
                    // status.
                    if (CMtfUtil.verify(efSupapp.getText(), "0") == 0) {
                        // The reset runs after the staging deletes, for this location and
                        // warehouse only.
                        try {
                            retStatus = 0;
                            String cmd = String.format("reset location status   where stoloc = '%s' "
                                    + "and wh_id = '%s' ",
                                    efStoloc.getText(),
                                    display.getVariable("global.wh_id"));
                            rs = session.executeDSQL(cmd);
                        } catch (MocaException e)
                        {
                            rs = null;
                            retStatus = e.getErrorCode();
                        }
                    }

                    // Clear all the variables
                    efStoloc.clear();
                    // Clearing location and operation code before leaving keeps the completed
                    // values out of later queries on this form.
                    efOprcod.clear();

                    // Create an instance of the class that implements the next
                    // form
                    newFrm = display.createFormLogic("UNDIR_INVADJ");
                    // Reached after every successful completion, whether or not approval is
                    // required.
                    newFrm.run();
                } // retStatus
            } // frmMain.promptMessageYN

        }
    }

    private class FkeyDelCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyDelCommand() {
            super("cmdFkeyDel", "FkeyDel", "lblFkeyDel", '4');
        }

        /**
         * Validates the chosen line, re-reads it with mode 'S', copies its full detail into
         * INV_ADJUSTMENT_DTL variables plus the UDIA values, and runs INV_ADJUSTMENT_REF with
         * action "D".
         */
        public void execute(IContainer _container) throws XFormAlreadyOnStack, NullPointerException,
                ClassNotFoundException, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {

            AFormLogic newFrm = null;

            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Check if tsList has a selection.
            if (CMtfUtil.length(tsList.getText()) == 0) {
                // Same no-selection handling as FkeyNextCommand.
                CMtfUtil.reenter(frmMain.getIdentifier());
            }

            // Validate the item after the selection was made.
                try {
                    retStatus = 0;
                    rs = session.executeDSQL(String.format(" list rf adjust inventory where lincnt = '%s'"
                            + "      and stoloc = '%s' and wh_id = '%s'" + "      and devcod = '%s'"
                            + "      and oprcod = '%s' and lodlvl = '%s' "
                            + " | validate part client for inventory adjustment ",
                            display.getVariable("global.retstr"), efStoloc.getText(),
                            display.getVariable("global.wh_id"), display.getVariable("global.devcod"),
                            display.getVariable("UNDIR_INVADJ.oprcod"), "D"));
                } catch (MocaException e) {
                    rs = null;
                    retStatus = e.getErrorCode();
                }

                // A failed validation shows the error and runs a fresh INV_ADJUSTMENT_DSP; the
                // detail query below still follows in the code.
                if (retStatus != 0) {
                    frmMain.displayErrorMessage();

                    // The user is sent back to the form logic
                    newFrm = display.createFormLogic("INV_ADJUSTMENT_DSP");
                    newFrm.run();
                }

            // Retrieve the list of quantity discrepancies and load them
            // at the detail entry level.
            try {
                retStatus = 0;
                rs = session.executeDSQL(String.format(" list rf adjust inventory where lincnt = '%s'"
                        + "      and stoloc = '%s' and wh_id = '%s'" + "      and devcod = '%s' and oprcod = '%s'"
                        + "      and lodlvl = '%s' and mode = 'S'", display.getVariable("global.retstr"),
                        efStoloc.getText(), display.getVariable("global.wh_id"), display.getVariable("global.devcod"),
                        display.getVariable("UNDIR_INVADJ.oprcod"), "D"));
            } catch (MocaException e) {
                rs = null;
                retStatus = e.getErrorCode();
            }

            if (rs != null && retStatus == 0) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }

            // Detail values start from the row: scanned_qty and scanned_ctch_qty start at "0"
            // while tot_untqty and catch_qty take the row's untqty and catch_qty; sav_prtnum and
            // sav_prt_client_id keep copies of the part keys.
            if (retStatus == 0) {
                // Detail variables
                display.setVariable("INV_ADJUSTMENT_DTL.actual_invid",
                        CMtfUtil.getValue(rs, "invid"));
                display.setVariable("INV_ADJUSTMENT_DTL.invid", CMtfUtil.getValue(rs, "invid"));
                display.setVariable("INV_ADJUSTMENT_DTL.colnam", CMtfUtil.getValue(rs, "colnam"));
                display.setVariable("INV_ADJUSTMENT_DTL.prtnum", CMtfUtil.getValue(rs, "prtnum"));
                display.setVariable("INV_ADJUSTMENT_DTL.prt_client_id", CMtfUtil.getValue(rs, "prt_client_id"));
                display.setVariable("INV_ADJUSTMENT_DTL.lotnum", CMtfUtil.getValue(rs, "lotnum"));
                display.setVariable("INV_ADJUSTMENT_DTL.sup_lotnum", rs
                        .getString("sup_lotnum"));
                display.setVariable("INV_ADJUSTMENT_DTL.orgcod", CMtfUtil.getValue(rs, "orgcod"));
                display.setVariable("INV_ADJUSTMENT_DTL.mandte", rs.getString("mandte"));
                display.setVariable("INV_ADJUSTMENT_DTL.expire_dte", rs
                        .getString("expire_dte"));
                display.setVariable("INV_ADJUSTMENT_DTL.moca_mandte", rs.getString("mandte"));
                display.setVariable("INV_ADJUSTMENT_DTL.moca_expire_dte", rs
                        .getString("expire_dte"));
                display.setVariable("INV_ADJUSTMENT_DTL.rttn_id", rs.getString("rttn_id"));
                display.setVariable("INV_ADJUSTMENT_DTL.revlvl", CMtfUtil.getValue(rs, "revlvl"));
                display.setVariable("INV_ADJUSTMENT_DTL.supnum", CMtfUtil.getValue(rs, "supnum"));
                display.setVariable("INV_ADJUSTMENT_DTL.invsts", CMtfUtil.getValue(rs, "invsts"));
                display.setVariable("INV_ADJUSTMENT_DTL.untcas", CMtfUtil.getValue(rs, "untcas"));
                display.setVariable("INV_ADJUSTMENT_DTL.untpak", CMtfUtil.getValue(rs, "untpak"));
                display.setVariable("INV_ADJUSTMENT_DTL.catch_qty", CMtfUtil.getValue(rs, "catch_qty"));
                display.setVariable("INV_ADJUSTMENT_DTL.scanned_ctch_qty", "0");
                display.setVariable("INV_ADJUSTMENT_DTL.tot_untqty", CMtfUtil.getValue(rs, "untqty"));
                display.setVariable("INV_ADJUSTMENT_DTL.scanned_qty", "0");
                display.setVariable("INV_ADJUSTMENT_DTL.sav_prtnum", CMtfUtil.getValue(rs, "prtnum"));
                display.setVariable("INV_ADJUSTMENT_DTL.sav_prt_client_id", CMtfUtil.getValue(rs, "prt_client_id"));
                display.setVariable("INV_ADJUSTMENT_DTL.audit_lvl", CMtfUtil.getValue(rs, "audit_lvl"));

                // INV INFO
                display.setVariable("INV_ADJUSTMENT_DTL.dstloc", "PERM-ADJ-LOC");
                // invadjloc is set here and again under INV DETAIL with the same value.
                display.setVariable("INV_ADJUSTMENT_DTL.invadjloc",
                        efStoloc.getText());
                display.setVariable("INV_ADJUSTMENT_DTL.oprcod", display.getVariable("UNDIR_INVADJ.oprcod"));
                display.setVariable("INV_ADJUSTMENT_DTL.oprtyp", display.getVariable("UNDIR_INVADJ.oprcod"));

                // INV DETAIL
                display.setVariable("INV_ADJUSTMENT_DTL.invadjloc", efStoloc.getText());
                display.setVariable("INV_ADJUSTMENT_DTL.rownum", "0");
                // INV_ADJUSTMENT_REF gets action "D" here and "C" from FkeyAddCommand, with this
                // form as its return form in both cases.
                display.setVariable("INV_ADJUSTMENT_REF.action", "D");
                display.setVariable("INV_ADJUSTMENT_REF.return_frm", "INV_ADJUSTMENT_DSP");
                
                //UDIA
                wmdMtf.getUdia().setUpFormFromRs(display , "UDIA_DISPLAY" , rs);

                // The reference form runs only when the mode 'S' query succeeded; otherwise none
                // of these variables are set.
                newFrm = display.createFormLogic("INV_ADJUSTMENT_REF");
                newFrm.run();
            }

        }
    }

    private class FkeyAddCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyAddCommand() {
            super("cmdFkeyAdd", "FkeyAdd", "lblFkeyAdd", '3');
        }

        /**
         * Sends the operator to INV_ADJUST_IDENTIFY with the same presets used when the location
         * is empty, telling INV_ADJUSTMENT_REF to use action "C" and return to this form.
         */
        public void execute(IContainer _container) throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {

            AFormLogic newFrm = null;

            display.setVariable("INV_ADJUST_IDENTIFY.stoloc", efStoloc.getText());
            display.setVariable("INV_ADJUST_IDENTIFY.sesnum", display.getVariable("INIT_POLICIES.sesnum"));
            display.setVariable("INV_ADJUST_IDENTIFY.oprcod", display.getVariable("UNDIR_INVADJ.oprcod"));
            // cntbat is cleared so the identify form does not start with a count batch from an
            // earlier visit.
            display.clearField("INV_ADJUST_IDENTIFY.cntbat");
            display.setVariable("INV_ADJUSTMENT_REF.return_frm", "INV_ADJUSTMENT_DSP");
            display.setVariable("INV_ADJUSTMENT_REF.action", "C");

            // Create an instance of the class that implements the next form
            newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
            newFrm.run();
        }
    }

    /**
     * Hides the carrier fields on each form entry; it also hides efLodnum and efSubnum, which the
     * constructor made visible, while efStoloc keeps its visibility.
     */
    public void resetSecondaryFields() throws InterruptedException {
        efLodlvl.setVisible(false);
        efLodnum.setVisible(false);
        efMandte.setVisible(false);
        efNumrows.setVisible(false);
        efNxtLodlvl.setVisible(false);
        efPrtClientId.setVisible(false);
        efPrtnum.setVisible(false);
        efPrvfrm.setVisible(false);
        efSerLvl.setVisible(false);
        efSeradjId.setVisible(false);
        efSubnum.setVisible(false);
        efExpiredte.setVisible(false);
        efDtlnum.setVisible(false);
    }
}

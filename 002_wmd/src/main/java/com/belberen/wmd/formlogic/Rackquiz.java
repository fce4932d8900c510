/*
 * Shows one inventory record at a time from the result set returned by wmdMtf.getRackQuizRS(),
 * with location, load, part, lot, status, quantities and a "n of m" counter. The constructor
 * builds a single segment of read-only fields plus one enabled acknowledgement field, and binds
 * hidden function-key commands. Each time a RACKQUIZ form logic is entered,
 * RackquizActions.onFormEntry advances the cursor by one row and fills the fields. The Next, Prev
 * and Goto paths move the cursor so that this advance lands on the wanted record, then run a fresh
 * RACKQUIZ. When the form is reached from RECOVER_FROM_LOST, the Back and Done keys write flags
 * for that form and return to it, and running past the last record wraps to the first.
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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

public class Rackquiz extends AFormLogic
{

    /**
     * Widget callbacks for the whole form; its onFormEntry loads the current record and its
     * onFormExit opens the next one.
     */
    private IWidgetActionValidator          actRackQuiz;

    private IFormSegment                    segDef;

    /**
     * Acknowledgement field, and the only field enabled for input, so focus returns here whenever
     * Goto mode closes.
     */
    private IEntryField                     efAckFlg;

    private IEntryField                     efCatchQty;

    private IEntryField                     efFtpCod;

    private IEntryField                     efInvSts;

    private IEntryField                     efLodNum;

    private IEntryField                     efLotNum;

    private IEntryField                     efSupLotNum;

    private IEntryField                     efOrgCod;

    private IEntryField                     efPrtClientId;

    private IEntryField                     efPrtNum;

    /**
     * Holds a "*" that is shown only when the part number is wider than its field.
     */
    private IEntryField                     efPrtnumInd;

    private IEntryField                     efRevLvl;

    private IEntryField                     efStoLoc;

    private IEntryField                     efSupNum;

    private IEntryField                     efUntCas;

    private IEntryField                     efUntPak;

    private IEntryField                     efUntQty;

    /**
     * Shows "recnum of totrec" and is hidden while the Goto prompt is open.
     */
    private IEntryField                     efPageNum;

    /**
     * Label for the Goto prompt; its text is loaded in FkeyGotoCommand and it is shown only in
     * Goto mode.
     */
    private IEntryField                     efGoto;

    /**
     * Input for the record number to jump to; GotoActions handles it when the user leaves the
     * field.
     */
    private IEntryField                     efGotoPage;

    private ICommand                        cmdFkeyBack;

    private ICommand                        cmdFkeyNext;

    private ICommand                        cmdFkeyGoto;

    private ICommand                        cmdFkeyPrev;

    private ICommand						cmdFkeyDone;

    private ICommand                        cmdFkeyItmDtl;

    /**
     * Holds the name of a display variable, not its value; onFormEntry reads that variable and
     * compares it with "Y".
     */
    private String                          is3PLInstalled;
    
    /**
     * Shared helper taken from the session's global object map; it supplies the record cursor, the
     * UDIA check and the custom date formatting.
     */
    private final CWmdMtfUtil       		wmdMtf;

    /**
     * Attached only to efGotoPage, so GotoActions runs just for the Goto input.
     */
    private IWidgetActionValidator          actGotoPage;

    /**
     * Builds the form once per RACKQUIZ form logic. Each record shown and each navigation step
     * runs the constructor again, because those paths create a new form logic.
     */
    public Rackquiz(IDisplay dsp) throws Exception
    {

        /* Initialize the super class. */
        super(dsp);

        /*
         * Create the main form of the form logic class, and the corresponding
         * action and logic object for this form.
         */
        frmMain = display.createForm("RACKQUIZ");
        // The action object must be registered on the form before interact() so that the entry and
        // exit callbacks fire.
        actRackQuiz = new RackquizActions();
        frmMain.addWidgetAction(actRackQuiz);

        /* Create the segment and assign it a variable name of 'segDef' */
        segDef = frmMain.createSegment("segDef", false);

        /* Set the form title */
        frmMain.setTitle("ttlRackQuiz");

        // Display fields are disabled and not required, so the user can only read them; efAckFlg
        // further down is the one enabled exception.
        efStoLoc = segDef.createEntryField("stoloc", "lblStoLoc");
        efStoLoc.setEnabled(false);
        efStoLoc.setVisible(true);
        efStoLoc.setEntryRequired(false);

        /* 3PL Additions */
        efPrtClientId = segDef.createEntryField("prt_client_id", "lblPrtClientId");
        // Hidden by default; onFormEntry reveals it only when the 3PL policy variable is "Y".
        efPrtClientId.setVisible(false);

        efPrtNum = segDef.createEntryField("prtnum", "lblPrtNum");
        efPrtNum.setEnabled(false);
        efPrtNum.setVisible(true);
        efPrtNum.setEntryRequired(false);

        // PrtnumInd flags a part number too long for its field
        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        // clearForm in onFormEntry wipes this text, which is why onFormEntry sets "*" again.
        efPrtnumInd.setText("*");

        efFtpCod = segDef.createEntryField("ftpcod", "lblFtpCod");
        efFtpCod.setEnabled(false);
        efFtpCod.setVisible(true);
        efFtpCod.setEntryRequired(false);

        efLodNum = segDef.createEntryField("lodnum", "lblLodNum");
        efLodNum.setEnabled(false);
        efLodNum.setVisible(true);
        efLodNum.setEntryRequired(false);

        efInvSts = segDef.createEntryField("invsts", "lblInvSts");
        efInvSts.setEnabled(false);
        efInvSts.setVisible(true);
        efInvSts.setEntryRequired(false);

        efLotNum = segDef.createEntryField("lotnum", "lblLotNum");
        efLotNum.setEnabled(false);
        efLotNum.setVisible(true);
        efLotNum.setEntryRequired(false);

        efSupLotNum = segDef.createEntryField("sup_lotnum", "lblSupLotNum");
        efSupLotNum.setEnabled(false);
        efSupLotNum.setVisible(true);
        efSupLotNum.setEntryRequired(false);

        efUntPak = segDef.createEntryField("untpak", "lblUntPak");
        efUntPak.setEnabled(false);
        efUntPak.setVisible(true);
        efUntPak.setEntryRequired(false);

        efOrgCod = segDef.createEntryField("orgcod", "lblOrgCod");
        efOrgCod.setEnabled(false);
        efOrgCod.setVisible(true);
        efOrgCod.setEntryRequired(false);

        efUntCas = segDef.createEntryField("untcas", "lblUntCas");
        efUntCas.setEnabled(false);
        efUntCas.setVisible(true);
        efUntCas.setEntryRequired(false);

        efRevLvl = segDef.createEntryField("revlvl", "lblRevLvl");
        efRevLvl.setEnabled(false);
        efRevLvl.setVisible(true);
        efRevLvl.setEntryRequired(false);

        efUntQty = segDef.createEntryField("untqty", "lblUntQty");
        efUntQty.setEnabled(false);
        efUntQty.setVisible(true);
        efUntQty.setEntryRequired(false);

        efSupNum = segDef.createEntryField("supnum", "lblSupnum");
        efSupNum.setEnabled(false);
        efSupNum.setVisible(true);
        efSupNum.setEntryRequired(false);

        efCatchQty = segDef.createEntryField("catch_qty", "lblCatQty");
        efCatchQty.setEnabled(false);
        efCatchQty.setVisible(true);
        efCatchQty.setEntryRequired(false);

        // The only enabled field, so the cursor rests here when the form is shown.
        efAckFlg = segDef.createEntryField("ackflg");
        efAckFlg.setEnabled(true);
        efAckFlg.setVisible(true);
        efAckFlg.setEntryRequired(false);

        efPageNum = segDef.createEntryField("recnum");
        efPageNum.setEnabled(false);
        efPageNum.setVisible(true);
        efPageNum.setEntryRequired(false);

        // Goto command
        efGoto = segDef.createEntryField("goto");
        // The Goto label and input start hidden; FkeyGotoCommand reveals them and GotoActions
        // hides them again.
        efGoto.setEnabled(false);
        efGoto.setVisible(false);
        efGoto.setEntryRequired(false);

        efGotoPage = segDef.createEntryField("gotopage");
        efGotoPage.setEnabled(false);
        efGotoPage.setVisible(false);
        efGotoPage.setEntryRequired(false);
        actGotoPage = new GotoActions();
        efGotoPage.addWidgetAction(actGotoPage);

        /*
         * Bind the Fkey commands to the form.
         */

        cmdFkeyGoto = new FkeyGotoCommand();
        // All command objects are created hidden but bound to key codes, so their keys still work
        // even though no button label is shown.
        cmdFkeyGoto.setVisible(false);
        frmMain.bind(cmdFkeyGoto);
        cmdFkeyGoto.bind(WMDConstants.VK_FKEY_GOTO_PAGE);

        is3PLInstalled = "INIT_POLICIES.is3plinstalled";

        // Removes the framework's default Tools command, and further down its Cancel command,
        // leaving only the keys bound here.
        frmMain.unbind(frmMain.getToolsCommand());

        cmdFkeyNext = new FkeyNextCommand();
        cmdFkeyNext.setVisible(false);
        frmMain.bind(cmdFkeyNext);
        cmdFkeyNext.bind(WMDConstants.VK_FKEY_NEXT);

        frmMain.unbind(frmMain.getCancelCommand());

        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        cmdFkeyPrev = new FkeyPrevCommand();
        cmdFkeyPrev.setVisible(false);
        frmMain.bind(cmdFkeyPrev);
        cmdFkeyPrev.bind(WMDConstants.VK_FKEY_PREVIOUS);

        cmdFkeyDone = new FkeyDoneCommand();
        cmdFkeyDone.setVisible(false);
        frmMain.bind(cmdFkeyDone);
        cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);

        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
        
        // Looked up after super(dsp) has set up the session; onFormEntry dereferences this field
        // without a null check.
        wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF"); 
        
        log.trace("Succesfully instantiated [" + this.getClass().getName()
                + "] form class.");

    }

    /**
     * Hands control to the form loop; from here the RackquizActions callbacks and the bound
     * commands drive the screen.
     */
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack
    {
        // Control stays inside interact() while the user works; navigation runs new RACKQUIZ form
        // logics from the callbacks instead of returning here.
        frmMain.interact();

    }
    
    /**
     * Record cursor, reloaded from wmdMtf on every form entry; recnum and totrec on the current
     * row drive all navigation.
     */
    private MocaResults rs;
    
    private class RackquizActions extends CWidgetActionAdapter
    {

        /**
         * Advances the cursor one row and shows it, so the cursor's position before entry decides
         * which record appears. With no row left, it either wraps to the first record or leaves
         * the form, depending on the previous form.
         */
        public boolean onFormEntry(IForm frm) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults titleRs = null;
            MocaResults expAreaRs = null;
            String trec = null;
            int retStatus = 0;

            // Cursor is read before clearForm so the navigation logic further down sees the
            // position left by whichever command opened this form.
            rs = wmdMtf.getRackQuizRS();

            frmMain.clearForm();
            efPrtnumInd.setText("*");
            efPrtnumInd.setVisible(false);

            String title = "ttlRackQuiz";
            // A RACKQUIZ opened from RECOVER_FROM_LOST gets the confirm title; the else branch
            // keeps the default set just above.
            if (display.getPreviousFormOnStack().getIdentifier().equals(
                    "RECOVER_FROM_LOST")) {
                title = "ttlRackQuizConfirm";
            } else {
                title = "ttlRackQuiz";            	
            }

            // display form title.
            try {
                titleRs = null;
                retStatus = 0;
                // Looks up the localized title text for the chosen id, filtered by the session's
                // add-on id and the display's locale.
                titleRs = session
                        .executeDSQL("  get rdt mls catalog where mls_id = ['"
                                + title + "']"
                                + "  and prod_id = 'LES' "
                                + "  and addon_id = '"
                                + display.getSession().getGlobalVar("ADDON_ID")
                                + "'"
                                + "  and locale_id = '"
                                + display.getVariable("global.locale_id") + "' "
                                + "  and appl_id = 'LES' "
                                + "  and frm_id = 'LES'");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            // Any MocaException leaves retStatus nonzero and skips setTitle, so the form keeps the
            // title set in the constructor.
            if (retStatus == 0) {
                titleRs.next();
                frm.setTitle(titleRs.getString("mls_text"));
            }

            // Reveals the client id field only for 3PL; otherwise it stays hidden from the
            // constructor, though its text is still filled further down.
            if (display.getVariable(is3PLInstalled).equals("Y")) {
                efPrtClientId.setEnabled(false);
                efPrtClientId.setVisible(true);
                efPrtClientId.setEntryRequired(false);
            }

            if (rs.hasNext()) {

                // This next() is the step every navigation path relies on: they move the cursor to
                // the row before the target and let this call reach it.
                rs.next();

                // Builds the counter, e.g. recnum "3" and totrec "12" give "3 of 12"; trimming
                // first removes padding before the join.
                trec = rs.getString("recnum");
                trec = trec.trim() + " of " + rs.getString("totrec");
                trec = trec.trim();
                efPageNum.setText(trec);

                /*
                 * If this location is in an Expected staging area,
                 * display the translated ML string for "Expected".
                 */

                try {
                    retStatus = 0;
                    // A bracketed SQL query that tests whether this location is in an area whose
                    // expflg is 1, within the current warehouse.
                    expAreaRs = session
                            .executeDSQL("    [select 1 from aremst, locmst  "
                                    + "     where locmst.wh_id = '"
                                    + display.getVariable("global.wh_id") + "'"
                                    + "        and aremst.arecod = locmst.arecod "
                                    + "        and aremst.expflg = 1 "
                                    + "        and locmst.stoloc  = '"
                                    + rs.getString("stoloc") + "']");
                    expAreaRs.next();
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                // On success the real location is hidden behind the catalog text for "expected";
                // any MocaException shows the raw stoloc instead.
                if (retStatus == 0) {
                    efStoLoc.setText(session.getMlsCatalogEntry("expected"));
                } else {
                    efStoLoc.setText(rs.getString("stoloc"));
                }
                efLodNum.setText(rs.getString("lodnum"));
                efPrtNum.setText(rs.getString("prtnum"));
                efPrtClientId.setText(rs.getString("prt_client_id"));
                efLotNum.setText(rs.getString("lotnum"));
                efSupLotNum.setText(rs.getString("sup_lotnum"));
                efRevLvl.setText(rs.getString("revlvl"));
                efOrgCod.setText(rs.getString("orgcod"));
                efSupNum.setText(rs.getString("supnum"));
                efInvSts.setText(rs.getString("invsts"));
                efFtpCod.setText(rs.getString("ftpcod"));
                efUntPak.setText(rs.getString("untpak"));
                efUntCas.setText(rs.getString("untcas"));
                efUntQty.setText(rs.getString("untqty"));
                efCatchQty.setText(rs.getString("catch_qty"));
                
                // Copies the record's inventory attributes into UDIA_DISPLAY variables, which the
                // UDIA_DISPLAY form opened in onFormExit can read.
                if (wmdMtf.getUdia().isUdiaCaptureNeeded()) {

                    display.setVariable("UDIA_DISPLAY.untqty", rs.getString("untqty"));
                    display.setVariable("UDIA_DISPLAY.invtid", rs.getString("lodnum"));
                    
                    display.setVariable("UDIA_DISPLAY.inv_attr_str1", rs.getString("inv_attr_str1")); 
                    display.setVariable("UDIA_DISPLAY.inv_attr_str2", rs.getString("inv_attr_str2"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_str3", rs.getString("inv_attr_str3"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_str4", rs.getString("inv_attr_str4"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_str5", rs.getString("inv_attr_str5"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_str6", rs.getString("inv_attr_str6"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_str7", rs.getString("inv_attr_str7"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_str8", rs.getString("inv_attr_str8"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_str9", rs.getString("inv_attr_str9"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_str10", rs.getString("inv_attr_str10"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_str11", rs.getString("inv_attr_str11"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_str12", rs.getString("inv_attr_str12"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_str13", rs.getString("inv_attr_str13"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_str14", rs.getString("inv_attr_str14"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_str15", rs.getString("inv_attr_str15"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_str16", rs.getString("inv_attr_str16"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_str17", rs.getString("inv_attr_str17"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_str18", rs.getString("inv_attr_str18"));

                    display.setVariable("UDIA_DISPLAY.inv_attr_int1", rs.getString("inv_attr_int1"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_int2", rs.getString("inv_attr_int2"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_int3", rs.getString("inv_attr_int3"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_int4", rs.getString("inv_attr_int4"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_int5", rs.getString("inv_attr_int5"));

                    display.setVariable("UDIA_DISPLAY.inv_attr_flt1", rs.getString("inv_attr_flt1"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_flt2", rs.getString("inv_attr_flt2"));
                    display.setVariable("UDIA_DISPLAY.inv_attr_flt3", rs.getString("inv_attr_flt3"));

                    String frmId = frm.getUniqueId();
                    
                    // Dates are first rendered as yyyyMMddHHmmss, then passed with their attribute
                    // name and this form's id to wmdMtf for the custom display format.
                    SimpleDateFormat dfDest = new SimpleDateFormat("yyyyMMddHHmmss");
                    String strDate = null;
                    
                    // Null dates are skipped, so this call sets no value for those variables.
                    if (!rs.isNull("inv_attr_dte1")) {                    
	                    strDate = dfDest.format(rs.getDateTime("inv_attr_dte1"));    
	                    strDate = wmdMtf.getDateInCustomFormat("inv_attr_dte1", strDate, frmId);	            
	                    display.setVariable("UDIA_DISPLAY.inv_attr_dte1", strDate);
                    }
                    
                    if (!rs.isNull("inv_attr_dte2")) {
	                    strDate = dfDest.format(rs.getDateTime("inv_attr_dte2"));
	                    strDate = wmdMtf.getDateInCustomFormat("inv_attr_dte2", strDate, frmId);	            
	                    display.setVariable("UDIA_DISPLAY.inv_attr_dte2", strDate);
                    }

                    // Tells the UDIA form which screen called it and which mode to use.
                    display.setVariable("UDIA_DISPLAY.prevForm", "RACKQUIZ");
                    display.setVariable("UDIA_DISPLAY.displayMode", "1");                    
                    
                }
                
            } else {
                // Past the last record. From RECOVER_FROM_LOST the cursor is reset and a new
                // RACKQUIZ is run, so the list wraps to record 1. Otherwise the user is sent back,
                // with INV_SUMMARY_DSP told that RACKQUIZ was the previous form.
                if (display.getPreviousFormOnStack().getIdentifier().equals(
                        "RECOVER_FROM_LOST")) {
                    display.beep();
                    frmMain.promptMessageAnyKey("stsLastInventoryDisplayed");
                    rs.reset();
                    newFrm = display.createFormLogic("RACKQUIZ");
                    newFrm.run();
                } else {
                    display.beep();
                    frmMain.promptMessageAnyKey("stsLastInventoryDisplayed");
                    log.trace("Last inventory displayed in RACKQUIZ");
                    display.setVariable("INV_SUMMARY_DSP.prevform", "RACKQUIZ");
                    frmMain.formBack();
                }
            }
            // Runs after the fields are filled so the width check sees this record's part number.
            setPrtnumIndicator();
            display.beep();
            return (true);
        }

        /**
         * Leaving the form shows the UDIA form first when capture is needed, then runs a new
         * RACKQUIZ whose entry advances to the following record.
         */
        public boolean onFormExit(IForm frm) throws Exception
        {
            AFormLogic newFrm = null;

            frmMain.resetMessageLine();


            if (wmdMtf.getUdia().isUdiaCaptureNeeded()) {
                log.debug("UDIA display is needed");
                // SHOW_FORM flow, run before the next RACKQUIZ so the attributes copied in
                // onFormEntry are still the ones for the record just shown.
                newFrm = display.createFormLogic("UDIA_DISPLAY", MtfConstants.EFlow.SHOW_FORM);            
                newFrm.run();      
            }
            
            newFrm = display.createFormLogic("RACKQUIZ");
            newFrm.run();

            return (true);

        }

    }

    /**
     * Key '1' returns to the previous form.
     */
    private class FkeyBackCommand extends ACommand
    {
    	private static final long serialVersionUID = 0L;
    	public FkeyBackCommand()
        {

            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(IContainer container) throws XFormAlreadyOnStack
        {

            // When called from RECOVER_FROM_LOST, sets move_cancelled to "1" so that form can see
            // the move was not confirmed.
            if (display.getPreviousFormOnStack().getIdentifier().equals("RECOVER_FROM_LOST")) {
                display.setVariable("RECOVER_FROM_LOST.move_cancelled", "1");
                frmMain.formBack();
            }

            display.setVariable("INV_SUMMARY_DSP.prevform", "RACKQUIZ");
            frmMain.formBack();

        }
    }

    /**
     * Key '2' moves to the next record, wrapping from the last back to the first.
     */
    private class FkeyNextCommand extends ACommand
    {

        private static final long serialVersionUID = 0L;
        public FkeyNextCommand()
        {

            super("cmdFkeyNext", "FkeyNext", "lblFkeyNext", '2');

        }

        @Override
        public void execute(IContainer container)
                throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;

            // Does nothing when no cursor is loaded.
            if (rs != null) {
                // On the last row, e.g. record 3 of 3, reset so the new form's next() shows record
                // 1. Otherwise the cursor is left on the current row and the next() call in
                // onFormEntry gives the following one.
                if (rs.getInt("recnum") == rs.getInt("totrec")) {
                    rs.reset();
                }
                newFrm = display.createFormLogic("RACKQUIZ");
                newFrm.run();
            }
        }
    }

    /**
     * Key '3' moves to the previous record, wrapping from the first to the last. It leaves the
     * cursor one row before the target, because onFormEntry always calls next().
     */
    private class FkeyPrevCommand extends ACommand
    {

        private static final long serialVersionUID = 0L;
        public FkeyPrevCommand()
        {

            super("cmdFkeyPrevCommand", "FkeyPrevCommand",
                    "lblFkeyPrevious", '3');

        }

        /**
         * Holds the form logic created by the latest execute call.
         */
        AFormLogic newFrm = null;

        @Override
        public void execute(IContainer _container) throws NullPointerException,
                ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
                XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            int curRow = 0;
            int totRow = 0;
            int prevRow = 0;

            if (rs != null) {
                curRow = rs.getInt("recnum");
                totRow = rs.getInt("totrec");

                // If we are on record 1, set the rs pointer to the last record
                if (curRow == 1) {
                    // From record 1 of 5 this advances until recnum is 4, so the new form shows
                    // record 5. With 2 records no move is needed: the cursor stays on 1 and next()
                    // shows 2. With 1 record, onFormEntry finds no row and takes its end-of-list
                    // path.
                    if (totRow > 2) {
                        while (rs.next()) {
                            // Get the record number and test it
                            curRow = rs.getInt("recnum");
                            if (curRow == totRow - 1) {
                                break;
                            }
                        }
                    }
                }
                // Dont need to reset then go back one, we already on rec 1
                else if (curRow == 2) {
                    // From record 2, reset alone is enough: next() in onFormEntry then yields
                    // record 1.
                    rs.reset();
                } else {
                    // From record 5, this resets and advances until recnum is 3, so the new form
                    // shows record 4.
                    rs.reset();
                    while (rs.next()) {
                        // Get the record number and test it
                        prevRow = rs.getInt("recnum");
                        if (prevRow == curRow - 2) {
                            break;
                        }
                    }
                }
            }
            // Runs even when rs is null; the new form then loads its own cursor.
            newFrm = display.createFormLogic("RACKQUIZ");
            newFrm.run();
        }
    }


    /**
     * Key '8' opens Goto mode: it shows the label and input and hides the page counter. The jump
     * itself happens in GotoActions when the user leaves the input.
     */
    private class FkeyGotoCommand extends ACommand
    {

        private static final long serialVersionUID = 0L;
        public FkeyGotoCommand()
        {

            super("cmdFkeyGotoCommand", "FkeyGotoCommand", "lblFkeyGotoPage",
                    '8');

        }

        @Override
        public void execute(IContainer _container)
        {
            // This local shadows the form's record cursor, so the label lookup does not move the
            // record position.
            MocaResults rs = null;
            String gotoText = "Goto:";

            /* Get message for field */
            try {
                rs = null;
                // Fetches the localized Goto label for the RF variant; any MocaException is
                // swallowed and the "Goto:" default stays.
                rs = session.executeDSQL("get mls text     "
                        + "where mls_id    = 'lblFkeyGoto'       "
                        + "and locale_id = '"
                        + display.getVariable("global.locale_id")
                        + "'" + "      and vartn     = 'RF' "
                        + "      and prod_id   = 'WM' ");
                rs.next();
                gotoText = rs.getString("mls_text");
            } catch (MocaException e) {
            }
            efGoto.setEnabled(false);
            efGoto.setVisible(true);
            efGoto.setText(gotoText);
            efGotoPage.setEnabled(true);
            efGotoPage.setVisible(true);
            // Clears any earlier entry and focuses the input, so leaving it triggers
            // GotoActions.onFieldExit.
            efGotoPage.clear();
            efPageNum.setVisible(false);
            efGotoPage.setFocus();

        }

    }

    /**
     * Opens ITEM_DETAIL for the part and client id now shown on screen.
     */
    private class FkeyItmDtlCommand extends ACommand
    {

        private static final long serialVersionUID = 0L;
        public FkeyItmDtlCommand()
        {

            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl",
                    '2');

        }

        @Override
        public void execute(IContainer _container)
                throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, MocaException
        {
            // Created first so the ITEM_DETAIL variables can be set before run() shows it.
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            display.setVariable("ITEM_DETAIL.prt_num", efPrtNum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id",
                    efPrtClientId.getText());
            newForm.run();
        }
    }

    /**
     * Shows the "*" marker when the part number text is longer than its field, e.g. 14 characters
     * in a field 10 wide.
     */
    private void setPrtnumIndicator()
    {

        if (efPrtNum.getText().length() > efPrtNum.getWidth()) {
            efPrtnumInd.setVisible(true);
        } else {
            efPrtnumInd.setVisible(false);
        }
    }

    /**
     * Validates the Goto input and moves the cursor, then always closes Goto mode and shows the
     * page counter again.
     */
    private class GotoActions extends CWidgetActionAdapter
    {

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {

            AFormLogic newFrm = null;
            int curRow = 0;
            int totRow = 0;
            int fldVal = 0;

            String params = "";

            // Goto 0 cancels Goto mode
            if (efGotoPage.getText().equals("0")) {

                efGoto.setVisible(false);
                efGotoPage.setVisible(false);
                efPageNum.setVisible(true);
                efAckFlg.setFocus();
                return true;
            }

            try {
                fldVal = Integer.parseInt(efGotoPage.getText());
            } catch (NumberFormatException e) {
                // Text that is not a number becomes 0, which then fails the range check further
                // down.
                fldVal = 0;
            }

            // Check bounding
            if (rs != null) {
                // With no cursor, both stay 0, so no value can pass the range check and the error
                // shows "end= 0".
                curRow = rs.getInt("recnum");
                totRow = rs.getInt("totrec");
            }

            // Jumps only to a different record between 1 and totrec. Passing this check needs
            // totRow of at least 1, which only happens when rs was not null, so the reset on the
            // next line cannot see a null cursor.
            if (fldVal != curRow && fldVal <= totRow && fldVal >= 1) {

                // Need to reset the cursor back to row 1
                rs.reset();

                // Goto record number
                while (fldVal > 1 && rs.next()) {
                    // Get the record number and test it
                    curRow = rs.getInt("recnum");
                    if (curRow == fldVal - 1) {
                        break;
                    }
                }

                // Start over, we are good to go
                efGoto.setVisible(false);
                efGotoPage.setVisible(false);
                efPageNum.setVisible(true);
                newFrm = display.createFormLogic("RACKQUIZ");
                newFrm.run();

                return true;

            }

            // Not within bounds, or already on the requested record
            params = "start= 1|end= " + totRow;
            efGoto.setVisible(false);
            efGotoPage.setVisible(false);
            efPageNum.setVisible(true);
            efAckFlg.setFocus();

            // Asking for the record already shown just closes Goto mode without a message.
            if (fldVal != curRow) {
                frmMain.promptMessageWParms("errNumberNotWithinRange", params);
            }
            return true;

        }
    }

    /**
     * Key '6' confirms. From RECOVER_FROM_LOST it sets move_authorized to "1" and returns there;
     * otherwise it opens UNDIR_RACKQUIZ.
     */
    private class FkeyDoneCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyDoneCommand()
        {

            super("cmdFkeyDone", "FkeyDone", "lblFkeyDone",
                    '6');

        }

        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack,
                NullPointerException, ClassNotFoundException, XInvalidState,
                XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {

            AFormLogic newFrm = null;

            if (display.getPreviousFormOnStack().getIdentifier().equals("RECOVER_FROM_LOST")) {
                display.setVariable("RECOVER_FROM_LOST.move_authorized", "1");
                frmMain.formBack();
            } else {
             	newFrm = display.createFormLogic("UNDIR_RACKQUIZ");
                newFrm.run();            	
            }
        }
    }

    private final static String STS_LST_LINE = "stsLastInventoryDisplayed";

    /**
     * Used for trace and debug messages on construction, the end of the list and the UDIA check.
     */
    private static final Logger log = Logger.getLogger(Rackquiz.class);
    
}

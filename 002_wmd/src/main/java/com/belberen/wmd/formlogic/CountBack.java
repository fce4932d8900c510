/*
 * Runs the count-back screen: it shows the location, load, part and expected quantity from a
 * pickup, lets the operator count what remains by footprint and up to six unit rows, and compares
 * the result with an on-hand sum built by setStoqty. The constructor builds the widgets and binds
 * the handlers. CountBackActions.onFormEntry fills the screen on either a first-count path or a
 * polling path, chosen by the hidden cycflg field. Hidden entry fields carry the state the
 * handlers share. A match resets the location and returns; a confirmed mismatch logs it, creates
 * count work and re-enters this form or COUNT_AUDIT.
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
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;

/**
 * Form logic for COUNT_BACK. Every widget lives in segDef, and the inner handler classes reach
 * shared state through CountBack.this. In this class a CMtfUtil.verify result of 1 is the branch
 * taken for equal texts and 0 the branch for different texts. The quantity handlers make the same
 * untqty-versus-stoqty decision with String.equals, so both paths split the same way.
 */
public class CountBack
        extends AFormLogic
{
    /**
     * Adapter attached to the form as a whole. Its onFormEntry runs on each entry and decides
     * which fields are shown, filled or locked.
     */
    public IWidgetActionValidator actCountBack;
    /**
     * The only segment of the form. The constructor creates every label and entry field inside it.
     */
    public IFormSegment segDef;
    private IStaticText labLblFtpcod;
    private IStaticText labLblLodnum;
    private IStaticText labLblLotnum;
    private IStaticText labLblOrgcod;
    private IStaticText labLblPrtnum;
    private IStaticText labLblRemqty;
    private IStaticText labLblRevlvl;
    private IStaticText labLblStoloc;
    private IStaticText labLblUntqty;
    private IStaticText labLblWrkref;
    /**
     * Hidden. It is set from the asged column returned by the count-batch command in the Done
     * handler, and a value of "1" sends the flow to COUNT_AUDIT before this form is run again.
     */
    public IEntryField efAsged;
    /**
     * Hidden field used as a text buffer. setStoqty assembles its on-hand query here piece by
     * piece and then executes the finished text.
     */
    public IEntryField efCmd;
    /**
     * Hidden count batch and count group. They are filled from the count-batch command in the Done
     * handler or from the open count-work lookup on the polling path, and are handed to
     * COUNT_AUDIT through its display variables.
     */
    public IEntryField efCntbat;
    public IEntryField efCntgrp;
    /**
     * Hidden. No statement in this class assigns it, so its value comes from the cntbck_cmpl_flg
     * column that getResults publishes after the completion check. A value of "1" ends the polling
     * path.
     */
    public IEntryField efCntbckCmplFlg;
    /**
     * Hidden two-press toggle for Done on a mismatch. With "0", the next press warns and sets it
     * to "1". With "1", the next press logs the discrepancy and sets it back to "0". onFormEntry
     * resets it to "0" unless the previous form is COUNT_BACK.
     */
    public IEntryField efCntbckCnfmFlg;
    /**
     * Hidden. Holds stoqty minus untqty as computed by the database in the Done handler, and is
     * sent with the discrepancy log.
     */
    public IEntryField efCntbckQty;
    /**
     * Hidden mode switch read by onFormEntry. "1" selects the polling path with the loop timer;
     * any other text selects the first-count path. The Done handler and the quantity handlers set
     * it before they return or run the form again.
     */
    public IEntryField efCycflg;
    public IEntryField efFtpcod;
    public IWidgetActionValidator actFtpcod;
    /**
     * Hidden copy of PICKUP_A.lodnumP. On the polling path, row one's quantity is shown only when
     * this equals "0".
     */
    public IEntryField efLodflg;
    public IEntryField efLodnum;
    public IEntryField efLotnum;
    /**
     * Hidden status line. On the polling path it becomes a visible, read-only display of the
     * catalog text for stsCountBack.
     */
    public IEntryField efMsgflda;
    public IEntryField efOrgcod;
    /**
     * Hidden expected quantity, produced on entry when PRCS_UOM converts the pick quantity. The
     * first Done press on a mismatch restores efUntqty from it.
     */
    public IEntryField efPckqtyEach;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    /**
     * Marker preset to "*". setPrtnumIndicator shows it when the part number text is longer than
     * the part field's width.
     */
    public IEntryField efPrtnumInd;
    /**
     * Hidden name of the form that led here. PICKUP_A and PICKUP_B select which display variables
     * fill the screen. This class only reads it, and it clears it just before each formReturn.
     */
    public IEntryField efPrvfrm;
    public IEntryField efRevlvl;
    /**
     * Hidden stock unit. It is cleared on every form entry and fetched by the first quantity-row
     * exit that finds it empty.
     */
    public IEntryField efStkuom;
    public IEntryField efStoloc;
    /**
     * Hidden on-hand sum written by setStoqty. It is compared with efUntqty by Done and by the
     * quantity-row exits.
     */
    public IEntryField efStoqty;
    /**
     * Hidden scratch field that holds one row's PRCS_UOM result before it is folded into efTotqty.
     */
    public IEntryField efTmplqty;
    /**
     * Hidden running total for a single quantity-row exit. Each such exit resets it to "0" before
     * adding its rows.
     */
    public IEntryField efTotqty;
    /**
     * Displayed quantity. It starts as the converted pick quantity, and each quantity-row total is
     * folded into it with addString before it is compared with efStoqty.
     */
    public IEntryField efUntqty;
    /**
     * Unit shown beside efUntqty. After entry conversion and after each totalling exit it is set
     * to the stock unit.
     */
    public IEntryField efUomcod;
    /**
     * Read-only unit codes for the six count rows, filled from uomcod_0 to uomcod_5 when a
     * footprint code is accepted. An empty code hides its row.
     */
    public IEntryField efUomcod1;
    public IEntryField efUomcod2;
    public IEntryField efUomcod3;
    public IEntryField efUomcod4;
    public IEntryField efUomcod5;
    public IEntryField efUomcod6;
    /**
     * Editable quantity for row one. Rows two to six follow the same pattern; the exit handler for
     * row N totals rows one through N.
     */
    public IEntryField efUomqty1;
    public IWidgetActionValidator actUomqty1;
    public IEntryField efUomqty2;
    public IWidgetActionValidator actUomqty2;
    public IEntryField efUomqty3;
    public IWidgetActionValidator actUomqty3;
    public IEntryField efUomqty4;
    public IWidgetActionValidator actUomqty4;
    public IEntryField efUomqty5;
    public IWidgetActionValidator actUomqty5;
    public IEntryField efUomqty6;
    public IWidgetActionValidator actUomqty6;
    public IEntryField efWrkref;
    /**
     * Hidden. The lookup that runs before COUNT_AUDIT selects into :reqnum, and its value is
     * published through getResults rather than read from rs.
     */
    public IEntryField efReqnum;
    /**
     * Function-key commands that take the place of the form's default tools and cancel commands.
     * The constructor binds each one to a key with setVisible(false).
     */
    public ICommand cmdFkeyDone;
    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyItmDtl;
    /**
     * Timer that starts a new COUNT_BACK run when it expires. It is created with duration 0 and
     * receives its duration from INIT_POLICIES on each entry. run enables it only around interact.
     */
    public ITimerAction timerForm;
    /**
     * Warehouse id read once while the object is being built. Field initializers run after
     * super(_display), which is why the constructor can already use display. Only the stock-unit
     * query at the end of onFormEntry uses this field; every other query reads global.wh_id again.
     */
    private String whId = this.display.getVariable("global.wh_id");
    public static final String ERR_TMO_CNTBCK_WRK = "errTimeoutCountBackWork";
    
    /**
     * Builds the COUNT_BACK form in this order: hidden state fields, read-only display fields with
     * their labels, the footprint and quantity rows that carry exit handlers, and finally the key
     * commands and the timer. No server data is loaded here; onFormEntry does that.
     */
    public CountBack(IDisplay _display) throws Exception
    {
        super(_display);
        
        this.frmMain = this.display.createForm("COUNT_BACK");
        // Attached to the form rather than to a field, so its onFormEntry and onFormExit run for
        // the whole form.
        this.actCountBack = new CountBackActions();
        this.frmMain.addWidgetAction(this.actCountBack);
        this.segDef = this.frmMain.createSegment("segDef", false);
        
        // The hidden fields created from here through cntbck_qty hold state shared between the
        // handlers. No later statement in this class makes any of them visible.
        this.efPrvfrm = this.segDef.createEntryField("prvfrm");
        this.efPrvfrm.setVisible(false);
        
        this.efCmd = this.segDef.createEntryField("cmd");
        this.efCmd.setVisible(false);
        
        this.efStkuom = this.segDef.createEntryField("stkuom");
        this.efStkuom.setVisible(false);
        
        this.efCycflg = this.segDef.createEntryField("cycflg");
        this.efCycflg.setVisible(false);
        
        this.efLodflg = this.segDef.createEntryField("lodflg");
        this.efLodflg.setVisible(false);
        
        this.efCntbat = this.segDef.createEntryField("cntbat");
        this.efCntbat.setVisible(false);
        
        this.efCntgrp = this.segDef.createEntryField("cntgrp");
        this.efCntgrp.setVisible(false);
        
        this.efTotqty = this.segDef.createEntryField("totqty");
        this.efTotqty.setVisible(false);
        
        this.efTmplqty = this.segDef.createEntryField("tmplqty");
        this.efTmplqty.setVisible(false);
        
        this.efCntbckCnfmFlg = this.segDef.createEntryField("cntbck_cnfm_flg");
        this.efCntbckCnfmFlg.setVisible(false);
        
        this.efAsged = this.segDef.createEntryField("asged");
        this.efAsged.setVisible(false);
        
        this.efStoqty = this.segDef.createEntryField("stoqty");
        this.efStoqty.setVisible(false);
        
        this.efPckqtyEach = this.segDef.createEntryField("pckqty_each");
        this.efPckqtyEach.setVisible(false);
        
        this.efCntbckCmplFlg = this.segDef.createEntryField("cntbck_cmpl_flg");
        this.efCntbckCmplFlg.setVisible(false);
        
        this.efCntbckQty = this.segDef.createEntryField("cntbck_qty");
        this.efCntbckQty.setVisible(false);
        
        // The title is set by catalog key, like the message keys used by the handlers.
        this.frmMain.setTitle("ttlCountBack");
        
        this.labLblWrkref = this.segDef.createStaticText("LblWrkref");
        
        this.efWrkref = this.segDef.createEntryField("wrkref");
        // Display-only pattern used for most fields: disabled, visible and not required, so the
        // operator can read the value but not type into it.
        this.efWrkref.setEnabled(false);
        this.efWrkref.setVisible(true);
        this.efWrkref.setEntryRequired(false);
        
        this.efReqnum = this.segDef.createEntryField("reqnum");
        this.efReqnum.setVisible(false);
        
        this.labLblLotnum = this.segDef.createStaticText("LblLotnum");
        
        this.efLotnum = this.segDef.createEntryField("lotnum");
        this.efLotnum.setEnabled(false);
        this.efLotnum.setVisible(true);
        this.efLotnum.setEntryRequired(false);
        
        this.labLblStoloc = this.segDef.createStaticText("LblStoloc");
        
        this.efStoloc = this.segDef.createEntryField("stoloc");
        this.efStoloc.setEnabled(false);
        this.efStoloc.setVisible(true);
        this.efStoloc.setEntryRequired(false);
        
        this.labLblOrgcod = this.segDef.createStaticText("LblOrgcod");
        
        this.efOrgcod = this.segDef.createEntryField("orgcod");
        this.efOrgcod.setEnabled(false);
        this.efOrgcod.setVisible(true);
        this.efOrgcod.setEntryRequired(false);
        
        this.labLblLodnum = this.segDef.createStaticText("LblLodnum");
        
        this.efLodnum = this.segDef.createEntryField("lodnum");
        this.efLodnum.setEnabled(false);
        this.efLodnum.setVisible(true);
        this.efLodnum.setEntryRequired(false);
        
        this.labLblRevlvl = this.segDef.createStaticText("LblRevlvl");
        
        this.efRevlvl = this.segDef.createEntryField("revlvl");
        this.efRevlvl.setEnabled(false);
        this.efRevlvl.setVisible(true);
        this.efRevlvl.setEntryRequired(false);
        
        this.labLblPrtnum = this.segDef.createStaticText("LblPrtnum");
        
        this.efPrtnum = this.segDef.createEntryField("prtnum");
        this.efPrtnum.setEnabled(false);
        this.efPrtnum.setVisible(true);
        this.efPrtnum.setEntryRequired(false);
        
        // Created hidden with its "*" already in place. setPrtnumIndicator only toggles its
        // visibility.
        this.efPrtnumInd = this.segDef.createEntryField("PrtnumInd");
        this.efPrtnumInd.setEnabled(false);
        this.efPrtnumInd.setVisible(false);
        this.efPrtnumInd.setText("*");
        
        // Created with the LblClient label passed in, not a separate static text. onFormEntry
        // hides it when INIT_POLICIES.is3plinstalled is not "Y".
        this.efPrtClientId = this.segDef.createEntryField("prt_client_id",
                "LblClient");
        this.efPrtClientId.setEnabled(false);
        this.efPrtClientId.setVisible(true);
        this.efPrtClientId.setEntryRequired(false);
        
        this.labLblUntqty = this.segDef.createStaticText("LblUntqty");
        
        this.efUntqty = this.segDef.createEntryField("untqty");
        this.efUntqty.setEnabled(false);
        this.efUntqty.setVisible(true);
        this.efUntqty.setEntryRequired(false);
        
        this.efUomcod = this.segDef.createEntryField("uomcod");
        this.efUomcod.setEnabled(false);
        this.efUomcod.setVisible(true);
        this.efUomcod.setEntryRequired(false);
        
        this.labLblFtpcod = this.segDef.createStaticText("LblFtpcod");
        
        // Editable footprint code. Its exit handler checks the code against the part and fills the
        // unit rows, so it must be accepted before any quantity row can be totalled.
        this.efFtpcod = this.segDef.createEntryField("ftpcod");
        this.efFtpcod.setEnabled(true);
        this.efFtpcod.setVisible(true);
        this.efFtpcod.setEntryRequired(false);
        this.actFtpcod = new FtpcodActions();
        this.efFtpcod.addWidgetAction(this.actFtpcod);
        
        this.labLblRemqty = this.segDef.createStaticText("LblRemqty");
        
        // The quantity rows start visible and editable here. On the first-count path onFormEntry
        // hides all six until an accepted footprint code shows the rows that have a unit.
        this.efUomqty1 = this.segDef.createEntryField("uomqty1");
        this.efUomqty1.setEnabled(true);
        this.efUomqty1.setVisible(true);
        this.efUomqty1.setEntryRequired(false);
        this.actUomqty1 = new Uomqty1Actions();
        this.efUomqty1.addWidgetAction(this.actUomqty1);
        
        this.efUomcod1 = this.segDef.createEntryField("uomcod1");
        this.efUomcod1.setEnabled(false);
        this.efUomcod1.setVisible(true);
        this.efUomcod1.setEntryRequired(false);
        
        this.efUomqty2 = this.segDef.createEntryField("uomqty2");
        this.efUomqty2.setEnabled(true);
        this.efUomqty2.setVisible(true);
        this.efUomqty2.setEntryRequired(false);
        this.actUomqty2 = new Uomqty2Actions();
        this.efUomqty2.addWidgetAction(this.actUomqty2);
        
        this.efUomcod2 = this.segDef.createEntryField("uomcod2");
        this.efUomcod2.setEnabled(false);
        this.efUomcod2.setVisible(true);
        this.efUomcod2.setEntryRequired(false);
        
        this.efUomqty3 = this.segDef.createEntryField("uomqty3");
        this.efUomqty3.setEnabled(true);
        this.efUomqty3.setVisible(true);
        this.efUomqty3.setEntryRequired(false);
        this.actUomqty3 = new Uomqty3Actions();
        this.efUomqty3.addWidgetAction(this.actUomqty3);
        
        this.efUomcod3 = this.segDef.createEntryField("uomcod3");
        this.efUomcod3.setEnabled(false);
        this.efUomcod3.setVisible(true);
        this.efUomcod3.setEntryRequired(false);
        
        this.efMsgflda = this.segDef.createEntryField("msgflda");
        this.efMsgflda.setVisible(false);
        
        this.efUomqty4 = this.segDef.createEntryField("uomqty4");
        this.efUomqty4.setEnabled(true);
        this.efUomqty4.setVisible(true);
        this.efUomqty4.setEntryRequired(false);
        this.actUomqty4 = new Uomqty4Actions();
        this.efUomqty4.addWidgetAction(this.actUomqty4);
        
        this.efUomcod4 = this.segDef.createEntryField("uomcod4");
        this.efUomcod4.setEnabled(false);
        this.efUomcod4.setVisible(true);
        this.efUomcod4.setEntryRequired(false);
        
        this.efUomqty5 = this.segDef.createEntryField("uomqty5");
        this.efUomqty5.setEnabled(true);
        this.efUomqty5.setVisible(true);
        this.efUomqty5.setEntryRequired(false);
        this.actUomqty5 = new Uomqty5Actions();
        this.efUomqty5.addWidgetAction(this.actUomqty5);
        
        this.efUomcod5 = this.segDef.createEntryField("uomcod5");
        this.efUomcod5.setEnabled(false);
        this.efUomcod5.setVisible(true);
        this.efUomcod5.setEntryRequired(false);
        
        this.efUomqty6 = this.segDef.createEntryField("uomqty6");
        this.efUomqty6.setEnabled(true);
        this.efUomqty6.setVisible(true);
        this.efUomqty6.setEntryRequired(false);
        this.actUomqty6 = new Uomqty6Actions();
        this.efUomqty6.addWidgetAction(this.actUomqty6);
        
        this.efUomcod6 = this.segDef.createEntryField("uomcod6");
        this.efUomcod6.setEnabled(false);
        this.efUomcod6.setVisible(true);
        this.efUomcod6.setEntryRequired(false);
        
        // The framework's tools command is unbound so this form exposes only its own key commands.
        this.frmMain.unbind(this.frmMain.getToolsCommand());
        
        // Done runs the quantity comparison and, on a mismatch, the confirm-then-log sequence in
        // FkeyDoneCommand.execute.
        this.cmdFkeyDone = new FkeyDoneCommand();
        this.cmdFkeyDone.setVisible(false);
        this.frmMain.bind(this.cmdFkeyDone);
        this.cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);
        
        // The default cancel command is unbound as well, leaving the Back command below as the way
        // out.
        this.frmMain.unbind(this.frmMain.getCancelCommand());
        
        // Back leaves through formBack. The first Done press on a mismatch disables it, so only
        // Done can continue from that point.
        this.cmdFkeyBack = new FkeyBackCommand();
        this.cmdFkeyBack.setVisible(false);
        this.frmMain.bind(this.cmdFkeyBack);
        this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        
        // Item detail opens ITEM_DETAIL for the displayed part and client.
        this.cmdFkeyItmDtl = new FkeyItmDtlCommand();
        this.cmdFkeyItmDtl.setVisible(false);
        this.frmMain.bind(this.cmdFkeyItmDtl);
        this.cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
        
        // Created with duration 0. onFormEntry sets the duration from INIT_POLICIES, and run
        // enables the timer.
        this.timerForm = new FormTimerActions(0, true);
        this.frmMain.addTimerAction(this.timerForm);
    }
    
    /**
     * Runs the form. The timer is switched on before interact and off after it returns, which ties
     * its firing to this form's interaction.
     */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack
    {
        this.timerForm.setEnabled(true);
        this.frmMain.interact();
        this.timerForm.setEnabled(false);
    }
    
    /**
     * Back key. It leaves the form through formBack with no checks or server calls.
     */
    private class FkeyBackCommand
            extends ACommand
    {
        private static final long serialVersionUID = 0L;
        
        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }
        
        public void execute(IContainer _container)
                throws XFormAlreadyOnStack
        {
            CountBack.this.frmMain.formBack();
        }
    }
    
    /**
     * Done key handler. It refreshes the on-hand sum, then takes one of three paths: forward to
     * COUNT_AUDIT when launched from INIT_POLICIES, return when efUntqty matches efStoqty, or the
     * two-press mismatch sequence.
     */
    private class FkeyDoneCommand
            extends ACommand
    {
        private static final long serialVersionUID = 0L;
        
        public FkeyDoneCommand()
        {
            super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
        }
        
        public void execute(IContainer _container)
                throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;
            // The global result assigned here is never read. Before each command, rs and retStatus
            // are reset so one call's outcome does not feed the next check.
            MocaResults rs = CountBack.this.session.getGlobalMocaResults();
            int retStatus = 0;
            IForm frm = CountBack.this.display.getPreviousFormOnStack();
            
            // Recompute efStoqty first so the comparisons below use current inventory rather than
            // an earlier value.
            CountBack.this.setStoqty();
            // From INIT_POLICIES the polling path has already filled efCntbat and efCntgrp from
            // open count work, so they are passed to COUNT_AUDIT unchanged.
            if ((frm != null) && (frm.getIdentifier().equals("INIT_POLICIES")))
            {
                CountBack.this.display.setVariable("COUNT_AUDIT.prvfrm",
                        "COUNT_BACK");
                CountBack.this.display.setVariable("COUNT_AUDIT.cntbat_t",
                        CountBack.this.efCntbat.getText());
                CountBack.this.display.setVariable("COUNT_AUDIT.cntgrp",
                        CountBack.this.efCntgrp.getText());
                // Setting cycflg to "1" means the next entry of this form takes the polling path.
                CountBack.this.efCycflg.setText("1");
                
                newFrm = CountBack.this.display.createFormLogic("COUNT_AUDIT");
                newFrm.run();
            }
            else if (CMtfUtil.verify(CountBack.this.efUntqty.getText(),
                    CountBack.this.efStoqty.getText()) == 1)
            {
                // Counts match: leave polling mode, reset the location status and return. A reset
                // error is only recorded in retStatus and does not stop the return.
                CountBack.this.efCycflg.setText("0");
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = CountBack.this.session
                            .executeDSQL("reset location status where stoloc = '"
                                    + CountBack.this.efStoloc.getText()
                                    + "' and wh_id  = '"
                                    + CountBack.this.display
                                            .getVariable("global.wh_id")
                                    + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                // prvfrm is cleared before formReturn, so a later entry skips the PICKUP_A and
                // PICKUP_B branches unless prvfrm is set again.
                CountBack.this.efPrvfrm.clear();
                CountBack.this.frmMain.formReturn();
            }
            else if (CMtfUtil.verify(CountBack.this.efUntqty.getText(),
                    CountBack.this.efStoqty.getText()) == 0)
            {
                // First press on a mismatch: arm the flag and restore efUntqty to the converted
                // pick quantity, which drops any totals added so far. Then warn with
                // stsUnexpectedRemQty and disable Back, so the operator either recounts or presses
                // Done again.
                if (CMtfUtil.verify(CountBack.this.efCntbckCnfmFlg.getText(),
                        "1") == 0)
                {
                    CountBack.this.efCntbckCnfmFlg.setText("1");
                    CountBack.this.efUntqty
                            .setText(CountBack.this.efPckqtyEach.getText());
                    CountBack.this.frmMain
                            .promptMessageAnyKey("stsUnexpectedRemQty");
                    CountBack.this.cmdFkeyBack.setEnabled(false);
                }
                else if (CMtfUtil.verify(
                        CountBack.this.efCntbckCnfmFlg.getText(), "1") == 1)
                {
                    // Second press: disarm the flag, compute and log the difference, check the
                    // location, and create count work for it.
                    CountBack.this.efCntbckCnfmFlg.setText("0");
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // The subtraction runs in the database. For stoqty "10" and untqty "7" the
                        // row returns cntbck_qty 3. Text that to_number rejects raises a
                        // MocaException, and its code lands in retStatus.
                        rs = CountBack.this.session
                                .executeDSQL("[ select (to_number('"
                                        + CountBack.this.efStoqty.getText()
                                        + "') - to_number('"
                                        + CountBack.this.efUntqty.getText()
                                        + "')) cntbck_qty from dual ]");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    // getResults is called only after a clean call. getValue then reads cntbck_qty
                    // from the session's global results.
                    if ((rs != null) && (retStatus == 0))
                    {
                        retStatus = CMtfUtil
                                .getResults(CountBack.this.display);
                        rs = CountBack.this.session.getGlobalMocaResults();
                    }
                    CountBack.this.efCntbckQty.setText(CMtfUtil.getValue(rs,
                            "cntbck_qty"));
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Logs the discrepancy with the location, load, part attributes and the
                        // computed difference. Its status is overwritten by the next call, so a
                        // logging error does not change the flow.
                        rs = CountBack.this.session
                                .executeDSQL("log count back discrepancey where wh_id = '"
                                        + CountBack.this.display
                                                .getVariable("global.wh_id")
                                        + "' and devcod = '"
                                        + CountBack.this.display
                                                .getVariable("global.devcod")
                                        + "' and usr_id = '"
                                        + CountBack.this.display
                                                .getVariable("global.usr_id")
                                        + "' and stoloc = '"
                                        + CountBack.this.efStoloc.getText()
                                        + "' and lodnum = '"
                                        + CountBack.this.efLodnum.getText()
                                        + "' and prtnum = '"
                                        + CountBack.this.efPrtnum.getText()
                                        + "' and prt_client_id = '"
                                        + CountBack.this.efPrtClientId
                                                .getText()
                                        + "' and lotnum = '"
                                        + CountBack.this.efLotnum.getText()
                                        + "' and orgcod = '"
                                        + CountBack.this.efOrgcod.getText()
                                        + "' and revlvl = '"
                                        + CountBack.this.efRevlvl.getText()
                                        + "' and cntbck_qty = '"
                                        + CountBack.this.efCntbckQty.getText()
                                        + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Looks for this location with locsts 'I'. If the lookup raises an error
                        // or getResults reports a nonzero status, the error location command below
                        // runs for the same location.
                        rs = CountBack.this.session
                                .executeDSQL(" [select 'X'    from locmst   where locsts='I'      and stoloc = '"
                                        + CountBack.this.efStoloc.getText()
                                        + "' "
                                        + "     and wh_id = '"
                                        + CountBack.this.display
                                                .getVariable("global.wh_id")
                                        + "']");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if ((rs != null) && (retStatus == 0))
                    {
                        retStatus = CMtfUtil
                                .getResults(CountBack.this.display);
                        rs = CountBack.this.session.getGlobalMocaResults();
                    }
                    if (retStatus != 0)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = CountBack.this.session
                                    .executeDSQL("error location where stoloc = '"
                                            + CountBack.this.efStoloc.getText()
                                            + "' and wh_id  = '"
                                            + CountBack.this.display
                                                    .getVariable("global.wh_id")
                                            + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                    }
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Creates count work for this load and location, assigned to the current
                        // user and device. asged, cntbat and cntgrp are then read from its
                        // results.
                        rs = CountBack.this.session
                                .executeDSQL("create count back count batch where wh_id = '"
                                        + CountBack.this.display
                                                .getVariable("global.wh_id")
                                        + "' and invtid = '"
                                        + CountBack.this.efLodnum.getText()
                                        + "' and stoloc = '"
                                        + CountBack.this.efStoloc.getText()
                                        + "' and asg_usr_id = '"
                                        + CountBack.this.display
                                                .getVariable("global.usr_id")
                                        + "' and devcod = '"
                                        + CountBack.this.display
                                                .getVariable("global.devcod")
                                        + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if ((rs != null) && (retStatus == 0))
                    {
                        retStatus = CMtfUtil
                                .getResults(CountBack.this.display);
                        rs = CountBack.this.session.getGlobalMocaResults();
                    }
                    CountBack.this.efAsged.setText(CMtfUtil
                            .getValue(rs, "asged"));
                    CountBack.this.efCntbat.setText(CMtfUtil.getValue(rs,
                            "cntbat"));
                    CountBack.this.efCntgrp.setText(CMtfUtil.getValue(rs,
                            "cntgrp"));
                    // asged "1": pass the new batch and group to COUNT_AUDIT, set cycflg, look up
                    // the work request number, and run COUNT_AUDIT before falling through to the
                    // re-run below.
                    if (CMtfUtil.verify(CountBack.this.efAsged.getText(), "1") == 1)
                    {
                        CountBack.this.display.setVariable(
                                "COUNT_AUDIT.prvfrm", "COUNT_BACK");
                        CountBack.this.display.setVariable(
                                "COUNT_AUDIT.cntbat_t",
                                CountBack.this.efCntbat.getText());
                        CountBack.this.display.setVariable(
                                "COUNT_AUDIT.cntgrp",
                                CountBack.this.efCntgrp.getText());
                        CountBack.this.efCycflg.setText("1");
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // Selects into :reqnum for the user's work at this source location and
                            // count group. The value is published through getResults and is not
                            // taken from rs.
                            rs = CountBack.this.session
                                    .executeDSQL("[select reqnum into :reqnum from wrkque  where asg_usr_id = '"
                                            + CountBack.this.display
                                                    .getVariable("global.usr_id")
                                            + "' and wrkque.srcloc = '"
                                            + CountBack.this.efStoloc.getText()
                                            + "' and wrkque.cntgrp = '"
                                            + CountBack.this.efCntgrp.getText()
                                            + "' and wrkque.wh_id = '"
                                            + CountBack.this.display
                                                    .getVariable("global.wh_id")
                                            + "']");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if ((rs != null) && (retStatus == 0))
                        {
                            retStatus = CMtfUtil
                                    .getResults(CountBack.this.display);
                            rs = CountBack.this.session
                                    .getGlobalMocaResults();
                        }
                        newFrm = CountBack.this.display
                                .createFormLogic("COUNT_AUDIT");
                        newFrm.run();
                    }
                    // Both asged outcomes end here, with cycflg set to "1" and a fresh COUNT_BACK
                    // run whose entry branches on that flag.
                    CountBack.this.efCycflg.setText("1");
                    
                    newFrm = CountBack.this.display.createFormLogic("COUNT_BACK");
                    newFrm.run();
                }
            }
        }
    }
    
    /**
     * Item detail key. It opens ITEM_DETAIL with the displayed part number and client id.
     */
    private class FkeyItmDtlCommand
            extends ACommand
    {
        private static final long serialVersionUID = 0L;
        
        public FkeyItmDtlCommand()
        {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }
        
        public void execute(IContainer _container)
                throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = CountBack.this.display.createFormLogic("ITEM_DETAIL");
            // The two variables are written after the form logic is created but before run is
            // called on it.
            CountBack.this.display.setVariable("ITEM_DETAIL.prt_num", CountBack.this.efPrtnum.getText());
            CountBack.this.display.setVariable("ITEM_DETAIL.prt_client_id", CountBack.this.efPrtClientId.getText());
            newFrm.run();
        }
    }
    
    /**
     * On expiry the timer starts a new COUNT_BACK run, which enters onFormEntry again. On the
     * polling path that repeats the completion check at the loop interval.
     */
    private class FormTimerActions
            extends ATimerAction
    {
        public FormTimerActions(int durSec, boolean actFlg)
        {
            super(durSec, actFlg);
        }
        
        /**
         * A new form logic is created on every tick; this instance is not reused.
         */
        public void onTimer(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            
            newFrm = CountBack.this.display.createFormLogic("COUNT_BACK");
            newFrm.run();
        }
    }
    
    /**
     * Exit handler for the footprint code. It confirms the code exists for the part, client and
     * warehouse, loads up to six unit codes, and shows only the rows that have a code. An unknown
     * code is cleared with a message and must be entered again.
     */
    private class FtpcodActions
            extends CWidgetActionAdapter
    {
        public FtpcodActions()
        {}
        
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // The global result assigned here is discarded, because each command below resets rs
            // and retStatus first.
            MocaResults rs = CountBack.this.session.getGlobalMocaResults();
            int retStatus = 0;
            
            try
            {
                rs = null;
                retStatus = 0;
                // Only the typed footprint text goes through escapeLiteral, so AB'C is sent as
                // AB''C inside the quoted literal. An absent row is expected to arrive as a
                // MocaException whose code is compared with WMDErrors.eDB_NO_ROWS_AFFECTED below.
                rs = CountBack.this.session
                        .executeDSQL("[select 'X' from prtftp where prtnum = '"
                                + CountBack.this.efPrtnum.getText()
                                + "' and prt_client_id = '"
                                + CountBack.this.efPrtClientId.getText()
                                + "' and wh_id = '"
                                + CountBack.this.display
                                        .getVariable("global.wh_id")
                                + "' and ftpcod = '"
                                + escapeLiteral(CountBack.this.efFtpcod.getText()) + "']");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            // retStatus stays 0 only when the existence check raised nothing. getResults is not
            // called for this check, so only its success matters.
            if (retStatus == 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Lists the count units for this footprint. Columns uomcod_0 to uomcod_5 map
                    // in order to rows one to six, and an absent column leaves its row's code
                    // empty for the checks below.
                    rs = CountBack.this.session
                            .executeDSQL("list rf uoms for count back where prtnum = '"
                                    + CountBack.this.efPrtnum.getText()
                                    + "' and prt_client_id = '"
                                    + CountBack.this.efPrtClientId.getText()
                                    + "' and wh_id = '"
                                    + CountBack.this.display
                                            .getVariable("global.wh_id")
                                    + "' and ftpcod = '"
                                    + escapeLiteral(CountBack.this.efFtpcod.getText()) + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if ((rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(CountBack.this.display);
                    rs = CountBack.this.session.getGlobalMocaResults();
                }
                // Codes are written before any visibility decision, because each row's visibility
                // test reads its own code field back.
                CountBack.this.efUomcod1.setText(CMtfUtil
                        .getValue(rs, "uomcod_0"));
                CountBack.this.efUomcod2.setText(CMtfUtil
                        .getValue(rs, "uomcod_1"));
                CountBack.this.efUomcod3.setText(CMtfUtil
                        .getValue(rs, "uomcod_2"));
                CountBack.this.efUomcod4.setText(CMtfUtil
                        .getValue(rs, "uomcod_3"));
                CountBack.this.efUomcod5.setText(CMtfUtil
                        .getValue(rs, "uomcod_4"));
                CountBack.this.efUomcod6.setText(CMtfUtil
                        .getValue(rs, "uomcod_5"));
                // Row one has an extra rule: a non-empty code is shown only if the footprint
                // detail for that unit has pal_flg = 1. A no-rows result hides the row; any other
                // error leaves its visibility as it was.
                if (CMtfUtil.verify(CountBack.this.efUomcod1.getText(), "") == 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = CountBack.this.session
                                .executeDSQL("[select 'X' from prtftp_dtl where prtnum = '"
                                        + CountBack.this.efPrtnum.getText()
                                        + "' and prt_client_id = '"
                                        + CountBack.this.efPrtClientId
                                                .getText()
                                        + "' and wh_id = '"
                                        + CountBack.this.display
                                                .getVariable("global.wh_id")
                                        + "' and ftpcod = '"
                                        + escapeLiteral(CountBack.this.efFtpcod.getText())
                                        + "' and pal_flg = 1 and uomcod = '"
                                        + CountBack.this.efUomcod1.getText()
                                        + "']");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    // The pallet-flag row exists, so row one shows an editable quantity beside its
                    // read-only unit.
                    if (retStatus == 0)
                    {
                        CountBack.this.efUomqty1.setEnabled(true);
                        CountBack.this.efUomqty1.setVisible(true);
                        CountBack.this.efUomqty1.setEntryRequired(false);
                        
                        CountBack.this.efUomcod1.setEnabled(false);
                        CountBack.this.efUomcod1.setVisible(true);
                        CountBack.this.efUomcod1.setEntryRequired(false);
                    }
                    else if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                    {
                        CountBack.this.efUomqty1.setVisible(false);
                        CountBack.this.efUomcod1.setVisible(false);
                    }
                }
                else if (CMtfUtil.verify(CountBack.this.efUomcod1.getText(), "") == 1)
                {
                    // An empty code hides row one outright.
                    CountBack.this.efUomqty1.setVisible(false);
                    CountBack.this.efUomcod1.setVisible(false);
                }
                // Rows two to six depend only on whether their code is empty. Empty hides both
                // fields; non-empty shows an editable quantity beside a read-only code.
                if (CMtfUtil.verify(CountBack.this.efUomcod2.getText(), "") == 1)
                {
                    CountBack.this.efUomqty2.setVisible(false);
                    CountBack.this.efUomcod2.setVisible(false);
                }
                else if (CMtfUtil.verify(CountBack.this.efUomcod2.getText(), "") == 0)
                {
                    CountBack.this.efUomqty2.setEnabled(true);
                    CountBack.this.efUomqty2.setVisible(true);
                    CountBack.this.efUomqty2.setEntryRequired(false);
                    
                    CountBack.this.efUomcod2.setEnabled(false);
                    CountBack.this.efUomcod2.setVisible(true);
                    CountBack.this.efUomcod2.setEntryRequired(false);
                }
                // Row three, same rule as row two.
                if (CMtfUtil.verify(CountBack.this.efUomcod3.getText(), "") == 1)
                {
                    CountBack.this.efUomqty3.setVisible(false);
                    CountBack.this.efUomcod3.setVisible(false);
                }
                else if (CMtfUtil.verify(CountBack.this.efUomcod3.getText(), "") == 0)
                {
                    CountBack.this.efUomqty3.setEnabled(true);
                    CountBack.this.efUomqty3.setVisible(true);
                    CountBack.this.efUomqty3.setEntryRequired(false);
                    
                    CountBack.this.efUomcod3.setEnabled(false);
                    CountBack.this.efUomcod3.setVisible(true);
                    CountBack.this.efUomcod3.setEntryRequired(false);
                }
                // Row four, same rule.
                if (CMtfUtil.verify(CountBack.this.efUomcod4.getText(), "") == 1)
                {
                    CountBack.this.efUomqty4.setVisible(false);
                    CountBack.this.efUomcod4.setVisible(false);
                }
                else if (CMtfUtil.verify(CountBack.this.efUomcod4.getText(), "") == 0)
                {
                    CountBack.this.efUomqty4.setEnabled(true);
                    CountBack.this.efUomqty4.setVisible(true);
                    CountBack.this.efUomqty4.setEntryRequired(false);
                    
                    CountBack.this.efUomcod4.setEnabled(false);
                    CountBack.this.efUomcod4.setVisible(true);
                    CountBack.this.efUomcod4.setEntryRequired(false);
                }
                // Row five, same rule.
                if (CMtfUtil.verify(CountBack.this.efUomcod5.getText(), "") == 1)
                {
                    CountBack.this.efUomqty5.setVisible(false);
                    CountBack.this.efUomcod5.setVisible(false);
                }
                else if (CMtfUtil.verify(CountBack.this.efUomcod5.getText(), "") == 0)
                {
                    CountBack.this.efUomqty5.setEnabled(true);
                    CountBack.this.efUomqty5.setVisible(true);
                    CountBack.this.efUomqty5.setEntryRequired(false);
                    
                    CountBack.this.efUomcod5.setEnabled(false);
                    CountBack.this.efUomcod5.setVisible(true);
                    CountBack.this.efUomcod5.setEntryRequired(false);
                }
                // Row six, same rule. A footprint with two units leaves rows three to six hidden.
                if (CMtfUtil.verify(CountBack.this.efUomcod6.getText(), "") == 1)
                {
                    CountBack.this.efUomqty6.setVisible(false);
                    CountBack.this.efUomcod6.setVisible(false);
                }
                else if (CMtfUtil.verify(CountBack.this.efUomcod6.getText(), "") == 0)
                {
                    CountBack.this.efUomqty6.setEnabled(true);
                    CountBack.this.efUomqty6.setVisible(true);
                    CountBack.this.efUomqty6.setEntryRequired(false);
                    
                    CountBack.this.efUomcod6.setEnabled(false);
                    CountBack.this.efUomcod6.setVisible(true);
                    CountBack.this.efUomcod6.setEntryRequired(false);
                }
            }
            else if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
            {
                // Unknown footprint: clear the field, show errInvalidFtpcod, and return
                // CMtfUtil.reenter's result instead of true.
                CountBack.this.efFtpcod.clear();
                CountBack.this.frmMain.displayMessage("errInvalidFtpcod");
                return CMtfUtil.reenter("");
            }
            // Reached after a successful load and also after any error code other than no-rows.
            return true;
        }
    }
    
    /**
     * Exit handler for row one. When row one's unit is the stock unit, it converts row one through
     * PRCS_UOM and folds the result into efUntqty, then clears the rows. It then either returns on
     * a match or sends focus back to the footprint code for another pass.
     */
    private class Uomqty1Actions
            extends CWidgetActionAdapter
    {
        public Uomqty1Actions()
        {}
        
        /**
         * Every branch returns true. The work happens only when the unit test below passes.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = CountBack.this.session.getGlobalMocaResults();
            int retStatus = 0;
            
            // efStkuom is cleared on each form entry, so the first row exit after entry fetches
            // the part's stock unit and later exits reuse it.
            if (CMtfUtil.length(CountBack.this.efStkuom) == 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    // The stock unit comes from prtmst_view for the displayed part, client and
                    // warehouse.
                    rs = CountBack.this.session
                            .executeDSQL("[select stkuom from prtmst_view where prtnum = '"
                                    + CountBack.this.efPrtnum.getText()
                                    + "' and prt_client_id = '"
                                    + CountBack.this.efPrtClientId.getText()
                                    + "' and wh_id = '"
                                    + CountBack.this.display
                                            .getVariable("global.wh_id") + "']");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                // getResults runs only after a clean call, and stkuom is then read from the global
                // results.
                if ((rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(CountBack.this.display);
                    rs = CountBack.this.session.getGlobalMocaResults();
                }
                CountBack.this.efStkuom.setText(CMtfUtil.getValue(rs, "stkuom"));
                // efUomcod is defaulted to the stock unit only while it is still empty.
                if (CMtfUtil.length(CountBack.this.efUomcod) == 0)
                {
                    CountBack.this.efUomcod.setText(CountBack.this.efStkuom
                            .getText());
                }
            }
            // The exit does nothing unless this row's unit equals the stock unit. Otherwise it
            // returns true and focus moves on.
            if (CMtfUtil.verify(CountBack.this.efUomcod1.getText(),
                    CountBack.this.efStkuom.getText()) == 1)
            {
                // The total restarts at "0" on every qualifying exit, so only the rows processed
                // in this exit feed it.
                CountBack.this.efTotqty.setText("0");
                // A quantity of "0" skips the conversion, so that row adds nothing and PRCS_UOM is
                // not opened for it.
                if (CMtfUtil.verify(CountBack.this.efUomqty1.getText(), "0") == 0)
                {
                    // PRCS_UOM runs twice. The first run uses mode "0", before any inputs are set.
                    // The second uses mode "1", after ftpcod, prtnum, prt_client_id, untqty and
                    // uomcod are written. Only the second run's PRCS_UOM.untqty is read back.
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty1.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod1.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    // The row result passes through efTmplqty and is then folded into efTotqty
                    // with addString.
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                // After totalling, the footprint and the processed row are cleared and hidden,
                // ready for the next footprint code.
                CountBack.this.efFtpcod.clear();
                CountBack.this.efUomqty1.clear();
                CountBack.this.efUomcod1.clear();
                
                CountBack.this.efUomqty1.setVisible(false);
                CountBack.this.efUomcod1.setVisible(false);
                
                // The exit's total is folded into the displayed quantity, which is then labelled
                // with the stock unit.
                CountBack.this.efUntqty.addString(CountBack.this.efTotqty
                        .getText());
                CountBack.this.efUomcod.setText(CountBack.this.efStkuom
                        .getText());
                // setStoqty reruns the on-hand query so the comparison uses current inventory.
                CountBack.this.setStoqty();
                // The match is an exact String.equals on the two texts, with no numeric parsing.
                if (CountBack.this.efUntqty.getText().equals(
                        CountBack.this.efStoqty.getText()))
                {
                    // Match: leave polling mode, reset the location status (any error is ignored),
                    // clear prvfrm and return to the caller.
                    CountBack.this.efCycflg.setText("0");
                    try
                    {
                        CountBack.this.session
                                .executeDSQL("reset location status where stoloc = '"
                                        + CountBack.this.efStoloc.getText()
                                        + "'"
                                        + "  and wh_id  = '"
                                        + CountBack.this.display
                                                .getVariable("global.wh_id")
                                        + "'");
                    }
                    catch (MocaException e)
                    {}
                    CountBack.this.efPrvfrm.clear();
                    CountBack.this.frmMain.formReturn();
                }
                else
                {
                    // No match: focus goes back to the footprint code so the operator can count
                    // another footprint. efUntqty keeps what has been added so far.
                    CountBack.this.efFtpcod.setFocus();
                }
            }
            return true;
        }
    }
    
    /**
     * Exit handler for row two. It follows row one's flow but totals rows one and two, skipping
     * each whose quantity is "0", and clears and hides both.
     */
    private class Uomqty2Actions
            extends CWidgetActionAdapter
    {
        public Uomqty2Actions()
        {}
        
        /**
         * Returns true in every branch. The work is gated on row two's unit, not row one's.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = CountBack.this.session.getGlobalMocaResults();
            int retStatus = 0;
            
            // Same stock-unit lookup as row one's. Whichever row exit runs first after entry
            // performs it.
            if (CMtfUtil.length(CountBack.this.efStkuom) == 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = CountBack.this.session
                            .executeDSQL("[select stkuom from prtmst_view where prtnum = '"
                                    + CountBack.this.efPrtnum.getText()
                                    + "' and prt_client_id = '"
                                    + CountBack.this.efPrtClientId.getText()
                                    + "' and wh_id = '"
                                    + CountBack.this.display
                                            .getVariable("global.wh_id") + "']");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if ((rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(CountBack.this.display);
                    rs = CountBack.this.session.getGlobalMocaResults();
                }
                CountBack.this.efStkuom.setText(CMtfUtil.getValue(rs, "stkuom"));
                if (CMtfUtil.length(CountBack.this.efUomcod) == 0)
                {
                    CountBack.this.efUomcod.setText(CountBack.this.efStkuom
                            .getText());
                }
            }
            // Proceeds only when row two's unit equals the stock unit.
            if (CMtfUtil.verify(CountBack.this.efUomcod2.getText(),
                    CountBack.this.efStkuom.getText()) == 1)
            {
                CountBack.this.efTotqty.setText("0");
                // Row one is converted first with its own quantity and unit, then row two below,
                // and both results are added to the same efTotqty.
                if (CMtfUtil.verify(CountBack.this.efUomqty1.getText(), "0") == 0)
                {
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty1.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod1.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                // Row two's conversion, using the same two-run PRCS_UOM sequence as row one.
                if (CMtfUtil.verify(CountBack.this.efUomqty2.getText(), "0") == 0)
                {
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty2.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod2.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                // Only rows one and two are cleared and hidden here. Rows three to six keep their
                // values and visibility.
                CountBack.this.efFtpcod.clear();
                CountBack.this.efUomqty1.clear();
                CountBack.this.efUomqty2.clear();
                CountBack.this.efUomcod1.clear();
                CountBack.this.efUomcod2.clear();
                
                CountBack.this.efUomqty1.setVisible(false);
                CountBack.this.efUomcod1.setVisible(false);
                CountBack.this.efUomqty2.setVisible(false);
                CountBack.this.efUomcod2.setVisible(false);
                
                // From here the fold, the on-hand refresh, the exact comparison and the
                // return-or-refocus steps are the same as in row one's handler.
                CountBack.this.efUntqty.addString(CountBack.this.efTotqty
                        .getText());
                CountBack.this.efUomcod.setText(CountBack.this.efStkuom
                        .getText());
                CountBack.this.setStoqty();
                if (CountBack.this.efUntqty.getText().equals(
                        CountBack.this.efStoqty.getText()))
                {
                    // Match after two rows: same reset, clear and return as in row one's handler.
                    CountBack.this.efCycflg.setText("0");
                    try
                    {
                        CountBack.this.session
                                .executeDSQL("reset location status where stoloc = '"
                                        + CountBack.this.efStoloc.getText()
                                        + "'"
                                        + "  and wh_id  = '"
                                        + CountBack.this.display
                                                .getVariable("global.wh_id")
                                        + "'");
                    }
                    catch (MocaException e)
                    {}
                    CountBack.this.efPrvfrm.clear();
                    CountBack.this.frmMain.formReturn();
                }
                else
                {
                    // Mismatch: focus returns to the footprint code for another pass.
                    CountBack.this.efFtpcod.setFocus();
                }
            }
            return true;
        }
    }
    
    /**
     * Exit handler for row three. When row three's unit is the stock unit it totals rows one to
     * three; otherwise it only returns true.
     */
    private class Uomqty3Actions
            extends CWidgetActionAdapter
    {
        public Uomqty3Actions()
        {}
        
        /**
         * Same stock-unit lookup and default unit as the earlier row handlers.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = CountBack.this.session.getGlobalMocaResults();
            int retStatus = 0;
            
            if (CMtfUtil.length(CountBack.this.efStkuom) == 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = CountBack.this.session
                            .executeDSQL("[select stkuom from prtmst_view where prtnum = '"
                                    + CountBack.this.efPrtnum.getText()
                                    + "' and prt_client_id = '"
                                    + CountBack.this.efPrtClientId.getText()
                                    + "' and wh_id = '"
                                    + CountBack.this.display
                                            .getVariable("global.wh_id") + "']");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if ((rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(CountBack.this.display);
                    rs = CountBack.this.session.getGlobalMocaResults();
                }
                CountBack.this.efStkuom.setText(CMtfUtil.getValue(rs, "stkuom"));
                if (CMtfUtil.length(CountBack.this.efUomcod) == 0)
                {
                    CountBack.this.efUomcod.setText(CountBack.this.efStkuom
                            .getText());
                }
            }
            // Trigger condition: row three's unit equals the stock unit.
            if (CMtfUtil.verify(CountBack.this.efUomcod3.getText(),
                    CountBack.this.efStkuom.getText()) == 1)
            {
                CountBack.this.efTotqty.setText("0");
                // Rows one and two are converted in order before row three, each skipped when its
                // quantity is "0".
                if (CMtfUtil.verify(CountBack.this.efUomqty1.getText(), "0") == 0)
                {
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty1.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod1.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                if (CMtfUtil.verify(CountBack.this.efUomqty2.getText(), "0") == 0)
                {
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty2.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod2.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                // Row three's conversion is the last one added in this handler.
                if (CMtfUtil.verify(CountBack.this.efUomqty3.getText(), "0") == 0)
                {
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty3.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod3.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                // Clears the footprint and rows one to three, then hides those rows. Rows four to
                // six are left as they were.
                CountBack.this.efFtpcod.clear();
                CountBack.this.efFtpcod.clear();
                CountBack.this.efUomqty1.clear();
                CountBack.this.efUomqty2.clear();
                CountBack.this.efUomqty3.clear();
                CountBack.this.efUomcod1.clear();
                CountBack.this.efUomcod2.clear();
                CountBack.this.efUomcod3.clear();
                
                CountBack.this.efUomqty1.setVisible(false);
                CountBack.this.efUomcod1.setVisible(false);
                CountBack.this.efUomqty2.setVisible(false);
                CountBack.this.efUomcod2.setVisible(false);
                CountBack.this.efUomqty3.setVisible(false);
                CountBack.this.efUomcod3.setVisible(false);
                
                // Folds the three-row total into efUntqty and compares it with a fresh on-hand
                // sum, as row one's handler does.
                CountBack.this.efUntqty.addString(CountBack.this.efTotqty
                        .getText());
                CountBack.this.efUomcod.setText(CountBack.this.efStkuom
                        .getText());
                CountBack.this.setStoqty();
                if (CountBack.this.efUntqty.getText().equals(
                        CountBack.this.efStoqty.getText()))
                {
                    CountBack.this.efCycflg.setText("0");
                    try
                    {
                        CountBack.this.session
                                .executeDSQL("reset location status where stoloc = '"
                                        + CountBack.this.efStoloc.getText()
                                        + "'"
                                        + "  and wh_id  = '"
                                        + CountBack.this.display
                                                .getVariable("global.wh_id")
                                        + "'");
                    }
                    catch (MocaException e)
                    {}
                    CountBack.this.efPrvfrm.clear();
                    CountBack.this.frmMain.formReturn();
                }
                else
                {
                    // Mismatch: focus returns to the footprint code.
                    CountBack.this.efFtpcod.setFocus();
                }
            }
            return true;
        }
    }
    
    /**
     * Exit handler for row four. When row four's unit is the stock unit it totals rows one to
     * four.
     */
    private class Uomqty4Actions
            extends CWidgetActionAdapter
    {
        public Uomqty4Actions()
        {}
        
        /**
         * Returns true on every path; the stock-unit lookup repeats the earlier handlers' logic.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = CountBack.this.session.getGlobalMocaResults();
            int retStatus = 0;
            
            if (CMtfUtil.length(CountBack.this.efStkuom) == 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = CountBack.this.session
                            .executeDSQL("[select stkuom from prtmst_view where prtnum = '"
                                    + CountBack.this.efPrtnum.getText()
                                    + "' and prt_client_id = '"
                                    + CountBack.this.efPrtClientId.getText()
                                    + "' and wh_id = '"
                                    + CountBack.this.display
                                            .getVariable("global.wh_id") + "']");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if ((rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(CountBack.this.display);
                    rs = CountBack.this.session.getGlobalMocaResults();
                }
                CountBack.this.efStkuom.setText(CMtfUtil.getValue(rs, "stkuom"));
                if (CMtfUtil.length(CountBack.this.efUomcod) == 0)
                {
                    CountBack.this.efUomcod.setText(CountBack.this.efStkuom
                            .getText());
                }
            }
            // Trigger condition: row four's unit equals the stock unit.
            if (CMtfUtil.verify(CountBack.this.efUomcod4.getText(),
                    CountBack.this.efStkuom.getText()) == 1)
            {
                CountBack.this.efTotqty.setText("0");
                if (CMtfUtil.verify(CountBack.this.efUomqty1.getText(), "0") == 0)
                {
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty1.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod1.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                if (CMtfUtil.verify(CountBack.this.efUomqty2.getText(), "0") == 0)
                {
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty2.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod2.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                if (CMtfUtil.verify(CountBack.this.efUomqty3.getText(), "0") == 0)
                {
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty3.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod3.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                // Row four's conversion, after rows one to three.
                if (CMtfUtil.verify(CountBack.this.efUomqty4.getText(), "0") == 0)
                {
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty4.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod4.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                // Clears the footprint and rows one to four, then hides those rows. Rows five and
                // six are untouched.
                CountBack.this.efFtpcod.clear();
                CountBack.this.efUomqty1.clear();
                CountBack.this.efUomqty2.clear();
                CountBack.this.efUomqty3.clear();
                CountBack.this.efUomqty4.clear();
                CountBack.this.efUomcod1.clear();
                CountBack.this.efUomcod2.clear();
                CountBack.this.efUomcod3.clear();
                CountBack.this.efUomcod4.clear();
                
                CountBack.this.efUomqty1.setVisible(false);
                CountBack.this.efUomcod1.setVisible(false);
                CountBack.this.efUomqty2.setVisible(false);
                CountBack.this.efUomcod2.setVisible(false);
                CountBack.this.efUomqty3.setVisible(false);
                CountBack.this.efUomcod3.setVisible(false);
                CountBack.this.efUomqty4.setVisible(false);
                CountBack.this.efUomcod4.setVisible(false);
                
                CountBack.this.efUntqty.addString(CountBack.this.efTotqty
                        .getText());
                CountBack.this.efUomcod.setText(CountBack.this.efStkuom
                        .getText());
                // Fresh on-hand sum, then an exact text comparison with the updated efUntqty.
                CountBack.this.setStoqty();
                if (CountBack.this.efUntqty.getText().equals(
                        CountBack.this.efStoqty.getText()))
                {
                    CountBack.this.efCycflg.setText("0");
                    try
                    {
                        CountBack.this.session
                                .executeDSQL("reset location status where stoloc = '"
                                        + CountBack.this.efStoloc.getText()
                                        + "'"
                                        + "  and wh_id  = '"
                                        + CountBack.this.display
                                                .getVariable("global.wh_id")
                                        + "'");
                    }
                    catch (MocaException e)
                    {}
                    CountBack.this.efPrvfrm.clear();
                    CountBack.this.frmMain.formReturn();
                }
                else
                {
                    // Mismatch: focus returns to the footprint code.
                    CountBack.this.efFtpcod.setFocus();
                }
            }
            return true;
        }
    }
    
    /**
     * Exit handler for row five. When row five's unit is the stock unit it totals rows one to
     * five.
     */
    private class Uomqty5Actions
            extends CWidgetActionAdapter
    {
        public Uomqty5Actions()
        {}
        
        /**
         * Same structure as the earlier handlers, with one more conversion block.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = CountBack.this.session.getGlobalMocaResults();
            int retStatus = 0;
            
            if (CMtfUtil.length(CountBack.this.efStkuom) == 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = CountBack.this.session
                            .executeDSQL("[select stkuom from prtmst_view where prtnum = '"
                                    + CountBack.this.efPrtnum.getText()
                                    + "' and prt_client_id = '"
                                    + CountBack.this.efPrtClientId.getText()
                                    + "' and wh_id = '"
                                    + CountBack.this.display
                                            .getVariable("global.wh_id") + "']");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if ((rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(CountBack.this.display);
                    rs = CountBack.this.session.getGlobalMocaResults();
                }
                CountBack.this.efStkuom.setText(CMtfUtil.getValue(rs, "stkuom"));
                if (CMtfUtil.length(CountBack.this.efUomcod) == 0)
                {
                    CountBack.this.efUomcod.setText(CountBack.this.efStkuom
                            .getText());
                }
            }
            // Trigger condition: row five's unit equals the stock unit.
            if (CMtfUtil.verify(CountBack.this.efUomcod5.getText(),
                    CountBack.this.efStkuom.getText()) == 1)
            {
                CountBack.this.efTotqty.setText("0");
                if (CMtfUtil.verify(CountBack.this.efUomqty1.getText(), "0") == 0)
                {
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty1.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod1.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                if (CMtfUtil.verify(CountBack.this.efUomqty2.getText(), "0") == 0)
                {
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty2.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod2.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                if (CMtfUtil.verify(CountBack.this.efUomqty3.getText(), "0") == 0)
                {
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty3.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod3.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                if (CMtfUtil.verify(CountBack.this.efUomqty4.getText(), "0") == 0)
                {
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty4.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod4.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                // Row five's conversion, after rows one to four.
                if (CMtfUtil.verify(CountBack.this.efUomqty5.getText(), "0") == 0)
                {
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty5.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod5.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                // Clears the footprint and rows one to five, then hides those rows. Row six is
                // untouched.
                CountBack.this.efFtpcod.clear();
                CountBack.this.efUomqty1.clear();
                CountBack.this.efUomqty2.clear();
                CountBack.this.efUomqty3.clear();
                CountBack.this.efUomqty4.clear();
                CountBack.this.efUomqty5.clear();
                CountBack.this.efUomcod1.clear();
                CountBack.this.efUomcod2.clear();
                CountBack.this.efUomcod3.clear();
                CountBack.this.efUomcod4.clear();
                CountBack.this.efUomcod5.clear();
                
                CountBack.this.efUomqty1.setVisible(false);
                CountBack.this.efUomcod1.setVisible(false);
                CountBack.this.efUomqty2.setVisible(false);
                CountBack.this.efUomcod2.setVisible(false);
                CountBack.this.efUomqty3.setVisible(false);
                CountBack.this.efUomcod3.setVisible(false);
                CountBack.this.efUomqty4.setVisible(false);
                CountBack.this.efUomcod4.setVisible(false);
                CountBack.this.efUomqty5.setVisible(false);
                CountBack.this.efUomcod5.setVisible(false);
                
                CountBack.this.efUntqty.addString(CountBack.this.efTotqty
                        .getText());
                CountBack.this.efUomcod.setText(CountBack.this.efStkuom
                        .getText());
                // Refreshes the on-hand sum and compares it exactly with efUntqty.
                CountBack.this.setStoqty();
                if (CountBack.this.efUntqty.getText().equals(
                        CountBack.this.efStoqty.getText()))
                {
                    CountBack.this.efCycflg.setText("0");
                    try
                    {
                        CountBack.this.session
                                .executeDSQL("reset location status where stoloc = '"
                                        + CountBack.this.efStoloc.getText()
                                        + "'"
                                        + "  and wh_id  = '"
                                        + CountBack.this.display
                                                .getVariable("global.wh_id")
                                        + "'");
                    }
                    catch (MocaException e)
                    {}
                    CountBack.this.efPrvfrm.clear();
                    CountBack.this.frmMain.formReturn();
                }
                else
                {
                    // Mismatch: focus returns to the footprint code.
                    CountBack.this.efFtpcod.setFocus();
                }
            }
            return true;
        }
    }
    
    /**
     * Exit handler for row six, the widest case. When row six's unit is the stock unit it totals
     * all six rows.
     */
    private class Uomqty6Actions
            extends CWidgetActionAdapter
    {
        public Uomqty6Actions()
        {}
        
        /**
         * Same structure as the earlier handlers, with all six conversion blocks.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = CountBack.this.session.getGlobalMocaResults();
            int retStatus = 0;
            
            if (CMtfUtil.length(CountBack.this.efStkuom) == 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = CountBack.this.session
                            .executeDSQL("[select stkuom from prtmst_view where prtnum = '"
                                    + CountBack.this.efPrtnum.getText()
                                    + "' and prt_client_id = '"
                                    + CountBack.this.efPrtClientId.getText()
                                    + "' and wh_id = '"
                                    + CountBack.this.display
                                            .getVariable("global.wh_id") + "']");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if ((rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(CountBack.this.display);
                    rs = CountBack.this.session.getGlobalMocaResults();
                }
                CountBack.this.efStkuom.setText(CMtfUtil.getValue(rs, "stkuom"));
                if (CMtfUtil.length(CountBack.this.efUomcod) == 0)
                {
                    CountBack.this.efUomcod.setText(CountBack.this.efStkuom
                            .getText());
                }
            }
            // Trigger condition: row six's unit equals the stock unit.
            if (CMtfUtil.verify(CountBack.this.efUomcod6.getText(),
                    CountBack.this.efStkuom.getText()) == 1)
            {
                CountBack.this.efTotqty.setText("0");
                if (CMtfUtil.verify(CountBack.this.efUomqty1.getText(), "0") == 0)
                {
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty1.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod1.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                if (CMtfUtil.verify(CountBack.this.efUomqty2.getText(), "0") == 0)
                {
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty2.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod2.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                if (CMtfUtil.verify(CountBack.this.efUomqty3.getText(), "0") == 0)
                {
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty3.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod3.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                if (CMtfUtil.verify(CountBack.this.efUomqty4.getText(), "0") == 0)
                {
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty4.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod4.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                if (CMtfUtil.verify(CountBack.this.efUomqty5.getText(), "0") == 0)
                {
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty5.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod5.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                // Row six's conversion, after rows one to five.
                if (CMtfUtil.verify(CountBack.this.efUomqty6.getText(), "0") == 0)
                {
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                            CountBack.this.efFtpcod.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                            CountBack.this.efPrtnum.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                            CountBack.this.efPrtClientId.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.untqty",
                            CountBack.this.efUomqty6.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                            CountBack.this.efUomcod6.getText());
                    CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                    newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    CountBack.this.efTmplqty.setText(CountBack.this.display
                            .getVariable("PRCS_UOM.untqty"));
                    CountBack.this.efTotqty.addString(CountBack.this.efTmplqty
                            .getText());
                }
                // Clears the footprint and all six rows, then hides every row.
                CountBack.this.efFtpcod.clear();
                CountBack.this.efUomqty1.clear();
                CountBack.this.efUomqty2.clear();
                CountBack.this.efUomqty3.clear();
                CountBack.this.efUomqty4.clear();
                CountBack.this.efUomqty5.clear();
                CountBack.this.efUomqty6.clear();
                CountBack.this.efUomcod1.clear();
                CountBack.this.efUomcod2.clear();
                CountBack.this.efUomcod3.clear();
                CountBack.this.efUomcod4.clear();
                CountBack.this.efUomcod5.clear();
                CountBack.this.efUomcod6.clear();
                
                CountBack.this.efUomqty1.setVisible(false);
                CountBack.this.efUomcod1.setVisible(false);
                CountBack.this.efUomqty2.setVisible(false);
                CountBack.this.efUomcod2.setVisible(false);
                CountBack.this.efUomqty3.setVisible(false);
                CountBack.this.efUomcod3.setVisible(false);
                CountBack.this.efUomqty4.setVisible(false);
                CountBack.this.efUomcod4.setVisible(false);
                CountBack.this.efUomqty5.setVisible(false);
                CountBack.this.efUomcod5.setVisible(false);
                CountBack.this.efUomqty6.setVisible(false);
                CountBack.this.efUomcod6.setVisible(false);
                
                // Folds the six-row total into efUntqty and labels it with the stock unit.
                CountBack.this.efUntqty.addString(CountBack.this.efTotqty
                        .getText());
                CountBack.this.efUomcod.setText(CountBack.this.efStkuom
                        .getText());
                CountBack.this.setStoqty();
                // Exact text comparison with the fresh on-hand sum.
                if (CountBack.this.efUntqty.getText().equals(
                        CountBack.this.efStoqty.getText()))
                {
                    CountBack.this.efCycflg.setText("0");
                    try
                    {
                        CountBack.this.session
                                .executeDSQL("reset location status where stoloc = '"
                                        + CountBack.this.efStoloc.getText()
                                        + "'"
                                        + "  and wh_id  = '"
                                        + CountBack.this.display
                                                .getVariable("global.wh_id")
                                        + "'");
                    }
                    catch (MocaException e)
                    {}
                    CountBack.this.efPrvfrm.clear();
                    CountBack.this.frmMain.formReturn();
                }
                else
                {
                    // Mismatch: focus returns to the footprint code.
                    CountBack.this.efFtpcod.setFocus();
                }
            }
            return true;
        }
    }
    
    /**
     * Form-level adapter. Its onFormEntry prepares the screen and its onFormExit returns false.
     */
    private class CountBackActions
            extends CWidgetActionAdapter
    {
        public CountBackActions()
        {}
        
        /**
         * Runs on each entry. It sets client-id visibility from the 3PL policy, then lets efCycflg
         * choose the path. Any value other than "1" resets the screen, fills it from the PICKUP
         * variables and the pickup validation, and finally converts the pick quantity. "1" checks
         * completion, then either returns or shows the waiting message with the rows locked.
         */
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = CountBack.this.session.getGlobalMocaResults();
            int retStatus = 0;
            // Captured once at entry. The polling path tests it for INIT_POLICIES, while the
            // confirmation-flag reset below asks for the previous form again.
            IForm frm = CountBack.this.display.getPreviousFormOnStack();
            
            // With the 3PL policy set to "Y" the client id is shown read-only; otherwise it is
            // hidden.
            if (CMtfUtil.verify(CountBack.this.display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1)
            {
                CountBack.this.efPrtClientId.setEnabled(false);
                CountBack.this.efPrtClientId.setVisible(true);
                CountBack.this.efPrtClientId.setEntryRequired(false);
            }
            else if (CMtfUtil.verify(CountBack.this.display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 0)
            {
                CountBack.this.efPrtClientId.setVisible(false);
            }
            // Cleared on every entry so the next quantity-row exit reads the stock unit again for
            // the part now on screen.
            CountBack.this.efStkuom.clear();
            if (CMtfUtil.verify(CountBack.this.efCycflg.getText(), "1") == 0)
            {
                // The timer duration comes from INIT_POLICIES.timerlength. "30" becomes 30 through
                // Integer.parseInt, while an empty or non-numeric value throws
                // NumberFormatException out of this method.
                CountBack.this.timerForm.setTimerDuration(
                        Integer.parseInt(CountBack.this.display
                                .getVariable("INIT_POLICIES.timerlength")));
                
                // The first-count path starts with every row hidden and every display field empty.
                // Rows come back only after a footprint code is accepted.
                CountBack.this.efUomqty1.setVisible(false);
                CountBack.this.efUomcod1.setVisible(false);
                CountBack.this.efUomqty2.setVisible(false);
                CountBack.this.efUomcod2.setVisible(false);
                CountBack.this.efUomqty3.setVisible(false);
                CountBack.this.efUomcod3.setVisible(false);
                CountBack.this.efUomqty4.setVisible(false);
                CountBack.this.efUomcod4.setVisible(false);
                CountBack.this.efUomqty5.setVisible(false);
                CountBack.this.efUomcod5.setVisible(false);
                CountBack.this.efUomqty6.setVisible(false);
                CountBack.this.efUomcod6.setVisible(false);
                CountBack.this.efWrkref.clear();
                CountBack.this.efStoloc.clear();
                CountBack.this.efLodnum.clear();
                CountBack.this.efPrtnum.clear();
                CountBack.this.efLotnum.clear();
                CountBack.this.efOrgcod.clear();
                CountBack.this.efRevlvl.clear();
                CountBack.this.efPrtClientId.clear();
                CountBack.this.efFtpcod.clear();
                CountBack.this.efUntqty.clear();
                CountBack.this.efUomcod.clear();
                CountBack.this.efUomqty1.clear();
                CountBack.this.efUomcod1.clear();
                CountBack.this.efUomqty2.clear();
                CountBack.this.efUomcod2.clear();
                CountBack.this.efUomqty3.clear();
                CountBack.this.efUomcod3.clear();
                CountBack.this.efUomqty4.clear();
                CountBack.this.efUomcod4.clear();
                CountBack.this.efUomqty5.clear();
                CountBack.this.efUomcod5.clear();
                CountBack.this.efUomqty6.clear();
                CountBack.this.efUomcod6.clear();
                CountBack.this.efPrtnumInd.setVisible(false);
                CountBack.this.efMsgflda.setVisible(false);
                // Re-enables the footprint code, which the polling path may have disabled or
                // hidden.
                CountBack.this.efFtpcod.setEnabled(true);
                CountBack.this.efFtpcod.setVisible(true);
                // The confirmation flag is reset unless the previous form is COUNT_BACK, so a
                // warning press made before this form is run again still counts.
                if (!CountBack.this.display.getPreviousFormOnStack()
                        .getIdentifier().equals("COUNT_BACK"))
                {
                    CountBack.this.efCntbckCnfmFlg.setText("0");
                }
                // The lot is shown only when prvfrm is PICKUP_A or PICKUP_B and PICKUP_A.lotnum is
                // non-empty. Both pickup sources read the lot from the PICKUP_A variable.
                if (((!CountBack.this.efPrvfrm.getText().equals("PICKUP_A"))
                        && (!CountBack.this.efPrvfrm.getText().equals("PICKUP_B")))
                        || (CountBack.this.display
                                .getVariable("PICKUP_A.lotnum").length() <= 0))
                {
                    CountBack.this.efLotnum.setVisible(false);
                }
                else
                {
                    CountBack.this.efLotnum.setEnabled(false);
                    CountBack.this.efLotnum.setEntryRequired(false);
                    CountBack.this.efLotnum.setText(CountBack.this.display
                            .getVariable("PICKUP_A.lotnum"));
                }
                // Under the same prvfrm test, a non-empty PICKUP_A.dspftp prefills the footprint
                // code.
                if (((CountBack.this.efPrvfrm.getText().equals("PICKUP_A")) || (CountBack.this.efPrvfrm
                        .getText().equals("PICKUP_B")))
                        && (CountBack.this.display.getVariable("PICKUP_A.dspftp")
                                .length() > 0))
                {
                    CountBack.this.efFtpcod.setText(CountBack.this.display
                            .getVariable("PICKUP_A.dspftp"));
                }
                // From PICKUP_A: the work reference and quantity come from PICKUP_A variables, and
                // origin and revision are hidden for this source.
                if (CMtfUtil.verify(CountBack.this.efPrvfrm.getText(),
                        "PICKUP_A") == 1)
                {
                    CountBack.this.efWrkref.setText(CountBack.this.display
                            .getVariable("PICKUP_A.wrkref"));
                    // A pick quantity other than "0" is used with its own unit. For untqty "0",
                    // the display quantity and display unit are used instead.
                    if (CMtfUtil.verify(CountBack.this.display
                            .getVariable("PICKUP_A.untqty"), "0") == 0)
                    {
                        CountBack.this.efUntqty.setText(CountBack.this.display
                                .getVariable("PICKUP_A.untqty"));
                        CountBack.this.efUomcod.setText(CountBack.this.display
                                .getVariable("PICKUP_A.uomcod"));
                    }
                    else
                    {
                        CountBack.this.efUntqty.setText(CountBack.this.display
                                .getVariable("PICKUP_A.dspqty"));
                        CountBack.this.efUomcod.setText(CountBack.this.display
                                .getVariable("PICKUP_A.dspuom"));
                    }
                    CountBack.this.efOrgcod.setVisible(false);
                    CountBack.this.efRevlvl.setVisible(false);
                }
                // From PICKUP_B: the work reference, origin and revision come from PICKUP_B, with
                // the same quantity rule, and origin and revision are shown read-only.
                if (CMtfUtil.verify(CountBack.this.efPrvfrm.getText(),
                        "PICKUP_B") == 1)
                {
                    CountBack.this.efWrkref.setText(CountBack.this.display
                            .getVariable("PICKUP_B.wrkref"));
                    CountBack.this.efOrgcod.setText(CountBack.this.display
                            .getVariable("PICKUP_B.orgcod"));
                    CountBack.this.efRevlvl.setText(CountBack.this.display
                            .getVariable("PICKUP_B.revlvl"));
                    if (CMtfUtil.verify(CountBack.this.display
                            .getVariable("PICKUP_B.untqty"), "0") == 0)
                    {
                        CountBack.this.efUntqty.setText(CountBack.this.display
                                .getVariable("PICKUP_B.untqty"));
                        CountBack.this.efUomcod.setText(CountBack.this.display
                                .getVariable("PICKUP_B.uomcod"));
                    }
                    else
                    {
                        CountBack.this.efUntqty.setText(CountBack.this.display
                                .getVariable("PICKUP_B.dspqty"));
                        CountBack.this.efUomcod.setText(CountBack.this.display
                                .getVariable("PICKUP_B.dspuom"));
                    }
                    CountBack.this.efOrgcod.setEnabled(false);
                    CountBack.this.efOrgcod.setVisible(true);
                    CountBack.this.efOrgcod.setEntryRequired(false);
                    CountBack.this.efRevlvl.setEnabled(false);
                    CountBack.this.efRevlvl.setVisible(true);
                    CountBack.this.efRevlvl.setEntryRequired(false);
                }
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Resolves location and load from the PICKUP_A display values whatever prvfrm
                    // holds. stoloc and lodnum are then read with getValue.
                    rs = CountBack.this.session
                            .executeDSQL("validate rf pickup lodnum where dsplod = '"
                                    + CountBack.this.display
                                            .getVariable("PICKUP_A.dsplod")
                                    + "' and lodid = '"
                                    + CountBack.this.display
                                            .getVariable("PICKUP_A.lodnum")
                                    + "' and wrkref = '"
                                    + CountBack.this.display
                                            .getVariable("PICKUP_A.wrkref")
                                    + "' and dsploc = '"
                                    + CountBack.this.display
                                            .getVariable("PICKUP_A.dsploc")
                                    + "' and wh_id = '"
                                    + CountBack.this.display
                                            .getVariable("global.wh_id") + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if ((rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(CountBack.this.display);
                    rs = CountBack.this.session.getGlobalMocaResults();
                }
                CountBack.this.efStoloc.setText(CMtfUtil
                        .getValue(rs, "stoloc"));
                CountBack.this.efLodnum.setText(CMtfUtil
                        .getValue(rs, "lodnum"));
                // No location came back: it is looked up by load when CMtfUtil.length reports 1
                // for efLodnum, or by the pick work reference when it reports 0. Both select into
                // :stoloc, so the value arrives through getResults.
                if (CMtfUtil.length(CountBack.this.efStoloc) == 0)
                {
                    if (CMtfUtil.length(CountBack.this.efLodnum) == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = CountBack.this.session
                                    .executeDSQL("[select stoloc into :stoloc from invlod where lodnum = '"
                                            + CountBack.this.efLodnum.getText()
                                            + "']");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                    }
                    else if (CMtfUtil.length(CountBack.this.efLodnum) == 0)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = CountBack.this.session
                                    .executeDSQL("[select srcloc   into :stoloc   from pckwrk_hdr  where wrkref = '"
                                            + CountBack.this.efWrkref.getText()
                                            + "']");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                    }
                    // getResults is skipped when neither lookup ran or the lookup raised an error.
                    if ((rs != null) && (retStatus == 0))
                    {
                        retStatus = CMtfUtil
                                .getResults(CountBack.this.display);
                        rs = CountBack.this.session.getGlobalMocaResults();
                    }
                }
                // On this path the part, client and load flag always come from PICKUP_A variables,
                // and the indicator is recomputed right after the part is set.
                CountBack.this.efPrtnum.setText(CountBack.this.display
                        .getVariable("PICKUP_A.dspprt"));
                CountBack.this.setPrtnumIndicator();
                CountBack.this.efPrtClientId.setText(CountBack.this.display
                        .getVariable("PICKUP_A.dspprtcli"));
                CountBack.this.efLodflg.setText(CountBack.this.display
                        .getVariable("PICKUP_A.lodnumP"));
            }
            else if (CMtfUtil.verify(CountBack.this.efCycflg.getText(), "1") == 1)
            {
                // Polling path: the timer uses INIT_POLICIES.looptimer, parsed in the same way as
                // timerlength.
                CountBack.this.timerForm.setTimerDuration(
                        Integer.parseInt(CountBack.this.display
                                .getVariable("INIT_POLICIES.looptimer")));
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Asks whether this user's count back is complete. The answer reaches
                    // efCntbckCmplFlg through the published results.
                    rs = CountBack.this.session
                            .executeDSQL("check rf count back complete into :cntbck_cmpl_flg where usr_id = '"
                                    + CountBack.this.display
                                            .getVariable("global.usr_id") + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if ((rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(CountBack.this.display);
                    rs = CountBack.this.session.getGlobalMocaResults();
                }
                // Complete: clear polling mode, reset the location status, re-enable the footprint
                // code, clear prvfrm and return.
                if (CMtfUtil.verify(CountBack.this.efCntbckCmplFlg.getText(),
                        "1") == 1)
                {
                    CountBack.this.efCycflg.setText("0");
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = CountBack.this.session
                                .executeDSQL("reset location status where stoloc = '"
                                        + CountBack.this.efStoloc.getText()
                                        + "' and wh_id  = '"
                                        + CountBack.this.display
                                                .getVariable("global.wh_id")
                                        + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    CountBack.this.efFtpcod.setEnabled(true);
                    CountBack.this.efPrvfrm.clear();
                    CountBack.this.frmMain.formReturn();
                }
                else if (CMtfUtil.verify(CountBack.this.efCntbckCmplFlg
                        .getText(), "1") == 0)
                {
                    // Not complete: show the waiting message read-only, lock the footprint code,
                    // and show read-only quantities for rows that still have a unit code.
                    CountBack.this.efMsgflda.setText(CountBack.this.session
                            .getMlsCatalogEntry("stsCountBack"));
                    CountBack.this.efMsgflda.setEnabled(false);
                    CountBack.this.efFtpcod.setEnabled(false);
                    CountBack.this.efMsgflda.setVisible(true);
                    CountBack.this.efMsgflda.setEntryRequired(false);
                    
                    // Row one also requires efLodflg to be "0"; rows two to six need only a unit
                    // code.
                    if ((CMtfUtil.verify(CountBack.this.efUomcod1.getText(),
                            "") == 0)
                            && (CMtfUtil.verify(
                                    CountBack.this.efLodflg.getText(), "0") == 1))
                    {
                        CountBack.this.efUomqty1.setEnabled(false);
                        CountBack.this.efUomqty1.setVisible(true);
                        CountBack.this.efUomqty1.setEntryRequired(false);
                    }
                    if (CMtfUtil.verify(CountBack.this.efUomcod2.getText(), "") == 0)
                    {
                        CountBack.this.efUomqty2.setEnabled(false);
                        CountBack.this.efUomqty2.setVisible(true);
                        CountBack.this.efUomqty2.setEntryRequired(false);
                    }
                    if (CMtfUtil.verify(CountBack.this.efUomcod3.getText(), "") == 0)
                    {
                        CountBack.this.efUomqty3.setEnabled(false);
                        CountBack.this.efUomqty3.setVisible(true);
                        CountBack.this.efUomqty3.setEntryRequired(false);
                    }
                    if (CMtfUtil.verify(CountBack.this.efUomcod4.getText(), "") == 0)
                    {
                        CountBack.this.efUomqty4.setEnabled(false);
                        CountBack.this.efUomqty4.setVisible(true);
                        CountBack.this.efUomqty4.setEntryRequired(false);
                    }
                    if (CMtfUtil.verify(CountBack.this.efUomcod5.getText(), "") == 0)
                    {
                        CountBack.this.efUomqty5.setEnabled(false);
                        CountBack.this.efUomqty5.setVisible(true);
                        CountBack.this.efUomqty5.setEntryRequired(false);
                    }
                    if (CMtfUtil.verify(CountBack.this.efUomcod6.getText(), "") == 0)
                    {
                        CountBack.this.efUomqty6.setEnabled(false);
                        CountBack.this.efUomqty6.setVisible(true);
                        CountBack.this.efUomqty6.setEntryRequired(false);
                    }
                    // Entered from INIT_POLICIES: load the user's open CB count work, decide
                    // whether Done is allowed, and hide all quantity rows and the footprint code.
                    if ((frm != null)
                            && (frm.getIdentifier().equals("INIT_POLICIES")))
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // Only the first row is read: rs.next() is called once and its stoloc,
                            // cntbat and cntgrp fill the matching fields. The command carries its
                            // own catch clause for one error code.
                            rs = CountBack.this.session
                                    .executeCommand(" [select distinct cntgrp,                   stoloc,                   cntbat     from cntwrk    where ins_user_id   = nvl(@usr_id, @@usr_id)      and cntsts not in ('C', 'N')      and cnttyp = 'CB']catch(-1403)");
                            rs.next();
                            CountBack.this.efStoloc.setText(rs
                                    .getString("stoloc"));
                            CountBack.this.efCntbat.setText(rs
                                    .getString("cntbat"));
                            CountBack.this.efCntgrp.setText(rs
                                    .getString("cntgrp"));
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // Joins the device's vehicle type, the user's operation codes and the
                            // operation code of count type CB. Done is enabled only when this
                            // command raises no error.
                            rs = CountBack.this.session
                                    .executeCommand(" [select 'x'     from rftmst,         usropr,         vehopr,         cnttyp    where rftmst.devcod = '"
                                            + CountBack.this.display
                                                    .getVariable("global.devcod")
                                            + "' "
                                            + "     and rftmst.wh_id = '"
                                            + CountBack.this.display
                                                    .getVariable("global.wh_id")
                                            + "' "
                                            + "     and usropr.usr_id"
                                            + "       = nvl(@usr_id, @@usr_id) "
                                            + "     and cnttyp.cnttyp = '"
                                            + "CB"
                                            + "' "
                                            + "     and rftmst.vehtyp = vehopr.vehtyp "
                                            + "     and rftmst.wh_id  = vehopr.wh_id "
                                            + "     and vehopr.oprcod = usropr.oprcod "
                                            + "     and vehopr.wh_id  = usropr.wh_id  "
                                            + "     and usropr.oprcod = cnttyp.oprcod ]");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus == 0)
                        {
                            CountBack.this.cmdFkeyDone.setEnabled(true);
                        }
                        else
                        {
                            CountBack.this.cmdFkeyDone.setEnabled(false);
                        }
                        // All six quantity rows and the footprint code are hidden and disabled on
                        // this route, so nothing can be typed here.
                        CountBack.this.efUomqty1.setEnabled(false);
                        CountBack.this.efUomqty1.setVisible(false);
                        CountBack.this.efUomqty1.setEntryRequired(false);
                        
                        CountBack.this.efUomqty2.setEnabled(false);
                        CountBack.this.efUomqty2.setVisible(false);
                        CountBack.this.efUomqty2.setEntryRequired(false);
                        
                        CountBack.this.efUomqty3.setEnabled(false);
                        CountBack.this.efUomqty3.setVisible(false);
                        CountBack.this.efUomqty3.setEntryRequired(false);
                        
                        CountBack.this.efUomqty4.setEnabled(false);
                        CountBack.this.efUomqty4.setVisible(false);
                        CountBack.this.efUomqty4.setEntryRequired(false);
                        
                        CountBack.this.efUomqty5.setEnabled(false);
                        CountBack.this.efUomqty5.setVisible(false);
                        CountBack.this.efUomqty5.setEntryRequired(false);
                        
                        CountBack.this.efUomqty6.setEnabled(false);
                        CountBack.this.efUomqty6.setVisible(false);
                        CountBack.this.efUomqty6.setEntryRequired(false);
                        
                        CountBack.this.efFtpcod.setEnabled(false);
                        CountBack.this.efFtpcod.setVisible(false);
                    }
                }
            }
            // Tests efCycflg again after the branches. This block therefore also runs when the
            // polling path has just set the flag to "0" and called formReturn.
            if (CMtfUtil.verify(CountBack.this.efCycflg.getText(), "1") == 0)
            {
                // Converts the displayed pick quantity and unit with the same two-run PRCS_UOM
                // sequence. The result becomes efPckqtyEach, the baseline that Done restores on a
                // mismatch.
                CountBack.this.display.setVariable("PRCS_UOM.mode", "0");
                newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                        MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
                CountBack.this.display.setVariable("PRCS_UOM.ftpcod",
                        CountBack.this.efFtpcod.getText());
                CountBack.this.display.setVariable("PRCS_UOM.prtnum",
                        CountBack.this.efPrtnum.getText());
                CountBack.this.display.setVariable("PRCS_UOM.prt_client_id",
                        CountBack.this.efPrtClientId.getText());
                CountBack.this.display.setVariable("PRCS_UOM.untqty",
                        CountBack.this.efUntqty.getText());
                CountBack.this.display.setVariable("PRCS_UOM.uomcod",
                        CountBack.this.efUomcod.getText());
                CountBack.this.display.setVariable("PRCS_UOM.mode", "1");
                newFrm = CountBack.this.display.createFormLogic("PRCS_UOM",
                        MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
                CountBack.this.efPckqtyEach.setText(CountBack.this.display
                        .getVariable("PRCS_UOM.untqty"));
                try
                {
                    rs = null;
                    // Labels the quantity with the part's stock unit, using the warehouse id
                    // captured at construction. If the query throws, the unit is cleared.
                    rs = CountBack.this.session
                            .executeDSQL("[select stkuom    from prtmst_view   where prtnum = '"
                                    + CountBack.this.efPrtnum.getText()
                                    + "'   and prt_client_id = '"
                                    + CountBack.this.efPrtClientId.getText()
                                    + "'   and wh_id = '"
                                    + CountBack.this.whId
                                    + "']");
                    rs.next();
                    CountBack.this.efUomcod.setText(rs.getString("stkuom"));
                }
                catch (MocaException e)
                {
                    CountBack.this.efUomcod.clear();
                }
                // efUntqty now shows the converted value beside the stock unit, ready for the row
                // totals to be folded in.
                CountBack.this.efUntqty.setText(CountBack.this.efPckqtyEach
                        .getText());
            }
            // Every entry returns true.
            return true;
        }
        
        /**
         * Returns false on every form exit and does no exit work.
         */
        public boolean onFormExit(IForm _frm) throws Exception
        {
            return false;
        }
    }
    
    /**
     * Shows the "*" marker when the part number is longer than the field width, for example 18
     * characters in a 12-wide field. An equal or shorter length hides it.
     */
    private void setPrtnumIndicator()
    {
        if (this.efPrtnum.getText().length() > this.efPrtnum.getWidth())
        {
            this.efPrtnumInd.setVisible(true);
        }
        else
        {
            this.efPrtnumInd.setVisible(false);
        }
    }
    
    /**
     * Doubles each single quote so the text can sit inside a quoted literal, so AB'C becomes
     * AB''C. null passes through as null.
     */
    private static String escapeLiteral(String value)
    {
        return (value == null) ? null : value.replace("'", "''");
    }
    
    // Builds the on-hand quantity query in efCmd and stores the result in efStoqty
    private void setStoqty()
    {
        // This initial value is replaced by the query result below.
        MocaResults rs = this.session.getGlobalMocaResults();
        
        // Resets the buffer and opens it with the bracket that the closing append at the end
        // matches.
        this.efCmd.clear();
        this.efCmd.setText("[");
        // With a load number the sum is limited to that load. Both branches also filter by part,
        // client and warehouse. nvl turns an empty sum into 0, so no matching inventory gives
        // stoqty "0".
        if ((this.efLodnum.getText() != null)
                && (this.efLodnum.getText().length() > 0))
        {
            this.efCmd.setText(this.efCmd.getText()
                    + "select nvl(sum(untqty),0) stoqty"
                    + "  from invlod," + "       invsub," + "       invdtl "
                    + " where invlod.lodnum = invsub.lodnum"
                    + "   and invsub.subnum = invdtl.subnum"
                    + "   and invdtl.prtnum = '" + this.efPrtnum.getText()
                    + "'" + "   and invlod.lodnum = '" + this.efLodnum.getText()
                    + "'" + "   and invdtl.prt_client_id = '"
                    + this.efPrtClientId.getText() + "'"
                    + "   and invlod.wh_id = '"
                    + this.display.getVariable("global.wh_id") + "' "
                    + "");
        }
        else
        {
            // Without a load number the sum covers every load at the displayed location instead.
            this.efCmd.setText(this.efCmd.getText()
                    + "select nvl(sum(untqty),0) stoqty"
                    + "  from invlod," + "       invsub," + "       invdtl "
                    + " where invlod.lodnum = invsub.lodnum "
                    + "   and invsub.subnum = invdtl.subnum "
                    + "   and invdtl.prtnum = '" + this.efPrtnum.getText()
                    + "' " + "   and invlod.stoloc = '"
                    + this.efStoloc.getText() + "' "
                    + "   and invdtl.prt_client_id = '"
                    + this.efPrtClientId.getText() + "' "
                    + "   and invlod.wh_id = '"
                    + this.display.getVariable("global.wh_id") + "' " + "");
        }
        // Lot, origin and revision filters are added only when their fields are non-null and
        // non-empty. For example, an empty lodnum, stoloc A1 and lotnum L7 give a sum over
        // location A1 with and invdtl.lotnum = 'L7'.
        if ((this.efLotnum.getText() != null)
                && (this.efLotnum.getText().length() > 0))
        {
            this.efCmd.setText(this.efCmd.getText() + " and invdtl.lotnum = '"
                    + this.efLotnum.getText() + "' ");
        }
        if ((this.efOrgcod.getText() != null)
                && (this.efOrgcod.getText().length() > 0))
        {
            this.efCmd.setText(this.efCmd.getText() + " and invdtl.orgcod = '"
                    + this.efOrgcod.getText() + "' ");
        }
        if ((this.efRevlvl.getText() != null)
                && (this.efRevlvl.getText().length() > 0))
        {
            this.efCmd.setText(this.efCmd.getText() + " and invdtl.revlvl = '"
                    + this.efRevlvl.getText() + "' ");
        }
        // The closing bracket pairs with the one written at the start.
        this.efCmd.setText(this.efCmd.getText() + "]");
        try
        {
            // If the query throws, efStoqty keeps its earlier text and callers compare against
            // that value.
            rs = this.session.executeDSQL(this.efCmd.getText());
            // The aggregate yields one row; next() positions on it before stoqty is read.
            rs.next();
            this.efStoqty.setText(CMtfUtil.getValue(rs, "stoqty"));
        }
        catch (MocaException e)
        {}
    }
}

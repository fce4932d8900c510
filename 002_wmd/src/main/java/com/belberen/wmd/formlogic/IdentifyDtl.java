/*
 * Drives the handheld screen on which an operator scans the detail numbers of a subload while it
 * is being identified, during receiving or during inventory adjustment and counting. The
 * constructor builds the IDENTIFY_DTL form, its hidden carrier fields and three key-bound
 * commands. onFormEntry fills those fields from whichever caller form's variables apply
 * (INV_ADJUST_IDENTIFY, RECEIVE_WITHOUT_ORDER or IDENTIFY_LOAD) and chooses ASN-confirm mode or
 * identify mode from IDENTIFY_LOAD.asnflg_tmp. The detail field's exit handler checks the
 * configuration code position and, in ASN mode, checks the detail against inventory and the static
 * LST_DTL_NUM list. Leaving the form, or pressing Done, records the detail, writes adjustments or
 * runs identify processing, and then runs the next detail, subload or follow-up form, with data
 * passed between forms through display variables.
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
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.FormUtils;
import com.belberen.wmd.mtfutil.ReceivingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance owns one IDENTIFY_DTL form (frmMain) plus the widget handles below. The inner
 * action and command classes read and write these handles directly, so they are the state the
 * handlers share. Input arrives through other forms' display variables rather than constructor
 * arguments, and results leave the same way.
 */
public class IdentifyDtl extends AFormLogic
{
    /**
     * Form-level handler. Its onFormEntry prepares the screen each time the form is shown, and its
     * onFormExit carries out the detail's processing and the navigation that follows.
     */
    public IWidgetActionValidator actIdentifyDtl;
    public IFormSegment segDef;

    /**
     * labLblDtlnumOf and labLblSubnumOf are created in the constructor for the layout and are not
     * referenced again in this class.
     */
    private IStaticText labLblDtlnumOf;
    /**
     * Only one of these two labels is made visible on entry: LblCnfrmdtl in ASN mode and LblIddtl
     * otherwise. Both start hidden.
     */
    public IStaticText labLblIddtl;
    public IStaticText labLblCnfrmdtl;
    private IStaticText labLblSubnumOf;


    /**
     * Most ef* fields below are hidden carriers. onFormEntry copies values from the originating
     * form into them, so the rest of the class reads a single set of fields whichever form led
     * here.
     */
    public IEntryField efCatchCod;
    public IEntryField efCatchQty;
    public IWidgetActionValidator actCatchQty;
    public IEntryField efCatchUnttyp;
    public IEntryField efCfgcod;
    public IEntryField efCfgpos;
    public IEntryField efClientId;
    public IEntryField efDspuom3;
    /**
     * efDtlcnt and efDtlqty are handed to wmdMtf.processBox as field objects, not as text, when a
     * non-ASN detail is recorded on exit. efDtlqty is cleared on every entry.
     */
    public IEntryField efDtlcnt;
    /**
     * This is the one field the operator edits. It is required, checked by DtlnumActions when the
     * operator leaves it, cleared on every entry, and its text becomes the dtlnum argument of the
     * adjustment and serial-capture steps.
     */
    public IEntryField efDtlnum;
    public IWidgetActionValidator actDtlnum;
    public IEntryField efDtlqty;
    public IEntryField efFndpos;
    public IEntryField efInvnum;
    public IEntryField efLodlvl;
    public IEntryField efNumdtl;
    /**
     * efPrcsub and efNumsub only echo IDENTIFY_SUB.prcsub and IDENTIFY_SUB.numsub on entry. The
     * subload counters that drive navigation are read from the IDENTIFY_SUB variables, not from
     * these fields.
     */
    public IEntryField efNumsub;
    /**
     * Holds the name of the form that started this flow. Every handler branches on it, and it is
     * passed to createFormLogic to return to that form.
     */
    public IEntryField efOrigFrm;
    /**
     * efPrcdtl and efNumdtl act as the processed and total detail counts. onFormExit opens another
     * IDENTIFY_DTL while prcdtl compares below numdtl, and onFormEntry disables Done while prcdtl
     * equals "1".
     */
    public IEntryField efPrcdtl;
    public IEntryField efPrcsub;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    /**
     * Holds the fixed "*" set in the constructor. setPrtnumIndicator shows it when the part number
     * is longer than its field is wide.
     */
    public IEntryField efPrtnumInd;
    public IEntryField efRcvqty;
    public IEntryField efRcvuom;
    public IEntryField efRemdtl;
    public IEntryField efSubnum;
    /**
     * efTempinvnum and efTempsupnum are scratch values filled during asset capture on exit. They
     * are substituted into the create receiving asset and create rf asset commands.
     */
    public IEntryField efTempinvnum;
    public IEntryField efTempsupnum;
    /**
     * Receives the uomcod that the footprint query on entry selects into :tmpuomcod. Its text is
     * then copied into efDspuom3, the value onFormExit compares with the receipt unit of measure.
     */
    public IEntryField efTmpuomcod;
    public IEntryField efTrknum;
    public IEntryField efUntcas;
    public IEntryField efUntqty;
    public IEntryField efWrkuntcas;
    /**
     * Set to URC in ASN mode and to UID otherwise on entry, and cleared by the Back command.
     */
    public IEntryField efOprcod;


    /**
     * The three commands are created invisible and are reached through the keys bound to them in
     * the constructor.
     */
    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyDone;
    public ICommand cmdFkeyItmDtl;

    /**
     * Fetched once at construction from the session's global object map under "WMDMTF" and cast,
     * so construction throws ClassCastException if that entry holds another type. processBox,
     * processIdentify, processAdjIdentify, setLodnumLstcod, the dekit and udia helpers and the
     * work-in-progress flag are all reached through this object.
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get(
        "WMDMTF");
    
    /**
     * Warehouse, device and user ids are read once in the constructor from global variables. The
     * trailer activity calls, setLodnumLstcod and the device-context pop use these cached copies,
     * while most command strings read global.wh_id and global.devcod again at the time they are
     * built.
     */
    private String _whId;
    private String _deviceCode;
    private String _usrId;
    
    /** This list of dtl num is used to record the dtlnum verified and used against an ASN load */
    public static final  List<String> LST_DTL_NUM = new ArrayList<String>(); 

    public IdentifyDtl(IDisplay _display) throws Exception
    {
        // display, session and frmMain are inherited from AFormLogic. Field initializers such as
        // wmdMtf run right after this call, so session is already set when they read it.
        super(_display);

        // IDENTIFY_DTL is also the name onFormExit passes to createFormLogic to loop to the next
        // detail, and the name CatchQtyActions stores in CATCH_QTY_CAP.orig_frm.
        frmMain = display.createForm("IDENTIFY_DTL");

        actIdentifyDtl = new IdentifyDtlActions();
        // The form-level action must be attached before interact() runs, or onFormEntry and
        // onFormExit would not fire for this form.
        frmMain.addWidgetAction(actIdentifyDtl);

        // Hidden fields come first. Each is created with setVisible(false) and is filled in
        // onFormEntry or onFormExit rather than by the operator.
        segDef = frmMain.createSegment("segDef",false);
        efRcvqty = segDef.createEntryField("rcvqty");
        efRcvqty.setVisible(false);
        efOrigFrm = segDef.createEntryField("orig_frm");
        efOrigFrm.setVisible(false);
        efDspuom3 = segDef.createEntryField("dspuom3");
        efDspuom3.setVisible(false);
        efDtlqty = segDef.createEntryField("dtlqty");
        efDtlqty.setVisible(false);
        efUntcas = segDef.createEntryField("untcas");
        efUntcas.setVisible(false);
        efTempinvnum = segDef.createEntryField("tempinvnum");
        efTempinvnum.setVisible(false);
        efWrkuntcas = segDef.createEntryField("wrkuntcas");
        efWrkuntcas.setVisible(false);
        efCfgpos = segDef.createEntryField("cfgpos");
        efCfgpos.setVisible(false);
        efUntqty = segDef.createEntryField("untqty");
        efUntqty.setVisible(false);
        efClientId = segDef.createEntryField("client_id");
        efClientId.setVisible(false);
        efRemdtl = segDef.createEntryField("remdtl");
        efRemdtl.setVisible(false);
        // The part client id is shown read-only, with its label key as the second argument, in the
        // same way as the other visible echo fields.
        efPrtClientId = segDef.createEntryField("prt_client_id","LblPrtClientId");
        efPrtClientId.setEnabled(false);
        efPrtClientId.setVisible(true);
        efPrtClientId.setEntryRequired(false);
        efLodlvl = segDef.createEntryField("lodlvl");
        efLodlvl.setVisible(false);
        efDtlcnt = segDef.createEntryField("dtlcnt");
        efDtlcnt.setVisible(false);
        efCfgcod = segDef.createEntryField("cfgcod");
        efCfgcod.setVisible(false);
        efRcvuom = segDef.createEntryField("rcvuom");
        efRcvuom.setVisible(false);
        efFndpos = segDef.createEntryField("fndpos");
        efFndpos.setVisible(false);
        efTempsupnum = segDef.createEntryField("tempsupnum");
        efTempsupnum.setVisible(false);
        efCatchCod = segDef.createEntryField("catch_cod");
        efCatchCod.setVisible(false);
        efTmpuomcod = segDef.createEntryField("tmpuomcod");
        efTmpuomcod.setVisible(false);


        // The title set here is replaced on entry by the mls catalog text when that lookup
        // succeeds, and a lookup failure leaves this title in place.
        frmMain.setTitle("ttlIdentifyProduct");
        // Tracking, invoice and part numbers are read-only echoes. Tracking is hidden again on
        // entry when the origin is INV_ADJUST_IDENTIFY or RECEIVE_WITHOUT_ORDER.
        efTrknum = segDef.createEntryField("trknum","LblTrknum");
        efTrknum.setEnabled(false);
        efTrknum.setVisible(true);
        efTrknum.setEntryRequired(false);
        efInvnum = segDef.createEntryField("invnum","LblInvnum");
        efInvnum.setEnabled(false);
        efInvnum.setVisible(true);
        efInvnum.setEntryRequired(false);
        efPrtnum = segDef.createEntryField("prtnum","LblPrtnum");
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);
        // The indicator is created hidden and disabled and already holds "*", so
        // setPrtnumIndicator only has to switch its visibility.
        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setEntryRequired(false);
        efPrtnumInd.setText("*");
        efSubnum = segDef.createEntryField("subnum","LblSubnum");
        efSubnum.setEnabled(false);
        efSubnum.setVisible(true);
        efSubnum.setEntryRequired(false);
        efPrcsub = segDef.createEntryField("prcsub");
        efPrcsub.setEnabled(false);
        efPrcsub.setVisible(true);
        efPrcsub.setEntryRequired(false);
        // The static texts are placed between the counter fields they sit beside. They are created
        // in layout order because segment widgets appear in creation order.
        labLblSubnumOf = segDef.createStaticText("LblSubnumOf");
        efNumsub = segDef.createEntryField("numsub");
        efNumsub.setEnabled(false);
        efNumsub.setVisible(true);
        efNumsub.setEntryRequired(false);
        labLblIddtl = segDef.createStaticText("LblIddtl");
        labLblIddtl.setVisible(false);
        labLblCnfrmdtl = segDef.createStaticText("LblCnfrmdtl");
        labLblCnfrmdtl.setVisible(false);
        // The processed and total detail counts are disabled for editing. onFormExit advances
        // prcdtl before it opens another IDENTIFY_DTL.
        efPrcdtl = segDef.createEntryField("prcdtl");
        efPrcdtl.setEnabled(false);
        efPrcdtl.setVisible(true);
        efPrcdtl.setEntryRequired(false);
        labLblDtlnumOf = segDef.createStaticText("LblDtlnumOf");
        efNumdtl = segDef.createEntryField("numdtl");
        efNumdtl.setEnabled(false);
        efNumdtl.setVisible(true);
        efNumdtl.setEntryRequired(false);
        // The detail number is the only field here created enabled and entry-required.
        // DtlnumActions is attached so its onFieldExit runs when the operator leaves the field.
        efDtlnum = segDef.createEntryField("dtlnum","LblDtlnum");
        efDtlnum.setEnabled(true);
        efDtlnum.setVisible(true);
        efDtlnum.setEntryRequired(true);
        actDtlnum = new DtlnumActions();
        efDtlnum.addWidgetAction(actDtlnum);
        // Catch quantity starts hidden. On entry it becomes visible, enabled and required only
        // when the catch code is "R". Entering the field opens CATCH_QTY_CAP through
        // CatchQtyActions.
        efCatchQty = segDef.createEntryField("catch_qty","LblCatchQty");
        efCatchQty.setVisible(false);
        actCatchQty = new CatchQtyActions();
        efCatchQty.addWidgetAction(actCatchQty);
        efCatchUnttyp = segDef.createEntryField("catch_unttyp");
        efCatchUnttyp.setVisible(false);
        efOprcod = segDef.createEntryField("oprcod");
        efOprcod.setVisible(false);

        // These cached ids are later passed to FormUtils.createTrailerActivity and
        // removeTrailerActivity, to setLodnumLstcod and to the device-context pop.
        _whId = display.getVariable("global.wh_id");
        _deviceCode = display.getVariable("global.devcod");
        _usrId  =  display.getVariable("global.usr_id");
        
        // The default tools command is unbound from this form, and nothing is bound in its place.
        frmMain.unbind(frmMain.getToolsCommand());
        
        // Done is bound to WMDConstants.VK_FKEY_DONE. onFormEntry later unbinds it in ASN mode,
        // binds it again otherwise, and disables it while prcdtl equals "1".
        cmdFkeyDone = new FkeyDoneCommand();
        cmdFkeyDone.setVisible(false);
        frmMain.bind(cmdFkeyDone);
        cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);
        
        // The default cancel command is replaced by FkeyBackCommand on MtfConstants.VK_FKEY_BACK.
        // Backing out therefore runs the trailer-activity removal and the rf_invasset_adj cleanup
        // prompt instead of a plain cancel.
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        
        // The item-detail command is bound to WMDConstants.VK_FKEY_ITMDTL and stays bound in both
        // modes.
        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
    }

    /**
     * Menu function called by user to open the ITEM DETAIL Screen.
     */
    private class FkeyItmDtlCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyItmDtlCommand()
        {
            super("cmdFkeyItmDtl","FkeyItmDtl","lblFkeyItmDtl",'2');
        }

        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            // The ITEM_DETAIL form logic is created first. The part number and client currently
            // shown are then placed in ITEM_DETAIL.prt_num and ITEM_DETAIL.prt_client_id, and
            // run() is called only after both are set.
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());

            newForm.run();
        }
    }

    /**
     * The entry handler resets and fills the screen for one detail. The exit handler records that
     * detail and decides which form runs next.
     */
    private class IdentifyDtlActions extends CWidgetActionAdapter
    {

        public boolean onFormEntry(IForm _frm) throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Clearing these three fields on every entry means that each pass of the detail loop,
            // where onFormExit opens a fresh IDENTIFY_DTL, starts with an empty detail, catch
            // quantity and detail quantity.
            efCatchQty.clear();
            efDtlnum.clear();
            efDtlqty.clear();

            // Looks up the localized title. The char ' ' operands concatenate as single spaces
            // between the quoted values and the next clause. rs.next() moves to the first row
            // before mls_text is read. A MocaException is swallowed, so the form keeps its current
            // title.
            try
            {
                rs = null;
                rs = session.executeDSQL("get rdt mls catalog " +
                ' ' +
                "where mls_id = ['ttlReceiveProduct'] " +
                "  and prod_id = 'LES' "+
                "  and addon_id = '" +
                display.getSession().getGlobalVar("ADDON_ID") + "'" +
                 ' ' +
                "  and locale_id = '" +
                display.getVariable("global.locale_id") + "'" +
                 ' ' +
                "  and appl_id = 'LES' " +
                "  and frm_id = 'LES'");
                rs.next();
                _frm.setTitle(rs.getString("mls_text"));
            }
            catch (MocaException e)
            {
            }

            // The origin is worked out from which caller form's lodnum field has content.
            // RECEIVE_WITHOUT_ORDER is tested first, then INV_ADJUST_IDENTIFY, and an empty
            // INV_ADJUST_IDENTIFY.lodnum means IDENTIFY_LOAD. If none of the three tests is met,
            // efOrigFrm keeps its earlier text.
            if (CMtfUtil.length(
                display.getEntryField("RECEIVE_WITHOUT_ORDER.lodnum")) == 1)
            {
                efOrigFrm.setText("RECEIVE_WITHOUT_ORDER");
            }
            else if (CMtfUtil.length(
                display.getEntryField("INV_ADJUST_IDENTIFY.lodnum")) == 1)
            {
                efOrigFrm.setText("INV_ADJUST_IDENTIFY");
            }
            else if (CMtfUtil.length(
                display.getEntryField("INV_ADJUST_IDENTIFY.lodnum")) == 0)
            {
                efOrigFrm.setText("IDENTIFY_LOAD");
            }
            // create trailer activity
            FormUtils.createTrailerActivity(session, display.getVariable("UNDIR_IDENTIFY.trlr_id"),
               _usrId, _deviceCode, _whId, "Receive");

            // This runs after createTrailerActivity, which is called on every entry with the
            // activity type "Receive", including the adjustment origin; Back removes that activity
            // using efTrknum. This branch copies the part, client, catch, load-level and unit
            // fields from the INV_ADJUST_IDENTIFY variables and hides the tracking number, which
            // is not copied for this origin.
            if (CMtfUtil.verify(efOrigFrm.getText(),
                "INV_ADJUST_IDENTIFY") == 1)
            {
                efPrtnum.setText(display.getVariable("INV_ADJUST_IDENTIFY.prtnum"));
                // Called right after efPrtnum is set, so the width check sees the new part number.
                // The same pairing is repeated for each origin.
                setPrtnumIndicator();
                efPrtClientId.setText(display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id"));
                efClientId.setText(display.getVariable("INV_ADJUST_IDENTIFY.client_id"));
                efCatchCod.setText(display.getVariable("INV_ADJUST_IDENTIFY.catch_cod"));
                efLodlvl.setText(display.getVariable("INV_ADJUST_IDENTIFY.lodlvl"));
                efCatchUnttyp.setText(display.getVariable("INV_ADJUST_IDENTIFY.catch_unttyp"));
                efUntcas.setText(display.getVariable("INV_ADJUST_IDENTIFY.untcas"));
                efRcvuom.setText(display.getVariable("INV_ADJUST_IDENTIFY.rcvuom"));
                efUntqty.setText(display.getVariable("INV_ADJUST_IDENTIFY.untqty"));
                efRcvqty.setText(display.getVariable("INV_ADJUST_IDENTIFY.rcvqty"));
                efWrkuntcas.setText(display.getVariable("INV_ADJUST_IDENTIFY.wrkuntcas"));
                efTrknum.setVisible(false);
                // Looks up the stocking unit of measure (stk_flg = 1) for the part, client,
                // footprint and warehouse and selects it into :tmpuomcod. A MocaException becomes
                // retStatus. getResults runs only after a call that returned results without
                // error, and efDspuom3 is updated only when that also returns 0; otherwise it
                // keeps its previous text.
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("" +
                        "[ select uomcod into :tmpuomcod " +
                        "                              from prtftp_dtl " +
                        "                             where prtnum = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.prtnum") + "'" +
                         ' ' +
                        "                               and prt_client_id = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id") + "'" +
                         ' ' +
                        "                               and stk_flg = 1 " +
                        "                               and ftpcod = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.ftpcod") + "'" +
                         ' ' +
                        "                              and wh_id  = '" +
                        display.getVariable("global.wh_id") + "' ]");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus == 0)
                {
                    efDspuom3.setText(efTmpuomcod.getText());
                }
            }
            else if (CMtfUtil.verify(efOrigFrm.getText(), 
                "INV_ADJUST_IDENTIFY") == 0)
            {
                // This branch is taken whenever verify against INV_ADJUST_IDENTIFY yields 0, which
                // includes the RECEIVE_WITHOUT_ORDER origin. In that case the block below then
                // overwrites most of these values, while the IDENTIFY_LOAD tracking and invoice
                // numbers stay in efTrknum and efInvnum, and tracking is hidden again.
                efTrknum.setText(display.getVariable("IDENTIFY_LOAD.trknum"));
                efInvnum.setText(display.getVariable("IDENTIFY_LOAD.invnum"));
                efPrtnum.setText(display.getVariable("IDENTIFY_LOAD.prtnum"));
                setPrtnumIndicator();
                efPrtClientId.setText(display.getVariable("IDENTIFY_LOAD.prt_client_id"));
                efClientId.setText(display.getVariable("IDENTIFY_LOAD.client_id"));
                efLodlvl.setText(display.getVariable("IDENTIFY_LOAD.lodlvl"));
                efCatchCod.setText(display.getVariable("IDENTIFY_LOAD.catch_cod"));
                efCatchUnttyp.setText(display.getVariable("IDENTIFY_LOAD.catch_unttyp"));
                efUntcas.setText(display.getVariable("IDENTIFY_LOAD.untcas"));
                efRcvuom.setText(display.getVariable("IDENTIFY_LOAD.rcvuom"));
                efUntqty.setText(display.getVariable("IDENTIFY_LOAD.untqty"));
                efRcvqty.setText(display.getVariable("IDENTIFY_LOAD.rcvqty"));
                efWrkuntcas.setText(display.getVariable("IDENTIFY_LOAD.wrkuntcas"));
                // Tracking is shown read-only for the IDENTIFY_LOAD origin, while the other two
                // origins hide it.
                efTrknum.setEnabled(false);
                efTrknum.setVisible(true);
                efTrknum.setEntryRequired(false);
                // Same stocking-unit lookup as above, keyed this time by the IDENTIFY_LOAD part,
                // client and footprint.
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("" +
                        "[ select uomcod into :tmpuomcod " +
                        "                                from prtftp_dtl " +
                        "                               where prtnum = '" +
                        display.getVariable("IDENTIFY_LOAD.prtnum") + "'" +
                         ' ' +
                        "                                 and prt_client_id = '" +
                        display.getVariable("IDENTIFY_LOAD.prt_client_id") + "'" +
                         ' ' +
                        "                                 and stk_flg = 1 " +
                        "                                 and ftpcod = '" +
                        display.getVariable("IDENTIFY_LOAD.ftpcod") + "'" +
                         ' ' +
                        "                                and wh_id  = '" +
                        display.getVariable("global.wh_id") + "' ]");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus == 0)
                {
                    efDspuom3.setText(efTmpuomcod.getText());
                }
            }
            // This test is a separate if rather than part of the chain above, so for
            // RECEIVE_WITHOUT_ORDER these values replace the IDENTIFY_LOAD ones copied just
            // before. The order of the two blocks decides which values win.
            if (CMtfUtil.verify(efOrigFrm.getText(),
                "RECEIVE_WITHOUT_ORDER") == 1)
            {
                efPrtnum.setText(display.getVariable("RECEIVE_WITHOUT_ORDER.prtnum"));
                setPrtnumIndicator();
                efPrtClientId.setText(display.getVariable("RECEIVE_WITHOUT_ORDER.prt_client_id"));
                efClientId.setText(display.getVariable("RECEIVE_WITHOUT_ORDER.client_id"));
                efCatchCod.setText(display.getVariable("RECEIVE_WITHOUT_ORDER.catch_cod"));
                efLodlvl.setText(display.getVariable("RECEIVE_WITHOUT_ORDER.lodlvl"));
                efCatchUnttyp.setText(display.getVariable("RECEIVE_WITHOUT_ORDER.catch_unttyp"));
                efUntcas.setText(display.getVariable("RECEIVE_WITHOUT_ORDER.untcas"));
                efRcvuom.setText(display.getVariable("RECEIVE_WITHOUT_ORDER.rcvuom"));
                efUntqty.setText(display.getVariable("RECEIVE_WITHOUT_ORDER.untqty"));
                efRcvqty.setText(display.getVariable("RECEIVE_WITHOUT_ORDER.rcvqty"));
                efWrkuntcas.setText(display.getVariable("RECEIVE_WITHOUT_ORDER.wrkuntcas"));
                efTrknum.setVisible(false);
                // Stocking-unit lookup keyed by the RECEIVE_WITHOUT_ORDER part, client and
                // footprint. The resulting efDspuom3 feeds the unit-of-measure comparison in
                // onFormExit.
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("" +
                        "[ select uomcod into :tmpuomcod " +
                        "                               from prtftp_dtl " +
                        "                              where prtnum = '" +
                        display.getVariable("RECEIVE_WITHOUT_ORDER.prtnum") + "'" +
                         ' ' +
                        "                               and prt_client_id = '" +
                        display.getVariable("RECEIVE_WITHOUT_ORDER.prt_client_id") + "'" +
                         ' ' +
                        "                               and stk_flg = 1 " +
                        "                               and ftpcod = '" +
                        display.getVariable("RECEIVE_WITHOUT_ORDER.ftpcod") + "'" +
                         ' ' +
                        "                              and wh_id  = '" +
                        display.getVariable("global.wh_id") + "' ]");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus == 0)
                {
                    efDspuom3.setText(efTmpuomcod.getText());
                }
            }

            // Subload number and counters come from IDENTIFY_SUB on every entry, whatever the
            // origin.
            efSubnum.setText(display.getVariable("IDENTIFY_SUB.subnum"));
            efPrcsub.setText(display.getVariable("IDENTIFY_SUB.prcsub"));
            efNumsub.setText(display.getVariable("IDENTIFY_SUB.numsub"));
            // Done is enabled again on each entry and then disabled when compare reports prcdtl
            // equal to "1", that is, while the first detail is on screen.
            cmdFkeyDone.setEnabled(true);
            if (CMtfUtil.compare(efPrcdtl.getText(),
                "1") == 0)
            {
                cmdFkeyDone.setEnabled(false);
            }
            // Catch code "R" makes catch quantity an editable, required field and shows its unit
            // type read-only. A verify result of 0 hides both fields, and the catch quantity is
            // cleared on each entry either way.
            if (CMtfUtil.verify(efCatchCod.getText(), "R") == 1)
            {
                efCatchQty.setEnabled(true);
                efCatchQty.setVisible(true);
                efCatchQty.setEntryRequired(true);
                efCatchUnttyp.setEnabled(false);
                efCatchUnttyp.setVisible(true);
                efCatchUnttyp.setEntryRequired(false);
            }
            else if (CMtfUtil.verify(efCatchCod.getText(), "R") == 0)
            {
                efCatchQty.setVisible(false);
                efCatchUnttyp.setVisible(false);
            }
            // ASN mode. The title becomes the ttlValidateASN text, the confirm label replaces the
            // identify label, Done is unbound from the form, and oprcod becomes URC. The variable
            // is compared with equals() directly, so it must be non-null, or a
            // NullPointerException ends entry here.
            if (display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1"))
            {
                try
                {
                    rs = null;
                    rs = session.executeDSQL("get rdt mls catalog " +
                    ' ' +
                    "where mls_id = ['ttlValidateASN'] " +
                    "  and prod_id = 'LES' "+
                    "  and addon_id = '" +
                    display.getSession().getGlobalVar("ADDON_ID") + "'" +
                    ' ' +
                    "  and locale_id = '" +
                    display.getVariable("global.locale_id") + "'" +
                     ' ' +
                    "  and appl_id = 'LES' " +
                    "  and frm_id = 'LES'");
                    rs.next();
                    _frm.setTitle(rs.getString("mls_text"));
                }
                catch (MocaException e)
                {
                }

                labLblCnfrmdtl.setVisible(true);
                labLblIddtl.setVisible(false);
                frmMain.unbind(cmdFkeyDone);
                efOprcod.setText("URC");
            }
            else
            {
                // Identify mode. The identify label is shown, Done is bound again in case an
                // earlier ASN-mode entry of this form unbound it, and oprcod becomes UID.
                labLblIddtl.setVisible(true);
                labLblCnfrmdtl.setVisible(false);
                frmMain.bind(cmdFkeyDone);
                efOprcod.setText("UID");
            }
            display.beep();

            return true;
        }

        /**
         * Runs when the form is left after a detail is accepted. It records the detail first, then
         * handles pending detail and subload loops, then carries out the origin-specific identify
         * or adjustment work, and last runs RECEIVE_WITHOUT_ORDER_REF or the
         * IDENTIFY_LOAD.frmaftidn form before returning false.
         */
        public boolean onFormExit(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Outside ASN mode the scanned detail is first passed to processBox with the subnum
            // from IDENTIFY_SUB, the detail number, the dtlcnt and dtlqty fields and the catch
            // quantity. An error beeps, shows errInvalidDetail and calls CMtfUtil.reenter with
            // this form's identifier.
            if (!display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1"))
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    wmdMtf.processBox(display.getVariable("IDENTIFY_SUB.subnum"),
                                      efDtlnum.getText(), 
                                      efDtlcnt, efDtlqty, 
                                      efCatchQty.getText());
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidDetail");
                    CMtfUtil.reenter(frmMain.getIdentifier());
                }
            }
            // While a dekit is in progress, a remove serialized component detail command for this
            // part and detail is appended to IDENTIFY_LOAD.processString in three steps: the fixed
            // text up to the opening quote of dtlnum, the detail number with quotes doubled, and
            // then the closing quote and a semicolon. For detail AB'1 the string gains dtlnum =
            // 'AB''1';. FkeyDoneCommand later executes the whole string.
            if (CMtfUtil.verify(wmdMtf.getDekit().getInProg(), "1") == 1)
            {
                display.setVariable("IDENTIFY_LOAD.processString",
                    display.getVariable("IDENTIFY_LOAD.processString") +
                    "remove serialized component detail " +
                    "where prtnum = '" +
                    display.getVariable("IDENTIFY_LOAD.prtnum") + "'" +
                    " and prt_client_id = '" +
                    display.getVariable("IDENTIFY_LOAD.prt_client_id") + "'" +
                    " and dtlnum = '");
                display.setVariable("IDENTIFY_LOAD.processString",
                    display.getVariable("IDENTIFY_LOAD.processString") + quoteLiteral(efDtlnum.getText()));
                display.setVariable("IDENTIFY_LOAD.processString",
                    display.getVariable("IDENTIFY_LOAD.processString") + "';");
            }
            // Count mode 3 at detail load level (lodlvl D) writes a zero-quantity adjustment row
            // for this detail. The row is keyed by the INV_ADJUST location, operation and count
            // batch and by UNDIR_MAN_COUNT.cnt_seq_num, with the INV_ADJUST_IDENTIFY catch
            // quantity used for both catch_qty and scanned_ctch_qty. The adjustment references and
            // reason are the fixed quoted @-names shown, and IDENTIFY_PART.udiaclause is appended
            // as-is at the end.
            if (CMtfUtil.verify(display.getVariable("INV_ADJUST.cntmod"),
                "3") == 1 &&
                CMtfUtil.verify(efLodlvl.getText(), "D") == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("" +
                        "write rf inventory adjust " +
                        "                                where devcod           = '" +
                        display.getVariable("global.devcod") + "'" +
                         ' ' +
                        "                                  and stoloc           = '" +
                        display.getVariable("INV_ADJUST.invadjloc") + "'" +
                         ' ' +
                        "                                  and oprcod           = '" +
                        display.getVariable("INV_ADJUST.oprcod") + "'" +
                         ' ' +
                        "                                  and wh_id            = '" +
                        display.getVariable("global.wh_id") + "'" +
                         ' ' +
                        "                                  and cntbat           = '" +
                        display.getVariable("INV_ADJUST.cntbat") + "'" +
                         ' ' +
                        "                                  and lodnum           = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.lodnum") + "'" +
                         ' ' +
                        "                                  and subnum           = '" +
                        display.getVariable("IDENTIFY_SUB.subnum") + "'" +
                         ' ' +
                        "                                  and dtlnum           = '" +
                        quoteLiteral(efDtlnum.getText()) + "'" +
                         ' ' +
                        "                                  and prtnum           = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.prtnum") + "'" +
                         ' ' +
                        "                                  and prt_client_id    = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.client_id") + "'" +
                         ' ' +
                        "                                  and invsts           = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.invsts") + "'" +
                         ' ' +
                        "                                  and lotnum           = '" +
                        display.getVariable("IDENTIFY_PART.lotnum") + "'" +
                         ' ' +
                        "                                  and orgcod           = '" +
                        display.getVariable("IDENTIFY_PART.orgcod") + "'" +
                         ' ' +
                        "                                  and revlvl           = '" +
                        display.getVariable("IDENTIFY_PART.revlvl") + "'" +
                         ' ' +
                        "                                  and supnum           = '" +
                        display.getVariable("IDENTIFY_PART.supnum") + "'" +
                         ' ' +
                        "                                  and untcas           = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.untcas") + "'" +
                         ' ' +
                        "                                  and untpak           = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.untpak") + "'" +
                         ' ' +
                        "                                  and mandte           = '" +
                        display.getVariable("IDENTIFY_PART.moca_mandte") + "'" +
                         ' ' +
                        "                                  and expire_dte       = '" +
                        display.getVariable("IDENTIFY_PART.moca_expire_dte") + "'" +
                         ' ' +
                        "                                  and untqty           = 0 " +
                        "                                  and catch_qty        = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.catch_qty") + "'" +
                         ' ' +
                        "                                  and scanned_qty      = '1' " +
                        "                                  and scanned_ctch_qty = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.catch_qty") + "'" +
                         ' ' +
                        "                                  and adj_ref1         = '@adj_ref1' " +
                        "                                  and adj_ref2         = '@adj_ref2' " +
                        "                                  and reacod           = '@reacod' " +
                        "                                 and cnt_seq_num      = '" +
                        display.getVariable("UNDIR_MAN_COUNT.cnt_seq_num") + "'" +
                         ' ' +
                        display.getVariable("IDENTIFY_PART.udiaclause"));
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
            }
            // Count mode 2 writes the same kind of row but adds the load and subload asset types
            // and takes cnt_seq_num from INV_ADJUST instead of UNDIR_MAN_COUNT. Only the detail
            // number goes through quoteLiteral; the other values are inserted as they are.
            if (CMtfUtil.verify(display.getVariable("INV_ADJUST.cntmod"),
                "2") == 1 &&
                CMtfUtil.verify(efLodlvl.getText(), "D") == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("write rf inventory adjust where devcod='" +
                        display.getVariable("global.devcod") + "' and stoloc='" +
                        display.getVariable("INV_ADJUST.invadjloc") + "' and oprcod='" +
                        display.getVariable("INV_ADJUST.oprcod") + "' and wh_id='" +
                        display.getVariable("global.wh_id") + "' and cntbat='" +
                        display.getVariable("INV_ADJUST.cntbat") + "' and lodnum='" +
                        display.getVariable("INV_ADJUST_IDENTIFY.lodnum") + "' and asset_typ = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.dst_asset_typ") + "' and subnum = '" +
                        display.getVariable("IDENTIFY_SUB.subnum") + "' and sub_asset_typ = '" +
                        display.getVariable("IDENTIFY_SUB.asset_typ") + "' and dtlnum = '" +
                        quoteLiteral(efDtlnum.getText()) + "' and prtnum='" +
                        display.getVariable("INV_ADJUST_IDENTIFY.prtnum") + "' and prt_client_id='" +
                        display.getVariable("INV_ADJUST_IDENTIFY.client_id") + "' and invsts='" +
                        display.getVariable("INV_ADJUST_IDENTIFY.invsts") + "' and lotnum='" +
                        display.getVariable("IDENTIFY_PART.lotnum") + "' and orgcod='" +
                        display.getVariable("IDENTIFY_PART.orgcod") + "' and revlvl='" +
                        display.getVariable("IDENTIFY_PART.revlvl") + "' and supnum='" +
                        display.getVariable("IDENTIFY_PART.supnum") + "' and untcas='" +
                        display.getVariable("INV_ADJUST_IDENTIFY.untcas") + "' and untpak='" +
                        display.getVariable("INV_ADJUST_IDENTIFY.untpak") + "' and mandte='" +
                        display.getVariable("IDENTIFY_PART.moca_mandte") + "' and expire_dte='" +
                        display.getVariable("IDENTIFY_PART.moca_expire_dte") + "' and untqty=0 and catch_qty='" +
                        display.getVariable("INV_ADJUST_IDENTIFY.catch_qty") + "' and scanned_qty='1' and scanned_ctch_qty='" +
                        display.getVariable("INV_ADJUST_IDENTIFY.catch_qty") + "' and adj_ref1='@adj_ref1' and adj_ref2='@adj_ref2' and reacod='@reacod' and cnt_seq_num='" +
                        display.getVariable("INV_ADJUST.cnt_seq_num") + "' " +
                        display.getVariable("IDENTIFY_PART.udiaclause"));
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
            }
            // For an INVADJ operation at detail level, the location comes from
            // INV_ADJUSTMENT_DSP.stoloc, and the command carries no count batch, sequence number
            // or adjustment references. The three write conditions are separate ifs, so more than
            // one write can run when several hold.
            if (CMtfUtil.verify(display.getVariable("INV_ADJUST_IDENTIFY.oprcod"),
                "INVADJ") == 1 &&
                CMtfUtil.verify(efLodlvl.getText(), "D") == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("write rf inventory adjust " +
                        "                               where devcod           = '" +
                        display.getVariable("global.devcod") + "'" +
                         ' ' +
                        "                                 and stoloc           = '" +
                        display.getVariable("INV_ADJUSTMENT_DSP.stoloc") + "'" +
                         ' ' +
                        "                                 and oprcod           = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.oprcod") + "'" +
                         ' ' +
                        "                                 and wh_id            = '" +
                        display.getVariable("global.wh_id") + "'" +
                         ' ' +
                        "                                 and lodnum           = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.lodnum") + "'" +
                         ' ' +
                        "                                 and asset_typ        = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.dst_asset_typ") + "'" +
                         ' ' +
                        "                                 and subnum           = '" +
                        display.getVariable("IDENTIFY_SUB.subnum") + "'" +
                         ' ' +
                        "                                 and sub_asset_typ    = '" +
                        display.getVariable("IDENTIFY_SUB.asset_typ") + "'" +
                         ' ' +
                        "                                 and dtlnum           = '" +
                        quoteLiteral(efDtlnum.getText()) + "'" +
                         ' ' +
                        "                                 and prtnum           = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.prtnum") + "'" +
                         ' ' +
                        "                                 and prt_client_id    = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.client_id") + "'" +
                         ' ' +
                        "                                 and invsts           = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.invsts") + "'" +
                         ' ' +
                        "                                 and lotnum           = '" +
                        display.getVariable("IDENTIFY_PART.lotnum") + "'" +
                         ' ' +
                        "                                 and orgcod           = '" +
                        display.getVariable("IDENTIFY_PART.orgcod") + "'" +
                         ' ' +
                        "                                 and revlvl           = '" +
                        display.getVariable("IDENTIFY_PART.revlvl") + "'" +
                         ' ' +
                        "                                 and supnum           = '" +
                        display.getVariable("IDENTIFY_PART.supnum") + "'" +
                         ' ' +
                        "                                 and untcas           = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.untcas") + "'" +
                         ' ' +
                        "                                 and untpak           = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.untpak") + "'" +
                         ' ' +
                        "                                 and mandte           = '" +
                        display.getVariable("IDENTIFY_PART.moca_mandte") + "'" +
                         ' ' +
                        "                                 and expire_dte       = '" +
                        display.getVariable("IDENTIFY_PART.moca_expire_dte") + "'" +
                         ' ' +
                        "                                 and untqty           = 0 " +
                        "                                 and catch_qty        = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.catch_qty") + "'" +
                         ' ' +
                        "                                 and scanned_qty      = '1' " +
                        "                                and scanned_ctch_qty = '" +
                        display.getVariable("INV_ADJUST_IDENTIFY.catch_qty") + "' " +
                        display.getVariable("IDENTIFY_PART.udiaclause"));
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
            }
            // While fewer details have been processed than expected, prcdtl is advanced with
            // addString("1") and a fresh IDENTIFY_DTL runs before anything below. For example,
            // prcdtl 1 and numdtl 3 compare as -1, so another detail screen opens; once they
            // compare equal, the flow falls through to the subload step.
            if (CMtfUtil.compare(efPrcdtl.getText(), efNumdtl.getText()) == -1)
            {
                efPrcdtl.addString("1");

                newFrm = display.createFormLogic("IDENTIFY_DTL");
                newFrm.run();
            }
            // The subload-complete prompt follows the detail loop. The unit-of-measure comparison
            // below then decides which IDENTIFY_SUB counter limits the next subload.
            display.beep();
            frmMain.promptMessageAnyKey("stsSubloadComplete");
            // When the receipt unit differs from the stocking unit in efDspuom3, subloads are
            // counted against numsub. When they match, they are counted against fulsub, and parsub
            // and prcparsub serve as a second counter once prcsub reaches fulsub.
            if (CMtfUtil.verify(efRcvuom.getText(), efDspuom3.getText()) == 0)
            {
                if (CMtfUtil.compare(display.getVariable("IDENTIFY_SUB.prcsub"),
                    display.getVariable("IDENTIFY_SUB.numsub")) == -1)
                {
                    // IDENTIFY_SUB's prcsub field is advanced only when that form's field exists,
                    // and IDENTIFY_SUB runs either way.
                    if (display.getEntryField("IDENTIFY_SUB.prcsub") != null)
                    {
                        display.getEntryField("IDENTIFY_SUB.prcsub").addString("1");
                    }

                    newFrm = display.createFormLogic("IDENTIFY_SUB");
                    newFrm.run();
                }
            }
            else if (CMtfUtil.verify(efRcvuom.getText(), efDspuom3.getText()) == 1)
            {
                if (CMtfUtil.compare(display.getVariable("IDENTIFY_SUB.prcsub"),
                    display.getVariable("IDENTIFY_SUB.fulsub")) == -1)
                {
                    if (display.getEntryField("IDENTIFY_SUB.prcsub") != null)
                    {
                        display.getEntryField("IDENTIFY_SUB.prcsub").addString("1");
                    }

                    newFrm = display.createFormLogic("IDENTIFY_SUB");
                    newFrm.run();
                }
                else if (CMtfUtil.compare(display.getVariable("IDENTIFY_SUB.prcsub"),
                    display.getVariable("IDENTIFY_SUB.fulsub")) == 0 &&
                    CMtfUtil.compare(display.getVariable("IDENTIFY_SUB.parsub"),
                    "0") == 1)
                {
                    if (display.getEntryField("IDENTIFY_SUB.prcsub") != null)
                    {
                        display.getEntryField("IDENTIFY_SUB.prcsub").addString("1");
                    }
                    if (CMtfUtil.compare(display.getVariable("IDENTIFY_SUB.prcparsub"),
                        display.getVariable("IDENTIFY_SUB.parsub")) == -1)
                    {
                        if (display.getEntryField("IDENTIFY_SUB.prcparsub") != null)
                        {
                            display.getEntryField("IDENTIFY_SUB.prcparsub").addString("1");
                        }

                        newFrm = display.createFormLogic("IDENTIFY_SUB");
                        newFrm.run();
                    }
                }
            }

            efCatchQty.clear();
            // Adjustment origin. Serial number capture is fed from INV_ADJUST_IDENTIFY and
            // IDENTIFY_SUB values with seradd set to "1" and runs as SHOW_FORM. Depending on
            // oprcod and the count mode, it is then followed by the adjustment reference,
            // INV_ADJUST and INV_ADJUST_REFRNC forms.
            if (CMtfUtil.verify(efOrigFrm.getText(),
                "INV_ADJUST_IDENTIFY") == 1)
            {
                display.setVariable("PRCS_SER_NUM_CAP.lodnum",
                    display.getVariable("INV_ADJUST_IDENTIFY.lodnum"));
                display.setVariable("PRCS_SER_NUM_CAP.subnum",
                    efSubnum.getText());
                display.setVariable("PRCS_SER_NUM_CAP.dtlnum",
                    efDtlnum.getText());
                display.setVariable("PRCS_SER_NUM_CAP.lodlvl",
                    display.getVariable("IDENTIFY_SUB.lodlvl"));
                display.setVariable("PRCS_SER_NUM_CAP.prtnum",
                    display.getVariable("IDENTIFY_SUB.prtnum"));
                display.setVariable("PRCS_SER_NUM_CAP.prt_client_id",
                    display.getVariable("IDENTIFY_SUB.prt_client_id"));
                display.setVariable("PRCS_SER_NUM_CAP.cur_frm_typ",
                    "INBOUND");
                display.setVariable("PRCS_SER_NUM_CAP.untpal",
                    display.getVariable("INV_ADJUST_IDENTIFY.wrkuntpal"));
                display.setVariable("PRCS_SER_NUM_CAP.untcas",
                    display.getVariable("INV_ADJUST_IDENTIFY.wrkuntcas"));
                display.setVariable("PRCS_SER_NUM_CAP.untpak",
                    display.getVariable("INV_ADJUST_IDENTIFY.wrkuntpak"));
                display.setVariable("PRCS_SER_NUM_CAP.catch_qty",
                    display.getVariable("INV_ADJUST_IDENTIFY.catch_qty"));
                display.setVariable("PRCS_SER_NUM_CAP.rcvqty",
                    display.getVariable("INV_ADJUST_IDENTIFY.untqty"));
                display.setVariable("PRCS_SER_NUM_CAP.client_id",
                    display.getVariable("IDENTIFY_LOAD.client_id"));
                display.setVariable("PRCS_SER_NUM_CAP.supnum",
                    display.getVariable("IDENTIFY_LOAD.supnum"));
                display.setVariable("PRCS_SER_NUM_CAP.seradd", "1");

                newFrm = display.createFormLogic("PRCS_SER_NUM_CAP", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
                if (CMtfUtil.verify(display.getVariable("INV_ADJUST_IDENTIFY.oprcod"),
                    "INVADJ") == 1)
                {
                    // For INVADJ the adjustment reference form is opened with action C.
                    display.setVariable("INV_ADJUSTMENT_REF.action", "C");

                    newFrm = display.createFormLogic("INV_ADJUSTMENT_REF");
                    newFrm.run();
                }
                // Count mode 3 returns to INV_ADJUST. For count mode 2, INV_ADJUST runs only when
                // rf_prmpt_rea_flg is "0", and INV_ADJUST_REFRNC then gets action YC; a verify
                // result of 0 for mode 2 gives action C. INV_ADJUST_REFRNC runs in both cases.
                if (CMtfUtil.verify(display.getVariable("INV_ADJUST.cntmod"),
                    "3") == 1)
                {
                    newFrm = display.createFormLogic("INV_ADJUST");
                    newFrm.run();
                }
                if (CMtfUtil.verify(display.getVariable("INV_ADJUST.cntmod"),
                    "2") == 1)
                {
                    if (CMtfUtil.verify(display.getVariable("INV_ADJUST.rf_prmpt_rea_flg"),
                        "0") == 1)
                    {
                        newFrm = display.createFormLogic("INV_ADJUST");
                        newFrm.run();
                    }
                    display.setVariable("INV_ADJUST_REFRNC.action", "YC");
                }
                else if (CMtfUtil.verify(display.getVariable("INV_ADJUST.cntmod"),
                    "2") == 0)
                {
                    display.setVariable("INV_ADJUST_REFRNC.action", "C");
                }

                newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
                newFrm.run();
            }
            else if (CMtfUtil.verify(efOrigFrm.getText(), "INV_ADJUST_IDENTIFY") == 0 &&
                CMtfUtil.verify(efOrigFrm.getText(), "RECEIVE_WITHOUT_ORDER") == 0)
            {
                // Identify processing for a receive happens only outside ASN mode. In ASN mode the
                // method goes directly to the serial number capture set up after this block.
                if (!display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1"))
                {
                    // When the confirm-create policy is Y and the dlgOkToCreateInventory prompt
                    // returns 0, the scan is dropped. The pcf* fields of IDENTIFY_LOAD are
                    // cleared, this device's rf_invasset_adj rows for the subload's load are
                    // deleted, and the origin form runs again.
                    if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.conf_create_inv_flg"),
                        "Y") == 1 &&
                        frmMain.promptMessageYN("dlgOkToCreateInventory") == 0)
                    {
                        display.clearField("IDENTIFY_LOAD.pcfkey");
                        display.clearField("IDENTIFY_LOAD.pcfcli");
                        display.clearField("IDENTIFY_LOAD.pcfsup");
                        display.clearField("IDENTIFY_LOAD.pcflin");
                        display.clearField("IDENTIFY_LOAD.pcftyp");
                        display.clearField("IDENTIFY_LOAD.pcflincnt");

                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // catch(-1403) in the command stops that error code from reaching this
                            // code. Other codes land in retStatus and are reported with
                            // displayErrorMessage.
                            rs = session.executeDSQL("[delete from rf_invasset_adj                                     where devcod   = '" +
                                display.getVariable("global.devcod") +
                                "'                                       and wh_id    = '" +
                                display.getVariable("global.wh_id") +
                                "'                                      and lodnum   = '" +
                                display.getVariable("IDENTIFY_SUB.lodnum") + "'] catch(-1403)");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0)
                        {
                            display.beep();
                            frmMain.displayErrorMessage();
                        }

                        newFrm = display.createFormLogic(efOrigFrm.getText());
                        newFrm.run();
                    }
                    display.beep();
                    frmMain.displayMessage("stsProcessing");

                    if (!display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1"))
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // The udia argument list is built from the display just before
                            // processIdentify. That call receives the IDENTIFY_LOAD values, the
                            // catch quantity field's text and, as its 31st argument,
                            // IDENTIFY_LOAD.phyflg, where FkeyDoneCommand passes
                            // INIT_POLICIES.casidn_flg. setLodnumLstcod runs only when
                            // processIdentify does not throw.
                            String udia_clause = wmdMtf.getUdia().getArgumentsList(display);
                            wmdMtf.processIdentify(display.getVariable("IDENTIFY_LOAD.lodlvl"),
                                display.getVariable("IDENTIFY_LOAD.lodnum"),
                                display.getVariable("IDENTIFY_LOAD.prtnum"),
                                display.getVariable("IDENTIFY_LOAD.prt_client_id"),
                                display.getVariable("IDENTIFY_LOAD.client_id"),
                                display.getVariable("IDENTIFY_LOAD.lotnum"),
                                display.getVariable("IDENTIFY_LOAD.sup_lotnum"),
                                display.getVariable("IDENTIFY_LOAD_PART.orgcod"),
                                display.getVariable("IDENTIFY_LOAD_PART.revlvl"),
                                display.getVariable("IDENTIFY_LOAD.wrkuntpal"),
                                display.getVariable("IDENTIFY_LOAD.wrkuntcas"),
                                display.getVariable("IDENTIFY_LOAD.wrkuntpak"),
                                display.getVariable("IDENTIFY_LOAD.rcvqty"),
                                display.getVariable("IDENTIFY_LOAD.rcvuom"),
                                display.getVariable("IDENTIFY_LOAD.lbluom"),
                                display.getVariable("IDENTIFY_LOAD.trknum"),
                                display.getVariable("IDENTIFY_LOAD.rcvkey"),
                                display.getVariable("IDENTIFY_LOAD.ftpcod"),
                                display.getVariable("IDENTIFY_LOAD.invsts"),
                                display.getVariable("IDENTIFY_LOAD.supnum"),
                                display.getVariable("IDENTIFY_LOAD.invnum"),
                                display.getVariable("IDENTIFY_LOAD.oprcod"),
                                display.getVariable("IDENTIFY_LOAD.oprtyp"),
                                display.getVariable("IDENTIFY_LOAD.age_pflnam"),
                                display.getVariable("IDENTIFY_LOAD.catch_cod"),
                                efCatchQty.getText(),
                                display.getVariable("IDENTIFY_LOAD.moca_mandte"),
                                display.getVariable("IDENTIFY_LOAD.moca_expire_dte"),
                                display.getVariable("global.wh_id"),
                                display.getVariable("IDENTIFY_LOAD.dst_asset_typ"),
                                display.getVariable("IDENTIFY_LOAD.phyflg"),
                                udia_clause, 
                                display.getVariable("IDENTIFY_LOAD.cstms_cnsgnmnt_id"),
                                display.getVariable("IDENTIFY_LOAD.cstms_bond_flg"),
                                display.getVariable("IDENTIFY_LOAD.dty_stmp_flg"),
                                display.getVariable("IDENTIFY_LOAD.load_attr1_flg"),
                                display.getVariable("IDENTIFY_LOAD.load_attr2_flg"),
                                display.getVariable("IDENTIFY_LOAD.load_attr3_flg"),
                                display.getVariable("IDENTIFY_LOAD.load_attr4_flg"),
                                display.getVariable("IDENTIFY_LOAD.load_attr5_flg"));

                            wmdMtf.setLodnumLstcod(display.getVariable("IDENTIFY_LOAD.lodnum"),
                                        display.getVariable("INIT_POLICIES.active_actcod"),_whId);
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        // With the THIS-TRUCK-ONLY close strategy and clsOnRfUsrConf "1", a
                        // successful identify is followed by a check that the truck's inventory is
                        // identified. Success sets global.is_inventory_identified. Failure takes
                        // its code from the session's last MocaException and so leads into the
                        // failure branch below.
                        if (retStatus == 0)
                        {
                            if (display.getVariable("INIT_POLICIES.clsStrategy").equals("THIS-TRUCK-ONLY"))
                            {
                                if (display.getVariable("INIT_POLICIES.clsOnRfUsrConf").equals("1"))
                                {
                                  if (ReceivingUtils.isInventoryIdentified(session, 
                                      display.getVariable("IDENTIFY_LOAD.trknum"),
                                      display.getVariable("IDENTIFY_LOAD.client_id"),
                                      display.getVariable("IDENTIFY_LOAD.supnum"),
                                      display.getVariable("IDENTIFY_LOAD.invnum"),
                                      0,
                                      display.getVariable("global.wh_id")))
                                  {
                                    display.setVariable("global.is_inventory_identified", "1");
                                  }
                                  else
                                  {
                                    retStatus = session.getGlobalMocaException().getErrorCode();
                                  }
                                }
                            }
                        }

                        // Failure path: show the error, clear the pcf* fields of IDENTIFY_LOAD,
                        // delete this device's rf_invasset_adj rows for the load, and run
                        // IDENTIFY_LOAD again.
                        if (retStatus != 0)
                        {
                            display.beep();
                            frmMain.displayErrorMessage();

                            display.clearField("IDENTIFY_LOAD.pcfkey");
                            display.clearField("IDENTIFY_LOAD.pcfcli");
                            display.clearField("IDENTIFY_LOAD.pcfsup");
                            display.clearField("IDENTIFY_LOAD.pcflin");
                            display.clearField("IDENTIFY_LOAD.pcftyp");
                            display.clearField("IDENTIFY_LOAD.pcflincnt");
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL("[delete from rf_invasset_adj                                 where devcod   = '" +
                                    display.getVariable("global.devcod") +
                                    "'                                   and wh_id    = '" +
                                    display.getVariable("global.wh_id") +
                                    "'                                  and lodnum   = '" +
                                    display.getVariable("IDENTIFY_SUB.lodnum") + "'] catch(-1403)");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (retStatus != 0)
                            {
                                display.beep();
                                frmMain.displayErrorMessage();
                            }

                            newFrm = display.createFormLogic("IDENTIFY_LOAD");
                            newFrm.run();
                        }
                        else if (display.getVariable("INIT_POLICIES.idlbl").equals("Y"))
                        {
                            if (display.getVariable("IDENTIFY_LOAD.wkoflg").equals("Y"))
                            {
                                try
                                {
                                    rs = null;
                                    retStatus = 0;
                                    rs = session.executeCommand("pop " +
                                        "device context value " +
                                        "  where devcod = '" +
                                        _deviceCode + "' " +
                                        "    and wh_id = '" +
                                        _whId + "' " +
                                        "    and dev_varnam = 'lodnum_changed' " +
                                        "catch(-1403)");
                                        if (rs != null && rs.next())
                                        {
                                            display.setVariable("IDENTIFY_LOAD.lodnum",
                                                rs.getString("value"));
                                        }
                                }
                                catch (MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }
                            }
                        }

                        /* This will write RF_ASSET for IDENTIFY_LOAD.frm */
                        if (CMtfUtil.verify(display.getVariable("UNDIR_IDENTIFY.capture_asset"),
                            "1") == 1)
                        {
                            // Supplier and invoice for the asset come from UNDIR_IDENTIFY when its
                            // invoice field has content. Otherwise they come from the first rcvlin
                            // row (rownum < 2) joined through this load's subloads and details for
                            // the part and client. Both are blanked first so values from an
                            // earlier pass do not carry over.
                            efTempsupnum.setText("");
                            efTempinvnum.setText("");
                            if (CMtfUtil.length(
                                display.getEntryField("UNDIR_IDENTIFY.invnum")) == 1)
                            {
                                efTempsupnum.setText(display.getVariable("UNDIR_IDENTIFY.supnum"));
                                efTempinvnum.setText(display.getVariable("UNDIR_IDENTIFY.invnum"));
                            }
                            else if (CMtfUtil.length(
                                display.getEntryField("UNDIR_IDENTIFY.invnum")) == 0)
                            {
                                try
                                {
                                    rs = null;
                                    retStatus = 0;
                                    rs = session.executeDSQL("[select rcvlin.supnum,                                           rcvlin.invnum                                      from invdtl,                                           invsub,                                           invlod,                                           rcvlin                                     where invlod.lodnum = '" +
                                        display.getVariable("IDENTIFY_LOAD.lodnum") +
                                        "'                                       and invlod.wh_id  = '" +
                                        display.getVariable("global.wh_id") +
                                        "'                                       and invdtl.prtnum = '" +
                                        display.getVariable("IDENTIFY_LOAD.prtnum") +
                                        "'                                       and invdtl.prt_client_id = '" +
                                        display.getVariable("IDENTIFY_LOAD.client_id") +
                                        "'                                       and invsub.lodnum = invlod.lodnum                                       and invdtl.subnum = invsub.subnum                                       and rcvlin.rcvkey = invdtl.rcvkey                                      and rownum < 2]");
                                }
                                catch (MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }
                                if (retStatus != 0)
                                {
                                    frmMain.displayErrorMessage();
                                }
                                if (rs != null && retStatus == 0)
                                {
                                    retStatus = CMtfUtil.getResults(display);
                                    rs = session.getGlobalMocaResults();
                                }
                                efTempsupnum.setText(CMtfUtil.getValue(rs, "supnum"));
                                efTempinvnum.setText(CMtfUtil.getValue(rs, "invnum"));
                            }
                            // A receiving asset record is created only when the load has a
                            // destination asset type. It takes the truck from UNDIR_IDENTIFY, the
                            // supplier and invoice gathered above, and the asset attributes from
                            // IDENTIFY_LOAD. An error beeps, shows the message and calls reenter
                            // with this form's identifier.
                            if (CMtfUtil.length(
                                display.getEntryField("IDENTIFY_LOAD.dst_asset_typ")) == 1)
                            {
                                try
                                {
                                    rs = null;
                                    retStatus = 0;
                                    rs = session.executeDSQL("create receiving asset                                     where wh_id        = '" +
                                        display.getVariable("global.wh_id") +
                                        "'                                       and asset_typ    = '" +
                                        display.getVariable("IDENTIFY_LOAD.dst_asset_typ") +
                                        "'                                       and trknum       = '" +
                                        display.getVariable("UNDIR_IDENTIFY.trknum") +
                                        "'                                       and supnum       = '" +
                                        efTempsupnum.getText() +
                                        "'                                       and invnum       = '" +
                                        efTempinvnum.getText() +
                                        "'                                       and client_id    = '" +
                                        display.getVariable("IDENTIFY_LOAD.asset_client_id") +
                                        "'                                       and asset_stat   = '" +
                                        display.getVariable("IDENTIFY_LOAD.asset_stat") +
                                        "'                                       and idnqty       = '" +
                                        display.getVariable("IDENTIFY_LOAD.idnqty") +
                                        "'                                       and asset_id     = '" +
                                        display.getVariable("IDENTIFY_LOAD.asset_id") +
                                        "'                                       and asset_tag    = '" +
                                        display.getVariable("IDENTIFY_LOAD.asset_tag") +
                                        "'                                       and ser_num      = '" +
                                        display.getVariable("IDENTIFY_LOAD.ser_num") +
                                        "'                                       and model        = '" +
                                        display.getVariable("IDENTIFY_LOAD.model") +
                                        "'                                       and man_id       = '" +
                                        display.getVariable("IDENTIFY_LOAD.man_id") +
                                        "'                                       and purch_dte    = '" +
                                        display.getVariable("IDENTIFY_LOAD.purch_dte") +
                                        "'                                      and warranty_dte = '" +
                                        display.getVariable("IDENTIFY_LOAD.warranty_dte") + "'");

                                }
                                catch (MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }
                                if (retStatus != 0)
                                {
                                    display.beep();
                                    frmMain.displayErrorMessage();
                                    CMtfUtil.reenter(frmMain.getIdentifier());
                                }

                                /* Create an asset link if an asset id is present */
                                if (CMtfUtil.length(
                                    display.getEntryField("IDENTIFY_LOAD.asset_id")) == 1)
                                {
                                    // The asset id is linked to the load, with the load number
                                    // passed as asset_num.
                                    try
                                    {
                                        rs = null;
                                        retStatus = 0;
                                        rs = session.executeDSQL("create asset link                                        where asset_id  = '" +
                                            display.getVariable("IDENTIFY_LOAD.asset_id") +
                                            "'                                         and asset_num = '" +
                                            display.getVariable("IDENTIFY_LOAD.lodnum") + "'");
                                    }
                                    catch (MocaException e)
                                    {
                                        retStatus = e.getErrorCode();
                                    }
                                    if (retStatus != 0)
                                    {
                                        frmMain.displayErrorMessage();
                                        CMtfUtil.reenter(frmMain.getIdentifier());
                                    }
                                }
                            }
                            // The RF asset row for the load is written with mode RCV and the
                            // tracking, supplier and invoice values gathered above, whether or not
                            // a receiving asset was created.
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(" " +
                                    "create rf asset for inventory " +
                                    "  where wh_id = '" +
                                    display.getVariable("global.wh_id") + "'" +
                                     ' ' +
                                    "  and devcod = '" +
                                    display.getVariable("global.devcod") + "'" +
                                     ' ' +
                                    "  and lodnum = '" +
                                    display.getVariable("IDENTIFY_LOAD.lodnum") + "'" +
                                     ' ' +
                                    "  and trknum = '" +
                                    display.getVariable("UNDIR_IDENTIFY.trknum") + "'" +
                                     ' ' +
                                    "  and supnum = '" +
                                    efTempsupnum.getText() + "'" +
                                     ' ' +
                                    "  and invnum = '" +
                                    efTempinvnum.getText() + "'" +
                                     ' ' +
                                    "  and mode = '" +
                                    "RCV" + "'" +
                                     ' ');
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (retStatus != 0)
                            {
                                display.beep();
                                frmMain.displayErrorMessage();
                                CMtfUtil.reenter(frmMain.getIdentifier());
                            }
                        }
                        else if (CMtfUtil.verify(display.getVariable("UNDIR_IDENTIFY.capture_asset"),
                            "1") == 0 &&
                            CMtfUtil.verify(efOrigFrm.getText(), "IDENTIFY_LOAD") == 1)
                        {
                            // Without asset capture, and only for the IDENTIFY_LOAD origin, an
                            // inventory asset is created for the load when a destination asset
                            // type is present, with the load number as asset_num. An RF asset row
                            // with mode INV is then written in place of the RCV row used above.
                            if (CMtfUtil.length(
                                display.getEntryField("IDENTIFY_LOAD.dst_asset_typ")) == 1)
                            {
                                try
                                {
                                    rs = null;
                                    retStatus = 0;
                                    rs = session.executeDSQL("create inventory asset                                         where client_id    = '" +
                                        display.getVariable("IDENTIFY_LOAD.asset_client_id") +
                                        "'                                           and wh_id        = '" +
                                        display.getVariable("global.wh_id") +
                                        "'                                           and asset_typ    = '" +
                                        display.getVariable("IDENTIFY_LOAD.dst_asset_typ") +
                                        "'                                           and asset_stat   = '" +
                                        display.getVariable("IDENTIFY_LOAD.asset_stat") +
                                        "'                                           and asset_id     = '" +
                                        display.getVariable("IDENTIFY_LOAD.asset_id") +
                                        "'                                           and asset_num    = '" +
                                        display.getVariable("IDENTIFY_LOAD.lodnum") +
                                        "'                                           and asset_tag    = '" +
                                        display.getVariable("IDENTIFY_LOAD.asset_tag") +
                                        "'                                           and ser_num      = '" +
                                        display.getVariable("IDENTIFY_LOAD.ser_num") +
                                        "'                                           and model        = '" +
                                        display.getVariable("IDENTIFY_LOAD.model") +
                                        "'                                           and man_id       = '" +
                                        display.getVariable("IDENTIFY_LOAD.man_id") +
                                        "'                                           and purch_dte    = '" +
                                        display.getVariable("IDENTIFY_LOAD.purch_dte") +
                                        "'                                          and warranty_dte = '" +
                                        display.getVariable("IDENTIFY_LOAD.warranty_dte") + "'");
                                }
                                catch (MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }
                                if (retStatus != 0)
                                {
                                    display.beep();
                                    frmMain.displayErrorMessage();
                                    CMtfUtil.reenter(frmMain.getIdentifier());
                                }
                            }
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL("create rf asset for inventory                                    where wh_id        = '" +
                                    display.getVariable("global.wh_id") +
                                    "'                                      and devcod       = '" +
                                    display.getVariable("global.devcod") +
                                    "'                                      and lodnum       = '" +
                                    display.getVariable("IDENTIFY_LOAD.lodnum") +
                                    "'                                     and mode         = 'INV'");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (retStatus != 0)
                            {
                                display.beep();
                                frmMain.displayErrorMessage();
                                CMtfUtil.reenter(frmMain.getIdentifier());
                            }
                        }

                        // After identify processing and asset writes, this device's
                        // rf_invasset_adj rows for the load are deleted. Errors are shown, and the
                        // flow continues.
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL("[delete from rf_invasset_adj                             where devcod = '" +
                                display.getVariable("global.devcod") +
                                "'                               and wh_id  = '" +
                                display.getVariable("global.wh_id") +
                                "'                              and lodnum = '" +
                                display.getVariable("IDENTIFY_SUB.lodnum") + "']catch(-1403)");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0)
                        {
                            display.beep();
                            frmMain.displayErrorMessage();
                        }
                        display.beep();
                    }

                    // Post-identify services run only for a non-adjustment origin with no dekit in
                    // progress, wkoflg N and the exit-point policy set to "1". The load, truck,
                    // supplier, invoice, client and receipt key are passed through GET_SERVICES
                    // variables, and the form runs as SHOW_FORM.
                    if (CMtfUtil.verify(efOrigFrm.getText(), "INV_ADJUST_IDENTIFY") == 0 &&
                        CMtfUtil.verify(wmdMtf.getDekit().getInProg(), "0") == 1 &&
                        CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.wkoflg"), "N") == 1 &&
                        CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntpostidentify"), "1") == 1)
                    {
                        // run the post-identify inbound services
                        display.setVariable("GET_SERVICES.exitpnt_typ","SERVICE-INBOUND");
                        display.setVariable("GET_SERVICES.exitpnt","POST-IDENTIFY");
                        display.setVariable("GET_SERVICES.invtid", 
                            display.getVariable("IDENTIFY_LOAD.lodnum"));
                        display.setVariable("GET_SERVICES.trknum", 
                            display.getVariable("IDENTIFY_LOAD.trknum"));                    
                        display.setVariable("GET_SERVICES.supnum", 
                            display.getVariable("IDENTIFY_LOAD.supnum"));      
                        display.setVariable("GET_SERVICES.invnum", 
                            display.getVariable("IDENTIFY_LOAD.invnum"));  
                        display.setVariable("GET_SERVICES.client_id", 
                            display.getVariable("IDENTIFY_LOAD.prt_client_id"));
                        display.setVariable("GET_SERVICES.rcvkey", 
                            display.getVariable("IDENTIFY_LOAD.rcvkey"));

                        newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();                    
                    }
                }

                // Serial number capture for this origin runs in both ASN and identify modes. It is
                // seeded from IDENTIFY_LOAD and from the current subnum and detail number on this
                // screen.
                display.setVariable("PRCS_SER_NUM_CAP.lodlvl",
                    display.getVariable("IDENTIFY_LOAD.lodlvl"));
                display.setVariable("PRCS_SER_NUM_CAP.lodnum",
                    display.getVariable("IDENTIFY_LOAD.lodnum"));
                display.setVariable("PRCS_SER_NUM_CAP.subnum",
                    efSubnum.getText());
                display.setVariable("PRCS_SER_NUM_CAP.dtlnum",
                    efDtlnum.getText());
                display.setVariable("PRCS_SER_NUM_CAP.prtnum",
                    display.getVariable("IDENTIFY_LOAD.prtnum"));
                display.setVariable("PRCS_SER_NUM_CAP.prt_client_id",
                    display.getVariable("IDENTIFY_LOAD.prt_client_id"));
                display.setVariable("PRCS_SER_NUM_CAP.cur_frm_typ",
                    "INBOUND");
                display.setVariable("PRCS_SER_NUM_CAP.untpal",
                    display.getVariable("IDENTIFY_LOAD.wrkuntpal"));
                display.setVariable("PRCS_SER_NUM_CAP.untcas",
                    display.getVariable("IDENTIFY_LOAD.wrkuntcas"));
                display.setVariable("PRCS_SER_NUM_CAP.untpak",
                    display.getVariable("IDENTIFY_LOAD.wrkuntpak"));
                display.setVariable("PRCS_SER_NUM_CAP.catch_qty",
                    display.getVariable("IDENTIFY_LOAD.catch_qty"));
                display.setVariable("PRCS_SER_NUM_CAP.rcvqty",
                    display.getVariable("IDENTIFY_LOAD.untqty"));
                display.setVariable("PRCS_SER_NUM_CAP.client_id",
                    display.getVariable("IDENTIFY_LOAD.client_id"));
                display.setVariable("PRCS_SER_NUM_CAP.supnum",
                    display.getVariable("IDENTIFY_LOAD.supnum"));

                newFrm = display.createFormLogic("PRCS_SER_NUM_CAP", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
            }

            // With casidntlod_flg "1" and PUTAWAY_LOAD as the next form, IDENTIFY_LOAD runs again
            // with savelodnum set to "1" before putaway is reached.
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.casidntlod_flg"), "1") == 1 &&
                CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.frmaftidn"), "PUTAWAY_LOAD") == 1)
            {
                display.setVariable("IDENTIFY_LOAD.savelodnum", "1");

                newFrm = display.createFormLogic("IDENTIFY_LOAD");
                newFrm.run();
            }

            // asnlod is set on every exit that gets this far. The else branch overwrites any "1"
            // left by an earlier ASN pass or by FkeyBackCommand.
            if (display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1") && 
                    display.getVariable("IDENTIFY_LOAD.frmaftidn").equals("PUTAWAY_LOAD"))
            {
                display.setVariable("PUTAWAY_LOAD.asnlod","1");
            }
            else 
            {
                display.setVariable("PUTAWAY_LOAD.asnlod","0");
            }

            if (display.getVariable("IDENTIFY_LOAD.frmaftidn").equals("PUTAWAY_LOAD")) 
            {                    
                // The vehicle load limit putaway flow runs before the final form is opened,
                // whenever putaway follows identification.
                CVehLodLimit.performVehLodLimitPutawayFlow(display, false);
            }

            // RECEIVE_WITHOUT_ORDER continues to its reference form. Every other origin, the
            // adjustment origin included, goes to the form named in IDENTIFY_LOAD.frmaftidn.
            if (CMtfUtil.verify(efOrigFrm.getText(), "RECEIVE_WITHOUT_ORDER") == 1)
            {
                newFrm = display.createFormLogic("RECEIVE_WITHOUT_ORDER_REF");
                newFrm.run();
            }
            else
            {
                newFrm = display.createFormLogic(display.getVariable("IDENTIFY_LOAD.frmaftidn"));
                newFrm.run();
            }

            return false;
        }
    }

    /**
     * Checks a scanned detail number when the operator leaves the field. A rejection returns the
     * result of CMtfUtil.reenter or false, and acceptance returns true.
     */
    private class DtlnumActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // When a configuration code is set, its 1-based position in the detail number must
            // equal efCfgpos. indexOf returns -1 when the code is absent, so efFndpos becomes "0".
            // Example: detail XY7Q12 with code 7Q gives indexOf 2 and fndpos "3", which is
            // accepted only if cfgpos is "3".
            if (CMtfUtil.length(efCfgcod) == 1)
            {

                efFndpos.setText(Integer.toString(efDtlnum.getText().indexOf(efCfgcod.getText()) + 1));
                // The comparison is on the exact strings, so a cfgpos of "03" does not match a
                // fndpos of "3".
                if (!efCfgpos.getText().equals(efFndpos.getText()))
                {        
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidConfigCode");
                    return CMtfUtil.reenter("");
                }
            }

            // In ASN mode the detail must also pass validateASNDtl. Otherwise any detail that
            // passes the configuration check is accepted here.
            if (display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1"))
            {
                return validateASNDtl();
            }
            
            return true;
        }
    }

    /**
     * Opens catch quantity capture as soon as the catch quantity field is entered.
     */
    private class CatchQtyActions extends CWidgetActionAdapter
    {
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;

            // Capture is set up for a single unit: current_num, untqty and totqty are "1",
            // barcod_flg is "0", and the capture unit is IDENTIFY_LOAD.rcvuom. The part and client
            // also come from IDENTIFY_LOAD, whatever the origin of this screen, and orig_frm
            // records IDENTIFY_DTL.
            display.setVariable("CATCH_QTY_CAP.prt_client_id",
                display.getVariable("IDENTIFY_LOAD.prt_client_id"));
            display.setVariable("CATCH_QTY_CAP.prtnum", 
                display.getVariable("IDENTIFY_LOAD.prtnum"));
            display.setVariable("CATCH_QTY_CAP.current_num", "1");
            display.setVariable("CATCH_QTY_CAP.barcod_flg", "0");
            display.setVariable("CATCH_QTY_CAP.untqty", "1");
            display.setVariable("CATCH_QTY_CAP.capuom",
                display.getVariable("IDENTIFY_LOAD.rcvuom"));
            display.setVariable("CATCH_QTY_CAP.totqty", "1");
            display.setVariable("CATCH_QTY_CAP.orig_frm", "IDENTIFY_DTL");

            newFrm = display.createFormLogic("CATCH_QTY_CAP", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            // After the capture form has run, this form's interaction is marked complete, with
            // both flags set to true.
            frmMain.setInteractionComplete(true,true);

            return true;
        }
    }

    /**
     * Done finishes the subload without scanning the remaining details. It advances to the next
     * subload if one remains, then performs the identify or adjustment processing and navigation.
     * It is unbound in ASN mode and disabled while prcdtl is "1".
     */
    private class FkeyDoneCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyDoneCommand()
        {
            super("cmdFkeyDone","FkeyDone","lblFkeyDone",'6');
        }

        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            display.beep();
            frmMain.promptMessageAnyKey("stsSubloadComplete");
            // Unlike onFormExit, this test ignores the unit-of-measure comparison and checks
            // prcsub against numsub only.
            if (CMtfUtil.compare(display.getVariable("IDENTIFY_SUB.prcsub"),
                display.getVariable("IDENTIFY_SUB.numsub")) == -1)
            {
                if (display.getEntryField("IDENTIFY_SUB.prcsub") != null)
                {
                    display.getEntryField("IDENTIFY_SUB.prcsub").addString("1");
                }

                newFrm = display.createFormLogic("IDENTIFY_SUB");
                newFrm.run();
            }
            // The same confirm-create handling as in onFormExit: a 0 result from the prompt clears
            // the pcf* fields, deletes this device's rf_invasset_adj rows and runs the origin form
            // again.
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.conf_create_inv_flg"),
                "Y") == 1 &&
                frmMain.promptMessageYN("dlgOkToCreateInventory") == 0)
            {
                display.clearField("IDENTIFY_LOAD.pcfkey");
                display.clearField("IDENTIFY_LOAD.pcfcli");
                display.clearField("IDENTIFY_LOAD.pcfsup");
                display.clearField("IDENTIFY_LOAD.pcflin");
                display.clearField("IDENTIFY_LOAD.pcftyp");
                display.clearField("IDENTIFY_LOAD.pcflincnt");

                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("[delete from rf_invasset_adj " +
                    "                                      where devcod   = '" +
                    display.getVariable("global.devcod") + "'" +
                     ' ' +
                    "                                        and wh_id    = '" +
                    display.getVariable("global.wh_id") + "'" +
                     ' ' +
                    "                                       and lodnum   = '" +
                    display.getVariable("IDENTIFY_SUB.lodnum") + "'] catch(-1403)");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                }

                newFrm = display.createFormLogic(efOrigFrm.getText());
                newFrm.run();
            }
            display.beep();
            frmMain.displayMessage("stsProcessing");

            efCatchQty.clear();
            // Adjustment origin. After serial capture, processAdjIdentify writes the adjustment
            // from INV_ADJUST_IDENTIFY, IDENTIFY_PART and INV_ADJUSTMENT_REF values.
            // IDENTIFY_PART.udiaclause is cleared only after a call that did not throw, because
            // that statement sits inside the try. On error INV_ADJUST_IDENTIFY runs again, and the
            // method then continues to INV_ADJUST_IDENTIFY.frmaftidn.
            if (CMtfUtil.verify(efOrigFrm.getText(),
                "INV_ADJUST_IDENTIFY") == 1)
            {
                display.setVariable("PRCS_SER_NUM_CAP.subnum",
                    efSubnum.getText());
                display.setVariable("PRCS_SER_NUM_CAP.dtlnum",
                    efDtlnum.getText());
                display.setVariable("PRCS_SER_NUM_CAP.lodlvl",
                    display.getVariable("IDENTIFY_SUB.lodlvl"));
                display.setVariable("PRCS_SER_NUM_CAP.prtnum",
                    display.getVariable("IDENTIFY_SUB.prtnum"));
                display.setVariable("PRCS_SER_NUM_CAP.prt_client_id",
                    display.getVariable("IDENTIFY_SUB.prt_client_id"));
                display.setVariable("PRCS_SER_NUM_CAP.cur_frm_typ",
                    "INBOUND");
                display.setVariable("PRCS_SER_NUM_CAP.untpal",
                    display.getVariable("INV_ADJUST_IDENTIFY.wrkuntpal"));
                display.setVariable("PRCS_SER_NUM_CAP.untcas",
                    display.getVariable("INV_ADJUST_IDENTIFY.wrkuntcas"));
                display.setVariable("PRCS_SER_NUM_CAP.untpak",
                    display.getVariable("INV_ADJUST_IDENTIFY.wrkuntpak"));
                display.setVariable("PRCS_SER_NUM_CAP.catch_qty",
                    display.getVariable("INV_ADJUST_IDENTIFY.catch_qty"));
                display.setVariable("PRCS_SER_NUM_CAP.rcvqty",
                    display.getVariable("INV_ADJUST_IDENTIFY.untqty"));
                display.setVariable("PRCS_SER_NUM_CAP.client_id",
                    display.getVariable("IDENTIFY_LOAD.client_id"));
                display.setVariable("PRCS_SER_NUM_CAP.supnum",
                    display.getVariable("IDENTIFY_LOAD.supnum"));

                newFrm = display.createFormLogic("PRCS_SER_NUM_CAP", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
                try
                {
                    rs = null;
                    retStatus = 0;
                    wmdMtf.processAdjIdentify(display.getVariable("INV_ADJUST_IDENTIFY.lodlvl"),
                           display.getVariable("INV_ADJUST_IDENTIFY.lodnum"),
                           display.getVariable("INV_ADJUST_IDENTIFY.prtnum"),
                           display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id"),
                           display.getVariable("IDENTIFY_PART.lotnum"),
                           display.getVariable("IDENTIFY_PART.sup_lotnum"),
                           display.getVariable("IDENTIFY_PART.orgcod"),
                           display.getVariable("IDENTIFY_PART.revlvl"),
                           display.getVariable("IDENTIFY_PART.supnum"),
                           display.getVariable("INV_ADJUST_IDENTIFY.wrkuntpal"),
                           display.getVariable("INV_ADJUST_IDENTIFY.wrkuntcas"),
                           display.getVariable("INV_ADJUST_IDENTIFY.wrkuntpak"),
                           display.getVariable("INV_ADJUST_IDENTIFY.rcvqty"),
                           display.getVariable("INV_ADJUST_IDENTIFY.rcvuom"),
                           display.getVariable("INV_ADJUST_IDENTIFY.lbluom"),
                           display.getVariable("INV_ADJUST_IDENTIFY.stoloc"),
                           display.getVariable("INV_ADJUST_IDENTIFY.ftpcod"),
                           display.getVariable("INV_ADJUST_IDENTIFY.invsts"),
                           display.getVariable("INV_ADJUST_IDENTIFY.oprcod"),
                           display.getVariable("INV_ADJUST_IDENTIFY.sesnum"),
                           display.getVariable("INV_ADJUST_IDENTIFY.age_pflnam"),
                           display.getVariable("INV_ADJUST_IDENTIFY.catch_cod"),
                           display.getVariable("IDENTIFY_PART.catch_qty"),
                           display.getVariable("global.devcod"),
                           display.getVariable("INV_ADJUST_IDENTIFY.cntbat"),
                           display.getVariable("INV_ADJUSTMENT_REF.adj_ref1"),
                           display.getVariable("INV_ADJUSTMENT_REF.adj_ref2"),
                           display.getVariable("INV_ADJUSTMENT_REF.reacod"),
                           display.getVariable("IDENTIFY_PART.moca_mandte"),
                           display.getVariable("IDENTIFY_PART.moca_expire_dte"),
                           display.getVariable("global.wh_id"),
                           display.getVariable("INV_ADJUST_IDENTIFY.dst_asset_typ"),
                           display.getVariable("IDENTIFY_PART.udiaclause"),
                           display.getVariable("INV_ADJUSTMENT_REF.cstms_cnsgnmnt_id"),
                           display.getVariable("INV_ADJUSTMENT_REF.cstms_bond_flg"),
                           display.getVariable("INV_ADJUSTMENT_REF.dty_stmp_flg"),
                           display.getVariable("INV_ADJUST_IDENTIFY.load_attr1_flg"),
                           display.getVariable("INV_ADJUST_IDENTIFY.load_attr2_flg"),
                           display.getVariable("INV_ADJUST_IDENTIFY.load_attr3_flg"),
                           display.getVariable("INV_ADJUST_IDENTIFY.load_attr4_flg"),
                           display.getVariable("INV_ADJUST_IDENTIFY.load_attr5_flg"));
                           display.setVariable("IDENTIFY_PART.udiaclause","");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();

                    newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                    newFrm.run();
                }
                display.beep();

                newFrm = display.createFormLogic(display.getVariable("INV_ADJUST_IDENTIFY.frmaftidn"));
                newFrm.run();
            }
            else if (CMtfUtil.verify(efOrigFrm.getText(),
                "INV_ADJUST_IDENTIFY") == 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Same identify call as in onFormExit, except that the 31st argument is
                    // INIT_POLICIES.casidn_flg instead of IDENTIFY_LOAD.phyflg. setLodnumLstcod
                    // runs only when processIdentify does not throw.
                    String udia_clause = wmdMtf.getUdia().getArgumentsList(display);
                    wmdMtf.processIdentify(display.getVariable("IDENTIFY_LOAD.lodlvl"),
                        display.getVariable("IDENTIFY_LOAD.lodnum"),
                        display.getVariable("IDENTIFY_LOAD.prtnum"),
                        display.getVariable("IDENTIFY_LOAD.prt_client_id"),
                        display.getVariable("IDENTIFY_LOAD.client_id"),
                        display.getVariable("IDENTIFY_LOAD.lotnum"),
                        display.getVariable("IDENTIFY_LOAD.sup_lotnum"),
                        display.getVariable("IDENTIFY_LOAD_PART.orgcod"),
                        display.getVariable("IDENTIFY_LOAD_PART.revlvl"),
                        display.getVariable("IDENTIFY_LOAD.wrkuntpal"),
                        display.getVariable("IDENTIFY_LOAD.wrkuntcas"),
                        display.getVariable("IDENTIFY_LOAD.wrkuntpak"),
                        display.getVariable("IDENTIFY_LOAD.rcvqty"),
                        display.getVariable("IDENTIFY_LOAD.rcvuom"),
                        display.getVariable("IDENTIFY_LOAD.lbluom"),
                        display.getVariable("IDENTIFY_LOAD.trknum"),
                        display.getVariable("IDENTIFY_LOAD.rcvkey"),
                        display.getVariable("IDENTIFY_LOAD.ftpcod"),
                        display.getVariable("IDENTIFY_LOAD.invsts"),
                        display.getVariable("IDENTIFY_LOAD.supnum"),
                        display.getVariable("IDENTIFY_LOAD.invnum"),
                        display.getVariable("IDENTIFY_LOAD.oprcod"),
                        display.getVariable("IDENTIFY_LOAD.oprtyp"),
                        display.getVariable("IDENTIFY_LOAD.age_pflnam"),
                        display.getVariable("IDENTIFY_LOAD.catch_cod"),
                        efCatchQty.getText(),
                        display.getVariable("IDENTIFY_LOAD.moca_mandte"),
                        display.getVariable("IDENTIFY_LOAD.moca_expire_dte"),
                        display.getVariable("global.wh_id"),
                        display.getVariable("IDENTIFY_LOAD.dst_asset_typ"),
                        display.getVariable("INIT_POLICIES.casidn_flg"),
                        udia_clause, 
                        display.getVariable("IDENTIFY_LOAD.cstms_cnsgnmnt_id"),
                        display.getVariable("IDENTIFY_LOAD.cstms_bond_flg"),
                        display.getVariable("IDENTIFY_LOAD.dty_stmp_flg"),
                        display.getVariable("IDENTIFY_LOAD.load_attr1_flg"),
                        display.getVariable("IDENTIFY_LOAD.load_attr2_flg"),
                        display.getVariable("IDENTIFY_LOAD.load_attr3_flg"),
                        display.getVariable("IDENTIFY_LOAD.load_attr4_flg"),
                        display.getVariable("IDENTIFY_LOAD.load_attr5_flg"));
                        
                        wmdMtf.setLodnumLstcod(display.getVariable("IDENTIFY_LOAD.lodnum"),
                                    display.getVariable("INIT_POLICIES.active_actcod"),_whId);
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                
                // The same THIS-TRUCK-ONLY inventory check as in onFormExit. A failed check takes
                // its error code from the session's last MocaException.
                if (retStatus == 0)
                {
                    
                    if (display.getVariable("INIT_POLICIES.clsStrategy").equals("THIS-TRUCK-ONLY"))
                    {
                        if (display.getVariable("INIT_POLICIES.clsOnRfUsrConf").equals("1"))
                        {
                          if (ReceivingUtils.isInventoryIdentified(session, 
                              display.getVariable("IDENTIFY_LOAD.trknum"),
                              display.getVariable("IDENTIFY_LOAD.client_id"),
                              display.getVariable("IDENTIFY_LOAD.supnum"),
                              display.getVariable("IDENTIFY_LOAD.invnum"),
                              0,
                              display.getVariable("global.wh_id")))
                          {
                            display.setVariable("global.is_inventory_identified", "1");
                          }
                          else
                          {
                            retStatus = session.getGlobalMocaException().getErrorCode();
                          }
                        }
                    }
                }

                // On failure the pcf* fields are cleared and IDENTIFY_LOAD runs again.
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();

                    display.clearField("IDENTIFY_LOAD.pcfkey");
                    display.clearField("IDENTIFY_LOAD.pcfcli");
                    display.clearField("IDENTIFY_LOAD.pcfsup");
                    display.clearField("IDENTIFY_LOAD.pcflin");
                    display.clearField("IDENTIFY_LOAD.pcftyp");
                    display.clearField("IDENTIFY_LOAD.pcflincnt");

                    newFrm = display.createFormLogic("IDENTIFY_LOAD");
                    newFrm.run();
                }
                else if (display.getVariable("INIT_POLICIES.idlbl").equals("Y"))
                {
                    // The same lodnum_changed device-context pop as in onFormExit. A popped value
                    // replaces IDENTIFY_LOAD.lodnum before the services and serial capture below
                    // read it.
                    if (display.getVariable("IDENTIFY_LOAD.wkoflg").equals("Y"))
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeCommand("pop " +
                                "device context value " +
                                "  where devcod = '" +
                                _deviceCode + "' " +
                                "    and wh_id = '" +
                                _whId + "' " +
                                "    and dev_varnam = 'lodnum_changed' " +
                                "catch(-1403)");
                                if (rs != null && rs.next())
                                {
                                    display.setVariable("IDENTIFY_LOAD.lodnum",
                                        rs.getString("value"));
                                }
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                    }
                }

                // Executes the statements gathered in IDENTIFY_LOAD.processString, such as the
                // serialized-component removals that onFormExit appends during a dekit, as one
                // command. Errors only set retStatus.
                if (CMtfUtil.length(
                    display.getEntryField("IDENTIFY_LOAD.processString")) == 1)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(
                            display.getVariable("IDENTIFY_LOAD.processString"));
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                }
                display.beep();

                // Same post-identify services condition and GET_SERVICES variables as in
                // onFormExit.
                if (CMtfUtil.verify(efOrigFrm.getText(), "INV_ADJUST_IDENTIFY") == 0 &&
                    CMtfUtil.verify(wmdMtf.getDekit().getInProg(), "0") == 1 &&
                    CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.wkoflg"), "N") == 1 &&
                    CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntpostidentify"), "1") == 1)
                {
                    // run the post-identify inbound services
                    display.setVariable("GET_SERVICES.exitpnt_typ","SERVICE-INBOUND");
                    display.setVariable("GET_SERVICES.exitpnt","POST-IDENTIFY");
                    display.setVariable("GET_SERVICES.invtid", 
                        display.getVariable("IDENTIFY_LOAD.lodnum"));
                    display.setVariable("GET_SERVICES.trknum", 
                        display.getVariable("IDENTIFY_LOAD.trknum"));                    
                    display.setVariable("GET_SERVICES.supnum", 
                        display.getVariable("IDENTIFY_LOAD.supnum"));      
                    display.setVariable("GET_SERVICES.invnum", 
                        display.getVariable("IDENTIFY_LOAD.invnum"));  
                    display.setVariable("GET_SERVICES.client_id", 
                        display.getVariable("IDENTIFY_LOAD.prt_client_id"));
                    display.setVariable("GET_SERVICES.rcvkey", 
                        display.getVariable("IDENTIFY_LOAD.rcvkey"));
                    
                    
                    newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();                    
                }
                
                // Serial capture for the receive path, seeded from IDENTIFY_LOAD values and the
                // current subnum and detail number.
                display.setVariable("PRCS_SER_NUM_CAP.lodlvl",
                    display.getVariable("IDENTIFY_LOAD.lodlvl"));
                display.setVariable("PRCS_SER_NUM_CAP.lodnum",
                    display.getVariable("IDENTIFY_LOAD.lodnum"));
                display.setVariable("PRCS_SER_NUM_CAP.subnum",
                    efSubnum.getText());
                display.setVariable("PRCS_SER_NUM_CAP.dtlnum",
                    efDtlnum.getText());
                display.setVariable("PRCS_SER_NUM_CAP.prtnum",
                    display.getVariable("IDENTIFY_LOAD.prtnum"));
                display.setVariable("PRCS_SER_NUM_CAP.prt_client_id",
                    display.getVariable("IDENTIFY_LOAD.prt_client_id"));
                display.setVariable("PRCS_SER_NUM_CAP.cur_frm_typ",
                    "INBOUND");
                display.setVariable("PRCS_SER_NUM_CAP.untpal",
                    display.getVariable("IDENTIFY_LOAD.wrkuntpal"));
                display.setVariable("PRCS_SER_NUM_CAP.untcas",
                    display.getVariable("IDENTIFY_LOAD.wrkuntcas"));
                display.setVariable("PRCS_SER_NUM_CAP.untpak",
                    display.getVariable("IDENTIFY_LOAD.wrkuntpak"));
                display.setVariable("PRCS_SER_NUM_CAP.catch_qty",
                    display.getVariable("IDENTIFY_LOAD.catch_qty"));
                display.setVariable("PRCS_SER_NUM_CAP.client_id",
                    display.getVariable("IDENTIFY_LOAD.client_id"));
                display.setVariable("PRCS_SER_NUM_CAP.supnum",
                    display.getVariable("IDENTIFY_LOAD.supnum"));

                newFrm = display.createFormLogic("PRCS_SER_NUM_CAP", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();

                // Same casidntlod_flg and PUTAWAY_LOAD handling as at the end of onFormExit,
                // followed by the vehicle load limit flow and then the IDENTIFY_LOAD.frmaftidn
                // form.
                if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.casidntlod_flg"), "1") == 1 &&
                    CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.frmaftidn"), "PUTAWAY_LOAD") == 1)
                {
                    display.setVariable("IDENTIFY_LOAD.savelodnum", "1");

                    newFrm = display.createFormLogic("IDENTIFY_LOAD");
                    newFrm.run();
                }

                if (display.getVariable("IDENTIFY_LOAD.frmaftidn").equals("PUTAWAY_LOAD")) 
                {
                    CVehLodLimit.performVehLodLimitPutawayFlow(display, false);
                }

                newFrm = display.createFormLogic(display.getVariable("IDENTIFY_LOAD.frmaftidn"));
                newFrm.run();
            } 
        }
    }

    /**
     * Back removes the trailer activity created on entry and returns to the origin form. It
     * returns directly when no work is in progress, and again when the dlgWillLoseScannedProduct
     * prompt returns 1, after deleting this device's rf_invasset_adj rows for the load.
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack","FkeyBack","lblFkeyBack",'1');
        }

        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;
            int retStatus = 0;

            // remove trailer activity
            FormUtils.removeTrailerActivity(session, efTrknum.getText(),
                    _usrId, _deviceCode, _whId);

            // oprcod is cleared so the URC or UID value set on entry is not left behind.
            efOprcod.clear();
            // In ASN mode with IDENTIFY_LOAD as the origin, PUTAWAY_LOAD.asnlod is set to "1"
            // before leaving.
            if( display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1") && 
                    efOrigFrm.getText().equals("IDENTIFY_LOAD"))
            {
                display.setVariable("PUTAWAY_LOAD.asnlod", "1");
            }

            // A work-in-progress value of "0" runs the origin form at once. The prompt below is
            // not in an else, so it is still evaluated after that call returns.
            if ((CMtfUtil.verify(wmdMtf.getWorkInProgress(), "0") == 1))
            {
                newFrm = display.createFormLogic(efOrigFrm.getText());
                newFrm.run();
            }
            if (frmMain.promptMessageYN("dlgWillLoseScannedProduct") == 1)
            {
                try
                {
                    retStatus = 0;
                    // catch(-1403) keeps that error code from reaching this code. Any other
                    // failure is shown, and the origin form still runs.
                    session.executeDSQL("[delete from rf_invasset_adj " +
                        "                                where devcod   = '" +
                        display.getVariable("global.devcod") + "'" +
                         ' ' +
                        "                                  and wh_id    = '" +
                        display.getVariable("global.wh_id") + "'" +
                         ' ' +
                        "                                 and lodnum   = '" +
                        display.getVariable("IDENTIFY_SUB.lodnum") + "'] catch(-1403)");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                }

                newFrm = display.createFormLogic(efOrigFrm.getText());
                newFrm.run();
            }
        }
    }
    /**
     * Set the product number indicator visiblity 
     */
    private void setPrtnumIndicator()
    {
        // Compares the part number's length with the field's getWidth(). Example: with a width of
        // 12, a 14-character part number shows "*", while a 12-character one hides it because the
        // test is strictly greater.
        if(efPrtnum.getText().length() > efPrtnum.getWidth())
        {
            efPrtnumInd.setVisible(true);
        }
        else
        {
            efPrtnumInd.setVisible(false);
        }

    }

    /**
     * Double single quotes so the value stays inside a quoted command literal
     */
    private static String quoteLiteral(String value)
    {
        // Doubling each single quote keeps a value such as AB'7 inside its quotes as AB''7, and
        // null is returned unchanged. In the commands built here it is applied to the detail
        // number.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Run the form
     */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack
    {
        // Delegates entirely to frmMain.interact(), so the form, its fields and its handlers must
        // already be set up by the constructor.
        frmMain.interact();
    }

    /**
     * Validate the detail number captured by the user against the inventory of the subload and
     * reject it if it was already confirmed against the ASN load.  If an invalid detail number
     * was captured, the detail number is cleared on the screen and the user is asked to recapture
     * a proper detail number
     * @return true if the detail number is accepted, false otherwise
     * @throws Exception
     */
    private boolean validateASNDtl() throws Exception
    {
        MocaResults rs = session.getGlobalMocaResults();
        // An empty detail number is accepted with no inventory lookup and no list update.
        if(efDtlnum.getText().length() > 0)
        {
            // The detail is looked up by subload, detail number and warehouse. Any MocaException
            // from list inventory beeps, shows errInvalidDetail, clears the field and returns
            // false.
            try
            {
                rs = null;
                rs = session.executeDSQL("list inventory " +
                    ' ' +
                    " where subnum = '" +
                    efSubnum.getText() + "' " +
                    "    and dtlnum = '" +
                    quoteLiteral(efDtlnum.getText()) + "' " +
                    "    and wh_id  = '" +
                    display.getVariable("global.wh_id") + "' ");
            }
            catch (MocaException e)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidDetail");
                efDtlnum.clear();
                return false;
            }
            // When no row comes back, the detail is accepted but not added to the list. A found
            // detail already in LST_DTL_NUM is rejected unless prcdtl is "1". For example, with
            // the list holding D100 and prcdtl "2", detail D100 is refused, while with prcdtl "1"
            // it is accepted and not added again.
            if (rs != null && rs.next())
            {
                if(!efPrcdtl.getText().equals("1") && LST_DTL_NUM.contains(efDtlnum.getText()))
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errDtlCnfrmdAgainstASNLoad");
                    efDtlnum.clear();
                    return false;
                }
                //detail number hasn't been added yet to the list, so add it.
                if(efDtlnum.getText().length() > 0 && !LST_DTL_NUM.contains(efDtlnum.getText()))
                {
                    LST_DTL_NUM.add(efDtlnum.getText());
                }
            }
        
        }
        return true;
    }

}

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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.gs1.CGs1Values;

/**
 * Form Logic implementation for the Identify Part form.
 * This class is responsible for implementing form entry/exit
 * commands and validation of user input.
 */
public class IdentifyPart extends AFormLogic
{

    //Declare data members.
    public IWidgetActionValidator actIdentifyPart;
    //Form and Segment
    public IFormSegment segDef;
    //Form Data
    public IEntryField efAgePflnam;
    public IEntryField efAssetNum;
    public IEntryField efAssetTyp;
    public IEntryField efCatchCod;
    public IEntryField efCatchQty;
    public IWidgetActionValidator actCatchQty;
    public IEntryField efCatchUnttyp;
    public IEntryField efClientId;
    /**
     * efCurInvsts and efNewInvsts receive the cur_invsts and new_invsts columns of "get inventory
     * status"; both date handlers compare efInvsts with efNewInvsts to decide whether to offer a
     * status change.
     */
    public IEntryField efCurInvsts;
    /**
     * Copied from the previous form's dte_code variable on entry; onFormEntry treats "B" as both
     * dates, "M" as efMandte only, "E" as efExpireDte only, and any other value (including empty)
     * as neither.
     */
    public IEntryField efDteCod;
    /**
     * Raw expdte column from the validating lot parse in LotnumActions; when CMtfUtil.length
     * reports 1 for it, it is formatted into efExpireDte and efMocaExpireDte.
     */
    public IEntryField efExpDte;
    /**
     * "0"/"1" flag: LotnumActions and ExpireDteActions.onFieldEntry set it to "1" after filling an
     * expiration date, and the entry handler checks it before fetching a default; onFormEntry and
     * every exit from efLotnum put it back to "0".
     */
    public IEntryField efExpDteSet;
    /**
     * Shows the formatted date (fmt_expire_dte); the unformatted value used in later MOCA commands
     * and in onFormExit is kept in efMocaExpireDte.
     */
    public IEntryField efExpireDte;
    public IWidgetActionValidator actExpireDte;
    public IEntryField efInvsts;
    public IEntryField efLodlvl;
    /**
     * Lot format chosen in LotnumActions.onFieldExit and used as the key of the validating "parse
     * lot number"; only onFormEntry clears it, so with no candidate formats it keeps the value set
     * by an earlier exit from efLotnum.
     */
    public IEntryField efLotFmtId;
    public IEntryField efLotnum;
    public IWidgetActionValidator actLotnum;
    public IEntryField efSupLotnum;
    public IWidgetActionValidator actSupLotnum;
    /**
     * Counterpart of efExpDteSet for the manufacture date: set to "1" by LotnumActions and
     * MandteActions.onFieldEntry, reset to "0" by onFormEntry and every exit from efLotnum.
     */
    public IEntryField efManDteSet;
    public IEntryField efMandte;
    public IWidgetActionValidator actMandte;
    /**
     * Expiration date as MOCA returns it (expire_dte or xlt_date); it feeds "get inventory
     * status", the format command and the IDENTIFY_PART.moca_expire_dte variable read by the
     * adjust writes in onFormExit.
     */
    public IEntryField efMocaExpireDte;
    /**
     * MOCA-form counterpart of efMandte (mandte or xlt_date); it is the mandte argument of "get
     * expiration date" and "get inventory status", so an expiration default depends on whatever it
     * holds at that moment.
     */
    public IEntryField efMocaMandte;
    public IEntryField efMocaSysdate;
    public IEntryField efNewInvsts;
    public IEntryField efOrgcod;
    public IWidgetActionValidator actOrgcod;
    public IEntryField efParmList;
    /**
     * Holds the prod_dte column from the validating lot parse; when CMtfUtil.length reports 1 it
     * is formatted into efMandte and efMocaMandte.
     */
    public IEntryField efProdDte;
    /**
     * "0"/"1" flag shared by the two date exit handlers: MandteActions.onFieldExit sets it to "1"
     * before its prompt and keeps "1" after a C answer, and ExpireDteActions.onFieldExit then
     * skips its own prompt once and resets it to "0".
     */
    public IEntryField efPromptStschang;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    /**
     * Holds a fixed "*" that setPrtnumIndicator shows only when efPrtnum's text is longer than the
     * field's width.
     */
    public IEntryField efPrtnumInd;
    public IEntryField efRevlvl;
    public IWidgetActionValidator actRevlvl;
    public IEntryField efSupnum;
    private IWidgetActionValidator actSupnum;
    public IEntryField efSqlBuffer;
    public IEntryField efTimeDsc;
    public IEntryField efTimeToWarn;
    public IEntryField efUndefined;
    public IEntryField efUntqty;
    public IEntryField efWarnFlg;
    /**
     * efWolotnum, efWosup_lotnum, efWoorgcod and efWorevlvl are named after the ":name" targets of
     * the wkohdr selects; no code here assigns them directly, and the exit handlers of efLotnum,
     * efSupLotnum, efOrgcod and efRevlvl compare the entered value with them after
     * CMtfUtil.getResults.
     */
    public IEntryField efWolotnum;
    public IEntryField efWosup_lotnum;
    public IEntryField efWoorgcod;
    public IEntryField efWorevlvl;
    /**
     * Supplies stoloc to the default-status lookup in LotnumActions when INV_ADJUST_IDENTIFY
     * precedes this form, and is copied to IDENTIFY_SUB.stoloc in onFormExit; no code here assigns
     * it.
     */
    public IEntryField efStoLoc;
    /**
     * Filled only on the RECEIVE_WITHOUT_ORDER path of onFormEntry from the bar_code_tmpl row with
     * def_flg = 1, and passed to every CGs1Values built here; the GS1 branches run only for that
     * same previous form, so they get the loaded id, or "" if that query failed on the first
     * entry.
     */
    private String defBarCodeTmpl = "";

    //Reads the part's aging profile and shelf life; true if the part has an aging profile.
    private boolean isAgingProfileAvailable()
    {
        MocaResults rs = null;
        boolean status = false;
        String cmd = "";
        long retStatus = 0;

        // Stays null unless the list command succeeds; null or "" makes the method return false.
        String agePflnam = null;
        // Check if part has aging profile
        cmd = ("list parts  where prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' ")
                + ("   and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "' ")
                + ("   and client_id = '" + escapeQuotes(efClientId.getText()) + "' ");
        
        // One try covers the command and all three reads, so if executeDSQL fails, agePflnam stays
        // null and shelfLife and shelfTimecode keep whatever an earlier call left in them, and
        // callers then splice those older values into their commands.
        try
        {
            rs = session.executeDSQL(cmd);
            // Only the first row is read, so its age_pflnam alone decides the result.
            rs.next();
            agePflnam = rs.getString("age_pflnam");
            
            // The shelf values go into fields rather than the return value;
            // ExpireDteActions.onFieldEntry and onFormEntry call this method only for them and
            // ignore the boolean, and each resets both to "" once a formatted expiration date has
            // been produced.
            shelfLife = rs.getString("shelf_life");            
            shelfTimecode = rs.getString("shelf_timecode");
        }
        catch (MocaException e)
        {
            // Any MocaException code makes retStatus non-zero, which forces a false result below
            // whatever was read before the failure.
            retStatus = e.getErrorCode();
        }

        // Both conditions are needed: a null result set or a non-zero code returns false without
        // looking at agePflnam.
        if ((rs != null) && (retStatus == 0))
        {
            rs.next();

            // A blank or missing profile name gives false; any non-empty name, such as "AGE1",
            // gives true.
            if (agePflnam != null && !agePflnam.equals(""))
            {
                status = true;
            }
        }

        return status;
    }

    //Doubles single quotes so a value can be placed inside a quoted MOCA string.
    private static String escapeQuotes(String value)
    {
        // Each single quote is doubled, so A'B becomes A''B and stays one quoted MOCA value; null
        // is returned unchanged.
        return (value == null) ? null : value.replace("'", "''");
    }
    /**
     * Receives the UDIA where clause in onFormExit right before IDENTIFY_SUB runs, so that form
     * can read it from this hidden field.
     */
    public IEntryField efUDIAClause;
    /**
     * Taken from the session's global object map under "WMDMTF" when the instance is built;
     * onFormExit calls getUdia() on it for every exit, so a missing map entry leaves it null
     * there.
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");
    /**
     * Replaces the form's tools command in the constructor and opens ITEM_DETAIL for the current
     * efPrtnum.
     */
    public ICommand cmdFkeyItmDtl;
   
    public ICommand cmdFkeyBack;
    /**
     * shelfLife and shelfTimecode are filled by isAgingProfileAvailable and spliced into "get
     * expiration date", and into "get inventory status" only when the part has no aging profile.
     */
    private String shelfLife = "";
    private String shelfTimecode = "";
    /**
     * Read from global.wh_id once, when the instance is built, and used only by the
     * default-inventory-status lookup in LotnumActions; every other command reads global.wh_id
     * again at call time.
     */
    private String whId = display.getVariable("global.wh_id");
    /**
     * Constructor
     * @param _display
     * @throws Exception
     */
    public IdentifyPart(IDisplay _display)
            throws Exception
    {
        // super(_display) runs before the field initializers above (wmdMtf, shelfLife, whId, ...),
        // and they run before the rest of this body, so display and session are read by those
        // initializers right after super returns.
        super(_display);

        // "IDENTIFY_PART" is also the frm_id sent with the date commands and the prefix of the
        // IDENTIFY_PART.* variables that onFormExit reads.
        frmMain = display.createForm("IDENTIFY_PART");
        actIdentifyPart = new IdentifyPartActions();
        // The form-level action supplies onFormEntry and onFormExit, which load the inputs from
        // the previous form and route to the following forms.
        frmMain.addWidgetAction(actIdentifyPart);

        //Define fields on the form.
        segDef = frmMain.createSegment("segDef", false);
        // These hidden fields carry data between handlers and MOCA commands; their names match the
        // ":name" targets of "into" clauses (woorgcod, wolotnum, ...) and the IDENTIFY_PART.<name>
        // variables read in onFormExit (moca_mandte, moca_expire_dte, ...).
        efWoorgcod = segDef.createEntryField("woorgcod");
        efWoorgcod.setVisible(false);
        efProdDte = segDef.createEntryField("prod_dte");
        efProdDte.setVisible(false);
        efParmList = segDef.createEntryField("parm_list");
        efParmList.setVisible(false);
        efCurInvsts = segDef.createEntryField("cur_invsts");
        efCurInvsts.setVisible(false);
        efNewInvsts = segDef.createEntryField("new_invsts");
        efNewInvsts.setVisible(false);
        efWorevlvl = segDef.createEntryField("worevlvl");
        efWorevlvl.setVisible(false);
        efExpDte = segDef.createEntryField("exp_dte");
        efExpDte.setVisible(false);
        efAssetNum = segDef.createEntryField("asset_num");
        efAssetNum.setVisible(false);
        efPrtClientId = segDef.createEntryField("prt_client_id");
        efPrtClientId.setVisible(false);
        efLodlvl = segDef.createEntryField("lodlvl");
        efLodlvl.setVisible(false);
        efTimeToWarn = segDef.createEntryField("time_to_warn");
        efTimeToWarn.setVisible(false);
        efDteCod = segDef.createEntryField("dte_code");
        efDteCod.setVisible(false);
        efPromptStschang = segDef.createEntryField("prompt_stschang");
        efPromptStschang.setVisible(false);
        efAgePflnam = segDef.createEntryField("age_pflnam");
        efAgePflnam.setVisible(false);
        efMocaMandte = segDef.createEntryField("moca_mandte");
        efMocaMandte.setVisible(false);
        efCatchCod = segDef.createEntryField("catch_cod");
        efCatchCod.setVisible(false);
        efMocaSysdate = segDef.createEntryField("moca_sysdate");
        efMocaSysdate.setVisible(false);
        efManDteSet = segDef.createEntryField("man_dte_set");
        efManDteSet.setVisible(false);
        efSqlBuffer = segDef.createEntryField("sql_buffer");
        efSqlBuffer.setVisible(false);
        efMocaExpireDte = segDef.createEntryField("moca_expire_dte");
        efMocaExpireDte.setVisible(false);
        efWolotnum = segDef.createEntryField("wolotnum");
        efWolotnum.setVisible(false);
        efWosup_lotnum = segDef.createEntryField("wosup_lotnum");
        efWosup_lotnum.setVisible(false);
        efUntqty = segDef.createEntryField("untqty");
        efUntqty.setVisible(false);
        efClientId = segDef.createEntryField("client_id");
        efClientId.setVisible(false);
        efUndefined = segDef.createEntryField("undefined");
        efUndefined.setVisible(false);
        efAssetTyp = segDef.createEntryField("asset_typ");
        efAssetTyp.setVisible(false);
        efExpDteSet = segDef.createEntryField("exp_dte_set");
        efExpDteSet.setVisible(false);
        efTimeDsc = segDef.createEntryField("time_dsc");
        efTimeDsc.setVisible(false);
        efWarnFlg = segDef.createEntryField("warn_flg");
        efWarnFlg.setVisible(false);
        efInvsts = segDef.createEntryField("invsts");
        efInvsts.setVisible(false);
        efLotFmtId = segDef.createEntryField("lot_fmt_id");
        efLotFmtId.setVisible(false);

 //Define fields on the form with field widget actions.
        frmMain.setTitle("ttlIdentifyProduct");
        // Display-only: onFormEntry fills it from the previous form, and every lookup in this
        // class keys on it.
        efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);
        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setEntryRequired(false);
        // The "*" text is set once here; setPrtnumIndicator only toggles its visibility after
        // efPrtnum is filled.
        efPrtnumInd.setText("*");
        efLotnum = segDef.createEntryField("lotnum", "LblLotnum");
        efLotnum.setEnabled(true);
        efLotnum.setVisible(true);
        // Required; LotnumActions.onFieldExit resets both date flags and can derive efMandte and
        // efExpireDte from it, so changing efLotnum later also replaces dates entered earlier.
        efLotnum.setEntryRequired(true);
 actLotnum = new LotnumActions();
        efLotnum.addWidgetAction(actLotnum);

        efSupLotnum = segDef.createEntryField("sup_lotnum", "LblSupLotnum");
        efSupLotnum.setEnabled(true);
        efSupLotnum.setVisible(true);
        // Required, but SupLotnumActions runs its GS1 and work order checks only when the entered
        // text is non-empty.
        efSupLotnum.setEntryRequired(true); 
        actSupLotnum = new SupLotnumActions();
        efSupLotnum.addWidgetAction(actSupLotnum);
  
        efOrgcod = segDef.createEntryField("orgcod", "LblOrgcod");
        efOrgcod.setEnabled(true);
        efOrgcod.setVisible(true);
        // Required; OrgcodActions rejects values that "list rf origin codes" does not accept and
        // values that differ from the work order's orgcod.
        efOrgcod.setEntryRequired(true);
  actOrgcod = new OrgcodActions();
        efOrgcod.addWidgetAction(actOrgcod);
      
        efRevlvl = segDef.createEntryField("revlvl", "LblRevlvl");
        efRevlvl.setEnabled(true);
        efRevlvl.setVisible(true);
        // Required; RevlvlActions checks it only against the work order's revlvl, with no master
        // lookup.
        efRevlvl.setEntryRequired(true);
         actRevlvl = new RevlvlActions();
        efRevlvl.addWidgetAction(actRevlvl);
             
        // Created disabled and optional; onFormEntry hides it for RECEIVE_WITHOUT_ORDER and
        // enables it as required only when INV_ADJUST_IDENTIFY.supflg is "1".
        efSupnum = segDef.createEntryField("supnum", "LblSupnum");
        efSupnum.setEnabled(false);
        efSupnum.setVisible(true);
        efSupnum.setEntryRequired(false);
        // Created optional; onFormEntry and LotnumActions switch it to required depending on
        // efDteCod and on whether a date came from the lot parse.
        efMandte = segDef.createEntryField("mandte", "LblMandte");
        efMandte.setEnabled(true);
        efMandte.setVisible(true);
        efMandte.setEntryRequired(false);
 actMandte = new MandteActions();
        efMandte.addWidgetAction(actMandte);

        // Created optional; onFormEntry makes it required for codes "B" and "E", and LotnumActions
        // does so when the lot parse yields an expiration date.
        efExpireDte = segDef.createEntryField("expire_dte", "LblExpiredte");
        efExpireDte.setEnabled(true);
        efExpireDte.setVisible(true);
        efExpireDte.setEntryRequired(false); 
        actExpireDte = new ExpireDteActions();
        efExpireDte.addWidgetAction(actExpireDte);
         
        // Starts hidden; onFormEntry shows it only when both the catch_cod and lodlvl checks pass,
        // and entering it hands capture to CATCH_QTY_CAP.
        efCatchQty = segDef.createEntryField("catch_qty", "LblCatchQty");
        efCatchQty.setVisible(false);
         actCatchQty = new CatchQtyActions();
        efCatchQty.addWidgetAction(actCatchQty);
        efCatchUnttyp = segDef.createEntryField("catch_unttyp");
        efCatchUnttyp.setVisible(false);
        // Filled only in onFormExit, with the UDIA where clause, before IDENTIFY_SUB runs.
        efUDIAClause = segDef.createEntryField("udiaclause");
        efUDIAClause.setVisible(false);
        efStoLoc = segDef.createEntryField("stoloc");
        efStoLoc.setVisible(false);
        //Bind the tools function key to cmdFkeyItemDetail command.
        frmMain.unbind(frmMain.getToolsCommand());
        // The tools command is unbound first and this command is bound to the form and to
        // WMDConstants.VK_FKEY_ITMDTL in its place.
        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

        //Bind the cancel function key to cmdFkeyBack command.
        frmMain.unbind(frmMain.getCancelCommand());
        // The cancel command is replaced the same way: FkeyBackCommand is bound to
        // MtfConstants.VK_FKEY_BACK and calls frmMain.formBack().
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }

    /**
     * run
     */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack
    {
        /** Add call to service to run the form. */
        frmMain.interact();
    }

    //Implementation of FkeyItmDtlCommand method.
    private class FkeyItmDtlCommand extends ACommand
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
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            // The variable is set after the form logic is created but before run, so ITEM_DETAIL
            // can read the part when it starts.
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
            newForm.run();
        }
    }
    //Implementation of FkeyBackCommand method.
    private class FkeyBackCommand extends ACommand
    {
       private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        public void execute(IContainer _container)
            throws XFormAlreadyOnStack
        {
            // Leaves this form through formBack, without the routing that
            // IdentifyPartActions.onFormExit performs.
            frmMain.formBack();
        }
    }

    //Implementation for the methods on Catch Qty Actions.
    private class CatchQtyActions extends CWidgetActionAdapter
    {
        public boolean onFieldEntry(IInteractiveWidget _ef)
            throws Exception
        {
            AFormLogic newFrm = null;

            // From RECEIVE_WITHOUT_ORDER with efCatchQty hidden (onFormEntry hides it unless the
            // catch_cod and lodlvl checks pass), the form is completed at once with no capture;
            // from any other previous form the capture form opens even when the field is hidden.
            if ((CMtfUtil.verifyPreviousForm(display, "RECEIVE_WITHOUT_ORDER") == 1) && (efCatchQty.isVisible() == false))
            {
                frmMain.setInteractionComplete(true, true);
                return true;
            }

            // Every input of CATCH_QTY_CAP is passed as a display variable and set before that
            // form is created and run.
            display.setVariable(
                "CATCH_QTY_CAP.prt_client_id",
                efPrtClientId.getText());
            display.setVariable("CATCH_QTY_CAP.prtnum", efPrtnum.getText());
            // current_num "1" and barcod_flg "0" are fixed; untqty and totqty both take efUntqty,
            // so an efUntqty of "24" gives the capture form 24 for each.
            display.setVariable("CATCH_QTY_CAP.current_num", "1");
            display.setVariable("CATCH_QTY_CAP.barcod_flg", "0");
            display.setVariable("CATCH_QTY_CAP.untqty", efUntqty.getText());
            display.setVariable("CATCH_QTY_CAP.totqty", efUntqty.getText());
            display.setVariable("CATCH_QTY_CAP.orig_frm", "IDENTIFY_PART");
            // capuom is read from RECEIVE_WITHOUT_ORDER.rcvuom whichever form preceded this one.
            display.setVariable(
                "CATCH_QTY_CAP.capuom",
                display.getVariable("RECEIVE_WITHOUT_ORDER.rcvuom"));

            newFrm = display.createFormLogic("CATCH_QTY_CAP", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            // After the capture form returns, this form's interaction is marked complete, so both
            // paths of the handler end the same way.
            frmMain.setInteractionComplete(true, true);
            return true;

        }

        /**
         * @see com.belberen.mtf.foundation.presentation.CWidgetActionAdapter#onFieldExit(com.belberen.mtf.foundation.presentation.IInteractiveWidget)
         */
        @Override
        public boolean onFieldExit(IInteractiveWidget widget) throws Exception
        {
            // GS1 parsing runs only when RECEIVE_WITHOUT_ORDER precedes this form and the field is
            // GS1-enabled. CGs1Values is built from the scanned value and defBarCodeTmpl; a
            // non-empty result is parked under the session key "gs1Key" before continueGs1 tries
            // to fill other fields, and the key is cleared when continueGs1 returns false. A key
            // left set is resumed by IdentifyPartActions.onFormEntry; the same block recurs in the
            // other exit handlers.
            if ((CMtfUtil.verifyPreviousForm(display, "RECEIVE_WITHOUT_ORDER") == 1) && efCatchQty.isGs1Enabled())
            {
                CGs1Values gs1 = new CGs1Values(frmMain, segDef, efCatchQty
                        .getGs1Value(), defBarCodeTmpl);

                if (!gs1.isNothing())
                {
                    // Got a good one let the next step handle any more entries
                    session.setGlobalObjMap("gs1Key", gs1);
                    if (!gs1.continueGs1(frmMain, segDef, false))
                    {
                        // Didn't handle what should have, clear the global and
                        // continue
                        session.setGlobalObjMap("gs1Key", null);
                    }
                }
            }
            // Exit from efCatchQty is always accepted after the GS1 step.
            return true;
        }
    }

    //Implementation for the methods on Expire Date Actions
    private class ExpireDteActions extends CWidgetActionAdapter
    {
        public boolean onFieldEntry(IInteractiveWidget _ef)
            throws Exception
        {
            // rs starts as the session's global results but is set to null before each command, so
            // later reads use only the result of that command or the globals fetched after
            // getResults.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // The default lookup runs for codes "B" and "E" when verify(efExpDteSet, "1") returns
            // 0; LotnumActions and this handler set the flag to "1" after filling a date, which is
            // what stops a repeat lookup.
            if (((efDteCod.getText().equals("B") ||
                    efDteCod.getText().equals("E")) && (CMtfUtil.verify(efExpDteSet.getText(), "1") == 0)))
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Called only to load shelfLife and shelfTimecode for the command below; its
                    // boolean is ignored.
                    isAgingProfileAvailable();
                   
                    // The mandte argument is efMocaMandte, so with code "B" the default depends on
                    // the manufacture date already set, and it is empty when none has been set.
                    rs = session.executeDSQL(
                            "get expiration date where age_pflnam = '"
                              + escapeQuotes(efAgePflnam.getText()) + "' and mandte = '"
                              + escapeQuotes(efMocaMandte.getText()) + "' and prtnum = '"
                              + escapeQuotes(efPrtnum.getText()) + "' and client_id = '"
                              + escapeQuotes(efPrtClientId.getText()) + "' and lotnum = '"
                              + escapeQuotes(efLotnum.getText()) + "' and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                              + " and shelf_life = '" + shelfLife + "' "
                              + " and shelf_timecode = '" + shelfTimecode + "' ");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                // A failed lookup beeps, shows the MOCA error and returns false from the entry
                // handler without touching the flag.
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return false;
                }
                else if (retStatus == 0)
                {
                    if ((rs != null) && (retStatus == 0))
                    {
                        // After a successful command, CMtfUtil.getResults is called and rs is
                        // replaced with the session's global results; the columns below are read
                        // from that replacement, the same sequence used after each command in this
                        // class.
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }

                    // The raw expire_dte is kept in efMocaExpireDte; formatting only happens below
                    // when CMtfUtil.length reports 1 for it, otherwise the handler falls through
                    // to return true.
                    efMocaExpireDte.setText(CMtfUtil.getValue(rs, "expire_dte"));

                    if (CMtfUtil.length(efMocaExpireDte) == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                                    "format rf expiration date where expire_dte = '"
                                      + escapeQuotes(efMocaExpireDte.getText()) + "' and "
                                      + "wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' "
                                      + "and frm_id = 'IDENTIFY_PART'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        // A formatting failure beeps and shows the error but is not returned; the
                        // handler reaches return true without setting efExpDteSet, so the next
                        // entry into the field tries again.
                        if (retStatus != 0)
                        {
                            display.beep();
                            frmMain.displayErrorMessage();
                        }
                        else if (retStatus == 0)
                        {
                            if ((rs != null) && (retStatus == 0))
                            {
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }

                            // On success the formatted date is shown, the shelf values are reset
                            // so the next lookup reloads them, efExpDteSet becomes "1", and the
                            // handler returns false.
                            efExpireDte.setText(
                                CMtfUtil.getValue(rs, "fmt_expire_dte"));
                            shelfLife = "";
                            shelfTimecode = "";
                            efExpDteSet.setText("1");
                            return false;
                        }
                    }
                }
            }

            return true;
        }

        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            boolean status = false;

            // Same GS1 step as in CatchQtyActions, for the scanned expiration value.
            if ((CMtfUtil.verifyPreviousForm(display, "RECEIVE_WITHOUT_ORDER") == 1) && efExpireDte.isGs1Enabled())
            {
                CGs1Values gs1 = new CGs1Values(frmMain, segDef,
                        efExpireDte.getGs1Value(), defBarCodeTmpl);

                if (!gs1.isNothing())
                {
                    // Got a good one let the next step handle any more entries
                    session.setGlobalObjMap("gs1Key", gs1);
                    if (!gs1.continueGs1(frmMain, segDef, false))
                    {
                        // Didn't handle what should have, clear the global and
                        // continue
                        session.setGlobalObjMap("gs1Key", null);
                    }
                }
            }
            // Translation and the checks below are skipped for code "M" and whenever
            // CMtfUtil.length does not report 1 for efExpireDte; the field's unique id is sent as
            // var_nam.
            if (!efDteCod.getText().equals("M")
                    && CMtfUtil.length(efExpireDte) == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                            "get rf translated date where date = '"
                              + escapeQuotes(efExpireDte.getText()) + "' and wh_id = '"
                              + escapeQuotes(display.getVariable("global.wh_id")) + "' "
                              + "and frm_id = 'IDENTIFY_PART'"
                              + "  and var_nam ='"
                              + efExpireDte.getUniqueId() + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                // A translation error rejects the exit before efMocaExpireDte is changed.
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return false;
                }

                if ((rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                // The translated xlt_date replaces efMocaExpireDte, which the comparison, the
                // status check and onFormExit use from here on.
                efMocaExpireDte.setText(CMtfUtil.getValue(rs, "xlt_date"));

                // With code "B", compare(efMocaMandte, efMocaExpireDte) returning 1 rejects the
                // entry with errMandteSmallerExpiredte and clears both the shown and the MOCA
                // value; a return of 1 under "E" falls through and is accepted.
                if ((CMtfUtil.compare(
                        efMocaMandte.getText(),
                        efMocaExpireDte.getText()) == 1) &&
                    efDteCod.getText().equals("B"))
                {
                    frmMain.promptMessageAnyKey("errMandteSmallerExpiredte");
                    efExpireDte.clear();
                    efMocaExpireDte.clear();
                    return false;
                }
                else if (
                    CMtfUtil.compare(
                        efMocaMandte.getText(),
                        efMocaExpireDte.getText()) == -1)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Here the boolean is used: the call loads the shelf values and tells
                        // whether to send them.
                        status = isAgingProfileAvailable();
                        String cmd = "";
                        
                        cmd  = ("get inventory status " + " where mandte='" + escapeQuotes(efMocaMandte.getText()) + "'")
                              + (" and age_pflnam='" + escapeQuotes(efAgePflnam.getText()) + "'")
                              + (" and expire_dte = '" + escapeQuotes(efMocaExpireDte.getText()) + "'")
                              + (" and client_id='" + escapeQuotes(efClientId.getText()) + "'")
                              + (" and lotnum = '" + escapeQuotes(efLotnum.getText()) + "'")
                              + (" and sup_lotnum = '" + escapeQuotes(efSupLotnum.getText()) + "'")
                              + (" and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'")
                              + (" and prtnum = '" + escapeQuotes(efPrtnum.getText()) + "'")
                              + (" and invsts = '" + escapeQuotes(efInvsts.getText()) + "'");
                        
                        // shelf_life and shelf_timecode are added only when the part has no aging
                        // profile; with a profile, age_pflnam alone is sent.
                        if (!status)
                        {
                        cmd = cmd + " and shelf_life = '" + shelfLife + "' "
                            + " and shelf_timecode = '" + shelfTimecode + "' ";
                        }
                        rs = session.executeDSQL(cmd);
                        // Only the first row is read, into efCurInvsts and efNewInvsts.
                        rs.next();

                        efCurInvsts
                            .setText(rs.getString("cur_invsts"));
                        efNewInvsts
                            .setText(rs.getString("new_invsts"));
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    if (retStatus == 0)
                    {
                        // The prompt path runs only when verify(efInvsts, efNewInvsts) returns 0;
                        // any other return accepts the date without a prompt.
                        if ((CMtfUtil.verify(efInvsts.getText(), efNewInvsts.getText()) == 0))
                        {
                            // A flag left at "1" by MandteActions.onFieldExit makes this handler
                            // skip its prompt once and reset the flag.
                            if (CMtfUtil.verify(
                                    efPromptStschang.getText(),
                                    "1") == 1)
                            {
                                efPromptStschang.setText("0");
                            }
                            else if (!efPromptStschang.getText().equals("1"))
                            {

                                // The answer comes back through the session global variable
                                // promptresult as C, R or A.
                                frmMain.promptMessage(
                                    "dlgInvstsNotInlineWithExpireDteRDT",
                                    "C|R|A");

                                if (display
                                    .getSession()
                                    .getGlobalVar("promptresult")
                                    .equals("R"))
                                {
                                    // R adopts the new status: it is written to
                                    // INV_ADJUST_IDENTIFY.invsts and read back into efInvsts, and
                                    // the flag is reset.
                                    display.setVariable(
                                        "INV_ADJUST_IDENTIFY.invsts",
                                        efNewInvsts.getText());
                                    efInvsts.setText(
                                        display.getVariable(
                                            "INV_ADJUST_IDENTIFY.invsts"));
                                    efPromptStschang.setText("0");
                                }
                                // A rejects the exit so the date can be changed; the efInvsts set
                                // by an R answer above is not involved, since only one answer is
                                // returned.
                                if (display
                                    .getSession()
                                    .getGlobalVar("promptresult")
                                    .equals("A"))
                                {
                                    return false;
                                }
                                else if (
                                    display
                                        .getSession()
                                        .getGlobalVar("promptresult")
                                        .equals("C"))
                                {
                                    // C keeps efInvsts as it was and resets the flag.
                                    efPromptStschang.setText("0");
                                }
                            }
                        }
                    }
                    else if (retStatus != 0)
                    {
                        // A failed status lookup beeps, shows the error and rejects the exit.
                        display.beep();
                        frmMain.displayErrorMessage();
                        return false;
                    }
                }
            }
            return true;
        }
    }
    //Implementation for the methods on Lotnum Actions
    private class LotnumActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // The previous form is read once here and decides, at the end of the handler, whether
            // a default status is fetched and which variable receives it.
            String prevForm = display.getPreviousFormOnStack().getIdentifier();

            // Every exit resets both date flags, so dates derived below, or defaults fetched later
            // on entering efMandte or efExpireDte, replace any earlier ones.
            efManDteSet.setText("0");
            efExpDteSet.setText("0");

            // Same GS1 step as in CatchQtyActions, for the scanned lot.
            if ((CMtfUtil.verifyPreviousForm(display, "RECEIVE_WITHOUT_ORDER") == 1) && efLotnum.isGs1Enabled())
            {
                CGs1Values gs1 = new CGs1Values(frmMain, segDef,
                        efLotnum.getGs1Value(), defBarCodeTmpl);

                if (!gs1.isNothing())
                {
                    // Got a good one let the next step handle any more entries
                    session.setGlobalObjMap("gs1Key", gs1);
                    if (!gs1.continueGs1(frmMain, segDef, false))
                    {
                        // Didn't handle what should have, clear the global and
                        // continue
                        session.setGlobalObjMap("gs1Key", null);
                    }
                }
            }

            //Check for valid Lot format.
            if (CMtfUtil.length(efLotnum) == 1)
            {
                //get list of valid lot formats that match part and client
                try
                {
                    // The format search, the trial parses and the validating parse share this
                    // outer try; a failure of the validating parse is caught here and handled
                    // below.
                    rs = null;
                    retStatus = 0;

                    try
                    {
                        // Candidate formats come from sup_prt and from prtmst_view for this
                        // warehouse, with nulls dropped and duplicates removed by distinct.
                        rs = session.executeDSQL(
                                "[select distinct lot_fmt_id "
                                  + "  from (select lot_fmt_id "
                                  + "          from sup_prt "
                                  + "         where prtnum = '" + escapeQuotes(efPrtnum.getText()) + "'"
                                  + "            and prt_client_id = '"
                                  + escapeQuotes(efPrtClientId.getText()) + "'"
                                  + "          UNION ALL"
                                  + "         select lot_fmt_id"
                                  + "           from prtmst_view"
                                  + "          where wh_id = '"
                                  + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                                  + "            and prtnum = '"
                                  + escapeQuotes(efPrtnum.getText()) + "'"
                                  + "            and prt_client_id = '"
                                  + escapeQuotes(efPrtClientId.getText()) + "') lot_res"
                                  + "  where lot_res.lot_fmt_id "
                                  + "is not null]");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    // A single candidate is taken without a trial parse, as long as it is
                    // non-empty.
                    if ((retStatus == 0) && (rs.getRowCount() == 1))
                    {
                        rs.next();

                        if (rs.getString("lot_fmt_id").length() > 0)
                        {
                            efLotFmtId.setText(
                                CMtfUtil.getValue(rs, "lot_fmt_id"));
                        }
                    }
                    else if ((retStatus == 0) && (rs.getRowCount() > 1))
                    {
                        // With several candidates each non-empty one gets a trial "parse lot
                        // number" with validate = 0, and only the formats that parse are counted
                        // and collected.
                        int parseStatus = 0;
                        String strParms = "";
                        String validOne = "";
                        int validCnt = 0;

                        while (rs.next())
                        {
                            if (rs.getString("lot_fmt_id").length() > 0)
                            {
                                parseStatus = 0;

                                try
                                {
                                    // The trial result set is not kept; only whether the command
                                    // threw decides success.
                                    session.executeDSQL(
                                            "parse lot number "
                                              + "   where lot_fmt_id = '"
                                              + escapeQuotes(rs.getString("lot_fmt_id")) + "'"
                                              + "      and lotnum = '"
                                              + escapeQuotes(efLotnum.getText()) + "'"
                                              + "      and wh_id = '"
                                              + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                                              + "      and validate = 0");
                                }
                                catch (MocaException e)
                                {
                                    parseStatus = e.getErrorCode();
                                }

                                if (parseStatus == 0)
                                {
                                    // Each passing format adds "lot_fmt_id = '<id>' or " to
                                    // strParms, and validOne keeps the last passing id for the
                                    // single-match case.
                                    strParms = strParms
                                        + "lot_fmt_id = '"
                                        + escapeQuotes(rs.getString("lot_fmt_id")) + "' or ";
                                    validOne = rs.getString("lot_fmt_id");
                                    validCnt++;
                                }
                            }
                        }

                        // No format accepts the lot: errInvalidLotFmt, the lot is cleared and the
                        // exit is rejected.
                        if (validCnt == 0)
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey("errInvalidLotFmt");
                            efLotnum.clear();
                            return false;
                        }
                        else if (validCnt == 1)
                        {
                            // Exactly one format parses, so it is used without asking.
                            efLotFmtId.setText(validOne);
                        }
                        else
                        {
                            // The trailing " or " (four characters) is cut and one space added;
                            // with formats A and B both passing, "lot_fmt_id = 'A' or lot_fmt_id =
                            // 'B' or " becomes "lot_fmt_id = 'A' or lot_fmt_id = 'B' ".
                            strParms =
                                strParms.substring(0, strParms.length() - 4)
                                    + " ";
                            // GET_LOT_FORMAT receives the OR list and returns the chosen id
                            // through GET_LOT_FORMAT.lot_fmt_id, read once it finishes.
                            display.setVariable("GET_LOT_FORMAT.strParms", strParms);

                            newFrm =
                                display.createFormLogic(
                                    "GET_LOT_FORMAT",
                                    MtfConstants.EFlow.SHOW_FORM);
                            newFrm.run();

                            efLotFmtId.setText(
                                display.getVariable("GET_LOT_FORMAT.lot_fmt_id"));
                        }
                    }

                    // With no usable format, the validating parse and all date derivation below
                    // are skipped; with zero candidate rows efLotFmtId keeps its earlier value.
                    if (efLotFmtId.getText().length() > 0)
                    {
                        // The validating parse uses validate = 1 and takes invsts from
                        // INV_ADJUST_IDENTIFY.invsts whichever form preceded; the default-status
                        // update at the end of this handler runs after this read.
                        rs = session.executeDSQL(
                                "parse lot number where lotnum = '"
                                  + escapeQuotes(efLotnum.getText())
                                  + "' and validate = 1 and prtnum = '"
                                  + escapeQuotes(efPrtnum.getText()) + "' and prt_client_id = '"
                                  + escapeQuotes(efPrtClientId.getText()) + "' and wh_id = '"
                                  + escapeQuotes(display.getVariable("global.wh_id")) + "' "
                                  + "and invsts = '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.invsts"))
                                  + "' and lot_fmt_id = '"
                                  + escapeQuotes(efLotFmtId.getText()) + "'");
                    }
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                // An error only rejects the lot when a format was chosen: the MOCA message is
                // shown, the lot cleared, and the exit refused.
                if (((efLotFmtId
                    .getText()
                    .length() > 0) &&
                    (retStatus != 0)))
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    efLotnum.clear();
                    return false;
                }
                else if (
                    ((efLotFmtId.getText().length() > 0) && (retStatus == 0)))
                {
                    if (
                        (rs != null)
                            && (retStatus == 0))
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }

                    // Earlier derived dates are cleared first, so a lot whose parse returns no
                    // date leaves both empty.
                    efProdDte.clear();
                    efExpDte.clear();

                    // The date code picks the parse columns: "B" takes prod_dte and expdte, "M"
                    // only prod_dte, "E" only expdte, any other code neither.
                    if (efDteCod.getText().equals("B"))
                    {
                        efProdDte.setText(CMtfUtil.getValue(rs, "prod_dte"));
                        efExpDte.setText(CMtfUtil.getValue(rs, "expdte"));
                    }
                    else if (efDteCod.getText().equals("M"))
                    {
                        efProdDte.setText(CMtfUtil.getValue(rs, "prod_dte"));
                    }
                    else if (efDteCod.getText().equals("E"))
                    {
                        efExpDte.setText(CMtfUtil.getValue(rs, "expdte"));
                    }

                    // When a manufacture date was derived it is formatted; on success efMandte
                    // becomes required and efManDteSet "1", which stops MandteActions.onFieldEntry
                    // from fetching a default over it.
                    if (CMtfUtil.length(efProdDte) == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                                    "format rf manufacturing date where mandte = '"
                                      + escapeQuotes(efProdDte.getText()) + "' and "
                                      + "wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' "
                                      + "and frm_id = 'IDENTIFY_PART'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        // A formatting failure is shown but does not reject the lot, and
                        // efManDteSet stays "0".
                        if (retStatus != 0)
                        {
                            display.beep();
                            frmMain.displayErrorMessage();
                        }
                        else if (retStatus == 0)
                        {
                            if (
                                (rs != null) && (retStatus == 0))
                            {
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }

                            efMandte.setText(
                                CMtfUtil.getValue(rs, "fmt_mandte"));

                            efMandte.setEnabled(true);
                            efMandte.setVisible(true);
                            efMandte.setEntryRequired(true);
                            efManDteSet.setText("1");
                            efMocaMandte.setText(
                                CMtfUtil.getValue(rs, "mandte"));
                        }

                    }

                    // Same formatting for a derived expiration date; on success efExpDteSet
                    // becomes "1", which stops ExpireDteActions.onFieldEntry from fetching a
                    // default.
                    if (CMtfUtil.length(efExpDte) == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                                    "format rf expiration date where expire_dte = '"
                                      + escapeQuotes(efExpDte.getText()) + "' and "
                                      + "wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' "
                                      + "and frm_id = 'IDENTIFY_PART'");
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
                        else if (retStatus == 0)
                        {
                            if ((rs != null) && (retStatus == 0))
                            {
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }

                            efExpireDte.setText(
                                CMtfUtil.getValue(rs, "fmt_expire_dte"));

                            efExpireDte.setEnabled(true);
                            efExpireDte.setVisible(true);
                            efExpireDte.setEntryRequired(true);
                            efExpDteSet.setText("1");
                            efMocaExpireDte.setText(
                                CMtfUtil.getValue(rs, "expire_dte"));
                        }

                    }
                }
            }

            //Determine Lot number based on received work order.
            try
            {
                // The work order check runs on every exit that gets this far, even when the lot is
                // empty or no format was found.
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL(
                        "[select lotnum into :wolotnum from wkohdr where wkonum = '"
                          + escapeQuotes(display.getVariable("UNDIR_ASSEMBLY.wkonum")) + "' and wkorev = '"
                          + escapeQuotes(display.getVariable("UNDIR_ASSEMBLY.wkorev")) + "' and client_id = '"
                          + escapeQuotes(display.getVariable("UNDIR_ASSEMBLY.client_id")) + "' and wh_id = '"
                          + escapeQuotes(display.getVariable("global.wh_id")) + "']");
            } //end try
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            // A failed select skips the comparison and accepts the lot.
            if (retStatus == 0)
            {
                if ((rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                // When CMtfUtil.length reports 1 for efWolotnum, a lot for which verify returns 0
                // against it is rejected with errInvalidLotnum and cleared.
                if (CMtfUtil.length(efWolotnum) == 1)
                {
                    if (CMtfUtil.verify(
                        efLotnum.getText(),
                        efWolotnum.getText()) == 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidLotnum");
                        efLotnum.clear();
                        return false;
                    }

                } //end lotnum validation
            }

            // The default inventory status is fetched only for a non-empty lot and only when
            // RECEIVE_WITHOUT_ORDER or INV_ADJUST_IDENTIFY precedes this form.
            if ((!efLotnum.getText().isEmpty()) &&
                (prevForm.equals("RECEIVE_WITHOUT_ORDER") ||
                prevForm.equals("INV_ADJUST_IDENTIFY")))
            {
                try
                {
                    // stoloc comes from RECEIVE_WITHOUT_ORDER.stoloc for that form and from
                    // efStoLoc otherwise; wh_id uses the whId captured at construction.
                    rs = session.executeDSQL(
                            "get default inventory status for identify "
                              + "   where prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' "
                              + "      and prt_client_id = '"
                              + escapeQuotes(efPrtClientId.getText()) + "' "
                              + "      and client_id = '" + escapeQuotes(efClientId.getText()) + "' "
                              + "      and stoloc = '"
                              + escapeQuotes(prevForm.equals("RECEIVE_WITHOUT_ORDER") ?
                                 display.getVariable("RECEIVE_WITHOUT_ORDER.stoloc") :
                                         efStoLoc.getText())
                              + "' "
                              + "      and wh_id = '" + escapeQuotes(whId) + "' "
                              + "      and lotnum = '" + escapeQuotes(efLotnum.getText()) + "' "
                              );
                    rs.next();
                    // The rcvsts of the first row is written back to the previous form's invsts
                    // variable; efInvsts on this form is not changed here.
                    if (prevForm.equals("RECEIVE_WITHOUT_ORDER"))
                    {
                        display.setVariable("RECEIVE_WITHOUT_ORDER.invsts",
                                            rs.getString("rcvsts"));
                    }
                    else if (prevForm.equals("INV_ADJUST_IDENTIFY"))
                    {
                        display.setVariable("INV_ADJUST_IDENTIFY.invsts",
                                            rs.getString("rcvsts"));                    }
               
                }
                catch (MocaException e)
                {
                    // A failure is rethrown as a new MocaException carrying only the error code,
                    // so the exit ends with an exception rather than a false return.
                    throw new MocaException(e.getErrorCode());
                }
            }
            return true;
        }
    }
    //Implementation for the methods on Sup_Lotnum Actions

    private class SupLotnumActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            //Validate supplier lot number against the received work order.
            if (efSupLotnum.getText().length() > 0)
            {
                // Unlike the other fields, GS1 parsing here runs only for non-empty input, inside
                // the length check.
                if ((CMtfUtil.verifyPreviousForm(display, "RECEIVE_WITHOUT_ORDER") == 1) && efSupLotnum.isGs1Enabled())
                {
                    CGs1Values gs1 = new CGs1Values(frmMain, segDef,
                            efSupLotnum.getGs1Value(), defBarCodeTmpl);

                    if (!gs1.isNothing())
                    {
                        // Got a good one let the next step handle any more
                        // entries
                        session.setGlobalObjMap("gs1Key", gs1);
                        if (!gs1.continueGs1(frmMain, segDef, false))
                        {
                            // Didn't handle what should have, clear the global
                            // and continue
                            session.setGlobalObjMap("gs1Key", null);
                        }
                    }
                }

                try
                {
                    rs = null;
                    retStatus = 0;
                    // Reads the work order's sup_lotnum into :wosup_lotnum with the same
                    // UNDIR_ASSEMBLY keys as the lot check.
                    rs = session.executeDSQL(
                            "[select sup_lotnum into :wosup_lotnum from wkohdr "
                              + "where wkonum = '"
                              + escapeQuotes(display.getVariable("UNDIR_ASSEMBLY.wkonum")) + "' and wkorev = '"
                              + escapeQuotes(display.getVariable("UNDIR_ASSEMBLY.wkorev")) + "' and client_id = '"
                              + escapeQuotes(display.getVariable("UNDIR_ASSEMBLY.client_id")) + "' and wh_id = '"
                              + escapeQuotes(display.getVariable("global.wh_id")) + "']");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                } // end try
                if (retStatus == 0)
                {
                    if (rs != null && (retStatus == 0))
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }

                    // When CMtfUtil.length reports 1 for efWosup_lotnum, an entry for which verify
                    // returns 0 against it is rejected with errInvalidSuplotnum and cleared; a
                    // failed select skips the check.
                    if (CMtfUtil.length(efWosup_lotnum) == 1)
                    {
                        if (CMtfUtil.verify(
                            efSupLotnum.getText(),
                            efWosup_lotnum.getText()) == 0)
                        {
                            display.beep();
                            frmMain
                                .promptMessageAnyKey("errInvalidSuplotnum");
                            efSupLotnum.clear();
                            return false;
                        }
                    } //end lotnum validation
                }
            }
            // An empty entry is accepted with no GS1 or work order check.
            return true;
        }
    }

    //Implementation for the methods on Mandte Actions
    private class MandteActions extends CWidgetActionAdapter
    {
        public boolean onFieldEntry(IInteractiveWidget _ef)
            throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // A default manufacture date is fetched for date codes B and M while the
            // manufacture-set flag is not "1". Once a default is fetched this handler sets
            // efManDteSet to "1", so later entries keep the date until a new lot resets the flag.
            if ((  (efDteCod.getText().equals("B") ||
                     efDteCod.getText().equals("M")) && (CMtfUtil.verify(efManDteSet.getText(), "1") == 0)))
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    // The keys include efLotnum, efSupLotnum, efRevlvl, efOrgcod and efSupnum as
                    // they stand now, so the default depends on which of those were filled before
                    // efMandte is entered.
                    rs = session.executeDSQL(
                            "get rf default manufacturing date "
                              + "where prtnum = '" + escapeQuotes(efPrtnum.getText()) + "'"
                              + "   and client_id = '" + escapeQuotes(efClientId.getText()) + "'"
                              + "   and prt_client_id = '" + escapeQuotes(efPrtClientId.getText())
                              + "'" + "   and lotnum = '" + escapeQuotes(efLotnum.getText()) + "'"
                              + "   and sup_lotnum = '" + escapeQuotes(efSupLotnum.getText()) + "'"
                              + "   and revlvl = '" + escapeQuotes(efRevlvl.getText()) + "'"
                              + "   and orgcod = '" + escapeQuotes(efOrgcod.getText()) + "'"
                              + "   and supnum = '" + escapeQuotes(efSupnum.getText()) + "'"
                              + "   and wh_id  = '"
                              + escapeQuotes(display.getVariable("global.wh_id")) + "'" + "   and frm_id = 'IDENTIFY_PART'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                // A failure beeps and shows the error, but entry still succeeds and efManDteSet
                // stays "0", so the next entry tries again.
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                }
                else if (retStatus == 0)
                {
                    if ((rs != null) && (retStatus == 0))
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }

                    // The raw mandte feeds efMocaMandte for later commands, and fmt_mandte is
                    // shown in efMandte.
                    efMocaMandte.setText(CMtfUtil.getValue(rs, "mandte"));
                    efMandte.setText(CMtfUtil.getValue(rs, "fmt_mandte"));
                    efManDteSet.setText("1");
                }
            }
            return true;
        }

        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception
        {

            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Same GS1 step as in CatchQtyActions, for the scanned manufacture date.
            if ((CMtfUtil.verifyPreviousForm(display, "RECEIVE_WITHOUT_ORDER") == 1) && efMandte.isGs1Enabled())
            {
                CGs1Values gs1 = new CGs1Values(frmMain, segDef,
                        efMandte.getGs1Value(), defBarCodeTmpl);

                if (!gs1.isNothing())
                {
                    // Got a good one let the next step handle any more entries
                    session.setGlobalObjMap("gs1Key", gs1);
                    if (!gs1.continueGs1(frmMain, segDef, false))
                    {
                        // Didn't handle what should have, clear the global and
                        // continue
                        session.setGlobalObjMap("gs1Key", null);
                    }
                }
            }

            // Translation and the status check are skipped for code "E"; the null check guards the
            // equals call.
            if ((efDteCod.getText() != null) && !efDteCod.getText().equals("E"))
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                            "get rf translated date where date = '"
                              + escapeQuotes(efMandte.getText()) + "'" + "  and wh_id = '"
                              + escapeQuotes(display.getVariable("global.wh_id")) + "' "
                              + "and frm_id  = 'IDENTIFY_PART'"
                              + "  and var_nam = '"
                              + efMandte.getUniqueId() + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();

                }
                // A translation failure is shown but not returned; efMocaMandte keeps its previous
                // value, and the status check below runs with it.
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                }
                else
                {
                    if (rs != null)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                    efMocaMandte.setText(CMtfUtil.getValue(rs, "xlt_date"));
                }

                // Determine current and required new status for check.
                try
                {
                    rs = null;
                    retStatus = 0;
                    // cur_invsts and new_invsts are selected into the hidden fields of those
                    // names; efNewInvsts is read below only after getResults, and no code on this
                    // path assigns it directly.
                    rs = session.executeDSQL(
                            "get inventory status "
                              + "into :cur_invsts, :new_invsts "
                              + "where mandte='" + escapeQuotes(efMocaMandte.getText()) + "'"
                              + " and age_pflnam='" + escapeQuotes(efAgePflnam.getText()) + "'"
                              + " and expire_dte = '"
                              + escapeQuotes(efMocaExpireDte.getText()) + "'"
                              + " and client_id='" + escapeQuotes(efClientId.getText()) + "'"
                              + " and lotnum = '" + escapeQuotes(efLotnum.getText()) + "'"
                              + " and sup_lotnum = '" + escapeQuotes(efSupLotnum.getText()) + "'"
                              + " and wh_id = '"
                              + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                              + " and prtnum = '" + escapeQuotes(efPrtnum.getText()) + "'"
                              + " and invsts = '" + escapeQuotes(efInvsts.getText()) + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                // If the command failed, retStatus stays non-zero, so the prompt below is skipped
                // and the exit succeeds without showing that error.
                if ((rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if ((retStatus == 0) &&
                    (CMtfUtil.verify(efInvsts.getText(), efNewInvsts.getText()) == 0))
                {
                    // The flag is set before prompting; R and A set it back to "0", while C keeps
                    // "1", which makes ExpireDteActions.onFieldExit skip its own prompt once.
                    efPromptStschang.setText("1");
                    frmMain.promptMessage(
                        "dlgInvstsNotInlineWithMandteRDT",
                        "C|R|A");
                    // R adopts the new status through INV_ADJUST_IDENTIFY.invsts and efInvsts, as
                    // the expiration handler does.
                    if (display
                        .getSession()
                        .getGlobalVar("promptresult")
                        .equals("R"))
                    {
                        display.setVariable(
                            "INV_ADJUST_IDENTIFY.invsts",
                            efNewInvsts.getText());
                        efInvsts.setText(
                            display.getVariable("INV_ADJUST_IDENTIFY.invsts"));
                        efPromptStschang.setText("0");
                    }
                    if (display
                        .getSession()
                        .getGlobalVar("promptresult")
                        .equals("A"))
                    {
                        efPromptStschang.setText("0");
                        // A rejects the exit so efMandte can be changed.
                        return false;
                    }
                    else if (
                        display
                            .getSession()
                            .getGlobalVar("promptresult")
                            .equals("C"))
                    {
                        efPromptStschang.setText("1");
                    }
                }
            }
            return true;
        }
    }

    //Implementation for the methods on Orgcod Actions
    private class OrgcodActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Same GS1 step as in CatchQtyActions, for the scanned efOrgcod value.
            if ((CMtfUtil.verifyPreviousForm(display, "RECEIVE_WITHOUT_ORDER") == 1) && efOrgcod.isGs1Enabled())
            {
                CGs1Values gs1 = new CGs1Values(frmMain, segDef,
                        efOrgcod.getGs1Value(), defBarCodeTmpl);

                if (!gs1.isNothing())
                {
                    // Got a good one let the next step handle any more entries
                    session.setGlobalObjMap("gs1Key", gs1);
                    if (!gs1.continueGs1(frmMain, segDef, false))
                    {
                        // Didn't handle what should have, clear the global and
                        // continue
                        session.setGlobalObjMap("gs1Key", null);
                    }
                }
            }

            try
            {
                rs = null;
                retStatus = 0;
                // Any error from the origin-code lookup, whatever its code, is reported as
                // errInvalidOrgcod; the entry is cleared and the exit rejected.
                rs = session.executeDSQL(
                        "list rf origin codes where codval = '"
                          + escapeQuotes(efOrgcod.getText()) + "'");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (retStatus != 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidOrgcod");
                efOrgcod.clear();
                return false;
            }

            //Determine following based on orig order number
            try
            {
                rs = null;
                retStatus = 0;
                // The efOrgcod value that passed the lookup is then compared with the work order's
                // orgcod, read into :woorgcod with the UNDIR_ASSEMBLY keys.
                rs = session.executeDSQL(
                        "[select orgcod into :woorgcod from wkohdr where "
                          + "wkonum = '"
                          + escapeQuotes(display.getVariable("UNDIR_ASSEMBLY.wkonum")) + "' and wkorev = '"
                          + escapeQuotes(display.getVariable("UNDIR_ASSEMBLY.wkorev")) + "' and client_id = '"
                          + escapeQuotes(display.getVariable("UNDIR_ASSEMBLY.client_id")) + "' and wh_id = '"
                          + escapeQuotes(display.getVariable("global.wh_id")) + "']");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (retStatus == 0)
            {
                if ((rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                // When CMtfUtil.length reports 1 for efWoorgcod, a value for which verify returns
                // 0 against it is rejected with the same errInvalidOrgcod message; a failed select
                // skips the check.
                if (CMtfUtil.length(efWoorgcod) == 1)
                {
                    if (CMtfUtil.verify(
                        efOrgcod.getText(),
                        efWoorgcod.getText()) == 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidOrgcod");
                        efOrgcod.clear();
                        return false;
                    }
                }
            }
            return true;
        }
    }

    //Implementation for the methods on Revlvl Actions
    private class RevlvlActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Same GS1 step as in CatchQtyActions, for the scanned efRevlvl value.
            if ((CMtfUtil.verifyPreviousForm(display, "RECEIVE_WITHOUT_ORDER") == 1) && efRevlvl.isGs1Enabled())
            {
                CGs1Values gs1 = new CGs1Values(frmMain, segDef,
                        efRevlvl.getGs1Value(), defBarCodeTmpl);

                if (!gs1.isNothing())
                {
                    // Got a good one let the next step handle any more entries
                    session.setGlobalObjMap("gs1Key", gs1);
                    if (!gs1.continueGs1(frmMain, segDef, false))
                    {
                        // Didn't handle what should have, clear the global and
                        // continue
                        session.setGlobalObjMap("gs1Key", null);
                    }
                }
            }
            //Determine following based on orig order number
            try
            {
                rs = null;
                retStatus = 0;
                // The revision is checked only against the work order's revlvl, read into
                // :worevlvl with the UNDIR_ASSEMBLY keys.
                rs = session.executeDSQL(
                        "[select revlvl into :worevlvl from wkohdr where "
                          + "wkonum = '"
                          + escapeQuotes(display.getVariable("UNDIR_ASSEMBLY.wkonum")) + "' and wkorev = '"
                          + escapeQuotes(display.getVariable("UNDIR_ASSEMBLY.wkorev")) + "' and client_id = '"
                          + escapeQuotes(display.getVariable("UNDIR_ASSEMBLY.client_id")) + "' and wh_id = '"
                          + escapeQuotes(display.getVariable("global.wh_id")) + "']");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            if (retStatus == 0)
            {
                if ((rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                // When CMtfUtil.length reports 1 for efWorevlvl, a value for which verify returns
                // 0 against it is rejected with errInvalidRevlvl and cleared.
                if (CMtfUtil.length(efWorevlvl) == 1)
                {
                    if (CMtfUtil.verify(
                        efRevlvl.getText(),
                        efWorevlvl.getText()) == 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidRevlvl");
                        efRevlvl.clear();
                        return false;
                    }
                }
            }
            return true;
        }
    }

    //Implementation for the methods on IdentifyPartActions
    private class IdentifyPartActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(IForm _frm)
            throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            //set defaults
            efUndefined.setText("----");
            // Records this form in INIT_POLICIES.prvfrm before anything else runs.
            display.setVariable("INIT_POLICIES.prvfrm", "IDENTIFY_PART");

            //clear entry fields
            efLotnum.clear();
            // Every entry clears the entered values, so coming back to this form starts from empty
            // fields; the part, client and status fields are reloaded below.
            efLotFmtId.clear();
            efSupLotnum.clear();
            efOrgcod.clear();
            efRevlvl.clear();
            efSupnum.clear();
            efMocaMandte.clear();
            efMandte.clear();
            efCatchQty.clear();
            efCatchUnttyp.clear();
            efDteCod.clear();
            efExpireDte.clear();
            efAssetTyp.clear();
            efAssetNum.clear();

            // All three flags start at "0", so the defaults below and the field entry handlers run
            // their lookups.
            efManDteSet.setText("0");
            efExpDteSet.setText("0");
            efPromptStschang.setText("0");
            efUDIAClause.clear();

            //IF prvfrm = 'RECEIVE_WITHOUT_ORDER'
            if ((CMtfUtil.verifyPreviousForm(display, "RECEIVE_WITHOUT_ORDER") == 1))
            {
                // For RECEIVE_WITHOUT_ORDER the inputs come from its variables; any other previous
                // form is read through the INV_ADJUST_IDENTIFY variables.
                efPrtnum.setText(
                    display.getVariable("RECEIVE_WITHOUT_ORDER.prtnum"));
                efPrtClientId.setText(
                    display.getVariable("RECEIVE_WITHOUT_ORDER.prt_client_id"));
                efClientId.setText(
                    display.getVariable("RECEIVE_WITHOUT_ORDER.client_id"));
                efCatchCod.setText(
                    display.getVariable("RECEIVE_WITHOUT_ORDER.catch_cod"));
                efLodlvl.setText(
                    display.getVariable("RECEIVE_WITHOUT_ORDER.lodlvl"));
                efCatchUnttyp.setText(
                    display.getVariable("RECEIVE_WITHOUT_ORDER.catch_unttyp"));
                efDteCod.setText(
                    display.getVariable("RECEIVE_WITHOUT_ORDER.dte_code"));
                efInvsts.setText(
                    display.getVariable("RECEIVE_WITHOUT_ORDER.invsts"));
                efAgePflnam.setText(
                    display.getVariable("RECEIVE_WITHOUT_ORDER.age_pflnam"));
                efCatchQty.setText(
                    display.getVariable("RECEIVE_WITHOUT_ORDER.catch_qty"));

                // When verify(rcvuom, paluom) returns 1, efUntqty takes wrkuntpal; when it returns
                // 0, it takes untqty; any other return leaves efUntqty unchanged.
                if (CMtfUtil.verify(
                    display.getVariable("RECEIVE_WITHOUT_ORDER.rcvuom"),
                    display.getVariable("RECEIVE_WITHOUT_ORDER.paluom")) == 1)
                {
                    efUntqty.setText(
                        display.getVariable(
                            "RECEIVE_WITHOUT_ORDER.wrkuntpal"));
                }
                else if (
                    CMtfUtil.verify(
                        display.getVariable("RECEIVE_WITHOUT_ORDER.rcvuom"),
                        display.getVariable("RECEIVE_WITHOUT_ORDER.paluom")) == 0)
                {
                    efUntqty.setText(
                        display.getVariable("RECEIVE_WITHOUT_ORDER.untqty"));
                }
                
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Only this path loads the default bar code template, and only its first row
                    // is read; a failure leaves defBarCodeTmpl as it was, which is "" on the first
                    // entry.
                    MocaResults barCodRes = session.executeDSQL(
                            "[select bar_code_tmpl_id "
                              + "   from bar_code_tmpl  "
                              + " where def_flg = 1]");
                    
                    barCodRes.next();
                    defBarCodeTmpl = barCodRes.getString("bar_code_tmpl_id");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
            }
            else
            {
                //IF prvfrm = 'INV_ADJUST_IDENTIFY'
                efPrtnum.setText(
                    display.getVariable("INV_ADJUST_IDENTIFY.prtnum"));
                // Same loading as above, from the INV_ADJUST_IDENTIFY variables.
                efPrtClientId.setText(
                    display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id"));
                efClientId.setText(
                    display.getVariable("INV_ADJUST_IDENTIFY.client_id"));
                efCatchCod.setText(
                    display.getVariable("INV_ADJUST_IDENTIFY.catch_cod"));
                efLodlvl.setText(
                    display.getVariable("INV_ADJUST_IDENTIFY.lodlvl"));
                efCatchUnttyp.setText(
                    display.getVariable("INV_ADJUST_IDENTIFY.catch_unttyp"));
                efDteCod.setText(
                    display.getVariable("INV_ADJUST_IDENTIFY.dte_code"));
                efInvsts.setText(
                    display.getVariable("INV_ADJUST_IDENTIFY.invsts"));
                efAgePflnam.setText(
                    display.getVariable("INV_ADJUST_IDENTIFY.age_pflnam"));
                efCatchQty.setText(
                    display.getVariable("INV_ADJUST_IDENTIFY.catch_qty"));

                // Same unit choice as above: wrkuntpal when verify returns 1, untqty when it
                // returns 0.
                if (CMtfUtil.verify(
                    display.getVariable("INV_ADJUST_IDENTIFY.rcvuom"),
                    display.getVariable("INV_ADJUST_IDENTIFY.paluom")) == 1)
                {
                    efUntqty.setText(
                        display.getVariable("INV_ADJUST_IDENTIFY.wrkuntpal"));
                }
                else if (
                    CMtfUtil.verify(
                        display.getVariable("INV_ADJUST_IDENTIFY.rcvuom"),
                        display.getVariable("INV_ADJUST_IDENTIFY.paluom")) == 0)
                {
                    efUntqty.setText(display.getVariable("INV_ADJUST_IDENTIFY.untqty"));
                }
            }

            // verify(efCatchCod, "R") returning 0 hides both catch fields.
            if (CMtfUtil.verify(efCatchCod.getText(), "R") == 0)
            {
                efCatchQty.setVisible(false);

                efCatchUnttyp.setVisible(false);
            }
            else
            {
                // Both fields are shown only when the catch_cod and lodlvl checks both return 1;
                // efCatchQty is then cleared and required on every entry, and efCatchUnttyp is
                // shown read-only.
                if ((CMtfUtil.verify(efCatchCod.getText(), "R") == 1))
                {
                    if (CMtfUtil.verify(efLodlvl.getText(), "L") == 0)
                    {
                        efCatchQty.setVisible(false);

                        efCatchUnttyp.setVisible(false);
                    } // don't show catch qty
                    else
                    {
                        if (CMtfUtil.verify(efLodlvl.getText(), "L") == 1)
                        {
                            efCatchQty.clear();
                            efCatchQty.setEnabled(true);
                            efCatchQty.setVisible(true);
                            efCatchQty.setEntryRequired(true);
                            efCatchUnttyp.setEnabled(false);
                            efCatchUnttyp.setVisible(true);
                            efCatchUnttyp.setEntryRequired(false);
                        }
                    }
                }
            }

        //Determine Mandte and Exp Dte.
            if (efDteCod.getText().equals("B"))
            {
                // Code "B" makes both dates required and fetches the defaults for each.
                efMandte.setEnabled(true);
                efMandte.setVisible(true);
                efMandte.setEntryRequired(true);
                efExpireDte.setEnabled(true);
                efExpireDte.setVisible(true);
                efExpireDte.setEntryRequired(true);

                // efManDteSet was just set to "0" and efLotnum, efSupLotnum, efRevlvl, efOrgcod
                // and efSupnum were cleared above, so this lookup runs with those keys empty; the
                // flag is not set to "1" here, so entering efMandte fetches again.
                if (CMtfUtil.verify(efManDteSet.getText(), "1") == 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(
                                "get rf default manufacturing date "
                                  + "  where client_id = '"
                                  + escapeQuotes(efClientId.getText()) + "'"
                                  + "    and prtnum = '" + escapeQuotes(efPrtnum.getText()) + "'"
                                  + "    and prt_client_id = '"
                                  + escapeQuotes(efPrtClientId.getText()) + "'"
                                  + "    and lotnum = '" + escapeQuotes(efLotnum.getText()) + "'"
                                  + "    and sup_lotnum = '"
                                  + escapeQuotes(efSupLotnum.getText()) + "'" + "    and revlvl = '"
                                  + escapeQuotes(efRevlvl.getText()) + "'" + "    and orgcod = '"
                                  + escapeQuotes(efOrgcod.getText()) + "'" + "    and supnum = '"
                                  + escapeQuotes(efSupnum.getText()) + "'" + "    and wh_id = '"
                                  + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                                  + "    and frm_id = 'IDENTIFY_PART'");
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
                    else if (retStatus == 0)
                    {
                        if ((rs != null) && (retStatus == 0))
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }

                        // A successful default fills efMocaMandte, which the expiration lookup
                        // just below sends as mandte.
                        efMocaMandte.setText(
                            CMtfUtil.getValue(rs, "mandte"));
                        efMandte.setText(
                            CMtfUtil.getValue(rs, "fmt_mandte"));
                    }
                }

                if (CMtfUtil.verify(efExpDteSet.getText(), "1") == 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;

                        String cmd = "";
                        
                        // Called only to load shelfLife and shelfTimecode for the command below.
                        isAgingProfileAvailable();
                        
                            // mandte is the efMocaMandte just filled, or empty if the manufacture
                            // lookup failed, since onFormEntry cleared it.
                            cmd       = "get expiration date where age_pflnam = '"
                              + escapeQuotes(efAgePflnam.getText()) + "' "
                              + " and mandte = '" + escapeQuotes(efMocaMandte.getText()) + "' "
                              + " and prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' "
                              + " and client_id = '" + escapeQuotes(efPrtClientId.getText()) + "' "
                              + " and lotnum = '" + escapeQuotes(efLotnum.getText()) + "' "
                              + " and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                              + " and shelf_life = '" + shelfLife + "' "   
                              + " and shelf_timecode = '" + shelfTimecode + "' ";
                        
                        rs = session.executeDSQL(
                                 cmd);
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
                    else if (retStatus == 0)
                    {
                        if ((rs != null) && (retStatus == 0))
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }

                        efMocaExpireDte.setText(
                            CMtfUtil.getValue(rs, "expire_dte"));

                        // Formatting runs only when CMtfUtil.length reports 1 for efMocaExpireDte;
                        // efExpDteSet is not set to "1" here either.
                        if (CMtfUtil.length(efMocaExpireDte) == 1)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(
                                        "format rf expiration date where expire_dte = '"
                                          + escapeQuotes(efMocaExpireDte.getText()) + "' and "
                                          + "wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' "
                                          + "and frm_id = 'IDENTIFY_PART'");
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
                            else if (retStatus == 0)
                            {
                                if ((rs != null) && (retStatus == 0))
                                {
                                    retStatus = CMtfUtil.getResults(display);
                                    rs = session.getGlobalMocaResults();
                                }
                                // On success the formatted date is shown and the shelf values are
                                // reset for the next lookup.
                                efExpireDte.setText(
                                    CMtfUtil.getValue(rs, "fmt_expire_dte"));
                                shelfLife = "";
                                shelfTimecode = ""; 
                                }
                        }
                    }
                }
                //Mandte only
            }
            else if (efDteCod.getText().equals("M"))
            {
                // Code "M" makes efMandte required and hides efExpireDte.
                efMandte.setEnabled(true);
                efMandte.setVisible(true);
                efMandte.setEntryRequired(true);
                efExpireDte.setEnabled(false);
                efExpireDte.setVisible(false);
                efExpireDte.setEntryRequired(false);

                // Same manufacture default as the "B" branch, with the same keys left empty by the
                // clearing above.
                if (CMtfUtil.verify(efManDteSet.getText(), "1") == 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(
                                "get rf default manufacturing date "
                                  + "where client_id = '"
                                  + escapeQuotes(efClientId.getText()) + "'"
                                  + "   and prtnum = '" + escapeQuotes(efPrtnum.getText()) + "'"
                                  + "   and prt_client_id = '"
                                  + escapeQuotes(efPrtClientId.getText()) + "'"
                                  + "   and lotnum = '" + escapeQuotes(efLotnum.getText()) + "'"
                                  + "   and sup_lotnum = '"
                                  + escapeQuotes(efSupLotnum.getText()) + "'" + "   and revlvl = '"
                                  + escapeQuotes(efRevlvl.getText()) + "'" + "   and orgcod = '"
                                  + escapeQuotes(efOrgcod.getText()) + "'" + "   and supnum = '"
                                  + escapeQuotes(efSupnum.getText()) + "'" + "   and wh_id = '"
                                  + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                                  + "   and frm_id = 'IDENTIFY_PART'");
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
                    else if (retStatus == 0)
                    {
                        if ((rs != null) && (retStatus == 0))
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                        efMocaMandte.setText(CMtfUtil.getValue(rs, "mandte"));
                        efMandte.setText(CMtfUtil.getValue(rs, "fmt_mandte"));
                    }
                }

                //expire date only
            }
            else if (efDteCod.getText().equals("E"))
            {
                // Code "E" makes efExpireDte required and hides efMandte.
                efExpireDte.setEnabled(true);
                efExpireDte.setVisible(true);
                efExpireDte.setEntryRequired(true);

                efMandte.setEnabled(false);
                efMandte.setVisible(false);
                efMandte.setEntryRequired(false);

                if (CMtfUtil.verify(efExpDteSet.getText(), "1") == 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Called only for the shelf values sent below.
                        isAgingProfileAvailable();

                        // efMocaMandte was cleared at the start of onFormEntry and is not refilled
                        // on this path, so mandte is sent empty.
                        rs = session.executeDSQL(
                                "get expiration date where age_pflnam = '"
                                  + escapeQuotes(efAgePflnam.getText()) + "' and mandte = '"
                                  + escapeQuotes(efMocaMandte.getText()) + "' and prtnum = '"
                                  + escapeQuotes(efPrtnum.getText()) + "' and client_id = '"
                                  + escapeQuotes(efPrtClientId.getText()) + "' and lotnum = '"
                                  + escapeQuotes(efLotnum.getText()) + "' and wh_id = '" 
                                  + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                                  + " and shelf_life = '" + shelfLife + "' "
                                  + " and shelf_timecode = '" + shelfTimecode + "' ");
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
                    else if (retStatus == 0)
                    {
                        if ((rs != null) && (retStatus == 0))
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                        efMocaExpireDte.setText(
                            CMtfUtil.getValue(rs, "expire_dte"));

                        if (CMtfUtil.length(efMocaExpireDte) == 1)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(
                                        "format rf expiration date where expire_dte = '"
                                          + escapeQuotes(efMocaExpireDte.getText()) + "' and "
                                          + "wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' "
                                          + "and frm_id = 'IDENTIFY_PART'");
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
                            else if (retStatus == 0)
                            {
                                if ((rs != null) && (retStatus == 0))
                                {
                                    retStatus = CMtfUtil.getResults(display);
                                    rs = session.getGlobalMocaResults();
                                }
                                efExpireDte.setText(
                                    CMtfUtil.getValue(rs, "fmt_expire_dte"));
                                shelfLife = "";
                                shelfTimecode = ""; 
                            }
                        }
                    }
                }

                //no date
            }
            else
            {
                // Any other code clears both MOCA date values and disables the date fields; their
                // visibility is left as the constructor set it.
                efMocaMandte.clear();
                efMandte.setEnabled(false);
                efMandte.setEntryRequired(false);
                efMocaExpireDte.clear();
                efExpireDte.setEnabled(false);
                efExpireDte.setEntryRequired(false);
            }

            // For RECEIVE_WITHOUT_ORDER efSupnum is disabled and hidden.
            if ((CMtfUtil.verifyPreviousForm(display, "RECEIVE_WITHOUT_ORDER") == 1))
            {
                efSupnum.setEnabled(false);
                efSupnum.setVisible(false);
            }
            else
            {
                //IF prvfrm = 'INV_ADJUST_IDENTIFY'
                if (display.getVariable("INV_ADJUST_IDENTIFY.supflg") != null && 
                    (display
                  .getVariable("INV_ADJUST_IDENTIFY.supflg")
                    .equals("1")))
                {
                  
                    // efSupnum becomes editable and required only when INV_ADJUST_IDENTIFY.supflg
                    // is "1"; the null check before equals covers a missing variable.
                    efSupnum.setEnabled(true);
                    efSupnum.setEntryRequired(true);
                }
            }
            // Runs after efPrtnum has been filled above, so the "*" reflects the part just loaded.
            setPrtnumIndicator();
            if (CMtfUtil.verifyPreviousForm(display, "RECEIVE_WITHOUT_ORDER") == 1)
            {
                // A GS1 scan parked under "gs1Key" by a field exit is resumed here; the key is
                // cleared before continueGs1 is called with true.
                CGs1Values gs1Values = (CGs1Values) session.getGlobalObjMap()
                        .get("gs1Key");

                if (gs1Values != null)
                {
                    // We found values, so continue calling GS1 with the current
                    // form
                    session.setGlobalObjMap("gs1Key", null);
                    gs1Values.continueGs1(frmMain, segDef, true);
                }
            }
            return true;
        }

        public boolean onFormExit(IForm _frm)
            throws Exception
        {
            AFormLogic newFrm = null;
            int retStatus = 0;
            String udiaMocaClause = "";
            // When UDIA capture is required for this part and warehouse, UDIA_DISPLAY collects it;
            // otherwise udiaMocaClause stays "" and the adjust writes get no extra conditions.
            if (wmdMtf.getUdia().isRequired(efPrtnum.getText(), efPrtClientId.getText(), display.getVariable("global.wh_id"), ""))
            {
                newFrm = display.createFormLogic("UDIA_DISPLAY",
                        MtfConstants.EFlow.SHOW_FORM);
                display.setVariable("UDIA_DISPLAY.untqty", efUntqty.getText());

                // invtid is the lodnum of whichever form preceded this one.
                if (CMtfUtil.verifyPreviousForm(display, "RECEIVE_WITHOUT_ORDER") == 1)
                {
                    display.setVariable(
                        "UDIA_DISPLAY.invtid",
                        display.getVariable("RECEIVE_WITHOUT_ORDER.lodnum"));
                }
                else
                {
                    display.setVariable(
                        "UDIA_DISPLAY.invtid",
                        display.getVariable("INV_ADJUST_IDENTIFY.lodnum"));
                }
                display.setVariable("UDIA_DISPLAY.prtnum", efPrtnum.getText());
                display.setVariable(
                    "UDIA_DISPLAY.prt_client_id",
                    efPrtClientId.getText());
                display.setVariable("UDIA_DISPLAY.prevForm", "IDENTIFY_PART");
                display.setVariable("UDIA_DISPLAY.displayMode", "0");
                newFrm.run();
                // The clause is read once UDIA_DISPLAY returns and is appended as is to each write
                // command below.
                udiaMocaClause = wmdMtf.getUdia().getUDIAWhereList(display, "UDIA_DISPLAY", false);
            }

            // IDENTIFY_SUB runs when verify(lodlvl, "L") and verify(casidn_flg, "1") both return
            // 0, after efUDIAClause and IDENTIFY_SUB.stoloc are set for it.
            if ((CMtfUtil.verify(efLodlvl.getText(), "L") == 0) &&
                (CMtfUtil.verify(
                    display.getVariable("INIT_POLICIES.casidn_flg"),
                    "1") == 0))
            {
                efUDIAClause.setText(udiaMocaClause);
                display.setVariable("IDENTIFY_SUB.stoloc", efStoLoc.getText());
                newFrm = display.createFormLogic("IDENTIFY_SUB");
                newFrm.run();
            }

            // The INVADJ step runs only when RECEIVE_WITHOUT_ORDER is not on the form stack; the
            // constant-first equals handles a missing oprcod.
            if (("INVADJ".equals(display.getVariable("INV_ADJUST_IDENTIFY.oprcod"))))
            {
                if (display.getFormOnStack("RECEIVE_WITHOUT_ORDER") == null)
                {
                    // The adjustment is written only when verify(lodlvl, "L") returns 1;
                    // INV_ADJUSTMENT_REF opens in both cases.
                    if (CMtfUtil.verify(efLodlvl.getText(), "L") == 1)
                    {
                        try
                        {
                            retStatus = 0;
                            // untqty and catch_qty are sent as literal 0 and the entered
                            // quantities go in scanned_qty and scanned_ctch_qty; this form's
                            // values are read through IDENTIFY_PART.* variables named like its
                            // fields, such as IDENTIFY_PART.moca_mandte for the hidden moca_mandte
                            // field.
                            session.executeDSQL(
                                    "write rf inventory adjust "
                                      + " where devcod            = '"
                                      + escapeQuotes(display.getVariable("global.devcod")) + "'"
                                      + "    and stoloc            = '"
                                      + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.stoloc")) + "'"
                                      + "    and oprcod            = '"
                                      + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.oprcod")) + "'"
                                      + "    and wh_id             = '"
                                      + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                                      + "    and lodnum            = '"
                                      + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.lodnum")) + "'"
                                      + "    and asset_typ         = '"
                                      + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.dst_asset_typ")) + "'"
                                      + "    and prtnum            = '"
                                      + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.prtnum")) + "'"
                                      + "    and prt_client_id     = '"
                                      + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.client_id")) + "'"
                                      + "    and invsts            = '"
                                      + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.invsts")) + "'"
                                      + "    and lotnum            = '"
                                      + escapeQuotes(display.getVariable("IDENTIFY_PART.lotnum")) + "'"
                                      + "    and sup_lotnum        = '"
                                      + escapeQuotes(display.getVariable("IDENTIFY_PART.sup_lotnum")) + "'"
                                      + "    and orgcod            = '"
                                      + escapeQuotes(display.getVariable("IDENTIFY_PART.orgcod")) + "'"
                                      + "    and revlvl            = '"
                                      + escapeQuotes(display.getVariable("IDENTIFY_PART.revlvl")) + "'"
                                      + "    and supnum            = '"
                                      + escapeQuotes(display.getVariable("IDENTIFY_PART.supnum")) + "'"
                                      + "    and untcas            = '"
                                      + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.untcas")) + "'"
                                      + "    and untpak            = '"
                                      + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.untpak")) + "'"
                                      + "    and mandte            = '"
                                      + escapeQuotes(display.getVariable("IDENTIFY_PART.moca_mandte")) + "'"
                                      + "    and expire_dte        = '"
                                      + escapeQuotes(display.getVariable("IDENTIFY_PART.moca_expire_dte")) + "'"
                                      + "    and untqty            = 0 "
                                      + "    and catch_qty         = 0 "
                                      + "    and scanned_qty       = '"
                                      + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.untqty")) + "'"
                                      + "    and scanned_ctch_qty  = '"
                                      + escapeQuotes(display.getVariable("IDENTIFY_PART.catch_qty")) + "'"
                                      + udiaMocaClause);
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0)
                        {
                            // A write failure is shown, but INV_ADJUSTMENT_REF still opens next.
                            frmMain.displayErrorMessage();
                        }
                    }

                    display.setVariable("INV_ADJUSTMENT_REF.action", "C");

                    newFrm =
                        display.createFormLogic(
                            "INV_ADJUSTMENT_REF");
                    newFrm.run();
                }
            } // oprcod is an invadj

            // When verify(cntmod, "3") returns 1, the adjustment is written with the fixed oprcod
            // MANAUD and the cnt_seq_num from UNDIR_MAN_COUNT, then INV_ADJUST runs; this check is
            // independent of the INVADJ step above.
            if ((CMtfUtil.verify(
                display.getVariable("INV_ADJUST.cntmod"),
                "3") == 1))
            {
                if (CMtfUtil.verify(efLodlvl.getText(), "L") == 1)
                {
                    try
                    {
                        retStatus = 0;
                        session.executeDSQL(
                                " write rf inventory adjust "
                                  + "  where devcod = '"
                                  + escapeQuotes(display.getVariable("global.devcod")) + "'"
                                  + "    and stoloc = '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST.invadjloc")) + "'"
                                  + "    and oprcod = '" + "MANAUD" + "'"
                                  + "    and wh_id = '"
                                  + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                                  + "    and cntbat = '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST.cntbat")) + "'"
                                  + "    and lodnum = '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.lodnum")) + "'"
                                  + "    and prtnum = '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.prtnum")) + "'"
                                  + "    and prt_client_id = '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.client_id")) + "'"
                                  + "   and invsts = '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.invsts")) + "'"
                                  + "    and lotnum = '"
                                  + escapeQuotes(display.getVariable("IDENTIFY_PART.lotnum")) + "'"
                                  + "    and sup_lotnum = '"
                                  + escapeQuotes(display.getVariable("IDENTIFY_PART.sup_lotnum")) + "'"
                                  + "    and orgcod = '"
                                  + escapeQuotes(display.getVariable("IDENTIFY_PART.orgcod")) + "'"
                                  + "  and revlvl = '"
                                  + escapeQuotes(display.getVariable("IDENTIFY_PART.revlvl")) + "'"
                                  + "  and supnum = '"
                                  + escapeQuotes(display.getVariable("IDENTIFY_PART.supnum")) + "'"
                                  + "  and untcas = '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.untcas")) + "'"
                                  + "  and untpak = '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.untpak")) + "'"
                                  + "  and mandte = '"
                                  + escapeQuotes(display.getVariable("IDENTIFY_PART.moca_mandte")) + "'"
                                  + "  and expire_dte = '"
                                  + escapeQuotes(display.getVariable("IDENTIFY_PART.moca_expire_dte")) + "'"
                                  + " and untqty = 0 " + "  and catch_qty = 0 "
                                  + "  and scanned_qty = '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.untqty")) + "'"
                                  + "  and scanned_ctch_qty  = '"
                                  + escapeQuotes(display.getVariable("IDENTIFY_PART.catch_qty")) + "'"
                                  + "  and cnt_seq_num = '"
                                  + escapeQuotes(display.getVariable("UNDIR_MAN_COUNT.cnt_seq_num")) + "'"
                                  + udiaMocaClause);
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                }
                // Each UDIA_DISPLAY.<var_nam> variable is blanked so the next capture starts empty
                // before INV_ADJUST runs.
                if (wmdMtf.getUdia().isUdiaCaptureNeeded())
                {
                    for (String var_nam : wmdMtf.getUdia().getVarnamList())
                    {
                        display.setVariable("UDIA_DISPLAY." + var_nam, "");
                    }
                }
                newFrm = display.createFormLogic("INV_ADJUST");
                newFrm.run();
            }
            // When verify(cntmod, "2") returns 1, the write uses INV_ADJUST's oprcod and
            // cnt_seq_num and also sends asset_typ, unlike the cntmod 3 write.
            if ((CMtfUtil.verify(display.getVariable("INV_ADJUST.cntmod"), "2") == 1))
            {
                if (CMtfUtil.verify(efLodlvl.getText(), "L") == 1)
                {
                    try
                    {
                        retStatus = 0;
                        session.executeDSQL(
                                "write rf inventory adjust where devcod= '"
                                  + escapeQuotes(display.getVariable("global.devcod")) + "'"
                                  + "   and stoloc=        '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST.invadjloc")) + "'"
                                  + "   and oprcod=        '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST.oprcod")) + "'"
                                  + "   and wh_id=         '"
                                  + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                                  + "   and cntbat=        '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST.cntbat")) + "'"
                                  + "   and lodnum=        '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.lodnum")) + "'"
                                  + "   and asset_typ =    '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.dst_asset_typ")) + "'"
                                  + "   and  prtnum=       '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.prtnum")) + "'"
                                  + "   and prt_client_id= '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.client_id")) + "'"
                                  + "   and invsts=        '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.invsts")) + "'"
                                  + "   and lotnum=        '"
                                  + escapeQuotes(display.getVariable("IDENTIFY_PART.lotnum")) + "'"
                                  + "   and sup_lotnum=    '"
                                  + escapeQuotes(display.getVariable("IDENTIFY_PART.sup_lotnum")) + "'"
                                  + "   and orgcod=        '"
                                  + escapeQuotes(display.getVariable("IDENTIFY_PART.orgcod")) + "'"
                                  + "   and revlvl=        '"
                                  + escapeQuotes(display.getVariable("IDENTIFY_PART.revlvl")) + "'"
                                  + "   and supnum =       '"
                                  + escapeQuotes(display.getVariable("IDENTIFY_PART.supnum")) + "'"
                                  + "   and untcas=        '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.untcas")) + "'"
                                  + "   and untpak=        '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.untpak")) + "'"
                                  + "   and expire_dte=    '"
                                  + escapeQuotes(display.getVariable("IDENTIFY_PART.moca_expire_dte")) + "'"
                                  + "   and mandte=        '"
                                  + escapeQuotes(display.getVariable("IDENTIFY_PART.moca_mandte")) + "'"
                                  + "   and untqty=        0"
                                  + "   and catch_qty=     0"
                                  + "   and scanned_qty=   '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.untqty")) + "'"
                                  + "   and scanned_ctch_qty='"
                                  + escapeQuotes(display.getVariable("IDENTIFY_PART.catch_qty")) + "'"
                                  + "   and cnt_seq_num=   '"
                                  + escapeQuotes(display.getVariable("INV_ADJUST.cnt_seq_num")) + "'"
                                  + udiaMocaClause);
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    // In this branch the UDIA variables are blanked only when a write was
                    // attempted.
                    if (wmdMtf.getUdia().isUdiaCaptureNeeded())
                    {
                        for (String var_nam : wmdMtf.getUdia().getVarnamList())
                        {
                            display.setVariable("UDIA_DISPLAY." + var_nam, "");
                        }
                    }
                }
                // When verify(rf_prmpt_rea_flg, "0") returns 1, the UDIA variables are blanked
                // again and INV_ADJUST_REFRNC.reacodflg is set to "0".
                if ((CMtfUtil.verify(
                    display.getVariable("INV_ADJUST.rf_prmpt_rea_flg"),
                    "0") == 1))
                {
                    if (wmdMtf.getUdia().isUdiaCaptureNeeded())
                    {
                        for (String var_nam : wmdMtf.getUdia().getVarnamList())
                        {
                            display.setVariable("UDIA_DISPLAY." + var_nam, "");
                        }
                    }
                    display.setVariable("INV_ADJUST_REFRNC.reacodflg", "0");
                }
                // Count mode 2 opens INV_ADJUST_REFRNC with action "YC".
                display.setVariable("INV_ADJUST_REFRNC.action", "YC");
            }
            else if (
                CMtfUtil.verify(display.getVariable("INV_ADJUST.cntmod"), "2") == 0)
            {
                // Otherwise, when verify(cntmod, "2") returns 0, the action is "C"; any other
                // return leaves INV_ADJUST_REFRNC.action as it was.
                display.setVariable("INV_ADJUST_REFRNC.action", "C");
            }
            // Routing runs after every step above: RECEIVE_WITHOUT_ORDER_REF when that form is on
            // the stack, else INV_ADJUST_REFRNC, so with cntmod 3 INV_ADJUST runs first and the
            // reference form after it.
            if ((display.getFormOnStack("RECEIVE_WITHOUT_ORDER") != null))
            {
                newFrm =
                    display.createFormLogic(
                        "RECEIVE_WITHOUT_ORDER_REF");
                newFrm.run();
            }
            else
            {
                newFrm =
                    display.createFormLogic(
                        "INV_ADJUST_REFRNC");
                newFrm.run();
            }
            // Returns false after all the follow-on forms have run.
            return false;
        }
    }

    
    private void setPrtnumIndicator()
    {
        // Compares text length with the field width: with width 10, a 12-character part shows the
        // "*", while exactly 10 characters hides it.
        if (efPrtnum.getText().length() > efPrtnum.getWidth())
            efPrtnumInd.setVisible(true);
        else
            efPrtnumInd.setVisible(false);
    }
   
}

/*
 * Runs the RF screen that identifies one sub-load at a time for a load being received or
 * inventory-adjusted, and after each sub decides which screen comes next. The constructor builds
 * one segment of mostly hidden entry fields that act as working storage. onFormEntry fills those
 * fields from whichever caller form is on the display stack and looks up the stocking and case
 * units of measure. Leaving the sub number field runs subnumExitAction, which checks asset
 * capture, configuration-code position and existing subs, or hands ASN confirmations to
 * validateASNSub and its static LST_SUB_NUM list. onFormExit processes the sub, works out detail
 * and serial-capture counts, writes adjustments or identify records, runs IDENTIFY_SUB again while
 * efPrcsub is below efNumsub, and then routes by display variables such as
 * IDENTIFY_LOAD.frmaftidn. State moves between screens through display variables named FORM.field
 * and through hidden fields that query results are bound into.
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
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.FormUtils;
import com.belberen.wmd.mtfutil.ReceivingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Form logic for the IDENTIFY_SUB form. The widgets are instance fields so the inner action and
 * command classes can read and write them. The hidden entry fields also serve as named targets for
 * query results: several queries select "into :name", and the code then reads the entry field of
 * that name after CMtfUtil.getResults.
 */
public class IdentifySub extends AFormLogic
{
   // instance data

   // Exposed widgets:
   public IWidgetActionValidator actIdentifySub;
   /**
    * Single segment that holds every widget of this form; each entry field and label below is
    * created on it.
    */
   public IFormSegment segDef;
   public IStaticText labLblIdsub;
   public IStaticText labLblCnfrmsub;
   private IStaticText labLblSubnumOf;
   /**
    * efAdjflg, efArecod and efExpflg are the names the area lookup in subnumExitAction binds its
    * result columns into.
    */
   public IEntryField efAdjflg;
   public IEntryField efAdrId;
   public IEntryField efArecod;
   /**
    * A value of "1" makes subnumExitAction show ASSET_IDENTIFY when both asset-category policies
    * are on. onFormEntry sets it for flows from IDENTIFY_LOAD, and for inventory adjustment when
    * INV_ADJUST.cntmod is not "3".
    */
   public IEntryField efAssetidentify;
   public IEntryField efAssetTyp;
   public IEntryField efCatchCod;
   public IEntryField efCatchQty;
   public IWidgetActionValidator actCatchQty;
   public IEntryField efCatchUnttyp;
   public IEntryField efCfgcod;
   public IEntryField efCfgpos;
   public IEntryField efClientId;
   /**
    * efDspuom3 and efDspuom7 receive the stocking unit code and efDspuom4 the case unit code found
    * by the footprint lookup in onFormEntry. The quantity logic compares efRcvuom against them.
    */
   public IEntryField efDspuom3;
   public IEntryField efDspuom4;
   public IEntryField efDspuom7;
   public IEntryField efDtlCatchQty;
   public IEntryField efDtlnum;
   public IEntryField efExpflg;
   /**
    * 1-based position of efCfgcod inside the entered sub number, computed in subnumExitAction and
    * compared with efCfgpos.
    */
   public IEntryField efFndpos;
   /**
    * Number of full subs, bound from the "into :fulsub" division in onFormExit and copied into
    * efNumsub.
    */
   public IEntryField efFulsub;
   public IEntryField efInvnum;
   public IEntryField efJunk;
   /**
    * Load level code copied from the caller. "S" enables catch-quantity entry and sub-level
    * processing, and "D" sends the flow through IDENTIFY_DTL.
    */
   public IEntryField efLodlvl;
   public IEntryField efLodnum;
   /**
    * Number of subs expected for the load. onFormExit compares it with efPrcsub to decide whether
    * IDENTIFY_SUB runs again for another sub.
    */
   public IEntryField efNumsub;
   /**
    * Identifier of the form that started this flow (RECEIVE_WITHOUT_ORDER, INV_ADJUST_IDENTIFY or
    * IDENTIFY_LOAD). It is set in onFormEntry and used to route back and to choose adjustment
    * versus receiving work on exit.
    */
   public IEntryField efOrigFrm;
   /**
    * Set to "1" in onFormExit when the received quantity leaves a remainder, marking that a
    * partial sub exists after the full ones.
    */
   public IEntryField efParsub;
   public IEntryField efPrcdtl;
   public IEntryField efPrcparsub;
   /**
    * Counter of the sub being processed. onFormExit compares it with efFulsub to size
    * IDENTIFY_DTL.numdtl and with efNumsub to decide on another pass; validateASNSub treats the
    * value "1" as the first pass.
    */
   public IEntryField efPrcsub;
   public IEntryField efProcessTyp;
   public IEntryField efPrtClientId;
   public IEntryField efPrtnum;
   public IEntryField efPrtnumInd;
   public IEntryField efRcvqty;
   public IEntryField efRcvuom;
   /**
    * Quantity still to be split into cases for detail-level serial capture. It is seeded from
    * efUntqty on entry and reduced by efWrkuntcas on exit.
    */
   public IEntryField efRemqty;
   /**
    * Scanned quantity; at sub level it is capped at efTotqty and then subtracted from it.
    */
   public IEntryField efScqty;
   public IEntryField efSerLvl;
   public IEntryField efSerTyp;
   public IEntryField efSrcAdrId;
   /**
    * Passed as a widget, not as text, to wmdMtf.processCase together with efSubqty.
    */
   public IEntryField efSubcnt;
   public IEntryField efSubnum;
   public IEntryField efPrtdsc;
   public IEntryField efInitialSubnum;
   public IWidgetActionValidator actSubnum;
   public IEntryField efSubqty;
   public IEntryField efTempinvnum;
   public IEntryField efTempsupnum;
   /**
    * Bind targets of the footprint lookup ("into :tmpuomcod3, :tmpuomcod4"). Their text is copied
    * to the display unit fields only when the lookup succeeds.
    */
   public IEntryField efTmpuomcod3;
   public IEntryField efTmpuomcod4;
   public IEntryField efTotqty;
   public IEntryField efTrknum;
   public IEntryField efUntcas;
   public IEntryField efUntqty;
   /**
    * Units per case copied from the caller form. It caps efUntqty and is the detail count of a
    * full sub.
    */
   public IEntryField efWrkuntcas;
   /**
    * Operation code for the screen: "URC" when confirming against an ASN, "UID" otherwise. The
    * back command clears it.
    */
   public IEntryField efOprcod;
   /**
    * Storage location passed as the last argument of wmdMtf.processCase.
    */
   public IEntryField efStoLoc;
   /**
    * Function-key commands that take the place of the form's default tools and cancel commands.
    */
   public ICommand cmdFkeyItmDtl;
   public ICommand cmdFkeyBack;

   /**
    * Shared helper read once, when this instance is built, from the session's global object map
    * under "WMDMTF". It supplies processCase, processIdentify, serial-number removal, the dekit
    * state and the work-in-progress value used throughout the form.
    */
   public CWmdMtfUtil wmdMtf = ((CWmdMtfUtil) session.getGlobalObjMap().get(
         "WMDMTF"));


   // Constants
   public static final String ERR_INV_SUBNUM = "errInvalidSubnum";
   /**
    * Warehouse, device and user ids, read from global display variables at the end of the
    * constructor. They are used in the trailer lookups and trailer activity calls.
    */
   private String _whId;
   private String _deviceCode;
   private String _usrId;
   /**
    * Sub numbers already confirmed against an ASN load. It is static, so one list is shared by all
    * IdentifySub instances in the JVM. validateASNSub only adds to it, and nothing in this class
    * removes entries.
    */
   public static final List<String> LST_SUB_NUM = new ArrayList<String>();

   /**
    * Builds the form and its widgets. The fields are created first and the global ids read after
    * them. The function keys are rebound last, after the default tools and cancel commands have
    * been unbound from the form.
    */
   public IdentifySub(IDisplay _display) throws Exception
   {
      super(_display);
      // Creates the form under the id IDENTIFY_SUB. onFormExit passes the same id to
      // createFormLogic when it runs the form again for the next sub.
      frmMain = display.createForm("IDENTIFY_SUB");
      // Form-level entry and exit logic lives in IdentifySubActions.
      actIdentifySub = new IdentifySubActions();
      frmMain.addWidgetAction(actIdentifySub);
      segDef = frmMain.createSegment("segDef", false);
      // The hidden fields from here on carry values between onFormEntry, the field actions and
      // onFormExit. Some are also result-binding targets for queries.
      efDtlnum = segDef.createEntryField("dtlnum");
      efDtlnum.setVisible(false);
      efSubcnt = segDef.createEntryField("subcnt");
      efSubcnt.setVisible(false);
      efDspuom3 = segDef.createEntryField("dspuom3");
      efDspuom3.setVisible(false);
      efTmpuomcod4 = segDef.createEntryField("tmpuomcod4");
      efTmpuomcod4.setVisible(false);
      efLodnum = segDef.createEntryField("lodnum");
      efLodnum.setVisible(false);
      efTempinvnum = segDef.createEntryField("tempinvnum");
      efTempinvnum.setVisible(false);
      efWrkuntcas = segDef.createEntryField("wrkuntcas");
      efWrkuntcas.setVisible(false);
      efExpflg = segDef.createEntryField("expflg");
      efExpflg.setVisible(false);
      // Client and part details are visible but disabled, so they display the values copied in
      // onFormEntry without accepting input.
      efPrtClientId =
            segDef.createEntryField("prt_client_id", "LblPrtClientId");
      efPrtClientId.setEnabled(false);
      efPrtClientId.setVisible(true);
      efPrtClientId.setEntryRequired(false);
      efLodlvl = segDef.createEntryField("lodlvl");
      efLodlvl.setVisible(false);
      efSerTyp = segDef.createEntryField("ser_typ");
      efSerTyp.setVisible(false);
      efCfgcod = segDef.createEntryField("cfgcod");
      efCfgcod.setVisible(false);
      efRemqty = segDef.createEntryField("remqty");
      efRemqty.setVisible(false);
      efJunk = segDef.createEntryField("junk");
      efJunk.setVisible(false);
      efTempsupnum = segDef.createEntryField("tempsupnum");
      efTempsupnum.setVisible(false);
      efDtlCatchQty = segDef.createEntryField("dtl_catch_qty");
      efDtlCatchQty.setVisible(false);
      efSerLvl = segDef.createEntryField("ser_lvl");
      efSerLvl.setVisible(false);
      efCatchCod = segDef.createEntryField("catch_cod");
      efCatchCod.setVisible(false);
      efProcessTyp = segDef.createEntryField("process_typ");
      efProcessTyp.setVisible(false);
      efRcvqty = segDef.createEntryField("rcvqty");
      efRcvqty.setVisible(false);
      efTmpuomcod3 = segDef.createEntryField("tmpuomcod3");
      efTmpuomcod3.setVisible(false);
      efOrigFrm = segDef.createEntryField("orig_frm");
      efOrigFrm.setVisible(false);
      efUntcas = segDef.createEntryField("untcas");
      efUntcas.setVisible(false);
      efDspuom4 = segDef.createEntryField("dspuom4");
      efDspuom4.setVisible(false);
      efTotqty = segDef.createEntryField("totqty");
      efTotqty.setVisible(false);
      efScqty = segDef.createEntryField("scqty");
      efScqty.setVisible(false);
      efCfgpos = segDef.createEntryField("cfgpos");
      efCfgpos.setVisible(false);
      efUntqty = segDef.createEntryField("untqty");
      efUntqty.setVisible(false);
      efAdjflg = segDef.createEntryField("adjflg");
      efAdjflg.setVisible(false);
      efClientId = segDef.createEntryField("client_id");
      efClientId.setVisible(false);
      efClientId.setEnabled(false);
      efAssetidentify = segDef.createEntryField("assetIdentify");
      efAssetidentify.setVisible(false);
      efParsub = segDef.createEntryField("parsub");
      efParsub.setVisible(false);
      efFulsub = segDef.createEntryField("fulsub");
      efFulsub.setVisible(false);
      efArecod = segDef.createEntryField("arecod");
      efArecod.setVisible(false);
      efSubqty = segDef.createEntryField("subqty");
      efSubqty.setVisible(false);
      efDspuom7 = segDef.createEntryField("dspuom7");
      efDspuom7.setVisible(false);
      efRcvuom = segDef.createEntryField("rcvuom");
      efRcvuom.setVisible(false);
      efFndpos = segDef.createEntryField("fndpos");
      efFndpos.setVisible(false);
      efAssetTyp = segDef.createEntryField("asset_typ");
      efAssetTyp.setVisible(false);
      efPrcparsub = segDef.createEntryField("prcparsub");
      efPrcparsub.setVisible(false);
      efSrcAdrId = segDef.createEntryField("src_adr_id");
      efSrcAdrId.setVisible(false);
      efAdrId = segDef.createEntryField("adr_id");
      efAdrId.setVisible(false);
      efPrcdtl = segDef.createEntryField("prcdtl");
      efPrcdtl.setVisible(false);
      // Default title. onFormEntry replaces it from the MLS catalog when that lookup succeeds.
      frmMain.setTitle("ttlIdentifyProduct");
      efTrknum = segDef.createEntryField("trknum");
      efTrknum.setEnabled(false);
      efTrknum.setVisible(false);
      efTrknum.setEntryRequired(false);
      efInvnum = segDef.createEntryField("invnum", "LblInvnum");
      efInvnum.setEnabled(false);
      efInvnum.setVisible(true);
      efInvnum.setEntryRequired(false);
      efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
      efPrtnum.setEnabled(false);
      efPrtnum.setVisible(true);
      efPrtnum.setEntryRequired(false);
      // Hidden "*" marker. setPrtnumIndicator makes it visible when the part number is longer than
      // the efPrtnum field width.
      efPrtnumInd = segDef.createEntryField("PrtnumInd");
      efPrtnumInd.setEnabled(false);
      efPrtnumInd.setVisible(false);
      efPrtnumInd.setEntryRequired(false);
      efPrtnumInd.setText("*");
      // Two alternative headings. onFormEntry shows LblCnfrmsub for ASN confirmation and LblIdsub
      // otherwise.
      labLblIdsub = segDef.createStaticText("LblIdsub");
      labLblIdsub.setVisible(false);
      labLblCnfrmsub = segDef.createStaticText("LblCnfrmsub");
      labLblCnfrmsub.setVisible(false);
      efPrcsub = segDef.createEntryField("prcsub");
      efPrcsub.setEnabled(false);
      efPrcsub.setVisible(true);
      efPrcsub.setEntryRequired(false);
      labLblSubnumOf = segDef.createStaticText("LblSubnumOf");
      efNumsub = segDef.createEntryField("numsub");
      efNumsub.setEnabled(false);
      efNumsub.setVisible(true);
      efNumsub.setEntryRequired(false);
      // Shows "Sub: " plus the sub number from IDENTIFY_LOAD when the flow comes from that form.
      efInitialSubnum = segDef.createEntryField("initialsubnum");
      efInitialSubnum.setVisible(true);
      efInitialSubnum.setEnabled(false);
      efPrtdsc = segDef.createEntryField("prtdsc");
      efPrtdsc.setEnabled(false);
      efPrtdsc.setVisible(true);
      efPrtdsc.setEntryRequired(false);
      // The sub number is the required input of this form. Leaving the field runs SubnumActions,
      // which calls subnumExitAction.
      efSubnum = segDef.createEntryField("subnum", "LblSubnum");
      efSubnum.setEnabled(true);
      efSubnum.setVisible(true);
      efSubnum.setEntryRequired(true);
      actSubnum = new SubnumActions();
      efSubnum.addWidgetAction(actSubnum);
      // Catch quantity starts hidden. onFormEntry shows and requires it only for sub-level loads
      // with catch code "R", and entering it opens CATCH_QTY_CAP.
      efCatchQty = segDef.createEntryField("catch_qty", "LblCatchQty");
      efCatchQty.setVisible(false);
      actCatchQty = new CatchQtyActions();
      efCatchQty.addWidgetAction(actCatchQty);
      efCatchUnttyp = segDef.createEntryField("catch_unttyp");
      efCatchUnttyp.setVisible(false);
      efOprcod = segDef.createEntryField("oprcod");
      efOprcod.setVisible(false);
      efStoLoc = segDef.createEntryField("stoloc");
      efStoLoc.setVisible(false);
      // Session globals, read after the widgets exist.
      _whId = display.getVariable("global.wh_id");
      _deviceCode = display.getVariable("global.devcod");
      _usrId = display.getVariable("global.usr_id");
      // Bind specific function keys of this form.
      frmMain.unbind(frmMain.getToolsCommand());
      cmdFkeyItmDtl = new FkeyItmDtlCommand();
      cmdFkeyItmDtl.setVisible(false);
      frmMain.bind(cmdFkeyItmDtl);
      cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
      // Swaps the cancel command for the hidden back command bound to VK_FKEY_BACK, so backing out
      // runs the cleanup in FkeyBackCommand.
      frmMain.unbind(frmMain.getCancelCommand());
      cmdFkeyBack = new FkeyBackCommand();
      cmdFkeyBack.setVisible(false);
      frmMain.bind(cmdFkeyBack);
      cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
   }

   @Override
   public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
         XFailedRequest, XFormAlreadyOnStack
   {
      // Hands control to the form. The entry, field and exit actions registered in the constructor
      // run from within this interaction.
      frmMain.interact();
   }

   /**
    * Command to navigate to Item detail form.
    */
   private class FkeyItmDtlCommand extends ACommand
   {

      private static final long serialVersionUID = 0;

      /**
       * Construct the command with proper indexing.
       */
      public FkeyItmDtlCommand()
      {
         super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
      }

      @Override
      public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
      {
         // Passes the displayed part number and description to ITEM_DETAIL through display
         // variables. These variables are set before run so the item detail form can read them.
         AFormLogic newForm =
               display.createFormLogic("ITEM_DETAIL");
         display.setVariable("ITEM_DETAIL.prt_num",
               efPrtnum.getText());
         display.setVariable("ITEM_DETAIL.prt_desc",
               efPrtdsc.getText());
         newForm.run();
      }
   }

   /**
    * Command to execute back function
    */
   private class FkeyBackCommand extends ACommand
   {

      private static final long serialVersionUID = 0;

      /**
       * Construct the command with proper indexing.
       */
      public FkeyBackCommand()
      {
         super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
      }

      @Override
      public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
      {
         // The back command undoes the trailer activity started on entry, then returns to the
         // originating form. It returns at once when there is no work in progress; otherwise it
         // first asks before discarding scanned product.
         AFormLogic newFrm = null;
         MocaResults rs = session.getGlobalMocaResults();
         int retStatus = 0;
         // Remove the trailer activity for the truck when the trailer has
         // no receiving location.
         if (display.getFormOnStack("IDENTIFY_LOAD") != null)
         {
            String trlr_id = "";
            String rec_loc = "";

            try
            {
               rs = null;
               retStatus = 0;
               // Looks up the truck's trailer and receiving location in rcvtrk for this warehouse.
               // rs.next() moves to the first row before the columns are read. A MocaException
               // leaves retStatus non-zero, so the columns are not read.
               rs =
                     session.executeCommand(" [ select trlr_id, rec_loc from rcvtrk     where trknum = '"
                           + efTrknum.getText() + "' "
                           + "      and wh_id = '" + _whId + "'" + "] ");
               rs.next();
            }
            catch (MocaException e)
            {
               retStatus = e.getErrorCode();
            }

            if (rs != null)
            {
               if (retStatus == 0)
               {
                  trlr_id = rs.getString("trlr_id");
                  rec_loc = rs.getString("rec_loc");
                  // Only a truck on a trailer with no receiving location has an activity to
                  // remove. This matches the condition under which onFormEntry created the
                  // activity.
                  if (trlr_id != null && rec_loc == null)
                  {
                     FormUtils.removeTrailerActivity(session,
                           efTrknum.getText(), _usrId, _deviceCode, _whId);
                  }
               }
            }
         }

         // Clears the operation code before leaving, so a later pass sets it afresh.
         efOprcod.clear();

         // An ASN flow that started from IDENTIFY_LOAD tells PUTAWAY_LOAD, through asnlod, to
         // treat the load as an ASN load.
         if ((display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1"))
               && (efOrigFrm.getText().equals("IDENTIFY_LOAD")))
         {
            display.setVariable("PUTAWAY_LOAD.asnlod", "1");
         }
         // When the work-in-progress value verifies against "0", the originating form is run
         // straight away, without the lose-scanned-product question.
         if (CMtfUtil.verify(wmdMtf.getWorkInProgress(), "0") == 1)
         {
            newFrm = display.createFormLogic(efOrigFrm.getText());
            newFrm.run();
         }
         // Otherwise the operator must confirm losing the scanned product. Answering 1 removes
         // captured serial numbers, deletes this device's rf_invasset_adj rows for the load, and
         // runs the originating form. Errors from either cleanup step are shown but do not stop
         // the return. Any other answer makes the command do nothing further.
         if (frmMain.promptMessageYN("dlgWillLoseScannedProduct") == 1)
         {
            try
            {
               rs = null;
               retStatus = 0;
               wmdMtf.removeSerialNumbers();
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
            try
            {
               rs = null;
               retStatus = 0;
               // The delete is scoped by device, warehouse and load number. The command text
               // carries its own catch(-1403) clause for that status from the delete.
               rs =
                     session.executeDSQL("[delete from "
                           + "rf_invasset_adj "
                           + "                                where devcod = '"
                           + display.getVariable("global.devcod") + "' "
                           + "                                  and wh_id  = '"
                           + display.getVariable("global.wh_id") + "' "
                           + "                                 and lodnum = '"
                           + efLodnum.getText() + "' ]" + "catch(-1403)");
            }
            catch (MocaException e)
            {
               retStatus = e.getErrorCode();
            }
            if (retStatus != 0)
            {
               frmMain.displayErrorMessage();
            }
            newFrm = display.createFormLogic(efOrigFrm.getText());
            newFrm.run();
         }
      }
   }

   /**
    * Action when accessing catch_qty field.
    */
   private class CatchQtyActions extends CWidgetActionAdapter
   {
      @Override
      public boolean onFieldEntry(IInteractiveWidget ef) throws Exception
      {
         AFormLogic newFrm = null;
         // Normalizes efUntqty before capture. When the receiving unit is the case unit
         // (efDspuom4), the unit quantity becomes one case, efWrkuntcas; otherwise it is capped at
         // one case. For example, with rcvuom EA, case unit CS and efWrkuntcas 24, an efUntqty of
         // 30 becomes 24 while 10 stays 10.
         if (efRcvuom.getText().equals(efDspuom4.getText()))
         {
            efUntqty.setText(efWrkuntcas.getText());
         }
         else if (!efRcvuom.getText().equals(efDspuom4.getText()))
         {
            if (CMtfUtil.compare(efUntqty.getText(), efWrkuntcas.getText()) == 1)
            {
               efUntqty.setText(efWrkuntcas.getText());
            }
            else if (CMtfUtil.compare(efUntqty.getText(), efWrkuntcas.getText()) == -1)
            {
               efUntqty.setText(efUntqty.getText());
            }
         }
         // Context for CATCH_QTY_CAP comes from IDENTIFY_LOAD variables even when another caller
         // started the flow. The exceptions are totqty, which is the normalized efUntqty, and
         // orig_frm, which points back to IDENTIFY_SUB.
         display.setVariable("CATCH_QTY_CAP.prt_client_id",
               display.getVariable("IDENTIFY_LOAD.prt_client_id"));
         display.setVariable("CATCH_QTY_CAP.prtnum",
               display.getVariable("IDENTIFY_LOAD.prtnum"));
         display.setVariable("CATCH_QTY_CAP.current_num", "1");
         display.setVariable("CATCH_QTY_CAP.barcod_flg", "0");
         display.setVariable("CATCH_QTY_CAP.catch_qty",
               display.getVariable("IDENTIFY_LOAD.catch_qty"));
         display.setVariable("CATCH_QTY_CAP.untqty",
               display.getVariable("IDENTIFY_LOAD.rcvqty"));
         display.setVariable("CATCH_QTY_CAP.capuom",
               display.getVariable("IDENTIFY_LOAD.rcvuom"));
         display.setVariable("CATCH_QTY_CAP.totqty", efUntqty.getText());
         display.setVariable("CATCH_QTY_CAP.orig_frm", "IDENTIFY_SUB");
         // Opens CATCH_QTY_CAP with the SHOW_FORM flow. When run returns,
         // setInteractionComplete(true, true) marks this form's interaction complete and the
         // handler returns true.
         newFrm = display.createFormLogic("CATCH_QTY_CAP", MtfConstants.EFlow.SHOW_FORM);
         newFrm.run();
         frmMain.setInteractionComplete(true, true);
         return true;
      }
   }

   private class SubnumActions extends CWidgetActionAdapter
   {
      @Override
      public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
      {
         // Field exit delegates to subnumExitAction so onFormEntry can run the same checks when it
         // fills the sub number itself. A false result is returned to the framework as the exit
         // result.
         return (subnumExitAction());
      }
   }

   private class IdentifySubActions extends CWidgetActionAdapter
   {
      /**
       * Prepares each pass of the form. It resets the per-sub fields and copies load, part and
       * quantity data from the caller form. It then looks up units of measure, configures the
       * catch-quantity and ASN display, may fill in the sub number automatically, and starts
       * trailer activity. Fields not cleared here, such as efPrcsub, efNumsub, efRemqty, efTotqty
       * and efScqty, keep their earlier values.
       */
      @Override
      public boolean onFormEntry(IForm _frm) throws Exception
      {
         MocaResults rs = session.getGlobalMocaResults();
         int retStatus = 0;
         // Clearing first stops a value from a previous sub or caller leaking into this pass when
         // the current caller has nothing for that field.
         efSubnum.clear();
         efAssetTyp.clear();
         efCatchQty.clear();
         efPrtClientId.clear();
         efClientId.clear();
         efCatchCod.clear();
         efLodlvl.clear();
         efCatchUnttyp.clear();
         efUntcas.clear();
         efRcvuom.clear();
         efDspuom3.clear();
         efDspuom4.clear();
         efDspuom7.clear();
         efUntqty.clear();
         efRcvqty.clear();
         efWrkuntcas.clear();

         // Set the form title from the MLS catalog
         try
         {
            rs = null;
            // Reads the title from the MLS catalog for the current add-on and locale. Any
            // MocaException is swallowed and the constructor's default title stays.
            rs =
                  session.executeDSQL("get rdt mls catalog " + " where mls_id = ['ttlReceiveProduct']"
                        + "   and prod_id = 'LES'" + "   and addon_id = '"
                        + display.getSession().getGlobalVar("ADDON_ID") + "' "
                        + "  and locale_id = '" + display.getVariable("global.locale_id") + "' "
                        + "  and appl_id = 'LES' "
                        + "  and frm_id = 'LES'");
            rs.next();
            _frm.setTitle(rs.getString("mls_text"));
         }
         catch (MocaException e)
         {
         }

         // RECEIVE_WITHOUT_ORDER on the display stack takes precedence. Otherwise the caller is
         // INV_ADJUST_IDENTIFY or IDENTIFY_LOAD, chosen by whether the INV_ADJUST_IDENTIFY load
         // number field has content.
         if (display.getFormOnStack("RECEIVE_WITHOUT_ORDER") != null)
         {
            // efOrigFrm and efLodnum are set only when the caller's load number passes the length
            // test. The part and quantity fields below are copied either way.
            if (CMtfUtil.length(display
                  .getEntryField("RECEIVE_WITHOUT_ORDER.lodnum")) == 1)
            {
               efOrigFrm.setText("RECEIVE_WITHOUT_ORDER");
               efLodnum.setText(display
                     .getVariable("RECEIVE_WITHOUT_ORDER.lodnum"));

            }
            efPrtnum.setText(display
                  .getVariable("RECEIVE_WITHOUT_ORDER.prtnum"));
            efPrtClientId.setText(display
                  .getVariable("RECEIVE_WITHOUT_ORDER.prt_client_id"));
            efClientId.setText(display
                  .getVariable("RECEIVE_WITHOUT_ORDER.client_id"));
            efCatchCod.setText(display
                  .getVariable("RECEIVE_WITHOUT_ORDER.catch_cod"));
            efLodlvl.setText(display
                  .getVariable("RECEIVE_WITHOUT_ORDER.lodlvl"));
            efCatchUnttyp.setText(display
                  .getVariable("RECEIVE_WITHOUT_ORDER.catch_unttyp"));
            efUntcas.setText(display
                  .getVariable("RECEIVE_WITHOUT_ORDER.untcas"));
            efRcvuom.setText(display
                  .getVariable("RECEIVE_WITHOUT_ORDER.rcvuom"));
            efUntqty.setText(display
                  .getVariable("RECEIVE_WITHOUT_ORDER.untqty"));
            efRcvqty.setText(display
                  .getVariable("RECEIVE_WITHOUT_ORDER.rcvqty"));
            efWrkuntcas.setText(display
                  .getVariable("RECEIVE_WITHOUT_ORDER.wrkuntcas"));
            try
            {
               rs = null;
               retStatus = 0;
               // Finds the stocking unit (pd1, stk_flg = 1) and the case unit (pd2, cas_flg = 1)
               // of the same part, client, footprint and warehouse. The "into" list binds them to
               // tmpuomcod3 and tmpuomcod4.
               rs =
                     session
                           .executeDSQL("[ select pd1.uomcod, pd2.uomcod into :tmpuomcod3, :tmpuomcod4"
                                 + "                               from prtftp_dtl pd1"
                                 + "                               join prtftp_dtl pd2 on"
                                 + "                                    pd2.prtnum       = pd1.prtnum        and"
                                 + "                                    pd2.prt_client_id= pd1.prt_client_id and"
                                 + "                                    pd2.wh_id        = pd1.wh_id         and"
                                 + "                                    pd2.ftpcod       = pd1.ftpcod        and"
                                 + "                                    pd2.cas_flg      = 1"
                                 + "                              where pd1.prtnum = '"
                                 + display.getVariable("RECEIVE_WITHOUT_ORDER.prtnum")
                                 + "'"
                                 + "                                and pd1.prt_client_id = '"
                                 + display.getVariable("RECEIVE_WITHOUT_ORDER.prt_client_id")
                                 + "'"
                                 + "                                and pd1.stk_flg = 1 "
                                 + "                                and pd1.ftpcod = '"
                                 + display.getVariable("RECEIVE_WITHOUT_ORDER.ftpcod")
                                 + "'"
                                 + "                               and pd1.wh_id  = '"
                                 + display.getVariable("global.wh_id") + "' ]");
            }
            catch (MocaException e)
            {
               retStatus = e.getErrorCode();
            }
            if (rs != null)
            {
               if (retStatus == 0)
               {
                  // getResults returns the status that decides whether the unit fields are filled.
                  // If the query threw, retStatus already holds its error code and the display
                  // unit fields stay empty from the clear above.
                  retStatus = CMtfUtil.getResults(display);
                  rs = session.getGlobalMocaResults();
               }
            }
            if (retStatus == 0)
            {
               // The stocking unit goes to efDspuom3 and efDspuom7 and the case unit to efDspuom4.
               // These drive the quantity normalization and detail counts in onFormExit.
               efDspuom3.setText(efTmpuomcod3.getText());
               efDspuom4.setText(efTmpuomcod4.getText());
               efDspuom7.setText(efTmpuomcod3.getText());
            }
            // efRemqty is seeded from efUntqty only when it verifies against "0"; a value carried
            // from an earlier pass is kept otherwise.
            if (CMtfUtil.verify(efRemqty.getText(), "0") == 1)
            {
               efRemqty.setText(efUntqty.getText());
            }
         }
         else
         {
            if (CMtfUtil.length(display
                  .getEntryField("INV_ADJUST_IDENTIFY.lodnum")) == 1)
            {
               efOrigFrm.setText("INV_ADJUST_IDENTIFY");
               efLodnum.setText(display
                     .getVariable("INV_ADJUST_IDENTIFY.lodnum"));
               // An INV_ADJUST count mode other than "3" turns on asset identification for the
               // sub.
               if (CMtfUtil.verify(display.getVariable("INV_ADJUST.cntmod"),
                     "3") == 0)
               {
                  efAssetidentify.setText("1");
               }
            }
            else if (CMtfUtil.length(display
                  .getEntryField("INV_ADJUST_IDENTIFY.lodnum")) == 0)
            {
               // A blank INV_ADJUST_IDENTIFY load number means the flow came from IDENTIFY_LOAD,
               // which sets asset identification on.
               efOrigFrm.setText("IDENTIFY_LOAD");
               efLodnum.setText(display.getVariable("IDENTIFY_LOAD.lodnum"));
               efAssetidentify.setText("1");
            }
            // Copies from INV_ADJUST_IDENTIFY and runs the same unit lookup. The truck number has
            // no role in adjustment, so its field stays hidden.
            if (CMtfUtil.verify(efOrigFrm.getText(), "INV_ADJUST_IDENTIFY") == 1)
            {
               efPrtnum.setText(display
                     .getVariable("INV_ADJUST_IDENTIFY.prtnum"));
               efPrtClientId.setText(display
                     .getVariable("INV_ADJUST_IDENTIFY.prt_client_id"));
               efClientId.setText(display
                     .getVariable("INV_ADJUST_IDENTIFY.client_id"));
               efCatchCod.setText(display
                     .getVariable("INV_ADJUST_IDENTIFY.catch_cod"));
               efLodlvl.setText(display
                     .getVariable("INV_ADJUST_IDENTIFY.lodlvl"));
               efCatchUnttyp.setText(display
                     .getVariable("INV_ADJUST_IDENTIFY.catch_unttyp"));
               efUntcas.setText(display
                     .getVariable("INV_ADJUST_IDENTIFY.untcas"));
               efRcvuom.setText(display
                     .getVariable("INV_ADJUST_IDENTIFY.rcvuom"));
               efUntqty.setText(display
                     .getVariable("INV_ADJUST_IDENTIFY.untqty"));
               efRcvqty.setText(display
                     .getVariable("INV_ADJUST_IDENTIFY.rcvqty"));
               efWrkuntcas.setText(display
                     .getVariable("INV_ADJUST_IDENTIFY.wrkuntcas"));
               try
               {
                  rs = null;
                  retStatus = 0;
                  rs =
                        session
                              .executeDSQL("[ select pd1.uomcod, pd2.uomcod into :tmpuomcod3, :tmpuomcod4"
                                    + "                               from prtftp_dtl pd1"
                                    + "                               join prtftp_dtl pd2 on"
                                    + "                                    pd2.prtnum       = pd1.prtnum        and"
                                    + "                                    pd2.prt_client_id= pd1.prt_client_id and"
                                    + "                                    pd2.wh_id        = pd1.wh_id         and"
                                    + "                                    pd2.ftpcod       = pd1.ftpcod        and"
                                    + "                                    pd2.cas_flg      = 1"
                                    + "                              where pd1.prtnum = '"
                                    + display.getVariable("INV_ADJUST_IDENTIFY.prtnum")
                                    + "'"
                                    + "                                and pd1.prt_client_id = '"
                                    + display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id")
                                    + "'"
                                    + "                                and pd1.stk_flg = 1 "
                                    + "                                and pd1.ftpcod = '"
                                    + display.getVariable("INV_ADJUST_IDENTIFY.ftpcod")
                                    + "'"
                                    + "                               and pd1.wh_id  = '"
                                    + display.getVariable("global.wh_id") + "' ]");
               }
               catch (MocaException e)
               {
                  retStatus = e.getErrorCode();
               }
               if (rs != null)
               {
                  if (retStatus == 0)
                  {
                     retStatus = CMtfUtil.getResults(display);
                     rs = session.getGlobalMocaResults();
                  }
               }
               if (retStatus == 0)
               {
                  efDspuom3.setText(efTmpuomcod3.getText());
                  efDspuom4.setText(efTmpuomcod4.getText());
                  efDspuom7.setText(efTmpuomcod3.getText());
               }
               if (CMtfUtil.verify(efRemqty.getText(), "0") == 1)
               {
                  efRemqty.setText(efUntqty.getText());
               }
               efTrknum.setVisible(false);
            }
            else if (CMtfUtil.verify(efOrigFrm.getText(),
                  "INV_ADJUST_IDENTIFY") == 0)
            {
               // Receiving from IDENTIFY_LOAD also copies the truck, invoice, description and
               // initial sub number for display, then runs the same unit lookup with
               // IDENTIFY_LOAD's part, client and footprint.
               efTrknum.setText(display.getVariable("IDENTIFY_LOAD.trknum"));
               efInvnum.setText(display.getVariable("IDENTIFY_LOAD.invnum"));
               efPrtnum.setText(display.getVariable("IDENTIFY_LOAD.prtnum"));
               efInitialSubnum.setText("Sub: "
                     + display.getVariable("IDENTIFY_LOAD.subnum"));
               efPrtdsc.setText(display.getVariable("IDENTIFY_LOAD.prtdsc"));
               efPrtClientId.setText(display
                     .getVariable("IDENTIFY_LOAD.prt_client_id"));
               efClientId
                     .setText(display.getVariable("IDENTIFY_LOAD.client_id"));
               efLodlvl.setText(display.getVariable("IDENTIFY_LOAD.lodlvl"));
               efCatchCod
                     .setText(display.getVariable("IDENTIFY_LOAD.catch_cod"));
               efCatchUnttyp.setText(display
                     .getVariable("IDENTIFY_LOAD.catch_unttyp"));
               efUntcas.setText(display.getVariable("IDENTIFY_LOAD.untcas"));
               efRcvuom.setText(display.getVariable("IDENTIFY_LOAD.rcvuom"));
               efUntqty.setText(display.getVariable("IDENTIFY_LOAD.untqty"));
               efRcvqty.setText(display.getVariable("IDENTIFY_LOAD.rcvqty"));
               efWrkuntcas.setText(display
                     .getVariable("IDENTIFY_LOAD.wrkuntcas"));
               try
               {
                  rs = null;
                  retStatus = 0;
                  rs =
                        session
                              .executeDSQL("[ select pd1.uomcod, pd2.uomcod into :tmpuomcod3, :tmpuomcod4"
                                    + "                               from prtftp_dtl pd1"
                                    + "                               join prtftp_dtl pd2 on"
                                    + "                                    pd2.prtnum       = pd1.prtnum        and"
                                    + "                                    pd2.prt_client_id= pd1.prt_client_id and"
                                    + "                                    pd2.wh_id        = pd1.wh_id         and"
                                    + "                                    pd2.ftpcod       = pd1.ftpcod        and"
                                    + "                                    pd2.cas_flg      = 1"
                                    + "                              where pd1.prtnum = '"
                                    + display.getVariable("IDENTIFY_LOAD.prtnum")
                                    + "'"
                                    + "                                and pd1.prt_client_id = '"
                                    + display.getVariable("IDENTIFY_LOAD.prt_client_id")
                                    + "'"
                                    + "                                and pd1.stk_flg = 1 "
                                    + "                                and pd1.ftpcod = '"
                                    + display.getVariable("IDENTIFY_LOAD.ftpcod")
                                    + "'"
                                    + "                               and pd1.wh_id  = '"
                                    + display.getVariable("global.wh_id") + "' ]");
               }
               catch (MocaException e)
               {
                  retStatus = e.getErrorCode();
               }
               if (rs != null)
               {
                  if (retStatus == 0)
                  {
                     retStatus = CMtfUtil.getResults(display);
                     rs = session.getGlobalMocaResults();
                  }
               }
               if (retStatus == 0)
               {
                  efDspuom3.setText(efTmpuomcod3.getText());
                  efDspuom4.setText(efTmpuomcod4.getText());
                  efDspuom7.setText(efTmpuomcod3.getText());
               }
               if (CMtfUtil.verify(efRemqty.getText(), "0") == 1)
               {
                  efRemqty.setText(efUntqty.getText());
               }
               efTrknum.setEnabled(false);
               efTrknum.setVisible(false);
               efTrknum.setEntryRequired(false);
            }
         }
         // Catch quantity applies only to sub-level loads. With catch code "R" it becomes a
         // required visible entry and the catch unit type shows read-only; the other cases handled
         // here hide both.
         if (CMtfUtil.verify(efLodlvl.getText(), "S") == 1)
         { // Activation of catch_qty and catch_unttyp
            // in
            // SUB level only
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
         }
         else if (CMtfUtil.verify(efLodlvl.getText(), "S") == 0)
         {
            efCatchQty.setVisible(false);
            efCatchUnttyp.setVisible(false);
         }
         // ASN confirmation swaps in the ttlValidateASN title, shows the confirm heading and sets
         // efOprcod to "URC". Identification shows LblIdsub with "UID".
         if (display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1"))
         {
            // Set the ASN validation title from the MLS catalog
            try
            {
               rs = null;
               rs =
                     session.executeDSQL("get rdt mls catalog " + " where mls_id = ['ttlValidateASN']"
                           + "   and prod_id = 'LES'" + "   and addon_id = '"
                           + display.getSession().getGlobalVar("ADDON_ID") + "' "
                           + "  and locale_id = '" + display.getVariable("global.locale_id") + "' "
                           + "  and appl_id = 'LES' "
                           + "  and frm_id = 'LES'");
               rs.next();
               _frm.setTitle(rs.getString("mls_text"));
            }
            catch (MocaException e)
            {
            }
            labLblCnfrmsub.setVisible(true);
            labLblIdsub.setVisible(false);
            efOprcod.setText("URC");
         }
         else
         {
            labLblIdsub.setVisible(true);
            labLblCnfrmsub.setVisible(false);
            efOprcod.setText("UID");
         }
         efPrtnum.setEnabled(false);
         // Shows the "*" marker when the part number does not fit its field.
         setPrtnumIndicator();
         display.beep();
         // With the case-identify policy on and IDENTIFY_LOAD.untqty not above untcas, the whole
         // quantity fits in one case. The sub number is then taken from IDENTIFY_LOAD and checked
         // directly, and the field is shown again for manual entry only if subnumExitAction
         // rejects it. For example, untqty 12 with untcas 24 skips entry. Integer.parseInt throws
         // NumberFormatException if either variable is empty or not an integer.
         if (display.getVariable("INIT_POLICIES.casidntlod_flg").equals("1"))
         {
            if (Integer.parseInt(display
                  .getVariable("IDENTIFY_LOAD.untqty")) <= Integer.parseInt(display
                  .getVariable("IDENTIFY_LOAD.untcas")))
            {
               efSubnum.setEnabled(false);
               efSubnum.setVisible(false);
               efSubnum.setEntryRequired(false);
               efSubnum.setText(display.getVariable("IDENTIFY_LOAD.subnum"));
               if (!subnumExitAction())
               {
                  efSubnum.setEnabled(true);
                  efSubnum.setVisible(true);
                  efSubnum.setEntryRequired(true);
               }
            }
         }
         // Start trailer activity when the truck's trailer has no
         // receiving location.

         if (display.getFormOnStack("IDENTIFY_LOAD") != null)
         {
            String trlr_id = "";
            String rec_loc = "";

            try
            {
               rs = null;
               retStatus = 0;
               // Same rcvtrk lookup as the back command. When a trailer has no receiving location,
               // the result of createTrailerActivity becomes the result of onFormEntry and the
               // final return true is skipped.
               rs =
                     session.executeCommand(" [ select trlr_id, rec_loc from rcvtrk     where trknum = '"
                           + efTrknum.getText() + "' "
                           + "      and wh_id = '" + _whId + "'" + "] ");
               rs.next();
            }
            catch (MocaException e)
            {
               retStatus = e.getErrorCode();
            }

            if (rs != null)
            {
               if (retStatus == 0)
               {
                  trlr_id = rs.getString("trlr_id");
                  rec_loc = rs.getString("rec_loc");
                  if (trlr_id != null && rec_loc == null)
                  {
                     return (FormUtils.createTrailerActivity(
                           session, trlr_id, _usrId, _deviceCode,
                           _whId, "Receive"));
                  }
               }
            }
         }
         return (true);
      }

      /******************************** CLEANUP ****************************/

      @Override
      public boolean onFormExit(IForm _frm) throws Exception
      {
         // Does all of the sub's work in order: case processing, detail-count setup and
         // IDENTIFY_DTL, sub-level adjustment writes and serial capture, another IDENTIFY_SUB pass
         // while subs remain, and then routing to the next screen. Exceptions thrown inside leave
         // the method early; otherwise both final routing branches return false.
         AFormLogic newFrm = null;
         MocaResults rs = session.getGlobalMocaResults();
         int retStatus = 0;
         int prmptMoretoRec = 0;

         // Restores the sub number field that onFormEntry may have hidden, so the next pass starts
         // with normal entry.
         if (display.getVariable("INIT_POLICIES.casidntlod_flg").equals("1"))
         {
            if (Integer.parseInt(display
                  .getVariable("IDENTIFY_LOAD.untqty")) <= Integer.parseInt(display
                  .getVariable("IDENTIFY_LOAD.untcas")))
            {
               efSubnum.setEnabled(true);
               efSubnum.setVisible(true);
               efSubnum.setEntryRequired(true);
            }
         }

         // Same unit-quantity normalization as CatchQtyActions, using verify in place of equals.
         if (CMtfUtil.verify(efRcvuom.getText(), efDspuom4.getText()) == 1)
         {
            efUntqty.setText(efWrkuntcas.getText());
         }
         else if (CMtfUtil.verify(efRcvuom.getText(), efDspuom4.getText()) == 0)
         {
            if (CMtfUtil.compare(efUntqty.getText(), efWrkuntcas.getText()) == 1)
            {
               efUntqty.setText(efWrkuntcas.getText());
            }
            else if (CMtfUtil.compare(efUntqty.getText(),
                  efWrkuntcas.getText()) == -1)
            {
               efUntqty.setText(efUntqty.getText());
            }
         }

         // Case processing runs only outside ASN confirmation. efSubcnt and efSubqty are passed as
         // widgets, and the catch quantity goes in as typed.
         if (!(display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1")))
         {
            try
            {
               rs = null;
               retStatus = 0;
               wmdMtf.processCase(efSubnum.getText(), efLodlvl.getText(),
                     efSubcnt, efUntcas.getText(), efSubqty,
                     efCatchQty.getText(), "0", efAssetTyp.getText(),
                     efStoLoc.getText());

            }
            catch (MocaException e)
            {
               retStatus = e.getErrorCode();
            }
            // An invalid sub number, or any failure other than an existing sub number, shows a
            // message and throws XFormAlreadyOnStack for this form with EXECUTE_FORM, which
            // abandons the rest of this exit. An existing sub number only warns, and processing
            // continues.
            if (retStatus == WMDErrors.eINT_INVALID_SUB_NUMBER)
            {
               display.beep();
               frmMain.promptMessageAnyKey("errSubNotInAdjLoc");
               throw new XFormAlreadyOnStack(frmMain.getIdentifier(),
                     MtfConstants.EFlow.EXECUTE_FORM);
            }
            else if (retStatus == WMDErrors.eINT_EXISTS_SUB_NUMBER)
            {
               display.beep();
               frmMain.promptMessageAnyKey("errSubNumExists");
            }
            else if (retStatus != 0)
            {
               display.beep();
               frmMain.promptMessageAnyKey("errInvalidSubload");
               throw new XFormAlreadyOnStack(frmMain.getIdentifier(),
                     MtfConstants.EFlow.EXECUTE_FORM);
            }
         }

         // Detail-level loads set IDENTIFY_DTL.numdtl, the detail count for this sub, then run
         // IDENTIFY_DTL. When the quantity is received in the stocking unit, a quantity below or
         // equal to one case gives numdtl = rcvqty or wrkuntcas. A larger quantity is split into
         // full subs of wrkuntcas plus a partial sub of the remainder.
         if (CMtfUtil.verify(efLodlvl.getText(), "D") == 1)
         {
            display.setVariable("IDENTIFY_DTL.prcdtl", "1");
            if (CMtfUtil.verify(efRcvuom.getText(), efDspuom3.getText()) == 1)
            {
               if (CMtfUtil.compare(efRcvqty.getText(),
                     efWrkuntcas.getText()) == -1)
               {
                  display.setVariable("IDENTIFY_DTL.numdtl",
                        efRcvqty.getText());
               }
               else if (CMtfUtil.compare(efRcvqty.getText(),
                     efWrkuntcas.getText()) == 0)
               {
                  display.setVariable("IDENTIFY_DTL.numdtl",
                        efWrkuntcas.getText());
               }
               else if (CMtfUtil.compare(efRcvqty.getText(),
                     efWrkuntcas.getText()) == 1)
               {
                  try
                  {
                     rs = null;
                     retStatus = 0;
                     // fulsub is rcvqty divided by wrkuntcas cast to integer, and remdtl is rcvqty
                     // MOD wrkuntcas. For rcvqty 50 and wrkuntcas 24, that gives fulsub 2 and
                     // remdtl 2.
                     rs =
                           session.executeDSQL("[select CAST(to_number('"
                                 + efRcvqty.getText() + "') / to_number('"
                                 + efWrkuntcas.getText() + "') as integer) into :fulsub from dual]");
                  }
                  catch (MocaException e)
                  {
                     retStatus = e.getErrorCode();
                  }
                  if (rs != null)
                  {
                     if (retStatus == 0)
                     {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                     }
                  }
                  try
                  {
                     rs = null;
                     retStatus = 0;
                     rs =
                           session.executeDSQL("[select MOD (to_number('"
                                 + efRcvqty.getText() + "'), to_number('"
                                 + efWrkuntcas.getText() + "')) into :IDENTIFY_DTL.remdtl from dual]");
                  }
                  catch (MocaException e)
                  {
                     retStatus = e.getErrorCode();
                  }
                  if (rs != null)
                  {
                     if (retStatus == 0)
                     {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                     }
                  }
                  if (retStatus == 0)
                  {
                     // A remainder marks a partial sub (efParsub "1", efPrcparsub "0") and sets
                     // efNumsub to fulsub with addString("1") applied for that partial sub. No
                     // remainder gives exactly fulsub subs.
                     if (CMtfUtil.compare(display
                           .getVariable("IDENTIFY_DTL.remdtl"), "0") == 1)
                     {
                        efParsub.setText("1");
                        efPrcparsub.setText("0");
                        efNumsub.setText(efFulsub.getText());
                        efNumsub.addString("1");
                     }
                     else if (CMtfUtil.compare(display
                           .getVariable("IDENTIFY_DTL.remdtl"), "0") == 0)
                     {
                        efNumsub.setText(efFulsub.getText());
                     }
                  }
                  // Passes up to fulsub get a full wrkuntcas of details, and a pass beyond fulsub
                  // with a partial sub gets the remainder. In the 50 / 24 example, passes 1 and 2
                  // get 24 and pass 3 gets 2.
                  if (CMtfUtil.compare(efPrcsub.getText(), efFulsub.getText()) == -1)
                  {
                     display.setVariable("IDENTIFY_DTL.numdtl",
                           efWrkuntcas.getText());
                  }
                  else if (CMtfUtil.compare(efPrcsub.getText(),
                        efFulsub.getText()) == 0)
                  {
                     display.setVariable("IDENTIFY_DTL.numdtl",
                           efWrkuntcas.getText());
                  }
                  else if (CMtfUtil.compare(efPrcsub.getText(),
                        efFulsub.getText()) == 1
                        && CMtfUtil.compare(efParsub.getText(), "0") == 1)
                  {
                     display.setVariable("IDENTIFY_DTL.numdtl",
                           display.getVariable("IDENTIFY_DTL.remdtl"));
                  }
               }
            }
            else if (CMtfUtil.verify(efRcvuom.getText(), efDspuom3.getText()) == 0)
            {
               // When the quantity is received in efDspuom7, the same split applies. Any other
               // receiving unit uses wrkuntcas as the detail count.
               if (CMtfUtil.verify(efRcvuom.getText(), efDspuom7.getText()) == 1)
               {
                  if (CMtfUtil.compare(efRcvqty.getText(),
                        efWrkuntcas.getText()) == -1)
                  {
                     display.setVariable("IDENTIFY_DTL.numdtl",
                           efRcvqty.getText());
                  }
                  else if (CMtfUtil.compare(efRcvqty.getText(),
                        efWrkuntcas.getText()) == 0)
                  {
                     display.setVariable("IDENTIFY_DTL.numdtl",
                           efWrkuntcas.getText());
                  }
                  else if (CMtfUtil.compare(efRcvqty.getText(),
                        efWrkuntcas.getText()) == 1)
                  {
                     try
                     {
                        rs = null;
                        retStatus = 0;
                        rs =
                              session.executeDSQL("[select CAST(to_number('"
                                    + efRcvqty.getText() + "') / to_number('"
                                    + efWrkuntcas.getText() + "') as integer) into :fulsub from dual]");
                     }
                     catch (MocaException e)
                     {
                        retStatus = e.getErrorCode();
                     }
                     if (rs != null)
                     {
                        if (retStatus == 0)
                        {
                           retStatus = CMtfUtil.getResults(display);
                           rs = session.getGlobalMocaResults();
                        }
                     }
                     try
                     {
                        rs = null;
                        retStatus = 0;
                        rs =
                              session.executeDSQL("[select MOD (to_number('"
                                    + efRcvqty.getText() + "'), to_number('"
                                    + efWrkuntcas.getText() + "')) into :IDENTIFY_DTL.remdtl from dual]");
                     }
                     catch (MocaException e)
                     {
                        retStatus = e.getErrorCode();
                     }
                     if (rs != null)
                     {
                        if (retStatus == 0)
                        {
                           retStatus = CMtfUtil.getResults(display);
                           rs = session.getGlobalMocaResults();
                        }
                     }
                     if (retStatus == 0)
                     {
                        if (CMtfUtil.compare(display
                              .getVariable("IDENTIFY_DTL.remdtl"), "0") == 1)
                        {
                           efParsub.setText("1");
                           efPrcparsub.setText("0");
                           efNumsub.setText(efFulsub.getText());
                           efNumsub.addString("1");
                        }
                        else if (CMtfUtil.compare(display
                              .getVariable("IDENTIFY_DTL.remdtl"), "0") == 0)
                        {
                           efNumsub.setText(efFulsub.getText());
                        }
                     }
                     if (CMtfUtil.compare(efPrcsub.getText(),
                           efFulsub.getText()) == -1)
                     {
                        display.setVariable("IDENTIFY_DTL.numdtl",
                              efWrkuntcas.getText());
                     }
                     else if (CMtfUtil.compare(efPrcsub.getText(),
                           efFulsub.getText()) == 0)
                     {
                        display.setVariable("IDENTIFY_DTL.numdtl",
                              efWrkuntcas.getText());
                     }
                     else if (CMtfUtil.compare(efPrcsub.getText(),
                           efFulsub.getText()) == 1
                           && CMtfUtil.compare(efParsub.getText(), "0") == 1)
                     {
                        display.setVariable("IDENTIFY_DTL.numdtl",
                              display.getVariable("IDENTIFY_DTL.remdtl"));
                     }
                  }
               }
               else if (CMtfUtil.verify(efRcvuom.getText(),
                     efDspuom7.getText()) == 0)
               {
                  display.setVariable("IDENTIFY_DTL.numdtl",
                        efWrkuntcas.getText());
               }
            }
            // Runs IDENTIFY_DTL after numdtl and the sub counters have been prepared.
            newFrm = display.createFormLogic("IDENTIFY_DTL");
            newFrm.run();
         }
         else if (CMtfUtil.verify(efLodlvl.getText(), "D") == 0
               && CMtfUtil.verify(wmdMtf.getDekit().getInProg(), "1") == 1)
         {
            display.setVariable("IDENTIFY_LOAD.processString",
                  display.getVariable("IDENTIFY_LOAD.processString")
                        + "remove serialized component detail where prtnum = '"
                        + display.getVariable("IDENTIFY_LOAD.prtnum")
                        + "' and prt_client_id = '"
                        + display.getVariable("IDENTIFY_LOAD.prt_client_id")
                        + "' and subnum = '");
            display.setVariable("IDENTIFY_LOAD.processString",
                  display.getVariable("IDENTIFY_LOAD.processString")
                        + quoteText(efSubnum.getText()));
            display.setVariable("IDENTIFY_LOAD.processString",
                  display.getVariable("IDENTIFY_LOAD.processString") + "';");
         }

         // Sub-level work starts by capping scqty at totqty; for example, totqty 10 and scqty 12
         // leave scqty at 10.
         if (CMtfUtil.verify(efLodlvl.getText(), "S") == 1)
         {
            if (CMtfUtil.compare(efTotqty.getText(), efScqty.getText()) == -1)
            {
               efScqty.setText(efTotqty.getText());
            }
            // Uses the entered catch quantity when it parses to a positive number, otherwise
            // INV_ADJUST_IDENTIFY.catch_qty. The empty-string test comes first so parseDouble is
            // not reached for an empty field; other non-numeric text throws NumberFormatException.
            String strCatchQty = "";
            if (!("".equals(efCatchQty.getText()))
                  && (Double.parseDouble(efCatchQty.getText()) > 0))
            {
               strCatchQty = efCatchQty.getText();
            }
            else
            {
               strCatchQty =
                     display.getVariable("INV_ADJUST_IDENTIFY.catch_qty");
            }
            // Count mode "3" writes the counted sub as an adjustment row with untqty 0 and the
            // scanned and catch quantities, taking the count sequence from UNDIR_MAN_COUNT.
            // IDENTIFY_PART.udiaclause is appended as raw command text after the last condition. A
            // failure shows the error and throws XFormAlreadyOnStack for this form.
            if (CMtfUtil.verify(display.getVariable("INV_ADJUST.cntmod"), "3") == 1)
            {
               try
               {

                  rs = null;
                  retStatus = 0;
                  rs =
                        session.executeDSQL("write rf inventory adjust "
                              + "                               where devcod           = '"
                              + display.getVariable("global.devcod") + "' "
                              + "                                 and stoloc           = '"
                              + display.getVariable("INV_ADJUST.invadjloc")
                              + "' " + "                                 and oprcod           = '"
                              + display.getVariable("INV_ADJUST.oprcod") + "'"
                              + "                                 and wh_id            = '"
                              + display.getVariable("global.wh_id") + "' "
                              + "                                 and cntbat           = '"
                              + display.getVariable("INV_ADJUST.cntbat") + "'"
                              + "                                 and lodnum           = '"
                              + display
                                    .getVariable("INV_ADJUST_IDENTIFY.lodnum")
                              + "' "
                              + "                                 and subnum           = '"
                              + quoteText(efSubnum.getText()) + "'"
                              + "                                 and prtnum           = '"
                              + display
                                    .getVariable("INV_ADJUST_IDENTIFY.prtnum")
                              + "'"
                              + "                                 and prt_client_id    = '"
                              + display
                                    .getVariable("INV_ADJUST_IDENTIFY.client_id")
                              + "'"
                              + "                                 and invsts           = '"
                              + display
                                    .getVariable("INV_ADJUST_IDENTIFY.invsts")
                              + "'"
                              + "                                 and lotnum           = '"
                              + display.getVariable("IDENTIFY_PART.lotnum")
                              + "'"
                              + "                                 and orgcod           = '"
                              + display.getVariable("IDENTIFY_PART.orgcod")
                              + "'"
                              + "                                 and revlvl           = '"
                              + display.getVariable("IDENTIFY_PART.revlvl")
                              + "'"
                              + "                                 and untcas           = '"
                              + display
                                    .getVariable("INV_ADJUST_IDENTIFY.untcas")
                              + "'"
                              + "                                 and untpak           = '"
                              + display
                                    .getVariable("INV_ADJUST_IDENTIFY.untpak")
                              + "'"
                              + "                                 and mandte           = '"
                              + display
                                    .getVariable("IDENTIFY_PART.moca_mandte")
                              + "'"
                              + "                                 and expire_dte       = '"
                              + display
                                    .getVariable("IDENTIFY_PART.moca_expire_dte")
                              + "'"
                              + "                                 and untqty           = 0 "
                              + "                                 and catch_qty        = '"
                              + strCatchQty
                              + "'"
                              + "                                 and scanned_qty      = '"
                              + efScqty.getText()
                              + "'"
                              + "                                 and scanned_ctch_qty = '"
                              + strCatchQty
                              + "'"
                              + "                                 and adj_ref1         = '@adj_ref1'"
                              + "                                 and adj_ref2         = '@adj_ref2'"
                              + "                                 and reacod           = '@reacod'"
                              + "                                and cnt_seq_num      = '"
                              + display.getVariable("UNDIR_MAN_COUNT.cnt_seq_num")
                              + "' "
                              + " and supnum           = '"
                              + display.getVariable("IDENTIFY_PART.supnum")
                              + "' "
                              + display.getVariable("IDENTIFY_PART.udiaclause"));
               }
               catch (MocaException e)
               {
                  retStatus = e.getErrorCode();
               }
               if (retStatus != 0)
               {
                  display.beep();
                  frmMain.displayErrorMessage();
                  throw new XFormAlreadyOnStack(frmMain.getIdentifier(),
                        MtfConstants.EFlow.EXECUTE_FORM);
               }
            }
            // Count mode "2" writes the same kind of row, adding the destination and sub asset
            // types and using INV_ADJUST.cnt_seq_num.
            if (CMtfUtil.verify(display.getVariable("INV_ADJUST.cntmod"), "2") == 1)
            {
               try
               {
                  rs = null;
                  retStatus = 0;
                  rs =
                        session.executeDSQL("write rf inventory adjust where devcod='"
                              + display.getVariable("global.devcod") + "' and stoloc='"
                              + display.getVariable("INV_ADJUST.invadjloc") + "' and oprcod='"
                              + display.getVariable("INV_ADJUST.oprcod") + "' and wh_id='"
                              + display.getVariable("global.wh_id") + "' and cntbat='"
                              + display.getVariable("INV_ADJUST.cntbat") + "' and lodnum='"
                              + display.getVariable("INV_ADJUST_IDENTIFY.lodnum")
                              + "' and asset_typ = '"
                              + display.getVariable("INV_ADJUST_IDENTIFY.dst_asset_typ")
                              + "' and subnum = '" + quoteText(efSubnum.getText())
                              + "' and sub_asset_typ = '" + efAssetTyp.getText()
                              + "' and prtnum='" + display.getVariable("INV_ADJUST_IDENTIFY.prtnum")
                              + "' and prt_client_id='"
                              + display.getVariable("INV_ADJUST_IDENTIFY.client_id")
                              + "' and invsts='" + display.getVariable("INV_ADJUST_IDENTIFY.invsts")
                              + "' and lotnum='" + display.getVariable("IDENTIFY_PART.lotnum")
                              + "' and orgcod='" + display.getVariable("IDENTIFY_PART.orgcod")
                              + "' and revlvl='" + display.getVariable("IDENTIFY_PART.revlvl")
                              + "' and untcas='" + display.getVariable("INV_ADJUST_IDENTIFY.untcas")
                              + "' and untpak='" + display.getVariable("INV_ADJUST_IDENTIFY.untpak")
                              + "' and mandte='" + display.getVariable("IDENTIFY_PART.moca_mandte")
                              + "' and expire_dte='"
                              + display.getVariable("IDENTIFY_PART.moca_expire_dte")
                              + "' and untqty=0 and catch_qty='" + strCatchQty + "' and scanned_qty='"
                              + efScqty.getText() + "' and scanned_ctch_qty='" + strCatchQty
                              + "' and adj_ref1='@adj_ref1' and adj_ref2='@adj_ref2' "
                              + "and reacod='@reacod' and cnt_seq_num='"
                              + display.getVariable("INV_ADJUST.cnt_seq_num") + "' "
                              + " and supnum           = '"
                              + display.getVariable("IDENTIFY_PART.supnum") + "' "
                              + display.getVariable("IDENTIFY_PART.udiaclause"));
               }
               catch (MocaException e)
               {
                  retStatus = e.getErrorCode();
               }
            }
            // An INVADJ operation writes the adjustment at the INV_ADJUSTMENT_DSP storage
            // location, without count batch or count sequence.
            if (display.getVariable("INV_ADJUST_IDENTIFY.oprcod").equals("INVADJ"))
            {

               try
               {
                  rs = null;
                  retStatus = 0;
                  rs =
                        session.executeDSQL("write rf inventory adjust"
                              + "                              where devcod           = '"
                              + display.getVariable("global.devcod") + "'"
                              + "                                and stoloc           = '"
                              + display.getVariable("INV_ADJUSTMENT_DSP.stoloc")
                              + "'"
                              + "                                and oprcod           = '"
                              + display.getVariable("INV_ADJUST_IDENTIFY.oprcod")
                              + "'"
                              + "                                and wh_id            = '"
                              + display.getVariable("global.wh_id") + "'"
                              + "                                and lodnum           = '"
                              + display.getVariable("INV_ADJUST_IDENTIFY.lodnum")
                              + "'"
                              + "                                and asset_typ        = '"
                              + display
                                    .getVariable("INV_ADJUST_IDENTIFY.dst_asset_typ")
                              + "'"
                              + "                                and subnum           = '"
                              + quoteText(efSubnum.getText()) + "'"
                              + "                                and sub_asset_typ    = '"
                              + efAssetTyp.getText() + "'"
                              + "                                and prtnum           = '"
                              + display.getVariable("INV_ADJUST_IDENTIFY.prtnum")
                              + "'"
                              + "                                and prt_client_id    = '"
                              + display.getVariable("INV_ADJUST_IDENTIFY.client_id")
                              + "'"
                              + "                                and invsts           = '"
                              + display.getVariable("INV_ADJUST_IDENTIFY.invsts")
                              + "'"
                              + "                                and lotnum           = '"
                              + display.getVariable("IDENTIFY_PART.lotnum")
                              + "'"
                              + "                                and orgcod           = '"
                              + display.getVariable("IDENTIFY_PART.orgcod")
                              + "'"
                              + "                                and revlvl           = '"
                              + display.getVariable("IDENTIFY_PART.revlvl")
                              + "'"
                              + "                                and untcas           = '"
                              + display
                                    .getVariable("INV_ADJUST_IDENTIFY.untcas")
                              + "'"
                              + "                                and untpak           = '"
                              + display
                                    .getVariable("INV_ADJUST_IDENTIFY.untpak")
                              + "'"
                              + "                                and mandte           = '"
                              + display
                                    .getVariable("IDENTIFY_PART.moca_mandte")
                              + "'"
                              + "                                and expire_dte       = '"
                              + display
                                    .getVariable("IDENTIFY_PART.moca_expire_dte")
                              + "'"
                              + "                                and untqty           = 0 "
                              + "                                and catch_qty        = '"
                              + strCatchQty
                              + "'"
                              + "                                and scanned_qty      = '"
                              + efScqty.getText()
                              + "'"
                              + "                               and scanned_ctch_qty = '"
                              + strCatchQty
                              + "'"
                              + "" + " and supnum           = '"
                              + display.getVariable("IDENTIFY_PART.supnum")
                              + "' "
                              + display.getVariable("IDENTIFY_PART.udiaclause"));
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
               // Asks whether serial numbers are required for this part inbound. ser_lvl, ser_typ
               // and process_typ from the first row go into hidden fields and select between the
               // two capture branches below.
               rs =
                     session
                           .executeDSQL(" check serial number capture required   where prtnum = '"
                                 + efPrtnum.getText()
                                 + "'"
                                 + "    and prt_client_id = '"
                                 + efPrtClientId.getText()
                                 + "'"
                                 + "    and cur_frm_typ = '"
                                 + "INBOUND"
                                 + "'"
                                 + "    and wh_id = '"
                                 + display.getVariable("global.wh_id") + "'");
            }
            catch (MocaException e)
            {
               retStatus = e.getErrorCode();
            }
            if (rs != null)
            {
               if (retStatus == 0)
               {
                  rs.next();
                  efSerLvl.setText(rs.getString("ser_lvl"));
                  efSerTyp.setText(rs.getString("ser_typ"));
                  efProcessTyp.setText(rs.getString("process_typ"));
               }
            }
            if (retStatus == 0)
            {
               // Detail-level serials on a sub-level load go through PRCS_SER_NUM_CAP_DTL one case
               // at a time. rcvqty is the smaller of remqty and wrkuntcas, and when remqty is
               // larger it is reduced by one case. For remqty 50 and wrkuntcas 24, successive
               // passes see 24, 24 and then 2.
               if (CMtfUtil.verify(efSerLvl.getText(), "D") == 1
                     && CMtfUtil.verify(efLodlvl.getText(), "S") == 1)
               {
                  display.setVariable("PRCS_SER_NUM_CAP_DTL.dirrcv", "1");
                  display.setVariable("PRCS_SER_NUM_CAP_DTL.initialRun", "1");
                  if (CMtfUtil.compare(efRemqty.getText(),
                        efWrkuntcas.getText()) == 1)
                  {
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.rcvqty",
                           efWrkuntcas.getText());
                     try
                     {
                        rs = null;
                        retStatus = 0;
                        // The difference is bound back into efRemqty through "into :remqty".
                        rs =
                              session.executeDSQL("[select CAST(to_number('"
                                    + efRemqty.getText() + "') - to_number('"
                                    + efWrkuntcas.getText() + "') as integer) into :remqty from dual]");
                     }
                     catch (MocaException e)
                     {
                        retStatus = e.getErrorCode();
                     }
                     if (rs != null)
                     {
                        if (retStatus == 0)
                        {
                           retStatus = CMtfUtil.getResults(display);
                           rs = session.getGlobalMocaResults();
                        }
                     }
                  }
                  else if (CMtfUtil.compare(efRemqty.getText(),
                        efWrkuntcas.getText()) == 0)
                  {
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.rcvqty",
                           efRemqty.getText());
                  }
                  else if (CMtfUtil.compare(efRemqty.getText(),
                        efWrkuntcas.getText()) == -1)
                  {
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.rcvqty",
                           efRemqty.getText());
                  }
                  display.setVariable("PRCS_SER_NUM_CAP_DTL.catch_qty",
                        efCatchQty.getText());
                  // The load number comes from RECEIVE_WITHOUT_ORDER when that form is on the
                  // stack, otherwise from INV_ADJUST_IDENTIFY.
                  if (display.getFormOnStack("RECEIVE_WITHOUT_ORDER") != null)
                  {
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.lodnum",
                           display.getVariable("RECEIVE_WITHOUT_ORDER.lodnum"));
                  }
                  else
                  {
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.lodnum",
                           display.getVariable("INV_ADJUST_IDENTIFY.lodnum"));
                  }
                  if (display.getVariable("IDENTIFY_LOAD.isBarCodeCatch")
                        .equals("true"))
                  {
                     display.setVariable("PRCS_SER_NUM_CAP.isBarCodeScan",
                           "true");
                  }
                  display.setVariable("PRCS_SER_NUM_CAP_DTL.subnum",
                        efSubnum.getText());
                  display.setVariable("PRCS_SER_NUM_CAP_DTL.dtlnum",
                        efDtlnum.getText());
                  display.setVariable("PRCS_SER_NUM_CAP_DTL.prtnum",
                        efPrtnum.getText());
                  display.setVariable("PRCS_SER_NUM_CAP_DTL.wrkuntcas",
                        efWrkuntcas.getText());
                  display.setVariable("PRCS_SER_NUM_CAP_DTL.prt_client_id",
                        efPrtClientId.getText());
                  display.setVariable("PRCS_SER_NUM_CAP_DTL.newdst", "1");
                  display.setVariable("PRCS_SER_NUM_CAP_DTL.seradj", "0");
                  // INV_ADJUSTMENT_REF.action starts as "A", becomes "U" in count mode "2", and
                  // becomes "C" when the flow started from INV_ADJUST_IDENTIFY. The
                  // RECEIVE_WITHOUT_ORDER block runs last, so its dirrcv, untpak and seradd
                  // override the earlier settings.
                  display.setVariable("INV_ADJUSTMENT_REF.action", "A");
                  if (CMtfUtil.verify(display
                        .getVariable("INV_ADJUST.cntmod"), "2") == 1)
                  {
                     display.setVariable("INV_ADJUSTMENT_REF.action", "U");
                  }

                  if (CMtfUtil.verify(efOrigFrm.getText(),
                        "INV_ADJUST_IDENTIFY") == 0)
                  {
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.untpak",
                           display.getVariable("IDENTIFY_LOAD.wrkuntpak"));
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.seradd", "0");
                  }
                  else if (CMtfUtil.verify(efOrigFrm.getText(),
                        "INV_ADJUST_IDENTIFY") == 1)
                  {
                     display.setVariable("INV_ADJUSTMENT_REF.action", "C");
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.dirrcv", "0");
                     display
                           .setVariable("PRCS_SER_NUM_CAP_DTL.untpak",
                                 display
                                       .getVariable("INV_ADJUST_IDENTIFY.wrkuntpak"));
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.seradd", "1");
                  }
                  if (display.getFormOnStack("RECEIVE_WITHOUT_ORDER") != null)
                  {
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.dirrcv", "0");
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.untpak",
                           display.getVariable("RECEIVE_WITHOUT_ORDER.wrkuntpak"));
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.seradd", "1");
                  }
                  newFrm =
                        display.createFormLogic("PRCS_SER_NUM_CAP_DTL",
                              MtfConstants.EFlow.SHOW_FORM);
                  newFrm.run();
               }
               // A cancel in serial capture removes collected serials and resets the flag. It then
               // clears this form, unless GET_SERIAL_NUMBER asked to keep values and the previous
               // form is IDENTIFY_LOAD_PART, marks cancel_flg on the caller form, and backs out
               // with formBack. This check runs whenever the serial lookup succeeded, not only
               // after the detail capture form ran.
               if (CMtfUtil.verify(display
                     .getVariable("PRCS_SER_NUM_CAP_DTL.cancel_flg"), "1") == 1)
               {
                  try
                  {
                     rs = null;
                     retStatus = 0;
                     wmdMtf.removeSerialNumbers();
                  }
                  catch (MocaException e)
                  {
                     retStatus = e.getErrorCode();
                  }
                  display.setVariable("PRCS_SER_NUM_CAP_DTL.cancel_flg", "0");
                  if (display
                        .getVariable("GET_SERIAL_NUMBER.cancelClearValue")
                        .equals("1")
                        && display.getPreviousFormOnStack().getIdentifier()
                              .equals("IDENTIFY_LOAD_PART"))
                  {
                     display.setVariable(
                           "GET_SERIAL_NUMBER.cancelClearValue", "0");
                  }
                  else
                  {
                     frmMain.clearForm();
                  }
                  if (display.getFormOnStack("RECEIVE_WITHOUT_ORDER") != null)
                     display.setVariable("RECEIVE_WITHOUT_ORDER.cancel_flg",
                           "1");
                  else
                     display.setVariable("INV_ADJUST_IDENTIFY.cancel_flg",
                           "1");
                  frmMain.formBack();
               }
               // Sub-level serials use PRCS_SER_NUM_CAP_SUB for the whole sub. seradd is "1" and
               // the action is "C" only for inventory-adjustment flows.
               if (CMtfUtil.verify(efSerLvl.getText(), "S") == 1)
               {
                  display.setVariable("PRCS_SER_NUM_CAP_SUB.initialRun", "1");
                  if (display.getFormOnStack("RECEIVE_WITHOUT_ORDER") != null)
                  {
                     display.setVariable("PRCS_SER_NUM_CAP_SUB.lodnum",
                           display.getVariable("RECEIVE_WITHOUT_ORDER.lodnum"));
                  }
                  else
                  {
                     display.setVariable("PRCS_SER_NUM_CAP_SUB.lodnum",
                           display.getVariable("INV_ADJUST_IDENTIFY.lodnum"));
                  }
                  display.setVariable("PRCS_SER_NUM_CAP_SUB.subnum",
                        efSubnum.getText());
                  display.setVariable("PRCS_SER_NUM_CAP_SUB.prtnum",
                        efPrtnum.getText());
                  display.setVariable("PRCS_SER_NUM_CAP_SUB.prt_client_id",
                        efPrtClientId.getText());
                  display.setVariable("PRCS_SER_NUM_CAP_SUB.newdst", "1");
                  display.setVariable("PRCS_SER_NUM_CAP_SUB.seradj", "0");
                  if (CMtfUtil.verify(efOrigFrm.getText(),
                        "INV_ADJUST_IDENTIFY") == 0)
                  {
                     display.setVariable("PRCS_SER_NUM_CAP_SUB.seradd", "0");
                  }
                  else if (CMtfUtil.verify(efOrigFrm.getText(),
                        "INV_ADJUST_IDENTIFY") == 1)
                  {
                     display.setVariable("INV_ADJUSTMENT_REF.action", "C");
                     display.setVariable("PRCS_SER_NUM_CAP_SUB.seradd", "1");
                  }
                  newFrm =
                        display.createFormLogic("PRCS_SER_NUM_CAP_SUB",
                              MtfConstants.EFlow.SHOW_FORM);
                  newFrm.run();
               }
            }
            try
            {
               rs = null;
               retStatus = 0;
               // Reduces totqty by the scanned quantity through a dual select bound into :totqty.
               // Both values are inserted unquoted, so both must be numeric text; for example, 10
               // - 4 gives 6.
               rs =
                     session
                           .executeDSQL("[select " + efTotqty.getText()
                                 + " - " + efScqty.getText()
                                 + " into :totqty from dual]");
            }
            catch (MocaException e)
            {
               retStatus = e.getErrorCode();
            }
            if (rs != null)
            {
               if (retStatus == 0)
               {
                  retStatus = CMtfUtil.getResults(display);
                  rs = session.getGlobalMocaResults();
               }
            }
         }
         // While the processed-sub counter is below efNumsub, it is advanced with addString("1")
         // and IDENTIFY_SUB runs again for the next sub; for example, prcsub 1 of numsub 3 moves
         // to 2.
         if (CMtfUtil.compare(efPrcsub.getText(), efNumsub.getText()) == -1)
         {
            efPrcsub.addString("1");
            newFrm = display.createFormLogic("IDENTIFY_SUB");
            newFrm.run();
         }
         efCatchQty.clear();
         // Inventory-adjustment flows go on to INV_ADJUST for count mode "3" and to
         // INV_ADJUSTMENT_REF for INVADJ. They then reach INV_ADJUST_REFRNC with action "YC" in
         // count mode "2" or "C" otherwise.
         if (CMtfUtil.verify(efOrigFrm.getText(), "INV_ADJUST_IDENTIFY") == 1)
         {
            if (CMtfUtil.verify(display.getVariable("INV_ADJUST.cntmod"), "3") == 1)
            {
               newFrm = display.createFormLogic("INV_ADJUST");
               newFrm.run();
            }
            if (display.getVariable("INV_ADJUST_IDENTIFY.oprcod").equals("INVADJ"))
            {
               display.setVariable("INV_ADJUSTMENT_REF.action", "C");
               newFrm = display.createFormLogic("INV_ADJUSTMENT_REF");
               newFrm.run();
            }
            if (CMtfUtil.verify(display.getVariable("INV_ADJUST.cntmod"), "2") == 1)
            {
               if (CMtfUtil.verify(display
                     .getVariable("INV_ADJUST.rf_prmpt_rea_flg"), "0") == 1)
               {
                  newFrm = display.createFormLogic("INV_ADJUST");
                  newFrm.run();
               }
               display.setVariable("INV_ADJUST_REFRNC.action", "YC");
            }
            else if (CMtfUtil.verify(display
                  .getVariable("INV_ADJUST.cntmod"), "2") == 0)
            {
               display.setVariable("INV_ADJUST_REFRNC.action", "C");
            }
            newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
            newFrm.run();
         }
         else if (!(efOrigFrm.getText().equals("INV_ADJUST_IDENTIFY"))
               && !(display.getVariable("IDENTIFY_LOAD.asnflg_tmp")
                     .equals("1")))
         {
            if (!(efOrigFrm.getText().equals("RECEIVE_WITHOUT_ORDER")))
            {
               // With the confirm-create policy "Y", answering 0 to dlgOkToCreateInventory clears
               // the IDENTIFY_LOAD pcf fields, deletes the staged rf_invasset_adj rows and the
               // serials, and runs the originating form. Errors are shown but do not stop that
               // return.
               if (CMtfUtil.verify(display
                     .getVariable("INIT_POLICIES.conf_create_inv_flg"), "Y") == 1)
               {
                  if (frmMain.promptMessageYN("dlgOkToCreateInventory") == 0)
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
                        rs =
                              session
                                    .executeDSQL("[delete from "
                                          + "rf_invasset_adj "
                                          + "                                     where devcod = '"
                                          + display
                                                .getVariable("global.devcod")
                                          + "' "
                                          + "                                       and wh_id  = '"
                                          + display
                                                .getVariable("global.wh_id")
                                          + "' "
                                          + "                                      and lodnum = '"
                                          + efLodnum.getText() + "']"
                                          + "catch(-1403)");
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
                     try
                     {
                        rs = null;
                        retStatus = 0;
                        wmdMtf.removeSerialNumbers();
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
               display.beep();
               frmMain.displayMessage("stsProcessing");

               try
               {
                  rs = null;
                  retStatus = 0;
                  // processIdentify receives the load, part, lot, pack, quantity, receipt and
                  // customs values from IDENTIFY_LOAD, plus the normalized efUntqty, the entered
                  // catch quantity and the UDIA argument list. setLodnumLstcod runs only if
                  // processIdentify did not throw, because both share one try block.
                  String udia_clause =
                        wmdMtf.getUdia().getArgumentsList(display);
                  wmdMtf.processIdentify(
                        display.getVariable("IDENTIFY_LOAD.lodlvl"),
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
                        efUntqty.getText(),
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
                        display
                              .getVariable("IDENTIFY_LOAD.load_attr1_flg"),
                        display
                              .getVariable("IDENTIFY_LOAD.load_attr2_flg"),
                        display
                              .getVariable("IDENTIFY_LOAD.load_attr3_flg"),
                        display
                              .getVariable("IDENTIFY_LOAD.load_attr4_flg"),
                        display
                              .getVariable("IDENTIFY_LOAD.load_attr5_flg"));

                  wmdMtf.setLodnumLstcod(
                        display.getVariable("IDENTIFY_LOAD.lodnum"),
                        display.getVariable("INIT_POLICIES.active_actcod"),
                        _whId);
               }

               catch (MocaException e)
               {
                  retStatus = e.getErrorCode();
               }
               // A failed identify clears the pcf fields, deletes the staged asset rows and
               // returns to IDENTIFY_LOAD.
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
                     rs =
                           session
                                 .executeDSQL("[delete from "
                                       + "rf_invasset_adj "
                                       + "                                 where devcod = '"
                                       + display
                                             .getVariable("global.devcod")
                                       + "' "
                                       + "                                   and wh_id  = '"
                                       + display.getVariable("global.wh_id")
                                       + "' "
                                       + "                                  and lodnum = '"
                                       + efLodnum.getText()
                                       + "'] catch(-1403)");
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
                        rs =
                              session
                                    .executeCommand("pop device context value   where devcod = '"
                                          + _deviceCode
                                          + "' "
                                          + "    and wh_id = '"
                                          + _whId
                                          + "' "
                                          + "    and dev_varnam = 'lodnum_changed' catch(-1403)");

                        if (rs != null)
                        {
                           if (rs.next())
                           {
                              display.setVariable(
                                    "IDENTIFY_LOAD.lodnum",
                                    rs.getString("value"));
                           }

                        }
                     }
                     catch (MocaException e)
                     {
                        retStatus = e.getErrorCode();
                     }

                  }
               }

               // Asset capture from UNDIR_IDENTIFY needs a supplier and an invoice. They come from
               // UNDIR_IDENTIFY when its invoice field has content; otherwise they are read from
               // the first receipt line behind the load's inventory (rownum < 2).
               if (CMtfUtil.verify(display
                     .getVariable("UNDIR_IDENTIFY.capture_asset"), "1") == 1)
               {
                  // Reset the temporary supplier and invoice numbers.
                  efTempsupnum.setText("");
                  efTempinvnum.setText("");
                  if (CMtfUtil.length(display
                        .getEntryField("UNDIR_IDENTIFY.invnum")) == 1)
                  {
                     efTempsupnum.setText((display
                           .getVariable("UNDIR_IDENTIFY.supnum")));
                     efTempinvnum.setText((display
                           .getVariable("UNDIR_IDENTIFY.invnum")));
                  }
                  else if (CMtfUtil.length(display
                        .getEntryField("UNDIR_IDENTIFY.invnum")) == 0)
                  {
                     try
                     {
                        rs = null;
                        retStatus = 0;
                        rs =
                              session
                                    .executeDSQL("[select rcvlin.supnum, "
                                          + "                                          rcvlin.invnum "
                                          + "                                     from invdtl, "
                                          + "                                          invsub, "
                                          + "                                          invlod, "
                                          + "                                          rcvlin "
                                          + "                                    where invlod.lodnum = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.lodnum")
                                          + "' "
                                          + "                                      and invlod.wh_id  = '"
                                          + display
                                                .getVariable("global.wh_id")
                                          + "' "
                                          + "                                      and invdtl.prtnum = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.prtnum")
                                          + "' "
                                          + "                                      and invdtl.prt_client_id = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.client_id")
                                          + "' "
                                          + "                                      and invsub.lodnum = invlod.lodnum "
                                          + "                                      and invdtl.subnum = invsub.subnum "
                                          + "                                      and rcvlin.rcvkey = invdtl.rcvkey "
                                          + "                                     and rownum < 2]");
                     }
                     catch (MocaException e)
                     {
                        retStatus = e.getErrorCode();
                     }
                     if (retStatus != 0)
                     {
                        frmMain.displayErrorMessage();
                     }
                     if (rs != null)
                     {
                        if (retStatus == 0)
                        {
                           retStatus = CMtfUtil.getResults(display);
                           rs = session.getGlobalMocaResults();
                        }
                     }
                     // getValue reads supnum and invnum from the bound results; these feed both
                     // asset commands below.
                     efTempsupnum.setText(CMtfUtil.getValue(rs, "supnum"));
                     efTempinvnum.setText(CMtfUtil.getValue(rs, "invnum"));
                  }

                  // With a destination asset type, create receiving asset records the asset, and a
                  // failure re-enters this form through CMtfUtil.reenter. When an asset id is
                  // present, create asset link then ties that id to the load number.
                  if (CMtfUtil.length(display
                        .getEntryField("IDENTIFY_LOAD.dst_asset_typ")) == 1)
                  {
                     try
                     {
                        rs = null;
                        retStatus = 0;
                        rs =
                              session
                                    .executeDSQL("create receiving asset "
                                          + "                                    where wh_id        = '"
                                          + display
                                                .getVariable("global.wh_id")
                                          + "' "
                                          + "                                      and asset_typ    = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.dst_asset_typ")
                                          + "' "
                                          + "                                      and trknum       = '"
                                          + display
                                                .getVariable("UNDIR_IDENTIFY.trknum")
                                          + "' "
                                          + "                                      and supnum       = '"
                                          + efTempsupnum.getText()
                                          + "' "
                                          + "                                      and invnum       = '"
                                          + efTempinvnum.getText()
                                          + "' "
                                          + "                                      and client_id    = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.asset_client_id")
                                          + "' "
                                          + "                                      and asset_stat   = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.asset_stat")
                                          + "' "
                                          + "                                      and idnqty       = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.idnqty")
                                          + "' "
                                          + "                                      and asset_id     = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.asset_id")
                                          + "' "
                                          + "                                      and asset_tag    = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.asset_tag")
                                          + "' "
                                          + "                                      and ser_num      = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.ser_num")
                                          + "' "
                                          + "                                      and model        = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.model")
                                          + "' "
                                          + "                                      and man_id       = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.man_id")
                                          + "' "
                                          + "                                      and purch_dte    = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.purch_dte")
                                          + "' "
                                          + "                                     and warranty_dte = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.warranty_dte")
                                          + "'");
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

                     if (CMtfUtil.length(display
                           .getEntryField("IDENTIFY_LOAD.asset_id")) == 1)
                     {
                        try
                        {
                           rs = null;
                           retStatus = 0;
                           rs =
                                 session
                                       .executeDSQL("create asset link "
                                             + "                               where asset_id  = '"
                                             + display
                                                   .getVariable("IDENTIFY_LOAD.asset_id")
                                             + "' "
                                             + "                                 and asset_num = '"
                                             + display
                                                   .getVariable("IDENTIFY_LOAD.lodnum")
                                             + "'");
                        }
                        catch (MocaException e)
                        {
                           retStatus = e.getErrorCode();
                        }
                     }
                  }
                  // Creates the RF asset for the load in RCV mode, carrying the truck, supplier
                  // and invoice found above. A failure re-enters this form.
                  try
                  {
                     rs = null;
                     retStatus = 0;
                     rs =
                           session
                                 .executeDSQL("create rf asset for inventory "
                                       + "                               where wh_id        = '"
                                       + display.getVariable("global.wh_id")
                                       + "' "
                                       + "                                 and devcod       = '"
                                       + display
                                             .getVariable("global.devcod")
                                       + "' "
                                       + "                                 and lodnum       = '"
                                       + display
                                             .getVariable("IDENTIFY_LOAD.lodnum")
                                       + "' "
                                       + "                                 and trknum       = '"
                                       + display
                                             .getVariable("UNDIR_IDENTIFY.trknum")
                                       + "' "
                                       + "                                 and supnum       = '"
                                       + efTempsupnum.getText() + "' "
                                       + "                                 and invnum       = '"
                                       + efTempinvnum.getText() + "' "
                                       + "                                and mode         = 'RCV'");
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
               else if (CMtfUtil.verify(display
                     .getVariable("UNDIR_IDENTIFY.capture_asset"), "1") == 0
                     && CMtfUtil.verify(efOrigFrm.getText(), "IDENTIFY_LOAD") == 1)
               {
                  if (CMtfUtil.length(display
                        .getEntryField("IDENTIFY_LOAD.dst_asset_typ")) == 1)
                  {
                     try
                     {
                        rs = null;
                        retStatus = 0;
                        rs =
                              session
                                    .executeDSQL("create inventory asset "
                                          + "                                        where client_id    = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.asset_client_id")
                                          + "' "
                                          + "                                          and wh_id        = '"
                                          + display
                                                .getVariable("global.wh_id")
                                          + "' "
                                          + "                                          and asset_typ    = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.dst_asset_typ")
                                          + "' "
                                          + "                                          and asset_stat   = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.asset_stat")
                                          + "' "
                                          + "                                          and asset_id     = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.asset_id")
                                          + "' "
                                          + "                                          and asset_num    = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.lodnum")
                                          + "' "
                                          + "                                          and asset_tag    = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.asset_tag")
                                          + "' "
                                          + "                                          and ser_num      = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.ser_num")
                                          + "' "
                                          + "                                          and model        = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.model")
                                          + "' "
                                          + "                                          and man_id       = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.man_id")
                                          + "' "
                                          + "                                          and purch_dte    = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.purch_dte")
                                          + "' "
                                          + "                                         and warranty_dte = '"
                                          + display
                                                .getVariable("IDENTIFY_LOAD.warranty_dte")
                                          + "'");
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
                     rs =
                           session
                                 .executeDSQL("create rf asset for inventory "
                                       + "                               where wh_id        = '"
                                       + display.getVariable("global.wh_id")
                                       + "' "
                                       + "                                 and devcod       = '"
                                       + display
                                             .getVariable("global.devcod")
                                       + "' "
                                       + "                                 and lodnum       = '"
                                       + display
                                             .getVariable("IDENTIFY_LOAD.lodnum")
                                       + "' "
                                       + "                                and mode         = 'INV'");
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
               // The staged rf_invasset_adj rows for this device and load are deleted once the
               // identify and asset steps are done.
               try
               {
                  rs = null;
                  retStatus = 0;
                  rs =
                        session.executeDSQL("[delete from "
                              + "rf_invasset_adj "
                              + "                            where devcod = '"
                              + display.getVariable("global.devcod") + "' "
                              + "                               and wh_id  = '"
                              + display.getVariable("global.wh_id") + "' "
                              + "                              and lodnum = '"
                              + efLodnum.getText() + "']"
                              + "catch(-1403)");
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
               // The POST-IDENTIFY service exit point runs only for receiving flows with no dekit
               // in progress, wkoflg "N" and the exitpntpostidentify policy "1". GET_SERVICES
               // receives the load, truck, supplier, invoice, client and receipt key.
               if (CMtfUtil.verify(efOrigFrm.getText(),
                     "INV_ADJUST_IDENTIFY") == 0
                     && CMtfUtil.verify(wmdMtf.getDekit().getInProg(), "0") == 1
                     && CMtfUtil.verify(display
                           .getVariable("IDENTIFY_LOAD.wkoflg"), "N") == 1
                     && CMtfUtil.verify(display
                           .getVariable("INIT_POLICIES.exitpntpostidentify"),
                           "1") == 1)
               {
                  display.setVariable("GET_SERVICES.exitpnt_typ",
                        "SERVICE-INBOUND");
                  display.setVariable("GET_SERVICES.exitpnt",
                        "POST-IDENTIFY");
                  display.setVariable("GET_SERVICES.invtid",
                        display.getVariable("IDENTIFY_LOAD.lodnum"));
                  display.setVariable("GET_SERVICES.trknum",
                        display.getVariable("IDENTIFY_LOAD.trknum"));
                  display.setVariable("GET_SERVICES.supnum",
                        display.getVariable("IDENTIFY_LOAD.supnum"));
                  display.setVariable("GET_SERVICES.invnum",
                        display.getVariable("IDENTIFY_LOAD.invnum"));
                  display
                        .setVariable("GET_SERVICES.client_id",
                              display
                                    .getVariable("IDENTIFY_LOAD.prt_client_id"));
                  display.setVariable("GET_SERVICES.rcvkey",
                        display.getVariable("IDENTIFY_LOAD.rcvkey"));
                  newFrm =
                        display.createFormLogic("GET_SERVICES",
                              MtfConstants.EFlow.SHOW_FORM);
                  newFrm.run();
               }
            }
         }

         // Check whether the truck is completely identified

         if (display.getVariable("INIT_POLICIES.clsStrategy").equals(
               "THIS-TRUCK-ONLY")
               && display.getVariable("INIT_POLICIES.clsOnRfUsrConf")
                     .equals("1"))
         {
            // Under the THIS-TRUCK-ONLY close strategy with user confirmation, the reset flag is
            // raised, and a fully identified truck sets prmptMoretoRec to 1.
            display.setVariable("global.reset_form_cmplrcpt", "1");

            if (ReceivingUtils.isInventoryIdentified(
                  session,
                  display.getVariable("IDENTIFY_LOAD.trknum"),
                  display.getVariable("IDENTIFY_LOAD.client_id"),
                  display.getVariable("IDENTIFY_LOAD.supnum"),
                  display.getVariable("IDENTIFY_LOAD.invnum"), 0,
                  display.getVariable("global.wh_id")))
            {

               prmptMoretoRec = 1;

            }
         }

         // Case-identify flows heading to PUTAWAY_LOAD save the load number, pass on the
         // identified state and go back to IDENTIFY_LOAD.
         if (CMtfUtil.verify(display
               .getVariable("INIT_POLICIES.casidntlod_flg"), "1") == 1)
         {
            if (CMtfUtil.verify(display
                  .getVariable("IDENTIFY_LOAD.frmaftidn"),
                  "PUTAWAY_LOAD") == 1)
            {
               display.setVariable("IDENTIFY_LOAD.savelodnum", "1");
               if (prmptMoretoRec == 1)
               {
                  display.setVariable("global.is_inventory_identified", "1");
               }
               newFrm = display.createFormLogic("IDENTIFY_LOAD");
               newFrm.run();
            }
         }
         else
         {
            // global.reset_form_cmplrcpt may still be "1" from an earlier pass. When the truck is
            // not fully identified, the flow goes to IDENTIFY_LOAD.frmaftidn.
            if (display.getVariable("global.reset_form_cmplrcpt").equals("1"))
            {
               if (prmptMoretoRec == 0 )
               {
                  newFrm =
                     display.createFormLogic(display
                           .getVariable("IDENTIFY_LOAD.frmaftidn"));
                  newFrm.run();
               }
            }
            
            display.setVariable("global.is_inventory_identified", "0");
            // Ask user If he want to identify more material for the
            // trailer
            if(prmptMoretoRec == 1)
            {
               // Answering 1 keeps receiving open on the trailer. Any other answer marks no more
               // to receive and clears the reset flag.
               if( frmMain.promptMessageYN("dlgMoreToRcv") == 1 )
               {
                  display.setVariable("global.no_more_to_receive", "0");
               }
               else
               {
                  display.setVariable("global.no_more_to_receive", "1");
                  display.setVariable("global.reset_form_cmplrcpt", "0"); //move on to PUTAWAY_LOAD
               }
            }
            
            String trlrId = ReceivingUtils.getTrailerIdForReceivingTruck(session, 
                  display.getVariable("IDENTIFY_LOAD.trknum"), display.getVariable("global.wh_id"));
            // Update the trailer device context when the truck is on a trailer

            if (trlrId != null && !trlrId.isEmpty())
            {
               // The sort sequence is the device's existing one in the trailer context while more
               // is to be received, and -1 once receiving is finished.
               int srtSeq = 0;
               if(display.getVariable("global.no_more_to_receive").equals("0"))
               {
                  srtSeq = ReceivingUtils.getSortSequenceInTrailerDeviceContext(session,
                        display.getVariable("global.wh_id"), trlrId, display.getVariable("global.devcod"));
               }
               else
               {
                  srtSeq = -1;
               }
               ReceivingUtils.updateTrailerDeviceContext(session, display.getVariable("global.wh_id"),
                     trlrId, display.getVariable("global.devcod"), display.getVariable("global.usr_id"),
                     display.getVariable("IDENTIFY_LOAD.lodnum"), srtSeq);

               //go back to current identification if more material need to be identified
               if(prmptMoretoRec == 1 && display.getVariable("global.no_more_to_receive").equals("0"))
               {
                  // When more is to be received, a prdOvrRcvNone policy of "0" refuses
                  // over-receipt and sends the load to PUTAWAY_LOAD; otherwise IDENTIFY_LOAD runs
                  // again.
                  if ( display.getVariable("INIT_POLICIES.prdOvrRcvNone").equals("0"))
                  {
                     frmMain.promptMessageAnyKey("errOvrRecNotAllowed");
                     newFrm = display.createFormLogic("PUTAWAY_LOAD");
                     newFrm.run();
                  }
                  else
                  {
                     newFrm = display.createFormLogic("IDENTIFY_LOAD");
                     newFrm.run();
                  }
               }//go to putaway load when ready for putaway
               else if(display.getVariable("global.no_more_to_receive").equals("1"))
               {
                  newFrm = display.createFormLogic("PUTAWAY_LOAD");
                  newFrm.run();
               }
            }
         }

         // PUTAWAY_LOAD.asnlod is "1" only for ASN confirmation heading to putaway, and is reset
         // to "0" otherwise.
         if (display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1") && display.getVariable("IDENTIFY_LOAD.frmaftidn").equals("PUTAWAY_LOAD"))
         {
            display.setVariable("PUTAWAY_LOAD.asnlod", "1");
         }
         else
         {
            display.setVariable("PUTAWAY_LOAD.asnlod", "0");
         }

         // Final routing: RECEIVE_WITHOUT_ORDER returns through RECEIVE_WITHOUT_ORDER_REF. The
         // else branch runs IDENTIFY_LOAD.frmaftidn, first starting the vehicle load-limit putaway
         // flow when that target is PUTAWAY_LOAD. Both branches return false.
         if (CMtfUtil.verify(efOrigFrm.getText(), "RECEIVE_WITHOUT_ORDER") == 1)
         {
            newFrm = display.createFormLogic("RECEIVE_WITHOUT_ORDER_REF");
            newFrm.run();
            return false;
         }
         else
         {
            if(display.getVariable("IDENTIFY_LOAD.frmaftidn").equals("PUTAWAY_LOAD"))
            {
               display.setVariable("global.flow_to_putaway", "1");
               CVehLodLimit.performVehLodLimitPutawayFlow(display, false);
            }
            newFrm =
                  display.createFormLogic(display
                        .getVariable("IDENTIFY_LOAD.frmaftidn"));
            newFrm.run();
            return false;
         }
      }
   }

   /**
    * Confirms an ASN sub. The entered sub is looked up in inventory for this load and warehouse,
    * and after the first pass (efPrcsub not "1") it must not already be in LST_SUB_NUM. An empty
    * sub number, or a lookup that returns no row, is accepted. Accepted subs are added to
    * LST_SUB_NUM once; for example, S1 is accepted on pass 1 even if listed, but rejected on pass
    * 2.
    */
   private boolean validateASNSub() throws Exception
   {
      MocaResults rs = session.getGlobalMocaResults();

      if (efSubnum.getText().length() > 0)
      {
         try
         {
            rs = null;
            rs =
                  session.executeDSQL("list inventory "
                        + "  where lodnum = '" + efLodnum.getText() + "' "
                        + "    and subnum = '" + quoteText(efSubnum.getText()) + "' "
                        + "    and wh_id  = '" + display.getVariable("global.wh_id") + "' ");
         }
         catch (MocaException e)
         {
            // Any lookup error is reported as an invalid sub, the field is cleared and false is
            // returned.
            display.beep();
            frmMain.promptMessageAnyKey(ERR_INV_SUBNUM);
            efSubnum.clear();
            return false;
         }
         if (rs != null)
         {
            if (rs.next())
            {
               if (!(efPrcsub.getText().equals("1")))
               {

                  if (LST_SUB_NUM.contains(efSubnum.getText()))
                  {
                     display.beep();
                     frmMain.promptMessageAnyKey("errSubCnfrmdAgainstASNLoad");
                     efSubnum.clear();
                     return false;
                  }
               }

               if (efSubnum.getText().length() > 0)
               {
                  if (!(LST_SUB_NUM.contains(efSubnum.getText())))
                  {
                     LST_SUB_NUM.add(efSubnum.getText());
                  }
               }
            }
         }
      }
      return true;
   }

   /**
    * Doubles single quotes so a value stays inside a quoted literal in command text; for example,
    * A'B becomes A''B. A null value is returned unchanged.
    */
   private static String quoteText(String value)
   {
      return (value == null) ? null : value.replace("'", "''");
   }

   /**
    * Shows the "*" marker when the part number text is longer than efPrtnum's width, and hides it
    * otherwise.
    */
   private void setPrtnumIndicator()
   {
      if (efPrtnum.getText().length() > efPrtnum.getWidth())
      {
         efPrtnumInd.setVisible(true);
      }
      else
      {
         efPrtnumInd.setVisible(false);
      }
   }

   /**
    * Validates the entered sub number and returns false to reject it. Outside ASN confirmation, it
    * may run asset identification and record the sub's asset, checks the configuration code
    * position, and offers to remove a matching sub in an expiry or adjustment area. ASN
    * confirmation goes to validateASNSub instead.
    */
   private boolean subnumExitAction() throws Exception
   {
      AFormLogic newFrm = null;
      MocaResults rs = session.getGlobalMocaResults();
      int retStatus = 0;
      if (!(display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1")))
      {
         // Asset capture needs both asset-category policies. ASSET_IDENTIFY opens in IA mode only
         // when efAssetidentify is "1".
         if (display.getVariable(
               "INIT_POLICIES.inventory_asset_cat_enabled").equals("1")
               && display.getVariable(
                     "INIT_POLICIES.subload_asset_cat_enabled").equals("1"))
         {
            if (efAssetidentify.getText().equals("1"))
            {
               display.setVariable("ASSET_IDENTIFY.mode", "IA");
               newFrm =
                     display.createFormLogic(
                           "ASSET_IDENTIFY",
                           MtfConstants.EFlow.SHOW_FORM);
               newFrm.run();
            }

            // Any asset type present in ASSET_IDENTIFY, from this run or an earlier one, is
            // recorded for the sub through write rf inventory asset adjust, using the sub number
            // as the asset number. An error is shown but does not reject the sub, and the capture
            // variables are cleared afterwards.
            if (display.getEntryField("ASSET_IDENTIFY.asset_typ").getLength() > 0)
            {
               efAssetTyp.setText(display
                     .getVariable("ASSET_IDENTIFY.asset_typ"));
               try
               {
                  rs = null;
                  retStatus = 0;
                  rs =
                        session.executeDSQL("write rf inventory asset adjust "
                              + "     where asset_typ  = '"
                              + display.getVariable("ASSET_IDENTIFY.asset_typ")
                              + "'" + "      and adr_id     = '"
                              + display.getVariable("ASSET_IDENTIFY.adr_id")
                              + "'" + "      and src_adr_id = '"
                              + display.getVariable("ASSET_IDENTIFY.src_adr_id")
                              + "'" + "      and client_id  = '"
                              + display.getVariable("ASSET_IDENTIFY.client_id")
                              + "'" + "      and asset_num  = '"
                              + quoteText(efSubnum.getText())
                              + "'"
                              + "      and lodnum     = '"
                              + efLodnum.getText()
                              + "'"
                              + "      and asset_stat = '"
                              + display.getVariable("ASSET_IDENTIFY.asset_stat")
                              + "'" + "      and idnqty     = '"
                              + display.getVariable("ASSET_IDENTIFY.idnqty")
                              + "'" + "      and asset_id   = '"
                              + display.getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_id")
                              + "'" + "      and asset_tag  = '"
                              + display.getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_tag")
                              + "'" + "      and ser_num    = '"
                              + display.getVariable("CAPTURE_SER_ASSET_INFORMATION.ser_num")
                              + "'" + "      and man_id     = '"
                              + display.getVariable("CAPTURE_SER_ASSET_INFORMATION.man_id")
                              + "'" + "      and model      = '"
                              + display.getVariable("CAPTURE_SER_ASSET_INFORMATION.model")
                              + "'" + "      and purch_dte  = '"
                              + display.getVariable("CAPTURE_SER_ASSET_INFORMATION.purch_dte")
                              + "'" + "      and warranty_dte = '"
                              + display.getVariable("CAPTURE_SER_ASSET_INFORMATION.warranty_dte")
                              + "'" + "      and devcod     = '"
                              + display.getVariable("global.devcod") + "'"
                              + "      and wh_id      = '"
                              + display.getVariable("global.wh_id") + "'");
               }
               catch (MocaException e)
               {
                  retStatus = e.getErrorCode();
               }
               if (retStatus != 0)
               {
                  frmMain.displayErrorMessage();
               }
               // clear capture_asset_information variables
               display.clearField("ASSET_IDENTIFY.asset_typ");
               display.clearField("ASSET_IDENTIFY.src_adr_id");
               display.clearField("ASSET_IDENTIFY.asset_stat");
               display.clearField("ASSET_IDENTIFY.client_id");
               display.clearField("ASSET_IDENTIFY.idnqty");
               display
                     .clearField("CAPTURE_SER_ASSET_INFORMATION.asset_id");
               display
                     .clearField("CAPTURE_SER_ASSET_INFORMATION.asset_tag");
               display
                     .clearField("CAPTURE_SER_ASSET_INFORMATION.ser_num");
               display.clearField("CAPTURE_SER_ASSET_INFORMATION.model");
               display.clearField("CAPTURE_SER_ASSET_INFORMATION.man_id");
               display
                     .clearField("CAPTURE_SER_ASSET_INFORMATION.purch_dte");
               display
                     .clearField("CAPTURE_SER_ASSET_INFORMATION.warranty_dte");
               display
                     .clearField("CAPTURE_SER_ASSET_INFORMATION.par_asset_id");

            }
         }
         // When a configuration code is set, its 1-based position in the sub number must equal
         // efCfgpos. indexOf returns -1 when the code is absent, which gives 0. For sub AB12XY and
         // code 12, efFndpos is 3.
         if (efCfgcod.getText().length() > 0)
         {
            efFndpos.setText(Integer.toString(efSubnum.getText().indexOf(
                  efCfgcod.getText()) + 1));
            if (!(efCfgpos.getText().equals(efFndpos.getText())))
            {
               display.beep();
               frmMain.promptMessageAnyKey("errInvalidConfigCode");
               return false;
            }
         }
         try
         {
            rs = null;
            retStatus = 0;
            // Looks for this sub with prmflg 0 on a load whose location lies in an area with
            // expflg or adjflg set. arecod, expflg and adjflg bind into the hidden fields of those
            // names.
            rs =
                  session
                        .executeDSQL("[select aremst.arecod, aremst.expflg, aremst.adjflg"
                              + " into :arecod, :expflg, :adjflg"
                              + " from invlod, locmst, aremst, invsub"
                              + " where invlod.stoloc = locmst.stoloc"
                              + " and invlod.wh_id = locmst.wh_id"
                              + " and locmst.arecod = aremst.arecod"
                              + " and locmst.wh_id = aremst.wh_id"
                              + " and invlod.lodnum = invsub.lodnum"
                              + " and invsub.subnum = '"
                              + quoteText(efSubnum.getText())
                              + "'"
                              + " and invsub.prmflg = 0 and (expflg = 1 or adjflg = 1)]");
         }
         catch (MocaException e)
         {
            retStatus = e.getErrorCode();
         }
         if (rs != null)
         {
            if (retStatus == 0)
            {
               retStatus = CMtfUtil.getResults(display);
               rs = session.getGlobalMocaResults();
            }
         }
         // A successful lookup means the sub already exists in such an area. The operator may
         // delete it with remove subload, and a failed delete rejects the entry; declining keeps
         // the sub and accepts the entry.
         if (retStatus == 0)
         {
            if (frmMain.promptMessageYN("dlgSubnumExistsOkDelete") == 1)
            {
               try
               {
                  rs = null;
                  retStatus = 0;
                  rs =
                        session.executeDSQL("remove subload "
                              + "where subnum = '" + quoteText(efSubnum.getText()) + "'");
               }
               catch (MocaException e)
               {
                  retStatus = e.getErrorCode();
               }
               if (retStatus != 0)
               {
                  display.beep();
                  frmMain.displayErrorMessage();
                  return false;
               }
            }
         }
      }
      else if (display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1"))
      {
         // ASN confirmation skips the asset, configuration and area checks and relies on
         // validateASNSub alone.
         return (validateASNSub());
      }
      return true;
   }
}

/*
 * Drives the INV_ADJUSTMENT_REF screen, which shows an inventory id and takes two adjustment
 * references and a reacod during an inventory adjustment. The constructor builds the form and
 * swaps the cancel key for FkeyBackCommand, and run() hands control to the form, whose entry and
 * exit handlers live in InvAdjustmentRefActions. Entry prefills the fields from display variables
 * and derives the customs and reacod-required flags. Exit uses the hidden action code 'C', 'U' or
 * 'D' to run a chain of MOCA commands and then the next form logic. efAction, efReturnFrm and
 * efPrevForm are read here but never written, so they must be filled before entry.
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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Holds one form, its segment and its entry fields as public members. The nested adapter and
 * command are inner-class instances, so they read and write these same fields and the inherited
 * display, session and frmMain; no state is passed between them except through fields and display
 * variables.
 */
public class InvAdjustmentRef extends AFormLogic
{
   /**
    * Set in the constructor to an InvAdjustmentRefActions instance and registered on frmMain,
    * which is how onFormEntry and onFormExit get attached to the form.
    */
   public IWidgetActionValidator actInvAdjustmentRef;
   public IFormSegment segDef;
   /**
    * Hidden action code read by onFormEntry, onFormExit and FkeyBackCommand. 'C', 'U' and 'D'
    * select the create, update and delete paths, as their prompts dlgOkToCreateInventory,
    * dlgOkToUpdate and dlgOkToDeleteInventory show. No code in this class assigns it, so its value
    * has to reach the form from outside.
    */
   public IEntryField efAction;
   public IEntryField efPrtClientId;
   public IEntryField efAdjRef1;
   public IEntryField efAdjRef2;
   /**
    * Hidden colnam field of this form; the update and delete paths read the
    * INV_ADJUSTMENT_DTL.colnam display variable instead of this field.
    */
   public IEntryField efColnam;
   /**
    * Set in onFormEntry to '2', '1' or '0' from the customs policy, the item type lookup and the
    * action.
    */
   public IEntryField efCstmsAdjflg;
   /**
    * Consignment id, bond flag and duty stamp flag are filled on the 'C' exit and passed, as the
    * last customs arguments, to processAdjIdentify.
    */
   public IEntryField efCstmsCnsgnmntId;
   public IEntryField efCstmsBndFlg;
   public IEntryField efDtyStmpFlg;
   public IEntryField efInvid;
   public IEntryField efJunk;
   /**
    * Compared with 'IDENTIFY_PART' and 'INV_ADJUST_IDENTIFY' in the customs step of the 'C' exit
    * to choose which screen's dty_stmp_flg is copied.
    */
   public IEntryField efPrevForm;
   public IEntryField efReacod;
   /**
    * Holds '1' when the INVADJOPR policy lookup in onFormEntry returned without a MocaException,
    * otherwise '0'. onFormExit refuses to go on with an empty efReacod only when this holds '1'.
    */
   public IEntryField efReacodReq;
   /**
    * Name of the form logic passed to display.createFormLogic on most exit, error and back paths;
    * it is read here but set elsewhere.
    */
   public IEntryField efReturnFrm;
   /**
    * Set on the 'U' path to the load number of the adjusted inventory and passed as newlod to the
    * serial explode command.
    */
   public IEntryField efSerLod;
   /**
    * ser_lvl and ser_typ come from the serial capture check on the 'U' path. A ser_lvl of 'S' or
    * 'D' decides whether the sub or the detail serial capture form runs.
    */
   public IEntryField efSerLvl;
   public IEntryField efSerTyp;
   /**
    * Holds the userallowed column from the threshold validation. '0' sends the adjustment for
    * approval and leaves to INV_ADJUSTMENT_DSP, '1' goes ahead after removing matching rf_invadj
    * rows.
    */
   public IEntryField efUserallowed;
   public ICommand cmdFkeyBack;
   /**
    * Pulled from the session's global object map under the key 'WMDMTF'. As an instance
    * initializer it runs after the AFormLogic constructor returns and before the rest of this
    * constructor, so session has to be set by the superclass by then. The cast fails at
    * construction if the stored object has another type.
    */
   public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");
   /**
    * Customs item type, read in onFormEntry and tested in the 'C' exit. It is assigned only when
    * the prtmst_view lookup returns without error, so on failure it keeps its earlier value, which
    * is null for a new instance.
    */
   public String cstmsItmTyp = null;
	   
   public InvAdjustmentRef(IDisplay _display) throws Exception
   {
      super( _display);
      
      // Creates the form by its screen name and attaches the action adapter that supplies its
      // entry and exit handlers.
      frmMain  = display.createForm("INV_ADJUSTMENT_REF");
      actInvAdjustmentRef = new InvAdjustmentRefActions();
      frmMain.addWidgetAction(actInvAdjustmentRef);
      // Every field is created in the one segment segDef.
      segDef  = frmMain.createSegment("segDef", false);
      // Fields created with a name only are hidden: they carry state between onFormEntry,
      // onFormExit and the back command. Only invid, adj_ref1, adj_ref2 and reacod, created
      // further down with labels, are visible.
      efSerLod  = segDef.createEntryField("ser_lod");
      efSerLod.setVisible(false);
      efColnam  = segDef.createEntryField("colnam");
      efColnam.setVisible(false);
      efSerTyp  = segDef.createEntryField("ser_typ");
      efSerTyp.setVisible(false);
      efJunk  = segDef.createEntryField("junk");
      efJunk.setVisible(false);
      efReturnFrm  = segDef.createEntryField("return_frm");
      efReturnFrm.setVisible(false);
      efSerLvl  = segDef.createEntryField("ser_lvl");
      efSerLvl.setVisible(false);
      efUserallowed  = segDef.createEntryField("userallowed");
      efUserallowed.setVisible(false);
      efReacodReq  = segDef.createEntryField("reacod_req");
      efReacodReq.setVisible(false);
      efAction  = segDef.createEntryField("action");
      efAction.setVisible(false);
      efPrtClientId  = segDef.createEntryField("prt_client_id");
      efPrtClientId.setVisible(false);
      efPrevForm  = segDef.createEntryField("prev_form");
      efPrevForm.setVisible(false);
      efCstmsAdjflg  = segDef.createEntryField("cstms_adj_flg");
      efCstmsAdjflg.setVisible(false);
      efCstmsCnsgnmntId  = segDef.createEntryField("cstms_cnsgnmnt_id");
      efCstmsCnsgnmntId.setVisible(false);
      efCstmsBndFlg  = segDef.createEntryField("cstms_bond_flg");
      efCstmsBndFlg.setVisible(false);
      efDtyStmpFlg  = segDef.createEntryField("dty_stmp_flg");
      efDtyStmpFlg.setVisible(false);
      frmMain.setTitle("ttlInvAdjustRefrnc");
      // invid is shown but disabled, so the operator sees the id filled in on entry without being
      // able to edit it. None of the four visible fields is marked required; the reacod
      // requirement is checked by hand at the start of onFormExit.
      efInvid  = segDef.createEntryField("invid", "Label2");
      efInvid.setEnabled( false);
      efInvid.setVisible(true);
      efInvid.setEntryRequired( false);
      // The two references and the reacod are editable; their text goes through escapeQuotes
      // wherever it is written into a command.
      efAdjRef1  = segDef.createEntryField("adj_ref1", "Label3");
      efAdjRef1.setEnabled( true);
      efAdjRef1.setVisible(true);
      efAdjRef1.setEntryRequired( false);
      efAdjRef2  = segDef.createEntryField("adj_ref2", "Label4");
      efAdjRef2.setEnabled( true);
      efAdjRef2.setVisible(true);
      efAdjRef2.setEntryRequired( false);
      efReacod  = segDef.createEntryField("reacod", "Label5");
      efReacod.setEnabled( true);
      efReacod.setVisible(true);
      efReacod.setEntryRequired( false);
      // The standard cancel command is unbound and FkeyBackCommand takes its place. It is hidden
      // from the screen but bound to VK_FKEY_BACK, so the back key leads to the action-specific
      // skip question in its execute method.
      frmMain.unbind( frmMain.getCancelCommand());
      cmdFkeyBack  = new FkeyBackCommand();
      cmdFkeyBack.setVisible( false);
      frmMain.bind( cmdFkeyBack);
      cmdFkeyBack.bind( MtfConstants.VK_FKEY_BACK); 
   }

   @Override
   public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack 
   {
      // Shows the form and hands it control; the adjustment work happens in the adapter's
      // onFormEntry and onFormExit.
      frmMain.interact();
   }
   
   /**
    * Doubles every single quote so operator text can sit between the quotes of a built command,
    * e.g. A'B becomes A''B. A null value stays null. It is applied to the adj_ref1, adj_ref2 and
    * reacod text before they are concatenated into commands.
    */
   private static String escapeQuotes(String value)
   {
      return value == null ? null : value.replace("'", "''");
   }
   
   /**
    * This adapter encapsulates several actions related to the form.
    */
   private class InvAdjustmentRefActions extends CWidgetActionAdapter
   {
      /**
       * Prefills the screen and the hidden flags when the form is entered. It clears the visible
       * and serial fields, copies the id, references, reacod and client from the screen that led
       * here, sets efCstmsAdjflg from the customs policy and item type, and sets efReacodReq from
       * the INVADJOPR policy. Its one return statement yields true.
       */
      @Override
      public boolean onFormEntry(
         IForm     _frm) throws Exception
      {
         MocaResults   rs;
         int           retStatus    = 0;

         // The global results fetched here are replaced before any read; rs is only inspected
         // after an executeDSQL call assigns it.
         rs          = session.getGlobalMocaResults();
         retStatus   = 0;
         
         // With action 'C' only invid and prt_client_id are refilled below, so these clears are
         // what leave adj_ref1, adj_ref2 and reacod empty for a create. efSerLvl and efSerTyp are
         // filled again only by the 'U' exit.
         efInvid.clear();
         efAdjRef1.clear();
         efAdjRef2.clear();
         efReacod.clear();
         efSerLvl.clear();
         efSerTyp.clear();
         efPrtClientId.clear();
         
         // For 'C' the values come from INV_ADJUST_IDENTIFY, with its lodnum shown as the id. When
         // verify returns 0 for 'C' the values come from INV_ADJUSTMENT_DTL, including the
         // existing references and reacod, so they can be edited.
         if (CMtfUtil.verify(efAction.getText(), "C") == 1)
         {
            efInvid.setText(display.getVariable("INV_ADJUST_IDENTIFY.lodnum"));
            efPrtClientId.setText(display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id"));
         }
         else if (CMtfUtil.verify(efAction.getText(), "C") == 0)
         {
            efInvid.setText(display.getVariable("INV_ADJUSTMENT_DTL.invid"));
            efAdjRef1.setText(display.getVariable("INV_ADJUSTMENT_DTL.adj_ref1"));
            efAdjRef2.setText(display.getVariable("INV_ADJUSTMENT_DTL.adj_ref2"));
            efReacod.setText(display.getVariable("INV_ADJUSTMENT_DTL.reacod"));
            efPrtClientId.setText(display.getVariable("INV_ADJUSTMENT_DTL.prt_client_id"));
         }
         
         // If customs is installed  
         if(display.getVariable("INIT_POLICIES.iscustomsinstalled").equals("Y"))
         {
            // prtnum comes from the detail screen for 'D' and from the identify screen for 'C'.
            // For any other action it stays empty, so the lookup runs with prtnum = ''.
            String prtnumStr = "";
            // Fetch prtnum for cstms_itm_typ
            if(efAction.getText().equals("D"))
               prtnumStr = display.getVariable("INV_ADJUSTMENT_DTL.prtnum");
            else if(efAction.getText().equals("C"))
               prtnumStr = display.getVariable("INV_ADJUST_IDENTIFY.prtnum");
            try {
               rs = null;
               retStatus = 0;
               // Reads cstms_itm_typ for the part, client and warehouse. A MocaException stores
               // its error code in retStatus, which skips the read below and leaves cstmsItmTyp as
               // it was.
               rs = session.executeDSQL(
                  "[select cstms_itm_typ " +
                  "  from prtmst_view " +
                  " where prtnum = '" + prtnumStr + "'" + 
                  "    and prt_client_id = '" + efPrtClientId.getText() + "'" + 
                  "    and wh_id = '" +
                  display.getVariable("global.wh_id") + "']"
               );
            } catch (MocaException mocaEx) {
               retStatus = mocaEx.getErrorCode();
            }
            if (rs != null && retStatus == 0)
            {
               // Only the first row of the result is read.
               rs.next();
               cstmsItmTyp = rs.getString("cstms_itm_typ");
            }
            // Maps the result into efCstmsAdjflg. A null item type gives '2' for any action; with
            // a type, 'C' gives '1' and 'D' gives '0'. For example, a part with an item type
            // adjusted through 'C' ends with '1'. Any other action with a type leaves the field
            // unchanged.
            if(cstmsItmTyp == null)
               efCstmsAdjflg.setText("2");
            else if (efAction.getText().equals("C"))
               efCstmsAdjflg.setText("1");
            else if (efAction.getText().equals("D"))
               efCstmsAdjflg.setText("0");
         }
         else
            efCstmsAdjflg.setText("2");
         
         // Defaults to '0', so the reacod is optional unless the policy check below succeeds.
         efReacodReq.setText("0");
         // Check reacod required
         try {
            rs = null;
            retStatus = 0;
            // Looks for the INVADJOPR / MISCELLANEOUS / REACOD-REQUIRED policy with rtnum1 = 1 in
            // this warehouse. The result set is not inspected: the flag becomes '1' whenever the
            // command returns without a MocaException, and only an exception keeps it at '0'.
            rs = session.executeDSQL(
              " list policies " +
              "  where polcod = 'INVADJOPR' " + 
              "   and wh_id = '" + display.getVariable("global.wh_id") + "'" + 
              "    and polvar = 'MISCELLANEOUS'" + 
              "    and polval = 'REACOD-REQUIRED'" + 
              "    and rtnum1 = 1");
         } catch (MocaException mocaEx) {
            retStatus = mocaEx.getErrorCode();
         }

         if(retStatus == 0)
            efReacodReq.setText("1");
         
         return true;
      }
      
      /**
       * Carries out the adjustment when the operator leaves the form. After the reacod check and
       * the UDIA clauses it runs the block chosen by efAction; each is a series of executeDSQL
       * calls whose MocaExceptions become retStatus codes, and each ends by running another form
       * logic. No return follows those run() calls, so when one returns control continues to the
       * next step. The one return statement yields false.
       */
      @Override
      public boolean onFormExit(
         IForm     _frm) throws Exception
      {
         AFormLogic    newFrm;
         MocaResults   rs;
         int           retStatus    = 0;
         String execSQL = "";
         String udiaSQLClause = "";
         String udiaMocaClause = "";
         // cstms_rcpt_typ, wrkcount and loadcount are only filled on the paths that use them; the
         // counts stay 0 otherwise.
         String cstms_rcpt_typ = null;
         int wrkcount = 0;
         int loadcount = 0;
         
         // As in onFormEntry, this rs is replaced before it is read.
         rs          = session.getGlobalMocaResults();
         retStatus   = 0;
         
         // Check reacod required
         if(CMtfUtil.verify(efReacodReq.getText(), "1") == 1)
         {
            if (CMtfUtil.length(efReacod) == 0)
            {
               frmMain.promptMessageAnyKey("errReacodIsRequired");
               CMtfUtil.reenter(frmMain.getIdentifier());		
            }
         }
         
         // If UDIA capture is necessary, fetch the correct code.
         if(wmdMtf.getUdia().isUdiaCaptureNeeded())
         {
            // Apply SQL Where clause for querying
            udiaSQLClause = wmdMtf.getUdia().getUDIAWhereList(display, "UDIA_DISPLAY", true);
            // Apply MOCA where clause for creation
            udiaMocaClause = wmdMtf.getUdia().getUDIAWhereList(display, "UDIA_DISPLAY", false);
         }
         
         // Clean UDIA fields once processed
         if(wmdMtf.getUdia().isUdiaCaptureNeeded())
         {
            for(String var_nam: wmdMtf.getUdia().getVarnamList())
            {
               display.setVariable("UDIA_DISPLAY." + var_nam, "");
            }
         }
         
         // Create path: validate the quantity against the threshold, then either send the
         // adjustment for approval or clear matching rf_invadj rows, optionally confirm, create
         // the asset and the inventory through processAdjIdentify, and finish with serial number
         // capture before returning to efReturnFrm.
         if (CMtfUtil.verify(efAction.getText(), "C") == 1)
         {
            try {
               rs = null;
               retStatus = 0;
               // inv_adj_qty is written without quotes, so INV_ADJUST_IDENTIFY.untqty has to hold
               // a number in text form, e.g. 5 gives inv_adj_qty = 5; the other values are quoted.
               rs = session.executeDSQL (
                  "validate inventory adjustment for threshold " + 
                  "   where wh_id         = '" + display.getVariable("global.wh_id") + "'" + 
                  "      and prtnum        = '" + display.getVariable("INV_ADJUST_IDENTIFY.prtnum") + "'" + 
                  "      and prt_client_id = '" + display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id") + "'" + 
                  "      and inv_adj_qty   = " + display.getVariable("INV_ADJUST_IDENTIFY.untqty") + 
                  "      and usr_id        = '" + display.getVariable("global.usr_id") + "'");
            } catch(MocaException mocaEx) {
               retStatus = mocaEx.getErrorCode();
            }
            
            // On success CMtfUtil.getResults(display) supplies a new status and the results are
            // taken from session.getGlobalMocaResults(); userallowed is read from those results
            // next.
            if (rs != null && retStatus == 0)
            {
               retStatus = CMtfUtil.getResults(display);
               rs          = session.getGlobalMocaResults();
            }
            
            // A failed validation shows the pending error and starts a new INV_ADJUSTMENT_REF form
            // logic instead of efReturnFrm.
            if (retStatus != 0)
            {
               frmMain.displayErrorMessage( );
               newFrm     = display.createFormLogic("INV_ADJUSTMENT_REF");
               newFrm.run();
            }
            else if (retStatus == 0)
            {
               // userallowed decides between the two branches below; a value other than '0' or '1'
               // runs neither.
               efUserallowed.setText(CMtfUtil.getValue(rs, "userallowed"));
               
               // Approval branch: set locsts 'L' and cipflg 1 on the location, mark the device's
               // rf_invadj rows with app_req_flg 1 and the entered references, raise the
               // adjustment approval event, then show errInvAdjSupApp and run INV_ADJUSTMENT_DSP.
               // A failure in any of these three calls shows the error and runs efReturnFrm, and
               // the following calls run if that returns.
               if (CMtfUtil.verify(efUserallowed.getText(), "0") == 1)
               {
                  try {
                     rs = null;
                     retStatus = 0;
                     rs = session.executeDSQL(" [update locmst      set locsts = 'L'," +
                                              "         cipflg = 1    where stoloc = '" + display.getVariable("INV_ADJUST_IDENTIFY.stoloc") + "'" +
                                              "    and wh_id  = '" + display.getVariable("global.wh_id") + "']");
                  } catch (MocaException mocaEx) {
                     retStatus = mocaEx.getErrorCode();
                  }
                  if (retStatus != 0)
                  {
                     frmMain.displayErrorMessage();
                     newFrm     = display.createFormLogic( efReturnFrm.getText());
                     newFrm.run();
                  }
                  try {
                     rs = null;
                     retStatus = 0;
                     // nvl with the same filler 'qq' on both sides lets a null lodnum stored in
                     // rf_invadj match a null load number passed in, which a plain equality would
                     // not.
                     rs = session.executeDSQL(
                        "[update rf_invadj                   set app_req_flg = 1," +
                        "              reacod      = '" + escapeQuotes(efReacod.getText()) + "'," +
                        "         adj_ref2    = '" + escapeQuotes(efAdjRef2.getText()) + "'," +
                        "         adj_ref1    = '" + escapeQuotes(efAdjRef1.getText()) + "'" +
                        "    where stoloc      = '" + display.getVariable("INV_ADJUST_IDENTIFY.stoloc") + "'" +
                        "      and devcod      = '" + display.getVariable("global.devcod") + "'" +
                        "      and oprcod      = '" + display.getVariable("INV_ADJUST_IDENTIFY.oprcod") + "'" +
                        "      and wh_id       = '" + display.getVariable("global.wh_id") + "'" +
                        "      and nvl(lodnum, 'qq')  = nvl('" + display.getVariable("INV_ADJUST_IDENTIFY.lodnum") + "','qq')]");
                  } catch (MocaException mocaEx) {
                     retStatus = mocaEx.getErrorCode();
                  }
                  if (retStatus != 0)
                  {
                     frmMain.displayErrorMessage();
                     newFrm     = display.createFormLogic( efReturnFrm.getText());
                     newFrm.run();
                  }
                  
                  try {
                     rs = null;
                     retStatus = 0;
                     // The event carries the same user, location, quantity, part, client and
                     // warehouse that were validated against the threshold.
                     rs = session.executeDSQL(
                        "raise ems event for adjustment approval                                 where usr_id        = '" + display.getVariable("global.usr_id") + "'" +
                        "                                   and stoloc        = '" + display.getVariable("INV_ADJUST_IDENTIFY.stoloc") + "'" +
                        "                                   and inv_adj_qty   = '" + display.getVariable("INV_ADJUST_IDENTIFY.untqty") + "'" +
                        "                                   and prtnum        = '" + display.getVariable("INV_ADJUST_IDENTIFY.prtnum") + "'" +
                        "                                   and prt_client_id = '" + display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id") + "'" +
                        "                                  and wh_id         = '" + display.getVariable("global.wh_id") + "'");
                  } catch (MocaException mocaEx) {
                     retStatus = mocaEx.getErrorCode();
                  }
                  
                  if (retStatus != 0)
                  {
                     frmMain.displayErrorMessage();
                     newFrm     = display.createFormLogic( efReturnFrm.getText());
                     newFrm.run();
                  }
                  frmMain.promptMessageAnyKey("errInvAdjSupApp");
                  display.clearField("INV_ADJUST_IDENTIFY.lodnum"); 
                  newFrm     = display.createFormLogic("INV_ADJUSTMENT_DSP");
                  newFrm.run();
               }	
               
               // Allowed branch: deletes this device's pending rf_invadj rows for exactly this
               // inventory. Each optional attribute goes through nvl with '----' so a null column
               // matches a null screen value, e.g. a row without supnum matches when
               // IDENTIFY_PART.supnum is null. Dates are compared as to_char text after to_date on
               // the screen side, and udiaSQLClause narrows the match further.
               if (CMtfUtil.verify(efUserallowed.getText(), "1") == 1)
               {
                  try {
                     rs = null;
                     retStatus = 0;
                     execSQL = "[delete from rf_invadj " +
                               " where" +
                               "        lodnum = '" + display.getVariable("INV_ADJUST_IDENTIFY.lodnum") + "'" +
                               "    and prtnum = '" + display.getVariable("INV_ADJUST_IDENTIFY.prtnum") + "'" +
                               "    and prt_client_id = '" + display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id") + "'" +
                               "    and invsts = '" + display.getVariable("INV_ADJUST_IDENTIFY.invsts") + "'" +
                               "    and nvl(lotnum,'----') = nvl('" + display.getVariable("IDENTIFY_PART.lotnum") + "','----')" +
                               "    and nvl(sup_lotnum, '----') = nvl('" + display.getVariable("IDENTIFY_PART.sup_lotnum") + "', '----')" +
                               "    and nvl(orgcod,'----') = nvl('" + display.getVariable("IDENTIFY_PART.orgcod") + "', '----')" +
                               "    and nvl(revlvl, '----') = nvl('" + display.getVariable("IDENTIFY_PART.revlvl") + "', '----')" +
                               "    and nvl(supnum, '----') = nvl('" + display.getVariable("IDENTIFY_PART.supnum") + "','----')" +
                               "    and nvl(to_char(mandte),'----') = nvl(to_char(to_date('" + display.getVariable("IDENTIFY_PART.moca_mandte") + "')),'----')" +
                               "    and nvl(to_char(expire_dte),'----') = nvl(to_char(to_date('" + display.getVariable("IDENTIFY_PART.moca_expire_dte") + "')),'----')" +
                               "    and stoloc = '" + display.getVariable("INV_ADJUST_IDENTIFY.stoloc") + "'" +
                               "    and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                               "    and devcod = '" + display.getVariable("global.devcod") + "'" +
                               "    and oprcod = '" + display.getVariable("INV_ADJUST_IDENTIFY.oprcod") + "'" +
                               udiaSQLClause + "]";
                     rs = session.executeDSQL(execSQL);
                  } catch (MocaException mocaEx) {
                     retStatus = mocaEx.getErrorCode();
                  }
               } 
            }
            
            // With INIT_POLICIES.conf_create_inv_flg 'Y' the operator is asked
            // dlgOkToCreateInventory. A result of 0 deletes the rf_invasset_adj rows for this
            // device and load, shows any error, runs efReturnFrm and then calls
            // frmMain.formBack().
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.conf_create_inv_flg"), "Y") == 1)
            {
               if (frmMain.promptMessageYN("dlgOkToCreateInventory") == 0)
               {
                  try {
                     rs = null;
                     retStatus = 0;
                     rs = session.executeDSQL("[delete from rf_invasset_adj                                     where devcod   = '" + display.getVariable("global.devcod") + "'" +
                                              "                                       and wh_id    = '" + display.getVariable("global.wh_id") + "'" +
                                              "                                      and lodnum   = '" + display.getVariable("INV_ADJUST_IDENTIFY.lodnum") + "'] catch(-1403)");
                  } catch (MocaException mocaEx) {
                     retStatus = mocaEx.getErrorCode();
                  }
                  
                  if (retStatus != 0)
                     frmMain.displayErrorMessage();
                  
                  newFrm     = display.createFormLogic( efReturnFrm.getText());
                  newFrm.run();
                  frmMain.formBack();
               }
            }
            
            // Reached when no confirmation is configured or the prompt did not give 0; the beep
            // and stsProcessing message precede the creation steps.
            display.beep();
            frmMain.displayMessage("stsProcessing");
            
            // Link the custom form id to the created asset
            if(display.getVariable("INIT_POLICIES.iscustomsinstalled").equalsIgnoreCase("Y") && cstmsItmTyp != null)
            {
               try {
                  rs = null;
                  retStatus = 0;
                  rs = session.executeDSQL("[select cstms_rcpt_typ    from reacod           where reacod = '" + escapeQuotes(efReacod.getText()) + "']");
               } catch (MocaException mocaEx) {
                  retStatus = mocaEx.getErrorCode();
               }
               
               if(rs != null && retStatus == 0)
               {
                  rs.next();
                  cstms_rcpt_typ = rs.getString("cstms_rcpt_typ");
               }
               
               try {
                  rs = null;
                  retStatus = 0;
                  rs = session.executeDSQL("create customs consignment " +
                                           "    where cstms_rcpt_typ = '" + cstms_rcpt_typ + "'" +
                                           "      and client_id = '" + display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id") + "'" +
                                           "      and wh_id = '" + display.getVariable("global.wh_id") + "'");
               } catch (MocaException mocaEx) {
                  retStatus = mocaEx.getErrorCode();
               }
               
               // A successful create fills the consignment id from the first row and sets the bond
               // flag to 'true'; otherwise both fields keep what they held.
               if(rs != null && retStatus == 0)
               {
                  rs.next();
                  efCstmsCnsgnmntId.setText(rs.getString("cstms_cnsgnmnt_id"));
                  efCstmsBndFlg.setText("true");
               }
               
               // dty_stmp_flg is copied from whichever screen efPrevForm names; any other value
               // leaves efDtyStmpFlg unchanged.
               if(efPrevForm.getText().equals("IDENTIFY_PART"))
                  efDtyStmpFlg.setText(display.getVariable("IDENTIFY_PART.dty_stmp_flg"));
               else if(efPrevForm.getText().equals("INV_ADJUST_IDENTIFY"))
                  efDtyStmpFlg.setText(display.getVariable("INV_ADJUST_IDENTIFY.dty_stmp_flg"));
            }
            else
            {
               // Without customs the consignment id is blanked, the bond flag set to 'false' and
               // dty_stmp_flg to 'N', so processAdjIdentify receives defined values.
               efCstmsCnsgnmntId.setText("");
               efCstmsBndFlg.setText("false");
               efDtyStmpFlg.setText("N");
            }
            
            try {
               rs = null;
               retStatus = 0;
               // The select only tests for rf_invasset_adj rows of this device and load; the asset
               // block below runs when it returns without a MocaException.
               rs = session.executeDSQL("[select 1                              from rf_invasset_adj                             where wh_id        = '" + display.getVariable("global.wh_id") + "'" +
                                        "                               and devcod       = '" + display.getVariable("global.devcod") + "'" +
                                        "                              and lodnum       = '" + display.getVariable("INV_ADJUST_IDENTIFY.lodnum") + "']");              		
            } catch (MocaException mocaEx) {
               retStatus = mocaEx.getErrorCode();
            }
            if(retStatus == 0)
            {
               try {
                  rs = null;
                  retStatus = 0;
                  // create rf asset for inventory runs in mode 'INV'. A failure beeps, shows the
                  // error, runs efReturnFrm and calls formBack; after that the rf_invasset_adj
                  // rows are deleted, with any error shown.
                  rs = session.executeDSQL(
                     "create rf asset for inventory                                where wh_id        = '" + display.getVariable("global.wh_id") + "'" +
                     "                                  and devcod       = '" + display.getVariable("global.devcod") + "'" +
                     "                                  and lodnum       = '" + display.getVariable("INV_ADJUST_IDENTIFY.lodnum") + "'" +
                     "                                 and mode         = 'INV'");
               } catch (MocaException mocaEx) {
                  retStatus = mocaEx.getErrorCode();
               }
               
               if(retStatus != 0)
               {
                  display.beep();
                  frmMain.displayErrorMessage();
                  newFrm     = display.createFormLogic(efReturnFrm.getText());
                  newFrm.run();
                  frmMain.formBack();
               }
               
               try {
                  rs = null;
                  retStatus = 0;
                  rs = session.executeDSQL(
                     "[delete from rf_invasset_adj                                 where devcod = '" + display.getVariable("global.devcod") + "'" +
                     "                                   and wh_id  = '" + display.getVariable("global.wh_id") + "'" +
                     "                                  and lodnum   = '" + display.getVariable("INV_ADJUST_IDENTIFY.lodnum") + "'] catch(-1403)");
               } catch (MocaException mocaEx) {
                  retStatus = mocaEx.getErrorCode();
               }
               
               if(retStatus != 0)
                  frmMain.displayErrorMessage();
            }
            
            try {
               rs = null;
               retStatus = 0;
               // processAdjIdentify takes its arguments by position, so their order here has to
               // match its parameter list exactly. Most come from INV_ADJUST_IDENTIFY and
               // IDENTIFY_PART, the references and reacod from this form, udiaMocaClause from the
               // start of the method and the three customs values from the fields set just above.
               wmdMtf.processAdjIdentify(
                  display.getVariable("INV_ADJUST_IDENTIFY.lodlvl"),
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
                  display.getVariable("INIT_POLICIES.sesnum"),
                  display.getVariable("INV_ADJUST_IDENTIFY.age_pflnam"),
                  display.getVariable("INV_ADJUST_IDENTIFY.catch_cod"),
                  display.getVariable("IDENTIFY_PART.catch_qty"),
                  display.getVariable("global.devcod"),
                  display.getVariable("INV_ADJUST_IDENTIFY.cntbat"),
                  efAdjRef1.getText(),
                  efAdjRef2.getText(),
                  efReacod.getText(),
                  display.getVariable("IDENTIFY_PART.moca_mandte"),
                  display.getVariable("IDENTIFY_PART.moca_expire_dte"),
                  display.getVariable("global.wh_id"),
                  display.getVariable("INV_ADJUST_IDENTIFY.dst_asset_typ"),
                  udiaMocaClause,
                  efCstmsCnsgnmntId.getText(),
                  efCstmsBndFlg.getText(),
                  efDtyStmpFlg.getText(),
                  display.getVariable("INV_ADJUST_IDENTIFY.load_attr1_flg"),
                  display.getVariable("INV_ADJUST_IDENTIFY.load_attr2_flg"),
                  display.getVariable("INV_ADJUST_IDENTIFY.load_attr3_flg"),
                  display.getVariable("INV_ADJUST_IDENTIFY.load_attr4_flg"),
                  display.getVariable("INV_ADJUST_IDENTIFY.load_attr5_flg")            
               );
            } catch (MocaException mocaEx) {
               retStatus = mocaEx.getErrorCode();
            }
            
            if(retStatus != 0)
            {
               // Create Inv did not work, lets go back to where we were
               display.beep();
               frmMain.displayErrorMessage( );
               display.clearField("INV_ADJUST_IDENTIFY.lodnum");
               newFrm     = display.createFormLogic( efReturnFrm.getText());
               newFrm.run();
            }
            
            // Copies the load, part and quantities into PRCS_SER_NUM_CAP variables before that
            // form runs; rcvqty takes the adjusted untqty and cur_frm_typ is fixed at 'INBOUND'.
            display.setVariable("PRCS_SER_NUM_CAP.lodlvl", display.getVariable("INV_ADJUST_IDENTIFY.lodlvl"));
            display.setVariable("PRCS_SER_NUM_CAP.lodnum", display.getVariable("INV_ADJUST_IDENTIFY.lodnum"));
            display.setVariable("PRCS_SER_NUM_CAP.prtnum", display.getVariable("INV_ADJUST_IDENTIFY.prtnum"));
            display.setVariable("PRCS_SER_NUM_CAP.prt_client_id", display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id"));
            display.setVariable("PRCS_SER_NUM_CAP.cur_frm_typ", "INBOUND");                  
            display.setVariable("PRCS_SER_NUM_CAP.untpal", display.getVariable("INV_ADJUST_IDENTIFY.wrkuntpal"));
            display.setVariable("PRCS_SER_NUM_CAP.untcas", display.getVariable("INV_ADJUST_IDENTIFY.wrkuntcas"));
            display.setVariable("PRCS_SER_NUM_CAP.untpak", display.getVariable("INV_ADJUST_IDENTIFY.wrkuntpak"));
            display.setVariable("PRCS_SER_NUM_CAP.catch_qty", display.getVariable("INV_ADJUST_IDENTIFY.catch_qty"));
            display.setVariable("PRCS_SER_NUM_CAP.rcvqty", display.getVariable("INV_ADJUST_IDENTIFY.untqty"));
            // lodlvl 'S' adds the sub id from IDENTIFY_SUB, and 'D' adds both sub and detail ids
            // from IDENTIFY_DTL; for 'L' only the load number is passed.
            if (CMtfUtil.verify(display.getVariable("INV_ADJUST_IDENTIFY.lodlvl"), "S") == 1)
            {
               display.setVariable("PRCS_SER_NUM_CAP.subnum", display.getVariable("IDENTIFY_SUB.subnum"));
            }
            if (CMtfUtil.verify(display.getVariable("INV_ADJUST_IDENTIFY.lodlvl"), "D") == 1)
            {
               display.setVariable("PRCS_SER_NUM_CAP.subnum", display.getVariable("IDENTIFY_DTL.subnum"));
               display.setVariable("PRCS_SER_NUM_CAP.dtlnum", display.getVariable("IDENTIFY_DTL.dtlnum"));
            }
            // The serial capture forms are the only form logics created in this class with
            // MtfConstants.EFlow.SHOW_FORM.
            newFrm     = display.createFormLogic("PRCS_SER_NUM_CAP", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            
            // After serial capture the message line is reset, the load number cleared and
            // INV_ADJUSTMENT_DSP.lodlvl set back to 'L' before efReturnFrm runs.
            display.beep();
            frmMain.resetMessageLine();
            display.clearField("INV_ADJUST_IDENTIFY.lodnum");
            display.setVariable("INV_ADJUSTMENT_DSP.lodlvl", "L");
            newFrm     = display.createFormLogic( efReturnFrm.getText());
            newFrm.run();
         }
         
         // Update path: confirm, warn about open picks on the load, write the scanned quantities
         // and references into rf_invadj, explode serials when the scanned quantity differs from
         // the total, and run the matching serial capture form before returning to efReturnFrm.
         if (CMtfUtil.verify(efAction.getText(), "U") == 1)
         {
            // A result of 0 from dlgOkToUpdate runs efReturnFrm; the update steps follow if that
            // returns.
            if (frmMain.promptMessageYN("dlgOkToUpdate") == 0)
            {
               newFrm     = display.createFormLogic( efReturnFrm.getText());
               newFrm.run();
            }	
            
            try {
               // Counts open picks (pcksts not 'C', lodlvl 'L') in this warehouse whose source
               // location is the load's location and whose remaining pckqty - appqty equals the
               // load's summed untqty for that part and client. Example: a load of 12 units at a
               // location and a pick there of 20 with 8 applied counts as one. retStatus is still
               // 0 here, since nothing on this path has changed it.
               rs = session.executeDSQL(
                  " [select count(pckwrk_hdr.wrkref) wrkcount     from pckwrk_hdr     join (select i1.stoloc," +
                  "                 i1.lodnum,                  sum(i3.untqty)lodqty,                  i3.prt_client_id," +
                  "                  i3.prtnum             from invlod i1             join invsub i2" +
                  "               on i2.lodnum = i1.lodnum             join invdtl i3               on i3.subnum = i2.subnum" +
                  "            where i1.lodnum = '" + display.getVariable("INV_ADJUSTMENT_DSP.lodnum") + "'" +
                  "           group by i1.stoloc, " +
                  "                    i1.lodnum, " +
                  "                    i3.prtnum, " +
                  "                    i3.prt_client_id) lodinfo " +
                  "      on pckwrk_hdr.srcloc = lodinfo.stoloc " +
                  "     and pckwrk_hdr.pckqty - pckwrk_hdr.appqty = " +
                  "         lodinfo.lodqty" +
                  "     and pckwrk_hdr.prt_client_id = " +
                  "         lodinfo.prt_client_id" +
                  "     and pckwrk_hdr.prtnum = lodinfo.prtnum " +
                  "   where pckwrk_hdr.wh_id = '" + display.getVariable("global.wh_id") + "'" +
                  "     and pckwrk_hdr.pcksts != 'C'" +
                  "     and pckwrk_hdr.lodlvl = 'L']"); 
            } catch (MocaException mocaEx) {
               retStatus = mocaEx.getErrorCode();
            }
            
            if (retStatus == 0)
            {
               // wrkcount comes from the first row; the second query only runs when at least one
               // matching pick exists.
               rs.next();
               wrkcount = rs.getInt("wrkcount");
               if(wrkcount > 0)
               {
                  try {
                     rs = null;
                     retStatus = 0;
                     // Counts the loads at the same location with the same part, client and summed
                     // quantity as this load, kept by the exists/having test only when the load
                     // holds one distinct prtnum||prt_client_id. This load is among them when it
                     // holds a single part.
                     rs = session.executeDSQL(
                        "[select count(loads.lodnum) cntlod        from (select i.stoloc," +
                        "                    i.lodnum,                    sum(d.untqty)lodqty," +
                        "                    d.prt_client_id,                     d.prtnum" +
                        "                from invlod i                join invsub s                  on s.lodnum = i.lodnum" +
                        "                join invdtl d                  on d.subnum = s.subnum" +
                        "              where i.stoloc = (select stoloc                                  from invlod" +
                        "                                 where lodnum ='" + display.getVariable("INV_ADJUSTMENT_DSP.lodnum") + "'" +
                        "                                  and wh_id ='" + display.getVariable("global.wh_id") + "' )" +
                        "             group by i.stoloc, " +
                        "                      i.lodnum, " +
                        "                      d.prtnum, " +
                        "                      d.prt_client_id)  loads " +
                        "        join " +
                        "             (select i1.stoloc," +
                        "                     i1.lodnum," +
                        "                     sum(i3.untqty)lodqty," +
                        "                     i3.prt_client_id," +
                        "                     i3.prtnum " +
                        "                from invlod i1 " +
                        "               join invsub i2 " +
                        "                 on i2.lodnum = i1.lodnum " +
                        "               join invdtl i3 " +
                        "                 on i3.subnum = i2.subnum " +
                        "              where i1.lodnum = '" + display.getVariable("INV_ADJUSTMENT_DSP.lodnum") + "'" +
                        "                and i1.wh_id = '" + display.getVariable("global.wh_id") + "'" +
                        "              group by i1.stoloc, " +
                        "                       i1.lodnum, " +
                        "                       i3.prtnum, " +
                        "                       i3.prt_client_id)lodinfo " +
                        "          on  loads.lodqty = lodinfo.lodqty " +
                        "          and loads.stoloc = lodinfo.stoloc " +
                        "          and loads.prtnum = lodinfo.prtnum " +
                        "    and loads.prt_client_id =lodinfo.prt_client_id " +
                        "          where exists " +
                        "         (select 'x' " +
                        "                  from invlod ivl, " +
                        "                       invsub ivs, " +
                        "                       invdtl ivd  " +
                        "                 where ivl.lodnum = ivs.lodnum " +
                        "                   and ivs.subnum = ivd.subnum " +
                        "                   and ivl.lodnum = loads.lodnum " +
                        " having (count(distinct ivd.prtnum||ivd.prt_client_id)=1))]"
                     );
                  } catch (MocaException mocaEx) {
                     retStatus = mocaEx.getErrorCode();
                  }
                  
                  if (retStatus == 0)
                  {
                     rs.next();
                     loadcount = rs.getInt("cntlod");
                     // When the look-alike loads number no more than the matching picks,
                     // errLoadPickExistAgainstLoad is asked; e.g. wrkcount 2 and cntlod 1 prompts,
                     // wrkcount 1 and cntlod 3 does not. A result of 0 runs INV_ADJUST.
                     if(loadcount <= wrkcount)
                     {
                        if (frmMain.promptMessageYN("errLoadPickExistAgainstLoad") == 0)
                        {
                           newFrm     = display.createFormLogic("INV_ADJUST");
                           newFrm.run();
                        }	
                     }
                  }
                  else if(retStatus != WMDErrors.eDB_NO_ROWS_AFFECTED)
                     frmMain.displayErrorMessage();
               }
            }   
            
            // With an actual_invid the rf_invadj row is also matched on the column named by
            // INV_ADJUSTMENT_DTL.colnam, written into the where clause as a column name, e.g.
            // colnam subnum gives subnum = 'the id'. Both updates set scanned_qty and
            // scanned_ctch_qty unquoted, stamp moddte and mod_usr_id, and store the escaped
            // references and reacod.
            if(CMtfUtil.length(display.getEntryField("INV_ADJUSTMENT_DTL.actual_invid")) != 0)
            {
               try {
                  rs = null;
                  retStatus = 0;
                  
                  // lotnum, orgcod and revlvl use plain equality, so a null stored value does not
                  // match; sup_lotnum, supnum, the dates and rttn_id go through nvl with '----'.
                  execSQL = "[update rf_invadj set scanned_qty = " + display.getVariable("INV_ADJUSTMENT_DTL.scanned_qty") + "," +
                            "                      scanned_ctch_qty = " + display.getVariable("INV_ADJUSTMENT_DTL.scanned_ctch_qty") + "," +
                            "                       moddte = sysdate, mod_usr_id = '" + display.getVariable("global.usr_id") + "'," +
                            "                       adj_ref1 = '" + escapeQuotes(efAdjRef1.getText()) + "'," +
                            "                       adj_ref2 = '" + escapeQuotes(efAdjRef2.getText()) + "'," +
                            "                       reacod = '" + escapeQuotes(efReacod.getText()) + "'" +
                            "  where " + display.getVariable("INV_ADJUSTMENT_DTL.colnam") + " = '" + display.getVariable("INV_ADJUSTMENT_DTL.actual_invid") + "'" +
                            "    and prtnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.prtnum") + "'" +
                            "    and prt_client_id = '" + display.getVariable("INV_ADJUSTMENT_DTL.prt_client_id") + "'" +
                            "    and invsts = '" + display.getVariable("INV_ADJUSTMENT_DTL.invsts") + "'" +
                            "    and lotnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.lotnum") + "'" +
                            "    and nvl(sup_lotnum, '----') = nvl('" + display.getVariable("INV_ADJUSTMENT_DTL.sup_lotnum") + "', '----')" +
                            "    and orgcod = '" + display.getVariable("INV_ADJUSTMENT_DTL.orgcod") + "'" +
                            "    and revlvl = '" + display.getVariable("INV_ADJUSTMENT_DTL.revlvl") + "'" +
                            "    and nvl(supnum, '----') = nvl('" + display.getVariable("INV_ADJUSTMENT_DTL.supnum") + "','----')" +
                            "    and nvl(to_char(mandte),'----') = nvl(to_char(to_date('" + display.getVariable("INV_ADJUSTMENT_DTL.moca_mandte") + "')),'----')" +
                            "    and nvl(to_char(expire_dte),'----') = nvl(to_char(to_date('" + display.getVariable("INV_ADJUSTMENT_DTL.moca_expire_dte") + "')),'----')" +	
                            "    and untcas = " + display.getVariable("INV_ADJUSTMENT_DTL.untcas") +
                            "    and untpak = " + display.getVariable("INV_ADJUSTMENT_DTL.untpak") +
                            "    and nvl(rttn_id,'----') = nvl('" + display.getVariable("INV_ADJUSTMENT_DTL.rttn_id") + "','----')" +
                            "    and stoloc = '" + display.getVariable("INV_ADJUSTMENT_DTL.invadjloc") + "'" +
                            "    and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                            "    and devcod = '" + display.getVariable("global.devcod") + "'" +
                            "    and oprcod = '" + display.getVariable("INV_ADJUSTMENT_DTL.oprcod") + "'" +
                            udiaSQLClause + "]";
                  rs = session.executeDSQL(execSQL);
               } catch (MocaException mocaEx) {
                  retStatus = mocaEx.getErrorCode();
               }
            }
            else if(CMtfUtil.length(display.getEntryField("INV_ADJUSTMENT_DTL.actual_invid")) == 0)
            {
               try {
                  rs = null;
                  retStatus = 0;
                  
                  // Same update without the id column, so every row of this device matching the
                  // part, attributes and location is changed.
                  execSQL = "[update rf_invadj set scanned_qty = " + display.getVariable("INV_ADJUSTMENT_DTL.scanned_qty") + "," +
                            "           scanned_ctch_qty = " + display.getVariable("INV_ADJUSTMENT_DTL.scanned_ctch_qty") + "," +
                            "           moddte = sysdate, mod_usr_id = '" + display.getVariable("global.usr_id") + "'," +
                            "           adj_ref1 = '" + escapeQuotes(efAdjRef1.getText()) + "'," +
                            "           adj_ref2 = '" + escapeQuotes(efAdjRef2.getText()) + "'," +
                            "           reacod = '" + escapeQuotes(efReacod.getText()) + "'" +
                            " where prtnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.prtnum") + "'" +
                            "   and prt_client_id = '" + display.getVariable("INV_ADJUSTMENT_DTL.prt_client_id") + "'" +
                            " and invsts = '" + display.getVariable("INV_ADJUSTMENT_DTL.invsts") + "'" +
                            " and lotnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.lotnum") + "'" +
                            " and nvl(sup_lotnum, '----') = nvl('" + display.getVariable("INV_ADJUSTMENT_DTL.sup_lotnum") + "', '----') " +
                            " and orgcod = '" + display.getVariable("INV_ADJUSTMENT_DTL.orgcod") + "'" +
                            " and revlvl = '" + display.getVariable("INV_ADJUSTMENT_DTL.revlvl") + "'" +
                            " and nvl(supnum, '----') = nvl('" + display.getVariable("INV_ADJUSTMENT_DTL.supnum") + "', '----') " +
                            " and nvl(to_char(mandte),'----') = nvl(to_char(to_date('" + display.getVariable("INV_ADJUSTMENT_DTL.moca_mandte") + "')),'----') " +
                            " and nvl(to_char(expire_dte),'----') = nvl(to_char(to_date('" + display.getVariable("INV_ADJUSTMENT_DTL.moca_expire_dte") + "')),'----') " +	
                            " and untcas = " + display.getVariable("INV_ADJUSTMENT_DTL.untcas") +
                            " and untpak = " + display.getVariable("INV_ADJUSTMENT_DTL.untpak") +
                            " and nvl(rttn_id,'----') = nvl('" + display.getVariable("INV_ADJUSTMENT_DTL.rttn_id") + "','----')" +
                            " and stoloc = '" + display.getVariable("INV_ADJUSTMENT_DTL.invadjloc") + "'" +
                            " and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                            " and devcod = '" + display.getVariable("global.devcod") + "'" +
                            " and oprcod = '" + display.getVariable("INV_ADJUSTMENT_DTL.oprcod") + "'" +
                            udiaSQLClause + "]"; 
                  rs = session.executeDSQL(execSQL);
               } catch (MocaException mocaEx) {
                  retStatus = mocaEx.getErrorCode();
               }
            }
            else if (CMtfUtil.length(display.getEntryField("INV_ADJUSTMENT_DTL.actual_invid")) != 0)
            {
               frmMain.promptMessageAnyKey("errUpdateRfInvadj");
               newFrm     = display.createFormLogic( efReturnFrm.getText());
               newFrm.run();
            }
            
            // A MocaException from either update shows errUpdateRfInvadj and runs efReturnFrm.
            if (retStatus != 0)
            {
               frmMain.promptMessageAnyKey("errUpdateRfInvadj");
               newFrm     = display.createFormLogic( efReturnFrm.getText());
               newFrm.run();
            }
            
            try {
               rs = null;
               retStatus = 0;
               
               // The serial capture check returns ser_lvl and ser_typ for the part. Its success
               // gates the whole explode and capture block below, so a failure skips serial
               // handling for this update.
               rs = session.executeDSQL(" check serial number capture required " +
                  "  where prtnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.prtnum") + "' " + 
                  "  and prt_client_id = '" + display.getVariable("INV_ADJUSTMENT_DTL.prt_client_id") + "' " +
                  "  and cur_frm_typ = 'INBOUND'" +
                  "    and wh_id = '" + display.getVariable("global.wh_id") + "' ");
            } catch (MocaException mocaEx) {
               retStatus = mocaEx.getErrorCode();
            }
            
            if(rs != null && retStatus == 0)
            {
               rs.next();
               efSerLvl.setText(rs.getString("ser_lvl"));
               efSerTyp.setText(rs.getString("ser_typ"));
            }
            
            if(retStatus == 0)
            {
               // Explode only when CMtfUtil.verify finds the total and scanned quantities
               // different, e.g. tot_untqty 10 with scanned_qty 8.
               if (CMtfUtil.verify(display.getVariable("INV_ADJUSTMENT_DTL.tot_untqty"), display.getVariable("INV_ADJUSTMENT_DTL.scanned_qty")) == 0)
               {
                  // For colnam 'lodnum' the id is already the load number. Otherwise the lodnum is
                  // selected from invsub into :ser_lod, the same name as the hidden ser_lod field,
                  // and CMtfUtil.getResults(display) is called to take it up.
                  if (CMtfUtil.verify(display.getVariable("INV_ADJUSTMENT_DTL.colnam"), "lodnum") == 1)
                     efSerLod.setText(display.getVariable("INV_ADJUSTMENT_DTL.invid"));
                  else if (CMtfUtil.verify(display.getVariable("INV_ADJUSTMENT_DTL.colnam"), "lodnum") == 0)
                  {
                     // if not lodnum, set ser_lod because we are in sub or detail
                     try {
                        rs = null;
                        retStatus = 0;
                        
                        rs = session.executeDSQL("[select lodnum into :ser_lod from invsub where " +
                                                 display.getVariable("INV_ADJUSTMENT_DTL.colnam") + " = '" + display.getVariable("INV_ADJUSTMENT_DTL.invid") + "'] ");
                     } catch (MocaException mocaEx) {
                        retStatus = mocaEx.getErrorCode();
                     }
                     
                     if(rs != null && retStatus == 0)
                     {
                        retStatus = CMtfUtil.getResults(display);
                        rs        = session.getGlobalMocaResults();
                     }
                  }
                  
                  try {
                     rs = null;
                     retStatus = 0;
                     
                     // The part's lodlvl is selected into :INV_ADJUSTMENT_DSP.lodlvl, which the
                     // explode command and the serial branches read back from the display. A
                     // failure beeps, shows errInvalidPrtnum and calls CMtfUtil.reenter.
                     rs = session.executeDSQL("[select lodlvl into :INV_ADJUSTMENT_DSP.lodlvl from prtmst where prtnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.prtnum") + "'" +
                                              " and prt_client_id = '" + display.getVariable("INV_ADJUSTMENT_DTL.prt_client_id") + "']");
                  } catch (MocaException mocaEx) {
                     retStatus = mocaEx.getErrorCode();
                  }
                  
                  if(rs != null && retStatus == 0)
                  {
                     retStatus = CMtfUtil.getResults(display);
                     rs        = session.getGlobalMocaResults();
                  }
                  
                  if(retStatus != 0)
                  {
                     display.beep();
                     frmMain.promptMessageAnyKey("errInvalidPrtnum");
                     CMtfUtil.reenter(frmMain.getIdentifier());
                  }
                  
                  try {
                     rs = null;
                     retStatus = 0;
                     
                     // String.format fills the placeholders in order; untqty and scanned_qty go in
                     // unquoted, the rest between quotes. newlod is efSerLod and lodlvl the value
                     // just selected. A failure shows errUpdateRfInvadj and runs efReturnFrm.
                     rs = session.executeDSQL(
                        String.format("process rf explode for serial inventory adjustment " +
                           "  where seradj_id = '%s' and stoloc = '%s' " +
                           "  and newlod = '%s' and devcod = '%s' " +
                           "  and lodlvl = '%s' and ser_lvl = '%s' " +
                           "  and prtnum = '%s' " +
                           "  and prt_client_id = '%s' and untqty = %s " +
                           "  and scanned_qty = %s and colnam = '%s'" +
                           "   and invid = '%s' and wh_id = '%s'",
                           display.getVariable("INV_ADJUSTMENT_DSP.seradj_id"),
                           display.getVariable("INV_ADJUSTMENT_DTL.invadjloc"),
                           efSerLod.getText(),
                           display.getVariable("global.devcod"),
                           display.getVariable("INV_ADJUSTMENT_DSP.lodlvl"),
                           efSerLvl.getText(),
                           display.getVariable("INV_ADJUSTMENT_DTL.prtnum"),
                           display.getVariable("INV_ADJUSTMENT_DTL.prt_client_id"),
                           display.getVariable("INV_ADJUSTMENT_DTL.tot_untqty"),
                           display.getVariable("INV_ADJUSTMENT_DTL.scanned_qty"),
                           display.getVariable("INV_ADJUSTMENT_DTL.colnam"),
                           display.getVariable("INV_ADJUSTMENT_DTL.invid"),
                           display.getVariable("global.wh_id")));
                  } catch (MocaException mocaEx) {
                     retStatus = mocaEx.getErrorCode();
                  }
                  
                  if(retStatus != 0)
                  {
                     frmMain.promptMessageAnyKey("errUpdateRfInvadj");
                     newFrm     = display.createFormLogic( efReturnFrm.getText());
                     newFrm.run();
                  }
               }
               
               /* serialization handling */
               if(CMtfUtil.verify(efSerLvl.getText(), "S") == 1 && 
                  CMtfUtil.verify(display.getVariable("INV_ADJUSTMENT_DSP.lodlvl"), "L") == 1)
               {
                  // ser_lvl 'S' with lodlvl 'L' runs sub-level capture, also when the quantities
                  // matched and no explode ran. initialRun and seradj are set to '1', and the id
                  // goes into lodnum or subnum of PRCS_SER_NUM_CAP_SUB depending on colnam.
                  display.setVariable("PRCS_SER_NUM_CAP_SUB.initialRun", "1");
                  
                  display.setVariable("PRCS_SER_NUM_CAP_SUB.prtnum", 
                                      display.getVariable("INV_ADJUSTMENT_DTL.prtnum"));
                  
                  display.setVariable("PRCS_SER_NUM_CAP_SUB.prt_client_id", 
                                      display.getVariable("INV_ADJUSTMENT_DTL.prt_client_id"));
                  if (CMtfUtil.verify(display.getVariable("INV_ADJUSTMENT_DTL.colnam"), "lodnum") == 1)
                  {
                     display.setVariable("PRCS_SER_NUM_CAP_SUB.lodnum", display.getVariable("INV_ADJUSTMENT_DTL.invid"));
                  }
                  else if (CMtfUtil.verify(display.getVariable("INV_ADJUSTMENT_DTL.colnam"), "lodnum") == 0)
                  {
                     display.setVariable("PRCS_SER_NUM_CAP_SUB.subnum", display.getVariable("INV_ADJUSTMENT_DTL.invid"));
                  }
                  display.setVariable("PRCS_SER_NUM_CAP_SUB.seradj", "1");
                  newFrm     = display.createFormLogic("PRCS_SER_NUM_CAP_SUB", MtfConstants.EFlow.SHOW_FORM);
                  newFrm.run();
               }
               
               // ser_lvl 'D' runs detail-level capture: with lodlvl 'L' the id goes into lodnum or
               // subnum by colnam, with lodlvl 'S' it goes into subnum. Any other lodlvl runs no
               // capture form.
               if(CMtfUtil.verify(efSerLvl.getText(), "D") == 1)
               {
                  if(CMtfUtil.verify(display.getVariable("INV_ADJUSTMENT_DSP.lodlvl"), "L") == 1)
                  {
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.initialRun", "1");
                     
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.prtnum", 
                                         display.getVariable("INV_ADJUSTMENT_DTL.prtnum"));
                     
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.prt_client_id", 
                                         display.getVariable("INV_ADJUSTMENT_DTL.prt_client_id"));
                     
                     if (CMtfUtil.verify(display.getVariable("INV_ADJUSTMENT_DTL.colnam"), "lodnum") == 1)
                     {
                        display.setVariable("PRCS_SER_NUM_CAP_DTL.lodnum", display.getVariable("INV_ADJUSTMENT_DTL.invid"));
                     }
                     else if (CMtfUtil.verify(display.getVariable("INV_ADJUSTMENT_DTL.colnam"), "lodnum") == 0)
                     {
                        display.setVariable("PRCS_SER_NUM_CAP_DTL.subnum", display.getVariable("INV_ADJUSTMENT_DTL.invid"));
                     }
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.seradj", "1");
                     newFrm     = display.createFormLogic("PRCS_SER_NUM_CAP_DTL", MtfConstants.EFlow.SHOW_FORM);
                     newFrm.run();
                  }
                  else if(CMtfUtil.verify(display.getVariable("INV_ADJUSTMENT_DSP.lodlvl"), "L") == 0 && 
                          CMtfUtil.verify(display.getVariable("INV_ADJUSTMENT_DSP.lodlvl"), "S") == 1)
                  {
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.initialRun", "1");
                     
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.prtnum", 
                                         display.getVariable("INV_ADJUSTMENT_DTL.prtnum"));
                     
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.prt_client_id", 
                                         display.getVariable("INV_ADJUSTMENT_DTL.prt_client_id"));
                     
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.subnum", display.getVariable("INV_ADJUSTMENT_DTL.invid"));
                     display.setVariable("PRCS_SER_NUM_CAP_DTL.seradj", "1");
                     
                     newFrm     = display.createFormLogic("PRCS_SER_NUM_CAP_DTL", MtfConstants.EFlow.SHOW_FORM);
                     newFrm.run();
                  }
               }
            }
            
            // lodlvl on INV_ADJUSTMENT_DSP is reset to 'L' before the return form, as on the
            // create and delete paths.
            display.setVariable("INV_ADJUSTMENT_DSP.lodlvl", "L");
            newFrm     = display.createFormLogic(efReturnFrm.getText());
            newFrm.run();
         }
         
         // Delete path: validate against the threshold with the detail's total quantity, handle
         // approval, confirm, warn about open picks, then call process rf inventory adjust delete
         // inventory at the level named by INV_ADJUSTMENT_DTL.colnam and return to efReturnFrm.
         if (CMtfUtil.verify(efAction.getText(), "D") == 1)
         {
            try {
               rs = null;
               retStatus = 0;
               // tot_untqty is written without quotes, so it has to hold a number in text form.
               rs = session.executeDSQL (
                  "validate inventory adjustment for threshold " + 
                  "    where wh_id  = '" + display.getVariable("global.wh_id") + "'" +
                  "      and prtnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.prtnum") + "'" +
                  "       and prt_client_id = '" + display.getVariable("INV_ADJUSTMENT_DTL.prt_client_id") + "'" +
                  "       and inv_adj_qty   = " + display.getVariable("INV_ADJUSTMENT_DTL.tot_untqty") +
                  "       and usr_id        = '" + display.getVariable("global.usr_id") + "'");
            } catch(MocaException mocaEx) {
               retStatus = mocaEx.getErrorCode();
            }
            
            if(rs != null && retStatus == 0)
            {
               retStatus = CMtfUtil.getResults(display);
               rs          = session.getGlobalMocaResults();
            }
            
            // As on the create path, a failed validation starts a new INV_ADJUSTMENT_REF form
            // logic.
            if (retStatus != 0)
            {
               frmMain.displayErrorMessage( );
               newFrm     = display.createFormLogic("INV_ADJUSTMENT_REF");
               newFrm.run();
            }
            else if (retStatus == 0)
            {
               efUserallowed.setText(CMtfUtil.getValue(rs, "userallowed"));      	 
               
               if (CMtfUtil.verify(efUserallowed.getText(), "0") == 1)
               {
                  // Delete approval branch: errInvAdjSupApp comes first here, before the location
                  // gets locsts 'L' and cipflg 1, the rf_invadj row gets app_req_flg 1, the
                  // references and scanned_qty 0, and the approval event is raised for the
                  // detail's location and quantity. invadjloc is then cleared and
                  // INV_ADJUSTMENT_DSP runs.
                  frmMain.promptMessageAnyKey("errInvAdjSupApp");
                  
                  try {
                     rs = null;
                     retStatus = 0;
                     rs = session.executeDSQL(" [update locmst      set locsts ='L'," +
                                              "         cipflg = 1    where stoloc = '" + display.getVariable("INV_ADJUSTMENT_DTL.invadjloc") + "'" +
                                              "    and wh_id  = '" + display.getVariable("global.wh_id") + "']");
                  } catch (MocaException mocaEx) {
                     retStatus = mocaEx.getErrorCode();
                  }
                  
                  try {
                     rs = null;
                     retStatus = 0;
                     
                     // Rows are matched on the detail's invadjloc and oprcod, with invid compared
                     // to lodnum through the same 'qq' nvl filler as on the create path.
                     rs = session.executeDSQL("[update rf_invadj             set app_req_flg = 1," +
                                              "         reacod   = '" + escapeQuotes(efReacod.getText()) + "'," +
                                              "        adj_ref2 = '" + escapeQuotes(efAdjRef2.getText()) + "'," +
                                              "        adj_ref1 = '" + escapeQuotes(efAdjRef1.getText()) + "'," +
                                              "        scanned_qty = 0                          " +
                                              "  where stoloc   = '" + display.getVariable("INV_ADJUSTMENT_DTL.invadjloc") + "'" +
                                              "   and devcod   = '" + display.getVariable("global.devcod") + "'" +
                                              "   and oprcod   = '" + display.getVariable("INV_ADJUSTMENT_DTL.oprcod") + "'" +
                                              "   and wh_id    = '" + display.getVariable("global.wh_id") + "'" +
                                              "   and nvl(lodnum, 'qq')  = nvl('" + display.getVariable("INV_ADJUSTMENT_DTL.invid") + "','qq')]");
                  } catch (MocaException mocaEx) {
                     retStatus = mocaEx.getErrorCode();
                  }
                  
                  try {
                     rs = null;
                     retStatus = 0;
                     rs = session.executeDSQL(
                        "raise ems event for adjustment approval                                 where usr_id        = '" + display.getVariable("global.usr_id") + "'" +
                        "                                   and stoloc        = '" + display.getVariable("INV_ADJUSTMENT_DTL.invadjloc") + "'" +
                        "                                   and inv_adj_qty   = '" + display.getVariable("INV_ADJUSTMENT_DTL.tot_untqty") + "'" +
                        "                                   and prtnum        = '" + display.getVariable("INV_ADJUSTMENT_DTL.prtnum") + "'" +
                        "                                   and prt_client_id = '" + display.getVariable("INV_ADJUSTMENT_DTL.prt_client_id") + "'" +
                        "                                  and wh_id         = '" + display.getVariable("global.wh_id") + "'");
                  } catch(MocaException mocaEx) {
                     retStatus = mocaEx.getErrorCode();
                  }
                  
                  display.clearField("INV_ADJUSTMENT_DTL.invadjloc");
                  newFrm     = display.createFormLogic("INV_ADJUSTMENT_DSP");
                  newFrm.run();
               }
               
               if (CMtfUtil.verify(efUserallowed.getText(), "1") == 1)
               {
                  // Allowed branch: removes this device's rf_invadj rows keyed by the
                  // INV_ADJUST_IDENTIFY location, oprcod and lodnum.
                  try {
                     rs = null;
                     retStatus = 0;
                     
                     rs = session.executeDSQL("[delete from rf_invadj                          where stoloc   = '" + display.getVariable("INV_ADJUST_IDENTIFY.stoloc") + "'" +
                                              "                            and devcod   = '" + display.getVariable("global.devcod") + "'" +
                                              "                            and oprcod   = '" + display.getVariable("INV_ADJUST_IDENTIFY.oprcod") + "'" +
                                              "                            and wh_id    = '" + display.getVariable("global.wh_id") + "'" +
                                              "                           and lodnum   = '" + display.getVariable("INV_ADJUST_IDENTIFY.lodnum") + "']");
                  } catch (MocaException mocaEx) {
                     retStatus = mocaEx.getErrorCode();
                  }
               }  
            }
            
            // A result of 0 from dlgOkToDeleteInventory runs efReturnFrm; the delete steps follow
            // if that returns.
            if(frmMain.promptMessageYN("dlgOkToDeleteInventory") == 0)
            {
               newFrm     = display.createFormLogic( efReturnFrm.getText());
               newFrm.run();
            }
            
            try {
               rs = null;
               retStatus = 0;
               // Same open-pick count as the update path, with INV_ADJUSTMENT_DTL.invid used as
               // the load number.
               rs = session.executeDSQL(
                  " [select count(pckwrk_hdr.wrkref) wrkcount     from pckwrk_hdr     join (select i1.stoloc," +
                  "                  i1.lodnum,                  sum(i3.untqty)lodqty,                  i3.prt_client_id," +
                  "                  i3.prtnum             from invlod i1             join invsub i2" +
                  "               on i2.lodnum = i1.lodnum             join invdtl i3               on i3.subnum = i2.subnum" +
                  "            where i1.lodnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.invid") + "'" +
                  "           group by i1.stoloc, " +
                  "                    i1.lodnum, " +
                  "                    i3.prtnum, " +
                  "                    i3.prt_client_id) lodinfo " +
                  "      on pckwrk_hdr.srcloc = lodinfo.stoloc " +
                  "     and pckwrk_hdr.pckqty - pckwrk_hdr.appqty = " +
                  "         lodinfo.lodqty" +
                  "     and pckwrk_hdr.prt_client_id = " +
                  "         lodinfo.prt_client_id" +
                  "     and pckwrk_hdr.prtnum = lodinfo.prtnum " +
                  "   where pckwrk_hdr.wh_id = '" + display.getVariable("global.wh_id") + "'" +
                  "     and pckwrk_hdr.pcksts != 'C'" +
                  "     and pckwrk_hdr.lodlvl = 'L']");
            }   
            catch (MocaException mocaEx) {
               retStatus = mocaEx.getErrorCode();
            }
            
            if(retStatus == 0)
            {
               rs.next();
               wrkcount = rs.getInt("wrkcount");
               if(wrkcount > 0)
               {
                  try {
                     rs = null;
                     retStatus = 0;
                     // Lists the distinct look-alike loads instead of counting them;
                     // rs.getRowCount() then takes the place of cntlod in the same comparison.
                     rs = session.executeDSQL(
                        "[select distinct(loads.lodnum)        from (select i.stoloc," +
                        "                    i.lodnum,                    sum(d.untqty)lodqty," +
                        "                    d.prt_client_id,                     d.prtnum" +
                        "                from invlod i                join invsub s                  on s.lodnum = i.lodnum" +
                        "                join invdtl d                  on d.subnum = s.subnum" +
                        "              where i.stoloc = (select stoloc                                  from invlod" +
                        "                                 where lodnum ='" + display.getVariable("INV_ADJUSTMENT_DTL.invid") + "'" +
                        "                                  and wh_id ='" + display.getVariable("global.wh_id") + "' )" +
                        "             group by i.stoloc, " +
                        "                      i.lodnum, " +
                        "                      d.prtnum, " +
                        "                      d.prt_client_id)  loads " +
                        "        join " +
                        "             (select i1.stoloc," +
                        "                     i1.lodnum," +
                        "                     sum(i3.untqty)lodqty," +
                        "                     i3.prt_client_id," +
                        "                     i3.prtnum " +
                        "                from invlod i1 " +
                        "               join invsub i2 " +
                        "                 on i2.lodnum = i1.lodnum " +
                        "               join invdtl i3 " +
                        "                 on i3.subnum = i2.subnum " +
                        "              where i1.lodnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.invid") + "'" +
                        "                and i1.wh_id = '" + display.getVariable("global.wh_id") + "'" +
                        "              group by i1.stoloc, " +
                        "                       i1.lodnum, " +
                        "                       i3.prtnum, " +
                        "                       i3.prt_client_id)lodinfo " +
                        "          on  loads.lodqty = lodinfo.lodqty " +
                        "          and loads.stoloc = lodinfo.stoloc " +
                        "          and loads.prtnum = lodinfo.prtnum " +
                        "   and loads.prt_client_id =lodinfo.prt_client_id " +
                        "          where exists " +
                        "         (select 'x' " +
                        "                  from invlod ivl, " +
                        "                       invsub ivs, " +
                        "                       invdtl ivd  " +
                        "                 where ivl.lodnum = ivs.lodnum " +
                        "                   and ivs.subnum = ivd.subnum " +
                        "                   and ivl.lodnum = loads.lodnum " +
                        " having (count(distinct ivd.prtnum||ivd.prt_client_id)=1))]"
                     );
                  } catch (MocaException mocaEx) {
                     retStatus = mocaEx.getErrorCode();
                  }
                  
                  if (retStatus == 0)
                  {
                     // e.g. 2 rows against 3 picks asks errLoadPickExistAgainstLoad; a result of 0
                     // here runs efReturnFrm rather than INV_ADJUST.
                     if(rs.getRowCount() <= wrkcount)
                     {
                        if (frmMain.promptMessageYN("errLoadPickExistAgainstLoad") == 0)
                        {
                           newFrm     = display.createFormLogic( efReturnFrm.getText());
                           newFrm.run();
                        }	
                     }
                  }
                  else if(retStatus != WMDErrors.eDB_NO_ROWS_AFFECTED)
                     frmMain.displayErrorMessage();
               }
            }  
            
            // colnam picks the level of the delete: 'lodnum' passes actual_invid as lodnum with
            // lodlvl 'L', 'subnum' as subnum with 'S', 'dtlnum' as dtlnum with 'D'. Every value is
            // quoted, including untcas, untpak and untqty, and udiaMocaClause is appended.
            if(CMtfUtil.verify(display.getVariable("INV_ADJUSTMENT_DTL.colnam"), "lodnum") == 1)
            {
               try {
                  rs = null;
                  retStatus = 0;
                  
                  execSQL = " process rf inventory adjust delete inventory " +
                            "  where dstloc = '" + display.getVariable("INV_ADJUSTMENT_DTL.dstloc") + "'" +
                            "   and lodnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.actual_invid") + "'" +
                            "   and sesnum = '" + display.getVariable("INIT_POLICIES.sesnum") + "'" +
                            "   and lodlvl = 'L'" +
                            "    and devcod = '" + display.getVariable("global.devcod") + "'" +
                            "   and stoloc = '" + display.getVariable("INV_ADJUSTMENT_DTL.invadjloc") + "'" +
                            "   and oprcod = '" + display.getVariable("INV_ADJUSTMENT_DTL.oprcod") + "'" +
                            "   and prtnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.prtnum") + "'" +
                            "   and prt_client_id = '" + display.getVariable("INV_ADJUSTMENT_DTL.prt_client_id") + "'" +
                            "   and invsts = '" + display.getVariable("INV_ADJUSTMENT_DTL.invsts") + "'" +
                            "   and lotnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.lotnum") + "'" +
                            "   and sup_lotnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.sup_lotnum") + "'" +
                            "   and orgcod = '" + display.getVariable("INV_ADJUSTMENT_DTL.orgcod") + "'" +
                            "   and revlvl = '" + display.getVariable("INV_ADJUSTMENT_DTL.revlvl") + "'" +
                            "   and supnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.supnum") + "'" +
                            "   and untcas = '" + display.getVariable("INV_ADJUSTMENT_DTL.untcas") + "'" +
                            "   and untpak = '" + display.getVariable("INV_ADJUSTMENT_DTL.untpak") + "'" +
                            "   and adj_ref1 = '" + escapeQuotes(efAdjRef1.getText()) + "'" +
                            "   and adj_ref2 = '" + escapeQuotes(efAdjRef2.getText()) + "'" +
                            "   and reacod = '" + escapeQuotes(efReacod.getText()) + "'" +
                            "   and untqty = '" + display.getVariable("INV_ADJUSTMENT_DTL.tot_untqty") + "'" +
                            "   and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                            "   and mandte = '" + display.getVariable("INV_ADJUSTMENT_DTL.moca_mandte") + "'" +
                            "   and expire_dte = '" + display.getVariable("INV_ADJUSTMENT_DTL.moca_expire_dte") + "' " +
                            udiaMocaClause;
                  
                  rs = session.executeDSQL(execSQL);
               } catch (MocaException mocaEx) {
                  retStatus = mocaEx.getErrorCode();
               }
               // eINT_NO_AVAIL_QTY shows errDelCommittedInv and any other code
               // errDeletingInventory, followed by a run of efReturnFrm; INV_ADJUSTMENT_DSP.lodlvl
               // is then reset to 'L' and efReturnFrm runs.
               if (retStatus != 0)
               {
                  display.beep();
                  if(retStatus == WMDErrors.eINT_NO_AVAIL_QTY)
                     frmMain.promptMessageAnyKey("errDelCommittedInv");              
                  else
                     frmMain.promptMessageAnyKey("errDeletingInventory");
                  newFrm     = display.createFormLogic( efReturnFrm.getText());
                  newFrm.run();
               }
               display.setVariable("INV_ADJUSTMENT_DSP.lodlvl", "L");
               newFrm     = display.createFormLogic( efReturnFrm.getText());
               newFrm.run(); 	
            }
            
            // Sub level: the same command with subnum and lodlvl 'S'.
            if(CMtfUtil.verify(display.getVariable("INV_ADJUSTMENT_DTL.colnam"), "subnum") == 1)
            {
               try {
                  rs = null;
                  retStatus = 0;
                  
                  execSQL = " process rf inventory adjust delete inventory " +
                            "  where dstloc = '" + display.getVariable("INV_ADJUSTMENT_DTL.dstloc") + "'" +
                            "   and subnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.actual_invid") + "'" +
                            "   and sesnum = '" + display.getVariable("INIT_POLICIES.sesnum") + "'" +
                            "   and lodlvl = 'S'" +
                            "    and devcod = '" + display.getVariable("global.devcod") + "'" +
                            "   and stoloc = '" + display.getVariable("INV_ADJUSTMENT_DTL.invadjloc") + "'" +
                            "   and oprcod = '" + display.getVariable("INV_ADJUSTMENT_DTL.oprcod") + "'" +
                            "   and prtnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.prtnum") + "'" +
                            "   and prt_client_id = '" + display.getVariable("INV_ADJUSTMENT_DTL.prt_client_id") + "'" +
                            "   and invsts = '" + display.getVariable("INV_ADJUSTMENT_DTL.invsts") + "'" +
                            "   and lotnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.lotnum") + "'" +
                            "   and sup_lotnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.sup_lotnum") + "'" +
                            "   and orgcod = '" + display.getVariable("INV_ADJUSTMENT_DTL.orgcod") + "'" +
                            "   and revlvl = '" + display.getVariable("INV_ADJUSTMENT_DTL.revlvl") + "'" +
                            "   and supnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.supnum") + "'" +
                            "   and untcas = '" + display.getVariable("INV_ADJUSTMENT_DTL.untcas") + "'" +
                            "   and untpak = '" + display.getVariable("INV_ADJUSTMENT_DTL.untpak") + "'" +
                            "   and adj_ref1 = '" + escapeQuotes(efAdjRef1.getText()) + "'" +
                            "   and adj_ref2 = '" + escapeQuotes(efAdjRef2.getText()) + "'" +
                            "   and reacod = '" + escapeQuotes(efReacod.getText()) + "'" +
                            "   and untqty = '" + display.getVariable("INV_ADJUSTMENT_DTL.tot_untqty") + "'" +
                            "   and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                            "   and mandte = '" + display.getVariable("INV_ADJUSTMENT_DTL.moca_mandte") + "'" +
                            "   and expire_dte = '" + display.getVariable("INV_ADJUSTMENT_DTL.moca_expire_dte") + "' " +
                            udiaMocaClause;
                  rs = session.executeDSQL(execSQL);
               } catch (MocaException mocaEx) {
                  retStatus = mocaEx.getErrorCode();
               }
               
               if (retStatus != 0)
               {
                  display.beep();
                  if(retStatus == WMDErrors.eINT_NO_AVAIL_QTY)
                     frmMain.promptMessageAnyKey("errDelCommittedInv");
                  else
                     frmMain.promptMessageAnyKey("errDeletingInventory");
                  newFrm     = display.createFormLogic( efReturnFrm.getText());
                  newFrm.run();
               }
               display.setVariable("INV_ADJUSTMENT_DSP.lodlvl", "L");
               newFrm     = display.createFormLogic( efReturnFrm.getText());
               newFrm.run(); 
            }
            
            // Detail level: the same command with dtlnum and lodlvl 'D'.
            if(CMtfUtil.verify(display.getVariable("INV_ADJUSTMENT_DTL.colnam"), "dtlnum") == 1)
            {
               try {
                  rs = null;
                  retStatus = 0;
                  
                  execSQL = " process rf inventory adjust delete inventory " +
                            "  where dstloc = '" + display.getVariable("INV_ADJUSTMENT_DTL.dstloc") + "'" +
                            "   and dtlnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.actual_invid") + "'" +
                            "   and sesnum = '" + display.getVariable("INIT_POLICIES.sesnum") + "'" +
                            "   and lodlvl = 'D'" +
                            "    and devcod = '" + display.getVariable("global.devcod") + "'" +
                            "   and stoloc = '" + display.getVariable("INV_ADJUSTMENT_DTL.invadjloc") + "'" +
                            "   and oprcod = '" + display.getVariable("INV_ADJUSTMENT_DTL.oprcod") + "'" +
                            "   and prtnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.prtnum") + "'" +
                            "   and prt_client_id = '" + display.getVariable("INV_ADJUSTMENT_DTL.prt_client_id") + "'" +
                            "   and invsts = '" + display.getVariable("INV_ADJUSTMENT_DTL.invsts") + "'" +
                            "   and lotnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.lotnum") + "'" +
                            "   and sup_lotnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.sup_lotnum") + "'" +
                            "   and orgcod = '" + display.getVariable("INV_ADJUSTMENT_DTL.orgcod") + "'" +
                            "   and revlvl = '" + display.getVariable("INV_ADJUSTMENT_DTL.revlvl") + "'" +
                            "   and supnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.supnum") + "'" +
                            "   and untcas = '" + display.getVariable("INV_ADJUSTMENT_DTL.untcas") + "'" +
                            "   and untpak = '" + display.getVariable("INV_ADJUSTMENT_DTL.untpak") + "'" +
                            "   and adj_ref1 = '" + escapeQuotes(efAdjRef1.getText()) + "'" +
                            "   and adj_ref2 = '" + escapeQuotes(efAdjRef2.getText()) + "'" +
                            "   and reacod = '" + escapeQuotes(efReacod.getText()) + "'" +
                            "   and untqty = '" + display.getVariable("INV_ADJUSTMENT_DTL.tot_untqty") + "'" +
                            "   and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                            "   and mandte = '" + display.getVariable("INV_ADJUSTMENT_DTL.moca_mandte") + "'" +
                            "   and expire_dte = '" + display.getVariable("INV_ADJUSTMENT_DTL.moca_expire_dte") + "' " +
                            udiaMocaClause;
                  
                  rs = session.executeDSQL(execSQL);
               } catch (MocaException mocaEx) {
                  retStatus = mocaEx.getErrorCode();
               }
               
               if (retStatus != 0)
               {
                  display.beep();
                  if(retStatus == WMDErrors.eINT_NO_AVAIL_QTY)
                     frmMain.promptMessageAnyKey("errDelCommittedInv");
                  else
                     frmMain.promptMessageAnyKey("errDeletingInventory");
                  newFrm     = display.createFormLogic( efReturnFrm.getText());
                  newFrm.run();
               }
               display.setVariable("INV_ADJUSTMENT_DSP.lodlvl", "L");
               newFrm     = display.createFormLogic( efReturnFrm.getText());
               newFrm.run(); 
            }
            
            // With an empty colnam the delete names no inventory id and no lodlvl, so it works
            // from the part, attributes and location alone. On error only the message is shown
            // here before the lodlvl reset and the return form.
            if(CMtfUtil.length(display.getEntryField("INV_ADJUSTMENT_DTL.colnam")) == 0)
            { 
               try {
                  rs = null;
                  retStatus = 0;
                  
                  execSQL = "process rf inventory adjust delete inventory where dstloc = '" + display.getVariable("INV_ADJUSTMENT_DTL.dstloc") + "'" +
                            " and  sesnum = '" + display.getVariable("INIT_POLICIES.sesnum") + "'" +
                            " and devcod = '" + display.getVariable("global.devcod") + "'" +
                            " and stoloc = '" + display.getVariable("INV_ADJUSTMENT_DTL.invadjloc") + "'" +
                            " and oprcod = '" + display.getVariable("INV_ADJUSTMENT_DTL.oprcod") + "'" +
                            " and prtnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.prtnum") + "'" +
                            " and prt_client_id = '" + display.getVariable("INV_ADJUSTMENT_DTL.prt_client_id") + "'" +
                            " and invsts = '" + display.getVariable("INV_ADJUSTMENT_DTL.invsts") + "'" +
                            " and lotnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.lotnum") + "'" +
                            " and sup_lotnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.sup_lotnum") + "'" +
                            " and orgcod = '" + display.getVariable("INV_ADJUSTMENT_DTL.orgcod") + "'" +
                            " and revlvl = '" + display.getVariable("INV_ADJUSTMENT_DTL.revlvl") + "'" +
                            " and supnum = '" + display.getVariable("INV_ADJUSTMENT_DTL.supnum") + "'" +
                            " and untcas = '" + display.getVariable("INV_ADJUSTMENT_DTL.untcas") + "'" +
                            " and untpak = '" + display.getVariable("INV_ADJUSTMENT_DTL.untpak") + "'" +
                            " and untqty = '" + display.getVariable("INV_ADJUSTMENT_DTL.tot_untqty") + "'" +
                            " and adj_ref1 = '" + escapeQuotes(efAdjRef1.getText()) + "'" +
                            " and adj_ref2 = '" + escapeQuotes(efAdjRef2.getText()) + "'" +
                            " and reacod = '" + escapeQuotes(efReacod.getText()) + "'" +
                            " and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                            " and mandte = '" + display.getVariable("INV_ADJUSTMENT_DTL.moca_mandte") + "'" +
                            " and expire_dte = '" + display.getVariable("INV_ADJUSTMENT_DTL.moca_expire_dte") + "' " +
                            udiaMocaClause;
                  
                  rs = session.executeDSQL(execSQL);
               } catch (MocaException mocaEx) {
                  retStatus = mocaEx.getErrorCode();
               }
               
               if (retStatus != 0)
               {
                  display.beep();
                  if(retStatus == WMDErrors.eINT_NO_AVAIL_QTY)
                     frmMain.promptMessageAnyKey("errDelCommittedInv");
                  else
                     frmMain.promptMessageAnyKey("errDeletingInventory");
               }
               display.setVariable("INV_ADJUSTMENT_DSP.lodlvl", "L");
               newFrm     = display.createFormLogic( efReturnFrm.getText());
               newFrm.run(); 
            }
            
            // Final run of the return form at the end of the delete path.
            newFrm     = display.createFormLogic( efReturnFrm.getText());
            newFrm.run(); 
         }
         
         // Reached once the chosen block finishes, and directly for an action that matches none of
         // the three.
         return false;
      }
   }
   
   /**
    * This class represents a form interface object with the
    * same name.  It encapsulates several actions related to
    * that form interface command.
    */
   private class FkeyBackCommand extends ACommand
   {
      public FkeyBackCommand()
      {
         super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
      }

      private static final long serialVersionUID = 0L;

      @Override
      public void execute(
         IContainer     _container) throws
                                    NullPointerException,
                                    ClassNotFoundException,
                                    XFormAlreadyOnStack,
                                    XInvalidState,
                                    XInvalidRequest,
                                    XInvalidArg,
                                    XFailedRequest,
                                    MocaException
      {
         AFormLogic newFrm = null;
         int retStatus = 0;
         
         // For a create, the rf_invasset_adj rows for this device and load are deleted before
         // leaving, as the create path's confirmation branch in onFormExit does; any error is
         // shown but does not stop the return.
         if (CMtfUtil.verify(efAction.getText(), "C") == 1)
         {
            display.beep();
            
            if(frmMain.promptMessageYN("dlgOkToSkipCreate") == 1)
            {
               try {
                  retStatus = 0;
                  session.executeDSQL(
                     "[delete from rf_invasset_adj                                     where devcod = '" + display.getVariable("global.devcod") + "'" + 
                     "                                       and wh_id  = '" + display.getVariable("global.wh_id") + "'" + 
                     "                                      and lodnum = '" + display.getVariable("INV_ADJUST_IDENTIFY.lodnum") + "'" +
                     "] catch(-1403)"
                  );
               } catch (MocaException mocaEx) {
                  retStatus = mocaEx.getErrorCode();
               }
               
               if(retStatus != 0)
               { 
                  frmMain.displayErrorMessage();
               }  
               newFrm = display.createFormLogic( efReturnFrm.getText());
               newFrm.run(); 
               frmMain.formBack();
            }
         }  
         // Update and delete need no cleanup before returning; only the question text differs.
         if (CMtfUtil.verify(efAction.getText(), "U") == 1)
         {
            display.beep();
            if(frmMain.promptMessageYN("dlgOkToSkipUpdate") == 1)
            {
               newFrm = display.createFormLogic( efReturnFrm.getText());
               newFrm.run(); 
               frmMain.formBack();
            }
         }
         
         if (CMtfUtil.verify(efAction.getText(), "D") == 1)
         {
            display.beep();
            if(frmMain.promptMessageYN("dlgOkToSkipDelete") == 1)
            {  
               newFrm = display.createFormLogic( efReturnFrm.getText());
               newFrm.run(); 
               frmMain.formBack();
            }
         }
      }
   }
}

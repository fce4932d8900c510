/*
 * Runs the slot deposit screen for picked goods. On form entry it loads pick and slot details for
 * the current work reference, picks which fields to show, and runs the unit-of-measure form to
 * fill quantity and unit. When the slot field is left, it validates the scanned slot. In asset
 * slot deposit mode it may also move the pick work to another slot, identify a new asset and
 * create the pick list slot load. Data passes between this form and others through named display
 * variables such as UNDIR_LIST_PICK.list_id and SLOT_DEPOSIT.asset_typ. showByDepositType sets
 * isNewSlotLoadNumber, and the slot exit handler reads it right after that call to decide whether
 * to create the slot load row.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.MtfConstants.EFlow;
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
import com.belberen.wmd.mtfutil.CAssetIdentifyUtil;

public class SlotDeposit extends AFormLogic
{
   /**
    * Holds every field of the form; hidden fields in it carry values between the handlers and are
    * never shown.
    */
   public IFormSegment segDef;
   public IEntryField efAssetLoad;
   public IEntryField efAssetTyp;
   public IEntryField efNewAssetTyp;
   public IEntryField efBtoSeqnum;
   public IEntryField efSlotLodnum;
   public IEntryField efDspslot;
   /**
    * Slot currently assigned to the pick work in asset slot deposit mode; the slot exit handler
    * compares the scanned slot against it to tell a slot change from a confirmation.
    */
   public IEntryField efAssetslot;
   public IEntryField efSlotAssetId;
   public IEntryField efJunk;
   public IEntryField efLodnum;
   public IEntryField efPckqty;
   public IEntryField efPrtClientId;
   public IEntryField efPrtnum;
   public IEntryField efPrtnumInd;
   public IEntryField efPrtdsc;
   public IEntryField efSlot;
   /**
    * "1" selects asset slot deposit mode, both in the slot exit handler and in showByDepositType.
    */
   public IEntryField efAssetSlotdepFlg;
   /**
    * "1" selects plain slot deposit display; showByDepositType tests it before the asset flag, so
    * it wins when both flags are "1".
    */
   public IEntryField efSlotdepFlg;
   public IEntryField efUntqty;
   public IEntryField efUomcod;
   public IEntryField efWrkref;
   /**
    * Comma separated work references that the slot exit handler updates one by one when the slot
    * changes.
    */
   public IEntryField efWrkreflst;
   public IEntryField efSlotAssetTyp;
   /**
    * Scratch field used to build the OLDSLOT/NEWSLOT parameter text for the change-slot prompt.
    */
   public IEntryField efParmList;
   public IEntryField efAssetId;

   public ICommand cmdFkeyBack;
   public ICommand cmdFkeyItmDtl;
   public ICommand cmdFkeyAvailableSlot;

   /**
    * Set true by showByDepositType whenever the slot load number was not found as a stored slot
    * load and a number was found or generated.
    */
   public boolean isNewSlotLoadNumber;

   /**
    * Hidden fields are created first and only hold values; the visible fields show pick details
    * and are disabled. efSlot is the only field that is enabled and required, and SlotActions is
    * attached to it so leaving it runs the validation in onFieldExit.
    */
   public SlotDeposit(IDisplay _display) throws Exception
   {
      super(_display);
      this.frmMain = this.display.createForm("SLOT_DEPOSIT");
      this.actSlotDeposit = new SlotDepositActions();
      this.frmMain.addWidgetAction(this.actSlotDeposit);
      this.segDef = this.frmMain.createSegment("segDef", false);

      // Receives the columns that the pick slot information query discards into :junk.
      this.efJunk = this.segDef.createEntryField("junk");
      this.efJunk.setVisible(false);

      this.efWrkref = this.segDef.createEntryField("wrkref");
      this.efWrkref.setVisible(false);

      this.efNewAssetTyp = this.segDef.createEntryField("new_asset_typ");
      this.efNewAssetTyp.setVisible(false);

      this.efAssetLoad = this.segDef.createEntryField("asset_load");
      this.efAssetLoad.setVisible(false);

      this.efAssetId = this.segDef.createEntryField("asset_id","LblAssetId");
      this.efAssetId.setVisible(false);
      this.efAssetId.setEnabled(false);

      this.efSlotdepFlg = this.segDef.createEntryField("slotdep_flg");
      this.efSlotdepFlg.setVisible(false);

      this.efAssetSlotdepFlg =
            this.segDef.createEntryField("asset_slotdep_flg");
      this.efAssetSlotdepFlg.setVisible(false);

      this.efAssetTyp = this.segDef.createEntryField("asset_typ");
      this.efAssetTyp.setVisible(false);

      this.efSlotAssetTyp = this.segDef.createEntryField("slot_asset_typ");
      this.efSlotAssetTyp.setVisible(false);

      this.efWrkreflst = this.segDef.createEntryField("wrkref_lst");
      this.efWrkreflst.setVisible(false);

      this.frmMain.setTitle("ttlSlotDeposit");

      this.efLodnum = this.segDef.createEntryField("lodnum", "LblLodnum");
      this.efLodnum.setEnabled(false);
      this.efLodnum.setVisible(true);
      this.efLodnum.setEntryRequired(false);

      this.efPrtnum = this.segDef.createEntryField("prtnum", "LblPrtnum");
      this.efPrtnum.setEnabled(false);
      this.efPrtnum.setVisible(true);
      this.efPrtnum.setEntryRequired(false);

      // Marker field whose text is set to "*"; setPrtnumIndicator shows it when the part number is
      // wider than its field.
      this.efPrtnumInd = this.segDef.createEntryField("prtnumInd");
      this.efPrtnumInd.setEnabled(false);
      this.efPrtnumInd.setVisible(false);
      this.efPrtnumInd.setText("*");

      this.efPrtdsc = this.segDef.createEntryField("prtdsc");
      this.efPrtdsc.setEnabled(false);
      this.efPrtdsc.setVisible(true);
      this.efPrtdsc.setEntryRequired(false);

      this.efPrtClientId = this.segDef.createEntryField("prt_client_id",
            "LblPrtClientId");
      this.efPrtClientId.setEnabled(false);
      this.efPrtClientId.setVisible(true);
      this.efPrtClientId.setEntryRequired(false);

      this.efPckqty = this.segDef.createEntryField("pckqty", "LblPckqty");
      this.efPckqty.setEnabled(false);
      this.efPckqty.setVisible(true);
      this.efPckqty.setEntryRequired(false);

      this.efUomcod = this.segDef.createEntryField("uomcod");
      this.efUomcod.setEnabled(false);
      this.efUomcod.setVisible(true);
      this.efUomcod.setEntryRequired(false);

      this.efParmList = this.segDef.createEntryField("parm_list");
      this.efParmList.setVisible(false);

      this.efUntqty = this.segDef.createEntryField("untqty");
      this.efUntqty.setVisible(false);

      this.efBtoSeqnum = this.segDef.createEntryField("bto_seqnum", "LblBtoseqnum");
      this.efBtoSeqnum.setEnabled(false);
      this.efBtoSeqnum.setVisible(false);
      this.efBtoSeqnum.setEntryRequired(false);

      this.efSlotLodnum = this.segDef.createEntryField("slot_lodnum", "LblSlotlodnum");
      this.efSlotLodnum.setEnabled(false);
      this.efSlotLodnum.setVisible(false);
      this.efSlotLodnum.setEntryRequired(false);

      this.efDspslot = this.segDef.createEntryField("dspslot", "LblDspslot");
      this.efDspslot.setEnabled(false);
      this.efDspslot.setVisible(false);
      this.efDspslot.setEntryRequired(false);

      this.efAssetslot = this.segDef.createEntryField("assetslot", "LblAssetslot");
      this.efAssetslot.setEnabled(false);
      this.efAssetslot.setVisible(false);
      this.efAssetslot.setEntryRequired(false);

      this.efSlotAssetId = this.segDef.createEntryField("asset_slot_id", "LblAssetSlotId");
      this.efSlotAssetId.setEnabled(false);
      this.efSlotAssetId.setVisible(false);
      this.efSlotAssetId.setEntryRequired(false);

      this.efSlot = this.segDef.createEntryField("slot", "LblSlot");
      this.efSlot.setEnabled(true);
      this.efSlot.setVisible(true);
      this.efSlot.setEntryRequired(true);

      this.actSlot = new SlotActions();
      this.efSlot.addWidgetAction(this.actSlot);

      // The default cancel command is unbound, and FkeyBack is bound below to go back a form
      // instead.
      this.frmMain.unbind(this.frmMain.getCancelCommand());

      // The three function key commands are bound to the form but start hidden.
      this.cmdFkeyBack = new FkeyBackCommand();
      this.cmdFkeyBack.setVisible(false);
      this.frmMain.bind(this.cmdFkeyBack);
      this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

      this.cmdFkeyItmDtl = new FkeyItmDtlCommand();
      this.cmdFkeyItmDtl.setVisible(false);
      this.frmMain.bind(this.cmdFkeyItmDtl);
      this.cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

      this.cmdFkeyAvailableSlot = new FkeyAvailableSlotCommand();
      this.cmdFkeyAvailableSlot.setVisible(false);
      this.frmMain.bind(this.cmdFkeyAvailableSlot);
      this.cmdFkeyAvailableSlot.bind(WMDConstants.VK_FKEY_AVAILABLE_SLOT);

      // Starts false so that no slot load is created before showByDepositType has run.
      isNewSlotLoadNumber = false;  // set when a new slot load number was generated
   }

   /**
    * Hands control to the form; onFormEntry and the slot exit handler run from inside this
    * interaction.
    */
   public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
         XFormAlreadyOnStack
   {
      this.frmMain.interact();
   }

   public IWidgetActionValidator actSlotDeposit;

   /**
    * Returns to the previous form on the back key.
    */
   private class FkeyBackCommand extends ACommand
   {
      private static final long serialVersionUID = 0L;

      public FkeyBackCommand()
      {
         super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
      }

      public void execute(IContainer _container) throws XFormAlreadyOnStack
      {
         SlotDeposit.this.frmMain.formBack();
      }

   }

   /**
    * Opens the item detail form for the part currently shown.
    */
   private class FkeyItmDtlCommand extends ACommand
   {
      private static final long serialVersionUID = 0L;

      public FkeyItmDtlCommand()
      {
         super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
      }

      public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
      {
         // The form logic is created first, and the part number, description and client id
         // variables are set before run, so the detail form finds them when it starts.
         AFormLogic newForm = SlotDeposit.this.display.createFormLogic(
               "ITEM_DETAIL", EFlow.SHOW_FORM);
         SlotDeposit.this.display.setVariable("ITEM_DETAIL.prt_num",
               SlotDeposit.this.efPrtnum.getText());
         SlotDeposit.this.display.setVariable("ITEM_DETAIL.prt_desc",
               SlotDeposit.this.efPrtdsc.getText());
         SlotDeposit.this.display.setVariable("ITEM_DETAIL.prt_client_id",
               SlotDeposit.this.efPrtClientId.getText());
         newForm.run();
      }
   }

   /**
    * Shows a lookup of slots available for the current list and asset type.
    */
   private class FkeyAvailableSlotCommand extends ACommand
   {
      private static final long serialVersionUID = 0L;

      public FkeyAvailableSlotCommand()
      {
         super("cmdFkeyAvailableSlot", "FkeyAvailableSlot",
               "lblFkeyAvailableSlot", '2');
      }

      public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
      {

         AFormLogic newFrm = null;
         String sqlCommand = "";
         MocaResults rs = null;

         // Setting the sql command in LOOKUP_FORM.sqlcmd
         sqlCommand = "list available slots where list_id = '" +
            escapeQuotes(SlotDeposit.this.display.getVariable("UNDIR_LIST_PICK.list_id")) +
            "' and asset_typ = '" +
            escapeQuotes(SlotDeposit.this.display.getVariable("SLOT_DEPOSIT.asset_typ")) +
            "'";
         SlotDeposit.this.display.setVariable("LOOKUP_FORM.sqlcmd", sqlCommand);

         // Only show the lookup when there are available slots
         try
         {
            rs = null;
            // Runs the same command once here as a test; a MocaException leaves rs null, and then
            // no lookup is shown.
            rs = SlotDeposit.this.session.executeDSQL(sqlCommand);
         }
         catch (MocaException e)
         {
         }

         // The lookup also stays closed when SLOT_DEPOSIT.asset_typ is empty.
         if (!SlotDeposit.this.display.getVariable("SLOT_DEPOSIT.asset_typ").equals("") && rs != null)
         {
            newFrm = SlotDeposit.this.display.createFormLogic("LOOKUP_FORM",EFlow.SHOW_FORM);
            newFrm.run();
         }
      }
   }

   public IWidgetActionValidator actSlot;

   /**
    * Validates the scanned slot when the slot field is left; returning false or a reenter result
    * keeps the operator on the field.
    */
   private class SlotActions extends CWidgetActionAdapter
   {
      public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
      {
         MocaResults rs = null;
         int retStatus = 0;
         String[] wrkrefLst = null; /* array of wrkref for slot depositing */
         String wrkref; /* wrkref for individual slot depositing */

         // Asset slot deposit mode; the else branch at the bottom handles plain slot validation.
         if (SlotDeposit.this.efAssetSlotdepFlg.getText().equals("1"))
         {

            // A scanned slot that differs from the assigned asset slot means the operator wants to
            // move the pick work to a new slot.
            if (!SlotDeposit.this.efSlot.getText().equals(
                  SlotDeposit.this.efAssetslot.getText()))
            {
               try
               {

                  // Unpack the wrkref list
                  wrkrefLst = SlotDeposit.this.efWrkreflst.getText().split(",");

                  retStatus = 0;
                  try
                  {
                    /* Check for a valid Slot ID for generic deposit Asset Type */
                      rs = null;
                      // Checks that the new slot is free for this list and asset type; a
                      // MocaException stores its error code in retStatus instead of leaving the
                      // method.
                      rs = SlotDeposit.this.session.executeDSQL("validate available slot where list_id = '" +
                      escapeQuotes(SlotDeposit.this.display.getVariable("UNDIR_LIST_PICK.list_id"))+
                      "' and asset_typ = '" +
                      escapeQuotes(SlotDeposit.this.display.getVariable("SLOT_DEPOSIT.asset_typ"))+
                      "' and slot_id = '" +
                      escapeQuotes(SlotDeposit.this.efSlot.getText()) + "'");
                   }
                   catch (MocaException e)
                   {
                     retStatus = e.getErrorCode();
                   }
                  if (rs != null && retStatus == 0)
                  {
                     // Moves to the first row so slot_asset_typ can be read from it below.
                     rs.next();

                     // Builds the prompt parameters in four steps, for example assigned slot S01
                     // and scanned slot S05 give OLDSLOT=S01|NEWSLOT=S05.
                     SlotDeposit.this.efParmList
                           .setText("OLDSLOT=");
                     SlotDeposit.this.efParmList
                           .setText(SlotDeposit.this.efParmList.getText() +
                                 SlotDeposit.this.efAssetslot.getText());
                     SlotDeposit.this.efParmList
                           .setText(SlotDeposit.this.efParmList.getText() +
                                 "|NEWSLOT=");
                     SlotDeposit.this.efParmList
                           .setText(SlotDeposit.this.efParmList.getText() +
                                SlotDeposit.this.efSlot.getText());
                     // Any answer other than 1 from the yes/no prompt cancels the change, clears
                     // the slot and asks for it again.
                     if (SlotDeposit.this.frmMain.promptMessageYNWParms(
                           "dlgOkToChangeSlot",
                           SlotDeposit.this.efParmList.getText()) != 1)
                     {
                        SlotDeposit.this.efSlot.clear();
                        return CMtfUtil.reenter("");
                     }

                     /* Asset ID Scanning Validation and associate new Asset to Deposit LOD Or generate the asset id by calling user Asset Identify FORM */
                     identifyNewAsset(rs.getString("slot_asset_typ"),SlotDeposit.this.efSlot.getText());

                     /* Save the new Asset Type of the slot */
                     SlotDeposit.this.display.setVariable("SLOT_DEPOSIT.new_asset_typ", rs.getString("slot_asset_typ"));

                     /* Update the pckwrk_hdr for new Asset */
                     for (int i = 0; i < wrkrefLst.length; i++)
                     {
                       // Each work reference in the list gets the new slot and the new slot's
                       // asset type; a failure here throws to the outer catch.
                       wrkref = wrkrefLst[i];
                       SlotDeposit.this.session.executeDSQL("change pick work header where wrkref = '" +
                       escapeQuotes(wrkref)  +
                       "' and asset_slot = '" +
                       escapeQuotes(SlotDeposit.this.efSlot.getText()) +
                       "' and asset_typ = '" +
                       escapeQuotes(rs.getString("slot_asset_typ")) +
                       "'");
                     }

                     // The new slot becomes the assigned slot. The slot load number is cleared so
                     // that showByDepositType looks up or assigns a load number for the new slot
                     // rather than keeping the old one.
                     SlotDeposit.this.efAssetslot.setText(
                           SlotDeposit.this.efSlot.getText());
                     SlotDeposit.this.efSlotAssetTyp.setText(
                           SlotDeposit.this.display.getVariable("SLOT_DEPOSIT.new_asset_typ"));
                     SlotDeposit.this.efSlotLodnum.clear();

                     // Sets efSlotLodnum and isNewSlotLoadNumber for the new slot; the test below
                     // depends on this call coming first.
                     showByDepositType();

                     //create pick list slot load only when a slot load number has not been assigned yet
                     if (isNewSlotLoadNumber)
                      {
                        try
                        {
                          rs = null;
                          retStatus = 0;
                          // Creates the slot load row linking the deposit load, the slot load
                          // number and the slot.
                          rs = SlotDeposit.this.session.executeDSQL(
                            "create pick list slot load where lodnum = '" +
                            escapeQuotes(SlotDeposit.this.efLodnum.getText()) + "'" +
                            "   and slot_lodnum = '" +
                            escapeQuotes(SlotDeposit.this.efSlotLodnum.getText()) + "'" +
                            "   and asset_slot = '" +
                            escapeQuotes(SlotDeposit.this.efAssetslot.getText()) + "'");

                        }
                        catch (MocaException e)
                        {
                          retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0)
                        {
                          // A failed slot load creation shows the error and asks for the slot
                          // again.
                          SlotDeposit.this.frmMain.displayErrorMessage();
                          SlotDeposit.this.efSlot.clear();
                          return CMtfUtil.reenter("");
                        }

                        // The slot asset id field is visible only when switchSlotLodToAssetId
                        // found a slot asset id, so only then is a serialized asset booked.
                        if(SlotDeposit.this.efSlotAssetId.isVisible())identifySerializedAssetForSlot();

                        // Cleared once the row exists; the next showByDepositType then reads the
                        // stored number back from the slot load table.
                        SlotDeposit.this.efSlotLodnum.clear();
                     }
                  }

                  // Reached when validation of the new slot failed; the field is cleared and the
                  // exit is refused.
                  if (retStatus != 0)
                  {
                     SlotDeposit.this.frmMain.displayErrorMessage();
                     SlotDeposit.this.efSlot.clear();
                     return false;
                  }
               }
               catch (MocaException e)
               {
                  retStatus = e.getErrorCode();
                  // A MocaException thrown anywhere in this block, such as by the pick work header
                  // update, shows the error and asks for the slot again.
                  SlotDeposit.this.frmMain.displayErrorMessage();
                  SlotDeposit.this.efSlot.clear();
                  return false;
               }
            }
            else
            {
               // The scanned slot matches the assigned one, so this only confirms it; a slot load
               // is created when showByDepositType produced a new number for it.
               if (SlotDeposit.this.isNewSlotLoadNumber)
               {
                 try
                 {
                   rs = null;
                   retStatus = 0;
                   // Same slot load creation as in the slot change branch, using the unchanged
                   // asset slot.
                   rs = SlotDeposit.this.session.executeDSQL(
                        "create pick list slot load where lodnum = '" +
                        escapeQuotes(SlotDeposit.this.efLodnum.getText()) + "'" +
                        "   and slot_lodnum = '" +
                        escapeQuotes(SlotDeposit.this.efSlotLodnum.getText()) + "'" +
                        "   and asset_slot = '" +
                        escapeQuotes(SlotDeposit.this.efAssetslot.getText()) + "'");

                 }
                 catch (MocaException e)
                 {
                   retStatus = e.getErrorCode();
                 }
                 if (retStatus != 0)
                 {
                    SlotDeposit.this.frmMain.displayErrorMessage();
                    SlotDeposit.this.efSlot.clear();
                    return CMtfUtil.reenter("");
                 }

                 if(SlotDeposit.this.efSlotAssetId.isVisible())identifySerializedAssetForSlot();
               }
               // Cleared on this path whether or not a slot load was created.
               SlotDeposit.this.efSlotLodnum.clear();
            }
         }
         else
         {
            // validate slot
            try
            {
               retStatus = 0;
               // Plain mode: the slot is checked against the single work reference and asset type;
               // only the error code of a failure is used.
               SlotDeposit.this.session.executeDSQL("validate pick slot where slot_id = '" +
                  escapeQuotes(SlotDeposit.this.efSlot.getText()) + "' and wrkref = '" +
                  escapeQuotes(SlotDeposit.this.efWrkref.getText()) + "' and asset_typ = '" +
                  escapeQuotes(SlotDeposit.this.efAssetTyp.getText()) + "'");
            }
            catch (MocaException e)
            {
               retStatus = e.getErrorCode();
            }
            if (retStatus != 0)
            {
               SlotDeposit.this.frmMain.displayErrorMessage();
               SlotDeposit.this.efSlot.clear();
               return false;
            }

            // After a valid slot the plain slot deposit flag is reset to "0".
            SlotDeposit.this.efSlotdepFlg.setText("0");
         }

         // Reached after a successful validation in either mode, which accepts the field.
         return true;
      }
   }

   /**
    * Runs the asset identify form for a new slot and asset type. ASSET_IDENTIFY.ser_flg is saved
    * before the run and written back after it, so a value the identify form stores there does not
    * last past this call. The confirm and pick-to fields are cleared for the next use.
    */
   private void identifyNewAsset(String newAssetType, String newSlot) throws Exception {
        String trolleyAssetSerFlg = display.getVariable("ASSET_IDENTIFY.ser_flg");

        display.setVariable("INIT_POLICIES.prvfrm", "SLOT_DEPOSIT");
        display.setVariable("ASSET_IDENTIFY.asset_typ", newAssetType);
        display.setVariable("ASSET_IDENTIFY.slot", newSlot);
        AFormLogic newFrm = display.createFormLogic("ASSET_IDENTIFY",EFlow.SHOW_FORM);
        newFrm.run();

        display.setVariable("ASSET_IDENTIFY.ser_flg", trolleyAssetSerFlg);
        display.clearField("ASSET_IDENTIFY.cnfrm_asset_typ");
        display.clearField("ASSET_IDENTIFY.pick_to_id");
    }

   /**
    * Fills the form when it opens; onFormExit accepts every exit.
    */
   private class SlotDepositActions extends CWidgetActionAdapter
   {
      /**
       * Loads pick data, sets field visibility, then runs the unit-of-measure form. For asset work
       * with no asset type, it also reads the slot load and its asset type.
       */
      public boolean onFormEntry(IForm _frm) throws Exception
      {
         // Starts from the session's global results; this value is the one tested below when the
         // first query cannot run.
         MocaResults rs = SlotDeposit.this.session.getGlobalMocaResults();
         int retStatus = 0;
         AFormLogic newFrm = null;
         // The client id field is shown only when the policy check on is3plinstalled returns 1.
         if (CMtfUtil.verify(SlotDeposit.this.display
               .getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1)
         {
            SlotDeposit.this.efPrtClientId.setVisible(true);
         }
         else
         {
            SlotDeposit.this.efPrtClientId.setVisible(false);
         }
         SlotDeposit.this.efSlot.clear();

         SlotDeposit.this.efPrtnumInd.setVisible(false);

         // get slot load information
         try
         {
            rs = null;
            retStatus = 0;
            // Reads pick slot details for the work reference; the :name targets list the columns,
            // and the :junk entries throw away columns the form does not keep.
            rs = SlotDeposit.this.session.executeDSQL(
                  "get pick slot information into :prtnum, :junk, :junk, :prt_client_id, :junk, :dspslot, :bto_seqnum where wrkref = '" +
                        escapeQuotes(SlotDeposit.this.efWrkref.getText()) + "'");
         }
         catch (MocaException e)
         {
            retStatus = e.getErrorCode();
         }
         if (retStatus == 0)
         {
            if (rs != null && retStatus == 0)
            {
               // CMtfUtil.getResults takes the query results into the display, and rs is then
               // re-read from the session's global results.
               retStatus = CMtfUtil.getResults(SlotDeposit.this.display);
               rs = SlotDeposit.this.session.getGlobalMocaResults();
            }
         }

         // Reads pckqty from the global results loaded just above. This happens only in slot
         // deposit mode and when results were returned.
         if (SlotDeposit.this.efSlotdepFlg.getText().equals("1") && rs != null)
         {
            SlotDeposit.this.efPckqty.setText(
                  rs.getString("pckqty"));
         }

         // get pickup description
         if (CMtfUtil.length(SlotDeposit.this.efPrtnum) == 1 &&
               CMtfUtil.length(SlotDeposit.this.efPrtClientId) == 1)
         {
            try
            {
               rs = null;
               retStatus = 0;
               // Looks up the pickup display text for the part, client, work reference and
               // warehouse.
               rs = SlotDeposit.this.session.executeDSQL(
                     "get rf pickup display information where prtnum = '" +
                           escapeQuotes(SlotDeposit.this.efPrtnum.getText()) +
                           "' and prt_client_id = '" +
                           escapeQuotes(SlotDeposit.this.efPrtClientId.getText()) +
                           "' and wrkref = '" +
                           escapeQuotes(SlotDeposit.this.efWrkref.getText()) +
                           "' and wh_id = '" +
                           escapeQuotes(SlotDeposit.this.display.getVariable("global.wh_id")) +
                           "'");
            }
            catch (MocaException e)
            {
               retStatus = e.getErrorCode();
            }
            if (retStatus == 0)
            {
               if (rs != null && retStatus == 0)
               {
                  retStatus = CMtfUtil.getResults(SlotDeposit.this.display);
                  rs = SlotDeposit.this.session.getGlobalMocaResults();
                  // The description field shows pickup_dspval from the returned results.
                  SlotDeposit.this.efPrtdsc.setText(
                        CMtfUtil.getValue(rs, "pickup_dspval"));
               }
            }
         }

         // Must run after the part number has been loaded so the width check sees the final text.
         setPrtnumIndicator();

         // set load information from pickup
         if (CMtfUtil.verify(
               SlotDeposit.this.display.getVariable("INIT_POLICIES.prvfrm"),
               "PICKUP_A") == 1)
         {
            SlotDeposit.this.efLodnum.setText(
                  SlotDeposit.this.display.getVariable("PICKUP_A.dstlod"));
            SlotDeposit.this.efAssetTyp.setText(
                  SlotDeposit.this.display.getVariable("PICKUP_A.dst_asset_typ"));
         }
         if (CMtfUtil.verify(
               SlotDeposit.this.display.getVariable("INIT_POLICIES.prvfrm"),
               "PICKUP_B") == 1)
         {
            SlotDeposit.this.efLodnum.setText(
                  SlotDeposit.this.display.getVariable("PICKUP_B.dstlod"));
            SlotDeposit.this.efAssetTyp.setText(
                  SlotDeposit.this.display.getVariable("PICKUP_B.dst_asset_typ"));
         }

         /*** Conditional Slot Display***/
         showByDepositType();

         /*** Conditional Asset ID Or Lodnum Display In LOD Field***/
         showAssetIdButLodnumInLod();

         /*** Conditional Slot Asset ID Or SlotLodnum Display In Slot Lod Field***/
         switchSlotLodToAssetId();

         /*** Dynamically hide the slot_lodnum field, flag is populated from INIT_POLICIES ***/

         if(SlotDeposit.this.display.getVariable("INIT_POLICIES.inventory_asset_cat_enabled").equals("0") && SlotDeposit.this.efSlotLodnum.isVisible())
            SlotDeposit.this.efSlotLodnum.setVisible(false);

         // call unit of measure for processing
         SlotDeposit.this.display.setVariable("PRCS_UOM.mode", "0");
         // The unit-of-measure form runs four times, in modes 0, 1, 0 and 3. Before each run the
         // variables it needs are set: the quantity and unit before mode 1, and the work reference
         // and pick quantity before mode 3. Each run reads the variables set just before it, so
         // this order must be kept.
         newFrm = SlotDeposit.this.display.createFormLogic("PRCS_UOM",
               EFlow.SHOW_FORM);
         newFrm.run();
         SlotDeposit.this.display.setVariable("PRCS_UOM.untqty",
               SlotDeposit.this.efUntqty.getText());
         SlotDeposit.this.display.setVariable("PRCS_UOM.uomcod",
               SlotDeposit.this.efUomcod.getText());
         SlotDeposit.this.display.setVariable("PRCS_UOM.mode", "1");
         newFrm = SlotDeposit.this.display.createFormLogic("PRCS_UOM",
               EFlow.SHOW_FORM);
         newFrm.run();
         SlotDeposit.this.display.setVariable("PRCS_UOM.mode", "0");
         newFrm = SlotDeposit.this.display.createFormLogic("PRCS_UOM",
               EFlow.SHOW_FORM);
         newFrm.run();
         SlotDeposit.this.display.setVariable("PRCS_UOM.wrkref",
               SlotDeposit.this.efWrkref.getText());
         SlotDeposit.this.display.setVariable("PRCS_UOM.untqty",
               SlotDeposit.this.efPckqty.getText());
         SlotDeposit.this.display.setVariable("PRCS_UOM.mode", "3");
         newFrm = SlotDeposit.this.display.createFormLogic("PRCS_UOM",
               EFlow.SHOW_FORM);
         newFrm.run();
         // The pick quantity and the unit quantity both take PRCS_UOM.untqty as left by the mode 3
         // run.
         SlotDeposit.this.efPckqty.setText(
               SlotDeposit.this.display.getVariable("PRCS_UOM.untqty"));
         SlotDeposit.this.efUomcod.setText(
               SlotDeposit.this.display.getVariable("PRCS_UOM.uomcod"));
         SlotDeposit.this.efUntqty.setText(
               SlotDeposit.this.display.getVariable("PRCS_UOM.untqty"));

         // With no asset type known, the slot load for this pickup is looked up, and then the
         // asset type of that load.
         if (CMtfUtil.length(SlotDeposit.this.efAssetTyp) == 0)
         {
            // complete slot load information
            try
            {
               rs = null;
               retStatus = 0;
               // Filters on the device code and is_pickup = 1, so only a pickup slot load for this
               // device is returned.
               rs = SlotDeposit.this.session.executeDSQL(
                     "get slot load where wrkref = '" +
                           escapeQuotes(SlotDeposit.this.efWrkref.getText()) +
                           "' and devcod = '" +
                           escapeQuotes(SlotDeposit.this.display.getVariable("global.devcod")) +
                           "' and is_pickup = 1");
            }
            catch (MocaException e)
            {
               retStatus = e.getErrorCode();
            }
            if (retStatus == 0)
            {
               if (rs != null && retStatus == 0)
               {
                  retStatus = CMtfUtil.getResults(SlotDeposit.this.display);
                  rs = SlotDeposit.this.session.getGlobalMocaResults();
               }

               // Taken from rs as left by the lookup above; the asset type query below runs only
               // when CMtfUtil.length reports 1 for this field.
               SlotDeposit.this.efAssetLoad.setText(
                     CMtfUtil.getValue(rs, "lodnum"));
               if (CMtfUtil.length(SlotDeposit.this.efAssetLoad) == 1)
               {
                  try
                  {
                     rs = null;
                     retStatus = 0;
                     // Reads the load's asset type into :asset_typ, and getResults then places it
                     // in the display.
                     rs = SlotDeposit.this.session.executeDSQL(
                           "[select asset_typ into :asset_typ from invlod " +
                                 "where lodnum = '" +
                                 escapeQuotes(SlotDeposit.this.efAssetLoad.getText()) + "']");
                  }
                  catch (MocaException e)
                  {
                     retStatus = e.getErrorCode();
                  }
                  if (rs != null && retStatus == 0)
                  {
                     retStatus = CMtfUtil.getResults(SlotDeposit.this.display);
                     rs = SlotDeposit.this.session.getGlobalMocaResults();
                  }
               }
            }
         }
         // Errors from the queries above do not block entry; the form always opens.
         return true;
      }

      public boolean onFormExit(IForm _frm) throws Exception
      {
         return true;
      }
   }

   /**
    * For example, a 25-character part number in a field 20 wide shows the "*" marker; equal or
    * shorter text hides it.
    */
   private void setPrtnumIndicator()
   {
      // Process prtnum length display indicator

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
    * Doubles each single quote so a value stays inside its quoted literal, for example O'Brien
    * becomes O''Brien; null is returned as null.
    */
   private static String escapeQuotes(String value)
   {
      return value == null ? null : value.replace("'", "''");
   }

   /**
    * Sets field visibility by deposit mode. In asset mode it also finds or assigns the slot load
    * number and slot asset id for the assigned slot. When neither flag is "1", nothing is changed.
    */
   private void showByDepositType() throws Exception
   {
      /*** Conditional Slot Display***/
      if(this.efSlotdepFlg.getText().equals("1"))
      {
        this.efBtoSeqnum.setVisible(true);
        this.efDspslot.setVisible(true);
        // Plain slot deposit shows the sequence number and display slot and hides the asset slot
        // fields.
        this.efSlotLodnum.setVisible(false);
        this.efAssetslot.setVisible(false);
      }
      else if (this.efAssetSlotdepFlg.getText().equals("1"))
      {
         this.efBtoSeqnum.setVisible(false);
         this.efDspslot.setVisible(false);
         // Asset slot deposit shows the assigned slot; efSlotLodnum visibility is left to
         // switchSlotLodToAssetId.
         this.efAssetslot.setVisible(true);

         //display Slot Lodnum
         MocaResults rs = this.session.getGlobalMocaResults();
         int retStatus = 0;

         try
         {
            rs = null;
            retStatus = 0;
            // Looks for a slot load already stored for this slot and deposit load.
            rs = this.session.executeDSQL(
                  "[select slot_lodnum " +
                        "  from pcklst_slot_load" +
                        " where asset_slot = '" +
                        escapeQuotes(this.efAssetslot.getText()) + "'" +
                        "   and lodnum = '" +
                        escapeQuotes(this.efLodnum.getText()) + "']");
         }
         catch (MocaException e)
         {
            retStatus = e.getErrorCode();
         }

         /* The list_id comes from undirected list pick. */
         String listId = this.display.getVariable("UNDIR_LIST_PICK.list_id");


         if (rs != null && retStatus == 0)
         {
            // The first row's slot_lodnum is used; this path leaves isNewSlotLoadNumber false, so
            // no slot load is created again.
            rs.next();
            this.efSlotLodnum.setText(rs.getString("slot_lodnum"));
            isNewSlotLoadNumber = false;  /* Slot load number already exists */
         }
         else
         {
            /* Check if we've generated a slot load number previous */
            String slotLodnum = CAssetIdentifyUtil.getSlotLodnum(listId, this.efAssetslot.getText());
            // A number already handed out for this list and slot is reused before a new one is
            // generated. Both paths set isNewSlotLoadNumber to true when a number is available, so
            // the caller still creates the slot load row.
            if(slotLodnum == null)
               {
              /* Generate slot load number if one doesn't exist yet */
               try
               {
                  rs = null;
                  // Takes the next load number; on a MocaException the error is shown and
                  // slotLodnum stays null.
                  rs = this.session.executeDSQL(
                     "generate next number where numcod = 'lodnum'");
                  rs.next();
                  slotLodnum = rs.getString("nxtnum");
               }
                  catch (MocaException e)
                  {
                        this.frmMain.displayErrorMessage();
                  }
                        }

            this.efSlotLodnum.setText(slotLodnum);
            // For example, a generated number 0001234 sets the flag to true, while a failed
            // generation leaves the field empty and the flag false.
            isNewSlotLoadNumber = slotLodnum != null;
         }

         /*** Display the Slot Asset Id For The Container Selected ***/
         String slotAssetId = CAssetIdentifyUtil.getSlotAssetId(listId, this.efAssetslot.getText());
         // A null or empty slot asset id clears the field, and switchSlotLodToAssetId then shows
         // the slot load number instead.
         if(slotAssetId != null && !slotAssetId.isEmpty())
         {
            this.efSlotAssetId.setText(slotAssetId);
         }
         else
         {
            this.efSlotAssetId.clear();
         }

      }
   }

   /**********
   * If the asset type is serialized, this function serves as a sub function
   * after the selection of slot while the list pick is of type asset deposit
   * with slot. This function starts booking of the asset after the selection
   * of the slot and links the asset with corresponding slot loads
   ***********/
   private void identifySerializedAssetForSlot() throws Exception
   {
       int                 retStatus = 0;
       MocaResults         rs = null;

       /*** If The Container Asset Undergoes A Process For Picking ***/
       if(this.efSlotAssetId.getText().length() != 0)
       {
           /** Check if the asset is serialized **/
           try
           {
               // Reads the serial flag of the slot's asset type; a MocaException, including one
               // for a missing type, ends the method without a message.
               rs = this.session.executeDSQL(
               "[ select ser_flg " +
               "    from asset_typ " +
               "   where asset_typ = '" + escapeQuotes(this.efSlotAssetTyp.getText()) + "']");
               rs.next();

               // Only ser_flg "1" continues; any other value returns.
               if(rs.getString("ser_flg").equals("1"));
               else return;
           }
           catch (MocaException e)
           {
               return;
           }

           try
           {
               retStatus = 0;
               // Links the asset to the slot load number in this warehouse.
               this.session.executeDSQL(
               "process asset for pick where asset_id = '" + escapeQuotes(this.efSlotAssetId.getText()) + "'" +
               " and newlod = '" + escapeQuotes(this.efSlotLodnum.getText()) + "'" +
               " and wh_id = '" + escapeQuotes(this.display.getVariable("global.wh_id")) + "'");
           }
           catch (MocaException e)
           {
               retStatus = e.getErrorCode();
           }

           if (retStatus != 0)
           {
               this.frmMain.displayErrorMessage();
           }

           /*** Do the pick for the asset
          when pickwork status is 'R' ***/
           if(this.display.getVariable("UNDIR_LIST_PICK.assetPickedFlg").equals("1"))
           {
               try
               {
                   retStatus = 0;
                   // Sets the slot load as pick-to id on this work reference's header, but only if
                   // the header is in status R for this list and warehouse.
                   this.session.executeDSQL(
                   "[update pckwrk_hdr " +
                   "    set pck_to_id = '" + escapeQuotes(this.efSlotLodnum.getText()) +"'"+
                   "  where pcksts  = '" + "R" +"'" +
                   "    and list_id = '" + escapeQuotes(this.display.getVariable("UNDIR_LIST_PICK.list_id")) + "'" +
                   "    and wh_id   = '" + escapeQuotes(this.display.getVariable("global.wh_id")) + "'" +
                   "    and wrkref  = '" + escapeQuotes(this.efWrkref.getText()) + "']");
               }
               catch (MocaException e)
               {
                   retStatus = e.getErrorCode();
               }

               // A pick work header left without the slot load is shown as an error
               if (retStatus != 0)
               {
                   this.frmMain.displayErrorMessage();
               }
           }
           // Cleared whether or not the steps above succeeded.
           this.display.clearField("ASSET_IDENTIFY.cnfrm_asset_typ");
           this.display.clearField("ASSET_IDENTIFY.pick_to_id");
       }
   }
   /**********
   * Conditional Asset ID Or Lodnum Display In LOD Field
   * The asset id should be visible with the lodnum invisible
   * when inventory asset category policy is enable and asset
   * id has a non-empty value.
   ***********/
   private void showAssetIdButLodnumInLod()
   {
      // For example, asset id A1 with the policy set to "1" shows the asset id and hides the load
      // number; with the policy "0" or an empty asset id, the load number is shown.
      boolean canAssetIdShow = true;

      /** Test for whether Container asset id shows up or not **/
      if(efAssetId.getText() == null || efAssetId.getText().isEmpty())
         canAssetIdShow = false;
      else if(!display.getVariable("INIT_POLICIES.inventory_asset_cat_enabled").equals("1"))
         canAssetIdShow = false;

      if(canAssetIdShow)
      {
         efAssetId.setVisible(true);
         efLodnum.setVisible(false);
      }
      else
      {
         efAssetId.setVisible(false);
         efLodnum.setVisible(true);
      }
   }

   /**********
   * Dynamically switch between placeholders for slot_lodnum
   * and slot_asset_id based on visibility conditions.
   *
   ***********/
   private void switchSlotLodToAssetId()
   {
      // slot_lodnum shows only in asset slot deposit mode when no slot asset id is set.
      boolean canSlotAstShow = false;

      /** Check for populated slot asset id **/
      if(efSlotAssetId.getText() != null && !efSlotAssetId.getText().isEmpty())
         canSlotAstShow = true;

      if(canSlotAstShow)
      {
         efSlotLodnum.setVisible(false);
         efSlotAssetId.setVisible(true);
      }
      else
      {
         // In asset slot deposit mode the slot load number is shown, otherwise it is hidden;
         // onFormEntry hides it again afterwards when inventory_asset_cat_enabled is "0".
         efSlotLodnum.setVisible(efAssetSlotdepFlg.getText().equals("1"));
         efSlotAssetId.setVisible(false);
      }
   }
}

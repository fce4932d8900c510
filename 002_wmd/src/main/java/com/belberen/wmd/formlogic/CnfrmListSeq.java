/*
 * Confirms one pick of a list-sequence pick: it shows the source load's inventory for the work
 * reference and takes a destination load. On form entry, the form-level handler finds the source
 * load for the list-pick work reference and fills the part, lot, revision, origin and quantity
 * fields from a MOCA "list inventory" call. It then sets partialflg and runs the PRCS_UOM form to
 * choose the displayed unit. The destination field's handler prompts a placement message on entry
 * and, on exit, validates the load and may run ASSET_IDENTIFY to capture an asset type and id. On
 * form exit the work reference, loads and asset values are sent to the transfer, asset and confirm
 * commands, the form is cleared and UNDIR_LIST_PICK is run. All handlers share the fields of the
 * one segment, and each query's results pass through CMtfUtil.getResults before
 * session.getGlobalMocaResults is read again.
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

public class CnfrmListSeq extends AFormLogic
{    

    /**
     * Form-level handler whose onFormEntry loads the pick data and whose onFormExit posts the
     * transfer and confirmation; it is attached to frmMain in the constructor.
     */
    public IWidgetActionValidator 
       actCnfrmListSeq;

    /**
     * The single segment that holds every entry field of this form, hidden and visible alike.
     */
    public IFormSegment 
       segDef;

    private IStaticText
       /** The Identifier for the Lbl_dspuom */
       labLblDspuom;

    /**
     * The entry fields shared by the constructor, the form handler and the destination handler;
     * the inner classes read and write them directly, so a value set in one handler is what the
     * next step sends.
     */
    public IEntryField 
       efAssetId, 
       efBtoDlvSeq, 
       efDspuom, 
       efDstAssetTyp, 
       efDstId;

    /**
     * Handler attached only to the destination-load field; its entry hook prompts the placement
     * message and its exit hook validates the load and gathers asset data.
     */
    public IWidgetActionValidator 
       actDstId;

    /**
     * Most of these are created hidden and only carry values between steps, such as the work
     * reference, source quantity, lot/revision/origin flags, asset data and newdst, which
     * onFormExit later sends to the MOCA commands.
     */
    public IEntryField 
       efInvsts, 
       efLngdsc, 
       efLotflg, 
       efLotnum, 
       efNewdst, 
       efNxtfrm, 
       efOprcod, 
       efOrgcod, 
       efOrgflg, 
       efParmList, 
       efPartialflg, 
       efPrtClientId, 
       efPrtnum, 
       efPrtnumInd, 
       efRevflg, 
       efRevlvl, 
       efSrcArecod, 
       efSrcBldgId, 
       efSrcColnam, 
       efSrcDistroId, 
       efSrcId, 
       efSrcInvtid, 
       efSrcLodnum, 
       efSrcStoloc, 
       efSrcUntqty, 
       efUntqty, 
       efWrkref, 
       efWrksts;
       
    /**
     * Function-key commands created hidden and bound to keys in the constructor; they work through
     * the key binding rather than a visible button.
     */
    public ICommand 
       cmdFkeyBack, 
       cmdFkeyItmDtl;           

    /**
     * Builds the form, its fields and key bindings once; the field states set here are only
     * initial, because onFormEntry sets them again each time the form is entered.
     */
    public CnfrmListSeq(IDisplay _display) throws Exception
    {
        super(_display);

        // Create the form and its segments/fields...
        frmMain = display.createForm("CNFRM_LIST_SEQ");

        // Created before any field so the form-level entry and exit hooks are registered on
        // frmMain itself.
        actCnfrmListSeq = 
           new CnfrmListSeqActions();

        frmMain.addWidgetAction(actCnfrmListSeq);

        segDef = frmMain.createSegment("segDef", false);

        // Hidden fields are named after the targets of the `into :name` clauses in this class
        // (src_id aside), e.g. "untqty", "newdst" and "bto_dlv_seq", so each one is the field that
        // a query result is expected to fill.
        efSrcLodnum = 
           segDef.createEntryField("src_lodnum");
        efSrcLodnum.setVisible(false);
        efSrcInvtid = 
           segDef.createEntryField("src_invtid");
        efSrcInvtid.setVisible(false);
        efSrcStoloc = 
           segDef.createEntryField("src_stoloc");
        efSrcStoloc.setVisible(false);
        efSrcArecod = 
           segDef.createEntryField("src_arecod");
        efSrcArecod.setVisible(false);
        efParmList = 
           segDef.createEntryField("parm_list");
        efParmList.setVisible(false);
        efBtoDlvSeq = 
           segDef.createEntryField("bto_dlv_seq");
        efBtoDlvSeq.setVisible(false);
        efNxtfrm = 
           segDef.createEntryField("nxtfrm");
        efNxtfrm.setVisible(false);
        efOprcod = 
           segDef.createEntryField("oprcod");
        efOprcod.setVisible(false);
        efLotflg = 
           segDef.createEntryField("lotflg");
        efLotflg.setVisible(false);
        efSrcUntqty = 
           segDef.createEntryField("src_untqty");
        efSrcUntqty.setVisible(false);
        efNewdst = 
           segDef.createEntryField("newdst");
        efNewdst.setVisible(false);
        efSrcBldgId = 
           segDef.createEntryField("src_bldg_id");
        efSrcBldgId.setVisible(false);
        efRevflg = 
           segDef.createEntryField("revflg");
        efRevflg.setVisible(false);
        efSrcColnam = 
           segDef.createEntryField("src_colnam");
        efSrcColnam.setVisible(false);
        efWrksts = 
           segDef.createEntryField("wrksts");
        efWrksts.setVisible(false);
        efOrgflg = 
           segDef.createEntryField("orgflg");
        efOrgflg.setVisible(false);
        efSrcDistroId = 
           segDef.createEntryField("src_distro_id");
        efSrcDistroId.setVisible(false);
        efAssetId = 
           segDef.createEntryField("asset_id");
        efAssetId.setVisible(false);
        efWrkref = 
           segDef.createEntryField("wrkref");
        efWrkref.setVisible(false);
        efDstAssetTyp = 
           segDef.createEntryField("dst_asset_typ");
        efDstAssetTyp.setVisible(false);
        efPartialflg = 
           segDef.createEntryField("partialflg");
        efPartialflg.setVisible(false);                  

        frmMain.setTitle("ttlcnfrmListSeq");

        // Visible fields start enabled here, but onFormEntry disables all of them except dst_id,
        // so on screen they act as read-only details of the source load.
        efSrcId = 
              segDef.createEntryField("src_id", "LblSrcid");
        efSrcId.setEnabled(true);
        efSrcId.setVisible(true);
        efSrcId.setEntryRequired(true);
        efPrtnum = 
           segDef.createEntryField("prtnum", "LblPrtnum");
        efPrtnum.setEnabled(true);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);
        efPrtClientId = 
           segDef.createEntryField("prt_client_id", "LblPrtClientId");
        efPrtClientId.setEnabled(true);
        efPrtClientId.setVisible(true);
        efPrtClientId.setEntryRequired(false);
        efLngdsc = 
           segDef.createEntryField("lngdsc");
        efLngdsc.setEnabled(false);
        efLngdsc.setVisible(true);
        efLngdsc.setEntryRequired(false);
        efInvsts = 
           segDef.createEntryField("invsts", "LblInvsts");
        efInvsts.setEnabled(true);
        efInvsts.setVisible(true);
        efInvsts.setEntryRequired(false);
        efLotnum = 
           segDef.createEntryField("lotnum", "LblLotnum");
        efLotnum.setEnabled(true);
        efLotnum.setVisible(true);
        efLotnum.setEntryRequired(false);
        efRevlvl = 
           segDef.createEntryField("revlvl", "LblRevlvl");
        efRevlvl.setEnabled(true);
        efRevlvl.setVisible(true);
        efRevlvl.setEntryRequired(false);
        efOrgcod = 
           segDef.createEntryField("orgcod", "LblOrgcod");
        efOrgcod.setEnabled(true);
        efOrgcod.setVisible(true);
        efOrgcod.setEntryRequired(false);
        efUntqty = 
           segDef.createEntryField("untqty", "LblUntqty");
        efUntqty.setEnabled(true);
        efUntqty.setVisible(true);
        efUntqty.setEntryRequired(false);
        efDspuom = segDef.createEntryField("dspuom");
        efDspuom.setEnabled(false);
        efDspuom.setVisible(true);
        efDspuom.setEntryRequired(false);

        // The destination load is the one field the user must fill; it stays enabled and required
        // in onFormEntry as well.
        efDstId = 
              segDef.createEntryField("dst_id", "LblDstid");
        efDstId.setEnabled(true);
        efDstId.setVisible(true);
        efDstId.setEntryRequired(true);
        // Attaching the handler here ties the placement prompt and the load validation to entering
        // and leaving this field.
        actDstId = new DstIdActions();
        efDstId.addWidgetAction(actDstId);
        // A hidden "*" marker that setPrtnumIndicator shows when the part number text is wider
        // than its field.
        efPrtnumInd = segDef.createEntryField("PrtnumInd"); 
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setText("*");

        // The item-detail command is invisible but still answers the bound function key.
        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

        // Remove the default command bound to 'Cancel'.
        frmMain.unbind(frmMain.getCancelCommand());  

        // With the Cancel command unbound just above, this bound back key calls formBack on the
        // main form.
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack); 
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);  

    } /* End of Constructor */
    
    /**
     * Method run
     */
    @Override
    public void run()
        throws XInvalidState, 
               XInvalidRequest, 
               XInvalidArg, 
               XFailedRequest,
               XFormAlreadyOnStack
    {
        // Hands control to the form loop; the entry, exit and field hooks registered in the
        // constructor run from inside interact.
        frmMain.interact();              
    }           

    /**
     * Class FkeyItmDtlCommand
     */
    private class FkeyItmDtlCommand extends ACommand
    {
        /** Constant <code>serialVersionUID=0L</code> */
        private static final long serialVersionUID = 0L;    
        
        /**
         * Constructor 
         */
        public FkeyItmDtlCommand()
        {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }
        
        /**
         * Method execute
         * @param _container container
         */
        @Override
        public void
        execute(IContainer _container)
           throws NullPointerException,
                  ClassNotFoundException,
                  XFormAlreadyOnStack, 
                  XInvalidState, 
                  XInvalidRequest, 
                  XInvalidArg, 
                  XFailedRequest, 
                  MocaException
        {
                // Show the item detail form for the current part
                AFormLogic newForm = 
                    display.createFormLogic("ITEM_DETAIL");
                // Variables are set after the ITEM_DETAIL logic is created and before it runs, so
                // that form starts with the current part number and client id.
                display.setVariable("ITEM_DETAIL.prt_num",
                                    efPrtnum.getText());
                display.setVariable("ITEM_DETAIL.prt_client_id",
                                    efPrtClientId.getText());
                // Runs the detail form; this form is not changed by it.
                newForm.run();       
        }
    }
    
    /**
     * Class FkeyBackCommand
     */
    private class FkeyBackCommand extends ACommand  
    {
        /** Constant <code>serialVersionUID=0L</code> */
        private static final long serialVersionUID = 0L;   
        
        /**
         * Constructor 
         */
        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }
        
        /**
         * Method execute
         * @param _container container
         */
        @Override
        public void
        execute(IContainer _container)
           throws XFormAlreadyOnStack
        {
            // Leaves through formBack, so none of the onFormExit MOCA commands run on this path.
            frmMain.formBack();
        }
    }
    
    /**
     * Class CnfrmListSeqActions
     */
    private class CnfrmListSeqActions extends CWidgetActionAdapter
    {
        /** {@inheritDoc} */
        public boolean
        onFormEntry(IForm _frm) throws Exception
        {
               // rs starts as the session's global results but is replaced by each query below;
               // retStatus holds the MOCA error code of the last call, 0 meaning success.
               AFormLogic newFrm = null;
               MocaResults rs = 
                  session.getGlobalMocaResults();
               int retStatus = 0;

               // Field states for the form
               efPrtnum.setEnabled(false);
               efPrtnum.setVisible(true);
               efPrtnum.setEntryRequired(false);
               // Called before any data is loaded, so it reflects whatever part number text the
               // field holds on entry; it is called again once the inventory values are copied in.
               setPrtnumIndicator();
               efPrtClientId.setEnabled(false);
               efPrtClientId.setVisible(true);
               efPrtClientId.setEntryRequired(false);
               efInvsts.setEnabled(false);
               efInvsts.setVisible(true);
               efInvsts.setEntryRequired(false);
               efLotnum.setEnabled(false);
               efLotnum.setVisible(true);
               efLotnum.setEntryRequired(false);
               efRevlvl.setEnabled(false);
               efRevlvl.setVisible(true);
               efRevlvl.setEntryRequired(false);
               efOrgcod.setEnabled(false);
               efOrgcod.setVisible(true);
               efOrgcod.setEntryRequired(false);
               efUntqty.setEnabled(false);
               efUntqty.setVisible(true);
               efUntqty.setEntryRequired(false);
               // After these settings dst_id is the only enabled and required field; every other
               // shown field is read-only.
               efDstId.setEnabled(true);
               efDstId.setVisible(true);
               efDstId.setEntryRequired(true);
               efSrcId.setEnabled(false);
               efSrcId.setVisible(true);
               efSrcId.setEntryRequired(false);

                      // Instructions for the form
                      frmMain.resetMessageLine();
                      // Records this form as the previous form in INIT_POLICIES.prvfrm.
                      display.setVariable("INIT_POLICIES.prvfrm", 
                                          "CNFRM_LIST_SEQ");
                      // The client id field is hidden whenever CMtfUtil.verify of the
                      // is3plinstalled policy against "Y" returns 0.
                      if (CMtfUtil.verify(display.getVariable(
                          "INIT_POLICIES.is3plinstalled"), "Y") == 0) 
                      {
                          efPrtClientId.setVisible(false);
                      }
                      
                      // All of the loading below runs only when CMtfUtil.length reports 1 for the
                      // list-pick work reference; otherwise the form is shown with the field
                      // states above and no data.
                      if (CMtfUtil.length(display.getEntryField(
                          "UNDIR_LIST_PICK.wrkref")) == 1)  
                      {

                          // The work reference is copied into this form because every later query
                          // and the exit commands read efWrkref.
                          efWrkref.setText(display.getVariable(
                              "UNDIR_LIST_PICK.wrkref"));

                          try
                          {
                              // Clearing rs before the call means a MOCA exception leaves rs null,
                              // so the getResults step below is skipped.
                              rs = null;
                              retStatus = 0;
 
                              // Selects the load that holds inventory details for this work
                              // reference into :src_id; efSrcId is not set directly in this
                              // method, yet the next query reads it after this result has gone
                              // through getResults.
                              rs = session.executeDSQL(
"[select distinct invsub.lodnum into :src_id" +
                              "                               from invsub inner join invdtl" +
                              "                                 on invdtl.subnum = invsub.subnum" +
                              "                             where invdtl.wrkref = '" + 
                            quoteText(efWrkref.getText()) + "' ]");
                          }
                          catch (MocaException e)
                          {
                              retStatus = e.getErrorCode();
                          }
                          // getResults is called only when the query returned results and no error
                          // code was set; its return value becomes the new retStatus.
                          if(rs != null && retStatus == 0)
                          {
                              /**
                               * Code to get the results which were global.
                               */
                              retStatus = CMtfUtil.getResults(
                                  display);
                              /**
                               * Copy the results back into a local variable.
                               */
                              rs = session.getGlobalMocaResults();
                          }

                          // Everything from the inventory listing to the unit-of-measure choice
                          // runs only if the source-load lookup succeeded.
                          if (retStatus == 0)
                          {   
                          // list inventory
                          try
                          {
                              rs = null;
                              retStatus = 0;
                              // Lists the inventory on the source load in the current warehouse;
                              // the part, flag and quantity fields below come from this result.
                              rs = session.executeDSQL(
 "list inventory where lodnum = '" + quoteText(efSrcId.getText())
                          + "' and wh_id = '" + 
                          quoteText(display.getVariable("global.wh_id")) + "'");
                      }
                      catch (MocaException e)
                      {
                          retStatus = e.getErrorCode();
                      }
                      // On failure the user hears a beep and sees the error, and reenter is called
                      // for the form identifier; the method still goes on to the steps below.
                      if (retStatus != 0)
                      {    
                          display.beep();
                          // Display the error messages.
                          frmMain.displayErrorMessage();
                          // Reenter the field that caused the error message.
                          CMtfUtil.reenter(frmMain.getIdentifier());
                  }  
                  // Same getResults pattern as above; rs then holds the global results the field
                  // copies below read from.
                  if(rs != null && retStatus == 0)
                  {
                      /**
                       * Code to get the results which were global.
                       */
                      retStatus = CMtfUtil.getResults(
                          display);
                      /**
                       * Copy the results back into a local variable.
                       */
                      rs = session.getGlobalMocaResults();
                  }
                          // Each field takes its column from rs, the inventory listing; untqty
                          // here is the quantity on the source load.
                          efPrtnum.setText(CMtfUtil.getValue(
                        rs, "prtnum"));
                          // Recomputed now that the part number holds its loaded value, so the "*"
                          // marker matches the real text length.
                          setPrtnumIndicator();
                          efPrtClientId.setText(CMtfUtil.getValue(
                              rs, "prt_client_id"));
                          efInvsts.setText(CMtfUtil.getValue(
                              rs, "invsts"));
                          efLotnum.setText(CMtfUtil.getValue(
                              rs, "lotnum"));
                          efRevlvl.setText(CMtfUtil.getValue(
                              rs, "revlvl"));
                          efOrgcod.setText(CMtfUtil.getValue(
                              rs, "orgcod"));
                          efUntqty.setText(CMtfUtil.getValue(
                              rs, "untqty"));
                          efLotflg.setText(CMtfUtil.getValue(
                              rs, "lotflg"));
                         efRevflg.setText(CMtfUtil.getValue(
                             rs, "revflg"));
                         efOrgflg.setText(CMtfUtil.getValue(
                             rs, "orgflg"));
                         efLngdsc.setText(CMtfUtil.getValue(
                             rs, "lngdsc"));
                      // With lotflg verifying as "1", the lot field is read-only if
                      // CMtfUtil.length reports 1 and editable if it reports 0; when verify
                      // returns 0 the lot field is cleared and hidden.
                      if(CMtfUtil.verify(efLotflg.getText(), "1") == 1)
                      {
                          if(CMtfUtil.length(efLotnum) == 1)
                          {
                              efLotnum.setEnabled(false); //readonly
                              efLotnum.setVisible(true);
                              efLotnum.setEntryRequired(false);
                          }
                          else if(CMtfUtil.length(efLotnum) == 0)
                      {
                          efLotnum.setEnabled(true);
                          efLotnum.setVisible(true);
                          efLotnum.setEntryRequired(false);
                      }
                  }
                      else if(CMtfUtil.verify(efLotflg.getText(), "1") == 0)
                      {
                          efLotnum.clear();
                          efLotnum.setVisible(false);
                      }
                                                  
                         // Same three-way rule as the lot field, driven by revflg and applied to
                         // the revision level.
                         if(CMtfUtil.verify(efRevflg.getText(), "1") == 1)
                         {
                             if(CMtfUtil.length(efRevlvl) == 1)
                             {
                                 efRevlvl.setEnabled(false); //readonly
                                 efRevlvl.setVisible(true);
                                 efRevlvl.setEntryRequired(false);
                             }
                             else if(CMtfUtil.length(efRevlvl) == 0)
                             {
                               efRevlvl.setEnabled(true);
                               efRevlvl.setVisible(true);
                               efRevlvl.setEntryRequired(false);
                             }
                     }
                         else if(CMtfUtil.verify(efRevflg.getText(), "1") == 0)
                         {
                             efRevlvl.clear();
                       efRevlvl.setVisible(false);
                   }
                  
                       // Same three-way rule again, driven by orgflg and applied to the origin
                       // code.
                       if(CMtfUtil.verify(efOrgflg.getText(), "1") == 1)
                       {
                           if(CMtfUtil.length(efOrgcod) == 1)
                           {
                               efOrgcod.setEnabled(false); //readonly
                               efOrgcod.setVisible(true);
                               efOrgcod.setEntryRequired(false);
                           }
                           else if(CMtfUtil.length(efOrgcod) == 0)
                  {
                      efOrgcod.setEnabled(true);
                      efOrgcod.setVisible(true);
                      efOrgcod.setEntryRequired(false);
                  }
              }
                       else if(CMtfUtil.verify(efOrgflg.getText(), "1") == 0)
                       {
                         efOrgcod.clear();
                         efOrgcod.setVisible(false);
              }

                  	// Get source untqty
                          efSrcUntqty.setText(CMtfUtil.getValue(
                        rs, "untqty"));
                          // set target untqty
                          try
                          {
                              // efSrcUntqty was filled from the inventory result just above; only
                              // after that is rs cleared for the next query, because this query
                              // replaces it.
                              rs = null;
                              retStatus = 0;
 
                              // Selects appqty into :untqty for the work reference, so the untqty
                              // field takes the pick quantity in place of the inventory quantity
                              // copied earlier.
                              rs = session.executeDSQL(		"[select appqty" +
                              "   into :untqty" +
                              "   from pckwrk_hdr" +
 "  where wrkref = '" + quoteText(efWrkref.getText()) + "' ]");
                          }
                          catch (MocaException e)
                          {
                              retStatus = e.getErrorCode();
                          }
                          if(rs != null && retStatus == 0)
                          {
                              /**
                               * Code to get the results which were global.
                               */
                              retStatus = CMtfUtil.getResults(
                                  display);
                              /**
                               * Copy the results back into a local variable.
                               */
                              rs = session.getGlobalMocaResults();
                          }
                          // A failure here beeps and shows the error but does not call reenter;
                          // the partial flag and UOM steps still run.
                          if (retStatus != 0)
                          {    
                          display.beep();
                          // Display the error messages.
                          frmMain.displayErrorMessage();
                  }  
                  else if(retStatus == 0)
                  {
                            // On success the quantity field is kept read-only.
                            efUntqty.setEnabled(false); //readonly
                            efUntqty.setVisible(true);
                            efUntqty.setEntryRequired(false);
                    }
                  	//
                  	// setup partialflg
                  	//
                  	efPartialflg.setText("1");		
                  	// partialflg starts as "1" and becomes "0" only when CMtfUtil.compare of the
                  	// pick and source quantities returns 0; with untqty "10" and src_untqty "12" a
                  	// nonzero compare leaves it "1".
                  	if(CMtfUtil.compare(efUntqty.getText(), efSrcUntqty.getText()) == 0)
                  	{
                  	    efPartialflg.setText("0");
                  	}
                      // determine the display uom
                      display.setVariable("PRCS_UOM.mode", "2");
                      // Mode "2" and the current quantity, work reference, part and client are
                      // passed through PRCS_UOM variables before that form is created and run.
                      display.setVariable("PRCS_UOM.untqty", 
                          efUntqty.getText());
                      display.setVariable("PRCS_UOM.wrkref", 
                          efWrkref.getText());
                      display.setVariable("PRCS_UOM.prtnum", 
                          efPrtnum.getText());
                      display.setVariable("PRCS_UOM.prt_client_id",
                          efPrtClientId.getText());
                      // PRCS_UOM runs with EFlow.SHOW_FORM, and its uomcod field is read back once
                      // run returns.
                      newFrm = display.createFormLogic("PRCS_UOM",
                          MtfConstants.EFlow.SHOW_FORM);
                      newFrm.run();
                      // When CMtfUtil.length reports 0 for the chosen uomcod the display unit
                      // falls back to "EA"; when it reports 1 the chosen code is used.
                      if (CMtfUtil.length(display.getEntryField(
                          "PRCS_UOM.uomcod")) == 0)
                          // no uom chosen, use each
                          {
                              efDspuom.setText("EA");
                          }
                      else if (CMtfUtil.length(display.getEntryField(
                          "PRCS_UOM.uomcod")) == 1)
                          // uom chosen in PRCS_UOM
                          {
                              // The chosen unit code and the quantity PRCS_UOM returns replace the
                              // displayed unit and untqty together, keeping the two consistent.
                              efDspuom.setText(display.getVariable(
                                  "PRCS_UOM.uomcod"));
    
                          // take over the quantity in the chosen uom
                          efUntqty.setText(display.getVariable(
                              "PRCS_UOM.untqty"));
                      }
                          }
                      } 
           
            // Returns true on every path, including those where a query failed.
            return(true);
        }
        
        /** {@inheritDoc} */
        public boolean
        onFormExit(IForm _frm) throws Exception
        {
             // Posts the pick: it runs the asset-reset and tempload transfer commands, then the
             // optional asset step, then the list-sequence confirmation, and finally reruns
             // UNDIR_LIST_PICK.
             AFormLogic newFrm = null;
             int retStatus = 0;

             // The processing message stays on the line while the MOCA calls run; on the error
             // path below it is reset.
             frmMain.displayMessage("stsProcessing");
             try  
             {
                 retStatus = 0;
                 // One MOCA call sends two commands separated by ";": the asset-type reset for the
                 // source load, then the tempload transfer from src_id to dst_id, with asset_typ
                 // and newdst filled in by DstIdActions.
                 session.executeDSQL("reset asset type for pick                              where wrkref = '"
                     + quoteText(efWrkref.getText()) + "'                                and lodnum = '"
                     + quoteText(efSrcId.getText()) + "'                                and wh_id = '"
                     + quoteText(display.getVariable("global.wh_id"))
                     + "'                             ;                             process tempload transfer for metered picking                              where wrk_ref = '"
                     + quoteText(efWrkref.getText()) + "'                                and srclod = '"
                     + quoteText(efSrcId.getText()) + "'                                and dstlod = '"
                     + quoteText(efDstId.getText()) + "'                                and wh_id = '"
                     + quoteText(display.getVariable("global.wh_id"))
                     + "'                                and devcod = '"
                     + quoteText(display.getVariable("global.devcod"))
                     + "'                                and asset_typ = '"
                     + quoteText(efDstAssetTyp.getText()) + "'                               and newdst = '"
                     + quoteText(efNewdst.getText()) + "' ");              
                 
             } 
             catch (MocaException e)
             {
                 retStatus = e.getErrorCode();
             }
             // If the transfer fails, the destination is cleared and the user is sent back to
             // reenter, so the asset and confirm steps below do not run.
             if (retStatus != 0)
             {    
                 display.beep();
                 // Display the error messages.
                 frmMain.displayErrorMessage();
                 frmMain.resetMessageLine();
                 efDstId.clear();
                 // Reenter the field that caused the error message.
                 return(CMtfUtil.reenter(frmMain.getIdentifier()));
             }    

             // The asset step runs only when CMtfUtil.length reports 1 for the asset id; the id is
             // set only by the ASSET_IDENTIFY path in DstIdActions.onFieldExit.
             if (CMtfUtil.length(efAssetId) == 1) //asset defined
             {
                 try
                 {
                     retStatus = 0;
                     session.executeDSQL("process asset for pick                                where asset_id = '" 
                         + quoteText(efAssetId.getText())
                         + "'                                 and newlod   = '" + quoteText(efDstId.getText())
                         + "'");
                 }
                 
                  catch (MocaException e)
                  {
                      retStatus = e.getErrorCode();
                  }
                  // An error here is only shown; the method goes on to clear the asset fields and
                  // confirm the pick.
                  if (retStatus != 0)
                  {    
                      // Display the error messages and continue.
                      frmMain.displayErrorMessage();
                  }
              }

              // Cleared after both commands that read them, so the next pick does not send a stale
              // asset type or id.
              efDstAssetTyp.clear();
              efAssetId.clear();
              
              // cnfm pick work for ls
              try
              {
                  retStatus = 0;
                  // Confirms the pick work for this work reference; it runs even if the asset step
                  // failed.
                  session.executeDSQL("confirm pick work for list sequence"
                      + " where wrkref = '" + quoteText(efWrkref.getText()) + "' ");
              } 
              catch (MocaException e)
              {
                  retStatus = e.getErrorCode();
              }
              // A confirmation error beeps and is shown, but the form is still cleared and the
              // list-pick form still runs.
              if (retStatus != 0)
              {    
                  display.beep();
                  // Display the error messages.
                  frmMain.displayErrorMessage();
                  
              }              
              
              
              // Remember to clear the form for the next loop.
              frmMain.clearForm();  
              // The marker text is set back to "*" after clearForm so setPrtnumIndicator still has
              // a marker to show on the next pick.
              efPrtnumInd.setText("*");
              // display undir_list_pick
              //
              newFrm = display.createFormLogic("UNDIR_LIST_PICK");
              // UNDIR_LIST_PICK is run directly from this exit hook to start the next loop.
              newFrm.run();

          // Returns false on this path; the reenter path above returns whatever CMtfUtil.reenter
          // gives.
          return(false);
      }
  }
    
    /**
     * Class DstIdActions
     */
    private class DstIdActions extends CWidgetActionAdapter
    {
        /** {@inheritDoc} */
        @Override
        public boolean
        onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
           // get max bto_dlv_seq
           MocaResults rs = 
             session.getGlobalMocaResults();
           // rs begins as the global results and is cleared before the query, so a MOCA exception
           // leaves it null.
           int retStatus = 0;  
           
           try
           {
               rs = null;
               retStatus = 0;
                                     
               // Selects into :bto_dlv_seq the highest delivery sequence for this work reference
               // and list id that is below the top sequence among list rows with list_conf_flg 0,
               // appqty at least pckqty and a non-null sequence.
               rs = session.executeDSQL(
"[select max(bto_dlv_seq)" +
"   into :bto_dlv_seq" +
"   from pckwrk_view" +
"  where wrkref = '" + quoteText(efWrkref.getText()) + "'" +
 "    and list_id = '" + quoteText(display.getVariable(
   "UNDIR_LIST_PICK.list_id")) + "'" +
 "    and bto_dlv_seq < (select max(bto_dlv_seq)" +
  "                         from pckwrk_view" +
 "                        where list_conf_flg = 0" +
   "                          and appqty >= pckqty" +
  "                          and list_id = '" + quoteText(display.getVariable(
"UNDIR_LIST_PICK.list_id")) + "'" +
                      "                          and bto_dlv_seq is not null)]");

           }
           catch (MocaException e)
           {
             retStatus = e.getErrorCode();
           }
           // The placement prompt appears only when the query succeeded; any error, such as a
           // lookup that finds no row, skips the prompt silently.
           if (retStatus == 0)
           {                 	    
             if(rs != null && retStatus == 0)
             {
               /**
                * Code to get the results which were global.
                */
               retStatus = CMtfUtil.getResults(
                   display);
               /**
                * Copy the results back into a local variable.
                */
               rs = session.getGlobalMocaResults();
             }
      
             // Builds the prompt parameter from the bto_dlv_seq field; a value of "3" gives
             // "BTO_DLV_SEQ=3". clear and the first setText reset any text left from an earlier
             // entry.
             efParmList.clear();
             efParmList.setText("BTO_DLV_SEQ=");
             efParmList.setText(efParmList.getText() + 
                                efBtoDlvSeq.getText());
             // Shows the errPlaceInventory message with the built parameter string.
             frmMain.promptMessageWParms("errPlaceInventory", 
                                         efParmList.getText());
           }  
           
             // Always lets the cursor enter the field.
             return(true);
        }
        
        /** {@inheritDoc} */
        public boolean
        onFieldExit(IInteractiveWidget _ef) 
            throws Exception
        {
              AFormLogic newFrm = null;
              MocaResults rs = 
                session.getGlobalMocaResults();
              // Validates the scanned destination load, then checks whether it already has an
              // asset type; if the check finds no such load, it may run ASSET_IDENTIFY to get one.
              int retStatus = 0;
            
           try
           {
               rs = null;
               retStatus = 0;
                                     
               // Validates the destination load for this work reference into :newdst; efNewdst is
               // not set directly anywhere in this class, so this result is the only shown source
               // of the newdst sent in onFormExit.
               rs = session.executeDSQL(
           	 "validate load number for metered pick "
                         + "into :newdst "
                     + "where lodnum = '" + quoteText(efDstId.getText()) + "' "
                     + "and wrkref = '" + quoteText(efWrkref.getText()) + "'");
           }
           catch (MocaException e)
           {
               retStatus = e.getErrorCode();
           }
           // An invalid load beeps, shows the error and calls reenter with an empty identifier,
           // which decides what the field exit returns.
           if (retStatus !=0)
           {   
               display.beep();
              frmMain.displayErrorMessage();
              return(CMtfUtil.reenter(""));
           }    
           if(rs != null && retStatus == 0)
           {
              /**
               * Code to get the results which were global.
               */
              retStatus = CMtfUtil.getResults(
                  display);
              /**
               * Copy the results back into a local variable.
               */
              rs = session.getGlobalMocaResults();
           }

                  // check whether the destination load already has an asset type
           try
           {
               rs = null;
               retStatus = 0;
                                     
               // Looks for the destination load with a non-null asset_typ; finding a row means the
               // load already has an asset type and nothing more is needed.
               rs = session.executeDSQL(
"[select lodnum" +
"                               from invlod" +
"                              where asset_typ is not null" +
"                               and lodnum = '" + quoteText(efDstId.getText()) + "']");
           }
           catch (MocaException e)
           {
               retStatus = e.getErrorCode();
           }
           // -1403: no rows found
           if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
           {
                   // Only the no-rows code leads to asset capture, and only when CMtfUtil.verify
                   // of the asset-category policy against "0" returns 0 and CMtfUtil.length
                   // reports 0 for the destination asset type.
                   if (CMtfUtil.verify(display.getVariable(
       "INIT_POLICIES.inventory_asset_cat_enabled"),"0")==0 && CMtfUtil.length(efDstAssetTyp)==0)
                   {
                       // prompt for asset_typ
                       //
                       try
                       {
                           rs = null;
                           retStatus = 0;
                                                 
                           // Looks up the part's default asset type through the footprint of the
                           // inventory detail picked for this work reference in the current
                           // warehouse.
                           rs = session.executeDSQL(
           "[select prtftp.def_asset_typ" +
           "   from prtftp," +
                   "        pckwrk_view," +
                   "        invdtl" +
           "  where prtftp.prtnum = pckwrk_view.prtnum" +
           "    and prtftp.prt_client_id = pckwrk_view.prt_client_id" +
           "    and prtftp.ftpcod = invdtl.ftpcod" +
           "    and invdtl.wrkref = pckwrk_view.wrkref" +
           "    and invdtl.wrkref_dtl = pckwrk_view.wrkref_dtl " +
           "    and invdtl.prtnum = pckwrk_view.prtnum" +
           "    and invdtl.prt_client_id = pckwrk_view.prt_client_id" +
           "    and pckwrk_view.wrkref = '" + quoteText(efWrkref.getText()) + "'"        
           + "    and prtftp.wh_id = '" + quoteText(display.getVariable(
           "global.wh_id")) +"']");
                       }
                       catch (MocaException e)
                       {
                           retStatus = e.getErrorCode();
                       }
                       if (retStatus == 0)
                       {    
                           if(rs != null && retStatus == 0)
                           {
                              /**
                               * Code to get the results which were global.
                               */
                              retStatus = CMtfUtil.getResults(
                                  display);
                              /**
                               * Copy the results back into a local variable.
                               */
                              rs = session.getGlobalMocaResults();
                           }
                               // On success the default type both fills the destination asset type
                               // and seeds ASSET_IDENTIFY; if the lookup fails,
                               // ASSET_IDENTIFY.asset_typ is left as it was.
                               efDstAssetTyp.setText(CMtfUtil.getValue(
                                   rs, "def_asset_typ"));
                               display.setVariable("ASSET_IDENTIFY.asset_typ",
                                                   efDstAssetTyp.getText());
                       }
                   
                       // ASSET_IDENTIFY runs in mode "AA" whether or not the default lookup
                       // succeeded.
                       display.setVariable("ASSET_IDENTIFY.mode", "AA");
                       newFrm = display.createFormLogic(
                           "ASSET_IDENTIFY",
                           MtfConstants.EFlow.SHOW_FORM);
                       newFrm.run();
                       // The asset type is read back after the form returns, so whatever
                       // ASSET_IDENTIFY leaves there is what onFormExit sends as asset_typ.
                       efDstAssetTyp.setText(display.getVariable(
                           "ASSET_IDENTIFY.asset_typ"));
                       
                       // Populate asset id when an asset type was chosen
                       if (CMtfUtil.length(efDstAssetTyp) == 1)
                       {
                           // When an asset type was chosen and the serial-asset capture field
                           // holds an id, the id is copied for the asset step in onFormExit and
                           // cleared there so the next pick does not reuse it.
                           if (CMtfUtil.length(display.getEntryField(
                                   "CAPTURE_SER_ASSET_INFORMATION.asset_id")) 
                               == 1)
                           {
                               efAssetId.setText(display.getVariable(
                                   "CAPTURE_SER_ASSET_INFORMATION.asset_id"));
                               display.clearField(
                                       "CAPTURE_SER_ASSET_INFORMATION.asset_id");
                           }
                           
                           // Clear the asset identification fields
                           display.clearField("ASSET_IDENTIFY.asset_typ");
                           // These ASSET_IDENTIFY fields are cleared only when an asset type was
                           // chosen.
                           display.clearField("ASSET_IDENTIFY.asset_stat");
                           display.clearField("ASSET_IDENTIFY.client_id");
                           display.clearField("ASSET_IDENTIFY.idnqty");
                       }
                                   
               }
           }                  
           else if (retStatus != 0)
           {
               // Display the error messages.
               frmMain.displayErrorMessage();
               // Reenter the field that caused the error message.
               return(CMtfUtil.reenter(""));
           }
           
          // Reached when the load already has an asset type, after asset capture, or when capture
          // was skipped; any lookup error other than no rows returns through reenter above.
          return(true);  
        }
    }
    
    /**
     * Shows the hidden "*" marker when the part number text is longer than the field width; e.g.
     * width 10 with a 12-character part number shows it, while 10 characters or fewer hides it.
     */
    private void setPrtnumIndicator()
    {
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
     * Doubles single quotes so the value stays inside a quoted literal.
     */
    private static String quoteText(String value)
    {
        // Doubles each single quote so a value stays inside the quoted literals of the MOCA
        // command strings; "AB'C" becomes "AB''C", and null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }
}

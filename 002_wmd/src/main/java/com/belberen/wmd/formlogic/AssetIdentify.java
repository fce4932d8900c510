/*
 * Runs a terminal form that records an asset's type, status, client and quantity. Depending on the
 * previous form (INIT_POLICIES.prvfrm) and the hidden mode field (IA, EA, AA or other), it creates
 * or replaces receiving assets, moves picked inventory onto a pick-to asset, or opens the serial
 * capture and putaway forms. The constructor builds hidden state fields and visible entry fields
 * and binds the Back, Done and Master List keys. AssetIdentifyActions.onFormEntry then rearranges
 * which fields are shown, and the field-exit handlers and onFormExit run the MOCA commands. The
 * steps share state through the hidden fields pickToIdFlg, partialPckAssetFlg, cmd and ser_flg and
 * through display variables, so processPickToId must have set pickToIdFlg to "1" before onFormExit
 * will let the form leave at once. Each value typed or read from a variable goes into command text
 * through escapeQuotes.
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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.mtf.terminal.presentation.AWidget;
import com.belberen.mtf.terminal.presentation.CEntryField;
import com.belberen.mtf.terminal.presentation.CLabel;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CAssetIdentifyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

// ---------------------------------------------------------------------------
// Form: ASSET_IDENTIFY - Asset Informations
//
public class AssetIdentify
    extends AFormLogic
{
    /**
     * Form-level action adapter; its onFormEntry and onFormExit callbacks carry most of the form's
     * flow.
     */
    public IWidgetActionValidator actAssetIdentify;
        public IFormSegment segDef;
        public IEntryField efAdrId;
        public IEntryField efAssetStat;
        public IEntryField efAssetTyp;
        /**
         * Slot field, created hidden and read-only; only preProcessForSlot shows it, and its text
         * is passed to CAssetIdentifyUtil.setSlotToId.
         */
        public IEntryField efSlot; 
        public IWidgetActionValidator actAssetTyp;
        public IEntryField efClientId;
        public IWidgetActionValidator actClientId;
        public IEntryField efIdnqty;
        public IEntryField efMode;
        /**
         * Hidden copy of asset_typ.ser_flg for the current type; "1" selects the serialized
         * branches in processPickToId, processSerialAssetFlow, executeAssetTypLeave and
         * onFormEntry.
         */
        public IEntryField efSerFlg;
        public IEntryField efSrcAdrId;
        public IEntryField efPickToId;
        public IWidgetActionValidator actPickToId;
        public IEntryField efCnfrmAssettyp;
        public IWidgetActionValidator actCnfrmAssettyp;
        public IEntryField efWrklstId;
        /**
         * Hidden state flag: onFormEntry resets it to "0", sets it to "2" when the pick-to id is
         * hidden, and processPickToId sets it to "1" when the move succeeds; onFormExit branches
         * on these three values.
         */
        public IEntryField efPickToIdFlg;
        public IEntryField efValStarterPalFlg;
        /**
         * Set to "1" by onFormEntry when an existing pick-to id for the work list was found;
         * processPickToId then skips validation and sends newlod '0'.
         */
        public IEntryField efPartialPckAssetFlg;
        /**
         * Holds the extra "and newlod = ..." clause that processPickToId appends to the asset move
         * command; cleared on each form entry.
         */
        public IEntryField efCmd;
        public IEntryField efWrkref;
        /**
         * Five load attribute fields, created hidden and disabled; positionLoadAttributes enables
         * and lays out the ones whose policy is "1".
         */
        private IEntryField _efLoadAttr1Flg;
        private IEntryField _efLoadAttr2Flg;
        private IEntryField _efLoadAttr3Flg;
        private IEntryField _efLoadAttr4Flg;
        private IEntryField _efLoadAttr5Flg;
        /**
         * Cleared in onFormExit before any asset is created.
         */
        public IEntryField efPrevForm;
        /**
         * Complete-slot marker: "1" means the form was reached from a complete-slot step, while
         * empty or "0" means an ordinary list pick.
         */
        public IEntryField efSlotAssetIdentifyFlg;
        /**
         * When its text is exactly "true", setBarCodeFields copies scanned barcode values into
         * this form's variables.
         */
        private IEntryField efIsBarCodeScan;
    
    public ICommand cmdFkeyBack;
    /**
     * Done key; onFormEntry enables and shows it only in IA mode.
     */
    private ICommand cmdFkeyDone;
    public ICommand cmdFkeyMasterListInfo;
    
    /**
     * The five load attribute fields in order 1 to 5; positionLoadAttributes places the visible
     * ones in this order.
     */
    private ArrayList<IEntryField> _loadAttrFields;
    
    
    /**
     * Load number of the incoming load, filled from IDENTIFY_NEXT_LOAD or IDENTIFY_LOAD just
     * before each invlod lookup.
     */
    private String strLodnum = "";

    /**
     * Construct the ASSET_IDENTIFY form
     * 
     * @param _display The display object for this application
     */
    public AssetIdentify(IDisplay _display)
        throws Exception
    {
        // The base class supplies display, session and frmMain, which every method below uses.
        super(_display);
    
        // Create the form
        frmMain = display.createForm("ASSET_IDENTIFY");
        // The form action is registered before any field exists, so onFormEntry runs on every
        // entry to ASSET_IDENTIFY.
        actAssetIdentify = new AssetIdentifyActions();
        frmMain.addWidgetAction(actAssetIdentify);

        // Segment Definitions
        segDef = frmMain.createSegment("segDef", false);
        // The first block holds hidden fields that only carry state between the callbacks and
        // other forms; none is shown to the user.
        efMode = segDef.createEntryField("mode");
        efMode.setVisible(false);
        efSerFlg = segDef.createEntryField("ser_flg");
        efSerFlg.setVisible(false);
        efSrcAdrId = segDef.createEntryField("src_adr_id");
        efSrcAdrId.setVisible(false);
        efAdrId = segDef.createEntryField("adr_id");
        efAdrId.setVisible(false);
        efWrklstId = segDef.createEntryField("wrklst_id");
        efWrklstId.setVisible(false);
        efPickToIdFlg = segDef.createEntryField("pickToIdFlg");
        efPickToIdFlg.setVisible(false);
        efValStarterPalFlg = segDef.createEntryField("valStarterPalFlg");
        efValStarterPalFlg.setVisible(false);
        // Not required and disabled, so this flag never stops the user; onFormEntry writes "1" to
        // it on the start-pallet path.
        efValStarterPalFlg.setEntryRequired(false);
        efValStarterPalFlg.setEnabled(false);
        efPartialPckAssetFlg = segDef.createEntryField("partialPckAssetFlg");
        efPartialPckAssetFlg.setVisible(false);
        efCmd = segDef.createEntryField("cmd");
        efCmd.setVisible(false);
        efWrkref = segDef.createEntryField("wrkref");
        efWrkref.setVisible(false);
        efSlotAssetIdentifyFlg = segDef.createEntryField("slot_asset_iden_flg");
        efSlotAssetIdentifyFlg.setVisible(false);
        
        // This default title is replaced below when the inventory asset category policy is "0".
        frmMain.setTitle("ttlAssetIdentify");
        
        // Initializing Fields ...
        efAssetTyp = segDef.createEntryField("asset_typ", "Lblasttyp");
        efAssetTyp.setEnabled(true);
        efAssetTyp.setVisible(true);
        efAssetTyp.setEntryRequired(true);
        actAssetTyp = new AssetTypActions();
        efAssetTyp.addWidgetAction(actAssetTyp);
        
        // The slot field stays hidden and optional unless preProcessForSlot runs.
        efSlot = segDef.createEntryField("slot", "LblSlot");
        efSlot.setEnabled(false);
        efSlot.setVisible(false);
        efSlot.setEntryRequired(false);
        
        efClientId = segDef.createEntryField("client_id", "Lblclient");
        efClientId.setEnabled(true);
        efClientId.setVisible(true);
        efClientId.setEntryRequired(true);
        // Client id checks against the calling form run when the cursor leaves this field.
        actClientId = new ClientIdActions();
        efClientId.addWidgetAction(actClientId);
        
        efAssetStat = segDef.createEntryField("asset_stat", "Lblaststs");
        efAssetStat.setEnabled(true);
        efAssetStat.setVisible(true);
        efAssetStat.setEntryRequired(true);
        
        efIdnqty = segDef.createEntryField("idnqty", "Lblidnqty");
        efIdnqty.setEnabled(true);
        efIdnqty.setVisible(true);
        efIdnqty.setEntryRequired(true);
        
        efCnfrmAssettyp = segDef.createEntryField("cnfrm_asset_typ", "lblCnfrmassettyp");
        efCnfrmAssettyp.setEnabled(true);
        efCnfrmAssettyp.setVisible(true);
        efCnfrmAssettyp.setEntryRequired(true);
        actCnfrmAssettyp = new CnfrmAssettypActions();
        efCnfrmAssettyp.addWidgetAction(actCnfrmAssettyp);
        
        // The pick-to id is validated and the asset move is run when the cursor leaves this field.
        efPickToId = segDef.createEntryField("pick_to_id", "lblpicktoid");
        efPickToId.setEnabled(true);
        efPickToId.setVisible(true);
        efPickToId.setEntryRequired(true);
        actPickToId = new PickToIdActions();
        efPickToId.addWidgetAction(actPickToId);
        
        // Each load attribute field starts hidden and disabled, so it takes no input until policy
        // enables it.
        _efLoadAttr1Flg = segDef.createEntryField("load_attr1_flg", 
                "lblload_attr1_flg");
        _efLoadAttr1Flg.setEnabled(false);
        _efLoadAttr1Flg.setVisible(false);
        
        _efLoadAttr2Flg = segDef.createEntryField("load_attr2_flg", 
                "lblload_attr2_flg");
        _efLoadAttr2Flg.setEnabled(false);
        _efLoadAttr2Flg.setVisible(false);
        
        _efLoadAttr3Flg = segDef.createEntryField("load_attr3_flg", 
                "lblload_attr3_flg");
        _efLoadAttr3Flg.setEnabled(false);
        _efLoadAttr3Flg.setVisible(false);
        
        _efLoadAttr4Flg = segDef.createEntryField("load_attr4_flg", 
                "lblload_attr4_flg");
        _efLoadAttr4Flg.setEnabled(false);
        _efLoadAttr4Flg.setVisible(false);

        _efLoadAttr5Flg = segDef.createEntryField("load_attr5_flg", 
                "lblload_attr5_flg");
        _efLoadAttr5Flg.setEnabled(false);
        _efLoadAttr5Flg.setVisible(false);
          
        // prev_form is hidden; onFormExit clears it.
        efPrevForm = segDef.createEntryField("prev_form");
        efPrevForm.setEnabled(false);
        efPrevForm.setVisible(false);
          
        efIsBarCodeScan = segDef.createEntryField("isBarCodeScan");
        efIsBarCodeScan.setEnabled(false);
        efIsBarCodeScan.setVisible(false);

          
        // Unbind cancel command
        frmMain.unbind(frmMain.getCancelCommand());

        // Create context commands
        cmdFkeyBack = new FkeyBackCommand();
        // Back is bound but not shown on the key bar.
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        
        cmdFkeyDone = new FkeyDoneCommand();
        // Done is made visible here, but onFormEntry hides it again in any mode other than IA.
        cmdFkeyDone.setVisible(true);
        frmMain.bind(cmdFkeyDone);
        cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);
        cmdFkeyMasterListInfo = new FkeyMasterListInfoCommand();
        cmdFkeyMasterListInfo.setVisible(true);
        cmdFkeyMasterListInfo.setEnabled(true);
        frmMain.bind(cmdFkeyMasterListInfo);
        cmdFkeyMasterListInfo.bind(WMDConstants.VK_FKEY_MASTER_LIST_INFO);

        // Create the load attribute fields ArrayList
        _loadAttrFields = new ArrayList<IEntryField>(5);
        _loadAttrFields.add(_efLoadAttr1Flg);
        _loadAttrFields.add(_efLoadAttr2Flg);
        _loadAttrFields.add(_efLoadAttr3Flg);
        _loadAttrFields.add(_efLoadAttr4Flg);
        _loadAttrFields.add(_efLoadAttr5Flg);
        // When the inventory asset category is off, the form is mainly used to capture load
        // attributes, so the title says so.
        if (display.getVariable("INIT_POLICIES.inventory_asset_cat_enabled")
        		.equals("0"))
        {
        	frmMain.setTitle("ttlCaptureLoadAttr");
        }
    }
    
    
    /**
     * Run the ASSET_IDENTIFY form.
     * 
     * @throws XInvalidState
     * @throws XInvalidRequest
     * @throws XInvalidArg
     * @throws XFailedRequest
     * @throws XFormAlreadyOnStack
     */
    public void run()
        throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
            XFormAlreadyOnStack
    {
        // interact hands control to the framework, which calls onFormEntry, the field-exit
        // actions, the commands and onFormExit.
        frmMain.interact();
    }

    // ---------------------------------------------------
    // Form commands
    // ---------------------------------------------------

    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            // Command id, name, label key and key character passed to ACommand.
            super ("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        public void execute(IContainer _container)
            throws XFormAlreadyOnStack
        {
            // Clears this form's display fields so that the next entry starts empty; slot, mode,
            // ser_flg, adr_id, prev_form and the barcode and slot flags are left as they are.
            display.clearField("ASSET_IDENTIFY.asset_typ");
            display.clearField("ASSET_IDENTIFY.src_adr_id");
            display.clearField("ASSET_IDENTIFY.asset_stat");
            display.clearField("ASSET_IDENTIFY.client_id");
            display.clearField("ASSET_IDENTIFY.idnqty");
            display.clearField("ASSET_IDENTIFY.cnfrm_asset_typ");
            display.clearField("ASSET_IDENTIFY.pick_to_id");
            display.clearField("ASSET_IDENTIFY.wrklst_id");
            display.clearField("ASSET_IDENTIFY.pickToIdFlg");
            display.clearField("ASSET_IDENTIFY.partialPckAssetFlg");
            display.clearField("ASSET_IDENTIFY.cmd");
            display.clearField("ASSET_IDENTIFY.wrkref");
            
            display.clearField("ASSET_IDENTIFY.load_attr1_flg");
            display.clearField("ASSET_IDENTIFY.load_attr2_flg");
            display.clearField("ASSET_IDENTIFY.load_attr3_flg");
            display.clearField("ASSET_IDENTIFY.load_attr4_flg");
            display.clearField("ASSET_IDENTIFY.load_attr5_flg");
            
            // Coming from PALBLD, the form steps back; the mode check below still runs afterwards.
            if(CMtfUtil.verifyPreviousForm(display, "PALBLD") == 1)
            {
                frmMain.formBack();
            }
            
            // In EA mode Back steps to the previous form; when verify reports 0 for EA, the form
            // returns instead.
            if(CMtfUtil.verify(efMode.getText(), "EA") == 1)
            {
                frmMain.formBack();
            }
            else
            {
                if(CMtfUtil.verify(efMode.getText(), "EA") == 0)
                {
                    frmMain.formReturn();
                }
            }
            
        }
    }

    private class FkeyDoneCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyDoneCommand()
        {
            super ("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
        }

        public void execute(IContainer _container)
            throws XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
            XInvalidArg, XFailedRequest, NullPointerException,
            ClassNotFoundException, MocaException
        {
            // The session's global results are used as the default handle and are replaced by each
            // query below.
            MocaResults rs = session.getGlobalMocaResults();
            
            int retStatus = 0;
            // Only for an incoming load (asnflg_tmp "1") does Done compare the load's current
            // asset type with the one entered.
            if (display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1"))
            {
                // The load number comes from IDENTIFY_NEXT_LOAD when that was the previous form,
                // otherwise from IDENTIFY_LOAD.
                if (display.getVariable("INIT_POLICIES.prvfrm").equals("IDENTIFY_NEXT_LOAD"))
                {
                    strLodnum = 
                        display.getVariable("IDENTIFY_NEXT_LOAD.lodnum");
                }
                else
                {
                    strLodnum = 
                        display.getVariable("IDENTIFY_LOAD.lodnum");
                }
                
                // idn_assetsflg is reset to "0" and becomes "1" only when the load has no asset
                // type recorded or the lookup fails.
                display.setVariable("IDENTIFY_LOAD.idn_assetsflg", "0");

                try
                {
                    rs = null;
                    retStatus = 0;
                    
                    // Check for an asset association with the load
                    rs = session.executeDSQL(
                            "[select asset_typ " +
                            "  from invlod " +
                            " where lodnum = '" + escapeQuotes(strLodnum) + "'" +
                            "    and asset_typ is not null ]");
                    
                    // Moves to the first row so that getString("asset_typ") below reads it.
                    rs.next();
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                // A failed or empty lookup flags the load for asset identification and skips the
                // replace step.
                if (rs == null || retStatus != 0)
                {
                    display.setVariable("IDENTIFY_LOAD.idn_assetsflg", "1");
                }
                else
                {
                    // If the entered type differs from the load's type, the old asset is removed
                    // and a new receiving asset is created in one piped command.
                    if (!efAssetTyp.getText().equals(rs.getString("asset_typ")))
                    {
                        try
                        {
                            
                            //Remove the type-level asset
                            rs = null;
                            retStatus = 0;
                            
                            // idnqty is parsed with Integer.parseInt, so a non-numeric quantity
                            // throws NumberFormatException, which the MocaException catch does not
                            // handle.
                            rs = session.executeDSQL(
                              "remove asset for identified load " +
                              "where lodnum = '" + escapeQuotes(strLodnum) + "'" +
                              "|" +
                              "create receiving asset " +
                              "  where wh_id = '" + 
                                escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                              "    and asset_typ = '" +
                                     escapeQuotes(efAssetTyp.getText()) + "'" +
                              "    and asset_stat= '" +
                                     escapeQuotes(efAssetStat.getText()) + "'" +
                              "    and trknum    = '" + 
                             escapeQuotes(display.getVariable("UNDIR_IDENTIFY.trknum")) + "'" +
                              "    and invnum    = '" + 
                                  escapeQuotes(display.getVariable("UNDIR_IDENTIFY.invnum")) + "'" +
                              "    and supnum    = '" + 
                             escapeQuotes(display.getVariable("UNDIR_IDENTIFY.supnum")) + "'" +
                              "    and client_id = '" + 
                                     escapeQuotes(efClientId.getText()) + "'" +
                              "    and idnqty    = " +
                                     Integer.parseInt(efIdnqty.getText()));
                                                                
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
    
                        // A failed replace beeps, shows the server error and leaves the user on
                        // the form.
                        if (retStatus != 0)
                        {
                             display.beep();
                             frmMain.displayErrorMessage();
                             return;
                        }
                    }
                } 				
            }
            
            // executeAssetTypLeave checks the asset type again and fills ser_flg, addresses,
            // client and quantity; only when it returns true does serial capture run and the form
            // return.
            if(executeAssetTypLeave())
            {
                processSerialAssetFlow();
                frmMain.formReturn();
            }
        }
    }

    private class FkeyMasterListInfoCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyMasterListInfoCommand()
        {
            super ("cmdFkeyMasterListInfo", "FkeyMasterListInfo", 
                    "lblFkeyMasterListInfo", '4');
        }

        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;
            
            // Opens MASTER_LIST_INFO as a separate form; control comes back here when it finishes.
            newFrm = display.createFormLogic("MASTER_LIST_INFO");
            newFrm.run();
            
        }
    }

    // ---------------------------------------------------
    // Widget actions
    // ---------------------------------------------------

    // On Field Exit
    private class AssetTypActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception
        {
            // The asset type field may be left only if the shared validation in
            // executeAssetTypLeave accepts it.
            return executeAssetTypLeave();
        }
    }

    /**
     * Copies the values scanned from a barcode (global object
     * <code>htScannedFields</code>) to the display's variable map
     * @return true if the scanned values were copied, false otherwise
     * @throws Exception
     */
    
    public boolean setBarCodeFields()
            throws Exception {
        //Check whether form should set variables from Scanned Barcode
        if(! efIsBarCodeScan.getText().equals("true")){
            return false;
        }
        //Read map of parsed fields from Barcode
        HashMap<?, ?> htScannedFields = (HashMap<?, ?>) session.getGlobalObjMap().get("htScannedFields");
        Iterator<?> it = htScannedFields.keySet().iterator();
        String strKey;
        String strVal;
        while (it.hasNext()){
            // Each key becomes ASSET_IDENTIFY.<key>, so scanned keys must match this form's field
            // names such as asset_typ or client_id; a null value throws at toString().
            strKey = it.next().toString();
            strVal = htScannedFields.get(strKey).toString();   
            display.setVariable("ASSET_IDENTIFY." + strKey, strVal); //Set ASSET_IDENTIFY Display Variable Values
        }
        
        return true;
    }  
     
     
    private class ClientIdActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception
        {
            // For RETURN_ARRIVAL, INV_ADJUST_IDENTIFY and RECEIVE_WITHOUT_ORDER, the entered
            // client must match the client already held by that form, otherwise errInvalidClientId
            // is shown and the field is re-entered.
            if(CMtfUtil.verifyPreviousForm(display, "RETURN_ARRIVAL") == 1)
            {
                if(CMtfUtil.verify(efClientId.getText(),
                    display.getVariable("RETURN_ARRIVAL.client_id")) == 0)
                {
                    frmMain.promptMessageAnyKey("errInvalidClientId");
                    return CMtfUtil.reenter("");
                }
            }
            if(CMtfUtil.verifyPreviousForm(display, "INV_ADJUST_IDENTIFY") 
                    == 1)
            {
                if(CMtfUtil.verify(efClientId.getText(),
                    display.getVariable("INV_ADJUST_IDENTIFY.client_id")) == 0)
                {
                    frmMain.promptMessageAnyKey("errInvalidClientId");
                    return CMtfUtil.reenter("");
                }
            }
            if(CMtfUtil.verifyPreviousForm(display, "RECEIVE_WITHOUT_ORDER") == 1)
            {
                if(CMtfUtil.verify(efClientId.getText(),
                    display.getVariable("RECEIVE_WITHOUT_ORDER.client_id")) == 0)
                {
                    frmMain.promptMessageAnyKey("errInvalidClientId");
                    return CMtfUtil.reenter("");
                }
            }                
            // During undirected identification with asset capture on and mode IA, the client is
            // checked against UNDIR_IDENTIFY when CMtfUtil.length reports 1 for its client field,
            // and against IDENTIFY_LOAD when it reports 0.
            if(CMtfUtil.verify(display.getVariable("UNDIR_IDENTIFY.capture_asset")
                    , "1") == 1)
            {
                if(CMtfUtil.verify(efMode.getText(), "IA") == 1)
                {
                    if(CMtfUtil.length(display.getEntryField(
                            "UNDIR_IDENTIFY.client_id")) == 1)
                    {
                        if(CMtfUtil.verify(efClientId.getText(),
                                display.getVariable("UNDIR_IDENTIFY"
                                    + ".client_id")) == 0)
                        {
                            frmMain.promptMessageAnyKey("errInvalidClientId");
                            return CMtfUtil.reenter("");
                        }
                    }
                    else
                    {
                        if(CMtfUtil.length(display.getEntryField(
                                "UNDIR_IDENTIFY.client_id")) == 0)
                        {
                            if(CMtfUtil.verify(efClientId.getText(),
                                    display.getVariable("IDENTIFY_LOAD"
                                        + ".client_id")) == 0)
                            {
                                frmMain.promptMessageAnyKey("errInvalidClientId");
                                return CMtfUtil.reenter("");
                            }
                            
                        }
                    }
                }
            }
            // Reached when every applicable check matched or no check applied.
            return true;
                                
        }
    }    

    private class CnfrmAssettypActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception
        {
            int retStatus = 0;
            
            // Nothing happens when the confirmation equals the current asset type.
            if(!(efAssetTyp.getText().equals(efCnfrmAssettyp.getText())))
            {
                // The user must answer yes (1) to change the type; any other answer keeps the
                // cursor in the field.
                if(frmMain.promptMessageYN("dlgOkToChangeAstTyp") != 1)
                {
                    return false;
                }
                try
                {
                    retStatus = 0;
                        // Changes the asset type on the pick list; the asset type field takes the
                        // confirmed value only if this command does not throw, because setText
                        // comes after it.
                        session.executeDSQL(
                            "change asset type for pick list operations "
                        +   "   where list_id = '" + escapeQuotes(efWrklstId.getText()) + "'"
                        +   "    and asset_typ ='" + escapeQuotes(efAssetTyp.getText()) + "'"
                        +   "    and asset_typ_to = '" 
                        +       escapeQuotes(efCnfrmAssettyp.getText()) + "'");       
                       // Later commands such as the asset move in processPickToId use the new type
                       // from this field.
                       efAssetTyp.setText(efCnfrmAssettyp.getText());
                       frmMain.refresh();      
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                
                // On failure the error is shown, the asset type field keeps its old value, and the
                // user stays in the field.
                if (retStatus != 0)
                {
                    frmMain.displayErrorMessage();
                    return false;
                }
            }
            return true;
        }
    }

    private class PickToIdActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception
        {
            // processPickToId validates the pick-to id and runs the asset move; its result decides
            // whether the field may be left.
            return processPickToId();
        }
    }
    
    private class AssetIdentifyActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(IForm _frm)
            throws Exception
        {
            // The global results still hold what the previous command returned; the start-pallet
            // check below reads start_pal_flg from them.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            // The flags are reset on each entry so that a completed move ("1") or a hidden pick-to
            // id ("2") from an earlier pass does not carry over.
            efPickToIdFlg.setText("0");
            efPartialPckAssetFlg.setText("0");
            efCmd.clear();
            
            // A non-empty slot flag restores the asset identify title from the MLS catalog,
            // replacing the load attribute title the constructor may have set.
            if(efSlotAssetIdentifyFlg.getText()!= null && 
                    !efSlotAssetIdentifyFlg.getText().isEmpty())
            {
                frmMain.setTitle(session.getMlsCatalogEntry("ttlAssetIdentify"));
            }
            // The layout is chosen by previous form, each case requiring a non-empty asset type:
            // UNDIR_LIST_PICK, then PICKUP_A, then SLOT_DEPOSIT, otherwise the plain
            // identification layout.
            if(display.getVariable("INIT_POLICIES.prvfrm").equals(
               "UNDIR_LIST_PICK")  && efAssetTyp.getText().length()  > 0)
            {
                String slotAssetIdentifyFlg = efSlotAssetIdentifyFlg.getText();
                
                //Check if form action is called from Complete Slot
                if (slotAssetIdentifyFlg != null && 
                        !slotAssetIdentifyFlg.isEmpty() && 
                        slotAssetIdentifyFlg.equals("1"))
                {
                    preProcessForSlot();
                    
                    // For a type that is neither serialized nor load tracked, the pick-to id is
                    // hidden and the flag is set to "2", so onFormExit calls processPickToId
                    // itself.
                    if(checkIsNeedToHideToId())
                    {
                        efPickToId.setEnabled(false);
                        efPickToId.setVisible(false);
                        efPickToId.setEntryRequired(false);
                        efPickToIdFlg.setText("2");
                    }
                    else
                    {
                        efPickToId.setEntryRequired(true);    
                    }
                }
                else if(CMtfUtil.verify(CMtfUtil.getValue(rs, "start_pal_flg")
                        , "1") == 1)
                {
                    efPickToId.setVisible(false);
                    efPickToId.setEnabled(false);
                    efPickToId.setEntryRequired(false);
                    efValStarterPalFlg.setText("1");
                }
                else
                {
                    efIdnqty.setEnabled(false);
                    efIdnqty.setVisible(false);
                    efIdnqty.setEntryRequired(false);
                    efAssetStat.setEnabled(false);
                    efAssetStat.setVisible(false);
                    efAssetStat.setEntryRequired(false);
                    efClientId.setEnabled(false);
                    efClientId.setVisible(false);
                    efClientId.setEntryRequired(false);
                    efAssetTyp.setEnabled(false);
                    efAssetTyp.setVisible(true);
                    efPickToId.setEnabled(true);
                    efPickToId.setVisible(true);
                    efPickToId.setEntryRequired(true);
                    
                    // A non-empty slot flag here cannot be "1" (handled above), so the
                    // confirmation field is only hidden.
                    if(efSlotAssetIdentifyFlg.getText()!= null && 
                            !efSlotAssetIdentifyFlg.getText().isEmpty())
                    {
                        efCnfrmAssettyp.setVisible(false);
                    }
                    else
                    {
                        efCnfrmAssettyp.setEnabled(true);
                        efCnfrmAssettyp.setVisible(true);
                        efCnfrmAssettyp.setEntryRequired(true);
                    }
                    // The pick-to label is renamed to the to_id catalog text; the casts assume the
                    // terminal CEntryField and CLabel classes.
                    CLabel clbl = (CLabel)
                               ((CEntryField)efPickToId).getAssociatedLabel();
                    clbl.setText(session.getMlsCatalogEntry("to_id"));
                    
                    // Load attributes play no part in a list pick, so every one is hidden.
                    for(IEntryField curField : _loadAttrFields)
                    {
                        curField.setVisible(false);
                        curField.setEnabled(false);
                    }
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // ser_flg is looked up only among asset types of category INV; a failure
                        // means the type is not valid for the list.
                        rs = session.executeDSQL(
                            " [select ser_flg "                                  +
                            "    from asset_typ "                                 +
                            "   where asset_typ.asset_cat = 'INV' "               +
                            "     and asset_typ = '"
                                    + escapeQuotes(efAssetTyp.getText()) + "'] "              );


                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
        
                    if (rs != null && retStatus == 0)
                    {
                        rs.next();
                        efSerFlg.setText(rs.getString("ser_flg"));
                        // After reading ser_flg, rs is pointed back at the session's global
                        // results.
                        rs = session.getGlobalMocaResults();
                    }
                    
                    // An invalid type for the list ends entry with errInvalidAssetTypeForList.
                    if (retStatus != 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidAssetTypeForList");
                        return false;
                    }
                    // Only with a work list id does the form look for a pick-to asset the list
                    // already uses.
                    if(efWrklstId.getText().length() > 0)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // Serialized: finds one asset id (rownum < 2) linked to either a P
                            // pick with no carton whose pck_to_id is that asset number, or a K
                            // pick whose subnum is a carton picked to that asset.
                            if(efSerFlg.getText().equals("1"))
                            {
                                rs = session.executeDSQL(
                                " [ select a.asset_id pck_to_id      from asset_link a,           pckwrk_view p     where wh_id   = '" 
                                            + escapeQuotes(display.getVariable(
                                                    "global.wh_id")) + "'"
                               +"      and list_id = '" 
                                            + escapeQuotes(efWrklstId.getText()) + "'"
                               +"      and ((ctnnum is null "
                               +"            and p.pck_to_id is not null "
                               +"            and wrktyp = '" 
                                                + "P" + "'"
                               +"            and a.asset_num = p.pck_to_id )"
                               +"       or (subnum in ("
                               +"          select pwp.ctnnum "
                               +"            from pckwrk_hdr pwp "
                               +"           where pwp.wh_id = '" 
                                            + escapeQuotes(display.getVariable(
                                                    "global.wh_id")) + "'"
                               +"             and pwp.wrktyp = '" 
                                                + "P" + "'"
                               +"             and pwp.pck_to_id = "
                               +"                 a.asset_num "
                               +"             and pwp.pck_to_id is not null "
                               +"             and pwp.ctnnum is not null) "
                               +"      and wrktyp = '" 
                                   + "K" + "')) "
                               +"      and rownum < 2] ");
                            }
                            
                            else
                            {
                                // Non-serialized: finds one pck_to_id from the list's P picks with
                                // no carton, or from P picks whose carton appears as the subnum of
                                // a K pick on the same list.
                                rs = session.executeDSQL(
                            	" [ select pck_to_id    from pckwrk_hdr ph   where wh_id   = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' "
                            	+"    and ((ctnnum is null "
                            	+"          and ph.pck_to_id is not null "
                            	+"          and list_id = '" + escapeQuotes(efWrklstId.getText()) + "' "
                            	+"          and wrktyp = '" + "P" + "') "
                            	+"    or (ctnnum in ("
                            	+"        select pwp.subnum "
                            	+"          from pckwrk_view pwp "
                            	+"         where pwp.wh_id   = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' "
                            	+"           and pwp.list_id  = '" + escapeQuotes(efWrklstId.getText()) + "' "
                            	+"           and pwp.wrktyp   = '" + "K" + "' "
                            	+"           and pwp.subnum is not null) "
                            	+"    and wrktyp = '" + "P" + "' "
                            	+"    and pck_to_id is not null)) "     
                            	+"    and rownum < 2] " );
                            }
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                                    
                        // When a row is found, the pick-to id is prefilled, the confirmation is
                        // locked to the current type, and the partial flag "1" makes
                        // processPickToId send newlod '0'.
                        if (rs != null && retStatus == 0)
                        {
                            rs.next();
                            // pck_to_id is read through the session's global results rather than
                            // through the handle returned by the query.
                            rs = session.getGlobalMocaResults();
                            efPickToId.setText(rs.getString("pck_to_id"));
                            efPickToId.setEntryRequired(false);
                            efCnfrmAssettyp.setText(efAssetTyp.getText());
                            efCnfrmAssettyp.setEntryRequired(false);
                            efCnfrmAssettyp.setEnabled(false);
                            efPartialPckAssetFlg.setText("1");
                            // Returning here skips the load attribute, mode and barcode steps
                            // below.
                            return true;
                        }
                    }
                 }
            }
            else if (display.getVariable("INIT_POLICIES.prvfrm").equals(
                    "PICKUP_A")  && efAssetTyp.getText().length()  > 0)
            { 
                // PICKUP_A: the asset type is shown read-only with a required confirmation, and
                // the pick-to id is hidden.
                efIdnqty.setEnabled(false);
                efIdnqty.setVisible(false);
                efIdnqty.setEntryRequired(false);
                efAssetStat.setEnabled(false);
                efAssetStat.setVisible(false);
                efAssetStat.setEntryRequired(false);
                efClientId.setEnabled(false);
                efClientId.setVisible(false);
                efClientId.setEntryRequired(false);
                efAssetTyp.setEnabled(false);
                efAssetTyp.setVisible(true);
                efCnfrmAssettyp.setEnabled(true);
                efCnfrmAssettyp.setVisible(true);
                efCnfrmAssettyp.setEntryRequired(true);
                efPickToId.setEnabled(false);
                efPickToId.setVisible(false);
                efPickToId.setEntryRequired(false);

            }
            else if (display.getVariable("INIT_POLICIES.prvfrm").equals(
                "SLOT_DEPOSIT")  && efAssetTyp.getText().length()  > 0)
            {
                // SLOT_DEPOSIT uses the same slot layout and hide-or-require rule as the
                // complete-slot path above.
                preProcessForSlot();

                if(checkIsNeedToHideToId())
                {
                    efPickToId.setEnabled(false);
                    efPickToId.setVisible(false);
                    efPickToId.setEntryRequired(false);
                    efPickToIdFlg.setText("2");
                }
                else
                {
                    efPickToId.setEntryRequired(true);    
                }
           }
            else
            {
                // Default layout for identifying assets: no pick-to id or confirmation; type,
                // quantity and status are required.
                efPickToId.setEnabled(false);
                efPickToId.setVisible(false);
                efPickToId.setEntryRequired(false);
                efCnfrmAssettyp.setEnabled(false);
                efCnfrmAssettyp.setVisible(false);
                efCnfrmAssettyp.setEntryRequired(false);
                efAssetTyp.setEnabled(true);
                efAssetTyp.setVisible(true);
                efAssetTyp.setEntryRequired(true);
                efIdnqty.setEnabled(true);
                efIdnqty.setVisible(true);
                efIdnqty.setEntryRequired(true);
                efAssetStat.setEnabled(true);
                efAssetStat.setVisible(true);
                efAssetStat.setEntryRequired(true);
                // The client is asked for only when the 3PL policy is "Y"; otherwise it is filled
                // from INIT_POLICIES.client_id and hidden.
                if(display.getVariable(
                        "INIT_POLICIES.is3plinstalled").equals("Y"))
                {
                	efClientId.setEnabled(true);
                	efClientId.setVisible(true);
                	efClientId.setEntryRequired(true);
                }
                else
                {
                	efClientId.setText(display.getVariable(
                        "INIT_POLICIES.client_id"));
                	efClientId.setVisible(false);
                }
                
            }
                     
            // Runs after the layout branch, so in IA mode with the asset category off it can hide
            // the asset fields again.
            if (display.getVariable(
                "INIT_POLICIES.load_attribute_enabled").equals("1"))
                positionLoadAttributes();
            
            
            // The mode overrides the layout above: IA enables Done, forces status ACT and quantity
            // 1 and hides both.
            if (efMode.getText().equals("IA"))
            {
            	cmdFkeyDone.setEnabled(true);
            	cmdFkeyDone.setVisible(true);
            	
                efAssetStat.setText("ACT");
                efAssetStat.setEnabled(false);
                efAssetStat.setVisible(false);
                efAssetStat.setEntryRequired(false);
                
                efIdnqty.setText("1");
                efIdnqty.setEnabled(false);
                efIdnqty.setVisible(false);
                efIdnqty.setEntryRequired(false);
            }
            else if (efMode.getText().equals("EA"))
            {   
            	cmdFkeyDone.setEnabled(false);
            	cmdFkeyDone.setVisible(false);
            	
                efAssetStat.setEnabled(true);
                efAssetStat.setVisible(true);
                efAssetStat.setEntryRequired(true);
                
            }
            else
            {
            	cmdFkeyDone.setEnabled(false);
            	cmdFkeyDone.setVisible(false);
            	
                efAssetStat.setText("ACT");
                efAssetStat.setEnabled(false);
                efAssetStat.setVisible(false);
                efAssetStat.setEntryRequired(false);
                
                efIdnqty.setText("1");
                efIdnqty.setEnabled(false);
                efIdnqty.setVisible(false);
                efIdnqty.setEntryRequired(false);
            }
            
            // Barcode values are copied after all defaults are set, so they are written last.
            setBarCodeFields();           
            return true;
        }
        
        private void preProcessForSlot()
        {
            // Slot layout: read-only type and slot are shown, and the pick-to id is shown but
            // optional; callers then make it required or hide it.
            efIdnqty.setEnabled(false);
            efIdnqty.setVisible(false);
            efIdnqty.setEntryRequired(false);
            efAssetStat.setEnabled(false);
            efAssetStat.setVisible(false);
            efAssetStat.setEntryRequired(false);
            efClientId.setEnabled(false);
            efClientId.setVisible(false);
            efClientId.setEntryRequired(false);
            efAssetTyp.setEnabled(false);
            efAssetTyp.setVisible(true);
            efSlot.setEnabled(false);
            efSlot.setVisible(true);
            efCnfrmAssettyp.setEnabled(false);
            efCnfrmAssettyp.setVisible(false);
            efCnfrmAssettyp.setEntryRequired(false);
            efPickToId.setEnabled(true);
            efPickToId.setVisible(true);
            efPickToId.setEntryRequired(false);
            
            MocaResults rs = null;
            
            try
            {
                // Reads ser_flg for the INV-category type; on MocaException the error is shown and
                // ser_flg keeps its previous text.
                rs = session.executeDSQL(
                    " [select ser_flg "                                  +
                    "    from asset_typ "                                 +
                    "   where asset_typ.asset_cat = 'INV' "               +
                    "     and asset_typ = '"                                    +
                    escapeQuotes(efAssetTyp.getText()) + "'] "              );


                rs.next();
                efSerFlg.setText(rs.getString("ser_flg"));                
            }
            catch (MocaException e)
            {
                frmMain.displayErrorMessage();
            }
            
        }
        
        public boolean onFormExit(IForm _frm)
            throws Exception
        {
            // Create a new form logic object
            AFormLogic newFrm = null;

            // The MOCA results handle
            MocaResults rs = session.getGlobalMocaResults();

            // MOCA return status
            int retStatus = 0;
            
            int pndRcvAssets = 0;
            int createQty = 0;
            boolean idnAssetFlg  = false;
            
            // "1" means processPickToId already moved the inventory, so the form exits at once.
            if(efPickToIdFlg.getText().equals("1"))
            {
            	return true;
            }
            else if(efPickToIdFlg.getText().equals("2"))
            {
                // "2" means the pick-to id was hidden; the user is prompted and the move runs with
                // whatever the hidden field holds, and exit goes ahead whatever processPickToId
                // returns.
                display.beep();
                frmMain.promptMessageAnyKey("dlgCheckAssetType");
                processPickToId();
                return true;
            }
            
            else
            {
                // Serial capture runs first and may open other forms before any asset is created.
                processSerialAssetFlow();
                
                efPrevForm.clear();

                if (efMode.getText().equals("EA"))
                {
                    // createQty starts at the entered quantity; a non-numeric idnqty throws
                    // NumberFormatException here.
                    createQty = Integer.parseInt(efIdnqty.getText());
                    
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        
                        // Compute the quantity of asset type needed
                        rs = session.executeDSQL(
                            "list unreceived empty assets for truck"
                            +"   where asset_typ = '" + escapeQuotes(efAssetTyp.getText()) 
                            + "'"
                            +"    and asset_stat = '" + escapeQuotes(efAssetStat.getText()) 
                            + "'"    
                            +"    and client_id = '" + escapeQuotes(efClientId.getText()) 
                            + "'"    
                            +"    and ser_flg = 0 "
                            +"    and wh_id = '"
                            + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                            +"    and trknum = '"
                            + escapeQuotes(display.getVariable("UNDIR_IDENTIFY.trknum")) 
                            + "'"
                            +"    and supnum = '" 
                            + escapeQuotes(display.getVariable("UNDIR_IDENTIFY.supnum")) 
                            + "'"
                            +"    and invnum = '"
                            + escapeQuotes(display.getVariable("UNDIR_IDENTIFY.invnum")) 
                            + "'");
                        
                        rs.next();
                        
                        pndRcvAssets = rs.getInt("rcvqty");
                        // Example: idnqty 5 with rcvqty 3 gives createQty 2, so two assets are
                        // offered; rcvqty 5 or more gives 0 or less, so nothing is created and the
                        // flow goes straight to putaway.
                        createQty = Integer.parseInt(efIdnqty.getText()) -
                                      pndRcvAssets;
                        if (createQty <= 0)
                        {
                            idnAssetFlg = true;
                        }
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    
                    // If the lookup failed, createQty still holds the full entered quantity set
                    // before the lookup, so the whole idnqty is offered for creation.
                    if (!idnAssetFlg)
                    {
                        
                        // Declining the prompt keeps the user on the form.
                        if(frmMain.promptMessageYN("dlgOKToCreateAsset") != 1)
                        {
                            return false;
                        }
                        
                        try
                        {
                            
                            rs = null;
                            retStatus = 0;
                            
                            // Creates createQty receiving assets for the current truck, invoice
                            // and supplier.
                            rs = session.executeDSQL(
                                "create receiving asset " +
                                "  where wh_id = '" + 
                                  escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                "    and asset_typ = '" +
                                       escapeQuotes(efAssetTyp.getText()) + "'" +
                                "    and asset_stat= '" +
                                       escapeQuotes(efAssetStat.getText()) + "'" +
                                "    and trknum    = '" + 
                               escapeQuotes(display.getVariable("UNDIR_IDENTIFY.trknum")) + "'" +
                                "    and invnum    = '" + 
                                    escapeQuotes(display.getVariable("UNDIR_IDENTIFY.invnum")) + "'" +
                                "    and supnum    = '" + 
                               escapeQuotes(display.getVariable("UNDIR_IDENTIFY.supnum")) + "'" +
                                "    and client_id = '" + 
                                       escapeQuotes(efClientId.getText()) + "'" +
                                "    and idnqty    = " +
                                       createQty + "");
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                                                     
                        // A failed create beeps, shows the error and keeps the form open.
                        if (retStatus != 0)
                        {
                             display.beep();
                             frmMain.displayErrorMessage();
                             return false;
                        }
                        // After creation, putaway is started with params ASTIDN.
                        display.setVariable(
                            "PUTAWAY_ASSET.params", "ASTIDN");
                        newFrm = display.createFormLogic("PUTAWAY_ASSET");
                        newFrm.run();
                                   
                        
                    }   
                     // When enough assets were already pending, putaway starts without creating
                     // any; only one of the two putaway calls runs because idnAssetFlg is not
                     // changed in between.
                     if (idnAssetFlg)
                     {
                         display.setVariable(
                             "PUTAWAY_ASSET.params", "ASTIDN");
                         newFrm = display.createFormLogic("PUTAWAY_ASSET");
                         newFrm.run();
                     }
                }                 
                
                                
               /**************************************** 
                * For incoming load asset identification
                ****************************************/
                
                if (display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1"))
                {
                    // Same load number choice as in the Done key.
                    if (display.getVariable("INIT_POLICIES.prvfrm").equals("IDENTIFY_NEXT_LOAD"))
                    {
                        strLodnum = 
                            display.getVariable("IDENTIFY_NEXT_LOAD.lodnum");
                    }
                    else
                    {
                        strLodnum = 
                            display.getVariable("IDENTIFY_LOAD.lodnum");
                    }
                    
                    // As in Done, idn_assetsflg becomes "1" when the load has no asset type or the
                    // lookup fails.
                    display.setVariable("IDENTIFY_LOAD.idn_assetsflg", "0");
    
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        
                        // Check for an asset association with the load
                        rs = session.executeDSQL(
                                "[select asset_typ " +
                                "  from invlod " +
                                " where lodnum = '" + escapeQuotes(strLodnum) + "'" +
                                "    and asset_typ is not null ]");
                        
                        rs.next();
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
    
                    if ((rs == null) || (retStatus != 0))
                    {
                        display.setVariable("IDENTIFY_LOAD.idn_assetsflg", "1");
                    }
                    else
                    {
                        // When the type matches, the form only checks for a matching rcv_asset
                        // row; a failed check sets idn_assetsflg to "1" before returning.
                        if (efAssetTyp.getText().equals(rs.getString("asset_typ")))
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                
                                rs = session.executeDSQL(
                                    " [select 'x' " + 
                                    "  from rcv_asset " +
                                    " where wh_id = '" + 
                                      escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                    "   and asset_typ = '" +
                                           escapeQuotes(efAssetTyp.getText()) + "'" +
                                    "   and asset_stat= '" +
                                           escapeQuotes(efAssetStat.getText()) + "'" +
                                    "   and trknum    = '" + 
                                           escapeQuotes(display.getVariable("UNDIR_IDENTIFY.trknum")) + "'" +
                                    "   and invnum    = '" + 
                                           escapeQuotes(display.getVariable("UNDIR_IDENTIFY.invnum")) + "'" +
                                    "   and supnum    = '" + 
                                           escapeQuotes(display.getVariable("UNDIR_IDENTIFY.supnum")) + "'" +
                                    "   and client_id = '" + 
                                           escapeQuotes(efClientId.getText()) + "'" +
                                    "]");
                                                                        
                                rs.next();
                            }
                            catch(MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
    
                            if (retStatus != 0)
                            {
                                display.setVariable("IDENTIFY_LOAD.idn_assetsflg", "1");
                            }
                            
                            frmMain.formReturn();                        
                            
                        }
                        else
                        {                        

                            // When the type differs, the old asset is removed and a new one is
                            // created, as in the Done key.
                            try
                            {
                                
                                //Remove the type-level asset
                                rs = null;
                                retStatus = 0;
                                
                                rs = session.executeDSQL(
                                  "remove asset for identified load " +
                                  "where lodnum = '" + escapeQuotes(strLodnum) + "'" +
                                  "|" +
                                  "create receiving asset " +
                                  "  where wh_id = '" + 
                                    escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                  "    and asset_typ = '" +
                                         escapeQuotes(efAssetTyp.getText()) + "'" +
                                  "    and asset_stat= '" +
                                         escapeQuotes(efAssetStat.getText()) + "'" +
                                  "    and trknum    = '" + 
                                 escapeQuotes(display.getVariable("UNDIR_IDENTIFY.trknum")) + "'" +
                                  "    and invnum    = '" + 
                                      escapeQuotes(display.getVariable("UNDIR_IDENTIFY.invnum")) + "'" +
                                  "    and supnum    = '" + 
                                 escapeQuotes(display.getVariable("UNDIR_IDENTIFY.supnum")) + "'" +
                                  "    and client_id = '" + 
                                         escapeQuotes(efClientId.getText()) + "'" +
                                  "    and idnqty    = " +
                                         Integer.parseInt(efIdnqty.getText()));
                                                                    
                            }
                            catch(MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
    
                            // A failed replace beeps, shows the error and keeps the form open.
                            if (retStatus != 0)
                            {
                                 display.beep();
                                 frmMain.displayErrorMessage();
                                 return false;
                            }
                            
                            
                        }                        
                    }                 
                    
                }  

                frmMain.formReturn();
            }
            return false;
        }
    }

    // ---------------------------------------------------
    // Functions
    // ---------------------------------------------------

    private static String escapeQuotes(String value)
    {
        // Doubles each single quote so a value stays inside its '...' literal, e.g. O'Neil becomes
        // O''Neil; String.valueOf turns null into the text "null".
        return String.valueOf(value).replace("'", "''");
    }

    private boolean executeAssetTypLeave()
        throws XFormAlreadyOnStack
    {
        // The MOCA results handle
        MocaResults rs = session.getGlobalMocaResults();
        // MOCA return status
        int retStatus = 0;

        // Get previous form
        IForm frm = display.getPreviousFormOnStack();
        
        try
        {
            rs = null;
            retStatus = 0;
            // The asset type must exist with category INV; its ser_flg is read from the results.
            rs = session.executeDSQL(
                " [select ser_flg     from asset_typ            where asset_typ.asset_cat  = 'INV'      and asset_typ            = '" +
                escapeQuotes(efAssetTyp.getText()) + "']" );
        }
        catch (MocaException e)
        {
            retStatus = e.getErrorCode();
        }

        if (rs != null && retStatus == 0)
        {
            // CMtfUtil.getResults supplies the status used below, and rs then reads through the
            // session's global results.
            retStatus = CMtfUtil.getResults(display);
            rs = session.getGlobalMocaResults();
        }
        
        // An unknown type beeps, shows errInvalidAssetTyp and re-enters the field.
        if(retStatus != 0)
        {
            display.beep();
            frmMain.promptMessageAnyKey("errInvalidAssetTyp");
            return CMtfUtil.reenter("");
        }

        efSerFlg.setText(CMtfUtil.getValue(rs, "ser_flg"));

        try
        {
            rs = null;
            retStatus = 0;
            // Looks up the warehouse's address; a failure shows the error, adr_id keeps its old
            // text and the method goes on.
            rs = session.executeDSQL(
               "[select adr_id                              from wh                            where wh_id = '" + 
               escapeQuotes(display.getVariable("global.wh_id")) + "']");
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

        if(retStatus == 0)
        {
            efAdrId.setText(CMtfUtil.getValue(rs, "adr_id"));
        }
        else if(retStatus != 0)
        {
            frmMain.displayErrorMessage();
        }

        // The source address always copies adr_id, whether or not the lookup succeeded.
        efSrcAdrId.setText(efAdrId.getText());
        
        // The client is defaulted from the calling form; the checks run in order, so a later match
        // overrides an earlier one, e.g. capture_asset "1" replaces any value set above.
        if(CMtfUtil.verifyPreviousForm(display, "RETURN_ARRIVAL") == 1)
        {
            efClientId.setText(display.getVariable("RETURN_ARRIVAL.client_id"));
        }
        if (CMtfUtil.verifyPreviousForm(display, "INV_ADJUST_IDENTIFY") == 1)
        {
            efClientId.setText(display.getVariable("INV_ADJUST_IDENTIFY.client_id"));
        }
        if (CMtfUtil.verifyPreviousForm(display, "IDENTIFY_SUB") == 1)
        {
            efClientId.setText(display.getVariable("IDENTIFY_SUB" + ".prt_client_id"));
        }
        if (CMtfUtil.verifyPreviousForm(display, "IDENTIFY_LOAD") == 1)
        {
        	efClientId.setText(display.getVariable("IDENTIFY_LOAD.client_id"));
        }
        // IDENTIFY_NEXT_LOAD takes its client from IDENTIFY_LOAD, not from its own variables.
        if (CMtfUtil.verifyPreviousForm(display, "IDENTIFY_NEXT_LOAD") == 1)
        {
            efClientId.setText(display.getVariable("IDENTIFY_LOAD.client_id"));
        }
        if (CMtfUtil.verifyPreviousForm(display, "RECEIVE_WITHOUT_ORDER") == 1)
        {
            efClientId.setText(display.getVariable("RECEIVE_WITHOUT_ORDER.client_id"));
        }
        
        if (CMtfUtil.verify(display.getVariable("UNDIR_IDENTIFY.capture_asset")
                , "1") == 1)
        {
           efClientId.setText(display.getVariable("UNDIR_IDENTIFY.client_id"));
        }
        
        // UNDIR_TRANSFER is matched by the previous form's identifier rather than through
        // verifyPreviousForm.
        if(frm != null && frm.getIdentifier().equals("UNDIR_TRANSFER"))
        {
            efClientId.setText(display.getVariable("UNDIR_TRANSFER" + ".prt_client_id"));
        }
        
        // AA forces quantity 1 and hides it; EA fixes it at 1 for serialized types but leaves it
        // editable otherwise; other modes leave it as it is.
        if(CMtfUtil.verify(efMode.getText(), "AA") == 1)
        {
            efIdnqty.setText("1");
            efIdnqty.setEnabled(false);
            efIdnqty.setVisible(false);
            efIdnqty.setEntryRequired(false);
        }
        else
        {
            if(CMtfUtil.verify(efMode.getText() , "AA") == 0)
            {
                if(CMtfUtil.verify(efMode.getText(), "EA") == 1)
                {
                    if(efSerFlg.getText().equals("1"))
                    {
                        efIdnqty.setEnabled(false);
                        efIdnqty.setEntryRequired(false);
                        efIdnqty.setText("1");
                    }
                    else
                    {
                        efIdnqty.setEnabled(true);
                        efIdnqty.setVisible(true);
                        efIdnqty.setEntryRequired(true);
                    }
                }
            }
        }
        
        // Returns true once the type is valid, even if the warehouse lookup failed.
        return true;
    }
    
    /**
     * Position the load attribute fields on the screen. If the inventory
     * asset category is not enabled, the asset fields are hidden and the
     * load attributes start on the first row.
     * 
     */
    
    private void positionLoadAttributes()
    {
        // rowAttr and colAttr are the screen row and column where the next label goes.
        int rowAttr = 0;
        int colAttr = 1;
                
        if (efMode.getText().equals("IA"))
        {
            // With the asset category on, attributes start below the asset fields: row 3 on
            // screens 40 or more columns wide, row 6 on narrower ones.
            if (display.getVariable("INIT_POLICIES.inventory_asset_cat_enabled").
                    equals("1"))
            {
                if(display.getWidth() >= 40)
                {
                    rowAttr = 3;
                }
                else
                {
                    rowAttr = 6;
                }    
            }
            else
            {
            	// With the asset category off, the asset fields are hidden and the attributes
            	// start at row 1.
            	efAssetTyp.setEnabled(false);
            	efAssetTyp.setVisible(false);
                
            	efAssetStat.setEnabled(false);
                efAssetStat.setVisible(false);
            
            	efClientId.setEnabled(false);
            	efClientId.setVisible(false);
            
            	efIdnqty.setEnabled(false);
            	efIdnqty.setVisible(false);    
                rowAttr = 1;
            }
    
            // Each attribute is shown only when its own policy is "1".
            if (display.getVariable("INIT_POLICIES.load_attribute1_enabled").
                    equals("1"))
            {
                _efLoadAttr1Flg.setEnabled(true);
                _efLoadAttr1Flg.setVisible(true);
            }
            if (display.getVariable("INIT_POLICIES.load_attribute2_enabled").
                    equals("1"))
            {
                _efLoadAttr2Flg.setEnabled(true);
                _efLoadAttr2Flg.setVisible(true);
            }
            if (display.getVariable("INIT_POLICIES.load_attribute3_enabled").
                    equals("1"))
            {
                _efLoadAttr3Flg.setEnabled(true);
                _efLoadAttr3Flg.setVisible(true);
            }
            if (display.getVariable("INIT_POLICIES.load_attribute4_enabled").
                    equals("1"))
            {
                _efLoadAttr4Flg.setEnabled(true);
                _efLoadAttr4Flg.setVisible(true);
            }          
            if (display.getVariable("INIT_POLICIES.load_attribute5_enabled").
                    equals("1"))
            {
                _efLoadAttr5Flg.setEnabled(true);
                _efLoadAttr5Flg.setVisible(true);
            }  
            // Only visible fields are placed; each field goes after its label plus one space, e.g.
            // a 3-letter label at column 1 puts its field at column 5.
            for (IEntryField curField : _loadAttrFields)
            {
                if(curField.isVisible())
                {
                    final AWidget curWidget = (AWidget)curField;
                    final CLabel curLabel = 
                                (CLabel)curField.getAssociatedLabel();
                    curLabel.setRow(rowAttr);
                    curLabel.setColumn(colAttr);
                    curWidget.setRow(rowAttr);
                    colAttr += curLabel.getText().length() + 1;
                    curWidget.setColumn(colAttr);
                    
                    // On wide screens a field ending before column 20 moves the next pair to
                    // column 20 on the same row, otherwise to column 1 of the next row; e.g. a
                    // 6-letter label at 20 puts the field at 27, so the next pair starts a new
                    // row.
                    if(display.getWidth() >= 40)
                    {
                        if(colAttr < 20)
                        {
                            colAttr = 20;
                        }
                        else
                        {
                            colAttr = 1;
                            rowAttr++;
                        }
                    }
                    else
                    {
                        // Narrow screens place one label and field per row.
                        colAttr = 1;
                        rowAttr++;
                    }
                }
            }
        }
        else if(efMode.getText().equals("EA") ||
                efMode.getText().equals("AA"))
        {
            // EA and AA hide every attribute; any other mode leaves them as they are.
            for(IEntryField curField : _loadAttrFields)
            {
                curField.setEnabled(false);
                curField.setVisible(false);
            }
        }
       
    }
    /**
     * Process asset flow when serial flow is turned on
     *
     * @throws NullPointerException
     * @throws ClassNotFoundException
     * @throws XFormAlreadyOnStack
     * @throws XInvalidState
     * @throws XInvalidRequest
     * @throws XInvalidArg
     * @throws XFailedRequest
     * @throws MocaException
     */
    private void processSerialAssetFlow()
        throws NullPointerException, ClassNotFoundException, 
        XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, 
        XFailedRequest, MocaException
    {
        
        // Create a new form logic object
        AFormLogic newFrm = null;
            
        // Only serialized types open the serial capture form.
        if (efSerFlg.getText().equals("1"))
        {
            newFrm = display.createFormLogic("CAPTURE_SER_ASSET_INFORMATION", 
                    MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            if(efMode.getText().equals("IA"))
            {
                // In IA mode, if capture produced no asset id, the main asset fields are cleared
                // before returning.
                if(display.getVariable(
                        "CAPTURE_SER_ASSET_INFORMATION.asset_id").length() == 0)
                {
                    display.clearField("ASSET_IDENTIFY.asset_typ");
                    display.clearField("ASSET_IDENTIFY.src_adr_id");
                    display.clearField("ASSET_IDENTIFY.asset_stat");
                    display.clearField("ASSET_IDENTIFY.client_id");
                    display.clearField("ASSET_IDENTIFY.idnqty");            
                }
                frmMain.formReturn();
            }
            if(efMode.getText().equals("EA"))
            {
                // In EA mode, a fresh ASSET_IDENTIFY form logic is created and run after capture.
                newFrm = display.createFormLogic("ASSET_IDENTIFY", 
                    MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
            }
        }
    }
    /**
     * Check whether the asset type is neither serialized nor load tracked,
     * in which case the Pick To Id is hidden
     * 
     * @return boolean
     */
    private boolean checkIsNeedToHideToId()
    {  
        MocaResults rs = null;

        try
        {
            // Matches a type with ser_flg 0 and load_tracked_flg 0; the quoted type comes from the
            // asset type field.
            rs = session.executeDSQL(" [  select 'x' " +
                    "       from asset_typ " +
                    "       where  asset_typ.asset_typ = '" + 
                    escapeQuotes(efAssetTyp.getText()) + "' " +
                    "     and asset_typ.ser_flg = 0 " + 
                    "and asset_typ.load_tracked_flg = 0 ] ");
            rs.next();
            
            // Any MocaException from the query or next() gives false, which keeps the pick-to id
            // shown.
            return true;
            
        }
        catch(MocaException e)
        {
            return false;
        }
    } 
    
    private boolean processPickToId()
    {
        // lodnum receives the load number returned by the move; lodnumForNonSer stays null unless
        // a new number is generated.
        MocaResults rs = session.getGlobalMocaResults();
        
        // MOCA return status
        int retStatus = 0;
        String lodnum = "";
        String lodnumForNonSer = null;

        // If pickToIdFlg is not "0" or "2", or an existing pick-to was found (partial flag "1"),
        // validation is skipped and newlod '0' is sent; e.g. flags "0" and "0" take the validating
        // branch.
        if (!((efPickToIdFlg.getText().equals("0") || 
                efPickToIdFlg.getText().equals("2")) && 
                efPartialPckAssetFlg.getText().equals("0")))
        {
            efCmd.setText("and newlod = '0' ");
        }
        else
        {
            if(efSerFlg.getText().equals("1"))
            {
                
                try
                {
                    rs = null;
                    retStatus = 0;
                    
                    // validate that the pick_to_id is empty
                    // i.e. there are no other assets on the new parent
                    rs = session.executeDSQL(
                        "validate empty serialized asset " +
                        "     for pick where asset_id = '" + escapeQuotes(efPickToId.getText())
                        + "'" +
                        "     and asset_typ = '" + escapeQuotes(efAssetTyp.getText()) + "'");

                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
            
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidValueforSerializedAsset");
                    return false;
                }
                
                // For an ordinary list pick (slot flag empty or "0"), SLOT_DEPOSIT.asset_id
                // records the serialized pick-to id.
                if(display.getVariable(
                    "INIT_POLICIES.prvfrm").equals("UNDIR_LIST_PICK") && 
                    (efSlotAssetIdentifyFlg.getText()== null || 
                            efSlotAssetIdentifyFlg.getText().isEmpty() || 
                    (!efSlotAssetIdentifyFlg.getText().isEmpty() && 
                            efSlotAssetIdentifyFlg.getText().equals("0"))))
                {
                    
                    display.setVariable(
                        "SLOT_DEPOSIT.asset_id", efPickToId.getText());
                }
            }
            else if(efSerFlg.getText().equals("0"))
            {
                if(display.getVariable(
                    "INIT_POLICIES.prvfrm").equals("UNDIR_LIST_PICK") && 
                    (efSlotAssetIdentifyFlg.getText()== null || 
                            efSlotAssetIdentifyFlg.getText().isEmpty() || 
                    (!efSlotAssetIdentifyFlg.getText().isEmpty() && 
                            efSlotAssetIdentifyFlg.getText().equals("0"))))
                {   
                    // A non-serialized ordinary list pick clears SLOT_DEPOSIT.asset_id instead.
                    display.setVariable(
                        "SLOT_DEPOSIT.asset_id", "");
                }

                // For non-serialized assets, check that the pick-to-id is not
                // an existing inventory identifier. If the pick-to-id is
                // empty, generate the next lodnum and use that instead.
                if (efPickToId.getText().isEmpty())
                {
                    // If generating the number fails, lodnumForNonSer stays null and the empty
                    // pick-to text is used in the commands below.
                    try
                    {
                        rs = null;
                        rs = session.executeDSQL(
                                "generate next number where numcod = 'lodnum'");
                        rs.next();
                        lodnumForNonSer = rs.getString("nxtnum");
                    }
                    catch (MocaException e) { /* no need to handle */ }
                }
                try
                {
                    rs = null;
                    retStatus = 0;
                    // The generated number, if there is one, is checked instead of the empty
                    // pick-to id.
                    rs = session.executeDSQL(
                        "get translated inventory identifier " +
                        "    where id = '" + 
                        escapeQuotes(lodnumForNonSer == null ? efPickToId.getText() : lodnumForNonSer) + 
                        "'" +
                        "      and wh_id = '" + 
                        escapeQuotes(display.getVariable("global.wh_id"))+"'");

                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                // 10323: identifier not found, so it can be used
                if (retStatus == WMDErrors.eINT_INVALID_INVENTORY_IDENTIFIER)
                {
                    retStatus = 0;
                }
                else if (retStatus == 0)
                {
                    frmMain.displayMessage("errLodnumExists");
                    return false;
                }
                else
                {
                    // Any other error code is shown and the move is not run.
                    frmMain.displayErrorMessage();
                    return false;
                }
            }
            // efCmd is appended unquoted to the end of the move command below, so it must
            // stay a complete "and ..." clause.
            efCmd.setText("and newlod = '1' ");
        }  
        try
        {
            rs = null;
            retStatus = 0;
            // Moves the list's inventory to the pick-to id, or to the generated number; efCmd
            // supplies the newlod clause.
            rs = session.executeDSQL(
                "process asset move for list "  +
                "  where pck_to_id = '" + escapeQuotes(lodnumForNonSer==null ? efPickToId.getText() : lodnumForNonSer)
                                + "' "                      +
                "    and asset_typ = '" +
                 escapeQuotes(efAssetTyp.getText()) + "' "                +
                "    and ser_flg   ='" +
                 escapeQuotes(efSerFlg.getText()) + "' "                  +
                "    and wh_id     = '" +
                 escapeQuotes(display.getVariable("global.wh_id")) + "' " +
                "    and devcod    ='" + 
                 escapeQuotes(display.getVariable("global.devcod")) + "' "+
                 efCmd.getText());
        }
        catch (MocaException e)
        {
            retStatus = e.getErrorCode();
        }
    
        if (retStatus != 0)
        {
             frmMain.displayErrorMessage();
             return false;
        }
        

        // The new load number from the move is read for the variables below.
        if (rs != null && retStatus == 0)
        {
            rs.next();
            lodnum = rs.getString("lodnum");
        }
        
        if(display.getVariable("INIT_POLICIES.prvfrm").equals("UNDIR_LIST_PICK"))
        {
            //Get parameter to determine if it is complete slot process
            String slotAssetIdentifyFlg = efSlotAssetIdentifyFlg.getText();
            // Slot picking means the slot flag is non-empty; "0" is still treated as an ordinary
            // pick.
            boolean isSlotPicking = (slotAssetIdentifyFlg != null && 
                    !slotAssetIdentifyFlg.isEmpty());

            if(! isSlotPicking || slotAssetIdentifyFlg.equals("0"))
            {
                // An ordinary list pick passes the to id, the asset id and the confirmed asset
                // type back to UNDIR_LIST_PICK.
                display.setVariable("UNDIR_LIST_PICK.to_id",lodnum); 
                display.setVariable("UNDIR_LIST_PICK.asset_id", efPickToId.getText()); 
                display.setVariable("UNDIR_LIST_PICK.dst_asset_typ", efCnfrmAssettyp.getText());

            }
            if(isSlotPicking && slotAssetIdentifyFlg.equals("1"))
            {
                // Complete slot records the slot, pick-to id and load against the UNDIR_LIST_PICK
                // list id.
                CAssetIdentifyUtil.setSlotToId(display.getVariable("UNDIR_LIST_PICK.list_id"), 
                                            efSlot.getText(), 
                                            efPickToId.getText(), 
                                            lodnum);
            }
         }
        else if(display.getVariable("INIT_POLICIES.prvfrm").equals("SLOT_DEPOSIT"))
        {          
           // SLOT_DEPOSIT records the slot in the same way, also using UNDIR_LIST_PICK's list id.
           CAssetIdentifyUtil.setSlotToId(display.getVariable("UNDIR_LIST_PICK.list_id"), 
                                        efSlot.getText(), 
                                        efPickToId.getText(), 
                                        lodnum);             
        }
        // These two writes mark the move as done. onFormExit sees pickToIdFlg "1" and returns at
        // once, and later prvfrm checks no longer match UNDIR_LIST_PICK or SLOT_DEPOSIT. Both are
        // reset on the next form entry, but prvfrm is not.
        display.setVariable("INIT_POLICIES.prvfrm","ASSET_IDENTIFY");
        display.setVariable("ASSET_IDENTIFY.pickToIdFlg","1");
        return true;
        
    }

}

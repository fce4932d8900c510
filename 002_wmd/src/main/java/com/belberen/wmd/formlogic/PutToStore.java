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
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CDistributionDepositForBulkPick;
import com.belberen.wmd.mtfutil.CDistributionDepositForDistro;
import com.belberen.wmd.mtfutil.IDistributionDeposit;
import com.belberen.wmd.udia.UdiaUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Put to store form: deposits a detail from the device into a destination carton or load for a
 * distro or a bulk pick, then routes back to the detail list or to this form for the remainder.
 */
public class PutToStore extends AFormLogic
{
    // This form is the put to store putaway function.
	public boolean formReturn;
    

    public IWidgetActionValidator actPutToStore;

    public IFormSegment segDef;
    public IEntryField efAdjOpenRecFlg;
    public IEntryField efCtnDstrFlg; // Carton distribution flag

    public IEntryField efCfmCrtn;
    public IWidgetActionValidator actCfmCrtn;
    public IEntryField efCfmLod;
    public IWidgetActionValidator actCfmLod;

    public IEntryField efCfmprt;
    public IWidgetActionValidator actCfmprt;

    // Carton that on distribution id
    public IEntryField efCrtnId;
    // Customer
    public IEntryField efCstnum;
    

    // Shpment ID
    public IEntryField efShpId;
    // Distribution ID
    public IEntryField efDistroId;
    // Work reference
    public IEntryField efWrkref;

    // Destination location
    public IEntryField efDstloc;

    // Detail number
    public IEntryField efDtlnum;
    
    public IEntryField efLngdsc;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    public IEntryField efPrtnumInd;
    public IEntryField efFtpcod;


    // Scanned quantity
    public IEntryField efScannedQty;

    // Total scanned quantity
    public IEntryField efTotScanQty;
    // Total scanned catch weight
    public IEntryField efTotScanCatchQty;
    public IEntryField efTotUntQty;
    public IEntryField efScannedUom;
    
    public IWidgetActionValidator actScannedQty;
    public IWidgetActionValidator actScannedUom;

    public IEntryField efSkpLoc;

    public IEntryField efStoloc;
    public IEntryField efSrcId;
    public IEntryField efUntqty;
    public IEntryField efTotqty;
    public IEntryField efUomlvl;
    public IEntryField efUomcod;
    public IEntryField efAssetFlg;
    
    public IEntryField efMultiAttr;
    
    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyShowAttr;
    public ICommand cmdFkeySkpLoc;    
    public ICommand cmdFkeyCngInvsts;    
    public ICommand cmdFkeyCrtnCmpl;    
    public ICommand cmdFkeyNgtvAdj;
    public ICommand cmdFkeyRvsRcpt;  
    public ICommand cmdFkeyDeposit;
    public ICommand cmdFkeyItmDtl;
  
    /**
     * This mirrors PRCS_PTS_DTL.skploc and is incremented by the skip key.
     */
    int intSkpLoc = 0;
    /**
     * This holds the load's lodlvl; "S" and "D" are the values tested.
     */
    String itemTrackLevel = "";
    private int captureMax;
    private int captureIndex;
    private String whId;
   IDistributionDeposit distributionOperator = null;
   /**
    * This is set on form entry from the attribute counts and chooses the deposit path on exit.
    */
   boolean attributeCaptureRequired = false;
   
    
    
    // Constructor
    public PutToStore(IDisplay _display) throws Exception
    {
        // Invoke the super class constructor
        super(_display); 
        // Load the form
        frmMain = display.createForm("PUT_TO_STORE");

        // Create the action handler        
        actPutToStore = new PutToStoreActions();
        frmMain.addWidgetAction(actPutToStore);
     
        segDef = frmMain.createSegment("segDef", false);

        efDtlnum = segDef.createEntryField("dtlnum");
        efDtlnum.setVisible(false);
        efDistroId = segDef.createEntryField("distro_id");
        efDistroId.setVisible(false);
        efWrkref = segDef.createEntryField("wrkref");
        efWrkref.setVisible(false);
        
        efStoloc = segDef.createEntryField("stoloc");
        efStoloc.setVisible(false);
            // Create the PRT_CLIENT_ID field and disable
        efPrtClientId = segDef.createEntryField("prt_client_id",
                                       "LblPrtClientId");
        efPrtClientId.setEnabled(false);
        efPrtClientId.setVisible(true);
        efPrtClientId.setEntryRequired(false);
        
            // Create the CTN_DSTR_FLG field and disable
        efCtnDstrFlg = segDef.createEntryField("ctn_dstr_flg");
        efCtnDstrFlg.setEnabled(false);
        efCtnDstrFlg.setVisible(false);
        efCtnDstrFlg.setEntryRequired(false); 
        
            // Create the adjust open record flag and disable
        efAdjOpenRecFlg = segDef.createEntryField("adj_open_rec_flg");
        efAdjOpenRecFlg.setVisible(false);
   
        // Now set the title of the form
        frmMain.setTitle("ttlPutToStore");

        // Create the source id display field and disable
        efSrcId = segDef.createEntryField("src_id", "LblSrcId");
        efSrcId.setEnabled(false);
        efSrcId.setVisible(true);
        efSrcId.setEntryRequired(false);
        
            // Create the Customer display field and disable        
        efCstnum = segDef.createEntryField("cstnum", "LblCstnum");
        efCstnum.setEnabled(false);
        efCstnum.setVisible(true);
        efCstnum.setEntryRequired(false);
        
            // Create the Shipment ID display field and disable        
        efShpId = segDef.createEntryField("ship_id", "LblShpId");
        efShpId.setEnabled(false);
        efShpId.setVisible(true);
        efShpId.setEntryRequired(false);
        
            // Create the Total quantity field and disable
        efTotqty = segDef.createEntryField("total_qty");
        efTotqty.setEnabled(false);
        efTotqty.setVisible(false);
        efTotqty.setEntryRequired(false);

            // Create the Total untqty field and disable
        efTotUntQty = segDef.createEntryField("total_untqty");
        efTotUntQty.setEnabled(false);
        efTotUntQty.setVisible(false);
        efTotUntQty.setEntryRequired(false);
        
            // Create the Total scanned quantity field and disable
        efTotScanQty = segDef.createEntryField("tot_scan_qty");
        efTotScanQty.setEnabled(false);
        efTotScanQty.setVisible(false);
        efTotScanQty.setEntryRequired(false);

            // Create the Total scanned catch quantity field and disable
        efTotScanCatchQty = segDef.createEntryField("scanned_ctch_qty");
        efTotScanCatchQty.setVisible(false);

            // Create the UOM quantity field and disable
        efUntqty = segDef.createEntryField("untqty");
        efUntqty.setEnabled(false);
        efUntqty.setVisible(false);
        efUntqty.setEntryRequired(false);
        
            // Create the uom code field and disable
        efUomcod = segDef.createEntryField("uomcod");
        efUomcod.setEnabled(false);
        efUomcod.setVisible(false);
        efUomcod.setEntryRequired(false);

            // Create the uom level field and disable
        efUomlvl = segDef.createEntryField("uomlvl");
        efUomlvl.setEnabled(false);
        efUomlvl.setVisible(false);
        efUomlvl.setEntryRequired(false);
        
            // Create the destination display field and disable        
        efDstloc = segDef.createEntryField("dstloc", "LblDstloc");
        efDstloc.setEnabled(false);
        efDstloc.setVisible(true);
        efDstloc.setEntryRequired(false);

             // Create the PRTNUM display field and disable  
        efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);

            // Create the FTPcod display field and disable        
        efFtpcod = segDef.createEntryField("ftpcod", "LblFtpcod");
        efFtpcod.setEnabled(false);
        efFtpcod.setVisible(true);
        efFtpcod.setEntryRequired(false);
        
            // Create the confirm part field, hidden until needed
        efCfmprt = segDef.createEntryField("cfmprt", "LblCfmprt");
        efCfmprt.setVisible(false);
        actCfmprt = new CfmprtActions();
        efCfmprt.addWidgetAction(actCfmprt);
        
             // Create the Description display field and disable
         efLngdsc = segDef.createEntryField("lngdsc");
         efLngdsc.setEnabled(false);
         efLngdsc.setVisible(true);
         efLngdsc.setEntryRequired(false);
         
         
        // Create the Carton ID field and disable        
        efCrtnId = segDef.createEntryField("crtn_id", "LblCrtnId");
        efCrtnId.setEnabled(false);
        efCrtnId.setVisible(true);
        efCrtnId.setEntryRequired(false);
 
 
        // Create the scanned quantity field input and enable 
        efScannedQty = segDef.createEntryField("scanned_qty", "LblScannedQty");
        efScannedQty.setEnabled(true);
        efScannedQty.setVisible(true);
        efScannedQty.setEntryRequired(true);
        actScannedQty = new ScannedQtyActions();
        efScannedQty.addWidgetAction(actScannedQty);

        // Create the scanned uom field input and enable 
        efScannedUom = segDef.createEntryField("scanneduom");
        efScannedUom.setEnabled(true);
        efScannedUom.setVisible(true);
        efScannedUom.setEntryRequired(true);
        actScannedUom = new ScannedUomActions();
        efScannedUom.addWidgetAction(actScannedUom);

        // Create the confirmation carton field, hidden until needed
        efCfmCrtn = segDef.createEntryField("cfm_crtn", "LblCfmCrtn");
        efCfmCrtn.setEnabled(false);
        efCfmCrtn.setVisible(false);
        efCfmCrtn.setEntryRequired(false);
        actCfmCrtn = new CfmCrtnActions();
        efCfmCrtn.addWidgetAction(actCfmCrtn);

        // Create the confirmation load field, hidden until needed
        efCfmLod = segDef.createEntryField("cfm_Lod", "LblCfmLod");
        efCfmLod.setEnabled(false);
        efCfmLod.setVisible(false);
        efCfmLod.setEntryRequired(false);
        actCfmLod = new CfmLodActions();
        efCfmLod.addWidgetAction(actCfmLod);
        
        efSkpLoc = segDef.createEntryField("skploc");
        efSkpLoc.setVisible(false);

        efAssetFlg = segDef.createEntryField("asset_flg");
        efAssetFlg.setVisible(false);
        
        //efMultiAttr type display.
        efMultiAttr = segDef.createEntryField("multiattr", "LblMultiAttr");
        efMultiAttr.setEnabled(false);
        efMultiAttr.setVisible(true);
        efMultiAttr.setEntryRequired(false);

        // Create the part number overflow indicator field and disable
        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false); 
        efPrtnumInd.setVisible(false);
        // This marker is shown next to the part number only when the part number is longer than
        // its field.
        efPrtnumInd.setText("*");

        // Create the get item details command
        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
        
        // Unbind the cancel command
        frmMain.unbind(frmMain.getCancelCommand());

        // Create the back command
        cmdFkeyBack = new FkeyBackCommand();
        // Back replaces the unbound cancel command, so leaving the form always goes to the
        // previous form named in the policies.
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        // Create the skip command
        cmdFkeySkpLoc = new FkeySkpLocCommand();
        cmdFkeySkpLoc.setVisible(false);
        frmMain.bind(cmdFkeySkpLoc);
        cmdFkeySkpLoc.bind(WMDConstants.VK_FKEY_SKP_LOC);

        // Create the negative adjust command
        cmdFkeyNgtvAdj = new FkeyNgtvAdjCommand();
        cmdFkeyNgtvAdj.setVisible(false);
        cmdFkeyNgtvAdj.setEnabled(false);
        frmMain.bind(cmdFkeyNgtvAdj);
        cmdFkeyNgtvAdj.bind(WMDConstants.VK_FKEY_NGTV_ADJ);

        // Create the change inventory status command
        cmdFkeyCngInvsts = new FkeyCngInvstsCommand();
        cmdFkeyCngInvsts.setVisible(false);
        cmdFkeyCngInvsts.setEnabled(false);
        frmMain.bind(cmdFkeyCngInvsts);
        cmdFkeyCngInvsts.bind(WMDConstants.VK_FKEY_CNG_INVSTS);

        // Create the reverse receipt command
        cmdFkeyRvsRcpt = new FkeyRvsRcptCommand();
        cmdFkeyRvsRcpt.setVisible(false);
        cmdFkeyRvsRcpt.setEnabled(false);
        frmMain.bind(cmdFkeyRvsRcpt);
        cmdFkeyRvsRcpt.bind(WMDConstants.VK_FKEY_RVS_RCPT);

        // Create the complete container command
        cmdFkeyCrtnCmpl = new FkeyCrtnCmplCommand();
        cmdFkeyCrtnCmpl.setVisible(false);
        frmMain.bind(cmdFkeyCrtnCmpl);
        cmdFkeyCrtnCmpl.bind(WMDConstants.VK_FKEY_CRTN_CMPL);

        // Create the deposit command
        cmdFkeyDeposit = new FkeyDepositCommand();
        cmdFkeyDeposit.setVisible(false);
        frmMain.bind(cmdFkeyDeposit);
        // The warehouse id is read once here and used by the load number validation. Other
        // commands read global.wh_id at the time they run.
        cmdFkeyDeposit.bind(WMDConstants.VK_FKEY_DEPOSIT);
         
        // Remember the warehouse id
        whId = display.getVariable("global.wh_id");
    }

    // A scanned total equal to the detail total finishes this detail and returns to the
    // detail list. Less than the total reopens this form for the remainder.
    private void goOnAfterPut() throws Exception
    {
        AFormLogic newFrm = null;
        if (CMtfUtil.compare(efTotScanQty.getText(),efTotqty.getText()) == 0)
        {
            newFrm = display.createFormLogic("PRCS_PTS_DTL");
            newFrm.run();
        } 
        else if (CMtfUtil.compare(efTotScanQty.getText(),efTotqty.getText()) == -1)
        {
            newFrm = display.createFormLogic("PUT_TO_STORE");
            newFrm.run();
        }
    }

    // The "run" method
    // Every subclass will implement this method
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack
    {
        frmMain.interact();
    }
    
    // Private class
    // Defines the commands for the back command
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;
        // Constructor
        public FkeyBackCommand()
        {
            super("cmdFkeyBack",       // The command identifier
                  "FkeyBack",      // The command text 
                  "lblFkeyBack",   // The "translation" string    
                   '1');
        }

        // This method is perform when the command is executed
        public void execute(IContainer _container)
            throws NullPointerException,
                   ClassNotFoundException,
                   XFormAlreadyOnStack,
                   XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
                   MocaException
        {
            // The previous form is whatever INIT_POLICIES.prvfrm names at the time of the key
            // press.
            AFormLogic newFrm = null;
            // create the previous form and execute
            newFrm = display.createFormLogic(display.getVariable("INIT_POLICIES.prvfrm"));
            newFrm.run();
        }
    }

    // Private class
    // Defines the commands for the skip location command
    private class FkeySkpLocCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;
        
        // Constructor
        public FkeySkpLocCommand()
        {
            super("cmdFkeySkpLoc",       // The command identifier
                  "FkeySkpLoc",      // The command text 
                  "lblFkeySkpLoc",   // The "translation" string    
                   '5');
        }

        // This method is perform when the command is executed
        public void execute(IContainer _container)
            throws NullPointerException,
                   ClassNotFoundException,
                   XFormAlreadyOnStack,
                   XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
                   MocaException
        {
            // The incremented count is stored in the hidden skip field before the load split
            // display opens.
            AFormLogic newFrm = null;
            // Set the data
            intSkpLoc++;
            efSkpLoc.setText(Integer.toString(intSkpLoc));
            // create a new form 
            newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
            newFrm.run();
        }
    }

    // Private class
    // Defines the commands for the change inventory status command
    private class FkeyCngInvstsCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;
        
        // Constructor
        public FkeyCngInvstsCommand()
        {
            super("cmdFkeyCngInvsts",       // The command identifier
                  "FkeyCngInvsts",      // The command text 
                  "lblFkeyCngInvsts",   // The "translation" string    
                   '7');
        }

        // This method is perform when the command is executed
        public void execute(IContainer _container)
            throws NullPointerException,
                   ClassNotFoundException,
                   XFormAlreadyOnStack,
                   XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
                   MocaException
        {
            AFormLogic newFrm = null;

            // Set the data
            // create a new form 
            display.setVariable("TOOLS_STS_CHANGE.ComeFromPutToStore", "1");
            newFrm = display.createFormLogic("TOOLS_STS_CHANGE");
            newFrm.run();
        }
    }

    // Private class
    // Defines the commands for the complete container command
    private class FkeyCrtnCmplCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;
        
        // Constructor
        public FkeyCrtnCmplCommand()
        {
            super("cmdFkeyCrtnCmpl",       // The command identifier
                  "FkeyCrtnCmpl",      // The command text 
                  "lblFkeyCrtnCmpl",   // The "translation" string    
                   '8');
        }

        // This method is perform when the command is executed
        public void execute(IContainer _container)
            throws NullPointerException,
                   ClassNotFoundException,
                   XFormAlreadyOnStack,
                   XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
                   MocaException
        {
            AFormLogic newFrm = null;

            // Set the data
            // create a new form 
            display.setVariable("PUTSTORE_CARTON_COMPLETE.ComeFromPutToStore", "1");
            newFrm = display.createFormLogic("PUTSTORE_CARTON_COMPLETE");
            newFrm.run();
        }
    }

    // Private class
    // Defines the commands for the negative adjust command
    private class FkeyNgtvAdjCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;
        
        // Constructor
        public FkeyNgtvAdjCommand()
        {
            super("cmdFkeyNgtvAdj",       // The command identifier
                  "FkeyNgtvAdj",      // The command text 
                  "lblFkeyNgtvAdj",   // The "translation" string    
                   '9');
        }

        // This method is perform when the command is executed
        public void execute(IContainer _container)
            throws NullPointerException,
                   ClassNotFoundException,
                   XFormAlreadyOnStack,
                   XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
                   MocaException
        {
            AFormLogic newFrm = null;

            // create a new form 
            newFrm = display.createFormLogic("INV_ADJ_PUT_TO_STORE");
            newFrm.run();
        }
    }

    // Private class
    // Defines the commands for the reverse receipt command
    private class FkeyRvsRcptCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;
        
        // Constructor
        public FkeyRvsRcptCommand()
        {
            super("cmdFkeyRvsRcpt",       // The command identifier
                  "FkeyRvsRcpt",      // The command text 
                  "lblFkeyRvsRcpt",   // The "translation" string    
                   '9');
        }

        // This method is perform when the command is executed
        public void execute(IContainer _container)
            throws NullPointerException,
                   ClassNotFoundException,
                   XFormAlreadyOnStack,
                   XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
                   MocaException
        {
            AFormLogic newFrm = null;

            // Set the data
            // create a new form 
            display.setVariable("UNDIR_REVERSE_RECEIPT.ComeFromPutToStore", "1");
            newFrm = display.createFormLogic("UNDIR_REVERSE_RECEIPT");
            newFrm.run();
        }
    }

    // Private class
    // Defines the commands for the deposit command
    private class FkeyDepositCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;
        
        // Constructor
        public FkeyDepositCommand()
        {
            super("cmdFkeyDeposit",       // The command identifier
                  "FkeyDeposit",      // The command text 
                  "lblFkeyDeposit",   // The "translation" string    
                   '6');
        }

        // This method is perform when the command is executed
        public void execute(IContainer _container)
            throws NullPointerException,
                   ClassNotFoundException,
                   XFormAlreadyOnStack,
                   XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
                   MocaException
        {
            // Distributed load details kept by the load split display are dropped, because the
            // whole source load is deposited from here.
            AFormLogic newFrm = null;
            
            // Remove all the details of the distributed loads 
            // at LoadSplitDisplay form as the SrcId get deposited 
            // in this form. 
            LoadSplitDisplay.removeDistributedLoads();
            // Set the data
            // create a new form 
            display.setVariable("DEPOSIT_A.untqty", efTotqty.getText());
            // The deposit form returns to this form and deposits the detail total from the source
            // load.
            display.setVariable("DEPOSIT_A.prvfrm", "PUT_TO_STORE");
            display.setVariable("DEPOSIT_A.lodnum", efSrcId.getText());
            newFrm = display.createFormLogic("DEPOSIT_A");
            newFrm.run();
        }
    }

     // Private class
     // Defines the commands for the get item details command
     private class FkeyItmDtlCommand extends ACommand
     {
         private static final long serialVersionUID = 0L;
         // Create a constructor
         public FkeyItmDtlCommand()
         {
             super("cmdFkeyItmDtl",       // The command identifier
                   "FkeyItmDtl",      // The command text 
                   "lblFkeyItmDtl",   // The "translation" string    
                    '2');
         }

         // This method is perform when the command is executed
         public void execute(IContainer _container)
             throws NullPointerException,
                    ClassNotFoundException,
                    XFormAlreadyOnStack,
                    XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
                    MocaException
         {
             AFormLogic newForm = null;

             // create a new form 
             newForm = display.createFormLogic("ITEM_DETAIL");
             // Set the variables and data
             display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
             display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());
             newForm.run();
         }
     }
    
    // Private class
     // Defines the actions for the form 
     private class PutToStoreActions extends CWidgetActionAdapter
     {
        // Form entry method
        public boolean onFormEntry(IForm _frm)
            throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            int cnt_lotnum = 0;
            int cnt_revlvl = 0;
            int cnt_orgcod = 0;
            int cnt_mandte = 0;
            int cnt_expdte = 0;
            int cnt_subnum = 0;
            int cnt_dtlnum = 0;
 
            efPrtnum.setEnabled(false); 
            efPrtnumInd.setVisible(false);
            
            // Initializing the asset indicator
            efAssetFlg.setText("0");
            
           // Initializing the skip location variable
            efSkpLoc.setText(display.getVariable("PRCS_PTS_DTL.skploc"));
            // The skip counter is an integer string, none (0) when re-entered without a detail list
            // (AUDIT_DISTRIBUTION's back key). It resumes from the detail list's value, and the skip
            // key increments it.
            intSkpLoc = efSkpLoc.getText().isEmpty() ? 0 : Integer.parseInt(efSkpLoc.getText());
            
            // Now initializing the Distribution Operator according to the 
            // Display Detail Number
             
            distributionOperator = createDistributionInstance(display.getVariable("PRCS_PTS_DTL.dtlnum"));
            
            // No operator means the detail belongs neither to a distro nor to a bulk pick.
            if (distributionOperator == null) {
                display.beep();
                frmMain.displayErrorMessage();
                newFrm = display.createFormLogic("PRCS_PTS_DTL");
                newFrm.run();
            }
                
                // Show the part confirmation field depending on mixed part flag
            if (CMtfUtil.verify(display.getVariable("LOAD_SPLIT_DISPLAY.mixedpart"),"1") == 1)
            {
            efCfmprt.setEnabled(true);
            efCfmprt.setVisible(true);
            efCfmprt.setEntryRequired(true);
            }
            else if (CMtfUtil.verify(display.getVariable("LOAD_SPLIT_DISPLAY.mixedpart"),"1") == 0)            
            {
               efCfmprt.setVisible(false);
            }
        
            // Set the destination and detail number 
            efDstloc.setText(display.getVariable("PRCS_PTS_DTL.dstloc"));
            efDtlnum.setText(display.getVariable("PRCS_PTS_DTL.dtlnum"));
            
            // Read the inventory of the detail
            try {
                rs = null;
                retStatus = 0;
                
                rs = session.executeCommand("list inventory where dtlnum = '" + sqlString(efDtlnum.getText()) +
                                        "' and [(distro_id is not null or invdtl.wrkref is not null)]");
                
                // Get the first record of the result set
                rs.next();
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
        
            // A status of -1403 means the detail has no inventory row carrying a distro or a work
            // reference. The user goes back to the detail list without an error message.
            if ( retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED )
            {
                // Return to previous form
                newFrm = display.createFormLogic("PRCS_PTS_DTL");
                newFrm.run();
            } 
            else if (retStatus != 0)
            {
                display.beep();
                frmMain.displayErrorMessage();
                // Return to the previous form
                newFrm = display.createFormLogic("PRCS_PTS_DTL");
                newFrm.run();
            }

                efFtpcod.setText(rs.getString("ftpcod"));               

                // The total comes from the operator, not from the inventory row, and it drives the
                // UOM query below.
                efTotqty.setText(String.valueOf(distributionOperator.getTotalQuantity()));
                
                efSrcId.setText(rs.getString("lodnum"));
                // This is the load's tracking level. "S" and "D" change both the capture rule
                // above and the deposit calls.
                itemTrackLevel = rs.getString("lodlvl");
                
                efPrtnum.setText(rs.getString("prtnum"));
                setPrtnumIndicator();
                efStoloc.setText(rs.getString("stoloc"));
                efLngdsc.setText(rs.getString("lngdsc"));
                efPrtClientId.setText(rs.getString("prt_client_id"));
                // Attribute capture process needs to be triggered
                // only when we have more than one attribute in a load for a SKU.
                try{
                    rs = null;
                    retStatus = 0;
                    
                    // Counts distinct attribute values among the inventory of this part and client
                    // on the source load. A count above 1 means the load mixes that attribute for
                    // the part.
                    rs = session.executeDSQL("[select count(distinct lotnum)     cnt_lotnum,         count(distinct revlvl)     cnt_revlvl,         count(distinct orgcod)     cnt_orgcod,         count(distinct mandte)     cnt_mandte,         count(distinct expire_dte) cnt_expdte,          count(distinct subnum) cnt_subnum,          count(distinct dtlnum) cnt_dtlnum     from inventory_view   where prtnum = '" +
                                          sqlString(efPrtnum.getText()) + "' " +
                                          "    and prt_client_id = '" + sqlString(efPrtClientId.getText()) + "' " +
                                          "    and lodnum = '" + sqlString(efSrcId.getText()) + "' ]");    
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                } 
                    
                if (rs != null && retStatus == 0)
                {
                    // Determine if any errors occurred in execution
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                    cnt_lotnum = rs.getInt("cnt_lotnum");
                    cnt_revlvl = rs.getInt("cnt_revlvl");
                    cnt_orgcod = rs.getInt("cnt_orgcod");
                    cnt_mandte = rs.getInt("cnt_mandte");
                    cnt_expdte = rs.getInt("cnt_expdte");
                    cnt_subnum = rs.getInt("cnt_subnum");
                    cnt_dtlnum = rs.getInt("cnt_dtlnum");
                }
                
                efLngdsc.setVisible(true);
                efDstloc.setVisible(true);
                efFtpcod.setVisible(true);
                // Show the destination carton id field.
                efCrtnId.setVisible(true);
                // Lot, revision, origin, manufacture date or expiry differing within the load
                // forces attribute capture and shows the multi attribute marker. For example, two
                // lots of the part on one load gives cnt_lotnum 2.
                if (  ( cnt_lotnum > 1 ) ||
                      ( cnt_revlvl > 1 ) ||
                      ( cnt_orgcod > 1 ) ||
                      ( cnt_mandte > 1 ) ||
                      ( cnt_expdte > 1 ) ) 
                {
                    efMultiAttr.setVisible(true);
                    attributeCaptureRequired = true;
                } 
                else 
                {
                    efMultiAttr.setVisible(false);
                    attributeCaptureRequired = false;
                }
                
                // Several sub-loads force capture only when the load is tracked at sub-load level
                // ("S").
                if ((cnt_subnum > 1) && "S".equals(itemTrackLevel)) {
                    attributeCaptureRequired = true;
                }
                
                // Several details force capture only when the load is tracked at detail level
                // ("D").
                if ((cnt_dtlnum > 1) && "D".equals(itemTrackLevel)) {
                    attributeCaptureRequired = true;
                }
                
                try{
                    rs = null;
                    retStatus = 0;
                    
                    // Picks the highest UOM level whose unit quantity divides the total evenly.
                    // For a total of 48 with a case of 12 at level 2 and an each of 1 at level 1,
                    // both divide and rn keeps the case (qty 4, total_untqty 48). For a total of
                    // 50, 50 mod 12 is 2, so only the each qualifies (qty 50). The untqty, uomcod,
                    // ctn_dstr_flg, uomlvl and total_untqty fields read next get values only from
                    // this result; nothing else in this form sets them.
                    rs = session.executeDSQL("[select result.qty,               result.uomcod,              result.ctn_dstr_flg,              result.uomlvl,              result.total_untqty      from (select ( " +
                                            efTotqty.getText() + " / untqty ) qty, " +
                                            "                      uomcod, ctn_dstr_flg, uomlvl, " +
                                            "                              ((" + efTotqty.getText() + " / untqty)*untqty) total_untqty, " +
                                            "                      into :untqty, :uomcod, :ctn_dstr_flg, :uomlvl, :total_untqty " +
                                            "                              row_number() over(order by uomlvl desc) rn" +
                                            "                      from prtftp_dtl" +
                                            "                              where prtnum = '" + sqlString(efPrtnum.getText()) + "'" +
                                            "                                      and prt_client_id = '" + sqlString(efPrtClientId.getText()) + "'" +
                                            "                                      and ftpcod = '" + sqlString(efFtpcod.getText()) + "'" +
                                            "                                      and wh_id = '" + sqlString(display.getVariable("global.wh_id")) + "'" +
                                            "                                      and mod(" + efTotqty.getText() + ",untqty) = 0 " +
                                            "                                      and ( " + efTotqty.getText() + " / untqty ) > 0) result" +
                                            "              where rn < 2] catch(-1403) ");  
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                } 
                
                
                if (rs != null && retStatus == 0)
                {
                    // Determine if any errors occurred in execution
                    retStatus = CMtfUtil.getResults(display);
                    // Get the first record of the result set
                    rs = session.getGlobalMocaResults();    
                }
                
                // The quantity and UOM shown for scanning default to the largest evenly dividing
                // UOM found above.
                efScannedQty.setText(efUntqty.getText());
                efScannedUom.setText(efUomcod.getText());
                // The total may come back with a decimal part. Parsing as double and truncating
                // turns "48.0" into "48" before it is copied into the scanned total.
                efTotUntQty.setText(Integer.toString((int)Double.parseDouble(efTotUntQty.getText())));
                efTotScanQty.setText(efTotUntQty.getText());

                // Show the carton or load confirmation depending on carton distribution
                if (CMtfUtil.verify(efCtnDstrFlg.getText(),"1") == 1)
                {
                    // Carton distribution asks for a carton confirmation and clears the load
                    // confirmation; otherwise the reverse applies. Focus goes to the one that is
                    // shown.
                    efCfmCrtn.setEnabled(true);
                    efCfmCrtn.setVisible(true);
                    efCfmCrtn.setEntryRequired(true);
                    efCfmCrtn.clear();
                    efCfmCrtn.setFocus();
                    efCfmLod.setEnabled(false);
                    efCfmLod.setVisible(false);
                    efCfmLod.setEntryRequired(false);
                    efCfmLod.clear();
                }
                else if (CMtfUtil.verify(efCtnDstrFlg.getText(),"1") == 0)
                {
                    efCfmCrtn.setEnabled(false);
                    efCfmCrtn.setVisible(false);
                    efCfmCrtn.setEntryRequired(false);
                    efCfmCrtn.clear();
                    efCfmLod.setEnabled(true);
                    efCfmLod.setVisible(true);
                    efCfmLod.setEntryRequired(true);
                    efCfmLod.clear();
                    efCfmLod.setFocus();
                }
                    
                // Set distribution or shipment id information
                
                efDistroId.setText(distributionOperator.getDistributionID());
                efWrkref.setText(distributionOperator.getWorkReference());
                efCstnum.setText(distributionOperator.getCustomer());
                efShpId.setText(distributionOperator.getShipmentID());
                
                // The customer takes precedence when both are set. When neither is set, visibility
                // stays as it was.
                if (efCstnum.getText().trim().length() > 0)
                {
                    efCstnum.setVisible(true);
                    efShpId.setVisible(false);
                }
                else if (efShpId.getText().trim().length() > 0)
                {
                    efCstnum.setVisible(false);
                    efShpId.setVisible(true);
                }
                    
                // Retrieve existing carton/load id
                try {
                    // A failure here sends the user to ERROR_LOGOUT rather than back to the detail
                    // list.
                    efCrtnId.setText(distributionOperator.getExistedCartonOrLoadForShipmentOrStoreAtLocation(
                                efDstloc.getText(), efCtnDstrFlg.getText(), display.getVariable("global.wh_id")));
                } 
                catch (MocaException e) {
                    display.beep();
                    frmMain.displayErrorMessage(e);
                    newFrm = display.createFormLogic("ERROR_LOGOUT");
                    newFrm.run();
                }

                // Distribution specific checks and function keys
                if (efDistroId.getText() != null  
                    && efDistroId.getText().trim().length() > 0) {
                    // Determine customer from distro
                    try {
                        rs = null;
                        retStatus = 0;
                        
                        rs = session.executeDSQL(" [select stcust into :cstnum from distro where distro_id = '" + 
                        			sqlString(efDistroId.getText()) + "'] ");     
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    } 
                    
                    if (rs != null && retStatus == 0)
                    {
                        // Determine if any errors occurred in execution
                        retStatus = CMtfUtil.getResults(display);
                        // Get the first record of the result set
                        rs = session.getGlobalMocaResults();    
                    }
                    
                    // check to see if there any error occurred.
                    if ( retStatus != 0)
                    {
                        display.beep();
                        frmMain.displayErrorMessage();
                        // Return to the previous form
                        newFrm = display.createFormLogic("PRCS_PTS_DTL");
                        newFrm.run();
                    }
                
                
                // Determine whether the distribution type allows adjusting
                // open receipts
                try {
                    rs = null;
                    retStatus = 0;
                    
                    rs = session.executeDSQL("[select nvl(distro_typ.adj_open_rec_flg, 0) adj_open_rec_flg into :adj_open_rec_flg   from invdtl, distro, distro_typ  where invdtl.distro_id = distro.distro_id    and distro_typ.distro_typ = distro.distro_typ    and invdtl.dtlnum = '" +
                                            sqlString(efDtlnum.getText()) + "'] " ); 
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                } 
                
                if (rs != null && retStatus == 0)
                {
                    // Determine if any errors occurred in execution
                    retStatus = CMtfUtil.getResults(display);
                    // Get the first record of the result set
                    rs = session.getGlobalMocaResults();    
                }
            
                
                // A status of -1403 means the detail has no distro type row, and open receipts are
                // then treated as not adjustable.
                if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                    efAdjOpenRecFlg.setText("0");
                else
                    if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    newFrm = display.createFormLogic("ERROR_LOGOUT");
                    newFrm.run();
                }
            
                 // Is this available to the user for adjustment?
                try {
                    // A matching menu option for mtfmnuAdjDistroInv grants negative adjustment to
                    // this user. A status of -1403 means the user lacks it.
                    rs = null;
                    retStatus = 0;
                    // Get the MOCA command response
                    rs = session.executeDSQL("get addon_id catch(-1403) | list mtf menu config   where usr_id = '" +
                                           sqlString(display.getVariable("global.usr_id")) +
                                           "'" + "    and locale_id = '" + sqlString(display.getVariable("global.locale_id")) + 
                                           "'" + "    and mnu_grp = '" + "mtfmnuAdjDistroInv" +
                                           "'" + "    and opt_typ = '" + "O" + "'");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                } 
                    
                if (retStatus == 0)
                {
                    cmdFkeyNgtvAdj.setEnabled(true);
                } 
                else 
                    if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                {
                    //no user rights to do this
                    cmdFkeyNgtvAdj.setEnabled(false);
                }
                else
                    if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    newFrm = display.createFormLogic("ERROR_LOGOUT");
                    newFrm.run();
                }

                // Both this command and negative adjust carry '9' in their constructors. This
                // block leaves at most one of the two enabled.
                cmdFkeyRvsRcpt.setEnabled(false);
                
                if ( CMtfUtil.verify(efAdjOpenRecFlg.getText(), "1") == 1)
                {
                    try {
                        rs = null;
                        retStatus = 0;
                        // Get the MOCA command response
                        rs = session.executeDSQL("[select 'x' " +
                        		           "   from invdtl, " +
                        		           "        rcvlin, " +
                        		           "        rcvinv, " +
                        		           "        rcvtrk, " +
                        		           "        trlr " +
                        		           "  where invdtl.rcvkey = rcvlin.rcvkey " +
                        		           "    and rcvinv.supnum = rcvlin.supnum " +
                        		           "    and rcvinv.invnum = rcvlin.invnum " +
                        		           "    and rcvinv.trknum = rcvlin.trknum " +
                        		           "    and rcvinv.client_id = rcvlin.client_id " +
                        		           "    and rcvinv.wh_id = rcvlin.wh_id " +
                        		           "    and rcvtrk.trknum = rcvinv.trknum " +
                        		           "    and rcvtrk.wh_id = rcvinv.wh_id " +
                        		           "    and rcvtrk.trlr_id = trlr.trlr_id " +
                        		           "    and trlr.trlr_stat in ('R','OR','SUSP') " +
                        		           "    and invdtl.dtlnum = '" + sqlString(efDtlnum.getText()) + "']" );
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    } 
                    // A receipt on a trailer in status R, OR or SUSP swaps negative adjustment for
                    // reverse receipt.
                    if (retStatus == 0)
                    {
                        cmdFkeyNgtvAdj.setEnabled(false);
                        cmdFkeyRvsRcpt.setEnabled(true);
                    }
                }
               
                // Status change, and the checks above, apply only to distro details. Bulk pick
                // details never reach them.
                cmdFkeyCngInvsts.setEnabled(true);
                }
            
            // Entry always succeeds once the screens above return.
            return true;
        }
        
        // Form Exit method
        public boolean onFormExit(IForm _frm)
            throws Exception
        {
            // The order below matters. Serial capture runs first and, when it applies, deposits
            // and goes straight to the routing. Then come the deposit (through attribute capture
            // or directly), work completion, catch weight and asset creation, with routing last.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            
            
            /* Flow to get serial number */
            if (flowToGetSerialNumber()) {
                goOnAfterPut();
                return true;
            }

            // Process the message
            AFormLogic newFrm = null;
            
            // Show form processing to the user
            frmMain.displayMessage("stsProcessing");
                   
            // Without attribute capture, the whole scanned total is deposited in one call.
            if (attributeCaptureRequired) {
                Map<String, Integer> mapSysInvDtls = new HashMap<String, Integer>();   
                // This is copied once, before the loop, into a separate map. clearInventoryDetails
                // and addScannedInventoryDetail inside the loop therefore do not change the system
                // details offered on later passes.
                mapSysInvDtls.putAll(distributionOperator.getDetailList());
                String systemInvDtls = "";
                // The scanned total is held as text and truncated to an int here, so "12.0" gives
                // 12.
                int remainingQty = Double.valueOf(efTotScanQty.getText()).intValue();
                // Each pass deposits the quantity confirmed on the attribute capture screen and
                // subtracts it. For example, 10 scanned with captures of 6 and then 4 gives two
                // passes, and the loop ends when nothing remains.
                while (remainingQty > 0) {
                    // Code to launch the attribute capture flow
                    UdiaUtils.flowToInventoryAttributeCaptureForm(display, session, 
                                   efPrtnum.getText(), efPrtClientId.getText(), 
                                   efSrcId.getText(), efFtpcod.getText(), 
                                   remainingQty);

                    systemInvDtls = getListOfInvDtls(mapSysInvDtls);
                    
                    // Fetch the inventory details matched by the attribute capture
                    HashMap<?, ?> map = 
                    (HashMap<?, ?>)session.getGlobalObjMap().get("bulk_invdtl_for_matched_attr");

                    String userInvDtls = "";
                    userInvDtls = getListOfInvDtls(map);
                   
                    // Populating variables with quantity information
                    int unitQuantity  = Double.valueOf(display.getVariable("INV_ATTRIBUTE_CAPTURE.untqty")).intValue();

                    StringBuilder newsysDtlnum = new StringBuilder();
                    String seperator = "";
                    LinkedList<String> usrDtls = parseListOfDetailNumbers(userInvDtls);
                    LinkedList<String> sysDtls = parseListOfDetailNumbers(systemInvDtls);
                    // The system detail iterator is shared by all user details
                    ListIterator<String> sysIt = sysDtls.listIterator();
                    
                    // Only user details absent from the system list need a swap partner. For such
                    // a detail, each differing system detail is replaced by the detail at the
                    // device location that shares its pick detail. The system iterator is shared
                    // across all user details, so in one pass each system detail is visited at
                    // most once.
                    for (ListIterator<String> usrIt = usrDtls.listIterator();usrIt.hasNext();) {
                        
                        String usrDtlnum = usrIt.next();
                        
                        if (!sysDtls.contains(usrDtlnum)) {
                            while (sysIt.hasNext()) {
                                String sysDtlnum = sysIt.next();
                                if (CMtfUtil.verify(usrDtlnum, sysDtlnum) == 0) {
                                    try {
                                        rs = null;
                                        retStatus = 0;

                                        // Looks up the detail sitting on the device location
                                        // (global.devcod as stoloc) that has the same pick detail
                                        // (wrkref_dtl) as sysDtlnum. On any status other than 0,
                                        // the original sysDtlnum is kept in the rebuilt list.
                                        rs = session.executeDSQL("[select invdtl.dtlnum system_invdtls    from invdtl,        invsub,        invlod,        pckwrk_dtl   where invdtl.subnum = invsub.subnum     and invsub.lodnum = invlod.lodnum     and invdtl.wrkref_dtl = pckwrk_dtl.wrkref_dtl     and invlod.stoloc = '" +
                                                                 sqlString(display.getVariable("global.devcod")) + "'" +
                                                                 "    and invlod.wh_id = '" + sqlString(display.getVariable("global.wh_id")) + "'" +
                                                                 "    and invdtl.wrkref_dtl = " +
                                                                 "   (select wrkref_dtl " +
                                                                 "      from invdtl " +
                                                                 "     where dtlnum = '" + sqlString(sysDtlnum) + "'" +
                                                                 ")" +
                                                                 " ]");    
                                    } catch (MocaException e) {
                                        retStatus = e.getErrorCode();
                                    }

                                    if (rs != null && retStatus == 0)
                                    {
                                        // Get the first record of the result set
                                        rs.next();            
                                        sysDtlnum = rs.getString("system_invdtls");
                                    }
                                    newsysDtlnum.append(String.format("%s%s", seperator, sysDtlnum));
                                    seperator  = ",";
                                   
                                }
                                // The system list is replaced by the rebuilt one only when an
                                // unmatched user detail walks the system details. Otherwise it
                                // keeps the full list built from the copied map.
                                systemInvDtls = newsysDtlnum.toString();
                            }
                        } 
                        
                    }
                      
                    // Swap inventory details                      
                    try {
                        // The rows returned by the swap (dtlnum, untqty) become the operator's
                        // detail list. The deposit below works only from that list.
                        rs= session.executeCommand("process inventory detail swap within load " +
                                " where user_invdtls = '" + sqlString(userInvDtls) + "' "+
                                "    and system_invdtls = '" + sqlString(systemInvDtls) +"' "+
                                "    and scanned_qty = " + unitQuantity);
                        
                        distributionOperator.clearInventoryDetails();        
                        
                        while (rs != null && rs.next()) {
                            String dtlNum = rs.getString("dtlnum");
                            int untQty = rs.getInt("untqty");
                            distributionOperator.addScannedInventoryDetail(dtlNum, untQty);
                        }       
                        
                        try {
                            distributionOperator.depositPiecesToDistributionLocation(
                                                 efCfmLod.getText(), 
                                                 efCfmCrtn.getText(),
                                                 efDstloc.getText(), 
                                                 efPrtnum.getText(),
                                                 efPrtClientId.getText(),
                                                 Integer.toString(unitQuantity),
                                                 display.getVariable("global.wh_id"),
                                                 efCtnDstrFlg.getText().equals("1"),
                                                 itemTrackLevel);
                            // Carry on and process form exit to perform putaway 
                        } 
                        catch (MocaException e) {
                            display.beep();
                            frmMain.displayErrorMessage(e);
                            newFrm = display.createFormLogic("PUT_TO_STORE");
                            newFrm.run();
                        }
                            
                        // This rereads the same swap result from the start so that every swapped
                        // detail is removed from the device after the deposit.
                        rs.reset();
                        while (rs.next()) {
                            String dtlNum = rs.getString("dtlnum");
                            distributionOperator.removeDepositedInventoryDetails(dtlNum, display.getVariable("global.devcod"));
                        }   
                        
                        remainingQty -= unitQuantity;
                        log.trace("Remaining Required Quantity is " + remainingQty);
                        
                    } catch (MocaException e) {
                           log.error("Failed to process inventory detail swap within the lod for user_invdtls [" + userInvDtls + "]; system_invdtls [" + systemInvDtls + "].", e);
                          display.beep();
                           frmMain.displayErrorMessage(e);
                           newFrm = display.createFormLogic("PUT_TO_STORE");
                           newFrm.run();
                       } 
                }
                
                // This runs once, after all passes, against the destination location.
                distributionOperator.filterInvalidInventoryDetails(efDstloc.getText());
            
            }
            else {
                
                try {
                    distributionOperator.depositPiecesToDistributionLocation(
                                         efCfmLod.getText(), 
                                         efCfmCrtn.getText(),
                                         efDstloc.getText(), 
                                         efPrtnum.getText(),
                                         efPrtClientId.getText(),
                                         efTotScanQty.getText(),
                                         display.getVariable("global.wh_id"),
                                         efCtnDstrFlg.getText().equals("1"),
                                         itemTrackLevel);
                    // Carry on and process form exit to perform putaway 
                } 
                catch (MocaException e) {
                    display.beep();
                    frmMain.displayErrorMessage(e);
                    newFrm = display.createFormLogic("PUT_TO_STORE");
                    newFrm.run();
                }
                
            }
            
            
            // Determine if need to complete work
            if (display.getVariable("global.directed_mode").equals("N"))
            {
                // Only in undirected mode, and only once the pick has applied at least its picked
                // quantity, is the work request completed without a move.
                String reqnum = null;
                
                // The work reference is reread from the operator because the deposit may have
                // changed it.
                efWrkref.setText(distributionOperator.getWorkReference());
            
                try {
                    retStatus = 0;
                    rs = session.executeDSQL("[select 'x' " +
                              "   from pckwrk_hdr " +
                              "  where pckwrk_hdr.appqty >= pckwrk_hdr.pckqty " +
                              "    and pckwrk_hdr.wrkref = '" + sqlString(efWrkref.getText()) + "'" +
                              "    and wh_id = '" + sqlString(display.getVariable("global.wh_id")) + "']");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }    

                if ( rs != null && retStatus == 0 )
                    {
            
                    try {
                        retStatus = 0;
                        rs = session.executeDSQL("[ select reqnum    from wrkque    where wrkref = '" +
                              sqlString(efWrkref.getText()) + "'" +
                              "     and wh_id = '" + sqlString(display.getVariable("global.wh_id")) + "']");
                        rs.next();
                        reqnum = rs.getString("reqnum");
                    }
                    catch (MocaException f) {
                        retStatus = f.getErrorCode();
                    }
                        
                    // Work is completed only when a request exists for the work reference in this
                    // warehouse.
                    if ( reqnum != null && retStatus == 0 )
                        {
                        try {
                            retStatus = 0;
                            rs = session.executeDSQL("complete work " +
                                "  where reqnum = '" + sqlString(reqnum) + "'" +
                                "    and prcmod = '" + "nomove" + "'" +
                                "   and wh_id = '" + sqlString(display.getVariable("global.wh_id")) + "'");
                        } catch (MocaException f) {
                            retStatus = f.getErrorCode();
                            display.beep();
                            frmMain.displayErrorMessage(f);
                        }
                    }
                }
            }
            // Catch weight is captured after the deposit, so it is spread over the details the
            // operator holds at that point.
            catchWeightForDetail();
            
            try {
                if (CMtfUtil.verify(efAssetFlg.getText(),"1") == 1)
                {
                           // Asset creation and the asset type update on the load run as one
                           // pipeline, so the update runs only if creation succeeds.
                           session.executeDSQL("create inventory asset " +
                         " where asset_id     = '" + sqlString(display.getVariable("CREATE_ASSET.asset_id")) + "' " +
                           "   and asset_typ    = '" + sqlString(display.getVariable("CREATE_ASSET.asset_typ")) + "' " +
                           "   and client_id    = '" + sqlString(display.getVariable("CREATE_ASSET.client_id")) + "' " +
                           "   and asset_num    = '" + sqlString(display.getVariable("CREATE_ASSET.asset_num")) + "' " +
                           "   and asset_stat   = '" + sqlString(display.getVariable("CREATE_ASSET.asset_sts")) + "' " +
                           "   and stoloc       = '" + sqlString(display.getVariable("CREATE_ASSET.stoloc")) + "' " +
                           "   and ser_num      = '" + sqlString(display.getVariable("CREATE_ASSET.ser_num")) + "' " +
                           "   and wh_id        = '" + sqlString(display.getVariable("global.wh_id")) + "' " + "| " +
                           "[update invlod " +
                           "    set asset_typ = '" + sqlString(display.getVariable("CREATE_ASSET.asset_typ")) + "' " +
                           "  where lodnum    = '" + sqlString(display.getVariable("CREATE_ASSET.asset_num")) + "']");  
                      }
            
            } catch ( MocaException e) {
                display.beep();
                frmMain.displayErrorMessage(e);
                newFrm = display.createFormLogic("PUT_TO_STORE");
                newFrm.run();
            }
            
            // Asset id 
          
            display.clearField("ASSET_IDENTIFY.asset_typ");
            // These asset values are cleared on every exit so they are not carried into the next
            // deposit.
            display.clearField("ASSET_IDENTIFY.src_adr_id");                  
            display.clearField("ASSET_IDENTIFY.asset_stat");
            display.clearField("ASSET_IDENTIFY.client_id");
            display.clearField("ASSET_IDENTIFY.idnqty");
             
            // Reset the message line before leaving the form
            frmMain.resetMessageLine();
            // The method returns false in every case.
            goOnAfterPut();
            // Back out of form
            return false; 
        } 
    }

     // Private class
     // Defines the actions for the confirm carton field
    private class CfmCrtnActions extends CWidgetActionAdapter
    {
        // Field exit method
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;
            int retStatus = 0;
            
            // Check to see if the carton exist
            
            try {
                // A status of -1403 means no sub-load has this id, and the user is asked whether
                // to create the carton.
                retStatus = 0;
                session.executeDSQL(" [select 'x' from invsub where subnum = '" + sqlString(efCfmCrtn.getText()) + 
                    	"'] ");
            } catch (MocaException e) {
                    retStatus = e.getErrorCode();
            }
         
            // if the carton does not exist then ask user to confirm
            // carton creation.
         
            if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
            {
                // Ask user to confirm carton creation
                if (frmMain.promptMessageYN("dlgOkToCreateCarton") == 0)
                {
                    efCfmCrtn.clear();
                    return CMtfUtil.reenter("");
                }
                else
                {
                    // The asset identify screen runs for a new carton only when the asset category
                    // policy matches "0" in this check.
                    if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.inventory_asset_cat_enabled"),"0")== 0)
                    {                    
                      // Create inventory asset
                      display.setVariable("ASSET_IDENTIFY.client_id", efPrtClientId.getText());
                      display.setVariable("ASSET_IDENTIFY.stoloc", efDstloc.getText());
                      display.setVariable("ASSET_IDENTIFY.asset_num", efCfmCrtn.getText());
                      // Set the asset status always 'ACT'
                      display.setVariable("ASSET_IDENTIFY.asset_sts", "ACT");
                      //run asset identify screen
                      newFrm = display.createFormLogic("ASSET_IDENTIFY", MtfConstants.EFlow.SHOW_FORM);
                      newFrm.run();    
                    }
                }
            }
            else if (retStatus != 0)
            {
                // some error occurred 
                display.beep();
                frmMain.displayErrorMessage();
                newFrm = display.createFormLogic("ERROR_LOGOUT");
                newFrm.run();
            }
            else if (retStatus == 0)
            {
                try {
                    retStatus = 0;
                    session.executeDSQL(" validate rf destination for distribution     where crtn_id = '" +
                                                sqlString(efCfmCrtn.getText()) + "'" +
					                    		"      and stoloc = '" + sqlString(efDstloc.getText()) + "'" +
                              					"      and wh_id = '" + sqlString(display.getVariable("global.wh_id")) + "' ");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }         
                 
                 // Ask the user for confirmation by means of Message Box 
                 if (retStatus == WMDErrors.eINT_COMPLETED_CARTON)
                 {
                	 // Status 11169 from the destination validation is the only status that offers
                	 // to open the carton. Agreeing cancels directed work on it; any other error
                	 // clears nothing and asks for reentry.
                	 if( frmMain.promptMessageYN("dlgOkToOpenCarton") == 0)
                     {
                        efCfmCrtn.clear();
                        return CMtfUtil.reenter("");
                     }
                    else
                     //Cancel the directed work on the carton
                     cancelDirecedWork(efCfmCrtn.getText());                	 
                 }
                 else if (retStatus != 0)
                 {
                    // some error occurred 
                    display.beep();
                    frmMain.displayErrorMessage();
                    return CMtfUtil.reenter("");
                 }
            }
     
            // Field is valid
            return true;
        } 
    }
     
     // Private class
     // Defines the actions for the confirm load field
    private class CfmLodActions extends CWidgetActionAdapter
    {
        // Field exit method
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;
            int retStatus = 0;

            // Validate the new load number
            try {
                // The new load number is validated before the existence check. A failure clears
                // the field and returns false rather than reentering.
                session.executeDSQL(" validate new load number   where lodnum = '" + sqlString(efCfmLod.getText()) + "'" +
                    "    and wh_id = '" + sqlString(whId) + "'");
            } catch (MocaException e) {
                    // Error occurred 
                display.beep();
                frmMain.displayErrorMessage();
                //Need to clear the data in the field
                efCfmLod.clear();
                return false;
            }
       
            // Check to see if the load exist
            try {
                retStatus = 0;
                session.executeDSQL(" [select 'x' from invlod where lodnum = '" + sqlString(efCfmLod.getText()) + 
                	"'] ");
            } catch (MocaException e) {
                    retStatus = e.getErrorCode();
            }
         
            // if the load does not exist then ask user to confirm
            // load creation.
         
            if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
            {
                // Ask user to confirm load creation
                if (frmMain.promptMessageYN("dlgOkToCreateLoad") == 0)
                {
                    efCfmLod.clear();
                    return CMtfUtil.reenter("");
                }
            
                else
                {
                    // Create new load
                    try {    
                        retStatus = 0;
                        // A load that does not exist is created as a consolidated load at the
                        // destination.
                        session.executeDSQL(" create consolidated load   where lodnum = '" + sqlString(efCfmLod.getText()) + "'" +
            			"    and stoloc = '" + sqlString(efDstloc.getText()) + "'" + 
                        "    and wh_id = '" + sqlString(display.getVariable("global.wh_id")) + "' ");
                    }    
                    catch (MocaException e) {
                        retStatus = e.getErrorCode();
                        log.trace("Fail to create the new pallet "
                                +efCfmLod.getText()
                                +" in the location " 
                                +efDstloc.getText());
                        display.beep();
                        frmMain.displayErrorMessage(e);
                        efCfmLod.clear();
                        return CMtfUtil.reenter("");
                    }
                    
                    /*
                     Set the ucc code for the new consolidated pallet using previous pallet
                     
                    */
                    if(retStatus==0)
                    {
                      try{   
                    	   // The new load takes the source load's UCC only when the source has
                    	   // one. Failure is only logged and does not block the field.
                    	   session.executeDSQL("[select loducc   from invlod   where lodnum = '" + sqlString(efSrcId.getText()) + "'" +
							   "    and wh_id = " + "'" + sqlString(display.getVariable("global.wh_id")) + "'" +
							   "    and loducc is not null] " + " | " +
				  " if( @?= 0) " + " { " +
				   "     [update invlod " + 
				   "         set loducc = @loducc " +
				   "       where lodnum = " + "'" + sqlString(efCfmLod.getText()) + "'" + 
				   "         and wh_id = " + "'" + sqlString(display.getVariable("global.wh_id")) + "'" + "]" + " }");
	        	    
                        }
                        catch(MocaException fw)
                        {
                        	log.trace("Fail to update loducc to invlod table");
                        }
                        
                    }
                    
                    if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.inventory_asset_cat_enabled"),"0")== 0)
                    {                    
                      // Create inventory asset
                      display.setVariable("ASSET_IDENTIFY.client_id", efPrtClientId.getText());
                      display.setVariable("ASSET_IDENTIFY.stoloc", efDstloc.getText());
                      display.setVariable("ASSET_IDENTIFY.asset_num", efCfmLod.getText());
                      // Set the asset status always 'ACT'
                      display.setVariable("ASSET_IDENTIFY.asset_sts", "ACT");
                      //run asset identify screen
                      newFrm = display.createFormLogic("ASSET_IDENTIFY", MtfConstants.EFlow.SHOW_FORM);
                      newFrm.run();    
                    }
                }
            }
            else if (retStatus != 0)
            {
                // some error occurred 
                display.beep();
                frmMain.displayErrorMessage();
                newFrm = display.createFormLogic("ERROR_LOGOUT");
                newFrm.run();
            }
            else if (retStatus == 0)
            {
            	try {
                    retStatus = 0;
                    session.executeDSQL(" validate rf destination for distribution " +
                                                "    where pallet_id = '" + sqlString(efCfmLod.getText()) + "'" +
                                        "      and stoloc = '" + sqlString(efDstloc.getText()) + "'" +
                                        "      and wh_id = '" + sqlString(display.getVariable("global.wh_id")) + "' ");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }    
            	
                // Ask the user for confirmation by means of Message Box 
                if (retStatus == WMDErrors.eINT_COMPLETED_LOAD)
                {
                    // Status 11513 offers to open the load. Agreeing cancels directed work on it.
                    if( frmMain.promptMessageYN("dlgOkToOpenLoad") == 0)
                    {
                        efCfmLod.clear();
                        return CMtfUtil.reenter("");
                    }
                        //Cancel the directed work on the load
                        cancelDirecedWork(efCfmLod.getText());                       
                }
                else if (retStatus != 0)
                {
                    // some error occurred 
                    display.beep();
                    frmMain.displayErrorMessage();
                    //Need to clear the data in the field
                    efCfmLod.clear();
                    return CMtfUtil.reenter("");
                }
            }            
     
            // Field is valid
            return true;
        } 
    }
     // Private class
     // Defines the actions for the confirm part number field
    private class CfmprtActions extends CWidgetActionAdapter
    {
        // Field exit method
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            //Verify that Part number matches
            
            if (CMtfUtil.verify(efCfmprt.getText(), efPrtnum.getText())== 0)
            {
                frmMain.promptMessageAnyKey("errInvalidPrtnum");
                return CMtfUtil.reenter("");
            }
            
            // Field is valid
            return true;
        } 
    }

     // Private class
     // Defines the actions for the scanned quantity field
     private class ScannedQtyActions extends CWidgetActionAdapter
     {
          // Field entry method
         public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
         {
            // set to total quantity in UNTS   
            efTotScanQty.setText(efTotUntQty.getText());
            
         // field is valid
            return true;
         }
  
         // Field exit method
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // Make sure the quantity is not negative 
            if (CMtfUtil.compare(efScannedQty.getText(), "0")== -1)
            {
                // A negative quantity restores the default quantity, UOM and scanned total before
                // reentry.
                frmMain.promptMessageAnyKey("errQtyMustBePostive");
                display.beep();
                efScannedQty.setText(efUntqty.getText());
                efScannedUom.setText(efUomcod.getText());
                // set to total quantity in UNTS   
                efTotScanQty.setText(efTotUntQty.getText());
                return CMtfUtil.reenter("");
            } 
            else {
                // field is valid
                return true;
            }
        }
    }

    // Private class
        // Defines the actions for the Scanned UOM field scan field
    private class ScannedUomActions extends CWidgetActionAdapter
    {

        // Field exit method
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            
            // Field cannot be "--"
            if (CMtfUtil.verify(efScannedUom.getText(), "--")== 1)
            {
                // Failure returns false here rather than reentering.
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidUomcod");
                return false;
            }

            // Field cannot be blank and must exist in uom table
            // Validate the receiving uom code - defaults to stocking uom
            try {
                // Need to get rid of the old results if there are any
                rs = null;
                // The scanned UOM must be defined for this part, footprint and warehouse at a
                // level no higher than the default UOM level held in efUomlvl.
                retStatus = 0;

                // Get the new results
                rs = session.executeDSQL("[select 'X' from prtftp_dtl   where prtnum = '" + sqlString(efPrtnum.getText()) + "'" +
                                       "    and prt_client_id = '" + sqlString(efPrtClientId.getText()) + "'" +
                                       "    and wh_id = '" 
                                       + sqlString(display.getVariable("global.wh_id")) + "'" +
                                       "    and uomcod = '" 
                                       + sqlString(efScannedUom.getText()) + "'" +
                                       "    and uomlvl <= '" 
                                       + sqlString(efUomlvl.getText()) + "'" +
                                       "    and ftpcod = '" 
                                       + sqlString(efFtpcod.getText()) + "']");   
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            } 
            
            // Any status, including -1403 for no matching row, rejects the UOM.
            if (retStatus != 0)
            {
                 display.beep();
                 frmMain.promptMessageAnyKey("errInvalidUomcod");            
                 return false;
            }
            
            // new BigDecimal(...).toPlainString() turns the typed quantity into a plain number
            // before it is placed in the command, so "1.5E1" is sent as 15. Text that is not a
            // number raises NumberFormatException, leaves rs null and leaves the scanned total as
            // it was.
            try {
                // Need to get rid of the old results if there are any
                rs = null;
                // The scanned total in units is the scanned count times the unit quantity of the
                // scanned UOM. For example, 3 of a 12-unit case gives 36. The carton distribution
                // flag is refreshed for that UOM as well.
                retStatus = 0;

                // Get the new results
                rs = session.executeDSQL("[select ( " 
                            + new BigDecimal(efScannedQty.getText().trim()).toPlainString() 
                            + " * untqty ) qty, " +
                        "        ctn_dstr_flg " +
                        "        into :tot_scan_qty, :ctn_dstr_flg " +
                        "   from prtftp_dtl" +
                        "  where prtnum = '" + sqlString(efPrtnum.getText()) + "'" +
                        "    and prt_client_id = '" + sqlString(efPrtClientId.getText()) + "'" +
                        "    and ftpcod = '" + sqlString(efFtpcod.getText()) + "'" +                        
                        "    and wh_id = '" + sqlString(display.getVariable("global.wh_id")) + "'" +
                        "    and uomcod = '" + sqlString(efScannedUom.getText()) + "'] " + 
                        "catch(-1403) ");  
                } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                } catch (NumberFormatException e) {
                        rs = null;
                } 
                
                    if (rs != null && retStatus == 0)
                {
                    // Determine if any errors occurred in execution
                    retStatus = CMtfUtil.getResults(display);
                    // Get the first record of the result set
                    rs = session.getGlobalMocaResults();    
                }
                // Scanning more units than the detail holds is refused. Quantity, UOM and scanned
                // total are restored to their defaults before reentry.
                if (CMtfUtil.compare(efTotScanQty.getText(), efTotUntQty.getText()) == 1) 
                {
                    frmMain.promptMessageAnyKey("errNewQtyExceeded");
                    display.beep();
                    efScannedQty.setText(efUntqty.getText());
                    efScannedUom.setText(efUomcod.getText());
                    // set to total quantity in UNTS   
                    efTotScanQty.setText(efTotUntQty.getText());
                    return CMtfUtil.reenter("");
                } 
                // Show the carton or load confirmation depending on carton distribution
                if (CMtfUtil.verify(efCtnDstrFlg.getText(), "1") == 1)
                {
                    efCfmCrtn.setEnabled(true);
                    efCfmCrtn.setVisible(true);
                    efCfmCrtn.setEntryRequired(true);
                    efCfmLod.setEnabled(false);
                    efCfmLod.setVisible(false);
                    efCfmLod.setEntryRequired(false);
                    efCfmLod.clear();
                }
                else if (CMtfUtil.verify(efCtnDstrFlg.getText(),"1") == 0)
                {
                    
                    efCfmCrtn.setEnabled(false);
                    efCfmCrtn.setVisible(false);
                    efCfmCrtn.setEntryRequired(false);
                    efCfmCrtn.clear();
                    efCfmLod.setEnabled(true);
                    efCfmLod.setVisible(true);
                    efCfmLod.setEntryRequired(true);
    
                }
            return true;
        }
    }

    // Private method
    // Perform Catch Qty capture for the detail
    //
    private void catchWeightForDetail() throws Exception 
    {
        AFormLogic newFrm = null;
        // Check if Product is catch weight and invoke Catch quantity capture
        try {
            // Any MOCA error, including no row for a part without a catch code, ends the method
            // without capturing weight.
            session.executeCommand("[select 'x'    from prtmst_view   where catch_cod is not null " +
                                    "    and prtnum = '" + sqlString(efPrtnum.getText()) + "'" +
                                    "    and prt_client_id = '"
                                        + sqlString(efPrtClientId.getText()) + "'" +
                                    "    and wh_id = '" 
                                        + sqlString(display.getVariable("global.wh_id")) + "'] ");  
        } catch (MocaException e) {
            // Product is not catchweight, so nothing to do 
            return;
        } 
        
        // Use inventory details previously set during detail validation,
        // and use it to set tracked inventory catch wt.
        Iterator<String> depositDetails = distributionOperator.getDetailList().keySet().iterator();
          
        
        // Set the data
        display.setVariable("CATCH_QTY_CAP.untqty", efScannedQty.getText());
        display.setVariable("CATCH_QTY_CAP.uomcod", efScannedUom.getText());
        display.setVariable("CATCH_QTY_CAP.capuom", efScannedUom.getText());
        display.setVariable("CATCH_QTY_CAP.total_nums", efScannedQty.getText());
        display.setVariable("CATCH_QTY_CAP.totqty", efTotScanQty.getText());
        display.setVariable("CATCH_QTY_CAP.orig_uom", efScannedUom.getText());
        display.setVariable("CATCH_QTY_CAP.dtlnum", efDtlnum.getText());
        display.setVariable("CATCH_QTY_CAP.prt_client_id", efPrtClientId.getText());
 
        display.setVariable("CATCH_QTY_CAP.prtdsc", efLngdsc.getText());
        display.setVariable("CATCH_QTY_CAP.ftpcod", efFtpcod.getText());
        display.setVariable("CATCH_QTY_CAP.prtnum", efPrtnum.getText());
        display.setVariable("CATCH_QTY_CAP.uomlvl", efUomlvl.getText());
        
        display.setVariable("CATCH_QTY_CAP.current_num", "1");
        
        display.setVariable("CATCH_QTY_CAP.barcod_flg", "2");
        display.setVariable("CATCH_QTY_CAP.orig_frm", "PUT_TO_STORE");
        display.setVariable("CATCH_QTY_CAP.scan_catchqty_flg", "1");
        
        // create a new form 
        newFrm = display.createFormLogic("CATCH_QTY_CAP", MtfConstants.EFlow.SHOW_FORM);
        // The detail iterator was taken before this screen runs. The detail list is read again per
        // detail after it returns.
        newFrm.run();  

        
        // Now update the invdtl with catch quantity
        while (depositDetails.hasNext()) {
                String detailNumber = depositDetails.next();
                int unitQuantity = distributionOperator.getDetailList().get(detailNumber);
                int totalQuantity = distributionOperator.getTotalQuantity();
                try {
                    // Each detail gets a share of the captured catch weight in proportion to its
                    // units. For example, a catch of 30.0 over a total of 10 units gives 12.0 to a
                    // detail of 4. The arithmetic is in double, so shares are not truncated.
                    session.executeCommand(" [update invdtl " +
                                            "    set catch_qty = " + 
                                                ((unitQuantity * 
                                          Double.valueOf(efTotScanCatchQty.getText()).doubleValue())/totalQuantity) +
                            "  where dtlnum = '" + sqlString(detailNumber)  + "']");
                    
                } catch (MocaException e) {
                    display.beep();
                    frmMain.displayErrorMessage(e);
                    newFrm = display.createFormLogic("PUT_TO_STORE");
                    newFrm.run();
                } 
            }
        }
    

    // Private method
    // Cancel the directed work on a carton or load for the current distribution 
    /*
     * This method is called by onFieldExit() when the user 
     * confirms that the directed work needs to be cancelled for this
     * carton or load
    */
    public void cancelDirecedWork(String invtid) {
        
        // Get the directed work and cancel it
        try {
            // The id is first translated to a load. Only DSTTRNCMP work at this destination that
            // is not acknowledged is cancelled. The open flag is then set on the load or the
            // sub-load, whichever carries the id; the catch on each update lets the other one
            // match nothing. Any MOCA error is ignored, and the field exit carries on.
            session.executeDSQL("  get translated inventory identifier where id = '" +  sqlString(invtid) + "'" +
                                "  and wh_id = '" + sqlString(display.getVariable("global.wh_id")) + "'" +
                                "  |" +
                                "  list work " +
                                " where lodnum = @lodnum " + 
                                "   and stoloc = '" + sqlString(efDstloc.getText()) + "'" +
                                "   and oprcod = '" + "DSTTRNCMP" + "'" +
                                "   and wh_id = @wh_id " +
                                "   and wrksts != '" + "ACK" + "' " +
                                "catch(-1403)" + 
                                "  |" +
                                "  if(@? != -1403) " +
                                "  { " +
                                "      cancel work " +
                                "       where reqnum = @reqnum " +
                                "      | " +
                                "      [update invlod " + 
                                "          set distro_palopn_flg = 1 " + 
                                "        where lodnum = @invid] catch(-1403)" + 
                                "      | " +
                                "      [update invsub " + 
                                "          set distro_ctnopn_flg = 1 " + 
                                "        where subnum = @invid] catch(-1403)" + 
                                "  }");
        } catch (MocaException e) {
        }
        
        
    }
    
    /**
     * Parsing a list of detailed numbers and puts them 
     * in a list interface
     * 
     * @param detailNumbers The list of comma separated list of detail numbers
     * 
     *  @return A list of detail numbers.
     */
    private LinkedList <String> parseListOfDetailNumbers(String detailNumbers) {
        // String.split drops trailing empty entries but keeps one for empty input. For example, ""
        // gives a list holding one empty string, and "a,b," gives [a, b].
        String[] detailNumber = detailNumbers.split(",");
        LinkedList<String> list = new LinkedList<String>();
        for (int i = 0; i < detailNumber.length; i++){
            list.add(detailNumber[i]);
        }
        return list;
    }        
    
    /**
     * Sets the Product Number Indicator visibility
     */
    private void setPrtnumIndicator(){
        // When the part number is longer than the field's width, the "*" marker is shown. For
        // example, 25 characters in a 20-wide field shows the marker.
        if (efPrtnum.getText().length() > efPrtnum.getWidth()) {
            efPrtnumInd.setVisible(true);
        }
        else {
            efPrtnumInd.setVisible(false);
        }  
    }
    
    
    /**
     * Creates the appropriate distribution operator.  A distro deposit
     * is created when the detail belongs to a distribution, otherwise
     * a bulk pick deposit is created.
     * 
     * @param detailNumber The detail number to process the deposit of
     * 
     * @return A distribution operator based on the detailed identifier passed
     * in, or null if there is none. 
     */
    private IDistributionDeposit createDistributionInstance(String detailNumber) {
        MocaResults rs = null;
        
        try {
            // Get the distribution information based on the detail number
            // The distro id and work reference
            rs = session.executeCommand("  [select invdtl.distro_id, " +
            		           "          invdtl.wrkref, " +
            		           "          nvl(distro.stcust, ord.stcust) cstnum " +
            		           "     from invdtl " +
            		           "     join distro " +
            		           "       on invdtl.distro_id = distro.distro_id " +
            		           "     left outer join pckwrk_dtl " +
            		           "       on invdtl.wrkref = pckwrk_dtl.wrkref " +
            		           "      and invdtl.wrkref_dtl = pckwrk_dtl.wrkref_dtl " +
            		           "     left outer join ord " +
            		           "       on pckwrk_dtl.ordnum = ord.ordnum " +
            		           "    where invdtl.dtlnum = '" + sqlString(detailNumber) + "'] ");
            // When the detail has no row joined to a distro, this path ends in the catch below and
            // falls back to bulk pick. A detail tied to both a distro and pick work is therefore
            // always handled as a distro. The customer is taken from the distro, or from the order
            // on the pick detail when the distro has none.
            rs.next();
            return new CDistributionDepositForDistro(session, rs.getString("distro_id"), 
                                         rs.getString("wrkref"), rs.getString("cstnum"),
                                         detailNumber);
        } catch (MocaException e) {
            // Has no distribution attached to it.
            // Use bulk ship as the last case
            try {
                // Bulk pick is tried only after the distro lookup failed. It needs the detail's
                // pick work and pick detail to be found in pckwrk_view.
                rs = session.executeCommand(" [select pckwrk_view.ship_id, " +
                             "         invdtl.wrkref " +
                             "    from invdtl, " +
                             "         pckwrk_view " +
                             "   where invdtl.wrkref = pckwrk_view.wrkref " +
                             "     and invdtl.wrkref_dtl = pckwrk_view.wrkref_dtl " +
                             "     and invdtl.dtlnum = '" + sqlString(detailNumber) + "']");
                rs.next();
                return new CDistributionDepositForBulkPick(session, rs.getString("ship_id"), 
                                       rs.getString("wrkref"), detailNumber, 
                                           display.getVariable("global.devcod"));
            }
            catch (MocaException f) {
                // There is no distribution
                return null;
            }
        }
    }
    
    /**
     * Fetches the list of detail numbers from the given map
     * @param map - maps the invdtl with the quantity
     * @return A comma separated list of the detail numbers
     */
    private String getListOfInvDtls(Map<?, ?> map) {
        String separator = "";
        StringBuilder list = new StringBuilder();
        // The values are ignored, and the keys are joined in the map's iteration order. For
        // example, keys a and b give "a,b", and an empty map gives "".
        for (Map.Entry<?, ?> entry: map.entrySet()) {
            list.append(String.format("%s%s", separator, entry.getKey()));
            separator  = ",";
        }
        return list.toString();
    }
    
    
    
    /**
     * Launches a Flow to capture the Serial Number only if the 
     * Product is a serialized sku 
     * @return true - if  Serial Number capture is invoked 
     *         false - otherwise
     *         
     *  @throws Exception
     */
    private boolean flowToGetSerialNumber() throws Exception {
        MocaResults serialResult = null;
        MocaResults uomResult = null;
        AFormLogic newFrm = null;
        try {
            
            // Get the serial number type for this sku and if it is "Cases" or "Eaches" level
            serialResult = session.executeCommand(String.format("  list captured serial numbers " +
                                                                " where lodnum = '%s' ", sqlString(efSrcId.getText())));
            // A load with no captured serial numbers takes the normal deposit path in onFormExit.
            if (serialResult.getRowCount() == 0){
                return false;
            }
            serialResult.next();
            
            Map<String, Integer> mapSysInvDtls = new HashMap<String, Integer>();   
            // Unlike the attribute capture path, this uses the operator's detail map as returned
            // rather than a copy.
            mapSysInvDtls = distributionOperator.getDetailList();
            String systemInvDtls = getListOfInvDtls(mapSysInvDtls);
            StringBuffer uomClause = new StringBuffer();
            
           
            // Case level serials ("S") size the capture count by the case footprint row, and
            // detail level ("D") by the stocking row. Any other level adds no filter, and the
            // first matching footprint row is used.
            if ("S".equals(serialResult.getString("ser_lvl"))) {
                uomClause.append(" and cas_flg = 1 ");
            }
            else if ("D".equals(serialResult.getString("ser_lvl"))){
                uomClause.append(" and stk_flg = 1 ");
            }
            
            uomResult = session.executeCommand(String.format("[select untqty from prtftp_dtl   where prtnum = '%s'     and prt_client_id = '%s'     and wh_id = '%s'     %s     and ftpcod = '%s'] ", 
                                                             sqlString(efPrtnum.getText()), sqlString(efPrtClientId.getText()), 
                                                             sqlString(display.getVariable("global.wh_id")),
                                                             uomClause, sqlString(efFtpcod.getText())));            
            uomResult.next();
            // Set the variable for the counter and max values for the number of captured
            // serial numbers.
            captureMax = (int)(Math.ceil(Double.parseDouble(efTotScanQty.getText()) / (uomResult.getInt("untqty"))));
            captureIndex = 1;
            String captureLbl = "";
            captureLbl = captureCountLabel(captureIndex, captureMax);
            
            
            
            display.clearField("GET_SERIAL_NUMBER.invtid_list");
            display.setVariable("GET_SERIAL_NUMBER.prtnum", efPrtnum.getText());
            display.setVariable("GET_SERIAL_NUMBER.prt_client_id", efPrtClientId.getText());
            display.setVariable("GET_SERIAL_NUMBER.ser_num_typ_id", serialResult.getString("ser_num_typ_id"));
            display.setVariable("GET_SERIAL_NUMBER.ser_lvl", serialResult.getString("ser_lvl"));
            display.setVariable("GET_SERIAL_NUMBER.invtid_display", efSrcId.getText());
            display.setVariable("GET_SERIAL_NUMBER.capture_count", captureLbl);
            display.setVariable("GET_SERIAL_NUMBER.prcser", String.valueOf(captureIndex));
            display.setVariable("GET_SERIAL_NUMBER.numser", String.valueOf(captureMax));
            
            //  Flow to the GET SERIAL NUMBER Screen
            newFrm = display.createFormLogic("GET_SERIAL_NUMBER", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            
     
            String userInvDtls = display.getVariable("LIST_SERIAL_NUMBERS_SCANNED.invtid_list");

            try {
                // The scanned quantity is sent as a truncated integer, so "12.0" becomes 12.
                MocaResults res= session.executeCommand("process inventory detail swap within load " +
                        " where user_invdtls = '" + sqlString(userInvDtls) + "' "+
                        "    and system_invdtls = '" + sqlString(systemInvDtls) +"' "+
                        "    and scanned_qty = " +  (Double.valueOf(efTotScanQty.getText()).intValue()));
                
                // The swap result replaces the operator's details so that the deposit works on the
                // swapped details only.
                distributionOperator.clearInventoryDetails();        
                
                while (res != null && res.next()) {
                    String dtlNum = res.getString("dtlnum");
                    int untQty = res.getInt("untqty");
                    distributionOperator.addScannedInventoryDetail(dtlNum, untQty);
                }       
                
                try {
                    distributionOperator.depositPiecesToDistributionLocation(
                                         efCfmLod.getText(), 
                                         efCfmCrtn.getText(),
                                         efDstloc.getText(), 
                                         efPrtnum.getText(),
                                         efPrtClientId.getText(),
                                         efTotScanQty.getText(),
                                         display.getVariable("global.wh_id"),
                                         efCtnDstrFlg.getText().equals("1"),
                                         itemTrackLevel);
                    // Carry on and process form exit to perform putaway 
                } 
                catch (MocaException e) {
                    display.beep();
                    frmMain.displayErrorMessage(e);
                    newFrm = display.createFormLogic("PUT_TO_STORE");
                    newFrm.run();
                }
                    
            
            } catch (MocaException e) {
                log.error("Failed to process inventory detail swap within the lod for user_invdtls ["+userInvDtls+"]; system_invdtls ["+systemInvDtls+"].", e);
                  display.beep();
                   frmMain.displayErrorMessage(e);
                   newFrm = display.createFormLogic("PUT_TO_STORE");
                   newFrm.run();
              } 
            
            // Returning true makes onFormExit go straight to the routing. Attribute capture, work
            // completion, catch weight and asset creation are all skipped for serialized loads.
            return true;
        } catch (MocaException e) {
            // Any MOCA error while reading the serial setup, including no footprint row for the
            // UOM clause, is treated as not serialized, and the normal deposit path runs.
            return false;
        }
        
        
    }
    
    
    /**
     * Returns the properly formated label for the current capture count
     * @param cur
     * @param max
     * 
     * @return String of the formated counter.
     */
    private String captureCountLabel(int cur, int max) {
        // This gives the counter as current, catalog word, maximum, for example "1 of 3" when
        // lblOf is "of".
        return String.format("%d %s %d", cur, session.getMlsCatalogEntry("lblOf"), max);
    }

    /**
     * Doubles embedded single quotes so the value stays one quoted literal
     * @param value The text placed between single quotes in a command
     * 
     * @return The value with each single quote doubled.
     */
    private static String sqlString(String value) {
        // Embedded quotes are doubled so the value stays one literal. For example, a'b becomes
        // a''b. Null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }
     
    
    
    private static final Logger log = Logger.getLogger(PutToStore.class);
}

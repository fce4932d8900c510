/*
 * Builds the BULK_PICK_ENT form, which holds one segment of thirteen entry fields that are all
 * hidden, and shows it when run is called. When the user leaves the form, the exit handler sets
 * the bulk cluster flag field to "1" and then starts the UNDIR_CLUSTER_PICK form logic. The
 * constructor has to finish building the form before run is called.
 */
package com.belberen.wmd.formlogic;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

@SuppressWarnings("unused")
public class BulkPickEnt extends AFormLogic
{
    public BulkPickEnt(IDisplay display) throws Exception
    {
        super(display);
        
        // The form must exist before the action handler is added and the segment is created,
        // because both calls are made on frmMain.
        frmMain = display.createForm("BULK_PICK_ENT");
        actBulkPickEnt = new BulkPickEntActions();
        frmMain.addWidgetAction(
            actBulkPickEnt);
        
        segDef = frmMain.createSegment("segDef", false);
        
        // Every field is created and then hidden at once, so none of them appear to the user. They
        // can still hold values, such as the flag set in onFormExit.
        efMovdtl = 
            segDef.createEntryField("movdtl");
        efMovdtl.setVisible(false);
        efMovsub = 
            segDef.createEntryField("movsub");
        efMovsub.setVisible(false);
        efBulkClusterFlg = 
            segDef.createEntryField("bulk_cluster_flg");
        efBulkClusterFlg.setVisible(false);
        efDsploc =
            segDef.createEntryField("dsploc");
        efDsploc.setVisible(false);
        efBulkPick = 
            segDef.createEntryField("bulk_pick");
        efBulkPick.setVisible(false);
        efPckqty = 
            segDef.createEntryField("pckqty");
        efPckqty.setVisible(false);
        efMovprt = 
            segDef.createEntryField("movprt");
        efMovprt.setVisible(false);
        efMovprtcli = 
            segDef.createEntryField("movprtcli");
        efMovprtcli.setVisible(false);
        efMovlvl = 
            segDef.createEntryField("movlvl");
        efMovlvl.setVisible(false);
        efCatchQty = 
            segDef.createEntryField("catch_qty");
        efCatchQty.setVisible(false);
        efMovlod = 
            segDef.createEntryField("movlod");
        efMovlod.setVisible(false);
        efPrfCntFlg = 
            segDef.createEntryField("prf_cnt_flg");
        efPrfCntFlg.setVisible(false);
        efWrkref = 
            segDef.createEntryField("wrkref");
        efWrkref.setVisible(false);
        
        
        // Removes the tools command from this form, so the user cannot reach tools from this
        // screen.
        frmMain.unbind(frmMain.getToolsCommand());
    }
    
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack
    {
        // Returns only when the form's interaction ends, which includes any work onFormExit
        // starts.
        frmMain.interact();
        
        return;
    }

    /**
     * Overrides only the exit event; every other widget action keeps the adapter's default
     * behaviour.
     */
    private class BulkPickEntActions extends CWidgetActionAdapter
    {
        public boolean onFormExit(IForm frm) throws Exception
        {
            AFormLogic newFrm = null;
            // The flag is set before the next form logic is created, so the value is already in
            // place when UNDIR_CLUSTER_PICK runs.
            efBulkClusterFlg.setText("1");
            newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
            // Runs the next form logic in this handler's call, so control only comes back here
            // after it finishes.
            newFrm.run();
            
            return false;
        }
    }
    
    /**
     * Stores the handler registered on frmMain in the constructor.
     */
    public IWidgetActionValidator actBulkPickEnt;
    
    public IFormSegment segDef;
    public IEntryField efMovdtl;
    public IEntryField efMovsub;
    public IEntryField efBulkClusterFlg;
    public IEntryField efDsploc;
    public IEntryField efBulkPick;
    public IEntryField efPckqty;
    public IEntryField efMovprt;
    public IEntryField efMovprtcli;
    public IEntryField efMovlvl;
    public IEntryField efCatchQty;
    public IEntryField efMovlod;
    public IEntryField efPrfCntFlg;
    public IEntryField efWrkref;
    
    public static final String ERR_BAD_LOCATION = "errInvStoloc";
}

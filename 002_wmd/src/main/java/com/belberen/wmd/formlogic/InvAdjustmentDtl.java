/*
 * Drives a handheld screen that shows one inventory detail row at a time for an inventory
 * adjustment and lets the user change the scanned quantity, its UOM and, for catch-weight parts,
 * the scanned catch quantity. On form entry it takes the next row from the session's global MOCA
 * results or from the "rfadj_bm" bookmark, fills the fields and defaults UOM, LPN and location
 * when it arrives from INV_ADJUSTMENT_DSP. Field-exit handlers convert the entered UOM quantity to
 * units, check it against committed stock and catch tolerances, and then call procInvAdjustment.
 * That method opens INV_ADJUSTMENT_REF when a quantity changed and then re-creates this form so
 * the next row is shown. State passes between forms through display variables named "FORM.field",
 * the hidden rownum/numrows fields and the session bookmark. Function keys return to the list,
 * delete, skip to the next row, show item detail or open quantity capture.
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
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Form logic whose hidden entry fields carry row values and cross-form data; the visible ones show
 * the current inventory row.
 */
public class InvAdjustmentDtl extends AFormLogic
{
	public IWidgetActionValidator actInvAdjustmentDtl;
	public IFormSegment segDef;
	private IStaticText labLabel4;
	public IEntryField efActualInvid;
	public IEntryField efAdjRef1;
	public IEntryField efAdjRef2;
	public IEntryField efAgePflnam;
	public IEntryField efAuditLvl;
	public IEntryField efCatchCod;
	public IEntryField efCatchQty;
	public IEntryField efCatchUnttyp;
	public IEntryField efColnam;
	/**
	 * Holds the adjustment flag computed in procInvAdjustment ("1", "0" or "2") and published to
	 * INV_ADJUSTMENT_REF.
	 */
	public IEntryField efCstmsAdjflg;
	public IEntryField efDstloc;
	public IEntryField efDtcflg;
	public IEntryField efDtlnum;
	public IEntryField efFrmflow;
	public IEntryField efInvStoloc;
	public IEntryField efInvadjloc;
	public IEntryField efInvid;
	public IEntryField efInvsts;
	public IEntryField efLodnum;
    public IEntryField efLotnum;
    public IEntryField efSupLotnum;
	/**
	 * Number of rows in the result set, set only on the first entry (rownum "0") and compared with
	 * efRownum to detect the last row.
	 */
	public IEntryField efNumrows;
	public IEntryField efOprcod;
	public IEntryField efOprtyp;
	public IEntryField efOrgcod;
	public IEntryField efParmList;
	public IEntryField efPrtClientId;
	public IEntryField efPrtnum;
	public IEntryField efPrtnumInd;
	public IEntryField efPrtnumchg;
	public IEntryField efReacod;
	public IEntryField efRevlvl;
	/**
	 * Row counter; a value of "0" marks the first entry, when results are fetched rather than
	 * restored from the bookmark.
	 */
	public IEntryField efRownum;
	public IEntryField efSavPrtClientId;
	public IEntryField efSavPrtnum;
	public IEntryField efScannedCtchQty;
	public IWidgetActionValidator actScannedCtchQty;
	public IEntryField efScannedQty;
	/**
	 * Scanned quantity as loaded for the row, kept so exit handlers can tell whether the user
	 * changed it and can restore it after a refused prompt.
	 */
	public IEntryField efOrigScannedQty;
	public IWidgetActionValidator actScannedQty;
	public IEntryField efSesnum;
	public IEntryField efSubnum;
	public IEntryField efSupnum;
	public IEntryField efMandte;
	public IEntryField efExpiredte;
	public IEntryField efMocaMandte;
	public IEntryField efMocaExpiredte;
	public IEntryField efTmpfld;
	/**
	 * Inventory unit quantity of the row (column untqty); it is the baseline for diff_qty and the
	 * case-quantity check.
	 */
	public IEntryField efTotUntqty;
	public IEntryField efTrnPrtClientId;
	public IEntryField efTrnPrtnum;
	public IEntryField efUntcas;
	public IEntryField efUntpak;
    public IEntryField efRttnId;
    private IEntryField efUomcod;
    private IWidgetActionValidator actUomcod;
	public IEntryField efFtpcod;
	public ICommand cmdFkeyBack;
	public ICommand cmdFkeyDel;
	public ICommand cmdFkeyNext;
	public ICommand cmdFkeyItmDtl;
	private ICommand cmdFkeyQtyCapture;

	
	/**
	 * Shared WMD utility looked up from the session's global object map under "WMDMTF";
	 * onFormEntry uses it to lay out the UDIA_DISPLAY fields.
	 */
	private final CWmdMtfUtil wmdMtf;
	/**
	 * Message id of the yes/no prompt shown when the scanned quantity exceeds units per case at
	 * subload level.
	 */
	public static final String MSG_INV_CASE_QTY = "stsQuantityExceedsCase";
	/**
	 * Customs item type read in onFormEntry when customs is installed; while it is null the
	 * rttn_id field is hidden.
	 */
	private String cstmsItmTyp = null;
	
	/**
	 * Scanned quantity minus inventory quantity, recomputed in procInvAdjustment; its sign chooses
	 * the customs adjustment flag.
	 */
	public int diff_qty = 0;

    /**
     * Builds the INV_ADJUSTMENT_DTL form, creating hidden carrier fields first and then the
     * visible read-only detail fields. Scanned quantity, UOM and catch quantity get their own
     * widget actions. The function-key commands are bound but start hidden, and quantity capture
     * also starts disabled.
     */
    public InvAdjustmentDtl(IDisplay _display) throws Exception
    {
        super(_display);
        frmMain=display.createForm("INV_ADJUSTMENT_DTL");
        actInvAdjustmentDtl = new InvAdjustmentDtlActions();
        frmMain.addWidgetAction(actInvAdjustmentDtl);
        segDef=frmMain.createSegment("segDef",false);
        efTrnPrtnum=segDef.createEntryField("trn_prtnum");
        efTrnPrtnum.setVisible(false);
        efRownum=segDef.createEntryField("rownum");
        efRownum.setVisible(false);
        efDtlnum=segDef.createEntryField("dtlnum");
        efDtlnum.setVisible(false);
        efParmList=segDef.createEntryField("parm_list");
        efParmList.setVisible(false);
        efDstloc=segDef.createEntryField("dstloc");
        efDstloc.setVisible(false);
        efReacod=segDef.createEntryField("reacod");
        efReacod.setVisible(false);
        efLodnum=segDef.createEntryField("lodnum");
        efLodnum.setVisible(false);
        efSavPrtClientId=segDef.createEntryField("sav_prt_client_id");
        efSavPrtClientId.setVisible(false);
        efSesnum=segDef.createEntryField("sesnum");
        efSesnum.setVisible(false);
        efTrnPrtClientId=segDef.createEntryField("trn_prt_client_id");
        efTrnPrtClientId.setVisible(false);
        efAdjRef1=segDef.createEntryField("adj_ref1");
        efAdjRef1.setVisible(false);
        efColnam=segDef.createEntryField("colnam");
        efColnam.setVisible(false);
        efFrmflow=segDef.createEntryField("frmflow");
        efFrmflow.setVisible(false);
        efActualInvid=segDef.createEntryField("actual_invid");
        efActualInvid.setVisible(false);
        efDtcflg=segDef.createEntryField("dtcflg");
        efDtcflg.setVisible(false);
        efTmpfld=segDef.createEntryField("tmpfld");
        efTmpfld.setVisible(false);
        efInvadjloc=segDef.createEntryField("invadjloc");
        efInvadjloc.setVisible(false);
        efInvStoloc=segDef.createEntryField("inv_stoloc");
        efInvStoloc.setVisible(false);        
        efPrtnumchg=segDef.createEntryField("prtnumchg");
        efPrtnumchg.setVisible(false);
        efAgePflnam=segDef.createEntryField("age_pflnam");
        efAgePflnam.setVisible(false);
        efSavPrtnum=segDef.createEntryField("sav_prtnum");
        efSavPrtnum.setVisible(false);
        efNumrows=segDef.createEntryField("numrows");
        efNumrows.setVisible(false);
        efCatchCod=segDef.createEntryField("catch_cod");
        efCatchCod.setVisible(false);
        efAuditLvl=segDef.createEntryField("audit_lvl");
        efAuditLvl.setVisible(false);
        efOprcod=segDef.createEntryField("oprcod");
        efOprcod.setVisible(false);
        efSubnum=segDef.createEntryField("subnum");
        efSubnum.setVisible(false);
        efAdjRef2=segDef.createEntryField("adj_ref2");
        efAdjRef2.setVisible(false);
        efOprtyp=segDef.createEntryField("oprtyp");
        efOprtyp.setVisible(false);
        efCatchUnttyp=segDef.createEntryField("catch_unttyp");
        efCatchUnttyp.setVisible(false);
        efCstmsAdjflg=segDef.createEntryField("cstms_adj_flg");
        efCstmsAdjflg.setVisible(false);
        frmMain.setTitle("ttlInvAdjust");
        efInvid=segDef.createEntryField("invid","Label2");
        efInvid.setEnabled(false);
        efInvid.setVisible(true);
        efInvid.setEntryRequired(false);
        efUntpak=segDef.createEntryField("untpak","Label9");
        efUntpak.setEnabled(false);
        efUntpak.setVisible(true);
        efUntpak.setEntryRequired(false);
        efPrtnum=segDef.createEntryField("prtnum","Label3");
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);
        efUntcas=segDef.createEntryField("untcas","Label10");
        efUntcas.setEnabled(false);
        efUntcas.setVisible(true);
        efUntcas.setEntryRequired(false);
        labLabel4=segDef.createStaticText("Label4");
        efPrtClientId=segDef.createEntryField("prt_client_id");
        efPrtClientId.setVisible(false);
        efCatchQty=segDef.createEntryField("catch_qty","Label13");
        efCatchQty.setVisible(false);
        efLotnum=segDef.createEntryField("lotnum","Label5");
        efLotnum.setEnabled(false);
        efLotnum.setVisible(true);
        efLotnum.setEntryRequired(false);
        efSupLotnum=segDef.createEntryField("sup_lotnum" , "LblSup_lotnum");
        efSupLotnum.setEnabled(false);
        efSupLotnum.setVisible(true);
        efSupLotnum.setEntryRequired(false);
        efOrgcod=segDef.createEntryField("orgcod","Label6");
        efOrgcod.setEnabled(false);
        efOrgcod.setVisible(true);
        efOrgcod.setEntryRequired(false);
        efMandte=segDef.createEntryField("mandte","LblMandte");
        efMandte.setEnabled(false);
        efMandte.setVisible(true);
        efMandte.setEntryRequired(false);
        efExpiredte=segDef.createEntryField("expire_dte","LblExpiredte");
        efExpiredte.setEnabled(false);
        efExpiredte.setVisible(true);
        efExpiredte.setEntryRequired(false);
        efMocaMandte=segDef.createEntryField("moca_mandte");
        efMocaMandte.setVisible(false);
        efMocaExpiredte=segDef.createEntryField("moca_expire_dte");
        efMocaExpiredte.setVisible(false);
        efTotUntqty=segDef.createEntryField("tot_untqty");
        efTotUntqty.setEnabled(false);
        efTotUntqty.setVisible(false);
        efTotUntqty.setEntryRequired(false);
        efRevlvl=segDef.createEntryField("revlvl","Label7");
        efRevlvl.setEnabled(false);
        efRevlvl.setVisible(true);
        efRevlvl.setEntryRequired(false);
        efSupnum=segDef.createEntryField("supnum","LblSupnum");
        efSupnum.setEnabled(false);
        efSupnum.setVisible(true);
        efSupnum.setEntryRequired(false);
        efInvsts=segDef.createEntryField("invsts","Label8");
        efInvsts.setEnabled(false);
        efInvsts.setVisible(true);
        efInvsts.setEntryRequired(false);
        efScannedQty=segDef.createEntryField("scanned_qty","Label12");
        efScannedQty.setEnabled(true);
        efScannedQty.setVisible(true);
        efScannedQty.setEntryRequired(false);
        
        actScannedQty = new ScannedQtyActions();
        efScannedQty.addWidgetAction(actScannedQty);
        
        efOrigScannedQty=segDef.createEntryField("orig_scanned_qty");
        efOrigScannedQty.setEnabled(true);
        efOrigScannedQty.setVisible(false);
        efOrigScannedQty.setEntryRequired(false);
        
        efScannedCtchQty=segDef.createEntryField("scanned_ctch_qty" , "Label14");
        efScannedCtchQty.setVisible(false);
        
        actScannedCtchQty = new ScannedCtchQtyActions();
        efScannedCtchQty.addWidgetAction(actScannedCtchQty);
        
        efRttnId=segDef.createEntryField("rttn_id","LblRttn_id");
        efRttnId.setEnabled(false);
        efRttnId.setVisible(true);
        efRttnId.setEntryRequired(false);
        efPrtnumInd=segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        // The indicator always holds "*"; setPrtnumIndicator only toggles whether it is visible.
        efPrtnumInd.setText("*");
        efUomcod=segDef.createEntryField("uomcod");
        efUomcod.setEnabled(true);
        efUomcod.setVisible(true);
        // UOM is the only field created with entry required, so its exit handler runs the unit
        // conversion and the later checks.
        efUomcod.setEntryRequired(true);
        actUomcod = new UomcodActions();
        efUomcod.addWidgetAction(actUomcod);
        efFtpcod=segDef.createEntryField("ftpcod");
        efFtpcod.setVisible(false);
        cmdFkeyItmDtl=new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
        cmdFkeyNext=new FkeyNextCommand();
        cmdFkeyNext.setVisible(false);
        frmMain.bind(cmdFkeyNext);
        cmdFkeyNext.bind(WMDConstants.VK_FKEY_NEXT);
        // Removes the default cancel binding so leaving the form goes through FkeyBack, which
        // resets the list form's variables.
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack=new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        cmdFkeyDel=new FkeyDelCommand();
        cmdFkeyDel.setVisible(false);
        frmMain.bind(cmdFkeyDel);
        cmdFkeyDel.bind(WMDConstants.VK_FKEY_DEL);
        
        cmdFkeyQtyCapture = new FkeyUoMCommand();
        cmdFkeyQtyCapture.setVisible(false);
        // Quantity capture stays disabled until the scanned quantity or UOM field gains focus; the
        // widget actions below turn it on and off.
        cmdFkeyQtyCapture.setEnabled(false);
        frmMain.bind(cmdFkeyQtyCapture);
        cmdFkeyQtyCapture.bind(WMDConstants.VK_FKEY_UOM);
        
        // Relies on the session having registered "WMDMTF" before this form is built; the cast
        // fails if another type is stored there.
        wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");

    }

	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack
	{
		frmMain.interact();
	}

	/**
	 * Doubles every single quote so the value can sit inside a quoted literal of the dynamic MOCA
	 * commands below; a null input returns null.
	 */
	private static String sqlText(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Normalises a numeric string for unquoted use in a command. The value is trimmed, parsed as
	 * BigDecimal and written without an exponent, so " 1E+2" becomes "100". Non-numeric text
	 * throws NumberFormatException, and null returns null.
	 */
	private static String sqlNumber(String value)
	{
		return value == null ? null : new java.math.BigDecimal(value.trim()).toPlainString();
	}

	/**
	 * Finishes the adjustment for the current row and always re-creates this form afterwards,
	 * which moves on to the next row. It returns false only when the user refuses the
	 * case-quantity prompt, which keeps focus on the field.
	 */
	private boolean procInvAdjustment() throws Exception{
        
        AFormLogic newFrm = null;
        
        display.beep();
        // Both fields must hold integers or parseInt throws. Example: scanned 12 and untqty 10
        // give diff_qty 2.
        diff_qty = Integer.parseInt(efScannedQty.getText()) - Integer.parseInt(efTotUntqty.getText());
        
        // With a non-blank rttn_id, an increase sets the flag to "1" and a decrease to "0"; a zero
        // difference leaves the flag as it was. Without rttn_id the flag is "2".
        if (efRttnId.getText() != null && efRttnId.getText().trim().length() > 0){
			if( diff_qty > 0){
				efCstmsAdjflg.setText("1");
			}else if( diff_qty < 0){
				efCstmsAdjflg.setText("0");
			}
		}else {
			efCstmsAdjflg.setText("2");
		}
				
		        
        // The case check and the reference form apply only when the user actually changed the
        // scanned quantity from its loaded value.
        if (CMtfUtil.compare(efOrigScannedQty.getText(),efScannedQty.getText()) != 0){
    		// Applies only at subload level ("S") when the scanned quantity exceeds both untqty
    		// and untcas. Example: untqty 10, untcas 12, scanned 15 gives the prompt; scanned 11
    		// does not.
    		if( CMtfUtil.compare(efTotUntqty.getText(), efScannedQty.getText()) < 0 
    				&& CMtfUtil.verify(display.getVariable("INV_ADJUSTMENT_DSP.lodlvl"), "S") == 1
    				&& CMtfUtil.compare(efUntcas.getText(), efScannedQty.getText()) == -1){
    			// A 0 answer rolls the scanned quantity back to its original and returns false, so
    			// the user stays on the field.
    			if (frmMain.promptMessageYN(MSG_INV_CASE_QTY) == 0) {
    				efScannedQty.setText(efOrigScannedQty.getText());
    				return false;
    			}
    		}
    		// These variables must be set before the reference form is created, because it reads
    		// the flag, the update action "U" and the return form from them.
    		display.setVariable("INV_ADJUSTMENT_REF.cstms_adj_flg",efCstmsAdjflg.getText());
            display.setVariable("INV_ADJUSTMENT_REF.action","U");
            display.setVariable("INV_ADJUSTMENT_REF.return_frm","INV_ADJUSTMENT_DTL");
            newFrm=display.createFormLogic("INV_ADJUSTMENT_REF");
            newFrm.run();
        }

        // A changed catch quantity also opens the reference form, so the form can run twice when
        // both quantities changed.
        if (efCatchQty.getText().compareTo(efScannedCtchQty.getText()) != 0){
            display.setVariable("INV_ADJUSTMENT_REF.action","U");
            display.setVariable("INV_ADJUSTMENT_REF.return_frm","INV_ADJUSTMENT_DTL");
            newFrm=display.createFormLogic("INV_ADJUSTMENT_REF");
            newFrm.run();
        }
        // Re-entering this form makes onFormEntry restore the bookmark and move to the following
        // row.
        newFrm=display.createFormLogic("INV_ADJUSTMENT_DTL");
        newFrm.run();
    
		return true;
	}

    /**
     * Leaves the detail screen and returns to the inventory adjustment list.
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack","FkeyBack","lblFkeyBack",'\u0031');
        }

        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            // Clears the list form's load and sub-load ids and serial adjustment id and resets its
            // level to "L", so the list starts from load level again.
            AFormLogic newFrm=null;
            efOprcod.clear();
            display.clearField("INV_ADJUSTMENT_DSP.lodnum");
            display.clearField("INV_ADJUSTMENT_DSP.subnum");
            display.setVariable("INV_ADJUSTMENT_DSP.lodlvl","L");
            display.clearField("INV_ADJUSTMENT_DSP.seradj_id");
            newFrm=display.createFormLogic("INV_ADJUSTMENT_DSP");
            newFrm.run();
        }
        
    }    
    
    
    
    /**
     * Command to display the quantity capture form.
     */
    private class FkeyUoMCommand extends ACommand
    {
        private static final long serialVersionUID = 0;

        public FkeyUoMCommand()
        {
            super("cmdFkeyQtyCapture", "FkeyUoM", "lblFkeyQuantityCapture",'\u0039');
        }
        
        /**
         * Reads the ret* values and ftpcod that QUANTITY_CAPTURE leaves in display variables; it
         * must run after that form returns.
         */
        private void setFieldsFromQuantityCapture()
        {
            efUomcod.setText(display.getVariable("QUANTITY_CAPTURE.retuomcod"));
            efScannedQty.setText(display.getVariable("QUANTITY_CAPTURE.retuntqty"));
            efFtpcod.setText(display.getVariable("QUANTITY_CAPTURE.ftpcod"));
            
        }

        public void execute(IContainer container) throws NullPointerException,
                ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
                XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm=null;

            // Passes the current part, client, load, location, quantity and UOM so the capture
            // form can start from what the user has already entered.
            display.setVariable("QUANTITY_CAPTURE.prev_form",
                                "INV_ADJUSTMENT_DTL");
            display.setVariable("QUANTITY_CAPTURE.prtnum",
                                efPrtnum.getText());
            display.setVariable("QUANTITY_CAPTURE.prt_client_id",
                                efPrtClientId.getText());
            display.setVariable("QUANTITY_CAPTURE.lodnum",
                                efLodnum.getText());
            display.setVariable("QUANTITY_CAPTURE.stoloc",
                                efInvStoloc.getText());
            display.setVariable("QUANTITY_CAPTURE.tempqty",
                                efScannedQty.getText());
            display.setVariable("QUANTITY_CAPTURE.tempuomcod",
                                efUomcod.getText());
            
            newFrm = display.createFormLogic("QUANTITY_CAPTURE",
                                             MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            

            setFieldsFromQuantityCapture();
            
        }
        
    }

    
    /**
     * Deletes the current row's adjustment through INV_ADJUSTMENT_REF with action "D".
     */
    private class FkeyDelCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyDelCommand()
        {
            super("cmdFkeyDel","FkeyDel","lblFkeyDel",'\u0034');
        }

        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm=null;
            display.setVariable("INV_ADJUSTMENT_REF.action","D");
            display.setVariable("INV_ADJUSTMENT_REF.return_frm","INV_ADJUSTMENT_DTL");
            // Resets the list form to load level so that, after the delete, returning to the list
            // starts fresh.
            display.clearField("INV_ADJUSTMENT_DSP.lodnum");
            display.clearField("INV_ADJUSTMENT_DSP.subnum");
            display.setVariable("INV_ADJUSTMENT_DSP.lodlvl","L");
            // Sets the hidden destination location to the fixed value "PERM-ADJ-LOC" before the
            // reference form is created.
            efDstloc.setText("PERM-ADJ-LOC");
            newFrm=display.createFormLogic("INV_ADJUSTMENT_REF");
            newFrm.run();
        }
    }
    
    /**
     * Skips the current row without adjusting it; re-creating this form makes onFormEntry advance
     * to the next row.
     */
    private class FkeyNextCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyNextCommand()
        {
            super("cmdFkeyNext","FkeyNext","lblFkeyNext",'\u0032');
        }

        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm=null;
            newFrm = display.createFormLogic("INV_ADJUSTMENT_DTL");            
            newFrm.run();
        }
    }    
    
    /**
     * Shows item detail for the current part; shares the '2' key code given to FkeyNext, with a
     * different key binding.
     */
    private class FkeyItmDtlCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyItmDtlCommand()
        {
            super("cmdFkeyItmDtl","FkeyItmDtl","lblFkeyItmDtl",'\u0032');
        }

        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            // The form is created before the variables are set; they only need to be in place
            // before run.
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());

            newForm.run();            
        }
    }
    
    /**
     * Shows the "*" indicator when the part number is longer than its field width, so a truncated
     * value is flagged.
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
	 * Enables quantity capture only while the scanned quantity field has focus.
	 */
	private class ScannedQtyActions extends CWidgetActionAdapter{

        @Override
		public boolean onFieldEntry(IInteractiveWidget ef) throws Exception {
            cmdFkeyQtyCapture.setEnabled(true);
            return true;
        }
		

		@Override
		public boolean onFieldExit(IInteractiveWidget ef) throws Exception
		{
            cmdFkeyQtyCapture.setEnabled(false);
			return true;
		}	
		

    	
    }
	
	/**
	 * Exit of the UOM field drives the main quantity path: unit conversion, the committed-quantity
	 * check and, for parts without catch weight, processing the adjustment.
	 */
	private class UomcodActions extends CWidgetActionAdapter{
        @Override
		public boolean onFieldEntry(IInteractiveWidget ef) throws Exception {
            cmdFkeyQtyCapture.setEnabled(true);
            return true;
        }
        
        public boolean onFieldExit(IInteractiveWidget ef) throws Exception
        {
            // At audit level "4" the scanned quantity may only be "0" or "1"; any other value
            // shows an error and keeps the user on the field.
            cmdFkeyQtyCapture.setEnabled(false);
            if (CMtfUtil.verify(efAuditLvl.getText(), "4") == 1){
                //we don't allow changing the qty if the audit level is per individual itm
                if (CMtfUtil.verify(efScannedQty.getText(), "0") == 0 && CMtfUtil.verify(efScannedQty.getText(), "1") == 0){
                    frmMain.promptMessageAnyKey("errInvalidSrlDtlQty");
                    return false;
                }
            }
            
            MocaResults untQtyRes;
            display.beep();
            try{
                // Converts the entered quantity in the chosen UOM (uomqty) into units for the
                // part, footprint and warehouse; a command failure shows the error and returns
                // false.
                untQtyRes = session.executeDSQL("get quantity by uom for part " + 
                                                " where  prtnum = '" + sqlText(efPrtnum.getText()) + "' " +
                                                " and prt_client_id = '" + sqlText(efPrtClientId.getText()) + "' "+
                                                " and ftpcod = '" + sqlText(efFtpcod.getText()) + "' " +
                                                " and wh_id = '" + sqlText(display.getVariable("global.wh_id")) + "' " + 
                                                " and uomcod = '" + sqlText(efUomcod.getText()) + "' " +
                                                " and uomqty = " + sqlNumber(efScannedQty.getText()));
                untQtyRes.next();
                
                // The unit quantity returned by the command replaces the scanned quantity; a zero
                // result is written as "0".
                if (untQtyRes.getInt("untqty") != 0){
                    efScannedQty.setText(untQtyRes.getString("untqty"));
                }else {
                    efScannedQty.setText("0");
                }
                
            }catch (MocaException e){
                display.beep();
                frmMain.displayErrorMessage();
                
                return false;
            }

          // When the quantity went down, checks that the location's remaining scanned total still
          // covers committed quantity.
          if (Integer.parseInt(efScannedQty.getText()) < Integer.parseInt(efOrigScannedQty.getText())){
            int totQty = 0, curQty = 0;
            int updatedQty = 0;
            MocaResults totQtyRes, comQtyRes;
            try {
            	// Sums scanned_qty in rf_invadj for this part at the location held in
            	// UNDIR_INVADJ.stoloc.
            	totQtyRes = session.executeDSQL(" [select sum(rf_invadj.scanned_qty) totqty " +
            			" from rf_invadj " +
            			" where rf_invadj.prtnum = '" + sqlText(efPrtnum.getText()) + "' " +
            			" and rf_invadj.stoloc = '" + sqlText(display.getVariable("UNDIR_INVADJ.stoloc")) + "' " +
            			" and rf_invadj.wh_id = '" + sqlText(display.getVariable("global.wh_id")) + "']");
            	
            	totQtyRes.next();
                if (totQtyRes.getInt("totqty") != 0) {
                	totQty = totQtyRes.getInt("totqty");
                	// The reduction is taken off the total. Example: total 50, original 20, new 15
                	// give a reduction of 5, so updatedQty is 45. A zero total leaves updatedQty
                	// at 0.
                	curQty = (Integer.parseInt(efOrigScannedQty.getText()) - Integer.parseInt(efScannedQty.getText()));
                	updatedQty = totQty - curQty;
                }
            }catch (MocaException e){
                display.beep();
                frmMain.displayErrorMessage();
                return false;
            }
            try{
            	comQtyRes = session.executeDSQL(" [select comqty from invsum " + 
            			"	where prtnum = '" + sqlText(efPrtnum.getText()) + "' " +
            			"	and stoloc = '" + sqlText(display.getVariable("UNDIR_INVADJ.stoloc")) + "' " +
            			"	and wh_id = '" + sqlText(display.getVariable("global.wh_id")) + "']");
            	comQtyRes.next();
            	
				// With a non-zero committed quantity, a remaining total below it is refused.
				// Example: updatedQty 45 against comqty 48 shows errScanQtyLessThanComQty.
				if (comQtyRes.getInt("comqty") != 0) {
					if (updatedQty < Integer.parseInt(comQtyRes.getString("comqty"))) {
						frmMain.promptMessageAnyKey("errScanQtyLessThanComQty");
						return false;
					}
				}
			} catch (MocaException e) {
				display.beep();
				frmMain.displayErrorMessage();
				return false;
			}
		}
		// When the catch quantity field is visible, processing is left to its exit handler so the
		// catch weight is captured first.
		if (!efScannedCtchQty.isVisible()) {
			return procInvAdjustment();
		}
		return true;
		 }
    }
	
	  /**
	   * Captures and validates the catch quantity for parts with catch code "R", then processes
	   * the adjustment.
	   */
	  private class ScannedCtchQtyActions extends CWidgetActionAdapter
	   {
	        
	        @Override
			public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
			{
	            // A scanned quantity of exactly "0" sends focus back to the quantity field and
	            // refuses entry, since there is nothing to weigh.
	            if (efScannedQty.getText().equals("0")){
	                efScannedQty.setFocus();
	                return false;
	            }
	            
	            AFormLogic newFrm=null;
	            // Starts catch capture at item 1 in PA units, with scan mode on and barcode mode
	            // off, for the full scanned quantity, and returns here when done.
	            display.setVariable("CATCH_QTY_CAP.prt_client_id", efPrtClientId.getText());
	            display.setVariable("CATCH_QTY_CAP.prtnum", efPrtnum.getText());
	            display.setVariable("CATCH_QTY_CAP.current_num", "1");
	            display.setVariable("CATCH_QTY_CAP.barcod_flg", "0");
	            display.setVariable("CATCH_QTY_CAP.scan_catchqty_flg", "1");
	            display.setVariable("CATCH_QTY_CAP.untqty", efScannedQty.getText());
	            display.setVariable("CATCH_QTY_CAP.capuom", "PA");
	            display.setVariable("CATCH_QTY_CAP.totqty", efScannedQty.getText());
	            display.setVariable("CATCH_QTY_CAP.orig_frm", "INV_ADJUSTMENT_DTL");
                        
	            newFrm=display.createFormLogic("CATCH_QTY_CAP", MtfConstants.EFlow.SHOW_FORM);
	            newFrm.run();             
	            
	            return true;
			}
	        
	        @Override
			public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
	        {
	            // A zero status means the tolerance command succeeded; a MocaException's error
	            // code replaces it.
	            int retStatus = 0;
	            
	            try{
	            retStatus = 0;
	            session.executeDSQL(
	                                "validate tolerances for part " +
	                                "  where prtnum = '" + sqlText(efPrtnum.getText()) + "'" +
	                                "    and prt_client_id = '" + sqlText(efPrtClientId.getText()) + "'" +
	                                "    and untqty = " + sqlNumber(efScannedQty.getText()) + "" +
	                                "    and catch_qty = " + sqlNumber(efScannedCtchQty.getText()) + "" +
	                                "    and wh_id = '" + sqlText(display.getVariable("global.wh_id")) + "' ");
	            
	            }catch (MocaException e){
	                retStatus = e.getErrorCode();
	            }
	            
	            // An out-of-tolerance result can be accepted by the user; a 0 answer keeps focus
	            // on the field. Any other error shows the message and stops.
	            if (retStatus == WMDErrors.eINT_CATCH_QTY_NOT_WITHIN_TOLERANCES){
	                display.beep();
	                if (frmMain.promptMessageYN("dlgCatchQtyToleranceNotMet") == 0){
	                    return false;
	                }
	            }else if (retStatus != 0){
	                display.beep();
	                frmMain.displayErrorMessage();
	                return false;
	            }
	            
	            return procInvAdjustment();
	            
	        }    
	   }

    /**
     * Loads a row into the form each time it is entered and sets which fields and keys are
     * available for it.
     */
    private class InvAdjustmentDtlActions extends CWidgetActionAdapter
    {

        public boolean onFormEntry(IForm _frm) throws Exception
        {
            AFormLogic newFrm=null;
            MocaResults rs = session.getGlobalMocaResults();
            MocaResults rsDte = null;
            MocaResults rsCstms = null;
            int retStatus = 0;

            // On the first entry (rownum "0") with global results present, they are fetched
            // through CMtfUtil.getResults and reread.
            if(CMtfUtil.verify(efRownum.getText(),"0")==1 && rs!=null && retStatus == 0)
            {
                retStatus=CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            // On later entries the cursor is restored from the bookmark saved at the end of the
            // previous entry.
            if(CMtfUtil.verify(efRownum.getText(),"0")==0)
            {
                retStatus=CMtfUtil.restoreBookMark(display,"rfadj_bm");
                rs = session.getGlobalMocaResults();
                // When the counter already equals the row count, every row has been shown, so
                // control returns to the list form reset to load level.
                if (CMtfUtil.compare(efNumrows.getText(), efRownum.getText()) == 0){
				    display.clearField("INV_ADJUSTMENT_DSP.lodnum");
				    display.clearField("INV_ADJUSTMENT_DSP.subnum");
				    display.setVariable("INV_ADJUSTMENT_DSP.lodlvl","L");
				    display.clearField("INV_ADJUSTMENT_DSP.seradj_id");
				    newFrm=display.createFormLogic("INV_ADJUSTMENT_DSP");
				    newFrm.run();
                }
                
                // Moves the restored cursor to the next row; when none is left the status becomes
                // eDB_NO_ROWS_AFFECTED.
                if(rs!=null&&rs.next())
                {
                    retStatus=0;
                }
                else
                {
                    retStatus=WMDErrors.eDB_NO_ROWS_AFFECTED;
                }
            }

            // The row count is recorded once, on the first entry; later entries keep it.
            if(CMtfUtil.verify(efRownum.getText(),"0")==1)
            {
                if(rs!=null)
                    efNumrows.setText(Integer.toString(rs.getRowCount()));
                else
                    efNumrows.setText(Integer.toString(0));
            }
            
            // Applied to the counter before the last-row check below.
            efRownum.addString("1");
            cmdFkeyNext.setEnabled(true);
            // Next is turned off on the last row. Example: with numrows "3", Next is disabled when
            // the counter reads "3".
            if(CMtfUtil.compare(efNumrows.getText(),efRownum.getText())==0)
                cmdFkeyNext.setEnabled(false);

            efActualInvid.setText(CMtfUtil.getValue(rs,"invid"));
            
            efInvid.setText(CMtfUtil.getValue(rs,"invid"));
            efPrtnum.setText(CMtfUtil.getValue(rs,"prtnum"));
            setPrtnumIndicator();
            efPrtClientId.setText(CMtfUtil.getValue(rs,"prt_client_id"));
            efLotnum.setText(CMtfUtil.getValue(rs,"lotnum"));
            efSupLotnum.setText(rs.getString("sup_lotnum"));
            efOrgcod.setText(CMtfUtil.getValue(rs,"orgcod"));
            efRevlvl.setText(CMtfUtil.getValue(rs,"revlvl"));
            efSupnum.setText(CMtfUtil.getValue(rs,"supnum"));
            efInvsts.setText(CMtfUtil.getValue(rs,"invsts"));
            efUntcas.setText(CMtfUtil.getValue(rs,"untcas"));
            efUntpak.setText(CMtfUtil.getValue(rs,"untpak"));
            efCatchQty.setText(CMtfUtil.getValue(rs,"catch_qty"));
            efCatchCod.setText(CMtfUtil.getValue(rs,"catch_cod"));
            efScannedCtchQty.setText(CMtfUtil.getValue(rs,"scanned_ctch_qty"));
            efTotUntqty.setText(CMtfUtil.getValue(rs,"untqty"));
            efScannedQty.setText(CMtfUtil.getValue(rs,"scanned_qty"));
            
        	/*
    		 * When invoked from INV_ADJUSTMENT_DSP, default the UOM to the
    		 * inventory adjustment part's stocking UOM.
        	 */        	
        	
    		boolean wasLaunchedFromListSelection = "INV_ADJUSTMENT_DSP".equals(display.getPreviousFormOnStack().getIdentifier());

			if (wasLaunchedFromListSelection) {
				// Default UOM
				try{	
					// Takes the part's stocking UOM (stkuom) as the default UOM; a failure shows
					// the error and aborts entry.
					MocaResults rsStkuom = session.executeDSQL( "list parts " +
							                                    "where prtnum = '" + sqlText(efPrtnum.getText()) + "'" + 
							                                    " and prt_client_id='" + sqlText(efPrtClientId.getText()) + "'" +
							                                    " and wh_id = '" + sqlText(display.getVariable("global.wh_id")) + "'");
					
					rsStkuom.next();
					efUomcod.setText(rsStkuom.getString("stkuom"));
    			}catch (MocaException e){
					display.beep();
					frmMain.displayErrorMessage();
					return false;
				}
				
				// Default the user entered item's LPN and stoloc.
				try {
					// Finds the load and location holding the displayed id, matching it as a load,
					// subload or detail number in this warehouse and keeping at most one row;
					// these feed quantity capture.
					MocaResults rsLodStoloc = session.executeDSQL( 	"[select invlod.lodnum,         " + 
																	"        invlod.stoloc     " + 
																	"from invlod    " + 
																	"join invsub      on invlod.lodnum           = invsub.lodnum    " + 
																	"join invdtl      on invsub.subnum           = invdtl.subnum   " + 
																	"where (invlod.lodnum = '" + sqlText(efInvid.getText()) + "' " + 
																	"     or invsub.subnum = '" + sqlText(efInvid.getText()) + "' " +
																	"      or invdtl.dtlnum = '" + sqlText(efInvid.getText()) + "' " + 
																	" )" + 
																	"    and invlod.wh_id = '" + sqlText(display.getVariable("global.wh_id")) + "' " +
																	"    and rownum < 2 ]");
					rsLodStoloc.next();
					
					efLodnum.setText(rsLodStoloc.getString("lodnum"));
					efInvStoloc.setText(rsLodStoloc.getString("stoloc"));
				}catch (MocaException e){
					display.beep();
					frmMain.displayErrorMessage();
					return false;
				}

			}
						
            // Stores the loaded scanned quantity for the change checks in procInvAdjustment and
            // UomcodActions.
            efOrigScannedQty.setText(CMtfUtil.getValue(rs,"scanned_qty"));
            efColnam.setText(CMtfUtil.getValue(rs,"colnam"));
            efSavPrtnum.setText(CMtfUtil.getValue(rs,"prtnum"));
            efSavPrtClientId.setText(CMtfUtil.getValue(rs,"prt_client_id"));
            efAuditLvl.setText(CMtfUtil.getValue(rs,"audit_lvl"));
            
            // The raw dates are kept in hidden fields because the visible ones get the formatted
            // versions below.
            efMocaMandte.setText(rs.getString("mandte"));
            efMocaExpiredte.setText(rs.getString("expire_dte"));
            efRttnId.setText(rs.getString("rttn_id"));
            
            // Formats the expiration and manufacturing dates for this form; a failure only records
            // its error code and leaves the visible dates unchanged.
            try{
                rsDte = session.executeDSQL("format rf expiration date " +
                	    " where expire_dte = '" + sqlText(efMocaExpiredte.getText()) + "' " +
            			" and wh_id = '" + sqlText(display.getVariable("global.wh_id")) + "' " +
            			" and frm_id = 'INV_ADJUSTMENT_DTL'");
                if(rsDte.next()) {
                	efExpiredte.setText(rsDte.getString("fmt_expire_dte"));
                }

                rsDte = null;
                rsDte = session.executeDSQL("format rf manufacturing date " +
            	    " where mandte = '" + sqlText(efMocaMandte.getText()) + "' " +
        			" and wh_id = '" + sqlText(display.getVariable("global.wh_id")) + "' " +
        			" and frm_id = 'INV_ADJUSTMENT_DTL'");
                if(rsDte.next()) {
                	efMandte.setText(rsDte.getString("fmt_mandte"));
                }
            }catch (MocaException e){
                retStatus = e.getErrorCode();
            }

            // Lays out the UDIA_DISPLAY fields from the same current row.
            wmdMtf.getUdia().setUpFormFromRs(display, "UDIA_DISPLAY", rs);
            
            // Saves the cursor at this row so the next entry resumes after it.
            session.addBookMark("rfadj_bm",rs);            

            // Catch code "R" shows the original catch quantity read-only and makes the scanned
            // catch quantity editable; any other code hides both, so UOM exit processes the
            // adjustment directly.
            if (CMtfUtil.verify(efCatchCod.getText(),"R")==1){
                
                efCatchQty.setEnabled(false);
                efCatchQty.setVisible(true);
                efCatchQty.setEntryRequired(false);
                efScannedCtchQty.setEnabled(true);
                efScannedCtchQty.setVisible(true);
                efScannedCtchQty.setEntryRequired(false);
                
            } else if (CMtfUtil.verify(efCatchCod.getText(),"R")==0){
                efCatchQty.setVisible(false);
                efScannedCtchQty.setVisible(false);
            }
            
            // When 3PL is installed, the client id is shown read-only.
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1){
                
                efPrtClientId.setEnabled(false);
                efPrtClientId.setVisible(true);
                efPrtClientId.setEntryRequired(false);
                
            }
            
            /*
             * If customs is installed check whether item is customs managed
             */
            if (display.getVariable("INIT_POLICIES.iscustomsinstalled").equals("Y")){
                
            	// Reads the customs item type of the part; an error code leaves the field
            	// unchanged and rttn_id follows its null check.
            	try{
                    
                    retStatus = 0;
                    rsCstms = session.executeDSQL("[select cstms_itm_typ " +
                                                        "  from prtmst_view " +
                                                        " where prtnum = '" + sqlText(efPrtnum.getText()) + "'" +
                                                        "   and prt_client_id = '" + sqlText(efPrtClientId.getText()) + "'" +
                                                        "   and wh_id = '" + sqlText(display.getVariable("global.wh_id")) + "']");

                }catch (MocaException e){
                    
                    retStatus = e.getErrorCode(); 
                
                }
            	
                if (rsCstms != null && retStatus == 0){
                    
                	rsCstms.next();
                    cstmsItmTyp = rsCstms.getString("cstms_itm_typ");
                
                }
                
                if (cstmsItmTyp == null){
                    
                	efRttnId.setVisible(false);
                
                }
            }
            
            // Delete becomes available once a row is loaded.
            cmdFkeyDel.setEnabled(true);
            
            return true;
        }

        @Override
		public boolean onFormExit(IForm _frm) throws Exception
        {
            return false;
        }

    }

}

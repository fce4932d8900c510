package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.wmd.mtfutil.CUdia;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

public class InvAdjust extends AFormLogic {
	
	private final CWmdMtfUtil wmdMtf; 

	/**
	 * Holds the UDIA where clause in MOCA syntax. 
	 */
	private String udiaMocaClause;
	
	/**
	 * Holds the UDIA where clause in SQL syntax.
	 */
	private String udiaSQLClause;
	
	
	public IEntryField efScannedQty;		
	public IEntryField efScannedCtchQty;	
	public IEntryField efInvid;
	public IEntryField efPrtnum;
	public IEntryField efPrtClientId;
	public IEntryField efCntqty;
	public IEntryField efUdiaClause;
	public IEntryField efUdiaSQLClause;
	private class NotesDspActions extends CWidgetActionAdapter {
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			AFormLogic newFrm = null;
			Boolean displayUDIA = false;
			//first check if any of the UDIA fields have text
			CUdia udia = wmdMtf.getUdia();
			// One non-blank UDIA variable is enough to show the UDIA form.
			if (wmdMtf.getUdia().isUdiaCaptureNeeded()) {
				for (String var_nam : udia.getVarnamList()) {
					if (display.getVariable("UDIA_DISPLAY."+var_nam).trim().length() > 0) {
						displayUDIA = true;
						break;
					}
				}
			}

			if (displayUDIA){
				newFrm = display.createFormLogic("UDIA_DISPLAY", MtfConstants.EFlow.SHOW_FORM);
				display.setVariable("UDIA_DISPLAY.untqty", efCntqty.getText());
				display.setVariable("UDIA_DISPLAY.invtid", efInvid.getText());
				display.setVariable("UDIA_DISPLAY.prtnum", efPrtnum.getText());
				display.setVariable("UDIA_DISPLAY.prt_client_id", efPrtClientId.getText());
				display.setVariable("UDIA_DISPLAY.prevForm", "INV_ADJUST");
				display.setVariable("UDIA_DISPLAY.displayMode", "1");
				display.setVariable("UDIA_DISPLAY.inv_attr_dte1",wmdMtf.getDateInCustomFormat("inv_attr_dte1", display.getVariable("UDIA_DISPLAY.inv_attr_dte1"), "UDIA_DISPLAY"));
				display.setVariable("UDIA_DISPLAY.inv_attr_dte2",wmdMtf.getDateInCustomFormat("inv_attr_dte2", display.getVariable("UDIA_DISPLAY.inv_attr_dte2"), "UDIA_DISPLAY"));
				newFrm.run();
				// Read only after the UDIA form has run, so both clauses reflect the values it
				// leaves; false gives MOCA syntax, true gives SQL.
				udiaMocaClause = ((wmdMtf.getUdia()).getUDIAWhereList(display,"UDIA_DISPLAY",false));
				udiaSQLClause = ((wmdMtf.getUdia()).getUDIAWhereList(display,"UDIA_DISPLAY",true));
				efUdiaClause.setText(udiaMocaClause);
				efUdiaSQLClause.setText(udiaSQLClause);
			}				
			// Field exit always proceeds, whether or not the UDIA form was shown.
			return true;
		}
	}
	private class ScannedCtchQtyActions extends CWidgetActionAdapter {
		
		public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception{
			// A scanned quantity of "0" sends the user back to quantity entry and refuses entry
			// here.
			if((display.getVariable("global.inv_adjust_scanned_qty")).equals("0")){
				reenterQuantity();
				return false;
			}
			
			AFormLogic newFrm = null;
			// The captured unit quantity is passed as both the unit and the total quantity for
			// catch quantity capture.
			efScannedQty.setText(display.getVariable("QUANTITY_CAPTURE.untqty"));
			display.setVariable("CATCH_QTY_CAP.prt_client_id", efPrtClientId.getText());
			display.setVariable("CATCH_QTY_CAP.prtnum", efPrtnum.getText());
			display.setVariable("CATCH_QTY_CAP.current_num", "1");
			display.setVariable("CATCH_QTY_CAP.barcod_flg", "0");
			display.setVariable("CATCH_QTY_CAP.scan_catchqty_flg", "1");
			display.setVariable("CATCH_QTY_CAP.untqty", efScannedQty.getText());
			display.setVariable("CATCH_QTY_CAP.totqty", efScannedQty.getText());
			display.setVariable("CATCH_QTY_CAP.orig_frm", "INV_ADJUST");
			newFrm = display.createFormLogic("CATCH_QTY_CAP",
					MtfConstants.EFlow.SHOW_FORM);
			newFrm.run();
			
			return true;
		}
		
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception{
			int retStatus = 0;
			
			try{
				// Stays 0 when validation succeeds, so only a MocaException changes it.
				retStatus = 0;
				session.executeDSQL(
					"validate tolerances for part " + 
					"  where prtnum = '" + quoteLiteral(efPrtnum.getText()) + "'" +
					"     and prt_client_id = '" + quoteLiteral(efPrtClientId.getText()) + "'" +
					"     and untqty = '" + quoteLiteral(efScannedQty.getText()) + "' " +
					"     and catch_qty = '" + quoteLiteral(efScannedCtchQty.getText()) + "'" +
					"     and wh_id = '" + quoteLiteral(display.getVariable("global.wh_id")) + "' ");
			} catch (MocaException E){
				retStatus = E.getErrorCode();
			}

			// catch quantity is outside the part's tolerance; let the user decide
			if(retStatus == 10468){ 
				display.beep();
				// A return of 0 keeps the user on this field; any other answer falls through to
				// the adjustment.
				if (frmMain.promptMessageYN("dlgCatchQtyToleranceNotMet") == 0) {
					return false;
				}
			}
			else if(retStatus != 0) {
				display.beep();
				frmMain.displayErrorMessage();
				return false;
			}
			return processInvAdjust();
	
		}
		
		/**
		 * Doubles single quotes so a field value cannot end the quoted MOCA literal early; null is
		 * returned as is.
		 */
		private String quoteLiteral(String value) {
			return value == null ? null : value.replace("'", "''");
		}
		
		
		
	}
	
}

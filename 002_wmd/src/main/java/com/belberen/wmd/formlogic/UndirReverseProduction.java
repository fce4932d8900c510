/*
 * Runs a screen for reversing production of one inventory id. The user scans the id into the only
 * enabled field. On leaving that field, a validation command fills the read-only fields and then
 * checks that the user may work with the returned client. On leaving the form, a yes/no prompt
 * runs the reverse command and opens a fresh copy of this form. The inner action and command
 * classes share state only through the entry fields and the display variables they read and set.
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
import com.belberen.wmd.WMDConstants;

public class UndirReverseProduction extends AFormLogic {
    
    public IWidgetActionValidator actUndirReverseProduction;
	public IFormSegment segDef;
	public IEntryField efClientId;
    public IEntryField efInvtid;
    public IWidgetActionValidator actInvtid;
    public IEntryField efLotnum;
    public IEntryField efSup_lotnum;
    public IEntryField efOrgcod;
    public IEntryField efPrdlin;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    public IEntryField efPrtnumInd;     
    public IEntryField efRevlvl;
    public IEntryField efUntqty;
    public IEntryField efWkonum;
    public IEntryField efWkorev;
    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyItmDtl;

    /**
     * Dialog id passed to promptMessageYN in onFormExit; the answer 1 means yes.
     */
    public static final String DLG_OK_TO_REVERSE = "dlgOkToReverse";


	
	public UndirReverseProduction(IDisplay _display) throws Exception {
        super(_display);
        
        // The same form name is used in onFormExit to create the next instance after a reversal.
        frmMain = display.createForm("UNDIR_REVERSE_PRODUCTION");
            
        this.actUndirReverseProduction = new UndirReverseProductionActions();
        this.frmMain.addWidgetAction(actUndirReverseProduction);
        
        this.segDef = this.frmMain.createSegment("segDef", false);
        
        
        // Hidden field that carries prt_client_id from the validation result to the item detail
        // command; it is never shown.
        this.efPrtClientId = this.segDef.createEntryField("prt_client_id");
        this.efPrtClientId.setVisible(false);
                 
        this.frmMain.setTitle("ttlUndirReverseProduction");

        this.efInvtid = this.segDef.createEntryField("invtid", "InvtidLbl");
        this.efInvtid.setEnabled(true);
        this.efInvtid.setVisible(true);
        // Only invtid is enabled and required; every other field below is disabled and filled from
        // the validation result in InvtidActions.
        this.efInvtid.setEntryRequired(true);
        this.actInvtid = new InvtidActions();
        this.efInvtid.addWidgetAction(actInvtid);

        this.efUntqty = this.segDef.createEntryField("untqty", "UntqtyLbl");
        this.efUntqty.setEnabled(false);
        this.efUntqty.setVisible(true);
        this.efUntqty.setEntryRequired(false);

        this.efPrdlin = this.segDef.createEntryField("prdlin", "PrdlinLbl");
        this.efPrdlin.setEnabled(false);
        this.efPrdlin.setVisible(true);
        this.efPrdlin.setEntryRequired(false);

        this.efPrtnum = this.segDef.createEntryField("prtnum", "PrtnumLbl");
        this.efPrtnum.setEnabled(false);
        this.efPrtnum.setVisible(true);
        this.efPrtnum.setEntryRequired(false);

        this.efWkonum = this.segDef.createEntryField("wkonum", "WkonumLbl");
        this.efWkonum.setEnabled(false);
        this.efWkonum.setVisible(true);
        this.efWkonum.setEntryRequired(false);

        this.efLotnum = this.segDef.createEntryField("lotnum", "LotnumLbl");
        this.efLotnum.setEnabled(false);
        this.efLotnum.setVisible(true);
        this.efLotnum.setEntryRequired(false);

        this.efSup_lotnum = this.segDef.createEntryField("sup_lotnum", "lblSupLotNum");
        this.efSup_lotnum.setEnabled(false);
        this.efSup_lotnum.setVisible(true);
        this.efSup_lotnum.setEntryRequired(false);

        this.efWkorev = this.segDef.createEntryField("wkorev", "WkorevLbl");
        this.efWkorev.setEnabled(false);
        this.efWkorev.setVisible(true);
        this.efWkorev.setEntryRequired(false);

        this.efRevlvl = this.segDef.createEntryField("revlvl", "RevlvlLbl");
        this.efRevlvl.setEnabled(false);
        this.efRevlvl.setVisible(true);
        this.efRevlvl.setEntryRequired(false);

        this.efClientId = this.segDef.createEntryField("client_id", "ClientIdLbl");
        this.efClientId.setEnabled(false);
        this.efClientId.setVisible(true);
        this.efClientId.setEntryRequired(false);

        this.efOrgcod = this.segDef.createEntryField("orgcod", "OrgcodLbl");
        this.efOrgcod.setEnabled(false);
        this.efOrgcod.setVisible(true);
        this.efOrgcod.setEntryRequired(false);

        // Holds a "*" that becomes visible only when setPrtnumIndicator finds the part number
        // longer than its field.
        this.efPrtnumInd = this.segDef.createEntryField("PrtnumInd");
        this.efPrtnumInd.setEnabled(false);
        this.efPrtnumInd.setVisible(false);    
        this.efPrtnumInd.setText("*");             

        this.cmdFkeyItmDtl = new FkeyItmDtlCommand();
        this.cmdFkeyItmDtl.setVisible(false);
        this.frmMain.bind(this.cmdFkeyItmDtl);
        this.cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

        // The default cancel command is unbound, so the back key goes through FkeyBackCommand,
        // which calls formBack.
        this.frmMain.unbind(this.frmMain.getCancelCommand());
        this.cmdFkeyBack = new FkeyBackCommand();
        this.cmdFkeyBack.setVisible(false);
        this.frmMain.bind(this.cmdFkeyBack);
        this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }
    
    @Override
    public void run() throws XInvalidState, XInvalidRequest, 
    	XInvalidArg, XFailedRequest, XFormAlreadyOnStack{
		// Shows the form; entry, field exit and form exit are handled by the widget actions
		// registered in the constructor.
		this.frmMain.interact();
	}

    private class UndirReverseProductionActions extends CWidgetActionAdapter {

        @Override
        public boolean onFormEntry(IForm _frm) throws Exception {
        	
        	// Clearing on entry means each new instance, including the one opened after a
        	// reversal, starts with empty fields.
        	efInvtid.clear();
        	efUntqty.clear();
        	efWkonum.clear();
        	efPrtnum.clear();
        	efWkorev.clear();
        	efLotnum.clear();
        	efSup_lotnum.clear();        	
        	efClientId.clear();
         	efPrdlin.clear();
        	efRevlvl.clear();
        	efOrgcod.clear();
        	
        	return true;
        	
        }
        
        @Override
        public boolean onFormExit(IForm _frm) throws Exception {
            
            AFormLogic newFrm = null;
            int retStatus = 0;
            
            // 1 means the user answered yes
            if (frmMain.promptMessageYN(DLG_OK_TO_REVERSE) == 1) {
	            
	            try {
	                retStatus = 0;
	                // Both values go through quoteLiteral before being spliced into the command
	                // text, so a quote in the id cannot end the literal; the warehouse comes from
	                // the global.wh_id display variable.
	                session.executeDSQL("process reverse production where invtid = '" + quoteLiteral(efInvtid.getText()) +
	                	"' and wh_id = '" + quoteLiteral(display.getVariable("global.wh_id")) + "'");
	            }
	            catch (MocaException e) {
	                // The error code replaces the 0 status; any nonzero value counts as failure
	                // below.
	                retStatus = e.getErrorCode();
	            }

	            // On failure the user hears a beep, sees the error and the form goes back.
	            if (retStatus != 0) {
	                display.beep();
	                frmMain.displayErrorMessage();
	                frmMain.formBack();
	            }
	            
	            // Runs whenever the user confirmed, so a fresh screen is ready for the next id,
	            // with its fields cleared by onFormEntry.
	            newFrm = display.createFormLogic("UNDIR_REVERSE_PRODUCTION");
	            newFrm.run();
            
            }
            // Returns false in both branches, whether or not the user confirmed the prompt.
            return false;
        
        }
    }

    private class FkeyItmDtlCommand extends ACommand {

        private static final long serialVersionUID = 0L;
        
        public FkeyItmDtlCommand() {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }
        
        @Override
        public void execute(IContainer _container) throws 
                NullPointerException, ClassNotFoundException, XFormAlreadyOnStack,
                XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {

            AFormLogic newForm = display.createFormLogic(
			        "ITEM_DETAIL");
			// Both variables are set after the form logic is created but before run, so they are
			// in place when ITEM_DETAIL runs.
			display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
			display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());
            newForm.run();
        }       
    }
    
    private class FkeyBackCommand extends ACommand {

        private static final long serialVersionUID = 0L;
        
        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }
        
        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack {

        	// The back key only leaves the form; it clears nothing and runs no command.
        	frmMain.formBack();

        }       
    }
    
    /**
     * Doubles each single quote so the value can sit inside a quoted literal, for example A'B
     * becomes A''B; String.valueOf turns a null into the text "null".
     */
    private static String quoteLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    private void setPrtnumIndicator() {
          // Compares text length with the field width: a 20-character part number in a 15-wide
          // field shows the "*", and a 10-character one hides it.
          if (efPrtnum.getText().length() > efPrtnum.getWidth()) {
                efPrtnumInd.setVisible(true);
          } else {
                efPrtnumInd.setVisible(false);
          }
    }

    private class InvtidActions extends CWidgetActionAdapter {
        
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception{
        	
        	// This initial value is never read, because rs is reassigned before each use.
        	MocaResults rs = session.getGlobalMocaResults();
        	int retStatus = 0;        	
        	
        	// The checks run only when CMtfUtil.length reports 1 for the field; otherwise the
        	// method returns true without querying.
        	if (CMtfUtil.length(efInvtid) == 1) {
        		
        		try{
	                
	                rs = null;
	                retStatus = 0;
	                rs = session.executeDSQL(
	                	"validate inventory for reverse production " +
	                	"  where invtid = '" + quoteLiteral(efInvtid.getText()) + "'" +
	                	"     and wh_id = '" + quoteLiteral(display.getVariable(
	                		"global.wh_id")) + "'");
	
	                // Only the first row of the result is read into the fields.
	                rs.next();
	
	                efUntqty.setText(rs.getString("untqty"));
			        efWkonum.setText(rs.getString("wkonum"));
			        efWkorev.setText(rs.getString("wkorev"));
			        efClientId.setText(rs.getString("client_id"));
	                efPrtnum.setText(rs.getString("prtnum"));
	                // Called right after the part number is set, so the indicator matches the new
	                // text.
	                setPrtnumIndicator();                     
                        efPrtClientId.setText(rs.getString("prt_client_id"));
			        efLotnum.setText(rs.getString("lotnum"));  
			        efSup_lotnum.setText(rs.getString("sup_lotnum"));
			        efRevlvl.setText(rs.getString("revlvl"));
			        efOrgcod.setText(rs.getString("orgcod"));
			        efPrdlin.setText(rs.getString("prdlin"));
			        
        		}
        		catch (MocaException e) {
	                retStatus = e.getErrorCode();
	            }
            
	            // If the first validation fails, the method returns before the client check, so
	            // that check never runs on empty or stale field values.
	            if (retStatus != 0) {
	                display.beep();
					frmMain.displayErrorMessage();
                    
					return CMtfUtil.reenter("");            
	            }

        		try {
                
	            	rs = null;
	            	retStatus = 0;
	            	// The client check must follow the first query, because it uses the client_id
	            	// that query just placed in efClientId; its result set is not read, and only
	            	// the error status matters.
	            	rs = session.executeDSQL(
	                	"validate client for user where usr_id = '" +
	                	quoteLiteral(display.getVariable("global.usr_id")) +
	                	"' and client_id = '" + quoteLiteral(efClientId.getText()) + 
	                	"' and wh_id = '" + quoteLiteral(display.getVariable(
	                	"global.wh_id")) + "' ");
        		}
        		catch (MocaException e) {
		                retStatus = e.getErrorCode();
		        }
            
	            if (retStatus != 0) {
	            	display.beep();
					frmMain.displayErrorMessage();
		                    
				    // reenter is returned instead of true, so a client the user may not use keeps
				    // the user on the invtid field.
				    return CMtfUtil.reenter("");
			    }
	}        	
        	
        // Reached when both checks pass or when no validation ran, and the field exit is accepted.
        return true;
    
    }
}
}

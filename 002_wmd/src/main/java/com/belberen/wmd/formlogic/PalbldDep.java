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
import com.belberen.wmd.mtfutil.CValidateAssetsUtil;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

// @@MACHINE_VALIDATION_OFF

public class PalbldDep extends AFormLogic {

    // Interactive Widget Action Definitions
    // @@MACHINE_GENERATED <declactidef>
    public IWidgetActionValidator actPalbldDep;

    // Segment Declarations
    // @@MACHINE_GENERATED <declsegdef>
    public IFormSegment segDef;

    // Entry Field Declarations
    // @@MACHINE_GENERATED <defaultentryfields>
    public IEntryField efActualLodnum;
	public IEntryField efLodnum;
    public IWidgetActionValidator actLodnum;

    public IEntryField efPendingMovesFlg;
    
    // Command Declarations
    // @@MACHINE_GENERATED <declcmddef>
    public ICommand cmdFkeyBack;

    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF"); 
    
	public static final String MSG_OK_LOGOUT = "dlgOkToLogout";
	public static final String MSG_END_OF_DAY = "dlgEndOfDay";
	public static final String ERR_RF_HAS_INV = "errRFHasInventory";
    
    /**
     * Screen constructor.
     */
    // @@MACHINE_GENERATED <screenconstructor>
	public PalbldDep(IDisplay _display) throws Exception {
		super(_display);

        // Create the form
		frmMain = display.createForm("PALBLD_DEP");

        // Interactive Widget Actions
        // @@MACHINE_GENERATED <screenwidgetactions>
        actPalbldDep = new PalbldDepActions();
        frmMain.addWidgetAction(actPalbldDep);
        
        // Create Segments
        // @@MACHINE_GENERATED <screensegments>
		segDef = frmMain.createSegment("segDef", false);
       
        /*******************************************************************************************************************
         * Entry Fields
         *******************************************************************************************************************/
       // Actual load number returned by the lodnum validation
       // No corresponding field on the screen
       efActualLodnum = segDef.createEntryField("actual_lodnum");
       efActualLodnum.setVisible(false);

		// Controls if the deposit screen should be displayed.
		// This is set to a '1' by the pallet build move and is checked 
		// on exit of the lodnum field.

		efPendingMovesFlg = segDef.createEntryField("pending_moves_flg");
		efPendingMovesFlg.setVisible(false);

        // Title 
		frmMain.setTitle("ttlPalbld");
		        
        // Lodnum Field
       // @@MACHINE_GENERATED <eflodnum>
		efLodnum = segDef.createEntryField("lodnum"
				, "LodnumLabel");
		efLodnum.setEnabled(true);
		efLodnum.setVisible(true);
		efLodnum.setEntryRequired(true);
		actLodnum = new LodnumActions();
		efLodnum.addWidgetAction(actLodnum);

		// Unbind CANCEL Function
		// @@MACHINE_GENERATED <bindcancel>
		frmMain.unbind(frmMain.getCancelCommand());
		
        // Command Key Bindings
        // @@MACHINE_GENERATED <bindfkey>
        cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
	}

	/*----------------------------------------------------------------------
    |  Method run()
    +---------------------------------------------------------------------*/
    // @@MACHINE_GENERATED <runmethod>
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
	XFailedRequest, XFormAlreadyOnStack {
		frmMain.interact();
	}

	private static String quoteText(String value) {
		return value == null ? null : value.replace("'", "''");
	}


    /***********************************************************************
     * EXIT BACK (F1)
     * Returns to the previous form
     ***********************************************************************/

    // @@MACHINE_GENERATED <fkeyback>
	private class FkeyBackCommand extends ACommand {
		private static final long serialVersionUID = 0L;

		// DO NOT EDIT MEMBERS ABOVE THIS LINE
		// ***************************************************************

		
		
	/**
	 * This member function constructs the FkeyBack command.
	 */
	public FkeyBackCommand() {
		super("cmdFkeyBack", // [0] The unique identifier for this object
				"FkeyBack", // [1] The API command string
				"lblFkeyBack", // [2] Text description for screen labels
				'1'); // [3] Operator's default hotkey
	}
			
	
	/*----------------------------------------------------------------------
    |  Method execute()
    +---------------------------------------------------------------------*/
	public void execute(IContainer _container) throws XFormAlreadyOnStack {
           frmMain.formBack();
	}
	
		
	}// End Class FkeyBackCommand
	// ********************************************************************
	// DO NOT EDIT MEMBERS BELOW THIS LINE
    /***********************************************************************
     * Widget Actions
     **********************************************************************/

    /***********************************************************************
     * Class PalbldDepActions
     **********************************************************************/

    // @@MACHINE_GENERATED <WHIDACTIONS>
    private class PalbldDepActions extends CWidgetActionAdapter {
    	/**
    	 * onFormEntry is executed when the form is entered
    	 * 
    	 * @param _frm
    	 *            is the form that was entered.
    	 */
      public boolean onFormEntry(IForm _frm) throws Exception {

        AFormLogic newFrm = null;
        // If returning from pallet build logic, then display pallet build form
        if (CMtfUtil.verify (display.getVariable("PALBLD.back_to_pallet_build"), "1") == 1) {
                     
            newFrm = display.createFormLogic("PALBLD");
            newFrm.run();            
        }
        
        return true;
    }

    	/**
    	 * onFormExit is executed when the form is exited.
    	 * 
    	 * @param _frm
    	 *            is the form that was exited.
    	 */
      public boolean onFormExit(IForm _frm) throws Exception {

      return false;

    }

    }// End class PalbldDepActions


    /***********************************************************************
     * Class LodnumActions
     **********************************************************************/

    // @@MACHINE_GENERATED <LodnumActions>
    private class LodnumActions extends CWidgetActionAdapter {
    	/**
    	 * onFieldExit is executed if the field exits.
    	 * @param _ef
    	 *            is a the field that was exited.
    	 */
      public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

            AFormLogic newFrm = null;
          MocaResults rs = session.getGlobalMocaResults();
          int retStatus = 0;

          try {
                  rs = null;
                  retStatus = 0;
                  rs = session.executeDSQL(
                                                  "validate rf lodnum for pallet build deposit" + 
                                                  " where lodnum = '" + quoteText(efLodnum.getText()) + "'" +
                                                  " and stoloc = '" + quoteText(display.getVariable("PALBLD_ENT.stoloc_translated")) + "'" +
                                                  " into :lodnum, :actual_lodnum");
                                                              
              }
              catch (MocaException e) {
                  retStatus = e.getErrorCode();
              }

              if (rs != null && retStatus == 0) {
                  retStatus = CMtfUtil.getResults(display);
                  rs = session.getGlobalMocaResults();                      
              }
              
              if (retStatus != 0) {
                  // Handle error then clear the field and return.
                  efLodnum.clear();
                  frmMain.displayErrorMessage();
                  return CMtfUtil.reenter (""); 
              } 
          
          try {
              rs = null;
              retStatus = 0;
              rs = session.executeDSQL("move rf pallet build to rf" +
                                              " where lodnum = '" + quoteText(efActualLodnum.getText()) + "'" +
                                              " and devcod = '" + quoteText(display.getVariable("global.devcod")) + "'" +
                                              " and wh_id = '" + quoteText(display.getVariable("global.wh_id")) + "'" +
                                              " into :pending_moves_flg");
                                                                          
          }
          catch (MocaException e) {
              retStatus = e.getErrorCode();
          }

          if (rs != null && retStatus == 0) {
              retStatus = CMtfUtil.getResults(display);
              rs = session.getGlobalMocaResults();                      
              
              // Check with the INIT_POLICIES.loadPreparation value. If load preparation is done
              // at deposit, we can validate the assets immediately after deposit.
              if (display.getVariable("INIT_POLICIES.loadPreparation").equals("D") || 
                  display.getVariable("INIT_POLICIES.loadPreparation").equals("B"))
              { 
                  CValidateAssetsUtil.validateAssets(
                      display, display.getVariable("global.wh_id"), efActualLodnum.getText());
              }           
          }
          
          if (retStatus != 0) {
              frmMain.displayErrorMessage();
              // Handle error then clear the field and return.
              efLodnum.clear();
              return CMtfUtil.reenter (""); 
          } 
                           
          /*********************************************************************************
		   * If pending_moves_flg is set, then display the DEPOSIT_A screen first.
		   * Afterwards display PALBLD_DEP again.
		   ********************************************************************************/
		  if (CMtfUtil.verify (efPendingMovesFlg.getText(), "1") == 1) {
			  /********************************************************************************
			   * Prepare global variables for DEPOSIT and set INIT_POLICIES fields
			   ********************************************************************************/
			  display.setVariable("INIT_POLICIES.prvfrm", "PALBLD_DEP");
			  display.setVariable("INIT_POLICIES.active_actcod", "FL_XFR");
			  wmdMtf.getWrkQue().setOprCod("UPB");
			  display.setVariable("DEPOSIT_A.lodnum", efLodnum.getText());
			  display.setVariable("PALBLD.back_to_pallet_build", "0");
	    	              
              efLodnum.clear();
              newFrm = display.createFormLogic("DEPOSIT_A");
              newFrm.run();
		  }
          
          // Run PALBLD_DEP screen again
              efLodnum.clear();;
              newFrm = display.createFormLogic("PALBLD_DEP");
              newFrm.run();
              return true;
      }

    }// End class LodnumActions


}

package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

// @@MACHINE_VALIDATION_OFF

public class OverridePal extends AFormLogic {

	// Interactive Widget Action Definitions
	// @@MACHINE_GENERATED <declactidef>
	public IWidgetActionValidator actOverridePalActions;

	// Segment Declarations
	// @@MACHINE_GENERATED <declsegdef>
	public IFormSegment segDef;

	// Entry Field Declarations
	// @@MACHINE_GENERATED <defaultentryfields>
	public IEntryField efLodnum;
	public IEntryField efPosition;
	public IEntryField efHeight;
	public IEntryField efLeftRight;
	public IEntryField efOrientation;
	public IEntryField efOvrrdcod;
    public IEntryField efPrtClientID;
	private IWidgetActionValidator actOvrrdcod;
	public IEntryField efPalPosIdt;
	public IEntryField efPrvfrm;
	private IStaticText warnLabel;
    private IStaticText warnLabel2;
    private IStaticText warnLabel3;
	// Command Declarations
	// @@MACHINE_GENERATED <declcmddef>
	private ICommand cmdFkeyBack;
	private ICommand cmdFkeyDone;	
	/**
	 * Screen constructor.
	 */
	// @@MACHINE_GENERATED <screenconstructor>
	public OverridePal(IDisplay _display) throws Exception {
		super(_display);

		// Create the form
		frmMain = display.createForm("OVERRIDE_PAL");

		// Interactive Widget Actions
		// @@MACHINE_GENERATED <screenwidgetactions>
		actOverridePalActions = new OverridePalActions();
		frmMain.addWidgetAction(actOverridePalActions);

		// Create Segments
		// @@MACHINE_GENERATED <screensegments>
		segDef = frmMain.createSegment("segDef", false);

		// TITLE
		// @@MACHINE_GENERATED <titlelevel>
		frmMain.setTitle("ttloverridePal");

		// Entry Fields
		// @@MACHINE_GENERATED <defaultscreenfields>
		
		efPalPosIdt = segDef.createEntryField("palposidt");
		efPalPosIdt.setVisible(false);
		
		efPrvfrm = segDef.createEntryField("prvfrm");
       efPrvfrm.setVisible(false);

       efPrtClientID = segDef.createEntryField("prt_client_id");
       efPrtClientID.setVisible(false);
       efPrtClientID.setEnabled(false);
       efPrtClientID.setEntryRequired(false);
       
		efLodnum = segDef.createEntryField("lodnum", "LblLodnum");
		efLodnum.setVisible(true);
		efLodnum.setEnabled(false);

		efHeight = segDef.createEntryField("height", "LblHeight");
		efHeight.setEnabled(true);
		efHeight.setVisible(true);
		efHeight.setEntryRequired(true);

		efLeftRight = segDef.createEntryField("leftright", "LblLeftright");
		efLeftRight.setEnabled(true);
		efLeftRight.setVisible(true);
		efLeftRight.setEntryRequired(true);

		efPosition = segDef.createEntryField("position", "LblPosition");
		efPosition.setEnabled(true);
		efPosition.setVisible(true);
		efPosition.setEntryRequired(true);

		efOrientation = segDef.createEntryField("orientation", "LblOrientation");
		efOrientation.setEnabled(true);
		efOrientation.setVisible(true);
		efOrientation.setEntryRequired(true);

		efOvrrdcod = segDef.createEntryField("ovrrdcod", "LblOvrrdcod");
		efOvrrdcod.setEnabled(true);
		efOvrrdcod.setVisible(true);
		efOvrrdcod.setEntryRequired(false);

		// Create Static Text Fields
		warnLabel = segDef.createStaticText("warnlabel");
        warnLabel2 = segDef.createStaticText("warnlabel2");
        warnLabel3 = segDef.createStaticText("warnlabel3");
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

	// ********************************************************************
	// DO NOT EDIT MEMBERS BELOW THIS LINE

	/***********************************************************************
	 * Widget Actions
	 **********************************************************************/

	// @@MACHINE_GENERATED <OverridePalACTIONS>
	private class OverridePalActions extends CWidgetActionAdapter {
		/**
		 * onFormEntry is executed when the form is entered
		 * 
		 * @param _frm
		 *            is the form that was entered.
		 */
		@Override
		public boolean onFormEntry(IForm _frm) throws Exception {
		    
           		       
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            
            try {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL("[" + "select distinct prt_client_id into :prt_client_id " + 
                        "   from invdtl " + 
                        "  inner join invsub " + 
                        "     on invdtl.subnum = invsub.subnum " + 
                        "  where invsub.lodnum = '" + quoteText(efLodnum.getText()) + "'" +
                        "]");
                                                                                    
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            if (rs != null && retStatus == 0) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();                      
            }           
            return true;           
            
		 }


		/**
		 * onFormExit is executed when the form is exited.
		 * 
		 * @param _frm
		 *            is the form that was exited.
		 */

	    @Override
		public boolean onFormExit(IForm _frm) throws Exception
		{
	        // Variable definitions
	        MocaResults rs = session.getGlobalMocaResults();
	        int retStatus = 0;
	           
            try {
            rs = null;
            retStatus = 0;
            rs = session.executeDSQL("get pallet position identifier" + 
                                    " where leftright = '" + quoteText(efLeftRight.getText()) + "'" +
                                    " and position = '" + quoteText(efPosition.getText()) + "'" +
                                    " and height = '" + quoteText(efHeight.getText()) + "'" +
                                    " and orientation = '" + quoteText(efOrientation.getText()) + "'" + 
                                    " into :palposidt"                                           
                                );
            
        }
        catch (MocaException e) {
            retStatus = e.getErrorCode();
        }

        if (rs != null && retStatus == 0) {
            retStatus = CMtfUtil.getResults(display);
            rs = session.getGlobalMocaResults();                      
        }
        
        if (retStatus != 0) {
            frmMain.displayErrorMessage();
            return CMtfUtil.reenter (""); 
        } 
        
        
        if (CMtfUtil.verify(display.getVariable("OVERRIDE_PAL.prvfrm"), "FLUID_LOAD") == 1) { 
             display.setVariable("FLUID_LOAD.pal_slot", display.getVariable("palposidt"));   
          display.setVariable("FLUID_LOAD.position", efPosition.getText());   
          display.setVariable("FLUID_LOAD.height", efHeight.getText());   
          display.setVariable("FLUID_LOAD.leftright", efLeftRight.getText());   
          display.setVariable("FLUID_LOAD.orientation", efOrientation.getText());   
          display.setVariable("FLUID_LOAD.ovrrdcod", efOvrrdcod.getText());   
            } else if (CMtfUtil.verify(display.getVariable("OVERRIDE_PAL.prvfrm"), "LOAD_TRLR_DEPOSIT") == 1) { 
              display.setVariable("LOAD_TRLR_DEPOSIT.pal_slot", display.getVariable("palposidt"));   
          display.setVariable("LOAD_TRLR_DEPOSIT.position", efPosition.getText());   
          display.setVariable("LOAD_TRLR_DEPOSIT.height", efHeight.getText());   
          display.setVariable("LOAD_TRLR_DEPOSIT.leftright", efLeftRight.getText());   
          display.setVariable("LOAD_TRLR_DEPOSIT.orientation", efOrientation.getText());   
          display.setVariable("LOAD_TRLR_DEPOSIT.ovrrdcod", efOvrrdcod.getText());   
            } 
        

				return true;
			}
		}

}

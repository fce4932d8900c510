package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.mtf.CMtfUtil;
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
import com.belberen.wmd.mtfutil.CVehLodLimit;

/**
 * Form logic for LABEL_IDENTIFIED. All work runs in onFormEntry: optional follow-up forms, then
 * one pallet label for the subnum or the lodnum, then LABEL_LOAD.
 */
public class LabelIdentified extends AFormLogic {

	public IWidgetActionValidator actLabelIdentified;	
       public IFormSegment segDef;
	public IEntryField  efLabelCaseFlg;

	/**
	 * ERR_PRD_PALLBL is prompted when label production fails, and STS_PRD_PALLBL is shown before
	 * the attempt.
	 */
	public static final String ERR_PRD_PALLBL = "errProducePalletLabel";
	public static final String STS_PRD_PALLBL = "stsProducePalletLabel";

	public LabelIdentified (IDisplay _display) throws Exception {
		super(_display);

		//This creates a form object with a RF database form id.
		frmMain = display.createForm("LABEL_IDENTIFIED");
		//Creates a widget Actions (Widget actions are a group of Events that can happen on a form)
		actLabelIdentified = new LabelIdentifiedActions();
		//then add the wiget to the form.
		frmMain.addWidgetAction(actLabelIdentified);
		
		// Create a form segments
		segDef  = frmMain.createSegment("segDef", false);
		 
        // Hidden field holding whether the label is produced for the subnum (1) or the lodnum (0)
        efLabelCaseFlg = segDef.createEntryField("label_case_flg");
        // Holds "1" or "0" as set on form entry, and is read back to pick the label target.
        efLabelCaseFlg.setVisible(false);
	
       // Remove the tools command from the form.
       frmMain.unbind(frmMain.getToolsCommand());    
	}
	
	public void run() throws XInvalidState, XInvalidRequest, 
		XInvalidArg, XFailedRequest,
		XFormAlreadyOnStack 
	{		
		frmMain.interact();
	}

	// Doubles single quotes so a value cannot end the quoted string in a command
	private static String escapeQuotes(String value) {
		// For example, A'B becomes A''B, and null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
    private class LabelIdentifiedActions extends CWidgetActionAdapter {
		
	/**
	 * This method overrides the onFormEntry method of CWidgetActionAdapter.
	 * This has the Process form logic of this form.
	 */
		public boolean onFormEntry(IForm _frm) throws Exception {

	        //use to save a pointer to the next form to be called
			AFormLogic newFrm = null;
			
			//used to save the moca return code 
			int retStatus = 0;
			
			/*
			 * Depending on the idlbl policy, run the form configured to follow labelling.
			 */
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.idlbl"), "Y") == 0) {

				/*
				 * With casidntlod_flg set and PUTAWAY_LOAD as the form after labelling,
				 * run IDENTIFY_LOAD first.
				 */
                if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.casidntlod_flg"), "1") == 1 &&
                		CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.frmaftlbl"), "PUTAWAY_LOAD") == 1) {
				
					// Tell IDENTIFY_LOAD to keep the load number
					display.setVariable("IDENTIFY_LOAD.savelodnum", "1");
					// savelodnum is set before IDENTIFY_LOAD is created, so it is in place when
					// that form runs. The configured follow-up form then runs after it.
					newFrm = display.createFormLogic("IDENTIFY_LOAD");
					newFrm.run();
				}

				// Run the form configured to follow labelling
				newFrm = display.createFormLogic(display.getVariable("IDENTIFY_LOAD.frmaftlbl"));
				newFrm.run();
			}
				  
			// Show the produce pallet label status message
			frmMain.displayMessage(STS_PRD_PALLBL);
			
			/*
			 * Set efLabelCaseFlg from the case identification policies
			 * casidn_flg and casidntlod_flg.
			 */			
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.casidn_flg"),
					"1") == 1) {
				// Only verify results of 1 or 0 set the flag. Any other result leaves
				// efLabelCaseFlg as it was, and then neither label branch nor the
				// LABEL_LOAD.lodnum assignment below is taken.
				efLabelCaseFlg.setText("1");
			}
			else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.casidn_flg"),
					"1") == 0) {
				if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.casidntlod_flg"),
						"1") == 1) {
					efLabelCaseFlg.setText("1");
				}
				else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.casidntlod_flg"),
						"1") == 0) {
					efLabelCaseFlg.setText("0");
				}
			}
			/* 
			 * If more loads are to be identified, continue with IDENTIFY_NEXT_LOAD
			 * after identification.
			 */
			if ((display.getVariable("IDENTIFY_NEXT_LOAD.numlod")).length() > 0) {
				// frmaftidn is only ever set here and never cleared, so a value left from an
				// earlier entry stays when numlod is empty.
				display.setVariable("IDENTIFY_LOAD.frmaftidn", "IDENTIFY_NEXT_LOAD");
			}
			/*
			 * Produce one label for the subnum or for the lodnum, depending on efLabelCaseFlg.
			 */
			if ( (CMtfUtil.verify(efLabelCaseFlg.getText(),
					   "1")) == 1 ) {
				try {
					retStatus = 0;
					// Produce one label for the subnum
					String mocaCmd = "produce pallet label where subnum = '" 
                    + escapeQuotes(display.getVariable("IDENTIFY_LOAD.subnum"))
                    + "' and lblqty = 1 and devcod = '" 
                    + escapeQuotes(display.getVariable("global.devcod")) + "'";
					session.executeDSQL(mocaCmd);
				}
				catch(MocaException err) {
					// Success means no MocaException was thrown, and the result set is ignored. An
					// exception carrying error code 0 counts as success, and exceptions of other
					// types leave onFormEntry.
					retStatus = err.getErrorCode();
				} 
				
				/*
				 * If the return code from the moca command was not zero display the error 
				 * message.
				 */
				if (retStatus != 0) {
					// After the prompt, the vehicle load limit putaway flow runs, and the
					// LABEL_LOAD steps below still follow. A failed label does not end this entry.
					display.beep();
					frmMain.promptMessageAnyKey(ERR_PRD_PALLBL);

					/*
					 * With casidntlod_flg set and PUTAWAY_LOAD as the form after labelling,
					 * run IDENTIFY_LOAD again.
					 */
	                if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.casidntlod_flg"), "1") == 1 &&
                		CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.frmaftlbl"), "PUTAWAY_LOAD") == 1) {
						// Tell IDENTIFY_LOAD to keep the load number
						display.setVariable("IDENTIFY_LOAD.savelodnum", "1");
						
						//get the form object for Identify lod
						newFrm = display.createFormLogic("IDENTIFY_LOAD");
						newFrm.run();
					}	 
					// Continue with the vehicle load limit putaway flow
					CVehLodLimit.performVehLodLimitPutawayFlow(display, false);
				
				}		    
		    }
			else if ((CMtfUtil.verify(efLabelCaseFlg.getText(), 
					"1")) == 0) {		
				try {
					// Produce one label for the lodnum
					retStatus = 0;
					String mocaCmd = "produce pallet label where lodnum = '"
                    + escapeQuotes(display.getVariable("IDENTIFY_LOAD.lodnum"))
                    + "' and lblqty = 1 and devcod = '"
                    + escapeQuotes(display.getVariable("global.devcod")) + "'";
                session.executeDSQL(mocaCmd);
				}
				catch(MocaException err) {
					retStatus = err.getErrorCode();
				} 
				
				/*
				 * If the return code from the moca command was not zero display the error 
				 * message.
				 */
                if (retStatus != 0) {
                    display.beep();
                    // Same failure handling as the subnum branch above.
                    frmMain.promptMessageAnyKey(ERR_PRD_PALLBL);
                    /*
					 * With casidntlod_flg set and PUTAWAY_LOAD as the form after labelling,
					 * run IDENTIFY_LOAD again.
					 */
					if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.casidntlod_flg"), "1") == 1 &&
                		CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.frmaftlbl"), "PUTAWAY_LOAD") == 1) {
						
						// Tell IDENTIFY_LOAD to keep the load number
						display.setVariable("IDENTIFY_LOAD.savelodnum", "1");
						
						//get the form object for Identify lod
				        newFrm = display.createFormLogic("IDENTIFY_LOAD");
				        newFrm.run();
					}
					// Continue with the vehicle load limit putaway flow
                    CVehLodLimit.performVehLodLimitPutawayFlow(display, false);
                }          	
            }
             

			// Pass the tracking number on to LABEL_LOAD
             display.setVariable("LABEL_LOAD.trknum",
             display.getVariable("IDENTIFY_LOAD.trknum"));

             // Pass the labelled subnum or lodnum on to LABEL_LOAD as its lodnum
             if ((CMtfUtil.verify(efLabelCaseFlg.getText(),
                        "1")) == 1) {
                // LABEL_LOAD receives the same number the label was produced for: the subnum when
                // the case flag is 1, otherwise the lodnum.
                display.setVariable("LABEL_LOAD.lodnum",
                display.getVariable("IDENTIFY_LOAD.subnum"));    
             }
             else if ((CMtfUtil.verify(efLabelCaseFlg.getText(),
                        "1")) == 0) {               
                display.setVariable("LABEL_LOAD.lodnum",
                display.getVariable("IDENTIFY_LOAD.lodnum"));
             }
             
             // Pass the device code on to LABEL_LOAD
             display.setVariable("LABEL_LOAD.devcod",
                   display.getVariable("global.devcod"));
 		    
      		 // LABEL_LOAD runs whether label production succeeded or failed.
      		 newFrm = display.createFormLogic("LABEL_LOAD");
  		     newFrm.run();

 		   return true;
		}
		
		public boolean onFormExit(IForm _frm) throws Exception {
            return false;
		}
	}				
}

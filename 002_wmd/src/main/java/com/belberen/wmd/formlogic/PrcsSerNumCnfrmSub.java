/*
 * Runs the CNFRM_SERIAL_NUMBER form repeatedly, carrying a shared context held in hidden entry
 * fields on this form's single segment. The constructor builds the form and its fields, and run()
 * hands control to the form's interaction loop. On each form entry the inner action adapter
 * decides what to do from those fields. The first entry resets the counter and runs the child
 * form. Later entries either leave once efSubcnfrmcnt and efCurcnfrmcnt compare equal, or reduce
 * efSrcqty by efUntcas through a database query and run the child again, re-entering this form
 * after every child run.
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
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

@SuppressWarnings("unused")
public class PrcsSerNumCnfrmSub extends AFormLogic 
{
	/**
	 * Holds the PrcsSerNumCnfrmSubActions instance registered on frmMain; all of this form's entry
	 * logic lives in it.
	 */
	public IWidgetActionValidator      actPrcsSerNumCnfrmSub;
							
	/**
	 * The segment's fields are all hidden and hold the state that persists between entries, so
	 * their text must be set before the form is entered.
	 */
	public IFormSegment                segDef;
	public IEntryField                 efDstloc;
	public IEntryField                 efInitialrun;
	public IEntryField                 efMergeondep;
	public IEntryField                 efSrcqty;
	public IEntryField                 efGlomOverride;
	public IEntryField                 efJunk;
	public IEntryField                 efNewdst;
	public IEntryField                 efCurcnfrmcnt;
	public IEntryField                 efSubcnfrmcnt;
	public IEntryField                 efWrkref;
	public IEntryField                 efCmpwrk;
	public IEntryField                 efUntcas;
	public IEntryField                 efDstsub;
	public IEntryField                 efDstlod;
	public IEntryField                 efCurFrmTyp;
	
	

	public PrcsSerNumCnfrmSub (IDisplay _display) throws Exception 
	{
		super(_display);
		frmMain = display.createForm("PRCS_SER_NUM_CNFRM_SUB");
		actPrcsSerNumCnfrmSub = new PrcsSerNumCnfrmSubActions();
		frmMain.addWidgetAction(actPrcsSerNumCnfrmSub);
							
		segDef = frmMain.createSegment("segDef", false);
		efDstloc = segDef.createEntryField("dstloc");
		efDstloc.setVisible(false);
		// Its text selects the branch in onFormEntry: verify against "1" returning 1 starts the
		// loop, and returning 0 continues it.
		efInitialrun = segDef.createEntryField("initialRun");
		efInitialrun.setVisible(false);
		efMergeondep = segDef.createEntryField("mergeondep");
		efMergeondep.setVisible(false);
		efSrcqty = segDef.createEntryField("srcqty");
		efSrcqty.setVisible(false);
		efGlomOverride = segDef.createEntryField("glom_override");
		efGlomOverride.setVisible(false);
		efJunk = segDef.createEntryField("junk");
		efJunk.setVisible(false);
		efNewdst = segDef.createEntryField("newdst");
		efNewdst.setVisible(false);
		efCurcnfrmcnt = segDef.createEntryField("curcnfrmcnt");
		efCurcnfrmcnt.setVisible(false);
		efSubcnfrmcnt = segDef.createEntryField("subcnfrmcnt");
		efSubcnfrmcnt.setVisible(false);
		efWrkref = segDef.createEntryField("wrkref");
		efWrkref.setVisible(false);
		efCmpwrk = segDef.createEntryField("cmpwrk");
		efCmpwrk.setVisible(false);
		efUntcas = segDef.createEntryField("untcas");
		efUntcas.setVisible(false);
		efDstsub = segDef.createEntryField("dstsub");
		efDstsub.setVisible(false);
		efDstlod = segDef.createEntryField("dstlod");
		efDstlod.setVisible(false);
		efCurFrmTyp = segDef.createEntryField("cur_frm_typ");
		efCurFrmTyp.setVisible(false);
		
		
		// Removes the tools command binding from this form.
		frmMain.unbind(frmMain.getToolsCommand());
		
	}
	
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack 
	{
		frmMain.interact();
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal: 5' becomes 5''.
	 * Null becomes an empty string rather than throwing.
	 */
	private static String quoteLiteral(String value)
	{
		return value == null ? "" : value.replace("'", "''");
	}
	
	private class PrcsSerNumCnfrmSubActions extends CWidgetActionAdapter 
	{

		public boolean onFormEntry(IForm _frm)throws Exception
		{
		 	// Stays null unless a branch below runs the child form.
		 	AFormLogic newFrm = null;
		 	MocaResults rs = session.getGlobalMocaResults();
		 	int retStatus = 0;

		 	if(CMtfUtil.verify(efInitialrun.getText(), "1") == 1)
	 		{
		 		// Set to "0" before the child runs, so the entry that follows takes the continuing
		 		// branch instead of restarting the loop.
		 		efInitialrun.setText("0");
		 		    
		 		display.clearField("CNFRM_SERIAL_NUMBER.invtid_list");
		 		    
		 		efCurcnfrmcnt.setText("0");
		 		    
		 		efCurcnfrmcnt.addString("1");
		 		    
		 		// When compare returns -1 the child gets efSrcqty, and when it returns 1 it gets
		 		// efUntcas. When compare returns 0 neither branch sets the variable.
		 		if(CMtfUtil.compare(efSrcqty.getText(), efUntcas.getText()) == -1)
		 		{
		 			display.setVariable("CNFRM_SERIAL_NUMBER.srcqty", efSrcqty.getText());
		 		}else if(CMtfUtil.compare(efSrcqty.getText(), efUntcas.getText()) == 1)
		 		{
		 			display.setVariable("CNFRM_SERIAL_NUMBER.srcqty", efUntcas.getText());
		 		}

		 		display.setVariable("CNFRM_SERIAL_NUMBER.srcqty", efSrcqty.getText());
		 			
		 			// Copies the hidden context into CNFRM_SERIAL_NUMBER.* display variables,
		 			// which is the only way these values reach the child form.
		 			display.setVariable("CNFRM_SERIAL_NUMBER.dstloc", efDstloc.getText());
		 			
		 			display.setVariable("CNFRM_SERIAL_NUMBER.dstlod", efDstlod.getText());
		 			
		 			display.setVariable("CNFRM_SERIAL_NUMBER.dstsub", efDstsub.getText());
		 			
		 			display.setVariable("CNFRM_SERIAL_NUMBER.newdst", efNewdst.getText());
		 			
		 			display.setVariable("CNFRM_SERIAL_NUMBER.mergeondep", efMergeondep.getText());
		 			
		 			display.setVariable("CNFRM_SERIAL_NUMBER.glom_override", efGlomOverride.getText());
		 			
		 			display.setVariable("CNFRM_SERIAL_NUMBER.cur_frm_typ", efCurFrmTyp.getText());
		 			
		 			display.setVariable("CNFRM_SERIAL_NUMBER.wrkref", efWrkref.getText());
		 			
		 			display.setVariable("CNFRM_SERIAL_NUMBER.cmpwrk", efCmpwrk.getText());
		 			
//		 			Call the serial number confirmation screen
		 			newFrm = display.createFormLogic("CNFRM_SERIAL_NUMBER", MtfConstants.EFlow.SHOW_FORM );
		 			newFrm.run();
		 			
		 			// Runs after the child's run() returns and re-enters this form by its
		 			// identifier.
		 			CMtfUtil.reenter(frmMain.getIdentifier());
	 			}else if(CMtfUtil.verify(efInitialrun.getText(), "1") == 0)
	 			{
//	 				All sub confirmations done: clear and leave the form
	 				if(CMtfUtil.compare(efSubcnfrmcnt.getText(), efCurcnfrmcnt.getText()) == 0)
		 		    {
						frmMain.clearForm();  
	 				   
	 				   // Returns once efSubcnfrmcnt compares equal to efCurcnfrmcnt. When compare
	 				   // returns -1 neither branch runs, and the method returns true without
	 				   // running the child again.
	 				   frmMain.formReturn();
	 				   
	 				}else if(CMtfUtil.compare(efSubcnfrmcnt.getText(), efCurcnfrmcnt.getText()) == 1)
	 				{
	 					// Advances the confirmation counter before the next child run, so the
	 					// compare at the top eventually reaches 0.
	 					efCurcnfrmcnt.addString("1");
//	 					Reduce the remaining source quantity by one case
	 					try
			 	    	{
			 				// Clears rs so that a MocaException leaves it null and the results
			 				// step below is skipped.
			 				rs = null;
			 				retStatus = 0;
			 	    		// Builds the subtraction as a literal query using the quoted field
			 	    		// texts. With efSrcqty "12" and efUntcas "5", the query yields 7 as
			 	    		// integer column srcqty.
			 	    		rs = session.executeDSQL("[select CAST(to_number('" + quoteLiteral(efSrcqty.getText()) + "')" +
			 	    				" - to_number('" + quoteLiteral(efUntcas.getText()) + "') as integer) into :srcqty from dual]");
			 	    	}catch (MocaException e)
			 	    	{
			 	    		// Keeps the error code instead of propagating it. Processing continues
			 	    		// with efSrcqty unchanged.
			 	    		retStatus = e.getErrorCode();
			 	    	}
			 	    	
			 	    	if(rs != null &&  retStatus == 0)
			 	    	{
//		 					Publish the computed srcqty into the form fields
			 	    		retStatus = CMtfUtil.getResults(display);
			 	    		rs = session.getGlobalMocaResults();
			 	    		
			 	    	}
	 		    		// Recomputes the child's srcqty from the current field texts. If the 7
	 		    		// from the example is now in efSrcqty and efUntcas is "5", compare returns
	 		    		// 1 and the child receives 5.
	 		    		if(CMtfUtil.compare(efSrcqty.getText(), efUntcas.getText()) == -1)
	 		    		{
	 		    			display.setVariable("CNFRM_SERIAL_NUMBER.srcqty", efSrcqty.getText());
	 		    		}else if(CMtfUtil.compare(efSrcqty.getText(), efUntcas.getText()) == 1)
	 		    		{
	 		    			display.setVariable("CNFRM_SERIAL_NUMBER.srcqty", efUntcas.getText());
	 		    		}
		 			    
	 		    		display.setVariable("CNFRM_SERIAL_NUMBER.dstloc", efDstloc.getText());
	 		    			
	 		    		display.setVariable("CNFRM_SERIAL_NUMBER.dstlod", efDstlod.getText());
	 		    			
	 		    		display.setVariable("CNFRM_SERIAL_NUMBER.dstsub", efDstsub.getText());
	 		    			
	 		    		display.setVariable("CNFRM_SERIAL_NUMBER.newdst", efNewdst.getText());
	 		    			
	 		    		display.setVariable("CNFRM_SERIAL_NUMBER.mergeondep", efMergeondep.getText());
	 		    			
	 		    		display.setVariable("CNFRM_SERIAL_NUMBER.glom_override", efGlomOverride.getText());
	 		    			
	 		    		display.setVariable("CNFRM_SERIAL_NUMBER.cur_frm_typ", efCurFrmTyp.getText());
	 		    			
	 		    		display.setVariable("CNFRM_SERIAL_NUMBER.wrkref", efWrkref.getText());
	 		    			
	 		    		display.setVariable("CNFRM_SERIAL_NUMBER.cmpwrk", efCmpwrk.getText());
	 		    			
//	 		    		Call the serial number confirmation screen
	 		    		newFrm = display.createFormLogic("CNFRM_SERIAL_NUMBER", MtfConstants.EFlow.SHOW_FORM );
	 		    		newFrm.run();
	 		    			
	 		    		CMtfUtil.reenter(frmMain.getIdentifier());
		 				}

	 			}
			 
			 // Every path returns true, including after formReturn and after a child run.
			 return true;
		}

		public boolean onFormExit(IForm _frm) throws Exception
		{

			// Returns false unconditionally.
			return false;
			
		}
	}
}

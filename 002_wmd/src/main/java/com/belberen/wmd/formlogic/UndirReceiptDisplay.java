/*
 * Runs a handheld receipt lookup form where the user enters a receipt id, dock, tracking number or
 * invoice number and then opens the RECEIPT_DSP form logic. The constructor builds the form, its
 * hidden helper fields and the Done key command, and attaches two action handlers. Leaving the
 * receipt id field runs a chain of MOCA queries that translate the entered value, fetch the
 * trailer, fill the tracking, dock and invoice fields, and reject docks holding a checked-in or
 * suspended trailer. The Done key and the form exit share one path that checks the input, copies
 * the fields into RECEIPT_DSP display variables and runs that form logic.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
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

import org.apache.log4j.Logger;

public class UndirReceiptDisplay extends AFormLogic {

	private static final Logger log = Logger.getLogger(UndirReceiptDisplay.class);
	
	
	/**
	 * Form-level handler whose entry step decides whether to clear the form and whose exit step
	 * hands off to the receipt display.
	 */
	private IWidgetActionValidator actUndirReceiptDisplay; 
	private IFormSegment segDef;
	private IEntryField efRcvId;
	/**
	 * Exit handler of the receipt id field that performs the lookup chain and fills the other
	 * fields.
	 */
	private IWidgetActionValidator actRcvId;
	private IEntryField efTrkNum;
	private IEntryField efInvNum;
	/**
	 * Receives the inpval column returned by the location translation of the entered receipt id.
	 */
	private IEntryField efRcvIdInpVal;
	/**
	 * Holds the value used by the trailer lookup and the production line query: the translated
	 * location when translation succeeds, otherwise the raw receipt id text.
	 */
	private IEntryField efRcvIdTranslated;
	private IEntryField efRcvDck;
	private IEntryField efRcvDckInpVal;
	private IEntryField efRcvDckTranslated;
	private IEntryField efYardLoc;
	
	// Function key command that controls the Done press
	public ICommand cmdFkeyShowDtls; 
	

	/**
	 * constructor method
	 * @throws Exception
	 */ 
	public UndirReceiptDisplay(IDisplay _display) throws Exception{
		super(_display);
		
        this.frmMain = display.createForm("UNDIR_RECEIPT_DSP");
        
        this.frmMain.setTitle("ttlReceiptDsp");
        
        this.actUndirReceiptDisplay = new UndirReceiptDisplayFormActions();
        frmMain.addWidgetAction(this.actUndirReceiptDisplay);
        
        this.segDef = frmMain.createSegment( "segDef", false );
        
        efYardLoc = segDef.createEntryField( "yard_loc");
        efYardLoc.setVisible(false);
        
        this.efRcvIdInpVal = this.segDef.createEntryField("rcv_id_inpval");
        efRcvIdInpVal.setVisible(false);
        
        this.efRcvDckInpVal = this.segDef.createEntryField("rcvdck_inpval");
        efRcvDckInpVal.setVisible(false);
        
        this.efRcvIdTranslated = this.segDef.createEntryField("rcv_id_translated");
        this.efRcvIdTranslated.setVisible(false);
       
        this.efRcvDckTranslated = this.segDef.createEntryField("rcvdck_translated");
        this.efRcvDckTranslated.setVisible(false);

        this.efRcvId = this.segDef.createEntryField("rcv_id", "lblRcvId");
        efRcvId.setEnabled(true);
        efRcvId.setVisible(true);
        
        this.actRcvId = new RcvIdActions();
        // Attaches RcvIdActions so the lookup chain runs whenever the user leaves the receipt id
        // field.
        this.efRcvId.addWidgetAction(this.actRcvId);
        
        this.efRcvDck = this.segDef.createEntryField("rcvdck", "lblRcvDck" );
        efRcvDck.setEnabled(true);
        efRcvDck.setVisible(true);
        
        this.efTrkNum = this.segDef.createEntryField("trknum", "lblTrkNum" );
        efTrkNum.setVisible(true);
        efTrkNum.setEnabled(true);
        
        this.efInvNum = this.segDef.createEntryField("invnum", "lblInvNum" );
        efInvNum.setEnabled(true);
        efInvNum.setVisible(true);
        
        this.cmdFkeyShowDtls = new FkeyShowDtlsCommand();
        // The command is hidden on screen but still fires on the Done key, giving the same
        // hand-off as the form exit handler.
        this.cmdFkeyShowDtls.setVisible(false);
        this.frmMain.bind(this.cmdFkeyShowDtls);
        this.cmdFkeyShowDtls.bind(WMDConstants.VK_FKEY_DONE);
        
        
        log.trace("Succesfully instantiated ["
                + getClass().getName() + "] form class.");

		
	}

	
	
	/**
	 * This class is responsible for the behavior of the Done function key
	 */
	private class FkeyShowDtlsCommand extends ACommand {
		private static final long serialVersionUID = 0L;

		public FkeyShowDtlsCommand() {
			super("cmdFkeyShowDtls", "FkeyDone", "lblFkeyDone", '6');
		}

		public void execute(IContainer _container)
			throws NullPointerException, 
					ClassNotFoundException, 
					XFormAlreadyOnStack, 
					XInvalidState, 
					XInvalidRequest, 
					XInvalidArg, 
					XFailedRequest, 
					MocaException {

			AFormLogic newFrm = null;
			
			// At least one of receipt id, invoice and dock must hold non-blank text; a tracking
			// number alone is not enough, so with only trknum filled the user sees RDT_ENTREQ and
			// no variable is set.
			if (efRcvId.getText().trim().length() == 0 &&
					efInvNum.getText().trim().length() == 0 &&
					efRcvDck.getText().trim().length() == 0 ) {
				frmMain.promptMessageAnyKey("RDT_ENTREQ");
				return;
			}
			
			display.setVariable("RECEIPT_DSP.prevform", "UNDIR_RECEIPT_DSP");  
			display.setVariable("RECEIPT_DSP.rcv_id", efRcvId.getText());
			display.setVariable("RECEIPT_DSP.invnum", efInvNum.getText());
			// The dock field is passed under the yard_loc key, matching the trailer lookup that
			// fills the dock field from the yard_loc column.
			display.setVariable("RECEIPT_DSP.yard_loc", efRcvDck.getText());
			display.setVariable("RECEIPT_DSP.trknum", efTrkNum.getText());

			// The receipt display form logic is created and run only after all five variables have
			// been set.
			newFrm = display.createFormLogic("RECEIPT_DSP");
			newFrm.run();
		}	
	
	}

	
	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
	XFailedRequest, XFormAlreadyOnStack {
		// Hands control to the form's interaction loop, from which the entry, exit and field
		// handlers are called.
		this.frmMain.interact();
	}
	
	/**
	 * Doubles single quotes so the value stays inside a quoted literal
	 */
	private static String escapeQuotes(Object value) {
		// Keeps a value inside the quoted literals of the MOCA commands below, e.g. O'Hare becomes
		// O''Hare; a null value comes back as null, which the callers' string concatenation
		// renders as the text null.
		return value == null ? null : value.toString().replace("'", "''");
	}
	
	
	
	
	/**
	 * Form entry and exit actions of this form
	 */
	private class UndirReceiptDisplayFormActions extends CWidgetActionAdapter {
				
        public boolean onFormEntry( IForm _frm ) throws Exception {
        	
    		log.trace("Starting onFormEntry action of form [" + frmMain.getIdentifier() + "]");
    		
    		/*  clear the form unless returning from the receipt display  */
    		
    		if ( ! display.getVariable("INIT_POLICIES.prvfrm").equals("RECEIPT_DSP"))
    		{
    					    			  
    			// Runs for every value of INIT_POLICIES.prvfrm except RECEIPT_DSP, so coming back
    			// from the receipt display keeps the last search on screen while any other arrival
    			// starts empty.
    			frmMain.clearForm();
    			
    		}
    		
    		return true; // default return action        	

        }
        
        public boolean onFormExit(IForm _form) throws Exception {
    		AFormLogic newFrm = null;
        
			// Same check and hand-off as the Done key command.
			if (efRcvId.getText().trim().length() == 0 &&
					efInvNum.getText().trim().length() == 0 &&
					efRcvDck.getText().trim().length() == 0 ) {
				frmMain.promptMessageAnyKey("RDT_ENTREQ");
				return false;
			}
			
			display.setVariable("RECEIPT_DSP.prevform", "UNDIR_RECEIPT_DSP");  
			display.setVariable("RECEIPT_DSP.rcv_id", efRcvId.getText());
			display.setVariable("RECEIPT_DSP.invnum", efInvNum.getText());
			display.setVariable("RECEIPT_DSP.yard_loc", efRcvDck.getText());
			display.setVariable("RECEIPT_DSP.trknum", efTrkNum.getText());

			newFrm = display.createFormLogic("RECEIPT_DSP");
			newFrm.run();
			
			// Both branches of this handler return false.
			return false;
		}
	
	}



	
	private class RcvIdActions extends CWidgetActionAdapter {
		

			
		@Override
		public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
	
			return true;
	     }
		
		@Override
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			
			MocaResults rs = session.getGlobalMocaResults();
                       
			boolean ret_status = false;
			
			
			
			// An empty receipt id lets the user leave the field with no lookup at all.
			if (efRcvId.getText().isEmpty()) {
				return true;
			}
			

			
			// Seeds the translated value with the raw text so the later queries have a value even
			// if translation throws.
			efRcvIdTranslated.setText(efRcvId.getText());
               
			if (efRcvId.getText().length() > 0) {
             
				try {
             	  rs = null;
             	  // Maps the entered value to a storage location in the warehouse named by
             	  // global.wh_id; only the first row is read.
             	  rs = session.executeDSQL(
             	           "get translated storage location " +
             	           "    where inpval = '" + escapeQuotes(efRcvId.getText()) + "'" +
             	           "      and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'")  ;
             	          
               rs.next();
             	    
             	  efRcvIdInpVal.setText(rs.getString("inpval"));
             	  efRcvIdTranslated.setText(rs.getString("actloc"));
             		
             	  try {
             			 // A value that translates but fails validation stops the field exit with
             			 // the error shown; this exception is caught here and never reaches the
             			 // outer catch.
             			 session.executeDSQL( 
             			 		"validate rf translated location " +
             			 		"    where inpval = '" + escapeQuotes(efRcvId.getText()) + "'" +
             			 		"      and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
             
             	  } catch (MocaException ex) {
             			display.beep();
             			frmMain.displayErrorMessage(ex);
             			return false;
             	  }
             	  			
             	  
             	} 
				
				
             	catch (MocaException ex) {
             		
             		// Any failure of the translation query falls back to the raw receipt id and
             		// the lookup carries on.
             		efRcvIdTranslated.setText(efRcvId.getText());
             	}
				
	     }
				
             try {
            	  
            	  rs = null;
            	  // Looks up the trailer by the translated value, so a scanned location that
            	  // translates resolves to its receipt.
            	  rs = session.executeDSQL(
                          "get rf receiving trailer information " +
                          "    where rcv_id = '" + escapeQuotes(efRcvIdTranslated.getText()) + "'" +
                          "      and wh_id  = '" +	escapeQuotes(display.getVariable("global.wh_id")) + "'") ;
            		
            		rs.next();
            		
            	    // More than one row means the value matches several master receipts, and the
            	    // user must enter a more specific one.
            	    if (rs.getRowCount() > 1) {
            	    		
            	    		  log.error("Multiple master receipts exist with the verification code " + 
            	                        efRcvIdTranslated.getText() + ".");
            	    		  
            	    		  display.beep();
            	              frmMain.promptMessageAnyKey("errMulReceipts");
            	              
            	              return false;
            	    		
            	    }
            	    
            	    // Replaces the typed value with the receipt id from the first row; the
            	    // tracking number is locked because it comes from the receipt.
            	    efRcvId.setText(rs.getString("rcv_id"));
            	    efRcvId.setEnabled(true);
            	    efTrkNum.setText(rs.getString("trknum"));
            	    efTrkNum.setEnabled(false);
            	    efRcvDck.setText(rs.getString("yard_loc"));
            	    efRcvDck.setEnabled(true);
            	    
            	    rs = null;
            	    // Aggregates all rcvinv rows for the tracking number into one row; max(invnum)
            	    // is the invoice only when the distinct count is 1, e.g. two invoices give
            	    // inv_count 2 and the invoice field keeps its text but stays editable.
            	    rs = session.executeDSQL(
            	"[ select count(distinct invnum) inv_count, " + 
            	"         count(distinct client_id) cli_count, " +
            	"         count(distinct supnum) sup_count, " +
            	"         max(invnum) invnum, " +
            	"         max(client_id) client_id, " +
            	"         max(supnum) supnum " +
            	"    from rcvinv " +
            	"  where trknum = '" + escapeQuotes(efTrkNum.getText()) + "' ]");
            	    
            	    rs.next();
            	    

                         
        	     // Set only after the trailer and invoice queries both succeed, since every
        	     // failure above returns first.
        	     ret_status  = true;
        	            		
        	   
            	    /* determine values for invnum. if for single invnum put it on the screen */
            	    
            	    if (rs.getInt("inv_count") == 1)  {
            	    	efInvNum.setText(rs.getString("invnum") );
            	    	efInvNum.setEnabled(true);
            	    }
            	    else {
            	    	
            	    	efInvNum.setEnabled(true);
            	    	
            	    }
            	
               
            
		   } catch (MocaException e) {

			// Any MOCA failure while fetching the trailer or its invoices ends here, clearing
			// tracking, dock and invoice but keeping the receipt id.
			display.beep();
			frmMain.promptMessageAnyKey("errInvalidRcvtrk");
			efTrkNum.clear();
			efRcvDck.clear();
			efInvNum.clear();
			return false;
		   }
         
         if (ret_status) {
        	 
        	 try {
        	      rs = null;
        	      // Looks for a trailer in status CI at the dock, joined through locmst, or a
        	      // trailer in status SUSP at that yard location.
        	      rs = session.executeDSQL(
        	      "[select 'x' " +
        	      "   from locmst, " + 
        	      "        trlr " +
        	      "  where locmst.stoloc     = '" + escapeQuotes(efRcvDck.getText()) + "'" +
        	      "    and locmst.wh_id      = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
        	      "    and trlr.stoloc_wh_id = locmst.wh_id " +
        		  "    and locmst.stoloc     = trlr.yard_loc " +
        		  "    and trlr.trlr_stat    = '" + "CI" + "' " +
        		  "UNION " +
        		  " select 'x' " +	
        		  "   from trlr " + 
        		  "  where stoloc_wh_id      = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
        		  "    and yard_loc          = '" + escapeQuotes(efRcvDck.getText()) + "'" +
        		  "    and trlr_stat         = '" + "SUSP" + "']");
        	     
        	// a checked-in or suspended trailer at this dock is rejected
        	         	   
        	         	   display.beep();
        	         	   // Reaching this line means the query returned without throwing, so the
        	         	   // dock holds such a trailer; all four visible fields are cleared and
        	         	   // the exit is refused.
        	         	   frmMain.promptMessageAnyKey("errInvalidTrlrStat");
        	         	   efRcvId.clear();  
        	         	   efTrkNum.clear();
        	         	   efRcvDck.clear();
        	         	   efInvNum.clear();
        	             	
        	         	   return false;
        	        
        	        
        	 } catch (MocaException e) {
        		 // A no-rows error is the expected outcome meaning the dock is free; any other
        		 // error is shown and blocks the exit.
        		 if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) {
        			 display.beep();
        			 frmMain.displayErrorMessage(e);
        			 return false;
        		 }
        		 
        		 
        		 // The receipt id field now holds the rcv_id copied from the trailer row.
        		 if (! efRcvId.getText().isEmpty()){
        			 
        			 /*
        			 look up work orders on this production line;
        			 receiving continues either way
        		        */
        			 try {
        				 
        				 rs = null;
        				 // Treats the translated value as a production line code in the current
        				 // warehouse.
        				 rs = session.executeDSQL(
    					            "list production lines " +
    					            "  where prdlin = '" + escapeQuotes(efRcvIdTranslated.getText()) + "'" +
                                    "    and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
        				 
        				 if ( rs != null && rs.next()) {
        					 
        					 String prdLine = "";
        					 
        					 prdLine = rs.getString("prdlin");
        					              				 
        					 if (prdLine != null && !prdLine.isEmpty()) {
        						 /* Productionline code */
        						 

    			  
        						 try {
        							  rs = null;
        							  // Counts work orders on that line; an error from this count
        							  // is swallowed and the flow goes on.
        							  rs = session.executeDSQL(
        							  " [select count('x') numbers " +
        							  "    from wkohdr " +
        							  "   where prdlin = '" + escapeQuotes(prdLine) + "' " + 
        							  "     and  wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "']");
        							  rs.next();
   													
        						} catch (MocaException ex1) {
        							
        							/* ignored */
        							
        						}
        						 

        					 }
        				 }

        					 
        			 } catch (MocaException w) {
        				 
        				 /* no rows found (-1403) is not an error here */
        				if (w.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) {
			  
        					// Other errors beep, show a message and clear the receipt id, yet the
        					// exit still proceeds to the distribution check.
        					display.beep();
        					frmMain.displayErrorMessage();
        					efRcvId.clear();
        					
        				}
        					 
        			 }
        		 }
        		 /* check for distributions on the master receipt */
	        	  try {
	        
	        		  rs = null;
	        		  // Counts distributions with timing MRC whose trknum equals the receipt id
	        		  // field; any exception other than NotFoundException propagates out of
	        		  // onFieldExit.
	        		  rs = session.executeDSQL(
	        		       "[select count(distro_id) distro_cnt " +
	        			   "  from distro, " +
	        		       "        distro_typ " +
	        			   "  where distro.trknum = '" + escapeQuotes(efRcvId.getText()) + "' " +
	        		       "    and distro_typ.distro_typ = distro.distro_typ " +
	        			   "    and distro_typ.distro_timing = '" + "MRC" + "'] ");
	        
	        		   rs.next();
	        
	        		   int distroCount = rs.getInt("distro_cnt");
	        		  
	        		   
	        		   if ( distroCount  > 0) {
	        			   
	        			           			   
	        			   // Tells the user the count, e.g. distro_cnt=3, without blocking; the
	        			   // exit succeeds either way.
	        			   frmMain.promptMessageWParms("dlgDistrosFoundOnMasterReceipt", "distro_cnt="+distroCount) ;
	        			
	        		   }
	        		   
	        			   return true;
	        
	        	} catch ( NotFoundException wx ) {
	        		
	        			// A NotFoundException from the count is treated as no distributions, so
	        			// the field exit succeeds.
	        			return true;
	        		
	        	}   		 
        		 
        	 } 
        	
         	
         } 
         
         
		return true;
        
		} // end onFieldExit
        
	} // end of RcvIdActions
		
}

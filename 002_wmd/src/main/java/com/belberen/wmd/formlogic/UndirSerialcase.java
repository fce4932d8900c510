/*
 * Drives a handheld screen where the user enters an inventory identifier and then browses the
 * serialized cases on that load. The constructor builds the form, its hidden state fields and
 * visible read-only fields, and wires one handler each to the form, the identifier field and the
 * case list. On leaving the identifier field, the entry is translated to a load number and a
 * series of queries fills the part, status, quantity and case-count fields and loads the case
 * list. Hidden fields carry the translated id, the column name and a Y/N flag between the
 * handlers. Choosing a list line, or the next key, stores the location and load in display
 * variables and opens the SERIALCASE form.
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
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;

/**
 * Each handler is an inner class, so all of them share the widget fields below and the inherited
 * frmMain, display and session.
 */
public class UndirSerialcase  extends AFormLogic{
	
	public IWidgetActionValidator	actUndirSerialcase;
    
    public IFormSegment				segDef;
    
    /**
     * The label texts are only assigned in the constructor and are not referenced after it.
     */
    private IStaticText				labLabel10; 
    
    private IStaticText				labLabel11; 
    
    private IStaticText				labLabel2; 
    
    private IStaticText				labLabel3; 
    
    private IStaticText				labLabel4; 
    
    private IStaticText				labLabel5; 
    
    private IStaticText				labLabel6; 
    
    private IStaticText				labLabel7; 
    
    private IStaticText				labLabel8; 
    
    public IEntryField				efActualInvid; 
    
    public IEntryField				efColnam; 
    
    public IEntryField				efInvid; 
    
    public IWidgetActionValidator	actInvid;
    
    public ITextSelection			efList; 
    
    public IWidgetActionValidator	actList;
    
    public IEntryField				efLodnum; 
    
    public IEntryField				efMxdprt; 
    
    public IEntryField				efMxdsts; 
    
    public IEntryField				efNumcas; 
    
    public IEntryField				efStoloc; 
    
    public IEntryField				efTermTypFld; 
    
    public IEntryField				efTmpSubnum; 
    
    public IEntryField				efTmpflg; 
    
    public IEntryField				efUntqty; 
    
    public ICommand					cmdFkeyBack; 
    
    public ICommand                 cmdFkeyNext; 
    
    /**
     * Message key shown by every failure prompt, whether translation fails, a list command fails,
     * or the column name is not one of the accepted kinds.
     */
    public static final String      ERR_INV_INVID                   = "errInvalidInvtid"; 
    
    /**
     * Creates a new instance of a <code>UndirSerialcase</code>
     * 
     * @param _display the display on which the form is presented
     * @throws Exception
     */
    public UndirSerialcase(IDisplay _display) throws Exception {
        // The superclass must run first, because the lines below use display and assign frmMain.
        super(_display);

        // The same form name is used again when the identifier handler runs a fresh copy of this
        // screen.
        frmMain = display.createForm("UNDIR_SERIALCASE"); 

        
        // The form handler must be attached before onFormEntry can fill the terminal type that the
        // case list query reads.
        actUndirSerialcase = new UndirSerialcaseActions();
        frmMain.addWidgetAction(actUndirSerialcase);
        // All widgets live in this one segment, and the order of the create calls below sets their
        // order on the form.
        segDef = frmMain.createSegment("segDef",false); 

        // These six hidden fields are not shown to the user; they hold state that later handlers
        // read, such as the translated id in actual_invid and the Y/N result in tmpflg.
        efLodnum = segDef.createEntryField("lodnum"); 
        efLodnum.setVisible(false); 
        
  
        efColnam = segDef.createEntryField("colnam"); 
        efColnam.setVisible(false); 
        
        efTermTypFld = segDef.createEntryField("term_typ_fld"); 
        efTermTypFld.setVisible(false); 
        
        efActualInvid = segDef.createEntryField("actual_invid"); 
        efActualInvid.setVisible(false); 
        
        efTmpflg = segDef.createEntryField("tmpflg"); 
        efTmpflg.setVisible(false); 
        
        efTmpSubnum = segDef.createEntryField("tmp_subnum"); 
        efTmpSubnum.setVisible(false); 
                
        // Only invid is enabled and required; stoloc, untqty, numcas, mxdprt and mxdsts are
        // display-only and are filled by the identifier handler.
        frmMain.setTitle("ttlUndirSerialCaseDsp"); 
        labLabel2 = segDef.createStaticText("Label2"); 
        efInvid = segDef.createEntryField("invid"); 
        efInvid.setEnabled(true); 
        efInvid.setVisible(true); 
        efInvid.setEntryRequired(true); 
        // Field exit on invid starts the whole lookup chain, so the other visible fields stay
        // empty until an identifier is entered.
        actInvid = new InvidActions();
        efInvid.addWidgetAction(actInvid);
        labLabel3 = segDef.createStaticText("Label3"); 
        efStoloc = segDef.createEntryField("stoloc"); 
        efStoloc.setEnabled(false); 
        efStoloc.setVisible(true); 
        efStoloc.setEntryRequired(false); 
        labLabel10 = segDef.createStaticText("Label10"); 
        efUntqty = segDef.createEntryField("untqty"); 
        efUntqty.setEnabled(false); 
        efUntqty.setVisible(true); 
        efUntqty.setEntryRequired(false); 
        labLabel4 = segDef.createStaticText("Label4"); 
        efNumcas = segDef.createEntryField("numcas"); 
        efNumcas.setEnabled(false); 
        efNumcas.setVisible(true); 
        efNumcas.setEntryRequired(false); 
        labLabel5 = segDef.createStaticText("Label5"); 
        efMxdprt = segDef.createEntryField("mxdprt"); 
        efMxdprt.setEnabled(false); 
        efMxdprt.setVisible(true); 
        efMxdprt.setEntryRequired(false); 
        labLabel7 = segDef.createStaticText("Label7"); 
        efMxdsts = segDef.createEntryField("mxdsts"); 
        efMxdsts.setEnabled(false); 
        efMxdsts.setVisible(true); 
        efMxdsts.setEntryRequired(false); 
        labLabel6 = segDef.createStaticText("Label6"); 
        // The list is named "list" so that the query ending in "into :list" fills it; auto-accept
        // makes a single choice fire its exit handler without a separate confirm.
        efList = segDef.createTextSelection("list"); 
        efList.setEnabled(true); 
        efList.setVisible(true); 
        efList.setCompact(false); 
        efList.setShowSelection(false); 
        efList.setAutoAccept(true); 
        actList = new ListActions();
        efList.addWidgetAction(actList);
        
        
        // Removing the stock tools and cancel commands leaves the two function-key commands below
        // as the only ways to act besides the fields.
        frmMain.unbind(frmMain.getToolsCommand());
        
        // Both commands are hidden but bound to keys, so they work from the keyboard without
        // taking space on the small screen.
        cmdFkeyNext = new FkeyNextCommand();
        cmdFkeyNext.setVisible(false);
        frmMain.bind(cmdFkeyNext);
        cmdFkeyNext.bind(WMDConstants.VK_FKEY_NEXT);

        frmMain.unbind(frmMain.getCancelCommand());


        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        
        
        
    }

    /**
     * Doubles single quotes so a value can be placed inside a quoted literal of a command
     */
    private static String escape(String value) {
        // Used on every value put inside quotes in a command string; for example A'1 becomes A''1.
        // A null stays null, and string concatenation then inserts the word null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Implementation of the &lt;fkey_back&gt; command which clears the form and,
     * when no identifier is entered, goes back to the previous form
     */
    private class FkeyBackCommand extends ACommand {
        /**
         * Fixed value for the serialization identifier that ACommand expects.
         */
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            // The arguments give the command name, a short name, a label key and the key character
            // used for the command.
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1'); 
        }

        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack {
        	
        	// With no identifier entered the form is cleared and the previous form is returned to;
        	// with an identifier, only the clear after the if runs, so the user stays here to
        	// enter a new one.
        	if (CMtfUtil.length(efInvid) == 0) {
    			frmMain.clearForm();
    		frmMain.formBack();
    		}
        	// Runs on both paths, so the screen is empty whether or not formBack was reached.
        	frmMain.clearForm();

         }
    }
    
    /**
     * Implementation of the &lt;fkey_next&gt; command which opens the serialized case form
     */
    private class FkeyNextCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyNextCommand() {
            // Same argument layout as the back command, with its own label key and key character.
            super("cmdFkeyNext", "FkeyNext", "lblFkeyNext", '2'); 
        }

        @Override
        public void execute(IContainer _container) throws NullPointerException,
                ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
                XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
            
          AFormLogic newFrm = null;
          
          // Nothing happens unless the identifier check returns 1; unlike the list query in the
          // field handler, the command below passes no term_typ and no lincnt.
          if (CMtfUtil.length(efInvid) == 1) {
              display.setVariable("SERIALCASE.stoloc", efStoloc.getText());
              display.setVariable("SERIALCASE.lodnum", efLodnum.getText());
              
              try{
              // The result of this call is not read here. On a MocaException the error is shown
              // and SERIALCASE does not open.
              session.executeDSQL("list rf serialized cases for load where id = '"+escape(efActualInvid.getText())+"' and wh_id = '"+escape(display.getVariable("global.wh_id"))+"' ");
             }catch(MocaException e){
                display.beep();
                frmMain.promptMessageAnyKey (ERR_INV_INVID);
                frmMain.resetMessageLine();
                return;
            }
              // SERIALCASE reads its location and load from the two display variables set above,
              // so they must be set before it is created.
              newFrm = display.createFormLogic("SERIALCASE");
              newFrm.run();
          }
        }
    }
    
    /**
     * Implementation of the Action for field Invid
     */
    private class InvidActions extends CWidgetActionAdapter {
        /**
         * Returns false only when translation fails and true on every other path, including after
         * a fresh copy of this form has been run.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
         
        	
        	AFormLogic             newFrm             = null; 
        	MocaResults            rs                 = session.getGlobalMocaResults(); 
    		int                    retStatus          = 0;


    		// Beep and processing message come before the queries because each query waits on the
    		// server before the fields change.
    		display.beep();
    		frmMain.displayMessage("stsProcessing");

 
            // An empty entry clears the form and skips translation, so colnam is not set here and
            // tmpflg below stays N, which leads to the rerun at the end.
            if (CMtfUtil.length (efInvid) == 0) {
    			frmMain.clearForm();
    		}
    		// The translation path runs only when the length check returns 1.
    		if (CMtfUtil.length (efInvid) == 1) {
    			

    			try 
    			{
    			rs = null;
                retStatus = 0;
                
    			 // Each query uses the same pattern: a MocaException sets retStatus to its error
    			 // code and leaves rs null; on success the rows are read through getResults and
    			 // the session's global results rather than from the returned object.
    			 rs = session.executeDSQL (
                 "get translated inventory identifier where id = '"+escape(efInvid.getText())+"'"+" and "+"wh_id = '"+escape(display.getVariable("global.wh_id"))+"'");
    			} catch (MocaException e){ 
    	            retStatus = e.getErrorCode(); 
    	            	
    			}
    	            // A non-zero status from getResults here also counts as a failure and triggers
    	            // the prompt below.
    	            if (rs != null && retStatus == 0)
    	            {
    	                retStatus = CMtfUtil.getResults (display);
    	                rs = session.getGlobalMocaResults(); 
    	            }

    	            // On any failure the error is prompted before the rerun, so the user sees why
    	            // the screen restarts.
    	            if (retStatus != 0)
    	              
    	            {	  display.beep();
    			      frmMain.promptMessageAnyKey (ERR_INV_INVID);
    			      frmMain.resetMessageLine();
    			      
    			       // After a failed translation, a new copy of this form is run. Once run
    			       // returns, the handler ends without reading the failed results.
    			       newFrm = display.createFormLogic("UNDIR_SERIALCASE");
    				   newFrm.run();
    				   return false;
    	            }
    	            
    				// The translated load number replaces what was typed, and actual_invid keeps
    				// that translation for every later query in this handler and in the other
    				// handlers.
    				efActualInvid.setText(CMtfUtil.getValue (rs, "lodnum"));
    				efInvid.setText(CMtfUtil.getValue (rs, "lodnum"));
    		     	efColnam.setText(CMtfUtil.getValue (rs, "colnam"));
    	            
    		}
    		// tmpflg starts at N and becomes Y when verify returns 1 for colnam against any of
    		// five column names; only then do the load queries below run.
    		efTmpflg.setText("N");
             if(CMtfUtil.verify(efColnam.getText(), "lodnum") == 1)
              efTmpflg.setText("Y");
             if(CMtfUtil.verify(efColnam.getText(), "subnum") == 1)
                 efTmpflg.setText("Y");
             if(CMtfUtil.verify(efColnam.getText(), "dtlnum") == 1)
                 efTmpflg.setText("Y");
             if(CMtfUtil.verify(efColnam.getText(), "loducc") == 1)
                 efTmpflg.setText("Y");
             if(CMtfUtil.verify(efColnam.getText(), "subucc") == 1)
                 efTmpflg.setText("Y");
             
             // Everything in this block depends on actual_invid holding the translated load number
             // set above.
             if(CMtfUtil.verify(efTmpflg.getText(), "Y") == 1){
             	try 
    			{
    			rs = null;
                retStatus = 0;
                
    			 // Oracle decode maps the distinct part count: 0 gives an empty string, 1 gives
    			 // five spaces, and any other count gives "(MXD)". For example three distinct
    			 // parts on the load show "(MXD)".
    			 rs = session.executeDSQL ("[select decode(count(distinct invdtl.prtnum), 0, '',"+
                         "1, '     ', '(MXD)') mxdprt from invdtl, invsub" +
                         " where invsub.lodnum = "+ "'"+escape(efActualInvid.getText())+"'"+" and invsub.subnum = invdtl.subnum ]");
    			} catch (MocaException e){ 
    	            retStatus = e.getErrorCode(); 
    	            	
    			}
    	            if (rs != null && retStatus == 0)
    	            {
    	                retStatus = CMtfUtil.getResults (display);
    	                rs = session.getGlobalMocaResults(); 
    	            }

    	           
    				
    		     	efMxdprt.setText(CMtfUtil.getValue (rs, "mxdprt"));
    		     	
    		     	// When verify returns 0 against "(MXD)", a second query fetches the distinct
    		     	// part number, so a load with one part shows that part instead of blank
    		     	// spaces.
    		     	if (CMtfUtil.verify(efMxdprt.getText(),"(MXD)") == 0)
    		     	{
    		     		try
    		     		{
    		     			rs = null;
    		                retStatus = 0;
    		                
    		     			// Without the count filter this query can return several rows;
    		     			// getValue then picks the value it returns for mxdprt.
    		     			rs = session.executeDSQL ("[select distinct (invdtl.prtnum) mxdprt from invdtl, invsub" +
    		                         " where invsub.lodnum = "+ "'"+escape(efActualInvid.getText())+"'"+" and invsub.subnum = invdtl.subnum ]");
    		     		}catch (MocaException e){ 
    		                retStatus = e.getErrorCode(); 
    		                	
    		     		}
    		            if (rs != null && retStatus == 0)
    		            {
    		                retStatus = CMtfUtil.getResults (display);
    		                rs = session.getGlobalMocaResults(); 
    		            }
    		     	}
    		     	
    		     	// Set after the if, so in the mixed case it writes the decode result again
    		     	// from the first query.
    		     	efMxdprt.setText(CMtfUtil.getValue (rs, "mxdprt"));
    		     	
    		     	/** get the inventory status **/
    		     	
    		     	try 
    			{
    			rs = null;
                retStatus = 0;
                
    			 // Same decode rule as for parts, applied to inventory status: more than one
    			 // distinct status shows "(MXD)".
    			 rs = session.executeDSQL ("[select decode(count(distinct invdtl.invsts), 0, '',"+
                         "1, '     ', '(MXD)') mxdsts from invdtl, invsub" +
                         " where invsub.lodnum = "+ "'"+escape(efActualInvid.getText())+"'"+" and invsub.subnum = invdtl.subnum ]");
    			} catch (MocaException e){ 
    	            retStatus = e.getErrorCode(); 
    	            	
    			}
    	            if (rs != null && retStatus == 0)
    	            {
    	                retStatus = CMtfUtil.getResults (display);
    	                rs = session.getGlobalMocaResults(); 
    	            }

    	           
    				
    		     	efMxdsts.setText(CMtfUtil.getValue (rs, "mxdsts"));
    		     	
    		     	// Unlike the part field, the status field is written a second time only inside
    		     	// this branch.
    		     	if (CMtfUtil.verify(efMxdsts.getText(),"(MXD)") == 0)
    		     	{
    		     		try
    		     		{
    		     			rs = null;
    		                retStatus = 0;
    		                
    		     			rs = session.executeDSQL ("[select distinct (invdtl.invsts) mxdsts from invdtl, invsub" +
    		                         " where invsub.lodnum = "+ "'"+escape(efActualInvid.getText())+"'"+" and invsub.subnum = invdtl.subnum ]");
    		     		}catch (MocaException e){ 
    		                retStatus = e.getErrorCode(); 
    		                	
    		     		}
    		            if (rs != null && retStatus == 0)
    		            {
    		                retStatus = CMtfUtil.getResults (display);
    		                rs = session.getGlobalMocaResults(); 
    		            }
    		            
    		            efMxdsts.setText(CMtfUtil.getValue (rs, "mxdsts"));
    		     	}
    		     	
    		     	/**get the num case details **/
    		     	
    		     	try 
    			{
    			rs = null;
                retStatus = 0;
                
    			 // Grouping by location and load gives one row per location holding this load,
    			 // with untqty as the summed units and numcas as the count of distinct subloads;
    			 // for example two subloads holding 5 and 7 units show 12 units and 2 cases.
    			 rs = session.executeDSQL ("[select invlod.stoloc, invlod.lodnum, sum(invdtl.untqty) untqty, count(distinct invsub.subnum) numcas"+
                         " from invdtl, invsub, invlod where invlod.lodnum = "+"'"+escape(efActualInvid.getText())+"'"+
                         " and invlod.lodnum = invsub.lodnum and invlod.wh_id = "+ "'"+escape(display.getVariable("global.wh_id"))+"'" +
                         " and invsub.subnum = invdtl.subnum group by invlod.stoloc, invlod.lodnum order by invlod.stoloc, invlod.lodnum]");
    			} catch (MocaException e){ 
    	            retStatus = e.getErrorCode(); 
    	            	
    			}
    	            if (rs != null && retStatus == 0)
    	            {
    	                retStatus = CMtfUtil.getResults (display);
    	                rs = session.getGlobalMocaResults(); 
    	            }

    	           efStoloc.setText(CMtfUtil.getValue (rs, "stoloc"));
    	           efUntqty.setText(CMtfUtil.getValue (rs, "untqty"));
    	           efNumcas.setText(CMtfUtil.getValue (rs, "numcas"));
    		     	
    	           // The temporary subload field is emptied before each new case list, so a value
    	           // from an earlier load does not carry over.
    	           efTmpSubnum.clear();
    	           
    	           // Sets which column of each row the list returns when a line is chosen, which
    	           // must happen before the list is filled.
    	           CMtfUtil.setReturnColumn(efList, "lincnt_txt");
    	           
    	           try 
        			{
        			rs = null;
                    retStatus = 0;
                    
        			 // The term_typ filter uses the code that onFormEntry put in term_typ_fld from
        			 // the terminal type.
        			 rs = session.executeDSQL ("list rf serialized cases for load where id = '"+escape(efActualInvid.getText())+"'"+" and wh_id = "+
        					 "'"+escape(display.getVariable("global.wh_id"))+"' and "+" term_typ = "+"'"+escape(efTermTypFld.getText())+"' into :list");
        			} catch (MocaException e){ 
        	            retStatus = e.getErrorCode(); 
        	            	
        			}
        	            if (rs != null && retStatus == 0)
        	            {
        	                retStatus = CMtfUtil.getResults (display);
        	                rs = session.getGlobalMocaResults(); 
        	            }
        	            
        	      }          
             
             // Flag N means the identifier did not resolve to one of the accepted column kinds, so
             // an entered value gets the error prompt and an empty one clears the form.
             if(CMtfUtil.verify(efTmpflg.getText(), "Y") == 0){ 
               
            	if (CMtfUtil.length (efInvid) == 1) {
        	    display.beep();
            	frmMain.promptMessageAnyKey (ERR_INV_INVID);
                frmMain.resetMessageLine();
                }
            	
            	
            	if (CMtfUtil.length (efInvid) == 0) {
        			frmMain.clearForm();
        		}
            	
            	frmMain.resetMessageLine();
               
             	// A fresh copy of this form runs for a new entry; when it returns, this handler
             	// continues to reset the message line and returns true.
             	newFrm = display.createFormLogic("UNDIR_SERIALCASE");
 				newFrm.run();
             }
             
             frmMain.resetMessageLine();
             
           return true;
        }
      
    }
    
    
    
    
    /**
     * Implementation of the Action for field List
     */
    private class ListActions extends CWidgetActionAdapter {
        /**
         * Acts only after the identifier handler has set tmpflg to Y; otherwise it returns true
         * and the screen stays as it is.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
        	
        	 AFormLogic         newFrm         = null; 
        	
        	 // Requires that the length check on the global return string returns 1, which the
        	 // list's selection is expected to supply.
        	 if (CMtfUtil.verify (efTmpflg.getText(),"Y") == 1 && CMtfUtil.length (display.getVariable ("global.retstr")) == 1) {
        	 
        	 try{
     	     // Narrows the case list to the selected line before SERIALCASE opens. On a
     	     // MocaException the error is shown and SERIALCASE does not open.
     	     session.executeDSQL("list rf serialized cases for load where id = '"+escape(efActualInvid.getText())+"' and wh_id = '"+escape(display.getVariable("global.wh_id"))+"' and lincnt = '"+escape(display.getVariable("global.retstr"))+"' ");
        	 }catch(MocaException e){
        		 display.beep();
        		 frmMain.promptMessageAnyKey (ERR_INV_INVID);
        		 frmMain.resetMessageLine();
        		 return false;
        	 }
        	 
        	 // These variables are set only after the narrowed query succeeds, so a failed query
        	 // leaves them as they were.
        	 display.setVariable("SERIALCASE.stoloc", efStoloc.getText());
             display.setVariable("SERIALCASE.lodnum", efLodnum.getText());
        	 
        	 newFrm         = display.createFormLogic("SERIALCASE");
      	     newFrm.run();
        	 }
        	
        
            return true;
        }
    }
    
    /**
     * Implementation of the Action for the Undirected Serialcase Form
     */
    private class UndirSerialcaseActions extends CWidgetActionAdapter {
        /**
         * Runs each time the form is shown and sets term_typ_fld to N for a handheld terminal and
         * W for a vehicle terminal, leaving it unchanged for any other type.
         */
        public boolean onFormEntry(IForm _frm) throws Exception {
             // The comparison ignores case, so HandHeld or HANDHELD also match.
             if(session.getGlobalVar("TERMINAL_TYPE").equalsIgnoreCase("handheld"))
            	 efTermTypFld.setText("N");
             if(session.getGlobalVar("TERMINAL_TYPE").equalsIgnoreCase("vehicle"))
            	 efTermTypFld.setText("W");
            
            
            return true;
        }
    
        /**
         * Returns false on every exit and does no work of its own.
         */
        public boolean onFormExit(IForm _frm) throws Exception {
            return false;
        }
    }
    
    /**
     * Runs the form
     * 
     * @throws XInvalidState
     * @throws XInvalidRequest
     * @throws XInvalidArg
     * @throws XFailedRequest
     * @throws XFormAlreadyOnStack
     */
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack {
        // run adds no setup of its own; all widgets, handlers and key bindings were wired in the
        // constructor, so the instance must be fully constructed before run is called.
        frmMain.interact();
    }
}

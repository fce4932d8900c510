package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CDisplayItem;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.CWidgetEvent;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.ITranslation;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import org.apache.log4j.Logger;

public class StartStopWorkOrder extends AFormLogic {
	
	public StartStopWorkOrder(IDisplay _display) throws Exception {
		super(_display);
		// instantiate widget forms
		frmMain = display.createForm("START_STOP_WKO");
		actStartStopWko = new StartStopWorkOrderActions();
		frmMain.addWidgetAction(actStartStopWko);
		
		segDef = frmMain.createSegment("segDef", false);
		
		// Product number
		efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
		efPrtnum.setEnabled(true);
		efPrtnum.setVisible (true);
		efPrtnum.setEntryRequired(false);
		actPrtnum = new PrtnumActions();
		efPrtnum.addWidgetAction(actPrtnum);
		
		// prt_client_id - hidden field
		efPrtClientId = segDef.createEntryField("prt_client_id");
		efPrtClientId.setVisible(false);
		
		// Production line
		efPrdlin = segDef.createEntryField("prdlin", "Lblprdlin");
		efPrdlin.setEnabled(true);
		efPrdlin.setVisible (true);
		efPrdlin.setEntryRequired(true);
		actPrdlin = new PrdlinActions();
		efPrdlin.addWidgetAction(actPrdlin);
		
		tsValueList = segDef.createTextSelection("valueList");
		tsValueList.setVisible(false);
		actValueList = new ValueListActions();
		tsValueList.addWidgetAction(actValueList);

		
		// Use this entry field to show the current selected order in the list and total amount	
		efCurSelected = segDef.createEntryField("curSelected", "lblOf");
		efCurSelected.setEnabled(false);
		efCurSelected.setVisible(false);
		efCurSelected.setEntryRequired(false);
		
		efTotalQty = segDef.createEntryField("totalQty", "lblOf");
		efTotalQty.setEnabled(false);
		efTotalQty.setVisible(false);
		efTotalQty.setEntryRequired(false);

		// Disassociate the default cancel command
		frmMain.unbind(frmMain.getCancelCommand());
		
        // customize a back command (e.g. clear out <product number>)
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

	}
	@Override
	public void run() 
		throws XInvalidState,
			XInvalidRequest,
			XInvalidArg,
			XFailedRequest, 
			XFormAlreadyOnStack
	{
		frmMain.interact();
	}
	
	public boolean formReturn;
	
	// Current selected tag start with 1
	private int curNumber;
	// Total Tags in list
	private int curTotal;
	
	// One indicator used to switch between list display and product number entry
	public boolean listDspFlag = false;
	
	public boolean startedFlag = false;
	
	
	public IFormSegment segDef;
	public IEntryField efPrtnum;
	public IWidgetActionValidator actPrtnum;
	public IEntryField efPrtClientId;
	public IEntryField efPrdlin;
	public IWidgetActionValidator actPrdlin;
	public ITextSelection tsValueList;
	public IWidgetActionValidator actValueList;
	public ICommand cmdFkeyBack;
	public IWidgetActionValidator actStartStopWko;
	public String dynamicTitle;
	public IEntryField efCurSelected;
	public IEntryField efTotalQty;
	
	// Doubles single quotes so entered text stays inside its quoted literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	private class FkeyBackCommand extends ACommand {
        
		private static final long serialVersionUID = 0L;

		public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }
                
        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack {
            if (listDspFlag) {
            	listDspFlag = false;
            	frmMain.clearForm();
            	efPrdlin.setVisible(true);
            	efPrtnum.setVisible(true);
            	efPrtnum.setFocus();
            	tsValueList.setVisible(false);
            	efCurSelected.setVisible(false);
            	efTotalQty.setVisible(false);
            } else {
	            frmMain.clearForm();
	            frmMain.formBack();
            }
        }
	
	}
	
	// Check the prtnum input, if nonexist, give error message
	// Otherwise, if exactly one production line has work orders for the part, use it as the default value
	private class PrtnumActions extends CWidgetActionAdapter {
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			MocaResults rs = session.getGlobalMocaResults();
			String cmd = null;
			
			if (efPrtnum.getText().equals(""))
				return true;
			
			try {
				cmd = 		" [ select 'x' " +
				"     from prtmst_view " + 	
				"    where prtnum = '" + escapeSql(efPrtnum.getText()) + "'" +
				"      and wh_id = '" + display.getVariable("global.wh_id") + "'" +
				" " + 
				"  UNION " + 
				" " + 
		        "  select 'x' " + 
		        "    from alt_prtmst " +
		        "   where prtnum = '" + escapeSql(efPrtnum.getText()) + "']";
				rs = session.executeDSQL(cmd);
				rs.next();
			}
			catch (MocaException e)
			{
				display.beep();
				frmMain.promptMessageAnyKey("errInvalidPrtnum");
				efPrtnum.clear();
				return false;
			}
						
			try {
				cmd = 		" [select distinct wkohdr.prdlin " + 
				"    from wkohdr " +
				"    left join wko_typ " +
				"      on wkohdr.wh_id = wko_typ.wh_id " + 
				"     and wkohdr.wko_typ = wko_typ.wko_typ " +
				"   where wko_typ.disass_flg = 0 " + 
				"     and wkohdr.prtnum = '" + escapeSql(efPrtnum.getText()) + "'" +
				"     and wkohdr.wh_id = '" + display.getVariable("global.wh_id") + "'" +
				" UNION " + 
				" " +
				" select distinct wkohdr.prdlin " + 
                "    from wkohdr " + 
                "    left join wko_typ " + 
                "      on wkohdr.wh_id = wko_typ.wh_id " + 
                "     and wkohdr.wko_typ = wko_typ.wko_typ " + 
                "    left join wkodtl " + 
                "      on wkodtl.wkonum = wkohdr.wkonum " + 
                "     and wkodtl.client_id = wkohdr.client_id " + 
                "     and wkodtl.wkorev = wkohdr.wkorev " + 
                "     and wkodtl.wh_id = wkohdr.wh_id " + 
                "   where wko_typ.disass_flg = 1 " + 
                "     and wkodtl.prtnum = '" + escapeSql(efPrtnum.getText()) + "'" +
                "     and wkodtl.wh_id = '" + display.getVariable("global.wh_id") + "']";
				rs = session.executeDSQL(cmd);
				rs.next();
	            if (rs.getRowCount() == 1) {
	            	efPrdlin.setText(rs.getString("prdlin"));
	            }
	            
				return true;
			}
			catch (MocaException e) {
				display.beep();
				frmMain.promptMessageAnyKey("errNoMatchedWorkOrder");
				return false;
			}
		}
	}
	
	// Check production line on field exit
	private class PrdlinActions extends CWidgetActionAdapter {
		public boolean onFieldExit(IInteractiveWidget _ef)	throws Exception	{
			String cmd = null;
			
			//validate the Prdlin input field
			if (!validateProductionLine())
				return false;
			
			// MSG1 (error - no WKOs exist for production line.)
			// Set the content for the value list at the same time (while doing product line validation)
			if (setValueListContent() == false)
			{
				display.beep();
				try {
					cmd = 	String.format("%s",
				" list work orders for production line " + 
                "       where wh_id = '" + display.getVariable("global.wh_id") + "'" +
                "         and start_flg = " + (startedFlag ? 0 : 1) + 
                "         and prdlin = '" + escapeSql(efPrdlin.getText()) + "'");
	                if (efPrtnum.getText().length() > 0) {
	                	cmd = String.format("%s",
	                			cmd + " and prtnum = '" + escapeSql(efPrtnum.getText()) + "'");
	                }
	               
					session.executeDSQL(cmd);
					
				} catch (MocaException e) {
					frmMain.promptMessageAnyKey("errNoWkosExist");
					efPrdlin.clear();
					return false;
				}
				if (!startedFlag)
					frmMain.promptMessageAnyKey("stsAllWkoHaveBeenStarted");
				else
					frmMain.promptMessageAnyKey("stsAllWkoHaveBeenStopped");
				
				efPrdlin.clear();
				return false;
			}
			
			// update current selected number
			efCurSelected.setText(Integer.toString(curNumber));
			// total number of List item
			efTotalQty.setText(Integer.toString(curTotal));
			
			efPrdlin.setVisible(false);
        	efPrtnum.setVisible(false);
        	tsValueList.setVisible(true);
        	efCurSelected.setVisible(true);
            efTotalQty.setVisible(true);
            listDspFlag = true;
			
			return true;
			
		}
	}
	
	// Start or Stop the work order from the list
	private class ValueListActions extends CWidgetActionAdapter {
		public boolean onFieldExit(IInteractiveWidget _ef)	throws Exception	{
			MocaResults rs = session.getGlobalMocaResults();
			AFormLogic newFrm = null;
			
			String prevform;
			String values = tsValueList.getSelectedItem();	
			log.trace("ReceiptDsp: Values returned = "+values);
			String[] valueList = values.split("\\|");
			if( valueList.length != 7 ) {
				efPrdlin.clear();
				log.trace("Can not split the values "+values+" into two tokens. Wrong format!");
				return(false);
			} 

			// Start the selected WKO. Then refresh the 
			// list to show all remaining WKOs that can be started.
			log.trace("Try to start Work Order ? " + startedFlag);
			if (!startedFlag) {
				try {
					rs = null;
					rs = session.executeDSQL(
							"  process work order start " +
							"    where prdlin = '" + valueList[1] + "'" +
							"      and wkonum = '" + valueList[2] + "'" +
							"      and wkorev = '" + valueList[5] + "'" +
							"      and client_id = '" + valueList[3] + "'" +
							"      and wh_id = '" + display.getVariable("global.wh_id") + "'");
					rs.next();
					display.beep();
					frmMain.promptMessageAnyKey("stsWkoStartedSuccessfully");
				}
				catch (MocaException e) {
					display.beep();
					frmMain.displayErrorMessage(e);
					
				}
			}
			// Otherwise stop the selected WKO. Then refresh the 
			// list to show all remaining WKOs that can be stopped.
			else {
				try {
					rs = null;
					rs = session.executeDSQL(
							"process work order stop " +
							"  where prdlin = '" + valueList[1] + "'" +
							"    and wkonum = '" + valueList[2] + "'" +
							"    and wkorev = '" + valueList[5] + "'" +
							"    and client_id = '" + valueList[3] + "'" +
							"    and reacod = '" + "PRDLIN-HOLD" + "'" +
							"    and wh_id = '" + display.getVariable("global.wh_id") + "'");
					rs.next();
					display.beep();
					frmMain.promptMessageAnyKey("stsWkoStoppedSuccessfully");
				}
				catch (MocaException e) {
					display.beep();
					frmMain.displayErrorMessage(e);
					
				}	
			}
			
			// When reached from undirected assembly or identify load,
			// reset this form and run undirected assembly
			prevform = display.getPreviousFormOnStack().getIdentifier();
			if(prevform.equals("UNDIR_ASSEMBLY") || 
			   prevform.equals("IDENTIFY_LOAD"))
			{
				listDspFlag = false;
	        	frmMain.clearForm();
	        	efPrdlin.setVisible(true);
	        	efPrtnum.setVisible(true);
	        	efPrtnum.setFocus();
	        	tsValueList.setVisible(false);
	        	efCurSelected.setVisible(false);
	        	efTotalQty.setVisible(false);
			    frmMain.clearForm();
			    newFrm = display.createFormLogic("UNDIR_ASSEMBLY");
			    newFrm.run();
			}

			
			if (setValueListContent() == false)
			{
				display.beep();
				if (!startedFlag)
					frmMain.promptMessageAnyKey("stsAllWkoHaveBeenStarted");
				else
					frmMain.promptMessageAnyKey("stsAllWkoHaveBeenStopped");
				
				efPrdlin.clear();
				
				listDspFlag = false;
	        	frmMain.clearForm();
	        	efPrdlin.setVisible(true);
	        	efPrtnum.setVisible(true);
	        	efPrtnum.setFocus();
	        	tsValueList.setVisible(false);
	        	efCurSelected.setVisible(false);
	        	efTotalQty.setVisible(false);
				
				return true;
			}

			// update current selected number
			efCurSelected.setText(Integer.toString(curNumber));
			// total number of List item
			efTotalQty.setText(Integer.toString(curTotal));

			frmMain.refresh();
			throw new XFormAlreadyOnStack(frmMain.getIdentifier(), MtfConstants.EFlow.EXECUTE_FORM);
		}
		
		public boolean onProcessEvent(IInteractiveWidget ef, CWidgetEvent ev) throws Exception
		{
		    String evCode = ev.getCode();
		
		    if ("scrollUp".equals(evCode))
		    {
		    	log.debug(String.format("onProcesEvent %s perform up action", ef.getUniqueId()));
		    	if (curNumber <= 1)
		    		return true;
		    	curNumber = curNumber - 1;
		    	efCurSelected.setText(Integer.toString(curNumber));
		    	frmMain.refresh();
		    } 
		    else if ("scrollDown".equals(evCode))
		    {
		    	log.debug(String.format("onProcesEvent %s perform down action", ef.getUniqueId()));
		    	if (curNumber >= curTotal)
		    		return true;
		    	curNumber = curNumber + 1;
		    	efCurSelected.setText(Integer.toString(curNumber));
		    	frmMain.refresh();
		    }

		    return true;
		    }
	}
	
	private class StartStopWorkOrderActions extends CWidgetActionAdapter
	{
		public boolean onFormEntry(IForm _frm) throws Exception {
			MocaResults rs = null;
			
			// Instantiate and set the filter on the translator for prtnum.
	        ITranslation prtnumTranslator =
    	        efPrtnum.getTranslator();

	        if (prtnumTranslator instanceof CDisplayItem)
	        {
	            ((CDisplayItem)prtnumTranslator).setFilterCriteria("wh_id = '"
	                    + display.getVariable("global.wh_id") + "'");
	        }

			if ((display.getVariable("UNDIR_MENU.exec_parm")).equals("START_WKO"))
			{
				startedFlag = false;
				dynamicTitle = "ttlStartWorkOrder";
			}
			else if ((display.getVariable("UNDIR_MENU.exec_parm")).equals("STOP_WKO"))
			{
				startedFlag = true;
				dynamicTitle = "ttlStopWorkOrder";
			}
			
			try
			{
				rs = null;
				rs = session.executeDSQL("    get rdt mls catalog " +
						 				 "      where mls_id = ['" + dynamicTitle + "']" +
						 				 "        and prod_id = 'LES'" +
						 				 "        and addon_id = '" + display.getSession().getGlobalVar("ADDON_ID") + "'" +
						 				 "        and locale_id = '" + display.getVariable("global.locale_id") + "'" +
						 				 "        and appl_id = 'LES'" +
						 				 "        and frm_id = 'LES'");
				rs.next();
				_frm.setTitle(rs.getString("mls_text"));
			}
			catch(MocaException ex)
			{
				// keep the default title
			}
			
			efPrtnum.setEnabled(true);
			
			// If a production line is already filled in, validate it and
			// display the corresponding work order list
			if (efPrdlin.getText().length() > 0)
			{
				// prdlin validation
				try
		    	{
					rs = null;
		    		rs = session.executeDSQL("[select 'x' " +
		    								"   from prdlin_mst " +
		    								"  where prdlin='" + escapeSql(efPrdlin.getText()) + "' " +
		    								"    and wh_id='" + display.getVariable("global.wh_id") + "']");
		    		rs.next();
		    	}
		    	catch (MocaException e)
		    	{
		    		display.beep();
		            frmMain.promptMessageAnyKey("errInvalidPrdlin");
		  	      	return false;
		    	}
				
		    	if (setValueListContent() == false)
				{
		    		display.beep();
					frmMain.promptMessageAnyKey("errNoWkosExist");
					efPrdlin.clear();
					return false;
				}
		    	// update current selected number
				efCurSelected.setText(Integer.toString(curNumber));
				// total number of List item
				efTotalQty.setText(Integer.toString(curTotal));
				
				efPrdlin.setVisible(false);
	        	efPrtnum.setVisible(false);
	        	tsValueList.setVisible(true);
	        	efCurSelected.setVisible(true);
	        	efTotalQty.setVisible(true);
	            listDspFlag = true;
			}
			
			return true;
	    }
		public boolean onFormExit(IForm _frm) throws Exception {
		return false;
		}
				
	}
	
	/*
	 * check whether the input prdlin is a valid one and, when starting,
	 * that the exclusive rules of the production line allow another start
	 */
	private boolean validateProductionLine() throws Exception {
			MocaResults rs = null;
			
			int retStatus = 0;
			
	    	// check production line exist or not
	    	try
	    	{
	    		rs = null;
	    		rs = session.executeDSQL("[select 'x' " +
	    				"   from prdlin_mst " +
	    				"  where prdlin='" + escapeSql(efPrdlin.getText()) + "' " +
	    				"    and wh_id='" + display.getVariable("global.wh_id") + "']");
	    		rs.next();
	    	}
	    	catch (MocaException e)
	    	{
	    		display.beep();
	            frmMain.promptMessageAnyKey("errInvalidPrdlin");
	  	      	return false;
	    	}
	    	
	    	// stopping needs no further checks
	    	if (startedFlag)
	    		return true;

	    	// reject the line if an exclusive work order on it is already started
	    	try
			{
	    		rs = null;
	    		rs = session.executeDSQL("[select 'x' " +
						"   from wkohdr " +
						"  where prdlin='" + escapeSql(efPrdlin.getText()) + "' " +
						"    and start_flg = 1 " +
						"    and excl_flg = 1  " +
						"    and wh_id='" + display.getVariable("global.wh_id") + "']");
				rs.next();
				frmMain.promptMessageAnyKey("errPrdlinHasExclWkoStarted");
				return false;
				
			}
	    	catch(MocaException ex)
				{
	    		try
	    		{
	    			// check whether the production line itself is exclusive
		    		rs = null;
		    		retStatus = 0;
		    		rs = session.executeDSQL("[select 'x' " +
											"   from prdlin_mst " +
											"  where prdlin='" + escapeSql(efPrdlin.getText()) + "' " +
											"    and excl_flg = 1  " +
											"    and wh_id='" + display.getVariable("global.wh_id") + "']");
		    		rs.next();
	    		}
	    		catch (MocaException e)
				{
	    			retStatus = e.getErrorCode();
				}
		    		
				if (retStatus == 0)
	    		{
					// an exclusive production line must not already have a started work order
					try {
						rs = null;
						rs = session.executeDSQL("[select 'x' " +
									"   from wkohdr " +
									"  where prdlin='" + escapeSql(efPrdlin.getText()) + "' " +
									"    and start_flg = 1 " +
									"    and wh_id='" + display.getVariable("global.wh_id") + "']");
						rs.next();
						
					}catch (MocaException exp)
					 {
						return true;
					 }
					
					frmMain.promptMessageAnyKey("errExclPrdlinHasWkoStarted");
					return false;
					
				}
	    		
			}
			// Validate success, return true!
	    	return true;
	    }
		
		/*
		 * Fills the value list with the work orders of the production line that can be
		 * started or stopped, using the list command as content for the display format command.
		 * The number of lines per item is derived from the length of the display string.
		 * @return value - return true if there are wkos that should be displayed
		 * 				 - return false if the list returned nothing
		 */
		private boolean setValueListContent() throws Exception
		{
			MocaResults rs = session.getGlobalMocaResults();
			String cmd = "";
			curNumber = 1;
		
			//Determine the terminal type
		    String termTyp ="";
		    int ItemLine = 0;
		 		    
		    if (display.getVariable("global.TERMINAL_TYPE").equals("vehicle"))
		    	termTyp = "V";
		    else
		    	termTyp = "H";
		    
		    tsValueList.setDspFields("resultstring");
		    tsValueList.setRetFields("resultstring,prdlin,wkonum,client_id,lotnum,wkorev,prtnum");  
             
            //Execute command to get list for the first line of display
            try {
	            cmd = 	String.format("%s",
		            		"   list work orders for production line" +
		            		"        where wh_id = '" + display.getVariable("global.wh_id") + "'" +
		                    "         and prdlin = '" + escapeSql(efPrdlin.getText()) + "'" +
		                    "         and start_flg = " + ((startedFlag)?1:0));
		            if (efPrtnum.getText().length() > 0) {
		            	cmd = String.format("%s",
		            			cmd + " and prtnum = '" + escapeSql(efPrtnum.getText()) + "'");
		            }
		            rs = null;
	                rs = session.executeDSQL("        set rf list display format " +
	                                         "      where content_command = \"" + cmd.replace("\"", "\"\"") + "\"" +
	                                         "        and dspcolumn_command = 'list rf start stop work order display columns' " +
	                                         "        and mode = '" + termTyp + "' " +
	                                         "        and identifier_column = 'prdlin,wkonum,client_id,lotnum,wkorev,prtnum' " +
	                                         "        and frm_id = 'START_STOP_WKO' ");
	                if (rs.next()) {
	    		    	// To calculate the real item line
	    		    	if (termTyp.equals("V"))
	    		    		ItemLine = (int) Math.ceil((rs.getString( "resultstring").length()) / 40.0);
	    		    	else
	    		    		// handheld terminals use 20 characters per line
	    		    		ItemLine = (int) Math.ceil((rs.getString( "resultstring").length()) / 20.0);
	    			}
	                
	                tsValueList.clear();
	                tsValueList.addItemsMocaRs(rs);
	                tsValueList.setItemLines(ItemLine);
	                curTotal = rs.getRowCount();
	                return true;
	            
            }catch (MocaException ex) {
            	return false;
            }            
		}
		
	private static final Logger log = Logger.getLogger(StartStopWorkOrder.class);
}

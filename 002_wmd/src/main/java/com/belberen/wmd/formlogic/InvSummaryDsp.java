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
import com.belberen.mtf.foundation.presentation.ILabel;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class InvSummaryDsp extends AFormLogic
{
	// --------------------------------------------------------------------------------
	// --- Class Variables
	// --------------------------------------------------------------------------------
	private IWidgetActionValidator						_actInvSummaryDsp;
	private IFormSegment								_segDef;
	private IEntryField									_efAckFlg;
	private IEntryField									_efPageNum;	
	private IEntryField									_efGoTo;
	private IEntryField									_efGoToPage;
	private IEntryField									_efStoLoc;
	private IEntryField									_efPrtNum;
	private	IEntryField									_efPrtnumInd;
	private IEntryField									_efPrtClientId;
	private IEntryField									_efUntQty;
	private IEntryField									_efPrevForm;
	private ICommand									_cmdFkeyBack;
	private ICommand									_cmdFkeyNextNum;	
	private ICommand									_cmdFkeySkip;
	private ICommand									_cmdFkeyPrev;
	private ICommand									_cmdFkeyGoTo;
	public	ICommand 									_cmdFkeyItmDtl;
	private final CWmdMtfUtil 							_wmdMtf;
	private IWidgetActionValidator 						_actGoToPage;
	private MocaResults									_rs;

	// Record array index values - allows addition of dynamic fields
	// without screwing up the record array indexes.
	private static final int 	    					INDEX_TAG					= 0;
	private static final int							INDEX_LBL					= 1;
	
	// Variable to hold the row that the top of the page starts on.
	private final int 		    						topRow;
	
	// Variables that hold the paging information
	private int						 					totalPages;
	private int						 					currentPage;
	private double 					    				numPageFlds = 0;
	private final ArrayList<PageField>		    		pagingArray;
	
	// Variable to hold the row number of the last row on the page
	private final int 									botRow;
	
	// Variable to indicate if the form is narrow (one field per row)
	private final boolean 								isNarrow;
	
	// ---------------------------------------------------------------------------------
	// --- Init and other static data
	// The first value in the first column of the array is the identifier or name of the entry 
	// field to be created. The second value is the MLS entry.
	// ---------------------------------------------------------------------------------
	private static final String PFINFOARRAY[][] = {
													{"orgcod", 				"orgcod"},
													{"revlvl",				"revlvl"},
													{"mandte", 				"mandte"},
													{"expire_dte",			"expire_dte"},
													{"supnum",				"supnum"},
													{"lotnum", 				"lotnum"},
													{"rttn_id",				"rttn_id"},
													{"ftpcod", 				"ftpcod"},
													{"sup_lotnum",			"sup_lotnum"},
													{"cstms_bond_flg", 		"cstms_bond_flg"},
													{"dty_stmp_flg",		"dty_stmp_flg"},
													{"invsts", 				"invsts"},
													{"inv_attr_str1",		"inv_attr_str1"},
													{"inv_attr_str2", 		"inv_attr_str2"},
													{"inv_attr_str3",		"inv_attr_str3"},
													{"inv_attr_str4", 		"inv_attr_str4"},
													{"inv_attr_str5",		"inv_attr_str5"},
													{"inv_attr_str6", 		"inv_attr_str6"},
													{"inv_attr_str7",		"inv_attr_str7"},
													{"inv_attr_str8", 		"inv_attr_str8"},
													{"inv_attr_str9",		"inv_attr_str9"},
													{"inv_attr_str10", 		"inv_attr_str10"},
													{"inv_attr_str11",		"inv_attr_str11"},
													{"inv_attr_str12", 		"inv_attr_str12"},
													{"inv_attr_str13",		"inv_attr_str13"},
													{"inv_attr_str14", 		"inv_attr_str14"},
													{"inv_attr_str15",		"inv_attr_str15"},
													{"inv_attr_str16", 		"inv_attr_str16"},
													{"inv_attr_str17",		"inv_attr_str17"},
													{"inv_attr_str18", 		"inv_attr_str18"},
													{"inv_attr_int1",		"inv_attr_int1"},
													{"inv_attr_int2", 		"inv_attr_int2"},
													{"inv_attr_int3",		"inv_attr_int3"},
													{"inv_attr_int4", 		"inv_attr_int4"},
													{"inv_attr_int5",		"inv_attr_int5"},
													{"inv_attr_flt1", 		"inv_attr_flt1"},
													{"inv_attr_flt2",		"inv_attr_flt2"},
													{"inv_attr_flt3", 		"inv_attr_flt3"},
													{"inv_attr_dte1",		"inv_attr_dte1"}	
												  };
		
	private static final Logger log = Logger.getLogger(InvSummaryDsp.class);
	
	// --------------------------------------------------------------------------------
	// --- Constructor
	// --------------------------------------------------------------------------------
	public InvSummaryDsp(IDisplay dsp) throws Exception
	{
		super(dsp);
				
		frmMain = display.createForm("INV_SUMMARY_DSP");
		
		_actInvSummaryDsp = new ActInvSummaryDsp();		
		frmMain.addWidgetAction(_actInvSummaryDsp);
		
		frmMain.setTitle("ttlInvSummaryDsp");
		_segDef = frmMain.createSegment("segDef", false);
		
		pagingArray = new ArrayList<PageField>();
		
		// Fields may be placed down to two rows above the bottom of the display. For example,
		// height 16 gives botRow 14.
		botRow = display.getHeight() - 2;
		
		// The form is "narrow" if display width is <= 20.
		isNarrow = display.getWidth() <= 20;
		
		// Narrow forms start paged fields on row 5 and wide forms on row 3, below the fixed
		// fields.
		if (isNarrow) {
			topRow =  5;
		} else {
			topRow =  3;
		}
		
		_efPageNum = _segDef.createEntryField("recnum");
		_efPageNum.setEnabled(false);
		_efPageNum.setVisible(true);
		_efPageNum.setEntryRequired(false); 
				
		_efAckFlg = _segDef.createEntryField("ackflg");
		_efAckFlg.setEnabled(true);
		_efAckFlg.setEntryRequired(false);
		
		_efStoLoc = _segDef.createEntryField("stoloc", "lblstoloc");
		_efStoLoc.setEnabled(false);
		_efStoLoc.setVisible(true);
		_efStoLoc.setEntryRequired(false); 
		
		_efPrtNum = _segDef.createEntryField("prtnum", "lblprtnum");
		_efPrtNum.setEnabled(false);
		_efPrtNum.setVisible(true);
		_efPrtNum.setEntryRequired(false);
		
		_efPrtnumInd = _segDef.createEntryField("PrtnumInd");
		_efPrtnumInd.setEnabled(false);
		_efPrtnumInd.setVisible(true);
		
		_efPrtClientId = _segDef.createEntryField("prt_client_id", "lblprt_client_id");
		_efPrtClientId.setEnabled(false);
		_efPrtClientId.setVisible(true);
		_efPrtClientId.setEntryRequired(false);		
		
		_efUntQty = _segDef.createEntryField("untqty", "lbluntqty");
		_efUntQty.setEnabled(false);
		_efUntQty.setVisible(true);
		_efUntQty.setEntryRequired(false);
		
		_efGoTo = _segDef.createEntryField("goto");
		_efGoTo.setEnabled(false);
		_efGoTo.setVisible(false);
		_efGoTo.setEntryRequired(false);

		_efGoToPage = _segDef.createEntryField("gotopage");
		_efGoToPage.setEnabled(false);
		_efGoToPage.setVisible(false);
		_efGoToPage.setEntryRequired(false);		
		_actGoToPage = new GotoActions();
		_efGoToPage.addWidgetAction(_actGoToPage);
		
		_efPrevForm = _segDef.createEntryField("prevForm");
		_efPrevForm.setVisible(false);
		_efPrevForm.setEnabled(false);
		_efPrevForm.setEntryRequired(false);
				
		// Unbind Tools
		frmMain.unbind(frmMain.getToolsCommand());
		
		// Unbind Cancel
		frmMain.unbind(frmMain.getCancelCommand());
		
		// Bind Back
		_cmdFkeyBack = new FkeyBackCommand();
		_cmdFkeyBack.setVisible(false);
		frmMain.bind(_cmdFkeyBack);
		_cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
		
		// Unbind Next Number
		frmMain.unbind(frmMain.getNextNumberCommand());
		
		// Bind Next
		_cmdFkeyNextNum = new FkeyNextNumCommand();
		_cmdFkeyNextNum.setVisible(false);
		frmMain.bind(_cmdFkeyNextNum);
		_cmdFkeyNextNum.bind(WMDConstants.VK_FKEY_NEXT);	
		
		// Bind Skip
		_cmdFkeySkip = new FkeySkipCommand();
		_cmdFkeySkip.setVisible(false);
		frmMain.bind(_cmdFkeySkip);
		_cmdFkeySkip.bind(WMDConstants.VK_FKEY_SKIP);
		
		// Bind Previous
		_cmdFkeyPrev = new FkeyPrevCommand();
		_cmdFkeyPrev.setVisible(false);
		frmMain.bind(_cmdFkeyPrev);
		_cmdFkeyPrev.bind(WMDConstants.VK_FKEY_PREVIOUS);
	
		// Bind GoTo
		_cmdFkeyGoTo = new FkeyGoToCommand();
		_cmdFkeyGoTo.setVisible(false);
		frmMain.bind(_cmdFkeyGoTo);
		_cmdFkeyGoTo.bind(WMDConstants.VK_FKEY_GOTO_PAGE);	
		
		_cmdFkeyItmDtl = new FkeyItmDtlCommand();
		_cmdFkeyItmDtl.setVisible(false);
		frmMain.bind(_cmdFkeyItmDtl);
		_cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
				
		// The order of PFINFOARRAY fixes the order in which setupPagination places fields on the
		// pages.
		for (String pfInfo[] : PFINFOARRAY)	{
			final PageField pf = new PageField(pfInfo , false);
			pagingArray.add(pf);
		}
		
		currentPage = 0;
		
		// Get the shared WMD utility object
		_wmdMtf =  (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
		
		log.trace("Succesfully instantiated ["+this.getClass().getName()+"] form class.");
	}
	
	// --------------------------------------------------------------------------------
	// --- run()
	// --------------------------------------------------------------------------------
	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack
	{
		frmMain.interact();
	}
	
	// --------------------------------------------------------------------------------
	// --- setupPagination
	// --------------------------------------------------------------------------------
	private boolean setupPagination() {
		// The current row the next field is placed on
		int currow;
		
		// Initialize the total number of pages and fields
		totalPages = 1;
		numPageFlds = 0;
		// The first page starts at topRow, like the later pages.
		currow = topRow;
		
		// Go through the array and assign a page and position to each visible field
		for (PageField pf : pagingArray) {
			IEntryField ef;
			
			// Fields skipped here keep their old _page value. setupNextPage still hides them
			// because their _visFlg is false.
			if (pf._visFlg || pf._isOnAllPages) {						
				// Increment the total number of fields
				numPageFlds++;
				
				// If the current row is greater than the row the bottom button appears on,
				// change what really looks like the current row back to the top and that is  
				// the sure sign that we are on another page.
				if (currow > botRow) { 
					// Moving past botRow wraps to topRow and starts a new page. On a wide form
					// this check only trips before an odd-numbered field, because currow grows
					// only after even ones, so a new page always starts in the left column. For
					// example, a wide form 16 rows high (topRow 3, botRow 14) holds 12 rows of two
					// fields, 24 per page. A narrow form of the same height holds rows 5 to 14, 10
					// per page.
					currow = topRow;
					totalPages++;
				}

				// Set what page this field belongs to
				pf._page = totalPages;
										
				// Set the row for the label
				ILabel label = pf._ef.getAssociatedLabel();
				label.setRow(currow);

				// Set the column for the label
				if (!isNarrow && (numPageFlds % 2) == 0) 
					label.setColumn(21);
				else
					label.setColumn(1);

				// Set the entry field row and column
				ef = pf._ef;
				ef.setRow(currow);
				if (!isNarrow && (numPageFlds % 2) == 0) {
					ef.setColumn(26);
				} else {
					ef.setColumn(7);
				}

				// Only increment the current row if we have gone through two iterations of
				// the loop or if we are not dealing with wide form.
	            if (isNarrow || ((numPageFlds % 2) == 0) )
	            	currow++;
			}
		}
		// If no fields are to be displayed, exit immediately.
		if(numPageFlds == 0)
			return false;
		
		return showNextRecord();
	}
	
	// --------------------------------------------------------------------------------
	// --- loadFieldInfo
	// --------------------------------------------------------------------------------
	private boolean loadFieldInfo() throws Exception
	{
		_rs = _wmdMtf.getSummDspRS();
				
		// Every field not meant for all pages is hidden first. Only columns present in this result
		// set are then made visible again.
		for (PageField pf : pagingArray)	
			if (!pf._isOnAllPages)
				pf._visFlg = false;
		
		frmMain.resetMessageLine();
	    frmMain.clearForm();
	    
	    // Assume that the '*' indicator belongs
	    _efPrtnumInd.setText("*");
	    
	    // Columns not in PFINFOARRAY get a new PageField whose tag and label are the column name.
	    // It is appended to pagingArray, so it stays there for later loads and is laid out after
	    // the fixed fields.
	    for (int index = 0; index < _rs.getColumnCount(); index++) {
	        String colnam = _rs.getColumnName(index);
	        // Ignore wh_id
                if (colnam.equals("wh_id"))
                	continue;
                
                // ignore recnum totrec
                if (colnam.equals("recnum") || colnam.equals("totrec"))
                	continue;
                
                // prtnum, client, and qty are all common
                if (colnam.equals("prtnum") || colnam.equals("prt_client_id") ||
                	colnam.equals("stoloc") || colnam.equals("untqty"))
                	continue;
                
                // See if this field is in the paging array somewhere
	            PageField pf = getPageField(colnam);
	            
	            // If "pf" is null, this meanns the field was not found in the array
	            // and therefore needs to be added
	            if (pf == null) {
	            	String tStr[] = {colnam, colnam};
	            	pf = new PageField(tStr , false);
	            	pagingArray.add(pf);
	            }
	            
	            // Whether the field was found or not, we can now go on and make this field "visible"
	            pf._visFlg = true;
		}
	    
	    // Set up the pagination structure based on the results in "pagingArray"
	    setupPagination();
	    
	    // An empty result set has no record to show.
	    if (_rs.getRowCount() == 0)
	    	return false;
	    
	    // Zero makes setupNextPage move to the first record before showing page 1.
	    currentPage = 0;
	    
	    // setupPagination already moved _rs one row forward through showNextRecord. The reset
	    // rewinds the cursor so setupNextPage shows the first record.
	    if (_rs != null)
	    	_rs.reset();
	    
	    setupNextPage(true);
	  			
		return true;
	}
	
	// --------------------------------------------------------------------------------
	// --- Actions 
	// --------------------------------------------------------------------------------
	private class ActInvSummaryDsp extends CWidgetActionAdapter
	{
		@Override
		public boolean onFormEntry(IForm frm) throws Exception
		{	
			// If the previous form was RACKQUIZ, keep the current record.
			if (_efPrevForm.getText().equals("RACKQUIZ")) {
				_efPrevForm.clear();
				setPrtnumIndicator();
				return true;
			}
			
			// currentPage is 0 on first entry and after Back or Skip, so returning to this form
			// reloads the result set and layout.
			if (currentPage == 0) {  // do a one time init when the form is first loaded.
				if (!loadFieldInfo()) {
					currentPage = 0;		
					frmMain.formReturn();
				}
			}
			setPrtnumIndicator();
			return true;
		}
		
		@Override
		public boolean onFormExit(IForm frm) throws Exception
		{
			final AFormLogic newFrm;
		
			// load up fields and display current row
			if (!setupNextPage(true)) {
				currentPage = 0;
				_rs.reset();
			}
			
			newFrm = display.createFormLogic("INV_SUMMARY_DSP");
			newFrm.run();
			
			return true;
		}
	}
	
	// --------------------------------------------------------------------------------
	// --- PageField class
	// --------------------------------------------------------------------------------
	private class PageField
	{
		private final IEntryField _ef;
		private final boolean 		_isOnAllPages;
		/**
		 * Starts true, so every field is visible from construction until loadFieldInfo hides the
		 * ones missing from the result set.
		 */
		private boolean	_visFlg	= true;
		private boolean _enaFlg = false;
		private boolean _reqFlg	= false;
		private int 				_page;
		
		public PageField(String[] pageInfo, boolean argIsOnAllPages) throws XFailedRequest {
								
			_isOnAllPages = argIsOnAllPages;
			
			// An empty label entry creates the field without a label. setupPagination reads the
			// associated label of every visible field.
			if (pageInfo[INDEX_LBL].isEmpty())
				_ef = _segDef.createEntryField(pageInfo[INDEX_TAG]);
			else
				_ef = _segDef.createEntryField(pageInfo[INDEX_TAG], pageInfo[INDEX_LBL]);
			
			_ef.setVisible(_visFlg || _isOnAllPages);
			_ef.setEnabled(_enaFlg);
			_ef.setEntryRequired(_reqFlg);
		}
	}
		
	private PageField getPageField(String tag) {
		for (PageField pf : pagingArray) 
			if (pf._ef != null) 
				if (pf._ef.getIdentifier().equals(tag))
					return pf;
			
			return null;
	}
	
	
	private boolean showNextRecord() {
		// An empty result set returns false without clearing the form.
		if (_rs.getRowCount() == 0) 
				return false;
		else {
			boolean hasNext = false;
			hasNext = _rs.next();
			frmMain.clearForm();
			if (hasNext) {
				for (int i = 0; i < _rs.getColumnCount(); i++ ) {
					if ((_rs.isNull(i) || (_rs.getColumnName(i).equalsIgnoreCase("wh_id")))) {
						continue;
					}
					
					if ((_rs.isNull(i) || (_rs.getColumnName(i).equalsIgnoreCase("wh_id")))) {
						continue;						
					}
					
					// Every column except recnum, totrec, wh_id and null values is copied into an
					// INV_SUMMARY_DSP.<column> display variable. Columns ending in "dte" are first
					// converted to the standard date format.
					if (!(_rs.getColumnName(i).equals("recnum") || _rs.getColumnName(i).equals("totrec")) && (_rs.getColumnName(i).endsWith("dte")) == false) {
						display.setVariable("INV_SUMMARY_DSP."+_rs.getColumnName(i), _rs.getString(i));
					} else if ((_rs.getColumnName(i).endsWith("dte"))){
						String dteVal = CMtfUtil.convertToBelbeRenDatetimeFormat(_rs.getDateTime(i));
						try {
							// If the date conversion throws MocaException, the variable for that
							// column is not set for this record.
							display.setVariable("INV_SUMMARY_DSP."+_rs.getColumnName(i), _wmdMtf.getDateInStandardFormat(_rs.getColumnName(i), dteVal,"INV_SUMMERY_DSP"));
						} catch (MocaException ex) {
														
						}
					}
				}
				
			}	
						
			String pageNumText;
			pageNumText = "";
			if (hasNext) {
				_efPrtNum.setText(_rs.getString("prtnum"));
				setPrtnumIndicator();
				_efPrtClientId.setText(_rs.getString("prt_client_id"));
				_efStoLoc.setText(_rs.getString("stoloc"));
				_efUntQty.setText(_rs.getString("untqty"));
				
				pageNumText = _rs.getString("recnum");
				// For example, recnum "3" and totrec "12" give "3 of 12". When there is no next
				// record the page number is blanked.
				pageNumText = pageNumText.trim() + " of " + _rs.getString("totrec");
				pageNumText = pageNumText.trim();
				frmMain.refresh();
			}
			
			_efPageNum.setText(pageNumText);
			
			return hasNext;
		}
	}
	
	private boolean setupNextPage(boolean forward) {
		boolean	result = false;
				
		// If we are on the zeroth page, perhaps the result set has been exhausted.
		// Call showNextRecord to see if we are at the end of the results.
		if ((currentPage == 0) && (!showNextRecord())) {
			result = false;
		} else {
			currentPage += forward ? 1 : -1;
			
			// Normally we would be good to go with this but if the current page is greater than
			// the total number of pages, that means that we have no more database results
			if (currentPage < 1 || currentPage > totalPages) {
				
				// If there is no next record, nothing has been set up in "pagingArray"
				// so we should just exit.
				if (!showNextRecord()) {
					currentPage = 0;
					return false;
				} else {
					// Since we can enter this zone if we are backing up, we need to set the current page to "page 1"
					// so we can be sure to get all the right fields and not just come back and continue 
					currentPage = 1;
				}
			}
			
			// Iterate through all fields and determine whether to disable and show only
			// those that are in the page field indicator variables
			for (PageField pf : pagingArray) {
	
				boolean enaflg = false;
				boolean visflg = false;
				boolean reqflg = false;

				// If this field belongs on this page or is to be on every page
				if (pf._page == currentPage || pf._isOnAllPages) {
					enaflg = pf._enaFlg;
					visflg = pf._visFlg;
					reqflg = pf._reqFlg;
				}

				// Set the field or label to the appropriate setting
				pf._ef.setEnabled(enaflg);
				pf._ef.setVisible(visflg);
				pf._ef.setEntryRequired(reqflg);
			}
			result = true;
		}
		return result;
	}

	private class FkeyBackCommand extends ACommand
	{
		public FkeyBackCommand()
		{
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}
		
		@Override
		public void execute(IContainer container) throws NullPointerException,
				ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
				XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
		{
			final AFormLogic newFrm;
			// Resetting to 0 makes the form reload when it is entered again.
			currentPage = 0;
			newFrm = display.createFormLogic("UNDIR_RACKQUIZ");
			newFrm.run();	

		}
		
		private static final long serialVersionUID	= 0L;
	}	
	
	private class FkeySkipCommand extends ACommand
	{
		public FkeySkipCommand()
		{
			super("cmdFkeySkip", "FkeySkip", "lblFkeyDtlDsp", '4');
		}
		
		@Override
		public void execute(IContainer container) throws NullPointerException,
				ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
				XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
		{
			final AFormLogic newFrm;
			MocaResults rackQuizRs = session.getGlobalMocaResults();
			
			try {
				rackQuizRs = null;
				
				// Every value from a display variable goes through var, which doubles single
				// quotes before it is placed inside the quoted literals.
				rackQuizRs = session.executeDSQL("get inventory for display " +
										"  where wh_id         = '" + var("global.wh_id") + "'" +
										"    and colnam = 'stoloc' " +
										"    and actual_invid  = '" + var("INV_SUMMARY_DSP.stoloc") + "'" +
										"    and prtnum        = '" + var("INV_SUMMARY_DSP.prtnum") + "'" +
										"    and prt_client_id = '" + var("INV_SUMMARY_DSP.prt_client_id") + "'" +
										"    and lotnum        = '" + var("INV_SUMMARY_DSP.lotnum") + "'" +
										"    and sup_lotnum    = '" + var("INV_SUMMARY_DSP.sup_lotnum") + "'" +
										"    and orgcod        = '" + var("INV_SUMMARY_DSP.orgcod") + "'" +
										"    and revlvl        = '" + var("INV_SUMMARY_DSP.revlvl") + "'" +
										"    and supnum        = '" + var("INV_SUMMARY_DSP.supnum") + "'" +										
										"    and inv_attr_str1        = '" + var("INV_SUMMARY_DSP.inv_attr_str1") + "'" +
										"    and inv_attr_str2        = '" + var("INV_SUMMARY_DSP.inv_attr_str2") + "'" +
										"    and inv_attr_str3        = '" + var("INV_SUMMARY_DSP.inv_attr_str3") + "'" +
										"    and inv_attr_str4        = '" + var("INV_SUMMARY_DSP.inv_attr_str4") + "'" +
										"    and inv_attr_str5        = '" + var("INV_SUMMARY_DSP.inv_attr_str5") + "'" +
										"    and inv_attr_str6        = '" + var("INV_SUMMARY_DSP.inv_attr_str6") + "'" +
										"    and inv_attr_str7        = '" + var("INV_SUMMARY_DSP.inv_attr_str7") + "'" +
										"    and inv_attr_str8        = '" + var("INV_SUMMARY_DSP.inv_attr_str8") + "'" +
										"    and inv_attr_str9        = '" + var("INV_SUMMARY_DSP.inv_attr_str9") + "'" +
										"    and inv_attr_str10        = '" + var("INV_SUMMARY_DSP.inv_attr_str10") + "'" +
										"    and inv_attr_str11        = '" + var("INV_SUMMARY_DSP.inv_attr_str11") + "'" +
										"    and inv_attr_str12        = '" + var("INV_SUMMARY_DSP.inv_attr_str12") + "'" +
										"    and inv_attr_str13        = '" + var("INV_SUMMARY_DSP.inv_attr_str13") + "'" +
										"    and inv_attr_str14        = '" + var("INV_SUMMARY_DSP.inv_attr_str14") + "'" +
										"    and inv_attr_str15        = '" + var("INV_SUMMARY_DSP.inv_attr_str15") + "'" +
										"    and inv_attr_str16        = '" + var("INV_SUMMARY_DSP.inv_attr_str16") + "'" +
										"    and inv_attr_str17        = '" + var("INV_SUMMARY_DSP.inv_attr_str17") + "'" +
										"    and inv_attr_str18        = '" + var("INV_SUMMARY_DSP.inv_attr_str18") + "'" +
										"    and inv_attr_int1        = '" + var("INV_SUMMARY_DSP.inv_attr_int1") + "'" +
										"    and inv_attr_int2        = '" + var("INV_SUMMARY_DSP.inv_attr_int2") + "'" +
										"    and inv_attr_int3        = '" + var("INV_SUMMARY_DSP.inv_attr_int3") + "'" +
										"    and inv_attr_int4        = '" + var("INV_SUMMARY_DSP.inv_attr_int4") + "'" +
										"    and inv_attr_int5        = '" + var("INV_SUMMARY_DSP.inv_attr_int5") + "'" +
										"    and inv_attr_flt1        = '" + var("INV_SUMMARY_DSP.inv_attr_flt1") + "'" +
										"    and inv_attr_flt2        = '" + var("INV_SUMMARY_DSP.inv_attr_flt2") + "'" +
										"    and inv_attr_flt3        = '" + var("INV_SUMMARY_DSP.inv_attr_flt3") + "'" +
										"    and inv_attr_dte1        = '" + var("INV_SUMMARY_DSP.inv_attr_dte1") + "'" +
										"    and inv_attr_dte2        = '" + var("INV_SUMMARY_DSP.inv_attr_dte2") + "'" +
										"    and usr_id        = '" + var("global.usr_id") + "'");
				
				frmMain.resetMessageLine();
				// The rack quiz result set is handed over only when the command succeeds. RACKQUIZ
				// is opened only in that case.
				_wmdMtf.setRackQuizRS(rackQuizRs);	
				
			} catch (MocaException e) {
				// Errors are passed on; the form is not shown.
				throw e;
			}

			// Set things up and call the form
			currentPage = 0;			
			newFrm = display.createFormLogic("RACKQUIZ");
			newFrm.run();	
		}
		
		private static final long serialVersionUID	= 0L;
	}
	
	private class FkeyItmDtlCommand extends ACommand
	{
		public FkeyItmDtlCommand()
		{
			super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
		}
		
		@Override
		public void execute(IContainer _container) throws NullPointerException,
				ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
				XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
		{
			AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
			// The item detail variables are filled from the part number and client shown on
			// screen.
			display.setVariable("ITEM_DETAIL.prt_num", _efPrtNum.getText());
			display.setVariable("ITEM_DETAIL.prt_client_id", _efPrtClientId.getText());
			newForm.run();
		}
		
		private static final long serialVersionUID	= 0L;
	}
	
	private class FkeyNextNumCommand extends ACommand
	{
		public FkeyNextNumCommand()
		{
			super("cmdFkeyNext", "FkeyNext", "lblFkeyNext", '2');
		}
		
		@Override
		public void execute(IContainer container) {
			int curRow = 0;
			int totRow = 0;
			
			currentPage = 0;
			if(_rs != null) {
				curRow = _rs.getInt("recnum");
				totRow = _rs.getInt("totrec");
				
				// The Next key wraps to the first record when the current record is the last
				// (recnum equals totrec).
				if (curRow == totRow) {
					_rs.reset();
				}
			}
			setupNextPage(true);
		}
		
		private static final long serialVersionUID	= 0L;
	}
	
	private class FkeyPrevCommand extends ACommand
	{
		public FkeyPrevCommand()
		{
			super("cmdFkeyPrevCommand", "FkeyPrevCommand", "lblFkeyPrevious", '3');
		}
		
		@Override
		public void execute(IContainer container)
		{
			int curRow = 0;
			int totRow = 0;
			
			currentPage = 0;
			if(_rs != null) {
				curRow = _rs.getInt("recnum");
				totRow = _rs.getInt("totrec");
				
				// setupNextPage always moves one row forward, so to show record curRow-1 the
				// cursor is left on record curRow-2. For example, at record 5 the cursor stops on
				// 3 and record 4 is shown. From record 1 it stops on totRow-1 so the last record
				// is shown next. From record 2 a reset makes record 1 next.
				if (curRow == 1) {
					if (totRow > 2) {
						while (_rs.next()) {
							if (_rs.getInt("recnum") == (totRow-1)) break;
						}
					} else if (totRow == 1) {
						_rs.reset();
					}
				} else {
					if (curRow == 2) {
						_rs.reset();
					} else {
						_rs.reset();
						while (_rs.next()) {
							if (_rs.getInt("recnum") == (curRow-2)) break;
						}
					}
				}
			}
			setupNextPage(true);
		}
		
		private static final long serialVersionUID	= 0L;
	}
	
	private class FkeyGoToCommand extends ACommand
	{
		public FkeyGoToCommand()
		{
			super("cmdFkeyGotoCommand", "FkeyGotoCommand", "lblFkeyGotoPage", '8');
		}
		
		@Override
		public void execute(IContainer container) {
			String mlsText;
			
			mlsText = session.getMlsCatalogEntry(display.getVariable("global.locale_id"));
			_efGoToPage.setText(mlsText);
			
			_efGoTo.setEnabled(false);			
			_efGoTo.setVisible(true);
			// The goto prompt replaces the page number until a page is entered or the prompt is
			// closed with "0".
			_efGoTo.setText("Goto:");
			_efGoToPage.setEnabled(true);
			_efGoToPage.setVisible(true);			
			_efGoToPage.clear();
			_efPageNum.setVisible(false);
			_efGoToPage.setFocus();
		}
		
		private static final long serialVersionUID	= 0L;
	}	
	
	// Returns a display variable with its single quotes doubled, for use
	// inside a quoted string literal of a MOCA command.
	private String var(String name)
	{
		String value = display.getVariable(name);
		// A missing variable gives null, which string concatenation turns into the text "null".
		return value == null ? null : value.replace("'", "''");
	}
	
	private void setPrtnumIndicator() 
	{
		// The '*' indicator appears only when the part number is longer than its field can show.
		if (_efPrtNum.getLength() > _efPrtNum.getWidth()) {
        	_efPrtnumInd.setText("*");
			_efPrtnumInd.setVisible(true);
		} else {
		      _efPrtnumInd.setVisible(false);
		}
		
	}
	
	private class GotoActions extends CWidgetActionAdapter
	{
		@Override
		public boolean onFieldExit(IInteractiveWidget ef) throws Exception {
			int curRow = 0;
			int totRow = 0;	    
			int fldVal = 0;
			
			String params = "";
			boolean result = false;
		
			// An entry of "0" closes the goto prompt and restores the page number without moving.
			if (_efGoToPage.getText().equals("0")) {
				_efGoTo.setVisible(false);
				_efGoToPage.setVisible(false);
				_efPageNum.setVisible(true);
				_efAckFlg.setFocus();
				result = false;
			} else {
			 // is a number	
				try {
					fldVal = Integer.parseInt(_efGoToPage.getText());
				} catch (NumberFormatException e) {
					fldVal = 0;
				}
				
				if (_rs != null) {
					curRow = _rs.getInt("recnum");
					totRow = _rs.getInt("totrec");
				}
								
				// The cursor is left on record fldVal-1 so that setupNextPage shows fldVal; for
				// fldVal 1 a reset alone does this. The same record, zero, or a number outside
				// 1..totRow does not move the cursor.
				if ((fldVal != curRow) && (fldVal <= totRow) && (fldVal >= 1)) {
					_rs.reset();
					// Position on the record before the requested one
					if (fldVal > 1) {
						while (_rs.next()) {
							if (_rs.getInt("recnum") == (fldVal-1)) break;
						}
					}
					
					_efGoTo.setVisible(false);
					_efGoToPage.setVisible(false);
					_efPageNum.setVisible(true);
					
					currentPage = 0;
					setupNextPage(true);
					_efAckFlg.setFocus();

					final AFormLogic newFrm = display.createFormLogic("INV_SUMMARY_DSP");
					newFrm.run();
					
					result = false;
				} else {
					// For example, totRow 12 gives "start= 1|end= 12". The message is shown only
					// when the entry differs from the current record.
					params = "start= 1|end= " + totRow;
					_efGoTo.setVisible(false);
					_efGoToPage.setVisible(false);
					_efPageNum.setVisible(true);
					_efAckFlg.setFocus();
					if (fldVal != curRow)
						frmMain.promptMessageWParms("errNumberNotWithinRange", params);
					result = false;
				}
			}
			return result;
		}
	}
}

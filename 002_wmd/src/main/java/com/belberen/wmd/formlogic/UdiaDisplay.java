package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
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
import com.belberen.mtf.terminal.presentation.AWidget;
import com.belberen.mtf.terminal.presentation.CEntryField;
import com.belberen.mtf.terminal.presentation.CLabel;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CUdia;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * UDIA Display Form Logic
 *
 */

public class UdiaDisplay extends AFormLogic {
	private static final Logger	log = Logger.getLogger(UdiaDisplay.class);

	private final IFormSegment	segDef;
	private final IWidgetActionValidator	actUdiaDisplay;
	private final IEntryField	efInvtid;
	private final IEntryField	efPrtnum;
	private final IEntryField	efPrtnumInd;
	private final IEntryField	efPrtClientId;
	private final IEntryField	efUntqty;
	private final IEntryField	efUomcod;
	private final IEntryField	efPrevForm;
	private final IEntryField	efDisplayMode;
	private final IEntryField	efDtyStmpTrkFlg;
	private final IEntryField	efFormBackExecuted;
	private final ICommand		cmdFkeyBack;
	private final ICommand		cmdFkeyItmDtl;
	private final EfActions		efActions;

	private final CWmdMtfUtil wmdMtf;
	private final Map<String, String> titleMap;
	private final ArrayList<IEntryField> efArray;
	private final ArrayList<PageField> pfArray;
	private final int topUdiaRow;
	private final int botUdiaRow;
	private final boolean isNarrow;
	private int currentPage;
	private int totalPages;
	private String transferCmd = "";

	// stopper field for the form, prevent input
	private IEntryField efStopper;


	/**
	 * UDIA Display Constructor
	 * 
	 * @param _display
	 * @throws Exception
	 */
	public UdiaDisplay(IDisplay _display) throws Exception {
		super(_display);
		
		// Create / Setup Form
		frmMain = display.createForm("UDIA_DISPLAY");
		actUdiaDisplay = new ActUdiaDisplay();
		frmMain.addWidgetAction(actUdiaDisplay);
		
		efActions = new EfActions();

		// Create / Setup Segments
		// definition segment
		segDef = frmMain.createSegment("segDef", false);
		
		efInvtid = segDef.createEntryField("invtid", "LblInvtid");
		efInvtid.setVisible(true);
		efInvtid.setEnabled(false);
		efInvtid.setEntryRequired(false);

		efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
		efPrtnum.setVisible(true);
		efPrtnum.setEnabled(false);
		efPrtnum.setEntryRequired(false);
		
		efPrtnumInd = segDef.createEntryField("PrtnumInd");
		efPrtnumInd.setEnabled(false);
		efPrtnumInd.setVisible(false);
		efPrtnumInd.setText("*");
		
		efPrtClientId = segDef.createEntryField("prt_client_id", "LblPrtClientId");
		efPrtClientId.setVisible(true);
		efPrtClientId.setEnabled(false);
		efPrtClientId.setEntryRequired(false);
		
		efUntqty = segDef.createEntryField("untqty", "LblUntqty");
		efUntqty.setVisible(true);
		efUntqty.setEnabled(false);
		efUntqty.setEntryRequired(false);
		
		efUomcod = segDef.createEntryField("uomcod");
		efUomcod.setVisible(true);
		efUomcod.setEnabled(false);
		efUomcod.setEntryRequired(false);
		
		efPrevForm = segDef.createEntryField("prevForm");
		efPrevForm.setVisible(false);
		efPrevForm.setEnabled(false);
		efPrevForm.setEntryRequired(false);
		
		efDisplayMode = segDef.createEntryField("displayMode");
		efDisplayMode.setVisible(false);
		efDisplayMode.setEnabled(false);
		efDisplayMode.setEntryRequired(false);
		
		efFormBackExecuted = segDef.createEntryField("formBackExecuted");
		efFormBackExecuted.setVisible(false);
		efFormBackExecuted.setEnabled(false);
		efFormBackExecuted.setEntryRequired(false);

		efDtyStmpTrkFlg = segDef.createEntryField("dty_stmp_trk_flg");
		efDtyStmpTrkFlg.setVisible(false);

		wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");

		efArray = new ArrayList<IEntryField>();
		pfArray = new ArrayList<PageField>();
		titleMap = new TreeMap<String, String>();

		frmMain.unbind(frmMain.getCancelCommand());
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

		cmdFkeyItmDtl = new FkeyItmDtlCommand();
		cmdFkeyItmDtl.setVisible(false);
		frmMain.bind(cmdFkeyItmDtl);
		cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

		// set title
		frmMain.setTitle("ttlRackQuiz");
		
		// udia list handling
		botUdiaRow = display.getHeight() - 2;
		// Displays 20 columns wide or less put each field on the row below its label and start the
		// list lower, at row 6 instead of 3.
		isNarrow = display.getWidth() <= 20;
		if (isNarrow) {
			topUdiaRow = 6;
		} else {
			topUdiaRow = 3;
		}

		// The LblXXX is the label name. The entry field name is same as XXX for unique identification
		String[][] bonded_list = { 
				// Field Name, Label Name
				{ "dty_stmp_flg",  "LblDty_stmp_flg"   }, 
		};
		// These fields go into pfArray before the configured UDIA fields, so they are paged first;
		// getField("dty_stmp_flg") depends on this entry existing.
		for (String[] bonded_field : bonded_list) {
			IEntryField ef = segDef.createEntryField(bonded_field[0], bonded_field[1]);
			// Every paged field shares efActions, so leaving any of them runs the transfer
			// validation when called from a transfer form.
			ef.addWidgetAction(efActions);
			efArray.add(ef);
			ef.setEnabled(false);
			ef.setVisible(false);
			CLabel efLbl = (CLabel) (((CEntryField) ef).getAssociatedLabel());
			PageField pf = new PageField(bonded_field[0], efLbl, (AWidget) ef);
			pfArray.add(pf);
		}
		
		// UDIA fields as configured in CUdia
		CUdia udia = wmdMtf.getUdia();
		String[] var_nam_list = udia.getVarnamList();
		for (String var_nam : var_nam_list) {
			String lbl_nam = udia.getLabelName(var_nam);
			IEntryField ef = segDef.createEntryField(var_nam, lbl_nam);
			ef.addWidgetAction(efActions);
			efArray.add(ef);
			CLabel efLbl = (CLabel) (((CEntryField) ef).getAssociatedLabel());
			ef.setEnabled(false);
			ef.setVisible(false);
			// This is only the starting visibility; updateForItem or initForUndirTransfer replaces
			// it before the fields are paged.
			boolean vis_flg = udia.isVisible(var_nam);
			PageField pf = new PageField(var_nam, efLbl, (AWidget) ef);
			pf.vis_flg = vis_flg;
			pf.ena_flg = udia.isEnabled(var_nam);
			pf.req_flg = false;
			pf.page = 0;
			pfArray.add(pf);
		}
		
		efStopper = segDef.createEntryField("stopper");
		// Enabled here; onFormEntry re-enables it only when the display mode is not "0", so in
		// input mode the UDIA fields take the input.
		efStopper.setEnabled(true);
		
		currentPage = 0;
		totalPages = 0;
	}


	private boolean updateForItem() throws MocaException {
		// Update the prtnum fields
		String prtnum = null;
		String prt_client_id = null;
		String wh_id = display.getVariable("global.wh_id");

		// From RACKQUIZ the item comes from that form's variables; other callers are expected to
		// have filled prtnum and client already.
		if (efPrevForm.getText().equals("RACKQUIZ")) {
			prtnum = display.getVariable("RACKQUIZ.prtnum");
			prt_client_id = display.getVariable("RACKQUIZ.prt_client_id");
			efPrtnum.setText(prtnum);
			efPrtClientId.setText(prt_client_id);
		} else if (efPrevForm.getText().equals("UNDIR_TRANSFER")) {
			// Transfer callers set the field properties themselves, so the item-based rules below
			// are skipped.
			return initForUndirTransfer();
		} else if (efPrevForm.getText().equals("UNDIR_CASE_TRANSFER")) {
			// force update at first use in this instance of UDIA display.
			transferCmd = "";
		}
		
		// update the inv_attr_ fields for the item; dty_stmp_flg is shown only when tracked
		CUdia udia = wmdMtf.getUdia();
		boolean isAnyFieldVisible = false;	// if no field is visible, quickly exit the form
		for (PageField pf : pfArray) {
			if (pf.var_nam.startsWith("inv_attr_")) {
				// Enabled = Y, mode = 0 (input)
				pf.ena_flg = ( efDisplayMode.getText().equals("0") );
				pf.vis_flg = udia.isEnabled(efPrtnum.getText(), efPrtClientId.getText(), wh_id, pf.var_nam);
				pf.req_flg = udia.isRequired(efPrtnum.getText(), efPrtClientId.getText(), wh_id, pf.var_nam);
			} else if (pf.var_nam.equals("dty_stmp_flg")) {
				pf.ena_flg = efDtyStmpTrkFlg.getText().equals("1");
				pf.vis_flg = pf.ena_flg;
			}

			if (pf.vis_flg) {
				// Only ever sets the flag to true, so one visible field is enough.
				isAnyFieldVisible = pf.vis_flg;
			}
		}

		// Returning false from here skips pagination, and onFormEntry then returns false.
		if (!isAnyFieldVisible) {
			// no field is displayed, user should not see this screen
			return isAnyFieldVisible;
		}
		
		setupPagination();
		return isAnyFieldVisible;
	}


	/**
	 * determine pagination of the fields as per the current display
	 */
	private void setupPagination() {
		currentPage = 1;
		// Starts one row above the top so that the first visible field lands on topUdiaRow.
		int cur_row = topUdiaRow - 1;

		for (PageField pf : pfArray) {
			int inc = 0;

			// find the next visible field
			if (pf.vis_flg) {
				cur_row += 1;
				// On narrow displays a page also breaks when the field row below the label would
				// pass the bottom. With rows 6 to 14, labels go on 6, 8, 10 and 12, and the fifth
				// field starts page 2.
				if ((cur_row > botUdiaRow) || ((isNarrow) && (cur_row+1 > botUdiaRow))) {
					// go to next page
					currentPage += 1;
					cur_row = topUdiaRow;
				}
				
				if (isNarrow) {
					// on narrow displays the field goes on the row below its label
					inc = 1;		
				}
			}
			
			// set the UDIA field properties depending on current page
			pf.page = currentPage;
			pf.efLabel.setRow(cur_row);
			cur_row += inc;
			pf.efField.setRow(cur_row);
			pf.efField.setEnabled(pf.ena_flg);
			// Only page 1 is shown now; setupNextPage sets the flags for the other pages.
			boolean vis_flg = (pf.vis_flg && currentPage == 1);
			pf.efField.setVisible(vis_flg);
		}
		// Even with no visible field this is at least 1. Resetting to 0 lets the first
		// setupNextPage(true) land on page 1.
		totalPages = currentPage;
		currentPage = 0;
	}


	/**
	 * set the display fields for the current page.
	 * @param forward	go to the next page if forward is true, else 'back' to previous page
	 */
	private boolean setupNextPage(boolean forward) {
		currentPage += (forward) ? 1 : -1;
		// Leaving the range puts the form back at page 0, which onFormEntry reads as a fresh
		// entry.
		if (currentPage < 1 || currentPage > totalPages) {
			// 'back' during page 1 or anything at the last page results in no more pages
			currentPage = 0;
			return false;
		}
		
		for (PageField pf : pfArray) {
			boolean ena_flg = false;
			boolean vis_flg = false;
			boolean req_flg = false;
			// Fields on other pages are hidden, disabled and made optional, so they do not block
			// leaving the current page.
			if (pf.page == currentPage) {
				ena_flg = pf.ena_flg;
				vis_flg = pf.vis_flg;
				req_flg = pf.req_flg;
			}
			pf.efField.setEnabled(ena_flg);
			pf.efField.setVisible(vis_flg);
			IEntryField ef = (IEntryField)pf.efField;
			ef.setEntryRequired(req_flg);
		}
		return true;
	}

	
	/**
	 * set the form title from the mls catalog depending on what form called this.
	 * Other forms calling UDIA display must update this method.
	 */
	private void setFormTitle() {
		// generic title overridden if specific one applies
		String prevForm = efPrevForm.getText();
		String mlsId    = "ttlRackQuiz";

		if (prevForm.equals("IDENTIFY_PART")) {
			mlsId = "ttlIdentifyProduct";
		} else if (prevForm.equals("INV_ADJUST")) {
			mlsId = "ttlInvAdjust";
		} else if (prevForm.equals("RACKQUIZ")) {
			mlsId = "ttlRackQuiz";
		} else if (prevForm.equals("UNDIR_TRANSFER")) {
			mlsId = "ttlTransfer";
		} else if (prevForm.equals("UNDIR_CASE_TRANSFER")) {
			mlsId = "ttlCaseTransfer";
		}
		
		// The MLS id is set as the title first, and the catalog text below replaces it.
		frmMain.setTitle(mlsId);
		
		// fetch/cache the text of this mlsId from the catalog
		String mlsText = titleMap.get(mlsId);
		if (mlsText == null) {
			// A failed or empty lookup falls back to the id and is still cached, so it is not
			// retried for this instance.
			mlsText = mlsId;	// return mls id if an error occurs
			try {
				String cmd = String.format(
						"get rdt mls catalog where mls_id = ['%s']"
						+ "   and locale_id = '%s'"
						+ "   and prod_id = 'LES'"
						+ "   and appl_id = 'LES'"
						+ "   and frm_id = 'LES'"
						+ "   and addon_id = '%s'",
						mlsId,
						quoteLiteral(display.getVariable("global.locale_id")),
						quoteLiteral(display.getSession().getGlobalVar("ADDON_ID"))
					);
				MocaResults rs = session.executeDSQL(cmd);
				if (rs.next()) {
					mlsText = rs.getString("mls_text");
				}
				rs.close();
			} catch (MocaException e) {
			}
			titleMap.put(mlsId, mlsText);
		}
		frmMain.setTitle(mlsText);
	}


	/**
	 * For UNDIR_TRANSFER, the calling form has already set the display properties of the UDIA fields.
	 * This method examines the form properties and sets up the UDIA fields in this display.
	 * @return	false if no UDIA fields are visible.
	 */
	private boolean initForUndirTransfer() {
		// force update at first use in this instance of UDIA display.
		transferCmd = "";		
		boolean isAnyFieldVisible = false;
		for (PageField pf : pfArray) {
			// Takes the enabled, visible and required flags from the widgets as the transfer form
			// left them.
			pf.ena_flg = pf.efField.isEnabled();
			pf.vis_flg = pf.efField.isVisible();
			pf.req_flg = ((IEntryField)pf.efField).isEntryRequired();
			if (pf.vis_flg) {
				isAnyFieldVisible = true;
			}
		}
		
		if (isAnyFieldVisible) {
			setupPagination();
		}
		return isAnyFieldVisible;
	}


	/**
	 * performs field exit actions for the UDIA fields when called from UNDIR_TRANSFER.
	 * It validates the transfer source with the entered UDIA values, updates the
	 * UNDIR_TRANSFER variables from the result and reloads the UDIA display for the transfer.
	 * @param iw	the field being exited
	 * @return	false if the validation failed
	 * @throws Exception
	 */
	private boolean performUndirTransferFieldExitActions(IInteractiveWidget iw) throws Exception {
		// build and cache the validation command on first use
		if (transferCmd.isEmpty()) {
			String[] tags = { "prtnum", "prt_client_id", "wh_id", "invsts", "orgcod",
					"revlvl", "lotnum", "mandte", "expire_dte", "supnum" };
			transferCmd = String.format(
					"validate rf transfer source "
							+ "    where invtid = '%s' "
							+ "      and wh_id = '%s'",
							quoteLiteral(display.getVariable("UNDIR_TRANSFER.src_invtid")),
							quoteLiteral(display.getVariable("global.wh_id"))
					);
			for (String tag : tags) {
				String val = display.getVariable("UNDIR_TRANSFER."+tag);
				val = (val == null) ? "" : val.trim();
				// Blank values are left out of the filter. Dates are converted to the standard
				// format before they are compared.
				if (!val.isEmpty()) {
					if (tag.equals("mandte") || tag.equals("expire_dte")) {
						val = wmdMtf.getDateInStandardFormat(tag, val, "UNDIR_TRANSFER");
					}
					transferCmd = transferCmd + String.format(" and %s = '%s'", tag, quoteLiteral(val));
				}
			}
		}

		// The UDIA filter is built again on each exit because it includes the values entered so
		// far and the field being left.
		String cmd = transferCmd + wmdMtf.getUdia().getUDIAWhereList(display, "UDIA_DISPLAY", false, iw.getIdentifier());
		MocaResults rs;

		try {
			rs = session.executeDSQL(cmd);
		} catch (MocaException e) {
			display.beep();
			this.frmMain.displayErrorMessage();
			return false;
		}

		boolean[] udia_ena_vis_flags = { false, false };
		if (rs.next()) {
			String[] tags = { "prtnum", "prt_client_id", "invsts", "lotnum", "sup_lotnum", "orgcod",
					"revlvl", "mandte", "expire_dte", "supnum", "untqty", "uomcod" };

			for (String tag : tags) {
				String new_value = "";
				// Missing or null columns write "", which clears any earlier value in the transfer
				// variable.
				if (rs.containsColumn(tag) && !rs.isNull(tag)) {
					if (rs.getColumnType(tag) == MocaType.INTEGER) {
						new_value = new_value + rs.getInt(tag);
					} else if (rs.getColumnType(tag) == MocaType.DOUBLE) {
						new_value = new_value + rs.getDouble(tag);
					} else if (rs.getColumnType(tag) == MocaType.DATETIME) {
						Date date = rs.getDateTime(tag);
						new_value = wmdMtf.getDateInCustomFormat(tag, date, "UNDIR_TRANSFER");
					} else {
						new_value = rs.getString(tag);
					}
				}
				display.setVariable("UNDIR_TRANSFER."+tag, new_value);
			}

			// update the UDIA fields list after obtaining data from source of inventory.
			wmdMtf.getUdia().loadUdiaDisplayForTransfer(display, rs, udia_ena_vis_flags);
		}
		rs.close();

		// exit immediately unless both flags were set
		if (!udia_ena_vis_flags[0] || !udia_ena_vis_flags[1]) {
			this.currentPage = 0;
			this.frmMain.formReturn();
		}
		
		return true;
	}


	/**
	 * performs field exit actions for the UDIA fields when called from UNDIR_CASE_TRANSFER.
	 * It validates the case transfer source with the entered UDIA values, updates the
	 * UNDIR_CASE_TRANSFER variables from the result and reloads the UDIA display for the case transfer.
	 * @param iw	the field being exited
	 * @return	false if the validation failed
	 * @throws Exception
	 */
	private boolean performUndirCaseTransferFieldExitActions(IInteractiveWidget iw) throws Exception {
		// build and cache the validation command on first use
		if (transferCmd.isEmpty()) {
			String[] tags = { "prtnum", "prt_client_id", "wh_id", "invsts", "orgcod",
					"revlvl", "lotnum", "mandte", "expire_dte", "supnum" };
			transferCmd = String.format(
					"validate rf case transfer source "
							+ "    where invtid = '%s' "
							+ "      and wh_id = '%s'",
							quoteLiteral(display.getVariable("UNDIR_CASE_TRANSFER.src_invtid")),
							quoteLiteral(display.getVariable("global.wh_id"))
					);
			for (String tag : tags) {
				String val = display.getVariable("UNDIR_CASE_TRANSFER."+tag);
				val = (val == null) ? "" : val.trim();
				if (!val.isEmpty()) {
					if (tag.equals("mandte") || tag.equals("expire_dte")) {
						val = wmdMtf.getDateInStandardFormat(tag, val, "UNDIR_CASE_TRANSFER");
					}
					transferCmd = transferCmd + String.format(" and %s = '%s'", tag, quoteLiteral(val));
				}
			}
		}

		String cmd = transferCmd + wmdMtf.getUdia().getUDIAWhereList(display, "UDIA_DISPLAY", false, iw.getIdentifier());
		MocaResults rs;

		try {
			rs = session.executeDSQL(cmd);
		} catch (MocaException e) {
			display.beep();
			this.frmMain.displayErrorMessage();
			return false;
		}

		boolean[] udia_ena_vis_flags = { false, false };
		if (rs.next()) {
			String[] tags = { "prtnum", "prt_client_id", "invsts", "lotnum", "sup_lotnum", "orgcod",
					"revlvl", "mandte", "expire_dte", "supnum", "untqty", "uomcod" };

			for (String tag : tags) {
				String new_value = "";
				if (rs.containsColumn(tag) && !rs.isNull(tag)) {
					if (rs.getColumnType(tag) == MocaType.INTEGER) {
						new_value = new_value + rs.getInt(tag);
					} else if (rs.getColumnType(tag) == MocaType.DOUBLE) {
						new_value = new_value + rs.getDouble(tag);
					} else if (rs.getColumnType(tag) == MocaType.DATETIME) {
						Date date = rs.getDateTime(tag);
						new_value = wmdMtf.getDateInCustomFormat(tag, date, "UNDIR_CASE_TRANSFER");
					} else {
						new_value = rs.getString(tag);
					}
				}
				display.setVariable("UNDIR_CASE_TRANSFER."+tag, new_value);
			}

			// update the UDIA fields list after obtaining data from source of inventory.
			wmdMtf.getUdia().loadUdiaDisplayForCaseTransfer(display, rs, udia_ena_vis_flags);
		}
		rs.close();

		// exit immediately unless both flags were set
		if (!udia_ena_vis_flags[0] || !udia_ena_vis_flags[1]) {
			this.currentPage = 0;
			this.frmMain.formReturn();
		}
		
		return true;
	}


	/**
	 * UDIA Display run method
	 */
	public void run()
	throws XInvalidState,
	XInvalidRequest,
	XInvalidArg,
	XFailedRequest,
	XFormAlreadyOnStack
	{
		frmMain.interact();
	}


	/**
	 * UDIA back command class
	 */
	private class FkeyBackCommand extends ACommand 
	{
		private static final long serialVersionUID = 0L;

		public FkeyBackCommand() {			
			super("cmdFkeyBack",  "FkeyBack", "lblFkeyBack", '1');
		}
		
		public void execute(IContainer _container)
		throws NullPointerException, ClassNotFoundException,XFormAlreadyOnStack, 
		XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
		{
			// setupNextPage(false) is true only when a previous page exists; otherwise the page
			// counter is already back at 0.
			if (setupNextPage(false)) {
				// a previous page exists; show it
				AFormLogic newFrm = display.createFormLogic("UDIA_DISPLAY");
				newFrm.run();
			}
			// The page counter is reset either way, so the next entry starts again from page 1.
			currentPage = 0;
			efFormBackExecuted.setText("Y");
			// INV_ADJUST and UNDIR_TRANSFER callers get formReturn; every other caller gets
			// formBack.
			if (!efPrevForm.getText().equals("INV_ADJUST") && !efPrevForm.getText().equals("UNDIR_TRANSFER")) {
				frmMain.formBack();
			} else {
				frmMain.formReturn();
			}
		}
	}

	private class FkeyItmDtlCommand extends ACommand 
	{
		private static final long serialVersionUID = 0L;

		public FkeyItmDtlCommand() {
			super("cmdFkeyItmDtl",  "FkeyItmDtl", "lblFkeyItmDtl", '2');
		}
		
		public void execute(IContainer _container)
		throws NullPointerException, ClassNotFoundException,XFormAlreadyOnStack, 
		XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
		{
			// The item detail form receives the part and client currently shown.
			AFormLogic newForm = display.createFormLogic("ITEM_DETAIL", MtfConstants.EFlow.SHOW_FORM);
			display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
			display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());

			newForm.run();
		}
	}

	private class EfActions extends CWidgetActionAdapter {
		public boolean onFieldExit(IInteractiveWidget ef) throws Exception {
			if (efPrevForm.getText().equals("UNDIR_TRANSFER")) {
				return performUndirTransferFieldExitActions(ef);
			} else if (efPrevForm.getText().equals("UNDIR_CASE_TRANSFER")) {
				return performUndirCaseTransferFieldExitActions(ef);
			}
			return true;
		}
	}

	private final class PageField {
		private final String var_nam;
		public final CLabel efLabel;
		private final AWidget  efField;
		private boolean vis_flg = false;
		private boolean ena_flg = false;
		private boolean req_flg = false;
		/**
		 * 0 until setupPagination assigns pages starting from 1.
		 */
		private int page = 0;

		private PageField(String var_nam, CLabel efLabel, AWidget efField) {
			this.var_nam = var_nam;
			this.efLabel = efLabel;
			this.efField = efField;
		}
	}
	
	
	private class ActUdiaDisplay extends CWidgetActionAdapter
	{
		public boolean onFormEntry(IForm _frm) throws Exception {
			// A page count of 0 means a fresh entry: fields, pages and title are rebuilt. On other
			// entries only the part indicator is refreshed.
			if (currentPage == 0) {
				efStopper.setEnabled(true);
				
				// leave the form when neither UDIA capture nor duty stamp tracking is needed
				CUdia udia = wmdMtf.getUdia();
				if (!udia.isUdiaCaptureNeeded() && efDtyStmpTrkFlg.getText().equals("0")) { 
					log.debug("UDIA display is not needed");
					frmMain.formReturn();
				}
				
				// based on the part, update the UDIA fields
				if (!updateForItem()) {		// no UDIA fields apply to this item
					return false;
				}
				
				if (!setupNextPage(true)) {
					log.debug("There are no UDIA to Display");
					frmMain.formReturn();
				}
				
				setFormTitle();

				// reset boolean flags
				getField("dty_stmp_flg").setText("0");
				efStopper.setEnabled(!efDisplayMode.getText().equals("0"));
				efFormBackExecuted.setText("N");
			}

			// set prtnum indicator asterisk
			setPrtnumIndicator();

			return true;
		}

		public boolean onFormExit(IForm _frm) throws Exception 
		{
			// setupNextPage(true) past the last page resets the counter to 0, so the next entry is
			// treated as fresh.
			if (setupNextPage(true)) {	// if more UDIA pages remain, show the next one
				AFormLogic newFrm = display.createFormLogic("UDIA_DISPLAY");
				newFrm.run();
			}
			
			// Save the duty stamp flag to the calling form on exit
			display.setVariable(efPrevForm.getText()+ ".dty_stmp_flg", getField("dty_stmp_flg").getText());

			return true;
		}
	}
	
	private IEntryField getField(String tag) {
		for (PageField pf : pfArray) {
			if (pf.var_nam.equals(tag)) {
				return (IEntryField)pf.efField;
			}
		}
		// Returns null when no paged field has that name.
		return null;
	}
	
	/**
	 * doubles single quotes so the value can be placed inside a quoted command literal.
	 */
	private static String quoteLiteral(Object value) {
		// Doubling single quotes turns O'Neil into O''Neil so it fits inside a quoted literal. A
		// null value stays null.
		return (value == null) ? null : value.toString().replace("'", "''");
	}

	private void setPrtnumIndicator()
	{
		// Visible flag of the indicator when width of prtnum is truncated
		if (efPrtnum.getText().length() > efPrtnum.getWidth())
		{
			efPrtnumInd.setVisible(true);
		}
		else
		{
			efPrtnumInd.setVisible(false);
		}
	}
}

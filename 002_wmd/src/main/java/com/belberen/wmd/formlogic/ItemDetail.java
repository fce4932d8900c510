package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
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
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import org.apache.log4j.Logger;

/**
 * Form logic for ITEM_DETAIL, which shows the part number and its description as two rows of a
 * disabled list.
 */
public class ItemDetail extends AFormLogic {
	private static final Logger log = Logger.getLogger(ItemDetail.class);
	public IWidgetActionValidator actItmDtlForm;
	
	public IFormSegment segDef;
	public IEntryField  efPrtnum;
	public IEntryField  efPrtDsc;
	public IEntryField  efPrtClientId;
	public IEntryField  efInpFld;
       public ITextSelection tsList; 
	
	public ICommand cmdFkeyBack;
	 
	public ItemDetail(IDisplay _display) throws Exception {
		super(_display);
		frmMain = display.createForm("ITEM_DETAIL");
		frmMain.setTitle("ttlItmDtl");
		actItmDtlForm = new ItemDetailActions();
		frmMain.addWidgetAction(actItmDtlForm);
		
		segDef  = frmMain.createSegment("segDef", false);

		// Create a form pick list on the screen
        tsList = segDef.createTextSelection("tsList");
        tsList.setVisible(true);
        tsList.setEnabled(false);
	
		// Hidden field holding the part number
		efPrtnum = segDef.createEntryField("prt_num");
		efPrtnum.setVisible(false);
		efPrtnum.setEnabled(false);
		
		// Hidden field holding the part description
		efPrtDsc = segDef.createEntryField("prt_desc");
		efPrtDsc.setVisible(false);
		efPrtDsc.setEnabled(false);		
		
		// Hidden field holding the part client id
		efPrtClientId = segDef.createEntryField("prt_client_id");
		efPrtClientId.setVisible(false);
		efPrtClientId.setEnabled(false);		

		// Hidden input field
		efInpFld = segDef.createEntryField("InpFld");
		efInpFld.setVisible(false);
		// InpFld is the only enabled field on this form, even though it is hidden.
		efInpFld.setEnabled(true);
		
		// With tools and cancel unbound, the hidden back key command below is the only command
		// this form binds itself.
		frmMain.unbind(frmMain.getToolsCommand());
		frmMain.unbind(frmMain.getCancelCommand());
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

	}

	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack {
		frmMain.interact();
	}

	// Doubles single quotes so a value cannot end the quoted string in a command
	private static String escapeQuotes(String value) {
		// For example, A'B becomes A''B, and null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	private class ItemDetailActions extends CWidgetActionAdapter {

		public boolean onFormEntry(IForm _frm) throws Exception {

			frmMain.resetMessageLine();
			MocaResults rs = session.getGlobalMocaResults();
			
			/*
			 * If no description has been filled in yet, look it up for the
			 * part number and client id, then show both in the list.
			 */
			if (efPrtDsc.getText().isEmpty()) {
				// The lookup runs only while the description is empty, so a caller that fills
				// prt_desc first skips the server call. On NotFoundException the error is logged,
				// the description stays empty and the list still gets an empty second row. Other
				// exceptions leave onFormEntry.
				try {
					String cmd = "get rf part description " +
							" where prtnum        = '" + escapeQuotes(efPrtnum.getText()) + "'"   +
							" and  prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "'"   +
							" and  wh_id         = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'";
					rs = session.executeDSQL(cmd);
					rs.next();
					efPrtDsc.setText(rs.getString("lngdsc"));
				} catch (NotFoundException e) {
					log.error("Unable to find part description", e);
				}
			}
			
			// Items are added on every entry. onFormExit clears the list; without that, each
			// return to this form would add the part number and description again.
			tsList.addItem(efPrtnum.getText(), null);
			tsList.addItem(efPrtDsc.getText(), null);

			return true;
		}

		public boolean onFormExit(IForm _frm) throws Exception {
			tsList.clear();
			frmMain.clearForm();
			return true;
		}
	}

	/**
	 * Command bound to the fkey back key of this form.
	 */
	private class FkeyBackCommand extends ACommand {
		private static final long serialVersionUID = 0L;

		public FkeyBackCommand() {
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '\u0031');
		}
		/**
		 * Clears the form and returns to the previous form.
		 */
		public void execute(IContainer _container) throws XFormAlreadyOnStack {
			frmMain.clearForm();
			frmMain.formReturn();
		}
	}

}

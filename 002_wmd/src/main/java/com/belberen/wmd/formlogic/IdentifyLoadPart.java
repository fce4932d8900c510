/*
 * Runs a handheld receiving screen that collects the origin code, the revision level and, where
 * needed, a catch quantity for a part being identified onto a load, then pushes the identified
 * inventory through server commands and hands control to the next screen. The constructor builds
 * the form and attaches widget actions. On form entry, IdentifyLoadPartActions fills the fields
 * from IDENTIFY_LOAD display variables, default receiving attributes and scanned barcode values.
 * Field-exit actions check the origin code and revision level against the work order header. On
 * form exit it validates the entry, runs identify or ASN validation, creates assets and chains
 * into follow-on forms. State moves between forms through display variables prefixed by form name,
 * and queries reuse the session's global result set.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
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
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.ReceivingUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Form logic whose frmMain is created in the constructor and shown by run(); all real work happens
 * in the widget action callbacks the framework fires while the form is interacting.
 */
public class IdentifyLoadPart extends AFormLogic
{
	//UI Objects created: 

	public IWidgetActionValidator actIdentifyLoadPart;

	/**
	 * The single segment that owns every entry field; most fields are hidden and serve as scratch
	 * storage shared between the callbacks.
	 */
	public IFormSegment segDef;

	public IEntryField efAgePflnam;

	public IEntryField efAssetNum;

	public IEntryField efAssetTyp;

	public IEntryField efCatchCod;

	/**
	 * Shown and required only when the catch code is "R" and the load level is "L"; entering the
	 * field opens the catch quantity capture form.
	 */
	public IEntryField efCatchQty;

	public IWidgetActionValidator actCatchQty;

	public IEntryField efCatchUnttyp;

	public IEntryField efClientId;

	public IEntryField efDteCod;

	public IEntryField efInvsts;

	public IEntryField efJunk;

	/**
	 * Load level copied from IDENTIFY_LOAD; "L" enables catch quantity capture, while any other
	 * value can send the flow to IDENTIFY_SUB on form exit.
	 */
	public IEntryField efLodlvl;

	public IEntryField efMocaExpireDte;

	public IEntryField efMocaMandte;

	public IEntryField efOrgcod;

	public IWidgetActionValidator actOrgcod;

	/**
	 * Holds the form name that the back key opens; onFormEntry resets it to "IDENTIFY_LOAD" every
	 * time the form is entered.
	 */
	public IEntryField efOrigFrm;

	/**
	 * Receives the pipe-separated parameter string for the expiration warning dialog, built piece
	 * by piece in onFormExit.
	 */
	public IEntryField efParmList;

	public IEntryField efPromptStschang;

	public IEntryField efPrtClientId;

	public IEntryField efPrtnum;

	/**
	 * Carries the text "*" and becomes visible only when the part number is longer than its field
	 * can show.
	 */
	public IEntryField efPrtnumInd;

	public IEntryField efRevlvl;

	public IWidgetActionValidator actRevlvl;

	/**
	 * Holds the text of the default receiving attributes command so the same string can be built
	 * in one of two ways and then executed once.
	 */
	public IEntryField efSqlBuffer;

	/**
	 * Supplier number passed to "create receiving asset"; it is reset to empty before each asset
	 * capture and then filled from user input or a receive-line lookup.
	 */
	public IEntryField efTempinvnum;

	public IEntryField efTempsupnum;

	public IEntryField efTimeDsc;

	/**
	 * Time remaining before expiry, copied from "get expiration time" and placed into the warning
	 * parameter list.
	 */
	public IEntryField efTimeToWarn;

	public IEntryField efUndefined;

	/**
	 * Unit quantity shown to the user: the working units per pallet when the received UOM is a
	 * pallet UOM, otherwise IDENTIFY_LOAD.untqty.
	 */
	public IEntryField efUntqty;

	/**
	 * Expiration warning flag from "get expiration time"; the warning dialogs appear only when it
	 * verifies as "1".
	 */
	public IEntryField efWarnFlg;

	/**
	 * Origin code read from the work order header and compared against the entered origin code by
	 * OrgcodActions.
	 */
	public IEntryField efWoorgcod;

	/**
	 * Revision level read from the work order header and compared against the entered revision
	 * level by RevlvlActions.
	 */
	public IEntryField efWorevlvl;

	public IEntryField efInvNum;

	public IEntryField efLodnum;

	public IEntryField efPrtdsc;


	/**
	 * When its text is "0", onFormExit runs validateOvrRcpt before asking whether to create
	 * inventory.
	 */
	public IEntryField efvalidateOvrRcpt;


	//UI Keyboard shortcuts:

	public ICommand cmdFkeyItmDtl;

	/**
	 * Back key command; it opens whatever form name efOrigFrm holds.
	 */
	public ICommand cmdFkeyBack;

	//Other instance data objects created

	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");

	/**
	 * Warehouse id captured once in the constructor; it is used for setLodnumLstcod and the device
	 * context lookup, while the other queries read global.wh_id again each time.
	 */
	private String _whId;
	/**
	 * Device code captured in the constructor and used only to pop the lodnum_changed device
	 * context value.
	 */
	private String _deviceCode;


	/**
	 * Builds the IDENTIFY_LOAD_PART form: it creates the segment, the hidden scratch fields, the
	 * visible read-only identity fields and the editable origin code and revision level fields,
	 * and binds the two function-key commands.
	 */
	public IdentifyLoadPart(IDisplay _display)
	throws Exception
	{
		super(_display);
		// The form must exist before any widget action, segment or command can be attached to it.
		frmMain = display.createForm("IDENTIFY_LOAD_PART");

		//------------------------------------------------------------
		//actIdentifyLoadPart
		//------------------------------------------------------------
		actIdentifyLoadPart = new IdentifyLoadPartActions();
		frmMain.addWidgetAction(actIdentifyLoadPart);
		//------------------------------------------------------------
		//segDef
		//------------------------------------------------------------
		segDef = frmMain.createSegment("segDef",false);
		// Each hidden field is still a form field, so values written to it during one callback can
		// be read in later callbacks.
		efWoorgcod = segDef.createEntryField("woorgcod");
		efWoorgcod.setVisible(false);
		efParmList = segDef.createEntryField("parm_list");
		efParmList.setVisible(false);
		efTempinvnum = segDef.createEntryField("tempinvnum");
		efTempinvnum.setVisible(false);
		efWorevlvl = segDef.createEntryField("worevlvl");
		efWorevlvl.setVisible(false);
		efAssetNum = segDef.createEntryField("asset_num");
		efAssetNum.setVisible(false);
		efLodlvl = segDef.createEntryField("lodlvl");
		efLodlvl.setVisible(false);
		efTimeToWarn = segDef.createEntryField("time_to_warn");
		efTimeToWarn.setVisible(false);
		efDteCod = segDef.createEntryField("dte_code");
		efDteCod.setVisible(false);
		efJunk = segDef.createEntryField("junk");
		efJunk.setVisible(false);
		efPromptStschang = segDef.createEntryField("prompt_stschang");
		efPromptStschang.setVisible(false);
		efTempsupnum = segDef.createEntryField("tempsupnum");
		efTempsupnum.setVisible(false);
		efAgePflnam = segDef.createEntryField("age_pflnam");
		efAgePflnam.setVisible(false);
		efMocaMandte = segDef.createEntryField("moca_mandte");
		efMocaMandte.setVisible(false);
		efCatchCod = segDef.createEntryField("catch_cod");
		efCatchCod.setVisible(false);
		efSqlBuffer = segDef.createEntryField("sql_buffer");
		efSqlBuffer.setVisible(false);
		efOrigFrm = segDef.createEntryField("orig_frm");
		efOrigFrm.setVisible(false);
		efMocaExpireDte = segDef.createEntryField("moca_expire_dte");
		efMocaExpireDte.setVisible(false);
		efUntqty = segDef.createEntryField("untqty");
		efUntqty.setVisible(false);
		efClientId = segDef.createEntryField("client_id");
		efClientId.setVisible(false);
		efClientId.setEnabled(false);
		// Invoice number is shown under the lblRcvId label but cannot be edited.
		efInvNum = segDef.createEntryField("invnum","lblRcvId");
		efInvNum.setVisible(true);
		efInvNum.setEnabled(false);
		efUndefined = segDef.createEntryField("undefined");
		efUndefined.setVisible(false);
		efPrtdsc = segDef.createEntryField("prtdsc");
		efPrtdsc.setEnabled(false);
		efPrtdsc.setVisible(true);
		efLodnum = segDef.createEntryField("lodnum","LblLodnum");
		efLodnum.setEnabled(false);
		efLodnum.setVisible(true);
		efAssetTyp = segDef.createEntryField("asset_typ");
		efAssetTyp.setVisible(false);
		efTimeDsc = segDef.createEntryField("time_dsc");
		efTimeDsc.setVisible(false);
		efWarnFlg = segDef.createEntryField("warn_flg");
		efWarnFlg.setVisible(false);
		efInvsts = segDef.createEntryField("invsts");
		efInvsts.setVisible(false);
		// The constructor sets this title, but onFormEntry replaces it with a catalog text when
		// that lookup succeeds.
		frmMain.setTitle("ttlIdentifyProduct");
		efPrtnum = segDef.createEntryField("prtnum","LblPrtnum");
		efPrtnum.setEnabled(false);
		efPrtnum.setVisible(true);
		// Part number is display-only and not required; it only identifies what is being received.
		efPrtnum.setEntryRequired(false);
		efPrtnumInd = segDef.createEntryField("PrtnumInd");
		efPrtnumInd.setEnabled(false);
		efPrtnumInd.setVisible(false);
		efPrtnumInd.setEntryRequired(false);
		// The indicator text is fixed here; setPrtnumIndicator only switches its visibility.
		efPrtnumInd.setText("*");
		efPrtClientId = segDef.createEntryField("prt_client_id","LblPrtClientId");
		efPrtClientId.setVisible(true);
		efPrtClientId.setEnabled(false);
		efPrtClientId.setEntryRequired(false);
		efOrgcod = segDef.createEntryField("orgcod","LblOrgcod");
		efOrgcod.setEnabled(true);
		efOrgcod.setVisible(true);
		// Origin code and revision level are the only fields that start out editable and required;
		// each gets an exit action that checks it against the work order.
		efOrgcod.setEntryRequired(true);
		actOrgcod = new OrgcodActions();
		efOrgcod.addWidgetAction(actOrgcod);
		efRevlvl = segDef.createEntryField("revlvl","LblRevlvl");
		efRevlvl.setEnabled(true);
		efRevlvl.setVisible(true);
		efRevlvl.setEntryRequired(true);
		actRevlvl = new RevlvlActions();
		efRevlvl.addWidgetAction(actRevlvl);
		efCatchQty = segDef.createEntryField("catch_qty","LblCatchQty");
		efCatchQty.setVisible(false);
		// Catch quantity starts hidden; onFormEntry decides its visibility, enablement and whether
		// it is required.
		actCatchQty = new CatchQtyActions();
		efCatchQty.addWidgetAction(actCatchQty);
		efCatchUnttyp = segDef.createEntryField("catch_unttyp");
		efCatchUnttyp.setVisible(false);
		// Both globals are read once here, so a later change to either display variable does not
		// reach _whId or _deviceCode.
		_whId = display.getVariable("global.wh_id");
		_deviceCode=display.getVariable("global.devcod");
		efvalidateOvrRcpt = segDef.createEntryField("validateOvrRcptFlg");
		// Its text is never set by this class, so the overreceipt check depends on what the
		// framework places in it under the validateOvrRcptFlg name.
		efvalidateOvrRcpt.setVisible(false);
		//------------------------------------------------------------
		//cmdFkeyItmDtl
		//------------------------------------------------------------
		cmdFkeyItmDtl = new FkeyItmDtlCommand();
		// The item detail command is invisible but still reachable through its bound function key.
		cmdFkeyItmDtl.setVisible(false);
		frmMain.bind(cmdFkeyItmDtl);
		cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
		// Removes the framework's default tools and cancel commands from this form, leaving the
		// two commands created here as the bound commands.
		frmMain.unbind(frmMain.getToolsCommand());
		frmMain.unbind(frmMain.getCancelCommand());
		//------------------------------------------------------------
		//cmdFkeyBack
		//------------------------------------------------------------
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		// Bound to the shared back key constant, so the back key leaves through
		// FkeyBackCommand.execute.
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
	}

	/**
	 * Runs the Identify Load Part
	 * {@inheritDoc}
	 */
	@Override
	public void run()
	throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack
	{
		// Shows the form and lets the widget actions run; onFormEntry, the field actions and
		// onFormExit all fire from inside this call.
		frmMain.interact();
	}

	/**
	 * Copies scanned barcode values into the form, but only under the keys orgcod, revlvl and
	 * catch_qty; any other key in the map is ignored. It returns false when the session holds no
	 * scanned-field map and true otherwise, even when no key matched.
	 */
	public boolean setBarCodeFields()
	throws Exception
	{
		// The map is shared through the session's global object map under "htScannedFields"; the
		// cast is unchecked, so its entries are assumed to be String to String.
		Map<String, String> htScannedFields = (Map<String, String>)session.getGlobalObjMap().get("htScannedFields");
		if ( htScannedFields == null)
		{
			return false;
		}
		Set<Map.Entry<String, String> >Fields = htScannedFields.entrySet();
		Iterator<Map.Entry<String, String> > itr = Fields.iterator();

		//variable inits
		String strKey = "";
		String strVal = "";
		// Iteration order follows the map's own order, but each accepted key sets a different
		// field, so the order does not change the result.
		while( itr.hasNext() )
		{
			Map.Entry<String,String> currentKey = itr.next();
			strKey = String.valueOf(currentKey.getKey());
			strVal = String.valueOf(currentKey.getValue());
			// Keys are matched exactly and case-sensitively; for example {orgcod=US, lotnum=A1}
			// sets the origin code to "US" and leaves lotnum unused.
			if ((strKey.equals("orgcod")))
			{
				efOrgcod.setText(strVal);

			}
			else if ((strKey.equals("revlvl")))
			{
				efRevlvl.setText(strVal);

			}
			else if ((strKey.equals("catch_qty")))
			{
				efCatchQty.setText(strVal);

			}
		}
		return true;
	}

	/**
	 * Process ASN validation
	 */
	public void processASNValidate(String udiaClause)
	throws Exception
	{
		// Runs ASN inventory validation for the load in IDENTIFY_LOAD. It finds a detail number on
		// the load, converts the received quantity into units, and sends every receiving attribute
		// plus the UDIA clause to "process asn inventory validation". Any MocaException propagates
		// to the caller.
		MocaResults rs = session.getGlobalMocaResults();
		String strDtlnum = "";

		// Get dtlnum value
		rs = session.executeDSQL(String.format("[select invdtl.dtlnum" + "    from invlod," + "         invsub," + "         invdtl"
				+ "   where invsub.lodnum = invlod.lodnum" + "    and invdtl.subnum = invsub.subnum" + "    and invlod.lodnum    =  '"
				+ display.getVariable("IDENTIFY_LOAD.lodnum") + "' ]" + "  "));
		// Only the first row is read, so for a load with several details the first returned dtlnum
		// is the one validated.
		rs.next();
		strDtlnum = rs.getString("dtlnum");

		// Integer.parseInt throws NumberFormatException if rcvqty is empty or not a whole number.
		int rcvQty = Integer.parseInt(display.getVariable("IDENTIFY_LOAD.rcvqty"));

		rs = session.executeCommand("[ select untqty" + "   from prtftp_dtl" + "  where prtnum = '"
				+ display.getVariable("IDENTIFY_LOAD.prtnum") + "' " + "   and prt_client_id = '"
				+ display.getVariable("IDENTIFY_LOAD.prt_client_id") + "' " + "   and uomcod = '"
				+ display.getVariable("IDENTIFY_LOAD.rcvuom") + "' " + "   and ftpcod = '"
				+ display.getVariable("IDENTIFY_LOAD.ftpcod") + "' " + "   and wh_id  = '"
				+ display.getVariable("global.wh_id") + "']");
		rs.next();
		// Units per received UOM for the part's footprint; only the first matching row is used.
		int uomQty = rs.getInt("untqty");
		// Converts the received count into base units, for example 3 received in a UOM of 12 units
		// gives rcvqty 36 in the validation command.
		rcvQty = rcvQty * uomQty;

		//Process Inventory Validation
		rs = session.executeDSQL(" process asn inventory validation" + "    where dtlnum         = '" + strDtlnum + "' "
				+ "     and asset_typ      = '" + display.getVariable("IDENTIFY_LOAD.dst_asset_typ") + "' " + "     and catch_qty      = '"
				+ quoteLiteral(efCatchQty.getText()) + "' " + "     and mandte         = '" + display.getVariable("IDENTIFY_LOAD.moca_mandte")
				+ "' " + "     and expire_dte     = '" + display.getVariable("IDENTIFY_LOAD.moca_expire_dte") + "' "
				+ "     and ftpcod         = '" + display.getVariable("IDENTIFY_LOAD.ftpcod") + "' " + "     and invsts         = '"
				+ display.getVariable("IDENTIFY_LOAD.invsts") + "' " + "     and lotnum         = '"
				+ display.getVariable("IDENTIFY_LOAD.lotnum") + "' " + "     and sup_lotnum     = '"
				+ display.getVariable("IDENTIFY_LOAD.sup_lotnum") + "' " + "     and orgcod         = '" + quoteLiteral(efOrgcod.getText()) + "' "
				+ "     and revlvl         = '" + quoteLiteral(efRevlvl.getText()) + "' " + "     and prtnum         = '"
				+ display.getVariable("IDENTIFY_LOAD.prtnum") + "' " + "     and prt_client_id  = '"
				+ display.getVariable("IDENTIFY_LOAD.prt_client_id") + "' " + "     and untcas         = '"
				+ display.getVariable("IDENTIFY_LOAD.untcas") + "' " + "     and untpak         = '"
				+ display.getVariable("IDENTIFY_LOAD.untpak") + "' " + "     and rcvqty         = " + rcvQty + " " + udiaClause + "");

	}
	/**
	 * FkeyItmDtl Command Class
	 */
	private class FkeyItmDtlCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;

		public FkeyItmDtlCommand()
		{
			// Registers the command name, label id and the key character '2' shown with the label.
			super("cmdFkeyItmDtl","FkeyItmDtl","lblFkeyItmDtl",'2');
		}

		/**
		 * Executes this command
		 * @param  _container the container which executed this command
		 */
		@Override
		public void execute(IContainer _container)
		throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
		{
			// The form logic is created first and its input variables are set before run, so
			// ITEM_DETAIL sees the current part number and description when it starts.
			AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
			display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
			display.setVariable("ITEM_DETAIL.prt_desc", efPrtdsc.getText());
			newForm.run();

		}
	}
	/**
	 * FkeyBack Command Class
	 */
	private class FkeyBackCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;

		public FkeyBackCommand()
		{
			super("cmdFkeyBack","FkeyBack","lblFkeyBack",'1');
		}

		/**
		 * Executes this command
		 * @param  _container the container which executed this command
		 */
		@Override
		public void execute(IContainer _container)
		throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
		{
			AFormLogic newFrm = null;
			// For an ASN load being backed out to IDENTIFY_LOAD, the putaway screen is told the
			// load came from an ASN; the "1" is compared with equals, so a null asnflg_tmp
			// variable would throw here.
			if((display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1")) && (efOrigFrm.getText().equals("IDENTIFY_LOAD")))
				display.setVariable("PUTAWAY_LOAD.asnlod","1");
			// Navigation goes to whichever form name efOrigFrm holds, which onFormEntry always
			// sets to "IDENTIFY_LOAD".
			newFrm = display.createFormLogic(efOrigFrm.getText());
			newFrm.run();

		}
	}
	/**
	 * CatchQtyActions custom widget action class
	 */
	private class CatchQtyActions extends CWidgetActionAdapter
	{
		/**
		 * Runs when the catch quantity field is entered. For an ASN load whose catch quantity and
		 * unit quantity are unchanged, it returns true and stays on this form; otherwise it opens
		 * CATCH_QTY_CAP and ends this form's interaction.
		 */
		@Override
		public boolean onFieldEntry(IInteractiveWidget ef)
		throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults(); 

			// for an ASN load, check whether the catch quantity and unit quantity are unchanged;
			// if they are the same, then do nothing...
			if ((display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1")))
			{
				try
				{
					// Resetting rs to null means a failed "list inventory" leaves rs null, so the
					// unchanged-values shortcut below is skipped and the capture form opens.
					rs = null;
					rs = session.executeDSQL("list inventory" + "   where lodnum = '" + efLodnum.getText()
							+ "' " + "    and wh_id  = '" + display.getVariable("global.wh_id") + "' ");
					rs.next();

				}
				catch(MocaException e){};

				// Example: stored catch_qty "12.5" equals the field's "12.5" and efUntqty "10"
				// equals the load's untqty 10, so the method returns without capture; parseInt
				// throws if efUntqty is empty.
				if(rs != null &&
						(display.getVariable("IDENTIFY_LOAD.catch_qty").equals(efCatchQty.getText())) &&
						(Integer.parseInt(efUntqty.getText())== rs.getInt("untqty")))
				{
					return true;
				}
			}

			// Passes the part, the received quantity and UOM, the truck and the current catch
			// quantity to the capture form, with current_num "1" and barcod_flg "0" as its
			// starting state.
			display.setVariable("CATCH_QTY_CAP.prt_client_id", display.getVariable("IDENTIFY_LOAD.prt_client_id"));
			display.setVariable("CATCH_QTY_CAP.prtnum", display.getVariable("IDENTIFY_LOAD.prtnum"));
			display.setVariable("CATCH_QTY_CAP.current_num", "1");
			display.setVariable("CATCH_QTY_CAP.barcod_flg","0");
			// untqty receives the received quantity while totqty receives the displayed unit
			// quantity; the two are not the same value.
			display.setVariable("CATCH_QTY_CAP.untqty", display.getVariable("IDENTIFY_LOAD.rcvqty"));
			display.setVariable("CATCH_QTY_CAP.capuom", display.getVariable("IDENTIFY_LOAD.rcvuom"));
			display.setVariable("CATCH_QTY_CAP.trknum", display.getVariable("IDENTIFY_LOAD.trknum"));
			display.setVariable("CATCH_QTY_CAP.catch_qty", efCatchQty.getText());
			display.setVariable("CATCH_QTY_CAP.totqty", efUntqty.getText());
			// Tells the capture form which form it was opened from.
			display.setVariable("CATCH_QTY_CAP.orig_frm", "IDENTIFY_LOAD_PART");

			newFrm = display.createFormLogic("CATCH_QTY_CAP", MtfConstants.EFlow.SHOW_FORM);
			newFrm.run();
			// After the capture form returns, the current interaction is marked complete so the
			// form does not wait for more input in this field.
			frmMain.setInteractionComplete(true, true);
			return true;
		}
	}
	/**
	 * OrgcodActions custom widget action class
	 */
	private class OrgcodActions extends CWidgetActionAdapter
	{
		/**
		 * Validates the entered origin code in two steps: it must exist in "list rf origin codes",
		 * and, if the work order header supplies an origin code, it must also pass CMtfUtil.verify
		 * against it. Either failure beeps, shows errInvalidOrgcod, clears the field and returns
		 * the result of CMtfUtil.reenter.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef)
		throws Exception
		{
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			//verify that value is good
			try {
				rs = null;
				retStatus = 0;
				// quoteLiteral doubles any quote in the entered code so it stays inside the quoted
				// codval literal; any MocaException, whatever its code, is treated as an invalid
				// origin code.
				rs = session.executeDSQL("list rf origin codes where codval = '" + quoteLiteral(efOrgcod.getText()) + "'"
				);
			}
			catch(MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			//No success.  So value is not valid
			if (retStatus  != 0)
			{
				display.beep();
				frmMain.promptMessageAnyKey("errInvalidOrgcod");
				efOrgcod.clear();
				// The action's result comes from CMtfUtil.reenter with an empty identifier.
				return CMtfUtil.reenter("");
			}
			//check the origin code of the work order
			try {
				rs = null;
				retStatus = 0;
				// The work order keys come from the UNDIR_ASSEMBLY variables; if this query raises
				// a MocaException, retStatus is nonzero and only the first check has applied.
				rs = session.executeDSQL("[select orgcod " +
						"                             from wkohdr " +
						"                            where wkonum = '" + display.getVariable("UNDIR_ASSEMBLY.wkonum") + "' " +
						"                              and wkorev = '" + display.getVariable("UNDIR_ASSEMBLY.wkorev") + "' " +
						"                              and client_id = '" + display.getVariable("UNDIR_ASSEMBLY.client_id") + "' " +
						"                             and wh_id = '" + display.getVariable("global.wh_id") + "']"
				);
			}
			catch(MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			if (retStatus  == 0) {
				if (rs != null && retStatus  == 0)
				{
					// getResults loads the command's results into the display and the global
					// result set is read again, so getValue reads orgcod from that refreshed set.
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				efWoorgcod.setText(CMtfUtil.getValue(rs, "orgcod"));


				// The entry is rejected only when CMtfUtil.length gives 1 for the work order
				// origin code and CMtfUtil.verify gives 0 for the entered code against it.
				if (( CMtfUtil.length(efWoorgcod) == 1) &&
						( CMtfUtil.verify(efOrgcod.getText() , efWoorgcod.getText()) == 0))
				{
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidOrgcod");
					efOrgcod.clear();
					return CMtfUtil.reenter("");
				}
			}

			return true;
		}
	}
	/**
	 * RevlvlActions custom widget action class
	 */
	private class RevlvlActions extends CWidgetActionAdapter
	{
		/**
		 * Checks the entered revision level against the work order header's revlvl in the same way
		 * OrgcodActions does its second step; unlike the origin code, there is no separate lookup
		 * of valid values.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef)
		throws Exception
		{
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			//check here the revision level
			try {
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL("[select revlvl " +
						"                             from wkohdr " +
						"                            where wkonum = '" + display.getVariable("UNDIR_ASSEMBLY.wkonum") + "' " +
						"                              and wkorev = '" + display.getVariable("UNDIR_ASSEMBLY.wkorev") + "' " +
						"                              and client_id = '" + display.getVariable("UNDIR_ASSEMBLY.client_id") + "' " +
						"                             and wh_id = '" + display.getVariable("global.wh_id") + "']"
				);
			}
			catch(MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			// A failed header query leaves retStatus nonzero, so the entry is accepted without
			// comparison.
			if (retStatus  == 0) {
				if (rs != null && retStatus  == 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				efWorevlvl.setText(CMtfUtil.getValue(rs, "revlvl"));


				// Rejects only when CMtfUtil.length gives 1 for the work order revision and
				// CMtfUtil.verify gives 0 for the entered value against it; the field is then
				// cleared for re-entry.
				if (( CMtfUtil.length(efWorevlvl) == 1) &&
						( CMtfUtil.verify(efRevlvl.getText() , efWorevlvl.getText()) == 0))
				{
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidRevlvl");
					efRevlvl.clear();
					return CMtfUtil.reenter("");
				}
			}

			return true;
		}
	}
	/**
	 * Identify Load Part Actions custom widget action class
	 */
	private class IdentifyLoadPartActions extends CWidgetActionAdapter
	{
		/**
		 * Fills the form every time it is entered. The steps run in order, and later steps
		 * overwrite earlier ones: clear the inputs, copy the load context, set the title, default
		 * the unit quantity, apply dekit values, apply default receiving attributes, set catch
		 * quantity visibility, apply scanned values, and apply ASN overrides. It always returns
		 * true.
		 */
		public boolean onFormEntry(IForm _frm)
		throws Exception
		{
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			efUndefined.setText("----");
			// Records this form as the previous form in the INIT_POLICIES context.
			display.setVariable("INIT_POLICIES.prvfrm", "IDENTIFY_LOAD_PART");
			// Fixes the back key's target to IDENTIFY_LOAD for this visit.
			efOrigFrm.setText("IDENTIFY_LOAD");
			// Clearing the inputs first keeps values from an earlier pass from surviving when no
			// later step supplies new ones.
			efOrgcod.clear();
			efRevlvl.clear();
			efCatchQty.clear();
			efCatchUnttyp.clear();
			efDteCod.clear();
			efAssetTyp.clear();
			efAssetNum.clear();
			// prompt_stschang always starts each visit as "0".
			efPromptStschang.setText("0");
			efPrtnum.setText(display.getVariable("IDENTIFY_LOAD.prtnum"));
			efPrtClientId.setText(display.getVariable("IDENTIFY_LOAD.prt_client_id"));
			efClientId.setText(display.getVariable("IDENTIFY_LOAD.client_id"));
			efLodnum.setText(display.getVariable("IDENTIFY_LOAD.lodnum"));
			efPrtdsc.setText(display.getVariable("IDENTIFY_LOAD.prtdsc"));
			efInvNum.setText(display.getVariable("IDENTIFY_LOAD.invnum"));
			efLodlvl.setText(display.getVariable("IDENTIFY_LOAD.lodlvl"));
			efCatchUnttyp.setText(display.getVariable("IDENTIFY_LOAD.catch_unttyp"));

			efCatchCod.setText(display.getVariable("IDENTIFY_LOAD.catch_cod"));
			efDteCod.setText(display.getVariable("IDENTIFY_LOAD.dte_code"));
			efInvsts.setText(display.getVariable("IDENTIFY_LOAD.invsts"));
			efAgePflnam.setText(display.getVariable("IDENTIFY_LOAD.age_pflnam"));


			//Set the frame title for the Identify Product screen...
			try 
			{  
				// Looks up the localized ttlReceiveProduct title; if the command fails, the
				// exception is swallowed and the constructor's title stays.
				rs  = null;
				rs  = session.executeDSQL("get rdt mls catalog " +
						" where mls_id = ['ttlReceiveProduct']" + 
						"   and prod_id = 'LES'" +
						"   and addon_id = '" + display.getSession().getGlobalVar("ADDON_ID") + "' " +
						"  and locale_id = '" + display.getVariable("global.locale_id") + "' " +
						"  and appl_id = 'LES' " +
						"  and frm_id = 'LES'"
				);
				rs.next();
				_frm.setTitle(rs.getString("mls_text"));

			}  catch(MocaException e) {};

			//check if the received UOM is the pallet UOM
			try {
				rs = null;
				retStatus = 0;
				// The select from dual succeeds only if rcvuom is one of the part footprint's
				// pallet UOMs (pal_flg = 1); retStatus stays 0 only when the command returns
				// without a MocaException.
				rs = session.executeDSQL("[select 'X' from dual " +
						"where '" +display.getVariable("IDENTIFY_LOAD.rcvuom") + "' in " +
						"                            (select uomcod from prtftp_dtl " +
						"                              where pal_flg = 1" +
						"                                and prtnum = '" + display.getVariable("IDENTIFY_LOAD.prtnum") + "' " +
						"                                and prt_client_id = '" + display.getVariable("IDENTIFY_LOAD.prt_client_id") + "' " +
						"                                and wh_id = '" + display.getVariable("global.wh_id") + "' " +
						"                               and ftpcod = '" + display.getVariable("IDENTIFY_LOAD.ftpcod") + "')]"
				);
			}
			catch(MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			//default quantity where received qty is pallet uom
			if (retStatus  == 0) {
				// Example: if rcvuom is a pallet UOM, the unit quantity becomes wrkuntpal such as
				// "480"; any error code instead takes IDENTIFY_LOAD.untqty.
				efUntqty.setText(display.getVariable("IDENTIFY_LOAD.wrkuntpal"));
			} else if (retStatus  != 0) {
				efUntqty.setText(display.getVariable("IDENTIFY_LOAD.untqty"));
			} //end where checking for pallet

			//if the dekit is in progress: 
			if (CMtfUtil.verify(wmdMtf.getDekit().getInProg(), "1") == 1) {

				// While a dekit is in progress, the origin code and revision level come from the
				// load, each only where its flag verifies as "1".
				if (CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.orgflg"), "1") == 1) {
					efOrgcod.setText(display.getVariable("IDENTIFY_LOAD.orgcod"));

				}

				if (CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.revflg"), "1") == 1) {
					efRevlvl.setText(display.getVariable("IDENTIFY_LOAD.revlvl"));
				}
			}

			// default receiving attributes are only looked up when no pcfkey is set
			if (display.getVariable("IDENTIFY_LOAD.pcfkey").isEmpty())
			{
				// Default attributes are looked up only when IDENTIFY_LOAD.pcfkey is empty. A
				// wkoflg of exactly "N" keys the lookup by truck, receipt and part; any other
				// value keys it by the UNDIR_ASSEMBLY work order.
				if (display.getVariable("IDENTIFY_LOAD.wkoflg").equals("N"))
				{
					efSqlBuffer.setText("get rf default receiving attributes" +
							"     where trknum        = '" + display.getVariable("IDENTIFY_LOAD.trknum") + "'" +
							"      and client_id     = '" + efClientId.getText() + "'" +
							"      and prt_client_id = '" + display.getVariable("IDENTIFY_LOAD.prt_client_id") + "'" +
							"      and invnum        = '" + display.getVariable("IDENTIFY_LOAD.invnum") + "'" +
							"      and supnum        = '" + display.getVariable("IDENTIFY_LOAD.supnum") + "'" +
							"      and prtnum        = '" + efPrtnum.getText() + "'" +
							"      and rcvkey        = '" + display.getVariable("IDENTIFY_LOAD.rcvkey") + "'" +
							"      and wh_id         = '" + display.getVariable("global.wh_id") + "'");
				}
				else {

					//default revision level and origin code from the work order
					efSqlBuffer.setText("get rf default receiving attributes" +
							"    where wkonum    = '" + display.getVariable("UNDIR_ASSEMBLY.wkonum") + "'" +
							"      and client_id = '" + display.getVariable("UNDIR_ASSEMBLY.client_id") + "'" +
							"      and wkorev    = '" + display.getVariable("UNDIR_ASSEMBLY.wkorev") + "'" +
							"      and wh_id     = '" + display.getVariable("global.wh_id") + "'");
				}


				try {
					rs = null;
					retStatus = 0;
					// Runs whichever command text was just placed in efSqlBuffer and moves to its
					// first row.
					rs = session.executeDSQL(efSqlBuffer.getText());
					rs.next();
				}
				catch(MocaException e)
				{
					retStatus =  e.getErrorCode();
				}

				// Defaults are applied only when a row came back without error; otherwise the
				// fields keep what the earlier steps set.
				if (rs != null && rs.getRowCount() != 0 && retStatus  == 0)
				{

					//for an ASN load, use the revision level and origin code of the load

					if(display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("0"))
					{
						// An asnflg_tmp of "0" takes the looked-up defaults; any other value,
						// including "1", takes the load's own values.
						efRevlvl.setText(rs.getString("revlvl"));
						efOrgcod.setText(rs.getString("orgcod"));

					}
					else
					{
						efRevlvl.setText(display.getVariable("IDENTIFY_LOAD.revlvl"));
						efOrgcod.setText(display.getVariable("IDENTIFY_LOAD.orgcod"));

					}

					// A disabled revision flag, or the placeholder "----" as the value, leaves the
					// field empty for the user to fill.
					if ((display.getVariable("IDENTIFY_LOAD.revflg").equals("0")) || (efRevlvl.getText().equals("----" ))){
						efRevlvl.clear();
					}

					// The origin code follows the same rule, using orgflg and the "----"
					// placeholder.
					if ((display.getVariable("IDENTIFY_LOAD.orgflg").equals("0")) || (efOrgcod.getText().equals("----"))) 
					{ 
						efOrgcod.clear();
					}
				}
			}


			//catch quantity is only captured at receipt
			if ( CMtfUtil.verify(efCatchCod.getText(),"R")  == 0)
			{
				// Catch quantity is hidden unless the catch code verifies as "R"; if verify gives
				// neither 0 nor 1, the visibility set in the constructor is left unchanged.
				efCatchQty.setVisible(false);
				efCatchUnttyp.setVisible(false);
			}
			else if ( CMtfUtil.verify(efCatchCod.getText(),"R")  == 1)
			{
				// not load level
				if ( CMtfUtil.verify(efLodlvl.getText(),"L")  == 0)
				{
					// With catch code "R" but a load level other than "L", catch quantity is still
					// not captured on this form.
					efCatchQty.setVisible(false);
					efCatchUnttyp.setVisible(false);
				}
				// load level
				else if ( CMtfUtil.verify(efLodlvl.getText(),"L")  == 1)
				{
					// At load level the quantity is cleared and made required, and the catch unit
					// type is shown read-only beside it.
					efCatchQty.clear();
					efCatchQty.setEnabled(true);
					efCatchQty.setVisible(true);
					efCatchQty.setEntryRequired(true);
					efCatchUnttyp.setEnabled(false);
					efCatchUnttyp.setVisible(true);
					efCatchUnttyp.setEntryRequired(false);
				}

			}

			// Scanned values are applied after every default, so a scanned orgcod, revlvl or
			// catch_qty wins; the boolean result is not used.
			setBarCodeFields();
			if ((display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1")))
			{
				// For an ASN load, the load's catch quantity replaces even a scanned one, and the
				// title switches to the ttlValidateASN catalog text when that lookup succeeds.
				efCatchQty.setText(display.getVariable("IDENTIFY_LOAD.catch_qty"));
				//Set the frame title for the validate ASN screen...
				try 
				{  
					rs  = null;
					rs  = session.executeDSQL("get rdt mls catalog " +
							" where mls_id = ['ttlValidateASN']" + 
							"   and prod_id = 'LES'" +
							"   and addon_id = '" + display.getSession().getGlobalVar("ADDON_ID") + "' " +
							"  and locale_id = '" + display.getVariable("global.locale_id") + "' " +
							"  and appl_id = 'LES' " +
							"  and frm_id = 'LES'"
					);
					rs.next();
					_frm.setTitle(rs.getString("mls_text"));

				}  catch(MocaException e) {};
			}  //end where ASN   

			//Set Prtnum Indicator
			setPrtnumIndicator();    
			// Called last so the indicator reflects the part number set above.
			return true;
		}

		/**
		 * Finishes the identify step in a fixed order: expiration warning, UDIA capture, the
		 * sub-level branch, the overreceipt and create-inventory prompts, case processing,
		 * identify or ASN validation, the truck clear check, error routing, asset creation, exit
		 * point services, serial number capture and the next form. Every return in this method
		 * gives false; the flow continues through the forms it runs.
		 */
		public boolean onFormExit(IForm _frm)
		throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			//check the expiration time and warn the user if needed

			if((efDteCod.getText()!= null) && (!display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1")))
			{
				//Validate Expiration Date and Warning Flag
				try {
					// Checks expiry only for non-ASN loads; the expiration and manufacture dates
					// and the aging profile come from the load context.
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("get expiration time" + "    where prt_client_id = '" + efPrtClientId.getText() + "' "
							+ "    and wh_id      = '" + display.getVariable("global.wh_id") + "' " + "    and prtnum     = '"
							+ efPrtnum.getText() + "' " + "    and expire_dte = '"
							+ display.getVariable("IDENTIFY_LOAD.moca_expire_dte") + "' " 
							+ "    and mandte = '"+ display.getVariable("IDENTIFY_LOAD.moca_mandte") +"' "
							+ "    and age_pflnam = '" + efAgePflnam.getText() + "'");
				}
				catch(MocaException e)
				{
					retStatus = e.getErrorCode();
				}

				// A failed expiration lookup beeps and shows the error, but the method goes on
				// with the steps below.
				if (retStatus  != 0) {
					display.beep();
					frmMain.displayErrorMessage();
				}
				else if (retStatus  == 0) {
					if (rs != null && retStatus  == 0)
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					// warn_flg, time_to_expire and time_desc are read from the refreshed global
					// result set.
					efWarnFlg.setText(CMtfUtil.getValue(rs, "warn_flg"));
					if  (CMtfUtil.verify(efWarnFlg.getText(), "1") == 1){
						efTimeToWarn.setText(CMtfUtil.getValue(rs, "time_to_expire"));
						efTimeDsc.setText(CMtfUtil.getValue(rs, "time_desc"));
						// Builds a string such as
						// "PRTNUM=P1|LODNUM=L9|TIME_TO_EXP=3|TIME_DSC=days" for the warning
						// dialog's parameters.
						efParmList.setText("PRTNUM="); 
						efParmList.setText(efParmList.getText() + efPrtnum.getText());
						efParmList.setText(efParmList.getText() + "|LODNUM="); 
						efParmList.setText(efParmList.getText() + display.getVariable("IDENTIFY_LOAD.lodnum"));
						efParmList.setText(efParmList.getText() + "|TIME_TO_EXP="); 
						efParmList.setText(efParmList.getText() + efTimeToWarn.getText());
						efParmList.setText(efParmList.getText() + "|TIME_DSC="); 
						efParmList.setText(efParmList.getText() + efTimeDsc.getText());

						frmMain.promptMessageWParms("dlgExpirationWarning", efParmList.getText());
						// An answer of 0 calls CMtfUtil.reenter for this form; its return value is
						// not used, and the method continues with the steps below.
						if (frmMain.promptMessageYN("dlgOkToContinueIdentify") == 0){
							CMtfUtil.reenter(frmMain.getIdentifier());
						}

					} 

				} 
			}

			//UDIA Capture
            
            if ( (wmdMtf.getUdia().isUdiaCaptureNeeded() == true) || !(display.getVariable("UDIA_CAPTURE.itemBonded").equals(""))  )
            {
                // UDIA capture opens when the UDIA helper says capture is needed or itemBonded is
                // non-empty; the form is created before its variables are set and run after.
                newFrm = display.createFormLogic("UDIA_CAPTURE", MtfConstants.EFlow.SHOW_FORM);

                String rcvqty = display.getVariable("IDENTIFY_LOAD.rcvqty");
                String rcvuom = display.getVariable("IDENTIFY_LOAD.rcvuom");

                display.setVariable("UDIA_CAPTURE.invtid",efLodnum.getText());
                display.setVariable("UDIA_CAPTURE.prtnum", efPrtnum.getText());
                display.setVariable("UDIA_CAPTURE.prt_client_id", efPrtClientId.getText());
                display.setVariable("UDIA_CAPTURE.rcvqty",rcvqty);
                display.setVariable("UDIA_CAPTURE.rcvuom",rcvuom);
                display.setVariable("UDIA_CAPTURE.prevForm", "IDENTIFY_LOAD_PART");
                newFrm.run();
            }


			//below load level without case identification, go on to IDENTIFY_SUB
			if(CMtfUtil.verify(efLodlvl.getText(),"L") == 0)
			{
				// Below load level, with case identification off, ASN loads are validated first
				// and then IDENTIFY_SUB opens with remqty "0"; the shared identify block further
				// down calls processASNValidate again for ASN loads.
				if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.casidn_flg"), "1") == 0)
				{
					if(CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.asnflg_tmp"), "1") == 1)
					{
						String udia_clause = wmdMtf.getUdia().getArgumentsList(display);
						processASNValidate(udia_clause);
					}

					display.setVariable("IDENTIFY_SUB.remqty", "0");
					newFrm = display.createFormLogic("IDENTIFY_SUB");
					newFrm.run();
				}
			}
			// For non-ASN loads with conf_create_inv_flg "Y", the overreceipt check runs only when
			// efvalidateOvrRcpt reads "0", because && stops at the first false test.
			if ((display.getVariable("INIT_POLICIES.conf_create_inv_flg").equals("Y"))
					&& !(display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1")))
			{
                if( (efvalidateOvrRcpt.getText().equals("0")) && (!(validateOvrRcpt())) )
                {
                     return false;
                }

				// An answer of 0 clears all six pcf variables so the next IDENTIFY_LOAD pass
				// starts without a receipt key context; the method continues after that form
				// returns.
				if(frmMain.promptMessageYN("dlgOkToCreateInventory") == 0)
				{
					display.clearField("IDENTIFY_LOAD.pcfkey");
					display.clearField("IDENTIFY_LOAD.pcfcli");
					display.clearField("IDENTIFY_LOAD.pcfsup");
					display.clearField("IDENTIFY_LOAD.pcflin");
					display.clearField("IDENTIFY_LOAD.pcftyp");
					display.clearField("IDENTIFY_LOAD.pcflincnt");

					newFrm = display.createFormLogic("IDENTIFY_LOAD");
					newFrm.run();
				}
			}

			//call the processIdentify, so can get the entry fields just entered
			//if it fails, return to the Identify Load screen

			display.beep();
			// Shown before the server calls below, which can take time.
			frmMain.displayMessage("stsProcessing");



			// With case identification on, the case is processed at sub level "S"; a MocaException
			// shows the error and ends the exit with false.
			if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.casidn_flg"), "1") == 1)
			{
				try
				{
					rs = null;
					retStatus = 0;
					wmdMtf.processCase(display.getVariable("IDENTIFY_LOAD.subnum"),
							"S",
							null,
							display.getVariable("IDENTIFY_LOAD.untcas"),
							display.getEntryField("IDENTIFY_LOAD.untqty"),
							display.getVariable("IDENTIFY_LOAD_PART.catch_qty"),
							"1",
							display.getVariable("IDENTIFY_LOAD.dst_asset_typ"), "");
				}
				catch(MocaException e)
				{
					retStatus =  e.getErrorCode();
					display.beep();
					frmMain.displayErrorMessage();
					return false;
				}
				// After case processing, the destination asset type becomes the sub asset type and
				// the load level becomes "S", so later steps treat this as a sub-level identify.
				display.setVariable("IDENTIFY_LOAD.sub_asset_typ", display.getVariable("IDENTIFY_LOAD.dst_asset_typ"));
				display.clearField("IDENTIFY_LOAD.dst_asset_typ");
				display.setVariable("IDENTIFY_LOAD.lodlvl", "S");
				try
				{
					rs = null;
					retStatus = 0;
					// The load number is taken from the sub; when no sub row exists,
					// NotFoundException leads to a newly generated lodnum.
					rs = session.executeDSQL("[select lodnum " + " from invsub where subnum = '" + display.getVariable("IDENTIFY_LOAD.subnum") + "']");
					rs.next();
					display.setVariable("IDENTIFY_LOAD.lodnum", rs.getString("lodnum"));
				}
				catch(NotFoundException e)
				{

					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(" generate next number" + "   where numcod = 'lodnum'");
					rs.next();
					display.setVariable("IDENTIFY_LOAD.lodnum", rs.getString("nxtnum"));

				}


			}

			// Same case processing for casidntlod_flg, but errors are swallowed, and a new lodnum
			// is generated only when none is set yet; when both flags are "1", processCase runs
			// twice.
			if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.casidntlod_flg"), "1") == 1)
			{
				try
				{
					rs = null;
					retStatus = 0;
					wmdMtf.processCase(display.getVariable("IDENTIFY_LOAD.subnum"),
							"S",
							null,
							display.getVariable("IDENTIFY_LOAD.untcas"),
							display.getEntryField("IDENTIFY_LOAD.untqty"),
							display.getVariable("IDENTIFY_LOAD_PART.catch_qty"),
							"1",
							display.getVariable("IDENTIFY_LOAD.dst_asset_typ"), "");
				}
				catch(MocaException e)
				{
					retStatus =  e.getErrorCode();
				}
				display.setVariable("IDENTIFY_LOAD.sub_asset_typ", display.getVariable("IDENTIFY_LOAD.dst_asset_typ"));
				display.clearField("IDENTIFY_LOAD.dst_asset_typ");
				display.setVariable("IDENTIFY_LOAD.lodlvl", "S");
				if (display.getVariable("IDENTIFY_LOAD.lodnum").length() == 0) {

					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(" generate next number" + "   where numcod = 'lodnum'");
					rs.next();
					display.setVariable("IDENTIFY_LOAD.lodnum", rs.getString("nxtnum"));

				}
			}

			try
			{
				rs = null;
				retStatus = 0;
				//            get a list of the parameters to be sent to the host.
				String udia_clause = wmdMtf.getUdia().getArgumentsList(display);

				// ASN loads go through processASNValidate; all others go through processIdentify.
				// Only the identify path then records the lodnum list code for the active activity
				// code. Either path's MocaException becomes retStatus.
				if(CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.asnflg_tmp"), "1") == 1)
				{
					processASNValidate(udia_clause);

				}
				else
				{
					// Reads this form's origin code, revision level and catch quantity through the
					// IDENTIFY_LOAD_PART display variables; every other argument comes from the
					// IDENTIFY_LOAD context.
					wmdMtf.processIdentify(
							display.getVariable("IDENTIFY_LOAD.lodlvl"),
							display.getVariable("IDENTIFY_LOAD.lodnum"),
							display.getVariable("IDENTIFY_LOAD.prtnum"),
							display.getVariable("IDENTIFY_LOAD.prt_client_id"),
							display.getVariable("IDENTIFY_LOAD.client_id"),
							display.getVariable("IDENTIFY_LOAD.lotnum"),
							display.getVariable("IDENTIFY_LOAD.sup_lotnum"),
							display.getVariable("IDENTIFY_LOAD_PART.orgcod"),
							display.getVariable("IDENTIFY_LOAD_PART.revlvl"),
							display.getVariable("IDENTIFY_LOAD.wrkuntpal"),
							display.getVariable("IDENTIFY_LOAD.wrkuntcas"),
							display.getVariable("IDENTIFY_LOAD.wrkuntpak"),
							display.getVariable("IDENTIFY_LOAD.rcvqty"),
							display.getVariable("IDENTIFY_LOAD.rcvuom"),
							display.getVariable("IDENTIFY_LOAD.lbluom"),
							display.getVariable("IDENTIFY_LOAD.trknum"),
							display.getVariable("IDENTIFY_LOAD.rcvkey"),
							display.getVariable("IDENTIFY_LOAD.ftpcod"),
							display.getVariable("IDENTIFY_LOAD.invsts"),
							display.getVariable("IDENTIFY_LOAD.supnum"),
							display.getVariable("IDENTIFY_LOAD.invnum"),
							display.getVariable("IDENTIFY_LOAD.oprcod"),
							display.getVariable("IDENTIFY_LOAD.oprtyp"),
							display.getVariable("IDENTIFY_LOAD.age_pflnam"),
							display.getVariable("IDENTIFY_LOAD.catch_cod"),
							display.getVariable("IDENTIFY_LOAD_PART.catch_qty"),
							display.getVariable("IDENTIFY_LOAD.moca_mandte"),
							display.getVariable("IDENTIFY_LOAD.moca_expire_dte"),
							display.getVariable("global.wh_id"),
							display.getVariable("IDENTIFY_LOAD.dst_asset_typ"),
							display.getVariable("IDENTIFY_LOAD.phyflg"),
							//******************* UDIA Capture **********************
							udia_clause,
							display.getVariable("IDENTIFY_LOAD.cstms_cnsgnmnt_id"),
							display.getVariable("IDENTIFY_LOAD.cstms_bond_flg"),
							display.getVariable("IDENTIFY_LOAD.dty_stmp_flg"),
							display.getVariable("IDENTIFY_LOAD.load_attr1_flg"),
							display.getVariable("IDENTIFY_LOAD.load_attr2_flg"),
							display.getVariable("IDENTIFY_LOAD.load_attr3_flg"),
							display.getVariable("IDENTIFY_LOAD.load_attr4_flg"),
							display.getVariable("IDENTIFY_LOAD.load_attr5_flg"));
                    
                    // Set LODNUM LSTCOD value
                    wmdMtf.setLodnumLstcod(display.getVariable("IDENTIFY_LOAD.lodnum"), display.getVariable("INIT_POLICIES.active_actcod"), _whId);
				}
			}
			catch(MocaException e)
			{
				retStatus =  e.getErrorCode();
			}

			// With the this-truck-only clear strategy confirmed by the RF user,
			// flag whether the inventory is already identified
			if(
					retStatus == 0 &&
					display.getVariable("INIT_POLICIES.clsStrategy").equals("THIS-TRUCK-ONLY") &&
					display.getVariable("INIT_POLICIES.clsOnRfUsrConf").equals("1"))
			{
				// Runs only after a successful identify under the THIS-TRUCK-ONLY clear strategy
				// with user confirmation on; a false result takes its error code from the
				// session's global exception.
				if(ReceivingUtils.isInventoryIdentified(session, 
						display.getVariable("IDENTIFY_LOAD.trknum"),
						display.getVariable("IDENTIFY_LOAD.client_id"),
						display.getVariable("IDENTIFY_LOAD.supnum"),
						display.getVariable("IDENTIFY_LOAD.invnum"),
						0,
				        display.getVariable("global.wh_id")))
				{
					display.setVariable("global.is_inventory_identified", "1");
				}
				else
				{
					retStatus = session.getGlobalMocaException().getErrorCode();
				}
			}

			if(retStatus  != 0)
			{

				display.beep();
				// A no-rows-affected code gets the errNotProperLoadLevel message, and any other
				// code gets the generic error display; both clear the pcf context and reopen
				// IDENTIFY_LOAD, and the method continues after that form returns.
				if(retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
				{
					frmMain.promptMessageAnyKey("errNotProperLoadLevel");
				}
				else
				{
					frmMain.displayErrorMessage();

				}

				display.clearField("IDENTIFY_LOAD.pcfkey");
				display.clearField("IDENTIFY_LOAD.pcfcli");
				display.clearField("IDENTIFY_LOAD.pcfsup");
				display.clearField("IDENTIFY_LOAD.pcflin");
				display.clearField("IDENTIFY_LOAD.pcftyp");
				display.clearField("IDENTIFY_LOAD.pcflincnt");
				newFrm = display.createFormLogic("IDENTIFY_LOAD");
				newFrm.run();
			}
			else if(display.getVariable("INIT_POLICIES.idlbl").equals("Y") &&
					(display.getVariable("IDENTIFY_LOAD.wkoflg").equals("Y") ))
			{

				try
				{
					rs = null;
					retStatus = 0;
                    // Pops the lodnum_changed device value; the catch(-1403) clause inside the
                    // command text handles that error code in the command itself, so a value is
                    // read only when rs.next() returns true.
                    rs = session.executeCommand("pop device context value " +
                                                "  where devcod = '" + _deviceCode + "' " +
                                                "    and wh_id = '" + _whId + "' " +
                                                "    and dev_varnam = 'lodnum_changed' catch(-1403)");
                    if (rs != null && rs.next()) 
                    {
                        display.setVariable("IDENTIFY_LOAD.lodnum", rs.getString("value"));
                    }
				}
				catch(MocaException e)
				{
					retStatus =  e.getErrorCode();
				}
			}

			//if the load assets are being used
			//then we will continue
			display.beep();
			// The load asset is taken first, then the sub asset; when both types are set, the sub
			// values overwrite the load values.
			if ( CMtfUtil.length(display.getEntryField("IDENTIFY_LOAD.dst_asset_typ")) == 1)  {
				efAssetTyp.setText(display.getVariable("IDENTIFY_LOAD.dst_asset_typ"));
				efAssetNum.setText(display.getVariable("IDENTIFY_LOAD.lodnum"));
			}
			//if the sub assets are being used
			//then we will continue
			if ( CMtfUtil.length(display.getEntryField("IDENTIFY_LOAD.sub_asset_typ"))  == 1)  {
				efAssetTyp.setText(display.getVariable("IDENTIFY_LOAD.sub_asset_typ"));
				efAssetNum.setText(display.getVariable("IDENTIFY_LOAD.subnum"));

			}

			//create the asset if there is one entered by the user
			if ( CMtfUtil.length(efAssetTyp) == 1) {
				//verify if we've got the capture flag
				if ( CMtfUtil.verify(display.getVariable("UNDIR_IDENTIFY.capture_asset"), "1") == 1) {
					// With asset capture on, the supplier and invoice numbers are reset and then
					// taken from UNDIR_IDENTIFY input, or else looked up from the receive line of
					// the inventory.
					efTempsupnum.setText("");
					efTempinvnum.setText("");

					if (CMtfUtil.length(display.getEntryField("UNDIR_IDENTIFY.invnum"))  == 1)  {
						//user entered supnum & invnum
						efTempsupnum.setText(display.getVariable("UNDIR_IDENTIFY.supnum"));
						efTempinvnum.setText(display.getVariable("UNDIR_IDENTIFY.invnum"));
					} 
					else if (CMtfUtil.length(display.getEntryField("UNDIR_IDENTIFY.invnum")) == 0) {
						//invnum was left empty
						if (CMtfUtil.length(display.getEntryField("IDENTIFY_LOAD.dst_asset_typ")) == 1) {

							try {
								rs = null;
								retStatus = 0;
								// Finds one receive line (rownum < 2) behind the load's detail for
								// this part; a failure shows the error but the method continues,
								// with getValue reading from a null rs.
								rs = session.executeDSQL("[select rcvlin.supnum, " +
										"                                              rcvlin.invnum " +
										"                                         from invdtl, " +
										"                                              invsub, " +
										"                                              invlod, " +
										"                                              rcvlin " +
										"                                        where invlod.lodnum = '" + display.getVariable("IDENTIFY_LOAD.lodnum") + "' " +
										"                                          and invlod.wh_id  = '" + display.getVariable("global.wh_id") + "' " +
										"                                          and invdtl.prtnum = '" + display.getVariable("IDENTIFY_LOAD.prtnum") + "' " +
										"                                          and invdtl.prt_client_id = '" + display.getVariable("IDENTIFY_LOAD.client_id") + "' " +
										"                                          and invsub.lodnum = invlod.lodnum " +
										"                                          and invdtl.subnum = invsub.subnum " +
										"                                          and rcvlin.rcvkey = invdtl.rcvkey " +
										"                                         and rownum < 2]"
								);
							}
							catch(MocaException e)
							{
								retStatus =  e.getErrorCode();
							}

							if (retStatus  != 0) {
								frmMain.displayErrorMessage();
							}
							if (rs != null && retStatus  == 0)
							{
								retStatus = CMtfUtil.getResults(display);
								rs = session.getGlobalMocaResults();
							}
							efTempsupnum.setText(CMtfUtil.getValue(rs, "supnum"));
							efTempinvnum.setText(CMtfUtil.getValue(rs, "invnum"));
						}
						if (CMtfUtil.length(display.getEntryField("IDENTIFY_LOAD.sub_asset_typ"))  == 1) {

							try {
								rs = null;
								retStatus = 0;
								// The sub-level lookup runs after the load-level one, so when both
								// asset types are set its supnum and invnum are the ones kept.
								rs = session.executeDSQL("[select rcvlin.supnum, " +
										"                                              rcvlin.invnum " +
										"                                         from invdtl, " +
										"                                              invsub, " +
										"                                              invlod, " +
										"                                              rcvlin " +
										"                                        where invsub.subnum = '" + display.getVariable("IDENTIFY_LOAD.subnum") + "' " +
										"                                          and invlod.wh_id  = '" + display.getVariable("global.wh_id") + "' " +
										"                                          and invdtl.prtnum = '" + display.getVariable("IDENTIFY_LOAD.prtnum") + "' " +
										"                                          and invdtl.prt_client_id = '" + display.getVariable("IDENTIFY_LOAD.client_id") + "' " +
										"                                          and invsub.lodnum = invlod.lodnum " +
										"                                          and invdtl.subnum = invsub.subnum " +
										"                                          and rcvlin.rcvkey = invdtl.rcvkey " +
										"                                         and rownum < 2]"
								);
							}
							catch(MocaException e)
							{
								retStatus =  e.getErrorCode();
							}

							if (retStatus  != 0) {
								frmMain.displayErrorMessage();
							}
							if (rs != null && retStatus  == 0)
							{
								retStatus = CMtfUtil.getResults(display);
								rs = session.getGlobalMocaResults();
							}
							efTempsupnum.setText(CMtfUtil.getValue(rs, "supnum"));
							efTempinvnum.setText(CMtfUtil.getValue(rs, "invnum"));
						}
					}

					// for an ASN load, the receiving asset is only created when assets are to be identified

					if 	(   (!(display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1")))
							|| ((display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1")) && (display.getVariable("IDENTIFY_LOAD.idn_assetsflg").equals("1") ) )
					)
					{
						// The flag is reset before asset creation, so an ASN identify creates the
						// receiving asset once per setting of idn_assetsflg.
						display.setVariable("IDENTIFY_LOAD.idn_assetsflg","0");

						try {
							rs = null;
							retStatus = 0;
							// Creates the receiving asset for the truck in UNDIR_IDENTIFY; a
							// failure beeps, shows the error and ends the exit with false.
							rs = session.executeDSQL("create receiving asset" + "   where wh_id        = '"
									+ display.getVariable("global.wh_id") + "'" + "    and asset_typ    = '"
									+ efAssetTyp.getText() + "'" + "    and trknum       = '"
									+ display.getVariable("UNDIR_IDENTIFY.trknum") + "'" + "    and supnum       = '" + efTempsupnum.getText()
									+ "'" + "    and invnum       = '" + efTempinvnum.getText() + "'" + "    and client_id    = '"
									+ display.getVariable("IDENTIFY_LOAD.asset_client_id") + "'" + "    and asset_stat   = '"
									+ display.getVariable("IDENTIFY_LOAD.asset_stat") + "'" + "    and idnqty       = '"
									+ display.getVariable("IDENTIFY_LOAD.idnqty") + "'" + "    and asset_id     = '"
									+ display.getVariable("IDENTIFY_LOAD.asset_id") + "'" + "    and asset_tag    = '"
									+ display.getVariable("IDENTIFY_LOAD.asset_tag") + "'" + "    and ser_num      = '"
									+ display.getVariable("IDENTIFY_LOAD.ser_num") + "'" + "    and model        = '"
									+ display.getVariable("IDENTIFY_LOAD.model") + "'" + "    and man_id       = '"
									+ display.getVariable("IDENTIFY_LOAD.man_id") + "'" + "    and purch_dte    = '"
									+ display.getVariable("IDENTIFY_LOAD.purch_dte") + "'" + "    and warranty_dte = '"
									+ display.getVariable("IDENTIFY_LOAD.warranty_dte") + "'");
						}
						catch(MocaException e)
						{
							retStatus =  e.getErrorCode();
						}
						if (retStatus  != 0 ) {
							display.beep();
							frmMain.displayErrorMessage();
							return false;
						}

						// A link to the asset number is made only when an asset id was captured; a
						// failure here also ends the exit with false.
						if (CMtfUtil.length(display.getEntryField("IDENTIFY_LOAD.asset_id"))  == 1) {
							try {
								rs = null;
								retStatus = 0;
								rs = session.executeDSQL("create asset link" +
										"    where asset_id  = '" + display.getVariable("IDENTIFY_LOAD.asset_id") + "'" +
										"    and asset_num = '" + efAssetNum.getText() + "'");
							}
							catch(MocaException e)
							{
								retStatus =  e.getErrorCode();
							}
							if (retStatus  != 0 ) {
								frmMain.displayErrorMessage();
								return false;
							}
						}
					}
				} else {
					//If no asset capture is needed, create the inventory asset
					if ( CMtfUtil.verify(display.getVariable("UNDIR_IDENTIFY.capture_asset"), "1") == 0) {
						try {
							rs = null;
							retStatus = 0;
							// Without capture (verify gives 0), an inventory asset is created
							// directly; a failure calls reenter but does not return, so the
							// remaining steps still run.
							rs = session.executeDSQL("create inventory asset" +
									"                                where client_id    = " +
									"                                             '" + display.getVariable("IDENTIFY_LOAD.asset_client_id") + "'" +
									"                                  and wh_id        = '" + display.getVariable("global.wh_id") + "'" +
									"                                  and asset_typ    = '" + efAssetTyp.getText() + "'" +
									"                                  and asset_stat   = " +
									"                                             '" + display.getVariable("IDENTIFY_LOAD.asset_stat") + "'" +
									"                                  and asset_id     = '" + display.getVariable("IDENTIFY_LOAD.asset_id")  + "'" + 
									"                                  and asset_num    = '" + efAssetNum.getText() + "'" +                                     
									"                                  and asset_tag    = " +
									"                                             '" + display.getVariable("IDENTIFY_LOAD.asset_tag") + "'" +
									"                                  and ser_num      = '" + display.getVariable("IDENTIFY_LOAD.ser_num")  + "'" + 
									"                                  and model        = '" + display.getVariable("IDENTIFY_LOAD.model")   + "'" + 
									"                                  and man_id       = '" + display.getVariable("IDENTIFY_LOAD.man_id")  + "'" +
									"                                  and purch_dte    = " +
									"                                             '" + display.getVariable("IDENTIFY_LOAD.purch_dte") + "'" + 
									"                                  and warranty_dte = " +
									"                                            '" + display.getVariable("IDENTIFY_LOAD.warranty_dte") + "'");
						}
						catch(MocaException e)
						{
							retStatus =  e.getErrorCode();
						}

						if (retStatus  != 0 ) {
							display.beep();
							frmMain.displayErrorMessage();
							CMtfUtil.reenter(frmMain.getIdentifier());
						}
					}
				} // end where capture asset is flag is equal to one
			} // end where asset entered by user

			// post-identify exit point services
			if((CMtfUtil.verify(wmdMtf.getDekit().getInProg(), "0") == 1) && 
					((CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.wkoflg"), "N") == 1) &&
							(CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntpostidentify"), "1") == 1)))
			{
				// Post-identify exit point services run only when no dekit is in progress, wkoflg
				// verifies as "N" and the policy flag verifies as "1".
				display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-INBOUND");
				display.setVariable("GET_SERVICES.exitpnt", "POST-IDENTIFY");
				display.setVariable("GET_SERVICES.invtid", display.getVariable("IDENTIFY_LOAD.lodnum"));
				display.setVariable("GET_SERVICES.trknum", display.getVariable("IDENTIFY_LOAD.trknum"));
				display.setVariable("GET_SERVICES.supnum", display.getVariable("IDENTIFY_LOAD.supnum"));
				display.setVariable("GET_SERVICES.invnum", display.getVariable("IDENTIFY_LOAD.invnum"));
				display.setVariable("GET_SERVICES.client_id", display.getVariable("IDENTIFY_LOAD.prt_client_id"));
				display.setVariable("GET_SERVICES.rcvkey", display.getVariable("IDENTIFY_LOAD.rcvkey"));

				newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
				newFrm.run();
			}

			//------------- Process Serial Number Capture ------------------
			display.setVariable("PRCS_SER_NUM_CAP.lodlvl", display.getVariable("IDENTIFY_LOAD.lodlvl"));
			// Serial number capture always runs, with the load context, this form's origin code
			// and revision level, and the displayed unit quantity as rcvqty.
			display.setVariable("PRCS_SER_NUM_CAP.lodnum", display.getVariable("IDENTIFY_LOAD.lodnum"));
			display.setVariable("PRCS_SER_NUM_CAP.prtnum", display.getVariable("IDENTIFY_LOAD.prtnum"));
			display.setVariable("PRCS_SER_NUM_CAP.prt_client_id", display.getVariable("IDENTIFY_LOAD.prt_client_id"));
			display.setVariable("PRCS_SER_NUM_CAP.cur_frm_typ", "INBOUND");
			display.setVariable("PRCS_SER_NUM_CAP.untpal", display.getVariable("IDENTIFY_LOAD.wrkuntpal"));
			display.setVariable("PRCS_SER_NUM_CAP.untcas", display.getVariable("IDENTIFY_LOAD.wrkuntcas"));
			display.setVariable("PRCS_SER_NUM_CAP.untpak", display.getVariable("IDENTIFY_LOAD.wrkuntpak"));
			display.setVariable("PRCS_SER_NUM_CAP.catch_qty", display.getVariable("IDENTIFY_LOAD.catch_qty"));
			display.setVariable("PRCS_SER_NUM_CAP.orgcod", display.getVariable("IDENTIFY_LOAD_PART.orgcod"));
			display.setVariable("PRCS_SER_NUM_CAP.revlvl", display.getVariable("IDENTIFY_LOAD_PART.revlvl"));
			display.setVariable("PRCS_SER_NUM_CAP.invsts", display.getVariable("IDENTIFY_LOAD.invsts"));
			display.setVariable("PRCS_SER_NUM_CAP.supnum", display.getVariable("IDENTIFY_LOAD.supnum"));
			display.setVariable("PRCS_SER_NUM_CAP.client_id", display.getVariable("IDENTIFY_LOAD.client_id"));

			display.setVariable("PRCS_SER_NUM_CAP.rcvqty", efUntqty.getText());
            newFrm = display.createFormLogic("PRCS_SER_NUM_CAP", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            
			// With case identification at load level and putaway as the next form, IDENTIFY_LOAD
			// is rerun with savelodnum "1" before moving on.
			if ((CMtfUtil.verify(display.getVariable("INIT_POLICIES.casidntlod_flg"), "1") == 1) && (CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.frmaftidn"),"PUTAWAY_LOAD") == 1)){
			 display.setVariable("IDENTIFY_LOAD.savelodnum", "1");
 				newFrm = display.createFormLogic("IDENTIFY_LOAD");
				newFrm.run(); 
			}

			// asnlod is set on every exit, "1" only for an ASN load headed to putaway, so a value
			// left by an earlier load never carries over.
			if (display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1")
					&& display.getVariable("IDENTIFY_LOAD.frmaftidn").equals("PUTAWAY_LOAD"))
			{
				display.setVariable("PUTAWAY_LOAD.asnlod","1");
			}
			else
			{
				display.setVariable("PUTAWAY_LOAD.asnlod","0");
			}
     
			if ((display.getVariable("IDENTIFY_LOAD.frmaftidn").equals("PUTAWAY_LOAD")) || (display.getVariable("IDENTIFY_LOAD.frmaftidn").equals("IDENTIFY_NEXT_LOAD")))
			{
				// Vehicle load limits are applied only before the two putaway-type next forms.
				CVehLodLimit.performVehLodLimitPutawayFlow(display, false);
			}
            
			// The final destination is whatever frmaftidn names; this runs even after the earlier
			// error routing to IDENTIFY_LOAD has returned.
			newFrm = display.createFormLogic(display.getVariable("IDENTIFY_LOAD.frmaftidn"));
			newFrm.run();
			return false;
		} // end on_form_exit
	}
	/**
	 * Doubles single quotes so the value stays within a quoted literal.
	 */
	private static String quoteLiteral(String value)
	{
		// Example: O'NEIL becomes O''NEIL; a null input returns null.
		return (value == null) ? null : value.replace("'", "''");
	}

	private void setPrtnumIndicator()
	{
		// Compares the character count with the field width; for example a 14-character part
		// number in a 10-wide field shows the "*" indicator.
		if(efPrtnum.getText().length() > efPrtnum.getWidth())
		{
			efPrtnumInd.setVisible(true);
		}
		else
		{
			efPrtnumInd.setVisible(false);
		}
	}
	
    /**
     * This function validates overreceiving allowed at Identify
     */    
    public boolean validateOvrRcpt() throws Exception {
        // Asks the server whether the identified quantity overreceives the receipt, adding only
        // the attributes that have values. If a returned row flags overreceipt, allow_ovrrcpt
        // decides between a warning prompt and a block; both can reopen IDENTIFY_LOAD. It returns
        // true unless an exception escapes.
        MocaResults rs =  session.getGlobalMocaResults();
        int retStatus = 0;
        MocaResults rs_ovrwrn =  session.getGlobalMocaResults();
        int ovrRetStatus=0;

        AFormLogic newFrm = null;
        String where_clause = "";
        
        //send where variables only when they are not empty

        if( ( efInvsts.getText() != null) && ( efInvsts.getText().length()>0 ))
        {
            // Each optional clause starts with " and ", so the pieces join directly after the
            // fixed conditions; for example a status A and origin US give " and rcvsts = 'A'  and
            // orgcod = 'US' ".
            where_clause = where_clause + " and rcvsts = '" + efInvsts.getText() + "' ";
        }  
        if( ( display.getVariable("IDENTIFY_LOAD.lotnum") !=  null)  && (  display.getVariable("IDENTIFY_LOAD.lotnum").length()>0))
        {
            where_clause = where_clause + " and lotnum = '" + quoteLiteral(display.getVariable("IDENTIFY_LOAD.lotnum")) + "' ";
        }
        if( ( display.getVariable("IDENTIFY_LOAD.sup_lotnum")!=null) && (display.getVariable("IDENTIFY_LOAD.sup_lotnum").length()>0))
        {
            where_clause = where_clause + " and sup_lotnum = '" + quoteLiteral(display.getVariable("IDENTIFY_LOAD.sup_lotnum")) + "' ";
        }
        if( ( display.getVariable("IDENTIFY_LOAD.cstms_cnsgnmnt_id")!=null ) && (display.getVariable("IDENTIFY_LOAD.cstms_cnsgnmnt_id").length()>0))
        {
            where_clause = where_clause + " and cstms_cnsgnmnt_id = '" + display.getVariable("IDENTIFY_LOAD.cstms_cnsgnmnt_id") + "' ";
        }
        if( (efOrgcod.getText()!= null ) && (efOrgcod.getText().length()>0 ))
        {
            where_clause = where_clause + " and orgcod = '" + quoteLiteral(efOrgcod.getText()) + "' ";
        }
        if((efRevlvl.getText() != null ) && ( efRevlvl.getText().length() >0 ))
        {
            where_clause = where_clause + " and revlvl = '" + quoteLiteral(efRevlvl.getText()) + "' ";
        }

        String UDIA_clause="";
        // UDIA arguments are appended after the optional clauses as returned by the UDIA helper.
        UDIA_clause = wmdMtf.getUdia().getArgumentsList(display);

        try {
            rs = null;
            retStatus = 0;
            rs = session.executeDSQL(
                      " validate rf overreceipt at identify" +
                      "    where wh_id = '" + display.getVariable("global.wh_id") +"'" +
                      "     and prtnum = '" + efPrtnum.getText() + "' " +
                      "     and trknum = '" + display.getVariable("IDENTIFY_LOAD.trknum") + "' " +
                      "     and invnum = '" + efInvNum.getText() + "' " +
                      "     and rf_idnqty = '" + display.getVariable("IDENTIFY_LOAD.rcvqty" )+ "' " +
                      "     and ftpcod = '" + display.getVariable("IDENTIFY_LOAD.ftpcod" )+ "' " +
                      "     and uomcod = '" + display.getVariable("IDENTIFY_LOAD.rcvuom" )+ "' " +
                      "     and client_id = '" + efClientId.getText()+ "' " +
                      "     and supnum = '" + display.getVariable("IDENTIFY_LOAD.supnum" )+ "' " +
                      "     and prt_client_id = '" + efPrtClientId.getText()+ "' " +
                      where_clause + UDIA_clause);
             // Positions on the first row; a MocaException here, including the one for no rows,
             // skips the whole check.
             rs.next();
        }
        catch(MocaException e)
        {
            retStatus = e.getErrorCode();
        }
        if(rs != null && retStatus  == 0 )
        {
            int ovrRcpt_flg=0,allowOvrRcpt;

            // Reads the current row before testing, then stops at the first row whose ovrrcpt_flg
            // is 1 or when rows run out; for flags 0, 1, 0 it stops on the second row, which is
            // where allow_ovrrcpt is then read.
            do 
            {
              ovrRcpt_flg = Integer.parseInt(rs.getString("ovrrcpt_flg"));
            }while( ovrRcpt_flg!=1 && rs.next());  
    
            if (ovrRcpt_flg ==1)
            {
                // parseInt throws NumberFormatException if allow_ovrrcpt is empty or not numeric.
                allowOvrRcpt  = Integer.parseInt(rs.getString("allow_ovrrcpt"));
                if(allowOvrRcpt == 1)
                {
                    try
                    {
                        rs_ovrwrn = null;
                        ovrRetStatus = 0;
                        // Get overreceipt warning message
                        rs_ovrwrn = session.executeDSQL(
                            " list rf overreceipt policies for warning message" +
                            "    where wh_id = '" + display.getVariable("global.wh_id") + "'");
                           // The warning path below continues only when this policy listing
                           // succeeds.
                           rs_ovrwrn.next();
                    }
                    catch(MocaException e)
                    {
                        ovrRetStatus = e.getErrorCode();
                    }          
                    if (ovrRetStatus  == 0 ) 
                    {
                        String dlg="";
                        display.beep();
                        // The catalog text's ^IDNQTY^ and ^EXPQTY^ markers take values from the
                        // overreceipt row in rs; for example "Got ^IDNQTY^, expected ^EXPQTY^"
                        // becomes "Got 120, expected 100".
                        dlg = session.getMlsCatalogEntry("dlgOvrRcvWrn");  

                        //replace the IDNQTY and EXPQTY with the appropriate values
                        dlg = dlg.replace("^IDNQTY^",rs.getString("idnqty"));
                        dlg = dlg.replace("^EXPQTY^",rs.getString("expqty"));

                        // An answer of 0 reopens IDENTIFY_LOAD; any other answer lets the identify
                        // continue.
                        if(frmMain.promptMessageYN(dlg) == 0)
                        {
                            newFrm = display.createFormLogic("IDENTIFY_LOAD");
                            newFrm.run();
                        }
                    }
                }
                else if (allowOvrRcpt == 0)
                {
                    // Overreceipt that is not allowed always shows the message and reopens
                    // IDENTIFY_LOAD; after that form returns, the method still returns true.
                    frmMain.promptMessageAnyKey("errOvrRecNotAllowed");
                    newFrm = display.createFormLogic("IDENTIFY_LOAD");
                    newFrm.run();
                }
            }
        } 
        return true;
    }   

}  //end File class

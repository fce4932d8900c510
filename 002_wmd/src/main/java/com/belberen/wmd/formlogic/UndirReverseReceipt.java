/*
 * Reverses the receipt of one scanned inventory item on a handheld form, acting on a single
 * detail, a sub-load or a whole load. The constructor builds the form and wires up its handlers,
 * and most fields are hidden holders that carry values between those handlers. On field exit,
 * InvtidActions translates the scanned identifier, checks it against the reverse-receipt rules and
 * the user's client access, and fills in the receipt and trailer fields. The form-level adapter
 * prepares the screen on entry. On exit it asks for confirmation, runs the reversal and starts the
 * next form. ComeFromPutToStore and ProcessForDistro_flg switch between standalone use and entry
 * from PUT_TO_STORE, where the detail number comes from a display variable instead of a scan.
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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDErrors;

public class UndirReverseReceipt extends AFormLogic
{
	/**
	 * Form-level adapter registered on frmMain in the constructor; its entry handler prepares the
	 * fields and its exit handler does the whole reversal.
	 */
	public IWidgetActionValidator actUndirReverseReceipt;

	public IFormSegment segDef;

	/**
	 * Hidden flag; "1" means the form was opened from put-to-store. onFormExit resets it to "0"
	 * before handing control back to PUT_TO_STORE.
	 */
	public IEntryField efComefromputtostore;

	/**
	 * Hidden flag set to "1" on put-to-store entry. After a yes it triggers the distro deassign,
	 * and after a no it decides which form runs next.
	 */
	public IEntryField efProcessfordistroFlg;

	public IEntryField efClientId;

	/**
	 * Hidden column name returned by identifier translation, normalized to dtlnum, subnum or
	 * lodnum. onFormExit uses it to pick which reverse-receipt command runs.
	 */
	public IEntryField efColnam;

	public IEntryField efDtlnum;

	/**
	 * Hidden expected flag, compared against "0" in onFormExit after the area flag query to reject
	 * inventory that is not yet received.
	 */
	public IEntryField efExpflg;

	public IEntryField efInvnum;

	public IEntryField efInvtid;

	public IWidgetActionValidator actInvtid;

	public IEntryField efJunk;

	public IEntryField efLodlvl;

	public IEntryField efLodnum;

	public IEntryField efRcvkey;

	public IEntryField efRcvkeyCount;

	/**
	 * Hidden ship line id; in onFormExit a length result of 1 on it stops the reversal with the
	 * picked-inventory message.
	 */
	public IEntryField efShipLineId;

	public IEntryField efSubnum;

	public IEntryField efSupnum;

	public IEntryField efTrlrCod;

	public IEntryField efTrlrStat;

	public IEntryField efWrkref;
	/**
	 * These three private fields are read-only display fields created in the constructor and
	 * filled from the validation results.
	 */
	private IEntryField efTrknum;
	private IEntryField efTrlrNum;
	private IEntryField efCarCod;
	
	/**
	 * Validates the identifier when the user leaves the invtid field, and fills the hidden and
	 * display fields that onFormExit later uses.
	 */
	private class InvtidActions extends CWidgetActionAdapter
	{
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			int retStatus = 0;
			MocaResults rs = UndirReverseReceipt.this.session.getGlobalMocaResults();

			// Checks run only when the length test on the field returns 1; otherwise the method
			// falls through to return true and the exit is allowed.
			if (CMtfUtil.length(efInvtid) == 1)
			{
				rs = null;
				try
				{

					// Translates the scanned value into the column it matched and the detail,
					// sub-load and load numbers, read from the first result row.
					rs = session.executeDSQL("get translated inventory identifier where id = '"
						+ quote(efInvtid.getText())
						+ "' and wh_id = '"
						+ quote(display.getVariable("global.wh_id"))
						+ "' ");
					rs.next();

					efColnam.setText(rs.getString("colnam"));
					efLodnum.setText(rs.getString("lodnum"));
					efSubnum.setText(rs.getString("subnum"));
					efDtlnum.setText(rs.getString("dtlnum"));

				}
				catch (MocaException e)
				{
					// The error code is kept instead of propagated; rs stays null when executeDSQL
					// throws, which the null check below relies on.
					retStatus = e.getErrorCode();
				}

				if (rs != null)
				{
					if (retStatus == 0)
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
				}
				// Any translation failure shows the invalid-identifier message and refuses the
				// exit through CMtfUtil.reenter.
				if (retStatus != 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey(ERR_INV_INVTID);
					return CMtfUtil.reenter("");
				}

				if (retStatus == 0)
				{
					// A storage location is not accepted as an inventory identifier
					int ret = CMtfUtil.verify(efColnam.getText(), "stoloc");
					if (ret == 1)
					{
						display.beep();
						frmMain.promptMessageAnyKey(ERR_INV_INVTID);
						return CMtfUtil.reenter("");
					}

					// validate input
					StringBuffer whereClause = new StringBuffer();
					// Builds the validation filter and normalizes colnam so the reversal branches
					// in onFormExit match. For example, colnam "loducc" becomes "lodnum" and the
					// filter reads " colnam = 'lodnum' and lodnum = '<load>' ".
					if (efColnam.getText()
						.equals("dtlnum"))
					{
						whereClause.append(" colnam = 'dtlnum' and dtlnum = '")
							.append(quote(efDtlnum.getText()))
							.append("' ");
					}
					else if ((efColnam.getText().equals("subucc"))
						|| (efColnam
							.getText()
							.equals("subnum")))
					{
						efColnam.setText("subnum");
						whereClause.append(" colnam = 'subnum' and subnum = '")
							.append(quote(efSubnum.getText()))
							.append("' ");
					}
					else if ((efColnam
						.getText()
						.equals("loducc"))
						|| (efColnam
							.getText()
							.equals("lodnum")))
					{
						efColnam.setText("lodnum");
						whereClause.append(" colnam = 'lodnum' and lodnum = '")
							.append(quote(efLodnum.getText()))
							.append("' ");
					}

					// Handle Allow Reverse Receipt After Closing Truck Policy.
					if (display.getVariable("INIT_POLICIES.allowrvsafterclosed").equals("1"))
					{
						whereClause.append(" and mAllowReverseOnClose = 1 ");
					}
					else
					{
						whereClause.append(" and mAllowReverseOnClose = 0 ");
					}

					rs = null;
					retStatus = 0;
					try
					{

						// On success, the first row supplies the truck, client, supplier, invoice
						// and trailer values that are shown and later passed to the reversal.
						rs = session.executeDSQL("validate inventory for reverse receipt "
							+ "   where "
							+ whereClause.toString());
						rs.next();

						efTrknum.setText(rs.getString("trknum"));
						efClientId.setText(rs.getString("client_id"));
						efSupnum.setText(rs.getString("supnum"));
						efInvnum.setText(rs.getString("invnum"));
						efTrlrStat.setText(rs.getString("trlr_stat"));
						efTrlrCod.setText(rs.getString("trlr_cod"));
						efTrlrNum.setText(rs.getString("trlr_num"));
						efCarCod.setText(rs.getString("carcod"));
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
						// The on-hold error gets its own message here. The generic error display
						// below is skipped for that code, so only one message appears.
						if (retStatus == WMDErrors.eINT_CANT_REVERSE_RECEIPT_INVENTORY_ON_HOLD)
						{
							frmMain.promptMessageAnyKey("errInvalidInvstsRvrRcp");
						}
					}

					if ((rs == null) || (retStatus != 0))
					{
						display.beep();
						if (retStatus != WMDErrors.eINT_CANT_REVERSE_RECEIPT_INVENTORY_ON_HOLD)
						{
							frmMain.displayErrorMessage();
						}
						// Returning false keeps the user on the field instead of moving on.
						return false;
					}
					else
					{
						// Check user is authorized for client
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
						rs = null;
						retStatus = 0;
						try
						{
							// Checks client authorization using the client_id that the validation
							// call just filled in.
							rs = session.executeDSQL("validate client for user where usr_id = '"
								+ quote(display.getVariable("global.usr_id"))
								+ "' and client_id = '"
								+ quote(efClientId.getText())
								+ "' and wh_id = '"
								+ quote(display.getVariable("global.wh_id"))
								+ "' ");
						}
						catch (MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						if (retStatus != 0)
						{
							display.beep();
							frmMain.displayErrorMessage();
							return false;
						}
					}
				}
			}

			return true;
		}
	}

	/**
	 * Handles form entry and exit; the exit handler confirms and performs the reversal.
	 */
	private class UndirReverseReceiptActions extends CWidgetActionAdapter
	{

		@Override
		public boolean onFormEntry(IForm _frm) throws Exception
		{
			// Two setups: standalone, where the identifier must be scanned, or from put-to-store,
			// where the identifier is fixed. The flag values are written after clearForm, so they
			// are the ones onFormExit reads.
			if (CMtfUtil.verify(efComefromputtostore.getText(), "1") == 0)
			{
				frmMain.clearForm();
				efInvtid.setEnabled(true);
				efInvtid.setVisible(true);
				efInvtid.setEntryRequired(true);
			}
			else if (CMtfUtil.verify(efComefromputtostore.getText(), "1") == 1)
			{
				frmMain.clearForm();
				// The detail number from PUT_TO_STORE.dtlnum is copied into the identifier field,
				// which is then disabled, so the user cannot change it.
				efDtlnum.setText(display.getVariable("PUT_TO_STORE.dtlnum"));
				efComefromputtostore.setText("1");
				efProcessfordistroFlg.setText("1");
				efInvtid.setText(efDtlnum.getText());
				efInvtid.setEnabled(false);
				efInvtid.setVisible(true);
				efInvtid.setEntryRequired(false);
			}

			// With the 3PL policy at "Y", the client id is shown read-only, overriding the hidden
			// setting from the constructor.
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1)
			{
				efClientId.setEnabled(false);
				efClientId.setVisible(true);
				efClientId.setEntryRequired(false);
			}
			return true;
		}

		@Override
		public boolean onFormExit(IForm _frm) throws Exception
		{
			// Returns either a CMtfUtil.reenter result to stay on the form or false after handing
			// off to another form.
			AFormLogic newFrm = null;
			int retStatus = 0;
			MocaResults rs = UndirReverseReceipt.this.session.getGlobalMocaResults();

			// For the put-to-store path, the checks run here directly against the tables for the
			// supplied detail number, since no identifier was scanned.
			if (CMtfUtil.verify(efComefromputtostore.getText(), "1") == 1)
			{
				// validate input
				efColnam.setText("dtlnum");
				rs = null;
				retStatus = 0;
				try
				{

					// Reads the combined area expected flags and the detail's ship line id into
					// the hidden fields checked next.
					rs = session.executeDSQL("[select expflg + wip_expflg, invdtl.ship_line_id into :expflg, :ship_line_id from aremst, locmst, invlod, invsub, invdtl where dtlnum = '"
						+ quote(efDtlnum.getText())
						+ "' and invdtl.subnum = invsub.subnum and invsub.lodnum = invlod.lodnum and locmst.stoloc = invlod.stoloc and locmst.wh_id = invlod.wh_id and aremst.arecod = locmst.arecod and aremst.wh_id = locmst.wh_id]");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (rs != null)
				{
					if (retStatus == 0)
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
				}
				if (retStatus != 0)
				{
					display.beep();
					frmMain.displayErrorMessage();
					return CMtfUtil.reenter(frmMain.getIdentifier());
				}
				// When comparing the expected flag with "0" returns 1, the inventory is treated as
				// not received and the exit is refused.
				if (CMtfUtil.compare(efExpflg.getText(), "0") == 1)
				{
					display.beep();
					frmMain.promptMessageAnyKey(ERR_NOT_RECEIVED);
					return CMtfUtil.reenter(frmMain.getIdentifier());
				}
				if (CMtfUtil.length(efShipLineId) == 1)
				{
					display.beep();
					frmMain.promptMessageAnyKey(ERR_ID_IS_PICKED);
					return CMtfUtil.reenter(frmMain.getIdentifier());
				}
				rs = null;
				retStatus = 0;
				try
				{

					// Looks up the receipt line and trailer for the detail and fills the same
					// fields that InvtidActions fills in the scan path.
					rs = session.executeDSQL("[select rcvlin.trknum, " + "       rcvlin.client_id, "
						+ "       rcvlin.supnum, " + "       rcvlin.invnum, "
						+ "       trlr.trlr_stat, " + "       trlr.trlr_cod, "
						+ "       trlr.trlr_num, " + "       trlr.carcod "
						+ "  from rcvtrk, " + "       trlr, "
						+ "       rcvlin, " + "       invdtl "
						+ " where rcvlin.rcvkey = invdtl.rcvkey "
						+ "   and rcvtrk.trknum = rcvlin.trknum "
						+ "   and rcvtrk.wh_id = rcvlin.wh_id "
						+ "   and rcvtrk.trlr_id = trlr.trlr_id "
						+ "   and invdtl.dtlnum = '"
						+ quote(efDtlnum.getText())
						+ "' ]");

					rs.next();

					efTrknum.setText(rs.getString("trknum"));
					efClientId.setText(rs.getString("client_id"));
					efSupnum.setText(rs.getString("supnum"));
					efInvnum.setText(rs.getString("invnum"));
					efTrlrStat.setText(rs.getString("trlr_stat"));
					efTrlrCod.setText(rs.getString("trlr_cod"));
					efTrlrNum.setText(rs.getString("trlr_num"));
					efCarCod.setText(rs.getString("carcod"));
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				// Any failure here is reported as the identifier not belonging to a receipt.
				if (retStatus != 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey(ERR_NOT_FOR_RECEIPT);
					return CMtfUtil.reenter(frmMain.getIdentifier());
				}

				if (rs != null)
				{
					if (retStatus == 0)
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
				}
				// Check user is authorized for client
				rs = null;
				retStatus = 0;
				try
				{
					rs = session.executeDSQL("validate client for user where usr_id = '"
						+ quote(display.getVariable("global.usr_id"))
						+ "' and client_id = '"
						+ quote(efClientId.getText())
						+ "' and wh_id = '"
						+ quote(display.getVariable("global.wh_id"))
						+ "' ");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0)
				{
					display.beep();
					frmMain.displayErrorMessage();
					return CMtfUtil.reenter(frmMain.getIdentifier());
				}

				// A closed trailer ("C") is blocked unless the allow-after-close policy is "1"; a
				// dispatched trailer ("D") is blocked regardless of policy. Both clear the form
				// before asking for re-entry.
				if ((CMtfUtil.verify(efTrlrStat.getText(), "C") == 1)
					&& (CMtfUtil.verify(
						display.getVariable("INIT_POLICIES.allowrvsafterclosed"),
						"1") == 0))
				{
					display.beep();
					frmMain.promptMessageAnyKey(ERR_TRUCK_CLOSED);
					frmMain.clearForm();
					return CMtfUtil.reenter(frmMain.getIdentifier());
				}

				if (CMtfUtil.verify(efTrlrStat.getText(), "D") == 1)
				{
					display.beep();
					frmMain.promptMessageAnyKey(ERR_TRUCK_DISPATCHED);
					frmMain.clearForm();
					return CMtfUtil.reenter(frmMain.getIdentifier());
				}

			}

			// Only a result of 1 from the yes/no prompt goes on to the reversal; any other answer
			// takes the else branch.
			if (frmMain.promptMessageYN(DLG_OK_TO_REVERSE) == 1)
			{
				// For distro inventory, the detail is deassigned before reversing. If that fails,
				// the form goes back and no reversal is attempted.
				if (CMtfUtil.verify(efProcessfordistroFlg.getText(), "1") == 1)
				{
					rs = null;
					retStatus = 0;
					try
					{

						rs = session.executeDSQL("deassign distro detail where dtlnum = '"
							+ quote(efInvtid.getText())
							+ "'");

					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					if (retStatus != 0)
					{
						display.beep();
						frmMain.displayErrorMessage();
						frmMain.formBack();
						return false;
					}
				}
			}
			else
			{
				// On a no answer, put-to-store entry resets the flag and reopens PUT_TO_STORE;
				// otherwise a fresh copy of this form starts.
				if (CMtfUtil.verify(efProcessfordistroFlg.getText(), "1") == 1)
				{
					efComefromputtostore.setText("0");
					newFrm = display.createFormLogic("PUT_TO_STORE");
					newFrm.run();
				}
				else if (CMtfUtil.verify(efProcessfordistroFlg.getText(), "1") == 0)
				{
					newFrm = display.createFormLogic("UNDIR_REVERSE_RECEIPT");
					newFrm.run();
				}
				return false;
			}

			// Process Reverse Receipt
			if (CMtfUtil.verify(efColnam.getText(), "dtlnum") == 1)
			{
				rs = null;
				retStatus = 0;
				try
				{

					rs = session.executeDSQL("process reverse receipt where dtlnum    = '"
						+ quote(efDtlnum.getText())
						+ "' "
						+ "                                                    and dstloc    = '"
						+ quote(efTrknum.getText())
						+ "' "
						+ "                                                    and client_id = '"
						+ quote(efClientId.getText())
						+ "' "
						+ "                                                    and wh_id     = '"
						+ quote(display.getVariable("global.wh_id"))
						+ "' "
						+ "                                                    and invnum    = '"
						+ quote(efInvnum.getText())
						+ "' "
						+ "                                                   and supnum    = '"
						+ quote(efSupnum.getText())
						+ "' ");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				// A failed reversal only shows the error; the flow still continues to start the
				// next form.
				if (retStatus != 0)
				{
					frmMain.displayErrorMessage();
				}
			}

			if (CMtfUtil.verify(efColnam.getText(), "subnum") == 1)
			{
				rs = null;
				retStatus = 0;
				try
				{

					rs = session.executeDSQL("process reverse receipt where subnum = '"
						+ quote(efSubnum.getText())
						+ "' "
						+ "                                                    and dstloc = '"
						+ quote(efTrknum.getText())
						+ "' "
						+ "                                                    and client_id = '"
						+ quote(efClientId.getText())
						+ "' "
						+ "                                                    and wh_id = '"
						+ quote(display.getVariable("global.wh_id"))
						+ "' "
						+ "                                                    and invnum    = '"
						+ quote(efInvnum.getText())
						+ "' "
						+ "                                                   and supnum    = '"
						+ quote(efSupnum.getText())
						+ "' ");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0)
				{
					frmMain.displayErrorMessage();
				}
			}

			if (CMtfUtil.verify(efColnam.getText(), "lodnum") == 1)
			{
				rs = null;
				retStatus = 0;
				try
				{

					rs = session.executeDSQL("process reverse receipt where lodnum = '"
						+ quote(efLodnum.getText())
						+ "' "
						+ "                                                    and dstloc = '"
						+ quote(efTrknum.getText())
						+ "' "
						+ "                                                    and client_id = '"
						+ quote(efClientId.getText())
						+ "' "
						+ "                                                    and wh_id = '"
						+ quote(display.getVariable("global.wh_id"))
						+ "' "
						+ "                                                    and invnum    = '"
						+ quote(efInvnum.getText())
						+ "' "
						+ "                                                   and supnum    = '"
						+ quote(efSupnum.getText())
						+ "' ");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0)
				{
					frmMain.displayErrorMessage();
				}
			}

			// After the reversal attempt, standalone use starts a fresh copy of this form for the
			// next scan, and put-to-store use resets the flag and returns there.
			if (CMtfUtil.verify(efComefromputtostore.getText(), "1") == 0)
			{
				newFrm = display.createFormLogic("UNDIR_REVERSE_RECEIPT");
				newFrm.run();
			}
			else if (CMtfUtil.verify(efComefromputtostore.getText(), "1") == 1)
			{
				efComefromputtostore.setText("0");
				newFrm = display.createFormLogic("PUT_TO_STORE");
				newFrm.run();

			}
			return false;
		}
	}

	/**
	 * Back key command that replaces the form's unbound cancel command.
	 */
	private class FkeyBackCommand extends ACommand
	{
        private static final long serialVersionUID = 0L;

		public FkeyBackCommand()
		{
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		@Override
		public void execute(IContainer _container) throws XFormAlreadyOnStack
		{
			// Leaves the form by stepping back in the form stack.
			frmMain.formBack();
		}
	}
	/**
	 * Created hidden in the constructor and bound to the back function key.
	 */
	public ICommand cmdFkeyBack;
	/**
	 * Message and label ids passed to the prompt methods.
	 */
	public static final String ERR_INV_INVTID = "errInvalidInvtid";

	public static final String ERR_MANY_RECEIPTS = "errLoadManyReceipts";

	public static final String ERR_NOT_FOR_RECEIPT = "errIdNotForReceipt";

	public static final String ERR_NOT_RECEIVED = "errInventoryNotReceived";

	public static final String ERR_ID_IS_PICKED = "errIdIsPicked";

	public static final String ERR_TRUCK_CLOSED = "err10420";

	public static final String ERR_TRUCK_DISPATCHED = "err10494";

	public static final String MSG_ERR_FRM = "errExeFormEntry";

	public static final String DLG_OK_TO_REVERSE = "dlgOkToReverse";

	public UndirReverseReceipt(IDisplay _display) throws Exception
	{

		super(_display);
		// frmMain must exist before the segment and fields below can be created on it.
		frmMain = display.createForm("UNDIR_REVERSE_RECEIPT");

		actUndirReverseReceipt = new UndirReverseReceiptActions();
		frmMain.addWidgetAction(actUndirReverseReceipt);
		segDef = frmMain.createSegment("segDef", false);

		// Hidden fields hold translated and queried values across the handlers; they are never
		// edited by the user.
		efDtlnum = segDef.createEntryField("dtlnum");
		efDtlnum.setVisible(false);
		efTrlrStat = segDef.createEntryField("trlr_stat");
		efTrlrStat.setVisible(false);
		efLodnum = segDef.createEntryField("lodnum");
		efLodnum.setVisible(false);
		efColnam = segDef.createEntryField("colnam");
		efColnam.setVisible(false);
		efExpflg = segDef.createEntryField("expflg");
		efExpflg.setVisible(false);
		efLodlvl = segDef.createEntryField("lodlvl");
		efLodlvl.setVisible(false);
		efRcvkey = segDef.createEntryField("rcvkey");
		efRcvkey.setVisible(false);
		efJunk = segDef.createEntryField("junk");
		efJunk.setVisible(false);
		efRcvkeyCount = segDef.createEntryField("rcvkey_count");
		efRcvkeyCount.setVisible(false);
		efWrkref = segDef.createEntryField("wrkref");
		efWrkref.setVisible(false);
		efComefromputtostore = segDef.createEntryField("ComeFromPutToStore");
		efComefromputtostore.setVisible(false);
		efTrlrCod = segDef.createEntryField("trlr_cod");
		efTrlrCod.setVisible(false);
		efShipLineId = segDef.createEntryField("ship_line_id");
		efShipLineId.setVisible(false);
		efSubnum = segDef.createEntryField("subnum");
		efSubnum.setVisible(false);
		efProcessfordistroFlg = segDef.createEntryField("ProcessForDistro_flg");
		efProcessfordistroFlg.setVisible(false);

		frmMain.setTitle("ttlUndirReverseReceipt");

		// The only user-entered field; its exit handler is InvtidActions.
		efInvtid = segDef.createEntryField("invtid", "InvtidLbl");
		efInvtid.setEnabled(true);
		efInvtid.setVisible(true);
		efInvtid.setEntryRequired(true);
		actInvtid = new InvtidActions();
		efInvtid.addWidgetAction(actInvtid);

		efTrknum = segDef.createEntryField("trknum","TrknumLbl");
		efTrknum.setEnabled(false);
		efTrknum.setVisible(true);
		efTrknum.setEntryRequired(false);

		efTrlrNum = segDef.createEntryField("trlr_num","lblTrlrNum");
		efTrlrNum.setEnabled(false);
		efTrlrNum.setVisible(true);
		efTrlrNum.setEntryRequired(false);

		efCarCod = segDef.createEntryField("carcod","lblCarCod");
		efCarCod.setEnabled(false);
		efCarCod.setVisible(true);
		efCarCod.setEntryRequired(false);

		efSupnum = segDef.createEntryField("supnum","SupnumLbl");
		efSupnum.setEnabled(false);
		efSupnum.setVisible(true);
		efSupnum.setEntryRequired(false);

		efInvnum = segDef.createEntryField("invnum","InvumLbl");
		efInvnum.setEnabled(false);
		efInvnum.setVisible(true);
		efInvnum.setEntryRequired(false);

		efClientId = segDef.createEntryField("client_id","ClientIdLbl");
		efClientId.setVisible(false);

		// Cancel is unbound and replaced by the back command, so the back key leaves through
		// formBack.
		frmMain.unbind(frmMain.getCancelCommand());

		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

	}

	/**
	 * Doubles single quotes so values stay inside the quoted literals of the MOCA commands; for
	 * example A'B becomes A''B. A null argument returns null.
	 */
	private static String quote(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
		XFormAlreadyOnStack
	{
		// Shows the form and runs its entry, field and exit handlers until the user leaves it.
		frmMain.interact();
	}
}

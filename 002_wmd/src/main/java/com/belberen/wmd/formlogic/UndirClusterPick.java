/*
 * Runs a handheld cluster-picking screen in two phases kept in the hidden pckmod field. While
 * pckmod is not "1", each carton scanned into subnum is checked on field exit and attached to the
 * device's batch by processClusterPickFlow, and iterateList loads the next carton of a pick list.
 * The Done command sets pckmod to "1". From then on, each entry into subnum fetches the next pick,
 * settles the deposit, zone, kit and load flags, and opens PICKUP_A or UNDIR_LIST_PICK. Hidden
 * fields, other forms' display variables and session variables carry state between handlers, and
 * the Back command releases the device's work before leaving.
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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CValidateAssetsUtil;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Form logic for the UNDIR_CLUSTER_PICK screen. Its inner action classes and commands all read and
 * write the fields below, so a value one handler leaves in a field is what the next handler sees.
 */
public class UndirClusterPick extends AFormLogic
{
	public IWidgetActionValidator actUndirClusterPick;
	public IFormSegment segDef;
	private IStaticText labLabel2;
	private IStaticText labLblCtncod;
	/**
	 * Most entry fields are created hidden and only carry values between handlers. Several of
	 * them, such as client_id, reqnum, pcksts and ackdevcod, are never set here with setText. They
	 * are read right after a query that selects into a column of the same name and calls
	 * CMtfUtil.getResults.
	 */
	public IEntryField efAckdevcod;
	public IEntryField efAppqty;
	public IEntryField efCarton;
	public IEntryField efClientId;
	/**
	 * Set to "1" just before DEPOSIT_A is opened. The next onFormEntry resets it to "0" and
	 * deassigns the device's picks, so that clean-up happens once per deposit.
	 */
	public IEntryField efClrpckflg;
	public IEntryField efColnam;
	public IEntryField efCrekit;
	public IEntryField efCrelod;
	/**
	 * Read-only display of the kit carton code. onFormEntry fills it from the kit row of the
	 * carton currently in subnum.
	 */
	public IEntryField efCtncod;
	/**
	 * Set to "1" when a zone is finished and no automatic drop location is configured. The next
	 * subnum entry then looks for stock on the device acknowledged by it, to choose between
	 * DEPOSIT_A and a fresh screen.
	 */
	public IEntryField efDepflg;
	public IEntryField efDspsub;
	public IEntryField efInpval;
	public IEntryField efKitWrkref;
	public IEntryField efLodnum;
	/**
	 * When this holds "1", kit completion, work completion and the appqty update act on every kit
	 * carton of the UNDIR_LIST_PICK list group, not only on the carton in subnum.
	 */
	public IEntryField efListClusterPick;
	public IEntryField efMsgflda;
	public IEntryField efMsgfldb;
	public IEntryField efNxtloc;
	/**
	 * Phase switch for subnum's handlers. FkeyDoneCommand sets it to "1". While it holds "1",
	 * entry into subnum runs the picking loop and exit from subnum skips the carton checks.
	 * Several exit paths reset it to "0" before reopening a screen.
	 */
	public IEntryField efPckmod;
	public IEntryField efPckqty;
	public IEntryField efPcksts;
	public IEntryField efPickIdWrkref;
	public IEntryField efReqnum;
	public IEntryField efSubnum;
	/**
	 * Copy of subnum taken on field entry. onFieldExit compares it with the new value to detect
	 * that an asset-picked carton was renumbered, and writes it back when the new number is
	 * already in use.
	 */
	public IEntryField efOldSubnum;
	public IWidgetActionValidator actSubnum;
	public IEntryField efWrkqueackdevcod;
	public IEntryField efWrkref;
	public IEntryField efWrkzon;
	/**
	 * Next work zone returned with each pick. When it is empty, the next pass reads the device's
	 * current zone from rftmst instead.
	 */
	public IEntryField efWrkzonNext;
	public IEntryField efKitAckdevcod;
	public IEntryField efPrvFrm;
	/**
	 * Position entry, shown and enabled by onFormEntry only while UNDIR_LIST_PICK has a list
	 * group. Its exit handler stores the value on the carton's pick headers and then assigns the
	 * carton.
	 */
	public IEntryField efPosId;
	public IWidgetActionValidator actPosId;
	/**
	 * Utility object shared through the session's global object map under the key WMDMTF. Here it
	 * is only used for logLmProcedureForCartonPick calls.
	 */
	public CWmdMtfUtil wmdMtf;
	public ICommand cmdFkeyBack;
	public ICommand cmdFkeyDone;

	/** Marks form as coming from skip work zone */
	private int zonCmpltFlg;
	/**
	 * Name of the session variable checked in onFormEntry. The constructor sets it to "0". When
	 * onFormEntry finds it at "1" and the carton has no applied rows left, it releases the carton
	 * and sets it back to "0".
	 */
	public static final String KEY_CLUSTER_FLG = "clust_back_flg";
	/**
	 * Set to 1 by onFormEntry after that carton release. When the batch-complete branch of subnum
	 * entry sees 1, it skips the stsBatchComplete prompt once, clears efCarton and resets this
	 * field to 0.
	 */
	public int backFlg = 0;


	/** Constructor
	 * @param _display The form's display.
	 */
	public UndirClusterPick(IDisplay _display)
	throws Exception
	{
		super(_display);
		
		// init global object
        wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");

		// Builds the screen and registers the form-level handler before creating any fields. Every
		// field below is looked up by its string name, which is also how other forms address it as
		// UNDIR_CLUSTER_PICK.<name>.
		frmMain = display.createForm("UNDIR_CLUSTER_PICK");
		actUndirClusterPick = new UndirClusterPickActions();
		frmMain.addWidgetAction(actUndirClusterPick);
		segDef = frmMain.createSegment("segDef", false);
		efNxtloc = segDef.createEntryField("nxtloc");
		efNxtloc.setVisible(false);
		efAckdevcod = segDef.createEntryField("ackdevcod");
		efAckdevcod.setVisible(false);
		efLodnum = segDef.createEntryField("lodnum");
		efLodnum.setVisible(false);
		efWrkqueackdevcod = segDef.createEntryField("wrkqueackdevcod");
		efWrkqueackdevcod.setVisible(false);
		efColnam = segDef.createEntryField("colnam");
		efColnam.setVisible(false);
		efKitWrkref = segDef.createEntryField("kit_wrkref");
		efKitWrkref.setVisible(false);
		efDepflg = segDef.createEntryField("depflg");
		efDepflg.setVisible(false);
		efInpval = segDef.createEntryField("inpval");
		efInpval.setVisible(false);
		efPickIdWrkref = segDef.createEntryField("pick_id_wrkref");
		efPickIdWrkref.setVisible(false);
		efCarton = segDef.createEntryField("carton");
		efCarton.setVisible(false);
		efReqnum = segDef.createEntryField("reqnum");
		efReqnum.setVisible(false);
		efAppqty = segDef.createEntryField("appqty");
		efAppqty.setVisible(false);
		efWrkzonNext = segDef.createEntryField("wrkzon_next");
		efWrkzonNext.setVisible(false);
		efWrkzon = segDef.createEntryField("wrkzon");
		efWrkzon.setVisible(false);
		efClrpckflg = segDef.createEntryField("clrpckflg");
		efClrpckflg.setVisible(false);
		efWrkref = segDef.createEntryField("wrkref");
		efWrkref.setVisible(false);
		efDspsub = segDef.createEntryField("dspsub");
		efDspsub.setVisible(false);
		efPckqty = segDef.createEntryField("pckqty");
		efPckqty.setVisible(false);
		efClientId = segDef.createEntryField("client_id");
		efClientId.setVisible(false);
		efCrekit = segDef.createEntryField("crekit");
		efCrekit.setVisible(false);
		efPckmod = segDef.createEntryField("pckmod");
		efPckmod.setVisible(false);
		efCrelod = segDef.createEntryField("crelod");
		efCrelod.setVisible(false);
		efPcksts = segDef.createEntryField("pcksts");
		efPcksts.setVisible(false);
		efPrvFrm = segDef.createEntryField("prvfrm");
		efPrvFrm.setVisible(false);
		efListClusterPick = segDef.createEntryField("list_cluster_pick");
		efListClusterPick.setVisible(false);
		frmMain.setTitle("ttlClusterPick");
		labLabel2 = segDef.createStaticText("Label2");
		// subnum is the only field the user must fill in. Its entry and exit handlers drive both
		// phases of the screen.
		efSubnum = segDef.createEntryField("subnum");
		efSubnum.setEnabled(true);
		efSubnum.setVisible(true);
		efSubnum.setEntryRequired(true);
		actSubnum = new SubnumActions();
		efSubnum.addWidgetAction(actSubnum);
		efCtncod = segDef.createEntryField("ctncod", "LblCtncod");
		efCtncod.setEnabled(false);
		efCtncod.setVisible(true);
		efOldSubnum = segDef.createEntryField("oldsubnum");
		efOldSubnum.setVisible(false);
		efMsgflda = segDef.createEntryField("msgflda");
		efMsgflda.setEnabled(false);
		efMsgflda.setVisible(true);
		efMsgflda.setEntryRequired(false);
		efMsgfldb = segDef.createEntryField("msgfldb");
		// The position field starts hidden and disabled. onFormEntry switches it on only when a
		// list group is active, so its exit handler runs only in list-group mode.
		efPosId = segDef.createEntryField("pos_id", "LblPosId");
		efPosId.setEnabled(false);
		efPosId.setVisible(false);
		actPosId = new PosIdActions();
		efPosId.addWidgetAction(actPosId);
		efMsgfldb.setEnabled(false);
		efMsgfldb.setVisible(true);
		efMsgfldb.setEntryRequired(false);
		efKitAckdevcod = segDef.createEntryField("kit_ackdevcod");
		efKitAckdevcod.setVisible(false);
		// Done and Back are bound to function keys but hidden. The form's own cancel command is
		// unbound, so the function keys are the commands left bound for leaving the screen.
		cmdFkeyDone = new FkeyDoneCommand();
		cmdFkeyDone.setVisible(false);
		frmMain.bind(cmdFkeyDone);
		cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);
		frmMain.unbind(frmMain.getCancelCommand());
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

		zonCmpltFlg = 0;
		
		// Each new instance of the screen starts with the cluster back flag at "0", whatever an
		// earlier instance left there.
		session.setGlobalVar(KEY_CLUSTER_FLG, "0");
	}

	@Override
	public void run()
	throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack
	{
		frmMain.interact();
	}

	
	/**
	 * Exit handler for the position field. It stores the position and then continues exactly as a
	 * subnum exit does outside list groups.
	 */
	private class PosIdActions extends CWidgetActionAdapter
	{
		/**
		 * Writes the entered position onto every pick header whose ctnnum is the carton in subnum.
		 * A failed update is caught and ignored, and processClusterPickFlow runs either way; its
		 * result becomes this handler's result.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef)
		throws Exception
		{
			try
			{
				
				session.executeDSQL(" [ update pckwrk_hdr " + 
						"    set pos_id = '" + quoteText(efPosId.getText()) + "' " +  
						"    where ctnnum = '" + quoteText(efSubnum.getText()) + "' ]");
			}
			catch (MocaException mx)
			{
			}
			return processClusterPickFlow();
		}
	}

	/**
	 * Form-level handler. onFormEntry runs each time the screen is shown and tidies up state left
	 * by the previous pass through the handlers.
	 */
	private class UndirClusterPickActions extends CWidgetActionAdapter
	{
		public boolean onFormEntry(IForm _frm)
		throws Exception
		{
			AFormLogic newFrm = null;// new form to get displayed 
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			// A yes to continuing in the next zone sets zonCmpltFlg to 1 in a later step. Here the
			// flag is cleared before UNDIR_MENU is run, so a later entry into this form does not
			// jump to the menu again.
			if (zonCmpltFlg == 1)
			{
				zonCmpltFlg = 0;
				frmMain.clearForm();
				newFrm = display.createFormLogic("UNDIR_MENU");
				newFrm.run();
			}
			try
			{
				rs = null;
				retStatus = 0;
				// Looks up the carton code of a released KITPART kit row (wrktyp K) for the
				// current subnum that has no ctnnum yet. When the query raises an error, only
				// retStatus changes and ctncod keeps its old text.
				rs = session.executeDSQL("[select ctncod " +
					"    from pckwrk_view " +
					"   where subnum = '" + quoteText(efSubnum.getText()) + "'" +
					"    and wh_id  = '" + display.getVariable("global.wh_id") + "'" +
					"    and pcksts = '" + "R" + "'" +
					"    and prtnum = '" + "KITPART" + "'" +
					"    and wrktyp = '" + "K" + "'" +
					"    and ctnnum is NULL]");
				rs.next();
				efCtncod.setText(rs.getString("ctncod"));
			}
			catch(MocaException mx)
			{
				retStatus = mx.getErrorCode();
			}

			// Consumes the clear-pick flag left before DEPOSIT_A was opened. The flag is reset to
			// "0" first, then every pick assigned to this device in this warehouse is deassigned;
			// a failure there is only recorded in retStatus.
			if (CMtfUtil.verify(efClrpckflg.getText(), "1") == 1)
			{
				efClrpckflg.setText("0");

				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("deassign user from picks " +
						"where devcod = '" + display.getVariable("global.devcod") + "' " +
						"and wh_id = '" + display.getVariable("global.wh_id") + "'");
				}
				catch (MocaException mx)
				{
					retStatus = mx.getErrorCode();
				}
			}

			// Opens BULK_PICK_DEP when BULK_PICK_ENT holds a non-empty pick quantity for which
			// CMtfUtil.verify against "0" returns 0.
			if (display.getVariable("BULK_PICK_ENT.pckqty").length() > 0
					&& CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.pckqty"), "0") == 0)
			{
				newFrm = display.createFormLogic("BULK_PICK_DEP");
				newFrm.run();
			}

			// Shows and enables position entry only while UNDIR_LIST_PICK's list-group field holds
			// text; otherwise the field is hidden and disabled again.
			if (display.getEntryField("UNDIR_LIST_PICK.list_grp_id").getText().length() > 0)
			{
				efPosId.setVisible(true);
				efPosId.setEnabled(true);
			}
			else
			{
				efPosId.setVisible(false);
				efPosId.setEnabled(false);
			}
			
			// Runs only outside list picking, that is when both the undirected and the directed
			// list_id variables are empty. It checks whether the carton in efCarton still has any
			// row with a non-zero applied quantity in this warehouse.
			if (!(display.getVariable("UNDIR_LIST_PICK.list_id").length() > 0
					|| display.getVariable("DIR_LIST_PICK.list_id").length() > 0))
			{
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("[select 'X' " +
							"   from pckwrk_view " +  
							"  where ctnnum = '" + efCarton.getText() + "'" +
							"    and appqty != 0 " + 
							"    and wh_id  = '" + display.getVariable("global.wh_id") + "'" +
							"    ]");
				}
				catch (MocaException mx)
				{
					retStatus = mx.getErrorCode();
				}
					
				// When the cluster back flag is "1" and that check returns the no-rows code, the
				// device's carton assignment is released. The flag then goes back to "0" and
				// backFlg is set to 1, which silences the next batch-complete prompt.
				if(session.getGlobalVar(KEY_CLUSTER_FLG).equals("1") && retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
				{

					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL("deassign rf user from carton " +
								"where devcod = '" + display.getVariable("global.devcod") + "' " + 
								"   and wh_id = '" + display.getVariable("global.wh_id") + "' ");
					}
					catch (MocaException mx)
					{
						retStatus = mx.getErrorCode();
					}

					// A failed carton release only shows the error message. The flag reset and
					// backFlg still follow.
					if (retStatus != 0)
					{
						if (rs != null && retStatus == 0)
						{
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						frmMain.displayErrorMessage();
					}

					session.setGlobalVar(KEY_CLUSTER_FLG, "0");
					backFlg = 1;
				}
			}
			
			return true;
		}

		public boolean onFormExit(IForm _frm)
		throws Exception
		{
			return false;
		}

	}
	
	/**
	 * Handler for subnum. onFieldEntry runs the picking loop once pckmod is "1", and onFieldExit
	 * checks a scanned carton and adds it to the batch while pckmod is not "1".
	 */
	private class SubnumActions extends CWidgetActionAdapter
	{
		public boolean onFieldEntry(IInteractiveWidget _ef)
		throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			
			// Saved before anything else so onFieldExit can tell whether the user typed a
			// different carton number.
			efOldSubnum.setText(efSubnum.getText());
			
			// The deposit checks below run only when UNDIR_LIST_PICK's assetPickedFlg is exactly
			// "0".
			if (display.getVariable("UNDIR_LIST_PICK.assetPickedFlg").equals("0"))
			{
				// With the deposit flag set, this looks for loads stored at this device whose pick
				// rows are acknowledged by this same device. A hit (status 0) opens DEPOSIT_A with
				// clrpckflg "1" and prvfrm naming this screen.
				if (CMtfUtil.verify(efDepflg.getText(), "1") == 1)
				{
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL("[select stoloc " +
								"from invlod l, invsub s, pckwrk_view p " +
								"where s.lodnum = l.lodnum and s.subnum = p.subnum " +
								"and l.stoloc = '" + display.getVariable("global.devcod") + "' " +
								"and p.ackdevcod = '" + display.getVariable("global.devcod") + "' " +
								"and l.wh_id = '" + display.getVariable("global.wh_id") + "']");
					}
					catch (MocaException mx)
					{
						retStatus = mx.getErrorCode();
					}
					
					if (retStatus == 0)
					{
						efClrpckflg.setText("1");
						display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_CLUSTER_PICK");
						newFrm = display.createFormLogic("DEPOSIT_A");
						newFrm.run();
					}
					else if (retStatus != 0)
					{
						// No such stock: the device's carton assignment is released, pckmod and
						// depflg go back to "0", subnum is emptied and a fresh UNDIR_CLUSTER_PICK
						// is opened.
						try
						{
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL("deassign rf user from carton " +
								"where devcod = '" + display.getVariable("global.devcod") + "' " + 
								"and wh_id = '" + display.getVariable("global.wh_id") + "' ");
						}
						catch (MocaException mx)
						{
							retStatus = mx.getErrorCode();
						}
						
						if (retStatus != 0)
						{
							if (rs != null && retStatus == 0)
							{
								retStatus = CMtfUtil.getResults(display);
								rs = session.getGlobalMocaResults();
							}
							frmMain.displayErrorMessage();
						}
						efPckmod.setText("0");
						efDepflg.setText("0");
						efSubnum.clear();
						newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
						newFrm.run();
					}
				}
				
				// Regardless of the deposit flag, a load at this device holding a non-KITPART pick
				// that no device has acknowledged also opens DEPOSIT_A with clrpckflg "1".
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("[select stoloc " +
							"   from invlod l, " + 
							"        invsub s, " + 
							"        pckwrk_view p " +
							"  where s.lodnum = l.lodnum " + 
							"    and s.subnum = p.subnum " + 
							"    and l.stoloc = '" + display.getVariable("global.devcod") + "'" +
							"    and p.ackdevcod is NULL " +
							"    and p.prtnum != '" + "KITPART" + "'" +
							"    and l.wh_id = '" + display.getVariable("global.wh_id") + "']");
				}
				catch (MocaException mx)
				{
					retStatus = mx.getErrorCode();
				}

				if (retStatus == 0)
				{
					efClrpckflg.setText("1");
					display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_CLUSTER_PICK");
					newFrm = display.createFormLogic("DEPOSIT_A");
					newFrm.run();
				}
			}
			frmMain.resetMessageLine();

			//If a KIT is being picked then it should be completed and ackdevcod updated
			if(CMtfUtil.verify(efPckmod.getText(), "1") == 1)
			{
				// The kit-completion block runs only when CMtfUtil.length reports 1 for subnum;
				// otherwise control goes straight to fetching the next pick.
				if (CMtfUtil.length(efSubnum) == 1)
				{
					try
					{
						rs = null;
						retStatus = 0;
						// Asks for the next completed carton in this device's batch into :subnum.
						// Only when the command succeeds are its results passed through
						// getResults, and the kit steps that follow use efSubnum as it stands
						// afterwards.
						rs = session.executeDSQL("get rf next completed subnum in batch " +
								"where devcod = '" + display.getVariable("global.devcod") + "' "  +
								"and wh_id = '" + display.getVariable("global.wh_id") + "' " +
								"into :subnum");
					}
					catch(MocaException mx)
					{
						retStatus = mx.getErrorCode();
					}
					
					if (rs != null && retStatus == 0)
					{
						retStatus= CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					
					if (retStatus == 0)
					{
						try
						{
							rs = null;
							retStatus = 0;
							// Sets the inventory row's wrkref for this subnum to the wrkref of the
							// kit row (wrktyp K) with the same subnum. Its error code is
							// overwritten by the kit-completion call that follows.
							rs = session.executeDSQL("[update invsub " +
									"    set wrkref =  " +
									"      (select wrkref " +
									"         from pckwrk_view " +
									"        where wrktyp = '" + "K" + "' " +
									"         and subnum = '" + quoteText(efSubnum.getText()) + "')" +
									" where subnum = '" + quoteText(efSubnum.getText()) + "']");
						}
						catch(MocaException mx)
						{
							retStatus = mx.getErrorCode();
						}
						// Asset validation for the load in efLodnum runs only when the
						// loadPreparation policy is P or B.
						if (display.getVariable("INIT_POLICIES.loadPreparation").equals("P")
								|| display.getVariable("INIT_POLICIES.loadPreparation").equals("B"))
						{
							CValidateAssetsUtil.validateAssets(display, display.getVariable("global.wh_id"), efLodnum.getText());
						}

						// In list-cluster mode, the command selects every kit carton of the list
						// group that has a subnum and pipes the rows into complete overpack kit
						// when the select status is 0. Otherwise only the carton in subnum is
						// completed. Either way, retStatus then decides the next branch.
						if (efListClusterPick.getText().equals("1"))
						{
							try
							{
								rs = null;
								retStatus = 0;
								rs = session.executeDSQL("[select subnum " +
									"    from pckwrk_view " +
									"    where list_grp_id = '" + display.getVariable("UNDIR_LIST_PICK.list_grp_id") + "' " +
									"    and subnum is not null " +
									"    and wrktyp = '" + "K" + "' " +
									"] catch(-1403)" +
									"|" +
									"if (@? = 0)" +
									" {" +
		    						"    complete overpack kit " +
		    						"       where devcod = '" + display.getVariable("global.devcod") + "'" +
		    						"         and kitnum = @subnum" +
		    						"}");
							}
							catch(MocaException mx)
							{
								retStatus = mx.getErrorCode();
							}
						}
						else
						{
							try
							{
								rs = null;
								retStatus = 0;
								rs = session.executeDSQL(" complete overpack kit " +
									" where devcod = '" + display.getVariable("global.devcod") + "'" +
									" and kitnum = '" + quoteText(efSubnum.getText()) + "'");
							}
							catch(MocaException mx)
							{
								retStatus = mx.getErrorCode();
							}
						}
						
						// Only a successful kit completion clears reqnum and goes on to complete
						// the related work. A failure empties subnum, and also the load unless
						// BULK_PICK_ENT.bulk_pick verifies as "1".
						if (retStatus == 0)
						{
							efReqnum.clear();

							if (efListClusterPick.getText().equals("1"))
							{
								try
								{
									rs = null;
									retStatus = 0;
									// For each kit carton of the group, this finds the work
									// request of the pick rows (wrktyp P) whose ctnnum is that
									// carton and completes it with prcmod nomove in this
									// warehouse.
									rs = session.executeDSQL("[select subnum " +
											" from pckwrk_view " +
											" where list_grp_id = '" + display.getVariable("UNDIR_LIST_PICK.list_grp_id") + "' " + 
											" and subnum is not null " +
											" and wrktyp = '" + "K" + "' "  +
											"] catch(-1403)" +
											"|" +
											" if (@? = 0) " +
											" { " +
											"  [select reqnum " +
											"     from wrkque , " + 	
											"          pckwrk_view " + 
											"    where pckwrk_view.wrktyp = '" + "P" + "'" + 		
											"    and pckwrk_view.ctnnum = " + 
											"        @subnum " + 
											"      and wrkque.wrkref = " + 
											"      pckwrk_view.wrkref " + 	
											"  ] catch(-1403) " +
											"  | " +
											"  if (@? = 0) " +
											"    { " +
                    	            		"       complete work " +
                    	            		"          where reqnum = @reqnum " +
           	      	  						"            and prcmod = '" + "nomove" + "' " +
                    	    	    		"            and wh_id = '" + display.getVariable("global.wh_id") + "'" +
											"     } " +	
        			        				" } ");
								}
								catch(MocaException mx)
								{
									retStatus = mx.getErrorCode();
								}
								
								
								// A failed work completion beeps, prompts errCompleteWrkreq and
								// passes the same text to ERROR_LOGOUT through its errstr
								// variable.
								if (retStatus != 0)
								{
									display.beep();
									frmMain.promptMessageAnyKey("errCompleteWrkreq");
									display.setVariable("ERROR_LOGOUT.errstr", "errCompleteWrkreq");
									newFrm = display.createFormLogic("ERROR_LOGOUT");
									newFrm.run();
								}
							}
							else
							{
								try
								{
									rs = null;
									retStatus = 0;
									// Single-carton mode reads the kit's reqnum from the work
									// queue into efReqnum. The complete work command below uses
									// that value, so it runs only when the read and getResults
									// both end with status 0.
									rs = session.executeDSQL(" [select reqnum  " +
											"     from wrkque , " + 
											"          pckwrk_view " + 
											"    where pckwrk_view.wrktyp = '" + "K" + "'" +
											"    and pckwrk_view.subnum = '" + quoteText(efSubnum.getText()) + "'" +
											"    and wrkque.wrkref = " + 
											"         pckwrk_view.wrkref]");
									rs.next();
									efReqnum.setText(rs.getString("reqnum"));
								}
								catch(MocaException mx)
								{
									retStatus = mx.getErrorCode();
								}
								if (rs != null && retStatus == 0)
								{
									retStatus = CMtfUtil.getResults(display);
									rs = session.getGlobalMocaResults();
								}
								if (retStatus == 0)
								{
									try
									{
										rs = null;
										retStatus = 0;
										rs = session.executeDSQL("complete work " +
												"  where reqnum = '" + efReqnum.getText() + "'" +
												"    and prcmod = '" + "nomove" + "'" +
												"    and wh_id  = '" + display.getVariable("global.wh_id") + "'");
									}
									catch (MocaException mx)
									{
										retStatus = mx.getErrorCode();
									}
									
									
									if (retStatus != 0)
									{
										display.beep();
										frmMain.promptMessageAnyKey("errCompleteWrkreq");
										display.setVariable("ERROR_LOGOUT.errstr", "errCompleteWrkreq");
										newFrm = display.createFormLogic("ERROR_LOGOUT");
										newFrm.run();
									}
								}
							}
						
							if (efListClusterPick.getText().equals("1"))
							{
								try
								{
									rs = null;
									retStatus = 0;
									// For every kit carton of the group, sets appqty equal to
									// pckqty on the kit headers (wrktyp K) whose detail rows carry
									// that carton's subnum. A header with pckqty 4 and appqty 0
									// ends with appqty 4.
									rs = session.executeDSQL("[select subnum " +
											"from pckwrk_view " +
											"where list_grp_id = '" + display.getVariable("UNDIR_LIST_PICK.list_grp_id") + "' " + 
											"and subnum is not null " +
											"and wrktyp = '" + "K" + "' "  +
											"] catch(-1403)" +
											"|" +
											" if (@? = 0) " +
											" {" +
											"   [update pckwrk_hdr " +
											"       set appqty = pckqty " +
											"     where wrkref in ( " +
											"    select wrkref " +
											"      from pckwrk_dtl " +
											"     where subnum = @subnum)" + 
											"       and wrktyp = '" + "K" + "']" + 
											"}");
								}
								catch(MocaException mx)
								{
									retStatus = mx.getErrorCode();
								}
							}
							else
							{
								try
								{  
									rs = null;
									retStatus = 0;
									// The same appqty update for the single carton in subnum.
									rs = session.executeDSQL("[update pckwrk_hdr " +
											"    set appqty = pckqty " +
											"  where wrkref in(" +
											"         select wrkref " +
											"           from pckwrk_dtl " +
											"          where subnum = '" + quoteText(efSubnum.getText()) + "')" +
											"   and wrktyp = '" + "K" + "']");
								}
								catch(MocaException mx)
								{
									retStatus = mx.getErrorCode();
								}
							}
														
							// When the carton-complete exit point policy verifies as "1",
							// GET_SERVICES is shown for this carton with type SERVICE-OUTBOUND and
							// exit point CRTNCMPL.
							if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntcrtncmpl"), "1") == 1)
							{
								display.setVariable("GET_SERVICES.invtid", efSubnum.getText());
								display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
								display.setVariable("GET_SERVICES.exitpnt", "CRTNCMPL");
								newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
								newFrm.run();
							}

							// subnum is cleared here unless the bulk cluster flag verifies as "1".
							// In that case it is cleared after the reopen below instead, so it is
							// emptied on both paths.
							if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_cluster_flg"), "1") == 0)
							{
								efSubnum.clear();
							}
							frmMain.refresh();
							frmMain.promptMessageAnyKey("errCartonPickIsComplete");
						}
						else if (retStatus != 0)
						{
							efSubnum.clear();
							if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 0)
							{
								efLodnum.clear();
							}
						}
						// Both the success path and the failure path of the kit block reopen this
						// screen as a called form.
						newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK", MtfConstants.EFlow.CALL_FORM);
						newFrm.run();
					} // if (retStatus == 0)
					if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_cluster_flg"), "1") == 1)
					{
						efSubnum.clear();
					}
				} // if (CMtfUtil.length(efSubnum) == 1)
				
				// Chooses the zone to pick from: wrkzon_next of the previous pick when present,
				// otherwise curwrkzon of this device from rftmst.
				if (efWrkzonNext.getText().equals(""))
				{
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL("[select curwrkzon " + 
													 "  from rftmst " + 
													 " where devcod = '" + display.getVariable("global.devcod") + "'" + 
													 "   and wh_id = '" + display.getVariable("global.wh_id") + "'] ");
						
						rs.next();
						efWrkzon.setText(rs.getString("curwrkzon"));
					}
					catch(MocaException mx)
					{
						retStatus = mx.getErrorCode();
					}
				}
				else
				{
					efWrkzon.setText(efWrkzonNext.getText());
				}
				try
				{  
					rs = null;
					// Fetches the next pick for this device, bulk mode and zone, and copies its
					// first row into the carton, pick, location and display fields. rs is non-null
					// as soon as the command returns, even if a later column read fails, and the
					// rs == null test below relies on that.
					rs = session.executeDSQL("list rf picks for cluster picking " + 
												 " where devcod = '" + display.getVariable("global.devcod") + "'" + 
							                     " and bulk_cluster_flg = '" +
												 display.getVariable("BULK_PICK_ENT.bulk_cluster_flg") +
												 "' " +
												 " and wh_id = '" + display.getVariable("global.wh_id") + "'" +
			    			                     "  and wrkzon = '" + efWrkzon.getText() + "'" );
					rs.next();
					efSubnum.setText(rs.getString("subnum"));
					efWrkref.setText(rs.getString("wrkref"));
					efNxtloc.setText(rs.getString("nxtloc"));
					efCarton.setText(rs.getString("carton"));
					efWrkzonNext.setText(rs.getString("wrkzon_next"));
					efDspsub.setText(rs.getString("dspsub"));
					display.setVariable("BULK_PICK_ENT.bulk_pick", rs.getString("bulk_pick"));
					
					// Shorten a UCC display value to its last 12 characters
					try
					{  
						MocaResults rsPickId = null;
						// Translates the display value to learn which column it came from. Any
						// error here is caught and leaves dspsub as fetched.
						rsPickId = session.executeDSQL("get translated pick identifier " + 
								 "  where inpval  = '" + efDspsub.getText() + "'" + 
								 "   and wh_id = '" + display.getVariable("global.wh_id") + "'");
						rsPickId.next();

						if (rsPickId.getString("colnam").equalsIgnoreCase("subucc") 
								&& efDspsub.getLength() > 12)
						{
							// Reversing, keeping 12 characters and reversing back keeps the last
							// 12 characters: 00123456789012345678 becomes 789012345678. This
							// applies only when the translated column is subucc and getLength
							// exceeds 12.
							StringBuffer dspSubucc = new StringBuffer(efDspsub.getText());
							dspSubucc = dspSubucc.reverse();
							dspSubucc = new StringBuffer(dspSubucc.substring(0, 12));
							dspSubucc = dspSubucc.reverse();
							efDspsub.setText(dspSubucc.toString());
						}
					}
					catch (MocaException mx)
					{
					}
				}
				catch (MocaException mx)
				{
				}
										
				// rs is null only when the pick fetch raised an error, and both branches below
				// treat that as the end of the picks. An empty wrkref gives errNoPicksInBatch; a
				// wrkref left from an earlier pick runs the batch-complete steps.
				if (rs == null)
				{
					if (CMtfUtil.length(efWrkref) == 0)
					{
						frmMain.promptMessageAnyKey("errNoPicksInBatch");
						frmMain.resetMessageLine();
						frmMain.clearForm();
						efPckmod.setText("0");

						// During a list pick (UNDIR_LIST_PICK has a wrkref), subnum and wrkref are
						// cleared and kit_exist is reset before that list screen is run. A fresh
						// cluster screen is created after it.
						if ( CMtfUtil.length(display.getEntryField("UNDIR_LIST_PICK.wrkref")) == 1)
						{
							efSubnum.clear();
							efWrkref.clear();
							display.setVariable("UNDIR_LIST_PICK.kit_exist", "0");
							newFrm = display.createFormLogic("UNDIR_LIST_PICK");
							newFrm.run();
						}

						newFrm= display.createFormLogic("UNDIR_CLUSTER_PICK");
						newFrm.run();
					}
					else if ( CMtfUtil.length(efWrkref) == 1)
					{
						try
						{
							rs = null;
							retStatus = 0;
							// Looks for P rows in the last pick's carton whose appqty is still
							// below pckqty and whose subnum differs from the carton number. A
							// match prompts errPendingBoxInCarton, and the batch is still closed.
							rs = session.executeDSQL("[select 1 " +
								"    from pckwrk_view " +
								"   where wrktyp = '" + "P" + "'" +
								"    and ctnnum = (select ctnnum " +
								"                    from pckwrk_hdr " +
								"                   where wrkref = '" + efWrkref.getText() + "')" +
								"    and appqty < pckqty" +
								"    and ctnnum != subnum] "
								);
						}
						catch(MocaException mx)
						{
							retStatus = mx.getErrorCode();
						}
						if (retStatus == 0)
						{
							frmMain.promptMessageAnyKey("errPendingBoxInCarton");
						}

						efMsgflda.clear();
						efMsgfldb.clear();
						efWrkref.clear();

						// A backFlg of 1 from onFormEntry skips the completion prompt once and
						// clears the carton field.
						if (backFlg == 0)
						{
							frmMain.promptMessageAnyKey("stsBatchComplete");
						}
						else if (backFlg == 1)
						{
							backFlg = 0;
							efCarton.clear();
						}
						
						frmMain.resetMessageLine();

						try
						{
							rs = null;
							retStatus = 0;
							// Releases every pick still assigned to this device before leaving the
							// batch; the error code is recorded and not checked.
							rs = session.executeDSQL("deassign user from picks " +
								"where devcod = '" + display.getVariable("global.devcod") + "' " +
								"and wh_id = '" + display.getVariable("global.wh_id") + "'");
						}
						catch (MocaException mx)
						{
							retStatus = mx.getErrorCode();
						}

						if (CMtfUtil.length(display.getEntryField("UNDIR_LIST_PICK.wrkref")) == 1)
						{
							efSubnum.clear();
							efWrkref.clear();
							frmMain.clearForm();
							efPckmod.setText("0");
							display.setVariable("UNDIR_LIST_PICK.kit_exist", "0");
							newFrm = display.createFormLogic("UNDIR_LIST_PICK");
							newFrm.run();
						}

						try
						{
							rs = null;
							retStatus = 0;
							// Whether any load is still stored at the device decides the exit.
							// With none, this screen reopens empty. Otherwise DEPOSIT_A opens with
							// clrpckflg "1", which the next onFormEntry consumes.
							rs = session.executeDSQL("[select 'x' from invlod where stoloc = '" + 
																display.getVariable("global.devcod") + 
															     "' and wh_id = '" + 
																display.getVariable("global.wh_id") + "']");
						}
						catch (MocaException mx)
						{
							retStatus = mx.getErrorCode();
						}
						if (retStatus != 0)
						{
							frmMain.clearForm();
							efPckmod.setText("0");
							newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
							newFrm.run();
						}
						else if (retStatus == 0)
						{
							display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_CLUSTER_PICK");
							frmMain.clearForm();
							efPckmod.setText("0");
							efClrpckflg.setText("1");
							newFrm = display.createFormLogic("DEPOSIT_A");
							newFrm.run();
						}
					}
				}
				else
				{
					// A pick was found, so any clear-pick request still pending is dropped.
					efClrpckflg.setText("0");
				}
	
				try
				{
					rs = null;
					retStatus = 0;
					// Validates the step from the current zone to wrkzon_next. A non-zero status,
					// together with the pcknpassautodrpwkzon policy verifying as "1", is handled
					// as the zone being complete.
					rs = session.executeDSQL("validate rf next pick work zone " +
										 "where wrkzon = '" + efWrkzon.getText() + "' " +
										 "and wrkzon_next = '" + efWrkzonNext.getText() + "'");
				}
				catch (MocaException mx)
				{
					retStatus = mx.getErrorCode();
				}
	
				// If the user passed the batch or the workzone
				if (retStatus != 0 
						&& CMtfUtil.verify(display.getVariable("INIT_POLICIES.pcknpassautodrpwkzon"), "1")==1)
				{
					frmMain.promptMessageAnyKey("errPicksForZoneComplete");
					// With an automatic drop location configured, the carton is moved there first.
					// When that field is empty, depflg is set to "1" and DEPOSIT_A opens directly.
					if (CMtfUtil.length(display.getEntryField("INIT_POLICIES.pcknpassautodrploc")) == 1)
					{
						try
						{
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL("move rf carton to location " + 
													       "where devcod = '" + display.getVariable("global.devcod") + 
													          "' and dstloc = '" + display.getVariable("INIT_POLICIES.pcknpassautodrploc") + 
													        "' and wh_id = '" + display.getVariable("global.wh_id") +
													       "'");
						}
						catch (MocaException mx)
						{
							retStatus = mx.getErrorCode();
						}
						if (retStatus == 0)
						{
							try
							{
								rs = null;
								retStatus = 0;
								rs = session.executeDSQL("[select 'x' from invlod where stoloc = '" + 
																	display.getVariable("global.devcod") + 
																 "' and wh_id = '" + 
																	display.getVariable("global.wh_id") + "']");
							}
							catch (MocaException mx)
							{
								retStatus = mx.getErrorCode();
							}
							// If no load remains at the device, the user may be asked to continue
							// in the next zone, and a reply of 0 sets zonCmpltFlg to 1; then a
							// fresh screen opens. If a load remains, DEPOSIT_A opens with
							// clrpckflg "1" after the same question.
							if (retStatus != 0)
							{
								zonCmpltFlg = 0;
								if (display.getVariable("INIT_POLICIES.msgcontnxtzon").equals("1")
										 && frmMain.promptMessageYN("dlgOkToConinuePicksforNextZone") == 0)
								{
									zonCmpltFlg = 1;
								}
								
								frmMain.clearForm();
								efPckmod.setText("0");
								newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
								newFrm.run();
							}
							else if (retStatus == 0)
							{
								zonCmpltFlg = 0;
								if (display.getVariable("INIT_POLICIES.msgcontnxtzon").equals("1")
										&& frmMain.promptMessageYN("dlgOkToConinuePicksforNextZone") == 0)
								{
									zonCmpltFlg = 1;
								}
								display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_CLUSTER_PICK");
								frmMain.clearForm();
								efClrpckflg.setText("1");
								efPckmod.setText("0");
								newFrm = display.createFormLogic("DEPOSIT_A");
								newFrm.run();
							}
						}
						else if (retStatus != 0)
						{
							// A failed move to the drop location prompts errDeassignUserFromCtn
							// and reopens this screen.
							frmMain.promptMessageAnyKey("errDeassignUserFromCtn");
							newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
							newFrm.run();
						}
					}
					
					else if (CMtfUtil.length(display.getEntryField("INIT_POLICIES.pcknpassautodrploc")) == 0)
					{
						zonCmpltFlg = 0;
						if (display.getVariable("INIT_POLICIES.msgcontnxtzon").equals("1")
								&& frmMain.promptMessageYN("dlgOkToConinuePicksforNextZone") == 0)
						{
							zonCmpltFlg = 1;
						}
						efDepflg.setText("1");
						newFrm = display.createFormLogic("DEPOSIT_A");
						newFrm.run();
					}
				} // if (retStatus != 0)

				// crekit and crelod default to N and become Y only in the carton cases below. For
				// example, a carton is present, there is no inventory for subnum and lodnum is
				// empty: that gives crekit Y, crelod Y and a new lodnum from the lodnum counter.
				efCrekit.setText("N");
				efCrelod.setText("N");
				if (CMtfUtil.length(efCarton) == 1)
				{
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL("list inventory where invsub.subnum = '" +
													   quoteText(efSubnum.getText()) +"'");
					}
					catch (MocaException mx)
					{
						retStatus = mx.getErrorCode();
					}
					if (retStatus != 0)
					{
						efCrekit.setText("Y");
						// With a lodnum already set, the load is kept when it exists and sits at
						// this device. A number missing from invlod only sets crelod Y, while a
						// load stored elsewhere is replaced by a newly generated number, also with
						// crelod Y.
						if (CMtfUtil.length(efLodnum) == 0)
						{
							efCrelod.setText("Y");
							
							try
							{
								rs = null;
								retStatus = 0;
								rs = session.executeDSQL("generate next number " + 
													 " where numcod = 'lodnum'");
							}
							catch (MocaException mx)
							{
								retStatus = mx.getErrorCode();
							}
							if (rs != null && retStatus == 0)
							{
								rs.next();
								efLodnum.setText(rs.getString("nxtnum"));

								rs = session.getGlobalMocaResults();
							}
						}
						else if (CMtfUtil.length(efLodnum) == 1)
						{
							try
							{
								rs = null;
								retStatus = 0;
								rs = session.executeDSQL("[select 'x' from invlod where lodnum = '" + 
																	efLodnum.getText() + "'" + 
																 " and wh_id = '" + 
																	display.getVariable("global.wh_id") + "']");
							}
							catch (MocaException mx)
							{
								retStatus = mx.getErrorCode();
							}
							if (retStatus != 0)
							{
								efCrelod.setText("Y");
							}
							else
							{
								try
								{
									rs = null;
									retStatus = 0;
									rs = session.executeDSQL("[select 'x' " +
											 "  from invlod " +
											 " where lodnum = '" + efLodnum.getText() + "'" +
											 " and stoloc = '" + display.getVariable("global.devcod") + "'" +
											 " and wh_id = '" + display.getVariable("global.wh_id") + "']");
								}
								catch (MocaException mx)
								{
									retStatus = mx.getErrorCode();
								}
								if (retStatus != 0)
								{
									try
									{
										rs = null;
										retStatus = 0;
										rs = session.executeDSQL("generate next number" + 
															 " where numcod = 'lodnum'");
									}
									catch (MocaException mx)
									{
										retStatus = mx.getErrorCode();
									}
									if (rs != null && retStatus == 0)
									{
										retStatus = CMtfUtil.getResults(display);
										rs = session.getGlobalMocaResults();
										efLodnum.setText(rs.getString("nxtnum"));
									}
									efCrelod.setText("Y");
								} 
							}
						}
					}
				}// if(CMtfUtil.length(efCarton) == 1)
				
				 
				try
				{
					rs = null;
					retStatus = 0;
					// Finds the kit row whose subnum is the ctnnum of the current pick, and stores
					// that kit's work reference and acknowledging device in the hidden kit fields.
					rs = session.executeDSQL( " [select k.wrkref, " + 
                       " k.ackdevcod " +
					   " from pckwrk_view k " +
					   " where k.wrktyp = '" + "K" + "'" +
					   " and k.subnum = (select p.ctnnum " + 
											" from pckwrk_hdr p " +
										   " where p.wrkref ='" + efWrkref.getText() + "')]");
					rs.next();
					efKitWrkref.setText(rs.getString("wrkref"));
					efKitAckdevcod.setText(rs.getString("ackdevcod"));
				}
				catch (MocaException mx)
				{
					retStatus = mx.getErrorCode();
				}
				if (rs != null && retStatus == 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				
				// A failed kit lookup beeps, shows the error and calls formBack. The steps below
				// still run afterwards in this handler.
				if (retStatus != 0)
				{
					display.beep();
					frmMain.displayErrorMessage();
					frmMain.formBack();
				}
				// A kit with no acknowledging device is tied to this device through the
				// cluster-carton command, matching ctnnum to subnum. An error there is only
				// recorded.
				if (efKitAckdevcod.getText().length() == 0)
				{
					try 
				   	{
				   		retStatus = 0;
						session.executeDSQL(" set acknowledged device for cluster carton " +
							"  where devcod = '" + display.getVariable("global.devcod") + "'" + 
							"    and wh_id = '" + display.getVariable("global.wh_id") + "'" + 
							"    and ctnnum = '" + quoteText(efSubnum.getText()) + "'");
					}
					catch (MocaException mx)
					{
						retStatus = mx.getErrorCode();
					}

				}

				// Pre-pack exit point: GET_SERVICES is shown for the current pick, then background
				// pre-pack services run with this device as crtnid. A failure there beeps and
				// shows the error.
				if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntprepack"), "1") == 1)
				{
					display.setVariable("GET_SERVICES.invtid", efWrkref.getText());
					display.setVariable("GET_SERVICES.wrkref", efWrkref.getText());
					display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
					display.setVariable("GET_SERVICES.exitpnt", "PRE-PACK");
					newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL( "process prepack background services " +
								"  where crtnid = '" + display.getVariable("global.devcod") + "'" +
								"   and wh_id = '" + display.getVariable("global.wh_id") + "'");
					}
					catch (MocaException mx)
					{
						retStatus = mx.getErrorCode();
					}
					if (retStatus != 0)
					{
						display.beep();
						frmMain.displayErrorMessage();
					}
				}

				// Outside a list group, the carton is moved onto the device; a failure only beeps
				// and shows the error message.
				if (display.getVariable("UNDIR_LIST_PICK.list_grp_id").length() == 0)
				{
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(" move rf carton to device " +
							"  where devcod = '" + display.getVariable("global.devcod") + "'" +
							"    and wh_id = '" + display.getVariable("global.wh_id") + "'");
					}
					catch (MocaException mx)
                    {
						retStatus = mx.getErrorCode();
					}
					if (rs != null && retStatus == 0)
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					if (retStatus != 0)
					{
						display.beep();
						frmMain.displayErrorMessage();
					}
				}
				IForm frm = null;
				frm = display.getPreviousFormOnStack();
				
				// When called from UNDIR_LIST_PICK with an asset pick, a carton that already has a
				// pick_to_id becomes the list's to_id. If none has one, the first pick_to_id found
				// on any carton of the same list is used and predefine_toid is set to "1".
				if ((frm != null) &&
						(frm.getIdentifier().equals("UNDIR_LIST_PICK")) &&
						(display.getVariable("UNDIR_LIST_PICK.assetPickedFlg").equals("1")))
				{
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL("[ select 1 " + 
								"    from pckwrk_hdr " + 
								"  where ctnnum          = '" + quoteText(efSubnum.getText()) + "' " +
								"    and wh_id           = '" + display.getVariable("global.wh_id") + "'" +
								"    and pck_to_id is not null " +
								"    and rownum < 2]");
					}
					catch (MocaException mx)
					{
						retStatus = mx.getErrorCode();
					}
					
					if(retStatus == 0)
					{
						display.setVariable("UNDIR_LIST_PICK.to_id", efSubnum.getText());
					}
					if(retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
					{
						try
						{
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL("[ select list_id " + 
									"    from pckwrk_view " + 
									"   where subnum = '" + quoteText(efSubnum.getText()) + "'" +
									"     and wh_id = '" + display.getVariable("global.wh_id") + "']" +
									"catch(-1403)" +
									"|" +
									"[ select pck_to_id " + 
									"    from pckwrk_hdr " +
									"   where ctnnum in(select subnum " +
									"                      from pckwrk_view " + 
									"                     where list_id = @list_id " +
									"                       and wh_id   = '" + display.getVariable("global.wh_id") + "')" +
									"     and wh_id = '" + display.getVariable("global.wh_id") + "'" +
									"     and pck_to_id is not null " + 
									"     and rownum < 2]");
						}
						catch (MocaException mx)
						{
							retStatus = mx.getErrorCode();
						}
							
						if(retStatus == 0)
						{
							rs.next();
							display.setVariable("UNDIR_LIST_PICK.predefine_toid", "1");
							display.setVariable("UNDIR_LIST_PICK.to_id", rs.getString("pck_to_id"));
						}
					}
				}				
					
				// Each pick step ends by opening UNDIR_LIST_PICK when a list group is active,
				// otherwise PICKUP_A with prvfrm naming this screen.
				if (display.getEntryField("UNDIR_LIST_PICK.list_grp_id").getText().length() > 0)
				{
					newFrm = display.createFormLogic("UNDIR_LIST_PICK");
				}
				else
				{
					display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_CLUSTER_PICK");
					newFrm = display.createFormLogic("PICKUP_A");
				}
				newFrm.run();

			}

			return true;
		
		}

		/**
		 * Checks the carton scanned into subnum before it joins the batch. A rejection clears
		 * subnum and returns either false or CMtfUtil.reenter, so the user stays on the field.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef)
		throws Exception
		{	
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			// Asset picking allows the carton to be renumbered. This happens only outside the
			// picking phase, and only when the new number differs from the one saved on entry.
			if (!(efPckmod.getText().equals("1"))
				&& (display.getVariable("UNDIR_LIST_PICK.assetPickedFlg").equals("1"))
				&& !(efOldSubnum.getText().equals(efSubnum.getText())))
			{
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("[select 1 " +
							" from pckwrk_dtl " +
							" where subnum = '" + quoteText(efSubnum.getText()) + "'" +
							" and wh_id  = '" + display.getVariable("global.wh_id") + "' " +
							"union " +
							" select 1 " +	
							"   from invsub " + 
							"  where subnum = '" + quoteText(efSubnum.getText()) + "']");
				}
				catch (MocaException mx)
				{
					retStatus = mx.getErrorCode();
				}
				// Status 0 means the new number already exists in pckwrk_dtl or invsub. The user
				// gets errCartonExists and subnum gets its old value back. Any status other than
				// the no-rows code shows an error instead.
				if (retStatus == 0)
				{
					frmMain.promptMessageAnyKey("errCartonExists");
					efSubnum.clear();
					efSubnum.setText(efOldSubnum.getText());
					return false;
				}
				else if (retStatus != WMDErrors.eDB_NO_ROWS_AFFECTED)
				{
					frmMain.displayErrorMessage();
					return false;
				}
				
				else if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
				{
						try
						{
							rs = null;
							retStatus = 0;
							// Renumbers in two piped updates: kit detail rows move from the old
							// subnum to the new one, then P headers move their ctnnum. Both stamp
							// prtdte with sysdate. A failure shows the error and returns false.
							String queryString = "[update pckwrk_dtl " +
							    					"    set subnum = '" + quoteText(efSubnum.getText()) + "'," +
							    					"        prtdte = sysdate " +
							    					"  where subnum = '" + quoteText(efOldSubnum.getText()) + "'" +
							    					"    and wrkref_dtl in " +
							    					"        (select wrkref_dtl " +
							    					"           from pckwrk_view " + 
							    					"          where wrktyp = '" + "K" + "'" + 
							    					"            and subnum = '" + quoteText(efOldSubnum.getText()) + "')" +
							    					"    and wh_id  = '" + display.getVariable("global.wh_id") + "']" +
							    					"|" +		
							    					"[update pckwrk_hdr " +
							    					"    set ctnnum = '" + quoteText(efSubnum.getText()) + "'," +
							    					"        prtdte = sysdate " +   
							    					"  where ctnnum = '" + quoteText(efOldSubnum.getText()) + "'" +
							    					"    and wrktyp = '" + "P" + "'" +
							    					"    and wh_id  = '" + display.getVariable("global.wh_id") + "']";
							rs = session.executeDSQL(queryString);
						}
						catch (MocaException mx)
						{
							retStatus = mx.getErrorCode();
							frmMain.displayErrorMessage();
							return false;
						}
				}
			}

			// The carton checks below run only when pckmod does not verify as "1".
			if (CMtfUtil.verify(efPckmod.getText(), "1") == 0)
			{
				try
				{  
					rs = null;
					retStatus = 0;
					// Translates the scanned value into a column name and a reference. After
					// getResults, inpval, actref and colnam are read with getValue; actref becomes
					// the pick work reference used by every later query here.
					rs = session.executeDSQL("get translated pick identifier " +
								 "                                 where inpval = '" + quoteText(efSubnum.getText()) + "'" +  
								 "                                  and wh_id = '" + display.getVariable("global.wh_id") + "'");
				}
				catch (MocaException mx)
				{
					retStatus = mx.getErrorCode();
				}
				if (retStatus != 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidCarton");
					efSubnum.clear();
					return CMtfUtil.reenter("");
				}
				
				else if (rs != null && retStatus == 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				
				efInpval.setText(CMtfUtil.getValue(rs, "inpval"));
				efPickIdWrkref.setText(CMtfUtil.getValue(rs, "actref"));
				efColnam.setText(CMtfUtil.getValue(rs, "colnam"));
				
				// A scanned work reference is replaced by its kit carton number. The kit row must
				// be released, be a KITPART kit, have no acknowledging device, carry a subnum and
				// have appqty 0; otherwise the carton is rejected.
				if (CMtfUtil.verify(efColnam.getText(), "wrkref") == 1)
				{
					try
					{  
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL("[select subnum " +
							" from pckwrk_view " +
							" where wrkref = '" + efPickIdWrkref.getText() + "'" +
							" and wh_id = '" + display.getVariable("global.wh_id") + "'" +
							" and pcksts = '" + "R" + "'" +
							" and prtnum = '" + "KITPART" + "'" + 
							" and wrktyp = '" + "K" + "'" +
							" and ackdevcod is null " + 
							" and subnum is not null " +
							" and appqty = 0 ]");
					}
					catch (MocaException mx)
					{
						retStatus = mx.getErrorCode();
					}
					if (retStatus != 0)
					{
						frmMain.promptMessageAnyKey("errInvalidCarton");
						efSubnum.clear();
						return CMtfUtil.reenter("");				
					}
					else if (rs != null && retStatus == 0)
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					
					efSubnum.setText(CMtfUtil.getValue(rs, "subnum"));
					if (CMtfUtil.length(efSubnum) == 0)
					{
						frmMain.promptMessageAnyKey("errInvalidCarton");
						efSubnum.clear();
						return CMtfUtil.reenter("");		
					}
				}

				try
				{
					rs = null;
					retStatus = 0;
					// Reads the pick's client into :client_id. The validate client command then
					// reads efClientId, and its failure shows the error and sends the user back to
					// the field.
					rs = session.executeDSQL("[select client_id from pckwrk_hdr " +
													"into :client_id where wrkref = '" + efPickIdWrkref.getText() + "'" +
													" and wh_id = '" + display.getVariable("global.wh_id") + "']");
				}
				catch (MocaException mx)
				{
					retStatus = mx.getErrorCode();
				}
				if (rs != null && retStatus == 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

				if (retStatus == 0)
				{
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL("validate client for user where " +
										 "client_id='" + efClientId.getText() + "' " +
										 "and wh_id='" + display.getVariable("global.wh_id") + "' " +
										 "and usr_id = '" + display.getVariable("global.usr_id") + "'");
					}
					catch (MocaException mx)
					{
						retStatus = mx.getErrorCode();
					}
					if (retStatus != 0)
					{
						frmMain.displayErrorMessage();
						return CMtfUtil.reenter("");
					}
				}
				
				try
				{  
					rs = null;
					retStatus = 0;
					// Carton check by the validate rf cluster pick subnum command; any error beeps
					// and rejects the carton with errInvalidCarton.
					rs = session.executeDSQL(" validate rf cluster pick subnum " +
										 " where subnum = '" + quoteText(efSubnum.getText()) + "' " +
										 "    and wh_id  = '" + display.getVariable("global.wh_id") + "' " );
				}
				catch(MocaException mx)
				{
					retStatus = mx.getErrorCode();
				}
				if (retStatus != 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidCarton");
					efSubnum.clear();
					return CMtfUtil.reenter("");
				}

				try
				{  
					rs = null;
					retStatus = 0;
					// Reads the pick's work request and the device holding it into reqnum and
					// wrkqueackdevcod. The acknowledgement step below runs only if this read
					// succeeds.
					rs = session.executeDSQL("[select reqnum, " +
										 "        ackdevcod " +
										 "  from wrkque " + 
										 "into :reqnum, " +
										 "   :wrkqueackdevcod " +
										 " where wrkref = '" + efPickIdWrkref.getText() + "'" +
										 " and wh_id = '" + display.getVariable("global.wh_id") + "']");
				}
				catch(MocaException mx)
				{
					retStatus = mx.getErrorCode();
				}
				if (rs != null && retStatus == 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				if (retStatus == 0)
				{
					// When efAckdevcod is empty, the work request is acknowledged to this device.
					// When it has a value and wrkqueackdevcod does not verify as this device, the
					// carton is refused with errCartonInProcess.
					if (CMtfUtil.length(efAckdevcod) == 0)
					{
						try
						{
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL("process work ack " + 
											 "  where reqnum = '" + efReqnum.getText() + "'" +
											 "    and ackdevcod = '" + display.getVariable("global.devcod") + "'" +
											 "    and wh_id = '" + display.getVariable("global.wh_id") + "'");
						}
						catch (MocaException mx)
						{
							retStatus = mx.getErrorCode();
						}
					}
					else if( CMtfUtil.length(efAckdevcod) == 1
						&& CMtfUtil.verify(efWrkqueackdevcod.getText(), display.getVariable("global.devcod")) == 0)
					{
						frmMain.promptMessageAnyKey("errCartonInProcess");
						efSubnum.clear();
						return CMtfUtil.reenter("");	
						
					}
				}
				
				
				try
				{
					rs = null;
					retStatus = 0;
					// Loads status, quantities and acknowledging device from the pick header.
					// These values decide the checks below and which branch processClusterPickFlow
					// takes.
					rs = session.executeDSQL("[select pcksts, " +
									 "        pckqty, " +
					                 "        appqty, " +
		                             "        ackdevcod " +
									 "  from pckwrk_hdr pw " +
									 "into :pcksts, " + 
					                 "   :pckqty, " +
		                             "   :appqty, " +
		                             "   :ackdevcod " + 
		                             " where pw.wrkref = '" + efPickIdWrkref.getText() + "'" + 
		                             " and wh_id = '" + display.getVariable("global.wh_id") + "']");
				}
				catch(MocaException mx)
				{
					retStatus = mx.getErrorCode();
				}
				if (rs != null && retStatus == 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
         
				if (retStatus != 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidCarton");
					efSubnum.clear();
					return CMtfUtil.reenter("");
				}
				
				// Status rules: C ends with errCartonPickIsComplete and reenter. Any status other
				// than R ends with errCartonPickNotReleased and false. R continues only when
				// CMtfUtil.compare of appqty with pckqty returns -1; any other result gives
				// stsNoPicksPending.
				if ( CMtfUtil.verify(efPcksts.getText(), "C") == 1)
				{
					frmMain.promptMessageAnyKey("errCartonPickIsComplete");
					efSubnum.clear();
					return CMtfUtil.reenter("");
				}
				
				if ( CMtfUtil.verify(efPcksts.getText(), "R") == 0)
				{
					frmMain.promptMessageAnyKey("errCartonPickNotReleased");
					efSubnum.clear();
					return false;
				}

				if ( CMtfUtil.verify(efPcksts.getText(), "R") == 1)
				{
					if (CMtfUtil.compare(efAppqty.getText(), efPckqty.getText()) != -1)
					{
						frmMain.promptMessageAnyKey("stsNoPicksPending");
						efSubnum.clear();
						return CMtfUtil.reenter("");
					}

					// Outside a list group, a carton whose pick list has an asset type is refused.
					// With asset picking on, the carton code must match an asset carton of this
					// warehouse before a to_id is predefined, following the same two-step search
					// used in subnum entry.
					IForm frm = display.getPreviousFormOnStack();
					if (frm != null && display.getEntryField("UNDIR_LIST_PICK.list_grp_id").getText().length() == 0)
					{
						try
						{
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL("[ select 1 " + 
									"    from pckwrk_view," + 
									"         pcklst" + 
									"   where pckwrk_view.subnum  = '" + quoteText(efSubnum.getText()) + "' " +
									"    and pckwrk_view.wh_id   = '" + display.getVariable("global.wh_id") + "'" +
									"    and pckwrk_view.list_id = pcklst.list_id" +
									"    and pcklst.asset_typ is not null ]");
						}
						catch (MocaException mx)
						{
							retStatus = mx.getErrorCode();
						}
						
						if(retStatus == 0)
						{
							frmMain.promptMessageAnyKey("errInvalidCarton");
							efSubnum.clear();
							return false;
						}
					}
					else if (display.getVariable("UNDIR_LIST_PICK.assetPickedFlg").equals("1"))
					{
						try
						{
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL("[ select 1 " + 
									"    from pckwrk_view," + 
									"         asset_typ," +
									"         asset_carton" +
									"   where pckwrk_view.subnum          = '" + quoteText(efSubnum.getText()) + "' " +
									"    and asset_carton.wh_id     = '" + display.getVariable("global.wh_id") + "'" +
									"    and asset_carton.asset_typ = asset_typ.asset_typ " +
									"    and asset_carton.ctncod    = pckwrk_view.ctncod " +
									"    and pckwrk_view.wh_id           = asset_carton.wh_id ]");
						}
						catch (MocaException mx)
						{
							retStatus = mx.getErrorCode();
						}
						if (retStatus != 0)
						{
							frmMain.promptMessageAnyKey("errInvalidCartonForAsset");
							return false;
						}
						
						else if (retStatus == 0)
						{
							try
							{
								rs = null;
								retStatus = 0;
								rs = session.executeDSQL("[ select 1 " + 
										"    from pckwrk_hdr " + 
										"  where ctnnum          = '" + quoteText(efSubnum.getText()) + "' " +
										"    and wh_id           = '" + display.getVariable("global.wh_id") + "'" +
										"    and pck_to_id is not null " +
										"    and rownum < 2]");
							}
							catch (MocaException mx)
							{
								retStatus = mx.getErrorCode();
							}
							
							if(retStatus == 0)
							{
								display.setVariable("UNDIR_LIST_PICK.predefine_toid", "1");
								display.setVariable("UNDIR_LIST_PICK.to_id", efSubnum.getText());
							}
								
							if(retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
							{
								try
								{
									rs = null;
									retStatus = 0;
									rs = session.executeDSQL("[ select list_id " +
										"    from pckwrk_view" + 
										"   where subnum = '" + quoteText(efSubnum.getText()) + "'" +
										"     and wh_id = '" + display.getVariable("global.wh_id") + "']" +
										"catch(-1403)" +
										"|" +
										"[ select pck_to_id " + 
										"    from pckwrk_hdr" + 
										"   where ctnnum in(select subnum " +
										"                      from pckwrk_view" +  
										"                     where list_id = @list_id " +
										"                       and wh_id   = '" + display.getVariable("global.wh_id") + "')" +
										"     and wh_id = '" + display.getVariable("global.wh_id") + "'" +
										"     and pck_to_id is not null " + 
										"     and rownum < 2]");
								}
								catch (MocaException mx)
								{
									retStatus = mx.getErrorCode();
								}
									
								if(retStatus == 0)
								{
									rs.next();
									display.setVariable("UNDIR_LIST_PICK.predefine_toid", "1");
									display.setVariable("UNDIR_LIST_PICK.to_id", rs.getString("pck_to_id"));
								}
								
							}
						}
					}
				}
			} /* If pckmod == 0  */
			// Outside a list group, the carton is assigned at once. Inside one, assignment waits
			// for the position field's exit handler.
			if (display.getEntryField("UNDIR_LIST_PICK.list_grp_id").getText().length() == 0)
					return processClusterPickFlow();
			
			return true;

		}
	}	


	/**
	 * Back key. It refuses to leave while a carton of this device is partly picked; otherwise it
	 * releases the device's work and leaves the screen.
	 */
	private class FkeyBackCommand extends ACommand
	{
		private static final long serialVersionUID = 0;

		public FkeyBackCommand()
		{
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		public void execute(IContainer _container)
		throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
		{
			AFormLogic newFrm = null;
			MocaResults rs;
			int retStatus;
			
			/* checks for a partially picked carton */
			retStatus = 0;

			try
			{
				// A carton counts as partly picked when the summed appqty of its rows is above 0
				// and below the summed pckqty, for example 3 of 10. Status 0 means at least one
				// such carton exists and the user stays here.
				session.executeDSQL("[select 1 " + 
						                  "   from pckwrk_hdr " +
						                  "   where ackdevcod = '" + display.getVariable("global.devcod") + "'" +
						                  "   and wh_id = '" + display.getVariable("global.wh_id") + "'" +
						                  "   and ctnnum is not null" +
						                  " group by ctnnum" +
						                  " having sum(appqty) > 0 and sum(appqty) < sum(pckqty)]");
			}
			catch(MocaException mx)
			{
				retStatus = mx.getErrorCode();
			}
			
			if (retStatus == 0)
			{
				frmMain.promptMessageAnyKey("errCartonIncomplete");
			}
			else if (retStatus != 0)
			{
				efMsgflda.clear();
				efMsgfldb.clear();

				/* Clean up rfservent table */
				try
				{
					retStatus = 0;
					session.executeDSQL("remove rf service for device " + 
							" where devcod = '" + display.getVariable("global.devcod") + "'" +
                            " and exitpnt_typ = '" + "SERVICE-OUTBOUND" + "'" + 
                            " and exitpnt = '" + "PRE-PACK" + "'");
				}
				catch (MocaException mx)
				{
					retStatus = mx.getErrorCode();
				}

				/* Process work nack */
				try
				{
					retStatus = 0;
					session.executeDSQL("process work nack" +
                                              " where devcod = '" + display.getVariable("global.devcod") + "'" +
                                              " and wh_id = '" + display.getVariable("global.wh_id") + "'");
				}
				catch (MocaException mx)
				{
					retStatus = mx.getErrorCode();
				}

				try
				{
					retStatus = 0;
					session.executeDSQL( "deassign user from picks " + 
					    "where devcod = '" + display.getVariable("global.devcod") + "' " + 
					    "and wh_id = '" + display.getVariable("global.wh_id") + "'");
					
				}
				catch (MocaException mx)
				{
					retStatus = mx.getErrorCode();
				}
				// During a list pick, the carton is also released, the lists are removed from the
				// group when wrklst_id is set, and pckmod is reset. In directed mode the list
				// fields are also cleared. Then the form named in back_form is run.
				if (CMtfUtil.length(display.getEntryField("UNDIR_LIST_PICK.wrkref")) == 1)
				{
					try
					{
						retStatus = 0;
						session.executeDSQL("deassign rf user from carton " +
												"where devcod = '" +display.getVariable("global.devcod") + "' " + 
												"and wh_id = '" +display.getVariable("global.wh_id") + "' " );
					}
					catch (MocaException mx)
					{
						retStatus = mx.getErrorCode();
					}
					
					String undirListPickWorkListId = display.getVariable("UNDIR_LIST_PICK.wrklst_id");
					if(undirListPickWorkListId != null && !undirListPickWorkListId.isEmpty())
					{
					
						// Remove list from group
						try
						{
							retStatus = 0;
							session.executeDSQL(" remove lists from pick list group " +
									"     where wh_id = '" + display.getVariable("global.wh_id") + "'" +
									"     and list_grp_id = '" + display.getVariable("UNDIR_LIST_PICK.list_grp_id") + "'");
						}
						catch (MocaException mx)
						{
							retStatus = mx.getErrorCode();
						}
					}
					display.setVariable("UNDIR_LIST_PICK.pckmod", "0");
					frmMain.clearForm();
					if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 1)
					{
						display.setVariable("UNDIR_LIST_PICK.kit_exist", "0");
						display.clearField("UNDIR_LIST_PICK.wrklst_id");
						display.clearField("UNDIR_LIST_PICK.list_id");
						display.clearField("UNDIR_LIST_PICK.list_id_list");
						display.clearField("UNDIR_LIST_PICK.wrkref");
					}
					newFrm = display.createFormLogic(display.getVariable("UNDIR_LIST_PICK.back_form"));
					newFrm.run();
				}
				// In bulk cluster mode, or when the previous form is UNDIR_MENU, the carton is
				// released once more, the bulk flag is reset and UNDIR_MENU runs. Other cases
				// empty subnum and step back one form.
				if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_cluster_flg"), "1") == 1
						|| CMtfUtil.verifyPreviousForm(display, "UNDIR_MENU") == 1)
				{

					try
					{
						String queryString = "deassign rf user from carton " + 
						" where devcod = '" + display.getVariable("global.devcod") + "' " + 
						"   and wh_id = '" + display.getVariable("global.wh_id") + "' ";

						retStatus = 0;
						session.executeDSQL(queryString);
					}
					catch (MocaException mx)
					{
						retStatus = mx.getErrorCode();
					}
					
					display.setVariable("BULK_PICK_ENT.bulk_cluster_flg", "0");
					efSubnum.clear();
					newFrm = display.createFormLogic("UNDIR_MENU");
					newFrm.run();
				}
				else if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_cluster_flg"), "1") == 0)
				{
						efSubnum.clear();
						frmMain.formBack();
				}
			}
			// With asset picking on, this runs on every Back press, including after
			// errCartonIncomplete. The load stored at this device is deleted when it holds no
			// inventory detail, because only that case makes the inner select raise the status the
			// final if tests.
			if (display.getVariable("UNDIR_LIST_PICK.assetPickedFlg").equals("1"))
			{
				
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("[select lodnum " +
							"    from invlod " +
							"    where stoloc = '" + display.getVariable("global.devcod") + "']" +
							"catch(-1403)" +  
							"|" +
							"if(@? = 0)" +
							"{ " +
							"[select invlod.lodnum " +
							"   from invlod," + 
							"        invsub, " + 
							"        invdtl " +
							"  where invlod.lodnum    = @lodnum " +
							"     and invsub.lodnum = invlod.lodnum " +
							"     and invdtl.subnum = invsub.subnum " +
							"     and invlod.wh_id  = '" +display.getVariable("global.wh_id") + "']" +
							" catch(-1403)" +
							"|" +
							"if (@? = -1403)" +
							"{" +
							"[delete invlod" +
							"  where lodnum = @lodnum ]" +  
							"}}");
				}
				catch (MocaException mx)
				{
					retStatus = mx.getErrorCode();
				}
				
			}
		}
	}
	
	/**
	 * Done key. It ends the scanning phase and switches subnum's handlers to the picking phase.
	 */
	private class FkeyDoneCommand extends ACommand
	{
		private static final long serialVersionUID = 0;

		public FkeyDoneCommand()
		{
			super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
		}

		public void execute(IContainer _container)
		throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			
			try
			{
				rs = null;
				retStatus = 0;
				// Lists the boxes batched on this device. BOX_TO_BATCH_DSP opens only if that
				// succeeded, while the logLmProcedureForCartonPick call runs in every case.
				rs = session.executeDSQL("list rf boxes to batch " + 
						"                           where devcod = '" + display.getVariable("global.devcod") + "'" + 
						"                            and wh_id  = '" + display.getVariable("global.wh_id") + "'");
			}
			catch(MocaException mx)
			{
				retStatus = mx.getErrorCode();
			}
			
			if (rs != null && retStatus == 0)
			{
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}

			try
			{
				wmdMtf.logLmProcedureForCartonPick(display, false);
			}
			catch (MocaException mx)
			{
				display.beep();
				frmMain.displayErrorMessage(mx);
			}

			if (retStatus == 0)
			{
				newFrm = display.createFormLogic("BOX_TO_BATCH_DSP");
				newFrm.run();
			}
			
			efMsgflda.setText("");
			efMsgfldb.setText("");
			// Setting pckmod to "1" makes the next subnum entry run the picking loop, until one of
			// its exit paths sets pckmod back to "0".
			efPckmod.setText("1");
		}			    
	}						   
	
	/**
	 * Attaches the checked carton to this device and moves on. The branch depends on efAckdevcod
	 * as loaded in onFieldExit: empty means assign. A value longer than one character must equal
	 * this device. A one-character value takes neither branch and returns true.
	 */
	private boolean processClusterPickFlow() throws Exception
	{
		AFormLogic newFrm = null;// new form to get displayed 
		MocaResults rs = session.getGlobalMocaResults();
		int retStatus = 0;
						
		if (efAckdevcod.getText().length() == 0) //If the carton is not acknowledged then assign
		{
			efPosId.setEnabled(true);

			try
			{
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL( " assign user to pick where wrkref = '" + efPickIdWrkref.getText() + "' " +
						"and wh_id = '" +  display.getVariable("global.wh_id") + "'"); 
			}
			catch(MocaException mx)
			{
				retStatus = mx.getErrorCode();
			}
			
			// When in list pick, record the LM task
			if (display.getPreviousFormOnStack().getIdentifier().equals("UNDIR_LIST_PICK"))
			{
				try
				{
					wmdMtf.logLmProcedureForCartonPick(display, false);
				}
				catch (MocaException mx)
				{
					display.beep();
					frmMain.displayErrorMessage(mx);
				}
			}
			
			// On success, the carton number and the stsAddedToBatch text go to the two message
			// lines. Then subnum and pos_id are cleared and iterateList loads the next carton of
			// the list.
			if (retStatus == 0)
			{
            	efMsgflda.setText(efSubnum.getText());
            	efMsgfldb.setText(session.getMlsCatalogEntry("stsAddedToBatch"));

				// For list mode refresh the list information
            	if (display.getVariable("INIT_POLICIES.prvfrm").equals("UNDIR_LIST_PICK"))
    			{
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL("[ select *" + 
    						" from pckwrk_view p1" + 
    						" where list_id = '" + display.getVariable("UNDIR_LIST_PICK.list_id") + "'" +
    						" and subnum is not null " +
    						" and wrktyp = '" + "K" + "'" +
    						" and wh_id  = '" + display.getVariable("global.wh_id") + "'" +
    						" and exists (select 1 " + 	
    						"             from pckwrk_view " + 
    						"             where ctnnum = p1.subnum " + 		
    						"             and pos_id is null )]");
					}
	        		catch(MocaException mx)
	        		{
	        			retStatus = mx.getErrorCode();
	        		}
					efSubnum.clear();
					efPosId.clear();
					iterateList();
				}
				else
				{
					efSubnum.clear();
					efPosId.clear();
					iterateList();
				}

				
				// After the iteration, a fresh copy of this screen is opened and true is returned
				// to the caller.
				newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
				newFrm.run();
				return true;
			}
			else
			{
				display.beep();
				frmMain.displayErrorMessage();
				return false;
			}
		}
		else if (efAckdevcod.getText().length() > 1)
   		{
   			//If the carton is in use by another device
   			if(!(efAckdevcod.getText().equals(display.getVariable("global.devcod"))))
       		{
       			frmMain.promptMessageAnyKey("errCartonInProcess");
       			efSubnum.clear();
       			efPosId.clear();
       			return false;
       		}
   			// Carton already acknowledged by this device: it is assigned again, and on success the
   			// pre-pack and pre-carton-pick exit points may run before the list navigation.
   			try
   			{
   				rs = null;
   				retStatus = 0;
   				rs = session.executeDSQL("assign user to pick where wrkref = '" + efPickIdWrkref.getText() + "' " +
       				    "and wh_id = '" +  display.getVariable("global.wh_id") + "'");
   			}
   			catch(MocaException mx)
   			{
   				retStatus = mx.getErrorCode();
   			}
   			
   			// When in list pick, record the LM task
   			if (display.getPreviousFormOnStack().getIdentifier().equals("UNDIR_LIST_PICK"))
   			{
   				try
   				{
   					wmdMtf.logLmProcedureForCartonPick(display, false);
   				}
   				catch (MocaException mx)
   				{
   					display.beep();
   					frmMain.displayErrorMessage(mx);
   				}
   			}
   			
   			if (retStatus == 0)
   			{
            	efMsgflda.setText(efSubnum.getText());
            	efMsgfldb.setText(session.getMlsCatalogEntry("stsAddedToBatch"));
				// Prepack exit point service
            	if(display.getVariable("INIT_POLICIES.exitpntprepack").equals("1"))
    			{
            		display.setVariable("GET_SERVICES.invtid", efSubnum.getText());
            		display.setVariable("GET_SERVICES.wrkref", efPickIdWrkref.getText());
            		display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
            		display.setVariable("GET_SERVICES.exitpnt", "PRE-PACK");
	    			newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
	    			newFrm.run();
    			}

            	try
            	{
            		rs = null;
            		retStatus = 0;
            		rs = session.executeDSQL( "process prepack background services " +	
            				"   where crtnid = '" + display.getVariable("global.devcod") + "'" +
            				"  and wh_id = '" + display.getVariable("global.wh_id") + "'");
            	}
            	catch (MocaException mx)
            	{
            		retStatus = mx.getErrorCode();
            	}
            	
            	if (retStatus != 0)
				{
					display.beep();
					frmMain.displayErrorMessage();
				}
            	// Pre-carton-pick service for cartons without a pre-printed label
            	try
            	{
            		rs = null;
            		retStatus = 0;
            		// A carton type whose pre_prnt_lbl_flg is 0 leads to the PRE-CTN-PICK exit
            		// point when exitpntprectnpick is "1" and the carton still has pick headers
            		// with no print date.
            		rs = session.executeCommand("[select 1 " +
							"    from ctnmst, " +
							"       pckwrk_view " +
							"  where pckwrk_view.ctncod = ctnmst.ctncod " +
							" and pckwrk_view.wh_id  = ctnmst.wh_id " +
							" and pckwrk_view.subnum = '" + quoteText(efSubnum.getText()) + "'" +
							" and pckwrk_view.wrkref = '" + efPickIdWrkref.getText() + "'" +
							" and ctnmst.pre_prnt_lbl_flg = 0]");
				}
            	catch (MocaException mx)
            	{
            		retStatus = mx.getErrorCode();
            	}
				if (rs != null && retStatus == 0)
				{
					if (display.getVariable("INIT_POLICIES.exitpntprectnpick").equals("1"))
					{
						try
						{
							rs = null;
							retStatus = 0;
							rs = session.executeCommand("[select 1 " +
									"    from pckwrk_hdr " +
									"  where ctnnum = '" + quoteText(efSubnum.getText()) + "'" +
									" and prtdte is null]");
						}
						catch (MocaException mx)
						{
							retStatus = mx.getErrorCode();
						}
						
						if (rs != null && retStatus == 0)
						{
							display.setVariable("GET_SERVICES.invtid", efSubnum.getText());
							display.setVariable("GET_SERVICES.wrkref", efPickIdWrkref.getText());
							display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
							display.setVariable("GET_SERVICES.exitpnt", "PRE-CTN-PICK");
							newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
							newFrm.run();
						}
					}
				}
				// Check for list mode
				if (display.getVariable("INIT_POLICIES.prvfrm").equals("UNDIR_LIST_PICK"))
				{
					// In list mode, the status of the remaining-kits query picks the next screen.
					// If rows are left, UNDIR_LIST_PICK returns when it has a wrkref. If none are
					// left, BOX_TO_BATCH_DSP opens in directed mode, otherwise UNDIR_LIST_PICK
					// opens with pckmod "0".
					try
					{
						rs = null;
						retStatus = 0;
						String queryString = "[ select *" +
    										" from pckwrk_view p1" +
    										" where list_id = '" + display.getVariable("UNDIR_LIST_PICK.list_id") + "'" +
    										" and subnum is not null " +
    										" and wrktyp = '" + "K" + "' " +
    										" and wh_id  = '" + display.getVariable("global.wh_id") + "'" +
    										" and exists (select 1 " + 	
    										"             from pckwrk_view " + 
    										"             where ctnnum = p1.subnum " + 		
    										"             and pos_id is null )]";
						rs = session.executeDSQL(queryString);
					}
	        		catch(MocaException mx)
	        		{
	        			retStatus = mx.getErrorCode();
	        		}						
					
					efSubnum.clear();
					efPosId.clear();
					
					if (retStatus == 0)
					{
						if (display.getEntryField("UNDIR_LIST_PICK.wrkref").getText().length() > 0)
						{
							newFrm = display.createFormLogic("UNDIR_LIST_PICK");
							newFrm.run();
						}
					}
					else
					{	// Last carton of the list processed
						if (display.getVariable("global.directed_mode").equals("Y"))
						{
							newFrm = display.createFormLogic("BOX_TO_BATCH_DSP");
							newFrm.run();
						}
						else
						{
							if (display.getEntryField("UNDIR_LIST_PICK.wrkref").getText().length() > 0)
							{
								display.setVariable("UNDIR_LIST_PICK.pckmod", "0");
								newFrm = display.createFormLogic("UNDIR_LIST_PICK");
								newFrm.run();
							}
						}
					}
				}
				else
				{
	        		efSubnum.clear();
					efPosId.clear();
					if (display.getEntryField("UNDIR_LIST_PICK.wrkref").getText().length() > 0)
					{
						newFrm = display.createFormLogic("UNDIR_LIST_PICK");
						newFrm.run();
					}
				}
				// Every successful path of this branch ends by opening a fresh copy of this screen
				// and returning true.
				newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
				newFrm.run();
				return true;
   			}
   			else
   			{
   				display.beep();
   				frmMain.displayErrorMessage();
   				return false;
   			}
       	}//end else if (ackdevcod length > 1)
    		
		return true;
	}


	/** Doubles single quotes so a value can be placed inside a quoted literal. */
	private static String quoteText(String value)
	{
		// For example, AB'C becomes AB''C. A null argument is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/** Moves on to the next carton of the current list. */
	private void iterateList()
	throws Exception
	{
		AFormLogic newFrm = null;
		MocaResults rs = session.getGlobalMocaResults();

		try
		{
			rs = null;
			// Selects released rows of the current list that either still have quantity to pick,
			// or are fully applied with list_conf_flg 1. The rows must be unacknowledged or held
			// by this device, must be outside an assign group unless partly picked, and must have
			// a subnum. The first row in list_seqnum order gives the next wrkref and subnum.
			rs = session.executeDSQL("[select pckwrk_view.*" +
					"    from pckwrk_view" +
					"   where pckwrk_view.list_id = nvl('" + display.getVariable("UNDIR_LIST_PICK.list_id") + "', '')" +
					"    and pckwrk_view.pcksts = '" + "R" + "' " +
					"    and (pckwrk_view.pckqty > pckwrk_view.appqty " +
					"         or (pckwrk_view.pckqty <= pckwrk_view.appqty " +
					"         and list_conf_flg = 1 )) " + 
					"    and (pckwrk_view.ackdevcod is null " +
					"         or pckwrk_view.ackdevcod = '" + display.getVariable("global.devcod") + "')" + 
					"    and ((assign_grp is null " + 
					"         or (appqty > 0 and appqty < pckqty))) " +
					"    and subnum is not null " +
					" order by pckwrk_view.list_id," +
					" pckwrk_view.list_seqnum asc]");
			
			rs.next();
			efWrkref.setText(rs.getString("wrkref"));
			efSubnum.setText(rs.getString("subnum"));               
			newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
			newFrm.run();
		}
		catch (MocaException mx)
		{
			// Check for a list to continue processing
			IForm frm = display.getPreviousFormOnStack();
			
			// When the select raises an error, and the previous form on the stack is
			// UNDIR_LIST_PICK, that list screen is run again; otherwise nothing more happens here.
			if ((frm != null) &&
					(frm.getIdentifier().equals("UNDIR_LIST_PICK")))
			{
				newFrm = display.createFormLogic("UNDIR_LIST_PICK");
				newFrm.run();
			}
		}
	}
	
}

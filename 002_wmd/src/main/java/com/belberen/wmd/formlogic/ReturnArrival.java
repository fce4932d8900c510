/*
 * Runs a handheld return-arrival screen that receives returned loads one at a time at a single
 * storage location. The field handlers look up or generate the RMA, load and location values.
 * onFormExit validates the client and runs the return arrival command. It then records the load
 * and client in lstGeneral, optionally creates asset records, and reruns this form for the next
 * load. The Putaway and Create work commands later walk lstGeneral to move each load or create
 * work for it. Hidden entry fields in segDef carry values between handlers and into the MOCA
 * command strings. efJunk and efFromreturntruck steer how onFormEntry prepares the screen.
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
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CNonInventoryWrkflw;

import java.util.ArrayList;
import java.util.List;

/**
 * Form logic for RETURN_ARRIVAL. The inner action classes share the entry fields declared here, so
 * a value one handler writes is read by the next handler or command.
 */
public class ReturnArrival extends AFormLogic{
	/**
	 * Form-level handler that sets up the screen on entry and performs the arrival on exit.
	 */
	public IWidgetActionValidator actReturnArrival;
	public IFormSegment segDef;
	public IEntryField efAdrId;
	public IEntryField efAssetId;
	public IEntryField efAssetStat;
	public IEntryField efAssetTag;
	public IEntryField efCarcod;
	public IWidgetActionValidator actCarcod;
	public IEntryField efCasqty;
	public IWidgetActionValidator actCasqty;
	public IEntryField efClientId;
	public IEntryField efCount;
	public IEntryField efCstnum;
	public IEntryField efDocNum;
	public IEntryField efDstAssetTyp;
	/**
	 * Set to "1" on entry when the previous form is RETURN_TRUCK and to "0" otherwise. It decides
	 * which header fields are shown, cleared and required, and whether Back uses formReturn or
	 * formBack.
	 */
	public IEntryField efFromreturntruck;
	public IEntryField efIdnqty;
	public IEntryField efIndex;
	public IEntryField efInvnum;
	public IEntryField efInvtid;
	public IWidgetActionValidator actInvtid;
	/**
	 * Set to "YES" after a successful arrival and cleared by Back, Putaway and Create work.
	 * onFormEntry only resets the screen when verifying it against "YES" gives 0, so a rerun in
	 * the middle of a batch keeps the fixed location.
	 */
	public IEntryField efJunk;
	public IEntryField efLodnum;
	public IWidgetActionValidator actLodnum;
	public IEntryField efManId;
	public IEntryField efModel;
	public IEntryField efNumcod;
	public IEntryField efPrtClientId;
	public IEntryField efPrtnum;
	public IEntryField efPurchDte;
	public IEntryField efRetarvPaper;
	public IEntryField efRmanum;
	public IWidgetActionValidator actRmanum;
	public IEntryField efRmanumgen;
	public IEntryField efSerNum;
	public IEntryField efSrcAdrId;
	public IEntryField efStoloc;
	public IWidgetActionValidator actStoloc;
	public IEntryField efStolocInpval;
	public IEntryField efStolocTranslated;
	public IEntryField efSupnum;
	public IEntryField efTrackNum;
	public IEntryField efWarrantyDte;
	public ICommand cmdFkeyBack;
	public ICommand cmdFkeyClear;
	public ICommand cmdFkeyCreatework;
	public ICommand cmdFkeyPutaway;
	/**
	 * Holds pairs of load number then client id, one pair per processed arrival. Back is blocked
	 * while it is non-empty. The Putaway and Create work commands clear it.
	 */
	public List<String> lstGeneral;
	/**
	 * Builds the RETURN_ARRIVAL form: hidden working fields first, then the visible prompts with
	 * their exit handlers, then the function-key commands. The constructor ends with an empty
	 * lstGeneral.
	 */
	public ReturnArrival(IDisplay _display) throws Exception{
		super(_display);
		frmMain = display.createForm("RETURN_ARRIVAL");
		actReturnArrival = new ReturnArrivalActions();
		frmMain.addWidgetAction(actReturnArrival);
		
		/** General **/
		segDef = frmMain.createSegment("segDef", false);
		efStolocInpval = segDef.createEntryField("stoloc_inpval");
		efStolocInpval.setVisible(false);
		efCount = segDef.createEntryField("count");
		efCount.setVisible(false);
		efSupnum  = segDef.createEntryField("supnum");
		efSupnum.setVisible(false);
		efIdnqty = segDef.createEntryField("idnqty");
		efIdnqty.setVisible(false);
		efAssetStat  = segDef.createEntryField("asset_stat");
		efAssetStat.setVisible(false);
		// Current position in lstGeneral while Putaway or Create work walks the list. It is stored
		// as text and parsed with Integer.parseInt on each use.
		efIndex = segDef.createEntryField("index");
		efIndex.setVisible(false);
		efPrtClientId = segDef.createEntryField("prt_client_id");
		efPrtClientId.setVisible(false);
		efInvnum  = segDef.createEntryField("invnum");
		efInvnum.setVisible(false);
		efModel  = segDef.createEntryField("model");
		efModel.setVisible(false);
		efRetarvPaper = segDef.createEntryField("retarv_paper");
		efRetarvPaper.setVisible(false);
		efAssetTag  = segDef.createEntryField("asset_tag");
		efAssetTag.setVisible(false);
		efDocNum  = segDef.createEntryField("doc_num");
		efDocNum.setVisible(false);
		efJunk  = segDef.createEntryField("junk");
		efJunk.setVisible(false);
		efStolocTranslated = segDef.createEntryField("stoloc_translated");
		efStolocTranslated.setVisible(false);
		efManId  = segDef.createEntryField("man_id");
		efManId.setVisible(false);
		efNumcod = segDef.createEntryField("numcod");
		efNumcod.setVisible(false);
		efPrtnum  = segDef.createEntryField("prtnum");
		efPrtnum.setVisible(false);
		efFromreturntruck = segDef.createEntryField("fromreturntruck");
		efFromreturntruck.setVisible(false);
		efSerNum  = segDef.createEntryField("ser_num");
		efSerNum.setVisible(false);
		efTrackNum = segDef.createEntryField("track_num");
		efTrackNum.setVisible(false);
		efPurchDte  = segDef.createEntryField("purch_dte");
		efPurchDte.setVisible(false);
		// "1" when the RMA number was generated or no matching return header was found, "0" when a
		// header lookup succeeded. It is also copied in from RETURN_TRUCK.
		efRmanumgen = segDef.createEntryField("rmanumgen");
		efRmanumgen.setVisible(false);
		efSrcAdrId  = segDef.createEntryField("src_adr_id");
		efSrcAdrId.setVisible(false);
		efAdrId = segDef.createEntryField("adr_id");
		efAdrId.setVisible(false);
		efWarrantyDte  = segDef.createEntryField("warranty_dte");
		efWarrantyDte.setVisible(false);
		efAssetId = segDef.createEntryField("asset_id");
		efAssetId.setVisible(false);
		efDstAssetTyp = segDef.createEntryField("dst_asset_typ");
		efDstAssetTyp.setVisible(false);
		/** /General **/
		
		/** Title **/
		frmMain.setTitle("ttlReturnArrival");
		/** /Title **/
		
		
		/** Enter **/
		efStoloc  = segDef.createEntryField("stoloc","LblStoloc");
		efStoloc.setEnabled(true);
		efStoloc.setVisible(true);
		efStoloc.setEntryRequired(true);
		actStoloc = new StolocActions();
		efStoloc.addWidgetAction(actStoloc);
		
		// Optional inventory id. On exit it pulls the RMA, part and return header details into the
		// other fields.
		efInvtid  = segDef.createEntryField("invtid","LblInvtid");
		efInvtid.setEnabled(true);
		efInvtid.setVisible(true);
		efInvtid.setEntryRequired(false);
		actInvtid = new InvtidActions();
		efInvtid.addWidgetAction(actInvtid);
		
		// Optional load number. Leaving it empty makes LodnumActions generate one.
		efLodnum  = segDef.createEntryField("lodnum","LblLodnum");
		efLodnum.setEnabled(true);
		efLodnum.setVisible(true);
		efLodnum.setEntryRequired(false);
		actLodnum = new LodnumActions();
		efLodnum.addWidgetAction(actLodnum);
		
		// Optional on screen, but RmanumActions forces re-entry while it stays empty after its own
		// generation attempt.
		efRmanum  = segDef.createEntryField("rmanum","LblRmanum");
		efRmanum.setEnabled(true);
		efRmanum.setVisible(true);
		efRmanum.setEntryRequired(false);
		actRmanum = new RmanumActions();
		efRmanum.addWidgetAction(actRmanum);
		
		efCarcod  = segDef.createEntryField("carcod","LblCarcod");
		efCarcod.setEnabled(true);
		efCarcod.setVisible(true);
		efCarcod.setEntryRequired(false);
		actCarcod = new CarcodActions();
		efCarcod.addWidgetAction(actCarcod);
		
		// Required customer number with no exit handler. It is usually filled by the inventory id
		// or RMA lookups.
		efCstnum  = segDef.createEntryField("cstnum","LblCstnum");
		efCstnum.setEnabled(true);
		efCstnum.setVisible(true);
		efCstnum.setEntryRequired(true);
		
		// Case quantity, hidden unless the form was reached from RETURN_TRUCK, where onFormEntry
		// makes it required.
		efCasqty  = segDef.createEntryField("casqty","LblCasqty");
		efCasqty.setEnabled(true);
		efCasqty.setVisible(true);
		efCasqty.setEntryRequired(false);
		actCasqty = new CasqtyActions();
		efCasqty.addWidgetAction(actCasqty);
		
		// Required client. onFormEntry may fill it with "----" and hide it, depending on the
		// is3plinstalled policy.
		efClientId  = segDef.createEntryField("client_id","LblClientId");
		efClientId.setEnabled(true);
		efClientId.setVisible(true);
		efClientId.setEntryRequired(true);
		/** /Enter **/
		
		cmdFkeyClear = new FkeyClearCommand();
		cmdFkeyClear.setVisible(false);
		frmMain.bind(cmdFkeyClear);
		cmdFkeyClear.bind(WMDConstants.VK_FKEY_CLEAR);
		// The form's default cancel command is unbound, so leaving the form goes through the Back
		// command and its empty-list check.
		frmMain.unbind(frmMain.getCancelCommand());
		
		// Back only leaves the form when no arrivals are pending in lstGeneral.
		cmdFkeyBack= new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
		
		cmdFkeyPutaway= new FkeyPutawayCommand();
		cmdFkeyPutaway.setVisible(false);
		frmMain.bind(cmdFkeyPutaway);
		cmdFkeyPutaway.bind(WMDConstants.VK_FKEY_PUTAWAY);
		
		cmdFkeyCreatework= new FkeyCreateworkCommand();
		cmdFkeyCreatework.setVisible(false);
		frmMain.bind(cmdFkeyCreatework);
		cmdFkeyCreatework.bind(WMDConstants.VK_FKEY_CREATEWORK);
		// Starts empty. Pairs are appended only by a successful onFormExit, and the list is
		// emptied only by Putaway or Create work.
		lstGeneral = new ArrayList<String>();
	}
	/**
	 * Shows the form. From here the widget actions and bound commands drive all further work.
	 */
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack{
		frmMain.interact();
	}
	/**
	 * Doubles each single quote so a field value can sit inside the quoted literals of the MOCA
	 * command strings; for example O'Neil becomes O''Neil. A null input is returned as null, which
	 * string concatenation turns into the text "null".
	 */
	private static String escapeQuotes(String value){
		return value == null ? null : value.replace("'", "''");
	}
	private class ReturnArrivalActions extends CWidgetActionAdapter{
		/**
		 * Runs each time the form is shown. The setup happens only outside a batch, that is, when
		 * verifying efJunk against "YES" gives 0. The method returns true, so entry is never
		 * refused.
		 */
		public boolean onFormEntry(IForm _frm) throws Exception{
			if(CMtfUtil.verify(efJunk.getText(),"YES")==0){
				// Load and location are re-enabled before clearForm because a previous arrival
				// left efStoloc disabled.
				efLodnum.setEnabled(true);
				efLodnum.setVisible(true);
				efLodnum.setEntryRequired(false);
				efStoloc.setEnabled(true);
				efStoloc.setVisible(true);
				efStoloc.setEntryRequired(true);
				frmMain.clearForm();
				// Coming from RETURN_TRUCK, the header fields are hidden and prefilled from that
				// form's display variables, and a case quantity becomes required.
				if(CMtfUtil.verifyPreviousForm(display, "RETURN_TRUCK")==1){
					efFromreturntruck.setText("1");
					efInvtid.setVisible(false);
					efRmanum.setVisible(false);
					efCarcod.setVisible(false);
					efClientId.setVisible(false);
					efCstnum.setVisible(false);
					efCasqty.setEnabled(true);
					efCasqty.setVisible(true);
					efCasqty.setEntryRequired(true);
					// Both efInvtid and efTrackNum take RETURN_TRUCK.track_num.
					efInvtid.setText(display.getVariable("RETURN_TRUCK.track_num"));
					efRmanum.setText(display.getVariable("RETURN_TRUCK.rmanum"));
					efCarcod.setText(display.getVariable("RETURN_TRUCK.carcod"));
					efClientId.setText(display.getVariable("RETURN_TRUCK.client_id"));
					efCstnum.setText(display.getVariable("RETURN_TRUCK.cstnum"));
					efDocNum.setText(display.getVariable("RETURN_TRUCK.doc_num"));
					efTrackNum.setText(display.getVariable("RETURN_TRUCK.track_num"));
					efRmanumgen.setText(display.getVariable("RETURN_TRUCK.rmanumgen"));
				}
				// Standalone entry: the header fields are shown and editable, and the case
				// quantity is hidden.
				if(CMtfUtil.verifyPreviousForm(display, "RETURN_TRUCK")==0){
					efFromreturntruck.setText("0");
					efInvtid.setEnabled(true);
					efInvtid.setVisible(true);
					efInvtid.setEntryRequired(false);
					efRmanum.setEnabled(true);
					efRmanum.setVisible(true);
					efRmanum.setEntryRequired(false);
					efCarcod.setEnabled(true);
					efCarcod.setVisible(true);
					efCarcod.setEntryRequired(false);
					efClientId.setEnabled(true);
					efClientId.setVisible(true);
					efClientId.setEntryRequired(true);
					efCstnum.setEnabled(true);
					efCstnum.setVisible(true);
					efCstnum.setEntryRequired(true);
					efCasqty.setVisible(false);
					// When verifying is3plinstalled against "N" gives 1, the client is fixed to
					// "----" and hidden. When it gives 0, the client is cleared and must be
					// entered.
					if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"N")==1){
						efClientId.setText("----");
						efClientId.setVisible(false);
					}
					else if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"N")==0){
						efClientId.clear();
						efClientId.setEnabled(true);
						efClientId.setVisible(true);
						efClientId.setEntryRequired(true);
					}
				}
			}
			return true;
		}
		/**
		 * Performs one arrival. It may gather asset data, validates the client, runs the arrival,
		 * records the load and client, and may create asset records and links. It then resets the
		 * entry fields and reruns this form. The method returns false except when client
		 * validation fails, where it returns the re-enter result.
		 */
		public boolean onFormExit(IForm _frm) throws Exception{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			// This branch runs when the inventory asset category policy does not verify as "0". A
			// load number with no invlod row is treated as a new load and sent through
			// ASSET_IDENTIFY.
			if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.inventory_asset_cat_enabled"),"0")==0){
				try{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
							"[select 1" +
							"                              from invlod" +
							"                            where lodnum = '" + escapeQuotes(efLodnum.getText()) + "']");
				}
				catch(MocaException e){
					retStatus = e.getErrorCode();
				}
				// Only the no-rows error opens ASSET_IDENTIFY. A found row or any other error
				// skips asset capture, so efDstAssetTyp stays as it was.
				if(retStatus==WMDErrors.eDB_NO_ROWS_AFFECTED){
					display.setVariable("ASSET_IDENTIFY.mode","IA");
					// Mode IA is set before the asset form runs. The values it and
					// CAPTURE_SER_ASSET_INFORMATION leave in display variables are copied into the
					// hidden fields afterwards.
					newFrm = display.createFormLogic("ASSET_IDENTIFY",MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					efDstAssetTyp.setText(display.getVariable("ASSET_IDENTIFY.asset_typ"));
					efClientId.setText(display.getVariable("ASSET_IDENTIFY.client_id"));
					efAssetStat.setText(display.getVariable("ASSET_IDENTIFY.asset_stat"));
					efAdrId.setText(display.getVariable("ASSET_IDENTIFY.adr_id"));
					efSrcAdrId.setText(display.getVariable("ASSET_IDENTIFY.src_adr_id"));
					efAdrId.setText(display.getVariable("ASSET_IDENTIFY.adr_id"));
					efIdnqty.setText(display.getVariable("ASSET_IDENTIFY.idnqty"));
					efAssetId.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_id"));
					efAssetTag.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_tag"));
					efSerNum.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.ser_num"));
					efManId.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.man_id"));
					efModel.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.model"));
					efPurchDte.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.purch_dte"));
					efWarrantyDte.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.warranty_dte"));
					// The shared variables are cleared once copied, so the next load does not pick
					// up this load's asset data.
					display.clearField("ASSET_IDENTIFY.asset_typ");
					display.clearField("ASSET_IDENTIFY.src_adr_id");
					display.clearField("ASSET_IDENTIFY.asset_stat");
					display.clearField("ASSET_IDENTIFY.client_id");
					display.clearField("ASSET_IDENTIFY.idnqty");
					display.clearField("CAPTURE_SER_ASSET_INFORMATION.asset_id");
					display.clearField("CAPTURE_SER_ASSET_INFORMATION.asset_tag");
					display.clearField("CAPTURE_SER_ASSET_INFORMATION.ser_num");
					display.clearField("CAPTURE_SER_ASSET_INFORMATION.model");
					display.clearField("CAPTURE_SER_ASSET_INFORMATION.man_id");
					display.clearField("CAPTURE_SER_ASSET_INFORMATION.purch_dte");
					display.clearField("CAPTURE_SER_ASSET_INFORMATION.warranty_dte");
					display.clearField("CAPTURE_SER_ASSET_INFORMATION.par_asset_id");
				}
			}
			// The part number defaults to RETURNPART and the part client to "----" when the
			// lookups left them empty.
			if(CMtfUtil.length(efPrtnum)==0){
				efPrtnum.setText("RETURNPART");
			}
			if(CMtfUtil.length(efPrtClientId)==0){
				efPrtClientId.setText("----");
			}
			try{
				rs = null;
				retStatus = 0;
				// Checks that the signed-on user may work for this client in this warehouse. On an
				// error code the screen beeps, shows the error and asks to re-enter.
				rs = session.executeDSQL(
						"validate client for user where usr_id = '" + escapeQuotes(display.getVariable("global.usr_id")) + "' and client_id = '" + escapeQuotes(efClientId.getText()) + "'" +
						" and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' ");
			}
			catch(MocaException e){
				retStatus = e.getErrorCode();
			}
			if(retStatus!=0){
				display.beep();
				frmMain.displayErrorMessage();
				return CMtfUtil.reenter(frmMain.getIdentifier());
			}
			// With RETURN_TRUCK input, a case quantity whose comparison with "0" is not 1 is
			// cleared and a re-enter is requested.
			if(CMtfUtil.verify(efFromreturntruck.getText(),"1")==1){
				if(CMtfUtil.compare(efCasqty.getText(),"0")!=1){
					efCasqty.clear();
					CMtfUtil.reenter(frmMain.getIdentifier());
				}
			}
			try{
				rs = null;
				retStatus = 0;
				// The load number is passed as both dstlod and lodnum, and the location as its
				// translated form. The from_rettrk flag tells the command which entry path was
				// used.
				rs = session.executeDSQL(
						"process rf return arrival where rmanum = '" + escapeQuotes(efRmanum.getText()) + "' and client_id = '" + escapeQuotes(efClientId.getText()) + "'" +
						" and cstnum = '" +  escapeQuotes(efCstnum.getText()) + "' and carcod = '" + escapeQuotes(efCarcod.getText()) + "' and doc_num = '" + escapeQuotes(efDocNum.getText()) + "'" +
						" and track_num = '" + escapeQuotes(efTrackNum.getText()) + "' and prtnum = '" + escapeQuotes(efPrtnum.getText()) + "'" +
						" and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "' and dstlod ='" + escapeQuotes(efLodnum.getText()) + "'" +
						" and lodnum = '" + escapeQuotes(efLodnum.getText()) + "' and asset_typ = '" + escapeQuotes(efDstAssetTyp.getText()) + "'" +
						" and casqty = '" + escapeQuotes(efCasqty.getText()) + "' and stoloc = '" + escapeQuotes(efStolocTranslated.getText()) + "'" +
						" and invtid = '" + escapeQuotes(efInvtid.getText()) + "' and from_rettrk = '" + escapeQuotes(efFromreturntruck.getText()) + "'" +
						" and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
			}
			catch(MocaException e){
				retStatus = e.getErrorCode();
			}
			
			// A failed arrival shows the error and adds nothing to lstGeneral, so Back, Putaway
			// and Create work do not see that load.
			if(retStatus!=0){
				frmMain.displayErrorMessage();
				CMtfUtil.reenter(frmMain.getIdentifier());
			}
			else if(retStatus==0){
				efJunk.setText("YES");
				// Load number then client id are appended together. The batch loops read them in
				// that order, so the list keeps an even size with loads at even positions.
				lstGeneral.add(efLodnum.getText());
				lstGeneral.add(efClientId.getText());
				try{
					rs = null;
					retStatus = 0;
					// Posts the parcel account for the carrier, customer, client and inventory id.
					// A failure is reported, and the code goes on to the asset step.
					rs = session.executeDSQL(
							"process rf parcel account where carcod = '" + escapeQuotes(efCarcod.getText()) + "' and cstnum = '" + escapeQuotes(efCstnum.getText()) + "'" +
							" and client_id = '" + escapeQuotes(efClientId.getText()) + "' and invtid = '" + escapeQuotes(efInvtid.getText()) + "' ");
				}
				catch(MocaException e){
					retStatus = e.getErrorCode();
				}
				if(retStatus!=0){
					display.beep();
					frmMain.displayErrorMessage();
					CMtfUtil.reenter(frmMain.getIdentifier());
				}
				// Asset records are made only when a destination asset type was captured, which
				// happens only in the ASSET_IDENTIFY path above.
				if(CMtfUtil.length(efDstAssetTyp)==1){
					try{
						rs = null;
						retStatus = 0;
						// Looks for a receipt line behind the load's inventory. No rows leads to a
						// plain inventory asset; a found row leads to a receiving asset tied to
						// its supplier and invoice.
						rs = session.executeDSQL(
								"[select rcvlin.supnum," +
								"                                       rcvlin.invnum" +
								"                                  from rcvlin," +
								"                                       invdtl," +
								"                                       invsub" +
								"                                 where rcvlin.rcvkey = invdtl.rcvkey" +
								"                                   and invsub.subnum = invdtl.subnum" +
								"                                  and invsub.lodnum = '" + escapeQuotes(efLodnum.getText()) + "']");
					}
					catch(MocaException e){
						retStatus = e.getErrorCode();
					}
					if(retStatus==WMDErrors.eDB_NO_ROWS_AFFECTED){
						try{
							rs = null;
							retStatus = 0;
							// Creates the asset for the new load, with the load number as
							// asset_num and the captured serial and purchase data.
							rs = session.executeDSQL(
									"create inventory asset" +
									"                                     where client_id    = '" + escapeQuotes(efClientId.getText()) + "'" +
									"                                       and wh_id        = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
									"                                       and asset_typ    = '" + escapeQuotes(efDstAssetTyp.getText()) + "'" +
									"                                       and asset_stat   = '" + escapeQuotes(efAssetStat.getText()) + "'" +
									"                                       and asset_id     = '" + escapeQuotes(efAssetId.getText()) + "'" +
									"                                       and asset_num    = '" + escapeQuotes(efLodnum.getText()) + "'" +
									"                                       and asset_tag    = '" + escapeQuotes(efAssetTag.getText()) + "'" +
									"                                       and ser_num      = '" + escapeQuotes(efSerNum.getText()) + "'" +
									"                                       and model        = '" + escapeQuotes(efModel.getText()) + "'" +
									"                                       and man_id       = '" + escapeQuotes(efManId.getText()) + "'" +
									"                                       and purch_dte    = '" + escapeQuotes(efPurchDte.getText()) + "'" +
									"                                      and warranty_dte  = '" + escapeQuotes(efWarrantyDte.getText()) + "'");
						}
						catch(MocaException e){
							retStatus = e.getErrorCode();
						}
						if(retStatus!=0){
							display.beep();
							frmMain.displayErrorMessage();
							CMtfUtil.reenter(frmMain.getIdentifier());
						}
					}
					else if(retStatus==0){
						// The receipt row is fetched into the display before supnum and invnum are
						// read from the global results.
						if (rs != null && retStatus == 0){
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						efInvnum.setText(CMtfUtil.getValue(rs, "invnum"));
						efSupnum.setText(CMtfUtil.getValue(rs, "supnum"));
						try{
							rs = null;
							retStatus = 0;
							// The translated location goes in as trknum, and the identified
							// quantity is fixed at 1 rather than taken from efIdnqty.
							rs = session.executeDSQL(
									"create receiving asset" +
									"                                     where client_id    = '" + escapeQuotes(efClientId.getText()) + "'" +
									"                                       and wh_id        = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
									"                                       and trknum       = '" + escapeQuotes(efStolocTranslated.getText()) + "'" +
									"                                       and supnum       = '" + escapeQuotes(efSupnum.getText()) + "'" +
									"                                       and invnum       = '" + escapeQuotes(efInvnum.getText()) + "'" +
									"                                       and asset_typ    = '" + escapeQuotes(efDstAssetTyp.getText()) + "'" +
									"                                       and asset_stat   = '" + escapeQuotes(efAssetStat.getText()) + "'" +
									"                                       and idnqty       = 1" +
									"                                       and asset_id     = '" + escapeQuotes(efAssetId.getText()) + "'" +
									"                                       and asset_num    = '" + escapeQuotes(efLodnum.getText()) + "'" +
									"                                       and asset_tag    = '" + escapeQuotes(efAssetTag.getText()) + "'" +
									"                                       and ser_num      = '" + escapeQuotes(efSerNum.getText()) + "'" +
									"                                       and model        = '" + escapeQuotes(efModel.getText()) + "'" +
									"                                       and man_id       = '" + escapeQuotes(efManId.getText()) + "'" +
									"                                       and purch_dte    = '" + escapeQuotes(efPurchDte.getText()) + "'" +
									"                                      and warranty_dte  = '" + escapeQuotes(efWarrantyDte.getText()) + "'");
						}
						catch(MocaException e){
							retStatus = e.getErrorCode();
						}
						if(retStatus!=0){
							display.beep();
							frmMain.displayErrorMessage();
							CMtfUtil.reenter(frmMain.getIdentifier());
						}
						// The asset is linked to the load only when an asset id came back from
						// asset capture.
						if(CMtfUtil.length(efAssetId)==1){
							try{
								rs = null;
								retStatus = 0;
								rs = session.executeDSQL(
										"create asset link" +
										"                                        where asset_id  = '" + escapeQuotes(efAssetId.getText()) + "'" +
										"                                         and asset_num = '" + escapeQuotes(efLodnum.getText()) + "'");
							}
							catch(MocaException e){
								retStatus = e.getErrorCode();
							}
							if(retStatus!=0){
								frmMain.displayErrorMessage();
								CMtfUtil.reenter(frmMain.getIdentifier());
							}
						}
					}
				}
				// Resets for the next load. Load and case quantity are cleared in every case.
				// Header fields are cleared only for standalone entry, and the client only when
				// is3plinstalled verifies to 0 against "N".
				efLodnum.clear();
				efCasqty.clear();
				if(CMtfUtil.verify(efFromreturntruck.getText(),"1")==0){
					efCstnum.clear();
					efCarcod.clear();
					efRmanum.clear();
					efInvtid.clear();
					if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"N")==0){
						efClientId.clear();
					}
				}
				// The location is locked but stays visible, so every load in the batch shares the
				// translated location that the batch commands use. efJunk is "YES", so onFormEntry
				// will not re-enable it.
				efStoloc.setEnabled(false);
				efStoloc.setVisible(true);
				efStoloc.setEntryRequired(false);
				// Reruns this form for the next load while this instance still holds lstGeneral.
				newFrm = display.createFormLogic("RETURN_ARRIVAL");
				newFrm.run();
			}
			return false;
		}
	}
	/**
	 * Clears the per-load fields the same way a successful arrival does, then reruns the form. It
	 * leaves the location, efJunk and lstGeneral untouched.
	 */
	private class FkeyClearCommand extends ACommand{
		private static final long serialVersionUID = 0L;
		public FkeyClearCommand() {
			super ("cmdFkeyClear", "FkeyClear", "lblFkeyClear", '4');
		}

		@Override
		public void execute(IContainer _container) throws NullPointerException,
		ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
		XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
			AFormLogic newFrm = null;
			efLodnum.clear();
			efCasqty.clear();
			if(CMtfUtil.verify(efFromreturntruck.getText(),"1")==0){
				efCstnum.clear();
				efCarcod.clear();
				efRmanum.clear();
				efInvtid.clear();
				if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"N")==0){
					efClientId.clear();
				}
			}
			newFrm = display.createFormLogic("RETURN_ARRIVAL");
			newFrm.run();
		}
	}
	/**
	 * Leaves the form only when lstGeneral is empty; otherwise the key does nothing. efJunk is
	 * cleared first so a later entry resets the screen.
	 */
	private class FkeyBackCommand extends ACommand{
		private static final long serialVersionUID = 0L;
		public FkeyBackCommand() {
			super ("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		@Override
		public void execute(IContainer _container)
		throws XFormAlreadyOnStack{
			if(CMtfUtil.compare(Integer.toString(lstGeneral.size()),"0")==0){
				efJunk.setText("");
				// formReturn goes back to the RETURN_TRUCK caller; formBack is used for standalone
				// entry.
				if(CMtfUtil.verify(efFromreturntruck.getText(),"1")==1){
					frmMain.formReturn();
				}
				else if(CMtfUtil.verify(efFromreturntruck.getText(),"1")==0){
					frmMain.formBack();
				}
			}
		}
	}
	/**
	 * After confirmation, moves every pending load from the translated location to the device
	 * location. When retarv_paper verifies to "1", it also produces return paperwork. Each move
	 * error is shown and the loop continues. It then empties the batch and opens DEPOSIT_A.
	 */
	private class FkeyPutawayCommand extends ACommand{
		private static final long serialVersionUID = 0L;
		public FkeyPutawayCommand() {
			super ("cmdFkeyPutaway", "FkeyPutaway", "lblFkeyPutaway", '9');
		}

		@Override
		public void execute(IContainer _container) throws NullPointerException,
		ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
		XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			// The command runs only when the size of lstGeneral, compared as text with "0", gives
			// 1.
			if(CMtfUtil.compare(Integer.toString(lstGeneral.size()),"0")==1){
				if (frmMain.promptMessageYN("stsPutaway") == 1){
					// Worked trace for the list [L1, C1, L2, C2]: index 0 reads L1, the select
					// moves it to 1 and reads C1, and the second select moves it to 2. Since 2 is
					// not 4 the loop repeats, reading L2 at 2 and C2 at 3 and stopping at 4.
					efIndex.setText("0");
					// lstGeneral holds load number / client id pairs; the index advances once per entry
					do{
						efLodnum.setText(lstGeneral.get(Integer.parseInt(efIndex.getText())));
						try{
							rs = null;
							retStatus = 0;
							// The next index is computed by a MOCA select into :index, so efIndex
							// advances only through getResults. The parseInt on the next line
							// reads that updated value.
							rs = session.executeDSQL(
									"[select " + efIndex.getText() + " + 1 into :index from dual]");
						}
						catch(MocaException e){
							retStatus = e.getErrorCode();
						}
						if (rs != null && retStatus == 0){
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						efClientId.setText(lstGeneral.get(Integer.parseInt(efIndex.getText())));
						try{
							rs = null;
							retStatus = 0;
							// The destination location and the device code are both global.devcod,
							// so the load moves onto the user's device.
							rs = session.executeDSQL(
									"move inventory where lodnum ='" + escapeQuotes(efLodnum.getText()) + "' and srcloc = '" + escapeQuotes(efStolocTranslated.getText()) + "' and dstloc = '" +
									escapeQuotes(display.getVariable("global.devcod")) + "' and usr_id = '" + escapeQuotes(display.getVariable("global.usr_id")) + "' and devcod = '" +
									escapeQuotes(display.getVariable("global.devcod")) + "' and actcod = '" + escapeQuotes(display.getVariable("INIT_POLICIES.active_actcod")) + "' and wh_id = '" +
									escapeQuotes(display.getVariable("global.wh_id")) + "'");
						}
						catch(MocaException e){
							retStatus = e.getErrorCode();
						}
						if(retStatus!=0){
							display.beep();
							frmMain.displayErrorMessage();
						}
						// The paperwork call's error code is captured but not acted on.
						if(CMtfUtil.verify(efRetarvPaper.getText(),"1")==1){
							try{
								rs = null;
								retStatus = 0;
								rs = session.executeDSQL(
										"produce unconfirmed return inventory where lodnum = '" + escapeQuotes(efLodnum.getText()) + "'");
							}
							catch(MocaException e){
								retStatus = e.getErrorCode();
							}
						}
						try{
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL(
									"[select " + efIndex.getText() + " + 1 into :index from dual]");
						}
						catch(MocaException e){
							retStatus = e.getErrorCode();
						}
						if (rs != null && retStatus == 0){
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
					}while(!efIndex.getText().equals(Integer.toString(lstGeneral.size())));
					// efJunk and the list are cleared so a later entry to this form starts a fresh
					// batch with the location enabled.
					efJunk.clear();
					lstGeneral.clear();
					// Hands the moved loads to the DEPOSIT_A form.
					newFrm = display.createFormLogic("DEPOSIT_A");
					newFrm.run();
				}
			}

		}
	}
	/**
	 * Creates STO work at load level for every pending load from the translated location. A
	 * failure shows its error and the loop continues. The list is then cleared, and this form reruns.
	 */
	private class FkeyCreateworkCommand extends ACommand{
		private static final long serialVersionUID = 0L;
		public FkeyCreateworkCommand() {
			super ("cmdFkeyCreatework", "FkeyCreatework", "lblFkeyCreateWork", '6');
		}

		@Override
		public void execute(IContainer _container) throws NullPointerException,
		ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
		XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			if(CMtfUtil.compare(Integer.toString(lstGeneral.size()),"0")==1){
				// Nothing happens unless the user confirms with dlgOkToCreateWork. The index walk
				// that follows matches the Putaway loop.
				if (frmMain.promptMessageYN("dlgOkToCreateWork") == 1){
					efIndex.setText("0");
					do{
						efLodnum.setText(lstGeneral.get(Integer.parseInt(efIndex.getText())));
						try{
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL(
									"[select " + efIndex.getText() + " + 1 into :index from dual]");
						}
						catch(MocaException e){
							retStatus = e.getErrorCode();
						}
						if (rs != null && retStatus == 0){
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						efClientId.setText(lstGeneral.get(Integer.parseInt(efIndex.getText())));
						try{
							rs = null;
							retStatus = 0;
							// Requests STO work at load level (lodlvl L) for the current load and
							// client from the translated location.
							rs = session.executeDSQL(
									"create work" +
									"   where oprcod = 'STO'" +
									"    and srcloc = '" + escapeQuotes(efStolocTranslated.getText()) + "'" +
									"    and lodlvl = '" + "L" + "'" +
									"    and lodnum = '"  + escapeQuotes(efLodnum.getText()) + "'" +
									"    and client_id = '" + escapeQuotes(efClientId.getText()) + "'" +
									"    and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");	
						}
						catch(MocaException e){
							retStatus = e.getErrorCode();
						}
						if(retStatus!=0){
							display.beep();
							frmMain.displayErrorMessage();
						}
						if(CMtfUtil.verify(efRetarvPaper.getText(),"1")==1){
							try{
								rs = null;
								retStatus = 0;
								rs = session.executeDSQL(
										"produce unconfirmed return inventory where lodnum = '" + escapeQuotes(efLodnum.getText()) + "'");
							}
							catch(MocaException e){
								retStatus = e.getErrorCode();
							}
						}
						try{
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL(
									"[select " + efIndex.getText() + " + 1 into :index from dual]");
						}
						catch(MocaException e){
							retStatus = e.getErrorCode();
						}
						if (rs != null && retStatus == 0){
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
					}while(!efIndex.getText().equals(Integer.toString(lstGeneral.size())));
					efJunk.clear();
					lstGeneral.clear();
					// Reruns this form. With efJunk now cleared, onFormEntry resets the screen and
					// re-enables the location.
					newFrm = display.createFormLogic("RETURN_ARRIVAL");
					newFrm.run();
				}
			}

		}
	}
	/**
	 * A non-empty carrier code must be known to list carriers. On an error it is cleared and
	 * re-entered. An empty code passes unchecked.
	 */
	private class CarcodActions extends CWidgetActionAdapter{
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			int retStatus = 0;
			if(CMtfUtil.length(efCarcod)==1){
				try{
					retStatus = 0;
					session.executeDSQL(
							"list carriers where carcod = '" + escapeQuotes(efCarcod.getText()) + "'");
				}
				catch(MocaException e){
					retStatus = e.getErrorCode();
				}
				if(retStatus!=0){
					display.beep();
					efCarcod.clear();
					return CMtfUtil.reenter("");
				}
			}
			return true;
		}
	}
	/**
	 * Checks the case quantity on field exit. Any value whose comparison with "0" is not 1 is
	 * cleared and must be entered again.
	 */
	private class CasqtyActions extends CWidgetActionAdapter{
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			if(CMtfUtil.compare(efCasqty.getText(),"0")!=1){
				efCasqty.clear();
				return CMtfUtil.reenter("");
			}
			return true;
		}
	}
	/**
	 * A non-empty inventory id is resolved to its return detail, filling the RMA, canonical invtid
	 * and part fields. The RMA's return header then fills the customer, client, carrier, document
	 * and tracking fields. A failed lookup leaves the fields as they were, and the method returns
	 * true.
	 */
	private class InvtidActions extends CWidgetActionAdapter{
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			if(CMtfUtil.length(efInvtid) == 1){
				try{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
							"list return details where invtid = '"+ escapeQuotes(efInvtid.getText()) +"'");
				}
				catch(MocaException e){
					retStatus = e.getErrorCode();
				}
				if(retStatus==0){
					if (rs != null && retStatus == 0){
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					efRmanum.setText(CMtfUtil.getValue(rs, "rmanum"));
					// efInvtid is overwritten with the value returned by the detail lookup.
					efInvtid.setText(CMtfUtil.getValue(rs, "invtid"));
					efPrtnum.setText(CMtfUtil.getValue(rs, "prtnum"));
					efPrtClientId.setText(CMtfUtil.getValue(rs, "prt_client_id"));
					try{
						rs = null;
						retStatus = 0;
						// This lookup uses the RMA number just filled in from the detail row.
						rs = session.executeDSQL(
								"list return headers where rmanum = '" + escapeQuotes(efRmanum.getText()) + "' and wh_id = '" +escapeQuotes(display.getVariable("global.wh_id"))+ "'");
					}
					catch(MocaException e){
						retStatus = e.getErrorCode();
					}
					if(retStatus==0){
						if (rs != null && retStatus == 0){
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						efRmanum.setText(CMtfUtil.getValue(rs, "rmanum"));
						efCstnum.setText(CMtfUtil.getValue(rs, "cstnum"));
						efClientId.setText(CMtfUtil.getValue(rs, "client_id"));
						efCarcod.setText(CMtfUtil.getValue(rs, "carcod"));
						efDocNum.setText(CMtfUtil.getValue(rs, "doc_num"));
						efTrackNum.setText(CMtfUtil.getValue(rs, "track_num"));
					}
				}
			}
			return true;
		}
	}
	/**
	 * An empty load number is replaced by the next number from the lodnum counter, selected into
	 * :lodnum. If generation fails, the user sees an error and is sent to ERROR_LOGOUT. A typed
	 * load number passes unchecked here.
	 */
	private class LodnumActions extends CWidgetActionAdapter{
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			if(CMtfUtil.length(efLodnum) == 0){
				efNumcod.setText("lodnum");
				try{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
							"generate next number into :lodnum where numcod='" + efNumcod.getText() + "'");
				}
				catch (MocaException e){
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0){
					display.beep();
					frmMain.promptMessageAnyKey("errGeneratingLoadNumber");
					display.setVariable("ERROR_LOGOUT.errstr","errGeneratingLoadNumber");
					newFrm = display.createFormLogic("ERROR_LOGOUT");
					newFrm.run();
				}
				if (rs != null && retStatus == 0){
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
			}
			return true;
		}
	}
	/**
	 * An empty RMA number is generated from the rmanum counter and marked with efRmanumgen "1".
	 * With an RMA but no inventory id, the return detail and header fill the other fields.
	 * Re-entry is forced only when the RMA is still empty at the end.
	 */
	private class RmanumActions extends CWidgetActionAdapter{
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			if(CMtfUtil.length(efRmanum) == 0){
				efRmanumgen.setText("1");
				efNumcod.setText("rmanum");
				try{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
							"generate next number into :rmanum where numcod='" + efNumcod.getText() + "'");
				}
				catch (MocaException e){
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0){
					display.beep();
					frmMain.promptMessageAnyKey("errGeneratingLoadNumber");
					display.setVariable("ERROR_LOGOUT.errstr","errGeneratingLoadNumber");
					newFrm = display.createFormLogic("ERROR_LOGOUT");
					newFrm.run();
				}
				if (rs != null && retStatus == 0){
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
			}
			// Runs after a generated number as well, so a fresh RMA is looked up too. Its lookup
			// usually fails, which leaves efRmanumgen at "1".
			if((CMtfUtil.length(efRmanum) == 1) && (CMtfUtil.length(efInvtid) == 0)){
				try{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
							"list return details where rmanum = '"+ escapeQuotes(efRmanum.getText()) +"'");
				}
				catch(MocaException e){
					retStatus = e.getErrorCode();
				}
				if(retStatus==0){
					if (rs != null && retStatus == 0){
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					efInvtid.setText(CMtfUtil.getValue(rs, "invtid"));
					efPrtnum.setText(CMtfUtil.getValue(rs, "prtnum"));
					efPrtClientId.setText(CMtfUtil.getValue(rs, "prt_client_id"));
					try{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(
								"list return headers where rmanum = '" + escapeQuotes(efRmanum.getText()) + "' and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
					}
					catch(MocaException e){
						retStatus = e.getErrorCode();
					}
					
				}
				// retStatus here is the detail lookup's error if that failed, or else the header
				// lookup's result. Either failure marks the RMA as generated.
				if(retStatus!=0){
					efRmanumgen.setText("1");
				}
				else if(retStatus==0){
					efRmanumgen.setText("0");
					if (rs != null && retStatus == 0){
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					efRmanum.setText(CMtfUtil.getValue(rs, "rmanum"));
					efCstnum.setText(CMtfUtil.getValue(rs, "cstnum"));
					efClientId.setText(CMtfUtil.getValue(rs, "client_id"));
					efCarcod.setText(CMtfUtil.getValue(rs, "carcod"));
					efDocNum.setText(CMtfUtil.getValue(rs, "doc_num"));
					efTrackNum.setText(CMtfUtil.getValue(rs, "track_num"));
				}
			}
			if(CMtfUtil.length(efRmanum) == 0){
				return CMtfUtil.reenter("");
			}
			return true;
		}
	}
	/**
	 * Translates the scanned location, then runs the non-inventory trailer workflow check with the
	 * raw input. Returning false keeps the cursor on the field.
	 */
	private class StolocActions extends CWidgetActionAdapter{
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			// The raw text is copied first, so an empty entry still passes a value on, and a
			// successful translation then overwrites it through :stoloc_translated.
			efStolocTranslated.setText(efStoloc.getText());
			if(CMtfUtil.length(efStoloc)==1){
				try{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
							"get translated storage location" +
							"                                     into :stoloc_inpval, :stoloc_translated" +
							"                                    where inpval = '" + escapeQuotes(efStoloc.getText()) + "'" +
							"                                     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
				}
				catch(MocaException e){
					retStatus = e.getErrorCode();
				}
				if (rs != null && retStatus == 0){
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				// A failed translation, or a failure while fetching its result, beeps, shows
				// errInvalidLocnum and forces re-entry.
				if(retStatus!=0){
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidLocnum");
					return CMtfUtil.reenter("");
				}
			}
			try{
				// This check runs even when the location is empty. A false result or a MOCA error
				// blocks leaving the field, and the error is displayed.
				if (!CNonInventoryWrkflw.chkIncTrlrWrkflwViaIdChkIgBadId(frmMain,
						display, session, efStoloc.getText(), display.getVariable("global.wh_id"))){
					return false;
				}
			}
			catch(MocaException e){
				frmMain.displayErrorMessage(e);
				return false;
			}
			return true;
		}
	}
}

/*
 * Runs the form that reverses a pick for a load, a sub or a detail. The user scans an identifier,
 * and its exit handler resolves it into hidden fields: the column name, the load, sub and detail
 * numbers, the load and serial levels, and the mixed-part and partial flags. Every later handler
 * reads that state. The attribute handlers check the part, lot, origin, revision and supplier
 * against the identifier. The quantity and unit handlers set the quantity to move. On form exit,
 * onFormExit builds a move to the shipping location with the filter clauses gathered in cmdArgs1.
 * It runs the serial confirmation form, performs the move, then moves the result onto the device
 * and reopens a fresh copy of this form.
 */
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
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

/**
 * The UndirUnpick allows any load, sublevel, or detail to be unpicked.
 */
public class UndirUnpick extends AFormLogic 
{
    private static final Logger log = Logger.getLogger(UndirUnpick.class);
    /**
     * Form-level handler: onFormEntry resets the screen and onFormExit performs the unpick moves.
     */
    private IWidgetActionValidator actUndirUnpick;
    private IFormSegment segDef;
    /**
     * Caption shown above the cancel code field.
     */
    public IStaticText lblCanCod;
    /**
     * Set to "1" by the identifier exit handler when this identifier may be unpicked in part; the
     * partial prompt is offered only then.
     */
    private IEntryField efCanPartiallyUnpick;
    private IEntryField efCatchEnaFlg;
    private IEntryField efCatchQty;
    private IWidgetActionValidator actCatchQty;
    private IEntryField efClientId;
    private IEntryField efCodVal;
    private IWidgetActionValidator actCodVal;
    private IEntryField efColNam;
    private IEntryField efDestColNam;
    private IEntryField efDestLoc;
    private IEntryField efDestLodNum;
    private IEntryField efDestSubNum;
    /**
     * Set to "0" or "1" while the identifier is resolved; when "1" and the part is not mixed, the
     * part attributes and quantity are loaded from inventory.
     */
    private IEntryField efDisplay;
    /**
     * Destination load, typed by the user or filled by the next-number key while this field has
     * focus.
     */
    private IEntryField efDstLod;
    private IWidgetActionValidator actDstLod;
    private IEntryField efDstSub;
    private IEntryField efDtlNum;
    /**
     * Marks an unpick in progress: "1" on form entry and after a rejected identifier, "0" after
     * back or a failed done.
     */
    private IEntryField efInProg;
    private IEntryField efInvtId;
    private IWidgetActionValidator actInvtId;
    /**
     * "1" when only part of the identifier moves; onFormExit recomputes it from the quantities
     * before choosing the second move.
     */
    private IEntryField efIsPartial;
    private IEntryField efLodLvl;
    private IEntryField efLodNum;
    private IEntryField efLotEnaFlg;
    private IEntryField efLotFlg;
    private IEntryField efLotNum;
    private IWidgetActionValidator actLotNum;
    /**
     * "1" when the identifier holds more than one part; it widens partial unpick and narrows the
     * quantity sums by the part attributes.
     */
    private IEntryField efMixedPart;
    /**
     * "1" when the destination must be created, meaning the destination field was empty or its
     * lookup failed; "0" when it names existing inventory.
     */
    private IEntryField efNewDst;
    /**
     * Holds "lodnum" only while the destination field has focus, which is the one time the
     * next-number key generates a number.
     */
    private IEntryField efNumCod;
    private IEntryField efOrgEnaFlg;
    private IEntryField efOrgCod;
    private IWidgetActionValidator actOrgCod;
    private IEntryField efOrgFlg;
    private IEntryField efPrtClientId;
    private IEntryField efPrtNum;
    private IEntryField efPrtnumInd;
    private IWidgetActionValidator actPrtNum;
    private IEntryField efRevEnaFlg;
    private IEntryField efRevFlg;
    private IEntryField efRevLvl;
    private IWidgetActionValidator actRevLvl;
    private IEntryField efSerLvl;
    private IEntryField efSerNum;
    private IEntryField efSerNumPrtlMov;
    /**
     * Full quantity available on the identifier, filled together with the unit quantity; comparing
     * the two decides whole or partial.
     */
    private IEntryField efSrcQty;
    private IEntryField efStoLoc;
    private IEntryField efSubNum;
    private IEntryField efSupEnaFlg;
    private IEntryField efSupNum;
    private IWidgetActionValidator actSupNum;
    /**
     * Destination load returned by the first move when no destination was typed; the second move
     * and the serial transfer use it.
     */
    private IEntryField efTempDstLod;
    /**
     * Reset to "0" before the serial confirmation form; the serial-transfer step after the first
     * move runs only when it reads "1".
     */
    private IEntryField efTrnsfrSerNum;
    private IEntryField efUntQty;
    private IWidgetActionValidator actUntQty;
    /**
     * Unit passed to the catch-quantity form, derived from the load level.
     */
    private IEntryField efCapUom;
    private IEntryField efWipFlg;
    /**
     * "1" tells a calling unload-trailer flow to resume; set by back and by the vehicle-limit
     * override.
     */
    private IEntryField efBackToUnload;
    private ICommand cmdFkeyBack;
    private ICommand cmdFkeyDone;
    private ICommand cmdFkeyNextNum;
    private ICommand cmdFkeyItmDtl;
    private ICommand cmdFkeyOvrdVehLodLim;
    private IEntryField efUomCod;
    private IWidgetActionValidator actUomCod;
    /**
     * Footprint code returned by the quantity-capture form and passed to the unit conversion.
     */
    private IEntryField efFtpcod;
    private ICommand cmdFkeyQtyCapture;
    /**
     * Total units after converting the entered quantity and unit; used as srcqty in the move and
     * as untqty in the confirmation.
     */
    private IEntryField efTotEntqty;
    /**
     * Field initializers run after the superclass constructor, so session is read once that
     * constructor has finished; the object is looked up by the "WMDMTF" key.
     */
    public CWmdMtfUtil wmdMtf = 
    		(CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
    
    /**
     * Set when the quantity-capture form returns values; the next entry into the quantity field
     * then keeps those values instead of recomputing the sum, and clears the flag.
     */
    private boolean flagForQtyCapture = false;
    /**
     * Warehouse and device codes read once in the constructor; devCod also serves as the storage
     * location of the device in queries and moves.
     */
    private String whId;
    private String devCod;
    /**
     * Filter clauses beginning " and ..." for the first move: the destination exit handler starts
     * them, and onFormExit adds attributes and then reuses the buffer for the second move.
     */
    private StringBuffer cmdArgs1;
    /**
     * Holds the first move command in onFormExit; the attribute validation handlers also rebuild
     * it as a scratch query.
     */
    private StringBuffer cmdArgs2;
    /**
     * Scratch buffer for the level and total queries in the identifier exit handler.
     */
    private StringBuffer cmdArgs3;
    /**
     * Identifier filter shared by the level query and the total query; it is always assigned
     * because the column name has already been narrowed to the three known names.
     */
    private String load_str;
    /**
     * Pack and case quantities read for mixed parts in the part-number exit; only the
     * serialization move uses them.
     */
    private String untPak;
    private String untCas;
    /**
     * Number of distinct subs on the load of a scanned sub. A value of 1 makes the unpick move the
     * whole load; a larger value moves only the sub. It keeps its previous value if the count
     * query fails.
     */
    private int noOfCasesInLoad;
    
    /**
	 * Constructor: Initialize action class attribute objects.
	 * 
	 * @param disp
	 *            IDisplay Object
	 * @throws Exception
	 */
	public UndirUnpick(IDisplay disp) throws Exception
	{
		// The parent constructor must run first; display, session and frmMain are used from here
		// on.
		super(disp);
		
		// The form name is also the prefix of its display variables, such as
		// UNDIR_UNPICK.catch_qty in the catch handler and UNDIR_UNPICK.lodnum in onFormExit.
		frmMain = display.createForm("UNDIR_UNPICK");
		
		actUndirUnpick = new UndirUnpickActions();
		frmMain.addWidgetAction(actUndirUnpick);
		frmMain.setTitle("ttlUnpick");
		segDef = frmMain.createSegment("segDef",false);
		// Hidden fields carry state between the handlers and are never shown to the user.
		efDtlNum = segDef.createEntryField("dtlnum");
		efDtlNum.setVisible(false);
		efLodNum = segDef.createEntryField("lodnum");
		efLodNum.setVisible(false);
		efSupEnaFlg = segDef.createEntryField("sup_ena_flg");
		efSupEnaFlg.setVisible(false);
		efDestColNam = segDef.createEntryField("dest_colnam");
		efDestColNam.setVisible(false);
		efWipFlg = segDef.createEntryField("wipflg");
		efWipFlg.setVisible(false);
		efOrgFlg = segDef.createEntryField("orgflg");
		efOrgFlg.setVisible(false);
		efStoLoc = segDef.createEntryField("stoloc");
		efStoLoc.setVisible(false);
		efCanPartiallyUnpick = segDef.createEntryField("can_partially_unpick");
		efCanPartiallyUnpick.setVisible(false);
		efDestLodNum = segDef.createEntryField("dest_lodnum");
		efDestLodNum.setVisible(false);
		efColNam = segDef.createEntryField("colnam");
		efColNam.setVisible(false);
		efLodLvl = segDef.createEntryField("lodlvl");
		efLodLvl.setVisible(false);
		efDisplay = segDef.createEntryField("display");
		efDisplay.setVisible(false);
		efSrcQty = segDef.createEntryField("srcqty");
		efSrcQty.setVisible(false);
		efMixedPart = segDef.createEntryField("mixed_part");
		efMixedPart.setVisible(false);
		efLotEnaFlg = segDef.createEntryField("lot_ena_flg");
		efLotEnaFlg.setVisible(false);
		efDestSubNum = segDef.createEntryField("dest_subnum");
		efDestSubNum.setVisible(false);
		efNewDst = segDef.createEntryField("newdst");
		efNewDst.setVisible(false);
		efRevFlg = segDef.createEntryField("revflg");
		efRevFlg.setVisible(false);
		efTempDstLod = segDef.createEntryField("tempdstlod");
		efTempDstLod.setVisible(false);
		efSerLvl = segDef.createEntryField("ser_lvl");
		efSerLvl.setVisible(false);
		efNumCod = segDef.createEntryField("numcod");
		efNumCod.setVisible(false);
		efRevEnaFlg = segDef.createEntryField("rev_ena_flg");
		efRevEnaFlg.setVisible(false);
		efIsPartial = segDef.createEntryField("isPartial");
		efIsPartial.setVisible(false);
		efDestLoc = segDef.createEntryField("dest_loc");
		efDestLoc.setVisible(false);
		efLotFlg = segDef.createEntryField("lotflg");
		efLotFlg.setVisible(false);
		efSerNum = segDef.createEntryField("ser_num");
		efSerNum.setVisible(false);
		efSubNum = segDef.createEntryField("subnum");
		efSubNum.setVisible(false);
		efDstSub = segDef.createEntryField("dstsub");
		efDstSub.setVisible(false);
		efClientId = segDef.createEntryField("client_id");
		efClientId.setVisible(false);
		efTrnsfrSerNum = segDef.createEntryField("trnsfrsernum");
		efTrnsfrSerNum.setVisible(false);
		efSerNumPrtlMov = segDef.createEntryField("sernum_prtlmov");
		efSerNumPrtlMov.setVisible(false);
		efCatchEnaFlg = segDef.createEntryField("catch_ena_flg");
		efCatchEnaFlg.setVisible(false);
		efInProg = segDef.createEntryField("inprog");
		efInProg.setVisible(false);
		efOrgEnaFlg = segDef.createEntryField("org_ena_flg");
		efOrgEnaFlg.setVisible(false);
		efFtpcod = segDef.createEntryField("ftpcod");
		efFtpcod.setVisible(false);
		efTotEntqty = segDef.createEntryField("tot_entqty");
		efTotEntqty.setVisible(false);
		
		// The identifier is the first required entry; its exit handler fills most of the hidden
		// state the other handlers read.
		efInvtId = segDef.createEntryField("invtid","lblInvtId");
		{
			efInvtId.setEnabled(true);
			efInvtId.setVisible(true);
			efInvtId.setEntryRequired(true);
		}
		actInvtId = new InvtIdActions();
		efInvtId.addWidgetAction(actInvtId);
		efPrtClientId = segDef.createEntryField("prt_client_id","lblClient");
		efPrtNum = segDef.createEntryField("prtnum","lblPrtNum");
		actPrtNum = new PrtNumActions();
		efPrtNum.addWidgetAction(actPrtNum);
		efLotNum = segDef.createEntryField("lotnum","lblLotNum");
		actLotNum = new LotNumActions();
		efLotNum.addWidgetAction(actLotNum);
		efOrgCod = segDef.createEntryField("orgcod","lblOrgCod");
		actOrgCod = new OrgCodActions();
		efOrgCod.addWidgetAction(actOrgCod);
		efRevLvl = segDef.createEntryField("revlvl","lblRevLvl");
		actRevLvl = new RevLvlActions();
		efRevLvl.addWidgetAction(actRevLvl);
		efSupNum = segDef.createEntryField("supnum","lblSupNum");
		actSupNum = new SupNumActions();
		efSupNum.addWidgetAction(actSupNum);
		// Quantity starts editable and optional; the identifier handler locks it unless the unpick
		// is partial.
		efUntQty = segDef.createEntryField("untqty","lblUntQty");
		{
			efUntQty.setEnabled(true);
			efUntQty.setVisible(true);
			efUntQty.setEntryRequired(false);
		}
		actUntQty = new UntQtyActions();
		efUntQty.addWidgetAction(actUntQty);
		
		// The unit field has no caption but is required; its exit converts the quantity into total
		// units.
		efUomCod = segDef.createEntryField("uomcod");
		{
			efUomCod.setEnabled(true);
			efUomCod.setVisible(true);
			efUomCod.setEntryRequired(true);
		}
		
		actUomCod = new UomCodActions();
		efUomCod.addWidgetAction(actUomCod);
		
		efCatchQty = segDef.createEntryField("catch_qty","lblCatchQty");
		actCatchQty = new CatchQtyActions();
		efCatchQty.addWidgetAction(actCatchQty);
		efDstLod = segDef.createEntryField("dstlod","lblDstLod");
		actDstLod = new DstLodActions();
		efDstLod.addWidgetAction(actDstLod);
		lblCanCod = segDef.createStaticText("lblCanCod");
		// Cancel code is required; onFormEntry fills it with the default code.
		efCodVal = segDef.createEntryField("codval");
		{
			efCodVal.setEnabled(true);
			efCodVal.setVisible(true);
			efCodVal.setEntryRequired(true);
		}
		actCodVal = new CodValActions();
		efCodVal.addWidgetAction(actCodVal);
		// Hidden marker field whose "*" setPrtnumIndicator shows when the part number is too long
		// for its field.
		efPrtnumInd = segDef.createEntryField("PrtnumInd");
		{
			efPrtnumInd.setEnabled(false);
			efPrtnumInd.setVisible(false);
		}
		efPrtnumInd.setText("*");
		efCapUom = segDef.createEntryField("capuom");
		efCapUom.setVisible(false);
		efBackToUnload = segDef.createEntryField("backToUnload");
		efBackToUnload.setVisible(false);
		// Each function-key command starts hidden, is bound to the form and then to its key
		// constant.
		cmdFkeyItmDtl = new FkeyItmDtlCommand();
		cmdFkeyItmDtl.setVisible(false);
		frmMain.bind(cmdFkeyItmDtl);
		cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
		cmdFkeyDone = new FkeyDoneCommand();
		cmdFkeyDone.setVisible(false);
		frmMain.bind(cmdFkeyDone);
		cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);
		// The form's built-in cancel is removed, so back leaves through FkeyBackCommand, which
		// first records progress and where to return.
		frmMain.unbind(frmMain.getCancelCommand());
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
		// The default next-number command is replaced by one that only generates a load number
		// while the destination field has focus.
		frmMain.unbind(frmMain.getNextNumberCommand());
		cmdFkeyNextNum = new FkeyNextNumCommand();
		cmdFkeyNextNum.setVisible(false);
		frmMain.bind(cmdFkeyNextNum);
		cmdFkeyNextNum.bind(MtfConstants.VK_FKEY_NEXTNUM);
		// Quantity capture starts disabled; the quantity and unit field entries enable it and
		// their exits disable it again.
		cmdFkeyQtyCapture = new FkeyUoMCommand();
		cmdFkeyQtyCapture.setEnabled(false);
		cmdFkeyQtyCapture.setVisible(false);
		frmMain.bind(cmdFkeyQtyCapture);
		cmdFkeyQtyCapture.bind(WMDConstants.VK_FKEY_UOM);
		
		// The override key stays hidden unless onFormEntry finds the form was reached from trailer
		// unloading with a load limit set.
		cmdFkeyOvrdVehLodLim = new FkeyOvrdVehLodLimCommand();
		{
			cmdFkeyOvrdVehLodLim.setEnabled(false);
			cmdFkeyOvrdVehLodLim.setVisible(false);
		}
		frmMain.bind(cmdFkeyOvrdVehLodLim);
		cmdFkeyOvrdVehLodLim.bind(WMDConstants.VK_FKEY_OVRD_VEH_LOD_LIM_UNLOAD);
		
		whId = display.getVariable("global.wh_id");
		devCod = display.getVariable("global.devcod");
		
		// Buffers start empty so the handlers can append to them even before onFormEntry recreates
		// them.
		cmdArgs1 = new StringBuffer();
		cmdArgs2 = new StringBuffer();
		cmdArgs3 = new StringBuffer();
		
		log.trace("Succesfully instantiated ["
				+ this.getClass().getName() + "] form class.");
	}
	
	/**
	 * Run.
	 */
	public void run() throws XInvalidState, XInvalidRequest,
			XInvalidArg, XFailedRequest, XFormAlreadyOnStack 
	{
		// Hands control to the form; from here the field and form handlers drive all the work.
		frmMain.interact();
	}
	
	/**
	 * Opens the quantity-capture form with the current part, quantity and unit, then copies the
	 * returned quantity, unit and footprint back into this form.
	 */
	private class FkeyUoMCommand extends ACommand 
	{
		private static final long serialVersionUID = 0L;
		
		public FkeyUoMCommand() 
		{
			super("cmdFkeyQtyCapture", "FkeyUoM",
					"lblFkeyQuantityCapture", '9');
		}
		
		/**
		 * Setting the flag first stops UntQtyActions.onFieldEntry from replacing the captured
		 * quantity with the inventory total on the next entry.
		 */
		private void setFieldsFromQuantityCapture() 
		{
			flagForQtyCapture = true;
			efUomCod.setText(display.getVariable
					("QUANTITY_CAPTURE.retuomcod"));
			efUntQty.setText(display.getVariable
					("QUANTITY_CAPTURE.retuntqty"));
			efFtpcod.setText(display.getVariable
					("QUANTITY_CAPTURE.ftpcod"));
		}
		
		public void execute(final IContainer container) 
				throws NullPointerException,
				ClassNotFoundException, XFormAlreadyOnStack, 
				XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
		{
			AFormLogic newFrm = null;
			MocaResults lodStolocRes = session.getGlobalMocaResults();
			
			try
			{
				// Looks up the load and its storage location for the scanned identifier, matching
				// it as a load number or as a sub number; rownum < 2 keeps at most one row.
				lodStolocRes =
						session.executeDSQL("[select invlod.lodnum, " +
								"        invlod.stoloc " +
								"    from invlod " +
								"   join invsub " +
								"     on invlod.lodnum = invsub.lodnum " +
								"  where (invlod.lodnum = '" +
								escapeQuotes(efInvtId.getText()) + "' " +
								"    or invsub.subnum = '" +
								escapeQuotes(efInvtId.getText()) + "') " +
								"   and invlod.wh_id = '" +
								display.getVariable("global.wh_id") + "' " +
								"   and rownum < 2 ]");
				// Any MocaException, such as a query that finds no rows, goes to the catch and
				// blanks both variables, so the capture form still opens.
				lodStolocRes.next();
				display.setVariable
						("QUANTITY_CAPTURE.lodnum", lodStolocRes.getString("lodnum"));
				display.setVariable
						("QUANTITY_CAPTURE.stoloc", lodStolocRes.getString("stoloc"));
			}
			catch(MocaException e) 
			{
				display.setVariable("QUANTITY_CAPTURE.lodnum", "");
				display.setVariable("QUANTITY_CAPTURE.stoloc", "");
			}
			// The current unit is passed twice, as uomcod and as tempuomcod, next to the current
			// quantity as tempqty.
			display.setVariable("QUANTITY_CAPTURE.prtnum",
					efPrtNum.getText());
			display.setVariable("QUANTITY_CAPTURE.prt_client_id",
					efPrtClientId.getText());
			display.setVariable("QUANTITY_CAPTURE.uomcod",
					efUomCod.getText());
			display.setVariable("QUANTITY_CAPTURE.tempqty",
					efUntQty.getText());
			display.setVariable("QUANTITY_CAPTURE.tempuomcod",
					efUomCod.getText());
			// The ret* variables are read after run returns, so the capture form must have set
			// them before it closes.
			newFrm = display.createFormLogic("QUANTITY_CAPTURE",
					MtfConstants.EFlow.SHOW_FORM);
			newFrm.run();
			setFieldsFromQuantityCapture();
		}
	}
	
	private class FkeyBackCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;
		
		public FkeyBackCommand()
		{
			super("cmdFkeyBack","FkeyBack", "lblFkeyBack", '1');
		}
		
		/**
		 * Execute fkey back command processing.
		 */
		
		public void execute(final IContainer container)
				throws XFormAlreadyOnStack
		{
			// Marks the unpick as no longer in progress before leaving.
			efInProg.setText("0");
			// Only when this form was reached from trailer unloading does it flag the return to
			// that flow; any other previous form leaves the flag as it is.
			if( display.getVariable("INIT_POLICIES.prvfrm").equals(
					"UNDIR_UNLOAD_TRAILER") )
			{
				efBackToUnload.setText("1");
			}
			frmMain.formBack();
		}
	}
	
	/**
	 * Done moves to putaway only when the device already carries a load; otherwise the lookup
	 * fails and the form stays, marked as not in progress.
	 */
	private class FkeyDoneCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;
		
		/**
		 * Constructor of FkeyDoneCommand.
		 */
		public FkeyDoneCommand()
		{
			super("cmdFkeyDone","FkeyDone", "lblFkeyDone",
			        '6');
		}
				
		public void execute(final IContainer container)
		        throws NullPointerException, ClassNotFoundException,
		        XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
		        XInvalidArg, XFailedRequest
		{			
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			try
			{
				rs = null;
				// Any load whose location equals the device code is on the device; with no rows a
				// MocaException goes to the catch.
				rs = session.executeDSQL(
						"[select 'x' " +
						"   from invlod " +
						"  where stoloc = '" + devCod + "' " +
						"   and wh_id  = '" + whId + "']");
				rs.next();
				
				// Putaway is told which form it came from and the activity code to record.
				display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_UNPICK");
				display.setVariable("INIT_POLICIES.active_actcod","UPCK");
	
				newFrm = display.createFormLogic("PUTAWAY_LOAD");
				newFrm.run();
			}			
			catch (MocaException e)
			{
				efInProg.setText("0");
			}
		}
	}
	
	/**
	 * Fills the destination load with a newly generated load number, but only while the
	 * destination field has focus.
	 */
	private class FkeyNextNumCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;
		
		/**
		 * Constructor of FkeyNextNumCommand.
		 */
		public FkeyNextNumCommand()
		{
			super("cmdFkeyNextnum","FkeyNextnum", "lblFkeyNextNum", '3');
		}
		
		/**
		 * Execute fkey nextnum command processing.
		 */
		public void execute(final IContainer container)
		{
			MocaResults rs = session.getGlobalMocaResults();
			
			// efNumCod is "lodnum" only between the destination field's entry and exit, so
			// pressing the key elsewhere does nothing.
			if ( efNumCod.getText().equals("lodnum") )
			{
				try
				{
					rs = session.executeDSQL(
							"generate next number " +
							"   where numcod = 'lodnum'");
					rs.next();
					
					efDstLod.setText(
								rs.getString("nxtnum"));					
				}
				catch(MocaException e)
				{
					display.beep();
					// A failed number generation leaves the destination field unchanged and waits
					// for a key.
					frmMain.promptMessageAnyKey(
							"errGeneratingLoadNumber");
				}
			}
		}
	}
	private class FkeyItmDtlCommand extends ACommand 
	{
		private static final long serialVersionUID = 0L;
		
		public FkeyItmDtlCommand() 
		{
			super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
		}
		
		/** {@inheritDoc} */
		@Override
		public void execute(final IContainer _container) 
				throws NullPointerException, ClassNotFoundException,
				XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
				XInvalidArg, XFailedRequest, MocaException
		{
			// The part and client are set as variables after the item-detail form is created but
			// before it runs.
			AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
			
			display.setVariable("ITEM_DETAIL.prt_num", efPrtNum.getText());
			display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());
			
			newForm.run();
		}
	}
	
	/**
	 * Adds a vehicle load-limit override and returns to trailer unloading; it acts only when this
	 * form was reached from that flow.
	 */
	private class FkeyOvrdVehLodLimCommand extends ACommand 
	{
		private static final long serialVersionUID = 0L;
		
		public FkeyOvrdVehLodLimCommand() 
		{
			super("cmdFkeyVehLimOverride", "FkeyOvrdVehLodLim",
					"lblFkeyOvrdVehLodLim", '9');
		}
		
		public void execute(final IContainer container) 
				throws NullPointerException, ClassNotFoundException,
				XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
				XInvalidArg, XFailedRequest, MocaException 
		{
			AFormLogic newFrm = null;
			
			if ( display.getVariable("INIT_POLICIES.prvfrm").equals(
						"UNDIR_UNLOAD_TRAILER") ) 
			{
				// A 0 answer is taken as declining and returns with nothing changed; the partial
				// prompt elsewhere treats 1 as yes.
				if ( frmMain.promptMessageYN(
						"dlgOkToOvrdVehLodLim") == 0 ) 
				{
					return;
				}
				
				try
				{	
					/* Add the vehicle load limit override */	
					CVehLodLimit.addVehLodLimitOverride(
							session, display);
					// Set only after the override is added, so the unload flow knows to resume.
					efBackToUnload.setText("1");
				} 
				catch (MocaException e)
				{
					display.beep();
					frmMain.displayErrorMessage();
					log.trace("Unable to add a veh_lod_limit_ovrd " +
							"device context entry for" + 
							" devcod '" + display.getVariable
							("global.devcod") + "' and wh_id '" +
							display.getVariable("global.wh_id") + "'."); 
					// On failure a fresh unpick form runs first; when it returns, control still
					// goes on to trailer unloading below.
					newFrm = display.createFormLogic("UNDIR_UNPICK");
					newFrm.run();
				}
				newFrm = display.createFormLogic("UNDIR_UNLOAD_TRAILER");
				newFrm.run();
			}
		}
	}
	
	/**
	 * Entering the catch-quantity field opens the catch-quantity capture form and then locks this
	 * field, so it can only be filled through that form.
	 */
	private class CatchQtyActions extends CWidgetActionAdapter 
	{		
		/**
		 * On field entry
		 */
		@Override
		public boolean onFieldEntry(IInteractiveWidget ef) throws Exception 
		{
			AFormLogic newFrm = null;
			// Capture unit by load level: "L" gives "PA", "S" gives "CS", and any other value,
			// empty included, gives "EA". For example a load level of "S" passes "CS".
			if (efLodLvl.getText().compareTo("L") == 0)
			{
				efCapUom.setText("PA");
			}
			else if (efLodLvl.getText().compareTo("S") == 0)
			{
				efCapUom.setText("CS");
			}
			else 
			{
				efCapUom.setText("EA");
			}
			
			display.setVariable("CATCH_QTY_CAP.prt_client_id",
					display.getVariable("UNDIR_UNPICK.prt_client_id"));
			display.setVariable("CATCH_QTY_CAP.prtnum",
					display.getVariable("UNDIR_UNPICK.prtnum"));
			display.setVariable("CATCH_QTY_CAP.current_num", "1");
			display.setVariable("CATCH_QTY_CAP.barcod_flg", "0");
			// The unit quantity is passed both as the quantity and as the total to capture.
			display.setVariable("CATCH_QTY_CAP.untqty",
					display.getVariable("UNDIR_UNPICK.untqty"));
			display.setVariable("CATCH_QTY_CAP.capuom", efCapUom.getText());
			display.setVariable("CATCH_QTY_CAP.totqty",
					display.getVariable("UNDIR_UNPICK.untqty"));
			display.setVariable("CATCH_QTY_CAP.orig_frm", "UNDIR_UNPICK");
			newFrm = display.createFormLogic("CATCH_QTY_CAP",
											MtfConstants.EFlow.SHOW_FORM);
			
			newFrm.run();
			
			String catchQtyField = "UNDIR_UNPICK.catch_qty";
			((IInteractiveWidget)display.getEntryField(catchQtyField)).loseFocus();
			display.getEntryField(catchQtyField).setEnabled(false);			
			return true;
		}
	}
	
	/**
	 * Accepts the cancel code only if a code with rftflg = 1 matches it; otherwise beeps, shows an
	 * error and keeps focus on the field.
	 */
	private class CodValActions extends CWidgetActionAdapter 
	{		
		/**
		 * On field exit
		 */
		
		public boolean onFieldExit(IInteractiveWidget ef) throws Exception 
		{
			MocaResults rs = session.getGlobalMocaResults();
			try
			{
				rs = null;
				rs = session.executeDSQL("[select codval " +
						"   from cancod " +
						"  where rftflg = 1 " +
						"    and codval = '" + escapeQuotes(efCodVal.getText()) + "' ]");
				rs.next();
				
				return true;				
			}
			catch(MocaException e)
			{
				display.beep();
				frmMain.displayMessage("errInvalidCancod");
				return false;
			}
						
		}
	}
	
	/**
	 * Validates the destination load and records it as " and ..." clauses in cmdArgs1 for the
	 * first move.
	 */
	private class DstLodActions extends CWidgetActionAdapter 
	{
		/**
		 * On field entry.
		 */
		public boolean onFieldEntry(IInteractiveWidget ef) throws Exception 
		{
			// Enables the next-number key while this field has focus.
			efNumCod.setText("lodnum");			
			return true;
		}
		
		/**
		 * On field exit.
		 */
		
		public boolean onFieldExit(IInteractiveWidget ef) throws Exception 
		{
			MocaResults rs = session.getGlobalMocaResults();			
			
			// Clears any clauses from an earlier exit, so leaving the field again does not stack
			// duplicates.
			cmdArgs1.setLength(0);
			
			if ( efDstLod.getText().length() > 0 )
			{
				try
				{
					rs = null;
					// Resolves the typed destination to its location and column; an unknown
					// identifier throws and is handled as a new destination in the catch.
					rs = session.executeDSQL(
							"get translated inventory identifier " +
							"   where id    = '" + escapeQuotes(efDstLod.getText()) + "' " +
							"     and wh_id = '" + whId + "'");
					rs.next();
					
					efNewDst.setText("0");
					efDestLoc.setText(rs.getString("stoloc"));
					efDestColNam.setText(rs.getString("colnam"));
					
					// An existing destination must be at PERM-SHP-LOC; anything else is rejected
					// and focus stays on the field.
					if ( efDestLoc.getText().compareTo("PERM-SHP-LOC") != 0 )
					{
						display.beep();
						frmMain.promptMessageAnyKey(
								"errDstLodNotInShpLoc");
						return false;
					}
					else if (efDestLoc.getText().compareTo("PERM-SHP-LOC") == 0)
					{
						// A destination load adds a dstlod clause and keeps its load number; a
						// destination sub adds a dstsub clause and keeps its sub number.
						if (efDestColNam.getText().compareTo("lodnum") == 0)
						{
							cmdArgs1.append(" and dstlod = '" + 
									escapeQuotes(efDstLod.getText()) + "' ");
							efDestLodNum.setText
								(rs.getString("lodnum"));
						}
						else if (efDestColNam.getText().compareTo
								("subnum") == 0)
						{
							efDestSubNum.setText
								(rs.getString("subnum"));
							cmdArgs1.append(" and dstsub = '" + 
									escapeQuotes(efDstLod.getText()) + "' ");
						}
					}
				}
				catch(MocaException e)
				{					
					// An identifier that does not resolve becomes a new destination load: newdst =
					// 1 and the destination column "lodnum".
					cmdArgs1.append(" and newdst = 1 ");
					
					efNewDst.setText("1");
					efDestColNam.setText("lodnum");					
				}
			}
			else
			{
				// An empty destination asks the move to create one, passing the source quantity
				// when it is known.
				cmdArgs1.append(" and newdst = 1 ");
				
				if (efSrcQty.getText().length() > 0)
            	{
            		cmdArgs1.append(" and srcqty = " + 
            				efSrcQty.getText());
            	} 
			}
			
			// Clearing the code stops the next-number key from acting once focus leaves this
			// field.
			efNumCod.clear();
			return true;
		}
	}
	
	/**
	 * Resolves the scanned identifier, checks that it is picked and whether it holds mixed parts,
	 * decides whether partial unpick is possible, and sets each field's state and values.
	 */
	private class InvtIdActions extends CWidgetActionAdapter 
	{		
		/**
		 * On field exit.
		 */
		
		public boolean onFieldExit(IInteractiveWidget ef) throws Exception 
		{
			MocaResults rs = session.getGlobalMocaResults();
			
			// Flags and part fields are reset before each lookup so nothing from a previous
			// identifier carries over.
			efIsPartial.setText("0");
			efMixedPart.setText("0");
			efNewDst.setText("0");
			efCanPartiallyUnpick.setText("0");
			
			efPrtNum.clear();
			efPrtnumInd.setVisible(false);
			efPrtClientId.clear();
			efLotNum.clear();
			efOrgCod.clear();
			efRevLvl.clear();
			efSupNum.clear();
			efCatchQty.clear();
			efUntQty.clear();
			
			if ( efInvtId.getText().length() > 0 )
			{
				try
				{
					rs = null;
					// Translation gives the column the identifier matched and its load, sub and
					// detail numbers and location; failure rejects the identifier.
					rs = session.executeDSQL(
							"get translated inventory identifier " +
							"    where id    = '" + escapeQuotes(efInvtId.getText()) + "' " +
							"      and wh_id = '" + whId + "'");
					rs.next();
					
					efColNam.setText(rs.getString("colnam"));
					efStoLoc.setText(rs.getString("stoloc"));
					efLodNum.setText(rs.getString("lodnum"));
					efSubNum.setText(rs.getString("subnum"));
					efDtlNum.setText(rs.getString("dtlnum"));
				}
				catch(MocaException e)
				{
					display.beep();
					frmMain.promptMessageAnyKey(
							"errInvalidInvtid");
					return false;
				}
				
				// Column names are narrowed: "subucc" and "traknm" count as subnum, "loducc" as
				// lodnum, and anything other than lodnum, subnum or dtlnum is rejected, so every
				// later branch sees one of those three.
				if ((efColNam.getText().compareTo("subucc") == 0)
						|| (efColNam.getText().compareTo("traknm") == 0))
				{
					efColNam.setText("subnum");
				}
				else if (efColNam.getText().compareTo("loducc") == 0)
				{
					efColNam.setText("lodnum");
				}
				else if ((efColNam.getText().compareTo("lodnum") != 0)
						&& (efColNam.getText().compareTo("subnum") != 0)
						&& (efColNam.getText().compareTo("dtlnum") != 0))
				{
					display.beep();
					frmMain.promptMessageAnyKey(
							"errInvalidInvtid");
					return false;
				}
				
				try
				{
					rs = null;
					// A detail on the load with no work reference rejects the identifier as not
					// picked; a MocaException, such as when no rows are found, means there is none
					// and processing continues.
					rs = session.executeDSQL(
							"list inventory " +
							"	where lodnum = '" + escapeQuotes(efLodNum.getText()) + "' " +
							"	and invdtl.wrkref is null");
					rs.next();
					
					display.beep();
					frmMain.promptMessageAnyKey("errIdNotPicked");
					frmMain.clearForm();
					efInProg.setText("1");
					efPrtnumInd.setText("*");
					return false;
				}
				catch(MocaException e)
				{
				}
				
				try
				{
					rs = null;
					// A successful mixed-part check sets the flag; a failure leaves it "0".
					rs = session.executeDSQL(
							"check rf inventory for mixed part " +
							"	where wh_id  = '" + whId + "' " +
							"	and invtid = '" + escapeQuotes(efInvtId.getText()) + "'");
					rs.next();
					
					efMixedPart.setText("1");
				}
				catch(MocaException e)
				{
				}
				
				// Reads the load and serial levels of one detail of the identifier's part through
				// the part master for this warehouse.
				cmdArgs3 = new StringBuffer(
						"[select distinct " +
						"        prtmst_view.lodlvl, " +
						"        prtmst_view.ser_lvl, " +
						"        invdtl.untqty " +
						"   from invdtl, " +
						"        invsub, " +
						"        invlod, " +
						"        prtmst_view " +
						"  where invlod.lodnum        = invsub.lodnum " +
						"    and invsub.subnum        = invdtl.subnum " +
						"    and invdtl.prtnum        = prtmst_view.prtnum " +
						"    and invdtl.prt_client_id = prtmst_view.prt_client_id " +
						"    and invlod.wh_id         = prtmst_view.wh_id_tmpl " +
						"    and invlod.wh_id         = '" + whId + "'" +
						"    and rownum               < 2 ");
				
				if (efColNam.getText().compareTo("lodnum") == 0)
				{
					load_str = " and invlod.lodnum = '" + escapeQuotes(efLodNum.getText()) + "'";
				}
				else if (efColNam.getText().compareTo("subnum") == 0)
				{
					load_str = " and invsub.subnum = '" + escapeQuotes(efSubNum.getText()) + "'";
				}
				else if (efColNam.getText().compareTo("dtlnum") == 0)
				{
					load_str = " and invdtl.dtlnum = '" + escapeQuotes(efDtlNum.getText()) + "'";
				}
				cmdArgs3.append(load_str);
				cmdArgs3.append(']');
				
				try
				{
					rs = null;
								
					rs = session.executeDSQL(cmdArgs3.toString());
					rs.next();
					
					efLodLvl.setText(rs.getString("lodlvl"));
					efSerLvl.setText(rs.getString("ser_lvl"));
					// The second query sums the unit quantity over the identifier. rs keeps this
					// row, and the partial prompt and the mixed-part fill below read untqty from
					// it.
					cmdArgs3 = new StringBuffer(
							"[select sum(invdtl.untqty) untqty " +
							"  from invdtl, " +
							"       invsub, " +
							"       invlod, " +
							"       prtmst_view " +
							" where invlod.lodnum        = invsub.lodnum " +
							"   and invsub.subnum        = invdtl.subnum " +
							"   and invdtl.prtnum        = prtmst_view.prtnum " +
							"   and invdtl.prt_client_id = prtmst_view.prt_client_id " +
							"   and invlod.wh_id         = prtmst_view.wh_id_tmpl " +
							"   and invlod.wh_id         = '" + whId + "'");
					
					cmdArgs3.append(load_str);
					cmdArgs3.append(']');
					rs = null;
					rs = session.executeDSQL(cmdArgs3.toString());
					rs.next();
					
					cmdArgs3 = new StringBuffer();	
				}
				catch (MocaException e)
				{
					// If either query fails, the error is shown and the identifier is not
					// accepted.
					frmMain.displayErrorMessage(e);
					return false;
				}
				
				// Partial unpick is allowed as follows. Level "S" allows it when scanned by load,
				// or by sub with a serial level other than "D". Level "D" allows it when scanned
				// by load or sub. Level "L" allows it unless scanned by detail. A mixed part
				// always allows it. For example "S" scanned by detail stays "0" unless mixed.
				if (efLodLvl.getText().compareTo("S") == 0)
				{	
					if (efColNam.getText().compareTo("subnum") != 0)
					{
						if (efColNam.getText().compareTo("dtlnum") != 0)
						{
							efCanPartiallyUnpick.setText("1");
						}					
					}
					else if (efSerLvl.getText().compareTo("D") != 0)
					{
						efCanPartiallyUnpick.setText("1");
					}
				}
				
				if (efLodLvl.getText().compareTo("D") == 0)
				{
					if (efColNam.getText().compareTo("dtlnum") != 0)
					{
						efCanPartiallyUnpick.setText("1");
					}
				}
				
				if (efMixedPart.getText().equals("1"))
				{
					efCanPartiallyUnpick.setText("1");
				}
				
				if (efLodLvl.getText().compareTo("L") == 0)
				{
					if (efColNam.getText().compareTo("dtlnum") != 0)
					{
						efCanPartiallyUnpick.setText("1");
					}
				}
				
				if (efCanPartiallyUnpick.getText().equals("1"))
				{
					// The prompt is skipped when the total is 1 or less, because then there is
					// nothing to split; the unpick stays whole.
					if (rs.getInt("untqty") > 1)
					{
						// Answering yes marks the unpick partial and opens the destination. The
						// level must then match the scan: "S" needs a sub or detail, "D" needs a
						// detail, and "L" refuses a detail. For example an "S" part scanned by
						// load clears the form and asks for the sub.
						if (frmMain.promptMessageYN("dlgOkToUnpickPartial") == 1)
						{
							efDstLod.setEnabled(true);
							efDstLod.setVisible(true);
							efDstLod.setEntryRequired(false);
							efDisplay.setText("0");
							efIsPartial.setText("1");
							
							if (efLodLvl.getText().equals("S")
								&& !efColNam.getText().equals("subnum")
								&& !efColNam.getText().equals("dtlnum"))
							{
								frmMain.promptMessageAnyKey("errSubnumRequired");
								frmMain.clearForm();
								efInProg.setText("1");
								efPrtnumInd.setText("*");
								return false;
							}
							else if (efLodLvl.getText().equals("D")
								&& !efColNam.getText().equals("dtlnum"))
							{
								frmMain.promptMessageAnyKey("errDtlnumRequired");
								frmMain.clearForm();
								efInProg.setText("1");
								efPrtnumInd.setText("*");
								return false;
							}
							else if (efLodLvl.getText().equals("L")
								&& efColNam.getText().equals("dtlnum"))
							{
								frmMain.promptMessageAnyKey("errLodnumRequired");
								frmMain.clearForm();
								efInProg.setText("1");
								efPrtnumInd.setText("*");
								return false;
							}
							
						}
						else
						{
							// Answering no leaves the unpick whole.
							efDisplay.setText("1");
						}
					}					
				}
				
				// Not partial: the whole identifier moves, so quantity and unit stay visible but
				// locked in every load-level case below.
				if (efIsPartial.getText().equals("0"))
				{
					efUntQty.setEnabled(false);
					efUntQty.setVisible(true);
					efUntQty.setEntryRequired(false);
					
					efUomCod.setEnabled(false);
					efUomCod.setVisible(true);
					efUomCod.setEntryRequired(false);
					
					if (efLodLvl.getText().equals("L"))
					{
						if (efSerLvl.getText().equals("D"))
						{
							efUntQty.setEnabled(false);
							efUntQty.setVisible(true);
							efUntQty.setEntryRequired(false);
							
							efUomCod.setEnabled(false);
							efUomCod.setVisible(true);
							efUomCod.setEntryRequired(false);
						}
						else if (efSerLvl.getText().equals("S")
							&& efColNam.getText().equals("lodnum"))
						{
							efUntQty.setEnabled(false);
							efUntQty.setVisible(true);
							efUntQty.setEntryRequired(false);
							
							efUomCod.setEnabled(false);
							efUomCod.setVisible(true);
							efUomCod.setEntryRequired(false);
						}
					}
					
					if (efLodLvl.getText().equals("S"))
					{
						if (efColNam.getText().equals("lodnum"))
						{
							efUntQty.setEnabled(false);
							efUntQty.setVisible(true);
							efUntQty.setEntryRequired(false);
							
							efUomCod.setEnabled(false);
							efUomCod.setVisible(true);
							efUomCod.setEntryRequired(false);
						}
						else if (efSerLvl.getText().equals("D"))
						{
							efUntQty.setEnabled(false);
							efUntQty.setVisible(true);
							efUntQty.setEntryRequired(false);
							
							efUomCod.setEnabled(false);
							efUomCod.setVisible(true);
							efUomCod.setEntryRequired(false);
						}
					}
					
					if (efLodLvl.getText().equals("D"))
					{
						if (!efColNam.getText().equals("dtlnum"))
						{
							efUntQty.setEnabled(false);
							efUntQty.setVisible(true);
							efUntQty.setEntryRequired(false);
							
							efUomCod.setEnabled(false);
							efUomCod.setVisible(true);
							efUomCod.setEntryRequired(false);
						}
					}
				}
				else
				{
					// Partial: the user may change both the quantity and the unit.
					efUntQty.setEnabled(true);
					efUntQty.setVisible(true);
					efUntQty.setEntryRequired(false);
					
					efUomCod.setEnabled(true);
					efUomCod.setVisible(true);
					efUomCod.setEntryRequired(false);
				}
				
				// Attribute and destination fields are opened first, then locked below when the
				// identifier is neither mixed nor partial.
				efPrtNum.setEnabled(true);
				efPrtNum.setVisible(true);
				efPrtNum.setEntryRequired(false);
				
				efPrtClientId.setEnabled(true);
				efPrtClientId.setVisible(true);
				efPrtClientId.setEntryRequired(false);
				
				efLotNum.setEnabled(true);
				efLotNum.setVisible(true);
				efLotNum.setEntryRequired(false);
				
				efRevLvl.setEnabled(true);
				efRevLvl.setVisible(true);
				efRevLvl.setEntryRequired(false);
				
				efOrgCod.setEnabled(true);
				efOrgCod.setVisible(true);
				efOrgCod.setEntryRequired(false);
				
				efSupNum.setEnabled(true);
				efSupNum.setVisible(true);
				efSupNum.setEntryRequired(false);
				
				efCatchQty.setEnabled(true);
				efCatchQty.setVisible(true);
				efCatchQty.setEntryRequired(false);
				
				efDstLod.setEnabled(true);
				efDstLod.setVisible(true);
				efDstLod.setEntryRequired(false);
				
				if ( !(efMixedPart.getText().equals("1"))
						&& efIsPartial.getText().equals("0") )
				{
					efPrtNum.setEnabled(false);
					efPrtNum.setVisible(true);
					efPrtNum.setEntryRequired(false);
					
					efPrtClientId.setEnabled(false);
					efPrtClientId.setVisible(true);
					efPrtClientId.setEntryRequired(false);
										
					efLotNum.setEnabled(false);
					efLotNum.setVisible(true);
					efLotNum.setEntryRequired(false);
					
					efRevLvl.setEnabled(false);
					efRevLvl.setVisible(true);
					efRevLvl.setEntryRequired(false);
					
					efOrgCod.setEnabled(false);
					efOrgCod.setVisible(true);
					efOrgCod.setEntryRequired(false);
					
					efSupNum.setEnabled(false);
					efSupNum.setVisible(true);
					efSupNum.setEntryRequired(false);
					
					efCatchQty.setEnabled(false);
					efCatchQty.setVisible(true);
					efCatchQty.setEntryRequired(false);
					
					efDstLod.setEnabled(false);
					efDstLod.setVisible(true);
					efDstLod.setEntryRequired(false);
				}
				else if ( efMixedPart.getText().equals("1")
						&& efDisplay.getText().equals("1")
						&& efIsPartial.getText().equals("0") )
				{
					efPrtNum.setEnabled(false);
					efPrtNum.setVisible(true);
					efPrtNum.setEntryRequired(false);
					
					efPrtClientId.setEnabled(false);
					efPrtClientId.setVisible(true);
					efPrtClientId.setEntryRequired(false);
					
					efLotNum.setEnabled(false);
					efLotNum.setVisible(true);
					efLotNum.setEntryRequired(false);
					
					efRevLvl.setEnabled(false);
					efRevLvl.setVisible(true);
					efRevLvl.setEntryRequired(false);
					
					efOrgCod.setEnabled(false);
					efOrgCod.setVisible(true);
					efOrgCod.setEntryRequired(false);
					
					efSupNum.setEnabled(false);
					efSupNum.setVisible(true);
					efSupNum.setEntryRequired(false);
					
					efCatchQty.setEnabled(false);
					efCatchQty.setVisible(true);
					efCatchQty.setEntryRequired(false);
					
					efUntQty.setEnabled(false);
					efUntQty.setVisible(true);
					efUntQty.setEntryRequired(false);
					
					efDstLod.setEnabled(false);
					efDstLod.setVisible(true);
					efDstLod.setEntryRequired(false);
								
					efDisplay.setText("0");
					// The whole identifier of several parts is unpicked: its total, read above, is
					// the quantity unpicked and the source quantity.
					efUntQty.setText(Double.toString(rs.getDouble("untqty")));
					efSrcQty.setText(efUntQty.getText());
				}
					
				cmdArgs3 = new StringBuffer(
						"[select invdtl.prtnum, " +
						"        max(invdtl.prt_client_id) prt_client_id, " +
						"        max(invdtl.lotnum) lotnum, " +
						"        max(invdtl.revlvl) revlvl, " +
						"        max(invdtl.orgcod) orgcod, " +
						"        max(invdtl.supnum) supnum, " +
						"        sum(invdtl.untqty) untqty, " +
						"        sum(invdtl.catch_qty) catch_qty, " +
						"        max(prtmst_view.lotflg) lotflg, " +
						"        max(prtmst_view.revflg) revflg, " +
						"        max(prtmst_view.orgflg) orgflg, " +
						"        max(prtmst_view.lodlvl) lodlvl " +
						"    from invdtl, " +
						"        invsub, " +
						"        invlod, " +
						"        prtmst_view  " +
						"  where invdtl.subnum             = invsub.subnum " +
						"    and invsub.lodnum             = invlod.lodnum " +
						"    and prtmst_view.prtnum        = invdtl.prtnum " +
						"    and prtmst_view.prt_client_id = invdtl.prt_client_id " +
						"    and prtmst_view.wh_id         = invlod.wh_id " +
						"    and invlod.wh_id              = '" + whId + "' ");
				
				// efColNam is always one of these three names here, so efDisplay ends as "1" and
				// the lookup below runs exactly when the part is not mixed.
				if (efColNam.getText().equals("lodnum"))
				{
					efDisplay.setText("1");
					cmdArgs3.append("and invlod.lodnum='" + escapeQuotes(efLodNum.getText()) + "'");
				}
				else if (efColNam.getText().equals("subnum"))
				{
					efDisplay.setText("1");
					cmdArgs3.append("and invsub.subnum='" + escapeQuotes(efSubNum.getText()) + "'");
				}
				else if (efColNam.getText().equals("dtlnum"))
				{
					efDisplay.setText("1");
					cmdArgs3.append("and invdtl.dtlnum ='" + escapeQuotes(efDtlNum.getText()) + "'");
				}
				
				// Grouping by part gives one row per part, with maximum attributes and summed
				// quantities; a single-part identifier yields one row.
				cmdArgs3.append(" group by invdtl.prtnum ");
				cmdArgs3.append(']');				
				
				if ( efDisplay.getText().equals("1")
						&& !(efMixedPart.getText().equals("1")) )
				{
					try
					{
						rs = null;
						// Fills the part attributes and sets the unit and source quantity to the
						// full total; a failed lookup leaves the fields empty without a message.
						rs = session.executeDSQL(cmdArgs3.toString());
						rs.next();
						
						efPrtNum.setText(rs.getString("prtnum"));
						setPrtnumIndicator();
						efPrtClientId.setText(rs.getString("prt_client_id"));
						efLotNum.setText(rs.getString("lotnum"));
						efOrgCod.setText(rs.getString("orgcod"));
						efRevLvl.setText(rs.getString("revlvl"));
						efSupNum.setText(rs.getString("supnum"));
						efUntQty.setText(Double.toString(rs.getDouble("untqty")));
						efSrcQty.setText(efUntQty.getText());
						efCatchQty.setText(Double.toString(rs.getDouble("catch_qty")));
					}
					catch(MocaException e)
					{						
					}
					
					try
					{
						rs = null;
						
						// The part's stock unit becomes the default unit; a failure leaves the
						// unit field empty.
						rs = session.executeDSQL(
								"list parts " + "where prtnum = '" 
								+ escapeQuotes(efPrtNum.getText()) + "' and prt_client_id='" 
								+ escapeQuotes(efPrtClientId.getText()) + "' and wh_id = '" 
								+ (display.getVariable("global.wh_id")) + "'");
						
						rs.next();
						efUomCod.setText(rs.getString("stkuom"));					
					}
					catch (MocaException e)
					{}
				}
				// For a scanned sub, counts the subs on its load. Example: a load holding only
				// this sub gives 1, so the unpick moves the whole load.
				if (efColNam.getText().equals("subnum"))
				{
					try
					{
						rs = session.executeDSQL(
								"[ select distinct isb.subnum " +
								"   from invsub isb " +
								"   join invlod il " +
								"     on isb.lodnum = il.lodnum " +
								"  where wh_id = '" + display.getVariable("global.wh_id") + "'" +
								"    and isb.lodnum = '" + 
								escapeQuotes(efLodNum.getText()) + "' ]");
						noOfCasesInLoad = rs.getRowCount();
						return true;
					}
					catch (MocaException ex)
					{
						return true;
					}
				}
				return true;		
			}
			else
			{
				return true;
			}
		}
	}
		
	/**
	 * Accepts the lot only if inventory with this part, client and lot exists inside the scanned
	 * load, sub or detail.
	 */
	private class LotNumActions extends CWidgetActionAdapter 
	{		
		/**
		 * On field exit.
		 */
		
		public boolean onFieldExit(IInteractiveWidget ef) throws Exception 
		{
			MocaResults rs = session.getGlobalMocaResults();
			
			cmdArgs2 = new StringBuffer(
					"list inventory " +
					"   where wh_id         = '" + whId + "'" +
					"     and prtnum        = '" + escapeQuotes(efPrtNum.getText()) + "'" +
					"     and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "'" +
					"     and lotnum        = '" + escapeQuotes(efLotNum.getText()) + "'");
			
			// Separate ifs act like an else chain, since the column holds only one of the three
			// names.
			if ( efColNam.getText().equals("lodnum") )
			{
				cmdArgs2.append(" and lodnum = '" + escapeQuotes(efLodNum.getText()) + "'");
			}
			if ( efColNam.getText().equals("subnum") )
			{
				cmdArgs2.append(" and subnum = '" + escapeQuotes(efSubNum.getText()) + "'");
			}
			if ( efColNam.getText().equals("dtlnum") )
			{
				cmdArgs2.append(" and dtlnum = '" + escapeQuotes(efDtlNum.getText()) + "'");
			}
			try
			{
				rs = null;
				rs = session.executeDSQL(cmdArgs2.toString());
				rs.next();
				
				return true;
			}
			catch(MocaException e)
			{
				frmMain.displayMessage("errInvalidLotnum");
				return false;
			}
		}
	}
	
	/**
	 * Accepts the origin only if inventory with this part, client, lot and origin exists inside
	 * the scanned identifier.
	 */
	private class OrgCodActions extends CWidgetActionAdapter 
	{		
		/**
		 * On field exit
		 */
		
		public boolean onFieldExit(IInteractiveWidget ef) throws Exception 
		{
			MocaResults rs = session.getGlobalMocaResults();			
			cmdArgs2 = new StringBuffer(
					"list inventory " +
					"   where wh_id         = '" + whId + "'" +
					"     and prtnum        = '" + escapeQuotes(efPrtNum.getText()) + "'" +
					"     and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "'" +
					"     and lotnum        = '" + escapeQuotes(efLotNum.getText()) + "'" +
					"     and orgcod        = '" + escapeQuotes(efOrgCod.getText()) + "'");
			
			if ( efColNam.getText().equals("lodnum") )
			{
				cmdArgs2.append(" and lodnum = '" + escapeQuotes(efLodNum.getText()) + "'");
			}
			else if ( efColNam.getText().equals("subnum") )
			{
				cmdArgs2.append(" and subnum = '" + escapeQuotes(efSubNum.getText()) + "'");
			}
			else if ( efColNam.getText().equals("dtlnum") )
			{
				cmdArgs2.append(" and dtlnum = '" + escapeQuotes(efDtlNum.getText()) + "'");
			}
			try
			{
				rs = null;
				rs = session.executeDSQL(cmdArgs2.toString());
				rs.next();
				
				return true;
			}
			catch(MocaException e)
			{
				frmMain.displayMessage("errInvalidOrgcod");
				return false;
			}
		}
	}
	
	/**
	 * Checks the typed part and loads its enable flags and attributes from inside the scanned
	 * identifier; an empty part only refreshes the long-number marker.
	 */
	private class PrtNumActions extends CWidgetActionAdapter 
	{		
		/**
		 * On field exit.
		 */
		
		public boolean onFieldExit(IInteractiveWidget ef) throws Exception 
		{
			MocaResults rs = session.getGlobalMocaResults();
			
			if ( efPrtNum.getText().length() > 0 )
			{
				cmdArgs2 = new StringBuffer(
						"get rf display attributes for unpick " +
						"   where prtnum        = '" + escapeQuotes(efPrtNum.getText()) + "'" +
						"     and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "'" +
						"     and wh_id         = '" + whId + "'");
				
				if ( efColNam.getText().equals("lodnum") )
				{
					cmdArgs2.append(" and lodnum = '" + escapeQuotes(efLodNum.getText()) + "'");
				}
				else if ( efColNam.getText().equals("subnum") )
				{
					cmdArgs2.append(" and subnum = '" + escapeQuotes(efSubNum.getText()) + "'");
				}
				else if ( efColNam.getText().equals("dtlnum") )
				{
					cmdArgs2.append(" and dtlnum = '" + escapeQuotes(efDtlNum.getText()) + "'");
				}
				try
				{
					rs = null;
					rs = session.executeDSQL(cmdArgs2.toString());
					rs.next();
					
					// Each enable flag other than "1" locks its attribute field below; a flag of
					// "1" leaves the field as it was.
					efLotEnaFlg.setText(Integer.toString(rs.getInt("lot_ena_flg")));
					efOrgEnaFlg.setText(Integer.toString(rs.getInt("org_ena_flg")));
					efRevEnaFlg.setText(Integer.toString(rs.getInt("rev_ena_flg")));
					efSupEnaFlg.setText(Integer.toString(rs.getInt("sup_ena_flg")));
					efCatchEnaFlg.setText(Integer.toString(rs.getInt("catch_ena_flg")));
					
					if ( !(efLotEnaFlg.getText().equals("1")) )
					{
						efLotNum.setEnabled(false);
						efLotNum.setVisible(true);
						efLotNum.setEntryRequired(false);
					}
					if ( !(efOrgEnaFlg.getText().equals("1")) )
					{
						efOrgCod.setEnabled(false);
						efOrgCod.setVisible(true);
						efOrgCod.setEntryRequired(false);
					}
					if ( !(efRevEnaFlg.getText().equals("1")) )
					{
						efRevLvl.setEnabled(false);
						efRevLvl.setVisible(true);
						efRevLvl.setEntryRequired(false);
					}
					if ( !(efSupEnaFlg.getText().equals("1")) )
					{
						efSupNum.setEnabled(false);
						efSupNum.setVisible(true);
						efSupNum.setEntryRequired(false);
					}
					if ( !(efCatchEnaFlg.getText().equals("1")) )
					{
						efCatchQty.setEnabled(false);
						efCatchQty.setVisible(true);
						efCatchQty.setEntryRequired(false);
					}
							
				}
				catch(MocaException e)
				{
					frmMain.displayErrorMessage(e);
					return false;
				}
				
				// The second lookup fills the attributes from the first matching inventory row,
				// and for a mixed part also the levels and the pack and case quantities the serial
				// move needs.
				cmdArgs2 = new StringBuffer(
						"list inventory " +
						"	where wh_id  = '" + whId + "'" +
						"	and prtnum = '" + escapeQuotes(efPrtNum.getText()) + "'");
				
				if ( efColNam.getText().equals("lodnum") )
				{
					cmdArgs2.append(" and lodnum = '" + escapeQuotes(efLodNum.getText()) + "'");
				}
				if ( efColNam.getText().equals("subnum") )
				{
					cmdArgs2.append(" and subnum = '" + escapeQuotes(efSubNum.getText()) + "'");
				}
				if ( efColNam.getText().equals("dtlnum") )
				{
					cmdArgs2.append(" and dtlnum = '" + escapeQuotes(efDtlNum.getText()) + "'");
				}
				try
				{						
					rs = null;
					
					rs = session.executeDSQL(cmdArgs2.toString());
					rs.next();
					
					efPrtNum.setText(rs.getString("prtnum"));
					
					setPrtnumIndicator();	
					
					efPrtClientId.setText(rs.getString("prt_client_id"));
					efLotNum.setText(rs.getString("lotnum"));
					efOrgCod.setText(rs.getString("orgcod"));
					efRevLvl.setText(rs.getString("revlvl"));
					efSupNum.setText(rs.getString("supnum"));
					if (efMixedPart.getText().equals("1"))
					{
						efLodLvl.setText(rs.getString("lodlvl"));
						efSerLvl.setText(rs.getString("ser_lvl"));
						untPak = rs.getString("untpak");
						untCas = rs.getString("untcas");
					}
				}
				catch(MocaException e)
				{
					// Only a no-rows error rejects the part; any other error falls through and the
					// part is accepted.
					if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED)
					{
						frmMain.displayMessage("errInvalidPrtnum");
						return false;
					}
				}
			}
			
			setPrtnumIndicator();

			return true;		
		}
	}
	
	/**
	 * Accepts the revision only if inventory with this part, client, lot, origin and revision
	 * exists inside the scanned identifier.
	 */
	private class RevLvlActions extends CWidgetActionAdapter 
	{		
		/**
		 * On field exit
		 */
		
		public boolean onFieldExit(IInteractiveWidget ef) throws Exception 
		{
			MocaResults rs = session.getGlobalMocaResults();
			cmdArgs2 = new StringBuffer(
					"list inventory " +
					"	where wh_id         = '" + whId + "' " +
					"	and prtnum        = '" + escapeQuotes(efPrtNum.getText()) + "'" +
					"	and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "'" +
					"	and lotnum        = '" + escapeQuotes(efLotNum.getText()) + "'" +
					"	and orgcod        = '" + escapeQuotes(efOrgCod.getText()) + "'" +
					"	and revlvl        = '" + escapeQuotes(efRevLvl.getText()) + "' ");
			
			if ( efColNam.getText().equals("lodnum") )
			{
				cmdArgs2.append(" and lodnum = '" + escapeQuotes(efLodNum.getText()) + "'");
			}
			else if ( efColNam.getText().equals("subnum") )
			{
				cmdArgs2.append(" and subnum = '" + escapeQuotes(efSubNum.getText()) + "'");
			}
			else if ( efColNam.getText().equals("dtlnum") )
			{
				cmdArgs2.append(" and dtlnum = '" + escapeQuotes(efDtlNum.getText()) + "'");
			}
			try
			{					
				rs = null;
				
				rs = session.executeDSQL(cmdArgs2.toString());
				rs.next();
				
				return true;
			}
			catch(MocaException e)
			{
				frmMain.displayMessage("errInvalidRevlvl");
				return false;
			}			
		}
	}
	
	/**
	 * Accepts the supplier only if a detail with the part, client, lot, origin and revision and
	 * this supplier lies inside the scanned identifier; an empty supplier matches details with no
	 * supplier.
	 */
	private class SupNumActions extends CWidgetActionAdapter 
	{		
		/**
		 * On field exit
		 */
		
		public boolean onFieldExit(IInteractiveWidget ef) throws Exception 
		{
			MocaResults rs = session.getGlobalMocaResults();
			
			cmdArgs2 = new StringBuffer(
					"[select 1 " +
					"  from invdtl, " +
					"       invsub, " +
					"       invlod " +
					" where invsub.subnum        = invdtl.subnum " +
					"   and invlod.lodnum        = invsub.lodnum " +
					"   and invlod.wh_id         = '" + whId + "'" +
					"   and invdtl.prtnum        = '" + escapeQuotes(efPrtNum.getText()) + "'" +
					"   and invdtl.prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "'" +
					"   and invdtl.lotnum        = '" + escapeQuotes(efLotNum.getText()) + "'" +
					"   and invdtl.orgcod        = '" + escapeQuotes(efOrgCod.getText()) + "'" +
					"   and invdtl.revlvl        = '" + escapeQuotes(efRevLvl.getText()) + "' ");
			
			if ( efSupNum.getText().length() > 0 )
			{
				cmdArgs2.append(" and invdtl.supnum = '" + escapeQuotes(efSupNum.getText()) + "'");
			}
			else
			{
				cmdArgs2.append(" and invdtl.supnum is null");
			}
			
			if ( efColNam.getText().equals("lodnum") )
			{
				cmdArgs2.append(" and invlod.lodnum = '" + escapeQuotes(efLodNum.getText()) + "'");
			}
			else if ( efColNam.getText().equals("subnum") )
			{
				cmdArgs2.append(" and invsub.subnum = '" + escapeQuotes(efSubNum.getText()) + "'");
			}
			else if ( efColNam.getText().equals("dtlnum") )
			{
				cmdArgs2.append(" and invdtl.dtlnum = '" + escapeQuotes(efDtlNum.getText()) + "'");
			}			
			cmdArgs2.append(']');
			
			try
			{
				rs = null;
				rs = session.executeDSQL(cmdArgs2.toString());
				rs.next();
				
				return true;
			}
			catch(MocaException e)
			{
				frmMain.displayErrorMessage(e);
				return false;
			}
		}
	}
	
	/**
	 * Enables quantity capture while quantity or unit has focus, and fills the quantity from
	 * inventory unless the capture form has just supplied it.
	 */
	private class UntQtyActions extends CWidgetActionAdapter 
	{
		/**
		 * On field entry
		 */
		
		@Override
		public boolean onFieldEntry(IInteractiveWidget ef) throws Exception 
		{
			cmdFkeyQtyCapture.setEnabled(true);
			// With no captured value pending, the quantity and source quantity are both set to the
			// inventory total, so they start out equal.
			if ( !flagForQtyCapture )
			{
				MocaResults rs = session.getGlobalMocaResults();
				
				cmdArgs2 = new StringBuffer(
						"[select sum(invdtl.untqty) untqty, " +
						"       sum(invdtl.catch_qty) catch_qty " +
						"  from invdtl, " +
						"       invsub, " +
						"       invlod " +
						" where invdtl.subnum = invsub.subnum " +
						"   and invsub.lodnum = invlod.lodnum " +
						"   and invlod.wh_id  = '" + whId + "' ");
				
				if (efColNam.getText().compareTo("lodnum") == 0)
				{
					cmdArgs2.append(" and invlod.lodnum = '" + 
							escapeQuotes(efLodNum.getText()) + "'");				
				}
				else if (efColNam.getText().compareTo("subnum") == 0)
				{
					cmdArgs2.append(" and invsub.subnum = '" + 
							escapeQuotes(efSubNum.getText()) + "'");
				}
				else if (efColNam.getText().compareTo("dtlnum") == 0)
				{
					cmdArgs2.append(" and invdtl.dtlnum = '" + 
							escapeQuotes(efDtlNum.getText()) + "'");
				}
				
				// For mixed parts the total is narrowed to the details that match every attribute
				// already entered.
				if ( efMixedPart.getText().equals("1") )
				{
					if ( efPrtNum.getText().length() > 0 )
					{
						cmdArgs2.append(" and invdtl.prtnum = '" + 
								escapeQuotes(efPrtNum.getText()) + "'");
					}
					if ( efPrtClientId.getText().length() > 0 )
					{
						cmdArgs2.append(" and invdtl.prt_client_id = '" + 
								escapeQuotes(efPrtClientId.getText()) + "'");
					}
					if ( efSupNum.getText().length() > 0 )
					{
						cmdArgs2.append(" and invdtl.supnum = '" + 
								escapeQuotes(efSupNum.getText()) + "'");
					}
					if ( efLotNum.getText().length() > 0 )
					{
						cmdArgs2.append(" and invdtl.lotnum = '" + 
								escapeQuotes(efLotNum.getText()) + "'");
					}
					if ( efOrgCod.getText().length() > 0 )
					{
						cmdArgs2.append(" and invdtl.orgcod = '" + 
								escapeQuotes(efOrgCod.getText()) + "'");
					}
					if ( efRevLvl.getText().length() > 0 )
					{
						cmdArgs2.append(" and invdtl.revlvl = '" + 
								escapeQuotes(efRevLvl.getText()) + "'");
					}
				}
				cmdArgs2.append(']');
				
				try
				{
					rs = null;
					rs = session.executeDSQL(cmdArgs2.toString());
					rs.next();
					
					efUntQty.setText(Double.toString(rs.getDouble("untqty")));
					efSrcQty.setText(efUntQty.getText());
					efCatchQty.setText(Double.toString(rs.getDouble("catch_qty")));					
				}
				catch(MocaException e)
				{
					frmMain.displayErrorMessage(e);
					return false;
				}
				
			}		
			// Clearing the flag lets later entries recompute the total again.
			flagForQtyCapture = false;
			
			return true;			
		}
		
		/**
		 * On field exit
		 */
		
		public boolean onFieldExit(IInteractiveWidget ef) throws Exception 
		{
			// Both fields must hold numbers here, since Double.parseDouble throws
			// NumberFormatException on empty or non-numeric text. A quantity above the source
			// matches neither branch, so the destination keeps its state.
			if ( Double.parseDouble(efUntQty.getText()) <
					Double.parseDouble(efSrcQty.getText()) )
			{
				if ( efCatchEnaFlg.getText().equals("1") ) 
				{	
					efCatchQty.setEnabled(true);
					efCatchQty.setVisible(true);
					efCatchQty.setEntryRequired(false);
				}

				efDstLod.setEnabled(true);
				efDstLod.setVisible(true);
				efDstLod.setEntryRequired(false);
				
				// Catch quantity is prorated to the part taken: with quantity 4, source 10 and
				// catch 25.0 it becomes 4 / 10 * 25.0 = 10.0.
				efCatchQty.setText(Double.toString(Double.parseDouble(efUntQty.getText())
						/ Double.parseDouble(efSrcQty.getText())
								* Double.parseDouble(efCatchQty.getText())));
			}
			else if (Double.parseDouble(efUntQty.getText()) ==
				Double.parseDouble(efSrcQty.getText()))
			{
				// A whole load needs no destination. A whole sub needs one only when its load
				// holds other subs; a count of 1 moves the whole load.
				if (efColNam.getText().equals("lodnum"))
				{
					efDstLod.setEnabled(false);
				}
				else if (efColNam.getText().equals("subnum"))
				{					
					if (noOfCasesInLoad == 1)
					{
						efDstLod.setEnabled(false);						
					}
					else
					{
						efDstLod.setEnabled(true);
					}
				}
				efDstLod.setVisible(true);
				efDstLod.setEntryRequired(false);
			}
			cmdFkeyQtyCapture.setEnabled(false);
			return true;			
		}
	}
	
	/**
	 * Converts the entered quantity and unit into total units, then has the server check that
	 * total against the identifier.
	 */
	private class UomCodActions extends CWidgetActionAdapter 
	{
		/**
		 * On field entry
		 */
		
		@Override
		public boolean onFieldEntry(IInteractiveWidget ef) throws Exception 
		{
			// Quantity capture and the quantity field are opened while the unit has focus.
			cmdFkeyQtyCapture.setEnabled(true);
			
			efUntQty.setEnabled(true);
			
			return true;			
		}
		
		/**
		 * On field exit
		 */
		
		public boolean onFieldExit(IInteractiveWidget ef) throws Exception 
		{
			MocaResults rsTotqty = null;
			int retStatus = 0;
			
			cmdFkeyQtyCapture.setEnabled(false);
					
			efUntQty.setEnabled(true);
					
			try
			{
				rsTotqty = null;
				retStatus = 0;
				
				// Conversion keys on part, client, footprint, the entered quantity and the unit;
				// the resulting unit total is kept in efTotEntqty.
				rsTotqty = session.executeDSQL(" get quantity by uom for part " +
						" where prtnum = '" + escapeQuotes(efPrtNum.getText()) + "'" +
						"   and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "'" + 
						"   and ftpcod = '" + escapeQuotes(efFtpcod.getText()) + "'" + 
						"   and uomqty = '" + escapeQuotes(efUntQty.getText()) + "'" + 
						"   and uomcod = '" + escapeQuotes(efUomCod.getText()) + "'" +
						"   and wh_id = '"  + display.getVariable("global.wh_id") + "'");
				rsTotqty.next();
				efTotEntqty.setText(rsTotqty.getString("untqty"));
			}
			catch(MocaException e)
			{
				// Any MocaException leaves a nonzero code, which keeps focus on the field with the
				// error shown.
				retStatus = e.getErrorCode();
			}
			if ( retStatus != 0 )
			{
				display.beep();
				frmMain.displayErrorMessage();
				return false;
			}
			
			try
			{
				retStatus = 0;
				// The check uses the converted total, not the typed quantity; a failure keeps
				// focus on the field in the same way.
				String cmd = " validate quantity for unpick " +
				  " where wh_id = '" + display.getVariable("global.wh_id") + "' " + 		
				  "  and invtid = '" + escapeQuotes(efInvtId.getText()) + "' " + 
				  "  and untqty = " + efTotEntqty.getText();
						
				session.executeDSQL(cmd);
			}
			catch(MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			if ( retStatus != 0 )
			{
				display.beep();
				frmMain.displayErrorMessage();
				return false;
			}
			cmdFkeyQtyCapture.setEnabled(false);
			return true;			
		}
	}
	
	private class UndirUnpickActions extends CWidgetActionAdapter 
	{
		/**
		 * Resets the screen for a new identifier, opens all entry fields, starts fresh argument
		 * buffers and fills the default cancel code.
		 */
		public boolean onFormEntry(IForm frm) throws Exception
		{
			MocaResults rs = session.getGlobalMocaResults();			
			frmMain.clearForm();
			
			efPrtnumInd.setText("*");
			
			efPrtNum.setEnabled(true);
			efPrtNum.setVisible(true);
			efPrtNum.setEntryRequired(false);
			efPrtnumInd.setVisible(false);
			efPrtClientId.setEnabled(true);
			efPrtClientId.setVisible(true);
			efPrtClientId.setEntryRequired(false);
			efLotNum.setEnabled(true);
			efLotNum.setVisible(true);
			efLotNum.setEntryRequired(false);
			efRevLvl.setEnabled(true);
			efRevLvl.setVisible(true);
			efRevLvl.setEntryRequired(false);
			efOrgCod.setEnabled(true);
			efOrgCod.setVisible(true);
			efOrgCod.setEntryRequired(false);
			efSupNum.setEnabled(true);
			efSupNum.setVisible(true);
			efSupNum.setEntryRequired(false);
			efUntQty.setEnabled(true);
			efUntQty.setVisible(true);
			efUntQty.setEntryRequired(false);
			efCatchQty.setEnabled(true);
			efCatchQty.setVisible(true);
			efCatchQty.setEntryRequired(false);
			efDstLod.setEnabled(true);
			efDstLod.setVisible(true);
			efDstLod.setEntryRequired(false);
			efInProg.setText("1");
			efBackToUnload.setText("0");
			
			// New buffers drop any clauses left by the previous unpick.
			cmdArgs1 = null;
			cmdArgs2 = null;
			cmdArgs1 = new StringBuffer();
			cmdArgs2 = new StringBuffer();
			
			try
			{
				rs = null;
				// The default cancel code has both rftflg and defflg set; with none found the
				// field stays empty for the user to fill.
				rs = session.executeDSQL(
						"[select codval " +
						"   from cancod " +
						"  where rftflg = 1 " +
						"    and defflg = 1 ]");
				rs.next();
				
				efCodVal.setText(rs.getString("codval"));
			}
			catch(MocaException e)
			{
			}
			
			// The override key is shown only when coming from trailer unloading with a vehicle
			// load limit other than "0".
			if ( display.getVariable("INIT_POLICIES.prvfrm").equals(
					"UNDIR_UNLOAD_TRAILER")
					&& !(display.getVariable("INIT_POLICIES.veh_lod_limit")
					.equals("0")) )
			{
				cmdFkeyOvrdVehLodLim.setEnabled(true);
				cmdFkeyOvrdVehLodLim.setVisible(true);
			}
			else
			{
				cmdFkeyOvrdVehLodLim.setEnabled(false);
				cmdFkeyOvrdVehLodLim.setVisible(false);
			}
			
			return true;
		}
		
		/**
		 * Performs the unpick. It adds the attribute clauses and decides whether the unpick is
		 * partial, runs the serial confirmation form, and moves the inventory to the shipping
		 * location. It then moves the result onto the device, clears source staging, checks the
		 * vehicle limit and opens a fresh form.
		 */
		public boolean onFormExit(IForm frm) throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;			
			String sqlstr;
			
			frmMain.displayMessage("stsProcessing");
			
			// Clauses add to whatever the destination exit handler already put in cmdArgs1; an
			// empty supplier becomes "supnum is null".
			if ( efPrtNum.getText().length() > 0 )
			{
				cmdArgs1.append(" and prtnum = '" + escapeQuotes(efPrtNum.getText()) + "'");
			}
			if ( efPrtClientId.getText().length() > 0 )
			{
				cmdArgs1.append(" and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "'");
			}
			if ( efLotNum.getText().length() > 0 )
			{
				cmdArgs1.append(" and lotnum = '" + escapeQuotes(efLotNum.getText()) + "'");
			}
			if ( efOrgCod.getText().length() > 0 )
			{
				cmdArgs1.append(" and orgcod = '" + escapeQuotes(efOrgCod.getText()) + "'");
			}
			if ( efRevLvl.getText().length() > 0 )
			{
				cmdArgs1.append(" and revlvl = '" + escapeQuotes(efRevLvl.getText()) + "'");
			}
			if ( efSupNum.getText().length() > 0 )
			{
				cmdArgs1.append(" and supnum = '" + escapeQuotes(efSupNum.getText()) + "'");
			}
			else
			{
				cmdArgs1.append(" and supnum is null");
			}
			if ( efCatchQty.getText().length() > 0 )
			{
				cmdArgs1.append(" and catch_qty = '" + escapeQuotes(efCatchQty.getText()) + "'");
			}
			
			// A quantity below the source quantity is partial, and the move receives the converted
			// total as srcqty.
			if ( Double.parseDouble(efUntQty.getText())
					< Double.parseDouble(efSrcQty.getText()) )
			{
				cmdArgs1.append(" and srcqty = '" + efTotEntqty.getText() + "'");
				efIsPartial.setText("1");
			}
			else
			{
				efIsPartial.setText("0");
				
				// When the quantities match, the identifier may still hold more than the source
				// quantity. The query returns a row only if its total is larger. For example, with
				// a source of 10, a total of 12 returns a row and the unpick is marked partial,
				// while a total of 10 finds no rows and throws. A detail is never checked.
				if (efColNam.getText().equals("lodnum"))
				{
					sqlstr =
						"[select sum(id.untqty) " +
						"   from invlod il, invsub ib, invdtl id " +
						" where il.lodnum = ib.lodnum " +
						"    and ib.subnum = id.subnum " +
						"    and il.lodnum = '" + escapeQuotes(display.getVariable("UNDIR_UNPICK.lodnum")) + "'" +
						"  and " + efSrcQty.getText() + " > 0" + 
						" having sum(id.untqty) > " + efSrcQty.getText() + "]";
				}
				else if (efColNam.getText().equals("subnum"))
				{
					sqlstr =
							"[select sum(id.untqty) " +
							"   from invsub ib, invdtl id " +
							" where ib.subnum = id.subnum " +
							"    and ib.subnum = '" + escapeQuotes(display.getVariable("UNDIR_UNPICK.subnum")) + "'" +
							"  and " + efSrcQty.getText() + " > 0" + 
							" having sum(id.untqty) > " + efSrcQty.getText() + "]";
				}
				else
				{
					sqlstr = "";
				}
				
				if ( sqlstr.length() > 0)
				{
					try
					{
						rs = null;
						retStatus = 0;
						
						rs = session.executeDSQL(sqlstr);
					}
					catch(MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					
					if ( retStatus == 0 )
					{
						cmdArgs1.append(" and srcqty = '" + efTotEntqty.getText() + "'");
						efIsPartial.setText("1");						
					}
				}
			}
			
			// Only a new destination is named here; an existing one was already added as a dstlod
			// or dstsub clause on field exit.
			if ( efDstLod.getText().length() > 0
					&& efNewDst.getText().equals("1") )
			{
				cmdArgs1.append(" and dstlod = '" + escapeQuotes(efDstLod.getText()) + "' ");
			}
			if ( efDstSub.getText().length() > 0 )
			{
				cmdArgs1.append(" and dstsub = '" + escapeQuotes(efDstSub.getText()) + "'");
			}
			
			// Before moving, the shared serial-capture rollback receives the location, the load or
			// sub number that matches the column (empty otherwise), the destination and the part
			// attributes.
			CWmdMtfUtil wmdMtf = UndirUnpick.this.wmdMtf;
			// Calling common Rollback method	    
			CWmdMtfUtil.rollbackOubSerialCapture(display,efStoLoc.getText(),
					efColNam.getText().equals("lodnum")?efLodNum.getText():"",
					efColNam.getText().equals("subnum")?efSubNum.getText():"",
					efDstLod.getText(),"0","0",efPrtNum.getText(),efPrtClientId.getText(),
					"",efLotNum.getText(),efOrgCod.getText(),efRevLvl.getText(),
					efSupNum.getText(),"","");
			// First move sends the identifier to PERM-SHP-LOC with the cancel code, the
			// PRA-REVERSE indicator and activity UPCK. A sub on a single-sub load moves the whole
			// load; a sub on a larger load moves only that sub.
			if ( efColNam.getText().equals("lodnum") )
			{
				cmdArgs2 = new StringBuffer(
						"move inventory " +
						"   where lodnum = '" + escapeQuotes(efLodNum.getText()) + "'" +
						"     and dstloc = 'PERM-SHP-LOC'" +
						"     and cancod = '" + escapeQuotes(efCodVal.getText()) + "'" +
						"     and spcind = '" + "PRA-REVERSE" + "'" +
						"     and actcod = '" + "UPCK" + "'" +
						"     and wh_id  = '" + whId + "' ");
				
				cmdArgs2.append(cmdArgs1.toString());
			}
			else if ( efColNam.getText().equals("subnum") )
			{
				if (noOfCasesInLoad == 1)
				{
					cmdArgs2 = new StringBuffer(
							"move inventory " +
							"   where lodnum = '" + escapeQuotes(efLodNum.getText()) + "'" +
							"     and dstloc = 'PERM-SHP-LOC'" +
							"     and cancod = '" + escapeQuotes(efCodVal.getText()) + "'" +
							"     and spcind = '" + "PRA-REVERSE" + "'" +
							"     and actcod = '" + "UPCK" + "'" +
							"     and wh_id  = '" + whId + "'");
					cmdArgs2.append(cmdArgs1.toString());
				}				
				else
				{
					cmdArgs2 = new StringBuffer(
							"move inventory " +
							"   where subnum = '" + escapeQuotes(efSubNum.getText()) + "'" +
							"     and dstloc = 'PERM-SHP-LOC'" +
							"     and cancod = '" + escapeQuotes(efCodVal.getText()) + "'" +
							"     and spcind = '" + "PRA-REVERSE" + "'" +
							"     and actcod = '" + "UPCK" + "'" +
							"     and wh_id  = '" + whId + "'");
					cmdArgs2.append(cmdArgs1.toString());
				}
			}
			else if ( efColNam.getText().equals("dtlnum") )
			{
				cmdArgs2 = new StringBuffer(
						"move inventory " +
						"   where dtlnum = '" + escapeQuotes(efDtlNum.getText()) + "'" +
						"     and dstloc = 'PERM-SHP-LOC'" +
						"     and cancod = '" + escapeQuotes(efCodVal.getText()) + "'" +
						"     and spcind = '" + "PRA-REVERSE" + "'" +
						"     and actcod = '" + "UPCK" + "'" +
						"     and wh_id = '" + whId + "' ");
				
				cmdArgs2.append(cmdArgs1.toString());
			}
			
			// The serial transfer after the move runs only if this reads "1" once the confirmation
			// form returns.
			efTrnsfrSerNum.setText("0");
			
			display.setVariable("PRCS_SER_NUM_CNFRM.lodnum", efLodNum.getText());
			display.setVariable("PRCS_SER_NUM_CNFRM.subnum", efSubNum.getText());
			display.setVariable("PRCS_SER_NUM_CNFRM.dtlnum", efDtlNum.getText());
			display.setVariable("PRCS_SER_NUM_CNFRM.prtnum", efPrtNum.getText());
			display.setVariable("PRCS_SER_NUM_CNFRM.prt_client_id", efPrtClientId.getText());
			display.setVariable("PRCS_SER_NUM_CNFRM.lotnum", efLotNum.getText());
			display.setVariable("PRCS_SER_NUM_CNFRM.revlvl", efRevLvl.getText());
			display.setVariable("PRCS_SER_NUM_CNFRM.orgcod", efOrgCod.getText());
			display.setVariable("PRCS_SER_NUM_CNFRM.supnum", efSupNum.getText());
			// The confirmation form receives the converted total as the quantity and the resolved
			// destination load and sub numbers.
			display.setVariable("PRCS_SER_NUM_CNFRM.untqty", efTotEntqty.getText());
			display.setVariable("PRCS_SER_NUM_CNFRM.srcqty", efSrcQty.getText());
			display.setVariable("PRCS_SER_NUM_CNFRM.dstlod", efDestLodNum.getText());
			display.setVariable("PRCS_SER_NUM_CNFRM.dstsub", efDestSubNum.getText());
			display.setVariable("PRCS_SER_NUM_CNFRM.newdst", efNewDst.getText());
			display.setVariable("PRCS_SER_NUM_CNFRM.cur_frm_typ", "TRANSFER");
			
			display.setVariable("INIT_POLICIES.prvfrm","UNDIR_UNPICK");
			
			newFrm = display.createFormLogic("PRCS_SER_NUM_CNFRM",
											MtfConstants.EFlow.SHOW_FORM);
			newFrm.run();
			
			// A mixed-part sub-level part with detail-level serials, moved in full, goes through
			// moveAndTransferSerialNum so its serial numbers follow the new details.
			if (cmdArgs2.length() > 0 && efLodLvl.getText().equals("S")
					&& efSerLvl.getText().equals("D") 
					&& efUntQty.getText().equals(efSrcQty.getText())
					&& efMixedPart.getText().equals("1"))
			{
				moveAndTransferSerialNum(cmdArgs2.toString());
			}
			else if (cmdArgs2.length() > 0)
			{				
				try
				{
					rs = null;
					rs = session.executeDSQL(cmdArgs2.toString());
					rs.next();
				}
				catch(MocaException e)
				{
					display.beep();
					frmMain.displayErrorMessage(e);
					// A failed move shows the error and ends exit processing by throwing
					// XFormAlreadyOnStack.
					throw new XFormAlreadyOnStack(frmMain.getIdentifier(),
						MtfConstants.EFlow.EXECUTE_FORM);
				}
				// Without a typed destination, the load that the move created is kept for the
				// second move and the serial transfer.
				if (efDstLod == null || 
						(efDstLod.getText() != null && 
						 efDstLod.getText().length() <= 0))
				{
					efTempDstLod.setText(rs.getString("dstlod"));
				}
				
				// A sub moved off a load with other subs now sits on the move's destination load,
				// so lodnum is updated and the second move moves that load.
				if (efColNam.getText().equals("subnum") 
						&& (noOfCasesInLoad > 1))
								{
					efLodNum.setText(rs.getString("dstlod"));
				}
				
				if (efTrnsfrSerNum.getText().equals("1"))
				{
					// A nonempty destination sub transfers serials from sub to sub; otherwise they
					// go from the source load to the kept destination load.
					if (efDstLod !=null && (efDstSub.getText() == null || 
							efDstSub.getText().length() > 0))
					{
						if (efDstSub.getText().length() > 0)
						{
							try
							{
								rs = null;
								rs = session.executeDSQL(
									"transfer serial numbers " + 
									" where srcsub = '" + escapeQuotes(efSubNum.getText()) + "'" +
									"   and dstsub = '" + escapeQuotes(efDstSub.getText()) + "'");
								rs.next();
							}
							catch(MocaException e)
							{
							}
						}
					}
					else
					{
						try
						{
							rs = null;
							rs = session.executeDSQL(
								"transfer serial numbers " +
								" where srclod = '" + escapeQuotes(efLodNum.getText()) + "'" +
								"   and dstlod = '" + escapeQuotes(efTempDstLod.getText()) + "'");
							rs.next();
						}
						catch(MocaException e)
						{
						}
					}
				}
			}
			
			// Second move puts the unpicked inventory on the device (dstloc = devCod). A partial
			// unpick moves the typed destination load or the kept one. A whole load or sub moves
			// the source load, and a detail moves the kept destination load.
			if ( efIsPartial.getText().equals("1") )
			{
				if ( efDstLod.getText().length() > 0 )
				{
					if ( efDestColNam.getText().equals("lodnum")
							|| efDestColNam.getText().equals("subnum") )
					{
						cmdArgs1 = new StringBuffer(
								"move inventory " +
								"   where lodnum = '" + escapeQuotes(efDstLod.getText()) + "'" +
								"     and dstloc = '" + devCod + "'" +
								"     and actcod = '" + "UPCK" + "'" +
		                   		"     and wh_id  = '" + whId + "'");
					}
				}
				else
				{
					cmdArgs1 = new StringBuffer(
							"move inventory " +
							"   where lodnum = '" + escapeQuotes(efTempDstLod.getText()) + "'" +
							"     and dstloc = '" + devCod + "'" +
							"     and actcod = '" + "UPCK" + "'" +
	                   		"     and wh_id  = '" + whId + "' ");
				}
			}
			else   // efIsPartial != 1
			{
				if ( efColNam.getText().equals("lodnum")
						|| efColNam.getText().equals("subnum") )
				{
					cmdArgs1 = new StringBuffer(
							"move inventory " +
							"   where lodnum = '" + escapeQuotes(efLodNum.getText()) + "'" +
							"     and dstloc = '" + devCod + "'" +
							"     and actcod = '" + "UPCK" + "'" +
							"     and wh_id  = '" + whId + "'");
				}
				else if ( efColNam.getText().equals("dtlnum") )
				{
					cmdArgs1 = new StringBuffer(
							"move inventory " +
							"   where lodnum = '" + escapeQuotes(efTempDstLod.getText()) + "'" +
							"     and dstloc = '" + devCod + "'" +
							"     and actcod = '" + "UPCK" + "'" +
	                   		"     and wh_id  = '" + whId + "' ");
				}
			}			
			if ( cmdArgs1.length() > 0 )
			{				
				try
				{					
					rs = null;
					rs = session.executeDSQL(cmdArgs1.toString());
					rs.next();
				}
				catch(MocaException e)
				{
					display.beep();
					frmMain.displayErrorMessage(e);
					// On failure a fresh unpick form runs, and the steps below continue once it
					// returns.
					newFrm = display.createFormLogic("UNDIR_UNPICK");
					newFrm.run();
				}
			}
			// After a full unpick, device staging entries named xrf_src_stg whose value is this
			// detail, sub or load are cleared. "@? = 0" runs the clear only when the select
			// succeeded. A no-rows error is ignored and any other is rethrown.
			if ( Double.parseDouble(efUntQty.getText()) ==
				Double.parseDouble(efSrcQty.getText()))
			{
				try
				{
					rs = null;
					rs = session.executeCommand(
							"[select wh_id, " +
							" value " +
							"   from device_context " +
							"  where dev_varnam = 'xrf_src_stg' " +
							"   and wh_id = '" + whId + "'" +
							"   and (value = '" + escapeQuotes(efDtlNum.getText()) + "'" +
							"     or  value = '" + escapeQuotes(efSubNum.getText()) + "'" +
							"     or  value = '" + escapeQuotes(efLodNum.getText()) + "')]" +
							"|" +
							"if (@? = 0)" +
							"{" +
							"   clear device context " +
							" 	where dev_varnam = 'xrf_src_stg' " +
							"     and wh_id = @wh_id" +
							"     and value = @value" +
							"}");
				}
				catch(MocaException e)
				{
					if ( e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED )
					{
						throw e;
					}
				}
			}
			frmMain.promptMessageAnyKey("stsIdentifierUnpicked");
			frmMain.resetMessageLine();
			String vehLodLimit =
					display.getVariable("INIT_POLICIES.veh_lod_limit");							
			// If the device has reached its load limit, putaway runs before the next unpick form
			// opens.
			if (CVehLodLimit.checkVehLoadLimit(
						vehLodLimit, whId, devCod, session) == WMDErrors.eINT_LOD_LIMIT_EXCEEDED)
			{
			    log.trace("The device has reached its load limit. " +
			            "Initiating product deposit.");							    
			    display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_UNPICK");
			    newFrm = display.createFormLogic("PUTAWAY_LOAD");
			    newFrm.run();
			}			
			// Each completed unpick ends by opening a fresh unpick form.
			newFrm = display.createFormLogic("UNDIR_UNPICK");
			newFrm.run();
			return false;
		}
		
		/**
		 * Moves a serialized mixed-part sub and reassigns its serial numbers to the details
		 * created on the destination load.
		 */
		private void moveAndTransferSerialNum(
				String cmdMovArg) throws Exception
		{
			MocaResults rs = null;
			MocaResults rsListDetails = null;
			
			try
			{
				rs = null;
				// Serial numbers are listed before the move, while they still point at the source.
				// No rows leaves rs null; any other error aborts.
				rs = session.executeDSQL(
					"list inventory serial numbers " +
					" where prtnum = '" + escapeQuotes(efPrtNum.getText()) + "' " +
					"   and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "' " +
					"   and subnum = '" + escapeQuotes(efSubNum.getText()) + "' "+ 
					"   and wh_id = '" + whId + "' ");
			}
			catch(MocaException e)
			{
				if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED)
				{
					display.beep();
					frmMain.displayErrorMessage(e);
					throw new XFormAlreadyOnStack(frmMain.getIdentifier(),MtfConstants.EFlow.EXECUTE_FORM);
				}
			}
			
			// The pack and case quantities from the part lookup are added to the move, and its
			// result is piped into the serialization explosion.
			cmdMovArg = cmdMovArg + " and untpak = '" + untPak + "' and untcas = '" + untCas + "' ";
			cmdMovArg = cmdMovArg + " | process inventory explosion for serialization ;"; 
			try
			{
				session.executeDSQL(cmdMovArg);
			}
			catch (MocaException e)
			{
				display.beep();
		
				frmMain.displayErrorMessage(e);
				throw new XFormAlreadyOnStack(frmMain.getIdentifier(),MtfConstants.EFlow.EXECUTE_FORM);
			}
			
			if (rs == null)
			{
				// no serial numbers recorded for the case, so none to reassign
				return;
			}
			
			try
			{
				rsListDetails = null;
				// The details now on the destination load are listed so that each serial row can
				// be matched to one.
				rsListDetails = session.executeDSQL(
					"list inventory details " +
					" where prtnum = '" + escapeQuotes(efPrtNum.getText()) + "' " +
					"   and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "' " +
					"   and lodnum = '" + escapeQuotes(efDstLod.getText()) + "' " +
					"   and wh_id = '" + whId + "' "
					);
			}
			catch (MocaException e)
			{
				display.beep();
				frmMain.displayErrorMessage(e);
				return;
			}
			
			// Rows are paired by position, the first serial with the first detail and so on, until
			// the details run out. Each update moves one serial to its new detail number, and
			// per-row errors are ignored.
			while (rsListDetails.hasNext())
			{
				try
				{
					rs.next();
					rsListDetails.next();
					
					session.executeDSQL(
					"[update inv_ser_num " +
					"   set invtid = '" + rsListDetails.getString("dtlnum") + "' " +
					" where invtid = '" + rs.getString("invtid") + "' " +
					"] catch(-1403)"
						);
				}
				catch (MocaException e)
				{
				}
			}
		}
	}
	
    /**
     * Shows the "*" marker when the part number is longer than its field. Example: 12 characters
     * in a field 10 wide shows it, while 10 or fewer hide it.
     */
    private void setPrtnumIndicator(){
		if (efPrtNum.getText().length() > efPrtNum.getWidth())
		{
			efPrtnumInd.setVisible(true);
		}
		else
		{
			efPrtnumInd.setVisible(false);
		}
    }

    /**
     * Doubles each single quote so the value fits inside a quoted literal: AB'C becomes AB''C.
     * Null returns null, which string concatenation writes as "null".
     */
    private static String escapeQuotes(String value)
    {
		return value == null ? null : value.replace("'", "''");
    }
}

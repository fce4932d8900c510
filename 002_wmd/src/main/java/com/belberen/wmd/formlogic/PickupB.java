/*
 * Drives the second pickup screen of an RF pick. It shows the attribute, quantity and destination
 * fields of one pick, checks each value as the user leaves its field, and on form exit sends the
 * server commands that confirm the pick before running the next form. The constructor builds the
 * form, hidden holder fields, three function-key commands and one PageField per row of
 * _PF_INFO_ARRAY. PickupBActions.onFormEntry fills the fields from PICKUP_A and PRCS_UOM
 * variables, then setupPagination assigns fields to pages and scrollPage(true) shows page 1. Field
 * exits go through EfActions, which handles GS1 barcodes and dispatches to the per-field checks.
 * currentPage and totalPages are shared by the commands, the paging helpers and both form
 * callbacks, and currentPage 0 means no page is showing.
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
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.terminal.presentation.AWidget;
import com.belberen.mtf.terminal.presentation.CEntryField;
import com.belberen.mtf.terminal.presentation.CLabel;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.wmd.mtfutil.gs1.CGs1Values;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CProductPutUtil;
import com.belberen.wmd.mtfutil.CValidateAssetsUtil;

/**
 * Values captured during field exits (movqty, cmpwrk, destLod, destSub, movnewdst, rfdestflg) are
 * kept in instance fields. onFormExit reads them later when it builds the confirming commands, so
 * each one carries the latest result of the exit that set it.
 */
public class PickupB extends AFormLogic {

	/**
	 * Command class to perform the back key event
	 */
	private class FkeyBackCommand extends ACommand {
		/**
		 * serialVersionUID
		 */
		private static final long serialVersionUID = 0L;

        /**
         * Builds the command from fixed identifier strings and the character '1'. The key it
         * answers to is attached separately in the PickupB constructor with
         * bind(MtfConstants.VK_FKEY_BACK).
         */
        public FkeyBackCommand() {
            super(
                "cmdFkeyBack",
                "FkeyBack",
                "lblFkeyBack",
                '1'
                );
            }

        @Override
        public void execute(IContainer container)
        throws NullPointerException,
               ClassNotFoundException,
               XFormAlreadyOnStack,
               XInvalidState,
               XInvalidRequest,
               XInvalidArg,
               XFailedRequest,
               MocaException {
            // Steps one page back. When a previous page exists, scrollPage(false) has already
            // redrawn it, and a new PICKUP_B form logic is then created and run. Example: on page
            // 2 of 3, currentPage becomes 1 and this branch runs. On page 1, scrollPage sets
            // currentPage to 0 and returns false, so only the reset and formBack below apply.
            if (scrollPage(false)) {
                AFormLogic newFrm = display.createFormLogic("PICKUP_B");
                newFrm.run();
                }
            // Resetting to 0 makes the next onFormEntry of this instance do the full setup again,
            // instead of taking its early return for currentPage above 0.
            currentPage = 0;
            frmMain.formBack();
            }
	}


	/**
	 * Command class to enable the to ID field
	 */
	private class FkeyEnaToIdCommand extends ACommand {
		/**
		 * serialVersionUID
		 */
		private static final long serialVersionUID = 0L;

        /**
         * Built from fixed identifier strings and the character '5'. The constructor binds it to
         * WMDConstants.VK_FKEY_ENA_TO_ID.
         */
        public FkeyEnaToIdCommand() {
            super(
                "cmdFkeyEnaToId",
                "FkeyEnaToId",
                "lblFkeyEnaToId",
                '5'
                );
            }

		@Override
		public void execute(IContainer _container) {
			// Only the two length results tested here have an effect: 1 for PICKUP_A.wrkref opens
			// dstlod for entry, 0 rejects the key, and any other result does nothing. The
			// toIdCaptionEnabled flag set below is read and reset by isAutoPopulate, which then
			// records the entered dstlod for the list.
			if (CMtfUtil.length(display.getEntryField("PICKUP_A.wrkref")) == 1) {
				// These helpers store the flags on dstlod's PageField, so pagination keeps them.
				// The widget itself changes at once only when dstlod sits on the page being shown.
				PickupB.this.clear("dstlod");
				PickupB.this.setEnabled("dstlod", true);
				PickupB.this.setVisible("dstlod", true);
				PickupB.this.setEntryRequired("dstlod", true);
				toIdCaptionEnabled = true;
			} else if (CMtfUtil.length(display.getEntryField("PICKUP_A.wrkref")) == 0) {
				// Without a PICKUP_A.wrkref the key is refused with a beep and the form's current
				// error message.
				display.beep();
				frmMain.displayErrorMessage();
			}
		}
	}


	/**
	 * Logger
	 */
	private static final Logger log = Logger
	.getLogger(PickupB.class);

	public boolean formReturn;
	/**
	 * Form-level callback object. Its onFormEntry prepares and paginates the fields, and its
	 * onFormExit confirms the pick.
	 */
	public IWidgetActionValidator actPickupB;
	/**
	 * Single segment that owns every entry field created in this class, both the hidden holders
	 * and the paged fields built from _PF_INFO_ARRAY.
	 */
	public IFormSegment segDef;

	/**
	 * Row cursor for the SLOT_DEPOSIT loop in onFormExit. It starts at "0", and the loop ends when
	 * its text equals that of efPckrowcount.
	 */
	public IEntryField efCurpckrow;

	/**
	 * Number of rows returned by 'get combined pick information'. onFormExit sets it before the
	 * SLOT_DEPOSIT loop runs.
	 */
	public IEntryField efPckrowcount;

	/**
	 * Hidden holder for an asset id taken over from CAPTURE_SER_ASSET_INFORMATION in
	 * dstlodOnFieldExit. When it has a value, onFormExit sends 'process asset for pick' and then
	 * clears it.
	 */
	public IEntryField efAssetId;

	/**
	 * Load number returned by 'get slot load'. When slot deposit is on and this value is not
	 * empty, the entered dstlod must equal it. It is reset to empty on every dstlod exit.
	 */
	private String btoLodnum = "";

	/**
	 * Copied from PICKUP_A.cmpwrk on form entry, and replaced by cmpflg from 'validate rf untqty'
	 * when that command returns a row. The value "1" makes onFormExit take the branch that also
	 * sends 'complete work'.
	 */
	private String cmpwrk = "";

	/**
	 * destCol, destLoc, destLod and destSub hold the column, stoloc, lodnum and subnum that the
	 * entered dstlod translated to. onFormExit passes destLod and destSub as dstlod and dstsub of
	 * the inventory move.
	 */
	private String destCol = "";

	private String destLoc = "";

	private String destLod = "";

	private String destSub = "";

	/**
	 * Hidden holder for the destination asset type. It is filled from the part footprint default
	 * or from ASSET_IDENTIFY.asset_typ, and sent as asset_typ in every confirming command.
	 */
	public IEntryField efDstAssetTyp;

	/**
	 * Set by setIgnRestrictFlag right before the inventory move and passed as ign_restrict. It
	 * stays "0" unless an undirected pick finds stgflg for the area of the source location.
	 */
	private String ignRestrict = "";

	/**
	 * Inventory id used by the pre-pick and post-pick service checks. onFormExit takes
	 * PICKUP_A.movlod first, then PICKUP_A.movsub, then the wrkref field.
	 */
	private String invtid = "";

	/**
	 * Hidden field named junk. Several commands select columns they do not use into :junk.
	 */
	public IEntryField efJunk;

	/**
	 * Passed as newdst of the inventory move. It is "1" when dstlod names a new id or a location
	 * other than the device, and "0" when it names a location, load or sub on the device itself.
	 */
	private String movnewdst = "";

	/**
	 * Converted quantity read back from PRCS_UOM.untqty, sometimes replaced by movqty from
	 * 'validate rf untqty'. It is sent as srcqty and used in the catch quantity queries.
	 */
	private String movqty = "";

	/**
	 * Result of 'validate rf outbound service allowed'. "1" enables the GET_SERVICES pre-pick and
	 * post-pick steps; any other value leaves them out.
	 */
	private String oubServAllowed = "";

	/**
	 * dtlnum column of the inventory move result. It becomes DEPOSIT_A.lodnum when the destination
	 * is elsewhere and no PICKUP_A load applies.
	 */
	private String resDtlnum = "";

	/**
	 * "0" only when dstlod translated to a location other than the device. onFormExit then
	 * prepares DEPOSIT_A or LABEL_LOAD, instead of leaving the product on the device.
	 */
	private String rfdestflg = "";

	/**
	 * The three sernum holders are set to "0" before PRCS_SER_NUM_CAP runs, and they are sent with
	 * every confirming command. efSernumPrtlmov matching "0" is also the gate for each
	 * confirmation branch in onFormExit.
	 */
	public IEntryField efSernumOutcap;

	public IEntryField efSernumPrtlmov;

	public IEntryField efSernumSublmov;

	public IEntryField efListId;

	/**
	 * efWrktyp receives :wrktyp from the pckwrk_hdr select in onFormExit. efFndpos then stores one
	 * more than the index of that text within the fixed string put into efRpltyp, so a value that
	 * is not found gives -1 + 1 = "0".
	 */
	public IEntryField efWrktyp;

	public IEntryField efFndpos;

	public IEntryField efRpltyp;

	/**
	 * Holds prf_cnt_flg from 'get count near zero status'. performCountNearZero reads the flag
	 * back from this field and continues only when it is "1".
	 */
	public IEntryField efPrfCntFlg;

	/**
	 * Function-key commands created and bound in the constructor. All three start hidden.
	 */
	public ICommand cmdFkeyBack;

	public ICommand cmdFkeyEnaToId;

	/**
	 * Assigned once in the constructor. Its execute checks the current page and then moves forward
	 * or returns from the form.
	 */
	private final ICommand cmdFkeyDone;

	/**
	 * Shared helper kept in the session's global object map under WMDMTF. Java runs this
	 * initialiser after the AFormLogic constructor returns, so session is already set when it is
	 * read.
	 */
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get(
	"WMDMTF");

	/**
	 * Instance variable that indicates whether the user enabled the to ID
	 * field for manual entry.
	 */
	private boolean toIdCaptionEnabled = false;

	/**
	 * Column positions within each _PF_INFO_ARRAY row: entry field id, its label, display field id
	 * and display label.
	 */
	private static final int INDEX_TAG = 0;
	private static final int INDEX_LBL = 1;
	private static final int INDEX_DSPTAG = 2;
	private static final int INDEX_DSPLBL = 3;

	/**
	 * Set to true just before PRCS_SER_NUM_CAP runs. When a later confirming command fails,
	 * rollbackOubSerialCapture is called and the flag is reset to false.
	 */
	private Boolean serialCaptured = false;

	/**
	 * One row per paged field, in screen order. Rows with an empty third entry have no display
	 * field, and the first five tags are flagged as on every page. This order is also the order in
	 * which validatePickAttributes adds conditions and validateAttributeForComplexRule compares
	 * fields; each stops at the field being checked.
	 */
	private static final String[][] _PF_INFO_ARRAY = {
			{ "wrkref", "lbl_wrkref", "", "" },
			{ "stoloc", "lbl_stoloc", "", "" },
			{ "prtnum", "lbl_prtnum", "", "" },
			{ "prt_client_id", "lbl_prt_client_id", "", "" },
			{ "prtdsc", "", "", "" },
			{ "sup_lotnum", "lbl_suplot", "dspsuplot", "lbl_dspsuplot" },
			{ "orgcod", "lbl_orgcod", "dsporg", "lbl_dsporg" },
			{ "revlvl", "lbl_revlvl", "dsprev", "lbl_dsprev" },
			{ "mandte", "lbl_mandte", "dspman", "lbl_dspman" },
			{ "expire_dte", "lbl_expire_dte", "dspexpire", "lbl_dspexpire" },
			{ "supnum", "lbl_supnum", "dspsup", "lbl_dspsup" },
			{ "rttn_id", "lbl_rttn_id", "dsprttn_id", "lbl_dsprttn_id" },
			{ "inv_attr_str1", "lbl_inv_attr_str1", "dsp_inv_attr_str1",
					"lbl_dsp_inv_attr_str1" },
			{ "inv_attr_str2", "lbl_inv_attr_str2", "dsp_inv_attr_str2",
					"lbl_dsp_inv_attr_str2" },
			{ "inv_attr_str3", "lbl_inv_attr_str3", "dsp_inv_attr_str3",
					"lbl_dsp_inv_attr_str3" },
			{ "inv_attr_str4", "lbl_inv_attr_str4", "dsp_inv_attr_str4",
					"lbl_dsp_inv_attr_str4" },
			{ "inv_attr_str5", "lbl_inv_attr_str5", "dsp_inv_attr_str5",
					"lbl_dsp_inv_attr_str5" },
			{ "inv_attr_str6", "lbl_inv_attr_str6", "dsp_inv_attr_str6",
					"lbl_dsp_inv_attr_str6" },
			{ "inv_attr_str7", "lbl_inv_attr_str7", "dsp_inv_attr_str7",
					"lbl_dsp_inv_attr_str7" },
			{ "inv_attr_str8", "lbl_inv_attr_str8", "dsp_inv_attr_str8",
					"lbl_dsp_inv_attr_str8" },
			{ "inv_attr_str9", "lbl_inv_attr_str9", "dsp_inv_attr_str9",
					"lbl_dsp_inv_attr_str9" },
			{ "inv_attr_str10", "lbl_inv_attr_str10", "dsp_inv_attr_str10",
					"lbl_dsp_inv_attr_str10" },
			{ "inv_attr_str11", "lbl_inv_attr_str11", "dsp_inv_attr_str11",
					"lbl_dsp_inv_attr_str11" },
			{ "inv_attr_str12", "lbl_inv_attr_str12", "dsp_inv_attr_str12",
					"lbl_dsp_inv_attr_str12" },
			{ "inv_attr_str13", "lbl_inv_attr_str13", "dsp_inv_attr_str13",
					"lbl_dsp_inv_attr_str13" },
			{ "inv_attr_str14", "lbl_inv_attr_str14", "dsp_inv_attr_str14",
					"lbl_dsp_inv_attr_str14" },
			{ "inv_attr_str15", "lbl_inv_attr_str15", "dsp_inv_attr_str15",
					"lbl_dsp_inv_attr_str15" },
			{ "inv_attr_str16", "lbl_inv_attr_str16", "dsp_inv_attr_str16",
					"lbl_dsp_inv_attr_str16" },
			{ "inv_attr_str17", "lbl_inv_attr_str17", "dsp_inv_attr_str17",
					"lbl_dsp_inv_attr_str17" },
			{ "inv_attr_str18", "lbl_inv_attr_str18", "dsp_inv_attr_str18",
					"lbl_dsp_inv_attr_str18" },
			{ "inv_attr_int1", "lbl_inv_attr_int1", "dsp_inv_attr_int1",
					"lbl_dsp_inv_attr_int1" },
			{ "inv_attr_int2", "lbl_inv_attr_int2", "dsp_inv_attr_int2",
					"lbl_dsp_inv_attr_int2" },
			{ "inv_attr_int3", "lbl_inv_attr_int3", "dsp_inv_attr_int3",
					"lbl_dsp_inv_attr_int3" },
			{ "inv_attr_int4", "lbl_inv_attr_int4", "dsp_inv_attr_int4",
					"lbl_dsp_inv_attr_int4" },
			{ "inv_attr_int5", "lbl_inv_attr_int5", "dsp_inv_attr_int5",
					"lbl_dsp_inv_attr_int5" },
			{ "inv_attr_flt1", "lbl_inv_attr_flt1", "dsp_inv_attr_flt1",
					"lbl_dsp_inv_attr_flt1" },
			{ "inv_attr_flt2", "lbl_inv_attr_flt2", "dsp_inv_attr_flt2",
					"lbl_dsp_inv_attr_flt2" },
			{ "inv_attr_flt3", "lbl_inv_attr_flt3", "dsp_inv_attr_flt3",
					"lbl_dsp_inv_attr_flt3" },
			{ "inv_attr_dte1", "lbl_inv_attr_dte1", "dsp_inv_attr_dte1",
					"lbl_dsp_inv_attr_dte1" },
			{ "inv_attr_dte2", "lbl_inv_attr_dte2", "dsp_inv_attr_dte2",
					"lbl_dsp_inv_attr_dte2" },
			{ "untqty", "lbl_untqty", "dspqty", "lbl_dspqty" },
			{ "uomcod", "", "dspuom", "" },
			{ "catch_qty", "lbl_catch_qty", "pck_catch_qty",
					"lbl_pck_catch_qty" },
			{ "dstlod", "lbl_dstlod", "", "" }
	};
	/**
	 * One PageField per _PF_INFO_ARRAY row, kept in the same order. Every lookup by tag walks this
	 * list from the start.
	 */
	private final ArrayList<PageField> pfArray;
	/**
	 * True when the display is 20 columns or narrower. It selects the stacked layout in
	 * setupPagination.
	 */
	private final boolean isNarrow;
	/**
	 * First and last terminal rows available to paged fields: rows 7 to 14 on a narrow display,
	 * and 4 to 6 on a wider one.
	 */
	private final int topRow;
	private final int botRow;
	/**
	 * Page being shown, from 1 to totalPages, or 0 when no page is showing. The flag setters only
	 * touch widgets when it is not 0.
	 */
	private int currentPage;
	/**
	 * Number of pages computed by the last setupPagination. It is at least 1 after that call.
	 */
	private int totalPages;

	/**
	 * One action object is shared by every paged entry field, so its handlers tell fields apart by
	 * identifier.
	 */
	private final EfActions efActions = new EfActions();

	/**
	 * Formats date columns from the inventory query as 14-digit timestamp text before
	 * getDateInCustomFormat converts them.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	public PickupB(IDisplay _display) throws Exception {
		super(_display);
		// The form must exist before the segment and the fields, since the segment is created from
		// frmMain and every field is created from the segment.
		frmMain = display.createForm("PICKUP_B");
		actPickupB = new PickupBActions();
		frmMain.addWidgetAction(actPickupB);
		segDef = frmMain.createSegment("segDef", false);

		// Hidden holder fields are never paged or shown. They carry values between callbacks and
		// into command text.
		efSernumSublmov = segDef.createEntryField("sernum_sublmov");
		efSernumSublmov.setVisible(false);

		efJunk = segDef.createEntryField("junk");
		efJunk.setVisible(false);

		efSernumPrtlmov = segDef.createEntryField("sernum_prtlmov");
		efSernumPrtlmov.setVisible(false);

		efSernumOutcap = segDef.createEntryField("sernum_outcap");
		efSernumOutcap.setVisible(false);

		efPckrowcount = segDef.createEntryField("PckRowCount");
		efPckrowcount.setVisible(false);

		efCurpckrow = segDef.createEntryField("CurPckRow");
		efCurpckrow.setVisible(false);

		efAssetId = segDef.createEntryField("asset_id");
		efAssetId.setVisible(false);

		efDstAssetTyp = segDef.createEntryField("dst_asset_typ");
		efDstAssetTyp.setVisible(false);

		efListId = segDef.createEntryField("list_id");
		efListId.setVisible(false);

		efWrktyp = segDef.createEntryField("wrktyp");
		efWrktyp.setVisible(false);

		efFndpos = segDef.createEntryField("fndpos");
		efFndpos.setVisible(false);

		efRpltyp = segDef.createEntryField("rpltyp");
		efRpltyp.setVisible(false);

		efPrfCntFlg = segDef.createEntryField("prf_cnt_flg");
		efPrfCntFlg.setVisible(false);

		frmMain.setTitle("ttlPickupB");

		// The form's own cancel command is unbound. Going back is handled by FkeyBackCommand,
		// which pages backwards before leaving the form.
		frmMain.unbind(frmMain.getCancelCommand());
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

		cmdFkeyEnaToId = new FkeyEnaToIdCommand();
		cmdFkeyEnaToId.setVisible(false);
		frmMain.bind(cmdFkeyEnaToId);
		cmdFkeyEnaToId.bind(WMDConstants.VK_FKEY_ENA_TO_ID);

		cmdFkeyDone = new FkeyDoneCommand();
		cmdFkeyDone.setVisible(false);
		frmMain.bind(cmdFkeyDone);
		cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);

		// Logic for scrolling fields per page

		pfArray = new ArrayList<PageField>();
		// The layout is chosen once per instance from the display width. A narrow display puts
		// labels and values on separate rows and therefore uses a taller window of rows.
		isNarrow = display.getWidth() <= 20;
		if (isNarrow) {
			topRow = 7;
			botRow = 14;
		} else {
			topRow = 4;
			botRow = 6;
		}

		// populate the array of PageField's
		for (final String[] pfInfo : _PF_INFO_ARRAY) {
			final PageField pf = new PageField(pfInfo);
			pfArray.add(pf);
			// add our action to capture the ef's key events
			pf.ef.addWidgetAction(efActions);
		}

	}

	/**
	 * Shows the form and hands control to the framework. The work is done in the PickupBActions
	 * and EfActions callbacks.
	 */
	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack {
		frmMain.interact();
	}

	/**
	 * Method which returns the list group ID for which picking is taking
	 * place. The value is read from the PICKUP_A form variables or, when it is
	 * absent there, from the undirected list pick variables.
	 * 
	 * @return A string object representing the list group ID for which picking
	 *         is taking place.
	 */
	private String getListGroupId() {
		String listGroupId = display.getVariable("PICKUP_A.list_grp_id");
		// Null and empty both count as absent. The fallback value is returned as found, so it may
		// itself be null or empty.
		if ((listGroupId == null) || listGroupId.isEmpty()) {
			listGroupId = display.getVariable("UNDIR_LIST_PICK.list_grp_id");
		}

		return listGroupId;
	}

	/**
	 * Method which determines whether or not the current user is list picking
	 * for a cluster.
	 * 
	 * @return A boolean indicating whether or not a single user is list picking
	 *         for a cluster.
	 * @throws MocaException
	 *             if SQL statement fails for reasons other than no record
	 *             found.
	 */
	public final boolean isUserClusterListPicking() throws MocaException {
		boolean isClusterListPicking = false;

		try {
			// Reads the list detail for this warehouse, list group, source location and part. Only
			// the first returned row is examined.
			final MocaResults lstDtlRes = session
					.executeDSQL(String.format("get rf list details " +
							"       where wh_id       = '%s' " +
							"   and list_grp_id = '%s' " +
							"   and srcloc      = '%s' " +
							"   and prtnum      = '%s' ",
							escapeQuotes(display.getVariable("global.wh_id")),
							escapeQuotes(getListGroupId()),
							escapeQuotes(display.getVariable("PICKUP_A.dsploc")),
							escapeQuotes(display.getVariable("PICKUP_A.dspprt"))));

			// With no matching detail, the command throws NotFoundException, which is handled
			// below as not cluster picking. Any other MocaException propagates to the caller.
			lstDtlRes.next();

			String cartonNumber = lstDtlRes.getString("ctnnum");

			// A non-empty ctnnum on that first row is what marks cluster list picking.
			if ((cartonNumber != null) && !cartonNumber.isEmpty()) {
				isClusterListPicking = true;
			}
		} catch (final NotFoundException noDtlEx) {
			log.trace("User is not cluster list picking.");
		}

		return isClusterListPicking;
	}

	/**
	 * Method which returns a Boolean value indicating whether all list picking
	 * activities are occurring within the context of a single list, or if
	 * multiple lists are involved.
	 * 
	 * @return A Boolean value - true indicates incoming data is for a single
	 *         list only, while false indicates multiple lists.
	 */
	private boolean isSingleList() {
		// Directed mode "Y" reads the count from DIR_LIST_PICK; any other mode reads it from
		// UNDIR_LIST_PICK. Examples: "3" gives false. "1", a missing value or empty text gives
		// true. "abc" is logged and gives true.
		String dirMode = display.getVariable("global.directed_mode");
		String listCountValue = "";
		boolean singleList = true;

		if ("Y".equals(dirMode)) {
			listCountValue = display.getVariable("DIR_LIST_PICK.listCount");
		} else {
			listCountValue = display.getVariable("UNDIR_LIST_PICK.listCount");
		}

		if ((listCountValue != null) && !listCountValue.isEmpty()) {
			int count = 0;

			try {
				count = Integer.parseInt(listCountValue);

				if (count > 1) {
					singleList = false;
				}
			} catch (final NumberFormatException nfEx) {
				log.trace(nfEx.toString());
				log
				.trace("Cannot get listCount value from form variables, assuming this list "
						+ "picking effort is for a single "
						+ " list only.");
			}
		}

		return singleList;
	}

	/**
	 * Method which determines whether or not the system should automatically
	 * populate the ID value when performing picking. This is the case when the
	 * user enabled the to ID field, or when the user is not cluster list
	 * picking and the list has neither multiple to IDs nor multiple position
	 * IDs. When the to ID field was enabled, the entered ID is recorded for
	 * the list.
	 * 
	 * @param listId
	 *            A string object representing the id for the list to which the
	 *            first list detail being picked belongs.
	 * @return A Boolean value - true indicates that the ID value is to be
	 *         populated automatically.
	 * @throws MocaException
	 *             if the method fails to obtain the number of unique to IDs for
	 *             the given list id.
	 */
	private boolean isAutoPopulate(final String listId) throws MocaException {
		boolean autoPopulate = false;

		// A to ID enabled by the user decides the result at once, without the server queries
		// below.
		if (toIdCaptionEnabled) {
			autoPopulate = true;
		}
		else if (!isUserClusterListPicking()) {
			boolean multipleToIds = false;
			boolean multiplePosIds = false;

			// With one list, more than one to ID on this list blocks auto-populate. With several
			// lists, the branch below applies instead.
			if (isSingleList() && (wmdMtf.getNumberOfToIds(listId) > 1)) {
				multipleToIds = true;
			}

			else if (!isSingleList()) {
				// If we are working more than one list, check if any of the
				// collective list ids contain the same destination IDs as the
				// list being broken down
				boolean multiUse = false;
				// Any collective list that shares a to ID with listId counts as multiple to IDs,
				// and the loop stops at the first such overlap. An empty collection leaves only
				// the count of to IDs on listId itself.
				final List<String> allListIds = wmdMtf
				.getCollectiveListIds();
				final Iterator<String> iter = allListIds.iterator();

				while (iter.hasNext()) {
					final String nextListId = iter.next();
					if (wmdMtf.containsOverlappingToIds(listId, nextListId)) {
						multiUse = true;
						break;
					}
				}

				if (multiUse || (wmdMtf.getNumberOfToIds(listId) > 1)) {
					multipleToIds = true;
				}
			}

			if (!multipleToIds) {
				// Skipped when multiple to IDs already decided the answer. Work types K and S are
				// left out of the position query, and more than one distinct pos_id in the list
				// group blocks auto-populate. A NotFoundException leaves multiplePosIds false, so
				// auto-populate stays allowed.
				try {
					final MocaResults posRes = session
					.executeDSQL(String
							.format("[select distinct pos_id "
									+ "               from pckwrk_view "
									+ "                  where wh_id        = '%s' "
									+ "            and list_grp_id  = '%s' "
									+ "            and wrktyp not in ('%s', '%s')] ",
									escapeQuotes(display
									.getVariable("global.wh_id")),
									escapeQuotes(getListGroupId()),
									"K",
									"S"));
					// Example: pos_id values P1 and P2 give a row count of 2, so multiplePosIds
					// becomes true and autoPopulate stays false.
					if (posRes.getRowCount() > 1) {
						multiplePosIds = true;
					}
				} catch (final NotFoundException noPosEx) {
					log.trace("No position id values found for given list "
							+ "group, assuming no auto-populate for id field.");
				}
			}

			if (!multipleToIds && !multiplePosIds) {
				autoPopulate = true;
			}
		}

		// After the decision, the enabled to ID is consumed: the flag is cleared and the current
		// dstlod text is recorded as this list's to ID through setToIdMap.
		if (toIdCaptionEnabled) {
			toIdCaptionEnabled = false;
			wmdMtf.setToIdMap(listId, getText("dstlod"));
		}

		return autoPopulate;
	}

	private void validateVehLodLimit() throws Exception {
		int retStatus = 0;
		AFormLogic newFrm = null;

		// A nonzero status from CVehLodLimit starts a deposit. In directed mode coming from
		// ASSIGN_WORK, the current work request is first completed with prcmod nomove, but only if
		// the wrkque select for that request with wrksts ACK returns normally.
		retStatus = CVehLodLimit.checkVehLoadLimit(display
				.getVariable("INIT_POLICIES.veh_lod_limit"), display
				.getVariable("global.wh_id"), display
				.getVariable("global.devcod"), session);

		if (retStatus != 0) {
			if (display.getVariable("global.directed_mode").equals("Y")
					&& display.getVariable("INIT_POLICIES.prvfrm").equals(
					"ASSIGN_WORK")) {
				MocaResults rs = null;

				try {
					// Cleared so that only a failure of the select below leaves a nonzero code and
					// skips 'complete work'.
					retStatus = 0;

					rs = session
					.executeDSQL("[select reqnum "
							+ "   from wrkque "
							+ "  where wrkque.reqnum = '"
							+ wmdMtf.getWrkQue().getReqNum()
							+ "' "
							+ "    and wrkque.wrksts = '"
							+ "ACK"
							+ "']");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}

				// rs is non-null with retStatus 0 only when the ACK select returned normally.
				if (null != rs && retStatus == 0) {
					rs = null;

					try {
						rs = session
						.executeDSQL("complete work "
								+ "    where reqnum = '"
								+ wmdMtf.getWrkQue()
								.getReqNum()
								+ "' "
								+ "      and prcmod = '"
								+ "nomove"
								+ "' "
								+ "      and usr_id = '"
								+ escapeQuotes(display
								.getVariable("global.usr_id"))
								+ "' "
								+ "      and devcod = '"
								+ escapeQuotes(display
								.getVariable("global.devcod"))
								+ "'");
					} catch (MocaException e) {
						// A failed completion is reported with a beep and errCompleteWrkreq, and
						// the deposit still starts below.
						retStatus = e.getErrorCode();
						display.beep();
						frmMain.promptMessageAnyKey("errCompleteWrkreq");
					}
				}
			}

			log
			.trace("The device has reached its load limit. Initiating product deposit");
			// PICKUP_A is recorded as the previous form before DEPOSIT_A runs.
			display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_A");

			newFrm = display.createFormLogic("DEPOSIT_A");
			newFrm.run();
		}
	}

	/**
	 * Defaults to "0", and directed mode keeps that value. Otherwise the stgflg of the area
	 * holding PICKUP_A.dsploc is used, found by joining locmst to aremst on arecod and wh_id.
	 */
	private void setIgnRestrictFlag() throws MocaException {
		this.ignRestrict = "0";
		if (this.display.getVariable("global.directed_mode").equals("Y"))
			return;

		String cmd = String.format(
				"[select aremst.stgflg " + "  from aremst "
						+ "  join locmst " + "    on locmst.arecod = aremst.arecod "
						+ "   and locmst.wh_id = aremst.wh_id "
						+ " where locmst.stoloc = '%s' "
						+ "   and locmst.wh_id = '%s'] catch (-1403)",
						escapeQuotes(this.display.getVariable("PICKUP_A.dsploc")),
						escapeQuotes(this.display.getVariable("global.wh_id")));

		// The command carries its own catch clause for -1403. When no row comes back, rs.next() is
		// false and the default stays. The result set is closed in both cases.
		MocaResults rs = session.executeDSQL(cmd);

		if (rs.next()) {
			this.ignRestrict = rs.getString("stgflg");
		}
		rs.close();
	}

	/** Perform a Count Near Zero if situation is appropriate */
	private void performCountNearZero(String next_count_form) throws Exception {
		MocaResults rs;
		String cmd;

		// Asks for the count-near-zero status of the pick's location, part and client. When
		// prf_cnt_flg is "1", it runs CNT_NEAR_ZERO with next_count_form stored in
		// PICKUP_A.nxtcntfrm. Every MocaException of this outer block is caught and dropped, so a
		// failing status query skips the count without any message.
		try {
			cmd = String.format("get count near zero status "
					+ "  where stoloc = '%s' " + "    and prtnum = '%s' "
					+ "    and prt_client_id = '%s' "
					+ "    and lodnum = '@lodnum' "
					+ "    and wh_id = '%s'", escapeQuotes(display
					.getVariable("PICKUP_A.dsploc")), escapeQuotes(display
					.getVariable("PICKUP_A.dspprt")), escapeQuotes(display
					.getVariable("PICKUP_A.dspprtcli")), escapeQuotes(display
					.getVariable("global.wh_id")));

			rs = session.executeDSQL(cmd);

			// No row means no count is due.
			if (!rs.next())
				return;
			String prfCntFlg = rs.getString("prf_cnt_flg");
			efPrfCntFlg.setText(prfCntFlg);
			// The flag is stored in the hidden field and read back from it, and the comparison
			// uses that read-back text.
			prfCntFlg = efPrfCntFlg.getText();

			if (!prfCntFlg.equals("1"))
				return;

			// When count type Z has an operation code, the user is checked against it, and a
			// returned row leads to the stsCycleCountRequired prompt. A failure in this inner
			// block beeps and shows the error, yet the count form below still runs.
			try {
				rs = session.executeDSQL("[select oprcod "
						+ "  from cnttyp " + " where cnttyp = 'Z']");
				if (rs.next()) {
					cmd = String.format(
							"validate user for operation code "
							+ "   where wh_id = '%s' "
							+ "     and devcod = '%s' "
							+ "     and usr_id = '%s' "
							+ "     and oprcod = '%s' "
							+ "catch (@?)", escapeQuotes(display
							.getVariable("global.wh_id")),
							escapeQuotes(display.getVariable("global.devcod")),
							escapeQuotes(display.getVariable("global.usr_id")),
							escapeQuotes(rs.getString("oprcod")));

					rs = session.executeDSQL(cmd);
					if (rs.next()) {
						frmMain.promptMessageAnyKey("stsCycleCountRequired");
					}
				}
			} catch (MocaException e) {
				display.beep();
				frmMain.displayErrorMessage();
			}

			display.setVariable("PICKUP_A.nxtcntfrm", next_count_form);
			AFormLogic newFrm = display
			.createFormLogic("CNT_NEAR_ZERO");
			newFrm.run();
		} catch (MocaException e) {
		}
	}

	/**
	 * The three parameters are names of form variables, not values. The check passes at once when
	 * the sub variable or PICKUP_A.dsplod is empty, or when the carton variable equals dstlod.
	 * Otherwise dstlod is translated and passes only if its actref equals the wrkref variable. A
	 * mismatch or any MocaException ends in errInvalidCarton and false.
	 */
	private boolean checkCartonId(String subnum, String carton, String wrkref) {

		String srcsub = this.display.getVariable(subnum).trim();
		// If no subnum data is passed in, return true, no check required
		if (srcsub.length() == 0)
			return true;

		String dsplod = this.display.getVariable("PICKUP_A.dsplod").trim();
		// If no lodnum data is passed in, return true, no check required
		if (dsplod.length() == 0)
			return true;

		String ctnnum = this.display.getVariable(carton).trim();
		// If carton matches TO ID, return true, no check required
		if (ctnnum.equals(getText("dstlod").trim()))
			return true;

		try {
			// Quotes in the entered ID are doubled so they stay inside the literal
			String cmd = String.format(
					"get translated pick identifier "
					+ "   where inpval='%s' "
					+ "     and wh_id='%s'",
					this.getText("dstlod").replace("'", "''"),
					escapeQuotes(this.display.getVariable("global.wh_id")));
			MocaResults rs = this.session.executeDSQL(cmd);

			// Only the first returned row is compared with the wrkref variable.
			rs.next();
			String actref = rs.getString("actref");

			String srcref = this.display.getVariable(wrkref).trim();
			// If the work ref of the Translated ID matches the work ref,
			// return true
			if (actref.equals(srcref))
				return true;
		} catch (MocaException e) {
		}

		// Reached after a non-matching actref and after any MocaException from the translation.
		this.display.beep();
		this.frmMain.promptMessageAnyKey("errInvalidCarton");

		return false;
	}

	/**
	 * Doubles single quotes so the value stays inside a quoted literal of a
	 * command.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

    /**
     * Pairs an entry field with its optional display field. It remembers the visibility, enabled
     * and required flags and the page number, so paging can hide a field and later restore it.
     */
    private class PageField {
        /**
         * Fields tagged wrkref, stoloc, prtnum, prt_client_id or prtdsc are always shown and never
         * given a page; every other field is paged.
         */
        public PageField(String[] pageInfo)
        throws XInvalidArg, XFailedRequest {
            // is this an entry field that appears on all pages
            isOnAllPages = (pageInfo[INDEX_TAG].equals("wrkref") ||
                pageInfo[INDEX_TAG].equals("stoloc") ||
                pageInfo[INDEX_TAG].equals("prtnum") ||
                pageInfo[INDEX_TAG].equals("prt_client_id") ||
                pageInfo[INDEX_TAG].equals("prtdsc") ? true : false);
            // Only prtdsc and uomcod have an empty label entry. Neither needs its own label row:
            // prtdsc is on every page, and setupPagination places uomcod next to untqty.
            if (pageInfo[INDEX_LBL].isEmpty())
                ef = segDef.createEntryField(pageInfo[INDEX_TAG]);
            else
                ef = segDef.createEntryField(pageInfo[INDEX_TAG], pageInfo[INDEX_LBL]);
                // vis_flg, ena_flg and req_flg still hold their default false here. A new entry
                // field therefore starts disabled, not required, and visible only when it is on
                // every page.
                ef.setVisible(isOnAllPages||vis_flg);
                ef.setEnabled(ena_flg);
                ef.setEntryRequired(req_flg);
            // there may not be a display field, if the field is available for entry
            if (pageInfo[INDEX_DSPTAG].isEmpty())
                df = null;
            else {
                // Display fields exist only where the row names one. They hold the expected value
                // that validateInputValue compares against.
                if (pageInfo[INDEX_DSPLBL].isEmpty())
                    df = segDef.createEntryField(pageInfo[INDEX_DSPTAG]);
                else
                    df = segDef.createEntryField(pageInfo[INDEX_DSPTAG], pageInfo[INDEX_DSPLBL]);
                // Display fields get the same initial state from the same default flags.
                df.setVisible(isOnAllPages||vis_flg);
                df.setEnabled(ena_flg);
                df.setEntryRequired(req_flg);
                }
            }

        /**
         * ef always exists; df is null for rows without a display tag.
         */
        private final IEntryField ef; // data entry field
        private final IEntryField df; // display only field
        private final boolean isOnAllPages;
        /**
         * These flags let refreshPage restore a field when its page is shown. setupPagination
         * re-reads vis_flg and ena_flg from the entry widget, while req_flg is set only through
         * setEntryRequired.
         */
        private boolean vis_flg;      // default/last visibility flag
        private boolean ena_flg;      // deafult/last enabledment flag
        private boolean req_flg;      // default/last required flag
        /**
         * Page number from setupPagination. It stays 0 for fields that are on every page or were
         * never placed.
         */
        private int page;             // page number
    }

    /**
     * Matches the tag against the entry field id first and then the display field id, and returns
     * the first PageField that matches. For example, "dspqty" finds the untqty row. Unknown tags
     * give null.
     */
    private PageField getPageField(String tag) {
        for (PageField pf : pfArray) {
            if (pf.ef != null && pf.ef.getIdentifier().equals(tag))
                return pf;
            if (pf.df != null && pf.df.getIdentifier().equals(tag))
                return pf;
            }
        return null;
        }

    /**
     * Same search as getPageField, but it returns the matching widget, so a display tag yields the
     * display field. The helpers below dereference the result directly, so an unknown tag raises
     * NullPointerException there.
     */
    private IEntryField getEntryField(String tag) {
        for (PageField pf : pfArray) {
            if (pf.ef != null && pf.ef.getIdentifier().equals(tag))
                return pf.ef;
            if (pf.df != null && pf.df.getIdentifier().equals(tag))
                return pf.df;
            }
        return null;
        }

    private void clear(String tag) {
        getEntryField(tag).clear();
        }

    private void setText(String tag, String value) {
        getEntryField(tag).setText(value);
        }

    /**
     * The text is trimmed, so every check that uses this method sees values without surrounding
     * spaces.
     */
    private String getText(String tag) {
        return getEntryField(tag).getText().trim();
        }

    /**
     * The flag is always stored, but the widget changes only while a page is showing and the field
     * lies on that page; otherwise refreshPage applies the flag later. A display tag such as
     * pck_catch_qty sets the flags of its row, and the row's entry widget is the one changed.
     * Fields on every page have page 0, so only refreshPage updates them.
     */
    private void setEnabled(String tag, boolean enabled) {
        PageField pf = getPageField(tag);
        if (pf == null)
            return;
        pf.ena_flg = enabled;
        if (currentPage != 0 && pf.page == currentPage && pf.ef != null)
            pf.ef.setEnabled(enabled);
        }

    /**
     * Same rules as setEnabled, applied to visibility.
     */
    private void setVisible(String tag, boolean visible) {
        PageField pf = getPageField(tag);
        if (pf == null)
            return;
        pf.vis_flg = visible;
        if (currentPage != 0 && pf.page == currentPage && pf.ef != null)
            pf.ef.setVisible(visible);
        }

    /**
     * Same rules as setEnabled, applied to the entry-required flag. setupPagination does not
     * re-read req_flg, so values set here before pagination survive it.
     */
    private void setEntryRequired(String tag, boolean required) {
        PageField pf = getPageField(tag);
        if (pf == null)
            return;
        pf.req_flg = required;
        if (currentPage != 0 && pf.page == currentPage && pf.ef != null)
            pf.ef.setEntryRequired(required);
        }

    /**
     * Moves a field's associated label and the field itself to the given rows. The casts expect
     * the terminal widget classes CEntryField and AWidget, and the field must have an associated
     * label.
     */
    public void setRow(String tag, int label_row, int field_row) {
    	IEntryField ef = getEntryField(tag);
    	CLabel label = (CLabel)((CEntryField)ef).getAssociatedLabel();
    	AWidget widget = (AWidget)ef;
        label.setRow(label_row);
        widget.setRow(field_row);
		}

    private class FkeyDoneCommand extends ACommand {
        /**
         * Built from fixed identifier strings and the character '6'. The constructor binds it to
         * WMDConstants.VK_FKEY_DONE.
         */
        public FkeyDoneCommand() {
            super(
                "cmdFkeyDone",
                "FkeyDone",
                "lblFkeyDone",
                '6'
                );
            }

		private static final long serialVersionUID = 0L;

        @Override
        public void execute(IContainer container)
        throws NullPointerException,
               ClassNotFoundException,
               XFormAlreadyOnStack,
               XInvalidState,
               XInvalidRequest,
               XInvalidArg,
               XFailedRequest,
               MocaException,
               XMissingObject {
            // Checks the page before moving on, walking fields in page order. Hidden and
            // always-shown fields are skipped. Required fields are checked on this page and
            // earlier ones, and field-exit validation runs only for fields on the current page.
            for (PageField pf : pfArray) {
                if (pf.isOnAllPages || !pf.vis_flg)
                    continue;
                // The break relies on page numbers never decreasing along pfArray, which
                // setupPagination ensures for the fields it places.
                if (pf.page > currentPage)
                    break;
                if (pf.req_flg) {
                    String text = pf.ef.getText();
                    // An empty required field takes focus and shows RDT_ENTREQ, and the page is
                    // not left.
                    if (text == null || text.trim().length() == 0) {
                        pf.ef.setFocus();
                        frmMain.displayMessage("RDT_ENTREQ");
                        return;
                        }
                    }
                if (pf.page != currentPage)
                    continue;
                // Runs the same GS1 and validation path as leaving the field by hand. A failure
                // returns focus to the field and stops.
                boolean result = efActions.onFieldExit((IInteractiveWidget) pf.ef);
                if (!result) {
                    pf.ef.setFocus();
                    return;
                    }
                }
            // With a next page, scrollPage(true) has shown it and a new PICKUP_B form logic runs.
            // Example: on page 2 of 2 the page number becomes 3, which exceeds totalPages, so
            // scrollPage resets to 0, returns false, and the form returns.
            if (scrollPage(true)) {
                AFormLogic newFrm = display.createFormLogic("PICKUP_B");
                newFrm.run();
                }
            currentPage = 0;
            frmMain.formReturn();
            }
        }

    // assign each visible field to a page and position it on its rows
    private void setupPagination() {
        // vis_flg and ena_flg are re-read from the entry widgets. Values stored by setVisible or
        // setEnabled while no page was shown therefore give way to the widgets' own state; req_flg
        // is kept.
        for (PageField pf : pfArray) {
            pf.vis_flg = pf.ef.isVisible();
            pf.ena_flg = pf.ef.isEnabled();
            }
        // Every call starts again from page 1, so the layout can be rebuilt on each full form
        // entry.
        totalPages = 1;

		// the number of this field on each of the screens
        int cur_row = topRow;
		// Each visible paged field is placed in array order. A new page starts when the next field
		// no longer fits between topRow and botRow.
		for (PageField pf : pfArray) {
			if (pf.isOnAllPages)
				continue;
			if (!pf.vis_flg)
				continue;
			String id = pf.ef.getIdentifier();

			// these are positioned together with their quantity fields
			if (id.equals("uomcod") || id.equals("dspuom"))
				continue;

			// On a wide display every field needs 1 row. On a narrow display untqty, catch_qty and
			// dstlod need 2 rows, and the rest need 4 (label, value, display label, display
			// value). inc is the row step after each label or value; it is 0 on a wide display,
			// where label, value and display value share one row.
			int num_row_req = 1;
			int inc = 0;
			boolean break_after_label = false;
			if (isNarrow) {
				if (id.equals("untqty") || id.equals("catch_qty") || id.equals("dstlod")) {
					num_row_req = 2;
				}
				else {
					num_row_req = 4;
				}
				inc = 1;
				// On a narrow display, untqty and catch_qty keep label and value on one row. All
				// other fields put the value on the row below the label.
				break_after_label = !(id.equals("untqty") || id.equals("catch_qty"));
			}

			// will this field not fit on the current page
			if (cur_row > topRow &&
				(cur_row + num_row_req - 1) > botRow) {
				// A field that does not fit starts a new page, and its page number is set just
				// below. A field at topRow is always placed, even if it is taller than the window.
				// Narrow example, with display values: a 4-row field at row 11 ends at 14 and
				// fits, and the next field, at 15, moves to row 7 of a new page. Wide example:
				// rows 4, 5 and 6 take three fields, and the fourth starts page 2.
				cur_row = topRow;
				++totalPages;
				}

			// flag with the rows info
			pf.page = totalPages;

			// position the terminal item on the correct row
			CLabel label = (CLabel)((CEntryField)pf.ef).getAssociatedLabel();
			// Every placed field needs an associated label here. The narrow layout steps one row
			// past the label when break_after_label is set.
			label.setRow(cur_row);
			if (break_after_label)
				cur_row += inc;
			((AWidget)pf.ef).setRow(cur_row);
			// uomcod shares the row and page of untqty, since the loop skips uomcod itself.
			if (pf.ef.getIdentifier().equals("untqty")) {
				PageField uomcod_pf = getPageField("uomcod");
				((AWidget)uomcod_pf.ef).setRow(cur_row);
				uomcod_pf.page = totalPages;
				}
			cur_row += inc;

			// is there a display field for this
			if (pf.df != null && !pf.df.getText().equals("")) {

				// position the terminal item on the correct row
				label = (CLabel)((CEntryField)pf.df).getAssociatedLabel();
				// A display field takes rows only when it has text; empty ones are not moved. Its
				// label may be absent, as for dspuom.
				if (label != null) {
					label.setRow(cur_row);
					if (break_after_label)
						cur_row += inc;
					}
				((AWidget)pf.df).setRow(cur_row);
				// dspuom shares the row and page of dspqty. Narrow example: untqty at row r puts
				// untqty, its label and uomcod on r, and dspqty, its label and dspuom on r + 1.
				if (pf.df.getIdentifier().equals("dspqty")) {
					PageField dspuom_pf = getPageField("dspuom");
					((AWidget)dspuom_pf.df).setRow(cur_row);
					dspuom_pf.page = totalPages;
					}
				cur_row += inc;
				}
			// On a wide display the whole field used one row, so the row advances once here.
			if (inc == 0)
				++cur_row;
			}
        }

    // set/display the correct page
    private boolean scrollPage(boolean forward) {
        // Example with 3 pages: moving forward from 0 gives 1 and shows it. Moving forward from 3
        // gives 4, which is out of range, so currentPage becomes 0 and false is returned. Moving
        // back from 1 gives 0 and also false. Only results from 1 to totalPages redraw the page.
        currentPage += (forward ? 1 : -1);
        if (currentPage < 1 || currentPage > totalPages) {
            currentPage = 0;
            return false;
            }
        refreshPage();
        return true;
        }

    // show the current page
    private void refreshPage() {
        // Fields on the current page and fields on every page get their stored flags; every other
        // field is disabled, hidden and not required. Display fields are always disabled and take
        // only visibility from their row.
        for (PageField pf : pfArray) {
            boolean ena_flg = false;
            boolean vis_flg = false;
            boolean req_flg = false;
            if (pf.isOnAllPages || pf.page == currentPage) {
                ena_flg = pf.ena_flg;
                vis_flg = pf.vis_flg;
                req_flg = pf.req_flg;
                }
            if (pf.df != null) {
                pf.df.setEnabled(false);
                pf.df.setVisible(vis_flg);
                }
            if (pf.ef != null) {
                pf.ef.setEnabled(ena_flg);
                pf.ef.setVisible(vis_flg);
                pf.ef.setEntryRequired(req_flg);
                }
            }
        }

	// show the mapped entry field validation error message
    private void showValidationError(String tag) {
    	// Seven attribute tags map to fixed message keys. For any other tag, 'set return status'
    	// is run with the entered value and the tag, and the message of the exception it raises is
    	// prompted. If it does not raise, error stays empty and that empty text is prompted.
    	String error = "";
        if (tag.equals("orgcod")) {
            error = "errInvalidOrgcod";
        }
        else if (tag.equals("revlvl")) {
            error = "errInvalidRevlvl";
        }
        else if (tag.equals("sup_lotnum")) {
            error = "errInvalidSuplotnum";
        }
        else if (tag.equals("supnum")) {
            error = "errInvalidSupnum";
        }
        else if (tag.equals("mandte")) {
            error = "errInvalidManufactureDte";
        }
        else if (tag.equals("expire_dte")) {
            error = "errInvalidExpirationDte";
        }
        else if (tag.equals("rttn_id")) {
            error = "errInvalidRotationID";
        }
        else {
			try {
				session.executeDSQL("set return status " +
					"   where status = 2003 " +
					"     and errnum = 2003 " +
					"     and argval = '" + getText(tag).replace("'", "''") + "'" +
					"     and lookup_argdsc = '" + tag + "'");
			}
			catch(MocaException e) {
				error = e.getMessage();
			}
        }
        frmMain.promptMessageAnyKey(error);
    }

    // compare the entry and the display version of the value, compare using complex query
    private boolean validateInputValue(String tag)
    throws MocaException {
        // Finds the display tag for the field. Tags missing from the table, and rows without a
        // display field, leave it empty.
        String dsptag = "";
        for(String[] pfInfo : _PF_INFO_ARRAY) {
        	if (pfInfo[INDEX_TAG].equals(tag)) {
        		dsptag = pfInfo[INDEX_DSPTAG];
        		break;
        	}
        }

        // if a display value exists, compare the fields
        if (!dsptag.isEmpty() && !getText(dsptag).isEmpty()) {
            // With an expected value shown, only an exact match of the trimmed texts passes; with
            // none, the value must fit pickable inventory. Example: orgcod "US" against dsporg
            // "US" passes at once. Against dsporg "CA", the pickable inventory query is not tried,
            // and only the complex rule below can still accept the value.
            if (getText(tag).equals(getText(dsptag))) {
                return true;
            }
        }
        // if no display value exists, then just compare to pickable invt
        else {
            boolean result = validatePickAttributes(tag);
            if (result == true) {
                return true;
            }
        }

        // Only do the complex rules when the complex flag is set.
        // supnum is not checked against the complex rules.
        if (!tag.equals("supnum")) {
            // The complex rule is tried only when PICKUP_A.cplxflg is "1", and never for supnum.
            String cplxflg = display.getVariable("PICKUP_A.cplxflg");
            if (cplxflg.equals("1")) {
                boolean result = validateAttributeForComplexRule(tag);
                if (result == true) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean validatePickAttributes(String tag) {
        // Catch quantity is never checked against pickable inventory.
        if (tag.equals("catch_qty")) {
            return true;
        }

        // Starts from the base command built by CWmdMtfUtil and adds the wrkref condition when the
        // field has text. Quotes in entered values are doubled.
        String cmd = CWmdMtfUtil.getValidatePickAttributesCmd(display);

        String wrkref = getText("wrkref");
        if (!wrkref.isEmpty()) {
            cmd += " and wrkref = '" + wrkref.replace("'", "''") + "'";
        }

        // Adds one equality condition per visible paged field, in array order, up to and including
        // the field being checked; catch_qty is skipped. Example: checking revlvl with sup_lotnum,
        // orgcod and revlvl visible adds those three conditions and stops, so later fields do not
        // constrain the result.
        for (PageField pf : pfArray) {
            if (pf.isOnAllPages || !pf.vis_flg) {
                continue;
            }
            String id = pf.ef.getIdentifier();
            if (id.equals("catch_qty")) {
                continue;
            }

            cmd += " and " + id + " = '" + pf.ef.getText().trim().replace("'", "''") + "'";

        // only need to check up to the current field
        if (id.equals(tag))
				break;
			}

		// run the query, did any inventory come back
        try {
            // Any returned row means the value is pickable. Any MocaException gives false.
            MocaResults rs = session.executeDSQL(cmd);
            boolean hasNext = rs.hasNext();
            rs.close ();

            // Check if there are any expiration date restrictions.
            if (hasNext && tag.equals("expire_dte")) {
                // When PICKUP_A.allAvailableInventory has text, the entered expiration date must
                // also appear inside that text, tested as a plain substring.
                if (display.getEntryField("PICKUP_A.allAvailableInventory").getText().length() > 0) {
                    String availabeInventory = display.getEntryField("PICKUP_A.allAvailableInventory").getText();
                    String expire_dte = getText("expire_dte");
                    if (!availabeInventory.contains(expire_dte)) {
                        hasNext = false;
                    }
                }
            }
            return hasNext;
        }
        catch(MocaException e) {
            return false;
        }
    }

    private boolean validateAttributeForComplexRule(String tag)
    throws MocaException {
        MocaResults rs = null;

        // Get the list of available inventory.
        try {
            // Lists the inventory available for the pick in its location. No rows, or any
            // MocaException, means no match.
            String cmd = String.format("list available inventory for pick in location " +
                    "   where wrkref = '%s' " +
                    "     and wh_id = '%s'",
                    getText("wrkref").replace("'", "''"),
                    display.getVariable("global.wh_id"));
            rs = session.executeDSQL(cmd);
            if (!rs.hasNext()) {
                rs.close();
                return false;
            }
        }
        catch(MocaException e) {
            return false;
        }

        // Each inventory row is tried until one matches every visible field up to the one being
        // validated.
        boolean match_found = false;
        String pickup_a_invtid = display.getVariable("PICKUP_A.lodnum");
        String pickup_a_lotnum = display.getVariable("PICKUP_A.lotnum");

        // When the row names an id column through colnam and that column is not null, rows whose
        // id differs from PICKUP_A.lodnum are skipped.
        while (rs.next()) {
            // Check for a specific lodnum that we've selected.
            if (rs.containsColumn("colnam")) {
                String invtid_colnam = rs.getString("colnam");
                if (rs.containsColumn(invtid_colnam) && !rs.isNull(invtid_colnam)) {
                    String invtid = rs.getString(invtid_colnam);
                    if (!invtid.equals(pickup_a_invtid)) {
                        continue;
                    }
                }
            }

            // Check for a specific lotnum that we've selected.
            if (pickup_a_lotnum != null && !pickup_a_lotnum.isEmpty()) {
                // With a lot chosen on PICKUP_A, rows with a different or null lotnum are skipped.
                String lotnum = rs.getString("lotnum");
                if (lotnum == null || !lotnum.equals(pickup_a_lotnum)) {
                    continue;
                }
            }

            // Check each field for a match.
            for (PageField pf : pfArray) {
                // Ignore non-visible fields.  dstlod, catch_qty, untqty,
                // uomcod are all not invtid based.
                if (pf.isOnAllPages || !pf.vis_flg)
				continue;
                // Quantity and destination fields are not compared. Any break below rejects the
                // current row and moves on to the next row.
                String pf_tag = pf.ef.getIdentifier();
                if (pf_tag.equals("untqty") || pf_tag.equals("uomcod")
                    || pf_tag.equals("catch_qty") || pf_tag.equals("dstlod")) {
                    continue;
                }

                // Get the prompt, what the user entered at the prompt.
                String form_val = getText(pf_tag);

                // Check the value from querying inventory.
                if (form_val != null && !form_val.isEmpty()) {
                    // Comparisons follow the kind of attribute. Integer and float attributes
                    // compare numerically, so "5" and "05" match, and input that does not parse
                    // raises NumberFormatException out of this method. Dates are formatted with
                    // sdf and converted by getDateInCustomFormat for PICKUP_B before a text
                    // comparison. Everything else compares as exact text.
                    if (!rs.isNull(pf_tag)) {
                        // Integers and floats are compared numerically.
                        if (pf_tag.startsWith("inv_attr_int")) {
                            int form_int = Integer.parseInt(form_val);
                            int query_int = rs.getInt(pf_tag);
                            if (form_int != query_int) {
                                break;
                            }
                        }
                        else if (pf_tag.startsWith("inv_attr_flt")) {
                            double form_dbl = Double.parseDouble(form_val);
                            double query_dbl = rs.getDouble(pf_tag);
                            if (form_dbl != query_dbl) {
                                break;
                            }
                        }
                        else if (pf_tag.equals("mandte")
                            || pf_tag.equals("expire_dte")
                            || pf_tag.startsWith("inv_attr_dte")) {
                            Object query_dte = rs.getDateTime(pf_tag);
                            query_dte = sdf.format(query_dte);
                            query_dte = wmdMtf.getDateInCustomFormat(pf_tag,query_dte.toString(), "PICKUP_B");
                            if (!form_val.equals(query_dte.toString())) {
                                break;
                            }
                        }
                        else {
                            String query_str = rs.getString(pf_tag);
                            if (!form_val.equals(query_str)) {
                                break;
                            }
                        }
                    }
                    else {
                       // A value was entered but the query value is null,
                       // so this record does not match.
                       break;
                    }
                }
                else {
                   // If the prompt attribute is empty and the query value
                   // is also null, OK, move along.  Otherwise, we cannot
                   // accept this value.
                   if (!rs.isNull(pf_tag)) {
                       break;
                   }
                }

                // Every field up to the one being validated matched this
                // inventory record, so the attribute is valid.
                if (pf_tag.equals(tag)) {
                    // Reaching the validated field with every earlier field matching accepts the
                    // row. Example: validating orgcod with sup_lotnum L1 and orgcod US entered
                    // rejects a row with L2 at the first field and accepts one with L1 and US. If
                    // the tag is never reached, no row can match and the result is false.
                    match_found = true;
                    break;
                }
            }

            // One matching inventory record is enough.
            if (match_found)
                break;
        }

        // Close my cursor, then I'm done.
        rs.close();
        return match_found;
    }

    /**
     * Handles entry and exit of every paged entry field. FkeyDoneCommand also calls onFieldExit
     * directly, so both paths share the same checks.
     */
    private class EfActions extends CWidgetActionAdapter {
        @Override
        public boolean onFieldEntry(IInteractiveWidget ef) throws Exception {
            // rs starts as the session's global result set and is replaced by the prtftp_dtl
            // query.
            MocaResults rs = session.getGlobalMocaResults();

            // locals
            AFormLogic newFrm = null;
            int totQty = 0;
            boolean retValue = true;

            String tag = ef.getIdentifier();

            // get the unit quantity from prtftp_dtl and pass it to the
            // catch quantity capture form
            if (tag.equals("catch_qty")) {
                // Catch quantity capture runs only when not cluster list picking. The units per
                // entered uomcod come from prtftp_dtl for the part, client, footprint and
                // warehouse, and totQty is the entered untqty times that number. Example: 3
                // entered with 12 per uom gives 36.
                if (display.getVariable("PICKUP_A.clusterListPckFlg").equals(
                    "0")) {
                    // get total qty for the given uom
                    try {
                        rs =
                            session
                                .executeDSQL("[select untqty  "
                                    + "from prtftp_dtl   " + "where prtnum = '"
                                    + escapeQuotes(display.getVariable("PICKUP_A.dspprt"))
                                    + "'"
                                    + "     and prt_client_id = '"
                                    + escapeQuotes(display
                                        .getVariable("PICKUP_A.dspprtcli"))
                                    + "'"
                                    + "     and ftpcod = '"
                                    + escapeQuotes(display.getVariable("PICKUP_A.dspftp"))
                                    + "'"
                                    + "     and uomcod = '"
                                    + escapeQuotes(PickupB.this.getText("uomcod"))
                                    + "'"
                                    + "     and wh_id = '"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "' ]");
                    }
                    catch (MocaException e) {
                        display.beep();
                        frmMain.displayErrorMessage();
                        // A failed lookup stops entry with a beep and the error message.
                        return false;
                    }
                    rs.next();
                    totQty =
                        Integer.parseInt(
                            PickupB.this.getText("untqty").trim()) *
                            rs.getInt("untqty");
                    // pass values to the catch quantity capture form
                    display.setVariable("CATCH_QTY_CAP.prt_client_id",
                        display.getVariable("PICKUP_A.dspprtcli"));
                    display.setVariable("CATCH_QTY_CAP.prtnum",
                        display.getVariable("PICKUP_A.dspprt"));
                    display.setVariable("CATCH_QTY_CAP.current_num", "1");
                    display.setVariable("CATCH_QTY_CAP.barcod_flg", "0");
                    display.setVariable("CATCH_QTY_CAP.untqty",
                        getText("untqty"));
                    display.setVariable("CATCH_QTY_CAP.catch_qty",
                        getText("catch_qty"));
                    display.setVariable("CATCH_QTY_CAP.totqty", Integer
                        .toString(totQty));
                    display.setVariable("CATCH_QTY_CAP.capuom",
                        getText("uomcod"));
                    display.setVariable("CATCH_QTY_CAP.orig_frm", "PICKUP_B");
                    // CATCH_QTY_CAP runs with the values set above. If PICKUP_B.dstlod is enabled,
                    // entry continues on this form. Otherwise the interaction is marked complete,
                    // and the GS1 check below still runs.
                    newFrm =
                        display.createFormLogic("CATCH_QTY_CAP",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    if (display.getEntryField("PICKUP_B.dstlod").isEnabled()) {
                        return true;
                    }
                    else {
                        frmMain.setInteractionComplete(true, true);
                    }
                }
            }
            // A pending GS1 component flag is cleared, and the field is validated once on entry.
            if (display.getVariable("global.fromGs1ComponentInB").equals("1")) {
                display.setVariable("global.fromGs1ComponentInB", "0");
                retValue = validate(ef);
            }
            return retValue;
        }

        /**
         * Decides between GS1 barcode processing and plain validation, and returns false to keep
         * the user in the field.
         */
        public boolean onFieldExit(IInteractiveWidget ef)
                throws XInvalidState, XInvalidRequest, XInvalidArg,
                XFailedRequest, NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, MocaException, XMissingObject {

            // locals
            CGs1Values gs1;
            // For a GS1-enabled field a barcode template is looked up. If the lookup throws, rs
            // still refers to the session's global result set, and its hasNext decides. Without a
            // template, or when the scanned value yields nothing, plain validation runs.
            MocaResults rs = session.getGlobalMocaResults();
            if (display.getEntryField(ef.getIdentifier()).isGs1Enabled()) {
                // field is barcode enabled
                try {
                    // check to see if a template is associated
                    rs =
                        session
                            .executeDSQL(CWmdMtfUtil
                                .getBarCodeTemplateCmd(display));
                }
                catch (MocaException e) {
                }
                if (!rs.hasNext()) {
                    return validate(ef);
                }
                // barcode is enabled
                rs.next();

                gs1 =
                    new CGs1Values(frmMain, segDef,
                        display.getEntryField(ef.getIdentifier()).getGs1Value(),
                        rs.getString("bar_code_tmpl_id"));
                if (gs1.isNothing()) {
                    return validate(ef);
                }
                // put gs1 obj into global so it can be accessed
                // by future gs1 session
                session.setGlobalObjMap("gs1Key", gs1);
                // The parsed values are kept in the global object map under gs1Key, where the next
                // form entry can continue applying them. They are stored again after continueGs1
                // returns true. A successful GS1 path returns true without calling validate.
                if (gs1.continueGs1(frmMain, segDef, false) == false) {
                    return false;
                }

                // put gs1 obj back into global
                session.setGlobalObjMap("gs1Key", gs1);

                return true;
            }
            else {
                // no barcode so just validate
                return validate(ef);
            }
        }

        @Override
        /**
         * Used for custom validations
         *
         * @param ef
         *            <code>IInteractiveWidget</code> Entry field object
         * @return <code>boolean</code>
         * @throws XInvalidState
         * @throws XInvalidRequest
         * @throws XInvalidArg
         * @throws XFailedRequest
         * @throws NullPointerException
         * @throws XFormAlreadyOnStack
         * @throws ClassNotFoundException
         * @throws MocaException
         */
        public boolean validate(IInteractiveWidget ef)
                throws XInvalidState, XInvalidRequest, XInvalidArg,
                XFailedRequest, NullPointerException, XFormAlreadyOnStack,
                MocaException, ClassNotFoundException {
            // locals
            boolean result = true;

            // Dispatches by tag. catch_qty, dstlod, uomcod and untqty have their own exit methods,
            // attribute fields go through validateInputValue, and any other tag passes.
            String tag = ef.getIdentifier();

            if (tag.equals("catch_qty")) {
                return PickupB.this.catchQtyOnFieldExit(ef);
            }
            else
                if (tag.equals("dstlod")) {
                    return PickupB.this.dstlodOnFieldExit(ef);
                }

                else
                    if (tag.equals("uomcod")) {
                        return PickupB.this.uomcodOnFieldExit(ef);
                    }

                    else
                        if (tag.equals("untqty")) {
                            return PickupB.this.untqtyOnFieldExit(ef);
                        }

                        else
                            if (tag.equals("orgcod") ||
                                tag.equals("revlvl")) {
                                // turn on destination field only if
                                // slot deposit is on
                                if (CMtfUtil.verify(display
                                    .getVariable("SLOT_DEPOSIT.slotdep_flg"),
                                    "1") == 1) {
                                    // With slot deposit on, leaving orgcod or revlvl opens dstlod
                                    // through the display's widget directly, so the PageField
                                    // flags of dstlod keep their earlier values.
                                    display.getEntryField("PICKUP_B.dstlod")
                                        .setEnabled(true);
                                    display.getEntryField("PICKUP_B.dstlod")
                                        .setVisible(true);
                                    display.getEntryField("PICKUP_B.dstlod")
                                        .setEntryRequired(true);
                                }
                                result = validateInputValue(tag);
                            }
                            else
                                if (tag.equals("sup_lotnum") ||
                                    tag.equals("mandte") ||
                                    tag.equals("expire_dte") ||
                                    tag.equals("supnum") ||
                                    tag.equals("rttn_id") ||
                                    tag.startsWith("inv_attr_")) {

                                    result = validateInputValue(tag);
                                }

            // Display an error message if the input value is not valid
            // and stop execution of the form
            if (result == false) {
                // Only attribute checks reach this point with false. The per-field exit methods
                // return before it and show their own messages.
                showValidationError(tag);
            }
            return result;
        }
    }

    public boolean catchQtyOnFieldExit(IInteractiveWidget ef) {
        // Each query here finds the bad case, so a returned row means failure. A MocaException,
        // whatever its code, lets the check pass. With a PICKUP_A.wrkref both the
        // remaining-inventory and the over-pick checks apply; without one only the first applies.
        int retStatus = 0;

        // check if catch qty is in the range of invdtl catch qty
        if (CMtfUtil.length(display.getEntryField("PICKUP_A.wrkref")) == 1) {
            try {
                retStatus = 0;
                // A row comes back when the moved load holds more units than movqty and its total
                // catch quantity is positive but no more than the entered value. That is the
                // errNoCatchQtyForRemInv case.
                session
                    .executeDSQL("[select 'x' from invlod,invsub,invdtl "
                        + " where invlod.lodnum = invsub.lodnum "
                        + "   and invsub.subnum = invdtl.subnum "
                        + "   and invlod.lodnum = '"
                        + escapeQuotes(display.getVariable("PICKUP_A.movlod")) + "'"
                        + " having sum(untqty) > '" + escapeQuotes(movqty) + "'"
                        + "    and sum(catch_qty) <= '"
                        + escapeQuotes(getText("catch_qty")) + "'"
                        + "    and sum(catch_qty) > 0 ]");
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if (retStatus == 0) {
                display.beep();
                frmMain.promptMessageAnyKey("errNoCatchQtyForRemInv");
                return false;
            }

            // check over picking of catch qty
            try {
                retStatus = 0;
                // A row comes back when the pick's pck_catch_qty exceeds app_catch_qty by less
                // than the entered value. Example: 10 and 4 leave 6, so entering 7 is refused and
                // entering 5 passes.
                session
                    .executeDSQL("[select 'x' from pckwrk_hdr "
                        + "  where pck_catch_qty > app_catch_qty "
                        + "    and pck_catch_qty - app_catch_qty < '" +
                        escapeQuotes(getText("catch_qty")) + "'" + "   and wrkref ='" +
                        escapeQuotes(getText("wrkref")) + "']");

            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if (retStatus == 0) {
                display.beep();
                frmMain.promptMessageAnyKey("errCanNotOverPickCatchQty");
                return false;
            }

        }
        else
            if (CMtfUtil.length(display.getEntryField("PICKUP_A.wrkref")) == 0) {
                try {
                    retStatus = 0;
                    session
                        .executeDSQL("[select 'x' "
                            + "  from invlod,invsub,invdtl "
                            + " where invlod.lodnum = invsub.lodnum "
                            + "   and invsub.subnum = invdtl.subnum "
                            + "   and invlod.lodnum = '" +
                            escapeQuotes(display.getVariable("PICKUP_A.movlod")) + "'" +
                            " having sum(untqty) > '" + escapeQuotes(movqty) + "'" +
                            "    and sum(catch_qty) <= '" +
                            escapeQuotes(getText("catch_qty")) + "'" +
                            "    and sum(catch_qty) > 0 ]");
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (retStatus == 0) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errNoCatchQtyForRemInv");
                    return false;

                }
            }
        return true;
    }

    /**
     * Executes when the destination ID entry field is exitted
     */
    public boolean dstlodOnFieldExit(IInteractiveWidget ef) {

        // dstlod is checked in order against the pallet id, the slot load, the three carton rules
        // and then the id translation, and the destination fields are set from the outcome. The
        // first failing check prompts and returns false.
        MocaResults rs = session.getGlobalMocaResults();
        int retStatus = 0;

        // With pallet control installed and a PICKUP_A.pallet_id present, dstlod must match that
        // pallet id.
        if (CMtfUtil.verify(
            display.getVariable("INIT_POLICIES.ispalletctlinstalled"), "1") ==
            1
            && CMtfUtil.length(display.getEntryField("PICKUP_A.pallet_id")) ==
            1
            &&
            CMtfUtil.verify(display.getVariable("PICKUP_A.pallet_id"),
                getText("dstlod")) == 0) {
            frmMain.promptMessageAnyKey("errInvalidPalletId");
            return false;
        }

        // globals for RISD
        movnewdst = "0";
        // These destination defaults are set on every exit: stay on the device with an empty
        // destination. The steps below may replace them.
        rfdestflg = "1";
        destCol = "";
        destLoc = "";
        destLod = "";
        destSub = "";

        // check for destination load
        btoLodnum = "";

        // With slot deposit on, 'get slot load' gives the expected load. When deposit_flg is not
        // "1", the expected load is SLOT_DEPOSIT.lodnum instead, and an empty lodnum from the
        // server means no comparison. Any MocaException skips this check.
        if (CMtfUtil.verify(display.getVariable("SLOT_DEPOSIT.slotdep_flg"),
            "1") == 1) {

            try {
                rs = null;
                retStatus = 0;

                rs =
                    session.executeDSQL("get slot load  " +
                        "  where wrkref = '" + escapeQuotes(getText("wrkref")) + "'" +
                        "      and devcod = '" +
                        escapeQuotes(display.getVariable("global.devcod")) + "'" +
                        " and is_pickup = 1");
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            // retStatus is 0 here, so the inner condition holds whenever rs is set. getResults is
            // called and rs is rebound to the global result set before lodnum is read.
            if (retStatus == 0) {
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                btoLodnum = rs.getString("lodnum").trim();

                if (!btoLodnum.isEmpty()) {
                    if (!rs.getString("deposit_flg").equals("1")) {
                        btoLodnum =
                            display.getVariable("SLOT_DEPOSIT.lodnum").trim();
                    }
                    if (!getText("dstlod").equals(btoLodnum)) {
                        frmMain.promptMessageAnyKey("errLoadNotMatch");
                        return false;
                    }
                }
            }
        }

        // Three carton checks, for the cluster, case confirm and undirected case confirm flows.
        // Each passes at once when its subnum variable is empty.
        boolean chk =
            checkCartonId("UNDIR_CLUSTER_PICK.subnum",
                "UNDIR_CLUSTER_PICK.carton", "UNDIR_CLUSTER_PICK.kit_wrkref");
        if (!chk)
            return false;

        chk =
            checkCartonId("CASE_CONFIRM.subnum", "PICKUP_A.dsplod",
                "CASE_CONFIRM.wrkref");
        if (!chk)
            return false;

        chk =
            checkCartonId("UNDIR_CASE_CONFIRM.subnum", "PICKUP_A.dsplod",
                "UNDIR_CASE_CONFIRM.pick_id_wrkref");
        if (!chk)
            return false;

        // Skipped for bulk picks and for an empty dstlod. A successful translation fills the four
        // destination fields from its first row.
        if (CMtfUtil.verify(
            display.getVariable("BULK_PICK_ENT.bulk_pick"),
            "1") == 0 && !getText("dstlod").isEmpty()) {
            // The destination can be either a logical location or a
            // uniquely identifiable "to" id. Load, sub-load and other IDs
            // can be passed here.
            try {
                rs = null;
                retStatus = 0;

                rs =
                    session.executeDSQL("get translated inventory identifier " +
                        "   where id = '" + escapeQuotes(getText("dstlod")) + "'" +
                        "      and wh_id = '" +
                        escapeQuotes(display.getVariable("global.wh_id")) + "'");

                rs.next();
                destCol = rs.getString("colnam");
                destLoc = rs.getString("stoloc");
                destLod = rs.getString("lodnum");
                destSub = rs.getString("subnum");
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            if (rs != null && retStatus == 0) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }

            // An id that did not translate is taken as a new destination id.
            if (retStatus != 0) {

                // This branch runs when the asset category policy does not match "0". The branch
                // after it handles "0".
                if (CMtfUtil.verify(
                    display
                        .getVariable("INIT_POLICIES.inventory_asset_cat_enabled"),
                    "0") == 0) {

                    // Asset type defaults apply unless a cluster sub exists together with move
                    // level S or D, and only while efDstAssetTyp is still empty.
                    if (display.getVariable("UNDIR_CLUSTER_PICK.subnum") == null ||
                        display.getVariable("UNDIR_CLUSTER_PICK.subnum")
                            .length() == 0 ||
                        (!display.getVariable("PICKUP_A.movlvl").equals("S") && !display
                            .getVariable("PICKUP_A.movlvl")
                            .equals("D"))) {
                        // only when no destination asset type has been
                        // captured yet
                        if (CMtfUtil.length(efDstAssetTyp) == 0) {
                            // get default asset type from pckwrk_hdr.ftpcod,
                            // pckwrk_hdr.wrkref
                            try {
                                rs = null;
                                retStatus = 0;
                                // The default asset type comes from the footprint of the pick's
                                // part. When found, it is stored in efDstAssetTyp and in
                                // ASSET_IDENTIFY.asset_typ.
                                rs =
                                    session
                                        .executeDSQL("[select prtftp.def_asset_typ                                                  from prtmst_view,                                                       prtftp,                                                       pckwrk_hdr                                                 where prtftp.ftpcod = pckwrk_hdr.ftpcod                                                   and prtftp.prtnum = prtmst_view.prtnum                                                   and prtftp.prt_client_id = prtmst_view.prt_client_id                                                   and prtftp.wh_id = prtmst_view.wh_id                                                   and prtmst_view.prtnum = pckwrk_hdr.prtnum                                                   and prtmst_view.prt_client_id = pckwrk_hdr.prt_client_id                                            and pckwrk_hdr.wrkref = '" +
                                            escapeQuotes(display.getVariable("PICKUP_A.wrkref")) +
                                            "'                                                   and pckwrk_hdr.wh_id  = '" +
                                            escapeQuotes(display.getVariable("global.wh_id")) +
                                            "'                                                  and prtmst_view.wh_id = '" +
                                            escapeQuotes(display.getVariable("global.wh_id")) +
                                            "']");

                            }
                            catch (MocaException e) {
                                retStatus = e.getErrorCode();
                            }
                            if (retStatus == 0) {
                                if (rs != null && retStatus == 0) {
                                    retStatus = CMtfUtil.getResults(display);
                                    rs = session.getGlobalMocaResults();
                                }
                                efDstAssetTyp.setText(CMtfUtil.getValue(rs,
                                    "def_asset_typ"));
                                display.setVariable(
                                    "ASSET_IDENTIFY.asset_typ",
                                    efDstAssetTyp.getText());
                            }
                            // ASSET_IDENTIFY mode is set to AA even when no default asset type was
                            // found.
                            display.setVariable("ASSET_IDENTIFY.mode", "AA");

                            // assign dest id to UNDIR_LIST_PICK.to_id
                            if (CMtfUtil.length(display
                                .getEntryField("UNDIR_LIST_PICK.wrkref")) ==
                                1 &&
                                !getText("dstlod")
                                    .equals(display
                                        .getVariable("UNDIR_LIST_PICK.to_id"))) {
                                display.setVariable(
                                    "UNDIR_LIST_PICK.to_id",
                                    getText("dstlod"));
                            }

                            // The asset type is reread from ASSET_IDENTIFY.asset_typ. When
                            // present, any asset id captured on CAPTURE_SER_ASSET_INFORMATION is
                            // taken over and cleared there, and the ASSET_IDENTIFY values are
                            // cleared.
                            efDstAssetTyp.setText(display
                                .getVariable("ASSET_IDENTIFY.asset_typ"));
                            if (CMtfUtil.length(efDstAssetTyp) == 1) {
                                // take over a captured asset id and clear it
                                if (CMtfUtil
                                    .length(display
                                        .getEntryField("CAPTURE_SER_ASSET_INFORMATION.asset_id")) ==
                                    1) {
                                    efAssetId
                                        .setText(display
                                            .getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_id"));
                                    display
                                        .clearField("CAPTURE_SER_ASSET_INFORMATION.asset_id");
                                }
                                display.clearField("ASSET_IDENTIFY.asset_typ");
                                display.clearField("ASSET_IDENTIFY.asset_stat");
                                display.clearField("ASSET_IDENTIFY.client_id");
                                display.clearField("ASSET_IDENTIFY.idnqty");
                            }
                        }
                    }
                }
                // if asset category is not enabled, populate to_id
                else
                    if (CMtfUtil
                        .verify(
                            display
                                .getVariable("INIT_POLICIES.inventory_asset_cat_enabled"),
                            "0") == 1 &&
                        CMtfUtil.length(display
                            .getEntryField("UNDIR_LIST_PICK.wrkref")) == 1) {
                        // With the policy at "0" and an undirected list pick present, the entered
                        // id becomes the list's to_id.
                        display.setVariable("UNDIR_LIST_PICK.to_id",
                            getText("dstlod"));
                    }
                // keep to_id in line with the entered destination
                if (CMtfUtil.length(display
                    .getEntryField("UNDIR_LIST_PICK.wrkref")) == 1
                    &&
                    CMtfUtil.verify(getText("dstlod"),
                        display.getVariable("UNDIR_LIST_PICK.to_id")) == 0) {
                    display.setVariable("UNDIR_LIST_PICK.to_id",
                        getText("dstlod"));
                }
                // For a new id the move goes to a new destination named by dstlod, with no sub.
                // Example: an id P9 that does not translate gives movnewdst "1", destLod "P9" and
                // an empty destSub.
                rfdestflg = "1";
                movnewdst = "1";
                destLod = getText("dstlod");
                destSub = "";

            }
            else
                // id found, check what it identifies
                if (retStatus == 0) {
                // The translated column must be stoloc, lodnum or subnum; anything else is an
                // invalid destination.
                if (!destCol.equals("stoloc") && !destCol.equals("lodnum") &&
                    !destCol.equals("subnum")) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidDestination");
                    return false;

                }
                else
                    if (!destLoc.equals(display.getVariable("global.devcod"))) {

                        // destination belongs to a different location
                        movnewdst = "1";
                        // An id held at another location makes the move go to a new destination,
                        // with rfdestflg "0"; onFormExit then routes to DEPOSIT_A, using destLoc
                        // when the id was a location.
                        rfdestflg = "0";
                        destLod = "";
                        destSub = "";

                    }

                    else {

                        // destination is on the device itself
                        movnewdst = "0";
                        // On the device itself the id narrows the target: a location clears load
                        // and sub, a load clears only the sub, and a sub keeps both. Example: a
                        // subnum on the device keeps destLod and destSub from the translation, so
                        // the move goes into that sub.
                        rfdestflg = "1";
                        if (destCol.equals("stoloc")) {
                            destLod = "";
                            destSub = "";
                        }
                        if (destCol.equals("lodnum"))
                            destSub = "";

                    }

            }

        }

        // With slot deposit on and PICKUP_A.tmpdsplod present, a non-empty dstlod must equal
        // tmpdsplod, and an empty dstlod is always refused.
        if (!getText("dstlod").isEmpty()) {
            // check various dest load values
            if (CMtfUtil.verify(display
                .getVariable("SLOT_DEPOSIT.slotdep_flg"), "1") ==
                1 && CMtfUtil
                .length(display.getEntryField("PICKUP_A.tmpdsplod")) == 1 &&
                CMtfUtil.verify(display.getVariable("PICKUP_A.tmpdsplod"),
                    getText("dstlod")) == 0) {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidLodnum");
                return false;
            }
        }
        else {
            if (CMtfUtil.verify(display
                .getVariable("SLOT_DEPOSIT.slotdep_flg"), "1") ==
                1 && CMtfUtil
                .length(display.getEntryField("PICKUP_A.tmpdsplod")) == 1) {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidLodnum");
                return false;
            }
        }

        return true;
    }

    /**
     * Executes when the uomcod entry field is exitted
     */
    public boolean uomcodOnFieldExit(IInteractiveWidget ef)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException {

        // Local variables
        MocaResults rs = session.getGlobalMocaResults();
        int retStatus = 0;
        AFormLogic newFrm = null;

        // Conversion and checks apply only when the form has a wrkref. The zero check and the
        // PICKUP_B.uomcod update run in every case.
        if (!getText("wrkref").isEmpty()) {
            // Each PRCS_UOM conversion in this class first runs the form with mode "0", then sets
            // the mode and inputs and runs it again. movqty is read from PRCS_UOM.untqty
            // afterwards.
            display.setVariable("PRCS_UOM.mode", "0");
            newFrm =
                display.createFormLogic("PRCS_UOM",
                    MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();

            display.setVariable("PRCS_UOM.mode", "1");
            display.setVariable("PRCS_UOM.untqty", getText("untqty"));
            display.setVariable("PRCS_UOM.uomcod", getText("uomcod"));
            // With a PICKUP_A.wrkref the conversion is keyed by wrkref; without one, it is keyed
            // by the moved part and client.
            if (CMtfUtil.length(display
                .getEntryField("PICKUP_A.wrkref")) == 1) {
                display.setVariable("PRCS_UOM.wrkref", getText("wrkref"));
            }
            else
                if (CMtfUtil.length(display
                    .getEntryField("PICKUP_A.wrkref")) == 0) {
                    display.setVariable("PRCS_UOM.prtnum",
                        display.getVariable("PICKUP_A.movprt"));
                    display.setVariable("PRCS_UOM.prt_client_id",
                        display.getVariable("PICKUP_A.movprtcli"));
                }

            newFrm =
                display.createFormLogic("PRCS_UOM",
                    MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();

            movqty = display.getVariable("PRCS_UOM.untqty");

            try {
                rs = null;
                retStatus = 0;

                // The server checks the entered quantity and unit against the displayed ones. A
                // returned row replaces movqty and cmpwrk with its movqty and cmpflg.
                rs =
                    session.executeDSQL("validate rf untqty " +
                        "   where dspqty = '" + escapeQuotes(getText("dspqty")) + "'" +
                        "      and dspuom = '" + escapeQuotes(getText("dspuom")) + "'" +
                        "      and untqty = '" + escapeQuotes(getText("untqty")) + "'" +
                        "      and uomcod = '" + escapeQuotes(getText("uomcod")) + "'" +
                        "      and wrkref = '" + escapeQuotes(getText("wrkref")) + "'" +
                        "      and movqty = '" + escapeQuotes(movqty) + "'" +
                        "      and dspftp = '" +
                        escapeQuotes(display.getVariable("PICKUP_A.dspftp")) + "'");

                if (rs.next()) {

                    movqty = rs.getString("movqty");
                    cmpwrk = rs.getString("cmpflg");

                }

            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            // eINVALID_UOMCOD_FOR_CYCLE_COUNT gets its own message. Any other failure reports an
            // invalid quantity.
            if (retStatus == WMDErrors.eINVALID_UOMCOD_FOR_CYCLE_COUNT) {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidUomcod");
                return false;
            }
            else
                if (retStatus != 0) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidQty");
                    return false;

                }
            // With catchqtyBP "0", a load whose unit total equals movqty and whose catch total is
            // positive shows catch_qty read-only. Otherwise catch_qty becomes editable with "0".
            // Both cases leave it optional.
            if (CMtfUtil.verify(display
                .getVariable("PICKUP_A.catchqtyBP"), "0") ==
                1) {
                try {
                    rs = null;
                    retStatus = 0;
                    rs =
                        session
                            .executeDSQL("[select sum(catch_qty) into :catch_qty from invlod,invsub,invdtl "
                                + "where invlod.lodnum = invsub.lodnum "
                                + "and invsub.subnum = invdtl.subnum "
                                + "and invlod.lodnum = '" +
                                escapeQuotes(display.getVariable("PICKUP_A.movlod")) + "' " +
                                "having sum(untqty) = '" + escapeQuotes(movqty) + "' " +
                                "and sum(catch_qty) > 0 ]");
                }
                catch (MocaException e) {

                    retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus == 0) {
                    setEnabled("catch_qty", false);
                    setVisible("catch_qty", true);
                    setEntryRequired("catch_qty", false);
                }

                else
                    if (retStatus != 0) {
                        setEnabled("catch_qty", true);
                        setVisible("catch_qty", true);
                        setText("catch_qty", "0");
                        setEntryRequired("catch_qty", false);
                    }
            }

        }
        // This is an exact text comparison, so values such as "00" pass this test.
        if (getText("untqty").equals("0")) {
            frmMain.promptMessageAnyKey("errInvalidQty");
            return false;
        }
        // Records the unit of measure for other forms under PICKUP_B.uomcod.
        display.setVariable("PICKUP_B.uomcod", getText("uomcod"));

        return true;
    }

	private static String escapeQuotes(Object value)
	{
		// Java picks the String overload for String arguments, so this overload serves other
		// static types. A null argument becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}

	
	public boolean untqtyOnFieldExit(IInteractiveWidget _ef)
	{
		// The entered quantity must be a whole number of at least 1. Examples: "-2" and "0" prompt
		// errInvalidQty. "abc" returns false without a message, since validate returns this result
		// directly and does not call showValidationError.
		int input = 0;
		// Check to verify the quantity is valid
		try
		{
			input = Integer.parseInt(getText("untqty"));
			if (input < 1)
			{
				frmMain.promptMessageAnyKey("errInvalidQty");
				return false;
			}
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}

		return true;
	}

	/**
	 * Form callbacks. onFormEntry prepares and paginates the fields, and onFormExit confirms the
	 * pick and chooses the next form.
	 */
	private class PickupBActions extends CWidgetActionAdapter
	{
		public boolean onFormEntry(IForm _frm) throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			CGs1Values gs1Values = (CGs1Values) session.getGlobalObjMap().get("gs1Key");

			// Re-entry while a page is showing only resumes any pending GS1 values and keeps the
			// current page. All setup below runs only when currentPage is 0.
			if (currentPage>0 && gs1Values != null){
				session.setGlobalObjMap("gs1Key", null );
				gs1Values.continueGs1(frmMain, segDef, true); 
				return true; 
			}
			else if (currentPage>0) return true;

			//Enable the To Id function key
			cmdFkeyEnaToId.setEnabled(true);

			//Reset the asset fields
			if(display.getVariable("PICKUP_A.assetPickedFlg").equals("1"))
			{
				// When PICKUP_A.assetPickedFlg is "1", the asset holders from the previous pick
				// are cleared.
				efAssetId.clear();
				efDstAssetTyp.clear();
			}

			// MOCA command to get the rf title for the pick.
			if(!getText("wrkref").isEmpty())
			{
				try
				{
					rs = null;
					retStatus = 0;
					// The form title comes from 'get rf title for pickup' for the wrkref, add-on
					// id and locale. On failure the existing title stays.
					rs = session.executeDSQL("get rf title for pickup " +
							" where wrkref  = '" + escapeQuotes(getText("wrkref")) + "'" +
							" and addon_id = '" + escapeQuotes(display.getSession().getGlobalVar("ADDON_ID")) + "' " +
							" and locale_id = '" + escapeQuotes(display.getVariable("global.locale_id")) + "'");
				}
				catch(MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus == 0)
				{
					rs.next();
					_frm.setTitle(rs.getString("mls_text"));
				}
			}

			// MOCA command to verify the cancel pick
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "TOOLS_CANCEL_PICK") == 1 && !getText("wrkref").isEmpty())
			{
				try
				{
					rs = null;
					retStatus = 0;
					// Coming from TOOLS_CANCEL_PICK, the wrkref is validated against the current
					// request and device. Success fills pck_catch_qty and converts the pick's
					// pckqty and uomcod through PRCS_UOM. A converted quantity of 0, or a failed
					// validation, runs PICKUP_A.
					rs = session.executeDSQL("validate rf wrkref " +
							"   where reqnum = '" + escapeQuotes(wmdMtf.getWrkQue().getReqNum()) + "'" +
							"      and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" +
							"      and wrkref = '" + escapeQuotes(getText("wrkref")) + "'" +
							"      and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
				}
				catch(MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus == 0)
				{
					if (rs != null && retStatus == 0)
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}

					setText("pck_catch_qty", rs.getString("pck_catch_qty"));
					// pck_catch_qty matching "0" is hidden; any other value is shown read-only.
					if (CMtfUtil.verify(getText("pck_catch_qty"), "0") == 1)
					{
						setVisible("pck_catch_qty", false);
					}
					else
					{
						setEnabled("pck_catch_qty", false);
						setVisible("pck_catch_qty", true);
						setEntryRequired("pck_catch_qty", false);
					}
					int cancelPckqty = rs.getInt("pckqty");
					String uomcod = rs.getString("uomcod");

					//calling the prcs uom
					display.setVariable("PRCS_UOM.mode", "0");
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					display.setVariable("PRCS_UOM.mode", "1");
					display.setVariable("PRCS_UOM.wrkref", getText("wrkref"));
					display.setVariable("PRCS_UOM.untqty", "" + cancelPckqty);
					display.setVariable("PRCS_UOM.uomcod", uomcod);
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					// Text from PRCS_UOM.untqty that does not parse as an integer raises
					// NumberFormatException out of onFormEntry.
					cancelPckqty = Integer.parseInt((display.getVariable("PRCS_UOM.untqty")).trim());
					if (cancelPckqty == 0)
					{
						newFrm = display.createFormLogic("PICKUP_A");
						newFrm.run();
					}
				}
				else if(retStatus != 0)
				{
					newFrm = display.createFormLogic("PICKUP_A");
					newFrm.run();
				}
			}

			// Disable the destination load for bulk picks.
			if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 1)
			{
				// Bulk picks show dstlod read-only. Later steps in this method may change that.
				setEnabled("dstlod", false);
				setVisible("dstlod", true);
				setEntryRequired("dstlod", false);
			}

			// Quantity fields and destination values are reset, so values from an earlier pick are
			// not reused.
			clear("untqty");
			clear("uomcod");
			clear("catch_qty");
			clear("dspqty");
			clear("dspuom");
			destLoc = "";
			destSub = "";
			destLod = "";

			// Clear the destination load when the list has no to-id mapping
			if (display.getVariable("UNDIR_LIST_PICK.list_id").length() > 0 && wmdMtf.getToIdMap(display.getVariable("UNDIR_LIST_PICK.list_id")) == null)
			{
				// A list without a to-id mapping in wmdMtf starts with an empty dstlod. A mapped
				// list keeps the current text.
				clear("dstlod");
				destLod = "";
			}

			// Set text for pck_catch_qty from PCK MENU to PICKUP_B
			setText("pck_catch_qty", display.getVariable("PICKUP_A.pck_catch_qty"));
			// Same visibility rule for pck_catch_qty as in the cancel path.
			if (CMtfUtil.verify(getText("pck_catch_qty"), "0") == 1)
			{
				setVisible("pck_catch_qty", false);
			}
			else
			{
				setEnabled("pck_catch_qty", false);
				setVisible("pck_catch_qty", true);
				setEntryRequired("pck_catch_qty", false);
			}

			// Set the display quantity and uom from PICKUP_A.
			setText("dspqty", display.getVariable("PICKUP_A.dspqty"));
			setText("dspuom", display.getVariable("PICKUP_A.dspuom"));

			setText("untqty", display.getVariable("PICKUP_A.untqty"));
			setText("uomcod", display.getVariable("PICKUP_A.uomcod"));

			//calling the prcs uom
			display.setVariable("PRCS_UOM.mode", "0");
			newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
			newFrm.run();
			// First conversion: the entered untqty and uomcod for the wrkref. The result is kept
			// as movqty.
			display.setVariable("PRCS_UOM.mode", "1");
			display.setVariable("PRCS_UOM.wrkref", getText("wrkref"));
			display.setVariable("PRCS_UOM.untqty", getText("untqty"));
			display.setVariable("PRCS_UOM.uomcod", getText("uomcod"));
			newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
			newFrm.run();

			//Setting the movqty to the converted picked qty
			movqty = display.getVariable("PRCS_UOM.untqty");

			// Second conversion, run with mode "3", the wrkref and movqty. Afterwards untqty takes
			// PRCS_UOM.untqty only when PICKUP_A.untqtyBP is "1", while uomcod always takes
			// PRCS_UOM.uomcod.
			display.setVariable("PRCS_UOM.mode", "0");
			newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
			newFrm.run();
			display.setVariable("PRCS_UOM.mode", "3");
			display.setVariable("PRCS_UOM.wrkref", getText("wrkref"));
			display.setVariable("PRCS_UOM.untqty", movqty);
			newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
			newFrm.run();

			//Set the untqty when untqtyBP is 1
			if("1".equals(display.getVariable("PICKUP_A.untqtyBP")))
			{	
				setText("untqty", display.getVariable("PRCS_UOM.untqty"));
			}
			setText("uomcod", display.getVariable("PRCS_UOM.uomcod"));
			// rfdestflg starts at "1" on each full entry. Only a dstlod exit that names another
			// location sets it to "0".
			rfdestflg = "1";

			// Set text for catch_qty from PCK MENU to PICKUP_B
			setText("catch_qty", display.getVariable("PICKUP_A.catch_qty"));
			// With catchqtyBP "0" at move level L, a positive catch total on the load shows
			// catch_qty read-only, otherwise editable. untqty and uomcod are then shown read-only.
			if (CMtfUtil.verify(display.getVariable("PICKUP_A.catchqtyBP"), "0") == 1 && CMtfUtil.verify(display.getVariable("PICKUP_A.movlvl"), "L") == 1)
			{
				// MOCA command to verify the number of catch qty
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("[select sum(catch_qty) into :catch_qty" +
							" from invlod,invsub,invdtl " +
							"where invlod.lodnum = invsub.lodnum " +
							"and invsub.subnum = invdtl.subnum " +
							"and invlod.lodnum = '" + escapeQuotes(display.getVariable("PICKUP_A.movlod")) + "' " +
							"having sum(catch_qty) > 0 ]");
				}
				catch(MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if(rs != null && retStatus== 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				if (retStatus == 0)
				{
					setEnabled("catch_qty", false);
					setVisible("catch_qty", true);
					setEntryRequired("catch_qty", false);
				}
				else if(retStatus != 0)
				{
					setEnabled("catch_qty", true);
					setVisible("catch_qty", true);
					setEntryRequired("catch_qty", false);

				}
				// Writing each field's text back stores it trimmed, since getText trims.
				setText("untqty",getText("untqty"));
				setText("uomcod",getText("uomcod"));
				setEnabled("untqty", false);
				setVisible("untqty", true);
				setEntryRequired("untqty", false);
				setEnabled("uomcod", false);
				setVisible("uomcod", true);
				setEntryRequired("uomcod", false);	
			}

			// With defpckattr "Y", display values for orgcod, revlvl and sup_lotnum are looked up
			// when the field's BP flag is "0" and its display field is still empty.
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.defpckattr"), "Y") == 1)
			{
				// MOCA command to verify the origin code attribute
				if (CMtfUtil.verify(display.getVariable("PICKUP_A.orgcodBP"), "0") == 1)
				{
					if (getText("dsporg").isEmpty())
					{
						try
						{
							rs = null;
							retStatus = 0;
							// For orgcod and revlvl the attribute list is selected into :junk and
							// :dsporg or :dsprev. When the command and the two getResults calls
							// that follow all return 0, the display field is then cleared.
							rs = session.executeDSQL("list rf inventory attributes " +
									"   into :junk, :junk, :junk, :dsporg " +
									"  where lodnum='" + escapeQuotes(display.getVariable("PICKUP_A.lodnum")) + "'" +
									"     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
						}
						catch(MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						if(rs != null && retStatus == 0)
						{
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						if (retStatus == 0)
						{
							if(rs != null && retStatus == 0)
							{
								retStatus = CMtfUtil.getResults(display);
								rs = session.getGlobalMocaResults();
							}
							if (retStatus == 0)
							{
								clear("dsporg");
							}
						}
					}
				}
				// MOCA command to verify the revision level attribute
				if (CMtfUtil.verify(display.getVariable("PICKUP_A.revlvlBP"), "0") == 1)
				{
					if (getText("dsprev").isEmpty())
					{
						try
						{
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL("list rf inventory attributes " +
									"   into :junk, :junk, :junk, :junk, :dsprev " +
									"  where lodnum='" + escapeQuotes(display.getVariable("PICKUP_A.lodnum")) + "'" +
									"     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
						}
						catch(MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						if(rs != null && retStatus == 0)
						{
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						if (retStatus == 0)
						{
							if (rs != null && retStatus == 0)
							{
								retStatus = CMtfUtil.getResults(display);
								rs = session.getGlobalMocaResults();
							}
							if (retStatus == 0)
							{
								clear("dsprev");
							}
						}
					}
				}
				// MOCA command to verify the supplier lot number attributes
				if (display.getVariable("PICKUP_A.suplotnumBP").equals("0"))
				{
					if (getText("dspsuplot").isEmpty())
					{
						try
						{
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL(" list rf inventory attributes " +
									"  where lodnum='" + escapeQuotes(display.getVariable("PICKUP_A.lodnum")) + "'" +
									"     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
							// For sup_lotnum the value from the last returned row is kept. A
							// failure clears dspsuplot.
							while (rs.next())
							{
								setText("dspsuplot", rs.getString("sup_lotnum"));
							}
						}
						catch(MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						if(retStatus != 0)
						{
							clear("dspsuplot");
						}
					}
				}
			}

			// Disable the destination load for load-level moves
			if (CMtfUtil.verify(display.getVariable("PICKUP_A.movlvl"), "L") == 1)
			{
				// The dstlod settings that follow apply in order, and later ones win. Move level L
				// makes it read-only; a non-L move that is not a bulk pick makes it editable; no
				// carton with pckdstlod "N" hides it; a case confirm sub presets it from
				// PICKUP_A.dsplod as read-only; pallet control makes it editable. Example: pallet
				// control at move level L ends editable.
				setEnabled("dstlod", false);
				setVisible("dstlod", true);
				setEntryRequired("dstlod", false);
			}
			else if (CMtfUtil.verify(display.getVariable("PICKUP_A.movlvl"), "L") == 0 && CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "0") == 1)
			{
				setEnabled("dstlod", true);
				setVisible("dstlod", true);
				setEntryRequired("dstlod", false);
			}

			// cmpwrk is reloaded from PICKUP_A on every full entry. A later uom exit may replace
			// it.
			cmpwrk = display.getVariable("PICKUP_A.cmpwrk");

			// Hide the destination load when there is no carton and the policy turns it off
			if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.carton")) == 0 && CMtfUtil.verify(display.getVariable("INIT_POLICIES.pckdstlod"), "N") == 1)
			{
				setVisible("dstlod", false);
			}

			if (CMtfUtil.length(display.getEntryField("CASE_CONFIRM.subnum")) == 1 && CMtfUtil.length(display.getEntryField("PICKUP_A.dsplod")) == 1)
			{
				setText("dstlod", display.getVariable("PICKUP_A.dsplod"));
				setEnabled("dstlod", false);
				setVisible("dstlod", true);
				setEntryRequired("dstlod", false);
			}

			if (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.subnum")) == 1 && CMtfUtil.length(display.getEntryField("PICKUP_A.dsplod")) == 1)
			{
				setText("dstlod", display.getVariable("PICKUP_A.dsplod"));
				setEnabled("dstlod", false);
				setVisible("dstlod", true);
				setEntryRequired("dstlod", false);
			}

			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.ispalletctlinstalled"), "1") == 1 && CMtfUtil.length(display.getEntryField("PICKUP_A.pallet_id")) == 1)
			{
				setEnabled("dstlod", true);
				setVisible("dstlod", true);
				setEntryRequired("dstlod", false);
			}

			// Require the expiration date when all available inventory is picked
			if (display.getEntryField("PICKUP_A.allAvailableInventory").getText().length() > 0 && display.getEntryField("PICKUP_B.expire_dte").isVisible())
			{
				// The visibility tested is the widget's current state, read before setupPagination
				// takes its snapshot.
				setEntryRequired("expire_dte", true);
			}
			
			// Pagination runs after all flags are set. scrollPage(true) then moves from 0 to page
			// 1 and shows it.
			setupPagination();
			if( !scrollPage(true) ) return false;
			
			// GS1 values left by a scan on the previous form are applied once to the fresh page
			// and removed from the global map.
			if(gs1Values != null) // Continue GS1 Bar Code attributes assignment
			{
				session.setGlobalObjMap("gs1Key", null);
				gs1Values.continueGs1(frmMain, segDef, true); 
			}
			return true;
		}


        /**
         * Leaving the last page confirms the pick. The method builds the attribute clause,
         * converts quantities, runs serial capture and slot deposit, sends the confirming commands
         * for the flow in use, and then runs the next form. Every return gives false.
         */
        public boolean onFormExit( IForm _frm ) throws Exception {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            String buffer = "noop";

            // With a further page, that page is shown and a new PICKUP_B form logic runs for it
            // before the steps below.
            if (scrollPage(true)) {
                newFrm = display.createFormLogic("PICKUP_B");
                newFrm.run();
            }

            String cplxflg = display.getVariable( "PICKUP_A.cplxflg" );

            // Get inventory attributes
            boolean inv_attr = (cplxflg.equals("1"));
            // Only fields whose id starts with inv_attr_ add to the clause, and only when not
            // empty. Date attributes are converted to standard format, integer and float values go
            // unquoted, and others are quoted with doubled quotes. Example: inv_attr_str1 "AB" and
            // inv_attr_int1 "5" give " and inv_attr_str1 = 'AB' and inv_attr_int1 = 5 ".
            String attr_clause = "";
            String id;
            Object value;
            for (PageField pf : pfArray) {
                // only visible page fields that are not on all pages
                if (pf.isOnAllPages || !pf.vis_flg) {
                    continue;
                }
                id = pf.ef.getIdentifier();
                if (id.startsWith("inv_attr_") && !id.equals("untqty")
                        && !id.equals("uomcod") && !id.equals("catch_qty")
                        && !id.equals("dstlod")) {
                    value = pf.ef.getText();
                    if (value == null || value.toString().trim().isEmpty()) {
                        continue;
                    }
                    // The first two conditionals allow standard date formatting
                    if (id.equals("mandte") || id.equals("expire_dte") || id.startsWith("inv_attr_dte")){ 
                        value = (Object)wmdMtf.getDateInStandardFormat(id, (String)value, "PICKUP_B");
                    }
                    // numeric attributes are not quoted
                    if (id.startsWith("inv_attr_int") || id.startsWith("inv_attr_flt")) {
                    	attr_clause += " and " + id + " = " + value.toString();
                    }
                    else {
                    	attr_clause += " and " + id + " = '" + escapeQuotes(value.toString()) + "'";
                    }
                }
            }
            
            // add spaces to make sure clauses do not try to run together
            attr_clause += " ";

            // process inventory attribute change only when attributes were entered
            if ( inv_attr && attr_clause.length() > 1 ) {
                // The trailing space makes an empty clause exactly one character, which is why the
                // test is for a length above 1. With cplxflg "1" and attributes entered, buffer
                // becomes the attribute change command for the wrkref, narrowed by PICKUP_A lodnum
                // and lotnum when set; otherwise it stays "noop". buffer is sent ahead of each
                // confirming command.
                buffer = "process inventory attribute change for pick where wrkref = '" + display.getVariable("PICKUP_A.wrkref") + "' and wh_id = '" + display.getVariable("global.wh_id") + "'";
                if ( display.getVariable("PICKUP_A.lodnum").length() > 0 ) {
                    buffer = buffer + " and invtid = '" + display.getVariable("PICKUP_A.lodnum") + "'";
                }
                if ( display.getVariable("PICKUP_A.lotnum").length() > 0 ) {
                    buffer = buffer + " and lotnum = '" + display.getVariable("PICKUP_A.lotnum") + "'";
                }

                buffer = buffer + attr_clause;
            }

            // When CMtfUtil.verify reports that refloc does not match the empty string, dsploc is
            // replaced by PICKUP_A.savloc.
            if ( CMtfUtil.verify(display.getVariable("PICKUP_A.refloc"), "") == 0 ) {
                display.setVariable("PICKUP_A.dsploc", display.getVariable("PICKUP_A.savloc"));
            }

            // The device's current location is then set to dsploc. A failure is only kept in
            // retStatus.
            if ( CMtfUtil.verify(display.getVariable("PICKUP_A.dsploc"), "") == 0 ) {
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL( "change rf device where devcod = '" + display.getVariable("global.devcod") + "' and curstoloc = '" + display.getVariable("PICKUP_A.dsploc") + "' and wh_id = '" + display.getVariable("global.wh_id") + "' " );
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
            }

            // COUNT_BACK runs first when cntbck_flg matches "1", with PICKUP_B as its previous
            // form.
            if (CMtfUtil.verify( display.getVariable( "PICKUP_A.cntbck_flg" ), "1" ) == 1) {
                display.setVariable( "COUNT_BACK.prvfrm", "PICKUP_B" );

                frmMain.resetMessageLine();

                newFrm = display.createFormLogic( "COUNT_BACK", MtfConstants.EFlow.SHOW_FORM );
                newFrm.run();
            }

            display.setVariable( "PRCS_UOM.mode", "0" );
            newFrm = display.createFormLogic( "PRCS_UOM", MtfConstants.EFlow.SHOW_FORM );
            newFrm.run();

            display.setVariable("PRCS_UOM.mode", "1");
            display.setVariable("PRCS_UOM.prtnum", display.getVariable( "PICKUP_A.dspprt"));
            display.setVariable("PRCS_UOM.prt_client_id", display.getVariable("PICKUP_A.dspprtcli"));
            display.setVariable("PRCS_UOM.wrkref", getText("wrkref"));
            display.setVariable("PRCS_UOM.untqty", getText("untqty"));
            display.setVariable("PRCS_UOM.uomcod", getText("uomcod"));
            
            // An empty or "0" untqty falls back to the displayed quantity and unit. The converted
            // value becomes movqty.
            if (getText("untqty").equals("") || getText("untqty").equals("0")) {
                display.setVariable("PRCS_UOM.untqty", getText("dspqty"));
                display.setVariable("PRCS_UOM.uomcod", getText("dspuom"));
            }

            newFrm = display.createFormLogic( "PRCS_UOM", MtfConstants.EFlow.SHOW_FORM );
            newFrm.run();

            movqty = display.getVariable( "PRCS_UOM.untqty" );

            try {
                rs = null;
                retStatus = 0;
                // Serial capture flags and the pick level for PRCS_SER_NUM_CAP are selected from
                // pckwrk_hdr, and wrktyp is selected into :wrktyp.
                rs = session.executeDSQL("[select lodflg, subflg, dtlflg, lodlvl, wrktyp " +
                    "  into :PRCS_SER_NUM_CAP.lodflg, :PRCS_SER_NUM_CAP.subflg, " +
                    "       :PRCS_SER_NUM_CAP.dtlflg, :PRCS_SER_NUM_CAP.pcklvl, " +
                    "       :wrktyp " +
                    "   from pckwrk_hdr where wrkref= '" + getText("wrkref") + "']");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if ( rs != null && retStatus == 0 ) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            
            try {
                rs = null;
                retStatus = 0;
                // 'validate rf pickup lodnum' fills the PRCS_SER_NUM_CAP lodnum, subnum and
                // dtlnum. The other returned columns go to :junk.
                rs = session.executeDSQL("validate rf pickup lodnum " +
                    "   where dsplod = '" + display.getVariable("PICKUP_A.dsplod") + "'" +
                    "      and lodid = '" + display.getVariable("PICKUP_A.lodnum") + "'" +
                    "      and wrkref = '" + getText("wrkref") + "'" +
                    "      and dsploc = '" + display.getVariable("PICKUP_A.dsploc") + "'" +
                    "      and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                    "     into :PRCS_SER_NUM_CAP.lodnum," +
                    "          :PRCS_SER_NUM_CAP.subnum," +
                    "          :PRCS_SER_NUM_CAP.dtlnum," +
                    "          :junk, :junk, :junk, :junk, :junk, :junk, :junk," +
                    "          :junk, :junk, :junk, :junk, :junk");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if ( rs != null && retStatus == 0 ) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            
            // With a wrkref, cur_frm_typ is TRANSFER when wrktyp was found in the fixed string
            // (efFndpos not "0"), and OUTBOUND otherwise. Example: a wrktyp not contained gives
            // indexOf -1, so efFndpos is "0" and the result is OUTBOUND.
            if ( CMtfUtil.length(getText("wrkref")) == 1 ) {
                efRpltyp.setText("MRTGED");
                efFndpos.setText(Integer.toString(efRpltyp.getText().indexOf(efWrktyp.getText()) + 1 ));
                if ( CMtfUtil.verify(efFndpos.getText(), "0") == 0 ) {
                    display.setVariable("PRCS_SER_NUM_CAP.cur_frm_typ", "TRANSFER");
                } else if ( CMtfUtil.verify(efFndpos.getText(), "0") == 1 ) {
                    display.setVariable("PRCS_SER_NUM_CAP.cur_frm_typ", "OUTBOUND");
                }
            }
            

            // Hands the pick's part, lot, attributes, quantities and destination to
            // PRCS_SER_NUM_CAP.
            display.setVariable("PRCS_SER_NUM_CAP.prtnum", display.getVariable("PICKUP_A.dspprt"));
            display.setVariable("PRCS_SER_NUM_CAP.prt_client_id", display.getVariable("PICKUP_A.dspprtcli"));
            display.setVariable("PRCS_SER_NUM_CAP.lotnum", display.getVariable("PICKUP_A.lotnum"));
            display.setVariable("PRCS_SER_NUM_CAP.orgcod", getText("orgcod"));
            display.setVariable("PRCS_SER_NUM_CAP.revlvl", getText("revlvl"));
            display.setVariable("PRCS_SER_NUM_CAP.sup_lotnum", getText("sup_lotnum"));
            display.setVariable("PRCS_SER_NUM_CAP.invsts", display.getVariable("PICKUP_A.dspsts"));
            display.setVariable("PRCS_SER_NUM_CAP.untcas", display.getVariable("PICKUP_A.dspuntcas"));
            display.setVariable("PRCS_SER_NUM_CAP.untpak", display.getVariable("PICKUP_A.dspuntpak"));
            display.setVariable("PRCS_SER_NUM_CAP.wrkref", getText("wrkref"));
            display.setVariable("PRCS_SER_NUM_CAP.dstlod", display.getVariable("PICKUP_A.dstlod"));
            display.setVariable("PRCS_SER_NUM_CAP.newdst", display.getVariable("PICKUP_A.movnewdst"));
            display.setVariable("PRCS_SER_NUM_CAP.srcloc", display.getVariable("PICKUP_A.dsploc"));
            display.setVariable("PRCS_SER_NUM_CAP.cmpwrk", cmpwrk);
            display.setVariable("PRCS_SER_NUM_CAP.catch_qty", getText("catch_qty"));
            // The cancel flag and the sernum holders start at "0" each time. The cancel flag is
            // tested again after serial capture.
            display.setVariable("PICKUP_A.sernum_cancel_flg", "0");
            efSernumPrtlmov.setText("0");
            efSernumOutcap.setText("0");
            efSernumSublmov.setText("0");
            // prvfrm is PICKUP_B from here on, and it drives the next-form lookup at the end.
            display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_B");

            // The sub for serial capture comes from an undirected case confirm, or else from an
            // undirected cluster pick.
            if (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.subnum")) == 1) {
                display.setVariable("PRCS_SER_NUM_CAP.subnum", display.getVariable("UNDIR_CASE_CONFIRM.subnum"));
            }
            else if (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.subnum")) == 0) {
                if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.subnum")) == 1) {
                    display.setVariable("PRCS_SER_NUM_CAP.subnum", display.getVariable("UNDIR_CLUSTER_PICK.subnum"));
                }
            }

            display.setVariable( "PRCS_UOM.mode", "0" );
            newFrm = display.createFormLogic( "PRCS_UOM", MtfConstants.EFlow.SHOW_FORM );
            newFrm.run();		
            
            display.setVariable("PRCS_UOM.mode", "1");
            display.setVariable("PRCS_UOM.prtnum", display.getVariable( "PICKUP_A.dspprt"));
            display.setVariable("PRCS_UOM.prt_client_id", display.getVariable("PICKUP_A.dspprtcli"));
            display.setVariable("PRCS_UOM.wrkref", getText("wrkref"));

            newFrm = display.createFormLogic( "PRCS_UOM", MtfConstants.EFlow.SHOW_FORM );
            newFrm.run();
            // After this conversion, PRCS_UOM.untqty and uomcod are set again: to the displayed
            // quantity when compare reports 1 against "0", else to the entered values. movqty is
            // not reread here.
            if (CMtfUtil.compare(getText("dspqty"), "0") == 1) {
            	display.setVariable("PRCS_UOM.untqty", getText("dspqty"));
            	display.setVariable("PRCS_UOM.uomcod", getText("dspuom"));
            }
            else {
                display.setVariable("PRCS_UOM.untqty", getText("untqty"));
                display.setVariable("PRCS_UOM.uomcod", getText("uomcod"));
            }
            
            
            // Pick quantity for serial capture is movqty by default. With subflg "1" and
            // PICKUP_A.movqty "0", it becomes dspuntcas when compare returns 0 or 1. With dtlflg
            // "1" it is "1", and with both flags "0" it is movqty.
            display.setVariable("PRCS_SER_NUM_CAP.pckqty", movqty);
            
            if (CMtfUtil.verify(display.getVariable("PRCS_SER_NUM_CAP.subflg"), "1") == 1)  {
                    
            	if (CMtfUtil.verify(display.getVariable("PICKUP_A.movqty"), "0") == 1) {
            		if (CMtfUtil.compare(display.getVariable("PRCS_SER_NUM_CAP.pckqty"), display.getVariable("PICKUP_A.dspuntcas")) == 0) {
                        display.setVariable("PRCS_SER_NUM_CAP.pckqty", display.getVariable("PICKUP_A.dspuntcas"));
                    }
            		else if (CMtfUtil.compare(display.getVariable("PRCS_SER_NUM_CAP.pckqty"), display.getVariable("PICKUP_A.dspuntcas")) == 1)
                        display.setVariable("PRCS_SER_NUM_CAP.pckqty", display.getVariable("PICKUP_A.dspuntcas"));      
    			}
            	else if (CMtfUtil.verify(display.getVariable("PICKUP_A.movqty"), "0") == 0) {
            		display.setVariable("PRCS_SER_NUM_CAP.pckqty", movqty);
            	}
            }

            if (CMtfUtil.verify(display.getVariable("PRCS_SER_NUM_CAP.dtlflg"), "1") == 1){
                display.setVariable("PRCS_SER_NUM_CAP.pckqty", "1");
            }

            if ( CMtfUtil.verify(display.getVariable("PRCS_SER_NUM_CAP.subflg"), "0") == 1 && CMtfUtil.verify(display.getVariable("PRCS_SER_NUM_CAP.dtlflg"), "0") == 1)
            {
                display.setVariable("PRCS_SER_NUM_CAP.pckqty", movqty);
            }

            // check for an existing confirm inventory record
            try {
                // When 'check for confirm subucc' returns normally, SUBUCC_CONFIRM runs with the
                // pick's details. NotFoundException is only logged, and any other MocaException
                // leaves this method.
                session.executeDSQL("check for confirm subucc" +
                "     where wrkref = '" + getText("wrkref") + "'" +
                "      and wh_id  = '" + display.getVariable("global.wh_id") +"'" +
                "      and srcloc = '" + display.getVariable("PICKUP_A.dsploc") + "'" +
                "      and prtnum = '" + display.getVariable("PICKUP_A.dspprt") + "'");

                display.setVariable("SUBUCC_CONFIRM.wrkref", getText("wrkref"));
                display.setVariable("SUBUCC_CONFIRM.lodnum", display.getVariable("PICKUP_A.lodnum"));
                display.setVariable("SUBUCC_CONFIRM.dsplod", display.getVariable("PICKUP_A.dsplod"));
                display.setVariable("SUBUCC_CONFIRM.prtnum", display.getVariable("PICKUP_A.dspprt"));
                display.setVariable("SUBUCC_CONFIRM.list_id", display.getVariable("UNDIR_LIST_PICK.list_id"));
                display.setVariable("SUBUCC_CONFIRM.list_grp_id", getListGroupId());
                display.setVariable("SUBUCC_CONFIRM.srcloc", display.getVariable("PICKUP_A.dsploc"));
                display.setVariable("SUBUCC_CONFIRM.untqty", getText("untqty"));
                display.setVariable("SUBUCC_CONFIRM.uomcod", getText("uomcod"));
                newFrm = display.createFormLogic("SUBUCC_CONFIRM", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();

            } catch (NotFoundException nfEx) {
                log.trace("NotFoundException with code: " + nfEx.getErrorCode() + " and message: " + nfEx.getMessage());
            }


            // Serial capture runs only outside bulk picks and cluster list picking. serialCaptured
            // records that a later failure must roll the capture back.
            if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 0 && 
                display.getVariable("PICKUP_A.clusterListPckFlg").equals("0")) {

                serialCaptured = true;
                newFrm = display.createFormLogic("PRCS_SER_NUM_CAP", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
                // The capture forms set the previous form to their own id; the next form is PICKUP_B's
                display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_B");
            }



            // With slot deposit on, SLOT_DEPOSIT runs once per row of 'get combined pick
            // information', using bookmark pck_bm to step through the rows. Afterwards 'get slot
            // subload' sets destSub and movnewdst.
            if (CMtfUtil.verify(display.getVariable("SLOT_DEPOSIT.slotdep_flg"), "1") == 1) {

                efPckrowcount.setText("0");
                efCurpckrow.setText("0");
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("get combined pick information    into :SLOT_DEPOSIT.wrkref   where wrkref = '" + getText("wrkref") + "'");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (retStatus == 0) {
                    if ( rs != null && retStatus == 0 ) {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                    if (rs != null) {
                        // efPckrowcount gets the row count, or "0" when there are no results.
                        efPckrowcount.setText(Integer.toString(rs.getRowCount()));
                    } else {
                        efPckrowcount.setText(Integer.toString(0));
                    }
                    session.addBookMark("pck_bm",rs);
                    while (true) {
                        // From the second pass on (efCurpckrow not "0"), the bookmark is restored
                        // and the results are fetched. A failure sets efCurpckrow to the row
                        // count.
                        if (CMtfUtil.verify(efCurpckrow.getText(), "0") == 0) {
                            retStatus = CMtfUtil.restoreBookMark(display, "pck_bm");
                            rs = session.getGlobalMocaResults();
                            if ( rs != null && retStatus == 0 ) {
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }
                            if (retStatus == 0) {
                                session.addBookMark("pck_bm", rs);
                            } else if (retStatus != 0) {
                                efCurpckrow.setText(efPckrowcount.getText());
                            }
                        }
                        newFrm = display.createFormLogic("SLOT_DEPOSIT", MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();

                        // The loop's only exit is efCurpckrow's text equalling that of
                        // efPckrowcount after addString("1").
                        efCurpckrow.addString("1");
                        if (efCurpckrow.getText().equals(efPckrowcount.getText())) {
                            break;
                        }
                    }
                }

                // slot from the current pick work
                destLod = "";
                // destLod was cleared before this lookup, so in slot deposit the move gets no
                // destination load.
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("get slot subload" +
                        "    where wrkref = '" + getText("wrkref") + "'" +
                        "      and devcod = '" + display.getVariable("global.devcod") + "'" +
                        "      and is_pickup = 1");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if ( rs != null && retStatus == 0 ) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus == 0) {
                    destSub = rs.getString("subnum");
                    movnewdst = rs.getString("newsub_flg");
                }
            }

            // Shows the processing status before the confirming commands.
            frmMain.displayMessage("stsProcessing");
            
        	// A serial capture cancelled with sernum_cancel_flg "1" runs PICKUP_A.
        	if (CMtfUtil.verify(display.getVariable("PICKUP_A.sernum_cancel_flg"),"1") == 1) {
        		newFrm = display.createFormLogic("PICKUP_A");
        		newFrm.run();
        	}

            // validate RF outbound services have been processed or not
            String invoprcod = "";
            // List picks use operation code LPCK for the outbound service check; other picks use
            // the work queue's code. When no row comes back, oubServAllowed stays "0".
            if (display.getVariable("UNDIR_LIST_PICK.list_id").length() > 0 ||
                display.getVariable("DIR_LIST_PICK.list_id").length() > 0){
                invoprcod = "LPCK";
            }
            else    //Non list pick.
            {
                invoprcod = wmdMtf.getWrkQue().getOprCod();
            }

            oubServAllowed = "0";
            rs = session.executeDSQL(String.format(
                    "validate rf outbound service allowed " +
                    "   where oprcod = '%s' " +
                    "     and wrkref = '%s' catch(-1403)",
                    invoprcod,
                    getText("wrkref")));
            if (rs.next()) {
                oubServAllowed = rs.getString("oub_serv_allowed");
            }

            // invtid to confirm the pick against
            if (CMtfUtil.length(display.getEntryField("PICKUP_A.movlod")) == 1) {
                invtid = display.getVariable("PICKUP_A.movlod");
            } else if (CMtfUtil.length(display.getEntryField("PICKUP_A.movlod")) == 0) {
                if (CMtfUtil.length(display.getEntryField("PICKUP_A.movsub")) == 1) {
                    invtid = display.getVariable("PICKUP_A.movsub");
                } else if (CMtfUtil.length(display.getEntryField("PICKUP_A.movsub")) == 0) {
                    invtid = getText("wrkref");
                }
            }

            // confirm that picking is not complete, via wrapup logic
            if (!cmpwrk.equals("1")) {

                // check for carton
                if (CMtfUtil.length(display.getEntryField("CASE_CONFIRM.subnum")) == 1) {

                    // wip PM applied (if one exists)
                    if (CMtfUtil.verify(efSernumPrtlmov.getText(),"0") == 1) {

                        // Case confirm path: the moved part and client default to the displayed
                        // ones. buffer and 'process carton pick' then run as one command into the
                        // CASE_CONFIRM carton, with the device as destination location.
                        if (CMtfUtil.length(display.getEntryField("PICKUP_A.movprt")) == 0) {
                            display.setVariable("PICKUP_A.movprt", display.getVariable("PICKUP_A.dspprt"));
                        }
                        if (CMtfUtil.length(display.getEntryField("PICKUP_A.movprtcli")) == 0) {
                            display.setVariable("PICKUP_A.movprtcli", display.getVariable("PICKUP_A.dspprtcli"));
                        }

                        try{
                            rs = null;
                            retStatus = 0;
                            // On this path buffer is followed by its own catch(@?) clause before
                            // the carton pick.
                            rs = session.executeDSQL(buffer + " catch(@?);" +

                            // wip PM initiated here
                            "process carton pick" +
                            "    where crekit = '" + display.getVariable("CASE_CONFIRM.crekit") + "'" +
                            "      and crelod = '" + display.getVariable("CASE_CONFIRM.crekit") + "'" +
                            "      and actcod = '" + display.getVariable("INIT_POLICIES.active_actcod") + "'" +
                            "      and oprcod = '" + wmdMtf.getWrkQue().getOprCod() + "'" +
                            "      and stoloc = '" + display.getVariable("global.devcod") + "'" +
                            "      and lodnum = '" + display.getVariable("CASE_CONFIRM.lodnum") + "'" +
                            "      and kitnum = '" + display.getVariable("CASE_CONFIRM.subnum") + "'" +
                            "      and srcloc = '" + display.getVariable("PICKUP_A.dsploc") + "'" +
                            "      and srclod = '" + display.getVariable("PICKUP_A.movlod") + "'" +
                            "      and srcsub = '" + display.getVariable("PICKUP_A.movsub") + "'" +
                            "      and srcdtl = '" + display.getVariable("PICKUP_A.movdtl") + "'" +
                            "      and prtnum = '" + display.getVariable("PICKUP_A.movprt") + "'" +
                            "      and prt_client_id = '" + display.getVariable("PICKUP_A.movprtcli") + "'" +
                            "      and lotnum = '" + display.getVariable("PICKUP_A.lotnum") + "'" +
                            "      and orgcod = '" + escapeQuotes(getText("orgcod")) + "'" +
                            "      and revlvl = '" + escapeQuotes(getText("revlvl")) + "'" +
                            "      and sup_lotnum = '" + escapeQuotes(getText("sup_lotnum")) + "'" +
                            "      and mandte = '" + wmdMtf.getDateInStandardFormat("mandte", getText("mandte"), "PICKUP_B") + "'" +
                            "      and expire_dte = '" + wmdMtf.getDateInStandardFormat("expire_dte", getText("expire_dte"), "PICKUP_B") + "'" +
                            "      and srcqty = '" + movqty + "'" +
                            "      and src_catch_qty = '" + getText("catch_qty") + "'" +
                            "      and dstloc = '" + display.getVariable("global.devcod") + "'" +
                            "      and dstsub = '" + display.getVariable("CASE_CONFIRM.subnum") + "'" +
                            "      and untcas = '" + display.getVariable("PICKUP_A.dspuntcas") + "'" +
                            "      and wrkref = '" + getText("wrkref") + "'" +
                            "      and usr_id= '" + display.getVariable("global.usr_id" )+ "'" +
                            "      and devcod = '" + display.getVariable("global.devcod") + "'" +
                            "      and sernum_outcap = '" + efSernumOutcap.getText() + "'" +
                            "      and sernum_sublmov = '" + efSernumSublmov.getText()+ "'"+
                            "      and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                            "      and asset_typ = '" + efDstAssetTyp.getText() + "'" +
                            "      and load_attr1_flg = '" + display.getVariable("PICKUP_A.load_attr1_flg") + "'" +
                            "      and load_attr2_flg = '" + display.getVariable("PICKUP_A.load_attr2_flg") + "'" +
                            "      and load_attr3_flg = '" + display.getVariable("PICKUP_A.load_attr3_flg") + "'" +
                            "      and load_attr4_flg = '" + display.getVariable("PICKUP_A.load_attr4_flg") + "'" +
                            "      and load_attr5_flg = '" + display.getVariable("PICKUP_A.load_attr5_flg") + "'" +
                            attr_clause);
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                        // A failed carton pick shows the error, rolls back serial capture when it
                        // ran and clears serialCaptured, then runs PICKUP_A.
                        if (retStatus != 0) {
                            frmMain.displayErrorMessage();
                            if (serialCaptured) {
                                CWmdMtfUtil.rollbackOubSerialCapture(display,
                                        display.getVariable("PICKUP_A.dsploc"), "",
                                        display.getVariable("PICKUP_A.movsub"),
                                        display.getVariable("PICKUP_A.movlod"),
                                        display.getVariable("PICKUP_A.lodnumP"),
                                        display.getVariable("PICKUP_A.fndPos"),
                                        display.getVariable("PICKUP_A.dspprt"),
                                        display.getVariable("PICKUP_A.dspprtcli"),
                                        display.getVariable("PICKUP_A.dspsts"),
                                        display.getVariable("PICKUP_A.dsplot"),
                                        getText("orgcod"), getText("revlvl"),
                                        display.getVariable("PICKUP_A.supnum"),
                                        display.getVariable("PICKUP_A.dspuntcas"),
                                        display.getVariable("PICKUP_A.dspuntpak"));
                                serialCaptured = false;
                            }
                            newFrm = display.createFormLogic("PICKUP_A");
                            newFrm.run();
                        }
                    }

                    // associate the asset, if any
                    if (CMtfUtil.length(efAssetId) == 1) {
                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL("process asset for pick" +
                                    "    where asset_id = '" + efAssetId.getText() + "'" +
                                    "      and newlod   = '" + getText("dstlod") + "'");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                        if ( retStatus != 0) {
                            frmMain.displayErrorMessage();
                        }
                    }
                    
                    // Loading a starter pallet, new pallet_id should be assigned.
                    if (display.getVariable("UNDIR_LIST_PICK.assetPickedFlg").equals("1") ) {
                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                                "[update pckwrk_hdr" +
                                "    set pck_to_id = '" + escapeQuotes(getText("dstlod")) + "'" +
                                " where pcksts  = '" + "R" + "' " +
                                "   and list_id = '" + efListId.getText() + "'" +
                                "   and wh_id   = '" + display.getVariable("global.wh_id") + "'" +
                                "   and wrkref  = '" + getText("wrkref") + "']");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                    }
                    // The asset holders are cleared before the count check and CASE_CONFIRM run.
                    efDstAssetTyp.clear();
                    efAssetId.clear();
                    performCountNearZero("CASE_CONFIRM");
                    newFrm = display.createFormLogic("CASE_CONFIRM");
                    newFrm.run();
                }

                // check for undir carton pick confirm
                if (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.subnum")) == 1) {

                    // wip PM applied (if one exists)
                    if (CMtfUtil.verify(efSernumPrtlmov.getText(),"0") == 1) {

                        // Undirected case confirm path: the same steps as the case confirm path,
                        // using the UNDIR_CASE_CONFIRM carton. A failed carton pick runs PICKUP_B
                        // instead of PICKUP_A.
                        if (CMtfUtil.length(display.getEntryField("PICKUP_A.movprt")) == 0) {
                            display.setVariable("PICKUP_A.movprt", display.getVariable("PICKUP_A.dspprt"));
                        }
                        if (CMtfUtil.length(display.getEntryField("PICKUP_A.movprtcli")) == 0) {
                            display.setVariable("PICKUP_A.movprtcli", display.getVariable("PICKUP_A.dspprtcli"));
                        }

                        try{
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(buffer + ";" +

                                // wip PM initiated here
                                "process carton pick" +
                                "    where crekit = '" + display.getVariable("UNDIR_CASE_CONFIRM.crekit") + "'" +
                                "      and crelod = '" + display.getVariable("UNDIR_CASE_CONFIRM.crekit") + "'" +
                                "      and actcod = '" + display.getVariable("INIT_POLICIES.active_actcod") + "'" +
                                "      and oprcod = '" + wmdMtf.getWrkQue().getOprCod() + "'" +
                                "      and stoloc = '" + display.getVariable("global.devcod") + "'" +
                                "      and lodnum = '" + display.getVariable("UNDIR_CASE_CONFIRM.lodnum") + "'" +
                                "      and kitnum = '" + display.getVariable("UNDIR_CASE_CONFIRM.subnum") + "'" +
                                "      and srcloc = '" + display.getVariable("PICKUP_A.dsploc") + "'" +
                                "      and srclod = '" + display.getVariable("PICKUP_A.movlod") + "'" +
                                "      and srcsub = '" + display.getVariable("PICKUP_A.movsub") + "'" +
                                "      and srcdtl = '" + display.getVariable("PICKUP_A.movdtl") + "'" +
                                "      and prtnum = '" + display.getVariable("PICKUP_A.movprt") + "'" +
                                "      and prt_client_id = '" + display.getVariable("PICKUP_A.movprtcli") + "'" +
                                "      and lotnum = '" + display.getVariable("PICKUP_A.lotnum") + "'" +
                                "      and orgcod = '" + getText("orgcod") + "'" +
                                "      and revlvl = '" + getText("revlvl") + "'" +
                                "      and sup_lotnum = '" + getText("sup_lotnum") + "'" +
                                "      and mandte = '" + wmdMtf.getDateInStandardFormat("mandte", getText("mandte"), "PICKUP_B") + "'" +
                                "      and expire_dte = '" + wmdMtf.getDateInStandardFormat("expire_dte", getText("expire_dte"), "PICKUP_B") + "'" +
                                "      and srcqty = '" + movqty + "'" +
                                "      and src_catch_qty = '" + getText("catch_qty") + "'" +
                                "      and dstloc = '" + display.getVariable("global.devcod") + "'" +
                                "      and dstsub =  '" + display.getVariable("UNDIR_CASE_CONFIRM.subnum") + "'" +
                                "      and untcas = '" + display.getVariable("PICKUP_A.dspuntcas") + "'" +
                                "      and wrkref = '" + getText("wrkref") + "'" +
                                "      and usr_id= '" + display.getVariable("global.usr_id" )+ "'" +
                                "      and devcod = '" + display.getVariable("global.devcod") + "'" +
                                "      and sernum_outcap = '" + efSernumOutcap.getText() + "'" +
                                "      and sernum_sublmov = '" + efSernumSublmov.getText()+ "'" +
                                "      and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                                "      and asset_typ = '" + efDstAssetTyp.getText() + "'" +
                                "      and load_attr1_flg = '" + display.getVariable("PICKUP_A.load_attr1_flg") + "'" +
                                "      and load_attr2_flg = '" + display.getVariable("PICKUP_A.load_attr2_flg") + "'" +
                                "      and load_attr3_flg = '" + display.getVariable("PICKUP_A.load_attr3_flg") + "'" +
                                "      and load_attr4_flg = '" + display.getVariable("PICKUP_A.load_attr4_flg") + "'" +
                                "      and load_attr5_flg = '" + display.getVariable("PICKUP_A.load_attr5_flg") + "'" +
                                attr_clause);
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0) {
                            frmMain.displayErrorMessage();
                            if (serialCaptured){
                            CWmdMtfUtil.rollbackOubSerialCapture(display,
                                    display.getVariable("PICKUP_A.dsploc"), "",
                                    display.getVariable("PICKUP_A.movsub"),
                                    display.getVariable("PICKUP_A.movlod"),
                                    display.getVariable("PICKUP_A.lodnumP"),
                                    display.getVariable("PICKUP_A.fndPos"),
                                    display.getVariable("PICKUP_A.dspprt"),
                                    display.getVariable("PICKUP_A.dspprtcli"),
                                    display.getVariable("PICKUP_A.dspsts"),
                                    display.getVariable("PICKUP_A.dsplot"),
                                    getText("orgcod"), getText("revlvl"),
                                    display.getVariable("PICKUP_A.supnum"),
                                    display.getVariable("PICKUP_A.dspuntcas"),
                                    display.getVariable("PICKUP_A.dspuntpak"));
                            serialCaptured = false;
                        }
                            newFrm = display.createFormLogic("PICKUP_B");
                            newFrm.run();
                        }
                    }

                    // associate the asset, if any
                    if (CMtfUtil.length(efAssetId) == 1) {
                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                                    "process asset for pick" +
                                    "    where asset_id = '" + efAssetId.getText() + "'" +
                                    "      and newlod   = '" + getText("dstlod") + "'");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                        if ( retStatus != 0) {
                            frmMain.displayErrorMessage();
                        }
                    }
                    
                    // Loading a starter pallet, new pallet_id should be assigned.
                    if (display.getVariable("UNDIR_LIST_PICK.assetPickedFlg").equals("1") ) {
                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                                "[update pckwrk_hdr" +
                                "     set pck_to_id = '" + getText("dstlod") + "'" +
                                "  where pcksts  = '" + "R" + "' " +
                                "    and list_id = '" + efListId.getText() + "'" +
                                "    and wh_id   = '" + display.getVariable("global.wh_id") + "'" +
                                "    and wrkref  = '" + getText("wrkref") + "']");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                    }        

                    efDstAssetTyp.clear();
                    efAssetId.clear();

                    performCountNearZero("UNDIR_CASE_CONFIRM");
                    newFrm = display.createFormLogic("UNDIR_CASE_CONFIRM");
                    newFrm.run();
                }

                // check for undir cluster pick
                if ( (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.subnum")) == 1) &&
                           (CMtfUtil.verify(efSernumPrtlmov.getText(),"0") == 1)
                        ) {

                    // Cluster path: outside bulk picks, the carton pick runs after actcod is set
                    // to KITPCK. A failure rolls back serial capture and runs PICKUP_B, and the
                    // asset is attached to destLod rather than to the dstlod text.
                    if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 0) {
                        if (CMtfUtil.length(display.getEntryField("PICKUP_A.movprt")) == 0) {
                            display.setVariable("PICKUP_A.movprt", display.getVariable("PICKUP_A.dspprt"));
                        }
                        if (CMtfUtil.length(display.getEntryField("PICKUP_A.movprtcli")) == 0) {
                            display.setVariable("PICKUP_A.movprtcli", display.getVariable("PICKUP_A.dspprtcli"));
                        }

                        try{
                            rs = null;
                            retStatus = 0;
                            display.setVariable("INIT_POLICIES.active_actcod", "KITPCK");
                            rs = session.executeDSQL(
                                buffer + ";" +
                                "process carton pick" +
                                "    where crelod = '" + display.getVariable("UNDIR_CLUSTER_PICK.crelod") + "'" +
                                "      and crekit = '" + display.getVariable("UNDIR_CLUSTER_PICK.crekit") + "'" +
                                "      and actcod = '" + display.getVariable("INIT_POLICIES.active_actcod") + "'" +
                                "      and oprcod = '" + wmdMtf.getWrkQue().getOprCod() + "'" +
                                "      and stoloc = '" + display.getVariable("global.devcod") + "'" +
                                "      and lodnum = '" + display.getVariable("UNDIR_CLUSTER_PICK.lodnum") + "'" +
                                "      and kitnum = '" + display.getVariable("UNDIR_CLUSTER_PICK.subnum") + "'" +
                                "      and srcloc = '" + display.getVariable("PICKUP_A.dsploc") + "'" +
                                "      and srclod = '" + display.getVariable("PICKUP_A.movlod") + "'" +
                                "      and srcsub = '" + display.getVariable("PICKUP_A.movsub") + "'" +
                                "      and srcdtl = '" + display.getVariable("PICKUP_A.movdtl") + "'" +
                                "      and prtnum = '" + display.getVariable("PICKUP_A.movprt") + "'" +
                                "      and prt_client_id = '" + display.getVariable("PICKUP_A.movprtcli") + "'" +
                                "      and lotnum = '" + display.getVariable("PICKUP_A.lotnum") + "'" +
                                "      and orgcod = '" + getText("orgcod") + "'" +
                                "      and revlvl = '" + getText("revlvl") + "'" +
                                "      and sup_lotnum = '" + getText("sup_lotnum") + "'" +
                                "      and mandte = '" + wmdMtf.getDateInStandardFormat("mandte", getText("mandte"), "PICKUP_B") + "'" +
                                "      and expire_dte = '" + wmdMtf.getDateInStandardFormat("expire_dte", getText("expire_dte"), "PICKUP_B") + "'" +
                                "      and srcqty = '" + movqty + "'" +
                                "      and src_catch_qty = '" + getText("catch_qty") + "'" +
                                "      and dstloc = '" + display.getVariable("global.devcod") + "'" +
                                "      and dstsub = '" + display.getVariable("UNDIR_CLUSTER_PICK.subnum") + "'" +
                                "      and untcas = '" + display.getVariable("PICKUP_A.dspuntcas") + "'" +
                                "      and wrkref = '" + getText("wrkref") + "'" +
                                "      and usr_id= '" + display.getVariable("global.usr_id" )+ "'" +
                                "      and devcod = '" + display.getVariable("global.devcod") + "'" +
                                "      and sernum_outcap = '" + efSernumOutcap.getText() + "'" +
                                "      and sernum_sublmov = '" + efSernumSublmov.getText()+ "'" +
                                "      and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                                "      and asset_typ = '" + efDstAssetTyp.getText() + "'" +
                                "      and load_attr1_flg = '" + display.getVariable("PICKUP_A.load_attr1_flg") + "'" +
                                "      and load_attr2_flg = '" + display.getVariable("PICKUP_A.load_attr2_flg") + "'" +
                                "      and load_attr3_flg = '" + display.getVariable("PICKUP_A.load_attr3_flg") + "'" +
                                "      and load_attr4_flg = '" + display.getVariable("PICKUP_A.load_attr4_flg") + "'" +
                                "      and load_attr5_flg = '" + display.getVariable("PICKUP_A.load_attr5_flg") + "'" +
                                attr_clause);

                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0) {
                            frmMain.displayErrorMessage();
                            if (serialCaptured){
                            CWmdMtfUtil.rollbackOubSerialCapture(display,
                                    display.getVariable("PICKUP_A.dsploc"), "",
                                    display.getVariable("PICKUP_A.movsub"),
                                    display.getVariable("PICKUP_A.movlod"),
                                    display.getVariable("PICKUP_A.lodnumP"),
                                    display.getVariable("PICKUP_A.fndPos"),
                                    display.getVariable("PICKUP_A.dspprt"),
                                    display.getVariable("PICKUP_A.dspprtcli"),
                                    display.getVariable("PICKUP_A.dspsts"),
                                    display.getVariable("PICKUP_A.dsplot"),
                                    getText("orgcod"), getText("revlvl"),
                                    display.getVariable("PICKUP_A.supnum"),
                                    display.getVariable("PICKUP_A.dspuntcas"),
                                    display.getVariable("PICKUP_A.dspuntpak"));
                            serialCaptured = false;
                        }
                            newFrm = display.createFormLogic("PICKUP_B");
                            newFrm.run();
                        }

                        if (CMtfUtil.length(efAssetId) == 1) {
                            try {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL("process asset for pick                                             where asset_id = '"
                                        + efAssetId.getText()
                                        + "'                                              and newlod   = '"
                                        + destLod + "'");
                            } catch (MocaException e) {
                                retStatus = e.getErrorCode();
                            }
                            if ( retStatus != 0) {
                                frmMain.displayErrorMessage();
                            }
                        }
                    
                        // Loading a starter pallet, new pallet_id should be assigned.
                        if (display.getVariable("UNDIR_LIST_PICK.assetPickedFlg").equals("1") ) {
                            try {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(
                                    "[update pckwrk_hdr" +
                                    "     set pck_to_id = '" + getText("dstlod") + "'" +
                                    "  where pcksts  = '" + "R" + "' " +
                                    "    and list_id = '" + efListId.getText() + "'" +
                                    "    and wh_id   = '" + display.getVariable("global.wh_id") + "'" +
                                    "    and wrkref  = '" + getText("wrkref") + "']");
                            } catch (MocaException e) {
                                retStatus = e.getErrorCode();
                            }
                        }
                        efDstAssetTyp.clear();
                        efAssetId.clear();
                        performCountNearZero("UNDIR_CLUSTER_PICK");
                    }
                    else if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 1) {
                        // Bulk picks only copy the move details and the catch quantity into
                        // BULK_PICK_ENT variables.
                        display.setVariable("BULK_PICK_ENT.wrkref", display.getVariable("PICKUP_A.wrkref"));
                        display.setVariable("BULK_PICK_ENT.dsploc", display.getVariable("PICKUP_A.dsploc"));
                        display.setVariable("BULK_PICK_ENT.movlod", display.getVariable("PICKUP_A.movlod"));
                        display.setVariable("BULK_PICK_ENT.movsub", display.getVariable("PICKUP_A.movsub"));
                        display.setVariable("BULK_PICK_ENT.movdtl", display.getVariable("PICKUP_A.movdtl"));
                        display.setVariable("BULK_PICK_ENT.movprt", display.getVariable("PICKUP_A.movprt"));
                        display.setVariable("BULK_PICK_ENT.movprtcli", display.getVariable("PICKUP_A.movprtcli"));
                        display.setVariable("BULK_PICK_ENT.catch_qty", getText("catch_qty"));
                    }

                    // The form is cleared before UNDIR_CLUSTER_PICK runs.
                    frmMain.clearForm();

                    newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                    newFrm.run();
                }

                // check for RF pre/post pick service requirement
                if (oubServAllowed.equals("1") &&
                    CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntprepick"), "1") == 1) {

                    // Pre-pick services: GET_SERVICES runs for invtid. If a required service is
                    // still incomplete for it (serv_req_flg 1, cmpflg 0), a row is returned,
                    // errServiceRequired is prompted and PICKUP_B runs.
                    display.setVariable("GET_SERVICES.invtid", invtid);
                    display.setVariable("GET_SERVICES.wrkref", getText("wrkref"));
                    display.setVariable("GET_SERVICES.untqty", movqty);
                    display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
                    display.setVariable("GET_SERVICES.exitpnt", "PRE-PICK");
                    newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();

                    try {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("list confirm inventory services" + 
                            "    where invtid = '" + invtid + "'" +
                            "      and serv_req_flg = 1" + 
                            "      and cmpflg = 0" +
                            "      and wh_id = '" + display.getVariable("global.wh_id") + "'");
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0) {
                        frmMain.promptMessageAnyKey("errServiceRequired");
                        newFrm = display.createFormLogic("PICKUP_B");
                        newFrm.run();
                    }
                }

                // check for serialized picking
                if (CMtfUtil.verify(efSernumPrtlmov.getText(),"0") == 1) {
                    // Serialized move path: setIgnRestrictFlag runs first so that ign_restrict
                    // reflects the area of the source location.
                    setIgnRestrictFlag();

                    try {
                        rs = null;
                        // When this start pallet select raises and the user is cluster list
                        // picking, the list id is read and the product put step runs. PRODUCT_PUT
                        // runs when isAutoPopulate is false; otherwise CProductPutUtil runs with
                        // the list's to-id map and movqty.
                        rs = session.executeDSQL(
                            "[select 'x' " +
                            "  from pckwrk_view " +
                            " where wrkref = '" + getText("wrkref") + "'" +
                            "   and start_pal_flg = 1 " +
                            "   and list_id is not null " +   
                            "   and wh_id = '" + display.getVariable("global.wh_id") + "']");
                    }
                    catch (MocaException ee) {
                        if(display.getVariable("PICKUP_A.clusterListPckFlg").equals("1")){
                            try {
                                rs = null;
                                rs = session.executeCommand("[select list_id " +
                                    "   from pckwrk_hdr " +
                                    "  where wrkref = '" + display.getVariable("PICKUP_A.wrkref") + "']");
                            }    
                            catch (MocaException e) {
                                retStatus = e.getErrorCode();
                                frmMain.displayErrorMessage();
                                // A failed list id lookup ends the exit with the error shown.
                                return false;
                            }
                            rs.next();

                            display.setVariable("PRODUCT_PUT.list_id", rs.getString("list_id"));
                            display.setVariable("PRODUCT_PUT.srcloc", display.getVariable("PICKUP_A.dsploc"));
                                                        
                            if(!isAutoPopulate(rs.getString("list_id"))){
                                display.setVariable("PRODUCT_PUT.movqty", movqty);
                                newFrm = display.createFormLogic("PRODUCT_PUT");
                                newFrm.run();
                            } else {
                                display.setVariable("PRODUCT_PUT.cur_frm_typ", "OUTBOUND");
                                CProductPutUtil pUtil = new CProductPutUtil(frmMain, display, "PICKUP_B", wmdMtf.getToIdMap(rs.getString("list_id")), Integer.parseInt(movqty));      
                                if (pUtil.processListPick()){
                                    // After a successful processListPick, remaining pick work in
                                    // the list group returns to UNDIR_LIST_PICK with pckmod "1".
                                    // Otherwise DEPOSIT_A runs with prvfrm UNDIR_LIST_PICK, or
                                    // LOOK_WORK in directed mode.
                                    String theNextForm = "UNDIR_LIST_PICK";
                                    if (CWmdMtfUtil.isMorePickWorkToPerform(display, display.getVariable("global.wh_id"), display.getVariable("UNDIR_LIST_PICK.list_grp_id"))){
                                        display.setVariable("UNDIR_CLUSTER_PICK.crelod", "N");
                                        display.setVariable("UNDIR_LIST_PICK.pckmod", "1");
                                    }
                                    else{
                                        theNextForm = "DEPOSIT_A";
                                        String thePreviousForm = "UNDIR_LIST_PICK";
                                        if ("Y".equals(display.getVariable("global.directed_mode"))) {
                                            thePreviousForm = "LOOK_WORK";
                                        }
                                        display.setVariable("INIT_POLICIES.prvfrm", thePreviousForm);
                                    }

                                    newFrm = display.createFormLogic(theNextForm);
                                    newFrm.run();
                                }
                                else if (display.getVariable("PICKUP_A.sernum_cancel_flg").equals("1")) {
                                    newFrm = display.createFormLogic("PICKUP_A");
                                    newFrm.run();
                                }
                            }
                        }  
                    }

                    try {
                        rs = null;
                        retStatus = 0;
                        // One piped command. It resets the asset type, adds the entered catch
                        // quantity to pck_catch_qty where that still equals app_catch_qty, and
                        // then runs 'process inventory move' from the source to the device with
                        // destLod, destSub, movnewdst, ignRestrict and the attribute clause.
                        rs = session.executeDSQL(buffer + ";" +

                        "reset asset type for pick" +
                        "    where wrkref = '" + getText("wrkref") + "'" +
                        "      and lodnum = '" + display.getVariable("PICKUP_A.movlod") + "'" +
                        "      and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                        "| " +

                        "[update pckwrk_hdr" +
                        "    set pck_catch_qty = pck_catch_qty + '" + escapeQuotes(getText("catch_qty")) + "'" +
                        "  where wrkref = '" + getText("wrkref") + "'" +
                        "    and pck_catch_qty = app_catch_qty] catch(-1403)" +
                        "| " +

                        "process inventory move" +
                        "    where srcloc = '" + display.getVariable("PICKUP_A.dsploc") + "'" +
                        "      and srclod = '" + display.getVariable("PICKUP_A.movlod") + "'" +
                        "      and srcsub = '" + display.getVariable("PICKUP_A.movsub") + "'" +
                        "      and srcdtl = '" + display.getVariable("PICKUP_A.movdtl") + "'" +
                        "      and prtnum = '" + display.getVariable("PICKUP_A.movprt") + "'" +
                        "      and prt_client_id = '" + display.getVariable("PICKUP_A.movprtcli") + "'" +
                        "      and lotnum = '" + display.getVariable("PICKUP_A.lotnum") + "'" +
                        "      and mandte = '" + wmdMtf.getDateInStandardFormat("mandte", getText("mandte"), "PICKUP_B") + "'" +
                        "      and expire_dte = '" + wmdMtf.getDateInStandardFormat("expire_dte", getText("expire_dte"), "PICKUP_B") + "'" +
                        "      and srcqty = '" + movqty + "'" +
                        "      and src_catch_qty = '" + escapeQuotes(getText("catch_qty")) + "'" +
                        "      and dstloc = '" + display.getVariable("global.devcod") + "'" +
                        "      and dstlod = '" + destLod + "'" +
                        "      and dstsub = '" + destSub + "'" +
                        "      and newdst = '" + movnewdst + "'" +
                        "      and srcref = '" + getText("wrkref") + "'" +
                        "      and usr_id = '" + display.getVariable("global.usr_id") + "'" +
                        "      and devcod = '" + display.getVariable("global.devcod") + "'" +
                        "      and actcod = '" + display.getVariable("INIT_POLICIES.active_actcod") + "'" +
                        "      and oprcod = '" + wmdMtf.getWrkQue().getOprCod() + "'" +
                        "      and sernum_outcap = '" + efSernumOutcap.getText() + "'" +
                        "      and sernum_sublmov = '" + efSernumSublmov.getText() + "'" +
                        "      and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                        "      and asset_typ = '" + efDstAssetTyp.getText() + "'" +
                        "      and ign_restrict = '" + ignRestrict + "'" +
                        "      and uomcod = '" + getText("uomcod") + "'" +
                        "      and ftpcod = '" + display.getVariable("PICKUP_A.dspftp") + "'" +
                        attr_clause);
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    // A failed move rolls back serial capture when it ran, shows the error and
                    // runs PICKUP_B. With loadPreparation P or B, a successful move validates
                    // assets on its dstlod, or on its lodnum when dstlod is empty.
                    if (retStatus != 0) {
                        if (serialCaptured){
                        CWmdMtfUtil.rollbackOubSerialCapture(display,
                                display.getVariable("PICKUP_A.dsploc"),
                                display.getVariable("PICKUP_A.dsplod"),
                                display.getVariable("PICKUP_A.movsub"),
                                display.getVariable("PICKUP_A.movlod"),
                                display.getVariable("PICKUP_A.lodnumP"),
                                display.getVariable("PICKUP_A.fndPos"),
                                display.getVariable("PICKUP_A.dspprt"),
                                display.getVariable("PICKUP_A.dspprtcli"),
                                display.getVariable("PICKUP_A.dspsts"),
                                display.getVariable("PICKUP_A.dsplot"),
                                getText("orgcod"), getText("revlvl"),
                                display.getVariable("PICKUP_A.supnum"),
                                display.getVariable("PICKUP_A.dspuntcas"),
                                display.getVariable("PICKUP_A.dspuntpak"));
                        serialCaptured = false;
                    }
                        frmMain.displayErrorMessage();
                        newFrm = display.createFormLogic("PICKUP_B");
                        newFrm.run();
                    }
                    else if (display.getVariable("INIT_POLICIES.loadPreparation").equals("P") ||
                            display.getVariable("INIT_POLICIES.loadPreparation").equals("B")) {
                        rs.next();
                        CValidateAssetsUtil.validateAssets(
                                display, display.getVariable("global.wh_id"),
                                    rs.getString("dstlod") != null && !rs.getString("dstlod").isEmpty()
                                    ? rs.getString("dstlod") : rs.getString("lodnum"));
                    }

                    // For list picks the starter pallet load is looked up. When found, it is
                    // pushed into wmdMtf's map for the list and wrkref, and remaining pick work
                    // sets the same cluster and list flags as above.
                    if ( rs != null && retStatus == 0 ) {
                        // current result set
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();

                        // for a list pick, look up the starter pallet load
                        if (display.getVariable("UNDIR_LIST_PICK.list_id").length() > 0 ||
                            display.getVariable("DIR_LIST_PICK.list_id").length() > 0 ){
                            display.setVariable("PICKUP_A.starter_pallet_lod",
                               wmdMtf.getLodnumForStarterPalletList(display.getVariable("PICKUP_A.movprt"),
                                                        display.getVariable("PICKUP_A.movprtcli"),
                                                        getText("wrkref"),
                                                        display.getVariable("UNDIR_LIST_PICK.list_id"),
                                                        display.getVariable("UNDIR_LIST_PICK.list_grp_id")));
                        }

                        if (display.getVariable("PICKUP_A.starter_pallet_lod").length() > 0) {

                            if (CWmdMtfUtil.isMorePickWorkToPerform(display, display.getVariable("global.wh_id"), display.getVariable("UNDIR_LIST_PICK.list_grp_id"))){
                                display.setVariable("UNDIR_CLUSTER_PICK.crelod", "N");
                                display.setVariable("UNDIR_LIST_PICK.pckmod", "1");
                            }

                            wmdMtf.pushLodInHashmapForStarterPallet(display.getVariable("UNDIR_LIST_PICK.list_id"),
                                                        getText("wrkref"), display.getVariable("PICKUP_A.starter_pallet_lod"));
                        }
                    }

                    // dtlnum and dstlod are read from rs as the calls above left it. destLod then
                    // holds the move result's dstlod and is used for the asset, serial transfer
                    // and post-pick steps.
                    resDtlnum = rs.getString("dtlnum");
                    destLod = rs.getString("dstlod");

                    // associate the asset, if any
                    if (CMtfUtil.length(efAssetId) == 1) {
                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                                    "process asset for pick" +
                                    "    where asset_id = '" + efAssetId.getText() + "'" +
                                    "      and newlod   = '" + destLod + "'");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                        if ( retStatus != 0 ) {
                            frmMain.displayErrorMessage();
                        }
                    }

                    // Loading a starter pallet, new pallet_id should be assigned.
                    if (display.getVariable("UNDIR_LIST_PICK.assetPickedFlg").equals("1") ) {
                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                                "[update pckwrk_hdr" +
                                "     set pck_to_id = '" + getText("dstlod") + "'" +
                                "  where pcksts  = '" + "R" + "'" +
                                "    and list_id = '" + efListId.getText() + "'" +
                                "    and wh_id   = '" + display.getVariable("global.wh_id") + "'" +
                                "    and wrkref  = '" + getText("wrkref") + "']");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                    }
                    
                    efDstAssetTyp.clear();
                    efAssetId.clear();
                    try {
                        rs = null;
                        retStatus = 0;
                        // Serial numbers are transferred from the source load to destLod. A
                        // failure is only stored.
                        rs = session.executeDSQL("transfer serial numbers" +
                            "    where srclod = '" + display.getVariable("PICKUP_A.movlod") + "'" +
                            "      and dstlod = '" + destLod + "'");
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                }

                // check for RF pre/post pick/putaway service requirement
               if (oubServAllowed.equals("1") &&
                    CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntpostpick"), "1") == 1) {

                    // Post-pick services use destLod as the inventory id.
                    display.setVariable("GET_SERVICES.invtid", destLod);
                    display.setVariable("GET_SERVICES.wrkref", getText("wrkref"));
                    display.setVariable("GET_SERVICES.untqty", movqty);
                    display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
                    display.setVariable("GET_SERVICES.exitpnt", "POST-PICK");
                    newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                }

                // Marks work as in progress in wmdMtf before routing on.
                wmdMtf.setWorkInProgress("1"); // indicate work is currently in progress

                // Cluster picks with a wrkref go back to UNDIR_CLUSTER_PICK after the count check.
                if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.wrkref")) == 1) {
                    performCountNearZero("UNDIR_CLUSTER_PICK");
                    newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                    newFrm.run();
                }

                // get the destination location
                if(rfdestflg.equals("0")){
                    log.trace("Destination Loc: " + destLoc);
                    log.trace("Destination Column: " + destCol);
                    // determine where the product goes, given column context
                    if (destCol.equals("stoloc") && destLoc.length() > 0) {
                        display.setVariable("DEPOSIT_A.dstloc", destLoc);
                        display.setVariable("DEPOSIT_A.dstloc_translated", destLoc);
                    }

                    if (CMtfUtil.length(display.getEntryField("PICKUP_A.lodnum")) == 0) {
                        display.setVariable("DEPOSIT_A.lodnum", resDtlnum);
                    }
                    // keep the original load id when the destination load is on the device
                    else if (CMtfUtil.length(display.getEntryField("PICKUP_A.lodnum")) == 1) {

                        try {
                            rs = null;
                            retStatus = 0;
                            // Example: when destLod translates to a stoloc equal to global.devcod,
                            // PICKUP_A.lodnum becomes DEPOSIT_A.lodnum; any other stoloc uses
                            // resDtlnum. A failed translation beeps, prompts errErrorDeposit and
                            // runs PICKUP_A.
                            rs = session.executeDSQL("get translated inventory identifier where id = '" + destLod + "' and wh_id = '" + display.getVariable("global.wh_id") + "'");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }

                        if (retStatus != 0) {
                            display.beep();
                            frmMain.promptMessageAnyKey("errErrorDeposit");
                            newFrm = display.createFormLogic("PICKUP_A");
                            newFrm.run();
                        }
                        if ( rs != null && retStatus == 0 ) {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }

                        String stoloc = rs.getString("stoloc").trim();
                        String devcod = display.getVariable("global.devcod");
                        
                        if (stoloc.equals(devcod)) {
                        	display.setVariable("DEPOSIT_A.lodnum", display.getVariable("PICKUP_A.lodnum"));
                        } else {
                        	display.setVariable("DEPOSIT_A.lodnum", resDtlnum);
                        }
                    }

                    String mode = display.getVariable("global.directed_mode");
                    String lbllodund;
                    // Undirected mode with lbllodund "Y" goes to LABEL_LOAD; otherwise the next
                    // form is DEPOSIT_A.
                    String nxtfrm = "DEPOSIT_A";
                    if (!mode.equals("Y")) {
                        lbllodund = display.getVariable("INIT_POLICIES.lbllodund");
                        if (lbllodund.equals("Y"))
                        nxtfrm = "LABEL_LOAD";
                    }

                    performCountNearZero(nxtfrm);
                    newFrm = display.createFormLogic(nxtfrm);
                    newFrm.run();
                }

                // The default next form is PICKUP_A, or UNDIR_LIST_PICK when that form has a
                // wrkref. The count check runs with that name.
                String nxtfrm = "PICKUP_A";
                String wrkref = display.getVariable("UNDIR_LIST_PICK.wrkref");
                if (wrkref.length() > 0)
                {
                    nxtfrm = "UNDIR_LIST_PICK";
                }

                performCountNearZero(nxtfrm);

                if(wrkref.length() > 0)
                {
                	// For list picks, PICKUP_A.wrkref is cleared, the vehicle load limit is
                	// checked when palletctlflg is "0", and UNDIR_LIST_PICK runs. The limit check
                	// and PICKUP_A follow in every case.
                	display.setVariable("PICKUP_A.wrkref", "");
                	if((display.getVariable("PICKUP_A.palletctlflg")).equals("0")){
                	        validateVehLodLimit();
                	 }
                    newFrm = display.createFormLogic("UNDIR_LIST_PICK");
                    newFrm.run();
                }
                
                validateVehLodLimit();

                newFrm = display.createFormLogic("PICKUP_A");
                newFrm.run();

            }
            else if (cmpwrk.equals("1")) {

                // check for RF pre/post pick service requirement
                if (oubServAllowed.equals("1") &&
                    CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntprepick"), "1") == 1) {

                    // Completing branch (cmpwrk "1"): the same pre-pick service check, except that
                    // untqty is not passed to GET_SERVICES.
                    display.setVariable("GET_SERVICES.invtid", invtid);
                    display.setVariable("GET_SERVICES.wrkref", getText("wrkref"));
                    display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
                    display.setVariable("GET_SERVICES.exitpnt", "PRE-PICK");
                    newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();

                    try {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("list confirm inventory services" + 
                            "    where invtid = '" + invtid + "'" +
                            "      and serv_req_flg = 1" + 
                            "      and cmpflg = 0" +
                            "      and wh_id = '" + display.getVariable("global.wh_id") + "'");
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0) {
                        frmMain.promptMessageAnyKey("errServiceRequired");
                        newFrm = display.createFormLogic("PICKUP_B");
                        newFrm.run();
                    }
                }

                // check for serialized picking
                if (CMtfUtil.verify(efSernumPrtlmov.getText(), "0") == 1) {
                    setIgnRestrictFlag();
                    try {
                        rs = null;
                        retStatus = 0;
                        // Here the piped move also passes orgcod, revlvl and sup_lotnum, and it is
                        // followed by 'complete work' for the request with prcmod nomove, so the
                        // pick and the work completion go in one command. uomcod and ftpcod go to
                        // 'complete work' here rather than to the move.
                        rs = session.executeDSQL(buffer + ";" +

                        "reset asset type for pick" +
                        "    where wrkref = '" + getText("wrkref") + "'" +
                        "      and lodnum = '" + display.getVariable("PICKUP_A.movlod") + "'" +
                        "      and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                        "      |" +

                        "      [update pckwrk_hdr" +
                        "          set pck_catch_qty = pck_catch_qty + '" + getText("catch_qty") + "'" +
                        "        where wrkref = '" + getText("wrkref") + "'" +
                        "          and pck_catch_qty = app_catch_qty]catch(-1403)" +
                        "      |" +

                        "      process inventory move" +
                        "          where srcloc = '" + display.getVariable("PICKUP_A.dsploc") + "'" +
                        "            and srclod = '" + display.getVariable("PICKUP_A.movlod") + "'" +
                        "            and srcsub = '" + display.getVariable("PICKUP_A.movsub") + "'" +
                        "            and srcdtl = '" + display.getVariable("PICKUP_A.movdtl") + "'" +
                        "            and prtnum = '" + display.getVariable("PICKUP_A.movprt") + "'" +
                        "            and prt_client_id = '" + display.getVariable("PICKUP_A.movprtcli") + "'" +
                        "            and lotnum = '" + display.getVariable("PICKUP_A.lotnum") + "'" +
                        "            and orgcod = '" + getText("orgcod") + "'" +
                        "            and revlvl = '" + getText("revlvl") + "'" +
                        "            and sup_lotnum = '" + getText("sup_lotnum") + "'" +
                        "            and mandte = '" + wmdMtf.getDateInStandardFormat("mandte", getText("mandte"), "PICKUP_B") + "'" +
                        "            and expire_dte = '" + wmdMtf.getDateInStandardFormat("expire_dte", getText("expire_dte"), "PICKUP_B") + "'" +
                        "            and srcqty = '" + movqty + "'" +
                        "            and src_catch_qty = '" + getText("catch_qty") + "'" +
                        "            and dstloc = '" + display.getVariable("global.devcod") + "'" +
                        "            and dstlod = '" + destLod + "'" +
                        "            and dstsub = '" + destSub + "'" +
                        "            and newdst = '" + movnewdst + "'" +
                        "            and srcref = '" + getText("wrkref") + "'" +
                        "            and usr_id = '" + display.getVariable("global.usr_id") + "'" +
                        "            and devcod = '" + display.getVariable("global.devcod") + "'" +
                        "            and sernum_outcap = '" + efSernumOutcap.getText() + "'" +
                        "            and sernum_sublmov = '" + efSernumSublmov.getText() + "'" +
                        "            and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                        "            and asset_typ = '" + efDstAssetTyp.getText() + "'" +
                        "            and ign_restrict = '" + ignRestrict + "'" +
                        attr_clause + ";" +
                        
                        "      complete work" +
                        "          where reqnum = " + wmdMtf.getWrkQue().getReqNum() + "" +
                        "            and prcmod = '" + "nomove" + "'" +
                        "            and devcod = '" + display.getVariable("global.devcod") + "'" +
                        "            and uomcod = '" + getText("uomcod") + "'" +
                        "            and ftpcod = '" + display.getVariable("PICKUP_A.dspftp") + "'");
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    // A failure rolls back serial capture when it ran, removes the PRE-PICK
                    // service record for invtid, prompts errInvalidLodnum and runs PICKUP_B.
                    if (retStatus != 0) {
                        if (serialCaptured){
                        CWmdMtfUtil.rollbackOubSerialCapture(display,
                                display.getVariable("PICKUP_A.dsploc"),
                                display.getVariable("PICKUP_A.dsplod"),
                                display.getVariable("PICKUP_A.movsub"),
                                display.getVariable("PICKUP_A.movlod"),
                                display.getVariable("PICKUP_A.lodnumP"),
                                display.getVariable("PICKUP_A.fndPos"),
                                display.getVariable("PICKUP_A.dspprt"),
                                display.getVariable("PICKUP_A.dspprtcli"),
                                display.getVariable("PICKUP_A.dspsts"),
                                display.getVariable("PICKUP_A.dsplot"),
                                getText("orgcod"), getText("revlvl"),
                                display.getVariable("PICKUP_A.supnum"),
                                display.getVariable("PICKUP_A.dspuntcas"),
                                display.getVariable("PICKUP_A.dspuntpak"));
                        serialCaptured = false;
                    }
                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL("remove rf confirm inventory service " +
                                "    where invtid      = '" + invtid + "'" +
                                "      and exitpnt_typ = '" + "SERVICE-OUTBOUND" + "'" +
                                "      and exitpnt     = '" + "PRE-PICK" + "'" +
                                "      and wh_id       = '" + display.getVariable("global.wh_id") + "'");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }

                        frmMain.promptMessageAnyKey("errInvalidLodnum");
                        newFrm = display.createFormLogic("PICKUP_B");
                        newFrm.run();
                    }
                    else if (retStatus == 0) {

                        // On success: asset validation for loadPreparation P or B, post-pick
                        // services with invtid, asset association to destLod, the starter pallet
                        // update keyed by PICKUP_A.list_id, and the serial transfer to destLod.
                        if (display.getVariable("INIT_POLICIES.loadPreparation").equals("P") ||
                                display.getVariable("INIT_POLICIES.loadPreparation").equals("B")) {
                            rs.next();
                            CValidateAssetsUtil.validateAssets(
                                    display, display.getVariable("global.wh_id"),
                                        rs.getString("dstlod") != null && !rs.getString("dstlod").isEmpty()
                                        ? rs.getString("dstlod") : rs.getString("lodnum"));
                        }

                        // Check if exit post-pick service is required
                        if (oubServAllowed.equals("1") &&
                            CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntpostpick"), "1") == 1) {

                            display.setVariable("GET_SERVICES.invtid", invtid);
                            display.setVariable("GET_SERVICES.wrkref", getText("wrkref"));
                            display.setVariable("GET_SERVICES.untqty", movqty);
                            display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
                            display.setVariable("GET_SERVICES.exitpnt", "POST-PICK");
                            newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                            newFrm.run();
                        }

                        // associate the asset, if any
                        if (CMtfUtil.length(efAssetId) == 1) {
                            try {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(
                                        "process asset for pick" +
                                        "    where asset_id = '" + efAssetId.getText() + "'" +
                                        "      and newlod   = '" + destLod + "'");

                            } catch (MocaException e) {
                                retStatus = e.getErrorCode();
                            }
                            if ( retStatus != 0) {
                                frmMain.displayErrorMessage();
                            }
                        }
                    
                        // Loading a starter pallet, new pallet_id should be assigned.
                        if (display.getVariable("UNDIR_LIST_PICK.assetPickedFlg").equals("1") ) {

                            try {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(
                                    "[update pckwrk_hdr" +
                                    "     set pck_to_id = '" + getText("dstlod") + "'" +
                                    "  where pcksts  = '" + "R" + "' " +
                                    "    and list_id = '" + display.getVariable("PICKUP_A.list_id") + "'" +
                                    "    and wh_id   = '" + display.getVariable("global.wh_id") + "'" +
                                    "    and wrkref  = '" + getText("wrkref") + "']");
                            } catch (MocaException e) {
                                retStatus = e.getErrorCode();
                            }
                        }     
                        efDstAssetTyp.clear();
                        efAssetId.clear();
                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL("transfer serial numbers where srclod = '" + display.getVariable("PICKUP_A.movlod") + "' and dstlod = '" + destLod + "'");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                    }
                }

            }

            // execute the information in the next form field
            try {
                rs = null;
                retStatus = 0;
                // The next form comes from 'get rf work form name' for prvfrm and the operation
                // code. A non-empty result runs after the count check; a failure prompts
                // errExeFormEntry and runs ERROR_LOGOUT.
                rs = session.executeDSQL("get rf work form name where prvfrmnam = '" + display.getVariable("INIT_POLICIES.prvfrm") + "' and oprcod = '" + wmdMtf.getWrkQue().getOprCod() + "' and wh_id = '" + display.getVariable("global.wh_id") + "' into :INIT_POLICIES.nxtfrm");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if ( rs != null && retStatus == 0 ) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            if (retStatus == 0 )  {
                String nxtfrm = display.getVariable("INIT_POLICIES.nxtfrm");
                if (nxtfrm.length() > 0) {
                    performCountNearZero( nxtfrm );
                    newFrm = display.createFormLogic( nxtfrm );
                    newFrm.run();
                }
            }

            else if ( retStatus != 0 ) {
                frmMain.promptMessageAnyKey("errExeFormEntry");
                display.setVariable("ERROR_LOGOUT.errstr", "errExeFormEntry");
                newFrm = display.createFormLogic("ERROR_LOGOUT");
                newFrm.run();
            }

            // Every path that reaches the end returns false.
            return false;
        }
	}
}

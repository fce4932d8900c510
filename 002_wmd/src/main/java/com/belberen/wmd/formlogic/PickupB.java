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
		 * Constructor
		 */
		public FkeyBackCommand() {
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		@Override
		public void execute(IContainer _container) throws NullPointerException,
				ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
				XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
			if (scrollPage(false)) {
				AFormLogic newFrm = display
						.createFormLogic("PICKUP_B");
				newFrm.run();
			}
			// Paging is reset before leaving, so the next time this form is shown it starts on
			// page 0.
			currentPage=0;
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
		 * Constructor
		 */
		public FkeyEnaToIdCommand() {
			super("cmdFkeyEnaToId", "FkeyEnaToId", "lblFkeyEnaToId", '5');
		}

		@Override
		public void execute(IContainer _container) {
			// Only a length of 1 enables manual entry, and only 0 beeps with an error; any other
			// length leaves the form unchanged.
			if (CMtfUtil.length(display.getEntryField("PICKUP_A.wrkref")) == 1) {
				PickupB.this.clear("dstlod");
				PickupB.this.setEnabled("dstlod", true);
				PickupB.this.setVisible("dstlod", true);
				PickupB.this.setEntryRequired("dstlod", true);
				// Read and cleared by isAutoPopulate, so it holds for one auto-populate decision
				// only.
				toIdCaptionEnabled = true;
			} else if (CMtfUtil.length(display.getEntryField("PICKUP_A.wrkref")) == 0) {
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
	public IWidgetActionValidator actPickupB;
	public IFormSegment segDef;

	public IEntryField efCurpckrow;

	public IEntryField efPckrowcount;

	public IEntryField efAssetId;

	private String btoLodnum = "";

	private String cmpwrk = "";

	private String destCol = "";

	private String destLoc = "";

	private String destLod = "";

	private String destSub = "";

	public IEntryField efDstAssetTyp;

	private String ignRestrict = "";

	private String invtid = "";

	public IEntryField efJunk;

	private String movnewdst = "";

	private String movqty = "";

	private String oubServAllowed = "";

	private String resDtlnum = "";

	private String rfdestflg = "";

	public IEntryField efSernumOutcap;

	public IEntryField efSernumPrtlmov;

	public IEntryField efSernumSublmov;

	public IEntryField efListId;

	public IEntryField efWrktyp;

	public IEntryField efFndpos;

	public IEntryField efRpltyp;

	public IEntryField efPrfCntFlg;

	public ICommand cmdFkeyBack;

	public ICommand cmdFkeyEnaToId;

	private final ICommand cmdFkeyDone;

	/**
	 * Field initializers run after super(_display) returns and before the constructor body, so
	 * session is read once here, at construction.
	 */
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get(
	"WMDMTF");

	/**
	 * Instance variable that indicates whether the user enabled the to ID
	 * field for manual entry.
	 */
	private boolean toIdCaptionEnabled = false;

	private static final int INDEX_TAG = 0;
	private static final int INDEX_LBL = 1;
	private static final int INDEX_DSPTAG = 2;
	private static final int INDEX_DSPLBL = 3;

	private Boolean serialCaptured = false;

	/**
	 * Each row is read by INDEX_TAG, INDEX_LBL, INDEX_DSPTAG and INDEX_DSPLBL, and the row order
	 * here becomes the order of pfArray.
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
	private final ArrayList<PageField> pfArray;
	private final boolean isNarrow;
	private final int topRow;
	private final int botRow;
	private int currentPage;
	private int totalPages;

	private final EfActions efActions = new EfActions();

	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	public PickupB(IDisplay _display) throws Exception {
		super(_display);
		frmMain = display.createForm("PICKUP_B");
		actPickupB = new PickupBActions();
		frmMain.addWidgetAction(actPickupB);
		segDef = frmMain.createSegment("segDef", false);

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

		// The default cancel command is unbound, so leaving the form goes through FkeyBackCommand,
		// which also resets paging.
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
		// Displays with a width of 20 or less use a different row window for the paged fields.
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
		// The fallback is read when PICKUP_A holds null or an empty string; the fallback value may
		// itself be null or empty and is returned as it is.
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

			// Only the first row is examined, and a non-empty ctnnum there counts as cluster
			// picking. A not-found result gives false; any other MocaException reaches the caller.
			lstDtlRes.next();

			String cartonNumber = lstDtlRes.getString("ctnnum");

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
		String dirMode = display.getVariable("global.directed_mode");
		String listCountValue = "";
		boolean singleList = true;

		// Only the exact value "Y" selects the directed list pick variables; anything else,
		// including null, reads the undirected ones.
		if ("Y".equals(dirMode)) {
			listCountValue = display.getVariable("DIR_LIST_PICK.listCount");
		} else {
			listCountValue = display.getVariable("UNDIR_LIST_PICK.listCount");
		}

		// A missing, empty or non-numeric count, or a count of 0 or 1, is treated as a single
		// list. For example, "3" gives false.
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

		// A to ID the user enabled always auto-populates and skips the cluster and list checks.
		if (toIdCaptionEnabled) {
			autoPopulate = true;
		}
		else if (!isUserClusterListPicking()) {
			boolean multipleToIds = false;
			boolean multiplePosIds = false;

			if (isSingleList() && (wmdMtf.getNumberOfToIds(listId) > 1)) {
				multipleToIds = true;
			}

			else if (!isSingleList()) {
				// If we are working more than one list, check if any of the
				// collective list ids contain the same destination IDs as the
				// list being broken down
				boolean multiUse = false;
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

			// Position IDs are checked only when the to ID checks did not already rule out
			// auto-populate. Work types K and S are left out of the distinct count, and more than
			// one distinct pos_id turns auto-populate off.
			if (!multipleToIds) {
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

		// This test comes after the first check of toIdCaptionEnabled, so it runs only when that
		// branch set autoPopulate. Clearing the flag here means a manual to ID counts for one
		// decision only, and the ID typed into dstlod is recorded for listId.
		if (toIdCaptionEnabled) {
			toIdCaptionEnabled = false;
			wmdMtf.setToIdMap(listId, getText("dstlod"));
		}

		return autoPopulate;
	}

	private void validateVehLodLimit() throws Exception {
		int retStatus = 0;
		AFormLogic newFrm = null;

		retStatus = CVehLodLimit.checkVehLoadLimit(display
				.getVariable("INIT_POLICIES.veh_lod_limit"), display
				.getVariable("global.wh_id"), display
				.getVariable("global.devcod"), session);

		// A zero status means the limit was not reached, and nothing happens.
		if (retStatus != 0) {
			// Only a directed session that came from ASSIGN_WORK completes its acknowledged work
			// first; in every other case the deposit form starts directly.
			if (display.getVariable("global.directed_mode").equals("Y")
					&& display.getVariable("INIT_POLICIES.prvfrm").equals(
					"ASSIGN_WORK")) {
				MocaResults rs = null;

				try {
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
					// The error code is kept in retStatus, so completing the work is skipped when
					// that code is nonzero.
					retStatus = e.getErrorCode();
				}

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
						// A failed completion is reported to the user, but the deposit below still
						// runs.
						retStatus = e.getErrorCode();
						display.beep();
						frmMain.promptMessageAnyKey("errCompleteWrkreq");
					}
				}
			}

			log
			.trace("The device has reached its load limit. Initiating product deposit");
			// prvfrm is set to PICKUP_A before DEPOSIT_A is created and run, so the value is in
			// place while that form runs.
			display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_A");

			newFrm = display.createFormLogic("DEPOSIT_A");
			newFrm.run();
		}
	}

	private void setIgnRestrictFlag() throws MocaException {
		// Directed mode keeps the default "0". In undirected mode a missing row also leaves "0";
		// otherwise the area's stgflg is copied.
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

		// Any MocaException from the status lookup or the count form is swallowed, and the pick
		// carries on without the count.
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

			// No status row means no count is needed.
			if (!rs.next())
				return;
			String prfCntFlg = rs.getString("prf_cnt_flg");
			// The flag passes through the hidden prf_cnt_flg field and is read back, so the test
			// below uses the field's text. Only "1" goes on to the count.
			efPrfCntFlg.setText(prfCntFlg);
			prfCntFlg = efPrfCntFlg.getText();

			if (!prfCntFlg.equals("1"))
				return;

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

			// The next form name is stored before CNT_NEAR_ZERO is created and run, so it is
			// already set while that form runs.
			display.setVariable("PICKUP_A.nxtcntfrm", next_count_form);
			AFormLogic newFrm = display
			.createFormLogic("CNT_NEAR_ZERO");
			newFrm.run();
		} catch (MocaException e) {
		}
	}

	/**
	 * The three arguments are names of display variables, not values. The check passes when the
	 * source subnum or PICKUP_A.dsplod is empty, when the carton equals the entered to ID, or when
	 * that ID translates to the same work reference. Otherwise the user is warned and false is
	 * returned.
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
			// Any MocaException, including one from the translation lookup, falls through to the
			// invalid carton warning.
			MocaResults rs = this.session.executeDSQL(cmd);

			rs.next();
			String actref = rs.getString("actref");

			String srcref = this.display.getVariable(wrkref).trim();
			// If the work ref of the Translated ID matches the work ref,
			// return true
			if (actref.equals(srcref))
				return true;
		} catch (MocaException e) {
		}

		this.display.beep();
		this.frmMain.promptMessageAnyKey("errInvalidCarton");

		return false;
	}

	/**
	 * Doubles single quotes so the value stays inside a quoted literal of a
	 * command.
	 */
	private static String escapeQuotes(String value) {
		// For example, A'B becomes A''B; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
}

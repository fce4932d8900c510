/*
 * Runs an RF form where an operator identifies a load and the part, footprint, quantity, unit of
 * measure and inventory status to adjust into a location, and checks each entry with MOCA commands
 * as fields are left. The constructor builds one segment with a few visible fields and many hidden
 * ones, and those hidden fields are the shared state: exit handlers fill them from query results,
 * and later handlers and the form-exit handler read them back. Function-key commands cover back,
 * footprint override, footprint display, item detail and quantity capture. Form entry resets state
 * based on the previous form and the saved-load flag. Form exit writes the adjustment and chains
 * into the follow-on forms chosen by part flags, operation code and count mode.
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
import com.belberen.mtf.foundation.presentation.CDisplayItem;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.ITranslation;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Uses session, display and frmMain without declaring them here, so they come from AFormLogic.
 * Every ef* field must be assigned in the constructor before any of the inner action classes runs,
 * because those classes read and write the fields directly.
 */
public class InvAdjustIdentify extends AFormLogic
 {
	/**
	 * The single segment that owns every entry field on the form, visible and hidden alike.
	 */
	public  IFormSegment segDef;
	/**
	 * Most ef* fields below are hidden carriers that the constructor makes invisible. They hold
	 * part, footprint, flag and quantity values between handlers, so a handler that runs later
	 * depends on an earlier handler having filled them.
	 */
	public  IEntryField efAdjflg;
	public  IEntryField efAgePflnam;
	public  IEntryField efAltPrtnum;
	public  IEntryField efAltprtuom;
	public  IEntryField efArecod;
	public  IEntryField efCancelFlg;
	public  IEntryField efCatchCod;
	public  IEntryField efCatchQty;
	public  IEntryField efCatchUnttyp;
	public  IEntryField efClientId;
	public  IEntryField efCntbat;
	public  IEntryField efCurInvsts;
	/**
	 * Set to "1" whenever footprint values are freshly loaded, both by the part-number exit and by
	 * setFootPrintData. Quantity entry copies the standard and working pack values, and resets the
	 * lot and origin field states, only while the flag reads "1", and then sets it back to "0".
	 */
	public  IEntryField efDspprt;
	public  IEntryField efDspuom;
	public  IEntryField efDstAssetTyp;
	public  IEntryField efDteCod;
	public  IEntryField efDtyStmpFlg;
	public  IEntryField efDtyStmpTrkflg;
	public  IEntryField efExpflg;
	public  IEntryField efFrmaftidn;
	public  IEntryField efFrmaftlbl;
	public  IEntryField efFtpcod;
	public  IEntryField efInvStoloc;
	public  IEntryField efInvsts;
	public  IEntryField efLbluom;
	public  IEntryField efLodlvl;
	public  IEntryField efLodnum;
	public  IEntryField efLodnumgen;
	/**
	 * Starts at "0" on form entry and on each quantity entry. It becomes "1" when the part tracks
	 * lot, supplier lot, origin or revision, and on form exit that value makes the code run
	 * IDENTIFY_PART to capture those attributes.
	 */
	public  IEntryField efLorflg;
	public  IEntryField efLotflg;
	public  IEntryField efSupLotflg;
	public  IEntryField efLotnum;
	public  IEntryField efSupLotnum;
	public  IEntryField efMandte;
	public  IEntryField efMaxidn;
	public  IEntryField efNewInvsts;
	public  IEntryField efNumcod;
	public  IEntryField efOprcod;
	public  IEntryField efOprtyp;
	public  IEntryField efOrgcod;
	public  IEntryField efOrgflg;
	/**
	 * Reads "1" while the footprint override has opened efFtpcod for entry. The part-number exit
	 * sees the "1", locks the field again and resets the flag to "0". Form entry also resets it to
	 * "0".
	 */
	public  IEntryField efOvrflg;
	public  IEntryField efPaluom;
	public  IEntryField efPrtClientId;
	public  IEntryField efPrtnum;
	public  IEntryField efPrtnumInd;
	public  IEntryField efRcvflg;
	public  IEntryField efRcvqty;
	public  IEntryField efRcvuom;
	/**
	 * Set to "1" when a GTIN alternate part number supplied its own unit of measure. On the next
	 * quantity entry efRcvuom takes that unit once and the flag goes back to "0".
	 */
	public  IEntryField efResetuomforaltprt;
	public  IEntryField efRevflg;
	public  IEntryField efRevlvl;
	/**
	 * Set to "1" after a scanned load number passes the location checks. On re-entry the form then
	 * keeps the load number instead of clearing it. Entering the part-number field turns it back
	 * to "0" and reopens efLodnum without requiring it.
	 */
	public  IEntryField efSavelodnum;
	public  IEntryField efSesnum;
	public  IEntryField efStdrcvuom;
	public  IEntryField efStdstkuom;
	public  IEntryField efStduntcas;
	public  IEntryField efStduntpak;
	public  IEntryField efStduntpal;
	public  IEntryField efStoloc;
	public  IEntryField efTmpagePflnam;
	public  IEntryField efTmpprtclientid;
	public  IEntryField efTmpprtnum;
	public  IEntryField efTmpsts;
	public  IEntryField efTolstschgflg;
	public  IEntryField efToluom;
	public  IEntryField efUntcas;
	public  IEntryField efUntpak;
	public  IEntryField efUntpal;
	public  IEntryField efUntqty;
	public  IEntryField efUntdsp;
	public  IEntryField efUnused;
	public  IEntryField efUserallowed;
	public  IEntryField efUomqty;
	public  IEntryField efWrkuntcas;
	public  IEntryField efWrkuntpak;
	public  IEntryField efWrkuntpal;
	/**
	 * Set to "0" on each part-number exit and to "1" when the consignment query for the part
	 * returns results. When it is "1", quantity entry requires a supplier number and form exit
	 * runs IDENTIFY_PART.
	 */
	public  IEntryField efSupflg;

	/**
	 * Holds the default receive status loaded with the part. Status exit compares the entered
	 * status against it for the role check, and copies it back into efInvsts when that check
	 * rejects the change. A failed default-status lookup clears it.
	 */
	private  IEntryField efDefRcvSts;

	/**
	 * The five load attribute flags are filled only from ASSET_IDENTIFY variables after asset
	 * capture on load exit. Nothing else in this class reads them.
	 */
	private IEntryField _efLoadAttr1Flg;
	private IEntryField _efLoadAttr2Flg;
	private IEntryField _efLoadAttr3Flg;
	private IEntryField _efLoadAttr4Flg;
	private IEntryField _efLoadAttr5Flg;

	/**
	 * Function-key commands. The constructor binds each one to a key constant and hides it from
	 * the visible command list.
	 */
	public ICommand cmdFkeyBack;
	public ICommand cmdFkeyOver;
	public ICommand cmdFkeyPrtftpDsp;
	public ICommand cmdFkeyItmDtl;

// Declarations
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");
    /**
     * Shared by the footprint exit and quantity entry handlers. It holds the last setFootPrintData
     * outcome, which each of them returns or acts on.
     */
    public boolean result ;

    /**
     * Enabled only while rcvqty or rcvuom is being worked: their entry handlers enable it and
     * their exit handlers disable it, so quantity capture cannot be started from other fields.
     */
    private ICommand cmdFkeyQtyCapture;
    /**
     * Holds all reference to the form actions
     */
    public IWidgetActionValidator actClientId;
    /**
     * Per-field action handlers. Each is created and attached to its field in the constructor.
     */
    public IWidgetActionValidator actAgePflnam;
    public IWidgetActionValidator actFtpcod;
    public IWidgetActionValidator actInvsts;
    public IWidgetActionValidator actLodnum;
    public IWidgetActionValidator actPrtnum;
    public IWidgetActionValidator actRcvqty;
    public IWidgetActionValidator actRcvuom;


    /**
     * Holds a reference to the ui actions for this form
     */
    public IWidgetActionValidator actInvAdjustIdentify;

    /**
     * Turned on after the quantity capture form returns. While true, setFootPrintData leaves
     * efRcvuom alone so that the captured unit of measure is not overwritten. No code in this
     * class sets it back to false.
     */
    private boolean flagForQtyCapture = false;

    /**
     * Builds the form in a fixed order: hidden carriers first, then the visible fields with their
     * actions, then the commands. Field initializers such as wmdMtf run right after
     * super(_display) returns and before this body, so session must already be usable by then.
     */
    public InvAdjustIdentify(IDisplay _display) throws Exception
     {
     	  super(_display);
		  // Creates the form by its resource name. Every field and command below is attached to
		  // this frmMain.
		  frmMain = display.createForm("INV_ADJUST_IDENTIFY");
		  // Form-level handler that supplies onFormEntry and onFormExit; it is attached before any
		  // segment exists.
		  actInvAdjustIdentify = new InvAdjustIdentifyActions();
		  frmMain.addWidgetAction(actInvAdjustIdentify);

		  // The false argument is passed straight to createSegment; every field below lives in
		  // this one segment.
		  segDef  = frmMain.createSegment("segDef", false);

		  // Each hidden field is created by its form name and made invisible. Handlers use them
		  // only as storage, and query results also target them by name, for example the
		  // into-column mandte that is later read through efMandte.
		  efOvrflg= segDef.createEntryField("ovrflg");
		  efOvrflg.setVisible(false);

		  efUomqty= segDef.createEntryField("uomqty");
		  efUomqty.setVisible(false);

		  efSavelodnum= segDef.createEntryField("savelodnum");
		  efSavelodnum.setVisible(false);

		  efCurInvsts= segDef.createEntryField("cur_invsts");
		  efCurInvsts.setVisible(false);

		  efStdrcvuom= segDef.createEntryField("stdrcvuom");
		  efStdrcvuom.setVisible(false);

		  efWrkuntcas= segDef.createEntryField("wrkuntcas");
		  efWrkuntcas.setVisible(false);

		  efNewInvsts= segDef.createEntryField("new_invsts");
		  efNewInvsts.setVisible(false);

		  efDefRcvSts= segDef.createEntryField("def_rcvsts");
		  efDefRcvSts.setVisible(false);

		  efResetuomforaltprt= segDef.createEntryField("resetuomforaltprt");
		  efResetuomforaltprt.setVisible(false);

		  efSesnum= segDef.createEntryField("sesnum");
		  efSesnum.setVisible(false);

		  efOrgflg= segDef.createEntryField("orgflg");
		  efOrgflg.setVisible(false);

		  efDspprt= segDef.createEntryField("dspprt");
		  efDspprt.setVisible(false);

		  efDspuom= segDef.createEntryField("dspuom");
		  efDspuom.setVisible(false);

		  efExpflg= segDef.createEntryField("expflg");
		  efExpflg.setVisible(false);

		  efPrtClientId= segDef.createEntryField("prt_client_id");
		  efPrtClientId.setVisible(false);

		  efLodlvl= segDef.createEntryField("lodlvl");
		  efLodlvl.setVisible(false);

		  efDteCod= segDef.createEntryField("dte_code");
		  efDteCod.setVisible(false);

		  efSupflg= segDef.createEntryField("supflg");
		  efSupflg.setVisible(false);

		  efTmpsts= segDef.createEntryField("tmpsts");
		  efTmpsts.setVisible(false);

		  efInvStoloc= segDef.createEntryField("inv_stoloc");
		  efInvStoloc.setVisible(false);

		  efUntpal= segDef.createEntryField("untpal");
		  efUntpal.setVisible(false);

		  efStduntpal= segDef.createEntryField("stduntpal");
		  efStduntpal.setVisible(false);

		  efCntbat= segDef.createEntryField("cntbat");
		  efCntbat.setVisible(false);

		  efRevflg= segDef.createEntryField("revflg");
		  efRevflg.setVisible(false);

		  efCancelFlg= segDef.createEntryField("cancel_flg");
		  efCancelFlg.setVisible(false);

		  efFrmaftidn= segDef.createEntryField("frmaftidn");
		  efFrmaftidn.setVisible(false);

		  efWrkuntpak= segDef.createEntryField("wrkuntpak");
		  efWrkuntpak.setVisible(false);

		  efMaxidn= segDef.createEntryField("maxidn");
		  efMaxidn.setVisible(false);

		  efCatchQty= segDef.createEntryField("catch_qty");
		  efCatchQty.setVisible(false);

		  efCatchCod= segDef.createEntryField("catch_cod");
		  efCatchCod.setVisible(false);

		  efNumcod= segDef.createEntryField("numcod");
		  efNumcod.setVisible(false);

		  efUntpak= segDef.createEntryField("untpak");
		  efUntpak.setVisible(false);

		  efAltPrtnum= segDef.createEntryField("alt_prtnum");
		  efAltPrtnum.setVisible(false);

		  efTmpprtclientid= segDef.createEntryField("tmpprtclientid");
		  efTmpprtclientid.setVisible(false);

		  efStdstkuom= segDef.createEntryField("stdstkuom");
		  efStdstkuom.setVisible(false);

		  efLodnumgen= segDef.createEntryField("lodnumgen");
		  efLodnumgen.setVisible(false);

		  efWrkuntpal= segDef.createEntryField("wrkuntpal");
		  efWrkuntpal.setVisible(false);

		  efOprcod= segDef.createEntryField("oprcod");
		  efOprcod.setVisible(false);

		  efLotflg= segDef.createEntryField("lotflg");
		  efLotflg.setVisible(false);

		  efSupLotflg= segDef.createEntryField("sup_lot_flg");
		  efSupLotflg.setVisible(false);

		  efUntcas= segDef.createEntryField("untcas");
		  efUntcas.setVisible(false);

		  efAltprtuom= segDef.createEntryField("altprtuom");
		  efAltprtuom.setVisible(false);

		  efLotnum= segDef.createEntryField("lotnum");
		  efLotnum.setVisible(false);

		  efSupLotnum= segDef.createEntryField("sup_lotnum");
		  efSupLotnum.setVisible(false);

		  efAdjflg= segDef.createEntryField("adjflg");
		  efAdjflg.setVisible(false);

		  efRevlvl= segDef.createEntryField("revlvl");
		  efRevlvl.setVisible(false);

		  efLbluom= segDef.createEntryField("lbluom");
		  efLbluom.setVisible(false);

		  efLorflg= segDef.createEntryField("lorflg");
		  efLorflg.setVisible(false);

		  efOrgcod= segDef.createEntryField("orgcod");
		  efOrgcod.setVisible(false);

		  efFrmaftlbl= segDef.createEntryField("frmaftlbl");
		  efFrmaftlbl.setVisible(false);

		  efArecod= segDef.createEntryField("arecod");
		  efArecod.setVisible(false);

		  efTmpprtnum= segDef.createEntryField("tmpprtnum");
		  efTmpprtnum.setVisible(false);

		  efTolstschgflg= segDef.createEntryField("tolstschgflg");
		  efTolstschgflg.setVisible(false);

		  efStduntcas= segDef.createEntryField("stduntcas");
		  efStduntcas.setVisible(false);

		  efOprtyp= segDef.createEntryField("oprtyp");
		  efOprtyp.setVisible(false);

		  efUserallowed= segDef.createEntryField("userallowed");
		  efUserallowed.setVisible(false);

		  efStduntpak= segDef.createEntryField("stduntpak");
		  efStduntpak.setVisible(false);

		  efMandte= segDef.createEntryField("mandte");
		  efMandte.setVisible(false);

		  efTmpagePflnam= segDef.createEntryField("tmpage_pflnam");
		  efTmpagePflnam.setVisible(false);

		  efCatchUnttyp= segDef.createEntryField("catch_unttyp");
		  efCatchUnttyp.setVisible(false);

		  efUnused= segDef.createEntryField("unused");
		  efUnused.setVisible(false);

		  efRcvflg= segDef.createEntryField("rcvflg");
		  efRcvflg.setVisible(false);

		  efDstAssetTyp= segDef.createEntryField("dst_asset_typ");
		  efDstAssetTyp.setVisible(false);

		  efDtyStmpTrkflg= segDef.createEntryField("dty_stmp_trk_flg");
		  efDtyStmpTrkflg.setVisible(false);

		  efDtyStmpFlg= segDef.createEntryField("dty_stmp_flg");
		  efDtyStmpFlg.setVisible(false);

		  // Load attribute flags are created the same way as the other hidden carriers, but are
		  // held in private fields.
		  _efLoadAttr1Flg = segDef.createEntryField("load_attr1_flg");
				  _efLoadAttr1Flg.setVisible(false);


		  _efLoadAttr2Flg = segDef.createEntryField("load_attr2_flg");
		  _efLoadAttr2Flg.setVisible(false);


		  _efLoadAttr3Flg = segDef.createEntryField("load_attr3_flg");
		  _efLoadAttr3Flg.setVisible(false);


		  _efLoadAttr4Flg = segDef.createEntryField("load_attr4_flg");
		  _efLoadAttr4Flg.setVisible(false);


		  _efLoadAttr5Flg = segDef.createEntryField("load_attr5_flg");
		  _efLoadAttr5Flg.setVisible(false);


		  // The title is a resource key, not literal text.
		  frmMain.setTitle("ttlInvAdjustIdentify");

		  // The location arrives from the previous form and is shown read-only on entry, so here
		  // it is only created and hidden.
		  efStoloc = segDef.createEntryField("stoloc", "LblStoloc");

		  efStoloc.setVisible(false);


		  // Client id stays hidden unless form entry finds it empty on a 3PL install and opens it
		  // as required. Its exit handler checks it against the client table.
		  efClientId = segDef.createEntryField("client_id", "LblClientId");

		  efClientId.setVisible(false);

		  // The client exit handler also copies the client into efPrtClientId, which part lookups
		  // use.
		  actClientId = new ClientIdActions();
		  efClientId.addWidgetAction(actClientId);

		  // Marked required here, but form entry overrides this: it sets entry not required, or
		  // locks the field when a saved load is kept.
		  efLodnum = segDef.createEntryField("lodnum", "LblLodnum");

		  efLodnum.setEnabled(true);
		  efLodnum.setVisible(true);
		  efLodnum.setEntryRequired(true);
		  actLodnum = new LodnumActions();
		  efLodnum.addWidgetAction(actLodnum);

		  efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");

		  efPrtnum.setEnabled(true);
		  efPrtnum.setVisible(true);
		  efPrtnum.setEntryRequired(true);
		  actPrtnum = new PrtnumActions();
		  efPrtnum.addWidgetAction(actPrtnum);

		  // Starts disabled. The part-number exit opens it only for parts that have a date code
		  // and do not pass checkShelfLifeAndAgingProfile.
		  efAgePflnam = segDef.createEntryField("age_pflnam", "LblAgepfl");

		  efAgePflnam.setEnabled(false);
		  efAgePflnam.setVisible(true);
		  efAgePflnam.setEntryRequired(false);
		  actAgePflnam = new AgePflnamActions();
		  efAgePflnam.addWidgetAction(actAgePflnam);

		  // Starts disabled. The footprint override command opens it; otherwise the default
		  // footprint filled by the part exit stands.
		  efFtpcod = segDef.createEntryField("ftpcod", "LblFtpcod");

		  efFtpcod.setEnabled(false);
		  efFtpcod.setVisible(true);
		  efFtpcod.setEntryRequired(false);
		  actFtpcod = new FtpcodActions();
		  efFtpcod.addWidgetAction(actFtpcod);

		  // No enabled or visible state is set here. Entering rcvuom later enables this field
		  // explicitly.
		  efRcvqty = segDef.createEntryField("rcvqty", "LblRcvqty");

		  actRcvqty = new RcvqtyActions();
		  efRcvqty.addWidgetAction(actRcvqty);

		  // Created without a label resource, unlike the other visible fields.
		  efRcvuom = segDef.createEntryField("rcvuom");

		  efRcvuom.setEnabled(true);
		  efRcvuom.setVisible(true);
		  efRcvuom.setEntryRequired(true);
		  actRcvuom = new RcvuomActions();
		  efRcvuom.addWidgetAction(actRcvuom);

		  // Starts disabled. Form entry opens it as required only when the user's status change
		  // flag comes back as "1".
		  efInvsts = segDef.createEntryField("invsts", "LblInvsts");

		  efInvsts.setEnabled(false);
		  efInvsts.setVisible(true);
		  efInvsts.setEntryRequired(false);
		  actInvsts = new InvstsActions();
		  efInvsts.addWidgetAction(actInvsts);

		  // Display-only fields for the total and its unit. Unit-of-measure exit fills them after
		  // converting the quantity.
		  efToluom = segDef.createEntryField("toluom", "LblTotal");

		  efToluom.setEnabled(false);
		  efToluom.setVisible(true);
		  efToluom.setEntryRequired(false);
		  efPaluom = segDef.createEntryField("paluom");

		  efPaluom.setEnabled(false);
		  efPaluom.setVisible(true);
		  efPaluom.setEntryRequired(false);
		  // Hidden total in stock units, computed on unit-of-measure exit as footprint units per
		  // uom times the entered quantity.
		  efUntqty = segDef.createEntryField("untqty");

		  efUntqty.setEnabled(false);
		  efUntqty.setVisible(false);
		  efUntqty.setEntryRequired(false);
		  efUntdsp = segDef.createEntryField("untdsp");

		  efUntdsp.setEnabled(false);
		  efUntdsp.setVisible(true);
		  efUntdsp.setEntryRequired(false);

		  // Hidden marker holding "*". setPrtnumIndicator shows it when the part number is longer
		  // than its field.
		  efPrtnumInd= segDef.createEntryField("PrtnumInd");
		  efPrtnumInd.setEnabled(false);
		  efPrtnumInd.setVisible(false);
		  efPrtnumInd.setText("*");

 		  // Each command is hidden, bound to the form, then bound to its function key constant.
 		  // The bind calls come after the command exists because the key binding is set on the
 		  // command object.
 		  cmdFkeyItmDtl = new FkeyItmDtlCommand();
  		  cmdFkeyItmDtl.setVisible(false);
  		  frmMain.bind(cmdFkeyItmDtl);
  		  cmdFkeyItmDtl.bind (WMDConstants.VK_FKEY_ITMDTL);
 		  cmdFkeyPrtftpDsp = new FkeyPrtftpDspCommand();
  		  cmdFkeyPrtftpDsp.setVisible(false);
  		  frmMain.bind(cmdFkeyPrtftpDsp);
  		  cmdFkeyPrtftpDsp.bind (WMDConstants.VK_FKEY_PRTFTP_DSP);
  		  // Removes the form's standard cancel command, so the back command below, which also
  		  // deletes pending asset rows, is the way off this form.
  		  frmMain.unbind(frmMain.getCancelCommand());
 		  cmdFkeyBack = new FkeyBackCommand();
  		  cmdFkeyBack.setVisible(false);
  		  frmMain.bind(cmdFkeyBack);
  		  cmdFkeyBack.bind (MtfConstants.VK_FKEY_BACK);
 		  cmdFkeyOver = new FkeyOverCommand();
  		  cmdFkeyOver.setVisible(false);
  		  frmMain.bind(cmdFkeyOver);
  		  cmdFkeyOver.bind (WMDConstants.VK_FKEY_OVER);
 		  // Quantity capture starts disabled; only the rcvqty and rcvuom entry handlers enable it.
 		  cmdFkeyQtyCapture = new FkeyUoMCommand();
  		  cmdFkeyQtyCapture.setEnabled(false);
 		  cmdFkeyQtyCapture.setVisible(false);
  		  frmMain.bind(cmdFkeyQtyCapture);
  		  cmdFkeyQtyCapture.bind (WMDConstants.VK_FKEY_UOM);
    }

    /**
     * Hands control to the form loop; the field and form handlers do all further work.
     */
    public void run() throws XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
        frmMain.interact();
    }
      /******************************************************************
    * <p>
    * QUANTITY CAPTURE
    *    </p>
    ***************************************************************** */
    private class FkeyUoMCommand extends ACommand {
 		/*
 		* Our serial UID
 		*/
 		private static final long serialVersionUID = 0L;
 		/**
 		* Constructs the command with its action command id, name, label ID
 		* (from the language), and mnemonic.
 		*/
 		public FkeyUoMCommand() {
 			// Arguments are the action id, command name, label resource and mnemonic key.
 			super("cmdFkeyQtyCapture", "FkeyUoM","lblFkeyQuantityCapture",'9');
 		}

 		/**
 		 * Marks quantity capture as used so later footprint reloads keep the unit, then copies the
 		 * returned unit code and quantity into the form.
 		 */
 		private void setFieldsFromQuantityCapture() {
 			flagForQtyCapture = true;
 			efRcvuom.setText(display.getVariable("QUANTITY_CAPTURE.retuomcod"));
 			efRcvqty.setText(display.getVariable("QUANTITY_CAPTURE.retuntqty"));
 		}

 		/**
 		* Execute any processing associated with the command. This is where
 		* the natural language specific actions should be executed.
 		*
 		* @param container The container that is running the command.
 		*/
 		public void execute(IContainer container)
        throws NullPointerException, ClassNotFoundException,
        XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
        MocaException
 		{
 	        AFormLogic newFrm = null;

 			// Passes the current part, owner, unit, footprint and quantity to QUANTITY_CAPTURE
 			// through display variables before that form is created. The unit goes out twice, as
 			// uomcod and as tempuomcod.
 			display.setVariable("QUANTITY_CAPTURE.prtnum",efPrtnum.getText());
 			display.setVariable("QUANTITY_CAPTURE.prt_client_id",efPrtClientId.getText());
 			display.setVariable("QUANTITY_CAPTURE.uomcod",efRcvuom.getText());
 			display.setVariable("QUANTITY_CAPTURE.ftpcod",efFtpcod.getText());
 			display.setVariable("QUANTITY_CAPTURE.tempqty",efRcvqty.getText());
 			display.setVariable("QUANTITY_CAPTURE.tempuomcod",efRcvuom.getText());
 			// Shown in SHOW_FORM flow. run() returns when the capture form finishes, and only then
 			// are its returned values read.
 			newFrm = display.createFormLogic("QUANTITY_CAPTURE", MtfConstants.EFlow.SHOW_FORM);

 			newFrm.run();
 			// The capture form has returned by this point, so reading the QUANTITY_CAPTURE return
 			// variables is in order.
 			setFieldsFromQuantityCapture();
 		}
    }
  /******************************************************************
  * <p>
   * BACK
   *    </p>
   ***************************************************************** */
  private class FkeyBackCommand extends ACommand {
      /*
      * Our serial UID
      */
      private static final long serialVersionUID = 0L;
      /**
      * Constructs the command with its action command id, name, label ID
      * (from the language), and mnemonic.
      */
      public FkeyBackCommand() {
           // Arguments are the action id, command name, label resource and mnemonic key.
           super("cmdFkeyBack", "FkeyBack","lblFkeyBack",'1');
      }
      /**
      * Execute any processing associated with the command. This is where
      * the natural language specific actions should be executed.
      *
      * @param _container The container that is running the command.
      */
      public void execute(IContainer _container) throws XFormAlreadyOnStack
      {
          // Back clears pending asset rows for this device, warehouse and load, clears the load
          // number and leaves the form, whether or not the delete succeeded.
          int retStatus = 0;

          try
          {
         	 retStatus = 0;
             // Same delete as the one load exit runs before asset identification. The command's
             // own catch clause absorbs error code -1403, so only other errors reach the Java
             // catch.
             session.executeDSQL(
             "[delete from rf_invasset_adj  " +
             "    where devcod = '"+display.getVariable("global.devcod")+"' " +
             "      and wh_id  = '"+display.getVariable("global.wh_id")+"' " +
             "     and lodnum = '"+escapeQuotes(efLodnum.getText())+"'] catch(-1403)");
          }

          catch(MocaException e)
          {
         	 retStatus = e.getErrorCode();
          }

          // A non-zero code shows the framework's error message but does not stop the back
          // navigation.
          if (retStatus != 0)
         	  frmMain.displayErrorMessage();

          // Cleared before leaving, so the load number does not carry over if this form is shown
          // again.
          efLodnum.clear();

         // Leaves this form in every path through the method.
         frmMain.formBack();
      }
 }
 /******************************************************************
 * <p>
  * FOOTPRINT OVERRIDE
  *    </p>
  ***************************************************************** */
 private class FkeyOverCommand extends ACommand {
     /*
     * Our serial UID
     */
     private static final long serialVersionUID = 0L;
     /**
     * Constructs the command with its action command id, name, label ID
     * (from the language), and mnemonic.
     */
     public FkeyOverCommand() {
          // Arguments are the action id, command name, label resource and mnemonic key.
          super("cmdFkeyOver", "FkeyOver","lblFkeyOver",'3');
     }
     /**
     * Execute any processing associated with the command. This is where
     * the natural language specific actions should be executed.
     *
     * @param _container The container that is running the command.
     */
     public void execute(IContainer _container)
     {
         // Opens the footprint field as required, so the operator must key a footprint and its
         // exit validates it through setFootPrintData.
         efFtpcod.setEnabled(true);
         efFtpcod.setVisible(true);
         efFtpcod.setEntryRequired(true);
         // Tells the next part-number exit to lock the footprint field again and reset this flag.
         efOvrflg.setText("1");
         // Disabled until the next part-number exit re-enables it, so the override cannot be
         // repeated for the same part.
         cmdFkeyOver.setEnabled(false);
         frmMain.resetMessageLine();
         // Moves focus to the footprint field only when CMtfUtil.length reports 1 for the part
         // number.
         if (CMtfUtil.length(efPrtnum) == 1)
         	efFtpcod.setFocus();

     }
}
 /******************************************************************
 * <p>
  * PART FOOTPRINT - POP UP WINDOW
  *    </p>
  ***************************************************************** */

 private class FkeyPrtftpDspCommand extends ACommand {
     /*
     * Our serial UID
     */
     private static final long serialVersionUID = 0L;
     /**
     * Constructs the command with its action command id, name, label ID
     * (from the language), and mnemonic.
     */
     public FkeyPrtftpDspCommand() {
          // Arguments are the action id, command name, label resource and mnemonic key.
          super("cmdFkeyPrtftpDsp", "FkeyPrtftpDsp","lblFkeyDsp",'5');
     }
     /**
     * Execute any processing associated with the command. This is where
     * the natural language specific actions should be executed.
     *
     * @param _container The container that is running the command.
     */
     public void execute(IContainer _container)
        throws NullPointerException, ClassNotFoundException,
        XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
        MocaException
    {
         AFormLogic newFrm = null;
		// Shows the part footprint popup only when CMtfUtil.length reports 1 for the part number;
		// otherwise the key does nothing.
		if (CMtfUtil.length(efPrtnum) == 1)

             {
             display.setVariable("PRTFTPDISP.prtnum",efPrtnum.getText());
             // The owner passed here is efClientId, whereas the item detail command passes
             // efPrtClientId.
             display.setVariable("PRTFTPDISP.prt_client_id",efClientId.getText());
             display.setVariable("PRTFTPDISP.ftpcod",efFtpcod.getText());
             newFrm = display.createFormLogic("PRTFTPDISP", MtfConstants.EFlow.SHOW_FORM);

    	  	 newFrm.run();
    	 	 }

     }
}
 /******************************************************************
 * <p>
  * ITEMDTL LOOkUP
  *    </p>
  ***************************************************************** */

 private class FkeyItmDtlCommand extends ACommand {
     /*
     * Our serial UID
     */
     private static final long serialVersionUID = 0L;
     /**
     * Constructs the command with its action command id, name, label ID
     * (from the language), and mnemonic.
     */
     public FkeyItmDtlCommand() {
          // Arguments are the action id, command name, label resource and mnemonic key.
          super("cmdFkeyItmDtl", "FkeyItmDtl","lblFkeyItmDtl",'2');
     }

     /**
     * Execute any processing associated with the command. This is where
     * the natural language specific actions should be executed.
     *  @param _container The container that is running the command.
     */
     public void execute(IContainer _container)
        throws NullPointerException, ClassNotFoundException,
        XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
        MocaException
    {
        // Created in default flow. The variables are set after creation but before run, so the
        // detail form sees them when it starts.
        AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
        display.setVariable("ITEM_DETAIL.prt_num",efPrtnum.getText());
        display.setVariable("ITEM_DETAIL.prt_client_id",efPrtClientId.getText());
        newForm.run();
     }
}

    /**
     * Doubles each single quote so the value can sit inside a single-quoted literal of the command
     * text; for example, O'Neil becomes O''Neil. Null comes back as null, and callers then
     * concatenate it as the four characters null.
     */
    private static String escapeQuotes(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Emits a value unquoted when it parses as a number and as a quoted, escaped string otherwise.
     * For example, "12" stays 12 while "12a" becomes '12a'. Null and blank input come back
     * unchanged, so a blank leaves nothing usable in the expression.
     */
    private static String numericLiteral(String value)
    {
        if (value == null || value.trim().length() == 0)
            return value;
        try
        {
            // Used only as a parse test; the BigDecimal itself is discarded. Forms like "1E3" and
            // "-4.5" also pass and are kept as typed.
            new java.math.BigDecimal(value);
            return value;
        }
        catch (NumberFormatException e)
        {
            return "'" + escapeQuotes(value) + "'";
        }
    }

    /**
     * Shows the "*" marker when the text is longer than the field width and hides it otherwise.
     * For example, 14 characters in a width of 12 shows the marker. Called after the part number
     * is replaced by its translated value.
     */
    private void setPrtnumIndicator()
    {
        	if (efPrtnum.getText().length() > efPrtnum.getWidth())
        		efPrtnumInd.setVisible(true);
        	else
        		efPrtnumInd.setVisible(false);
    }

    /**
     * Checks the aging profile on exit, fetches the manufacturing or expiration date, then
     * recomputes the status that profile gives. A found status replaces efInvsts with the value in
     * efNewInvsts.
     */
    private class AgePflnamActions extends CWidgetActionAdapter {
    public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
     {
         // Starts from the session's global results. Each query step below resets it to null
         // first, so the check rs != null means that step returned something.
         MocaResults rs = session.getGlobalMocaResults();
         int retStatus = 0;
         // The profile is validated when the date code is E or M and a profile was typed, or
         // whenever the date code is B. For example, code M with an empty profile skips
         // validation, and code B with an empty profile still runs it.
         if(((efDteCod.getText().equals("E") || efDteCod.getText().equals("M")) &&
                   efAgePflnam.getText().length() > 0 ) ||
                   efDteCod.getText().equals("B"))
         {
                try
                {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("list aging profiles where age_pflnam='" +
                                 escapeQuotes(efAgePflnam.getText()) + "'");
                }
                catch (MocaException e)
                {
                        retStatus = e.getErrorCode();
                }
         }
         // Only the validation query can set retStatus at this point, so any failure there beeps,
         // prompts errInvalidAgeProfile and ends the exit through CMtfUtil.reenter.
         if (retStatus != 0)
         {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidAgeProfile");
                return CMtfUtil.reenter("");
         }
         try
         {
                rs = null;
                retStatus = 0;
                // Codes B and M fetch a manufacturing date into mandte and code E fetches an
                // expiration date into expire_dte, using the lot, origin and revision held in
                // IDENTIFY_PART variables. Any other code runs neither query and leaves rs null.
                if(efDteCod.getText().equals("B") ||
                        efDteCod.getText().equals("M"))
                {
                    rs = session.executeDSQL("get manufacturing date into :mandte where client_id='" +
                    escapeQuotes(efClientId.getText()) +"' " +
                    " and prt_client_id='" +escapeQuotes(efPrtClientId.getText()) +"' " +
                    " and prtnum='" +
                    escapeQuotes(efPrtnum.getText()) + "' " +
                    " and orgcod='" +
                    escapeQuotes(display.getVariable("IDENTIFY_PART.orgcod")) + "' " +
                    " and lotnum='" +
                    escapeQuotes(display.getVariable("IDENTIFY_PART.lotnum")) + "' " +
                    " and sup_lotnum='" +
                    escapeQuotes(display.getVariable("IDENTIFY_PART.sup_lotnum")) + "' " +
                    " and revlvl='" +
                    escapeQuotes(display.getVariable("IDENTIFY_PART.revlvl")) + "' "+
                    " and wh_id = '" + display.getVariable("global.wh_id") +"'");
                }
                else if(efDteCod.getText().equals("E"))
                {
                    // Unlike the manufacturing-date call, this one passes no prt_client_id.
                    rs = session.executeDSQL("get expiration date into :expire_dte where client_id='" +
                    escapeQuotes(efClientId.getText()) +"' " +
                    " and prtnum='" +
                     escapeQuotes(efPrtnum.getText()) + "' " +
                    " and orgcod='" +
                    escapeQuotes(display.getVariable("IDENTIFY_PART.orgcod")) + "' " +
                    " and lotnum='" +
                    escapeQuotes(display.getVariable("IDENTIFY_PART.lotnum")) + "' " +
                    " and sup_lotnum='" +
                    escapeQuotes(display.getVariable("IDENTIFY_PART.sup_lotnum")) + "' " +
                    " and revlvl='" +
                    escapeQuotes(display.getVariable("IDENTIFY_PART.revlvl")) + "' "+
                    " and wh_id = '" + display.getVariable("global.wh_id") +"'");
                }
         }
         catch (MocaException e)
         {
                retStatus = e.getErrorCode();
         }
         // CMtfUtil.getResults moves the returned columns into the form. Its status replaces
         // retStatus, so its own failure also skips the status recalculation below.
         if ((rs != null) && (retStatus == 0))
         {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
         }
         // Recomputes status only when a profile is present. For example, code E with an empty
         // profile ends here with status unchanged.
         if((retStatus == 0) && (efAgePflnam.getText().length() > 0))
             {
                try
                {
                        rs = null;
                        retStatus = 0;
                        if(efDteCod.getText().equals("B")||
                                 efDteCod.getText().equals("M"))
                        {
                            // Reads efMandte, the field named mandte that the date query above
                            // targeted, together with the expiration date kept in IDENTIFY_PART.
                            rs = session.executeDSQL("get inventory status into :cur_invsts, :new_invsts where mandte='" +
                            escapeQuotes(efMandte.getText()) + "' " +
                            " and age_pflnam='" +
                            escapeQuotes(efAgePflnam.getText()) + "' " +
                            " and expire_dte = '" +
                            escapeQuotes(display.getVariable("IDENTIFY_PART.moca_expire_dte")) +
                            "' and client_id='" +
                            escapeQuotes(efClientId.getText()) + "' ");
                        }
                        else if(efDteCod.getText().equals("E"))
                        {
                            rs = session.executeDSQL("get inventory status into :cur_invsts, :new_invsts where expire_dte='" +
                            escapeQuotes(display.getVariable("IDENTIFY_PART.moca_expire_dte")) + "' " +
                            " and age_pflnam='" +
                            escapeQuotes(efAgePflnam.getText()) + "' " +
                            " and client_id='" +
                            escapeQuotes(efClientId.getText()) + "' ");
                        }
                }
                catch (MocaException e)
                {
                        retStatus = e.getErrorCode();
                }
                if ((rs != null) && (retStatus == 0))
                {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                }
                // Copies the recomputed new status into the visible status field.
                if (retStatus == 0)
                {
                        efInvsts.setText(efNewInvsts.getText());
                }
    	    }
         // Every path past the profile validation returns true, even when the date or status
         // lookups fail.
         return(true);
         }
    }

    /**
     * Validates the client by a direct client table select. Any error, including no match, beeps
     * and prompts errInvalidClientId.
     */
    private class ClientIdActions extends CWidgetActionAdapter {
    public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
     {
         int retStatus = 0;

         try {
        		 retStatus = 0;

                 // The result set is not kept; only whether the command raised an error matters.
                 session.executeDSQL("[select 'x' from client where client_id = '"+escapeQuotes(efClientId.getText())+"']");
         }

         catch(MocaException e)
         {
        	 retStatus = e.getErrorCode();
         }
         // CMtfUtil.reenter ends the exit without copying the client into the part owner field.
         if (retStatus != 0) {
             display.beep();
             frmMain.promptMessageAnyKey("errInvalidClientId");
             return(CMtfUtil.reenter("")); }
        // Part lookups use efPrtClientId, so the accepted client becomes the part owner as well.
        efPrtClientId.setText(efClientId.getText());
         return(true);
     }

    }

    /**
     * Footprint exit reloads pack quantities and units for the typed footprint. Its return is the
     * setFootPrintData result, which is false after errInvalidFtpcod.
     */
    private class FtpcodActions extends CWidgetActionAdapter {
    public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
     {
         // Stored in the shared result field as well as being returned.
         result = false;
         result = setFootPrintData();
         return result;
     }
    }

    /**
     * Validates the status in three stages: a role check when it differs from the default, a
     * code-list check that excludes hold codes, and an aging-profile range check with an operator
     * choice.
     */
    private class InvstsActions extends CWidgetActionAdapter {
    public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
     {
         MocaResults rs = session.getGlobalMocaResults();
         int retStatus = 0;
         // The role check runs only for a status other than the default loaded with the part.
         // Keeping the default never needs role approval.
         if (!efInvsts.getText().equals(efDefRcvSts.getText()))
         {
            try
            {
                   // Reads the STATUS-ROLE policy; role validation applies only when its rtnum1 is
                   // 1.
                   rs = session.executeDSQL(" get cached policy "+
                                             "   where polcod = 'INVENTORY-MANAGEMENT' "+
                                             "     and polvar = 'CONFIGURATION' "+
                                             "     and polval = 'STATUS-ROLE' "+
                                             "     and wh_id =  '"+display.getVariable("global.wh_id")+"' ");

                   rs.next();
            }
            catch (MocaException e)
            {
                   retStatus = e.getErrorCode();
            }
            // The short-circuit guarantees rs is read only after the policy query raised no error.
            if ((retStatus == 0) && (rs.getInt("rtnum1") == 1))
            {
                   try
                   {
                          // Asks whether this user may move from the default status to the typed
                          // one. A true retstatus column is treated as rejection: the code beeps,
                          // prompts err12001, restores the default status and returns false.
                          rs = session.executeDSQL(" validate role status change "+
                                                    "   where user_id = '"+display.getVariable("global.usr_id")+"' "+
                                                    "     and frm_invsts = '"+escapeQuotes(efDefRcvSts.getText())+"' "+
                                                    "     and to_invsts = '"+escapeQuotes(efInvsts.getText())+"' ");

                                                        rs.next();
                   }
                   catch (MocaException e)
                   {
                          retStatus = e.getErrorCode();
                   }
                   // As above, getBoolean is reached only when the role query raised no error.
                   if ((retStatus == 0) && (rs.getBoolean("retstatus")))
                   {
                         display.beep();
                         frmMain.promptMessageAnyKey("err12001");
                         //reset the sts
                         efInvsts.setText(efDefRcvSts.getText());
                         return(false);
                   }
            }
         }

         try {
                 rs = null;
                 retStatus = 0;
                 // Accepts the status only if it is an invsts code in codmst and is not listed as
                 // a hold code in the HOLD-PROCESSING policy for this warehouse. An error from the
                 // query, including no qualifying row, means invalid.
                 rs = session.executeDSQL(" [select colnam "+
                                            "    from codmst "+
                                            "   where colnam = 'invsts' "+
                                            "    and codval = '"+escapeQuotes(efInvsts.getText())+"'"+
                                            "    and not exists "+
                                            "           (select 1 "+
                                            "              from poldat_view "+
                                            "             where polcod = '"+ "HOLD-PROCESSING" +"'"+
                                            "               and polvar = '"+ "MISCELLANEOUS" +"'"+
                                            "               and polval = '"+ "HOLD-CODE" +"'"+
                                            "               and wh_id = '"+display.getVariable("global.wh_id")+"'"+
                                            "               and rtstr1 = '"+escapeQuotes(efInvsts.getText())+"')]");

         } catch (MocaException e) {
                 retStatus = e.getErrorCode();
         }
         // Rejection prompts errInvalidInvsts and ends through CMtfUtil.reenter; the previous
         // status text is not restored here.
         if (retStatus != 0) {
                 display.beep();
                 frmMain.promptMessageAnyKey("errInvalidInvsts");
                 return(CMtfUtil.reenter(""));
         }

         // The range check runs only when a date code and a profile exist and CMtfUtil.verify
         // returns 0 for the typed status against the status the profile computed.
         if((efDteCod.getText().length() > 0) &&
                 (efAgePflnam.getText().length() > 0) &&
                 CMtfUtil.verify(efInvsts.getText(),efNewInvsts.getText()) == 0 )
           {

                try {
                        rs = null;
                        retStatus = 0;
                        // Looks for the typed status inside the aging profile. A failure,
                        // including getResults failing, counts as outside the profile.
                        rs = session.executeDSQL("[select * from agepfl where "+
                                                     "age_pflnam='"+escapeQuotes(efAgePflnam.getText())+"' "+
                                                     "and invsts='"+escapeQuotes(efInvsts.getText())+"']");

                } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                }
                if ((rs != null) && (retStatus == 0)) {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                }
                // Lets the operator choose among C, R and A. With R the computed status is put
                // back and the method returns false; with A it returns false keeping the typed
                // status; with C it falls through and returns true.
                if(retStatus!=0){
                    display.beep();
                    frmMain.promptMessage("dlgInvstsOutsideAgepflRDT", "C|R|A");
                                    if(display.getSession().getGlobalVar("promptresult").equals("R")){
                                         efInvsts.setText(efNewInvsts.getText());
                                         return(false);
                                    } else if(display.getSession().getGlobalVar("promptresult").equals("A"))
                                       return(false);
                }
           }
        // Reached when no check rejected, and on the C choice of the range prompt.
        return(true);
      }
    }

   /**
    * Handles load exit. An empty entry generates a load number; a scanned one is checked against
    * existing details, subloads and loads, its area flags, the length policy and the adjustment
    * location. After either branch, asset capture may follow.
    */
   private class LodnumActions extends CWidgetActionAdapter {
    public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
     {
        AFormLogic newFrm = null;
        MocaResults rs = session.getGlobalMocaResults();
        int retStatus = 0;
    	// Stays false when the asset category lookup fails, so a lookup error simply skips asset
    	// capture.
    	boolean inventory_asset_cat_enabled = false;
         // CMtfUtil.length returning 0 takes the generate branch and 1 takes the validate branch;
         // any other value takes neither, and only the asset block below runs.
         if (CMtfUtil.length(efLodnum) == 0)
         {
         	// Marks the load number as generated and names the counter that the number generator
         	// reads.
         	efLodnumgen.setText("1");
            efNumcod.setText("lodnum");
            try
            {
                   rs = null;
                   retStatus = 0;
                   // Numbers into lodnum. A generation failure beeps, records
                   // errGeneratingLoadNumber for ERROR_LOGOUT, clears the field and runs that
                   // form.
                   rs = session.executeDSQL("generate next number into :lodnum where numcod='" +
                    efNumcod.getText() + "'");
            }
            catch (MocaException e)
            {
                   retStatus = e.getErrorCode();
            }
            // After ERROR_LOGOUT returns, retStatus is still non-zero, so the getResults step
            // below is skipped.
            if (retStatus != 0)
            {
                   display.beep();
                   frmMain.promptMessageAnyKey("errGeneratingLoadNumber");
                   display.setVariable("ERROR_LOGOUT.errstr", "errGeneratingLoadNumber");
                   efLodnum.clear();

                   newFrm = display.createFormLogic("ERROR_LOGOUT");
                   newFrm.run();
            }

                 // On success getResults places the generated number through the lodnum
                 // into-column.
                 if ((rs != null) && (retStatus == 0))
                 {
            	         retStatus = CMtfUtil.getResults(display);
                         rs = session.getGlobalMocaResults();
                 }
         }
         else if (CMtfUtil.length(efLodnum) == 1)
         {
                   // Marks the load number as typed, not generated.
                   efLodnumgen.setText("0");

                   try
                   {
                          rs = null;
                          retStatus = 0;
                          rs = session.executeDSQL("validate new load number where lodnum='" + escapeQuotes(efLodnum.getText()) + "' " +
                          "and wh_id = '" + display.getVariable("global.wh_id") + "'");
                   }
                   catch (MocaException e)
                   {
                          retStatus = e.getErrorCode();
                   }
                   if (retStatus != 0)
                   {
                          display.beep();
                          frmMain.displayErrorMessage();
                   }

                   try {
                          rs = null;
                          retStatus = 0;
                          // An existing inventory detail with this id beeps with err10729 and runs
                          // a fresh INV_ADJUST_IDENTIFY form logic. When that returns, the checks
                          // here continue.
                          rs = session.executeDSQL("[select dtlnum from invdtl where dtlnum = '"+escapeQuotes(efLodnum.getText())+"']");

                   } catch (MocaException e) {
                          retStatus = e.getErrorCode();
                   }
                   // A zero code means the select raised no error, which this code reads as the id
                   // existing.
                   if (retStatus == 0){
                              display.beep();
                              frmMain.promptMessageAnyKey("err10729");

                              newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                              newFrm.run();
                   }

                   // The casidn_flg policy picks between two paths: one checks subloads and reads
                   // the area flags through the load itself, the other checks loads and reads the
                   // area flags through a subload.
                   if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.casidn_flg"),"0") == 1){

                         try {
                                 rs = null;
                                 retStatus = 0;
                                 rs = session.executeDSQL("[select subnum from invsub where subnum = '"+escapeQuotes(efLodnum.getText())+"']");

                         } catch (MocaException e) {
                                 retStatus = e.getErrorCode();
                         }
                         if (retStatus == 0){
                                 display.beep();
                                 frmMain.promptMessageAnyKey("err10728");

                                 newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                                 newFrm.run();
                         }

				         try
				         {
			                      rs = null;
			                      retStatus = 0;
					          // Fetches the area code with its expflg and adjflg for the load's
					          // current location, through the location and area masters.
					          rs = session.executeDSQL("[select aremst.arecod, aremst.expflg, aremst.adjflg into :arecod, :expflg, :adjflg from invlod, locmst, aremst where invlod.stoloc = locmst.stoloc "
					          		+ "and invlod.wh_id = locmst.wh_id "
					          		+ "and locmst.arecod = aremst.arecod "
					          		+ "and locmst.wh_id = aremst.wh_id "
					          		+ "and invlod.lodnum = '"+escapeQuotes(efLodnum.getText())+"']");
					     }
				         catch (MocaException e)
				         {
				                retStatus = e.getErrorCode();
				         }
                   } //if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.casidn_flg"),"0") == 1).
                   else
                   if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.casidn_flg"),"0") == 0)
                   {
                         // In this path an existing load with this number beeps errLodnumExists
                         // and runs a fresh identify form.
                         try
                         {
                                rs = null;
                                retStatus = 0;
						    rs = session.executeDSQL("[select lodnum from invlod where lodnum = '"+escapeQuotes(efLodnum.getText())+"']");
                         }
                         catch (MocaException e)
                         {
                                retStatus = e.getErrorCode();
                         }
                         if (retStatus == 0)
                         {
                                display.beep();
                                frmMain.promptMessageAnyKey("errLodnumExists");

                                newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                                newFrm.run();
                         }

                         try
                         {
                                rs = null;
                                retStatus = 0;
                                // Area flags here are found by treating the entry as a subload id
                                // and following it to its load and location.
                                rs = session.executeDSQL("[select aremst.arecod, aremst.expflg, aremst.adjflg into :arecod, :expflg, :adjflg from invsub, invlod, locmst, aremst where invlod.stoloc = locmst.stoloc "
					          		+ "and invlod.wh_id = locmst.wh_id "
					          		+ "and locmst.arecod = aremst.arecod "
					          		+ "and locmst.wh_id = aremst.wh_id "
					          		+ "and invsub.lodnum = invlod.lodnum "
					          		+ "and invsub.subnum = '"+escapeQuotes(efLodnum.getText())+"']");
                         }
                         catch (MocaException e)
                         {
                                retStatus = e.getErrorCode();
                         }
                   }
                   // Publishes arecod, expflg and adjflg from whichever area query ran last, so
                   // the flag test below sees them.
                   if ((rs != null) && (retStatus == 0))
                   {
                          retStatus = CMtfUtil.getResults(display);
                          rs = session.getGlobalMocaResults();
                   }

                   if (retStatus == 0) {
                    	 // Tests expflg and adjflg each against "1" with CMtfUtil.verify; when
                    	 // both return 0 the load is reported as existing.
                    	 if (CMtfUtil.verify(efExpflg.getText(), "1") == 0 &&
                    			 CMtfUtil.verify(efAdjflg.getText(), "1") == 0) {
                    		 display.beep();
                    		 frmMain.promptMessageAnyKey("errLodnumExists");

                    		 // For operations other than CNTAUD, a further lookup of permanent
                    		 // loads at the adjust location decides it: a failing lookup runs a
                    		 // fresh identify form.
                    		 if (!efOprcod.getText().equals("CNTAUD"))
                    			 {
                    			 try
                    			 {
                    				 rs = null;
                    				 retStatus = 0;
                    				 rs = session.executeDSQL("list permanent loads where lodnum='" + escapeQuotes(efLodnum.getText()) + "' and " +
	                                		 "wh_id = '" + display.getVariable("global.wh_id") + "' and " +
	                                		 "stoloc = '" + escapeQuotes(efStoloc.getText()) + "'");
                    			 }
                    			 catch (MocaException e)
                    			 {
                    				 retStatus = e.getErrorCode();
                    			 }
                    			 if (retStatus != 0)
                    			 {
                    				 newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                    				 newFrm.run();
                    			 }
                    		 }
                    	 }
                   }
                   // The length policies come from INIT_POLICIES. A compareLength result of 1
                   // against lodmax or -1 against lodmin prompts, and the exit ends through
                   // CMtfUtil.reenter.
                   if (CMtfUtil.compareLength(efLodnum.getText(), display
                                   .getVariable("INIT_POLICIES.lodmax")) == 1) {
                           display.beep();
                           frmMain.promptMessageAnyKey("errLodnumTooLong");
                           return(CMtfUtil.reenter(""));
                   }
                   if (CMtfUtil.compareLength(efLodnum.getText(), display
                                   .getVariable("INIT_POLICIES.lodmin")) == -1) {
                          display.beep();
                          frmMain.promptMessageAnyKey("errLodnumTooShort");
                          return(CMtfUtil.reenter(""));
                   }
                   try
                   {
                          rs = null;
                          retStatus = 0;
                          // Reads the load's current location into inv_stoloc for the location
                          // match below.
                          rs = session.executeDSQL("[select stoloc into :inv_stoloc from invlod where invlod.lodnum = '" +
                                  escapeQuotes(efLodnum.getText()) + "']");
                   }
                   catch (MocaException e)
                   {
                          retStatus = e.getErrorCode();
                   }
                   if ((rs != null) && (retStatus == 0))
                   {
                          retStatus = CMtfUtil.getResults(display);
                          rs = session.getGlobalMocaResults();
                   }

                   if (retStatus == 0)
                   {
                          // When CMtfUtil.verify returns 0 for the adjust location against the
                          // load's location, the load is rejected with errLoadNotInAdjLoc.
                          if (CMtfUtil.verify(efStoloc.getText(), efInvStoloc.getText()) == 0)
                          {
                                 display.beep();
                                 frmMain.promptMessageAnyKey("errLoadNotInAdjLoc");
                                 return(CMtfUtil.reenter(""));
                          }
                          // Marks the load as kept so the next form entry keeps the number instead
                          // of clearing it.
                          efSavelodnum.setText("1");
                   }
         }

                	// Runs on every path that reaches this point: an empty or generated load
                	// number as well as a validated one. The INV category's ena_flg decides
                	// whether asset capture follows.
                	try {
            			rs = session.executeCommand(" list warehouse asset categories where wh_id = '"+display.getVariable("global.wh_id")+"'"+
            					   					" and asset_cat = '"+ "INV" +"' ");
            			rs.next();
            			inventory_asset_cat_enabled = rs.getBoolean("ena_flg");
            		}
            		catch (MocaException e)
            		{
            			retStatus = e.getErrorCode();
            		}
            		if (inventory_asset_cat_enabled)
            		{
                        // When the INV_ADJUST count mode checks as 0 against "3", the entry is
                        // translated as an inventory identifier first; asset capture starts only
                        // if that translation fails.
                        if (CMtfUtil.verify(display.getVariable("INV_ADJUST.cntmod"),"3") == 0)
                        {
                        	try
	                   		 {
                                rs = null;
                                retStatus = 0;
	                		    rs = session.executeDSQL("get translated inventory identifier"+
	                									" where id = '"+escapeQuotes(efLodnum.getText())+"'");
	                   		 }
        	                 catch (MocaException e)
	                         {
        	                        retStatus = e.getErrorCode();
	                         }

	                         if (retStatus != 0) {
	                        	 try
		                         {
	                                rs = null;
	                                retStatus = 0;
	                    		    // Clears any pending asset row for this device, warehouse and
	                    		    // load before identification, the same delete the back command
	                    		    // issues.
	                    		    rs = session.executeDSQL("[delete from rf_invasset_adj "+
	                									"  where devcod = '"+display.getVariable("global.devcod")+"' "+
	                									"    and wh_id  = '"+display.getVariable("global.wh_id")+"' "+
	                									"   and lodnum = '"+escapeQuotes(efLodnum.getText())+"'] catch(-1403)");

		                         }
	        	                 catch (MocaException e)
	                	         {
	                            	retStatus = e.getErrorCode();
		                         }
		        	             if (retStatus != 0)
		        	            	 frmMain.displayErrorMessage();

	    	                	 // Mode IA is passed before creating the form so ASSET_IDENTIFY
	    	                	 // sees it on start.
	    	                	 display.setVariable("ASSET_IDENTIFY.mode", "IA");
	        	                 newFrm = display.createFormLogic("ASSET_IDENTIFY", MtfConstants.EFlow.SHOW_FORM);
	            	             newFrm.run();

	                         	try
                        		{
                                  rs = null;
                                  retStatus = 0;
                        		    // A captured asset id already present in pending adjustments
                        		    // prompts errAssetIdExists and puts focus back on the load
                        		    // field. The method still goes on and returns true.
                        		    rs = session.executeDSQL("[select 1 "+
                        							"   from rf_invasset_adj "+
                        							"  where asset_id = '"+escapeQuotes(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_id"))+"']");
                                 }
                                 catch (MocaException e)
                                 {
	                                retStatus = e.getErrorCode();
                        		 }
	                             // As with the other selects, a zero code means a matching row was
	                             // found.
	                             if (retStatus == 0)
	                             {
	    	                			 display.beep();
    	            					 frmMain.promptMessageAnyKey("errAssetIdExists");
	    				                 efLodnum.setFocus();
	                             }

 	                         }//if (retStatus != 0).
                        }//if cntmod is not "3"

                        // Asset type and load attributes are read from ASSET_IDENTIFY even when
                        // that form did not run in this call, so they may hold values from an
                        // earlier run until they are cleared below.
                        efDstAssetTyp.setText(display.getVariable("ASSET_IDENTIFY.asset_typ"));
                        _efLoadAttr1Flg.setText(display.getVariable("ASSET_IDENTIFY.load_attr1_flg"));
                        _efLoadAttr2Flg.setText(display.getVariable("ASSET_IDENTIFY.load_attr2_flg"));
                        _efLoadAttr3Flg.setText(display.getVariable("ASSET_IDENTIFY.load_attr3_flg"));
                        _efLoadAttr4Flg.setText(display.getVariable("ASSET_IDENTIFY.load_attr4_flg"));
                        _efLoadAttr5Flg.setText(display.getVariable("ASSET_IDENTIFY.load_attr5_flg"));

                        // A pending asset row is written only when CMtfUtil.length reports 1 for
                        // the asset type. The load number serves as both asset_num and lodnum.
                        if (CMtfUtil.length(efDstAssetTyp) == 1)
                        {
		              		 try
		               		 {
	                               rs = null;
	                               retStatus = 0;
		                		   // Collects asset details from ASSET_IDENTIFY and serial details
		                		   // from CAPTURE_SER_ASSET_INFORMATION. A write error shows the
		                		   // framework error message and does not stop the exit.
		                		   rs = session.executeDSQL("write rf inventory asset adjust "+
		                									"  where asset_typ  = '"+escapeQuotes(display.getVariable("ASSET_IDENTIFY.asset_typ"))+"' "+
		                									"    and adr_id     = '"+escapeQuotes(display.getVariable("ASSET_IDENTIFY.adr_id"))+"' "+
		                									"    and src_adr_id = '"+escapeQuotes(display.getVariable("ASSET_IDENTIFY.src_adr_id"))+"' "+
		                									"    and client_id  = '"+escapeQuotes(display.getVariable("ASSET_IDENTIFY.client_id"))+"' "+
		                									"    and asset_num  = '"+escapeQuotes(efLodnum.getText())+"' "+
			                									"    and lodnum     = '"+escapeQuotes(efLodnum.getText())+"' "+
		                									"    and asset_stat = '"+escapeQuotes(display.getVariable("ASSET_IDENTIFY.asset_stat"))+"' "+
		                									"    and idnqty     = '"+escapeQuotes(display.getVariable("ASSET_IDENTIFY.idnqty"))+"' "+
                             			                    "    and asset_id   = '"+escapeQuotes(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_id"))+"' "+
                           					    			"    and asset_tag  = '"+escapeQuotes(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_tag"))+"' "+
                     					    				"    and ser_num    = '"+escapeQuotes(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.ser_num"))+"' "+
                                                  			"    and man_id     = '"+escapeQuotes(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.man_id"))+"' "+
                                                  			"    and model      = '"+escapeQuotes(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.model"))+"' "+
                                                  			"    and purch_dte  = '"+escapeQuotes(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.purch_dte"))+"' "+
                                                  			"    and warranty_dte = '"+escapeQuotes(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.warranty_dte"))+"' "+
		                									"    and devcod     = '"+display.getVariable("global.devcod")+"' "+
		                									"   and wh_id      = '"+display.getVariable("global.wh_id")+"'");
	               		 }
        	             catch (MocaException e)
	                	 {
		                        retStatus = e.getErrorCode();
        	             }

        	             if (retStatus != 0)
        	            	 frmMain.displayErrorMessage();

 	                     }//if (CMtfUtil.length(efDstAssetTyp) == 1)
                        // Clears the asset variables read above so the next load exit does not
                        // reuse them. adr_id is not among the fields cleared.
                        display.clearField("ASSET_IDENTIFY.asset_typ");
                        display.clearField("ASSET_IDENTIFY.src_adr_id");
                        display.clearField("ASSET_IDENTIFY.asset_stat");
                        display.clearField("ASSET_IDENTIFY.client_id");
                        display.clearField("ASSET_IDENTIFY.idnqty");
                        display.clearField("ASSET_IDENTIFY.load_attr1_flg");
                        display.clearField("ASSET_IDENTIFY.load_attr2_flg");
                        display.clearField("ASSET_IDENTIFY.load_attr3_flg");
                        display.clearField("ASSET_IDENTIFY.load_attr4_flg");
                        display.clearField("ASSET_IDENTIFY.load_attr5_flg");
        			    display.clearField("CAPTURE_SER_ASSET_INFORMATION.asset_id");
                        display.clearField("CAPTURE_SER_ASSET_INFORMATION.asset_tag");
                        display.clearField("CAPTURE_SER_ASSET_INFORMATION.ser_num");
                        display.clearField("CAPTURE_SER_ASSET_INFORMATION.model");
                        display.clearField("CAPTURE_SER_ASSET_INFORMATION.man_id");
                        display.clearField("CAPTURE_SER_ASSET_INFORMATION.purch_dte");
                        display.clearField("CAPTURE_SER_ASSET_INFORMATION.warranty_dte");
        			    display.clearField("CAPTURE_SER_ASSET_INFORMATION.par_asset_id");
           		}//if inventory_asset_cat_enabled.
          // Returns true after the asset block, including after the prompted asset errors.
          return(true);

    }
}

    /**
     * Handles part entry and exit. Exit clears all footprint-derived state, translates the part,
     * loads its default footprint and flags, decides consignment and default status, and opens the
     * aging profile if needed.
     */
    private class PrtnumActions extends CWidgetActionAdapter {
    /**
     * Entering the part field after a kept load reopens the load field as optional and drops the
     * kept flag, so going back to the load field allows a change.
     */
    public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
     {
             if (CMtfUtil.verify(efSavelodnum.getText(),"1") == 1)
                   {
                          efSavelodnum.setText("0");
                          efLodnum.setEnabled(true);
                          efLodnum.setVisible(true);
                          efLodnum.setEntryRequired(false);
                   }
         return(true);
    }

     /**
      * Part exit resets the footprint, quantity and status fields first, because every value they
      * hold came from the previous part.
      */
     public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
     {

         // Starts from the global results; each query below resets rs to null before running.
         MocaResults rs = session.getGlobalMocaResults();
         int retStatus = 0;

         efStduntpak.clear();
         efStduntcas.clear();
         efStduntpal.clear();
         efStdrcvuom.clear();
         efStdstkuom.clear();
         efWrkuntpak.clear();
         efWrkuntcas.clear();
         efWrkuntpal.clear();
         efLodlvl.clear();
         efRcvqty.clear();
         efRcvuom.clear();
         efInvsts.clear();
         efFtpcod.clear();
         efUntpak.clear();
         efUntcas.clear();
         efUntpal.clear();
         efUntqty.clear();
         efUntdsp.clear();
         efUomqty.clear();
         efDspuom.clear();
         efCatchCod.clear();
         efCatchQty.clear();
         efCatchUnttyp.clear();
         // Consignment is assumed off until the supplier query below shows otherwise.
         efSupflg.setText("0");

         // Alternate part defaults to the text as typed. A CDisplayItem translator instead
         // supplies the raw scanned input, which is what the GTIN lookup needs.
         efAltPrtnum.setText(efPrtnum.getText());

         ITranslation prtnumTranslator = efPrtnum.getTranslator();

         if (prtnumTranslator instanceof CDisplayItem)
			efAltPrtnum.setText(((CDisplayItem) prtnumTranslator).getInputPrtNum());

     // With the defuomforgtin policy, a GTIN alternate number for this part supplies its own unit;
     // a non-empty result sets the reset flag consumed on quantity entry.
     if ((CMtfUtil.verify(display.getVariable("INIT_POLICIES.defuomforgtin"),"1") == 1))
          {
    	    try {
    	    	rs = null;
    	    	retStatus = 0;
    	    	// The owner used here is efClientId, because efPrtClientId is not yet set for this
    	    	// part.
    	    	rs = session.executeDSQL("[select uomcod "+
                             				"  from alt_prtmst "+
                            				" where alt_prtnum    = '"+escapeQuotes(efAltPrtnum.getText())+"' "+
                            				"   and prtnum        = '"+escapeQuotes(efPrtnum.getText())+"' "+
                            				"   and prt_client_id = '"+escapeQuotes(efClientId.getText())+"' "+
                            				"  and alt_prt_typ   = 'GTIN']");

    	    	} catch (MocaException e){
    			retStatus = e.getErrorCode();
    	                }
    	        if ((rs != null) && (retStatus == 0))
    	                {
    	                    retStatus = CMtfUtil.getResults(display);
    	                    rs = session.getGlobalMocaResults();
    	                }

    	       if (retStatus == 0)
    	        {

    	        	efAltprtuom.setText(CMtfUtil.getValue(rs,"uomcod"));

    	        	// CMtfUtil.length returning 1 for efAltprtuom is what sets the reset flag.
    	        	if (CMtfUtil.length(efAltprtuom) == 1)
    	        		efResetuomforaltprt.setText("1");
    	        }
         }
         // Sets the owner before translation, which may replace it with the translated owner.
         efPrtClientId.setText(efClientId.getText());
     	try
     	{
     		rs = null;
     		retStatus = 0;
     		// Translates the typed value into the real part and owner, and fetches its date code,
     		// aging profile and catch weight settings into the named hidden fields. A failure
     		// prompts errInvalidPrtnum.
     		rs = session.executeDSQL("get translated part number into "+
     			    ":unused, :tmpprtnum, :tmpprtclientid, :dte_code, :tmpage_pflnam, :catch_cod, :catch_unttyp "+
     			    "where inpval='"+
     		escapeQuotes(efPrtnum.getText())+"' "+
     		" and prt_client_id='"+
     		escapeQuotes(efClientId.getText())+"' "+
     		" and wh_id = '"+
     		display.getVariable("global.wh_id")+"'");
     	}
     	catch (MocaException e)
     	{
     		retStatus = e.getErrorCode();
     	}
     	if ((rs != null) && (retStatus == 0))
     	{
     		retStatus = CMtfUtil.getResults(display);
     		rs = session.getGlobalMocaResults();
     	}

     	if (retStatus != 0)
     	{
     		display.beep();
     		frmMain.promptMessageAnyKey("errInvalidPrtnum");
     		return(CMtfUtil.reenter(""));
     	}


         if ((rs != null) && (retStatus == 0))
         {
             retStatus = CMtfUtil.getResults(display);
             rs = session.getGlobalMocaResults();
         }

         if (retStatus == 0)
         {
             display.beep();
             frmMain.getLookupCommand().execute(frmMain);
             return(CMtfUtil.reenter(""));
         }

         if (retStatus != 0)
         {
             // Replaces the typed entry with the translated part and owner, then refreshes the
             // overflow marker for the new text length.
             efPrtnum.setText(efTmpprtnum.getText());
             setPrtnumIndicator();
             efPrtClientId.setText(efTmpprtclientid.getText());
         }

         try
         {
             rs = null;
             retStatus = 0;
             // Loads the default footprint, meaning the one whose defftp_flg is 1, and its pallet,
             // case, pack, receive and display-unit details, plus part flags and configuration
             // codes. decode and nvl turn a missing or zero unit count into 1; for example, no
             // case row gives untcas 1. The pallet count here is taken unchanged.
             rs = session.executeDSQL(
                " [select decode (pd3.untqty, 0, 1, nvl(pd3.untqty, 1)) untpak," +
                "             decode (pd2.untqty, 0, 1, nvl(pd2.untqty, 1)) untcas," +
                "             pd1.untqty untpal," +
                "             decode (pd5.untqty, 0, 1, nvl(pd5.untqty, 1)) uomqty," +
                "             pf.ftpcod," +
                "             pd1.uomcod paluom," +
                "             pd4.uomcod rcvuom," +
                "             pm.lodlvl," +
                "             pm.stkuom," +
                "             pm.dspuom," +
                "             pm.lotflg," +
                "             pm.sup_lot_flg," +
                "             pm.orgflg," +
                "             pm.revflg," +
                "             pm.rcvflg," +
                "             pm.subcfg," +
                "             pm.scfpos," +
                "             pm.dtlcfg," +
                "             pm.dcfpos," +
                "             pm.dty_stmp_trk_flg" +
                "        from prtmst_view pm " +
                "  left join prtftp pf" +
                "         on pf.wh_id         = pm.wh_id" +
                "        and pf.prtnum        = pm.prtnum"+
                "        and pf.prt_client_id = pm.prt_client_id"+
                "        and pf.defftp_flg    = 1" +
                "  left join prtftp_dtl pd1" +
                "         on pd1.prtnum        = pf.prtnum" +
                "        and pd1.prt_client_id = pf.prt_client_id" +
                "        and pd1.wh_id         = pf.wh_id" +
                "        and pd1.ftpcod        = pf.ftpcod" +
                "        and pd1.pal_flg       = 1 " +
                "  left join prtftp_dtl pd2" +
                "         on pd2.prtnum        = pf.prtnum" +
                "        and pd2.prt_client_id = pf.prt_client_id" +
                "        and pd2.wh_id         = pf.wh_id" +
                "        and pd2.ftpcod        = pf.ftpcod" +
                "        and pd2.cas_flg       = 1" +
                "  left join prtftp_dtl pd3" +
                "         on pd3.prtnum        = pf.prtnum" +
                "        and pd3.prt_client_id = pf.prt_client_id" +
                "        and pd3.wh_id         = pf.wh_id" +
                "        and pd3.ftpcod        = pf.ftpcod" +
                "        and pd3.pak_flg       = 1" +
                "  left join prtftp_dtl pd4" +
                "         on pd4.prtnum        = pf.prtnum" +
                "        and pd4.prt_client_id = pf.prt_client_id" +
                "        and pd4.wh_id         = pf.wh_id" +
                "        and pd4.ftpcod        = pf.ftpcod" +
                "        and pd4.rcv_flg       = 1" +
                "  left join prtftp_dtl pd5" +
                "         on pd5.prtnum        = pf.prtnum" +
                "        and pd5.prt_client_id = pf.prt_client_id" +
                "        and pd5.wh_id         = pf.wh_id" +
                "        and pd5.ftpcod        = pf.ftpcod" +
                "        and pd5.uomcod        = pm.dspuom" +
                "  where pm.prtnum        = '"+escapeQuotes(efPrtnum.getText())+"'" +
                "       and pm.wh_id         = '"+display.getVariable("global.wh_id")+"'" +
                "       and pm.prt_client_id = '"+escapeQuotes(efPrtClientId.getText())+"']");

             // Every column is read from the first row, and any MocaException from these reads is
             // caught below along with the query's own.
             rs.next();

             efUntpak.setText(rs.getString("untpak"));
             efUntcas.setText(rs.getString("untcas"));
             efUntpal.setText(rs.getString("untpal"));
             efUomqty.setText(rs.getString("uomqty"));
             efFtpcod.setText(rs.getString("ftpcod"));
             efPaluom.setText(rs.getString("paluom"));
             efRcvuom.setText(rs.getString("rcvuom"));
             efLodlvl.setText(rs.getString("lodlvl"));
             efStdstkuom.setText(rs.getString("stkuom"));
             efDspuom.setText(rs.getString("dspuom"));
             efLotflg.setText(rs.getString("lotflg"));
             efSupLotflg.setText(rs.getString("sup_lot_flg"));
             efOrgflg.setText(rs.getString("orgflg"));
             efRevflg.setText(rs.getString("revflg"));
             efRcvflg.setText(rs.getString("rcvflg"));
             efDtyStmpTrkflg.setText(rs.getString("dty_stmp_trk_flg"));

             // Setup default apply cfg
             display.setVariable("IDENTIFY_SUB.cfgcod",rs.getString("subcfg"));
             // The sub and detail configuration codes and positions go to IDENTIFY_SUB and
             // IDENTIFY_DTL as defaults for those forms.
             display.setVariable("IDENTIFY_SUB.cfgpos",rs.getString("scfpos"));
             display.setVariable("IDENTIFY_DTL.cfgcod",rs.getString("dtlcfg"));
             display.setVariable("IDENTIFY_DTL.cfgpos",rs.getString("dcfpos"));
         }

         catch(MocaException e)
         {
             retStatus = e.getErrorCode();
         }

         // A missing part master row or query error prompts errInvalidPrtnum and ends through
         // CMtfUtil.reenter.
         if (retStatus != 0)
         {
             display.beep();
             frmMain.promptMessageAnyKey("errInvalidPrtnum");
             return(CMtfUtil.reenter(""));
         }

 	try {
 		rs = null;
 		retStatus = 0;
 		// The part is consignment-tracked when a supplier tracks all parts, tracks this part by
 		// override, or tracks all parts except others listed. Any returned row counts.
 		rs = session.executeCommand(
 				"[ select 'X' "+
 				"    from supmst "+
 				"    left outer join sup_prt_cnsg_ovr "+
 				"      on sup_prt_cnsg_ovr.supnum = supmst.supnum "+
 				"     and sup_prt_cnsg_ovr.client_id = supmst.client_id "+
 				"   where (supmst.trk_cnsg_cod = 'TRKALL')"+
 				"      or (supmst.trk_cnsg_cod = 'TRKPARTS'"+
 				"        and sup_prt_cnsg_ovr.prtnum =  '"+escapeQuotes(efPrtnum.getText())+"'"+
 				"        and sup_prt_cnsg_ovr.prt_client_id = '"+escapeQuotes(efClientId.getText())+"') "+
 				"     or (supmst.trk_cnsg_cod = '"+ "TRKPRTSEXPT" +"'"+
 				"        and sup_prt_cnsg_ovr.prtnum != '"+escapeQuotes(efPrtnum.getText())+"'"+
 				"        and sup_prt_cnsg_ovr.prt_client_id = '"+escapeQuotes(efClientId.getText())+"')]");
 	}
 	catch (MocaException e)
 	{
           // retStatus is not set here, so it is rs still being null after the failure that keeps
           // efSupflg at "0" below.
           efSupflg.setText("0");

 	}
 	// A successful consignment query marks the part as supplier-tracked.
 	if ((rs != null) && (retStatus == 0))
 	{
           efSupflg.setText("1");

 	}

    try
    {
           // Asks for the default status given part, owner, client, location and lot; the rcvsts
           // column becomes both the shown status and the default that status exit compares
           // against.
           rs = session.executeDSQL("get default inventory status for identify " +
                   " where prtnum = '"+ escapeQuotes(efPrtnum.getText())+"' " +
                   "   and prt_client_id = '"+escapeQuotes(efPrtClientId.getText())+"' " +
                   "   and client_id = '"+escapeQuotes(efClientId.getText())+"' " +
                   "   and stoloc = '"+escapeQuotes(efStoloc.getText())+"' " +
                   "   and wh_id = '"+display.getVariable("global.wh_id")+"' " +
                   "   and lotnum = '"+escapeQuotes(efLotnum.getText())+"' ");

           rs.next();

           efInvsts.setText(rs.getString("rcvsts"));
           efDefRcvSts.setText(efInvsts.getText());

    }

    catch(MocaException e)
    {
             retStatus = e.getErrorCode();
             // Failure leaves efInvsts empty, since it was cleared at the start of the exit, and
             // clears the default too.
             efDefRcvSts.clear();
    }

    // A part with a shelf life but no aging profile returns true, and the aging profile then stays
    // closed even with a date code.
    boolean isShelfLifeValid = checkShelfLifeAndAgingProfile();

    // For example, date code E with profile AGE1 gives false from the check, so the field opens
    // prefilled with the translated profile. A date code with an empty profile and shelf life 30
    // gives true, so the field is closed and cleared.
    if (efDteCod.getText().length() > 0 && !isShelfLifeValid)
         {
             efAgePflnam.setText(efTmpagePflnam.getText());
             efAgePflnam.setEnabled(true);
             efAgePflnam.setVisible(true);
          // Only date code B makes the profile mandatory.
          if (efDteCod.getText().equals("B"))
               efAgePflnam.setEntryRequired(true);
          else
               efAgePflnam.setEntryRequired(false);

             try
             {
                 rs = null;
                 retStatus = 0;
                 // Same date fetch as the aging profile exit, run here so the status can reflect
                 // the profile before the operator reaches it.
                 if(efDteCod.getText().equals("B") || efDteCod.getText().equals("M"))
                 {
                     rs = session.executeDSQL("get manufacturing date into :mandte where client_id='"+
                         escapeQuotes(efClientId.getText())+"' and prt_client_id='"+escapeQuotes(efPrtClientId.getText())+"' and prtnum='"+
                         escapeQuotes(efPrtnum.getText())+"' and orgcod='"+
                         escapeQuotes(display.getVariable("IDENTIFY_PART.orgcod"))+"' and lotnum='"+
                         escapeQuotes(display.getVariable("IDENTIFY_PART.lotnum"))+"' and sup_lotnum='"+
                         escapeQuotes(display.getVariable("IDENTIFY_PART.sup_lotnum"))+"' and revlvl='"+
                         escapeQuotes(display.getVariable("IDENTIFY_PART.revlvl"))+"' and wh_id = '"+display.getVariable("global.wh_id")+"'");
                 }

                 else if(efDteCod.getText().equals("E"))
                 {
                     rs = session.executeDSQL("get Expiration date into :expire_dte where client_id='"+
                         escapeQuotes(efClientId.getText())+"' and prtnum='"+
                         escapeQuotes(efPrtnum.getText())+"' and orgcod='"+
                         escapeQuotes(display.getVariable("IDENTIFY_PART.orgcod"))+"' and lotnum='"+
                         escapeQuotes(display.getVariable("IDENTIFY_PART.lotnum"))+"' and sup_lotnum='"+
                         escapeQuotes(display.getVariable("IDENTIFY_PART.sup_lotnum"))+"' and revlvl='"+
                         escapeQuotes(display.getVariable("IDENTIFY_PART.revlvl"))+"' and wh_id = '"+display.getVariable("global.wh_id")+"'");
                 }
             }
             catch (MocaException e)
             {
                 retStatus = e.getErrorCode();
             }

             if ((rs != null) && (retStatus == 0))
             {
                 retStatus = CMtfUtil.getResults(display);
                 rs = session.getGlobalMocaResults();
             }

             // The status recalculation below reads the date just published, and efMandte for
             // codes B and M.
             if (retStatus == 0)
             {
                 try
                 {
                     rs = null;
                     retStatus = 0;
                     if((efDteCod.getText().equals("B") || efDteCod.getText().equals("M") ))
                     {//if dc  = manufacturing date
                         rs = session.executeDSQL("get inventory status into :cur_invsts, :new_invsts " +
                             "where mandte='"+escapeQuotes(efMandte.getText())+"' and age_pflnam='"
                             +escapeQuotes(efAgePflnam.getText())+"' and expire_dte = '"
                             +escapeQuotes(display.getVariable("IDENTIFY_PART.moca_expire_dte"))+"' "
                             +"and client_id='"+escapeQuotes(efClientId.getText())+"' ");
                     }
                     else if(efDteCod.getText().equals("E"))    //  if dc = expiration date
                     {
                         rs = session.executeDSQL("get inventory status into :cur_invsts, :new_invsts where expire_dte='"+
                             escapeQuotes(display.getVariable("IDENTIFY_PART.moca_expire_dte"))+"' and age_pflnam='"
                             +escapeQuotes(efAgePflnam.getText())+"' and client_id='"+escapeQuotes(efClientId.getText())+"' ");
                     }
                 }
                 catch (MocaException e)
                 {
                     retStatus = e.getErrorCode();
                 }

                 if ((rs != null) && (retStatus == 0))
                 {
                     retStatus = CMtfUtil.getResults(display);
                     rs = session.getGlobalMocaResults();
                 }

                 // Replaces the default status with the profile's computed one.
                 if (retStatus == 0)
                 {
                     efInvsts.setText(efNewInvsts.getText());
                 }
             }
         }
         else
             {
                   // No date code, or a shelf-life part without a profile, leaves the profile
                   // field shown but empty and locked.
                   efAgePflnam.setEnabled(false);
                   efAgePflnam.setVisible(true);
                   efAgePflnam.setEntryRequired(false);
                   efAgePflnam.clear();
            }
         // Undoes an override made for the previous part: the footprint field is locked again and
         // the flag reset.
         if (CMtfUtil.verify(efOvrflg.getText(),"1") == 1)
         {
                 efFtpcod.setEnabled(false);
                 efFtpcod.setVisible(true);
                 efFtpcod.setEntryRequired(false);
                 efOvrflg.setText("0");
          }
         // Re-enables the override key that the command disabled after its last use.
         cmdFkeyOver.setEnabled(true);
         // Tells the next quantity entry to copy the freshly loaded pack values into the standard
         // and working fields.
         efDspprt.setText("1");
         efFtpcod.setFocus();
         return(true);
    }
}


    /**
     * Handles quantity entry and exit. Entry reloads the footprint, sets standard and working pack
     * values once per load, and configures the IDENTIFY_PART fields for this part's tracking
     * flags.
     */
    private class RcvqtyActions extends CWidgetActionAdapter {
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
         {
            // Reloads from the footprint currently in efFtpcod. A failure returns false before any
            // other state changes.
            result = false;
            result = setFootPrintData();
            if (!result)
                return result;

            // Since setFootPrintData also sets efDspprt to "1" on success, this block runs on each
            // successful entry, not only the first after a part change.
            if (CMtfUtil.verify(efDspprt.getText(),"1") == 1)
            {
                //set up std & working variables
                efDspprt.setText("0");
                efStduntpak.setText(efUntpak.getText());
                efStduntcas.setText(efUntcas.getText());
                efStduntpal.setText(efUntpal.getText());
                efStdrcvuom.setText(efRcvuom.getText());
                efWrkuntpak.setText(efUntpak.getText());
                efWrkuntcas.setText(efUntcas.getText());
                efWrkuntpal.setText(efUntpal.getText());

                // Each IDENTIFY_PART field is first made display-only and optional, then reopened
                // below for each flag that is "1". Each access checks for null because the form
                // may not have built those fields yet.
                efLorflg.setText("0");
                if (display.getEntryField("IDENTIFY_PART.lotnum") != null)
                    display.getEntryField("IDENTIFY_PART.lotnum").setEnabled(false);
                if (display.getEntryField("IDENTIFY_PART.lotnum") != null)
                    display.getEntryField("IDENTIFY_PART.lotnum").setVisible(true);
                if (display.getEntryField("IDENTIFY_PART.lotnum") != null)
                    display.getEntryField("IDENTIFY_PART.lotnum").setEntryRequired(false);
                if (display.getEntryField("IDENTIFY_PART.sup_lotnum") != null)
                    display.getEntryField("IDENTIFY_PART.sup_lotnum").setEnabled(false);
                if (display.getEntryField("IDENTIFY_PART.sup_lotnum") != null)
                    display.getEntryField("IDENTIFY_PART.sup_lotnum").setVisible(true);
                if (display.getEntryField("IDENTIFY_PART.sup_lotnum") != null)
                    display.getEntryField("IDENTIFY_PART.sup_lotnum").setEntryRequired(false);
                if (display.getEntryField("IDENTIFY_PART.orgcod") != null)
                    display.getEntryField("IDENTIFY_PART.orgcod").setEnabled(false);
                if (display.getEntryField("IDENTIFY_PART.orgcod") != null)
                    display.getEntryField("IDENTIFY_PART.orgcod").setVisible(true);
                if (display.getEntryField("IDENTIFY_PART.orgcod") != null)
                    display.getEntryField("IDENTIFY_PART.orgcod").setEntryRequired(false);
                if (display.getEntryField("IDENTIFY_PART.revlvl") != null)
                    display.getEntryField("IDENTIFY_PART.revlvl").setEnabled(false);
                if (display.getEntryField("IDENTIFY_PART.revlvl") != null)
                    display.getEntryField("IDENTIFY_PART.revlvl").setVisible(true);
                if (display.getEntryField("IDENTIFY_PART.revlvl") != null )
                    display.getEntryField("IDENTIFY_PART.revlvl").setEntryRequired(false);

                // Lot, supplier lot, origin and revision each make their own field required, and
                // any of them sets efLorflg to "1" so form exit runs IDENTIFY_PART.
                if (CMtfUtil.verify(efLotflg.getText(),"1") == 1)
                {
                    if (display.getEntryField("IDENTIFY_PART.lotnum") != null)
                        display.getEntryField("IDENTIFY_PART.lotnum").setEnabled(true);
                    if (display.getEntryField("IDENTIFY_PART.lotnum") != null)
                        display.getEntryField("IDENTIFY_PART.lotnum").setVisible(true);
                    if (display.getEntryField("IDENTIFY_PART.lotnum") != null)
                        display.getEntryField("IDENTIFY_PART.lotnum").setEntryRequired(true);
                    efLorflg.setText("1");
                }
                // Compared with equals rather than CMtfUtil.verify, so only the exact text "1"
                // enables supplier lot.
                if (efSupLotflg.getText().equals("1"))
                {
                	if (display.getEntryField("IDENTIFY_PART.sup_lotnum") != null)
    					 display.getEntryField("IDENTIFY_PART.sup_lotnum").setEnabled(true);
    				 if (display.getEntryField("IDENTIFY_PART.sup_lotnum") != null)
    					 display.getEntryField("IDENTIFY_PART.sup_lotnum").setVisible(true);
    				 if (display.getEntryField("IDENTIFY_PART.sup_lotnum") != null)
    					 display.getEntryField("IDENTIFY_PART.sup_lotnum").setEntryRequired(true);
    				 efLorflg.setText("1");
    			}
    			if (CMtfUtil.verify(efOrgflg.getText(),"1") == 1)
                {
                    if (display.getEntryField("IDENTIFY_PART.orgcod") != null)
                        display.getEntryField("IDENTIFY_PART.orgcod").setEnabled(true);
                    if (display.getEntryField("IDENTIFY_PART.orgcod") != null)
                        display.getEntryField("IDENTIFY_PART.orgcod").setVisible(true);
                    if (display.getEntryField("IDENTIFY_PART.orgcod") != null)
                        display.getEntryField("IDENTIFY_PART.orgcod").setEntryRequired(true);
                    efLorflg.setText("1");
                }
                if (CMtfUtil.verify(efRevflg.getText(),"1") == 1)
                {
                    if (display.getEntryField("IDENTIFY_PART.revlvl") != null)
                        display.getEntryField("IDENTIFY_PART.revlvl").setEnabled(true);
                    if (display.getEntryField("IDENTIFY_PART.revlvl") != null)
                        display.getEntryField("IDENTIFY_PART.revlvl").setVisible(true);
                    if (display.getEntryField("IDENTIFY_PART.revlvl") != null)
                        display.getEntryField("IDENTIFY_PART.revlvl").setEntryRequired(true);
                    efLorflg.setText("1");
                }
                // Supplier number is made display-only first so it is optional for parts without
                // consignment.
                if (display.getEntryField("IDENTIFY_PART.supnum") != null)
                {
                    display.getEntryField("IDENTIFY_PART.supnum").setEnabled(false);
                    display.getEntryField("IDENTIFY_PART.supnum").setVisible(true);
                    display.getEntryField("IDENTIFY_PART.supnum").setEntryRequired(false);
                }
                // require a supplier number when consignment tracking applies to the part
                if ((CMtfUtil.verify(efSupflg.getText(),"1") == 1) && (display.getEntryField("IDENTIFY_PART.supnum") != null))
                {
                    display.getEntryField("IDENTIFY_PART.supnum").setEnabled(true);
                    display.getEntryField("IDENTIFY_PART.supnum").setVisible(true);
                    display.getEntryField("IDENTIFY_PART.supnum").setEntryRequired(true);
                }
            }
            // Applies the GTIN alternate unit after the footprint reload, which would otherwise
            // have set the receive unit again.
            if(CMtfUtil.verify(efResetuomforaltprt.getText(),"1") == 1)
            {
            	efRcvuom.setText(efAltprtuom.getText());
            	efResetuomforaltprt.setText("0");
            }
            // Opens quantity capture only while this field is active; exit disables it again.
            cmdFkeyQtyCapture.setEnabled(true);
            return(true);
        }

        /**
         * Rejects a quantity for which CMtfUtil.compare against "1" returns -1, prompting
         * errQtyMustBePostive and ending through CMtfUtil.reenter.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
         {
            if (CMtfUtil.compare(efRcvqty.getText(),"1") == -1)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errQtyMustBePostive");
                return(CMtfUtil.reenter(""));
            }
            // Disabled only after a quantity is accepted; on rejection it stays enabled for the
            // re-entry.
            cmdFkeyQtyCapture.setEnabled(false);
            return(true);
        }
    }
    /**
     * Handles unit-of-measure entry and exit. Exit validates the unit against the footprint,
     * blocks multiple pallets, computes the total in stock units, and converts it to the display
     * unit when the total divides evenly.
     */
    private class RcvuomActions extends CWidgetActionAdapter {
        /**
         * Enables quantity entry and the capture key, because this field can be entered before
         * rcvqty.
         */
        public boolean onFieldEntry(IInteractiveWidget ef) throws Exception
         {
            efRcvqty.setEnabled(true);
            cmdFkeyQtyCapture.setEnabled(true);
            return(true);
        }

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
         {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Disabled first, so every exit path below leaves capture off.
            cmdFkeyQtyCapture.setEnabled(false);
            // The text "--" is rejected as a unit before any query runs.
            if (CMtfUtil.verify(efRcvuom.getText(),"--") == 1)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidUomcod");
                return(CMtfUtil.reenter(""));
            }
            try
            {
                rs = null;
                retStatus = 0;
                // The unit must exist in the footprint details for this part, owner, warehouse and
                // footprint; no match or an error prompts errInvalidUomcod.
                rs = session.executeDSQL(
                   "[select 'X' " +
                   "  from prtftp_dtl "+
                   " where prtnum = '"+escapeQuotes(efPrtnum.getText())+"'"+
                   "   and prt_client_id = '"+escapeQuotes(efPrtClientId.getText())+"'"+
                   "   and wh_id = '"+display.getVariable("global.wh_id")+"' "+
                   "   and uomcod = '"+escapeQuotes(efRcvuom.getText())+"' "+
                   "  and ftpcod = '"+escapeQuotes(efFtpcod.getText())+"']");
            }
            catch(MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            if (retStatus != 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidUomcod");
                return(CMtfUtil.reenter(""));
            }

            // Records INV_ADJUST as the calling form identifier.
            efFrmaftidn.setText("INV_ADJUST");

            try
            {
                rs = null;
                retStatus = 0;
                // Checks whether the unit is a pallet-level unit of the footprint; a pallet unit
                // with a quantity for which CMtfUtil.compare returns 1 prompts errNoMultipleLoads.
                rs = session.executeDSQL(
                       "[select 'X' from dual where '"+escapeQuotes(efRcvuom.getText())+"' in " +
                       "   (select uomcod from prtftp_dtl " +
                       "     where pal_flg = 1 "+
                       "       and prtnum = '"+escapeQuotes(efPrtnum.getText())+"'" +
                       "       and prt_client_id = '"+escapeQuotes(efPrtClientId.getText())+"'" +
                       "       and wh_id = '"+display.getVariable("global.wh_id")+"'" +
                       "       and ftpcod = '"+escapeQuotes(efFtpcod.getText())+"')]");
            }
            catch(MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            if ((retStatus == 0) && (CMtfUtil.compare(efRcvqty.getText(),"1") == 1))
            {
                display.beep();
                frmMain.promptMessageAnyKey("errNoMultipleLoads");
                return(CMtfUtil.reenter(""));
            }

            // The total is computed only when CMtfUtil.verify returns 0 for the footprint against
            // an empty string; otherwise efUntqty keeps its value.
            if (CMtfUtil.verify(efFtpcod.getText(),"") == 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Multiplies the footprint's units per uom by the entered quantity; for
                    // example, 12 per case and quantity 3 give 36. numericLiteral keeps a numeric
                    // quantity as a number in the expression.
                    rs = session.executeDSQL(
                       "[select untqty * "+numericLiteral(efRcvqty.getText())+" untqty "+
                       "   from prtftp_dtl  " +
                       "  where prtnum = '"+escapeQuotes(efPrtnum.getText())+"' "+
                       "    and prt_client_id = '"+escapeQuotes(efPrtClientId.getText())+"' " +
                       "    and ftpcod = '"+escapeQuotes(efFtpcod.getText())+"' " +
                       "    and uomcod = '"+escapeQuotes(efRcvuom.getText())+"' "+
                       "    and wh_id = '"+display.getVariable("global.wh_id")+"' ]");
                    rs.next();
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                // Stored through getInt, so the total is kept as a whole number.
                if ((rs != null) && (retStatus == 0))
                    efUntqty.setText(Integer.toString(rs.getInt("untqty")));
            }

            // pass the case and total quantities on to the sub identify form
            display.setVariable("IDENTIFY_SUB.scqty",efWrkuntcas.getText());
            // The total comes from efUntqty as computed above, or as previously held when no
            // footprint was present.
            display.setVariable("IDENTIFY_SUB.totqty",efUntqty.getText());

            // check the unit quantity against the case quantity for the load level
        	wmdMtf.checkUntQty(efLodlvl.getText(),efWrkuntcas.getText(),efUntqty.getText(),
        					   	display.getEntryField("IDENTIFY_SUB.numsub"));

            try
            {
                rs = null;
                retStatus = 0;
                // Tests whether the total divides evenly by the display unit count; for example,
                // 24 by 6 passes, while 25 by 6 is treated as failing.
                rs = session.executeDSQL(
                    "[select 'X' from dual where MOD("+numericLiteral(efUntqty.getText()) +
                    ", "+numericLiteral(efUomqty.getText())+") = 0 ]");
            }

            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            // Divisible totals are shown in display units: 24 / 6 puts 4 into untdsp and the
            // display unit into toluom.
            if (retStatus == 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                        "[select "+numericLiteral(efUntqty.getText())+" / "+
                        numericLiteral(efUomqty.getText())+" into :untdsp from dual]");
                }

                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                if ((rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                efToluom.setText(efDspuom.getText());
             }

            else if (retStatus != 0)
            {
            	// Totals that do not divide are shown as-is in the stock unit.
            	efUntdsp.setText(efUntqty.getText());
                efToluom.setText(efStdstkuom.getText());
            }

             // The pallet unit label is made to match the unit shown with the total.
             efPaluom.setText(efToluom.getText());
             // An error code of -2 from the last query prompts errMaxUnitsExceeded and the exit
             // ends through CMtfUtil.reenter.
             if (retStatus == -2)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errMaxUnitsExceeded");
                return(CMtfUtil.reenter(""));
            }

            // Any other error rejects the quantity with errQtyMustBeDivbyUC only when
            // CMtfUtil.verify returns 0 for the load level against "L"; otherwise the exit returns
            // true.
            if (retStatus != 0)
            {
                if (CMtfUtil.verify(efLodlvl.getText(),"L") == 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errQtyMustBeDivbyUC");
                    return(CMtfUtil.reenter(""));
                }
            }

            return(true);
        }
    }

    /**
     * Form-level handler. Entry resets shared state for a new identification, and exit writes the
     * adjustment and runs the follow-on forms.
     */
    private class InvAdjustIdentifyActions extends CWidgetActionAdapter {
    public boolean onFormEntry(IForm _frm) throws Exception
     {

         MocaResults rs = session.getGlobalMocaResults();
         int retStatus = 0;
         // Goes false only when translating the current load number fails, which changes how a
         // kept load is shown below.
         boolean invtidexist=true;
         // The overflow marker starts hidden on each entry, whatever text is held.
         efPrtnumInd.setVisible(false);
         // With the cancel flag at "1" the form is cleared and returned. Execution then continues
         // through the rest of this method.
         if (CMtfUtil.verify(efCancelFlg.getText(),"1") == 1)
             {
             frmMain.clearForm();
             efPrtnumInd.setText("*");
             frmMain.formReturn();
             }
         // Starts at "1"; form exit replaces it with the threshold check's answer.
         efUserallowed.setText("1");
         // Coming from INV_ADJUST, the location, session, count batch and operation code are taken
         // from that form and the display total is cleared.
         if (CMtfUtil.verifyPreviousForm(display,"INV_ADJUST") == 1)
         {
             efStoloc.setText(display.getVariable("INV_ADJUST.invadjloc"));
             efSesnum.setText(display.getVariable("INV_ADJUST.sesnum"));
             efCntbat.setText(display.getVariable("INV_ADJUST.cntbat"));
             efOprcod.setText(display.getVariable("INV_ADJUST.oprcod"));
             efUntdsp.clear();

             try
             {
                rs = null;
                retStatus = 0;
                // A load number that no longer translates as an inventory identifier has its part,
                // quantity, unit, status, footprint, profile and asset type cleared, so stale
                // values are not reused.
                rs = session.executeDSQL("get translated inventory identifier" +
                                         " where id = '" + escapeQuotes(efLodnum.getText()) +
                                         "' and wh_id = '" + display.getVariable("global.wh_id") + "' ");
             }
             catch (MocaException e)
             {
                retStatus = e.getErrorCode();
             }

             if(retStatus!=0)
             {
            	 invtidexist = false;
                 efPrtnum.clear();
                 efPrtClientId.clear();
                 efLodlvl.clear();
                 efRcvqty.clear();
                 efRcvuom.clear();
                 efInvsts.clear();
                 efFtpcod.clear();
                 efUntqty.clear();
                 efAgePflnam.clear();
                 efDstAssetTyp.clear();
             }
        }

         // Records this form as the previous one in INIT_POLICIES.
         display.setVariable("INIT_POLICIES.prvfrm", "INV_ADJUST_IDENTIFY");
    	 try
         {
                rs = null;
                retStatus = 0;
                // Reads MAX-IDENTICAL-LOADS into efMaxidn; nothing else in this class reads that
                // field.
                rs = session.executeDSQL(
                   " [select rtnum1 "+
                   "   from poldat_view "+
                   "  where polcod = 'IDENTIFY' "+
                   "    and polvar = 'MISCELLANEOUS' "+
                   "    and wh_id = '"+display.getVariable("global.wh_id")+"' "+
                   "    and polval = '"+"MAX-IDENTICAL-LOADS"+"']");
         } catch (MocaException e)
                 {
                    retStatus = e.getErrorCode();
                 }
         if ((rs != null) && (retStatus ==0)) {
        	   rs.next();
               efMaxidn.setText(rs.getString("rtnum1"));
           }

         // Location is always shown read-only here.
         efStoloc.setEnabled(false);
         efStoloc.setVisible(true);
         efStoloc.setEntryRequired(false);

      	 // Without 3PL, an empty client is filled with "----".
      	 if ((CMtfUtil.length(efClientId)) == 0 && CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"N") == 1)
      	 {
      		 efClientId.setText("----");
      	 }


         // With 3PL, an empty client must be keyed, and its exit validates it.
         if ((CMtfUtil.length(efClientId)) == 0 && CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"Y") == 1)
      	 {
      		 efClientId.setEnabled(true);
    		 efClientId.setVisible(true);
			 efClientId.setEntryRequired(true);
      	 }

         // Resets the shared work-in-progress state held by the WMDMTF global object before a new
         // identification.
         wmdMtf.clearWorkInvArea();
         wmdMtf.setWorkInProgress("0");

         // clear lot, origin, revision and date values kept from a previous identify
         display.clearField("IDENTIFY_PART.lotnum");
         display.clearField("IDENTIFY_PART.sup_lotnum");
         display.clearField("IDENTIFY_PART.orgcod");
         display.clearField("IDENTIFY_PART.revlvl");
         display.clearField("IDENTIFY_PART.expire_dte");
         display.clearField("IDENTIFY_PART.moca_expire_dte");
         display.clearField("IDENTIFY_PART.mandte");
         display.clearField("IDENTIFY_PART.moca_mandte");
         display.clearField("IDENTIFY_PART.udiaClause");

         // reset the identify part fields to display only
         if (display.getEntryField("IDENTIFY_PART.lotnum") != null)
             display.getEntryField("IDENTIFY_PART.lotnum").setEnabled(false);
         if (display.getEntryField("IDENTIFY_PART.lotnum") != null)
             display.getEntryField("IDENTIFY_PART.lotnum").setVisible(true);
         if (display.getEntryField("IDENTIFY_PART.lotnum") != null)
             display.getEntryField("IDENTIFY_PART.lotnum").setEntryRequired(false);
    	 if (display.getEntryField("IDENTIFY_PART.sup_lotnum") != null)
             display.getEntryField("IDENTIFY_PART.sup_lotnum").setEnabled(false);
         if (display.getEntryField("IDENTIFY_PART.sup_lotnum") != null)
             display.getEntryField("IDENTIFY_PART.sup_lotnum").setVisible(true);
    	 if (display.getEntryField("IDENTIFY_PART.sup_lotnum") != null)
             display.getEntryField("IDENTIFY_PART.sup_lotnum").setEntryRequired(false);
         if (display.getEntryField("IDENTIFY_PART.orgcod") != null)
             display.getEntryField("IDENTIFY_PART.orgcod").setEnabled(false);
         if (display.getEntryField("IDENTIFY_PART.orgcod") != null)
             display.getEntryField("IDENTIFY_PART.orgcod").setVisible(true);
         if (display.getEntryField("IDENTIFY_PART.orgcod") != null)
             display.getEntryField("IDENTIFY_PART.orgcod").setEntryRequired(false);
         if (display.getEntryField("IDENTIFY_PART.revlvl") != null)
             display.getEntryField("IDENTIFY_PART.revlvl").setEnabled(false);
         if (display.getEntryField("IDENTIFY_PART.revlvl") != null)
             display.getEntryField("IDENTIFY_PART.revlvl").setVisible(true);
         if (display.getEntryField("IDENTIFY_PART.revlvl") != null)
             display.getEntryField("IDENTIFY_PART.revlvl").setEntryRequired(false);
         // Sub-identification counters are reset for the new load.
         display.setVariable("IDENTIFY_SUB.numsub", "0");
         display.setVariable("IDENTIFY_SUB.prcsub", "1");

         display.setVariable("IDENTIFY_NEXT_LOAD.prclod", "1");
         // Override stays off until a part is accepted; the back key is always available.
         cmdFkeyOver.setEnabled(false);

         cmdFkeyBack.setEnabled(true);

         efLodnum.setEnabled(true);
         efLodnum.setVisible(true);
         // Load entry is optional here, overriding the constructor's required setting.
         efLodnum.setEntryRequired(false);

         efPrtnum.setEnabled(true);
         efPrtnum.setVisible(true);
         efPrtnum.setEntryRequired(true);

         efRcvuom.setEnabled(true);
         efRcvuom.setVisible(true);
         efRcvuom.setEntryRequired(true);

         efFtpcod.setEnabled(false);
         efFtpcod.setVisible(true);
         efFtpcod.setEntryRequired(false);

         efInvsts.setEnabled(false);
         efInvsts.setVisible(true);
         efInvsts.setEntryRequired(false);

         try
         {
             rs = null;
             retStatus = 0;
             // Fetches the user's status change flag into tolstschgflg; a "1" opens the status
             // field as required.
             rs = session.executeDSQL("get rf status change flag into :tolstschgflg where usr_id = '"+
                                      display.getVariable("global.usr_id")+
                                      "' and locale_id = '"+
                                      display.getVariable("global.locale_id")+
                                      "' and opt_typ = 'O'");
         }
         catch (MocaException e)
         {
             retStatus = e.getErrorCode();
         }

         if ((rs != null) && (retStatus == 0))
         {
             retStatus = CMtfUtil.getResults(display);
             rs = session.getGlobalMocaResults();
         }

         if (retStatus == 0)
         {
             if (CMtfUtil.verify(efTolstschgflg.getText(), "1") == 1)
             {
                 efInvsts.setEnabled(true);
                 efInvsts.setVisible(true);
                 efInvsts.setEntryRequired(true);
             }
         }

         // Clears the override, lot-tracking flag and standard receive unit left from the previous
         // identification.
         efOvrflg.setText("0");
         efLorflg.setText("0");
         efStdrcvuom.clear();

         // A kept load stays read-only when it still translates, and is reopened as required when
         // it does not.
         if (CMtfUtil.verify(efSavelodnum.getText(), "1") == 1)
         {
        	 if (invtidexist)
             {
	             efLodnum.setEnabled(false);
	             efLodnum.setVisible(true);
	             efLodnum.setEntryRequired(false);
             }
        	 else
             {
	             efLodnum.setEnabled(true);
	             efLodnum.setVisible(true);
	             efLodnum.setEntryRequired(true);
             }
         }

         else if (CMtfUtil.verify(efSavelodnum.getText(), "1") == 0)
         {
             // Without a kept load, all identification fields are cleared. The client is cleared
             // only on 3PL installs, so a non-3PL "----" survives.
             efLodnum.clear();
             efPrtnum.clear();
             efPrtClientId.clear();
             efLodlvl.clear();
             efRcvqty.clear();
             efRcvuom.clear();
             efInvsts.clear();
             efFtpcod.clear();
             efUntqty.clear();
             efAgePflnam.clear();
             efDstAssetTyp.clear();
         	 if ((CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"Y") == 1))
          	 {
          		 efClientId.clear();
          	 }

           efUntdsp.clear();
         }

         // Quantity capture is off until rcvqty or rcvuom is entered.
         cmdFkeyQtyCapture.setEnabled(false);
         return(true);
    }

      /**
       * Validates the quantity threshold, runs the attribute, sub and serial forms the part needs,
       * writes the adjustment for the operation and count mode, and then runs INV_ADJUST_REFRNC.
       * Every return path yields false.
       */
      public boolean onFormExit(IForm _frm) throws Exception
      {

         AFormLogic newFrm = null;
         MocaResults rs = session.getGlobalMocaResults();
         int retStatus = 0;
      	 try {
         		rs = null;
         		retStatus = 0;
         		// Checks the adjusted quantity against the user's threshold; numericLiteral lets a
         		// numeric untqty go in unquoted.
         		rs = session.executeDSQL("validate inventory adjustment for threshold "+
                                         "    where wh_id         = '"+display.getVariable("global.wh_id")+"' "+
                                         "    and prtnum        = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.prtnum"))+"' "+
                                         "    and prt_client_id = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id"))+"' "+
                                         "    and inv_adj_qty   = "+numericLiteral(display.getVariable("INV_ADJUST_IDENTIFY.untqty"))+" "+
                                         "     and usr_id        = '"+display.getVariable("global.usr_id")+"'");
         	}
         	catch (MocaException e)
         	{
                retStatus = e.getErrorCode();
         	}
        	if ((rs != null) && (retStatus == 0))
        	{
        		retStatus = CMtfUtil.getResults(display);
        		rs = session.getGlobalMocaResults();
        	}
        	// On failure userallowed keeps its prior value, "1" from form entry.
        	if (retStatus != 0)
        	{
        		frmMain.displayErrorMessage();
        	}
            else if (retStatus == 0)
            {
				// The userallowed answer later decides whether serial capture runs for non-pallet
				// loads.
				efUserallowed.setText(CMtfUtil.getValue(rs,"userallowed"));
            }
      	    // The duty stamp tracking flag is passed before any IDENTIFY_PART run.
      	    display.setVariable("IDENTIFY_PART.dty_stmp_trk_flg",efDtyStmpTrkflg.getText());
            // capture lot, supplier lot, origin and revision
            if (CMtfUtil.verify(efLorflg.getText(),"1") == 1)
            {
            	display.setVariable("IDENTIFY_PART.stoloc",efStoloc.getText());
                newFrm = display.createFormLogic("IDENTIFY_PART");
                newFrm.run();
            }

            // Each of these conditions starts IDENTIFY_PART on its own, so a part with lot
            // tracking and a date code goes through that form more than once.
            if ((efDteCod.getText() != null && !efDteCod.getText().equals(""))
            		|| wmdMtf.getUdia().isRequired(efPrtnum.getText(),efPrtClientId.getText(),
            				display.getVariable("global.wh_id"), "")) {
                   display.setVariable("IDENTIFY_PART.stoloc",efStoloc.getText());
                   newFrm = display.createFormLogic("IDENTIFY_PART");
                   newFrm.run();
            }

 		   // A consignment-tracked part also runs IDENTIFY_PART, where the supplier number was
 		   // made required.
 		   if (efSupflg.getText().equals("1"))
 				{
 					 display.setVariable("IDENTIFY_PART.stoloc",efStoloc.getText());
 				     newFrm = display.createFormLogic("IDENTIFY_PART");
 					 newFrm.run();
 				}
            // With catch code R, a load level for which CMtfUtil.verify returns 1 against "L" runs
            // IDENTIFY_PART again; when verify returns 0 for the catch code, the catch quantity is
            // cleared.
            if (CMtfUtil.verify(efCatchCod.getText(),"R") == 1)
            {
                   if (CMtfUtil.verify(efLodlvl.getText(),"L") == 1)
                   {
                    	 display.setVariable("IDENTIFY_PART.stoloc",efStoloc.getText());
                     	 newFrm = display.createFormLogic("IDENTIFY_PART");
                     	 newFrm.run();
                   }
            }
            else if (CMtfUtil.verify(efCatchCod.getText(),"R") == 0)
            {
          	       efCatchQty.clear();
            }

            // When CMtfUtil.verify returns 0 for the load level against "L", IDENTIFY_SUB runs
            // with remaining quantity 0 to identify subloads.
            if (CMtfUtil.verify(efLodlvl.getText(),"L") == 0)
            {
           		display.setVariable("IDENTIFY_SUB.remqty", "0");
           		display.setVariable("IDENTIFY_SUB.stoloc",efStoloc.getText());
           		newFrm = display.createFormLogic("IDENTIFY_SUB");
           		newFrm.run();
            }
            // INVADJ writes a pending adjustment with untqty 0, carrying the counted amount as
            // scanned_qty. A write failure shows the error and returns false before any other
            // forms run.
            if (efOprcod.getText().equals("INVADJ"))
            {
                   // The action code is set before the write so INV_ADJUSTMENT_REF receives it
                   // when it runs below.
                   display.setVariable("INV_ADJUSTMENT_REF.action", "C");
                   try
                   {
                          rs = null;
                          retStatus = 0;
                          rs = session.executeDSQL(
                          "write rf inventory adjust "+
                          " where devcod            = '"+display.getVariable("global.devcod")+"' "+
                          "   and stoloc            = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.stoloc"))+"' "+
                          "   and oprcod            = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.oprcod"))+"' "+
                          "   and wh_id             = '"+display.getVariable("global.wh_id")+"' "+
                          "   and lodnum            = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.lodnum"))+"' "+
                          "   and asset_typ         = '"+escapeQuotes(efDstAssetTyp.getText())+"' "+
                          "   and prtnum            = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.prtnum"))+"' "+
                          "   and prt_client_id     = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.client_id"))+"' "+
                          "   and invsts            = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.invsts"))+"' "+
                          "   and untcas            = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.untcas"))+"' "+
                          "   and untpak            = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.untpak"))+"' "+
		          "   and untqty            = 0 "+
		          "   and catch_qty         = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.catch_qty"))+"' "+
                          "   and scanned_qty       = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.untqty"))+"' "+
                          "  and scanned_ctch_qty  = '"+
                          escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.catch_qty"))+"'");
                   }
                   catch (MocaException e)
                   {
                          retStatus = e.getErrorCode();
                   }
                   if (retStatus != 0)
                   {
                          frmMain.displayErrorMessage();
                          return(false);
                   }

		    // If UDI/A PART process UDI for Inventory Adjustments and Change Status

		    if (wmdMtf.getUdia().isRequired(efPrtnum.getText(),efPrtClientId.getText(),
		            display.getVariable("global.wh_id"), "") || display.getVariable("INIT_POLICIES.iscustomsinstalled")
		            .equalsIgnoreCase("Y") && efDtyStmpTrkflg.getText().equalsIgnoreCase("1")) {
			    // Java evaluates the condition as UDIA-required OR (customs installed AND duty
			    // stamp tracked), because && binds tighter than ||. The form is created first,
			    // then its variables are set before run.
			    newFrm = display.createFormLogic("UDIA_DISPLAY",MtfConstants.EFlow.SHOW_FORM);

			    display.setVariable("UDIA_DISPLAY.untqty",efUntqty.getText());
			    display.setVariable("UDIA_DISPLAY.invtid",efLodnum.getText());
			    display.setVariable("UDIA_DISPLAY.prtnum",efPrtnum.getText());
			    display.setVariable("UDIA_DISPLAY.prt_client_id",efPrtClientId.getText());
				    display.setVariable("UDIA_DISPLAY.prevForm","INV_ADJUST_IDENTIFY");
			    display.setVariable("UDIA_DISPLAY.displayMode","0");
			    display.setVariable("UDIA_DISPLAY.dty_stmp_trk_flg",efDtyStmpTrkflg.getText());

			    newFrm.run();
		    }

                   // Serial capture runs when CMtfUtil.verify returns 1 for the load level against
                   // "L" and for userallowed against "0", using the working pack values.
                   if ((CMtfUtil.verify(efLodlvl.getText(),"L") == 1) &&
                       (CMtfUtil.verify(efUserallowed.getText(),"0") == 1))
                   {
                          display.setVariable("PRCS_SER_NUM_CAP.lodlvl", display.getVariable("INV_ADJUST_IDENTIFY.lodlvl"));
                          display.setVariable("PRCS_SER_NUM_CAP.lodnum", display.getVariable("INV_ADJUST_IDENTIFY.lodnum"));
                          display.setVariable("PRCS_SER_NUM_CAP.prtnum", display.getVariable("INV_ADJUST_IDENTIFY.prtnum"));
                          display.setVariable("PRCS_SER_NUM_CAP.prt_client_id", display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id"));
                          display.setVariable("PRCS_SER_NUM_CAP.cur_frm_typ", "INBOUND");
                          display.setVariable("PRCS_SER_NUM_CAP.untpal", display.getVariable("INV_ADJUST_IDENTIFY.wrkuntpal"));
                          display.setVariable("PRCS_SER_NUM_CAP.untcas", display.getVariable("INV_ADJUST_IDENTIFY.wrkuntcas"));
                          display.setVariable("PRCS_SER_NUM_CAP.untpak", display.getVariable("INV_ADJUST_IDENTIFY.wrkuntpak"));
                          display.setVariable("PRCS_SER_NUM_CAP.catch_qty", display.getVariable("INV_ADJUST_IDENTIFY.catch_qty"));
                          display.setVariable("PRCS_SER_NUM_CAP.rcvqty", display.getVariable("INV_ADJUST_IDENTIFY.untqty"));
                          display.setVariable("PRCS_SER_NUM_CAP.seradd", "1");
                          newFrm = display.createFormLogic("PRCS_SER_NUM_CAP", MtfConstants.EFlow.SHOW_FORM);
                          newFrm.run();
                   }

                   // The reference form is told it was called from this form.
                   display.setVariable("INV_ADJUSTMENT_REF.prev_form", "INV_ADJUST_IDENTIFY");
                   newFrm = display.createFormLogic("INV_ADJUSTMENT_REF");
                   newFrm.run();
            }
            // Count mode "3" writes the count under operation code MANAUD with the sequence number
            // from UNDIR_MAN_COUNT, and then runs INV_ADJUST.
            if (CMtfUtil.verify(display.getVariable("INV_ADJUST.cntmod"),"3") == 1)
            {
                   try
                   {
                          rs = null;
                          retStatus = 0;
                          rs = session.executeDSQL(
                           " write rf inventory adjust " +
                           "  where devcod = '"+display.getVariable("global.devcod")+"' "+
                           "   and stoloc = '"+escapeQuotes(display.getVariable("INV_ADJUST.invadjloc"))+"' "+
                           "   and oprcod = '"+"MANAUD"+"'"+
                           "   and wh_id = '"+display.getVariable("global.wh_id")+"' "+
                           "   and cntbat = '"+escapeQuotes(display.getVariable("INV_ADJUST.cntbat"))+"' "+
                           "   and lodnum = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.lodnum"))+"' "+
                           "   and prtnum = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.prtnum"))+"' "+
                           "   and prt_client_id = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.client_id"))+"' "+
                           "   and invsts = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.invsts"))+"' "+
                           "   and lotnum = '"+escapeQuotes(display.getVariable("IDENTIFY_PART.lotnum"))+"' "+
                           "   and sup_lotnum = '"+escapeQuotes(display.getVariable("IDENTIFY_PART.sup_lotnum"))+"' "+
                           "   and orgcod = '"+escapeQuotes(display.getVariable("IDENTIFY_PART.orgcod"))+"' "+
                           "   and revlvl = '"+escapeQuotes(display.getVariable("IDENTIFY_PART.revlvl"))+"' "+
                           "   and untcas = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.untcas"))+"' "+
                           "   and untpak = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.untpak"))+"' "+
                           "   and mandte = '"+escapeQuotes(display.getVariable("IDENTIFY_PART.moca_mandte"))+"' "+
                           "   and expire_dte = '"+escapeQuotes(display.getVariable("IDENTIFY_PART.moca_expire_dte"))+"' "+
                           "   and untqty = 0 " +
                           "    and catch_qty = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.catch_qty"))+"' "+
                           "   and scanned_qty = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.untqty"))+"' "+
                           "   and scanned_ctch_qty = '"+
                           escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.catch_qty"))+"' "+
                           "   and cnt_seq_num = '"+escapeQuotes(display.getVariable("UNDIR_MAN_COUNT.cnt_seq_num"))+"'");
                   }
                   catch (MocaException e)
                   {
                          retStatus = e.getErrorCode();
                   }
                   if (retStatus != 0)
                   {
                          frmMain.displayErrorMessage();
                          return(false);
                   }
                   // INV_ADJUST runs after a successful write only.
                   newFrm = display.createFormLogic("INV_ADJUST");
                   newFrm.run();
            }
            // Count mode "2" sets action YC, writes with INV_ADJUST's operation code and sequence
            // number, and then checks serial capture. Other modes get action C.
            if (CMtfUtil.verify(display.getVariable("INV_ADJUST.cntmod"),"2") == 1)
            {
                   display.setVariable("INV_ADJUST_REFRNC.action", "YC");
                   try
                   {
                          rs = null;
                          retStatus = 0;
                          // The write's status is replaced by the serial check below, so only that
                          // check decides whether INV_ADJUST runs.
                          rs = session.executeDSQL(
						  " write rf inventory adjust " +
	                      "  where devcod           = '"+display.getVariable("global.devcod")+"' "+
						  "   and stoloc           = '"+escapeQuotes(display.getVariable("INV_ADJUST.invadjloc"))+"' "+
						  "   and oprcod           = '"+escapeQuotes(display.getVariable("INV_ADJUST.oprcod"))+"' "+
						  "   and wh_id            = '"+display.getVariable("global.wh_id")+"' "+
						  "   and cntbat           = '"+escapeQuotes(display.getVariable("INV_ADJUST.cntbat"))+"' "+
						  "   and lodnum           = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.lodnum"))+"' "+
						  "   and asset_typ        = '"+escapeQuotes(efDstAssetTyp.getText())+"' "+
						  "   and prtnum           = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.prtnum"))+"' "+
						  "   and prt_client_id    = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.client_id"))+"' "+
        				  "   and invsts           = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.invsts"))+"' "+
						  "   and lotnum           = '"+escapeQuotes(display.getVariable("IDENTIFY_PART.lotnum"))+"' "+
						  "   and sup_lotnum       = '"+escapeQuotes(display.getVariable("IDENTIFY_PART.sup_lotnum"))+"' "+
						  "   and orgcod           = '"+escapeQuotes(display.getVariable("IDENTIFY_PART.orgcod"))+"' "+
						  "   and revlvl           = '"+escapeQuotes(display.getVariable("IDENTIFY_PART.revlvl"))+"' "+
						  "   and untcas           = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.untcas"))+"' "+
						  "   and untpak           = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.untpak"))+"' "+
						  "   and mandte           = '"+escapeQuotes(display.getVariable("IDENTIFY_PART.moca_mandte"))+"' "+
						  "   and expire_dte       = '"+escapeQuotes(display.getVariable("IDENTIFY_PART.moca_expire_dte"))+"' "+
						  "   and untqty           = 0 "+
						  "   and catch_qty        = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.catch_qty"))+"' "+
						  "   and scanned_qty      = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.untqty"))+"' "+
						  "   and scanned_ctch_qty = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.catch_qty"))+"' "+
						  "   and cnt_seq_num      = '"+escapeQuotes(display.getVariable("INV_ADJUST.cnt_seq_num"))+"'");
                  }
                   catch (MocaException e)
                   {
                          retStatus = e.getErrorCode();
                   }
                   try
                   {
                          rs = null;
                          retStatus = 0;
                          rs = session.executeDSQL(
                          " check serial number capture required "+
                          "  where prtnum = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.prtnum"))+"' "+
                          "   and prt_client_id = '"+escapeQuotes(display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id"))+"' "+
                          "   and cur_frm_typ = '"+"INBOUND"+"'"+
                          "   and wh_id = '"+display.getVariable("global.wh_id")+"'");
                   }
                   catch (MocaException e)
                   {
                          retStatus = e.getErrorCode();
                   }
                   if ((rs != null) && (retStatus == 0))
                   {
                          retStatus = CMtfUtil.getResults(display);
                          rs = session.getGlobalMocaResults();
                   }

                   // INV_ADJUST runs when the serial check fails and the reason-prompt flag checks
                   // against "0".
                   if (retStatus != 0  && CMtfUtil.verify(display.getVariable("INV_ADJUST.rf_prmpt_rea_flg"),"0") == 1)
                   {
        		   newFrm = display.createFormLogic("INV_ADJUST");
        		   newFrm.run();
                   }
            }
            else if (CMtfUtil.verify(display.getVariable("INV_ADJUST.cntmod"),"2") == 0){
            	 display.setVariable("INV_ADJUST_REFRNC.action", "C");
            }
            // The reference form runs at the end of every exit that did not return early on a
            // write failure.
            newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
            newFrm.run();
            // Returns false after the reference form, matching the other returns of this method.
            return(false);
    }
    }
    /**
     * Reloads the pack quantities and units for the footprint in efFtpcod and marks them fresh
     * with efDspprt. It returns false after beeping errInvalidFtpcod on any MocaException.
     */
    private boolean setFootPrintData()
    {
        try
        {
               // Same shape as the default footprint query, but matches the typed footprint code,
               // and here the pallet count also maps zero or null to 1. For example, a footprint
               // with no pack row gives untpak 1.
               MocaResults rs = session.executeDSQL(
               "    [select decode (pd3.untqty,"+
               "                       0, 1,"+
               "                       nvl(pd3.untqty, 1)) untpak," +
               "             decode (pd2.untqty,"+
               "                       0, 1,"+
               "                       nvl(pd2.untqty, 1)) untcas," +
               "             decode (pd1.untqty,"+
               "                       0, 1,"+
               "                       nvl(pd1.untqty, 1)) untpal," +
               "             decode (pd5.untqty,"+
               "                       0, 1,"+
               "                       nvl(pd5.untqty, 1)) uomqty," +
               "             pf.ftpcod," +
               "             pd1.uomcod paluom," +
               "             pd4.uomcod rcvuom" +
               "        from prtmst_view pm" +
               "   left join prtftp pf" +
               "          on pf.wh_id         = pm.wh_id" +
               "         and pf.prtnum        = pm.prtnum "+
               "         and pf.prt_client_id = pm.prt_client_id  "+
               "        and pf.ftpcod        = '"+escapeQuotes(efFtpcod.getText())+"' "+
               "   left join prtftp_dtl pd1" +
               "          on pd1.prtnum        = pf.prtnum " +
               "         and pd1.prt_client_id = pf.prt_client_id " +
               "         and pd1.wh_id         = pf.wh_id " +
               "         and pd1.ftpcod        = pf.ftpcod "+
               "         and pd1.pal_flg       = 1 " +
               "   left join prtftp_dtl pd2" +
               "          on pd2.prtnum        = pf.prtnum " +
               "         and pd2.prt_client_id = pf.prt_client_id " +
               "         and pd2.wh_id         = pf.wh_id " +
               "         and pd2.ftpcod        = pf.ftpcod "+
               "         and pd2.cas_flg       = 1" +
               "   left join prtftp_dtl pd3" +
               "          on pd3.prtnum        = pf.prtnum " +
               "         and pd3.prt_client_id = pf.prt_client_id " +
               "         and pd3.wh_id         = pf.wh_id " +
               "         and pd3.ftpcod        = pf.ftpcod "+
               "         and pd3.pak_flg       = 1" +
               "   left join prtftp_dtl pd4" +
               "          on pd4.prtnum        = pf.prtnum " +
               "         and pd4.prt_client_id = pf.prt_client_id " +
               "         and pd4.wh_id         = pf.wh_id " +
               "         and pd4.ftpcod        = pf.ftpcod "+
               "         and pd4.rcv_flg       = 1" +
               "   left join prtftp_dtl pd5" +
               "          on pd5.prtnum        = pf.prtnum " +
               "         and pd5.prt_client_id = pf.prt_client_id " +
               "         and pd5.wh_id         = pf.wh_id " +
               "         and pd5.ftpcod        = pf.ftpcod "+
               "         and pd5.uomcod        = pm.dspuom" +
               "       where pm.prtnum         = '"+escapeQuotes(efPrtnum.getText())+"'" +
               "         and pm.wh_id = '"+display.getVariable("global.wh_id")+"'"+
               "         and pm.prt_client_id = '"+escapeQuotes(efPrtClientId.getText())+"'" +
               "]");

               // Results are read from the first row only.
               rs.next();
               efUntpak.setText(rs.getString("untpak"));
               efUntcas.setText(rs.getString("untcas"));
               efUntpal.setText(rs.getString("untpal"));
               efUomqty.setText(rs.getString("uomqty"));
               efFtpcod.setText(rs.getString("ftpcod"));
               efPaluom.setText(rs.getString("paluom"));
               // After quantity capture, the captured unit is kept instead of the footprint's
               // receive unit.
               if(!flagForQtyCapture)
               	efRcvuom.setText(rs.getString("rcvuom"));

               // Marks values as freshly loaded, which quantity entry relies on.
               efDspprt.setText("1");
        }
        catch (MocaException e)
        {
            // Query and read errors alike end up here.
            display.beep();
            frmMain.promptMessageAnyKey("errInvalidFtpcod");
            return(false);
        }
        return true;
    }

    /**
     * Returns true only when the part has no aging profile and a non-zero shelf life. For example,
     * empty profile with shelf life 30 gives true, and profile AGE1 with shelf life 30 gives
     * false.
     */
    private boolean checkShelfLifeAndAgingProfile() {

    	MocaResults rs = null;
    	boolean status = false;
    	String cmd = "";
    	String agePflnam = "";
    	int shelfLife = 0;

    	// Looks up the part by part number, owner and client.
    	cmd = "list parts " + " where prtnum = '"+escapeQuotes(efPrtnum.getText())+"' "  +
    		  "   and prt_client_id = '"+escapeQuotes(efPrtClientId.getText())+"' "  +
    		  "   and client_id = '"+escapeQuotes(efClientId.getText())+"' ";

    	// On a MocaException the profile stays empty and the shelf life stays 0, so the method
    	// returns false.
    	try {
			rs = session.executeDSQL(cmd);
			rs.next();
			agePflnam = rs.getString("age_pflnam");
			shelfLife = rs.getInt("shelf_life");
		}
    	catch (MocaException e) {
			e.getErrorCode();
		}

    	// A null or empty profile together with a non-zero shelf life sets the result to true.
    	if((agePflnam == null || agePflnam.equals("")) && shelfLife != 0) {
   			status = true;
    	}
    	return status;
    }
}

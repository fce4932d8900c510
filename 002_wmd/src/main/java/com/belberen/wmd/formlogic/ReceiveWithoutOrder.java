/*
 * Receives inventory without an order. The constructor builds one segment of hidden working fields
 * plus visible fields for location, load, part, aging profile, footprint, quantity, unit of
 * measure and status, and binds the function-key commands. Each field's widget action checks its
 * entry by running commands through the session and copies the results into hidden fields, which
 * are the state all handlers share. Part validation loads footprint values and tracking flags that
 * quantity entry later turns into the IDENTIFY_PART field setup, so the part is handled before the
 * quantity. On form exit the collected values drive a chain of follow-up forms, fed through
 * display variables named after each target form.
 */
package com.belberen.wmd.formlogic;

import com.belberen.mcs.Policy;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.exceptions.XMissingObject;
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
import com.belberen.wmd.mtfutil.gs1.CGs1Values;
import com.belberen.wmd.policies.PolicyUtils;

import java.util.HashMap;

/**
 * Form logic for the form RECEIVE_WITHOUT_ORDER.
 */
public class ReceiveWithoutOrder extends AFormLogic
{
    /**
     * Outcome of the latest setFootPrintData call. It is written by the quantity-entry and
     * footprint-exit handlers and returned straight from them, so it has no meaning between those
     * calls.
     */
    public boolean result;
    
    /**
     * Form-level handler. Its onFormEntry resets fields and display variables for a new receipt.
     * Its onFormExit fills in missing location and load values, then launches the follow-up forms.
     */
    public IWidgetActionValidator actReceiveWithoutOrder;
    /**
     * The single segment that owns every entry field of this form. All createEntryField calls in
     * the constructor go through it, both for the hidden working fields and for the visible ones.
     */
    public IFormSegment      segDef;
    
    public IEntryField        efAdjflg;
    public IEntryField        efAgePflnam;
    public IWidgetActionValidator actAgePflnam;
    public IEntryField        efAltPrtnum;
    public IEntryField        efAltprtuom;
    public IEntryField        efArecod;
    public IEntryField        efCancelFlg;
    
    public IEntryField        efCatchCod;
    public IEntryField        efCatchQty;
    public IEntryField        efCatchUnttyp;
    public IEntryField        efClientId;
    public IWidgetActionValidator actClientId;
    public IEntryField        efCntbat;
    /**
     * Not set directly in this class. It is one of the targets of the "into :cur_invsts,
     * :new_invsts" clause of the inventory status commands, whose values are picked up after
     * CMtfUtil.getResults is called.
     */
    public IEntryField        efCurInvsts; // cur_invsts
    
    // stores the default received inventory status 
    // to reset the inventory status in ReceiveWithoutOrder form
    private IEntryField        efDefRcvSts;
    
    /**
     * Works as a once-per-footprint switch. validate and setFootPrintData set it to "1".
     * RcvqtyActions.onFieldEntry, on seeing "1", copies the pack, case, pallet and receive values
     * into the std and wrk fields, rebuilds the IDENTIFY_PART field setup, and sets it back to "0"
     * so the copy is not repeated on the next entry.
     */
    public IEntryField        efDspprt;
    public IEntryField        efDspuom;
    /**
     * Taken from ASSET_IDENTIFY.asset_typ in LodnumActions. When it is non-empty, a row is written
     * with "write rf inventory asset adjust". onFormEntry clears it unless the load number is
     * being kept.
     */
    public IEntryField        efDstAssetTyp;
    /**
     * Holds the dte_code returned by the part translation in validate. "B" and "M" select the
     * manufacturing-date path and "E" the expiration-date path, both in validate and in
     * AgePflnamActions. An empty code leaves the aging profile disabled.
     */
    public IEntryField        efDteCod;
    public IEntryField        efDtyStmpFlg;
    
    public IEntryField        efDtyStmpTrkflg;
    
    /**
     * Filled together with efArecod and efAdjflg by the "into :arecod, :expflg, :adjflg" area
     * query for an existing load. LodnumActions rejects such a load when neither this flag nor
     * efAdjflg is "1".
     */
    public IEntryField        efExpflg;
    public IEntryField        efFrmaftidn;
    public IEntryField        efFrmaftlbl;
    public IEntryField        efFtpcod;
    public IWidgetActionValidator actFtpcod;
    public IEntryField        efInvStoloc;
    public IEntryField        efInvsts;
    public IWidgetActionValidator actInvsts;
    
    public IEntryField        efLbluom;
    public IEntryField        efLodlvl;
    public IEntryField        efLodnum;
    public IWidgetActionValidator actLodnum;
    /**
     * Set to "1" when LodnumActions generated the load number and to "0" when the entered value
     * was used.
     */
    public IEntryField        efLodnumgen;
    
    public IEntryField        efStoLoc;
    public IWidgetActionValidator actStoLoc;
    public IEntryField        efLorflg;
    public IEntryField        efLotflg;
    public IEntryField        efSupLotflg;
    public IEntryField        efLotnum;
    public IEntryField        efSupLotnum;
    public IEntryField        efMandte;
    /**
     * Receives rtnum1 of the IDENTIFY / MISCELLANEOUS / MAX-IDENTICAL-LOADS policy for
     * global.wh_id on each form entry.
     */
    public IEntryField        efMaxidn;
    /**
     * Target of the new_invsts column of the inventory status commands. A non-blank value replaces
     * both the shown status and the default status. A blank value restores the default status in
     * the shown field.
     */
    public IEntryField        efNewInvsts;
    public IEntryField        efNumcod;
    public IEntryField        efOprcod;
    public IEntryField        efOprtyp;
    public IEntryField        efOrgcod;
    public IEntryField        efOrgflg;
    /**
     * Set to "1" after the Over key made the footprint enterable. When the part is validated
     * again, validate returns the footprint to display-only and resets this to "0". onFormEntry
     * also resets it.
     */
    public IEntryField        efOvrflg;
    public IEntryField        efPrtClientId;
    public IEntryField        efPrtnum;
    public IWidgetActionValidator actPrtnum;
    /**
     * Hidden indicator whose text starts as "*". onFormEntry hides it on each entry and writes "*"
     * back after clearForm when the cancel flag is set.
     */
    public IEntryField        efPrtnumInd;
    
    public IEntryField        efRcvflg;
    public IEntryField        efRcvqty;
    public IWidgetActionValidator actRcvqty;
    public IEntryField        efRcvuom;
    public IWidgetActionValidator actRcvuom;
    /**
     * Set to "1" by validate when the GTIN alternate part row supplies a unit of measure.
     * RcvqtyActions.onFieldEntry then copies efAltprtuom into the receive uom one time and resets
     * this field to "0".
     */
    public IEntryField        efResetuomforaltprt;
    public IEntryField        efRevflg;
    public IEntryField        efRevlvl;
    /**
     * When "1", onFormEntry keeps the previous load number shown and locked.
     * PrtnumActions.onFieldEntry sets it back to "0" and unlocks the load field as soon as the
     * part field is entered.
     */
    public IEntryField        efSavelodnum;
    public IEntryField        efSesnum;
    public IEntryField        efStdrcvuom;
    public IEntryField        efStdstkuom;
    public IEntryField        efStduntcas;
    public IEntryField        efStduntpak;
    public IEntryField        efStduntpal;
    public IEntryField        efTmpagePflnam;
    public IEntryField        efTmpprtclientid;
    public IEntryField        efTmpprtnum;
    public IEntryField        efTmpsts;
    /**
     * Result of "get rf status change flag" for the user and locale. "1" is the only value for
     * which onFormEntry makes the inventory status enterable and required.
     */
    public IEntryField        efTolstschgflg;
    
    private IEntryField       efToluom;
    
    public IEntryField        efUntcas;
    public IEntryField        efUntpak;
    public IEntryField        efUntpal;
    public IEntryField        efUntqty;
    public IEntryField        efUnused;
    /**
     * Set to "1" on form entry, then replaced in onFormExit by the userallowed value returned from
     * the threshold validation. With load level "L", the value "0" sends the receipt through
     * serial number capture.
     */
    public IEntryField        efUserallowed;
    public IEntryField        efUomqty;
    public IEntryField        efWrkuntcas;
    public IEntryField        efWrkuntpak;
    public IEntryField        efWrkuntpal;
    public IEntryField        efSupflg;
    
    /**
     * The five load attribute flags are copied from the ASSET_IDENTIFY.load_attr1_flg to
     * load_attr5_flg variables in LodnumActions. Those variables are cleared right after, so after
     * that point these fields hold the values.
     */
    private IEntryField      _efLoadAttr1Flg;
    private IEntryField      _efLoadAttr2Flg;
    private IEntryField      _efLoadAttr3Flg;
    private IEntryField      _efLoadAttr4Flg;
    private IEntryField      _efLoadAttr5Flg;
    /**
     * When its text is "1", PrtnumActions sets the display variable
     * RECEIVE_WITHOUT_ORDER.ValidateFail to "0" and turns off auto-accept on the part field.
     */
    public  IEntryField      efValidateFail;
    
    /**
     * Bound to keys in the constructor. Over starts disabled and is enabled by validate once a
     * part is accepted. Back is enabled on each form entry.
     */
    public ICommand cmdFkeyBack, cmdFkeyDone, cmdFkeyOver, cmdFkeyPrtftpDsp, cmdFkeyItmDtl;
    /**
     * Enabled while the quantity or uom field is active: both onFieldEntry handlers enable it. The
     * uom exit disables it at once. The quantity exit disables it only when the quantity is
     * accepted.
     */
    private  ICommand cmdFkeyQtyCapture;
    
    /**
     * Looked up in the session's global object map under "WMDMTF" when the instance is built, and
     * cast. It is used for the unit quantity check, for resetting the work area on entry, and for
     * the UDIA requirement test on exit.
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");
    
    /**
     * True after QUANTITY_CAPTURE has supplied the unit of measure. setFootPrintData then keeps
     * that uom instead of the footprint's receive uom. PrtnumActions.onFieldExit sets it back to
     * false for each new part.
     */
    private boolean flagForQtyCapture;
    
    /**
     * Builds the form before run() can show it. Steps in order: create the form and attach the
     * form-level handler; create the hidden working fields; create the visible fields with their
     * handlers; bind the function-key commands; remove the default cancel and refresh commands.
     */
    public ReceiveWithoutOrder(IDisplay _display) throws Exception 
    {
        super(_display);
       
        flagForQtyCapture = false;
        
        // onFormExit reads several field values back as display variables with the
        // RECEIVE_WITHOUT_ORDER. prefix (prtnum, untqty, lodlvl, lodnum, wrk counts, catch_qty).
        // The field names created below should stay in step with those reads.
        frmMain = display.createForm("RECEIVE_WITHOUT_ORDER");
        actReceiveWithoutOrder = new ReceiveWithoutOrderActions();
        frmMain.addWidgetAction(actReceiveWithoutOrder);
        
        // Entry Fields
        segDef           = frmMain.createSegment("segDef", false);
        
        // The fields created hidden from here on carry working values between handlers and
        // commands. They keep their text until a handler clears it, so PrtnumActions.onFieldExit
        // and onFormEntry clear the part-derived ones to keep stale values out.
        efOvrflg = segDef.createEntryField("ovrflg");
        efOvrflg.setVisible(false);
        
        efUomqty = segDef.createEntryField("uomqty");
        efUomqty.setVisible(false);
        
        efSavelodnum = segDef.createEntryField("savelodnum");
        efSavelodnum.setVisible(false);
        
        efCurInvsts  = segDef.createEntryField("cur_invsts");
        efCurInvsts.setVisible(false);
        
        efStdrcvuom  = segDef.createEntryField("stdrcvuom");
        efStdrcvuom.setVisible(false);
        
        efWrkuntcas  = segDef.createEntryField("wrkuntcas");
        efWrkuntcas.setVisible(false);
        
        efNewInvsts  = segDef.createEntryField("new_invsts");
        efNewInvsts.setVisible(false);
        
        efResetuomforaltprt  = segDef.createEntryField("resetuomforaltprt");
        efResetuomforaltprt.setVisible(false);
        
        efSesnum         = segDef.createEntryField("sesnum");
        efSesnum.setVisible(false);
         
        efOrgflg     = segDef.createEntryField("orgflg");
        efOrgflg.setVisible(false);
        
        efDspprt         = segDef.createEntryField("dspprt");
        efDspprt.setVisible(false);
        
        efDspuom         = segDef.createEntryField("dspuom");
        efDspuom.setVisible(false);
        
        efExpflg         = segDef.createEntryField("expflg");
        efExpflg.setVisible(false);
        
        efPrtClientId    = segDef.createEntryField("prt_client_id");
        efPrtClientId.setVisible(false);
        
        efLodlvl         = segDef.createEntryField("lodlvl");
        efLodlvl.setVisible(false);
        
        efDteCod         = segDef.createEntryField("dte_code");
        efDteCod.setVisible(false);
        
        efSupflg         = segDef.createEntryField("supflg");
        efSupflg.setVisible(false);
        
        efTmpsts     = segDef.createEntryField("tmpsts");
        efTmpsts.setVisible(false);
        
        efInvStoloc  = segDef.createEntryField("inv_stoloc");
        efInvStoloc.setVisible(false);
        
        efUntpal         = segDef.createEntryField("untpal");
        efUntpal.setVisible(false);
        
        efStduntpal  = segDef.createEntryField("stduntpal");
        efStduntpal.setVisible(false);
        
        
        efCntbat         = segDef.createEntryField("cntbat");
        efCntbat.setVisible(false);
        
        efRevflg         = segDef.createEntryField("revflg");
        efRevflg.setVisible(false);

        // When set, the form is cleared on entry.
        
        efCancelFlg      = segDef.createEntryField("cancel_flg");
        efCancelFlg.setVisible(false);
        
        efFrmaftidn      = segDef.createEntryField("frmaftidn");
        efFrmaftidn.setVisible(false);
        
        efWrkuntpak      = segDef.createEntryField("wrkuntpak");
        efWrkuntpak.setVisible(false);
        
        efMaxidn         = segDef.createEntryField("maxidn");
        efMaxidn.setVisible(false);
        
        efCatchQty   = segDef.createEntryField("catch_qty");
        efCatchQty.setVisible(false);
        
        efCatchCod   = segDef.createEntryField("catch_cod");
        efCatchCod.setVisible(false);
        
        efNumcod         = segDef.createEntryField("numcod");
        efNumcod.setVisible(false);
        
        efUntpak         = segDef.createEntryField("untpak");
        efUntpak.setVisible(false);
        
        efAltPrtnum  = segDef.createEntryField("alt_prtnum");
        efAltPrtnum.setVisible(false);
        
        efTmpprtclientid  = segDef.createEntryField("tmpprtclientid");
        efTmpprtclientid.setVisible(false);
        
        efStdstkuom      = segDef.createEntryField("stdstkuom");
        efStdstkuom.setVisible(false);
        
        efLodnumgen      = segDef.createEntryField("lodnumgen");
        efLodnumgen.setVisible(false);
        
        efWrkuntpal      = segDef.createEntryField("wrkuntpal");
        efWrkuntpal.setVisible(false);
        
        efOprcod         = segDef.createEntryField("oprcod");
        efOprcod.setVisible(false);
        
        efLotflg         = segDef.createEntryField("lotflg");
        efLotflg.setVisible(false);
        
        efSupLotflg      = segDef.createEntryField("sup_lot_flg");
        efSupLotflg.setVisible(false);
        
        efUntcas         = segDef.createEntryField("untcas");
        efUntcas.setVisible(false);
        
        efAltprtuom      = segDef.createEntryField("altprtuom");
        efAltprtuom.setVisible(false);
        
        efLotnum         = segDef.createEntryField("lotnum");
        efLotnum.setVisible(false);
        
        efSupLotnum      = segDef.createEntryField("sup_lotnum");
        efSupLotnum.setVisible(false);
        
        efAdjflg         = segDef.createEntryField("adjflg");
        efAdjflg.setVisible(false);
        
        efRevlvl         = segDef.createEntryField("revlvl");
        efRevlvl.setVisible(false);
        
        efLbluom         = segDef.createEntryField("lbluom");
        efLbluom.setVisible(false);
        
        efLorflg         = segDef.createEntryField("lorflg");
        efLorflg.setVisible(false);
        
        efOrgcod     = segDef.createEntryField("orgcod");
        efOrgcod.setVisible(false);
        
        efFrmaftlbl  = segDef.createEntryField("frmaftlbl");
        efFrmaftlbl.setVisible(false);
        
        efArecod     = segDef.createEntryField("arecod");
        efArecod.setVisible(false);
        
        efTmpprtnum  = segDef.createEntryField("tmpprtnum");
        efTmpprtnum.setVisible(false);
        
        efTolstschgflg  = segDef.createEntryField("tolstschgflg");
        efTolstschgflg.setVisible(false);
        
        efStduntcas  = segDef.createEntryField("stduntcas");
        efStduntcas.setVisible(false);
       
        efOprtyp         = segDef.createEntryField("oprtyp");
        efOprtyp.setVisible(false);
        
        efUserallowed  = segDef.createEntryField("userallowed");
        efUserallowed.setVisible(false);
        
        efStduntpak  = segDef.createEntryField("stduntpak");
        efStduntpak.setVisible(false);
        
        efMandte         = segDef.createEntryField("mandte");
        efMandte.setVisible(false);
        
        efTmpagePflnam  = segDef.createEntryField("tmpage_pflnam");
        efTmpagePflnam.setVisible(false);
        
        efCatchUnttyp  = segDef.createEntryField("catch_unttyp");
        efCatchUnttyp.setVisible(false);
        
        efUnused         = segDef.createEntryField("unused");
        efUnused.setVisible(false);

        efRcvflg         = segDef.createEntryField("rcvflg");
        efRcvflg.setVisible(false);
        
        efDstAssetTyp  = segDef.createEntryField("dst_asset_typ");
        efDstAssetTyp.setVisible(false);
        
        efDtyStmpTrkflg = segDef.createEntryField("dty_stmp_trk_flg");
        efDtyStmpTrkflg.setVisible(false);
        
        efDtyStmpFlg   = segDef.createEntryField("dty_stmp_flg");
        efDtyStmpFlg.setVisible(false);
        
        _efLoadAttr1Flg    = segDef.createEntryField("load_attr1_flg");
        _efLoadAttr1Flg.setVisible(false);
        
        _efLoadAttr2Flg    = segDef.createEntryField("load_attr2_flg");
        _efLoadAttr2Flg.setVisible(false);
        
        _efLoadAttr3Flg    = segDef.createEntryField("load_attr3_flg");
        _efLoadAttr3Flg.setVisible(false);
        
        _efLoadAttr4Flg    = segDef.createEntryField("load_attr4_flg");
        _efLoadAttr4Flg.setVisible(false);
        
        _efLoadAttr5Flg    = segDef.createEntryField("load_attr5_flg");
        _efLoadAttr5Flg.setVisible(false);
        
        // The baseline status that InvstsActions compares a changed status against. validate sets
        // it from the default receive status, and both aging paths move it to the aged status when
        // new_invsts is not blank.
        efDefRcvSts = segDef.createEntryField("def_rcvsts");
        efDefRcvSts.setVisible(false);
        
        efValidateFail = segDef.createEntryField("ValidateFail");
        efValidateFail.setVisible(false);
        
        frmMain.setTitle("ttlRcvWoOrd");
        
        // Created hidden. onFormEntry shows it and makes it required only when
        // INIT_POLICIES.is3plinstalled is "Y". When that policy is "N", an empty client is filled
        // with "----".
        efClientId = segDef.createEntryField("client_id","LblClientId");
        efClientId.setVisible(false);
        actClientId = new ClientIdActions(); 
        efClientId.addWidgetAction(actClientId);
        
        // The required flag set here is overridden in onFormEntry, which makes the load optional.
        // An empty entry therefore reaches LodnumActions, which generates a number.
        efLodnum = segDef.createEntryField("lodnum","LblLodnum");
        efLodnum.setEnabled(true);
        efLodnum.setVisible(true);
        efLodnum.setEntryRequired(true);        
        actLodnum = new LodnumActions(); 
        efLodnum.addWidgetAction(actLodnum);
         
        // Made optional in onFormEntry like the load field. An empty location is replaced by the
        // device code, once in StoLocActions and again in onFormExit.
        efStoLoc = segDef.createEntryField("stoloc","LblStoLoc");
        efStoLoc.setEnabled(true);
        efStoLoc.setVisible(true);
        efStoLoc.setEntryRequired(true);
        actStoLoc = new StoLocActions(); 
        efStoLoc.addWidgetAction(actStoLoc);
        
        efPrtnum = segDef.createEntryField("prtnum","LblPrtnum");
        efPrtnum.setEnabled(true);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(true);
        actPrtnum = new PrtnumActions(); 
        efPrtnum.addWidgetAction(actPrtnum);
        
        // Stays disabled until validate finds both a date code and an aging profile for the part.
        // For date code "B" it then becomes required.
        efAgePflnam = segDef.createEntryField("age_pflnam","LblAgepfl");
        efAgePflnam.setEnabled(false);
        efAgePflnam.setVisible(true);
        efAgePflnam.setEntryRequired(false);
        actAgePflnam = new AgePflnamActions(); 
        efAgePflnam.addWidgetAction(actAgePflnam);
        
        // If Over key is selected, then enter a footprint.
        // Only accept entries that validate in the prtftp table.
        
        efFtpcod = segDef.createEntryField("ftpcod","LblFtpcod");
        // Display-only by default. FkeyOverCommand makes it enterable and required, and validate
        // returns it to display-only when the part is entered again.
        efFtpcod.setEnabled(false);
        efFtpcod.setVisible(true);
        efFtpcod.setEntryRequired(false);
        actFtpcod = new FtpcodActions(); 
        efFtpcod.addWidgetAction(actFtpcod);
        
        // No enable, visible or required settings are made here, so this field keeps whatever
        // defaults createEntryField gives it.
        efRcvqty = segDef.createEntryField("rcvqty","LblRcvqty");
        actRcvqty = new RcvqtyActions(); 
        efRcvqty.addWidgetAction(actRcvqty);
        
        // Created without a label key, unlike the fields around it, and required on entry.
        efRcvuom = segDef.createEntryField("rcvuom");
        efRcvuom.setEnabled(true);
        efRcvuom.setVisible(true);
        efRcvuom.setEntryRequired(true);
        actRcvuom = new RcvuomActions(); 
        efRcvuom.addWidgetAction(actRcvuom);
        
        // Disabled here. onFormEntry enables it and makes it required only when the rf status
        // change flag is "1".
        efInvsts = segDef.createEntryField("invsts","LblInvsts");
        efInvsts.setEnabled(false);
        efInvsts.setVisible(true);
        efInvsts.setEntryRequired(false);
        actInvsts = new InvstsActions(); 
        efInvsts.addWidgetAction(actInvsts);
        
        // Hidden result field. RcvuomActions fills it with the footprint detail untqty multiplied
        // by the received quantity. onFormExit reads it back as RECEIVE_WITHOUT_ORDER.untqty for
        // the threshold check and serial capture.
        efUntqty = segDef.createEntryField("untqty");
        efUntqty.setEnabled(false);
        efUntqty.setVisible(false);
        efUntqty.setEntryRequired(false);
        
        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setText("*");
        
        // Commands
        
        cmdFkeyItmDtl     = new FkeyItmDtlCommand();
        // Each command is created hidden, registered with the form, then bound to its key
        // constant. The same three steps repeat for all six commands.
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

      	cmdFkeyPrtftpDsp    = new FkeyPrtftpDspCommand();
        cmdFkeyPrtftpDsp.setVisible(false);
        frmMain.bind(cmdFkeyPrtftpDsp);
        cmdFkeyPrtftpDsp.bind(WMDConstants.VK_FKEY_PRTFTP_DSP);

        // The default cancel command is removed, so leaving through the back key goes through
        // FkeyBackCommand, which also deletes pending asset adjustment rows for the load.
        frmMain.unbind(frmMain.getCancelCommand());
        
        cmdFkeyBack        = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        
        cmdFkeyDone       = new FkeyDone();
        cmdFkeyDone.setVisible(false);
        frmMain.bind(cmdFkeyDone);
        cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);


        cmdFkeyOver       = new FkeyOverCommand();
        cmdFkeyOver.setVisible(false);
        frmMain.bind(cmdFkeyOver);
        cmdFkeyOver.bind(WMDConstants.VK_FKEY_OVER);
        
        // The default refresh command is removed from the form as well.
        frmMain.unbind(frmMain.getRefreshCommand());
        
        cmdFkeyQtyCapture = new FkeyUoMCommand();
        cmdFkeyQtyCapture.setVisible(false);
        // Starts disabled. Only the quantity and uom field handlers turn it on.
        cmdFkeyQtyCapture.setEnabled(false);
        frmMain.bind(cmdFkeyQtyCapture);
        cmdFkeyQtyCapture.bind(WMDConstants.VK_FKEY_UOM);
        
    }

    /**
     * Hands control to the form. All further work happens in the widget actions and commands wired
     * in the constructor.
     */
    public void run()throws XInvalidState, XInvalidRequest, XInvalidArg,
                            XFailedRequest, XFormAlreadyOnStack
    {
        frmMain.interact();        
    }
        
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');                  
        }

        /**
         * Removes pending asset rows for the current load, then clears the load and leaves the
         * form.
         */
        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            int retStatus = 0;
          
            try 
            { 
                retStatus = 0;
                // Deletes the rf_invasset_adj rows written for this device, global.wh_id and load.
                // catch(-1403) inside the command absorbs the no-rows case, so an empty match is
                // not reported. Single quotes in the load are doubled so the value stays inside
                // its literal: AB'C becomes AB''C.
                session.executeDSQL(" [ delete from rf_invasset_adj    where devcod = '" + display.getVariable("global.devcod") + "'     and wh_id  = '" + display.getVariable("global.wh_id") + "'     and lodnum = '" + efLodnum.getText().replace("'", "''") + "'] catch(-1403)");
            }
            catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
            
            // Any other failure only shows the error message. The form still goes back.
            if (retStatus != 0) { frmMain.displayErrorMessage(); }

            // The load is cleared before formBack, so a later pass through this form does not
            // start from the old load.
            efLodnum.clear();
            frmMain.formBack();
        }        
    }
    
    private class FkeyDone extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyDone()
        {
        		super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');                        
        }

        /**
         * Opens PUTAWAY_LOAD. No values are set here; PUTAWAY_LOAD.tmpstoloc is set earlier by
         * onFormEntry and StoLocActions.
         */
        @Override
        public void execute(IContainer _container) throws NullPointerException, ClassNotFoundException, 
                                                          XFormAlreadyOnStack, XInvalidState,
                                                          XInvalidRequest, XInvalidArg, XFailedRequest,
                                                          MocaException        	  
        {         	  
            AFormLogic newFrm = null ;
            newFrm = display.createFormLogic("PUTAWAY_LOAD");
            newFrm.run();
        }        
    }        	
    
    private class FkeyOverCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyOverCommand()
        {
            super("cmdFkeyOver", "FkeyOver", "lblFkeyOver", '3');
        }
        
        /**
         * Makes the footprint enterable and required so a footprint other than the default can be
         * chosen.
         */
        @Override
        public void execute(IContainer _container)
        {
            // The footprint becomes enterable and required.
                        
           efFtpcod.setEnabled(true);
           efFtpcod.setVisible(true);
           efFtpcod.setEntryRequired(true);
           
           // An ovrflg of "1" tells validate to lock the footprint again when the part is entered
           // again.
           efOvrflg.setText("1");
           // Disables itself so a second press has no effect until validate enables it again.
           cmdFkeyOver.setEnabled(false); 
         
           frmMain.resetMessageLine();
           
            // In this class CMtfUtil.length is compared with 0 and 1 as an empty or non-empty
            // test. Focus moves to the footprint only when a part has been entered.
            if (CMtfUtil.length(efPrtnum) == 1) { efFtpcod.setFocus(); }        
        }    
    }

    private class FkeyPrtftpDspCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyPrtftpDspCommand()
        {
            super("cmdFkeyPrtftpDsp", "FkeyPrtftpDsp", "lblFkeyDsp", '5');
        }

        /**
         * Shows the footprints of the current part through PRTFTPDISP.
         */
        @Override
        public void execute(IContainer _container) throws NullPointerException, ClassNotFoundException,
                                                          XFormAlreadyOnStack, XInvalidState,
                                                          XInvalidRequest, XInvalidArg, XFailedRequest,
                                                          MocaException
        {
            AFormLogic newFrm = null;
            
            // Does nothing when the part field is empty.
            if (CMtfUtil.length(efPrtnum) == 1)
            {
                display.setVariable("PRTFTPDISP.prtnum", efPrtnum.getText());
                // Passes efClientId as prt_client_id. ClientIdActions and validate copy the client
                // id into efPrtClientId, so after either has run the two fields hold the same
                // text.
                display.setVariable("PRTFTPDISP.prt_client_id", efClientId.getText());
                display.setVariable("PRTFTPDISP.ftpcod", efFtpcod.getText());
                newFrm = display.createFormLogic("PRTFTPDISP", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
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

        /**
         * Opens ITEM_DETAIL for the current part.
         */
        @Override
        public void execute(IContainer _container) throws NullPointerException, ClassNotFoundException,
                                                          XFormAlreadyOnStack, XInvalidState,
                                                          XInvalidRequest, XInvalidArg, XFailedRequest,
                                                          MocaException
        {
            // The form logic is created first and the ITEM_DETAIL variables are set afterwards but
            // before run. The part client comes from efPrtClientId, and the part goes into
            // ITEM_DETAIL.prt_num.
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());
            newForm.run();
        }
    }

    private class FkeyUoMCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyUoMCommand()
        {
            super("cmdFkeyQtyCapture", "FkeyUoM", "lblFkeyQuantityCapture", '9');
        }

        // Takes over the unit of measure and quantity returned by QUANTITY_CAPTURE.
        private void setFieldsFromQuantityCapture()
        {
            // Set before the fields are written, so any later footprint reload through
            // setFootPrintData keeps this uom instead of the footprint's receive uom.
            flagForQtyCapture = true;
            efRcvuom.setText(display.getVariable("QUANTITY_CAPTURE.retuomcod"));
            efRcvqty.setText(display.getVariable("QUANTITY_CAPTURE.retuntqty"));
        }

        @Override
        public void execute(IContainer container) throws NullPointerException, ClassNotFoundException,
                                                         XFormAlreadyOnStack, XInvalidState,
                                                         XInvalidRequest, XInvalidArg, XFailedRequest,
                                                         MocaException
        {
            AFormLogic newFrm = null;
            // Passes part, part client, current uom, footprint and current quantity. The uom is
            // sent twice, as uomcod and tempuomcod. Example: rcvqty "2" with uom "CS" goes out as
            // tempqty "2" and tempuomcod "CS".
            display.setVariable("QUANTITY_CAPTURE.prtnum", efPrtnum.getText());
            display.setVariable("QUANTITY_CAPTURE.prt_client_id", efPrtClientId.getText());
            display.setVariable("QUANTITY_CAPTURE.uomcod", efRcvuom.getText());
            display.setVariable("QUANTITY_CAPTURE.ftpcod", efFtpcod.getText());
            display.setVariable("QUANTITY_CAPTURE.tempqty", efRcvqty.getText());
            display.setVariable("QUANTITY_CAPTURE.tempuomcod", efRcvuom.getText());
            newFrm = display.createFormLogic("QUANTITY_CAPTURE", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            // Runs after QUANTITY_CAPTURE returns, copying retuomcod and retuntqty into the uom
            // and quantity fields.
            setFieldsFromQuantityCapture();
        }
    }

    private class AgePflnamActions extends CWidgetActionAdapter
    {
        /**
         * Checks the aging profile and re-derives the inventory status from the part's dates and
         * that profile. It returns false only through reenter, when the profile lookup fails.
         */
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            MocaResults rs                                = session.getGlobalMocaResults();
            int retStatus                                 = 0;
            
            // When the profile is empty nothing is checked and the method returns true.
            if (efAgePflnam.getText().length() > 0)
            {
                // Grouping is (E or M, with a non-empty profile) or B. The profile test is already
                // true inside this block, so the lookup runs for codes E, M and B. For any other
                // code retStatus stays 0 and the profile passes without a lookup.
                if (   (efDteCod.getText().equals("E") || efDteCod.getText().equals("M"))
                        && efAgePflnam.getText().length() > 0
                    || efDteCod.getText().equals("B"))
                {
                    try 
                    { 
                        rs = null; 
                        retStatus = 0;
                        rs = session.executeDSQL(" list aging profiles   where age_pflnam = '" + efAgePflnam.getText() + "' ");
                    }
                    catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
                }
                
                // Any error from "list aging profiles" rejects the profile and asks for it again.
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
                    
                    // B and M read the manufacturing date, E reads the expiration date. Each uses
                    // the lot, supplier lot, origin and revision from the IDENTIFY_PART variables.
                    // onFormEntry clears those variables, so they carry values only after
                    // IDENTIFY_PART has filled them.
                    if ("B".equals(efDteCod.getText()) || "M".equals(efDteCod.getText()))
                    {
                        rs = session.executeDSQL(""
                             + " get manufacturing date into :mandte "
                             + " where client_id='" + efClientId.getText() + "'"
                             + "   and prt_client_id='" + efPrtClientId.getText() + "'"
                             + "   and prtnum='" + efPrtnum.getText() + "'"
                             + "   and orgcod='" + display.getVariable("IDENTIFY_PART.orgcod") + "'"
                             + "   and lotnum='" + display.getVariable("IDENTIFY_PART.lotnum") + "'"
                             + "   and sup_lotnum='" + display.getVariable("IDENTIFY_PART.sup_lotnum") + "'"
                             + "   and revlvl='" + display.getVariable("IDENTIFY_PART.revlvl") + "'"
                             + "   and wh_id = '" + display.getVariable("global.wh_id") + "'");
                    }
                    else if ("E".equals(efDteCod.getText()))
                    {
                        rs = session.executeDSQL(""
                             + " get expiration date into :expire_dte "
                             + " where client_id='" + efClientId.getText() + "'"
                             + "   and prtnum='" + efPrtnum.getText() + "'"
                             + "   and orgcod='" + display.getVariable("IDENTIFY_PART.orgcod") + "'"
                             + "   and lotnum='" + display.getVariable("IDENTIFY_PART.lotnum") + "'"
                             + "   and sup_lotnum='" + display.getVariable("IDENTIFY_PART.sup_lotnum") + "'"
                             + "   and revlvl='" + display.getVariable("IDENTIFY_PART.revlvl") + "'"
                             + "   and wh_id = '" + display.getVariable("global.wh_id") + "'");
                    }
                }
                catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
                
                // Results are taken only when a command ran and succeeded. For other date codes rs
                // stays null.
                if (rs != null && retStatus == 0) 
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();          
                }
                
                // The status lookup runs only when the date step did not fail. B and M pass
                // efMandte plus IDENTIFY_PART.moca_expire_dte; E passes only the expiration date.
                if (   retStatus == 0 
                    && efAgePflnam.getText().length() > 0) 
                {
                    try
                    { 
                        rs = null; 
                        retStatus = 0;
                        if ("B".equals(efDteCod.getText()) || "M".equals(efDteCod.getText()))
                        {
                            rs = session.executeDSQL(""
                                   + " get inventory status into :cur_invsts, :new_invsts "
                                   + " where mandte='" + efMandte.getText() + "'"
                                   + "   and age_pflnam='" + efAgePflnam.getText() + "'"
                                   + "   and expire_dte = '" + display.getVariable("IDENTIFY_PART.moca_expire_dte") + "'"
                                   + "   and client_id='" + efClientId.getText() + "' ");
                        }
                        else if ("E".equals(efDteCod.getText()))
                        {
                            rs = session.executeDSQL(""
                                   + " get inventory status into :cur_invsts,  :new_invsts "
                                   + " where expire_dte='" + display.getVariable("IDENTIFY_PART.moca_expire_dte") + "'"
                                   + "   and age_pflnam='" + efAgePflnam.getText() + "'"
                                   + "   and client_id='" + efClientId.getText() + "' ");
                        }
                    }
                    catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
                    
                    if (rs != null && retStatus == 0) 
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();          
                    }
                    
                    if (efNewInvsts.getText() != null && !efNewInvsts.getText().trim().isEmpty())
                    {
                        // Example: new_invsts "Q" sets both the shown and the default status to
                        // "Q". A blank new_invsts puts the default status back into the field.
                        efInvsts.setText(efNewInvsts.getText());
                        efDefRcvSts.setText(efInvsts.getText());
                    }
                    else
                    {
                        efInvsts.setText(efDefRcvSts.getText());
                    }
                }
            }
            
            return true;
        }
    }

    private class ClientIdActions extends CWidgetActionAdapter
    {
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            int retStatus = 0;
            
            try 
            { 
                retStatus = 0;
                // The client must have a row in client. An error from the query, as on a missing
                // row, rejects the entry.
                session.executeDSQL(" [select 'x' from client    where client_id = '" + efClientId.getText() + "'] ");
            }
            catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
            
            if (retStatus != 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidClientId");
                return CMtfUtil.reenter("");
            }
            
            // Copied so the part, footprint and status queries that filter on prt_client_id use
            // the client just entered.
            efPrtClientId.setText(efClientId.getText());
            return true;
        }
    }
    
    private class RcvqtyActions extends CWidgetActionAdapter
    {
        @Override
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            // Enabled on entry so the capture key can fill quantity and uom while this field is
            // active.
            cmdFkeyQtyCapture.setEnabled(true);

            result = false;
            // Reloads the footprint values for the footprint now in efFtpcod. On failure
            // setFootPrintData has already beeped and prompted, and false is returned without the
            // remaining setup.
            result = setFootPrintData();

            if(result != true)
            {
                return result;
            }
            if (CMtfUtil.verify(efDspprt.getText(), "1") == 1) 
            {
               efDspprt.setText("0");
               efStduntpak.setText(efUntpak.getText());
               efStduntcas.setText(efUntcas.getText());
               efStduntpal.setText(efUntpal.getText());
               efStdrcvuom.setText(efRcvuom.getText());
               efWrkuntpak.setText(efUntpak.getText());
               efWrkuntcas.setText(efUntcas.getText());
               efWrkuntpal.setText(efUntpal.getText());
               // lorflg starts at "0" and becomes "1" when any of lot, supplier lot, origin or
               // revision is tracked. onFormExit runs IDENTIFY_PART when it is "1".
               efLorflg.setText("0");

               // Reset the lot detail fields of IDENTIFY_PART; those the part
               // tracks are enabled again below.

               if (display.getEntryField("IDENTIFY_PART.lotnum") != null) { display.getEntryField("IDENTIFY_PART.lotnum").setEnabled(false); }
               // Each IDENTIFY_PART field access is guarded by a null check on
               // display.getEntryField, repeated per call. Example: lotflg "1" and orgflg "0" end
               // with lotnum enabled and required, orgcod visible but disabled, and lorflg "1".
               if (display.getEntryField("IDENTIFY_PART.lotnum") != null) { display.getEntryField("IDENTIFY_PART.lotnum").setVisible(true); }
               if (display.getEntryField("IDENTIFY_PART.lotnum") != null) { display.getEntryField("IDENTIFY_PART.lotnum").setEntryRequired(false); }

               if (display.getEntryField("IDENTIFY_PART.sup_lotnum") != null) { display.getEntryField("IDENTIFY_PART.sup_lotnum").setEnabled(false); }
               if (display.getEntryField("IDENTIFY_PART.sup_lotnum") != null) { display.getEntryField("IDENTIFY_PART.sup_lotnum").setVisible(true); }
               if (display.getEntryField("IDENTIFY_PART.sup_lotnum") != null) { display.getEntryField("IDENTIFY_PART.sup_lotnum").setEntryRequired(false); }              
                              
               if (display.getEntryField("IDENTIFY_PART.orgcod") != null) { display.getEntryField("IDENTIFY_PART.orgcod").setEnabled(false); }
               if (display.getEntryField("IDENTIFY_PART.orgcod") != null) { display.getEntryField("IDENTIFY_PART.orgcod").setVisible(true); }
               if (display.getEntryField("IDENTIFY_PART.orgcod") != null) { display.getEntryField("IDENTIFY_PART.orgcod").setEntryRequired(false); }
               
               if (display.getEntryField("IDENTIFY_PART.revlvl") != null) { display.getEntryField("IDENTIFY_PART.revlvl").setEnabled(false); }
               if (display.getEntryField("IDENTIFY_PART.revlvl") != null) { display.getEntryField("IDENTIFY_PART.revlvl").setVisible(true); }
               if (display.getEntryField("IDENTIFY_PART.revlvl") != null) { display.getEntryField("IDENTIFY_PART.revlvl").setEntryRequired(false); }

               // If efLotflg = 1, then activate identify_part.lotnum
               
               if (CMtfUtil.verify(efLotflg.getText(), "1") == 1)
               {
                  if (display.getEntryField("IDENTIFY_PART.lotnum") != null) { display.getEntryField("IDENTIFY_PART.lotnum").setEnabled(true); }
                  if (display.getEntryField("IDENTIFY_PART.lotnum") != null) { display.getEntryField("IDENTIFY_PART.lotnum").setVisible(true); }
                  if (display.getEntryField("IDENTIFY_PART.lotnum") != null) { display.getEntryField("IDENTIFY_PART.lotnum").setEntryRequired(true); }
                  
                  efLorflg.setText("1");
               }
               
               // Compared with String.equals, so the text must be exactly "1"; the other flags
               // here are compared with CMtfUtil.verify.
               if (efSupLotflg.getText().equals("1") )
               {                 
                  if (display.getEntryField("IDENTIFY_PART.sup_lotnum") != null) { display.getEntryField("IDENTIFY_PART.sup_lotnum").setEnabled(true); }
                  if (display.getEntryField("IDENTIFY_PART.sup_lotnum") != null) { display.getEntryField("IDENTIFY_PART.sup_lotnum").setVisible(true); }
                  if (display.getEntryField("IDENTIFY_PART.sup_lotnum") != null) { display.getEntryField("IDENTIFY_PART.sup_lotnum").setEntryRequired(true); }              
                  
                  efLorflg.setText("1");
               }

                       
               if (CMtfUtil.verify(efOrgflg.getText(), "1") == 1) 
               {
                  if (display.getEntryField("IDENTIFY_PART.orgcod") != null) { display.getEntryField("IDENTIFY_PART.orgcod").setEnabled(true); }
                  if (display.getEntryField("IDENTIFY_PART.orgcod") != null) { display.getEntryField("IDENTIFY_PART.orgcod").setVisible(true); }
                  if (display.getEntryField("IDENTIFY_PART.orgcod") != null) { display.getEntryField("IDENTIFY_PART.orgcod").setEntryRequired(true); }
                  
                  efLorflg.setText("1");
               }
                       
               if (CMtfUtil.verify(efRevflg.getText(), "1") == 1) 
               {
                  if (display.getEntryField("IDENTIFY_PART.revlvl") != null) { display.getEntryField("IDENTIFY_PART.revlvl").setEnabled(true); }
                  if (display.getEntryField("IDENTIFY_PART.revlvl") != null) { display.getEntryField("IDENTIFY_PART.revlvl").setVisible(true); }
                  if (display.getEntryField("IDENTIFY_PART.revlvl") != null) { display.getEntryField("IDENTIFY_PART.revlvl").setEntryRequired(true); }
                  
                  efLorflg.setText("1");
               }                       
               
               // The supplier number is only required when the supplier flag is set.
               
               if (display.getEntryField("IDENTIFY_PART.supnum") != null) { display.getEntryField("IDENTIFY_PART.supnum").setEnabled(false); }
               // The supplier number field is first reset to disabled and optional, then enabled
               // and required when supflg is "1". Unlike the other flags, supflg does not change
               // lorflg.
               if (display.getEntryField("IDENTIFY_PART.supnum") != null) { display.getEntryField("IDENTIFY_PART.supnum").setVisible(true); }
               if (display.getEntryField("IDENTIFY_PART.supnum") != null) { display.getEntryField("IDENTIFY_PART.supnum").setEntryRequired(false); }
               
               if (CMtfUtil.verify(efSupflg.getText(), "1") == 1) 
               { 
                  if (display.getEntryField("IDENTIFY_PART.supnum") != null) { display.getEntryField("IDENTIFY_PART.supnum").setEnabled(true); }
                  if (display.getEntryField("IDENTIFY_PART.supnum") != null) { display.getEntryField("IDENTIFY_PART.supnum").setVisible(true); }
                  if (display.getEntryField("IDENTIFY_PART.supnum") != null) { display.getEntryField("IDENTIFY_PART.supnum").setEntryRequired(true); }
               }
            }        
           
            // Runs after the footprint reload, which may have set the receive uom, so a GTIN uom
            // found by validate takes its place. It applies once because the flag is reset here.
            if (CMtfUtil.verify(efResetuomforaltprt.getText(), "1") == 1) 
            {
                efRcvuom.setText(efAltprtuom.getText());
                efResetuomforaltprt.setText("0");
            }
            
            return true;
        } 
        
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // A compare result of -1 means the quantity is below "1", so "0" is rejected and the
            // field must be entered again. In that case the capture key stays enabled.
            if (CMtfUtil.compare(efRcvqty.getText(), "1") == -1) 
            {
                    display.beep();
                    frmMain.promptMessageAnyKey("errQtyMustBePostive");
                    return CMtfUtil.reenter("");
            }
            else
            {            
                cmdFkeyQtyCapture.setEnabled(false);
                return true;
            }
        }
    }
    
    private class RcvuomActions extends CWidgetActionAdapter
    {
        @Override
        public boolean onFieldEntry(IInteractiveWidget ef) throws Exception
        {
            efRcvuom.getText();
  
            cmdFkeyQtyCapture.setEnabled(true);
            
            return true;
        }
        
        @Override         
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            MocaResults rs                                = session.getGlobalMocaResults();
            int retStatus 				                  = 0;
            
                // Disabled before any check, so a rejected uom leaves the capture key off until
                // the field is entered again.
                cmdFkeyQtyCapture.setEnabled(false);
                
                // verify returns 1 on a match, so a uom of exactly "--" is rejected.
                if (CMtfUtil.verify(efRcvuom.getText(), "--") == 1) 
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidUomcod");
                    return CMtfUtil.reenter("");
                }
                
                try 
                { 
                    rs = null; 
                    retStatus = 0;
                    // The uom must have a prtftp_dtl row for this part, client, global.wh_id and
                    // footprint. An error from the command counts as not found.
                    rs = session.executeDSQL(" [select 'X' from prtftp_dtl   where prtnum = '" + efPrtnum.getText() + "'    and prt_client_id = '" + efPrtClientId.getText()  + "'    and wh_id = '" + display.getVariable("global.wh_id") + "'    and uomcod = '" + efRcvuom.getText() + "'    and ftpcod = '" + efFtpcod.getText() + "']");
                }
                catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
            
                if (retStatus != 0) 
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidUomcod");
                    return CMtfUtil.reenter("");
                }
                
                // frmaftidn is set to "INV_ADJUST" once the uom has passed the footprint check.
                efFrmaftidn.setText("INV_ADJUST");
                    
                try 
                { 
                    rs = null; 
                    retStatus = 0;
                    // This query succeeds only when the uom is the pallet-flagged detail row of
                    // the current footprint.
                    rs = session.executeDSQL(" [select 'X' from dual    where '" + efRcvuom.getText() + "'    in (select uomcod from prtftp_dtl          where pal_flg = 1           and prtnum = '" + efPrtnum.getText() + "'          and prt_client_id = '" + efPrtClientId.getText() + "'          and wh_id = '" + display.getVariable("global.wh_id") + "'          and ftpcod = '" + efFtpcod.getText() + "')]");
                }
                catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }

                // A pallet unit of measure allows only a single load.
                if (retStatus == 0) 
                { 
                    // A compare result of 1 means more than "1". With a pallet uom, rcvqty "2"
                    // gives errNoMultipleLoads, while rcvqty "1" passes.
                    if (CMtfUtil.compare(efRcvqty.getText(), "1") == 1) 
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errNoMultipleLoads");
                        return CMtfUtil.reenter("");
                    }
                }
                   
                // verify with "" returning 0 means the footprint is not empty. Without a
                // footprint, efUntqty keeps its earlier value.
                if (CMtfUtil.verify(efFtpcod.getText(), "") == 0) 
                {
                    try 
                    { 
                        rs = null; 
                        retStatus = 0;
                        // Example: the CS detail row has untqty 12 and rcvqty is 3, so the query
                        // returns 36 and efUntqty becomes "36". rs.next() moves onto the row
                        // before getInt reads it.
                        rs = session.executeDSQL(" [select untqty * " + efRcvqty.getText() + " untqty     from prtftp_dtl      where prtnum = '" + efPrtnum.getText() + "'     and prt_client_id = '" + efPrtClientId.getText() + "'     and ftpcod = '" + efFtpcod.getText() + "'     and uomcod = '" + efRcvuom.getText() + "'     and wh_id = '" + display.getVariable("global.wh_id") + "' ]");
                        rs.next();
                    }
                    catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
                    
                    // On failure efUntqty keeps its previous value, and that value is what
                    // IDENTIFY_SUB and checkUntQty receive below.
                    if (rs != null && retStatus == 0) 
                    {
                        efUntqty.setText(Integer.toString(rs.getInt("untqty")));
                    } 
                }             
                                 
                display.setVariable("IDENTIFY_SUB.scqty", efWrkuntcas.getText());
                display.setVariable("IDENTIFY_SUB.totqty", efUntqty.getText());
                // checkUntQty gets the load level, the wrk case count, the unit quantity and the
                // IDENTIFY_SUB.numsub field that onFormEntry reset to "0".
                wmdMtf.checkUntQty(efLodlvl.getText(), efWrkuntcas.getText(), efUntqty.getText(), display.getEntryField("IDENTIFY_SUB.numsub"));
                
                try 
                { 
                    rs = null; 
                    retStatus = 0;
                    rs = session.executeDSQL(" [select 'X' from dual    where MOD(" + efUntqty.getText() + ", " + efUomqty.getText() + ") = 0 ]");
                }
                catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
            
            return true;
        }
    }
    
    private class FtpcodActions extends CWidgetActionAdapter
    {
        @Override 
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            result = false;
            result = setFootPrintData();
            
            return result;
        }
            
    }
    
    private class StoLocActions extends CWidgetActionAdapter
    {
        /**
         * Location entry itself runs no checks.
         */
        @Override
        public boolean onFieldEntry(IInteractiveWidget ef) throws Exception
        {	
               return true;
        }           
        
        @Override
        public boolean onFieldExit(IInteractiveWidget ef) throws Exception
        {
            // If no location was entered, the device code is used as the location.
            if (efStoLoc.getLength() == 0)
            {
               // The device code is published to RECEIVE_WITHOUT_ORDER_REF.stoloc and
               // PUTAWAY_LOAD.tmpstoloc, then the field is cleared. Example: devcod "RF07" sets
               // both variables to "RF07" and leaves the field blank.
               efStoLoc.setText(display.getVariable("global.devcod"));
               String stoloc = efStoLoc.getText();
               
               display.setVariable("RECEIVE_WITHOUT_ORDER_REF.stoloc", stoloc);
               display.setVariable("PUTAWAY_LOAD.tmpstoloc", stoloc);

               efStoLoc.clear();
            }
                        
            return true;
        }           
    }
    
    private class LodnumActions extends CWidgetActionAdapter
    {               
        /**
         * Resolves the load: generates one for an empty field, or validates an entered one against
         * existing inventory and the length policies. Then, when asset categories are enabled, it
         * captures and records asset data for the load.
         */
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs                                = session.getGlobalMocaResults();
            int retStatus 				                     = 0;
            
            if (CMtfUtil.length(efLodnum) == 0) 
            { 
                // There is no load number entered, so we generate one.
                efLodnumgen.setText("1");
                // The counter named by numcod "lodnum" is the one passed to "generate next
                // number".
                efNumcod.setText("lodnum");
                
                try 
                { 
                    rs = null; 
                    retStatus = 0;
                    rs = session.executeDSQL(" generate next number into :lodnum   where numcod='" + efNumcod.getText() + "' ");
                }
                catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
                
                // A generation failure shows the error, stores errGeneratingLoadNumber in
                // ERROR_LOGOUT.errstr, clears the load and runs ERROR_LOGOUT.
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errGeneratingLoadNumber");
                    display.setVariable("ERROR_LOGOUT.errstr", "errGeneratingLoadNumber");
                    efLodnum.clear();
                    newFrm = display.createFormLogic("ERROR_LOGOUT");
                    newFrm.run();
                }
                
                if (rs != null && retStatus == 0) 
                {
                    // On success, CMtfUtil.getResults takes up the global results of the generate
                    // command, which returns into :lodnum.
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
            }
            else if (CMtfUtil.length(efLodnum) == 1) 
            {
                // Indicate we're using the currently entered value.
                efLodnumgen.setText("0");
                
                try 
                { 
                    rs = null; 
                    retStatus = 0;
                    // "validate new load number" checks the entered load for global.wh_id. A
                    // failure shows the command's error message, clears the load and asks for it
                    // again.
                    rs = session.executeDSQL(" validate new load number   where lodnum='" + efLodnum.getText() + "'" + 
                        "   and wh_id = '" + display.getVariable("global.wh_id") + "' ");
                }
                catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
                
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    efLodnum.clear();
                    return CMtfUtil.reenter("");
                }
                else
                {
                    try 
                    { 
                        rs = null; 
                        retStatus = 0;
                        // A matching invdtl dtlnum rejects the value with errLodnumExists. This
                        // branch returns false instead of calling reenter.
                        rs = session.executeDSQL("" + 
                           " [select dtlnum from invdtl " + 
                           "    where dtlnum = '" + efLodnum.getText() + "'] ");
                    }
                    catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
                    
                    if (retStatus == 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errLodnumExists");
                        return false;
                    }
                    // With casidn_flg "0", the value is also checked against invsub subnum, and
                    // the area flags come from invlod by lodnum. With any other value it is
                    // checked against invlod lodnum, and the area flags come from invsub by
                    // subnum.
                    if (CMtfUtil.verify(display.getVariable("INIT_POLICIES" + ".casidn_flg"), "0") == 1)
                    {
                        try 
                        { 
                            rs = null; 
                            retStatus = 0;
                            rs = session.executeDSQL("" + 
                                " [select subnum from invsub " + 
                                "    where subnum = '" + efLodnum.getText() + "'] ");
                        }
                        catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }

                        if (retStatus == 0)
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey("errLodnumExists");
                            return false;
                        }
                        
                        try 
                        { 
                            rs = null; 
                            retStatus = 0;
                            rs = session.executeDSQL("" + 
                                " [select aremst.arecod, aremst.expflg, aremst.adjflg " + 
                                "    into :arecod, :expflg, :adjflg " + 
                                "  from invlod, locmst, aremst " +    
                                "   where invlod.stoloc = locmst.stoloc " +    
                                "     and invlod.wh_id = locmst.wh_id " +    
                                "     and locmst.arecod = aremst.arecod " +    
                                "     and locmst.wh_id = aremst.wh_id " +    
                                "     and invlod.lodnum = '" + efLodnum.getText() + "']");
                        }
                        catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
                    }
                    else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES" + ".casidn_flg"), "0") == 0)
                    {
                        try 
                        { 
                            rs = null; 
                            retStatus = 0;
                            rs = session.executeDSQL("" + 
                                " [select lodnum from invlod " + 
                                "    where lodnum = '" + efLodnum.getText() + "']");
                        }
                        catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }

                        if (retStatus == 0)
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey("errLodnumExists");
                            return false;
                        }
                        
                        try 
                        { 
                            rs = null; 
                            retStatus = 0;
                            rs = session.executeDSQL("" +  
                                " [select aremst.arecod, aremst.expflg, aremst.adjflg " +  
                                "    into :arecod, :expflg, :adjflg " +
                                "  from invsub, invlod, locmst, aremst " +  
                                "   where invlod.stoloc = locmst.stoloc " +  
                                "     and invlod.wh_id = locmst.wh_id " +  
                                "     and locmst.arecod = aremst.arecod " +  
                                "     and locmst.wh_id = aremst.wh_id " +  
                                "     and invsub.lodnum = invlod.lodnum " + 
                                "     and invsub.subnum = '" + efLodnum.getText() + "']");
                        }
                        catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
                    }

                    // retStatus is 0 here only when the area query found the load, so this test
                    // decides whether the load already exists in an area.
                    if (rs != null && retStatus == 0) 
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                    
                    // An existing load outside an expiration or adjustment area cannot be used.
			           if (retStatus == 0) 
			           {
      	          		  // An existing load is rejected with errLodnumExists when neither expflg
      	          		  // nor adjflg is "1". With either flag set it goes on to the length
      	          		  // checks. Example: an area with expflg "0" and adjflg "1" passes.
      	          		  if (CMtfUtil.verify(efExpflg.getText(), "1") == 0) 
      	          		  {
                            if (CMtfUtil.verify(efAdjflg.getText(), "1") == 0) 
      	          			   {
      	          				   display.beep();
      	          			   	frmMain.promptMessageAnyKey("errLodnumExists");
      	          			   	return false;
      	          			   }
			   
      	          		  }            
         		      }
    
                    // compareLength gives 1 when the entry is longer than lodmax and -1 when it is
                    // shorter than lodmin. Example: with lodmin 5, "L12" is rejected as too short.
                    // Both cases ask for the load again.
                    if (CMtfUtil.compareLength(efLodnum.getText(), display.getVariable("INIT_POLICIES.lodmax")) == 1) 
                    {
                       display.beep();
                       frmMain.promptMessageAnyKey("errLodnumTooLong");
                       
                       return CMtfUtil.reenter("");    
       			      }
                    else if (CMtfUtil.compareLength(efLodnum.getText(), display.getVariable("INIT_POLICIES.lodmin")) == -1) 
                    {
                       display.beep();
                       frmMain.promptMessageAnyKey("errLodnumTooShort");
                       
                       return CMtfUtil.reenter("");    
                    }
                }
            }
            
            // The asset steps run when inventory_asset_cat_enabled is not "0", for generated and
            // entered loads alike.
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.inventory_asset_cat_enabled"), "0") == 0)
            {
                // Asset capture is skipped when INV_ADJUST.cntmod is "3".
                if (CMtfUtil.verify(display.getVariable("INV_ADJUST.cntmod"), "3") == 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(" get translated inventory identifier  where id = '"+efLodnum.getText()+"'");
                    }
                    catch(MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
                    
                    // When the identifier lookup fails, asset capture runs: pending
                    // rf_invasset_adj rows for this load are removed, then ASSET_IDENTIFY runs in
                    // "IA" mode.
                    if (retStatus != 0)
                    {
                        try
                        { 
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(" [delete from rf_invasset_adj " +
                                                     "  where devcod = '" + display.getVariable("global.devcod") + "' " +
                                                     "   and wh_id  = '" + display.getVariable("global.wh_id") + "' " +
                                                     "   and lodnum = '" + efLodnum.getText() + "'] catch(-1403)");
                        }
                        catch(MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }

                        if (retStatus != 0) { frmMain.displayErrorMessage(); }                        
                         
                        display.setVariable("ASSET_IDENTIFY.mode", "IA");
                        newFrm = display.createFormLogic("ASSET_IDENTIFY", MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                        
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(" [select 1 from rf_invasset_adj " +
                                                     "  where asset_id = '"+display.getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_id")+"']");
                        }
                        catch (MocaException mocaEx) { retStatus  = mocaEx.getErrorCode(); }
                        
                        // If the asset_id captured in CAPTURE_SER_ASSET_INFORMATION already has an
                        // rf_invasset_adj row, the load is rejected and focus goes back to it.
                        if (retStatus == 0)
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey("errAssetIdExists");
                            efLodnum.setFocus();
                            return false;
                        }
                    }
                }
                
                // These copies run whenever asset categories are enabled, including after a
                // successful lookup. The variables are cleared at the end of this block, so they
                // carry new values only when ASSET_IDENTIFY has run again.
                efDstAssetTyp.setText(display.getVariable("ASSET_IDENTIFY.asset_typ"));
            
                _efLoadAttr1Flg.setText(display.getVariable("ASSET_IDENTIFY.load_attr1_flg"));
                _efLoadAttr2Flg.setText(display.getVariable("ASSET_IDENTIFY.load_attr2_flg"));
                _efLoadAttr3Flg.setText(display.getVariable("ASSET_IDENTIFY.load_attr3_flg"));
                _efLoadAttr4Flg.setText(display.getVariable("ASSET_IDENTIFY.load_attr4_flg"));
                _efLoadAttr5Flg.setText(display.getVariable("ASSET_IDENTIFY.load_attr5_flg"));

                // A row is written only when an asset type was captured. A write failure shows the
                // error, and the load is still accepted.
                if (CMtfUtil.length(efDstAssetTyp)== 1)
                {
                   try 
                   { 
                       rs = null; 
                       retStatus = 0;
                       rs = session.executeDSQL(" write rf inventory asset adjust " +
               " where asset_typ  = '"+display.getVariable("ASSET_IDENTIFY.asset_typ")+"' "+
               "   and adr_id     = '"+display.getVariable("ASSET_IDENTIFY.adr_id")+"' "+
               "   and src_adr_id = '"+display.getVariable("ASSET_IDENTIFY.src_adr_id")+"' "+
               "   and client_id  = '"+display.getVariable("ASSET_IDENTIFY.client_id")+"' "+
               "   and asset_num  = '"+efLodnum.getText()+"' "+
               "   and lodnum     = '"+efLodnum.getText()+"' "+
               "   and asset_stat = '"+display.getVariable("ASSET_IDENTIFY.asset_stat")+"' "+
               "   and idnqty     = '"+display.getVariable("ASSET_IDENTIFY.idnqty")+"' "+
               "   and asset_id   = '"+display.getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_id")+"' "+
               "   and asset_tag  = '"+display.getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_tag")+"' "+
               "   and ser_num    = '"+display.getVariable("CAPTURE_SER_ASSET_INFORMATION.ser_num")+"' "+
               "   and man_id     = '"+display.getVariable("CAPTURE_SER_ASSET_INFORMATION.man_id")+"' "+
               "   and model      = '"+display.getVariable("CAPTURE_SER_ASSET_INFORMATION.model")+"' "+
               "   and purch_dte  = '"+display.getVariable("CAPTURE_SER_ASSET_INFORMATION.purch_dte")+"' "+
               "   and warranty_dte = '"+display.getVariable("CAPTURE_SER_ASSET_INFORMATION.warranty_dte")+"' "+
               "   and devcod     = '"+display.getVariable("global.devcod")+"' " +
               "   and wh_id      = '"+display.getVariable("global.wh_id")+"'");
                   }
                   catch (MocaException mocaEx) { retStatus  = mocaEx.getErrorCode(); }
                   if(retStatus != 0)
                   {
                       frmMain.displayErrorMessage();
                   }
                }
                   
                //clear the global asset id and asset identify fields in
                //the display after use in this form
                
                display.clearField("ASSET_IDENTIFY.asset_typ");
                // Clearing these variables after use keeps asset data from this load out of the
                // next one.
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
            }
            
            return true;
        }           
    }

    private class InvstsActions extends CWidgetActionAdapter
    {
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            MocaResults rs                                = session.getGlobalMocaResults();
            int retStatus                                 = 0;
            boolean polFlg                                = false;
            
            // A change away from the default status may be restricted by role.
            if (!efInvsts.getText().equals(efDefRcvSts.getText()))
            {
                // The STATUS-ROLE policy is read for global.wh_id, and rtnum1 of 1 turns the role
                // check on. A policy failure is thrown again as a new exception with the same
                // error code.
                try
                {
                    Policy commitPolicy = PolicyUtils.getPolicy("INVENTORY-MANAGEMENT", "CONFIGURATION", "STATUS-ROLE",
                                                                display.getVariable("global.wh_id"));
                    if (commitPolicy.getRtNum1() == 1)
                    {
                        polFlg = true;
                    }
                }
                catch (MocaException policyEx) { throw new MocaException(policyEx.getErrorCode()); }
                
                if (polFlg)
                {
                    try
                    {
                        // A true retstatus means the user may not move from the default to the
                        // chosen status. The status is then put back and false is returned.
                        // Example: default "A", chosen "H", refused, so the field shows "A" again.
                        // Errors from this command are caught, and the check continues.
                        rs = session.executeDSQL(""
                              + " validate role status change "
                              + "    where user_id = '" + display.getVariable("global.usr_id") + "' "
                              + "      and frm_invsts = '" + efDefRcvSts.getText() + "' "
                              + "      and to_invsts = '" + efInvsts.getText() + "' ");
                        rs.next();
                        if (rs.getBoolean("retstatus"))
                        {
                            frmMain.promptMessageAnyKey("err12001");
                            efInvsts.setText(efDefRcvSts.getText());
                            return false;
                        }
                    }
                    catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
                }
            }
            
            try 
            { 
                rs = null; 
                retStatus = 0;
                // The status must be an invsts code in codmst and must not be the rtstr1 value of
                // the HOLD-PROCESSING / MISCELLANEOUS / HOLD-CODE policy for global.wh_id.
                rs = session.executeDSQL(""
                      + " [select colnam "
                      + "    from codmst "
                      + "   where colnam = 'invsts' "
                      + "     and codval = '" + efInvsts.getText() + "'"
                      + "     and not exists "
                      + "         (select 1 "
                      + "            from poldat_view "
                      + "           where polcod = 'HOLD-PROCESSING'"
                      + "             and polvar = 'MISCELLANEOUS'"
                      + "             and polval = 'HOLD-CODE'"
                      + "             and wh_id = '" + display.getVariable("global.wh_id") + "'"
                      + "             and rtstr1 = '" + efInvsts.getText() + "')]");
            }
            catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
            
            if (retStatus != 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidInvsts");
                return CMtfUtil.reenter("");
            }
            
            // Runs when a date code and a profile are set and the chosen status differs from
            // new_invsts, for which verify returns 0.
            if (   efDteCod.getText().length() > 0
                && efAgePflnam.getText().length() > 0
                && CMtfUtil.verify(efInvsts.getText(), efNewInvsts.getText()) == 0)
            {
                try 
                { 
                    rs = null; 
                    retStatus = 0;
                    rs = session.executeDSQL(" [select * from agepfl    where age_pflnam='" + efAgePflnam.getText() + "'    and invsts='" + efInvsts.getText() + "']");
                }
                catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
                
                if (rs != null && retStatus == 0) 
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                
                // If the status is not listed in agepfl for the profile, the C|R|A prompt decides.
                // "R" restores new_invsts and returns false, "A" returns false with the chosen
                // status kept, and any other answer accepts the status.
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessage("dlgInvstsOutsideAgepflRDT", "C|R|A");
                    
                    if (display.getSession().getGlobalVar("promptresult").equals("R"))
                    {
                        efInvsts.setText(efNewInvsts.getText());
                        return false;
                    }
                    if (display.getSession().getGlobalVar("promptresult").equals("A"))
                    {
                        return false;
                    }
                }
            }
            
            return true;
        }
    }

    private class ReceiveWithoutOrderActions extends CWidgetActionAdapter
    {
        /**
         * Resets the form and display state for a new receipt, reads the policies that shape the
         * fields, and sets focus according to how the form was reached.
         */
        @Override
        public boolean onFormEntry(IForm _frm) throws Exception 
        { 
            MocaResults rs                                 = session.getGlobalMocaResults();
	         int retStatus 				         		       = 0;

            // A location still held from an earlier pass is published before the field may be
            // cleared below.
            if(!efStoLoc.getText().isEmpty())
            {
                display.setVariable("PUTAWAY_LOAD.tmpstoloc", efStoLoc.getText());
            }        
    
	         efClientId.clear();
            efPrtnum .clear();
            efLodnum.clear();
            efRcvqty.clear();
            efFtpcod.clear();
             
            // A location equal to the device code is the placeholder that StoLocActions or
            // onFormExit put there, so it is cleared, as is any location when arriving from
            // UNDIR_MENU.
            if ("UNDIR_MENU".equals(display.getVariable("INIT_POLICIES.prvfrm")) 
                  || efStoLoc.getText().equals(display.getVariable("global.devcod"))) 
            {
               efStoLoc.clear();
            }
            
            if ("UNDIR_MENU".equals(display.getVariable("INIT_POLICIES.prvfrm")))
            {
               efStoLoc.setFocus();
            }
            else
            {
               efLodnum.setFocus();
            }
            
            efPrtnumInd.setVisible(false);
            
            // With the cancel flag "1", the form is cleared, the part indicator text is set back
            // to "*", and formReturn is called.
            if (CMtfUtil.verify(efCancelFlg.getText(), "1") == 1) 
            {
               frmMain.clearForm();
               efPrtnumInd.setText("*");
               frmMain.formReturn();
            }
            
            efUserallowed.setText("1");
           
           // prvfrm is set here, so the next entry takes the UNDIR_MENU path only if another form
           // sets it back.
           display.setVariable("INIT_POLICIES.prvfrm", "RECEIVE_WITHOUT_ORDER");
 
	        try 
           { 
                retStatus = 0;
                rs = session.executeDSQL("" +  
                  " [select rtnum1 " + 
                  " from poldat_view "   + 
                  " where polcod = 'IDENTIFY' "    +
                  " and polvar = 'MISCELLANEOUS' "  +
                  " and wh_id = '" + display.getVariable("global.wh_id") + "' " +
                  " and polval = 'MAX-IDENTICAL-LOADS']"); 
                rs.next();
                // Only the first row's rtnum1 is read. An exception from the policy query is
                // caught without setting retStatus.
                efMaxidn.setText(rs.getString("rtnum1")); 
            }
            catch (MocaException mocaEx) 
            { 
            }
            
            if (rs != null && retStatus == 0) 
            {
               retStatus = CMtfUtil.getResults(display);
               rs = session.getGlobalMocaResults();          
            }
            
            // Without 3PL a blank client id gets the default client.
            
            if (   CMtfUtil.length(efClientId) == 0
                && CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "N") == 1) 
            { 
                // "----" is the client value used when 3PL is off and no client was entered.
                efClientId.setText("----"); 
            }
            
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1) 
            { 
                efClientId.setEnabled(true);
		          efClientId.setVisible(true);
		          efClientId.setEntryRequired(true);
                efClientId.setFocus();  
            }
      
            // The shared helper's work area and work-in-progress flag are reset for the new
            // receipt.
            wmdMtf.clearWorkInvArea();
            wmdMtf.setWorkInProgress("0");     
      
            // Clears IDENTIFY_PART values left from the previous receipt; the date and status
            // commands of the aging steps read these.
            display.clearField("IDENTIFY_PART.lotnum");
            display.clearField("IDENTIFY_PART.sup_lotnum");
            display.clearField("IDENTIFY_PART.orgcod");
            display.clearField("IDENTIFY_PART.revlvl");
            display.clearField("IDENTIFY_PART.expire_dte");
            display.clearField("IDENTIFY_PART.moca_expire_dte");
            display.clearField("IDENTIFY_PART.mandte");
            display.clearField("IDENTIFY_PART.moca_mandte");
            display.clearField("IDENTIFY_PART.udiaClause");

            if (display.getEntryField("IDENTIFY_PART.lotnum") != null) { display.getEntryField("IDENTIFY_PART.lotnum").setEnabled(false); }
            if (display.getEntryField("IDENTIFY_PART.lotnum") != null) { display.getEntryField("IDENTIFY_PART.lotnum").setVisible(true); }
            if (display.getEntryField("IDENTIFY_PART.lotnum") != null) { display.getEntryField("IDENTIFY_PART.lotnum").setEntryRequired(false); }
            
            if (display.getEntryField("IDENTIFY_PART.sup_lotnum") != null) { display.getEntryField("IDENTIFY_PART.sup_lotnum").setEnabled(false); }
            if (display.getEntryField("IDENTIFY_PART.sup_lotnum") != null) { display.getEntryField("IDENTIFY_PART.sup_lotnum").setVisible(true); }
            if (display.getEntryField("IDENTIFY_PART.sup_lotnum") != null) { display.getEntryField("IDENTIFY_PART.sup_lotnum").setEntryRequired(false); }
            
            if (display.getEntryField("IDENTIFY_PART.orgcod") != null) { display.getEntryField("IDENTIFY_PART.orgcod").setEnabled(false); }
            if (display.getEntryField("IDENTIFY_PART.orgcod") != null) { display.getEntryField("IDENTIFY_PART.orgcod").setVisible(true); }
            if (display.getEntryField("IDENTIFY_PART.orgcod") != null) { display.getEntryField("IDENTIFY_PART.orgcod").setEntryRequired(false); }
            
            if (display.getEntryField("IDENTIFY_PART.revlvl") != null) { display.getEntryField("IDENTIFY_PART.revlvl").setEnabled(false); }
            if (display.getEntryField("IDENTIFY_PART.revlvl") != null) { display.getEntryField("IDENTIFY_PART.revlvl").setVisible(true); }
            if (display.getEntryField("IDENTIFY_PART.revlvl") != null) { display.getEntryField("IDENTIFY_PART.revlvl").setEntryRequired(false); }
            
	         // numsub "0", prcsub "1" and prclod "1" start the sub-load and next-load counters for
	         // a fresh receipt.
	         display.setVariable("IDENTIFY_SUB.numsub", "0");
            display.setVariable("IDENTIFY_SUB.prcsub", "1");
            
            display.setVariable("IDENTIFY_NEXT_LOAD.prclod", "1");

            cmdFkeyOver.setEnabled(false);
            // Over stays disabled until validate accepts a part. Back is usable from the start.
            cmdFkeyBack.setEnabled(true);

            efStoLoc.setEnabled(true);         
            efStoLoc.setVisible(true);
            // Location and load are optional so that empty values reach their defaults. Part and
            // uom are required.
            efStoLoc.setEntryRequired(false);
            
            efLodnum.setEnabled(true);         
            efLodnum.setVisible(true);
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
                // The flag is read for global.usr_id and global.locale_id with opt_typ "O".
                rs = session.executeDSQL("" +  
                  "get rf status change flag " + 
                  "  where usr_id = '" + display.getVariable("global.usr_id") + "'" + 
                  "    and locale_id = '" + display.getVariable("global.locale_id") + "'" + 
                  "    and opt_typ = '" + "O" + "'");
			   }
            catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
			   
			   if (rs != null && retStatus == 0) 
			   {
    		       // Only the first row is read. The status field is then opened only when this
    		       // command succeeded and returned "1".
    		       rs.next();
    		            		       
			      efTolstschgflg.setText(rs.getString("tolstschgflg"));         
               rs = session.getGlobalMocaResults();
			   } 
              
            // The inventory status may only be changed if the user is allowed to.
            if (   retStatus == 0 
                  && CMtfUtil.verify(efTolstschgflg.getText(), "1") == 1) 
            { 
               efInvsts.setEnabled(true);
               efInvsts.setVisible(true);               
               efInvsts.setEntryRequired(true);
            }
        
            // The Over and lot-entry flags start at "0". The std receive uom is cleared so
            // quantity entry copies it again.
            efOvrflg.setText("0");
        
            efLorflg.setText("0");

            efStdrcvuom.clear();
            
            // When the load number is kept, it is shown but not enterable.
            
            if (CMtfUtil.verify(efSavelodnum.getText(), "1") == 1) 
            {
               // A kept load is shown but locked, and the part-derived fields keep their values.
               efLodnum.setEnabled(false);
               efLodnum.setVisible(true);
               efLodnum.setEntryRequired(false);
            } 
            else if (CMtfUtil.verify(efSavelodnum.getText(), "1") == 0)
            {
               // Otherwise the load and every part-derived field are cleared for a fresh start.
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
            } 
            
            // The location can only be entered if an area allows non-FWI receiving.
	         try 
		      { 
               // Looks for any area of global.wh_id with rcvwo_non_fwiflg = 1. An error, such as
               // no matching row, disables the location field; it stays enabled when the query
               // returns a row.
               retStatus = 0;
               rs = session.executeDSQL(""
                 + "[select 1 "
                 + "   from dual "
                 + "  where exists "
                 + "        (select 1 "
                 + "           from aremst "
                 + "          where rcvwo_non_fwiflg = 1 "
                 + "            and wh_id            = '" + display.getVariable("global.wh_id") + "')]");
  			   } 
  		      catch (MocaException mocaEx) 
            { 
			    retStatus = mocaEx.getErrorCode();
               
               efStoLoc.setEnabled(false);
            } 
      	
        return true;
        }
        
        /**
         * Completes the receipt: fills a missing location and load, runs the threshold check, then
         * opens each follow-up form that the part's flags call for, ending at
         * RECEIVE_WITHOUT_ORDER_REF.
         */
        @Override
        public boolean onFormExit(IForm _frm) throws Exception 
        {
            // Without an entered location the device code is used.
             
            if (efStoLoc.getText() == null || efStoLoc.getText().isEmpty())
            {
               // The device code is used here in the same way as StoLocActions uses it on an empty
               // field exit.
               efStoLoc.setText(display.getVariable("global.devcod"));
            }

            // Without an entered load number (the menu starts at the location) one is generated, as on an empty entry.
            if (CMtfUtil.length(efLodnum) == 0)
            {
               // The load handler is called directly, so number generation and asset capture run
               // here exactly as on an empty field exit. Its return value is not checked.
               actLodnum.onFieldExit(efLodnum);
            }

    		     AFormLogic newFrm = null;
    		     MocaResults rs                                = session.getGlobalMocaResults();
    		     int retStatus 				                     = 0;
       
            try 
    			   { 
    			       rs = null; 
    			       retStatus = 0;
    			       // Threshold check for the part, client, untqty and user, all read through
    			       // RECEIVE_WITHOUT_ORDER variables. inv_adj_qty is inserted without quotes,
    			       // as a number.
    			       rs = session.executeDSQL("" +
    			            " validate inventory adjustment for threshold" +
                       "   where wh_id         = '" + display.getVariable("global.wh_id") + "'" + 
                       "    and prtnum        = '" + display.getVariable("RECEIVE_WITHOUT_ORDER.prtnum") + "'" +
                       "    and prt_client_id = '" + display.getVariable("RECEIVE_WITHOUT_ORDER.prt_client_id") + "'" +
                       "    and inv_adj_qty   = " + display.getVariable("RECEIVE_WITHOUT_ORDER.untqty") +  
                       "     and usr_id        = '" + display.getVariable("global.usr_id") + "'");
    			   }
    		   catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }

               if (rs != null && retStatus == 0) 
               {
                 retStatus = CMtfUtil.getResults(display);
                 rs = session.getGlobalMocaResults();
               }
               
                // A failure shows the error message. On success, userallowed is copied from the
                // results and later decides serial capture.
                if (retStatus != 0) 
                { 
                    frmMain.displayErrorMessage(); 
                }
                else if (retStatus == 0)
                { 
                    efUserallowed.setText(CMtfUtil.getValue(rs, "userallowed")); 
                }            
            
                // IDENTIFY_PART receives the duty stamp tracking flag before any of its runs
                // below.
                display.setVariable("IDENTIFY_PART.dty_stmp_trk_flg" , efDtyStmpTrkflg.getText());
                
                // The three checks are independent, so IDENTIFY_PART can run more than once.
                // Example: lorflg "1", date code "E" and supflg "1" run it three times.
                if (CMtfUtil.verify(efLorflg.getText(), "1") == 1) 
                {
                   newFrm = display.createFormLogic("IDENTIFY_PART");
                   newFrm.run();
                }

                if (   efDteCod.getText() != null
	                && efDteCod.getText().length() > 0)
                {
                   newFrm = display.createFormLogic("IDENTIFY_PART");
                   newFrm.run();
                }
                
                if (efSupflg.getText().equals("1") )
                {                 
                   newFrm = display.createFormLogic("IDENTIFY_PART");
                   newFrm.run();
                }

                // Catch code "R" with load level "L" runs IDENTIFY_PART again. Any other catch
                // code clears the catch quantity. "R" with another level does neither.
                if (CMtfUtil.verify(efCatchCod.getText(), "R") == 1)
                {
                    if (CMtfUtil.verify(efLodlvl.getText(), "L") == 1)
                    {
                        newFrm = display.createFormLogic("IDENTIFY_PART");
                        newFrm.run();
                    }
                }  
                else if (CMtfUtil.verify(efCatchCod.getText(), "R") == 0) 
                {
                    efCatchQty.clear();
                }
                
                // UDIA_DISPLAY runs when getUdia().isRequired reports true for the part, client
                // and global.wh_id, or when customs is installed and duty stamps are tracked. Its
                // variables are set after creation and before run.
                if (   wmdMtf.getUdia().isRequired(
                               efPrtnum.getText(), 
                               efPrtClientId.getText(), 
                               display.getVariable("global.wh_id"),"")
                    || (display.getVariable("INIT_POLICIES.iscustomsinstalled").equalsIgnoreCase("Y") &&
                            efDtyStmpTrkflg.getText().equalsIgnoreCase("1")))
                {
                   newFrm = display.createFormLogic("UDIA_DISPLAY", MtfConstants.EFlow.SHOW_FORM);
                   
                   display.setVariable("UDIA_DISPLAY.untqty", efUntqty.getText());
                   display.setVariable("UDIA_DISPLAY.invtid", efLodnum.getText());
                   display.setVariable("UDIA_DISPLAY.prtnum", efPrtnum.getText());
                   display.setVariable("UDIA_DISPLAY.prt_client_id", efPrtClientId.getText());
                   display.setVariable("UDIA_DISPLAY.prevForm", "RECEIVE_WITHOUT_ORDER");
                   display.setVariable("UDIA_DISPLAY.displayMode", "0");
                   display.setVariable("UDIA_DISPLAY.dty_stmp_trk_flg", efDtyStmpTrkflg.getText());
                   newFrm.run();
                }
                                 
                // Load levels other than "L" go through IDENTIFY_SUB with remqty "0".
                if (CMtfUtil.verify(efLodlvl.getText(), "L") == 0) 
                {	
                   display.setVariable("IDENTIFY_SUB.remqty", "0");
                   newFrm = display.createFormLogic("IDENTIFY_SUB");
                   newFrm.run();
                }          
                
                if (CMtfUtil.verify(efLodlvl.getText(), "L") == 1)
                {
                    // For "L" loads, userallowed "0" sends the receipt to PRCS_SER_NUM_CAP. It
                    // passes the wrk pallet, case and pack counts, the catch quantity, and untqty
                    // as rcvqty, with seradd "1".
                    if (CMtfUtil.verify(efUserallowed.getText(), "0") == 1) 
                    {
                        display.setVariable("PRCS_SER_NUM_CAP.lodlvl", display.getVariable("RECEIVE_WITHOUT_ORDER.lodlvl"));
                        display.setVariable("PRCS_SER_NUM_CAP.lodnum", display.getVariable("RECEIVE_WITHOUT_ORDER.lodnum"));
                        display.setVariable("PRCS_SER_NUM_CAP.prtnum", display.getVariable("RECEIVE_WITHOUT_ORDER.prtnum"));      
                        display.setVariable("PRCS_SER_NUM_CAP.prt_client_id", display.getVariable("RECEIVE_WITHOUT_ORDER.prt_client_id"));        
                        display.setVariable("PRCS_SER_NUM_CAP.cur_frm_typ", "INBOUND");
                        
                        display.setVariable("PRCS_SER_NUM_CAP.untpal", display.getVariable("RECEIVE_WITHOUT_ORDER.wrkuntpal"));
                        display.setVariable("PRCS_SER_NUM_CAP.untcas", display.getVariable("RECEIVE_WITHOUT_ORDER.wrkuntcas"));
                        display.setVariable("PRCS_SER_NUM_CAP.untpak", display.getVariable("RECEIVE_WITHOUT_ORDER.wrkuntpak"));
                        display.setVariable("PRCS_SER_NUM_CAP.catch_qty", display.getVariable("RECEIVE_WITHOUT_ORDER.catch_qty"));
                        display.setVariable("PRCS_SER_NUM_CAP.rcvqty", display.getVariable("RECEIVE_WITHOUT_ORDER.untqty"));
                        display.setVariable("PRCS_SER_NUM_CAP.seradd", "1");
                        newFrm = display.createFormLogic("PRCS_SER_NUM_CAP", MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                    }
                }  
      
            // Every path without an exception ends here. prev_form is set before
            // RECEIVE_WITHOUT_ORDER_REF runs, and the method returns false after that form comes
            // back.
            display.setVariable("RECEIVE_WITHOUT_ORDER_REF.prev_form", "RECEIVE_WITHOUT_ORDER");
            newFrm = display.createFormLogic("RECEIVE_WITHOUT_ORDER_REF");
            newFrm.run();
            
            return false;
        }
    }
    
    private class PrtnumActions extends CWidgetActionAdapter
    {        
        /**
         * Entering the part field drops a kept load number, making the load enterable and optional
         * again.
         */
        @Override
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            if (CMtfUtil.verify(efSavelodnum.getText(), "1") == 1 )
            {
                efSavelodnum.setText("0");
                efLodnum.setEnabled(true);
                efLodnum.setVisible(true);
                efLodnum.setEntryRequired(false);
            }    
            
            return true;
        }
        
        /**
         * Clears values derived from the previous part, then, for a GS1-enabled field, parses the
         * barcode and validates the part. The result decides whether the entry is accepted.
         */
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            boolean retFlg                                = true;
            
            // Every value derived from the previous part is cleared first, so a new or rejected
            // part cannot leave old footprint, quantity or catch values behind. supflg resets to
            // "0", and a quantity-capture uom is no longer kept.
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
            efUomqty.clear();
            efDspuom.clear();
            efCatchCod.clear();
            efCatchQty.clear();
            efCatchUnttyp.clear();
            efSupflg.setText("0");
            flagForQtyCapture = false;

            if (efPrtnum.isGs1Enabled())
            {
                try
                {
                    // Reads the bar_code_tmpl_id of the default template (def_flg = 1), using only
                    // the first row.
                    MocaResults barCodRes = session.executeDSQL("[select bar_code_tmpl_id "
                            + "   from bar_code_tmpl "
                            + "  where def_flg = 1]");
                    barCodRes.next();

                    // Lot number may have been disabled by com.belberen.wmd.mtfutil.gs1.CGs1Values
                    // if the lot number was found in the barcode, enable it back
                    efLotnum.setEnabled(true);
                    efLotnum.setVisible(true);

                    CGs1Values gs1 = new CGs1Values(frmMain, segDef, efPrtnum.getGs1Value(),
                                    barCodRes.getString("bar_code_tmpl_id"));
                    if (gs1.isNothing())
                    {
                        // When the barcode holds no GS1 data, the lot field is hidden again and
                        // the part is checked by validate alone.
                        efLotnum.setEnabled(false);
                        efLotnum.setVisible(false);
                        return validate(_ef);
                    }

                    // The parsed GS1 values are stored under "gs1Key" in the session object map.
                    session.setGlobalObjMap("gs1Key", gs1);
                    
					        //Setting the quantity capture when scanning a GS1 barcode
					        HashMap<?, ?> rwoBarcodeFields = (HashMap<?,?>) session.getGlobalObjMap().get("rwoBarcodeFields");
                    // An untqty found in the scanned fields is parsed as an int and written back,
                    // so "0024" becomes "24". A non-numeric value throws NumberFormatException.
                    if (rwoBarcodeFields.get("untqty") != null)
                    {
                        int scanRcvqty = Integer.parseInt(rwoBarcodeFields.get("untqty").toString());			
                        efRcvqty.setText(Integer.toString(scanRcvqty));
                    }
						
                    // When continueGs1 returns false, the stored key is removed and the exit is
                    // marked as failed.
                    if (!gs1.continueGs1(frmMain, segDef, false))
                    {
                        session.setGlobalObjMap("gs1Key", null);
                        retFlg = false;
                    }

                    efLotnum.setEnabled(false);
                    efLotnum.setVisible(false);
                    
                    if ("1".equals(efValidateFail.getText()))
                    {
                        display.setVariable("RECEIVE_WITHOUT_ORDER.ValidateFail", "0");
                        efPrtnum.setAutoAccept(false);
                    }
                    
                    // validate sets validateFlag to true. Here validate is called only when that
                    // flag is still false on this handler instance.
                    if (!validateFlag)
                    {
                        retFlg = validate(_ef);
                    }
                    if (validateFlag && prtValidateFailFlag)
                    {                                   
                        retFlg = false;
                    }
                }
                catch (MocaException e)
                {
                    // A MocaException from the template lookup or a GS1 step falls back to plain
                    // validation of the part.
                    return validate(_ef);
                }
                if(retFlg == false)
                    {retFlg = false;}
                return retFlg;
            }
            else
            {
                   // For a field without GS1, the handler returns true without calling validate.
                   return true;
            }
        }
           
        /**
         * validateFlag becomes true once validate gets past its GS1 component check, and nothing
         * in this handler sets it back. prtValidateFailFlag is read with it in onFieldExit.
         */
        private Boolean validateFlag = false;
        private Boolean prtValidateFailFlag = false;
        
        /**
         * Resolves the entered part and loads its footprint, flags and statuses into hidden
         * fields. It also sets up the aging profile, the footprint controls and the Over key. It
         * returns false after errInvalidPrtnum when the part cannot be translated or read.
         */
        public boolean validate(IInteractiveWidget _ef) throws XInvalidState, 
               XInvalidRequest, XInvalidArg, XFailedRequest, 
               XMissingObject, NullPointerException, 
               ClassNotFoundException, XFormAlreadyOnStack, MocaException
        {
            /*
             *  Any gs1 information associated with the barcode has already been set in globals
             *  returning continue to indicate the gs1 values will be used to set the corresponding entry fields
             *  long as the field is enabled.
             */
            if("1".equals(display.getVariable("global.fromGs1ComponentInB")))
            {
                 // When the GS1 component flag is "1", it is reset to "0" and the part is accepted
                 // without any lookup.
                 display.setVariable("global.fromGs1ComponentInB", "0");
                return true;
            }
            
            MocaResults rs                                = session.getGlobalMocaResults();
            int retStatus 				                  = 0;
            
            validateFlag = true;
            
            // altprtnum starts as the field text. If the translator is a CDisplayItem, its
            // getInputPrtNum value replaces it.
            efAltPrtnum.setText(efPrtnum.getText());
            
            ITranslation prtnumTranslator = efPrtnum.getTranslator();
            
            if (prtnumTranslator instanceof CDisplayItem)
            {
                efAltPrtnum.setText(((CDisplayItem) prtnumTranslator).getInputPrtNum());
            }
            
            // Take the default unit of measure from the GTIN alternate part.
           
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.defuomforgtin"), "1") == 1) 
            {                 
               // With defuomforgtin "1", a GTIN row in alt_prtmst for the alt part, part and
               // client gives the default uom. A non-empty result sets efResetuomforaltprt, and
               // quantity entry later applies the uom. An error leaves both fields unchanged.
               try 
               { 
                   String miniStatement = "" + 
                     " [select uomcod " + 
                     "    from alt_prtmst " +  
                     "   where alt_prtnum = '" + efAltPrtnum.getText() + "'" + 
                     "     and prtnum = '" + efPrtnum.getText() + "'" + 
                     "     and prt_client_id = '" + efClientId.getText()  + "'" +
                     "     and alt_prt_typ = '" + "GTIN" + "']";
                   retStatus = 0;
                   MocaResults uomRes   = session.executeDSQL(miniStatement);
                   uomRes.next();
                   efAltprtuom.setText(uomRes.getString("uomcod"));
                 if (CMtfUtil.length(efAltprtuom) == 1)
                   {
                       efResetuomforaltprt.setText("1");
                   }
               }               
               catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }           
            }         
               
            efPrtClientId.setText(efClientId.getText());            
		 
            try 
      		 { 
               String miniStatementTwo = "" + 
                      "get translated part number " +  
                      "    where inpval        = '" + efPrtnum.getText() + "' " +  
                      "      and prt_client_id = '" + efClientId.getText() + "' " +  
                      "      and wh_id         = '" + display.getVariable("global.wh_id") + "'";
      
               retStatus = 0;
               // The translated part's columns go into the tmp, date, aging and catch fields, and
               // then the form's lookup command runs. Any error in this step rejects the part.
               MocaResults transRes = session.executeDSQL(miniStatementTwo);
               transRes.next();
               efUnused.setText(transRes.getString("inpval"));
               efTmpprtnum.setText(transRes.getString("actprt"));
               efTmpprtclientid.setText(transRes.getString("prt_client_id"));
               efDteCod.setText(transRes.getString("dte_code"));
               efTmpagePflnam.setText(transRes.getString("age_pflnam"));
               efCatchCod.setText(transRes.getString("catch_cod"));
               efCatchUnttyp.setText(transRes.getString("catch_unttyp"));
            
                display.beep();                 
                frmMain.getLookupCommand().execute(frmMain);            
			  } 
		      catch (MocaException mocaEx)
			  {
      	          display.beep();
      	          frmMain.promptMessageAnyKey("errInvalidPrtnum");
      	          return false;        
               } 

           try 
		      { 
               rs = null; 
               retStatus = 0;
               // Reads the part master with its default footprint (defftp_flg = 1). Pack, case and
               // dspuom quantities pass through decode and nvl, so 0 or null becomes 1; for
               // example, no case row gives untcas "1". The pallet quantity is taken as is and can
               // come back null.
               String miniStatement = ""
                 + "    [select decode (pd3.untqty, 0, 1,"
                 + "                       nvl(pd3.untqty, 1)) untpak,"
                 + "            decode (pd2.untqty, 0, 1,"
                 + "                       nvl(pd2.untqty, 1)) untcas,"
                 + "            pd1.untqty untpal,"
                 + "            decode (pd5.untqty, 0, 1,"
                 + "                       nvl(pd5.untqty, 1)) uomqty,"
                 + "            pf.ftpcod,"
                 + "            pm.rcvsts invsts,"
                 + "            pd1.uomcod paluom,"         
                 + "            pd4.uomcod rcvuom,"
                 + "            pm.lodlvl,"                  
                 + "            pm.stkuom,"                   
                 + "            pm.dspuom,"   
                 + "            pm.lotflg,"
                 + "            pm.sup_lot_flg,"                        
                 + "            pm.orgflg,"                             
                 + "            pm.revflg,"                             
                 + "            pm.rcvflg,"
                 + "            pm.subcfg,"
                 + "            pm.scfpos,"
                 + "            pm.dtlcfg,"
                 + "            pm.dcfpos,"
                 + "            pm.dty_stmp_trk_flg"
                 + "       from prtmst_view pm"          
                 + "  left join prtftp pf"
                 + "         on pf.wh_id         = pm.wh_id"
                 + "        and pf.prtnum        = pm.prtnum"
                 + "        and pf.prt_client_id = pm.prt_client_id"
                 + "        and pf.defftp_flg    = 1"          
                 + "  left join prtftp_dtl pd1"          
                 + "         on pd1.prtnum        = pf.prtnum"
                 + "        and pd1.prt_client_id = pf.prt_client_id"
                 + "        and pd1.wh_id         = pf.wh_id"
                 + "        and pd1.ftpcod        = pf.ftpcod" 
                 + "        and pd1.pal_flg       = 1 "
                 + "  left join prtftp_dtl pd2"         
                 + "         on pd2.prtnum        = pf.prtnum"
                 + "        and pd2.prt_client_id = pf.prt_client_id"
                 + "        and pd2.wh_id         = pf.wh_id"
                 + "        and pd2.ftpcod        = pf.ftpcod"
                 + "        and pd2.cas_flg       = 1"
                 + "  left join prtftp_dtl pd3"
                 + "         on pd3.prtnum        = pf.prtnum"
                 + "        and pd3.prt_client_id = pf.prt_client_id"
                 + "        and pd3.wh_id         = pf.wh_id"
                 + "        and pd3.ftpcod        = pf.ftpcod"
                 + "        and pd3.pak_flg       = 1"                
                 + "  left join prtftp_dtl pd4"
                 + "         on pd4.prtnum        = pf.prtnum"
                 + "        and pd4.prt_client_id = pf.prt_client_id"
                 + "        and pd4.wh_id         = pf.wh_id"
                 + "        and pd4.ftpcod        = pf.ftpcod"
                 + "        and pd4.rcv_flg       = 1"                
                 + "  left join prtftp_dtl pd5"
                 + "         on pd5.prtnum        = pf.prtnum"
                 + "        and pd5.prt_client_id = pf.prt_client_id"
                 + "        and pd5.wh_id         = pf.wh_id"
                 + "        and pd5.ftpcod        = pf.ftpcod"
                 + "        and pd5.uomcod        = pm.dspuom" 
                 + "      where pm.prtnum        = '" + efPrtnum.getText() + "'"
                 + "        and pm.wh_id         = '" + display.getVariable("global.wh_id") + "'"
                 + "       and pm.prt_client_id = '" + efPrtClientId.getText() + "']"; 
               rs = session.executeDSQL(miniStatement);
               rs.next();
              
                efUntpak.setText(rs.getString("untpak"));
                efUntcas.setText(rs.getString("untcas"));
                efUntpal.setText(rs.getString("untpal"));
                efUomqty.setText(rs.getString("uomqty"));
                efFtpcod.setText(rs.getString("ftpcod"));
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
                // The sub-load and detail configuration codes and positions are passed on to
                // IDENTIFY_SUB and IDENTIFY_DTL.
                display.setVariable("IDENTIFY_SUB.cfgcod", rs.getString("subcfg"));
                display.setVariable("IDENTIFY_SUB.cfgpos", rs.getString("scfpos"));
                display.setVariable("IDENTIFY_DTL.cfgcod", rs.getString("dtlcfg"));
                display.setVariable("IDENTIFY_DTL.cfgpos", rs.getString("dcfpos"));
            }
            catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
            
            // A failure of the master query rejects the part.
            if (retStatus != 0) 
            {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidPrtnum");              
                return false;
            }
           
            try 
            { 
                rs = null; 

                String miniStatement = "" + 
                       " [select 'x' " + 
                       "    from supmst " + 
                       "   left outer join sup_prt_cnsg_ovr " +
                       "     on sup_prt_cnsg_ovr.supnum = supmst.supnum " +
                       "    and sup_prt_cnsg_ovr.client_id = supmst.client_id " +
                       "   where (supmst.trk_cnsg_cod = 'TRKALL' " +
                       "         or (supmst.trk_cnsg_cod = 'TRKPARTS ' " +
                       "         and sup_prt_cnsg_ovr.prtnum = '" + 
                               efPrtnum.getText() + "')" +
                       "      or (supmst.trk_cnsg_cod = '" + "TRKPRTSEXPT" + "'" +
                       "          and sup_prt_cnsg_ovr.prtnum is null)) " +
                       "      and sup_prt_cnsg_ovr.prt_client_id = '" + efClientId.getText() + "']"; 

               // Any supplier row that tracks consignment for this part and client sets supflg to
               // "1". An error from the command sets it to "0".
               rs = session.executeCommand(miniStatement);
               efSupflg.setText("1");

            }
            catch (MocaException mocaEx) { efSupflg.setText("0"); }
            
           try
            {
                // The default status is looked up with the current location and lot. An error is
                // thrown again with the same code. The result becomes both the shown status and
                // the baseline that InvstsActions compares against.
                rs = session.executeDSQL(""+
                      "get default inventory status for identify "+ 
                      "  where prtnum = '"+efPrtnum.getText()+"' "+ 
                      "   and prt_client_id = '"+efPrtClientId.getText()+"' "+
                      "   and client_id = '"+efClientId.getText()+"' "+ 
                      "   and stoloc = '"+efStoLoc.getText()+"' "+ 
                      "   and wh_id = '"+display.getVariable("global.wh_id")+"' "+
                      "   and lotnum = '"+efLotnum.getText()+"' ");
                rs.next();
                efInvsts.setText(rs.getString("rcvsts"));
                efDefRcvSts.setText(efInvsts.getText());

            }
            catch(MocaException e) { throw new MocaException(e.getErrorCode()); }
            
            // true means the part has no aging profile in its part listing.
            boolean isShelfLifeValid = checkShelfLifeAndAgingProfile();
            
         
            // Since the first test requires a non-empty date code, the block runs when the part
            // has a date code and checkShelfLifeAndAgingProfile found a profile. The profile from
            // the translation is then shown and enabled.
            if (efDteCod.getText().length() > 0 && (efDteCod.getText().length() <= 0 || !isShelfLifeValid))
            {
	             efAgePflnam.setText(efTmpagePflnam.getText());
                efAgePflnam.setEnabled(true);
                efAgePflnam.setVisible(true);
                
                // Only date code "B" makes the profile required; "E" and "M" leave it optional.
                if ("B".equals(efDteCod.getText()))
                {
                   efAgePflnam.setEntryRequired(true);
                }
                else
                {
                   efAgePflnam.setEntryRequired(false);
                }

	            try 
		         { 
                    rs = null; 
                    retStatus = 0;
                    
                    if ("B".equals(efDteCod.getText()) || "M".equals(efDteCod.getText()))
                    {
                      // Same date lookup as AgePflnamActions, driven by the IDENTIFY_PART
                      // variables that onFormEntry cleared.
                      rs = session.executeDSQL(""
                           + " get manufacturing date into :mandte "
                           + " where client_id='" + efClientId.getText() + "'"
                           + "   and prt_client_id='" + efPrtClientId.getText() + "'"
                           + "   and prtnum='" + efPrtnum.getText() + "'"
                           + "   and orgcod='" + display.getVariable("IDENTIFY_PART.orgcod") + "'"
                           + "   and lotnum='" + display.getVariable("IDENTIFY_PART.lotnum")
                           + "'   and sup_lotnum='" + display.getVariable("IDENTIFY_PART.sup_lotnum")
                           + "'   and revlvl='" + display.getVariable("IDENTIFY_PART.revlvl") + "'"
                           + "   and wh_id = '" + display.getVariable("global.wh_id") + "'");
                    }
                    else if ("E".equals(efDteCod.getText()))
                    {
                      rs = session.executeDSQL(""
                           + " get Expiration date into :expire_dte "
                           + " where client_id='" + efClientId.getText() + "'"
                           + "   and prtnum='" + efPrtnum.getText() + "'"
                           + "   and orgcod='" + display.getVariable("IDENTIFY_PART.orgcod") + "'"
                           + "   and lotnum='" + display.getVariable("IDENTIFY_PART.lotnum") + "'"
                           + "   and sup_lotnum='" + display.getVariable("IDENTIFY_PART.sup_lotnum") + "'"
                           + "   and revlvl='" + display.getVariable("IDENTIFY_PART.revlvl") + "'"
                           + "   and wh_id = '" + display.getVariable("global.wh_id") + "'");
                    }         
                }
                catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
                
                if (rs != null && retStatus == 0) 
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();          
                }

                
                // The status lookup uses the profile just copied from the translation, and it runs
                // only when the date step did not fail.
                if (retStatus == 0) 
                {
                   try
		             { 
                       rs = null; 
                       retStatus = 0;
                       if ("B".equals(efDteCod.getText()) || "M".equals(efDteCod.getText()))
                       {
                          rs = session.executeDSQL(""
                                 + " get inventory status into :cur_invsts,  :new_invsts "
                                 + " where mandte='" + efMandte.getText() + "'"
                                 + "   and age_pflnam='" + efAgePflnam.getText() + "'"
                                 + "   and expire_dte = '" + display.getVariable("IDENTIFY_PART.moca_expire_dte") + "'"
                                 + "   and client_id='" + efClientId.getText() + "' ");
                       }
                       else if ("E".equals(efDteCod.getText()))
                       {
                           rs = session.executeDSQL(""
                               + " get inventory status into :cur_invsts, :new_invsts "
                               + " where expire_dte='" + display.getVariable("IDENTIFY_PART.moca_expire_dte") + "'"
                               + "   and age_pflnam='" + efAgePflnam.getText() + "'"
                               + "   and client_id='" + efClientId.getText() + "' ");
                       }        
                    }
                   catch (MocaException mocaEx) { retStatus = mocaEx.getErrorCode(); }
                   
                   if (rs != null && retStatus == 0) 
                   {
                      retStatus = CMtfUtil.getResults(display);
                      rs = session.getGlobalMocaResults();          
                   } 
                   
                   // Same rule as in AgePflnamActions: a non-blank new_invsts becomes both the
                   // shown and the default status, otherwise the default is shown.
                   if(efNewInvsts.getText() != null && !efNewInvsts.getText().trim().isEmpty())
                   {
                       efInvsts.setText(efNewInvsts.getText());
                       efDefRcvSts.setText(efInvsts.getText());
                   }
                   else
                   {
                       efInvsts.setText(efDefRcvSts.getText());
                   }                	
                }                     
            }              
            else
            {
               // Without a date code, or when no aging profile was found, the profile field is
               // disabled and emptied.
               efAgePflnam.setEnabled(false);
		   		  efAgePflnam.setVisible(true);
		   		  efAgePflnam.setEntryRequired(false);          	
               efAgePflnam.clear();
            }
         
            // Undoes an earlier Over key press, so each new part starts from its default footprint
            // in display-only mode.
            if ("1".equals(efOvrflg.getText()))
            {
                efFtpcod.setEnabled(false);
                efFtpcod.setVisible(true);
                efFtpcod.setEntryRequired(false);
                efOvrflg.setText("0");
            }
                    
            // Over becomes usable only after a part has been accepted here.
            cmdFkeyOver.setEnabled(true);
            
            // Marks the footprint as newly loaded so that quantity entry copies the std and wrk
            // values.
            efDspprt.setText("1");
            efFtpcod.setFocus();
            
            return true;
        } 
    }
        
    /**
     * Loads the unit quantities and uoms of the footprint in efFtpcod for the current part and
     * client, and returns true. On a command error it prompts errInvalidFtpcod and returns false.
     * Its efDspprt flag tells RcvqtyActions to copy the new values.
     */
    private boolean setFootPrintData()
    {
        // Differs from the query in validate: prtftp is joined on the entered footprint instead of
        // the default flag, and the pallet quantity is decoded too, so a pallet row with untqty 0
        // gives untpal "1".
        try
        {
            // Load the unit quantities and units of measure of the entered footprint.
            
	         MocaResults rs                                = session.executeDSQL(""+
	            "    [select decode (pd3.untqty, " + 
	            "                       0, 1, " +
	            "                       nvl(pd3.untqty, 1)) untpak, " +
	        	"            decode (pd2.untqty, " +
	         	"                       0, 1, " +
	            "                       nvl(pd2.untqty, 1)) untcas, " +
	        	"            decode (pd1.untqty, " +
	        	"                       0, 1, " +
	            "                       nvl(pd1.untqty, 1)) untpal, " +
	        	"            decode (pd5.untqty, " +
	            "                       0, 1, " +
	            "                       nvl(pd5.untqty, 1)) uomqty, " + 
	        	"            pf.ftpcod, " +
	            "            pd1.uomcod paluom, " +
	        	"            pd4.uomcod rcvuom " +
	        	"       from prtmst_view pm " +     
	            "  left join prtftp pf " +
	            "         on pf.wh_id         = pm.wh_id " +
	            "        and pf.prtnum        = pm.prtnum "+
	        	"        and pf.prt_client_id = pm.prt_client_id "+
	        	"        and pf.ftpcod        = '"+efFtpcod.getText()+"' "+
	        	"  left join prtftp_dtl pd1 "+
	        	"         on pd1.prtnum        = pf.prtnum "+
	        	"        and pd1.prt_client_id = pf.prt_client_id "+
	            "        and pd1.wh_id         = pf.wh_id "+
	        	"        and pd1.ftpcod        = pf.ftpcod "+          
	        	"        and pd1.pal_flg       = 1  "+   
	        	"  left join prtftp_dtl pd2 "+        
	            "         on pd2.prtnum        = pf.prtnum "+
	            "        and pd2.prt_client_id = pf.prt_client_id "+
	        	"        and pd2.wh_id         = pf.wh_id "+
	        	"        and pd2.ftpcod        = pf.ftpcod "+
	            "        and pd2.cas_flg       = 1 "+
	            "  left join prtftp_dtl pd3 "+
	        	"         on pd3.prtnum        = pf.prtnum "+
	            "        and pd3.prt_client_id = pf.prt_client_id "+
	        	"        and pd3.wh_id         = pf.wh_id "+
	            "        and pd3.ftpcod        = pf.ftpcod " +
	        	"        and pd3.pak_flg       = 1 " +
	        	"  left join prtftp_dtl pd4 " +
	        	"         on pd4.prtnum        = pf.prtnum "+
	            "        and pd4.prt_client_id = pf.prt_client_id " +
	        	"        and pd4.wh_id         = pf.wh_id "+
	            "        and pd4.ftpcod        = pf.ftpcod "+
	        	"        and pd4.rcv_flg       = 1 "+
	        	"  left join prtftp_dtl pd5 "+
	        	"         on pd5.prtnum        = pf.prtnum "+
	            "        and pd5.prt_client_id = pf.prt_client_id "+
	        	"        and pd5.wh_id         = pf.wh_id "+
	        	"        and pd5.ftpcod        = pf.ftpcod "+
	        	"        and pd5.uomcod        = pm.dspuom "+ 
	        	"      where pm.prtnum         = '"+ efPrtnum.getText() +"'" +
	            "        and pm.wh_id = '" + display.getVariable("global.wh_id") + "'" +
	        	"        and pm.prt_client_id = '" + efPrtClientId.getText() + "']");
	             
	        // Only the first row is read. The footprint field is then overwritten with the code
	        // returned by the query.
	        rs.next();
	             
	        efUntpak.setText(rs.getString("untpak"));
			efUntcas.setText(rs.getString("untcas"));
			efUntpal.setText(rs.getString("untpal"));
			efUomqty.setText(rs.getString("uomqty"));		
			efFtpcod.setText(rs.getString("ftpcod"));	
			
			// A unit of measure taken from quantity capture is kept.
			if (!flagForQtyCapture)
			{
			  // Without a quantity-capture uom, the receive uom comes from the footprint's rcv_flg
			  // detail row.
			  efRcvuom.setText(rs.getString("rcvuom"));
			}
			
			// Set after a successful reload so the next quantity entry copies these values into
			// the std and wrk fields.
			efDspprt.setText("1");
			
			return true;
		        }	
		      
                catch (MocaException mocaEx) 
                {
      			   display.beep();
      			   frmMain.promptMessageAnyKey("errInvalidFtpcod");
      			   return false;
                }
            }
    
    // Returns true when the part has no aging profile.
    
    private boolean checkShelfLifeAndAgingProfile() throws MocaException
    {
        // Starts from false and becomes true only when the first row of "list parts" for the part
        // and clients has a null or blank age_pflnam. Any command error is thrown again with the
        // same code, so validate stops.
        String cmd, agePflnam;
        MocaResults rs = null;
        boolean status = false;
        cmd = "";
        agePflnam = "";
        
        cmd = "list parts "+
               " where prtnum = '"+efPrtnum.getText()+"' " + 
               "   and prt_client_id = '"+efPrtClientId.getText()+"' " +
               "   and client_id = '"+efClientId.getText()+"' ";
        try
        {
            rs = session.executeDSQL(cmd);
            rs.next();
            agePflnam = rs.getString("age_pflnam");
            if (agePflnam == null || agePflnam.trim().isEmpty())
            {
                status = true;
            }
        }
        catch (MocaException err) { throw new MocaException(err.getErrorCode()); }
        
        return status;
    }
}

package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants.EFlow;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.wmd.mtfutil.CProductPutUtil;
import com.belberen.wmd.mtfutil.CValidateAssetsUtil;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.FormUtils;

import org.apache.log4j.Logger;

/**
 * Form logic for the pickup form: confirms the pick, runs the MOCA
 * transactions it needs and routes the operator to the following form
 * (asset, service, cluster, deposit or work-form steps).
 */
public class PickupA extends AFormLogic
{

    public IEntryField efCurpckrow;
    public IEntryField efPckrowcount;
    public IEntryField efAssetId;
    public IEntryField efCatchQty;
    public IEntryField efCatchqtybp;
    public IEntryField efClientId;
    public IEntryField efCmpwrk;
    public IEntryField efCntbckFlg;
    public IEntryField efCntDoneFlg;
    public IEntryField efDestCol;
    public IEntryField efDestLoc;
    public IEntryField efDestLod;
    public IEntryField efDestSub;
    public IEntryField efDspftp;
    public IEntryField efDsploc;
    public IEntryField efDsplod;
    public IEntryField efDsplot;
    public IEntryField efDspprt;
    public IEntryField efDspprtcli;
    public IEntryField efDspqty;
    public IEntryField efDspsts;
    public IEntryField efDspuntcas;
    public IEntryField efDspuntpak;
    public IEntryField efDspuom;
    public IEntryField efDstAssetTyp;
    public IEntryField efDstlod;
    public IEntryField efDstlodbp;
    public IEntryField efFndpos;
    public IEntryField efIgnRestrict;
    public IEntryField efInvmovTyp;
    public IEntryField efInvnum;
    public IEntryField efInvtid;
    public IEntryField efInvtyp;
    public IEntryField efLoadAttr1Flg;
    public IEntryField efLoadAttr2Flg;
    public IEntryField efLoadAttr3Flg;
    public IEntryField efLoadAttr4Flg;
    public IEntryField efLoadAttr5Flg;
    public IEntryField efLodnum;
    public IEntryField efLodnump;
    public IEntryField efLotnum;
    public IEntryField efLotnumbp;
    public IEntryField efMovdtl;
    public IEntryField efMovlod;
    public IEntryField efMovlvl;
    public IEntryField efMovnewdst;
    public IEntryField efMovprt;
    public IEntryField efMovprtcli;
    public IEntryField efMovqty;
    public IEntryField efMovsub;
    public IEntryField efNxtpckfrm;
    public IEntryField efOubServAllowed;
    public IEntryField efPalletCtlFlg;
    public IEntryField efParmList;
    public IEntryField efRefloc;
    public IEntryField efResDtlnum;
    public IEntryField efRfdestflg;
    public IEntryField efRpltyp;
    public IEntryField efSavloc;
    public IEntryField efSernumCancelFlg;
    public IEntryField efSernumOutcap;
    public IEntryField efSernumPrtlmov;
    public IEntryField efSernumSublmov;
    public IEntryField efStarterPalletLod;
    public IEntryField efSupnum;
    public IEntryField efTmpstoloc;
    public IEntryField efTotPckqty;
    public IEntryField efTrknum;
    public IEntryField efUntqty;
    public IEntryField efUntqtybp;
    public IEntryField efUomcod;
    public IEntryField efWkoPick;
    public IEntryField efWrkref;
    public IEntryField efWrkrefTemp;
    public IEntryField efWrktyp;
    public IEntryField efThreshflg;
    public IEntryField efClusterListPckFlg;
    public IEntryField efCplx_flg;
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get(
            "WMDMTF");
    private Boolean serialCaptured = false;
    private String whId;
    private String devCode;
    private String usrId;
    private Boolean phyflg = false;
    private boolean str_ovrpck_rpl_flg = false;
    private boolean str_cs_ovrpck_rpl_flg = false;
    private String strPrvfrm = "";
    private boolean recalcPutaway = false;

    private static final Logger log = Logger.getLogger(PickupA.class);

    private class PickupAActions extends CWidgetActionAdapter
    {

		@Override
        public boolean onFormExit(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            String buffer = "noop";
            FormUtils.createTrailerActivity(session, efDsploc
                    .getText(), usrId, devCode, whId, "Receive");
          
            if (efDstlod.getText().equals(
                    display.getVariable("UNDIR_LIST_PICK.to_id"))
                    && "1".equals(display
                            .getVariable("INIT_POLICIES.inventory_asset_cat_enabled")))
            {
                efDstAssetTyp.setText(display
                        .getVariable("UNDIR_LIST_PICK.dst_asset_typ"));
                efAssetId.setText(display
                        .getVariable("UNDIR_LIST_PICK.asset_id"));
                display.setVariable("PICKUP_B.dst_asset_typ", efDstAssetTyp
                        .getText());
                display.setVariable("PICKUP_B.asset_id", efAssetId.getText());
            }
           
            if (efCplx_flg.getText().equals("1")
                    && (efLotnumbp.getText().equals("0") || !efLodnum.getText()
                            .isEmpty()))
            {
                buffer = "process inventory attribute change for pick";
                buffer += "     where wrkref = '" + efWrkref.getText()
                        + "'and wh_id = '"
                        + display.getVariable("global.wh_id") + "'";
                if (efLodnum.getText().length() > 0)
                {
                    buffer += " and invtid = '" + efLodnum.getText() + "'";
                }
                if (efLotnum.getText().length() > 0)
                {
                    buffer += " and lotnum = '" + efLotnum.getText() + "'";
                }
            }
            if (CMtfUtil.length(display
                    .getEntryField("UNDIR_LIST_PICK.wrkref")) == 1
                    || efClusterListPckFlg.getText().equals("1"))
            {
                efDestLod.setText(display
                        .getVariable("UNDIR_LIST_PICK.to_id"));
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("get translated inventory identifier where id = '"
                                    + efDestLod.getText()
                                    + "' and wh_id = '"
                                    + display
                                            .getVariable("global.wh_id")
                                    + "' into :dest_col, :dummy, :dummy, :dest_loc, "
                                    + ":dest_lod, :dummy, :dummy, :dest_sub");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus != 0)
                {
                    efRfdestflg.setText("1");
                    efMovnewdst.setText("1");
                }
                else if (retStatus == 0)
                {
                    if (CMtfUtil.verify(efDestCol.getText(), "stoloc") == 0
                            && CMtfUtil
                                    .verify(efDestCol.getText(), "lodnum") == 0
                            && CMtfUtil
                                    .verify(efDestCol.getText(), "subnum") == 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidDestination");
                        CMtfUtil.reenter(frmMain.getIdentifier());
                    }
                    if (CMtfUtil
                            .verify(efDestLoc.getText(), display
                                    .getVariable("global.devcod")) == 0)
                    {
                        efMovnewdst.setText("1");
                        efRfdestflg.setText("0");
                        efDestLod.clear();
                        efDestSub.clear();
                    }
                    else if (CMtfUtil.verify(efDestLoc.getText(), display
                            .getVariable("global.devcod")) == 1)
                    {
                        efMovnewdst.setText("0");
                        efRfdestflg.setText("1");
                        if (CMtfUtil.verify(efDestCol.getText(), "stoloc") == 1)
                        {
                            efDestLod.clear();
                            efDestSub.clear();
                        }
                        if (CMtfUtil.verify(efDestCol.getText(), "lodnum") == 1)
                        {
                            efDestSub.clear();
                        }
                    }
                }
                else
                {
                    efMovnewdst.setText("1");
                }
            }
            if (CMtfUtil.verify(efDsploc.getText(), "") == 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("change rf device where devcod = '"
                                    + display
                                            .getVariable("global.devcod")
                                    + "' and curstoloc = '"
                                    + efDsploc.getText()
                                    + "' and wh_id = '"
                                    + display
                                            .getVariable("global.wh_id")
                                    + "' ");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
            }
            efCntbckFlg.setText("0");
            if (CMtfUtil.length(efWrkref) == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("check count back required for pick where wrkref='"
                                    + efWrkref.getText()
                                    + "' and usr_id='"
                                    + display.getVariable("global.usr_id")
                                    + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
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
                    newFrm = display.createFormLogic("PICKUP_A");
                    newFrm.run();
                }
                efCntbckFlg.setText(CMtfUtil.getValue(rs, "cntbck_flg"));
            }
            if (efNxtpckfrm.getText().length() > 0)
            {
                if (efNxtpckfrm.getText().equals("PICKUP_B"))
                {
                    display.setVariable("PICKUP_B.wrkref", efWrkref
                            .getText());
                }
                if (display.getVariable("global.directed_mode")
                        .equals("Y")
                        && efWrkref.getLength() > 0)
                {
                    if (efUntqtybp.getText().equals("0"))
                    {
                        setFieldState("PICKUP_B.untqty", true, true, false);
                        setFieldState("PICKUP_B.uomcod", true, true, false);
                    }
                    if (efDstlodbp.getText().equals("0"))
                    {
                        setFieldState("PICKUP_B.dstlod", true, true, false);
                    }
                    if (efCatchqtybp.getText().equals("0"))
                    {
                        setFieldState("PICKUP_B.catch_qty", true, true, false);
                    }
                    if (display.getVariable("UNDIR_LIST_PICK.list_grp_id")
                            .length() > 0
                            && efClusterListPckFlg.getText().equals("1"))
                    {
                        setFieldState("PICKUP_B.catch_qty", false, false, false);
                    }
                }
                if (display.getVariable("UNDIR_LIST_PICK.list_grp_id")
                        .length() > 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("[select count(distinct list_id) listCount"
                                        + "     from pckwrk_hdr"
                                        + "    where list_grp_id = '"
                                        + display
                                                .getVariable("UNDIR_LIST_PICK.list_grp_id")
                                        + "']");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (rs.next()
                            && (int) Double.parseDouble(rs.getString("listCount")) == 1)
                    {
                        display
                                .setVariable(
                                        "PICKUP_B.dstlod",
                                        wmdMtf
                                                .getToIdMap(display
                                                        .getVariable("UNDIR_LIST_PICK.list_id")));
                        setFieldState("PICKUP_B.dstlod", false, true, false);
                    }
                    else
                    {
                        setFieldState("PICKUP_B.dstlod", false, false,
                                false);
                    }
                }
                newFrm = display.createFormLogic(efNxtpckfrm.getText());
                newFrm.run();
            }
            if (CMtfUtil.verify(efCntbckFlg.getText(), "1") == 1)
            {
                if (efLodnum.getText().isEmpty())
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("validate rf source for pick"
                                        + "    where srcloc = '"
                                        + efDsploc.getText()
                                        + "'"
                                        + "     and srclod = '"
                                        + efMovlod.getText()
                                        + "'"
                                        + "     and srcsub = '"
                                        + efMovsub.getText()
                                        + "'"
                                        + "     and srcdtl = '"
                                        + efMovdtl.getText()
                                        + "'"
                                        + "     and prtnum = '"
                                        + efMovprt.getText()
                                        + "'"
                                        + "     and prt_client_id = '"
                                        + efMovprtcli.getText()
                                        + "'"
                                        + "     and srcqty = '"
                                        + efMovqty.getText()
                                        + "'"
                                        + "     and src_catch_qty = '"
                                        + efCatchQty.getText()
                                        + "'"
                                        + "     and srcref = '"
                                        + efWrkref.getText()
                                        + "'"
                                        + "     and usr_id = '"
                                        + display.getVariable("global.usr_id")
                                        + "'"
                                        + "     and wh_id = '"
                                        + display.getVariable("global.wh_id")
                                        + "'"
                                        + "     and lotnum = '"
                                        + efLotnum.getText() + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                        frmMain.displayErrorMessage(e);
                    }
                    if (retStatus != 0)
                    {
                        if (retStatus == 11573)
                        {
                            handleRequiredScanningInvtId();
                            return false;
                        }
                        newFrm = display.createFormLogic("PICKUP_A");
                        newFrm.run();
                    }
                }
                display.setVariable("COUNT_BACK.prvfrm", "PICKUP_A");
                newFrm = display.createFormLogic("COUNT_BACK",
                        EFlow.SHOW_FORM);
                newFrm.run();
            }
            if (CMtfUtil.verify(efRefloc.getText(), "") == 0)
            {
                efDsploc.setText(efSavloc.getText());
            }
            efOubServAllowed.setText("0");
            efWkoPick.setText("0");
            display.setVariable("PRCS_UOM.mode", "0");
            newFrm = display.createFormLogic("PRCS_UOM",
                    EFlow.SHOW_FORM);
            newFrm.run();
            display.setVariable("PRCS_UOM.mode", "1");
            display.setVariable("PRCS_UOM.prtnum", efDspprt.getText());
            display.setVariable("PRCS_UOM.prt_client_id", efDspprtcli
                    .getText());
            setQtyAndUomcod(efUntqty.getText(), efUomcod.getText());
            display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
            newFrm = display.createFormLogic("PRCS_UOM",
                    EFlow.SHOW_FORM);
            newFrm.run();
            efMovqty.setText(display.getVariable("PRCS_UOM.untqty"));
            try
            {
                rs = null;
                retStatus = 0;
                rs = session
                        .executeDSQL("[select lodflg, subflg, dtlflg, lodlvl, wrktyp "
                                + "into :PRCS_SER_NUM_CAP.lodflg, "
                                + ":PRCS_SER_NUM_CAP.subflg, "
                                + ":PRCS_SER_NUM_CAP.dtlflg, "
                                + ":PRCS_SER_NUM_CAP.pcklvl, :wrktyp "
                                + "from pckwrk_hdr where wrkref= '"
                                + efWrkref.getText()
                                + "' and wh_id = '"
                                + display.getVariable("global.wh_id") + "']");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (rs != null && retStatus == 0)
            {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            try
            {
                rs = null;
                retStatus = 0;
                rs = session
                        .executeDSQL("validate rf pickup lodnum where dsplod = '"
                                + efDsplod.getText()
                                + "' and lodid = '"
                                + efLodnum.getText()
                                + "' and wrkref = '"
                                + efWrkref.getText()
                                + "' and dsploc = '"
                                + efDsploc.getText()
                                + "' and wh_id = '"
                                + display.getVariable("global.wh_id") + "'");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (rs != null && retStatus == 0)
            {
                rs.next();
                display.setVariable("PRCS_SER_NUM_CAP.lodnum", rs
                        .getString("lodnum"));
                display.setVariable("PRCS_SER_NUM_CAP.subnum", rs
                        .getString("subnum"));
                display.setVariable("PRCS_SER_NUM_CAP.dtlnum", rs
                        .getString("dtlnum"));

                str_ovrpck_rpl_flg = rs.getBoolean("ovrpck_rpl_flg");
                log.trace("Overpick flag is " + str_ovrpck_rpl_flg
                        + " For destination area.");
                if (rs.getBoolean("ovrpck_rpl_flg")
                        && Integer.parseInt(rs.getString("untqty_ovrpck")) > Integer
                                .parseInt(efTotPckqty.getText()))
                {
                    MocaResults rsovr = null;
                    int retStatusovr = 0;
                    try
                    {
                        rsovr = session
                                .executeDSQL(" get rf quantities for overpick message where wrkref = '"
                                        + efWrkref.getText()
                                        + "' and wh_id = '"
                                        + display
                                                .getVariable("global.wh_id")
                                        + "' and prtnum = '"
                                        + efDspprt.getText()
                                        + "' and untqty = '"
                                        + rs.getString("untqty_ovrpck") + "'");
                    }
                    catch (MocaException eovr)
                    {
                        retStatusovr = eovr.getErrorCode();
                    }
                    if (rsovr != null
                            && retStatusovr == 0)
                    {
                        retStatusovr = CMtfUtil.getResults(display);
                        rsovr = session.getGlobalMocaResults();
                    }
                    efParmList.clear();
                    efParmList.setText("UNTQTY=");
                    efParmList.setText(efParmList.getText()
                            + rsovr.getInt("lodcon"));
                    efParmList.setText(efParmList.getText() + "|UOMCOD=");
                    efParmList.setText(efParmList.getText()
                            + rsovr.getString("loduom"));
                    efParmList.setText(efParmList.getText() + "|CSQTY=");
                    efParmList.setText(efParmList.getText()
                            + rsovr.getInt("cscon"));
                    efParmList.setText(efParmList.getText() + "|CSUOM=");
                    efParmList.setText(efParmList.getText()
                            + rsovr.getString("csuom"));
                    efParmList.setText(efParmList.getText() + "|PCKQTY=");
                    efParmList.setText(efParmList.getText()
                            + rsovr.getInt("lodexp"));
                    efParmList.setText(efParmList.getText() + "|PCKUOM=");
                    efParmList.setText(efParmList.getText()
                            + rsovr.getString("lodexpuom"));
                    efParmList.setText(efParmList.getText() + "|PCSQTY=");
                    efParmList.setText(efParmList.getText()
                            + rsovr.getInt("csexp"));
                    efParmList.setText(efParmList.getText() + "|PCSUOM=");
                    efParmList.setText(efParmList.getText()
                            + rsovr.getString("csexpuom"));
                    if (frmMain.promptMessageYNWParms(
                            "dlgOkToOverReplenishment", efParmList
                                    .getText()) != 1)
                    {
                        efLodnum.clear();
                        efLodnum.setFocus();
                        return CMtfUtil.reenter("");
                    }
                    else
                    {
                        efMovqty.setText(rs.getString("untqty_ovrpck"));
                    }
                }
                else if (efMovlvl.getText().equals("L"))
                {
                    efMovqty.setText(rs.getString("movqty"));
                }
            }
            display.setVariable("PRCS_SER_NUM_CAP.prtnum", efDspprt
                    .getText());
            display.setVariable("PRCS_SER_NUM_CAP.prt_client_id",
                    efDspprtcli.getText());
            if (CMtfUtil.length(efWrkref) == 1)
            {
                efRpltyp.setText("MRTGED");
                efFndpos.setText(Integer.toString(efRpltyp.getText()
                        .indexOf(efWrktyp.getText()) + 1));
                if (CMtfUtil.verify(efFndpos.getText(), "0") == 0)
                {
                    display.setVariable(
                            "PRCS_SER_NUM_CAP.cur_frm_typ", "TRANSFER");
                }
                else
                if (CMtfUtil.verify(efFndpos.getText(), "0") == 1)
                {
                    display.setVariable(
                            "PRCS_SER_NUM_CAP.cur_frm_typ", "OUTBOUND");
                    display.setVariable("PRODUCT_PUT.cur_frm_typ",
                            "OUTBOUND");
                }
            }
            display.setVariable("PRCS_SER_NUM_CAP.dtlnum", efMovdtl
                    .getText());
            display.setVariable("PRCS_SER_NUM_CAP.untcas", efDspuntcas
                    .getText());
            display.setVariable("PRCS_SER_NUM_CAP.untpak", efDspuntpak
                    .getText());
            display.setVariable("PRCS_SER_NUM_CAP.wrkref", efWrkref
                    .getText());
            display.setVariable("PRCS_SER_NUM_CAP.dstlod", efDstlod
                    .getText());
            display.setVariable("PRCS_SER_NUM_CAP.cmpwrk", efCmpwrk
                    .getText());
            display.setVariable("PRCS_SER_NUM_CAP.srcloc", efDsploc
                    .getText());
            display.setVariable("PRCS_SER_NUM_CAP.invsts", efDspsts
                    .getText());
            display.setVariable("PRCS_SER_NUM_CAP.newdst", efMovnewdst
                    .getText());
            efSernumPrtlmov.setText("0");
            efSernumOutcap.setText("0");
            efSernumSublmov.setText("0");
            efSernumCancelFlg.setText("0");
            display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_A");
            if (CMtfUtil.verify(display
                    .getVariable("PRCS_SER_NUM_CAP.subflg"), "0") == 1)
            {
                if (CMtfUtil
                        .length(display
                                .getEntryField("UNDIR_CASE_CONFIRM.subnum")) == 1)
                {
                    display
                            .setVariable(
                                    "PRCS_SER_NUM_CAP.subnum",
                                    display
                                            .getVariable("UNDIR_CASE_CONFIRM.subnum"));
                }
                else
                if (CMtfUtil
                        .length(display
                                .getEntryField("UNDIR_CASE_CONFIRM.subnum")) == 0
                        && CMtfUtil
                                .length(display
                                        .getEntryField("UNDIR_CLUSTER_PICK.subnum")) == 1
                        && CMtfUtil.verify(display
                                .getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 0)
                {
                    display.setVariable("PRCS_SER_NUM_CAP.subnum",
                            display
                                    .getVariable("UNDIR_CLUSTER_PICK.subnum"));
                }
            }
            if (CMtfUtil.compare(efDspqty.getText(), "0") == 1)
            {
                display.setVariable("PRCS_UOM.mode", "0");
                newFrm = display.createFormLogic("PRCS_UOM",
                        EFlow.SHOW_FORM);
                newFrm.run();
                display.setVariable("PRCS_UOM.mode", "1");
                display.setVariable("PRCS_UOM.prtnum", efDspprt.getText());
                display.setVariable("PRCS_UOM.prt_client_id", efDspprtcli
                        .getText());
                setQtyAndUomcod(efDspqty.getText(), efDspuom.getText());
                display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                newFrm = display.createFormLogic("PRCS_UOM",
                        EFlow.SHOW_FORM);
                newFrm.run();
                display.setVariable("PRCS_SER_NUM_CAP.pckqty", display
                        .getVariable("PRCS_UOM.untqty"));
            }
            else if (CMtfUtil.compare(efDspqty.getText(), "0") == 0)
            {
                display.setVariable("PRCS_SER_NUM_CAP.pckqty", efMovqty
                        .getText());
            }
            if (CMtfUtil.verify(display
                    .getVariable("PRCS_SER_NUM_CAP.subflg"), "1") == 1)
            {
                if (CMtfUtil.verify(efMovqty.getText(), "0") == 1)
                {
                    if (CMtfUtil
                            .compare(
                                    display
                                            .getVariable("PRCS_SER_NUM_CAP.pckqty"),
                                    efDspuntcas.getText()) == 0)
                    {
                        display.setVariable(
                                "PRCS_SER_NUM_CAP.pckqty",
                                efDspuntcas.getText());
                    }
                    else
                    if (CMtfUtil
                            .compare(
                                    display
                                            .getVariable("PRCS_SER_NUM_CAP.pckqty"),
                                    efDspuntcas.getText()) == 1)
                    {
                        display.setVariable(
                                "PRCS_SER_NUM_CAP.pckqty",
                                efDspuntcas.getText());
                    }
                }
                else if (CMtfUtil.verify(efMovqty.getText(), "0") == 0)
                {
                    display.setVariable("PRCS_SER_NUM_CAP.pckqty", efMovqty
                            .getText());
                }
            }
            if (CMtfUtil.verify(display
                    .getVariable("PRCS_SER_NUM_CAP.dtlflg"), "1") == 1)
            {
                display.setVariable("PRCS_SER_NUM_CAP.pckqty", "1");
            }
            if (CMtfUtil.verify(display
                    .getVariable("PRCS_SER_NUM_CAP.subflg"), "0") == 1
                    && CMtfUtil.verify(display
                            .getVariable("PRCS_SER_NUM_CAP.dtlflg"), "0") == 1)
            {
                if (CMtfUtil.verify(display
                        .getVariable("PRCS_SER_NUM_CAP.lodflg"), "0") == 1)
                {
                    display.setVariable("PRCS_SER_NUM_CAP.pckqty", efMovqty
                            .getText());
                }
                else
                if (CMtfUtil.verify(display
                        .getVariable("PRCS_SER_NUM_CAP.lodflg"), "0") == 0
                        && CMtfUtil.verify(efMovlvl.getText(), "L") == 0)
                {
                    display.setVariable("PRCS_SER_NUM_CAP.pckqty", efMovqty
                            .getText());
                }
            }

            try
            {
                rs = session
                        .executeDSQL("check for confirm subucc "
                                + "    where wrkref = '" + efWrkref.getText()
                                + "' "
                                + "      and wh_id  = '" + whId + "'"
                                + "      and srcloc = '" + efDsploc.getText()
                                + "' "
                                + "      and prtnum = '" + efDspprt.getText()
                                + "' ");
                rs.next();

                display.setVariable("SUBUCC_CONFIRM.wrkref", efWrkref
                        .getText());
                display
                        .setVariable("SUBUCC_CONFIRM.lodnum", efLodnum.getText());
                display
                        .setVariable("SUBUCC_CONFIRM.dsplod", efDsplod.getText());
                display
                        .setVariable("SUBUCC_CONFIRM.prtnum", efDspprt.getText());
                display.setVariable("SUBUCC_CONFIRM.list_id", display
                        .getVariable("UNDIR_LIST_PICK.list_id"));
                display.setVariable("SUBUCC_CONFIRM.list_grp_id", display
                        .getVariable("UNDIR_LIST_PICK.list_grp_id"));
                display.setVariable("SUBUCC_CONFIRM.srcloc", efDsploc
                        .getText());
                display.setVariable("SUBUCC_CONFIRM.untqty", efUntqty
                        .getText());
                display.setVariable("SUBUCC_CONFIRM.uomcod", efUomcod
                        .getText());
                newFrm = display.createFormLogic("SUBUCC_CONFIRM",
                        EFlow.SHOW_FORM);
                newFrm.run();
            }
            catch (NotFoundException nfEx)
            {
                log.trace("NotFoundException with code: "
                        + nfEx.getErrorCode() + " and message: "
                        + nfEx.getMessage());
            }
            if (CMtfUtil.verify(display
                    .getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 0 && efClusterListPckFlg.getText().equals("0"))
            {
                serialCaptured = true;
                newFrm = display.createFormLogic("PRCS_SER_NUM_CAP",
                        EFlow.SHOW_FORM);
                newFrm.run();
            }
            if (CMtfUtil.verify(display
                    .getVariable("SLOT_DEPOSIT.slotdep_flg"), "1") == 1)
            {

                efPckrowcount.setText("0");
                efCurpckrow.setText("0");

                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("get combined pick information "
                                    + "into :SLOT_DEPOSIT.wrkref "
                                    + "where wrkref = '" + efWrkref.getText()
                                    + "'");
                }
                catch (MocaException e)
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

                    if (rs != null)
                    {
                        efPckrowcount.setText(Integer.toString(rs
                                .getRowCount()));
                    }
                    else
                    {
                        efPckrowcount.setText(Integer.toString(0));
                    }

                    session.addBookMark("pck_bm", rs);

                    do
                    {
                        if (CMtfUtil.verify(efCurpckrow.getText(), "0") == 0)
                        {
                            retStatus = CMtfUtil.restoreBookMark(display,
                                    "pck_bm");
                            rs = session.getGlobalMocaResults();
                            if (rs != null && retStatus == 0)
                            {
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }
                            if (retStatus == 0)
                            {
                                session.addBookMark("pck_bm", rs);
                            }
                            else if (retStatus != 0)
                            {
                                efCurpckrow.setText(efPckrowcount.getText());
                            }
                        }
                        newFrm = display.createFormLogic("SLOT_DEPOSIT",
                                EFlow.SHOW_FORM);
                        newFrm.run();
                        efCurpckrow.addString("1");
                    }
                    while (!efCurpckrow.getText().equals(
                            efPckrowcount.getText()));
                }

                efDestLod.clear();
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("get slot subload where wrkref = '"
                                    + efWrkref.getText()
                                    + "' and devcod = '"
                                    + display
                                            .getVariable("global.devcod")
                                    + "' and is_pickup = 1");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus == 0)
                {
                    efDestSub.setText(CMtfUtil.getValue(rs, "subnum"));
                    efMovnewdst.setText(CMtfUtil.getValue(rs, "newsub_flg"));
                }
            }
            else if (display.getVariable("SLOT_DEPOSIT.asset_slotdep_flg")
                    .equals("1"))
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL(" get rf list details for slots"
                                    + "  where list_grp_id  = '"
                                    + display
                                            .getVariable("UNDIR_LIST_PICK.list_grp_id")
                                    + "'"
                                    + "   and wh_id        = '"
                                    + display.getVariable("global.wh_id")
                                    + "'"
                                    + "   and prtnum       = '"
                                    + efDspprt.getText()
                                    + "'"
                                    + "   and srcloc       = '"
                                    + efDsploc.getText() + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                int totalQty = 0;
                boolean endSlotDepositFlag = false;
                while (rs.next())
                {
                    int slotDepositQty;
                    if (totalQty + rs.getInt("pckqty") >= Integer
                            .parseInt(efMovqty.getText()))
                    {
                        slotDepositQty = Integer.parseInt(efMovqty.getText())
                                - totalQty;
                        endSlotDepositFlag = true;

                    }
                    else
                    {
                        slotDepositQty = rs.getInt("pckqty");
                    }
                    display.setVariable("SLOT_DEPOSIT.slot_asset_typ", rs
                            .getString("asset_typ"));
                    display.setVariable("SLOT_DEPOSIT.assetslot", rs
                            .getString("asset_slot"));
                    display.setVariable("SLOT_DEPOSIT.pckqty", Integer
                            .toString(slotDepositQty));
                    totalQty += slotDepositQty;
                    display.setVariable("SLOT_DEPOSIT.wrkref_lst", rs
                            .getString("wrkref_lst"));
                    newFrm = display.createFormLogic("SLOT_DEPOSIT",
                            EFlow.SHOW_FORM);
                    newFrm.run();
                    if (endSlotDepositFlag)
                    {
                        break;
                    }
                }
            }
            frmMain.displayMessage("stsProcessing");
            efLodnum.clear();
            if (CMtfUtil.verify(efSernumCancelFlg.getText(), "1") == 1)
            {
                newFrm = display.createFormLogic("PICKUP_A");
                newFrm.run();
            }
            try
            {
                rs = null;
                retStatus = 0;
                rs = session
                        .executeDSQL("validate rf pickup lodnum where dsplod = '"
                                + efDsplod.getText()
                                + "' and lodid = '"
                                + efLodnum.getText()
                                + "' and wrkref = '"
                                + efWrkref.getText()
                                + "' and dsploc = '"
                                + efDsploc.getText()
                                + "' and wh_id = '"
                                + display.getVariable("global.wh_id")
                                + "'"
                                + " into :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :invmov_typ, :wko_pick");
            }
            catch (MocaException e)
            {
                if (retStatus != 11493)
                {
                    retStatus = e.getErrorCode();
                }
            }
            if (rs != null && retStatus == 0)
            {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }

            String oprCode;
            if (display.getVariable("UNDIR_LIST_PICK.list_id").length() > 0
                    || display.getVariable("DIR_LIST_PICK.list_id").length() > 0)
            {
                oprCode = "LPCK";
            }
            else
            {

                oprCode = wmdMtf.getWrkQue().getOprCod();
            }

            try
            {
                rs = null;
                retStatus = 0;
                rs = session
                        .executeDSQL("validate rf outbound service allowed into :oub_serv_allowed where oprcod = '"
                                + oprCode
                                + "' and wrkref = '"
                                + efWrkref.getText() + "'");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (rs != null && retStatus == 0)
            {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            if (CMtfUtil.length(efMovsub) == 1)
            {
                efInvtid.setText(efMovsub.getText());
            }
            else
            if (CMtfUtil.length(efMovsub) == 0)
            {
                if (CMtfUtil.length(efMovlod) == 1)
                {
                    efInvtid.setText(efMovlod.getText());
                }
                else
                if (CMtfUtil.length(efMovlod) == 0)
                {
                    efInvtid.setText(efWrkref.getText());
                }
            }
            if (CMtfUtil.verify(efCmpwrk.getText(), "1") == 0)
            {
                if (CMtfUtil
                        .length(display.getEntryField("CASE_CONFIRM.subnum")) == 1)
                {
                    if (CMtfUtil.verify(efSernumPrtlmov.getText(), "0") == 1)
                    {
                        if (CMtfUtil.length(efMovprt) == 0)
                        {
                            efMovprt.setText(efDspprt.getText());
                        }
                        if (CMtfUtil.length(efMovprtcli) == 0)
                        {
                            efMovprtcli.setText(efDspprtcli.getText());
                        }
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            display.setVariable(
                                    "INIT_POLICIES.active_actcod", "CASPCK");
                            rs = session
                                    .executeDSQL(buffer
                                            + ";"
                                            + "process carton pick "
                                            + "  where crekit = '"
                                            + display
                                                    .getVariable("CASE_CONFIRM.crekit")
                                            + "'"
                                            + "    and crelod = '"
                                            + display
                                                    .getVariable("CASE_CONFIRM.crekit")
                                            + "'"
                                            + "    and actcod = '"
                                            + display
                                                    .getVariable("INIT_POLICIES.active_actcod")
                                            + "'"
                                            + "    and oprcod = '"
                                            + wmdMtf.getWrkQue().getOprCod()
                                            + "'"
                                            + "    and stoloc = '"
                                            + display
                                                    .getVariable("global.devcod")
                                            + "'"
                                            + "    and lodnum = '"
                                            + display
                                                    .getVariable("CASE_CONFIRM.lodnum")
                                            + "'"
                                            + "    and kitnum = '"
                                            + display
                                                    .getVariable("CASE_CONFIRM.subnum")
                                            + "'"
                                            + "    and srcloc = '"
                                            + efDsploc.getText()
                                            + "'"
                                            + "    and lotnum = '"
                                            + efLotnum.getText()
                                            + "'"
                                            + "    and srclod = '"
                                            + efMovlod.getText()
                                            + "'"
                                            + "    and srcsub = '"
                                            + efMovsub.getText()
                                            + "'"
                                            + "    and srcdtl = '"
                                            + efMovdtl.getText()
                                            + "'"
                                            + "    and prtnum = '"
                                            + efMovprt.getText()
                                            + "'"
                                            + "    and prt_client_id = '"
                                            + efMovprtcli.getText()
                                            + "'"
                                            + "    and srcqty = '"
                                            + efMovqty.getText()
                                            + "'"
                                            + "    and src_catch_qty = '"
                                            + efCatchQty.getText()
                                            + "'"
                                            + "    and dstloc = '"
                                            + display
                                                    .getVariable("global.devcod")
                                            + "'"
                                            + "    and dstsub = '"
                                            + display
                                                    .getVariable("CASE_CONFIRM.subnum")
                                            + "'"
                                            + "    and untcas = '"
                                            + efDspuntcas.getText()
                                            + "'"
                                            + "    and wrkref = '"
                                            + efWrkref.getText()
                                            + "'"
                                            + "    and usr_id = '"
                                            + display
                                                    .getVariable("global.usr_id")
                                            + "'"
                                            + "    and devcod = '"
                                            + display
                                                    .getVariable("global.devcod")
                                            + "'"
                                            + "    and sernum_outcap = '"
                                            + efSernumOutcap.getText()
                                            + "'"
                                            + "    and sernum_sublmov = '"
                                            + efSernumSublmov.getText()
                                            + "'"
                                            + "    and wh_id = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'"
                                            + "    and asset_typ = '"
                                            + efDstAssetTyp.getText()
                                            + "' "
                                            + "    and load_attr1_flg = '"
                                            + efLoadAttr1Flg.getText()
                                            + "'"
                                            + "    and load_attr2_flg = '"
                                            + efLoadAttr2Flg.getText()
                                            + "'"
                                            + "    and load_attr3_flg = '"
                                            + efLoadAttr3Flg.getText()
                                            + "'"
                                            + "    and load_attr4_flg = '"
                                            + efLoadAttr4Flg.getText()
                                            + "'" + "    and load_attr5_flg = '"
                                            + efLoadAttr5Flg.getText() + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0)
                        {
                            frmMain.displayErrorMessage();
                            if (serialCaptured)
                            {
                                CWmdMtfUtil.rollbackOubSerialCapture(display,
                                        efDsploc.getText(), "",
                                        efMovsub.getText(), efMovlod.getText(),
                                        efLodnump.getText(),
                                        efFndpos.getText(), efDspprt.getText(),
                                        efDspprtcli.getText(),
                                        efDspsts.getText(), efDsplot.getText(),
                                        display
                                                .getVariable("PICKUP_B.orgcod"),
                                        display
                                                .getVariable("PICKUP_B.revlvl"),
                                        efSupnum.getText(),
                                        efDspuntcas.getText(),
                                        efDspuntpak.getText());
                                serialCaptured = false;
                            }
                            if (retStatus == 0
                                    && serialCaptured)
                            {
                                CWmdMtfUtil.deleteDevConOfSerial(display);
                            }
                            newFrm = display.createFormLogic("PICKUP_A");
                            newFrm.run();
                        }
                    }
                    if (CMtfUtil.length(efAssetId) == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("process asset for pick "
                                            + "                                       where asset_id = '"
                                            + efAssetId.getText()
                                            + "' "
                                            + "                                        and newlod   = '"
                                            + efDstlod.getText() + "'");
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
                    if (display.getVariable(
                            "UNDIR_LIST_PICK.assetPickedFlg").equals("1"))
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL(" [update pckwrk_hdr"
                                            + "     set pck_to_id = '"
                                            + efDestLod.getText() + "'"
                                            + "   where pcksts  = '" + "R"
                                            + "'"
                                            + "     and ctnnum = '"
                                            + display
                                                    .getVariable("UNDIR_LIST_PICK.subnum")
                                            + "'"
                                            + "     and wh_id   = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'"
                                            + "     and wrkref  = '"
                                            + efWrkref.getText() + "']");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        display.clearField("PICKUP_B.dst_asset_typ");
                        display.clearField("PICKUP_B.asset_id");
                    }
                    efDstAssetTyp.clear();
                    efAssetId.clear();
                    processInlineCountRequired("CASE_CONFIRM");
                    newFrm = display.createFormLogic("CASE_CONFIRM");
                    newFrm.run();
                }
                if (CMtfUtil.length(display
                        .getEntryField("UNDIR_CASE_CONFIRM.subnum")) == 1)
                {
                    if (CMtfUtil.verify(efSernumPrtlmov.getText(), "0") == 1)
                    {
                        if (CMtfUtil.length(efMovprt) == 0)
                        {
                            efMovprt.setText(efDspprt.getText());
                        }
                        if (CMtfUtil.length(efMovprtcli) == 0)
                        {
                            efMovprtcli.setText(efDspprtcli.getText());
                        }
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            display.setVariable(
                                    "INIT_POLICIES.active_actcod", "CASPCK");
                            rs = session
                                    .executeDSQL(buffer
                                            + ";"
                                            + "process carton pick"
                                            + "    where crekit         = '"
                                            + display
                                                    .getVariable("UNDIR_CASE_CONFIRM.crekit")
                                            + "'"
                                            + "      and crelod         = '"
                                            + display
                                                    .getVariable("UNDIR_CASE_CONFIRM.crekit")
                                            + "'"
                                            + "      and actcod         = '"
                                            + display
                                                    .getVariable("INIT_POLICIES.active_actcod")
                                            + "'"
                                            + "      and oprcod         = '"
                                            + wmdMtf.getWrkQue().getOprCod()
                                            + "'"
                                            + "      and stoloc         = '"
                                            + display
                                                    .getVariable("global.devcod")
                                            + "'"
                                            + "      and lodnum         = '"
                                            + display
                                                    .getVariable("UNDIR_CASE_CONFIRM.lodnum")
                                            + "'"
                                            + "      and kitnum         = '"
                                            + display
                                                    .getVariable("UNDIR_CASE_CONFIRM.subnum")
                                            + "'"
                                            + "      and srcloc         = '"
                                            + efDsploc.getText()
                                            + "'"
                                            + "      and srclod         = '"
                                            + efMovlod.getText()
                                            + "'"
                                            + "      and srcsub         = '"
                                            + efMovsub.getText()
                                            + "'"
                                            + "      and srcdtl         = '"
                                            + efMovdtl.getText()
                                            + "'"
                                            + "      and prtnum         = '"
                                            + efMovprt.getText()
                                            + "'"
                                            + "      and prt_client_id  = '"
                                            + efMovprtcli.getText()
                                            + "'"
                                            + "      and srcqty         = '"
                                            + efMovqty.getText()
                                            + "'"
                                            + "      and src_catch_qty  = '"
                                            + efCatchQty.getText()
                                            + "'"
                                            + "      and dstloc         = '"
                                            + display
                                                    .getVariable("global.devcod")
                                            + "'"
                                            + "      and dstsub         = '"
                                            + display
                                                    .getVariable("UNDIR_CASE_CONFIRM.subnum")
                                            + "'"
                                            + "      and untcas         = '"
                                            + efDspuntcas.getText()
                                            + "'"
                                            + "      and wrkref         = '"
                                            + efWrkref.getText()
                                            + "'"
                                            + "      and usr_id         = '"
                                            + display
                                                    .getVariable("global.usr_id")
                                            + "'"
                                            + "      and devcod         = '"
                                            + display
                                                    .getVariable("global.devcod")
                                            + "'"
                                            + "      and sernum_outcap  = '"
                                            + efSernumOutcap.getText()
                                            + "'"
                                            + "      and sernum_sublmov = '"
                                            + efSernumSublmov.getText()
                                            + "'"
                                            + "      and wh_id          = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'"
                                            + "      and asset_typ      = '"
                                            + efDstAssetTyp.getText()
                                            + "'"
                                            + "      and lotnum         = '"
                                            + efLotnum.getText()
                                            + "'"
                                            + "      and load_attr1_flg = '"
                                            + efLoadAttr1Flg.getText()
                                            + "'"
                                            + "      and load_attr2_flg = '"
                                            + efLoadAttr2Flg.getText()
                                            + "'"
                                            + "      and load_attr3_flg = '"
                                            + efLoadAttr3Flg.getText()
                                            + "'"
                                            + "      and load_attr4_flg = '"
                                            + efLoadAttr4Flg.getText()
                                            + "'" + "      and load_attr5_flg = '"
                                            + efLoadAttr5Flg.getText() + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0)
                        {
                            frmMain.displayErrorMessage();
                            if (serialCaptured)
                            {
                                CWmdMtfUtil.rollbackOubSerialCapture(display,
                                        efDsploc.getText(), "",
                                        efMovsub.getText(), efMovlod.getText(),
                                        efLodnump.getText(),
                                        efFndpos.getText(), efDspprt.getText(),
                                        efDspprtcli.getText(),
                                        efDspsts.getText(), efDsplot.getText(),
                                        display
                                                .getVariable("PICKUP_B.orgcod"),
                                        display
                                                .getVariable("PICKUP_B.revlvl"),
                                        efSupnum.getText(),
                                        efDspuntcas.getText(),
                                        efDspuntpak.getText());
                                serialCaptured = false;
                            }
                            if (retStatus == 0
                                    && serialCaptured)
                            {
                                CWmdMtfUtil.deleteDevConOfSerial(display);
                            }
                            newFrm = display.createFormLogic("PICKUP_A");
                            newFrm.run();
                        }
                    }
                    if (CMtfUtil.length(efAssetId) == 1
                            && display.getVariable("ASSET_IDENTIFY.ser_flg")
                                    .equals("1"))
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("process asset for pick "
                                            + "                                       where asset_id = '"
                                            + efAssetId.getText()
                                            + "' "
                                            + "                                         and newlod   = '"
                                            + efDstlod.getText() + "'");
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
                    if (display.getVariable(
                            "UNDIR_LIST_PICK.assetPickedFlg").equals("1"))
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL(" [update pckwrk_hdr"
                                            + "     set pck_to_id = '"
                                            + efDestLod.getText() + "'"
                                            + "   where pcksts  = '" + "R"
                                            + "'"
                                            + "     and ctnnum = '"
                                            + display
                                                    .getVariable("UNDIR_LIST_PICK.subnum")
                                            + "'"
                                            + "     and wh_id   = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'"
                                            + "     and wrkref  = '"
                                            + efWrkref.getText() + "']");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        display.clearField("PICKUP_B.dst_asset_typ");
                        display.clearField("PICKUP_B.asset_id");
                    }
                    efDstAssetTyp.clear();
                    efAssetId.clear();
                    processInlineCountRequired("UNDIR_CASE_CONFIRM");
                    newFrm = display.createFormLogic("UNDIR_CASE_CONFIRM");
                    newFrm.run();
                }
                if (CMtfUtil.length(display
                        .getEntryField("UNDIR_CLUSTER_PICK.subnum")) == 1)
                {

                    if (CMtfUtil.verify(efSernumPrtlmov.getText(), "0") == 1)
                    {
                        if (CMtfUtil.verify(display
                                .getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 0)
                        {
                            if (CMtfUtil.length(efMovprt) == 0)
                            {
                                efMovprt.setText(efDspprt.getText());
                            }
                            if (CMtfUtil.length(efMovprtcli) == 0)
                            {
                                efMovprtcli.setText(efDspprtcli.getText());
                            }
                            if (efClusterListPckFlg.getText().equals("1"))
                            {
                                display.setVariable("PRODUCT_PUT.srcloc",
                                        efDsploc.getText());
                                if (!isAutoPopulate(display
                                        .getVariable("UNDIR_LIST_PICK.list_id"))
                                        && isProductPutRequired())
                                {
                                    display.setVariable("PRODUCT_PUT.movqty",
                                            efMovqty.getText());
                                    newFrm = display.createFormLogic("PRODUCT_PUT");
                                    newFrm.run();
                                }
                                else
                                {
                                    CProductPutUtil pUtil = new CProductPutUtil(frmMain, display, "PICKUP_A",
                                            wmdMtf.getToIdMap(display
                                                    .getVariable("UNDIR_LIST_PICK.list_id")), Integer
                                                    .parseInt(efMovqty.getText()));

                                    if (pUtil.processListPick())
                                    {
                                        String theNextForm = "UNDIR_LIST_PICK";
                                        if (CWmdMtfUtil
                                                .isMorePickWorkToPerform(
                                                        display,
                                                        display
                                                                .getVariable("global.wh_id"),
                                                        display
                                                                .getVariable("UNDIR_LIST_PICK.list_grp_id")))
                                        {
                                            display.setVariable("UNDIR_CLUSTER_PICK.crelod", "N");
                                            display.setVariable("UNDIR_LIST_PICK.pckmod", "1");
                                        }
                                        else
                                        {
                                            theNextForm = "DEPOSIT_A";
                                            String thePreviousForm = "UNDIR_LIST_PICK";
                                            if ("Y".equals(display
                                                    .getVariable("global.directed_mode")))
                                            {
                                                thePreviousForm = "LOOK_WORK";
                                            }
                                            display.setVariable(
                                                    "INIT_POLICIES.prvfrm",
                                                    thePreviousForm);
                                        }
                                        newFrm = display.createFormLogic(theNextForm);
                                        newFrm.run();
                                    }
                                }
                            }
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                display.setVariable(
                                        "INIT_POLICIES.active_actcod", "KITPCK");
                                rs = session
                                        .executeDSQL(buffer
                                                + ";"
                                                + "process carton pick "
                                                + "  where crelod = '"
                                                + display
                                                        .getVariable("UNDIR_CLUSTER_PICK.crelod")
                                                + "'"
                                                + "    and crekit = '"
                                                + display
                                                        .getVariable("UNDIR_CLUSTER_PICK.crekit")
                                                + "'"
                                                + "    and actcod = '"
                                                + display
                                                        .getVariable("INIT_POLICIES.active_actcod")
                                                + "'"
                                                + "    and oprcod = '"
                                                + wmdMtf.getWrkQue().getOprCod()
                                                + "'"
                                                + "    and stoloc = '"
                                                + display
                                                        .getVariable("global.devcod")
                                                + "'"
                                                + "    and lodnum = '"
                                                + display
                                                        .getVariable("UNDIR_CLUSTER_PICK.lodnum")
                                                + "'"
                                                + "    and kitnum = '"
                                                + display
                                                        .getVariable("UNDIR_CLUSTER_PICK.subnum")
                                                + "'"
                                                + "    and srcloc = '"
                                                + efDsploc.getText()
                                                + "'"
                                                + "    and lotnum = '"
                                                + efLotnum.getText()
                                                + "'"
                                                + "    and srclod = '"
                                                + efMovlod.getText()
                                                + "'"
                                                + "    and srcsub = '"
                                                + efMovsub.getText()
                                                + "'"
                                                + "    and srcdtl = '"
                                                + efMovdtl.getText()
                                                + "'"
                                                + "    and prtnum = '"
                                                + efMovprt.getText()
                                                + "'"
                                                + "    and prt_client_id = '"
                                                + efMovprtcli.getText()
                                                + "'"
                                                + "    and srcqty = '"
                                                + efMovqty.getText()
                                                + "'"
                                                + "    and src_catch_qty = '"
                                                + efCatchQty.getText()
                                                + "'"
                                                + "    and dstloc = '"
                                                + display
                                                        .getVariable("global.devcod")
                                                + "'"
                                                + "    and dstsub = '"
                                                + display
                                                        .getVariable("UNDIR_CLUSTER_PICK.subnum")
                                                + "'"
                                                + "    and untcas = '"
                                                + efDspuntcas.getText()
                                                + "'"
                                                + "    and wrkref = '"
                                                + efWrkref.getText()
                                                + "'"
                                                + "    and usr_id = '"
                                                + display
                                                        .getVariable("global.usr_id")
                                                + "'"
                                                + "    and devcod = '"
                                                + display
                                                        .getVariable("global.devcod")
                                                + "'"
                                                + "    and sernum_outcap = '"
                                                + efSernumOutcap.getText()
                                                + "'"
                                                + "    and sernum_sublmov = '"
                                                + efSernumSublmov.getText()
                                                + "'"
                                                + "    and wh_id = '"
                                                + display
                                                        .getVariable("global.wh_id")
                                                + "'"
                                                + "    and asset_typ = '"
                                                + efDstAssetTyp.getText()
                                                + "'"
                                                + "    and load_attr1_flg = '"
                                                + efLoadAttr1Flg.getText()
                                                + "'"
                                                + "    and load_attr2_flg = '"
                                                + efLoadAttr2Flg.getText()
                                                + "'"
                                                + "    and load_attr3_flg = '"
                                                + efLoadAttr3Flg.getText()
                                                + "'"
                                                + "    and load_attr4_flg = '"
                                                + efLoadAttr4Flg.getText()
                                                + "'"
                                                + "    and load_attr5_flg = '"
                                                + efLoadAttr5Flg.getText()
                                                + "'");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (retStatus != 0)
                            {
                                frmMain.displayErrorMessage();
                                if (serialCaptured)
                                {
                                    CWmdMtfUtil.rollbackOubSerialCapture(
                                            display, efDsploc.getText(), "",
                                            efMovsub.getText(),
                                            efMovlod.getText(),
                                            efLodnump.getText(),
                                            efFndpos.getText(),
                                            efDspprt.getText(),
                                            efDspprtcli.getText(),
                                            efDspsts.getText(),
                                            efDsplot.getText(), display
                                                    .getVariable("PICKUP_B.orgcod"),
                                            display
                                                    .getVariable("PICKUP_B.revlvl"),
                                            efSupnum.getText(),
                                            efDspuntcas.getText(),
                                            efDspuntpak.getText());
                                    serialCaptured = false;
                                }
                                if (retStatus == 0
                                        && serialCaptured)
                                {
                                    CWmdMtfUtil.deleteDevConOfSerial(display);
                                }
                                newFrm = display.createFormLogic("PICKUP_A");
                                newFrm.run();
                            }
                            if (CMtfUtil.length(efAssetId) == 1
                                    && display.getVariable(
                                            "ASSET_IDENTIFY.ser_flg").equals("1"))
                            {
                                try
                                {
                                    rs = null;
                                    retStatus = 0;
                                    rs = session
                                            .executeDSQL("process asset for pick "
                                                    + "                                               where asset_id = '"
                                                    + efAssetId.getText()
                                                    + "' "
                                                    + "                                                 and newlod   = '"
                                                    + efDestLod.getText()
                                                    + "'");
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
                            if (display.getVariable(
                                    "UNDIR_LIST_PICK.assetPickedFlg").equals(
                                    "1"))
                            {
                                try
                                {
                                    rs = null;
                                    retStatus = 0;
                                    rs = session
                                            .executeDSQL(" [update pckwrk_hdr"
                                                    + "     set pck_to_id = '"
                                                    + efDestLod.getText()
                                                    + "'"
                                                    + "   where pcksts  = '"
                                                    + "R"
                                                    + "'"
                                                    + "     and ctnnum = '"
                                                    + display
                                                            .getVariable("UNDIR_CLUSTER_PICK.subnum")
                                                    + "'"
                                                    + "     and wh_id   = '"
                                                    + display
                                                            .getVariable("global.wh_id")
                                                    + "'"
                                                    + "     and wrkref  = '"
                                                    + efWrkref.getText() + "']");
                                }
                                catch (MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }
                                display.clearField("PICKUP_B.dst_asset_typ");
                                display.clearField("PICKUP_B.asset_id");
                            }
                            efDstAssetTyp.clear();
                            efAssetId.clear();
                            processInlineCountRequired("UNDIR_CLUSTER_PICK");
                        }
                        else
                        if (CMtfUtil.verify(display
                                .getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 1)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session
                                        .executeDSQL("validate rf pickup lodnum where dsplod = '"
                                                + display
                                                        .getVariable("UNDIR_CLUSTER_PICK.lodnum")
                                                + "' and lodid = '"
                                                + display
                                                        .getVariable("UNDIR_CLUSTER_PICK.lodnum")
                                                + "' and wrkref = '"
                                                + efWrkref.getText()
                                                + "' and dsploc = '"
                                                + efDsploc.getText()
                                                + "' and wh_id = '"
                                                + display
                                                        .getVariable("global.wh_id")
                                                + "'"
                                                + " into :movlod, :movsub, :movdtl, :movlvl, :dsploc, :movprt, :movprtcli, :movqty, :cmpwrk, :junk, :junk, :junk, :junk, :catch_qty, :junk");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (rs != null && retStatus == 0)
                            {
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }
                            display.setVariable("BULK_PICK_ENT.wrkref",
                                    efWrkref.getText());
                            display.setVariable("BULK_PICK_ENT.dsploc",
                                    efDsploc.getText());
                            display.setVariable("BULK_PICK_ENT.movlod",
                                    efMovlod.getText());
                            display.setVariable("BULK_PICK_ENT.movsub",
                                    efMovsub.getText());
                            display.setVariable("BULK_PICK_ENT.movdtl",
                                    efMovdtl.getText());
                            display.setVariable("BULK_PICK_ENT.movprt",
                                    efMovprt.getText());
                            display.setVariable("BULK_PICK_ENT.movprtcli",
                                    efMovprtcli.getText());
                            display.setVariable("BULK_PICK_ENT.catch_qty",
                                    efCatchQty.getText());

                        }
                        newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                        newFrm.run();
                    }
                }
                if (wmdMtf.getWrkQue().getOprCod().equals("STO")
                        || wmdMtf.getWrkQue().getOprCod().equals("PUTDIR"))
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("list confirm inventory services "
                                        + "where invtid = '" + efMovlod.getText()
                                        + "' and serv_req_flg = 1 and cmpflg = 0"
                                        + " and wh_id = '"
                                        + display.getVariable("global.wh_id")
                                        + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0)
                    {
                        frmMain.promptMessageAnyKey("errServiceRequired");
                        newFrm = display.createFormLogic("PICKUP_A");
                        newFrm.run();
                    }
                }
                if (CMtfUtil.verify(efOubServAllowed.getText(), "1") == 1
                        && CMtfUtil.verify(display
                                .getVariable("INIT_POLICIES.exitpntprepick"), "1") == 1)
                {
                    display.setVariable("GET_SERVICES.invtid", efInvtid
                            .getText());
                    display.setVariable("GET_SERVICES.wrkref", efWrkref
                            .getText());
                    display.setVariable("GET_SERVICES.untqty", efMovqty
                            .getText());
                    display.setVariable("GET_SERVICES.exitpnt_typ",
                            "SERVICE-OUTBOUND");
                    display.setVariable("GET_SERVICES.exitpnt", "PRE-PICK");
                    newFrm = display.createFormLogic("GET_SERVICES",
                            EFlow.SHOW_FORM);
                    newFrm.run();
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("list confirm outbound inventory services "
                                        + "where invtid = '" + efInvtid.getText()
                                        + "' and serv_req_flg = 1 and cmpflg = 0"
                                        + " and wh_id = '"
                                        + display.getVariable("global.wh_id")
                                        + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0)
                    {
                        frmMain.promptMessageAnyKey("errServiceRequired");
                        newFrm = display.createFormLogic("PICKUP_A");
                        newFrm.run();
                    }
                }
                if (CMtfUtil.verify(efOubServAllowed.getText(), "1") == 1
                        && CMtfUtil
                                .verify(
                                        display
                                                .getVariable("INIT_POLICIES.exitpntfstloadpick"),
                                        "1") == 1)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("check for first pick of order line "
                                        + "where wrkref = '"
                                        + efWrkref.getText()
                                        + "' and wh_id = '"
                                        + display.getVariable("global.wh_id")
                                        + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == -1403)
                    {
                        display.setVariable("GET_SERVICES.invtid", efInvtid
                                .getText());
                        display.setVariable("GET_SERVICES.wrkref", efWrkref
                                .getText());
                        display.setVariable("GET_SERVICES.untqty", efMovqty
                                .getText());
                        display.setVariable("GET_SERVICES.exitpnt_typ",
                                "SERVICE-OUTBOUND");
                        display.setVariable("GET_SERVICES.exitpnt",
                                "FST-LOD-PCK");
                        newFrm = display.createFormLogic("GET_SERVICES",
                                EFlow.SHOW_FORM);
                        newFrm.run();
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("list confirm outbound inventory services "
                                            + "where invtid = '"
                                            + efInvtid.getText()
                                            + "' and serv_req_flg = 1 and cmpflg = 0"
                                            + " and wh_id = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus == 0)
                        {
                            frmMain.promptMessageAnyKey("errServiceRequired");
                            newFrm = display.createFormLogic("PICKUP_A");
                            newFrm.run();
                        }
                    }
                }
                if (CMtfUtil.verify(efSernumPrtlmov.getText(), "0") == 1)
                {
                    if (efMovprt.getText().length() == 0)
                    {
                        efMovprt.setText(efDspprt.getText());
                    }
                    if (efMovprtcli.getText().length() == 0)
                    {
                        efMovprtcli.setText(efDspprtcli.getText());
                    }
                    efIgnRestrict.setText("0");
                    if (CMtfUtil.verify(display
                            .getVariable("global.directed_mode"), "Y") == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("[select a.stgflg into :ign_restrict "
                                            + "from aremst a, locmst l "
                                            + "where a.arecod = l.arecod "
                                            + "and a.wh_id = l.wh_id and l.stoloc = '"
                                            + efDsploc.getText()
                                            + "'" + " and l.wh_id = '"
                                            + display.getVariable("global.wh_id")
                                            + "']");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (rs != null && retStatus == 0)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                    }
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        String thresh_buffer = "";
                        if (efThreshflg.getText().equals("1")
                                && efDestLod.getLength() == 0)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session
                                        .executeDSQL("[select invlod.lodnum "
                                                + "   from invlod, "
                                                + "        invsub, "
                                                + "        invdtl "
                                                + "  where stoloc = '"
                                                + display
                                                        .getVariable("global.devcod")
                                                + "' "
                                                + "   and invdtl.wrkref = '"
                                                + efWrkref.getText() + "'"
                                                + "   and invsub.lodnum = invlod.lodnum "
                                                + "   and invdtl.subnum = invsub.subnum "
                                                + "   and rownum <2 "
                                                + " order by invlod.lstmov desc ] ");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (rs != null && retStatus == 0)
                            {
                                rs.next();
                                efDestLod.setText(rs.getString("lodnum"));
                                thresh_buffer = "mergeondep = 1 and ";
                            }
                        }
                        rs = null;
                        retStatus = 0;
                        if (!buffer.equals("noop"))
                        {
                            buffer = buffer + " and qty = " + efMovqty.getText();
                        }
                        if (wmdMtf.getWrkQue().getOprCod().equals("STN"))
                        {
                            try
                            {
                                rs = session
                                        .executeDSQL("[select dtlnum "
                                                + "   from invdtl "
                                                + "  where wrkref = '"
                                                + efWrkref.getText() + "'] ");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (rs != null && retStatus == 0)
                            {
                                rs.next();
                                efMovdtl.setText(rs.getString("dtlnum"));
                            }
                        }
                        try
                        {
                            rs = null;
                            rs = session
                                    .executeDSQL("[select untqty "
                                            + "   from inventory_view "
                                            + "  where stoloc = '"
                                            + efDsploc.getText()
                                            + "'"
                                            + "    and (lodnum = '"
                                            + efMovlod.getText()
                                            + "'"
                                            + "     or subnum = '"
                                            + efMovsub.getText()
                                            + "'"
                                            + "     or dtlnum = '"
                                            + efMovdtl.getText() + "')]");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (rs != null && retStatus == 0)
                        {
                            rs.next();
                            if (str_ovrpck_rpl_flg)
                            {
                                if (efDestLod.getText().equals(""))
                                {
                                    if (Integer.parseInt(efMovqty.getText()) <= rs
                                            .getInt("untqty"))
                                    {
                                        try
                                        {
                                            rs = null;
                                            rs = session
                                                    .executeDSQL("[select lodnum, subnum "
                                                            + "   from inventory_view "
                                                            + "  where wh_id  = '"
                                                            + display
                                                                    .getVariable("global.wh_id")
                                                            + "'"
                                                            + "    and stoloc = '"
                                                            + display
                                                                    .getVariable("global.devcod")
                                                            + "'"
                                                            + "    and wrkref = '"
                                                            + efWrkref.getText()
                                                            + "']");
                                        }
                                        catch (MocaException e)
                                        {
                                            retStatus = e.getErrorCode();
                                        }
                                        if (rs != null
                                                && retStatus == 0)
                                        {
                                            rs.next();
                                            if (rs.getRowCount() >= 2)
                                            {
                                                efDestLod.setText(rs
                                                        .getString("lodnum"));
                                                String dstSub = "";
                                                dstSub = rs.getString("subnum");
                                                if (efMovsub.getLength() > 0)
                                                {
                                                    try
                                                    {
                                                        rs = null;
                                                        rs = session
                                                                .executeDSQL("[select sum(untqty) untqty "
                                                                        + "   from inventory_view "
                                                                        + "  where stoloc = '"
                                                                        + efDsploc.getText()
                                                                        + "'"
                                                                        + "     and subnum = '"
                                                                        + efMovsub.getText()
                                                                        + "']");

                                                    }
                                                    catch (MocaException e)
                                                    {
                                                        retStatus = e.getErrorCode();
                                                    }
                                                    if (rs != null
                                                            && retStatus == 0)
                                                    {
                                                        rs.next();
                                                        if (Integer
                                                                .parseInt(efMovqty
                                                                        .getText()) < rs
                                                                .getInt("untqty"))
                                                        {
                                                            efDestSub.setText(dstSub);
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (str_cs_ovrpck_rpl_flg
                                                && retStatus != 0)
                                        {
                                            efMovsub.clear();
                                        }
                                    }
                                }
                            }
                        }
                        try
                        {
                            rs = null;
                            rs = session
                                    .executeDSQL("[select 'x' "
                                            + "   from pckwrk_view "
                                            + "  where wrkref = '"
                                            + efWrkref.getText()
                                            + "'"
                                            + "   and start_pal_flg = 1 "
                                            + "   and list_id is not null "
                                            + "   and wh_id = '"
                                            + display.getVariable("global.wh_id")
                                            + "']");
                        }
                        catch (MocaException ee)
                        {
                            if (efClusterListPckFlg.getText().equals("1"))
                            {
                                try
                                {
                                    rs = null;
                                    rs = session
                                            .executeCommand("[select list_id "
                                                    + "   from pckwrk_hdr "
                                                    + "  where wrkref = '"
                                                    + efWrkref.getText() + "']");
                                }
                                catch (MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }
                                rs.next();
                                display.setVariable("PRODUCT_PUT.list_id",
                                        rs.getString("list_id"));
                                display.setVariable("PRODUCT_PUT.phyflg",
                                        phyflg.toString());
                                display.setVariable("PRODUCT_PUT.srcloc",
                                        efDsploc.getText());
                                if (!isAutoPopulate(rs.getString("list_id"))
                                        && isProductPutRequired())
                                {
                                    display.setVariable("PRODUCT_PUT.movqty",
                                            efMovqty.getText());
                                    newFrm = display.createFormLogic("PRODUCT_PUT");
                                    newFrm.run();
                                }
                                else
                                {
                                    CProductPutUtil pUtil = new CProductPutUtil(frmMain, display, "PICKUP_A",
                                            wmdMtf.getToIdMap(rs.getString("list_id")), Integer
                                                    .parseInt(efMovqty.getText()));

                                    if (pUtil.processListPick())
                                    {
                                        String theNextForm = "UNDIR_LIST_PICK";
                                        if (CWmdMtfUtil
                                                .isMorePickWorkToPerform(
                                                        display,
                                                        display
                                                                .getVariable("global.wh_id"),
                                                        display
                                                                .getVariable("UNDIR_LIST_PICK.list_grp_id")))
                                        {
                                            display.setVariable("UNDIR_CLUSTER_PICK.crelod", "N");
                                            display.setVariable("UNDIR_LIST_PICK.pckmod", "1");
                                        }
                                        else
                                        {
                                            theNextForm = "DEPOSIT_A";
                                            String thePreviousForm = "UNDIR_LIST_PICK";
                                            if ("Y".equals(display
                                                    .getVariable("global.directed_mode")))
                                            {
                                                thePreviousForm = "LOOK_WORK";
                                            }
                                            display.setVariable(
                                                    "INIT_POLICIES.prvfrm",
                                                    thePreviousForm);
                                        }
                                        newFrm = display.createFormLogic(theNextForm);
                                        newFrm.run();
                                    }
                                    else
                                    {
                                        newFrm = display.createFormLogic("PICKUP_A");
                                        newFrm.run();
                                    }
                                }
                            }
                        }
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL(buffer
                                        + "; "
                                        + "reset asset type for pick "
                                        + "    where wrkref = '"
                                        + efWrkref.getText()
                                        + "'"
                                        + "      and lodnum = '"
                                        + efMovlod.getText()
                                        + "'"
                                        + "      and wh_id = '"
                                        + display.getVariable("global.wh_id")
                                        + "'"
                                        + "|"
                                        + "process inventory move "
                                        + "    where "
                                        + thresh_buffer
                                        + " srcloc = '"
                                        + efDsploc.getText()
                                        + "'"
                                        + "      and srclod = '"
                                        + efMovlod.getText()
                                        + "'"
                                        + "      and srcsub = '"
                                        + efMovsub.getText()
                                        + "'"
                                        + "      and srcdtl = '"
                                        + efMovdtl.getText()
                                        + "'"
                                        + "      and prtnum = '"
                                        + efMovprt.getText()
                                        + "'"
                                        + "      and prt_client_id = '"
                                        + efMovprtcli.getText()
                                        + "'"
                                        + "      and srcqty = '"
                                        + efMovqty.getText()
                                        + "'"
                                        + "      and src_catch_qty = '"
                                        + efCatchQty.getText()
                                        + "'"
                                        + "      and dstloc = '"
                                        + display.getVariable("global.devcod")
                                        + "'"
                                        + "      and dstlod = '"
                                        + efDestLod.getText()
                                        + "'"
                                        + "      and dstsub = '"
                                        + efDestSub.getText()
                                        + "'"
                                        + "      and newdst = '"
                                        + efMovnewdst.getText()
                                        + "'"
                                        + "      and untcas = '"
                                        + efDspuntcas.getText()
                                        + "'"
                                        + "      and untpak = '"
                                        + efDspuntpak.getText()
                                        + "'"
                                        + "      and srcref = '"
                                        + efWrkref.getText()
                                        + "'"
                                        + "      and usr_id = '"
                                        + display.getVariable("global.usr_id")
                                        + "'"
                                        + "      and devcod = '"
                                        + display.getVariable("global.devcod")
                                        + "'"
                                        + "      and actcod = '"
                                        + display
                                                .getVariable("INIT_POLICIES.active_actcod")
                                        + "'"
                                        + "      and oprcod = '"
                                        + wmdMtf.getWrkQue().getOprCod()
                                        + "'"
                                        + "      and sernum_outcap = '"
                                        + efSernumOutcap.getText()
                                        + "'"
                                        + "      and sernum_sublmov = '"
                                        + efSernumSublmov.getText()
                                        + "'"
                                        + "      and wh_id = '"
                                        + display.getVariable("global.wh_id")
                                        + "'"
                                        + "      and asset_typ = '"
                                        + efDstAssetTyp.getText()
                                        + "'"
                                        + "      and ign_restrict = '"
                                        + efIgnRestrict.getText()
                                        + "'"
                                        + "      and lotnum = '"
                                        + efLotnum.getText()
                                        + "'"
                                        + "      and uomcod = '"
                                        + efUomcod.getText()
                                        + "'"
                                        + "      and ftpcod = '"
                                        + efDspftp.getText()
                                        + "'"
                                        + "      and phyflg = "
                                        + (phyflg ? "1" : "0"));

                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                        frmMain.displayErrorMessage(e);
                    }
                    if (retStatus != 0)
                    {
                        if (retStatus == 11573)
                        {
                            handleRequiredScanningInvtId();
                            return false;
                        }
                        if (serialCaptured)
                        {
                            CWmdMtfUtil.rollbackOubSerialCapture(display,
                                    efDsploc.getText(), efDsplod.getText(),
                                    efMovsub.getText(), efMovlod.getText(),
                                    efLodnump.getText(), efFndpos.getText(),
                                    efDspprt.getText(), efDspprtcli.getText(),
                                    efDspsts.getText(), efDsplot.getText(),
                                    display.getVariable("PICKUP_B.orgcod"),
                                    display.getVariable("PICKUP_B.revlvl"),
                                    efSupnum.getText(), efDspuntcas.getText(),
                                    efDspuntpak.getText());
                            serialCaptured = false;
                        }
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("remove rf confirm inventory service "
                                            + "    where invtid      = '"
                                            + efInvtid.getText()
                                            + "'"
                                            + "      and exitpnt_typ = '"
                                            + "SERVICE-OUTBOUND"
                                            + "'"
                                            + "      and exitpnt     = '"
                                            + "PRE-PICK"
                                            + "'"
                                            + "      and wh_id       = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        newFrm = display.createFormLogic("PICKUP_A");
                        newFrm.run();
                    }
                    else
                    if (display.getVariable("INIT_POLICIES.loadPreparation")
                            .equals("P")
                            || display.getVariable(
                                    "INIT_POLICIES.loadPreparation")
                                    .equals("B"))
                    {
                        rs.next();
                        CValidateAssetsUtil.validateAssets(display, display.getVariable("global.wh_id"),
                        		(null!= rs.getString("dstlod") && !rs.getString("dstlod").isEmpty())?rs.getString("dstlod"):rs.getString("lodnum"));
                    }
                    if (rs != null && retStatus == 0)
                    {
                        if (serialCaptured)
                        {
                            CWmdMtfUtil.deleteDevConOfSerial(display);
                        }
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                        if (display.getVariable("UNDIR_LIST_PICK.list_id")
                                .length() > 0
                                || display
                                        .getVariable("DIR_LIST_PICK.list_id")
                                        .length() > 0)
                        {

                            efStarterPalletLod
                                    .setText(wmdMtf.getLodnumForStarterPalletList(efMovprt
                                            .getText(), efMovprtcli.getText(),
                                            efWrkref.getText(), display
                                                    .getVariable("UNDIR_LIST_PICK.list_id"), display
                                                    .getVariable("UNDIR_LIST_PICK.list_grp_id")));
                        }
                        if (efStarterPalletLod.getText().length() > 0)
                        {
                            if (CWmdMtfUtil.isMorePickWorkToPerform(display,
                                    display.getVariable("global.wh_id"),
                                    display
                                            .getVariable("UNDIR_LIST_PICK.list_grp_id")))
                            {
                                display.setVariable("UNDIR_CLUSTER_PICK.crelod", "N");
                                display.setVariable("UNDIR_LIST_PICK.pckmod", "1");
                            }

                            wmdMtf
                                    .pushLodInHashmapForStarterPallet(
                                            display
                                                    .getVariable("UNDIR_LIST_PICK.list_id"),
                                            efWrkref.getText(),
                                            efStarterPalletLod.getText());
                        }
                    }
                    efResDtlnum.setText(CMtfUtil.getValue(rs, "dtlnum"));
                    efDestLod.setText(CMtfUtil.getValue(rs, "dstlod"));
                    if (CMtfUtil.length(efAssetId) == 1
                            && display.getVariable("ASSET_IDENTIFY.ser_flg")
                                    .equals("1"))
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("process asset for pick "
                                            + "                                      where asset_id = '"
                                            + efAssetId.getText()
                                            + "' "
                                            + "                                        and newlod   = '"
                                            + efDestLod.getText() + "'");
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
                    if (display.getVariable("UNDIR_LIST_PICK.assetPickedFlg")
                            .equals("1"))
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("[update pckwrk_hdr"
                                            + "    set pck_to_id = '"
                                            + efDestLod.getText() + "'"
                                            + " where pcksts  = '" + "R" + "'"
                                            + "   and list_id = '"
                                            + display
                                                    .getVariable("UNDIR_LIST_PICK.list_id")
                                            + "'"
                                            + "   and wh_id   = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'"
                                            + "   and wrkref  = '"
                                            + efWrkref.getText() + "']");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        display.clearField("PICKUP_B.dst_asset_typ");
                        display.clearField("PICKUP_B.asset_id");
                    }
                    efDstAssetTyp.clear();
                    efAssetId.clear();
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        if (efDestLod.getLength() > 0)
                        {
                            rs = session
                                    .executeDSQL("transfer serial numbers where srclod = '"
                                            + efMovlod.getText()
                                            + "' and dstlod = '"
                                            + efDestLod.getText() + "'");
                        }
                        else
                        {
                            rs = session
                                    .executeDSQL("transfer serial numbers where srclod = '"
                                            + efMovlod.getText()
                                            + "' and dstlod = '"
                                            + efLodnum.getText() + "'");
                        }
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                }
                if (CMtfUtil.verify(efOubServAllowed.getText(), "1") == 1
                        && CMtfUtil.verify(display
                                .getVariable("INIT_POLICIES.exitpntpostpick"),
                                "1") == 1)
                {
                    if (efDestLod.getLength() > 0)
                    {
                        display.setVariable("GET_SERVICES.invtid", efDestLod
                                .getText());
                    }
                    else
                    {
                        display.setVariable("GET_SERVICES.invtid", efInvtid
                                .getText());
                    }
                    display.setVariable("GET_SERVICES.wrkref", efWrkref
                            .getText());
                    display.setVariable("GET_SERVICES.untqty", efMovqty
                            .getText());
                    display.setVariable("GET_SERVICES.exitpnt_typ",
                            "SERVICE-OUTBOUND");
                    display.setVariable("GET_SERVICES.exitpnt", "POST-PICK");
                    newFrm = display.createFormLogic("GET_SERVICES",
                            EFlow.SHOW_FORM);
                    newFrm.run();
                    if (CMtfUtil.verify(efWkoPick.getText(), "0") == 1
                            && efInvmovTyp.getText().equals("PICK"))
                    {
                        if (CMtfUtil
                                .verify(efInvtid.getText(), efMovdtl.getText()) == 0)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session
                                        .executeDSQL("validate rf processing area for location "
                                                + "where stoloc = '"
                                                + efDsploc.getText()
                                                + "' "
                                                + "and wh_id = '"
                                                + display
                                                        .getVariable("global.wh_id")
                                                + "'");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (retStatus == 1)
                            {
                                if (CMtfUtil.verify(display
                                        .getVariable("INIT_POLICIES.exitpntmovfrmprcare"),
                                        "1") == 1)
                                {
                                    if (efDestLod.getLength() > 0)
                                    {
                                        display.setVariable("GET_SERVICES.invtid",
                                                efDestLod.getText());
                                    }
                                    else
                                    {
                                        display.setVariable("GET_SERVICES.invtid",
                                                efInvtid.getText());
                                    }
                                    display.setVariable("GET_SERVICES.stoloc",
                                            efDsploc.getText());
                                    display.setVariable("GET_SERVICES.exitpnt_typ",
                                            "SERVICE-OUTBOUND");
                                    display.setVariable("GET_SERVICES.exitpnt",
                                            "MOVEFRMPRCARE");
                                    newFrm = display.createFormLogic("GET_SERVICES",
                                            EFlow.SHOW_FORM);
                                    newFrm.run();
                                }
                                if (CMtfUtil.verify(display
                                        .getVariable("INIT_POLICIES.exitpntmvlstfrmprcord"),
                                        "1") == 1)
                                {
                                    if (efDestLod.getLength() > 0)
                                    {
                                        display.setVariable("GET_SERVICES.invtid",
                                                efDestLod.getText());
                                    }
                                    else
                                    {
                                        display.setVariable("GET_SERVICES.invtid",
                                                efInvtid.getText());
                                    }
                                    display.setVariable("GET_SERVICES.stoloc",
                                            efDsploc.getText());
                                    display.setVariable("GET_SERVICES.exitpnt_typ",
                                            "SERVICE-OUTBOUND");
                                    display
                                            .setVariable("GET_SERVICES.exitpnt",
                                                    "MVLSTFRMPRCORD");
                                    newFrm = display.createFormLogic("GET_SERVICES",
                                            EFlow.SHOW_FORM);
                                    newFrm.run();
                                }
                            }
                        }
                    }
                }
                wmdMtf.setWorkInProgress("1");
                if (efCmpwrk.getText().equals("0")
                        && efDsplod.getText().equals("")
                        && efWrkref.getText().equals("") && !recalcPutaway
                        && strPrvfrm.equals("DIR_PICKUP"))
                {
                    try
                    {
                        rs = null;
                        rs = session
                                .executeCommand(String
                                        .format(
                                                " [select 'x'"
                                                        + "     from wrkque"
                                                        + "    where reqnum = '%s'"
                                                        + "      and oprcod != 'PUTDIR'"
                                                        + "    and oprcod != 'STO'"
                                                        + "    and wh_id = '%s'"
                                                        + "      and ack_usr_id = '%s'"
                                                        + "      and list_id is null"
                                                        + "      and lodnum is null"
                                                        + "      and wrkref is null]",
                                                wmdMtf.getWrkQue().getReqNum(),
                                                display
                                                        .getVariable("global.wh_id"),
                                                display
                                                        .getVariable("global.usr_id")));
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (rs != null && retStatus == 0)
                    {
                        try
                        {
                            rs = null;
                            rs = session
                                    .executeCommand(String
                                            .format(
                                                    " complete work"
                                                            + "      where reqnum = '%s'"
                                                            + "        and prcmod = '%s'"
                                                            + "        and usr_id = '%s'"
                                                            + "        and devcod = '%s'",
                                                    wmdMtf.getWrkQue().getReqNum(),
                                                    "nomove",
                                                    display
                                                            .getVariable("global.usr_id"),
                                                    display
                                                            .getVariable("global.devcod")));
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                            display.beep();
                            frmMain.promptMessageAnyKey("errCompleteWrkreq");
                        }
                    }
                }
                if (efWrkref.getLength() > 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("[select 'x'"
                                        + "    from pckwrk_hdr"
                                        + "   where wrkref = '"
                                        + efWrkref.getText()
                                        + "' "
                                        + "    and appqty >= pckqty "
                                        + "    and thresh_pck_flg =1]");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0)
                    {
                        try
                        {
                            rs = null;
                            rs = session
                                    .executeCommand("validate threshold pick post to storage configuration"
                                            + "    where wrkref = '"
                                            + efWrkref.getText()
                                            + "'"
                                            + "     and wh_id = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'");
                            rs.next();
                            if (rs.getString("post_deposit").equals("0"))
                            {
                                newFrm = display.createFormLogic(
                                        "THRESH_SPLIT", EFlow.SHOW_FORM);
                                newFrm.run();
                            }
                        }
                        catch (MocaException e)
                        {
                            // no threshold configuration: nothing to split
                        }
                    }
                }
                if (CMtfUtil.length(display
                        .getEntryField("UNDIR_CLUSTER_PICK.wrkref")) == 1)
                {
                    if (CMtfUtil.verify(efCntDoneFlg.getText(), "1") == 0)
                    {
                        processInlineCountRequired("UNDIR_CLUSTER_PICK");
                    }
                    else
                    {
                        efCntDoneFlg.setText("");
                    }
                    newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                    newFrm.run();
                }
                if (CMtfUtil.length(display
                        .getEntryField("MANUAL_REPLEN.wrkref")) == 1)
                {
                    efRfdestflg.setText("0");
                }
                if (CMtfUtil.verify(efRfdestflg.getText(), "0") == 1)
                {
                    log.trace("Destination Loc: " + efDestLoc.getText());
                    log.trace("Destination Column: " + efDestCol.getText());
                    if (efDestCol.getText().equals("stoloc")
                            && efDestLoc.getText().length() > 0)
                    {
                        display.setVariable("DEPOSIT_A.dstloc", efDestLoc
                                .getText());
                        display.setVariable("DEPOSIT_A.dstloc_translated",
                                efDestLoc.getText());
                    }
                    if (CMtfUtil.length(efLodnum) == 0)
                    {
                        display.setVariable("DEPOSIT_A.lodnum", efResDtlnum
                                .getText());
                    }
                    else if (CMtfUtil.length(efLodnum) == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("get translated inventory identifier where id = '"
                                            + efDestLod.getText()
                                            + "' and wh_id = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0)
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey("errErrorDeposit");
                            newFrm = display.createFormLogic("PICKUP_A");
                            newFrm.run();
                        }
                        if (rs != null && retStatus == 0)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                        efTmpstoloc.setText(CMtfUtil.getValue(rs, "stoloc"));
                        if (CMtfUtil.verify(efTmpstoloc.getText(), display
                                .getVariable("global.devcod")) == 1)
                        {
                            display.setVariable("DEPOSIT_A.lodnum", efLodnum
                                    .getText());
                        }
                        else if (CMtfUtil.verify(efTmpstoloc.getText(), display
                                .getVariable("global.devcod")) == 0)
                        {
                            display.setVariable("DEPOSIT_A.lodnum",
                                    efResDtlnum.getText());
                        }
                    }
                    if (CMtfUtil.verify(efCntDoneFlg.getText(), "1") == 0)
                    {
                        String tempForm = "";
                        if (!display.getVariable("global.directed_mode")
                                .equals("Y"))
                        {
                            if (display.getVariable("INIT_POLICIES.lbllodund")
                                    .equals("Y"))
                            {
                                tempForm = "LABEL_LOAD";
                            }
                            else if (!display.getVariable(
                                    "INIT_POLICIES.lbllodund").equals("Y"))
                            {
                                tempForm = "DEPOSIT_A";
                            }
                        }
                        else if (display.getVariable("global.directed_mode")
                                .equals("Y"))
                        {
                            tempForm = "DEPOSIT_A";
                        }
                        processInlineCountRequired(tempForm);
                    }
                    else
                    {
                        efCntDoneFlg.setText("");
                    }
                    if (CMtfUtil.verify(display
                            .getVariable("global.directed_mode"), "Y") == 0)
                    {
                        if (CMtfUtil.verify(display
                                .getVariable("INIT_POLICIES.lbllodund"), "Y") == 1)
                        {
                            newFrm = display.createFormLogic("LABEL_LOAD");
                            newFrm.run();
                        }
                        else if (CMtfUtil.verify(display
                                .getVariable("INIT_POLICIES.lbllodund"), "Y") == 0)
                        {
                            newFrm = display.createFormLogic("DEPOSIT_A");
                            newFrm.run();
                        }
                    }
                    else if (CMtfUtil.verify(display
                            .getVariable("global.directed_mode"), "Y") == 1)
                    {
                        newFrm = display.createFormLogic("DEPOSIT_A");
                        newFrm.run();
                    }
                }
                if (CMtfUtil.verify(efCntDoneFlg.getText(), "1") == 0)
                {
                    efLodnum.clear();
                    String tempForm = "PICKUP_A";
                    if (display.getVariable("UNDIR_LIST_PICK.wrkref")
                            .length() > 1)
                    {
                        tempForm = "UNDIR_LIST_PICK";
                    }
                    processInlineCountRequired(tempForm);
                }
                else
                {
                    efCntDoneFlg.setText("");
                }
                if (!wmdMtf.getWrkQue().getOprCod().equals("STO")
                        && !wmdMtf.getWrkQue().getOprCod().equals("PUTDIR"))
                {
                    if (strPrvfrm.equals("DIR_PICKUP")
                            && display.getVariable("global.directed_mode")
                                    .equals("Y")
                            && !wmdMtf.getWrkQue().getOprCod().equals("PCK")
                            && !wmdMtf.getWrkQue().getOprCod().equals("CPK")
                            && !wmdMtf.getWrkQue().getOprCod().equals("PPK")
                            && !wmdMtf.getWrkQue().getOprCod().equals("LPCK")
                            && !wmdMtf.getWrkQue().getOprCod().equals("BPCK")
                            && !wmdMtf.getWrkQue().getOprCod().equals("TBPCK")
                            && !wmdMtf.getWrkQue().getOprCod().equals("TPCK")
                            && !wmdMtf.getWrkQue().getOprCod().equals("PIARPL")
                            && !wmdMtf.getWrkQue().getOprCod().equals("STG")
                            && !wmdMtf.getWrkQue().getOprCod().equals("CRP")
                            && !wmdMtf.getWrkQue().getOprCod().equals("TRN")
                            && !isReplenishment() && isPicksCompletedForWork())
                    {
                        try
                        {
                            retStatus = 0;
                            rs = session
                                    .executeCommand(String
                                            .format(
                                                    " [select reqnum"
                                                            + "     from wrkque"
                                                            + "    where reqnum = '%s'"
                                                            + "     and wrksts = 'ACK']",
                                                    wmdMtf.getWrkQue().getReqNum()));
                            rs = session
                                    .executeCommand(String
                                            .format(
                                                    "[select wrkref"
                                                            + "    from wrkque"
                                                            + "   where reqnum = '%s'"
                                                            + "    and wrksts = 'ACK']"
                                                            + "|if (@wrkref is not null)"
                                                            + "{"
                                                            + "    [select 'x' from dual"
                                                            + "      where not exists"
                                                            + "       (select 'x'"
                                                            + "       from pckwrk_view pv1,"
                                                            + "            pckwrk_view pv2"
                                                            + "       where pv1.srcloc = pv2.srcloc"
                                                            + "         and pv1.prtnum = pv2.prtnum"
                                                            + "         and pv1.prt_client_id ="
                                                            + "             pv2.prt_client_id"
                                                            + "         and pv1.wh_id = pv2.wh_id"
                                                            + "         and pv1.subucc is not null"
                                                            + "         and pv2.subucc is not null"
                                                            + "        and pv1.pckqty > pv1.appqty"
                                                            + "        and pv2.wrkref = @wrkref)]"
                                                            + "}",
                                                    wmdMtf.getWrkQue().getReqNum()));
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (rs != null && retStatus == 0)
                        {
                            rs = null;
                            try
                            {
                                retStatus = 0;
                                rs = session
                                        .executeCommand(String
                                                .format(
                                                        "complete work"
                                                                + "     where reqnum = '%s'"
                                                                + "      and prcmod = '%s'"
                                                                + "      and usr_id = '%s'"
                                                                + "      and devcod = '%s'",
                                                        wmdMtf.getWrkQue().getReqNum(),
                                                        "nomove",
                                                        display
                                                                .getVariable("global.usr_id"),
                                                        display
                                                                .getVariable("global.devcod")));
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                                display.beep();
                                frmMain.promptMessageAnyKey("errCompleteWrkreq");
                            }
                        }
                        performReCalPutAway();
                        validateVehLodLimit();
                        display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_A");
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeCommand(String
                                            .format(
                                                    "get rf work form name"
                                                            + "   where prvfrmnam = '%s'"
                                                            + "    and oprcod = '%s'"
                                                            + "    and wh_id = '%s'",
                                                    display
                                                            .getVariable("INIT_POLICIES.prvfrm"),
                                                    wmdMtf.getWrkQue().getOprCod(),
                                                    display
                                                            .getVariable("global.wh_id")));
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (rs != null && rs.next())
                        {
                            display.setVariable("INIT_POLICIES.nxtfrm", rs
                                    .getString("nxtfrm"));
                            newFrm = display.createFormLogic(display
                                    .getVariable("INIT_POLICIES.nxtfrm"));
                        }
                    }
                }
                else
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("[select rcvinv.trknum, rcvinv.invtyp, rcvlin.invnum, rcvlin.supnum, rcvlin.client_id "
                                        + "into :trknum, :invtyp, :invnum, :supnum, :client_id "
                                        + "from rcvinv, rcvlin, invdtl, invsub "
                                        + "where rcvinv.trknum = rcvlin.trknum "
                                        + "and rcvinv.wh_id = rcvlin.wh_id "
                                        + "and rcvinv.invnum = rcvlin.invnum "
                                        + "and rcvinv.supnum = rcvlin.supnum "
                                        + "and rcvinv.client_id = rcvlin.client_id "
                                        + "and rcvlin.rcvkey = invdtl.rcvkey "
                                        + "and invdtl.subnum = invsub.subnum "
                                        + "and invsub.lodnum = '"
                                        + efMovlod.getText()
                                        + "' and rownum < 2]");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (rs != null && retStatus == 0)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                    if (retStatus == 0)
                    {
                        if (CMtfUtil.verify(display
                                .getVariable("INIT_POLICIES.wko_invtyp"),
                                efInvtyp.getText()) == 0)
                        {
                            if (CMtfUtil.verify(display
                                    .getVariable("INIT_POLICIES.exitpntpostreceive"),
                                    "1") == 1)
                            {
                                display.setVariable("GET_SERVICES.exitpnt_typ",
                                        "SERVICE-INBOUND");
                                display.setVariable("GET_SERVICES.exitpnt",
                                        "POST-RECEIVE");
                                display.setVariable("GET_SERVICES.invtid",
                                        efMovlod.getText());
                                display.setVariable("GET_SERVICES.trknum",
                                        efTrknum.getText());
                                display.setVariable("GET_SERVICES.supnum",
                                        efSupnum.getText());
                                display.setVariable("GET_SERVICES.invnum",
                                        efInvnum.getText());
                                display.setVariable("GET_SERVICES.client_id",
                                        efClientId.getText());
                                efLodnum.setEnabled(false);
                                efLodnum.setVisible(true);
                                efLodnum.setEntryRequired(false);
                                newFrm = display.createFormLogic(
                                        "GET_SERVICES", EFlow.SHOW_FORM);
                                newFrm.run();
                                performReCalPutAway();
                                validateVehLodLimit();
                                newFrm = display.createFormLogic("PICKUP_A");
                                newFrm.run();
                            }
                            else if (CMtfUtil.verify(display
                                    .getVariable("INIT_POLICIES.exitpntpostreceive"),
                                    "1") == 0)
                            {
                                performReCalPutAway();
                                validateVehLodLimit();
                                newFrm = display.createFormLogic("PICKUP_A");
                                newFrm.run();
                            }
                        }
                        else if (CMtfUtil.verify(display
                                .getVariable("INIT_POLICIES.wko_invtyp"),
                                efInvtyp.getText()) == 1)
                        {
                            performReCalPutAway();
                            validateVehLodLimit();
                            newFrm = display.createFormLogic("PICKUP_A");
                            newFrm.run();
                        }
                    }
                    else if (retStatus != 0)
                    {
                        performReCalPutAway();
                        validateVehLodLimit();
                        newFrm = display.createFormLogic("PICKUP_A");
                        newFrm.run();
                    }
                }
                if (CMtfUtil.length(display
                        .getEntryField("UNDIR_LIST_PICK.wrkref")) == 1)
                {
                    efWrkrefTemp.setText(display
                            .getVariable("UNDIR_LIST_PICK.wrkref"));
                    efWrkref.clear();
                    if (efPalletCtlFlg.getText().equals("0"))
                    {
                        performReCalPutAway();
                        validateVehLodLimit();
                    }
                    newFrm = display.createFormLogic("UNDIR_LIST_PICK");
                    newFrm.run();
                }
                if (display.getVariable("LOCATION_DISPLAY.wrkref").length() > 0)
                {
                    newFrm = display.createFormLogic("LOCATION_DISPLAY");
                    newFrm.run();
                }
                performReCalPutAway();
                validateVehLodLimit();
                newFrm = display.createFormLogic("PICKUP_A");
                newFrm.run();
            }
            else if (CMtfUtil.verify(efCmpwrk.getText(), "1") == 1)
            {
                if (CMtfUtil.verify(efOubServAllowed.getText(), "1") == 1
                        && CMtfUtil.verify(display
                                .getVariable("INIT_POLICIES.exitpntprepick"),
                                "1") == 1)
                {
                    display.setVariable("GET_SERVICES.invtid", efInvtid
                            .getText());
                    display.setVariable("GET_SERVICES.wrkref", efWrkref
                            .getText());
                    display.setVariable("GET_SERVICES.exitpnt_typ",
                            "SERVICE-OUTBOUND");
                    display.setVariable("GET_SERVICES.exitpnt", "PRE-PICK");
                    newFrm = display.createFormLogic("GET_SERVICES",
                            EFlow.SHOW_FORM);
                    newFrm.run();
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("list confirm outbound inventory services "
                                        + "where invtid = '" + efInvtid.getText()
                                        + "' and serv_req_flg = 1 and cmpflg = 0"
                                        + " and wh_id = '"
                                        + display.getVariable("global.wh_id")
                                        + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0)
                    {
                        frmMain.promptMessageAnyKey("errServiceRequired");
                        newFrm = display.createFormLogic("PICKUP_A");
                        newFrm.run();
                    }
                }
                if (CMtfUtil.verify(efSernumPrtlmov.getText(), "0") == 1)
                {
                    if (efMovprt.getText().length() == 0)
                    {
                        efMovprt.setText(efDspprt.getText());
                    }
                    if (efMovprtcli.getText().length() == 0)
                    {
                        efMovprtcli.setText(efDspprtcli.getText());
                    }
                    efIgnRestrict.setText("0");
                    if (CMtfUtil.verify(display
                            .getVariable("global.directed_mode"), "Y") == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("[select a.stgflg into :ign_restrict "
                                            + "from aremst a, locmst l "
                                            + "where a.arecod = l.arecod "
                                            + "and a.wh_id = l.wh_id and l.stoloc = '"
                                            + efDsploc.getText()
                                            + "' "
                                            + "and l.wh_id = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "']");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (rs != null && retStatus == 0)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                    }
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        String thresh_buffer = "";
                        if (efThreshflg.getText().equals("1")
                                && efDstlod.getLength() == 0)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session
                                        .executeDSQL("[select invlod.lodnum "
                                                + "   from invlod, "
                                                + "        invsub, "
                                                + "        invdtl "
                                                + "  where stoloc = '"
                                                + display
                                                        .getVariable("global.devcod")
                                                + "' "
                                                + "   and invdtl.wrkref = '"
                                                + efWrkref.getText() + "'"
                                                + "   and invsub.lodnum = invlod.lodnum "
                                                + "   and invdtl.subnum = invsub.subnum "
                                                + "   and rownum <2 "
                                                + "  order by invlod.lstmov desc ]");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (rs != null && retStatus == 0)
                            {
                                rs.next();
                                efDstlod.setText(rs.getString("lodnum"));
                                thresh_buffer = "mergeondep = 1 and ";
                            }
                        }
                        rs = null;
                        retStatus = 0;
                        if (!buffer.equals("noop"))
                        {
                            buffer = buffer + " and qty = " + efMovqty.getText();
                        }
                        rs = session
                                .executeDSQL(buffer
                                        + ";"
                                        + "reset asset type for pick"
                                        + "    where wrkref         = '"
                                        + efWrkref.getText()
                                        + "'"
                                        + "      and lodnum         = '"
                                        + efMovlod.getText()
                                        + "'"
                                        + "      and wh_id          = '"
                                        + display.getVariable("global.wh_id")
                                        + "'"
                                        + "|"
                                        + "process inventory move"
                                        + "    where "
                                        + thresh_buffer
                                        + "           srcloc         = '"
                                        + efDsploc.getText()
                                        + "'"
                                        + "      and srclod         = '"
                                        + efMovlod.getText()
                                        + "'"
                                        + "      and srcsub         = '"
                                        + efMovsub.getText()
                                        + "'"
                                        + "      and srcdtl         = '"
                                        + efMovdtl.getText()
                                        + "'"
                                        + "      and prtnum         = '"
                                        + efMovprt.getText()
                                        + "'"
                                        + "      and prt_client_id  = '"
                                        + efMovprtcli.getText()
                                        + "'"
                                        + "      and srcqty         = '"
                                        + efMovqty.getText()
                                        + "'"
                                        + "      and src_catch_qty  = '"
                                        + efCatchQty.getText()
                                        + "'"
                                        + "      and dstloc         = '"
                                        + display.getVariable("global.devcod")
                                        + "'"
                                        + "      and dstlod         = '"
                                        + efDstlod.getText()
                                        + "'"
                                        + "      and newdst         = '"
                                        + efMovnewdst.getText()
                                        + "'"
                                        + "      and srcref         = '"
                                        + efWrkref.getText()
                                        + "'"
                                        + "      and untcas         = '"
                                        + efDspuntcas.getText()
                                        + "'"
                                        + "      and untpak         = '"
                                        + efDspuntpak.getText()
                                        + "'"
                                        + "      and usr_id         = '"
                                        + display.getVariable("global.usr_id")
                                        + "'"
                                        + "      and devcod         = '"
                                        + display.getVariable("global.devcod")
                                        + "'"
                                        + "      and sernum_outcap  = '"
                                        + efSernumOutcap.getText()
                                        + "'"
                                        + "      and sernum_sublmov = '"
                                        + efSernumSublmov.getText()
                                        + "'"
                                        + "      and ign_restrict   = '"
                                        + efIgnRestrict.getText()
                                        + "'"
                                        + "      and phyflg         = "
                                        + (phyflg ? "1" : "0")
                                        + ";"
                                        + "complete work"
                                        + "    where reqnum         = "
                                        + wmdMtf.getWrkQue().getReqNum()
                                        + "      and prcmod         = '"
                                        + "nomove"
                                        + "'"
                                        + "      and devcod         = '"
                                        + display.getVariable("global.devcod")
                                        + "'"
                                        + "      and actcod         = '"
                                        + display
                                                .getVariable("INIT_POLICIES.active_actcod")
                                        + "'"
                                        + "      and oprcod         = '"
                                        + wmdMtf.getWrkQue().getOprCod()
                                        + "'"
                                        + "      and wh_id          = '"
                                        + display.getVariable("global.wh_id")
                                        + "'"
                                        + "      and asset_typ      = '"
                                        + efDstAssetTyp.getText()
                                        + "'"
                                        + "      and lotnum         = '"
                                        + efLotnum.getText()
                                        + "'"
                                        + "      and uomcod         = '"
                                        + efUomcod.getText()
                                        + "'"
                                        + "      and ftpcod         = '"
                                        + efDspftp.getText() + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                        frmMain.displayErrorMessage(e);
                    }
                    if (retStatus == 0 && serialCaptured)
                    {
                        CWmdMtfUtil.deleteDevConOfSerial(display);
                    }
                    if (retStatus != 0)
                    {
                        if (retStatus == 11573)
                        {

                            try
                            {
                                rs = null;
                                rs = session
                                        .executeCommand(String
                                                .format(
                                                        "[select lodlvl "
                                                                + "   from prtmst_view "
                                                                + "  where prtnum = '%s' "
                                                                + "   and prt_client_id = '%s' "
                                                                + "   and wh_id_tmpl = '%s']",
                                                        efMovprt.getText(),
                                                        efMovprtcli.getText(),
                                                        display
                                                                .getVariable("global.wh_id")));
                                rs.next();
                                session.executeCommand(String
                                        .format(
                                                " [update pckwrk_hdr "
                                                        + "    set lodflg = decode('%s', 'L', 1, 0), "
                                                        + "         subflg = decode('%s', 'S', 1, 0), "
                                                        + "         dtlflg = decode('%s', 'D', 1, 0) "
                                                        + "   where wrkref = '%s']",
                                                rs.getString("lodlvl"), rs
                                                        .getString("lodlvl"), rs
                                                        .getString("lodlvl"),
                                                efWrkref.getText()));
                            }
                            catch (MocaException e)
                            {
                            
                            }
                            efLodnum.setEnabled(true);
                            efLodnum.setVisible(true);
                            efLodnum.setEntryRequired(false);
                            efLodnum.setFocus();
                            return false;
                        }
                        if (serialCaptured)
                        {
                            CWmdMtfUtil.rollbackOubSerialCapture(display,
                                    efDsploc.getText(), efDsplod.getText(),
                                    efMovsub.getText(), efMovlod.getText(),
                                    efLodnump.getText(), efFndpos.getText(),
                                    efDspprt.getText(), efDspprtcli.getText(),
                                    efDspsts.getText(), efDsplot.getText(),
                                    display.getVariable("PICKUP_B.orgcod"),
                                    display.getVariable("PICKUP_B.revlvl"),
                                    efSupnum.getText(), efDspuntcas.getText(),
                                    efDspuntpak.getText());
                            serialCaptured = false;
                        }
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("remove rf confirm inventory service "
                                            + "    where invtid      = '"
                                            + efInvtid.getText()
                                            + "'"
                                            + "      and exitpnt_typ = '"
                                            + "SERVICE-OUTBOUND"
                                            + "'"
                                            + "      and exitpnt     = '"
                                            + "PRE-PICK"
                                            + "'"
                                            + "      and wh_id       = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        newFrm = display.createFormLogic("PICKUP_A");
                        newFrm.run();
                    }
                    else
                    if (display.getVariable("INIT_POLICIES.loadPreparation")
                            .equals("P")
                            || display.getVariable(
                                    "INIT_POLICIES.loadPreparation")
                                    .equals("B"))
                    {
                        rs.next();
                        CValidateAssetsUtil.validateAssets(display, display.getVariable("global.wh_id"),
                        		(null!= rs.getString("dstlod") && !rs.getString("dstlod").isEmpty())?rs.getString("dstlod"):rs.getString("lodnum"));
                    }
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("transfer serial numbers where srclod = '"
                                        + efMovlod.getText()
                                        + "' and dstlod = '"
                                        + efDestLod.getText() + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                }
                if (CMtfUtil.verify(efOubServAllowed.getText(), "1") == 1
                        && CMtfUtil.verify(display
                                .getVariable("INIT_POLICIES.exitpntpostpick"),
                                "1") == 1)
                {
                    display.setVariable("GET_SERVICES.invtid", efInvtid
                            .getText());
                    display.setVariable("GET_SERVICES.wrkref", efWrkref
                            .getText());
                    display.setVariable("GET_SERVICES.untqty", efMovqty
                            .getText());
                    display.setVariable("GET_SERVICES.exitpnt_typ",
                            "SERVICE-OUTBOUND");
                    display.setVariable("GET_SERVICES.exitpnt", "POST-PICK");
                    newFrm = display.createFormLogic("GET_SERVICES",
                            EFlow.SHOW_FORM);
                    newFrm.run();
                    if (CMtfUtil.verify(efWkoPick.getText(), "0") == 1
                            && efInvmovTyp.getText().equals("PICK"))
                    {
                        if (CMtfUtil.verify(efInvtid.getText(), efMovdtl
                                .getText()) == 0)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session
                                        .executeDSQL("validate rf processing area for location "
                                                + "where stoloc = '"
                                                + efDsploc.getText() + "'");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (retStatus == 1)
                            {
                                if (CMtfUtil.verify(display
                                        .getVariable("INIT_POLICIES.exitpntmovfrmprcare"),
                                        "1") == 1)
                                {
                                    display.setVariable("GET_SERVICES.invtid",
                                            efInvtid.getText());
                                    display.setVariable("GET_SERVICES.stoloc",
                                            efDsploc.getText());
                                    display.setVariable(
                                            "GET_SERVICES.exitpnt_typ",
                                            "SERVICE-OUTBOUND");
                                    display.setVariable("GET_SERVICES.exitpnt",
                                            "MOVEFRMPRCARE");
                                    newFrm = display.createFormLogic(
                                            "GET_SERVICES", EFlow.SHOW_FORM);
                                    newFrm.run();
                                }
                                if (CMtfUtil.verify(display
                                        .getVariable("INIT_POLICIES.exitpntmvlstfrmprcord"),
                                        "1") == 1)
                                {
                                    display.setVariable("GET_SERVICES.invtid",
                                            efInvtid.getText());
                                    display.setVariable("GET_SERVICES.stoloc",
                                            efDsploc.getText());
                                    display.setVariable(
                                            "GET_SERVICES.exitpnt_typ",
                                            "SERVICE-OUTBOUND");
                                    display
                                            .setVariable("GET_SERVICES.exitpnt",
                                                    "MVLSTFRMPRCORD");
                                    newFrm = display.createFormLogic(
                                            "GET_SERVICES", EFlow.SHOW_FORM);
                                    newFrm.run();
                                }
                            }
                        }
                    }
                }
            }
            try
            {
                rs = null;
                retStatus = 0;
                rs = session
                        .executeDSQL("get rf work form name where prvfrmnam = '"
                                + display.getVariable("INIT_POLICIES.prvfrm")
                                + "' and oprcod = '"
                                + wmdMtf.getWrkQue().getOprCod()
                                + "' and wh_id = '"
                                + display.getVariable("global.wh_id")
                                + "' into :INIT_POLICIES.nxtfrm");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (rs != null && retStatus == 0)
            {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            if (retStatus == 0)
            {
                if (CMtfUtil.length(display
                        .getEntryField("INIT_POLICIES.nxtfrm")) == 1)
                {
                    processInlineCountRequired(display
                            .getVariable("INIT_POLICIES.nxtfrm"));
                    newFrm = display.createFormLogic(display
                            .getVariable("INIT_POLICIES.nxtfrm"));
                    newFrm.run();
                }
            }
            else if (retStatus != 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errExeFormEntry");
                display.setVariable("ERROR_LOGOUT.errstr", "errExeFormEntry");
                newFrm = display.createFormLogic("ERROR_LOGOUT");
                newFrm.run();
            }
            return false;
        }

    }
}

package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

public class UndirTransfer extends AFormLogic
{
    /**
     * <b>Description:</b> Widget response class for all of this form's
     * widgets.
     */
    private class UndirTransferActions extends CWidgetActionAdapter
    {
        /**
         * <b>Description:</b> Form entry handling.
         * <br><b>Arguments:</b> _frm - the form being entered
         */
        @Override
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            efPrtnumInd.setVisible(false);

            /**
             * Set form name from menu option.
             */
            if (session.getGlobalVar("TERMINAL_TYPE").equalsIgnoreCase("vehicle"))
            {
                if (display.getVariable("UNDIR_MENU.exec_parm").equals("FULL_INV_MOVE"))
                {
                    UndirTransfer.this.dynamicTitle = "ttlFullInvMove";
                    display.setVariable("INIT_POLICIES.active_actcod", "FL_XFR");
                }
                if (display.getVariable("UNDIR_MENU.exec_parm").equals("PART_INV_MOVE"))
                {
                    UndirTransfer.this.dynamicTitle = "ttlPartInvMove";
                    display.setVariable("INIT_POLICIES.active_actcod", "PL_XFR");
                }
                try
                {
                    rs = null;
                    rs = session.executeDSQL("get rdt mls catalog  where mls_id   = ['" +
                        UndirTransfer.this.dynamicTitle + "']" +
                        "  and prod_id   = 'LES' " +
                        "  and addon_id  = '" +
                        display.getSession().
                                getGlobalVar("ADDON_ID") +
                        "'" +
                        "  and locale_id = '" +
                        display.getVariable("global.locale_id") +
                        "' " +
                        "  and appl_id   = 'LES' " +
                        "  and frm_id    = 'LES'"
                     );
                    rs.next();
                    _frm.setTitle(rs.getString("mls_text"));
                }
                catch(MocaException e)
                {
                    /**
                     * Don't do anything. There was no mls message
                     */
                }
            }
            else if (session.getGlobalVar("TERMINAL_TYPE").equalsIgnoreCase("handheld"))
            {
                if (
                    display.getVariable("UNDIR_MENU.exec_parm").equals(
                        "FULL_INV_MOVE"))
                {
                    UndirTransfer.this.dynamicTitle = "mtfoptFullInvMove";
                    display.setVariable("INIT_POLICIES.active_actcod", "FL_XFR");
                }
                if (
                    display.getVariable("UNDIR_MENU.exec_parm").equals(
                        "PART_INV_MOVE"))
                {
                    UndirTransfer.this.dynamicTitle = "mtfoptPartInvMove";
                    display.setVariable("INIT_POLICIES.active_actcod", "PL_XFR");
                }

                try
                {
                    rs = null;
                    rs = session.executeDSQL("list menu items  where mnu_itm    = '" +
                        UndirTransfer.this.dynamicTitle + "'" +
                        "  and locale_id = '" + display.getVariable("global.locale_id") + "' ");
                    rs.next();
                    _frm.setTitle(rs.getString("mls_text"));
                }
                catch(MocaException e)
                {
                    /**
                     * Don't do anything. There was no mls message
                     */
                }
            }

            if (CMtfUtil.verify(efInprog.getText(), "1") == 0
                && efPrevform.getText().equals("THRESH_SPLIT") && 
                    CMtfUtil.verify(display.getVariable("THRESH_SPLIT.needshowsplitflg"), "1") == 1)
            {
                newFrm = display.createFormLogic("THRESH_SPLIT");
                newFrm.run();
            }

            if (CMtfUtil.verify(efInprog.getText(), "1") == 1)
            {
                efInprog.setText("0");
                efSrcId.setEnabled(false);
                efSrcId.setVisible(true);
                efSrcId.setEntryRequired(false);
            }
            else if (CMtfUtil.verify(efInprog.getText(), "1") == 0)
            {
                frmMain.clearForm();
                efPrtnumInd.setText("*");
                efSrcId.setEnabled(true);
                efSrcId.setVisible(true);
                efSrcId.setEntryRequired(true);
            }
            
            isUdiaCaptureNeeded = false;
            
            if (wmdMtf.getUdia().isUdiaCaptureNeeded())
            {
                wmdMtf.getUdia().clearForm(display, "UDIA_DISPLAY"); 
            }

            efPrtnum.setEnabled(true);
            efPrtnum.setVisible(true);
            efPrtnum.setEntryRequired(false);

            efPrtClientId.setEnabled(true);
            efPrtClientId.setVisible(true);
            efPrtClientId.setEntryRequired(false);

            efInvsts.setEnabled(true);
            efInvsts.setVisible(true);
            efInvsts.setEntryRequired(false);

            efLotnum.setEnabled(true);
            efLotnum.setVisible(true);
            efLotnum.setEntryRequired(false);

            efSupLotnum.setEnabled(true);
            efSupLotnum.setVisible(true);
            efSupLotnum.setEntryRequired(false);

            efRevlvl.setEnabled(true);
            efRevlvl.setVisible(true);
            efRevlvl.setEntryRequired(false);

            efManDte.setEnabled(true);
            efManDte.setVisible(true);
            efManDte.setEntryRequired(false);

            efExpireDte.setEnabled(true);
            efExpireDte.setVisible(true);
            efExpireDte.setEntryRequired(false);

            efOrgcod.setEnabled(true);
            efOrgcod.setVisible(true);
            efOrgcod.setEntryRequired(false);

            efSupnum.setEnabled(true);
            efSupnum.setVisible(true);
            efSupnum.setEntryRequired(false);

            efUntqty.setEnabled(true);
            efUntqty.setVisible(true);
            efUntqty.setEntryRequired(false);

            efUomCod.setEnabled(true);
            efUomCod.setVisible(true);
            efUomCod.setEntryRequired(false);

            efDstId.setEnabled(true);
            efDstId.setVisible(true);
            efDstId.setEntryRequired(false);

            frmMain.resetMessageLine();

            display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_TRANSFER");

            efDstStoloc.setText(display.getVariable("global.devcod"));

            wmdMtf.getWrkQue().setOprCod("UTR");

            efNewdst.setText("0");
            efRfdestflg.setText("1");
            efDstColnam.clear();
            efDstStoloc.clear();
            efDstLodnum.clear();
            efDstSubnum.clear();

            efCatchQty.setVisible(false);
            efCatchQty.clear();

            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1)
            {
               efPrtClientId.setEnabled(true);
               efPrtClientId.setVisible(true);
               efPrtClientId.setEntryRequired(false);
            }
            else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 0)
               efPrtClientId.setVisible(false);

            if (efPrevform.getText().isEmpty())
            {
                display.setVariable("IDENTIFY_LOAD.oprcod", "");
            }

            /**
             *  Determine if we are in deposit mode. If yes, need to make sure next asset
             *  is populated.
             */

            try
            {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL("get rf next deposit load " +
                    "where devcod = '" + display.getVariable("global.devcod") + "'" +
                    "   and wh_id = '" + display.getVariable("global.wh_id") + "'"
                );
            }
            catch(MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            if (retStatus != 0)
            {
                display.beep();
                frmMain.displayErrorMessage();
                cmdFkeyDone.setEnabled(false);
            }
            else if (retStatus == 0)
            {
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus != 0)
                {
                    cmdFkeyDone.setEnabled(false);
                }
                else
                if (retStatus == 0)
                {
                    cmdFkeyDone.setEnabled(true);
                }
            }
            try
            {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL("get rf next asset for deposit " +
                    "where devcod = '" + display.getVariable("global.devcod") + "'" +
                    "   and wh_id = '" + display.getVariable("global.wh_id") + "' "  +
                    "catch(-1403) "
                );
            }
            catch(MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            /**
             * If success, an asset is pending deposit, so enable the done button.
             */
            if (retStatus == 0)
            {
               if (rs != null && retStatus == 0)
               {
                   retStatus = CMtfUtil.getResults(display);
                   rs = session.getGlobalMocaResults();
               }
               if (retStatus == 0)
               {
                   cmdFkeyDone.setEnabled(true);
               }
            }
            else if (retStatus != 0)
            {
                cmdFkeyDone.setEnabled(false);
            }

            if (display.getVariable("UNDIR_MENU.exec_parm").equals(
                    "FULL_INV_MOVE"))
            {
                efDstId.setEnabled(false);
                efDstId.setVisible(false);
                efDstId.setEntryRequired(false);
                cmdFkeyDepMode.setEnabled(false);
                efMergeondep.setText("1");
                efDepMode.clear();
            }
            else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.valsscclod"), "1") == 1)
            {
                efDstId.setEnabled(true);
                efDstId.setVisible(true);
                efDstId.setEntryRequired(true);
                cmdFkeyDepMode.setEnabled(true);
                efMergeondep.setText(display.getVariable("INIT_POLICIES.xfermergeondep"));
                if (CMtfUtil.verify(efMergeondep.getText(), "1") == 1)
                    efDepMode.setText(display.getVariable("INIT_POLICIES.lblmrgmod"));
                else if (CMtfUtil.verify(efMergeondep.getText(), "1") == 0)
                    efDepMode.setText(display.getVariable("INIT_POLICIES.lblxfrmod"));

            }
            else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.xferdstid"), "1") == 1)
            {
                efDstId.setEnabled(true);
                efDstId.setVisible(true);
                efDstId.setEntryRequired(false);
                cmdFkeyDepMode.setEnabled(true);
                efMergeondep.setText(display.getVariable("INIT_POLICIES.xfermergeondep"));
                if (CMtfUtil.verify(efMergeondep.getText(), "1") == 1)
                    efDepMode.setText(display.getVariable("INIT_POLICIES.lblmrgmod"));
                else if (CMtfUtil.verify(efMergeondep.getText(), "1") == 0)
                    efDepMode.setText(display.getVariable("INIT_POLICIES.lblxfrmod"));
            }
            else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.xferdstid"), "1") == 0)
            {
                efDstId.setVisible(false);
                cmdFkeyDepMode.setEnabled(false);
                efMergeondep.setText("1");
                efDepMode.clear();
            }

            if(CMtfUtil.verify(display.getVariable("UNDIR_TRANSFER.prevForm"), "THRESH_SPLIT") == 1 )
            {
                efDstLodnum.setText(efDstId.getText());
                efPrtClientId.setText(display.getVariable("THRESH_SPLIT.prt_client_id"));
                
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("list inventory where lodnum = '"+escapeQuotes(efDstId.getText())+"'");
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                /*
                 * If load not present then identify the asset
                 */
                if (retStatus != 0)
                {
                    efNewdst.setText("1");
                    if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.inventory_asset_cat_enabled"), "0") == 0)
                    {
                       display.setVariable("ASSET_IDENTIFY.mode", "IA");
                       display.setVariable("ASSET_IDENTIFY.asset_typ", efDstAssetTyp.getText());
                       display.setVariable("ASSET_IDENTIFY.client_id", efPrtClientId.getText());
                       newFrm = display.createFormLogic("ASSET_IDENTIFY", MtfConstants.EFlow.SHOW_FORM);
                       newFrm.run();
                       efDstAssetTyp.setText(display.getVariable("ASSET_IDENTIFY.asset_typ"));
                       efAssetClientId.setText(display.getVariable("ASSET_IDENTIFY.client_id"));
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
                       efAssetNum.setText(efDstLodnum.getText());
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
                    }
                }
                /* 
                 * Load is present, so it is not a new destination
                 */
                else if (retStatus == 0)
                {
                    efNewdst.setText("0");
                }
                UndirTransfer.this.loadInfo("");
                efSrcId.setEnabled(false);
                efPrtnum.setEnabled(false);
                efPrtClientId.setEnabled(false);
                efInvsts.setEnabled(false);
                efLotnum.setEnabled(false);
                efSupLotnum.setEnabled(false);
                efRevlvl.setEnabled(false);
                efOrgcod.setEnabled(false);
                efSupnum.setEnabled(false);
                efUntqty.setEnabled(false);
                efUomCod.setEnabled(false);
                efCatchQty.setEnabled(false);
                efDstId.setEnabled(false);
            }
            
            setPrtnumIndicator();
            
            return true;
        }
    }

    /* Class variables */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");
    private boolean isUdiaCaptureNeeded;
    public String dynamicTitle;

    /* Field refs */
    public IEntryField efCatchQty; 
	public IEntryField efPrtClientId;
	public IEntryField efDepMode;
	public IEntryField efMergeondep;
	
    public IEntryField efInprog;
    public IEntryField efSrcId;
    public IEntryField efDstId;
    public IEntryField efNewdst;
    public IEntryField efRfdestflg;
    public IEntryField efDstStoloc;
    public IEntryField efDstLodnum;
    public IEntryField efDstSubnum;
 
    public IEntryField efDstColnam;

    public IEntryField efDstAssetTyp;
    
	public IEntryField efAssetNum;
	public IEntryField efAdrId;
	public IEntryField efSrcAdrId;
	public IEntryField efAssetStat;
	public IEntryField efAssetClientId;
	public IEntryField efIdnqty;
	public IEntryField efAssetId;
	public IEntryField efAssetTag;
	public IEntryField efSerNum;
	public IEntryField efManId;
	public IEntryField efModel;
	public IEntryField efPurchDte;
	public IEntryField efWarrantyDte;
    
	public IEntryField efPrtnum;
    public IEntryField efPrtnumInd;
    public IEntryField efUomCod;

    public IEntryField efInvsts;
    public IEntryField efLotnum;
    public IEntryField efSupLotnum;
    public IEntryField efRevlvl;
    public IEntryField efManDte;
    public IEntryField efExpireDte;
    public IEntryField efOrgcod;
    public IEntryField efUntqty;
    public IEntryField efSupnum;
    public IEntryField efPrevform;
    
    /* Command buttons */
    public ICommand cmdFkeyDepMode;
    public ICommand cmdFkeyDone;

    /**
     * <b>Description:</b> Doubles single quotes so the value stays a single
     * quoted string literal in a MOCA command.
     */
    private static String escapeQuotes(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }
}

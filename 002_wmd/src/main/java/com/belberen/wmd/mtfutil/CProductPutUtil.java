package com.belberen.wmd.mtfutil;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.session.IFrameworkSession;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Puts the picked product of a list pick on the list's to id without showing PRODUCT_PUT. The
 * pickup screens use it when the to id is already known, so there is nothing for the user to
 * confirm. It does the moves that PRODUCT_PUT does once its to id is entered: for the first list
 * of the list group that picks the displayed item at the displayed location, each pick gets the
 * smaller of its pick quantity and what is left of the moved quantity, until that is used up.
 * The pick and source inventory are read from the PICKUP_A variables, as PRODUCT_PUT does; the
 * serial number, asset and asset type values from the calling pickup form.
 */
public class CProductPutUtil {

    /**
     * The calling form, on which errors are shown
     */
    private IForm _form;

    private IDisplay _display;

    private IFrameworkSession _session;

    /**
     * The calling pickup form id, PICKUP_A or PICKUP_B
     */
    private String _formName;

    /**
     * The to id of the list
     */
    private String _toId;

    /**
     * The quantity still to be put, in units
     */
    private int _moveQuantity;

    /*
     * The MTF utility class
     */
    public CWmdMtfUtil wmdMtf;

    private static final Logger log = Logger.getLogger(CProductPutUtil.class);

    /**
     * Constructor.
     *
     * @param form The calling form
     * @param display The display
     * @param formName The calling pickup form id
     * @param toId The to id of the list
     * @param moveQuantity The picked quantity, in units
     */
    public CProductPutUtil(IForm form, IDisplay display, String formName, String toId,
            int moveQuantity) {
        _form = form;
        _display = display;
        _session = display.getSession();
        _formName = formName;
        _toId = toId;
        _moveQuantity = moveQuantity;
        wmdMtf = (CWmdMtfUtil)_session.getGlobalObjMap().get("WMDMTF");
    }

    /**
     * Puts the picked quantity on the to id.
     *
     * @return true when every pick was put, false when one failed; the error has been shown and
     *         the pick's position id cleared.
     */
    public boolean processListPick() {
        String whId = _display.getVariable("global.wh_id");
        String srcloc = _display.getVariable("PICKUP_A.dsploc");
        String currList = "";
        String currCtnnum = "";
        MocaResults rs = null;
        String ignRestrict = null;

        _display.setVariable("INIT_POLICIES.active_actcod", "LSTPCK");
        try {
            rs = CWmdMtfUtil.getRfListDetails(_display, whId,
                    _display.getVariable("UNDIR_LIST_PICK.list_grp_id"), srcloc,
                    _display.getVariable("PICKUP_A.dspprt"));
            ignRestrict = CWmdMtfUtil.getIgnRestrictValue(_display, whId, srcloc);
        }
        catch (MocaException e) {
            _form.displayErrorMessage(e);
            return false;
        }

        while (_moveQuantity > 0 && rs.next()) {
            // Only the first list is worked, and within it only the first carton.
            if (currList.isEmpty()) {
                currList = rs.getString("list_id");
            }
            else if (!currList.equals(rs.getString("list_id"))) {
                continue;
            }
            String ctnnum = rs.getString("ctnnum");
            boolean isCarton = (ctnnum != null && !ctnnum.isEmpty());
            if (isCarton) {
                if (currCtnnum.isEmpty()) {
                    currCtnnum = ctnnum;
                }
                else if (!currCtnnum.equals(ctnnum)) {
                    continue;
                }
            }

            int qtyToMove = Math.min(rs.getInt("pckqty"), _moveQuantity);
            String wrkref = rs.getString("wrkref");
            try {
                if (isCarton) {
                    pickToCarton(rs, ctnnum, qtyToMove, whId);
                    CWmdMtfUtil.updatePickToIdForAssets(_display, currList, ctnnum, wrkref);
                }
                else {
                    pickToLoad(rs, qtyToMove, whId, ignRestrict);
                    CWmdMtfUtil.updatePickToIdForAssetsOnSpecificList(_display, currList, _toId,
                            wrkref);
                }
            }
            catch (MocaException e) {
                log.error("Product put of work reference [" + wrkref + "] onto [" + _toId +
                        "] failed: " + e.getMessage());
                _form.displayErrorMessage(e);
                CWmdMtfUtil.resetPositionId(_display, wrkref);
                return false;
            }
            _display.setVariable("PICKUP_A.partial_pck_flg", "0");

            // The asset of a load pick is processed only if asset functionality is switched on
            if (!isCarton && _display.getVariable("ASSET_IDENTIFY.ser_flg").equals("1")
                    && !CWmdMtfUtil.processAssetForPick(_display,
                            _display.getVariable(_formName + ".asset_id"), _toId, whId)) {
                _form.displayErrorMessage();
                return false;
            }
            _moveQuantity -= qtyToMove;
        }
        return true;
    }

    /**
     * Moves the pick into its carton on the to id, creating the to id and the carton when they do
     * not exist yet.
     */
    private void pickToCarton(MocaResults rs, String ctnnum, int qtyToMove, String whId)
            throws MocaException {
        String crekit = "N";
        try {
            _session.executeDSQL("list inventory where invsub.subnum = '" +
                    ctnnum.replace("'", "''") + "'");
        }
        catch (MocaException e) {
            crekit = "Y";
        }

        Map<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("crelod", CWmdMtfUtil.isLoadExist(_display, _toId) ? 0 : 1);
        argMap.put("crekit", crekit);
        argMap.put("active_actcod", _display.getVariable("INIT_POLICIES.active_actcod"));
        argMap.put("oprcod", wmdMtf.getWrkQue().getOprCod());
        argMap.put("devcod", _display.getVariable("global.devcod"));
        argMap.put("lodnum", _toId);
        argMap.put("ctnnum", ctnnum);
        argMap.put("srcloc", rs.getString("srcloc"));
        argMap.put("lotnum", _display.getVariable("PICKUP_A.lotnum"));
        argMap.put("movlod", _display.getVariable("PICKUP_A.movlod"));
        argMap.put("movsub", _display.getVariable("PICKUP_A.movsub"));
        argMap.put("movdtl", _display.getVariable("PICKUP_A.movdtl"));
        argMap.put("prtnum", rs.getString("prtnum"));
        argMap.put("prt_client_id", rs.getString("prt_client_id"));
        argMap.put("pckqty", qtyToMove);
        argMap.put("catch_qty", _display.getVariable("PICKUP_A.catch_qty"));
        argMap.put("dsp_to_id", ctnnum);
        argMap.put("untcas", _display.getVariable("PICKUP_A.untcas"));
        argMap.put("wrkref", rs.getString("wrkref"));
        argMap.put("usr_id", _display.getVariable("global.usr_id"));
        argMap.put("sernum_outcap", _display.getVariable(_formName + ".sernum_outcap"));
        argMap.put("sernum_sublmov", _display.getVariable(_formName + ".sernum_sublmov"));
        argMap.put("wh_id", whId);
        argMap.put("dst_asset_typ", _display.getVariable(_formName + ".dst_asset_typ"));
        argMap.put("load_attr1_flg", _display.getVariable("PICKUP_A.load_attr1_flg"));
        argMap.put("load_attr2_flg", _display.getVariable("PICKUP_A.load_attr2_flg"));
        argMap.put("load_attr3_flg", _display.getVariable("PICKUP_A.load_attr3_flg"));
        argMap.put("load_attr4_flg", _display.getVariable("PICKUP_A.load_attr4_flg"));
        argMap.put("load_attr5_flg", _display.getVariable("PICKUP_A.load_attr5_flg"));
        CWmdMtfUtil.processCartonPick(_display, argMap);
    }

    /**
     * Moves the pick from its source load onto the to id on the device.
     */
    private void pickToLoad(MocaResults rs, int qtyToMove, String whId, String ignRestrict)
            throws MocaException {
        String wrkref = rs.getString("wrkref");
        String moveLoad = _display.getVariable("PICKUP_A.movlod");
        if (moveLoad == null || moveLoad.isEmpty()) {
            MocaResults invRes =
                CWmdMtfUtil.getAvailableInventoryForPickInLocation(_display, whId, wrkref);
            invRes.next();
            moveLoad = invRes.getString("lodnum");
        }

        // The move is made in the picking UOM, or in eaches when it has none.
        String uomcod = "EA";
        try {
            MocaResults uomRes = CWmdMtfUtil.getQuantityForPickingUom(_display, whId,
                    rs.getString("prtnum"), rs.getString("prt_client_id"),
                    rs.getString("srcloc"), qtyToMove);
            uomRes.next();
            uomcod = uomRes.getString("uomcod");
        }
        catch (MocaException e) {
            log.debug("No picking UOM for work reference [" + wrkref + "], moving in EA.");
        }

        Map<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("wrkref", wrkref);
        argMap.put("lodnum", moveLoad);
        argMap.put("wh_id", whId);
        argMap.put("catch_qty", _display.getVariable("PICKUP_A.catch_qty"));
        argMap.put("srcloc", rs.getString("srcloc"));
        argMap.put("srclod", moveLoad);
        argMap.put("srcsub", _display.getVariable("PICKUP_A.movsub"));
        argMap.put("srcdtl", _display.getVariable("PICKUP_A.movdtl"));
        argMap.put("prtnum", rs.getString("prtnum"));
        argMap.put("prt_client_id", rs.getString("prt_client_id"));
        argMap.put("srcqty", qtyToMove);
        argMap.put("src_catch_qty", _display.getVariable("PICKUP_A.catch_qty"));
        argMap.put("dstloc", _display.getVariable("global.devcod"));
        argMap.put("dstlod", _toId);
        argMap.put("dstsub", "");
        argMap.put("newdst", _display.getVariable("PICKUP_A.movnewdst"));
        argMap.put("untcas", _display.getVariable("PICKUP_A.untcas"));
        argMap.put("untpak", _display.getVariable("PICKUP_A.dspuntpak"));
        argMap.put("srcref", wrkref);
        argMap.put("usr_id", _display.getVariable("global.usr_id"));
        argMap.put("devcod", _display.getVariable("global.devcod"));
        argMap.put("actcod", _display.getVariable("INIT_POLICIES.active_actcod"));
        argMap.put("oprcod", wmdMtf.getWrkQue().getOprCod());
        argMap.put("sernum_outcap", _display.getVariable(_formName + ".sernum_outcap"));
        argMap.put("sernum_sublmov", _display.getVariable(_formName + ".sernum_sublmov"));
        argMap.put("asset_typ", _display.getVariable(_formName + ".dst_asset_typ"));
        argMap.put("ign_restrict", ignRestrict);
        argMap.put("lotnum", _display.getVariable("PICKUP_A.lotnum"));
        argMap.put("uomcod", uomcod);
        argMap.put("ftpcod", _display.getVariable("PICKUP_A.dspftp"));
        CWmdMtfUtil.listPickInventoryMove(_display, argMap);
    }
}

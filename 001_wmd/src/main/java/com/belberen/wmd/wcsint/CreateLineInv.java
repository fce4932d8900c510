/*
 * Creates inventory on a production line, either by identifying a work order or directly at a
 * destination for a load, and can then put the load away. createLineInv first fills in a missing
 * footprint, unit per case and unit per pack from part footprint data, then packs every argument
 * into one LineInventoryMessage. When the work order number, revision and production line are all
 * present it calls identify; otherwise it runs create inventory at dstloc. identify sends a
 * process inventory adjustment whose whereclause is a command script built by getWhereClause.
 * putAway runs only when ptwayFlg is 1, and it can rewrite the shared message's dstloc before
 * logging a move event or creating a next move.
 */
package com.belberen.wmd.wcsint;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.RowIterator;
import com.belberen.moca.exceptions.MissingArgumentException;
import com.belberen.moca.util.MocaUtils;

/**
 * Creates line inventory for a work order or for a load,
 * identifies the work order and puts away the load.
 */
public class CreateLineInv
{
    /**
     * Set once by the constructor and never reassigned, so every trace, command and SQL call made
     * by this instance goes through the context that was current when it was built.
     */
    private final MocaContext _moca;

    public CreateLineInv()
    {
        // The context is looked up at construction time, so the object has to be created where
        // MocaUtils can supply a current context.
        _moca = MocaUtils.currentContext();
    }

    /**
     * To create the line inventory on a work order, or on a load when no work order is given.
     * @param ftpcod - (Optional), footprint of the inventory.
     * @param untcas - (Optional), unit per case.
     * @param untpak - (Optional), unit per pack.
     * @return - An empty result set.
     * @throws MocaException
     */
    public MocaResults createLineInv(
            String whId,
            String wkonum,
            String wkorev,
            String clientId,
            String prdlin,
            String adjRef1,
            String adjRef2,
            String reacod,
            String uomcod,
            String prtnum,
            String prtClientId,
            Integer untcas,
            String invsts,
            String hstacc,
            Integer untqty,
            String orgcod,
            String revlvl,
            String lotnum,
            String supLotnum,
            String dstloc,
            String dstlod,
            String dstsub,
            String lodnum,
            String subnum,
            String dtlnum,
            Integer ptwayFlg,
            String usrId,
            String actcod,
            String movref,
            String ftpcod,
            Integer untpak,
            String fifdte,
            String mandte,
            String agePflnam,
            Integer catchQty,
            String expireDte,
            String lodtag,
            String subtag,
            Integer phyflg,
            String platId,
            String supnum,
            Integer cnsgFlg,
            String assetTyp,
            String subAssetTyp,
            String invAttrStr1,
            String invAttrStr2,
            String invAttrStr3,
            String invAttrStr4,
            String invAttrStr5,
            String invAttrStr6,
            String invAttrStr7,
            String invAttrStr8,
            String invAttrStr9,
            String invAttrStr10,
            String invAttrStr11,
            String invAttrStr12,
            String invAttrStr13,
            String invAttrStr14,
            String invAttrStr15,
            String invAttrStr16,
            String invAttrStr17,
            String invAttrStr18,
            Integer invAttrInt1,
            Integer invAttrInt2,
            Integer invAttrInt3,
            Integer invAttrInt4,
            Integer invAttrInt5,
            Double invAttrFlt1,
            Double invAttrFlt2,
            Double invAttrFlt3,
            String invAttrDte1,
            String invAttrDte2,
            String cstmsCnsgnmntId,
            Integer cstmsBondFlg,
            Integer dtyStmpFlg,
            Integer loadAttrFlg1,
            Integer loadAttrFlg2,
            Integer loadAttrFlg3,
            Integer loadAttrFlg4,
            Integer loadAttrFlg5,
            String wcs_id
        ) throws MocaException
    {
        _moca.trace("Prepare for line message to use");
        // A null or empty footprint is looked up with list part footprints for the part, client
        // and warehouse. Only the first returned row is read, so when a part has several
        // footprints, whichever row the command returns first is used.
        if (ftpcod == null || ftpcod.isEmpty()) {
            MocaResults res = _moca.executeCommand(
                "list part footprints " +
                "where prtnum = @prtnum " +
                "  and prt_client_id = @prt_client_id " +
                "  and wh_id = @wh_id",
                new MocaArgument("prtnum", prtnum),
                new MocaArgument("prt_client_id", prtClientId),
                new MocaArgument("wh_id", whId)
            );
            RowIterator row = res.getRows();
            // The boolean from next is not consulted, so the footprint lookup is expected to
            // return at least one row before getString reads it.
            row.next();
            // ftpcod is reassigned in place, so the two prtftp_view queries below and the message
            // built later all use the looked-up footprint, not the caller's empty one.
            ftpcod = row.getString("ftpcod");
            _moca.trace(String.format("Set foot print %s", ftpcod));
        }

        // Zero is handled like null: a caller's unit per case of 0 is replaced by untcas from
        // prtftp_view. This step has to come after the footprint step because it filters on
        // ftpcod, which may only just have been filled in.
        if (untcas == null || untcas == 0) {
            MocaResults res = _moca.executeSQL(
                "select untcas from prtftp_view " +
                " where prtnum = :prtnum " +
                "  and prt_client_id = :prt_client_id " +
                "  and ftpcod = :ftpcod " +
                "  and wh_id = :wh_id",
                new MocaArgument("prtnum", prtnum),
                new MocaArgument("prt_client_id", prtClientId),
                new MocaArgument("ftpcod", ftpcod),
                new MocaArgument("wh_id", whId)
            );
            RowIterator row = res.getRows();
            row.next();
            // getInt yields a primitive int, so untcas is non-null from here on; getWhereClause
            // relies on that when it appends untcas without literal.
            untcas = row.getInt("untcas");
            _moca.trace(String.format("Set unit per case %d", untcas));
        }

        // Same query shape as the unit per case lookup, as a separate round trip. Zero or null
        // untpak is replaced from the same footprint row set, again taking the first row.
        if (untpak == null || untpak == 0) {
            MocaResults res = _moca.executeSQL(
                "select untpak from prtftp_view " +
                " where prtnum = :prtnum " +
                "  and prt_client_id = :prt_client_id " +
                "  and ftpcod = :ftpcod " +
                "  and wh_id = :wh_id",
                new MocaArgument("prtnum", prtnum),
                new MocaArgument("prt_client_id", prtClientId),
                new MocaArgument("ftpcod", ftpcod),
                new MocaArgument("wh_id", whId)
            );
            RowIterator row = res.getRows();
            row.next();
            // After this line both untcas and untpak hold numbers. For example, a caller's 0 and
            // null become whatever the footprint row holds, such as 12 and 1.
            untpak = row.getInt("untpak");
            _moca.trace(String.format("Set unit per pack %d", untpak));
        }

        // Bundles all arguments, with footprint, unit per case and unit per pack already resolved,
        // into one object that identify, getWhereClause and putAway read. The constructor replaces
        // some nulls with defaults (adjRef1, adjRef2, supLotnum, subnum, dtlnum, assetTyp,
        // catchQty, actcod), so the lineMessage values used below can differ from the raw
        // parameters.
        LineInventoryMessage lineMessage = new LineInventoryMessage(
                whId,
                wkonum,
                wkorev,
                clientId,
                prdlin,
                adjRef1,
                adjRef2,
                reacod,
                uomcod,
                prtnum,
                prtClientId,
                untcas,
                invsts,
                hstacc,
                untqty,
                orgcod,
                revlvl,
                lotnum,
                supLotnum,
                dstloc,
                dstlod,
                dstsub,
                lodnum,
                subnum,
                dtlnum,
                ptwayFlg,
                usrId,
                actcod,
                movref,
                ftpcod,
                untpak,
                fifdte,
                mandte,
                agePflnam,
                catchQty,
                expireDte,
                lodtag,
                subtag,
                phyflg,
                platId,
                supnum,
                cnsgFlg,
                assetTyp,
                subAssetTyp,
                invAttrStr1,
                invAttrStr2,
                invAttrStr3,
                invAttrStr4,
                invAttrStr5,
                invAttrStr6,
                invAttrStr7,
                invAttrStr8,
                invAttrStr9,
                invAttrStr10,
                invAttrStr11,
                invAttrStr12,
                invAttrStr13,
                invAttrStr14,
                invAttrStr15,
                invAttrStr16,
                invAttrStr17,
                invAttrStr18,
                invAttrInt1,
                invAttrInt2,
                invAttrInt3,
                invAttrInt4,
                invAttrInt5,
                invAttrFlt1,
                invAttrFlt2,
                invAttrFlt3,
                invAttrDte1,
                invAttrDte2,
                cstmsCnsgnmntId,
                cstmsBondFlg,
                dtyStmpFlg,
                loadAttrFlg1,
                loadAttrFlg2,
                loadAttrFlg3,
                loadAttrFlg4,
                loadAttrFlg5,
                wcs_id
        );
        
        // Records which branch ran. putAway reads it to skip both the direct move and the switch
        // of dstloc to the production line when inventory was created without a work order.
        boolean isNoWko = false;
        // The work order branch needs wkonum, wkorev and prdlin all non-empty. If any one is null
        // or empty, for example wkonum W1 and wkorev 1 with an empty prdlin, the load branch runs
        // instead, even though a work order number was given.
        if ((wkonum == null || wkonum.isEmpty()) || (wkorev == null || wkorev.isEmpty()) || (prdlin == null || prdlin.isEmpty())) { 
            // create line inventory when there's no work order
            if(dstloc == null || dstloc.isEmpty()) {
                // The load branch creates the inventory at dstloc, so a missing destination stops
                // the call before anything is created or put away.
                throw new MissingArgumentException("dstloc");
            }
            isNoWko = true;
            _moca.trace(String.format("Start to create line inventory for load [%s]", lodnum));
            // Creates the inventory directly from the message fields. hstacc, plat_id, reacod, the
            // adjustment references, uomcod, the work order keys and wcs_id are not passed to this
            // command. actcod arrives here as IDNTFY_WO when the caller gave none, because that
            // default is applied in the message constructor.
            _moca.executeCommand("create inventory",
                new MocaArgument("prtnum", lineMessage.prtnum),
                new MocaArgument("prt_client_id", lineMessage.prtClientId),
                new MocaArgument("client_id", lineMessage.clientId),
                new MocaArgument("untcas", lineMessage.untcas),
                new MocaArgument("invsts", lineMessage.invsts),
                new MocaArgument("untqty", lineMessage.untqty),
                new MocaArgument("orgcod", lineMessage.orgcod),
                new MocaArgument("revlvl", lineMessage.revlvl),
                new MocaArgument("lotnum", lineMessage.lotnum),
                new MocaArgument("sup_lotnum", lineMessage.supLotnum),
                new MocaArgument("dstloc", lineMessage.dstloc),
                new MocaArgument("dstlod", lineMessage.dstlod),
                new MocaArgument("dstsub", lineMessage.dstsub),
                new MocaArgument("lodnum", lineMessage.lodnum),
                new MocaArgument("subnum", lineMessage.subnum),
                new MocaArgument("dtlnum", lineMessage.dtlnum),
                new MocaArgument("usr_id", lineMessage.usrId),
                new MocaArgument("actcod", lineMessage.actcod),
                new MocaArgument("movref", lineMessage.movref),
                new MocaArgument("ftpcod", lineMessage.ftpcod),
                new MocaArgument("untpak", lineMessage.untpak),
                new MocaArgument("fifdte", lineMessage.fifdte),
                new MocaArgument("mandte", lineMessage.mandte),
                new MocaArgument("age_pflnam", lineMessage.agePflnam),
                new MocaArgument("catch_qty", lineMessage.catchQty),
                new MocaArgument("expire_dte", lineMessage.expireDte),
                new MocaArgument("wh_id", lineMessage.whId),
                new MocaArgument("lodtag", lineMessage.lodtag),
                new MocaArgument("subtag", lineMessage.subtag),
                new MocaArgument("phyflg", lineMessage.phyflg),
                new MocaArgument("asset_typ", lineMessage.assetTyp),
                new MocaArgument("sub_asset_typ", lineMessage.subAssetTyp),
                new MocaArgument("supnum", lineMessage.supnum),
                new MocaArgument("cnsg_flg", lineMessage.cnsgFlg),
                new MocaArgument("inv_attr_str1", lineMessage.invAttrStr1),
                new MocaArgument("inv_attr_str2", lineMessage.invAttrStr2),
                new MocaArgument("inv_attr_str3", lineMessage.invAttrStr3),
                new MocaArgument("inv_attr_str4", lineMessage.invAttrStr4),
                new MocaArgument("inv_attr_str5", lineMessage.invAttrStr5),
                new MocaArgument("inv_attr_str6", lineMessage.invAttrStr6),
                new MocaArgument("inv_attr_str7", lineMessage.invAttrStr7),
                new MocaArgument("inv_attr_str8", lineMessage.invAttrStr8),
                new MocaArgument("inv_attr_str9", lineMessage.invAttrStr9),
                new MocaArgument("inv_attr_str10", lineMessage.invAttrStr10),
                new MocaArgument("inv_attr_str11", lineMessage.invAttrStr11),
                new MocaArgument("inv_attr_str12", lineMessage.invAttrStr12),
                new MocaArgument("inv_attr_str13", lineMessage.invAttrStr13),
                new MocaArgument("inv_attr_str14", lineMessage.invAttrStr14),
                new MocaArgument("inv_attr_str15", lineMessage.invAttrStr15),
                new MocaArgument("inv_attr_str16", lineMessage.invAttrStr16),
                new MocaArgument("inv_attr_str17", lineMessage.invAttrStr17),
                new MocaArgument("inv_attr_str18", lineMessage.invAttrStr18),
                new MocaArgument("inv_attr_int1", lineMessage.invAttrInt1),
                new MocaArgument("inv_attr_int2", lineMessage.invAttrInt2),
                new MocaArgument("inv_attr_int3", lineMessage.invAttrInt3),
                new MocaArgument("inv_attr_int4", lineMessage.invAttrInt4),
                new MocaArgument("inv_attr_int5", lineMessage.invAttrInt5),
                new MocaArgument("inv_attr_flt1", lineMessage.invAttrFlt1),
                new MocaArgument("inv_attr_flt2", lineMessage.invAttrFlt2),
                new MocaArgument("inv_attr_flt3", lineMessage.invAttrFlt3),
                new MocaArgument("inv_attr_dte1", lineMessage.invAttrDte1),
                new MocaArgument("inv_attr_dte2", lineMessage.invAttrDte2),
                new MocaArgument("cstms_cnsgnmnt_id", lineMessage.cstmsCnsgnmntId),
                new MocaArgument("cstms_bond_flg", lineMessage.cstmsBondFlg),
                new MocaArgument("dty_stmp_flg", lineMessage.dtyStmpFlg),
                new MocaArgument("load_attr1_flg", lineMessage.loadAttrFlg1),
                new MocaArgument("load_attr2_flg", lineMessage.loadAttrFlg2),
                new MocaArgument("load_attr3_flg", lineMessage.loadAttrFlg3),
                new MocaArgument("load_attr4_flg", lineMessage.loadAttrFlg4),
                new MocaArgument("load_attr5_flg", lineMessage.loadAttrFlg5)
            );
            _moca.trace(String.format("Finish creating line inventory for load [%s]", lodnum));
        }
        else { // create line inventory for work order
            _moca.trace(String.format("Start to create line inventory for work order [%s, %s, %s, %s]",
                                      wkonum,
                                      clientId,
                                      wkorev,
                                      whId));
            // No dstloc check on this branch: identify uses the production line as the adjustment
            // location, and the caller's dstloc only reaches the create inventory from components
            // step inside the generated whereclause.
            identify(lineMessage);
            _moca.trace(String.format("Finish creating line inventory for work order [%s, %s, %s, %s]",
                                      wkonum,
                                      clientId,
                                      wkorev,
                                      whId));
        }

        // put away the inventory
        if (lineMessage.ptwayFlg != null && lineMessage.ptwayFlg == 1) {
            // Put-away runs only when ptwayFlg is exactly 1; null, 0 or any other value skips it.
            // It comes after either creation branch, so allocate location is asked about the load
            // only once inventory creation has returned.
            putAway(lineMessage, isNoWko);
        }

        // The results of the commands above are discarded and the caller always receives an empty
        // result set; any failure surfaces as an exception thrown from one of the calls.
        return _moca.newResults();
    }

    /**
     * Identifies the work order by processing an inventory adjustment on the
     * production line, passing the consume/create commands as the where clause.
     *
     * @param lineMessage - A list of attributes to processing line inventory
     * @throws MocaException
     */
    private void identify(LineInventoryMessage lineMessage) throws MocaException{
        // identify depends on prdlin, wkonum, wkorev and clientId being set, which createLineInv
        // guarantees for the first three before choosing this branch.
        _moca.trace("Identify the work order");

        // One process inventory adjustment at the production line, with stoloc set to prdlin.
        // inv_adj_qty and scanned_qty are both untqty, while untqty, catch_qty and
        // scanned_ctch_qty are fixed at '0'. usr_id falls back through nvl to @@usr_id, and wcs_id
        // is sent as devcod. getWhereClause runs while this argument list is built, so its
        // component lookup and prdlin_mst query happen, and can fail, before the adjustment
        // starts.
        _moca.executeCommand(
                "process inventory adjustment" +
                " where stoloc = @stoloc" +
                "   and lodnum = @lodnum" +
                "   and prtnum = @prtnum" +
                "   and prt_client_id = @prt_client_id" +
                "   and cntbat = ''" +
                "   and subnum = @subnum" +
                "   and dtlnum = @dtlnum" +
                "   and lotnum = @lotnum" +
                "   and sup_lotnum = @sup_lotnum" +
                "   and asset_typ = @asset_typ" +
                "   and invsts = @invsts" +
                "   and oprcod = 'INVADJ'" +
                "   and inv_adj_qty = @untqty" +
                "   and usr_id = nvl(@usr_id, @@usr_id)" +
                "   and whereclause = @whereclause " + 
                "   and untqty = '0'" +
                "   and scanned_qty = @untqty" +
                "   and catch_qty = '0'" +
                "   and untcas = @untcas" +
                "   and untpak = @untpak" +
                "   and revlvl = @revlvl" +
                "   and orgcod = @orgcod" +
                "   and supnum = @supnum" +
                "   and ftpcod = @ftpcod" +
                "   and uomcod = @uomcod" +
                "   and cnsg_flg = @cnsg_flg" +
                "   and scanned_ctch_qty = '0'" +
                "   and devcod = @devcod" +
                "   and reacod = @reacod" +
                "   and adj_ref2 = @adj_ref2" +
                "   and adj_ref1 = @adj_ref1" +
                "   and wh_id = @wh_id" +
                "   and invadj = 0" +
                "   and callingapp = 'identify'" +
                "   and exploded =  '0'",
            new MocaArgument("stoloc", lineMessage.prdlin),
            new MocaArgument("lodnum", lineMessage.lodnum),
            new MocaArgument("prtnum", lineMessage.prtnum),
            new MocaArgument("prt_client_id", lineMessage.prtClientId),
            new MocaArgument("subnum", lineMessage.subnum),
            new MocaArgument("dtlnum", lineMessage.dtlnum),
            new MocaArgument("lotnum", lineMessage.lotnum),
            new MocaArgument("sup_lotnum", lineMessage.supLotnum),
            new MocaArgument("asset_typ", lineMessage.assetTyp),
            new MocaArgument("invsts", lineMessage.invsts),
            new MocaArgument("untqty", lineMessage.untqty),
            new MocaArgument("whereclause", getWhereClause(lineMessage)),
            new MocaArgument("untcas", lineMessage.untcas),
            new MocaArgument("untpak", lineMessage.untpak),
            new MocaArgument("revlvl", lineMessage.revlvl),
            new MocaArgument("orgcod", lineMessage.orgcod),
            new MocaArgument("supnum", lineMessage.supnum),
            new MocaArgument("ftpcod", lineMessage.ftpcod),
            new MocaArgument("uomcod", lineMessage.uomcod),
            new MocaArgument("cnsg_flg", lineMessage.cnsgFlg),
            new MocaArgument("reacod", lineMessage.reacod),
            new MocaArgument("adj_ref1", lineMessage.adjRef1),
            new MocaArgument("adj_ref2", lineMessage.adjRef2),
            new MocaArgument("wh_id", lineMessage.whId),
            new MocaArgument("devcod", lineMessage.wcs_id)
        );
    }

    /**
     * The logic to put away the load.
     * 
     * @param lineMessage - A list of attributes to processing line inventory
     * @param noWko - true when the inventory was created without a work order
     * @throws MocaException
     */
    private void putAway(LineInventoryMessage lineMessage, boolean noWko) throws MocaException {
        // Put-away has three ordered steps: allocate a location for the load, then move the load
        // or retarget dstloc, then either log a move event or create a next move. The nxtloc found
        // in the first step feeds both later branches.
        _moca.trace("Put away the inventory on the work order");
        // allocate location
        _moca.trace("Allocate location for load ...");
        // Asks for a location for this load in the warehouse; only the returned nxtloc is used
        // from the result.
        MocaResults allRes = _moca.executeCommand(
            "allocate location " +
            "where lodnum = @lodnum " +
                "  and wh_id = @wh_id",
            new MocaArgument("lodnum", lineMessage.lodnum),
            new MocaArgument("wh_id", lineMessage.whId)
        );
        RowIterator allRow = allRes.getRows();
        // Only the first row is read and the boolean from next is not consulted, so one allocated
        // location per load is assumed.
        allRow.next();
        String nxtloc = allRow.getString("nxtloc");

        // move inventory if dstloc exists
        if (lineMessage.dstloc!= null && !lineMessage.dstloc.isEmpty() && !noWko) {
            // move inventory
            _moca.trace("move inventory directly");
            // A direct move happens only on the work order branch when the caller gave a dstloc.
            // On the load branch, create inventory already received dstloc, so no move is issued.
            // On the work order branch without a dstloc, the else below overwrites the shared
            // message's dstloc with prdlin, and that is the value later logged as dstloc.
            _moca.executeCommand(
                "move inventory " +
                "where lodnum = @lodnum " +
                  "  and dstloc = @dstloc " +
                  "  and wh_id = @wh_id",
                new MocaArgument("lodnum", lineMessage.lodnum),
                new MocaArgument("dstloc", lineMessage.dstloc),
                new MocaArgument("wh_id", lineMessage.whId)
            );
        }
        else if(!noWko) {
            // use the production line as destination
            lineMessage.dstloc = lineMessage.prdlin;
        }

        // The event configuration is looked up by warehouse and the allocated nxtloc, not by
        // dstloc. So whether an event or a next move follows depends on where allocation sent the
        // load.
        MocaResults enabled = _moca.executeCommand(
            "get wcs_move_evt_config",
            new MocaArgument("wh_id", lineMessage.whId),
            new MocaArgument("dstloc", nxtloc)
        );

        // Positions on the first configuration row directly on the result set; getBoolean and
        // getString below read that row. When enabled is true, sl_log event gets evt_id,
        // wcs_sys_id and wcs_id from this row, srcloc from the message's wcs_id, both dstloc and
        // nxtloc, a null ifd_data_ptr and the full inventory attribute set. Exactly one of the
        // event or the next move follows each put-away.
        enabled.next();

        // it's an enabled wcs move event
        if (enabled.getBoolean("enabled")) {
            // create wcs move event
            _moca.executeCommand(
                "sl_log event",
                new MocaArgument("wh_id", lineMessage.whId),
                new MocaArgument("evt_id", enabled.getString("evt_id")),
                new MocaArgument("wcs_sys_id", enabled.getString("wcs_sys_id")),
                new MocaArgument("wcs_id", enabled.getString("wcs_id")),
                new MocaArgument("srcloc", lineMessage.wcs_id),
                new MocaArgument("dstloc", lineMessage.dstloc),
                new MocaArgument("nxtloc", nxtloc),
                new MocaArgument("actcod", lineMessage.actcod),
                new MocaArgument("ifd_data_ptr", null),

                new MocaArgument("prtnum", lineMessage.prtnum),
                new MocaArgument("prt_client_id", lineMessage.prtClientId),
                new MocaArgument("client_id", lineMessage.clientId),
                new MocaArgument("untcas", lineMessage.untcas),
                new MocaArgument("invsts", lineMessage.invsts),
                new MocaArgument("hstacc", lineMessage.hstacc),
                new MocaArgument("untqty", lineMessage.untqty),
                new MocaArgument("orgcod", lineMessage.orgcod),
                new MocaArgument("revlvl", lineMessage.revlvl),
                new MocaArgument("lotnum", lineMessage.lotnum),
                new MocaArgument("sup_lotnum", lineMessage.supLotnum),
                new MocaArgument("dstlod", lineMessage.dstlod),
                new MocaArgument("dstsub", lineMessage.dstsub),
                new MocaArgument("lodnum", lineMessage.lodnum),
                new MocaArgument("subnum", lineMessage.subnum),
                new MocaArgument("dtlnum", lineMessage.dtlnum),
                new MocaArgument("usr_id", lineMessage.usrId),
                new MocaArgument("movref", lineMessage.movref),
                new MocaArgument("ftpcod", lineMessage.ftpcod),
                new MocaArgument("untpak", lineMessage.untpak),
                new MocaArgument("fifdte", lineMessage.fifdte),
                new MocaArgument("mandte", lineMessage.mandte),
                new MocaArgument("age_pflnam", lineMessage.agePflnam),
                new MocaArgument("catch_qty", lineMessage.catchQty),
                new MocaArgument("expire_dte", lineMessage.expireDte),
                new MocaArgument("lodtag", lineMessage.lodtag),
                new MocaArgument("subtag", lineMessage.subtag),
                new MocaArgument("phyflg", lineMessage.phyflg),
                new MocaArgument("plat_id", lineMessage.platId),
                new MocaArgument("asset_typ", lineMessage.assetTyp),
                new MocaArgument("sub_asset_typ", lineMessage.subAssetTyp),
                new MocaArgument("supnum", lineMessage.supnum),
                new MocaArgument("cnsg_flg", lineMessage.cnsgFlg),
                new MocaArgument("inv_attr_str1", lineMessage.invAttrStr1),
                new MocaArgument("inv_attr_str2", lineMessage.invAttrStr2),
                new MocaArgument("inv_attr_str3", lineMessage.invAttrStr3),
                new MocaArgument("inv_attr_str4", lineMessage.invAttrStr4),
                new MocaArgument("inv_attr_str5", lineMessage.invAttrStr5),
                new MocaArgument("inv_attr_str6", lineMessage.invAttrStr6),
                new MocaArgument("inv_attr_str7", lineMessage.invAttrStr7),
                new MocaArgument("inv_attr_str8", lineMessage.invAttrStr8),
                new MocaArgument("inv_attr_str9", lineMessage.invAttrStr9),
                new MocaArgument("inv_attr_str10", lineMessage.invAttrStr10),
                new MocaArgument("inv_attr_str11", lineMessage.invAttrStr11),
                new MocaArgument("inv_attr_str12", lineMessage.invAttrStr12),
                new MocaArgument("inv_attr_str13", lineMessage.invAttrStr13),
                new MocaArgument("inv_attr_str14", lineMessage.invAttrStr14),
                new MocaArgument("inv_attr_str15", lineMessage.invAttrStr15),
                new MocaArgument("inv_attr_str16", lineMessage.invAttrStr16),
                new MocaArgument("inv_attr_str17", lineMessage.invAttrStr17),
                new MocaArgument("inv_attr_str18", lineMessage.invAttrStr18),
                new MocaArgument("inv_attr_int1", lineMessage.invAttrInt1),
                new MocaArgument("inv_attr_int2", lineMessage.invAttrInt2),
                new MocaArgument("inv_attr_int3", lineMessage.invAttrInt3),
                new MocaArgument("inv_attr_int4", lineMessage.invAttrInt4),
                new MocaArgument("inv_attr_int5", lineMessage.invAttrInt5),
                new MocaArgument("inv_attr_flt1", lineMessage.invAttrFlt1),
                new MocaArgument("inv_attr_flt2", lineMessage.invAttrFlt2),
                new MocaArgument("inv_attr_flt3", lineMessage.invAttrFlt3),
                new MocaArgument("inv_attr_dte1", lineMessage.invAttrDte1),
                new MocaArgument("inv_attr_dte2", lineMessage.invAttrDte2),
                new MocaArgument("cstms_cnsgnmnt_id", lineMessage.cstmsCnsgnmntId),
                new MocaArgument("cstms_bond_flg", lineMessage.cstmsBondFlg),
                new MocaArgument("dty_stmp_flg", lineMessage.dtyStmpFlg),
                new MocaArgument("load_attr1_flg", lineMessage.loadAttrFlg1),
                new MocaArgument("load_attr2_flg", lineMessage.loadAttrFlg2),
                new MocaArgument("load_attr3_flg", lineMessage.loadAttrFlg3),
                new MocaArgument("load_attr4_flg", lineMessage.loadAttrFlg4),
                new MocaArgument("load_attr5_flg", lineMessage.loadAttrFlg5)
            );
        }
        else {
            // create next move
            _moca.trace("Create next movement");
            // Reached when the configuration row says the move event is not enabled. The next move
            // for the load uses the allocated nxtloc as pending location; dstloc plays no part
            // here.
            _moca.executeCommand(
                "create next move " +
                "where lodnum = @lodnum " +
                "  and wh_id = @wh_id " +
                "  and pndloc = @pndloc",
                new MocaArgument("lodnum", lineMessage.lodnum),
                new MocaArgument("wh_id", lineMessage.whId),
                new MocaArgument("pndloc", nxtloc)
            );
        }
    }

    /**
     *生成identify消息  
     * */
    private String getWhereClause(LineInventoryMessage lineMessage) throws MocaException {
        // Builds one command script. Each component row adds a consume inventory for assembly
        // command, separated by ';' with '|' after the last. Then come a publish data and hide
        // stack variable pipeline, create inventory from components ending in ';', and process lms
        // identification event ending in ';'. With rows A and B the text reads
        // consumeA;consumeB|publish data ... |hide ... |create inventory from components
        // ...;process lms identification event ...; and with no rows it starts directly at publish
        // data.
        StringBuilder sb = new StringBuilder();
        _moca.trace("Getting consuming command ...");
        // Components of the work order are requested with topqty set to the message's untqty;
        // every row returned becomes one consume command below.
        MocaResults res = _moca.executeCommand(
            "get component details for work order " +
            "where wkonum = @wkonum " +
            "  and client_id = @client_id " +
            "  and wkorev = @wkorev " +
            "  and wh_id = @wh_id " +
            "  and topqty = @topqty",
            new MocaArgument("wkonum", lineMessage.wkonum),
            new MocaArgument("client_id", lineMessage.clientId),
            new MocaArgument("wkorev", lineMessage.wkorev),
            new MocaArgument("wh_id", lineMessage.whId),
            new MocaArgument("topqty", lineMessage.untqty)
        );
        RowIterator row = res.getRows();
        // Loops over every component row; the loop body appends exactly one consume command per
        // row, so the number of consume commands equals the number of rows.
        while (row.next()) {
            sb.append("consume inventory for assembly");
            // Work order keys and the tlp_ values come from the message, while the component's
            // part, client, lot, supplier lot, supplier, revision, origin and status come from the
            // current row. Every string goes through literal, so a value like A'1 is written as
            // A''1 and a null as ''.
            sb.append(" where wkonum ='" + literal(lineMessage.wkonum) + "'");
            sb.append(" and client_id ='" + literal(lineMessage.clientId) + "'");
            sb.append(" and wkorev ='" + literal(lineMessage.wkorev) + "'");
            sb.append(" and wkolin ='" + literal(row.getString("wkolin")) + "'");
            sb.append(" and wh_id ='" + literal(lineMessage.whId) + "'");
            sb.append(" and tlp_prtnum ='" + literal(lineMessage.prtnum) + "'");
            sb.append(" and tlp_prt_client_id ='" + literal(lineMessage.prtClientId) + "'");
            sb.append(" and tlp_lotnum ='" + literal(lineMessage.lotnum) + "'");
            sb.append(" and tlp_sup_lotnum ='" + literal(lineMessage.supLotnum) + "'");
            sb.append(" and tlp_revlvl ='" + literal(lineMessage.revlvl) + "'");
            sb.append(" and tlp_orgcod ='" + literal(lineMessage.orgcod) + "'");
            sb.append(" and tlp_invsts ='" + literal(lineMessage.invsts) + "'");
            sb.append(" and tlp_lodnum ='" + literal(lineMessage.lodnum) + "'");
            sb.append(" and tlp_subnum ='" + literal(lineMessage.subnum) + "'");
            sb.append(" and tlp_dtlnum ='" + literal(lineMessage.dtlnum) + "'");
            // untqty is appended as is, without literal, so 5 is written as '5' and a null
            // quantity as the text 'null' inside the quotes.
            sb.append(" and tlp_untqty ='" + lineMessage.untqty + "'");
            sb.append(" and prtnum ='" + literal(row.getString("prtnum")) + "'");
            sb.append(" and prt_client_id ='" + literal(row.getString("prt_client_id")) + "'");
            sb.append(" and lotnum ='" + literal(row.getString("lotnum")) + "'");
            sb.append(" and sup_lotnum ='" + literal(row.getString("sup_lotnum")) + "'");
            sb.append(" and supnum ='" + literal(row.getString("supnum")) + "'");
            sb.append(" and revlvl ='" + literal(row.getString("revlvl")) + "'");
            sb.append(" and orgcod ='" + literal(row.getString("orgcod")) + "'");
            sb.append(" and invsts ='" + literal(row.getString("invsts")) + "'");
            sb.append(" and serial_num =''");
            // cmpqty takes the row's cnsqty as a double, so a component quantity of 2 is written
            // as '2.0'; serial_num and cmpkey are always empty.
            sb.append(" and cmpqty ='" + row.getDouble("cnsqty") + "'");
            sb.append(" and cmpkey =''");
            // hasNext chooses the separator: ';' keeps the consume commands sequential, and '|'
            // after the last one pipes it into the publish data step appended next.
            if (row.hasNext()) {
                sb.append(";");
            }
            else {
                sb.append("|");
            }
        }

        _moca.trace("Push clear context");
        // Per the trace, this clears context: it publishes empty lot, revision, origin, attribute,
        // status and quantity values and hides the integer and float attribute stack variables
        // before create inventory from components. The trailing '|' pipes straight into that
        // create command, which is appended without a separator of its own.
        sb.append("publish data where lotnum = '' and sup_lotnum = '' "
                + "and revlvl = '' and orgcod = '' "
                + "and inv_attr_str1 = '' and inv_attr_str2 = '' and inv_attr_str3 = '' "
                + "and inv_attr_str4 = '' and inv_attr_str5 = '' and inv_attr_str6 = '' "
                + "and inv_attr_str7 = '' and inv_attr_str8 = '' and inv_attr_str9 = '' "
                + "and inv_attr_str10 = '' and inv_attr_str11 = '' and inv_attr_str12 = '' "
                + "and inv_attr_str13 = '' and inv_attr_str14 = '' and inv_attr_str15 = '' "
                + "and inv_attr_str16 = '' and inv_attr_str17 = '' and inv_attr_str18 = '' "
                + "and inv_attr_int1 = '' and inv_attr_int2 = '' and inv_attr_int3 = '' "
                + "and inv_attr_int4 = '' and inv_attr_int5 = '' and inv_attr_flt1 = '' "
                + "and inv_attr_flt2 = '' and inv_attr_flt3 = '' "
                + "and inv_attr_dte1 = '' and inv_attr_dte2 = '' "
                + "and invsts = '' and untqty = '' | "
                + "hide stack variable where "
                + "name = 'inv_attr_int1' | "
                + "hide stack variable where "
                + "name = 'inv_attr_int2' | "
                + "hide stack variable where "
                + "name = 'inv_attr_int3' | "
                + "hide stack variable where "
                + "name = 'inv_attr_int4' | "
                + "hide stack variable where "
                + "name = 'inv_attr_int5' | "
                + "hide stack variable where "
                + "name = 'inv_attr_flt1' | "
                + "hide stack variable where "
                + "name = 'inv_attr_flt2' | "
                + "hide stack variable where "
                + "name = 'inv_attr_flt3' |");

        _moca.trace("Getting create inventory command ...");
        // Reads prcare for the production line and warehouse from prdlin_mst; the first row's
        // value becomes arecod. The boolean from next is not consulted, so a row is expected for
        // every line used here.
        MocaResults lineRes = _moca.executeSQL(
            "select prcare " +
            "from prdlin_mst " +
            "where prdlin = :prdlin " +
             "  and wh_id = :wh_id",
            new MocaArgument("prdlin", lineMessage.prdlin),
            new MocaArgument("wh_id", lineMessage.whId)
        );
        RowIterator lineRow = lineRes.getRows();
        lineRow.next();
        String area = lineRow.getString("prcare");

        // Creates the produced inventory from components with movref fixed to PRDLIN. The fields
        // below come from the message, apart from arecod, which comes from the lookup above.
        sb.append("create inventory" + " from components"
                + " where movref = 'PRDLIN'");

        sb.append(" and arecod = '" + literal(area) + "'");
        sb.append(" and prdlin = '" + literal(lineMessage.prdlin) + "'");
        sb.append(" and wkonum = '" + literal(lineMessage.wkonum) + "'");
        sb.append(" and client_id = '" + literal(lineMessage.clientId) + "'");
        sb.append(" and prt_client_id = '" + literal(lineMessage.prtClientId) + "'");
        sb.append(" and wkorev = '" + literal(lineMessage.wkorev) + "'");
        sb.append(" and asset_typ = '" + literal(lineMessage.assetTyp) + "'");
        sb.append(" and wh_id = '" + literal(lineMessage.whId) + "'");
        sb.append(" and devcod = '" + literal(lineMessage.wcs_id) + "'");
        sb.append(" and reacod = '" + literal(lineMessage.reacod) + "'");
        sb.append(" and adj_ref1 = '" + literal(lineMessage.adjRef1) + "'");
        sb.append(" and adj_ref2 = '" + literal(lineMessage.adjRef2) + "'");
        sb.append(" and prtnum = '" + literal(lineMessage.prtnum) + "'");
        // untcas and untpak are appended without literal. Both were filled from prtftp_view when
        // null or zero, so they are always numbers here, for example '12' and '1'.
        sb.append(" and untcas = '" + lineMessage.untcas + "'");
        sb.append(" and untpak = '" + lineMessage.untpak + "'");
        sb.append(" and actcod = '" + literal(lineMessage.actcod) + "'");
        sb.append(" and subnum = '" + literal(lineMessage.subnum) + "'");
        sb.append(" and dtlnum = '" + literal(lineMessage.dtlnum) + "'");
        sb.append(" and fifdte = '" + literal(lineMessage.fifdte) + "'");
        sb.append(" and mandte = '" + literal(lineMessage.mandte) + "'");
        sb.append(" and expire_dte = '" + literal(lineMessage.expireDte) + "'");
        sb.append(" and inv_attr_str1 = '" + literal(lineMessage.invAttrStr1) + "'");
        sb.append(" and inv_attr_str2 = '" + literal(lineMessage.invAttrStr2) + "'");
        sb.append(" and inv_attr_str3 = '" + literal(lineMessage.invAttrStr3) + "'");
        sb.append(" and inv_attr_str4 = '" + literal(lineMessage.invAttrStr4) + "'");
        sb.append(" and inv_attr_str5 = '" + literal(lineMessage.invAttrStr5) + "'");
        sb.append(" and inv_attr_str6 = '" + literal(lineMessage.invAttrStr6) + "'");
        sb.append(" and inv_attr_str7 = '" + literal(lineMessage.invAttrStr7) + "'");
        sb.append(" and inv_attr_str8 = '" + literal(lineMessage.invAttrStr8) + "'");
        sb.append(" and inv_attr_str9 = '" + literal(lineMessage.invAttrStr9) + "'");
        sb.append(" and inv_attr_str10 = '" + literal(lineMessage.invAttrStr10) + "'");
        sb.append(" and inv_attr_str11 = '" + literal(lineMessage.invAttrStr11) + "'");
        sb.append(" and inv_attr_str12 = '" + literal(lineMessage.invAttrStr12) + "'");
        sb.append(" and inv_attr_str13 = '" + literal(lineMessage.invAttrStr13) + "'");
        sb.append(" and inv_attr_str14 = '" + literal(lineMessage.invAttrStr14) + "'");
        sb.append(" and inv_attr_str15 = '" + literal(lineMessage.invAttrStr15) + "'");
        sb.append(" and inv_attr_str16 = '" + literal(lineMessage.invAttrStr16) + "'");
        sb.append(" and inv_attr_str17 = '" + literal(lineMessage.invAttrStr17) + "'");
        sb.append(" and inv_attr_str18 = '" + literal(lineMessage.invAttrStr18) + "'");
        // Numeric attributes are added only when non-null, unlike the string attributes above,
        // which are always written (a null string becomes '' through literal). A null number is
        // therefore never sent as the text null.
        if (lineMessage.invAttrInt1 != null) {
            sb.append(" and inv_attr_int1 = '" + lineMessage.invAttrInt1 + "'");
        }
        if (lineMessage.invAttrInt2 != null) {
            sb.append(" and inv_attr_int2 = '" + lineMessage.invAttrInt2 + "'");
        }
        if (lineMessage.invAttrInt3 != null) {
            sb.append(" and inv_attr_int3 = '" + lineMessage.invAttrInt3 + "'");
        }
        if (lineMessage.invAttrInt4 != null) {
            sb.append(" and inv_attr_int4 = '" + lineMessage.invAttrInt4 + "'");
        }
        if (lineMessage.invAttrInt5 != null) {
            sb.append(" and inv_attr_int5 = '" + lineMessage.invAttrInt5 + "'");
        }
        // Doubles use Java's string form, so 1.5 is written as '1.5' and 3 as '3.0'.
        if (lineMessage.invAttrFlt1 != null) {
            sb.append(" and inv_attr_flt1 = '" + lineMessage.invAttrFlt1 + "'");
        }
        if (lineMessage.invAttrFlt2 != null) {
            sb.append(" and inv_attr_flt2 = '" + lineMessage.invAttrFlt2 + "'");
        }
        if (lineMessage.invAttrFlt3 != null) {
            sb.append(" and inv_attr_flt3 = '" + lineMessage.invAttrFlt3 + "'");
        }
        sb.append(" and inv_attr_dte1 = '" + literal(lineMessage.invAttrDte1) + "'");
        sb.append(" and inv_attr_dte2 = '" + literal(lineMessage.invAttrDte2) + "'");
        sb.append(" and orgcod = '" + literal(lineMessage.orgcod) + "'");
        sb.append(" and revlvl = '" + literal(lineMessage.revlvl) + "'");
        sb.append(" and invsts = '" + literal(lineMessage.invsts) + "'");
        sb.append(" and lotnum = '" + literal(lineMessage.lotnum) + "'");
        sb.append(" and ftpcod = '" + literal(lineMessage.ftpcod) + "'");
        sb.append(" and lodnum = '" + literal(lineMessage.lodnum) + "'");
        // This is the dstloc the caller passed. putAway's replacement of dstloc with prdlin
        // happens later, after this string has been built, so it never shows up here.
        sb.append(" and dstloc = '" + literal(lineMessage.dstloc) + "'");
        // Like the consume commands, untqty is written without literal; a null would appear as
        // 'null'.
        sb.append(" and untqty = '" + lineMessage.untqty + "'");
        // catchQty is never null here because the message constructor defaults it to 0, so this
        // reads catch_qty = '0' at minimum. The ';' ends the create command before the
        // identification event.
        sb.append(" and catch_qty = '" + lineMessage.catchQty + "';");
       

        _moca.trace("Getting process lms identification command ...");
        // The final command raises the identification event for the load in the warehouse, and its
        // ';' ends the script passed as whereclause.
        sb.append("process lms identification event" +
                  " where lodnum = '" + literal(lineMessage.lodnum) + "'" +
                  " and wh_id = '" + literal(lineMessage.whId) + "'" + ";");
        return sb.toString();
    }

    /**
     * Renders a value for use inside a single-quoted MOCA string literal.
     */
    private static String literal(Object value) {
        // Doubles each single quote so the value cannot close the literal it sits in: A'1 becomes
        // A''1. A null value is rendered as an empty string, and numbers in their Java form.
        return value == null ? "" : String.valueOf(value).replace("'", "''");
    }

    /**
     * Mutable holder for every createLineInv argument, read by identify, getWhereClause and
     * putAway. The fields are not private, and putAway writes dstloc. As an inner class, each
     * instance keeps a reference to the enclosing CreateLineInv, though its constructor uses none
     * of its members.
     */
    private class LineInventoryMessage {
        String whId;
        String wkonum;
        String wkorev;
        String clientId;
        String prdlin;
        /**
         * Never null after construction: a null becomes ''. The adjustment and the create from
         * components command both receive it.
         */
        String adjRef1;
        String adjRef2;
        String reacod;
        String uomcod;
        String prtnum;
        String prtClientId;
        Integer untcas;
        String invsts;
        String hstacc;
        Integer untqty;
        String orgcod;
        String revlvl;
        String lotnum;
        String supLotnum;
        /**
         * The one field changed after construction: putAway sets it to prdlin on the work order
         * branch when the caller gave no destination.
         */
        String dstloc;
        String dstlod;
        String dstsub;
        String lodnum;
        String subnum;
        String dtlnum;
        /**
         * Only the value 1 triggers putAway; any other value, including null, skips it.
         */
        Integer ptwayFlg;
        String usrId;
        /**
         * Never null or empty after construction, because IDNTFY_WO replaces either case.
         */
        String actcod;
        String movref;
        String ftpcod;
        Integer untpak;
        String fifdte;
        String mandte;
        String agePflnam;
        /**
         * Never null after construction; it defaults to 0.
         */
        Integer catchQty;
        String expireDte;
        String lodtag;
        String subtag;
        Integer phyflg;
        String platId;
        String supnum;
        Integer cnsgFlg;
        String assetTyp;
        String subAssetTyp;
        String invAttrStr1;
        String invAttrStr2;
        String invAttrStr3;
        String invAttrStr4;
        String invAttrStr5;
        String invAttrStr6;
        String invAttrStr7;
        String invAttrStr8;
        String invAttrStr9;
        String invAttrStr10;
        String invAttrStr11;
        String invAttrStr12;
        String invAttrStr13;
        String invAttrStr14;
        String invAttrStr15;
        String invAttrStr16;
        String invAttrStr17;
        String invAttrStr18;
        Integer invAttrInt1;
        Integer invAttrInt2;
        Integer invAttrInt3;
        Integer invAttrInt4;
        Integer invAttrInt5;
        Double invAttrFlt1;
        Double invAttrFlt2;
        Double invAttrFlt3;
        String invAttrDte1;
        String invAttrDte2;
        String cstmsCnsgnmntId;
        Integer cstmsBondFlg;
        Integer dtyStmpFlg;
        Integer loadAttrFlg1;
        Integer loadAttrFlg2;
        Integer loadAttrFlg3;
        Integer loadAttrFlg4;
        Integer loadAttrFlg5;
        /**
         * Sent as devcod to both the adjustment and the create from components command, and as
         * srcloc in the move event.
         */
        String wcs_id;

        /**
         * Copies each argument into its same-named field. Defaults are applied only to adjRef1,
         * adjRef2, supLotnum, subnum, dtlnum and assetTyp (empty string for null), catchQty (0 for
         * null) and actcod (IDNTFY_WO for null or empty). Every other field, uomcod and the
         * numeric attributes included, keeps null when given null.
         */
        public LineInventoryMessage(
                String whId,
                String wkonum,
                String wkorev,
                String clientId,
                String prdlin,
                String adjRef1,
                String adjRef2,
                String reacod,
                String uomcod,
                String prtnum,
                String prtClientId,
                Integer untcas,
                String invsts,
                String hstacc,
                Integer untqty,
                String orgcod,
                String revlvl,
                String lotnum,
                String supLotnum,
                String dstloc,
                String dstlod,
                String dstsub,
                String lodnum,
                String subnum,
                String dtlnum,
                Integer ptwayFlg,
                String usrId,
                String actcod,
                String movref,
                String ftpcod,
                Integer untpak,
                String fifdte,
                String mandte,
                String agePflnam,
                Integer catchQty,
                String expireDte,
                String lodtag,
                String subtag,
                Integer phyflg,
                String platId,
                String supnum,
                Integer cnsgFlg,
                String assetTyp,
                String subAssetTyp,
                String invAttrStr1,
                String invAttrStr2,
                String invAttrStr3,
                String invAttrStr4,
                String invAttrStr5,
                String invAttrStr6,
                String invAttrStr7,
                String invAttrStr8,
                String invAttrStr9,
                String invAttrStr10,
                String invAttrStr11,
                String invAttrStr12,
                String invAttrStr13,
                String invAttrStr14,
                String invAttrStr15,
                String invAttrStr16,
                String invAttrStr17,
                String invAttrStr18,
                Integer invAttrInt1,
                Integer invAttrInt2,
                Integer invAttrInt3,
                Integer invAttrInt4,
                Integer invAttrInt5,
                Double invAttrFlt1,
                Double invAttrFlt2,
                Double invAttrFlt3,
                String invAttrDte1,
                String invAttrDte2,
                String cstmsCnsgnmntId,
                Integer cstmsBondFlg,
                Integer dtyStmpFlg,
                Integer loadAttrFlg1,
                Integer loadAttrFlg2,
                Integer loadAttrFlg3,
                Integer loadAttrFlg4,
                Integer loadAttrFlg5,
                String wcs_id) {

            super();
            this.whId = whId;
            this.wkonum = wkonum;
            this.wkorev = wkorev;
            this.clientId = clientId;
            this.prdlin = prdlin;
            // Only null is replaced; an empty string passed in stays empty, so both cases end up
            // as ''.
            if (adjRef1 != null)
                this.adjRef1 = adjRef1;
            else
                this.adjRef1 = "";
            if (adjRef2 != null)
                this.adjRef2 = adjRef2;
            else
                this.adjRef2 = "";
            this.reacod = reacod;
            this.uomcod = uomcod;
            this.prtnum = prtnum;
            this.prtClientId = prtClientId;
            this.untcas = untcas;
            this.invsts = invsts;
            this.hstacc = hstacc;
            this.untqty = untqty;
            this.orgcod = orgcod;
            this.revlvl = revlvl;
            this.lotnum = lotnum;
            // Empty string for null, so sup_lotnum in the adjustment, the create inventory call
            // and the move event is '' rather than absent.
            if (supLotnum != null)
                this.supLotnum = supLotnum;
            else
                this.supLotnum = "";
            this.dstloc = dstloc;
            this.dstlod = dstlod;
            this.dstsub = dstsub;
            this.lodnum = lodnum;
            // subnum and dtlnum become '' when null; the adjustment and both generated commands
            // use them as identifiers of the created inventory.
            if (subnum != null)
                this.subnum = subnum;
            else
                this.subnum = "";
            if (dtlnum != null)
                this.dtlnum = dtlnum;
            else
                this.dtlnum = "";
            this.ptwayFlg = ptwayFlg;
            this.usrId = usrId;
            // Unlike the other defaults, an empty actcod is replaced too: null or '' both become
            // IDNTFY_WO. That value then reaches create inventory, the create from components
            // command and the move event.
            if (actcod != null && !actcod.isEmpty())
                this.actcod = actcod;
            else
                this.actcod = "IDNTFY_WO";
            this.movref = movref;
            this.ftpcod = ftpcod;
            this.untpak = untpak;
            this.fifdte = fifdte;
            this.mandte = mandte;
            this.agePflnam = agePflnam;
            // Defaulting to 0 makes getWhereClause write catch_qty = '0' instead of 'null', and
            // gives create inventory a number.
            if (catchQty != null)
                this.catchQty = catchQty;
            else
                this.catchQty = 0;
            this.expireDte = expireDte;
            this.lodtag = lodtag;
            this.subtag = subtag;
            this.phyflg = phyflg;
            this.platId = platId;
            this.supnum = supnum;
            this.cnsgFlg = cnsgFlg;
            // Empty string for null, so asset_typ in the adjustment and in the create from
            // components command is '' rather than absent.
            if (assetTyp != null)
                this.assetTyp = assetTyp;
            else
                this.assetTyp = "";
            this.subAssetTyp = subAssetTyp;
            this.invAttrStr1 = invAttrStr1;
            this.invAttrStr2 = invAttrStr2;
            this.invAttrStr3 = invAttrStr3;
            this.invAttrStr4 = invAttrStr4;
            this.invAttrStr5 = invAttrStr5;
            this.invAttrStr6 = invAttrStr6;
            this.invAttrStr7 = invAttrStr7;
            this.invAttrStr8 = invAttrStr8;
            this.invAttrStr9 = invAttrStr9;
            this.invAttrStr10 = invAttrStr10;
            this.invAttrStr11 = invAttrStr11;
            this.invAttrStr12 = invAttrStr12;
            this.invAttrStr13 = invAttrStr13;
            this.invAttrStr14 = invAttrStr14;
            this.invAttrStr15 = invAttrStr15;
            this.invAttrStr16 = invAttrStr16;
            this.invAttrStr17 = invAttrStr17;
            this.invAttrStr18 = invAttrStr18;
            this.invAttrInt1 = invAttrInt1;
            this.invAttrInt2 = invAttrInt2;
            this.invAttrInt3 = invAttrInt3;
            this.invAttrInt4 = invAttrInt4;
            this.invAttrInt5 = invAttrInt5;
            this.invAttrFlt1 = invAttrFlt1;
            this.invAttrFlt2 = invAttrFlt2;
            this.invAttrFlt3 = invAttrFlt3;
            this.invAttrDte1 = invAttrDte1;
            this.invAttrDte2 = invAttrDte2;
            this.cstmsCnsgnmntId = cstmsCnsgnmntId;
            this.cstmsBondFlg = cstmsBondFlg;
            this.dtyStmpFlg = dtyStmpFlg;
            this.loadAttrFlg1 = loadAttrFlg1;
            this.loadAttrFlg2 = loadAttrFlg2;
            this.loadAttrFlg3 = loadAttrFlg3;
            this.loadAttrFlg4 = loadAttrFlg4;
            this.loadAttrFlg5 = loadAttrFlg5;
            this.wcs_id = wcs_id;
        }
    }
}

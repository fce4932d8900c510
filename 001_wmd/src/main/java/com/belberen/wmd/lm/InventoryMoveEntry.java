package com.belberen.wmd.lm;

import com.belberen.mcs.Policy;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.policies.PolicyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transaction class corresponds to many general move transaction.Move transaction data will include : source location,
 * source load, source sub-load, source quantity, destination location, destination load, destination sub-load
 *
 */
public class InventoryMoveEntry {
    private String _srcloc;

    private String _srclod;

    private String _srcsub;

    private String _srcdtl;

    private String _dstloc;

    private String _dstlod;

    private String _dstsub;

    private int _srcqty;

    /**
     * Null until identifyMovingInventory runs. Most methods call isEmpty on these three, so they
     * need that call first.
     */
    private String _lodnum;

    private String _subnum;

    private String _dtlnum;

    private String _whId;

    private MocaContext _moca;

    /**
     * Built lazily by setupInventoryStruture and never rebuilt.
     */
    private InventoryStructure _inventoryStruture;

    /**
     * Set only by calculatePhysicalUOMQuantityForInventoryStruture, and only ever to 1.
     */
    private int _countLoadForMixedInventory;

    private int _countSubForMixedInventory;

    private int _countDetailForMixedInventory;

    private double _unitWeightForMixedInventory;

    private double _unitVolumeForMixedInventory;

    /**
     * Used only to test whether matching inventory exists; no column is read.
     */
    private static final String CHECK_INVENTORY = "[ select 'x'"
            + "    from invdtl"
            + "    join invsub"
            + "      on invsub.subnum        = invdtl.subnum"
            + "    join invlod"
            + "      on invlod.lodnum        = invsub.lodnum"
            + "   where @+invlod.lodnum" + "      and @+invsub.subnum"
            + "      and @+invdtl.dtlnum ]";

    private static final String QUERY_MIX_INVENTORY = "[ select count(distinct invdtl.prtnum||"
            + "                        invdtl.prt_client_id||"
            + "                        invdtl.ftpcod) unique_count"
            + "    from prtftp_dtl"
            + "    join invdtl"
            + "      on invdtl.prtnum        = prtftp_dtl.prtnum"
            + "     and invdtl.prt_client_id = prtftp_dtl.prt_client_id"
            + "     and invdtl.ftpcod        = prtftp_dtl.ftpcod"
            + "    join invsub"
            + "      on invsub.subnum        = invdtl.subnum"
            + "    join invlod"
            + "      on invlod.lodnum        = invsub.lodnum"
            + "     and invlod.wh_id         = prtftp_dtl.wh_id"
            + "   where @+invlod.lodnum" + "      and @+invsub.subnum"
            + "      and @+invdtl.dtlnum ]";

    private static final String RETRIEVE_INVENTORY_STRUTURE = " [select invlod.lodnum lodnum,"
            + "         invsub.subnum subnum,"
            + "         invdtl.dtlnum dtlnum,"
            + "         invsub.phyflg phyflg,"
            + "         invdtl.phdflg phdflg,"
            + "         invsub.ctnflg ctnflg"
            + "    from invdtl"
            + "    join invsub"
            + "      on invsub.subnum        = invdtl.subnum"
            + "    join invlod"
            + "      on invlod.lodnum        = invsub.lodnum"
            + "   where @+invlod.lodnum" + "      and @+invsub.subnum"
            + "      and @+invdtl.dtlnum" + "    order by invlod.lodnum,"
            + "         invsub.subnum," + "         invdtl.dtlnum]";

    /**
     * Unlike the @+ queries, this one and RETRIEVE_CARTON_VOLUME take a list of quoted values
     * spliced in with String.format, which is why values go through quote. untwgt is grswgt
     * divided by untcas, and the 1.0 factor keeps that division from being done on integers.
     */
    private static final String RETRIEVE_PART_FOOTPRINT = " [select invdtl.untqty,"
            + "         invdtl.subnum,"
            + "         prtftp_view.untcas,"
            + "         prtftp_view.caslen,"
            + "         prtftp_view.caswid,"
            + "         prtftp_view.cashgt,"
            + "         prtftp_view.untpal,"
            + "         prtftp_view.pallen,"
            + "         prtftp_view.palwid,"
            + "         prtftp_view.palhgt,"
            + "         prtftp_view.untlen,"
            + "         prtftp_view.untwid,"
            + "         prtftp_view.unthgt,"
            + "         1.0 * prtftp_view.grswgt / nullif(prtftp_view.untcas, 0) untwgt"
            + "    from prtftp_view" + "    join invdtl"
            + "      on invdtl.prtnum        = prtftp_view.prtnum"
            + "     and invdtl.prt_client_id = prtftp_view.prt_client_id"
            + "     and invdtl.ftpcod        = prtftp_view.ftpcod"
            + "   where invdtl.dtlnum in (%s)"
            + "   order by invdtl.dtlnum," + "         invdtl.prtnum]";

    /**
     * Sums untqty for each distinct pair of units per case and units per pallet. Both
     * getUintPerCase and the policy method read only the first row.
     */
    private static final String RETRIEVE_UNIT_PER_CASE = " [select pfv.untcas,"
            + "         pfv.untpal,"
            + "         sum(inv.untqty) untqty" + "     from prtftp_view pfv"
            + "     join inventory_view inv"
            + "       on inv.prtnum = pfv.prtnum"
            + "      and inv.prt_client_id = pfv.prt_client_id"
            + "      and inv.ftpcod = pfv.ftpcod"
            + "      and inv.wh_id = pfv.wh_id"
            + "    where @+inv.lodnum" + "      and @+inv.subnum"
            + "      and @+inv.dtlnum" + "    group by pfv.untpal,"
            + "            pfv.untcas]";

    private static final String RETRIEVE_CARTON_VOLUME = "[select distinct pckwrk_view.subnum,"
            + "        ctnmst.ctnwid,"
            + "        ctnmst.ctnlen,"
            + "        ctnmst.ctnhgt,"
            + "        ctnmst.ctnwgt" + "   from pckwrk_view"
            + "   join ctnmst" + "     on pckwrk_view.ctncod = ctnmst.ctncod"
            + "    and pckwrk_view.wh_id  = ctnmst.wh_id"
            + "  where pckwrk_view.subnum in (%s) ]";

    /**
     * This constructor used for general move.
     *
     * @param srcloc
     *        the move source location
     * @param srclod
     *        the move source load
     * @param srcsub
     *        the move source sub-load
     * @param srcdtl
     *        the move source detail
     * @param dstloc
     *        the move destination location
     * @param dstlod
     *        the move destination load
     * @param dstsub
     *        the move destination sub-load
     * @param srcqty
     *        the move source quantity
     * @param whId
     *        warehouse id
     */
    public InventoryMoveEntry(String srcloc, String srclod, String srcsub, String srcdtl, String dstloc, String dstlod, String dstsub, int srcqty, String whId) {
        this._srcloc = srcloc;
        this._srclod = srclod;
        this._srcsub = srcsub;
        this._srcdtl = srcdtl;
        this._dstloc = dstloc;
        this._dstlod = dstlod;
        this._dstsub = dstsub;
        this._srcqty = srcqty;
        this._whId = whId;
        // The MOCA context is taken once, at construction, from the current call.
        this._moca = MocaUtils.currentContext();
    }

    /**
     * Determine ID for general move, the ID is Unit Of Measure
     *
     * @return Get move unit of measure
     * @throws MocaException
     */
    public String determineUOMForGeneralMove() throws MocaException {
        // Branches are tested in order and the first match wins, so a combination that fits two
        // branches gets the earlier one's unit. An empty string means "not given", and none of the
        // String fields may be null. The policy and quantity paths read the lookup fields, so
        // identifyMovingInventory must run first.
        String unitOfMeature = "PA";// default is pallet level
                                    // move to different level has
                                    // different option, it will call different
                                    // method to deal with

        if (_srcloc.isEmpty() && !_srclod.isEmpty() && _srcsub.isEmpty() && !_dstloc.isEmpty() && _dstlod.isEmpty() && _dstsub.isEmpty() && _srcqty == 0) {
            // pallet -- to staging location
            unitOfMeature = getUnitOfMeasureForPartialPalletByPolicy();
        } else if (!_srcloc.isEmpty() && !_srclod.isEmpty() && _srcsub.isEmpty() && !_dstloc.isEmpty() && _dstlod.isEmpty() && _dstsub.isEmpty() && _srcqty == 0) {
            // pallet -- to pallet
            unitOfMeature = getUnitOfMeasureForPartialPalletByPolicy();
        } else if (_srcloc.isEmpty() && !_srclod.isEmpty() && !_srcsub.isEmpty() && _dstloc.isEmpty() && !_dstlod.isEmpty() && _dstsub.isEmpty() && _srcqty == 0) {
            // case -- to staging location
            unitOfMeature = "CS";
        } else if (_srcloc.isEmpty() && !_srclod.isEmpty() && _srcsub.isEmpty() && !_dstloc.isEmpty() && !_dstlod.isEmpty() && _dstsub.isEmpty() && _srcqty == 0) {
            // case -- to pallet
            unitOfMeature = "CS";
        } else if (!_srcloc.isEmpty() && !_srclod.isEmpty() && _srcsub.isEmpty() && !_dstloc.isEmpty() && !_dstlod.isEmpty() && _dstsub.isEmpty() && _srcqty == 0) {
            // case -- pallet
            unitOfMeature = "CS";
        } else if (_srcloc.isEmpty() && _srclod.isEmpty() && !_srcsub.isEmpty() && _dstloc.isEmpty() && _dstlod.isEmpty() && !_dstsub.isEmpty() && _srcqty == 0) {
            // each -- case
            // scenario may be :when user not fill source qty and source case
            unitOfMeature = "EA";
        } else if (_srcloc.isEmpty() && !_srclod.isEmpty() && !_srcsub.isEmpty() && _dstloc.isEmpty() && !_dstlod.isEmpty() && !_dstsub.isEmpty() && _srcqty == 0) {
            // each -- case (has source load)
            unitOfMeature = "EA";
        } else if (!_srcloc.isEmpty() && !_srclod.isEmpty() && !_srcsub.isEmpty() && !_dstloc.isEmpty() && !_dstlod.isEmpty() && !_dstsub.isEmpty() && _srcqty == 0) {
            // each -- case (has source location)
            unitOfMeature = "EA";
        } else if (!_srcloc.isEmpty() && !_srclod.isEmpty() && !_srcsub.isEmpty() && !_dstloc.isEmpty() && !_dstlod.isEmpty() && _srcqty == 0) {
            // scenario may be :when user not fill source qty and source sub
            // case -- pallet
            _moca.trace("Unit Of Measure for general move is Case Level.");
            // Reached when source location, load and sub and destination location and load are
            // given without a destination sub. The all-six branch above takes the case that has a
            // destination sub.
            return "CS";
        } else if ((!_srclod.isEmpty() || !_srcsub.isEmpty() || !_srcdtl.isEmpty()) && _srcqty != 0) {
            // if source qty less than one case --- each move else --- case move
            if (_srcqty < getUintPerCase()) {
                // getUintPerCase returns 0 when it cannot read untcas, and then any positive
                // quantity is a case move. With 12 units per case, a quantity of 5 is each level
                // and 12 is case level.
                _moca.trace("Unit Of Measure for general move is Each Level.");
                unitOfMeature = "EA";
            } else {
                _moca.trace("Unit Of Measure for general move is Case Level.");
                unitOfMeature = "CS";
            }
        }
        return unitOfMeature;
    }

    /**
     * Method used to identify moving inventory in current context,
     * so that we can check those valid values and corresponding inventory
     *
     * @throws MocaException
     */
    public void identifyMovingInventory() throws MocaException {
        Map<String, Object> argsMap = new HashMap<String, Object>();
        // Only one key is used, chosen in this priority: source detail, source sub, source load,
        // destination sub, destination load. Once one is found, the rest are ignored.
        if (!_srcdtl.isEmpty()) {// Valid source detail
            argsMap.put("dtlnum", _srcdtl);
            _dtlnum = _srcdtl;
        } else if (!_srcsub.isEmpty()) {// Valid source sub
            argsMap.put("subnum", _srcsub);
            _subnum = _srcsub;
        } else if (!_srclod.isEmpty()) {// Valid source load
            argsMap.put("lodnum", _srclod);
            _lodnum = _srclod;
        } else if (!_dstsub.isEmpty()) {// when user input content for case level
            argsMap.put("subnum", _dstsub);
            _subnum = _dstsub;
        } else if (!_dstlod.isEmpty()) {// when user input only dst load
            argsMap.put("lodnum", _dstlod);
            _lodnum = _dstlod;
        }
        // Turns unset lookup fields into "" so the isEmpty checks in the other methods cannot hit
        // null.
        _lodnum = _lodnum == null
                ? ""
                : _lodnum.trim();
        _subnum = _subnum == null
                ? ""
                : _subnum.trim();
        _dtlnum = _dtlnum == null
                ? ""
                : _dtlnum.trim();
        try {
            // The result is not kept; only whether the call throws matters.
            _moca.executeCommand(CHECK_INVENTORY, argsMap);
        } catch (MocaException ex) {
            // On failure the lookup falls back to the destination sub, else the destination load.
            // If neither is given, all three stay empty.
            _dtlnum = "";
            _subnum = "";
            _lodnum = "";
            if (!_dstsub.isEmpty()) {// change level to finds inventory
                _subnum = _dstsub;
            } else if (!_dstlod.isEmpty()) {
                _lodnum = _dstlod;
            }
        }
    }

    /**
     * Method used to setup a tree structure from the moving inventory,
     * after this method called, can get inventory structure which
     * the move source inventory beyond.
     *
     * @throws MocaException
     */
    public void setupInventoryStruture() throws MocaException {
        Map<String, Object> argsMap = new HashMap<String, Object>();
        // The tree is built once per instance; later calls reuse it even if the lookup fields have
        // changed since.
        if (_inventoryStruture != null) {
            return;
        }
        if (!_lodnum.isEmpty()) {
            argsMap.put("lodnum", _lodnum);
        }

        if (!_subnum.isEmpty()) {
            argsMap.put("subnum", _subnum);
        }

        if (!_dtlnum.isEmpty()) {
            argsMap.put("dtlnum", _dtlnum);
        }
        // With no load, sub or detail to filter on, the query is not run.
        if (_lodnum.isEmpty() && _subnum.isEmpty() && _dtlnum.isEmpty()) {
            throw new MocaException(WMDErrors.eDB_NO_ROWS_AFFECTED);
        }
        Node lodNode = null;
        Node subNode = null;
        Node dtlNode = null;
        String previousSub = "";
        try {
            MocaResults rs = null;
            rs = _moca.executeCommand(RETRIEVE_INVENTORY_STRUTURE, argsMap);
            while (rs.next()) {
                // The root takes the load of the first row, and every later row is placed under
                // that same root.
                if (_inventoryStruture == null) {
                    _inventoryStruture = new InventoryStructure(rs.getString("lodnum"));
                    lodNode = _inventoryStruture.root;
                }

                // Rows arrive ordered by load, sub and detail, so all details of one sub are
                // consecutive. A new sub node starts only when subnum differs from the previous
                // row, so changing the query's order would split one sub into several nodes.
                if (!previousSub.equals(rs.getString("subnum"))) {
                    subNode = new Node(rs.getString("subnum"), rs.getBoolean("phyflg"), rs.getBoolean("ctnflg"));
                    // The carton flag here is the row's invsub.ctnflg, so each detail carries its
                    // sub's carton flag.
                    dtlNode = new Node(rs.getString("dtlnum"), rs.getBoolean("phdflg"), rs.getBoolean("ctnflg"));
                    subNode.add(dtlNode);
                    lodNode.add(subNode);
                    previousSub = rs.getString("subnum");
                } else {
                    dtlNode = new Node(rs.getString("dtlnum"), rs.getBoolean("phdflg"), rs.getBoolean("ctnflg"));
                    subNode.add(dtlNode);
                }
            }
        } catch (MocaException e) {
            // Any failure of the query is reported as -1403, and the original code is not kept.
            throw new MocaException(WMDErrors.eDB_NO_ROWS_AFFECTED);
        }
    }

    /**
     * Method used to calculate mix inventory physical volume,
     * include physical count sub and physical count detail
     */
    public void calculatePhysicalUOMQuantityForInventoryStruture() {
        int index = 0;
        // Sub and detail counts are reset but the load count is not, so a 1 from an earlier call
        // stays. The structure must already be built.
        _countSubForMixedInventory = 0;
        _countDetailForMixedInventory = 0;
        List<Node> subList = _inventoryStruture.root.children;
        Node subNode = null;
        for (; index < subList.size(); index++) {
            subNode = subList.get(index);

            if (subNode.isPhysicalIdentifier == false) {// not physical case at
                                                        // least
                List<Node> dtlList = subNode.children;
                Node detailNode = null;
                for (int i = 0; i < dtlList.size(); i++) {
                    detailNode = dtlList.get(i);
                    if (detailNode.isPhysicalIdentifier == false) {
                        // One non-physical detail marks the load and stops counting details of
                        // this sub. Details after it are skipped, but later subs are still
                        // visited. Example: a physical sub plus a non-physical sub with details
                        // physical, physical, non-physical gives 1 sub, 2 details and a load count
                        // of 1.
                        _countLoadForMixedInventory = 1;// as long as have one
                                                        // detail is not
                                                        // physical
                        break;
                    }
                    _countDetailForMixedInventory += 1;
                }
            } else {
                // A physical sub counts as one case, and its details are not counted.
                _countSubForMixedInventory += 1;
            }
        }
        _moca.trace("After calculate physical uom quantity,physical case quantity is "
                + _countSubForMixedInventory
                + ", physical detail quantity is "
                + _countDetailForMixedInventory);

    }

    /**
     * Method used to calculate how much quantity of case and detail level the inventory beyond,
     * this method ignore if case or detail is physical.
     * The data structure as a tree, so only needs calculate case and detail
     */
    public void calculateUOMQuantityForInventoryStruture() {
        // The sub count is overwritten, but the detail count is added to its current value.
        // Running this after another count method therefore sums both detail totals.
        int index = 0;
        List<Node> subList = _inventoryStruture.root.children;
        if (subList != null) {
            _countSubForMixedInventory = subList.size();// the list always not
            // null

            Node subNode = null;
            for (; index < subList.size(); index++) {
                subNode = subList.get(index);
                _countDetailForMixedInventory += subNode.children.size();
            }
        }
        _moca.trace("After calculate uom quantity, case quantity is "
                + _countSubForMixedInventory
                + ", detail quantity is "
                + _countDetailForMixedInventory);

    }

    /**
     * Method used to decide unit of measure for moving inventory
     *
     * @return Unit of measure
     */
    public String determineUOMByInventoryStructure() {
        if (_inventoryStruture != null) {
            List<Node> subList = _inventoryStruture.root.children;
            Node subNode = null;
            // Within each sub, its details are checked before the sub itself, so a physical detail
            // gives "EA" even under a physical sub. The first hit in tree order decides.
            for (int index = 0; index < subList.size(); index++) {
                subNode = subList.get(index);
                List<Node> dtlList = subNode.children;
                Node detailNode = null;
                for (int i = 0; i < dtlList.size(); i++) {
                    detailNode = dtlList.get(i);
                    if (detailNode.isPhysicalIdentifier) {
                        return "EA";
                    }
                }
                if (subNode.isPhysicalIdentifier) {
                    return "CS";
                }
            }
        }
        // No structure, or no physical flag anywhere, means pallet level.
        return "PA";
    }

    /**
     * Called when identified inventory
     * Method used to check beyond source or destination inventory
     * whether is mixed inventory or not
     *
     * @return Is mix inventory
     * @throws MocaException
     */
    public boolean isMixInventory() throws MocaException {
        Map<String, Object> argsMap = new HashMap<String, Object>();
        if (!_lodnum.isEmpty()) {
            argsMap.put("lodnum", _lodnum);
        }

        if (!_subnum.isEmpty()) {
            argsMap.put("subnum", _subnum);
        }

        if (!_dtlnum.isEmpty()) {
            argsMap.put("dtlnum", _dtlnum);
        }

        // With no load, sub or detail to filter on, the query is not run.
        if (_lodnum.isEmpty() && _subnum.isEmpty() && _dtlnum.isEmpty()) {
            throw new MocaException(WMDErrors.eDB_NO_ROWS_AFFECTED);
        }

        MocaResults rs = null;
        rs = _moca.executeCommand(QUERY_MIX_INVENTORY, argsMap);
        if (rs != null && rs.next()) {
            // Counts distinct item, client and footprint combinations that have a prtftp_dtl row
            // in the load's warehouse. Any count other than 1, including 0, means mixed; no row
            // returned means not mixed.
            if (rs.getInt("unique_count") != 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method used to check whether inventory has cartons or not.
     *
     * @return Has carton
     */
    public boolean hasCartonInventory() throws MocaException {
        int index = 0;
        if (_inventoryStruture == null) {
            setupInventoryStruture();
        }
        List<Node> subList = _inventoryStruture.root.children;
        for (; index < subList.size(); index++) {
            // Only sub-level carton flags are checked.
            if (subList.get(index).isCartonIdentifier == true) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method used to retrieve how much unit quantity of a case.
     *
     * @return Unit qunatity per case
     */
    public int getUintPerCase() {
        MocaResults rs = null;
        Map<String, Object> argsMap = new HashMap<String, Object>();

        if (!_lodnum.isEmpty()) {
            argsMap.put("lodnum", _lodnum);
        }
        if (!_subnum.isEmpty()) {
            argsMap.put("subnum", _subnum);
        }
        if (!_dtlnum.isEmpty()) {
            argsMap.put("dtlnum", _dtlnum);
        }

        if (!_lodnum.isEmpty() || !_subnum.isEmpty() || !_dtlnum.isEmpty()) {
            try {
                rs = _moca.executeCommand(RETRIEVE_UNIT_PER_CASE, argsMap);
                // Only the first row is read. The query groups by units per case and per pallet,
                // so inventory with several footprints returns several rows and the rest are
                // ignored.
                rs.next();
                return rs.getInt("untcas");
            } catch (MocaException e) {
                _moca.trace("Retrieve unit case for item failed!");
            }
        }
        // Also returned when no lookup field is set or the query fails.
        return 0;
    }

    /**
     * Service for nested inventory, It used to retrieve count of sub load,sub detail and volume
     *
     * @param unitOfMeasure
     *        the unit of measure of the move
     * @throws MocaException
     */
    public void calculateQuantityForCartonInventoryAndMixedInventory(String unitOfMeasure) throws MocaException {
        // Carton variable
        List<String> cartonList = new ArrayList<String>();
        List<String> detailList = new ArrayList<String>();
        int cartonCount = 0;
        int caseQuantity = 0;
        int unitQuantity = 0;
        double palletVolume = 0;
        double totalCaseVolume = 0;
        double totalEachVolume = 0;
        double totalCartonVolume = 0;
        double totalCartonWeight = 0;
        // Nothing is computed, and no field changes, unless the structure has been built.
        if (_inventoryStruture == null) {
            return;
        }
        List<Node> subList = _inventoryStruture.root.children;
        for (int subIndex = 0; subIndex < subList.size(); subIndex++) {
            if (subList.get(subIndex).isCartonIdentifier) {// found inventory structure
                cartonCount += 1;
                // Carton subs are stored quoted. The membership test below quotes the row's subnum
                // the same way, so both sides must keep using quote.
                cartonList.add(quote(subList.get(subIndex).inventoryIdentifier));// save carton sub
            }
            // save detail level to do search for mixed inventory
            List<Node> dtlList = subList.get(subIndex).children;
            for (int dtlIndex = 0; dtlIndex < dtlList.size(); dtlIndex++) {
                detailList.add(quote(dtlList.get(dtlIndex).inventoryIdentifier));
            }
        }
        try {
            MocaResults rs = null;
            if (cartonCount > 0) {// field has carton
                // query carton volume
                rs = _moca.executeCommand(String.format(RETRIEVE_CARTON_VOLUME, getStringFromArgumentList(cartonList)));
                while (rs.next()) {
                    // Each distinct sub and carton-size row adds length times width times height.
                    // Carton weight is summed alongside.
                    totalCartonVolume = totalCartonVolume + rs.getDouble("ctnlen") * rs.getDouble("ctnwid") * rs.getDouble("ctnhgt");
                    totalCartonWeight += rs.getDouble("ctnwgt");
                }
                _moca.trace("Carton's Volume:" + totalCartonVolume);
            }

            if (!detailList.isEmpty()) {
                // query all part related data include footprint info
                rs = _moca.executeCommand(String.format(RETRIEVE_PART_FOOTPRINT, getStringFromArgumentList(detailList)));

                while (rs.next()) {

                    // The cast truncates the running total after each row.
                    unitQuantity = (int) (unitQuantity + rs.getDouble("untqty"));
                    palletVolume = palletVolume + rs.getDouble("pallen") * rs.getDouble("palwid") * rs.getDouble("palhgt");

                    // Details inside carton subs add no cases; their volume is counted through the
                    // carton instead.
                    if (!cartonList.contains(quote(rs.getString("subnum")))) {
                        // move out carton and case quantity has relation
                        // even only has 1 quantity move out, it also regards as a case
                        caseQuantity = (int) (caseQuantity + Math.ceil(rs.getDouble("untqty") / rs.getDouble("untcas")));
                        // A partial case counts as a whole one. For example, 30 units at 12 per
                        // case gives ceil(2.5) = 3 cases and three case volumes.
                        totalCaseVolume = totalCaseVolume + rs.getDouble("caslen")
                                * rs.getDouble("caswid")
                                * rs.getDouble("cashgt")
                                * Math.ceil(rs.getDouble("untqty") / rs.getDouble("untcas"));
                    }
                    totalEachVolume += rs.getDouble("untlen") * rs.getDouble("untwid") * rs.getDouble("unthgt") * rs.getInt("untqty");
                    // Weight is added onto the field's current value and never reset here, so a
                    // value from an earlier call carries over.
                    _unitWeightForMixedInventory += rs.getInt("untqty") * rs.getDouble("untwgt");
                }
            }
            // use carton level
            if (cartonCount > 0) {
                // With cartons, the sub count is cartons plus cases from non-carton subs; for
                // example, 2 cartons and 3 cases give 5. Carton volume and weight are folded into
                // the case and pallet totals.
                _countSubForMixedInventory = cartonCount + caseQuantity;

                palletVolume = totalCaseVolume + totalCartonVolume;
                totalCaseVolume += totalCartonVolume;
                _unitWeightForMixedInventory += totalCartonWeight;
            } else {// if not carton counted case in previous calculation
                // Without cartons, a sub count set by an earlier count method is kept, and only a
                // 0 is replaced by the computed cases.
                _countSubForMixedInventory = _countSubForMixedInventory == 0
                        ? caseQuantity
                        : _countSubForMixedInventory;
                // if not carton, _countSubForMixedInventory may be between case
                // and pallet
                palletVolume = totalCaseVolume;
            }
            // "PA" gives total volume, and "CS" gives per-case volume and weight. Any other value
            // is treated as each level. Dividing doubles by a zero count gives infinity or NaN,
            // not an exception.
            if (unitOfMeasure.equals("PA")) {
                _unitVolumeForMixedInventory = palletVolume;
            } else if (unitOfMeasure.equals("CS")) {
                // For example, a case volume of 6000 over 3 subs gives 2000 per case.
                _unitVolumeForMixedInventory = totalCaseVolume / _countSubForMixedInventory;
                _unitWeightForMixedInventory = _unitWeightForMixedInventory / _countSubForMixedInventory;
            } else {
                // A detail count left by an earlier count method is kept; otherwise the summed
                // unit quantity is the divisor.
                _countDetailForMixedInventory = _countDetailForMixedInventory == 0
                        ? unitQuantity
                        : _countDetailForMixedInventory;
                _unitVolumeForMixedInventory = totalEachVolume / _countDetailForMixedInventory;
                _unitWeightForMixedInventory = _unitWeightForMixedInventory / _countDetailForMixedInventory;
            }

        } catch (MocaException e) {
            // Logs, then rethrows the same exception.
            _moca.trace("Error-Can not get the item footprint for mixed inventory.");
            throw e;
        }
    }

    /**
     * Method used to detect which unit of measure should be used when call determineUnitOfMeasure.
     *
     * @return Unit of measure
     * @throws MocaException
     */
    public String getUnitOfMeasureForPartialPalletByPolicy() throws MocaException {
        MocaResults rs = null;
        Map<String, Object> argsMap = new HashMap<String, Object>();
        // RtNum1 and RtNum2 of this policy are used as percentages of units per pallet and units
        // per case.
        Policy policy = PolicyUtils.getPolicy("LABOR-MANAGEMENT-SYSTEM", "INVENTORY", "UOM-THRESHOLD", _whId);
        int unitCase = 0;
        int unitPallet = 0;
        int movingQuantity = 0;
        double palletThreshold = 0;
        double caseThreshold = 0;

        if (!_lodnum.isEmpty()) {
            argsMap.put("lodnum", _lodnum);
        }
        if (!_subnum.isEmpty()) {
            argsMap.put("subnum", _subnum);
        }
        if (!_dtlnum.isEmpty()) {
            argsMap.put("dtlnum", _dtlnum);
        }

        if (!_lodnum.isEmpty() || !_subnum.isEmpty() || !_dtlnum.isEmpty()) {
            try {
                rs = _moca.executeCommand(RETRIEVE_UNIT_PER_CASE, argsMap);
                rs.next();
                unitCase = rs.getInt("untcas");
                unitPallet = rs.getInt("untpal");
                // when moving,will do sum up to all inventory
                // will use moving quantity to check if moving is over pallet
                // threshold
                if (_srcqty != 0) {
                    // A given source quantity is capped at the units found, and 0 means moving
                    // everything found.
                    movingQuantity = rs.getInt("untqty") > _srcqty
                            ? _srcqty
                            : rs.getInt("untqty");
                } else {
                    movingQuantity = rs.getInt("untqty");
                }
            } catch (MocaException e) {
                _moca.trace("Retrieve unit case for item failed!");
            }
        }

        if (policy.getRtNum1() != 0) {
            // For example, 100 units per pallet and an RtNum1 of 80 give a pallet threshold of 80.
            // Likewise, 10 units per case and an RtNum2 of 50 give a case threshold of 5.
            palletThreshold = unitPallet * policy.getRtNum1() / 100;
        }
        if (policy.getRtNum2() != 0) {
            caseThreshold = unitCase * policy.getRtNum2() / 100;
        }
        _moca.trace("Moving Quantity" + movingQuantity + "Palletthreshold: " + palletThreshold + "CaseThreshold: " + caseThreshold);

        // when the query fails or no policy value is set, pallet threshold stays 0
        if (palletThreshold == 0) {
            return "PA";
        } else if (movingQuantity >= palletThreshold) {
            // With those thresholds, 85 units is pallet, and 40 is case because it holds at least
            // one full case. 7 is case because it reaches the case threshold, and 3 is each.
            return "PA";
        } else if (movingQuantity < palletThreshold && movingQuantity >= unitCase) {
            // If untcas is 0, every quantity below the pallet threshold ends here.
            return "CS";
        } else if (movingQuantity < unitCase && caseThreshold != 0 && movingQuantity >= caseThreshold) {
            return "CS";
        } else {
            return "EA";
        }
    }

    // Wraps a value in single quotes for use in an SQL list, doubling embedded quotes
    private String quote(String value) {
        // A null value becomes the text null between quotes.
        return "'" + (value == null ? null : value.replace("'", "''")) + "'";
    }

    private String getStringFromArgumentList(List<String> list) {
        // Relies on List.toString giving "[a, b]". Stripping the brackets leaves "'a', 'b'", and
        // an empty list gives "".
        String result = list.toString();
        return result.substring(1, result.length() - 1);
    }

    public String getLoadNumber() {
        return this._lodnum;
    }

    public String getSubNumber() {
        return this._subnum;
    }

    public String getDetailNumber() {
        return this._dtlnum;
    }

    public String getWarehouseId() {
        return this._whId;
    }
    
    public String getDestinationLocation() {
        return this._dstloc;
    }
    
    public int getSourceQuantity() {
        return this._srcqty;
    }

    public int getCountLoadForMixedInventory() {
        return _countLoadForMixedInventory;
    }

    public int getCountSubForMixedInventory() {
        return _countSubForMixedInventory;
    }

    public int getCountDetailForMixedInventory() {
        return _countDetailForMixedInventory;
    }

    public double getUnitWeightForMixedInventory() {
        return _unitWeightForMixedInventory;
    }

    public double getUnitVolumeForMixedInventory() {
        return _unitVolumeForMixedInventory;
    }

    /**
     * Within the inventory tree, the root node is a load,
     * its children are all sub, sub's children are all detail.
     */
    private class InventoryStructure {
        private Node root;

        /**
         * The count methods read only the root's children, never the root's own flags.
         */
        public InventoryStructure(String loadNumber) {
            // default root physical flag & carton flag tentatively both false
            root = new Node(loadNumber, false, false);
        }
    }

    /**
     * Children keep insertion order, which follows the query's load, sub, detail order.
     */
    private class Node {
        private String inventoryIdentifier;

        private boolean isPhysicalIdentifier;

        private boolean isCartonIdentifier;

        private List<Node> children;

        public Node(String inventoryIdentifier, boolean isPhysicalIdentifier, boolean isCartonIdentifier) {
            this.inventoryIdentifier = inventoryIdentifier;
            this.isPhysicalIdentifier = isPhysicalIdentifier;
            this.isCartonIdentifier = isCartonIdentifier;
            children = new ArrayList<Node>();
        }

        public void add(Node child) {
            children.add(child);
        }
    }
}

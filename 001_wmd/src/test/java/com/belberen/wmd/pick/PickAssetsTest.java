/*
 * Builds picked loads, pick work, order lines, customers and customer asset settings, then runs
 * the asset suggestion and validation commands and checks the columns they return.
 * insertPickedLoad makes one load from two picks for customer LMRC. Their order lines split the
 * asset type and load attributes between them, and the customer supplies attribute 3. The
 * suggestion tests expect values from the order lines where set and from the customer, its type,
 * or its asset configuration otherwise. The validation tests compare a load's own asset and
 * attribute flags with that suggestion.
 */
package com.belberen.wmd.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * List suggested assets for picked / shorted inventory and validate asset for picked
 * inventory, run by their command strings.
 */
public class PickAssetsTest extends CommandTestSupport {

    /** Load LMRLOD1 picked for two order lines of customer LMRC. */
    private void insertPickedLoad() throws MocaException {
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('LMRLOD1', 'LMRL1', 'LMRW')");
        sql("insert into invsub (subnum, lodnum) values ('LMRS1', 'LMRLOD1')");
        // Two details of 5 units on the same sub-load, each from a different pick, so the load's
        // suggestion has to merge two order lines.
        sql("insert into invdtl (dtlnum, subnum, wrkref, untqty) values ('LMRD1', 'LMRS1', 'LMRWR1', 5)");
        sql("insert into invdtl (dtlnum, subnum, wrkref, untqty) values ('LMRD2', 'LMRS1', 'LMRWR2', 5)");
        sql("insert into pckwrk_hdr (wrkref, wh_id, client_id, pck_uom) values ('LMRWR1', 'LMRW', '----', 'CS')");
        sql("insert into pckwrk_hdr (wrkref, wh_id, client_id, pck_uom) values ('LMRWR2', 'LMRW', '----', 'CS')");
        // The two picks' details point at order LMRO, ordlin 1 and 2, both for ship-to customer
        // LMRC.
        String dtl = "insert into pckwrk_dtl (wrkref, wrkref_dtl, ordnum, ordlin, ordsln, stcust) values (";
        sql(dtl + "'LMRWR1', 'LMRWD1', 'LMRO', '1', '0', 'LMRC')");
        sql(dtl + "'LMRWR2', 'LMRWD2', 'LMRO', '2', '0', 'LMRC')");
        // ordlin 1 sets the asset type LMRPAL and attribute 1 to '1'. ordlin 2 sets only attribute
        // 2, to 'O'.
        sql("insert into ord_line (ordnum, client_id, ordlin, ordsln, wh_id, asset_typ, load_attr1_cfg)"
                + " values ('LMRO', '----', '1', '0', 'LMRW', 'LMRPAL', '1')");
        sql("insert into ord_line (ordnum, client_id, ordlin, ordsln, wh_id, load_attr2_cfg)"
                + " values ('LMRO', '----', '2', '0', 'LMRW', 'O')");
        // The customer record supplies attribute 3 as 'N' and customer type LMRCT. No order line
        // sets attribute 3.
        sql("insert into cstmst (cstnum, client_id, load_attr3_cfg, mc_csttyp) values ('LMRC', '----', 'N', 'LMRCT')");
    }

    @Test
    public void suggestsTheOrderLinesAssetAndCustomerAttributes() throws MocaException {
        insertPickedLoad();
        MocaResults rs = ctx().executeCommand(
                "list suggested assets for picked inventory where wh_id = 'LMRW' and lodnum = 'LMRLOD1'");
        // The load yields a single row, combining the asset from ordlin 1 with attribute 2 from
        // ordlin 2.
        assertEquals(1, rs.getRowCount());
        rs.next();
        assertEquals("LMRPAL", rs.getString("asset_typ"));
        assertEquals("1", rs.getString("load_attr1_cfg"));
        assertEquals("O", rs.getString("load_attr2_cfg"));
        // not set on the order lines: taken from the customer
        assertEquals("N", rs.getString("load_attr3_cfg"));
        // Attribute 4 is set nowhere and comes back null, not as an empty string.
        assertNull(rs.getString("load_attr4_cfg"));
    }

    @Test
    public void suggestionsOfOnePickOrCommonCustomerAssets() throws MocaException {
        insertPickedLoad();
        // By wrkref only LMRWR2 and its order line count. That line has no asset type, so
        // asset_typ comes back empty.
        MocaResults rs = ctx().executeCommand(
                "list suggested assets for picked inventory where wh_id = 'LMRW' and wrkref = 'LMRWR2'");
        rs.next();
        assertEquals("", rs.getString("asset_typ"));
        assertEquals("O", rs.getString("load_attr2_cfg"));
        // customer assets for the pick's unit: only a type configured for every pick is suggested
        sql("insert into cst_asset_cfg (cstnum, pck_uom, asset_typ) values ('LMRC', 'CS', 'LMRBOX')");
        // LMRWR2's pick unit is CS, so the customer's CS asset now fills the empty asset type.
        rs = ctx().executeCommand(
                "list suggested assets for picked inventory where wh_id = 'LMRW' and wrkref = 'LMRWR2'");
        rs.next();
        assertEquals("LMRBOX", rs.getString("asset_typ"));
        // A query missing lodnum or wrkref, or missing wh_id, fails with 2005.
        assertEquals(2005, errorCodeOf("list suggested assets for picked inventory where wh_id = 'LMRW'"));
        assertEquals(2005, errorCodeOf("list suggested assets for picked inventory where lodnum = 'LMRLOD1'"));
    }

    @Test
    public void suggestsTheCustomerAssetOfALoadWhosePickHasSeveralDetails() throws MocaException {
        insertPickedLoad();
        // Clearing the order lines' asset types leaves the customer's CS configuration as the only
        // source. The third detail gives LMRWR1 two details on the load.
        sql("update ord_line set asset_typ = null where ordnum = 'LMRO'");
        sql("insert into invdtl (dtlnum, subnum, wrkref, untqty) values ('LMRD3', 'LMRS1', 'LMRWR1', 5)");
        sql("insert into cst_asset_cfg (cstnum, pck_uom, asset_typ) values ('LMRC', 'CS', 'LMRBOX')");
        MocaResults rs = ctx().executeCommand(
                "list suggested assets for picked inventory where wh_id = 'LMRW' and lodnum = 'LMRLOD1'");
        rs.next();
        assertEquals("LMRBOX", rs.getString("asset_typ"));
    }

    @Test
    public void validatesThePickedLoadAgainstTheSuggestion() throws MocaException {
        insertPickedLoad();
        // The load's asset LMRCART differs from the suggested LMRPAL, and its attribute 1 flag is
        // 0 where ordlin 1 asks for '1'.
        sql("update invlod set asset_typ = 'LMRCART', load_attr1_flg = 0 where lodnum = 'LMRLOD1'");
        MocaResults rs = ctx().executeCommand(
                "validate asset for picked inventory where wh_id = 'LMRW' and lodnum = 'LMRLOD1'");
        rs.next();
        assertEquals(1, rs.getInt("asset_typ_mismatch"));
        // load attribute 1 is required ('1') and not set on the load
        assertEquals(1, rs.getInt("load_attr1_flg_mismatch"));
        // Attribute 2 is 'O' on its order line, and the unset flag is not counted as a mismatch.
        assertEquals(0, rs.getInt("load_attr2_flg_mismatch"));
        // Setting the suggested asset and raising the flag clears both mismatches.
        sql("update invlod set asset_typ = 'LMRPAL', load_attr1_flg = 1 where lodnum = 'LMRLOD1'");
        rs = ctx().executeCommand(
                "validate asset for picked inventory where wh_id = 'LMRW' and lodnum = 'LMRLOD1'");
        rs.next();
        assertEquals(0, rs.getInt("asset_typ_mismatch"));
        assertEquals(0, rs.getInt("load_attr1_flg_mismatch"));
    }

    @Test
    public void validationOfAnUnknownOrUnrequiredLoad() throws MocaException {
        // An unknown load gives 2004. A missing lodnum gives 2005.
        assertEquals(2004, errorCodeOf("validate asset for picked inventory where wh_id = 'LMRW' and lodnum = 'LMRNONE'"));
        assertEquals(2005, errorCodeOf("validate asset for picked inventory where wh_id = 'LMRW'"));
        // a load nothing is required of passes
        sql("insert into invlod (lodnum, stoloc, wh_id, asset_typ) values ('LMRLOD9', 'LMRL1', 'LMRW', 'LMRX')");
        // LMRLOD9 has no details or picks behind it, so nothing is suggested and its asset LMRX is
        // not a mismatch.
        MocaResults rs = ctx().executeCommand(
                "validate asset for picked inventory where wh_id = 'LMRW' and lodnum = 'LMRLOD9'");
        rs.next();
        assertEquals(0, rs.getInt("asset_typ_mismatch"));
    }

    @Test
    public void suggestsEachCustomerAssetOfAShortedReplenishment() throws MocaException {
        // The replenishment carries the order line and the customer itself, without any pick work.
        sql("insert into rplwrk (rplref, wh_id, ordnum, client_id, ordlin, ordsln, stcust)"
                + " values ('LMRR1', 'LMRW', 'LMRO', '----', '1', '0', 'LMRC')");
        sql("insert into ord_line (ordnum, client_id, ordlin, ordsln, wh_id, load_attr1_cfg)"
                + " values ('LMRO', '----', '1', '0', 'LMRW', 'O')");
        sql("insert into cstmst (cstnum, client_id, load_attr2_cfg) values ('LMRC', '----', '1')");
        // The customer has three assets, two for unit CS and one for EA.
        sql("insert into cst_asset_cfg (cstnum, pck_uom, asset_typ) values ('LMRC', 'CS', 'LMRA1')");
        sql("insert into cst_asset_cfg (cstnum, pck_uom, asset_typ) values ('LMRC', 'CS', 'LMRA2')");
        sql("insert into cst_asset_cfg (cstnum, pck_uom, asset_typ) values ('LMRC', 'EA', 'LMRA3')");
        MocaResults rs = ctx().executeCommand("list suggested assets for shorted inventory"
                + " where wh_id = 'LMRW' and rplref = 'LMRR1' and uomcod = 'CS'");
        // uomcod CS keeps the two CS assets, one row each. Attribute 1 comes from the order line
        // and attribute 2 from the customer.
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("LMRA1", rs.getString("asset_typ"));
        assertEquals("O", rs.getString("load_attr1_cfg"));
        assertEquals("1", rs.getString("load_attr2_cfg"));
        rs.next();
        assertEquals("LMRA2", rs.getString("asset_typ"));
        // A missing rplref fails with 2005, and an unknown replenishment gives -1403.
        assertEquals(2005, errorCodeOf("list suggested assets for shorted inventory where wh_id = 'LMRW'"));
        assertEquals(-1403, errorCodeOf("list suggested assets for shorted inventory"
                + " where wh_id = 'LMRW' and rplref = 'LMRNONE' and uomcod = 'CS'"));
    }

    @Test
    public void shortedReplenishmentTakesTheAttributesOfItsCustomersType() throws MocaException {
        // This replenishment names no order line, so its values can only come from the customer
        // side.
        sql("insert into rplwrk (rplref, wh_id, client_id, stcust) values ('LMRR1', 'LMRW', '----', 'LMRC')");
        sql("insert into cstmst (cstnum, client_id, mc_csttyp) values ('LMRC', '----', 'LMRCT')");
        // The customer itself sets no attributes. Its type LMRCT supplies attribute 3, and the
        // asset configuration keyed by mc_csttyp supplies the asset.
        sql("insert into csttyp_pfl (csttyp, load_attr3_cfg) values ('LMRCT', 'Y')");
        sql("insert into cst_asset_cfg (mc_csttyp, pck_uom, asset_typ) values ('LMRCT', 'CS', 'LMRA4')");
        MocaResults rs = ctx().executeCommand("list suggested assets for shorted inventory"
                + " where wh_id = 'LMRW' and rplref = 'LMRR1' and uomcod = 'CS'");
        rs.next();
        assertEquals("LMRA4", rs.getString("asset_typ"));
        assertEquals("Y", rs.getString("load_attr3_cfg"));
    }
}

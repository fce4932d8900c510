package com.belberen.wmd.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * I10: list suggested assets for picked / shorted inventory and validate asset for picked
 * inventory, run by their command strings.
 */
public class PickAssetsTest extends CommandTestSupport {

    /** Load I10LOD1 picked for two order lines of customer I10C. */
    private void insertPickedLoad() throws MocaException {
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I10LOD1', 'I10L1', 'I10W')");
        sql("insert into invsub (subnum, lodnum) values ('I10S1', 'I10LOD1')");
        sql("insert into invdtl (dtlnum, subnum, wrkref, untqty) values ('I10D1', 'I10S1', 'I10WR1', 5)");
        sql("insert into invdtl (dtlnum, subnum, wrkref, untqty) values ('I10D2', 'I10S1', 'I10WR2', 5)");
        sql("insert into pckwrk_hdr (wrkref, wh_id, client_id, pck_uom) values ('I10WR1', 'I10W', '----', 'CS')");
        sql("insert into pckwrk_hdr (wrkref, wh_id, client_id, pck_uom) values ('I10WR2', 'I10W', '----', 'CS')");
        String dtl = "insert into pckwrk_dtl (wrkref, wrkref_dtl, ordnum, ordlin, ordsln, stcust) values (";
        sql(dtl + "'I10WR1', 'I10WD1', 'I10O', '1', '0', 'I10C')");
        sql(dtl + "'I10WR2', 'I10WD2', 'I10O', '2', '0', 'I10C')");
        sql("insert into ord_line (ordnum, client_id, ordlin, ordsln, wh_id, asset_typ, load_attr1_cfg)"
                + " values ('I10O', '----', '1', '0', 'I10W', 'I10PAL', '1')");
        sql("insert into ord_line (ordnum, client_id, ordlin, ordsln, wh_id, load_attr2_cfg)"
                + " values ('I10O', '----', '2', '0', 'I10W', 'O')");
        sql("insert into cstmst (cstnum, client_id, load_attr3_cfg, mc_csttyp) values ('I10C', '----', 'N', 'I10CT')");
    }

    @Test
    public void suggestsTheOrderLinesAssetAndCustomerAttributes() throws MocaException {
        insertPickedLoad();
        MocaResults rs = ctx().executeCommand(
                "list suggested assets for picked inventory where wh_id = 'I10W' and lodnum = 'I10LOD1'");
        assertEquals(1, rs.getRowCount());
        rs.next();
        assertEquals("I10PAL", rs.getString("asset_typ"));
        assertEquals("1", rs.getString("load_attr1_cfg"));
        assertEquals("O", rs.getString("load_attr2_cfg"));
        // not set on the order lines: taken from the customer
        assertEquals("N", rs.getString("load_attr3_cfg"));
        assertNull(rs.getString("load_attr4_cfg"));
    }

    @Test
    public void suggestionsOfOnePickOrCommonCustomerAssets() throws MocaException {
        insertPickedLoad();
        MocaResults rs = ctx().executeCommand(
                "list suggested assets for picked inventory where wh_id = 'I10W' and wrkref = 'I10WR2'");
        rs.next();
        assertEquals("", rs.getString("asset_typ"));
        assertEquals("O", rs.getString("load_attr2_cfg"));
        // customer assets for the pick's unit: only a type configured for every pick is suggested
        sql("insert into cst_asset_cfg (cstnum, pck_uom, asset_typ) values ('I10C', 'CS', 'I10BOX')");
        rs = ctx().executeCommand(
                "list suggested assets for picked inventory where wh_id = 'I10W' and wrkref = 'I10WR2'");
        rs.next();
        assertEquals("I10BOX", rs.getString("asset_typ"));
        assertEquals(2005, errorCodeOf("list suggested assets for picked inventory where wh_id = 'I10W'"));
        assertEquals(2005, errorCodeOf("list suggested assets for picked inventory where lodnum = 'I10LOD1'"));
    }

    @Test
    public void suggestsTheCustomerAssetOfALoadWhosePickHasSeveralDetails() throws MocaException {
        insertPickedLoad();
        sql("update ord_line set asset_typ = null where ordnum = 'I10O'");
        sql("insert into invdtl (dtlnum, subnum, wrkref, untqty) values ('I10D3', 'I10S1', 'I10WR1', 5)");
        sql("insert into cst_asset_cfg (cstnum, pck_uom, asset_typ) values ('I10C', 'CS', 'I10BOX')");
        MocaResults rs = ctx().executeCommand(
                "list suggested assets for picked inventory where wh_id = 'I10W' and lodnum = 'I10LOD1'");
        rs.next();
        assertEquals("I10BOX", rs.getString("asset_typ"));
    }

    @Test
    public void validatesThePickedLoadAgainstTheSuggestion() throws MocaException {
        insertPickedLoad();
        sql("update invlod set asset_typ = 'I10CART', load_attr1_flg = 0 where lodnum = 'I10LOD1'");
        MocaResults rs = ctx().executeCommand(
                "validate asset for picked inventory where wh_id = 'I10W' and lodnum = 'I10LOD1'");
        rs.next();
        assertEquals(1, rs.getInt("asset_typ_mismatch"));
        // load attribute 1 is required ('1') and not set on the load
        assertEquals(1, rs.getInt("load_attr1_flg_mismatch"));
        assertEquals(0, rs.getInt("load_attr2_flg_mismatch"));
        sql("update invlod set asset_typ = 'I10PAL', load_attr1_flg = 1 where lodnum = 'I10LOD1'");
        rs = ctx().executeCommand(
                "validate asset for picked inventory where wh_id = 'I10W' and lodnum = 'I10LOD1'");
        rs.next();
        assertEquals(0, rs.getInt("asset_typ_mismatch"));
        assertEquals(0, rs.getInt("load_attr1_flg_mismatch"));
    }

    @Test
    public void validationOfAnUnknownOrUnrequiredLoad() throws MocaException {
        assertEquals(2004, errorCodeOf("validate asset for picked inventory where wh_id = 'I10W' and lodnum = 'I10NONE'"));
        assertEquals(2005, errorCodeOf("validate asset for picked inventory where wh_id = 'I10W'"));
        // a load nothing is required of passes
        sql("insert into invlod (lodnum, stoloc, wh_id, asset_typ) values ('I10LOD9', 'I10L1', 'I10W', 'I10X')");
        MocaResults rs = ctx().executeCommand(
                "validate asset for picked inventory where wh_id = 'I10W' and lodnum = 'I10LOD9'");
        rs.next();
        assertEquals(0, rs.getInt("asset_typ_mismatch"));
    }

    @Test
    public void suggestsEachCustomerAssetOfAShortedReplenishment() throws MocaException {
        sql("insert into rplwrk (rplref, wh_id, ordnum, client_id, ordlin, ordsln, stcust)"
                + " values ('I10R1', 'I10W', 'I10O', '----', '1', '0', 'I10C')");
        sql("insert into ord_line (ordnum, client_id, ordlin, ordsln, wh_id, load_attr1_cfg)"
                + " values ('I10O', '----', '1', '0', 'I10W', 'O')");
        sql("insert into cstmst (cstnum, client_id, load_attr2_cfg) values ('I10C', '----', '1')");
        sql("insert into cst_asset_cfg (cstnum, pck_uom, asset_typ) values ('I10C', 'CS', 'I10A1')");
        sql("insert into cst_asset_cfg (cstnum, pck_uom, asset_typ) values ('I10C', 'CS', 'I10A2')");
        sql("insert into cst_asset_cfg (cstnum, pck_uom, asset_typ) values ('I10C', 'EA', 'I10A3')");
        MocaResults rs = ctx().executeCommand("list suggested assets for shorted inventory"
                + " where wh_id = 'I10W' and rplref = 'I10R1' and uomcod = 'CS'");
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("I10A1", rs.getString("asset_typ"));
        assertEquals("O", rs.getString("load_attr1_cfg"));
        assertEquals("1", rs.getString("load_attr2_cfg"));
        rs.next();
        assertEquals("I10A2", rs.getString("asset_typ"));
        assertEquals(2005, errorCodeOf("list suggested assets for shorted inventory where wh_id = 'I10W'"));
        assertEquals(-1403, errorCodeOf("list suggested assets for shorted inventory"
                + " where wh_id = 'I10W' and rplref = 'I10NONE' and uomcod = 'CS'"));
    }

    @Test
    public void shortedReplenishmentTakesTheAttributesOfItsCustomersType() throws MocaException {
        sql("insert into rplwrk (rplref, wh_id, client_id, stcust) values ('I10R1', 'I10W', '----', 'I10C')");
        sql("insert into cstmst (cstnum, client_id, mc_csttyp) values ('I10C', '----', 'I10CT')");
        sql("insert into csttyp_pfl (csttyp, load_attr3_cfg) values ('I10CT', 'Y')");
        sql("insert into cst_asset_cfg (mc_csttyp, pck_uom, asset_typ) values ('I10CT', 'CS', 'I10A4')");
        MocaResults rs = ctx().executeCommand("list suggested assets for shorted inventory"
                + " where wh_id = 'I10W' and rplref = 'I10R1' and uomcod = 'CS'");
        rs.next();
        assertEquals("I10A4", rs.getString("asset_typ"));
        assertEquals("Y", rs.getString("load_attr3_cfg"));
    }
}

/*
 * Tests the deposit and dekit screens against database rows. The @Before method clears every row
 * these tests key with the SDK prefix, or with 913 for work requests. It then inserts one area,
 * location, load, subload, detail and part, which each test extends with its own rows. Each test
 * opens a screen through Term with a scripted string of newline-separated entries, then checks the
 * printed output, screen variables and the rows the flow leaves behind. Deletes run before
 * inserts, so a rerun starts from the same rows whatever an earlier run left.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Dekit and deposit screens. */
public class ScreensDepositTest extends ScreensDtoKBase {

    @Before
    public void rows() throws Exception {
        // Children and parents are all cleared by key prefix, and wrkque by the 913 request-number
        // prefix the work rows in these tests use.
        sql("delete from invlod where lodnum like 'SDK%'",
            "delete from invsub where subnum like 'SDK%'",
            "delete from invdtl where dtlnum like 'SDK%'",
            "delete from locmst where stoloc like 'SDK%'",
            "delete from aremst where arecod like 'SDK%'",
            "delete from trlr where trlr_id like 'SDK%'",
            "delete from wrkque where reqnum like '913%'",
            "delete from prtmst where prtnum = 'SDKP1'");
        // The base load SDKLOD1 sits at SDKLOC1 with one detail of 10 units of SDKP1, the figures
        // the dekit test later reads back as Label3 and Label4.
        sql("insert into aremst (arecod, pckcod, bldg_id, wh_id) values ('SDKARE', 'SDKPCK', 'SDKB', '" + WH + "')",
            "insert into locmst (stoloc, arecod, wh_id) values ('SDKLOC1', 'SDKARE', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SDKLOD1', 'SDKLOC1', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SDKSUB1', 'SDKLOD1')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SDKDTL1', 'SDKSUB1', 'SDKP1', '----', 10, 'A')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('SDKP1', '----', '" + WH + "')");
    }

    @Test
    public void dekitPartShowsPartOfLoad() throws Exception {
        // SDKP1 is a kit: the work order building it takes two components; SDKP2 is no kit
        sql("delete from wkohdr where wkonum = 'SDKWKO'", "delete from wkodtl where wkonum = 'SDKWKO'",
            "insert into wkohdr (wkonum, wkorev, client_id, wh_id, prtnum, prt_client_id) values ('SDKWKO', '0', '----', '" + WH + "', 'SDKP1', '----')",
            "insert into wkodtl (wkonum, wkorev, client_id, wh_id, wkolin, prtnum, prt_client_id, bom_cnsqty) values ('SDKWKO', '0', '----', '" + WH + "', '1', 'SDKC1', '----', 2)",
            "insert into wkodtl (wkonum, wkorev, client_id, wh_id, wkolin, prtnum, prt_client_id, bom_cnsqty) values ('SDKWKO', '0', '----', '" + WH + "', '2', 'SDKC2', '----', 1)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SDKLOD2', 'SDKLOC1', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SDKSUB2', 'SDKLOD2')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SDKDTL2', 'SDKSUB2', 'SDKP2', '----', 3, 'A')",
            "delete from prtmst where prtnum = 'SDKP2'", "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('SDKP2', '----', '" + WH + "')");
        // Entries run: the unknown id SDKNONE, then SDKLOD2, whose part SDKP2 has no work order,
        // then SDKLOD1, whose part SDKP1 is the one SDKWKO builds; each rejected id is followed by
        // empty entries before the next id is typed.
        Term t = new Term("SDKNONE\n\nSDKLOD2\n\n\nSDKLOD1\n\n");
        String out = t.open("DEKIT_PART");
        // There is one error key for each rejected id; contains does not check their order.
        assertTrue(out, out.contains("errInvalidInvtid") && out.contains("errComponentsNotFound"));
        // After SDKLOD1 is accepted, the screen keeps lodnum as the column it searched and the
        // load's location SDKLOC1.
        assertEquals("lodnum", t.t.getVariable("DEKIT_PART.colnam"));
        assertEquals("SDKLOC1", t.t.getVariable("DEKIT_PART.stoloc"));
        // The part and quantity shown are those of the base detail: SDKP1 and 10.
        assertTrue(out, out.contains("Label3: SDKP1") && out.contains("Label4: 10"));
        // the load comes onto the device and is identified part by part
        assertEquals(DEV, first("select stoloc from invlod where lodnum = 'SDKLOD1'"));
        shows(out, "[IDENTIFY_LOAD]");
    }

    @Test
    public void depositAssetMovesAssetOnDeviceToLocation() throws Exception {
        // asset_link ties SDKAST to load SDKLODD, which already sits at DEV. SDKLOC2 is added to
        // SDKARE with that area's expflg, shpflg and adjflg set to 0.
        sql("delete from asset_link where asset_id like 'SDK%'",
            "insert into asset_link (asset_id, asset_num) values ('SDKAST', 'SDKLODD')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SDKLODD', '" + DEV + "', '" + WH + "')",
            "insert into locmst (stoloc, arecod, wh_id) values ('SDKLOC2', 'SDKARE', '" + WH + "')",
            "update aremst set expflg = 0, shpflg = 0, adjflg = 0 where arecod = 'SDKARE'");
        // Entries: unknown asset SDKNONE, a blank, SDKAST, unknown location SDKNOLOC, a blank,
        // then SDKLOC2. Each rejected value should give one of the error keys checked next.
        String out = new Term("SDKNONE\n\nSDKAST\nSDKNOLOC\n\nSDKLOC2\n").from("INIT_POLICIES").open("DEPOSIT_ASSET");
        shows(out, "SDKAST", "errInvalidAssetID", "errInvalidLocnum");
        // The load behind the asset, not the asset id itself, is what ends at SDKLOC2.
        assertEquals("SDKLOC2", first("select stoloc from invlod where lodnum = 'SDKLODD'"));
    }

    @Test
    public void depositAfterClusterListPutGoesOnToTheListPick() throws Exception {
        // Everything at DEV is removed first, so the deposit only sees loads this flow picks. The
        // source load SDKCL1 at SDKCSRC holds 10 of SDKCP.
        sql("delete from pckwrk_hdr where wrkref in ('SDKCW1', 'SDKCW2')", "delete from prtmst where prtnum = 'SDKCP'",
            "delete from invlod where stoloc = '" + DEV + "'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('SDKCP', '----', '" + WH + "', 'D', 'EA')",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('SDKCSRC', '" + WH + "', '1', 1, 1)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SDKCL1', 'SDKCSRC', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SDKCS1', 'SDKCL1')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SDKCD1', 'SDKCS1', 'SDKCP', '----', 10, 'A')");
        // a list group of two lists, each on its cart position, with a pick of the part at the same location
        for (String[] p : new String[][] {{"1", "3"}, {"2", "2"}}) {
            // Two passes: SDKCW1 asks 3 for position SDKT1 on list SDKCLS1, and SDKCW2 asks 2 for
            // SDKT2 on SDKCLS2. Both are in group SDKCG at SDKCSRC, and 3 + 2 = 5 is the quantity
            // entered.
            sql("insert into pckwrk_hdr (pcksts, wrkref, list_id, list_grp_id, pos_id, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id)"
                + " values ('R', 'SDKCW" + p[0] + "', 'SDKCLS" + p[0] + "', 'SDKCG', 'SDKT" + p[0] + "', 'SDKCSRC', 'SDKCP', '----', 0, " + p[1]
                + ", 'P', '" + WH + "')");
        }
        // the list pick (the product's) starts the cluster pick: 5 picked, put 3 and 2 to the positions, deposited at
        // SDKLOC1; the flow goes on to the list pick, so the F1 after it is never read by the put or the pick
        String out = new Term("SDKCL1\nSDKCSRC\nSDKCP\n5\nEA\nSDKT1\nSDKT2\nSDKLOC1\nF1\n").from("UNDIR_LIST_PICK")
                .var("UNDIR_LIST_PICK.list_id", "SDKCLS1").var("UNDIR_LIST_PICK.list_grp_id", "SDKCG")
                .var("UNDIR_LIST_PICK.wrkref", "SDKCW1").var("UNDIR_LIST_PICK.clusterListPckFlg", "1").open("PICKUP_A");
        // LblPosId showing SDKT2 proves the second put was reached before the deposit.
        shows(out, "LblPosId: SDKT2", "[DEPOSIT_A]");
        // The search starts at the deposit screen, so -1 means PRODUCT_PUT never opened after it,
        // even if it appeared earlier.
        assertEquals(-1, out.indexOf("[PRODUCT_PUT]", out.indexOf("[DEPOSIT_A]")));
        // listagg in wrkref order gives SDKCW1 then SDKCW2, so "3 2" means each pick got exactly
        // its own put quantity.
        assertEquals("3 2", first("select listagg(appqty, ' ') within group (order by wrkref) from pckwrk_hdr where wrkref like 'SDKCW_'"));
        // The source load keeps 10 - 5 = 5 and stays at SDKCSRC.
        assertEquals("SDKCSRC 5", first("select l.stoloc || ' ' || d.untqty from invlod l, invsub s, invdtl d"
            + " where l.lodnum = 'SDKCL1' and s.lodnum = l.lodnum and d.subnum = s.subnum"));
        // The 5 picked units are found at SDKLOC1 through details carrying the cluster wrkrefs.
        assertEquals("5", first("select sum(d.untqty) from invlod l, invsub s, invdtl d where l.stoloc = 'SDKLOC1'"
            + " and d.wrkref like 'SDKCW_' and s.lodnum = l.lodnum and d.subnum = s.subnum"));
        // Loads created by the pick are found only through their details' wrkref. invlod and
        // invsub are deleted before invdtl because their subqueries read invdtl.
        sql("delete from invlod where lodnum in (select s.lodnum from invsub s, invdtl d where s.subnum = d.subnum and d.wrkref like 'SDKCW_')",
            "delete from invsub where subnum in (select subnum from invdtl where wrkref like 'SDKCW_')", "delete from invdtl where wrkref like 'SDKCW_'",
            "delete from pckwrk_hdr where wrkref in ('SDKCW1', 'SDKCW2')", "delete from prtmst where prtnum = 'SDKCP'");
    }

    @Test
    public void depositOptionsRejectsUnknownOptionAndTakesSetDown() throws Exception {
        // Entry 9 should raise errInvalidOption; after a blank, 2 is taken and written to the
        // DEPOSIT_A screen's variable.
        Term t = new Term("9\n\n2\n");
        String out = t.open("DEPOSIT_OPTIONS");
        assertTrue(out, out.contains("errInvalidOption"));
        assertEquals("2", t.t.getVariable("DEPOSIT_A.deposit_opt_flg"));
    }

    @Test
    public void depositOptionsSetDownLocationReturnsAtOnce() throws Exception {
        // No entries are scripted. With setdown_flg at 1, the option must be set to 2 without the
        // screen waiting for input.
        Term t = new Term("").var("LOCATION_DISPLAY.setdown_flg", "1");
        String out = t.open("DEPOSIT_OPTIONS");
        assertEquals("2", t.t.getVariable("DEPOSIT_A.deposit_opt_flg"));
        // The absence of a "> Label1" prompt in the output shows the option field was never asked.
        assertTrue(out, !out.contains("> Label1"));
    }

    @Test
    public void depositTrlrOfTrailerPickedUpMovesItToTheDoorTyped() throws Exception {
        // SDKT2 already stands at SDKDOOR2, making that door occupied. device_context for DEV is
        // cleared so no trailer starts in transit.
        sql("update aremst set shp_dck_flg = 1 where arecod = 'SDKARE'",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, trlr_stat, stoloc_wh_id) values ('SDKT1', 'SDKTN1', 'SDKCAR', 'SDKLOC1', '" + WH + "', 'O', '" + WH + "')",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, trlr_stat, stoloc_wh_id) values ('SDKT2', 'SDKTN2', 'SDKCAR', 'SDKDOOR2', '" + WH + "', 'O', '" + WH + "')",
            "insert into locmst (stoloc, arecod, wh_id) values ('SDKDOOR', 'SDKARE', '" + WH + "')",
            "insert into locmst (stoloc, arecod, wh_id) values ('SDKDOOR2', 'SDKARE', '" + WH + "')",
            "delete from device_context where devcod = '" + DEV + "'");
        // from the menu: the trailer picked up at its location, then set down: an unknown location, a door another
        // trailer stands at, then a free door
        String out = new Term("PICKUP_TRLR\nSDKTN1\n\nSDKLOC1\nY\nSDKNOLOC\n\nSDKDOOR2\n\nSDKDOOR\nY\n").open("INIT_POLICIES");
        // These are one check per set-down attempt, in entry order: errInvalidLocnum for SDKNOLOC,
        // ERROR 10521 for the occupied SDKDOOR2, and stsTrlrDeposited for SDKDOOR.
        shows(out, "[DEPOSIT_TRLR]", "trlnum: SDKTN1", "errInvalidLocnum", "ERROR 10521", "stsTrlrDeposited");
        assertEquals("SDKDOOR", first("select yard_loc from trlr where trlr_id = 'SDKT1'"));
        // set down: the device no longer holds the trailer in transit
        assertEquals(null, first("select value from device_context where devcod = '" + DEV + "' and dev_varnam = 'in_transit_trlr_id'"));
    }

    @Test
    public void invDepositListListsLoadsOnDevice() throws Exception {
        // Both loads sit at DEV, but only SDKLODB is given a subload and detail (4 of SDKP1);
        // SDKLODA stays empty.
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('SDKLODA', '" + DEV + "', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SDKLODB', '" + DEV + "', '" + WH + "')");
        sql("insert into invsub (subnum, lodnum) values ('SDKSUBB', 'SDKLODB')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SDKDTLB', 'SDKSUBB', 'SDKP1', '----', 4, 'A')");
        Term t = new Term("SDKLODB\n").from("DEPOSIT_A");
        String out = t.open("INV_DEPOSIT_LIST");
        // Both loads are listed with positions 1 and 2, so the empty SDKLODA is still offered.
        assertTrue(out, out.contains("1 SDKLODA") && out.contains("2 SDKLODB"));
        // the load chosen goes back to the deposit screen
        assertEquals("SDKLODB", t.t.getVariable("DEPOSIT_A.lodnum"));
    }

    @Test
    public void invDepositListNothingOnDevice() throws Exception {
        // A single blank entry, with the @Before rows putting nothing at DEV.
        String out = new Term("\n").open("INV_DEPOSIT_LIST");
        assertTrue(out, out.contains("errNoInventoryAtDevice"));
    }
}

package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Dekit and deposit screens. */
public class ScreensDepositTest extends ScreensDtoKBase {

    @Before
    public void rows() throws Exception {
        sql("delete from invlod where lodnum like 'I13%'",
            "delete from invsub where subnum like 'I13%'",
            "delete from invdtl where dtlnum like 'I13%'",
            "delete from locmst where stoloc like 'I13%'",
            "delete from aremst where arecod like 'I13%'",
            "delete from trlr where trlr_id like 'I13%'",
            "delete from wrkque where reqnum like '913%'",
            "delete from prtmst where prtnum = 'I13P1'");
        sql("insert into aremst (arecod, pckcod, bldg_id, wh_id) values ('I13ARE', 'I13PCK', 'I13B', '" + WH + "')",
            "insert into locmst (stoloc, arecod, wh_id) values ('I13LOC1', 'I13ARE', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I13LOD1', 'I13LOC1', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I13SUB1', 'I13LOD1')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I13DTL1', 'I13SUB1', 'I13P1', '----', 10, 'A')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('I13P1', '----', '" + WH + "')");
    }

    @Test
    public void dekitPartShowsPartOfLoad() throws Exception {
        // I13P1 is a kit: the work order building it takes two components; I13P2 is no kit
        sql("delete from wkohdr where wkonum = 'I13WKO'", "delete from wkodtl where wkonum = 'I13WKO'",
            "insert into wkohdr (wkonum, wkorev, client_id, wh_id, prtnum, prt_client_id) values ('I13WKO', '0', '----', '" + WH + "', 'I13P1', '----')",
            "insert into wkodtl (wkonum, wkorev, client_id, wh_id, wkolin, prtnum, prt_client_id, bom_cnsqty) values ('I13WKO', '0', '----', '" + WH + "', '1', 'I13C1', '----', 2)",
            "insert into wkodtl (wkonum, wkorev, client_id, wh_id, wkolin, prtnum, prt_client_id, bom_cnsqty) values ('I13WKO', '0', '----', '" + WH + "', '2', 'I13C2', '----', 1)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I13LOD2', 'I13LOC1', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I13SUB2', 'I13LOD2')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I13DTL2', 'I13SUB2', 'I13P2', '----', 3, 'A')",
            "delete from prtmst where prtnum = 'I13P2'", "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('I13P2', '----', '" + WH + "')");
        Term t = new Term("I13NONE\n\nI13LOD2\n\n\nI13LOD1\n\n");
        String out = t.open("DEKIT_PART");
        assertTrue(out, out.contains("errInvalidInvtid") && out.contains("errComponentsNotFound"));
        assertEquals("lodnum", t.t.getVariable("DEKIT_PART.colnam"));
        assertEquals("I13LOC1", t.t.getVariable("DEKIT_PART.stoloc"));
        assertTrue(out, out.contains("Label3: I13P1") && out.contains("Label4: 10"));
        // the load comes onto the device and is identified part by part
        assertEquals(DEV, first("select stoloc from invlod where lodnum = 'I13LOD1'"));
        shows(out, "[IDENTIFY_LOAD]");
    }

    @Test
    public void depositAssetMovesAssetOnDeviceToLocation() throws Exception {
        sql("delete from asset_link where asset_id like 'I13%'",
            "insert into asset_link (asset_id, asset_num) values ('I13AST', 'I13LODD')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I13LODD', '" + DEV + "', '" + WH + "')",
            "insert into locmst (stoloc, arecod, wh_id) values ('I13LOC2', 'I13ARE', '" + WH + "')",
            "update aremst set expflg = 0, shpflg = 0, adjflg = 0 where arecod = 'I13ARE'");
        String out = new Term("I13NONE\n\nI13AST\nI13NOLOC\n\nI13LOC2\n").from("INIT_POLICIES").open("DEPOSIT_ASSET");
        shows(out, "I13AST", "errInvalidAssetID", "errInvalidLocnum");
        assertEquals("I13LOC2", first("select stoloc from invlod where lodnum = 'I13LODD'"));
    }

    @Test
    public void depositAfterClusterListPutGoesOnToTheListPick() throws Exception {
        sql("delete from pckwrk_hdr where wrkref in ('I13CW1', 'I13CW2')", "delete from prtmst where prtnum = 'I13CP'",
            "delete from invlod where stoloc = '" + DEV + "'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('I13CP', '----', '" + WH + "', 'D', 'EA')",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('I13CSRC', '" + WH + "', '1', 1, 1)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I13CL1', 'I13CSRC', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I13CS1', 'I13CL1')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I13CD1', 'I13CS1', 'I13CP', '----', 10, 'A')");
        // a list group of two lists, each on its cart position, with a pick of the part at the same location
        for (String[] p : new String[][] {{"1", "3"}, {"2", "2"}}) {
            sql("insert into pckwrk_hdr (pcksts, wrkref, list_id, list_grp_id, pos_id, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id)"
                + " values ('R', 'I13CW" + p[0] + "', 'I13CLS" + p[0] + "', 'I13CG', 'I13T" + p[0] + "', 'I13CSRC', 'I13CP', '----', 0, " + p[1]
                + ", 'P', '" + WH + "')");
        }
        // the list pick (the product's) starts the cluster pick: 5 picked, put 3 and 2 to the positions, deposited at
        // I13LOC1; the flow goes on to the list pick, so the F1 after it is never read by the put or the pick
        String out = new Term("I13CL1\nI13CSRC\nI13CP\n5\nEA\nI13T1\nI13T2\nI13LOC1\nF1\n").from("UNDIR_LIST_PICK")
                .var("UNDIR_LIST_PICK.list_id", "I13CLS1").var("UNDIR_LIST_PICK.list_grp_id", "I13CG")
                .var("UNDIR_LIST_PICK.wrkref", "I13CW1").var("UNDIR_LIST_PICK.clusterListPckFlg", "1").open("PICKUP_A");
        shows(out, "LblPosId: I13T2", "[DEPOSIT_A]");
        assertEquals(-1, out.indexOf("[PRODUCT_PUT]", out.indexOf("[DEPOSIT_A]")));
        assertEquals("3 2", first("select listagg(appqty, ' ') within group (order by wrkref) from pckwrk_hdr where wrkref like 'I13CW_'"));
        assertEquals("I13CSRC 5", first("select l.stoloc || ' ' || d.untqty from invlod l, invsub s, invdtl d"
            + " where l.lodnum = 'I13CL1' and s.lodnum = l.lodnum and d.subnum = s.subnum"));
        assertEquals("5", first("select sum(d.untqty) from invlod l, invsub s, invdtl d where l.stoloc = 'I13LOC1'"
            + " and d.wrkref like 'I13CW_' and s.lodnum = l.lodnum and d.subnum = s.subnum"));
        sql("delete from invlod where lodnum in (select s.lodnum from invsub s, invdtl d where s.subnum = d.subnum and d.wrkref like 'I13CW_')",
            "delete from invsub where subnum in (select subnum from invdtl where wrkref like 'I13CW_')", "delete from invdtl where wrkref like 'I13CW_'",
            "delete from pckwrk_hdr where wrkref in ('I13CW1', 'I13CW2')", "delete from prtmst where prtnum = 'I13CP'");
    }

    @Test
    public void depositOptionsRejectsUnknownOptionAndTakesSetDown() throws Exception {
        Term t = new Term("9\n\n2\n");
        String out = t.open("DEPOSIT_OPTIONS");
        assertTrue(out, out.contains("errInvalidOption"));
        assertEquals("2", t.t.getVariable("DEPOSIT_A.deposit_opt_flg"));
    }

    @Test
    public void depositOptionsSetDownLocationReturnsAtOnce() throws Exception {
        Term t = new Term("").var("LOCATION_DISPLAY.setdown_flg", "1");
        String out = t.open("DEPOSIT_OPTIONS");
        assertEquals("2", t.t.getVariable("DEPOSIT_A.deposit_opt_flg"));
        assertTrue(out, !out.contains("> Label1"));
    }

    @Test
    public void depositTrlrOfTrailerPickedUpMovesItToTheDoorTyped() throws Exception {
        sql("update aremst set shp_dck_flg = 1 where arecod = 'I13ARE'",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, trlr_stat, stoloc_wh_id) values ('I13T1', 'I13TN1', 'I13CAR', 'I13LOC1', '" + WH + "', 'O', '" + WH + "')",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, trlr_stat, stoloc_wh_id) values ('I13T2', 'I13TN2', 'I13CAR', 'I13DOOR2', '" + WH + "', 'O', '" + WH + "')",
            "insert into locmst (stoloc, arecod, wh_id) values ('I13DOOR', 'I13ARE', '" + WH + "')",
            "insert into locmst (stoloc, arecod, wh_id) values ('I13DOOR2', 'I13ARE', '" + WH + "')",
            "delete from device_context where devcod = '" + DEV + "'");
        // from the menu: the trailer picked up at its location, then set down: an unknown location, a door another
        // trailer stands at, then a free door
        String out = new Term("PICKUP_TRLR\nI13TN1\n\nI13LOC1\nY\nI13NOLOC\n\nI13DOOR2\n\nI13DOOR\nY\n").open("INIT_POLICIES");
        shows(out, "[DEPOSIT_TRLR]", "trlnum: I13TN1", "errInvalidLocnum", "ERROR 10521", "stsTrlrDeposited");
        assertEquals("I13DOOR", first("select yard_loc from trlr where trlr_id = 'I13T1'"));
        // set down: the device no longer holds the trailer in transit
        assertEquals(null, first("select value from device_context where devcod = '" + DEV + "' and dev_varnam = 'in_transit_trlr_id'"));
    }

    @Test
    public void invDepositListListsLoadsOnDevice() throws Exception {
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I13LODA', '" + DEV + "', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I13LODB', '" + DEV + "', '" + WH + "')");
        sql("insert into invsub (subnum, lodnum) values ('I13SUBB', 'I13LODB')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I13DTLB', 'I13SUBB', 'I13P1', '----', 4, 'A')");
        Term t = new Term("I13LODB\n").from("DEPOSIT_A");
        String out = t.open("INV_DEPOSIT_LIST");
        assertTrue(out, out.contains("1 I13LODA") && out.contains("2 I13LODB"));
        // the load chosen goes back to the deposit screen
        assertEquals("I13LODB", t.t.getVariable("DEPOSIT_A.lodnum"));
    }

    @Test
    public void invDepositListNothingOnDevice() throws Exception {
        String out = new Term("\n").open("INV_DEPOSIT_LIST");
        assertTrue(out, out.contains("errNoInventoryAtDevice"));
    }
}

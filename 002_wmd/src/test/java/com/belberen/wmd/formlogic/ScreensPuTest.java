package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Screens PRODUCT_PUT, PUT_TO_STORE, PUTAWAY_* and PUTSTORE_CARTON_COMPLETE (issue 14). */
public class ScreensPuTest extends I14ScreenBase {

    @Before
    public void rows() throws Exception {
        sql("delete from rcvtrk where trknum like 'I14%'",
            "insert into rcvtrk (trknum, wh_id, lblflg, devcod) values ('I14TRK', '" + WH + "', 0, 'I14DEV')");
    }

    @Test
    public void i14ProductPutShowsQuantityOfListGroupPicksAndAsksForToId() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'I14PW1'",
            "insert into pckwrk_hdr (wrkref, list_id, list_grp_id, wh_id, appqty, pckqty, prtnum, prt_client_id, srcloc, wrktyp)"
                + " values ('I14PW1', 'I14LST', 'I14GRP', '" + WH + "', 0, 5, 'I14P1', '----', 'I14SRC', 'P')");
        String out = new Term("\n").from("PICKUP_A").var("PRODUCT_PUT.movqty", "5").var("PICKUP_A.dsploc", "I14SRC")
                .var("PICKUP_A.dspprt", "I14P1").var("UNDIR_LIST_PICK.list_grp_id", "I14GRP").open("PRODUCT_PUT");
        sql("delete from pckwrk_hdr where wrkref = 'I14PW1'");
        shows(out, "LblDspSrcQty: 5", "> LblToId: ");
    }

    @Test
    public void i14PutToStoreWithoutDistributionGoesBackToLoadSplit() throws Exception {
        String out = new Term("\n").var("PRCS_PTS_DTL.skploc", "0").var("PUT_TO_STORE.dtlnum", "I14D1").open("PUT_TO_STORE");
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }

    @Test
    public void i14PutawayAssetReceivesEmptyAssetsTheTruckExpects() throws Exception {
        sql("delete from rcv_asset where trknum = 'I14TRK'", "delete from asset_typ where asset_typ = 'I14AT'",
            "insert into asset_typ (asset_typ, ser_flg) values ('I14AT', 0)",
            "insert into rcv_asset (trknum, wh_id, asset_typ, asset_stat, rcvqty, idnqty) values ('I14TRK', '" + WH + "', 'I14AT', 'A', 5, 1)");
        // from receiving (RCVAST): the quantity still expected is offered; more than that is refused, 3 are received
        String out = new Term("9\n\n3\n\n").var("PUTAWAY_ASSET.params", "RCVAST").var("RECEIVE_ASSET.trknum", "I14TRK")
                .var("RECEIVE_ASSET.asset_typ", "I14AT").var("RECEIVE_ASSET.asset_stat", "A").open("PUTAWAY_ASSET");
        shows(out, "qty: 4", "ERROR -1403");
        assertEquals("4", first("select idnqty from rcv_asset where trknum = 'I14TRK'"));
    }

    @Test
    public void i14PutawayDirectedAndUndirectedTakeLoadOntoDevice() throws Exception {
        sql("delete from devmst where devcod = 'I14DEV'", "insert into devmst (devcod, wh_id) values ('I14DEV', '" + WH + "')");
        for (String form : new String[] {"PUTAWAY_DIRECTED", "PUTAWAY_UNDIRECTED"}) {
            sql("delete from invlod where lodnum = 'I14PL1'", "delete from invsub where lodnum = 'I14PL1'",
                "insert into invlod (lodnum, stoloc, wh_id) values ('I14PL1', 'I14RCV', '" + WH + "')",
                "insert into invsub (lodnum, subnum) values ('I14PL1', 'I14PS1')");
            String out = new Term("\n\n").from("PUTAWAY_LOAD").var("PUTAWAY_LOAD.lodnum", "I14PL1")
                    .var("PUTAWAY_LOAD.trknum", "I14TRK").open(form);
            assertEquals(form + out, "I14DEV", first("select stoloc from invlod where lodnum = 'I14PL1'"));
        }
    }

    @Test
    public void i14PutawayLoadWithoutReceiptGoesToIdentify() throws Exception {
        String out = new Term("\n\n").var("PUTAWAY_LOAD.lodnum", "I14L1").open("PUTAWAY_LOAD");
        assertTrue(out, out.contains("[IDENTIFY_LOAD]"));
    }

    @Test
    public void i14PutawaySortedWithoutLoadLogsOut() throws Exception {
        String out = new Term("\n\n").open("PUTAWAY_SORTED");
        assertTrue(out, out.contains("errGetLoadInfo"));
        assertTrue(out, out.contains("[ERROR_LOGOUT]"));
    }

    @Test
    public void i14PutstoreCartonCompleteClosesCarton() throws Exception {
        String out = new Term("I14NOCTN\n").open("PUTSTORE_CARTON_COMPLETE");
        assertTrue(out, out.contains("errInvalidInvtid"));
        sql("delete from aremst where arecod = 'I14PTS'", "delete from locmst where stoloc = 'I14STORE'",
            "delete from invlod where lodnum = 'I14PL'", "delete from invsub where lodnum = 'I14PL'",
            "delete from invdtl where dtlnum like 'I14CD%'",
            "insert into wh (wh_id) select '" + WH + "' from dual where not exists (select 1 from wh where wh_id = '" + WH + "')",
            "insert into aremst (arecod, wh_id, dstr_flg, sigflg) values ('I14PTS', '" + WH + "', 1, 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I14STORE', '" + WH + "', 'I14PTS')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14PL', 'I14STORE', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I14PL', 'I14CTN1')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, distro_id, distro_flg) values ('I14CTN1', 'I14CD1', 'I14P1', '----', 3, 'I14DST', 1)",
            "insert into invsub (lodnum, subnum) values ('I14PL', 'I14CTN2')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, distro_id, distro_flg) values ('I14CTN2', 'I14CD2', 'I14P1', '----', 2, 'I14DST', 1)");
        out = new Term("I14CTN1\n\nI14CTN1\nN\n").open("PUTSTORE_CARTON_COMPLETE");
        shows(out, "stsCartonCompleted", "stsCartonHasBeenCompleted");
        assertEquals("0 1", first("select min(distro_flg) || ' ' || max(distro_flg) from invdtl where dtlnum like 'I14CD%'"));
    }
}

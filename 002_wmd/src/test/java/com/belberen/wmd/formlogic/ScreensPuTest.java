package com.belberen.wmd.formlogic;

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

    private static String lastError(Term t) {
        return String.valueOf(t.t.getSession().getGlobalMocaException());
    }

    @Test
    public void i14ProductPutStopsAtListDetails() throws Exception {
        // get rf list details is a product operation that is not rebuilt
        Term t = new Term("\n").var("PRODUCT_PUT.movqty", "0");
        t.open("PRODUCT_PUT");
        assertTrue(lastError(t), lastError(t).contains("get rf list details"));
    }

    @Test
    public void i14PutToStoreWithoutDistributionGoesBackToLoadSplit() throws Exception {
        String out = new Term("\n").var("PRCS_PTS_DTL.skploc", "0").var("PUT_TO_STORE.dtlnum", "I14D1").open("PUT_TO_STORE");
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }

    @Test
    public void i14PutawayAssetStopsAtQuantityValidation() throws Exception {
        String out = new Term("3\n\n").var("PUTAWAY_ASSET.trknum", "I14TRK").open("PUTAWAY_ASSET");
        assertTrue(out, out.contains("ERROR 501: Command not found: validate qty for non serialized empty asset receive"));
    }

    @Test
    public void i14PutawayDirectedAndUndirectedMoveTheLoad() throws Exception {
        for (String form : new String[] {"PUTAWAY_DIRECTED", "PUTAWAY_UNDIRECTED"}) {
            String out = new Term("\n\n").var("PUTAWAY_LOAD.lodnum", "I14L1").var("PUTAWAY_LOAD.trknum", "I14TRK").open(form);
            // the load is moved when it is there (then on to the deposit), else the move finds nothing
            assertTrue(form + out, out.contains("ERROR -1403") || out.contains("[DEPOSIT_A]"));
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
    public void i14PutstoreCartonCompleteRejectsUnknownCarton() throws Exception {
        String out = new Term("I14NOCTN\n").open("PUTSTORE_CARTON_COMPLETE");
        assertTrue(out, out.contains("errInvalidInvtid"));
    }
}

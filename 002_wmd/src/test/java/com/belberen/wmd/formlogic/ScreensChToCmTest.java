package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Screens CHANGE_INV_NONSERASSET, CHANGE_LOAD_ATTRIBUTES, CHANGE_MODE_DIR, CHANGE_MODE_UNDIR,
 * CHANGE_PASSWORD_FORM, CHANGE_RESULTS, CLIENT_OWNSHP_CHG, CLOSE_RCV_TRLR, CLOSE_TRLR and
 * CMPL_INB_SERV.
 */
public class ScreensChToCmTest extends ScreensAtoCBase {

    private static void loadInArea(int expflg) throws Exception {
        sql("delete from invlod where lodnum = 'I12NS1'", "delete from invsub where lodnum = 'I12NS1'",
            "delete from locmst where stoloc = 'I12EXP'", "delete from aremst where arecod = 'I12EXA'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I12NS1', 'I12EXP', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I12NS1', 'I12NS1S')",
            "insert into locmst (stoloc, arecod, wh_id) values ('I12EXP', 'I12EXA', '" + WH + "')",
            "insert into aremst (arecod, wh_id, expflg) values ('I12EXA', '" + WH + "', " + expflg + ")");
    }

    @Test
    public void changeInvNonserassetSetsAssetTypeOfLoad() throws Exception {
        loadInArea(0);
        sql("delete from asset_typ where asset_typ = 'I12PAL'", "insert into asset_typ (asset_typ, ser_flg) values ('I12PAL', 0)");
        String out = new Term("I12NS1\nI12NOTYP\n\nI12NS1\nI12PAL\n").open("CHANGE_INV_NONSERASSET");
        shows(out, "ERROR -1403", "stsItemUpdated");
        assertEquals("I12PAL", first("select asset_typ from invlod where lodnum = 'I12NS1'"));
    }

    @Test
    public void changeInvNonserassetRefusesExpensedInventory() throws Exception {
        loadInArea(1);
        String out = new Term("I12NS1S\nI12PAL\n").open("CHANGE_INV_NONSERASSET");
        assertTrue(out, out.contains("errChngAstBfrPutaway"));
    }

    @Test
    public void changeLoadAttributesShowsAndSavesFlags() throws Exception {
        sql("delete from invlod where lodnum = 'I12LA1'",
            "insert into invlod (lodnum, wh_id, load_attr1_flg, load_attr2_flg) values ('I12LA1', '" + WH + "', 0, 1)");
        String out = new Term("I12LA1\nY\n\n\n").var("INIT_POLICIES.load_attribute1_enabled", "1")
                .var("INIT_POLICIES.load_attribute2_enabled", "1").open("CHANGE_LOAD_ATTRIBUTES");
        assertTrue(out, out.contains("> Lblload_attr1_flg: N"));
        assertTrue(out, out.contains("Lblload_attr2_flg: Y"));
        assertTrue(out, out.contains("stsRecModified"));
        assertEquals("1", first("select load_attr1_flg from invlod where lodnum = 'I12LA1'"));
        assertEquals("1", first("select load_attr2_flg from invlod where lodnum = 'I12LA1'"));
    }

    @Test
    public void changeLoadAttributesUnknownLoad() throws Exception {
        String out = new Term("I12NOLOAD\n").var("INIT_POLICIES.load_attribute1_enabled", "1")
                .open("CHANGE_LOAD_ATTRIBUTES");
        assertTrue(out, out.contains("stsNoRecsMatch"));
    }

    private static void device(String mode) throws Exception {
        sql("delete from rftmst where devcod = 'RDT001' and wh_id = '" + WH + "'",
            "delete from invlod where stoloc = 'RDT001' and wh_id = '" + WH + "'",
            "insert into rftmst (devcod, wh_id, rftmod) values ('RDT001', '" + WH + "', '" + mode + "')");
    }

    @Test
    public void changeModeDirSetsDeviceDirected() throws Exception {
        device("U");
        Term t = new Term("\n");
        String out = t.open("CHANGE_MODE_DIR");
        assertEquals("D", first("select rftmod from rftmst where devcod = 'RDT001' and wh_id = '" + WH + "'"));
        assertEquals("Y", t.t.getVariable("global.directed_mode"));
        assertTrue(out, out.contains("[LOOK_WORK]"));
    }

    @Test
    public void changeModeDirWithInventoryOnDevice() throws Exception {
        device("U");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I12ONRF', 'RDT001', '" + WH + "')");
        String out = new Term("\n").open("CHANGE_MODE_DIR");
        assertTrue(out, out.contains("errRFHasInventory"));
        sql("delete from invlod where lodnum = 'I12ONRF'");
    }

    @Test
    public void changeModeDirWithAMixedDistributedLoadDepositsItThenLooksForWork() throws Exception {
        // a load on the device with two parts distributed to a store of a put-to-store area without distribution
        device("U");
        String[] rows = mixedDistributedLoad(WH, "I12MX", "RDT001", "I12MXP1", "I12MXP2");
        try {
            // from the menu: the first deposit declined, the split display and its detail list go on to the deposit of the
            // load, then on to directed work
            String out = new Term("CHANGE_MODE_DIR\n\n\n\n\nI12MXT1\n").open("UNDIR_MENU");
            assertTrue(out, out.indexOf("[LOOK_WORK]") > out.lastIndexOf("[DEPOSIT_A]")
                && out.lastIndexOf("[DEPOSIT_A]") > out.indexOf("[LOAD_SPLIT_DTL_DISPLAY]"));
            assertEquals("I12MXT1", first("select stoloc from invlod where lodnum = 'I12MXL'"));
            assertEquals("D", first("select rftmod from rftmst where devcod = 'RDT001' and wh_id = '" + WH + "'"));
        }
        finally {
            sql(rows);
        }
    }

    @Test
    public void changeModeUndirClearsDeviceContext() throws Exception {
        device("D");
        sql("delete from device_context where devcod = 'RDT001' and wh_id = '" + WH + "'",
            "insert into device_context (devcod, wh_id, dev_varnam, value) values ('RDT001', '" + WH + "', 'wrkzon', 'Z1')",
            "insert into device_context (devcod, wh_id, dev_varnam, value) values ('RDT001', '" + WH + "', 'lodnum', 'L1')");
        Term t = new Term("\n");
        String out = t.open("CHANGE_MODE_UNDIR");
        assertEquals("U", first("select rftmod from rftmst where devcod = 'RDT001' and wh_id = '" + WH + "'"));
        assertEquals(null, first("select value from device_context where devcod = 'RDT001' and dev_varnam = 'wrkzon'"));
        assertEquals("L1", first("select value from device_context where devcod = 'RDT001' and dev_varnam = 'lodnum'"));
        assertEquals("N", t.t.getVariable("global.directed_mode"));
        assertTrue(out, out.contains("[UNDIR_MENU]"));
    }

    @Test
    public void changePasswordFormChecksNewPassword() throws Exception {
        String out = new Term("old\nnew1\nnew2\n").var("LOGIN_FORM.usr_id", "I12USR").open("CHANGE_PASSWORD_FORM");
        assertTrue(out, out.contains("Label2: I12USR"));
        assertTrue(out, out.contains("errPasswordsDontMatch"));
        out = new Term("old\nold\nold\n").var("LOGIN_FORM.usr_id", "I12USR").open("CHANGE_PASSWORD_FORM");
        assertTrue(out, out.contains("errNewPasswordMustBeDifferent"));
        out = new Term("old\nnew1\nnew1\n").var("LOGIN_FORM.usr_id", "I12USR").open("CHANGE_PASSWORD_FORM");
        assertTrue(out, !out.contains("errProblemChangingPassword"));
    }

    @Test
    public void changeResultsChangesStatusOfEachDetailOfLoad() throws Exception {
        sql("delete from invlod where lodnum = 'I12SC1'", "delete from invsub where lodnum = 'I12SC1'",
            "delete from invdtl where dtlnum in ('I12SCD1', 'I12SCD2')", "delete from locmst where stoloc = 'I12SCLOC'",
            "delete from aremst where arecod = 'I12SCA'", "delete from codmst where colnam = 'invsts' and codval in ('A', 'H')",
            "delete from dscmst where colnam = 'invsts' and colval in ('A', 'H')", "delete from wh where wh_id = '" + WH + "'",
            "insert into wh (wh_id) values ('" + WH + "')", "insert into aremst (arecod, wh_id, bldg_id) values ('I12SCA', '" + WH + "', 'I12B')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I12SCLOC', '" + WH + "', 'I12SCA')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I12SC1', 'I12SCLOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I12SC1', 'I12SC1S')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I12SCD1', 'I12SC1S', 'I12P1', '----', 10, 'A')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I12SCD2', 'I12SC1S', 'I12P1', '----', 3, 'A')",
            "insert into codmst (colnam, codval) values ('invsts', 'A')", "insert into codmst (colnam, codval) values ('invsts', 'H')",
            "insert into dscmst (colnam, colval, locale_id, lngdsc) values ('invsts', 'A', 'US_ENGLISH', 'I12 Available')",
            "insert into dscmst (colnam, colval, locale_id, lngdsc) values ('invsts', 'H', 'US_ENGLISH', 'I12 Held')");
        String out = new Term("I12SC1\nH\nR1\nY\n").open("TOOLS_STS_CHANGE");
        shows(out, "[CHANGE_RESULTS]", "I12SCD1 I12P1 10 H", "I12SCD2 I12P1 3 H");
        assertEquals("2", first("select count(*) from invdtl where subnum = 'I12SC1S' and invsts = 'H'"));
        assertEquals("R1 R1", first("select listagg(reacod, ' ') from dlytrn where lodnum = 'I12SC1' and to_value = 'H'"));
    }

    @Test
    public void clientOwnshpChangeShowsLoadsPartAndGivesItToNewPartAndClient() throws Exception {
        sql("delete from invlod where lodnum = 'I12CO1'", "delete from invsub where subnum = 'I12CO1S'",
            "delete from invdtl where dtlnum in ('I12COD1', 'I12COD2')", "delete from locmst where stoloc = 'I12COLOC'",
            "delete from aremst where arecod = 'I12COA'", "delete from prtmst where prtnum = 'I12P2'",
            "delete from client where client_id = 'I12CL'", "delete from wh where wh_id = '" + WH + "'",
            "insert into wh (wh_id) values ('" + WH + "')",
            "insert into aremst (arecod, wh_id) values ('I12COA', '" + WH + "')",
            "insert into locmst (stoloc, arecod, wh_id) values ('I12COLOC', 'I12COA', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I12CO1', 'I12COLOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I12CO1', 'I12CO1S')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, ftpcod, untqty) values ('I12COD1', 'I12CO1S', 'I12P1', '----', 'I12F', 5)",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, ftpcod, untqty) values ('I12COD2', 'I12CO1S', 'I12P1', '----', 'I12F', 3)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('I12P2', 'I12CL', '" + WH + "')",
            "insert into client (client_id) values ('I12CL')");
        Term t = new Term("I12CO1\nI12P2\nI12CL\nI12F2\nR1\nY\n");
        String out = t.open("CLIENT_OWNSHP_CHG");
        shows(out, "lblPrtNum: I12P1", "lblPrtClientId: ----", "dlgOkToChangeClient");
        assertEquals("2", first("select count(*) from invdtl where subnum = 'I12CO1S' and prtnum = 'I12P2'"
                + " and prt_client_id = 'I12CL' and ftpcod = 'I12F2'"));
    }

    @Test
    public void closeRcvTrlrClosesMasterReceiptAtItsLocation() throws Exception {
        sql("delete from rcvtrk where trknum = 'I12TRK'",
            "insert into rcvtrk (trknum, wh_id, rcvtrk_stat, rec_loc, trlr_id) values ('I12TRK', '" + WH + "', 'R', 'I12DOOR', 'I12TR1')");
        String out = new Term("\n\nI12TRK\nY\n\n").var("INIT_POLICIES.prvfrm", "UNDIR_MENU").open("CLOSE_RCV_TRLR");
        shows(out, "dlgOkToCloseMstRcp", "stsTrkClosed");
        assertEquals("C", first("select rcvtrk_stat from rcvtrk where trknum = 'I12TRK'"));
    }

    @Test
    public void closeRcvTrlrClosesTrailerAtDockDoorWithItsTruck() throws Exception {
        sql("delete from trlr where trlr_id = 'I12TR3'", "delete from rcvtrk where trknum = 'I12TRK3'",
            "delete from locmst where stoloc = 'I12RDR'", "delete from aremst where arecod = 'I12RDK'",
            "insert into aremst (arecod, wh_id, rcv_dck_flg) values ('I12RDK', '" + WH + "', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I12RDR', '" + WH + "', 'I12RDK')",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, stoloc_wh_id, trlr_cod, trlr_stat)"
                + " values ('I12TR3', 'I12TN3', 'I12C', 'I12RDR', '" + WH + "', '" + WH + "', 'RCV', 'O')",
            "insert into rcvtrk (trknum, wh_id, trlr_id, rcvtrk_stat) values ('I12TRK3', '" + WH + "', 'I12TR3', 'O')");
        // chosen in the menu, as a user reaches it
        String out = new Term("CLOSE_RCV_TRLR\nI12RDR\n\nY\n\n").open("UNDIR_MENU");
        shows(out, "lblTrlrNum: I12TN3", "LblTrk: I12TRK3", "stsTrlrClosed");
        assertEquals("C", first("select trlr_stat from trlr where trlr_id = 'I12TR3'"));
        assertEquals("C", first("select rcvtrk_stat from rcvtrk where trknum = 'I12TRK3'"));
    }

    @Test
    public void closeRcvTrlrNeedsTrailerOrTruck() throws Exception {
        String out = new Term("\n\n\n").var("INIT_POLICIES.prvfrm", "UNDIR_MENU").open("CLOSE_RCV_TRLR");
        assertTrue(out, out.contains("errTrlrTrknumRqd"));
    }

    @Test
    public void closeTrlrChecksTagThenClosesAndDispatchesShippingTrailer() throws Exception {
        sql("delete from trlr where trlr_id = 'I12TR9'", "delete from car_move where car_move_id = 'I12CM9'",
            "delete from stop where stop_id = 'I12ST9'", "delete from shipment where ship_id = 'I12SH9'",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, trlr_seal1, trlr_cod, trlr_stat, asset_tag)"
                + " values ('I12TR9', 'I12T9', 'I12C', 'I12DOOR', '" + WH + "', 'SEAL1', 'SHIP', 'O', 'TAG1')",
            "insert into car_move (car_move_id, trlr_id, doc_num, track_num) values ('I12CM9', 'I12TR9', 'DOC1', 'TRK1')",
            "insert into stop (stop_id, car_move_id) values ('I12ST9', 'I12CM9')",
            "insert into shipment (ship_id, wh_id, stop_id, shpsts) values ('I12SH9', '" + WH + "', 'I12ST9', 'L')");
        Term t = new Term("\nTAGX\n\nTAG1\nSEAL1\nS2\n\n\n").var("CLOSE_TRLR.trlr_id", "I12TR9")
                .var("CLOSE_TRLR.trlr_cod", "SHIP").var("INIT_POLICIES.autodispatchtrailer", "1");
        String out = t.open("CLOSE_TRLR");
        assertTrue(out, out.contains("LblTrlr: I12T9"));
        assertTrue(out, out.contains("err11292"));
        assertEquals("D", first("select trlr_stat from trlr where trlr_id = 'I12TR9'"));
        assertEquals("S2", first("select trlr_seal2 from trlr where trlr_id = 'I12TR9'"));
        assertEquals("D", first("select shpsts from shipment where ship_id = 'I12SH9'"));
    }

    @Test
    public void cmplInbServFindsTruckOfReceivedLoad() throws Exception {
        sql("delete from invlod where lodnum = 'I12RL1'", "delete from invsub where lodnum = 'I12RL1'",
            "delete from invdtl where subnum = 'I12RS1'", "delete from rcvlin where rcvkey = 'I12K1'",
            "insert into invlod (lodnum, wh_id) values ('I12RL1', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I12RL1', 'I12RS1')",
            "insert into invdtl (subnum, dtlnum, rcvkey) values ('I12RS1', 'I12RD1', 'I12K1')",
            "insert into rcvlin (rcvkey, trknum, invnum, supnum, client_id) values ('I12K1', 'I12TRK', 'I12INV', 'I12SUP', '----')");
        Term t = new Term("I12RL1\n");
        t.open("CMPL_INB_SERV");
        assertEquals("INBSERV", t.mtf().getWrkQue().getOprCod());
    }

    @Test
    public void cmplInbServUnreceivedInventoryIsOutbound() throws Exception {
        Term t = new Term("I12NOTRCV\n");
        t.open("CMPL_INB_SERV");
        assertEquals("OUBSERV", t.mtf().getWrkQue().getOprCod());
    }
}

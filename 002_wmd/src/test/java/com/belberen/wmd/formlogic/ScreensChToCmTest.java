/*
 * Checks the inventory change, device mode, password, ownership, trailer close and inbound service
 * screens by running each form with scripted input lines and then reading the database. The
 * helpers loadInArea and device reset the rows several tests share before each use, deleting
 * before inserting. Assertions mix the screen text returned by open, form variables read back
 * after the run, and values selected with first. The mixed-load test cleans up in finally because
 * its rows come from mixedDistributedLoad.
 */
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

    /**
     * Places load SACNS1 with subload SACNS1S at SACEXP in area SACEXA. expflg is stored in
     * aremst.expflg: the first test passes 0, and the second passes 1 to reach the
     * expensed-inventory refusal.
     */
    private static void loadInArea(int expflg) throws Exception {
        sql("delete from invlod where lodnum = 'SACNS1'", "delete from invsub where lodnum = 'SACNS1'",
            "delete from locmst where stoloc = 'SACEXP'", "delete from aremst where arecod = 'SACEXA'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SACNS1', 'SACEXP', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SACNS1', 'SACNS1S')",
            "insert into locmst (stoloc, arecod, wh_id) values ('SACEXP', 'SACEXA', '" + WH + "')",
            "insert into aremst (arecod, wh_id, expflg) values ('SACEXA', '" + WH + "', " + expflg + ")");
    }

    @Test
    public void changeInvNonserassetSetsAssetTypeOfLoad() throws Exception {
        loadInArea(0);
        // SACPAL is a non-serialized asset type (ser_flg 0).
        sql("delete from asset_typ where asset_typ = 'SACPAL'", "insert into asset_typ (asset_typ, ser_flg) values ('SACPAL', 0)");
        // The first pass gives the unknown type SACNOTYP, which shows ERROR -1403; the blank line
        // moves past it, and the load is entered again with SACPAL, which is saved.
        String out = new Term("SACNS1\nSACNOTYP\n\nSACNS1\nSACPAL\n").open("CHANGE_INV_NONSERASSET");
        shows(out, "ERROR -1403", "stsItemUpdated");
        assertEquals("SACPAL", first("select asset_typ from invlod where lodnum = 'SACNS1'"));
    }

    @Test
    public void changeInvNonserassetRefusesExpensedInventory() throws Exception {
        loadInArea(1);
        // The load is identified through its subload, and in an area with expflg 1 the change is
        // refused.
        String out = new Term("SACNS1S\nSACPAL\n").open("CHANGE_INV_NONSERASSET");
        assertTrue(out, out.contains("errChngAstBfrPutaway"));
    }

    @Test
    public void changeLoadAttributesShowsAndSavesFlags() throws Exception {
        // Attribute 1 starts at 0 and attribute 2 at 1.
        sql("delete from invlod where lodnum = 'SACLA1'",
            "insert into invlod (lodnum, wh_id, load_attr1_flg, load_attr2_flg) values ('SACLA1', '" + WH + "', 0, 1)");
        // Both policies are enabled so both flags are shown; Y turns attribute 1 on and the blank
        // lines keep attribute 2 and finish.
        String out = new Term("SACLA1\nY\n\n\n").var("INIT_POLICIES.load_attribute1_enabled", "1")
                .var("INIT_POLICIES.load_attribute2_enabled", "1").open("CHANGE_LOAD_ATTRIBUTES");
        // Flags are shown as N or Y, and the first flag line carries the '>' marker.
        assertTrue(out, out.contains("> Lblload_attr1_flg: N"));
        assertTrue(out, out.contains("Lblload_attr2_flg: Y"));
        assertTrue(out, out.contains("stsRecModified"));
        assertEquals("1", first("select load_attr1_flg from invlod where lodnum = 'SACLA1'"));
        assertEquals("1", first("select load_attr2_flg from invlod where lodnum = 'SACLA1'"));
    }

    @Test
    public void changeLoadAttributesUnknownLoad() throws Exception {
        // An unknown load number matches no record.
        String out = new Term("SACNOLOAD\n").var("INIT_POLICIES.load_attribute1_enabled", "1")
                .open("CHANGE_LOAD_ATTRIBUTES");
        assertTrue(out, out.contains("stsNoRecsMatch"));
    }

    /**
     * Sets RDT001's mode to the given letter and removes any load stored at the device location
     * RDT001, so the device starts empty.
     */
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
        // The switch sets rftmod D in rftmst and global.directed_mode Y, then goes on to
        // LOOK_WORK.
        assertEquals("D", first("select rftmod from rftmst where devcod = 'RDT001' and wh_id = '" + WH + "'"));
        assertEquals("Y", t.t.getVariable("global.directed_mode"));
        assertTrue(out, out.contains("[LOOK_WORK]"));
    }

    @Test
    public void changeModeDirWithInventoryOnDevice() throws Exception {
        device("U");
        // A load stored at the device location blocks the switch and is deleted afterwards.
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('SACONRF', 'RDT001', '" + WH + "')");
        String out = new Term("\n").open("CHANGE_MODE_DIR");
        assertTrue(out, out.contains("errRFHasInventory"));
        sql("delete from invlod where lodnum = 'SACONRF'");
    }

    @Test
    public void changeModeDirWithAMixedDistributedLoadDepositsItThenLooksForWork() throws Exception {
        // a load on the device with two parts distributed to a store of a put-to-store area without distribution
        device("U");
        // rows holds the statements that remove what mixedDistributedLoad created; the finally
        // block runs them even when an assertion fails.
        String[] rows = mixedDistributedLoad(WH, "SACMX", "RDT001", "SACMXP1", "SACMXP2");
        try {
            // from the menu: the first deposit declined, the split display and its detail list go on to the deposit of the
            // load, then on to directed work
            String out = new Term("CHANGE_MODE_DIR\n\n\n\n\nSACMXT1\n").open("UNDIR_MENU");
            // lastIndexOf is used for DEPOSIT_A because the screen appears more than once, the
            // first time being the declined deposit.
            assertTrue(out, out.indexOf("[LOOK_WORK]") > out.lastIndexOf("[DEPOSIT_A]")
                && out.lastIndexOf("[DEPOSIT_A]") > out.indexOf("[LOAD_SPLIT_DTL_DISPLAY]"));
            // SACMXT1, the last input line, is where the load was deposited.
            assertEquals("SACMXT1", first("select stoloc from invlod where lodnum = 'SACMXL'"));
            assertEquals("D", first("select rftmod from rftmst where devcod = 'RDT001' and wh_id = '" + WH + "'"));
        }
        finally {
            sql(rows);
        }
    }

    @Test
    public void changeModeUndirClearsDeviceContext() throws Exception {
        device("D");
        // Two context values are seeded, wrkzon and lodnum, to show that only one of them is
        // cleared.
        sql("delete from device_context where devcod = 'RDT001' and wh_id = '" + WH + "'",
            "insert into device_context (devcod, wh_id, dev_varnam, value) values ('RDT001', '" + WH + "', 'wrkzon', 'Z1')",
            "insert into device_context (devcod, wh_id, dev_varnam, value) values ('RDT001', '" + WH + "', 'lodnum', 'L1')");
        Term t = new Term("\n");
        String out = t.open("CHANGE_MODE_UNDIR");
        assertEquals("U", first("select rftmod from rftmst where devcod = 'RDT001' and wh_id = '" + WH + "'"));
        // first yields null when no row matches, so the wrkzon row is gone while lodnum keeps L1.
        assertEquals(null, first("select value from device_context where devcod = 'RDT001' and dev_varnam = 'wrkzon'"));
        assertEquals("L1", first("select value from device_context where devcod = 'RDT001' and dev_varnam = 'lodnum'"));
        assertEquals("N", t.t.getVariable("global.directed_mode"));
        assertTrue(out, out.contains("[UNDIR_MENU]"));
    }

    @Test
    public void changePasswordFormChecksNewPassword() throws Exception {
        // Three runs each give old, new and repeated new passwords: first two different new
        // values, then new equal to old, then a matching pair that must not report a change
        // problem.
        String out = new Term("old\nnew1\nnew2\n").var("LOGIN_FORM.usr_id", "SACUSR").open("CHANGE_PASSWORD_FORM");
        assertTrue(out, out.contains("Label2: SACUSR"));
        assertTrue(out, out.contains("errPasswordsDontMatch"));
        out = new Term("old\nold\nold\n").var("LOGIN_FORM.usr_id", "SACUSR").open("CHANGE_PASSWORD_FORM");
        assertTrue(out, out.contains("errNewPasswordMustBeDifferent"));
        out = new Term("old\nnew1\nnew1\n").var("LOGIN_FORM.usr_id", "SACUSR").open("CHANGE_PASSWORD_FORM");
        assertTrue(out, !out.contains("errProblemChangingPassword"));
    }

    @Test
    public void changeResultsChangesStatusOfEachDetailOfLoad() throws Exception {
        // Statuses A and H get codes and English descriptions, and the load's two details, of 10
        // and 3 units, start in A.
        sql("delete from invlod where lodnum = 'SACSC1'", "delete from invsub where lodnum = 'SACSC1'",
            "delete from invdtl where dtlnum in ('SACSCD1', 'SACSCD2')", "delete from locmst where stoloc = 'SACSCLOC'",
            "delete from aremst where arecod = 'SACSCA'", "delete from codmst where colnam = 'invsts' and codval in ('A', 'H')",
            "delete from dscmst where colnam = 'invsts' and colval in ('A', 'H')", "delete from wh where wh_id = '" + WH + "'",
            "insert into wh (wh_id) values ('" + WH + "')", "insert into aremst (arecod, wh_id, bldg_id) values ('SACSCA', '" + WH + "', 'SACB')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SACSCLOC', '" + WH + "', 'SACSCA')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SACSC1', 'SACSCLOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SACSC1', 'SACSC1S')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SACSCD1', 'SACSC1S', 'SACP1', '----', 10, 'A')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SACSCD2', 'SACSC1S', 'SACP1', '----', 3, 'A')",
            "insert into codmst (colnam, codval) values ('invsts', 'A')", "insert into codmst (colnam, codval) values ('invsts', 'H')",
            "insert into dscmst (colnam, colval, locale_id, lngdsc) values ('invsts', 'A', 'US_ENGLISH', 'SAC Available')",
            "insert into dscmst (colnam, colval, locale_id, lngdsc) values ('invsts', 'H', 'US_ENGLISH', 'SAC Held')");
        // Through TOOLS_STS_CHANGE: load SACSC1, new status H, reason R1, confirmed with Y.
        String out = new Term("SACSC1\nH\nR1\nY\n").open("TOOLS_STS_CHANGE");
        shows(out, "[CHANGE_RESULTS]", "SACSCD1 SACP1 10 H", "SACSCD2 SACP1 3 H");
        assertEquals("2", first("select count(*) from invdtl where subnum = 'SACSC1S' and invsts = 'H'"));
        // One dlytrn row is written per detail with reason R1; both values are equal, so listagg
        // order does not matter.
        assertEquals("R1 R1", first("select listagg(reacod, ' ') from dlytrn where lodnum = 'SACSC1' and to_value = 'H'"));
    }

    @Test
    public void clientOwnshpChangeShowsLoadsPartAndGivesItToNewPartAndClient() throws Exception {
        // Load SACCO1 holds two SACP1 details under footprint SACF, and SACP2 exists for client
        // SACCL as the new owner.
        sql("delete from invlod where lodnum = 'SACCO1'", "delete from invsub where subnum = 'SACCO1S'",
            "delete from invdtl where dtlnum in ('SACCOD1', 'SACCOD2')", "delete from locmst where stoloc = 'SACCOLOC'",
            "delete from aremst where arecod = 'SACCOA'", "delete from prtmst where prtnum = 'SACP2'",
            "delete from client where client_id = 'SACCL'", "delete from wh where wh_id = '" + WH + "'",
            "insert into wh (wh_id) values ('" + WH + "')",
            "insert into aremst (arecod, wh_id) values ('SACCOA', '" + WH + "')",
            "insert into locmst (stoloc, arecod, wh_id) values ('SACCOLOC', 'SACCOA', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SACCO1', 'SACCOLOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SACCO1', 'SACCO1S')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, ftpcod, untqty) values ('SACCOD1', 'SACCO1S', 'SACP1', '----', 'SACF', 5)",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, ftpcod, untqty) values ('SACCOD2', 'SACCO1S', 'SACP1', '----', 'SACF', 3)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('SACP2', 'SACCL', '" + WH + "')",
            "insert into client (client_id) values ('SACCL')");
        // Input order: load, new part, new client, new footprint, reason, then Y for the change
        // dialog.
        Term t = new Term("SACCO1\nSACP2\nSACCL\nSACF2\nR1\nY\n");
        String out = t.open("CLIENT_OWNSHP_CHG");
        shows(out, "lblPrtNum: SACP1", "lblPrtClientId: ----", "dlgOkToChangeClient");
        // Both details, of 5 and 3 units, carry the new part, client and footprint.
        assertEquals("2", first("select count(*) from invdtl where subnum = 'SACCO1S' and prtnum = 'SACP2'"
                + " and prt_client_id = 'SACCL' and ftpcod = 'SACF2'"));
    }

    @Test
    public void closeRcvTrlrClosesMasterReceiptAtItsLocation() throws Exception {
        // Truck SACTRK starts in status R with a receiving location and a trailer.
        sql("delete from rcvtrk where trknum = 'SACTRK'",
            "insert into rcvtrk (trknum, wh_id, rcvtrk_stat, rec_loc, trlr_id) values ('SACTRK', '" + WH + "', 'R', 'SACDOOR', 'SACTR1')");
        // The truck number is entered after two blank fields, and Y confirms the closing dialog.
        String out = new Term("\n\nSACTRK\nY\n\n").var("INIT_POLICIES.prvfrm", "UNDIR_MENU").open("CLOSE_RCV_TRLR");
        shows(out, "dlgOkToCloseMstRcp", "stsTrkClosed");
        assertEquals("C", first("select rcvtrk_stat from rcvtrk where trknum = 'SACTRK'"));
    }

    @Test
    public void closeRcvTrlrClosesTrailerAtDockDoorWithItsTruck() throws Exception {
        // Area SACRDK is a receiving dock (rcv_dck_flg 1) holding door SACRDR, where open trailer
        // SACTR3 stands with open truck SACTRK3.
        sql("delete from trlr where trlr_id = 'SACTR3'", "delete from rcvtrk where trknum = 'SACTRK3'",
            "delete from locmst where stoloc = 'SACRDR'", "delete from aremst where arecod = 'SACRDK'",
            "insert into aremst (arecod, wh_id, rcv_dck_flg) values ('SACRDK', '" + WH + "', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SACRDR', '" + WH + "', 'SACRDK')",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, stoloc_wh_id, trlr_cod, trlr_stat)"
                + " values ('SACTR3', 'SACTN3', 'SACC', 'SACRDR', '" + WH + "', '" + WH + "', 'RCV', 'O')",
            "insert into rcvtrk (trknum, wh_id, trlr_id, rcvtrk_stat) values ('SACTRK3', '" + WH + "', 'SACTR3', 'O')");
        // chosen in the menu, as a user reaches it
        String out = new Term("CLOSE_RCV_TRLR\nSACRDR\n\nY\n\n").open("UNDIR_MENU");
        // Entering the door shows the trailer and its truck, and both end in status C.
        shows(out, "lblTrlrNum: SACTN3", "LblTrk: SACTRK3", "stsTrlrClosed");
        assertEquals("C", first("select trlr_stat from trlr where trlr_id = 'SACTR3'"));
        assertEquals("C", first("select rcvtrk_stat from rcvtrk where trknum = 'SACTRK3'"));
    }

    @Test
    public void closeRcvTrlrNeedsTrailerOrTruck() throws Exception {
        // With every field blank the form asks for a trailer or truck.
        String out = new Term("\n\n\n").var("INIT_POLICIES.prvfrm", "UNDIR_MENU").open("CLOSE_RCV_TRLR");
        assertTrue(out, out.contains("errTrlrTrknumRqd"));
    }

    @Test
    public void closeTrlrChecksTagThenClosesAndDispatchesShippingTrailer() throws Exception {
        // Shipping trailer SACTR9 with seal SEAL1 and asset tag TAG1 is linked to shipment SACSH9
        // through car_move and stop; the shipment starts in L.
        sql("delete from trlr where trlr_id = 'SACTR9'", "delete from car_move where car_move_id = 'SACCM9'",
            "delete from stop where stop_id = 'SACST9'", "delete from shipment where ship_id = 'SACSH9'",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, trlr_seal1, trlr_cod, trlr_stat, asset_tag)"
                + " values ('SACTR9', 'SACT9', 'SACC', 'SACDOOR', '" + WH + "', 'SEAL1', 'SHIP', 'O', 'TAG1')",
            "insert into car_move (car_move_id, trlr_id, doc_num, track_num) values ('SACCM9', 'SACTR9', 'DOC1', 'TRK1')",
            "insert into stop (stop_id, car_move_id) values ('SACST9', 'SACCM9')",
            "insert into shipment (ship_id, wh_id, stop_id, shpsts) values ('SACSH9', '" + WH + "', 'SACST9', 'L')");
        // TAGX does not match TAG1 and shows err11292 before TAG1 is accepted; SEAL1 and the
        // second seal S2 follow. With autodispatchtrailer 1, the trailer and its shipment end in
        // D.
        Term t = new Term("\nTAGX\n\nTAG1\nSEAL1\nS2\n\n\n").var("CLOSE_TRLR.trlr_id", "SACTR9")
                .var("CLOSE_TRLR.trlr_cod", "SHIP").var("INIT_POLICIES.autodispatchtrailer", "1");
        String out = t.open("CLOSE_TRLR");
        assertTrue(out, out.contains("LblTrlr: SACT9"));
        assertTrue(out, out.contains("err11292"));
        assertEquals("D", first("select trlr_stat from trlr where trlr_id = 'SACTR9'"));
        assertEquals("S2", first("select trlr_seal2 from trlr where trlr_id = 'SACTR9'"));
        assertEquals("D", first("select shpsts from shipment where ship_id = 'SACSH9'"));
    }

    @Test
    public void cmplInbServFindsTruckOfReceivedLoad() throws Exception {
        // Load SACRL1's detail carries rcvkey SACK1, whose receipt line names truck SACTRK.
        sql("delete from invlod where lodnum = 'SACRL1'", "delete from invsub where lodnum = 'SACRL1'",
            "delete from invdtl where subnum = 'SACRS1'", "delete from rcvlin where rcvkey = 'SACK1'",
            "insert into invlod (lodnum, wh_id) values ('SACRL1', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SACRL1', 'SACRS1')",
            "insert into invdtl (subnum, dtlnum, rcvkey) values ('SACRS1', 'SACRD1', 'SACK1')",
            "insert into rcvlin (rcvkey, trknum, invnum, supnum, client_id) values ('SACK1', 'SACTRK', 'SACINV', 'SACSUP', '----')");
        Term t = new Term("SACRL1\n");
        t.open("CMPL_INB_SERV");
        // A received load sets the work queue's operation code to INBSERV.
        assertEquals("INBSERV", t.mtf().getWrkQue().getOprCod());
    }

    @Test
    public void cmplInbServUnreceivedInventoryIsOutbound() throws Exception {
        Term t = new Term("SACNOTRCV\n");
        t.open("CMPL_INB_SERV");
        // A load number with no inventory rows gets OUBSERV instead.
        assertEquals("OUBSERV", t.mtf().getWrkQue().getOprCod());
    }
}

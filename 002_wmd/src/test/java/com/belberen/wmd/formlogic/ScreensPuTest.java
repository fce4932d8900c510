/*
 * Tests for the put screens: cluster list picking into each list's tote, put-to-store of
 * distributions at logout and at sign-in, asset receiving, directed and undirected load putaway,
 * unpick at a vehicle's load limit, and put-to-store carton completion. Each test drives a Term
 * session with scripted answers, or fromStart from the menu. It then checks the output with shows
 * or contains and reads back rows with first. The rows method runs before every test and leaves
 * one receiving truck, SLPTRK on device SLPDEV, which the putaway tests name through trknum.
 * Fixture rows are deleted before they are inserted and again in a finally block, so each test can
 * be rerun on the same database.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Screens PRODUCT_PUT, PUT_TO_STORE, PUTAWAY_* and PUTSTORE_CARTON_COMPLETE. */
public class ScreensPuTest extends ScreensLtoPBase {

    /**
     * Every rcvtrk row whose number starts with SLP is removed first, so exactly one SLP truck,
     * SLPTRK, exists when each test starts.
     */
    @Before
    public void rows() throws Exception {
        sql("delete from rcvtrk where trknum like 'SLP%'",
            "insert into rcvtrk (trknum, wh_id, lblflg, devcod) values ('SLPTRK', '" + WH + "', 0, 'SLPDEV')");
    }

    /** What the device holds in a load (to id): location, units and pick. */
    private static String onTote(String lodnum) throws Exception {
        // The three columns of one row are concatenated into a single string. The helper returns
        // the first row that first yields, for example "SLPDEV 3 SLPPW7", which is the location,
        // the units and the pick's work reference.
        return first("select l.stoloc || ' ' || d.untqty || ' ' || d.wrkref from invlod l, invsub s, invdtl d"
            + " where l.lodnum = '" + lodnum + "' and s.lodnum = l.lodnum and d.subnum = s.subnum");
    }

    @Test
    public void productPutPutsClusterPickIntoEachListsTote() throws Exception {
        // The tote cleanup is kept in a variable because it runs both before the setup and at the
        // end of the test.
        String totes = "delete from invdtl where subnum in (select subnum from invsub where lodnum in ('SLPTT7', 'SLPTT8'))";
        sql(totes, "delete from invsub where lodnum in ('SLPTT7', 'SLPTT8')", "delete from invlod where lodnum in ('SLPTT7', 'SLPTT8')",
            "delete from pckwrk_hdr where wrkref in ('SLPPW7', 'SLPPW8')", "delete from locmst where stoloc = 'SLPSRC7'",
            "delete from prtmst where prtnum = 'SLPPP7'", "delete from invdtl where dtlnum = 'SLPSD7'",
            "delete from invsub where lodnum = 'SLPSL7'", "delete from invlod where lodnum = 'SLPSL7'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('SLPPP7', '----', '" + WH + "', 'D', 'EA')",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('SLPSRC7', '" + WH + "', '1', 1, 1)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPSL7', 'SLPSRC7', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SLPSS7', 'SLPSL7')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SLPSD7', 'SLPSS7', 'SLPPP7', '----', 10, 'A')");
        // a list group of two lists, each on its cart position, with a pick of the same part at the same location
        for (String[] p : new String[][] {{"7", "3"}, {"8", "2"}}) {
            // Both picks take the same part from the same location SLPSRC7 and share list group
            // SLPGR7. List SLPLS7 wants 3 units and list SLPLS8 wants 2, so the 5 picked together
            // must be split 3 and 2.
            sql("insert into pckwrk_hdr (pcksts, wrkref, list_id, list_grp_id, pos_id, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id)"
                + " values ('R', 'SLPPW" + p[0] + "', 'SLPLS" + p[0] + "', 'SLPGR7', '" + p[0] + "', 'SLPSRC7', 'SLPPP7', '----', 0, " + p[1]
                + ", 'P', '" + WH + "')");
        }
        // the list pick screen (the product's) starts cluster list picking of the group, its lists' totes known
        Term t = new Term("SLPSL7\nSLPSRC7\nSLPPP7\n5\nEA\nSLPTT9\n\nSLPTT7\nSLPTT8\n").from("UNDIR_LIST_PICK")
                .var("UNDIR_LIST_PICK.clusterListPckFlg", "1").var("UNDIR_LIST_PICK.list_grp_id", "SLPGR7")
                .var("UNDIR_LIST_PICK.listCount", "2");
        // Each list is paired with its tote before the screen opens, so the put step knows which
        // tote belongs to which list.
        t.mtf().setToIdMap("SLPLS7", "SLPTT7");
        t.mtf().setToIdMap("SLPLS8", "SLPTT8");
        String out = t.open("PICKUP_A");
        // the 5 picked are put 3 into the first list's tote (a wrong tote refused) and 2 into the second's, then deposited
        shows(out, "LblDspToId: SLPTT7", "errInvalidToId", "LblDspToId: SLPTT8", "LblDspSrcQty: 2", "[DEPOSIT_A]");
        // Tote SLPTT7 must be on the device with the 3 units of pick SLPPW7.
        assertEquals("SLPDEV 3 SLPPW7", onTote("SLPTT7"));
        assertEquals("SLPDEV 2 SLPPW8", onTote("SLPTT8"));
        // Trace: the source detail SLPSD7 held 10 units, and 5 were picked, leaving 5.
        assertEquals("5", first("select untqty from invdtl where dtlnum = 'SLPSD7'"));
        // Each pick's applied quantity must equal the units put into its own tote: 3 for SLPPW7
        // and 2 for SLPPW8.
        assertEquals("3", first("select appqty from pckwrk_hdr where wrkref = 'SLPPW7'"));
        assertEquals("2", first("select appqty from pckwrk_hdr where wrkref = 'SLPPW8'"));
        // Tote rows are removed only on this line. An assertion failure above leaves them in place
        // until the next run's opening delete.
        sql(totes, "delete from invsub where lodnum in ('SLPTT7', 'SLPTT8')", "delete from invlod where lodnum in ('SLPTT7', 'SLPTT8')");
    }

    @Test
    public void putToStoreWithoutDistributionGoesBackToLoadSplit() throws Exception {
        // skploc is 0 and detail SLPD1 is given, and the screen must hand on to DEPOSIT_A.
        String out = new Term("\n").var("PRCS_PTS_DTL.skploc", "0").var("PUT_TO_STORE.dtlnum", "SLPD1").open("PUT_TO_STORE");
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }

    @Test
    public void putToStoreAsksLotOfEachDepositWhenLoadHoldsTwoLots() throws Exception {
        // a load on the device whose distribution for one store holds two lots of the part
        String[] rows = {"delete from aremst where arecod = 'SLPATA'", "delete from locmst where stoloc = 'SLPAST'",
            "delete from invlod where lodnum in ('SLPATL', 'SLPASL')", "delete from invsub where lodnum in ('SLPATL', 'SLPASL')",
            "delete from invdtl where dtlnum like 'SLPAD_'", "delete from invmov where lodnum like 'SLPAD_'",
            "delete from distro where distro_id = 'SLPADS'", "delete from prtftp_dtl where prtnum = 'SLPAP'",
            "delete from device_context where devcod = 'SLPDEV'"};
        // The delete on device_context clears what the device SLPDEV holds, so the logout below
        // starts with no state from other tests.
        sql(rows);
        sql("insert into aremst (arecod, wh_id, put_to_sto_flg, dstr_flg) values ('SLPATA', '" + WH + "', 1, 1)",
            "insert into locmst (stoloc, wh_id, arecod, trvseq) values ('SLPAST', '" + WH + "', 'SLPATA', '1')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl) values ('SLPAP', '----', '" + WH + "', 'SLPFTP', 'EA', 1, 1)",
            "insert into distro (distro_id, stcust, wh_id) values ('SLPADS', 'SLPCST', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPATL', 'SLPDEV', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SLPATL', 'SLPATS')");
        for (int i = 1; i <= 2; i++) {
            // Trace of (4 - i): detail SLPAD1 gets 3 units of lot SLPLOT1 and SLPAD2 gets 2 units
            // of lot SLPLOT2. Both share distribution SLPADS and have a detail-level move to
            // SLPAST.
            sql("insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, ftpcod, distro_id, distro_flg, lotnum) values ('SLPATS', 'SLPAD" + i
                    + "', 'SLPAP', '----', " + (4 - i) + ", 'SLPFTP', 'SLPADS', 1, 'SLPLOT" + i + "')",
                "insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('SLPAD" + i + "', 'D', 1, 'SLPAST', '" + WH + "')");
        }
        try {
            // at logout the deposit onto the new load SLPASL asks the lot of each quantity (INV_ATTRIBUTE_CAPTURE): a lot not on
            // the load refused, 2 of lot 2; the 3 left are all of lot 1, so only their quantity is asked
            String out = new Term("Y\n\nSLPASL\nY\nSLPLOT9\n\nSLPLOT2\n2\nEA\n3\nEA\n").var("INIT_POLICIES.inventory_asset_cat_enabled", "0")
                .open("LOGOUT_FORM");
            // The scripted lot SLPLOT9 is on neither detail. After 2 of lot SLPLOT2, the remaining
            // quantity shown is 5 - 2 = 3.
            shows(out, "[INV_ATTRIBUTE_CAPTURE]", "> lbl_lotnum: ", "Error 2003", "lbl_rem_qty: 3", "[AUDIT_DISTRIBUTION]");
            // The 3 units of lot 1 and the 2 of lot 2 are expected as two inventory rows on new
            // load SLPASL at location SLPAST.
            assertEquals("2", first("select count(*) from inventory_view where lodnum = 'SLPASL' and stoloc = 'SLPAST'"));
        }
        finally {
            sql(rows);
        }
    }

    @Test
    public void putToStoreDepositsDistributionsOfLoadOnDeviceAtLogout() throws Exception {
        // a load on the device with two distributions, each to be put at its store's location (its move)
        String[] rows = {"delete from aremst where arecod = 'SLPPTA'", "delete from locmst where stoloc like 'SLPST_'",
            "delete from invlod where lodnum in ('SLPPTL', 'SLPSL1', 'SLPSL2')", "delete from invsub where lodnum in ('SLPPTL', 'SLPSL1', 'SLPSL2')",
            "delete from invdtl where dtlnum like 'SLPFD%'", "delete from invmov where lodnum like 'SLPFD%'",
            "delete from distro where distro_id like 'SLPDS%'", "delete from distro_typ where distro_typ = 'SLPDT'",
            "delete from prtftp_dtl where prtnum = 'SLPP1'", "delete from device_context where devcod = 'SLPDEV'"};
        sql(rows);
        // The area carries put_to_sto_flg and dstr_flg, and its two locations SLPST1 and SLPST2
        // are the stores' put locations.
        sql("insert into aremst (arecod, wh_id, put_to_sto_flg, dstr_flg) values ('SLPPTA', '" + WH + "', 1, 1)",
            "insert into locmst (stoloc, wh_id, arecod, trvseq) values ('SLPST1', '" + WH + "', 'SLPPTA', '1')",
            "insert into locmst (stoloc, wh_id, arecod, trvseq) values ('SLPST2', '" + WH + "', 'SLPPTA', '2')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl) values ('SLPP1', '----', '" + WH + "', 'SLPFTP', 'EA', 1, 1)",
            "insert into distro_typ (distro_typ, adj_open_rec_flg) values ('SLPDT', 0)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPPTL', 'SLPDEV', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SLPPTL', 'SLPPTS')");
        for (int i = 1; i <= 2; i++) {
            // Trace of (i + 2): detail SLPFD1 has 3 units moving to SLPST1 for customer SLPCST1,
            // and SLPFD2 has 4 units moving to SLPST2 for SLPCST2.
            sql("insert into distro (distro_id, distro_typ, stcust, wh_id) values ('SLPDS" + i + "', 'SLPDT', 'SLPCST" + i + "', '" + WH + "')",
                "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, ftpcod, distro_id, distro_flg) values ('SLPPTS', 'SLPFD" + i
                    + "', 'SLPP1', '----', " + (i + 2) + ", 'SLPFTP', 'SLPDS" + i + "', 1)",
                "insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('SLPFD" + i + "', 'D', 1, 'SLPST" + i + "', '" + WH + "')");
        }
        try {
            // logging out with it: each distribution goes onto a new load at its store location, then the load is audited empty
            // (back once to PUT_TO_STORE first)
            String out = new Term("Y\n\nSLPSL1\nY\nSLPSL2\nY\nF1\n0\n\n").var("INIT_POLICIES.inventory_asset_cat_enabled", "0")
                .open("LOGOUT_FORM");
            // The session must show the error for a device that still holds inventory, re-enter
            // PUT_TO_STORE, and reach the distribution audit.
            shows(out, "errRFHasInventory", "[PUT_TO_STORE]", "[AUDIT_DISTRIBUTION]");
            // the audit's back key (F1) enters PUT_TO_STORE again without a detail list: nothing left, on to the audit's end
            assertTrue(out, !out.contains("NumberFormatException"));
            // Detail SLPFD1 must now hang under new load SLPSL1 at SLPST1 with its 3 units.
            assertEquals("SLPST1 SLPSL1 3", first("select l.stoloc || ' ' || l.lodnum || ' ' || d.untqty from invlod l, invsub s, invdtl d"
                + " where d.dtlnum = 'SLPFD1' and s.subnum = d.subnum and l.lodnum = s.lodnum"));
            // Detail SLPFD2 must now hang under new load SLPSL2 at SLPST2 with its 4 units.
            assertEquals("SLPST2 SLPSL2 4", first("select l.stoloc || ' ' || l.lodnum || ' ' || d.untqty from invlod l, invsub s, invdtl d"
                + " where d.dtlnum = 'SLPFD2' and s.subnum = d.subnum and l.lodnum = s.lodnum"));
        }
        finally {
            sql(rows);
        }
    }

    @Test
    public void putToStoreGoesOnToNextDistributionAfterSerialNumbersAtSignIn() throws Exception {
        // a load on the device with two distributions, each to be put at its store's location (its move); the first's part
        // serialised by detail
        String[] rows = {"delete from aremst where arecod in ('SLPPTA', 'SLPDVA')", "delete from locmst where stoloc like 'SLPST_' or stoloc = 'SLPDEV'",
            "delete from invlod where lodnum in ('SLPPTL', 'SLPSL1', 'SLPSL2') or stoloc = 'SLPDEV'", "delete from invsub where lodnum in ('SLPPTL', 'SLPSL1', 'SLPSL2')",
            "delete from invdtl where dtlnum like 'SLPFD%'", "delete from invmov where lodnum like 'SLPFD%'", "delete from inv_ser_num where invtid = 'SLPFD1'",
            "delete from distro where distro_id like 'SLPDS%'", "delete from distro_typ where distro_typ = 'SLPDT'", "delete from prt_ser_typ where prtnum = 'SLPP1'",
            "delete from prtftp_dtl where prtnum in ('SLPP1', 'SLPP2')", "delete from device_context where devcod = 'SLPDEV'"};
        // Unlike the logout test, SLPDEV is also set up as a location in its own area SLPDVA. Its
        // locmst row is deleted here along with the store locations.
        sql(rows);
        sql("insert into aremst (arecod, wh_id, put_to_sto_flg, dstr_flg) values ('SLPPTA', '" + WH + "', 1, 1)",
            "insert into aremst (arecod, wh_id) values ('SLPDVA', '" + WH + "')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SLPDEV', '" + WH + "', 'SLPDVA')",
            "insert into distro_typ (distro_typ, adj_open_rec_flg) values ('SLPDT', 0)",
            "insert into prt_ser_typ (prtnum, prt_client_id, ser_num_typ_id) values ('SLPP1', '----', 'SLPTYP')",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num, ser_num_typ_id) values ('SLPFD1', 'D', 'SLPPSN1', 'SLPTYP')",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num, ser_num_typ_id) values ('SLPFD1', 'D', 'SLPPSN2', 'SLPTYP')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPPTL', 'SLPDEV', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SLPPTL', 'SLPPTS')");
        for (int i = 1; i <= 2; i++) {
            // Trace of i: location SLPST1 gets trvseq 1 and SLPST2 gets 2. Detail SLPFD1 gets 2
            // units of part SLPP1 and SLPFD2 gets 3 units of SLPP2. Only SLPP1 has a serial type,
            // and its two serial numbers match its 2 units.
            sql("insert into locmst (stoloc, wh_id, arecod, trvseq) values ('SLPST" + i + "', '" + WH + "', 'SLPPTA', '" + i + "')",
                "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl, stk_flg) values ('SLPP" + i + "', '----', '" + WH
                    + "', 'SLPFTP', 'EA', 1, 1, 1)",
                "insert into distro (distro_id, distro_typ, stcust, wh_id) values ('SLPDS" + i + "', 'SLPDT', 'SLPCST" + i + "', '" + WH + "')",
                "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, ftpcod, distro_id, distro_flg) values ('SLPPTS', 'SLPFD" + i
                    + "', 'SLPP" + i + "', '----', " + (i + 1) + ", 'SLPFTP', 'SLPDS" + i + "', 1)",
                "insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('SLPFD" + i + "', 'D', 1, 'SLPST" + i + "', '" + WH + "')");
        }
        try {
            // signing in with it, the recovery puts the first onto a new load after its two serial numbers (an unknown one
            // refused), then goes on to the second
            String out = fromStart("\nSLPSL1\nY\nSLPPSNX\n\nSLPPSN1\nSLPPSN2\nSLPSL2\nY\n");
            // The customer SLPCST2 appearing shows the flow moved on to the second distribution
            // after the serial numbers.
            shows(out, "errSerNumHadDevice", "LblCstnum: SLPCST2", "[AUDIT_DISTRIBUTION]");
            for (int i = 1; i <= 2; i++) {
                // Each detail must end on its new load at its store location: "SLPST1 SLPSL1 2"
                // and then "SLPST2 SLPSL2 3".
                assertEquals("SLPST" + i + " SLPSL" + i + " " + (i + 1), first("select l.stoloc || ' ' || l.lodnum || ' ' || d.untqty from invlod l,"
                    + " invsub s, invdtl d where d.dtlnum = 'SLPFD" + i + "' and s.subnum = d.subnum and l.lodnum = s.lodnum"));
            }
        }
        finally {
            sql(rows);
        }
    }

    @Test
    public void putawayAssetReceivesEmptyAssetsTheTruckExpects() throws Exception {
        // Truck SLPTRK expects 5 assets of type SLPAT in status A, and 1 is already identified.
        // ser_flg is 0, so no serial numbers are asked.
        sql("delete from rcv_asset where trknum = 'SLPTRK'", "delete from asset_typ where asset_typ = 'SLPAT'",
            "insert into asset_typ (asset_typ, ser_flg) values ('SLPAT', 0)",
            "insert into rcv_asset (trknum, wh_id, asset_typ, asset_stat, rcvqty, idnqty) values ('SLPTRK', '" + WH + "', 'SLPAT', 'A', 5, 1)");
        // from receiving (RCVAST): the quantity still expected is offered; more than that is refused, 3 are received
        String out = new Term("9\n\n3\n\n").var("PUTAWAY_ASSET.params", "RCVAST").var("RECEIVE_ASSET.trknum", "SLPTRK")
                .var("RECEIVE_ASSET.asset_typ", "SLPAT").var("RECEIVE_ASSET.asset_stat", "A").open("PUTAWAY_ASSET");
        // Trace: 5 expected minus 1 identified leaves 4, which is the offered quantity. The answer
        // 9 exceeds it and is refused.
        shows(out, "qty: 4", "ERROR -1403");
        // Trace: the 1 already identified plus the 3 received gives idnqty 4.
        assertEquals("4", first("select idnqty from rcv_asset where trknum = 'SLPTRK'"));
    }

    @Test
    public void putawayDirectedAndUndirectedTakeLoadOntoDevice() throws Exception {
        // The device itself is registered in devmst for the warehouse.
        sql("delete from devmst where devcod = 'SLPDEV'", "insert into devmst (devcod, wh_id) values ('SLPDEV', '" + WH + "')");
        for (String form : new String[] {"PUTAWAY_DIRECTED", "PUTAWAY_UNDIRECTED"}) {
            // The load is rebuilt at SLPRCV on each pass, because the first form moves it onto
            // SLPDEV. Without this, the second form would start with the load already there.
            sql("delete from invlod where lodnum = 'SLPPL1'", "delete from invsub where lodnum = 'SLPPL1'",
                "insert into invlod (lodnum, stoloc, wh_id) values ('SLPPL1', 'SLPRCV', '" + WH + "')",
                "insert into invsub (lodnum, subnum) values ('SLPPL1', 'SLPPS1')");
            String out = new Term("\n\n").from("PUTAWAY_LOAD").var("PUTAWAY_LOAD.lodnum", "SLPPL1")
                    .var("PUTAWAY_LOAD.trknum", "SLPTRK").open(form);
            // The message joins the form name and its output, so a failure shows which of the two
            // forms left the load elsewhere.
            assertEquals(form + out, "SLPDEV", first("select stoloc from invlod where lodnum = 'SLPPL1'"));
        }
    }

    @Test
    public void putawayDirectedConfirmsPreReceiveServiceOnce() throws Exception {
        // The load carries one pre-receive inbound service, SLPSV, enabled for the warehouse, with
        // auto_cnfrm_flg 0, so it has to be confirmed on screen.
        sql("delete from invlod where lodnum = 'SLPPL2'", "delete from invsub where lodnum = 'SLPPL2'",
            "delete from serv_mst where serv_id = 'SLPSV'", "delete from wh_serv where serv_id = 'SLPSV'",
            "delete from inv_serv where serv_id = 'SLPSV'", "delete from cnfrm_inv_serv where invtid = 'SLPPL2'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPPL2', 'SLPRCV', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SLPPL2', 'SLPPS2')",
            "insert into serv_mst (serv_id, actcod, lngdsc, auto_cnfrm_flg, retry_fail_flg) values ('SLPSV', 'SLPACT', 'SLPDSC', 0, 0)",
            "insert into wh_serv (serv_id, wh_id, serv_enaflg) values ('SLPSV', '" + WH + "', 1)",
            "insert into inv_serv (wh_id, invtid, serv_id, lodlvl, exitpnt_typ, exitpnt, serv_req_flg) values ('" + WH
                + "', 'SLPPL2', 'SLPSV', 'L', 'SERVICE-INBOUND', 'PRE-RECEIVE', 0)");
        // a load not cross docked, the pre-receive exit point on: its service is confirmed, then the deposit
        String out = new Term("\nY\n\nY\n").from("PUTAWAY_LOAD").var("PUTAWAY_LOAD.lodnum", "SLPPL2").var("PUTAWAY_LOAD.trknum", "SLPTRK")
                .var("PUTAWAY_LOAD.invtyp", "SLPIT").var("INIT_POLICIES.exitpntprereceive", "1").open("PUTAWAY_DIRECTED");
        // Exactly one confirmation row must exist for SLPPL2 after the directed putaway.
        assertEquals(out, "1", first("select count(*) from cnfrm_inv_serv where invtid = 'SLPPL2'"));
    }

    @Test
    public void unpickAtTheVehicleLoadLimitPutsTheLoadAwayDirectedAndSorted() throws Exception {
        // The delete on invlod by stoloc SLPDEV removes any load left on the device, since the
        // vehicle's limit of 1 is reached by the unpicked load alone.
        String[] rows = {"delete from vehtyp where vehtyp_id = 'SLPVT'", "delete from invdtl where dtlnum in ('SLPUD', 'SLPUL')",
            "delete from invsub where lodnum = 'SLPUL'", "delete from invlod where lodnum = 'SLPUL'", "delete from invmov where lodnum = 'SLPUL'",
            "delete from pckwrk_hdr where wrkref = 'SLPUW'", "delete from cancod where codval = 'SLPCAN'",
            "delete from locmst where stoloc in ('SLPUPL', 'SLPSTO')", "delete from prtftp where prtnum = 'SLPUP'", "delete from prtftp_dtl where prtnum = 'SLPUP'",
            "delete from prtmst where prtnum = 'SLPUP'", "delete from aremst where arecod = 'SLPUA'", "delete from invlod where stoloc = 'SLPDEV'"};
        // Option 1 picks directed putaway. The string 9 then 3 first gives an option that the
        // checks below expect to be refused, and then picks sorted.
        for (String option : new String[] {"1", "9\n3"}) {
            // The rows are deleted and rebuilt before each option, so the second pass starts from
            // the same completed pick rather than from the first pass's result.
            sql(rows);
            // The vehicle type allows 1 load, and cancel code SLPCAN is marked as the RF default.
            // Load SLPUL holds detail SLPUD of 3 units, picked completely under work SLPUW (appqty
            // 3 of pckqty 3, status C).
            sql("insert into vehtyp (vehtyp_id, veh_lod_limit) values ('SLPVT', 1)", "insert into cancod (codval, rftflg, defflg) values ('SLPCAN', 1, 1)",
                "insert into aremst (arecod, wh_id) values ('SLPUA', '" + WH + "')",
                "insert into locmst (stoloc, wh_id, arecod) values ('SLPUPL', '" + WH + "', 'SLPUA')",
                "insert into locmst (stoloc, wh_id, arecod, stoflg, useflg) values ('SLPSTO', '" + WH + "', 'SLPUA', 1, 1)",
                "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('SLPUP', '----', '" + WH + "', 'L', 'EA')",
                "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SLPUP', '----', '" + WH + "', 'SLPUF', 1)",
                "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SLPUP', '----', '" + WH + "', 'SLPUF', 'EA', 1)",
                "insert into invlod (lodnum, stoloc, wh_id) values ('SLPUL', 'SLPUPL', '" + WH + "')", "insert into invsub (subnum, lodnum) values ('SLPUS', 'SLPUL')",
                "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref, ship_line_id) values ('SLPUD', 'SLPUS', 'SLPUP', '----', 3, 'A', 'SLPUW', 'SLPSL')",
                "insert into pckwrk_hdr (wrkref, wrktyp, appqty, pckqty, pcksts, wh_id) values ('SLPUW', 'P', 3, 3, 'C', '" + WH + "')");
            try {
                // the picked load unpicked whole onto the device, which is then at its load limit (1): the putaway options,
                // directed (1): the load is deposited at the location allocated to it, then the unpick asks the next; an unknown
                // option (refused), then sorted (3): the load's identifier moves to its detail, which is allocated and deposited
                String out = fromStart("UNDIR_UNPICK\nSLPUL\nN\n\n\n\n" + option + "\nSLPSTO\n\nSLPUL\n");
                shows(out, "stsIdentifierUnpicked", "optdsc1: Directed", "optdsc3: Sorted", "[DEPOSIT_A]");
                // The last UNDIR_UNPICK must come after the last DEPOSIT_A, so the unpick screen
                // returns after the deposit, and no load label screen is shown.
                assertTrue(out, out.lastIndexOf("[UNDIR_UNPICK]") > out.lastIndexOf("[DEPOSIT_A]") && !out.contains("[LABEL_LOAD]"));
                // Neither failing to produce a pallet label nor failing to allocate a location is
                // allowed in either pass.
                assertTrue(out, !out.contains("errProducePalletLabel") && !out.contains("errAllocateLoc"));
                assertEquals("SLPSTO", first("select stoloc from invlod where lodnum = 'SLPUL'"));
                // The decode picks the detail to join. A detail-level move is expected on the
                // detail that took the load's identifier, SLPUL, and a load-level move on SLPUD.
                // The expected rows are "SLPSTO L 3" for directed and "SLPSTO D 3" for sorted.
                assertEquals(option.equals("1") ? "SLPSTO L 3" : "SLPSTO D 3", first("select m.stoloc || ' ' || m.lodlvl || ' ' || d.untqty"
                    + " from invmov m, invdtl d where m.lodnum = 'SLPUL' and d.dtlnum = decode(m.lodlvl, 'D', 'SLPUL', 'SLPUD')"));
                // In the sorted pass the option 9 typed first must have been refused.
                assertTrue(out, option.equals("1") || out.contains("errInvalidOption"));
            }
            finally {
                sql(rows);
            }
        }
    }

    @Test
    public void putawayLoadWithoutReceiptGoesToIdentify() throws Exception {
        // Only the load number is set and no truck is given, and the screen must hand on to
        // IDENTIFY_LOAD.
        String out = new Term("\n\n").var("PUTAWAY_LOAD.lodnum", "SLPL1").open("PUTAWAY_LOAD");
        assertTrue(out, out.contains("[IDENTIFY_LOAD]"));
    }

    @Test
    public void putstoreCartonCompleteClosesCarton() throws Exception {
        // Carton SLPNOCTN has no rows, so it must be refused before any data is set up.
        String out = new Term("SLPNOCTN\n").open("PUTSTORE_CARTON_COMPLETE");
        assertTrue(out, out.contains("errInvalidInvtid"));
        // The warehouse row is added only when absent, so this insert cannot meet an existing key.
        // Both cartons sit on load SLPPL at a location in a distribution area, and their details
        // carry distro_flg 1.
        sql("delete from aremst where arecod = 'SLPPTS'", "delete from locmst where stoloc = 'SLPSTORE'",
            "delete from invlod where lodnum = 'SLPPL'", "delete from invsub where lodnum = 'SLPPL'",
            "delete from invdtl where dtlnum like 'SLPCD%'",
            "insert into wh (wh_id) select '" + WH + "' from dual where not exists (select 1 from wh where wh_id = '" + WH + "')",
            "insert into aremst (arecod, wh_id, dstr_flg, sigflg) values ('SLPPTS', '" + WH + "', 1, 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SLPSTORE', '" + WH + "', 'SLPPTS')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPPL', 'SLPSTORE', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SLPPL', 'SLPCTN1')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, distro_id, distro_flg) values ('SLPCTN1', 'SLPCD1', 'SLPP1', '----', 3, 'SLPDST', 1)",
            "insert into invsub (lodnum, subnum) values ('SLPPL', 'SLPCTN2')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, distro_id, distro_flg) values ('SLPCTN2', 'SLPCD2', 'SLPP1', '----', 2, 'SLPDST', 1)");
        // Carton SLPCTN1 is completed, and then entered again. The second attempt must report that
        // it has already been completed.
        out = new Term("SLPCTN1\n\nSLPCTN1\nN\n").open("PUTSTORE_CARTON_COMPLETE");
        shows(out, "stsCartonCompleted", "stsCartonHasBeenCompleted");
        // Only the first carton's detail may be cleared. With two details, "0 1" means SLPCD1 went
        // to 0 while SLPCD2 kept 1.
        assertEquals("0 1", first("select min(distro_flg) || ' ' || max(distro_flg) from invdtl where dtlnum like 'SLPCD%'"));
    }
}

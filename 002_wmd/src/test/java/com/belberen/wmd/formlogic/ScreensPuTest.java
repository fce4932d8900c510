package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Screens PRODUCT_PUT, PUT_TO_STORE, PUTAWAY_* and PUTSTORE_CARTON_COMPLETE. */
public class ScreensPuTest extends ScreensLtoPBase {

    @Before
    public void rows() throws Exception {
        sql("delete from rcvtrk where trknum like 'I14%'",
            "insert into rcvtrk (trknum, wh_id, lblflg, devcod) values ('I14TRK', '" + WH + "', 0, 'I14DEV')");
    }

    /** What the device holds in a load (to id): location, units and pick. */
    private static String onTote(String lodnum) throws Exception {
        return first("select l.stoloc || ' ' || d.untqty || ' ' || d.wrkref from invlod l, invsub s, invdtl d"
            + " where l.lodnum = '" + lodnum + "' and s.lodnum = l.lodnum and d.subnum = s.subnum");
    }

    @Test
    public void productPutPutsClusterPickIntoEachListsTote() throws Exception {
        String totes = "delete from invdtl where subnum in (select subnum from invsub where lodnum in ('I14TT7', 'I14TT8'))";
        sql(totes, "delete from invsub where lodnum in ('I14TT7', 'I14TT8')", "delete from invlod where lodnum in ('I14TT7', 'I14TT8')",
            "delete from pckwrk_hdr where wrkref in ('I14PW7', 'I14PW8')", "delete from locmst where stoloc = 'I14SRC7'",
            "delete from prtmst where prtnum = 'I14PP7'", "delete from invdtl where dtlnum = 'I14SD7'",
            "delete from invsub where lodnum = 'I14SL7'", "delete from invlod where lodnum = 'I14SL7'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('I14PP7', '----', '" + WH + "', 'D', 'EA')",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('I14SRC7', '" + WH + "', '1', 1, 1)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14SL7', 'I14SRC7', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I14SS7', 'I14SL7')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I14SD7', 'I14SS7', 'I14PP7', '----', 10, 'A')");
        // a list group of two lists, each on its cart position, with a pick of the same part at the same location
        for (String[] p : new String[][] {{"7", "3"}, {"8", "2"}}) {
            sql("insert into pckwrk_hdr (pcksts, wrkref, list_id, list_grp_id, pos_id, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id)"
                + " values ('R', 'I14PW" + p[0] + "', 'I14LS" + p[0] + "', 'I14GR7', '" + p[0] + "', 'I14SRC7', 'I14PP7', '----', 0, " + p[1]
                + ", 'P', '" + WH + "')");
        }
        // the list pick screen (the product's) starts cluster list picking of the group, its lists' totes known
        Term t = new Term("I14SL7\nI14SRC7\nI14PP7\n5\nEA\nI14TT9\n\nI14TT7\nI14TT8\n").from("UNDIR_LIST_PICK")
                .var("UNDIR_LIST_PICK.clusterListPckFlg", "1").var("UNDIR_LIST_PICK.list_grp_id", "I14GR7")
                .var("UNDIR_LIST_PICK.listCount", "2");
        t.mtf().setToIdMap("I14LS7", "I14TT7");
        t.mtf().setToIdMap("I14LS8", "I14TT8");
        String out = t.open("PICKUP_A");
        // the 5 picked are put 3 into the first list's tote (a wrong tote refused) and 2 into the second's, then deposited
        shows(out, "LblDspToId: I14TT7", "errInvalidToId", "LblDspToId: I14TT8", "LblDspSrcQty: 2", "[DEPOSIT_A]");
        assertEquals("I14DEV 3 I14PW7", onTote("I14TT7"));
        assertEquals("I14DEV 2 I14PW8", onTote("I14TT8"));
        assertEquals("5", first("select untqty from invdtl where dtlnum = 'I14SD7'"));
        assertEquals("3", first("select appqty from pckwrk_hdr where wrkref = 'I14PW7'"));
        assertEquals("2", first("select appqty from pckwrk_hdr where wrkref = 'I14PW8'"));
        sql(totes, "delete from invsub where lodnum in ('I14TT7', 'I14TT8')", "delete from invlod where lodnum in ('I14TT7', 'I14TT8')");
    }

    @Test
    public void putToStoreWithoutDistributionGoesBackToLoadSplit() throws Exception {
        String out = new Term("\n").var("PRCS_PTS_DTL.skploc", "0").var("PUT_TO_STORE.dtlnum", "I14D1").open("PUT_TO_STORE");
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }

    @Test
    public void putToStoreAsksLotOfEachDepositWhenLoadHoldsTwoLots() throws Exception {
        // a load on the device whose distribution for one store holds two lots of the part
        String[] rows = {"delete from aremst where arecod = 'I14ATA'", "delete from locmst where stoloc = 'I14AST'",
            "delete from invlod where lodnum in ('I14ATL', 'I14ASL')", "delete from invsub where lodnum in ('I14ATL', 'I14ASL')",
            "delete from invdtl where dtlnum like 'I14AD_'", "delete from invmov where lodnum like 'I14AD_'",
            "delete from distro where distro_id = 'I14ADS'", "delete from prtftp_dtl where prtnum = 'I14AP'",
            "delete from device_context where devcod = 'I14DEV'"};
        sql(rows);
        sql("insert into aremst (arecod, wh_id, put_to_sto_flg, dstr_flg) values ('I14ATA', '" + WH + "', 1, 1)",
            "insert into locmst (stoloc, wh_id, arecod, trvseq) values ('I14AST', '" + WH + "', 'I14ATA', '1')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl) values ('I14AP', '----', '" + WH + "', 'I14FTP', 'EA', 1, 1)",
            "insert into distro (distro_id, stcust, wh_id) values ('I14ADS', 'I14CST', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14ATL', 'I14DEV', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I14ATL', 'I14ATS')");
        for (int i = 1; i <= 2; i++) {
            sql("insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, ftpcod, distro_id, distro_flg, lotnum) values ('I14ATS', 'I14AD" + i
                    + "', 'I14AP', '----', " + (4 - i) + ", 'I14FTP', 'I14ADS', 1, 'I14LOT" + i + "')",
                "insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('I14AD" + i + "', 'D', 1, 'I14AST', '" + WH + "')");
        }
        try {
            // at logout the deposit onto the new load I14ASL asks the lot of each quantity (INV_ATTRIBUTE_CAPTURE): a lot not on
            // the load refused, 2 of lot 2; the 3 left are all of lot 1, so only their quantity is asked
            String out = new Term("Y\n\nI14ASL\nY\nI14LOT9\n\nI14LOT2\n2\nEA\n3\nEA\n").var("INIT_POLICIES.inventory_asset_cat_enabled", "0")
                .open("LOGOUT_FORM");
            shows(out, "[INV_ATTRIBUTE_CAPTURE]", "> lbl_lotnum: ", "Error 2003", "lbl_rem_qty: 3", "[AUDIT_DISTRIBUTION]");
            assertEquals("2", first("select count(*) from inventory_view where lodnum = 'I14ASL' and stoloc = 'I14AST'"));
        }
        finally {
            sql(rows);
        }
    }

    @Test
    public void putToStoreDepositsDistributionsOfLoadOnDeviceAtLogout() throws Exception {
        // a load on the device with two distributions, each to be put at its store's location (its move)
        String[] rows = {"delete from aremst where arecod = 'I14PTA'", "delete from locmst where stoloc like 'I14ST_'",
            "delete from invlod where lodnum in ('I14PTL', 'I14SL1', 'I14SL2')", "delete from invsub where lodnum in ('I14PTL', 'I14SL1', 'I14SL2')",
            "delete from invdtl where dtlnum like 'I14FD%'", "delete from invmov where lodnum like 'I14FD%'",
            "delete from distro where distro_id like 'I14DS%'", "delete from distro_typ where distro_typ = 'I14DT'",
            "delete from prtftp_dtl where prtnum = 'I14P1'", "delete from device_context where devcod = 'I14DEV'"};
        sql(rows);
        sql("insert into aremst (arecod, wh_id, put_to_sto_flg, dstr_flg) values ('I14PTA', '" + WH + "', 1, 1)",
            "insert into locmst (stoloc, wh_id, arecod, trvseq) values ('I14ST1', '" + WH + "', 'I14PTA', '1')",
            "insert into locmst (stoloc, wh_id, arecod, trvseq) values ('I14ST2', '" + WH + "', 'I14PTA', '2')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl) values ('I14P1', '----', '" + WH + "', 'I14FTP', 'EA', 1, 1)",
            "insert into distro_typ (distro_typ, adj_open_rec_flg) values ('I14DT', 0)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14PTL', 'I14DEV', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I14PTL', 'I14PTS')");
        for (int i = 1; i <= 2; i++) {
            sql("insert into distro (distro_id, distro_typ, stcust, wh_id) values ('I14DS" + i + "', 'I14DT', 'I14CST" + i + "', '" + WH + "')",
                "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, ftpcod, distro_id, distro_flg) values ('I14PTS', 'I14FD" + i
                    + "', 'I14P1', '----', " + (i + 2) + ", 'I14FTP', 'I14DS" + i + "', 1)",
                "insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('I14FD" + i + "', 'D', 1, 'I14ST" + i + "', '" + WH + "')");
        }
        try {
            // logging out with it: each distribution goes onto a new load at its store location, then the load is audited empty
            // (back once to PUT_TO_STORE first)
            String out = new Term("Y\n\nI14SL1\nY\nI14SL2\nY\nF1\n0\n\n").var("INIT_POLICIES.inventory_asset_cat_enabled", "0")
                .open("LOGOUT_FORM");
            shows(out, "errRFHasInventory", "[PUT_TO_STORE]", "[AUDIT_DISTRIBUTION]");
            // the audit's back key (F1) enters PUT_TO_STORE again without a detail list: nothing left, on to the audit's end
            assertTrue(out, !out.contains("NumberFormatException"));
            assertEquals("I14ST1 I14SL1 3", first("select l.stoloc || ' ' || l.lodnum || ' ' || d.untqty from invlod l, invsub s, invdtl d"
                + " where d.dtlnum = 'I14FD1' and s.subnum = d.subnum and l.lodnum = s.lodnum"));
            assertEquals("I14ST2 I14SL2 4", first("select l.stoloc || ' ' || l.lodnum || ' ' || d.untqty from invlod l, invsub s, invdtl d"
                + " where d.dtlnum = 'I14FD2' and s.subnum = d.subnum and l.lodnum = s.lodnum"));
        }
        finally {
            sql(rows);
        }
    }

    @Test
    public void putToStoreGoesOnToNextDistributionAfterSerialNumbersAtSignIn() throws Exception {
        // a load on the device with two distributions, each to be put at its store's location (its move); the first's part
        // serialised by detail
        String[] rows = {"delete from aremst where arecod in ('I14PTA', 'I14DVA')", "delete from locmst where stoloc like 'I14ST_' or stoloc = 'I14DEV'",
            "delete from invlod where lodnum in ('I14PTL', 'I14SL1', 'I14SL2') or stoloc = 'I14DEV'", "delete from invsub where lodnum in ('I14PTL', 'I14SL1', 'I14SL2')",
            "delete from invdtl where dtlnum like 'I14FD%'", "delete from invmov where lodnum like 'I14FD%'", "delete from inv_ser_num where invtid = 'I14FD1'",
            "delete from distro where distro_id like 'I14DS%'", "delete from distro_typ where distro_typ = 'I14DT'", "delete from prt_ser_typ where prtnum = 'I14P1'",
            "delete from prtftp_dtl where prtnum in ('I14P1', 'I14P2')", "delete from device_context where devcod = 'I14DEV'"};
        sql(rows);
        sql("insert into aremst (arecod, wh_id, put_to_sto_flg, dstr_flg) values ('I14PTA', '" + WH + "', 1, 1)",
            "insert into aremst (arecod, wh_id) values ('I14DVA', '" + WH + "')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I14DEV', '" + WH + "', 'I14DVA')",
            "insert into distro_typ (distro_typ, adj_open_rec_flg) values ('I14DT', 0)",
            "insert into prt_ser_typ (prtnum, prt_client_id, ser_num_typ_id) values ('I14P1', '----', 'I14TYP')",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num, ser_num_typ_id) values ('I14FD1', 'D', 'I14PSN1', 'I14TYP')",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num, ser_num_typ_id) values ('I14FD1', 'D', 'I14PSN2', 'I14TYP')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14PTL', 'I14DEV', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I14PTL', 'I14PTS')");
        for (int i = 1; i <= 2; i++) {
            sql("insert into locmst (stoloc, wh_id, arecod, trvseq) values ('I14ST" + i + "', '" + WH + "', 'I14PTA', '" + i + "')",
                "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl, stk_flg) values ('I14P" + i + "', '----', '" + WH
                    + "', 'I14FTP', 'EA', 1, 1, 1)",
                "insert into distro (distro_id, distro_typ, stcust, wh_id) values ('I14DS" + i + "', 'I14DT', 'I14CST" + i + "', '" + WH + "')",
                "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, ftpcod, distro_id, distro_flg) values ('I14PTS', 'I14FD" + i
                    + "', 'I14P" + i + "', '----', " + (i + 1) + ", 'I14FTP', 'I14DS" + i + "', 1)",
                "insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('I14FD" + i + "', 'D', 1, 'I14ST" + i + "', '" + WH + "')");
        }
        try {
            // signing in with it, the recovery puts the first onto a new load after its two serial numbers (an unknown one
            // refused), then goes on to the second
            String out = fromStart("\nI14SL1\nY\nI14PSNX\n\nI14PSN1\nI14PSN2\nI14SL2\nY\n");
            shows(out, "errSerNumHadDevice", "LblCstnum: I14CST2", "[AUDIT_DISTRIBUTION]");
            for (int i = 1; i <= 2; i++) {
                assertEquals("I14ST" + i + " I14SL" + i + " " + (i + 1), first("select l.stoloc || ' ' || l.lodnum || ' ' || d.untqty from invlod l,"
                    + " invsub s, invdtl d where d.dtlnum = 'I14FD" + i + "' and s.subnum = d.subnum and l.lodnum = s.lodnum"));
            }
        }
        finally {
            sql(rows);
        }
    }

    @Test
    public void putawayAssetReceivesEmptyAssetsTheTruckExpects() throws Exception {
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
    public void putawayDirectedAndUndirectedTakeLoadOntoDevice() throws Exception {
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
    public void unpickAtTheVehicleLoadLimitPutsTheLoadAwayDirectedAndSorted() throws Exception {
        String[] rows = {"delete from vehtyp where vehtyp_id = 'I14VT'", "delete from invdtl where dtlnum in ('I14UD', 'I14UL')",
            "delete from invsub where lodnum = 'I14UL'", "delete from invlod where lodnum = 'I14UL'", "delete from invmov where lodnum = 'I14UL'",
            "delete from pckwrk_hdr where wrkref = 'I14UW'", "delete from cancod where codval = 'I14CAN'",
            "delete from locmst where stoloc in ('I14UPL', 'I14STO')", "delete from prtftp where prtnum = 'I14UP'", "delete from prtftp_dtl where prtnum = 'I14UP'",
            "delete from prtmst where prtnum = 'I14UP'", "delete from aremst where arecod = 'I14UA'", "delete from invlod where stoloc = 'I14DEV'"};
        for (String option : new String[] {"1", "9\n3"}) {
            sql(rows);
            sql("insert into vehtyp (vehtyp_id, veh_lod_limit) values ('I14VT', 1)", "insert into cancod (codval, rftflg, defflg) values ('I14CAN', 1, 1)",
                "insert into aremst (arecod, wh_id) values ('I14UA', '" + WH + "')",
                "insert into locmst (stoloc, wh_id, arecod) values ('I14UPL', '" + WH + "', 'I14UA')",
                "insert into locmst (stoloc, wh_id, arecod, stoflg, useflg) values ('I14STO', '" + WH + "', 'I14UA', 1, 1)",
                "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('I14UP', '----', '" + WH + "', 'L', 'EA')",
                "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I14UP', '----', '" + WH + "', 'I14UF', 1)",
                "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('I14UP', '----', '" + WH + "', 'I14UF', 'EA', 1)",
                "insert into invlod (lodnum, stoloc, wh_id) values ('I14UL', 'I14UPL', '" + WH + "')", "insert into invsub (subnum, lodnum) values ('I14US', 'I14UL')",
                "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref, ship_line_id) values ('I14UD', 'I14US', 'I14UP', '----', 3, 'A', 'I14UW', 'I14SL')",
                "insert into pckwrk_hdr (wrkref, wrktyp, appqty, pckqty, pcksts, wh_id) values ('I14UW', 'P', 3, 3, 'C', '" + WH + "')");
            try {
                // the picked load unpicked whole onto the device, which is then at its load limit (1): the putaway options,
                // directed (1): the load is deposited at the location allocated to it, then the unpick asks the next; an unknown
                // option (refused), then sorted (3): the load's identifier moves to its detail, which is allocated and deposited
                String out = fromStart("UNDIR_UNPICK\nI14UL\nN\n\n\n\n" + option + "\nI14STO\n\nI14UL\n");
                shows(out, "stsIdentifierUnpicked", "optdsc1: Directed", "optdsc3: Sorted", "[DEPOSIT_A]");
                assertTrue(out, out.lastIndexOf("[UNDIR_UNPICK]") > out.lastIndexOf("[DEPOSIT_A]") && !out.contains("[LABEL_LOAD]"));
                assertTrue(out, !out.contains("errProducePalletLabel") && !out.contains("errAllocateLoc"));
                assertEquals("I14STO", first("select stoloc from invlod where lodnum = 'I14UL'"));
                assertEquals(option.equals("1") ? "I14STO L 3" : "I14STO D 3", first("select m.stoloc || ' ' || m.lodlvl || ' ' || d.untqty"
                    + " from invmov m, invdtl d where m.lodnum = 'I14UL' and d.dtlnum = decode(m.lodlvl, 'D', 'I14UL', 'I14UD')"));
                assertTrue(out, option.equals("1") || out.contains("errInvalidOption"));
            }
            finally {
                sql(rows);
            }
        }
    }

    @Test
    public void putawayLoadWithoutReceiptGoesToIdentify() throws Exception {
        String out = new Term("\n\n").var("PUTAWAY_LOAD.lodnum", "I14L1").open("PUTAWAY_LOAD");
        assertTrue(out, out.contains("[IDENTIFY_LOAD]"));
    }

    @Test
    public void putstoreCartonCompleteClosesCarton() throws Exception {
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

package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.wmd.mtfutil.CValidateAssetsUtil;

/**
 * Screens LPN_COUNT .. LOOK_WORK. Most of them stop at a product operation that is not
 * rebuilt; their tests show what the screen does up to there.
 */
public class ScreensLaToLoTest extends ScreensLtoPBase {

    @Before
    public void rows() throws Exception {
        sql("delete from invlod where lodnum like 'I14%'", "delete from invsub where lodnum like 'I14%'",
            "delete from invdtl where subnum like 'I14%'", "delete from locmst where stoloc like 'I14%'",
            "delete from device_context where devcod = 'I14DEV'", "delete from aremst where arecod = 'I14ARE'",
            "insert into aremst (arecod, wh_id, loccod) values ('I14ARE', '" + WH + "', 'P')",
            "insert into locmst (stoloc, wh_id, arecod, locsts, maxqvl) values ('I14LOC', '" + WH + "', 'I14ARE', 'I14S', 40)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14L1', 'I14LOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I14L1', 'I14S1')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('I14S1', 'I14D1', 'I14P1', '----', 5)",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('I14S1', 'I14D2', 'I14P2', '----', 7)");
    }

    @Test
    public void lpnCountShowsLocationAndRejectsUnknownIdentifier() throws Exception {
        String out = new Term("I14NOID\n").var("DIR_COUNT.stoloc", "I14LOC").open("LPN_COUNT");
        assertTrue(out, out.contains("lbl_stoloc: I14LOC"));
        assertTrue(out, out.contains("errInvalidIdentifier"));
    }

    @Test
    public void lpnCountRecordsTheScannedLoads() throws Exception {
        // from DIR_COUNT (a pending count work at a load count area): the loads scanned are recorded as counted, an unknown
        // identifier as a discrepancy (counted 0); done completes the location's count
        sql("delete from cntwrk where cntbat = 'I14B'", "delete from lpncntwrk where cntbat = 'I14B'",
            "delete from wh where wh_id = '" + WH + "'", "insert into wh (wh_id) values ('" + WH + "')",
            "delete from cnttyp where cnttyp = 'I14CT'", "update aremst set lpncntflg = 1, lpncnt_area_lodlvl = 'L' where arecod = 'I14ARE'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14L2', 'I14LOC', '" + WH + "')",
            "insert into cnttyp (cnttyp, oprcod, lpncnt_oprcod, sum_retry_flg) values ('I14CT', 'I14CNT', 'LCNT', 0)",
            "insert into cntwrk (cntbat, cntgrp, stoloc, wh_id, cntsts, cnttyp) values ('I14B', 'I14G', 'I14LOC', '" + WH + "', 'R', 'I14CT')");
        sql("delete from wrkque where reqnum = '914201'",
            "insert into wrkque (reqnum, oprcod, srcloc, cntgrp, wh_id, wrksts) values ('914201', 'I14CNT', 'I14LOC', 'I14G', '" + WH + "', 'PEND')");
        Term t = new Term("I14LOC\nI14L1\nI14NOID\n\nI14L2\nF6\n\nY\nF1\nF1\n").var("INIT_POLICIES.prvfrm", "LOOK_WORK")
            .var("UNDIR_CYCLE_COUNT.process_typ", "COUNT").var("UNDIR_CYCLE_COUNT.stoloc", "I14LOC")
            .var("UNDIR_CYCLE_COUNT.cntgrp", "I14G").var("UNDIR_CYCLE_COUNT.cntbat", "I14B").var("INIT_POLICIES.cntbat", "I14B");
        t.mtf().getWrkQue().setReqNum("914201");
        t.mtf().getWrkQue().setSrcLoc("I14LOC");
        String out = t.open("DIR_COUNT");
        assertTrue(out, !out.contains("errRegisterCycleCount"));
        assertEquals(out, "2", first("select count(*) from lpncntwrk where cntbat = 'I14B' and stoloc = 'I14LOC' and counted = 1"
            + " and inval1 in ('I14L1', 'I14L2') and colnam = 'lodnum'"));
        assertEquals("0", first("select counted from lpncntwrk where cntbat = 'I14B' and inval1 = 'I14NOID'"));
        shows(out, "[LPN_COUNT]", "errInvalidIdentifier", "[CYCLE_COUNT_COMPLETE]");
        assertEquals("C", first("select cntsts from cntwrk where cntbat = 'I14B'"));
    }

    @Test
    public void manualCountOfALoadCountAreaCountsItsLoadsOnLpnCount() throws Exception {
        sql("delete from cntwrk where cnttyp = 'MAN' and stoloc = 'I14LOC'", "delete from lpncntwrk where stoloc = 'I14LOC'",
            "delete from cnttyp where cnttyp = 'MAN'", "insert into cnttyp (cnttyp, dtl_flg, end_loc_cnt, lpncnt_oprcod) values ('MAN', 0, 0, 'LCNT')",
            "update aremst set lpncntflg = 1, lpncnt_area_lodlvl = 'L' where arecod = 'I14ARE'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14L2', 'I14LOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I14L2', 'I14S2')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('I14S2', 'I14D3', 'I14P1', '----', 4)");
        // from UNDIR_MAN_COUNT at the location: both loads scanned, then done
        String out = new Term("I14LOC\nI14L1\nI14L2\nF6\n").open("UNDIR_MAN_COUNT");
        shows(out, "[LPN_COUNT]");
        assertEquals(out, "2", first("select count(*) from lpncntwrk where stoloc = 'I14LOC' and counted = 1 and cntsts = 'C'"
            + " and inval1 in ('I14L1', 'I14L2')"));
        assertEquals("C", first("select cntsts from cntwrk where cnttyp = 'MAN' and stoloc = 'I14LOC'"));
    }

    @Test
    public void labelIdentifiedGoesToTheFormAfterLabelling() throws Exception {
        // label printing off: straight on to the form named to follow the label
        String out = new Term("\n").var("INIT_POLICIES.idlbl", "N")
                .var("IDENTIFY_LOAD.frmaftlbl", "LOCATION_DISPLAY").open("LABEL_IDENTIFIED");
        assertTrue(out, out.contains("[LOCATION_DISPLAY]"));
        // labels on: the load's label on the device, then its verification; an unknown load gets no label
        sql("delete from devmst where devcod = 'I14DEV'", "insert into devmst (devcod, wh_id) values ('I14DEV', '" + WH + "')");
        out = new Term("\n").var("INIT_POLICIES.idlbl", "Y").var("IDENTIFY_LOAD.lodnum", "I14L1")
                .var("IDENTIFY_LOAD.frmaftlbl", "LOCATION_DISPLAY").open("LABEL_IDENTIFIED");
        assertTrue(out, out.contains("stsProducePalletLabel") && !out.contains("errProducePalletLabel"));
        shows(out, "[LABEL_LOAD]", "lodnum: I14L1");
        out = new Term("\n").var("INIT_POLICIES.idlbl", "Y").var("IDENTIFY_LOAD.lodnum", "I14NOLOD")
                .var("IDENTIFY_LOAD.frmaftlbl", "LOCATION_DISPLAY").open("LABEL_IDENTIFIED");
        assertTrue(out, out.contains("errProducePalletLabel"));
    }

    @Test
    public void labelLoadRejectsUnknownStation() throws Exception {
        // produce pallet label is a product operation that is not rebuilt
        String out = new Term("I14NODEV\n").var("LABEL_LOAD.lodnum", "I14L1").open("LABEL_LOAD");
        assertTrue(out, out.contains("lodnum: I14L1"));
        assertTrue(out, out.contains("errInvalidStation"));
        sql("delete from devmst where devcod = 'I14PRT'", "insert into devmst (devcod, wh_id) values ('I14PRT', '" + WH + "')");
        out = new Term("I14PRT\nI14L1\n").from("PUTAWAY_LOAD").var("LABEL_LOAD.lodnum", "I14L1").open("LABEL_LOAD");
        assertTrue(out, !out.contains("errInvalidStation"));
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }

    @Test
    public void labelWrkrefWithoutWorkLogsOut() throws Exception {
        // get rf work work reference is not rebuilt: the screen logs the user out with its error
        String out = new Term("\n\n").open("LABEL_WRKREF");
        assertTrue(out, out.contains("errGetWorkWorkReference"));
        assertTrue(out, out.contains("[ERROR_LOGOUT]"));
        assertTrue(out, out.contains("errstr: errGetWorkWorkReference"));
        // two pending label works found by LOOK_WORK: each label on a station, the pick verified, the work completed
        sql("delete from pckwrk_hdr where wrkref in ('I14LW', 'I14LW2')", "delete from wrkque where wrkref in ('I14LW', 'I14LW2')",
            "delete from rf_wrk_frm where oprcod = 'I14LBL'", "delete from devmst where devcod = 'I14PRT'",
            "insert into pckwrk_hdr (wrkref, wh_id, appqty, pckqty, wrktyp) values ('I14LW', '" + WH + "', 0, 4, 'P')",
            "insert into pckwrk_hdr (wrkref, wh_id, appqty, pckqty, wrktyp) values ('I14LW2', '" + WH + "', 0, 2, 'P')",
            "insert into wrkque (reqnum, wrkref, oprcod, wh_id, wrksts, baspri, effpri) values ('9014', 'I14LW', 'I14LBL', '" + WH + "', 'PEND', 1, 1)",
            "insert into wrkque (reqnum, wrkref, oprcod, wh_id, wrksts, baspri, effpri) values ('9015', 'I14LW2', 'I14LBL', '" + WH + "', 'PEND', 1, 2)",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('I14LBL', 'LOOK_WORK', 'LABEL_WRKREF', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('I14LBL', 'LABEL_WRKREF', 'LOOK_WORK', '" + WH + "')",
            "insert into devmst (devcod, wh_id) values ('I14PRT', '" + WH + "')");
        out = new Term("I14NOPRT\n\nI14PRT\nI14LW2\n\nI14LW\nI14PRT\nI14LW2\n").open("LOOK_WORK");
        shows(out, "Label3: I14LW\n", "errProduceShipmentLabel", "errInvalidWrkref", "Label3: I14LW2");
        assertTrue(out, !out.contains("ERROR_LOGOUT"));
        assertEquals("0", first("select count(*) from wrkque where wrkref in ('I14LW', 'I14LW2')"));
        assertEquals("2", first("select count(*) from pckwrk_hdr where wrkref in ('I14LW', 'I14LW2') and lblprtdte is not null"));
    }

    @Test
    public void laborPerformanceShowsPerformanceOfUser() throws Exception {
        sql("delete from lms_act where usr_id = 'I14USR'",
            "insert into lms_act (wh_id, usr_id, begdte, enddte, goltim) values ('" + WH + "', 'I14USR', sysdate - 0.025, sysdate, 27)");
        String out = new Term("\n").open("LABOR_PERFORMANCE");
        assertTrue(out, out.contains("Label2: 75"));
        assertTrue(out, out.contains("Label3: 27 min"));
        assertTrue(out, out.contains("Label4: 36 min"));
    }

    @Test
    public void listSerialNumbersScannedListsSerialsOfItsList() throws Exception {
        String out = new Term("\n").open("LIST_SERIAL_NUMBERS_SCANNED");
        assertTrue(out, !out.contains("[LIST_SERIAL_NUMBERS_SCANNED]"));
        sql("delete from inv_ser_num where invtid like 'I14D%'",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num, ser_num_typ_id) values ('I14D1', 'D', 'I14SN1', 'I14TYP')",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num, ser_num_typ_id) values ('I14D2', 'D', 'I14SN2', 'I14TYP')");
        out = new Term("\n").from("GET_SERIAL_NUMBER").var("LIST_SERIAL_NUMBERS_SCANNED.invtid_list", "I14D1,I14D2")
                .open("LIST_SERIAL_NUMBERS_SCANNED");
        shows(out, "[LIST_SERIAL_NUMBERS_SCANNED]", "I14SN1", "I14SN2");
    }

    @Test
    public void lmsSetIndirectRejectsUnknownActivityAndWritesTheIndirectEvent() throws Exception {
        // labour management installed at the warehouse: from the menu, an unknown activity, then a break
        String lms = "delete from poldat where polcod = 'LABOR-MANAGEMENT-SYSTEM' and wh_id_tmpl = '" + WH + "'";
        sql(lms, "delete from lms_ind_wrk where wh_id = '" + WH + "'", "delete from lms_act where usr_id = 'I14USR'",
            "insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1) values ('LABOR-MANAGEMENT-SYSTEM', 'INSTALLED', 'INSTALLED', '" + WH + "', 0, 1)",
            "insert into lms_ind_wrk (wh_id, lmswrk, dsp_lmsdsc, jobcode) values ('" + WH + "', 'I14BRK', 'I14BREAK', 'J1')",
            "insert into lms_ind_wrk (wh_id, lmswrk, dsp_lmsdsc, jobcode) values ('" + WH + "', 'I14LUN', 'I14LUNCH', 'J1')");
        try {
            String out = fromStart("LMS_SET_INDIRECT\nI14ACT\n\nI14BREAK\nY\n\n");
            shows(out, "errInvalidActivity", "Label2: I14ACT", "stsLmsIndirectSent");
            assertTrue(out, !out.contains("errSendLmsIndirect"));
            assertEquals("I14BRK I14DEV", first("select lmswrk || ' ' || devcod from lms_act where usr_id = 'I14USR'"));
        }
        finally {
            sql(lms);
        }
    }

    @Test
    public void loadLtlTrailerDepositWithNothingLeftReturnsToLtlLoading() throws Exception {
        String out = new Term("\n").var("INIT_POLICIES.veh_lod_limit", "0").open("LOAD_LTL_TRLR_DEPOSIT");
        assertTrue(out, out.contains("errInvalidDockDoor"));
        assertTrue(out, out.contains("[UNDIR_LOAD_LTL]"));
    }

    @Test
    public void loadLtlTrailerWithNothingToLoadReturnsToCarrierChoice() throws Exception {
        String out = new Term("\n").var("INIT_POLICIES.veh_lod_limit", "0").open("LOAD_LTL_TRLR");
        assertTrue(out, out.contains("[UNDIR_LOAD_LTL]"));
    }

    @Test
    public void loadPickupTakesLoadOfListOntoDevice() throws Exception {
        sql("delete from aremst where arecod = 'I14PDA'", "delete from pckwrk_hdr where list_id = 'I14LST'",
            "insert into aremst (arecod, wh_id, pdflg, praflg, shpflg, rdtflg) values ('I14PDA', '" + WH + "', 1, 0, 0, 0)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I14PD', '" + WH + "', 'I14PDA')",
            "update invlod set stoloc = 'I14PD' where lodnum = 'I14L1'", "update invdtl set wrkref = 'I14W1' where subnum = 'I14S1'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14L2', 'I14PD', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I14L2', 'I14S2')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, wrkref) values ('I14S2', 'I14D3', 'I14P1', '----', 2, 'I14W2')",
            "insert into pckwrk_hdr (wrkref, list_id, wh_id, appqty, pckqty) values ('I14W1', 'I14LST', '" + WH + "', 12, 12)",
            "insert into pckwrk_hdr (wrkref, list_id, wh_id, appqty, pckqty) values ('I14W2', 'I14LST', '" + WH + "', 2, 2)");
        // an unknown load first; the first load is taken, then the one left, and the list pick goes on
        Term t = new Term("I14NOLOD\n\nI14L1\nI14L2\n").from("UNDIR_LIST_PICK").var("UNDIR_LIST_PICK.list_id", "I14LST");
        String back = null;
        try {
            t.open("LOAD_PICKUP");
        }
        catch (XFormAlreadyOnStack x) {
            back = x.getFormId();
        }
        sql("delete from pckwrk_hdr where list_id = 'I14LST'");
        assertTrue(t.out(), t.out().contains("ERROR -1403"));
        assertEquals("UNDIR_LIST_PICK", back);
        assertEquals("I14DEV", first("select stoloc from invlod where lodnum = 'I14L1'"));
        assertEquals("I14DEV", first("select stoloc from invlod where lodnum = 'I14L2'"));
    }

    @Test
    public void loadPickupBackToListPickReleasesTheListsWork() throws Exception {
        // a load of the list waits at a P&D location; the device holds the list's picks and its work
        sql("delete from aremst where arecod = 'I14PDA'", "delete from pckwrk_hdr where list_id = 'I14LST'", "delete from wrkque where reqnum = '914202'",
            "insert into aremst (arecod, wh_id, pdflg, praflg, shpflg, rdtflg) values ('I14PDA', '" + WH + "', 1, 0, 0, 0)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I14PD', '" + WH + "', 'I14PDA')",
            "update invlod set stoloc = 'I14PD' where lodnum = 'I14L1'", "update invdtl set wrkref = 'I14W1' where subnum = 'I14S1'",
            "insert into pckwrk_hdr (wrkref, list_id, wh_id, appqty, pckqty, ackdevcod) values ('I14W1', 'I14LST', '" + WH + "', 12, 12, 'I14DEV')",
            "insert into wrkque (reqnum, list_id, wh_id, wrksts, ackdevcod) values ('914202', 'I14LST', '" + WH + "', 'ACK', 'I14DEV')");
        Term t = new Term("F1\n").from("UNDIR_LIST_PICK").var("UNDIR_LIST_PICK.list_id", "I14LST");
        try {
            t.open("LOAD_PICKUP");
        }
        catch (XFormAlreadyOnStack x) {
            // the list pick below takes over
        }
        String pckdev = first("select ackdevcod from pckwrk_hdr where wrkref = 'I14W1'");
        String wrksts = first("select wrksts from wrkque where reqnum = '914202'");
        sql("delete from pckwrk_hdr where list_id = 'I14LST'", "delete from wrkque where reqnum = '914202'");
        assertEquals(t.out(), null, pckdev);
        assertEquals(t.out(), "PEND", wrksts);
    }

    @Test
    public void loadPreparationWithNothingToCorrectCompletesTheLoad() throws Exception {
        Term t = new Term("\n");
        String out = t.open("LOAD_PREPARATION");
        assertTrue(out, out.contains("hlpLodPrepProcessing"));
        assertEquals("1", t.t.getVariable("LOAD_PREPARATION.load_complete"));
    }

    @Test
    public void loadSplitDisplayDepositsLoadOnDeviceAndDetailListsIt() throws Exception {
        // a load on the device, one detail for a store whose put-to-store area does no distribution, and no work
        sql("delete from invlod where lodnum = 'I14LSL'", "delete from invsub where lodnum = 'I14LSL'",
            "delete from invdtl where subnum = 'I14LSS'", "delete from invmov where lodnum = 'I14LSD1'",
            "delete from aremst where arecod = 'I14LSA'", "delete from locmst where stoloc = 'I14LST1'",
            "delete from distro where distro_id = 'I14LSDS'", "delete from wrkque where ackdevcod = 'I14DEV' or wh_id = '" + WH + "'",
            "insert into aremst (arecod, wh_id, put_to_sto_flg, dstr_flg) values ('I14LSA', '" + WH + "', 1, 0)",
            "insert into locmst (stoloc, wh_id, arecod, trvseq) values ('I14LST1', '" + WH + "', 'I14LSA', '1')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14LSL', 'I14DEV', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I14LSL', 'I14LSS')",
            "insert into distro (distro_id, stcust, wh_id) values ('I14LSDS', 'I14CST', '" + WH + "')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, distro_id, distro_flg) values ('I14LSS', 'I14LSD1', 'I14P1', '----', 5, 'I14LSDS', 1)",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('I14LSS', 'I14LSD2', 'I14P2', '----', 7)",
            "insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('I14LSD1', 'D', 1, 'I14LST1', '" + WH + "')");
        // LOOK_WORK's deposit key: the load is deposited (DEPOSIT_A, a screen of the product; an unknown location refused),
        // then the device is empty and the flow goes back to LOOK_WORK
        Term t = new Term("F6\nI14NOLOC\n\nI14LST1\nF4\n");
        String out = t.open("LOOK_WORK");
        shows(out, "errInvalidLocation");
        assertTrue(out, out.lastIndexOf("[LOOK_WORK]") > out.indexOf("[DEPOSIT_A]") && !out.contains("[LOAD_SPLIT_DISPLAY]"));
        assertEquals("I14LST1", first("select stoloc from invlod where lodnum = 'I14LSL'"));
    }

    @Test
    public void loadSplitDisplayOfAMixedPartLoadOpensItsDetailList() throws Exception {
        // a load on the device with two parts, both distributed to one store of a put-to-store area without distribution
        String[] rows = mixedDistributedLoad(WH, "I14LS", "I14DEV", "I14P1", "I14P2");
        try {
            // sign-in recovery: the deposit refuses an unknown location and is declined; the split display shows the load
            // with no part (mixed), going on lists its details, then the load is deposited and the menu follows
            String out = fromStart("\nI14NOLOC\n\n\n\n\nI14LST1\n");
            shows(out, "errInvalidLocation", "[LOAD_SPLIT_DISPLAY]", "Label3: I14LSL", "[LOAD_SPLIT_DTL_DISPLAY]", "I14P1/---- 5 I14LSS",
                "I14P2/---- 6 I14LSS");
            assertTrue(out, out.indexOf("[UNDIR_MENU]") > out.lastIndexOf("[DEPOSIT_A]") && out.lastIndexOf("[DEPOSIT_A]") > out.indexOf("[LOAD_SPLIT_DTL_DISPLAY]"));
            assertEquals("I14LST1", first("select stoloc from invlod where lodnum = 'I14LSL'"));
        }
        finally {
            sql(rows);
        }
    }

    @Test
    public void putawayOfALoadTwoCrossDockNeedsTakeOpensTheSplitDisplayAndItsDetailList() throws Exception {
        // cross-docking installed; two open cross-dock needs of the part, at two doors; the device is a location of an RDT area
        String[] rows = {"delete from aremst where arecod in ('I14XRD', 'I14XRA')", "delete from locmst where stoloc in ('I14DEV', 'I14XRCV', 'I14XD1', 'I14XD2')",
            "delete from prtmst where prtnum = 'I14XP'", "delete from prtftp where prtnum = 'I14XP'", "delete from prtftp_dtl where prtnum = 'I14XP'",
            "delete from poldat where polcod = 'CROSS-DOCKING' and wh_id_tmpl = '" + WH + "'", "delete from xdkwrk where xdkref like 'I14XK_'",
            "delete from invsub where subnum in (select subnum from invdtl where prtnum = 'I14XP')", "delete from invdtl where prtnum = 'I14XP'",
            "delete from invlod where stoloc in ('I14DEV', 'I14XRCV', 'I14XD1', 'I14XD2')"};
        sql(rows);
        sql("insert into aremst (arecod, wh_id, rdtflg) values ('I14XRD', '" + WH + "', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I14DEV', '" + WH + "', 'I14XRD')",
            "insert into aremst (arecod, wh_id, rcvwo_non_fwiflg) values ('I14XRA', '" + WH + "', 1)",
            "insert into locmst (stoloc, wh_id, arecod, stoflg, useflg) values ('I14XRCV', '" + WH + "', 'I14XRA', 1, 1)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom, rcvsts, lodlvl) values ('I14XP', '----', '" + WH + "', 'EA', 'A', 'L')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I14XP', '----', '" + WH + "', 'I14XF', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl, pal_flg) values ('I14XP', '----', '" + WH + "', 'I14XF', 'EA', 1, 0, 0)",
            "insert into poldat (polcod, polvar, polval, wh_id_tmpl, rtnum1) values ('CROSS-DOCKING', 'INSTALLED', 'INSTALLED', '" + WH + "', 1)");
        for (int i = 1; i <= 2; i++) {
            sql("insert into locmst (stoloc, wh_id, arecod, stoflg, useflg) values ('I14XD" + i + "', '" + WH + "', 'I14XRA', 1, 1)",
                "insert into xdkwrk (xdkref, ship_line_id, ship_id, wh_id, prtnum, prt_client_id, pckqty, dstloc) values ('I14XK" + i
                    + "', 'I14XSL" + i + "', 'I14XSH', '" + WH + "', 'I14XP', '----', " + (i * 2 + 2) + ", 'I14XD" + i + "')");
        }
        try {
            // 10 received without order and put away directed: the needs take 4 and 6 of the load, which is split at the device;
            // the detail key lists the load, then the second split load shows
            String out = fromStart("RECEIVE_WITHOUT_ORDER\nI14XRCV\nI14XP\n10\nEA\n\n\nI14RC\nY\nF6\n1\nF4\n\n\n");
            shows(out, "[LOAD_SPLIT_DISPLAY]", "Label4: I14XD1", "Label6: 4", "[LOAD_SPLIT_DTL_DISPLAY]", "I14XP/---- 10", "Label4: I14XD2", "Label6: 6");
        }
        finally {
            sql(rows);
        }
    }

    @Test
    public void loadPreparationPutsPickedLoadOnAnotherAssetType() throws Exception {
        // the order line of the load's pick asks for a pallet; the load has none: trailer loading runs the preparation
        String[] rows = {"delete from asset_typ where asset_typ in ('I14PAL', 'I14TOTE')", "delete from ord_line where ordnum = 'I14ORD'",
            "delete from pckwrk_hdr where wrkref = 'I14LPW'", "delete from pckwrk_dtl where wrkref = 'I14LPW'"};
        sql(rows);
        sql("insert into asset_typ (asset_cat, asset_typ, ser_flg) values ('INV', 'I14PAL', 0)",
            "insert into asset_typ (asset_cat, asset_typ, ser_flg) values ('INV', 'I14TOTE', 0)",
            "insert into ord_line (ordnum, client_id, ordlin, ordsln, wh_id, asset_typ) values ('I14ORD', '----', '10', '0', '" + WH + "', 'I14PAL')",
            "insert into pckwrk_hdr (wrkref, client_id, wh_id) values ('I14LPW', '----', '" + WH + "')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, ordnum, ordlin, ordsln, client_id) values ('I14LPW', 'I14LPWD', 'I14ORD', '10', '0', '----')",
            "update invdtl set wrkref = 'I14LPW' where subnum = 'I14S1'");
        try {
            // the suggested pallet is declined; an unknown type is refused, then the tote is taken
            Term t = new Term("\nN\nI14CRATE\nI14TOTE\nF6\n").var("INIT_POLICIES.inventory_asset_cat_enabled", "1");
            try {
                CValidateAssetsUtil.validateAssets(t.t, WH, "I14L1");
            }
            catch (Error endOfInput) {
                // the terminal ends the run at the end of the input
            }
            shows(t.out(), "lblAssetTransfer: I14PAL", "errInvalidAssetTyp");
            assertEquals("I14TOTE", first("select asset_typ from invlod where lodnum = 'I14L1'"));
        }
        finally {
            sql(rows);
        }
    }

    /** Two loads (I14L1, I14L2) on the device, shipping on a stop of trailer I14T at door I14DOOR. */
    private static void loadsForTrailerOnDevice() throws Exception {
        String w = "', '" + WH + "'";
        sql("delete from trlr where trlr_id = 'I14T'", "delete from car_move where car_move_id = 'I14CM'",
            "delete from stop where stop_id = 'I14ST'", "delete from shipment where ship_id = 'I14SH'",
            "delete from shipment_line where ship_id = 'I14SH'", "delete from pckwrk_hdr where wrkref like 'I14DW%'",
            "delete from pckwrk_dtl where wrkref like 'I14DW%'", "delete from pckmov where cmbcod = 'I14C'",
            "insert into wh (wh_id) select '" + WH + "' from dual where not exists (select 1 from wh where wh_id = '" + WH + "')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I14DEV" + w + ", 'I14ARE')",
            "delete from aremst where arecod = 'I14DCK'", "insert into aremst (arecod, wh_id, shp_dck_flg) values ('I14DCK" + w + ", 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I14DOOR" + w + ", 'I14DCK')",
            "insert into trlr (trlr_id, trlr_num, yard_loc, stoloc, carcod, trlr_cod, yard_loc_wh_id) values ('I14T', 'I14TN', 'I14DOOR', 'I14DOOR', 'I14CAR', 'SHIP" + w + ")",
            "insert into car_move (car_move_id, trlr_id, wh_id) values ('I14CM', 'I14T" + w + ")",
            "insert into stop (stop_id, car_move_id) values ('I14ST', 'I14CM')",
            "insert into shipment (ship_id, wh_id, stop_id) values ('I14SH" + w + ", 'I14ST')",
            "insert into shipment_line (ship_id, ship_line_id, wh_id) values ('I14SH', 'I14SL" + w + ")",
            "insert into pckmov (cmbcod, seqnum, stoloc, wh_id) values ('I14C', 1, 'I14STG" + w + ")",
            "update invlod set stoloc = 'I14DEV' where lodnum = 'I14L1'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14L2', 'I14DEV" + w + ")",
            "insert into invsub (lodnum, subnum) values ('I14L2', 'I14S2')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('I14S2', 'I14D3', 'I14P1', '----', 2)");
        for (int i = 1; i <= 3; i++) {
            sql("update invdtl set ship_line_id = 'I14SL', wrkref = 'I14DW" + i + "' where dtlnum = 'I14D" + i + "'",
                "insert into pckwrk_hdr (wrkref, cmbcod, wh_id, pallet_load_seq) values ('I14DW" + i + "', 'I14C" + w + ", " + i + ")",
                "insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_line_id) values ('I14DW" + i + "', 'I14DW" + i + "D', 'I14SL')");
        }
    }

    @Test
    public void loadTrailerDepositLoadsScannedLoadOntoTrailer() throws Exception {
        loadsForTrailerOnDevice();
        // the first load on the device is shown; its scan loads it onto the trailer and the next one is shown
        String out = new Term("I14DOOR\nI14L1\n").open("LOAD_TRLR_DEPOSIT");
        shows(out, "LabelLodnum: I14L1", "LabelLodnum: I14L2");
        assertEquals("I14T", first("select stoloc from invlod where lodnum = 'I14L1'"));
        assertEquals("I14DEV", first("select stoloc from invlod where lodnum = 'I14L2'"));
    }

    @Test
    public void loadTrailerDepositOverridesPalletPositionOfTheLoad() throws Exception {
        // pallet control: the first load's picks are planned at position I14POS1 (side L, row 1); the trailer plan has I14POS2
        loadsForTrailerOnDevice();
        sql("delete from palletctl_pallet_pos_component where pallet_pos like 'I14%'", "delete from trlr_plan where trlr_plan_id = 'I14TP'",
            "delete from trlr_plan_line where trlr_plan_id = 'I14TP'", "update pckwrk_hdr set pallet_pos = 'I14POS1' where wrkref = 'I14DW1'",
            "insert into palletctl_pallet_pos_component (pallet_pos, trlr_side, row, height, orientation) values ('I14POS1', 'L', '1', 1, 'N')",
            "insert into palletctl_pallet_pos_component (pallet_pos, trlr_side, row, height, orientation) values ('I14POS2', 'R', '2', 1, 'N')",
            "insert into trlr_plan (trlr_plan_id, trlr_id, wh_id) values ('I14TP', 'I14T', '" + WH + "')",
            "insert into trlr_plan_line (trlr_plan_id, trlr_plan_line_id, pallet_pos_pctl) values ('I14TP', '1', 'I14POS2')",
            "delete from poldat where polcod = 'PALLETCTL' and wh_id_tmpl = '" + WH + "'",
            "insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1) values ('PALLETCTL', 'INSTALLED', 'INSTALLED', '" + WH + "', 0, 1)");
        // F8 opens OVERRIDE_PAL: height 1, side R, row 2, orientation N name I14POS2; the load then goes onto the trailer there
        String out = new Term("I14DOOR\nF8\n1\nR\n2\nN\nI14OVR\nI14L1\n").var("global.directed_mode", "Y")
            .var("INIT_POLICIES.ispalletctlinstalled", "1").open("LOAD_TRLR_DEPOSIT");
        sql("delete from poldat where polcod = 'PALLETCTL' and wh_id_tmpl = '" + WH + "'");
        shows(out, "LabelPalSlot: I14POS1", "[OVERRIDE_PAL]", "LabelPalSlot: I14POS2", "LabelLodnum: I14L2");
        assertEquals("I14POS2", first("select pallet_pos from pckwrk_hdr where wrkref = 'I14DW1'"));
        assertEquals("I14T", first("select stoloc from invlod where lodnum = 'I14L1'"));
    }

    @Test
    public void loadLtlTrailerDepositAssignsScannedLoadToTrailerAtDockAndLoadsIt() throws Exception {
        loadsForTrailerOnDevice();
        String out = new Term("I14DOOR\nI14L1\n").var("INIT_POLICIES.veh_lod_limit", "0")
                .var("LOAD_LTL_TRLR.carcod", "I14CAR").open("LOAD_LTL_TRLR_DEPOSIT");
        shows(out, "LabelLodnum: I14L1", "LabelLodnum: I14L2");
        assertEquals("I14T", first("select stoloc from invlod where lodnum = 'I14L1'"));
        assertEquals("I14DEV", first("select stoloc from invlod where lodnum = 'I14L2'"));
    }

    @Test
    public void loadTrailerWithAStagedLoadWithoutPickMovesSaysItIsNotReadyAndDepositsIt() throws Exception {
        String w = "', '" + WH + "'";
        String[] rows = {"delete from aremst where arecod in ('I14XDA', 'I14XSA')", "delete from locmst where stoloc in ('I14XD', 'I14XSB')",
            "delete from trlr where trlr_id = 'I14XT'", "delete from car_move where car_move_id = 'I14XCM'", "delete from stop where stop_id = 'I14XS'",
            "delete from shipment where ship_id = 'I14XSH'", "delete from shipment_line where ship_id = 'I14XSH'",
            "delete from invdtl where dtlnum = 'I14XDT'", "delete from invsub where subnum = 'I14XSS'", "delete from invlod where lodnum = 'I14XL' or stoloc = 'I14DEV'"};
        sql(rows);
        sql("insert into aremst (arecod, wh_id, bldg_id, shp_dck_flg) values ('I14XDA" + w + ", 'B1', 1)",
            "insert into aremst (arecod, wh_id, bldg_id, stgflg) values ('I14XSA" + w + ", 'B1', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I14XD" + w + ", 'I14XDA')", "insert into locmst (stoloc, wh_id, arecod) values ('I14XSB" + w + ", 'I14XSA')",
            "insert into trlr (trlr_id, yard_loc, yard_loc_wh_id, trlr_cod, trlr_stat, carcod) values ('I14XT', 'I14XD" + w + ", 'SHIP', 'O', 'I14CAR')",
            "insert into car_move (car_move_id, trlr_id, carcod) values ('I14XCM', 'I14XT', 'I14CAR')",
            "insert into stop (stop_id, car_move_id, stop_seq, stop_cmpl_flg) values ('I14XS', 'I14XCM', 1, 0)",
            "insert into shipment (ship_id, wh_id, stop_id, shpsts, stgdte) values ('I14XSH" + w + ", 'I14XS', 'S', sysdate)",
            "insert into shipment_line (ship_id, ship_line_id, wh_id) values ('I14XSH', 'I14XSL" + w + ")",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14XL', 'I14XSB" + w + ")", "insert into invsub (subnum, lodnum) values ('I14XSS', 'I14XL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, ship_line_id) values ('I14XDT', 'I14XSS', 'I14P1', '----', 2, 'A', 'I14XSL')");
        try {
            // an unknown carrier move (refused), then the move: its stop's staged load taken onto the device has no pick
            // moves, so there is nothing to deposit on the trailer: not ready to load, and the load is deposited back
            String out = fromStart("UNDIR_LOAD_TRAILER\n\nI14NOCM\n\nI14XCM\n\nI14XL\n\n\nI14XSB\n");
            shows(out, "errInvalidCarMoveId", "stgln0: I14XSB", "errAddInvExistsNotReadyToLoad", "[DEPOSIT_A]");
            assertEquals("I14XSB", first("select stoloc from invlod where lodnum = 'I14XL'"));
        }
        finally {
            sql(rows);
        }
    }

    @Test
    public void locationDisplayShowsStatusUnitsAndPartOfTheLocation() throws Exception {
        // I14LOC (status I14S) holds 5 of I14P1 and 7 of I14P2, and a pick still takes 3 from it; I14LOC2 holds 25 of I14P1
        sql("delete from dscmst where colnam = 'locsts' and colval = 'I14S'", "delete from pckwrk_hdr where wrkref = 'I14LDW'",
            "insert into dscmst (colnam, colval, locale_id, short_dsc) values ('locsts', 'I14S', 'US_ENGLISH', 'I14FULL')",
            "insert into pckwrk_hdr (wrkref, wh_id, srcloc, prtnum, prt_client_id, pckqty, appqty, wrktyp) values ('I14LDW', '" + WH + "', 'I14LOC', 'I14P1', '----', 3, 0, 'P')",
            "insert into locmst (stoloc, wh_id, arecod, locsts) values ('I14LOC2', '" + WH + "', 'I14ARE', 'I14S')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14L3', 'I14LOC2', '" + WH + "')", "insert into invsub (lodnum, subnum) values ('I14L3', 'I14S3')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('I14S3', 'I14D4', 'I14P1', '----', 25)");
        String out = fromStart("LOCATION_DISPLAY\nI14NOLOC\n\nI14LOC\n\nI14LOC2\n");
        sql("delete from pckwrk_hdr where wrkref = 'I14LDW'");
        shows(out, "errInvalidLocnum", "lblStoLoc: I14LOC", "lblLocCod: P", "lblLocSts: I14FULL", "lblMaxQvl: 40", "lblUntQty: 12", "lblComQty: 3",
            "lblStoLoc: I14LOC2", "lblUntQty: 25", "lblPrtNum: I14P1");
    }

    @Test
    public void logoutSignsOffAndLoggedOutReturnsToLogin() throws Exception {
        String out = new Term("Y\n\n\n").open("LOGOUT_FORM");
        assertTrue(out, out.contains("[LOGGEDOUT_FORM]"));
        assertTrue(out, out.contains("stsLoggedOff"));
        assertTrue(out, out.contains("[LOGIN_FORM]"));
    }

    @Test
    public void logoutWithLoadOnDeviceOffersToDepositIt() throws Exception {
        sql("update invlod set stoloc = 'I14DEV' where lodnum = 'I14L1'");
        String out = new Term("Y\n\n\n").open("LOGOUT_FORM");
        assertTrue(out, out.contains("errRFHasInventory"));
        assertTrue(out, out.contains("[LOAD_SPLIT_DISPLAY]"));
        // no distribution on the load (no put-to-store skip count yet): on to deposit it
        assertTrue(out, out.contains("[DEPOSIT_A]"));
        // declining the logout stays signed in
        out = new Term("N\n").open("LOGOUT_FORM");
        assertTrue(out, !out.contains("[LOGGEDOUT_FORM]"));
    }

    @Test
    public void lookWorkDepositKeyGoesToDeposit() throws Exception {
        // the load split finds no distribution to deposit: straight on to the deposit
        String out = new Term("F6\n").open("LOOK_WORK");
        assertTrue(out, out.contains("[LOOK_WORK]"));
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }
}

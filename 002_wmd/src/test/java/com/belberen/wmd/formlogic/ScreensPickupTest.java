package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.belberen.mtf.exceptions.XFormAlreadyOnStack;

/** Screens PICKUP_A and PICKUP_B, opened from the directed work screen as LOOK_WORK opens them. */
public class ScreensPickupTest extends ScreensLtoPBase {

    /** A terminal with LOOK_WORK below the pickup screen, as when LOOK_WORK runs the next work form. */
    private static Term fromLookWork(String input) throws Exception {
        return new Term(input).from("LOOK_WORK");
    }

    /** The picked loads leave the device, as the other screens of the group expect it empty. */
    @After
    public void emptyTheDevice() throws Exception {
        sql("delete from invdtl where subnum in (select s.subnum from invsub s, invlod l where s.lodnum = l.lodnum and l.stoloc = 'I14DEV')",
            "delete from invsub where lodnum in (select lodnum from invlod where stoloc = 'I14DEV')",
            "delete from invlod where stoloc = 'I14DEV'");
    }

    @Test
    public void pickupAAsksForLoadAndStopsAtItsValidation() throws Exception {
        String out = fromLookWork("I14L1\n\n").open("PICKUP_A");
        assertTrue(out, out.contains("[PICKUP_A]"));
        assertTrue(out, out.contains("> lodnum: "));
        assertTrue(out, !out.contains("Command not found: validate inventory recoverable"));
    }

    @Test
    public void pickupALocationKeyOpensLocationDisplay() throws Exception {
        String out = fromLookWork("F3\n").open("PICKUP_A");
        assertTrue(out, out.contains("[LOCATION_DISPLAY]"));
    }

    @Test
    public void pickupBGoesPastSubloadLabelAndOutboundServiceChecks() throws Exception {
        // no sub-load labels to confirm and no outbound service: on to the pick's move (not rebuilt)
        Term t = fromLookWork("\n");
        t.open("PICKUP_B");
        String err = String.valueOf(t.t.getSession().getGlobalMocaException());
        assertTrue(err, !err.contains("check for confirm subucc") && !err.contains("validate rf outbound service allowed"));
    }

    @Test
    public void pickupAPicksDirectedPickOntoDevice() throws Exception {
        // the directed pick (wrkque row of the pick) as DIR_PICKUP hands it on through LOCATION_DISPLAY
        sql("delete from pckwrk_hdr where wrkref = 'I14PW1'", "delete from wrkque where reqnum = '914251'",
            "delete from pckmov where cmbcod = 'I14CMB'", "delete from locmst where stoloc in ('I14PSRC', 'I14DEV')",
            "delete from prtmst where prtnum = 'I14PP1'", "delete from invdtl where prtnum = 'I14PP1'",
            "delete from invsub where lodnum in (select lodnum from invlod where stoloc in ('I14PSRC', 'I14DEV'))",
            "delete from invlod where stoloc in ('I14PSRC', 'I14DEV')",
            "insert into pckwrk_hdr (pcksts, wrkref, cmbcod, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id)"
                + " values ('R', 'I14PW1', 'I14CMB', 'I14PSRC', 'I14PP1', '----', 0, 4, 'P', '" + WH + "')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts) values ('914251', 'PCK', 'I14PW1', 'I14PSRC', '" + WH + "', 'ACK')",
            "insert into pckmov (cmbcod, seqnum, stoloc) values ('I14CMB', 1, 'I14PDST')", "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_A', 'LOOK_WORK', '" + WH + "')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('I14PP1', '----', '" + WH + "', 'D', 'EA')",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('I14PSRC', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('I14DEV', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14PL1', 'I14PSRC', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I14PS1', 'I14PL1')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I14PD1', 'I14PS1', 'I14PP1', '----', 10, 'A')");
        // a location other than the pick's is refused (I14DEV), then the pick's
        Term t = new Term("I14PL1\nI14DEV\n\nI14PSRC\nI14PP1\n4\nEA\n\n\n\n\nF1\nF1\nF1\nF1\nF1\nF1\n").from("LOCATION_DISPLAY")
                .var("LOCATION_DISPLAY.wrkref", "I14PW1").var("global.directed_mode", "Y");
        t.mtf().getWrkQue().setReqNum("914251");
        t.mtf().getWrkQue().setOprCod("PCK");
        t.mtf().getWrkQue().setWrkRef("I14PW1");
        String out = t.open("PICKUP_A");
        shows(out, "errInvalidLocnum", "dspqty: 4", "dspuom: EA", "[LOOK_WORK]");
        assertEquals("4", first("select appqty from pckwrk_hdr where wrkref = 'I14PW1'"));
        assertEquals("4", first("select d.untqty from invlod l, invsub s, invdtl d where l.stoloc = 'I14DEV' and s.lodnum = l.lodnum"
            + " and d.subnum = s.subnum and d.wrkref = 'I14PW1'"));
        assertEquals("6", first("select untqty from invdtl where dtlnum = 'I14PD1'"));
    }

    @Test
    public void pickupAFromLookWorkPicksThePendingPickWork() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'I14PW4'", "delete from wrkque where reqnum = '914254'",
            "delete from locmst where stoloc in ('I14PSR4', 'I14DEV')", "delete from prtmst where prtnum = 'I14PP4'",
            "delete from invdtl where prtnum = 'I14PP4'", "delete from invsub where lodnum = 'I14PL4'", "delete from invlod where lodnum = 'I14PL4'",
            "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_A', 'LOOK_WORK', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id)"
                + " values ('R', 'I14PW4', 'I14PSR4', 'I14PP4', '----', 0, 2, 'P', '" + WH + "')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('914254', 'PCK', 'I14PW4', 'I14PSR4', '" + WH + "', 'PEND', 1)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('I14PP4', '----', '" + WH + "', 'D', 'EA')",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('I14PSR4', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('I14DEV', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14PL4', 'I14PSR4', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I14PS4', 'I14PL4')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I14PD4', 'I14PS4', 'I14PP4', '----', 5, 'A')");
        // LOOK_WORK finds the work, DIR_PICKUP is acknowledged, then the pick (load, location, part, quantity, unit)
        String out = new Term("\nI14PL4\nI14PSR4\nI14PP4\n2\nEA\n\n").var("INIT_POLICIES.timerlength", "600").open("LOOK_WORK");
        shows(out, "[DIR_PICKUP]", "[PICKUP_A]", "dspqty: 2");
        assertEquals("2", first("select appqty from pckwrk_hdr where wrkref = 'I14PW4'"));
        assertEquals("2", first("select d.untqty from invlod l, invsub s, invdtl d where l.stoloc = 'I14DEV' and s.lodnum = l.lodnum"
            + " and d.subnum = s.subnum and d.wrkref = 'I14PW4'"));
        assertEquals("0", first("select count(*) from wrkque where reqnum = '914254'"));
    }

    @Test
    public void lookWorkUnderPalletControlGivesThePendingPickWork() throws Exception {
        sql("delete from poldat where polcod = 'PALLETCTL' and wh_id_tmpl = '" + WH + "'", "delete from car_move_usr where usr_id = 'I14USR'",
            "delete from stop where stop_id = 'I14STP'", "delete from shipment where ship_id = 'I14SH'",
            "delete from pckwrk_dtl where wrkref = 'I14PW7'", "delete from pckwrk_hdr where wrkref = 'I14PW7'", "delete from wrkque where reqnum = '914257'",
            "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1) values ('PALLETCTL', 'INSTALLED', 'INSTALLED', '" + WH + "', 0, 1)",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id)"
                + " values ('R', 'I14PW7', 'I14PSR7', 'I14PP7', '----', 0, 2, 'P', '" + WH + "')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_id, pckqty, appqty) values ('I14PW7', 'I14PW7D', 'I14SH', 2, 0)",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('914257', 'PCK', 'I14PW7', 'I14PSR7', '" + WH + "', 'PEND', 1)",
            // the user loads a trailer whose pick is not done yet
            "insert into shipment (ship_id, stop_id) values ('I14SH', 'I14STP')", "insert into stop (stop_id, car_move_id) values ('I14STP', 'I14CM')",
            "insert into car_move_usr (car_move_id, usr_id) values ('I14CM', 'I14USR')");
        // pallet control installed: LOOK_WORK looks at the user's trailer first, then gives the pending pick (DIR_PICKUP, then PICKUP_A)
        String out = new Term("\n").var("INIT_POLICIES.timerlength", "600").var("INIT_POLICIES.ispalletctlinstalled", "1").open("LOOK_WORK");
        sql("delete from poldat where polcod = 'PALLETCTL' and wh_id_tmpl = '" + WH + "'", "delete from car_move_usr where usr_id = 'I14USR'");
        shows(out, "[DIR_PICKUP]", "Label2: I14PSR7", "[PICKUP_A]");
        assertEquals("ACK I14DEV", first("select wrksts || ' ' || ackdevcod from wrkque where reqnum = '914257'"));
    }

    @Test
    public void pickupAGoesOnAfterSerialCaptureOfTheDetail() throws Exception {
        sql("delete from pckwrk_hdr where wrkref in ('I14PW5', 'I14PW5B')", "delete from wrkque where reqnum in ('914255', '914265')",
            "delete from locmst where stoloc in ('I14PSR5', 'I14DEV')", "delete from prtmst where prtnum = 'I14PP5'",
            "delete from prt_ser_typ where prtnum = 'I14PP5'", "delete from inv_ser_num where ser_num like 'I14SN%'",
            "delete from invdtl where prtnum = 'I14PP5'", "delete from invsub where lodnum = 'I14PL5'", "delete from invlod where lodnum = 'I14PL5'",
            "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_A', 'LOOK_WORK', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id)"
                + " values ('R', 'I14PW5', 'I14PSR5', 'I14PP5', '----', 0, 2, 'P', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id)"
                + " values ('R', 'I14PW5B', 'I14PSR5', 'I14PP5', '----', 0, 1, 'P', '" + WH + "')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('914255', 'PCK', 'I14PW5', 'I14PSR5', '" + WH + "', 'PEND', 1)",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('914265', 'PCK', 'I14PW5B', 'I14PSR5', '" + WH + "', 'PEND', 2)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom, ser_lvl) values ('I14PP5', '----', '" + WH + "', 'D', 'EA', 'D')",
            "insert into prt_ser_typ (prtnum, prt_client_id, ser_num_typ_id, ser_msk) values ('I14PP5', '----', 'I14SNT', 'I14SN#')",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('I14PSR5', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('I14DEV', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14PL5', 'I14PSR5', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I14PS5', 'I14PL5')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I14PD5', 'I14PS5', 'I14PP5', '----', 5, 'A')");
        // a pick of two units of a part serialised by detail asks two serial numbers (GET_SERIAL_NUMBER), then the pick goes on;
        // the next pick from the same location captures its own serial number
        String out = new Term("\nI14PL5\nI14PSR5\nI14PP5\n2\nEA\n\nI14SN1\nI14SN2\n\nI14PL5\nI14PSR5\nI14PP5\n1\nEA\n\nI14SN3\n")
            .var("INIT_POLICIES.timerlength", "600").open("LOOK_WORK");
        shows(out.substring(out.indexOf("[GET_SERIAL_NUMBER]")), "capture_count: 2 lblOf 2", "stsProcessing", "[LOOK_WORK]");
        assertTrue(out, !out.contains("[CNFRM_SERIAL_NUMBER]"));
        assertEquals("0", first("select count(*) from wrkque where reqnum in ('914255', '914265')"));
        // each serial number is on the detail moved onto the device by its pick
        String onDevice = "select listagg(n.ser_num, ' ') within group (order by n.ser_num) from invlod l, invsub s, invdtl d, inv_ser_num n"
            + " where l.stoloc = 'I14DEV' and s.lodnum = l.lodnum and d.subnum = s.subnum and n.invtid = d.dtlnum and n.ser_lvl = 'D' and d.wrkref = ";
        assertEquals("I14SN1 I14SN2", first(onDevice + "'I14PW5' and d.untqty = 2"));
        assertEquals("I14SN3", first(onDevice + "'I14PW5B' and d.untqty = 1"));
    }

    @Test
    public void pickupASerialCaptureBySubLoadTakesThePickedSubLoadOnly() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'I14PW9'", "delete from wrkque where reqnum = '914259'",
            "delete from locmst where stoloc in ('I14PSR9', 'I14DEV')", "delete from prtmst where prtnum = 'I14PP9'",
            "delete from prt_ser_typ where prtnum = 'I14PP9'", "delete from inv_ser_num where ser_num like 'I14SS%'",
            "delete from invdtl where prtnum = 'I14PP9'", "delete from invsub where lodnum = 'I14PL9'", "delete from invlod where lodnum = 'I14PL9'",
            "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_A', 'LOOK_WORK', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id, lodlvl)"
                + " values ('R', 'I14PW9', 'I14PSR9', 'I14PP9', '----', 0, 2, 'P', '" + WH + "', 'S')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('914259', 'PCK', 'I14PW9', 'I14PSR9', '" + WH + "', 'PEND', 1)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom, ser_lvl) values ('I14PP9', '----', '" + WH + "', 'S', 'EA', 'S')",
            "insert into prt_ser_typ (prtnum, prt_client_id, ser_num_typ_id, ser_msk) values ('I14PP9', '----', 'I14SNT', 'I14SS#')",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('I14PSR9', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('I14DEV', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14PL9', 'I14PSR9', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I14PS9', 'I14PL9')", "insert into invsub (subnum, lodnum) values ('I14PS9B', 'I14PL9')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I14PD9', 'I14PS9', 'I14PP9', '----', 2, 'A')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I14PD9B', 'I14PS9B', 'I14PP9', '----', 2, 'A')");
        // a pick of the 2 units of one sub-load of a part serialised by sub-load: one serial number, then the pick goes on
        String out = new Term("\nI14PL9\nI14PSR9\nI14PP9\n2\nEA\n\nI14SS1\n").var("INIT_POLICIES.timerlength", "600").open("LOOK_WORK");
        shows(out.substring(out.indexOf("[GET_SERIAL_NUMBER]")), "capture_count: 1 lblOf 1", "[LOOK_WORK]");
        // the serial number went with the picked detail onto its sub-load on the device; the other sub-load stays
        assertEquals("I14DEV 2", first("select l.stoloc || ' ' || d.untqty from inv_ser_num n, invsub s, invlod l, invdtl d where n.ser_num = 'I14SS1'"
            + " and n.ser_lvl = 'S' and s.subnum = n.invtid and l.lodnum = s.lodnum and d.subnum = s.subnum"));
        assertEquals("I14PSR9", first("select l.stoloc from invsub s, invlod l where s.subnum = 'I14PS9B' and l.lodnum = s.lodnum"));
    }

    @Test
    public void pickupBGoesOnAfterSerialCaptureOfTheDetail() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'I14PW6'", "delete from wrkque where reqnum = '914256'",
            "delete from locmst where stoloc in ('I14PSR6', 'I14DEV')", "delete from prtmst where prtnum = 'I14PP6'",
            "delete from prt_ser_typ where prtnum = 'I14PP6'", "delete from inv_ser_num where ser_num like 'I14SX%'",
            "delete from invdtl where prtnum = 'I14PP6'", "delete from invsub where lodnum = 'I14PL6'", "delete from invlod where lodnum = 'I14PL6'",
            "delete from prtftp where prtnum = 'I14PP6'", "delete from prtftp_dtl where prtnum = 'I14PP6'",
            "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_B', 'LOOK_WORK', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id, ftpcod)"
                + " values ('R', 'I14PW6', 'I14PSR6', 'I14PP6', '----', 0, 1, 'P', '" + WH + "', 'I14F6')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('914256', 'PCK', 'I14PW6', 'I14PSR6', '" + WH + "', 'PEND', 1)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom, catch_cod, ser_lvl) values ('I14PP6', '----', '" + WH + "', 'D', 'EA', 'KG', 'D')",
            "insert into prt_ser_typ (prtnum, prt_client_id, ser_num_typ_id, ser_msk) values ('I14PP6', '----', 'I14SNT', 'I14SX#')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I14PP6', '----', '" + WH + "', 'I14F6', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('I14PP6', '----', '" + WH + "', 'I14F6', 'EA', 1)",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('I14PSR6', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('I14DEV', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14PL6', 'I14PSR6', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I14PS6', 'I14PL6')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, catch_qty) values ('I14PD6', 'I14PS6', 'I14PP6', '----', 3, 'A', 15)");
        // a catch weight part serialised by detail: PICKUP_B takes quantity, unit and catch quantity, the serial number is asked,
        // then PICKUP_B's next form opens (was ERROR_LOGOUT)
        String out = new Term("\nI14PL6\nI14PSR6\nI14PP6\n1\nEA\n5\n\n\nI14SX1\n").var("INIT_POLICIES.timerlength", "600").open("LOOK_WORK");
        shows(out.substring(out.indexOf("[GET_SERIAL_NUMBER]")), "stsProcessing", "[LOOK_WORK]");
        assertTrue(out, !out.contains("[ERROR_LOGOUT]"));
        assertEquals("0", first("select count(*) from wrkque where reqnum = '914256'"));
        assertEquals("1 5", first("select d.untqty || ' ' || cast(d.catch_qty as int) from invlod l, invsub s, invdtl d where l.stoloc = 'I14DEV'"
            + " and s.lodnum = l.lodnum and d.subnum = s.subnum and d.wrkref = 'I14PW6'"));
        assertEquals("D", first("select n.ser_lvl from invlod l, invsub s, invdtl d, inv_ser_num n where l.stoloc = 'I14DEV' and s.lodnum = l.lodnum"
            + " and d.subnum = s.subnum and d.wrkref = 'I14PW6' and n.invtid = d.dtlnum and n.ser_num = 'I14SX1'"));
    }

    @Test
    public void pickupAPicksCaseConfirmCartonPick() throws Exception {
        sql("delete from pckwrk_hdr where wrkref in ('I14KW', 'I14PW2')", "delete from pckwrk_dtl where wrkref = 'I14KW'",
            "delete from locmst where stoloc in ('I14PSR2', 'I14DEV')",
            "delete from prtmst where prtnum = 'I14PP2'", "delete from invdtl where prtnum = 'I14PP2'",
            "delete from invsub where lodnum in (select lodnum from invlod where stoloc in ('I14PSR2', 'I14DEV', 'I14PDST'))",
            "delete from invlod where stoloc in ('I14PSR2', 'I14DEV', 'I14PDST')",
            "insert into pckwrk_hdr (pcksts, wrkref, wrktyp, wh_id) values ('R', 'I14KW', 'K', '" + WH + "')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum, pckqty) values ('I14KW', 'I14KWD', 'I14CT1', 4)",
            "delete from pckmov where cmbcod = 'I14CM2'", "insert into pckmov (cmbcod, seqnum, stoloc) values ('I14CM2', 1, 'I14PDST')",
            "insert into pckwrk_hdr (pcksts, wrkref, cmbcod, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id, ctnnum)"
                + " values ('R', 'I14PW2', 'I14CM2', 'I14PSR2', 'I14PP2', '----', 0, 4, 'P', '" + WH + "', 'I14CT1')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('I14PP2', '----', '" + WH + "', 'D', 'EA')",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('I14PSR2', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('I14DEV', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14PL2', 'I14PSR2', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I14PS2', 'I14PL2')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I14PD2', 'I14PS2', 'I14PP2', '----', 10, 'A')");
        Term t = new Term("I14CT1\nI14PL2\nI14PSR2\nI14PP2\n4\nEA\nI14CT1\n\n\n\n\nF1\nF1\nF1\nF1\nF1\nF1\n");
        // from case confirm: the carton's pick (no work request) goes into the carton, which is complete then and goes to the pick's destination
        shows(t.open("CASE_CONFIRM"), "[PICKUP_A]", "stsCasePickComplete", "[LOOK_WORK]");
        assertEquals("4", first("select appqty from pckwrk_hdr where wrkref = 'I14PW2'"));
        assertEquals("4", first("select d.untqty from invlod l, invsub s, invdtl d where l.stoloc = 'I14PDST' and s.lodnum = l.lodnum"
            + " and s.subnum = 'I14CT1' and d.subnum = s.subnum and d.wrkref = 'I14PW2'"));
    }

    @Test
    public void pickupBTakesCatchQuantityOfDirectedPick() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'I14PW3'", "delete from wrkque where reqnum = '914253'",
            "delete from locmst where stoloc in ('I14PSR3', 'I14DEV')",
            "delete from prtmst where prtnum = 'I14PP3'", "delete from invdtl where prtnum = 'I14PP3'",
            "delete from invsub where lodnum in (select lodnum from invlod where stoloc in ('I14PSR3', 'I14DEV'))",
            "delete from invlod where stoloc in ('I14PSR3', 'I14DEV')", "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_B', 'LOOK_WORK', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id)"
                + " values ('R', 'I14PW3', 'I14PSR3', 'I14PP3', '----', 0, 4, 'P', '" + WH + "')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts) values ('914253', 'PCK', 'I14PW3', 'I14PSR3', '" + WH + "', 'ACK')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom, catch_cod) values ('I14PP3', '----', '" + WH + "', 'D', 'EA', 'KG')",
            "delete from prtftp where prtnum = 'I14PP3'", "delete from prtftp_dtl where prtnum = 'I14PP3'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I14PP3', '----', '" + WH + "', 'I14F3', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('I14PP3', '----', '" + WH + "', 'I14F3', 'EA', 1)",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('I14PSR3', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('I14DEV', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14PL3', 'I14PSR3', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I14PS3', 'I14PL3')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, catch_qty) values ('I14PD3', 'I14PS3', 'I14PP3', '----', 4, 'A', 20)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14PL3B', 'I14PSR3', '" + WH + "')", "insert into invsub (subnum, lodnum) values ('I14PS3B', 'I14PL3B')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, catch_qty) values ('I14PD3B', 'I14PS3B', 'I14PP3', '----', 3, 'A', 9)");
        Term t = new Term("I14PL3\nI14PSR3\nI14PP3\n4\nEA\n\nF1\nF1\nF1\nF1\nF1\nF1\n").from("LOCATION_DISPLAY")
                .var("LOCATION_DISPLAY.wrkref", "I14PW3").var("global.directed_mode", "Y");
        t.mtf().getWrkQue().setReqNum("914253");
        t.mtf().getWrkQue().setOprCod("PCK");
        t.mtf().getWrkQue().setWrkRef("I14PW3");
        String out = t.open("PICKUP_A");
        // a catch weight part: PICKUP_B shows the catch quantity of the load picked whole; the pick completes its work
        shows(out, "[PICKUP_B]", "lbl_catch_qty: 20", "[LOOK_WORK]");
        assertEquals("0", first("select count(*) from wrkque where reqnum = '914253'"));
        assertEquals("4", first("select appqty from pckwrk_hdr where wrkref = 'I14PW3'"));
        assertEquals("4 20", first("select d.untqty || ' ' || cast(d.catch_qty as int) from invlod l, invsub s, invdtl d where l.stoloc = 'I14DEV'"
            + " and s.lodnum = l.lodnum and d.subnum = s.subnum and d.wrkref = 'I14PW3'"));
        // the pick keeps the catch quantity taken
        assertEquals("20 20", first("select cast(pck_catch_qty as int) || ' ' || cast(app_catch_qty as int) from pckwrk_hdr where wrkref = 'I14PW3'"));
    }

    @Test
    public void pickupBAsksQuantityAndCatchQuantityOfAPartLoadPickFromLookWork() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'I14PW5'", "delete from wrkque where reqnum = '914255'",
            "delete from locmst where stoloc in ('I14PSR5', 'I14DEV')", "delete from prtmst where prtnum = 'I14PP5'",
            "delete from invdtl where prtnum = 'I14PP5'", "delete from invsub where lodnum = 'I14PL5'", "delete from invlod where lodnum = 'I14PL5'",
            "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_B', 'LOOK_WORK', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id, ftpcod)"
                + " values ('R', 'I14PW5', 'I14PSR5', 'I14PP5', '----', 0, 4, 'P', '" + WH + "', 'I14F5')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('914255', 'PCK', 'I14PW5', 'I14PSR5', '" + WH + "', 'PEND', 1)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom, catch_cod) values ('I14PP5', '----', '" + WH + "', 'D', 'EA', 'KG')",
            "delete from prtftp where prtnum = 'I14PP5'", "delete from prtftp_dtl where prtnum = 'I14PP5'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I14PP5', '----', '" + WH + "', 'I14F5', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('I14PP5', '----', '" + WH + "', 'I14F5', 'EA', 1)",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('I14PSR5', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('I14DEV', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14PL5', 'I14PSR5', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I14PS5', 'I14PL5')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, catch_qty) values ('I14PD5', 'I14PS5', 'I14PP5', '----', 10, 'A', 50)");
        // the load holds 10 of the 4 picked: PICKUP_B asks the quantity and the catch quantity of the pick
        // (quantity and unit, then the catch quantity of each unit on CATCH_QTY_CAP, the destination load left empty)
        String out = new Term("\nI14PL5\nI14PSR5\nI14PP5\n4\nEA\n5\n6\n5\n5\n\n\n").var("INIT_POLICIES.timerlength", "600").open("LOOK_WORK");
        shows(out, "[DIR_PICKUP]", "> lbl_untqty: 4", "[CATCH_QTY_CAP]", "> lbl_catch_qty: 21");
        assertEquals("4 21", first("select d.untqty || ' ' || cast(d.catch_qty as int) from invlod l, invsub s, invdtl d where l.stoloc = 'I14DEV'"
            + " and s.lodnum = l.lodnum and d.subnum = s.subnum and d.wrkref = 'I14PW5'"));
        // the pick keeps the catch quantity typed
        assertEquals("21 21", first("select cast(pck_catch_qty as int) || ' ' || cast(app_catch_qty as int) from pckwrk_hdr where wrkref = 'I14PW5'"));
    }

    @Test
    public void pickupAPicksTheListsPicksOneAfterTheOther() throws Exception {
        sql("delete from pckwrk_hdr where list_id = 'I14PLST'", "delete from locmst where stoloc in ('I14PSR4', 'I14DEV')",
            "delete from prtmst where prtnum = 'I14PP4'", "delete from prtftp_dtl where prtnum = 'I14PP4'", "delete from invdtl where prtnum = 'I14PP4'",
            "delete from invsub where lodnum in (select lodnum from invlod where stoloc in ('I14PSR4', 'I14DEV'))",
            "delete from invlod where stoloc in ('I14PSR4', 'I14DEV')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('I14PP4', '----', '" + WH + "', 'D', 'EA')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('I14PP4', '----', '" + WH + "', 'I14F4', 'EA', 1)",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('I14PSR4', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('I14DEV', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14PL4', 'I14PSR4', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I14PS4', 'I14PL4')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I14PD4', 'I14PS4', 'I14PP4', '----', 20, 'A')");
        for (int i = 1; i <= 2; i++) {
            sql("insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id, list_id, list_grp_id, list_seqnum, ftpcod)"
                + " values ('R', 'I14LW" + i + "', 'I14PSR4', 'I14PP4', '----', 0, " + (2 * i) + ", 'P', '" + WH + "', 'I14PLST', 'I14PLG', '" + i + "', 'I14F4')");
        }
        // the list pick screen (a product screen) hands the list's first pick; a wrong location first
        Term t = new Term("I14PD4\nI14NOLOC\n\nI14PSR4\nI14PP4\n2\nEA\nI14PD4\nI14PSR4\nI14PP4\n4\nEA\n").from("UNDIR_LIST_PICK")
                .var("UNDIR_LIST_PICK.list_id", "I14PLST").var("UNDIR_LIST_PICK.list_grp_id", "I14PLG").var("UNDIR_LIST_PICK.wrkref", "I14LW1")
                .var("INIT_POLICIES.prvfrm", "UNDIR_LIST_PICK").var("INIT_POLICIES.inventory_asset_cat_enabled", "0");
        for (String next : new String[] {"I14LW2", null}) {
            try {
                t.open("PICKUP_A");
            }
            catch (XFormAlreadyOnStack back) {
                // each pick done goes back to the list pick screen, which hands the next one
                assertEquals("UNDIR_LIST_PICK", back.getFormId());
                t.var("UNDIR_LIST_PICK.wrkref", next);
            }
        }
        shows(t.out(), "errInvalidLocnum", "dspqty: 2", "dspqty: 4");
        assertEquals("2 4", first("select listagg(appqty, ' ') within group (order by wrkref) from pckwrk_hdr where list_id = 'I14PLST'"));
        assertEquals("2 4", first("select listagg(d.untqty, ' ') within group (order by d.wrkref) from invlod l, invsub s, invdtl d"
            + " where l.stoloc = 'I14DEV' and s.lodnum = l.lodnum and d.subnum = s.subnum and d.wrkref like 'I14LW_'"));
        assertEquals("14", first("select untqty from invdtl where dtlnum = 'I14PD4'"));
        sql("delete from pckwrk_hdr where list_id = 'I14PLST'");
    }
}

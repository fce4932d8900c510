package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** The U-Z screens that work on cases and serialised inventory. */
public class ScreensUndirCaseTest extends ScreensUtoZBase {

    @BeforeClass
    public static void rows() throws Exception {
        inventory();
        sql("delete from pckwrk_hdr where wrkref like 'I16W%'", "delete from pckwrk_dtl where wrkref like 'I16W%'",
            "delete from invmov where lodnum like 'I16SB%' or lodnum = 'I16CT'",
            "delete from manfst where lodnum = 'I16LD1'");
        sql("insert into pckwrk_hdr (wrkref, wrktyp, appqty, pckqty, pcksts) values ('I16W1', 'P', 0, 5, 'R')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('I16W1', 'I16WD1', 'I16SB1')",
            "insert into manfst (lodnum, wh_id) values ('I16LD1', 'I16W')");
    }

    @Test
    public void caseStageRejectsAnUnknownCaseAndOneStillBeingPicked() {
        shows(term("NOCASE\n\nI16SB1\n").runForm("UNDIR_CASE_STAGE"), "stsInvalidCaseNumber", "stsPickNotComplete");
    }

    @Test
    public void serialCaseShowsWhatTheLoadHolds() {
        String out = term("I16LD1\n").runForm("UNDIR_SERIALCASE");
        shows(out, "stoloc: I16LOC", "untqty: 12", "numcas: 2", "mxdprt: I16P1", "1 I16SB1 I16P1", "2 I16SB2 I16P1");
        shows(term("NOID\n").runForm("UNDIR_SERIALCASE"), "errInvalidInvtid");
    }

    @Test
    public void serialCaseKeepsALoadWithoutCasesFromTheCaseDisplay() throws Exception {
        sql("delete from invlod where lodnum = 'I16NCL'", "insert into invlod (lodnum, stoloc, wh_id) values ('I16NCL', 'I16LOC', 'I16W')");
        // a load that holds no case, then next (F7): its case list is refused and the screen stays
        String out = term("I16NCL\nF7\n").runForm("UNDIR_SERIALCASE");
        sql("delete from invlod where lodnum = 'I16NCL'");
        shows(out, "errInvalidInvtid");
        assertTrue(out, !out.contains("[SERIALCASE]") && !out.contains("ERROR"));
    }

    @Test
    public void serialTransferRejectsAWholeLoad() {
        // only serialised details or cases are transferred, not a load
        shows(term("I16LD1\n").runForm("UNDIR_SERIAL_TRANSFER"), "errInvalidDtlTrnSernum");
    }

    @Test
    public void serialTransferGathersTheScannedDetailsOnOneLoadForItsDeposit() throws Exception {
        sql("delete from prtmst where prtnum = 'I16SP'", "delete from invlod where lodnum in ('I16STL', 'I16STN')",
            "delete from invsub where lodnum in ('I16STL', 'I16STN')", "delete from invdtl where dtlnum like 'I16SD_'");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, ser_lvl) values ('I16SP', '----', 'I16W', 'D', 'D')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I16STL', 'I16LOC', 'I16W')",
            "insert into invsub (subnum, lodnum) values ('I16STS', 'I16STL')");
        for (int i = 1; i <= 3; i++) {
            sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I16SD" + i + "', 'I16STS', 'I16SP', '----', 1, 'A')");
        }
        // two serials, done (F6), then the new load's id at the deposit
        shows(term("I16SD1\nI16SD2\nF6\nI16STN\n").runForm("UNDIR_SERIAL_TRANSFER"), "msgfldd: 2", "[DEPOSIT_A]", "lodnum: I16STN");
        assertEquals("2", first("select count(*) from invdtl d, invsub s, invlod l where d.subnum = s.subnum and s.lodnum = l.lodnum"
            + " and l.lodnum = 'I16STN' and l.stoloc = 'RDT001'"));
        assertEquals("I16STS", first("select subnum from invdtl where dtlnum = 'I16SD3'"));
    }

    @Test
    public void serialDepositKeepsAKnownIdAndRelabelsAnUnknownOne() {
        // with no load transferred there is nothing to relabel, so a new id is refused
        RfTerminal t = term("I16LD1\n");
        String out = t.runForm("UNDIR_SERIAL_DEPOSIT");
        assertEquals(false, out.contains("errRelabelingLoad"));
        shows(term("I16NEW\n").runForm("UNDIR_SERIAL_DEPOSIT"), "errRelabelingLoad");
    }

    @Test
    public void serialDepositRelabelsTheTransferredLoad() throws Exception {
        sql("delete from invlod where lodnum in ('I16SDL1', 'I16SDL2')", "delete from invsub where subnum = 'I16SDS1'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I16SDL1', 'RDT001', 'I16W')",
            "insert into invsub (subnum, lodnum) values ('I16SDS1', 'I16SDL1')");
        // the load on the device from the serial transfer takes the new number scanned
        term("I16SDL2\n", "UNDIR_SERIAL_DEPOSIT.trns_lodnum=I16SDL1").runForm("UNDIR_SERIAL_DEPOSIT");
        assertEquals("I16SDL2", first("select lodnum from invsub where subnum = 'I16SDS1'"));
    }

    @Test
    public void unpickOffersAPartialUnpickOfALoadOfSeveralUnits() throws Exception {
        shows(term("I16LD1\n").runForm("UNDIR_UNPICK"), "errIdNotPicked");
        sql("update invdtl set wrkref = 'I16W1' where dtlnum like 'I16DT%'");
        try {
            shows(term("I16LD1\n").runForm("UNDIR_UNPICK"), "dlgOkToUnpickPartial");
        }
        finally {
            sql("update invdtl set wrkref = null where dtlnum like 'I16DT%'");
        }
        shows(term("NOID\n").runForm("UNDIR_UNPICK"), "errInvalidInvtid");
    }

    @Test
    public void unpickTakesThePickedLoadOffItsPickOntoTheDevice() throws Exception {
        sql("delete from invlod where lodnum = 'I16UL'", "delete from invsub where subnum = 'I16US'", "delete from invdtl where dtlnum = 'I16UD'",
            "delete from pckwrk_hdr where wrkref = 'I16WU'", "delete from cancod where codval = 'I16CAN'",
            "delete from prtftp where prtnum = 'I16P1'", "delete from prtftp_dtl where prtnum = 'I16P1'");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I16UL', 'I16LOC', 'I16W')",
            "insert into invsub (subnum, lodnum) values ('I16US', 'I16UL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref, ship_line_id) values ('I16UD', 'I16US', 'I16P1', '----', 3, 'A', 'I16WU', 'I16SL')",
            "insert into pckwrk_hdr (wrkref, wrktyp, appqty, pckqty, pcksts, wh_id) values ('I16WU', 'P', 3, 3, 'C', 'I16W')",
            "insert into cancod (codval, rftflg, defflg) values ('I16CAN', 1, 1)",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I16P1', '----', 'I16W', 'I16F', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('I16P1', '----', 'I16W', 'I16F', 'EA', 1)");
        // the load, yes to its unpick, then the client, part, quantity, unit and cancel code as shown
        shows(term("I16UL\nY\n\n\n\nEA\n\n").runForm("UNDIR_UNPICK"), "stsIdentifierUnpicked");
        assertEquals("RDT001", first("select stoloc from invlod where lodnum = 'I16UL'"));
        assertEquals(null, first("select wrkref from invdtl where dtlnum = 'I16UD'"));
        assertEquals("0", first("select appqty from pckwrk_hdr where wrkref = 'I16WU'"));
    }

    @Test
    public void unpickOfAMixedPartLoadTakesOneDetailOffItsPick() throws Exception {
        sql("delete from invlod where lodnum = 'I16MXL'", "delete from invsub where subnum = 'I16MXS'", "delete from invdtl where dtlnum like 'I16MXD_'",
            "delete from prtmst where prtnum = 'I16MXP'", "delete from locmst where stoloc = 'I16MXLOC'", "delete from pckwrk_hdr where wrkref = 'I16WMX'", "delete from cancod where codval = 'I16CAN'");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, ser_lvl) values ('I16MXP', '----', 'I16W', 'D', 'N')",
            "update prtmst set lodlvl = 'D' where prtnum = 'I16P1'", "insert into locmst (stoloc, wh_id, arecod) values ('I16MXLOC', 'I16W', 'I16AR')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I16MXL', 'I16MXLOC', 'I16W')", "insert into invsub (subnum, lodnum) values ('I16MXS', 'I16MXL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref, ship_line_id) values ('I16MXD1', 'I16MXS', 'I16P1', '----', 3, 'A', 'I16WMX', 'I16SL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref, ship_line_id) values ('I16MXD2', 'I16MXS', 'I16MXP', '----', 2, 'A', 'I16WMX', 'I16SL')",
            "insert into pckwrk_hdr (wrkref, wrktyp, appqty, pckqty, pcksts, wh_id) values ('I16WMX', 'P', 5, 5, 'C', 'I16W')",
            "insert into cancod (codval, rftflg, defflg) values ('I16CAN', 1, 1)");
        // a load of two parts may be unpicked in part: its detail is asked (the load alone is refused), then the cancel code
        String out = term("I16MXL\nY\n\nI16MXD1\nI16CAN\n\n").runForm("UNDIR_UNPICK");
        sql("update prtmst set lodlvl = 'L' where prtnum = 'I16P1'");
        shows(out, "dlgOkToUnpickPartial", "errDtlnumRequired", "stsIdentifierUnpicked");
        assertEquals("RDT001 2", first("select l.stoloc || ' ' || h.appqty from invdtl d, invsub s, invlod l, pckwrk_hdr h"
            + " where d.dtlnum = 'I16MXD1' and s.subnum = d.subnum and l.lodnum = s.lodnum and h.wrkref = 'I16WMX' and d.wrkref is null"));
        sql("delete from invlod where lodnum = (select s.lodnum from invsub s, invdtl d where d.dtlnum = 'I16MXD1' and s.subnum = d.subnum)",
            "delete from invsub where subnum = (select subnum from invdtl where dtlnum = 'I16MXD1')", "delete from invdtl where dtlnum = 'I16MXD1'");
    }

    @Test
    public void unpickOfASerialisedPartOfAMixedCaseExplodesItsDetailsOnTheNewLoad() throws Exception {
        unpicksTheSerialisedPartOfAMixedCase(3);
    }

    @Test
    public void unpickOfASerialisedPartWithNoSerialNumbersRecordedStillMovesItOntoTheNewLoad() throws Exception {
        // there are no serial numbers to reassign: the unpick still goes on
        unpicksTheSerialisedPartOfAMixedCase(0);
    }

    /** Unpicks part I16SP1 (3 units, with that many of its serial numbers recorded) of case I16SXS, which holds I16SP2 too, onto new load I16SXN. */
    private static void unpicksTheSerialisedPartOfAMixedCase(int serialNumbers) throws Exception {
        String[] clean = {"delete from invdtl where subnum like 'I16SXS%'", "delete from invsub where subnum like 'I16SXS%'",
            "delete from invlod where lodnum in ('I16SXL', 'I16SXN')", "delete from inv_ser_num where ser_num like 'I16SN%'"};
        sql(clean);
        sql("delete from prtmst where prtnum like 'I16SP_'", "delete from pckwrk_hdr where wrkref = 'I16WSX'", "delete from cancod where codval = 'I16CAN'",
            "delete from prtftp where prtnum = 'I16SP1'", "delete from prtftp_dtl where prtnum = 'I16SP1'");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, ser_lvl) values ('I16SP1', '----', 'I16W', 'S', 'D')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, ser_lvl) values ('I16SP2', '----', 'I16W', 'S', 'D')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I16SP1', '----', 'I16W', 'I16F', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('I16SP1', '----', 'I16W', 'I16F', 'EA', 1)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I16SXL', 'I16LOC', 'I16W')",
            "insert into invsub (subnum, lodnum) values ('I16SXS', 'I16SXL')", "insert into invsub (subnum, lodnum) values ('I16SXS2', 'I16SXL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref) values ('I16SXD1', 'I16SXS', 'I16SP1', '----', 3, 'A', 'I16WSX')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref) values ('I16SXD2', 'I16SXS', 'I16SP2', '----', 2, 'A', 'I16WSX')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref) values ('I16SXD3', 'I16SXS2', 'I16SP1', '----', 1, 'A', 'I16WSX')",
            "insert into pckwrk_hdr (wrkref, wrktyp, appqty, pckqty, pcksts, wh_id) values ('I16WSX', 'P', 6, 6, 'C', 'I16W')",
            "insert into cancod (codval, rftflg, defflg) values ('I16CAN', 1, 1)");
        for (int i = 1; i <= serialNumbers; i++) {
            sql("insert into inv_ser_num (invtid, ser_lvl, ser_num) values ('I16SXD1', 'D', 'I16SN" + i + "')");
        }
        // the case of two parts, yes to a partial unpick, the client, the part, its quantity as shown, the unit, a new load, the cancel code
        try {
            String out = term("I16SXS\nY\n----\nI16SP1\n\nEA\nI16SXN\n\n").runForm("UNDIR_UNPICK");
            shows(out, "dlgOkToUnpickPartial", "stsIdentifierUnpicked");
            assertTrue(out, !out.contains("Exception"));
            assertEquals("3 3", first("select count(*) || ' ' || sum(untqty) from inventory_view where lodnum = 'I16SXN' and prtnum = 'I16SP1'"));
        }
        finally {
            sql(clean);
        }
    }

    @Test
    public void unpickOfAWholeLoadTakesItOffItsPickAndGoesOnToItsDeposit() throws Exception {
        sql("delete from invlod where lodnum = 'I16UL2'", "delete from invsub where subnum = 'I16US2'", "delete from invdtl where dtlnum = 'I16UD2'",
            "delete from pckwrk_hdr where wrkref = 'I16WU2'", "delete from cancod where codval = 'I16CAN'");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I16UL2', 'I16LOC', 'I16W')",
            "insert into invsub (subnum, lodnum) values ('I16US2', 'I16UL2')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref, ship_line_id) values ('I16UD2', 'I16US2', 'I16P1', '----', 3, 'A', 'I16WU2', 'I16SL')",
            "insert into pckwrk_hdr (wrkref, wrktyp, appqty, pckqty, pcksts, wh_id) values ('I16WU2', 'P', 3, 3, 'C', 'I16W')",
            "insert into cancod (codval, rftflg, defflg) values ('I16CAN', 1, 1)");
        try {
            // the load, no partial unpick, the cancel code shown, then done (F6): the load on the device goes to its deposit
            shows(term("I16UL2\nN\n\n\nF6\n").runForm("UNDIR_UNPICK"), "stsIdentifierUnpicked", "[DEPOSIT_A]");
            assertEquals("RDT001", first("select stoloc from invlod where lodnum = 'I16UL2'"));
            assertEquals(null, first("select wrkref from invdtl where dtlnum = 'I16UD2'"));
            assertEquals("0", first("select appqty from pckwrk_hdr where wrkref = 'I16WU2'"));
        }
        finally {
            sql("delete from invdtl where dtlnum = 'I16UD2'", "delete from invsub where subnum = 'I16US2'", "delete from invlod where lodnum = 'I16UL2'");
        }
    }

    @Test
    public void unpickOfAWholeMixedPartCaseTakesItOffItsPick() throws Exception {
        sql("delete from invlod where lodnum = 'I16MCL'", "delete from invsub where subnum = 'I16MCS'", "delete from invdtl where dtlnum like 'I16MCD_'",
            "delete from prtmst where prtnum = 'I16MCP'", "delete from pckwrk_hdr where wrkref = 'I16WMC'", "delete from cancod where codval = 'I16CAN'");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, ser_lvl) values ('I16MCP', '----', 'I16W', 'L', 'N')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I16MCL', 'I16LOC', 'I16W')", "insert into invsub (subnum, lodnum) values ('I16MCS', 'I16MCL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref, ship_line_id) values ('I16MCD1', 'I16MCS', 'I16P1', '----', 3, 'A', 'I16WMC', 'I16SL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref, ship_line_id) values ('I16MCD2', 'I16MCS', 'I16MCP', '----', 2, 'A', 'I16WMC', 'I16SL')",
            "insert into pckwrk_hdr (wrkref, wrktyp, appqty, pckqty, pcksts, wh_id) values ('I16WMC', 'P', 5, 5, 'C', 'I16W')",
            "insert into cancod (codval, rftflg, defflg) values ('I16CAN', 1, 1)");
        try {
            // the case of two parts, no partial unpick, the cancel code shown, then done (F6)
            shows(term("I16MCS\nN\n\n\nF6\n").runForm("UNDIR_UNPICK"), "lblUntQty: 5.0", "stsIdentifierUnpicked", "[DEPOSIT_A]");
            assertEquals("RDT001", first("select stoloc from invlod where lodnum = 'I16MCL'"));
            assertEquals("0 0", first("select count(wrkref) || ' ' || (select appqty from pckwrk_hdr where wrkref = 'I16WMC')"
                + " from invdtl where dtlnum like 'I16MCD_'"));
        }
        finally {
            sql("delete from invdtl where dtlnum like 'I16MCD_'", "delete from invsub where subnum = 'I16MCS'", "delete from invlod where lodnum = 'I16MCL'");
        }
    }

    @Test
    public void caseConfirmRejectsACartonThatNoPickMatches() {
        // a sub-load that is no pick's carton, work reference or case UCC: no carton matches
        shows(term("I16SB1\n").runForm("UNDIR_CASE_CONFIRM"), "errInvalidCarton");
    }

    /** The carton picked by the case confirm test leaves the device again. */
    @After
    public void emptyTheDevice() throws Exception {
        sql("delete from invdtl where subnum = 'I16CT'", "delete from invlod where lodnum = (select lodnum from invsub where subnum = 'I16CT')",
            "delete from invsub where subnum = 'I16CT'");
    }

    @Test
    public void caseConfirmPicksTheCartonsPicksIntoItAndGoesOnToTheDeposit() throws Exception {
        sql("delete from pckwrk_hdr where wrkref in ('I16WK', 'I16WP1', 'I16WP2')", "delete from pckwrk_dtl where wrkref = 'I16WK'",
            "delete from pckmov where cmbcod = 'I16CM'", "delete from invlod where lodnum = 'I16CL'", "delete from invsub where subnum = 'I16CS'",
            "delete from invdtl where dtlnum = 'I16CD'", "delete from locmst where stoloc in ('I16CSRC', 'RDT001') and wh_id = 'I16W'");
        sql("insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('I16CSRC', 'I16W', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('RDT001', 'I16W', 'I16AR')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I16CL', 'I16CSRC', 'I16W')",
            "insert into invsub (subnum, lodnum) values ('I16CS', 'I16CL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I16CD', 'I16CS', 'I16P1', '----', 10, 'A')",
            "insert into pckwrk_hdr (wrkref, wrktyp, pcksts, wh_id) values ('I16WK', 'K', 'R', 'I16W')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum, pckqty) values ('I16WK', 'I16WKD', 'I16CT', 7)",
            "insert into pckmov (cmbcod, seqnum, stoloc) values ('I16CM', 1, 'I16LOC')",
            "insert into pckwrk_hdr (wrkref, wrktyp, pcksts, cmbcod, srcloc, prtnum, prt_client_id, appqty, pckqty, wh_id, ctnnum)"
                + " values ('I16WP1', 'P', 'R', 'I16CM', 'I16CSRC', 'I16P1', '----', 0, 4, 'I16W', 'I16CT')",
            "insert into pckwrk_hdr (wrkref, wrktyp, pcksts, cmbcod, srcloc, prtnum, prt_client_id, appqty, pckqty, wh_id, ctnnum)"
                + " values ('I16WP2', 'P', 'R', 'I16CM', 'I16CSRC', 'I16P1', '----', 0, 3, 'I16W', 'I16CT')");
        // the carton, then each of its two picks (load, location, part, quantity, unit, carton); the completed carton goes to the deposit
        String pick = "I16CL\nI16CSRC\nI16P1\n%s\nEA\nI16CT\n";
        String out = term("I16CT\n" + String.format(pick, 4) + String.format(pick, 3) + "\n\n").runForm("UNDIR_CASE_CONFIRM");
        shows(out, "dspqty: 3", "stsConfirmComplete", "[DEPOSIT_A]");
        assertEquals("7", first("select sum(d.untqty) from invlod l, invsub s, invdtl d where l.stoloc = 'RDT001' and s.lodnum = l.lodnum"
            + " and s.subnum = 'I16CT' and d.subnum = s.subnum and d.wrkref in ('I16WP1', 'I16WP2')"));
        assertEquals("7", first("select appqty from pckwrk_hdr where wrkref = 'I16WK'"));
        assertEquals("3", first("select untqty from invdtl where dtlnum = 'I16CD'"));
        // the picked carton goes to the pick's next location (its pckmov): an unknown case first
        shows(term("NOPE\n\nI16CT\n").runForm("UNDIR_CASE_STAGE"), "stsInvalidCaseNumber", "lstsub: I16CT", "dstloc: I16LOC");
        assertEquals("I16LOC", first("select l.stoloc from invlod l, invsub s where s.lodnum = l.lodnum and s.subnum = 'I16CT'"));
    }

    @Test
    public void caseConfirmLeftWithNoPickPendingRemovesTheDevicesPrePackServices() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'I16WS1'", "delete from cnfrm_inv_serv where cnfrm_serv_id like 'I16SV%'",
            "insert into pckwrk_hdr (wrkref, wrktyp, pcksts, prtnum, prt_client_id, appqty, pckqty, wh_id, ctnnum)"
                + " values ('I16WS1', 'P', 'R', 'I16P1', '----', 2, 2, 'I16W', 'I16SCT')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I16SVL', 'RDT001', 'I16W')",
            "insert into cnfrm_inv_serv (cnfrm_serv_id, invtid, exitpnt_typ, exitpnt, wh_id) values ('I16SV1', 'I16SVL', 'SERVICE-OUTBOUND', 'PRE-PACK', 'I16W')",
            "insert into cnfrm_inv_serv (cnfrm_serv_id, invtid, exitpnt_typ, exitpnt, wh_id) values ('I16SV2', 'I16LD1', 'SERVICE-OUTBOUND', 'PRE-PACK', 'I16W')");
        // an unknown carton, then a carton picked whole: leaving removes the services of the device's load only
        shows(term("NOCT\n\nI16SCT\n\nF1\n").runForm("UNDIR_CASE_CONFIRM"), "errInvalidCarton", "stsNoPicksPending");
        sql("delete from invlod where lodnum = 'I16SVL'");
        assertEquals("I16SV2", first("select listagg(cnfrm_serv_id, ',') within group (order by cnfrm_serv_id) from cnfrm_inv_serv"
            + " where cnfrm_serv_id like 'I16SV%'"));
    }

    @Test
    public void clusterPickOfACartonOnTheDeviceAsksItsPreCartonPickService() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'I16PWK'", "delete from pckwrk_dtl where wrkref = 'I16PWK'", "delete from ctnmst where ctncod = 'I16PBOX'",
            "delete from inv_serv where serv_id = 'I16PSV'", "delete from cnfrm_inv_serv where serv_id = 'I16PSV'",
            "delete from wh_serv where serv_id = 'I16PSV'", "delete from serv_mst where serv_id = 'I16PSV'",
            "delete from rftmst where devcod = 'RDT001'", "insert into rftmst (devcod, wh_id) values ('RDT001', 'I16W')",
            "insert into ctnmst (ctncod, wh_id, pre_prnt_lbl_flg) values ('I16PBOX', 'I16W', 0)",
            "insert into serv_mst (serv_id, actcod, lngdsc, auto_cnfrm_flg) values ('I16PSV', 'LABEL', 'I16 label', 0)",
            "insert into wh_serv (serv_id, wh_id, serv_enaflg) values ('I16PSV', 'I16W', 1)",
            "insert into inv_serv (wh_id, invtid, serv_id, lodlvl, exitpnt_typ, exitpnt, serv_req_flg) values ('I16W', 'I16PCN', 'I16PSV', 'S', 'SERVICE-OUTBOUND', 'PRE-CTN-PICK', 1)",
            // a pick into carton I16PCN, a box without a pre-printed label, its label not printed yet, already on the device
            "insert into pckwrk_hdr (wrkref, wrktyp, prtnum, prt_client_id, pcksts, appqty, pckqty, ctnnum, ctncod, srcloc, wh_id, ackdevcod)"
                + " values ('I16PWK', 'P', 'I16P1', '----', 'R', 0, 2, 'I16PCN', 'I16PBOX', 'I16LOC', 'I16W', 'RDT001')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('I16PWK', 'I16PWD', 'I16PCN')");
        // from the menu, with the pre-carton-pick exit point on, the carton scanned asks its service, confirmed (Y)
        String out = caller(term("I16PCN\n\nY\n", "INIT_POLICIES.inventory_asset_cat_enabled=0", "INIT_POLICIES.exitpntprectnpick=1"), "UNDIR_MENU")
            .runForm("UNDIR_CLUSTER_PICK");
        sql("delete from pckwrk_hdr where wrkref = 'I16PWK'", "delete from pckwrk_dtl where wrkref = 'I16PWK'", "delete from rftmst where devcod = 'RDT001'");
        shows(out, "stsAddedToBatch", "[CONFIRM_SERV]", "lblInvtId: I16PCN");
        assertTrue(out, !out.contains("ERROR"));
        assertEquals("1 PASS", first("select cmpflg || ' ' || serv_result from cnfrm_inv_serv where invtid = 'I16PCN' and serv_id = 'I16PSV'"));
    }

    @Test
    public void parcelManifestManifestsAPickedBundledLoad() throws Exception {
        sql("delete from invlod where lodnum = 'I16PML'", "delete from invsub where subnum = 'I16PMS'", "delete from invdtl where dtlnum = 'I16PMD'",
            "delete from manfst where lodnum = 'I16PML'",
            "insert into invlod (lodnum, stoloc, wh_id, bundled_flg) values ('I16PML', 'I16LOC', 'I16W', 1)",
            "insert into invsub (subnum, lodnum) values ('I16PMS', 'I16PML')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, ship_line_id) values ('I16PMD', 'I16PMS', 'I16P1', '----', 3, 'A', 'I16SL')");
        // the default weight (none known: 0) is taken
        shows(term("I16PML\n\n\n").runForm("UNDIR_PARCEL_MANIFEST"), "stsPkgManifested");
        assertEquals("I16W", first("select wh_id from manfst where lodnum = 'I16PML'"));
    }

    @Test
    public void parcelManifestRejectsAPickNotFullyPicked() throws Exception {
        sql("delete from invlod where lodnum = 'I16PKL'", "delete from invsub where subnum = 'I16PKS'", "delete from invdtl where dtlnum = 'I16PKD'",
            "delete from manfst where wrkref = 'I16PKW'", "delete from pckwrk_hdr where wrkref = 'I16PKW'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I16PKL', 'I16LOC', 'I16W')",
            "insert into invsub (subnum, lodnum) values ('I16PKS', 'I16PKL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref) values ('I16PKD', 'I16PKS', 'I16P1', '----', 1, 'A', 'I16PKW')",
            // one of the two units picked
            "insert into pckwrk_hdr (wrkref, wrktyp, prtnum, prt_client_id, lodlvl, pcksts, appqty, pckqty, wh_id) values ('I16PKW', 'P', 'I16P1', '----', 'S', 'R', 1, 2, 'I16W')");
        shows(term("I16PKW\n\n").runForm("UNDIR_PARCEL_MANIFEST"), "errIdNotPicked");
        sql("delete from pckwrk_hdr where wrkref = 'I16PKW'", "delete from invlod where lodnum = 'I16PKL'");
    }

    @Test
    public void parcelManifestRejectsALoadAlreadyManifested() {
        shows(term("I16LD1\n").runForm("UNDIR_PARCEL_MANIFEST"), "errPackageProcessed");
        shows(term("NOID\n").runForm("UNDIR_PARCEL_MANIFEST"), "errInvalidInvtid");
    }

    @Test
    public void rackQuizTakesTheIdentifierThenChecksThePart() {
        shows(term("I16LD1\nNOPART\n").runForm("UNDIR_RACKQUIZ"), "< I16LD1", "errInvalidPrtnum");
    }

    @Test
    public void rackQuizShowsTheInventoryAtTheLocation() {
        // the location, then straight to the display (F6): one detail after the other
        String out = term("I16LOC\nF6\nY\n").runForm("UNDIR_RACKQUIZ");
        shows(out, "[RACKQUIZ]", "lblLodNum: I16LD1", "lblUntQty: 5", "of 2");
    }
}

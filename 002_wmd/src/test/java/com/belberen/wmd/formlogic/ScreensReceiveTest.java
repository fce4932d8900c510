package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/**
 * Screens RECEIPT_DSP, RECEIVE_ASSET, RECEIVE_DATE_CONTROL, RECEIVE_WITHOUT_ORDER, RECEIVE_WITHOUT_ORDER_REF,
 * QUANTITY_CAPTURE, RE_PUTAWAY_LOAD, THRESH_SPLIT.
 */
public class ScreensReceiveTest extends ScreensQtoTBase {

    @Test
    public void receiptDisplayListsDiscrepantThenAllReceiptLines() throws Exception {
        sql("delete from rcvlin where trknum = 'I15RDT'", "delete from rcvtrk where trknum = 'I15RDT'",
            "insert into rcvtrk (trknum, wh_id) values ('I15RDT', '" + WH + "')",
            "insert into rcvlin (trknum, invnum, invlin, supnum, client_id, wh_id, prtnum, prt_client_id, expqty, rcvqty)"
                + " values ('I15RDT', 'I15RDI', '1', 'I15SUP', '----', '" + WH + "', 'I15RDP1', '----', 10, 10)",
            "insert into rcvlin (trknum, invnum, invlin, supnum, client_id, wh_id, prtnum, prt_client_id, expqty, rcvqty)"
                + " values ('I15RDT', 'I15RDI', '2', 'I15SUP', '----', '" + WH + "', 'I15RDP2', '----', 8, 3)");
        RfTerminal t = term("F4\n\n");
        t.setVariable("RECEIPT_DSP.rcv_id", "I15RDT");
        String out = t.runForm("RECEIPT_DSP");
        // discrepancies first (the short line only), then all lines, each once (baseline columns, labelled by their ids)
        String before = out.substring(0, out.indexOf("< F4")), after = out.substring(out.indexOf("< F4"));
        assertTrue(out, before.contains("expqty 8") && !before.contains("I15RDP1"));
        assertTrue(out, after.contains("2 prtnum I15RDP2") && after.contains("expqty 10") && !after.contains("3 prtnum"));
    }

    private static void truck() throws Exception {
        sql("delete from rcvtrk where trknum = 'I15TRK'", "delete from trlr where trlr_id = 'I15TID'",
            "delete from rcvinv where trknum = 'I15TRK'", "delete from asset_typ where asset_typ = 'I15PAL'",
            "delete from dscmst where colnam = 'asset_stat' and colval = 'I15GOOD'",
            "insert into rcvtrk (trknum, wh_id, trlr_id) values ('I15TRK', '" + WH + "', 'I15TID')",
            "insert into trlr (trlr_id, trlr_num, carcod) values ('I15TID', 'I15T1', 'I15C1')",
            "insert into rcvinv (trknum, invnum, supnum, client_id, wh_id) values ('I15TRK', 'I15INV', 'I15SUP', '----', '" + WH + "')",
            "insert into asset_typ (asset_cat, asset_typ, ser_flg) values ('INV', 'I15PAL', 0)",
            "insert into dscmst (colnam, colval, locale_id, lngdsc) values ('asset_stat', 'I15GOOD', 'US_ENGLISH', 'Good')");
    }

    @Test
    public void receiveAssetFindsTruckAndInvoiceAndOpensAssetPutaway() throws Exception {
        truck();
        sql("delete from rcv_asset where trknum = 'I15TRK'",
            "insert into rcv_asset (trknum, invnum, supnum, client_id, wh_id, asset_typ, asset_stat, rcvqty, idnqty)"
                + " values ('I15TRK', 'I15INV', 'I15SUP', '----', '" + WH + "', 'I15PAL', 'I15GOOD', 5, 0)");
        RfTerminal t = term("\n\nI15TRK\nI15INV\nI15PAL\nI15GOOD\n2\n");
        t.setVariable("INIT_POLICIES.client_id", "----");
        String out = t.runForm("RECEIVE_ASSET");
        assertTrue(out, out.contains("lblCarCod: I15C1"));
        assertTrue(out, out.contains("lblTrlrNum: I15T1"));
        assertEquals("I15SUP", t.getVariable("RECEIVE_ASSET.supnum"));
        assertTrue(out, out.contains("[PUTAWAY_ASSET]"));
        assertEquals("RCVAST", t.getVariable("PUTAWAY_ASSET.params"));
        // two of the five pallets the truck brings are received
        assertEquals("2", first("select idnqty from rcv_asset where trknum = 'I15TRK'"));
    }

    @Test
    public void receiveAssetOpensPutawayOnlyForAnAssetTheTruckExpects() throws Exception {
        truck();
        sql("delete from rcv_asset where trknum = 'I15TRK'");
        // no received asset row of that type and status: the form stays, asset putaway does not open
        RfTerminal t = term("\n\nI15TRK\nI15INV\nI15PAL\nI15GOOD\n");
        t.setVariable("INIT_POLICIES.client_id", "----");
        String out = t.runForm("RECEIVE_ASSET");
        assertTrue(out, !out.contains("[PUTAWAY_ASSET]"));
        // an invoice and its asset row without a supplier match
        sql("update rcvinv set supnum = null where trknum = 'I15TRK'",
            "insert into rcv_asset (trknum, invnum, client_id, wh_id, asset_typ, asset_stat, rcvqty, idnqty)"
                + " values ('I15TRK', 'I15INV', '----', '" + WH + "', 'I15PAL', 'I15GOOD', 5, 0)");
        t = term("\n\nI15TRK\nI15INV\nI15PAL\nI15GOOD\n");
        t.setVariable("INIT_POLICIES.client_id", "----");
        out = t.runForm("RECEIVE_ASSET");
        assertTrue(out, out.contains("[PUTAWAY_ASSET]"));
    }

    @Test
    public void receiveAssetRejectsUnknownInvoiceTypeAndStatus() throws Exception {
        truck();
        String out = term("\n\nI15TRK\nI15NOINV\n\n").runForm("RECEIVE_ASSET");
        assertTrue(out, out.contains("ERROR -1403"));
        out = term("\n\nI15TRK\nI15INV\nI15NOTYP\n").runForm("RECEIVE_ASSET");
        assertTrue(out, out.contains("errInvalidAssetTyp"));
        out = term("\n\nI15TRK\nI15INV\nI15PAL\nI15BAD\n\n").runForm("RECEIVE_ASSET");
        assertTrue(out, out.contains("ERROR -1403"));
    }

    @Test
    public void receiveDateControlTakesDatesOntoLoad() throws Exception {
        sql("delete from invlod where lodnum = 'I15DL'", "delete from invsub where lodnum = 'I15DL'",
            "delete from invdtl where subnum = 'I15DS'", "delete from prtmst where prtnum = 'I15DP'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I15DL', 'I15TRK', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I15DL', 'I15DS')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, lotnum, invsts) values ('I15DS', 'I15DD', 'I15DP', '----', 'LOT1', 'A')",
            "insert into prtmst (prtnum, prt_client_id, dte_code) values ('I15DP', '----', 'B')");
        // started as the product's IDENTIFY_LOAD opens it, with the values it hands on
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        RfTerminal t = new RfTerminal(new ByteArrayInputStream("20260101\n\n01/15/2026\n02/15/2027\n\n\n".getBytes(StandardCharsets.UTF_8)),
                new PrintStream(buf, true));
        t.getSession().setGlobalVar("WH_ID", WH);
        t.start("RECEIVE_DATE_CONTROL", "IDENTIFY_LOAD.lodnum=I15DL", "UNDIR_IDENTIFY.trknum=I15TRK");
        String out = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        assertEquals("I15DP", t.getVariable("RECEIVE_DATE_CONTROL.prtnum"));
        assertEquals("LOT1", t.getVariable("RECEIVE_DATE_CONTROL.lotnum"));
        // a date not in the terminal's form is refused, the next taken onto the load
        assertTrue(out, out.contains("errTrManDte"));
        assertEquals("20260115 20270215", first("select to_char(mandte, 'YYYYMMDD') || ' ' || to_char(expire_dte, 'YYYYMMDD')"
                + " from invdtl where dtlnum = 'I15DD'"));
    }

    @Test
    public void receiveDateControlRefusesDayPastMonthEndAndTakesManufactureDateOfCodeM() throws Exception {
        sql("delete from invlod where lodnum = 'I15ML'", "delete from invsub where lodnum = 'I15ML'",
            "delete from invdtl where subnum = 'I15MS'", "delete from prtmst where prtnum = 'I15MP'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I15ML', 'I15TRK', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I15ML', 'I15MS')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, lotnum, invsts) values ('I15MS', 'I15MD', 'I15MP', '----', 'LOT1', 'A')",
            "insert into prtmst (prtnum, prt_client_id, dte_code) values ('I15MP', '----', 'M')");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        RfTerminal t = new RfTerminal(new ByteArrayInputStream("02/30/2026\n\n02/01/2026\n\n\n".getBytes(StandardCharsets.UTF_8)),
                new PrintStream(buf, true));
        t.getSession().setGlobalVar("WH_ID", WH);
        t.start("RECEIVE_DATE_CONTROL", "IDENTIFY_LOAD.lodnum=I15ML", "UNDIR_IDENTIFY.trknum=I15TRK");
        String out = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        // February has no 30th: refused; the manufacture date, the only date of code M, is taken onto the load
        assertTrue(out, out.contains("errTrManDte"));
        assertEquals("20260201", first("select to_char(mandte, 'YYYYMMDD') from invdtl where dtlnum = 'I15MD'"));
    }

    @Test
    public void receiveWithoutOrderFromMenuMakesLoadsRefusesUnknownLocationAndPartPutsLoadAway() throws Exception {
        sql("delete from aremst where arecod = 'I15RWA'", "delete from locmst where arecod = 'I15RWA'",
            "delete from device_context where devcod = 'I15DEV' or devcod like 'I15RWLOC%'",
            "delete from prtmst where prtnum like 'I15RWP%'", "delete from prtftp where prtnum like 'I15RWP%'",
            "delete from prtftp_dtl where prtnum like 'I15RWP%'", "delete from invlod where stoloc like 'I15RWLOC%'",
            "delete from invlod where lodnum = 'I15RWL2'", "delete from numctl where numcod = 'lodnum'",
            // the load numbers start above the sub-load numbers other tests took (PUTAWAY_LOAD reads an identifier as either)
            "insert into numctl (numcod, curnum) values ('lodnum', 900)",
            "insert into aremst (arecod, wh_id, rcvwo_non_fwiflg) values ('I15RWA', '" + WH + "', 1)");
        sql("insert into locmst (stoloc, wh_id, arecod, stoflg, useflg) values ('I15RWLOCPUT', '" + WH + "', 'I15RWA', 1, 1)");
        for (String n : new String[] {"1", "2"}) {
            sql("insert into locmst (stoloc, wh_id, arecod, stoflg, useflg) values ('I15RWLOC" + n + "', '" + WH + "', 'I15RWA', 1, 1)",
                "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom, rcvsts, lodlvl) values ('I15RWP" + n + "', '----', '" + WH + "', 'EA', 'A', 'L')",
                "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I15RWP" + n + "', '----', '" + WH + "', 'I15FT', 1)",
                "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl, pal_flg) values ('I15RWP" + n + "', '----', '" + WH + "', 'I15FT', 'EA', 1, 0, 0)");
        }
        // from the menu: an unknown location (refused with the part; back to the menu), then the location, an unknown part
        // (refused), the part, 5 EA, references and reason: the load is made under a new number and the screen asks the
        // next load: F6 puts the load away (undirected) to I15RWLOCPUT, then a load number typed, another location and part
        String out = fromStart("RECEIVE_WITHOUT_ORDER\nI15RWLOCX\nI15RWP1\nF1\n"
                + "RECEIVE_WITHOUT_ORDER\nI15RWLOC1\nI15RWPX\n\nI15RWP1\n5\nEA\nI15R1\nI15R2\nI15RC\nY\nF6\n2\nI15RWLOCPUT\n"
                + "I15RWL2\nI15RWLOC2\nI15RWP2\n2\nEA\n\n\nI15RC\nY\n");
        shows(out, "ERROR: com.belberen.moca.MocaException", "errInvalidPrtnum", "Label2: I15RWL2", "[PUTAWAY_LOAD]", "Label3: I15RWP1");
        assertEquals("I15RWLOCPUT I15RWP1 5", first("select l.stoloc || ' ' || d.prtnum || ' ' || d.untqty from invlod l, invsub s, invdtl d"
                + " where d.prtnum = 'I15RWP1' and s.lodnum = l.lodnum and d.subnum = s.subnum"));
        assertEquals("I15RWLOC2 I15RWP2 2", first("select l.stoloc || ' ' || d.prtnum || ' ' || d.untqty from invlod l, invsub s, invdtl d"
                + " where l.lodnum = 'I15RWL2' and s.lodnum = l.lodnum and d.subnum = s.subnum"));
    }

    @Test
    public void quantityCaptureShowsUomsOfFootprintAndSumsUnits() throws Exception {
        sql("delete from prtftp where prtnum = 'I15QP'", "delete from prtftp_dtl where prtnum = 'I15QP'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod) values ('I15QP', '----', '" + WH + "', 'I15FT')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl) values ('I15QP', '----', '" + WH + "', 'I15FT', 'CS', 6, 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl) values ('I15QP', '----', '" + WH + "', 'I15FT', 'EA', 1, 0)");
        RfTerminal t = caller(term("2\n3\n"), "CNT_NEAR_ZERO");
        t.setVariable("QUANTITY_CAPTURE.prtnum", "I15QP");
        t.setVariable("QUANTITY_CAPTURE.prt_client_id", "----");
        t.setVariable("QUANTITY_CAPTURE.stoloc", "I15LOC");
        String out = t.runForm("QUANTITY_CAPTURE");
        assertTrue(out, out.contains("lblFtpCod: I15FT"));
        assertTrue(out, out.contains("uomcod1: CS"));
        assertTrue(out, out.contains("untqty1: 6"));
        assertTrue(out, out.contains("uomcod2: EA"));
        assertEquals("15", t.getVariable("QUANTITY_CAPTURE.untqty"));
    }

    @Test
    public void quantityCapturePartWithoutUomsReturns() throws Exception {
        RfTerminal t = caller(term("\n"), "CNT_NEAR_ZERO");
        t.setVariable("QUANTITY_CAPTURE.prtnum", "I15NOPART");
        t.setVariable("QUANTITY_CAPTURE.prt_client_id", "----");
        String out = t.runForm("QUANTITY_CAPTURE");
        assertTrue(out, out.contains("errNoUOMCodesFound"));
    }

    @Test
    public void rePutawayLoadTakesCrossDockRequirement() throws Exception {
        sql("delete from invmov where lodnum = 'I15RPL'", "delete from invlod where lodnum = 'I15RPL'",
            "delete from invsub where lodnum = 'I15RPL'", "delete from invdtl where subnum = 'I15RPS'",
            "delete from xdkwrk where xdkref = 'I15XDK'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I15RPL', 'I15LOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I15RPL', 'I15RPS')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('I15RPS', 'I15RPD', 'I15P1', '----', 10)",
            "insert into xdkwrk (xdkref, ship_line_id, ship_id, wh_id, prtnum, prt_client_id, pckqty, dstloc)"
                + " values ('I15XDK', 'I15SL', 'I15SH', '" + WH + "', 'I15P1', '----', 4, 'I15XDLOC')");
        RfTerminal t = term("\n");
        t.setVariable("INIT_POLICIES.prvfrm", "PUTAWAY_DIRECTED");
        t.setVariable("PUTAWAY_DIRECTED.srcLodnum", "I15RPL");
        t.runForm("RE_PUTAWAY_LOAD");
        assertEquals("I15RPL", t.getVariable("RE_PUTAWAY_LOAD.lodnum"));
        // the load fills the one cross-dock need: it goes to the need's location, with the quantity the need takes
        assertEquals("I15XDLOC", t.getVariable("RE_PUTAWAY_LOAD.stoloc"));
        assertEquals("4", t.getVariable("RE_PUTAWAY_LOAD.untqty"));
        assertEquals("1", t.getVariable("RE_PUTAWAY_LOAD.doneProc"));
    }

    @Test
    public void rePutawayLoadFromTransferPutsLoadAwayAnew() throws Exception {
        sql("delete from invmov where lodnum = 'I15RTL'", "delete from invlod where lodnum = 'I15RTL'",
            "delete from invsub where lodnum = 'I15RTL'", "delete from invdtl where subnum = 'I15RTS'",
            "delete from locmst where stoloc in ('I15RST0', 'I15RST1')", "delete from aremst where arecod = 'I15RAR'",
            "insert into aremst (arecod, wh_id) values ('I15RAR', '" + WH + "')",
            "insert into locmst (stoloc, wh_id, arecod, stoflg, useflg) values ('I15RST0', '" + WH + "', 'I15RAR', 0, 1)",
            "insert into locmst (stoloc, wh_id, arecod, stoflg, useflg) values ('I15RST1', '" + WH + "', 'I15RAR', 1, 1)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I15RTL', 'I15RSTG', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I15RTL', 'I15RTS')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('I15RTS', 'I15RTD', 'I15NOXD', '----', 10)",
            "insert into invmov (lodnum, seqnum, stoloc, wh_id, lodlvl, invmov_typ) values ('I15RTL', 1, 'I15RST0', '" + WH + "', 'L', 'RCV')");
        RfTerminal t = term("\n");
        t.setVariable("INIT_POLICIES.prvfrm", "UNDIR_TRANSFER");
        t.setVariable("UNDIR_TRANSFER.lbl_lodnum", "I15RTL");
        String out = t.runForm("RE_PUTAWAY_LOAD");
        // no cross-dock need takes it: its old pending move goes and a new one is allocated
        assertEquals(out, "1", t.getVariable("RE_PUTAWAY_LOAD.doneProc"));
        assertEquals("1", first("select count(*) from invmov where lodnum = 'I15RTL'"));
        assertTrue(null == first("select stoloc from invmov where lodnum = 'I15RTL' and stoloc = 'I15RST0'"));
    }

    @Test
    public void rePutawayLoadWithoutLoadIsDone() throws Exception {
        RfTerminal t = term("\n");
        t.setVariable("INIT_POLICIES.prvfrm", "PUTAWAY_DIRECTED");
        t.runForm("RE_PUTAWAY_LOAD");
        assertEquals("1", t.getVariable("RE_PUTAWAY_LOAD.doneProc"));
    }

    @Test
    public void threshSplitAtSignInRecoverySplitsTheUnpickedUnitsOffTheDeviceLoad() throws Exception {
        sql("delete from invlod where lodnum in ('I15TL', 'I15SPL')", "delete from invsub where subnum = 'I15TS'",
            "delete from invdtl where subnum = 'I15TS'", "delete from pckwrk_hdr where wrkref = 'I15TWR'",
            "delete from pckwrk_dtl where wrkref = 'I15TWR'", "delete from prtftp_dtl where prtnum = 'I15TP'",
            "delete from prtmst where prtnum = 'I15TP'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom, lodlvl) values ('I15TP', '----', '" + WH + "', 'EA', 'L')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl) values ('I15TP', '----', '" + WH + "', 'I15TF', 'EA', 1, 0)",
            "insert into pckwrk_hdr (wrkref, prtnum, prt_client_id, pckqty, appqty, wh_id, ftpcod, pck_uom, thresh_pck_flg)"
                + " values ('I15TWR', 'I15TP', '----', 4, 4, '" + WH + "', 'I15TF', 'EA', 1)",
            "insert into pckwrk_dtl (wrkref_dtl, wrkref, cmbcod, pckqty, wh_id) values ('I15TWD', 'I15TWR', 'I15CMB', 4, '" + WH + "')",
            "delete from locmst where stoloc = 'I15DEV'", "delete from aremst where arecod = 'I15DVA'",
            "insert into aremst (arecod, wh_id, expflg, shpflg, adjflg, stgflg, rcv_stgflg, pckcod, xdaflg) values ('I15DVA', '" + WH + "', 0, 0, 0, 0, 0, 'N', 0)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15DEV', '" + WH + "', 'I15DVA')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I15TL', 'I15DEV', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I15TL', 'I15TS')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, wrkref, invsts, ftpcod, asnflg) values ('I15TS', 'I15TD1', 'I15TP', '----', 4, 'I15TWR', 'A', 'I15TF', 0)",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, invsts, ftpcod, asnflg) values ('I15TS', 'I15TD2', 'I15TP', '----', 6, 'A', 'I15TF', 0)");
        // sign-in with the threshold pick's load on the device: a detail's number is refused as the split load, then the
        // 6 units that are not the pick's go onto the new load
        String out = fromStart("\nI15TD1\n\nI15SPL\n6\n\n\n");
        shows(out, "[THRESH_SPLIT]", "LblOrigqty: 10", "LblPckqtyrqd: 4", "LblSpltqtyrqd: 6", "ERROR 10729", "[UNDIR_TRANSFER]");
        assertEquals("I15SPL 6", first("select s.lodnum || ' ' || d.untqty from invsub s, invdtl d where d.dtlnum = 'I15TD2' and s.subnum = d.subnum"));
        assertEquals("I15TL 4", first("select s.lodnum || ' ' || d.untqty from invsub s, invdtl d where d.dtlnum = 'I15TD1' and s.subnum = d.subnum"));
        sql("delete from invdtl where dtlnum in ('I15TD1', 'I15TD2')", "delete from invsub where lodnum in ('I15TL', 'I15SPL')",
            "delete from invlod where stoloc = 'I15DEV' or lodnum = 'I15SPL'");
    }
}

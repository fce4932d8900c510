/*
 * Exercises the work order commands end to end: each test seeds wkohdr, wkodtl and related
 * inventory and master rows through sql, runs a MOCA command string through ctx().executeCommand,
 * and checks the tables with first or the error code with errorOf. The helpers workOrder, assign,
 * disassemble and stagedPick build rows and commands on the same fixed keys (revision '0', client
 * RPWC, warehouse RPWWO), so a command matches only rows made with those values. The test methods
 * share no fields; each builds its own rows under its own work order number.
 */
package com.belberen.wmd.workorder;

import static org.junit.Assert.assertEquals;

import com.belberen.moca.MocaException;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * Work orders (production line assignment, disassembly movement, inventory from disassembly),
 * run by their command strings.
 */
public class WorkorderTest extends CommandTestSupport {

    /**
     * Inserts the header row that most tests build on, always at revision '0', client RPWC and
     * warehouse RPWWO. A null prdlin is written as SQL null and anything else as a quoted literal,
     * so callers can make a work order with no production line.
     */
    private void workOrder(String wkonum, String wkosts, String prdlin) throws MocaException {
        sql("insert into wkohdr (wkonum, wkorev, client_id, wh_id, wkosts, prdlin) values ('" + wkonum + "', '0',"
                + " 'RPWC', 'RPWWO', '" + wkosts + "', " + (prdlin == null ? "null" : "'" + prdlin + "'") + ")");
    }

    /**
     * Builds the assign command on the same fixed keys as workOrder, so it names exactly the
     * header that helper created for that wkonum.
     */
    private static String assign(String wkonum, String prdlin) {
        return "assign work order where wh_id = 'RPWWO' and wkonum = '" + wkonum + "' and client_id = 'RPWC'"
                + " and wkorev = '0' and prdlin = '" + prdlin + "'";
    }

    @Test
    public void assigningAWorkOrderSetsAMissingProductionLine() throws MocaException {
        workOrder("RPWWO1", "I", null);
        // The header starts with a null prdlin, so this first assign fills it in.
        ctx().executeCommand(assign("RPWWO1", "RPWLINE2"));
        assertEquals("RPWLINE2", first("select prdlin from wkohdr where wkonum = 'RPWWO1'", "prdlin"));
        // the same line again changes nothing
        ctx().executeCommand(assign("RPWWO1", "RPWLINE2"));
        // A work order number with no header row makes the command fail, and the test pins the
        // code -1403 that errorOf returns for it.
        assertEquals(-1403, errorOf(assign("RPWNOWO", "RPWLINE2")).getErrorCode());
    }

    @Test
    public void assigningAnotherLineValidatesEachDetailThenMovesTheWorkOrder() throws MocaException {
        workOrder("RPWWO2", "I", "RPWLINE1");
        // RPWLINE3 is registered for warehouse RPWWO in prdlin_mst and RPWNOLINE is not, which is
        // what separates the failing assign below from the succeeding one.
        sql("insert into prdlin_mst (prdlin, wh_id) values ('RPWLINE3', 'RPWWO')");
        // Two detail rows, 0001 and 0002, give the assign more than one detail to check before it
        // changes the header.
        for (String lin : new String[] { "0001", "0002" }) {
            sql("insert into wkodtl (wkonum, wkorev, client_id, wh_id, wkolin, seqnum) values ('RPWWO2', '0', 'RPWC',"
                    + " 'RPWWO', '" + lin + "', 0)");
        }
        // a line the warehouse doesn't have fails the validation: the work order stays
        assertEquals(2004, errorOf(assign("RPWWO2", "RPWNOLINE")).getErrorCode());
        // The header still shows RPWLINE1 after the 2004 error, so the failed assign left it
        // unchanged.
        assertEquals("RPWLINE1", first("select prdlin from wkohdr where wkonum = 'RPWWO2'", "prdlin"));
        ctx().executeCommand(assign("RPWWO2", "RPWLINE3"));
        assertEquals("RPWLINE3", first("select prdlin from wkohdr where wkonum = 'RPWWO2'", "prdlin"));
    }

    /**
     * Every disassembly command here names station RPWST. The more argument is appended as is, so
     * it must be empty or begin with " and ", as in " and def_stgloc = 'RPWSTG'".
     */
    private static String disassemble(String wkonum, String more) {
        return "process disassemble work order movement where wkonum = '" + wkonum + "' and client_id = 'RPWC'"
                + " and wkorev = '0' and wh_id = 'RPWWO' and disass_prcloc = 'RPWST'" + more;
    }

    @Test
    public void disassemblyMovementRecordsTheStationOnTheWorkOrder() throws MocaException {
        sql("insert into wh (wh_id) values ('RPWWO')");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('RPWSTG', 'RPWWO', 'RPWSA')");
        workOrder("RPWWO3", "I", null);
        // RPWSTG exists in locmst for the warehouse, and the command is expected to copy the
        // station RPWST into wkohdr.disass_prcloc.
        ctx().executeCommand(disassemble("RPWWO3", " and def_stgloc = 'RPWSTG'"));
        assertEquals("RPWST", first("select disass_prcloc from wkohdr where wkonum = 'RPWWO3'", "disass_prcloc"));
    }

    @Test
    public void disassemblyMovementTakesTheKittedContentToTheStation() throws MocaException {
        sql("insert into wh (wh_id) values ('RPWWO')");
        // Area RPWWA has wipflg 1 and holds location RPWWL, where the kitted load RPWKL starts
        // out.
        sql("insert into aremst (arecod, wh_id, wipflg) values ('RPWWA', 'RPWWO', 1)");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('RPWWL', 'RPWWO', 'RPWWA')");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('RPWST', 'RPWWO', 'RPWSA')");
        workOrder("RPWWO7", "I", null);
        // This pick detail ties work reference RPWPW to work order RPWWO7; the two invdtl rows
        // below carry the same wrkref, which is the only link from that inventory to the work
        // order in this setup.
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, wkonum, wkorev, client_id, wh_id) values ('RPWPW', 'RPWPWD',"
                + " 'RPWWO7', '0', 'RPWC', 'RPWWO')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('RPWKL', 'RPWWL', 'RPWWO')");
        sql("insert into invsub (subnum, lodnum) values ('RPWKS', 'RPWKL')");
        for (String dtl : new String[] { "RPWKD1", "RPWKD2" }) {
            sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, wrkref) values ('" + dtl + "', 'RPWKS',"
                    + " 'RPWP', 'RPWC', 2, 'RPWPW')");
        }
        ctx().executeCommand(disassemble("RPWWO7", " and def_stgloc = 'RPWST'"));
        // Both details, 2 units each, are expected on a load now stored at RPWST, counted by
        // joining detail to sub to load.
        assertEquals("2", first("select count(*) n from invdtl d, invsub s, invlod l where d.dtlnum like 'RPWKD%'"
                + " and s.subnum = d.subnum and l.lodnum = s.lodnum and l.stoloc = 'RPWST'", "n"));
    }

    /**
     * Seeds one finished pick for a work order: a pckwrk_hdr with pcksts C and 4 of 4 picked, a
     * pckwrk_dtl linking it to the work order, and one load at RPWLANE with a single sub and a 4
     * unit detail on that wrkref. Sub, detail and combination codes are made by prefixing S, D and
     * C, so each call needs its own wrkref and lodnum, as with RPWP8/RPWL8 and RPWP9/RPWL9.
     */
    private void stagedPick(String wkonum, String wrkref, String lodnum) throws MocaException {
        workOrder(wkonum, "I", null);
        sql("insert into pckwrk_hdr (wrkref, wrktyp, pckqty, appqty, pcksts, wh_id, client_id, cmbcod, lodlvl) values ('"
                + wrkref + "', 'P', 4, 4, 'C', 'RPWWO', 'RPWC', 'C" + wrkref + "', 'L')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, wkonum, wkorev, client_id, wh_id) values ('" + wrkref + "', 'D"
                + wrkref + "', '" + wkonum + "', '0', 'RPWC', 'RPWWO')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('" + lodnum + "', 'RPWLANE', 'RPWWO')");
        sql("insert into invsub (subnum, lodnum) values ('S" + lodnum + "', '" + lodnum + "')");
        sql("insert into invdtl (dtlnum, subnum, untqty, untcas, wrkref) values ('D" + lodnum + "', 'S" + lodnum + "', 4, 1, '"
                + wrkref + "')");
    }

    @Test
    public void disassemblyMovementTransfersStagedLoadsDirectlyOrByTransferWork() throws MocaException {
        sql("insert into wh (wh_id) values ('RPWWO')");
        sql("insert into client (client_id) values ('RPWC')");
        // RPWPS is flagged with prd_stgflg 1 and holds RPWLANE, the lane where stagedPick leaves
        // its load.
        sql("insert into aremst (arecod, wh_id, prd_stgflg, praflg) values ('RPWPS', 'RPWWO', 1, 0)");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('RPWLANE', 'RPWWO', 'RPWPS')");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('RPWST', 'RPWWO', 'RPWSA')");
        sql("insert into aremst (arecod, wh_id) values ('RPWSA', 'RPWWO')");
        stagedPick("RPWWO8", "RPWP8", "RPWL8");
        ctx().executeCommand(disassemble("RPWWO8", " and def_stgloc = 'RPWST'"));
        // With no wrkopr rows yet, the staged load RPWL8 is expected to move straight to station
        // RPWST.
        assertEquals("RPWST", first("select stoloc from invlod where lodnum = 'RPWL8'", "stoloc"));
        // with a transfer work operation the staged load waits for its work
        sql("insert into wrkopr (oprcod, use_src_flg) values ('TRN', 0)");
        sql("insert into wrkopr_dtl (oprcod, wh_id, baspri, init_sts) values ('TRN', 'RPWWO', 10, 'PEND')");
        stagedPick("RPWWO9", "RPWP9", "RPWL9");
        ctx().executeCommand(disassemble("RPWWO9", " and def_stgloc = 'RPWST'"));
        // The queued work is checked as one joined string: operation TRN, source RPWLANE,
        // destination RPWST.
        assertEquals("TRN RPWLANE RPWST", first("select oprcod || ' ' || srcloc || ' ' || dstloc w from wrkque"
                + " where lodnum = 'RPWL9'", "w"));
        // The load itself is expected to stay on the lane while that work is queued.
        assertEquals("RPWLANE", first("select stoloc from invlod where lodnum = 'RPWL9'", "stoloc"));
    }

    @Test
    public void disassemblyMovementWithoutAStagingLaneNeedsAPlannedWorkOrder() throws MocaException {
        sql("insert into wh (wh_id) values ('RPWWO')");
        // The two headers differ only in status, P and I, and RPWNOSTG has no locmst row, so
        // status alone separates the outcomes of the next two commands.
        workOrder("RPWWO4", "P", null);
        workOrder("RPWWO5", "I", null);
        ctx().executeCommand(disassemble("RPWWO4", " and def_stgloc = 'RPWNOSTG'"));
        assertEquals("RPWST", first("select disass_prcloc from wkohdr where wkonum = 'RPWWO4'", "disass_prcloc"));
        assertEquals(11268, errorOf(disassemble("RPWWO5", " and def_stgloc = 'RPWNOSTG'")).getErrorCode());
        // no staging location given at all
        assertEquals(11265, errorOf(disassemble("RPWWO5", "")).getErrorCode());
        // This command leaves out client_id and disass_prcloc, and the test expects 2005.
        assertEquals(2005, errorOf("process disassemble work order movement where wkonum = 'RPWWO5'"
                + " and wkorev = '0' and wh_id = 'RPWWO'").getErrorCode());
    }

    @Test
    public void inventoryFromDisassemblyIsReceivedOnTheWorkOrderLines() throws MocaException {
        // wkoqty 2 and tot_dlvqty 4, with bom_cnsqty 1 on each detail, are the numbers the split
        // below is checked against.
        sql("insert into wkohdr (wkonum, wkorev, client_id, wh_id, wkosts, wkoqty, tot_dlvqty) values ('RPWWO6', '0', 'RPWC',"
                + " 'RPWWO', 'I', 2, 4)");
        for (String lin : new String[] { "0001", "0002" }) {
            sql("insert into wkodtl (wkonum, wkorev, client_id, wh_id, wkolin, seqnum, prtnum, prt_client_id, invsts,"
                    + " bom_cnsqty, disass_qty) values ('RPWWO6', '0', 'RPWC', 'RPWWO', '" + lin + "', 0, 'RPWP', 'RPWC',"
                    + " 'A', 1, 0)");
        }
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('RPWP', 'RPWC', 'RPWWO')");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('RPWP', 'RPWC', 'RPWWO')");
        sql("insert into aremst (arecod, wh_id, wip_expflg) values ('RPWWIP', 'RPWWO', 1)");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1, rtstr2) values"
                + " ('WORK-ORDER-PROCESSING', 'MISCELLANEOUS', 'RECEIVING-DEFAULTS', 'RPWWO', 0, 'invtyp', 'RPWT')");
        String cmd = "create inventory from disassembly where wkonum = 'RPWWO6' and client_id = 'RPWC' and wkorev = '0'"
                + " and wh_id = 'RPWWO' and prtnum = 'RPWP' and prt_client_id = 'RPWC' and invsts = 'A' and arecod = 'RPWWIP'"
                + " and untqty = ";
        // cmd ends in "untqty = ", so the quantity is appended per call: 6 here, 1 after the
        // status change.
        ctx().executeCommand(cmd + "6");
        // 2 expected per line, at most 4: the first line takes 4, the rest goes to the second
        assertEquals("0001 4, 0002 2", first("select listagg(wkolin || ' ' || disass_qty, ', ') within group (order by wkolin)"
                + " q from wkodtl where wkonum = 'RPWWO6'", "q"));
        // The received load is found by a storage location equal to the work order number, and its
        // details must total the full 6 units.
        assertEquals("6", first("select sum(d.untqty) n from invlod l, invsub s, invdtl d where l.stoloc = 'RPWWO6'"
                + " and s.lodnum = l.lodnum and d.subnum = s.subnum", "n"));
        sql("update wkohdr set wkosts = 'C' where wkonum = 'RPWWO6'");
        // Once the header status is C, even 1 unit is refused with -1403.
        assertEquals(-1403, errorOf(cmd + "1").getErrorCode());
    }

    @Test
    public void catchQuantityOfDisassemblyIsSharedOverTheLinesItFills() throws MocaException {
        sql("insert into wkohdr (wkonum, wkorev, client_id, wh_id, wkosts, wkoqty, tot_dlvqty) values ('RPWWOC', '0', 'RPWC',"
                + " 'RPWWO', 'I', 2, 4)");
        for (String lin : new String[] { "0001", "0002" }) {
            sql("insert into wkodtl (wkonum, wkorev, client_id, wh_id, wkolin, seqnum, prtnum, prt_client_id, invsts,"
                    + " bom_cnsqty, disass_qty) values ('RPWWOC', '0', 'RPWC', 'RPWWO', '" + lin + "', 0, 'RPWP', 'RPWC',"
                    + " 'A', 1, 0)");
        }
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('RPWP', 'RPWC', 'RPWWO')");
        sql("insert into aremst (arecod, wh_id, wip_expflg) values ('RPWWIP', 'RPWWO', 1)");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1, rtstr2) values"
                + " ('WORK-ORDER-PROCESSING', 'MISCELLANEOUS', 'RECEIVING-DEFAULTS', 'RPWWO', 0, 'invtyp', 'RPWT')");
        // The expected catch quantities are proportional to units: 3 × 4 / 6 = 2 on 0001 and 3 × 2
        // / 6 = 1 on 0002.
        ctx().executeCommand("create inventory from disassembly where wkonum = 'RPWWOC' and client_id = 'RPWC'"
                + " and wkorev = '0' and wh_id = 'RPWWO' and prtnum = 'RPWP' and prt_client_id = 'RPWC' and invsts = 'A'"
                + " and arecod = 'RPWWIP' and untqty = 6 and catch_qty = 3");
        // 4 and 2 units: the catch quantity goes with them, 2 and 1
        assertEquals("0001 4 2, 0002 2 1", first("select listagg(wkolin || ' ' || disass_qty || ' ' || disass_catch_qty, ', ')"
                + " within group (order by wkolin) q from wkodtl where wkonum = 'RPWWOC'", "q"));
    }

    @Test
    public void inventoryFromDisassemblyTakesALotNumberWithAQuote() throws MocaException {
        sql("insert into wkohdr (wkonum, wkorev, client_id, wh_id, wkosts, wkoqty, tot_dlvqty) values ('RPWWOQ', '0', 'RPWC',"
                + " 'RPWWO', 'I', 2, 4)");
        sql("insert into wkodtl (wkonum, wkorev, client_id, wh_id, wkolin, seqnum, prtnum, prt_client_id, invsts,"
                + " bom_cnsqty, disass_qty) values ('RPWWOQ', '0', 'RPWC', 'RPWWO', '0001', 0, 'RPWP', 'RPWC', 'A', 1, 0)");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('RPWP', 'RPWC', 'RPWWO')");
        sql("insert into aremst (arecod, wh_id, wip_expflg) values ('RPWWIP', 'RPWWO', 1)");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1, rtstr2) values"
                + " ('WORK-ORDER-PROCESSING', 'MISCELLANEOUS', 'RECEIVING-DEFAULTS', 'RPWWO', 0, 'invtyp', 'RPWT')");
        // The lot number is written 'O''NEIL', the doubled quote standing for one quote inside the
        // command's string literal.
        ctx().executeCommand("create inventory from disassembly where wkonum = 'RPWWOQ' and client_id = 'RPWC'"
                + " and wkorev = '0' and wh_id = 'RPWWO' and prtnum = 'RPWP' and prt_client_id = 'RPWC' and invsts = 'A'"
                + " and arecod = 'RPWWIP' and untqty = 2 and lotnum = 'O''NEIL'");
        // The stored detail must read O'NEIL with 2 units, so the quote survives into
        // invdtl.lotnum.
        assertEquals("O'NEIL 2", first("select d.lotnum || ' ' || d.untqty q from invlod l, invsub s, invdtl d"
                + " where l.stoloc = 'RPWWOQ' and s.lodnum = l.lodnum and d.subnum = s.subnum", "q"));
    }
}

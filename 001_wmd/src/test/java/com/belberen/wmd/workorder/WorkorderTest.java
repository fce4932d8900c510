package com.belberen.wmd.workorder;

import static org.junit.Assert.assertEquals;

import com.belberen.moca.MocaException;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * I11: work orders (production line assignment, disassembly movement, inventory from disassembly),
 * run by their command strings.
 */
public class WorkorderTest extends CommandTestSupport {

    private void workOrder(String wkonum, String wkosts, String prdlin) throws MocaException {
        sql("insert into wkohdr (wkonum, wkorev, client_id, wh_id, wkosts, prdlin) values ('" + wkonum + "', '0',"
                + " 'I11C', 'I11WO', '" + wkosts + "', " + (prdlin == null ? "null" : "'" + prdlin + "'") + ")");
    }

    private static String assign(String wkonum, String prdlin) {
        return "assign work order where wh_id = 'I11WO' and wkonum = '" + wkonum + "' and client_id = 'I11C'"
                + " and wkorev = '0' and prdlin = '" + prdlin + "'";
    }

    @Test
    public void assigningAWorkOrderSetsAMissingProductionLine() throws MocaException {
        workOrder("I11WO1", "I", null);
        ctx().executeCommand(assign("I11WO1", "I11LINE2"));
        assertEquals("I11LINE2", first("select prdlin from wkohdr where wkonum = 'I11WO1'", "prdlin"));
        // the same line again changes nothing
        ctx().executeCommand(assign("I11WO1", "I11LINE2"));
        assertEquals(-1403, errorOf(assign("I11NOWO", "I11LINE2")).getErrorCode());
    }

    @Test
    public void assigningAnotherLineValidatesEachDetailThenMovesTheWorkOrder() throws MocaException {
        workOrder("I11WO2", "I", "I11LINE1");
        sql("insert into prdlin_mst (prdlin, wh_id) values ('I11LINE3', 'I11WO')");
        for (String lin : new String[] { "0001", "0002" }) {
            sql("insert into wkodtl (wkonum, wkorev, client_id, wh_id, wkolin, seqnum) values ('I11WO2', '0', 'I11C',"
                    + " 'I11WO', '" + lin + "', 0)");
        }
        // a line the warehouse doesn't have fails the validation: the work order stays
        assertEquals(2004, errorOf(assign("I11WO2", "I11NOLINE")).getErrorCode());
        assertEquals("I11LINE1", first("select prdlin from wkohdr where wkonum = 'I11WO2'", "prdlin"));
        ctx().executeCommand(assign("I11WO2", "I11LINE3"));
        assertEquals("I11LINE3", first("select prdlin from wkohdr where wkonum = 'I11WO2'", "prdlin"));
    }

    private static String disassemble(String wkonum, String more) {
        return "process disassemble work order movement where wkonum = '" + wkonum + "' and client_id = 'I11C'"
                + " and wkorev = '0' and wh_id = 'I11WO' and disass_prcloc = 'I11ST'" + more;
    }

    @Test
    public void disassemblyMovementRecordsTheStationOnTheWorkOrder() throws MocaException {
        sql("insert into wh (wh_id) values ('I11WO')");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('I11STG', 'I11WO', 'I11SA')");
        workOrder("I11WO3", "I", null);
        ctx().executeCommand(disassemble("I11WO3", " and def_stgloc = 'I11STG'"));
        assertEquals("I11ST", first("select disass_prcloc from wkohdr where wkonum = 'I11WO3'", "disass_prcloc"));
    }

    @Test
    public void disassemblyMovementTakesTheKittedContentToTheStation() throws MocaException {
        sql("insert into wh (wh_id) values ('I11WO')");
        sql("insert into aremst (arecod, wh_id, wipflg) values ('I11WA', 'I11WO', 1)");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('I11WL', 'I11WO', 'I11WA')");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('I11ST', 'I11WO', 'I11SA')");
        workOrder("I11WO7", "I", null);
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, wkonum, wkorev, client_id, wh_id) values ('I11PW', 'I11PWD',"
                + " 'I11WO7', '0', 'I11C', 'I11WO')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I11KL', 'I11WL', 'I11WO')");
        sql("insert into invsub (subnum, lodnum) values ('I11KS', 'I11KL')");
        for (String dtl : new String[] { "I11KD1", "I11KD2" }) {
            sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, wrkref) values ('" + dtl + "', 'I11KS',"
                    + " 'I11P', 'I11C', 2, 'I11PW')");
        }
        ctx().executeCommand(disassemble("I11WO7", " and def_stgloc = 'I11ST'"));
        assertEquals("2", first("select count(*) n from invdtl d, invsub s, invlod l where d.dtlnum like 'I11KD%'"
                + " and s.subnum = d.subnum and l.lodnum = s.lodnum and l.stoloc = 'I11ST'", "n"));
    }

    private void stagedPick(String wkonum, String wrkref, String lodnum) throws MocaException {
        workOrder(wkonum, "I", null);
        sql("insert into pckwrk_hdr (wrkref, wrktyp, pckqty, appqty, pcksts, wh_id, client_id, cmbcod, lodlvl) values ('"
                + wrkref + "', 'P', 4, 4, 'C', 'I11WO', 'I11C', 'C" + wrkref + "', 'L')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, wkonum, wkorev, client_id, wh_id) values ('" + wrkref + "', 'D"
                + wrkref + "', '" + wkonum + "', '0', 'I11C', 'I11WO')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('" + lodnum + "', 'I11LANE', 'I11WO')");
        sql("insert into invsub (subnum, lodnum) values ('S" + lodnum + "', '" + lodnum + "')");
        sql("insert into invdtl (dtlnum, subnum, untqty, untcas, wrkref) values ('D" + lodnum + "', 'S" + lodnum + "', 4, 1, '"
                + wrkref + "')");
    }

    @Test
    public void disassemblyMovementTransfersStagedLoadsDirectlyOrByTransferWork() throws MocaException {
        sql("insert into wh (wh_id) values ('I11WO')");
        sql("insert into client (client_id) values ('I11C')");
        sql("insert into aremst (arecod, wh_id, prd_stgflg, praflg) values ('I11PS', 'I11WO', 1, 0)");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('I11LANE', 'I11WO', 'I11PS')");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('I11ST', 'I11WO', 'I11SA')");
        sql("insert into aremst (arecod, wh_id) values ('I11SA', 'I11WO')");
        stagedPick("I11WO8", "I11P8", "I11L8");
        ctx().executeCommand(disassemble("I11WO8", " and def_stgloc = 'I11ST'"));
        assertEquals("I11ST", first("select stoloc from invlod where lodnum = 'I11L8'", "stoloc"));
        // with a transfer work operation the staged load waits for its work
        sql("insert into wrkopr (oprcod, use_src_flg) values ('TRN', 0)");
        sql("insert into wrkopr_dtl (oprcod, wh_id, baspri, init_sts) values ('TRN', 'I11WO', 10, 'PEND')");
        stagedPick("I11WO9", "I11P9", "I11L9");
        ctx().executeCommand(disassemble("I11WO9", " and def_stgloc = 'I11ST'"));
        assertEquals("TRN I11LANE I11ST", first("select oprcod || ' ' || srcloc || ' ' || dstloc w from wrkque"
                + " where lodnum = 'I11L9'", "w"));
        assertEquals("I11LANE", first("select stoloc from invlod where lodnum = 'I11L9'", "stoloc"));
    }

    @Test
    public void disassemblyMovementWithoutAStagingLaneNeedsAPlannedWorkOrder() throws MocaException {
        sql("insert into wh (wh_id) values ('I11WO')");
        workOrder("I11WO4", "P", null);
        workOrder("I11WO5", "I", null);
        ctx().executeCommand(disassemble("I11WO4", " and def_stgloc = 'I11NOSTG'"));
        assertEquals("I11ST", first("select disass_prcloc from wkohdr where wkonum = 'I11WO4'", "disass_prcloc"));
        assertEquals(11268, errorOf(disassemble("I11WO5", " and def_stgloc = 'I11NOSTG'")).getErrorCode());
        // no staging location given at all
        assertEquals(11265, errorOf(disassemble("I11WO5", "")).getErrorCode());
        assertEquals(2005, errorOf("process disassemble work order movement where wkonum = 'I11WO5'"
                + " and wkorev = '0' and wh_id = 'I11WO'").getErrorCode());
    }

    @Test
    public void inventoryFromDisassemblyIsReceivedOnTheWorkOrderLines() throws MocaException {
        sql("insert into wkohdr (wkonum, wkorev, client_id, wh_id, wkosts, wkoqty, tot_dlvqty) values ('I11WO6', '0', 'I11C',"
                + " 'I11WO', 'I', 2, 4)");
        for (String lin : new String[] { "0001", "0002" }) {
            sql("insert into wkodtl (wkonum, wkorev, client_id, wh_id, wkolin, seqnum, prtnum, prt_client_id, invsts,"
                    + " bom_cnsqty, disass_qty) values ('I11WO6', '0', 'I11C', 'I11WO', '" + lin + "', 0, 'I11P', 'I11C',"
                    + " 'A', 1, 0)");
        }
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('I11P', 'I11C', 'I11WO')");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('I11P', 'I11C', 'I11WO')");
        sql("insert into aremst (arecod, wh_id, wip_expflg) values ('I11WIP', 'I11WO', 1)");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1, rtstr2) values"
                + " ('WORK-ORDER-PROCESSING', 'MISCELLANEOUS', 'RECEIVING-DEFAULTS', 'I11WO', 0, 'invtyp', 'I11T')");
        String cmd = "create inventory from disassembly where wkonum = 'I11WO6' and client_id = 'I11C' and wkorev = '0'"
                + " and wh_id = 'I11WO' and prtnum = 'I11P' and prt_client_id = 'I11C' and invsts = 'A' and arecod = 'I11WIP'"
                + " and untqty = ";
        ctx().executeCommand(cmd + "6");
        // 2 expected per line, at most 4: the first line takes 4, the rest goes to the second
        assertEquals("0001 4, 0002 2", first("select listagg(wkolin || ' ' || disass_qty, ', ') within group (order by wkolin)"
                + " q from wkodtl where wkonum = 'I11WO6'", "q"));
        assertEquals("6", first("select sum(d.untqty) n from invlod l, invsub s, invdtl d where l.stoloc = 'I11WO6'"
                + " and s.lodnum = l.lodnum and d.subnum = s.subnum", "n"));
        sql("update wkohdr set wkosts = 'C' where wkonum = 'I11WO6'");
        assertEquals(-1403, errorOf(cmd + "1").getErrorCode());
    }

    @Test
    public void catchQuantityOfDisassemblyIsSharedOverTheLinesItFills() throws MocaException {
        sql("insert into wkohdr (wkonum, wkorev, client_id, wh_id, wkosts, wkoqty, tot_dlvqty) values ('I11WOC', '0', 'I11C',"
                + " 'I11WO', 'I', 2, 4)");
        for (String lin : new String[] { "0001", "0002" }) {
            sql("insert into wkodtl (wkonum, wkorev, client_id, wh_id, wkolin, seqnum, prtnum, prt_client_id, invsts,"
                    + " bom_cnsqty, disass_qty) values ('I11WOC', '0', 'I11C', 'I11WO', '" + lin + "', 0, 'I11P', 'I11C',"
                    + " 'A', 1, 0)");
        }
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('I11P', 'I11C', 'I11WO')");
        sql("insert into aremst (arecod, wh_id, wip_expflg) values ('I11WIP', 'I11WO', 1)");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1, rtstr2) values"
                + " ('WORK-ORDER-PROCESSING', 'MISCELLANEOUS', 'RECEIVING-DEFAULTS', 'I11WO', 0, 'invtyp', 'I11T')");
        ctx().executeCommand("create inventory from disassembly where wkonum = 'I11WOC' and client_id = 'I11C'"
                + " and wkorev = '0' and wh_id = 'I11WO' and prtnum = 'I11P' and prt_client_id = 'I11C' and invsts = 'A'"
                + " and arecod = 'I11WIP' and untqty = 6 and catch_qty = 3");
        // 4 and 2 units: the catch quantity goes with them, 2 and 1
        assertEquals("0001 4 2, 0002 2 1", first("select listagg(wkolin || ' ' || disass_qty || ' ' || disass_catch_qty, ', ')"
                + " within group (order by wkolin) q from wkodtl where wkonum = 'I11WOC'", "q"));
    }
}

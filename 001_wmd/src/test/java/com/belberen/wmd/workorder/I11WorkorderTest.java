package com.belberen.wmd.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * I11: work orders (production line assignment, disassembly movement, inventory from disassembly),
 * run by their command strings.
 */
public class I11WorkorderTest extends CommandTestSupport {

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
        MocaException e = errorOf(assign("I11WO2", "I11LINE3"));
        assertEquals(501, e.getErrorCode());
        assertTrue(e.getMessage(), e.getMessage().contains("process work order movement"));
        sql("insert into wkodtl (wkonum, wkorev, client_id, wh_id, wkolin, seqnum) values ('I11WO2', '0', 'I11C',"
                + " 'I11WO', '0001', 0)");
        e = errorOf(assign("I11WO2", "I11LINE3"));
        assertTrue(e.getMessage(), e.getMessage().contains("validate work order detail for movement"));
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
    public void inventoryFromDisassemblyFirstChecksTheWorkOrderIsStarted() throws MocaException {
        workOrder("I11WO6", "I", null);
        MocaException e = errorOf("create inventory from disassembly where wkonum = 'I11WO6' and client_id = 'I11C'"
                + " and wkorev = '0' and wh_id = 'I11WO' and prtnum = 'I11P' and prt_client_id = 'I11C'"
                + " and untqty = 5 and arecod = 'I11WIP'");
        assertEquals(501, e.getErrorCode());
        assertTrue(e.getMessage(), e.getMessage().contains("validate work order started"));
    }
}

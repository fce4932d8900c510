package com.belberen.wmd.slot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * I11: dynamic slotting (implement a slotting plan for a location, replenish a slotted location,
 * process the slotting plan of a warehouse), run by their command strings.
 */
public class SlotTest extends CommandTestSupport {

    private static String implement(String loc, String prof) {
        return "implement slot slotting plan where wh_id = 'I11W4' and prtnum = 'I11P' and prt_client_id = 'I11C'"
                + " and loc_num = '" + loc + "' and prof_name = '" + prof + "'";
    }

    /** Part, footprint, forward area and a slotted location with room for maxqvl. */
    private void slottedLocation(String loc, int maxqvl) throws MocaException {
        sql("insert into wh (wh_id) values ('I11W4')");
        sql("insert into aremst (arecod, wh_id, bldg_id, loccod) values ('I11FWD', 'I11W4', 'I11B', 'P')");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('I11P', 'I11C', 'I11W4')");
        sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg, caslvl) values ('I11P', 'I11C',"
                + " 'I11W4', 'I11F', 1, 2)");
        sql("insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, cas_flg, pal_flg, hgt)"
                + " values ('I11P', 'I11C', 'I11W4', 'I11F', 'CS', 12, 1, 0, 10)");
        sql("insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, cas_flg, pal_flg, hgt)"
                + " values ('I11P', 'I11C', 'I11W4', 'I11F', 'PA', 480, 0, 1, 100)");
        sql("insert into locmst (stoloc, wh_id, arecod, maxqvl, curqvl, pndqvl, lochgt) values ('" + loc
                + "', 'I11W4', 'I11FWD', " + maxqvl + ", 0, 0, 100)");
    }

    /** qty units of the part in cases at reserve location I11RS. */
    private void stock(int qty) throws MocaException {
        sql("insert into locmst (stoloc, wh_id, arecod) values ('I11RS', 'I11W4', 'I11RES')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I11RL', 'I11RS', 'I11W4')");
        sql("insert into invsub (subnum, lodnum) values ('I11RSB', 'I11RL')");
        sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, untcas, invsts) values ('I11RD', 'I11RSB',"
                + " 'I11P', 'I11C', " + qty + ", 12, 'A')");
        sql("insert into prgmst (invsts, invsts_prg) values ('A', 'A')");
    }

    /** Replenishment work of profile prof for 24 units in cases. */
    private void profile(String prof) throws MocaException {
        sql("insert into rplwrk (rplref, wh_id, prtnum, prt_client_id, invsts_prg, ftpcod, untcas, untpak, pckqty)"
                + " values ('" + prof + "R', 'I11W4', 'I11P', 'I11C', 'A', 'I11F', 12, 1, 24)");
        sql("insert into rpl_slotprof_link (rplref, prof_name, pckqty, slot_uom) values ('" + prof + "R', '" + prof
                + "', 24, 'CS')");
    }

    @Test
    public void implementingAPlanReplenishesTheLocationForTheProfileDemand() throws MocaException {
        slottedLocation("I11SL1", 10);
        profile("I11PF1");
        stock(48);
        // the demand goes to the location's replenishment: two cases from the reserve
        ctx().executeCommand(implement("I11SL1", "I11PF1"));
        assertEquals("I11RS 24", first("select srcloc || ' ' || to_char(sum(pckqty)) p from pckwrk_hdr where wh_id = 'I11W4'"
                + " group by srcloc", "p"));
        // a location without room allocates nothing: not a suitable location
        profile("I11PF2");
        sql("insert into locmst (stoloc, wh_id, arecod, maxqvl) values ('I11SL2', 'I11W4', 'I11FWD', 0)");
        assertEquals(-1, run(implement("I11SL2", "I11PF2")).getInt("avail_qty"));
    }

    @Test
    public void implementingAPlanMovesAnotherPartsFreeStockOutOfTheLocation() throws MocaException {
        slottedLocation("I11SL5", 10);
        profile("I11PF5");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I11OL', 'I11SL5', 'I11W4')");
        sql("insert into invsub (subnum, lodnum) values ('I11OS', 'I11OL')");
        sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, untcas, untpak, invsts) values ('I11OD',"
                + " 'I11OS', 'I11OTHER', 'I11C', 7, 1, 1, 'A')");
        sql("insert into invsum (stoloc, wh_id, prtnum, prt_client_id, invsts, untqty, comqty) values ('I11SL5', 'I11W4',"
                + " 'I11OTHER', 'I11C', 'A', 7, 2)");
        stock(48);
        ctx().executeCommand(implement("I11SL5", "I11PF5"));
        // the 5 units not committed get a move pick out of the location
        assertEquals("M I11OTHER 5", first("select wrktyp || ' ' || prtnum || ' ' || to_char(pckqty) p from pckwrk_hdr"
                + " where srcloc = 'I11SL5'", "p"));
    }

    @Test
    public void implementingAPlanLeavesALocationWithOpenOrderPicksAlone() throws MocaException {
        slottedLocation("I11SL3", 10);
        profile("I11PF3");
        sql("insert into pckwrk_hdr (wrkref, srcloc, wh_id, pckqty, appqty) values ('I11WR', 'I11SL3', 'I11W4', 5, 2)");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ordnum) values ('I11WR', 'I11WD', 'I11O')");
        assertEquals(-1, run(implement("I11SL3", "I11PF3")).getInt("avail_qty"));
    }

    @Test
    public void implementingThePreviousLocationAndProfileAgainIsSkipped() throws MocaException {
        try {
            ctx().executeCommand(implement("I11SL4", "I11PF4"));
        }
        catch (MocaException e) {
            // no replenishment work: the first call fails further on, and is not remembered
        }
        slottedLocation("I11SL4", 10);
        profile("I11PF4");
        stock(48);
        assertEquals(24, run(implement("I11SL4", "I11PF4")).getInt("avail_qty"));
        assertEquals(-1, run(implement("I11SL4", "I11PF4")).getInt("avail_qty"));
        assertEquals(2005, errorOf("implement slot slotting plan where wh_id = 'I11W4' and prtnum = 'I11P'"
                + " and prt_client_id = 'I11C' and prof_name = 'I11PF4'").getErrorCode());
    }

    private static String replenish(String loc, String uom, int qty) {
        return "process replenishments for dynamic slotting where prtnum = 'I11P' and prt_client_id = 'I11C'"
                + " and wh_id = 'I11W4' and rpluom = '" + uom + "' and dstloc = '" + loc + "' and invsts_prg = 'A'"
                + " and demand_qty = " + qty;
    }

    @Test
    public void replenishingASlottedLocationAllocatesWhileItHasRoom() throws MocaException {
        slottedLocation("I11RL1", 10);
        sql("insert into locmst (stoloc, wh_id, arecod, maxqvl) values ('I11RL2', 'I11W4', 'I11FWD', 0)");
        stock(48);
        assertEquals(24, run(replenish("I11RL1", "CS", 24)).getInt("allocated_qty"));
        assertEquals("I11RS 24", first("select srcloc || ' ' || to_char(sum(pckqty)) p from pckwrk_hdr where wh_id = 'I11W4'"
                + " group by srcloc", "p"));
        // the location is taken for the pick, not for some inventory that moves there
        assertEquals("0", first("select count(*) n from invmov where stoloc = 'I11RL1'", "n"));
        // a full location, or a UOM other than EA/CS, allocates nothing
        MocaResults rs = run(replenish("I11RL2", "CS", 24));
        assertEquals(0, rs.getInt("allocated_qty"));
        assertTrue(rs.getBoolean("inv_exists"));
        assertEquals(0, run(replenish("I11RL1", "PL", 24)).getInt("allocated_qty"));
    }

    @Test
    public void replenishingNeedsAPositiveDemand() {
        assertEquals(2005, errorOf(replenish("I11RL1", "CS", 0)).getErrorCode());
        assertEquals(2005, errorOf("process replenishments for dynamic slotting where prtnum = 'I11P'"
                + " and prt_client_id = 'I11C' and wh_id = 'I11W4' and dstloc = 'I11RL1' and invsts_prg = 'A'"
                + " and demand_qty = 5").getErrorCode());
    }

    @Test
    public void theSlottingPlanOfAWarehouseComesFromItsTemplatePolicy() throws MocaException {
        assertEquals(-1403, errorOf("process dynamic slotting plan where wh_id = 'I11W5'").getErrorCode());
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1) values ('REPLENISHMENT',"
                + " 'MISCELLANEOUS', 'DYNAMIC-SLOT-PLAN-TEMPLATE', 'I11W6', 0, 'I11PLAN')");
        sql("insert into wh (wh_id) values ('I11W6')");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1) values ('REPLENISHMENT',"
                + " 'MISCELLANEOUS', 'REMOVE-PROCESSED-DYN-SLOT-PLAN', 'I11W6', 0, 0)");
        // the template's profile (its description row); a replenishment of 30 units: cases and eaches
        sql("insert into dscmst (colnam, colval, locale_id, lngdsc) values ('plan_name-prof_name-wh_id',"
                + " 'I11PLAN-I11FAST-I11W6', 'US_ENGLISH', 'fast')");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('I11SP', 'I11C', 'I11W6')");
        sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg, caslvl) values ('I11SP', 'I11C', 'I11W6',"
                + " 'F', 1, 2)");
        for (String u : new String[] { "PA', 480, 1, 0, 0, 100", "CS', 12, 0, 1, 0, 10", "EA', 1, 0, 0, 1, 1" }) {
            sql("insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, pal_flg, cas_flg, stk_flg, hgt)"
                    + " values ('I11SP', 'I11C', 'I11W6', 'F', '" + u + ")");
        }
        sql("insert into rplwrk (rplref, wh_id, prtnum, prt_client_id, invsts_prg, pckqty, rplsts, splflg, untcas, untpak,"
                + " ftpcod, rplcnt) values ('I11RW', 'I11W6', 'I11SP', 'I11C', 'A', 30, 'I', 1, 12, 1, 'F', 0)");
        // the part's replenishment location in a forward area, and 48 units in reserve
        sql("insert into aremst (arecod, wh_id, bldg_id, loccod) values ('I11FWD6', 'I11W6', 'I11B', 'P')");
        sql("insert into locmst (stoloc, wh_id, arecod, maxqvl, curqvl, pndqvl, lochgt) values ('I11SL6', 'I11W6', 'I11FWD6',"
                + " 10, 0, 0, 100)");
        sql("insert into rplcfg (prtnum, prt_client_id, arecod, wh_id, stoloc) values ('I11SP', 'I11C', 'I11FWD6', 'I11W6',"
                + " 'I11SL6')");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('I11RS6', 'I11W6', 'I11RES')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I11RL6', 'I11RS6', 'I11W6')");
        sql("insert into invsub (subnum, lodnum) values ('I11RSB6', 'I11RL6')");
        sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, untcas, invsts) values ('I11RD6', 'I11RSB6',"
                + " 'I11SP', 'I11C', 48, 12, 'A')");
        sql("insert into prgmst (invsts, invsts_prg) values ('A', 'A')");
        ctx().executeCommand("process dynamic slotting plan where wh_id = 'I11W6'");
        // a new plan copied from the template, with the template's profile; the links it planned are gone
        assertEquals("1", first("select count(*) n from dscmst where colnam = 'plan_name-prof_name-wh_id'"
                + " and colval like '%-I11FAST-I11W6' and colval != 'I11PLAN-I11FAST-I11W6'", "n"));
        assertEquals("0", first("select count(*) n from rpl_slotprof_link where rplref = 'I11RW'", "n"));
        // the plan replenishes the part's location from the reserve: the replenishment is done
        assertEquals("I11RS6 30", first("select srcloc || ' ' || to_char(pckqty) p from pckwrk_hdr where prtnum = 'I11SP'", "p"));
        assertEquals("D", first("select rplsts from rplwrk where rplref = 'I11RW'", "rplsts"));
        assertEquals(2005, errorOf("process dynamic slotting plan").getErrorCode());
    }
}

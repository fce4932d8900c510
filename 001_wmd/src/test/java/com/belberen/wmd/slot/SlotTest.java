/*
 * Tests dynamic slotting through three commands: implementing a slotting plan for one location and
 * profile, replenishing a slotted location, and processing a warehouse's plan from its template
 * policy. The fixture helpers seed warehouse RPWW4 and part RPWP. slottedLocation adds a case
 * footprint of 12 and a pallet footprint of 480, plus a forward location with a capacity of
 * maxqvl. stock places 48 units (4 cases) at reserve RPWRS, and profile adds 24 units of
 * replenishment work linked to a profile. Tests read avail_qty or allocated_qty from the result
 * and check the resulting picks in pckwrk_hdr. An avail_qty of -1 marks a location that was
 * skipped or found unsuitable.
 */
package com.belberen.wmd.slot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * Dynamic slotting (implement a slotting plan for a location, replenish a slotted location,
 * process the slotting plan of a warehouse), run by their command strings.
 */
public class SlotTest extends CommandTestSupport {

    /**
     * Only the location and the profile vary; the warehouse, part and client are fixed to the
     * fixture's values.
     */
    private static String implement(String loc, String prof) {
        return "implement slot slotting plan where wh_id = 'RPWW4' and prtnum = 'RPWP' and prt_client_id = 'RPWC'"
                + " and loc_num = '" + loc + "' and prof_name = '" + prof + "'";
    }

    /** Part, footprint, forward area and a slotted location with room for maxqvl. */
    private void slottedLocation(String loc, int maxqvl) throws MocaException {
        sql("insert into wh (wh_id) values ('RPWW4')");
        // Area RPWFWD holds the slotted locations, with loccod P.
        sql("insert into aremst (arecod, wh_id, bldg_id, loccod) values ('RPWFWD', 'RPWW4', 'RPWB', 'P')");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('RPWP', 'RPWC', 'RPWW4')");
        // The default footprint RPWF, with caslvl 2.
        sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg, caslvl) values ('RPWP', 'RPWC',"
                + " 'RPWW4', 'RPWF', 1, 2)");
        // Case unit: 12 units per case, cas_flg 1, height 10.
        sql("insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, cas_flg, pal_flg, hgt)"
                + " values ('RPWP', 'RPWC', 'RPWW4', 'RPWF', 'CS', 12, 1, 0, 10)");
        // Pallet unit: 480 units, pal_flg 1, height 100.
        sql("insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, cas_flg, pal_flg, hgt)"
                + " values ('RPWP', 'RPWC', 'RPWW4', 'RPWF', 'PA', 480, 0, 1, 100)");
        // The location starts empty (curqvl and pndqvl are 0), with its height set to 100.
        sql("insert into locmst (stoloc, wh_id, arecod, maxqvl, curqvl, pndqvl, lochgt) values ('" + loc
                + "', 'RPWW4', 'RPWFWD', " + maxqvl + ", 0, 0, 100)");
    }

    /** qty units of the part in cases at reserve location RPWRS. */
    private void stock(int qty) throws MocaException {
        sql("insert into locmst (stoloc, wh_id, arecod) values ('RPWRS', 'RPWW4', 'RPWRES')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('RPWRL', 'RPWRS', 'RPWW4')");
        sql("insert into invsub (subnum, lodnum) values ('RPWRSB', 'RPWRL')");
        // 48 units with untcas 12 is 4 cases of status A.
        sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, untcas, invsts) values ('RPWRD', 'RPWRSB',"
                + " 'RPWP', 'RPWC', " + qty + ", 12, 'A')");
        // Maps status A to the status group A that both the replenishment work and the replenish
        // command ask for.
        sql("insert into prgmst (invsts, invsts_prg) values ('A', 'A')");
    }

    /** Replenishment work of profile prof for 24 units in cases. */
    private void profile(String prof) throws MocaException {
        // rplref is the profile name plus R, for example RPWPF1R. 24 units with untcas 12 is 2
        // cases.
        sql("insert into rplwrk (rplref, wh_id, prtnum, prt_client_id, invsts_prg, ftpcod, untcas, untpak, pckqty)"
                + " values ('" + prof + "R', 'RPWW4', 'RPWP', 'RPWC', 'A', 'RPWF', 12, 1, 24)");
        // Links that work to the profile with slot UOM CS and the same 24 units.
        sql("insert into rpl_slotprof_link (rplref, prof_name, pckqty, slot_uom) values ('" + prof + "R', '" + prof
                + "', 24, 'CS')");
    }

    @Test
    public void implementingAPlanReplenishesTheLocationForTheProfileDemand() throws MocaException {
        slottedLocation("RPWSL1", 10);
        profile("RPWPF1");
        stock(48);
        // the demand goes to the location's replenishment: two cases from the reserve
        ctx().executeCommand(implement("RPWSL1", "RPWPF1"));
        // A single source location, RPWRS, supplies a total of 24 units, which is two cases of 12.
        assertEquals("RPWRS 24", first("select srcloc || ' ' || to_char(sum(pckqty)) p from pckwrk_hdr where wh_id = 'RPWW4'"
                + " group by srcloc", "p"));
        // a location without room allocates nothing: not a suitable location
        profile("RPWPF2");
        // A second location with a capacity of 0 has no room.
        sql("insert into locmst (stoloc, wh_id, arecod, maxqvl) values ('RPWSL2', 'RPWW4', 'RPWFWD', 0)");
        // Implementing the plan for that location returns avail_qty -1.
        assertEquals(-1, run(implement("RPWSL2", "RPWPF2")).getInt("avail_qty"));
    }

    @Test
    public void implementingAPlanMovesAnotherPartsFreeStockOutOfTheLocation() throws MocaException {
        slottedLocation("RPWSL5", 10);
        profile("RPWPF5");
        // A load of another part, RPWOTHER, already sits in the slotted location.
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('RPWOL', 'RPWSL5', 'RPWW4')");
        sql("insert into invsub (subnum, lodnum) values ('RPWOS', 'RPWOL')");
        sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, untcas, untpak, invsts) values ('RPWOD',"
                + " 'RPWOS', 'RPWOTHER', 'RPWC', 7, 1, 1, 'A')");
        // Of its 7 units, 2 are committed, so 7 − 2 = 5 are free.
        sql("insert into invsum (stoloc, wh_id, prtnum, prt_client_id, invsts, untqty, comqty) values ('RPWSL5', 'RPWW4',"
                + " 'RPWOTHER', 'RPWC', 'A', 7, 2)");
        stock(48);
        ctx().executeCommand(implement("RPWSL5", "RPWPF5"));
        // the 5 units not committed get a move pick out of the location
        assertEquals("M RPWOTHER 5", first("select wrktyp || ' ' || prtnum || ' ' || to_char(pckqty) p from pckwrk_hdr"
                + " where srcloc = 'RPWSL5'", "p"));
    }

    @Test
    public void implementingAPlanLeavesALocationWithOpenOrderPicksAlone() throws MocaException {
        slottedLocation("RPWSL3", 10);
        profile("RPWPF3");
        // An open pick from RPWSL3: 5 to pick, 2 already picked.
        sql("insert into pckwrk_hdr (wrkref, srcloc, wh_id, pckqty, appqty) values ('RPWWR', 'RPWSL3', 'RPWW4', 5, 2)");
        // The pick detail ties it to order RPWO, which makes it an order pick.
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ordnum) values ('RPWWR', 'RPWWD', 'RPWO')");
        // A location with an open order pick is skipped, returning -1.
        assertEquals(-1, run(implement("RPWSL3", "RPWPF3")).getInt("avail_qty"));
    }

    @Test
    public void implementingThePreviousLocationAndProfileAgainIsSkipped() throws MocaException {
        // Runs before any fixture exists, so the command fails.
        try {
            ctx().executeCommand(implement("RPWSL4", "RPWPF4"));
        }
        catch (MocaException e) {
            // no replenishment work: the first call fails further on, and is not remembered
        }
        slottedLocation("RPWSL4", 10);
        profile("RPWPF4");
        stock(48);
        // The first real call for RPWSL4 and RPWPF4 returns the 24 units of demand.
        assertEquals(24, run(implement("RPWSL4", "RPWPF4")).getInt("avail_qty"));
        // Repeating the same location and profile returns -1.
        assertEquals(-1, run(implement("RPWSL4", "RPWPF4")).getInt("avail_qty"));
        // Leaving out loc_num fails with error code 2005.
        assertEquals(2005, errorOf("implement slot slotting plan where wh_id = 'RPWW4' and prtnum = 'RPWP'"
                + " and prt_client_id = 'RPWC' and prof_name = 'RPWPF4'").getErrorCode());
    }

    /**
     * Builds the replenish command; demand_qty is placed unquoted as a number.
     */
    private static String replenish(String loc, String uom, int qty) {
        return "process replenishments for dynamic slotting where prtnum = 'RPWP' and prt_client_id = 'RPWC'"
                + " and wh_id = 'RPWW4' and rpluom = '" + uom + "' and dstloc = '" + loc + "' and invsts_prg = 'A'"
                + " and demand_qty = " + qty;
    }

    @Test
    public void replenishingASlottedLocationAllocatesWhileItHasRoom() throws MocaException {
        slottedLocation("RPWRL1", 10);
        // RPWRL2 has a capacity of 0, so it counts as full.
        sql("insert into locmst (stoloc, wh_id, arecod, maxqvl) values ('RPWRL2', 'RPWW4', 'RPWFWD', 0)");
        stock(48);
        // 24 units of demand are allocated in full from the 48 in stock.
        assertEquals(24, run(replenish("RPWRL1", "CS", 24)).getInt("allocated_qty"));
        // The picks come from reserve RPWRS and total 24.
        assertEquals("RPWRS 24", first("select srcloc || ' ' || to_char(sum(pckqty)) p from pckwrk_hdr where wh_id = 'RPWW4'"
                + " group by srcloc", "p"));
        // the location is taken for the pick, not for some inventory that moves there
        assertEquals("0", first("select count(*) n from invmov where stoloc = 'RPWRL1'", "n"));
        // a full location, or a UOM other than EA/CS, allocates nothing
        MocaResults rs = run(replenish("RPWRL2", "CS", 24));
        // The full location allocates nothing.
        assertEquals(0, rs.getInt("allocated_qty"));
        // inv_exists is still true, because stock is available.
        assertTrue(rs.getBoolean("inv_exists"));
        // PL is not EA or CS, so 0 is allocated.
        assertEquals(0, run(replenish("RPWRL1", "PL", 24)).getInt("allocated_qty"));
    }

    @Test
    public void replenishingNeedsAPositiveDemand() {
        // A demand of 0 fails with error code 2005.
        assertEquals(2005, errorOf(replenish("RPWRL1", "CS", 0)).getErrorCode());
        // Leaving out rpluom fails with error code 2005, even with a positive demand.
        assertEquals(2005, errorOf("process replenishments for dynamic slotting where prtnum = 'RPWP'"
                + " and prt_client_id = 'RPWC' and wh_id = 'RPWW4' and dstloc = 'RPWRL1' and invsts_prg = 'A'"
                + " and demand_qty = 5").getErrorCode());
    }

    @Test
    public void theSlottingPlanOfAWarehouseComesFromItsTemplatePolicy() throws MocaException {
        // A warehouse with no template policy fails with error code -1403.
        assertEquals(-1403, errorOf("process dynamic slotting plan where wh_id = 'RPWW5'").getErrorCode());
        // Names RPWPLAN as the template plan for RPWW6.
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1) values ('REPLENISHMENT',"
                + " 'MISCELLANEOUS', 'DYNAMIC-SLOT-PLAN-TEMPLATE', 'RPWW6', 0, 'RPWPLAN')");
        sql("insert into wh (wh_id) values ('RPWW6')");
        // rtnum1 0 for the REMOVE-PROCESSED-DYN-SLOT-PLAN policy.
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1) values ('REPLENISHMENT',"
                + " 'MISCELLANEOUS', 'REMOVE-PROCESSED-DYN-SLOT-PLAN', 'RPWW6', 0, 0)");
        // the template's profile (its description row); a replenishment of 30 units: cases and eaches
        sql("insert into dscmst (colnam, colval, locale_id, lngdsc) values ('plan_name-prof_name-wh_id',"
                + " 'RPWPLAN-RPWFAST-RPWW6', 'US_ENGLISH', 'fast')");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('RPWSP', 'RPWC', 'RPWW6')");
        sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg, caslvl) values ('RPWSP', 'RPWC', 'RPWW6',"
                + " 'F', 1, 2)");
        // Each string closes the uomcod quote and supplies the remaining values in order: untqty,
        // pal_flg, cas_flg, stk_flg and hgt. For example, "CS', 12, 0, 1, 0, 10" is a case of 12
        // with height 10.
        for (String u : new String[] { "PA', 480, 1, 0, 0, 100", "CS', 12, 0, 1, 0, 10", "EA', 1, 0, 0, 1, 1" }) {
            sql("insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, pal_flg, cas_flg, stk_flg, hgt)"
                    + " values ('RPWSP', 'RPWC', 'RPWW6', 'F', '" + u + ")");
        }
        // 30 units with untcas 12 is 2 cases plus 6 units, with status I, splflg 1 and no
        // replenishments counted yet.
        sql("insert into rplwrk (rplref, wh_id, prtnum, prt_client_id, invsts_prg, pckqty, rplsts, splflg, untcas, untpak,"
                + " ftpcod, rplcnt) values ('RPWRW', 'RPWW6', 'RPWSP', 'RPWC', 'A', 30, 'I', 1, 12, 1, 'F', 0)");
        // the part's replenishment location in a forward area, and 48 units in reserve
        sql("insert into aremst (arecod, wh_id, bldg_id, loccod) values ('RPWFWD6', 'RPWW6', 'RPWB', 'P')");
        // The forward location, with a capacity of 10 and empty.
        sql("insert into locmst (stoloc, wh_id, arecod, maxqvl, curqvl, pndqvl, lochgt) values ('RPWSL6', 'RPWW6', 'RPWFWD6',"
                + " 10, 0, 0, 100)");
        // rplcfg names RPWSL6 as the part's location in area RPWFWD6.
        sql("insert into rplcfg (prtnum, prt_client_id, arecod, wh_id, stoloc) values ('RPWSP', 'RPWC', 'RPWFWD6', 'RPWW6',"
                + " 'RPWSL6')");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('RPWRS6', 'RPWW6', 'RPWRES')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('RPWRL6', 'RPWRS6', 'RPWW6')");
        sql("insert into invsub (subnum, lodnum) values ('RPWRSB6', 'RPWRL6')");
        // 48 units of stock at reserve RPWRS6, 12 per case.
        sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, untcas, invsts) values ('RPWRD6', 'RPWRSB6',"
                + " 'RPWSP', 'RPWC', 48, 12, 'A')");
        sql("insert into prgmst (invsts, invsts_prg) values ('A', 'A')");
        ctx().executeCommand("process dynamic slotting plan where wh_id = 'RPWW6'");
        // a new plan copied from the template, with the template's profile; the links it planned are gone
        assertEquals("1", first("select count(*) n from dscmst where colnam = 'plan_name-prof_name-wh_id'"
                + " and colval like '%-RPWFAST-RPWW6' and colval != 'RPWPLAN-RPWFAST-RPWW6'", "n"));
        // The profile link for RPWRW is removed once the plan has processed it.
        assertEquals("0", first("select count(*) n from rpl_slotprof_link where rplref = 'RPWRW'", "n"));
        // the plan replenishes the part's location from the reserve: the replenishment is done
        assertEquals("RPWRS6 30", first("select srcloc || ' ' || to_char(pckqty) p from pckwrk_hdr where prtnum = 'RPWSP'", "p"));
        // The replenishment work ends with status D.
        assertEquals("D", first("select rplsts from rplwrk where rplref = 'RPWRW'", "rplsts"));
        // Leaving out wh_id fails with error code 2005.
        assertEquals(2005, errorOf("process dynamic slotting plan").getErrorCode());
    }

    @Test
    public void anotherSessionsCallDoesNotSkipThisSessionsLocation() throws Exception {
        // Another thread builds the same fixture and implements the same location and profile,
        // then rolls back so that its rows are gone.
        Thread other = new Thread(() -> {
            try {
                slottedLocation("RPWSL7", 10);
                profile("RPWPF7");
                stock(48);
                ctx().executeCommand(implement("RPWSL7", "RPWPF7"));
                ctx().rollback();
            }
            catch (MocaException e) {
                // Runnable cannot throw the checked MocaException, so it is wrapped; the exception
                // ends only the other thread, and join still returns.
                throw new RuntimeException(e);
            }
        });
        other.start();
        // Waits so that the other thread's call and rollback finish before this thread runs the
        // same command.
        other.join();
        slottedLocation("RPWSL7", 10);
        profile("RPWPF7");
        stock(48);
        // This thread's first call still returns 24: the other thread's call for RPWSL7 and RPWPF7
        // did not cause a skip here.
        assertEquals(24, run(implement("RPWSL7", "RPWPF7")).getInt("avail_qty"));
    }
}

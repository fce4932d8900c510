/*
 * receipt() inserts one receive line expecting 20 units and two details, 12 and 8, each a
 * distribution candidate at trigger point RCV. It also adds two distros asking for partOfDistros,
 * one rule command under rule set SVRS, and a 4-unit case footprint. Most tests then run process
 * distro requirements and compare one string built with listagg or concatenation, so one assert
 * covers several quantities. distributed() narrows the run to the 12-unit detail and reports what
 * each distro got and what stayed unassigned. The inherited tearDown rolls everything back. The
 * local errorOf overload lets argument-bearing calls be checked like the shared one.
 */
package com.belberen.wmd.distro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * Distribution run from process distro requirements (its rule set and top-off rule, the
 * inventory assignments, the over distribution adjustments) on a receipt of two details (12 and
 * 8 units) and two distros (10 and 6 units) of the same receive line; the rule commands' argument
 * checks by their command strings.
 */
public class DistroTest extends CommandTestSupport {

    /** The shared errorOf, with arguments on the stack. */
    private static MocaException errorOf(String cmd, MocaArgument... args) {
        try {
            ctx().executeCommand(cmd, args);
        }
        catch (MocaException e) {
            return e;
        }
        fail("no error from " + cmd);
        return null;
    }

    private static int count(String where) throws MocaException {
        // The where text is wrapped into a bracketed SQL command whose count comes back as n.
        return run("[select count(*) n from " + where + "]").getInt("n");
    }

    /** The receipt; the distros ask for part partOfDistros; rule set SVRS = the percent rule. */
    private static void receipt(String partOfDistros) throws MocaException {
        // With qty = 50 the percent rule plans half of each distro's quantity.
        receipt(partOfDistros, "process distro rule by order percent threshold", "qty = 50");
    }

    private static void receipt(String partOfDistros, String rule, String ruleArgs) throws MocaException {
        // expqty 20 equals the two details, 12 + 8. The trknum, supnum, invnum, invlin and invsln
        // values here are repeated on each distro.
        sql("insert into rcvlin (rcvkey, trknum, client_id, supnum, invnum, invlin, invsln, wh_id, expqty)"
                + " values ('SVDRK', 'SVDT', 'C1', 'SVDS', 'SVDI', '1', '0', 'SVDW', 20)");
        // Each entry is "dtlnum|untqty".
        for (String d : new String[] { "SVDD1|12", "SVDD2|8" }) {
            String[] v = d.split("\\|");
            sql("insert into invdtl (dtlnum, rcvkey, untqty, prtnum, prt_client_id, invsts, ftpcod) values ('"
                    + v[0] + "', 'SVDRK', " + v[1] + ", 'SVDP', 'C1', 'SVA', 'F')");
            sql("insert into distro_cand (dtlnum, trgr_point) values ('" + v[0] + "', 'RCV')");
        }
        // The details' status SVA maps to SVPRG, the status group every distro carries.
        sql("insert into prgmst (invsts, invsts_prg) values ('SVA', 'SVPRG')");
        for (String d : new String[] { "SVDST1|10", "SVDST2|6" }) {
            String[] v = d.split("\\|");
            // Each distro starts at appqty 0 with allow_ovrshpflg 1.
            sql("insert into distro (distro_id, untqty, appqty, distro_typ, prtnum, prt_client_id, client_id, wh_id,"
                    + " invsts_prg, trknum, supnum, invnum, invlin, invsln, stcust, allow_ovrshpflg) values ('" + v[0]
                    + "', " + v[1] + ", 0, 'SVDTYP', '" + partOfDistros + "', 'C1', 'C1', 'SVDW', 'SVPRG', 'SVDT',"
                    + " 'SVDS', 'SVDI', '1', '0', 'S1', 1)");
        }
        sql("insert into distro_typ (distro_typ, distro_timing, distro_rule_set) values ('SVDTYP', 'RCV', 'SVRS')");
        // Quotes in ruleArgs are doubled because the arguments sit inside an SQL literal, as in
        // uom = 'CS'.
        sql("insert into distro_rule_set_cmd (rule_set, seqnum, cmd_config, cmd_arg)"
                + " values ('SVRS', 1, '" + rule + "', '" + ruleArgs.replace("'", "''") + "')");
        // cases of 4
        sql("insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty, cas_flg)"
                + " values ('SVDP', 'C1', 'F', 'SVDW', 'CS', 4, 1)");
    }

    /**
     * Process distro requirements on the receipt's detail SVDD1 (12 units) alone: the rule set's rules run, then the
     * top-off default rule (even proportion), and the detail is shared out: "applied to SVDST1/to SVDST2/left".
     */
    private static String distributed() throws MocaException {
        // With SVDD2's candidate gone, only SVDD1's 12 units are distributed.
        sql("delete from distro_cand where dtlnum = 'SVDD2'");
        ctx().executeCommand("process distro requirements where rcvkey = 'SVDRK' and trgr_point = 'RCV'");
        // Three scalar subqueries build "SVDST1/SVDST2/left". nvl gives 0 when nothing is left.
        // Details split off SVDD1 keep the rcvkey, so an unassigned remainder is counted whatever
        // its dtlnum.
        return first("select (select to_char(appqty) from distro where distro_id = 'SVDST1') || '/'"
                + " || (select to_char(appqty) from distro where distro_id = 'SVDST2') || '/'"
                + " || (select to_char(nvl(sum(untqty), 0)) from invdtl where rcvkey = 'SVDRK' and distro_id is null"
                + " and dtlnum != 'SVDD2') q from dual", "q");
    }

    @Test
    public void processDistroRequirementsDeassignsTheCandidatesOfTheReceipt() throws MocaException {
        // The distros ask for SVOTHER while the details hold SVDP.
        receipt("SVOTHER");
        // no distro for the part: no rules run, nothing is assigned, the candidates are released
        assertEquals(0, ctx().executeCommand("process distro requirements where rcvkey = 'SVDRK' and trgr_point = 'RCV'")
                .getRowCount());
        assertEquals(0, count("distro_cand where dtlnum like 'SVDD%'"));
        assertEquals(0, count("invdtl where dtlnum like 'SVDD%' and distro_id is not null"));
    }

    @Test
    public void processDistroRequirementsRunsTheRuleSetOfTheDistroType() throws MocaException {
        receipt("SVDP", "process distro rule by even proportion", "");
        // The details go onto sub SVDSB of load SVDL at SVDT with catch_qty 0. The default-timing
        // test does the same before checking a full distribution.
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('SVDL', 'SVDT', 'SVDW')");
        sql("insert into invsub (subnum, lodnum) values ('SVDSB', 'SVDL')");
        sql("update invdtl set subnum = 'SVDSB', catch_qty = 0 where dtlnum like 'SVDD%'");
        ctx().executeCommand("process distro requirements where rcvkey = 'SVDRK' and trgr_point = 'RCV'");
        // the 20 units are shared evenly, then topped off: each distro gets what it asks for, 4 stay
        assertEquals("SVDST1 10, SVDST2 6", first("select listagg(distro_id || ' ' || to_char(appqty), ', ')"
                + " within group (order by distro_id) q from distro where distro_id like 'SVDST%'", "q"));
        // 10 + 6 + 4 is all 20 received units.
        assertEquals(10, run("[select sum(untqty) n from invdtl where distro_id = 'SVDST1']").getInt("n"));
        assertEquals(6, run("[select sum(untqty) n from invdtl where distro_id = 'SVDST2']").getInt("n"));
        assertEquals(4, run("[select sum(untqty) n from invdtl where rcvkey = 'SVDRK' and distro_id is null]").getInt("n"));
    }

    @Test
    public void percentRuleSharesThatPartOfEachDistroAndTheTopOffRuleTheRest() throws MocaException {
        // 5 + 3 = 8 of the 12 units. The 4 left are shared 2 and 2, giving 7 and 5 with nothing
        // left.
        receipt("SVDP");
        // 50 % of 10 and of 6 (5 and 3) from the 12 units of the detail; then the top-off rule shares the 4 left
        assertEquals("7/5/0", distributed());
    }

    @Test
    public void fixedUomRulePlansThatManyUnitsUpToWhatIsLeft() throws MocaException {
        receipt("SVDP", "process distro rule by fixed uom quantity threshold",
                "qty = 2 and uom = 'CS' and sort_ord_lst = 'd1.distro_id'");
        // Two cases of 4 make 8 for SVDST1, first by distro_id. SVDST2 gets the 4 left, so the
        // top-off has nothing to share.
        assertEquals("8/4/0", distributed());
    }

    @Test
    public void storeOrderPercentageRuleSharesByExpectedQuantityWithoutBreakingCases() throws MocaException {
        // 10 and 6 of the 20 expected: 6 and 3 of the 12 units, cut to whole cases of 4 (4 and 0); then the top-off
        receipt("SVDP", "process distro rule by store order percentage", "cs_brk = 'NEVER'");
        // After 4 and 0, the top-off shares the 8 left as 4 and 4, giving 8 and 4.
        assertEquals("8/4/0", distributed());
    }

    @Test
    public void evenProportionRuleRoundsUpToCasesWithinWhatEachDistroNeeds() throws MocaException {
        receipt("SVDP", "process distro rule by even proportion",
                "rnd_uom = 'CS' and rnd_mod = 'UP' and sort_ord_lst = 'd1.distro_id'");
        // The first distro by distro_id ends with two cases, 8, and the second with the 4 units
        // left.
        assertEquals("8/4/0", distributed());
    }

    @Test
    public void rulesRunOnlyAtTheDistroTypesTriggerPoint() throws MocaException {
        receipt("SVDP");
        // The candidates move to IDFY while the distro type still distributes at RCV.
        sql("update distro_cand set trgr_point = 'IDFY' where dtlnum like 'SVDD%'");
        ctx().executeCommand("process distro requirements where rcvkey = 'SVDRK' and trgr_point = 'IDFY'");
        // the distros' type distributes at receipt: nothing is applied, and the candidates are released
        assertEquals("0", first("select to_char(sum(appqty)) q from distro where distro_id like 'SVDST%'", "q"));
        assertEquals(0, count("distro_cand where dtlnum like 'SVDD%'"));
    }

    @Test
    public void aDistroTypeWithoutItsRowTakesTheDefaultTimingAndRules() throws MocaException {
        receipt("SVDP");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('SVDL', 'SVDT', 'SVDW')");
        sql("insert into invsub (subnum, lodnum) values ('SVDSB', 'SVDL')");
        sql("update invdtl set subnum = 'SVDSB', catch_qty = 0 where dtlnum like 'SVDD%'");
        // Without its distro_typ row, the type's distros are filled in full, 10 and 6, at the IDFY
        // trigger point.
        sql("delete from distro_typ where distro_typ = 'SVDTYP'");
        sql("update distro_cand set trgr_point = 'IDFY' where dtlnum like 'SVDD%'");
        ctx().executeCommand("process distro requirements where rcvkey = 'SVDRK' and trgr_point = 'IDFY'");
        assertEquals("SVDST1 10, SVDST2 6", first("select listagg(distro_id || ' ' || to_char(appqty), ', ')"
                + " within group (order by distro_id) q from distro where distro_id like 'SVDST%'", "q"));
    }

    @Test
    public void ruleCommandsCheckTheirArguments() throws MocaException {
        // Each string carries the arguments its rule requires.
        String[] rules = { "process distro rule by order percent threshold where qty = 10",
            "process distro rule by fixed uom quantity threshold where qty = 2 and uom = 'CS'",
            "process distro overage rule by uom quantity where qty = 2 and uom = 'CS'",
            "process distro rule by store order percentage", "process distro overage rule by store order percentage",
            "process distro rule by even proportion", "process distro overage rule by even proportion" };
        for (String rule : rules) {
            // cs_brk is appended with " and" or " where" depending on whether the rule already has
            // a where clause. The one row's distro_rule value must be a DistroRule.
            MocaResults rs = ctx().executeCommand(rule + (rule.contains("where") ? " and" : " where") + " cs_brk = 'R'");
            rs.next();
            assertTrue(rule, rs.getValue("distro_rule") instanceof DistroRule);
            // Adding rnd_uom alone ends in 2005 for each of the seven rules.
            assertEquals(rule, 2005, errorOf(rule + (rule.contains("where") ? " and" : " where")
                    + " rnd_uom = 'CS'").getErrorCode());
        }
        // Leaving out qty, then uom, then qty again ends in 2005.
        assertEquals(2005, errorOf("process distro rule by order percent threshold").getErrorCode());
        assertEquals(2005, errorOf("process distro rule by fixed uom quantity threshold where qty = 2").getErrorCode());
        assertEquals(2005, errorOf("process distro overage rule by uom quantity where uom = 'CS'").getErrorCode());
    }

    @Test
    public void inventoryAssignmentGivesWholeDetailsThatFitThePlansAndSplitsTheRest() throws MocaException {
        receipt("SVDP");
        // Both candidates stay, so all 20 units are in play. The percent rule plus the top-off
        // plan 10 and 6.
        ctx().executeCommand("process distro requirements where rcvkey = 'SVDRK' and trgr_point = 'RCV'");
        // 10 and 6 planned: the 8-unit detail goes whole to the first, the 12-unit one is split for the rest (2 and 6)
        assertEquals("1 SVDST1 2, 2 SVDST2 6, SVDD1 - 4, SVDD2 SVDST1 8", first("select listagg(dtlnum || ' ' || nvl(distro_id, '-') || ' ' || to_char(untqty), ', ')"
                + " within group (order by dtlnum) q from invdtl where rcvkey = 'SVDRK'", "q"));
    }

    @Test
    public void aPlanCoveredByASplitTakesNoMoreDetails() throws MocaException {
        receipt("SVDP", "process distro rule by even proportion", "");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('SVDL', 'SVDT', 'SVDW')");
        sql("insert into invsub (subnum, lodnum) values ('SVDSB', 'SVDL')");
        // SVDD2 is raised to 11, so 23 units are received and neither detail matches a plan of 10
        // or 6.
        sql("update invdtl set subnum = 'SVDSB', catch_qty = 0, untqty = decode(dtlnum, 'SVDD2', 11, untqty)"
                + " where dtlnum like 'SVDD%'");
        ctx().executeCommand("process distro requirements where rcvkey = 'SVDRK' and trgr_point = 'RCV'");
        // neither detail fits a plan whole: 10 of the 12 go to the first, the 2 left and 4 of the 11 to the second
        assertEquals("10 SVDST1, 4 SVDST2, 2 SVDST2, 7 -", first("select listagg(to_char(untqty) || ' ' || nvl(distro_id, '-'), ', ')"
                + " within group (order by nvl(distro_id, 'Z'), untqty desc) q from invdtl where rcvkey = 'SVDRK'", "q"));
    }

    @Test
    public void overDistributionRaisesTheDistroOrderLineAndAllocatesItFromThePutToStoreDock() throws MocaException {
        // 14 units received on a receive line of 10 that allows overage, for a distro of 10 whose store has a lane
        String[] rows = { "wh (wh_id) values ('SVOW')", "client (client_id) values ('C1')",
            "rcvlin (rcvkey, trknum, client_id, supnum, invnum, invlin, invsln, wh_id, expqty, distro_ovrflg) values"
                + " ('SVORK', 'SVOT', 'C1', 'SVOS', 'SVOI', '1', '0', 'SVOW', 10, 1)",
            "aremst (arecod, wh_id, put_to_sto_flg) values ('SVOPTS', 'SVOW', 1)",
            "locmst (stoloc, wh_id, arecod) values ('SVODOCK', 'SVOW', 'SVOPTS')",
            "locmst (stoloc, wh_id, arecod, locsts) values ('SVOLANE', 'SVOW', 'SVOSTG', 'E')",
            "invlod (lodnum, stoloc, wh_id) values ('SVOL', 'SVODOCK', 'SVOW')", "invsub (subnum, lodnum) values ('SVOSB', 'SVOL')",
            "invdtl (dtlnum, subnum, rcvkey, untqty, prtnum, prt_client_id, invsts, catch_qty, ftpcod) values ('SVOD', 'SVOSB',"
                + " 'SVORK', 14, 'SVOP', 'C1', 'A', 0, 'F')",
            "invsum (stoloc, wh_id, prtnum, prt_client_id, untqty, comqty) values ('SVODOCK', 'SVOW', 'SVOP', 'C1', 14, 0)",
            "distro_cand (dtlnum, trgr_point) values ('SVOD', 'RCV')", "prgmst (invsts, invsts_prg) values ('A', 'SVOPRG')",
            "distro (distro_id, untqty, appqty, distro_typ, prtnum, prt_client_id, client_id, wh_id, invsts_prg, trknum,"
                + " supnum, invnum, invlin, invsln, stcust, allow_ovrshpflg) values ('SVODST', 10, 0, 'SVOTYP', 'SVOP', 'C1',"
                + " 'C1', 'SVOW', 'SVOPRG', 'SVOT', 'SVOS', 'SVOI', '1', '0', 'SVOCST', 1)",
            "distro_typ (distro_typ, distro_timing, distro_rule_set) values ('SVOTYP', 'RCV', 'SVORS')",
            "cst_wh_dst_loc (client_id, cstnum, dstare, dstloc, srtseq, wh_id) values ('C1', 'SVOCST', 'SVOSTG', 'SVOLANE',"
                + " 1, 'SVOW')",
            "ord (ordnum, client_id, wh_id) values ('SVOO', 'C1', 'SVOW')",
            "ord_line (ordnum, ordlin, ordsln, client_id, prt_client_id, wh_id, prtnum, ordqty, distro_id, invsts_prg)"
                + " values ('SVOO', '1', '0', 'C1', 'C1', 'SVOW', 'SVOP', 10, 'SVODST', 'SVOPRG')",
            "shipment (ship_id, wh_id) values ('SVOSH', 'SVOW')",
            "shipment_line (ship_id, ship_line_id, wh_id, linsts, client_id, ordnum, ordlin, ordsln, pckqty, inpqty)"
                + " values ('SVOSH', 'SVOSL', 'SVOW', 'P', 'C1', 'SVOO', '1', '0', 10, 0)",
            "prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('SVOP', 'C1', 'SVOW')",
            "prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SVOP', 'C1', 'SVOW', 'F', 1)" };
        for (String r : rows) {
            sql("insert into " + r);
        }
        // Each string holds polcod, polvar, polval and rtstr1 with the quotes between them, so the
        // insert only closes the outer ones.
        for (String p : new String[] { "BULK-PICKING', 'ALLOCATION-RULES', 'MATCHING-CRITERIA-FOR-ORDER', 'ord.ordnum",
            "BTO', 'PART-SHORTAGE', 'INSTALLED', '", "ALLOCATION-OPERATIONS', 'MISCELLANEOUS', 'ALLOCATION-TYPE', 'PICK",
            "ALLOCATION-OPERATIONS', 'MISCELLANEOUS', 'PERFORM-CONSOLIDATION-BY', 'ship_id" }) {
            sql("insert into poldat (polcod, polvar, polval, rtstr1, wh_id_tmpl, srtseq) values ('" + p + "', 'SVOW', 0)");
        }
        // An unknown rcvkey gives no rows.
        assertEquals(0, ctx().executeCommand("process distro requirements where rcvkey = 'SVNORK' and trgr_point = 'RCV'")
                .getRowCount());
        // on this thread, which sees the rows above (the allocation's threads would not)
        ctx().executeCommand("process distro requirements where rcvkey = 'SVORK' and trgr_point = 'RCV'",
                new MocaArgument("ignore_threading", 1));
        // Both the distro's appqty and the order line's ordqty reach 14, all units received.
        assertEquals("14 14", first("select to_char(d.appqty) || ' ' || to_char(l.ordqty) q from distro d, ord_line l"
                + " where l.distro_id = d.distro_id and d.distro_id = 'SVODST'", "q"));
        // The pick goes from the dock to the lane for 10, the shipment line's pckqty.
        assertEquals("SVODOCK SVOLANE 10", first("select h.srcloc || ' ' || d.dstloc || ' ' || to_char(h.pckqty) p"
                + " from pckwrk_hdr h, pckwrk_dtl d where d.wrkref = h.wrkref and d.ship_line_id = 'SVOSL'", "p"));
        // The lane's rescod holds the shipment id.
        assertEquals("SVOSH", first("select rescod from locmst where stoloc = 'SVOLANE'", "rescod"));
    }
}

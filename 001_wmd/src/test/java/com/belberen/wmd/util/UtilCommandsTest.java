/*
 * Runs the util commands through their command strings, mostly via run() and errorCodeOf(),
 * checking returned columns and error codes. Test rows are inserted with sql() or policy().
 * tearDown rolls the connection back and then fires GetClauseForChangePart's restart hook. Because
 * its loaded fields would otherwise carry one test's policy into the next, the rollback has to
 * come before the hook, so later loads read the restored data.
 */
package com.belberen.wmd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.After;
import org.junit.Test;

/**
 * The util commands (build clause from result set, build event argument clause, build shipby
 * fields list, get clause for change part and its restart hook, get slotting group by policy,
 * get storage policy columns, reset local caches) run by their command strings.
 */
public class UtilCommandsTest extends CommandTestSupport {

    private static void policy(String polcod, String polvar, String polval, String wh, String rtstr1)
            throws MocaException {
        // Every policy row gets srtseq 0, and its warehouse goes into wh_id_tmpl; each argument is
        // written into the SQL text as given.
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1) values ('" + polcod
                + "', '" + polvar + "', '" + polval + "', '" + wh + "', 0, '" + rtstr1 + "')");
    }

    @After
    @Override
    public void tearDown() throws MocaException {
        ctx().rollback();
        new GetClauseForChangePart().onRestart(true);
    }

    @Test
    public void buildClauseFromResultSetSkipsEmptyValuesAndColumnsOfOtherTables() throws MocaException {
        // prtnum contains a double quote, untqty is a number and lotnum is empty; the result set
        // is saved as @res for the command that follows.
        String res = "{ publish data where prtnum = 'SVP\"1' and untqty = 2 and lotnum = '' } >> res | ";
        // The empty lotnum is dropped and the number is left unquoted. Text goes in double quotes
        // with its inner double quote doubled, and no spaces are placed around "=".
        assertEquals("prtnum=\"SVP\"\"1\" and untqty=2",
                run(res + "build clause from result set where resultset = @res").getString("where_clause"));
        // with a table only that table's columns are kept (untqty is not a prtmst column)
        assertEquals("prtnum=\"SVP\"\"1\"", run(res + "build clause from result set where resultset = @res"
                + " and table = 'prtmst'").getString("where_clause"));
        // An unknown table gives 2004.
        assertEquals(2004, errorCodeOf(res + "build clause from result set where resultset = @res and table = 'SVNOTABLE'"));
    }

    @Test
    public void buildEventArgumentClauseQuotesTextAndRequiresRequiredArguments() throws MocaException {
        // Three argument definitions: WH_ID is required text, SV_OPT is optional text and UNTQTY
        // is an optional number.
        String args = "{ publish data where evt_arg_id = 'WH_ID' and data_typ_cd = 'C' and require_flg = 'T'"
                + " & publish data where evt_arg_id = 'SV_OPT' and data_typ_cd = 'C' and require_flg = 'F'"
                + " & publish data where evt_arg_id = 'UNTQTY' and data_typ_cd = 'N' and require_flg = 'F' } >> res | ";
        // Argument names come out in lower case. Text is single-quoted with its inner quote kept
        // doubled, while the number stays bare; SV_OPT, which is not given, is left out.
        assertEquals("wh_id = 'SV''W' and untqty = 5", run(args + "build event argument clause"
                + " where resultset = @res and wh_id = 'SV''W' and untqty = 5").getString("evt_arg_clause"));
        // Leaving out the required wh_id gives 10006.
        assertEquals(10006, errorCodeOf(args + "build event argument clause where resultset = @res and untqty = 5"));
    }

    @Test
    public void buildShipbyFieldsListQualifiesOrderNumber() throws MocaException {
        // ordnum is prefixed with "o.", the empty attrib is skipped and order is kept.
        assertEquals("o.ordnum,carcod", run("{ publish data where attrib = 'ordnum' & publish data where attrib = ''"
                + " & publish data where attrib = 'carcod' } >> res | build shipby fields list where resultset = @res")
                .getString("shipby_fields_list"));
    }

    @Test
    public void getClauseForChangePartLeavesOutNonSharedAndAuditColumns() throws MocaException {
        // The warehouse template "----" puts lodlvl on the non-shared list.
        policy("PRTMST", "NONSHARED-FIELDS", "lodlvl", "----", "");
        // the hook drops the fields loaded before, so this call reads the policy above
        new GetClauseForChangePart().onRestart(true);
        MocaResults rs = run("get clause for change part where prtnum = 'SVP' and lotflg = 'true'"
                + " and sup_lot_flg = 'false' and lodlvl = 'L1' and mod_usr_id = 'SVU' and velzon = 'SV''A'");
        // lodlvl is left out by the policy and mod_usr_id as an audit column. The flags 'true' and
        // 'false' become '1' and '0', and velzon keeps its doubled quote.
        String where = rs.getString("whereList");
        assertTrue(where, where.contains("prtnum = 'SVP'"));
        assertTrue(where, where.contains("and lotflg = '1'"));
        assertTrue(where, where.contains("and sup_lot_flg = '0'"));
        assertTrue(where, where.contains("and velzon = 'SV''A'"));
        assertFalse(where, where.contains("lodlvl"));
        assertFalse(where, where.contains("mod_usr_id"));
        assertEquals("1", rs.getString("newLotNumFlag"));
        assertEquals("0", rs.getString("newSupLotFlag"));
    }

    @Test
    public void getSlottingGroupByPolicyKeepsKnownFieldsPerWarehouse() throws MocaException {
        sql("insert into wh (wh_id) values ('SVSW1')");
        sql("insert into wh (wh_id) values ('SVSW2')");
        sql("insert into wh (wh_id) values ('SVSW3')");
        policy("REPLENISHMENT", "MISCELLANEOUS", "SLOTTING-GROUP-RPLWRK-BY", "SVSW1", "lotnum, supnum,SVBOGUS");
        policy("REPLENISHMENT", "MISCELLANEOUS", "SLOTTING-GROUP-RPLWRK-BY", "SVSW2", "rule_nam,lotnum,invsts");
        policy("REPLENISHMENT", "MISCELLANEOUS", "SLOTTING-GROUP-RPLWRK-BY", "SVSW3", "SVBOGUS");
        // The padded wh_id still finds SVSW1. " supnum" is trimmed and SVBOGUS is dropped, leaving
        // "lotnum,supnum" with group_by and both field flags set.
        MocaResults rs = run("get slotting group by policy where wh_id = ' SVSW1 '");
        assertEquals("lotnum,supnum", rs.getString("field_list"));
        assertTrue(rs.getBoolean("group_by") && rs.getBoolean("lotnum") && rs.getBoolean("supnum"));
        assertFalse(rs.getBoolean("orgcod"));
        // rule_nam turns the lot flag off; other fields count only if they are rplwrk columns
        rs = run("get slotting group by policy where wh_id = 'SVSW2'");
        assertEquals("rule_nam,invsts", rs.getString("field_list"));
        assertFalse(rs.getBoolean("lotnum"));
        // nothing left: no grouping
        rs = run("get slotting group by policy where wh_id = 'SVSW3'");
        assertFalse(rs.getBoolean("group_by"));
        assertEquals("", rs.getString("field_list"));
        // A wh_id of blanks only gives 2005, and an unknown warehouse gives -1403.
        assertEquals(2005, errorCodeOf("get slotting group by policy where wh_id = ' '"));
        assertEquals(-1403, errorCodeOf("get slotting group by policy where wh_id = 'SVNOWH'"));
    }

    @Test
    public void getStoragePolicyColumnsBuildsTheCodeFromTheOneOptionGiven() throws MocaException {
        // area_pref_flg with invsts gives "<wh>-STORE-PREF-AREA-STS-<invsts>". supnum becomes
        // polvar, and polval joins client and supplier with "|".
        MocaResults rs = run("get storage policy columns where wh_id = 'SVW' and client_id = 'C1' and supnum = 'S9'"
                + " and invsts = 'A' and area_pref_flg = 1");
        assertEquals("SVW-STORE-PREF-AREA-STS-A", rs.getString("polcod"));
        assertEquals("supnum", rs.getString("polvar"));
        assertEquals("C1|S9", rs.getString("polval"));
        // prtfam with suffix 'def' gives the plain STORE-ASG-LOC code with polvar prtfam.
        rs = run("get storage policy columns where prtfam = 'FAM1' and suffix = 'def'");
        assertEquals("STORE-ASG-LOC", rs.getString("polcod"));
        assertEquals("prtfam", rs.getString("polvar"));
        // area_pref_flg with nothing but the warehouse gives the default-area code, with polval
        // NONE.
        rs = run("get storage policy columns where area_pref_flg = 1 and wh_id = 'SVW'");
        assertEquals("SVW-STORE-DEF-AREA", rs.getString("polcod"));
        assertEquals("NONE", rs.getString("polval"));
    }

    @Test
    public void getStoragePolicyColumnsRejectsConflictingOptions() {
        // Each call here gives code 3: prtfam with asset_typ, supnum alone, area_pref_flg without
        // a warehouse, and a suffix combined with invsts.
        assertEquals(3, errorCodeOf("get storage policy columns where prtfam = 'FAM1' and asset_typ = 'PAL'"));
        assertEquals(3, errorCodeOf("get storage policy columns where supnum = 'S9'"));
        assertEquals(3, errorCodeOf("get storage policy columns where area_pref_flg = 1"));
        assertEquals(3, errorCodeOf("get storage policy columns where prtfam = 'F' and suffix = 'STS-B' and invsts = 'A'"));
    }

    @Test
    public void resetLocalCachesDropsCachedPolicies() throws MocaException {
        policy("SVRLC", "V", "X", "SVW", "OLD");
        String get = "get cached policy where polcod = 'SVRLC' and polvar = 'V' and polval = 'X' and wh_id = 'SVW'";
        // The first read caches OLD. The direct update doesn't reach the cache, so OLD is returned
        // again until reset local caches runs.
        assertEquals("OLD", run(get).getString("rtstr1"));
        sql("update poldat set rtstr1 = 'NEW' where polcod = 'SVRLC'");
        assertEquals("OLD", run(get).getString("rtstr1"));
        run("reset local caches");
        assertEquals("NEW", run(get).getString("rtstr1"));
    }

    @Test
    public void slottingGroupByPolicyTakesTheRuleAfterACommaAndASpace() throws MocaException {
        sql("insert into wh (wh_id) values ('SVSW4')");
        // rule_nam sits between ", " separators; it is still recognised, so lotnum is dropped from
        // the list and its flag turned off.
        policy("REPLENISHMENT", "MISCELLANEOUS", "SLOTTING-GROUP-RPLWRK-BY", "SVSW4", "invsts, rule_nam, lotnum");
        MocaResults rs = run("get slotting group by policy where wh_id = 'SVSW4'");
        assertFalse(rs.getBoolean("lotnum"));
        assertEquals("invsts,rule_nam", rs.getString("field_list"));
    }
}

/*
 * Checks lookup commands end to end. Each test inserts the rows it needs with sql and runs a
 * command string with run, then compares the published columns; failing cases go through
 * errorCodeOf and compare the error code raised. The policy helper is the shared way to write the
 * configuration rows that several commands read by warehouse. Two tests also cover caching: a
 * stale answer must survive a table change, and only a remove or reset command issued through the
 * context lets the next call read the table again.
 */
package com.belberen.wmd.intrinsic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * Look-up commands of intrinsic, run by their command strings on rows each test inserts (rolled
 * back after each test; ids start with NTL).
 */
public class LookupTest extends CommandTestSupport {

    /**
     * Writes one poldat row with sort sequence 0 by joining the values into the statement. A null
     * rtstr1 becomes the SQL keyword null rather than a quoted string. A null rtnum1 gives the
     * same result through Java string conversion. So policy("SHIPPING", "MISCELLANEOUS",
     * "ALLOW-SEND-SHIPMENT-STATUS", "NTLW5", null, 1) ends its values with "0, null, 1)".
     */
    private void policy(String polcod, String polvar, String polval, String wh, String rtstr1, Integer rtnum1)
            throws MocaException {
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1, rtnum1) values ('" + polcod
            + "', '" + polvar + "', '" + polval + "', '" + wh + "', 0, "
            + (rtstr1 == null ? "null" : "'" + rtstr1 + "'") + ", " + rtnum1 + ")");
    }

    @Test
    public void getWarehouseIdKnownUnknownAndDefault() throws MocaException {
        sql("insert into wh (wh_id) values ('NTLW1')");
        assertEquals("NTLW1", run("get warehouse id where wh_id = 'NTLW1'").getString("wh_id"));
        // A warehouse with no wh row fails with 10641, the same code the integrator test below
        // expects for its unknown warehouse.
        assertEquals(10641, errorCodeOf("get warehouse id where wh_id = 'NTLNOWH'"));
        // The placeholder '----' is echoed back as wh_id, although this test inserts no wh row for
        // it.
        assertEquals("----", run("get warehouse id where wh_id = '----'").getString("wh_id"));
    }

    @Test
    public void getIntegratorSystemIdReadsPolicyOfTheWarehouse() throws MocaException {
        sql("insert into wh (wh_id) values ('NTLW2')");
        // The policy value holds the system type, and rtstr1 holds the id that the command
        // publishes as sys_id.
        policy("SYSTEM-INFORMATION", "INTEGRATION-SYS-ID", "NTLHOST", "NTLW2", "NTLSYS", null);
        assertEquals("NTLSYS", run("get integrator system id where systyp = 'NTLHOST' and wh_id = 'NTLW2'")
            .getString("sys_id"));
        // an unknown warehouse fails in get warehouse id
        assertEquals(10641, errorCodeOf("get integrator system id where systyp = 'NTLHOST' and wh_id = 'NTLNOWH'"));
    }

    @Test
    public void listUomCodesForAreaListsPickableCodesAndCachesUntilRemoved() throws MocaException {
        // Only rows with pckflg 1 make the list, so PL is left out and the result joins EA and CS
        // with a comma.
        sql("insert into are_uom (arecod, wh_id, uomcod, pckflg) values ('NTLA1', 'NTLW3', 'EA', 1)");
        sql("insert into are_uom (arecod, wh_id, uomcod, pckflg) values ('NTLA1', 'NTLW3', 'CS', 1)");
        sql("insert into are_uom (arecod, wh_id, uomcod, pckflg) values ('NTLA1', 'NTLW3', 'PL', 0)");
        String list = run("list uom codes for area where arecod = 'NTLA1' and wh_id = 'NTLW3'").getString("uomcod");
        // The command does not fix the order of the two codes, so both joinings are accepted.
        assertTrue(list.equals("EA,CS") || list.equals("CS,EA"));
        // cached: a new row is not seen until the entry is removed
        sql("delete from are_uom where arecod = 'NTLA1' and uomcod = 'CS'");
        // The delete changes the table, but the second call still returns both codes from the
        // cache.
        assertEquals(list, run("list uom codes for area where arecod = 'NTLA1' and wh_id = 'NTLW3'").getString("uomcod"));
        ctx().executeCommand("remove area uom codes from cache where arecod = 'NTLA1' and wh_id = 'NTLW3'");
        // After the entry is removed the table is read again, and only EA is left.
        assertEquals("EA", run("list uom codes for area where arecod = 'NTLA1' and wh_id = 'NTLW3'").getString("uomcod"));
        // Leaving arecod out of the list, or wh_id out of the remove, raises 2005 in both
        // commands.
        assertEquals(2005, errorCodeOf("list uom codes for area where wh_id = 'NTLW3'"));
        assertEquals(2005, errorCodeOf("remove area uom codes from cache where arecod = 'NTLA1'"));
    }

    @Test
    public void itemSerializationInformationOnlyForSerializedItems() throws MocaException {
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, ser_typ, ser_lvl, lodlvl, pakflg) "
            + "values ('NTLP1', '----', 'NTLW4', 'OUT', 'D', 'L', 1)");
        sql("insert into prt_ser_typ (prtnum, prt_client_id) values ('NTLP1', '----')");
        MocaResults rs = run("get item serialization information where prtnum = 'NTLP1' and prt_client_id = '----' "
            + "and wh_id = 'NTLW4'");
        // ser_typ and ser_lvl come back as stored, and with pakflg 1 on the part the command
        // reports delay_until_pack as true.
        assertEquals("OUT", rs.getString("ser_typ"));
        assertEquals("D", rs.getString("ser_lvl"));
        assertTrue(rs.getBoolean("delay_until_pack"));
        // an item without a serial type: not found, and that is cached until reset
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('NTLP2', '----', 'NTLW4')");
        String p2 = "where prtnum = 'NTLP2' and prt_client_id = '----' and wh_id = 'NTLW4'";
        assertEquals(-1403, errorCodeOf("get item serialization information " + p2));
        sql("update prtmst set ser_typ = 'IN', ser_lvl = 'S' where prtnum = 'NTLP2'");
        sql("insert into prt_ser_typ (prtnum, prt_client_id) values ('NTLP2', '----')");
        assertEquals(-1403, errorCodeOf("get item serialization information " + p2));
        // The reset is given the same key string p2 as the lookups, and after it the updated
        // prtmst row is read.
        ctx().executeCommand("reset item serialization cache " + p2);
        assertEquals("IN", run("get item serialization information " + p2).getString("ser_typ"));
    }

    @Test
    public void checkAllowSendingShipmentProcessStatusFollowsPolicy() throws MocaException {
        policy("SHIPPING", "MISCELLANEOUS", "ALLOW-SEND-SHIPMENT-STATUS", "NTLW5", null, 1);
        policy("SHIPPING", "MISCELLANEOUS", "ALLOW-SEND-SHIPMENT-STATUS", "NTLW6", null, 0);
        // The policy's rtnum1 is published as enabled: 1 for NTLW5 and 0 for NTLW6. NTLW7 has no
        // policy row at all and also gives 0.
        assertEquals(1, run("check allow sending shipment process status where wh_id = 'NTLW5'").getInt("enabled"));
        assertEquals(0, run("check allow sending shipment process status where wh_id = 'NTLW6'").getInt("enabled"));
        assertEquals(0, run("check allow sending shipment process status where wh_id = 'NTLW7'").getInt("enabled"));
    }

    @Test
    public void validateRoleStatusChangeAllowsOnlyAMatchingRole() throws MocaException {
        // Role NTLR1, the user's only role, allows A to H and any status to D. NTLR2 allows every
        // change, but no user holds it here. A retstatus of false means the change is allowed, and
        // true means it is refused.
        sql("insert into les_usr_role (usr_id, role_id) values ('NTLU1', 'NTLR1')");
        sql("insert into invsts_role (role_id, frm_invsts, to_invsts) values ('NTLR1', 'A', 'H')");
        sql("insert into invsts_role (role_id, frm_invsts, to_invsts) values ('NTLR1', 'ANY', 'D')");
        sql("insert into invsts_role (role_id, frm_invsts, to_invsts) values ('NTLR2', 'ANY', 'ANY')");
        String cmd = "validate role status change where user_id = 'NTLU1' and ";
        assertFalse(run(cmd + "frm_invsts = 'A' and to_invsts = 'H'").getBoolean("retstatus"));
        // Q to D is allowed through the ANY from-status of NTLR1.
        assertFalse(run(cmd + "frm_invsts = 'Q' and to_invsts = 'D'").getBoolean("retstatus"));
        // refused: no role of the user allows H to A; the ANY/ANY role belongs to another user
        assertTrue(run(cmd + "frm_invsts = 'H' and to_invsts = 'A'").getBoolean("retstatus"));
        // A user with no roles is refused even for A to H.
        assertTrue(run("validate role status change where user_id = 'NTLNOUSR' and frm_invsts = 'A' "
            + "and to_invsts = 'H'").getBoolean("retstatus"));
    }

    @Test
    public void absoluteOrderInventoryWindowConvertsToMinutes() throws MocaException {
        // given code and window: days to minutes, negative for an order-by type
        assertEquals(-1440, run("absolute order inventory window where wh_id = 'NTLW8' and ordinv = 'FIFO-ORDER-BY' "
            + "and abs_ordinv_code = 'DAY' and abs_ordinv_win = 1").getInt("abs_ordinv_win"));
        // Worked numbers: 1 day is 1440 minutes, negated to -1440 for FIFO-ORDER-BY. 3 hours is
        // 180 minutes, kept positive for plain FIFO.
        assertEquals(180, run("absolute order inventory window where wh_id = 'NTLW8' and ordinv = 'FIFO' "
            + "and abs_ordinv_code = 'HR' and abs_ordinv_win = 3").getInt("abs_ordinv_win"));
        // looked up: disabled warehouse publishes 0; enabled one reads the part's window
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, abs_ordinv_win, abs_ordinv_code) "
            + "values ('NTLP3', '----', 'NTLW8', 2, 'HR')");
        String lookup = "absolute order inventory window where wh_id = 'NTLW8' and prtnum = 'NTLP3' "
            + "and prt_client_id = '----'";
        // With no code or window passed, the window comes from the part's prtmst row. Before the
        // OUT-WIN-ENABLE policy exists the result is 0; after it, 2 hours gives 120 minutes.
        assertEquals(0, run(lookup).getInt("abs_ordinv_win"));
        policy("ALLOCATE-INV", "ORDER-INV", "OUT-WIN-ENABLE", "NTLW8", null, 1);
        assertEquals(120, run(lookup).getInt("abs_ordinv_win"));
    }

    @Test
    public void getTranslatedInventoryIdentifierFindsLocationAndStopsAtTwoLoads() throws MocaException {
        sql("insert into wh (wh_id) values ('NTLW9')");
        sql("insert into aremst (arecod, wh_id, bldg_id) values ('NTLA9', 'NTLW9', 'NTLB9')");
        sql("insert into locmst (stoloc, arecod, wh_id) values ('NTLL9', 'NTLA9', 'NTLW9')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('NTLLOD1', 'NTLL9', 'NTLW9')");
        // The id matches a location, so colnam names stoloc. The row also carries the area and
        // building from aremst and the single load on that location.
        MocaResults rs = run("get translated inventory identifier where id = 'NTLL9' and wh_id = 'NTLW9'");
        assertEquals("stoloc", rs.getString("colnam"));
        assertEquals("NTLA9", rs.getString("arecod"));
        assertEquals("NTLB9", rs.getString("bldg_id"));
        assertEquals("NTLLOD1", rs.getString("lodnum"));
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('NTLLOD2', 'NTLL9', 'NTLW9')");
        // With a second load on the location, stoloc is still found, but lodnum is published as an
        // empty string.
        rs = run("get translated inventory identifier where id = 'NTLL9' and wh_id = 'NTLW9'");
        assertEquals("NTLL9", rs.getString("stoloc"));
        assertEquals("", rs.getString("lodnum"));
        // Leaving out id raises 2004.
        assertEquals(2004, errorCodeOf("get translated inventory identifier where wh_id = 'NTLW9'"));
    }

    @Test
    public void getTranslatedInventoryIdentifierTakesALocationScannedWithItsFieldIdentifier() throws MocaException {
        sql("insert into wh (wh_id) values ('NTLW13')");
        sql("insert into aremst (arecod, wh_id, bldg_id) values ('NTLA13', 'NTLW13', 'NTLB13')");
        sql("insert into locmst (stoloc, arecod, wh_id) values ('NTLL13', 'NTLA13', 'NTLW13')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('NTLLOD13', 'NTLL13', 'NTLW13')");
        // The fld_idn row registers prefix LC for stoloc, so the scanned value LCNTLL13 resolves
        // to location NTLL13 and its load.
        sql("insert into fld_idn (var_nam, fld_idn, sid_flg) values ('stoloc', 'LC', 0)");
        MocaResults rs = run("get translated inventory identifier where id = 'LCNTLL13' and wh_id = 'NTLW13'");
        assertEquals("stoloc", rs.getString("colnam"));
        assertEquals("NTLL13", rs.getString("stoloc"));
        assertEquals("NTLLOD13", rs.getString("lodnum"));
    }

    @Test
    public void listClientsForUserWithoutThirdPartyLogisticsGivesDefaultClient() throws MocaException {
        // No third-party-logistics policy exists for NTLW10, so exactly one row comes back. It
        // holds the '----' client for the asked warehouse with all_client_flg 1, even though
        // neither user nor warehouse has rows.
        MocaResults rs = run("list clients for user where usr_id = 'NTLU2' and wh_id = 'NTLW10'");
        assertEquals(1, rs.getRowCount());
        assertEquals("----", rs.getString("client_id"));
        assertEquals("NTLW10", rs.getString("wh_id"));
        assertEquals(1, rs.getInt("all_client_flg"));
    }

    @Test
    public void listClientsForUserWithThirdPartyLogisticsListsTheClientsOfTheWarehouse() throws MocaException {
        // The INSTALLED policy with rtstr1 Y switches to per-warehouse client lists. For that, the
        // user needs a les_usr_ath row and each client needs a client_wh row for NTLW11.
        policy("THIRD-PARTY-LOGISTICS", "INSTALLED", "INSTALLED", "NTLW11", "Y", null);
        sql("insert into wh (wh_id) values ('NTLW11')");
        sql("insert into les_usr_ath (usr_id) values ('NTLU3')");
        for (String c : new String[] {"NTLC1", "NTLC2"}) {
            sql("insert into client (client_id) values ('" + c + "')");
            sql("insert into client_wh (client_id, wh_id) values ('" + c + "', 'NTLW11')");
        }
        String cmd = "list clients for user where usr_id = 'NTLU3' and wh_id = 'NTLW11'";
        MocaResults rs = run(cmd);
        assertEquals(2, rs.getRowCount());
        // The first row is NTLC1, so the rows come back with NTLC1 before NTLC2.
        assertEquals("NTLC1", rs.getString("client_id"));
        assertEquals(1, rs.getInt("all_client_flg"));
        // asked again: the same two, not the cached rows twice
        assertEquals(2, run(cmd).getRowCount());
        // The lowercase client_id filter still matches NTLC2, so the filter ignores case.
        assertEquals("NTLC2", run(cmd + " and client_id = 'ntlc2'").getString("client_id"));
    }
}

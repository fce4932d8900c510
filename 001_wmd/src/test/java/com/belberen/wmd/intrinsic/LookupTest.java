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
 * back after each test; ids start with I9L).
 */
public class LookupTest extends CommandTestSupport {

    private void policy(String polcod, String polvar, String polval, String wh, String rtstr1, Integer rtnum1)
            throws MocaException {
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1, rtnum1) values ('" + polcod
            + "', '" + polvar + "', '" + polval + "', '" + wh + "', 0, "
            + (rtstr1 == null ? "null" : "'" + rtstr1 + "'") + ", " + rtnum1 + ")");
    }

    @Test
    public void getWarehouseIdKnownUnknownAndDefault() throws MocaException {
        sql("insert into wh (wh_id) values ('I9LW1')");
        assertEquals("I9LW1", run("get warehouse id where wh_id = 'I9LW1'").getString("wh_id"));
        assertEquals(10641, errorCodeOf("get warehouse id where wh_id = 'I9LNOWH'"));
        assertEquals("----", run("get warehouse id where wh_id = '----'").getString("wh_id"));
    }

    @Test
    public void getIntegratorSystemIdReadsPolicyOfTheWarehouse() throws MocaException {
        sql("insert into wh (wh_id) values ('I9LW2')");
        policy("SYSTEM-INFORMATION", "INTEGRATION-SYS-ID", "I9LHOST", "I9LW2", "I9LSYS", null);
        assertEquals("I9LSYS", run("get integrator system id where systyp = 'I9LHOST' and wh_id = 'I9LW2'")
            .getString("sys_id"));
        // an unknown warehouse fails in get warehouse id
        assertEquals(10641, errorCodeOf("get integrator system id where systyp = 'I9LHOST' and wh_id = 'I9LNOWH'"));
    }

    @Test
    public void listUomCodesForAreaListsPickableCodesAndCachesUntilRemoved() throws MocaException {
        sql("insert into are_uom (arecod, wh_id, uomcod, pckflg) values ('I9LA1', 'I9LW3', 'EA', 1)");
        sql("insert into are_uom (arecod, wh_id, uomcod, pckflg) values ('I9LA1', 'I9LW3', 'CS', 1)");
        sql("insert into are_uom (arecod, wh_id, uomcod, pckflg) values ('I9LA1', 'I9LW3', 'PL', 0)");
        String list = run("list uom codes for area where arecod = 'I9LA1' and wh_id = 'I9LW3'").getString("uomcod");
        assertTrue(list.equals("EA,CS") || list.equals("CS,EA"));
        // cached: a new row is not seen until the entry is removed
        sql("delete from are_uom where arecod = 'I9LA1' and uomcod = 'CS'");
        assertEquals(list, run("list uom codes for area where arecod = 'I9LA1' and wh_id = 'I9LW3'").getString("uomcod"));
        ctx().executeCommand("remove area uom codes from cache where arecod = 'I9LA1' and wh_id = 'I9LW3'");
        assertEquals("EA", run("list uom codes for area where arecod = 'I9LA1' and wh_id = 'I9LW3'").getString("uomcod"));
        assertEquals(2005, errorCodeOf("list uom codes for area where wh_id = 'I9LW3'"));
        assertEquals(2005, errorCodeOf("remove area uom codes from cache where arecod = 'I9LA1'"));
    }

    @Test
    public void itemSerializationInformationOnlyForSerializedItems() throws MocaException {
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, ser_typ, ser_lvl, lodlvl, pakflg) "
            + "values ('I9LP1', '----', 'I9LW4', 'OUT', 'D', 'L', 1)");
        sql("insert into prt_ser_typ (prtnum, prt_client_id) values ('I9LP1', '----')");
        MocaResults rs = run("get item serialization information where prtnum = 'I9LP1' and prt_client_id = '----' "
            + "and wh_id = 'I9LW4'");
        assertEquals("OUT", rs.getString("ser_typ"));
        assertEquals("D", rs.getString("ser_lvl"));
        assertTrue(rs.getBoolean("delay_until_pack"));
        // an item without a serial type: not found, and that is cached until reset
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('I9LP2', '----', 'I9LW4')");
        String p2 = "where prtnum = 'I9LP2' and prt_client_id = '----' and wh_id = 'I9LW4'";
        assertEquals(-1403, errorCodeOf("get item serialization information " + p2));
        sql("update prtmst set ser_typ = 'IN', ser_lvl = 'S' where prtnum = 'I9LP2'");
        sql("insert into prt_ser_typ (prtnum, prt_client_id) values ('I9LP2', '----')");
        assertEquals(-1403, errorCodeOf("get item serialization information " + p2));
        ctx().executeCommand("reset item serialization cache " + p2);
        assertEquals("IN", run("get item serialization information " + p2).getString("ser_typ"));
    }

    @Test
    public void checkAllowSendingShipmentProcessStatusFollowsPolicy() throws MocaException {
        policy("SHIPPING", "MISCELLANEOUS", "ALLOW-SEND-SHIPMENT-STATUS", "I9LW5", null, 1);
        policy("SHIPPING", "MISCELLANEOUS", "ALLOW-SEND-SHIPMENT-STATUS", "I9LW6", null, 0);
        assertEquals(1, run("check allow sending shipment process status where wh_id = 'I9LW5'").getInt("enabled"));
        assertEquals(0, run("check allow sending shipment process status where wh_id = 'I9LW6'").getInt("enabled"));
        assertEquals(0, run("check allow sending shipment process status where wh_id = 'I9LW7'").getInt("enabled"));
    }

    @Test
    public void validateRoleStatusChangeAllowsOnlyAMatchingRole() throws MocaException {
        sql("insert into les_usr_role (usr_id, role_id) values ('I9LU1', 'I9LR1')");
        sql("insert into invsts_role (role_id, frm_invsts, to_invsts) values ('I9LR1', 'A', 'H')");
        sql("insert into invsts_role (role_id, frm_invsts, to_invsts) values ('I9LR1', 'ANY', 'D')");
        sql("insert into invsts_role (role_id, frm_invsts, to_invsts) values ('I9LR2', 'ANY', 'ANY')");
        String cmd = "validate role status change where user_id = 'I9LU1' and ";
        assertFalse(run(cmd + "frm_invsts = 'A' and to_invsts = 'H'").getBoolean("retstatus"));
        assertFalse(run(cmd + "frm_invsts = 'Q' and to_invsts = 'D'").getBoolean("retstatus"));
        // refused: no role of the user allows H to A; the ANY/ANY role belongs to another user
        assertTrue(run(cmd + "frm_invsts = 'H' and to_invsts = 'A'").getBoolean("retstatus"));
        assertTrue(run("validate role status change where user_id = 'I9LNOUSR' and frm_invsts = 'A' "
            + "and to_invsts = 'H'").getBoolean("retstatus"));
    }

    @Test
    public void absoluteOrderInventoryWindowConvertsToMinutes() throws MocaException {
        // given code and window: days to minutes, negative for an order-by type
        assertEquals(-1440, run("absolute order inventory window where wh_id = 'I9LW8' and ordinv = 'FIFO-ORDER-BY' "
            + "and abs_ordinv_code = 'DAY' and abs_ordinv_win = 1").getInt("abs_ordinv_win"));
        assertEquals(180, run("absolute order inventory window where wh_id = 'I9LW8' and ordinv = 'FIFO' "
            + "and abs_ordinv_code = 'HR' and abs_ordinv_win = 3").getInt("abs_ordinv_win"));
        // looked up: disabled warehouse publishes 0; enabled one reads the part's window
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, abs_ordinv_win, abs_ordinv_code) "
            + "values ('I9LP3', '----', 'I9LW8', 2, 'HR')");
        String lookup = "absolute order inventory window where wh_id = 'I9LW8' and prtnum = 'I9LP3' "
            + "and prt_client_id = '----'";
        assertEquals(0, run(lookup).getInt("abs_ordinv_win"));
        policy("ALLOCATE-INV", "ORDER-INV", "OUT-WIN-ENABLE", "I9LW8", null, 1);
        assertEquals(120, run(lookup).getInt("abs_ordinv_win"));
    }

    @Test
    public void getTranslatedInventoryIdentifierFindsLocationAndStopsAtTwoLoads() throws MocaException {
        sql("insert into wh (wh_id) values ('I9LW9')");
        sql("insert into aremst (arecod, wh_id, bldg_id) values ('I9LA9', 'I9LW9', 'I9LB9')");
        sql("insert into locmst (stoloc, arecod, wh_id) values ('I9LL9', 'I9LA9', 'I9LW9')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I9LLOD1', 'I9LL9', 'I9LW9')");
        MocaResults rs = run("get translated inventory identifier where id = 'I9LL9' and wh_id = 'I9LW9'");
        assertEquals("stoloc", rs.getString("colnam"));
        assertEquals("I9LA9", rs.getString("arecod"));
        assertEquals("I9LB9", rs.getString("bldg_id"));
        assertEquals("I9LLOD1", rs.getString("lodnum"));
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I9LLOD2', 'I9LL9', 'I9LW9')");
        rs = run("get translated inventory identifier where id = 'I9LL9' and wh_id = 'I9LW9'");
        assertEquals("I9LL9", rs.getString("stoloc"));
        assertEquals("", rs.getString("lodnum"));
        assertEquals(2004, errorCodeOf("get translated inventory identifier where wh_id = 'I9LW9'"));
    }

    @Test
    public void getTranslatedInventoryIdentifierTakesALocationScannedWithItsFieldIdentifier() throws MocaException {
        sql("insert into wh (wh_id) values ('I9LW13')");
        sql("insert into aremst (arecod, wh_id, bldg_id) values ('I9LA13', 'I9LW13', 'I9LB13')");
        sql("insert into locmst (stoloc, arecod, wh_id) values ('I9LL13', 'I9LA13', 'I9LW13')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I9LLOD13', 'I9LL13', 'I9LW13')");
        sql("insert into fld_idn (var_nam, fld_idn, sid_flg) values ('stoloc', 'LC', 0)");
        MocaResults rs = run("get translated inventory identifier where id = 'LCI9LL13' and wh_id = 'I9LW13'");
        assertEquals("stoloc", rs.getString("colnam"));
        assertEquals("I9LL13", rs.getString("stoloc"));
        assertEquals("I9LLOD13", rs.getString("lodnum"));
    }

    @Test
    public void listClientsForUserWithoutThirdPartyLogisticsGivesDefaultClient() throws MocaException {
        MocaResults rs = run("list clients for user where usr_id = 'I9LU2' and wh_id = 'I9LW10'");
        assertEquals(1, rs.getRowCount());
        assertEquals("----", rs.getString("client_id"));
        assertEquals("I9LW10", rs.getString("wh_id"));
        assertEquals(1, rs.getInt("all_client_flg"));
    }

    @Test
    public void listClientsForUserWithThirdPartyLogisticsListsTheClientsOfTheWarehouse() throws MocaException {
        policy("THIRD-PARTY-LOGISTICS", "INSTALLED", "INSTALLED", "I9LW11", "Y", null);
        sql("insert into wh (wh_id) values ('I9LW11')");
        sql("insert into les_usr_ath (usr_id) values ('I9LU3')");
        for (String c : new String[] {"I9LC1", "I9LC2"}) {
            sql("insert into client (client_id) values ('" + c + "')");
            sql("insert into client_wh (client_id, wh_id) values ('" + c + "', 'I9LW11')");
        }
        String cmd = "list clients for user where usr_id = 'I9LU3' and wh_id = 'I9LW11'";
        MocaResults rs = run(cmd);
        assertEquals(2, rs.getRowCount());
        assertEquals("I9LC1", rs.getString("client_id"));
        assertEquals(1, rs.getInt("all_client_flg"));
        // asked again: the same two, not the cached rows twice
        assertEquals(2, run(cmd).getRowCount());
        assertEquals("I9LC2", run(cmd + " and client_id = 'i9lc2'").getString("client_id"));
    }
}

/*
 * Builds small load, truck and user fixtures in warehouse LMRW, runs the labour commands on them,
 * and checks the computed quantities, the rows listed and the rows a login changes. insertLoad()
 * sets up one 24-unit load with pallet, case and unit levels, and a destination in an area whose
 * deposit limit the caller picks. insertTrucks() sets up an installed LMS configuration and two
 * trucks on one trailer. LMRV serves as a warehouse without configuration, and calls missing
 * required arguments are expected to fail with 2005.
 */
package com.belberen.wmd.lm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * Labour commands (get lms move event quantities, list receive trucks for lms planning,
 * login lms user) run by their command strings.
 */
public class LmCommandsTest extends CommandTestSupport {

    /**
     * The load sits at LMRL1; the destination LMRL2 lies in area LMRA, whose max_mhu_deposit is
     * the argument.
     */
    private void insertLoad(String maxMhu) throws MocaException {
        sql("insert into locmst (stoloc, wh_id, arecod) values ('LMRL2', 'LMRW', 'LMRA')");
        sql("insert into aremst (arecod, wh_id, max_mhu_deposit) values ('LMRA', 'LMRW', '" + maxMhu + "')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('LMRLOD1', 'LMRL1', 'LMRW')");
        sql("insert into invsub (subnum, lodnum, phyflg, ctnflg) values ('LMRS1', 'LMRLOD1', 0, 0)");
        sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, ftpcod, untqty, phdflg)"
                + " values ('LMRD1', 'LMRS1', 'LMRP', '----', 'F1', 24, 0)");
        // The description key joins part, client and warehouse template with '|', under the
        // locale_id the commands pass.
        sql("insert into prtdsc (colnam, colval, lngdsc, locale_id)"
                + " values ('prtnum|prt_client_id|wh_id_tmpl', 'LMRP|----|LMRW', 'Widget', 'LMRLOC')");
        // Levels below: a pallet of 48, a case of 12 measuring 2 x 3 x 4 with weight 6, and a unit
        // weighing 0.5.
        String ftp = "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty,"
                + " pal_flg, cas_flg, stk_flg, len, wid, hgt, grswgt) values ('LMRP', '----', 'F1', 'LMRW', ";
        sql(ftp + "'PA', 48, 1, 0, 0, 10, 10, 10, 0)");
        sql(ftp + "'CS', 12, 0, 1, 0, 2, 3, 4, 6)");
        sql(ftp + "'EA', 1, 0, 0, 1, 1, 1, 1, 0.5)");
    }

    @Test
    public void placeMoveCountsCasesOfTheLoad() throws MocaException {
        insertLoad("S");
        MocaResults rs = run("get lms move event quantities where wh_id = 'LMRW' and srclod = 'LMRLOD1'"
                + " and dstloc = 'LMRL2' and lmstyp = 'P' and locale_id = 'LMRLOC'");
        // 24 units in cases of 12: 2 cases, the weight of a full case (12 * 0.5), a case's volume
        assertEquals(2, rs.getInt("casqty"));
        // 24 is under the 48 of a pallet, so no pallet is counted.
        assertEquals(0, rs.getInt("palqty"));
        assertEquals(6.0, rs.getDouble("untwgt"), 0.001);
        // A case's volume: 2 * 3 * 4 = 24.
        assertEquals(24.0, rs.getDouble("untvol"), 0.001);
        assertEquals("Widget", rs.getString("prtdsc"));
    }

    @Test
    public void placeMoveOfUnitsAndMissingWarehouse() throws MocaException {
        insertLoad("D");
        // a source quantity below a case, no area limit: counted in units
        MocaResults rs = run("get lms move event quantities where wh_id = 'LMRW' and srclod = 'LMRLOD1'"
                + " and dstloc = 'LMRL2' and srcqty = 5 and locale_id = 'LMRLOC'");
        assertEquals(5, rs.getInt("untqty"));
        assertEquals(0, rs.getInt("casqty"));
        // With only srclod given, the command fails with 2005.
        assertEquals(2005, errorCodeOf("get lms move event quantities where srclod = 'LMRLOD1'"));
    }

    @Test
    public void placeMoveUnderACaseLimitWithoutACaseQuantityCountsUnits() throws MocaException {
        insertLoad("S");
        // The threshold policy and default footprint exist only in this test's transaction; the
        // finally block undoes them.
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1, rtnum2) values"
                + " ('LABOR-MANAGEMENT-SYSTEM', 'INVENTORY', 'UOM-THRESHOLD', 'LMRW', 0, 80, 0)");
        sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('LMRP', '----', 'LMRW', 'F1', 1)");
        String cmd = "get lms move event quantities where wh_id = 'LMRW' and srclod = 'LMRLOD1'"
                + " and dstloc = 'LMRL2' and lmstyp = 'P' and locale_id = 'LMRLOC'";
        try {
            // a case level without a quantity, then none at all: the 24 are counted in units
            sql("update prtftp_dtl set untqty = 0 where prtnum = 'LMRP' and uomcod = 'CS'");
            // A case level of quantity 0 is not used to make cases.
            MocaResults rs = run(cmd);
            assertEquals(24, rs.getInt("untqty"));
            assertEquals(0, rs.getInt("casqty"));
            sql("delete from prtftp_dtl where prtnum = 'LMRP' and uomcod = 'CS'");
            rs = run(cmd);
            assertEquals(24, rs.getInt("untqty"));
            assertEquals(0, rs.getInt("casqty"));
        }
        finally {
            // Rollback removes the rows; the cache is reset afterwards so that no cached copy of
            // the UOM-THRESHOLD policy reaches later tests.
            ctx().rollback();
            run("reset policy cache");
        }
    }

    private void insertTrucks() throws MocaException {
        // LMS is installed, no data is sent for unmeasured users, and the receive pre-plan window
        // is 2 days.
        sql("insert into lm_cfg (wh_id, installed, snd_data_for_unmeasured_usr, rcv_preplan_days)"
                + " values ('LMRW', 1, 0, 2)");
        // The trailer's yard_loc DOOR1 comes back as the trucks' aisle_id.
        sql("insert into trlr (trlr_id, trlr_num, trlr_stat, yard_loc) values ('LMRT1', 'TN1', 'OR', 'DOOR1')");
        // Stored counts are 3/7 and 1/2; with no receive details, these are returned as they
        // stand.
        sql("insert into rcvtrk (trknum, wh_id, trlr_id, numpal, numcas) values ('LMRTRK1', 'LMRW', 'LMRT1', 3, 7)");
        sql("insert into rcvtrk (trknum, wh_id, trlr_id, numpal, numcas) values ('LMRTRK2', 'LMRW', 'LMRT1', 1, 2)");
    }

    @Test
    public void listsEachTruckWithItsCounts() throws MocaException {
        insertTrucks();
        MocaResults rs = ctx().executeCommand("list receive trucks for lms planning where wh_id = 'LMRW'");
        // Both trucks are listed, LMRTRK1 first.
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("LMRTRK1", rs.getString("trknum"));
        assertEquals(3, rs.getInt("numpal"));
        assertEquals(7, rs.getInt("numcas"));
        assertEquals("DOOR1", rs.getString("aisle_id"));
        rs.next();
        assertEquals("LMRTRK2", rs.getString("trknum"));
        assertEquals(2, rs.getInt("numcas"));
    }

    @Test
    public void eachDetailOfATruckIsCountedInItsOwnFootprint() throws MocaException {
        insertTrucks();
        // LMRD1 on the default footprint (pallets of 48, cases of 12), LMRD2 on one of units only
        sql("insert into rcvinv (trknum, wh_id, invnum, client_id, supnum) values ('LMRTRK1', 'LMRW', 'LMRI', '----', 'LMRS')");
        // One receive line expects 110 units and is linked through rcvkey LMRRK to ASN details of
        // 60 and 50.
        sql("insert into rcvlin (rcvkey, trknum, invnum, client_id, supnum, wh_id, prtnum, prt_client_id, invlin, invsln,"
                + " expqty) values ('LMRRK', 'LMRTRK1', 'LMRI', '----', 'LMRS', 'LMRW', 'LMRP', '----', '1', '0', 110)");
        sql("insert into invdtl (dtlnum, rcvkey, prtnum, prt_client_id, asnflg, untqty, ftpcod) values"
                + " ('LMRD1', 'LMRRK', 'LMRP', '----', 1, 60, 'F1')");
        sql("insert into invdtl (dtlnum, rcvkey, prtnum, prt_client_id, asnflg, untqty, ftpcod) values"
                + " ('LMRD2', 'LMRRK', 'LMRP', '----', 1, 50, 'F2')");
        // F1 is the part's default footprint and F2 a units-only one; each detail is converted
        // with its own ftpcod.
        sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('LMRP', '----', 'LMRW', 'F1', 1)");
        sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('LMRP', '----', 'LMRW', 'F2', 0)");
        // After the footprint come uomcod, uomlvl and units per level, then the pallet, case and
        // stack flags.
        String ftp = "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, uomlvl, untqty, pal_flg, cas_flg,"
                + " stk_flg) values ('LMRP', '----', 'LMRW', ";
        sql(ftp + "'F1', 'PA', 3, 48, 1, 0, 0)");
        sql(ftp + "'F1', 'CS', 2, 12, 0, 1, 0)");
        sql(ftp + "'F1', 'EA', 1, 1, 0, 0, 1)");
        sql(ftp + "'F2', 'EA', 1, 1, 0, 0, 1)");
        MocaResults rs = ctx().executeCommand(
                "list receive trucks for lms planning where wh_id = 'LMRW' and trknum = 'LMRTRK1'");
        rs.next();
        // 60 = 1 pallet + 1 case; 50 units
        assertEquals(1, rs.getInt("numpal"));
        assertEquals(1, rs.getInt("numcas"));
        // These differ from the stored 3 pallets and 7 cases. F2 has no case or pallet level, so
        // its 50 units come back as numdtl.
        assertEquals(50, rs.getInt("numdtl"));
    }

    @Test
    public void trucksOfOneTruckNotInstalledOrNoWarehouse() throws MocaException {
        insertTrucks();
        MocaResults rs = ctx().executeCommand(
                "list receive trucks for lms planning where wh_id = 'LMRW' and trknum = 'LMRTRK2'");
        // The trknum filter leaves one truck.
        assertEquals(1, rs.getRowCount());
        // With installed off, the warehouse lists no trucks.
        sql("update lm_cfg set installed = 0 where wh_id = 'LMRW'");
        assertEquals(0, ctx().executeCommand("list receive trucks for lms planning where wh_id = 'LMRW'")
                .getRowCount());
        // nor in a warehouse without LMS configuration
        assertEquals(0, ctx().executeCommand("list receive trucks for lms planning where wh_id = 'LMRV'").getRowCount());
        // Without wh_id, the command fails with 2005.
        assertEquals(2005, errorCodeOf("list receive trucks for lms planning"));
    }

    @Test
    public void loginStampsTheUserWhenNothingIsWaiting() throws MocaException {
        sql("insert into lm_cfg (wh_id, installed, snd_data_for_unmeasured_usr, rcv_preplan_days)"
                + " values ('LMRW', 1, 0, 2)");
        // The last LMS date is three days old; the login must move it to within the past day.
        sql("insert into les_usr_ath (usr_id, lmsdte) values ('LMRU', sysdate - 3)");
        ctx().executeCommand("login lms user where usr_id = 'LMRU' and wh_id = 'LMRW' and devcod = 'LMRD'");
        MocaResults rs = ctx().executeSQL("select lmsdte from les_usr_ath where usr_id = 'LMRU'"
                + " and lmsdte > sysdate - 1");
        // Exactly one row has a date within the last day.
        assertEquals(1, rs.getRowCount());
    }

    @Test
    public void loginRules() throws MocaException {
        sql("insert into lm_cfg (wh_id, installed, snd_data_for_unmeasured_usr, rcv_preplan_days)"
                + " values ('LMRW', 1, 0, 2)");
        sql("insert into les_usr_ath (usr_id) values ('LMRU')");
        // Missing usr_id and missing wh_id each fail with 2005; devcod is absent from both calls.
        assertEquals(2005, errorCodeOf("login lms user where wh_id = 'LMRW'"));
        assertEquals(2005, errorCodeOf("login lms user where usr_id = 'LMRU'"));
        // a warehouse without LMS configuration: no start-up event
        ctx().executeCommand("login lms user where usr_id = 'LMRU' and wh_id = 'LMRV' and devcod = 'LMRD'");
        assertEquals("0", first("select count(*) n from lms_act where usr_id = 'LMRU'", "n"));
        // a user row without an LMS date gets the start-up event
        ctx().executeCommand("login lms user where usr_id = 'LMRU' and wh_id = 'LMRW' and devcod = 'LMRD'");
        // The start-up activity carries the device code given at login.
        MocaResults evt = ctx().executeSQL("select lmswrk, devcod from lms_act where usr_id = 'LMRU' and actcod = 'ISTARTUP'");
        assertTrue(evt.next());
        assertEquals("LMRD", evt.getString("devcod"));
        // Clearing lmsdte again lets the next login show whether it stamps the user.
        sql("update les_usr_ath set lmsdte = null where usr_id = 'LMRU'");
        // an unmeasured user whose data isn't sent is left alone
        sql("update les_usr_ath set unmeasured_flg = 1 where usr_id = 'LMRU'");
        ctx().executeCommand("login lms user where usr_id = 'LMRU' and wh_id = 'LMRW' and devcod = 'LMRD'");
        // The user row itself remains.
        assertTrue(ctx().executeSQL("select lmsdte from les_usr_ath where usr_id = 'LMRU'").next());
        MocaResults rs = ctx().executeSQL("select lmsdte from les_usr_ath where usr_id = 'LMRU'");
        rs.next();
        // lmsdte stays null: an unmeasured user gets no stamp while lm_cfg has
        // snd_data_for_unmeasured_usr 0.
        assertTrue(rs.isNull("lmsdte"));
    }
}

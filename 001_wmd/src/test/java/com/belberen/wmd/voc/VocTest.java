/*
 * Tests two voice commands: the post distro, which splits an inventory detail into one detail per
 * catch quantity recorded for a device, and the auto-skip of picks. distro() seeds a detail, its
 * subload, its load, one hold and a series of catch quantities. After each command the tests read
 * the database back with executeSQL or first(). POST holds the full distro command, so a test
 * changes its inputs by seeding different data.
 */
package com.belberen.wmd.voc;

import static org.junit.Assert.assertEquals;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * Voice distro split by catch quantities and the voice auto-skip of picks, run by their
 * command strings.
 */
public class VocTest extends CommandTestSupport {

    /**
     * Catch quantities are stored as device_context text values named "RPWPUT_catch_qty", with
     * srtseq i and value 4 + i/10. Three catches are therefore 4.1, 4.2 and 4.3, and the detail
     * starts with catch_qty 0.
     */
    private void distro(int untqty, int catches) throws MocaException {
        sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, catch_qty) values ('RPWD1', 'RPWSB',"
                + " 'RPWP', 'RPWC', " + untqty + ", 0)");
        sql("insert into invsub (subnum, lodnum) values ('RPWSB', 'RPWLD')");
        sql("insert into invlod (lodnum, wh_id) values ('RPWLD', 'RPWWV')");
        sql("insert into invhld (hldpfx, hldnum, wh_id, dtlnum, reacod) values ('RPW', 'H1', 'RPWWV', 'RPWD1', 'QA')");
        for (int i = 1; i <= catches; i++) {
            sql("insert into device_context (devcod, wh_id, dev_varnam, value, srtseq) values ('RPWRDT', 'RPWWV',"
                    + " 'RPWPUT_catch_qty', '" + (4 + i / 10.0) + "', " + i + ")");
        }
    }

    private static final String POST = "voice post distro where lodnum = 'RPWLD' and dtlnum = 'RPWD1'"
            + " and putid = 'RPWPUT' and wh_id = 'RPWWV' and devcod = 'RPWRDT'";

    @Test
    public void postDistroSplitsTheDetailIntoOneDetailPerCatchQuantity() throws MocaException {
        // 12 units over 3 catches gives three details of 4 units each.
        distro(12, 3);
        ctx().executeCommand(POST);
        MocaResults rs = ctx().executeSQL("select untqty, catch_qty from invdtl where subnum = 'RPWSB'"
                + " order by catch_qty");
        StringBuilder sb = new StringBuilder();
        while (rs.next()) {
            sb.append(rs.getInt("untqty")).append('@').append(rs.getDouble("catch_qty")).append(' ');
        }
        // each new detail takes the next catch quantity popped; the source keeps the last one popped
        assertEquals("4@4.1 4@4.2 4@4.3 ", sb.toString());
        rs = ctx().executeSQL("select catch_qty from invdtl where dtlnum = 'RPWD1'");
        rs.next();
        // The source detail ends with 4.1, the single hold is copied to the other two details,
        // making three, and every catch row for the device is used up.
        assertEquals(4.1, rs.getDouble("catch_qty"), 0.001);
        rs = ctx().executeSQL("select count(*) n from invhld where hldpfx = 'RPW'");
        rs.next();
        assertEquals(3, rs.getInt("n"));
        rs = ctx().executeSQL("select count(*) n from device_context where devcod = 'RPWRDT'");
        rs.next();
        assertEquals(0, rs.getInt("n"));
    }

    @Test
    public void postDistroNeedsUnitsThatDivideEvenlyAndEveryArgument() throws MocaException {
        distro(10, 3);
        // 10 units don't divide by 3 catches, giving 11127; leaving out devcod gives 2005.
        assertEquals(11127, errorOf(POST).getErrorCode());
        assertEquals(2005, errorOf("voice post distro where lodnum = 'RPWLD' and dtlnum = 'RPWD1'"
                + " and putid = 'RPWPUT' and wh_id = 'RPWWV'").getErrorCode());
    }

    @Test
    public void autoSkipReadsTheWarehousePolicyThenListsTheOperatorsPicks() throws MocaException {
        String skip = "voice auto skip picks where wh_id = 'RPWWV' and terminal = 'RPWT' and operator = 'RPWOP'"
                + " and push_refs = 'RPWREF'";
        // Without the ALLOW-AUTO-SKIP policy the command fails with -1403.
        assertEquals(-1403, errorOf(skip).getErrorCode());
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1) values ('VOICE', 'PICKING',"
                + " 'ALLOW-AUTO-SKIP', 'RPWWV', 0, 1)");
        // The pick's source location has no inventory and its skip count starts at 15.
        sql("insert into pckwrk_hdr (wrkref, wh_id, pcksts, ackdevcod, srcloc, prtnum, prt_client_id, pckqty, appqty,"
                + " skip_cnt) values ('RPWREF', 'RPWWV', 'R', 'RPWT', 'RPWEMPTY', 'RPWP', 'RPWC', 5, 0, 15)");
        ctx().executeCommand(skip);
        // nothing at the source location: skipped once more
        assertEquals("16", first("select skip_cnt from pckwrk_hdr where wrkref = 'RPWREF'", "skip_cnt"));
        // past 15 skips the pick stays
        ctx().executeCommand(skip);
        assertEquals("16", first("select skip_cnt from pckwrk_hdr where wrkref = 'RPWREF'", "skip_cnt"));
    }

    @Test
    public void postDistroCountsOnlyTheCatchesOfItsOwnDevice() throws MocaException {
        distro(12, 3);
        // A catch recorded under a second device, which the command must neither use nor remove.
        sql("insert into device_context (devcod, wh_id, dev_varnam, value, srtseq) values ('RPWRDT2', 'RPWWV',"
                + " 'RPWPUT_catch_qty', '9.9', 1)");
        ctx().executeCommand(POST);
        assertEquals("3", first("select count(*) n from invdtl where subnum = 'RPWSB' and untqty = 4", "n"));
        // the other device's catch stays for that device
        assertEquals("9.9", first("select value from device_context where devcod = 'RPWRDT2'", "value"));
    }
}

/*
 * Exercises the pallet control commands against rows each test inserts, then reads back work
 * statuses or command results. setUp raises the com.belberen.moca.trace logger to DEBUG and
 * attaches an appender that collects every rendered message into _trace, so a test can check which
 * SQL ran. tearDown detaches the appender, restores the saved level and rolls the context back,
 * which removes the inserted rows. Private helpers build the shared fixtures: a car move with two
 * stops, a temporary area with three candidate locations, and a pallet-controlled trailer with
 * locked work. Failures are checked through the code errorCodeOf returns.
 */
package com.belberen.wmd.palctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.wmd.CommandTestSupport;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The pallet control commands (next work for trailer, temporary location for a partial
 * pallet, stack releaser, swappable inventory) run by their command strings.
 */
public class PalletControlTest extends CommandTestSupport {

    /** The SQL the server traces, to see which work the releaser hands to 'change work'. */
    private final StringBuilder _trace = new StringBuilder();
    /**
     * Captures messages in memory. requiresLayout returns false, so the appender works with no
     * layout set, and close has nothing to free.
     */
    private final AppenderSkeleton _appender = new AppenderSkeleton() {
        protected void append(LoggingEvent event) {
            // Writes one message per line. JUnit 4 makes a new instance for each test method, so
            // _trace holds only the messages traced during the current test.
            _trace.append(event.getRenderedMessage()).append('\n');
        }
        public void close() {
        }
        public boolean requiresLayout() {
            return false;
        }
    };
    /**
     * Level the trace logger had before setUp, which is null when the logger only inherits one.
     * tearDown puts it back so DEBUG tracing does not carry over into other tests.
     */
    private Level _level;

    @Before
    public void setUp() throws MocaException {
        Logger trace = Logger.getLogger("com.belberen.moca.trace");
        _level = trace.getLevel();
        // Lowering the level to DEBUG is what lets the trace messages reach the appender at all.
        trace.setLevel(Level.DEBUG);
        trace.addAppender(_appender);
    }

    @After
    @Override
    public void tearDown() throws MocaException {
        Logger trace = Logger.getLogger("com.belberen.moca.trace");
        // Detaching first keeps later tests from writing into this instance's _trace.
        trace.removeAppender(_appender);
        trace.setLevel(_level);
        // Rolling back discards every row the test inserted, so the next test can insert the same
        // LMR keys again without duplicates.
        ctx().rollback();
    }

    /** Car move LMRCM of trailer LMRT: stop 1 (shipment LMRSH1), stop 2 (LMRSH2). */
    private void insertCarMove() throws MocaException {
        // Trailer LMRT's car move has stops in sequence 1 and 2. Only shipment LMRSH1 gets a
        // shipment line, LMRSL1, which the later fixtures key their pick details on.
        sql("insert into car_move (car_move_id, trlr_id) values ('LMRCM', 'LMRT')");
        sql("insert into stop (stop_id, car_move_id, stop_seq) values ('LMRST1', 'LMRCM', 1)");
        sql("insert into stop (stop_id, car_move_id, stop_seq) values ('LMRST2', 'LMRCM', 2)");
        sql("insert into shipment (ship_id, wh_id, stop_id) values ('LMRSH1', 'LMRW', 'LMRST1')");
        sql("insert into shipment (ship_id, wh_id, stop_id) values ('LMRSH2', 'LMRW', 'LMRST2')");
        sql("insert into shipment_line (ship_line_id, ship_id) values ('LMRSL1', 'LMRSH1')");
    }

    /**
     * Returns the status of one work request. reqnum is spliced into the SQL text as a quoted
     * literal, so it must not itself contain a quote.
     */
    private static String wrksts(String reqnum) throws MocaException {
        return first("select wrksts from wrkque where reqnum = '" + reqnum + "'", "wrksts");
    }

    @Test
    public void nextWorkOfTheTrailerIsTheLockedOneOfTheFirstStop() throws MocaException {
        insertCarMove();
        // The three picks differ in pallet position and load sequence. LMRWR1 and LMRWR3 both
        // belong to shipment LMRSH1 through their details, while LMRWR2 belongs to LMRSH2 on stop
        // 2.
        String pck = "insert into pckwrk_hdr (wrkref, pcksts, wh_id, pallet_pos, pallet_load_seq) values (";
        sql(pck + "'LMRWR1', 'R', 'LMRW', 'A-1X', 1)");
        sql(pck + "'LMRWR2', 'R', 'LMRW', 'A-2X', 1)");
        sql(pck + "'LMRWR3', 'R', 'LMRW', 'B-1X', 2)");
        String dtl = "insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_id) values (";
        sql(dtl + "'LMRWR1', 'LMRWD1', 'LMRSH1')");
        sql(dtl + "'LMRWR2', 'LMRWD2', 'LMRSH2')");
        sql(dtl + "'LMRWR3', 'LMRWD3', 'LMRSH1')");
        // Only 91001 carries a device code, which makes it the work LMRDEV has acknowledged. The
        // other two requests are locked.
        sql("insert into wrkque (reqnum, wrkref, wrksts, ackdevcod) values ('91001', 'LMRWR1', 'ACK', 'LMRDEV')");
        sql("insert into wrkque (reqnum, wrkref, wrksts) values ('91002', 'LMRWR2', 'LOCK')");
        sql("insert into wrkque (reqnum, wrkref, wrksts) values ('91003', 'LMRWR3', 'LOCK')");
        ctx().executeCommand("get palletctl next work for trailer where wh_id = 'LMRW' and devcod = 'LMRDEV'");
        // 91003 is the only locked request on stop 1, so it alone becomes PEND. 91002 stays locked
        // even though its load sequence 1 is lower than 91003's 2, because its pick is on stop 2.
        assertEquals("PEND", wrksts("91003"));
        assertEquals("LOCK", wrksts("91002"));
        assertEquals("ACK", wrksts("91001"));
    }

    @Test
    public void nextWorkNeedsADeviceWithAcknowledgedWork() throws MocaException {
        // Without devcod the command fails with 2005. A device that holds no work (nothing is
        // inserted in this test) gets an empty result instead of an error.
        assertEquals(2005, errorCodeOf("get palletctl next work for trailer where wh_id = 'LMRW'"));
        assertEquals(0, ctx().executeCommand(
                "get palletctl next work for trailer where wh_id = 'LMRW' and devcod = 'LMRNONE'").getRowCount());
    }

    /**
     * The three tests pass 'E', 'P' and 'V' as loccod and expect different choices from the same
     * locations, so this value alone selects how a location's fit is judged.
     */
    private void insertTemporaryArea(String loccod) throws MocaException {
        sql("insert into aremst (arecod, wh_id, loccod) values ('LMRTMP', 'LMRW', '" + loccod + "')");
        String loc = "insert into locmst (stoloc, wh_id, arecod, trvseq, maxqvl, curqvl, pndqvl) values (";
        // The source location has travel sequence 50 and lies outside the temporary area.
        // Distances in these tests are differences from it.
        sql(loc + "'LMRSRC', 'LMRW', 'LMRX', '50', 0, 0, 0)");
        // With pndqvl 0 everywhere, the free room the tests count is maxqvl - curqvl. That gives
        // LMRT1 100 free at distance 40, LMRT2 10 free at distance 5, and LMRT3 50 free at
        // distance 10.
        sql(loc + "'LMRT1', 'LMRW', 'LMRTMP', '10', 100, 0, 0)");
        sql(loc + "'LMRT2', 'LMRW', 'LMRTMP', '45', 100, 90, 0)");
        sql(loc + "'LMRT3', 'LMRW', 'LMRTMP', '60', 100, 50, 0)");
        // Pallet LMRPAL holds a single detail of 30 units, which is the quantity a chosen location
        // must have room for.
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('LMRPAL', 'LMRSRC', 'LMRW')");
        sql("insert into invsub (subnum, lodnum) values ('LMRS1', 'LMRPAL')");
        sql("insert into invdtl (dtlnum, subnum, untqty) values ('LMRD1', 'LMRS1', 30)");
    }

    /**
     * Asks for a location for LMRPAL moving from LMRSRC into area LMRTMP and returns temp_loc.
     * Callers treat an empty string as no location found.
     */
    private static String tempLoc() throws MocaException {
        return run("palctl get optimal temporary location for partial pallet"
                + " where srcloc = 'LMRSRC' and temp_area = 'LMRTMP' and wh_id = 'LMRW' and pallet_id = 'LMRPAL'")
                .getString("temp_loc");
    }

    @Test
    public void temporaryLocationIsTheNearestThatHoldsThePallet() throws MocaException {
        // LMRT1 also has room for 30 but is 40 away. The expected answer shows that distance
        // decides only among the locations the pallet fits.
        insertTemporaryArea("E");
        // 30 units: LMRT2 is nearest (45 to 50) but has 10 free; LMRT3 (60) has 50 free
        assertEquals("LMRT3", tempLoc());
    }

    @Test
    public void temporaryLocationByPalletCountOrNone() throws MocaException {
        // Counted in pallets, LMRPAL needs 1 of LMRT2's 10, so the nearest location already fits.
        insertTemporaryArea("P");
        // counted as one pallet, the nearest location takes it
        assertEquals("LMRT2", tempLoc());
        // With every temporary location at curqvl 100, none has room. The command then returns an
        // empty temp_loc rather than failing.
        sql("update locmst set curqvl = 100 where arecod = 'LMRTMP'");
        assertEquals("", tempLoc());
        // Without pallet_id the same command fails with 2005.
        assertEquals(2005, errorCodeOf("palctl get optimal temporary location for partial pallet"
                + " where srcloc = 'LMRSRC' and temp_area = 'LMRTMP' and wh_id = 'LMRW'"));
    }

    @Test
    public void temporaryLocationByVolumeCountsThePalletsAsset() throws MocaException {
        insertTemporaryArea("V");
        // Enabling asset category INV for the warehouse is what lets the pallet's asset type
        // LMRCHEP, height 3, count toward the needed room.
        sql("insert into asset_cat_cfg (asset_cat, wh_id, ena_flg) values ('INV', 'LMRW', 1)");
        sql("insert into asset_typ (asset_typ, asset_cat, asset_hgt) values ('LMRCHEP', 'INV', 3)");
        // Footprint LMRF holds 10 units per case with a 1 x 2 x 1 case, so the 30 units make 3
        // cases.
        sql("insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, untqty, cas_flg, len, wid, hgt)"
                + " values ('LMRP', '----', 'LMRF', 'LMRW', 10, 1, 1, 2, 1)");
        // Tying the asset type to the load and the part and footprint to the detail gives the
        // volume calculation its inputs. The asset takes the case's 1 x 2 base at height 3.
        sql("update invlod set asset_typ = 'LMRCHEP' where lodnum = 'LMRPAL'");
        sql("update invdtl set prtnum = 'LMRP', prt_client_id = '----', ftpcod = 'LMRF' where dtlnum = 'LMRD1'");
        // 3 cases of 2 and the asset under them (3 high on 1 x 2): 12, more than LMRT2's 10 free
        assertEquals("LMRT3", tempLoc());
    }

    /** Trailer LMRT under pallet control: locked work 91001 (pick), 91002 (load), 91003 acknowledged. */
    private void insertPalletControlledTrailer(int stackComplete) throws MocaException {
        insertCarMove();
        // Trailer LMRT stands at yard location LMRDOOR. Its car move takes transport mode LMRTL,
        // and palletctl_flg 1 on that mode puts the trailer under pallet control.
        sql("insert into trlr (trlr_id, yard_loc) values ('LMRT', 'LMRDOOR')");
        sql("update car_move set trans_mode = 'LMRTL' where car_move_id = 'LMRCM'");
        sql("insert into trnsp_mode (trnsp_mode, palletctl_flg) values ('LMRTL', 1)");
        // stackComplete sets stack_cmpl_flg for the mode. The trailer dock and default stack
        // release flags start at 0, and one test raises both.
        sql("insert into wh_trnsp_mode (trnsp_mode, wh_id, stack_cmpl_flg, trlr_dck_flg, def_stacks_rel)"
                + " values ('LMRTL', 'LMRW', " + stackComplete + ", 0, 0)");
        // Picks LMRWR1 (L01-1) and LMRWR2 (L01-0) share stack L01. Both details point at LMRSL1, a
        // line of shipment LMRSH1 on stop 1.
        sql("insert into pckwrk_hdr (wrkref, pallet_id, wh_id, pallet_pos) values ('LMRWR1', 'LMRPAL1', 'LMRW', 'L01-1')");
        sql("insert into pckwrk_hdr (wrkref, pallet_id, wh_id, pallet_pos) values ('LMRWR2', 'LMRPAL2', 'LMRW', 'L01-0')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_line_id) values ('LMRWR1', 'LMRWD1', 'LMRSL1')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_line_id) values ('LMRWR2', 'LMRWD2', 'LMRSL1')");
        // Load work 91002 is found by load number LMRPAL2 rather than by wrkref. 91003 is
        // acknowledged, so it serves as work the releaser must leave alone.
        sql("insert into wrkque (reqnum, wrkref, wrksts, oprcod, wh_id) values ('91001', 'LMRWR1', 'LOCK', 'PCK', 'LMRW')");
        sql("insert into wrkque (reqnum, lodnum, wrksts, oprcod, wh_id) values ('91002', 'LMRPAL2', 'LOCK', 'LOD', 'LMRW')");
        sql("insert into wrkque (reqnum, wrkref, wrksts, oprcod, wh_id) values ('91003', 'LMRWR2', 'ACK', 'PCK', 'LMRW')");
    }

    @Test
    public void trailerAtDockReleasesAllLockedWork() throws MocaException {
        insertPalletControlledTrailer(0);
        // With stack completion off (0), exit point TRLRTODOCK hands every locked request, pick
        // and load alike, to the release.
        ctx().executeCommand("palletctl stack releaser where trlr_id = 'LMRT' and exit_pnt = 'TRLRTODOCK'"
                + " and wh_id = 'LMRW'");
        // 'change work' releases each locked request
        assertEquals("PEND", wrksts("91001"));
        assertEquals("PEND", wrksts("91002"));
        // Acknowledged work is not locked, so it keeps its status.
        assertEquals("ACK", wrksts("91003"));
    }

    @Test
    public void stackCompleteReleasesPicksThenLoadsPerStack() throws MocaException {
        insertPalletControlledTrailer(1);
        // Only position L01-0 gets a component row, describing side L, row 01, height 0.
        sql("insert into palletctl_pallet_pos_component (pallet_pos, trlr_side, row, height, orientation)"
                + " values ('L01-0', 'L', '01', 0, 'S')");
        ctx().executeCommand("palletctl stack releaser where trlr_id = 'LMRT' and exit_pnt = 'TRLRTODOCK'"
                + " and wh_id = 'LMRW'");
        // With stack completion on, the locked pick 91001 is still released.
        assertEquals("PEND", wrksts("91001"));
        // the load work of stack L01 waits: none of the stack's inventory is staged yet
        assertEquals("LOCK", wrksts("91002"));
    }

    @Test
    public void defaultStackReleasePassesOverWorkWithoutAPalletPosition() throws MocaException {
        insertPalletControlledTrailer(0);
        // Both the trailer dock and the default stack release flags are on. LMRWR1 becomes picked
        // with load sequence 2.
        sql("update wh_trnsp_mode set trlr_dck_flg = 1, def_stacks_rel = 1 where trnsp_mode = 'LMRTL'");
        sql("update pckwrk_hdr set pcksts = 'P', pallet_load_seq = 2 where wrkref = 'LMRWR1'");
        // LMRWR3 is picked with the earlier load sequence 1 but has no pallet position and no work
        // request. Expecting 91001 to be released shows the positionless pick is skipped.
        sql("insert into pckwrk_hdr (wrkref, wh_id, pcksts, pallet_load_seq) values ('LMRWR3', 'LMRW', 'P', 1)");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_line_id) values ('LMRWR3', 'LMRWD3', 'LMRSL1')");
        ctx().executeCommand("palletctl stack releaser where trlr_id = 'LMRT' and exit_pnt = 'TRLRTODOCK'"
                + " and wh_id = 'LMRW'");
        // the first stack with a position, L01, is released
        assertEquals("PEND", wrksts("91001"));
    }

    @Test
    public void releaserIgnoresTrailersNotUnderPalletControl() throws MocaException {
        insertPalletControlledTrailer(0);
        // Turning pallet control off for the mode makes the releaser return no rows and leave
        // 91001 locked.
        sql("update trnsp_mode set palletctl_flg = 0 where trnsp_mode = 'LMRTL'");
        assertEquals(0, ctx().executeCommand("palletctl stack releaser where trlr_id = 'LMRT'"
                + " and exit_pnt = 'TRLRTODOCK' and wh_id = 'LMRW'").getRowCount());
        assertEquals("LOCK", wrksts("91001"));
        // Without exit_pnt the command fails with 2005.
        assertEquals(2005, errorCodeOf("palletctl stack releaser where trlr_id = 'LMRT' and wh_id = 'LMRW'"));
    }

    @Test
    public void swappablePositionIsTheNearestByTravelDistance() throws MocaException {
        insertCarMove();
        String pos = "insert into palletctl_pallet_pos_component (pallet_pos, trlr_side, row, height, orientation) values (";
        // Two positions on side L, row 01, at heights 1 and 2, with the same orientation.
        sql(pos + "'LMRL01-1', 'L', '01', 1, 'S')");
        sql(pos + "'LMRL01-2', 'L', '01', 2, 'S')");
        // LMRWR1 at LMRL01-1 is the pick asking for a swap. LMRWR2 at LMRL01-2 is the only other
        // pick, and it has pending work 91002 from slot LMRSLOT2.
        sql("insert into pckwrk_hdr (wrkref, pallet_pos, srcloc, wh_id) values ('LMRWR1', 'LMRL01-1', 'LMRSLOT1', 'LMRW')");
        sql("insert into pckwrk_hdr (wrkref, pallet_pos, srcloc, wh_id) values ('LMRWR2', 'LMRL01-2', 'LMRSLOT2', 'LMRW')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_line_id) values ('LMRWR1', 'LMRWD1', 'LMRSL1')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_line_id) values ('LMRWR2', 'LMRWD2', 'LMRSL1')");
        sql("insert into wrkque (reqnum, wrkref, wrksts, srcloc) values ('91002', 'LMRWR2', 'PEND', 'LMRSLOT2')");
        // The trailer plan gives stack L01 orientation S, pallet number 2 and pallet class LMRPC.
        sql("insert into trlr_plan (trlr_plan_id, car_move_id, trlr_id, wh_id, orientation_pctl, pallet_num_pctl,"
                + " pallet_pos_pctl, pallet_class) values ('1', 'LMRCM', 'LMRT', 'LMRW', 'S', '2', 'L01', 'LMRPC')");
        String cmd = "palletctl swappable inventory within distance threshold where wrkref = 'LMRWR1'"
                + " and car_move_id = 'LMRCM' and pallet_pos = 'LMRL01-1' and wh_id = 'LMRW'"
                + " and lms_host_string = 'lmshost:4500' and dist_thresh = 0";
        // the candidate LMRL01-2 is found; its distance comes from the LMS host (remote), none known
        assertEquals(-1403, errorCodeOf(cmd));
        // The traced SQL shows the candidate query ran even though the command failed. That
        // separates a failed distance lookup from a missing candidate.
        assertTrue(_trace.toString().contains("select distinct pckwrk_view.pallet_pos"));
        // with the slots' travel sequences the host gives the distance: LMRL01-2 is the swap
        sql("insert into locmst (stoloc, wh_id, trvseq) values ('LMRSLOT1', 'LMRW', '10')");
        // Travel sequences 10 and 14 put the two slots 4 apart. This gives the distance step the
        // data it lacked on the first run.
        sql("insert into locmst (stoloc, wh_id, trvseq) values ('LMRSLOT2', 'LMRW', '14')");
        // The same command now succeeds and returns the candidate's position.
        assertEquals("LMRL01-2", run(cmd).getString("pallet_pos"));
        // Without lms_host_string and dist_thresh the command fails with 2005.
        assertEquals(2005, errorCodeOf("palletctl swappable inventory within distance threshold"
                + " where wrkref = 'LMRWR1' and car_move_id = 'LMRCM' and pallet_pos = 'LMRL01-1' and wh_id = 'LMRW'"));
    }

    @Test
    public void swappablePositionHasThePalletClassOfItsOwnPlanPosition() throws MocaException {
        insertCarMove();
        String pos = "insert into palletctl_pallet_pos_component (pallet_pos, trlr_side, row, height, orientation) values (";
        sql(pos + "'LMRL01-1', 'L', '01', 1, 'S')");
        sql(pos + "'LMRL01-2', 'L', '01', 2, 'S')");
        sql(pos + "'LMRR01-1', 'R', '01', 1, 'S')");
        // Each string closes the wrkref literal and supplies the pallet position and slot, so one
        // insert covers all three picks. charAt(0) reuses the leading digit for the matching
        // detail.
        for (String w : new String[] { "1', 'LMRL01-1', 'LMRSLOT1", "2', 'LMRL01-2', 'LMRSLOT2", "3', 'LMRR01-1', 'LMRSLOT3" }) {
            sql("insert into pckwrk_hdr (wrkref, pallet_pos, srcloc, wh_id) values ('LMRWR" + w + "', 'LMRW')");
            sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_line_id) values ('LMRWR" + w.charAt(0) + "', 'LMRWD"
                    + w.charAt(0) + "', 'LMRSL1')");
        }
        // From LMRSLOT1 at 10, LMRSLOT3 at 11 is 1 away and LMRSLOT2 at 14 is 4 away, so the
        // right-side position is the nearer.
        sql("insert into locmst (stoloc, wh_id, trvseq) values ('LMRSLOT1', 'LMRW', '10')");
        sql("insert into locmst (stoloc, wh_id, trvseq) values ('LMRSLOT2', 'LMRW', '14')");
        sql("insert into locmst (stoloc, wh_id, trvseq) values ('LMRSLOT3', 'LMRW', '11')");
        sql("insert into wrkque (reqnum, wrkref, wrksts, srcloc) values ('91002', 'LMRWR2', 'PEND', 'LMRSLOT2')");
        sql("insert into wrkque (reqnum, wrkref, wrksts, srcloc) values ('91003', 'LMRWR3', 'PEND', 'LMRSLOT3')");
        String plan = "insert into trlr_plan (trlr_plan_id, car_move_id, trlr_id, wh_id, orientation_pctl, pallet_num_pctl,"
                + " pallet_pos_pctl, pallet_class) values ('1', 'LMRCM', 'LMRT', 'LMRW', 'S', ";
        // Stacks L01 and R01 get plan rows of different pallet classes, LMRPC and LMRPX. The
        // requesting position LMRL01-1 lies in L01.
        sql(plan + "'2', 'L01', 'LMRPC')");
        sql(plan + "'1', 'R01', 'LMRPX')");
        // LMRR01-1 is nearer, but its plan position is of another pallet class
        assertEquals("LMRL01-2", run("palletctl swappable inventory within distance threshold where wrkref = 'LMRWR1'"
                + " and car_move_id = 'LMRCM' and pallet_pos = 'LMRL01-1' and wh_id = 'LMRW'"
                + " and lms_host_string = 'lmshost:4500' and dist_thresh = 0").getString("pallet_pos"));
    }
}

package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Screens PICKUP_A and PICKUP_B (issue 14), opened from the directed work screen as LOOK_WORK opens them. */
public class ScreensPickupTest extends I14ScreenBase {

    /** A terminal with LOOK_WORK below the pickup screen, as when LOOK_WORK runs the next work form. */
    private static Term fromLookWork(String input) throws Exception {
        return new Term(input).from("LOOK_WORK");
    }

    @Test
    public void i14PickupAAsksForLoadAndStopsAtItsValidation() throws Exception {
        // validate inventory recoverable / validate rf pickup lodnum are product operations not rebuilt
        String out = fromLookWork("I14L1\n\n").open("PICKUP_A");
        assertTrue(out, out.contains("[PICKUP_A]"));
        assertTrue(out, out.contains("> lodnum: "));
        assertTrue(out, out.contains("ERROR 501: Command not found: validate inventory recoverable"));
    }

    @Test
    public void i14PickupALocationKeyOpensLocationDisplay() throws Exception {
        String out = fromLookWork("F3\n").open("PICKUP_A");
        assertTrue(out, out.contains("[LOCATION_DISPLAY]"));
    }

    @Test
    public void i14PickupBStopsAtSubloadLabelCheck() throws Exception {
        Term t = fromLookWork("\n");
        t.open("PICKUP_B");
        String err = String.valueOf(t.t.getSession().getGlobalMocaException());
        assertTrue(err, err.contains("check for confirm subucc"));
    }
}

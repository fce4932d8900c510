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
        // validate rf pickup lodnum is a product operation not rebuilt
        String out = fromLookWork("I14L1\n\n").open("PICKUP_A");
        assertTrue(out, out.contains("[PICKUP_A]"));
        assertTrue(out, out.contains("> lodnum: "));
        assertTrue(out, !out.contains("Command not found: validate inventory recoverable"));
    }

    @Test
    public void i14PickupALocationKeyOpensLocationDisplay() throws Exception {
        String out = fromLookWork("F3\n").open("PICKUP_A");
        assertTrue(out, out.contains("[LOCATION_DISPLAY]"));
    }

    @Test
    public void i14PickupBGoesPastSubloadLabelAndOutboundServiceChecks() throws Exception {
        // no sub-load labels to confirm and no outbound service: on to the pick's move (not rebuilt)
        Term t = fromLookWork("\n");
        t.open("PICKUP_B");
        String err = String.valueOf(t.t.getSession().getGlobalMocaException());
        assertTrue(err, !err.contains("check for confirm subucc") && !err.contains("validate rf outbound service allowed"));
    }
}

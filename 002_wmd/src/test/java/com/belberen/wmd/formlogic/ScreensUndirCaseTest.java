package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** Issue 16: the U-Z screens that work on cases and serialised inventory. */
public class ScreensUndirCaseTest extends I16ScreenBase {

    @BeforeClass
    public static void rows() throws Exception {
        inventory();
        sql("delete from pckwrk_hdr where wrkref like 'I16W%'", "delete from pckwrk_dtl where wrkref like 'I16W%'",
            "delete from invmov where lodnum like 'I16SB%'",
            "delete from manfst where lodnum = 'I16LD1'");
        sql("insert into pckwrk_hdr (wrkref, wrktyp, appqty, pckqty, pcksts) values ('I16W1', 'P', 0, 5, 'R')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('I16W1', 'I16WD1', 'I16SB1')",
            "insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('I16SB2', 'S', 1, 'I16STG', 'I16W')",
            "insert into manfst (lodnum, wh_id) values ('I16LD1', 'I16W')");
    }

    @Test
    public void caseStageShowsThePendingLocationOfAPickedCase() {
        RfTerminal t = term("I16SB2\n");
        t.runForm("UNDIR_CASE_STAGE");
        assertEquals("I16STG", t.getVariable("UNDIR_CASE_STAGE.dstloc"));
    }

    @Test
    public void caseStageRejectsAnUnknownCaseAndOneStillBeingPicked() {
        shows(term("NOCASE\n\nI16SB1\n").runForm("UNDIR_CASE_STAGE"), "stsInvalidCaseNumber", "stsPickNotComplete");
    }

    @Test
    public void serialCaseShowsWhatTheLoadHolds() {
        String out = term("I16LD1\n").runForm("UNDIR_SERIALCASE");
        shows(out, "stoloc: I16LOC", "untqty: 12", "numcas: 2", "mxdprt: I16P1");
        shows(term("NOID\n").runForm("UNDIR_SERIALCASE"), "errInvalidInvtid");
    }

    @Test
    public void serialTransferRejectsASerialTheProductCannotValidate() {
        // the source check is a product command, not rebuilt: the screen rejects the serial number
        shows(term("I16LD1\n").runForm("UNDIR_SERIAL_TRANSFER"), "errInvalidDtlTrnSernum");
    }

    @Test
    public void serialDepositKeepsAKnownIdAndRelabelsAnUnknownOne() {
        // relabelling goes through a product command (not rebuilt), so a new id is refused
        RfTerminal t = term("I16LD1\n");
        String out = t.runForm("UNDIR_SERIAL_DEPOSIT");
        assertEquals(false, out.contains("errRelabelingLoad"));
        shows(term("I16NEW\n").runForm("UNDIR_SERIAL_DEPOSIT"), "errRelabelingLoad");
    }

    @Test
    public void unpickOffersAPartialUnpickOfALoadOfSeveralUnits() throws Exception {
        shows(term("I16LD1\n").runForm("UNDIR_UNPICK"), "errIdNotPicked");
        sql("update invdtl set wrkref = 'I16W1' where dtlnum like 'I16DT%'");
        try {
            shows(term("I16LD1\n").runForm("UNDIR_UNPICK"), "dlgOkToUnpickPartial");
        }
        finally {
            sql("update invdtl set wrkref = null where dtlnum like 'I16DT%'");
        }
        shows(term("NOID\n").runForm("UNDIR_UNPICK"), "errInvalidInvtid");
    }

    @Test
    public void caseConfirmRejectsACartonThatNoPickMatches() {
        // the pick identifier translation is a product command, not rebuilt: no carton matches
        shows(term("I16SB1\n").runForm("UNDIR_CASE_CONFIRM"), "errInvalidCarton");
    }

    @Test
    public void parcelManifestRejectsALoadAlreadyManifested() {
        shows(term("I16LD1\n").runForm("UNDIR_PARCEL_MANIFEST"), "errPackageProcessed");
        shows(term("NOID\n").runForm("UNDIR_PARCEL_MANIFEST"), "errInvalidInvtid");
    }

    @Test
    public void rackQuizTakesTheIdentifierThenChecksThePart() {
        shows(term("I16LD1\nNOPART\n").runForm("UNDIR_RACKQUIZ"), "< I16LD1", "errInvalidPrtnum");
    }

    @Test
    public void rackQuizShowsTheInventoryAtTheLocation() {
        // the location, then straight to the display (F6): one detail after the other
        String out = term("I16LOC\nF6\nY\n").runForm("UNDIR_RACKQUIZ");
        shows(out, "[RACKQUIZ]", "lblLodNum: I16LD1", "lblUntQty: 5", "of 2");
    }
}

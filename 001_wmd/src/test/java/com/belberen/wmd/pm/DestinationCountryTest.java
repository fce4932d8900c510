/*
 * Checks whether a carrier service can ship to a foreign destination, by running the command that
 * check() builds for one carrier code. A cardtl row with intl_flg 1 is answered at once. For the
 * other carriers, the tests add carxrf and PARCEL-MANIFEST poldat rows to show when the call fails
 * with 10748 and when it returns intl_flg 1. Missing arguments are checked last.
 */
package com.belberen.wmd.pm;

import static org.junit.Assert.assertEquals;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * Check pm destination country available for carrier, run by its command string.
 */
public class DestinationCountryTest extends CommandTestSupport {

    private static String check(String carcod) {
        // Every argument except carcod is fixed: warehouse LMRW, service level S1, destination CAN
        // with postal code K1A.
        return "check pm destination country available for carrier where wh_id = 'LMRW' and carcod = '"
                + carcod + "' and srvlvl = 'S1' and dst_ctry_name = 'CAN' and dst_adrpsz = 'K1A'";
    }

    @Test
    public void internationalCarrierServiceIsAvailable() throws MocaException {
        // A cardtl row with intl_flg 1 is all this carrier needs; no poldat or carxrf rows are
        // inserted.
        sql("insert into cardtl (carcod, srvlvl, intl_flg, cartyp) values ('LMRINT', 'S1', 1, 'T')");
        MocaResults rs = ctx().executeCommand(check("LMRINT"));
        rs.next();
        assertEquals(1, rs.getInt("intl_flg"));
    }

    @Test
    public void domesticOrParcelCarriersAndMissingArguments() throws MocaException {
        sql("insert into cardtl (carcod, srvlvl, intl_flg, cartyp) values ('LMRDOM', 'S1', 0, 'T')");
        sql("insert into cardtl (carcod, srvlvl, intl_flg, cartyp) values ('LMRPCL', 'S1', 0, 'S')");
        // Only LMRPCL gets a carxrf cross-reference row; LMRDOM has only its cardtl row.
        sql("insert into carxrf (carcod, srvlvl, dstnam, dstlvl) values ('LMRPCL', 'S1', 'FASCOR', 'GND')");
        // not international and no parcel manifest cross-reference: no international shipment
        assertEquals(10748, errorOf(check("LMRDOM")).getErrorCode());
        // a parcel carrier asks the parcel manifest system: not installed in the warehouse, no international shipment
        assertEquals(10748, errorOf(check("LMRPCL")).getErrorCode());
        // installed: the manifest system's answer with the warehouse's shipper
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1)"
                + " values ('PARCEL-MANIFEST', 'INSTALLED', 'INSTALLED', 'LMRW', 0, 1)");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1)"
                + " values ('PARCEL-MANIFEST', 'SHIPPER-IDENTIFIER', 'LOC-ID', 'LMRW', 0, 'LMRSHP')");
        // With both policy rows in place, the same carrier call that just failed now returns
        // intl_flg 1.
        MocaResults rs = ctx().executeCommand(check("LMRPCL"));
        rs.next();
        assertEquals(1, rs.getInt("intl_flg"));
        // Leaving out srvlvl, or leaving out wh_id, fails with 2005.
        assertEquals(2005, errorOf("check pm destination country available for carrier"
                + " where wh_id = 'LMRW' and carcod = 'LMRPCL'").getErrorCode());
        assertEquals(2005, errorOf("check pm destination country available for carrier"
                + " where carcod = 'LMRPCL' and srvlvl = 'S1'").getErrorCode());
    }
}

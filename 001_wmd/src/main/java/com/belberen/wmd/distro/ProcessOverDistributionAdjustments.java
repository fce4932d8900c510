package com.belberen.wmd.distro;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.exceptions.MissingArgumentException;

/**
 * Command: process over distribution adjustments
 *
 * This command will make the necessary adjustments to the ord_line and
 * shipment_line, so the order line may be allocated for the available overage.
 */
public class ProcessOverDistributionAdjustments {

    private final MocaContext _moca;

    /**
     * Creates an instance of this class.
     * @param moca A MOCA Context for use in SQL operations.
     */
    public ProcessOverDistributionAdjustments(MocaContext moca) {
        _moca = moca;
    }

    /**
     * Exec method for the command:
     * <code>process over distribution adjustments</code>
     * @param d the distro plan
     * @return an empty result set
     * @throws MocaException
     */
    public MocaResults execProcessOverDistributionAdjustments(DistroPlan d)
        throws MocaException {
        // A null plan stops the command before any database work.
        if (d == null) {
            throw new MissingArgumentException("distro_plan");
        }

        _moca.trace("processing over distribution adjustments for distro: "
            + d.getInfo());

        // Only the first ord_line row with this distro_id is read.
        MocaResults rs = _moca.getDb().executeSQL(
            "select *"
                + "   from ord_line "
                + "where distro_id = :distro_id",
            new MocaArgument("distro_id", d.getDistroId()));
        rs.next();
        String ordnum = rs.getString("ordnum");
        String ordlin = rs.getString("ordlin");
        String ordsln = rs.getString("ordsln");
        String whId = rs.getString("wh_id");

        boolean done = false;
        // --- sets the ordqty to the approved distro quantity
        _moca.executeCommand(
            "change order line "
                + " where ordnum = @ordnum "
                + "   and ordlin = @ordlin "
                + "   and ordsln = @ordsln "
                + "   and ordqty = @ordqty "
                + "   and skip_distro = 1 "
                + "   and wh_id = @wh_id "
                + "   and client_id = @client_id "
                + "   and allow_change_for_distro = 1 ",
            new MocaArgument("ordnum", ordnum),
            new MocaArgument("ordlin", ordlin),
            new MocaArgument("ordsln", ordsln),
            new MocaArgument("ordqty", d.getAppQty()),
            new MocaArgument("wh_id", rs.getString("wh_id")),
            new MocaArgument("client_id", rs.getString("client_id")));


        // Only perform allocation if there is a shipment line in status I or P.
        String shipLineId = null;
        String schbat = null;
        try {
            MocaResults shpRes = _moca.getDb().executeSQL(
                "select pckqty, "
                    + "       ship_line_id, "
                    + "      ship_id, schbat"
                    + "   from shipment_line"
                    + " where ordnum = :ordnum "
                    + "   and ordlin = :ordlin "
                    + "   and ordsln = :ordsln "
                    + "   and linsts in ('I','P') ",
                new MocaArgument("ordnum", ordnum),
                new MocaArgument("ordlin", ordlin),
                new MocaArgument("ordsln", ordsln));
            shpRes.next();
            shipLineId = shpRes.getString("ship_line_id");
            schbat = shpRes.getString("schbat");
        }
        catch (NotFoundException e) {
            done = true;
        }

        if (!done) {
            // The same new number is used to assign the shipment line and as pckgr1 for allocate
            // wave, so the assignment has to run first for the wave to include this line.
            String pckgrp = getPickGroup();

            try {
                _moca.executeCommand("assign pick group "
                    + " where pckgr1       = @pckgrp "
                    + "  and ship_line_id = @ship_line_id",
                    new MocaArgument("pckgrp", pckgrp),
                    new MocaArgument("ship_line_id", shipLineId));
            }
            catch (MocaException ex) {
                _moca.trace("Failed to assign shipment line to pick group - "
                    + shipLineId);
                // The rethrow fails the command after the order line quantity has already been
                // changed in this call.
                throw ex;
            }

            // Both policies are read for the order line's warehouse; a policy row whose rtstr1 is
            // null yields an empty string.
            String consby = getConsby(whId);
            String pcktyp = getPickType(whId);

            try {
                 // Allocates the new pick group within the order line's warehouse, using the
                 // shipment line's schbat.
                 _moca.executeCommand(
                    " allocate wave "
                    + "    where wh_id = @wh_id "
                    + "      and pckgr1 = @pckgrp "
                    + "      and consby = @consby "
                    + "      and pcktyp = @pcktyp "
                    + "      and schbat = @schbat ",
                    new MocaArgument("wh_id", whId),
                    new MocaArgument("pckgrp", pckgrp),
                    new MocaArgument("consby", consby),
                    new MocaArgument("pcktyp", pcktyp),
                    new MocaArgument("schbat", schbat));
            }
            catch (MocaException ex) {
                _moca.trace("Failed to allocate pick group 1:"
                        + pckgrp);
                    throw ex;
            }
        }
        return new SimpleResults();
    }

    /**
     * Generate PCKGRP
     * @return PCKGRP
     * @throws MocaException
     */
    private String getPickGroup() throws MocaException {
        // Errors from the number generator are traced and rethrown rather than returning the empty
        // initial value.
        String pckgr = "";
        try {
            MocaResults  rs = _moca.executeCommand(
                "generate next number "
              + "   where numcod = 'pckgrp'");
            rs.next();
            pckgr = rs.getString("nxtnum");
        }
        catch (MocaException ex) {
            _moca.trace("Failed to generate PCKGRP number.");
            throw ex;
        }
    return pckgr;
    }

    /**
     * Read the pick type policy
     * @return Pick Type Policy
     * @throws MocaException exceptions
     */
    private String getPickType(String wh_id) throws MocaException {
        // Reads rtstr1 from the first ALLOCATION-TYPE policy row for the warehouse; a null keeps
        // the empty default, and lookup errors, including a missing policy, are traced and
        // rethrown.
        String pcktyp = "";
        try {
            MocaResults rs = _moca.executeCommand(
            "list policies "
          + "    where polcod = 'ALLOCATION-OPERATIONS' "
          + "     and polvar = 'MISCELLANEOUS' "
          + "     and polval = 'ALLOCATION-TYPE' "
          + "     and wh_id = @wh_id",
            new MocaArgument("wh_id", wh_id));
            rs.next();
            if (rs.getString("rtstr1") != null) {
                pcktyp = rs.getString("rtstr1");
            }
        }
        catch (MocaException ex) {
            _moca.trace("Failed to read the ALLOCATION-TYPE policy");
            throw ex;
        }
        return pcktyp;
    }

    /**
     * Read the consolidation policy
     * @return Consolidation Policy
     * @throws MocaException exceptions
     */
    private String getConsby(String wh_id) throws MocaException {
        // Reads the PERFORM-CONSOLIDATION-BY policy the same way getPickType reads its policy,
        // with the same empty default and the same rethrow on error.
        String consby = "";
        try {
            MocaResults rs = _moca.executeCommand(
            "list policies "
          + "    where polcod = 'ALLOCATION-OPERATIONS' "
          + "     and polvar = 'MISCELLANEOUS' "
          + "     and polval = 'PERFORM-CONSOLIDATION-BY' "
          + "      and wh_id = @wh_id",
            new MocaArgument("wh_id", wh_id));
        rs.next();
            if (rs.getString("rtstr1") != null) {
                consby = rs.getString("rtstr1");
            }
        } catch (MocaException ex) {
            _moca.trace("Failed to read the PERFORM-CONSOLIDATION-BY policy");
            throw ex;
        }
        return consby;
    }
}

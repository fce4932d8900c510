/*
 * Puts a warehouse's open shipment lines under one new pick group, allocates that group as a wave,
 * and then releases picks and pick lists for each shipment the allocation returns. Lines need
 * pckqty above zero and status P or I, and are narrowed by shipment id, otherwise by carrier move
 * id, otherwise not at all. _whId is set at the start of execProcessAllocationForShipment and read
 * by the policy lookups, so those must run after it. No matching lines gives an empty result;
 * other failures are traced and rethrown.
 */
package com.belberen.wmd.rpweb;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

public class ProcessAllocationForShipment {

    private final MocaContext _moca;
    /**
     * Warehouse id of the current call, bound by getPickType and getConsolidationBy.
     */
    private String _whId = "";

    public ProcessAllocationForShipment() {
        _moca = MocaUtils.currentContext();
    }

    public MocaResults execProcessAllocationForShipment(String shipId,
            String carMoveId, String whId) throws MocaException {
        MocaResults rsPicks = new SimpleResults();
        boolean allocated = false;

        if (whId == null || whId.trim().length() == 0) {
            throw new MissingArgumentException("wh_id");
        }

        _whId = whId;

        // Need to constrain this to the supplied wh_id
        String whereClause = new StringBuilder().append(" where ord.wh_id = @wh_id")
                .append("   and shipment_line.pckqty > 0")
                .append("   and shipment_line.linsts in (").append(" '")
                .append("P").append("' , ")
                .append(" '").append("I")
                .append("') ").toString();

        // shipId wins when both ids are given. With neither, every qualifying line in the
        // warehouse is selected.
        if (shipId != null && shipId.trim().length() > 0) {
            whereClause += " and shipment.ship_id = @ship_id";
        } else if (carMoveId != null && carMoveId.trim().length() > 0) {
            whereClause += " and stop.car_move_id = @car_move_id ";
        }

        try {
            MocaResults rs = new SimpleResults();
            try {
            // ship_id and car_move_id are both always bound, even when the where clause uses
            // neither.
            rs = _moca
                    .executeCommand(
                            " [select shipment_line.*     from shipment_line   "
                                    + " join ord_line      on shipment_line.ordnum = ord_line.ordnum     "
                                    + " and shipment_line.client_id = ord_line.client_id     and shipment_line.wh_id = ord_line.wh_id     "
                                    + "and shipment_line.ordlin = ord_line.ordlin    join ord      on ord_line.ordnum = ord.ordnum     "
                                    + "and ord_line.wh_id = ord.wh_id     and ord_line.client_id = ord.client_id    join shipment      on shipment.ship_id = shipment_line.ship_id   "
                                    + " left outer join stop      on shipment.stop_id = stop.stop_id "
                                    + whereClause + " ] ",
                            new MocaArgument("wh_id", _whId),
                            new MocaArgument("ship_id", shipId),
                            new MocaArgument("car_move_id", carMoveId));
            } catch (NotFoundException e) {
                // No need to do anything if we don't have shipment
                // lines.
                return rsPicks;
            }
            // One number serves the whole call, so every selected line lands in the same group
            // that allocate wave uses below.
            String pickGroup = getPickGroup();

            while (rs.next()) {
                String shipLineId = "";
                shipLineId = rs.getString("ship_line_id");

                try {
                    // Pick group and line id are concatenated into the command text inside single
                    // quotes rather than bound as arguments.
                    _moca.executeCommand("assign pick group    where pckgr1       = '"
                            + pickGroup
                            + "'"
                            + "     and ship_line_id = '"
                            + shipLineId + "'");
                } catch (MocaException ex) {
                    _moca.trace("Failed to assign shipment line to pick group - "
                            + shipLineId);
                    throw ex;
                }
            }

            String consBy = getConsolidationBy();
            String pickType = getPickType();

            try {
                rsPicks = _moca.executeCommand("allocate wave     "
                        + "where wh_id  = @wh_id"
                        + "      and pckgr1 = '" + pickGroup + "'"
                        + "      and consby = '" + consBy + "'"
                        + "      and pcktyp = '" + pickType + "'",
                        new MocaArgument("wh_id", _whId));
                // Set only once allocation returns; the NotFoundException handler below reads it
                // to choose between rethrowing and returning.
                allocated = true;
            } catch (MocaException ex) {
                _moca.trace("Failed to allocate pick group 1:" + pickGroup);
                throw ex;
            }

            String shipmentId = "";
            // Releases once per returned row that has a ship_id column. Rows without one are
            // skipped, and a ship_id repeated across rows is released again each time.
            while (rsPicks != null && rsPicks.next()) {
                shipmentId = "";

                if (rsPicks.containsColumn("ship_id")) {
                    shipmentId = rsPicks.getString("ship_id");

                    // Release the picks for the given shipment.
                    try {
                        _moca.executeCommand("process pick release     where ship_id = '"
                                + shipmentId
                                + "'"
                                + "      and wh_id    = @wh_id",
                                new MocaArgument("wh_id", _whId));
                    } catch (MocaException ex) {
                        _moca.trace("Failed to release picks.");
                        throw ex;
                    }

                    // Release the task for the release picks
                    try {
                        // No shipment filter here: pick lists are processed and released for the
                        // whole warehouse, once per row.
                        _moca.executeCommand(
                                "process pick list     " + "where wh_id  = @wh_id"
                                        + "|"
                                        + "process pick list release "
                                        + "    where wh_id  = @wh_id",
                                new MocaArgument("wh_id", _whId));
                    } catch (MocaException ex) {
                        _moca.trace("Failed to release pick list.");
                        throw ex;
                    }
                }
            }
        } catch (NotFoundException e) {
            // Lines are already grouped at this point, so a missing row before the allocation
            // returned is passed on. One raised by the releases ends the run quietly and returns
            // rsPicks as it stands.
            if (!allocated) {
                throw e;
            }
        } catch (MocaException ex) {
            // Reached only for failures other than NotFoundException, which are traced and
            // rethrown.
            _moca.trace("Failed to read the AUTO-ALLOCATION policy");
            throw ex;
        }

        return rsPicks;
    }

    /**
     * Takes the next value of the 'pckgrp' counter from the nxtnum column of the first row;
     * failures are traced and rethrown.
     */
    private String getPickGroup() throws MocaException {
        String pickGroup = "";

        try {
            MocaResults rs = _moca
                    .executeCommand("generate next number    where numcod = 'pckgrp'");
            rs.next();
            pickGroup = rs.getString("nxtnum");
        } catch (MocaException ex) {
            _moca.trace("Failed to generate PCKGRP number.");
            throw ex;
        }
        return pickGroup;
    }

    /**
     * This will get the pick type to allocate.
     */
    private String getPickType() throws MocaException {
        // Reads rtstr1 of the ALLOCATION-TYPE policy for the warehouse. A null value leaves "",
        // which allocate wave then receives as pcktyp = ''. A missing policy raises
        // NotFoundException, which reaches the caller because no allocation has happened yet.
        String pckType = "";

        try {
            MocaResults rs = _moca
                    .executeCommand("list policies     where polcod = '"
                            + "ALLOCATION-OPERATIONS"
                            + "'"
                            + "      and polvar = '"
                            + "MISCELLANEOUS"
                            + "'"
                            + "      and polval = '"
                            + "ALLOCATION-TYPE" + "'"
                            + "      and wh_id = @wh_id",
                            new MocaArgument("wh_id", _whId));
            rs.next();

            if (rs.getString("rtstr1") != null) {
                pckType = rs.getString("rtstr1");
            }
        } catch (MocaException ex) {
            _moca.trace("Failed to read the ALLOCATION-TYPE policy");
            throw ex;
        }

        return pckType;
    }

    /**
     * This will get the Consolidation By to allocate the pick type.
     */
    private String getConsolidationBy() throws MocaException {
        // The same lookup as getPickType but for PERFORM-CONSOLIDATION-BY, whose value becomes
        // consby in the wave allocation; null gives "".
        String consBy = "";

        try {
            MocaResults rs = _moca
                    .executeCommand("list policies     where polcod = '"
                            + "ALLOCATION-OPERATIONS"
                            + "'"
                            + "      and polvar = '"
                            + "MISCELLANEOUS"
                            + "'"
                            + "      and polval = '"
                            + "PERFORM-CONSOLIDATION-BY"
                            + "'"
                            + "      and wh_id = @wh_id",
                            new MocaArgument("wh_id", _whId));
            rs.next();

            if (rs.getString("rtstr1") != null) {
                consBy = rs.getString("rtstr1");
            }
        } catch (MocaException ex) {
            _moca.trace("Failed to read the PERFORM-CONSOLIDATION-BY policy.");
            throw ex;
        }

        return consBy;
    }

}

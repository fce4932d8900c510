/*
 * Builds a per-part inventory snapshot for one warehouse. It claims the parts flagged for
 * processing in prtmst by clearing their flag and committing, and seeds one zeroed InvRow per part
 * and client. Six further queries each add one kind of quantity to the matching rows, and the rows
 * are then copied into a MOCA result set. Part and client pairs become integer keys through
 * getHash, whose id map lives on the instance, so every lookup must go through it. Rows that the
 * later queries return for unclaimed parts are skipped, so the output only holds claimed parts; if
 * no part is flagged, the caller gets the columns with no rows.
 */
package com.belberen.wmd.integrtr;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.ModifiableResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.util.MocaUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Each instance captures the MOCA context when it is created and keeps its key map across calls,
 * so ids handed out by getHash stay the same for the life of the object.
 */
public class WarehouseInventoryLevels {
    
    /**
     * Taken once when the object is built, so every command of a call runs in the context that was
     * current at construction time.
     */
    private final MocaContext _moca = MocaUtils.currentContext();
    
    /**
     * Maps each pipe-joined "part|client" string to the integer id getHash handed out; nothing
     * removes entries, so ids stay stable and the map grows across calls on the same instance.
     */
    private final HashMap<String, Integer> _keyIds = new HashMap<String, Integer>();
    
    /**
     * Returns one row per claimed part of wh_id with its summed quantities. wh_id must not be
     * null, since it is trimmed first. A NotFoundException from the claim query ends the call with
     * an empty result, one from a quantity query only leaves that quantity at 0, and any other
     * MocaException propagates to the caller.
     */
    public MocaResults execWarehouseInventoryLevels( String wh_id )
    throws MocaException {
        
        MocaResults oRes;
        // Trimmed before quoting, so the same value goes into every SQL literal and into each
        // output row's wh_id.
        wh_id = wh_id.trim();
        // Double single quotes so the warehouse id stays inside its literal
        String quotedWhId = wh_id.replace( "'", "''" );
        // The output set is reached later through mRes, because oRes is reused for each query's
        // results; the columns must therefore be added to this object before oRes is reassigned.
        oRes = _moca.newResults();
        String command, curPart, curClient;
        
        curPart = ""; curClient = "";
        
        // Build the HashTable. The key of this table is the number getHash
        // assigns to the part number and client id joined by a pipe.
        HashMap<Integer, InvRow> partHashTable = new HashMap<Integer, InvRow>();
        
        // Add the resulting columns first
        ((EditableResults) oRes).addColumn("wh_id", MocaType.STRING, 32);
        ((EditableResults) oRes).addColumn("prtnum", MocaType.STRING, 32);
        ((EditableResults) oRes).addColumn("prt_client_id", MocaType.STRING,
                32);
        ((EditableResults) oRes).addColumn("on_order_qty", MocaType.INTEGER);
        ((EditableResults) oRes).addColumn("in_process_qty",
                MocaType.INTEGER);
        ((EditableResults) oRes).addColumn("in_transit_qty",
                MocaType.INTEGER);
        ((EditableResults) oRes).addColumn("wh_onhand_qty", MocaType.INTEGER);
        ((EditableResults) oRes).addColumn("exp_rcpt_qty", MocaType.INTEGER);
        
        // Holds the output set for the rest of the call; convertToMocaRes fills it after oRes has
        // been overwritten by query results.
        ModifiableResults mRes = (ModifiableResults) oRes;
        
        // Select the parts flagged for processing, reset their
        // prc_for_rps_flg to 0 in the prtmst and publish them again so the
        // hashtable can be built with all the parts and empty inventory data.
        command =
                "[select prtnum, "
                        + "       prt_client_id "
                        + "   from prtmst "
                        + "  where prc_for_rps_flg = 1"
                        + "     and wh_id_tmpl = '"
                        + quotedWhId
                        + "'"
                        
                        + "    for update] >> oRes "
                        + "| { "
                        + "publish data combination "
                        + "  where res = @oRes "
                        + "| [update prtmst "
                        + "    set prc_for_rps_flg = 0 "
                        + "  where prtnum = @prtnum "
                        + "    and prt_client_id = @prt_client_id "
                        + "    and wh_id_tmpl = '"
                        + quotedWhId
                        
                        + "'] "
                        + "} "
                        + "| commit "
                        + "| publish data combination "
                        + "  where res = @oRes ";
        
        // The command locks and selects the flagged rows, keeps them in oRes, clears each row's
        // flag, commits, and publishes the saved rows again, so the result here is the list of
        // claimed parts. The commit runs before any quantity query below, so the flags stay
        // cleared even if a later query throws.
        try {
            oRes = _moca.executeCommand( command );
            
            _moca.trace( "Adding " + oRes.getRowCount() +
                    " records to HASH TABLE" );
            
            while( oRes.next() ) {
                curPart = oRes.getString( "prtnum" );
                curClient = oRes.getString( "prt_client_id" );
                // Every quantity starts at 0 so the later loops can simply add to it, and parts
                // with no matching lines report 0. If the claim query returned the same part and
                // client twice, the second put replaces the first row with another zeroed one.
                InvRow curRow =
                        new InvRow( curPart, curClient, wh_id, 0, 0,
                                0, 0, 0 );
                _moca.trace( "Putting " + curPart + "|" + curClient +
                        " in hash " );
                // The key is the number getHash assigns to "part|client", so "P1" and "C1" map to
                // the number kept for "P1|C1". Later queries must build the key the same way, through
                // getHash, or their lookups miss.
                partHashTable.put( getHash( curPart, curClient ), curRow );
            }
            
            _moca.trace( "Hash Table Built!" );
            
        }
        catch( NotFoundException ne ) {
            
            // Since no parts are changed, break out of the procedure
            _moca.trace(
                    "None of the parts have changed, returning blank dataset" );
            // partHashTable is still empty here, so the caller receives the columns with no rows.
            return convertToMocaRes( partHashTable, mRes );
            
        }
        
        // Order Qty Obligated
        try {
            // Sums ordqty over every available order line per part; a part can have many lines,
            // which is why each value is added to the running total rather than set.
            oRes =
                    _moca.executeCommand( "list available order lines "
                            + " where wh_id = '" + quotedWhId + "'" );
            
            while( oRes.next() ) {
                curPart = oRes.getString( "prtnum" );
                curClient = oRes.getString( "prt_client_id" );
                
                // Calculate the hash key to do the lookup
                int hashValue = getHash( curPart, curClient );
                // now lookup the record
                InvRow curRow = partHashTable.get( hashValue );
                // if the record exists then go ahead and populate it
                if( curRow != null ) {
                    // Lines for parts that were not claimed above find no row and are skipped, so
                    // only claimed parts receive quantities.
                    curRow.setOnOrderQty(
                            curRow.getOnOrderQty() + oRes.getInt( "ordqty" ) );
                    
                    // Stores the same object again; the setter already changed the row in place,
                    // so the table's contents are unchanged by this put.
                    partHashTable.put( hashValue, curRow );
                }
            }
            
        }
        catch( NotFoundException nf ) {
            _moca.trace( "No order lines available" );
            
        }
        
        // Shipment Qty Obligated
        try {
            // Picked quantities of shipment lines go into the same on-order total as the order
            // lines, so on_order_qty ends up as the sum of ordqty and pckqty.
            oRes =
                    _moca.executeCommand( "list available shipment lines   "
                            + " where wh_id = '" + quotedWhId
                            + "'" );
            
            while( oRes.next() ) {
                curPart = oRes.getString( "prtnum" );
                curClient = oRes.getString( "prt_client_id" );
                int hashValue = getHash( curPart, curClient );
                InvRow curRow = partHashTable.get( hashValue );
                if( curRow != null ) {
                    // Adds to whatever the order-line loop already stored for this part, for
                    // example 8 ordered plus 3 picked gives 11.
                    curRow.setOnOrderQty(
                            curRow.getOnOrderQty() + oRes.getInt( "pckqty" ) );
                    partHashTable.put( hashValue, curRow );
                }
            }
            
        }
        catch( NotFoundException nf ) {
            _moca.trace( "No Shipment lines available" );
            
        }
        
        // Available Work (Inventory on-hand)
        try {
            // Counts units in locations that are not in status I, are usable and pickable, have
            // cipflg 0, and hold more units than are committed. The whole untqty of such a row is
            // summed, not untqty minus comqty: rows of 10 units with 4 committed and 6 units with
            // 6 committed give 10, since the second row fails untqty > comqty.
            command =
                    "[ select invsum.wh_id, "
                            + "        invsum.prtnum, "
                            + "        invsum.prt_client_id, "
                            + "        sum(invsum.untqty) untqty "
                            + "   from aremst, "
                            + "        locmst, "
                            + "        invsum "
                            + "  where locmst.arecod = invsum.arecod "
                            + "   and locmst.stoloc = invsum.stoloc "
                            + "   and locmst.wh_id = invsum.wh_id "
                            + "   and aremst.arecod = locmst.arecod "
                            + "   and aremst.wh_id = locmst.wh_id "
                            + "   and invsum.wh_id = '"
                            + quotedWhId
                            + "'"
                            
                            + "    and locmst.locsts <> '"
                            + "I"
                            + "'"
                            + "    and locmst.useflg = 1"
                            + "    and locmst.pckflg = 1"
                            + "    and locmst.cipflg = 0"
                            + "    and invsum.untqty > invsum.comqty"
                            + "  group by invsum.prtnum, "
                            + "           invsum.prt_client_id, "
                            + "           invsum.wh_id] ";
            
            oRes = _moca.executeCommand( command );
            while( oRes.next() ) {
                curPart = oRes.getString( "prtnum" );
                curClient = oRes.getString( "prt_client_id" );
                int hashValue = getHash( curPart, curClient );
                InvRow curRow = partHashTable.get( hashValue );
                if( curRow != null ) {
                    curRow.setOnHandQty(
                            curRow.getOnHandQty() + oRes.getInt( "untqty" ) );
                    partHashTable.put( hashValue, curRow );
                }
            }
        }
        
        catch( NotFoundException nf ) {
            _moca.trace( "No pickable inventory" );
            
        }
        
        // Now lets get that which is in process
        try {
            // Sums comqty over every invsum row of the warehouse with no location filter, so
            // committed units in locations left out of the on-hand figure still count as in
            // process.
            command =
                    "[select prtnum, "
                            + "       prt_client_id, "
                            + "        sum(comqty) comqty "
                            + "   from invsum "
                            + "  where wh_id = '"
                            + quotedWhId
                            + "' "
                            + "  group by prtnum, "
                            + "           prt_client_id]";
            
            oRes = _moca.executeCommand( command );
            while( oRes.next() ) {
                curPart = oRes.getString( "prtnum" );
                curClient = oRes.getString( "prt_client_id" );
                int hashValue = getHash( curPart, curClient );
                InvRow curRow = partHashTable.get( hashValue );
                if( curRow != null ) {
                    curRow.setInProcessQty( curRow.getInProcessQty() +
                            oRes.getInt( "comqty" ) );
                    partHashTable.put( hashValue, curRow );
                }
            }
            
        }
        
        catch( NotFoundException nf ) {
            _moca.trace( "Nothing is in Progress" );
            
        }
        
        // Inventory in-transit
        try {
            // Only in-transit rows whose processed_flg is the string '0' are summed.
            command =
                    "[select prtnum,  "
                            + "       prt_client_id, "
                            + "        sum(untqty) untqty "
                            + "   from inv_intransit "
                            + "  where processed_flg = '0' "
                            + "    and wh_id = '"
                            + quotedWhId
                            + "' "
                            + "  group by prtnum, "
                            + "           prt_client_id]";
            
            oRes = _moca.executeCommand( command );
            while( oRes.next() ) {
                curPart = oRes.getString( "prtnum" );
                curClient = oRes.getString( "prt_client_id" );
                int hashValue = getHash( curPart, curClient );
                InvRow curRow = partHashTable.get( hashValue );
                if( curRow != null ) {
                    curRow.setInTransitQty(
                            curRow.getInTransitQty() + oRes.getInt( "untqty" ) );
                    partHashTable.put( hashValue, curRow );
                }
            }
            
        }
        catch( NotFoundException nf ) {
            _moca.trace( "Nothing is in transit" );
            
        }
        
        // Expected Returns Received - outstanding expected quantities of the
        // raw inventory manifest lines, taken from the matching receipt
        // lines where those exist.
        try {
            // Each manifest line counts its outstanding quantity: the matching receipt line's
            // expqty, or the manifest's own expqty when no receipt line matches, minus what was
            // received. Example: manifest expqty 10 with a receipt line expecting 8 and having
            // received 3 gives 5; with no receipt line it gives 10. Lines with nothing outstanding
            // are dropped by the where clause.
            command =
                    "[select rimlin.prtnum, "
                            + "       rimlin.client_id, "
                            + "        sum(nvl(rcvlin.expqty, rimlin.expqty) - nvl(rcvlin.rcvqty, 0)) expqty "
                            + "   from rimlin left outer "
                            + "  join rcvlin "
                            + "     on (rimlin.invlin = rcvlin.invlin) "
                            + "    and (rimlin.invsln = rcvlin.invsln) "
                            + "    and (rimlin.prtnum = rcvlin.prtnum) "
                            + "    and (rimlin.supnum = rcvlin.supnum) "
                            + "    and (rimlin.client_id = rcvlin.client_id) "
                            + "    and (rimlin.wh_id = rcvlin.wh_id) "
                            + "    and exists (select 'x' from rcvinv ri "
                            + "                 where ri.invnum = rcvlin.invnum "
                            + "                   and ri.po_num = rimlin.invnum) "
                            + "   join rimhdr "
                            + "     on (rimlin.invnum = rimhdr.invnum) "
                            + "    and (rimhdr.wh_id = rimlin.wh_id)   "
                            + "    and (rimhdr.client_id = rimlin.client_id) "
                            + "    and (rimhdr.supnum = rimlin.supnum) "
                            + "left outer "
                            + "   join rcvinv "
                            + "    on (rimhdr.invnum = rcvinv.po_num) "
                            + "    and (rimhdr.wh_id = rcvinv.wh_id) "
                            + "    and (rimhdr.client_id = rcvinv.client_id) "
                            + "    and (rimhdr.supnum = rcvinv.supnum) "
                            + "    and (rcvinv.invnum = rcvlin.invnum) "
                            + "    and (rcvinv.trknum = rcvlin.trknum) "
                            + "    and (rcvinv.wh_id = rcvlin.wh_id) "
                            + "  where nvl(rcvlin.expqty, rimlin.expqty) > nvl(rcvlin.rcvqty, 0) "
                            + "    and rimlin.wh_id  = '"
                            + quotedWhId
                            + "' "
                            + "  group by rimlin.prtnum, "
                            + "           rimlin.client_id ]";
            
            oRes = _moca.executeCommand( command );
            while( oRes.next() ) {
                curPart = oRes.getString( "prtnum" );
                // This query names the client column client_id, not prt_client_id, so it is read
                // under that name before building the same kind of key.
                curClient = oRes.getString( "client_id" );
                int hashValue = getHash( curPart, curClient );
                InvRow curRow = partHashTable.get( hashValue );
                if( curRow != null ) {
                    // Adds rather than sets, because the receipt lines without a manifest, summed
                    // next, go into the same exp_rcpt_qty total.
                    curRow.setExpReturnsQty(
                            curRow.getExpReturnsQty() + oRes.getInt( "expqty" ) );
                    partHashTable.put( hashValue, curRow );
                }
            }
            
        }
        catch( NotFoundException nf ) {
            _moca.trace( "No Returns/Recipts are expected" );
            
        }
        
        // Lookup the receipt records that are outstanding and not found in the
        // RIMLIN raw inventory manifest.
        try {
            // Sums expqty minus rcvqty of outstanding receipt lines, treating null as 0, for lines
            // with no matching manifest line; the not exists clause keeps them from being counted
            // a second time beside the manifest query above. Example: expqty 12 and rcvqty 5 add
            // 7.
            command =
                    "[select prtnum, "
                            +"       client_id, "
                            +"        sum(nvl(expqty, 0) - nvl(rcvqty, 0)) expqty "
                            +"   from rcvlin "
                            +"  where nvl(expqty, 0) > nvl(rcvqty, 0)"
                            +"     and wh_id = '"+quotedWhId+"' "
                            +"    and not exists "
                            +"            (select 'x' from rimlin,"
                            +"                             rimhdr,"
                            +"                             rcvinv "
                            +"              where rcvlin.client_id = rimlin.client_id "
                            +"                and rcvlin.supnum = rimlin.supnum "
                            +"                and rcvlin.invnum = rcvinv.invnum "
                            +"                and rimhdr.invnum = rcvinv.po_num "
                            +"                and rimlin.invnum = rimhdr.invnum "
                            +"                and rcvlin.invlin = rimlin.invlin "
                            +"                and rcvlin.invsln = rimlin.invsln "
                            +"                and rcvlin.wh_id = rimlin.wh_id  "
                            +"                and rimlin.wh_id = rimhdr.wh_id  "
                            +"                and rimhdr.wh_id = rcvlin.wh_id) "
                            +"              group by prtnum, "
                            +"                       client_id ]";
            
            oRes = _moca.executeCommand( command );
            while( oRes.next() ) {
                curPart = oRes.getString( "prtnum" );
                curClient = oRes.getString( "client_id" );
                int hashValue = getHash( curPart, curClient );
                InvRow curRow = partHashTable.get( hashValue );
                if( curRow != null ) {
                    curRow.setExpReturnsQty(
                            curRow.getExpReturnsQty() + oRes.getInt( "expqty" ) );
                    partHashTable.put( hashValue, curRow );
                }
            }
            
        }
        catch( NotFoundException nf ) {
            _moca.trace( "No Returns/Recipts are expected" );
            
        }
        
        // Every claimed part yields one row, even when all its quantities are still 0.
        return convertToMocaRes( partHashTable, mRes );
    }
    
    // Write the hashtable of invRows back to the data structure
    private MocaResults convertToMocaRes( HashMap<Integer, InvRow> srcTable,
            ModifiableResults dstRes ) {
        
        InvRow r = null;
        // Rows come out in the map's iteration order, not in the order the claim query returned
        // the parts.
        for( Iterator<InvRow> e = srcTable.values().iterator(); e.hasNext(); ) {
            r = e.next();
            // Each new row is filled column by column; every column name used here matches one
            // added in execWarehouseInventoryLevels.
            dstRes.addRow();
            dstRes.setStringValue( "wh_id", r.getWh_id() );
            dstRes.setStringValue( "prtnum", r.getPrtnum() );
            dstRes.setStringValue( "prt_client_id", r.getPrt_client_id() );
            dstRes.setIntValue( "wh_onhand_qty", r.getOnHandQty() );
            dstRes.setIntValue( "on_order_qty", r.getOnOrderQty() );
            dstRes.setIntValue( "in_process_qty", r.getInProcessQty() );
            dstRes.setIntValue( "in_transit_qty", r.getInTransitQty() );
            dstRes.setIntValue( "exp_rcpt_qty", r.getExpReturnsQty() );
        }
        
        // Returns the same object that came in as dstRes, now holding one added row per InvRow.
        return dstRes;
    }
    
    /**
     * Hands out sequential ids per distinct key: a new key gets the current map size, so the first
     * gets 0, the next 1, and so on. Example: "P1|C1" gets 0, "P2|C1" gets 1, and "P1|C1" again
     * returns 0. A null part or client is joined as the text null by string concatenation.
     */
    private int getHash( String prt, String cli ) {
        String key = prt + "|" + cli;
        Integer id = _keyIds.get( key );
        if( id == null ) {
            id = _keyIds.size();
            _keyIds.put( key, id );
        }
        return id;
    }
    
    /**
     * Non-static inner class holding one part's quantities while they are summed; the query loops
     * change each instance in place through its setters.
     */
    class InvRow {
        
        private String prtnum, prt_client_id, wh_id;
        private int onOrderQty, onHandQty, inProcessQty, inTransitQty,
                expReturnsQty;
        
        // Constructor using prtnum and prt_client_id. The sole purpose this
        // Constructor serves is to initialize the rows with 0 qtys. It passes
        // these values to the primary Constructor.
        public InvRow( String prtnum, String prtClientId, String wh_id ) {
            this( prtnum, prtClientId, wh_id, 0, 0, 0, 0, 0 );
        }
        
        // Primary Constructor with PrtNum, PrtClientId and all qtys
        public InvRow( String prtnum, String prtClientId, String wh_id,
                int OnOrder, int OnHand, int InProcess, int InTransit,
                int ExpReturns ) {
            
            // Fields are set through the setters, so anything a setter does also happens at
            // construction.
            setPrtnum( prtnum );
            setPrt_client_id( prtClientId );
            setWh_id( wh_id );
            setOnOrderQty( OnOrder );
            setOnHandQty( OnHand );
            setInProcessQty( InProcess );
            setInTransitQty( InTransit );
            setExpReturnsQty( ExpReturns );
        }
        
        // convert the part, client and qtys to a pipe-delimited string
        @Override
        public String toString() {
            // On-hand comes before on-order here, unlike the constructor's argument order, and
            // wh_id is not included.
            return getPrtnum() + "|" + getPrt_client_id() + "|" +
                    getOnHandQty() + "|" + getOnOrderQty() + "|" +
                    getInProcessQty() + "|" + getInTransitQty() + "|" +
                    getExpReturnsQty();
        }
        
        public String getPrtnum() { return prtnum; }
        
        public void setPrtnum( String prtnum ) { this.prtnum = prtnum; }
        
        public String getPrt_client_id() { return prt_client_id; }
        
        public void setPrt_client_id( String prt_client_id ) {
            this.prt_client_id = prt_client_id;
        }
        
        public String getWh_id() { return wh_id; }
        
        public void setWh_id( String wh_id ) { this.wh_id = wh_id; }
        
        public int getOnOrderQty() { return onOrderQty; }
        
        public void setOnOrderQty( int onOrderQty ) {
            this.onOrderQty = onOrderQty;
        }
        
        public int getOnHandQty() { return onHandQty; }
        
        public void setOnHandQty( int onHandQty ) {
            this.onHandQty = onHandQty;
        }
        
        public int getInProcessQty() { return inProcessQty; }
        
        public void setInProcessQty( int inProcessQty ) {
            this.inProcessQty = inProcessQty;
        }
        
        public int getInTransitQty() { return inTransitQty; }
        
        public void setInTransitQty( int inTransitQty ) {
            this.inTransitQty = inTransitQty;
        }
        
        public int getExpReturnsQty() { return expReturnsQty; }
        
        public void setExpReturnsQty( int expReturnsQty ) {
            this.expReturnsQty = expReturnsQty;
        }
    }
    
}

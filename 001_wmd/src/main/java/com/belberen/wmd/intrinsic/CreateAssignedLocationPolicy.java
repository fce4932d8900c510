package com.belberen.wmd.intrinsic;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.util.StoragePolicyColumns;

/**
 * Implements the java intrinsic to create the required assigned location policy entries.
 * 
 */
public class CreateAssignedLocationPolicy {
    
    /**
     * Our MOCA Context
     */
    private final MocaContext mocaCtxt;
    
    //___________________________________________________________________________
    
    /** 
     * Creates an instance of CreateAssignedLocationPolicy with the current context.
     */
    public CreateAssignedLocationPolicy(){
        // The no-argument form takes the MOCA context that is current on the calling thread when
        // the object is built, and keeps it for every later query and command.
        this.mocaCtxt = MocaUtils.currentContext(); 
    }
    
    //___________________________________________________________________________
    
    /**
     * Creates an instance of CreateAssignedLocationPolicy with the given MOCA context.
     * 
     * @param context the MOCA context to use for database access
     */
    public CreateAssignedLocationPolicy(MocaContext context) {
        // Every SQL statement and MOCA command in this class runs through the context stored here.
        this.mocaCtxt = context;
    }
    
    //______________________________________________________________________
    
    /**
 * Takes the command line arguments for the command system called, if any,
 * and use them to populate the policy table. Once that has been done
 * update the locmst with the assigned flags.
 * 
 * @param itemNumber          Item Number for the new policy
 * @param itemClientId        Item Client Id for the new policy
 * @param itemFamily          Item Family for the new policy
 * @param supplierNumber      Supplier Number for the new policy
 * @param clientId            Client Id for the new policy
 * @param assetType           Asset Type for the new policy
 * @param sortSequence        Sort Sequence for the new policy
 * @param beginLocation       The beginning location for storage
 * @param endLocation         The last location for storage
 * @param assignFlag          Flag to check if assigned
 * @param suffix           Policy suffix used to override defaults
 * @param inventoryStatus  Inventory Status for new policy
 * @param warehouseId      Warehouse Id to use
 * @throws MocaException
 * @throws MissingArgumentException
 * 
 * @return Success or failure
 */
    public final MocaResults execCreateAssignedLocationPolicy(String itemNumber,
                                                              String itemClientId,
                                                              String itemFamily,
                                                              String supplierNumber,
                                                              String clientId,
                                                              String assetType,
                                                              Integer sortSequence,
                                                              String beginLocation,
                                                              String endLocation,
                                                              Boolean assignFlag,
                                                              String suffix,
                                                              String inventoryStatus,
                                                              String warehouseId) throws MocaException {
        
        // This starts as false, so a null assignFlag both stores 0 in the policy and writes false
        // to asgflg across the range.
        boolean assignmentValid = false;
        
        // The warehouse is checked before the policy lookup or any location query, since every
        // later query filters on wh_id.
        if ((warehouseId == null) || (warehouseId.isEmpty())) {
            throw new MissingArgumentException("wh_id");
        }
        
        // Get the storage policy columns.  We won't worry about lock codes.
        MocaResults polRes = StoragePolicyColumns.getStoragePolicyColumns(null,
                                                                          suffix,
                                                                          itemNumber,
                                                                          itemClientId,
                                                                          itemFamily,
                                                                          supplierNumber,
                                                                          clientId,
                                                                          inventoryStatus,
                                                                          assetType,
                                                                          false,
                                                                          this.mocaCtxt);
        // There should only be one row returned
        polRes.next();

        // Only the first row is read. Its polcod, polvar and polval choose the verification branch
        // below and are also written into the new policy row.
        String policyCode = polRes.getString("polcod");
        String policyVariable = polRes.getString("polvar");
        String policyValue = polRes.getString("polval");
        
        // Both values are written into the new policy row, so an empty one stops the call before
        // any location is checked.
        if (policyVariable.isEmpty() || policyValue.isEmpty()) {
            throw new MissingArgumentException("prtnum");
        }
        
        if (assignFlag != null) {
            assignmentValid = assignFlag;
        }
        
        // This count covers only the two endpoint locations, not the locations between them.
        int count = getLocationCount(warehouseId, beginLocation, endLocation);
        
        // 10241: location does not exist
        if (count == 0) {
            throw new MocaException(WMDErrors.eINT_INVALID_LOCATION);
        }
        else if (beginLocation.equals(endLocation)) {
            // When begin equals end, the IN list names a single location, so an existing location
            // gives a count of exactly 1.
            if (count != 1) {
                // Wrong number of records pulled - invalid location passed in.
                throw new MocaException(WMDErrors.eINT_INVALID_LOCATION);
            }
        }
        else {
            // Distinct endpoints must both exist in this warehouse. For example, begin A-01 and
            // end A-05 both found gives 2, while a count of 1 means one endpoint was not found.
            if (count != 2) {
                // Wrong number of records pulled - invalid location passed in.
                throw new MocaException(WMDErrors.eINT_INVALID_LOCATION);
            }
        }
        
        // The polvar from the lookup decides which check runs, not the arguments passed. Any other
        // polvar skips verification. Every check up to here runs before the overlap check, the
        // insert and the locmst update, so a failure leaves both tables untouched by this call.
        if ("prtnum".equals(policyVariable)) {
            verifyItem(itemNumber, itemClientId, warehouseId);
        }
        else if ("prtfam".equals(policyVariable)) {
            // The family check uses the resolved policy value rather than the itemFamily argument.
            verifyItemFamily(policyValue);
        }
        else if ("supnum".equals(policyVariable)) {
            // The supplierNumber and clientId arguments are looked up, and policyValue is used
            // only in the error.
            verifySupplierNumber(supplierNumber, clientId, policyValue);
        }
        else if ("asset_typ".equals(policyVariable)) {
            verifyAssetType(assetType, policyValue);
        }
        
        // Check for overlapping policies
        checkForPolicyOverlap(warehouseId, beginLocation, endLocation, assignmentValid);
        
        // Insert a new row into the policy table
        createNewPolicy(policyCode, policyVariable, policyValue, beginLocation, endLocation, warehouseId, assignmentValid, sortSequence);
        
        // Now flip the asgflg on all the locations in this range.
        return updateLocationAssignment(warehouseId, beginLocation, endLocation, assignmentValid);
    }
    
    //________________________________________________________________________
        
    /**
     * Determines if the range of locations passed is valid.
     * 
     * @param warehouseId The warehouse ID
     * @param beginLocation The beginning location for storage
     * @param endLocation The last location for storage
     * @return Number of locations found
     * @throws MocaException
     */
    private int getLocationCount(String warehouseId,
                                  String beginLocation,
                                  String endLocation) throws MocaException {

        // This counts rows whose stoloc equals either endpoint in the given warehouse. It returns
        // 0 when neither endpoint exists.
        String command = "select count(*) numloc          " +
                         "from locmst                  " +
                         "where stoloc in (:begin_stoloc, :end_stoloc)    " + 
                         "and wh_id   = :wh_id";

        MocaResults locRes = this.mocaCtxt.executeSQL(command,
                                                      new MocaArgument("begin_stoloc", beginLocation),
                                                      new MocaArgument("end_stoloc", endLocation),
                                                      new MocaArgument("wh_id", warehouseId));

        // count(*) always yields exactly one row, so the result of next() is not checked.
        locRes.next();

        return locRes.getInt("numloc");
    }
    
    //________________________________________________________________________
    
    /**
     * Determines whether the supplied item and client ID are valid.
     * 
     * @param itemNumber     Item number
     * @param itemClientId   Item client ID
     * @param warehouseId    Warehouse ID
     * @throws MocaException
     */
    private void verifyItem(String itemNumber,
                            String itemClientId, 
                            String warehouseId) throws MocaException {
        
        try {
            // Only whether the command succeeds matters; its rows are discarded. Any failure is
            // replaced by error 10203, and the original exception is dropped.
            this.mocaCtxt.executeCommand("list parts                                   " + 
                                         "where prtnum        = @prtnum              " + 
                                         "and prt_client_id = @prt_client_id       " +
                                         "and wh_id         = @wh_id", 
                                         new MocaArgument("prtnum", itemNumber),
                                         new MocaArgument("prt_client_id", itemClientId),
                                         new MocaArgument("wh_id", warehouseId));
        }
        catch (MocaException itemEx) {
            // 10203: missing item
            throw new MocaException(WMDErrors.eINT_INVALID_PRTNUM);
        }
    }
    
    //________________________________________________________________________
    
    /**
     * Determines whether the supplied item family is valid.
     * 
     * @param itemFamily    Item family
     * @throws MocaException
     */
    private void verifyItemFamily(String itemFamily) throws MocaException {
        
        try {
            // Any failure of the lookup is rethrown as an invalid prtfam argument that carries the
            // checked value.
            this.mocaCtxt.executeCommand("list part families            " + 
                                         "where prtfam = @prtfam", 
                                         new MocaArgument("prtfam", itemFamily));
        }
        catch (MocaException famEx) {
            throw new InvalidArgumentException("prtfam", itemFamily);
        }
    }
    
    //________________________________________________________________________
    
    /**
     * Determines whether the supplied supplier number is valid.
     * 
     * @param supplierNumber    Supplier number
     * @param clientId          Client ID
     * @param policyValue       Policy value (used for error messages)
     * @throws MocaException
     */
    private void verifySupplierNumber(String supplierNumber, String clientId,
                                      String policyValue) throws MocaException {
        
        try {
            this.mocaCtxt.executeCommand("list suppliers                      " + 
                                         "where supnum    = @supnum         " + 
                                         "and client_id = @client_id", 
                                         new MocaArgument("supnum", supplierNumber),
                                         new MocaArgument("client_id", clientId));
        }
        catch (MocaException supEx) {
            throw new InvalidArgumentException("supnum", policyValue);
        }
    }
    
    //________________________________________________________________________
    
    /**
     * Determines whether the supplied asset type is valid.
     * 
     * @param assetType      Asset Type
     * @param policyValue    Policy value (used for error messages)
     * @throws MocaException
     */
    private void verifyAssetType(String assetType, String policyValue) throws MocaException {
        
        try {
            // Only asset types in category INV with ser_flg 1 pass. Any failure becomes an invalid
            // asset_typ argument that reports policyValue.
            this.mocaCtxt.executeCommand("list asset types                     " +
                                         "where asset_typ = @asset_typ       " +
                                         "and asset_cat = @asset_cat       " + 
                                         "and ser_flg   = @ser_flg", 
                                         new MocaArgument("asset_typ", assetType),
                                         new MocaArgument("asset_cat", "INV"),
                                         new MocaArgument("ser_flg", 1));
        }
        catch (MocaException assetEx) {
            throw new InvalidArgumentException("asset_typ", policyValue);
        }
    }
    
    //________________________________________________________________________

    /**
     * Overlap check with existing policies.
     */
    private void checkForPolicyOverlap(String warehouseId,
                                       String beginLocation,
                                       String endLocation,
                                       boolean assignmentValid) throws MocaException {
        
        // The overlap command receives asgflg as 0 or 1, so the boolean is mapped here.
        // createNewPolicy uses the same mapping.
        int assignFlag = 0;
        
        if (assignmentValid) {
            assignFlag = 1;
        }
        
        // Check for overlapping policies
        MocaResults overlapRes = this.mocaCtxt.executeCommand("check assigned location policy overlap     " +
                                                               "where wh_id        = @wh_id              " +
                                                               "and begin_stoloc = @begin_stoloc       " +
                                                               "and end_stoloc   = @end_stoloc         " + 
                                                               "and asgflg       = @asgflg", 
                                                               new MocaArgument("wh_id", warehouseId),
                                                               new MocaArgument("begin_stoloc", beginLocation),
                                                               new MocaArgument("end_stoloc", endLocation),
                                                               new MocaArgument("asgflg", assignFlag));
        
        // Only the first row is read. A has_overlap of 1 rejects the range with 10047, and any
        // other value lets creation go ahead.
        overlapRes.next();
        
        if (overlapRes.getInt("has_overlap") == 1) {
            // Found overlap - throw exception (10047: policy already exists)
            throw new MocaException(WMDErrors.eINT_ASSIGNED_OVERLAP);
        }
        
    }
    
    //________________________________________________________________________

    /**
     * Creates the new policy entry.
     */
    private void createNewPolicy(String policyCode,
                                 String policyVariable,
                                 String policyValue,
                                 String beginLocation,
                                 String endLocation,
                                 String warehouseId,
                                 boolean assignmentValid,
                                 Integer sortSequence) throws MocaException {
        
        // The policy row stores begin and end in rtstr1 and rtstr2, the 0/1 assign flag in rtnum1,
        // and always 0 in rtnum2.
        int assignFlag = 0;

        if (assignmentValid) {
            assignFlag = 1;
        }

        // Insert a new row into the policy table
        String sortBuffer = "";
        // The srtseq clause is added only when a sort sequence is given. The srtseq argument is
        // passed every time, but the command text refers to it only in that case.
        if (sortSequence != null) {
            sortBuffer = "   and srtseq = @srtseq";
        }
        // The %s becomes either the srtseq clause or an empty string.
        String command = String.format("create policy            " +
                                        "where polcod = @polcod    " +
                                        "and polvar = @polvar    " +
                                        "and polval = @polval    " +
                                        "and rtstr1 = @rtstr1    " +
                                        "and rtstr2 = @rtstr2    " + 
                                        "and rtnum1 = @rtnum1    " +
                                        "and rtnum2 = @rtnum2    " +
                                        "and wh_id  = @wh_id     " +
                                        "%s", sortBuffer);

        this.mocaCtxt.executeCommand(command,
                                     new MocaArgument("polcod", policyCode),
                                     new MocaArgument("polvar", policyVariable),
                                     new MocaArgument("polval", policyValue),
                                     new MocaArgument("rtstr1", beginLocation),
                                     new MocaArgument("rtstr2", endLocation),
                                     new MocaArgument("rtnum1", assignFlag),
                                     new MocaArgument("rtnum2", 0),
                                     new MocaArgument("wh_id", warehouseId),
                                     new MocaArgument("srtseq", sortSequence));

    }

    //________________________________________________________________________

    /**
     * Update the locations with the assigned flag.
     */
    private MocaResults updateLocationAssignment(String warehouseId,
                                                 String beginLocation,
                                                 String endLocation,
                                                 boolean assignmentValid) throws MocaException {
        
        // Now flip the asgflg on all the locations in this range.  
        String command = "update locmst                                 " +
                         "set asgflg = :asgflg                     " +
                         "where locmst.stoloc between :begin_stoloc and :end_stoloc    " +
                         "and wh_id  = :wh_id";

        // BETWEEN updates every location in this warehouse whose stoloc sorts between begin and
        // end, not only the two endpoints counted earlier. Here asgflg is bound as a boolean,
        // unlike the 0/1 int used for the policy. These results are what the public method
        // returns.
        return this.mocaCtxt.executeSQL(command, 
                                        new MocaArgument("asgflg", assignmentValid),
                                        new MocaArgument("begin_stoloc", beginLocation),
                                        new MocaArgument("end_stoloc", endLocation),
                                        new MocaArgument("wh_id", warehouseId));

    }
    
}

package com.belberen.wmd.pick;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaArgumentException;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.exceptions.MissingArgumentException;
import com.belberen.moca.util.MocaUtils;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Stack;

/**
 * Pairs user-scanned inventory details with system-chosen ones. Shared details are counted first,
 * then swaps are attempted until the scanned quantity is used up.
 */
public class ProcessInventoryDetailSwapWithinLoad {
	
	/**
	 * A sorting class which represents the Sort-By-Ascending attribute count
	 * logic. This sort by logic puts {@link DetailRecord} entries with higher
	 * attribute counts on the top and {@link DetailRecord} entries with lower
	 * attribute counts on the bottom of the stack.  When used in conjunction
	 * with a stack, it is expected to pop(...) the stack such that the top
	 * item is popped first.
	 * 
	 * @precondition A call to Collections.sort( ) was made with a
	 *               List<DetailRecord> reference and an instance of this
	 *               Comparator class was passed in as the second
	 *               argument to the sort().
	 */
    private static class AscendingDetailRecordComparator implements Comparator<DetailRecord>, Serializable {
        
		/**
		 * Sorts lower attribute counts first. After pushing in list order, the highest count is on
		 * top of the stack.
		 */
		@Override
		public int compare(DetailRecord lhs, DetailRecord rhs) {
			return lhs.getAttributeCount() - rhs.getAttributeCount();
        }
        
        private static final long serialVersionUID = 8589345627935357097L;
    }
    
    /**
     * A sorting class which represents the Sort-By-Descending-attribute count
     * logic. This sort by logic puts {@link DetailRecord} entries with higher
     * attribute counts on the bottom and {@link DetailRecord} entries with
     * lower attribute counts on the top of the stack.  When used in conjunction
     * with a stack, it is expected to pop(...) the stack such that the top item
     * is popped first.
     * 
     * @precondition A call to Collections.sort( ) was made with a
     *               List<DetailRecord> reference and an instance of this
     *               Comparator class was passed in as the second
     *               argument to the sort().
     */
    private static class DescendingDetailRecordComparator implements Comparator<DetailRecord>, Serializable {

		/**
		 * Sorts higher attribute counts first. After pushing in list order, the lowest count is on
		 * top of the stack.
		 */
		@Override
		public int compare(DetailRecord lhs, DetailRecord rhs) {
			return rhs.getAttributeCount() - lhs.getAttributeCount();
        }
        
        private static final long serialVersionUID = 1755166847390163289L;
    }
    
    /**
     * A simple class which represents a single line of data from a MOCA result.
     * The data contained in this class represents a single invdtl record's
     * attribute data.
     * 
     * @precondition A single line of data was obtained via MOCA command
     *               <list inventory attributes for swap/inventory requirements 
     *               for swap> and created  this object using a single invdtl
     *               record's attributes and requirements respectively.
     */
    private class DetailRecord {
    	
        public DetailRecord(String iDtlNum, MocaResults iAttributes) {
            
            // An empty result is accepted here; only more than one row is rejected.
            if (iAttributes.getRowCount() > 1) {
                throw new InvalidParameterException("Unable to create a new"
                        + " DetailRecord. " + " This object " + " is expecting a"
                        + " MocaResults containing only one " + " row.");
            }
            
            _dtlNum = iDtlNum;
            _attributes = iAttributes;
            // The count is the number of columns in the result. It is the only key the stacks are
            // sorted by.
            _attributeCount = iAttributes.getColumnCount();
            
            // Moves to the single row so getString(i) reads it later.
            _attributes.next();
        }
                
        /**
         * Gets the inventory detail number
         * 
         * @return
         */
        public String getDtlNum() {
            return _dtlNum;
        }
        
        /**
         * Gets the list of attributes for this inventory detail record.
         * 
         * @return
         */
        public MocaResults getAttributes() {
            return _attributes;
        }
        
        /**
         * Gets the number of attribute columns for this inventory detail
         * record.
         * 
         * @return
         */
        public int getAttributeCount() {
            return _attributeCount;
        }
        
        /**
         * Compares the attributes of two inventory detail records. An attribute
         * list with a wildcard entry ("----") is considered a match for any 
         * attribute at the same point in another list.
         *
         * <p><pre>
         * Example of two attribute lists that will match:
         *
         * Attr1 Attr2 Attr3
         * ---------------
         * 1-1   2-1   3-1
         * ---------------
         *
         * and
         *
         * Attr1 Attr2 Attr3
         * ---------------
         * ----  2-1   3-1
         * ---------------
         *
         * ...would match because the wildcard used in place of Attr1 in the
         * second list matches any Attr1 value in the first list.
         * </pre></p>
         *
         * @param rhs Attributes to compare against this object's attributes
         *
         * @return If the attributes object in rhs have the same attribute
         *         detail as the attributes in this object
         */
        public boolean doAttributesMatch(DetailRecord rhs) {
        	
            for (int i = 0; i < _attributeCount; i++) {
            	
                String thisAttribute = this._attributes.getString(i);
                // The other record's value is looked up by column name, not position, so column
                // order may differ between the two results. Only this record's columns are
                // compared.
                String rhsAttribute  = rhs.getAttributes().getString(_attributes.getColumnName(i));
                
                // A null on either side counts as a match, the same as the "----" wildcard.
                if (thisAttribute != null 
                        && rhsAttribute != null
                        && !thisAttribute.equals(rhsAttribute)
                        && !thisAttribute.equals("----") 
                        && !rhsAttribute.equals("----")) {
                	
                    return false;
                }
            }
            return true;
        }
        
        private String _dtlNum;
        private MocaResults _attributes;
        private int _attributeCount;        
    }
    
	/**
	 * Tries to swap inventory details which are in the system but not in the
	 * user's list with the inventory details in the user's list which are not 
	 * in the system to ensure the proper scanned qty is met. The assumption
	 * here is the scanned inventory is not exactly the same as what the system
	 * wants to use. So, this logic will attempt to fix that by finding swap
	 * opportunities between the system details and the user details which are
	 * not shared.
	 *
	 * @param userInvDtls The current list of inventory detail records which
	 *                    the user had scanned.  Must be comma delimited.
	 * @param systemInvDtls A list of system inventory detail records which
	 *                      are to be compared against the user scanned
	 *                      inventory.  Must be comma delimited.
	 * @param scannedQuantity How much total quantity the user scanned to pick
	 * 
	 * @precondition Assumes that the value passed in as userInvDtls is a comma
	 *               delimited list of invdtl.dtlnums entries.
	 * @precondition Assumes that the value passed in as systemInvDtls is a
	 *               comma delimited list of invdtl.dtlnums entries.
	 * @precondition Assumes that the value passed in as scannedQuantity is the
	 *               quantity the user scanned which they would like to pick.
	 */
	@SuppressWarnings("deprecation")
	public MocaResults execProcessInventoryDetailSwapWithinLoad(final String userInvDtls, 
			final String systemInvDtls, Integer scannedQuantity) 
			throws MocaException {
		
		int scannedQty;
		
		// Validate arguments.
		validateRequiredArguments(userInvDtls, systemInvDtls, scannedQuantity);
		
		scannedQty = scannedQuantity; 
		
		// A list of user scanned inventory detail numbers
		LinkedList<String> usrDtls = parseListOfDetailNumbers(userInvDtls);
		// A list of system built inventory detail numbers
		LinkedList<String> sysDtls = parseListOfDetailNumbers(systemInvDtls);
		
		
		// Check if there's an invdtl in the user list which exists in the
		// system list.  If this happens, remove this invdtl.dtlnum from both
		// lists and reduce the scanned qty. This assumption would be that the
		// exact same inventory detail was scanned by the user as what was 
		// suggested the system.
		ListIterator<String> it = usrDtls.listIterator();
		// Holds one row per shared detail and one per swap performed. This is the whole return
		// value.
		EditableResults invDtlsToDeposit = new SimpleResults();
		
		invDtlsToDeposit.addColumn("dtlnum", MocaType.STRING);
		invDtlsToDeposit.addColumn("untqty", MocaType.INTEGER);
		
		while (it.hasNext()) {
			
			String dtlNum = it.next();
			
			// contains and remove act on the first equal entry. A duplicate user number is matched
			// only while the system list still holds another copy.
			if (sysDtls.contains(dtlNum)) {
				// Adjust the scannedQty primitive and then remove the
				// invdtl.dtlnum entry from both lists of detail numbers.
				scannedQty -= getUnitQuantityFromDetail(dtlNum);
				sysDtls.remove(dtlNum);
				it.remove();
				invDtlsToDeposit.addRow();
				invDtlsToDeposit.setStringValue("dtlnum", dtlNum);
				invDtlsToDeposit.setIntValue("untqty", getUnitQuantityFromDetail(dtlNum));
			}
		}		
		
		// At zero the stacks are never built and the loop is skipped. Only the shared details are
		// returned.
		if (scannedQty <= 0) {
			_moca.trace("Match found between user_invdtls and system_invdtls"
					+ " lists. Terminating swapping logic.");
			
			// Note: If scannedQty can go negative, then limit it to 0.
			scannedQty = 0;
		}
		
		/*
		 * Create a stack.  Think about it like this:
		 * 
		 *  ^^^^
		 * Top of stack
		 * ...
		 * ...
		 * Bottom of stack
		 *   vvvv
		 */
		try {
			if (scannedQty > 0) {
				scannedQty = buildResultStacks(usrDtls, sysDtls, scannedQty);
			}
		} catch (InvalidParameterException ipe) {
			// A lookup that returns more than one row makes the DetailRecord constructor throw the
			// unchecked InvalidParameterException. It is turned into a MOCA argument error here.
			throw new MocaArgumentException(ipe.getMessage());
		}
		
		if (scannedQty > 0) {
			printStacks();
		}
		
		// Pop the first DetailRecord from sysDtls and usrDtls and attempt to 
		// match up their categories.
		DetailRecord userRequirement = null;

		DetailRecord systemAttribute = null;
		// Temporary results set necessary to pull recent swap results from a
		// MocaResults reference without losing reference to the original.
		MocaResults swappingResults = null;
		
		boolean foundMatch = false;
		// scannedQty is tested first, so when the stacks were never built (quantity already
		// covered) the null stack fields are not touched. The outer loop stops once the quantity
		// is covered or the system stack is empty.
		while ((scannedQty > 0) && !_systemBuiltDetails.isEmpty()) {
			foundMatch = false;
			// Pop system attribute entry for this pass			
			systemAttribute = _systemBuiltDetails.pop();
			
			// Find if this system built attribute can swap with anything on the
			// top of the user stack
			while ((scannedQty > 0) 
					&& !foundMatch && !_userScannedDetails.isEmpty()) {
				
				// A popped user entry that does not match is not pushed back, so it is not offered
				// to later system entries.
				userRequirement = _userScannedDetails.pop();
				if (systemAttribute.doAttributesMatch(userRequirement)) {
					foundMatch = true;
					_moca.trace("Swap opportunity exists between the"
							+ " system built detail " + systemAttribute.getDtlNum()
							+ " and the user scanned detail " 
							+ userRequirement.getDtlNum());
					
					try {
						swappingResults = _moca.executeCommand(
								new StringBuilder()
										.append(" process inventory ")
										.append("detail swap where usrDtl = @usrDtl")
										.append("   and sysDtl = @sysDtl").toString(),
								new MocaArgument("usrDtl", userRequirement.getDtlNum()),
								new MocaArgument("sysDtl", systemAttribute.getDtlNum()));
					
						// A null or empty swap result counts as an even swap: no deposit row, and
						// scannedQty is unchanged.
						if (swappingResults != null && swappingResults.hasNext()) {
							// Retrieve the data
							swappingResults.next(); 
							
							// Add the inventory detail to the scanned 
							// inventory list whose results were deposited to
							// and push the newly built result entry onto the
							// appropriate stack.
							MocaResults res = new SimpleResults();
							// A "x" delta puts the returned detail on the system stack and reduces
							// scannedQty by swap_difference. A "y" delta puts it on the user stack
							// and adds swap_difference before the subtraction below, so scannedQty
							// is unchanged. Example: 10 with difference 4 gives 6 for "x" and 10
							// for "y".
							if (swappingResults.getString("delta").equals("x")){
								// Pull the attributes for the inv dtl
								res = _moca.executeCommand("    list "
										+ "inventory attributes for swap "
										+ "where dtlnum = '" 
										+ swappingResults.getString("dtlnum") + "'");
								
								_systemBuiltDetails.push(new DetailRecord(
										swappingResults.getString("dtlnum"),
										res));
							} else if (swappingResults.getString("delta").equals("y")) {
								res = _moca.executeCommand("    list "
										+ "inventory requirements for swap "
										+ "where dtlnum = '"
										+ swappingResults.getString("dtlnum") + "'");
								
								_userScannedDetails.push(new DetailRecord(
										swappingResults.getString("dtlnum"), res));
								
								// Add swap differential value to scanned qty
								scannedQty += swappingResults.getInt("swap_difference");
							}
							
							// Either delta records a deposit row whose untqty is swap_difference,
							// not the detail's own unit quantity.
							invDtlsToDeposit.addRow();
							invDtlsToDeposit.setStringValue("dtlnum", swappingResults.getString("dtlnum"));
							invDtlsToDeposit.setIntValue("untqty", swappingResults.getInt("swap_difference"));
							scannedQty -= swappingResults.getInt("swap_difference");
							
						} else {
							// NTD: Determine a better way to form a message
							// around <swapping results> being NULL...
							_moca.trace("Even swap occured between " 
									+ systemAttribute.getDtlNum() + " and " 
									+ userRequirement.getDtlNum() + ".");
						}
					} catch (MocaException extcall) {
						_moca.trace( 
								new StringBuilder().append("Failure ")
								.append("with process inventory detail swap ")
								.append("between the system built detail ")
								.append(systemAttribute.getDtlNum())
								.append(" and the user scanned detail ")
								.append(userRequirement.getDtlNum())
								.append(". The entire load swapping ")
								.append("process will be stopped!")
								.toString());
						// Any failure of the swap command ends the whole load swap after tracing
						// both detail numbers.
						throw extcall;
					}
				}
			}
		}
		return invDtlsToDeposit;
	}
	
	/**
	 * A helper method which validates the three mandated input arguments
	 * 
	 * @param user_invdtls
	 * @param system_invdtls
	 * @param scanned_qty
	 * @throws MissingArgumentException
	 */
	private void validateRequiredArguments(String user_invdtls, 
			String system_invdtls, Integer scanned_qty) 
			throws MissingArgumentException {
		
		// Validate arguments.
		if (user_invdtls == null || user_invdtls.isEmpty()) {
			throw new MissingArgumentException("user_invdtls");
		}
		
		if (system_invdtls == null || system_invdtls.isEmpty()) {
			throw new MissingArgumentException("system_invdtls");
		}
		
		// Zero or negative quantity is reported as a missing argument.
		if (scanned_qty == null || scanned_qty <= 0) {
			throw new MissingArgumentException("scanned_qty");
		}
	}
		
	/**
	 * This method will take the arguments list and parse them out and place
	 * each element into a List<String>. 
	 * 
	 * @param args
	 * @return
	 */
	private LinkedList<String> parseListOfDetailNumbers(final String args) {
		// No trimming is done, so "a, b" gives " b". String.split drops trailing empty entries but
		// keeps empty ones between commas.
		String[] detailNumbers = args.split(",");
		LinkedList<String> list = new LinkedList<String>();
		
		for (int i = 0; i < detailNumbers.length; i++) {
			list.add(detailNumbers[i]);
		}
		
		return list;
	}
	
	/**
	 * Builds the result stacks for this instance of this class using
	 * each list provided as a source for populating each stack.
	 * 
	 * @param listOfUserDetailNumbers
	 * @param listOfSystemDetailNumbers
	 * @param scannedQuantity
	 * 
	 * @throws InvalidArgumentException 
	 * 
	 * @precondition None of the three parameters are null
	 */
	private int buildResultStacks(final LinkedList<String> listOfUserDetailNumbers, 
			final LinkedList<String> listOfSystemDetailNumbers, int scannedQuantity) 
					throws InvalidArgumentException {
		
		if (listOfUserDetailNumbers == null || listOfUserDetailNumbers.isEmpty()) {
			throw new InvalidArgumentException("Argument usrDtls passed into"
					+ " buildResultStacks is empty!");
		}
		
		if (listOfSystemDetailNumbers == null || listOfSystemDetailNumbers.isEmpty()) {
			throw new InvalidArgumentException("Argument sysDtls passed into"
					+ " buildResultStack is empty!");
		}
		
		// System entries use the descending sort and user entries the ascending sort. So the
		// system entry with the fewest attributes is popped first and is matched against the user
		// entries with the most requirements first.
		_systemBuiltDetails = createDetailStack("list inventory attributes for swap", 
				listOfSystemDetailNumbers,
				new DescendingDetailRecordComparator());
		
		_userScannedDetails = createDetailStack("list inventory requirements for swap", 
				listOfUserDetailNumbers, 
				new AscendingDetailRecordComparator());
		
		// The quantity is returned unchanged; only the two stack fields are set.
		return scannedQuantity;
	}

	/**
	 * Performs the actual moca filtering processes on the lists passed in using
	 * the moca command passed into this method.
	 *  
	 * @param mocaCmd
	 * @param dtlNums
	 * @param sortBy
	 * @return
	 * @throws InvalidArgumentException
	 * 
	 * @precondition None of the three parameters are null or empty.
	 */
	private Stack<DetailRecord> createDetailStack(String mocaCmd, LinkedList<String> dtlNums, 
			Comparator<DetailRecord> sortBy) throws InvalidArgumentException  {
		
		// Only the two list commands are accepted, because the caller interprets the returned
		// columns as attributes or requirements.
		if (mocaCmd == null || mocaCmd.length() == 0) {
			throw new InvalidArgumentException("Argument mocaCmd passed" +
					" into createDetailStack is empty!");
		}
		
		// Sanity check: Is the method not referencing invalid moca commands?
		if (!mocaCmd.equals("list inventory attributes for swap") 
				&& !mocaCmd.equals("list inventory requirements for swap")) {
			
			throw new InvalidArgumentException("[" + mocaCmd + "] is an" 
					+ " invalid command to use for createDetailStack. "
					+ " This method expects either [list inventory"
					+ " attributes for swap] or [list inventory"
					+ " requirements for swap]");			
		}
		
		if (dtlNums == null || dtlNums.isEmpty()) {
			throw new InvalidArgumentException("Argument dtlNums passed" +
					" into  createDetailStack is empty!");
		}
		
		if (sortBy == null) {
			throw new InvalidArgumentException("Argument dtlNums passed" +
					" into  createDetailStack is empty!");
		}
		
		Iterator<String> it = dtlNums.iterator();
		ArrayList<DetailRecord> attributes = new ArrayList<DetailRecord>();				
		
		while (it.hasNext()) {
			
			String dtlNum = null;
			dtlNum = it.next();
			
			try {
				// One lookup per detail number. A failed lookup only skips that detail, so a stack
				// can end up shorter than its list or empty.
				final MocaResults rs = _moca.executeCommand(mocaCmd + 
						" where dtlnum = @dtlnum", new MocaArgument("dtlnum", dtlNum));
		
				// A null result is traced and the detail is left out of swapping.
				if (rs != null) {
					DetailRecord detailRecord = new DetailRecord(dtlNum, rs);				
					attributes.add(detailRecord);
				} else {
					_moca.trace( new StringBuilder().append("Warning! [")
							.append(mocaCmd).append("] did not return any ")
							.append("attributes for: ").append(dtlNum)
							.append(".  This invdtl record ")
							.append("will not be considered for swapping!")
							.toString());
				}
			} catch (MocaException fatalByDesign) {
				_moca.trace("No dtlNum record [" + dtlNum + "]" 
						+ "could be found. Do not consider it for swapping.");
			}
		}
		
		// Sort the array list of DetailRecord entries by attribute count
		// using the given comparator.
		Collections.sort(attributes, sortBy);
		
		// Entries are pushed in sorted order, so the last list element ends up on top. Example:
		// counts 5,3,2 after a descending sort leave 2 on top.
		Stack<DetailRecord> stack = new Stack<DetailRecord>();
		Iterator<DetailRecord> i = attributes.iterator();							
		while (i.hasNext()) {
			stack.push(i.next());
		}
		
		return stack;
	}		
	
	/**
	 * A helper method which manually prints the results stacks.
	 * 
	 * @Note: This is for debugging
	 */
	private void printStacks() {							
		ListIterator<DetailRecord> it = null;
		// Starting at size and walking backwards prints each stack from top to bottom, in pop
		// order.
		it = _userScannedDetails.listIterator(_userScannedDetails.size());
		
		while( it.hasPrevious() ) {
			_moca.trace("User Scanned Stack Entry: " + it.previous().getAttributes().toString());
		}
		
		_moca.trace("System Built Details:");
		it = _systemBuiltDetails.listIterator(_systemBuiltDetails.size());
		while (it.hasPrevious()) {
			_moca.trace("System Built Stack Entry: " + it.previous().getAttributes().toString());
		}
	}
	
	/**
	 * Helper method for retrieving the unit quantity of an inventory detail.
	 * 
	 * @param detailNumber
	 * @return
	 * @throws MocaException
	 */
	private int getUnitQuantityFromDetail(String detailNumber) throws MocaException {
		MocaResults rs = null;
		
		try {
			rs = _moca.executeCommand(
					"[select untqty "
						+ "   from invdtl "
						+ "  where dtlnum = @dtlnum]",
					new MocaArgument("dtlnum", detailNumber));
			// Reads the first row only; dtlnum is expected to identify a single invdtl.
			rs.next();
			
			return rs.getInt("untqty");
		} catch (MocaException ex) {
			throw ex;
		}
	}
	
	/**
	 * Bound to the MOCA context that is current when this object is created.
	 */
	private final MocaContext _moca = MocaUtils.currentContext();
	/**
	 * Both stacks are set by buildResultStacks on each call and stay null until then.
	 */
	private Stack<DetailRecord> _systemBuiltDetails;
	private Stack<DetailRecord> _userScannedDetails;
}

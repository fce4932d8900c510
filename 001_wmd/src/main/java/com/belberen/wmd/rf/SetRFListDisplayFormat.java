/*
 * Turns each row of a content command's results into one fixed-width text line for RF display,
 * built from the column layout returned by a second command. The layout rows are keyed by handheld
 * or vehicle sequence and read in ascending key order. A first pass looks up the label of each
 * column whose name is shown, to find the widest label. Then each content row's columns are
 * formatted, padded or cut to their width, and joined into `resultString`. The identifier columns
 * are copied alongside, one output row per content row.
 */
package com.belberen.wmd.rf;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetRFListDisplayFormat {
	/**
	 * Context used to run every command and trace call in this class.
	 */
	private final MocaContext _moca = MocaUtils.currentContext();
	
	/**
	 * This method is used to set the display format for the RF. It runs the 
	 * content command and the dspcolumn command and returns one formatted line per content row.
	 * - content_command is the command that returns the content to format.
	 * - dspcolumn_command returns the display columns with their length and sequence.
	 * - identifiers_columns are the extra columns returned to the client.
	 * - mode V for vehicle and H for handheld
	 * - frm_id is the form of the list, used to find the label of each column.
	 */
	
	public MocaResults execSetRFListDisplayFormat(String contentCommand, String dspcolumnCommand,
		String identifierColumns, String mode, String frmId) throws MocaException {
		EditableResults retRs = new SimpleResults();
		MocaResults contentRes = new SimpleResults();
		MocaResults columnRes = new SimpleResults();
		MocaResults dscRes = new SimpleResults();
		String contentString = "";
		String totString = "";
		String mlsTxt = "";
		// Each comma-separated name becomes an extra output column, filled on every row from the
		// content column of the same name.
		String[] idenClm = identifierColumns.split(",");
		int maxDscLen = 0;

		// Keyed by display sequence, so two layout rows with the same sequence leave only the
		// later one in the map.
		HashMap<Integer, RfDisplayColumn> displayColumnMap = new HashMap<Integer, RfDisplayColumn>();
		List<Integer> mapKeyList = new ArrayList<Integer>(); 
		List<Integer> dscList = new ArrayList<Integer>();
		
        // add output column
		retRs.addColumn("resultString", MocaType.STRING);
		
		// add the extra column into output;
		for (int i = 0; i < idenClm.length; i++) {
			retRs.addColumn(idenClm[i], MocaType.STRING);
			_moca.trace("The identifier is : " + idenClm[i]);
		}

		if (contentCommand == null || contentCommand.isEmpty()) {
			throw new MissingArgumentException("content_command");
		}
		
		if (dspcolumnCommand == null || dspcolumnCommand.isEmpty()) {
			throw new MissingArgumentException("dspcolumn_command");
		}
		
		if (mode == null || mode.isEmpty()) {
			throw new MissingArgumentException("mode");
		}
		
		// Both commands run before any formatting, so a failure in either stops the method before
		// rows are built.
		try {
			contentRes = _moca.executeCommand(contentCommand);
			columnRes = _moca.executeCommand(dspcolumnCommand);
		}catch (MocaException ex)
		{
			throw ex;
		}
		
		while (columnRes.next()) {
			RfDisplayColumn dspcolumn = new RfDisplayColumn();
			
			dspcolumn.setColumn(columnRes.getString("column"));
			dspcolumn.setLength(columnRes.getInt("length"));
			
			if (columnRes.containsColumn("datatype")) {
				dspcolumn.setDataType(columnRes.getString("datatype"));
			}
			
			if (columnRes.containsColumn("hide_colnam_flg")) {
				dspcolumn.setHideColumnNameFlag(columnRes.getBoolean("hide_colnam_flg"));
			}
			
			if (columnRes.containsColumn("compact_display_flg")) {
				dspcolumn.setCompactDisplayFlag(columnRes.getBoolean("compact_display_flg"));				
			}
			
			// Only "H" selects `handheld_seq`; any other mode, including "V", keys the column by
			// `vehicle_seq`.
			if (mode.equals("H")) {
				displayColumnMap.put(columnRes.getInt("handheld_seq"), dspcolumn);
			} else {
				displayColumnMap.put(columnRes.getInt("vehicle_seq"), dspcolumn);
			}
			
			// The sorted key list is rebuilt after each layout row, so it holds every sequence in
			// ascending order once the loop ends. With no layout rows it stays empty and each
			// output line is an empty string.
			mapKeyList = new ArrayList<Integer>(displayColumnMap.keySet());
			
			Collections.sort(mapKeyList);
		}
		
		// First pass: collect label lengths only for columns whose name is shown, so hidden-name
		// columns do not widen the label area.
		Iterator<Integer> keyIterator = mapKeyList.iterator();
		while (keyIterator.hasNext()) {
			int element = (int)keyIterator.next();
			if (displayColumnMap.get(element).getHideColumnNameFlag()) {
				continue;
			}
			
			try {
				dscRes = _moca.executeCommand(
				    "get mls text "
					+ "       where mls_id = @mls_id" 
				    + "         and locale_id = @@locale_id "
					+ "         and frm_id = @frm_id "
					+ "         and vartn = 'RF'",
					new MocaArgument("mls_id", displayColumnMap.get(element).getColumn()),
					new MocaArgument("frm_id", frmId));
				
				// Only the first matching text row is read.
				dscRes.next();
			} catch (MocaException ex) {
				throw ex;
			}		
			
			dscList.add(dscRes.getString("mls_text").length());
		}
		
		// All columns may hide their names, then there is no description to align
		maxDscLen = dscList.isEmpty() ? 0 : Collections.max(dscList);
		
		Collections.sort(dscList);
		
		_moca.trace("The max length of description is " + maxDscLen);
		
		// Formats one output line per content row, visiting columns in the same ascending sequence
		// order as the first pass.
		while (contentRes.next()) {		    
			totString = "";			
			
			Iterator<Integer> rowKeyIterator = mapKeyList.iterator();
			while (rowKeyIterator.hasNext()) {
				int element = (int)rowKeyIterator.next();
				
				// A layout column absent from the content results adds nothing to the line, not
				// even padding.
				if (contentRes.containsColumn(displayColumnMap.get(element).getColumn()) == false) {
					_moca.trace("The output of content command do not contain column: " + displayColumnMap.get(element).getColumn());
					continue;
				}
				
				try {
					// The label is fetched for every shown column, including hidden-name ones,
					// because the overflow and trace steps below read `mls_text`.
					dscRes = _moca.executeCommand(
					    "get mls text "
		            	+ "       where mls_id = @mls_id" 
		            	+ "         and locale_id = @@locale_id "
				        + "         and frm_id = @frm_id "
				        + "         and vartn = 'RF'",
				        new MocaArgument("mls_id", displayColumnMap.get(element).getColumn()),
				        new MocaArgument("frm_id", frmId));

				    dscRes.next();
				} catch (MocaException ex) {
				    throw ex;
			    }

			    mlsTxt = "";
			    String content = "";
			    // DATE columns are rendered as "MM/dd/yyyy HH:mm:ss"; a null date becomes an empty
			    // string instead of being formatted.
			    if (displayColumnMap.get(element).getDataType() != null 
				    && displayColumnMap.get(element).getDataType().equals("DATE")) {

				    DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				    if (contentRes.getDateTime(displayColumnMap.get(element).getColumn()) == null) {
					    content = "";
				    } else {
					    content = dateFormat.format(contentRes.getDateTime(displayColumnMap.get(element).getColumn())); 
				    }
				
			    } else {
				    content = contentRes.getString(displayColumnMap.get(element).getColumn());
				
				    if (content == null) {
					    content = "";
				    }
			    }

			    // Each column occupies its length times 10 characters; for example, length 3 pads
			    // the content on the right to 30 characters.
			    if (displayColumnMap.get(element).getHideColumnNameFlag()) {
				// only output column content
				    contentString = String.format("%1$-" + (displayColumnMap.get(element).getLength() * 10) + "s",
	 						  		content);
			    } else if (displayColumnMap.get(element).getCompactDisplayFlag()) {
				// The format is : description + content
				    mlsTxt = String.format("%1$" + dscRes.getString("mls_text").length() + "s", 
									 				dscRes.getString("mls_text"));
				    contentString = mlsTxt + content;
					
				    contentString = String.format("%1$-" + (displayColumnMap.get(element).getLength() * 10) + "s",
	 						  		  contentString);
			    } else if (mode.equals("V")) {
				// Right justify the string.
				    mlsTxt = String.format("%1$" + maxDscLen + "s", 
								 				dscRes.getString("mls_text"));
				    
				    contentString = mlsTxt + " " + content;
					    
				    contentString = String.format("%1$-" + (displayColumnMap.get(element).getLength() * 10) + "s",
	 						 				  contentString);
			    } else if (mode.equals("H")) {
				// if the column length is 4, the description is not justified to the longest one.
				    if (displayColumnMap.get(element).getLength() == 4) {
					    mlsTxt = dscRes.getString("mls_text");
					    contentString = mlsTxt;
					
					    contentString = String.format("%1$-" + (displayColumnMap.get(element).getLength() * 5) + "s",
		 						  				  contentString);					
					    contentString = contentString + content;
					    
					    contentString = String.format("%1$-" + (displayColumnMap.get(element).getLength() * 10) + "s",
 						  		  					  contentString);
				    } else {
					    mlsTxt = String.format("%1$" + maxDscLen + "s", 
				 				                   dscRes.getString("mls_text"));
					
					    contentString = mlsTxt + " " + content;
					
					    contentString = String.format("%1$-" + (displayColumnMap.get(element).getLength() * 10) + "s",
										  			  contentString);
				    }
			    }

			    // When the text exceeds the column width, an asterisk is placed after the first
			    // occurrence of the label and the result is cut to the width. For example, a
			    // 33-character string in a 30-character column gains the asterisk and then loses
			    // its last 4 characters.
			    if (contentString.length() > (displayColumnMap.get(element).getLength() * 10)) {
				    _moca.trace("Add the * before the column name: " + dscRes.getString("mls_text"));

				    if (!mlsTxt.isEmpty()) {
				        // Quoting makes the label match and replace as literal text, even if it
				        // contains regex or replacement characters.
				        contentString = contentString.replaceFirst(Pattern.quote(mlsTxt), Matcher.quoteReplacement(mlsTxt + "*"));
				    }
				
				    // `mlsTxt` was reset to empty for hidden-name columns, so only the truncation
				    // applies to them.
				    contentString = contentString.substring(0,(displayColumnMap.get(element).getLength() * 10));
			    }

			    _moca.trace("The length of  \"" + dscRes.getString("mls_text") + "\" is " + contentString.length());
			
			    // Columns are concatenated with no separator; the fixed widths alone keep them
			    // aligned.
			    totString = totString + contentString;
			}

			retRs.addRow();
			retRs.setValue("resultString", totString);

			// Identifier values come from the current content row, so each output row pairs its
			// line with that row's identifiers.
			for (int i = 0; i < idenClm.length; i++) {
				retRs.setValue(idenClm[i], contentRes.getString(idenClm[i]));
			}
		}
		
		return retRs;
	}
	
	/**
	 * Holds the settings of one layout row. Both flags stay false and the data type stays null
	 * when the layout command lacks those columns.
	 */
	class RfDisplayColumn {
		private String column;
		private int length;
		private String dataType;
		private boolean compactDisplayFlag;
		private boolean hideColumnNameFlag;
		
		public boolean getCompactDisplayFlag() {
			return compactDisplayFlag;
		}
		public void setCompactDisplayFlag(boolean compactDisplayFlag) {
			this.compactDisplayFlag = compactDisplayFlag;
		}
		public boolean getHideColumnNameFlag() {
			return hideColumnNameFlag;
		}
		public void setHideColumnNameFlag(boolean hideColumnNameFlag) {
			this.hideColumnNameFlag = hideColumnNameFlag;
		}
		public String getDataType() {
			return dataType;
		}
		public void setDataType(String dataType) {
			this.dataType = dataType;
		}
		public String getColumn() {
			return column;
		}
		public void setColumn(String column) {
			this.column = column;
		}
		public int getLength() {
			return length;
		}
		public void setLength(int length) {
			this.length = length;
		}			
	}
}

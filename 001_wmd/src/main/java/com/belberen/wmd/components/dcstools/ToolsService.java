/*
 * Publishes a slice of an existing result set: after checking its arguments, execPublishRows
 * copies the column layout and then up to a given number of rows, starting at a zero-based row
 * index.
 */
package com.belberen.wmd.components.dcstools;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaResults;
import com.belberen.moca.RowIterator;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.exceptions.MissingArgumentException;
import com.belberen.moca.util.MocaUtils;

public class ToolsService {

    public MocaResults execPublishRows(
            MocaResults res, Integer rows, Integer startRow) 
    throws MissingArgumentException, InvalidArgumentException {
      if (res == null) {
        throw new MissingArgumentException("resultset");
      }
      else if (rows == null) {
        throw new MissingArgumentException("rows");
      }
      else if (rows < 0) {
        throw new InvalidArgumentException("rows");
      }
      else if (startRow == null) {
        throw new MissingArgumentException("startrow");
      }
      else if (res.getRowCount() < (startRow + 1) || startRow < 0) {
        throw new InvalidArgumentException("startrow");
      }
 

      EditableResults retRes = new SimpleResults();
      MocaUtils.copyColumns(retRes, res);
      // Copy at most "rows" rows, beginning at row index startRow
      int currentRow = 0;
      RowIterator rowIter = res.getRows();
      // Rows before startRow advance currentRow without being copied; with 10 rows, startRow 3 and
      // rows 4, indices 3 to 6 are copied, while rows 0 yields only the columns.
      while (rowIter.next() && retRes.getRowCount() < rows) {
          if (startRow <= currentRow) {
              MocaUtils.copyCurrentRowByIndex(retRes, rowIter);
          }
          currentRow++;
      }

      return retRes;
    }
    
}

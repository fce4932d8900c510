/*
 * Static helpers for capturing inventory attributes on a terminal form. One query lists the
 * attributes to capture for a load and item. configureWidgetPagination gives each attribute a page
 * and row that fit the screen, setWidgetProperties shows and positions the widgets for one page,
 * and getTotalFormPages counts the pages. After the capture form runs, the entered values are read
 * back from display variables named after that form and used to query matching inventory details,
 * whose unit quantities can then be summed. Each MocaException caught here becomes a null, false,
 * empty or error-message result instead of being thrown.
 */
package com.belberen.wmd.udia;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.ILabel;
import com.belberen.mtf.foundation.presentation.IWidget;
import com.belberen.mtf.session.IFrameworkSession;
import com.belberen.wmd.mtfutil.FormUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class UdiaUtils
{
   private static final Logger log = Logger.getLogger(UdiaUtils.class);
   /**
    * First screen row for paginated attribute widgets. Narrow terminals start lower, and as
    * setWidgetProperties shows, they put each label on the row above its field.
    */
   private static final int WIDE_TERMINAL_STARTING_ROW = 3;
   private static final int NARROW_TERMINAL_STARTING_ROW = 7;
   /**
    * Used both to create the capture form and as the prefix of the display variables that hold its
    * entered values.
    */
   private static final String FORM_ID_INV_ATTRIBUTE_CAPTURE = "INV_ATTRIBUTE_CAPTURE";

   // Doubles single quotes so a value can't break out of its string literal
   private static String escapeQuotes(String value)
   {
      return (value == null) ? null : value.replace("'", "''");
   }

   /**
    * Builds one InventoryAttribute per returned row, in row order, which is the order pagination
    * later places them in. Returns null when the command throws a MocaException, but an empty list
    * when it succeeds with no rows or null results, so callers can tell a failure from having no
    * attributes.
    */
   public static ArrayList<InventoryAttribute> listInventoryAttributesForCapture(IFrameworkSession session, String lodNum, String itemNumber, String itemClientId, String whId)
   {
      ArrayList<InventoryAttribute> list = new ArrayList<InventoryAttribute>();
      
      try
      {
         MocaResults rs = session.executeCommand(new StringBuilder().
                  append("list inventory attributes for capture    where lodnum        = '" + escapeQuotes(lodNum) + "'").
                  append("      and prtnum        = '" + escapeQuotes(itemNumber) + "'").
                  append("      and prt_client_id = '" + escapeQuotes(itemClientId) + "'").
                  append("      and wh_id         = '" + escapeQuotes(whId) + "'").toString());
         
         while(rs != null && rs.next())
         {
            InventoryAttribute ia = new InventoryAttribute(rs.getString("field_id"),
                                                           rs.getBoolean("is_visible"),
                                                           rs.getBoolean("is_enabled"),
                                                           rs.getBoolean("is_displayed_on_each_form_page"));
            list.add(ia);
         }
      }
      catch(MocaException e)
      {
         log.error("Failed to retrieve inventory attributes for " +
                   "lodnum [" + lodNum + "]; " +
                   "prtnum [" + itemNumber + "]; " +
                   "prt_client_id [" + itemClientId + "]; " +
                   "wh_id [" + whId + "] combination.", e);
         
         return null;
      }
      
      return list;
   }
   
   public static boolean validateInventoryAttributeExists(IFrameworkSession session, 
                                                          String itemNumber,
                                                          String itemClientId,
                                                          String whId,
                                                          String lodNum,
                                                          String attributeColumn,
                                                          String attributeValue)
   {
      // Match the user entered value against inventory_view; a failed lookup means it doesn't exist.
      try
      {
         // Returns true whenever this select completes without a MocaException. Its rows are never
         // inspected, so the check depends on the command failing when nothing matches.
         // attributeColumn is inserted as a bare column name, so it must be a valid inventory_view
         // column.
         session.executeCommand(
                  new StringBuilder()
                  .append("[select 'x'")
                  .append("    from inventory_view  ")
                  .append(" where prtnum                  = '" + escapeQuotes(itemNumber) + "'")
                  .append("    and prt_client_id           = '" + escapeQuotes(itemClientId) + "'")
                  .append("    and wh_id                   = '" + escapeQuotes(whId) + "'")
                  .append("    and lodnum                  = '" + escapeQuotes(lodNum) + "'")
                  .append("    and " + attributeColumn + " = '" + escapeQuotes(attributeValue) + "'")
                  .append("]").toString()
                  );
      }
      catch (MocaException e)
      {
         return false;
      }
      
      return true;
   }
   
   public static boolean validateInventoryIdentifierExistsOnLoad(IFrameworkSession session, 
                                                                 String identifier,
                                                                 String itemClientId,
                                                                 String whId,
                                                                 String lodNum)
   {
      // Only the first translated row is checked. The result is true when that row's lodnum equals
      // lodNum exactly, and false for null results, no rows or a different load.
      MocaResults rs = FormUtils.getTranslatedInventoryIdentifier(session, identifier, itemClientId, whId);
      
      if(rs != null && rs.next())
      {
         if(rs.getString("lodnum").equals(lodNum))
         {
            return true;
         }
      }
      return false;
   }
   
   public static void displayInventoryAttributeValidationError(IFrameworkSession session, 
                                                               IForm frm,
                                                               String varName,
                                                               String varValue)
   {
      // Five known attribute names map to fixed message ids. Any other name runs the set return
      // status command and shows the message of the MocaException it raises. If that command
      // completes without an exception, error stays empty when it is prompted.
      String error = "";
      
      if(varName.equals("orgcod"))
      {
         error = "errInvalidOrgcod";
      }
      else if(varName.equals("revlvl"))
      {
         error = "errInvalidRevlvl";
      }
      else if(varName.equals("supnum"))
      {
         error = "errInvalidSupnum";
      }
      else if(varName.equals("mandte"))
      {
         error = "errInvalidManufactureDte";
      }
      else if(varName.equals("expire_dte"))
      {
         error = "errInvalidExpirationDte";
      }
      else
      {
         try
         {
            session.executeCommand(new StringBuilder()
                                  .append("set return status ")
                                  .append("   where status        = 2003   ")
                                  .append("   and errnum        = 2003   ")
                                  .append("   and argval        = '" + escapeQuotes(varValue) + "'")
                                  .append("      and lookup_argdsc = '" + escapeQuotes(varName) + "'").toString()
                                  );
         }
         catch (MocaException e)
         {
            error = e.getMessage();
         }
      }
      frm.promptMessageAnyKey(error);
   }
   
   /**
    * Sets each inventory attribute's row and form page value, moving to a new form page once the
    * terminal's maximum row is exceeded.
    * Inventory attributes defined to show on each form page (isDisplayedOnEachFormPage == true) will be ignored 
    * (form page number will be defaulted to 0 and row will be defaulted to 0).
    * All other inventory attributes starting row value will be: 3 for wide screen terminals, 7 for narrow screen terminals.
    * All other inventory attributes row value will be incremented by 1 (wide screen) or by 2 (narrow screen).
    * 
    * @param invAttrList
    * @param display
    */
   public static ArrayList<InventoryAttribute> configureWidgetPagination(ArrayList<InventoryAttribute> invAttrList, 
                                                                         IDisplay display) 
   {
      // A null list, as returned by listInventoryAttributesForCapture on failure, passes straight
      // through.
      if (invAttrList == null) 
      {
         return null;
      }
      
      // list aliases invAttrList, so the attributes are updated in place and the same list object
      // is returned.
      ArrayList<InventoryAttribute> list = invAttrList;
      boolean isNarrowScreen = FormUtils.isNarrowTerminalScreen(display);
      int pageNumber = 1;
      int row = getStartingRenderingRowForUdiaFields(isNarrowScreen);
      // maxHeight is the last usable row. An attribute whose row would go past it starts a new
      // page at the starting row.
      int maxHeight = FormUtils.getMaxTerminalRows(isNarrowScreen);
      
      for (InventoryAttribute item : list)
      {
         // Ignore inventory attributes that are set to be not visible.  Also, ignore inventory attributes that
         // are set to be defined for each form page.  For those, leave their form value as default (0) so they are 
         // not rendered in the setWidgetProperties() method below and will be handled by the form's xml properties.
         if (item.isVisible() && !item.isDisplayedOnEachFormPage()) 
         {
            // Worked example on a wide screen whose max row is 5: attributes get rows 3, 4 and 5
            // on page 1. The fourth finds row 6 > 5, so it goes to page 2, row 3, and the row then
            // becomes 4.
            if (row <= maxHeight) 
            {
               item.setFormPageNumber(pageNumber);
               item.setRow(row);
            }
            else 
            {
               pageNumber++;
               row = getStartingRenderingRowForUdiaFields(isNarrowScreen);
               item.setFormPageNumber(pageNumber);
               item.setRow(row);
            }
            
            // Narrow screens step by two so the label placed one row above each field doesn't
            // overlap the field before it.
            if (isNarrowScreen)
            {
               row = row + 2;
            }
            else 
            {
               row = row + 1;
            }
         }
      }
      return list;
   }
   
   /**
    * Sets the UDIA widget properties for a specific form page.
    * @param formPageNumber - The form page whose UDIA widget properties will be set
    * @param display
    * @param segment
    * @param list - The list of configured inventory attributes to use when setting the widget properties
    */
   public static void setWidgetProperties(int formPageNumber, IDisplay display, IFormSegment segment, ArrayList<InventoryAttribute> list)
   {
      boolean isNarrowScreen = FormUtils.isNarrowTerminalScreen(display);
      
      for (InventoryAttribute item : list)
      {
         // If an inventory attribute is set to be defined on each form page, form's xml definition will have visibility set 
         // correctly and will not need to be handled by the code here.
         if (!item.isDisplayedOnEachFormPage())
         {
            try
            {
               // If the widget lookup fails with XInvalidArg or XMissingObject, the failure is
               // logged and only that attribute is skipped, so the rest of the page is still laid
               // out.
               IWidget widget = segment.getWidget(item.getFieldId());
               // Attributes on other pages and invisible attributes are hidden. Calling this for
               // page 2 therefore hides everything placed on page 1.
               if (formPageNumber == item.getFormPageNumber() && item.isVisible())
               {
                  widget.setVisible(true);
                  widget.setEnabled(item.isEnabled());
                  widget.setRow(item.getRow());
                  // The widget must be an IEntryField, or this cast throws a ClassCastException
                  // that these catch blocks don't handle. Each shown field is made entry-required,
                  // even when isEnabled is false.
                  IEntryField ef = (IEntryField)widget;
                  ef.setEntryRequired(true);
                  ILabel label = ef.getAssociatedLabel();
                  if (label != null) 
                  {
                     // On narrow screens a field on row 9 gets its label on row 8. On wide screens
                     // the label shares the field's row.
                     if (isNarrowScreen)
                     {
                        label.setRow(item.getRow() - 1);
                     }
                     else 
                     {
                        label.setRow(item.getRow());
                     }
                  }
               }
               else 
               {
                  widget.setVisible(false);
               }
            }
            catch (XInvalidArg e)
            {
               log.error("Failed to find requested widget object.", e);
            }
            catch (XMissingObject e)
            {
               log.error("Failed to find requested widget object.", e);
            }
         }
      }
   }
   
   public static int getTotalFormPages(ArrayList<InventoryAttribute> list)
   {
      // Starts at 1, so an empty list, or one where no attribute got a page, still counts as one
      // page. Otherwise the result is the highest page number found. The list must not be null.
      int totalPages = 1;
      for (InventoryAttribute item : list)
      {
         if (item.getFormPageNumber() > totalPages)
         {
            totalPages = item.getFormPageNumber();
         }
      }
      return totalPages;
   }
   
   public static int getStartingRenderingRowForUdiaFields(boolean isNarrowTerminalScreen)
   {
      return (isNarrowTerminalScreen) ? NARROW_TERMINAL_STARTING_ROW : WIDE_TERMINAL_STARTING_ROW;
   }
   
   public static void flowToInventoryAttributeCaptureForm(IDisplay display,
                                                          IFrameworkSession session,
                                                          String itemNumber,
                                                          String itemClientId,
                                                          String lodNum,
                                                          String ftpCod,
                                                          int remainingUnitQty) throws Exception
   {
      //Set the globals used by the inventory attribute capture form.
      session.setGlobalVar("bulk_prtnum", itemNumber);
      session.setGlobalVar("bulk_prt_client_id", itemClientId);
      session.setGlobalVar("bulk_lodnum", lodNum);
      session.setGlobalVar("bulk_ftpcod", ftpCod);
      session.setGlobalVar("bulk_rem_qty", Integer.toString(remainingUnitQty));
      
      // The bulk_ globals must be set before the form logic is created and run. Any exception from
      // createFormLogic or run propagates to the caller.
      AFormLogic frm = display.createFormLogic(FORM_ID_INV_ATTRIBUTE_CAPTURE, MtfConstants.EFlow.SHOW_FORM);
      frm.run();
   }
   
   public static Map<String, String> getCapturedInventoryAttributes(IDisplay display, 
                                                             IFrameworkSession session,
                                                             ArrayList<InventoryAttribute> list)
   {
      // Only enabled attributes are collected, keyed by field id. Each value is read from the
      // display variable INV_ATTRIBUTE_CAPTURE plus a dot plus the field id, so field x reads
      // INV_ATTRIBUTE_CAPTURE.x.
      Map<String, String> map = new HashMap<String, String>();
      
      for(InventoryAttribute item : list)
      {
         if(item.isEnabled())
         {
            String key = item.getFieldId();
            String varName = FORM_ID_INV_ATTRIBUTE_CAPTURE + "." + key;
            String value = display.getVariable(varName);
            map.put(key, value);
         }
      }
      
      return map;
   }
   
   public static Map<String, Integer> getInventoryDetailsForMatchingAttributes(IDisplay display, 
                                                                               IFrameworkSession session,
                                                                               ArrayList<InventoryAttribute> list)
   {
      // Matches inventory at the location held in the DEVCOD global. Each captured attribute is
      // added as an equality test, so captured {lotnum=L1} gives a select ending in where stoloc =
      // '<DEVCOD>' and lotnum = 'L1' ].
      StringBuilder sql = new StringBuilder();
      sql.append("[select dtlnum, ");
      sql.append("        untqty ");
      sql.append("   from inventory_view");
      sql.append("  where stoloc = '");
      sql.append(escapeQuotes(session.getGlobalVar("DEVCOD")));
      sql.append("' ");
      
      Map<String, String> map = new HashMap<String, String>();
      map = getCapturedInventoryAttributes(display, session, list);
      
      for(Map.Entry<String, String> entry : map.entrySet())
      {
         String key = entry.getKey();
         // uomqty and uomcod are left out of the match. Every other field id is used directly as a
         // column name, so captured field ids must be inventory_view columns.
         if(!key.equals("uomqty") && !key.equals("uomcod"))
         {
            String value = entry.getValue();
            // A null captured value passes through escapeQuotes as null, and String.format writes
            // it as the text null.
            sql.append(String.format(" and %s = '%s' ", key, escapeQuotes(value)));
         }
      }
      
      sql.append("]");
      
      Map<String, Integer> returnMap = new HashMap<String, Integer>();
      try
      {
         MocaResults rs = session.executeCommand(sql.toString());
         while(rs != null && rs.next())
         {
            // Rows are keyed by dtlnum, so a repeated dtlnum keeps only the last row's quantity.
            returnMap.put(rs.getString("dtlnum"), rs.getInt("untqty"));
         }
      }
      catch (MocaException e)
      {
         // Rows read before the failure are discarded, so callers get an empty map both on failure
         // and when nothing matches.
         returnMap.clear();
         log.error("Failed to get inventory detail records that match user entered attribute(s).", e);
      }
      
      return returnMap;
   }
   
   public static int getTotalQuantityOfInventoryDetailsForMatchedAttributes(Map<String, Integer> map)
   {
      int totalQuantity = 0;
      
      // Sums every detail quantity in int arithmetic, so {D1=5, D2=7} gives 12. A null or empty
      // map logs an error and returns 0.
      if(map != null && !map.isEmpty())
      {
         for (Map.Entry<String, Integer> entry : map.entrySet())
         {
            totalQuantity += entry.getValue();
         }
      }
      else
      {
         log.error("Failed to calculate total unit quantity for inventory detail records "
                 + "with matching attributes because of invalid argument passed in.");
      }
      
      return totalQuantity;
   }
}

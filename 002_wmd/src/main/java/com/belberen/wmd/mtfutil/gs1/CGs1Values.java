package com.belberen.wmd.mtfutil.gs1;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.mtf.session.IFrameworkSession;
import com.belberen.mtf.terminal.presentation.AInteractiveWidget;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Object which holds component for a specific Form
 * Contains the methods needed to parse a GS1 barcode and populate the form's fields with its values.
 *
 */
public class CGs1Values
{

   private IFrameworkSession session;
   private MocaResults rs;
   private HashMap<String,String> parsedMap;
   //true when the barcode produced no parsed values
   private boolean nothing = false;
   
   
   /**
    * Holds the last field built by getFormFields; the loop in continueGs1 uses its own variable of
    * the same name.
    */
   private CFieldData fdField;
   
   /**
    * Last enabled GS1 field, in tab order, left without a parsed value (on IDENTIFY_PART, also
    * without typed text).
    */
   private CFieldData lastNoGSValue;
   /**
    * Last GS1 field whose value passed a validator; setFocus falls back to it.
    */
   private CFieldData lastGs1Value;
   /**
    * Non-GS1 field that took the initial focus.
    */
   private CFieldData lastNonGs1Value;
   private List<CFieldData> fields;
   
   /**
    * Set once a non-GS1 field has taken focus during this scan (B only for PB entry); reset by
    * clearValues.
    */
   private boolean alreadySetPickupA;
   private boolean alreadySetPickupB;
   
   public CGs1Values(IForm form, IContainer container, String gs1Value, String barCodeId) 
   {
      //get session from container
     this.session = container.getDisplay().getSession();
     //preset this value for future use
     nothing = false;
     // Both flags are reset before parsing so a "1" from an earlier scan is not carried over.
     form.getDisplay().setVariable("global.fromGs1ComponentInB", "0");
     form.getDisplay().setVariable("global.fromGs1Component", "0");
      //generate hashmap of parsed values
     parsedMap = parseGs1Value(gs1Value, barCodeId);
     //set a global object map with each of these parsed values to be used across session
     session.setGlobalObjMap("rwoBarcodeFields", parsedMap);
     
     //if nothing was parsed, flag it
     if(parsedMap.size()< 1)
     {
        nothing = true;
     }
     
      
   }
   
   // Doubles single quotes so a value can't break out of its string literal
   private static String escapeQuotes(String value)
   {
      return (value == null) ? null : value.replace("'", "''");
   }
   
   //parses a gs1 value with session, stores it in hashmap
   private HashMap<String, String> parseGs1Value(String barcode, String barCodeId)
   {
      // Stays empty when the command returns no row or throws, which the constructor reports
      // through isNothing.
      HashMap<String,String> gs1FieldsVals = new HashMap<String, String>();
      
      //creates string of new Moca command
      try 
      {
         //execute parse bar code command with barcode and barcode id passed in
         rs = session.executeDSQL(new StringBuilder().
                  append("parse bar code   where bar_code_tmpl_id  = '" + escapeQuotes(barCodeId) + "'").
                  append("    and bar_code_str = '" + escapeQuotes(barcode) + "'").toString());
         
         //if the command returned a row
         if (rs.hasNext())
         {
            // Go to the first row
            rs.next();
            
            /* For every column get values from each row,
             * if column is one of its bar_code_str or bar_code_tmpl_id columns,
             *ignore its associated value
             */
            for(int columnIndex = 0; columnIndex < rs.getColumnCount(); columnIndex++)
            {
               
               //returns string which represents column name
               String fieldId = rs.getColumnName(columnIndex);
               
               //skip the barcode string and template id columns
               if(!"bar_code_str".equals(fieldId) &&
                  !"bar_code_tmpl_id".equals(fieldId))
               {
                  //otherwise add to hashmap gs1FieldsVals
                  Object valueAsObject = rs.getValue(columnIndex);
                  //a null column value is left out of the map, as if not parsed
                  if(valueAsObject == null)
                  {
                     continue;
                  }
                  String value;
                  if(valueAsObject instanceof Date)
                  {
                     // Dates become a 14-digit text, year first, with the hour on a 24-hour clock.
                     DateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                     value = simpleDateFormat.format(valueAsObject);
                  }
                  else
                  {
                     // Any exception here stops the loop; the columns already added are still
                     // returned.
                     value = valueAsObject.toString();
                  }
                  
                  gs1FieldsVals.put(fieldId, value);
                  
               }
            }
         }
      }
      //if any exceptions, it chooses to do nothing except continue on
      catch (Exception e) {}
      
      
      return gs1FieldsVals;
   }
   
   /**
    * Rebuilds the fields member with every IEntryField in the container, in ascending tab order.
    * Each entry field must also be an AInteractiveWidget, or the cast throws.
    */
   private List<CFieldData> getFormFields(IContainer container)  
   {
      List<IWidget> lstContents = container.getLstOfWidgets();
      fields = new ArrayList<CFieldData>();
      
      //Iterate the widgets of an IContainer
      Iterator<IWidget> it = lstContents.iterator();
      while(it.hasNext())
      {
         IWidget curWidget = it.next();
         if (curWidget instanceof IEntryField)
         {
            //create fdField
            IEntryField formField = (IEntryField) curWidget;
            fdField = new CFieldData(formField,(AInteractiveWidget) curWidget);
            
            //add fdField to new list
            fields.add(fdField);
            
         }
      }
      
      //sorts all field data objects in fields array by tab
      Collections.sort(fields,new Comparator<CFieldData>(){
         @Override
         public int compare(CFieldData field1, CFieldData field2) {
            // Ascending tab order, e.g. tabs 3, 1, 2 sort to 1, 2, 3. Equal tabs keep widget order
            // because Collections.sort is stable.
            return (field1.getTab() - field2.getTab());
         }
      });
      
      //returns list
      return fields;
   } 
   
   /**
    * Fills the enabled, visible GS1 fields from parsedMap, validates them and chooses focus. When
    * the previous form on the stack is PICKUP_A, it is handled before the current form. Returns
    * false as soon as a form other than IDENTIFY_PART has such a field with no parsed value and no
    * text; otherwise true.
    */
   public boolean continueGs1(IForm curForm, IContainer curContainer, Boolean isFromPBentry) 
      throws XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XMissingObject, NullPointerException, ClassNotFoundException, MocaException 
   {
      
      List<CFieldData> formFields = null;
      List<IForm> forms = new ArrayList<IForm>();
      String havingnull = "";
      
      curForm.getDisplay().setVariable("global.fromGs1ComponentInB", "0");
      curForm.getDisplay().setVariable("global.fromGs1Component", "0");

      if(curForm.getDisplay().getPreviousFormOnStack().getIdentifier()!= null && 
         curForm.getDisplay().getPreviousFormOnStack().getIdentifier().equals("PICKUP_A"))
      {
         forms.add(curForm.getDisplay().getPreviousFormOnStack());
         forms.add(curForm);
      }
      else
      {
         forms.add(curForm);
      }
      
      for(IForm form : forms)
      {
         //previous PICKUP_A form: switch to its container
         if( form.getIdentifier() != null && 
            form.getIdentifier().equals("PICKUP_A") && 
             (curForm.getIdentifier() == null || !curForm.getIdentifier().equals(form.getIdentifier())) && !isFromPBentry)
         {
            // Fields come from the container holding PICKUP_A.lodnum, and the previous form is
            // flagged with fromGs1ComponentInB = 1.
            IEntryField ef = form.getDisplay().getEntryField("PICKUP_A.lodnum");
            curContainer = ef.getContainer();
            curForm.getDisplay().getPreviousFormOnStack().getDisplay().setVariable("global.fromGs1ComponentInB", "1");
         }
         else
         {
            form.getDisplay().setVariable("global.fromGs1ComponentInB", "0");
         }
         formFields = getFormFields(curContainer);
         
         
         //loop through fields
         for(CFieldData fdField:formFields)
         {
               //Set the focus
               if(!"IDENTIFY_PART".equals(form.getIdentifier())) 
               {
                  if(fdField.getFormField().isEnabled() && !fdField.getFormField().isGs1Enabled())
                  {
                     // Tab 0 and 1 never take this focus. Only the first qualifying field does,
                     // because the flag is set at once.
                     if(fdField.getTab() > 1)
                     {
                        if(!alreadySetPickupA)
                        {
                           fdField.getFormField().setFocus();
                           lastNonGs1Value = fdField;
                           alreadySetPickupA = true;
                        }
                        if(!alreadySetPickupB && isFromPBentry)
                        {
                           fdField.getFormField().setFocus();
                           lastNonGs1Value = fdField;
                           alreadySetPickupB = true;
                        }
                     }
                  }
                  else if(fdField.getFormField().isEnabled() && fdField.getFormField().isGs1Enabled())
                  {
                     
                     // Fields are visited in tab order, so this ends as the matching field with
                     // the highest tab.
                     if(parsedMap.get(fdField.getFieldId()) == null)
                     {
                        lastNoGSValue = fdField;
                     }
                  }
               }
               else 
               {
                  if(fdField.getFormField().isEnabled() && fdField.getFormField().isGs1Enabled())
                  {
                     
                     // On IDENTIFY_PART, text the user already typed counts as a value.
                     if((parsedMap.get(fdField.getFieldId()) == null) && ((fdField.getFormField().getText().isEmpty())))
                     {
                        lastNoGSValue = fdField;
                     }
                  }
                  
               }
               
               //if field is enabled, visible and gs1 enabled and has a non-empty parsed value
               if(fdField.getFormField().isEnabled() && fdField.getFormField().isVisible() && 
                  fdField.getFormField().isGs1Enabled() && parsedMap.get(fdField.getFieldId()) != null
                  && (parsedMap.get(fdField.getFieldId()).length() > 0))
               {
                  
                  //for each action
                  for(IWidgetActionValidator action: fdField.getFormField().getWidgetActions())
                  {
                     
                     //sets the value to be the parsed map value with that field id
                     fdField.getFormField().setText(parsedMap.get(fdField.getFieldId()));
                     // The text is set before each action, so every validator sees the parsed
                     // value. A field with no widget actions is never written, and an empty parsed
                     // value is neither written nor cleared below.
                     if(!"IDENTIFY_PART".equals(form.getIdentifier())) 
                     {
                        //validate the field with this action
                        if(action.validate((IInteractiveWidget) fdField.getFormField()))  
                        {
                           
                           //if it was validated, set populated and lastGs1Value
                           fdField.setPopulated();
                           lastGs1Value = fdField;
                           
                           //if the form is pickup a, then refresh field
                           if( "PICKUP_A".equals(form.getIdentifier()) && form.getIdentifier().equals(curForm.getIdentifier()) )
                           {
                              // Refreshed only when PICKUP_A is the form on screen; a PICKUP_A
                              // behind the current form is not redrawn.
                              fdField.getFormField().refresh();
                           }
                        }  
                     }
                     else 
                     {
                        if( form.getIdentifier() != null && 
                           form.getIdentifier().equals("PICKUP_A") && 
                           (curForm.getIdentifier() == null || !curForm.getIdentifier().equals(form.getIdentifier())) )
                        {
                           form.getDisplay().setVariable("global.fromGs1Component", "1");
                           curForm.getDisplay().setVariable("global.fromGs1ComponentInB", "0");
                           curForm.getDisplay().setVariable("global.currentPageGs1", "1");
                           form.getDisplay().setVariable("PICKUP_A.ValidateFail", "1");
                           fdField.getFormField().refresh();
                           curForm.formReturn();
                        } 
                        else 
                        {
                           
                           fdField.getFormField().setFocus();
                           fdField.getFormField().refresh();
                           
                           // Any validator whose class name lacks "CDisplayItem" marks
                           // ValidateFail and turns off auto-accept, so the user must confirm the
                           // value.
                           String actionClassName = action.getClass().toString();     // Convert the class of the action to a string
                           
                           if(!actionClassName.contains("CDisplayItem")) 
                           {
                              form.getDisplay().setVariable("PICKUP_A.ValidateFail", "1");
                              fdField.getFormField().setAutoAccept(false); 
                           }
                        }
                     }
                  }
               }
               else
               {
                  if(fdField.getFormField().isEnabled() && fdField.getFormField().isVisible() && 
                     fdField.getFormField().isGs1Enabled() && parsedMap.get(fdField.getFieldId()) == null
                     && (fdField.getFormField().getText().isEmpty()))
                  {
                     fdField.getFormField().clear();
                     havingnull = "1";
                  }
               } 
            }
            // Forms later in the list are skipped once one has an unfilled field. Focus is set and
            // saved state cleared before returning.
            if(havingnull.equals("1") && !"IDENTIFY_PART".equals(form.getIdentifier())) 
            {
               setFocus(isFromPBentry);
               clearValues();
               return false;
            }     
         }
         //set focus and reset the saved values
         if(!"IDENTIFY_PART".equals(curForm.getIdentifier())) 
         {
            setFocus(isFromPBentry);
            clearValues();
         }
         return true;
      }
   
   
   //clear all saved values
   public void clearValues()
   {
      lastNoGSValue = null;
      lastGs1Value = null;
      lastNonGs1Value = null;
      alreadySetPickupA=false;
      alreadySetPickupB=false;
   }
   
   //set focus based on field positioning
   public void setFocus(boolean isFromPBentry)
   {
      // Falls back to lastGs1Value, when set, if no field was left unfilled and no non-GS1 field took focus.
      if(!alreadySetPickupA && (lastNoGSValue == null ) && lastGs1Value != null)
      {
         lastGs1Value.getFormField().setFocus();
      }
      if(!alreadySetPickupB && (lastNoGSValue == null) && isFromPBentry && lastGs1Value != null)
      {
         lastGs1Value.getFormField().setFocus();
      }
      
      //if last no gs1 value is not null
      if(lastNoGSValue != null)
      {
         //if there are non-gs1 elements on the screen
         if(lastNonGs1Value != null)
         {
            //if last no gs1 is less than the last non gs1 tab
            if(lastNoGSValue.getTab() < lastNonGs1Value.getTab())
            {
               //set focus on no gs value
               lastNoGSValue.getFormField().setFocus();
            }
            //if last no gs1 is greater than the last non gs1 tab
            else if(lastNoGSValue.getTab() > lastNonGs1Value.getTab())
            {
               //set focus on non gs1 value
               lastNonGs1Value.getFormField().setFocus();
            }
            //if last no gs1 is equal to the last non gs1 tab
            else
            {
            //set focus on no gs1 value
               lastNoGSValue.getFormField().setFocus();
            }
         }
         //if there are no non gs1 elements on the screen
         //we can just set focus on no gsvalue
         else
         {
            lastNoGSValue.getFormField().setFocus();
            
         }
      }
   }

   public boolean isNothing()
   {
      return nothing;
      
   }
   
   public HashMap<String,String> getParsedMap()
   {
      return parsedMap;
   }
   
   /**
    * Replaces only this object's map; the session's rwoBarcodeFields and the nothing flag keep
    * their earlier values.
    */
   public void setParsedMap(HashMap<String,String> parsedMap)
   {
      this.parsedMap = parsedMap;
   }
  
}

package com.belberen.wmd.mtfutil.gs1;

import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.terminal.presentation.AInteractiveWidget;

/**
 * Snapshot of one entry field. The id and tab index are read once at construction. The populated
 * flag starts false and only ever becomes true.
 */
class CFieldData
{
   private String fieldId;
   private Boolean populated;
   private int tab; 
   private AInteractiveWidget curWidget;
   
   private IEntryField formField;

   //constructor
   protected CFieldData(IEntryField formField, AInteractiveWidget curWidget)
   {
      this.formField = formField;
      this.curWidget = curWidget;
      this.fieldId = this.formField.getUniqueId();
      // The tab index is copied here, so later tab order changes on the widget are not seen by
      // sorting.
      this.tab = curWidget.getTabIndex();
      this.populated = false;
      this.formField = formField;
   }
   
   //sets populated boolean for that field
   public void setPopulated()
   {
      populated = true;
   }
   public boolean isPopulated()
   {
      return populated;
   }
   //returns the tab of that field
   public int getTab()
   {
      return tab;
   }
   //returns id of that field
   public String getFieldId()
   {
      return fieldId;
   }
   //returns the form field object
   public IEntryField getFormField()
   {
      return formField;
   }

}

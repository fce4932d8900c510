/*
 * Holds one inventory attribute's display settings. The field id and the visible, enabled and
 * each-page flags come from the constructor. The page number and row are filled in later by
 * pagination and read back when the widgets are laid out.
 */
package com.belberen.wmd.udia;

public class InventoryAttribute
{
   private String _fieldId;
   private boolean _isVisible;
   private boolean _isEnabled;
   /**
    * When true, the attribute is left to the form's own definition and gets no computed page or
    * row.
    */
   private boolean _isDisplayedOnEachFormPage;
   /**
    * Page number and row stay 0 until they are assigned. Page 0 matches no real page, so such an
    * attribute is never shown by the paging code.
    */
   private int _formPageNumber;
   private int _row;

   public InventoryAttribute(String fieldId, boolean isVisible, boolean isEnabled, boolean isDisplayedOnEachFormPage)
   {
      this._fieldId = fieldId;
      this._isVisible = isVisible;
      this._isEnabled = isEnabled;
      this._isDisplayedOnEachFormPage = isDisplayedOnEachFormPage;
   }

   public void setFieldId(String fieldId)
   {
      this._fieldId = fieldId;
   }

   public String getFieldId()
   {
      return _fieldId;
   }

   public void setVisible(boolean isVisible)
   {
      this._isVisible = isVisible;
   }

   public boolean isVisible()
   {
      return _isVisible;
   }

   public void setEnabled(boolean isEnabled)
   {
      this._isEnabled = isEnabled;
   }

   public boolean isEnabled()
   {
      return _isEnabled;
   }

   public void setDisplayedOnEachFormPage(boolean isDisplayedOnEachFormPage)
   {
      this._isDisplayedOnEachFormPage = isDisplayedOnEachFormPage;
   }

   public boolean isDisplayedOnEachFormPage()
   {
      return _isDisplayedOnEachFormPage;
   }

   public void setFormPageNumber(int pageNumber)
   {
      this._formPageNumber = pageNumber;
   }

   public int getFormPageNumber()
   {
      return _formPageNumber;
   }

   public void setRow(int row)
   {
      this._row = row;
   }

   public int getRow()
   {
      return _row;
   }
}

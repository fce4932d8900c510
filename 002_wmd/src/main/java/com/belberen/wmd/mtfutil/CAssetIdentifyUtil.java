package com.belberen.wmd.mtfutil;

import java.util.HashMap;

public class CAssetIdentifyUtil
{
   /*
    * Stores the lodnum and asset_id for each slot of the current list
    */
   private static HashMap<String, SlotLodnumAndAssetId> assetSlotAndType = null;

   /*
    * The list id the stored slot data belongs to
    */
   private static String lastListId = null;

   private static synchronized void clear() {
      // Clear out all of the data stored in the MAP
      if (assetSlotAndType != null) {
         assetSlotAndType.clear();
         assetSlotAndType = null;
      }
   }

   /**
    * Stores the asset id and lodnum for a slot. Data stored for a different
    * list id is cleared first.
    * 
    * @param listId - the list id for the current move being executed.
    * @param asset_slot - the slot the data is stored for.
    * @param asset_id - the asset id for the slot.
    * @param lodnum - the lodnum for the slot.
    */
   public static synchronized void setSlotToId(String listId, String asset_slot,
         String asset_id, String lodnum) {

      // If the listId hasn't been set yet set it to the variables value
      if (lastListId == null) {
         lastListId = listId;
      }
      else if (!lastListId.equals(listId)) {
         CAssetIdentifyUtil.clear();
         lastListId = listId;
      }

      // Add the slot data to the MAP.
      if (assetSlotAndType == null) {
         assetSlotAndType = new HashMap<String, SlotLodnumAndAssetId>();
      }
      assetSlotAndType.put(asset_slot, new SlotLodnumAndAssetId(lodnum,
            asset_id));
   }

   /**
    * Get the lodnum that has been set for the slot.
    * 
    * @param listId - the list id for the current move being executed.
    * @param asset_slot - the slot to look up
    * @return Returns the lodnum stored for the slot, or null
    */
   public static synchronized String getSlotLodnum(String listId, String asset_slot) {
      if ((lastListId != null && !lastListId.equals(listId))
            || listId == null || listId.isEmpty()) {
         return null;
      }

      // Initialize the return String
      String lodnum = null;

      // If the MAP is initialized
      if (assetSlotAndType != null) {
         // Get the slot info
         SlotLodnumAndAssetId slotInfo = assetSlotAndType.get(asset_slot);

         // if that assets info is stored
         if (slotInfo != null) {
            // Get the lodnum
            lodnum = slotInfo.getLodNum();
         }
      }
      return lodnum;
   }

   /**
    * Get the asset id that has been set for the slot field, for use with an
    * asset.
    * 
    * @param listId - the list id for the current move being executed.
    * @param asset_slot - the slot to look up
    * @return Returns the asset id stored for the slot, or null
    */
   public static synchronized String getSlotAssetId(String listId, String asset_slot) {
      if ((lastListId != null && !lastListId.equals(listId))
            || listId == null || listId.isEmpty()) {
         return null;
      }

      // Initialize the return String
      String assetId = null;

      // If the MAP is initialized
      if (assetSlotAndType != null) {
         // Get the slot info
         SlotLodnumAndAssetId slotInfo = assetSlotAndType.get(asset_slot);

         // if that assets info is stored
         if (slotInfo != null) {
            // Get the asset id
            assetId = slotInfo.getToId();
         }
      }
      return assetId;
   }

   /** Holds the lodnum and asset id stored for a slot */
   private static class SlotLodnumAndAssetId
   {
      /** <b>lodnum</b> contains the lodnum */
      private String lodnum = null;

      /** <b>assetId</b> contains the to_id */
      private String assetId = null;

      /*
       * Initialize with the given lodnum and asset id
       */
      public SlotLodnumAndAssetId(String lod, String id) {
         lodnum = lod;
         assetId = id;
      }

      /** Returns the lodnum **/
      public String getLodNum() {
         return lodnum;
      }

      /** Returns the to id **/
      public String getToId() {
         return assetId;
      }
   }
}

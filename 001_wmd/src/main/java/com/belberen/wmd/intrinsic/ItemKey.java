/*
 * Immutable composite key of item number, item client id and warehouse id. Equality and hashing
 * cover all three fields and are null-safe, so two keys with nulls in the same places are equal.
 * It implements `Serializable` with a fixed `serialVersionUID` so serialized keys stay compatible.
 */
package com.belberen.wmd.intrinsic;

import java.io.Serializable;

/**
 * The key for the item cache.
 */
public class ItemKey implements Serializable {

	private static final long serialVersionUID = 7827639432663905430L;
	
	private final String _itemNumber;
	private final String _itemClientId;
	private final String _warehouseId;
	
	public ItemKey(String itemNumber, String itemClientId, String warehouseId) {
		_itemNumber = itemNumber;
		_itemClientId = itemClientId;
		_warehouseId = warehouseId;
	}
	
	public String getItemNumber() {
		return _itemNumber;
	}
	
	public String getItemClientId() {
		return _itemClientId;
	}
	
	public String getWarehouseId() {
		return _warehouseId;
	}
	
	/**
	 * Joins the three fields with "|", for example "P1|C1|W1"; a null field prints as "null".
	 */
	public String getPrintableKey() {
		return _itemNumber + "|" + _itemClientId + "|" + _warehouseId;
	}

	@Override
	public int hashCode() {
		// Combines the three field hashes with the usual multiply-by-31 pattern, counting a null
		// field as 0, so it agrees with `equals`.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_itemClientId == null) ? 0 : _itemClientId.hashCode());
		result = prime * result
				+ ((_itemNumber == null) ? 0 : _itemNumber.hashCode());
		result = prime * result
				+ ((_warehouseId == null) ? 0 : _warehouseId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Each field is compared null-safely in turn, and any mismatch returns false at once.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ItemKey))
			return false;
		ItemKey other = (ItemKey) obj;
		if (_itemClientId == null) {
			if (other._itemClientId != null)
				return false;
		} else if (!_itemClientId.equals(other._itemClientId))
			return false;
		if (_itemNumber == null) {
			if (other._itemNumber != null)
				return false;
		} else if (!_itemNumber.equals(other._itemNumber))
			return false;
		if (_warehouseId == null) {
			if (other._warehouseId != null)
				return false;
		} else if (!_warehouseId.equals(other._warehouseId))
			return false;
		return true;
	}
	
}

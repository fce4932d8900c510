/*
 * Identifies one wcs_mov_inv_map entry by warehouse, WCS, activity code and direction, set only in
 * the constructor. equals and hashCode use the same four fields and allow nulls, so the key works
 * in hash-based maps such as the shared cache. It is Serializable with a fixed serialVersionUID.
 */
package com.belberen.wmd.wcsint;

import java.io.Serializable;

public class WcsMovInvMapKey implements Serializable{
	private String _wh_id;
	private String _wcs_id;
	private String _actcod;
	private String _direction;

	public String getWhId() {
		return _wh_id;
	}
	public String getWcsId() {
		return _wcs_id;
	}
	public String getActcod() {
		return _actcod;
	}
	public String getDirection() {
		return _direction;
	}
	public WcsMovInvMapKey(String wh_id,String wcs_id,String actcod,String direction) {
		this._wh_id = wh_id;
		this._wcs_id = wcs_id;
		this._actcod = actcod;
		this._direction = direction;
	}
	private static final long serialVersionUID = 1L;
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Fields are folded in the order actcod, direction, wcs_id, wh_id with multiplier 31, and
		// a null field counts as 0; for example, all null gives 31^4 = 923521.
		result = prime * result
				+ ((_actcod == null) ? 0 : _actcod.hashCode());
		result = prime * result
				+ ((_direction == null) ? 0 : _direction.hashCode());
		result = prime * result + ((_wcs_id == null) ? 0 : _wcs_id.hashCode());
		result = prime * result + ((_wh_id == null) ? 0 : _wh_id.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WcsMovInvMapKey other = (WcsMovInvMapKey) obj;
		if (_actcod == null) {
			if (other._actcod != null)
				return false;
		} else if (!_actcod.equals(other._actcod))
			return false;
		if (_direction == null) {
			if (other._direction != null)
				return false;
		} else if (!_direction.equals(other._direction))
			return false;
		if (_wcs_id == null) {
			if (other._wcs_id != null)
				return false;
		} else if (!_wcs_id.equals(other._wcs_id))
			return false;
		if (_wh_id == null) {
			if (other._wh_id != null)
				return false;
		} else if (!_wh_id.equals(other._wh_id))
			return false;
		return true;
	}

}

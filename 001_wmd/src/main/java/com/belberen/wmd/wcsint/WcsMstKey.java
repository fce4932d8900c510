package com.belberen.wmd.wcsint;

import java.io.Serializable;
import java.util.Objects;

/**
 * Key of the WcsMstCache maps, compared by value over the warehouse and one code: a storage
 * location, an area code or a WCS id, depending on the map.
 */
public class WcsMstKey implements Serializable{
	private String _wh_id;
	private String _code;

	public WcsMstKey(String wh_id,String code) {
		this._wh_id = wh_id;
		this._code = code;
	}
	private static final long serialVersionUID = 1L;
	/**
	 * Must stay consistent with equals.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(_wh_id, _code);
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		WcsMstKey other = (WcsMstKey) obj;
		return Objects.equals(_wh_id, other._wh_id) && Objects.equals(_code, other._code);
	}

}

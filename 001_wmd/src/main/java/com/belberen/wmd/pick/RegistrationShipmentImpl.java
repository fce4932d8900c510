package com.belberen.wmd.pick;

import java.util.Formatter;
import java.util.Locale;

/**
 * Simple class to store data fetched from Unregister Pick query during
 * Registration command
 *
 */
public class RegistrationShipmentImpl implements RegistrationShipment
{
    public RegistrationShipmentImpl(String shipmentID)
    {
        _shipmentID = shipmentID;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj == null)
        {
            return false;
        }

        if (!(obj instanceof RegistrationShipmentImpl))
        {
            return false;
        }

        // An empty ID never equals another instance, not even one whose ID is also empty.
        if (_shipmentID != null && _shipmentID.isEmpty())
        {
            return false;
        }

        RegistrationShipmentImpl other = (RegistrationShipmentImpl) obj;
        if (other._shipmentID != null && other._shipmentID.isEmpty())
        {
            return false;
        }

        // When this ID is null, only another instance whose ID is also null counts as equal.
        if (_shipmentID == null ? other._shipmentID != null : !_shipmentID.equals(other._shipmentID))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        Class<?> cName = this.getClass();
        Formatter formatter = new Formatter(new StringBuilder(), Locale.US);
        String formattedString = formatter.format("Class:%s PK:[%s]",
                cName.getSimpleName(), _shipmentID).toString();

        return formattedString;
    }

    /**
     * A recommended hashCode function based on the primary key
     */
    @Override
    public int hashCode()
    {
        // The hash uses only the ID. Changing the ID of an instance already in a HashSet leaves it
        // filed under its old hash.
        return _shipmentID == null ? 0 : _shipmentID.hashCode();
    }

    @Override
    public String getShipmentID()
    {
        return _shipmentID;
    }

    @Override
    public void setShipmentID(String shipmentID)
    {
        _shipmentID = shipmentID;
    }

    private String _shipmentID = "";
}

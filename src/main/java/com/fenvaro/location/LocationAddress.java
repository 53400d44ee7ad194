/*
 * Wraps a location fix together with the Address geocoded from it, and exposes both through
 * getters.
 */
package com.fenvaro.location;

import android.location.Address;
import android.location.Location;

public class LocationAddress {

    public Location mLocation;
    public Address address;


    /**
     * The location is set at construction; the address is attached afterwards through setAddress.
     */
    public LocationAddress(Location location) {
        this.mLocation = location;
    }

    public void setAddressDetail(String s) {
    }

    public void setCityName(String locality) {
    }

    public Location getLocation() {
        return mLocation;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}

/*
 * Immutable holder for one meter's listing data as eight strings, assigned in the constructor and
 * exposed through getters with no validation or conversion.
 */
package com.galrotro.watco.utils.bin;

public class MeterListBin {

    private final String id, meterNumber, meterStatus, allottedDate, meterMake, pvrStatus, installationType, size;

    /**
     * Every parameter is a String in field order, so mixing up two of them still compiles; keep
     * the order when calling.
     */
    public MeterListBin(String id, String meterNumber, String meterStatus, String allottedDate, String meterMake, String pvrStatus, String installationType, String size) {
        this.id = id;
        this.meterNumber = meterNumber;
        this.meterStatus = meterStatus;
        this.allottedDate = allottedDate;
        this.meterMake = meterMake;
        this.pvrStatus = pvrStatus;
        this.installationType = installationType;
        this.size = size;

    }

    public String getMeterNumber() {
        return meterNumber;
    }

    public String getId() {
        return id;
    }

    public String getSize() {
        return size;
    }

    public String getMeterStatus() {
        return meterStatus;
    }

    /**
     * The date stays plain text, so no parsing or format check happens here.
     */
    public String getAllottedDate() {
        return allottedDate;
    }

    public String getMeterMake() {
        return meterMake;
    }

    public String getPvrStatus() {
        return pvrStatus;
    }

    public String getInstallationType() {
        return installationType;
    }


}

/*
 * Immutable record of one consumer's details as eleven strings, set once in the constructor and
 * read back through getters; nothing is validated, so any field may be null or empty.
 */
package com.galrotro.watco.utils.bin;

public class ConsumerDetailsBin {

    private final String id, consumerNumber, meterNumber, plotOwnerName, address, plotLocation, buildingNumber, wardNumber, buildingCategory, mobileNumber, aadhaarNumber;

    /**
     * Arguments follow the field order; swapping two adjacent String arguments still compiles, so
     * callers must keep this order.
     */
    public ConsumerDetailsBin(String id, String consumerNumber, String meterNumber, String plotOwnerName, String address, String plotLocation, String buildingNumber, String wardNumber, String buildingCategory, String mobileNumber, String aadhaarNumber) {
        this.id = id;
        this.consumerNumber = consumerNumber;
        this.meterNumber = meterNumber;
        this.plotOwnerName = plotOwnerName;
        this.address = address;
        this.plotLocation = plotLocation;
        this.buildingNumber = buildingNumber;
        this.wardNumber = wardNumber;
        this.buildingCategory = buildingCategory;
        this.mobileNumber = mobileNumber;
        this.aadhaarNumber = aadhaarNumber;
    }

    /**
     * Returns the id field; the getter name differs from the field name.
     */
    public String getCid() {
        return id;
    }

    public String getConsumerNumber() {
        return consumerNumber;
    }
    public String getMeterNumber() {
        return meterNumber;
    }

    public String getPlotOwnerName() {
        return plotOwnerName;
    }

    public String getAddress() {
        return address;
    }

    public String getPlotLocation() {
        return plotLocation;
    }

    public String getBuildingNumber() {
        return buildingNumber;
    }

    /**
     * Ward and building numbers are strings, so leading zeros or letters are kept unchanged.
     */
    public String getWardNumber() {
        return wardNumber;
    }

    public String getBuildingCategory() {
        return buildingCategory;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getAadhaarNumber() {
        return aadhaarNumber;
    }
}

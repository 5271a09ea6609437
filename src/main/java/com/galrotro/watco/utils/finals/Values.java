/*
 * Shared constants: string keys, request codes, the runtime permission list, two table names with
 * their column names, and the field labels of three data forms. Interface fields are implicitly
 * public static final, so classes can use them by static import or by implementing the interface.
 */
package com.galrotro.watco.utils.finals;

import android.Manifest;

public interface Values {

    /**
     * Each key's value equals its name, so two keys never collide as long as their names differ.
     */
    String TOKEN = "TOKEN";
    String USER_NAME = "USER_NAME";
    String USER_IMAGE = "USER_IMAGE";
    String UTILIZATION_COUNT = "UTILIZATION_COUNT";
    String ALLOCATION_COUNT = "ALLOCATION_COUNT";
    String IS_LOGIN = "IS_LOGIN";
    String IS_GET_DIVISION_LIST = "IS_GET_DIVISION_LIST";
    String DIVISION_ID = "DIVISION_ID";
    String DIVISION_NAME = "DIVISION_NAME";
    String IS_GET_SUB_DIVISION_LIST = "IS_GET_SUB_DIVISION_LIST";
    String IS_GET_SECTION_LIST = "IS_GET_SECTION_LIST";
    String IS_GET_CONSUMER_LIST = "IS_GET_CONSUMER_LIST";
    String IS_GET_METER_LIST = "IS_GET_METER_LIST";
    String IS_GET_METER_SEARCH = "IS_GET_METER_SEARCH";
    String SEARCH_COMMAND = "SEARCH_COMMAND";
    String SEARCH_RESULT = "SEARCH_RESULT";
    String IS_LIST_OF_AREA = "IS_LIST_OF_AREA";
    /**
     * Unlike the keys around it, this is a relative directory path that starts and ends with a
     * slash, so it can be appended to a base directory without adding separators.
     */
    String IMAGE_FILE_PATH = "/.cached_date/img/";
    String IMAGE_FILE_PATH_1 = "IMAGE_FILE_PATH_1";
    String IMAGE_FILE_PATH_2 = "IMAGE_FILE_PATH_2";
    /**
     * Request codes 10001 to 10006 are all distinct, so a result callback can tell them apart.
     */
    int PERMISSION_ALL = 10001;
    int SEARCH_CONSUMER_BY_ID = 10002;
    int SEARCH_CONSUMER_BY_NAME = 10003;
    int SEARCH_METER = 10004;
    int SEARCH_EXISTING_METER = 10005;
    int SEARCH_CONSUMER_BY_MOB = 10006;
    /**
     * GPSUtils passes this to startResolutionForResult, so the result of the GPS settings dialog
     * returns with code 104.
     */
    int GPS_REQUEST = 104;

    String ADD_CONSUMER = "ADD_CONSUMER";
    String NEW_INSTALLATION = "NEW_INSTALLATION";
    String METER_REPLACEMENT_INSTALLATION = "METER_REPLACEMENT_INSTALLATION";
    String DATA_SET_TYPE = "DATA_SET_TYPE";

    /**
     * Dangerous permissions that must be granted at runtime on Android 6.0 and later, grouped so
     * that one request covers both location and both storage permissions.
     */
    String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE

    };



    String SIGNATURE_TABLE = "SIGNATURE_TABLE";
    String IMAGE_PROOF_TABLE = "IMAGE_PROOF_TABLE";
    /**
     * Column names by position: index 0 is the ID and index 1 the stored data, as the trailing
     * comments mark.
     */
    String[] SIGNATURE_TABLE_FIELD = new String[]{
            "ID",  //0
            "SIGNATURE",    //1
    };
    String[] IMAGE_PROOF_TABLE_FIELD = new String[]{
            "ID",  //0
            "IMAGE",    //1
    };

    /**
     * Labels for the new-installation form, 32 entries numbered 0 to 31; entries 0 to 14 match the
     * other two arrays exactly, and latitude and longitude are the last two. Inserting a label
     * shifts every later index.
     */
    String[] DATA_NEW_INSTALLATION = new String[]{
            "Date",  //0
            "Division",    //1
            "Sub-Division",    //2
            "Section",    //3
            "Consumer number",    //4
            "Name of plot owner",    //5
            "S/o/W/o",    //6
            "Address",    //7
            "Number & location of plot",    //8
            "Holding number of building",    //9
            "Ward number",    //10
            "Category of building",    //11
            "Mobile number",    //12
            "Aadhaar number", //13
            "Consumer number(As per field)", //14
            "Connection type", //15
            "Present connection type", //16
            "Whether provision of O.H. Tank is existing", //17
            "Date of installation", //18
            "PVR Number", //19
            "Meter Make", //20
            "Size", //21
            "Meter serial number", //22
            "Reading", //23
            "UPVC pipe length", //24
            "Union installed", //25
            "Ball valve installed", //26
            "Two numbers of FTA installed", // 27
            "NRV used", //28
            "Remarks", //29
            "Latitude", //30
            "Longitude", //31
    };

    /**
     * The replacement form has 34 entries, 0 to 33; its first 18 (0 to 17) match the
     * new-installation array, followed by the old meter serial number, the removal reason and the
     * old reading, so Meter Make sits at 24 here but at 20 in the new-installation array.
     */
    String[] DATA_METER_REPLACEMENT_INSTALLATION = new String[]{
            "Date",  //0
            "Division",    //1
            "Sub-Division",    //2
            "Section",    //3
            "Consumer number",    //4
            "Name of plot owner",    //5
            "S/o/W/o",    //6
            "Address",    //7
            "Number & location of plot",    //8
            "Holding number of building",    //9
            "Ward number",    //10
            "Category of building",    //11
            "Mobile number",    //12
            "Aadhaar number", //13
            "Consumer number(As per field)", //14
            "Connection type", //15
            "Present connection type", //16
            "Whether provision of O.H. Tank is existing", //17
            "Existing Meter Serial Number", //18
            "Reason of Removal", //19
            "Date of Replacement", //20
            "PVR Number", //21
            "Reading of Old Meter", //22
            "Meter Serial Number", //23
            "Meter Make", //24
            "Size", //25
            "UPVC pipe length", //26
            "Union installed", //27
            "Ball valve installed", //28
            "Two numbers of FTA installed", // 29
            "NRV used", //30
            "Remarks", //31
            "Latitude", //32
            "Longitude", //33
    };

    /**
     * Exactly the 15-entry prefix shared with both installation arrays, ending with the field
     * consumer number at index 14.
     */
    String[] DATA_ADD_CONSUMER = new String[]{
            "Date",  //0
            "Division",    //1
            "Sub-Division",    //2
            "Section",    //3
            "Consumer number",    //4
            "Name of plot owner",    //5
            "S/o/W/o",    //6
            "Address",    //7
            "Number & location of plot",    //8
            "Holding number of building",    //9
            "Ward number",    //10
            "Category of building",    //11
            "Mobile number",    //12
            "Aadhaar number", //13
            "Consumer number(As per field)", //14
    };


}

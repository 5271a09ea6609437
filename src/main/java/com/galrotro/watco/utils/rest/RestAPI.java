package com.galrotro.watco.utils.rest;

/**
 * Interface fields are implicitly public static final. CORE is read from the system property
 * "watco.api" when the interface is first used, so the endpoints are not compile-time constants.
 */
public interface RestAPI {
    String CORE = System.getProperty("watco.api", "https://app.example/index.php/mobile_api/");
    /**
     * Every endpoint below is USER plus a method name. USER's trailing slash is what separates the
     * two parts.
     */
    String USER = CORE + "user/";


//    user

    String LOGIN = USER + "login";
    String LOGOUT = USER + "logout";
    String GET_CONSUMER_LIST = USER + "getConsumerList";
    String GET_CONSUMER_DETAILS = USER + "getConsumerDetails";
    String UPLOAD_FILE = USER + "uploadFile";
    String GET_SECTION_LIST = USER + "getSectionList";
    String GET_SUB_DIVISION_LIST = USER + "getSubDivisionList";
    String ADD_CONSUMER = USER + "addConsumer";
    String GENERATE_CONSUMER_NUMBER = USER + "generateConsumerNumber";
    String GET_METER_LIST = USER + "getMeterList";
    String GET_METER_DETAILS = USER + "getMeterDetails";
    String GET_METER_SEARCH = USER + "getMeterSearch";
    String REPLACEMENT_DETAILS = USER + "getReplacementDetails";
    String NEW_INSTALLATION_DETAILS = USER + "getNewInstallationDetails";
    String SAVE_METER_REPLACEMENT_DETAILS = USER + "saveMeterReplaceDetails";
    String SAVE_TICKET = USER + "saveTicketDetails";
    String SAVE_PVR_DETAILS = USER + "savePVRDetails";
    String SAVE_METER_INSTALLATION_DETAILS = USER + "saveMeterInstallationDetails";


}

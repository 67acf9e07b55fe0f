/*
 * Builds every call address by appending a path to BASE_URL. The constants are set once, when the
 * class is first loaded, so setting the system property after that changes nothing; it must be set
 * before anything reads ApiConfig. If the property is unset, a fixed default is used.
 */
package com.nordevan.dean.util;

/**
 * Addresses of the school server's calls.
 */
public class ApiConfig {
    // the school server's address, a setting (system property "school.server")
    public static final String BASE_URL = System.getProperty("school.server", "http://localhost:8088/");

    /**
     * BASE_URL needs its trailing slash because each path is appended without one; a base without
     * the final slash would run the port and path together.
     */
    public static final String loginUrl = BASE_URL + "login";
    public static final String classesUrl = BASE_URL + "classes";
    public static final String parentByClassUrl = BASE_URL + "parentByClass";
    public static final String parentExpireUrl = BASE_URL + "parentExpire";
    public static final String orderUrl = BASE_URL + "order";
    public static final String parentActionUrl = BASE_URL + "parentAction";
    public static final String changeClassUrl = BASE_URL + "changeClass";
    public static final String checkListUrl = BASE_URL + "checkList";
    public static final String setCheckUrl = BASE_URL + "setCheck";
    public static final String findParentUrl = BASE_URL + "findParent";
    public static final String addClassUrl = BASE_URL + "addClass";
    public static final String delClassUrl = BASE_URL + "delClass";
    public static final String classSetupUrl = BASE_URL + "classSetup";
    public static final String saveClassSetupUrl = BASE_URL + "saveClassSetup";
    public static final String copyTimesUrl = BASE_URL + "copyTimes";
    public static final String schoolCameraUrl = BASE_URL + "schoolCamera";
    public static final String historyListUrl = BASE_URL + "historyList";
    public static final String getSchoolUrl = BASE_URL + "getSchool";
    public static final String setSchoolUrl = BASE_URL + "setSchool";
}

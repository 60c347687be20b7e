/*
 * Holds string constants for lock and unlock name prefixes and suffixes, a not-found code, a
 * breakpoint size, attachment operation types and upload result codes.
 */
package com.talvifen.mPaaSDemo.launcher.constants;

public class FileConstants {

    public final static String LOCK_ = "lock_";

    public final static String UNLOCK_ = "unlock_";

    public final static String UNLOCK_RESULT = "UNLOCK RESULT";

    public final static String _LOCK = "_lock";

    public final static String _UNLOCK = "_unlock";

    public static final String FILE_NOT_FOUND = "404";

    /**
     * 1024 * 50 equals 51,200.
     */
    public static final int BREAKPOINT_FILESIZE = 1024 * 50;

    /**
     * Attachment operation types are the strings "0" to "3": download, upload, get URL and get
     * start size.
     */
    public static final String TYPE_ATTACHMENT_DOWNLOAD = "0";

    public static final String TYPE_ATTACHMENT_UPLOAD = "1";

    public static final String TYPE_ATTACHMENT_GET_URL = "2";

    public static final String TYPE_ATTACHMENT_GET_START_SIZE = "3";

    /**
     * Upload results are the strings "0" for success and "1" to "5" for the error cases below.
     */
    public static final String UPLOAD_SUCCESS = "0";

    public static final String UPLOAD_PARAMETER_ERROR = "1";

    public static final String UPLOAD_FILEID_ERROR = "2";

    public static final String UPLOAD_FILEID_UNEXIST = "3";

    public static final String UPLOAD_FILE_UN = "4";

    public static final String UPLOAD_OTHER_ERROR = "5";

}

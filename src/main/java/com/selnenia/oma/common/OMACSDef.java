/*
 * Holds shared constants and two mutable static settings: text for booleans, request parameter
 * names, XML and XSLT framing strings, access-right bit masks and user-right levels, command-log
 * event ids, status codes, log entry types, and cipher suite and certificate name strings. Most
 * event ids are a per-source base plus a small offset, and most bases are OMA_CMDLOG_EVENTID_LOW
 * plus a multiple of one hundred. All members are static. Only bMulti_tab_support and
 * strCookieName are non-final, so they are process-wide state that any caller can read or replace
 * at any time.
 */
package com.selnenia.oma.common;

public final class OMACSDef 
{
    /**
     * Lower-case literals, so a string comparison against them is case-sensitive as written.
     */
    public static final String       TRUE_STR             = "true";
    public static final String       FALSE_STR            = "false";
    
    /**
     * The two timer values are distinct sentinels, -1 and 0, so a caller can tell a cancelled
     * timer from an expired one by equality alone.
     */
    public static final int      CANCEL_TIMER             = -1;
    public static final int      EXPIRED_TIMER            = 0;
    
    // delimiter between name and value of a name/value pair
    public static final String NVPAIR_DELIMITER  = "=";

    /**
     * Parameter or attribute names kept as shared literals, so every reader and writer of these
     * values uses the same spelling.
     */
    public static final String OMACMD                            = "omacmd";
    public static final String OMAUSRMASK                        = "omausrmask";
    public static final String OMAUSRTRUEMASK                    = "omausrtruemask";
    public static final String OMAUSRINFO                        = "omausrinfo";

    /**
     * XML_DECL begins with this prefix, so a startsWith test with XML_IDENTIFYER matches any text
     * that opens with XML_DECL.
     */
    public static final String XML_IDENTIFYER    = "<?xml";
    /**
     * A complete XML declaration that names UTF-8, so bytes written after it must actually be
     * UTF-8 encoded.
     */
    public static final String XML_DECL                      = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    /**
     * Opening root element of an XSLT 1.0 stylesheet that binds the xsl prefix to the XSLT
     * namespace and the fo prefix to the XSL-FO namespace; it must be paired with XSL_TRAILER to
     * close the element.
     */
    public static final String XSL_HEADER                = "<xsl:stylesheet version=\"1.0\"" +
                                                                 " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"" +
                                                                 " xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">";
    /**
     * Closes the element opened by XSL_HEADER; text placed between the two forms the body of the
     * stylesheet.
     */
    public static final String XSL_TRAILER               = "</xsl:stylesheet>";

    /**
     * Each right is a single bit, so rights combine with | and are tested with &, and NONE (zero)
     * matches no bit test.
     */
    public static final int OMA_ACCESS_RIGHTS_NONE                                       = 0x00000000;
    public static final int OMA_ACCESS_RIGHTS_READ                                       = 0x00000001;
    public static final int OMA_ACCESS_RIGHTS_WRITE                                      = 0x00000002;
    public static final int OMA_ACCESS_RIGHTS_ADMIN                                      = 0x00000004;
    /**
     * A separate bit at 0x00040000, so neither OMA_ACCESS_RIGHTS_ADMIN nor any of the
     * OMA_USER_RIGHTS_* levels contains it; a check for this right only succeeds when the bit is
     * set on its own.
     */
    public static final int OMA_ACCESS_RIGHTS_TRUE_ADMIN                         = 0x00040000;
    // power user access rights: read and write
    public static final int OMA_ACCESS_RIGHTS_POWER_USER                         = (OMA_ACCESS_RIGHTS_READ | OMA_ACCESS_RIGHTS_WRITE);

    /**
     * Each level equals an OR of the access-right bits: 1 is READ (0x1), 3 is READ|WRITE (0x1|0x2,
     * the same value as OMA_ACCESS_RIGHTS_POWER_USER), and 7 is READ|WRITE|ADMIN (0x1|0x2|0x4). A
     * level can therefore be tested against a right with &.
     */
    public static final int OMA_USER_RIGHTS_NONE                                         = 0;
    public static final int OMA_USER_RIGHTS_USER                                         = 1;
    public static final int OMA_USER_RIGHTS_POWERUSER                            = 3;
    /**
     * For example, 7 & OMA_ACCESS_RIGHTS_WRITE gives 2, which is non-zero, while 1 &
     * OMA_ACCESS_RIGHTS_WRITE gives 0.
     */
    public static final int OMA_USER_RIGHTS_ADMIN                                        = 7;
        
    public static final String OMACS_DUMMY_USER      = "OMACSUser";
    
    
    // Command Logging related constants: range of event id's for command logging
    public static final int OMA_CMDLOG_EVENTID_LOW               =       5000;
    /**
     * Every id derived below stays inside this range: the lowest is 5302 and the highest is 6051
     * (session invalidated).
     */
    public static final int OMA_CMDLOG_EVENTID_HI                =       7000;

    public static final String OMA_CMDLOG_SOURCE_CSDA    = "CSDA";
    /**
     * Base 5000 + 300 = 5300, so OMA_CMDLOG_LOGOUT is 5302; offset 1 is not assigned here.
     */
    public static final int OMA_CMDLOG_CSDA_BASE                 = (OMA_CMDLOG_EVENTID_LOW + 300);
    public static final int OMA_CMDLOG_LOGOUT                    = (OMA_CMDLOG_CSDA_BASE + 2);

    public static final String OMA_CMDLOG_SOURCE_DRSDA   = "DRSDA";
    /**
     * Base 5400; the DRSDA ids below run through consecutive offsets 1 to 37, that is from 5401 to
     * 5437, with no gaps and no repeats.
     */
    public static final int OMA_CMDLOG_DRSDA_BASE                        = (OMA_CMDLOG_EVENTID_LOW + 400);
    /**
     * When adding an id, take the next unused offset after the last one (37) so that values stay
     * unique within the source.
     */
    public static final int OMA_CMDLOG_DRSDA_MODEM_DIAL_TYPE             = OMA_CMDLOG_DRSDA_BASE + 1;
    public static final int OMA_CMDLOG_DRSDA_MODEM_INIT_STRING   = OMA_CMDLOG_DRSDA_BASE + 2;
    public static final int OMA_CMDLOG_DRSDA_MODEM_BAUD_RATE             = OMA_CMDLOG_DRSDA_BASE + 3;
    public static final int OMA_CMDLOG_DRSDA_RHOST_FLOPPY_TFTP_ENABLE = OMA_CMDLOG_DRSDA_BASE + 4;
    public static final int OMA_CMDLOG_DRSDA_RHOST_FW_UPD_TFTP_ENABLE = OMA_CMDLOG_DRSDA_BASE + 5;
    public static final int OMA_CMDLOG_DRSDA_RHOST_FLOPPY_TFTP_IPADDR = OMA_CMDLOG_DRSDA_BASE + 6;
    public static final int OMA_CMDLOG_DRSDA_RHOST_FLOPPY_TFTP_IPPATH = OMA_CMDLOG_DRSDA_BASE + 7;
    public static final int OMA_CMDLOG_DRSDA_RHOST_FW_UPD_TFTP_IPADDR = OMA_CMDLOG_DRSDA_BASE + 8;
    public static final int OMA_CMDLOG_DRSDA_RHOST_FW_UPD_TFTP_IPPATH = OMA_CMDLOG_DRSDA_BASE + 9;
    public static final int OMA_CMDLOG_DRSDA_RHOST_SMTP_EMAIL_ENABLE  = OMA_CMDLOG_DRSDA_BASE + 10;
    public static final int OMA_CMDLOG_DRSDA_RHOST_SMTP_SRVR_IPADDRESS= OMA_CMDLOG_DRSDA_BASE + 11;
    /**
     * This entry and the next one lack the CMDLOG prefix but sit in the same sequence, at 5412 and
     * 5413.
     */
    public static final int OMA_DRSDA_NIC_ENABLE                                                                 = OMA_CMDLOG_DRSDA_BASE + 12;
    public static final int OMA_DRSDA_NIC_USE_DHCP                                                               = OMA_CMDLOG_DRSDA_BASE + 13;
    public static final int OMA_CMDLOG_DRSDA_NIC_IP_ADDRESS              = OMA_CMDLOG_DRSDA_BASE + 14;
    public static final int OMA_CMDLOG_DRSDA_NIC_SUBNET_MASK              = OMA_CMDLOG_DRSDA_BASE + 15;
    public static final int OMA_CMDLOG_DRSDA_NIC_GATEWAY                  = OMA_CMDLOG_DRSDA_BASE + 16;
    public static final int OMA_CMDLOG_DRSDA_DIAL_UP_BASE_IP_ADDRESS              = OMA_CMDLOG_DRSDA_BASE + 17;
    public static final int OMA_CMDLOG_DRSDA_DIAL_UP_DIAL_IN_ENABLE               = OMA_CMDLOG_DRSDA_BASE + 18;
    public static final int OMA_CMDLOG_DRSDA_DIAL_UP_DIAL_IN_DHCP_ENABLE  = OMA_CMDLOG_DRSDA_BASE + 19;
    public static final int OMA_CMDLOG_DRSDA_DIAL_UP_DIAL_IN_AUTH_TYPE    = OMA_CMDLOG_DRSDA_BASE + 20;
    public static final int OMA_CMDLOG_DRSDA_DEMAND_DIAL_OUT_USER_ADD             = OMA_CMDLOG_DRSDA_BASE + 21;
    public static final int OMA_CMDLOG_DRSDA_DEMAND_DIAL_OUT_USER_UPD             = OMA_CMDLOG_DRSDA_BASE + 22;
    public static final int OMA_CMDLOG_DRSDA_DEMAND_DIAL_OUT_USER_REMOVE  = OMA_CMDLOG_DRSDA_BASE + 23;
    public static final int OMA_CMDLOG_DRSDA_DIAL_IN_USER_ADD                             = OMA_CMDLOG_DRSDA_BASE + 24;
    public static final int OMA_CMDLOG_DRSDA_DIAL_IN_USER_UPD                             = OMA_CMDLOG_DRSDA_BASE + 25;
    public static final int OMA_CMDLOG_DRSDA_DIAL_IN_USER_REMOVE                  = OMA_CMDLOG_DRSDA_BASE + 26;
    public static final int OMA_CMDLOG_DRSDA_TRAP_DEST_ADD                                = OMA_CMDLOG_DRSDA_BASE + 27;
    public static final int OMA_CMDLOG_DRSDA_TRAP_DEST_UPD                                = OMA_CMDLOG_DRSDA_BASE + 28;
    public static final int OMA_CMDLOG_DRSDA_TRAP_DEST_REMOVE                             = OMA_CMDLOG_DRSDA_BASE + 29;
    public static final int OMA_CMDLOG_DRSDA_RSC_USER_ADD = OMA_CMDLOG_DRSDA_BASE + 30;
    public static final int OMA_CMDLOG_DRSDA_RSC_USER_UPD = OMA_CMDLOG_DRSDA_BASE + 31;
    public static final int OMA_CMDLOG_DRSDA_RSC_USER_REMOVE      = OMA_CMDLOG_DRSDA_BASE + 32;
    public static final int OMA_CMDLOG_DRSDA_USER_EMAIL_TEST                              = OMA_CMDLOG_DRSDA_BASE + 33;
    public static final int OMA_CMDLOG_DRSDA_USER_PAGE_ALPHA_TEST                 = OMA_CMDLOG_DRSDA_BASE + 34;
    public static final int OMA_CMDLOG_DRSDA_USER_NUMERIC_TEST                    = OMA_CMDLOG_DRSDA_BASE + 35;
    public static final int OMA_CMDLOG_DRSDA_TRAP_TEST                            = OMA_CMDLOG_DRSDA_BASE + 36;
    /**
     * The last DRSDA offset; 5437 is still below the STORAGEDA base of 5500.
     */
    public static final int OMA_CMDLOG_DRSDA_SOFT_RESET                   = OMA_CMDLOG_DRSDA_BASE + 37;
    
    public static final String OMA_CMDLOG_SOURCE_AMDA    = "AMDA";
    /**
     * The storage base is 5500 and no offsets are defined from it here. Its name differs from the
     * AMDA source string declared above it.
     */
    public static final int OMA_CMDLOG_STORAGEDA_BASE    = (OMA_CMDLOG_EVENTID_LOW + 500);
    
    public static final String OMA_CMDLOG_SOURCE_LUDA            = "LUDA";
    /**
     * Base 5600, giving DELETE 5601 through UPDATE_FAILED 5605.
     */
    public static final int OMA_CMDLOG_LUDA_BASE                         = (OMA_CMDLOG_EVENTID_LOW + 600);
    public static final int OMA_CMDLOG_DELETE                            = OMA_CMDLOG_LUDA_BASE + 1;
    public static final int OMA_CMDLOG_BIOS_UPDATE                       = OMA_CMDLOG_LUDA_BASE + 2;
    public static final int OMA_CMDLOG_UPDATE_OK                         = OMA_CMDLOG_LUDA_BASE + 3;
    public static final int OMA_CMDLOG_ESM_UPDATE                        = OMA_CMDLOG_LUDA_BASE + 4;
    public static final int OMA_CMDLOG_UPDATE_FAILED                     = OMA_CMDLOG_LUDA_BASE + 5;
    
    public static final String OMA_CMDLOG_SOURCE_OLDDA           = "OLDDA";
    /**
     * Base 5700; the ids below start at offset 2 (5702) and then run consecutively up to offset 45
     * (5745).
     */
    public static final int OMA_CMDLOG_OLDDA_BASE                        = (OMA_CMDLOG_EVENTID_LOW + 700);
    /**
     * Offset 1 (5701) is not assigned in this block.
     */
    public static final int OMA_CMDLOG_OLDDA_SUMMARY_REQUEST     = OMA_CMDLOG_OLDDA_BASE + 2;
    public static final int OMA_CMDLOG_OLDDA_APPSETTINGS_SET     = OMA_CMDLOG_OLDDA_BASE + 3;
    public static final int OMA_CMDLOG_OLDDA_APPSETTINGS_GET     = OMA_CMDLOG_OLDDA_BASE + 4;
    public static final int OMA_CMDLOG_OLDDA_ADVSETTINGS_SET     = OMA_CMDLOG_OLDDA_BASE + 5;
    public static final int OMA_CMDLOG_OLDDA_ADVSETTINGS_GET     = OMA_CMDLOG_OLDDA_BASE + 6;
    public static final int OMA_CMDLOG_OLDDA_HISTORYLOG_GET      = OMA_CMDLOG_OLDDA_BASE + 7;
    public static final int OMA_CMDLOG_OLDDA_DIFFHISTORY_GET     = OMA_CMDLOG_OLDDA_BASE + 8;
    public static final int OMA_CMDLOG_OLDDA_DIAGDIFF_GET                = OMA_CMDLOG_OLDDA_BASE + 9;
    public static final int OMA_CMDLOG_OLDDA_DIAGDIFF_SET                = OMA_CMDLOG_OLDDA_BASE + 10;
    public static final int OMA_CMDLOG_OLDDA_WELCOMEPAGE_GET     = OMA_CMDLOG_OLDDA_BASE + 11;
    public static final int OMA_CMDLOG_OLDDA_SESSIONLOG_GET      = OMA_CMDLOG_OLDDA_BASE + 12;
    public static final int OMA_CMDLOG_OLDDA_OVERALLPROGRESS_GET = OMA_CMDLOG_OLDDA_BASE + 13;
    public static final int OMA_CMDLOG_OLDDA_PROGRESS_GET        = OMA_CMDLOG_OLDDA_BASE + 14;
    public static final int OMA_CMDLOG_OLDDA_OVERALLUPDATEPROGRESS_SET = OMA_CMDLOG_OLDDA_BASE + 15;
    public static final int OMA_CMDLOG_OLDDA_OVERALLUPDATEPROGRESS_GET = OMA_CMDLOG_OLDDA_BASE + 16;
    public static final int OMA_CMDLOG_OLDDA_PROGRESS_ABORTED    = OMA_CMDLOG_OLDDA_BASE + 17;
    public static final int OMA_CMDLOG_OLDDA_PROGRESS_COMPLETED  = OMA_CMDLOG_OLDDA_BASE + 18;
    public static final int OMA_CMDLOG_OLDDA_RUN_DIAGS           = OMA_CMDLOG_OLDDA_BASE + 19;
    public static final int OMA_CMDLOG_OLDDA_RUN_DIAGS_NOTESTS   = OMA_CMDLOG_OLDDA_BASE + 20;
    public static final int OMA_CMDLOG_OLDDA_ADVANCED_SELECTED           = OMA_CMDLOG_OLDDA_BASE + 21;
    public static final int OMA_CMDLOG_OLDDA_VIEWBYDEVICE        = OMA_CMDLOG_OLDDA_BASE + 22;
    public static final int OMA_CMDLOG_OLDDA_VIEWBYTESTS     = OMA_CMDLOG_OLDDA_BASE + 23;
    public static final int OMA_CMDLOG_OLDDA_SELECTDEVICETESTS   = OMA_CMDLOG_OLDDA_BASE + 24;
    public static final int OMA_CMDLOG_OLDDA_SELECTION_FIRSTVISIT = OMA_CMDLOG_OLDDA_BASE + 25;
    public static final int OMA_CMDLOG_OLDDA_SCHEDULER_PAGE              = OMA_CMDLOG_OLDDA_BASE + 26;
    public static final int OMA_CMDLOG_OLDDA_REMOVE_SCHEDULE             = OMA_CMDLOG_OLDDA_BASE + 27;
    public static final int OMA_CMDLOG_OLDDA_NOTHING_SCHEDULE_TO_DELETE = OMA_CMDLOG_OLDDA_BASE + 28;
    public static final int OMA_CMDLOG_OLDDA_SCHEDULE_SUCCESS            = OMA_CMDLOG_OLDDA_BASE + 29;
    public static final int OMA_CMDLOG_OLDDA_RESULT_LOG_CLEARED          = OMA_CMDLOG_OLDDA_BASE + 30;
    public static final int OMA_CMDLOG_OLDDA_WELCOMEPAGE_SET_SYSTEM_ALERT        = OMA_CMDLOG_OLDDA_BASE + 31;
    public static final int OMA_CMDLOG_OLDDA_ABOUTINFO_REQUEST           = OMA_CMDLOG_OLDDA_BASE + 32;
    public static final int OMA_CMDLOG_OLDDA_SCHEDULER_RUN_STARTED          = OMA_CMDLOG_OLDDA_BASE + 33;
    public static final int OMA_CMDLOG_OLDDA_SCHEDULER_RUN_COMPLETED        = OMA_CMDLOG_OLDDA_BASE + 34;
    public static final int OMA_CMDLOG_OLDDA_CLI_DIAG_RUN_STARTED           = OMA_CMDLOG_OLDDA_BASE + 35;
    public static final int OMA_CMDLOG_OLDDA_CLI_DIAG_RUN_COMPLETED         = OMA_CMDLOG_OLDDA_BASE + 36;
    public static final int OMA_CMDLOG_OLDDA_SCHEDULER_RUN_FAILED           = OMA_CMDLOG_OLDDA_BASE + 37;
    public static final int OMA_CMDLOG_OLDDA_DIFFHISTORY_CLEAR              = OMA_CMDLOG_OLDDA_BASE + 38;
    public static final int OMA_CMDLOG_OLDDA_REENUMERATE                    = OMA_CMDLOG_OLDDA_BASE + 39;
    public static final int OMA_CMDLOG_OLDDA_REMOVEALL_SCHEDULED            = OMA_CMDLOG_OLDDA_BASE + 40;
    public static final int OMA_CMDLOG_OLDDA_CLEARCOMPLETED                 = OMA_CMDLOG_OLDDA_BASE + 41;
    public static final int OMA_CMDLOG_OLDDA_SUSPENDTEST                    = OMA_CMDLOG_OLDDA_BASE + 42;
    public static final int OMA_CMDLOG_OLDDA_STATUS_ABORTALL                = OMA_CMDLOG_OLDDA_BASE + 43;
    public static final int OMA_CMDLOG_OLDDA_SCHEDULER_FAILED               = OMA_CMDLOG_OLDDA_BASE + 44;
    public static final int OMA_CMDLOG_OLDDA_ENUMERATION_FAILURE            = OMA_CMDLOG_OLDDA_BASE + 45;
    
    public static final String OMA_CMDLOG_SOURCE_OMASERVER = "OMASERVER";
    /**
     * Base 5900, giving STARTED 5901, SHUTDOWN 5902 and USR_PREF 5903; SVR_PREF jumps to offset 10
     * (5910), leaving offsets 4 to 9 unassigned here.
     */
    public static final int OMA_CMDLOG_OMASERVER_BASE                    = (OMA_CMDLOG_EVENTID_LOW + 900);
    public static final int OMA_CMDLOG_OMASERVER_STARTED         = OMA_CMDLOG_OMASERVER_BASE + 1;
    public static final int OMA_CMDLOG_OMASERVER_SHUTDOWN                = OMA_CMDLOG_OMASERVER_BASE + 2;
    public static final int OMA_CMDLOG_OMASERVER_USR_PREF                = OMA_CMDLOG_OMASERVER_BASE + 3;
    public static final int OMA_CMDLOG_OMASERVER_SVR_PREF                = OMA_CMDLOG_OMASERVER_BASE + 10;

    public static final String OMA_CMDLOG_SOURCE_SESSIONMGMT = "SESSIONMGMT";
    /**
     * Base 5000 + 1050 = 6050, so SESSION_INVALIDATED is 6051, which lies above the X509 ids 6001
     * to 6008.
     */
    public static final int OMA_CMDLOG_SESSION_MGMT_BASE                 = (OMA_CMDLOG_EVENTID_LOW + 1050);
    public static final int OMA_CMDLOG_SESSION_INVALIDATED               = OMA_CMDLOG_SESSION_MGMT_BASE + 1;
    
    /**
     * Base 6000; the eight certificate outcomes take offsets 1 to 8, so they run from 6001 to
     * 6008.
     */
    public static final int OMA_CMDLOG_X509_BASE                                 = (OMA_CMDLOG_EVENTID_LOW + 1000);
    public static final int OMA_CMDLOG_X509_DELETE_SUCCESS               = OMA_CMDLOG_X509_BASE + 1;
    public static final int OMA_CMDLOG_X509_DELETE_FAILED                = OMA_CMDLOG_X509_BASE + 2;
    public static final int OMA_CMDLOG_X509_GENERATE_SUCCESS             = OMA_CMDLOG_X509_BASE + 3;
    public static final int OMA_CMDLOG_X509_GENERATE_FAILED              = OMA_CMDLOG_X509_BASE + 4;
    public static final int OMA_CMDLOG_X509_GENERATE_SUCCESS_MAKE_ACTIVE_SUCCESS         = OMA_CMDLOG_X509_BASE + 5;
    public static final int OMA_CMDLOG_X509_GENERATE_SUCCESS_MAKE_ACTIVE_FAILED          = OMA_CMDLOG_X509_BASE + 6;
    public static final int OMA_CMDLOG_X509_IMPORT_SUCCESS               = OMA_CMDLOG_X509_BASE + 7;
    public static final int OMA_CMDLOG_X509_IMPORT_FAILED                = OMA_CMDLOG_X509_BASE + 8;

    /**
     * A literal 5310 rather than a derived value; it equals OMA_CMDLOG_CSDA_BASE + 10, so the
     * three access ids 5311 to 5313 fall in the CSDA hundred but do not collide with LOGOUT at
     * 5302.
     */
    public static final int OMA_CMDLOG_ACCESS_BASE                  = 5310;
    public static final int OMA_CMDLOG_ACCESS_ADMINONLY             = OMA_CMDLOG_ACCESS_BASE + 1;
    public static final int OMA_CMDLOG_ACCESS_ADMIN_PWRUSR          = OMA_CMDLOG_ACCESS_BASE + 2;
    public static final int OMA_CMDLOG_ACCESS_ALL                   = OMA_CMDLOG_ACCESS_BASE + 3; 
    // OMA Definition of Status Codes

    public static final int OBJ_STATUS_OTHER                                                         = 0;    // status NotApplicable
    /**
     * Codes 0 to 6 form one scale; they are plain ordinals, not bits.
     */
    public static final int OBJ_STATUS_UNKNOWN                                                       = 1;    // Status Unknown
    public static final int OBJ_STATUS_OK                                                            = 2;    // Status OK
    public static final int OBJ_STATUS_NON_CRITICAL                                          = 3;    // Status Non-Critical
    public static final int OBJ_STATUS_CRITICAL                                                      = 4;    // Status Critical
    public static final int OBJ_STATUS_NON_RECOVERABLE                                       = 5;    // Status Non-Recoverable
    public static final int OBJ_STATUS_ABORTED                                               = 6;    // Status Aborted

    /**
     * This task-outcome scale, 0 to 4, overlaps the object-status scale numerically: for example,
     * SUCCEEDED and OBJ_STATUS_OK are both 2, but ABORTED is 1 while OBJ_STATUS_ABORTED is 6. A
     * value must therefore be read against the scale it came from.
     */
    public static final int FAILED = 0;
    public static final int ABORTED = 1;
    public static final int SUCCEEDED = 2;
    public static final int IN_PROGRESS = 3;
    public static final int SUSPENDED = 4;

    /**
     * SUCCESS is 0 and the next three types are single bits (0x1, 0x2, 0x4, 0x8), so a & test can
     * never detect SUCCESS.
     */
    public static final int OCSLOG_TYPE_SUCCESS = 0x0000;
    public static final int OCSLOG_TYPE_ERROR   = 0x0001;
    public static final int OCSLOG_TYPE_WARNING = 0x0002;
    public static final int OCSLOG_TYPE_INFORMATION = 0x0004;
    public static final int OCSLOG_TYPE_AUDIT_SUCCESS = 0x0008;
    /**
     * 0x000A is 8 + 2, so it sets the AUDIT_SUCCESS bit and the WARNING bit together; a bitwise
     * test for either of those types also matches this value, while an equality test does not.
     */
    public static final int OCSLOG_TYPE_AUDIT_FAILURE = 0x000A;
    
    /**
     * The file name and the application name are separate literals and are not joined here.
     */
    public static final String nohelpFileName = "nohelp";
    public static final String nohelpsAppName = "oma";
    
    // comma separated list of the supported cipher suites with 128 bit keys
    public static final String SUPPORTED_128_CIPHER_SUITES =
        "SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA,TLS_DHE_RSA_WITH_AES_128_CBC_SHA," +
        "SSL_RSA_WITH_3DES_EDE_CBC_SHA,TLS_RSA_WITH_AES_128_CBC_SHA,TLS_DHE_DSS_WITH_AES_128_CBC_SHA," +
        "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA";

	// OU and O values of the generated SSL certificate
	public static final String OMSA_GENERATED_CERT_OU = "saenterprisesoftwaredevelopment";
	/**
	 * The current OU value ends with this earlier value, so an endsWith test using this constant
	 * matches certificates carrying either OU.
	 */
	public static final String OMSA_GENERATED_CERT_OU_BEFORE = "enterprisesoftwaredevelopment";

	public static final String OMSA_GENERATED_CERT_O = "examplecorp";

	// should multi_tab support be active
    public static final String OMSA_MULTI_TAB_SUPPORT = "multi_tab_support";
    /**
     * Mutable and shared by the whole process; it stays false until some code assigns it, and
     * nothing here ties it to the OMSA_MULTI_TAB_SUPPORT key.
     */
    public static boolean bMulti_tab_support = false;
    
    // cookie name being used
    public static String strCookieName = null;
	/**
	 * Keys named alongside the multi-tab key; their values are held elsewhere, not in this class.
	 */
	public static final String OMSA_SERVLET_CHAINING = "servlet_chaining";
    public static final String OMSA_HTTP_ONLY = "httponly";

    /**
     * The loopback address as text, kept as a string so it can be compared directly with address
     * strings.
     */
    public static final String OMSA_DEFAULT_LOCALHOST_IP = "127.0.0.1";
    public static final String OMSA_DEFAULT_DELL_BRAND = "0";
}

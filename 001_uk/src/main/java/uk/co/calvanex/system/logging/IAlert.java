/*
 * Defines the integer alert codes for notification events, with MAX_ bounds that split the codes
 * into severity bands. A code belongs to the first band whose MAX_ value is not below it, so 2035
 * falls in the major band and 4013 in the OK band. The section headings group codes by intent, but
 * the bounds place a few of them elsewhere, as noted beside them. No value is used twice across
 * the interface. The nested class holds a separate small sequence for service level agreement
 * identification.
 */
package uk.co.calvanex.system.logging;

/**
 * Alert event codes. The MAX_ constants give the upper bound of each
 * severity range.
 */
public interface IAlert {

	/**
	 * The bands are contiguous and inclusive at the top: critical up to 1999, major 2000 to 2999,
	 * warning 3000 to 3999, OK 4000 to 4999, info 5000 to 5999 and system monitor 6000 to 9999.
	 */
	public static final int MAX_CRITICAL = 1999;
	public static final int MAX_MAJOR = 2999;
	public static final int MAX_WARNING = 3999;
	public static final int MAX_OK = 4999;
	public static final int MAX_INFO = 5999;
	public static final int MAX_SYSTEM_MONITOR = 9999;
	
	/**
	 * This value lies above MAX_SYSTEM_MONITOR, so it falls outside every band.
	 * NotificationAppender stores it as the event type when the text before '#' is absent or is
	 * not a number.
	 */
	public static final int EVENT_UNKNOWN 										= 10000;
	
	// General
	// Critical
	public static final int APPLICATION_INIT_FAILURE							=  1000;
	public static final int CACHE_BUILDER_UNABLE_TO_CREATE_FILE 				=  1006;
	
	// Major
	public static final int EXTENDED_OFFLINE 									=  2000;
	/**
	 * The major codes run consecutively from 2000 to 2049 with no gaps, so a new major code would
	 * take 2050.
	 */
	public static final int CACHE_BUILDER_UPDATE_DELIVERY_RECORD_STRUCTURE 		=  2001;
	public static final int CACHE_BUILDER_UNABLE_TO_FETCH_CACHE_VERSION			=  2002;
	public static final int CACHE_SERVICE_ERROR_REQUESTING_CACHE				=  2003;
	public static final int CHANGE_PROCESSOR_ERROR_PROCESSING_BATCH				=  2004;
	public static final int DATA_SOURCE_LISTENER_FAILED_TO_READ_QUEUE_MESSAGE	=  2005;
	public static final int DATA_SOURCE_LISTENER_QUEUE_ROLLBACK_ERROR			=  2006;
	public static final int DATA_SOURCE_LISTENER_REJECT_MESSAGE_ROLLBACK_ERROR	=  2007;
	public static final int DATA_SOURCE_LISTENER_PROCESS_EOB_MESSAGE_FAILED		=  2008;
	public static final int DATA_SOURCE_LISTENER_ROLLBACK_EOB_MESSAGE_FAILED	=  2009;
	public static final int DATA_SOURCE_LISTENER_EOP_TRIGERING_FAILED			=  2010;
	public static final int DATA_SOURCE_LISTENER_DUPLICATEFILE_REFERENCE			=  2011;
	public static final int DATA_SOURCE_LISTENER_NO_BATCH_RECORD					=  2012;
	public static final int DATA_SOURCE_LISTENER_INVALID_BATCH_STATUS			=  2013;
	public static final int DATA_SOURCE_LISTENER_BATCH_ALREADY_PROCESSED		=  2014;
	public static final int DATA_SOURCE_LISTENER_NO_BAD_BATCH_RECORD_CREATE		=  2015;
	public static final int DATA_SOURCE_LISTENER_NO_EOP_BAD_BATCH_RECORD 		=  2016;
	public static final int DATA_SOURCE_LISTENER_NO_EOP_BATCH_ALREADY_PROCESSED	=  2017;
	public static final int SERVER_DELIVERY_REJECTED_DELIVER_BAD_CACHE_VERSION	=  2018;
	public static final int XML1HANDLER_TXN_FAIL_PROCESSING_XML_DOC 			=  2019;
	public static final int CACHE_ADAPTER_IMPORT_FAILED 						=  2020;
	public static final int CACHE_ADAPTER_IMPORT_FAILED_APP_DATA_ERROR 			=  2021;
	public static final int CACHE_ADAPTER_VERSIONS_OUT_OF_STEP 					=  2022;
	public static final int CACHE_ADAPTER_CACHE_IMPORT_FAILED 					=  2023;
	public static final int CACHE_ADAPTER_CACHE_IMPORT_FAILED_VEXCEPTION 		=  2024;
	public static final int CACHE_ADAPTER_CACHE_IMPORT_FAILED_CACHE_CLEAR_ERROR	=  2025;
	public static final int CACHE_ADAPTER_CACHE_IMPORT_FAILED_PARSE_XML 		=  2026;
	public static final int CACHE_ADAPTER_CACHE_IMPORT_FAILED_FILE_READ_ERROR 	=  2027;
	public static final int CACHE_ADAPTER_CACHE_IMPORT_FAILED_CACHE_COMMIT_ERROR=  2028;
	public static final int CACHE_ADAPTER_CACHE_IMPORT_FAILED_FILE_NOT_FOUND	=  2029;
	public static final int DB2_CACHE_ADAPTER_CACHE_IMPORT_FAILED_SERVER_COMMIT	=  2030;
	public static final int DB2_CACHE_ADAPTER_CACHE_IMPORT_FAILED_FILE_NOT_FOUND=  2031;
	public static final int DB2_CACHE_ADAPTER_CACHE_IMPORT_FAILED_FILE_READ_ERROR=2032;
	public static final int DB2_CACHE_ADAPTER_CACHE_IMPORT_FAIL_EXCEPTIONS 		=  2033;
	public static final int TILL_DELIVERY_INTERFACE_COULD_NOT_APPLY_CACHE_DELTA =  2034;
	public static final int POSAPPINIT_USING_BASE_TXN_NUMBER 					=  2035;
	public static final int TXN_PUBLISH_DELETE_FILE_ERROR 						=  2036;
	public static final int TXN_PUBLISH_RENAME_FILE_ERROR 						=  2037;
	public static final int TXN_PROCESSOR_PUBLISH_ERROR 						=  2038;
	public static final int TXN_PROCESSOR_STATS 								=  2039;
	public static final int TRANSACTION_MDB_PROCESS_MESSAGE_ERROR 				=  2040;
	public static final int TRANSACTION_MDB_ROLLBACK_MESSAGE_ERROR 				=  2041;
	public static final int DDS_ROUTER_SEND_FAILED_TO_ADDRESS 					=  2042;
	public static final int QUEUE_READER_ERROR_PROCESSING_MESSAGE 				=  2043;
	public static final int QUEUE_READER_ERROR_ROLLBACK_MESSAGE 				=  2044;
	public static final int QUEUE_READER_BACK_STOP								=  2045;
	public static final int QUEUE_READER_SAVE_TO_DISK_FAIL 						=  2046;
	public static final int QUEUE_READER_SAVE_TO_FILE_WRITE_FAIL 				=  2047;
	public static final int TRANSACTION_LOG_MANAGER_EXCEPTION 					=  2048;
	public static final int CACHE_ADAPTER_COPY_CACHE_ERROR						=  2049;

	// Warning
	public static final int EFT_INIT_FAIL 										=  3000;
	public static final int EFT_START 											=  3001;
	public static final int EFT_MAX_RESPONSE_EXCEEDED 							=  3002;
	public static final int EFT_CARD_READER_OFFLINE 							=  3003;
	public static final int EFT_CARD_READER_ONLINE 								=  3004;
	/**
	 * Codes 3005 to 3010 are not used, so the warning codes are not consecutive.
	 */
	public static final int EFT_CARD_AUTH_TRANS_CONFIRM_FAILED 					=  3011;
	public static final int EFT_CARD_AUTH_TRANS_REVERSAL_FAILED 				=  3012;
	public static final int EFT_SERVICE_FAIL 									=  3013;
	public static final int EFT_ILLEGAL_OP 										=  3014;
	/**
	 * These two sit under the warning heading, but by the MAX_ bounds 1004 and 1005 fall within
	 * the critical band, together with 1000 and 1006.
	 */
	public static final int ENCRYPTION_SERVICE_INIT_FAIL 						=  1004;
	public static final int ENCRYPTION_SERVICE_FAIL 							=  1005;
	
	// OK
	public static final int POS_OFFLINE											=  4000;
	/**
	 * Code 4001 is not used, so the OK band runs 4000 and then 4002 to 4016.
	 */
	public static final int PRINTER_ERROR 										=  4002;
	public static final int EFT_DEVICE_ERROR 									=  4003;
	public static final int SCANNER_ERROR 										=  4004;
	public static final int SLA_BREACH 											=  4005;
	public static final int CACHE_OUT_OF_DATE 									=  4006;
	public static final int CHANGE_PROCESSOR_WRITE_PROCESS_EXCEPTION_ENTRY		=  4007;
	public static final int DATA_SOURCE_LISTENER_REJECT_MESSAGE_ERROR			=  4008;
	public static final int DATA_SOURCE_LISTENER_WRITE_PROCESS_EXCEPTION		=  4009;
	public static final int XML1HANDLER_PARTIAL_XML_DOC_FAILURE 				=  4010;
	public static final int ESOCKET_CARD_AUTH_TRANS_CONFIRM_FAILED 				=  4011;
	public static final int ESOCKET_CARD_AUTH_TRANS_REVERSAL_FAILED 			=  4012;
	public static final int TXN_PUBLISH_POTENTIAL_DUPLICATE 					=  4013;
	public static final int TILL_MOVED_STORES 									=  4014;
	public static final int JAVAPOS_ERROR 										=  4015;
	public static final int ETOPUP_OFFLINE 										=  4016;
		
	// Info
	public static final int POS_ONLINE 											=  5000;

	/**
	 * Values from 7000 up exceed MAX_INFO (5999), so by the bounds these codes under the info
	 * heading fall in the system monitor band.
	 */
	public static final int APPLICATION_START 									=  7000;
	public static final int APPLICATION_END 									=  7001;
	public static final int CHECK_WEIGH_CANCELLED								=  7003;
	public static final int FORCE_STORE_OPEN 									=  7004;
	public static final int FORCE_STORE_CLOSED									=  7005;
	/**
	 * Both 8000 and 8001 fall in the system monitor band by number, whichever heading sits above
	 * them.
	 */
	public static final int DOCUMENT_PROCESSING 								=  8000;
	// System Monitor
	public static final int TRANSACTION_PROCESSOR_STATUS 						=  8001;
	
	// Cache Audit
	public static final int CHECKSUM_FAILURE_CARDPAYMENT                        =  6000;
	/**
	 * The checksum codes 6000 to 6002 lie in the system monitor band, which starts just above
	 * MAX_INFO.
	 */
	public static final int CHECKSUM_FAILURE_CHECKWEIGH                         =  6001;
	public static final int CHECKSUM_FAILURE_FUEL                               =  6002;
	
	// Extended codes for Service Level Agreement identification
    public class ExtendedCodes {

        /**
         * These are numbered from 1 in a sequence of their own. Read as alert codes they would
         * fall below 1000, where no alert is named, so they share no value with the codes above.
         */
        public static final int ADDRESS_LOOKUP_SLA                              = 1;
        public static final int TRANSACTION_RETRIEVAL_SLA              			= 2;
        public static final int APPLICATION_BOOTUP_SLA               			= 3;
    }
	
}

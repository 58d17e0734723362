/*
 * Integer status codes grouped as device, object, INI, general and XML results. The final class
 * holds only static constants. Failure is -1, success is 0, and device codes run from 1 to 20. The
 * other groups use hexadecimal values from 0x100 upward.
 */
package com.selnenia.oma.common;

final public class SMStatus {

	// device related
	static final public int SM_STATUS_UNSUCCESSFUL = -1;
	static final public int	SM_STATUS_SUCCESS = 0;
	static final public int SM_STATUS_CMD_NOT_IMPLEMENTED = 1;
	static final public int SM_STATUS_CMD_BAD = 2;
	static final public int SM_STATUS_TIMEOUT = 3;
	static final public int SM_STATUS_CANCELLED = 4;
	static final public int SM_STATUS_ABORT = 5;
	static final public int SM_STATUS_PENDING = 6;
	static final public int SM_STATUS_NO_SUCH_DEVICE = 7;
	static final public int SM_STATUS_DEVICE_BUSY = 8;
	static final public int SM_STATUS_DEVICE_BAD = 9;
	static final public int SM_STATUS_DEVICE_SPURIOUS_INTR = 10;
	static final public int SM_STATUS_RESOURCE_LOCKED = 11;
	static final public int SM_STATUS_INVALID_INDEX = 12;
	static final public int SM_STATUS_SMB_ERROR = 13;
	static final public int SM_STATUS_DATA_NOT_READY = 14;
	static final public int SM_STATUS_DATA_UNDERRUN = 15;
	static final public int SM_STATUS_DATA_OVERRUN = 16;
	static final public int SM_STATUS_DEVICE_NOT_READY = 17;
	static final public int SM_STATUS_DEVICE_EMPTY = 18;
	static final public int SM_STATUS_DEVICE_FULL = 19;
	static final public int SM_STATUS_DEVICE_ALREADY_EXISTS = 20;

	// Object related
	static final public int SM_STATUS_NO_SUCH_OBJECT = 0x100;
	static final public int SM_STATUS_OBJECT_BAD = 0x101;
	static final public int SM_STATUS_OBJECT_ALREADY_EXISTS = 0x102;

	// INI related
	static final public int SM_STATUS_NO_SUCH_INI = 0x104;
	static final public int SM_STATUS_INI_BAD = 0x105;
	static final public int SM_STATUS_INI_NO_SUCH_SECTION = 0x106;
	static final public int SM_STATUS_INI_NO_SUCH_KEY = 0x107;
	static final public int SM_STATUS_INI_VALUE_BAD = 0x108;

	// general
	static final public int SM_STATUS_RIGHTS_INSUFFICIENT = 0x10E;
	static final public int SM_STATUS_INVALID_PARAMETER = 0x10F;
	static final public int SM_STATUS_OUT_OF_MEMORY = 0x110;

	// XML related
	static final public int SM_STATUS_NO_SUCH_XML = 0x118;
	static final public int SM_STATUS_XML_BAD = 0x119;
	static final public int SM_STATUS_XML_NO_SUCH_NODE = 0x11A;
	static final public int SM_STATUS_XML_NODE_VALUE_BAD = 0x11B;
}

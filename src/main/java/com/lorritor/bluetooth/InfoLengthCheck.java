/*
 * Length check used by getInfoFrom. Bytes 1 and 2 of 0x00 and 0x1A give 26, so a 26-byte buffer is
 * complete, and any buffer shorter than three bytes is not.
 */
package com.lorritor.bluetooth;

/**
 * 检查数据包头中的长度字段是否与已接收的字节数一致。
 * 
 */
class InfoLengthCheck implements DataChecker {
	InfoLengthCheck(BtQuery btQuery) {
		this.btQuery = btQuery;
	}

	final BtQuery btQuery;

	/**
	 * 检查数据包头中的长度字段是否与已接收的字节数一致。
	 * 
	 * @param buffer
	 *            接收到的结果
	 * @return 已接收到一个完整的数据包
	 */
	@Override
	public boolean isComplete(byte[] buffer) {
		return (buffer.length >= 3 && (((buffer[1] << 8) & 0xFF00) | buffer[2]
				& 0xFF) == buffer.length);
	}
}

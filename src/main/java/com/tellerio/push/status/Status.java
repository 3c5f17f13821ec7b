/*
 * Immutable pair of a result code and a message; toString joins them with a colon, so code 0 with
 * "ok" gives "0:ok".
 */
package com.tellerio.push.status;

/**
 * 上传结果状态: 返回码和说明.
 */
public final class Status {

	private final int code;
	private final String msg;

	public Status(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public final int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return code + ":" + msg;
	}
}

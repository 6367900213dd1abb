/*
 * IOException for a bad letter; the wrapping constructor keeps only the message, not the cause.
 */
package com.cytelin.v21.dataDistribution.delivery;

import java.io.IOException;

public class InvalidLetterException extends IOException {
	public InvalidLetterException(Exception e) {
		super(e.getMessage());
	}
	public InvalidLetterException(String msg) {
		super(msg);
	}
}

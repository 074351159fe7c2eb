/*
 * Turns a throwable's stack trace into a String by printing it into an in-memory StringWriter.
 */
package com.evvotra.app.commons.encrypt;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionTrace {

	// 取异常的完整堆栈信息，供日志输出
	public static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}

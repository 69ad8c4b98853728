/*
 * Exception for calculation errors, carrying an error code from the ME_ constants plus an optional
 * detail text. Each code is an index into error, so codes and messages must stay in the same
 * order.
 */
package com.garsaria.math;

public class MathException extends Exception {
	public static final int ME_MATH_ERROR = 0;
	public static final int ME_STACK_OVER = 1;
	public static final int ME_INPUT_ERROR = 2;
	public static final int ME_OVER_FLOW = 3;
	public static final int ME_UNKNOW_ERROR = 4;
	public static final int ME_NO_INPUT = 5;
	public static final int ME_UNDEF_INS = 6;
	public static final int ME_SD_DATA_EMPTY = 7;
	public static final int ME_INS_UNDEFINE_FOR_NUMBER = 8;
	public static final int ME_INCOMPATIBLE_NUM = 9;
	public static final int ME_NUM_FORMAT_ERROR = 10;
	public static final int ME_NUM_CANNOT_TRANS_TODU = 11;
	public static final int ME_INVALIDATE_NUMBER = 12;
	public static final int ME_UNDEF_CONSTANT = 13;
	public static final int ME_UNDEF_VAR = 14;

	public int errorType;
	public String detail = "";

	/**
	 * Fifteen messages for codes 0 to 14; a code outside that range makes getError and
	 * printErrorDetail throw ArrayIndexOutOfBoundsException.
	 */
	public static final String[] error = { "数学错误", "堆栈溢出", "输入错误", "数据溢出",
			"未知错误", "无输入", "指令未定义", "统计数据为空", "该操作数没有这个指令", "不兼容的数据类型",
			"输入数据格式不正确", "不能转换成度分秒", "不合法的数据类型", "不存在该常数", "不存在的变量" };

	public MathException(int errorType) {
		super();
		this.errorType = errorType;
	}

	public String getError() {
		return error[errorType];
	}

	public int getErrorType() {
		return errorType;
	}

	public void printErrorDetail() {
		System.out.println("ERROR id=" + errorType + ": " + error[errorType]);
		// The first frame is where this exception was constructed, recorded when Throwable filled
		// in the stack trace.
		StackTraceElement se = getStackTrace()[0];
		System.out.println("at " + se.getFileName() + " line:"
				+ se.getLineNumber() + " method:" + se.getMethodName());
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return this.detail;
	}
}

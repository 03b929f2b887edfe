// Stand-in for the Nutanix client library: the result of a call and its error value.
package com.arcserve.nutanixmanager;

public class ErrorResponse<T> {
	private final T result;
	private final ErrorVal errorVal;

	public ErrorResponse(T result, ErrorType type, String errorMsg) {
		this.result = result;
		this.errorVal = new ErrorVal(type.getValue(), errorMsg);
	}

	public T getResult() { return result; }
	public ErrorVal getErrorVal() { return errorVal; }

	public static class ErrorVal {
		private final int errorID;
		private final String errorMsg;

		ErrorVal(int errorID, String errorMsg) {
			this.errorID = errorID;
			this.errorMsg = errorMsg;
		}

		public int getErrorID() { return errorID; }
		public String getErrorMsg() { return errorMsg; }
	}
}

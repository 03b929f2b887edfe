package com.ca.arcflash.instantvm;

/** An assured recovery test method. */
public class TestMethod {
	private long testMethod;

	public long getTestMethod() {
		return testMethod;
	}

	public void setTestMethod(long testMethod) {
		this.testMethod = testMethod;
	}
}

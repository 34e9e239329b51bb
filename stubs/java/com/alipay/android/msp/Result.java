// Stand-in for the Alipay pay helper Result: reads a pay answer "resultStatus={..};memo={..};result={..}".
package com.alipay.android.msp;

public class Result {

	private final String answer;
	public String resultStatus;
	public boolean isSignOk;

	public Result(String answer) {
		this.answer = answer;
	}

	/** Takes resultStatus; the answer counts as sound only if it has one. */
	public void parseResult() {
		for (String part : answer.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
		isSignOk = resultStatus != null;
	}
}

/*
 * Holds the stable and test base URLs as mutable static fields. DownloadTask and
 * CheckForUpdateTask append paths directly to getDataUrl(), so a value set here should end with a
 * slash.
 */
package com.meldaro.kids.journal.server;

public abstract class ServerUrls {

	/*
	 * URL for stable data
	 */
	private static String dataUrl = "http://primary.example/data/";

	/*
	 * URL for test data
	 */
	private static String testDataUrl = "http://staging.example/data/";

	public static String getDataUrl() {
		return dataUrl;
	}

	public static String getTestDataUrl() {
		return testDataUrl;
	}

	/**
	 * Changes the prefix for every later request process-wide. Requests already built keep their
	 * old URL.
	 */
	public static void setDataUrl(String dataUrl) {
		ServerUrls.dataUrl = dataUrl;
	}

	public static void setTestDataUrl(String testDataUrl) {
		ServerUrls.testDataUrl = testDataUrl;
	}

}

/*
 * Declares four private static fields, initialized to zero or empty strings, and no methods.
 */
package com.elralio.framework.utils.update;

public class HttpDataAnalysis {
	private static int sversion = 0;
	private static String apkUrl = "";
	private static String updateMsg = "";
	private static String version_string = "";

}

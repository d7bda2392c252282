/*
 * Stand-in for the Tencent QQ SDK's error report (the SDK is not served by any registry). The app
 * reads nothing of it, so it carries nothing.
 */
package com.tencent.tauth;

public class UiError {
}

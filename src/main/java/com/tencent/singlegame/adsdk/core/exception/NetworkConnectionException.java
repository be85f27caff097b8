package com.tencent.singlegame.adsdk.core.exception;

/**
 * 网络不可用。
 */
public class NetworkConnectionException extends Exception {
}

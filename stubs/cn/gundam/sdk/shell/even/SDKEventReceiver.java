package cn.gundam.sdk.shell.even;

/**
 * Stand-in for the UC game SDK (a sign-in and billing service that is not served here): the base of
 * an event receiver; UCGameSdk calls its methods marked with {@link Subscribe}.
 */
public abstract class SDKEventReceiver {
}

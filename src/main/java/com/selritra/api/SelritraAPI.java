/*
 * Every slot is one static field, so each setter replaces the previous object for the whole
 * process, and each getter returns null until its setter has run. IxbetroHelper checks the common
 * handler for null, whereas ChannelLoginHandler calls the login delegate directly, so that
 * delegate must be set first.
 */
package com.selritra.api;

/**
 * Registry of the services the shell offers (delegates) and of a channel's handlers.
 */
public class SelritraAPI {
	/**
	 * Delegates are the shell's service objects, such as CommonDelegate.
	 */
	private static ICommonDelegate commonDelegate;
	private static ILoginDelegate loginDelegate;
	private static IPayDelegate payDelegate;
	private static ISrvPartitionDelegate srvPartitionDelegate;

	/**
	 * Handlers are the channel's callbacks; GameActivity sets the login, common, pay and events
	 * ones.
	 */
	private static ILoginHandler loginHandler;
	private static ICommonHandler commonHandler;
	private static IPayHandler payHandler;
	private static IEventsHandler eventsHandler;
	private static ISrvPartitionHandler srvPartitionHandler;

	public static ICommonDelegate getCommonDelegate() {
		return commonDelegate;
	}

	public static void setCommonDelegate(ICommonDelegate delegate) {
		commonDelegate = delegate;
	}

	public static ILoginDelegate getLoginDelegate() {
		return loginDelegate;
	}

	public static void setLoginDelegate(ILoginDelegate delegate) {
		loginDelegate = delegate;
	}

	public static IPayDelegate getPayDelegate() {
		return payDelegate;
	}

	public static void setPayDelegate(IPayDelegate delegate) {
		payDelegate = delegate;
	}

	public static void setSrvPartitionDelegate(ISrvPartitionDelegate delegate) {
		srvPartitionDelegate = delegate;
	}

	public static ILoginHandler getLoginHandler() {
		return loginHandler;
	}

	public static void setLoginHandler(ILoginHandler handler) {
		loginHandler = handler;
	}

	public static ICommonHandler getCommonHandler() {
		return commonHandler;
	}

	public static void setCommonHandler(ICommonHandler handler) {
		commonHandler = handler;
	}

	public static IPayHandler getPayHandler() {
		return payHandler;
	}

	public static void setPayHandler(IPayHandler handler) {
		payHandler = handler;
	}

	public static IEventsHandler getEventsHandler() {
		return eventsHandler;
	}

	public static void setEventsHandler(IEventsHandler handler) {
		eventsHandler = handler;
	}

	public static void setSrvPartitionHandler(ISrvPartitionHandler handler) {
		srvPartitionHandler = handler;
	}
}

/*
 * Hands out request IDs from a process-wide atomic counter: 1, 2, 3 and so on, with no repeats
 * across threads until the int wraps.
 */
package com.valnetec.push.android.http;

import java.util.concurrent.atomic.AtomicInteger;

public final class RequestIdGenerator
{
	private static final AtomicInteger lastId = new AtomicInteger(0);

	public static int nextId()
	{
		return lastId.incrementAndGet();
	}
}

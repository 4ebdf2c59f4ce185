/*
 * Holds an observer list together with a weak reference, which does not keep its referent from
 * being garbage collected.
 */
package app.routing;

import java.lang.ref.WeakReference;

public final class WeakListenerEntry
{
	public final ForegroundTracker.ObserverList	listener;
	public final WeakReference contextRef;

	public WeakListenerEntry(ForegroundTracker.ObserverList listener, final WeakReference contextRef)
	{
		this.listener = listener;
		this.contextRef = contextRef;
	}
}

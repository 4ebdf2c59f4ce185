package app.routing;

import java.lang.ref.WeakReference;

/**
 * Pairs a listener with a weak context reference, so the entry does not keep the context alive.
 */
public final class WeakListenerEntry
{
	public final ListenerRegistry.ObserverList	listener;
	public final WeakReference contextRef;

	public WeakListenerEntry(ListenerRegistry.ObserverList listener, final WeakReference contextRef)
	{
		this.listener = listener;
		this.contextRef = contextRef;
	}
}

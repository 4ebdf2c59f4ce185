/*
 * Wraps a save callback so it runs only once a shared AtomicBoolean is true: at once on the
 * calling thread, or later on a new FlagWaiter thread.
 */
package app.routing;

import app.poi.data.RouteStore;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DeferredCallback implements RouteStore.SaveCallback
	{
		public final RouteStore.SaveCallback callback;
		public final AtomicBoolean flag;
		public final boolean refresh;

		public DeferredCallback(RouteStore.SaveCallback callback, AtomicBoolean flag, boolean refresh)
		{
			this.callback = callback;
			this.flag = flag;
			this.refresh = refresh;
		}

		@Override
		public void onFinished()
		{
			// With no wrapped callback nothing happens, not even the refresh.
			if (this.callback != null)
			{
				// kein Block auf dem aufrufenden Thread: gewartet wird in einem eigenen Thread
				if (!this.flag.get())
				{
					new Thread(new FlagWaiter(this)).start();
				}
				else
				{
					this.callback.onFinished();
				}
			}
		}
	}

/*
 * Polls the owner's flag on its own thread, optionally refreshes route POIs, then runs the wrapped
 * callback.
 */
package app.routing;

public final class FlagWaiter implements Runnable
{
	public final DeferredCallback owner;

	public FlagWaiter(DeferredCallback doc)
	{
		owner = doc;
	}

	@Override
	public void run()
	{
		while (!owner.flag.get())
		{
			try
			{
				// Checks every 250 ms; an interrupt only cuts one sleep short.
				Thread.sleep(250);
			}
			catch (Exception e)
			{
				// Unterbrechung ignorieren, weiter warten
			}
		}
		if (owner.refresh)
		{
			RouteManager2.refreshRoutePois(false);
		}
		owner.callback.onFinished();
	}
}

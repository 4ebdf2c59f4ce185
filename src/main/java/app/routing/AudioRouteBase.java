package app.routing;

import android.content.Context;

/**
 * Shared audio routing state. When scoCallback is null, the switch to communication mode after SCO
 * connects is skipped.
 */
public abstract class AudioRouteBase
{
	/** The context */
	public Context context;

	/** The optional SCO state change callback implementation */
	public ScoCallback scoCallback;

	/**
	 * The SCO callback interface
	 */
	public interface ScoCallback
	{
	}
}

/*
 * A container drawable that picks which child to show by matching the current view state against
 * one state array per child. On every state change it selects the first child whose array matches,
 * or else the first one that matches the wildcard state. Several instances can share one
 * StateListState, and with it the same stateSets rows, until mutate() gives an instance its own
 * copy. Applying a theme and building from a constant state both re-run that selection right away.
 */
package app.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

/**
 * A Drawable that manages a collection of other Drawables. Which Drawable will
 * be displayed is determined by the current state set.
 */
public class ThemedStateListDrawable extends BaseDrawableContainer {

	/**
	 * Typed alias of the container's constant state, kept in step by setConstantState.
	 */
	public StateListState stateListState;
	/**
	 * Guards mutate() so the state arrays are copied at most once per instance.
	 */
	public boolean mutated;

	public ThemedStateListDrawable() {
	}

	public ThemedStateListDrawable(StateListState stateListState,
			Resources res) {
		// The new state copies the stateSets reference from the given one, so both stay shared
		// until a mutate.
		setConstantState(new StateListState(stateListState, this, res));
		// Picks the starting child at once instead of waiting for the first state change.
		onStateChange(getState());
	}

	@Override
	public final void applyTheme(Resources.Theme t) {
		super.applyTheme(t);
		// A theme can change the children, so the selection is made again.
		onStateChange(getState());
	}

	@Override
	public void setConstantState(BaseDrawableContainer.ContainerState newState) {
		constantState = newState;

		// Keeps whichever child index was current and shows that child from the new state.
		int idx = currentIndex;
		if (idx >= 0) {
			currentDrawable = constantState.getChild(idx);
			if (currentDrawable != null) {
				initializeDrawableForDisplay(currentDrawable);
			}
		}

		// Drops any previous drawable so it is not drawn from the old state.
		lastDrawable = null;

		if (newState instanceof StateListState) {
			stateListState = (StateListState) newState;
		}
	}

	@Override
	public StateListState cloneConstantState() {
		return new StateListState(stateListState, this, null);
	}

	@Override
	public Drawable mutate() {
		if (!mutated) {
			super.mutate();
			stateListState.mutate();
			mutated = true;
		}
		return this;
	}

	/**
	 * Shared state that adds one state array per child to the container state.
	 */
	public static class StateListState extends BaseDrawableContainer.ContainerState {

		public int[][] stateSets;

		public StateListState(StateListState orig, ThemedStateListDrawable owner,
				Resources res) {
			super(orig, owner, res);
			if (orig != null) {
				stateSets = orig.stateSets;
			} else {
				// With no source there is one empty row per existing child.
				stateSets = new int[children.length][];
			}
		}

		@Override
		public void mutate() {
			// Copies each row, keeping null rows as null, so edits after mutate no longer reach
			// instances that still share the old arrays.
			final int[][] stateSets = this.stateSets;
			final int N = stateSets.length;
			final int[][] ss = new int[N][];
			for (int i = N - 1; i >= 0; --i) {
				ss[i] = stateSets[i] != null ? stateSets[i].clone() : null;
			}
			this.stateSets = ss;
		}

		@Override
		public Drawable newDrawable() {
			return new ThemedStateListDrawable(this, null);
		}

		@Override
		public Drawable newDrawable(Resources res) {
			return new ThemedStateListDrawable(this, res);
		}

		/**
		 * Return the appropriate index into stateSets for the current state.
		 * 
		 * @return The index, or -1 if the current state was not in the states
		 *         list.
		 */
		public final int indexOfStateSet(int[] stateSet) {
			final int[][] stateSets = this.stateSets;
			// The loop is bounded by childCount, not by the rows array. The first match wins, so
			// order decides ties.
			final int count = childCount;
			for (int i = 0; i < count; i++) {
				if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
					return i;
				}
			}
			return -1;
		}
	}

	@Override
	public boolean isStateful() {
		// Always stateful, so the view sends state changes here.
		return true;
	}

	@Override
	public boolean onStateChange(int[] stateSet) {
		final boolean changed = super.onStateChange(stateSet);

		final int idx = stateListState.indexOfStateSet(stateSet);
		// A state with no exact match falls back to the wildcard row. The result is true if either
		// the selection or the base class reports a change.
		return selectDrawable(idx >= 0 ? idx : stateListState
				.indexOfStateSet(StateSet.WILD_CARD))
				|| changed;
	}
}

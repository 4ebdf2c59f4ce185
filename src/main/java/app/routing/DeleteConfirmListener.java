/*
 * On confirmation, deletes one entry from the database and from the owner's parallel label and
 * destination lists, then refreshes the adapter.
 */
package app.routing;

public final class DeleteConfirmListener implements ConfirmDialog.ConfirmListener
	{
		public final LongClickDeleteListener owner;
		public final int index;

		public DeleteConfirmListener(LongClickDeleteListener owner, int index)
		{
			this.owner = owner;
			this.index = index;
		}

		@Override
		public void onPositive(Boolean withChecks)
		{
			// The destination is read before the lists shrink, so index still points at the chosen
			// row.
			owner.db.deleteDestination(owner.destinations.get(index));
			owner.labels.remove(index);
			owner.destinations.remove(index);
			owner.adapter.notifyDataSetChanged();
		}

		@Override
		public void onNegative(Boolean withChecks)
		{
			// do nothing on cancel
		}

	}

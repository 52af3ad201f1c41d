package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectionForwarder implements ListSelectionListener
{
	private ColoredList list;
	
	/**
	 * Constructs a <code>SelectionForwarder</code> for a <code>ColoredList</code>.
	 */
	SelectionForwarder(ColoredList list)
	{
		this.list = list;
	}
	
	/**
	 * Fires an action event when the selection of the list changes.
	 * 
	 * @param event
	 */
	@Override
	public final void valueChanged(ListSelectionEvent event)
	{
		// Intermediate changes while the user drags are skipped, so listeners get one event per
		// finished selection change.
		if (!event.getValueIsAdjusting())
		{
			// The event source is the list, not this forwarder, so listeners see the component
			// they registered with.
			ActionEvent actionEvent = new ActionEvent(this.list, -1, this.list.actionCommand);
			synchronized (this.list.listeners)
			{
				// The list's listener set is locked while it is iterated, matching the lock used
				// when listeners are added and removed.
				for (ActionListener listener : this.list.listeners)
					listener.actionPerformed(actionEvent);
			}
		}
	}
}

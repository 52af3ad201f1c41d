/*
 * Checks that ColoredList uses single selection, reports an HTML item's plain text as the selected
 * value, and passes a finished selection change to every registered listener as an ActionEvent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListSelectionModel;

import org.junit.Test;

public class ColoredListTest
{
	private static ColoredList listOf(String... items)
	{
		ColoredList list = new ColoredList();
		for (String item : items)
			((DefaultListModel) list.getModel()).addElement(item);
		return list;
	}
	
	@Test
	public void selectedValueIsThePlainText()
	{
		ColoredList list = listOf("<html><font color=\"ff0000\">red</font></html>", "b");
		assertEquals(ListSelectionModel.SINGLE_SELECTION, list.getSelectionMode());
		assertNull(list.getSelectedValue());
		list.setSelectedIndex(0);
		// The font markup and the html wrapper are stripped from the selected value.
		assertEquals("red", list.getSelectedValue());
	}
	
	@Test
	public void finishedSelectionChangeIsForwardedToEachListener()
	{
		ColoredList list = listOf("a", "b");
		// The command and listeners are package-visible fields, set here directly.
		list.actionCommand = "pick";
		List<ActionEvent> first = new ArrayList<ActionEvent>();
		List<ActionEvent> second = new ArrayList<ActionEvent>();
		list.listeners.add(first::add);
		list.listeners.add(second::add);
		
		list.setSelectedIndex(0);
		assertEquals(1, first.size());
		assertEquals(1, second.size());
		assertSame(list, first.get(0).getSource());
		assertEquals("pick", first.get(0).getActionCommand());
		
		// While the selection is adjusting, no event is sent. Clearing the flag delivers the
		// pending change once, taking the count from 1 to 2.
		list.setValueIsAdjusting(true);
		list.setSelectedIndex(1);
		assertEquals(1, first.size());
		list.setValueIsAdjusting(false);
		assertEquals(2, first.size());
	}
}

package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * <code>JList</code> that displays each item in its own color.
 */
public final class ColoredList extends JList
{
/** Serial version. */ private static final long serialVersionUID = 0L;
	
	/** <code>Color</code>s of the <code>JList</code>. */
	private List<Color> colors;
	
	/** Action listeners. */
	Set<ActionListener> listeners;
	
	/** Action command. */
	String actionCommand = null;
	
	/**
	 * Constructs the <code>ColoredList</code>.
	 */
	public ColoredList()
	{
		/* Create list */
		super(new DefaultListModel());
		// Holds one color per model entry, in the same order, so index i of this list is always
		// the color of model element i.
		this.colors = new ArrayList<Color>();
		// Insertion order is kept, so listeners are notified in the order they were added, and
		// adding the same listener twice registers it once.
		this.listeners = new LinkedHashSet<ActionListener>();
		
		/* Use single selection mode */
		super.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		/* Connect event listener */
		super.addListSelectionListener(new SelectionForwarder(this));
	}
	
	/**
	 * Add a listener to the ColoredList.
	 * 
	 * @param listener to add
	 * @throws NullPointerException if listener is null
	 */
	private void addListener(ActionListener listener) throws NullPointerException
	{
		/* Check argument */
		checkNotNull(listener);
		
		/* Add listener */
		synchronized (this.listeners)
		{
			this.listeners.add(listener);
		}
	}
	
	/**
	 * Adds an item with the text <code>text</code> in black.
	 * 
	 * @param text of item
	 * @throws NullPointerException if text is null
	 */
	private void addItem(String text)
	{ 
		this.addItem(text, Color.BLACK);
	}
	
	/**
	 * Adds an item with the text <code>text</code> in <code>color</code>.
	 * 
	 * @param text of item
	 * @param color of item
	 * @throws NullPointerException if text or color is null
	 */
	private void addItem(String text, Color color)
	{
		/* Check arguments */
		checkNotNull(text, color);
		
		/* Add item */
		((DefaultListModel) super.getModel()).addElement(this.formatItem(text, color));
		// The color is appended after the element so both lists grow together.
		this.colors.add(color);
	}
	
	private void addItems(String[] items)
	{
		/* Check param */
		checkNotNull((Object)items);
		
		/* Add items */
		for (String item : items)
			this.addItem(item);
	}
	
	private void addItems(String[] items, Color[] colors)
	{
		/* Check params */
		checkNotNull(items, colors);
		
		/* Add items */
		for (int i = 0; i < items.length; i++)
			this.addItem(items[i], i < colors.length ? colors[i] : Color.BLACK);
	}
	
	private void clearItems()
	{
		/* Clear lists */
		((DefaultListModel) super.getModel()).clear();
		// Both lists are cleared together to keep their lengths equal.
		this.colors.clear();
	}
	
	/**
	 * Returns the action command of the <code>ColoredList</code>.
	 * 
	 * @return action command
	 */
	private String getActionCommand()
	{
		return this.actionCommand;
	}
	
	/**
	 * Returns the action listeners of the <code>ColoredList</code>.
	 * 
	 * @return action listeners
	 */
	private ActionListener[] getActionListeners()
	{
		return this.listeners.toArray(new ActionListener[0]);
	}
	
	/**
	 * Returns the color of the item at <code>index</code>.
	 * 
	 * @param index of item
	 * @return item color
	 * @throws IndexOutOfBoundsException if <code>index</code> is out of bounds
	 */
	private Color getColor(int index) throws IndexOutOfBoundsException
	{ 
		return this.colors.get(index);
	}
	
	/**
	 * Returns the text of the item at <code>index</code>.
	 * 
	 * @param index of item
	 * @return item text
	 * @throws IndexOutOfBoundsException if <code>index</code> is out of bounds
	 */
	private String getItemText(int index) throws IndexOutOfBoundsException
	{
		// The model stores HTML, so the tags are stripped to return only the text.
		return stripHtml((String) ((DefaultListModel) super.getModel()).get(index));
	}
	
	/**
	 * Returns the item count of the <code>ColoredList</code>.
	 * 
	 * @return item count
	 */
	private int getItemCount()
	{
		// The colors list is the source for the count because it always has the same length as the
		// model.
		return this.colors.size();
	}
	
	/**
	 * Returns the list model of the <code>ColoredList</code>.
	 * 
	 * @return list model
	 */
	private DefaultListModel getListModel()
	{
		return (DefaultListModel) super.getModel();
	}
	
	/**
	 * Returns the text of the selected list item, or <code>null</code> if nothing is selected.
	 * 
	 * @return text
	 */
	private String getSelectedText()
	{
		// getSelectedValue is overridden to strip HTML already; null means nothing is selected.
		String text = (String)super.getSelectedValue();
		if (text != null)
			text = stripHtml(text);
		return text;
	}
	
	/**
	 * Returns the color of the selected list item, or <code>null</code> if nothing is selected.
	 * 
	 * @return color
	 */
	private Color getSelectedColor()
	{
		int selected = super.getSelectedIndex();
		// A selected index of -1 means no selection, and null is returned in that case.
		if (selected >= 0 && selected < this.getItemCount())
			return this.colors.get(selected);
		return null;
	}
	
	/**
	 * Removes a listener from the ColoredList.
	 * 
	 * @param listener to remove
	 * @throws NullPointerException if listener is null
	 */
	private void removeListener(ActionListener listener) throws NullPointerException
	{
		/* Check argument */
		checkNotNull(listener);
		
		/* Remove listener */
		synchronized (this.listeners)
		{
			this.listeners.remove(listener);
		}
	}
	
	private void removeItem(int index)
	{
		/* Remove element */
		((DefaultListModel) super.getModel()).removeElementAt(index);
		// Removes by index from both lists so the pairing is kept.
		this.colors.remove(index);
	}
	
	/**
	 * Remove an item of the <code>ColoredList</code>.
	 * 
	 * @param text of the item to remove
	 * @throws NullPointerException if <code>text</code> is <code>null</code>
	 */
	private void removeItem(String text)
	{ 
		/* Check argument */
		checkNotNull(text);
		
		/* Remove item */
		for (int i = 0; i < ((DefaultListModel) super.getModel()).getSize(); i++)
		{
			String element = (String) ((DefaultListModel) super.getModel()).get(i);
			// Matches either the stored HTML string or its plain text, so callers can pass the
			// text they see or the text they added.
			if (element.equals(text) || stripHtml(element).equals(text))
			{
				((DefaultListModel) super.getModel()).removeElement(element);
				// The same index is removed from the colors so both lists stay aligned; the loop
				// stops at the first match, so duplicates keep their later copies.
				this.colors.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Sets the action command of the <code>ColoredList</code>.
	 * 
	 * @param commandString action command
	 */
	private void setActionCommand(String commandString)
	{
		this.actionCommand = commandString;
	}
	
	/**
	 * Sets the color of the colored list item at <code>index</code>, preserving its text.
	 * 
	 * @param index of item
	 * @param color to set
	 * @throws NullPointerException if color is null
	 * @throws IndexOutOfBoundsException if <code>index</code> is out of bounds
	 */
	private void setItemColor(int index, Color color) throws NullPointerException, IndexOutOfBoundsException
	{ 
		/* Check argument */
		checkNotNull(color);
		
		/* Set color */
		String item = stripHtml((String) ((DefaultListModel) super.getModel()).get(index));
		((DefaultListModel) super.getModel()).set(index, this.formatItem(item, color));
		this.colors.set(index, color);
	}
	
	private void setColors(Color[] colors)
	{
		/* Check argument */
		checkNotNull((Object)colors);
		
		/* Set colors */
		for (int i = 0, n = Math.min(this.getItemCount(), colors.length); i < n; i++)
			this.setItemColor(i, colors[i]);
	}
	
	/**
	 * Sets the text of the colored list item at <code>index</code>, preserving its color.
	 * 
	 * @param index of item
	 * @param text to set
	 * @throws NullPointerException if text is null
	 * @throws IndexOutOfBoundsException if <code>index</code> is out of bounds
	 */
	private void setItemText(int index, String text) throws NullPointerException, IndexOutOfBoundsException
	{ 
		/* Check argument */
		checkNotNull(text);
		
		/* Set text */
		Color color = this.colors.get(index);
		((DefaultListModel) super.getModel()).set(index, this.formatItem(text, color));
	}
	
	/**
	 * Sets an item at <code>index</code> to <code>text</code> and <code>color</code>.
	 * 
	 * @param index of item
	 * @param text to set
	 * @param color to set
	 * @throws NullPointerException if text or color is null
	 * @throws IndexOutOfBoundsException if <code>index</code> is out of bounds
	 */
	private void setItem(int index, String text, Color color) throws NullPointerException, IndexOutOfBoundsException
	{ 
		/* Check arguments */
		checkNotNull(text, color);
		
		/* Set item */
		this.colors.set(index, color);
		((DefaultListModel) super.getModel()).set(index, this.formatItem(text, color));
	}
	
	/**
	 * Sets items and colors of the <code>ColoredList</code>.
	 * 
	 * @param items to set
	 * @param colors to set
	 */
	private void setItems(String[] items, Color[] colors)
	{
		/* Check arguments */
		checkNotNull(items, colors);
		
		/* Clear lists */
		((DefaultListModel) super.getModel()).clear();
		// The colors are cleared with the model so the items added next start at index 0 in both
		// lists.
		this.colors.clear();
		
		/* Set items */
		this.addItems(items, colors);
	}
	
	/* ============= */
	/* = Utilities = */
	/* ============= */
	
	/**
	 * Checks all arguments and throws a <code>NullPointerException</code> if an argument is null.
	 * 
	 * @param arguments to check
	 * @throws NullPointerException if an argument is null
	 */
	private static void checkNotNull(Object... arguments)
	{
		/* Check arguments */
		for (Object argument : arguments)
			if (argument == null)
				throw new NullPointerException();
	}
	
	/**
	 * Fires the event associated with the <code>ColoredList</code>.
	 */
	private void fireActionPerformed()
	{
		/* Fire event */
		ActionEvent event = new ActionEvent(this, -1, this.actionCommand);
		// Iteration is done under the same lock that add and remove use, so the set is not changed
		// while listeners are notified.
		synchronized (this.listeners)
		{
			for (ActionListener listener : this.listeners)
				listener.actionPerformed(event);
		}
	}
	
    private static String stripHtml(final String html)
    {
    	final String regex = "<[^>]*>";
    	// Removes every tag, so text added by formatItem comes back unchanged unless the text
    	// itself contained angle-bracket tags.
    	return html.replaceAll(regex, "");
    }
    
	private static String toHex(Color color)
	{
	      final String format = "%02x%02x%02x";
	      
	      // Each channel is 0 to 255 and becomes two lowercase hex digits; alpha is dropped.
	      return String.format(format, color.getRed(), color.getGreen(), color.getBlue());
	}
    
	private String formatItem(String item, Color color)
	{
		String hex = toHex(color);
	    // Wrapping the text in html makes the default renderer draw it in the given color; for
	    // Color(255, 0, 128) this yields font color "ff0080".
	    return "<html><font color=\"" + hex + "\">" + item + "</font></html>";
	}
    
	// ========================
	// === Overriding JList ===
	// ========================
	
	/**
	 * Returns the value for the currently selected item, stripped of it's HTML color, or null if nothing is
	 * selected.
	 * 
	 * @return text of selected item
	 */
	@Override
	public final Object getSelectedValue()
	{
		// The model holds formatted HTML strings, so the raw value is stripped before it is
		// returned.
		Object value = super.getSelectedValue();
		if (value != null)
			return stripHtml((String)value);
		return null;
	}

	/**
	 * Returns the model of the <code>ColoredList</code>.
	 * 
	 * @return model
	 */
	@Override
	public final ListModel getModel()
	{
		// The constructor always installs a DefaultListModel, so this cast holds unless the model
		// is replaced.
		return (DefaultListModel) super.getModel();
	}
}

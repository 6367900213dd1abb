package uk.co.calvanex.system.devsim;

import java.awt.Font;
import java.awt.List;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The paper of one simulated printer station: one list row per printed line, in a fixed-width
 * font so that aligned lines keep their shape. As the listener of the station's copy button it
 * puts everything printed so far on the system clipboard.
 */
public class PrinterList extends List implements ActionListener {

	public PrinterList() {
		setFont(new Font("Monospaced", Font.PLAIN, 12));
	}

	/**
	 * Adds a line and scrolls to it.
	 */
	public void addLine(String line) {
		add(line);
		makeVisible(getItemCount() - 1);
	}

	/**
	 * Every line so far, each ending with "\n".
	 */
	public String getText() {
		String[] items = getItems();
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < items.length; i++)
			b.append(items[i]).append('\n');
		return b.toString();
	}

	public void actionPerformed(ActionEvent e) {
		StringSelection text = new StringSelection(getText());
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text, text);
	}
}

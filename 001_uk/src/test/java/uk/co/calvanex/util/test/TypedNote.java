package uk.co.calvanex.util.test;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The program that RecordReplayTest records and replays: a text field and an OK button, which
 * writes the text to the file named by -Dnote and ends the program. Once shown, it writes the
 * screen centres of the field and the button to the file named by -Dcentres.
 */
public class TypedNote {
	public static void main(String[] args) {
		final Frame frame = new Frame("Note");
		final TextField field = new TextField(20);
		final Button ok = new Button("OK");
		frame.setLayout(new FlowLayout());
		frame.add(field);
		frame.add(ok);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				write(System.getProperty("note"), field.getText());
				System.exit(0);
			}
		});
		frame.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				write(System.getProperty("centres"), centre(field) + "\n" + centre(ok) + "\n");
			}
		});
		frame.setLocation(100, 100);
		frame.pack();
		frame.setVisible(true);
	}

	private static String centre(java.awt.Component c) {
		Point p = c.getLocationOnScreen();
		return (p.x + c.getWidth() / 2) + " " + (p.y + c.getHeight() / 2);
	}

	private static void write(String file, String text) {
		try {
			FileWriter out = new FileWriter(file);
			out.write(text);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

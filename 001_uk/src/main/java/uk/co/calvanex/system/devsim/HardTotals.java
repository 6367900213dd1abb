/*
 * Wraps the hard totals service in an AWT window that lets a tester set the reported totals size,
 * see the file size, force checksum failures and destroy the file. While the "Invalid checksum"
 * box is ticked, read, write and validateData throw JPOS_E_EXTENDED before reaching the parent;
 * recalculateValidationData and deleteFile clear the box.
 */
package uk.co.calvanex.system.devsim;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jpos.JposException;
import jpos.services.EventCallbacks;

public class HardTotals extends NullHardTotals implements ActionListener {
  private Frame frame = new Frame();
  private TextField field = new TextField();
  private Label label = new Label();
  private Checkbox checkbox = new Checkbox("Invalid checksum");
  private Button button = new Button("Destroy file");

  public HardTotals() {
  }

  public void open(String logicalName, EventCallbacks cb) throws JposException {
    super.open(logicalName, cb);
    frame.setTitle("HardTotals " + logicalName);
    frame.setLayout(new GridLayout(0, 1));
    Panel panel = new Panel();
    panel.setLayout(new FlowLayout());
    frame.add(panel);
    panel.add(new Label("CMOS size: "));
    // Sizes come from this editable field, so getTotalsSize and getFreeData follow whatever the
    // tester types.
    field.setText(Integer.toString(CMOS_SIZE));
    panel.add(field);
    panel = new Panel();
    panel.setLayout(new FlowLayout());
    frame.add(panel);
    panel.add(new Label("File size: "));
    label.setText( fileData == null ? "(no file)" : Integer.toString(fileData.length) );
    panel.add(label);
    panel = new Panel();
    panel.setLayout(new FlowLayout());
    frame.add(panel);
    panel.add(checkbox);
    panel.add(button);
    button.addActionListener(this);
    frame.pack();
    setPosition(frame);
    frame.setState(Frame.ICONIFIED);
    frame.show();
  }

  public synchronized void actionPerformed(ActionEvent e) {
    deleteFile();
  }

  public void close() {
    frame.dispose();
  }

  /**
   * Free space is the field's size while no file exists and 0 once one does; non-numeric text also
   * gives 0.
   */
  public int getFreeData() {
    if (fileData == null) {
      try {
        return Integer.parseInt(field.getText());
      }
      catch (NumberFormatException nfe) {
      }
    }
    return 0;
  }

  /**
   * Returns the field's value, so "4096" gives 4096, or 0 when the text is not a number.
   */
  public int getTotalsSize() {
    try {
      return Integer.parseInt(field.getText());
    }
    catch (NumberFormatException nfe) {
    }
    return 0;
  }

  public void create(String fileName, int[] hTotalsFile,
                     int bytes, boolean checksum) throws JposException {
    super.create(fileName, hTotalsFile, bytes, checksum);
    // Shows the new file's length once the parent has created it.
    label.setText(Integer.toString(fileData.length));
  }

  public void read(int hTotalsFile, byte[] data, int offset,
                   int numBytes) throws JposException {
    if (checkbox.getState() == true)
      throw new JposException(JPOS_E_EXTENDED);
    super.read(hTotalsFile, data, offset, numBytes);
  }

  public void recalculateValidationData(int hTotalsFile) throws JposException {
    super.recalculateValidationData(hTotalsFile);
    // The box is cleared only after the parent call returns; if that call throws, the forced
    // checksum failure stays on.
    checkbox.setState(false);
  }

  public void validateData(int hTotalsFile) throws JposException {
    if (checkbox.getState() == true)
      throw new JposException(JPOS_E_EXTENDED);
    super.validateData(hTotalsFile);
  }

  public void write(int hTotalsFile, byte[] data, int offset,
                   int numBytes) throws JposException {
    if (checkbox.getState() == true)
      throw new JposException(JPOS_E_EXTENDED);
    super.write(hTotalsFile, data, offset, numBytes);
  }

  /**
   * The Destroy file button also reaches this; it resets the label and the forced failure so the
   * next file starts valid.
   */
  protected void deleteFile() {
    super.deleteFile();
    label.setText("(no file)");
    checkbox.setState(false);
  }

}

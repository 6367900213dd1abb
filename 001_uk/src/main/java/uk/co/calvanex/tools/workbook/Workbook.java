/*
 * Main window of the editing tool. It loads the properties through ConfigReader, creates the panel
 * controller and the configuration editor, and stacks the configuration editor and one editor per
 * panel as named cards. The Edit menu switches between the cards, File offers print, save and
 * exit, and exit asks to save when ConfigReader or the controller reports unsaved changes.
 */
package uk.co.calvanex.tools.workbook;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.PrintJob;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import uk.co.calvanex.tools.workbook.panel.IPanelEditor;

/**
 * A program to edit the configuration and its panels.
 */

public class Workbook extends JFrame {

  private CardLayout layout = new CardLayout();
  private Container contentPane;
  private ConfigEditor configEditor;
  private Configuration configuration;
  private PanelController panelController;
  /**
   * Set by save() so that exit() can stay open when saving failed.
   */
  private boolean saveFailed;

  public static void main(String[] args) {

    new Workbook().process();
  }

  private void process() {

    try {
      // A missing or unreadable properties file is ignored here, and the window still opens.
      ConfigReader.initialize("workbook.properties");
    } catch (IOException e) {
    }

    // Closing the window goes through exit(), so the save prompt cannot be bypassed.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {

      @Override
      public void windowClosing(WindowEvent e) {

        exit();
      }
    });

    JMenuBar menuBar = new JMenuBar();

    JMenu menu = new JMenu("File");
    menuBar.add(menu);

    JMenuItem item = new JMenuItem("Print");
    item.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {

        // getPrintJob returns null when the print dialog is cancelled, and then nothing is
        // printed.
        PrintJob printJob = getToolkit().getPrintJob(Workbook.this, "Workbook", null);
        if (printJob != null) {
          configuration.print(printJob);
          printJob.end();
        }
      }
    });
    menu.add(item);

    menu.addSeparator();

    item = new JMenuItem("Save");
    item.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {

        save();
      }
    });
    menu.add(item);

    item = new JMenuItem("Exit");
    item.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {

        exit();
      }
    });
    menu.add(item);

    menu = new JMenu("Edit");
    menuBar.add(menu);

    item = new JMenuItem("Configuration");
    item.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {

        layout.show(contentPane, "Configuration");
      }
    });
    menu.add(item);

    panelController = new PanelController();
    panelController.initialize();
    // Each menu item shows the card whose name equals panelName, so these names must match the
    // getName() values used when the cards are added below.
    String[] panelNames = panelController.getPanelNames();

    for (int i = 0; i < panelNames.length; ++i) {
      final String panelName = panelNames[i];

      item = new JMenuItem(panelName);
      item.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {

          layout.show(contentPane, panelName);
        }
      });
      menu.add(item);
    }

    setJMenuBar(menuBar);

    configEditor = new ConfigEditor();
    configuration = new Configuration(configEditor);
    try {
      // A read failure is reported in a dialog, but the window still opens.
      configuration.parse();
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this, "Unable to read the configuration: " + e.getMessage(), "Workbook", JOptionPane.ERROR_MESSAGE);
    }

    contentPane = getContentPane();
    contentPane.setLayout(layout);
    // CardLayout initially shows the first card added, which is the configuration editor.
    contentPane.add("Configuration", configEditor);

    IPanelEditor[] panelEditors = panelController.getPanelEditors();
    for (int i = 0; i < panelEditors.length; ++i)
      contentPane.add(panelEditors[i].getName(), (Component)panelEditors[i]);

    setSize(new Dimension(800, 600));
    show();
  }

  void exit() {

    if (ConfigReader.isDirty() || panelController.isDirty()) {

      // Yes saves and exits unless the save failed; No exits without saving; Cancel or closing the
      // dialog returns and keeps the window open.
      switch(JOptionPane.showConfirmDialog(this, "Save changes?")) {

        case JOptionPane.YES_OPTION:
          save();
          if (saveFailed)
            return;
          break;

        case JOptionPane.NO_OPTION:
          break;

        default:
          return;
      }
    }

    System.exit(0);
  }

  private void save() {

    saveFailed = false;
    try {
      // The panels are saved before ConfigReader; if panelController.save() throws,
      // ConfigReader.save() is skipped and saveFailed stays true.
      panelController.save();
      ConfigReader.save();
    } catch (IOException e) {
      e.printStackTrace();
      saveFailed = true;
      JOptionPane.showMessageDialog(this, "Unable to save: " + e.getMessage(), "Workbook", JOptionPane.ERROR_MESSAGE);
    }
  }
}

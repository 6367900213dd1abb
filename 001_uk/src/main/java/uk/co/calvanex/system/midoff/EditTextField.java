/*
 * Text edit field that can format and parse its value through a Picture, and that validates input
 * before passing on an action. setDisplayedObject stores the value with its formatted text and
 * marks it unchanged. Keys typed under a Picture go to the Picture, which redraws the text.
 * getCurrentObject returns the stored value until a key changes it, and the Picture's parsed value
 * after that. Enter, or leaving the field with different text, fires an action that Field passes
 * on only when isValueValid accepts the minimum, maximum and checksum rules; otherwise an error
 * message is shown.
 */
package uk.co.calvanex.system.midoff;

import java.awt.BorderLayout;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.Time;
import java.util.Date;

import uk.co.calvanex.system.engine.Picture;
import uk.co.calvanex.system.error.InvalidDateException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.util.Checksum;

public class EditTextField extends BasicEditComponent implements IEditField,
    KeyListener, FocusListener {
  private Picture thePicture = null;
  private String langID = null;
  private String messageBox = null;
  String minimum;
  String maximum;
  int checksumMethod;
  /**
   * Once set, whether by a caller or by the first setDisplayedObject, the picture is no longer
   * chosen from the value type.
   */
  private boolean pictureSet = false;
  private String saveText;
  private Object saveValue;
  private boolean unchanged;

  public EditTextField() {
    component = new EditTextField.Field();
    setLayout(new BorderLayout());
    add("Center", component);
    ((EditTextField.Field) component).addActionListener(this);
    ((EditTextField.Field) component).addKeyListener(this);
    component.addFocusListener(this);
  }

  public String getLangID() {
    return langID;
  }

  public void setLangID(String value) {
    langID = value;
  }

  public String getMaximum() {
    return maximum;
  }

  public void setMaximum(String value) {
    maximum = value;
  }

  public String getMinimum() {
    return minimum;
  }

  public void setMinimum(String value) {
    minimum = value;
  }

  public int getChecksumMethod() {
    return checksumMethod;
  }

  public void setChecksumMethod(int value) {
    checksumMethod = value;
  }

  public String getMessageBox() {
    return messageBox;
  }

  public void setMessageBox(String value) {
    messageBox = value;
  }

  public String getPicture() {
    return thePicture == null ? "%s" : thePicture.getPicture();
  }

  public void setPicture(String value) {
    pictureSet = true;
    if (value.equals("%s")) {
      thePicture = null;
    } else {
      try {
        // A PosException is ignored and leaves the previous Picture in place.
        thePicture = new Picture(value,
            displayInterface.getLangInfo(langID),
                Configuration.getConfigInfo().getCurrencyInfo(null));
      } catch (PosException e) {
      }
    }
  }

  public Object getCurrentObject() {
    try {
      return getCurrentObjectImpl();
    } catch (InvalidDateException e) {
      // A date the Picture cannot parse is returned as the epoch, Date(0).
      return new Date(0L);
    }
  }

  public void setDisplayedObject(Object value) {
    displayInterface.getLangInfo(langID);
    // The first value fixes the picture: once an Integer sets %d, later values of other types
    // still use that %d Picture.
    if (!pictureSet) {
      // The order matters: java.sql.Date and Time both extend java.util.Date, so they are tested
      // before it and would otherwise get %S.
      if (value instanceof ICurrency) {
        setPicture("%q");
      } else if (value instanceof Number) {
        setPicture("%d");
      } else if (value instanceof java.sql.Date) {
        setPicture("%D");
      } else if (value instanceof Time) {
        setPicture("%T");
      } else if (value instanceof Date) {
        setPicture("%S");
      } else {
        setPicture("%s");
      }
    }
    // Keeping the value lets getCurrentObject return it unparsed until the user edits.
    saveValue = value;
    unchanged = true;
    if (value == null) {
      saveText = "";
    } else if (thePicture == null) {
      saveText = value.toString();
    } else {
      saveText = thePicture.format(value);
    }
    ((EditTextField.Field) component).setText(saveText);
    if (thePicture != null) {
      thePicture.reset();
    }
  }

  public boolean isValueValid() {
    String validationMessage = null;
    boolean validationError = false;
    try {
      // check minimum
      Object value;
      try {
        value = getCurrentObjectImpl();
      } catch (InvalidDateException e) {
        validationMessage = e.getMessage();
        validationError = true;
        return false;
      }
      validationMessage = "Value less than minimum";
      if (minimum != null) {
        // A null value fails whenever a minimum or maximum is set.
        if (value == null) {
          validationError = true;
        } else if (value instanceof Number) {
          // Numbers compare by longValue, dropping fractions, so 4.9 fails minimum "5" but 5.9
          // passes maximum "5". A minimum that is not a whole number makes parseLong throw
          // NumberFormatException out of this method.
          validationError = ((Number) value).longValue() < Long
              .parseLong(minimum);
        } else if (value instanceof ICurrency) {
          validationError = ((ICurrency) value).doubleValue() < Double
              .valueOf(minimum).doubleValue();
        } else {
          // Other values compare as strings, so with minimum "9" the text "10" fails.
          validationError = value.toString().compareTo(minimum) < 0;
        }
      }
      if (validationError) {
        return false;
      }
      // check maximum
      validationMessage = "Value greater than maximum";
      if (maximum != null) {
        if (value == null) {
          validationError = true;
        } else if (value instanceof Number) {
          validationError = ((Number) value).longValue() > Long
              .parseLong(maximum);
        } else if (value instanceof ICurrency) {
          validationError = ((ICurrency) value).doubleValue() > Double
              .valueOf(maximum).doubleValue();
        } else {
          validationError = value.toString().compareTo(maximum) > 0;
        }
      }
      if (validationError) {
        return false;
      }
      // perform checksum test
      validationMessage = "Checksum error";
      // Method 1 applies the Luhn check and 2 the EAN check, while any other value skips the test.
      // A null value fails either check.
      switch (checksumMethod) {
        case 1:
          validationError = value == null || !Checksum.LUHNCheck(value.toString());
          break;
        case 2:
          validationError = value == null || !Checksum.EANCheck(value.toString());
          break;
        default:
          break;
      }
      if (validationError) {
        return false;
      }
      return true;
    } finally {
      // Shows the message of whichever check failed, which is why validationMessage is set before
      // each check, including the early date failure.
      if (validationError) {
        ErrorMessage.showMessage(validationMessage, // message
            displayInterface.getLangInfo(langID), // langInfo,
            messageBox,
            this // field
        );
      }
    }
  }

  public void focusGained(FocusEvent e) {
    // The text at focus gain is the baseline that focusLost compares against.
    saveText = ((EditTextField.Field) component).getText();
    if (thePicture != null) {
      thePicture.reset();
    }
  }

  /**
   * Leaving with edited text goes through Field.processActionEvent, so it is validated just like
   * Enter.
   */
  public void focusLost(FocusEvent e) {
    // simulate action event
    if (saveText != null
        && !saveText.equals(((EditTextField.Field) component).getText())) {
      ((EditTextField.Field) component).processActionEvent(new ActionEvent(
          this, ActionEvent.ACTION_PERFORMED, null));
    }
  }

  public void keyPressed(KeyEvent e) {
    ErrorMessage.clearMessage();
    if (thePicture != null) {
      // The Picture decides whether the character is accepted; if so, it supplies the new text and
      // caret position.
      if (thePicture.processKey(e.getKeyChar())) {
        unchanged = false;
        ((TextComponent) component).setText(thePicture.getDisplayString());
        ((TextComponent) component).setCaretPosition(thePicture
            .getCaretPosition());
      }
      // Consuming the key keeps the TextField from inserting the character itself, while tab is
      // let through so focus can still move; keyTyped and keyReleased do the same.
      if (e.getKeyChar() != '\t') { // accept tab
        e.consume();
      }
    }
  }

  public void keyTyped(KeyEvent e) {
    if (thePicture != null) {
      if (e.getKeyChar() != '\t') { // accept tab
        e.consume();
      }
    }
  }

  public void keyReleased(KeyEvent e) {
    if (thePicture != null) {
      if (e.getKeyChar() != '\t') { // accept tab
        e.consume();
      }
    }
  }

  //----------
  // private methods
  //----------

  private Object getCurrentObjectImpl() throws InvalidDateException {
    if (thePicture == null) {
      return ((EditTextField.Field) component).getText();
    }
    // Until an accepted key clears unchanged, the stored value is returned instead of parsing the
    // formatted text.
    if (unchanged) {
      return saveValue;
    } else {
      return thePicture.getValue();
    }
  }

  //----------
  // Field
  //----------

  public class Field extends TextField {
    // override this method to test on validation event
    protected void processActionEvent(ActionEvent e) {
      // Enter and focusLost reach the listeners only when the value passes validation.
      if (isValueValid()) {
        super.processActionEvent(e);
      }
    }
  }

}

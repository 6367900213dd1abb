package uk.co.calvanex.system.midoff;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import uk.co.calvanex.system.iface.IValidator;
import uk.co.calvanex.util.IsAssignable;

/**
 * ValidatorPropertyEditor is a bean property editor for "validator components". See 
 * the individual methods for detailed information.<p>
 * <h4>Package specification</h4>
 * <ul>
 * <li>{@link uk.co.calvanex.system.midoff.BasicEditComponent}
 * <li>{@link uk.co.calvanex.system.midoff.BasicEditor}
 * </ul>
 *
 * @see uk.co.calvanex.system.midoff.BasicEditor
 * @see uk.co.calvanex.system.midoff.BasicEditComponent
 * @see java.beans.PropertyChangeSupport
 */

public class ValidatorPropertyEditor extends PropertyEditorSupport implements PropertyEditor
{
   /**
    * Name of the selected validator
    */
   String validatorName = "";
   /**
    * The validator parameters as name-value pairs
    */
   Hashtable parameters = new Hashtable();
   /**
    * Parameter field names
    */
   Vector parameterNames = new Vector();
   /**
    * Parameter fields
    */
   Vector parameterFields = new Vector();
   /**
    * Dialog for editing the validator details
    */
   Dialog dialog;
   /**
    * Panel containing the validator parameter fields
    */
   Panel panel;
   /**
    * Validator choice
    */
   Choice choice;

   /**
    * Initialise the validator name and property strings
    * 
    * @param   value
    *             The validator name followed by name=value parameters
    */
   public void setValue(Object value)
   {
      validatorName = "";
      parameters.clear();
      String string = (value == null ? "" : value.toString());
      StringTokenizer tok = new StringTokenizer(string);
      if (tok.hasMoreTokens())
         validatorName = tok.nextToken(" \t");

      while (tok.hasMoreTokens())
      {
         String name = tok.nextToken("= \t");
         if (tok.hasMoreTokens())
         {
            String paramValue = tok.nextToken(" \t");
            parameters.put(name, paramValue.startsWith("=") ? paramValue.substring(1) : paramValue);
         }
      }
      super.setValue(value);
   }

   /**
    * Tell BeansBox that this property is paintable.
    *
    * @return   true
    * 
    */
   public boolean isPaintable()
   {
      return true;
   }

   /**
    * The paintValue method is called by the BeansBox to show the
    * validator name.
    *
    * @param   g
    *             the Graphics context
    * @param   box
    *             bounding rectangle
    */
   public void paintValue(Graphics g, Rectangle box)
   {
      g.drawString(validatorName, box.x, box.y + (box.height / 2) + (g.getFontMetrics().getAscent() / 4));
   }

   /**
    * Return the Java initialization string, if any
    * 
    * @return   the java string
    */
   public String getJavaInitializationString()
   {
      return "\"" + getValue().toString() + "\"";

   }

   /**
    *  Return our custom editor, a dialog that allows editing of the validator and
    * its properties.
    *
    * @return  the validator details dialog
    */
   public java.awt.Component getCustomEditor()
   {
      dialog = new Dialog(new Frame(), "Validator Details", false);
      panel = new Panel();

      choice = new Choice();
      addAllowedValidators();
      choice.addItemListener(new ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            validatorName = choice.getSelectedItem();
            addValidatorProperties();
         }
      });

      choice.select(validatorName);
      addValidatorProperties();

      Button okButton = new Button("OK");
      okButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setValidatorProperties();
            dialog.dispose();
            dialog.getOwner().dispose();
         }
      });

      Button cancelButton = new Button("Cancel");
      cancelButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            dialog.dispose();
            dialog.getOwner().dispose();
         }
      });

      Panel bottom = new Panel(new FlowLayout());
      bottom.add(okButton);
      bottom.add(cancelButton);

      dialog.setLayout(new BorderLayout());
      dialog.add("North", choice);
      dialog.add("Center", panel);
      dialog.add("South", bottom);
      
      dialog.pack();
      return dialog;
   }

   /**
    * Let the BeansBox know that we have a custom editor.
    */
   public boolean supportsCustomEditor()
   {
      return true;
   }

   /**
    * Add the names of all applets that implement IValidator to the choice box
    */
   private void addAllowedValidators()
   {
      choice.addItem("");
      if(BasicEditComponent.validatorApplet == null) return;
      AppletContext context = BasicEditComponent.validatorApplet.getAppletContext();
      if(context == null) return;
      Enumeration applets = context.getApplets();
      while(applets.hasMoreElements())
      {
            Applet applet = (Applet)applets.nextElement();
            if(applet instanceof IValidator)
               choice.addItem(applet.getName());
      }
   }

   /**
    * Add the properties of the validator to the panel
    */
   void addValidatorProperties()
   {
      panel.removeAll();
      parameterNames.removeAllElements();
      parameterFields.removeAllElements();
      if(validatorName.length() != 0)
      {
         try
         {
            Applet applet = (BasicEditComponent.validatorApplet.getAppletContext().getApplet(validatorName));
            Class theClass = applet.getClass();
            BeanInfo info = Introspector.getBeanInfo(theClass);
            PropertyDescriptor[] props = info.getPropertyDescriptors();
            panel.setLayout(new GridLayout(props.length, 2));
            for (int i = 0; i < props.length; i++)
            {
               Class propClass = props[i].getPropertyType();
               if (IsAssignable.from(java.lang.String.class, propClass)
                  || IsAssignable.from(int.class, propClass)
                  || IsAssignable.from(double.class, propClass)
                  || IsAssignable.from(boolean.class, propClass))
               {
                  String name = props[i].getName();
                  String value = (String)parameters.get(name);
                  TextField textField = new TextField(value == null ? "" : value);
                  panel.add(new java.awt.Label(props[i].getDisplayName()));
                  panel.add(textField);
                  parameterNames.addElement(name);
                  parameterFields.addElement(textField);
               }
            }
         }
         catch (Exception e)
         {
            e.printStackTrace();
            panel.removeAll();
            parameterNames.removeAllElements();
            parameterFields.removeAllElements();
            panel.setLayout(new GridLayout(parameters.size(), 2));
            for (Enumeration keys = parameters.keys(); keys.hasMoreElements();)
            {
               String name = (String)keys.nextElement();
               TextField textField = new TextField((String)parameters.get(name));
               panel.add(new java.awt.Label(name));
               panel.add(textField);
               parameterNames.addElement(name);
               parameterFields.addElement(textField);
            }
         }
      }
      dialog.pack();
   }

   /**
    * Set the value of the validator
    */
   void setValidatorProperties()
   {
      StringBuffer buffer = new StringBuffer(validatorName);
      for(int i=0;i<parameterNames.size();i++)
      {
         String value = ((TextField)parameterFields.elementAt(i)).getText();
         if(value.length() > 0)
            buffer.append(" ").append((String)parameterNames.elementAt(i))
               .append("=").append(value);
      }
      setValue(buffer.toString());
   }
}

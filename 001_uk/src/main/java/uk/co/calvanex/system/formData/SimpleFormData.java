/*
 * Binds form fields to data through one shared DataBindingSet and keeps the form in step with the
 * language chosen by langID. start looks up the language info, registers for language events, runs
 * the base start and then applies the language, and each later language event repeats the lookup
 * and the apply step. Applying updates the shared format data if it exists. When label support is
 * on, it also sets each component keyed "label_<name>" to the label text for <name>, calling the
 * component's setText(String) by reflection. getFormData hands out input objects that forward
 * change checks, updates and data-source calls to that same binding set.
 */
package uk.co.calvanex.system.formData;

import java.applet.Applet;
import java.awt.Component;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import uk.co.calvanex.system.event.LanguageEvent;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.ILangInfoListener;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.util.FormatController;

public class SimpleFormData extends PosForm implements ILangInfoListener
{
  DataBindingSet bindingSet = new DataBindingSet();
  private String langID = ""; // none
  private ILangInfo langInfo;
  private boolean labelSupport;
  private IFormatData formatData;

  public String getLangID()
  {
    return langID;
  }

  public void setLangID(String value)
  {
    langID = value;
  }

  public boolean getLabelSupport()
  {
    return labelSupport;
  }

  public void setLabelSupport(boolean value)
  {
    labelSupport = value;
  }

  public void start()
  {
    // Looked up before the base start so that the labels applied at the end of this method use the
    // current language.
    langInfo = configInfo.getLangInfo(langID);
    configInfo.addLangInfoListener(this);
    super.start();
    // Applies labels once now, since no language event has arrived yet.
    langNotification();
  }

  public void stop()
  {
    configInfo.removeLangInfoListener(this);
    super.stop();
  }

  public void langNotification(LanguageEvent event)
  {
    langInfo = configInfo.getLangInfo(langID);
    langNotification();
  }

  protected ILangInfo getLangInfo()
  {
    return langInfo;
  }

  protected DataBindingSet getDataBindingSet()
  {
    return bindingSet;
  }

  protected IFormatData getFormatData()
  {
    // Created on first use with the language info current at that time; later language changes
    // reach it through langNotification.
    if (formatData == null) formatData = new BasicFormatData(getLangInfo());
    return formatData;
  }
  
  protected void langNotification()
  {
    // Until a binding first asks for format data this is null, and there is nothing to update.
    if (formatData != null) formatData.setLangInfo(getLangInfo());

    if (labelSupport)
    {
      try
      {
        Enumeration keys = getKeys();
        Hashtable setTable = new Hashtable();
        Object[] args = new Object[1];
        while (keys.hasMoreElements())
        {
          String key = (String) keys.nextElement();
          // Each key has its own try, so a failing component only prints a trace and the remaining
          // components are still labelled.
          try
          {
          if (key.startsWith("label_"))
          {
            // Strips the six-character prefix: "label_total" gives "total", the name looked up for
            // a label.
            String name = key.substring(6, key.length());
            Component component = getComponent(key);
            IOutputJob labelJob = FormatController.getOutputJob(name, "label", langInfo);
            if (labelJob != null)
            {
              String s = labelJob.toString();
              Class c = component.getClass();
              // Caches the setText(String) method per component class for this pass only, as the
              // table is new on each call.
              Method m = (Method) setTable.get(c);
              if (m == null)
              {
                Method[] methods = c.getMethods();
                for (int i = 0; i< methods.length; i++) 
                {
                  Method method = methods[i];
                  if (method.getName().equals("setText")) 
                  {
                    Class[] paramList = method.getParameterTypes();
                    if (paramList.length == 1 && paramList[0].equals(String.class)) 
                    {
                      m = method;
                      break;
                    }
                  } 
                }
                // Classes with no such method are not cached, so each of their components is
                // searched again and left unchanged.
                if (m != null) setTable.put(c, m);
              } 
              if (m != null)
              {
                args[0] = s;
                m.invoke(component, args);
                component.repaint();
              }
            }
          }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      } 
      catch(Throwable t)
      {
        t.printStackTrace();
      }
    }
  }

  protected void addBinding(String displayName, String dataName, String propertyName) throws Exception
  {
    bindingSet.add(displayName, dataName, propertyName, getFormatData());
  }

  protected void addBinding(String displayName, String dataName, String propertyName, IFormatData formatData) throws Exception
  {
    bindingSet.add(displayName, dataName, propertyName, formatData);
  }

  protected void addBinding(String displayName, String dataName, String getPropertyName, String setPropertyName) throws Exception
  {
    bindingSet.add(displayName, dataName, getPropertyName, setPropertyName, getFormatData());
  }

  protected void addBinding(String displayName, String dataName, String getPropertyName, String setPropertyName, IFormatData formatData) throws Exception
  {
    bindingSet.add(displayName, dataName, getPropertyName, setPropertyName, formatData);
  }

  protected Enumeration getKeys()
  {
    return fieldData.keys();
  }

  public Component getComponent(String key)
  {
    // Throws rather than returning null when no component has this name.
    Component c = (Component) fieldData.get(key);
    if (c != null) return c;
    throw new NullPointerException("FormDataInput.getComponent: Component name '" + key + "' not found");
  }

  public IFormDataInput getFormData()
  {
    // A new input on each call, but every one of them acts on this form's single binding set.
    return new SimpleFormDataInput(sourceName, fieldData, this, true, true);
  }

  public class SimpleFormDataInput extends FormDataInput
  {
    public SimpleFormDataInput(String sourceName, Hashtable fieldData, Applet form, boolean changed, boolean visible)
    {
      super(sourceName, fieldData, form, changed, visible);
    }

    public void dataSourceChange(int type)
    {
      SimpleFormData.this.bindingSet.dataSourceChange(type);
    }

    public boolean changed()
    {
      return SimpleFormData.this.bindingSet.changed();
    }

    public void update(boolean toDataSource) throws Exception
    {
      SimpleFormData.this.bindingSet.update(toDataSource);
    }

    public void setDataSource(IDataSource dataSource)
    {
      // The binding set is given this input before the data source.
      SimpleFormData.this.bindingSet.setFormData(this);
      SimpleFormData.this.bindingSet.setDataSource(dataSource);
    }
  }
}

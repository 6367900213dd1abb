package uk.co.calvanex.system.device;

import uk.co.calvanex.system.base.BaseBeanInfo;

/** 
BASIC bean information for the Printer.
*/
public class PrinterBeanInfo extends BaseBeanInfo {
   public PrinterBeanInfo() {
      super();
   }
}

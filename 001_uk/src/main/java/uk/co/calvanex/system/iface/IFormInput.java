/*
 * Device input from a form, returning button and survey bytes, keyed text and captured points.
 */
package uk.co.calvanex.system.iface;

import java.awt.Point;

public interface IFormInput extends IInputEx, IDeviceInput
{
        public byte[] getButtonData();

        public String getKeyedData();

        public Point[] getPointArray();

        public byte[] getSurveyData();
}

package uk.co.calvanex.system.engine;

/**
 * This class represents a visual indicator whose value is a scaled value whose
 * maximum and minimum values are set by the minValue and maxValue parameters.
 *
 */
public abstract class ScaledIndicator extends DisplayComponent
{
    /**
     * Defaults to a 0..1 scale, which suits on/off fields.
     */
    protected int minValue = 0;
    protected int maxValue = 1;

    public int getMinValue()
    {
        return minValue;
    }

    public void setMinValue(int value)
    {
        minValue = value;
    }

    public int getMaxValue()
    {
        return maxValue;
    }

    public void setMaxValue(int value)
    {
        maxValue = value;
    }

    /**
     * If the component has a field name, return the value of the field converted to a scaled value.
     * Otherwise return the maximum value
     */
    protected int calculateValue(Object obj)
    {
        int value = 0;
        // Without a field name the indicator always shows full scale, and no clamping is applied.
        if (fieldName==null)
        {
            value = maxValue;
        }
        else
        {
            if (obj==null)
            {
                // A missing field counts as 0, which the clamp below raises to minValue when
                // minValue is positive.
                obj = new Integer(0);
                debug(DEBUG_VERBOSE, "field "+fieldName+" not found");
            }
            if (obj instanceof Number)
                value = ((Number)obj).intValue();
            else if (obj instanceof Boolean)
                value = ((Boolean)obj).booleanValue()? maxValue: minValue;
            else
            {
                // A string that is not an integer maps to maxValue only for "true" in any letter
                // case, otherwise to minValue.
                String str = obj.toString();
                try
                {
                    // parse the String into an integer if possible
                    value = Integer.parseInt(str);
                }
                catch (NumberFormatException e)
                {
                    // otherwise treat it as a Boolean value.
                    value = Boolean.valueOf(str).booleanValue()? maxValue: minValue;
                }
            }

            debug(DEBUG_VERBOSE, "display "+fieldName+" value "+value);

            // Keep the result within minValue..maxValue. Boolean and non-integer inputs already
            // sit on a bound.
            if (value<minValue)
                value=minValue;
            else if (value>maxValue)
                value=maxValue;
        }
        return value;
    }
}

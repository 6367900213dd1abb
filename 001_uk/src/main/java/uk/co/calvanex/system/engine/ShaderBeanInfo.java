package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * This class represents the BeanInfo for the Shader class.
 * It excludes the inherited bgColor property.
 *
 * @see Shader,BaseBeanInfo
 */
public class ShaderBeanInfo extends BaseBeanInfo
{
    /**
     * Creates an array of the property that are to be ignored when the BeanInfo
     * is created.
     *
     * @return an array the property names.
     */
    protected String[] getExceptions() { return new String[] { "bgColor" }; }
}

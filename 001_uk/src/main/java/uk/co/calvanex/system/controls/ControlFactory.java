/*
 * Routes every control-creation request through one static, swappable IControlFactory, so callers
 * such as BSTextField never name a concrete control class. The static methods only delegate to the
 * current factory, which starts as the built-in AWT-backed one. Replacing it with
 * setControlFactory affects only controls created afterwards, so it must happen before the
 * controls are constructed.
 */
package uk.co.calvanex.system.controls;

/**
 * User interface control factory API. By default the awt based implementations are used. This
 * is just to quickly swap over to another API just by swapping out the default API.
 */
public class ControlFactory {
    
    /**
     * Shared by all callers; every create method reads it at call time.
     */
    static IControlFactory factory = new DefaultControlFactory();
    
    /**
     * The type and variant arguments are ignored here; each method always returns a new AWT-based
     * control.
     */
    static class DefaultControlFactory implements IControlFactory {

        public IImageButtonControl createImageButtonControl(String type) {
            return new ImageButton();
        }

        public IText createLabelControl(String variant) {
            return new BSLabelImpl();
        }
        
        public ITextField createTextFieldControl(String variant) {
            return new BSTextFieldImpl();
        }

        public IIndex createChoiceControl(String variant) {
            return new BSChoiceImpl();
        }

        public IIndex createListControl(String variant) {
            return new BSListImpl();
        }

        public ICheckbox createCheckboxControl(String variant) {
            return new BSCheckboxImpl();
        }
        
        public IText createGroupboxControl(String variant) {
            return new BSGroupboxImpl();
        }
    
    }

    /**
     * Passing null makes every later create call throw NullPointerException.
     */
    public static void setControlFactory(IControlFactory newFactory) {
        factory = newFactory;
    }

    public static IImageButtonControl createImageButtonControl(String type) {
        return factory.createImageButtonControl(type);
    }

    public static IText createLabelControl(String variant) {
        return factory.createLabelControl(variant);
    }
    
    public static ITextField createTextFieldControl(String variant) {
        return factory.createTextFieldControl(variant);
    }

    public static IIndex createChoiceControl(String variant) {
        return factory.createChoiceControl(variant);
    }

    public static IIndex createListControl(String variant) {
        return factory.createListControl(variant);
    }

    public static ICheckbox createCheckboxControl(String variant) {
        return factory.createCheckboxControl(variant);
    }

    public static IText createGroupboxControl(String variant) {
        return factory.createGroupboxControl(variant);
    }

    
}

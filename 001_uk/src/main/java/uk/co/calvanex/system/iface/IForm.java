/*
 * Contract for a form-entry screen: set prompts and a format specifier, show data-entry forms, a
 * keypad or a keyboard, start a form, and read back keyed text, button bytes and survey bytes.
 */
package uk.co.calvanex.system.iface;

public interface IForm
{
    void setPrompt( String prompt );

    String getPrompt();
    
    void setFormatSpecifier( String formatSpecifier );
    
    String getFormatSpecifier();

    void displayDataEntryForm( int bufferNumber );

    void storeForm( String formName, int bufferNumber, boolean replace );
    
    void clearScreen();

    void setKeypadPrompts( String firstOption, String actionOption );

    void setKeyboardPrompt( String prompt );

    byte[] getButtonData();

    String getKeyedData();

    byte[] getSurveyData();

    void displayKeyboard();

    void displayKeypad();

    void startForm( String title, boolean request );

    void setEnabled( boolean enabled );
}

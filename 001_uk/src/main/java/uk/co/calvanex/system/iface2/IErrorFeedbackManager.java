/*
 * Declares a component written from a char array slice and read back as an array.
 */
package uk.co.calvanex.system.iface2;

public interface IErrorFeedbackManager extends IInstanceComponent {
    void write(char[] buffer, int offset, int length);

    char[] read();
}

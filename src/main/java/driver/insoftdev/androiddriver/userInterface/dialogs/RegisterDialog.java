/*
 * Declares an empty class with no fields or methods.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs;

public class RegisterDialog {
}

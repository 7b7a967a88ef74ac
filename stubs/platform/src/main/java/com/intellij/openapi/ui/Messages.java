// Stand-in for the IDE platform's com.intellij.openapi.ui.Messages, holding only what this project calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import java.awt.GraphicsEnvironment;

public class Messages {
  public static Icon getQuestionIcon() {
    return UIManager.getIcon("OptionPane.questionIcon");
  }

  /**
   * A Swing dialog that asks for one line of text. For a run with no one at the screen the answer is taken from the
   * system property input.dialog.answer; headless and with no answer, the dialog is cancelled.
   */
  public static class InputDialog {
    public static final String ANSWER_PROPERTY = "input.dialog.answer";

    private final String myMessage;
    private final String myTitle;
    private final Icon myIcon;
    private final String myInitialValue;
    private final InputValidator myValidator;
    private String myInputString;

    public InputDialog(@Nullable Project project, String message, String title, @Nullable Icon icon, @Nullable String initialValue,
                       @Nullable InputValidator validator) {
      myMessage = message;
      myTitle = title;
      myIcon = icon;
      myInitialValue = initialValue;
      myValidator = validator;
    }

    protected JTextComponent createTextFieldComponent() {
      return new JTextField(30);
    }

    /** Shows the dialog until it is cancelled or closed with an input the validator accepts. */
    public void show() {
      JTextComponent field = createTextFieldComponent();
      field.setText(myInitialValue);
      String answer = System.getProperty(ANSWER_PROPERTY);
      if (answer != null || GraphicsEnvironment.isHeadless()) {
        myInputString = answer != null && (myValidator == null || myValidator.canClose(answer)) ? answer : null;
        return;
      }
      // A rejected text reopens the pane with the text kept, while the platform disables OK as
      // long as checkInput is false.
      while (true) {
        int option = JOptionPane.showConfirmDialog(null, new Object[]{myMessage, field}, myTitle, JOptionPane.OK_CANCEL_OPTION,
                                                   JOptionPane.QUESTION_MESSAGE, myIcon);
        if (option != JOptionPane.OK_OPTION) return;
        String text = field.getText();
        if (myValidator == null || myValidator.checkInput(text) && myValidator.canClose(text)) {
          myInputString = text;
          return;
        }
      }
    }

    /** The text the dialog was closed with, null when it was cancelled. */
    public @Nullable String getInputString() {
      return myInputString;
    }
  }
}

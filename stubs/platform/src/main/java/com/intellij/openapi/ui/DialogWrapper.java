// Stand-in for the IDE platform's com.intellij.openapi.ui.DialogWrapper, holding only what this project calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A dialog: its center panel over an error line and the OK and Cancel buttons, made by {@link #init()}. Where there is
 * a display {@link #show()} puts it in a window; it is modeless here, so that the host can go on driving it.
 */
public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  private final JPanel myContentPanel = new JPanel(new BorderLayout());
  private final JLabel myErrorLabel = new JLabel();
  private String myTitle = "";
  private JDialog myWindow;
  private int myExitCode = -1;

  /**
   * The project and canBeParent are ignored here, unlike the platform, where the project helps
   * choose the dialog's parent window.
   */
  protected DialogWrapper(@Nullable Project project, boolean canBeParent) {
    myErrorLabel.setForeground(Color.RED);
  }

  protected void init() {
    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    ok.addActionListener(e -> doOKAction());
    cancel.addActionListener(e -> doCancelAction());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    JPanel south = new JPanel(new BorderLayout());
    south.add(myErrorLabel, BorderLayout.CENTER);
    south.add(buttons, BorderLayout.EAST);
    JComponent center = createCenterPanel();
    if (center != null) myContentPanel.add(center, BorderLayout.CENTER);
    myContentPanel.add(south, BorderLayout.SOUTH);
  }

  protected abstract @Nullable JComponent createCenterPanel();

  public @NotNull JPanel getContentPanel() {
    return myContentPanel;
  }

  public void setTitle(String title) {
    myTitle = title;
    if (myWindow != null) myWindow.setTitle(title);
  }

  public String getTitle() {
    return myTitle;
  }

  public @Nullable JRootPane getRootPane() {
    return myWindow == null ? null : myWindow.getRootPane();
  }

  public @Nullable Window getWindow() {
    return myWindow;
  }

  public @Nullable JComponent getPreferredFocusedComponent() {
    return null;
  }

  public void setErrorText(@Nullable String text) {
    myErrorLabel.setText(text);
  }

  public @Nullable String getErrorText() {
    return myErrorLabel.getText();
  }

  public void show() {
    if (GraphicsEnvironment.isHeadless()) return;
    myWindow = new JDialog((java.awt.Frame)null, myTitle);
    myWindow.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    myWindow.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        doCancelAction();
      }
    });
    myWindow.setContentPane(myContentPanel);
    myWindow.pack();
    // The minimum of 720 by 560 belongs to this stub; the platform sizes the dialog without such a
    // floor.
    myWindow.setSize(Math.max(myWindow.getWidth(), 720), Math.max(myWindow.getHeight(), 560));
    myWindow.setLocationRelativeTo(null);
    myWindow.setVisible(true);
    JComponent focused = getPreferredFocusedComponent();
    if (focused != null) focused.requestFocusInWindow();
  }

  /**
   * Closes with OK at once, unlike the platform, which first checks that the OK action is enabled.
   */
  protected void doOKAction() {
    close(OK_EXIT_CODE);
  }

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  public void close(int exitCode) {
    myExitCode = exitCode;
    if (myWindow != null) myWindow.dispose();
  }

  public boolean isOK() {
    return myExitCode == OK_EXIT_CODE;
  }
}

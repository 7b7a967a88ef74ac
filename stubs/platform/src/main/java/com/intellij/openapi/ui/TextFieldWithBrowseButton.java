// Stand-in for the IDE platform's com.intellij.openapi.ui.TextFieldWithBrowseButton, holding only what this project calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.util.List;

/**
 * The title only becomes this button's tooltip and the description is unused here; the platform
 * shows both in the file chooser it opens.
 */
public class TextFieldWithBrowseButton extends JPanel {
  private final JTextField myTextField = new JTextField();
  private final JButton myButton = new JButton("...");

  public TextFieldWithBrowseButton() {
    super(new BorderLayout());
    add(myTextField, BorderLayout.CENTER);
    add(myButton, BorderLayout.EAST);
  }

  public JTextField getTextField() {
    return myTextField;
  }

  public void addBrowseFolderListener(@Nullable String title, @Nullable String description, @Nullable Project project,
                                      FileChooserDescriptor descriptor) {
    myButton.setToolTipText(title);
    myButton.addActionListener(e -> {
      List<VirtualFile> chosen = FileChooser.chooseFiles(descriptor, project);
      if (!chosen.isEmpty()) myTextField.setText(chosen.get(0).getPath());
    });
  }
}

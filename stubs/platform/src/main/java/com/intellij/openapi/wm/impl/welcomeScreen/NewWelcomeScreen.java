// Stand-in for the IDE platform's com.intellij.openapi.wm.impl.welcomeScreen.NewWelcomeScreen, holding only what this project calls.
package com.intellij.openapi.wm.impl.welcomeScreen;

import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.UIManager;

public final class NewWelcomeScreen {
  private NewWelcomeScreen() {
  }

  /** On the welcome screen the new-project action shows a folder icon. */
  public static void updateNewProjectIconIfWelcomeScreen(AnActionEvent e) {
    if (ActionPlaces.WELCOME_SCREEN.equals(e.getPlace())) {
      e.getPresentation().setIcon(UIManager.getIcon("FileView.directoryIcon"));
    }
  }
}

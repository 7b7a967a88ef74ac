// Stand-in for the IDE platform's com.intellij.openapi.actionSystem.ActionPlaces, holding only what this project calls.
package com.intellij.openapi.actionSystem;

public final class ActionPlaces {
  public static final String MAIN_MENU = "MainMenu";
  public static final String ACTION_SEARCH = "GoToAction";
  public static final String PROJECT_VIEW_POPUP = "ProjectViewPopup";
  public static final String EDITOR_POPUP = "EditorPopup";
  public static final String WELCOME_SCREEN = "WelcomeScreen";

  private ActionPlaces() {
  }

  public static boolean isMainMenuOrActionSearch(String place) {
    return MAIN_MENU.equals(place) || ACTION_SEARCH.equals(place);
  }
}

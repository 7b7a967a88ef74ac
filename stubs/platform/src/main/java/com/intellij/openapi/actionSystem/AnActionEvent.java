// Stand-in for the IDE platform's com.intellij.openapi.actionSystem.AnActionEvent, holding only what this project calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnActionEvent {
  private final DataContext myDataContext;
  private final String myPlace;
  private final Presentation myPresentation;

  public AnActionEvent(@NotNull DataContext dataContext, @NotNull String place, @NotNull Presentation presentation) {
    myDataContext = dataContext;
    myPlace = place;
    myPresentation = presentation;
  }

  public @NotNull DataContext getDataContext() {
    return myDataContext;
  }

  public @Nullable Project getProject() {
    return (Project)myDataContext.getData(DataContext.PROJECT);
  }

  public @NotNull String getPlace() {
    return myPlace;
  }

  public @NotNull Presentation getPresentation() {
    return myPresentation;
  }
}

// Stand-in for the IDE platform's com.intellij.openapi.project.ProjectManager, holding only what this project calls.
package com.intellij.openapi.project;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ProjectManager {
  public static final Topic<ProjectManagerListener> TOPIC = new Topic<>("project manager", ProjectManagerListener.class);
  private static final ProjectManager ourInstance = new ProjectManager();

  private final List<Project> myOpenProjects = new ArrayList<>();

  public static ProjectManager getInstance() {
    return ourInstance;
  }

  public synchronized Project @NotNull [] getOpenProjects() {
    return myOpenProjects.toArray(new Project[0]);
  }

  public synchronized void openProject(@NotNull Project project) {
    // Only records the project; unlike the platform, no projectOpened event is published on TOPIC
    // here.
    myOpenProjects.add(project);
  }
}

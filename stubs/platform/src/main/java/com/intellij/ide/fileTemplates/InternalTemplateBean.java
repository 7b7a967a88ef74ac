// Stand-in for the IDE platform's com.intellij.ide.fileTemplates.InternalTemplateBean, holding only what this project calls.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.extensions.ExtensionPointName;

public class InternalTemplateBean {
  public static final ExtensionPointName<InternalTemplateBean> EP_NAME = new ExtensionPointName<>("com.intellij.internalFileTemplate");

  public String name;
}

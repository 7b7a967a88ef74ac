// Stand-in for the IDE platform's com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor, holding only what this project calls.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.extensions.ExtensionPointName;

public interface SearchEverywhereContributor {
  ExtensionPointName<SearchEverywhereContributor> EP_NAME = new ExtensionPointName<>("com.intellij.searchEverywhereContributor");
}

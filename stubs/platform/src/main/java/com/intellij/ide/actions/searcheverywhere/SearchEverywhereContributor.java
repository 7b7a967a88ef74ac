// Stand-in for the IDE platform's com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor, holding only what this project calls.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.extensions.ExtensionPointName;

/** A source of results in Search Everywhere, registered through its extension point. */
public interface SearchEverywhereContributor {
  ExtensionPointName<SearchEverywhereContributor> EP_NAME = new ExtensionPointName<>("com.intellij.searchEverywhereContributor");
}

// Stand-in for the IDE platform's com.intellij.usages.rules.UsageGroupingRuleProvider, holding only what this project calls.
package com.intellij.usages.rules;

import com.intellij.openapi.extensions.ExtensionPointName;

/** Supplies the rules that group usages in the usage view, registered through its extension point. */
public interface UsageGroupingRuleProvider {
  ExtensionPointName<UsageGroupingRuleProvider> EP_NAME = new ExtensionPointName<>("com.intellij.usageGroupingRuleProvider");
}

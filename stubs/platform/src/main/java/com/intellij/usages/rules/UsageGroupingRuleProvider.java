// Stand-in for the IDE platform's com.intellij.usages.rules.UsageGroupingRuleProvider, holding only what this project calls.
package com.intellij.usages.rules;

import com.intellij.openapi.extensions.ExtensionPointName;

public interface UsageGroupingRuleProvider {
  ExtensionPointName<UsageGroupingRuleProvider> EP_NAME = new ExtensionPointName<>("com.intellij.usageGroupingRuleProvider");
}

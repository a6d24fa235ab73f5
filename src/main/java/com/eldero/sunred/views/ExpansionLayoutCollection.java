/*
 * Groups ExpansionLayouts under one shared listener; when openOnlyOne is set, expanding any member
 * collapses every other member.
 */
package com.eldero.sunred.views;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组可展开面板：openOnlyOne(true)时，一个展开就收起其余已展开的
 */
public class ExpansionLayoutCollection {
    private final List<ExpansionLayout> expansions = new ArrayList<>();
    private boolean openOnlyOne = false;

    private final ExpansionLayout.Listener listener = new ExpansionLayout.Listener() {
        @Override
        public void onExpansionChanged(ExpansionLayout expansionLayout, boolean expanded) {
            if (expanded && openOnlyOne) {
                for (ExpansionLayout other : expansions) {
                    if (other != expansionLayout) {
                        // Collapsing a panel that is already collapsed does nothing, and a real
                        // collapse notifies with expanded false, which this listener ignores, so
                        // the loop cannot recurse.
                        other.collapse(true);
                    }
                }
            }
        }
    };

    /**
     * 加入面板（已加入的忽略）
     */
    public ExpansionLayoutCollection add(ExpansionLayout expansionLayout) {
        // The contains check keeps the shared listener from being registered twice on the same
        // panel.
        if (!expansions.contains(expansionLayout)) {
            expansions.add(expansionLayout);
            expansionLayout.addListener(listener);
        }
        return this;
    }

    public ExpansionLayoutCollection openOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
        return this;
    }
}

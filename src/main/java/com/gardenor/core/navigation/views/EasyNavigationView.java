/*
 * Adds a NavigationView that lists the sub-menus of its menu's top-level items. The list is filled
 * once, in the constructor, after the parent constructor has built the menu. Items added to the
 * menu later are not picked up.
 */
package com.gardenor.core.navigation.views;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.List;

public class EasyNavigationView extends NavigationView {

    /**
     * The list holds sub-menus in menu order, only for items that have one.
     */
    private List<SubMenu> mSubMenus = new ArrayList<>();

    public EasyNavigationView(Context context) {
        this(context, null);
    }

    public EasyNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        collectSubMenus();
    }


    /**
     * Only top-level items are checked; sub-menus nested inside sub-menus are not collected.
     */
    private void collectSubMenus() {
        final Menu menu = getMenu();
        for (int n = 0; n < menu.size(); n++) {
            MenuItem item = menu.getItem(n);
            if (item.getSubMenu() != null) {
                mSubMenus.add(item.getSubMenu());
            }
        }
    }

    /**
     * This returns the live list rather than a copy, so changes made by callers stay in this view.
     */
    public List<SubMenu> getSubMenus() {
        return mSubMenus;
    }
}

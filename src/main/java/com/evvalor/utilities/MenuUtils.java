/*
 * Static helpers that change Android menus in place: they set icons, remove items by id, and apply
 * a click listener, a show-as-action setting or an icon tint across items. Pruning and listener
 * setup recurse into submenus, while top-level removal and tinting touch only the given menu. A
 * submenu is flattened by copying its items into the parent and then removing the item that held
 * it. The copies run their originals' actions by reflection through invokeItem.
 */
package com.evvalor.utilities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MenuUtils {

    /**
     * Returns false for a null item, so setMenuItemIcon reports false when findItem finds no item
     * with the id.
     */
    public static boolean setItemIcon(MenuItem item, int iconResource) {
        if(item != null) {
            item.setIcon(iconResource);
            return true;
        }
        return false;
    }

    public static boolean setMenuItemIcon(Menu menu, int menuId, int iconResource) {
        if(menu != null) {
            return setItemIcon(menu.findItem(menuId), iconResource);
        }
        return false;
    }

    public static void keepOnlyItems(Menu menu, int... menuIds) {
        // The loop walks from the last index down, so removing an item does not shift the
        // positions still to be visited. A kept item that has a submenu is pruned with the same id
        // list.
        for(int i = menu.size() - 1; i >= 0; --i) {
            MenuItem item = menu.getItem(i);
            if(!ArrayUtils2.containsInt(menuIds, item.getItemId())) {
                menu.removeItem(item.getItemId());
            }
            else if(item.hasSubMenu()) {
                keepOnlyItems(item.getSubMenu(), menuIds);
            }
        }
    }

    public static void removeTopLevelItemsExcept(Menu menu, int... menuIds) {
        for(int i = menu.size() - 1; i >= 0; --i) {
            MenuItem item = menu.getItem(i);
            if(!ArrayUtils2.containsInt(menuIds, item.getItemId())) {
                menu.removeItem(item.getItemId());
            }
        }
    }

    public static void setClickListenerRecursive(Menu menu, MenuItem.OnMenuItemClickListener listener) {
        for(int i = 0; i < menu.size(); ++i)
        {
            MenuItem item = menu.getItem(i);
            // Items holding a submenu get no listener of their own; only leaf items at any depth
            // receive it.
            if(item.hasSubMenu()) {
                setClickListenerRecursive(item.getSubMenu(), listener);
            }
            else {
                item.setOnMenuItemClickListener(listener);
            }
        }
    }

    public static void clearShowAsAction(Menu menu) {
        for(int i = 0; i < menu.size(); ++i)
        {
            MenuItem item = menu.getItem(i);
            // Every item is set, including one that holds a submenu, before its children are
            // handled.
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            if(item.hasSubMenu()) {
                clearShowAsAction(item.getSubMenu());
            }
        }
    }

    public static void removeItems(Menu menu, int... menuIds) {
        for(int i = 0; i < menu.size(); ++i)
        {
            MenuItem item = menu.getItem(i);
            // Submenus are handled before this level, so every listed id is removed at any depth.
            if(item.hasSubMenu()) {
                removeItems(item.getSubMenu(), menuIds);
            }
        }
        for (int menuId : menuIds) {
            menu.removeItem(menuId);
        }
    }

    /** Tint the icons of all items of the menu to a color */
    public static void tintIcons(Menu menu, int tintColor) {
        for(int i = 0; i < menu.size(); ++i)
        {
            MenuItem item = menu.getItem(i);
            if(item.getIcon() == null) {
                continue;
            }
            // mutate() gives this item its own drawable state, so the color filter does not spread
            // to other users of the same icon resource.
            Drawable tint = item.getIcon().mutate();
            tint.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     *  Flatten a submenu into the menu
     *  @return true if the operation succeeded (there was a submenu to flatten), false otherwise
     */
    public static boolean flattenSubMenu(Menu menu, MenuItem subMenuItem) {
        if(subMenuItem == null || !subMenuItem.hasSubMenu()) {
            return false;
        }
        // The copies keep the group, id, order and title of the submenu items, and their clicks
        // run the original items.
        copyItems(menu, subMenuItem.getSubMenu());
        menu.removeItem(subMenuItem.getItemId());
        return true;
    }

    public static boolean invokeItem(final MenuItem item) {
        try {
            // Looks up a public no-argument method named invoke on the item's runtime class. The
            // result is true only if that call throws nothing; each caught reflection failure is
            // logged and gives false.
            Method performItemAction = item.getClass().getMethod("invoke");
            performItemAction.invoke(item);
            return true;
        }
        catch(IllegalAccessException e) {
            DebugLogger.logErrorWithThrowable(MenuUtils.class, e, "Invoking BigToolbar button");
        }
        catch(InvocationTargetException e) {
            DebugLogger.logErrorWithThrowable(MenuUtils.class, e, "Invoking BigToolbar button");
        }
        catch(NoSuchMethodException e) {
            DebugLogger.logErrorWithThrowable(MenuUtils.class, e, "Setting handler");
        }
        return false;
    }


    public static void copyItems(Menu menu, final Menu submenu) {
        for(int i = 0; i < submenu.size(); ++i)
        {
            final MenuItem sourceItem = submenu.getItem(i);
            MenuItem newItem = menu.add(sourceItem.getGroupId(), sourceItem.getItemId(), sourceItem.getOrder(), sourceItem.getTitle());
            // The listener always reports the click as handled, even when invokeItem fails and
            // returns false.
            newItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override public boolean onMenuItemClick(MenuItem item) {
                    invokeItem(sourceItem);
                    return true;
                }
            });
        }
    }

    /**
     * Hides the item with the given id; a menu without it is left as it is.
     */
    public static void hideItem(Menu menu, int menuId) {
        MenuItem item = menu.findItem(menuId);
        if (item != null) {
            item.setVisible(false);
        }
    }
}

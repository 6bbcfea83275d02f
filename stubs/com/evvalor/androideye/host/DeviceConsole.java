package com.evvalor.androideye.host;

// Stand-in for the device: runs the app in Robolectric, prints what the screen shows and takes
// typed commands in place of touches. It is not part of the app.

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceConsole {
    private static final String HELP = "commands: tap <id|text>, type <id> <text>, menu <title>, drawer, scroll, back, quit";
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private PrintStream out = System.out;

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(DeviceConsole.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        launch();
        out.println(HELP);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!stack.isEmpty() && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("quit")) {
                break;
            }
            if (!line.isEmpty()) {
                try {
                    out.println(command(line));
                } catch (RuntimeException e) {
                    out.println("! " + e);
                }
                if (!stack.isEmpty()) {
                    print();
                }
            }
        }
    }

    /** Starts the manifest's launcher activity, as the device's home screen would. */
    public Activity launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        return start(main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
        idle();
        return current();
    }

    public Activity current() {
        return stack.peek().get();
    }

    /** Runs one typed command and says what it did. */
    public String command(String line) throws ClassNotFoundException {
        String[] words = line.split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        String result;
        switch (words[0]) {
            case "tap":
                result = tap(find(current().getWindow().getDecorView(), arg));
                break;
            case "type":
                String[] parts = arg.split(" ", 2);
                ((EditText) find(current().getWindow().getDecorView(), parts[0])).setText(parts.length > 1 ? parts[1] : "");
                result = "typed";
                break;
            case "menu":
                result = menu(arg);
                break;
            case "drawer":
                DrawerLayout drawer = findDrawer(current().getWindow().getDecorView());
                if (drawer == null) {
                    return "no drawer here";
                }
                drawer.openDrawer(GravityCompat.START, false);
                result = "drawer opened";
                break;
            case "scroll":
                result = scroll(current().getWindow().getDecorView()) ? "scrolled" : "nothing to scroll";
                break;
            case "back":
                current().onBackPressed();
                result = "back";
                break;
            default:
                return HELP;
        }
        idle();
        DrawerLayout drawer = findDrawer(current().getWindow().getDecorView());
        if (drawer != null && !words[0].equals("drawer")) {
            // Nothing draws frames here, so a drawer that the app closed ends its slide now.
            drawer.closeDrawer(GravityCompat.START, false);
        }
        return result + followStartedActivities();
    }

    private String followStartedActivities() throws ClassNotFoundException {
        StringBuilder said = new StringBuilder();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(current().getPackageName())) {
                if (next.getComponent().getClassName().equals(current().getClass().getName())
                        && (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    stack.peek().newIntent(next);
                } else {
                    start(next);
                }
            } else {
                said.append("\nintent sent to another app: ").append(next.toUri(0));
            }
        }
        while (!stack.isEmpty() && current().isFinishing()) {
            stack.pop().pause().stop().destroy();
        }
        idle();
        return said.toString();
    }

    private String tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return "tapped";
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                if (list.getOnItemClickListener() != null) {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return "tapped";
                }
            }
        }
        return "nothing to tap there";
    }

    private String menu(String title) {
        Menu menu = shadowOf(current()).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                current().onOptionsItemSelected(item);
                return "picked " + item.getTitle();
            }
        }
        return "no menu item " + title;
    }

    private View find(View root, String key) {
        View view = root.isShown() && (key.equals(idName(root)) || key.equalsIgnoreCase(text(root))) ? root : null;
        for (int i = 0; view == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            view = find(((ViewGroup) root).getChildAt(i), key);
        }
        if (view == null && root == current().getWindow().getDecorView()) {
            throw new IllegalArgumentException("no view " + key);
        }
        return view;
    }

    /** Scrolls each shown list by a page. */
    private boolean scroll(View root) {
        boolean scrolled = false;
        if (root.isShown() && root instanceof android.widget.AbsListView) {
            android.widget.AbsListView list = (android.widget.AbsListView) root;
            scrolled = list.getLastVisiblePosition() < list.getCount() - 1;
            list.setSelection(list.getLastVisiblePosition());
        } else if (root.isShown() && root instanceof android.widget.ScrollView) {
            root.scrollBy(0, root.getHeight());
            scrolled = true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            scrolled |= scroll(((ViewGroup) root).getChildAt(i));
        }
        return scrolled;
    }

    private DrawerLayout findDrawer(View root) {
        if (root instanceof DrawerLayout) {
            return (DrawerLayout) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            DrawerLayout found = findDrawer(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen: the action bar's title and menu, then each visible view's id and text. */
    public String screen() {
        StringBuilder s = new StringBuilder("== ").append(current().getClass().getSimpleName());
        if (current() instanceof AppCompatActivity && ((AppCompatActivity) current()).getSupportActionBar() != null) {
            androidx.appcompat.app.ActionBar bar = ((AppCompatActivity) current()).getSupportActionBar();
            s.append(" | title: ").append(bar.getTitle());
            if (bar.getSubtitle() != null) {
                s.append(" | subtitle: ").append(bar.getSubtitle());
            }
        }
        Menu menu = shadowOf(current()).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                s.append("\n  [menu] ").append(menu.getItem(i).getTitle());
            }
        }
        describe(current().getWindow().getDecorView(), s, "  ");
        return s.toString();
    }

    private void describe(View view, StringBuilder s, String indent) {
        if (!view.isShown() || isClosedDrawer(view)) {
            return;
        }
        String id = idName(view);
        String text = text(view);
        if (id != null && !id.startsWith("action_bar") && !id.equals("content") || text != null) {
            s.append('\n').append(indent).append(view.getClass().getSimpleName());
            if (id != null) {
                s.append(" #").append(id);
            }
            if (text != null) {
                s.append(" \"").append(text.length() > 200 ? text.substring(0, 200) + "..." : text).append('"');
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            describe(((ViewGroup) view).getChildAt(i), s, indent);
        }
    }

    private static boolean isClosedDrawer(View view) {
        return view.getParent() instanceof DrawerLayout
                && ((DrawerLayout.LayoutParams) view.getLayoutParams()).gravity != 0
                && !((DrawerLayout) view.getParent()).isDrawerOpen(view);
    }

    private static String text(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString().trim();
        }
        return null;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || (view.getId() & 0xff000000) == 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void print() {
        out.println(screen());
    }

    /** Runs what the main thread has queued, giving background work a moment to post back. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

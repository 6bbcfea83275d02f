package com.evvalor.androideye.host;

// Stand-in for the device: runs the app in Robolectric, prints what the screen shows and takes
// typed commands in place of touches. It is not part of the app.

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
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
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp",
        shadows = {DeviceConsole.MemoryCard.class, DeviceConsole.BackCamera.class, DeviceConsole.SyncManager.class, DeviceConsole.Player.class,
                DeviceConsole.Mp4Retriever.class, DeviceConsole.Mp4Extractor.class, DeviceConsole.SurfaceCodec.class, DeviceConsole.WindowEgl.class,
                DeviceConsole.PresentationTime.class, DeviceConsole.FileRecorder.class, DeviceConsole.WifiScanner.class,
                DeviceConsole.PostingResultReceiver.class, DeviceConsole.Downloads.class})
public class DeviceConsole {
    private static final String HELP = "commands: tap <id|text>, hold <id|text>, type <id> <text>, enter <id>, drag <id|text> x1 y1 x2 y2, menu <title>, drawer, scroll, back, wait [s],"
            + " share <file|url>, pick <file>, quit";
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private PrintStream out = System.out;
    private android.widget.Toast lastToast;
    private final java.util.Set<String> shownNotifications = new java.util.HashSet<>();
    private Intent asked;
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    private int startId;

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
                } catch (RuntimeException | java.io.IOException e) {
                    out.println("! " + e + java.util.Arrays.stream(e.getStackTrace())
                            .filter(frame -> frame.getClassName().startsWith("com.")).findFirst().map(frame -> " at " + frame).orElse(""));
                }
                if (!stack.isEmpty()) {
                    print();
                }
            }
        }
    }

    /** Starts the manifest's launcher activity, as the device's home screen would. */
    public Activity launch() throws ClassNotFoundException, java.io.IOException {
        placeFiles(System.getProperty("device.files", ""));
        BackCamera.install();
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> Player.kind(source) != null
                ? new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(4000, 0) : null);
        // 32 GB of storage, half of it free.
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 8 << 20, 4 << 20, 4 << 20);
        createProviders();
        android.content.pm.PackageInfo downloads = new android.content.pm.PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        return start(main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty() && !current().isFinishing()) {
            // The screen below goes to the background, as on a device.
            stack.peek().pause().stop();
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
        idle();
        return current();
    }

    public Activity current() {
        return stack.peek().get();
    }

    /** Runs one typed command and says what it did. */
    public String command(String line) throws ClassNotFoundException, java.io.IOException {
        String[] words = line.split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        String result;
        switch (words[0]) {
            case "tap":
                result = tap(find(root(), arg));
                break;
            case "hold":
                result = hold(find(root(), arg));
                break;
            case "type":
                String[] parts = arg.split(" ", 2);
                ((EditText) find(root(), parts[0])).setText(parts.length > 1 ? parts[1] : "");
                result = "typed";
                break;
            case "menu":
                result = menu(arg);
                break;
            case "share":
                // Another app shares a file or a link with this app.
                Intent send = arg.contains("://")
                        ? new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, video(android.net.Uri.parse(arg)).toString())
                        : new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, download(arg));
                ResolveInfo app = RuntimeEnvironment.getApplication().getPackageManager()
                        .resolveActivity(send.setPackage(RuntimeEnvironment.getApplication().getPackageName()), 0);
                start(send.setClassName(app.activityInfo.packageName, app.activityInfo.name));
                result = "shared";
                break;
            case "pick":
                // The app that was asked for a file answers with this one.
                shadowOf(current()).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(download(arg)));
                result = "picked " + arg;
                break;
            case "drawer":
                DrawerLayout drawer = findDrawer(current().getWindow().getDecorView());
                if (drawer == null) {
                    return "no drawer here";
                }
                drawer.openDrawer(GravityCompat.START, false);
                result = "drawer opened";
                break;
            case "wait":
                // Lets background work (network, files) finish: the given seconds, 2 by default.
                for (int i = 0; i < (arg.isEmpty() ? 2 : Integer.parseInt(arg)); i++) {
                    idle();
                    followStartedActivities();
                }
                result = "waited";
                break;
            case "enter":
                // The keyboard's action key (search, done) in a text field.
                TextView field = (TextView) find(root(), arg);
                field.onEditorAction(field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
                result = "entered";
                break;
            case "drag":
                // A finger moves across the view from one point to another (view coordinates).
                String[] at = arg.split(" ");
                drag(find(root(), at[0]), Float.parseFloat(at[1]), Float.parseFloat(at[2]), Float.parseFloat(at[3]), Float.parseFloat(at[4]));
                result = "dragged";
                break;
            case "scroll":
                result = scroll(root()) ? "scrolled" : "nothing to scroll";
                break;
            case "back":
                // The back key goes to the window on top, as on a device: an open selection closes first.
                root().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                root().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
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
        if (org.robolectric.shadows.ShadowToast.getLatestToast() != lastToast) {
            lastToast = org.robolectric.shadows.ShadowToast.getLatestToast();
            result += "\ntoast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        }
        android.app.NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        for (android.app.Notification notification : shadowOf(notifications).getAllNotifications()) {
            String shown = notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
            if (shownNotifications.add(shown)) {
                result += "\nnotification: " + shown;
            }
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
            } else if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                // The user allows what the app asks for, in the system's dialog over the screen.
                org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(current()).getLastRequestedPermission();
                stack.peek().pause();
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                stack.peek().resume();
                said.append("\nallowed: ").append(String.join(", ", asked.requestedPermissions));
                idle();
            } else {
                said.append("\nintent sent to another app: ").append(next.toUri(0));
                asked = next;
            }
        }
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            startService(service);
        }
        boolean finished = false;
        while (!stack.isEmpty() && current().isFinishing()) {
            stack.pop().pause().stop().destroy();
            finished = true;
        }
        if (finished && !stack.isEmpty()) {
            // The screen below comes back to the foreground.
            stack.peek().restart().resume();
        }
        idle();
        return said.toString();
    }

    /** Runs a service that the app started, as the device does; one instance per service while it runs. */
    private void startService(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        org.robolectric.android.controller.ServiceController<? extends android.app.Service> service = services.get(name);
        if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
            service = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create();
            services.put(name, service);
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private String tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return "tapped";
            }
            if (v.getParent() instanceof androidx.recyclerview.widget.RecyclerView) {
                touch(v, 50);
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
        touch(view, 50);
        return "touched";
    }

    private String hold(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isLongClickable()) {
                v.performLongClick();
                return "held";
            }
            if (v.getParent() instanceof androidx.recyclerview.widget.RecyclerView) {
                touch(v, 800);
                return "held";
            }
        }
        return "nothing to hold there";
    }

    /** Touches the middle of the view for the given time, for lists that watch touches. */
    private static void touch(View view, long millis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void drag(View view, float x1, float y1, float x2, float y2) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = android.os.SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, at[0] + x1, at[1] + y1, 0));
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE,
                    at[0] + x1 + (x2 - x1) * step / 10, at[1] + y1 + (y2 - y1) * step / 10, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, at[0] + x2, at[1] + y2, 0));
    }

    /** Picks a menu item: the options menu's, else one of a shown toolbar, action mode or popup. */
    private String menu(String title) {
        MenuItem item = findItem(shadowOf(current()).getOptionsMenu(), title);
        if (item != null) {
            current().onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
            return "picked " + item.getTitle();
        }
        List<Menu> menus = new ArrayList<>();
        collectMenus(current().findViewById(androidx.appcompat.R.id.action_context_bar), menus);
        collectMenus(root(), menus);
        if (org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu() != null
                && shadowOf(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()).isShowing()) {
            menus.add(0, org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu());
        }
        for (Menu menu : menus) {
            item = findItem(menu, title);
            if (item != null) {
                menu.performIdentifierAction(item.getItemId(), 0);
                return "picked " + item.getTitle();
            }
        }
        StringBuilder have = new StringBuilder();
        for (Menu menu : menus) {
            for (int i = 0; i < menu.size(); i++) {
                have.append(i == 0 ? "\n  " : ", ").append(menu.getItem(i).getTitle());
                for (int j = 0; menu.getItem(i).hasSubMenu() && j < menu.getItem(i).getSubMenu().size(); j++) {
                    have.append(j == 0 ? " (" : ", ").append(menu.getItem(i).getSubMenu().getItem(j).getTitle())
                            .append(j == menu.getItem(i).getSubMenu().size() - 1 ? ")" : "");
                }
            }
        }
        return "no menu item " + title + have;
    }

    private static MenuItem findItem(Menu menu, String title) {
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // An item of a submenu wins over the submenu's own item of the same title.
            MenuItem sub = item.hasSubMenu() ? findItem(item.getSubMenu(), title) : null;
            if (sub != null) {
                return sub;
            }
            if (item.isVisible() && title.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                return item;
            }
        }
        return null;
    }

    private static void collectMenus(View view, List<Menu> menus) {
        if (view == null || !view.isShown()) {
            return;
        }
        if (view instanceof androidx.appcompat.widget.ActionMenuView) {
            menus.add(((androidx.appcompat.widget.ActionMenuView) view).getMenu());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectMenus(((ViewGroup) view).getChildAt(i), menus);
        }
    }

    /** The dialog on top, if one is shown. */
    private static android.app.Dialog dialog() {
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Where touches go: the dialog on top, else the activity's window. */
    private View root() {
        return dialog() != null ? dialog().getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** The device has a memory card: the app has a files directory on a second volume. */
    @org.robolectric.annotation.Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class MemoryCard extends org.robolectric.shadows.ShadowContextImpl {
        @org.robolectric.annotation.Implementation
        @Override
        protected java.io.File[] getExternalFilesDirs(String type) {
            // Every call gives exactly two folders, the primary one and a memory-card folder made
            // beside it on the host disk. A device instead gives one entry per storage volume that
            // it has, and null for a volume that is not mounted.
            java.io.File primary = getExternalFilesDir(type);
            java.io.File card = new java.io.File(primary.getPath().replace("external-files", "memory-card"));
            card.mkdirs();
            return new java.io.File[] {primary, card};
        }
    }

    /** The device has a back camera that records 480p; the console keeps the one that is open. */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class BackCamera extends org.robolectric.shadows.ShadowCamera {
        static android.hardware.Camera open;

        static void install() {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            info.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
            info.orientation = 90;
            addCameraInfo(0, info);
            org.robolectric.shadows.ShadowCamcorderProfile.addProfile(0, android.media.CamcorderProfile.QUALITY_480P,
                    org.robolectric.shadows.ShadowCamcorderProfile.createProfile(0, 1, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
        }

        @org.robolectric.annotation.Implementation
        protected static android.hardware.Camera open(int cameraId) {
            open = org.robolectric.shadows.ShadowCamera.open(cameraId);
            return open;
        }
    }

    /** As the display does: shown texture views get their surface and then its frames. */
    private static void display(View view) {
        android.view.TextureView.SurfaceTextureListener listener = view instanceof android.view.TextureView && view.isShown()
                ? ((android.view.TextureView) view).getSurfaceTextureListener() : null;
        if (listener != null && !((android.view.TextureView) view).isAvailable()) {
            android.graphics.SurfaceTexture surface = new android.graphics.SurfaceTexture(0);
            ((android.view.TextureView) view).setSurfaceTexture(surface);
            // The surface is reported as at least 640x480 even for a smaller or not yet laid-out
            // view, unlike a device, which passes the view's own size.
            listener.onSurfaceTextureAvailable(surface, Math.max(view.getWidth(), 640), Math.max(view.getHeight(), 480));
        } else if (listener != null) {
            listener.onSurfaceTextureUpdated(((android.view.TextureView) view).getSurfaceTexture());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            display(((ViewGroup) view).getChildAt(i));
        }
    }

    private void frame() {
        if (BackCamera.open != null && !shadowOf(BackCamera.open).isReleased() && shadowOf(BackCamera.open).isPreviewing()) {
            // Each preview frame is an empty byte array, unlike a real camera, whose preview
            // callback gets a buffer holding the whole preview image.
            shadowOf(BackCamera.open).invokePreviewCallback(new byte[0]);
        }
    }

    /** The device's media player: the videos that it plays are 1280x720. */
    @org.robolectric.annotation.Implements(android.media.MediaPlayer.class)
    public static class Player extends org.robolectric.shadows.ShadowMediaPlayer {
        /**
         * What the media system reads a source as: any .mp4 file there is, whoever wrote it, is a 4 s
         * video of 1280x720 with a video and an audio track ("mp4"), an .m4a file 4 s of sound ("m4a").
         */
        static String kind(org.robolectric.shadows.util.DataSource source) {
            String name = org.robolectric.util.ReflectionHelpers.getField(source, "dataSource");
            String path = name.startsWith("file:") ? android.net.Uri.parse(name).getPath() : name;
            String kind = path.substring(path.lastIndexOf('.') + 1).toLowerCase(java.util.Locale.US);
            return (kind.equals("mp4") || kind.equals("m4a")) && new java.io.File(path).isFile() ? kind : null;
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected int getVideoWidth() {
            // Any source that is set reads as 1280x720 here, an .m4a of sound alone included,
            // while the real player gives the decoded video's size and 0 when there is no video.
            return getDataSource() != null ? 1280 : 0;
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected int getVideoHeight() {
            return getDataSource() != null ? 720 : 0;
        }
    }

    /**
     * The device's sync manager: a requested sync runs the app's sync adapter in the background, one
     * sync at a time, and a request that equals one still waiting joins it.
     */
    @org.robolectric.annotation.Implements(android.content.ContentResolver.class)
    public static class SyncManager extends org.robolectric.shadows.ShadowContentResolver {
        private static final java.util.Map<String, android.content.AbstractThreadedSyncAdapter> ADAPTERS = new java.util.HashMap<>();
        private static final java.util.concurrent.ExecutorService SYNCS = java.util.concurrent.Executors.newSingleThreadExecutor(sync -> {
            Thread thread = new Thread(sync, "SyncManager");
            thread.setDaemon(true);
            return thread;
        });
        private static final java.util.Set<String> WAITING = java.util.concurrent.ConcurrentHashMap.newKeySet();

        @org.robolectric.annotation.Implementation
        protected static void requestSync(android.accounts.Account account, String authority, Bundle extras) {
            android.content.Context app = RuntimeEnvironment.getApplication();
            Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
            for (ResolveInfo found : app.getPackageManager().queryIntentServices(bind, 0)) {
                android.content.AbstractThreadedSyncAdapter adapter = ADAPTERS.computeIfAbsent(found.serviceInfo.name, name -> {
                    // The service is bound once, as the device's sync manager keeps it.
                    try {
                        android.os.IBinder binder = Robolectric.buildService(Class.forName(name)
                                .asSubclass(android.app.Service.class), bind).create().get().onBind(bind);
                        java.lang.reflect.Field outer = binder.getClass().getDeclaredField("this$0");
                        outer.setAccessible(true);
                        return (android.content.AbstractThreadedSyncAdapter) outer.get(binder);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                });
                String request = found.serviceInfo.name + " " + account + " " + authority + " " + extras;
                if (WAITING.add(request)) {
                    SYNCS.execute(() -> {
                        WAITING.remove(request);
                        try (android.content.ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(authority)) {
                            // Whatever the adapter writes into this SyncResult is dropped, so
                            // errors or delays that it reports lead to no retry or backoff, as
                            // they would on a device.
                            adapter.onPerformSync(account, extras, authority, client, new android.content.SyncResult());
                        }
                    });
                }
            }
        }
    }

    /**
     * The device's download manager: it fetches each request's URL into its destination in the
     * background and then announces the finished (or failed) download to the app.
     */
    @org.robolectric.annotation.Implements(android.app.DownloadManager.class)
    public static class Downloads extends org.robolectric.shadows.ShadowDownloadManager {
        @org.robolectric.annotation.Implementation
        protected long enqueue(android.app.DownloadManager.Request request) {
            long id = super.enqueue(request);
            if (id == 0) {
                // A device numbers downloads from 1; the app reads 0 as none.
                remove(0);
                id = super.enqueue(request);
            }
            final long download = id;
            ShadowRequest shadow = org.robolectric.shadow.api.Shadow.extract(request);
            new Thread(() -> {
                int status = android.app.DownloadManager.STATUS_SUCCESSFUL;
                try {
                    // The fetch starts at once and reads none of the request's network, roaming or
                    // notification settings, which a device's download manager honours.
                    java.net.URLConnection connection = new java.net.URL(shadow.getUri().toString()).openConnection();
                    for (android.util.Pair<String, String> header : shadow.getRequestHeaders()) {
                        connection.addRequestProperty(header.first, header.second);
                    }
                    try (java.io.InputStream in = connection.getInputStream()) {
                        if (shadow.getDestination() == null) {
                            // Without a destination the file goes to the download manager's own
                            // storage, named for its type (video/mp4: download-1.mp4).
                            String type = String.valueOf(connection.getContentType()).split(";")[0];
                            java.io.File cache = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads");
                            request.setDestinationUri(android.net.Uri.fromFile(new java.io.File(cache,
                                    "download-" + download + "." + type.substring(type.indexOf('/') + 1))));
                        }
                        java.io.File file = new java.io.File(shadow.getDestination().getPath());
                        file.getParentFile().mkdirs();
                        java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                        shadow.setTotalSize(file.length());
                        shadow.setBytesSoFar(file.length());
                    }
                } catch (java.io.IOException e) {
                    status = android.app.DownloadManager.STATUS_FAILED;
                }
                shadow.setStatus(status);
                android.content.Context app = RuntimeEnvironment.getApplication();
                new android.os.Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(
                        new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
                                .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, download)));
            }).start();
            return id;
        }

        @org.robolectric.annotation.Implementation
        protected android.net.Uri getUriForDownloadedFile(long id) {
            // The destination is given as soon as the request exists, even while it is still
            // downloading or after it failed, unlike the real call, which gives null unless the
            // download succeeded.
            return getRequest(id) == null ? null : org.robolectric.shadow.api.Shadow.<ShadowRequest>extract(getRequest(id)).getDestination();
        }
    }

    /** Creates the app's content providers, as the device does when the app's process starts. */
    private static void createProviders() throws ClassNotFoundException {
        android.content.Context app = RuntimeEnvironment.getApplication();
        try {
            for (android.content.pm.ProviderInfo provider : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create(provider);
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies a host file into the device's downloads, as a file that other apps hold. */
    private static android.net.Uri download(String path) throws java.io.IOException {
        java.io.File file = new java.io.File(path);
        java.io.File downloads = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        java.io.File copy = new java.io.File(downloads, file.getName());
        java.nio.file.Files.copy(file.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return android.net.Uri.fromFile(copy);
    }

    /** The device's media system reads a video link that it is handed as a 4 s video of 1280x720. */
    private static android.net.Uri video(android.net.Uri uri) {
        org.robolectric.shadows.util.DataSource source = org.robolectric.shadows.util.DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(source, new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(4000, 0));
        Mp4Retriever.readAs(source, "mp4");
        return uri;
    }

    /** The media system reads files as Player.kind says, the camera's clips among them. */
    @org.robolectric.annotation.Implements(android.media.MediaMetadataRetriever.class)
    public static class Mp4Retriever extends org.robolectric.shadows.ShadowMediaMetadataRetriever {
        private String kind;

        @Override
        public void setDataSource(org.robolectric.shadows.util.DataSource source) {
            kind = Player.kind(source);
            if (kind != null) {
                readAs(source, kind);
            }
            super.setDataSource(source);
        }

        /** A video's frames are black. */
        @org.robolectric.annotation.Implementation
        @Override
        protected android.graphics.Bitmap getFrameAtTime(long timeUs, int option) {
            android.graphics.Bitmap frame = super.getFrameAtTime(timeUs, option);
            // Every frame of an .mp4 is a new all-zero 1280x720 bitmap, whatever timeUs and option
            // ask for, unlike the real retriever, which decodes the frame near that time and can
            // give null past the end or on failure.
            return frame == null && "mp4".equals(kind) ? android.graphics.Bitmap.createBitmap(1280, 720, android.graphics.Bitmap.Config.ARGB_8888) : frame;
        }

        static void readAs(org.robolectric.shadows.util.DataSource source, String kind) {
            if (kind.equals("mp4")) {
                addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
                addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
            }
            addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        }
    }

    /**
     * The media system's extractor finds in each file the tracks that Player.kind says it has, with
     * 30 samples a second over the track's duration; a video track has a key frame each second. It
     * reads the selected tracks' samples in time order, as the device's does.
     */
    @org.robolectric.annotation.Implements(android.media.MediaExtractor.class)
    public static class Mp4Extractor extends org.robolectric.shadows.ShadowMediaExtractor {
        private static final java.util.Set<org.robolectric.shadows.util.DataSource> READ = new java.util.HashSet<>();
        private static final int RATE = 30;
        private final java.util.SortedSet<Integer> selected = new java.util.TreeSet<>();
        /** Each track's current sample. */
        private int[] sample = new int[0];

        @org.robolectric.annotation.Implementation
        @Override
        protected void setDataSource(String path) {
            read(org.robolectric.shadows.util.DataSource.toDataSource(path));
            super.setDataSource(path);
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected void setDataSource(String path, java.util.Map<String, String> headers) {
            read(org.robolectric.shadows.util.DataSource.toDataSource(path));
            super.setDataSource(path, headers);
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected void setDataSource(android.content.Context context, android.net.Uri uri, java.util.Map<String, String> headers) {
            read(org.robolectric.shadows.util.DataSource.toDataSource(context, uri));
            super.setDataSource(context, uri, headers);
        }

        private static synchronized void read(org.robolectric.shadows.util.DataSource source) {
            String kind = Player.kind(source);
            if (kind != null && READ.add(source)) {
                if (kind.equals("mp4")) {
                    android.media.MediaFormat video = android.media.MediaFormat.createVideoFormat("video/avc", 1280, 720);
                    video.setLong(android.media.MediaFormat.KEY_DURATION, 4_000_000L);
                    // The samples are zeros, not read from the file: 4 s at 30 a second is 120
                    // samples, so the video track gets 120 × 256 bytes (256 a sample) and the
                    // audio track below 120 × 64 bytes. Key frames fall on every 30th video sample
                    // (0, 30, 60, 90), whatever a real file's sync marks say.
                    addTrack(source, video, new byte[120 * 256]);
                }
                android.media.MediaFormat audio = android.media.MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
                audio.setLong(android.media.MediaFormat.KEY_DURATION, 4_000_000L);
                addTrack(source, audio, new byte[120 * 64]);
            }
        }

        private int samples(int track) {
            android.media.MediaFormat format = getTrackFormat(track);
            long duration = format.containsKey(android.media.MediaFormat.KEY_DURATION) ? format.getLong(android.media.MediaFormat.KEY_DURATION) : 0;
            return (int) Math.max(1, duration * RATE / 1_000_000L);
        }

        private static long time(int sample) {
            return sample * 1_000_000L / RATE;
        }

        private boolean isSync(int track, int sample) {
            return !getTrackFormat(track).getString(android.media.MediaFormat.KEY_MIME).startsWith("video/") || sample % RATE == 0;
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected void selectTrack(int track) {
            if (sample.length != getTrackCount()) {
                sample = new int[getTrackCount()];
            }
            selected.add(track);
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected void unselectTrack(int track) {
            selected.remove(track);
        }

        /** The selected track whose current sample comes first; -1 past the last sample. */
        @org.robolectric.annotation.Implementation
        @Override
        protected int getSampleTrackIndex() {
            int first = -1;
            for (int track : selected) {
                if (sample[track] < samples(track) && (first < 0 || time(sample[track]) < time(sample[first]))) {
                    first = track;
                }
            }
            return first;
        }

        @org.robolectric.annotation.Implementation
        protected long getSampleTime() {
            int track = getSampleTrackIndex();
            return track < 0 ? -1 : time(sample[track]);
        }

        @org.robolectric.annotation.Implementation
        protected int getSampleFlags() {
            int track = getSampleTrackIndex();
            return track >= 0 && isSync(track, sample[track]) ? android.media.MediaExtractor.SAMPLE_FLAG_SYNC : 0;
        }

        /** Reads the current sample into the buffer at offset; the buffer's position and limit then frame it. */
        @org.robolectric.annotation.Implementation
        @Override
        protected int readSampleData(java.nio.ByteBuffer buffer, int offset) {
            int track = getSampleTrackIndex();
            if (track < 0) {
                return -1;
            }
            java.util.List<?> tracks = org.robolectric.util.ReflectionHelpers.getField(this, "tracks");
            byte[] data = org.robolectric.util.ReflectionHelpers.getField(tracks.get(track), "sampleData");
            int from = (int) ((long) data.length * sample[track] / samples(track));
            int size = (int) ((long) data.length * (sample[track] + 1) / samples(track)) - from;
            buffer.clear();
            buffer.position(offset);
            buffer.put(data, from, size);
            buffer.flip();
            buffer.position(offset);
            return size;
        }

        /** Moves past the current sample, read or not; false when none is left. */
        @org.robolectric.annotation.Implementation
        @Override
        protected boolean advance() {
            int track = getSampleTrackIndex();
            if (track >= 0) {
                sample[track]++;
            }
            return getSampleTrackIndex() >= 0;
        }

        /** Each selected track moves to the sample that the mode picks for the time. */
        @org.robolectric.annotation.Implementation
        protected void seekTo(long timeUs, int mode) {
            for (int track : selected) {
                int last = samples(track) - 1;
                int at = (int) Math.max(0, Math.min(last, timeUs * RATE / 1_000_000L));
                int before = at;
                while (before > 0 && !isSync(track, before)) {
                    before--;
                }
                int after = time(at) < timeUs ? at + 1 : at;
                while (after <= last && !isSync(track, after)) {
                    after++;
                }
                if (after > last) {
                    // No key frame after the time: the one before it.
                    after = before;
                }
                switch (mode) {
                    case android.media.MediaExtractor.SEEK_TO_NEXT_SYNC:
                        sample[track] = after;
                        break;
                    case android.media.MediaExtractor.SEEK_TO_CLOSEST_SYNC:
                        sample[track] = time(after) - timeUs < timeUs - time(before) ? after : before;
                        break;
                    default:
                        sample[track] = before;
                }
            }
        }
    }

    /**
     * The device's codecs: an encoder can take its frames from an input surface. Each frame that
     * EGL shows on a window surface made over it is queued to the encoder as one sample (its start
     * code, a key frame each second, and the frame's time), which comes out as one encoded sample;
     * the end of the input stream comes out as END_OF_STREAM.
     */
    @org.robolectric.annotation.Implements(android.media.MediaCodec.class)
    public static class SurfaceCodec extends org.robolectric.shadows.ShadowMediaCodec {
        private static final java.util.Map<android.view.Surface, android.media.MediaCodec> INPUTS =
                java.util.Collections.synchronizedMap(new java.util.IdentityHashMap<>());
        @org.robolectric.annotation.RealObject
        private android.media.MediaCodec codec;
        private int frames;

        @org.robolectric.annotation.Implementation
        protected android.view.Surface createInputSurface() {
            android.view.Surface surface = new android.view.Surface(new android.graphics.SurfaceTexture(0));
            INPUTS.put(surface, codec);
            return surface;
        }

        @org.robolectric.annotation.Implementation
        protected void signalEndOfInputStream() {
            queue(new byte[0], 0, android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        /** A frame shown on the surface reaches its encoder, if the surface is an encoder's. */
        static void frame(Object surface, long timeNanos) {
            android.media.MediaCodec encoder = INPUTS.get(surface);
            if (encoder == null) {
                return;
            }
            SurfaceCodec shadow = org.robolectric.shadow.api.Shadow.extract(encoder);
            // Key frames come every 30th frame counted from 0 on each encoder, whatever key-frame
            // interval or frame rate it was configured with, unlike a real encoder, which follows
            // its configuration.
            boolean key = shadow.frames++ % 30 == 0;
            java.nio.ByteBuffer sample = java.nio.ByteBuffer.allocate(13).putInt(1).put((byte) (key ? 0x65 : 0x41)).putLong(timeNanos);
            shadow.queue(sample.array(), timeNanos / 1000, key ? android.media.MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        }

        /** Waits for a free input buffer, as a surface's producer does, and queues the data. */
        private void queue(byte[] data, long timeUs, int flags) {
            int index = codec.dequeueInputBuffer(-1);
            codec.getInputBuffer(index).put(data);
            codec.queueInputBuffer(index, 0, data.length, timeUs, flags);
        }
    }

    /** EGL on the device: showing a window surface hands its frame to the window's consumer (an encoder's input surface). */
    @org.robolectric.annotation.Implements(android.opengl.EGL14.class)
    public static class WindowEgl extends org.robolectric.shadows.ShadowEGL14 {
        private static final java.util.Map<Long, Object> WINDOWS = new java.util.concurrent.ConcurrentHashMap<>();
        private static final java.util.Map<Long, Long> TIMES = new java.util.concurrent.ConcurrentHashMap<>();
        private static final java.util.concurrent.atomic.AtomicLong HANDLES = new java.util.concurrent.atomic.AtomicLong(1000);

        @org.robolectric.annotation.Implementation
        protected static android.opengl.EGLSurface eglCreateWindowSurface(android.opengl.EGLDisplay display, android.opengl.EGLConfig config,
                Object window, int[] attributes, int offset) {
            long handle = HANDLES.incrementAndGet();
            WINDOWS.put(handle, window);
            return org.robolectric.util.ReflectionHelpers.callConstructor(android.opengl.EGLSurface.class,
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(long.class, handle));
        }

        @org.robolectric.annotation.Implementation
        protected static boolean eglSwapBuffers(android.opengl.EGLDisplay display, android.opengl.EGLSurface surface) {
            Object window = WINDOWS.get(surface.getNativeHandle());
            if (window != null) {
                SurfaceCodec.frame(window, TIMES.getOrDefault(surface.getNativeHandle(), 0L));
            }
            // Swapping always reports success, even for a surface that was never made here or was
            // already destroyed, where real EGL gives false with EGL_BAD_SURFACE.
            return true;
        }

        @org.robolectric.annotation.Implementation
        protected static boolean eglDestroySurface(android.opengl.EGLDisplay display, android.opengl.EGLSurface surface) {
            WINDOWS.remove(surface.getNativeHandle());
            TIMES.remove(surface.getNativeHandle());
            return true;
        }
    }

    /** The presentation time that EGL stamps on a window surface's next frame. */
    @org.robolectric.annotation.Implements(android.opengl.EGLExt.class)
    public static class PresentationTime {
        @org.robolectric.annotation.Implementation
        protected static boolean eglPresentationTimeANDROID(android.opengl.EGLDisplay display, android.opengl.EGLSurface surface, long timeNanos) {
            WindowEgl.TIMES.put(surface.getNativeHandle(), timeNanos);
            return true;
        }
    }

    /** The device's recorder writes its output file (an MPEG-4 file: a camera's video, a voice-over) when it stops. */
    @org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
    public static class FileRecorder extends org.robolectric.shadows.ShadowMediaRecorder {
        @org.robolectric.annotation.Implementation
        @Override
        protected void stop() {
            super.stop();
            if (getOutputPath() != null) {
                // The file gets only this 16-byte type box and no media, unlike a real recording.
                // Code that parses past the box finds nothing, and the media shadows above judge
                // the file only by its .mp4 or .m4a name.
                try {
                    // An MPEG-4 file's type box; the media system reads the file by its name.
                    java.nio.file.Files.write(java.nio.file.Paths.get(getOutputPath()),
                            new byte[] {0, 0, 0, 16, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0});
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** A Wi-Fi scan always ends with the scan-results broadcast, as on a device, whether it found anything or not. */
    @org.robolectric.annotation.Implements(android.net.wifi.WifiManager.class)
    public static class WifiScanner extends org.robolectric.shadows.ShadowWifiManager {
        @org.robolectric.annotation.Implementation
        @Override
        protected boolean startScan() {
            boolean started = super.startScan();
            if (started && (getScanResults() == null || getScanResults().isEmpty())) {
                // The broadcast carries no EXTRA_RESULTS_UPDATED extra, unlike a device's, so an
                // app that reads it gets the default it passes.
                new android.os.Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication()
                        .sendBroadcast(new Intent(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
            }
            return started;
        }
    }

    /**
     * A result sent to a ResultReceiver reaches it on the receiver's handler, as on a device
     * (Robolectric's calls it at once on the sender's thread, e.g. a service's worker).
     */
    @org.robolectric.annotation.Implements(android.os.ResultReceiver.class)
    public static class PostingResultReceiver {
        @org.robolectric.annotation.RealObject
        private android.os.ResultReceiver real;

        @org.robolectric.annotation.Implementation
        protected void send(int resultCode, Bundle resultData) {
            android.os.Handler handler = org.robolectric.util.ReflectionHelpers.getField(real, "mHandler");
            Runnable receive = () -> org.robolectric.util.ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, resultCode),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(Bundle.class, resultData));
            if (handler != null) {
                handler.post(receive);
            } else {
                receive.run();
            }
        }
    }

    /** Places host files in the app's storage before it starts, as a device that holds recordings. */
    private static void placeFiles(String paths) throws java.io.IOException {
        java.io.File footage = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Footage");
        for (String path : paths.split(",")) {
            if (!path.trim().isEmpty()) {
                footage.mkdirs();
                java.io.File file = new java.io.File(path.trim());
                java.nio.file.Files.copy(file.toPath(), new java.io.File(footage, file.getName()).toPath());
                System.out.println("placed " + file.getName() + " in " + footage);
            }
        }
    }

    private View find(View root, String key) {
        View view = root.isShown() && (key.equals(idName(root)) || key.equals(root.getClass().getSimpleName()) || (key.equalsIgnoreCase(text(root)) || text(root) != null && key.equalsIgnoreCase(text(root).split("\n")[0]))) ? root : null;
        for (int i = 0; view == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            view = find(((ViewGroup) root).getChildAt(i), key);
        }
        if (view == null && root == root()) {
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
        } else if (root.isShown() && root instanceof androidx.recyclerview.widget.RecyclerView) {
            scrolled = root.canScrollVertically(1);
            root.scrollBy(0, root.getHeight());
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
        List<Menu> menus = new ArrayList<>();
        collectMenus(current().findViewById(androidx.appcompat.R.id.action_context_bar), menus);
        for (int i = 0; !menus.isEmpty() && i < menus.get(0).size(); i++) {
            s.append("\n  [action] ").append(menus.get(0).getItem(i).getTitle());
        }
        if (dialog() != null) {
            s.append("\n  [dialog]");
            describe(dialog().getWindow().getDecorView(), s, "    ");
        }
        return s.toString();
    }

    private void describe(View view, StringBuilder s, String indent) {
        if (!view.isShown() || isClosedDrawer(view)) {
            return;
        }
        String id = idName(view);
        String text = text(view);
        if (id != null && !id.startsWith("action_bar") && !id.equals("content") || text != null
                || view.getClass().getName().startsWith("com.evvalor.")) {
            s.append('\n').append(indent).append(view.getClass().getSimpleName());
            if (id != null) {
                s.append(" #").append(id);
            }
            if (text != null) {
                s.append(" \"").append(text.length() > 200 ? text.substring(0, 200) + "..." : text).append('"');
            }
            if (view instanceof android.widget.Checkable && ((android.widget.Checkable) view).isChecked()) {
                s.append(" (checked)");
            }
            if (!view.isEnabled()) {
                s.append(" (disabled)");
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
        if (view instanceof TextView && ((TextView) view).getHint() != null) {
            return "(" + ((TextView) view).getHint() + ")";
        }
        if (view.getContentDescription() == null && view instanceof android.widget.ImageView
                && ((android.widget.ImageView) view).getDrawable() != null
                && shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId() > 0) {
            // An icon without a description is named by its image.
            return "[" + view.getResources().getResourceEntryName(shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId()) + "]";
        }
        return view.getContentDescription() != null ? view.getContentDescription().toString() : null;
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
    private void idle() {
        // The clock moves on a second, so delayed work (throttled reloads, animations) runs too.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            if (!stack.isEmpty()) {
                display(current().getWindow().getDecorView());
            }
            frame();
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

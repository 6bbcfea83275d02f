/*
 * Builds a developer diagnostics screen: an ExpandableListView whose groups show device facts, the
 * high-quality camcorder profile, purchase states, purchase dialogs and AVC media codecs, with the
 * inflated diagnostics layout attached as its footer holding the test buttons, spinners and
 * fields. onCreateView must run first, because it fills the adapter and spinner fields that the
 * click handlers and onResume read, and getView() then returns the list view, through which the
 * footer's children are found. Actions reach IAPService, the store listing, the recording store,
 * database copies, content zip import and device registration. Background work runs on RxJava
 * schedulers or task runners and reports back with toasts. The fake-device registration chain is
 * held in a CompositeSubscription that onPause clears.
 */
package com.evvalor.androideye.diagnostics;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.cloud.content.ContentCopyTask;
import com.evvalor.androideye.cloud.content.ProgressTracker;
import com.evvalor.androideye.cloud.content.ContentZipReader.ContentManifest;
import com.evvalor.androideye.cloud.device.DeviceInformation;
import com.evvalor.androideye.cloud.device.DeviceRegistrationTasks;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.cloud.presentation.VideoListService;
import com.evvalor.androideye.data.GenerateFootageTask;
import com.evvalor.androideye.data.GeneratingVideosDialog;
import com.evvalor.androideye.error.HttpGoneActivity;
import com.evvalor.androideye.onboarding.OnboardingActivity;
import com.evvalor.androideye.preferences2.PreferenceKeys;
import com.evvalor.androideye.store.IAPService;
import com.evvalor.androideye.store.PurchaseAttemptInfo;
import com.evvalor.androideye.store.StoreCacheUpdater;
import com.evvalor.androideye.store.StoreItem;
import com.evvalor.androideye.store.StoreListing;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DatabaseBackup;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.DeviceUtils;
import com.evvalor.utilities.FileCopier;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.TaskRunner;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.ViewUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.task.Callback;
import com.evvalor.utilities.task.Outcome;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.util.async.Async;

public class DiagnosticsFragment extends Fragment
{
	/**
	 * Backs exploreListSpinner with three fixed list names; onClickImport reads the selection from
	 * the spinner itself, not from this adapter.
	 */
	private ArrayAdapter<String> exploreListAdapter;
	private Spinner exploreListSpinner;
	/**
	 * The raw text typed here is sent unparsed as the "top" request parameter and is echoed in the
	 * completion toast.
	 */
	private EditText exploreListNumberInput;
	private Spinner iapSpinner;
	private ArrayAdapter<String> iapAdapter;
	/**
	 * Holds every group of the list; addMediaCodecs appends to it after the background codec scan,
	 * and PurchaseRefreshListener calls notifyDataSetChanged on it.
	 */
	private DiagnosticsListAdapter diagnosticsAdapter;
	/**
	 * consumeSpinner and consumeAdapter are read together by position in consumePurchase, so both
	 * must be built from the same list.
	 */
	private Spinner consumeSpinner;
	private ArrayAdapter<String> consumeAdapter;
	/**
	 * restoreDbAdapter and restoreDbSpinner are likewise read together by position in
	 * copyFromTestKitListener.
	 */
	private ArrayAdapter<String> restoreDbAdapter;
	private Spinner restoreDbSpinner;
	/**
	 * Only the fake-device registration chain is added here. onPause calls clear() on this same
	 * container.
	 */
	private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Set in onCreateView before any addButton call, because addButton adds its buttons to this
     * container.
     */
    private ViewGroup diagnosticsContainer;

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause()
    {
        // clear() unsubscribes the registration chain but leaves the container usable, so a later
        // tap can start a new chain; once cleared, no further success callback arrives, so the
        // chain stops.
        subscriptions.clear();
        super.onPause();
    }

    private void clearLockers()
    {
        // Deletes remote recordings, then locker recordings, then the lockers, and only then shows
        // the toast; all of it runs on the thread of the click.
        com.evvalor.androideye.data.RecordingStore.deleteAllRemoteRecordings();
        com.evvalor.androideye.data.RecordingStore.deleteAllLockerRecordings();
        com.evvalor.androideye.data.RecordingStore.deleteAllLockers();
        ToastUtils.showShort(this.getActivity(), "Lockers Cleared");
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with no parent because the list view, not this layout, is returned as the
        // fragment's view; the layout is added below as the list footer.
        View view = inflater.inflate(R.layout.diagnostics, null);
        view.findViewById(R.id.generateVideosButton).setOnClickListener(this::generateVideos);

        diagnosticsContainer = (ViewGroup) ViewUtils2.findRequiredChild(view, R.id.diagnosticsContainer);
        addButton("Import a Pro Content Zip",   v -> importProContentZip(v));
        addButton("Initial Sign Up Screen",     v -> showSignUpScreen(v));
        addButton("Register Fake Devices",      v -> onRegisterFakeDevices(v));
        addButton("Send Logs",                  v -> sendLogs(v));
        addButton("HTTP Gone Activity",         v -> showHttpGoneActivity(v));
        addButton("Expired Team Dialog",        v -> showExpiredTeamDialog(v));
        addButton("Clear Cached Lockers",       v -> clearCachedLockers(v));

        // These three entries are the list names offered to onClickImport.
        ArrayList<String> categories = new ArrayList<>();
        categories.add("public");
        categories.add("mostviewed");
        categories.add("featured_content");
        exploreListAdapter = new ArrayAdapter<>(this.getActivity(), android.R.layout.simple_list_item_1, categories);
        exploreListSpinner = (Spinner) view.findViewById(R.id.diagnosticExploreListSpinner);
        exploreListSpinner.setAdapter(exploreListAdapter);
        exploreListNumberInput = (EditText) view.findViewById(R.id.diagnosticExploreListNumber);
        view.findViewById(R.id.diagnosticExploreListButton).setOnClickListener(this::onClickImport);

        ArrayList<String> iapDiagnostics = new ArrayList<>();
        iapDiagnostics.add("android.test.purchased");
        iapDiagnostics.add("android.test.canceled");
        iapDiagnostics.add("android.test.refunded");
        iapDiagnostics.add("android.test.item_unavailable");
        iapAdapter = new ArrayAdapter<>(this.getActivity(), android.R.layout.simple_list_item_1, iapDiagnostics);
        iapSpinner = (Spinner)view.findViewById(R.id.diagnosticIAPSpinner);
        iapSpinner.setAdapter(iapAdapter);

        // consumePurchase takes the id at the selected position of this list.
        ArrayList<String> consumeDiagnostics = new ArrayList<>();
        consumeDiagnostics.add("android.test.purchased");
        consumeDiagnostics.add("com.evvalor.coachseye.tool.timer");
        consumeDiagnostics.add("com.evvalor.coachseye.tool.spotlight");
        consumeAdapter = new ArrayAdapter<>(this.getActivity(), android.R.layout.simple_list_item_1, consumeDiagnostics);
        this.consumeSpinner = (Spinner)view.findViewById(R.id.consumeSpinner);
        consumeSpinner.setAdapter(consumeAdapter);
        view.findViewById(R.id.consumeButton).setOnClickListener(consumeClickListener);

        view.findViewById(R.id.copyToSdCard).setOnClickListener(copyToSdCardListener);
        view.findViewById(R.id.copyFromTestKit).setOnClickListener(copyFromTestKitListener);

        // Each entry is matched as a substring of file names in the test kit folder, so one entry
        // can copy several files.
        ArrayList<String> restoreDbDiagnostics = new ArrayList<>();
        restoreDbDiagnostics.add("v1.1.0_DBv3");
        restoreDbDiagnostics.add("v3.0.0_RC9_DBv5");
        restoreDbDiagnostics.add("v3.1.0_DBv6");
        restoreDbDiagnostics.add("v3.4.0_DBv6");
        restoreDbSpinner = (Spinner)view.findViewById(R.id.restoreDbSpinner);
        restoreDbAdapter = new ArrayAdapter<>(this.getActivity(), android.R.layout.simple_list_item_1, restoreDbDiagnostics);
        restoreDbSpinner.setAdapter(restoreDbAdapter);
        // Passed the freshly inflated view rather than getView(), which is not set until
        // onCreateView returns.
        showConsumableItems(view);
        
        // The footer sits after all groups, so the buttons and inputs scroll below the diagnostic
        // rows.
        ExpandableListView listView = new ExpandableListView(getActivity());
        // The list takes focus ahead of its descendants, including the EditText fields inside the
        // footer.
        listView.setDescendantFocusability(ExpandableListView.FOCUS_BEFORE_DESCENDANTS);
        listView.addFooterView(view);

        diagnosticsAdapter = new DiagnosticsListAdapter(getActivity());

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics deviceMetrics = new DisplayMetrics();
        // getRealMetrics gives the full display size, including areas taken by system decorations
        // that getMetrics leaves out.
        display.getRealMetrics(deviceMetrics);

        // Glide derives its memory cache and bitmap pool sizes, both in bytes, from this context;
        // they are shown in the group below.
        MemorySizeCalculator info = new MemorySizeCalculator(getActivity());

        // Only the first eight characters of the commit string are shown; the last argument is a
        // drawable, not text.
        diagnosticsAdapter.addGroup("Device Information",
                "Board: " + Build.BOARD,
                "Device: " + Build.DEVICE,
                "Screen: " + DeviceUtils.deviceInfo(this.getActivity()),
                "Branch: " + getString(R.string.app_branch),
                "Commit: " + StringUtils.safeSubstring(getString(R.string.app_commit), 0, 8),
                "Build: " + getString(R.string.app_build),
                "Processors: " + Runtime.getRuntime().availableProcessors(),
                String.format("Resolution: %d x %d", deviceMetrics.widthPixels, deviceMetrics.heightPixels),
                "Memory Class: " + ((ActivityManager) AndroidEyeApplication.getInstance().getSystemService(android.content.Context.ACTIVITY_SERVICE)).getMemoryClass(),
                "Glide MemCache Size: " + info.getMemoryCacheSize(),
                "Glide Bitmap Pool Size: " + info.getBitmapPoolSize(),
                "DPI: " + getResources().getConfiguration().densityDpi,
                getResources().getDrawable(R.drawable.dpi_tester));

        // Created here so it can be the last item of the Purchases group; a tap resets purchases
        // and, once the refresh ends, redraws the status rows.
        Button resetButton = new Button(getActivity());
        resetButton.setText("Reset Purchases");
        resetButton.setOnClickListener(v -> resetPurchases(v));

        diagnosticsAdapter.addProfileGroup("Profile: High Quality", CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
        diagnosticsAdapter.addGroup("Purchases",
        		                              new DiagnosticsListAdapter.PurchaseStatusItem("com.evvalor.coachseye.tool.angle"),
        		                              new DiagnosticsListAdapter.PurchaseStatusItem("com.evvalor.coachseye.tool.laserpointer"),
        		                              new DiagnosticsListAdapter.PurchaseStatusItem("com.evvalor.coachseye.tool.timer"),
        		                              new DiagnosticsListAdapter.PurchaseStatusItem("com.evvalor.coachseye.tool.spotlight"),
                                              new DiagnosticsListAdapter.PurchaseStatusItem("com.evvalor.coachseye.tool.circle"),
                                              new DiagnosticsListAdapter.PurchaseStatusItem("com.evvalor.coachseye.tool.line"),
                                              new DiagnosticsListAdapter.PurchaseStatusItem("com.evvalor.coachseye.tool.arrow"),
                                              new DiagnosticsListAdapter.PurchaseStatusItem("com.evvalor.coachseye.tool.freehand"),
                                              new DiagnosticsListAdapter.PurchaseStatusItem("com.evvalor.coachseye.critique.recording"),
                                              new DiagnosticsListAdapter.PurchaseStatusItem("com.evvalor.coachseye.tagging"),
                                              new DiagnosticsListAdapter.PurchaseStatusItem("com.evvalor.coachseye.sharing.send_video"),
                                              new DiagnosticsListAdapter.PurchaseStatusItem("com.evvalor.coachseye.no_ads"),
                                              new DiagnosticsListAdapter.PurchaseStatusItem("com.evvalor.coachseye.color_picker"),
                                              new DiagnosticsListAdapter.PurchaseStatusItem("com.evvalor.coachseye.enableTrim"),
                                              new DiagnosticsListAdapter.PurchaseStatusItem("com.evvalor.coachseye.hd.export"),
                                              new DiagnosticsListAdapter.PurchaseStatusItem("com.evvalor.coachseye.hd.recording"),
                                              resetButton);
        // The store items are sorted in place, nulls are dropped, each item is reduced to its
        // ItemId, and each id is wrapped in a PurchaseDialogItem; toList() yields an immutable
        // list of those rows.
        List<StoreItem> storeItems = StoreListing.getInstance().getItems(StoreListing.Category.PRODUCTS, StoreListing.Category.DISCOUNTED);
        Collections.sort(storeItems);
        diagnosticsAdapter.addListGroup("Purchase Dialogs", FluentIterable.from(storeItems)
                .filter(Predicates.notNull())
                .transform((Function<StoreItem, String>) DiagnosticsFragment::itemIdOf)
                .transform((Function<String, DiagnosticsListAdapter.PurchaseDialogItem>) DiagnosticsListAdapter.PurchaseDialogItem::new)
                .toList());

        listView.setAdapter(diagnosticsAdapter);

        long firstLaunch = AndroidEyeApplication.getFirstLaunchTime();
        long oldestRecording = PreferenceKeys.AppKeys.OLDEST_FILE.getValue();

        // Days and hours print only when nonzero, while minutes and seconds always print with at
        // least two digits: 1 day, 2 hours, 3 minutes and 4 seconds gives "1d2h03m04s", and 5
        // minutes 7 seconds gives "05m07s".
        PeriodFormatter elapsedTimeFormatter = new PeriodFormatterBuilder().appendDays().appendSuffix("d").appendHours().appendSuffix("h").minimumPrintedDigits(2).printZeroAlways().appendMinutes().appendSuffix("m").appendSeconds().appendSuffix("s").toFormatter();
        View firstSessionDate = view.findViewById(R.id.firstSessionDateText);
        ViewUtils.setTextIfPresent(firstSessionDate, new Date(firstLaunch).toString());

        View oldestRecordingDate = view.findViewById(R.id.oldestFileDate);
        ViewUtils.setTextIfPresent(oldestRecordingDate, new Date(oldestRecording).toString());

        View elapsedTime = view.findViewById(R.id.elapsedTime);
        // Counts from whichever is earlier, first launch or oldest recording, both in epoch
        // milliseconds; the day-time period type keeps weeks, months and years out, so 40 days
        // shows as 40d.
        long oldestDate = Math.min(firstLaunch, oldestRecording);
        Period period = new Period(oldestDate, System.currentTimeMillis(), PeriodType.dayTime());
        ViewUtils.setTextIfPresent(elapsedTime, elapsedTimeFormatter.print(period));

        View nSessions = view.findViewById(R.id.numberOfSessionsText);
        ViewUtils.setTextIfPresent(nSessions, Long.toString(AndroidEyeApplication.getSessionCount()));

        // The scan runs on a new thread; toList() waits for onCompleted and delivers every emitted
        // line as one list on the main thread. The cast is needed because MediaCodecLister is a
        // raw OnSubscribe. This subscription is not added to subscriptions, so onPause does not
        // stop it.
        Observable.create(new MediaCodecLister())
            .toList()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(codecs -> addMediaCodecs((List<String>) codecs));

        return listView;
    }

    /**
     * Each button spans the full width and is appended in call order, so the order of addButton
     * calls in onCreateView is the on-screen order.
     */
    private void addButton(CharSequence buttonText, View.OnClickListener onClickListener)
    {
        Button button = new Button(getActivity());
        button.setText(buttonText);
        button.setOnClickListener(onClickListener);
        diagnosticsContainer.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void importProContentZip(View view)
    {
        final Intent myIntent = new Intent(Intent.ACTION_GET_CONTENT);
        myIntent.setType("application/zip");
        // Request code 5 is matched in onActivityResult, which then imports the chosen zip. The
        // request is started on this fragment, so the result comes back to it.
        startActivityForResult(myIntent, 5);
    }

    private void showSignUpScreen(View view) {
        OnboardingActivity.start(getActivity());
    }

    /**
     * Starts the registration chain with a count of 0.
     */
    private void onRegisterFakeDevices(View view) {
        registerFakeDevices(0);
    }

    private void sendLogs(View view) {
        SessionLogSender.send(getActivity());
    }

    private void showHttpGoneActivity(View view) {
        Intent httpGoneIntent = new Intent(getActivity(), HttpGoneActivity.class);
        startActivity(httpGoneIntent);
    }

    private void showExpiredTeamDialog(View view) {
        com.evvalor.androideye.cloud.ExpiredTeamDialog dialog = new com.evvalor.androideye.cloud.ExpiredTeamDialog();
        // Shown through the child fragment manager, so the dialog belongs to this fragment rather
        // than to the activity.
        dialog.show(getChildFragmentManager(), null);
    }

    private void clearCachedLockers(View view) {
        clearLockers();
    }

    private void resetPurchases(View v) {
        // The listener keeps only the adapter, so the callback can redraw the purchase rows
        // without holding this fragment.
        IAPService.getInstance().resetPurchases(new PurchaseRefreshListener(diagnosticsAdapter));
    }

    /**
     * These listener fields are built when the fragment is constructed, before onCreateView wires
     * them to the footer buttons.
     */
    private View.OnClickListener consumeClickListener = view -> consumePurchase(view);

    private View.OnClickListener copyToSdCardListener = view -> copyToSdCard(view);

    private View.OnClickListener copyFromTestKitListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Reads the selected entry by position and looks for it in the test kit folder.
            String recordingsDatabase = restoreDbAdapter.getItem(restoreDbSpinner.getSelectedItemPosition());
            copyMatchingDatabases(getActivity(), FileUtilities.TestKit.getPath(), recordingsDatabase);
        }

        // Copies each file in dbPath whose name contains match into the app's database folder.
        // listFiles() gives null when dbPath is not a readable directory, which ends the method
        // without copying anything.
        void copyMatchingDatabases(Context context, String dbPath, String match)
        {
            DebugLogger.logDebug(DatabaseBackup.class, "Looking for %s", match);
            File dir = new File(dbPath);
            File[] files = dir.listFiles();
            if(files == null)
            {
                return;
            }
            for(int i=0; i< files.length; i++)
            {
                File found = files[i];
                if(found.getName().contains(match))
                {
                    DebugLogger.logDebug(this, "Matched %s", found.getName());
                    DebugLogger.logDebug(this, "Copying to %s", context.getDatabasePath(databaseName(found.getName())));
                    // The target is rebuilt from the file name, so two matched files that share
                    // the text before "_v" go to the same database file and the later one in
                    // listing order wins.
                    FileCopier.copyFile(found, context.getDatabasePath(databaseName(found.getName())));
                }
            }
        }

        // Example: "recordings_v3.4.0_DBv6" gives "recordings.db". The first "_v" is used; a name
        // without "_v" makes indexOf return -1 and substring throw
        // StringIndexOutOfBoundsException.
        String databaseName(String externalName)
        {
            // Drops everything from "_v" on and appends the .db extension
            String dbversion = externalName.substring(0,  externalName.indexOf("_v"));
            return dbversion + ".db";
        }
    };

    /**
     * Static so it can serve as the Guava Function in the Purchase Dialogs chain.
     */
    private static String itemIdOf(StoreItem item)
    {
        return item.ItemId;
    }
 
    /**
     * Called on the main thread once the codec scan completes, after onCreateView has returned, so
     * this group comes after all groups added there.
     */
    private void addMediaCodecs(List<String> mediaCodecs)
    {
    	diagnosticsAdapter.addListGroup("Media Codecs", mediaCodecs);
    }

    /**
     * Called from onResume, so both counts are taken again each time the screen comes back.
     */
    private void updateStorageCounts(View view)
    {
        ViewUtils.setTextIfPresent(view.findViewById(R.id.numberOfPrivateStorageFiles),
                                   Long.toString(FileUtilities.countPrivateStorageFiles(getActivity())));
        ViewUtils.setTextIfPresent(view.findViewById(R.id.numberOfPublicStorageFiles),
                                   Long.toString(FileUtilities.countPublicStorageFiles(getActivity())));
    }

    /**
     * Old rows are removed first, so each call rebuilds the list from getOwnedItemIds() without
     * duplicates; when IAPService has no instance, the list is left as it was.
     */
    public void showConsumableItems(View view)
    {
    	if(IAPService.getInstance() != null)
    	{
    		LinearLayout list = (LinearLayout)view.findViewById(R.id.diagnosticIAPList);
    		list.removeAllViews();
    		for(String ownedItem : IAPService.getInstance().getOwnedItemIds())
    		{
    			LayoutInflater inflater = LayoutInflater.from(getActivity());
    			View item = inflater.inflate(android.R.layout.simple_list_item_1, list, false);
    			TextView text = (TextView) item.findViewById(android.R.id.text1);
    			text.setText(ownedItem);
    			list.addView(item);
    		}
    	}
    }

    public void onClickImport(View view) {
        // The list name and typed count are read on the main thread and captured for the deferred
        // fetch.
        final String name = (String)exploreListSpinner.getSelectedItem();
        final String top = exploreListNumberInput.getText().toString();
        final Toast toast = Toast.makeText(this.getActivity(), "Enqueing Imports", Toast.LENGTH_SHORT);
        toast.show();

        // defer postpones the fetchVideos call until subscription, so it runs on the new thread
        // picked by subscribeOn rather than on the main thread; items, errors and completion come
        // back on the main thread.
        Observable.defer(new rx.functions.Func0<Observable<VideoItem>>()
            {
                @Override
                public Observable<VideoItem> call()
                {
                    return fetchVideos(top, name);
                }
            })   // Get list of videos to import
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<VideoItem>()
            {
                // The count shown is the typed text, not the number of videos that arrived.
                @Override
                public void onCompleted()
                {
                    toast.setText(String.format("%s Imports Enqueued", top));
                    toast.show();
                }

                // Shows the exception's simple class name and message; after an error, onCompleted
                // does not run.
                @Override
                public void onError(Throwable e)
                {
                    toast.setText(String.format("Error getting videos\n\n%s\n%s",
                                                e.getClass().getSimpleName(),
                                                e.getMessage()));
                    toast.show();
                }

                // Runs once per video on the main thread; the same toast is updated each time
                // before the import is enqueued.
                @Override
                public void onNext(VideoItem video)
                {
                    DebugLogger.logDebug(DiagnosticsFragment.class, "Importing: %s", video.getTitleOrTimeStamp());
                    toast.setText(video.getTitleOrTimeStamp());
                    toast.show();
                    video.importVideo(getActivity());        // Enqueue import job.
                }
            });
    }

	/**
	 * A failure of fetchList is handed back through Observable.error(e) instead of propagating
	 * from this method.
	 */
	private static Observable<VideoItem> fetchVideos(String top, String name)
	{
		// The only request parameter is "top", holding the typed text unchanged, even when it is
		// empty.
		final HashMap<String, String> param_map = new HashMap<>();
		param_map.put("top", top);
		try
        {
            // Each entry of the returned items becomes one emission; only RuntimeException is
            // caught and turned into an error emission.
            return Observable.from(VideoListService.fetchList(name, param_map).items);
        }
        catch (RuntimeException e)
        {
            return Observable.error(e);
        }
	}

	/**
	 * Consumes the selected id synchronously through IAPService, then rebuilds the owned-items
	 * list before reporting the boolean result in a toast.
	 */
	private void consumePurchase(View view)
	{
		String itemId = consumeAdapter.getItem(consumeSpinner.getSelectedItemPosition());
		ConsumeRequest consume = new ConsumeRequest(itemId);
		boolean consumed = IAPService.getInstance().consume(consume);
		showConsumableItems(getView());
		
		ToastUtils.showShort(this.getActivity(), consumed ? "Consume Succeeded" : "Consume Failed");
	}

	private void copyToSdCard(View view)
	{
		DatabaseBackup.copyToSdCard(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// This toast shows for every result, whatever the request code.
		ToastUtils.showShort(this.getActivity(), "DiagnosticsFragment.onActivityResult");
		// For request 3561, the result code and intent go to IAPService together with attempt info
		// for the test product "android.test.purchased", and the owned list is rebuilt afterwards.
		if (requestCode == 3561)
		{
			PurchaseAttemptInfo purchaseInfo = new PurchaseAttemptInfo("android.test.purchased", "diagnostics", 3561, "poop");
			boolean handled = IAPService.getInstance().handlePurchaseResult(resultCode, data, purchaseInfo);
			ToastUtils.showShort(this.getActivity(), handled ? "Purchase Succeeded" : "Purchase Failed");
            showConsumableItems(getView());
		}
		else if(requestCode == 5 && resultCode == Activity.RESULT_OK)
		{
            // The picker answers with a content URI, which is no file path, so the zip is first
            // copied into a file for ContentCopyTask. The full data string goes to ImportCallback
            // for the failure log.
            final Uri referralUri = data.getData();
            // The copy always goes to the same cache file, so each import overwrites the previous
            // one.
            File zipCopy = new File(getActivity().getCacheDir(), "import.zip");
            // try-with-resources closes both streams whether the copy succeeds or throws; on
            // IOException the import stops before any task is created.
            try (InputStream in = getActivity().getContentResolver().openInputStream(referralUri);
                 OutputStream out = new FileOutputStream(zipCopy))
            {
                FileCopier.copy(in, out);
            }
            catch (IOException e)
            {
                DebugLogger.logErrorWithThrowable(DiagnosticsFragment.class, e, "Failed reading %s", data.getDataString());
                ToastUtils.showShort(getActivity(), "Import failed");
                return;
            }
            // The task reads the copied zip by path; its ProgressTracker gets a DummyStoreItem and
            // a weight of 1.0f.
            ContentCopyTask copyTask = new ContentCopyTask(getActivity(),
                                                           zipCopy.getPath(),
                                                           new ProgressTracker(new DummyStoreItem(), 1.0f));
            copyTask.addListener(new ImportCallback(getActivity(), data.getDataString()));
            TaskRunner.execute(copyTask);
            // This toast shows as soon as the task is handed to TaskRunner, before the import
            // finishes.
            ToastUtils.showShort(getActivity(), "Importing...");
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// getView() is the list view returned from onCreateView; its findViewById also searches
		// the footer, so these fields resolve from here.
		boolean hasFootage = FileUtilities.TestKit.isPresent();
		getView().findViewById(R.id.sampleFootageEmptyLayout).setVisibility(hasFootage ? View.GONE : View.VISIBLE);
		EditText numberOfFootage = (EditText) getView().findViewById(R.id.numberOfFootage);
		// Without the test kit the count is set to 0 and the field disabled, so generateVideos
		// then asks for no footage.
		numberOfFootage.setText(hasFootage ? "10" : "0");
		numberOfFootage.setEnabled(hasFootage);
		updateStorageCounts(getView());
	}

	public void generateVideos(View view)
	{
		int nFootage;
		int nCritiques;
		int annotationsPerCritique;
		int endpointsPerAnnotation;

		EditText numberOfFootage = (EditText) getView().findViewById(R.id.numberOfFootage);
		EditText numberOfCritiques = (EditText) getView().findViewById(R.id.numberOfCritiques);
		EditText annotationsText = (EditText) getView().findViewById(R.id.annotationsPerCritique);
		EditText endpointsText = (EditText) getView().findViewById(R.id.endpointsPerAnnotation);

		// Any field that is empty or not a whole number aborts the whole request after printing
		// the stack trace, with no message to the user.
		try
		{
			nFootage = Integer.parseInt(numberOfFootage.getText().toString());
			nCritiques = Integer.parseInt(numberOfCritiques.getText().toString());
			annotationsPerCritique = Integer.parseInt(annotationsText.getText().toString());
			endpointsPerAnnotation = Integer.parseInt(endpointsText.getText().toString());
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
			return;
		}

		// The dialog is sized for footage plus critiques: 10 footage and 5 critiques give 15.
		GeneratingVideosDialog dialog = GeneratingVideosDialog.newInstance(nFootage + nCritiques);
        final GenerateFootageTask generateFootageTask =
        		new GenerateFootageTask(getActivity(), dialog, "generatevideos");
		// Arguments go in this order: footage, critiques, annotations per critique, endpoints per
		// annotation.
		generateFootageTask.execute(nFootage, nCritiques, annotationsPerCritique, endpointsPerAnnotation);
	}
	
	
	/**
	 * Registers one device under a random UUID. Each success calls this again with i + 1, so the
	 * chain goes on until a registration fails or onPause clears it; the failure toast reports i,
	 * the number of successes. If the third call fails, it shows "Registered 2 fake devices".
	 */
	private void registerFakeDevices(final int i)
	{
	    final String fakeId = UUID.randomUUID().toString();
	    // Starts from this device's information and replaces only the description and the id.
	    DeviceInformation info = new DeviceInformation(getActivity());
	    info.description = "Fake device " + fakeId;
	    info.deviceId = fakeId;

        // Kept in subscriptions, the container onPause calls clear() on.
        subscriptions.add(Async.fromCallable(DeviceRegistrationTasks.registerTask(getActivity(), info), Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceInfo -> onDeviceRegistered(i, deviceInfo),
                   e -> onRegistrationFailed(i, e)
            ));
	}

    private void onDeviceRegistered(int i, DeviceInformation deviceInfo)
    {
        // Starts the next registration with the count raised by one.
        registerFakeDevices(i + 1);
    }

    private void onRegistrationFailed(int i, Throwable throwable)
    {
        // The error itself is dropped; the toast only reports how many devices were registered
        // before it.
        ToastUtils.showShortFormatted(getActivity(), "Registered %d fake devices", i);
    }

    /**
     * Static and holding only the adapter, so a pending refresh callback keeps no reference to the
     * fragment.
     */
    private static class PurchaseRefreshListener implements IAPService.RefreshListener
    {
        private final BaseExpandableListAdapter listAdapter;

        private PurchaseRefreshListener(BaseExpandableListAdapter listAdapter)
        {
            this.listAdapter = listAdapter;
        }

        @Override
        public void onRefreshed()
        {
            // Purchases are refreshed, then synced into the store listing, and only then is the
            // adapter told to redraw, so the rows read the updated state.
            IAPService.getInstance().refreshPurchases();
            StoreCacheUpdater.syncPurchases(StoreListing.getInstance());
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Static, with its own context and the picker's data string, so it reports the import result
     * without a reference to this fragment.
     */
    private static class ImportCallback implements Callback<Outcome<ContentManifest>>
    {
        private final Context context;
        private final String importSource;

        private ImportCallback(Context context, String importSource)
        {
            this.context = context;
            this.importSource = importSource;
        }

        @Override
        public void onResult(Outcome<ContentManifest> result)
        {
            if (result.isSuccess())
            {
                // Reports the number of videos in the imported manifest.
                ToastUtils.showShortFormatted(context, "Imported %s videos", result.value.Videos.size());
            }
            else
            {
                ToastUtils.showShort(context, "Import failed");
                DebugLogger.logErrorWithThrowable(DiagnosticsFragment.class, result.error, "Failed extracting from %s", importSource);
            }
        }
    }

    /**
     * Sets ItemId to a fixed id; nothing else is set in this class.
     */
    private static class DummyStoreItem extends StoreItem
    {
        public DummyStoreItem()
        {
            ItemId = "com.evvalor.content.dummypack";
        }
    }
}

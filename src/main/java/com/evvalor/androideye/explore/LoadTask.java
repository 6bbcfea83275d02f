package com.evvalor.androideye.explore;

import android.os.Bundle;

import com.evvalor.androideye.cloud.presentation.VideoListResult;
import com.evvalor.androideye.cloud.presentation.VideoListService;
import com.evvalor.utilities.task.BackgroundTask;
import com.evvalor.utilities.task.Callback;
import com.evvalor.utilities.task.Outcome;

/**
 * Fetches one page of a public video list in the background. The arguments name the list under
 * "list" (see ExploreFragment.buildArgs); every other argument is sent as a query parameter.
 */
public class LoadTask extends BackgroundTask<Void, Void, VideoListResult> {
  public static final String ARG_LIST = "list";

  private final Bundle args;

  public LoadTask(Bundle args) {
    this.args = args;
  }

  /**
   * The one callback told of the outcome, on the main thread.
   */
  @SuppressWarnings("unchecked")
  public LoadTask setCallback(Callback<Outcome<VideoListResult>> callback) {
    addListener(callback);
    return this;
  }

  public Bundle getArgs() {
    return args;
  }

  @Override
  protected VideoListResult compute(Void... params) {
    Bundle query = new Bundle(args);
    String list = query.getString(ARG_LIST);
    query.remove(ARG_LIST);
    return VideoListService.fetchList(list, query);
  }
}

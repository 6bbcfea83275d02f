package com.evvalor.androideye.cloud.locker.backup;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.share.ShareModel;
import com.evvalor.cloudsdk.storage.upload.UploadItem;

/**
 * A recording plus its metadata, with the upload item and share model derived from them. Both
 * constructors derive them the same way, so a copy read from a Parcel matches the original.
 */
class BackupState extends RecordingContainer {

   public final UploadItem remoteItem;
   public final ShareModel shareModel;

   BackupState(RecordingContainer container) {
      super(container.getRecording(), container.getMetadata());
      remoteItem = metadata.toUploadItem();
      shareModel = new ShareModel(recording);
   }

   BackupState(Parcel p) {
      super(p);
      remoteItem = metadata.toUploadItem();
      shareModel = new ShareModel(recording);
   }

   /**
    * Parcelable requires this to rebuild the state from a Parcel.
    */
   public static final Parcelable.Creator<BackupState> CREATOR =
         new Parcelable.Creator<BackupState>() {
            @Override
            public BackupState createFromParcel(Parcel source) {
               return new BackupState(source);
            }

            @Override
            public BackupState[] newArray(int size) {
               return new BackupState[size];
            }
         };
}

/*
 * Wraps a recording and its remote side for backup, deriving an UploadItem that tells how far its
 * upload got and a ShareModel for the recording. Both constructors derive these fields the same
 * way, so a state read from a Parcel through CREATOR gets the same derived fields as one built
 * from a container.
 */
package com.evvalor.androideye.cloud.locker.backup;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RemoteRecording;
import com.evvalor.androideye.share.ShareModel;
import com.evvalor.cloudsdk.storage.upload.UploadItem;

import java.io.IOException;

class BackupState extends RecordingContainer {

   public final UploadItem remoteItem;
   public final ShareModel shareModel;

   BackupState(RecordingContainer container) {
      super(container.getRecording(), container.getRemoteRecording());
      remoteItem = toUploadItem(getRemoteRecording());
      shareModel = new ShareModel(getRecording());
   }

   BackupState(Parcel p) {
      super(p);
      remoteItem = toUploadItem(getRemoteRecording());
      shareModel = new ShareModel(getRecording());
   }

   /**
    * The recording's last upload, or, when none was kept, one that starts from the remote side's
    * cloud id and upload state (2, not started, without a remote side).
    */
   private static UploadItem toUploadItem(RemoteRecording remote) {
      if (remote != null && remote.getLastUploadState() != null) {
         try {
            // A kept upload state is preferred over the remote side's fields; a parse failure
            // falls through to a fresh item.
            return UploadItem.deserialize(remote.getLastUploadState());
         } catch (IOException e) {
            // An unreadable state is started again below.
         }
      }
      UploadItem item = new UploadItem();
      // Example: with no remote side, the item has status 2 and a null guid; with a remote side in
      // upload state 3 and no kept upload state, it has status 3 and that side's cloud id.
      item.status = remote == null ? 2 : remote.getUploadState();
      item.guid = remote == null ? null : remote.getCloudId();
      return item;
   }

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

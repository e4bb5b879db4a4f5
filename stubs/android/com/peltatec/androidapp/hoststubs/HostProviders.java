// Registers the stand-ins for Android's MediaStore and external storage documents providers
// (which Robolectric lacks) with Robolectric, over one folder that stands for the shared storage
// volume. Robolectric forgets providers after each test, so call install in each test's setup.
package com.peltatec.androidapp.hoststubs;

import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

public final class HostProviders {

    /** The folder in the volume that the user picks for backups. */
    public static final String PICKED_FOLDER = "Documents";

    private static MediaStoreProvider media;

    private HostProviders() {
    }

    /**
     * MediaStore items are kept as files under volume (e.g. volume/Music/RadioPod_Music/x.mp3).
     * Returns the tree URI of volume/Documents, to hand to the app as the folder the user picked
     * (the data of the activity result for request code 5000).
     */
    public static Uri install(File volume) {
        new File(volume, PICKED_FOLDER).mkdirs();
        if (media != null) {
            // the previous install's provider, which Robolectric has forgotten: closes its database
            media.shutdown();
        }
        media = Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get();
        media.open(volume);
        ExternalStorageDocumentsProvider documents = Robolectric.buildContentProvider(ExternalStorageDocumentsProvider.class)
                .create(ExternalStorageDocumentsProvider.AUTHORITY).get();
        documents.open(volume);
        return documents.treeUri(PICKED_FOLDER);
    }
}

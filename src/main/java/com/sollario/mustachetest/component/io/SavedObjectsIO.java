package com.sollario.mustachetest.component.io;

/**
 * The app's saved objects: the same files and serialization as the subscription service's SavedObjectsIO
 * (saveToFile, loadFile and deleteFile are inherited).
 */
public class SavedObjectsIO extends com.sollario.subscriptionservice.subscription.component.io.SavedObjectsIO {
}

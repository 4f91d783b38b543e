/*
 * Subclasses the support FileProvider with no changes, under its own class name.
 */
package com.mivorio.dev680484.app743139;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}

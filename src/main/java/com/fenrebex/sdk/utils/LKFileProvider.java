package com.fenrebex.sdk.utils;

import androidx.core.content.FileProvider;

/**
 * The SDK's FileProvider, with authority "<package>.fclkfileprovider" and the paths of
 * res/xml/fclk_file_paths.xml; it shares downloaded files with the installer.
 */
public class LKFileProvider extends FileProvider {
}

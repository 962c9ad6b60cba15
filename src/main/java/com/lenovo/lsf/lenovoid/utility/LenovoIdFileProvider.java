package com.lenovo.lsf.lenovoid.utility;

import androidx.core.content.FileProvider;

/**
 * The sign-in screens' own file provider (authority <package>.lenovoid.fileprovider). A class of
 * its own, because the app's provider already uses FileProvider and a manifest names each
 * provider class once.
 */
public class LenovoIdFileProvider extends FileProvider {
}

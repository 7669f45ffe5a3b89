package com.dorrezo.reader.utils;

import android.support.v4.content.FileProvider;

/**
 * 我们的Provider，继承FileProvider
 */
public class DorrezoFileProvider extends FileProvider {
}

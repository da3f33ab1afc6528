/*
 * Subclasses the support library's FileProvider with no added behaviour.
 */
package com.drasalin.safetyme.provider;

import android.support.v4.content.FileProvider;

public class GDTFileProvider extends FileProvider {
}

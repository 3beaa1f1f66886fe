/*
 * Subclasses the AndroidX FileProvider with no added behavior.
 */
package com.elsano.wally;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
